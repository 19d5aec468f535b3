/*
 * Binds a list of DateEntity items to RecyclerView rows, each showing the entity's dateString. On
 * every bind, the entity's isShow flag is passed with the row's root view to
 * SystemUtil.setVisibility, so that flag drives the whole row rather than just its text.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.DateEntity
import com.velrevio.autoexpense.utils.SystemUtil

class FormatAdapter(
    var mContext: Context,
    var typeList: List<DateEntity>
) : RecyclerView.Adapter<FormatAdapter.FormatAdapterHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormatAdapterHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.formatitem_layout, parent, false)
        return FormatAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        return typeList.size
    }

    /**
     * typeList is read by position with no bounds check, so it must not shrink without a matching
     * notify call on this adapter.
     */
    override fun onBindViewHolder(holder: FormatAdapterHolder, position: Int) {
        holder.dateTv.text = typeList[position].dateString
        SystemUtil.setVisibility(typeList[position].isShow, holder.itemView)
    }

    class FormatAdapterHolder(var convertView: View) : RecyclerView.ViewHolder(convertView) {

        var dateTv: TextView = convertView.findViewById(R.id.dateformtitem)
    }
}
