/*
 * Click listener that only dismisses the NoteDialog it was built with, whichever view is clicked.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.autosactivity

import android.view.View
import com.velrevio.autoexpense.utils.customview.DialogUtils

class ErrorDialogClickListener(private val dialog: DialogUtils.NoteDialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialog.disMiss()
    }
}
