package com.velrevio.autoexpense.adapter

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

/**
 * Fragments come from the supplied list; getCount follows its size, so positions must stay in
 * range of that list. A page the system restored takes its place in the list.
 */
class ReportsAdapter<T : Fragment>(var fragmentList: MutableList<T>, var fm: FragmentManager):
    FragmentStatePagerAdapter(fm) {

    override fun getItem(position: Int): Fragment {
        return fragmentList[position]
    }

    @Suppress("UNCHECKED_CAST")
    override fun instantiateItem(container: ViewGroup, position: Int): Any =
        super.instantiateItem(container, position).also { fragmentList[position] = it as T }

    override fun getCount() = fragmentList.size

}
