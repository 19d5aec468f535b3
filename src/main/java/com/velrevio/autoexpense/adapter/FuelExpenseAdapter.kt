/*
 * Fills one list row per expense log entry with its type name, its cost rounded to the user's
 * decimal setting, its share of the total cost as a percentage and a color from a fixed palette.
 * The secondary constructor must be used to build the adapter. It loads the type lookup tables,
 * the split list and the settings from MySqliteOpenHelper, and it sums every entry's zCOST into
 * allCost once. getView reads all of these values. Each row's zlOG_TYPE, from 0 to 3, picks the
 * entry subclass and type table it uses, and the last row's percent is the remainder left after
 * prevRowsPct, so the shown shares add up to 100%.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.SystemUtil
import java.text.DecimalFormat

/**
 * dataList is read by index in getView and getCount, but allCost is summed from it only in the
 * secondary constructor, so entries added or removed later do not change the percentages.
 */
class FuelExpenseAdapter(var mContext: Context, var dataList: ArrayList<ZTB_LOGBASE>) : BaseAdapter() {
    lateinit var colorList: ArrayList<Int>
    /**
     * One holder field is shared by all rows. getView reassigns it before writing to any view, so
     * it refers only to the row being bound at that moment.
     */
    lateinit var holder: FuelExpenseHolder
    /**
     * The % pattern multiplies by 100 and keeps at most two fraction digits, dropping trailing
     * zeros: 0.25 shows as 25% and 1.0/3 shows as 33.33%.
     */
    var numFormat = DecimalFormat("##.##%")
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    /**
     * Number of decimal places used for the cost text, read from settings.
     */
    var zcostdigitaldecimal = 0
    var allCost = 0.0

    /**
     * Only this constructor sets the lateinit lists, so calling getView on an adapter built with
     * the primary constructor alone would throw UninitializedPropertyAccessException.
     */
    constructor(mContext: Context, dataList: ArrayList<ZTB_LOGBASE>, mySqliteOpenHelper: MySqliteOpenHelper) : this(mContext, dataList) {
        colorList = arrayListOf(
            Color.rgb(0xf8, 0xbf, 0x62),
            Color.rgb(0xa9, 0x65, 0xee),
            Color.rgb(0x7f, 0xea, 0xc6),
            Color.rgb(0x65, 0x99, 0xef),
            Color.rgb(0xd6, 0x72, 0xea),
            Color.rgb(0x5e, 0xd9, 0xd9),
            Color.rgb(0xe8, 0x4f, 0x65),
            Color.rgb(0x7a, 0xd3, 0x47),
            Color.rgb(0xeb, 0x84, 0x50),
            Color.rgb(0x9f, 0x92, 0x7f),
            Color.rgb(0x79, 0x7d, 0xea),
            Color.rgb(0xfc, 0x63, 0x7c),
            Color.rgb(0xb0, 0x5a, 0xee),
            Color.rgb(0xa4, 0xe8, 0x54),
            Color.rgb(0x60, 0xcc, 0xe2),
            Color.rgb(0xf8, 0xda, 0x6c),
            Color.rgb(0x63, 0xe7, 0xba),
            Color.rgb(0x7b, 0xc6, 0xec)
        )
        fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()
        serviceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        spliteList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        var settings = mySqliteOpenHelper.queryZTB_SETTINGS()
        zcostdigitaldecimal = settings.zCOSTDIGITALDECIMAL
        var zcost : Double
        // Total of all entries' costs, used as the denominator for every row's share; for costs
        // 20, 30 and 50 it is 100.0.
        for (i in dataList) {
            zcost = i.zCOST
            allCost += zcost
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var nowView: View
        // A new row inflates the layout and stores its holder as the view tag, while a recycled
        // row reuses that tag and skips the findViewById lookups.
        if (convertView == null) {
            nowView = LayoutInflater.from(mContext).inflate(
                R.layout.fuelexpenselv_layout,
                parent,
                false
            )
            holder = FuelExpenseHolder(nowView)
            nowView.tag = holder
        } else {
            holder = convertView.tag as FuelExpenseHolder
            nowView = convertView
        }
        // Type 0 rows are cast to ZTB_FUEL, and first() throws NoSuchElementException if no fuel
        // type has a z_PK matching zREL_FUELTYPE.
        if(dataList[position].zlOG_TYPE==0){
            var ztb_Fuel = dataList[position] as ZTB_FUEL
            holder.typeNameTv?.text = fuelTypeList.filter {  ztb_Fuel.zREL_FUELTYPE==it.z_PK}.first().zTYPENAME
            holder.costTv?.text = SystemUtil.roundToScale(ztb_Fuel.zCOST.toString(),zcostdigitaldecimal)
            // With a zero total every row shows 0%, which avoids dividing by zero.
            if(allCost == 0.0) holder.pctTv?.text = numFormat.format(0)//百分数保留2位小数
            else if(dataList.size > 1){
                if(position != dataList.size-1){
                    holder.pctTv?.text = numFormat.format(ztb_Fuel.zCOST/allCost) //百分数保留2位小数
                }else{
                    // The last row shows the remainder of 100 minus the rounded shares of the
                    // rows before it, so the column totals exactly 100%. For costs 1, 1, 1 the first two
                    // rows show 33.33% each and the last shows 33.34%.
                    holder.pctTv?.text = numFormat.format((100-prevRowsPct())/100) //百分数保留2位小数
                }
            }else {
                // A single row divides its cost by a total equal to that same cost, so it shows
                // 100%.
                holder.pctTv?.text = numFormat.format(ztb_Fuel.zCOST/allCost) //百分数保留2位小数
            }
        }else if(dataList[position].zlOG_TYPE==1){
            // Type 1 follows the same steps as fuel, using the service type table, with the same
            // first() rule.
            var service = dataList[position] as ZTB_SERVICE
            holder.typeNameTv?.text =  serviceTypeList.filter {service.zREL_SERVICETYPE==it.z_PK }.first().zTYPENAME
            holder.costTv?.text = SystemUtil.roundToScale(service.zCOST.toString(),zcostdigitaldecimal)

            if(allCost == 0.0) holder.pctTv?.text = numFormat.format(0)//百分数保留2位小数
            else if(dataList.size > 1){
                if(position != dataList.size-1){
                    holder.pctTv?.text = numFormat.format(service.zCOST/allCost) //百分数保留2位小数
                }else{
                    // The remainder is in percent units, so dividing by 100 turns it back into the
                    // fraction the % pattern expects: 33.34 becomes 0.3334 and shows as 33.34%.
                    holder.pctTv?.text = numFormat.format((100-prevRowsPct())/100) //百分数保留2位小数
                }
            }else {
                holder.pctTv?.text = numFormat.format(service.zCOST/allCost) //百分数保留2位小数
            }
        }else if(dataList[position].zlOG_TYPE==2){
            // Type 2 follows the same steps, using the repair type table.
            var repair = dataList[position] as ZTB_REPAIR
            holder.typeNameTv?.text =  repairTypeList.filter {repair.zREL_REPAIRTYPE==it.z_PK }.first().zTYPENAME
            holder.costTv?.text = SystemUtil.roundToScale(repair.zCOST.toString(),zcostdigitaldecimal)

            if(allCost == 0.0) holder.pctTv?.text = numFormat.format(0)//百分数保留2位小数
            else if(dataList.size > 1){
                if(position != dataList.size-1){
                    holder.pctTv?.text = numFormat.format(repair.zCOST/allCost) //百分数保留2位小数
                }else{
                    holder.pctTv?.text = numFormat.format((100-prevRowsPct())/100) //百分数保留2位小数
                }
            }else {
                holder.pctTv?.text = numFormat.format(repair.zCOST/allCost) //百分数保留2位小数
            }
        }else if(dataList[position].zlOG_TYPE==3){
            // Type 3 follows the same steps, using the other type table.
            var other = dataList[position] as ZTB_OTHER
            holder.typeNameTv?.text =  otherTypeList.filter {other.zREL_OTHERTYPE==it.z_PK }.first().zTYPENAME
            holder.costTv?.text = SystemUtil.roundToScale(other.zCOST.toString(),zcostdigitaldecimal)

            if(allCost == 0.0) holder.pctTv?.text = numFormat.format(0)//百分数保留2位小数
            else if(dataList.size > 1){
                if(position != dataList.size-1){
                    holder.pctTv?.text = numFormat.format(other.zCOST/allCost) //百分数保留2位小数
                }else{
                    holder.pctTv?.text = numFormat.format((100-prevRowsPct())/100) //百分数保留2位小数
                }
            }else {
                holder.pctTv?.text = numFormat.format(other.zCOST/allCost) //百分数保留2位小数
            }
        }

        // Colors repeat every colorList.size rows.
        holder.typeColorIv?.setBackgroundColor(colorList[getPosition(position,colorList.size)])

        return nowView
    }

    // Sums the rounded percent shares of all rows before the last one. The shown text is parsed
    // back without its "%", so the sum is in percent units ("33.33%" adds 33.33).
    private fun prevRowsPct(): Double {
        var sum = 0.0
        for (i in 0 until dataList.size - 1) {
            // Rows with types outside 0..3 show no percent, so they are left out of the sum.
            if (dataList[i].zlOG_TYPE !in 0..3) continue
            sum += (numFormat.format(dataList[i].zCOST / allCost)).replace("%", "").toDouble()
        }
        return sum
    }

    // Wraps the row index around the color palette
    private fun getPosition(position : Int,size:Int) : Int{
        // With 18 colors, row 20 gets color 2 and row 5 keeps color 5.
        if(position >= size){
            return position %size
        }else return position
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        // Every row reports id 0.
        return 0
    }

    override fun getCount(): Int {
        return dataList.size
    }

    /**
     * Holds the four child views of one inflated row, so rebinding a recycled row needs no
     * lookups.
     */
    class FuelExpenseHolder(view: View){
        var typeNameTv : TextView
        var typeColorIv : ImageView
        var pctTv :TextView
        var costTv :TextView
        init {
            this.typeNameTv = view.findViewById(R.id.typename_tv)
            this.typeColorIv = view.findViewById(R.id.typecolor_iv)
            this.pctTv = view.findViewById(R.id.pct_tv)
            this.costTv = view.findViewById(R.id.cost_tv)
        }
    }
}
