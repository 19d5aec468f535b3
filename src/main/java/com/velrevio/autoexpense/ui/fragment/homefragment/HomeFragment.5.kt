package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.GridView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.CalendarAdapter
import com.velrevio.autoexpense.adapter.HomeCalendarAdapter
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.util.Calendar
import java.util.Date

class HomeFragment : BaseFragment() {

    private var gvDataList = ArrayList<String>()
    private var dateListMap = HashMap<String, ArrayList<ZTB_LOGBASE>>()
    lateinit var calendarDate: Date
    lateinit var calendarAdapter: CalendarAdapter
    private var selectPosition = 0
    private var lastselectPosition = 0
    private var maxMonthDay = 0
    private var isClickCalander: Boolean = false
    private var selectNum: Int = 0
    private var selectType = 0
    private var moneyUnit = ""
    private var homeCalendarAdapter: HomeCalendarAdapter? = null
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS

    private fun lastMonth() {
        val animationSet = AnimationSet(true)
        selectNum--
        setCalendarGv(selectNum, false, 2)
        calendarAdapter.showTypeCorlor(selectType)
        // The negative height makes the grid slide in from above. This indicates that an earlier
        // month was shown.
        val height = -view!!.findViewById<GridView>(R.id.calendar_gv).height.toFloat()
        val ta =
            TranslateAnimation(0f, 0f, height, 0f)
        ta.duration = 500
        animationSet.addAnimation(ta)
        view!!.findViewById<GridView>(R.id.calendar_gv).startAnimation(animationSet)

        val currentDate = Calendar.getInstance()
        currentDate.timeInMillis = calendarDate.time
        var isfir = -1
        // The first cell reading "1" is the first day of the displayed month, because the leading
        // cells always hold days 22 or later. Its index is found by scanning, not computed.
        for (i in gvDataList) {
            if (i == "1") {
                isfir = gvDataList.indexOf(i)
                break
            }
        }
        // This is only valid because the grid always contains a "1". If it did not, isfir would
        // stay -1 and the lookup would throw.
        val day = gvDataList[isfir]
        currentDate.set(Calendar.DAY_OF_MONTH, day.toInt())

        setHomeCalendarRv(currentDate.timeInMillis)
        getMonthCost(currentDate.timeInMillis)
    }

    fun getMonthCost(firTime: Long) {
        var allMonthCost = 0.0
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = firTime
        // The range starts at midnight on the 1st and ends at 23:59:59 on the last day. The
        // comparisons are strict, so records stamped exactly at either bound are not counted.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0)
        val firstTime = calendar.timeInMillis
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        // queryData runs before the filters, so the lateinit lists must be filled by that call.
        queryData()
        // selectType 0 sums all four tables. Values 1 to 4 each select a single table: fuel,
        // service, repair, other.
        if (selectType == 0 || selectType == 1) {
            val findFuelList =
                tbFuelList.filter { StorageTime.getTime(it.zDATE!!) > firstTime && StorageTime.getTime(it.zDATE!!) < calendar.timeInMillis }
            for (item in findFuelList) {
                allMonthCost += item.zCOST
            }
        }
        if (selectType == 0 || selectType == 2) {
            val findServiceList =
                tbServiceList.filter { StorageTime.getTime(it.zDATE!!) > firstTime && StorageTime.getTime(it.zDATE!!) < calendar.timeInMillis }
            for (item in findServiceList) {
                allMonthCost += item.zCOST
            }
        }
        if (selectType == 0 || selectType == 3) {
            val findRepairList =
                tbRepairList.filter { StorageTime.getTime(it.zDATE!!) > firstTime && StorageTime.getTime(it.zDATE!!) < calendar.timeInMillis }
            for (item in findRepairList) {
                allMonthCost += item.zCOST
            }
        }
        if (selectType == 0 || selectType == 4) {
            val findOtherList =
                tbOtherList.filter { StorageTime.getTime(it.zDATE!!) > firstTime && StorageTime.getTime(it.zDATE!!) < calendar.timeInMillis }
            for (item in findOtherList) {
                allMonthCost += item.zCOST
            }
        }
        view!!.findViewById<TextView>(R.id.monthcost_tv).text =
            (moneyUnit + SystemUtil.roundToScale(
                allMonthCost.toString(),
                ztB_SETTINGS.zCOSTDIGITALDECIMAL
            ))
    }

    fun isAddFlag(): Boolean {
        var isAdd = true
        val rewardRemain = preferences.getInt("Reward_Remaining", 50)
        val listTb =
            arrayListOf<String>("ZTB_FUEL", "ZTB_SERVICE", "ZTB_REPAIR", "ZTB_OTHER")
        getMySqliteOpenHelper().getDataNum(listTb)
        // Adding is allowed only while the stored remaining count is positive. The count defaults
        // to 50 when the key is absent.
        if (rewardRemain > 0) {
            isAdd = true
        } else {
            isAdd = false
        }
        return isAdd
    }

    private fun setCalendarGv(selectNum: Int, isFromTime: Boolean, hasDataType: Int) {
        // The grid starts on the first day of the month when it is built from a calendar click or
        // with hasDataType 2. Otherwise it starts on today.
        if ((isClickCalander && !isFromTime) || hasDataType == 2) {
            initCalendarGvData(selectNum, false)
        } else {
            initCalendarGvData(selectNum, true)
        }
        calendarAdapter =
            CalendarAdapter(
                context!!,
                gvDataList,
                maxMonthDay,
                selectPosition,
                calendarDate.time,
                dateListMap,
                ztB_SETTINGS
            )
        view!!.findViewById<GridView>(R.id.calendar_gv).adapter = calendarAdapter

        if (!isFromTime && hasDataType == 1) {
            if (isClickCalander) {
                calendarAdapter.selectPosition(lastselectPosition, false)
                // A position in the first row holding a number above 7 must be a previous-month
                // day. A position past maxMonthDay holding one below 7 must be a next-month day.
                // Selecting either one turns the month instead.
                if (lastselectPosition < 6 && gvDataList[lastselectPosition].toInt() > 7) {
                    lastMonth()
                    return
                } else if (lastselectPosition > maxMonthDay && gvDataList[lastselectPosition].toInt() < 7) {
                    nextMonth()
                    return
                } else {
                    if (this@HomeFragment.selectNum == 0) {
                        calendarAdapter.selectPosition(lastselectPosition, true)
                    } else {
                        calendarAdapter.selectPosition(lastselectPosition, false)
                    }
                    val from = Calendar.getInstance()
                    from.timeInMillis = calendarDate.time
                    val day = gvDataList[lastselectPosition]
                    from.set(Calendar.DAY_OF_MONTH, day.toInt())

                    initCalendarRvData(from.timeInMillis, "504")
                    homeCalendarAdapter!!.notifyDataSetChanged()
                }
            } else {
                calendarAdapter.selectPosition(selectPosition, false)
                calendarAdapter.selectPosition(selectPosition, false)
                if (selectPosition < 6 && gvDataList[selectPosition].toInt() > 7) {
                    lastMonth()
                    return
                } else if (selectPosition > maxMonthDay && gvDataList[selectPosition].toInt() < 7) {
                    nextMonth()
                    return
                } else {
                    if (this@HomeFragment.selectNum == 0) {
                        calendarAdapter.selectPosition(selectPosition, true)
                    } else {
                        calendarAdapter.selectPosition(selectPosition, false)
                    }
                    val from = Calendar.getInstance()
                    from.timeInMillis = calendarDate.time
                    val day = gvDataList[selectPosition]
                    from.set(Calendar.DAY_OF_MONTH, day.toInt())
                    initCalendarRvData(from.timeInMillis, "504")
                    homeCalendarAdapter!!.notifyDataSetChanged()
                }
            }
        }
    }

    private fun initCalendarGvData(monthNum: Int, isFromTime: Boolean) {
        this@HomeFragment.dateListMap.clear()
        initDateListMap(dateListMap)
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val monthMonth = calendar.get(Calendar.MONTH)
        val dayN = calendar.get(Calendar.DAY_OF_MONTH)
        val firstDayOfWeek = calendar.get(Calendar.DAY_OF_MONTH)
        // monthNum is an offset from the current month. Calendar normalises a month outside 0..11,
        // so an offset of -1 in January gives December of the previous year.
        calendar.set(year, monthMonth + monthNum, 1, 0, 0, 0)
        calendarDate = Date(calendar.timeInMillis)
        val currentDateSta = calendar.get(Calendar.DAY_OF_WEEK)
        maxMonthDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        view!!.findViewById<TextView>(R.id.calendartime_tv).text =
            DateFormatUtils.getLocaleMonthAndYearFormat()
                .format(calendar.timeInMillis)
        gvDataList.clear()
        // Fill the leading cells with the trailing days of the previous month
        if (currentDateSta > SUNDAY) {
            for (i in currentDateSta - 1 downTo 1) {
                // A day-of-month of 0 or less rolls back into the previous month, so -i + 1 with i
                // = 3 gives day -2, which is the third-last day before the 1st.
                calendar.set(year, monthMonth + monthNum, -i + 1, 0, 0, 1)
                val gridItemDay = calendar.get(Calendar.DAY_OF_MONTH)
                gvDataList.add(gridItemDay.toString())
            }
        }
        // The grid holds at least five weeks. When the leading cells plus the month's days pass
        // 35, the size is rounded up to a whole week, so 6 + 31 = 37 becomes 42.
        var itemNumInGv: Int = 35
        val allDay: Int = maxMonthDay + gvDataList.size
        if (allDay > itemNumInGv) {
            itemNumInGv = gvDataList.size + maxMonthDay
            while (itemNumInGv % 7 != 0) {
                itemNumInGv++
            }
        }
        val maxAddDayVal = itemNumInGv - gvDataList.size
        for (i in 1..maxAddDayVal) {
            // Values past maxMonthDay fill the trailing cells with 1, 2, 3… of the next month.
            // Because of this, the grid holds only day numbers, and a cell's month must be
            // inferred from its position.
            if (i > maxMonthDay) {
                gvDataList.add(((i) - maxMonthDay).toString())
            } else {
                gvDataList.add(i.toString())
                // The first day is selected when the grid is built from a month change. Today is
                // selected only when the view is built from time on the current month (monthNum
                // 0).
                if (i == 1 && !isFromTime) {
                    selectPosition = gvDataList.size - 1
                } else if (monthNum == 0 && i == dayN && isFromTime) {
                    selectPosition = gvDataList.size - 1
                }
            }
        }
    }

    companion object {
        private const val SUNDAY = 1
    }
}
