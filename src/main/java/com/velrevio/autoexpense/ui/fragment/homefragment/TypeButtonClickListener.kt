/*
 * Opens the log-type dialog and fills it with the fragment's typeList, highlighting the current
 * selectType. A new TypeAdapter and TypeItemClickListener are built on each click, so the listener
 * always holds the adapter that is on screen.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.Gravity
import android.view.View
import android.widget.ListView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.TypeAdapter

class TypeButtonClickListener(val homeFragment: HomeFragment) : View.OnClickListener{
    override fun onClick(view: View?) {
        homeFragment.showDialog(
            homeFragment.typeDialog,
            arrayOf(Gravity.LEFT, Gravity.TOP),
            0.35f, 0.3f, 5f, 120f
        )
        val typeLv = homeFragment.typeDialogView
            .findViewById<ListView>(R.id.logtype_lv)
        val typeAdapter = TypeAdapter(homeFragment.mContext, homeFragment.typeList, true)
        typeLv.adapter = typeAdapter
        typeAdapter.show(homeFragment.selectType)
        typeLv.setOnItemClickListener(TypeItemClickListener(this, typeAdapter))

    }

}
