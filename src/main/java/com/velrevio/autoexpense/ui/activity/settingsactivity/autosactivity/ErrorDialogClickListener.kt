package com.velrevio.autoexpense.ui.activity.settingsactivity.autosactivity

import android.view.View
import com.velrevio.autoexpense.utils.customview.DialogUtils
import kotlin.jvm.internal.Ref

/**
 * The click casts the shared holder's current element to a NoteDialog and dismisses it, so the
 * holder must be set before any click arrives.
 */
class ErrorDialogClickListener(private val dialog: Ref.ObjectRef<*>) : View.OnClickListener {

    override fun onClick(view: View) {
        (dialog.element as DialogUtils.NoteDialog).disMiss()
    }
}
