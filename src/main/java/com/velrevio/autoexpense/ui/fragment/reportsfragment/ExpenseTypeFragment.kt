/*
 * Shows one vehicle's expenses for a period as a total, a list and a bar chart, grouped by date
 * label. initData picks the vehicle, currency symbol and fuel-or-energy label, then loads that
 * vehicle's fuel, service, repair and other records; initView reads those lists and moneyUnit, so
 * initData must have run first. setZBaseListData merges the in-range records into ztB_LOGBASEList
 * sorted by zDATE and sums allCost. getDayDate or getQuarter then buckets that list into typeMap
 * and dateList using the current dateFormat, and setTimeData repeats the whole chain for a chosen
 * range.
 */
package com.velrevio.autoexpense.ui.fragment.reportsfragment

import android.view.View
import android.widget.ListView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.ExpenseTypeAdapter
import com.velrevio.autoexpense.customview.BarChart
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat
import java.util.Calendar

class ExpenseTypeFragment : BaseFragment() {
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    var moneyUnit: String = "$"
    lateinit var fuelList: ArrayList<ZTB_FUEL>
    lateinit var serviceList: ArrayList<ZTB_SERVICE>
    lateinit var repairList: ArrayList<ZTB_REPAIR>
    lateinit var otherList: ArrayList<ZTB_OTHER>
    var allCost: Double = 0.0
    var isFuel = true
    lateinit var ztB_LOGBASEList: ArrayList<ZTB_LOGBASE>
    /**
     * Maps each date label to its records. dateList holds the same labels in first-seen order,
     * which is ascending date order because ztB_LOGBASEList is sorted before grouping.
     */
    lateinit var typeMap: HashMap<String, ArrayList<ZTB_LOGBASE>>
    lateinit var dateList: ArrayList<String>
    /**
     * Decides the label each record is grouped under; getDayDate and getQuarter read it, so it
     * must be assigned before they run.
     */
    lateinit var dateFormat: SimpleDateFormat

    override fun InitLayout(): Int = R.layout.expensetype_fragment
    override fun initData() {
        super.initData()
        dateFormat = SimpleDateFormat("yy/MM")
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // Only the vehicle whose zREL_SETTINGS equals 1 is used; first() throws
        // NoSuchElementException when none matches.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS != null && it.zREL_SETTINGS == 1 }.first()
        // The third "--"-separated part of zCURRENCY becomes the symbol; a value with fewer than
        // three parts throws IndexOutOfBoundsException.
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
        var plistNum: Int? = null
        if (ztB_AUTO.zATTRIBUTE1 != null)
            plistNum = ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt()
        // a plist value of 0 marks a vehicle that uses energy instead of fuel
        if (plistNum != null && plistNum == 0) {
            isFuel = false
            getView()!!.findViewById<TextView>(R.id.fuel_tv).text = getString(R.string.Energy) + "(" + moneyUnit + ")"
        } else {
            isFuel = true
            getView()!!.findViewById<TextView>(R.id.fuel_tv).text = getString(R.string.Fuel)
            getView()!!.findViewById<TextView>(R.id.fuel_tv).text = getString(R.string.Fuel) + "(" + moneyUnit + ")"
        }
        queryData()
    }

    private fun queryData() {
        // All four lists are keyed by the selected vehicle's z_PK and are filtered by date later,
        // in memory, not in these queries.
        fuelList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK)
        serviceList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
        repairList = mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)
        otherList = mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, "ZREL_OTHERTYPE", 0)
    }

    override fun initView(view: View) {
        super.initView(view)
        getView()!!.findViewById<TextView>(R.id.service_tv).text = getString(R.string.Service) + "(" + moneyUnit + ")"
        getView()!!.findViewById<TextView>(R.id.repair_tv).text = getString(R.string.Repair) + "(" + moneyUnit + ")"
        getView()!!.findViewById<TextView>(R.id.other_tv).text = getString(R.string.Other) + "(" + moneyUnit + ")"
        // Must run before setData below, since it creates typeMap and dateList.
        inittListView()
        getView()!!.findViewById<BarChart>(R.id.expensetype_bcv).setData(typeMap, dateList, moneyUnit)
    }

    private fun inittListView() {
        typeMap = HashMap()
        dateList = ArrayList()
        var calendar = Calendar.getInstance()
        calendar.timeInMillis = System.currentTimeMillis()
        // This indexed assignment calls Calendar.set(year, month, day, hour, minute, second); with
        // the millisecond reset, the range starts at January 1 00:00:00.000 of the current year.
        calendar[calendar[Calendar.YEAR], 0, 1, 0, 0] = 0
        calendar[Calendar.MILLISECOND] = 0
        val beginTime = calendar.timeInMillis
        // The end is December 31 23:59:59 with milliseconds still 0 from above; both bounds are
        // inclusive in setZBaseListData.
        calendar[calendar[Calendar.YEAR], 11, 31, 23, 59] = 59
        val endTime = calendar.timeInMillis
        setZBaseListData(beginTime, endTime)
        getDayDate()
        var adapter = ExpenseTypeAdapter(mContext, typeMap, dateList, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        getView()!!.findViewById<ListView>(R.id.expensetype_lv).adapter = adapter
    }

    /**
     * 设置时间段内的所有数据
     */
    private fun setZBaseListData(startTime: Long, endTime: Long) {
        allCost = 0.0
        ztB_LOGBASEList = ArrayList()
        // StorageTime.getTime turns the stored zDATE into epoch milliseconds for the comparison; a
        // null zDATE throws. Each list adds its zCOST to allCost and its records to the merged
        // list.
        fuelList.filter { StorageTime.getTime(it.zDATE!!) >= startTime && StorageTime.getTime(it.zDATE!!) <= endTime }.forEach {
            allCost += it.zCOST
            ztB_LOGBASEList.add(it)
        }
        serviceList.filter { StorageTime.getTime(it.zDATE!!) >= startTime && StorageTime.getTime(it.zDATE!!) <= endTime }.forEach {
            allCost += it.zCOST
            ztB_LOGBASEList.add(it)
        }
        repairList.filter { StorageTime.getTime(it.zDATE!!) >= startTime && StorageTime.getTime(it.zDATE!!) <= endTime }.forEach {
            allCost += it.zCOST
            ztB_LOGBASEList.add(it)
        }
        otherList.filter { StorageTime.getTime(it.zDATE!!) >= startTime && StorageTime.getTime(it.zDATE!!) <= endTime }.forEach {
            allCost += it.zCOST
            ztB_LOGBASEList.add(it)
        }
        // Orders by raw zDATE ascending. A positive difference smaller than 1 returns 1, since
        // toInt would truncate it to 0 and make the records compare equal. Larger positive
        // differences return their truncated value, and any negative difference returns -1.
        ztB_LOGBASEList.sortWith(Comparator { o1, o2 ->
            if (o1.zDATE!! - o2.zDATE!! > 0 && (o1.zDATE!! - o2.zDATE!!) < 1)
                1
            else {
                if (o1.zDATE!! - o2.zDATE!! < 0)
                    -1
                else
                    (o1.zDATE!! - o2.zDATE!!).toInt()
            }

        })
        // The total is rounded to the zCOSTDIGITALDECIMAL scale from settings, the same scale the
        // adapter receives.
        getView()!!.findViewById<TextView>(R.id.typeallcost_tv).text = getString(R.string.Total) + " " + moneyUnit + SystemUtil.roundToScale(allCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
    }

    private fun getDayDate() {
        typeMap.clear()
        dateList.clear()
        // A label is created on first appearance. With "yy/MM", three records from two months give
        // two keys, one of them holding two records.
        for (i in 0 until ztB_LOGBASEList.size) {
            val ztB_LOGBASE = ztB_LOGBASEList[i]
            val time = dateFormat.format(StorageTime.getTime(ztB_LOGBASE.zDATE!!))
            if (typeMap.containsKey(time)) {
                typeMap[time]!!.add(ztB_LOGBASE)
            } else {
                var temp = ArrayList<ZTB_LOGBASE>()
                temp.add(ztB_LOGBASE)
                typeMap[time] = temp
                dateList.add(time)
            }
        }
    }

    override fun setTimeData(startTime: Long, endTime: Long, selectType: Int) {
        super.setTimeData(startTime, endTime, selectType)
        // Rebuilds the merged list and total for the new range before regrouping. The grouping
        // below reads dateFormat, so each branch reassigns it first.
        setZBaseListData(startTime, endTime)
        val diffTime = endTime - startTime
        // For types 0 and 4, the span picks the granularity. Up to 86,400,000 ms (24 hours) groups
        // by full date, up to 7,776,000,000 ms (90 days) by month and day, and up to
        // 31,536,000,000 ms (365 days) by month. Up to 158,112,000,000 ms (1,830 days) groups by
        // quarter, and anything longer by year. A 30-day span of 2,592,000,000 ms takes the
        // month-and-day branch.
        if (selectType == 0 || selectType == 4) {
            if (diffTime <= 86400_000L) {
                LogUtils.d(TAG, "小于24小时")
                dateFormat = SimpleDateFormat("yyyy/MM/dd")
                getDayDate()
                // Assigned after getDayDate, so the labels just built keep the full-date form.
                dateFormat = SimpleDateFormat("dd")
            } else if (diffTime <= 7776000_000L) {
                LogUtils.d(TAG, "小于90天")
                dateFormat = SimpleDateFormat("MM/dd")
                getDayDate()
            } else if (diffTime <= 31536000_000L) {
                LogUtils.d(TAG, "小于一年")
                dateFormat = SimpleDateFormat("yyyy/MM")
                getDayDate()
            } else if (diffTime <= 158112000_000L) {
                LogUtils.d(TAG, "小于6年")
                dateFormat = SimpleDateFormat("yy")
                getQuarter()
            } else {
                dateFormat = SimpleDateFormat("yyyy")
                getDayDate()
            }
        } else if (selectType == 1) {
            // Types 1, 2 and 3 use a fixed format instead of one chosen by span; 2 and 3 both
            // label by abbreviated month name in the default locale.
            dateFormat = SimpleDateFormat("dd日")
            getDayDate()
        } else if (selectType == 2) {
            dateFormat = SimpleDateFormat("MMM")
            getDayDate()
        } else if (selectType == 3) {
            dateFormat = SimpleDateFormat("MMM")
            getDayDate()
        }
        // The new adapter and chart both use the regrouped map, so the list, chart and total all
        // reflect the same range.
        getView()!!.findViewById<ListView>(R.id.expensetype_lv).adapter = ExpenseTypeAdapter(mContext, typeMap, dateList, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        getView()!!.findViewById<BarChart>(R.id.expensetype_bcv).setData(typeMap, dateList, moneyUnit)
    }

    /**
     * Groups like getDayDate but labels each record by two-digit year plus quarter. Calendar
     * months are zero-based, so month index 4 (May) falls in Q2, giving a label of the form
     * "yy/Q2".
     */
    private fun getQuarter() {
        typeMap.clear()
        dateList.clear()
        var calendar = Calendar.getInstance()
        for (i in 0 until ztB_LOGBASEList.size) {
            val ztB_LOGBASE = ztB_LOGBASEList[i]
            var time = dateFormat.format(StorageTime.getTime(ztB_LOGBASE.zDATE!!))
            // The calendar and SimpleDateFormat both use the default time zone, so the year part
            // and the quarter come from the same local date.
            calendar.timeInMillis = StorageTime.getTime(ztB_LOGBASE.zDATE!!)
            val quarterTime = when (calendar.get(Calendar.MONTH)) {
                Calendar.JANUARY, Calendar.FEBRUARY, Calendar.MARCH -> time + "/" + "Q1"
                Calendar.APRIL, Calendar.MAY, Calendar.JUNE -> time + "/" + "Q2"
                Calendar.JULY, Calendar.AUGUST, Calendar.SEPTEMBER -> time + "/" + "Q3"
                else -> time + "/" + "Q4"
            }
            if (typeMap.containsKey(quarterTime)) {
                typeMap[quarterTime]!!.add(ztB_LOGBASE)
            } else {
                var temp = ArrayList<ZTB_LOGBASE>()
                temp.add(ztB_LOGBASE)
                typeMap[quarterTime] = temp
                dateList.add(quarterTime)
            }
        }
    }
}
