/*
 * Posted after a fuel deletion to reload the fuels fragment.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

internal class FuelsRefreshRunnable(private val listener: FuelsMenuClickListener) : Runnable {
    override fun run() {
        listener.fuelsFragment.updateData()
    }

}
