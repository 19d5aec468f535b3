/*
 * Closes the swiped row's menu, deletes that row's record through the fragment's SQLite helper,
 * then posts a delayed list refresh.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge

class MenuItemClickListener(val fragment: ServicesFragment) : OnItemMenuClickListener {

    override fun onItemClick(bridge: SwipeMenuBridge, position: Int) {
        bridge.closeMenu()

        // Types 0 and 1 delete the service at position; other types delete a split, calling
        // getTypeZpk before the keys are read.
        if (fragment.selectType == 0 || fragment.selectType == 1) {
            fragment.mySqliteOpenHelper.deleteZTB_SERVICE(fragment.zServicesList[position])
        } else {
            fragment.typeSortAdapter!!.getTypeZpk(position)
            fragment.mySqliteOpenHelper.deleteServiceSplit(fragment.serviceZPK, fragment.serviceTypeZPK)
        }

        // Refresh the list shortly after the deletion
        fragment.fHandler.postDelayed(UpdateDataRunnable(this), 200)
    }
}
