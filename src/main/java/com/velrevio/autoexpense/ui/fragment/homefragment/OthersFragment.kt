/*
 * Shows the current car's "other" expense records in one of three modes: by cost, by date with one
 * collapsible sticky header per month, or by type through TypeSortAdapter. changeData loads the
 * settings row, the car whose zREL_SETTINGS is 1, the type list and the records, then
 * initRecyclerView builds the adapter and header decoration for the active selectType.
 * iconStringList holds the keys of expanded groups, and tapping a header adds or removes a key and
 * then redraws. Opening AddOtherActivity sets isChange so onResume reloads through updateData.
 * Returning from SettingsActivity sets isStop so onHiddenChanged runs changeData again.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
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
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.othersactivity.AddOtherActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * Function：其他消费记录 Fragment
 * */
class OthersFragment : BaseFragment() {

    /**
     * Only setSortUnitView assigns this, and it picks the branch taken in initRecyclerView,
     * initDecorationData, sortRecyclerview and updateData.
     */
    var selectType: Int = 1                                   //记录选中的排序方式(0：按消费排序来显示 1：按日期排序来显示 2：按Type排序来显示)
    /**
     * A key in this list means its group is expanded: its header shows the down arrow and its rows
     * are visible. Keys are month strings from dateFormat in date mode and type names in type
     * mode.
     */
    var iconStringList: ArrayList<String> = arrayListOf()               //ItemDecoration箭头对应的分组（日期/类型）集合
    /**
     * Scratch index used only while initDecorationData walks zOtherList, reset to 0 at its start.
     */
    var lastIndex: Int = 0                      //记录当前时间段的起始位置
    /**
     * Running total for the month being summed in initDecorationData, reset to 0.0 at its start.
     */
    var monthCost: Double = 0.0
    /**
     * Column name handed to every query, and set by the three sort-mode text buttons.
     */
    var sortData: String = "ZDATE"                            //排序时的排序类别
    /**
     * Set to 0 by the descending button and 1 by the ascending button, and passed to each query
     * and to SystemUtil.sortMapByKey.
     */
    var selectSort = 0
    /**
     * Filled in changeData as the third "--"-separated part of zCURRENCY, so "A--B--C" gives "C";
     * it prefixes every cost shown.
     */
    var moneyUnit = ""                            //货币单位，从ZTB_AUTO的ZCURRENCY取得
    /**
     * Set just before AddOtherActivity is opened and cleared in onResume once updateData has run.
     */
    var isChange = false                            //记录当前界面数据的变化情况（Ture：数据发生了增删，False：数据没发生改变）
    /**
     * Month keys made with this format decide which rows share a header, so two dates in the same
     * month give equal strings.
     */
    var dateFormat = DateFormatUtils.getMonthAndYearFormat()             //月份年份 字符串格式（用于分组）
    /**
     * Used only for the header text, and re-read in changeData so a reload picks up the current
     * format.
     */
    var showdateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()        //获取<---月份年份 字符串显示格式
    /**
     * Keyed by the index in zOtherList of the first row of each month, with that month's summed
     * cost over the rows in zOtherList as the value.
     */
    var monthCostMap: HashMap<Int, Double> = hashMapOf()        //每个月的数据的Map集合
    var typeSortAdapter: TypeSortAdapter? = null
    var isEdit = false //记录当前是否在编辑状态
    /**
     * Holds one group name per adapter position, a month key per row in date mode or a type name
     * per typeMapList entry in type mode. The header listener indexes it by position, so it must
     * be rebuilt whenever zOtherList or typeMapList changes.
     */
    var otherDateList: ArrayList<String> = arrayListOf()            //记录其他页面的日期/类型年月
    /**
     * The single header decoration on the list, replaced each time initItemDecoration runs.
     */
    var decoration: PowerfulStickyDecoration? = null
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var otherAdapter: FuelsAdapter                                                 //数据的适配器
    /**
     * Month keys of collapsed months for which initShowData kept one row, rebuilt on each call.
     */
    var goneStringList: ArrayList<String> = arrayListOf()                                      //记录不用显示的数据（其他）
    /**
     * Unfiltered record list, so getCurrentCost can total a month even when its rows are hidden
     * from zOtherList.
     */
    lateinit var ztB_OTHERS: ArrayList<ZTB_OTHER>                                             //全部数据库中的记录，用于计算每月的消费
    /**
     * This same list object is handed to FuelsAdapter, so clear and addAll here change what the
     * adapter shows.
     */
    lateinit var zOtherList: ArrayList<ZTB_OTHER>                                              //主页面显示的表格数据
    var dataType: Int = 3                                                                //当前显示的数据类型，传给FuelsAdapter（3：按日期 6：按消费）
    lateinit var zTB_OTHERTYPEList: ArrayList<ZTB_OTHERTYPE>                                  //其他类型的数据库结果
    /**
     * Set by onStop only when SettingsActivity is on top, and consumed by onHiddenChanged.
     */
    var isStop = false                                //记录是否因进入设置界面而被停止

    /**
     * One single-key map per record, keyed by its type's Z_PK and ordered by type, which is the
     * row list TypeSortAdapter draws.
     */
    lateinit var typeMapList: ArrayList<HashMap<Int, ZTB_OTHER>> //Other数据根据Type进行分组后的集合（保留Type数据的Z_PK）
    /**
     * Gets the display order of the record's type once per entry added to typeMapList, so it stays
     * parallel to it.
     */
    lateinit var typeDisplayOrderList: ArrayList<Int> //记录每个类型对应的显示顺序
    /**
     * Maps a type Z_PK to that type's zDISPLAYORDER, for types that have records.
     */
    lateinit var typeSortMap: HashMap<Int, Int>  //记录不同type的ID对应的显示顺序
    /**
     * Total cost of each type's records, used as the amount in type-mode headers.
     */
    lateinit var typeCostMap: HashMap<Int, Double> //按类型显示时，每个类型的消费
    /**
     * Groups records by type Z_PK. It is created and emptied only in initDecorationData, and
     * getTypeData adds to it.
     */
    lateinit var typeMap: HashMap<Int, ArrayList<ZTB_OTHER>>  //记录不同type的ID对应实体

    /**
     * Kept so the swipe menu and its click listener are attached to the list only once.
     */
    var swipeMenuCreator: SwipeMenuCreator? = null

    /**
     * Layout whose ids (services_swrv, sort_llayout, nodata_tv and the others) this fragment looks
     * up.
     */
    override fun InitLayout() = R.layout.services_fragment

    /**
     * Runs before initView, so typeMapList exists before any type-mode code clears or fills it.
     */
    override fun initData() {
        super.initData()
        typeMapList = arrayListOf()
    }

    /**
     * Listeners are wired before changeData loads data and builds the first adapter.
     */
    override fun initView(view: View) {
        super.initView(view)
        setOnclickListener()
        changeData()
    }

    /**
     * 设置点击事件
     * */
    private fun setOnclickListener() {
        //新增数据
        requireView().findViewById<ImageView>(R.id.addlog_iv).setOnClickListener {
            // If no remaining count is stored, 50 is used. When the count is zero or less and
            // nothing has been purchased, the video dialog is shown instead of the editor.
            val remainingNum = preferences.getInt("Reward_Remaining", 50)
            mySqliteOpenHelper.getDataNum(arrayListOf("ZTB_FUEL", "ZTB_SERVICE", "ZTB_REPAIR", "ZTB_OTHER"))
            if (remainingNum <= 0 && !havePurchased) {
                showVideoDialog("Reward_Remaining")
            } else {
                // Tells onResume to reload once the editor closes.
                isChange = true
                val bundle = Bundle()
                // "From" 0 opens the editor for a new record, and row taps send 1 together with a
                // Z_PK.
                bundle.putInt("From", 0)
                startActivityIntent(AddOtherActivity().javaClass, bundle)
                mActivity.overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
            }
        }
        //表格倒序排序
        requireView().findViewById<ImageView>(R.id.desc_iv).setOnClickListener {
            // Acts only when ascending is active, so a repeat tap does not requery.
            // sortRecyclerview reloads with the new selectSort before the buttons are restyled.
            if (selectSort == 1) {
                selectSort = 0
                sortRecyclerview()
                requireView().findViewById<ImageView>(R.id.asc_iv).background = resources.getDrawable(R.drawable.fuels_shaperightwhite)
                requireView().findViewById<ImageView>(R.id.desc_iv).background = resources.getDrawable(R.drawable.fuels_shapeleft)
                requireView().findViewById<ImageView>(R.id.asc_iv).setImageDrawable(resources.getDrawable(R.drawable.seg_arrow_up2x))
                requireView().findViewById<ImageView>(R.id.desc_iv).setImageDrawable(resources.getDrawable(R.drawable.seg_arrow_down_sel2x))
            }
        }
        //表格正序排序
        requireView().findViewById<ImageView>(R.id.asc_iv).setOnClickListener {
            // Mirror of the descending handler: it runs only when selectSort is 0 and switches it
            // to 1 before reloading.
            if (selectSort == 0) {
                selectSort = 1
                sortRecyclerview()
                requireView().findViewById<ImageView>(R.id.asc_iv).background = resources.getDrawable(R.drawable.fuels_shaperight)
                requireView().findViewById<ImageView>(R.id.desc_iv).background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
                requireView().findViewById<ImageView>(R.id.asc_iv).setImageDrawable(resources.getDrawable(R.drawable.seg_arrow_up_sel2x))
                requireView().findViewById<ImageView>(R.id.desc_iv).setImageDrawable(resources.getDrawable(R.drawable.seg_arrow_down2x))
            }
        }
        //编辑日志
        requireView().findViewById<ImageView>(R.id.editlog_iv).setOnClickListener {
            // Edit mode toggles only when there are rows. Both adapters get the new flag, and
            // typeSortAdapter may still be null in the other modes.
            if (zOtherList.size > 0) {
                if (!isEdit) {
                    requireView().findViewById<ImageView>(R.id.editlog_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_done2x))
                } else {
                    requireView().findViewById<ImageView>(R.id.editlog_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
                }
                isEdit = !isEdit
                otherAdapter.setEditLayout(isEdit)
                typeSortAdapter?.setEditLayout(isEdit)
            }
        }
        //根据消费排序显示数据
        requireView().findViewById<TextView>(R.id.costsort_tv).setOnClickListener {
            // setSortUnitView has to run before sortRecyclerview, because it sets selectType,
            // which picks the query and layout. dataType 6 is FuelsAdapter's cost layout.
            sortData = "ZCOST"
            setSortUnitView(0)
            dataType = 6
            sortRecyclerview()
            if (zOtherList.size > 0) {
                otherAdapter.setEditLayout(isEdit)
            }
        }
        //根据日期排序显示数据
        requireView().findViewById<TextView>(R.id.datesort_tv).setOnClickListener {
            // Same order as the cost button, with dataType 3 for the date-grouped layout.
            sortData = "ZDATE"
            setSortUnitView(1)
            dataType = 3
            sortRecyclerview()
            if (zOtherList.size > 0) {
                otherAdapter.setEditLayout(isEdit)
            }
        }
        //根据类型排序显示数据
        requireView().findViewById<TextView>(R.id.typesort_tv).setOnClickListener {
            // dataType is left unchanged here because type mode uses TypeSortAdapter rather than
            // FuelsAdapter.
            sortData = "ZREL_OTHERTYPE"
            setSortUnitView(2)
            sortRecyclerview()
            if (zOtherList.size > 0) {
                // sortRecyclerview has just created typeSortAdapter in the type branch of
                // initRecyclerView, so it is non-null here.
                typeSortAdapter!!.setEditLayout(isEdit)
            }
        }
        // Guarded by the null check so a repeated setOnclickListener call does not attach a second
        // menu creator or click listener.
        if (swipeMenuCreator == null) {
            //左划侧滑删除
            swipeMenuCreator = object : SwipeMenuCreator {
                override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, position: Int) {
                    val deleteItem = SwipeMenuItem(mContext).setTextColor(resources.getColor(R.color.colorWhite)).setTextSize(14)
                        .setText(R.string.Delete).setBackground(R.color.colorRed)
                    // The delete button is one fifth of the screen width, so 1080 px gives 216 px,
                    // and 60 dp tall.
                    val displayWidth = DensityUtil.getDisplayMetricsWidth(mContext).toDouble() * 0.2
                    val displayHeight = DensityUtil.dip2px(mContext, 60F)
                    deleteItem.width = displayWidth.toInt()
                    deleteItem.height = displayHeight
                    rightMenu.addMenuItem(deleteItem)
                }
            }
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).setSwipeMenuCreator(swipeMenuCreator)
            // Taps on the swipe menu item go to OthersMenuClickListener, which is given this
            // fragment.
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).setOnItemMenuClickListener(OthersMenuClickListener(this))
        }
    }

    /**
     * Full reload of settings, car, types and records, called from initView and after returning
     * from settings.
     */
    override fun changeData() {
        super.changeData()
        // Header display format is re-read on every reload.
        showdateFormat = DateFormatUtils.getLocaleMonthAndYearFormat()
        requireView().findViewById<TextView>(R.id.frgmenttitle_tv).text = getString(R.string.Others)
        requireView().findViewById<TextView>(R.id.costsort_tv).text = getString(R.string.Cost)
        requireView().findViewById<TextView>(R.id.datesort_tv).text = getString(R.string.Date)
        requireView().findViewById<TextView>(R.id.typesort_tv).text = getString(R.string.Type)
        requireView().findViewById<TextView>(R.id.nodata_tv).text = getString(R.string.Nootherexpenserecordaddonewiththebutton)
        //数据的初始化
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // Takes the first car whose zREL_SETTINGS is 1; first() throws if there is none.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
        // zCURRENCY must be non-null and hold at least three "--"-separated parts, or this line
        // throws.
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
        zTB_OTHERTYPEList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        // Two separate queries keep zOtherList free to be filtered and cleared while ztB_OTHERS
        // stays complete.
        zOtherList = mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, sortData, selectSort)
        ztB_OTHERS = mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, sortData, selectSort)
        initRecyclerView()
    }

    /**
     * 设置消费、日期、类型排序选项的显示样式
     */
    private fun setSortUnitView(position: Int) {
        // This is the only place selectType changes. 0 styles the cost button, 1 the date button
        // and any other value the type button.
        this.selectType = position
        if (position == 0) {
            requireView().findViewById<TextView>(R.id.costsort_tv).background = resources.getDrawable(R.drawable.fuels_shapeleft)
            requireView().findViewById<TextView>(R.id.datesort_tv).background = resources.getDrawable(R.color.transparent)
            requireView().findViewById<TextView>(R.id.typesort_tv).background = resources.getDrawable(R.drawable.fuels_shaperightwhite)
            requireView().findViewById<TextView>(R.id.costsort_tv).setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<TextView>(R.id.datesort_tv).setTextColor(resources.getColor(R.color.colorBlue))
            requireView().findViewById<TextView>(R.id.typesort_tv).setTextColor(resources.getColor(R.color.colorBlue))
        } else if (position == 1) {
            requireView().findViewById<TextView>(R.id.costsort_tv).background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
            requireView().findViewById<TextView>(R.id.datesort_tv).background = resources.getDrawable(R.color.colorBlue)
            requireView().findViewById<TextView>(R.id.typesort_tv).background = resources.getDrawable(R.drawable.fuels_shaperightwhite)
            requireView().findViewById<TextView>(R.id.costsort_tv).setTextColor(resources.getColor(R.color.colorBlue))
            requireView().findViewById<TextView>(R.id.datesort_tv).setTextColor(resources.getColor(R.color.colorWhite))
            requireView().findViewById<TextView>(R.id.typesort_tv).setTextColor(resources.getColor(R.color.colorBlue))
        } else {
            requireView().findViewById<TextView>(R.id.costsort_tv).background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
            requireView().findViewById<TextView>(R.id.datesort_tv).background = resources.getDrawable(R.color.transparent)
            requireView().findViewById<TextView>(R.id.typesort_tv).background = resources.getDrawable(R.drawable.fuels_shaperight)
            requireView().findViewById<TextView>(R.id.costsort_tv).setTextColor(resources.getColor(R.color.colorBlue))
            requireView().findViewById<TextView>(R.id.datesort_tv).setTextColor(resources.getColor(R.color.colorBlue))
            requireView().findViewById<TextView>(R.id.typesort_tv).setTextColor(resources.getColor(R.color.colorWhite))
        }
    }

    /**
     * Rebuilds the list for the current selectType. It resets the expanded keys and always leaves
     * edit mode.
     */
    fun initRecyclerView() {
        iconStringList.clear()
        // Runs before initShowData trims collapsed months, so the count and total cover every
        // loaded record.
        initOtherLogData()
        isEdit = false
        requireView().findViewById<ImageView>(R.id.editlog_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
        if (selectType == 0 || selectType == 1) {
            // In cost mode the old header decoration is removed so no headers show. Date mode
            // replaces it inside initItemDecoration.
            if (selectType != 1 && decoration != null) {
                requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).removeItemDecoration(decoration!!)
            }
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).layoutManager = LinearLayoutManager(context)
            if (selectType == 1) {
                if (zOtherList.size > 0) {
                    // Only the newest group, from the first row, starts expanded. With an empty
                    // list nothing is added and the filter below never reads iconStringList[0].
                    iconStringList.add(dateFormat.format(StorageTime.getTime(zOtherList[0].zDATE!!)))
                }
                zOtherList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) != iconStringList[0] }.forEach { it.visibleFlag = false }
                // initShowData must run before initItemDecoration, which builds otherDateList from
                // the trimmed zOtherList.
                initShowData()
                initItemDecoration()
            }
            // The cast keeps the same list object, so the adapter sees later in-place changes to
            // zOtherList.
            otherAdapter = FuelsAdapter(mContext, zOtherList as ArrayList<Any>, dataType, mySqliteOpenHelper, iconStringList)
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).adapter = otherAdapter
            otherAdapter.setClick(object : FuelsAdapter.ClickListener {
                override fun click(position: Int) {
                    if (!isEdit) {
                        isChange = true
                        val bundle = Bundle()
                        // Adapter positions are used as indexes into zOtherList, so both must hold
                        // the same rows in the same order.
                        bundle.putInt("Z_PK", zOtherList[position].z_PK)
                        bundle.putInt("From", 1)
                        bundle.putInt("Anim", 1)
                        startActivityIntent(AddOtherActivity().javaClass, bundle)
                    }
                }
            })
            otherAdapter.setDelete(object : FuelsAdapter.DeleteListener {
                override fun delete(position: Int) {
                    // The delete callback only slides open the row's swipe menu, and the removal
                    // itself happens from that menu.
                    requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).smoothOpenRightMenu(position)
                }
            })
        } else if (selectType == 2) {
            // Fills typeMapList and refills zOtherList before the adapter is built on them.
            getTypeData()
            typeSortAdapter = TypeSortAdapter(mContext, typeMapList as ArrayList<HashMap<Int, ZTB_LOGBASE>>, zTB_OTHERTYPEList as ArrayList<Any>, moneyUnit, ztB_SETTINGS)
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).layoutManager = LinearLayoutManager(context)
            otherDateList.clear()
            typeMapList.forEach {
                // Each map holds exactly one key, the record's type Z_PK, which is looked up in
                // the type list by name.
                val zrel_otherType = it.keys.toIntArray()[0]
                // first() throws if a record's type is not in zTB_OTHERTYPEList.
                otherDateList.add(zTB_OTHERTYPEList.filter { it.z_PK == zrel_otherType }.first().zTYPENAME!!)
            }
            if (otherDateList.size > 0) {
                // Only the first type's group starts expanded.
                iconStringList.add(otherDateList[0])
            }
            initItemDecoration()
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).adapter = typeSortAdapter
            typeSortAdapter!!.addClickListener(object : FuelsAdapter.ClickListener {
                override fun click(position: Int) {
                    isChange = true
                    val bundle = Bundle()
                    // The value the adapter reports is forwarded unchanged as "Z_PK" for the
                    // editor.
                    bundle.putInt("Z_PK", position)
                    bundle.putInt("From", 1)
                    bundle.putInt("Anim", 1)
                    startActivityIntent(AddOtherActivity().javaClass, bundle)
                }
            })
            typeSortAdapter!!.addDeleteListener(object : TypeSortAdapter.DeleteListener {
                override fun delete(relZPK: Int, zPK: Int, position: Int) {
                    requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).smoothOpenRightMenu(position)
                }
            })
            // setVisibilityType is called for every type except the first (every type when there is
            // none), which collapses them; it is used to flip both ways, so calling it twice undoes
            // the change.
            zTB_OTHERTYPEList.filter { it.zTYPENAME != otherDateList.getOrNull(0) }.forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }
            // Redraws after the visibility flips made just above.
            typeSortAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Keeps every row of an expanded month and only the first row of each collapsed month, so each
     * collapsed month still has a row to carry its header. For example, with months A,A,B,B,C and
     * A expanded, the result is A,A,B,C and goneStringList becomes [B, C].
     */
    private fun initShowData() {
        var showList = arrayListOf<ZTB_OTHER>()
        goneStringList.clear()
        zOtherList.clear()
        // Requeries first, so rows of a month that was just expanded come back.
        zOtherList.addAll(mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, sortData, selectSort))
        zOtherList.forEach {
            val content = dateFormat.format(StorageTime.getTime(it.zDATE!!))
            if (iconStringList.contains(content)) {
                showList.add(it)
            } else if (!goneStringList.contains(content)) {
                goneStringList.add(content)
                showList.add(it)
            }
        }
        zOtherList.clear()
        zOtherList.addAll(showList)
    }

    /*
    *  初始化其他页面的TextView（记录条数、消费金额）
    * */
    private fun initOtherLogData() {
        // The plural string is used only above one record, so 0 and 1 both use the singular text.
        if (zOtherList.size > 1) {
            requireView().findViewById<TextView>(R.id.logs_tv).text = String.format(getString(R.string.insertLogs), zOtherList.size)
        } else {
            requireView().findViewById<TextView>(R.id.logs_tv).text = String.format(getString(R.string.insertLog), zOtherList.size)
        }
        // Sums zCOST over zOtherList as it stands, then rounds to zCOSTDIGITALDECIMAL places.
        var cost = 0.0
        zOtherList.forEach {
            cost += it.zCOST
        }
        requireView().findViewById<TextView>(R.id.cost_tv).text = moneyUnit + SystemUtil.roundByScale(cost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        // When there are no records the list and sort bar are hidden, the empty text is shown and
        // edit mode is turned off.
        if (zOtherList.size <= 0) {
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).visibility = View.INVISIBLE
            requireView().findViewById<LinearLayout>(R.id.sort_llayout).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.nodata_tv).visibility = View.VISIBLE
            isEdit = false
            requireView().findViewById<ImageView>(R.id.editlog_iv).setImageDrawable(mContext.resources.getDrawable(R.drawable.nav_btn_edit2x))
        } else {
            requireView().findViewById<TextView>(R.id.nodata_tv).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.sort_llayout).visibility = View.VISIBLE
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).visibility = View.VISIBLE
        }
    }

    /**
     * otherDateList is rebuilt first because the header listener below indexes it by adapter
     * position.
     */
    private fun initItemDecoration() {
        initDecorationData()
        val listener = object : PowerGroupListener {
            // The sticky decoration reads a name for each row position.
            override fun getGroupName(position: Int): String {
                return otherDateList[position]
            }

            override fun getGroupView(position: Int): View {
                val view = LayoutInflater.from(context).inflate(R.layout.fuelsitem_layout, null, false)
                val decoration_tv = view.findViewById<TextView>(R.id.decoration_tv)
                val decoration_tv1 = view.findViewById<TextView>(R.id.decoration_tv1)
                val decoration_arrow = view.findViewById<ImageView>(R.id.decorationline_iv)
                val decoration_iv = view.findViewById<ImageView>(R.id.decoration_iv)
                // Type headers show the type name and its total from typeCostMap. Date headers
                // show the localized month and getCurrentCost, which also counts hidden rows.
                if (selectType == 2) {
                    decoration_tv.text = otherDateList[position]
                    val zrel_otherType = typeMapList[position].keys.toIntArray()[0]
                    decoration_tv1.text = moneyUnit + SystemUtil.roundToScale(typeCostMap[zrel_otherType].toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                } else {
                    decoration_tv.text = showdateFormat.format(StorageTime.getTime(zOtherList[position].zDATE!!))
                    decoration_tv1.text = moneyUnit + SystemUtil.roundToScale(getCurrentCost(dateFormat.format(StorageTime.getTime(zOtherList[position].zDATE!!))).toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                }
                // The arrow reflects whether this group's key is in iconStringList.
                if (iconStringList.contains(otherDateList[position])) {
                    decoration_arrow.visibility = View.INVISIBLE
                    decoration_iv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_down2x))
                } else {
                    decoration_arrow.visibility = View.VISIBLE
                    decoration_iv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_up2x))
                }
                return view
            }
        }
        // The previous decoration is removed so headers are not drawn twice.
        if (decoration != null) {
            requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).removeItemDecoration(decoration!!)
        }
        //初始化分组悬浮
        decoration = PowerfulStickyDecoration.Builder
                .init(listener)
                .setOnClickListener(object : OnGroupClickListener {
                    // Flips the tapped group between expanded and collapsed and redraws its header
                    // with the new arrow.
                    override fun onClick(position: Int, id: Int) {
                        val view = layoutInflater.inflate(R.layout.fuelsitem_layout, null, false)
                        val decoration_tv = view.findViewById<TextView>(R.id.decoration_tv)
                        val decoration_arrow = view.findViewById<ImageView>(R.id.decorationline_iv)
                        val decoration_tv1 = view.findViewById<TextView>(R.id.decoration_tv1)
                        val decoration_iv = view.findViewById<ImageView>(R.id.decoration_iv)
                        if (selectType == 2) {
                            decoration_tv.text = otherDateList[position]
                            val zrel_otherType = typeMapList[position].keys.toIntArray()[0]
                            decoration_tv1.text = moneyUnit + SystemUtil.roundToScale(typeCostMap[zrel_otherType].toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                        } else {
                            decoration_tv.text = showdateFormat.format(StorageTime.getTime(zOtherList[position].zDATE!!))
                            decoration_tv1.text = moneyUnit + SystemUtil.roundToScale(getCurrentCost(dateFormat.format(StorageTime.getTime(zOtherList[position].zDATE!!))).toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                        }
                        // If the key is absent the group expands: the key is added, and in date
                        // mode the month's rows are flagged visible.
                        if (!iconStringList.contains(otherDateList[position])) {
                            decoration_arrow.visibility = View.INVISIBLE
                            decoration_iv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_down2x))
                            iconStringList.add(otherDateList[position])
                            if (selectType == 1) {
                                zOtherList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) == otherDateList[position] }.forEach { it.visibleFlag = true }
                            } else {
                                // In type mode setVisibilityType toggles the type, so a single
                                // call opens it here and the matching call below closes it.
                                zTB_OTHERTYPEList.filter { it.zTYPENAME == otherDateList[position] }.forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }
                            }
                        } else {
                            decoration_arrow.visibility = View.VISIBLE
                            decoration_iv.setImageDrawable(resources.getDrawable(R.drawable.cell_arrow_up2x))
                            // If the key is present the group collapses: it is removed and, in
                            // date mode, the month's rows are flagged hidden.
                            iconStringList.remove(otherDateList[position])
                            if (selectType == 1) {
                                zOtherList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) == otherDateList[position] }.forEach { it.visibleFlag = false }
                            } else {
                                zTB_OTHERTYPEList.filter { it.zTYPENAME == otherDateList[position] }.forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }
                            }
                        }
                        // Redraws the tapped header with the view built above.
                        decoration!!.notifyRedraw(requireView().findViewById(R.id.services_swrv), view, position)
                        // In date mode the row set itself changes, so zOtherList is trimmed again,
                        // group names are rebuilt to match the new positions, and cached headers
                        // are cleared before the adapter refreshes. In type mode the rows stay the
                        // same and only a refresh is needed.
                        if (selectType == 1) {
                            initShowData()
                            initDecorationData()
                            decoration?.clearCache()
                            otherAdapter.notifyDataSetChanged()
                        } else {
                            typeSortAdapter!!.notifyDataSetChanged()
                        }
                    }
                }).setGroupHeight(DensityUtil.dip2px(context, 30F))
                .setCacheEnable(true).build()
        // Attaches the new decoration in place of the one removed above.
        requireView().findViewById<SwipeRecyclerView>(R.id.services_swrv).addItemDecoration(decoration!!)
    }

    /**
     * Resets all group data, then rebuilds otherDateList and, in date mode, monthCostMap.
     */
    private fun initDecorationData() {
        monthCostMap.clear()
        typeMap = hashMapOf()
        monthCost = 0.0
        lastIndex = 0
        otherDateList.clear()
        when (selectType) {
            1 -> {
                // Walks the rows and closes a month's sum when the key changes or at the last row.
                // For costs A:10, A:5, B:7 it gives {0:15, 2:7}.
                if (zOtherList.size > 1) {
                    for (i in 0..(zOtherList.size - 1)) {
                        otherDateList.add(dateFormat.format(StorageTime.getTime(zOtherList[i].zDATE!!)))
                        if (i > 0) {
                            if (otherDateList[i] == otherDateList[i - 1]) {
                                monthCost += zOtherList[i].zCOST
                                // The last row of a run that continues to the end is stored here,
                                // because no later key change will store it.
                                if (i == (zOtherList.size - 1)) {
                                    monthCostMap.put(lastIndex, monthCost)
                                }
                            } else {
                                monthCostMap.put(lastIndex, monthCost)
                                monthCost = zOtherList[i].zCOST
                                lastIndex = i
                                // A new month starting on the last row is stored at once, because
                                // the loop ends after this row.
                                if (lastIndex == (zOtherList.size - 1)) {
                                    monthCostMap.put(lastIndex, monthCost)
                                }
                            }
                        } else {
                            // The first row opens the first run.
                            monthCost = zOtherList[i].zCOST
                            lastIndex = i
                        }
                    }
                } else if (zOtherList.size > 0) {
                    otherDateList.add(dateFormat.format(StorageTime.getTime(zOtherList[0].zDATE!!)))
                    monthCost = zOtherList[0].zCOST
                    monthCostMap.put(0, monthCost)
                }
            }
            // One type name per typeMapList entry, in the same order as the adapter's rows.
            2 -> {
                typeMapList.forEach {
                    val zrel_otherType = it.keys.toIntArray()[0]
                    otherDateList.add(zTB_OTHERTYPEList.filter { it.z_PK == zrel_otherType }.first().zTYPENAME!!)
                }
            }
        }
    }

    /**
     * 获取指定月份的消费金额
     */
    fun getCurrentCost(dateString: String): Double {
        // Sums over the unfiltered ztB_OTHERS, so a month's total includes rows that initShowData
        // hid.
        var monthCost = 0.0
        ztB_OTHERS.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) == dateString }.forEach { monthCost += it.zCOST }
        return monthCost
    }

    /**
     * Cost mode uses queryZTB_OTHER and leaves ztB_OTHERS untouched. The other modes use
     * queryZTB_OTHERS and also refresh ztB_OTHERS for the header totals.
     */
    private fun sortRecyclerview() {
        this.zOtherList.clear()
        if (selectType == 0) {
            this.zOtherList.addAll(mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, sortData, selectSort))
        } else {
            this.zOtherList.addAll(mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, sortData, selectSort))
            ztB_OTHERS = mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, sortData, selectSort)
        }
        initRecyclerView()
    }


    /**
     * Reloads only after the editor was opened, and clears the flag afterwards.
     */
    override fun onResume() {
        super.onResume()
        if (isChange) {
            updateData()
            isChange = false
        }
    }

    /*
    * 刷新其他页面数据
    * */
    fun updateData() {
        //当全部数据被删除时，退出编辑状态
        var delete: Boolean = false
        // The list being empty before the reload marks that every record was gone. Edit mode is
        // then turned off, and in date mode the expanded groups are reset to the newest month.
        if (zOtherList.size == 0) {
            isEdit = false
            otherAdapter.setEditLayout(isEdit)
            typeSortAdapter?.setEditLayout(isEdit)
            delete = true
        }
        // Refreshed first so header totals in getCurrentCost match the new data.
        ztB_OTHERS = mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, sortData, selectSort)
        zOtherList.clear()
        // Cleared and refilled in place, so the list object passed to TypeSortAdapter stays the
        // same.
        zTB_OTHERTYPEList.clear()
        zTB_OTHERTYPEList.addAll(mySqliteOpenHelper.queryZTB_OTHERTYPE())
        // Cost and date modes reuse otherAdapter over the refilled zOtherList; type mode rebuilds
        // typeMapList.
        if (selectType != 2) {
            if (selectType == 0) {
                zOtherList.addAll(mySqliteOpenHelper.queryZTB_OTHER(ztB_AUTO.z_PK, sortData, selectSort))                   //其他表格数据集合
            } else {
                zOtherList.addAll(mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, sortData, selectSort))           //其他表格数据集合
            }
            if (selectType == 1 && zOtherList.size > 0) {
                if (delete) {
                    iconStringList.clear()
                    // The list was just cleared, so this check always passes and the newest month
                    // becomes the only expanded key.
                    if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(zOtherList[0].zDATE!!)))) {
                        iconStringList.add(dateFormat.format(StorageTime.getTime(zOtherList[0].zDATE!!)))
                    }
                    zOtherList.filter { dateFormat.format(StorageTime.getTime(it.zDATE!!)) != iconStringList[0] }.forEach { it.visibleFlag = false }
                    initItemDecoration()
                } else {
                    // Months the user had expanded stay expanded, and the newest month is added if
                    // missing.
                    if (!iconStringList.contains(dateFormat.format(StorageTime.getTime(zOtherList[0].zDATE!!)))) {
                        iconStringList.add(dateFormat.format(StorageTime.getTime(zOtherList[0].zDATE!!)))
                    }
                    initItemDecoration()
                    zOtherList.filter { !iconStringList.contains(dateFormat.format(StorageTime.getTime(it.zDATE!!))) }.forEach { it.visibleFlag = false }
                }
            }
            otherAdapter.initAdapterData()
            otherAdapter.notifyDataSetChanged()
        } else {
            // getTypeData refills zOtherList and typeMapList in place before the names are
            // rebuilt.
            getTypeData()
            otherDateList.clear()
            typeMapList.forEach {
                val zrel_otherType = it.keys.toIntArray()[0]
                otherDateList.add(zTB_OTHERTYPEList.filter { it.z_PK == zrel_otherType }.first().zTYPENAME!!)
            }
            var isAppend: Boolean = false
            // isAppend is set only when the first type was not already expanded. That type is then
            // toggled open once after the refresh.
            if (otherDateList.size > 0 && !iconStringList.contains(otherDateList[0])) {
                isAppend = true
                iconStringList.add(otherDateList[0])
            }
            typeSortAdapter!!.notifyDataSetChanged()
            // zOtherList here was just refilled by getTypeData.
            if (zOtherList.size > 0) {
                initItemDecoration()
            }
            if (isAppend) {
                zTB_OTHERTYPEList.filter { it.zTYPENAME == otherDateList[0] }.forEach { typeSortAdapter!!.setVisibilityType(it.z_PK) }
                typeSortAdapter!!.notifyDataSetChanged()
            }
        }
        // Runs last so the count, total and empty view match the reloaded list.
        initOtherLogData()
    }

    /**
     * Reloads through changeData when the fragment is shown again after onStop has set isStop.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            if (isStop) {
                changeData()
                isStop = false
            }
        }
    }

    /**
     * isStop is set only when the app is not in the background and SettingsActivity is the top
     * activity.
     */
    override fun onStop() {
        super.onStop()
        if (!isApplicationBroughtToBackground(mContext)) {
            if (topActivityName == SettingsActivity().javaClass.name) {
                isStop = true
            }
        }
    }

    /**
     * Groups records by type, orders the type keys with SystemUtil.sortMapByKey and selectSort,
     * then flattens each group into typeMapList while keeping typeDisplayOrderList and typeCostMap
     * in step.
     */
    fun getTypeData() {
        //按类型分组用的集合
        typeCostMap = hashMapOf()
        typeSortMap = hashMapOf()
        typeMapList.clear()
        typeDisplayOrderList = arrayListOf()
        zOtherList.clear()
        // zOtherList is refilled here with every record, which the type branches rely on.
        zOtherList.addAll(mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, sortData, selectSort))
        val size = zOtherList.size
        for (i in 0..(size - 1)) {
            val other = zOtherList[i]
            val zrel_otherType = other.zREL_OTHERTYPE
            if (typeMap.containsKey(zrel_otherType)) {
                typeMap[zrel_otherType]!!.add(other)
            } else {
                val otherList = arrayListOf<ZTB_OTHER>()
                otherList.add(other)
                typeMap.put(zrel_otherType, otherList)
            }
        }
        for ((k, v) in typeMap) {
            for (other in v) {
                // Only types present in zTB_OTHERTYPEList get an order, so records of any other
                // type never reach typeMapList.
                zTB_OTHERTYPEList.filter { it.z_PK == k }.forEach { typeSortMap[k] = it.zDISPLAYORDER.toInt() }
            }
        }
        val sortMap = SystemUtil.sortMapByKey(typeSortMap, selectSort)
        for ((k, v) in sortMap) {
            var cost = 0.0
            // Every key in sortMap comes from typeSortMap, whose keys come from typeMap, so this
            // lookup finds a list.
            val list = typeMap[k]!!
            for (other in list) {
                val map = hashMapOf<Int, ZTB_OTHER>()
                map.put(k, other)
                typeMapList.add(map)
                typeDisplayOrderList.add(v)
                cost += other.zCOST
                // The running sum is stored after each record, so the final value is the type's
                // total. For a type with costs 5 and 4 the stored values are 5 and then 9.
                typeCostMap.put(k, cost)
            }
        }
    }
}
