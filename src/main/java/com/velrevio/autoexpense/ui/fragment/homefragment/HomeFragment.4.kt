package com.velrevio.autoexpense.ui.fragment.homefragment

import android.os.Bundle
import android.view.View
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.R.anim
import com.velrevio.autoexpense.adapter.CalendarAdapter
import com.velrevio.autoexpense.adapter.HomeCalendarAdapter
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddEnergyActivity
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivity
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity
import com.velrevio.autoexpense.ui.activity.othersactivity.AddOtherActivity
import com.velrevio.autoexpense.ui.activity.reminderactivity.RemindersActivity
import com.velrevio.autoexpense.ui.activity.repairactivity.AddRepairActivity
import com.velrevio.autoexpense.ui.activity.reportsactivity.ReportsActivity
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServiceActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.ParsePlistUtils
import kotlinx.android.synthetic.main.fragment_home.*
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

class HomeFragment : BaseFragment() {
    lateinit var calendarAdapter: CalendarAdapter
    lateinit var calendarDate: Date
    var homeCalendarAdapter: HomeCalendarAdapter? = null
    var isShowBack = false
    var selectNum = 0
    var selectPosition = 0
    private var selectType = 0
    var gvDataList: ArrayList<String> = ArrayList()

    /** 设置监听事件  */
    private fun onClick() {
        removead_iv.setOnClickListener { showVideoDialog("Reward_Time") }
        setting_iv.setOnClickListener {
            var set = false
            try {
                // A lookup that throws, such as an ad object that is not yet created, leaves set
                // false, so Settings still opens.
                set = (activity as MainActivity?)!!.adUtils.mInterstitialAd.isLoaded
            } catch (ignored: Exception) {
            }
            // Settings opens unless an interstitial was both shown and loaded. Opening it only
            // when no ad was shown keeps the ad and the activity from competing for the screen.
            if (!(activity as MainActivity?)!!.showInterstitialAd() || !set) {
                setChange(true)
                startActivityIntent(SettingsActivity().javaClass, null)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        reports_iv.setOnClickListener {
            (activity as MainActivity?)!!.showInterstitialAd()
            startActivityIntent(ReportsActivity().javaClass, null)
            mActivity!!.overridePendingTransition(
                anim.default_activitydone_in,
                anim.default_anim_first
            )
        }
        homeremind_iv.setOnClickListener {
            setReminder(true)
            startActivityIntent(RemindersActivity().javaClass, null)
            mActivity!!.overridePendingTransition(
                anim.default_activitydone_in,
                anim.default_anim_first
            )
        }
        lastmonth_iv.setOnClickListener {
            lastMonth()
        }
        nextmonth_iv.setOnClickListener {
            nextMonth()
        }
        addfuel_iv.setOnClickListener {
            // Adding an entry needs either isAddFlag or havePurchased. Otherwise the reward video
            // dialog is offered instead of the add screen.
            if (!isAddFlag && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                // "From" = 0 marks the launch as coming from this home screen. Request code 1 is
                // shared by every add screen.
                bundle.putInt("From", 0)
                // When the plist value parsed from zattribute1 is 0, AddEnergyActivity opens;
                // otherwise AddFuelsActivity opens. A null zattribute1 also falls to
                // AddFuelsActivity.
                if (ztB_AUTO.zATTRIBUTE1 != null&&ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() ==0) {
                    startActivityResult(AddEnergyActivity().javaClass, bundle, 1)
                    mActivity!!.overridePendingTransition(
                        anim.default_activitydone_in,
                        anim.default_anim_first
                    )
                } else{
                    startActivityResult(AddFuelsActivity().javaClass, bundle, 1)
                    mActivity!!.overridePendingTransition(
                        anim.default_activitydone_in,
                        anim.default_anim_first
                    )
                }
            }
        }
        addservice_iv.setOnClickListener {
            if (!isAddFlag && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddServiceActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        addrepair_iv.setOnClickListener {
            if (!isAddFlag && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddRepairActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        addother_iv.setOnClickListener {
            if (!isAddFlag && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddOtherActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        // This does the same as addfuel_iv, so both entry points must stay in step when either
        // changes.
        addfuel_llayout.setOnClickListener {
            if (!isAddFlag && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                if (ztB_AUTO.zATTRIBUTE1 != null&&ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() ==0) {
                    startActivityResult(AddEnergyActivity().javaClass, bundle, 1)
                    mActivity!!.overridePendingTransition(
                        anim.default_activitydone_in,
                        anim.default_anim_first
                    )
                } else{
                    startActivityResult(AddFuelsActivity().javaClass, bundle, 1)
                    mActivity!!.overridePendingTransition(
                        anim.default_activitydone_in,
                        anim.default_anim_first
                    )
                }
            }
        }
        addservice_llayout.setOnClickListener {
            if (!isAddFlag && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddServiceActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        addrepair_llayout.setOnClickListener {
            if (!isAddFlag && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddRepairActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        addother_llayout.setOnClickListener {
            if (!isAddFlag && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddOtherActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        overview_iv.setOnClickListener {
            // This only acts while the calendar side is showing. A second tap on the already
            // selected segment does not flip the view again.
            if (isShowBack) {
                overview_iv.background = resources.getDrawable(R.drawable.setting_shapeleftwhite)
                overview_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_btn_overview_sel2x))
                calendar_iv.background = resources.getDrawable(R.drawable.setting_shaperight)
                calendar_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_btn_calendar2x))
                flipView()
            }
        }
        calendar_iv.setOnClickListener {
            // This mirrors the overview_iv handler. The isShowBack check keeps the flip from
            // running twice.
            if (!isShowBack) {
                calendar_iv.background = resources.getDrawable(R.drawable.setting_shaperightwhite)
                calendar_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_btn_calendar_sel2x))
                overview_iv.background = resources.getDrawable(R.drawable.setting_shapeleft)
                overview_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_btn_overview2x))
                 flipView()
            }

        }
        calendar_gv.onItemClickListener = OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val calendar: Calendar
            // Cells in the first row with a large day number belong to the previous month
            if (position < 6 && Integer.valueOf(gvDataList[position]) > 7) {
                lastMonth()
                isClickCalander = true
                lastselectPosition = calendarAdapter.selectNum
                return@OnItemClickListener
            }
            // Cells after the month's last day with a small day number belong to the next month
            if (position > maxMonthDay && Integer.valueOf(gvDataList[position]) < 7) {
                nextMonth()
                isClickCalander = true
                lastselectPosition = calendarAdapter.selectNum
                return@OnItemClickListener
            }
            // selectNum == 0 means the grid shows the starting month, and this is passed to
            // selectPosition as its flag.
            if (selectNum == 0) calendarAdapter.selectPosition(position, true) else calendarAdapter.selectPosition(
                position,
                false
            )
            calendar = Calendar.getInstance()
            calendar.timeInMillis = calendarDate.time
            // The tapped cell's day number replaces the day of calendarDate, keeping its month and
            // year, so the list is built for that exact date.
            calendar[Calendar.DAY_OF_MONTH] = Integer.valueOf(gvDataList[position])
            initCalendarRvData(
                calendar.timeInMillis,
                "341"
            ) //给日历列表数据
            homeCalendarAdapter!!.notifyDataSetChanged()
            isClickCalander = true
            // The selection is stored after the list refresh so a later month change can restore
            // it.
            lastselectPosition = calendarAdapter.selectNum
        }
        autoname_llayout.setOnClickListener(AutoNameClickListener(this))
        calendarcontent_llayout.setOnClickListener(CalendarContentClickListener(this))
    }

    private fun nextMonth() {
        var position = -1
        // selectNum counts months away from the starting month. nextMonth adds 1, and this offset
        // drives setCalendarGv.
        selectNum += 1
        setCalendarGv(selectNum, false, 2) //给日历表格数据
        // This reapplies the active type colour, because rebuilding the grid resets the adapter.
        calendarAdapter.showTypeCorlor(selectType)
        val set = AnimationSet(true)
        val translateAnimation =
            TranslateAnimation(0f, 0f, calendar_gv.height.toFloat(), 0f)
        translateAnimation.duration = 500
        set.addAnimation(translateAnimation)
        calendar_gv.startAnimation(set)
        val calendar =
            Calendar.getInstance()
        calendar.timeInMillis = calendarDate.time
        // Locate the grid cell holding the first day of the shown month
        for (i in gvDataList) {
            if (i == "1") {
                position = gvDataList.indexOf(i)
                break
            }
        }
        // The day is set from the cell holding "1", so the list and totals start at the first of
        // the newly shown month, not at the day number carried over from calendarDate.
        calendar[Calendar.DAY_OF_MONTH] = Integer.valueOf(gvDataList[position])
        setHomeCalendarRv(calendar.timeInMillis)
        getMonthCost(calendar.timeInMillis)
    }
}
