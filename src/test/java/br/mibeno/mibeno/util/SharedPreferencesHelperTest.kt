/*
 * Checks the preferences helper on Robolectric's application: a value put through one instance is
 * read by another, an unknown key gives null, and erase clears it for later instances.
 */
package br.mibeno.mibeno.util

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class SharedPreferencesHelperTest {
    @Test
    fun keepsAStringUntilErased() {
        val context = RuntimeEnvironment.getApplication()
        // Separate instances show that the value lives in the context's storage, not in the helper
        // object.
        SharedPreferencesHelper(context).putString("stone", "Black")
        val helper = SharedPreferencesHelper(context)
        assertEquals("Black", helper.getString("stone"))
        assertNull(helper.getString("never put"))
        helper.erase()
        assertNull(SharedPreferencesHelper(context).getString("stone"))
    }
}
