/*
 * Shows CustomDateEntity items in a RecyclerView, each row showing the entity's dateName and
 * dateType. A tap on a row, a long press on a row and a long press on its sort icon all call the
 * same listener method with the touched view and the row's position, so the receiver tells the
 * gestures apart by the view it gets. setItemListener must be called before the first gesture
 * reaches a row.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.CustomDateEntity

class CustomFormatAdapter(var mContext: Context, var dataList: MutableList<CustomDateEntity>) : RecyclerView.Adapter<CustomFormatAdapter.FormatAdapterHolder>() {
    /**
     * Set only through setItemListener. As a lateinit property, it throws if it is read before
     * that call.
     */
    lateinit var listener: SetRepairTypeAdapter.RepairTypeItemClickListener

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FormatAdapterHolder {
        var view = LayoutInflater.from(mContext).inflate(R.layout.customformatitem_layout, parent, false);
        val holder = FormatAdapterHolder(view)
        return holder
    }

    override fun onBindViewHolder(holder: FormatAdapterHolder, position: Int) {

        holder.customFormatTv.text = dataList[position].dateName
        holder.formatStyleTv.text = dataList[position].dateType
        holder.customFromatLLayout.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (listener != null) {
                    // holder.position is read when the click happens, not captured at bind time,
                    // so it gives the row's current place in the list.
                    listener.onItemClickListener(v, holder.position)
                }
            }
        })

        holder.customFromatLLayout.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (listener != null) {
                    listener.onItemClickListener(v, holder.position)
                }
                // Returning false leaves the long press unconsumed.
                return false

            }

        })

        // The sort icon passes its own view rather than the row layout, which lets the listener
        // tell a sort gesture from a row gesture.
        holder.formatsortIv.setOnLongClickListener(object : View.OnLongClickListener {
            override fun onLongClick(v: View): Boolean {
                if (listener != null) {
                    listener.onItemClickListener(v, holder.position)
                }
                return false
            }

        })
    }

    fun setItemListener(listener: SetRepairTypeAdapter.RepairTypeItemClickListener) {
        this.listener = listener
    }


    class FormatAdapterHolder(var convertView: View) : RecyclerView.ViewHolder(convertView) {
        var customFromatLLayout: LinearLayout = convertView.findViewById(R.id.customformat_llayout) as LinearLayout
        var customFormatTv: TextView = convertView.findViewById(R.id.customformat_tv) as TextView
        var formatStyleTv: TextView = convertView.findViewById(R.id.formatstyle_tv) as TextView
        var formatsortIv: ImageView = convertView.findViewById(R.id.formatsort_iv) as ImageView

    }
}
