/*
 * Shows the current moment rendered in every date format the user can pick, with user-defined
 * formats first and twenty system formats after them, under collapsible "Custom" and "System"
 * sticky headers. initData builds the pattern lookup tables and the system entries, then getRvData
 * merges the stored custom formats in front of them in currentDateList. initView wires a recycler
 * view over that list, a swipe-to-delete menu on custom rows, and a button that opens
 * CustomFormatActivity. iconStateList records which headers are collapsed. Every rebuild of
 * currentDateList, after a deletion or on resume, is followed by a fresh header decoration and an
 * adapter refresh.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.gavin.com.library.PowerfulStickyDecoration
import com.gavin.com.library.listener.OnGroupClickListener
import com.gavin.com.library.listener.PowerGroupListener
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FormatAdapter
import com.velrevio.autoexpense.entity.DateEntity
import com.velrevio.autoexpense.entity.ZTB_DATEFORMATCUSTOM
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import kotlinx.android.synthetic.main.dateformat_activity.*
import java.text.DateFormat
import java.text.SimpleDateFormat

/**
 * The BaseActivity hooks initData, initLayout and initView supply the data, the layout and the
 * view wiring, while onResume rebuilds the list after the user may have added a format.
 */
class DateFormatActivity : BaseActivity() {

    /**
     * Set when the add-format screen is opened; nothing in this class clears it, so after the
     * first visit every later onResume rebuilds the list.
     */
    var isChange: Boolean = false
    /**
     * Holds the positions of collapsed group headers; a header whose position is in this list
     * draws an up arrow and its rows are hidden.
     */
    var iconStateList: ArrayList<Int> = ArrayList()
    lateinit var formatAdapter: FormatAdapter
    lateinit var dateList: ArrayList<DateEntity>
    /**
     * Captured once when the activity is created, so every preview, including those rebuilt later,
     * shows this same instant rather than the time of the refresh.
     */
    var currentData = System.currentTimeMillis()
    /**
     * Custom entries (dateType 1) occupy indexes 0 to custom count - 1, and system entries
     * (dateType 0) follow. The swipe menu and delete handler rely on that ordering to map
     * positions to ztB_DATEFORMATCUSTOMList.
     */
    var currentDateList: ArrayList<DateEntity> = ArrayList()
    lateinit var weekTypeList: ArrayList<String>
    lateinit var monthTypeList: ArrayList<String>
    lateinit var dayTypeList: ArrayList<String>
    lateinit var yearTypeList: ArrayList<String>
    lateinit var hourTypeList: ArrayList<String>
    lateinit var symbolList: ArrayList<String>
    lateinit var ztB_DATEFORMATCUSTOMList: ArrayList<ZTB_DATEFORMATCUSTOM>
    /**
     * Kept so the previous decoration can be removed before a new one is added on each rebuild.
     */
    var decoration: PowerfulStickyDecoration? = null
    var swipeMenuCreator: SwipeMenuCreator? = null

    /**
     * The order matters: getRvData indexes the lookup lists filled by initCustomList and appends
     * dateList from initDateList, so both must run first.
     */
    override fun initData() {
        super.initData()
        initCustomList()
        initDateList()
        getRvData()
    }

    // Builds a SimpleDateFormat pattern from the stored components of each custom format
    private fun getRvData() {
        // The list is cleared and refilled in place rather than reassigned, so the object passed
        // to FormatAdapter stays the same one.
        currentDateList.clear()
        ztB_DATEFORMATCUSTOMList = mySqliteOpenHelper.queryZTB_DATEFORMATCUSTOM()
        ztB_DATEFORMATCUSTOMList.forEach {
            var formatSr = StringBuilder()
            // The components are read in the order the query returns them, and that order decides
            // the order of pattern pieces and whether the time flag is seen before the hour style.
            val componentList = mySqliteOpenHelper.queryZTB_DATEFORMATCOMPONENTCUSTOM(it.z_PK.toLong())
            // Reset for each format so one format's time flag does not carry over to the next.
            var isKeepCase = false

            componentList.forEach { data ->
                when (data.zCOMPONENTTYPE) {
                    0 -> {
                        // A week value of 0 maps to the localized "None" entry, which is never put
                        // into the pattern; the whole week piece, connector included, is skipped.
                        if (data.zCOMPONENTVALUE != 0) {
                            formatSr.append(weekTypeList[data.zCOMPONENTVALUE])
                            if (!TextUtils.isEmpty(data.zCONNECTORSTRING)) {
                                formatSr.append(data.zCONNECTORSTRING)
                            } else {
                                // Without a stored connector a space separates pieces, except
                                // after the component at list index 3. Because indexOf finds the
                                // first equal element, duplicate components would all be treated
                                // as sitting at that first index.
                                if (componentList.indexOf(data) != 3) {
                                    formatSr.append(" ")

                                }
                            }
                        }
                    }
                    // Month, day and year follow the week logic, but without a "none" value, so
                    // the stored value must be a valid index into the matching list: month 0 to 4,
                    // day 0 to 1, year 0 to 1.
                    1 -> {
                        formatSr.append(monthTypeList[data.zCOMPONENTVALUE])
                        if (!TextUtils.isEmpty(data.zCONNECTORSTRING)) {
                            formatSr.append(data.zCONNECTORSTRING)
                        } else {
                            if (componentList.indexOf(data) != 3) {
                                formatSr.append(" ")
                            }
                        }
                    }
                    2 -> {
                        formatSr.append(dayTypeList[data.zCOMPONENTVALUE])
                        if (!TextUtils.isEmpty(data.zCONNECTORSTRING)) {
                            formatSr.append(data.zCONNECTORSTRING)
                        } else {
                            if (componentList.indexOf(data) != 3) {

                                formatSr.append(" ")
                            }
                        }
                    }
                    3 -> {
                        formatSr.append(yearTypeList[data.zCOMPONENTVALUE])
                        if (!TextUtils.isEmpty(data.zCONNECTORSTRING)) {
                            formatSr.append(data.zCONNECTORSTRING)
                        } else {
                            if (componentList.indexOf(data) != 3) {

                                formatSr.append(" ")
                            }
                        }
                    }
                    4 -> {
                        // time component is only appended when this flag is set
                        if (data.zSIGNVALUE == 1) {
                            isKeepCase = true
                        }
                    }
                    // The hour style is appended only if a type-4 component with sign value 1 came
                    // earlier in the list. Sign value 1 selects the 24-hour "HH:mm" and anything
                    // else the 12-hour "hh:mm a", each after a space. Example: week 1 with
                    // connector ", ", month 2 with no connector, day 1 with connector ",", year 1
                    // at index 3, time flag 1 and hour sign 1 give "EEE, MMM dd,yyyy HH:mm".
                    5 -> {
                        if (isKeepCase) {

                            if (data.zSIGNVALUE == 1) {
                                formatSr.append(" ").append(hourTypeList[1])
                            } else {
                                formatSr.append(" ").append(hourTypeList[0])
                            }
                        }
                    }
                }
            }

            // Connector strings go into the pattern unescaped, so SimpleDateFormat reads any
            // pattern letters or quote characters in them as pattern syntax; an invalid pattern
            // makes this constructor throw IllegalArgumentException.
            val sdf = SimpleDateFormat(formatSr.toString(), SystemUtil.getSystemLanguageLocale())
            // DateFormat.format accepts a Number and treats it as epoch milliseconds, so the Long
            // timestamp is formatted directly.
            val dateString: String = sdf.format(currentData)

            // dateType 1 marks the row as custom for grouping, header text and the swipe menu
            // range.
            var dateEntity = DateEntity(dateString, 1)
            currentDateList.add(dateEntity)

        }
        // The system entries are the same objects on every rebuild, so their isShow values survive
        // a rebuild, while custom entries are created fresh each time.
        currentDateList.addAll(dateList)
    }

    /**
     * Each list index is the value stored in a component record, so reordering any entry changes
     * how saved custom formats render.
     */
    private fun initCustomList() {
        weekTypeList = arrayListOf(getString(R.string.None), "EEE", "EEEE", "EEEEE")
        monthTypeList = arrayListOf("M", "MM", "MMM", "MMMM", "MMMMM")
        dayTypeList = arrayListOf("d", "dd")
        yearTypeList = arrayListOf("yy", "yyyy")
        // Index 0 is the 12-hour pattern with an AM/PM marker and index 1 the 24-hour pattern,
        // matching the hour component's sign value.
        hourTypeList = arrayListOf("hh:mm a", "HH:mm")

        symbolList = arrayListOf(
            "",
            "/",
            ":",
            ".",
            ",",
            "-",
            "'",
            "|",
            "~",
            "`",
            "$",
            "^",
            "&",
            "(",
            ")",
            "+",
            "{",
            "[",
            "}",
            "]",
            "<",
            ">"
        )
    }

    override fun initLayout(): Int {
        return R.layout.dateformat_activity
    }

    override fun initView() {
        super.initView()
        initRecyclerView()
        back_iv.setOnClickListener { finish() }
        back_tv.setOnClickListener { finish() }
        // Marks the list as possibly changed so onResume rebuilds it when the user returns from
        // CustomFormatActivity.
        addformat_iv.setOnClickListener {
            isChange = true
            startActivityIntent(CustomFormatActivity().javaClass, null)
        }
    }

    private fun initRecyclerView() {
        // Custom rows sit at indexes 0 to custom count - 1, so the delete item is added only when
        // the third argument falls within that range; system rows get no swipe menu.
        swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->
            if (viewType <= ztB_DATEFORMATCUSTOMList.size - 1) {
                val delMenu =
                    SwipeMenuItem(this).setTextColor(resources.getColor(R.color.colorWhite))
                        .setTextSize(14)
                        .setText(R.string.Delete)
                        .setBackground(R.color.colorRed)
                // The delete button is 20% of the display width and 46 dp high.
                val width = (DensityUtil.getDisplayMetricsWidth(baseContext) * 0.2).toInt()
                val height =
                    DensityUtil.dip2px(baseContext, 46f)
                delMenu.width = width
                delMenu.height = height
                rightMenu.addMenuItem(delMenu)
            }
        }
        format_srv.setSwipeMenuCreator(swipeMenuCreator)
        // The position indexes ztB_DATEFORMATCUSTOMList directly, which holds because custom rows
        // come first and in the same order as that list.
        format_srv.setOnItemMenuClickListener { menuBridge, adapterPosition ->
            currentDateList.removeAt(adapterPosition)
            // This must run before getRvData, which re-queries and replaces
            // ztB_DATEFORMATCUSTOMList; the removeAt above is superseded, since getRvData clears
            // and rebuilds currentDateList.
            mySqliteOpenHelper.deleteZTB_DATEFORMATCUSTOM(ztB_DATEFORMATCUSTOMList[adapterPosition])
            getRvData()
            // The group boundaries move when a custom row disappears, so the decoration is rebuilt
            // against the new list before the adapter refresh.
            initItemdecoration()
            formatAdapter.notifyDataSetChanged()
        }
        formatAdapter = FormatAdapter(this, currentDateList)
        format_srv.layoutManager = LinearLayoutManager(this)
        initItemdecoration()
        format_srv.adapter = formatAdapter

    }

    private fun initItemdecoration() {
        //按照自己需求 处理数据 返回的是当前view 绘制的名字
        val groupListener: PowerGroupListener = object : PowerGroupListener {
            // The name is "0" for system rows and "1" for custom rows; the decoration uses these
            // names to tell which rows share a header.
            override fun getGroupName(position: Int): String {
                return currentDateList[position]
                    .dateType
                    .toString() + ""
            }

            override fun getGroupView(position: Int): View {
                val view: View =
                    layoutInflater.inflate(R.layout.fuelsitem_layout, null, false)
                view.findViewById<TextView>(R.id.decoration_tv).text =
                    getString(
                        if (currentDateList[position].dateType == 0) R.string.System else R.string.Custom
                    )
                view.findViewById<TextView>(R.id.decoration_tv1).visibility = View.INVISIBLE
                val iconIv: ImageView = view.findViewById(R.id.decoration_iv)
                // Reflects the collapse state recorded by the click handler, so a header redrawn
                // after scrolling or a rebuild keeps its arrow direction.
                if (iconStateList.contains(position)) {

                    iconIv.setImageDrawable(
                        resources.getDrawable(R.drawable.cell_arrow_up2x)
                    )
                } else {
                    iconIv.setImageDrawable(
                        resources.getDrawable(R.drawable.cell_arrow_down2x)
                    )
                }
                return view
            }

        }
        // Removing the old decoration first keeps two sets of headers from being drawn on top of
        // each other.
        if (decoration != null) {
            format_srv.removeItemDecoration(
                decoration!!
            )
        }
        //设置分割线高度等 ，设置分割线的监听 ，类似于ListView 的 onItemClick
        decoration =
            PowerfulStickyDecoration.Builder.init(groupListener)
                .setOnClickListener(object : OnGroupClickListener{
                    // Toggles the clicked group. Collapsing records groupPosition, sets the up
                    // arrow and clears isShow on every row whose dateType matches the row at
                    // groupPosition; expanding reverses all three. A fresh header view is inflated
                    // because notifyRedraw takes the view to draw for that group.
                    override fun onClick(groupPosition: Int, otherPosition: Int) {
                        val view: View = layoutInflater.inflate(R.layout.fuelsitem_layout, null, false)
                        view.findViewById<TextView>(R.id.decoration_tv).text =
                            getString(
                                if (currentDateList[groupPosition].dateType == 0) R.string.System else R.string.Custom
                            )
                        view.findViewById<TextView>(R.id.decoration_tv1).visibility = View.INVISIBLE
                        val iconIv: ImageView = view.findViewById(R.id.decoration_iv)
                        if (!iconStateList.contains(groupPosition)) {
                            iconStateList.add(groupPosition)
                            iconIv.setImageDrawable(
                                resources.getDrawable(R.drawable.cell_arrow_up2x)
                            )
                            currentDateList.filter {dateEntity ->
                                dateEntity.dateType == currentDateList[groupPosition].dateType
                            }.forEach {dateEntity ->
                                dateEntity.isShow= false
                            }
                        } else {
                            iconIv.setImageDrawable(
                                resources.getDrawable(R.drawable.cell_arrow_down2x)
                            )
                            iconStateList.remove(groupPosition)
                            currentDateList.filter {dateEntity ->
                                dateEntity.dateType == currentDateList[groupPosition].dateType
                            }.forEach {dateEntity ->
                                dateEntity.isShow = true
                            }
                        }
                        // notifyRedraw updates the cached header image, and notifyDataSetChanged
                        // lets the adapter apply the new isShow flags to the rows.
                        decoration!!.notifyRedraw(format_srv, view, groupPosition)
                        formatAdapter.notifyDataSetChanged()
                    }

                })
                .setGroupHeight(
                    DensityUtil.dip2px(
                        this,
                        30f
                    )
                )
                .build()
        //添加分割线
        format_srv.addItemDecoration(decoration!!)
    }



    /**
     * Builds the twenty system entries, one for each getDateFormat type from 0 to 19, all of
     * dateType 0 and all rendered for currentData.
     */
    fun initDateList() {
        dateList = ArrayList()

        val dateEntity = DateEntity(getDateFormat(0).format(currentData), 0)
        val dateEntity1 = DateEntity(getDateFormat(1).format(currentData), 0)
        val dateEntity2 = DateEntity(getDateFormat(2).format(currentData), 0)
        val dateEntity3 = DateEntity(getDateFormat(3).format(currentData), 0)
        val dateEntity4 = DateEntity(getDateFormat(4).format(currentData), 0)
        val dateEntity5 = DateEntity(getDateFormat(5).format(currentData), 0)
        val dateEntity6 = DateEntity(getDateFormat(6).format(currentData), 0)
        val dateEntity7 = DateEntity(getDateFormat(7).format(currentData), 0)
        val dateEntity8 = DateEntity(getDateFormat(8).format(currentData), 0)
        val dateEntity9 = DateEntity(getDateFormat(9).format(currentData), 0)
        val dateEntity10 = DateEntity(getDateFormat(10).format(currentData), 0)
        val dateEntity11 = DateEntity(getDateFormat(11).format(currentData), 0)
        val dateEntity12 = DateEntity(getDateFormat(12).format(currentData), 0)
        val dateEntity13 = DateEntity(getDateFormat(13).format(currentData), 0)
        val dateEntity14 = DateEntity(getDateFormat(14).format(currentData), 0)
        val dateEntity15 = DateEntity(getDateFormat(15).format(currentData), 0)
        val dateEntity16 = DateEntity(getDateFormat(16).format(currentData), 0)
        val dateEntity17 = DateEntity(getDateFormat(17).format(currentData), 0)
        val dateEntity18 = DateEntity(getDateFormat(18).format(currentData), 0)
        val dateEntity19 = DateEntity(getDateFormat(19).format(currentData), 0)
        dateList.add(dateEntity)
        dateList.add(dateEntity1)
        dateList.add(dateEntity2)
        dateList.add(dateEntity3)
        dateList.add(dateEntity4)
        dateList.add(dateEntity5)
        dateList.add(dateEntity6)
        dateList.add(dateEntity7)
        dateList.add(dateEntity8)
        dateList.add(dateEntity9)
        dateList.add(dateEntity10)
        dateList.add(dateEntity11)
        dateList.add(dateEntity12)
        dateList.add(dateEntity13)
        dateList.add(dateEntity14)
        dateList.add(dateEntity15)
        dateList.add(dateEntity16)
        dateList.add(dateEntity17)
        dateList.add(dateEntity18)
        dateList.add(dateEntity19)

    }

    /**
     * Types are numbered as date style index times 5 plus time index, with date styles SHORT,
     * MEDIUM, LONG and FULL and time index 0 meaning date only. For example, 7 = 1 × 5 + 2 gives
     * MEDIUM date with MEDIUM time, and 15 gives FULL date alone. All use the system language
     * locale.
     */
    fun getDateFormat(formatType: Int): DateFormat {
        // Any type outside 0 to 19 keeps this default of FULL date with LONG time.
        var dateFormat =
            DateFormat.getDateTimeInstance(
                DateFormat.FULL,
                DateFormat.LONG,
                SystemUtil.getSystemLanguageLocale()
            )
        when (formatType) {
            0 -> {
                dateFormat = DateFormat.getDateInstance(
                    DateFormat.SHORT,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            1 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT,
                    DateFormat.SHORT,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            2 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT,
                    DateFormat.MEDIUM,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            3 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT,
                    DateFormat.LONG,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            4 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.SHORT,
                    DateFormat.FULL,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            5 -> {
                dateFormat = DateFormat.getDateInstance(
                    DateFormat.MEDIUM,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            6 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.SHORT,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            7 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.MEDIUM,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            8 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.LONG,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            9 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.MEDIUM,
                    DateFormat.FULL,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            10 -> {
                dateFormat = DateFormat.getDateInstance(
                    DateFormat.LONG,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            11 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.LONG,
                    DateFormat.SHORT,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            12 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.LONG,
                    DateFormat.MEDIUM,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            13 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.LONG,
                    DateFormat.LONG,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            14 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.LONG,
                    DateFormat.FULL,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            15 -> {
                dateFormat = DateFormat.getDateInstance(
                    DateFormat.FULL,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            16 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.FULL,
                    DateFormat.SHORT,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            17 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.FULL,
                    DateFormat.MEDIUM,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            18 -> {
                dateFormat = DateFormat.getDateTimeInstance(
                    DateFormat.FULL,
                    DateFormat.LONG,
                    SystemUtil.getSystemLanguageLocale()
                )
            }
            19 -> {
                dateFormat =
                    DateFormat.getDateTimeInstance(
                        DateFormat.FULL,
                        DateFormat.FULL,
                        SystemUtil.getSystemLanguageLocale()
                    )
            }
        }
        return dateFormat
    }

    /**
     * Nothing happens unless the add-format screen has been opened at least once.
     */
    override fun onResume() {
        super.onResume()
        if (isChange) {
            // The count before re-querying tells whether a format was added.
            val size = ztB_DATEFORMATCUSTOMList.size
            getRvData()
            // When the count grew, the custom header at position 0 is marked expanded again so the
            // new format is not shown under an up arrow.
            if (ztB_DATEFORMATCUSTOMList.size > size) {
                if (iconStateList.contains(0))
                    iconStateList.remove(0)
            } else {
                // Otherwise, the collapse state is re-applied for headers recorded at positions 0
                // and 1, hiding every row whose dateType matches the row at that index. The list
                // always holds at least the twenty system entries, so both indexes exist. For
                // example, with one custom format the system header sits at position 1 and is
                // covered here.
                for (index in 0..1){
                    if (iconStateList.contains(index)) {
                        currentDateList.filter {dateEntity ->
                            dateEntity.dateType == currentDateList[index].dateType
                        }.forEach {dateEntity ->
                            dateEntity.isShow= false
                        }
                    }
                }
            }

            // The decoration is rebuilt because the group boundaries may have shifted with the new
            // custom count.
            initItemdecoration()
            formatAdapter.notifyDataSetChanged()
        }
    }

}
