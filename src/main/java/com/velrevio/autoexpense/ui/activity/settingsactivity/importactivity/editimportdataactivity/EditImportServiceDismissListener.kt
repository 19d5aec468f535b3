/*
 * Binds a click on a view to closing the given NoteDialog, ignoring which view was clicked.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity

import android.view.View

import com.velrevio.autoexpense.utils.customview.DialogUtils

internal class EditImportServiceDismissListener constructor(val dialog: DialogUtils.NoteDialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.disMiss()
    }
}
