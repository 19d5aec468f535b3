/*
 * Deletes the fuel record behind a swiped row and schedules a reload of the fuels list 200 ms
 * later on the fragment's handler.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge

internal class FuelsMenuClickListener(val fuelsFragment: FuelsFragment) : OnItemMenuClickListener {
    override fun onItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        menuBridge.closeMenu()
        // position must index zFuelsList in the order the rows are displayed.
        fuelsFragment.mySqliteOpenHelper.deleteZTB_FUEL(fuelsFragment.zFuelsList[position])
        // refresh the list shortly after the deletion
        fuelsFragment.fHandler.postDelayed(FuelsRefreshRunnable(this), 200L)
    }

}
