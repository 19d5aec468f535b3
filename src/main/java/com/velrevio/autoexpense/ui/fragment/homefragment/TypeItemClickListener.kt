/*
 * Applies a tapped log type: it highlights the row, records typePosition, writes the type name
 * into calendarcontent_tv and closes the dialog. The calendar data, colours and month cost are
 * rebuilt only when the type actually changes.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.View
import android.widget.AdapterView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.TypeAdapter

class TypeItemClickListener(private val clickListener: TypeButtonClickListener, private val typeAdapter: TypeAdapter) :
    AdapterView.OnItemClickListener {
    override fun onItemClick(
        adapterView: AdapterView<*>?,
        view: View?,
        i: Int,
        l: Long
    ) {
        typeAdapter.show(i)
        clickListener.homeFragment.typePosition = i
        val typeTv = clickListener.homeFragment.view!!.findViewById<TextView>(R.id.calendarcontent_tv)
        typeTv.text = clickListener.homeFragment.typeList[i]

        // Tapping the current type again skips the rebuild, but typePosition and the label are
        // still set.
        if (clickListener.homeFragment.selectType != i) {
            clickListener.homeFragment.selectType = i
            // The data is rebuilt for the same selectTime before notifyDataSetChanged redraws the
            // calendar.
            clickListener.homeFragment.initCalendarRvData(clickListener.homeFragment.selectTime,"402")
            clickListener.homeFragment.homeCalendarAdapter!!.notifyDataSetChanged()
            clickListener.homeFragment.calendarAdapter.showTypeCorlor(clickListener.homeFragment.selectType)
            clickListener.homeFragment.getMonthCost(clickListener.homeFragment.selectTime)
        }
        clickListener.homeFragment.typeDialog.dismiss()

    }

}
