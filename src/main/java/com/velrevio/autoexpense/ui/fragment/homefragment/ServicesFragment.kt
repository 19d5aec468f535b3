/*
 * Shows the active vehicle's service log in a SwipeRecyclerView that can be sorted by cost, date
 * or service type, ascending or descending, with sticky group headers in the date and type views
 * that can be collapsed. changeData loads the settings, the vehicle whose zREL_SETTINGS is 1, the
 * split and type tables and the service rows from mySqliteOpenHelper. initRecyclerView then builds
 * a FuelsAdapter for the cost and date views or a TypeSortAdapter for the type view, and
 * initItemDecoration computes the group labels and totals behind the headers. The fields
 * selectType, sortData, selectSort and iconStringList are read by every rebuild and refresh, and
 * iconStringList holds the labels of the expanded groups. Starting AddServiceActivity sets
 * isChange, so onResume calls updateData and then checks which service reminders are due by
 * odometer or by months.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FuelsAdapter
import com.velrevio.autoexpense.adapter.TypeSortAdapter
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServiceActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.util.ArrayList
import java.util.Calendar
import java.util.HashMap

/**
 * typeMapList is created in initData and read by getTypeData and the header callbacks, so initData
 * must have run before the type view is built.
 */
class ServicesFragment : BaseFragment() {

    /**
     * Service rows of the current vehicle in the current order. updateData refills this object
     * with clear/addAll and then only notifies serviceAdapter, without handing it a new list.
     */
    lateinit var zServicesList: ArrayList<ZTB_SERVICE>
    lateinit var serviceAdapter: FuelsAdapter
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SPLITTYPEList: ArrayList<ZTB_SPLITTYPE>
    lateinit var zTB_SERVICETYPEList: ArrayList<ZTB_SERVICETYPE>
    /**
     * Labels of the expanded groups: month strings from dateFormat in the date view, type names in
     * the type view. Header drawing and the header click toggle both test membership in this list.
     */
    var iconStringList: ArrayList<String> = arrayListOf()

    /**
     * 0 = Cost
     * 1 = Date
     * 2 = Type
     * */
    var selectType = 1

    /**
     * Column name passed to queryZTB_SERVICE. The three sort buttons keep it in step with
     * selectType as ZCOST, ZDATE or ZREL_SERVICETYPE. getTypeData does not use it and always
     * queries by ZDATE.
     */
    var sortData = "ZDATE"

    var swipeMenuCreator: SwipeMenuCreator? = null
    /**
     * Sort direction passed to the queries and to SystemUtil.sortMapByKey. Per the
     * sortRecyclerview comment, 0 is descending and 1 ascending, so the list starts descending.
     */
    var selectSort = 0
    /**
     * True while rows show their edit layout. Row taps open the editor only while it is false, and
     * initRecyclerView sets it back to false on every rebuild.
     */
    var isEdit = false
    /**
     * Set whenever AddServiceActivity is launched from here. onResume uses it to refresh once and
     * then clears it.
     */
    var isChange = false
    /**
     * This and serviceTypeZPK hold the service and service type keys from the latest
     * TypeSortAdapter delete callback. They are written before the swipe menu opens.
     */
    var serviceZPK = 0
    var serviceTypeZPK = 0
    var typeSortAdapter: TypeSortAdapter? = null
    /**
     * Month-and-year formatter used as the grouping key in the date view. Two rows share a group
     * exactly when their formatted strings are equal.
     */
    var dateFormat = DateFormatUtils.getMonthAndYearFormat()
    /**
     * Locale form used only for header text. changeData reloads it so the headers follow a locale
     * change.
     */
    var showdateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
    lateinit var nextTv: TextView
    lateinit var ignoreTv: TextView
    lateinit var reminderDialog: AlertDialog
    lateinit var contentTv: TextView
    /**
     * The current sticky-header decoration, kept so it can be removed before a new one is added.
     * Without the removal the old headers would stay attached next to the new ones.
     */
    var decoration: PowerfulStickyDecoration? = null
    /**
     * Maps the index of the first row of each month group to that group's summed cost.
     * initItemDecoration rebuilds it.
     */
    lateinit var monthCostMap: HashMap<Int, Double>
    /**
     * Maps a service type key to the services counted under it, with split services listed under
     * each of their split types. initItemDecoration replaces it with an empty map, and getTypeData
     * appends to it.
     */
    lateinit var typeMap: HashMap<Int, ArrayList<ZTB_SERVICE>>
    /**
     * lastIndex and monthCost are running state for the month-total scan in initItemDecoration:
     * the start index of the current group and its sum so far.
     */
    var lastIndex = 0
    var monthCost = 0.0
    /**
     * Set in onStop when the top activity is SettingsActivity. onHiddenChanged then reloads
     * everything through changeData when the fragment is shown again.
     */
    var isStop = false
    var moneyUnit = ""
    /**
     * Passed to FuelsAdapter: 1 in the date view and 4 in the cost view. The type button leaves it
     * unchanged.
     */
    var dateType = 1
    override fun initData() {
        super.initData()
        typeMapList = arrayListOf()
    }

    /**
     * Handlers are wired first, then changeData loads the data and builds the list, then the
     * dialog is built. contentTv, nextTv and ignoreTv are lateinit and set only in
     * initReminderDialog, so showReminderDialog must not run before it.
     */
    override fun initView(view: View) {
        super.initView(view)
        setOnclickListener()
        changeData()
        initReminderDialog()
    }

    // 初始化提醒弹窗
    private fun initReminderDialog() {
        val reminderView = LayoutInflater.from(mContext).inflate(R.layout.reminderdialoglayout, null)
        // Not cancelable, so it closes only through the next or ignore buttons.
        reminderDialog = AlertDialog.Builder(mContext!!, R.style.dialogNoBg).setView(reminderView).setCancelable(false).create()
        val titleTv = reminderView.findViewById<TextView>(R.id.dialogtitle_tv)
        contentTv = reminderView.findViewById(R.id.dialogessage_tv)
        nextTv = reminderView.findViewById<TextView>(R.id.next_tv)
        ignoreTv = reminderView.findViewById<TextView>(R.id.ignore_tv)
        // Unformatted text until showReminderDialog fills in the due type names and the vehicle
        // name with String.format.
        contentTv.text =
            getString(R.string.Yourmaintenanceofisduepleaseaddthenewlogafteritsdone)
        // Next only dismisses. The ignore button's handler is set on each showing in
        // showReminderDialog, because it needs that showing's reminder list.
        nextTv.setOnClickListener {
            reminderDialog.dismiss()
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setOnclickListener() {
        // 排序为降序
        view!!.findViewById<ImageView>(R.id.desc_iv).setOnClickListener {
            // Acts only when the current order is ascending, so tapping the already active arrow
            // does nothing. sortRecyclerview re-queries and rebuilds the list before the
            // backgrounds and arrow icons of both buttons swap.
            if (selectSort == 1) {
                selectSort = 0
                sortRecyclerview(sortData, selectSort)
                view!!.findViewById<ImageView>(R.id.asc_iv).background =
                    resources.getDrawable(R.drawable.fuels_shaperightwhite)
                view!!.findViewById<ImageView>(R.id.desc_iv).background =
                    resources.getDrawable(R.drawable.fuels_shapeleft)
                view!!.findViewById<ImageView>(R.id.asc_iv).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.seg_arrow_up2x
                    )
                )
                view!!.findViewById<ImageView>(R.id.desc_iv).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.seg_arrow_down_sel2x
                    )
                )
            }
        }
        // 排序为升序
        view!!.findViewById<ImageView>(R.id.asc_iv).setOnClickListener {
            // Mirror of the descending button. It acts only from the descending state and switches
            // the highlight to the up arrow.
            if (selectSort == 0) {
                selectSort = 1
                sortRecyclerview(sortData, selectSort)
                view!!.findViewById<ImageView>(R.id.asc_iv).background =
                    resources.getDrawable(R.drawable.fuels_shaperight)
                view!!.findViewById<ImageView>(R.id.desc_iv).background =
                    resources.getDrawable(R.drawable.fuels_shapeleftwhite)
                view!!.findViewById<ImageView>(R.id.asc_iv).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.seg_arrow_up_sel2x
                    )
                )
                view!!.findViewById<ImageView>(R.id.desc_iv).setImageDrawable(
                    resources.getDrawable(
                        R.drawable.seg_arrow_down2x
                    )
                )
            }
        }
        // 编辑
        view!!.findViewById<ImageView>(R.id.editlog_iv).setOnClickListener {
            // Ignored when there are no rows. Flips isEdit and pushes the new value to both
            // adapters; typeSortAdapter stays null until the type view has been built, hence the
            // safe call.
            if (zServicesList.size > 0) {
                if (!isEdit) {
                    view!!.findViewById<ImageView>(R.id.editlog_iv).setImageDrawable(
                        mContext!!.resources.getDrawable(
                            R.drawable.nav_btn_done2x
                        )
                    )
                } else {
                    view!!.findViewById<ImageView>(R.id.editlog_iv).setImageDrawable(
                        mContext!!.resources.getDrawable(
                            R.drawable.nav_btn_edit2x
                        )
                    )
                }
                isEdit = !isEdit
                serviceAdapter.setEditLayout(isEdit)
                typeSortAdapter?.setEditLayout(isEdit)
            }
        }
        view!!.findViewById<TextView>(R.id.costsort_tv).setOnClickListener {
            // Each sort button acts only when it is not already selected. It sets the column and
            // the FuelsAdapter dateType, restyles the segment, and rebuilds only when rows exist.
            // initRecyclerView has just reset isEdit to false, so the next call gives the new
            // adapter the non-edit layout.
            if (selectType != 0) {
                selectType = 0
                sortData = "ZCOST"
                dateType = 4
                setSortUnitView(0)
                if (zServicesList.size > 0) {
                    sortRecyclerview(sortData, selectSort)
                    serviceAdapter.setEditLayout(isEdit)
                }
            }
        }
        view!!.findViewById<TextView>(R.id.datesort_tv).setOnClickListener {
            // Date view: ZDATE column with dateType 1. Otherwise it follows the same steps as the
            // cost button.
            if (selectType != 1) {
                selectType = 1
                sortData = "ZDATE"
                dateType = 1
                setSortUnitView(1)
                if (zServicesList.size > 0) {
                    sortRecyclerview(sortData, selectSort)
                    serviceAdapter.setEditLayout(isEdit)
                }

            }
        }
        view!!.findViewById<TextView>(R.id.typesort_tv).setOnClickListener {
            // dateType is left as it is, because the type view is drawn by TypeSortAdapter instead
            // of FuelsAdapter.
            if (selectType != 2) {
                selectType = 2
                sortData = "ZREL_SERVICETYPE"
                setSortUnitView(2)
                if (zServicesList.size > 0) {
                    sortRecyclerview(sortData, selectSort)
                    typeSortAdapter?.setEditLayout(isEdit)
                }
            }
        }

        // 跳转添加服务页面
        view!!.findViewById<ImageView>(R.id.addlog_iv).setOnClickListener {
            // The default is 50 when the preference was never written. The add screen opens only
            // when rewards remain or havePurchased is true; otherwise showVideoDialog is called
            // with the same preference key.
            val remainingReward = preferences.getInt("Reward_Remaining", 50)
            mySqliteOpenHelper.getDataNum(
                arrayListOf(
                    "ZTB_FUEL",
                    "ZTB_SERVICE",
                    "ZTB_REPAIR",
                    "ZTB_OTHER"
                )
            )
            if (remainingReward <= 0 &&
                !havePurchased
            ) {
                showVideoDialog("Reward_Remaining")
            } else {
                val bundle = Bundle()
                // From 0 is sent with no Z_PK, while the row click handlers send From 1 together
                // with the row's Z_PK.
                bundle.putInt("From", 0)
                startActivityIntent(AddServiceActivity::class.java, bundle)
                mActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
                // Makes onResume refresh the list and check reminders when the user comes back.
                isChange = true
            }
        }

        // 设置横向滑动菜单
        if (swipeMenuCreator == null) {
            // Created only once per fragment instance, so calling setOnclickListener again
            // attaches no second creator or listener. Each row gets one red Delete item whose
            // width is 20% of the screen width (216px on a 1080px screen) and whose height is
            // 60dp.
            swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
                val itemMenu = SwipeMenuItem(mContext).apply {
                    setTextColor(resources.getColor(R.color.colorWhite))
                    setTextSize(14)
                    setText(R.string.Delete)
                    setBackground(R.color.colorRed)
                }
                // 设置子item宽高
                val width =
                    (DensityUtil.getDisplayMetricsWidth(mContext!!) * 0.2).toInt()
                val height = DensityUtil.dip2px(mContext!!, 60f)
                itemMenu.setWidth(width)
                itemMenu.setHeight(height)
                rightMenu.addMenuItem(itemMenu)
            }
            view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv)
                .setSwipeMenuCreator(swipeMenuCreator)
            view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv)
                .setOnItemMenuClickListener(MenuItemClickListener(this))
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes only after the add or edit screen was opened from here. The reminder check
        // runs after updateData so it sees the new rows.
        if (isChange) {
            updateData()
            isChange = false
            showReminderDialog()
        }
    }

    /**
     * Reloads every cached table and rebuilds the list from scratch.
     */
    override fun changeData() {
        super.changeData()
        showdateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
        view!!.findViewById<TextView>(R.id.frgmenttitle_tv)
            .setText(getString(R.string.Services))
        view!!.findViewById<TextView>(R.id.costsort_tv)
            .setText(getString(R.string.Cost))
        view!!.findViewById<TextView>(R.id.datesort_tv)
            .setText(getString(R.string.Date))
        view!!.findViewById<TextView>(R.id.typesort_tv)
            .setText(getString(R.string.Type))
        view!!.findViewById<TextView>(R.id.nodata_tv)
            .setText(getString(R.string.Noservicerecordaddonewiththebutton))
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // first() throws NoSuchElementException when no vehicle has zREL_SETTINGS equal to 1, so
        // one such vehicle must exist.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter {
            it.zREL_SETTINGS == 1
        }.first()
        // zCURRENCY must have at least three parts separated by "--". The third part becomes the
        // prefix of every cost text; for example, "a--b--c" gives "c".
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
        ztB_SPLITTYPEList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        zTB_SERVICETYPEList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        // Uses the current sortData and selectSort, so the chosen sort survives a reload.
        zServicesList = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, sortData, selectSort)
        initRecyclerView()
    }

    /**
    设置排序的View
     **/

    private fun setSortUnitView(position: Int) {
        // Restyles the three-part control so only the chosen part is filled with white text: 0 is
        // cost, 1 is date and any other value is type.
        when (position) {
            0 -> {
                view!!.findViewById<TextView>(R.id.costsort_tv).background =
                    resources.getDrawable(R.drawable.fuels_shapeleft)
                view!!.findViewById<TextView>(R.id.datesort_tv).background =
                    resources.getDrawable(R.color.transparent)
                view!!.findViewById<TextView>(R.id.typesort_tv).background =
                    resources.getDrawable(R.drawable.fuels_shaperightwhite)
                view!!.findViewById<TextView>(R.id.costsort_tv).setTextColor(resources.getColor(R.color.colorWhite))
                view!!.findViewById<TextView>(R.id.datesort_tv).setTextColor(resources.getColor(R.color.colorBlue))
                view!!.findViewById<TextView>(R.id.typesort_tv).setTextColor(resources.getColor(R.color.colorBlue))
            }
            1 -> {
                view!!.findViewById<TextView>(R.id.costsort_tv).background =
                    resources.getDrawable(R.drawable.fuels_shapeleftwhite)
                view!!.findViewById<TextView>(R.id.datesort_tv).background =
                    resources.getDrawable(R.color.colorBlue)
                view!!.findViewById<TextView>(R.id.typesort_tv).background =
                    resources.getDrawable(R.drawable.fuels_shaperightwhite)
                view!!.findViewById<TextView>(R.id.costsort_tv).setTextColor(resources.getColor(R.color.colorBlue))
                view!!.findViewById<TextView>(R.id.datesort_tv).setTextColor(resources.getColor(R.color.colorWhite))
                view!!.findViewById<TextView>(R.id.typesort_tv).setTextColor(resources.getColor(R.color.colorBlue))
            }
            else -> {
                view!!.findViewById<TextView>(R.id.costsort_tv).background =
                    resources.getDrawable(R.drawable.fuels_shapeleftwhite)
                view!!.findViewById<TextView>(R.id.datesort_tv).background =
                    resources.getDrawable(R.color.transparent)
                view!!.findViewById<TextView>(R.id.typesort_tv).background =
                    resources.getDrawable(R.drawable.fuels_shaperight)
                view!!.findViewById<TextView>(R.id.costsort_tv).setTextColor(resources.getColor(R.color.colorBlue))
                view!!.findViewById<TextView>(R.id.datesort_tv).setTextColor(resources.getColor(R.color.colorBlue))
                view!!.findViewById<TextView>(R.id.typesort_tv).setTextColor(resources.getColor(R.color.colorWhite))
            }
        }
    }

    /**
     * 设置排序
     *
     * @param sortName  要排序的字段名称
     * @param sortStyle 排序方式（0 = 降序，1 = 升序）
     * */
    private fun sortRecyclerview(sortName: String, sortStyle: Int) {
        // The query reads the sortData and selectSort fields, which every caller has already set
        // to the values it passes in.
        zServicesList.clear()
        zServicesList.addAll(
            mySqliteOpenHelper.queryZTB_SERVICE(
                ztB_AUTO.z_PK,
                sortData,
                selectSort
            )
        )
        // A full rebuild, so the adapter, the decoration and the set of expanded groups are all
        // recreated.
        initRecyclerView()
    }

    /**
    初始化RecyclerView
     **/
    @SuppressLint("SimpleDateFormat")
    fun initRecyclerView() {
        // Cleared so each rebuild starts with at most the first group expanded.
        iconStringList.clear()
        // Updates the empty state and the totals before any adapter is attached.
        initServiceLogData()
        isEdit = false
        view!!.findViewById<ImageView>(R.id.editlog_iv).setImageDrawable(
            mContext!!.resources.getDrawable(
                R.drawable.nav_btn_edit2x
            )
        )
        when (selectType) {
            // 如果是按照花费
            0 -> {
                // The cost view has no group headers, so any old decoration is removed and none is
                // added.
                if (decoration != null)
                    view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).removeItemDecoration(
                        decoration!!
                    )
                serviceAdapter =
                    FuelsAdapter(mContext!!, zServicesList as ArrayList<Any>, dateType, mySqliteOpenHelper)
                view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).layoutManager =
                    LinearLayoutManager(context)
                view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).adapter = serviceAdapter
                serviceAdapter.setClick(object : FuelsAdapter.ClickListener {
                    override fun click(position: Int) {
                        if (!isEdit) {
                            // In cost mode the rows are queried again before the row is read, so the key
                            // comes from a fresh query in the same order as the adapter.
                            val freshList =
                                mySqliteOpenHelper.queryZTB_SERVICE(
                                    ztB_AUTO.z_PK,
                                    sortData,
                                    selectSort
                                )
                            val bundle = Bundle()
                            bundle.putInt("Z_PK", freshList[position].z_PK)
                            bundle.putInt("From", 1)
                            bundle.putInt("Anim", 1)
                            startActivityIntent(AddServiceActivity::class.java, bundle)
                            isChange = true
                        }
                    }
                })
                // The adapter's delete button only opens the row's swipe menu; it does not delete
                // the row itself.
                serviceAdapter.setDelete(object : FuelsAdapter.DeleteListener {
                    override fun delete(position: Int) {
                        view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv)
                            .smoothOpenRightMenu(position)
                    }
                })
            }
            // 如果是按照日期
            1 -> {
                serviceAdapter =
                    FuelsAdapter(mContext!!, zServicesList as ArrayList<Any>, dateType, mySqliteOpenHelper)

                view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).layoutManager =
                    LinearLayoutManager(context)
                // The first row in the current order decides which month starts expanded.
                if (zServicesList.size > 0)
                    iconStringList.add(dateFormat.format(StorageTime.getTime(zServicesList[0].zDATE!!)))
                // Rows outside that month get visibleFlag false; rows inside it keep the flag they
                // already have. With no rows the filter lambda never runs, so iconStringList[0] is
                // never read.
                zServicesList.filter {
                    dateFormat.format(StorageTime.getTime(it.zDATE!!)) != iconStringList[0]
                }.forEach { it.visibleFlag = false }
                // Runs before the adapter is set, so the headers and month totals exist when the
                // first rows are bound.
                initItemDecoration()
                view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).adapter = serviceAdapter
                serviceAdapter.setClick(object : FuelsAdapter.ClickListener {
                    override fun click(position: Int) {
                        if (!isEdit) {
                            val bundle = Bundle()
                            // Here position indexes zServicesList directly. The cost view instead
                            // reads the row from a fresh query.
                            bundle.putInt("Z_PK", zServicesList[position].z_PK)
                            bundle.putInt("From", 1)
                            bundle.putInt("Anim", 1)
                            startActivityIntent(AddServiceActivity::class.java, bundle)
                            isChange = true
                        }
                    }
                })
                serviceAdapter.setDelete(object : FuelsAdapter.DeleteListener {
                    override fun delete(position: Int) {
                        view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv)
                            .smoothOpenRightMenu(position)
                    }
                })
            }
            // 如果是按照类型
            else -> {
                // Re-queries zServicesList by ZDATE and fills typeMapList, typeDisplayOrderList
                // and typeCostMap, all of which the adapter below receives.
                getTypeData()
                typeSortAdapter =
                    TypeSortAdapter(
                        mContext!!, typeMapList as ArrayList<HashMap<Int, ZTB_LOGBASE>>,
                        zTB_SERVICETYPEList as ArrayList<Any>,
                        moneyUnit, ztB_SETTINGS, typeDisplayOrderList, ztB_SPLITTYPEList
                    )
                view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).layoutManager =
                    LinearLayoutManager(context)
                // Holds one type name for each typeMapList entry, so a type appears once for each
                // of its rows. For example, two services of A and one of B give A, A, B. first()
                // requires every used type key to be present in zTB_SERVICETYPEList.
                serviceDateList.clear()
                typeMapList.forEach {
                    val key = it.entries.first().key
                    serviceDateList.add(zTB_SERVICETYPEList.filter {
                        it.z_PK == key
                    }.first().zTYPENAME!!)
                }
                // Only the first type group starts expanded, and every other type is toggled to
                // hidden below. With typeMapList empty nothing is expanded and every type is hidden.
                if (serviceDateList.size > 0)
                    iconStringList.add(serviceDateList[0])
                // Builds the same name list again in serviceDateList and attaches the headers.
                initItemDecoration()
                view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).adapter = typeSortAdapter
                typeSortAdapter!!.addClickListener(object : FuelsAdapter.ClickListener {
                    override fun click(position: Int) {
                        if (!isEdit) {
                            val bundle = Bundle()
                            // The value the type adapter passes is stored unchanged as Z_PK,
                            // whereas the cost and date views translate a row position into z_PK.
                            bundle.putInt("Z_PK", position)
                            bundle.putInt("From", 1)
                            bundle.putInt("Anim", 1)
                            startActivityIntent(AddServiceActivity::class.java, bundle)
                            isChange = true
                        }
                    }
                })
                typeSortAdapter!!.addDeleteListener(object : TypeSortAdapter.DeleteListener {
                    // Remembers the keys every time; the swipe menu opens only in edit mode.
                    override fun delete(relServicePK: Int, relServiceTypePK: Int, position: Int) {
                        serviceZPK = relServicePK
                        serviceTypeZPK = relServiceTypePK
                        if (isEdit) {
                            view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv)
                                .smoothOpenRightMenu(position)
                        }
                    }
                })
                zTB_SERVICETYPEList.filter {
                    // Matching is by type name, not by key, so every type that carries the first
                    // group's name is left untouched.
                    !it.zTYPENAME.equals(serviceDateList.getOrNull(0))
                }.forEach {
                    typeSortAdapter!!.setVisibilityType(it.z_PK)
                }
            }
        }
    }

    /**
    初始化服务记录数据（总消费、总记录数）
     **/
    @SuppressLint("SetTextI18n")
    private fun initServiceLogData() {
        // With no rows the list becomes INVISIBLE and keeps its space, the sort bar is removed
        // with GONE, and edit mode and its icon are reset.
        if (zServicesList.size == 0) {
            view!!.findViewById<TextView>(R.id.nodata_tv).visibility = View.VISIBLE
            view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).visibility = View.INVISIBLE
            view!!.findViewById<LinearLayout>(R.id.sort_llayout).visibility = View.GONE
            isEdit = false
            view!!.findViewById<ImageView>(R.id.editlog_iv).setImageDrawable(
                mContext!!.resources.getDrawable(
                    R.drawable.nav_btn_edit2x
                )
            )
        } else {
            view!!.findViewById<TextView>(R.id.nodata_tv).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.sort_llayout).visibility = View.VISIBLE
            view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).visibility = View.VISIBLE
        }

        // insertLogs is used for two or more rows and insertLog for zero or one; both are
        // formatted with the count.
        if (zServicesList.size > 1)
            view!!.findViewById<TextView>(R.id.logs_tv).text = String.format(
                getString(R.string.insertLogs),
                zServicesList.size
            )
        else
            view!!.findViewById<TextView>(R.id.logs_tv).text = String.format(
                getString(R.string.insertLog),
                zServicesList.size
            )
        // Sums zCOST over all rows, so every row needs a non-null zCOST. For example, 12.5 and
        // 7.25 give 19.75, which is rounded to zCOSTDIGITALDECIMAL places and prefixed with
        // moneyUnit.
        val totalCost = zServicesList.sumByDouble { it.zCOST!! }
        view!!.findViewById<TextView>(R.id.cost_tv).text =
            (moneyUnit +
                    SystemUtil.roundToScale(
                        totalCost.toString(),
                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                    )

                    )

    }

    /**
    每个月消费总额的头部信息
     **/
    lateinit var typeMapList: ArrayList<HashMap<Int, ZTB_SERVICE>>
    /**
     * Maps a type key to the total cost of its entries, using the split amount for split services.
     * getTypeData fills it.
     */
    lateinit var typeCostMap: HashMap<Int, Double>
    /**
     * Group name for each list position: a month string in the date view, or a type name for each
     * typeMapList entry in the type view. The header callbacks index it by adapter position.
     */
    var serviceDateList = arrayListOf<String>()
    /**
     * Resets the running totals, recomputes the group names and totals for the current view, and
     * swaps in a new sticky decoration with a click handler that collapses and expands groups.
     */
    private fun initItemDecoration() {
        monthCostMap = hashMapOf()
        typeMap = hashMapOf()
        monthCost = 0.0
        lastIndex = 0
        serviceDateList.clear()
        when (selectType) {
            1 -> {
                if (zServicesList.size > 1) {
                    // Single scan that closes a group whenever the month changes. For example,
                    // months Mar, Mar, Feb with costs 10, 5, 8 give monthCost 10 at i=0 and 15 at
                    // i=1; at i=2 it stores {0:15}, restarts at 8, and because i=2 is the last row
                    // it also stores {2:8}.
                    for (i in zServicesList.indices) {
                        serviceDateList.add(
                            dateFormat.format(
                                StorageTime.getTime(zServicesList[i].zDATE!!)
                            )
                        )
                        if (i > 0) {
                            if (serviceDateList[i] == serviceDateList[i - 1]) {
                                monthCost += zServicesList[i].zCOST!!
                                if (i == zServicesList.size - 1) {
                                    monthCostMap[lastIndex] = monthCost
                                }
                            } else {
                                monthCostMap[lastIndex] = monthCost
                                monthCost = zServicesList[i].zCOST!!
                                lastIndex = i
                                if (lastIndex == zServicesList.size - 1) {
                                    monthCostMap[lastIndex] = monthCost
                                }
                            }
                        } else {
                            monthCost = zServicesList[i].zCOST!!
                            lastIndex = i
                        }
                    }
                } else if (zServicesList.size > 0) {
                    // A single row forms a single group, keyed at index 0 with that row's cost.
                    serviceDateList.add(
                        dateFormat.format(
                            StorageTime.getTime(zServicesList[0].zDATE!!)
                        )
                    )
                    monthCost = zServicesList[0].zCOST!!
                    monthCostMap[0] = monthCost
                }
            }
            2 -> {
                // The same name-per-entry list that initRecyclerView builds, recomputed here
                // because serviceDateList was just cleared.
                typeMapList.forEach {
                    val key = it.entries.first().key
                    serviceDateList.add(zTB_SERVICETYPEList.filter {
                        it.z_PK == key
                    }.first().zTYPENAME!!)
                }
            }
        }
        val groupListener = object : PowerGroupListener {
            override fun getGroupName(position: Int): String {
                return serviceDateList[position]
            }

            // Builds a new header view for the group starting at position. The label, cost and
            // arrow all depend on selectType.
            override fun getGroupView(position: Int): View {
                val view: View =
                    LayoutInflater.from(context).inflate(R.layout.fuelsitem_layout, null, false)
                val tv: TextView = view.findViewById(R.id.decoration_tv)
                val costTv: TextView = view.findViewById(R.id.decoration_tv1)
                val arrowIv: ImageView = view.findViewById(R.id.decorationline_iv)
                val iconIv: ImageView = view.findViewById(R.id.decoration_iv)
                if (selectType == 2) {
                    tv.text = serviceDateList[position]
                } else {
                    // In the date view the label is the locale month of the row at position, not
                    // the grouping string.
                    tv.text =
                        showdateFormat.format(StorageTime.getTime(zServicesList[position].zDATE!!))
                }
                // The date view looks up monthCostMap by position; that map is keyed by the index
                // of each group's first row.
                if (selectType != 2) {
                    costTv.text =
                        moneyUnit + SystemUtil.roundToScale(
                            monthCostMap[position].toString(),
                            ztB_SETTINGS.zCOSTDIGITALDECIMAL
                        )
                } else {
                    // The type view reads the type key from the entry at position and shows that
                    // type's total from typeCostMap.
                    val absoluteValue = typeMapList[position].entries.first().key
                    costTv.text =
                        moneyUnit + SystemUtil.roundToScale(
                            typeCostMap[absoluteValue].toString(),
                            ztB_SETTINGS.zCOSTDIGITALDECIMAL
                        )
                }
                // Expanded groups show the down arrow with the divider hidden; collapsed groups
                // show the up arrow with the divider shown.
                if (iconStringList.contains(serviceDateList[position])) {
                    arrowIv.visibility = View.INVISIBLE
                    iconIv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_down2x))
                } else {
                    arrowIv.visibility = View.VISIBLE
                    iconIv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_up2x))
                }
                return view
            }
        }
        if (decoration != null)
            view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).removeItemDecoration(decoration!!)
        decoration = PowerfulStickyDecoration.Builder.init(groupListener)
            .setOnClickListener(object : OnGroupClickListener {

                @SuppressLint("SimpleDateFormat")
                override fun onClick(position: Int, id: Int) {
                    // 加載
                    val view: View =
                        layoutInflater.inflate(R.layout.fuelsitem_layout, null, false)
                    val tv: TextView = view.findViewById(R.id.decoration_tv)
                    val costTv: TextView = view.findViewById(R.id.decoration_tv1)
                    val arrowIv: ImageView = view.findViewById(R.id.decorationline_iv)
                    val iconIv: ImageView = view.findViewById(R.id.decoration_iv)
                    if (selectType == 2) {
                        tv.text = serviceDateList[position]
                    } else {
                        tv.text =
                            showdateFormat.format(StorageTime.getTime(zServicesList[position].zDATE!!))
                    }
                    // The test here is selectType != 1, so any view other than date reads
                    // typeCostMap. This decoration is only attached in the date and type views.
                    if (selectType != 1) {
                        val absoluteValue = typeMapList[position].entries.first().key
                        costTv.text =
                            moneyUnit + SystemUtil.roundToScale(
                                typeCostMap[absoluteValue].toString(),
                                ztB_SETTINGS.zCOSTDIGITALDECIMAL
                            )
                    } else {
                        costTv.text =
                            moneyUnit + SystemUtil.roundToScale(
                                monthCostMap[position].toString(),
                                ztB_SETTINGS.zCOSTDIGITALDECIMAL
                            )
                    }
                    // Expands the group: its label joins iconStringList, then either every row of
                    // that month gets visibleFlag true or setVisibilityType is called for each
                    // type with that name.
                    if (!iconStringList.contains(serviceDateList[position])) {
                        arrowIv.visibility = View.INVISIBLE
                        iconIv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_down2x))
                        iconStringList.add(serviceDateList[position])
                        if (selectType == 1) {
                            zServicesList.filter {
                                dateFormat.format(StorageTime.getTime(it.zDATE!!)) == serviceDateList[position]
                            }.forEach {
                                it.visibleFlag = true
                            }
                        } else {
                            zTB_SERVICETYPEList.filter {
                                it.zTYPENAME.equals(serviceDateList[position])
                            }.forEach {
                                typeSortAdapter!!.setVisibilityType(it.z_PK)
                            }
                        }
                    } else {
                        // Collapses the group. It makes the same setVisibilityType call as the
                        // expand branch, and in the date view it sets the month's rows to
                        // visibleFlag false.
                        arrowIv.visibility = View.VISIBLE
                        iconIv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_up2x))
                        iconStringList.remove(serviceDateList[position])
                        if (selectType == 1) {
                            zServicesList.filter {
                                dateFormat.format(StorageTime.getTime(it.zDATE!!)) == serviceDateList[position]
                            }.forEach {
                                it.visibleFlag = false
                            }
                        } else {
                            zTB_SERVICETYPEList.filter {
                                it.zTYPENAME.equals(serviceDateList[position])
                            }.forEach {
                                typeSortAdapter!!.setVisibilityType(it.z_PK)
                            }
                        }
                    }
                    // Hands the freshly built header view to the decoration for this position, so
                    // the header shows the new arrow.
                    decoration!!.notifyRedraw(
                        this@ServicesFragment.view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv),
                        view,
                        position
                    )
                    // The adapter must rebind so rows whose visibility just changed appear or
                    // disappear.
                    if (selectType == 1) {
                        serviceAdapter.notifyDataSetChanged()
                    } else {
                        typeSortAdapter!!.notifyDataSetChanged()
                    }
                }
            })
            .setGroupHeight(DensityUtil.dip2px(context, 30f))
            .build()
        view!!.findViewById<SwipeRecyclerView>(R.id.services_swrv).addItemDecoration(decoration!!)
    }

    /**
     * 更新数据
     * */
    @SuppressLint("NotifyDataSetChanged")
    internal fun updateData() {
        // True when the list was empty before this refresh, meaning the first record was just
        // added; the expanded-group state is then rebuilt from scratch.
        var firstAddFlag =false
        if (zServicesList.size == 0) {
            isEdit = false
            serviceAdapter.setEditLayout(isEdit)
            typeSortAdapter?.setEditLayout(isEdit)
            firstAddFlag = true
        }
        zServicesList.clear()
        // ztB_SPLITTYPEList and zTB_SERVICETYPEList were passed to TypeSortAdapter, so they are
        // refilled in place rather than replaced.
        ztB_SPLITTYPEList.clear()
        zTB_SERVICETYPEList.clear()
        ztB_SPLITTYPEList.addAll(mySqliteOpenHelper.queryZTB_SPLITTYPE())
        zTB_SERVICETYPEList.addAll(mySqliteOpenHelper.queryZTB_SERVICETYPE())
        if (selectType != 2) {
            zServicesList.addAll(
                mySqliteOpenHelper.queryZTB_SERVICE(
                    ztB_AUTO.z_PK,
                    sortData,
                    selectSort
                )
            )
            if (selectType == 1) {
                if (zServicesList.size > 0) {
                    // After the first record is added, only the newest month (the first row's
                    // month) is expanded.
                    if(firstAddFlag){
                        iconStringList.clear()
                        if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(zServicesList[0].zDATE!!))))
                            iconStringList.add(dateFormat.format(StorageTime.getTime(zServicesList[0].zDATE!!)))
                        zServicesList.filter {
                            dateFormat.format(StorageTime.getTime(it.zDATE!!)) != iconStringList[0]
                        }.forEach { it.visibleFlag = false }
                        initItemDecoration()
                    }else{
                        // Keeps the months the user already expanded and adds the first row's
                        // month. Every row whose month is not expanded is then collapsed; rows in
                        // expanded months keep their flag.
                        if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(zServicesList[0].zDATE!!))))
                            iconStringList.add(dateFormat.format(StorageTime.getTime(zServicesList[0].zDATE!!)))
                        initItemDecoration()
                        zServicesList.forEach {
                            if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(it.zDATE!!))))
                                it.visibleFlag = false
                        }
                    }

                }
            }
            // Nothing group-related is rebuilt in the cost view; only the adapter's data is reset
            // and redrawn.
            serviceAdapter.initAdapterData()
            serviceAdapter.notifyDataSetChanged()
        } else {
            // getTypeData re-queries zServicesList itself, so this view does not need the query
            // above.
            getTypeData()
            typeSortAdapter!!.notifyDataSetChanged()
            serviceDateList.clear()
            typeMapList.forEach {
                val key = it.entries.first().key
                serviceDateList.add(zTB_SERVICETYPEList.filter {
                    it.z_PK == key
                }.first().zTYPENAME!!)
            }
            var changeFlag = false
            // The first type group is added and toggled only when it was not already expanded, so
            // a group the user had expanded stays as it is.
            if (serviceDateList.size > 0 && !iconStringList.contains(serviceDateList[0])) {
                changeFlag = true
                iconStringList.add(serviceDateList[0])
            }
            if (zServicesList.size > 0)
                // Headers are rebuilt only when rows exist.
                initItemDecoration()
            if (changeFlag) {
                zTB_SERVICETYPEList.filter {
                    it.zTYPENAME.equals(serviceDateList[0])
                }.forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }

                typeSortAdapter!!.notifyDataSetChanged()
            }
        }
        // Runs last, so the empty state, the count and the total match the refreshed rows.
        initServiceLogData()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads everything after returning from settings. The reminder check below runs each
        // time the fragment becomes visible.
        if (!hidden && isStop) {
            changeData()
            isStop = false
        }
        if (!isHidden) showReminderDialog()
    }

    private fun showReminderDialog() {
        // Re-reads the vehicle so the odometer comparison uses its current reading.
        if (zServicesList.size > 0) {
            // 需要提醒的服务类型名称
            val stringBuffer = StringBuffer()
            // 需要设置提醒不再提醒的数据集合
            val reminderList = arrayListOf<Int>()
            ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter {
                it.zREL_SETTINGS == 1
            }.first()
            val ztB_REMINDERList = mySqliteOpenHelper.queryZTB_REMINDER(ztB_AUTO.z_PK)
            // Reminders whose zREL_LASTSERVICE is 0 have no linked service and are skipped.
            val filter = ztB_REMINDERList.filter {
                it.zREL_LASTSERVICE != 0
            }
            filter.forEach {
                // Both helpers find the linked service and type with first(). The service must
                // therefore be among the current vehicle's rows, and the type must be in
                // zTB_SERVICETYPEList.
                val odometer = getOdomter(it, ztB_AUTO, zServicesList, zTB_SERVICETYPEList)
                val days = getTime(it, zServicesList, zTB_SERVICETYPEList)
                // 如果时间或里程已到，且没忽略提醒的话，就需要提醒
                if ((odometer <= 0 || days <= 0) && it.zREMINDERIGNORED == 0) {
                    reminderList.add(it.z_PK)
                    // The names of due types are appended with no separator between them.
                    stringBuffer.append(zTB_SERVICETYPEList.filter { it1 ->
                        it1.z_PK == it.zREL_SERVICETYPE
                    }.first().zTYPENAME)
                }
            }
            if (reminderList.size > 0) {
                // 弹窗提醒
                contentTv.text = String.format(
                    getString(R.string.Yourmaintenanceofisduepleaseaddthenewlogafteritsdone),
                    stringBuffer.toString(), ztB_AUTO.zAUTONAME
                )
                SystemUtil.showDialog(mActivity, reminderDialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
                // Replaced on every showing. Ignoring sets zREMINDERIGNORED to 1 on exactly the
                // reminders shown this time, so the check above skips them afterwards.
                ignoreTv.setOnClickListener {
                    reminderDialog.dismiss()
                    reminderList.forEach {
                        val first = ztB_REMINDERList.filter { it1 -> it1.z_PK == it }.first()
                        first.zREMINDERIGNORED = 1
                        mySqliteOpenHelper.updateZTB_REMINDER(first)
                    }
                }
            }
        }
    }

    /**
     * Returns the distance left: the last service's odometer plus the type's zODOMETERINTERVAL,
     * minus the vehicle's odometer and the zDISTANCEBEFORE margin. Zero or less means due. For
     * example, 40000 + 5000 - 44200 - 500 = 300.
     */
    private fun getOdomter(
        ztB_REMINDER: ZTB_REMINDER,
        ztB_AUTO: ZTB_AUTO,
        serviceList: ArrayList<ZTB_SERVICE>,
        typeList: ArrayList<ZTB_SERVICETYPE>
    ): Long {
        val interval = typeList.filter {
            it.z_PK == ztB_REMINDER.zREL_SERVICETYPE
        }.first().zODOMETERINTERVAL
        val lastSerice = serviceList.filter {
            it.z_PK == ztB_REMINDER.zREL_LASTSERVICE
        }.first()
        return (Math.round(interval + lastSerice.zODOMETER) - ztB_AUTO.zODOMETER!! - ztB_REMINDER.zDISTANCEBEFORE!!).toLong()
    }

    /**
     * Returns milliseconds from the start of today to the due date; zero or less means due. The
     * due date is the last service's date moved zMONTHINTERVAL months forward and zDAYSBEFORE days
     * back, keeping that date's time of day. For example, 10 Jan with 6 months and 7 days becomes
     * 3 Jul.
     */
    private fun getTime(
        ztB_REMINDER: ZTB_REMINDER,
        serviceList: ArrayList<ZTB_SERVICE>, typeList: ArrayList<ZTB_SERVICETYPE>
    ): Long {
        val calendar: Calendar = Calendar.getInstance()
        val service = serviceList.filter {
            it.z_PK == ztB_REMINDER.zREL_LASTSERVICE
        }.first()
        val zmonthinterval = typeList
            .filter {
                it.z_PK == ztB_REMINDER.zREL_SERVICETYPE
            }.first().zMONTHINTERVAL
        val zdaysbefore = ztB_REMINDER.zDAYSBEFORE
        calendar.setTimeInMillis(StorageTime.getTime(service.zDATE!!))
        // A lenient Calendar rolls out-of-range fields over, so a month index of 10 plus 3 becomes
        // January of the next year, and day 2 minus 7 moves into the previous month.
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH) + zmonthinterval,
            calendar.get(Calendar.DATE) - (zdaysbefore!!)
        )
        val dateMillis = calendar.getTimeInMillis()
        calendar.setTimeInMillis(System.currentTimeMillis())
        // Compares against today at 00:00:01, so a due date later today still gives a positive
        // result.
        calendar.set(
            calendar.get(Calendar.YEAR),
            calendar.get(Calendar.MONTH),
            calendar.get(Calendar.DATE), 0, 0, 1
        )
        val currentTimeMillis = calendar.getTimeInMillis()
        return dateMillis - currentTimeMillis
    }

    override fun onStop() {
        super.onStop()
        // 跳转到设置页面时，返回后需要刷新数据
        if (!isApplicationBroughtToBackground(mContext!!)
            && topActivityName.equals(SettingsActivity::class.java.name)
        ) {
            isStop = true
        }
    }

    override fun InitLayout(): Int = R.layout.services_fragment
    /**
     * zDISPLAYORDER of the type for each typeMapList entry, kept index-aligned with typeMapList.
     */
    var typeDisplayOrderList = arrayListOf<Int>()
    /**
     * Maps a type key to its zDISPLAYORDER; types with no match in zTB_SERVICETYPEList get no
     * entry.
     */
    lateinit var typeSortMap: HashMap<Int, Int>
    /**
     * Builds the type view's data. It groups the rows by type, orders the types through
     * sortMapByKey, and then flattens them into one single-entry map for each type and service
     * pair, with display orders and running cost totals alongside.
     */
    fun getTypeData() {
        typeSortMap = hashMapOf()
        typeCostMap = hashMapOf()
        typeMapList.clear()
        typeDisplayOrderList.clear()
        // Refills the shared list in ZDATE order, so in the type view zServicesList is in date
        // order whatever sort column was chosen.
        this.zServicesList.clear()
        this.zServicesList.addAll(
            this.mySqliteOpenHelper.queryZTB_SERVICE(
                this.ztB_AUTO.z_PK,
                "ZDATE",
                this.selectSort
            )
        )
        for (s in this.zServicesList.indices) {
            val ztbService = this.zServicesList[s]
            // A zSPLITTYPE of 0 counts the service under its own type; 1 counts it under the type
            // of every matching split row, so one service can appear in several groups. Other
            // values are not grouped.
            if (ztbService.zSPLITTYPE == 0) {
                val typeKey = ztbService.zREL_SERVICETYPE
                if (typeMap.containsKey(typeKey)) {
                    typeMap.get(typeKey)!!.add(ztbService)
                } else {
                    val ztbServiceList = arrayListOf<ZTB_SERVICE>()
                    ztbServiceList.add(ztbService)
                    typeMap.put(typeKey, ztbServiceList)
                }
            } else if (this.zServicesList[s].zSPLITTYPE == 1) {
                ztB_SPLITTYPEList.filter {
                    it.zREL_SERVICE == ztbService.z_PK
                }.forEach {
                    val typeKey = it.zREL_SERVICETYPE
                    if (typeMap.containsKey(typeKey)) {
                        typeMap.get(typeKey)!!.add(ztbService)
                    } else {
                        val ztbServiceList = arrayListOf<ZTB_SERVICE>()
                        ztbServiceList.add(ztbService)
                        typeMap.put(typeKey, ztbServiceList)
                    }
                }
            }
        }
        typeMap.forEach {
            val key = it.key
            zTB_SERVICETYPEList.filter {
                it.z_PK == key
            }.forEach {
                typeSortMap[key] = it.zDISPLAYORDER
            }
        }
        // The loop below reads each entry's key as a type key and its value as that type's display
        // order.
        val sortMapByKey = SystemUtil.sortMapByKey(typeSortMap, this.selectSort)
        sortMapByKey.forEach {
            val key = it.key
            val displayValue = it.value
            var moneyKey = 0.0
            // typeMap[key]!! requires every key returned by sortMapByKey to be present in typeMap.
            typeMap[key]!!.forEach { service ->
                val map = hashMapOf<Int, ZTB_SERVICE>()
                map[key] = service
                typeMapList.add(map)
                typeDisplayOrderList.add(displayValue)
                val finalCost: Double
                // A split service counts only its split amount for this type. For example, a cost
                // of 100 split 60 to type 3 and 40 to type 5 adds 60 to type 3.
                if (service.zSPLITTYPE == 0) {
                    finalCost = service.zCOST!!
                } else {
                    finalCost = ztB_SPLITTYPEList
                        .filter {
                            it.zREL_SERVICETYPE == key && it.zREL_SERVICE == service.z_PK
                        }.first()
                        .zAMOUNT!!
                }
                moneyKey += finalCost
                // Written on every step, so after the loop the value is the type's full sum.
                typeCostMap[key] = moneyKey
            }
        }


    }
}
