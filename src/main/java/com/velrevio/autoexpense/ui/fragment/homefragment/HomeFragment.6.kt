package com.velrevio.autoexpense.ui.fragment.homefragment

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.HomeCalendarAdapter
import com.velrevio.autoexpense.adapter.SetRepairTypeAdapter
import com.velrevio.autoexpense.customview.SwipeRecyclerView
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddEnergyActivity
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivity
import com.velrevio.autoexpense.ui.activity.othersactivity.AddOtherActivity
import com.velrevio.autoexpense.ui.activity.repairactivity.AddRepairActivity
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServiceActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat
import java.util.Calendar

class HomeFragment : BaseFragment() {


    var isFuel = true
    private var selectTime: Long = 0
    private var selectType = 0
    var dataList: ArrayList<ZTB_LOGBASE> = ArrayList()
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    lateinit var mLeftOutSet: AnimatorSet
    lateinit var mLeftInSet: AnimatorSet
    lateinit var mRightOutSet: AnimatorSet
    lateinit var mRightInSet: AnimatorSet
    private lateinit var dateListMap: HashMap<String, java.util.ArrayList<ZTB_LOGBASE>>
    private lateinit var gvDateFormat: SimpleDateFormat

    private var homeCalendarAdapter: HomeCalendarAdapter? = null

    // Groups all entries by their formatted date
    private fun initDateListMap(dateListMap: HashMap<String, java.util.ArrayList<ZTB_LOGBASE>>) {
        // The four loops are identical except for the source list. An entry with a null zdate
        // throws here. Within one date key, entries appear in fuel, service, repair, other order.
        for (fuels in tbFuelList) {
            // The key is the date text from gvDateFormat, so entries fall into the same bucket
            // exactly when their formatted strings match. gvDateFormat must be set before this
            // runs.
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

    fun setHomeCalendarRv(startTime: Long) {
        // Data is filled before the adapter is built, so the first bind sees the chosen day's
        // entries.
        initCalendarRvData(startTime, "613")
        view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).layoutManager = LinearLayoutManager(mContext)
        homeCalendarAdapter = HomeCalendarAdapter(mContext, dataList, getMySqliteOpenHelper())
        view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).adapter = homeCalendarAdapter
        homeCalendarAdapter!!.addItemClick(object : SetRepairTypeAdapter.RepairTypeItemClickListener {
            override fun onItemClickListener(view: View, position: Int) {
                // Flagged before leaving, so returning from the editor can reload the list.
                setRefresh(true)
                // position indexes dataList directly, so the adapter's item order must match
                // dataList.
                val logbaseList = dataList[position]
                val bundle = Bundle()
                // "From" = 1 with Z_PK tells the editor to open an existing row by primary key.
                bundle.putInt("From", 1)
                // Log type 0 opens the fuel or the energy editor depending on isFuel. Types 1 to 3
                // each open one editor. Any other type opens nothing.
                if (logbaseList.zlOG_TYPE == 0) {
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
        view!!.findViewById<SwipeRecyclerView>(R.id.calendar_rv).visibility = View.VISIBLE
        val cal = Calendar.getInstance()
        cal.timeInMillis = startTime
        // Keeps year, month and date, sets hour and minute to 0, and the assignment zeroes
        // seconds. Milliseconds are left as they were in startTime, so the day start can be up to
        // 999 ms past midnight.
        cal[cal[Calendar.YEAR], cal[Calendar.MONTH], cal[Calendar.DATE], 0, 0] = 0
        val timestampfrom = cal.timeInMillis
        // Window is [midnight, midnight + 86,400,000 ms) in millis. Both bounds are strict in the
        // filters below, so an entry stamped exactly at midnight falls in neither this day nor the
        // previous one.
        val timestampto = timestampfrom + 24 * 60 * 60 * 1000
        // Remembers the normalized day start, not the raw startTime.
        selectTime = timestampfrom
        // queryData runs before filtering, so the four type lists hold current rows when filtering
        // starts. Those lists are lateinit and must be set before this line.
        queryData()
        // Cleared after the query and before refilling. The adapter keeps a reference to this same
        // list, so it must be mutated in place and never reassigned.
        dataList.clear()
        // selectType values here are 0 for all, 1 for fuel, 2 for service, 3 for repair and 4 for
        // other. The log type used for navigation below runs 0 to 3 in the same order, offset by
        // one.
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

    /**
     * The views used in the end listeners are looked up at animation end. The fragment view must
     * still exist then, or the non-null assertion throws.
     */
    fun initAnimators() {
        mRightInSet = AnimatorInflater.loadAnimator(context, R.animator.anim_rightin) as AnimatorSet
        mRightOutSet = AnimatorInflater.loadAnimator(context, R.animator.anim_out) as AnimatorSet
        mLeftInSet = AnimatorInflater.loadAnimator(context, R.animator.anim_in) as AnimatorSet
        mLeftOutSet = AnimatorInflater.loadAnimator(context, R.animator.anim_leftout) as AnimatorSet
        // When the left-in animation finishes, the back image is hidden. Right-in hides the front
        // image instead.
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
}
