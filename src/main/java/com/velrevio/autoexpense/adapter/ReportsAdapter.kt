package com.velrevio.autoexpense.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Fragments come from the supplied list; getCount follows its size, so positions must stay in
 * range of that list.
 */
class ReportsAdapter(var fragmentList: List<Fragment>, var fm: FragmentManager):
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    override fun getCount() = fragmentList.size

}
