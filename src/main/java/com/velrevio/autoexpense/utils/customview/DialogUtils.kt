/*
 * Builds non-cancelable AlertDialogs from inflated layouts and returns them wrapped with the
 * TextViews that callers fill in. BaseDialog holds the AlertDialog and its show-state helpers.
 * Each builder method inflates a layout, creates the dialog with a style, looks up views by id and
 * passes them to an inner wrapper class. Because the wrappers are inner classes, they can only be
 * created through a DialogUtils instance.
 */
package com.velrevio.autoexpense.utils.customview

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrevio.autoexpense.R

class DialogUtils {

    open class BaseDialog {
        var dialog: AlertDialog;

        constructor(dialog: AlertDialog) {
            this.dialog = dialog
        }
        fun  isShowing():Boolean{
            return   dialog.isShowing;
        }

        fun disMiss() {
            // Dismisses only while the dialog is showing, so a second call, or a call before show,
            // does nothing.
            if (dialog.isShowing)
                dialog?.dismiss()
        }
    }

    fun getDownDialog(mContext: Context): CustomDialog {
        // The layout is inflated with a null root, so the layout file's root layout params are not
        // applied.
        val view = LayoutInflater.from(mContext).inflate(R.layout.filesdowndialoglayout, null)
        // With setCancelable(false), back presses and outside touches do not close the dialog, so
        // the caller has to call disMiss.
        val dialog = AlertDialog.Builder(mContext, R.style.dialogNoBg)
                .setView(view)
                .setCancelable(false)
                .create()

        var title_tv = view.findViewById<TextView>(R.id.title_tv)
        var content_tv = view.findViewById<TextView>(R.id.content_tv)
        var confirm_tv = view.findViewById<TextView>(R.id.confirm_tv)
        var cancel_tv = view.findViewById<TextView>(R.id.cancel_tv)
        // leftTv gets the cancel_tv view and rightTv gets the confirm_tv view.
        return CustomDialog(dialog, title_tv, content_tv, cancel_tv, confirm_tv)
    }
    fun getCustomDialog(mContext: Context): CustomDialogNew {
        val view = LayoutInflater.from(mContext).inflate(R.layout.filesdowndialoglayout, null)
        val dialog = AlertDialog.Builder(mContext, R.style.dialogNoBg)
                .setView(view)
                .setCancelable(false)
                .create()
        val title_tv = view.findViewById<TextView>(R.id.title_tv)
        val content_tv = view.findViewById<TextView>(R.id.content_tv)
        // The ids are read into swapped names, but the constructor order swaps them back: leftTv
        // is still the R.id.cancel_tv view and rightTv the R.id.confirm_tv view, as in
        // getDownDialog.
        val confirm_tv = view.findViewById<TextView>(R.id.cancel_tv)
        val cancel_tv = view.findViewById<TextView>(R.id.confirm_tv)
        return CustomDialogNew(dialog, title_tv, content_tv, confirm_tv, cancel_tv)
    }

    inner class CustomDialog(dialog: AlertDialog, var titleTv: TextView, var contentTv: TextView, var leftTv: TextView, var rightTv: TextView) : BaseDialog(dialog) {

    }
    inner class CustomDialogNew(dialog: AlertDialog, var titleTv: TextView, var contentTv: TextView, var leftTv: TextView, var rightTv: TextView) : BaseDialog(dialog) {

    }


    fun getNoteDialog(mContext: Context): NoteDialog {
        val view = LayoutInflater.from(mContext).inflate(R.layout.notedialoglayout, null)
        val dialog = AlertDialog.Builder(mContext, R.style.dialogNoBg)
                .setView(view)
                .setCancelable(false)
                .create()
        var title_tv = view.findViewById<TextView>(R.id.dialogtitle_tv)
        var content_tv = view.findViewById<TextView>(R.id.dialogessage_tv)
        var enter_tv = view.findViewById<TextView>(R.id.dialogok_tv)
        return NoteDialog(dialog, title_tv, content_tv, enter_tv)
    }

    inner class NoteDialog(dialog: AlertDialog, var titleTv: TextView, var contentTv: TextView, var enterTv: TextView) : BaseDialog(dialog) {

    }

    /**
     * Returns the bare AlertDialog with the R.style.dialog style, and none of the layout's views
     * are exposed.
     */
    fun  getLoadDialog(mContext: Context):AlertDialog{
        val view = LayoutInflater.from(mContext).inflate(R.layout.filesprogresslayout, null)
        val dialog = AlertDialog.Builder(mContext, R.style.dialog)
                .setView(view)
                .setCancelable(false)
                .create()
        return dialog;
    }

    fun getLoadProgressDialog(mContext: Context):LoadProgressDialog{
        val view = LayoutInflater.from(mContext).inflate(R.layout.filesloadprogresslayout, null)
        var content_tv = view.findViewById<TextView>(R.id.progress_tv)
        val dialog = AlertDialog.Builder(mContext, R.style.dialog)
                .setView(view)
                .setCancelable(false)
                .create()
        // contentTv is the progress_tv view of the inflated layout.
        return LoadProgressDialog(dialog,content_tv);
    }

  inner  class LoadProgressDialog(dialog: AlertDialog,var contentTv:TextView):BaseDialog(dialog){

    }



}
