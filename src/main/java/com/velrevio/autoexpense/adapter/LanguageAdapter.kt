/*
 * Fills a list with pairs of strings, taking the left text from initialList and the right text
 * from presentList at the same position. Both texts of the selected row are colored blue, and the
 * other rows use the settings text color. The row count comes from initialList alone, and show
 * changes the selected position and triggers a redraw.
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

class LanguageAdapter(
    var mContext: Context,
    initialList: List<String>,
    presentList: List<String>
) :
    BaseAdapter() {


    var presentList = presentList
    internal var initialList = initialList
    /**
     * Starts at 0, so the first row is drawn as selected until show is called.
     */
    var selcetPosition = 0


    override fun getCount(): Int {
        return initialList.size
    }

    override fun getItem(position: Int): Any {
        return initialList.get(position)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        var view: View
        var holder: MyLanguageHolder
        if (convertView != null) {
            view = convertView
            holder = view.getTag() as MyLanguageHolder
        } else {
            view =LayoutInflater.from(mContext).inflate(R.layout.languageitemlayout, parent, false)
            holder = MyLanguageHolder(view)
            view.setTag(holder)
        }

        if (selcetPosition==position){
            holder.startTv.setTextColor(mContext.resources.getColor(R.color.colorBlue))
            holder.endTv.setTextColor(mContext.resources.getColor(R.color.colorBlue))
        }else{
            holder.startTv.setTextColor(mContext.resources.getColor(R.color.colorSetText))
            holder.endTv.setTextColor(mContext.resources.getColor(R.color.colorSetText))
        }

        holder.startTv.text = initialList.get(position)
        // presentList is read with the same index, so it needs at least as many entries as
        // initialList, or this call throws IndexOutOfBoundsException.
        holder.endTv.text = presentList.get(position)
        return view
    }

    fun show(i: Int) {
        selcetPosition = i
        notifyDataSetChanged()
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    inner class MyLanguageHolder(view: View) {
        var selectIv: ImageView? = null
        var startTv: TextView
        var endTv: TextView

        init {
            startTv = view.findViewById(R.id.start_tv)
            endTv = view.findViewById(R.id.end_tv)
        }
    }
}
