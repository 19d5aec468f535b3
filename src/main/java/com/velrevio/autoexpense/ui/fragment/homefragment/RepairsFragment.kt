/*
 * Shows the repair log of the vehicle whose zREL_SETTINGS is 1 as a swipeable list under sticky,
 * collapsible group headers, with a record count and total cost above it. The segment buttons pick
 * one of three modes in selectType: a flat list ordered by cost, a list grouped by month and
 * ordered by date, or a list grouped by repair type through TypeSortAdapter. The arrow buttons
 * pick the sort direction, and every change re-queries the database and rebuilds the adapter and
 * headers in initRecyclerView. Expanded groups are tracked in iconStringList as month keys or type
 * names, and the header views, the header click handler and the row visibility flags must all
 * agree with it. Returning from AddRepairActivity runs updateData from onResume, which refills the
 * same list objects the adapters hold. Returning from SettingsActivity runs a full changeData
 * reload.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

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
import com.velrevio.autoexpense.adapter.TypeSortAdapter
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.ui.activity.repairactivity.AddRepairActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem

import kotlinx.android.synthetic.main.services_fragment.*

class RepairsFragment : BaseFragment() {

    // Repair rows for zTB_AUTO. This same list object is handed to FuelsAdapter, so it is cleared
    // and refilled in place rather than reassigned.
    lateinit var zRepairList: ArrayList<ZTB_REPAIR>
    lateinit var zTB_AUTO: ZTB_AUTO
    lateinit var zTB_SPLITTYPEList: ArrayList<ZTB_SPLITTYPE>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var repairAdapter: FuelsAdapter
    // Month totals for date mode, keyed by the index of the first row of each run of equal months,
    // as built in initItemDecoration.
    lateinit var monthCostMap: HashMap<Int, Double>
    lateinit var zTB_REPAIRTYPEList: ArrayList<ZTB_REPAIRTYPE>

    // Keys of the groups that are currently expanded: month strings in date mode, type names in
    // type mode. Headers whose key is in this list show the down arrow.
    var iconStringList = ArrayList<String>()
    var monthCost: Double = 0.0
    // Index of the first row of the month run being summed in initItemDecoration, and the key
    // under which that run's total is stored.
    var lastIndex = 0
    // True while the list is in edit layout. Row clicks then stop opening the editor, and
    // type-mode swipe menus open only while this is true.
    var isEdit = false
    // Set before AddRepairActivity is launched, so that onResume reloads the data once and then
    // clears the flag.
    var isChange = false

    override fun InitLayout(): Int {
        return R.layout.services_fragment
    }

    // Set in onStop when SettingsActivity is on top, so that showing this fragment again reloads
    // everything through changeData.
    var isStop = false

    // Column name passed to queryZTB_REPAIR as the sort field.
    var sortData = "ZDATE"
    // 0 after desc_iv is chosen and 1 after asc_iv. It is passed as the sort style to the query
    // and to SystemUtil.sortMapByKey.
    var selectSort = 0
    // Display mode set by setSortUnitView: 0 is cost, 1 is date (the default, grouped by month)
    // and 2 is type (grouped by repair type).
    var selectType = 1
    // Passed to FuelsAdapter. It is 2 after the date button and 5 after the cost button, and the
    // type button leaves it unchanged.
    var dateType = 2
    var moneyUnit = ""
    var dateFormat = DateFormatUtils.getMonthAndYearFormat()//取年月
    var showdateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
    // Group key for each list position: the month string of each row in date mode, or the type
    // name of each typeMapList entry in type mode. Its indices line up with the adapter positions.
    var repairDateList = ArrayList<String>()
    // One single-entry map {repair type z_PK to repair} per displayed row in type mode. A split
    // repair appears once for each type it is split into.
    lateinit var typeMapList: ArrayList<HashMap<Int, ZTB_REPAIR>>
    lateinit var typeMap: HashMap<Int, ArrayList<ZTB_REPAIR>>
    lateinit var typeCostMap: HashMap<Int, Double>
    lateinit var typeSortMap: HashMap<Int, Int>
    // Parallel to typeMapList: the zDISPLAYORDER of each row's type.
    var typeDisplayOrderList = ArrayList<Int>()
    var typeSortAdapter:TypeSortAdapter?=null
    // Set by the type-mode delete callback together with repairZPK. This fragment is passed to
    // RepairsMenuClickListener when the swipe menu is wired up.
    var repairTypeZPK = 0
    var repairZPK = 0

    override fun initData() {
        super.initData()
        typeMapList = ArrayList()
    }

    override fun initView(view: View) {
        super.initView(view)
        setOnclickListener()
        changeData()
    }

    var decoration: PowerfulStickyDecoration? = null
    var swipeMenuCreator: SwipeMenuCreator? = null
    private fun setOnclickListener() {
        // Each direction button acts only when the direction actually changes, so a repeated tap
        // does not re-query. It then swaps the highlighted backgrounds and arrow icons of the
        // pair.
        desc_iv.setOnClickListener {
            if (selectSort == 1) {
                selectSort = 0
                sortRecyclerview(sortData, selectSort)
                asc_iv.background = resources.getDrawable(R.drawable.fuels_shaperightwhite)
                desc_iv.background = resources.getDrawable(R.drawable.fuels_shapeleft)
                asc_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_arrow_up2x))
                desc_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_arrow_down_sel2x))
            }
        }
        asc_iv.setOnClickListener {
            if (selectSort == 0) {
                selectSort = 1
                sortRecyclerview(sortData, selectSort)
                asc_iv.background = resources.getDrawable(R.drawable.fuels_shaperight)
                desc_iv.background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
                asc_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_arrow_up_sel2x))
                desc_iv.setImageDrawable(resources.getDrawable(R.drawable.seg_arrow_down2x))
            }
        }
        //编辑
        editlog_iv.setOnClickListener {
            //没有数据不能编辑
            if (zRepairList.size > 0) {
                // The icon shows the action the next tap will take: done while editing, edit
                // otherwise.
                if (!isEdit) {
                    editlog_iv.setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_done2x))
                } else {
                    editlog_iv.setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
                }
                isEdit = !isEdit
                repairAdapter.setEditLayout(isEdit)
                typeSortAdapter?.setEditLayout(isEdit)
            }
        }


        // Each mode button acts only when the mode changes. setSortUnitView must run before
        // sortRecyclerview, because initRecyclerView branches on the selectType it sets.
        costsort_tv.setOnClickListener {
            if (selectType != 0) {
                sortData = "ZCOST"
                dateType = 5
                setSortUnitView(0)
                sortRecyclerview(sortData, selectSort)
                if (zRepairList.size > 0) {
                    repairAdapter.setEditLayout(isEdit)
                }
            }
        }
        // Date mode restores dateType 2 and the ZDATE sort. initRecyclerView resets isEdit to
        // false before this setEditLayout call, so the list leaves edit layout.
        datesort_tv.setOnClickListener {
            if (selectType != 1) {
                sortData = "ZDATE"
                dateType = 2
                setSortUnitView(1)
                sortRecyclerview(sortData, selectSort)
                if (zRepairList.size > 0) {
                    repairAdapter.setEditLayout(isEdit)
                }
            }


        }
        // typeSortAdapter is assigned inside sortRecyclerview via initRecyclerView in type mode,
        // so the non-null assertion below follows it.
        typesort_tv.setOnClickListener {
            if (selectType != 2) {
                sortData = "ZREL_REPAIRTYPE"
                setSortUnitView(2)
                sortRecyclerview(sortData, selectSort)
                if (zRepairList.size > 0) {
                    typeSortAdapter!!.setEditLayout(isEdit)
                }

            }

        }
        //增加视频广告
        addlog_iv.setOnClickListener {
            // Adding is allowed while the stored Reward_Remaining count, 50 when absent, is above
            // zero or a purchase exists. Otherwise the video dialog keyed by that preference is
            // shown.
            val Reward_Remaining = preferences.getInt("Reward_Remaining",50)
            mySqliteOpenHelper.getDataNum(arrayListOf("ZTB_FUEL","ZTB_SERVICE","ZTB_REPAIR","ZTB_OTHER"))
            if (Reward_Remaining > 0 || havePurchased) {
                val bundle = Bundle()
                bundle.putInt("From", 0)
                // Marks the data as possibly changed, so onResume calls updateData after the add
                // screen closes.
                isChange = true
                startActivityIntent(AddRepairActivity().javaClass, bundle)
                mActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
            } else {
                showVideoDialog("Reward_Remaining")
            }

        }

        // The swipe menu is built and attached only once, even though setOnclickListener runs on
        // every initView.
        if (swipeMenuCreator == null) {
            swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, position ->
                val deleteItem = SwipeMenuItem(mContext)
                deleteItem.setTextColor(resources.getColor(R.color.colorWhite))
                    .setTextSize(14)
                    .setText(R.string.Delete)
                    .setBackground(R.color.colorRed)
                // The delete button is 20% of the screen width and 60dp high. For example, a 1080
                // px wide display gives 216 px.
                val menuSize = (DensityUtil.getDisplayMetricsWidth(mContext) * 0.2).toInt()
                val menuHeight = DensityUtil.dip2px(mContext, 60f)
                deleteItem.width = menuSize
                deleteItem.height = menuHeight
                rightMenu.addMenuItem(deleteItem)
            }
            services_swrv.setSwipeMenuCreator(swipeMenuCreator)
            // The fragment itself is handed to the menu listener, which gives it access to
            // repairZPK and repairTypeZPK.
            services_swrv.setOnItemMenuClickListener(RepairsMenuClickListener(this))

        }
    }

    override fun changeData() {
        super.changeData()
        // Reloads the locale format and all labels, so a language change made in settings shows up
        // after the reload.
        showdateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
        frgmenttitle_tv.text = getString(R.string.Repairs)
        costsort_tv.text = getString(R.string.Cost)
        datesort_tv.text = getString(R.string.Date)
        typesort_tv.text = getString(R.string.Type)
        nodata_tv.text = getString(R.string.Norepairrecordaddonewiththebutton)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // first() throws if no auto has zREL_SETTINGS equal to 1, so at least one such row must
        // exist.
        zTB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
        // Takes the third "--"-separated part of zCURRENCY as the currency prefix, so "a--b--c"
        // gives "c". A value with fewer than two separators throws an index error here.
        moneyUnit = zTB_AUTO.zCURRENCY!!.split("--")[2]

        zTB_SPLITTYPEList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        zTB_REPAIRTYPEList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        // Loads repairs with the current sort column and direction. This assigns a new list
        // object, and initRecyclerView then hands it to the new adapter.
        zRepairList = mySqliteOpenHelper.queryZTB_REPAIR(zTB_AUTO.z_PK, sortData, selectSort)
        initRecyclerView()
    }

    fun initRecyclerView() {
        // Clearing here collapses every group; the code below re-opens only the first group of the
        // new layout.
        iconStringList.clear()
        initRepairLogData()
        // Every rebuild leaves edit mode.
        isEdit = false
        editlog_iv.setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
        if (selectType == 0 || selectType == 1) {
            // Cost mode removes the previous sticky headers so its list is flat. Date mode removes
            // and re-adds them inside initItemDecoration instead.
            if (selectType!=1&&decoration != null) {
                services_swrv.removeItemDecoration(decoration!!)
            }
            // The cast passes zRepairList itself, not a copy, which is why updateData can refill
            // it in place.
            repairAdapter = FuelsAdapter(mContext, zRepairList as ArrayList<Any>, dateType, mySqliteOpenHelper)
            services_swrv.layoutManager = LinearLayoutManager(context)
            if (selectType == 1) {
                if (zRepairList.size > 0) {
                    // Only the newest group, the month of the first row, starts expanded. Rows of
                    // every other month get visibleFlag false. The filter's lambda never runs on
                    // an empty list, so iconStringList[0] is not read then.
                    iconStringList.add(dateFormat.format(StorageTime.getTime(zRepairList[0].zDATE!!)))
                }
                // Month keys use dateFormat, not the localized showdateFormat, so they match the
                // keys in repairDateList and iconStringList exactly.
                zRepairList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) != iconStringList[0] }
                    .forEach { it.visibleFlag = false }
                initItemDecoration()
            }

            services_swrv.adapter = repairAdapter
            // Opens the editor for the tapped row's z_PK, with From set to 1 and Anim set to 1.
            // Taps are ignored while editing.
            repairAdapter.setClick(object : FuelsAdapter.ClickListener {
                override fun click(position: Int) {
                    if (!isEdit) {
                        val bundle = Bundle()
                        bundle.putInt("Z_PK", zRepairList[position].z_PK)
                        bundle.putInt("From", 1)
                        bundle.putInt("Anim", 1)
                        isChange = true
                        startActivityIntent(AddRepairActivity().javaClass, bundle)
                    }
                }
            })

            // The adapter's delete control opens the swipe menu of that row.
            repairAdapter.setDelete(object : FuelsAdapter.DeleteListener {
                override fun delete(position: Int) {
                    services_swrv.smoothOpenRightMenu(position)
                }
            })
        } else if (selectType == 2) {
            // getTypeData replaces zRepairList with a ZDATE-ordered query and builds typeMapList,
            // so the ZREL_REPAIRTYPE query from sortRecyclerview is discarded in this mode.
            getTypeData()
            typeSortAdapter = TypeSortAdapter(
                mContext,
                typeMapList as ArrayList<HashMap<Int, ZTB_LOGBASE>>,
                zTB_REPAIRTYPEList as ArrayList<Any>,
                moneyUnit,
                ztB_SETTINGS,
                typeDisplayOrderList,
                zTB_SPLITTYPEList
            )
            services_swrv.layoutManager = LinearLayoutManager(context)
            repairDateList.clear()
            // One type name per typeMapList entry, so equal adjacent names form one header group.
            // first() throws if a row's type z_PK is missing from zTB_REPAIRTYPEList.
            typeMapList.forEach {
                val key = it.keys.first()
                val ztypename =
                    zTB_REPAIRTYPEList.filter { it.z_PK == key }.first().zTYPENAME
                repairDateList.add(ztypename!!)
            }
            // The first type group is opened only when there is at least one group.
            if (repairDateList.size > 0) iconStringList.add(repairDateList[0])

            // The header decoration rebuilds repairDateList the same way, so building it here only
            // feeds the iconStringList entry above.
            initItemDecoration()
            services_swrv.adapter = typeSortAdapter
            typeSortAdapter!!.addClickListener(object : FuelsAdapter.ClickListener {
                override fun click(position: Int) {
                    if (!isEdit) {
                        val bundle = Bundle()
                        // In type mode the value the adapter reports is used directly as the Z_PK
                        // extra. It is not an index into zRepairList.
                        bundle.putInt("Z_PK", position)
                        bundle.putInt("From", 1)
                        bundle.putInt("Anim", 1)
                        isChange = true
                        startActivityIntent(AddRepairActivity().javaClass, bundle)
                    }

                }
            })

            // Stores the keys of the row for the swipe menu and opens the menu only in edit mode.
            typeSortAdapter!!.addDeleteListener(object :TypeSortAdapter.DeleteListener{
                override fun delete(relZPK: Int, zPK: Int, position: Int) {
                    repairZPK=relZPK
                    repairTypeZPK=zPK
                    if (isEdit) {
                        services_swrv.smoothOpenRightMenu(position)
                    }
                }

            })


            // Calls setVisibilityType for every repair type except the first group's, so only that
            // group starts open. The header click handler makes the same call both to expand and
            // to collapse a type.
            zTB_REPAIRTYPEList
                .filterNot { it.zTYPENAME.equals(repairDateList.getOrNull(0)) }
                .forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }
            typeSortAdapter!!.notifyDataSetChanged()
        }
    }

    override fun onResume() {
        super.onResume()
        // The reload happens only after AddRepairActivity was launched from this fragment, and the
        // flag is cleared so it runs only once.
        if (isChange) {
            updateData()
            isChange = false
        }

    }

    internal fun updateData() {
        // An empty list before the reload means the previous expanded state is meaningless. In
        // that case the newest group is opened fresh and edit mode is left.
        var openNewestGroup = false
        if (zRepairList.size == 0) {
            openNewestGroup = true
            isEdit = false
            repairAdapter.setEditLayout(isEdit)
            typeSortAdapter?.setEditLayout(isEdit)
        }
        // The lists are cleared and refilled rather than replaced, because the adapters hold these
        // same objects.
        zRepairList.clear()
        zTB_SPLITTYPEList.clear()
        zTB_REPAIRTYPEList.clear()
        zTB_SPLITTYPEList.addAll(mySqliteOpenHelper.queryZTB_SPLITTYPE())
        zTB_REPAIRTYPEList.addAll(mySqliteOpenHelper.queryZTB_REPAIRTYPE())
        if (selectType != 2) {
            // Cost and date modes re-query with the current sort.
            zRepairList.addAll(mySqliteOpenHelper.queryZTB_REPAIR(zTB_AUTO.z_PK, sortData, selectSort))
            if (selectType == 1) {
                if (zRepairList.size > 0) {
                    // From the empty state, only the newest month is expanded, just as in
                    // initRecyclerView.
                    if (openNewestGroup) {
                        iconStringList.clear()
                        val zdate = zRepairList[0].zDATE!!
                        if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(zdate)))) {
                            iconStringList.add(dateFormat.format(StorageTime.getTime(zdate)))
                        }
                        zRepairList.filter {
                            dateFormat.format(StorageTime.getTime(it.zDATE!!)) != iconStringList[0]
                        }.forEach {
                            it.visibleFlag = false
                        }
                        initItemDecoration()
                    } else {
                        // Otherwise the groups the user expanded stay open, and the newest month
                        // is added so a record just saved there is visible. Rows whose month is
                        // not in iconStringList are then hidden.
                        val zdate = zRepairList[0].zDATE!!
                        if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(zdate)))) {
                            iconStringList.add(dateFormat.format(StorageTime.getTime(zdate)))
                        }
                        initItemDecoration()
                        zRepairList.forEach {
                            if (!iconStringList.contains(
                                    dateFormat.format(
                                        StorageTime.getTime(
                                            it.zDATE!!
                                        )
                                    )
                                )
                            ) {
                                it.visibleFlag = false
                            }
                        }
                    }
                }
            }

            // The adapter must re-read its data before notifyDataSetChanged redraws the rows.
            repairAdapter.initAdapterData()
            repairAdapter.notifyDataSetChanged()
        } else {
            // Type mode keeps the expanded type names. It opens the first group only when that
            // group is not already open.
            getTypeData()

            var openFirstGroup = false

            repairDateList.clear()
            typeMapList.forEach {
                val key = it.keys.first()
                val ztypename =
                    zTB_REPAIRTYPEList.filter { it.z_PK == key }.first().zTYPENAME
                repairDateList.add(ztypename!!)
            }
            if (repairDateList.size > 0 && !iconStringList.contains(repairDateList[0])) {
                iconStringList.add(repairDateList[0])
                openFirstGroup = true
            }
            typeSortAdapter!!.notifyDataSetChanged()
            // Headers are rebuilt only when there are rows. With none, the previous decoration
            // stays attached.
            if (zRepairList.size > 0) {
                initItemDecoration()
            }

            // Expands the newly opened first type through the same setVisibilityType call the
            // header click handler uses.
            if (openFirstGroup) {
                zTB_REPAIRTYPEList
                    .filter { it.zTYPENAME.equals(repairDateList[0]) }
                    .forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }
                typeSortAdapter!!.notifyDataSetChanged()
            }
        }
        // Refreshes the count, the total and the empty-state views after either branch.
        initRepairLogData()
    }


    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // A full reload runs only when the fragment becomes visible again after an onStop that
        // flagged SettingsActivity.
        if (!hidden) {
            if (isStop) {
                changeData()
                isStop = false
            }

        }

    }

    override fun onStop() {
        super.onStop()
        // Flags a reload only when isApplicationBroughtToBackground returns false and
        // topActivityName equals SettingsActivity's class name. Plain backgrounding does not flag
        // it.
        if (!isApplicationBroughtToBackground(mContext) &&topActivityName == SettingsActivity().javaClass.name ) {
            isStop = true
        }
    }

    /**
     * 设置头部Unit按钮样式
     * @param position 选择哪一个
     */
    private fun setSortUnitView(position: Int) {
        // Stores the mode and then paints the chosen segment white-on-blue, with the other two
        // blue-on-white. Any position other than 0 or 1 selects the type segment.
        selectType = position
        if (position == 0) {
            costsort_tv.background = resources.getDrawable(R.drawable.fuels_shapeleft)
            datesort_tv.background = resources.getDrawable(R.color.transparent)
            typesort_tv.background = resources.getDrawable(R.drawable.fuels_shaperightwhite)

            costsort_tv.setTextColor(resources.getColor(R.color.colorWhite))
            datesort_tv.setTextColor(resources.getColor(R.color.colorBlue))
            typesort_tv.setTextColor(resources.getColor(R.color.colorBlue))
        } else if (position == 1) {
            costsort_tv.background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
            datesort_tv.background = resources.getDrawable(R.color.colorBlue)
            typesort_tv.background = resources.getDrawable(R.drawable.fuels_shaperightwhite)

            costsort_tv.setTextColor(resources.getColor(R.color.colorBlue))
            datesort_tv.setTextColor(resources.getColor(R.color.colorWhite))
            typesort_tv.setTextColor(resources.getColor(R.color.colorBlue))
        } else {
            costsort_tv.background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
            datesort_tv.background = resources.getDrawable(R.color.transparent)
            typesort_tv.background = resources.getDrawable(R.drawable.fuels_shaperight)

            costsort_tv.setTextColor(resources.getColor(R.color.colorBlue))
            datesort_tv.setTextColor(resources.getColor(R.color.colorBlue))
            typesort_tv.setTextColor(resources.getColor(R.color.colorWhite))
        }
    }

    /**
     * 设置汇总信息
     */
    private fun initRepairLogData() {
        // The plural string is used for more than one record, and the singular string for zero or
        // one.
        if (zRepairList.size > 1) {
            logs_tv.text = String.format(getString(R.string.insertLogs), zRepairList.size)
        } else {
            logs_tv.text = String.format(getString(R.string.insertLog), zRepairList.size)
        }
        // Sums zCOST over zRepairList. In type mode getTypeData has reloaded it with each repair
        // once, so split repairs are not double counted here.
        var repairTotalCost = 0.0
        zRepairList.forEach {
            repairTotalCost += it.zCOST
        }
        // The total is rounded to the number of decimals in settings and prefixed with the
        // currency part taken from zCURRENCY.
        cost_tv.text = moneyUnit + SystemUtil.roundToScale(repairTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        // With no records, the list and the sort bar are hidden, the hint text is shown, and edit
        // mode is turned off.
        if (zRepairList.size <= 0) {
            services_swrv.visibility = View.INVISIBLE
            sort_llayout.visibility = View.GONE
            nodata_tv.visibility = View.VISIBLE
            isEdit = false
            editlog_iv.setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
        } else {
            nodata_tv.visibility = View.GONE
            sort_llayout.visibility = View.VISIBLE
            services_swrv.visibility = View.VISIBLE
        }

    }


    /**
     * 按字段重新查询排序
     * @param sortName 通过那个字段
     * @param sortStyle 升序还是降序
     */
    private fun sortRecyclerview(sortName: String, sortStyle: Int) {
        // Refills the shared list in place with the new column and direction, then rebuilds the
        // whole view for the current mode.
        zRepairList.clear()
        zRepairList.addAll(mySqliteOpenHelper.queryZTB_REPAIR(zTB_AUTO.z_PK, sortName, sortStyle))
        initRecyclerView()
    }

    // Rebuilds the group keys and totals for the current mode, then replaces the sticky header
    // decoration on the list. The earlier one is removed first so headers do not stack.
    private fun initItemDecoration() {
        monthCostMap = HashMap()
        typeMap = HashMap()
        monthCost = 0.0
        lastIndex = 0
        repairDateList.clear()
        // Date mode walks rows in order and keeps a running total per run of equal month keys. For
        // months [Jan, Jan, Feb] with costs [10, 5, 7]: index 1 raises the total to 15, and index
        // 2 stores {0: 15}, starts a new run at 2 with 7, and, being last, stores {2: 7}.
        if (selectType == 1) {
            if (zRepairList.size > 1) {
                for (index in 0..zRepairList.size - 1) {
                    repairDateList.add(dateFormat.format(StorageTime.getTime(zRepairList[index].zDATE!!)))
                    // A total is written when the month changes, and also at the last index, so
                    // the final run is never left out.
                    if (index > 0) {
                        if (repairDateList[index] == repairDateList[index - 1]) {
                            monthCost += zRepairList[index].zCOST
                            if (index == zRepairList.size - 1) {//判断这个是不是最后一个
                                monthCostMap.put(lastIndex, monthCost)
                            }

                        } else {

                            monthCostMap.put(lastIndex, monthCost)

                            monthCost = zRepairList[index].zCOST
                            lastIndex = index

                            if (lastIndex == zRepairList.size - 1) {
                                monthCostMap.put(lastIndex, monthCost)
                            }
                        }
                    } else {
                        monthCost = zRepairList[index].zCOST
                        lastIndex = index
                    }
                }
            } else if (zRepairList.size > 0) {
                // A single row forms one group at index 0, holding its own cost.
                repairDateList.add(dateFormat.format(StorageTime.getTime(zRepairList[0].zDATE!!)))
                monthCost = zRepairList[0].zCOST
                monthCostMap.put(0, monthCost)
            }
        } else if (selectType == 2) {
            // Type mode has one key per typeMapList entry, so its indices match TypeSortAdapter
            // positions.
            typeMapList.forEach {
                val key = it.keys.first()
                val ztypename =
                    zTB_REPAIRTYPEList.filter { it.z_PK == key }.first().zTYPENAME
                repairDateList.add(ztypename!!)
            }
        }

        val groupListener = object : PowerGroupListener {
            // Adjacent positions that return the same string share one header.
            override fun getGroupName(position: Int): String {
                return repairDateList[position]
            }

            // A new header view is inflated on each call. Its title is the type name or the row's
            // localized month, its cost comes from monthCostMap by position or from typeCostMap by
            // the row's type key, and expanded groups show the down arrow with the divider hidden.
            override fun getGroupView(position: Int): View {
                val decorationView =
                    LayoutInflater.from(context).inflate(R.layout.fuelsitem_layout, null, false)
                val dataTv = decorationView.findViewById<TextView>(R.id.decoration_tv)//年月
                val costTv = decorationView.findViewById<TextView>(R.id.decoration_tv1)//花销
                val line = decorationView.findViewById<ImageView>(R.id.decorationline_iv)
                val iv = decorationView.findViewById<ImageView>(R.id.decoration_iv)

                if (selectType == 2) {
                    dataTv.text = repairDateList[position]
                } else {
                    val zdate = zRepairList[position].zDATE!!
                    dataTv.text = showdateFormat.format(StorageTime.getTime(zdate))
                }
                if (selectType != 2) {
                    costTv.text = moneyUnit + SystemUtil.roundToScale(monthCostMap[position].toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                } else {
                    val it = typeMapList[position]
                    val key = it.keys.first()
                    costTv.text = moneyUnit + SystemUtil.roundToScale(typeCostMap[key].toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                }

                if (iconStringList.contains(repairDateList[position])) {
                    line.visibility = View.INVISIBLE
                    iv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_down2x))
                } else {
                    line.visibility = View.VISIBLE
                    iv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_up2x))
                }
                return decorationView
            }
        }
        if (decoration != null) {
            services_swrv.removeItemDecoration(decoration!!)
        }
        // Tapping a header toggles its key in iconStringList. In date mode the visibleFlag of that
        // month's rows follows; in type mode setVisibilityType is called for the types with that
        // name.
        decoration = PowerfulStickyDecoration.Builder.init(groupListener)
            .setOnClickListener(object : OnGroupClickListener{
                override fun onClick(position: Int, id: Int) {
                    val decorationView = layoutInflater.inflate(R.layout.fuelsitem_layout, null, false)
                    val dataTv = decorationView.findViewById<TextView>(R.id.decoration_tv)//年月
                    val costTv = decorationView.findViewById<TextView>(R.id.decoration_tv1)//花销
                    val line = decorationView.findViewById<ImageView>(R.id.decorationline_iv)
                    val iv = decorationView.findViewById<ImageView>(R.id.decoration_iv)

                    if (selectType == 2) {
                        dataTv.text = repairDateList[position]
                    } else {
                        val zdate = zRepairList[position].zDATE!!
                        dataTv.text = showdateFormat.format(StorageTime.getTime(zdate))
                    }
                    if (selectType == 1) {
                        costTv.text = moneyUnit + SystemUtil.roundToScale(monthCostMap[position].toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    } else {
                        val it = typeMapList[position]
                        val key = it.keys.first()
                        costTv.text = moneyUnit + SystemUtil.roundToScale(typeCostMap[key].toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    }

                    // The header view built here is given to notifyRedraw to replace the cached
                    // one, so its title, cost and arrow must be set the same way getGroupView sets
                    // them.
                    if (!iconStringList.contains(repairDateList[position])) {
                        line.visibility = View.INVISIBLE
                        iv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_down2x))
                        iconStringList.add(repairDateList[position])

                        // Only date mode changes row flags. The type branch leaves the visibility
                        // of type rows to TypeSortAdapter.
                        if (selectType == 1) {
                            zRepairList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) == repairDateList[position] }
                                .forEach {
                                    it.visibleFlag = true
                                }
                        } else {
                            zTB_REPAIRTYPEList
                                .filter { it.zTYPENAME.equals(repairDateList[position]) }
                                .forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }
                        }
                    } else {
                        line.visibility = View.VISIBLE
                        iconStringList.remove(repairDateList[position])
                        iv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_up2x))
                        if (selectType == 1) {
                            zRepairList.filter{ dateFormat.format(StorageTime.getTime(it.zDATE!!)) == repairDateList[position] }
                                .forEach {
                                    it.visibleFlag = false
                                }
                        } else {
                            zTB_REPAIRTYPEList
                                .filter { it.zTYPENAME.equals(repairDateList[position]) }
                                .forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }
                        }
                    }
                    // The header is redrawn before the adapter refresh, so the arrow and the rows
                    // change in the same tap.
                    decoration!!.notifyRedraw(services_swrv, decorationView, position)
                    if (selectType == 1) {
                        repairAdapter.notifyDataSetChanged()
                    } else {
                        typeSortAdapter!!.notifyDataSetChanged()
                    }

                }

            })
            .setGroupHeight(DensityUtil.dip2px(context, 30f))
            .build()
        // Group headers are 30dp high.
        services_swrv.addItemDecoration(decoration!!)
    }


    // Groups the vehicle's repairs by repair type for type mode. It fills typeMapList,
    // typeDisplayOrderList and typeCostMap in the order returned by SystemUtil.sortMapByKey.
    fun getTypeData() {
        typeCostMap = HashMap()
        typeSortMap = HashMap()
        typeMapList.clear()
        typeDisplayOrderList.clear()
        zRepairList.clear()
        zRepairList.addAll(mySqliteOpenHelper.queryZTB_REPAIR(zTB_AUTO.z_PK, "ZDATE", selectSort))

        // An unsplit repair (zSPLITTYPE 0) goes under its own zREL_REPAIRTYPE. A split repair (1)
        // goes under the type of each of its split rows, so it can appear in several groups. Any
        // other value is left out.
        for (i in 0 until zRepairList.size) {
            val zRepair = zRepairList[i]
            if (zRepair.zSPLITTYPE == 0) {
                if (typeMap.containsKey(zRepair.zREL_REPAIRTYPE)) {
                    typeMap[zRepair.zREL_REPAIRTYPE]!!.add(zRepair)
                } else {
                    val groupList = ArrayList<ZTB_REPAIR>()
                    groupList.add(zRepair)
                    typeMap.put(zRepair.zREL_REPAIRTYPE, groupList)
                }
            } else if (zRepairList[i].zSPLITTYPE == 1) {
                zTB_SPLITTYPEList.filter { it.zREL_REPAIR == zRepair.z_PK }.forEach {
                    if (typeMap.containsKey(it.zREL_REPAIRTYPE)) {
                        typeMap[it.zREL_REPAIRTYPE]!!.add(zRepair)
                    } else {
                        val groupList = ArrayList<ZTB_REPAIR>()
                        groupList.add(zRepair)
                        typeMap.put(it.zREL_REPAIRTYPE, groupList)
                    }
                }


            }

        }
        // Maps each grouped type z_PK to its zDISPLAYORDER. A type z_PK with no matching repair
        // type gets no entry, so its rows are not shown.
        typeMap.forEach {
            val zTB_REPAIRTYPEList = zTB_REPAIRTYPEList.filter { zrepairtype -> zrepairtype.z_PK == it.key }
            zTB_REPAIRTYPEList.forEach { zTYPE ->
                typeSortMap.put(it.key, zTYPE.zDISPLAYORDER)
            }
        }
        // The entry order depends on selectSort, and each value is the type's display order.
        val typeEntryList = SystemUtil.sortMapByKey(
            typeSortMap,
            selectSort
        )
        // Every key here came from typeMap, so the non-null assertion on typeMap[key] holds.
        typeEntryList.forEach {
            val key = it.key
            val value = it.value
            var cost = 0.0
            // Each repair becomes its own row, and the running cost adds zCOST for an unsplit
            // repair or the zAMOUNT of the split row matching this type and repair. For example, A
            // unsplit at 20 plus B split with 8 for this type gives 28.
            typeMap[key]!!.forEach { repair ->
                val typeRow = HashMap<Int, ZTB_REPAIR>()
                typeRow.put(key, repair)
                typeMapList.add(typeRow)
                typeDisplayOrderList.add(value)
                if (repair.zSPLITTYPE == 0) {
                    cost += repair.zCOST
                } else {
                    cost += (zTB_SPLITTYPEList.filter { splittype ->
                        val zrelREPAIRTYPE = splittype.zREL_REPAIRTYPE
                        key == zrelREPAIRTYPE && splittype.zREL_REPAIR == repair.z_PK
                    }.first().zAMOUNT)
                }
                // Written after every row, so the map ends up holding the group total.
                typeCostMap.put(key, cost)
            }
        }

    }
}
