package com.velrevio.autoexpense.ui.fragment.homefragment

import android.view.View
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.HomeCalendarAdapter
import com.velrevio.autoexpense.adapter.HomeExpensesAdapter
import com.velrevio.autoexpense.customview.SwipeRecyclerView
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.DensityUtil
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import java.util.ArrayList
import java.util.Date

class HomeFragment : BaseFragment() {
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var tbOtherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var calendarDate: Date
    var homeCalendarAdapter: HomeCalendarAdapter? = null
    var swipeMenuCreator: SwipeMenuCreator? = null
    private var moneyUnit: String = ""
    private var typePosition = 0
    private var typeList = ArrayList<String>()
    //Dialog
    lateinit var typeDialog: AlertDialog
    lateinit var autoDialog: AlertDialog
    lateinit var typeDialogView: View
    lateinit var dialogView: View

    private var isFuel = false

    override fun initView(view: View) {
        super.initView(view)

        // initHomeView reads ztB_AUTO, ztB_SETTINGS and typeList, so they must be set before
        // initView runs.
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
        setTable()
    }

    private fun initSwipeMenuListener() {
        // The creator is built once; later calls keep the existing creator and listener.
        if (swipeMenuCreator == null) {
            swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
                val deleteItem = SwipeMenuItem(mContext)
                deleteItem.setTextColor(resources.getColor(R.color.colorWhite))
                        .setTextSize(14)
                        .setText(R.string.Delete)
                        .setBackground(R.color.colorRed)
                // The delete button takes a fifth of the screen width, e.g. 216 px on a 1080 px
                // wide display.
                val width = DensityUtil.getDisplayMetricsWidth(mContext) * 0.20

                val height = DensityUtil.dip2px(mContext, 50f)
                deleteItem.setWidth(width.toInt())
                deleteItem.setHeight(height)
                rightMenu.addMenuItem(deleteItem)
            }
            view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).setSwipeMenuCreator(swipeMenuCreator)
            view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).setOnItemMenuClickListener(OnItemMenuClickListener { menuBridge, adapterPosition ->
                menuBridge.closeMenu()
                // The log type decides both which table the row is deleted from and the cast
                // below; a type outside 0..3 deletes nothing from the database but is still
                // removed from the list.
                val type = dataList[adapterPosition].zlOG_TYPE
                val baseLog = dataList[adapterPosition]
                val mainActivity = activity as MainActivity
                // 0 fuel, 1 service, 2 repair, 3 other
                when (type) {
                    0 -> {
                        mySqliteOpenHelper.deleteZTB_FUEL(baseLog as ZTB_FUEL)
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
                // The row is removed from the in-memory list only after the database delete, so
                // the list is rebuilt from the same state that was persisted.
                dataList.removeAt(adapterPosition)
                if (homeCalendarAdapter != null) {
                    // The adapter already exists, so only its data is reloaded for the selected
                    // day; otherwise a new adapter is built for that day.
                    initCalendarRvData(selectTime, "1012")
                    homeCalendarAdapter!!.notifyDataSetChanged()
                }else{
                    setHomeCalendarRv(selectTime)
                }
                // The per-day map is cleared before refilling so days whose last entry was just
                // deleted lose their calendar mark.
                dateListMap.clear()
                initDateListMap(dateListMap)
                calendarAdapter.notifyDataSetChanged()
                //Get the sum of cost for this month
                getMonthCost(calendarDate.time)
                initData()
                initHomeView(ztB_AUTO)
                setTable()
            })
        }
    }

    //Set Automobile data
    @Suppress("DEPRECATION")
    private fun initHomeView(ztB_AUTO: ZTB_AUTO) {
        view!!.findViewById<TextView>(R.id.expensemonth_tv).text = getString(R.string.ExpenseinthisMonth)
        // typePosition must index into typeList, so typeList has to be filled before this runs.
        view!!.findViewById<TextView>(R.id.calendarcontent_tv).text = typeList[typePosition]
        val fuelList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK)
        val serviceList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
        val repairList = mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)
        val otherList = mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, "ZREL_OTHERTYPE", 0)
        tbOtherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()

        // With no fuel, service, repair or other entries, the list and chart area are hidden and
        // the empty-state layout is shown instead.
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
        setReminderBadge()
    }

    //set the reminder's badge
    private fun setReminderBadge() {
        // The badge is shown only when the setting is exactly 1; any other value hides it.
        if (ztB_SETTINGS.zBADGEON == 1) {
            val reminderList = mySqliteOpenHelper.queryZTB_REMINDER(ztB_AUTO.z_PK)
            val remindersList: MutableList<ZTB_REMINDER> = ArrayList()
            var sum = 0
            for (ztbReminder in reminderList) {
                // Reminders whose last-service reference is exactly 0 are skipped; a null
                // reference still counts.
                if (ztbReminder.zREL_LASTSERVICE == null || ztbReminder.zREL_LASTSERVICE != 0) {
                    remindersList.add(ztbReminder)
                }
            }
            val servicetypesList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
            val servicesList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
            // Without any service records no reminder can be measured, so the badge stays hidden.
            if (remindersList.size > 0 && servicesList.size > 0) {
                for (ztbReminder in remindersList) {
                    getOdomter(ztbReminder, ztB_AUTO, servicesList, servicetypesList)
                    // A reminder counts as due unless both its remaining distance and remaining
                    // time are positive.
                    if (getOdomter(ztbReminder, ztB_AUTO, servicesList, servicetypesList) > 0 && getTime(ztbReminder, servicesList, servicetypesList) > 0) {
                        continue
                    }
                    sum++
                }
            }
            // INVISIBLE rather than GONE keeps the badge's space in the layout so nearby views do
            // not shift.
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
        // The views are inflated without a parent because the dialogs own them, and both dialogs
        // use a style without a background.
        dialogView = layoutInflater.inflate(R.layout.autoname_dialog, null)
        autoDialog = AlertDialog.Builder(mContext, R.style.dialogNoBg)
                .setView(dialogView)
                .create()

        typeDialogView = layoutInflater.inflate(R.layout.logtype_dialog, null)
        typeDialog = AlertDialog.Builder(mContext, R.style.dialogNoBg)
                .setView(typeDialogView)
                .create()
    }
}
