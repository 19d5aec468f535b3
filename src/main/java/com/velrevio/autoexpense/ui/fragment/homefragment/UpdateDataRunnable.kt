/*
 * Runs the fragment's updateData when the delete handler's delayed post fires.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

class UpdateDataRunnable(private val listener: MenuItemClickListener) : Runnable {

    override fun run() {
        listener.fragment.updateData()
    }
}
