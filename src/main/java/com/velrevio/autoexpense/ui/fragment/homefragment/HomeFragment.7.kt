package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.View
import android.widget.LinearLayout
import android.widget.SimpleAdapter
import android.widget.ListView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil.getDriverAfter
import com.velrevio.autoexpense.utils.SystemUtil.getEnergyDriverAfter
import com.velrevio.autoexpense.utils.SystemUtil.roundToScale
import java.util.Collections

class HomeFragment : BaseFragment() {
    private var fuelEcononmyUnit: String = ""
    private var odomterUnit: String = ""
    private var fuelUnit: String = ""
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var allDataList: ArrayList<ZTB_LOGBASE>
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var costKmList: ArrayList<Double>
    lateinit var zFuelEconomyList: ArrayList<Double>
    private var zfueleconomyunit: Int = 0
    private var isFuel: Boolean = false
    lateinit var ztB_AUTO: ZTB_AUTO

    private fun setTable(){
        // With fewer than two log entries there is no distance to measure, so zero is shown.
        if (allDataList.size>1){
            // Sorting by odometer makes the first and last entries the lowest and highest
            // readings, so their difference is the total distance covered. For example, readings
            // 12000 and 12850 give 850.
            Collections.sort(allDataList) { o1, o2 -> o1.zODOMETER.compareTo(o2.zODOMETER) }
            var odomterTotal = allDataList[allDataList.size-1].zODOMETER - allDataList[0].zODOMETER
            view!!.findViewById<TextView>(R.id.allodomter_tv).text = " ${roundToScale(odomterTotal.toString(),ztB_SETTINGS.zODOMETERDIGITALDECIMAL)} $odomterUnit"
        }else{
            view!!.findViewById<TextView>(R.id.allodomter_tv).text = " 0 $odomterUnit"
        }
        var fuelTotal:Double = 0.0
        for (fuel in tbFuelList){
            // isFuel picks the field that is summed: zFUELCHARGE for fuel, zREL_ZFUELCHARGE
            // otherwise.
            if (isFuel){
                fuelTotal +=fuel.zFUELCHARGE
            }else{
                fuelTotal +=fuel.zREL_ZFUELCHARGE
            }
        }
        view!!.findViewById<TextView>(R.id.allfuel_tv).text = "${roundToScale(fuelTotal.toString(),ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)} $fuelUnit"
        // getFuelEconomy runs before the totals below, so costKmList and zFuelEconomyList must be
        // filled first.
        getFuelEconomy()
        var costTotal:Double = 0.0
        for (d in costKmList){
            costTotal +=d
        }
        var zFuelEconomyTotal:Double = 0.0
        for (d in zFuelEconomyList){
            zFuelEconomyTotal +=d
        }
        // Row order here must match last, min, avg and max below, which are read by the same
        // index: title row, economy row, cost row.
        var typeList = arrayListOf<String>(
            if (isFuel) getString(R.string.FuelStatisticsHomeReport) else getString(R.string.Statistics),
            fuelEcononmyUnit,"Cost/$odomterUnit"
        )
        // Every cell stays at NA when there is no economy value yet.
        var last1 = getString(R.string.NA)
        var last2 = getString(R.string.NA)
        var min1 = getString(R.string.NA)
        var min2 = getString(R.string.NA)
        var max1 = getString(R.string.NA)
        var max2 = getString(R.string.NA)
        var avg1 = getString(R.string.NA)
        var avg2 = getString(R.string.NA)
        // This branch reads the last element of costKmList and tbFuelList, so both must be
        // non-empty whenever zFuelEconomyList is.
        if (zFuelEconomyList.size>0){
            last1 = roundToScale(zFuelEconomyList[zFuelEconomyList.size-1].toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            last2 = roundToScale(costKmList[costKmList.size-1].toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            min1 = roundToScale(Collections.min(zFuelEconomyList).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            min2 = roundToScale(Collections.min(costKmList).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            avg1 = roundToScale((zFuelEconomyTotal/zFuelEconomyList.size).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            avg2 = roundToScale((costTotal/costKmList.size).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            max1 = roundToScale(Collections.max(zFuelEconomyList).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            max2 = roundToScale(Collections.max(costKmList).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            roundToScale((zFuelEconomyTotal/zFuelEconomyList.size).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            // Only the most recent fuel record decides the remaining range.
            val fuel = tbFuelList[tbFuelList.size - 1]
            var zDriverAfter:Int
            if (isFuel){
                // Tank status 1 means the range is based on the full tank volume in zOILVOLUME.
                if (fuel.zTANKSTATUS == 1){
                    zDriverAfter = getDriverAfter(zfueleconomyunit,ztB_SETTINGS.zFUELUNIT,ztB_AUTO.zOILVOLUME.toString(),
                        ztB_SETTINGS.zODOMETERUNIT,(zFuelEconomyTotal/zFuelEconomyList.size).toString())
                }else if(fuel.zREMAININGUNKNOWN == 1){
                     view!!.findViewById<LinearLayout>(R.id.driveafter_llayout).visibility = View.INVISIBLE
                    zDriverAfter = 0
                }else{
                    // On a partial fill, the amount in the tank is the charge just added plus what
                    // remained before it.
                    var fuelTotal:Double = fuel.zFUELCHARGE + fuel.zREMAINING
                    zDriverAfter = getDriverAfter(zfueleconomyunit,ztB_SETTINGS.zFUELUNIT,fuelTotal.toString(),
                        ztB_SETTINGS.zODOMETERUNIT,(zFuelEconomyTotal/zFuelEconomyList.size).toString())
                }
            }else{
                // remaining energy = capacity stored in the auto's plist attribute * remaining percentage
                var zRelRemaining = fuel.zRELREMAINING.toInt()
                // zRELREMAINING is cut to a whole percentage before scaling. For example, a
                // capacity of 60 with 45 percent remaining gives 27.
                var energyRemaining = ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE2!!).toDouble() * zRelRemaining / 100
                zDriverAfter = getEnergyDriverAfter(zfueleconomyunit,ztB_SETTINGS.zODOMETERUNIT
                    ,energyRemaining.toString(),(zFuelEconomyTotal/zFuelEconomyList.size).toString())
            }
            if (isFuel){
                // The leading spaces in the arguments separate the number and the unit from the
                // surrounding text.
                var afterDriver:String = String.format(getString(R.string.Youcouldstilldriveafterlastfilledup), " $zDriverAfter"," $odomterUnit")
                // The range number is passed separately so setSpanText can style that substring.
                setSpanText(afterDriver, view!!.findViewById<TextView>(R.id.driveafter_tv), zDriverAfter.toString())
            }else{
                var afterDriver:String = String.format(getString(R.string.Youcouldstilldriveafterlastcharged), " $zDriverAfter"," $odomterUnit")
                setSpanText(afterDriver, view!!.findViewById<TextView>(R.id.driveafter_tv), zDriverAfter.toString())
            }
            // This shows the range row on every path through this branch, including the
            // unknown-remaining case.
            view!!.findViewById<LinearLayout>(R.id.driveafter_llayout).visibility = View.VISIBLE
        }else{
           view!!.findViewById<LinearLayout>(R.id.driveafter_llayout).visibility = View.INVISIBLE
        }
        var last = arrayListOf<String>(getString(R.string.Last),last1,last2)
        var min = arrayListOf<String>(getString(R.string.Min),min1,min2)
        var avg = arrayListOf<String>(getString(R.string.Avg),avg1,avg2)
        var max = arrayListOf<String>(getString(R.string.Max),max1,max2)
        // Each map is one table row, and its keys must match the from-array passed to
        // SimpleAdapter.
        var data = ArrayList<HashMap<String, Any?>>()
        for (i in typeList.indices){
            var map: HashMap<String,Any?> = HashMap()
            map.put("typename",typeList[i])
            map.put("last",last[i])
            map.put("min",min[i])
            map.put("avg",avg[i])
            map.put("max",max[i])
            data.add(map)
        }
        var adapter = SimpleAdapter(
            mContext,
            data,
            R.layout.hometable_layout,
            arrayOf<String>("typename", "last", "min", "avg","max"),
            intArrayOf(
                R.id.fuelstatistics_tv,
                R.id.last_tv,
                R.id.min_tv,
                R.id.avg_tv,
                R.id.max_tv
            )
        )
        view!!.findViewById<ListView>(R.id.table_lv).adapter = adapter
    }

}
