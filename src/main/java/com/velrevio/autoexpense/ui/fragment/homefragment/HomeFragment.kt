/*
 * Drives the home screen for the car whose zREL_SETTINGS equals 1: it loads that car's fuel,
 * service, repair and other log rows and shows a cost pie chart with an expense list, a month
 * calendar grid with a per-day entry list, the month's total cost, a statistics table of economy
 * and cost per distance, and a reminder badge. initData must run before initView, because initView
 * and everything it calls read ztB_AUTO, ztB_SETTINGS, typeList and the unit strings that only
 * initData assigns. queryData refills the shared tb*List fields, and getMonthCost,
 * initCalendarRvData, initDateListMap and setTable all read those lists, so each shows the
 * database as of the latest queryData call. After edits on other screens, onResume,
 * onActivityResult and the swipe-delete handler re-run parts of this chain. The flags isChange,
 * isReminder and isRefresh decide which parts onResume redoes.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.animation.AnimationSet
import android.view.animation.TranslateAnimation
import android.widget.AdapterView
import android.widget.AdapterView.OnItemClickListener
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.SimpleAdapter
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.R.anim
import com.velrevio.autoexpense.adapter.CalendarAdapter
import com.velrevio.autoexpense.adapter.HomeCalendarAdapter
import com.velrevio.autoexpense.adapter.HomeExpensesAdapter
import com.velrevio.autoexpense.adapter.SetRepairTypeAdapter
import com.velrevio.autoexpense.autoutils.FuelEcomomyUtils
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.customview.CircleImageView
import com.velrevio.autoexpense.customview.CustomPiechart
import com.velrevio.autoexpense.customview.SwipeRecyclerView
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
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
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.SystemUtil.getDriverAfter
import com.velrevio.autoexpense.utils.SystemUtil.getEnergyDriverAfter
import com.velrevio.autoexpense.utils.SystemUtil.roundToScale
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import java.io.File
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.HashMap
import kotlinx.android.synthetic.main.fragment_home.*

/**
 * Home screen fragment. Keeps the state for the calendar, dialogs, unit labels
 * and fuel/cost figures.
 */
class HomeFragment() : BaseFragment() {
    // Assigned only by the secondary constructor. It stays null when the fragment is built through
    // the no-argument constructor, and initData then skips the callback.
    var isFuelListener: MainActivity.IisFuelListener? = null
    /**
     * Every lateinit property throws UninitializedPropertyAccessException if it is read before it
     * is assigned.
     */
    //Dialog
    lateinit var typeDialog: AlertDialog
    // Stays null until initSwipeMenuListener first runs. The null check there means the swipe
    // creator and the delete-click listener are installed only once for each fragment instance.
    var swipeMenuCreator: SwipeMenuCreator? = null
    //全部集合
    lateinit var allDataList: ArrayList<ZTB_LOGBASE>
    //其他类型的集合
    lateinit var tbOtherTypeList: ArrayList<ZTB_OTHERTYPE>
    //汽油的集合
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    // Rebuilt by getFuelEconomy from FuelEcomomyUtils, keeping only values of zero or more.
    // setTable reads its last, min, max and average.
    lateinit var zFuelEconomyList: ArrayList<Double>
    // Filled in step with zFuelEconomyList by getFuelEconomy. setTable reads its last element, so
    // setTable expects it to be non-empty whenever zFuelEconomyList is.
    lateinit var costKmList: ArrayList<Double>
    //维修集合
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    //服务集合
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    //其他集合
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    //基本设置信息
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    //当前车的基本信息
    lateinit var ztB_AUTO: ZTB_AUTO
    //当前选择展示类型
    var typePosition: Int = 0
    // Type filter read by getMonthCost and initCalendarRvData: 0 takes every log type, and 1, 2, 3
    // and 4 take only fuel or energy, services, repairs or others. The numbering follows typeList,
    // and the grid adapter is told the value through showTypeCorlor.
    var selectType: Int = 0
    // False while the front layout is showing. flipView toggles it, and the overview and calendar
    // buttons call flipView only when it is in the state they expect, so pressing the active
    // button twice does nothing.
    var isShowBack: Boolean = false
    // Starts true, so the first onResume builds the day list and the grid markers. It is set true
    // again when an entry is opened for editing, and it is cleared after each onResume refresh or
    // changeData pass.
    var isRefresh: Boolean = true

    // One day-of-month label per grid cell, stored as a string. It holds the trailing days of the
    // previous month, the whole shown month, then the first days of the next month. Its length is
    // 35, or a larger multiple of 7 when the month does not fit in 35 cells.
    var gvDataList: ArrayList<String> = ArrayList()
    // Entries shown in calendar_rv for the selected day. HomeCalendarAdapter is built on this same
    // list object, so initCalendarRvData clears and refills it in place and a notifyDataSetChanged
    // is enough to redraw.
    var dataList: ArrayList<ZTB_LOGBASE> = ArrayList()

    // Replaced with a new adapter on every setCalendarGv call. Listeners read it lazily, so they
    // always reach the current month's adapter.
    lateinit var calendarAdapter: CalendarAdapter
    //日历顶部日期adapter
    var homeCalendarAdapter: HomeCalendarAdapter? = null
    // Inflated and wrapped in autoDialog by initDialog.
    lateinit var dialogView: View
    lateinit var typeDialogView: View
    // Month offset from the current month: 0 is this month, nextMonth adds 1 and lastMonth
    // subtracts 1. selectPosition is passed true only when this is 0.
    var selectNum: Int = 0
    /**
     * Kept alongside lastselectPosition so the previous selection can be told apart from the
     * current one.
     */
    //点击日记位置
    private var selectPosition: Int = 0
    //选择前日记位置
    private var lastselectPosition: Int = 0
    // Set by initCalendarGvData to day 1 of the shown month at 00:00:00, with the millisecond
    // field left over from the current time. The grid click handler, getMonthCost and changeData
    // all build their day or month from it.
    lateinit var calendarDate: Date
    // Key format shared by initDateListMap and the grid adapter: year, two-digit month and
    // two-digit day separated by spaces. Entries on the same calendar day therefore share one key,
    // whatever their time of day.
    var gvDateFormat = SimpleDateFormat("yyyy MM dd")
    // Set when Settings is opened. On return, onResume sees it and runs the full changeData reload
    // instead of the lighter refresh.
    var isChange: Boolean = false
    //点击是否展示日历true or false
    private var isClickCalander: Boolean = false


    //油耗单位
    var fuelUnit: String = ""
    //货币单位
    var moneyUnit: String = ""
    //里程单位
    var odomterUnit: String = ""
    var zFuelEconomy: Float = 0.0f
    var costKm: Float = 0.0f
    // Midnight of the day last loaded into dataList by initCalendarRvData, kept so the same day
    // can be reloaded after a delete or on resume. It holds the construction time until the first
    // load, so the first onResume shows today.
    var selectTime: Long = System.currentTimeMillis()

    //汽油油耗
    var fuelEcononmyUnit: String = ""

    var fuelEconomyListSize: Int = 0
    var costSize: Int = 0

    //汽油或能量资源  true or false
    var isFuel: Boolean = true
    // Set when Reminders is opened. On return, onResume only recounts the badge, unless isChange
    // is also set; changeData then reaches setReminderBadge through initHomeView.
    var isReminder: Boolean = false

    // Built in initDialog around dialogView. Nothing in this class shows it.
    lateinit var autoDialog: AlertDialog


    //当前油耗单位下标
    var zfueleconomyunit: Int = 0
    // Number of days in the shown month. The grid click handler treats a cell as next month only
    // when its index is above this and its label is below 7. For example, in a 30-day month
    // starting on Wednesday there are 3 leading cells: day 29 sits at index 31, above 30, but its
    // label 29 keeps it in the month, while the next month's day 1 sits at index 33.
    var maxMonthDay = 0

    //图片工具类
    private var imageUtils = ImageUtils.getInstance()

    /**
     * Map from a day key to the log entries for that day. Lists are mutable and held by reference,
     * so changes made through a list show up in the map.
     */
    //当前需要展示的数据
    private var dateListMap = HashMap<String, java.util.ArrayList<ZTB_LOGBASE>>()


    //展示数据类型列表
    var typeList = ArrayList<String>()

    lateinit var itemMoveListener: OnItemMoveListener

    // The four flip animator sets are loaded by initAnimators. flipView pairs mRightOutSet with
    // mLeftInSet to go from front to back, and mRightInSet with mLeftOutSet to go back.
    lateinit var mLeftInSet: AnimatorSet
    lateinit var mRightInSet: AnimatorSet
    lateinit var mLeftOutSet: AnimatorSet
    lateinit var mRightOutSet: AnimatorSet
    // Multiplied by screen density in setCameraDistance. For example, a density of 2.0 gives a
    // camera distance of 32000, which keeps the rotated views from being strongly skewed by
    // perspective during the flip.
    private val DISTANCE = 16000//镜头距离

    // Lets the host activity be told whether the current car burns fuel or uses energy once
    // initData has decided.
    constructor(isFuelListener: MainActivity.IisFuelListener) : this() {
        this.isFuelListener = isFuelListener
    }

    // Picks the car, the settings row and the unit strings, decides between fuel and energy mode,
    // and sets the static labels. It ends with queryData, so the log lists match the chosen car.
    // initView, changeData and the delete handler all rely on it having run.
    override fun initData() {
            super.initData()
            //查询当前车辆
            val ztB_auto = mySqliteOpenHelper.queryZTB_AUTO().filter {
                //获取当选车辆信息
                if (it.zREL_SETTINGS != null && it.zREL_SETTINGS == 1) {
                    return@filter true
                }
                return@filter false
            }

            // first() throws NoSuchElementException when no car has zREL_SETTINGS equal to 1. When
            // several match, only the first is used.
            ztB_AUTO = ztB_auto.first()
            //设置车辆名称
            view!!.findViewById<TextView>(R.id.autoname_tv).text = ztB_AUTO.zAUTONAME
            //设置车辆图标
            if (!TextUtils.isEmpty(ztB_AUTO.zICONNAME)) {
                // The icon is read from the local icons folder under zICONNAME plus ".p".
                // rotateJpg is given the same file path, so the orientation is taken from that
                // file.
                val bitmap =
                    imageUtils!!.compressBitmp(mContext,"/data/data/com.velrevio.autoexpense/databases/icons_local",ztB_AUTO.zICONNAME+".p")
                view!!.findViewById<CircleImageView>(R.id.autoicon_iv).setImageBitmap(imageUtils!!.rotateJpg("/data/data/com.velrevio.autoexpense/databases/icons_local"+File.separator+ztB_AUTO.zICONNAME+".p",bitmap))
            }else{
                // Used when zICONNAME is null or empty.
                view!!.findViewById<CircleImageView>(R.id.autoicon_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.icon_autos2x))
            }
            //获取当前车辆货币单位
            moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
            //查询基本设置表
            ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
            //判断当前里程设置

            if (ztB_SETTINGS.zODOMETERUNIT == 0) {
                // zODOMETERUNIT 0 selects kilometres, and any other value selects miles.
                odomterUnit = getString(R.string.km)
            } else {
                odomterUnit = getString(R.string.mi)
            }
            //是否有属性或当前属性是否为空
            run isFuel@{
                //判断车辆类型
                if (ztB_AUTO.zATTRIBUTE1 != null) {
                    // A parsed value of 0 marks an electric car. A null attribute, or any other
                    // value, falls through to the fuel branch below.
                    if (ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() == 0) {
                        //为电动车
                        isFuel = false
                        // Energy units come from a different string array than fuel units, and
                        // zfueleconomyunit indexes whichever array was picked, so its value must
                        // lie within that array.
                        val rateArray = resources.getStringArray(R.array.energrArray)
                        //获取当前电耗单位
                        zfueleconomyunit = 0
                        // Without a settings attribute the first energy unit, index 0, is used.
                        if (ztB_SETTINGS.zATTRIBUTE != null) {
                            zfueleconomyunit = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE!!).toInt()
                        }
                        fuelEcononmyUnit = rateArray[zfueleconomyunit]
                        //总油耗或电耗
                        fuelUnit = "kW.h"
                        view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalReading)
                        view!!.findViewById<TextView>(R.id.addfuel_tv).text = getString(R.string.AddEnergy)
                        // Leaves only the run block and skips the fuel settings below; the
                        // statements after run still execute.
                        return@isFuel
                    }
                }
                //为燃油车
                isFuel = true
                val rateArray = resources.getStringArray(R.array.fuelEcononmyArray)
                //获取当前油耗单位
                zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT
                // zFUELECONOMYUNIT is used directly as an index into the fuel economy unit array.
                fuelEcononmyUnit = rateArray[zfueleconomyunit]
                //总油耗或电耗
                when (ztB_SETTINGS.zFUELUNIT) {
                    // zFUELUNIT 0 and 1 both show gallons, and any other value shows litres.
                    0, 1 -> {
                        fuelUnit = "gal"
                        view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalGallon) + ": "
                    }
                    else -> {
                        fuelUnit = getString(R.string.L)
                        view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalLiter) + ": "
                    }
                }
                view!!.findViewById<TextView>(R.id.addfuel_tv).text = getString(R.string.AddFuel)
            }
            //展示类型数组
            typeList = arrayListOf(getString(R.string.All), getString(if (isFuel) R.string.Fuels else R.string.Energies), getString(R.string.Services), getString(R.string.Repairs), getString(R.string.Others))
            //总里程
            view!!.findViewById<TextView>(R.id.totalodomter_tv).text = getString(R.string.TotalDistance)
            // These labels are set on every initData call, so they are refreshed whenever
            // changeData or a delete re-runs it.
            view!!.findViewById<TextView>(R.id.addservice_tv).text = getString(R.string.AddService)
            view!!.findViewById<TextView>(R.id.addrepair_tv).text = getString(R.string.AddRepair)
            view!!.findViewById<TextView>(R.id.addother_tv).text = getString(R.string.AddOther)
            // Loads the car's log lists now, so the initView steps that read tbFuelList and the
            // other lists see this car's rows.
            queryData()
            // This runs after queryData so the listener is given the final isFuel value;
            // a fragment re-created by Android has no listener and skips the call.
            isFuelListener?.isFule(isFuel)
    }

    // Reloads the four log lists for the current car and rebuilds allDataList from scratch on
    // every call. allDataList gets all fuel, service and repair rows but only some other rows,
    // while tbOtherList keeps every other row. Callers such as getMonthCost and initCalendarRvData
    // call it first, so their figures follow the database.
    private fun queryData() {
         allDataList = arrayListOf()
        //查询当前汽油数据
        tbFuelList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK)
        //查询当前服务数据
        tbServiceList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
        //查询当前维修数据
        tbRepairList = mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)
        //查询当前其他数据 如果 zATTRIBUTE4 是否统计
        tbOtherList = mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, "ZREL_OTHERTYPE", 0)
        //集合整合
        allDataList.addAll(tbFuelList)
        allDataList.addAll(tbServiceList)
        allDataList.addAll(tbRepairList)
        //保存不属于统计中的日志
        tbOtherList.forEach {
            // The empty first branch leaves out other rows whose zATTRIBUTE4 parses to anything
            // but "false". Only rows with no attribute, or with "false", join allDataList and so
            // count toward the distance span in setTable.
            if(it.zATTRIBUTE4 != null && (ParsePlistUtils().getPlistNum(it.zATTRIBUTE4!!) !="false")) {
            }else{
                allDataList.add(it)
            }
        }
    }

    // The order matters: initHomeView needs typeList and the unit strings from initData, the flip
    // needs the animators, and setCalendarGv(0, true, 0) builds this month with today selected and
    // sets calendarDate and calendarAdapter. Only after that can the listeners, getMonthCost and
    // setTable read them.
    override fun initView(view: View) {
        super.initView(view)

        initHomeView(ztB_AUTO)
        initAnimators()
        setCameraDistance()
        //Set calendar grid view
        setCalendarGv(0, true, 0)
        //init dialog
        initDialog()
        //set click listener
        onClick()
        //swipeMenuListener
        initSwipeMenuListener()

        //Get the sum of cost for this month
        getMonthCost(calendarDate.time)
        // Runs last, because it reads allDataList and tbFuelList as left by the queryData inside
        // getMonthCost.
        setTable()
    }

    // Installs a single red Delete item on the right of each day-list row, plus the handler that
    // deletes the swiped entry and refreshes every view that counts it.
    private fun initSwipeMenuListener() {
        if (swipeMenuCreator == null) {
            swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
                val deleteItem = SwipeMenuItem(mContext)
                deleteItem.setTextColor(resources.getColor(R.color.colorWhite))
                        .setTextSize(14)
                        .setText(R.string.Delete)
                        .setBackground(R.color.colorRed)
                // The item is 20 percent of the screen width. For example, a 1080-pixel-wide
                // screen gives 216 pixels, and the height is 50 dp converted to pixels.
                val width = DensityUtil.getDisplayMetricsWidth(mContext) * 0.20

                val height = DensityUtil.dip2px(mContext, 50f)
                deleteItem.setWidth(width.toInt())
                deleteItem.setHeight(height)
                rightMenu.addMenuItem(deleteItem)
            }
            view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).setSwipeMenuCreator(swipeMenuCreator)
            // The adapter position indexes dataList, which is the list the day adapter displays,
            // so the position and the entry line up.
            view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).setOnItemMenuClickListener(OnItemMenuClickListener { menuBridge, adapterPosition ->
                menuBridge.closeMenu()
                // zlOG_TYPE picks the delete call and the cast below. A type outside 0 to 3
                // deletes nothing, but the row is still removed from dataList.
                val type = dataList[adapterPosition].zlOG_TYPE
                val baseLog = dataList[adapterPosition]
                // Throws ClassCastException if the host activity is not MainActivity.
                val mainActivity = activity as MainActivity
                // 0 fuel, 1 service, 2 repair, 3 other
                when (type) {
                    0 -> {
                        mySqliteOpenHelper.deleteZTB_FUEL(baseLog as ZTB_FUEL)
                        // addFragmentIndex gets 1 to 4 for the four types, the same numbers
                        // onActivityResult passes for result codes 1 to 4.
                        mainActivity.addFragmentIndex(1)
                    }
                    1 -> {
                        mySqliteOpenHelper.deleteZTB_SERVICE(baseLog as ZTB_SERVICE)
                        mainActivity.addFragmentIndex(2)
                    }
                    2 -> {
                        mySqliteOpenHelper.deleteZTB_REPAIR(baseLog as ZTB_REPAIR)
                        mainActivity.addFragmentIndex(3)
                    }
                    3 -> {
                        mySqliteOpenHelper.deleteZTB_OTHER(baseLog as ZTB_OTHER)
                        mainActivity.addFragmentIndex(4)
                    }
                }
                // Drops the row at once. The reload just below clears and refills dataList from
                // the database, where the row is already gone.
                dataList.removeAt(adapterPosition)
                // The day adapter is created lazily, so this reuses it when it exists and builds
                // it otherwise.
                if (homeCalendarAdapter != null) {
                    initCalendarRvData(selectTime, "1012")
                    homeCalendarAdapter!!.notifyDataSetChanged()
                }else{
                    setHomeCalendarRv(selectTime)
                }
                // The grid adapter was handed this same map object, so clearing and refilling it,
                // then notifying, updates the day markers without building a new adapter.
                dateListMap.clear()
                initDateListMap(dateListMap)
                calendarAdapter.notifyDataSetChanged()
                //Get the sum of cost for this month
                getMonthCost(calendarDate.time)
                // Re-reads the car, the settings and the lists. initHomeView then redraws the pie
                // chart, the expense list and the badge, and setTable recomputes the statistics
                // without the deleted row.
                initData()
                initHomeView(ztB_AUTO)
                setTable()
            })
        }
    }

    //Set Automobile data
    @Suppress("DEPRECATION")
    private fun initHomeView(ztB_AUTO: ZTB_AUTO) {
        // Queries its own copies of the four lists rather than reading the tb*List fields, so it
        // always reflects the database. The expense list and the pie chart both use the aggregated
        // list from setParChartView.
        view!!.findViewById<TextView>(R.id.expensemonth_tv).text = getString(R.string.ExpenseinthisMonth)
        view!!.findViewById<TextView>(R.id.calendarcontent_tv).text = typeList[typePosition]
        val fuelList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK)
        val serviceList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
        val repairList = mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)
        val otherList = mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, "ZREL_OTHERTYPE", 0)
        // Loaded before setParChartView because that method's comparator looks up zDISPLAYORDER
        // for other-type entries in this list.
        tbOtherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()

        // Counts every other row, including those queryData leaves out of allDataList. With no
        // rows at all, the empty layout is shown, yet setParChartView still runs so the chart gets
        // empty data.
        if (fuelList.size == 0 && serviceList.size == 0 && repairList.size == 0 && otherList.size == 0) {
            view!!.findViewById<ListView>(R.id.homeexpenses_lv).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.havedata_llayout).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.nodata_llayout).visibility = View.VISIBLE
            setParChartView(fuelList, serviceList, repairList, otherList)
        } else {
            view!!.findViewById<ListView>(R.id.homeexpenses_lv).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.havedata_llayout).visibility = View.VISIBLE
            view!!.findViewById<LinearLayout>(R.id.nodata_llayout).visibility = View.GONE
            val dataList=setParChartView(fuelList, serviceList, repairList, otherList)
            view!!.findViewById<ListView>(R.id.homeexpenses_lv).adapter = HomeExpensesAdapter(context, dataList, tbOtherTypeList, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL, isFuel)
        }
        // The badge is recounted on every call, so any reload of the home view also refreshes it.
        setReminderBadge()
    }

    //set the reminder's badge
    private fun setReminderBadge() {
        // With zBADGEON set to 1, a reminder raises the badge count when its remaining distance or
        // its remaining time is zero or less. Only when both are positive is it skipped. Reminders
        // whose zREL_LASTSERVICE is 0 are never counted.
        if (ztB_SETTINGS.zBADGEON == 1) {
            val reminderList = mySqliteOpenHelper.queryZTB_REMINDER(ztB_AUTO.z_PK)
            val remindersList: MutableList<ZTB_REMINDER> = ArrayList()
            var sum = 0
            for (ztbReminder in reminderList) {
                if (ztbReminder.zREL_LASTSERVICE == null || ztbReminder.zREL_LASTSERVICE != 0) {
                    remindersList.add(ztbReminder)
                }
            }
            val servicetypesList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
            val servicesList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
            // With no qualifying reminders or no services, the count stays 0 and the badge is
            // hidden.
            if (remindersList.size > 0 && servicesList.size > 0) {
                for (ztbReminder in remindersList) {
                    getOdomter(ztbReminder, ztB_AUTO, servicesList, servicetypesList)
                    // getOdomter and getTime must both find the reminder's service type and last
                    // service in the lists passed in, because both call first() on their filters.
                    if (getOdomter(ztbReminder, ztB_AUTO, servicesList, servicetypesList) > 0 && getTime(ztbReminder, servicesList, servicetypesList) > 0) {
                        continue
                    }
                    sum++
                }
            }
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            if (sum > 0) {
                view!!.findViewById<TextView>(R.id.badge_tv).setVisibility(View.VISIBLE)
                view!!.findViewById<TextView>(R.id.badge_tv).setText(sum.toString())
            } else {
                view!!.findViewById<TextView>(R.id.badge_tv).setVisibility(View.INVISIBLE)
            }
        } else {
            view!!.findViewById<TextView>(R.id.badge_tv).setVisibility(View.INVISIBLE)
        }
    }

    //init Dialog
    private fun initDialog() {
        // Both dialogs are created with the dialogNoBg style but not shown here. The views are
        // kept in fields so their contents stay reachable after creation.
        dialogView = layoutInflater.inflate(R.layout.autoname_dialog, null)
        autoDialog = AlertDialog.Builder(mContext, R.style.dialogNoBg)
                .setView(dialogView)
                .create()

        typeDialogView = layoutInflater.inflate(R.layout.logtype_dialog, null)
        typeDialog = AlertDialog.Builder(mContext, R.style.dialogNoBg)
                .setView(typeDialogView)
                .create()
    }

    /** 设置监听事件  */
    private fun onClick() {
        // Passes the "Reward_Time" key to showVideoDialog.
        removead_iv.setOnClickListener { showVideoDialog("Reward_Time") }
        // showInterstitialAd is always called first. Settings opens only when that call returns
        // false or the interstitial was not loaded; set stays false if reading the loaded state
        // throws. isChange makes onResume run changeData on return.
        setting_iv.setOnClickListener {
            var set = false
            try {
                set = (activity as MainActivity?)!!.adUtils.mInterstitialAd.isLoaded
            } catch (ignored: Exception) {
            }
            if (!(activity as MainActivity?)!!.showInterstitialAd() || !set) {
                isChange = true
                startActivityIntent(SettingsActivity().javaClass, null)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        // Reports opens whatever showInterstitialAd returns.
        reports_iv.setOnClickListener {
            (activity as MainActivity?)!!.showInterstitialAd()
            startActivityIntent(ReportsActivity().javaClass, null)
            mActivity!!.overridePendingTransition(
                anim.default_activitydone_in,
                anim.default_anim_first
            )
        }
        homeremind_iv.setOnClickListener {
            // Marks that the reminder badge needs recounting when this fragment resumes.
            isReminder = true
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
            // Adding is blocked only when isAddFlag is false and the user has not purchased; then
            // the reward video dialog is offered instead. "From" 0 marks a new entry, and request
            // code 1 routes the result to onActivityResult.
            if (!isAddFlag() && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                // Repeats initData's electric test on the car attribute instead of reading isFuel,
                // so the energy form opens exactly when the parsed zATTRIBUTE1 is 0.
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
        // Same gate and request code as the fuel button, opening the service form.
        addservice_iv.setOnClickListener {
            if (!isAddFlag() && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddServiceActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        // Same gate and request code, opening the repair form.
        addrepair_iv.setOnClickListener {
            if (!isAddFlag() && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddRepairActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        // Same gate and request code, opening the other-expense form.
        addother_iv.setOnClickListener {
            if (!isAddFlag() && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddOtherActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        // The four layout rows repeat the four icon buttons' behaviour, so a change to one pair
        // has to be made in both.
        addfuel_llayout.setOnClickListener {
            if (!isAddFlag() && !havePurchased) showVideoDialog("Reward_Remaining") else {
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
            if (!isAddFlag() && !havePurchased) showVideoDialog("Reward_Remaining") else {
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
            if (!isAddFlag() && !havePurchased) showVideoDialog("Reward_Remaining") else {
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
            if (!isAddFlag() && !havePurchased) showVideoDialog("Reward_Remaining") else {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                startActivityResult(AddOtherActivity().javaClass, bundle, 1)
                mActivity!!.overridePendingTransition(
                    anim.default_activitydone_in,
                    anim.default_anim_first
                )
            }
        }
        // Acts only while the back side shows. It restyles the two segment buttons, then flips to
        // the front.
        overview_iv.setOnClickListener {
            if (isShowBack) {
                overview_iv.background = resources.getDrawable(R.drawable.setting_shapeleftwhite)
                overview_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_btn_overview_sel2x))
                calendar_iv.background = resources.getDrawable(R.drawable.setting_shaperight)
                calendar_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_btn_calendar2x))
                flipView()
            }
        }
        // Acts only while the front side shows, restyling the buttons the other way before
        // flipping to the back.
        calendar_iv.setOnClickListener {
            if (!isShowBack) {
                calendar_iv.background = resources.getDrawable(R.drawable.setting_shaperightwhite)
                calendar_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_btn_calendar_sel2x))
                overview_iv.background = resources.getDrawable(R.drawable.setting_shapeleft)
                overview_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_btn_overview2x))
                 flipView()
            }

        }
        // gvDataList labels are strings, so Integer.valueOf turns them into day numbers for the
        // month tests and for DAY_OF_MONTH.
        calendar_gv.onItemClickListener = OnItemClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            val calendar: Calendar
            // Cells in the first row with a large day number belong to the previous month
            if (position < 6 && Integer.valueOf(gvDataList[position]) > 7) {
                // Previous-month cells switch the grid to the previous month, where lastMonth
                // selects day 1 and loads its entries.
                lastMonth()
                // With isClickCalander set, a later changeData restores lastselectPosition instead
                // of the default selection.
                isClickCalander = true
                // Read after lastMonth has rebuilt the adapter, so this records the new grid's
                // selected cell.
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
            // The flag passed to selectPosition is true only when the grid shows the current
            // month, that is when selectNum is 0.
            if (selectNum == 0) calendarAdapter.selectPosition(position, true) else calendarAdapter.selectPosition(
                position,
                false
            )
            calendar = Calendar.getInstance()
            calendar.timeInMillis = calendarDate.time
            // The clicked day is placed in the shown month, because calendarDate is day 1 of that
            // month. For example, tapping a cell labelled 15 loads the 15th.
            calendar[Calendar.DAY_OF_MONTH] = Integer.valueOf(gvDataList[position])
            initCalendarRvData(
                calendar.timeInMillis,
                "341"
            ) //给日历列表数据
            // The day list must already exist here, which the first onResume ensures through
            // setHomeCalendarRv.
            homeCalendarAdapter!!.notifyDataSetChanged()
            isClickCalander = true
            // Kept so changeData can reselect this cell after the grid is rebuilt.
            lastselectPosition = calendarAdapter.selectNum
        }
        autoname_llayout.setOnClickListener(AutoButtonClickListener(this))
        calendarcontent_llayout.setOnClickListener(TypeButtonClickListener(this))
    }

    // Moves the grid one month forward, slides it up from below over 500 ms, then loads day 1's
    // entries and the month's cost.
    private fun nextMonth() {
        var position = -1
        selectNum += 1
        // hasDataType 2 makes initCalendarGvData select day 1 of the new month.
        setCalendarGv(selectNum, false, 2) //给日历表格数据
        // The new adapter does not know the type filter, so selectType is passed to it again.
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
        calendar[Calendar.DAY_OF_MONTH] = Integer.valueOf(gvDataList[position])
        // setHomeCalendarRv builds a fresh day adapter over dataList, so even the first navigation
        // before any resume gets a working day list.
        setHomeCalendarRv(calendar.timeInMillis)
        getMonthCost(calendar.timeInMillis)
    }

    // Mirrors nextMonth, but the negative height slides the grid in from above.
    private fun lastMonth() {
        val animationSet = AnimationSet(true)
        selectNum--
        setCalendarGv(selectNum, false, 2)
        // Reapplies the type filter colours, because setCalendarGv just made a new adapter.
        calendarAdapter.showTypeCorlor(selectType)
        val height = -view!!.findViewById<GridView>(R.id.calendar_gv).height.toFloat()
        val translateAnimation =
            TranslateAnimation(0f, 0f, height, 0f)
        translateAnimation.duration = 500
        animationSet.addAnimation(translateAnimation)
        view!!.findViewById<GridView>(R.id.calendar_gv).startAnimation(animationSet)

        val currentDate = Calendar.getInstance()
        currentDate.timeInMillis = calendarDate.time
        var position = -1
        for (i in gvDataList) {
            if (i == "1") {
                position = gvDataList.indexOf(i)
                break
            }
        }
        // This is only valid because the grid always contains a "1". If it did not, position would
        // stay -1 and the lookup would throw.
        val day = gvDataList[position]
        currentDate.set(Calendar.DAY_OF_MONTH, day.toInt())

        // Loads day 1 of the newly shown month, so the selection and the day list agree.
        setHomeCalendarRv(currentDate.timeInMillis)
        getMonthCost(currentDate.timeInMillis)
    }

    // Sums zCOST over the month that contains firTime, counting only the log types allowed by
    // selectType, and shows the total with the currency prefix and zCOSTDIGITALDECIMAL decimals.
    // Both bounds are strict, so a row stored exactly at either bound is left out.
    fun getMonthCost(firTime: Long) {
        var allMonthCost = 0.0
        val calendar = Calendar.getInstance()
        calendar.timeInMillis = firTime
        // Day 1 at 00:00:00. The millisecond field keeps its value from the current time.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0, 0)
        val firstTime = calendar.timeInMillis
        // getActualMaximum gives the real length of the month, for example 28 or 29 in February,
        // and the time is then pushed to 23:59:59 on that day.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH))
        calendar.set(Calendar.HOUR_OF_DAY, 23)
        calendar.set(Calendar.MINUTE, 59)
        calendar.set(Calendar.SECOND, 59)
        // Reloads the lists first, so the sum includes rows added or deleted since the last load.
        queryData()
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
        // Uses tbOtherList, which holds every other row, including those left out of allDataList.
        if (selectType == 0 || selectType == 4) {
            val findOtherList =
                tbOtherList.filter { StorageTime.getTime(it.zDATE!!) > firstTime && StorageTime.getTime(it.zDATE!!) < calendar.timeInMillis }
            for (item in findOtherList) {
                allMonthCost += item.zCOST
            }
        }
        // For example, a moneyUnit of "$" and a total of 123.456 with two cost decimals shows as
        // "$" followed by the value roundToScale returns.
        view!!.findViewById<TextView>(R.id.monthcost_tv).text =
            (moneyUnit + SystemUtil.roundToScale(
                allMonthCost.toString(),
                ztB_SETTINGS.zCOSTDIGITALDECIMAL
            ))
    }

    // Returns true when the stored "Reward_Remaining" count is above 0; an unset key counts as 50.
    // The add buttons open their form when this is true or the user has purchased.
    fun isAddFlag(): Boolean {
        var isAdd = true
        val rewardRemain = preferences.getInt("Reward_Remaining", 50)
        val listTb =
            arrayListOf<String>("ZTB_FUEL", "ZTB_SERVICE", "ZTB_REPAIR", "ZTB_OTHER")
        mySqliteOpenHelper.getDataNum(listTb)
        if (rewardRemain > 0) {
            isAdd = true
        } else {
            isAdd = false
        }
        return isAdd
    }

    // isFromTime is true only on the first build from initView, and hasDataType is 2 for month
    // navigation and 1 for changeData. They decide which cell is selected and whether the day list
    // is reloaded here.
    private fun setCalendarGv(selectNum: Int, isFromTime: Boolean, hasDataType: Int) {
        // Month navigation, or a rebuild after a grid click, selects day 1. The first build
        // selects today, and a changeData without a prior click keeps today only for the current
        // month.
        if ((isClickCalander && !isFromTime) || hasDataType == 2) {
            initCalendarGvData(selectNum, false)
        } else {
            initCalendarGvData(selectNum, true)
        }
        // Gets the fresh gvDataList, maxMonthDay and selectPosition from initCalendarGvData, plus
        // the shared dateListMap used for day markers.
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

        // Only the changeData call reaches this block. It restores the earlier selection and
        // reloads that day's entries so the day list matches the rebuilt grid.
        if (!isFromTime && hasDataType == 1) {
            if (isClickCalander) {
                calendarAdapter.selectPosition(lastselectPosition, false)
                // If the remembered cell is a previous-month cell, lastMonth takes over and
                // returns, so the code below does not also load that cell's day.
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
                // Without a prior grid click, the selection from initCalendarGvData is reapplied.
                // It is today in the current month and day 1 otherwise.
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

    // Rebuilds the day markers, then builds the cell labels for the month monthNum months from
    // today and records calendarDate, maxMonthDay and the default selectPosition. Calendar is
    // lenient, so month 11 plus 1 rolls into January of the next year.
    private fun initCalendarGvData(monthNum: Int, isFromTime: Boolean) {
        this@HomeFragment.dateListMap.clear()
        initDateListMap(dateListMap)
        val calendar = Calendar.getInstance()
        val year = calendar.get(Calendar.YEAR)
        val monthMonth = calendar.get(Calendar.MONTH)
        // Today's day of month, used to preselect today when the current month is shown.
        val dayN = calendar.get(Calendar.DAY_OF_MONTH)
        val firstDayOfWeek = calendar.get(Calendar.DAY_OF_MONTH)
        calendar.set(year, monthMonth + monthNum, 1, 0, 0, 0)
        calendarDate = Date(calendar.timeInMillis)
        // Calendar.SUNDAY is 1, so this value minus 1 is the number of leading cells. For example,
        // a month starting on Wednesday (4) gets 3.
        val currentDateSta = calendar.get(Calendar.DAY_OF_WEEK)
        maxMonthDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        // The header shows the month and year in the device locale's format.
        view!!.findViewById<TextView>(R.id.calendartime_tv).text =
            DateFormatUtils.getLocaleMonthAndYearFormat()
                .format(calendar.timeInMillis)
        gvDataList.clear()
        // Fill the leading cells with the trailing days of the previous month
        if (currentDateSta > Calendar.SUNDAY) {
            // Day numbers 0, -1 and -2 roll back into the previous month. For 3 leading cells
            // after a 30-day month they give the labels 28, 29 and 30.
            for (i in currentDateSta - 1 downTo 1) {
                calendar.set(year, monthMonth + monthNum, -i + 1, 0, 0, 1)
                val gridItemDay = calendar.get(Calendar.DAY_OF_MONTH)
                gvDataList.add(gridItemDay.toString())
            }
        }
        // Five rows are the minimum. For example, a 31-day month starting on Friday needs 5 + 31 =
        // 36 cells, which is rounded up to 42, leaving 6 cells for the next month.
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
            // Numbers past maxMonthDay restart at 1 as the next month's days. For example, with 31
            // days, i = 32 gives the label 1.
            if (i > maxMonthDay) {
                gvDataList.add(((i) - maxMonthDay).toString())
            } else {
                gvDataList.add(i.toString())
                // Day 1 is selected for any build that is not a first build, and today is selected
                // only on a first build of the current month. Otherwise selectPosition keeps its
                // previous value.
                if (i == 1 && !isFromTime) {
                    selectPosition = gvDataList.size - 1
                } else if (monthNum == 0 && i == dayN && isFromTime) {
                    selectPosition = gvDataList.size - 1
                }
            }
        }
    }

    // Groups all entries by their formatted date
    private fun initDateListMap(dateListMap: HashMap<String, java.util.ArrayList<ZTB_LOGBASE>>) {
        for (fuels in tbFuelList) {
            val data = gvDateFormat.format(StorageTime.getTime(fuels.zDATE!!))
            if (dateListMap.containsKey(data)) {
                val currentDateList = dateListMap[data]
                currentDateList!!.add(fuels)
            } else {
                val newDateList: java.util.ArrayList<ZTB_LOGBASE> = java.util.ArrayList()
                newDateList.add(fuels)
                dateListMap[data] = newDateList
            }
        }
        for (service in tbServiceList) {
            val data = gvDateFormat.format(StorageTime.getTime(service.zDATE!!))
            if (dateListMap.containsKey(data)) {
                val currentDateList = dateListMap[data]
                currentDateList!!.add(service)
            } else {
                val newDateList: java.util.ArrayList<ZTB_LOGBASE> = java.util.ArrayList()
                newDateList.add(service)
                dateListMap[data] = newDateList
            }
        }
        for (repairs in tbRepairList) {
            val data = gvDateFormat.format(StorageTime.getTime(repairs.zDATE!!))
            if (dateListMap.containsKey(data)) {
                val currentDateList = dateListMap[data]
                currentDateList!!.add(repairs)
            } else {
                val newDateList: java.util.ArrayList<ZTB_LOGBASE> = java.util.ArrayList()
                newDateList.add(repairs)
                dateListMap[data] = newDateList
            }
        }
        for (others in tbOtherList) {
            val data = gvDateFormat.format(StorageTime.getTime(others.zDATE!!))
            if (dateListMap.containsKey(data)) {
                val currentDateList = dateListMap[data]
                currentDateList!!.add(others)
            } else {
                val newDateList: java.util.ArrayList<ZTB_LOGBASE> = java.util.ArrayList()
                newDateList.add(others)
                dateListMap[data] = newDateList
            }
        }
    }

    // Loads the day's entries, then installs a new layout manager and a new adapter over dataList.
    // Tapping a row opens its edit form with "From" 1 and the row's Z_PK; isRefresh makes onResume
    // reload the day when the form closes.
    fun setHomeCalendarRv(startTime: Long) {
        initCalendarRvData(startTime, "613")
        view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).layoutManager = LinearLayoutManager(mContext)
        homeCalendarAdapter = HomeCalendarAdapter(mContext, dataList, mySqliteOpenHelper)
        view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).adapter = homeCalendarAdapter
        homeCalendarAdapter!!.addItemClick(object : SetRepairTypeAdapter.RepairTypeItemClickListener {
            override fun onItemClickListener(view: View, position: Int) {
                isRefresh = true
                val logbaseList = dataList[position]
                val bundle = Bundle()
                bundle.putInt("From", 1)
                if (logbaseList.zlOG_TYPE == 0) {
                    // A fuel-type row opens the energy form when the car is not in fuel mode, so
                    // the same table serves both.
                    if (isFuel) {
                        bundle.putInt("Z_PK", logbaseList.z_PK)
                        startActivityIntent(AddFuelsActivity().javaClass, bundle)
                    } else {
                        bundle.putInt("Z_PK", logbaseList.z_PK)
                        startActivityIntent(AddEnergyActivity().javaClass, bundle)
                    }
                    mActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
                } else if (logbaseList.zlOG_TYPE == 1) {
                    bundle.putInt("Z_PK", logbaseList.z_PK)
                    startActivityIntent(AddServiceActivity().javaClass, bundle)
                    mActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
                } else if (logbaseList.zlOG_TYPE == 2) {
                    bundle.putInt("Z_PK", logbaseList.z_PK)
                    startActivityIntent(AddRepairActivity().javaClass, bundle)
                    mActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
                } else if (logbaseList.zlOG_TYPE == 3) {
                    bundle.putInt("Z_PK", logbaseList.z_PK)
                    startActivityIntent(AddOtherActivity().javaClass, bundle)
                    mActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
                }
            }
        })
    }

    // Fills dataList with the entries of the selected type that fall on the day of startTime
    fun initCalendarRvData(startTime: Long, from: String) {
        // Shown again each time, which undoes any hiding done by the layout.
        view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).visibility = View.VISIBLE
        val cal = Calendar.getInstance()
        cal.timeInMillis = startTime
        // The Kotlin index set calls Calendar.set with year, month, date, hour, minute and second,
        // clearing the time to 00:00:00 while the millisecond field stays as it was.
        cal[cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DATE], 0, 0] = 0
        val timestampfrom = cal.timeInMillis
        // The window spans 24 hours from that start, with strict bounds on both sides.
        val timestampto = timestampfrom + 24 * 60 * 60 * 1000
        // Remembered so a delete or resume can reload this same day.
        selectTime = timestampfrom
        // Reloads the lists first, so an edit made in another activity shows up.
        queryData()
        dataList.clear()
        if (selectType == 0 || selectType == 1) {
            val filter_tb_fuel_data =
                tbFuelList.filter { StorageTime.getTime(it.zDATE!!) > timestampfrom && StorageTime.getTime(it.zDATE!!) < timestampto }
            for (fuel in filter_tb_fuel_data) {
                dataList.add(fuel)
                val repairCost = fuel.zCOST
            }
        }
        if (selectType == 0 || selectType == 2) {
            val filter_tb_service_data =
                tbServiceList.filter { StorageTime.getTime(it.zDATE!!) > timestampfrom && StorageTime.getTime(it.zDATE!!) < timestampto }
            for (service in filter_tb_service_data) {
                dataList.add(service)
                val repairCost = service.zCOST
            }
        }
        if (selectType == 0 || selectType == 3) {
            val filter_tb_repair_data =
                tbRepairList.filter { StorageTime.getTime(it.zDATE!!) > timestampfrom && StorageTime.getTime(it.zDATE!!) < timestampto }
            for (repair in filter_tb_repair_data) {
                dataList.add(repair)
                val repairCost = repair.zCOST
            }
        }
        if (selectType == 0 || selectType == 4) {
            val filter_tb_other_data =
                tbOtherList.filter { StorageTime.getTime(it.zDATE!!) > timestampfrom && StorageTime.getTime(it.zDATE!!) < timestampto }
            for (others in filter_tb_other_data) {
                dataList.add(others)
                val otherCost = others.zCOST
            }
        }
    }

    // Loads the four flip animators. Each flip draws snapshot images over the real layouts, and
    // these end listeners hide the image whose in-animation has finished, so the real layout below
    // shows through again.
    fun initAnimators() {
        mRightInSet = AnimatorInflater.loadAnimator(context, R.animator.anim_rightin) as AnimatorSet
        mRightOutSet = AnimatorInflater.loadAnimator(context, R.animator.anim_out) as AnimatorSet
        mLeftInSet = AnimatorInflater.loadAnimator(context, R.animator.anim_in) as AnimatorSet
        mLeftOutSet = AnimatorInflater.loadAnimator(context, R.animator.anim_leftout) as AnimatorSet
        mLeftInSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                view!!.findViewById<ImageView>(R.id.homebacklayout_iv).visibility = View.GONE
            }
        })
        mRightInSet.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                view!!.findViewById<ImageView>(R.id.homefrontlayout_iv).visibility = View.GONE
            }
        })
    }

    // Fills the distance and fuel totals, the drive-after message and the three-row statistics
    // table. Sorting allDataList by zODOMETER reorders that shared list in place. The distance is
    // the highest reading minus the lowest: for example, 1200, 1500 and 1350 give 300.
    private fun setTable(){
        if (allDataList.size>1){
            Collections.sort(allDataList) { o1, o2 -> o1.zODOMETER.compareTo(o2.zODOMETER) }
            var odomterTotal = allDataList[allDataList.size-1].zODOMETER - allDataList[0].zODOMETER
            view!!.findViewById<TextView>(R.id.allodomter_tv).text = " ${roundToScale(odomterTotal.toString(),ztB_SETTINGS.zODOMETERDIGITALDECIMAL)} $odomterUnit"
        }else{
            // With zero or one row no span exists, so 0 is shown.
            view!!.findViewById<TextView>(R.id.allodomter_tv).text = " 0 $odomterUnit"
        }
        var fuelTotal:Double = 0.0
        for (fuel in tbFuelList){
            if (isFuel){
                // Fuel mode sums zFUELCHARGE, and energy mode sums zREL_ZFUELCHARGE from the same
                // rows.
                fuelTotal +=fuel.zFUELCHARGE
            }else{
                fuelTotal +=fuel.zREL_ZFUELCHARGE
            }
        }
        view!!.findViewById<TextView>(R.id.allfuel_tv).text = "${roundToScale(fuelTotal.toString(),ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)} $fuelUnit"
        // Refills costKmList and zFuelEconomyList before they are read below.
        getFuelEconomy()
        var costTotal:Double = 0.0
        for (d in costKmList){
            costTotal +=d
        }
        var zFuelEconomyTotal:Double = 0.0
        for (d in zFuelEconomyList){
            zFuelEconomyTotal +=d
        }
        // This local list shadows the typeList field. It holds the first column of the table: a
        // title row, then the economy row, then the cost-per-distance row.
        var typeList = arrayListOf<String>(
            if (isFuel) getString(R.string.FuelStatisticsHomeReport) else getString(R.string.Statistics),
            fuelEcononmyUnit,"Cost/$odomterUnit"
        )
        // The NA text stays in every cell when no economy value exists.
        var lastEconomy = getString(R.string.NA)
        var lastCost = getString(R.string.NA)
        var minEconomy = getString(R.string.NA)
        var minCost = getString(R.string.NA)
        var maxEconomy = getString(R.string.NA)
        var maxCost = getString(R.string.NA)
        var avgEconomy = getString(R.string.NA)
        var avgCost = getString(R.string.NA)
        // This branch reads the last element of costKmList and the first (newest) of tbFuelList,
        // so both must be non-empty whenever zFuelEconomyList is.
        if (zFuelEconomyList.size>0){
            view!!.findViewById<LinearLayout>(R.id.driveafter_llayout).visibility = View.VISIBLE
            lastEconomy = roundToScale(zFuelEconomyList[zFuelEconomyList.size-1].toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            lastCost = roundToScale(costKmList[costKmList.size-1].toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            minEconomy = roundToScale(Collections.min(zFuelEconomyList).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            minCost = roundToScale(Collections.min(costKmList).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            avgEconomy = roundToScale((zFuelEconomyTotal/zFuelEconomyList.size).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            avgCost = roundToScale((costTotal/costKmList.size).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            maxEconomy = roundToScale(Collections.max(zFuelEconomyList).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            maxCost = roundToScale(Collections.max(costKmList).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            roundToScale((zFuelEconomyTotal/zFuelEconomyList.size).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            val fuel = tbFuelList[0]
            var zDriverAfter:Int
            if (isFuel){
                // A tank status of 1 takes the car's zOILVOLUME as the amount available. A
                // remaining-unknown flag hides the message, and otherwise the amount is
                // zFUELCHARGE plus zREMAINING.
                if (fuel.zTANKSTATUS == 1){
                    zDriverAfter = getDriverAfter(zfueleconomyunit,ztB_SETTINGS.zFUELUNIT,ztB_AUTO.zOILVOLUME.toString(),
                        ztB_SETTINGS.zODOMETERUNIT,(zFuelEconomyTotal/zFuelEconomyList.size).toString())
                }else if(fuel.zREMAININGUNKNOWN == 1){
                     view!!.findViewById<LinearLayout>(R.id.driveafter_llayout).visibility = View.INVISIBLE
                    zDriverAfter = 0
                }else{
                    var fuelTotal:Double = fuel.zFUELCHARGE + fuel.zREMAINING
                    zDriverAfter = getDriverAfter(zfueleconomyunit,ztB_SETTINGS.zFUELUNIT,fuelTotal.toString(),
                        ztB_SETTINGS.zODOMETERUNIT,(zFuelEconomyTotal/zFuelEconomyList.size).toString())
                }
            }else{
                // remaining energy = capacity stored in the auto's plist attribute * remaining percentage
                var zRelRemaining = fuel.zRELREMAINING.toInt()
                // For example, a parsed capacity of 60 and a zRELREMAINING of 40 give 60 × 40 /
                // 100 = 24.0.
                var energyRemaining = ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE2!!).toDouble() * zRelRemaining / 100
                zDriverAfter = getEnergyDriverAfter(zfueleconomyunit,ztB_SETTINGS.zODOMETERUNIT
                    ,energyRemaining.toString(),(zFuelEconomyTotal/zFuelEconomyList.size).toString())
            }
            if (isFuel){
                // The string resource takes the number and the distance unit as its two format
                // arguments. The number text is passed on separately to setSpanText.
                var afterDriver:String = String.format(getString(R.string.Youcouldstilldriveafterlastfilledup), " $zDriverAfter"," $odomterUnit")
                setSpanText(afterDriver, view!!.findViewById<TextView>(R.id.driveafter_tv), zDriverAfter.toString())
            }else{
                var afterDriver:String = String.format(getString(R.string.Youcouldstilldriveafterlastcharged), " $zDriverAfter"," $odomterUnit")
                setSpanText(afterDriver, view!!.findViewById<TextView>(R.id.driveafter_tv), zDriverAfter.toString())
            }
        }else{
           view!!.findViewById<LinearLayout>(R.id.driveafter_llayout).visibility = View.INVISIBLE
        }
        // Each list is one table column across the three rows, with its header first, then the
        // economy value, then the cost value.
        var last = arrayListOf<String>(getString(R.string.Last),lastEconomy,lastCost)
        var min = arrayListOf<String>(getString(R.string.Min),minEconomy,minCost)
        var avg = arrayListOf<String>(getString(R.string.Avg),avgEconomy,avgCost)
        var max = arrayListOf<String>(getString(R.string.Max),maxEconomy,maxCost)
        var data = ArrayList<HashMap<String, Any?>>()
        // Each loop pass builds one row map, taking entry i from every column. The keys must match
        // the from-array given to SimpleAdapter below.
        for (i in typeList.indices){
            var map: HashMap<String,Any?> = HashMap()
            map.put("typename",typeList[i])
            map.put("last",last[i])
            map.put("min",min[i])
            map.put("avg",avg[i])
            map.put("max",max[i])
            data.add(map)
        }
        // SimpleAdapter maps the five keys to the five text views by position, so both arrays must
        // keep the same order.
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


    //翻转动画
    fun flipView() {
        // Takes snapshots of both layouts into the overlay images, animates the images, and swaps
        // the real layouts' visibility. The swap is posted to the UI thread from a short-lived
        // thread, so it runs right after this click handler rather than after the animation, and
        // the overlay hides the swap until the end listeners remove it.
        if (!isShowBack) {//当前显示的是正面
            //将正面布局的截图设置给正面翻转图片
            requireView().findViewById<ImageView>(R.id.homefrontlayout_iv).setImageBitmap(convertViewToBitmap(requireView().findViewById(R.id.homefront_llayout)))
            //将背面布局的截图设置给背面翻转图片
            requireView().findViewById<ImageView>(R.id.homebacklayout_iv).setImageBitmap(convertViewToBitmap(requireView().findViewById(R.id.homeback_llayout)))
            //设置将要执行的动画
            mRightOutSet.setTarget(requireView().findViewById<ImageView>(R.id.homefrontlayout_iv))
            mLeftInSet.setTarget(requireView().findViewById<ImageView>(R.id.homebacklayout_iv))
            //设置可见
            requireView().findViewById<ImageView>(R.id.homefrontlayout_iv)!!.visibility = View.VISIBLE
            //开始动画
            mRightOutSet.start()
            mLeftInSet.start()
            //开异步线程改变正反面布局的是否显示

            Thread(Runnable {
                // The worker thread does nothing but post to the UI thread; if the fragment has no
                // activity by then, the swap is skipped.
                activity?.runOnUiThread {
                    requireView().findViewById<View>(R.id.homefront_llayout).visibility = View.GONE
                    requireView().findViewById<View>(R.id.homeback_llayout).visibility = View.VISIBLE
                }
            }).start()
            // Set at once, not when the animation ends, so a second tap during the flip already
            // sees the new side.
            isShowBack = true
        } else {
            //将正面布局的截图设置给正面翻转图片
            requireView().findViewById<ImageView>(R.id.homefrontlayout_iv).setImageBitmap(convertViewToBitmap(requireView().findViewById(R.id.homefront_llayout)))
            //将背面布局的截图设置给背面翻转图片
            requireView().findViewById<ImageView>(R.id.homebacklayout_iv).setImageBitmap(convertViewToBitmap(requireView().findViewById(R.id.homeback_llayout)))

            mRightInSet.setTarget(requireView().findViewById<ImageView>(R.id.homefrontlayout_iv))
            mLeftOutSet.setTarget(requireView().findViewById<ImageView>(R.id.homebacklayout_iv))
            //设置背面图片为可见
            requireView().findViewById<ImageView>(R.id.homebacklayout_iv)!!.visibility = View.VISIBLE
            //开始动画
            mRightInSet.start()
            mLeftOutSet.start()
            Thread(Runnable {
                activity?.runOnUiThread {
                    requireView().findViewById<View>(R.id.homeback_llayout).visibility = View.GONE
                    requireView().findViewById<View>(R.id.homefront_llayout).visibility = View.VISIBLE
                }
            }).start()
            isShowBack = false
        }
    }

    //获得View的bitmap格式
    fun convertViewToBitmap(view: View):Bitmap{
        // Forces the view to the full screen width and the root height minus 75 dp before drawing
        // it. For example, a 1800-pixel root at density 3 gives 1800 − 225 = 1575 pixels. The
        // layout has to be measured and laid out at that size, or its drawing cache would not have
        // the size used by the flip overlay.
        val homeheight = requireView().findViewById<LinearLayout>(R.id.homeroot_llayout).height- DensityUtil.dip2px(context,75f)
        //测量使得view指定大小
        val measuredWidth: Int = View.MeasureSpec.makeMeasureSpec(DensityUtil.getDisplayMetricsWidth(context),
            View.MeasureSpec.EXACTLY)
        val measuredHeight: Int = View.MeasureSpec.makeMeasureSpec(homeheight, View.MeasureSpec.EXACTLY)
        view.measure(measuredWidth, measuredHeight)
        //调用layout方法布局后，可以得到view的尺寸大小
        view.layout(0, 0, DensityUtil.getDisplayMetricsWidth(context), homeheight)
        // The drawing cache is turned on and built, and the returned bitmap is the cache, so it
        // belongs to the view.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        return view.drawingCache
    }

    //设置摄像头距离
    fun setCameraDistance(){
        // Gives the same distance to the root, both real layouts and both overlays, so they all
        // rotate with the same perspective.
        val scale: Float = resources.displayMetrics.density * DISTANCE
        requireView().findViewById<LinearLayout>(R.id.homeroot_llayout).cameraDistance=scale
        requireView().findViewById<View>(R.id.homeback_llayout).cameraDistance=scale
        requireView().findViewById<View>(R.id.homefront_llayout).cameraDistance=scale
        requireView().findViewById<ImageView>(R.id.homefrontlayout_iv).cameraDistance=scale
        requireView().findViewById<ImageView>(R.id.homebacklayout_iv).cameraDistance=scale
    }



    // Collapses the logs into one cost entry per other type plus one synthetic entry each for
    // fuel, services and repairs, skipping empty lists. The list is sorted, fed to the pie chart
    // and returned for the expense list. For each other type, the last row of its group has its
    // zCOST overwritten with the group total; for example, rows of 10 and 15 become one entry of
    // 25.
    private fun setParChartView(fuelZTBList:ArrayList<ZTB_FUEL>, serviceZTBList : ArrayList<ZTB_SERVICE>, accidentZTBList:ArrayList<ZTB_REPAIR>, otherZTBList:ArrayList<ZTB_OTHER>):ArrayList<ZTB_LOGBASE>{
        val datalist = ArrayList<ZTB_LOGBASE>()

        val datalist2 =  ArrayList<Double>()
        // Groups other rows by zREL_OTHERTYPE, keeping their original order within each group.
        val mapkey2 = HashMap<Int, ArrayList<ZTB_OTHER>>()
        for (index in otherZTBList.indices){
            val other = otherZTBList[index]
            val key = other.zREL_OTHERTYPE
            if (mapkey2.containsKey(key)){
                mapkey2[key]!!.add(other)
            }else{
                val otherlist = ArrayList<ZTB_OTHER>()
                otherlist.add(other)
                mapkey2[key] = otherlist
                }
            }
        for (key in mapkey2.keys){
            val otherDatalist = mapkey2[key]!!
            var eachOtherCost = 0.0
            for (index in otherDatalist.indices){

                eachOtherCost += otherDatalist[index].zCOST

                if (index == otherDatalist.size - 1){
                    otherDatalist[index].zCOST = eachOtherCost
                    datalist.add(otherDatalist[index])
                }

            }
        }
        var eachFuelCost = 0.0

        for (index in fuelZTBList.indices) {

            eachFuelCost += fuelZTBList[index].zCOST

            if (index == fuelZTBList.size - 1) {
                // The fuel total is carried in a new ZTB_OTHER with zlOG_TYPE 0, so every pie
                // entry has the same shape as the other-type entries.
                val logTypeFuel = ZTB_OTHER()
                logTypeFuel.zCOST = eachFuelCost
                logTypeFuel.zlOG_TYPE = 0
                datalist.add(logTypeFuel)

            }
        }

        var eachServiceCost = 0.0

        for (index in serviceZTBList.indices){

            eachServiceCost += serviceZTBList[index].zCOST

            if (index == serviceZTBList.size - 1){
                val logTypeService = ZTB_OTHER()
                logTypeService.zCOST = eachServiceCost
                logTypeService.zlOG_TYPE = 1
                datalist.add(logTypeService)

            }
        }

        var eachRepairCost = 0.0
        for (index in accidentZTBList.indices){

            eachRepairCost +=  accidentZTBList[index].zCOST

            if (index == accidentZTBList.size - 1){
                val logTypeRepair = ZTB_OTHER()
                logTypeRepair.zCOST =  eachRepairCost
                logTypeRepair.zlOG_TYPE = 2
                datalist.add(logTypeRepair)

            }
        }


        Collections.sort(datalist, object : Comparator<ZTB_LOGBASE> {
            public override fun compare(lhs: ZTB_LOGBASE, rhs: ZTB_LOGBASE): Int {
                // d is rhs.zCOST − lhs.zCOST. A d strictly between 0 and 1 returns 1, a negative d
                // returns −1, and a d of 1 or more returns its integer part, so larger costs come
                // first: for 12.5 against 12.9, d = 0.4 gives 1. On equal cost, the lower
                // zlOG_TYPE comes first, and two other-type entries are ordered by descending
                // zDISPLAYORDER.
                return if (rhs.zCOST - lhs.zCOST > 0 && rhs.zCOST - lhs.zCOST < 1) 1 else if (rhs.zCOST - lhs.zCOST < 0) -1 else if ((rhs.zCOST - lhs.zCOST).toInt() != 0) (rhs.zCOST - lhs.zCOST).toInt() else if ((rhs.zlOG_TYPE - lhs.zlOG_TYPE) > 0) -1 else if ((rhs.zlOG_TYPE - lhs.zlOG_TYPE) < 0) 1 else if ((lhs.zlOG_TYPE == 3)) {
                    val lhsOther = lhs as ZTB_OTHER
                    val rhsOther = rhs as ZTB_OTHER

                    // first() throws NoSuchElementException if an other row points at a type
                    // missing from tbOtherTypeList.
                    val otherTypeList =  tbOtherTypeList.filter { it.z_PK == lhsOther.zREL_OTHERTYPE }.first()
                    val right_otherTypeList =  tbOtherTypeList.filter { it.z_PK == rhsOther.zREL_OTHERTYPE }.first()
                    right_otherTypeList.zDISPLAYORDER - otherTypeList.zDISPLAYORDER

                } else {
                    0
                }
            }
        })
        for (index in  datalist.indices){
            // The cost values are passed in the same sorted order, so the chart values and the
            // entries set by setHomeData stay matched.
            datalist2.add(datalist[index].zCOST)
        }

        requireView().findViewById<CustomPiechart>(R.id.piechart_view).setHomeData(datalist,mySqliteOpenHelper)
        requireView().findViewById<CustomPiechart>(R.id.piechart_view).setData(datalist2,moneyUnit,ztB_SETTINGS.zCOSTDIGITALDECIMAL,0)
        return datalist
    }


    // A settings return runs the full changeData, which already reloads the day list, so isRefresh
    // is cleared to skip a second load. A reminders return only recounts the badge. The isRefresh
    // branch relies on calendarAdapter and calendarDate set in initView, and on the first resume
    // it builds the day adapter for today.
    override fun onResume() {
        super.onResume()

        if (isChange) {
            changeData()
            isChange = false
            isRefresh = false
        } else if (isReminder) {
            setReminderBadge()
            isReminder = false
        }

        if (isRefresh) {
            if (homeCalendarAdapter != null) {
                initCalendarRvData(selectTime, "1012")
                homeCalendarAdapter!!.notifyDataSetChanged()
            } else {
                setHomeCalendarRv(selectTime)
            }

            // Rebuilds the shared map, so the grid markers include rows edited in other screens.
            dateListMap.clear()
            initDateListMap(dateListMap)
            calendarAdapter.notifyDataSetChanged()

            getMonthCost(calendarDate.time)
            isRefresh = false
        }

        // When Constants.getADFlag returns true for this key, the remove-ad icon is hidden on
        // every resume.
        if (Constants.getADFlag("com.velrevio.autoexpense.ads", requireContext())) {
            requireView().findViewById<ImageView>(R.id.removead_iv).visibility = View.INVISIBLE
        }
        setWeekTv()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

    }


    // Labels the seven weekday headers with short localised names, taking each day of the current
    // week from Calendar. Only the weekday name is used, so it does not matter which week a date
    // falls in.
    private fun setWeekTv(){
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("EE", SystemUtil.getSystemLanguageLocale())
        var eachDayDate = ""

        cal.timeInMillis = System.currentTimeMillis()
        // Setting DAY_OF_WEEK moves the date within the current Sunday-first week, keeping the
        // time of day.
        cal[Calendar.DAY_OF_WEEK] = Calendar.SUNDAY
        eachDayDate = dateFormat.format(cal.timeInMillis)

        requireView().findViewById<TextView>(R.id.sunday_tv).text = eachDayDate
        cal[Calendar.DAY_OF_WEEK] = Calendar.MONDAY
        eachDayDate = dateFormat.format(cal.timeInMillis)

        requireView().findViewById<TextView>(R.id.monday_tv).text = eachDayDate
        cal[Calendar.DAY_OF_WEEK] = Calendar.TUESDAY
        eachDayDate = dateFormat.format(cal.timeInMillis)

        requireView().findViewById<TextView>(R.id.tuesday_tv).text = eachDayDate
        cal[Calendar.DAY_OF_WEEK] = Calendar.WEDNESDAY
        eachDayDate = dateFormat.format(cal.timeInMillis)

        requireView().findViewById<TextView>(R.id.wednesday_tv).text = eachDayDate
        cal[Calendar.DAY_OF_WEEK] = Calendar.THURSDAY
        eachDayDate = dateFormat.format(cal.timeInMillis)

        requireView().findViewById<TextView>(R.id.thursday_tv).text = eachDayDate
        cal[Calendar.DAY_OF_WEEK] = Calendar.FRIDAY
        eachDayDate = dateFormat.format(cal.timeInMillis)
        requireView().findViewById<TextView>(R.id.friday_tv).text = eachDayDate
        //0会回滚到上一个周六
        cal[Calendar.DAY_OF_WEEK] = 0
        eachDayDate = dateFormat.format(cal.timeInMillis)
        requireView().findViewById<TextView>(R.id.saturday_tv).text = eachDayDate

    }

  // The layout inflated for this fragment, which holds every view id looked up in this class.
  override fun InitLayout(): Int {
    return R.layout.fragment_home
  }

  // Clears the counters and builds new economy and cost lists, so values from an earlier car or
  // unit setting never linger. FuelEcomomyUtils computes economy for the fuel or energy mode set
  // in initData, and only values of zero or more are copied, so a negative value from it never
  // reaches the table.
  fun getFuelEconomy() {
    costSize = 0
    fuelEconomyListSize = 0
    costKm = 0f
    costKmList = ArrayList()
    zFuelEconomyList = ArrayList()
    val fuelEcomomyUtils = FuelEcomomyUtils(
        mySqliteOpenHelper, ztB_AUTO, ztB_SETTINGS,
        zfueleconomyunit)
    if (isFuel) {
      fuelEcomomyUtils.getFuelEconomy()
    } else {
      fuelEcomomyUtils.getEnergyEconomy()
    }
    fuelEcomomyUtils
        .costKmList
        .filter { it >= 0.0 }
        .forEach { costKmList.add(it.toDouble()) }
    fuelEcomomyUtils
        .zFuelEconomyList
        .filter { it >= 0.0 }
        .forEach { zFuelEconomyList.add(it.toDouble()) }
  }

  // Full reload after a change elsewhere: initData picks the car, units and lists, initHomeView
  // redraws the chart, list and badge, setCalendarGv keeps the shown month and restores the
  // selected day, and then the statistics and the month's cost are recomputed.
  override fun changeData() {
    super.changeData()
    initData()
    initHomeView(ztB_AUTO)
    setCalendarGv(selectNum, false,1)
    setTable()
    getMonthCost(calendarDate.time)
  }

  override fun onStop() {
    super.onStop()
  }

  // Distance left until the reminder for the next service of this type is due.
  private fun getOdomter(ztB_REMINDER: ZTB_REMINDER, ztB_AUTO: ZTB_AUTO,
      serviceList: ArrayList<ZTB_SERVICE>,
      typeList: ArrayList<ZTB_SERVICETYPE>): Long {
    // first() throws NoSuchElementException when the service type or the last service is not in
    // the given lists. The result is the next due reading minus the car's reading minus the
    // warning margin. For example, a last service at 10000, an interval of 5000, a margin of 500
    // and a car reading of 14600 give 15000 − 14600 − 500 = −100, which counts toward the badge.
    val zodometerinterval = typeList
        .filter { serviceType -> serviceType.z_PK == ztB_REMINDER.zREL_SERVICETYPE }
        .first().zODOMETERINTERVAL
    val round =
      Math.round(
          serviceList.filter { service -> service.z_PK == ztB_REMINDER.zREL_LASTSERVICE }
              .first().zODOMETER + zodometerinterval)
    val zdistancebefore = ztB_REMINDER.zDISTANCEBEFORE
    return (round - ztB_AUTO.zODOMETER - zdistancebefore).toLong()
  }

  // Milliseconds left until the reminder date of the next service of this type.
  private fun getTime(ztB_REMINDER: ZTB_REMINDER,
      serviceList: ArrayList<ZTB_SERVICE>,
      typeList: ArrayList<ZTB_SERVICETYPE>): Long {
    // The due date is the last service date plus zMONTHINTERVAL months, minus zDAYSBEFORE days,
    // keeping the service's time of day. It is compared with today at 00:00:01. For example, a
    // service on the 10th with 6 months and 7 days gives the 3rd of the sixth month after; lenient
    // Calendar rolls negative days back into the month before.
    val calendar: Calendar = Calendar.getInstance()
    val ztB_SERVICE =
      serviceList.filter { service -> service.z_PK == ztB_REMINDER.zREL_LASTSERVICE }
          .first()
    val zmonthinterval =
      typeList.filter { serviceType -> serviceType.z_PK == ztB_REMINDER.zREL_SERVICETYPE }
          .first().zMONTHINTERVAL
    val zdaysbefore = ztB_REMINDER.zDAYSBEFORE
    val date = ztB_SERVICE.zDATE!!
    calendar.timeInMillis = StorageTime.getTime(date)
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + zmonthinterval,
        calendar.get(Calendar.DAY_OF_MONTH) - zdaysbefore)
    val r = calendar.timeInMillis
    calendar.timeInMillis = System.currentTimeMillis()
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH),
        0, 0, 1)
    return r - calendar.timeInMillis
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    // Request code 1 comes from the four add buttons. Result codes 1 to 4 are forwarded to
    // addFragmentIndex, and every result, including a cancel, reloads the screen through
    // changeData.
    when (requestCode) {
      1 -> {
        val mainActivity = activity as MainActivity
        when (resultCode) {
          1 -> mainActivity.addFragmentIndex(1)
          2 -> mainActivity.addFragmentIndex(2)
          3 -> mainActivity.addFragmentIndex(3)
          4 -> mainActivity.addFragmentIndex(4)
        }
        changeData()
      }
      else -> {
      }
    }
  }

  // Hides the remove-ad icon once a purchase is reported.
  override fun setPurchaseInfo() {
    (view!!.findViewById<View>(R.id.removead_iv) as ImageView).visibility = View.INVISIBLE
  }
}
