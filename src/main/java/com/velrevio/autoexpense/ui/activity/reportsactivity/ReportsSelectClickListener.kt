/*
 * Handles a click in the reports screen. It switches the activity to select view 4 and shows its
 * custom dialog at the top of the window. After 100 ms, a nested runnable posted on the activity's
 * handler opens the soft keyboard on the activity's customEt field.
 */
package com.velrevio.autoexpense.ui.activity.reportsactivity

import android.content.Context
import android.view.Gravity
import android.view.View
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

internal class ReportsSelectClickListener(private val activity: ReportsActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        activity.showSelectView(4)
        // The 45 dp value is converted to pixels before it is passed to showDialog.
        SystemUtil.showDialog(
            activity, activity.customDialog, intArrayOf(Gravity.TOP, 5),
            0.7f, 0.25f, 0f, DensityUtil.dip2px(activity as Context, 45f).toFloat()
        )
        //延迟显示键盘
        activity.mHandler.postDelayed(ShowKeyboardTask(this), 100)
    }


    private class ShowKeyboardTask(private val listener: ReportsSelectClickListener) : Runnable {
        override fun run() {
            // Runs after the 100 ms delay set in onClick and uses the listener's activity to reach
            // the text field.
            KeyboardUtil.showInput(listener.activity.customEt, listener.activity as Context)
        }

    }
}
