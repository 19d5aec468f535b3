/*
 * Lists tank state names in a BaseAdapter, reusing row views through a StatesViewHolder stored in
 * each view's tag, and shows a check icon only on the selected row. setSelectPosition records the
 * chosen index, turns on selection mode and refreshes the list. Until it is first called, getView
 * leaves the check icon as the layout inflated it.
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

import java.util.ArrayList

/**
 * 燃料罐状态选择 适配器
 **/
class TanksStatesAdapter(var mcontext: Context, var dataList: ArrayList<String>) : BaseAdapter() {
    /**
     * Holds the holder of the row most recently built in getView and is overwritten on every call.
     */
    lateinit var viewHolder: StatesViewHolder
    var isClick = false//默认没有选中
    var selectNum = 0//选择的item
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView = convertView
        // A recycled view already carries the holder that was stored in its tag when it was first
        // inflated.
        if (convertView != null) {
            viewHolder = convertView.tag as StatesViewHolder
        } else {
            convertView = LayoutInflater.from(mcontext).inflate(R.layout.stateslv_layout, parent, false)
            viewHolder = StatesViewHolder(convertView)
            convertView.tag = viewHolder
        }
        viewHolder.statesTv.text = dataList[position]
        // Once a selection exists, every row sets its icon explicitly, so a recycled view cannot
        // keep an old check mark.
        if (isClick) {//有点击选择事件
            if (selectNum == position) {//选中的item显示勾选
                viewHolder.statesIv.visibility = View.VISIBLE
            } else {//其他item隐藏勾选
                viewHolder.statesIv.visibility = View.GONE
            }
        }
        return convertView!!
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return dataList.size
    }

    class StatesViewHolder(var view: View) {
        var statesTv = view.findViewById<TextView>(R.id.states_tv)//状态名称
        var statesIv = view.findViewById<ImageView>(R.id.statesselect_iv)//选择状态

    }

    /**
     * 设置一个item变成选择状态
     */
    fun setSelectPosition(position: Int) {
        // isClick is never set back to false in this class, so selection mode stays on after the
        // first selection.
        isClick = true
        selectNum = position
        notifyDataSetChanged()
    }

}
