/*
 * Runs on the UI thread after the delay in FlipToBackTask, hiding the front image and layout and
 * showing the back ones.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.View
import android.widget.ImageView
import com.velrevio.autoexpense.R

internal class ShowBackLayoutRunnable(private val task: FlipToBackTask) : Runnable {
    override fun run() {
        // view!! throws if the fragment's view is gone by the time the 250 ms delay ends.
        task.homeFragment.view!!.findViewById<ImageView>(R.id.homefrontlayout_iv).visibility =
            View.GONE
        task.homeFragment.view!!
            .findViewById<View>(R.id.homefront_llayout).visibility = View.GONE
        task.homeFragment.view!!
            .findViewById<ImageView>(R.id.homebacklayout_iv).visibility = View.VISIBLE
        task.homeFragment.view!!
            .findViewById<View>(R.id.homeback_llayout).visibility = View.VISIBLE
    }
}
