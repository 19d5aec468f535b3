/*
 * Builds list rows that summarize fuel prices as lowest, highest and average, each with the date
 * of the low and high record. In fuel mode there is one row per dataList entry: the row's type
 * name comes from typeList, its colour from colorList, and its price records from fuelMap under
 * the entry's zREL_FUELTYPE. Otherwise a single row summarizes all of dataList. Row views are
 * found once per inflated row and cached in its tag through FuelPriceHolder.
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
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat

/**
 * class name：FuelPriceAdapter
 */
class FuelPriceAdapter : BaseAdapter {
    lateinit var mContext:Context
    lateinit var dataList:ArrayList<ZTB_FUEL>
    lateinit var typeList:ArrayList<ZTB_FUELTYPE>
    var isFuel=false
    var colorList=ArrayList<Int>()
    lateinit var fuelMap:HashMap<Int,ArrayList<ZTB_FUEL>>
    lateinit var dateFormat:SimpleDateFormat
    lateinit var ztB_SETTINGS:ZTB_SETTINGS
    constructor(
        mContext: Context,
        dataList: ArrayList<ZTB_FUEL>,
        typeList: ArrayList<ZTB_FUELTYPE>,
        ztB_SETTINGS:ZTB_SETTINGS,
        isFuel: Boolean,
        colorList: ArrayList<Int>
    ) {
        this.mContext = mContext
        this.dataList = dataList
        this.typeList = typeList
        this.ztB_SETTINGS=ztB_SETTINGS
        this.isFuel = isFuel
        this.colorList = colorList
        dateFormat=DateFormatUtils.getDayItemsimpleDateFormat(mContext,true)
    }

    /**
     * Only this constructor sets fuelMap, which getView reads whenever isFuel is true.
     */
    constructor(
        mContext: Context,
        dataList: ArrayList<ZTB_FUEL>,
        typeList: ArrayList<ZTB_FUELTYPE>,
        fuelMap: HashMap<Int, ArrayList<ZTB_FUEL>>,
        ztB_SETTINGS:ZTB_SETTINGS,
        isFuel: Boolean,
        colorList: ArrayList<Int>
    ) {
        this.mContext = mContext
        this.dataList = dataList
        this.typeList = typeList
        this.ztB_SETTINGS=ztB_SETTINGS
        this.isFuel = isFuel
        this.fuelMap = fuelMap
        this.colorList = colorList
        // getView formats dates with dateFormat.
        dateFormat=DateFormatUtils.getDayItemsimpleDateFormat(mContext,true)
    }
    /**
     * One shared holder, reassigned on every getView call to the holder of the row being bound.
     */
    lateinit var holder:FuelPriceHolder
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var convertView=convertView
        // A recycled row already carries its holder in its tag, so view lookups happen only when a
        // row is first inflated.
        if (convertView==null){
            convertView=LayoutInflater.from(mContext).inflate(R.layout.fuelpricelv_layout,parent,false)
            holder=FuelPriceHolder(convertView)
            convertView!!.tag=holder
        }else{
            holder= convertView!!.tag as FuelPriceHolder
        }
        if (isFuel){
            holder.typeColorIv.setBackgroundColor(colorList[getPosition(position)])
            // first() expects exactly one type to match this entry's zREL_FUELTYPE, and the colour
            // index wraps so that rows beyond colorList's size reuse colours.
            holder.typeNameTv.text=typeList.filter {
                it.z_PK==dataList[position].zREL_FUELTYPE
            }.first().zTYPENAME
            val fuels=fuelMap[dataList[position].zREL_FUELTYPE]!!
            // When the type has no records, the price and date views keep whatever they last
            // showed.
            if (fuels.size>0){
                // highest price first
                fuels.sortWith(Comparator { fuel, fuel1 ->
                    if( fuel1.zFUELPRICE-fuel.zFUELPRICE>0&&fuel1.zFUELPRICE-fuel.zFUELPRICE<1){
                        // Sorts from highest to lowest price and reorders the list stored in
                        // fuelMap in place. A difference between 0 and 1 would truncate to 0 and
                        // wrongly tie, so it returns 1 instead. For example, 1.25 vs 1.75 gives
                        // 0.5, so the 1.75 record goes first.
                        1
                    }else if (fuel1.zFUELPRICE-fuel.zFUELPRICE<0){
                        -1
                    }else{
                        (fuel1.zFUELPRICE-fuel.zFUELPRICE).toInt()
                    }

                })
                // After sorting, the last record is the cheapest and index 0 the dearest. Both
                // need a non-null zDATE.
                holder.minPriceTv.text= SystemUtil.roundToScale(fuels[fuels.size-1].zFUELPRICE.toString(),ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
                holder.minDateTv.text= dateFormat.format(StorageTime.getTime(fuels[fuels.size-1].zDATE!!))
                holder.maxPriceTv.text=SystemUtil.roundToScale(fuels[0].zFUELPRICE.toString(),ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
                holder.maxDateTv.text=dateFormat.format(StorageTime.getTime(fuels[0].zDATE!!))
                // Divides this row's own zFUELPRICE by the type's record count, treating that
                // entry's price as the type's total: 9.0 over 3 records shows 3.0.
                holder.avgPriceTv.text=SystemUtil.roundToScale((dataList[position].zFUELPRICE/fuels.size).toString(),ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
            }
        }else{
            holder.typeNameTv.text=mContext.getString(R.string.Energy)
            var totalPrice:Double=0.0
            // With an empty dataList the single row shows only the name.
            if (dataList.size>0) {
                // The total is summed before sorting. The sort then reorders dataList itself,
                // which changes what getItem returns.
                for (fuel in dataList
                ) {
                    totalPrice += fuel.zFUELPRICE
                }
                // highest price first
                dataList.sortWith(Comparator { fuel, fuel1 ->
                    if( fuel1.zFUELPRICE-fuel.zFUELPRICE>0&&fuel1.zFUELPRICE-fuel.zFUELPRICE<1){
                        1
                    }else if (fuel1.zFUELPRICE-fuel.zFUELPRICE<0){
                        -1
                    }else{
                        (fuel1.zFUELPRICE-fuel.zFUELPRICE).toInt()
                    }

                })
                holder.minPriceTv.text= SystemUtil.roundToScale(dataList[dataList.size-1].zFUELPRICE.toString(),ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
                holder.minDateTv.text= dateFormat.format(StorageTime.getTime(dataList[dataList.size-1].zDATE!!))
                holder.maxPriceTv.text=SystemUtil.roundToScale(dataList[0].zFUELPRICE.toString(),ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
                holder.maxDateTv.text=dateFormat.format(StorageTime.getTime(dataList[0].zDATE!!))
                // Average is the plain mean: prices 1.0, 2.0 and 3.0 give 2.0.
                holder.avgPriceTv.text=SystemUtil.roundToScale((totalPrice/dataList.size).toString(),ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
            }

        }
        return convertView
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    /**
     * Every row reports id 0.
     */
    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getCount(): Int {
        // The non-fuel mode always has one summary row, even with no data.
        return (if (isFuel){
            dataList.size
        }else{
            1
        })
    }
    /**
     * Wraps row indexes onto colorList: with 5 colours, position 7 maps to 2.
     */
    private fun getPosition(position: Int):Int{
        return if (position>=colorList.size){
            position % colorList.size
        }else{
            position
        }
    }
    /**
     * Looks up each row's views by id once, for reuse through the row's tag.
     */
    class FuelPriceHolder(view:View){
        var typeNameTv=view.findViewById<TextView>(R.id.typename_tv)
        var minDateTv=view.findViewById<TextView>(R.id.mindate_tv)
        var maxDateTv=view.findViewById<TextView>(R.id.maxdate_tv)
        var minPriceTv=view.findViewById<TextView>(R.id.minprice_tv)
        var maxPriceTv=view.findViewById<TextView>(R.id.maxprice_tv)
        var avgPriceTv=view.findViewById<TextView>(R.id.avgprice_tv)
        var typeColorIv=view.findViewById<ImageView>(R.id.typecolor_iv)
    }
}
