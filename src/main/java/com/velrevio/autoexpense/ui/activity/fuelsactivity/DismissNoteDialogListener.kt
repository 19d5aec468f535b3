/*
 * Click listener that closes the given NoteDialog on any click, whichever view was tapped.
 */
package com.velrevio.autoexpense.ui.activity.fuelsactivity

import android.view.View
import com.velrevio.autoexpense.utils.customview.DialogUtils

internal class DismissNoteDialogListener(private val dialog: DialogUtils.NoteDialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        dialog.disMiss()
    }
}
