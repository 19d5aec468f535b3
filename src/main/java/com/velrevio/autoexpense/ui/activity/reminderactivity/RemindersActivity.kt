/*
 * Lists the service reminders for the car whose zREL_SETTINGS is 1, ordered by how soon each falls
 * due by distance and by date, and opens a reminder for editing when it is tapped. initData loads
 * the car, service types, settings and services through mySqliteOpenHelper and then fills and
 * sorts reminderList, which initView hands to the adapter. Tapping a row sets isChange, and on
 * return onResume refills the same list and notifies the adapter. getOdomter and getTime both look
 * up a reminder's last service and service type by primary key in the loaded lists.
 */
package com.velrevio.autoexpense.ui.activity.reminderactivity

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.ReminderAdapter
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.util.Calendar
import java.util.Collections
import java.util.Comparator

class RemindersActivity : BaseActivity(), ReminderAdapter.ReminderAdapterListener {
    lateinit var ztB_AUTO:ZTB_AUTO
    lateinit var reminderList:ArrayList<ZTB_REMINDER>
    lateinit var typeList:ArrayList<ZTB_SERVICETYPE>
    lateinit var ztB_SETTINGS:ZTB_SETTINGS
    lateinit var serviceList:ArrayList<ZTB_SERVICE>
    lateinit var reminderAdapter:ReminderAdapter
    var calendar = Calendar.getInstance()
    var isChange = false
    override fun initData() {
        super.initData()
        reminderList = ArrayList()
        // Needs at least one car with zREL_SETTINGS equal to 1, since first() throws on an empty
        // result.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS==1 }.first()
        typeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        serviceList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK,"ZDATE",0)
        initRecyclerViewData()
    }

    private fun initRecyclerViewData() {
        reminderList.clear()
        // Reminders with no last service (zREL_LASTSERVICE 0) are dropped, because getOdomter and
        // getTime need that service to be in serviceList.
        reminderList.addAll(mySqliteOpenHelper.queryZTB_REMINDER(ztB_AUTO.z_PK)
            .filter { it.zREL_LASTSERVICE!=0 })
        Collections.sort(reminderList,object :Comparator<ZTB_REMINDER>{
            override fun compare(reminder1: ZTB_REMINDER, reminder2: ZTB_REMINDER): Int {
                val o1 = getOdomter(reminder1, ztB_AUTO)
                val o2 = getOdomter(reminder2, ztB_AUTO)
                val t1 = getTime(reminder1)
                val t2 = getTime(reminder2)
                // When both have odometer distance left and either has a passed due date, the pair is
                // ordered by time; all other pairs order by remaining
                // distance, then by remaining time.
                if (o1>0&&o2>0&&(t1<0||t2<0)){
                    // Example: t1 is one day past due (negative) and t2 is five days ahead, so the
                    // difference is negative and reminder1 sorts first.
                    val time = t1-t2
                    return if (time>0){
                        1
                    }else if (time<0){
                        -1
                    }else 0
                }else{
                    // Example: o1 is 500 and o2 is 1200, so the result is -700 and reminder1 sorts
                    // first; a reminder already past its distance (negative) comes before any with
                    // distance left.
                    val odometer = o1-o2
                    if (odometer>0){
                        return 1
                    }else if (odometer<0){
                        return -1
                    }else{
                        val time = t1-t2
                        if (time>0){
                            return 1
                        }else if (time<0){
                            return -1
                        }else{
                            return 0
                        }
                    }
                }
            }
        })
    }

    override fun initLayout(): Int {
        return R.layout.reminders_activity
    }

    override fun initView() {
        super.initView()
        val title_tv = findViewById<TextView>(R.id.title_tv)
        title_tv.text = getString(R.string.Reminders)

        val right_iv = findViewById<ImageView>(R.id.right_iv)
        right_iv.visibility = View.INVISIBLE

        val left_iv = findViewById<ImageView>(R.id.left_iv)
        left_iv.setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View) {
                finish()
                overridePendingTransition(R.anim.default_anim_first,R.anim.default_activityup_out)
            }

        })

        // The adapter is created only when the car has at least one service; otherwise the
        // RecyclerView gets no adapter.
        if (serviceList.size>0) {
            val remindactivity_rv = findViewById<RecyclerView>(R.id.remindactivity_rv)
            remindactivity_rv.layoutManager = LinearLayoutManager(this)
            reminderAdapter = ReminderAdapter(this, reminderList, typeList, serviceList, ztB_SETTINGS, ztB_AUTO)
            remindactivity_rv.adapter = reminderAdapter
            reminderAdapter.setListener(this)
        }

    }

    override fun onResume() {
        super.onResume()
        // isChange is set only in setOnClick, so the reload happens only after coming back from
        // the edit screen.
        if (isChange){
            initRecyclerViewData()
            reminderAdapter.notifyDataSetChanged()
            isChange = false

            if (!SystemUtil.isHaveNotification(this)){
                showErrorDialog(getString(R.string.NotificationofAutoExpenseisOFFpleaseenteryourdevicesettingspagetapNotificationsfindthisappinthislistandtapitthenturnallswitchbuttonsON))
            }
        }
    }

    override fun setOnClick(position: Int) {
        isChange = true
        val bundle = Bundle()
        // position indexes reminderList in its current sorted order, and the key "Z_Pk" carries
        // that reminder's primary key to EditReminderActivity.
        bundle.putInt("Z_Pk",reminderList[position].z_PK)
        startActivityIntent(EditReminderActivity().javaClass,bundle)
        overridePendingTransition(R.anim.default_activitydone_in,R.anim.default_anim_first)
    }

    /*
    * 获取提醒剩余公里数
    * */
    private fun getOdomter(reminder:ZTB_REMINDER, ztbAuto:ZTB_AUTO):Long {
        // Remaining distance is the last service's odometer plus the type's interval, rounded,
        // minus the car's current odometer. Example: 10000 + 5000 with a current reading of 14200
        // gives 800, and a reading of 15300 gives -300.
        val odometerInterval = typeList.filter { it.z_PK == reminder.zREL_SERVICETYPE }.first().zODOMETERINTERVAL
        val serOdomter = serviceList.filter { it.z_PK==reminder.zREL_LASTSERVICE }.first().zODOMETER
        val dueOdometer = serOdomter + odometerInterval
        val currentOdometer = ztbAuto.zODOMETER
        return (Math.round(dueOdometer)-currentOdometer).toLong()
    }

    /*
    * 获取提醒剩余时间
    * */
    private fun getTime(reminder:ZTB_REMINDER):Long{
        val service = serviceList.filter { it.z_PK == reminder.zREL_LASTSERVICE }.first()
        val monthInter = typeList.filter { it.z_PK==reminder.zREL_SERVICETYPE }.first().zMONTHINTERVAL
        // zDATE must be non-null here; the !! throws otherwise.
        val time = StorageTime.getTime(service.zDATE!!)
        calendar.timeInMillis = time
        // Adding the month interval relies on Calendar normalising month overflow, so November
        // plus 3 months becomes February of the next year. The time of day from the service date
        // is kept.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH)+monthInter,calendar.get(Calendar.DAY_OF_MONTH))
        val timeInMillis = calendar.timeInMillis

        // Reuses the shared calendar field, so each call overwrites the due date value that was
        // computed just above.
        calendar.timeInMillis = System.currentTimeMillis()
        // The comparison point is today at 00:00:01, so the result is positive when the due date
        // lies ahead and negative once it has passed.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH),0,0,1)
        return timeInMillis-calendar.timeInMillis
    }
}
