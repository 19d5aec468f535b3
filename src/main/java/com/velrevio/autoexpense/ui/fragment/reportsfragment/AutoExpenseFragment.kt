/*
 * Builds a cost report for the vehicle linked to settings. It loads fuel, service, repair and
 * other-cost records from the database, sums them per category within a chosen time range for a
 * grid and a total label, and passes the raw in-range records to a line chart. initData loads the
 * settings, the vehicle, the currency unit and the record lists; initChartView then shows the
 * current calendar year, and setTimeData repeats the same rebuild for any range the base class
 * supplies. Because the grid aggregation overwrites zCOST on loaded ZTB_OTHER objects, the lists
 * are re-queried before chart data is built.
 */
package com.velrevio.autoexpense.ui.fragment.reportsfragment

import android.view.View
import android.widget.PopupWindow
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.AutoExpenseAdapter
import com.velrevio.autoexpense.customview.LineChartView
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import kotlinx.android.synthetic.main.autoexpense_fragment.view.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections

class AutoExpenseFragment : BaseFragment(), LineChartView.OnChartClickListener{


    /**
     * 油耗数据产生的支出
     */
    lateinit var fuelList: ArrayList<ZTB_FUEL>
    /**
     * 保养数据产生的支出
     */
    lateinit var serviceList: ArrayList<ZTB_SERVICE>
    /**
     * 维修数据产生的支出
     */
    lateinit var repairList: ArrayList<ZTB_REPAIR>
    /**
     * 其他费用数据产生的支出
     */
    lateinit var otherList: ArrayList<ZTB_OTHER>


    /**
     * Costs copied from gvDataList in the same order, so floatList[i] is the zCOST of
     * gvDataList[i]; both are cleared and refilled together.
     */
    var floatList: ArrayList<Double> = arrayListOf()

    lateinit var ztB_OTHERTYPEList: ArrayList<ZTB_OTHERTYPE>


    lateinit var autoExpenseAdapter: AutoExpenseAdapter

    /**
     * This same instance is passed to AutoExpenseAdapter; setTimeData refills it in place and then
     * calls notifyDataSetChanged instead of creating a new adapter.
     */
    var gvDataList: ArrayList<ZTB_LOGBASE> = ArrayList()

    /**
     * 成本单位
     */
    var moneyUnit = "$"

    /**
     * Raw, unaggregated records for the chart, replaced by a new list each time setZBaseListData
     * runs.
     */
    lateinit var zBaseList: ArrayList<ZTB_LOGBASE>

    //是否是车辆模式
    var isFuel = true

    var dataformat = SimpleDateFormat("yyyy/MM/dd  HH:mm:ss")

    override fun initData() {
        super.initData()
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // first throws NoSuchElementException if no vehicle has zREL_SETTINGS equal to 1.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().first { it.zREL_SETTINGS == 1 }
        ztB_OTHERTYPEList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        var s =ztB_AUTO.zCURRENCY!!
        // Takes the third "--"-separated part, e.g. "a--b--€" gives "€"; a currency string with
        // fewer than two separators throws IndexOutOfBoundsException.
        moneyUnit = s.split("--")[2]
        isFuel = if (ztB_AUTO.zATTRIBUTE1 != null) {
            // The mode is off only when the plist number read from zATTRIBUTE1 is zero; a null
            // attribute counts as on.
            ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() != 0
        } else {
            true
        }
        queryData()
    }

    /**
     * Replaces all four lists with fresh query results; service and repair are requested by ZDATE
     * and others by ZREL_OTHERTYPE.
     */
    private fun queryData() {
        fuelList = mySqliteOpenHelper.queryZTB_FUEL(
                ztB_AUTO.z_PK
        )
        serviceList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
        repairList = mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)
        otherList = mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, "ZREL_OTHERTYPE", 0)
    }

    lateinit var ztB_AUTO: ZTB_AUTO

    lateinit var ztB_SETTINGS: ZTB_SETTINGS

    override fun initView(view: View) {
        super.initView(view)
        initChartView()
    }

    private fun initChartView() {
        val curDate = Calendar.getInstance()
        curDate.timeInMillis = System.currentTimeMillis()
        // Sets Jan 1 00:00:00.000 of the current year; the millisecond reset below carries into
        // the end time too, so the range ends at Dec 31 23:59:59.000.
        curDate.set(curDate[Calendar.YEAR], Calendar.JANUARY, 1, 0, 0, 0)
        curDate.set(Calendar.MILLISECOND, 0)
        val selectStartTime = curDate.timeInMillis
        curDate.set(curDate[Calendar.YEAR], Calendar.DECEMBER, 31, 23, 59, 59)
        val selectEndTime = curDate.timeInMillis
        gvDataList.clear()
        floatList.clear()
        gvDataList.addAll(getAutoExpenseGvData(selectStartTime, selectEndTime))
        gvDataList.forEach {
            floatList.add(it.zCOST)
        }
        // Needs initData to have run first, since it reads ztB_SETTINGS, ztB_OTHERTYPEList,
        // moneyUnit and isFuel.
        autoExpenseAdapter = AutoExpenseAdapter(mContext, gvDataList, ztB_SETTINGS, ztB_OTHERTYPEList, moneyUnit, isFuel,floatList)
        requireView().autoexpense_gv.adapter = autoExpenseAdapter
        requireView().chart_view.setOnChartClickListener(this)
        // Reloads records because getAutoExpenseGvData wrote group totals into zCOST of loaded
        // ZTB_OTHER objects; without this the chart would plot those totals.
        queryData()
        setZBaseListData(selectStartTime,selectEndTime)
        // 3 is the selection type for this initial yearly view; the last argument is the range
        // length in milliseconds.
        requireView().chart_view.setData(zBaseList,moneyUnit,3,selectEndTime - selectStartTime)
    }


    /**
     * 获取GridView数据
     */
    private fun getAutoExpenseGvData(startDate: Long, endDate: Long): ArrayList<ZTB_LOGBASE> {
        // Yields at most one entry per other-cost type plus one each for fuel, service and repair,
        // counting only records dated within startDate..endDate inclusive.
        var gvList = ArrayList<ZTB_LOGBASE>()

        var otherCostList = otherList.filter {
            StorageTime.getTime(it.zDATE!!) in startDate..endDate
        }
        var otherCostMap = HashMap<Int, ArrayList<ZTB_OTHER>>()
        otherCostList.forEach { it ->
            var index = it.zREL_OTHERTYPE
            if (otherCostMap.containsKey(index)) {
                otherCostMap[index]?.add(it)
            } else {
                var otherCostList1 = arrayListOf<ZTB_OTHER>()
                otherCostList1.add(it)
                otherCostMap[index] = otherCostList1
            }
        }
        otherCostMap.values.forEach {
            var cost = 0.0
            for (i in it.indices) {
                cost += it[i].zCOST
                // The last record of each group becomes the grid entry, keeping its type link, and
                // its zCOST is overwritten with the group sum, e.g. costs 10, 5 and 2.5 leave 17.5
                // on the third record.
                if (i == it.size - 1) {
                    var ztB_OTHER = it[i]
                    ztB_OTHER.zCOST = cost
                    gvList.add(ztB_OTHER)
                }
            }
        }

        var fuelCostList = fuelList.filter {
            StorageTime.getTime(it.zDATE!!) in startDate..endDate
        }
        var fuelCost = 0.0
        for (i in fuelCostList.indices) {
            fuelCost += fuelCostList[i].zCOST
            // A new entity holding only the total is added at the last index, so a category with
            // no records in range adds no entry.
            if (i == fuelCostList.size - 1) {
                var ztB_OTHER = ZTB_FUEL()
                ztB_OTHER.zCOST = fuelCost
                gvList.add(ztB_OTHER)
            }
        }

        var serviceCostList = serviceList.filter {
            StorageTime.getTime(it.zDATE!!) in startDate..endDate
        }
        var serviceCost = 0.0
        for (i in serviceCostList.indices) {
            serviceCost += serviceCostList[i].zCOST
            if (i == serviceCostList.size - 1) {
                var ztB_OTHER = ZTB_SERVICE()
                ztB_OTHER.zCOST = serviceCost
                gvList.add(ztB_OTHER)
            }
        }

        var repairCostList = repairList.filter {
            StorageTime.getTime(it.zDATE!!) in startDate..endDate
        }
        var repairCost = 0.0
        for (i in repairCostList.indices) {
            repairCost += repairCostList[i].zCOST
            if (i == repairCostList.size - 1) {
                var ztB_OTHER = ZTB_REPAIR()
                ztB_OTHER.zCOST = repairCost
                gvList.add(ztB_OTHER)
            }
        }
        Collections.sort(gvList, object : Comparator<ZTB_LOGBASE> {
            override fun compare(o1: ZTB_LOGBASE, o2: ZTB_LOGBASE): Int {
                // Sorts by cost, highest first. The 0..1 case is needed because toInt would
                // truncate a difference such as 12.5 - 12.3 = 0.2 to 0 and treat the two as equal;
                // larger differences return the truncated, positive difference.
                return if ((o2.zCOST - o1.zCOST > 0) && (o2.zCOST - o1.zCOST < 1)) {
                    1
                } else if (o2.zCOST - o1.zCOST < 0) {
                    -1
                } else if ((o2.zCOST - o1.zCOST).toInt() != 0) {
                    (o2.zCOST - o1.zCOST).toInt()
                } else {
                    // Equal costs fall back to zlOG_TYPE, with the lower type first.
                    if (o2.zlOG_TYPE - o1.zlOG_TYPE > 0) {
                        -1
                    } else if (o2.zlOG_TYPE - o1.zlOG_TYPE < 0) {
                        1
                    } else {
                        // Two other-cost entries with equal cost are ordered by their type's
                        // zDISPLAYORDER, higher first; first throws if a type link has no matching
                        // ZTB_OTHERTYPE.
                        if (o1.zlOG_TYPE != 3) {
                            0
                        } else {
                            var other1 = (o1 as ZTB_OTHER)
                            var other2 = (o2 as ZTB_OTHER)
                            var otherType1 = ztB_OTHERTYPEList.first { ztB_OTHERTYPE -> ztB_OTHERTYPE.z_PK == other1.zREL_OTHERTYPE }
                            var otherType2 = ztB_OTHERTYPEList.first { ztB_OTHERTYPE -> ztB_OTHERTYPE.z_PK == other2.zREL_OTHERTYPE }
                            otherType2.zDISPLAYORDER - otherType1.zDISPLAYORDER
                        }

                    }
                }
            }
        })
        var sumallCost = 0.0
        gvList.forEach {
            sumallCost += it.zCOST
        }
        // The label shows the sum of the grid entries, rounded to zCOSTDIGITALDECIMAL places.
        requireView().allcost_tv.text = mContext.getString(R.string.Total) + " " + moneyUnit +
            SystemUtil.roundToScale(sumallCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        return gvList
    }


    override fun setTimeData(startDate: Long, endDate: Long, selectType: Int) {
        super.setTimeData(startDate, endDate, selectType)
        // Queries fresh records before aggregating and again afterwards, for the same zCOST
        // overwrite reason as in initChartView.
        queryData()
        gvDataList.clear()
        floatList.clear()
        gvDataList.addAll(getAutoExpenseGvData(startDate, endDate))
        gvDataList.forEach {
            floatList.add(it.zCOST)
        }
        autoExpenseAdapter.notifyDataSetChanged()
        queryData()
        setZBaseListData(startDate,endDate)
        requireView().chart_view.setData(zBaseList,moneyUnit,selectType,endDate - startDate)
    }

    private fun setZBaseListData(startDate: Long, endDate: Long) {
        zBaseList= ArrayList<ZTB_LOGBASE>()
        val fuelBase = fuelList.filter {
            // These bounds exclude both endpoints, unlike the inclusive grid range, so a record
            // stamped exactly at startDate or endDate counts in the total but not on the chart.
            StorageTime.getTime(it.zDATE!!) in (startDate + 1)..(endDate - 1)
        }
        // Records are appended by category in the order fuel, service, repair, other, without
        // sorting by date.
        zBaseList.addAll(fuelBase)
        val serviceBase = serviceList.filter {
            StorageTime.getTime(it.zDATE!!) in (startDate + 1)..(endDate - 1)
        }
        zBaseList.addAll(serviceBase)
        val repairBase = repairList.filter {
            StorageTime.getTime(it.zDATE!!) in (startDate + 1)..(endDate - 1)
        }

        zBaseList.addAll(repairBase)
        val otherBase = otherList.filter {
            StorageTime.getTime(it.zDATE!!) in (startDate + 1)..(endDate - 1)
        }
        zBaseList.addAll(otherBase)
    }

    /**
     * 显示LineChart浮窗
     */
    private fun showBarChartPopupWindow(anchorX: Float, anchorY: Float) {
        val view: View = layoutInflater.inflate(R.layout.chartupwindow, null)
        // The popup is a quarter of the chart's width wide and an eighth of that width tall.
        val popupWindow = PopupWindow(view, requireView().chart_view.width/4, requireView().chart_view.width/8, false)
        // Subtracting width/8, half the popup width, centres it horizontally on anchorX; the
        // negative y offset lifts it by anchorY minus 60 pixels from its drop-down position.
        popupWindow.showAsDropDown(
            requireView().chart_view, anchorX.toInt() - requireView().chart_view.width/8,
            -(anchorY.toInt() - 60)
        )
    }

    override fun InitLayout(): Int {
        return R.layout.autoexpense_fragment

    }

    override fun onClick(num: Int, x: Float, y: Float, value: Float, flag: Boolean) {

    }

}
