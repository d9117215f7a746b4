/*
 * Wraps one private preferences file with a single editor that every write reuses. putString
 * stores a value and applies it at once, getString returns null for a missing key, and erase
 * clears every key.
 */
package br.mibeno.mibeno.util

import android.content.Context
import android.content.SharedPreferences

open class SharedPreferencesHelper(context: Context) {
    private var PREF_ID: String = "APP_PREFERENCES"//preferences file name
    private val settings: SharedPreferences? = context.getSharedPreferences(PREF_ID, Context.MODE_PRIVATE)
    private val editor: SharedPreferences.Editor? = settings?.edit()

    fun putString(key: String, string: String) {
        editor?.putString(key, string)
        // apply saves to disk in the background, but the value is readable at once.
        editor?.apply()
    }

    fun getString(key: String): String? {
        return settings?.getString(key, null)
    }

    open fun erase() {
        editor?.clear()?.apply()
    }
}
