/*
 * A plain RecyclerView holder that adds nothing to the wrapped view.
 */
package br.mibeno.mibeno.util

import android.support.v7.widget.RecyclerView
import android.view.View

class ViewHolder : RecyclerView.ViewHolder {
    constructor(view: View) : super(view)
}
