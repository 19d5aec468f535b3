/*
 * Shows one car's fuel or energy log as a month-grouped list with swipe-to-delete rows, with
 * totals and averages above it. changeData loads the settings, the car whose zREL_SETTINGS is 1
 * and that car's records, and picks fuel or energy mode and units. changeView then wires the
 * buttons and fills the unit labels, and initRecyclerView builds the adapter, the sticky month
 * headers and the summary through setFuelLogData. Month groups open and close through
 * iconStringList, which holds the month keys of open groups, and through each record's
 * visibleFlag. Screens opened from here set isChange so that onResume reloads through updateData,
 * and a return from SettingsActivity sets isStop so that showing the fragment again reruns
 * changeData.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FuelsAdapter
import com.velrevio.autoexpense.autoutils.FuelEcomomyUtils
import com.velrevio.autoexpense.customview.SwipeRecyclerView
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddEnergyActivity
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import java.util.ArrayList

class FuelsFragment :BaseFragment() {

    /**
     * zTB_SETTINGS, ztB_AUTO, zFuelsList and splitZCURRENCY are first assigned in changeData,
     * which initView calls, so every other method depends on changeData having run at least once.
     */
    lateinit var zTB_SETTINGS: ZTB_SETTINGS
    /**
     * Month keys (dateFormat strings) of the groups that are currently expanded; a header whose
     * key is here draws the down arrow and hides its line.
     */
    var iconStringList: ArrayList<String> = arrayListOf()
    /**
     * One month key per row of zFuelsList, at the same index, rebuilt by initItemDecoration and
     * used as the sticky group name.
     */
    var fuelDateList: ArrayList<String> = arrayListOf()
    var fuelsAdapter :FuelsAdapter? = null
    var swipeMenuCreator: SwipeMenuCreator? = null
    lateinit var zFuelsList: ArrayList<ZTB_FUEL>
    /**
     * True for fuel records and false for energy records; it selects the add/edit activity, the
     * summed volume field and the unit labels.
     */
    var isFuel = true
    lateinit var ztB_AUTO: ZTB_AUTO
    /**
     * costKm/costSize and zFuelEconomy/fuelEconomyListSize are sums and counts that
     * initFuelEcomomy rebuilds; setFuelLogData divides them to get the two averages.
     */
    var costKm = 0.0
    lateinit var costKmList: ArrayList<Double>
    var costSize = 0
    var zFuelEconomy = 0.00
    lateinit var zFuelEconomyList: ArrayList<Double>
    var fuelEconomyListSize =0
    var dateFormat = DateFormatUtils.getMonthAndYearFormat()
    var showdateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
    var decoration:PowerfulStickyDecoration?=null
    lateinit var fuelEcomomyUtils: FuelEcomomyUtils
    /**
     * Set by onStop when the top activity is SettingsActivity, so that onHiddenChanged knows to
     * reload all settings-dependent text.
     */
    var isStop = false
    var zfueleconomyunit = 0
    var zfuelcharge = 0.0
    var odomterUnit =""
    var fuelUnit= ""
    var fuelEcononmyUnit= ""
    /**
     * Replaced in changeData by the third "--" separated part of the car's zCURRENCY.
     */
    var moneyUnit ="$"
    lateinit var splitZCURRENCY: List<String>
    /**
     * isEdit tracks the edit mode shown by the top-bar icon; isChange marks that an add/edit
     * screen was opened and the list must be reloaded on resume.
     */
    var isEdit = false
    var isChange = false

    override fun InitLayout(): Int {
        return R.layout.fuels_fragment
    }

    override fun initData() {
        super.initData()
    }

    override fun initView(view: View) {
        super.initView(view)
        changeData()
    }

    /**
     * Rebuilds the whole screen from the database. The order matters: changeView runs
     * initFuelEcomomy, which creates zFuelEconomyList and costKmList, and initRecyclerView then
     * passes both lists to the adapter.
     */
    override fun changeData() {
        super.changeData()
        showdateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
        preferences = mContext.getSharedPreferences(context!!.packageName, Context.MODE_PRIVATE)
        view!!.findViewById<TextView>(R.id.title_tv).text = getString(R.string.Fuels)
        zTB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        val ztB_AUTOS = mySqliteOpenHelper.queryZTB_AUTO()
        // first() throws NoSuchElementException unless some car has zREL_SETTINGS equal to 1.
        ztB_AUTO  = ztB_AUTOS.filter { it.zREL_SETTINGS == 1 }.first()
        zFuelsList = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZDATE", 0)
        // zCURRENCY needs at least three "--" separated parts, because index 2 is read as the
        // money symbol here and in every cost label.
        splitZCURRENCY  = ztB_AUTO.zCURRENCY!!.split("--")
        moneyUnit = splitZCURRENCY[2]
        // When the car's zATTRIBUTE1 plist number parses to 0, the screen switches to energy mode
        // and takes its economy unit index from the settings' zATTRIBUTE, with 0 used when that is
        // null.
        if (ztB_AUTO.zATTRIBUTE1!=null  && Integer.parseInt(ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!))==0 ){
            isFuel=false
            view!!.findViewById<TextView>(R.id.title_tv).text = getString(R.string.Energies)
            val phoneCodes = mContext.resources.getStringArray(R.array.energrArray)
            zfueleconomyunit = 0
            if (zTB_SETTINGS.zATTRIBUTE!=null){
                zfueleconomyunit =  Integer.parseInt(ParsePlistUtils().getPlistNum(zTB_SETTINGS.zATTRIBUTE!!))
            }
            // zfueleconomyunit indexes the string array directly, so it must lie within the
            // array's bounds.
            fuelEcononmyUnit = phoneCodes[zfueleconomyunit]
            view!!.findViewById<TextView>(R.id.fuelnodata_tv).text = getString(R.string
                    .NoEnergyrecordaddonewiththebutton)
        }else{
            isFuel= true
            view!!.findViewById<TextView>(R.id.title_tv).text = getString(R.string.Fuels)
            val phoneCodes = resources.getStringArray(R.array.fuelEcononmyArray)
            zfueleconomyunit = zTB_SETTINGS.zFUELECONOMYUNIT
            fuelEcononmyUnit = phoneCodes[zfueleconomyunit]
            view!!.findViewById<TextView>(R.id.fuelnodata_tv).text = getString(R.string.Nofuelrecordaddonewiththebutton)
        }
        // zODOMETERUNIT 0 gives km and any other value gives mi; this text only feeds the
        // cost-per-distance label.
        odomterUnit = if (zTB_SETTINGS.zODOMETERUNIT ==0){
            getString(R.string.km)
        }else{
            getString(R.string.mi)
        }
        changeLayout()
        isEdit =false
        view!!.findViewById<ImageView>(R.id.fuelsedit_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
        changeView()
        initRecyclerView()
    }

    fun initRecyclerView() {
        iconStringList.clear()
        // The swipe menu creator and the menu click listener are attached only on the first call,
        // because changeData can run this method many times on the same view.
        if (swipeMenuCreator==null){
            swipeMenuCreator =  SwipeMenuCreator { _, swipeRightMenu, _ ->
                val width = DensityUtil.getDisplayMetricsWidth(mContext) * 0.2
                val deleteItem = SwipeMenuItem(mContext)
                        .setTextColor(resources.getColor(R.color.colorWhite))
                        .setTextSize(14)
                        .setText(R.string.Delete)
                        .setBackground(R.color.colorRed)
                        .setWidth(width.toInt()).setHeight(DensityUtil.dip2px(mContext, 60f))
                swipeRightMenu.addMenuItem(deleteItem)// 添加想要的菜单到右边

            }
            view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).setSwipeMenuCreator(swipeMenuCreator)
            view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).setOnItemMenuClickListener(FuelsMenuClickListener(this) )
        }
        // The adapter receives zFuelsList itself, cast to ArrayList<Any>. updateData refills this
        // same list object with clear/addAll, so the adapter sees the new records without being
        // rebuilt.
        fuelsAdapter =FuelsAdapter(mContext,zFuelsList as ArrayList<Any>,isFuel,ztB_AUTO,zTB_SETTINGS,zFuelEconomyList,costKmList,mySqliteOpenHelper)
        view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).layoutManager = LinearLayoutManager(context)
        // On first build only the month of the first record is expanded; all records from other
        // months get visibleFlag false.
        if (zFuelsList.size>0) {
            iconStringList.add(dateFormat.format(StorageTime.getTime(zFuelsList[0].zDATE!!)))
        }

        // The filter lambda reads iconStringList[0] only when the list has records, so an empty
        // zFuelsList never indexes the empty key list.
        for (fuelsBean in zFuelsList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) != iconStringList[0] }) {
            fuelsBean.visibleFlag = false
        }

        initItemDecoration()
        view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).adapter = fuelsAdapter
        fuelsAdapter!!.setClick(object : FuelsAdapter.ClickListener {
            override fun click(position: Int) {
                // Tapping a row opens the record for editing only outside edit mode. isChange
                // makes onResume reload the list afterwards.
                if (!isEdit){
                    isChange = true
                    val bundle = Bundle()
                    bundle.putInt("Z_PK", zFuelsList[position].z_PK)
                    bundle.putInt("Anim", 1)
                    bundle.putInt("From", 1)
                    if (isFuel){
                        startActivityIntent(AddFuelsActivity().javaClass,bundle)
                    }else{
                        startActivityIntent(AddEnergyActivity().javaClass,bundle)
                    }
                }

            }
        })
        fuelsAdapter!!.setDelete(object : FuelsAdapter.DeleteListener {
            override fun delete(position: Int) {
                // The adapter's delete callback opens the row's right swipe menu at that position,
                // which shows the Delete item built above.
                view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).smoothOpenRightMenu(position)
            }
        })
        setFuelLogData()
    }
    /**
     * Recomputes the economy lists and then fills the summary texts. Volume sums zFUELCHARGE in
     * fuel mode and zREL_ZFUELCHARGE in energy mode, and all numbers are rounded to the decimal
     * places set in the settings.
     */
    private fun setFuelLogData() {
            initFuelEcomomy()
            var costSum = 0.0
            var fuelSum = 0.0
            for (zFuelsBean:ZTB_FUEL in zFuelsList) {
                costSum += zFuelsBean.zCOST
                fuelSum += if (isFuel) zFuelsBean.zFUELCHARGE else zFuelsBean.zREL_ZFUELCHARGE
            }
            view!!.findViewById<TextView>(R.id.allcost_tv).text = (splitZCURRENCY[2] +
                    SystemUtil.roundToScale(costSum.toString(), zTB_SETTINGS.zCOSTDIGITALDECIMAL))

            view!!.findViewById<TextView>(R.id.total_tv).text = SystemUtil.roundToScale(fuelSum.toString(), zTB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL) + " " + fuelUnit
            if (zFuelsList.size > 0) {
                // The day span is measured from the date of the first record to the date of the
                // last record. timeToDay never returns "0", so the cost-per-day division below
                // never divides by zero.
                val dayResult = timeToDay((StorageTime.getTime(zFuelsList[0].zDATE!!) - StorageTime.getTime(zFuelsList[zFuelsList.size - 1].zDATE!!)).toDouble())
                view!!.findViewById<TextView>(R.id.allday_tv).text = dayResult
                view!!.findViewById<TextView>(R.id.onceprice_tv).text = splitZCURRENCY[2] + SystemUtil.roundToScale((costSum / Integer.parseInt(dayResult)).toString(), zTB_SETTINGS.zCOSTDIGITALDECIMAL)

                // costKm and costSize are Double and Int, so the division follows floating-point
                // rules: 0/0 gives NaN and x/0 gives Infinity. Both cases show 0 instead of a
                // bogus average.
                if ( ((costKm / costSize)).isNaN()|| ((costKm / costSize)).isInfinite()){
                    view!!.findViewById<TextView>(R.id.costavg1_tv).text = moneyUnit + SystemUtil.roundToScale("0", zTB_SETTINGS.zCOSTDIGITALDECIMAL)
                }else{
                    view!!.findViewById<TextView>(R.id.costavg1_tv).text = moneyUnit + SystemUtil.roundToScale(((costKm / costSize)).toString(), zTB_SETTINGS.zCOSTDIGITALDECIMAL)
                }

                if ( (zFuelEconomy / fuelEconomyListSize).isNaN() ||  ((zFuelEconomy / fuelEconomyListSize)).isInfinite()) {
                    view!!.findViewById<TextView>(R.id.fuelavg1_tv).text = SystemUtil.roundToScale("0", zTB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                }else{
                    view!!.findViewById<TextView>(R.id.fuelavg1_tv).text = SystemUtil.roundToScale( ((zFuelEconomy / fuelEconomyListSize)).toString(), zTB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                }
            } else {
                view!!.findViewById<TextView>(R.id.allday_tv).text = "0"
                view!!.findViewById<TextView>(R.id.onceprice_tv).text = splitZCURRENCY[2] + SystemUtil.roundToScale(0.toString(), zTB_SETTINGS.zCOSTDIGITALDECIMAL)
                view!!.findViewById<TextView>(R.id.costavg1_tv).text = moneyUnit + SystemUtil.roundToScale("0", zTB_SETTINGS.zCOSTDIGITALDECIMAL)
                view!!.findViewById<TextView>(R.id.fuelavg1_tv).text = SystemUtil.roundToScale("0", zTB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
            }

    }
    /**
     * Converts milliseconds to whole days, rounding up, with 0 raised to 1. For example,
     * 129,600,000 ms is 1.5 days, which gives "2", and a zero span gives "1".
     */
    fun timeToDay(value: Double):String {
        val _day = Math.ceil(value / (1000 * 60 * 60 * 24)).toInt()
        return if (_day == 0) (1).toString() else _day.toString()
    }

    /**
     * Builds the month key per row and a map from the index of each month's first row to that
     * month's total cost, then replaces any earlier sticky decoration with a new one.
     */
    private fun initItemDecoration() {
        fuelDateList.clear()
        // Example: rows costing 10 and 5 in one month and 7 in the next give monthCostMap
        // {0=10+5=15, 2=7}. Keys exist only at rows where a month starts.
        val monthCostMap = HashMap<Int,Double>()
        var monthCostSum =0.0
        var lastMonthPosition =0
        for (position in 0 until zFuelsList.size) {
            if (zFuelsList.size>1){
                fuelDateList.add(dateFormat.format(StorageTime.getTime(zFuelsList[position].zDATE!!)))
                if (position>0){
                    // Consecutive rows with the same month key add to the running sum. The month
                    // is stored under lastMonthPosition either when the key changes or at the last
                    // row.
                    if (fuelDateList[position]==fuelDateList[position-1]){
                        monthCostSum += zFuelsList[position].zCOST
                        if (position ==zFuelsList.size-1){
                            monthCostMap[lastMonthPosition] = monthCostSum
                        }
                    }else{
                        monthCostMap[lastMonthPosition] = monthCostSum
                        monthCostSum = zFuelsList[position].zCOST
                        // When the last row starts a new month, that one-row month must be stored
                        // right away, since the loop ends before any later key change could store
                        // it.
                        if (position ==zFuelsList.size-1   ){
                            monthCostMap[position] = monthCostSum
                        }
                        lastMonthPosition = position
                    }
                }else{
                    monthCostSum = zFuelsList[position].zCOST
                    lastMonthPosition =position
                }
            }else{
                fuelDateList.add(dateFormat.format(StorageTime.getTime(zFuelsList[position].zDATE!!)))
                monthCostSum = zFuelsList[position].zCOST
                monthCostMap[0] = monthCostSum
            }
        }


        val groupListener = object : PowerGroupListener {
            override fun getGroupName(position: Int): String? {
                return fuelDateList[position]
            }
            // Draws a header with the localized month name and the month's total. An expanded
            // month (its key in iconStringList) shows the down arrow and hides the line; a
            // collapsed month shows the up arrow and the line.
            override fun getGroupView(position: Int): View? {
                val decorationView = LayoutInflater.from(context).inflate(R.layout.fuelsitem_layout,null,false)
                val decorationTV = decorationView.findViewById<TextView>(R.id.decoration_tv)
                val decorationCostTv = decorationView.findViewById<TextView>(R.id.decoration_tv1)
                decorationTV.text = showdateFormat.format(StorageTime.getTime(zFuelsList[position].zDATE!!))
                decorationCostTv.text = splitZCURRENCY[2] + SystemUtil.roundToScale("${monthCostMap[position]}", zTB_SETTINGS.zCOSTDIGITALDECIMAL)
                if (iconStringList.contains(fuelDateList[position])){
                    decorationView.findViewById<ImageView>(R.id.decorationline_iv).visibility = View.INVISIBLE
                    decorationView.findViewById<ImageView>(R.id.decoration_iv).setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_down2x))
                }else{
                    decorationView.findViewById<ImageView>(R.id.decorationline_iv).visibility = View.VISIBLE
                    decorationView.findViewById<ImageView>(R.id.decoration_iv).setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_up2x))
                }
                return decorationView
            }
        }
        // The old decoration is removed before a new one is added, otherwise repeated calls would
        // stack several header layers on the list.
        if (decoration!=null){
            view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).removeItemDecoration(decoration!!)
        }
        decoration =PowerfulStickyDecoration.Builder
                .init(groupListener)
                .setOnClickListener(object :OnGroupClickListener{
                    // Toggles the month: it removes or adds the key in iconStringList and sets
                    // visibleFlag on every record of that month to match. It then redraws the
                    // header from a freshly inflated view and refreshes the adapter.
                    override fun onClick(position: Int, id: Int) {
                        val decorationView: View = layoutInflater.inflate(R.layout.fuelsitem_layout,null,false)
                        val decorationTV = decorationView.findViewById<TextView>(R.id.decoration_tv)
                        val decorationCostTv = decorationView.findViewById<TextView>(R.id.decoration_tv1)
                        decorationTV.text = showdateFormat.format(StorageTime.getTime(zFuelsList[position].zDATE!!))
                        decorationCostTv.text = splitZCURRENCY[2] + SystemUtil.roundToScale("${monthCostMap[position]}", zTB_SETTINGS.zCOSTDIGITALDECIMAL)
                        if (iconStringList.contains(fuelDateList[position])){
                            iconStringList.remove(fuelDateList[position])
                            decorationView.findViewById<ImageView>(R.id.decorationline_iv).visibility = View.VISIBLE
                            decorationView.findViewById<ImageView>(R.id.decoration_iv).setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_up2x))
                            for (fuelsBean in zFuelsList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) == fuelDateList[position] }) {
                                fuelsBean.visibleFlag = false
                            }
                        }else{
                            iconStringList.add(fuelDateList[position])
                            decorationView.findViewById<ImageView>(R.id.decorationline_iv).visibility = View.INVISIBLE
                            decorationView.findViewById<ImageView>(R.id.decoration_iv).setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_down2x))
                            for (fuelsBean in zFuelsList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) == fuelDateList[position] }) {
                                fuelsBean.visibleFlag = true
                            }
                        }
                        decoration!!.notifyRedraw(view!!.findViewById(R.id.fuels_swrv),decorationView, position)
                        fuelsAdapter!!.notifyDataSetChanged()
                    }
                })
                .setGroupHeight( DensityUtil.dip2px(context,30f))
                .build()
        view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).addItemDecoration(decoration!!)
    }

    override fun onResume() {
        super.onResume()
        // Reloads only after an add/edit screen was opened from here, and clears the flag so that
        // later resumes do not reload again.
        if (isChange){
            updateData()
            isChange =false
            LogUtils.d(javaClass.name,"${costKmList.size}||||数量")
        }
    }
    /**
     * Reloads the records into the existing lists, recomputes the economy and summary, and
     * restores which months are expanded.
     */
    fun updateData() {
        var isNoData = false
        // isNoData is taken before the reload, so it describes the list as it was before the
        // add/edit screen opened; an empty list also turns edit mode off.
        if (zFuelsList.size==0){
            isNoData =true
            isEdit = false
            fuelsAdapter!!.setEditLayout(isEdit)
        }

        zFuelsList.clear()
        zFuelsList.addAll(mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZDATE", 0))
        if (ztB_AUTO.zATTRIBUTE1!=null  && Integer.parseInt(ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!))==0 ){
            fuelEcomomyUtils.getEnergyEconomy()
        }else{
            fuelEcomomyUtils.getFuelEconomy()
        }
        // The fresh values are copied into the existing list objects only when at least one
        // economy value is greater than zero.
        if (fuelEcomomyUtils.zFuelEconomyList.filter { it> 0}.isNotEmpty()) {
            zFuelEconomyList.clear()
            zFuelEconomyList.addAll(fuelEcomomyUtils.zFuelEconomyList)
            costKmList.clear()
            costKmList.addAll(fuelEcomomyUtils.costKmList)
        }


        setFuelLogData()
        if (zFuelsList.size>0) {
            // Coming from an empty list, only the newest month is expanded. Otherwise the months
            // that were already open stay open, the first record's month is added, and rows of
            // every other month are hidden.
            if (isNoData){
                if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(zFuelsList[0].zDATE!!)))){
                    iconStringList.add(dateFormat.format(StorageTime.getTime(zFuelsList[0].zDATE!!)))
                }
                for (fuelsBean in zFuelsList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) != iconStringList[0] }) {
                    fuelsBean.visibleFlag = false
                }
                initItemDecoration()
            }else{
                if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(zFuelsList[0].zDATE!!)))){
                    iconStringList.add(dateFormat.format(StorageTime.getTime(zFuelsList[0].zDATE!!)))
                }
                initItemDecoration()
                for (fuelsBean in zFuelsList.filter { !iconStringList.contains(dateFormat.format(StorageTime.getTime(it.zDATE!!)))  }) {

                    fuelsBean.visibleFlag = false

                }
            }

            // The adapter gets the lists that setFuelLogData just rebuilt through initFuelEcomomy.
            fuelsAdapter!!.initAdapterFuelData(zFuelEconomyList, costKmList)
            fuelsAdapter!!.notifyDataSetChanged()
        }
        changeLayout()
    }

    /**
     * Switches between the list and the empty-state text. When there are no records it also leaves
     * edit mode and resets the edit icon.
     */
    private fun changeLayout() {
        if (zFuelsList.size>0){
            view!!.findViewById<TextView>(R.id.fuelnodata_tv).visibility = View.GONE
            view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).visibility = View.VISIBLE
        }else{
            view!!.findViewById<TextView>(R.id.fuelnodata_tv).visibility = View.VISIBLE
            view!!.findViewById<SwipeRecyclerView>(R.id.fuels_swrv).visibility = View.INVISIBLE
            isEdit = false
            view!!.findViewById<ImageView>(R.id.fuelsedit_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
        }
    }
    /**
     * Runs a full changeData only when onStop flagged a return from SettingsActivity, so that
     * changed units, currency or language show up when the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            if (isStop){
                changeData()
                isStop = false
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The flag is set only if the app is not in the background and the recorded top activity
        // name equals SettingsActivity's class name.
        if (!isApplicationBroughtToBackground(mContext)){
            if (topActivityName == SettingsActivity().javaClass.name){
                isStop = true
            }
        }

    }
    private fun changeView() {
        view!!.findViewById<TextView>(R.id.totalcost_tv).text = getString(R.string.TotalCost)
        view!!.findViewById<TextView>(R.id.totalday_tv).text = getString(R.string.Totaldays)
        view!!.findViewById<TextView>(R.id.avgday_tv).text = getString(R.string.Avgcostday)

        // Edit mode toggles only when records exist. The icon shows done while editing and edit
        // otherwise, and the adapter is told the new mode.
        view!!.findViewById<ImageView>(R.id.fuelsedit_iv).setOnClickListener {
            if (zFuelsList.size>0){
                if (!isEdit){
                    view!!.findViewById<ImageView>(R.id.fuelsedit_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_done2x))
                }else{
                    view!!.findViewById<ImageView>(R.id.fuelsedit_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
                }
                isEdit =!isEdit
                fuelsAdapter!!.setEditLayout(isEdit)
            }

        }
        view!!.findViewById<ImageView>(R.id.addfuel_iv).setOnClickListener {
            // Reward_Remaining defaults to 50. When it is zero or less and nothing was purchased,
            // a video dialog is shown instead of the add screen.
            val rewardvideoRemaining = preferences.getInt("Reward_Remaining", 50)
            mySqliteOpenHelper.getDataNum(arrayListOf("ZTB_FUEL", "ZTB_SERVICE", "ZTB_REPAIR", "ZTB_OTHER"))
            if (rewardvideoRemaining <= 0 && !havePurchased) {
                showVideoDialog("Reward_Remaining")
            } else {
                isChange = true
                val bundle = Bundle()
                bundle.putInt("From", 0)
                if (isFuel){
                    startActivityIntent(AddFuelsActivity().javaClass, bundle)
                }else{
                    startActivityIntent(AddEnergyActivity().javaClass, bundle)
                }

                mActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
            }

        }
        // In fuel mode, zFUELUNIT 0 and 1 both label the total as gallons and any other value as
        // liters. Energy mode always uses "kW.h" and the reading label.
        if (isFuel){
            fuelUnit = when (zTB_SETTINGS.zFUELUNIT) {
                1 -> {
                    view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalGallon) + ":"
                    "gal"
                }
                0 -> {
                    view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalGallon) + ":"
                    "gal"
                }
                else -> {
                    view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalLiter) + ":"
                    "L"
                }
            }
        }else{
            fuelUnit = "kW.h"
            view!!.findViewById<TextView>(R.id.totalname_tv).text = getString(R.string.TotalReading)
        }
        val language = preferences.getInt("Language", 0)

        // For the language values 4 and 7 the Avg word goes after the unit; for all others it goes
        // before.
        if (language == 4 || language == 7) {
            view!!.findViewById<TextView>(R.id.costavg_tv).text = "Cost/$odomterUnit ${getString(R.string.Avg)}:"
            view!!.findViewById<TextView>(R.id.fuelavg_tv).text = "$fuelEcononmyUnit ${getString(R.string.Avg)}:"
        }else{
            view!!.findViewById<TextView>(R.id.costavg_tv).text = "${getString(R.string.Avg)} " +"Cost/$odomterUnit:"
            view!!.findViewById<TextView>(R.id.fuelavg_tv).text = "${getString(R.string.Avg)} "+ "$fuelEcononmyUnit:"
        }
        initFuelEcomomy()

    }
    /**
     * Resets all averages, then asks FuelEcomomyUtils for per-record economy and cost-per-distance
     * lists. It pads these lists so that they line up with the records, and it sums their
     * non-negative values.
     */
    private fun initFuelEcomomy() {
        zFuelEconomyList = ArrayList()
        costKmList = ArrayList()
        costSize = 0
        costKm = 0.0
        zFuelEconomy = 0.0
        fuelEconomyListSize = 0
        fuelEcomomyUtils = FuelEcomomyUtils(mySqliteOpenHelper, ztB_AUTO, zTB_SETTINGS, zfueleconomyunit)
        if (zFuelsList.size>0){
            if (!isFuel){
                fuelEcomomyUtils.getEnergyEconomy()
            }else{
                fuelEcomomyUtils.getFuelEconomy()
            }
            // These are the utility's own list objects, so the insertions and reversals below
            // change them in place.
            costKmList = fuelEcomomyUtils.costKmList
            zFuelEconomyList = fuelEcomomyUtils.zFuelEconomyList
            val queryZTB_FUEL = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZDATE", 1)
            var reset = 0
            // reset records get a zero entry, records with unknown remaining fuel repeat the previous entry
            for (index in queryZTB_FUEL.indices) {
                val ztB_FUEL = queryZTB_FUEL[index]
                if (ztB_FUEL.zRESET == 1) {
                    if (index != 0 && index-1<zFuelEconomyList.size) {
                        reset += 1
                        // For a reset record at position index, a 0 is inserted at index-1 and
                        // counted in reset; the count is later taken off the averages' divisors.
                        zFuelEconomyList.add(index-1, 0.toDouble())
                        costKmList.add(index-1, 0.toDouble())
                    }
                } else if (ztB_FUEL.zREMAININGUNKNOWN == 1) {
                    if (index != 0 &&index-1< zFuelEconomyList.size ) {
                        zFuelEconomyList.add(index, zFuelEconomyList[index - 1])
                        costKmList.add(index, costKmList[index - 1])
                    }
                }
            }
            // Both lists are reversed, and then a 0 is put in front unless the last record of the
            // query is marked remaining-unknown; this 0 also counts as a reset.
            zFuelEconomyList.reverse()
            costKmList.reverse()
            if (queryZTB_FUEL[queryZTB_FUEL.size - 1].zREMAININGUNKNOWN != 1) {
                reset += 1
                zFuelEconomyList.add(0, 0.toDouble())
                costKmList.add(0, 0.toDouble())
            }
            // Negative values are left out of both the sum and the count, while zero entries are
            // counted.
            for (l in costKmList) {
                if (l >= 0) {
                    costSize += 1
                    costKm += l.toDouble()
                }
            }
            for (l in zFuelEconomyList) {
                if (l >= 0) {
                    fuelEconomyListSize += 1
                    zFuelEconomy += l.toDouble()
                }
            }
            // Taking off the inserted zeros keeps them from diluting the averages. For example,
            // values 8 and 6 padded to [0, 8, 6, 0] with reset 2 give sum 14 and count 4 - 2 = 2,
            // so the average is 7.
            costSize -= reset
            fuelEconomyListSize -= reset
        }
    }

}
