package com.velrevio.autoexpense.ui.activity.serviceactivity

import android.view.View
import com.velrevio.autoexpense.utils.customview.DialogUtils
import kotlin.jvm.internal.Ref

/**
 * Holds the dialog through a Ref.ObjectRef, so the dialog is read at click time rather than when
 * the listener is built.
 */
class DismissDialogListener internal constructor(private val dialog: Ref.ObjectRef<DialogUtils.NoteDialog>)
    : View.OnClickListener {

    override fun onClick(v: View) {
        dialog.element.disMiss()
    }
}
