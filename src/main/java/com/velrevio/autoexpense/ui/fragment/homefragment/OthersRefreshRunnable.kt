/*
 * Posted after an other-expense deletion to reload that fragment's data.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

internal class OthersRefreshRunnable(private val listener: OthersMenuClickListener) : Runnable {
    override fun run() {
        listener.othersFragment.updateData()
    }

}
