/*
 * A click listener that dismisses the NoteDialog it was built with, whichever view was clicked.
 */
package com.velrevio.autoexpense.ui.activity.serviceactivity

import android.view.View
import com.velrevio.autoexpense.utils.customview.DialogUtils

class DismissDialogListener internal constructor(private val dialog: DialogUtils.NoteDialog)
    : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.disMiss()
    }
}
