/*
 * Fills a month grid of day-number cells from a list of day strings, dims spill-over days from the
 * neighbouring months and, for days of the shown month, shows log type icons and a summed cost
 * looked up in dateListMap. getView picks each cell's colour by its position and passes in-month
 * cells to setViewColor. setViewColor rebuilds a date from currentDate and the cell's day number.
 * selectPosition and showTypeCorlor change the highlighted cell and the log type filter, and each
 * one makes the grid redraw.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.SystemUtil

import java.text.SimpleDateFormat
import java.util.Calendar

/**
 * dataList holds the day numbers as text in grid order. Positions from maxMonthDay on are treated
 * as next-month cells, and currentDay is compared with a position, not a day number. dateListMap
 * keys must match the "yyyy MM dd" form produced by gvDateFormat.
 */
class CalendarAdapter(var mContext: Context,var dataList:ArrayList<String>
    ,var maxMonthDay:Int, var currentDay:Int
    , var currentDate: Long, var dateListMap: HashMap<String,ArrayList<ZTB_LOGBASE>>
    , var ztB_SETTINGS: ZTB_SETTINGS) : BaseAdapter(){

    /**
     * Shared scratch calendar; setViewColor resets it from currentDate on every call, so no cell
     * depends on the one drawn before it.
     */
    var calendar = Calendar.getInstance()
    var gvDateFormat =  SimpleDateFormat("yyyy MM dd")
    /**
     * Position of the highlighted cell, which starts on the current day's position.
     */
    var selectNum = currentDay
    /**
     * When false, the current-day cell loses its special text colour; it is set through
     * selectPosition.
     */
    var isFlag = true
    /**
     * A colorType of n keeps only logs of type n-1; any value outside 1 to 4 shows all types.
     */
    var colorType = 0// 0=All 1=Fuel 2=Service 3=Repair 4=Other

    override fun getCount(): Int {
        return dataList.size
    }

    override fun getItem(position: Int): Any {
        return dataList[position]
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView1: View?, parent: ViewGroup): View {
        var convertView = convertView1
        var holder:CalendarHolder
        // Recycled views carry their holder in the tag, so the view lookups happen only once per
        // inflated cell.
        if (convertView == null) {
            convertView =
                LayoutInflater.from(mContext).inflate(R.layout.calendargv_layout, parent, false)
            holder = CalendarHolder(convertView!!)
            convertView.tag = holder
        } else{
            holder = convertView.tag as CalendarHolder
        }
        // All icons are hidden first because a recycled cell may still show another day's icons,
        // and setViewColor only turns icons on.
        holder.fuelIv.visibility = View.GONE
        holder.serviceIv.visibility = View.GONE
        holder.repairIv.visibility = View.GONE
        holder.otherIv.visibility = View.GONE
        // In positions 0 to 5, a value above 7, such as "29" at position 1, can only be a trailing
        // day of the previous month, so it is dimmed and gets no logs. A value of 7 or less
        // belongs to the shown month.
        if (position < 6) {
            if (Integer.parseInt(dataList[position]) > 7) {
                holder.timeTv.setTextColor(mContext.resources.getColor(R.color.foreground))
            } else {
                setViewColor(holder,position)
            }
        } else if (position >= maxMonthDay) {
            if (Integer.parseInt(dataList[position]) < 7) {
                holder.timeTv.setTextColor(mContext.resources.getColor(R.color.foreground))
            } else {
                setViewColor(holder,position)
            }
        } else {
            holder.timeTv.setTextColor(mContext.resources.getColor(R.color.colorSetText))
            setViewColor(holder,position)

        }
        holder.timeTv.text = dataList[position]
        // Compares the position, not the day text, with currentDay; this colour overrides any text
        // colour set above.
        if (position.toString() == currentDay.toString() && isFlag) {
            holder.timeTv.setTextColor(mContext.resources.getColor(R.color.hometotalColor2))
        }
        // Only the selected position gets the filled background, and every other cell is reset to
        // the outlined shape.
        if (position == selectNum) {
            holder.calendarLLayout.background = mContext.resources.getDrawable(R.color.setbgColor)
        } else {
            holder.calendarLLayout.background = mContext.resources.getDrawable(R.drawable.calender_shape)
        }
        return convertView!!
    }

    // 选中的日期变色
    fun selectPosition(position: Int,flag:Boolean) {
        // Setting isFlag here lets a caller drop the today colour while moving the selection.
        // notifyDataSetInvalidated makes the grid rebuild every cell.
        this.selectNum = position
        this.isFlag = flag
        this.notifyDataSetInvalidated()
    }

    // Shows the log type icons and the summed cost for the day of this cell
    private fun setViewColor(holder: CalendarHolder,position: Int) {
        // Moves the calendar to the cell's day inside currentDate's month, so cell "5" gives day 5
        // of that month, which is then formatted as the lookup key.
        calendar.setTimeInMillis(currentDate)
        calendar.set(Calendar.DATE, Integer.parseInt(dataList[position]))
        // Walks every key instead of doing a direct get. Each key that does not match blanks the
        // cost, and the first match fills the icons and cost and ends the loop.
        for ((key, _) in dateListMap) {
            var cost = 0.0
            if (gvDateFormat.format(calendar.getTimeInMillis()).equals(key)) {
                val dateList: ArrayList<ZTB_LOGBASE> = dateListMap.get(key)!!
                var count =0
                dateList.forEach {
                    // Filter example: with colorType 1, two fuel logs costing 10.5 and 4.5 plus
                    // one service log give cost 15.0 and count 2, and only the fuel icon is shown.
                    if (colorType == 1){
                        if (it.zlOG_TYPE == 0){
                            holder.fuelIv.visibility = View.VISIBLE
                            cost = cost.plus(it.zCOST)
                            count++
                        }
                    }else if (colorType == 2){
                        if (it.zlOG_TYPE == 1){
                            holder.serviceIv.visibility = View.VISIBLE
                            cost = cost.plus(it.zCOST)
                            count++
                        }
                    }else if (colorType == 3){
                        if (it.zlOG_TYPE == 2){
                            holder.repairIv.visibility = View.VISIBLE
                            cost = cost.plus(it.zCOST)
                            count++
                        }
                    }else if (colorType == 4){
                        if (it.zlOG_TYPE == 3){
                            holder.otherIv.visibility = View.VISIBLE
                            cost = cost.plus(it.zCOST)
                            count++
                        }
                    }else{
                        if (it.zlOG_TYPE == 0){
                            holder.fuelIv.visibility = View.VISIBLE
                        }
                        if (it.zlOG_TYPE == 1){
                            holder.serviceIv.visibility = View.VISIBLE
                        }
                        if (it.zlOG_TYPE == 2){
                            holder.repairIv.visibility = View.VISIBLE
                        }
                        if (it.zlOG_TYPE == 3){
                            holder.otherIv.visibility = View.VISIBLE
                        }
                        cost = cost.plus(it.zCOST)
                        count++
                    }
                }
                // count stays 0 when the filter removes all of the day's logs, so the cell shows
                // no cost rather than a zero. Otherwise the sum is rounded to the decimal places
                // set in ZTB_SETTINGS.
                if (count > 0){
                    holder.costTv.text = SystemUtil.roundToScale(cost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                }else{
                    holder.costTv.text = ""
                }
                break
            }else{
                holder.costTv.text = ""
            }
        }
    }
    /**
     * Changes the log type filter and redraws the grid; the meaning of each value is noted on
     * colorType.
     */
    fun showTypeCorlor(num:Int) {
        this.colorType = num
        this.notifyDataSetChanged()
    }

    /**
     * Inner class, so each holder is tied to this adapter; it keeps the cell's views found once at
     * inflation.
     */
    inner class CalendarHolder(view: View) {
        var calendarLLayout: LinearLayout = view.findViewById(R.id.calendar_llayout)
        var timeTv: TextView = view.findViewById(R.id.othertypegv_tv)
        var fuelIv: ImageView = view.findViewById(R.id.fuel_iv)
        var serviceIv: ImageView = view.findViewById(R.id.service_iv)
        var repairIv: ImageView = view.findViewById(R.id.repair_iv)
        var otherIv: ImageView = view.findViewById(R.id.other_iv)
        var costTv: TextView = view.findViewById(R.id.cost_tv)
    }
}
