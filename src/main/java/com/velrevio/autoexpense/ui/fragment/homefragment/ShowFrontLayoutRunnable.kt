/*
 * Mirror of the back swap: after the delay in FlipToFrontTask, it hides the back image and layout
 * and shows the front ones on the UI thread.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.View
import android.widget.ImageView
import com.velrevio.autoexpense.R

class ShowFrontLayoutRunnable(private val task: FlipToFrontTask) : Runnable {
    override fun run() {
        // The fragment's view must still exist when this delayed post runs, because view!! throws
        // otherwise.
        task.homeFragment.view!!.findViewById<ImageView>(R.id.homebacklayout_iv).visibility =
            View.GONE
        task.homeFragment.view!!
            .findViewById<View>(R.id.homeback_llayout).visibility = View.GONE
        task.homeFragment.view!!
            .findViewById<ImageView>(R.id.homefrontlayout_iv).visibility = View.VISIBLE
        task.homeFragment.view!!
            .findViewById<View>(R.id.homefront_llayout).visibility = View.VISIBLE
    }
}
