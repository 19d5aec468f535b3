/*
 * Shows a grid built from the drawable resource ids in imgs, one image per cell, with a select
 * mark on the cell whose position equals selectIndex; setSelect moves that mark and redraws the
 * grid.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView

import com.velrevio.autoexpense.R

class OtherIconAdapter(var mContext: Context, var imgs: IntArray) : BaseAdapter() {
    /**
     * Starts at 0, so the first icon shows the mark before setSelect is ever called.
     */
    var selectIndex = 0
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view:View
        var holder:OtherIconHolder

        if (convertView!=null){
            view = convertView
            holder = view.tag as OtherIconHolder
        }else{
            view = LayoutInflater.from(mContext).inflate(R.layout.othertypegv_layout, parent, false)
            holder = OtherIconHolder(view)
            view.tag = holder
        }
        // Each entry of imgs is used directly as a drawable resource id, so it must name an
        // existing drawable.
        holder.otherIv.setImageDrawable(mContext.resources.getDrawable(imgs[position]))
        if (position == selectIndex){
            holder.selectIv.visibility = View.VISIBLE
        }else{
            holder.selectIv.visibility = View.INVISIBLE
        }

        return view
    }

    override fun getItem(position: Int): Any {
        return imgs[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        return imgs.size
    }

    fun setSelect(num:Int){
        selectIndex = num
        notifyDataSetChanged()
    }

    inner class OtherIconHolder(view:View){
        var selectIv: ImageView
        var otherIv: ImageView

        init {
            selectIv = view.findViewById(R.id.othergvselect_iv)
            otherIv = view.findViewById(R.id.othergv_iv)
        }
    }
}
