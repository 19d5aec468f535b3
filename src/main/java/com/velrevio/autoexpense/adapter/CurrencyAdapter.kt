/*
 * Lists currency entries in a RecyclerView, splitting each string at "--" into two labels, and
 * marks one row as selected with a check image. Tapping a row moves the selection, redraws every
 * row and then notifies the registered ICurrencyListener.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R

/**
 * dataList is set only by the secondary constructor. An adapter built with the primary constructor
 * throws on getItemCount, because the lateinit list is never set.
 */
class CurrencyAdapter(var mContext: Context,var dataMap:HashMap<String,ArrayList<String>>) : RecyclerView.Adapter<CurrencyAdapter.CurrencyHolder>() {

    /**
     * Must be registered through addListener before any row is tapped, or the click throws.
     */
    lateinit var listener:ICurrencyListener
    var selectNum = 0
    lateinit var dataList:ArrayList<String>
    constructor(mContext: Context,dataMap:HashMap<String,ArrayList<String>>,dataList:ArrayList<String>):this(mContext,dataMap){
        this.dataList = dataList
    }

    override fun onBindViewHolder(holder: CurrencyHolder, position: Int) {
        val s = dataList[position]
        // Each entry needs at least one "--": "USD--Dollar" gives the labels "USD" and "Dollar",
        // and any text after a second "--" is dropped.
        val split = s.split("--")
        holder.currency1Tv.text = split[0]
        holder.currency2Tv.text = split[1]
        // INVISIBLE keeps the image's space, so selected and unselected rows have the same layout.
        if (selectNum == position){
            holder.cellIv.visibility = View.VISIBLE
        }else{
            holder.cellIv.visibility = View.INVISIBLE
        }
        holder.itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setSelect(position)
                listener.listen()
            }
        })
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CurrencyHolder {
        val inflate = LayoutInflater.from(mContext).inflate(R.layout.currency_layout, parent, false)
        return CurrencyHolder(inflate)
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    class CurrencyHolder(var view: View) : RecyclerView.ViewHolder(view) {
        var currency1Tv:  TextView = view.findViewById(R.id.currency1_tv)
        var currency2Tv:  TextView = view.findViewById(R.id.currency2_tv)
        var cellIv:  ImageView = view.findViewById(R.id.cell_iv)

    }

    /**
     * Refreshes the whole list, so both the old and the new selected rows are bound again.
     */
    fun setSelect(selectNum: Int) {
        this.selectNum = selectNum
        notifyDataSetChanged()
    }

    fun addListener(listen: ICurrencyListener) {
        this.listener = listen
    }

    interface ICurrencyListener{
        fun listen()
    }
}
