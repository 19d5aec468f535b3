/*
 * Waits 250 ms, then shows the front layout on the UI thread.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

class FlipToFrontTask(val homeFragment: HomeFragment) : Runnable {
    override fun run() {
        Thread.sleep(250)
        homeFragment.activity!!.runOnUiThread(ShowFrontLayoutRunnable(this))
    }
}
