/*
 * A list adapter that fills one row layout either with plain strings or with service or repair
 * type entities, and marks a single selected row with an image. The isText flag picks which list
 * getCount and getView read. Only the list set by the matching secondary constructor is
 * initialized, and reading the other lateinit list throws. show() moves the marker and redraws all
 * rows.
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
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.utils.DensityUtil

import java.util.ArrayList

class TypeAdapter constructor(var isText: Boolean): BaseAdapter(){

    lateinit var typeList: ArrayList<Any>
    lateinit var textList: ArrayList<String>
    lateinit var mContext: Context
    var dateType = 0
    var visibilityFlag = 0
    var selcetPosition: Int = 0

    /**
     * Entity mode: dateType chooses how each typeList item is cast, and visibilityFlag decides
     * whether the marker shows on the selected row before show() is called.
     */
    constructor(mContext: Context, typeList: ArrayList<Any>,dateType:Int,visibilityFlag:Int,isText: Boolean) : this(isText) {
        this.mContext = mContext
        this.typeList = typeList
        this.dateType = dateType
        this.visibilityFlag = visibilityFlag
    }

    /**
     * Text mode: only textList is set, so dateType stays 0.
     */
    constructor(mContext: Context, typeList: ArrayList<String>,isText: Boolean) : this(isText) {
        this.mContext = mContext
        this.textList = typeList
        this.visibilityFlag = visibilityFlag
    }

    /**
     * Marks row pos. Setting the flag to 1 makes the marker visible there, and every other row
     * hides it on redraw.
     */
    fun show(pos:Int)
    {
        visibilityFlag = 1
        selcetPosition = pos
        notifyDataSetChanged()
    }

    override fun getView(position: Int, conertView: View?, parent: ViewGroup?): View {
        val view_holder: TypeAdapterHolder
        var view = conertView
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.typeitem_layout, parent, false)
            view_holder = TypeAdapterHolder(view!!)
            view.tag = view_holder
        } else {
            view_holder = view.getTag() as TypeAdapterHolder
        }

        // selcetPosition starts at 0, so row 0 gets the marker by default when the flag is 1 or 3.
        // Both branches set the visibility because recycled views keep their old state. INVISIBLE
        // keeps the icon's space, so row text does not shift.
        if(position == selcetPosition)
        {
            if(visibilityFlag == 1||visibilityFlag == 3 ){
                view_holder.typeNameIv.setVisibility(View.VISIBLE)
            } else {
                view_holder.typeNameIv.visibility = View.INVISIBLE
            }
        }else
        {
                view_holder.typeNameIv.visibility = View.INVISIBLE

        }

        // Text rows are fixed at 30dp, converted to pixels for the screen density.
        if(isText) {
            view_holder.typeNameTv.textSize = 16f
            var iv_layout_params = view_holder.convertView.getLayoutParams()
            iv_layout_params.height = DensityUtil.dip2px(mContext,30F)
            view_holder.convertView.setLayoutParams(iv_layout_params)
            view_holder.typeNameTv.text = textList[position]
        }else {
            // A dateType of 0 casts to ZTB_SERVICETYPE and 1 casts to ZTB_REPAIRTYPE. A list
            // holding the other class throws ClassCastException. Any other dateType leaves the
            // text from a recycled view.
            if (dateType == 0) {
                val type = typeList[position] as ZTB_SERVICETYPE
                view_holder.typeNameTv.text = type.zTYPENAME
            } else if (dateType == 1) {
                val type = typeList[position] as ZTB_REPAIRTYPE
                view_holder.typeNameTv.text = type.zTYPENAME
            }
        }
        return view
    }

    /**
     * Caches the row's child views in the view tag, so findViewById runs only once per inflated
     * row.
     */
    class TypeAdapterHolder constructor(view: View) {
        var convertView: View  = view
        var typeNameTv: TextView = view.findViewById(R.id.typeitemname_tv) as TextView
        var typeNameIv: ImageView = view.findViewById(R.id.typeitemname_iv) as ImageView
    }

    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getItemId(position: Int):Long {
        return 0
    }

    override fun getCount(): Int {
        if(isText)
        {
            return textList.size
        }else
        {
            return typeList.size
        }
    }

}
