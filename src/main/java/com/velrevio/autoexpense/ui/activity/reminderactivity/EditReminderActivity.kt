/*
 * Edits one stored service reminder for the vehicle whose settings link is 1. It shows the last,
 * interval and next odometer and date values, takes days and distance before, and takes a clock
 * time from a popup picker. On save it writes the row and either schedules or cancels an alarm.
 * initData must run before initView, because initViewData needs reminderZ_PK and ztB_AUTO. The
 * shared clockTime is set by initViewData and the picker, and read by setClock and saveData.
 */
package com.velrevio.autoexpense.ui.activity.reminderactivity

import android.widget.EditText
import android.widget.PopupWindow
import android.view.View
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.castreceiver.ClockReceiver
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DateLoopView
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.dateutil.AlarmClockUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.keyboardutil.KeyBoardListener
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil
import kotlinx.android.synthetic.main.editreminder_activity.*
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

class EditReminderActivity : BaseActivity() {
    /**
     * Primary key of the reminder being edited, taken from the "Z_Pk" extra and used to pick the
     * row out of the vehicle's reminders.
     */
    var reminderZ_PK = 0
    /**
     * Chosen reminder time of day in milliseconds. It starts at now and is replaced in
     * initViewData with the stored time or an 8:00 default.
     */
    var clockTime = System.currentTimeMillis()
    lateinit var ztB_REMINDER: ZTB_REMINDER
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO

    /**
     * 时间
     */
    lateinit var dateFormat: SimpleDateFormat
    /**
     * Formats the time of day shown in clock_tv, both at load and on every picker change.
     */
    lateinit var hourFormat: SimpleDateFormat
    lateinit var dateUpWindow: PopupWindow
    lateinit var dateWindowView: View
    /**
     * Wheel picker inside the popup, whose change listener keeps clockTime in step.
     */
    lateinit var datellayout: DateLoopView

    override fun initLayout(): Int {
        return R.layout.editreminder_activity
    }

    override fun initData() {
        super.initData()
        KeyBoardListener.getInstance(this, getStatusBarHeight()).init()
        val fuelEditList = arrayListOf<EditText>(
            beforeodomter_et,
            beforedate_et
        )
        setEditList(fuelEditList)
        val bundle = intent.extras
        // The extras must exist or the !! throws. The chosen key must match a reminder of this
        // vehicle, or first() in initViewData throws.
        reminderZ_PK = bundle!!.getInt("Z_Pk")
        dateFormat = DateFormatUtils.getDayItemsimpleDateFormat(this, true)
        hourFormat = DateFormatUtils.getHourtoMinuites(this)
        // Picks the first vehicle whose zREL_SETTINGS is 1; first() throws if there is none.
        ztB_AUTO = getMySqliteOpenHelper().queryZTB_AUTO().filter {
            it.zREL_SETTINGS == 1
        }.first()


    }

    override fun initView() {
        super.initView()
        title_tv.text = getString(R.string.EditReminder)
        back_tv.text = getString(R.string.Cancel)
        right_tv.text = getString(R.string.Save)
        setSoftInput(root_llayout)

        back_tv.setOnClickListener {
            finish()
        }
        right_tv.setOnClickListener {
            saveData()
        }
        // The keyboard is hidden first because windowChange dismisses the popup while the soft
        // keyboard shows, which would close it right after opening.
        clock_llayout.setOnClickListener {
            KeyboardUtil.hideInput(beforeodomter_et, this)
            showUpWindow(dateUpWindow, root_llayout)
            // The picker opens on the current clockTime, so reopening shows the last choice.
            datellayout.initTimeLoopViewTime(clockTime)

        }
        initViewData()
        initDateUpWindow()
        // Registered after initViewData has set isChecked, so loading the stored state does not
        // start or stop an alarm.
        clock_sw.setOnCheckedChangeListener { _, b ->
            setClock(b)
        }
        // Tapping this area closes an open picker popup.
        enable_llayout.setOnClickListener {
            if (dateUpWindow.isShowing) {
                dateUpWindow.dismiss()
            }
        }
        //输入框过滤限制
        EdittextUtils.setDecimalEditText(beforeodomter_et, 0)
        EdittextUtils.setDecimalEditText(beforedate_et, 0)


    }

    private fun initViewData() {
        ztB_SETTINGS = getMySqliteOpenHelper().queryZTB_SETTINGS()
        // zODOMETERUNIT 0 means kilometres; any other value shows miles.
        val odometerUnit = if (ztB_SETTINGS.zODOMETERUNIT == 0) {
            getString(R.string.km)
        } else {
            getString(R.string.mi)
        }
        //单位
        unit_tv.text = odometerUnit

        // Only reminders of the current vehicle are searched, then matched by key.
        ztB_REMINDER = getMySqliteOpenHelper().queryZTB_REMINDER(ztB_AUTO.z_PK)
            .filter { it.z_PK == reminderZ_PK }.first()

        val ztB_SERVICE = getMySqliteOpenHelper().queryZTB_SERVICE(ztB_REMINDER.zREL_LASTSERVICE!!)
        val ztB_SERVICETYPE =
            mySqliteOpenHelper.queryZTB_SERVICETYPE().filter { it.z_PK == ztB_REMINDER.zREL_SERVICETYPE }
                .first()
        //ZTB_SERVICETYPE 类型名称
        typename_tv.text = ztB_SERVICETYPE.zTYPENAME

        val mapList = ArrayList<HashMap<String, String>>()
        val calendar = Calendar.getInstance()
        // The next due date is the last service date plus zMONTHINTERVAL months. Calendar.set is
        // lenient, so month 10 (November) + 3 becomes February of the next year, and January 31 +
        // 1 month rolls to March 3 in a non-leap year. The time of day stays from the service
        // date.
        calendar.timeInMillis = StorageTime.getTime(ztB_SERVICE!!.zDATE!!)
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + ztB_SERVICETYPE.zMONTHINTERVAL, calendar.get(
                Calendar.DAY_OF_MONTH
            )
        )
        // Three rows in order: Last (index 0), Interval (1) and Next (any other index), each also
        // written to its own TextViews.
        for (i in 0..2) {
            val map = HashMap<String, String>()
            when (i) {
                0 -> {
                    map["txt"] = getString(R.string.Last)
                    val odometerValue = "${
                        SystemUtil.roundToScale(
                            ztB_SERVICE.zODOMETER.toString(),
                            0
                        )
                    } $odometerUnit"
                    map["odomter"] = odometerValue
                    // When the type has no month interval, every date column is left blank.
                    val date = if (ztB_SERVICETYPE.zMONTHINTERVAL != 0) {
                        dateFormat.format(StorageTime.getTime(ztB_SERVICE.zDATE!!))
                    } else {
                        ""
                    }
                    map["date"] = date
                    lastodo_tv.text = odometerValue
                    lastdate_tv.text = date
                }
                1 -> {
                    map["txt"] = getString(R.string.Interval)
                    val odometerValue = "${
                        SystemUtil.roundToScale(
                            ztB_SERVICETYPE.zODOMETERINTERVAL.toString(),
                            0
                        )
                    } $odometerUnit"
                    map["odomter"] = odometerValue
                    val date = if (ztB_SERVICETYPE.zMONTHINTERVAL != 0) {
                        ztB_SERVICETYPE.zMONTHINTERVAL.toString() + " " + getString(R.string.MonthsWithMeasure)
                    } else {
                        ""
                    }
                    map["date"] = date
                    intodo_tv.text = odometerValue
                    intdate_tv.text = date
                }
                else -> {
                    map["txt"] = getString(R.string.Next)
                    // The next odometer is the last reading plus the interval, for example 12000 +
                    // 5000 gives "17000 km".
                    val odometerValue = "${
                        SystemUtil.roundToScale(
                            (ztB_SERVICE.zODOMETER + ztB_SERVICETYPE.zODOMETERINTERVAL).toString(),
                            0
                        )
                    } $odometerUnit"
                    map["odomter"] = odometerValue
                    val date = if (ztB_SERVICETYPE.zMONTHINTERVAL != 0) {
                        dateFormat.format(calendar.timeInMillis)
                    } else {
                        ""
                    }
                    map["date"] = date
                    nextodo_tv.text = odometerValue
                    nextdate_tv.text = date
                }
            }
            mapList.add(map)
        }

        beforedate_et.setText(ztB_REMINDER.zDAYSBEFORE.toString())
        // A null or 0.0 stored time defaults to 08:00:00 on the next due date computed above.
        // Otherwise the stored time replaces the whole calendar value.
        if (ztB_REMINDER.zREMINDERTIME == 0.0 || ztB_REMINDER.zREMINDERTIME == null) {
            calendar.set(Calendar.HOUR_OF_DAY, 8)
            calendar.set(Calendar.MINUTE, 0)
            calendar.set(Calendar.SECOND, 0)
        } else {
            calendar.timeInMillis = StorageTime.getTime(ztB_REMINDER.zREMINDERTIME!!)
        }
        clock_tv.text = hourFormat.format(calendar.timeInMillis)
        clockTime = calendar.timeInMillis
        // Values other than 0 or 1 leave the switch as the layout set it.
        if (ztB_REMINDER.zENABLE == 1) {
            clock_sw.isChecked = true
        } else if (ztB_REMINDER.zENABLE == 0) {
            clock_sw.isChecked = false
        }
        val distance = ztB_REMINDER.zDISTANCEBEFORE
        // Math.round of the Double yields a whole number, so 1234.5 is shown as 1235.
        beforeodomter_et.setText("${Math.round(distance)}")
    }

    fun initDateUpWindow() {
        dateWindowView = layoutInflater.inflate(R.layout.date_popwindow, null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        datellayout.initClockLoopView(SystemUtil.getSystemLanguageLocale())
        // Picker changes update the label and clockTime right away. Nothing is stored or scheduled
        // until save.
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                clock_tv.text = hourFormat.format(dateTime)
                clockTime = dateTime
            }
        })

    }

    /**
     * 闹钟开启/关闭
     */
    private fun setClock(isChceked: Boolean) {
        // 提前天数换算为毫秒
        val remindTime = clockTime - (beforedate_et.text.toString().toIntOrNull() ?: 0) * 86400000L
        if (isChceked) {
            // Both branches pass the reminder's z_PK and the same receiver class, so starting and
            // stopping address the same reminder. The type name passed here is the one shown on
            // screen.
            AlarmClockUtils.startReminder(
                remindTime, this,
                ztB_REMINDER.z_PK,
                ClockReceiver().javaClass,
                typename_tv.text.toString()
            )
        } else {
            AlarmClockUtils.stopReminder(this, ztB_REMINDER.z_PK, ClockReceiver().javaClass)
        }

    }

    /**
     * 监听软键盘状态
     */
    override fun windowChange() {
        super.windowChange()
        // The popup is closed whenever the keyboard appears, so the two never show at once.
        if (SystemUtil.isSoftShowing(this)) {
            if (dateUpWindow.isShowing) {
                dateUpWindow.dismiss()
            }
        }
    }

    /**
     * 保存
     */
    private fun saveData() {
        // All fields are written before the update so the stored row matches the alarm scheduled
        // just after it. An empty days field is saved as 0, as setClock reads it.
        ztB_REMINDER.zENABLE = if (clock_sw.isChecked) {
            1
        } else {
            0
        }
        // Converted with getSaveTime; initViewData reads it back with getTime.
        ztB_REMINDER.zREMINDERTIME = StorageTime.getSaveTime(clockTime)
        ztB_REMINDER.zDAYSBEFORE = beforedate_et.text.toString().toIntOrNull() ?: 0
        ztB_REMINDER.zDISTANCEBEFORE = beforeodomter_et.text.toString().toDouble()
        // Records the unit in force at save time alongside the distance.
        ztB_REMINDER.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
        getMySqliteOpenHelper().updateZTB_REMINDER(ztB_REMINDER)
        // Runs after the update so the alarm follows the stored switch state; an unchecked switch
        // cancels it.
        setClock(clock_sw.isChecked)

        finish()
    }

    override fun finish() {
        // The popup is closed before the activity ends so it does not outlive the window it is
        // shown over.
        if (dateUpWindow.isShowing) {
            dateUpWindow.dismiss()
        }
        super.finish()
        // Replaces the default exit transition with the app's own slide-out animation.
        overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
    }
}
