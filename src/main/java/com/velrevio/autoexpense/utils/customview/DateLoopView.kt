/*
 * Builds a compound picker from five scrolling wheels that works either as a date picker (year,
 * month, day) or as a clock (AM/PM, hour, minute). The middle three wheels are given roles by
 * locale; the two outer wheels hold one empty item each. Call initLoopView or initClockLoopView
 * first, since they assign the wheels and build the lists that everything else reads. Then call
 * setTimeChangeListener before the user can scroll, and finally initLoopViewPosition or
 * initTimeLoopViewTime. Every selection rebuilds a millisecond time in the shared languageCalendar
 * and passes it to the listener.
 */
package com.velrevio.autoexpense.utils.customview

import android.content.Context
import android.text.format.DateFormat
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.velrevio.autoexpense.R
import com.weigan.loopview.LoopView
import com.weigan.loopview.OnItemSelectedListener
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * The wheels come from R.layout.dateloop_layout, which is inflated into this LinearLayout itself.
 */
class DateLoopView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    var TAG: String
    private lateinit var mContext: Context
    /**
     * This is lateinit, so setTime and setClockTime throw if a wheel fires before
     * setTimeChangeListener has been called.
     */
    private lateinit var timeChangeListener: TimeChangeListener
    /**
     * These are suffixes added to each year and day label. They stay empty except in the
     * Chinese/Japanese date layout.
     */
    private var languageYear = ""
    private var languageDay = ""

    /**
     * date0_lpv and date4_lpv only get a single empty item. date1_lpv to date3_lpv become the role
     * wheels below.
     */
    private var date0_lpv: LoopView
    private var date1_lpv: LoopView
    private var date2_lpv: LoopView
    private var date3_lpv: LoopView
    private var date4_lpv: LoopView

    private var loopViewLayout:View

    /**
     * These alias date1_lpv to date3_lpv. The order depends on locale and is set by initLoopView
     * or initClockLoopView.
     */
    private var yearLoopView: LoopView? = null
    private var monthLoopView: LoopView? = null
    private var dayLoopView: LoopView? = null

    private var hourlyLoopView: LoopView? = null
    private var hourLoopView: LoopView? = null
    private var minuteLoopView: LoopView? = null

    /**
     * Display labels with suffixes or month names. Their indices match the numeric lists below.
     */
    private var languageYearList: ArrayList<String>? = null
    private var languageMonthList: ArrayList<String>? = null
    private var languageDayList: ArrayList<String>? = null

    private var hourlyList: ArrayList<String>? = null
    private var hourList: ArrayList<String>? = null
    private var minuteList: ArrayList<String>? = null

    /**
     * Plain numbers parsed back in setTime. Index i of yearList is the year 1900 + i.
     */
    private var yearList: ArrayList<String>? = null
    private var monthList: ArrayList<String>? = null
    private var dayList: List<String>? = null

    /**
     * The last resolved selection. monthDate is 1-based, for example 2 for February.
     */
    private var yearDate: Int = 0
    private var monthDate: Int = 0
    private var dayDate: Int = 0

    /**
     * Prebuilt day lists of lengths 28 to 31. setTime swaps dayList between them without
     * rebuilding.
     */
    private var twentyEightDayList: ArrayList<String>? = null
    private var twentyNineDayList: ArrayList<String>? = null
    private var thirtyDayList: ArrayList<String>? = null
    private var thirtyOneDayList: ArrayList<String>? = null

    /**
     * A shared scratch calendar. Each init replaces it. The date and clock paths both read and
     * mutate it.
     */
    private var languageCalendar: Calendar? = null
    /**
     * The pattern is "MMM" in date mode and "a" in clock mode. It is replaced by whichever init
     * ran last.
     */
    private lateinit var dateFormat: SimpleDateFormat

    init {
        TAG = this::class.java.name
        loopViewLayout = LayoutInflater.from(context).inflate(R.layout.dateloop_layout, this)
        date0_lpv = loopViewLayout.findViewById(R.id.date0_lpv)
        date1_lpv = loopViewLayout.findViewById(R.id.date1_lpv)
        date2_lpv = loopViewLayout.findViewById(R.id.date2_lpv)
        date3_lpv = loopViewLayout.findViewById(R.id.date3_lpv)
        date4_lpv = loopViewLayout.findViewById(R.id.date4_lpv)
        // Kept so getHourSystem can read the system 12/24-hour setting later.
        mContext = context!!
    }

    /**
     * yearString is appended to every year label, but only in the Chinese/Japanese branch.
     */
    fun initLoopView(currentLocale: Locale, yearString: String) {
        val language = currentLocale.toString()
        dateFormat = SimpleDateFormat("MMM", currentLocale)
        when {
            // A locale string such as "zh_CN", "ja_JP" or any string containing "zh" gives
            // year-month-day order.
            language == Locale.SIMPLIFIED_CHINESE.toString() || language == Locale.JAPAN.toString() || language.indexOf(
                "zh"
            ) != -1 -> {
                yearLoopView = date1_lpv
                monthLoopView = date2_lpv
                dayLoopView = date3_lpv
                languageYear = yearString
                languageDay = "日"
            }
            // Locale.ENGLISH renders as "en" exactly. A locale such as "en_US" does not match it,
            // so it gets the day-month-year order below.
            language == Locale.ENGLISH.toString() -> {
                monthLoopView = date1_lpv
                dayLoopView = date2_lpv
                yearLoopView = date3_lpv
            }
            else -> {
                dayLoopView = date1_lpv
                monthLoopView = date2_lpv
                yearLoopView = date3_lpv
            }
        }
        initLoopViewData()
    }

    /**
     * Fills all lists, loads them into the wheels, and attaches listeners. It must run after
     * initLoopView has assigned the three role wheels.
     */
    private fun initLoopViewData() {
        languageCalendar = Calendar.getInstance()
        languageYearList = ArrayList()
        languageMonthList = ArrayList()
        languageDayList = ArrayList()
        yearList = ArrayList()
        monthList = ArrayList()
        dayList = ArrayList()

        twentyEightDayList = ArrayList()
        twentyNineDayList = ArrayList()
        thirtyDayList = ArrayList()
        thirtyOneDayList = ArrayList()

        // Years 1900 to 2499
        for (i in 0 until 100 * 6) {
            yearList!!.add((i + 1900).toString())
            languageYearList!!.add((i + 1900).toString() + languageYear)
        }

        for (i in 0 until 12) {
            // DATE is set to 1 together with MONTH so the month name cannot roll into the next
            // month. Without it, a calendar on the 31st set to February would format as March.
            languageCalendar!!.set(Calendar.MONTH, i)
            languageCalendar!!.set(Calendar.DATE, 1)
            monthList!!.add((i + 1).toString())
            languageMonthList!!.add(dateFormat.format(languageCalendar!!.timeInMillis))
        }

        for (i in 0 until 31) {
            if (i < 28) {
                twentyEightDayList!!.add((i + 1).toString())
            }
            if (i < 29) {
                twentyNineDayList!!.add((i + 1).toString())
            }
            if (i < 30) {
                thirtyDayList!!.add((i + 1).toString())
            }
            if (i < 31) {
                thirtyOneDayList!!.add((i + 1).toString())
            }
        }

        // The wheel starts with 31 days. setTime narrows the list once a month is chosen.
        dayList = thirtyOneDayList

        for (i in dayList!!.indices) {
            languageDayList!!.add(dayList!![i] + languageDay)
        }

        setLoopView(yearLoopView, languageYearList, 16.0f, false)
        setLoopView(monthLoopView, languageMonthList, 16.0f, false)
        setLoopView(dayLoopView, languageDayList, 16.0f, false)

        // Each outer wheel gets a single blank, non-looping item.
        setLoopView(date0_lpv, arrayListOf(""), 16.0f, false)
        setLoopView(date4_lpv, arrayListOf(""), 16.0f, false)

        setLoopViewListener()
    }

    /**
     * Scrolls to a stored time. The year must lie in 1900..2499 to have an index: 2024 maps to
     * index 124, and March maps to index 2.
     */
    fun initLoopViewPosition(dateTime: Long) {
        languageCalendar!!.timeInMillis = dateTime
        yearLoopView!!.setCurrentPosition(languageCalendar!!.get(Calendar.YEAR) - 1900)
        monthLoopView!!.setCurrentPosition(languageCalendar!!.get(Calendar.MONTH))
        dayLoopView!!.setCurrentPosition(languageCalendar!!.get(Calendar.DAY_OF_MONTH) - 1)
    }

    /**
     * When isLoop is false, the list stops at its ends instead of wrapping around.
     */
    private fun setLoopView(loopView: LoopView?, arrayList: ArrayList<String>?, textSize: Float,isLoop: Boolean) {
        loopView!!.setItems(arrayList)
        loopView.setTextSize(textSize)
        if (!isLoop) {
            loopView.setNotLoop()
        }
    }

    private fun setLoopViewListener() {
        yearLoopView!!.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setTime()
            }
        })

        monthLoopView!!.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setTime()
            }
        })

        dayLoopView!!.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setTime()
            }
        })
    }

    /**
     * Reads year and month, picks the month's day list, rebuilds the day labels, keeps the day in
     * range, then reports the time.
     */
    private fun setTime() {
        yearDate = yearList!![yearLoopView!!.selectedItem].toInt()
        monthDate = monthList!![monthLoopView!!.selectedItem].toInt()
        when (monthDate) {
            1, 3, 5, 7, 8, 10, 12 -> dayList = thirtyOneDayList
            // February is handled below because it depends on the year.
            2 -> {}
            else -> dayList = thirtyDayList
        }

        if (monthDate == 2) {
            // Gregorian leap rule. 2000 gets 29 days; 1900 is divisible by 100 but not by 400, so
            // it gets 28.
            if (yearDate % 400 == 0 || yearDate % 100 != 0 && yearDate % 4 == 0) {
                if (monthDate == 2) {
                    dayList = twentyNineDayList
                }
            } else {
                if (monthDate == 2) {
                    dayList = twentyEightDayList
                }
            }
        }

        languageDayList!!.clear()
        for (i in dayList!!.indices) {
            languageDayList!!.add(dayList!![i] + languageDay)
        }

        dayLoopView!!.setItems(languageDayList)
        // If the selected day no longer exists, it clamps to the last day. For example, with index
        // 30 (the 31st) selected and then April chosen, the list size is 30, so the day becomes 30
        // at position 29.
        if (dayList!!.size <= dayLoopView!!.selectedItem) {
            dayDate = dayList!![dayList!!.size - 1].toInt()
            dayLoopView!!.setCurrentPosition(dayDate - 1)
        } else {
            dayDate = dayList!![dayLoopView!!.selectedItem].toInt()
        }

        if (timeChangeListener != null) {
            timeChangeListener.timeChange(getDate())
        }
    }

    /**
     * Calendar months are 0-based, so monthDate 3 becomes 2. Hour and minute keep whatever
     * languageCalendar last held, such as the value from initLoopViewPosition.
     */
    private fun getDate(): Long {
        languageCalendar!!.set(yearDate, monthDate - 1, dayDate)
        return languageCalendar!!.timeInMillis
    }

    /**
     * Clock counterpart of initLoopView. It takes the same locale test, but only has two orders.
     */
    fun initClockLoopView(currentLocale: Locale) {

        val language = currentLocale.toString()
        dateFormat = SimpleDateFormat("a", currentLocale)

        // Chinese/Japanese layouts put AM/PM first. Other locales put it after the minutes.
        when {
            language == Locale.SIMPLIFIED_CHINESE.toString() || language == Locale.JAPAN.toString() || language.indexOf(
                "zh"
            ) != -1 -> {
                hourlyLoopView = date1_lpv
                hourLoopView = date2_lpv
                minuteLoopView = date3_lpv
            }
            else -> {
                hourLoopView = date1_lpv
                minuteLoopView = date2_lpv
                hourlyLoopView = date3_lpv
            }
        }
        initClockLoopViewData()
    }

    private fun initClockLoopViewData() {
        languageCalendar = Calendar.getInstance()
        hourlyList = ArrayList()
        hourList = ArrayList()
        minuteList = ArrayList()

        // These format 01:01 and 14:01 with pattern "a", which gives the locale's AM marker at
        // index 0 and PM marker at index 1. setClockTime relies on that order.
        languageCalendar!!.set(2000, 1, 1, 1, 1)
        hourlyList!!.add(dateFormat.format(languageCalendar!!.timeInMillis))
        languageCalendar!!.set(2000, 1, 1, 14, 1)
        hourlyList!!.add(dateFormat.format(languageCalendar!!.timeInMillis))

        // In 24-hour mode the hours are 0..23 and the AM/PM wheel shows one blank item. In 12-hour
        // mode the hours are 1..12.
        if (getHourSystem(mContext)) {
            for (i in 0..23) {
                hourList!!.add(i.toString())
            }
            setLoopView(hourlyLoopView, arrayListOf(""), 16.0f, false)
        } else {
            for (i in 1..12) {
                hourList!!.add(i.toString())
            }
            setLoopView(hourlyLoopView, hourlyList, 16.0f, false)
        }

        // Minutes are zero-padded, "00" to "59", so the index equals the minute.
        for (i in 0..59) {
            if (i > 9) {
                minuteList!!.add(i.toString())
            } else {
                minuteList!!.add("0$i")
            }
        }
        setLoopView(hourLoopView, hourList, 16.0f, true)
        setLoopView(minuteLoopView, minuteList, 16.0f, true)
        setLoopView(date0_lpv, arrayListOf(""), 16.0f, false)
        setLoopView(date4_lpv, arrayListOf(""), 16.0f, false)
        setTimeLoopViewListener()
    }

    /**
     * Positions the clock wheels from a timestamp. It needs initClockLoopView to have run first.
     */
    fun initTimeLoopViewTime(dateTime: Long) {
        languageCalendar!!.timeInMillis = dateTime

        if (getHourSystem(mContext)) {
            hourLoopView!!.setCurrentPosition(languageCalendar!!.get(Calendar.HOUR_OF_DAY))
        } else {
            // For example, 15:30 has HOUR_OF_DAY 15 and HOUR 3, so the PM index is 1 and the hour
            // index is 2 (label "3").
            if (languageCalendar!!.get(Calendar.HOUR_OF_DAY) > 11) {
                hourlyLoopView!!.setCurrentPosition(1)
            } else {
                hourlyLoopView!!.setCurrentPosition(0)
            }
            // Calendar.HOUR is 0 at twelve o'clock, shown as "12" at the last index
            val hour = languageCalendar!!.get(Calendar.HOUR)
            hourLoopView!!.setCurrentPosition(if (hour == 0) 11 else hour - 1)
        }
        // A minute of 0 also sets the wheel's initial position before setting the current one.
        if (languageCalendar!!.get(Calendar.MINUTE) != 0) {
            minuteLoopView!!.setCurrentPosition(languageCalendar!!.get(Calendar.MINUTE))
        } else {
            minuteLoopView!!.setInitPosition(languageCalendar!!.get(Calendar.MINUTE))
            minuteLoopView!!.setCurrentPosition(languageCalendar!!.get(Calendar.MINUTE))
        }
    }

    private fun setTimeLoopViewListener() {
        hourlyLoopView!!.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setClockTime()
            }
        })

        hourLoopView!!.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setClockTime()
            }
        })

        minuteLoopView!!.setListener(object : OnItemSelectedListener {
            override fun onItemSelected(index: Int) {
                setClockTime()
            }
        })
    }

    /**
     * Turns the wheel indices back into a 24-hour time on languageCalendar. The date fields stay
     * as they were.
     */
    private fun setClockTime() {
        val amOrPm = hourlyLoopView!!.selectedItem
        val hourString = hourList!![hourLoopView!!.selectedItem]
        val minuteSting = minuteLoopView!!.selectedItem
        if (getHourSystem(mContext)) {
            languageCalendar!!.set(Calendar.HOUR_OF_DAY, hourString.toInt())
        } else {
            // In 12-hour mode, 12 AM becomes hour 0, 12 PM stays 12, and other PM hours add 12.
            // For example, 3 PM becomes 15.
            if (amOrPm == 0) {
                if (hourString.toInt() == 12) {
                    languageCalendar!!.set(Calendar.HOUR_OF_DAY, 0)
                } else {
                    languageCalendar!!.set(Calendar.HOUR_OF_DAY, hourString.toInt())
                }
            } else {
                if (hourString.toInt() == 12) {
                    languageCalendar!!.set(Calendar.HOUR_OF_DAY, 12)
                } else {
                    languageCalendar!!.set(Calendar.HOUR_OF_DAY, hourString.toInt() + 12)
                }
            }
        }
        // The minute index is used directly, which works because minuteList index i holds minute
        // i. Seconds are fixed at 1.
        languageCalendar!!.set(Calendar.MINUTE, minuteSting)
        languageCalendar!!.set(Calendar.SECOND, 1)
        if (timeChangeListener != null) {
            timeChangeListener.timeChange(languageCalendar!!.timeInMillis)
        }
    }

    fun setTimeChangeListener(listener: TimeChangeListener) {
        timeChangeListener = listener
    }

    /**
     * True when the device setting asks for 24-hour time. Both clock init and clock update check
     * it again on every call.
     */
    fun getHourSystem(context: Context): Boolean {
        return DateFormat.is24HourFormat(context)
    }

    interface TimeChangeListener {
        fun timeChange(dateTime: Long)
    }
}
