package com.velrevio.autoexpense.ui.activity.othersactivity

import android.view.View
import com.velrevio.autoexpense.utils.customview.DialogUtils
import kotlin.jvm.internal.Ref

internal class DismissNoteDialogListener(private val dialog: Ref.ObjectRef<DialogUtils.NoteDialog?>) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // The ref is filled after construction; clicking before it is set throws.
        dialog.element!!.disMiss()
    }
}
