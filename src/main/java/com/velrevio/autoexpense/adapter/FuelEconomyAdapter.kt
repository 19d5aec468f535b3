/*
 * Shows a list of strings with a single-selection marker: the row at selcetPosition shows its icon
 * and every other row hides it. Calling show moves the marker and redraws the list. Because
 * selcetPosition starts at 0, the first row is marked before any call. Row views are reused
 * through a holder kept in each view's tag.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.velrevio.autoexpense.R

class FuelEconomyAdapter(var mContext: Context, var initialList: List<String>) : BaseAdapter() {
    var selcetPosition = 0

    override fun getCount(): Int {
        return initialList.size
    }

    override fun getItem(position: Int): Any {
        return initialList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: MyLanguageHolder
        if (convertView == null) {
            view =
                LayoutInflater.from(mContext).inflate(R.layout.fuelseconomyitem_layout, parent, false)
            holder = MyLanguageHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as MyLanguageHolder
        }
        if (selcetPosition == position) {
            holder.selectIv.visibility = View.VISIBLE
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift when
            // the selection moves.
            holder.selectIv.visibility = View.INVISIBLE
        }

        holder.fuelTv.text = initialList[position];
        return view
    }

    /**
     * A value outside 0 to size minus 1 leaves no row marked, since no position can equal it.
     */
    fun show(i: Int) {
        selcetPosition = i
        notifyDataSetChanged()
    }


     inner class MyLanguageHolder(convertView: View) {
        var fuelTv: TextView = convertView.findViewById(R.id.fuelseconomyitem_tv)
        var selectIv: ImageView = convertView.findViewById(R.id.fuelseconomyitem_iv)
    }
}
