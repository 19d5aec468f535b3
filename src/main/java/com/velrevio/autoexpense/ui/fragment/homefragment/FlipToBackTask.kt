/*
 * Waits 250 ms on the calling thread, then swaps to the back layout on the UI thread.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

class FlipToBackTask(val homeFragment: HomeFragment) : Runnable {
    override fun run() {
        Thread.sleep(250)
        homeFragment.activity!!.runOnUiThread(
            ShowBackLayoutRunnable(
                this
            )
        )
    }

}
