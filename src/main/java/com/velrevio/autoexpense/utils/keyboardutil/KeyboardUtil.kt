/*
 * Shows, hides or toggles the soft keyboard through the InputMethodManager system service; for
 * hiding, the view is needed only for its window token.
 */
package com.velrevio.autoexpense.utils.keyboardutil

import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

object KeyboardUtil {
    private fun imm(context: Context) =
        context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

    fun hideInput(view: View, context: Context) {
        imm(context).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showInput(view: View, context: Context) {
        // showSoftInput acts only on a focused view, so focus is requested first.
        view.requestFocus()
        imm(context).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    /** Hides the keyboard when it is up, else shows it. */
    fun showOrHide(context: Context, view: View) {
        val imm = imm(context)
        if (imm.isActive) {
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        } else {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
        }
    }
}
