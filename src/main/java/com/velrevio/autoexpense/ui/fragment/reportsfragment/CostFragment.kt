/*
 * Builds a cost-per-distance and fuel (or energy) economy report for one vehicle from its most
 * recent log entries, shown as a min/avg/max table and a line chart. initData loads the vehicle
 * whose zREL_SETTINGS is 1 and the account settings, and picks units and the fuel-or-electric
 * mode. initView labels the headers. Each call to setFragmentLogNum runs initListView, which calls
 * getCostKm to refill the class-level lists before reading them. initData must run before
 * setFragmentLogNum, since getCostKm reads lateinit fields that initData sets.
 */
package com.velrevio.autoexpense.ui.fragment.reportsfragment

import android.view.View
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.autoutils.FuelEcomomyUtils
import com.velrevio.autoexpense.customview.CostLineChart
import com.velrevio.autoexpense.entity.FuelEconomyEntity
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat
import java.util.Collections

/**
 * 报表界面--cost（含电车）
 */
class CostFragment : BaseFragment() {
    //目前载入哪一个汽车信息
    lateinit var ztB_AUTO: ZTB_AUTO
    //目前账户的设置，填写信息
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    //某辆车的所有日志集合
    lateinit var ztB_FUELList: ArrayList<ZTB_FUEL>
    var costKm: Double = 0.0
    /**
     * Non-negative cost-per-distance values kept by getCostKm for the table; costSize counts them
     * and is the divisor of the average.
     */
    lateinit var costKmList: ArrayList<Double>
    var costSize: Int = 0
    var zFuelEconomy: Double = 0.0
    /**
     * Non-negative economy values kept by getCostKm; fuelEconomyListSize counts them and decides
     * whether the table shows numbers or NA.
     */
    lateinit var zFuelEconomyList: ArrayList<Double>
    /**
     * Chart points; rebuilt by getCostKm with the same filter as the lists, but keyed on costKm.
     */
    lateinit var fuelEntityList:ArrayList<FuelEconomyEntity>
    var fuelEconomyListSize: Int = 0
    var zfuelcharge: Double = 0.0
    /**
     * Index into the fuel or energy unit string array, also passed to FuelEcomomyUtils.
     */
    var zfueleconomyunit: Int = 0
    var OILVOLUME: Double = 0.0
    var fuelEcononmyUnit = ""
    var odomterUnit = ""
    var moneyUnit=  "$"
    lateinit var dateList:ArrayList<Double>
    var isFuel: Boolean = true
    lateinit var timeList:ArrayList<String>
    lateinit var fuelMap:HashMap<String,ArrayList<ZTB_FUEL>>
    lateinit var dateFormat: SimpleDateFormat

    override fun InitLayout(): Int {
        return R.layout.cost_fragment
    }

    override fun setFragmentLogNum(logNum: Int) {
        super.setFragmentLogNum(logNum)
        initListView(logNum)
    }

    override fun initData() {
        super.initData()
        // first() throws if no vehicle has zREL_SETTINGS equal to 1.
        val autoList = mySqliteOpenHelper.queryZTB_AUTO().filter {
            it.zREL_SETTINGS?.toInt() == 1
        }
        ztB_AUTO = autoList.first()
        // Takes the third "--"-separated part of zCURRENCY; fewer than three parts throws.
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        odomterUnit = if (ztB_SETTINGS.zODOMETERUNIT == 0) {
            getString(R.string.km)
        } else {
            getString(R.string.mi)
        }
        // Used only to format dates in debug logging.
        dateFormat = SimpleDateFormat("yyy/MM/dd")
        //ztb_auto的 ZATTRIBUTE1)为0时是电车，为1是是燃油车 ，默认为1
        if (ztB_AUTO.zATTRIBUTE1 != null && ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() == 0) {
            isFuel = false
            val energrArray = mContext.getResources().getStringArray(R.array.energrArray)
            // A missing zATTRIBUTE falls back to the first energy unit.
            zfueleconomyunit = if (ztB_SETTINGS.zATTRIBUTE == null) {
                0
            } else {
                ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE!!).toInt()
            }
            this.fuelEcononmyUnit = energrArray[zfueleconomyunit]
        } else {
            isFuel = true
            val fuelArray = resources.getStringArray(R.array.fuelEcononmyArray)
            zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT
            this.fuelEcononmyUnit = fuelArray[zfueleconomyunit]
        }
    }

    override fun initView(view: View) {
        super.initView(view)
        val costkmTV = requireView().findViewById<TextView>(R.id.costkm_tv)
        costkmTV.text = "Cost/" + odomterUnit
        val kmlTV = requireView().findViewById<TextView>(R.id.kml_tv)
        kmlTV.text = this.fuelEcononmyUnit
    }

    /**
     * 计算出花费/公里和油耗/升
     */
    private fun getCostKm(logNum: Int) {
        // Counters and lists are reset because this runs again on every log count change.
        costSize = 0
        fuelEconomyListSize = 0
        costKm = 0.0
        zFuelEconomy = 0.0
        this.fuelEntityList=ArrayList()
        val zerosDataPos=ArrayList<Int>()
        val fuelEconomyUtils = FuelEcomomyUtils(mySqliteOpenHelper, ztB_AUTO, ztB_SETTINGS, zfueleconomyunit)
        if (isFuel) {
            fuelEconomyUtils.getFuelEconomy(logNum)
        } else {
            fuelEconomyUtils.getEnergyEconomy(logNum)
        }
        // These locals shadow the fields; the insertions below change the util's own lists, and
        // the fields are rebuilt from them afterwards.
        val costKmList = fuelEconomyUtils.costKmList
        val zFuelEconomyList = fuelEconomyUtils.zFuelEconomyList
        val fuelEntityList=fuelEconomyUtils.fuelEntityList
        ztB_FUELList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZDATE", 1)
        val selectList = ArrayList<ZTB_FUEL>()
        // Keeps only the last logNum logs: with 10 logs and logNum 3, positions 7, 8 and 9 are
        // taken.
        if (logNum >= ztB_FUELList.size) {
            selectList.addAll(ztB_FUELList)
        } else {
            for(pos in (ztB_FUELList.size - logNum) until ztB_FUELList.size){
                selectList.add(ztB_FUELList[pos])
            }
        }
        fuelEntityList.forEach {
            LogUtils.d(TAG,dateFormat.format(it.zDate)+"||||"+it.fuelEcomomy)
        }
        for (pos in 0 until selectList.size) {
            val fuelItem = selectList[pos]
            // A reset log at pos > 0 gets a zero placeholder at pos-1 in all three lists, dated
            // from the previous log, and that index is remembered so the filters below can drop
            // it. A reset at pos 0 adds nothing.
            if(fuelItem.zRESET==1){
                //当reset==1 时，最初的一条油耗置0  代表为第一次能量补充日志
                if(pos==0){

                }else if(pos-1 < zFuelEconomyList.size){
                    zFuelEconomyList.add(pos-1,0.0)
                    costKmList.add(pos-1,0.0)
                    zerosDataPos.add(pos-1)
                    val fuelEconomy = FuelEconomyEntity()
                    val zdate = selectList[pos-1].zDATE!!
                    fuelEconomy.zDate=StorageTime.getTime(zdate)
                    fuelEconomy.fuelEcomomy=0.0
                    fuelEconomy.costKm=0.0
                    fuelEntityList.add(pos-1,fuelEconomy)
                }
            }else if(fuelItem.zREMAININGUNKNOWN==1){
                if(pos==0){
                }else if(pos-1<zFuelEconomyList.size){
                    val fuelEcoItem=zFuelEconomyList[pos-1].toDouble()
                    val costInfoItem=costKmList[pos-1].toDouble()
                    zFuelEconomyList.add(pos,fuelEcoItem)
                    costKmList.add(pos,costInfoItem)
                    val fuelEconomy = FuelEconomyEntity()
                    val zdate = fuelItem.zDATE!!
                    fuelEconomy.zDate=StorageTime.getTime(zdate)
                    fuelEconomy.fuelEcomomy=fuelEcoItem
                    fuelEconomy.costKm=costInfoItem
                    fuelEntityList.add(pos,fuelEconomy)
                }
            }
        }
        this.costKmList=ArrayList()
        this.zFuelEconomyList=ArrayList()
        // Negative values are dropped; a 0.0 is kept unless its index is a reset placeholder.
        // [3.0, 0.0, -1.0] with placeholder index 1 keeps only 3.0.
        for (pos in 0 until costKmList.size) {
            if (costKmList[pos] >= 0) {
                //跳过重置日志插入的0值
                if(costKmList[pos] == 0.0){
                    if(!zerosDataPos.contains(pos)){
                        this.costKmList.add(costKmList[pos])
                        costSize += 1
                    }
                }else{
                    this.costKmList.add(costKmList[pos])
                    costSize += 1
                }
            }
        }
        // Same filter for economy values, counted into fuelEconomyListSize.
        for (pos in 0 until zFuelEconomyList.size) {
            if (zFuelEconomyList[pos] >= 0) {
                if(zFuelEconomyList[pos]==0.0){
                    if(!zerosDataPos.contains(pos)){
                        this.zFuelEconomyList.add(zFuelEconomyList[pos])
                        fuelEconomyListSize += 1
                    }
                }else{
                    this.zFuelEconomyList.add(zFuelEconomyList[pos])
                    fuelEconomyListSize += 1
                }
            }
        }
        // Entities are filtered on costKm alone, so an entity's economy value does not decide
        // whether it stays.
        for (pos in 0 until fuelEntityList.size) {
            if (fuelEntityList[pos].costKm >= 0) {
                if(fuelEntityList[pos].costKm==0.0){
                    if(!zerosDataPos.contains(pos)){
                        this.fuelEntityList.add(fuelEntityList[pos])
                    }
                }else{
                    this.fuelEntityList.add(fuelEntityList[pos])
                }
            }
        }
        // The report range is only set when economy values remain: the first zDateList entry
        // becomes the end time, the last one the start time.
        if(this.zFuelEconomyList.size>0){
            reportEndTime = fuelEconomyUtils.zDateList[0].toLong()
            reportStartTime = fuelEconomyUtils.zDateList[fuelEconomyUtils.zDateList.size - 1].toLong()
        }
    }

    private fun initListView(logNum: Int) {
        getCostKm(logNum)
        // Sums of the filtered lists, used for the averages.
        var costkmAll = 0.0
        var fuelEconomyAll = 0.0
        for (pos in costKmList) {
            costkmAll += pos
        }
        for (pos in zFuelEconomyList) {
            fuelEconomyAll += pos
        }
        val minAllList = ArrayList<HashMap<String, String>>()
        val typeList = arrayListOf(fuelEcononmyUnit, "Cost/" + odomterUnit)
        var minEconomy: String = getString(R.string.NA)
        var minCost: String = getString(R.string.NA)
        var avgEconomy: String = getString(R.string.NA)
        var avgCost: String = getString(R.string.NA)
        var maxEconomy: String = getString(R.string.NA)
        var maxCost: String = getString(R.string.NA)
        // With no economy values, all six cells, including the cost cells, stay at the NA text.
        if (fuelEconomyListSize > 0) {
            minEconomy = SystemUtil.roundToScale(Collections.min(zFuelEconomyList).toString(), ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            minCost = SystemUtil.roundToScale(Collections.min(costKmList).toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            // Average is sum over count and is then rounded: economy values 8.0 and 10.0 give 9.0
            // at zFUELECONOMYDIGITALDECIMAL digits.
            avgEconomy = SystemUtil.roundToScale((fuelEconomyAll / fuelEconomyListSize).toString(), ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            avgCost = SystemUtil.roundToScale((costkmAll / costSize).toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            maxEconomy = SystemUtil.roundToScale(Collections.max(zFuelEconomyList).toString(), ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            maxCost = SystemUtil.roundToScale(Collections.max(costKmList).toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        }
        val minColumn = arrayListOf(minEconomy, minCost)
        val avgColumn = arrayListOf(avgEconomy, avgCost)
        val maxColumn = arrayListOf(maxEconomy, maxCost)
        // Two rows, economy first and cost second, each pairing the same index from the min, avg
        // and max columns.
        for (pos in 0 until typeList.size) {
            val hashMap = HashMap<String, String>()
            hashMap["type"] = typeList[pos]
            hashMap["typemin"] = minColumn[pos]
            hashMap["typeavg"] = avgColumn[pos]
            hashMap["typemax"] = maxColumn[pos]
            minAllList.add(hashMap)
        }
        val listView = requireView().findViewById<ListView>(R.id.costfragment_lv)
        // The map keys bind in order to the four TextView ids of each row layout.
        val adapter = SimpleAdapter(mContext, minAllList, R.layout.costfragmentlv_layout, arrayOf("type", "typemin", "typeavg", "typemax"), intArrayOf(R.id.costlv_tv1, R.id.costmin_tv, R.id.costavg_tv, R.id.costmax_tv))
        listView.adapter = adapter
        val costLineCharView = requireView().findViewById<CostLineChart>(R.id.cost_lcv)
        // The chart gets the filtered entities, so reset placeholders and negative costs are not
        // plotted.
        costLineCharView.setData(fuelEntityList, "Cost/$odomterUnit", fuelEcononmyUnit)
    }
}
