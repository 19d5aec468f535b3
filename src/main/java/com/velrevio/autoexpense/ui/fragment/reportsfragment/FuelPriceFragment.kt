/*
 * Shows fuel or energy price reports for the auto linked to the settings row. initData loads the
 * settings, picks that auto and reads its currency symbol. It then uses the auto's zATTRIBUTE1
 * plist number to decide between a fuel and an energy vehicle, and sets the title to match. Each
 * setFragmentLogNum call rebuilds the report from at most logNum fuel records: it groups them by
 * fuel type in fuelMap, builds one summary per type in dataList, and hands both to the list
 * adapter and the PriceLineChart. initData must run first, because the report reads the lateinit
 * settings, auto and fuel type catalog.
 */
package com.velrevio.autoexpense.ui.fragment.reportsfragment

import android.graphics.Color
import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FuelPriceAdapter
import com.velrevio.autoexpense.customview.PriceLineChart
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.util.Collections

/**
 * @describe : 燃油价格   ||  能源价格
 */
class FuelPriceFragment : BaseFragment() {
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var fuelList: ArrayList<ZTB_FUEL>
    /**
     * Holds one summary per fuel type, carrying the summed price and the highest odometer of that
     * type.
     */
    lateinit var dataList: ArrayList<ZTB_FUEL>
    /**
     * Maps a fuel type id to the kept records of that type; it is replaced on every initListView
     * call.
     */
    lateinit var fuelMap: HashMap<Int, ArrayList<ZTB_FUEL>>
    /**
     * Stays the default symbol until initData reads the auto's currency.
     */
    var moneyUnit = "$"
    //是否为燃油车（否则为能源）
    var isFuel: Boolean = true
    lateinit var colorList: ArrayList<Int>

    override fun InitLayout(): Int {
        return R.layout.fuelprice_fragment
    }

    override fun initData() {
        super.initData()

        colorList = arrayListOf(
            Color.rgb(0xa1, 0x7c, 0xff),
            Color.rgb(0x7a, 0xbc, 0xff),
            Color.rgb(0x9e, 0xf0, 0x68),
            Color.rgb(0xf6, 0xcd, 0x0e),
            Color.rgb(0xf1, 0x9d, 0xca),
            Color.rgb(0x39, 0xdd, 0xd0),
            Color.rgb(0xf6, 0x8c, 0x0e),
            Color.rgb(0x74, 0xb7, 0x86),
            Color.rgb(0x6a, 0x77, 0xf6),
            Color.rgb(0x76, 0xdd, 0xff)
        )
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        val mAutoList: ArrayList<ZTB_AUTO> = ArrayList()
        for (mAuto in mySqliteOpenHelper.queryZTB_AUTO()) {
            if (mAuto.zREL_SETTINGS != null && mAuto.zREL_SETTINGS == 1) {
                mAutoList.add(mAuto)
            }
        }
        // first() throws if no auto has zREL_SETTINGS equal to 1.
        ztB_AUTO = mAutoList.first()
        //燃油类型
        fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()
        //汽车币种
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]

        if (ztB_AUTO.zATTRIBUTE1 != null) {
            // A plist number of 0 marks an energy vehicle; a null zATTRIBUTE1 or any other number
            // falls through to the fuel case.
            if (ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() == 0) {
                isFuel = false
                requireView().findViewById<TextView>(R.id.fuelprice_tv).text =
                    getString(R.string.EnergyPrice)
                return
            }
        }
        isFuel = true
        requireView().findViewById<TextView>(R.id.fuelprice_tv).text =
            getString(R.string.FuelPrice)

    }

    override fun initView(view: View) {
        super.initView(view)
    }


    /**
     * @describe : 设置ListView
     */
    private fun initListView(logNum: Int) {
        fuelMap = HashMap()
        //按燃油类型汇总
        dataList = ArrayList()
        //燃油记录
        fuelList = ArrayList()
        //根据日志数量，过滤掉多余的日志数据
        val allFuel =
            mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZDATE", 0)
        // Keeps the first logNum records in query order. A logNum of 0 or less leaves fuelList
        // empty, so no summaries are built and the adapter gets empty lists.
        if (logNum >= allFuel.size) {
            fuelList.addAll(allFuel)
        } else {
            for (i in 0..logNum - 1) {
                fuelList.add(allFuel[i])
            }
        }
        if (fuelList.size > 0) {
            //设置报表的索引日期
            reportStartTime = StorageTime.getTime(fuelList[0].zDATE!!)
            reportEndTime = StorageTime.getTime(fuelList[fuelList.size - 1].zDATE!!)

            for (j in 0..fuelList.size - 1) {
                if(fuelMap.containsKey(fuelList[j].zREL_FUELTYPE)){
                    fuelMap[fuelList[j].zREL_FUELTYPE]!!.add(fuelList[j])
                }else{
                    // This local shadows the fuelTypeList field, which still holds the fuel type
                    // catalog passed to the adapter below.
                    val fuelTypeList = ArrayList<ZTB_FUEL>()
                    fuelTypeList.add(fuelList[j])
                    fuelMap.put(fuelList[j].zREL_FUELTYPE,fuelTypeList)
                }
            }
            //遍历列表
            for (type in fuelMap.keys){
                var sumFuelPrice = 0.0
                val fuelTypeList = fuelMap[type];
                val sumOdometer = ArrayList<Double>()
                // Example: two records of one type priced 3.0 and 3.5 at odometers 1000 and 1500
                // give a summary with price 6.5 and odometer 1500. The price is a sum, not an
                // average.
                for (fuelType in fuelTypeList!!){
                    sumFuelPrice += fuelType.zFUELPRICE
                    sumOdometer.add(fuelType.zODOMETER)
                }
                var maxOdometer = sumOdometer.max();
                if(fuelTypeList.size>0) {
                    val mFuel = ZTB_FUEL()
                    mFuel.zREL_FUELTYPE =  fuelTypeList[0].zREL_FUELTYPE
                    mFuel.zFUELPRICE = sumFuelPrice
                    mFuel.zODOMETER = maxOdometer!!
                    dataList.add(mFuel)
                }
            }

            //按里程从大到小排序
            Collections.sort(
                dataList
            ) { o1, o2 ->
                val diff = (o2.zODOMETER - o1.zODOMETER)
                // diff is o2 minus o1, so the larger odometer sorts first; the Double difference
                // is mapped to its sign instead of being converted to Int.
                if (diff > 0) {
                    1
                } else if (diff < 0) {
                    -1
                } else {
                    0
                }
            }

        }

        //燃油类型
        if (isFuel) {
            // Fuel vehicles list the per-type summaries and energy vehicles list the raw records;
            // the chart gets the same arguments in both branches.
            requireView().findViewById<ListView>(R.id.fuelprice_lv).adapter =
                FuelPriceAdapter(mContext,dataList, fuelTypeList, fuelMap, ztB_SETTINGS,isFuel, colorList)
            requireView().findViewById<PriceLineChart>(R.id.autoexpense_lcv).setData(fuelMap,fuelList,moneyUnit,isFuel,ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL,dataList)
        } else {
            requireView().findViewById<ListView>(R.id.fuelprice_lv).adapter =
                FuelPriceAdapter(mContext,fuelList, fuelTypeList, fuelMap, ztB_SETTINGS,isFuel, colorList)
            requireView().findViewById<PriceLineChart>(R.id.autoexpense_lcv).setData(fuelMap,fuelList,moneyUnit,isFuel,ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL,dataList)
        }
        // Each column header ends with the currency symbol, for example Min($).
        requireView().findViewById<TextView>(R.id.minprice_tv).text =
            getString(R.string.Min) + "(" + moneyUnit + ")"
        requireView().findViewById<TextView>(R.id.avgprice_tv).text =
            getString(R.string.Avg) + "(" + moneyUnit + ")"
        requireView().findViewById<TextView>(R.id.maxprice_tv).text =
            getString(R.string.Max) + "(" + moneyUnit + ")"

    }

    override fun setFragmentLogNum(logNum: Int) {
        super.setFragmentLogNum(logNum)
        // Rebuilds the report each time the log count is set, which relies on initData having
        // already set the lateinit settings, auto and catalog.
        initListView(logNum)
    }

}
