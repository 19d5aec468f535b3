/*
 * Backs a list of strings in which each row shows a name and a marker icon. setSelectPosition
 * swaps in a list of selected positions and triggers a redraw. getView then shows the icon on rows
 * whose position is in that list, or on every row when the list holds 0. Rows are reused through a
 * holder kept in each view's tag.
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

class ExportAdapter(
    var mContext: Context,
    var dataList: ArrayList<String>
) :
    BaseAdapter() {

    /**
     * Starts empty, so no row shows its icon until setSelectPosition is called.
     */
    var selectList: ArrayList<Int> = ArrayList()
    lateinit var holder: ExportAdapterHolder

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view: View
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.typeitem_layout, parent, false)
            holder = ExportAdapterHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = view.tag as ExportAdapterHolder
        }

        holder.typeNameTv.text = dataList[position]
        // Position 0 in the list shows the icon on every row. For example, [0] marks rows 0, 1 and
        // 2 alike.
        if (selectList.contains(0)) {
            holder.typeNameIv.visibility = View.VISIBLE
        } else if (selectList.contains(position)) {
            holder.typeNameIv.visibility = View.VISIBLE
        } else {
            holder.typeNameIv.visibility = View.INVISIBLE

        }
        return view
    }

    /**
     * Stores the caller's list reference as it is, so later changes to that list show up on the
     * next redraw.
     */
    fun setSelectPosition(selectList: ArrayList<Int>) {
        this.selectList = selectList
        notifyDataSetChanged()
    }


    class ExportAdapterHolder(var convertView: View) {
        var typeNameTv: TextView = convertView.findViewById(R.id.typeitemname_tv)
        var typeNameIv: ImageView = convertView.findViewById(R.id.typeitemname_iv)
    }
}
