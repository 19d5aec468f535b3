/*
 * Deletes the other-expense record behind a swiped row, then reloads the list 200 ms later.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge

internal class OthersMenuClickListener(val othersFragment: OthersFragment) : OnItemMenuClickListener {

    override fun onItemClick(menuBridge: SwipeMenuBridge, position: Int) {
        menuBridge.closeMenu()
        if (othersFragment.selectType != 2) {
            othersFragment.mySqliteOpenHelper.deleteZTB_OTHER(othersFragment.zOtherList[position])
        } else {
            // When selectType is 2, rows come from typeMapList. Only each map's first key is read,
            // and its value's z_PK picks the matching zOtherList record; first() throws if nothing
            // matches.
            val res = othersFragment.typeMapList[position]
            val typeZpk = res.keys.iterator().next()
            val other = othersFragment.zOtherList
                .filter { res[typeZpk]!!.z_PK == it.z_PK }
                .first()
            othersFragment.mySqliteOpenHelper.deleteZTB_OTHER(other)
        }
        othersFragment.fHandler.postDelayed(OthersRefreshRunnable(this), 200L)
    }

}
