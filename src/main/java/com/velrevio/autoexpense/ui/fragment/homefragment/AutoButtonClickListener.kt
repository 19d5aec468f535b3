/*
 * Opens the car-picker dialog at the top of the screen and lists every stored auto, highlighting
 * the one whose zREL_SETTINGS is 1. That auto becomes the fragment's ztB_AUTO, and its index and
 * the list go to a fresh AutoItemClickListener, which performs the switch.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.Gravity
import android.view.View
import android.widget.ListView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.HomeAutoAdapter
import com.velrevio.autoexpense.utils.DensityUtil

class AutoButtonClickListener(val homeFragment: HomeFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        homeFragment.autoDialog.show()
        val window =
            homeFragment.autoDialog.window
        window!!.setGravity(Gravity.TOP)
        val lp2 = homeFragment.autoDialog.window!!
            .attributes
        // Example: a 2000 by 1080 px display yields a dialog 600 px tall and 540 px wide, offset
        // 40 dp down from the top.
        lp2.height =
            (DensityUtil.getDisplayMetricsHeight(homeFragment.mContext) * 0.3).toInt() // 高度
        lp2.width =
            (DensityUtil.getDisplayMetricsWidth(homeFragment.mContext) * 0.5).toInt() //宽度
        lp2.y = DensityUtil.dip2px(homeFragment.mContext, 40f)
        homeFragment.autoDialog.window!!.attributes = lp2

        val autoList = homeFragment.mySqliteOpenHelper
            .queryZTB_AUTO()

        val nameLv = homeFragment.dialogView
            .findViewById<ListView>(R.id.autoname_lv)
        // At least one auto must be flagged with 1, because first() throws if none is.
        homeFragment.ztB_AUTO = autoList.filter {
            it.zREL_SETTINGS != null && it.zREL_SETTINGS == 1
        }.first()

        val i = autoList.indexOf(homeFragment.ztB_AUTO)
        val autoAdapter = HomeAutoAdapter(homeFragment.mContext, autoList, i)
        nameLv.adapter = autoAdapter

        nameLv.setOnItemClickListener(AutoItemClickListener(this, i, autoAdapter, autoList))
    }

}
