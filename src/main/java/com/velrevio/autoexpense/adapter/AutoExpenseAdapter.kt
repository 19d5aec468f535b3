/*
 * Shows one row per expense log entry in a list or grid, each with a type name, a circle chart and
 * a cost string. The entry's log type picks both the label and the chart color. Type 3 entries
 * look up their own type record to get a name and icon index. floatList runs parallel to datalist:
 * the entry at the same position is the share drawn in that row's chart. The secondary constructor
 * has to be used so the lateinit lists, context and decimal setting are set before the list asks
 * for rows.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.customview.CircleChart
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.SystemUtil

/**
 * moneyUnit is put in front of every cost string, and isFuel picks the Fuel or Energy label for
 * type 0 entries.
 */
class AutoExpenseAdapter(var moneyUnit: String, var isFuel: Boolean) : BaseAdapter() {
    /**
     * Indexed by the same position as datalist, so it must be at least as long; the whole list and
     * one entry go to the chart together.
     */
    lateinit var floatList: ArrayList<Double>
    lateinit var datalist: ArrayList<ZTB_LOGBASE>
    lateinit var typeList: ArrayList<ZTB_OTHERTYPE>
    /**
     * Entries 0 to 2 serve log types 0 to 2, and other types start at 3 plus their icon index, so
     * with 18 colors that icon index must stay at 14 or below.
     */
    var colorList = arrayListOf<Int>(
        Color.rgb(248, 191, 98),
        Color.rgb(169, 101, 238),
        Color.rgb(127, 234, 198),
        Color.rgb(101, 153, 239),
        Color.rgb(214, 114, 234),
        Color.rgb(94, 217, 217),
        Color.rgb(232, 79, 101), Color.rgb(122, 211, 71),
        Color.rgb(235, 132, 80),
        Color.rgb(159, 146, 127),
        Color.rgb(121, 125, 234),
        Color.rgb(252, 99, 124),
        Color.rgb(176, 90, 238),
        Color.rgb(164, 232, 84),
        Color.rgb(96, 204, 226),
        Color.rgb(248, 218, 108),
        Color.rgb(99, 231, 186),
        Color.rgb(123, 198, 236)
    )

    /**
     * Number of decimal places used when rounding each cost for display.
     */
    var ZCOSTDIGITALDECIMAL: Int = 0
    lateinit var mContext: Context
    /**
     * Overwritten on every getView call with the holder of the row being bound.
     */
    lateinit var holder: AutoExpenseHolder

    /**
     * Without this constructor the lateinit fields stay unset and getCount or getView throws
     * UninitializedPropertyAccessException.
     */
    constructor(
        mContext: Context,
        datalist: ArrayList<ZTB_LOGBASE>,
        ztB_SETTINGS: ZTB_SETTINGS,
        otherTypeList: ArrayList<ZTB_OTHERTYPE>,
        unit: String,
        isFuel: Boolean,
        floatList: ArrayList<Double>
    ) : this(unit, isFuel) {
        this.floatList = floatList
        this.datalist = datalist
        this.mContext = mContext
        this.typeList = otherTypeList
        this.ZCOSTDIGITALDECIMAL = ztB_SETTINGS.zCOSTDIGITALDECIMAL
    }

    override fun getCount(): Int {
        return datalist.size
    }

    override fun getItem(position: Int): Any {
        return datalist[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * A recycled convertView keeps its holder in its tag, so views are looked up only when a row
     * is first inflated.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var orderView: View? = null
        if (convertView == null) {
            orderView =
                LayoutInflater.from(mContext)
                    .inflate(R.layout.autoexpensegv_layout, parent, false)
            holder = AutoExpenseHolder(orderView!!)
            orderView.tag = holder
        } else {
            holder = convertView.tag as AutoExpenseHolder
            orderView = convertView
        }

        if (datalist[position].zlOG_TYPE == 0) {
            if (isFuel) {
                holder.typeNameTv.setText(mContext.getString(R.string.Fuel))
            } else {
                holder.typeNameTv.setText(mContext.getString(R.string.Energy))
            }
            holder.chartView.setData(floatList, floatList[position], colorList[0])
        } else if (datalist[position].zlOG_TYPE == 1) {
            holder.typeNameTv.setText(mContext.getString(R.string.Service))
            holder.chartView.setData(floatList, floatList[position], colorList[1])
        } else if (datalist[position].zlOG_TYPE == 2) {
            holder.typeNameTv.setText(mContext.getString(R.string.Repair))
            holder.chartView.setData(floatList, floatList[position], colorList[2])
        } else if (datalist[position].zlOG_TYPE == 3) {
            // The cast requires type 3 entries to be ZTB_OTHER; first() throws
            // NoSuchElementException when no type has a matching z_PK.
            val logOther = datalist[position] as ZTB_OTHER
            var othertypeId = logOther.zREL_OTHERTYPE
            var otherType = typeList.filter { i -> i.z_PK == logOther.zREL_OTHERTYPE }
                .first()
            holder.typeNameTv.setText(otherType.zTYPENAME)

            // Finds the matching type again to read its icon index; for example, icon index 2
            // gives colorList[5].
            for (i in 0..typeList.size - 1) {
                if (typeList[i].z_PK == othertypeId) {
                    // other types take the colors after the three fixed log types
                    var index = 3 + typeList[i].zICONINDEX
                    holder.chartView.setData(floatList, floatList[position], colorList[index])
                    break
                }
            }
        }
        // Entries whose log type is outside 0 to 3 keep whatever label and chart the recycled
        // holder last had, but still get their cost set here.
        holder.costTv.text =
            moneyUnit + SystemUtil.roundToScale(
                datalist[position].zCOST.toString(),
                ZCOSTDIGITALDECIMAL
            )
        return orderView
    }

    /**
     * Wraps a position into the color range by remainder; for example, 20 with 18 colors gives 2.
     */
    private fun getPosition(position: Int): Int {
        if (position > colorList.size) {
            return position % colorList.size
        } else {
            return position
        }
    }

    /**
     * Caches the three child views of one inflated row so rebinding skips findViewById.
     */
    class AutoExpenseHolder(view: View) {
        var chartView: CircleChart = view.findViewById(R.id.chart_view)
        var costTv: TextView = view.findViewById(R.id.cost_tv)
        var typeNameTv: TextView = view.findViewById(R.id.typename_tv)
    }
}
