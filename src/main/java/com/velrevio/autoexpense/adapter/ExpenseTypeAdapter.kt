/*
 * Builds a ListView table with one row per date key, showing the summed cost of four log types for
 * the ZTB_LOGBASE entries under that key. getView looks up a row's entries by its date string and
 * totals zCOST by zlOG_TYPE into shared fields. It then writes the rounded totals and zeroes the
 * fields for the next row.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.utils.SystemUtil
import java.text.SimpleDateFormat

class ExpenseTypeAdapter(var mContext: Context, var ZCOSTDIGITALDECIMAL: Int) : BaseAdapter() {

    lateinit var typeMap: HashMap<String, ArrayList<ZTB_LOGBASE>>
    lateinit var timeList: ArrayList<String>
    var fuelCost = 0.0
    var serviceCost = 0.0
    var repairCost = 0.0
    var otherCost = 0.0
    var dateFormat = SimpleDateFormat("yyy/MM")
    lateinit var holder: ExpenseTypeHolder


    /**
     * Only this constructor sets typeMap and timeList. Building the adapter with the primary
     * constructor alone leaves them unset, so getCount would throw. The dates are copied, so later
     * changes to dateList do not reorder the rows.
     */
    constructor(mContext: Context, typeMap: HashMap<String, ArrayList<ZTB_LOGBASE>>, dateList: ArrayList<String>, ZCOSTDIGITALDECIMAL1: Int) : this(mContext, ZCOSTDIGITALDECIMAL1) {
        this.typeMap = typeMap
        timeList = ArrayList()
        timeList.addAll(dateList)
    }


    override fun getCount(): Int {
        // Rows are counted from the map but read from timeList, so each timeList entry needs a key
        // in typeMap.
        return typeMap.size
    }

    override fun getItem(position: Int): Any {
        return 0
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        // A new row inflates the layout and stores its holder as the view tag. A recycled row gets
        // its holder back from that tag.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.expensetypelv_layout, parent, false)
            holder = ExpenseTypeHolder(view!!)
            view.setTag(holder)
        } else {
            holder = convertView.getTag() as ExpenseTypeHolder
        }


        // 奇数行换色
        if (position % 2 == 0) {
            holder.itemView.setBackgroundColor(mContext.resources.getColor(R.color.colorWhite))
        } else {
            holder.itemView.setBackgroundColor(mContext.resources.getColor(R.color.reportTableColor))
        }


        holder.dateTv.text = timeList[position]
        val list = typeMap.get(timeList[position])!!
        // Types outside 0 to 3 are skipped. For example, type-0 entries costing 10.5 and 4.5 plus
        // a type-3 entry costing 2 give fuel 15.0, other 2.0, and 0.0 for service and repair.
        for (logbase in list) {
            if (logbase.zlOG_TYPE == 0) {
                fuelCost += logbase.zCOST
            } else if (logbase.zlOG_TYPE == 1) {
                serviceCost += logbase.zCOST
            } else if (logbase.zlOG_TYPE == 2) {
                repairCost += logbase.zCOST
            } else if (logbase.zlOG_TYPE == 3) {
                otherCost += logbase.zCOST
            }
        }
        holder.fuelTv.text =SystemUtil.roundToScale( fuelCost.toString(),ZCOSTDIGITALDECIMAL)
        holder.serviceTv.text = SystemUtil.roundToScale( serviceCost.toString(),ZCOSTDIGITALDECIMAL)
        holder.repairTv.text = SystemUtil.roundToScale(repairCost.toString(),ZCOSTDIGITALDECIMAL)
        holder.otherTv.text = SystemUtil.roundToScale(otherCost.toString(),ZCOSTDIGITALDECIMAL)

        // The totals are fields shared by all rows, so without this reset each row would add onto
        // the previous row's sums.
        fuelCost = 0.0
        serviceCost = 0.0
        repairCost = 0.0
        otherCost = 0.0


        return view!!

    }

    class ExpenseTypeHolder(var itemView: View) {
        var dateTv: TextView = itemView.findViewById(R.id.date_tv) as TextView
        var fuelTv: TextView = itemView.findViewById(R.id.fuel_tv) as TextView
        var serviceTv: TextView = itemView.findViewById(R.id.service_tv) as TextView
        var repairTv: TextView = itemView.findViewById(R.id.repair_tv) as TextView
        var otherTv: TextView = itemView.findViewById(R.id.other_tv) as TextView
    }
}
