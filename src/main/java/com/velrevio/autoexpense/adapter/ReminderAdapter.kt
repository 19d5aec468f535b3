/*
 * Shows each service reminder as a RecyclerView row with its service type, on/off state, due point
 * and what remains until it. Binding a row first calls getEndTimeString, which looks up the
 * reminder's service type and last service and writes the due odometer, due time, current time and
 * distance unit into adapter fields. The rest of the bind reads those fields, so these two steps
 * must stay in that order. getSpanText then enlarges the remaining numbers and colors them, red
 * when negative, and clicks report the bound position through the listener given to setListener.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.text.Spanned
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime

import java.util.Calendar

class ReminderAdapter(var mContext:Context,
                      var dataList: ArrayList<ZTB_REMINDER>,
                      var typeList: ArrayList<ZTB_SERVICETYPE>,
                      var serviceList:ArrayList<ZTB_SERVICE>,
                      var ztB_SETTINGS:ZTB_SETTINGS,
                      var ztB_AUTO:ZTB_AUTO) :
    RecyclerView.Adapter<ReminderAdapter.ReminderAdapterHolder>(){
    /**
     * endTime, startTime, endOdomter, unit and ztB_SERVICETYPE act as per-row scratch state: each
     * bind overwrites them, so they only hold the latest row's values.
     */
    var endTime:Long = 0
    var startTime:Long = 0
    lateinit var ztB_SERVICETYPE:ZTB_SERVICETYPE
    var unit = mContext.getString(R.string.km)
    /**
     * One Calendar is reused, first for the due time and then for the current time.
     */
    var calendar = Calendar.getInstance()
    var dateFormat = DateFormatUtils.getRemindersimpleDateFormat(mContext,true)
    lateinit var adapterListener:ReminderAdapterListener
    var endOdomter = 0
    interface ReminderAdapterListener{
        fun setOnClick(position:Int)
    }

    inner class ReminderAdapterHolder(var convertView: View): RecyclerView.ViewHolder(convertView){
        var typeNameTv:TextView = convertView.findViewById(R.id.typename_tv)
        var endTimeTv:TextView = convertView.findViewById(R.id.endtime_tv)
        var remainingtimeTv:TextView = convertView.findViewById(R.id.remainingtime_tv)
        var enableTv:TextView = convertView.findViewById(R.id.enable_tv)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ReminderAdapterHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.reminderrv_layout,parent,false)
        return ReminderAdapterHolder(view)
    }

    override fun getItemCount() = dataList.size

    override fun onBindViewHolder(holder: ReminderAdapterHolder, position: Int) {
        if (adapterListener != null) {
            holder.convertView.setOnClickListener {
                // The position is captured when the row binds, so a click reports that value.
                adapterListener.setOnClick(position)
            }
        }

        // first() throws when no service type matches the reminder's zREL_SERVICETYPE; the same
        // holds for the lookups in getEndTimeString.
        holder.typeNameTv.text = "${typeList.filter {
            it.z_PK == dataList[position].zREL_SERVICETYPE }.first().zTYPENAME}"
        // zENABLE 0 shows OFF in the settings text color; any other value shows ON in blue.
        if(dataList[position].zENABLE == 0){
            holder.enableTv.setTextColor(mContext.resources.getColor(R.color.colorSetText))
            holder.enableTv.text = mContext.getString(R.string.OFF)
        }else{
            holder.enableTv.setTextColor(mContext.resources.getColor(R.color.colorBlue))
            holder.enableTv.text = mContext.getString(R.string.ON)
        }
        holder.endTimeTv.text = String.format(mContext.getString(R.string.Dueon),getEndTimeString(dataList[position]))

        val odometer = ztB_AUTO.zODOMETER
        // A month interval of 0 means the reminder is due by distance only, so no day count is
        // shown.
        if(ztB_SERVICETYPE.zMONTHINTERVAL != 0){
            // The time span runs from now to the due time and turns negative once that time has
            // passed.
            val day = StorageTime.timeToDay(endTime-startTime)
            // For example, a due odometer of 17346 with the car at 17000 shows 346 in blue, while
            // a car at 17500 shows -154 in red.
            holder.remainingtimeTv.text = getSpanText("${mContext
                .getString(R.string.Remainin)} ${SystemUtil.roundToScale((endOdomter-odometer).toString(),0)} ${unit} ${mContext
                .getString(R.string.or)} $day ${mContext.getString(R.string.days)}",arrayListOf(SystemUtil.roundToScale((endOdomter-odometer).toString(),0),day))
        }else{
            holder.remainingtimeTv.text = getSpanText("${mContext
                .getString(R.string.Remainin)} ${SystemUtil.roundToScale((endOdomter-odometer).toString(),0)} $unit",arrayListOf(
                SystemUtil.roundToScale((endOdomter-odometer).toString(),0)))
        }
    }

    // Builds the due text from the last service and the type's intervals; also stores the due odometer and the due/today times
    private fun getEndTimeString(ztB_REMINDER: ZTB_REMINDER):String{
        val odometerunit:Int = ztB_SETTINGS.zODOMETERUNIT

        ztB_SERVICETYPE = typeList.filter {
            it.z_PK == ztB_REMINDER.zREL_SERVICETYPE }.first()
        val monthinterval = ztB_SERVICETYPE.zMONTHINTERVAL
        val odometerintrval = ztB_SERVICETYPE.zODOMETERINTERVAL

        val ztB_SERVICE= serviceList.filter { it.z_PK == ztB_REMINDER.zREL_LASTSERVICE
        }.first()
        val ztB_SERVICEodometer = ztB_SERVICE.zODOMETER

        // Any unit value other than 0 or 1 keeps the unit left by the previous row, or km if no
        // row has set it yet.
        if (odometerunit == 0){
            unit = mContext.getString(R.string.km)
        }else if(odometerunit == 1){
            unit = mContext.getString(R.string.mi)
        }

        calendar.timeInMillis = StorageTime.getTime(ztB_SERVICE.zDATE!!)
        // The lenient Calendar rolls months past December into later years: month index 10 plus an
        // interval of 3 gives 13, which becomes February of the next year, at 00:00:01.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)+monthinterval, calendar.get(Calendar.DAY_OF_MONTH),0,0,1)

        val date = dateFormat.format(calendar.timeInMillis)

        var notice:String

        // For example, an interval of 5000 after a service at 12345.6 gives 17345.6, which rounds
        // to 17346.
        endOdomter = Math.round((odometerintrval+ztB_SERVICEodometer)).toInt()
        if(monthinterval != 0){
            notice = "${SystemUtil.roundToScale(endOdomter.toString(),0)} $unit ${mContext.getString(R.string.or)} $date"
        }else{
            notice = "${SystemUtil.roundToScale(endOdomter.toString(),0)} $unit"
        }
        endTime = calendar.timeInMillis
        calendar.timeInMillis = System.currentTimeMillis()
        // The three-argument set keeps the current hour, minute, second and millisecond, so
        // startTime is the present moment rather than midnight.
        calendar.set(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
        startTime = calendar.timeInMillis
        return notice
    }

    fun setListener(listener:ReminderAdapterListener){
        adapterListener = listener
    }

    fun getSpanText(s:String, arrayList:ArrayList<String>):SpannableString {
        val html = s
        val spanStr = SpannableString(html)
        for (str in arrayList) {
            // indexOf finds the first match, so the span lands on the earliest place the number's
            // text appears in the string.
            val p = html.indexOf(str)
            // Commas are stripped before toLong, so "1,234" parses as 1234.
            val num = str.replace(",", "")
            if (p != -1) {
                var colorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.colorBlue))
                if(num.toLong() < 0){ colorSpan = ForegroundColorSpan(mContext.resources.getColor(R.color.colorRed))}
                spanStr.setSpan(colorSpan, p, p + str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // The font size of 15 dp is converted to pixels for AbsoluteSizeSpan.
                spanStr.setSpan(AbsoluteSizeSpan(DensityUtil.dip2px(mContext, 15f)), p, p + str.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return spanStr
    }
}
