/*
 * Deletes the repair behind a swiped row, by list position when selectType is 0 or 1 and through
 * deleteRepairSplit with two keys otherwise. The list then reloads 200 ms later.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge

internal class RepairsMenuClickListener(val repairsFragment: RepairsFragment) : OnItemMenuClickListener {


    override fun onItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        menuBridge.closeMenu()
        if (repairsFragment.selectType == 0 || repairsFragment.selectType == 1) {
            repairsFragment.mySqliteOpenHelper.deleteZTB_REPAIR(repairsFragment.zRepairList[position])
        } else {
            // selects the repair and type keys read from the fragment below
            repairsFragment.typeSortAdapter!!.getTypeZpk(position)
            // Both keys are fragment fields read only after getTypeZpk has run, so that call must
            // stay first.
            repairsFragment.mySqliteOpenHelper.deleteRepairSplit(repairsFragment.repairZPK, repairsFragment.repairTypeZPK)
        }


        repairsFragment.fHandler.postDelayed(RepairsRefreshRunnable(this), 200L)
    }

}
