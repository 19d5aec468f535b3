/*
 * Lets the user pick vehicles, expense categories, a date range, whether notes are included and an
 * output format, then builds a PDF, CSV or HTML export of the stored expenses. initData loads
 * vehicles, expense type tables and settings from the database and seeds both selection lists with
 * every entry. initView builds two popup windows, and setOnclick wires the rows that open them.
 * One ListView and adapter in a single popup serve both the vehicle list and the category list;
 * isAutos decides which content dataList holds and which selection list a tap edits. sendFile
 * adjusts the date range, checks that something is selected and that a reward chance or the
 * ad-free flag allows the export, then hands the selections to the matching generator.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.exportactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.ExportAdapter
import com.velrevio.autoexpense.autoutils.CsvUtils
import com.velrevio.autoexpense.autoutils.HtmlUtils
import com.velrevio.autoexpense.autoutils.PdfUtils
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.PayUtil
import com.velrevio.autoexpense.utils.SmsUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DateLoopView
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.fileutil.FileUtils
import com.suke.widget.SwitchButton

import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

class ExportFilterActivity : BaseActivity() {

    /**
     * True while the shared popup list shows vehicles, false while it shows expense categories;
     * initData leaves it false after building both selections.
     */
    var isAutos = true
    lateinit var calendar: Calendar
    lateinit var dataList: ArrayList<String>
    lateinit var dateUpWindow: PopupWindow
    lateinit var placeholderArray: Array<String>
    lateinit var exportAdapter: ExportAdapter
    lateinit var autosUpWindow: PopupWindow
    lateinit var autosListView: ListView
    lateinit var dateWindowView: View
    lateinit var autosWindowView: View
    lateinit var autoList: ArrayList<ZTB_AUTO>
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    lateinit var fuelNameList: ArrayList<String>
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    /**
     * Selected indices in the vehicle version of dataList: 0 is the All row and any i above 0
     * stands for autoList[i - 1]. Null only until initDataList first runs in vehicle mode.
     */
    var autoItemList: ArrayList<Int>? = null
    /**
     * Selected rows of the category version of dataList: 0 All, 1 the fuel/energy row, then 2
     * Services, 3 Repairs, 4 Others.
     */
    var typeItemList: ArrayList<Int>? = null
    /**
     * Tells the date wheel listener whether the popup is editing the start or the end of the
     * range.
     */
    var isStart = true
    lateinit var datellayout: DateLoopView
    /**
     * Range bounds in epoch milliseconds; the wheel listener keeps startTime at or below endTime,
     * and getSendDate overwrites both before an export.
     */
    var startTime: Long = 0L
    var endTime: Long = 0L
    lateinit var dateFormat: SimpleDateFormat
    lateinit var dateFormat1: SimpleDateFormat
    /**
     * Export format set by the three format buttons: 0 PDF, 1 CSV, anything else HTML.
     */
    var sendType = 0
    var isFuel = true
    var skuName = ""
    /**
     * Set after a CSV export so that onResume, on return to this screen, can decide whether to
     * offer a reward ad.
     */
    var isSend = false
    lateinit var payUtil: PayUtil
    var isClick = false
    override fun initLayout(): Int {
        return R.layout.exportfilter_activity
    }

    override fun initData() {
        super.initData()
        skuName = "com.velrevio.autoexpense.export"
        autoList = mySqliteOpenHelper.queryZTB_AUTO()
        fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()
        fuelNameList = ArrayList()
        // Only system-defined fuel types get a display name here; SystemUtil.getResId turns each
        // stored type name into the string added to fuelNameList.
        fuelTypeList.filter { it.zTYPEFORSYSTEM == 1 }.forEach {
            val name = SystemUtil.getResId(it.zTYPENAME, this)
            fuelNameList.add(name)
        }
        serviceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // Zero in the settings selects kilometres and any other value miles; the unit text is
        // passed to the CSV generator.
        if (ztB_SETTINGS.zODOMETERUNIT == 0) {
            odomterUnit = getString(R.string.km)
        } else {
            odomterUnit = getString(R.string.mi)
        }
        spliteList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        dataList = ArrayList()
        dateFormat = DateFormatUtils.getYeartoDay(this, true)
        dateFormat1 = DateFormatUtils.getYeartosecond(this)
        // Default range is the last month up to now. Setting MONTH to one less relies on
        // Calendar's leniency, so in January it rolls back into December of the previous year.
        endTime = System.currentTimeMillis()
        calendar = Calendar.getInstance()
        calendar.timeInMillis = endTime
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - 1)
        startTime = calendar.timeInMillis
        // Vehicle mode runs first so autoItemList gets every vehicle index. The category pass that
        // follows reads autoItemList with !! to pick the fuel row label and would throw on null
        // otherwise. dataList ends up holding the category entries.
        initDataList()
        isAutos = false
        initDataList()
        placeholderArray = resources.getStringArray(R.array.placeholderArray)
    }

    /**
     * Refills the shared dataList in place for the current mode, so callers only follow it with
     * notifyDataSetChanged. Each selection list is filled with every index only while it is null,
     * so later calls keep what the user picked. For example, with three vehicles the first call
     * leaves autoItemList as 0, 1, 2, 3.
     */
    private fun initDataList() {
        dataList.clear()
        if (isAutos) {
            dataList.add(getString(R.string.All))
            autoList.forEach {
                dataList.add("${it.zAUTONAME}")
            }
            if (autoItemList == null) {
                autoItemList = ArrayList()
                for (i in 0 until dataList.size) {
                    autoItemList?.add(i)
                }
            }
        } else {
            dataList.add(getString(R.string.All))
            // With no vehicle selected, the fuel row falls back to the combined label.
            if (autoItemList!!.isNotEmpty()) {
                var isFuel1 = false
                var isFuel2 = false
                // Vehicles whose attribute parses to the number 0 count toward the Energies label;
                // any other number, or a missing attribute, counts toward Fuels. A mix gives the
                // combined label, and so does a selection holding only the All row, since neither
                // flag gets set.
                autoItemList?.forEach {
                    // index 0 is the "All" entry
                    if (it != 0) {
                        val ztbAuto = autoList[it - 1]
                        if (ztbAuto.zATTRIBUTE1 != null) {
                            val number =
                                ParsePlistUtils().getPlistNum(ztbAuto.zATTRIBUTE1!!).toInt()
                            if (number == 0) {
                                isFuel1 = true
                            } else {
                                isFuel2 = true
                            }
                        } else {
                            isFuel2 = true
                        }
                    }
                }
                if (isFuel1 && isFuel2) {
                    dataList.add(getString(R.string.FuelsEnergies))
                } else if (isFuel2 && !isFuel1) {
                    dataList.add(getString(R.string.Fuels))
                } else if (!isFuel2 && isFuel1) {
                    dataList.add(getString(R.string.Energies))
                } else {
                    dataList.add(getString(R.string.FuelsEnergies))
                }
            } else {
                dataList.add(getString(R.string.FuelsEnergies))
            }
            dataList.add(getString(R.string.Services))
            dataList.add(getString(R.string.Repairs))
            dataList.add(getString(R.string.Others))
            // The row order built here matters: index 1 is always the fuel row, which the vehicle
            // tap handler checks with typeItemList.contains(1).
            if (typeItemList == null) {
                typeItemList = ArrayList()
                for (i in 0 until dataList.size) {
                    typeItemList?.add(i)
                }
            }
        }
    }

    /**
     * Relies on initData having set dateFormat and the range. The arrow icon put on
     * toolbarright_iv1 is the export button wired in setOnclick.
     */
    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.Filter)
        findViewById<TextView>(R.id.back_tv).text = getString(R.string.Settings)
        val autosTv = findViewById<TextView>(R.id.autos_tv)
        autosTv.text = getString(com.velrevio.autoexpense.R.string.All)
        val typeTv = findViewById<TextView>(R.id.type_tv)
        typeTv.text = getString(com.velrevio.autoexpense.R.string.All)
        // Notes are included by default; each generator reads the switch state again at export
        // time.
        findViewById<SwitchButton>(R.id.note_swb).isChecked = true
        findViewById<TextView>(R.id.startdate_tv).text = dateFormat.format(startTime)
        findViewById<TextView>(R.id.enddate_tv).text = dateFormat.format(endTime)
        findViewById<ImageView>(R.id.toolbarright_iv).visibility = View.GONE
        findViewById<ImageView>(R.id.toolbarright_iv1).setImageDrawable(
            resources.getDrawable(R.drawable.nav_btn_next2x)
        )
        // The popups must exist before setOnclick runs, because its handlers reference them.
        initPopupWindow()
        setOnclick()
    }

    /**
     * 初始化弹窗
     * */
    private fun initPopupWindow() {
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so both popups span the screen width and
        // size their height to the content.
        dateWindowView = layoutInflater.inflate(R.layout.date_popwindow, null)
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        datellayout.initLoopView(
            SystemUtil.getSystemLanguageLocale(),
            getString(R.string.Year)
        )

        // The wheel starts on the end date; the start and end rows move it to their own value
        // before showing the popup.
        datellayout.initLoopViewPosition(endTime)
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            // Keeps startTime at or below endTime. A start picked after the current end snaps to
            // the end and the wheel is moved back; an end picked before the start is raised to the
            // start. Example: with the end on day 10, scrolling the start to day 12 makes the
            // start day 10, and the label shows day 10.
            override fun timeChange(dateTime: Long) {
                if (isStart) {
                    if (dateTime <= endTime) {
                        startTime = dateTime
                    } else {
                        startTime = endTime
                        datellayout.initLoopViewPosition(startTime)
                    }
                    findViewById<TextView>(R.id.startdate_tv).text = dateFormat.format(startTime)
                } else {
                    if (dateTime >= startTime) {
                        endTime = dateTime
                    } else {
                        endTime = startTime
                        datellayout.initLoopViewPosition(endTime)
                    }
                    findViewById<TextView>(R.id.enddate_tv).text = dateFormat.format(endTime)
                }
            }
        })

        autosWindowView = layoutInflater.inflate(R.layout.autos_popwindow, null)
        autosUpWindow = PopupWindow(autosWindowView, -1, -2)
        autosUpWindow.animationStyle = R.style.PopupAnimation
        autosListView = autosWindowView.findViewById(R.id.autos_lv)
        // The adapter is built on the shared dataList, which at this point holds the category
        // entries because initData finished in category mode.
        exportAdapter = ExportAdapter(this, dataList)
        autosListView.adapter = exportAdapter
        // The initial highlight is row 0 only; the real selection is pushed when the vehicle or
        // category row opens the popup.
        exportAdapter.setSelectPosition(arrayListOf(0))
        autosListView.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (isAutos) {
                    // Tapping All toggles everything. If All was selected, the list is emptied and
                    // the label reads None; otherwise every index is selected again.
                    if (position == 0) {
                        if (autoItemList!!.contains(position)) {
                            autoItemList!!.clear()
                            findViewById<TextView>(R.id.autos_tv).text = getString(R.string.None)
                        } else {
                            autoItemList!!.clear()
                            for (i in 0 until dataList.size) {
                                autoItemList!!.add(i)
                            }
                            findViewById<TextView>(R.id.autos_tv).text = getString(R.string.All)
                        }
                    } else {
                        // remove here takes the Int as an element, not an index. Deselecting a
                        // vehicle also drops All, and selecting one adds All back once every
                        // vehicle row is chosen. Example with three vehicles: tapping row 2 in
                        // 0,1,2,3 gives 1,3. Tapping it again gives 1,3,2, whose size 3 equals
                        // dataList.size - 1, so 0 is added.
                        if (autoItemList!!.contains(position)) {
                            autoItemList!!.remove(position)
                            if (autoItemList!!.contains(0)) {
                                autoItemList!!.remove(0)
                            }
                        } else {
                            autoItemList!!.add(position)
                            if (autoItemList!!.size == dataList.size - 1) {
                                autoItemList!!.add(0)
                            }
                        }
                        if (autoItemList!!.size > 0) {
                            val builder = StringBuilder()
                            if (autoItemList!!.contains(0)) {
                                builder.append(getString(R.string.All))
                            } else {
                                // Names are joined in list order, not in the order they were
                                // tapped: rows 3 and 1 show as the first vehicle's name, then the
                                // third's.
                                dataList.indices.forEach {
                                    if (autoItemList!!.contains(it)) {
                                        if (builder.isNotEmpty()) {
                                            builder.append(", ")
                                        }
                                        builder.append(dataList[it])
                                    }
                                }
                            }
                            findViewById<TextView>(R.id.autos_tv).text = builder
                        } else {
                            findViewById<TextView>(R.id.autos_tv).text = getString(R.string.None)
                        }
                    }
                    exportAdapter.setSelectPosition(autoItemList!!)
                    // After a vehicle change, the category label text is patched so its fuel part
                    // matches the vehicles now chosen. It uses the same rule as initDataList:
                    // attribute number 0 means Energies, anything else Fuels. This happens only
                    // when the fuel row (index 1) is selected and the label is not empty; when no
                    // listed text is found, the label is left unchanged. The category dataList
                    // itself is rebuilt only when the category row is tapped.
                    if (autoItemList!!.size > 0) {
                        var isFuel1 = false
                        var isFuel2 = false
                        autoItemList?.forEach {
                            if (it != 0) {
                                val ztbAuto = autoList[it - 1]
                                if (ztbAuto.zATTRIBUTE1 != null) {
                                    val number =
                                        ParsePlistUtils().getPlistNum(ztbAuto.zATTRIBUTE1!!)
                                            .toInt()
                                    if (number == 0) {
                                        isFuel2 = true
                                    } else {
                                        isFuel1 = true
                                    }
                                } else {
                                    isFuel1 = true
                                }
                            }
                        }
                        val typeTv = findViewById<TextView>(R.id.type_tv)
                        val text = typeTv.text.toString()
                        if (isFuel1 && isFuel2) {
                            LogUtils.d(TAG, isFuel1.toString() + "||||" + isFuel2 + "||||执行")
                            if (!TextUtils.isEmpty(text) && typeItemList != null) {
                                if (typeItemList!!.contains(1)) {
                                    if (!text.contains(getString(R.string.FuelsEnergies))) {
                                        if (text.contains(getString(R.string.Energies))) {
                                            typeTv.text = text.replace(
                                                getString(R.string.Energies),
                                                getString(R.string.FuelsEnergies)
                                            )
                                        } else if (text.contains(getString(R.string.Fuels))) {
                                            typeTv.text = text.replace(
                                                getString(R.string.Fuels),
                                                getString(R.string.FuelsEnergies)
                                            )
                                        }
                                    }
                                }
                            }
                        } else if (isFuel1 && !isFuel2) {
                            LogUtils.d(TAG, isFuel1.toString() + "||||" + isFuel2 + "||||执行")
                            if (!TextUtils.isEmpty(text) && typeItemList != null) {
                                if (typeItemList!!.contains(1)) {
                                    LogUtils.d(
                                        TAG,
                                        typeItemList!!.contains(1).toString() + "||||执行" + text
                                    )
                                    if (text.contains(getString(R.string.FuelsEnergies))) {
                                        typeTv.text = text.replace(
                                            getString(R.string.FuelsEnergies),
                                            getString(R.string.Fuels)
                                        )
                                    } else if (text.contains(getString(R.string.Energies))) {
                                        typeTv.text = text.replace(
                                            getString(R.string.Energies),
                                            getString(R.string.Fuels)
                                        )
                                    }
                                }
                            }
                        } else if (!isFuel1 && isFuel2) {
                            LogUtils.d(TAG, isFuel1.toString() + "||||" + isFuel2 + "||||执行")
                            if (!TextUtils.isEmpty(text) && typeItemList != null) {
                                if (typeItemList!!.contains(1)) {
                                    if (text.contains(getString(R.string.FuelsEnergies))) {
                                        typeTv.text = text.replace(
                                            getString(R.string.FuelsEnergies),
                                            getString(R.string.Energies)
                                        )
                                    } else if (text.contains(getString(R.string.Fuels))) {
                                        typeTv.text = text.replace(
                                            getString(R.string.Fuels),
                                            getString(R.string.Energies)
                                        )
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Same toggle rules as the vehicle branch, applied to categories. All selects
                    // or clears every row, and selecting the last missing category adds All back.
                    // Example: unticking Services from 0 to 4 leaves 1, 3, 4, and the label lists
                    // the fuel row, Repairs and Others.
                    val typeTv = findViewById<TextView>(R.id.type_tv)
                    if (position == 0) {
                        if (typeItemList!!.contains(position)) {
                            typeItemList!!.clear()
                            typeTv.text = getString(R.string.None)
                        } else {
                            typeItemList!!.clear()
                            for (i in 0 until dataList.size) {
                                typeItemList!!.add(i)
                            }
                            typeTv.text = getString(R.string.All)
                        }
                    } else {
                        if (typeItemList!!.contains(position)) {
                            typeItemList!!.remove(position)
                            if (typeItemList!!.contains(0)) {
                                typeItemList!!.remove(0)
                            }
                        } else {
                            typeItemList!!.add(position)
                            if (typeItemList!!.size == dataList.size - 1) {
                                typeItemList!!.add(0)
                            }
                        }
                        if (typeItemList!!.size > 0) {
                            val builder = StringBuilder()
                            if (typeItemList!!.contains(0)) {
                                builder.append(getString(R.string.All))
                            } else {
                                dataList.indices.forEach {
                                    if (typeItemList!!.contains(it)) {
                                        if (builder.isNotEmpty()) {
                                            builder.append(", ")
                                        }
                                        builder.append(dataList[it])
                                    }
                                }
                            }
                            typeTv.text = builder
                        } else {
                            typeTv.text = getString(R.string.None)
                        }
                    }
                    exportAdapter.setSelectPosition(typeItemList!!)
                }
            }
    }

    /**
     * 初始化点击事件
     * */
    private fun setOnclick() {
        // Back goes through the overridden finish, which also clears the export directory and
        // closes the popups.
        findViewById<LinearLayout>(R.id.back_llayout).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.toolbarright_iv1).setOnClickListener {
            sendFile()
        }
        // Shows the shared popup and, if it was listing categories, switches it to vehicles:
        // dataList is refilled, then the adapter is told about the new rows and given the vehicle
        // selection.
        findViewById<LinearLayout>(R.id.autos_llayout).setOnClickListener {
            if (dateUpWindow.isShowing) {
                dateUpWindow.dismiss()
            }
            if (!autosUpWindow.isShowing) {
                showUpWindow(autosUpWindow, findViewById(R.id.note_llayout))
            }
            if (isAutos.not()) {
                isAutos = true
                initDataList()
                exportAdapter.notifyDataSetChanged()
                exportAdapter.setSelectPosition(autoItemList!!)
            }
        }
        // Both date rows share one popup. isStart and the wheel position are set first, so the
        // listener edits the right bound.
        findViewById<LinearLayout>(R.id.startdate_llayout).setOnClickListener {
            if (autosUpWindow.isShowing) {
                autosUpWindow.dismiss()
            }
            isStart = true
            datellayout.initLoopViewPosition(startTime)
            if (!dateUpWindow.isShowing) {
                showUpWindow(dateUpWindow, findViewById(R.id.note_llayout))
            }
        }
        findViewById<LinearLayout>(R.id.enddate_llayout).setOnClickListener {
            if (autosUpWindow.isShowing) {
                autosUpWindow.dismiss()
            }
            isStart = false
            datellayout.initLoopViewPosition(endTime)
            if (!dateUpWindow.isShowing) {
                showUpWindow(dateUpWindow, findViewById(R.id.note_llayout))
            }
        }
        // Mirror of the vehicle row. Switching to category mode rebuilds the category rows, which
        // picks the fuel label from the current vehicle selection; typeItemList itself is kept.
        findViewById<LinearLayout>(R.id.expensetype_llayout).setOnClickListener {
            if (dateUpWindow.isShowing) {
                dateUpWindow.dismiss()
            }
            if (!autosUpWindow.isShowing) {
                showUpWindow(autosUpWindow, findViewById(R.id.note_llayout))
            }
            if (isAutos) {
                isAutos = false
                initDataList()
                exportAdapter.notifyDataSetChanged()
                exportAdapter.setSelectPosition(typeItemList!!)
            }
        }
        // The outer buttons use left and right rounded shapes and the middle one a plain colour,
        // so each passes its own background to setEmailFormatColor.
        findViewById<TextView>(R.id.pdf_tv).setOnClickListener {
            sendType = 0
            setEmailFormatColor(
                findViewById(R.id.pdf_tv),
                R.drawable.fuels_shapeleft,
                R.color.colorWhite
            )
        }
        findViewById<TextView>(R.id.csv_tv).setOnClickListener {
            sendType = 1
            setEmailFormatColor(findViewById(R.id.csv_tv), R.color.colorBlue, R.color.colorWhite)
        }
        findViewById<TextView>(R.id.html_tv).setOnClickListener {
            sendType = 2
            setEmailFormatColor(
                findViewById(R.id.html_tv),
                R.drawable.fuels_shaperight,
                R.color.colorWhite
            )
        }
        // Tapping the notes or email rows only closes any open popup.
        findViewById<LinearLayout>(R.id.note_llayout).setOnClickListener { dismissUpwindow() }
        findViewById<LinearLayout>(R.id.email_llayout).setOnClickListener { dismissUpwindow() }
    }

    /**
     * 发送文件
     * */
    private fun sendFile() {
        //获取绘图开始结束时间戳
        getSendDate()
        // getSendDate has already adjusted the range. Checks then run in this order before any
        // file is built: at least one vehicle, at least one category, then the reward gate.
        if (autoItemList!!.size > 0) {
            if (typeItemList!!.size > 0) {
                // The stored chance count defaults to 1 when never written. With no chances left
                // and the ad-free flag for the export product unset, a reward video dialog is
                // shown instead of exporting.
                reward_ChancesNum = msharedPreferences.getInt("Reward_Chances", 1)
                // Slashes from the date format become hyphens so the name can be used as a file
                // name; a date shown as a/b/c appears as a-b-c.
                var fileName =
                    "${getString(R.string.app_name)}: ${dateFormat.format(startTime)} - ${dateFormat.format(
                        endTime
                    )}".replace("/", "-")
                if (reward_ChancesNum <= 0 && !Constants.getADFlag(
                        "com.velrevio.autoexpense.export",
                        this
                    )
                ) {
                    showVideoDialog("Reward_Chances")
                    return
                }
                // The PDF is drawn first, then opened for preview by name with request code 1; the
                // result comes back through onActivityResult.
                if (sendType == 0) {
                    creatPdf(fileName)
                    val dataBundle = Bundle()
                    dataBundle.putString("pdfName", fileName)
                    startActivityResult(PdfPreviewActivity::class.java, dataBundle, 1)
                } else if (sendType == 1) {
                    // Only the CSV path lowers the stored chance count here, and only without the
                    // ad-free flag; commit writes it synchronously. isSend lets onResume react
                    // when the user comes back.
                    if (!Constants.getADFlag(
                            "com.velrevio.autoexpense.export",
                            this
                        )
                    ) {
                        mEditor.putInt("Reward_Chances", reward_ChancesNum - 1)
                        mEditor.commit()
                    }
                    isSend = true
                    creatCsv(fileName)
                } else {
                    // HTML is generated as a string and passed, with the file name, to the preview
                    // screen under request code 1.
                    val html = creatHtml(fileName)
                    val dataBundle = Bundle()
                    dataBundle.putString("html", html)
                    dataBundle.putString("htmlName", fileName)
                    startActivityResult(HtmlPreviewActivity::class.java, dataBundle, 1)
                }
            } else {
                val errorMessage =
                    getString(R.string.Youneedtochooseoneexpensetypeatleast)
                showErrorDialog(errorMessage)
            }
        } else {
            val errorMessage = getString(R.string.Noautosselected)
            showErrorDialog(errorMessage)
        }
    }

    /**
     * 获取绘图开始结束时间戳
     * */
    private fun getSendDate() {
        // Reuses the shared calendar to replace startTime and endTime with SystemUtil's day start
        // and day end values for the dates they hold. The fields stay overwritten, so a later
        // export starts from the adjusted values; the on-screen labels are not refreshed.
        calendar.timeInMillis = startTime
        startTime = SystemUtil.getDayStartTime(calendar)
        calendar.timeInMillis = endTime
        endTime = SystemUtil.getDayEndTime(calendar)
    }

    /**
     * Settings row loaded in initData. Its odometer unit decides odomterUnit, and the whole row
     * goes to the CSV generator.
     */
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var customDialog: DialogUtils.CustomDialog
    var zfueleconomyunit = 0

    var fuelEcononmyUnit = ""
    var fuelUnit = ""
    var volumeUnit = ""
    var moneyUnit = ""
    var odomterUnit = ""

    /**
     * 生成Csv
     * */
    fun creatCsv(fileName: String) {
            // The CSV generator gets the settings, selections, note switch, file name and unit at
            // construction, and the range plus every type table loaded in initData in the creatCsv
            // call.
            CsvUtils(
                this,
                ztB_SETTINGS,
                placeholderArray,
                autoList,
                mySqliteOpenHelper,
                dateFormat,
                autoItemList!!,
                typeItemList!!,
                findViewById<SwitchButton>(R.id.note_swb).isChecked,
                fileName,
                odomterUnit
            ).creatCsv(startTime,endTime,fuelNameList,fuelTypeList,serviceTypeList,repairTypeList,otherTypeList,spliteList)
        // Emails the file expected at fileName plus .csv in the app's files directory, the same
        // directory that finish deletes.
        SmsUtils.sendAttachmentEmail(
            this,
            "/data/data/com.velrevio.autoexpense/files" + File.separator + fileName + ".csv",
            fileName
        )
    }

    /**
     * 生成Html
     * */
    private fun creatHtml(fileName: String): String {
        // The note flag and file name are fixed at construction, and initData is called before
        // creatHtml builds the page from the selections and range.
        val htmlUtils = HtmlUtils(
            mySqliteOpenHelper, this, findViewById<SwitchButton>(R.id.note_swb).isChecked, fileName
        )
        htmlUtils.initData()
        return htmlUtils.creatHtml(autoItemList!!, typeItemList!!, autoList, startTime, endTime)
    }

    /**
     * 生成Pdf
     * */
    private fun creatPdf(fileName: String) {
        // Range and note flag go to the constructor, selections and file name to drawPdf, with
        // initData called in between.
        val pdfUtil = PdfUtils(
            mySqliteOpenHelper,
            this, startTime, endTime, findViewById<SwitchButton>(R.id.note_swb).isChecked
        )
        pdfUtil.initData()
        pdfUtil.drawPdf(autoItemList!!, typeItemList!!, autoList, fileName)
    }

    /**
     * Resets all three format buttons to the unselected look: blue text on white-edged or
     * transparent backgrounds. It then paints the tapped one with the given background and text
     * colour, so only the tapped one appears selected.
     */
    fun setEmailFormatColor(tv: TextView, background: Int, color: Int) {
        findViewById<TextView>(R.id.pdf_tv).setTextColor(resources.getColor(R.color.colorBlue))
        findViewById<TextView>(R.id.pdf_tv).background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
        findViewById<TextView>(R.id.csv_tv).setTextColor(resources.getColor(R.color.colorBlue))
        findViewById<TextView>(R.id.csv_tv).background = resources.getDrawable(R.color.transparent)
        findViewById<TextView>(R.id.html_tv).setTextColor(resources.getColor(R.color.colorBlue))
        findViewById<TextView>(R.id.html_tv).background = resources.getDrawable(R.drawable.fuels_shaperightwhite)

        tv.setTextColor(resources.getColor(color))
        tv.background = resources.getDrawable(background)
    }

    /**
     * Closes whichever popups are showing; called from finish and from the notes and email rows.
     */
    fun dismissUpwindow() {
        if (dateUpWindow.isShowing) {
            dateUpWindow.dismiss()
        }
        if (autosUpWindow.isShowing) {
            autosUpWindow.dismiss()
        }
    }

    /**
     * Runs on every return to the screen but acts only after a CSV send without the ad-free flag.
     * The flag is cleared and the chance count re-read; when the count is zero or below and a
     * video ad is loaded, rewardType is set to 2 and the ad is shown.
     */
    override fun onResume() {
        super.onResume()
        if (isSend&&!Constants.getADFlag(
            "com.velrevio.autoexpense.export",
            this
        )){
            isSend = false
            reward_ChancesNum = msharedPreferences.getInt("Reward_Chances", 1)
            if (reward_ChancesNum <= 0 && videoAdUtil.isLoaded()) {
                rewardType = 2
                videoAdUtil.showRewardAd()
            }
        }
    }

    override fun dialogPurchase() {
        super.dialogPurchase()
        isClick = true
    }

    /**
     * Deletes the app files directory that holds generated exports and closes the popups before
     * the activity goes away.
     */
    override fun finish() {
        FileUtils.deleteDirectory("/data/data/com.velrevio.autoexpense/files")
        dismissUpwindow()
        super.finish()
    }

    /**
     * Every result, including those from the PDF and HTML previews, is passed on to sendResult
     * with its request code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        sendResult(requestCode)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun adRewarded() {
        super.adRewarded()

    }
}
