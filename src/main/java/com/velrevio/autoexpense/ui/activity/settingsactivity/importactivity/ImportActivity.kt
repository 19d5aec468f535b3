/*
 * Runs the import settings screen, where the user picks a car, a record kind and a source before
 * opening the screen that imports CSV records. initData loads the settings and cars, builds
 * shortened car names for the picker and chooses the default car. That car's stored attribute
 * decides whether the fuel tab means fuel (importType 0) or energy (4). Each record-kind tab
 * click, and each picker choice made while fuel or energy is selected, updates importType and then
 * rewrites the first note with setTipText and the help dialog with setDialogTisTv, so both follow
 * the chosen kind. importType, importFrom and ztB_AUTO are the shared state that the add button
 * reads when it starts the Wi-Fi or Dropbox import activity.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextPaint
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.weigan.loopview.LoopView

class ImportActivity : BaseActivity() {

    /**
     * Car whose records will be imported: the default car from initData, replaced by each picker
     * choice; its z_PK is passed on as autoZPK.
     */
    lateinit var ztB_AUTO : ZTB_AUTO
    /**
     * All cars from the database; a picker index from autoLoopView maps straight into this list
     * because autoNameList is built from it in the same order.
     */
    lateinit var ztB_AUTOList : ArrayList<ZTB_AUTO>
    lateinit var zTB_SETTINGS : ZTB_SETTINGS

    var importFrom = 0 //0:dropbox 1:wifi

    /**
     * Picks which text setTipText and setDialogTisTv show and is passed on as "importType"; only
     * the fuel tab and the car picker choose between 0 and 4, from the car's attribute.
     */
    var importType = 0 //0:fuel 1:service 2:repair 3:other 4:electric

    /**
     * Unit word put into the format strings of the fuel tips; it is set once in initData from the
     * settings row.
     */
    var fuelUnit = ""

    /**
     * Display names for the picker, one per car, at the same index as ztB_AUTOList; long names are
     * cut and end in "...".
     */
    lateinit var autoNameList : ArrayList<String>
    /**
     * Index of the default car in ztB_AUTOList; the picker scrolls to it each time it opens.
     */
    var selectNum = 0
    lateinit var autoLoopView: LoopView
    lateinit var autoPoppupWindow: PopupWindow
    lateinit var upWindowView: View // 弹窗视图
    lateinit var dismissLLayout : LinearLayout

    lateinit var tipsDialog : AlertDialog
    lateinit var tipsDialogView : View
    lateinit var tipsTitleTv : TextView
    lateinit var tipsDissIv : ImageView
    lateinit var tips1Tv : TextView
    lateinit var tips2Tv : TextView
    lateinit var tips3Tv : TextView
    lateinit var tips4Tv : TextView
    lateinit var tips5Tv : TextView
    lateinit var tips6Tv : TextView

    override fun initLayout(): Int {
        return R.layout.import_activity
    }

    override fun initData() {
        super.initData()

        zTB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()

        // zFUELUNIT 0 or 1 selects the gallon label and any other value selects the liter label.
        fuelUnit = if (zTB_SETTINGS.zFUELUNIT == 0 || zTB_SETTINGS.zFUELUNIT == 1) {
            getString(R.string.Gallon)
        } else {
            getString(R.string.Liter)
        }

        /**
         *  车辆数据处理
         */
        autoNameList = ArrayList()

        ztB_AUTOList = mySqliteOpenHelper.queryZTB_AUTO()//车辆列表
        // Names are measured with a TextPaint of 16sp scaled 1.05 wide, so the cut below depends
        // on screen width and density.
        val displayMetricsWidth = DensityUtil.getDisplayMetricsWidth(this)
        val autoNamePaint = TextPaint()
        autoNamePaint.textSize = 16f * resources.displayMetrics.density
        autoNamePaint.textScaleX = 1.05f
        // 处理车辆名称弹窗显示数据
        for(ztBAUTO in ztB_AUTOList){
            // Requires every car to have a name; the !! throws if one is null.
            var autoName = ztBAUTO.zAUTONAME!!
            // A name is cut only when its width plus 80 exceeds the screen width. For example, on
            // a 1080 px wide screen a name 1010 px wide is cut and one 990 px wide is kept whole.
            if(SystemUtil.getDrawTextWH(autoNamePaint,autoName)[0] + 80 > displayMetricsWidth){
                // Tries prefixes from longest to shortest and keeps the first one whose "..."
                // form, plus 400, is narrower than the screen; on a 1080 px screen that form must
                // be under 680 px. If no prefix fits, the full name is kept.
                for (i in autoName.length - 1 downTo 0) {
                    val text : String = autoName.substring(0, i) + "..."
                    if(SystemUtil.getDrawTextWH(autoNamePaint, text)[0] + 400 < displayMetricsWidth){
                        autoName = text
                        break
                    }
                }
            }
            // Exactly one entry is added per car, so autoNameList stays index-aligned with
            // ztB_AUTOList.
            autoNameList.add(autoName)
        }

        //默认选择的车辆
        ztB_AUTO = ztB_AUTOList.filter{it.zREL_SETTINGS==1}.first()
        // 默认车辆
        selectNum = ztB_AUTOList.indexOf(ztB_AUTO)
        val autonemaTv = findViewById<TextView>(R.id.autonema_tv)
        autonemaTv.text = ztB_AUTO.zAUTONAME
        // A car counts as electric only when zATTRIBUTE1 is present and parses to 0; a null
        // attribute or any other number gives a fuel car.
        if(ztB_AUTO.zATTRIBUTE1 != null && ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt()==0){
            // 0 电车
            importType = 4
            val fuelTv = findViewById<TextView>(R.id.fuel_tv)
            fuelTv.text = getString(R.string.Energy)
        }else{
            // 普通车
            importType = 0
            val fuelTv = findViewById<TextView>(R.id.fuel_tv)
            fuelTv.text = getString(R.string.Fuels)
        }
    }

    /**
     * Sets the fixed notes 2 to 4, then the note and dialog texts that depend on importType,
     * builds the car picker and help dialog, and wires the clicks.
     */
    @SuppressLint("StringFormatInvalid")
    override fun initView() {
        super.initView()

        findViewById<TextView>(R.id.secondnote_tv).text = "2. " + getString(R.string.TheCSVfileshouldcomplywiththespecificrules)
        findViewById<TextView>(R.id.thirdnote_tv).text = "3. " + getString(R.string.Itwillnotrecognizeandtransferunits)
        findViewById<TextView>(R.id.fourthnote_tv).text = "4. " + getString(R.string.Wrongformatdatawillbelistedinunsuitablesection)

        setTipText()

        // The picker listener calls setDialogTisTv, which needs the dialog views from
        // initTipsDialog; this works because the listener runs only after initView has finished.
        initPopupWindow()

        initTipsDialog()

        setOnClick()
    }

    override fun onResume() {
        super.onResume()
        // 设置语言
        SystemUtil.setLanguage(baseContext, msharedPreferences.getInt("Language", 0))
    }

    @SuppressLint("StringFormatInvalid")
    private fun setTipText() {
        // Only the first note changes with the record kind; an importType outside 0 to 4 leaves
        // the note as it was.
        when(importType){
            // 加油记录说明
            0 -> findViewById<TextView>(R.id.firstnote_tv).text = "1. " + 
                    String.format(
                        getString(R.string.Itmusthave9listsTheyareDateFuelRemainingOdometerPriceCostFuelTypeTankStatusandNotefromlefttorightThefirstlinewithwordswillbeConsideredastitle),
                        fuelUnit)

            // 定养记录说明
            1 -> findViewById<TextView>(R.id.firstnote_tv).text = "1. " + getString(R.string.Itmusthave5listsTheyareDateOdometerServiceTypeCostandNotefromlefttorightThefirstlinewithwordswillbeConsideredastitle)

            // 维修记录说明
            2 -> findViewById<TextView>(R.id.firstnote_tv).text = "1. " + getString(R.string.Itmusthave5listsTheyareDateOdometerRepairTypeCostandNotefromlefttorightThefirstlinewithwordswillbeConsideredastitle)

            // 其他记录说明
            3 -> findViewById<TextView>(R.id.firstnote_tv).text = "1. " + getString(R.string.Itmusthave5listsTheyareDateOdometerOtherTypeCostandNotefromlefttorightThefirstlinewithwordswillbeConsideredastitle)

            // 电费说明
            4 -> findViewById<TextView>(R.id.firstnote_tv).text = "1. " + getString(R.string.Itmusthave7listsTheyareDateOdometerReadingCostkWhCostBatteryPercentageandNotefromlefttorightThefirstlinewithwordswillbeconsideredastitle)
        }
    }
    private fun initPopupWindow(){
        //车辆列表弹窗
        upWindowView = layoutInflater.inflate(R.layout.importauto_popwindow, null)
        // Full width and content height; showUpWindow places it at the bottom of the screen.
        autoPoppupWindow = PopupWindow(
            upWindowView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        autoPoppupWindow.animationStyle = R.style.PopupAnimation
        autoLoopView = upWindowView.findViewById(R.id.customdate_lpv)
        dismissLLayout = upWindowView.findViewById(R.id.dismiss_llayout)
        // Tapping this area of the popup closes the picker; the isShowing check keeps a repeated
        // tap from dismissing twice.
        dismissLLayout.setOnClickListener {
            if(autoPoppupWindow.isShowing){
                autoPoppupWindow.dismiss()
            }
        }

        // A picker choice switches between 0 and 4 only while the fuel or energy kind is selected.
        // With service, repair or other selected, importType stays the same and only the labels
        // change.
        autoLoopView.setListener { index ->
            ztB_AUTO = ztB_AUTOList[index]
            if(ztB_AUTO.zATTRIBUTE1 != null && ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt()==0){ // 0:电车,其余为普通车
                if(importType == 0 || importType == 4){
                    importType = 4
                    setTipText()
                    setDialogTisTv()
                }
                // The fuel tab label and the shown car name are updated on every choice, whatever
                // kind is selected.
                val fuelTv = findViewById<TextView>(R.id.fuel_tv)
                fuelTv.text = getString(R.string.Energy)
                val autoNameTv = findViewById<TextView>(R.id.autonema_tv)
                autoNameTv.text = ztB_AUTO.zAUTONAME
            }else{
                if(importType == 0 || importType == 4){
                    importType = 0
                    setTipText()
                    setDialogTisTv()
                }
                val fuelTv = findViewById<TextView>(R.id.fuel_tv)
                fuelTv.text = getString(R.string.Fuels)
                val autoNameTv = findViewById<TextView>(R.id.autonema_tv)
                autoNameTv.text = ztB_AUTO.zAUTONAME
            }
        }
        // The picker does not wrap from its last entry back to its first.
        setLoopView(autoLoopView, autoNameList, 15f, false)
    }

    private fun initTipsDialog(){
        tipsDialogView = layoutInflater.inflate(R.layout.tips_dialog, null)
        // setCancelable(false) means back presses and outside taps do not close the dialog; only
        // tipsDissIv does.
        tipsDialog = AlertDialog.Builder(this, R.style.dialogNoBg).setView(tipsDialogView).setCancelable(false).create()
        tipsTitleTv = tipsDialogView.findViewById(R.id.tipstitle_tv)
        tipsDissIv = tipsDialogView.findViewById(R.id.tipsdismiss_iv)
        tips1Tv = tipsDialogView.findViewById(R.id.tips1_tv)
        tips2Tv = tipsDialogView.findViewById(R.id.tips2_tv)
        tips3Tv = tipsDialogView.findViewById(R.id.tips3_tv)
        tips4Tv = tipsDialogView.findViewById(R.id.tips4_tv)
        tips5Tv = tipsDialogView.findViewById(R.id.tips5_tv)
        tips6Tv = tipsDialogView.findViewById(R.id.tips6_tv)

        // Fills the dialog once for the starting importType; later kind changes refill it through
        // setDialogTisTv.
        setDialogTisTv()

        // 关闭导入帮助弹窗
        tipsDissIv.setOnClickListener {
            tipsDialog.dismiss()
        }
    }

    @SuppressLint("StringFormatMatches")
    private fun setDialogTisTv(){
        when (importType){
            0 -> {
                tipsTitleTv.text = getString(R.string.FuelFileFormat)
                tips1Tv.text = String.format(getString(R.string.FuelRemainingandNotecanleaveemptyothersarerequiredtwoofthepriceandCostinfoneedtobeenteredatleast), fuelUnit)
                // setSpanText gets the full text, the target view and the label that starts the
                // text; the same pattern is used for each labelled tip below.
                setSpanText(getString(R.string.FuelType) + " " + getString(R.string.Ifitexistsunknowntypesinthefileitwouldcreatethenewfueltypeinfointoapp),tips2Tv,getString(R.string.FuelType))

                setSpanText(getString(R.string.Odometer) + " " + getString(R.string.TheodometerofalaterdayshouldbebiggerthantheodometerwhosedateisearlyalsoitshouldbeanumberIfexistingrecordswithincompatibleodometerorleavingitasemptyinthefileitwouldlistthethecorrespondingrecordintheUnsuitableDatapageandyoucouldresetodometerinfobytappingtheentrycellordropthoseentriesbyDonebuttondirectly),tips3Tv,getString(R.string.Odometer))

                // For fuel, the label is the unit word itself followed by ":", so the text follows
                // the gallon or liter setting.
                setSpanText(fuelUnit + ":" + " " + String.format(getString(R.string.ThevalueshouldbelessthantheOilVolumeIfleavingitasemptyitlldefaulttobe0), fuelUnit),tips4Tv,fuelUnit+":")

                setSpanText(getString(R.string.FuelRemaining) + " " + getString(R.string.TheremainingvalueshouldbelessthantheOilVolumeIfleavingitasemptyitlldefaulttobe0),tips5Tv,getString(R.string.FuelRemaining))

                setSpanText(getString(R.string.TankStatus) + " " + getString(R.string.Pleaseenterfullor1forfulltankandenterpartialor0forpartialtankIfleavingitasemptyitllbemarkedaspartial),tips6Tv,getString(R.string.TankStatus))
                tips3Tv.visibility = View.VISIBLE
                tips4Tv.visibility = View.VISIBLE
                tips5Tv.visibility = View.VISIBLE
                tips6Tv.visibility = View.VISIBLE
            }
            1 -> {
                tipsTitleTv.text = getString(R.string.ServiceFileFormat)
                setSpanText(getString(R.string.ServiceType) + " " + getString(R.string.IfitexistsunknowntypesinthefileitwouldlistthecorrespondingrecordintheUnsuitableDatapage),tips1Tv,getString(R.string.ServiceType))

                setSpanText(getString(R.string.Odometer) + " " + getString(R.string.TheodometerofalaterdayshouldbebiggerthantheodometerwhosedateisearlierAlsoitshouldbeanumber),tips2Tv,getString(R.string.Odometer))
                tips3Tv.visibility = View.GONE
                tips4Tv.visibility = View.GONE
                tips5Tv.visibility = View.GONE
                tips6Tv.visibility = View.GONE
            }
            2 -> {
                tipsTitleTv.text = getString(R.string.RepairFileFormat)
                setSpanText(getString(R.string.RepairType) + " " + getString(R.string.Ifitexistsunknowntypesinthefileitwouldcreatethenewrepairtypeinfointoapp),tips1Tv,getString(R.string.RepairType))

                setSpanText(getString(R.string.Odometer) + " " + getString(R.string.TheodometerofalaterdayshouldbebiggerthantheodometerwhosedateisearlierAlsoitshouldbeanumber),tips2Tv,getString(R.string.Odometer))
                tips3Tv.visibility = View.GONE
                tips4Tv.visibility = View.GONE
                tips5Tv.visibility = View.GONE
                tips6Tv.visibility = View.GONE
            }
            3 -> {
                tipsTitleTv.text = getString(R.string.OtherFileFormat)
                setSpanText(getString(R.string.OtherType) + " " + getString(R.string.Ifitexistsunknowntypesinthefileitwouldcreatethenewotherexpensetypeinfointoapp),tips1Tv,getString(R.string.OtherType))

                setSpanText(getString(R.string.Odometer) + " " + getString(R.string.TheodometerofalaterdayshouldbebiggerthantheodometerwhosedateisearlierAlsoitshouldbeanumber),tips2Tv,getString(R.string.Odometer))
                tips3Tv.visibility = View.GONE
                tips4Tv.visibility = View.GONE
                tips5Tv.visibility = View.GONE
                tips6Tv.visibility = View.GONE
            }
            4 -> {
                tipsTitleTv.text = getString(R.string.EnergyFileFormat)
                // For energy, the first line is plain text with no label, unlike the other lines.
                tips1Tv.text = getString(R.string.NotecanleaveemptyothersarerequiredtwooftheReadingPriceandCostinfoneedtobeenteredatleast)
                setSpanText(getString(R.string.Odometer) + " " + getString(R.string.TheodometerofalaterdayshouldbebiggerthantheodometerwhosedateisearlyalsoitshouldbeanumberIfexistingrecordswithincompatibleodometerorleavingitasemptyinthefileitwouldlistthethecorrespondingrecordintheUnsuitableDatapageandyoucouldresetodometerinfobytappingtheentrycellordropthoseentriesbyDonebuttondirectly),tips2Tv,getString(R.string.Odometer))

                setSpanText(getString(R.string.Reading) + " " + getString(R.string.ThereadingvalueshouldbelessthantheBatteryCapacityIfleavingitasemptyitlldefaulttobe0),tips3Tv,getString(R.string.Reading))

                setSpanText(getString(R.string.EnergyPercentage) + " " + getString(R.string.Theenergypercentageshouldbeavaluewhichincludesandshouldbelessthan100),tips4Tv,getString(R.string.EnergyPercentage))

                setSpanText(getString(R.string.ReadingEnergyPriceandCost) + " " + getString(R.string.ReadingEnergyPriceandCostIfthethreefieldsareallenteredandReadingmultipliedbyEnergyPriceisntequaltoCosttheEnergyPricewouldbecalculatedbythecostandreading),tips5Tv,getString(R.string.ReadingEnergyPriceandCost))
                tips3Tv.visibility = View.VISIBLE
                tips4Tv.visibility = View.VISIBLE
                tips5Tv.visibility = View.VISIBLE
                tips6Tv.visibility = View.GONE
            }
        }
    }

    private fun setOnClick() {
        // 返回键点击事件
        findViewById<TextView>(R.id.back_tv).setOnClickListener {
            finish()
        }

        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }

        // 进入Date Format设置界面
        findViewById<LinearLayout>(R.id.dateformat_llayout).setOnClickListener {
            startActivityIntent(DateFormatActivity::class.java,null)
        }

        // 进入添加导入记录界面
        findViewById<ImageView>(R.id.addtype_iv).setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("importType", importType)
            // Passes the chosen car's key and record kind to the import screen; importFrom 1 opens
            // the Wi-Fi screen and any other value opens the Dropbox screen.
            bundle.putInt("autoZPK",ztB_AUTO.z_PK)
            if(importFrom == 1){//wifi
                startActivityIntent(WifiImportActivity::class.java,bundle)
            }else{//dropbox
                startActivityIntent(DropboxImportActivity::class.java,bundle)
            }
        }

        // 车辆列表
        findViewById<LinearLayout>(R.id.autoname_llayout).setOnClickListener {
            // fourthnote_tv serves only as the anchor view for showAtLocation; the popup itself is
            // placed at the bottom.
            showUpWindow(autoPoppupWindow, findViewById<TextView>(R.id.fourthnote_tv))
            // Scrolls the picker to the default car's index each time it opens.
            autoLoopView.setCurrentPosition(selectNum)
        }

        // 车记录
        findViewById<TextView>(R.id.fuel_tv).setOnClickListener {
            // Clicking the fuel tab rechecks the current car, so it selects energy (4) for an
            // electric car and fuel (0) otherwise.
            if(ztB_AUTO.zATTRIBUTE1 != null && ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt()==0){
                importType = 4
            }else{
                importType = 0
            }
            setTipText()
            setDialogTisTv()
            setTextColor(findViewById(R.id.fuel_tv),R.drawable.fuels_shapeleft,R.color.colorWhite)
        }

        // 定养记录
        findViewById<TextView>(R.id.service_tv).setOnClickListener {
            // Service, repair and other set a fixed importType, whatever the car.
            importType = 1
            setTextColor(findViewById(R.id.service_tv),R.color.colorBlue,R.color.colorWhite)
            setTipText()
            setDialogTisTv()
        }

        // 维修记录
        findViewById<TextView>(R.id.repair_tv).setOnClickListener {
            importType = 2
            setTextColor(findViewById(R.id.repair_tv),R.color.colorBlue,R.color.colorWhite)
            setTipText()
            setDialogTisTv()
        }

        // 其他记录
        findViewById<TextView>(R.id.other_tv).setOnClickListener {
            importType = 3
            setTextColor(findViewById(R.id.other_tv),R.drawable.fuels_shaperight,R.color.colorWhite)
            setTipText()
            setDialogTisTv()
        }

        // 从Dropbox导入记录
        findViewById<TextView>(R.id.dropbox_tv).setOnClickListener {
            // The source tabs change only importFrom and their own colors; importType and the tips
            // stay as they are.
            importFrom = 0
            findViewById<TextView>(R.id.dropbox_tv).setTextColor(resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.dropbox_tv).setBackground(resources.getDrawable(R.drawable.fuels_shapeleft))
            findViewById<TextView>(R.id.wifi_tv).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.wifi_tv).setBackground(resources.getDrawable(R.drawable.fuels_shaperightwhite))
        }

        // 从wifi导入记录
        findViewById<TextView>(R.id.wifi_tv).setOnClickListener {
            importFrom = 1
            findViewById<TextView>(R.id.dropbox_tv).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.dropbox_tv).setBackground(resources.getDrawable(R.drawable.fuels_shapeleftwhite))
            findViewById<TextView>(R.id.wifi_tv).setTextColor(resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.wifi_tv).setBackground(resources.getDrawable(R.drawable.fuels_shaperight))
        }

        // 导入帮助
        findViewById<ImageView>(R.id.info_iv).setOnClickListener {
            // Shows the help dialog centered; the 0.8f is passed through to SystemUtil.showDialog.
            SystemUtil.showDialog(this,tipsDialog, intArrayOf(Gravity.CENTER),0.8f,0f,0f,0f)
        }
    }

    private fun setLoopView(loopView: LoopView, arrayList: ArrayList<String>, textSize:Float,loop: Boolean) {
        loopView.setItems(arrayList)//添加列表
        loopView.setTextSize(textSize)
        if(!loop){
            loopView.setNotLoop()  //不循环
        }
    }

    /**
     * Resets all four record tabs to their unselected look, blue text with the white or
     * transparent backgrounds, then gives the clicked tab its selected background and color.
     * Calling it with a tab other than these four still resets all four first.
     */
    fun setTextColor(tv:TextView,background:Int,color:Int){
        findViewById<TextView>(R.id.fuel_tv).setTextColor(resources.getColor(R.color.colorBlue))
        findViewById<TextView>(R.id.fuel_tv).background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
        findViewById<TextView>(R.id.service_tv).setTextColor(resources.getColor(R.color.colorBlue))
        findViewById<TextView>(R.id.service_tv).background = resources.getDrawable(R.color.transparent)
        findViewById<TextView>(R.id.repair_tv).setTextColor(resources.getColor(R.color.colorBlue))
        findViewById<TextView>(R.id.repair_tv).background = resources.getDrawable(R.color.transparent)
        findViewById<TextView>(R.id.other_tv).setTextColor(resources.getColor(R.color.colorBlue))
        findViewById<TextView>(R.id.other_tv).background = resources.getDrawable(R.drawable.fuels_shaperightwhite)
        tv.setTextColor(resources.getColor(color))
        tv.background = resources.getDrawable(background)
    }

    /**
     * showAtLocation uses the given view only for its window, so the popup always sits at the
     * bottom of the screen whatever view is passed.
     */
    override fun showUpWindow(popupWindow: PopupWindow, view: View) {
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0)
    }

    /**
     * Closes the car picker when the screen stops, so it is not left showing over a screen that is
     * no longer visible.
     */
    override fun onStop() {
        super.onStop()
        if(autoPoppupWindow.isShowing){
            autoPoppupWindow.dismiss()
        }
    }
}
