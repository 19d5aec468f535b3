/*
 * Hosts nine report pages in a ViewPager and keeps one filter for each of two kinds: a date range
 * (startTime, endTime, timeSelect) for the first six pages, and a count of the latest fill-ups
 * (logNum, logSelect) for the last three. Whenever the page changes, showPage relabels the five
 * selector entries and rewires the custom one. select, the custom dialog and the date popup write
 * the filter of the current kind. They then push it with applyTime or applyLogNum to every page of
 * that kind whose view exists. showDate prints the range, or, on fill-up pages, the span the page
 * itself reports.
 */
package com.velrevio.autoexpense.ui.activity.reportsactivity

import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.ReportsAdapter
import com.velrevio.autoexpense.customview.SelectView
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.ui.fragment.reportsfragment.AutoExpenseFragment
import com.velrevio.autoexpense.ui.fragment.reportsfragment.CostFragment
import com.velrevio.autoexpense.ui.fragment.reportsfragment.ExpenseTypeFragment
import com.velrevio.autoexpense.ui.fragment.reportsfragment.FuelExpenseFragment
import com.velrevio.autoexpense.ui.fragment.reportsfragment.FuelPriceFragment
import com.velrevio.autoexpense.ui.fragment.reportsfragment.FuelStatisticsFragment
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DateLoopView
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections

/**
 * Reports of the current auto, one page each: expense by month, expense by type, the fuel, service,
 * repair and other breakdowns, fuel price, cost and fuel statistics. The time pages take a date
 * range (all records, this month, the last 6 months, this year or custom dates); the fill-up pages
 * take a number of the latest fill-ups (all, 5, 10, 20 or a number typed into the custom dialog).
 */
class ReportsActivity : BaseActivity() {
    lateinit var ztB_AUTO: ZTB_AUTO
    /**
     * True unless the plist in the auto's zATTRIBUTE1 yields 0; it chooses fuel or energy wording
     * for the tabs.
     */
    var isFuel = true
    /**
     * Pages in tab order: indices 0..5 are time pages and 6..8 are fill-up pages, as split in
     * initData.
     */
    var fragmentList = ArrayList<BaseFragment>()
    lateinit var timeFragments: List<BaseFragment>
    lateinit var logFragments: List<BaseFragment>
    lateinit var reportsVp: ViewPager
    var tabList = ArrayList<TextView>()
    /**
     * selectTvList and selectViewList each hold five entries matched by index; entry 4 is the
     * custom choice.
     */
    var selectTvList = ArrayList<TextView>()
    var selectViewList = ArrayList<SelectView>()

    //时间段报表: 0 全部, 1 本月, 2 近6个月, 3 本年, 4 自定义
    var timeSelect = 3
    /**
     * Range bounds in milliseconds: the start at 00:00:00 of its first day and the end at 23:59:59
     * of its last day, set by setTimeRange or the date wheel.
     */
    var startTime = 0L
    var endTime = 0L

    //加油日志报表: 最近的日志数量
    var logSelect = 0
    var logNum = Int.MAX_VALUE
    /**
     * logNums[0] is Int.MAX_VALUE, the count behind the "All" label, so every fill-up fits within
     * it.
     */
    val logNums = intArrayOf(Int.MAX_VALUE, 5, 10, 20)

    lateinit var customDialog: AlertDialog
    lateinit var customEt: EditText
    lateinit var dateUpWindow: PopupWindow
    lateinit var datellayout: DateLoopView
    /**
     * Which end of the range the date wheel edits; set by showDateWindow.
     */
    var isStart = true
    lateinit var dateFormat: SimpleDateFormat

    override fun initLayout(): Int {
        return R.layout.reports_activity
    }

    override fun initData() {
        super.initData()
        // first with a predicate throws NoSuchElementException when no auto has zREL_SETTINGS 1.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().first { it.zREL_SETTINGS == 1 }
        if (ztB_AUTO.zATTRIBUTE1 != null) {
            isFuel = ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() != 0
        }
        dateFormat = DateFormatUtils.getYeartoDay(this, true)
        // The range starts as choice 3, the current year.
        setTimeRange(timeSelect)
        fragmentList.addAll(listOf(AutoExpenseFragment(), ExpenseTypeFragment(), FuelExpenseFragment(0),
            FuelExpenseFragment(1), FuelExpenseFragment(2), FuelExpenseFragment(3)))
        fragmentList.addAll(listOf(FuelPriceFragment(), CostFragment(), FuelStatisticsFragment()))
        // Views of fragmentList, where the pager puts the pages it restores after a recreation.
        timeFragments = fragmentList.subList(0, 6)
        logFragments = fragmentList.subList(6, 9)
    }

    override fun initView() {
        super.initView()
        findViewById<LinearLayout>(R.id.back_llayout).setOnClickListener { finish() }
        initTabs()
        intArrayOf(R.id.select0_tv, R.id.select1_tv, R.id.select2_tv, R.id.select3_tv, R.id.select4_tv)
            .forEach { selectTvList.add(findViewById(it)) }
        intArrayOf(R.id.select0_sv, R.id.select1_sv, R.id.select2_sv, R.id.select3_sv, R.id.select4_sv)
            .forEach { selectViewList.add(findViewById(it)) }
        for (i in 0..3) {
            selectTvList[i].setOnClickListener { select(i) }
        }
        initCustomView()
        initPopupWindow()
        findViewById<TextView>(R.id.startdate_tv).setOnClickListener { showDateWindow(true) }
        findViewById<TextView>(R.id.enddate_tv).setOnClickListener { showDateWindow(false) }

        reportsVp = findViewById(R.id.reports_vp)
        // All pages stay alive, so a new range reaches every page of its kind at once.
        reportsVp.offscreenPageLimit = fragmentList.size - 1
        reportsVp.adapter = ReportsAdapter(fragmentList, supportFragmentManager)
        reportsVp.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                showPage(position)
            }
        })
        showPage(0)
        // The pages have their views after the first layout; the fill-up pages show nothing before
        // they get a number of logs.
        reportsVp.post {
            applyTime()
            applyLogNum()
        }
    }

    private fun initTabs() {
        val titles = arrayListOf(
            getString(R.string.ExpenseStatistics), getString(R.string.Type),
            getString(if (isFuel) R.string.Fuel else R.string.Energy), getString(R.string.Service),
            getString(R.string.Repair), getString(R.string.Other),
            getString(if (isFuel) R.string.FuelPrice else R.string.EnergyPrice),
            getString(if (isFuel) R.string.FuelEconomy else R.string.EnergyConsumption),
            getString(if (isFuel) R.string.FuelStatistics else R.string.EnergyStatistics)
        )
        val tabLlayout = findViewById<LinearLayout>(R.id.reportstab_llayout)
        // Each tab is a TextView with WRAP_CONTENT width (-2) and MATCH_PARENT height (-1) that
        // moves the pager to its own index; its color is set in showPage.
        for (i in titles.indices) {
            val tab = TextView(this)
            tab.text = titles[i]
            tab.textSize = 15f
            tab.setPadding(30, 0, 30, 0)
            tab.gravity = Gravity.CENTER
            tab.setOnClickListener { reportsVp.currentItem = i }
            tabLlayout.addView(tab, LinearLayout.LayoutParams(-2, -1))
            tabList.add(tab)
        }
    }

    private fun initCustomView() {
        val customView = layoutInflater.inflate(R.layout.reports_customdialog, null)
        customEt = customView.findViewById(R.id.custom_et)
        customDialog = AlertDialog.Builder(this, R.style.dialogNoBg).setView(customView).create()
        customView.findViewById<TextView>(R.id.customcancel_tv).setOnClickListener { customDialog.dismiss() }
        customView.findViewById<TextView>(R.id.customok_tv).setOnClickListener {
            // Only a positive whole number changes the choice, e.g. "15" sets logSelect 4 and
            // logNum 15, while "", "abc" or "0" just close the dialog.
            val num = customEt.text.toString().toIntOrNull()
            if (num != null && num > 0) {
                logSelect = 4
                logNum = num
                applyLogNum()
            }
            customDialog.dismiss()
        }
        // Left without a number, the selector goes back to the choice still in force.
        customDialog.setOnDismissListener {
            KeyboardUtil.hideInput(customEt, this)
            showSelectView(logSelect)
        }
    }

    private fun initPopupWindow() {
        val dateWindowView = layoutInflater.inflate(R.layout.date_popwindow, null)
        // Full width (-1, MATCH_PARENT) and content height (-2, WRAP_CONTENT).
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        datellayout.initLoopView(SystemUtil.getSystemLanguageLocale(), getString(R.string.Year))
        datellayout.initLoopViewPosition(endTime)
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                // As in the export filter, a start after the end (or an end before the start) is
                // clamped to the other date.
                if (isStart) {
                    // Example: if the end is 10 March and 12 March is chosen as the start,
                    // startTime becomes 00:00 of 10 March and the wheel moves back there.
                    if (dayStart(dateTime) <= endTime) {
                        startTime = dayStart(dateTime)
                    } else {
                        startTime = dayStart(endTime)
                        datellayout.initLoopViewPosition(startTime)
                    }
                } else {
                    if (dayEnd(dateTime) >= startTime) {
                        endTime = dayEnd(dateTime)
                    } else {
                        endTime = dayEnd(startTime)
                        datellayout.initLoopViewPosition(endTime)
                    }
                }
                // Any change on the wheel turns the time choice into custom (4) and sends the new
                // range to the time pages.
                timeSelect = 4
                showSelectView(4)
                applyTime()
            }
        })
    }

    /**
     * The kind is found by the identity of the current fragment in logFragments, so it always
     * follows the pager's current item.
     */
    private fun isLogPage(): Boolean = logFragments.contains(fragmentList[reportsVp.currentItem])

    private fun showPage(position: Int) {
        for (i in tabList.indices) {
            tabList[i].setTextColor(resources.getColor(if (i == position) R.color.colorWhite else R.color.colorHomeBottom))
        }
        if (dateUpWindow.isShowing) {
            dateUpWindow.dismiss()
        }
        // On fill-up pages the labels read "All" and "Last 5", "Last 10" and "Last 20" from
        // logNums; entry 4 goes to ReportsSelectClickListener.
        if (isLogPage()) {
            selectTvList[0].text = getString(R.string.All)
            for (i in 1..3) {
                selectTvList[i].text = getString(R.string.Last) + " " + logNums[i]
            }
            selectTvList[4].setOnClickListener(ReportsSelectClickListener(this))
            showSelectView(logSelect)
        } else {
            selectTvList[0].text = getString(R.string.All)
            selectTvList[1].text = getString(R.string.Monthly)
            selectTvList[2].text = "6 " + getString(R.string.Months)
            selectTvList[3].text = getString(R.string.Yearly)
            // On time pages, custom keeps the current range as choice 4 and opens the wheel at the
            // start date.
            selectTvList[4].setOnClickListener {
                timeSelect = 4
                showSelectView(4)
                applyTime()
                showDateWindow(true)
            }
            showSelectView(timeSelect)
        }
        selectTvList[4].text = getString(R.string.Custom)
        showDate()
    }

    /**
     * Shows the marker under entry index and highlights its label; an index outside 0..4 hides
     * every marker.
     */
    fun showSelectView(index: Int) {
        for (i in selectViewList.indices) {
            selectViewList[i].visibility = if (i == index) View.VISIBLE else View.INVISIBLE
            selectTvList[i].setTextColor(resources.getColor(if (i == index) R.color.colorWhite else R.color.colorHomeBottom))
        }
    }

    /**
     * A fixed choice 0..3 changes only the filter of the current page kind; the other filter keeps
     * its value.
     */
    private fun select(index: Int) {
        showSelectView(index)
        if (isLogPage()) {
            logSelect = index
            logNum = logNums[index]
            applyLogNum()
        } else {
            timeSelect = index
            setTimeRange(index)
            applyTime()
        }
    }

    private fun showDateWindow(start: Boolean) {
        // Fill-up pages take their dates from the pages themselves, so the wheel stays closed
        // there.
        if (isLogPage()) {
            return
        }
        isStart = start
        datellayout.initLoopViewPosition(if (start) startTime else endTime)
        if (!dateUpWindow.isShowing) {
            showUpWindow(dateUpWindow, findViewById(R.id.root_llayout))
        }
    }

    /**
     * Sets startTime and endTime for the time choice 0..3: from the first to the last record (or
     * today), this month, this month and the 5 before it, or this year.
     */
    private fun setTimeRange(index: Int) {
        val calendar = Calendar.getInstance()
        when (index) {
            0 -> {
                // Choice 0 gathers the dates of the auto's fuel, service, repair and other records
                // and sorts them with LogTimeComparator, so the first and last elements bound the
                // range.
                val timeList = ArrayList<Double>()
                mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK).forEach { timeList.add(it.zDATE!!) }
                mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0).forEach { timeList.add(it.zDATE!!) }
                mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0).forEach { timeList.add(it.zDATE!!) }
                mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, "ZDATE", 0).forEach { timeList.add(it.zDATE!!) }
                Collections.sort(timeList, LogTimeComparator.INSTANCE)
                val now = System.currentTimeMillis()
                // With no records at all, the range is today only.
                if (timeList.isEmpty()) {
                    startTime = dayStart(now)
                    endTime = dayEnd(now)
                } else {
                    startTime = dayStart(StorageTime.getTime(timeList[0]))
                    // The end is never before today, even when the latest record is older.
                    endTime = dayEnd(Math.max(now, StorageTime.getTime(timeList[timeList.size - 1])))
                }
            }
            1, 2 -> {
                // Start on the 1st of this month, or 5 months earlier for choice 2; e.g. on 20
                // August, choice 2 starts on 1 March.
                calendar.set(Calendar.DAY_OF_MONTH, 1)
                if (index == 2) {
                    calendar.add(Calendar.MONTH, -5)
                }
                startTime = dayStart(calendar.timeInMillis)
                // The calendar is reset to now so the month shift of choice 2 does not move the
                // end, which is the last day of the current month.
                calendar.timeInMillis = System.currentTimeMillis()
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
                endTime = dayEnd(calendar.timeInMillis)
            }
            3 -> {
                // The set call keeps the time of day; dayStart and dayEnd then give 1 January
                // 00:00:00 and 31 December 23:59:59.
                calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1)
                startTime = dayStart(calendar.timeInMillis)
                calendar.set(calendar.get(Calendar.YEAR), Calendar.DECEMBER, 31)
                endTime = dayEnd(calendar.timeInMillis)
            }
        }
    }

    /**
     * Midnight of the given instant's day in the default time zone, with seconds and milliseconds
     * cleared.
     */
    private fun dayStart(time: Long): Long {
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = time
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0)
        calendar.set(Calendar.MILLISECOND, 0)
        return calendar.timeInMillis
    }

    /**
     * 86,400,000 ms is 24 hours; subtracting 1,000 ms lands on 23:59:59 of the same day.
     */
    private fun dayEnd(time: Long): Long = dayStart(time) + 86400_000L - 1000L

    private fun applyTime() {
        // Only pages with a created view get the range, together with timeSelect.
        timeFragments.filter { it.view != null }.forEach { it.setTimeData(startTime, endTime, timeSelect) }
        showDate()
    }

    private fun applyLogNum() {
        logFragments.filter { it.view != null }.forEach { it.setFragmentLogNum(logNum) }
        showDate()
    }

    /** The range of a time page, or the dates of the fill-ups a fill-up page counted. */
    private fun showDate() {
        var start = startTime
        var end = endTime
        if (isLogPage()) {
            val fragment = fragmentList[reportsVp.currentItem]
            // min and max order the page's two reported times, whichever order they come in.
            start = Math.min(fragment.reportStartTime, fragment.reportEndTime)
            end = Math.max(fragment.reportStartTime, fragment.reportEndTime)
        }
        findViewById<TextView>(R.id.startdate_tv).text = dateFormat.format(start)
        findViewById<TextView>(R.id.enddate_tv).text = dateFormat.format(end)
    }

    override fun finish() {
        // The date popup is closed before the activity finishes; then the exit animation is set.
        if (dateUpWindow.isShowing) {
            dateUpWindow.dismiss()
        }
        super.finish()
        overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
    }
}
