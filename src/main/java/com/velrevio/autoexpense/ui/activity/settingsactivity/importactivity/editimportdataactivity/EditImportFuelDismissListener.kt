package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity

import android.view.View

import com.velrevio.autoexpense.utils.customview.DialogUtils

import kotlin.jvm.internal.Ref

/**
 * The dialog is read through a shared reference at click time, so it may be assigned after this
 * listener is built; the element must be a NoteDialog.
 */
internal class EditImportFuelDismissListener constructor(val dialog: Ref.ObjectRef<*>) : View.OnClickListener {
    override fun onClick(v: View?) {
        (dialog.element as DialogUtils.NoteDialog).disMiss()
    }
}
