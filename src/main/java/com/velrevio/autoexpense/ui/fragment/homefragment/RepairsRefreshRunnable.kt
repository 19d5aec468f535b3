/*
 * Posted after a repair deletion to reload the repairs fragment's data.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

internal class RepairsRefreshRunnable(private val listener: RepairsMenuClickListener) : Runnable {
    override fun run() {
        listener.repairsFragment.updateData()
    }

}
