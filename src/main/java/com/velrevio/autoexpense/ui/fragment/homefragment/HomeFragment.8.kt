package com.velrevio.autoexpense.ui.fragment.homefragment

import android.animation.AnimatorSet
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.CalendarAdapter
import com.velrevio.autoexpense.adapter.HomeCalendarAdapter
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.customview.CustomPiechart
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date

class HomeFragment : BaseFragment(){

    private var isShowBack: Boolean = false

    private var homeCalendarAdapter: HomeCalendarAdapter? = null

    private var isRefresh: Boolean = false
    private val DISTANCE = 16000//镜头距离

    lateinit var ztB_SETTINGS: ZTB_SETTINGS

    lateinit var mRightOutSet: AnimatorSet
    lateinit var mLeftInSet: AnimatorSet
    lateinit var mRightInSet: AnimatorSet
    lateinit var mLeftOutSet: AnimatorSet
    private var dateListMap = HashMap<String, ArrayList<ZTB_LOGBASE>>()
    private var selectTime: Long = 0
    private var isChange: Boolean = false
    private var isReminder: Boolean = false
    private var moneyUnit: String = ""
    lateinit var calendarDate: Date
    lateinit var calendarAdapter: CalendarAdapter
    lateinit var tbOtherTypeList: ArrayList<ZTB_OTHERTYPE>


    //翻转动画
    fun flipView() {
        // Both layouts are snapshotted before animating, because the animators run on the
        // ImageViews rather than on the live layouts.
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
                // The visibility swap is posted to the UI thread and runs before the animation
                // ends; it swaps which live layout the snapshots cover.
                activity?.runOnUiThread {
                    requireView().findViewById<View>(R.id.homefront_llayout).visibility = View.GONE
                    requireView().findViewById<View>(R.id.homeback_llayout).visibility = View.VISIBLE
                }
            }).start()
            // The flag flips at once, so a second call during the animation runs the reverse pair
            // of animators.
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
        // Height is the root height less 75dp, and width is the full display width. Both are
        // forced with EXACTLY so a GONE layout still gets measured and drawn at a real size.
        val homeheight = requireView().findViewById<LinearLayout>(R.id.homeroot_llayout).height- DensityUtil.dip2px(context,75f)
        //测量使得view指定大小
        val measuredWidth: Int = View.MeasureSpec.makeMeasureSpec(DensityUtil.getDisplayMetricsWidth(context),
            View.MeasureSpec.EXACTLY)
        val measuredHeight: Int = View.MeasureSpec.makeMeasureSpec(homeheight, View.MeasureSpec.EXACTLY)
        view.measure(measuredWidth, measuredHeight)
        //调用layout方法布局后，可以得到view的尺寸大小
        view.layout(0, 0, DensityUtil.getDisplayMetricsWidth(context), homeheight)
        // The bitmap returned is the view's drawing cache, so it belongs to the view and can
        // change when the cache is rebuilt on the next flip.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        return view.drawingCache
    }

    //设置摄像头距离
    fun setCameraDistance(){
        // Camera distance is scaled by density so the flip looks the same on every screen. At
        // density 2.0 it is 32000.
        val scale: Float = resources.displayMetrics.density * DISTANCE
        requireView().findViewById<LinearLayout>(R.id.homeroot_llayout).cameraDistance=scale
        requireView().findViewById<View>(R.id.homeback_llayout).cameraDistance=scale
        requireView().findViewById<View>(R.id.homefront_llayout).cameraDistance=scale
        requireView().findViewById<ImageView>(R.id.homefrontlayout_iv).cameraDistance=scale
        requireView().findViewById<ImageView>(R.id.homebacklayout_iv).cameraDistance=scale
    }



    /**
     * Builds one pie slice per other-type group, plus one each for fuel (type 0), service (type 1)
     * and repair (type 2). An empty input list adds no slice, so the chart holds only non-empty
     * categories.
     */
    private fun setParChartView(fuelZTBList:ArrayList<ZTB_FUEL>, serviceZTBList : ArrayList<ZTB_SERVICE>, accidentZTBList:ArrayList<ZTB_REPAIR>, otherZTBList:ArrayList<ZTB_OTHER>):ArrayList<ZTB_LOGBASE>{
        val datalist = ArrayList<ZTB_LOGBASE>()

        val datalist2 =  ArrayList<Double>()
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
                    // This overwrites zcost on the group's last record with the group total, so
                    // that list element no longer holds its own cost. For a group with costs 10
                    // and 5, the last record becomes 15.
                    otherDatalist[index].zCOST = eachOtherCost
                    datalist.add(otherDatalist[index])
                }

            }
        }
        var eachFuelCost = 0.0

        for (index in fuelZTBList.indices) {

            eachFuelCost += fuelZTBList[index].zCOST

            // The total is added once, on the last element, so three fuel records of 20, 30 and 50
            // give one slice of 100.
            if (index == fuelZTBList.size - 1) {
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
                // Sort puts the largest cost first. A positive gap under 1 would truncate to 0, so
                // it is forced to 1 to keep the order. Equal costs fall through to log type, and
                // type-3 entries are then ordered by their other-type display order.
                return if (rhs.zCOST - lhs.zCOST > 0 && rhs.zCOST - lhs.zCOST < 1) 1 else if (rhs.zCOST - lhs.zCOST < 0) -1 else if ((rhs.zCOST - lhs.zCOST).toInt() != 0) (rhs.zCOST - lhs.zCOST).toInt() else if ((rhs.zlOG_TYPE - lhs.zlOG_TYPE) > 0) -1 else if (rhs.zCOST - lhs.zCOST < 0) 1 else if ((lhs.zlOG_TYPE == 3)) {
                    val lhsOther = lhs as ZTB_OTHER
                    val rhsOther = rhs as ZTB_OTHER

                    // first() throws NoSuchElementException if no entry in tbOtherTypeList matches
                    // the key, so every zrel_OTHERTYPE in the other list must have a matching type
                    // loaded.
                    val otherTypeList =  tbOtherTypeList.filter { it.z_PK == lhsOther.zREL_OTHERTYPE }.first()
                    val right_otherTypeList =  tbOtherTypeList.filter { it.z_PK == rhsOther.zREL_OTHERTYPE }.first()
                    right_otherTypeList.zDISPLAYORDER - otherTypeList.zDISPLAYORDER

                } else {
                    0
                }
            }
        })
        for (index in  datalist.indices){
            datalist2.add(datalist[index].zCOST)
        }

        requireView().findViewById<CustomPiechart>(R.id.piechart_view).setHomeData(datalist,mySqliteOpenHelper)
        requireView().findViewById<CustomPiechart>(R.id.piechart_view).setData(datalist2,moneyUnit,ztB_SETTINGS.zCOSTDIGITALDECIMAL,0)
        return datalist
    }


    override fun onResume() {
        super.onResume()

        // A full data change takes precedence and clears isRefresh, so the refresh block below is
        // skipped. The reminder badge updates only when there is no full change.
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
                // The adapter is reused if it already exists; otherwise the calendar list is built
                // from selectTime.
                initCalendarRvData(selectTime, "1012")
                homeCalendarAdapter!!.notifyDataSetChanged()
            } else {
                setHomeCalendarRv(selectTime)
            }

            // The map is cleared before it is rebuilt so entries from dates that were deleted do
            // not remain.
            dateListMap.clear()
            initDateListMap(dateListMap)
            calendarAdapter.notifyDataSetChanged()

            getMonthCost(calendarDate.time)
            isRefresh = false
        }

        // When the ad flag is set, the remove-ad icon is hidden with INVISIBLE, which keeps its
        // layout space.
        if (Constants.getADFlag("com.velrevio.autoexpense.ads", requireContext())) {
            requireView().findViewById<ImageView>(R.id.removead_iv).visibility = View.INVISIBLE
        }
        setWeekTv()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

    }


    private fun setWeekTv(){
        val cal = Calendar.getInstance()
        val dateFormat = SimpleDateFormat("EE", SystemUtil.getSystemLanguageLocale())
        var eachDayDate = ""

        cal.timeInMillis = System.currentTimeMillis()
        // Setting DAY_OF_WEEK moves within the current week, so each format call yields that
        // weekday's localized short name.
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




}
