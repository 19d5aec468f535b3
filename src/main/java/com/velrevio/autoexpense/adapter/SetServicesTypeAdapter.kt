/*
 * Shows each service type as a RecyclerView row with its name and an interval text built from its
 * odometer and month intervals, using the settings' odometer unit to pick km or mi. editMode
 * switches all rows between a normal look (arrow icon, no remove button) and an edit look (sort
 * icon plus a remove button) by flipping editFlag and rebinding everything. Taps on a row, and in
 * edit mode on its remove button, go with the holder's position to the listener given through
 * addItemClick, which must be set before any tap because the field is lateinit.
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
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.DensityUtil

import java.util.ArrayList

/**
 * 添加车所属服务类型 适配器
 **/
class SetServicesTypeAdapter(var mContext: Context, var zTbServiceTypeList: ArrayList<ZTB_SERVICETYPE>,
                             var ztB_SETTINGS: ZTB_SETTINGS) :
        RecyclerView.Adapter<SetServicesTypeAdapter.FuelsAdapterHolder>() {
    /**
     * Read during binding; change it through editMode so that visible rows are rebound with the
     * new state.
     */
    var editFlag = false//是否编辑模式
    lateinit var servicesTypeItemClickListener: ServicesTypeItemClickListener
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FuelsAdapterHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.setservicestypeitem_layout, parent, false)
        return FuelsAdapterHolder(view)
    }

    override fun getItemCount(): Int {
        return zTbServiceTypeList.size
    }

    override fun onBindViewHolder(holder: FuelsAdapterHolder, position: Int) {
        holder.setIsRecyclable(false)
        // The row height is set in code to 55dp, converted to pixels for the device density.
        holder.itemLLayout.layoutParams.height = DensityUtil.dip2px(mContext, 55F)
        holder.typeIntervalTv.setTextColor(mContext.resources.getColor(R.color.IntervalColor))
        // In edit mode the remove button reports the same position as a tap on the row, so the
        // listener can tell the two apart only by the view passed in.
        if (editFlag) {
            holder.removeIv.visibility = View.VISIBLE
            holder.sortIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_sort2x))
            holder.removeIv.setOnClickListener { view ->
                if (servicesTypeItemClickListener != null) {
                    servicesTypeItemClickListener!!.onItemClickListener(view, holder.position)
                }
            }
        } else {
            // Outside edit mode the remove button is only hidden; no listener is attached to it
            // here.
            holder.removeIv.visibility = View.GONE
            holder.sortIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_arrow_right2x))
        }

        val servicetype = zTbServiceTypeList[holder.position] as ZTB_SERVICETYPE
        //服务类型
        holder.typeNameTv.text = zTbServiceTypeList[position].zTYPENAME
        val ODOMETERINTERVAL = servicetype.zODOMETERINTERVAL//ODO行驶距离
        // The text is the Interval label plus ": ", then an optional distance, an optional "or"
        // and optional months. For example, 5000 with metric units and 6 months gives the label,
        // ": 5000", the km string, " ", the or string, " 6 " and the MonthsWithMeasure string. If
        // both intervals are 0, only the label and the colon remain.
        val stringBuffer = StringBuilder()
        stringBuffer.append(mContext.getString(R.string.Interval) + ": ")
        if (ODOMETERINTERVAL > 0) {//行程和里程间隔
            if (ztB_SETTINGS.zODOMETERUNIT == 0) {//公制
                stringBuffer.append(ODOMETERINTERVAL.toString() + mContext.getString(R.string.km) + " ")
            } else {//英制
                stringBuffer.append(ODOMETERINTERVAL.toString() + mContext.getString(R.string.mi) + " ")
            }
        }
        // The singular word is used unless the interval is above 1; at 0 or below no month part is
        // printed at all.
        var monthStr = mContext.getString(R.string.MonthWithMeasure)
        if (servicetype.zMONTHINTERVAL > 1) {//月份间隔
            monthStr = mContext.getString(R.string.MonthsWithMeasure)
        }
        // The connector is added only when both the distance part and the month part will be
        // printed.
        if (ODOMETERINTERVAL > 0 && servicetype.zMONTHINTERVAL > 0) {
            stringBuffer.append(mContext.getString(R.string.or) + " ")
        }
        if (servicetype.zMONTHINTERVAL > 0) {
            stringBuffer.append(servicetype.zMONTHINTERVAL.toString() + " " + monthStr)
        }
        holder.typeIntervalTv.text = stringBuffer

        // The whole row forwards taps together with the holder's current position.
        holder.mItemView.setOnClickListener { view ->
            if (servicesTypeItemClickListener != null) {
                servicesTypeItemClickListener!!.onItemClickListener(view, holder.position)
            }
        }
    }

    /**
     * 设置为编辑状态
     **/
    fun editMode(editFlag: Boolean) {
        this.editFlag = editFlag
        // Rebinds every visible row so that the remove and sort icons follow the new flag.
        notifyDataSetChanged()
    }

    /**
     * 事件点击
     **/
    fun addItemClick(typeItemClickListener: ServicesTypeItemClickListener) {
        this.servicesTypeItemClickListener = typeItemClickListener
    }

    /**
     * item点击事件
     **/
    interface ServicesTypeItemClickListener {
        fun onItemClickListener(view: View, position: Int)
    }

    /**
     * 辅助器
     **/
    inner class FuelsAdapterHolder(view: View) :
            RecyclerView.ViewHolder(view) {
        var mItemView: LinearLayout = view.findViewById(R.id.type_llayout)//item整体
        var itemLLayout: LinearLayout = view.findViewById(R.id.item_llayout)//按钮区域
        var removeIv: ImageView = view.findViewById(R.id.remove_iv)//编辑状态删除按钮
        var sortIv: ImageView = view.findViewById(R.id.sort_iv)//编辑状态拖动排序按钮
        var typeNameTv: TextView = view.findViewById(R.id.typename_tv)//类型名称
        var typeIntervalTv: TextView = view.findViewById(R.id.typeinterval_tv)//服务间隔
    }
}
