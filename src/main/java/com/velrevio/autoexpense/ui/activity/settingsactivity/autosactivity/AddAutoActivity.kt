/*
 * Creates a new auto record or edits an existing one, depending on the "From" extra: 0 adds and 1
 * edits. initData loads the settings, the auto list and the resource arrays. initView either fills
 * the form from the stored row or sets defaults, then builds the scale popup. saveData copies the
 * form into a ZTB_AUTO through setAuto and then inserts or updates the row. isGasoline chooses
 * which half of the form setAuto reads. Icon photos are files named "<photoName>.p", and names
 * that are replaced or deleted collect in photoNameList, to be removed only by a successful save
 * or by finish after Cancel.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.autosactivity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.InputType
import android.text.TextPaint
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.ViewImageActivity
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.fileutil.CameraUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil
import com.weigan.loopview.LoopView
import com.weigan.loopview.OnItemSelectedListener

import java.io.File

import kotlinx.android.synthetic.main.addauto_activity.*

class AddAutoActivity: BaseActivity() {
    // Chooses the active half of the form: setAuto reads the fuel fields when this is true and the
    // battery fields when it is false.
    var isGasoline = true
    // Each entry is split on "--" into at least three parts: the first two are shown joined by " -
    // " and the third is the money symbol.
    lateinit var currencyArray: Array<String>
    lateinit var odomterArray: Array<String>
    // Only the text before the first "(" of the entry at zFUELUNIT is shown as the volume unit.
    lateinit var fuelArray: Array<String>
    // Held so the currency row can detach them from price_et and taxes_et before the watchers for
    // a newly chosen currency replace them.
    lateinit var moneyWatcher: TextWatcher
    lateinit var taxesWatcher: TextWatcher
    // 0 adds a new auto and 1 edits the auto keyed by the Z_PK extra; with any other value
    // saveData stores nothing and just closes the screen.
    var fromInt = 0
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var autoList: ArrayList<ZTB_AUTO>
    // Index into currencyArray. It starts at entry 126 for a new auto, and setAuto stores the
    // entry at this index.
    var selectCurrency: Int = 0
    // Symbol shown by the money watchers; it is stripped from the price and tax text before
    // parsing.
    var moneyUnit = "$"
    lateinit var scalePoppupWindow: PopupWindow
    lateinit var upWindowView: View
    // Choices offered by the popup wheel; the chosen one is written to cruising_tv as text.
    var scaleList = arrayListOf("4","8","16")
    lateinit var cameraUtils: CameraUtils
    // Key of the edited auto; it stays 0 when adding and is also passed to CurrencyActivity.
    var Z_PK = 0
    var savePhoto= false
    // True while an icon is shown. It decides which photo dialog opens and whether setAuto stores
    // an icon name.
    var havePhoto = false
    lateinit var photoDialog: AlertDialog
    lateinit var photoDialogView: View
    lateinit var havephotoDialog: AlertDialog
    // Base name of the current icon file, kept on disk as "<photoName>.p"; when there is no icon
    // it is a fresh UUID.
    var photoName = ""
    // Name in use before updatePhotoName replaced it. It is kept until the next activity result so
    // a cancelled capture can roll back, and is empty otherwise.
    private var prevPhotoName = ""
    // Icon file names, with the ".p" suffix, to delete when the screen saves or is cancelled.
    var photoNameList = arrayListOf<String>()
    // Set only by the Cancel button; it tells finish to delete the photos made during this visit.
    var isCancel = false
    // Row being edited, or the new row when adding; initView assigns it in edit mode and saveData
    // in add mode.
    lateinit var ztB_AUTO: ZTB_AUTO

    override fun initLayout(): Int {
        return R.layout.addauto_activity
    }

    override fun initData() {
        super.initData()
        // The companion noteString outlives the activity, so it is cleared here to keep an earlier
        // note off this form.
        noteString = ""
        currencyArray = resources.getStringArray(R.array.currencyArray)
        odomterArray = resources.getStringArray(R.array.odomterArray)
        fuelArray = resources.getStringArray(R.array.fuelArray)
        // Extras are required: "From" is read here and, when editing, "Z_PK" is read in initView.
        val bundle = intent.extras!!
        fromInt = bundle.getInt("From")
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        autoList = mySqliteOpenHelper.queryZTB_AUTO()

        val editList = arrayListOf<EditText>(
            findViewById(R.id.autoname_et),
            findViewById(R.id.make_et),
            findViewById(R.id.model_et),
            findViewById(R.id.year_et),
            findViewById(R.id.price_et),
            findViewById(R.id.taxes_et),
            findViewById(R.id.volume_et),
            findViewById(R.id.scale_et),
            findViewById(R.id.vin_et),
            findViewById(R.id.plates_et),
            findViewById(R.id.displacement_et),
            findViewById(R.id.tiresize_et),
            findViewById(R.id.enginecc_et),
            findViewById(R.id.enginetype_et),
            findViewById(R.id.tirepressure1_et),
            findViewById(R.id.tirepressure2_et),
            findViewById(R.id.tiresize1_et),
            findViewById(R.id.motortype_et),
            findViewById(R.id.tirepressure3_et),
            findViewById(R.id.tirepressure4_et)
        )
        setEditList(editList)
        val intEditList = arrayListOf<EditText>(
            findViewById(R.id.vin_et),
            findViewById(R.id.plates_et),
            findViewById(R.id.displacement_et),
            findViewById(R.id.tiresize_et),
            findViewById(R.id.enginecc_et),
            findViewById(R.id.tirepressure1_et),
            findViewById(R.id.tirepressure2_et),
            findViewById(R.id.tiresize1_et),
            findViewById(R.id.motortype_et),
            findViewById(R.id.tirepressure3_et),
            findViewById(R.id.tirepressure4_et)
        )
        // These fields open the numeric keyboard but still accept any text
        for (editText in intEditList){
            editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        }

    }

    override fun initView() {
        super.initView()
        setSoftInput(root_llayout)
        title_tv.text = getString(R.string.AddAuto)
        back_tv.text = getString(R.string.Cancel)
        right_tv.text = getString(R.string.Save)

        var textPaint = TextPaint()
        textPaint.textSize = 15f
        val electriBound = SystemUtil.getDrawTextWH(textPaint, getString(R.string.Electric))
        val gasolineBound = SystemUtil.getDrawTextWH(textPaint, getString(R.string.Gasoline))
        // Both labels are measured at text size 15, and the wider string becomes the hint of both
        // tabs. A wrap_content TextView also measures its hint, so both tabs come out at least as
        // wide as the longer label.
        if (electriBound[0]>gasolineBound[0]){
            electric_tv.hint = getString(R.string.Electric)
            gasoline_tv.hint = getString(R.string.Electric)
        }else{
            electric_tv.hint = getString(R.string.Gasoline)
            gasoline_tv.hint = getString(R.string.Gasoline)
        }
        setClickListener()
        initPhotoDialog()
        // In edit mode the auto type cannot change, so the two-tab selector is replaced by a fixed
        // type label.
        if (fromInt == 1){
            title_tv.text = getString(R.string.EditAuto)
            autotypes_llayout.visibility = View.GONE
            autotype_llayout.visibility = View.VISIBLE
            val bundle = intent.extras!!
            Z_PK = bundle.getInt("Z_PK")
            val autoList = mySqliteOpenHelper.queryZTB_AUTO().filter {
                it.z_PK == Z_PK
            }.toMutableList()
            ztB_AUTO = autoList.first()
            // A missing ZATTRIBUTE1, or any value other than 0, means gasoline; when adding,
            // setAuto writes 1 for gasoline and 0 for electric.
            if (ztB_AUTO.zATTRIBUTE1 == null || ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() != 0){
                isGasoline =true
                autotype_tv.text = getString(R.string.Gasoline)
                val volume = ztB_AUTO.zOILVOLUME.toString()
                // The oil volume is shown rounded to the fuel-volume decimals from settings.
                val dealVolume = SystemUtil.roundByScale(volume, ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)
                volume_et.setText(dealVolume)
                displacement_et.setText(ztB_AUTO.zDISPLACEMENT)
                tiresize_et.setText(ztB_AUTO.zTIRESIZE)
                enginecc_et.setText(ztB_AUTO.zENGINECC)
                enginetype_et.setText(ztB_AUTO.zENGINETYPE)
                tirepressure1_et.setText(ztB_AUTO.zTIREPRESSUREFRONT)
                tirepressure2_et.setText(ztB_AUTO.zTIREPRESSUREREAR)
                // The stored scale count goes into cruising_tv, and initUpWindow later looks it up
                // in scaleList to preselect the wheel.
                cruising_tv.text = ztB_AUTO.zNUMOFOILSCALE.toString()
                batteryvolume_tv.visibility = View.VISIBLE
                batteryvolume_tv.text = fuelArray[ztB_SETTINGS.zFUELUNIT].split("(")[0]
                EdittextUtils.setDecimalEditText(volume_et,ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)
            }else{
                isGasoline =false
                autotype_tv.text = getString(R.string.Electric)
                showElectricLayout()
                // Battery capacity and cruising range come from plist-encoded attributes and are
                // shown as whole numbers.
                var volume = ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE2!!)
                volume = SystemUtil.roundByScale(volume, 0)
                volume_et.setText(volume)
                val CruisingRange = ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE3!!)
                // The range was stored in the odometer unit recorded in ZATTRIBUTE4, or in the
                // current setting's unit when that is absent. conversionUnit is given both units,
                // and toInt() truncates the result.
                var odomterUnit = ztB_SETTINGS.zODOMETERUNIT
                if (ztB_AUTO.zATTRIBUTE4!= null && !TextUtils.isEmpty(ztB_AUTO.zATTRIBUTE4!!.toString())){
                    odomterUnit = ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE4!!).toInt()
                }
                val cruisingRange = SystemUtil.conversionUnit(ztB_SETTINGS.zODOMETERUNIT,odomterUnit ,CruisingRange.toDouble()).toInt()
                scale_et.setText(cruisingRange.toString())
                tiresize1_et.setText(ztB_AUTO.zTIRESIZE)
                motortype_et.setText(ztB_AUTO.zENGINETYPE)
                tirepressure3_et.setText(ztB_AUTO.zTIREPRESSUREFRONT)
                tirepressure4_et.setText(ztB_AUTO.zTIREPRESSUREREAR)
                EdittextUtils.setDecimalEditText(volume_et,0)
                EdittextUtils.setDecimalEditText(scale_et,0)

            }
            autoname_et.setText(ztB_AUTO.zAUTONAME)
            make_et.setText(ztB_AUTO.zMAKE)
            model_et.setText(ztB_AUTO.zMODAL)
            year_et.setText(ztB_AUTO.zYEAR)
            // zCURRENCY must hold a whole currencyArray entry: part [2] becomes the money symbol
            // and parts [0] and [1] form the label.
            val dealMoney = ztB_AUTO.zCURRENCY!!.split("--")
            moneyUnit = dealMoney[2]
            // The watchers are built before the amounts are set below, so the stored values are
            // entered through them.
            moneyWatcher = EdittextUtils.getMoneyUnitEditText(price_et,moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            taxesWatcher = EdittextUtils.getMoneyUnitEditText(taxes_et,moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            currency_tv.text = dealMoney[0] + " - " + dealMoney[1]
            // A zero price or tax leaves its field empty instead of showing 0.
            if (ztB_AUTO.zPURCHASEPRICE != 0.0){
                price_et.setText(ztB_AUTO.zPURCHASEPRICE.toString())
            }
            if (ztB_AUTO.zTAXES != 0.0){
                taxes_et.setText(ztB_AUTO.zTAXES.toString())
            }
            // The index comes from an exact match on the stored string, so first() needs at least
            // one array entry equal to it.
            val matchingCurrencies = currencyArray.toMutableList().filter {
                ztB_AUTO.zCURRENCY == it
            }
            selectCurrency = currencyArray.indexOf(matchingCurrencies.first())

            vin_et.setText(ztB_AUTO.zVIN)
            plates_et.setText(ztB_AUTO.zPLATES)
            // The sold switch is turned on only when ZATTRIBUTE decodes to the string "true".
            if(ztB_AUTO.zATTRIBUTE != null && ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE!!) == "true"){
                sold_sbtn.isChecked = true
            }
            if (!TextUtils.isEmpty(ztB_AUTO.zNOTE)){
                note_tv.text = ztB_AUTO.zNOTE
                noteString = ztB_AUTO.zNOTE!!
            }
            // An existing icon is reused under its stored name; otherwise a new UUID names any
            // photo taken later. Icons are kept under databases/icons_local as "<name>.p".
            if (!TextUtils.isEmpty(ztB_AUTO.zICONNAME)){
                photoName = ztB_AUTO.zICONNAME!!
                havePhoto = true
                savePhoto = true
                cameraUtils = CameraUtils(this,File("/data/data/com.velrevio.autoexpense/databases/icons_local"), "$photoName.p")
                autoicon_iv.setImageBitmap(cameraUtils.getBitMap())
            }else{
                photoName = SystemUtil.getUUID()
                cameraUtils = CameraUtils(this,File("/data/data/com.velrevio.autoexpense/databases/icons_local"), "$photoName.p")
            }


        }else{ 
            // Default currency for a new auto
            val currencyDeal = currencyArray[126].split("--")
            currency_tv.text = currencyDeal[0] + " - " + currencyDeal[1]
            selectCurrency = 126
            moneyWatcher = EdittextUtils.getMoneyUnitEditText(price_et,moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            taxesWatcher = EdittextUtils.getMoneyUnitEditText(taxes_et,moneyUnit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            // New autos start in gasoline mode, so volume takes the fuel decimals. cruising_tv
            // gets the default "8", which is index 1 of scaleList and is preselected by
            // initUpWindow.
            EdittextUtils.setDecimalEditText(volume_et,ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)
            photoName = SystemUtil.getUUID()
            cameraUtils = CameraUtils(this,File("/data/data/com.velrevio.autoexpense/databases/icons_local"), "$photoName.p")

            batteryvolume_tv.visibility = View.VISIBLE
            batteryvolume_tv.text = fuelArray[ztB_SETTINGS.zFUELUNIT].split("(")[0]
            cruising_tv.text = "8"

        }
        // Built last because its starting wheel position depends on cruising_tv and isGasoline,
        // which are set above.
        initUpWindow()
    }

    private fun setClickListener() {
        back_tv.setOnClickListener {
            // Marks this exit as a cancel so finish deletes the photos made during this visit.
            isCancel = true
            finish()
        }
        right_tv.setOnClickListener {
            saveData()
        }
        note_llayout.setOnClickListener {
            // Coming back from the note screen runs onResume, which copies a non-empty noteString
            // into note_tv.
            startActivityIntent(AutosNoteActivity::class.java,null)
        }
        // Toggles the extra-specs section for the current type; the show*Layout methods carry an
        // open section across a type switch.
        less_tv.setOnClickListener {
            if (isGasoline){
                if (moregasoline_llayout.visibility == View.VISIBLE){
                    moregasoline_llayout.visibility = View.GONE
                    less_tv.text = getString(R.string.MoreSpecs)
                }else{
                    moregasoline_llayout.visibility = View.VISIBLE
                    less_tv.text = getString(R.string.LessSpecs)
                }
            }else{
                if (moreelectric_llayout.visibility == View.VISIBLE){
                    moreelectric_llayout.visibility = View.GONE
                    less_tv.text = getString(R.string.MoreSpecs)
                }else{
                    moreelectric_llayout.visibility = View.VISIBLE
                    less_tv.text = getString(R.string.LessSpecs)
                }
            }
        }
        // Each tab acts only when switching away from the other type, so tapping the active tab
        // does not reset fields such as cruising_tv.
        electric_tv.setOnClickListener {
            if (isGasoline){
                showElectricLayout()
            }
        }
        gasoline_tv.setOnClickListener {
            if (!isGasoline) {
                showGasolineLayout()
            }
        }
        currency_llayout.setOnClickListener {
            // The watchers are detached before leaving. Once a currency is chosen,
            // onActivityResult attaches new ones and re-enters the amounts.
            price_et.removeTextChangedListener(moneyWatcher)
            taxes_et.removeTextChangedListener(taxesWatcher)
            val bundle = Bundle()
            bundle.putInt("selectCurrency",selectCurrency)
            bundle.putInt("Z_PK",Z_PK)
            val intent = Intent(this, CurrencyActivity::class.java)
            intent.putExtras(bundle)
            // onActivityResult handles request code 3 only together with result code 2.
            startActivityForResult(intent,3)
        }
        scale_llayout.setOnClickListener {
            // The keyboard is hidden first, because windowChange closes this popup whenever the
            // keyboard is showing.
            KeyboardUtil.hideInput(scale_et,this)
            // The wheel applies only in gasoline mode; in electric mode the cruising range is
            // typed into scale_et instead.
            if (isGasoline){
                showUpWindow(scalePoppupWindow,scale_tv)
                // space_llayout is shown while the popup is up and hidden once the popup is
                // closed.
                if (scalePoppupWindow.isShowing){
                    space_llayout.visibility = View.VISIBLE
                }else{
                    space_llayout.visibility = View.GONE
                }
            }
        }
        autoicon_iv.setOnClickListener {
            // With an icon, the dialog also offers view and delete; without one it offers only
            // take, choose and cancel.
            if (havePhoto){
                SystemUtil.showDialog(havephotoDialog,this,0.9,Gravity.NO_GRAVITY,Gravity.BOTTOM)
            }else{
                SystemUtil.showDialog(photoDialog,this,0.9,Gravity.NO_GRAVITY,Gravity.BOTTOM)
            }
            KeyboardUtil.showOrHide(this,root_llayout)

        }
        // Tapping a tire pressure row swaps its label for the edit field and opens the keyboard;
        // setEdittext reverses this when the field is left empty.
        tirepressure1_llayout.setOnClickListener {
            tirepressure1_et.visibility = View.VISIBLE
            tirepressure1_tv.visibility = View.GONE
            SystemUtil.showEdittextKeyboard(tirepressure1_et,this)
        }
        tirepressure2_llayout.setOnClickListener {
            tirepressure2_et.visibility = View.VISIBLE
            tirepressure2_tv.visibility = View.GONE
            SystemUtil.showEdittextKeyboard(tirepressure2_et,this)
        }
        tirepressure3_llayout.setOnClickListener {
            tirepressure3_et.visibility = View.VISIBLE
            tirepressure3_tv.visibility = View.GONE
            SystemUtil.showEdittextKeyboard(tirepressure3_et,this)
        }
        tirepressure4_llayout.setOnClickListener {
            tirepressure4_et.visibility = View.VISIBLE
            tirepressure4_tv.visibility = View.GONE
            SystemUtil.showEdittextKeyboard(tirepressure4_et,this)
        }
        volume_llayout.setOnClickListener {
            volume_et.visibility = View.VISIBLE
            SystemUtil.showEdittextKeyboard(volume_et,this)
        }
    }

    // Builds both bottom dialogs once. Neither can be cancelled from outside, so each has its own
    // cancel button.
    @SuppressLint("ResourceType")
    private fun initPhotoDialog() {
        photoDialogView = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null)
        photoDialog =AlertDialog.Builder(this,R.style.dialogNoBg)
            .setView(photoDialogView)
            .setCancelable(false)
            .create()

        // The no-photo layout reuses ids named for other actions: deletephoto_tv is relabelled
        // Take photo and viewphoto_tv Choose photo.
        photoDialogView.findViewById<TextView>(R.id.deletephoto_tv).apply {
            setTextColor(resources.getColor(R.color.colorBlue))
            text = getString(R.string.TakePhoto)
            setOnClickListener {
                // updatePhotoName runs before the camera or picker opens. The new image then gets
                // a fresh file name, and the old name can be restored if the capture is cancelled.
                updatePhotoName()
                cameraUtils.takePhoto()
                photoDialog.dismiss()
            }
            photoDialogView.findViewById<TextView>(R.id.viewphoto_tv).apply {
                text = getString(R.string.ChoosePhoto)
                setOnClickListener {
                    updatePhotoName()
                    cameraUtils.choosePhoto()
                    photoDialog.dismiss()
                }
            }
            photoDialogView.findViewById<TextView>(R.id.deletecancel_tv).setOnClickListener {
                photoDialog.dismiss()
            }
        }
        val havePhotoDialogView = LayoutInflater.from(this).inflate(R.layout.havephoto_dialog, null)
        havephotoDialog =AlertDialog.Builder(this,R.style.dialogNoBg)
            .setView(havePhotoDialogView)
            .setCancelable(false)
            .create()
        havePhotoDialogView.findViewById<TextView>(R.id.deletephoto_tv).setOnClickListener {
            // Deleting only queues the file for deletePhotos, and setAuto then stores no icon
            // name. On Cancel in edit mode, finish takes the stored icon off the queue, so that
            // file is kept.
            savePhoto =false
            havePhoto =false
            photoNameList.add("$photoName.p")
            havephotoDialog.dismiss()
            autoicon_iv.setImageDrawable(getDrawable(R.drawable.icon_autos2x))
        }
        havePhotoDialogView.findViewById<TextView>(R.id.takephoto_tv).setOnClickListener {
            updatePhotoName()
            cameraUtils.takePhoto()
            havephotoDialog.dismiss()
        }
        havePhotoDialogView.findViewById<TextView>(R.id.choosephoto_tv).setOnClickListener {
            updatePhotoName()
            cameraUtils.choosePhoto()
            havephotoDialog.dismiss()
        }
        havePhotoDialogView.findViewById<TextView>(R.id.deletecancel_tv).setOnClickListener {
            havephotoDialog.dismiss()
        }
        havePhotoDialogView.findViewById<TextView>(R.id.viewphoto_tv).setOnClickListener {
            // ViewImageActivity receives the base name without the ".p" suffix.
            val bundle = Bundle()
            bundle.putString("photoName",photoName)
            havephotoDialog.dismiss()
            startActivityIntent(ViewImageActivity::class.java,bundle)
        }
    }

    private fun saveData() {
        var isSave = true
        // When adding, the new row's display order is one more than that of the first row
        // queryZTB_AUTO returns; for example, 5 gives 6. With no rows the default order is kept.
        if (fromInt == 0){
            ztB_AUTO = ZTB_AUTO()
            isSave = setAuto(ztB_AUTO)
            if (isSave){
                val autoList =mySqliteOpenHelper.queryZTB_AUTO()
                if (autoList.size > 0){
                    ztB_AUTO.zDISPLAYORDER = autoList[0].zDISPLAYORDER + 1
                }
                mySqliteOpenHelper.insertZTB_AUTO(ztB_AUTO)
                // Each added auto lowers Reward_Cars by one, never below zero: 3 becomes 2 and 0
                // stays 0.
                var Reward_Cars = msharedPreferences.getInt("Reward_Cars",0)
                Reward_Cars -= 1
                if (Reward_Cars<0){
                    Reward_Cars = 0
                }
                mEditor.putInt("Reward_Cars",Reward_Cars)
                mEditor.commit()
            }
        }else if (fromInt == 1){
            isSave = setAuto(ztB_AUTO)
            if (isSave){
                mySqliteOpenHelper.updateZTB_AUTO(ztB_AUTO)
            }
        }
        // Queued photos are deleted only after a successful save. When a check fails, the screen
        // stays open with its queue unchanged.
        if (isSave){
            if (fromInt == 0){
                // Result 1003 is set only for an added auto.
                setResult(1003)
            }
            if (photoNameList.size>0){
                cameraUtils.deletePhotos(photoNameList)
            }
            finish()
        }
    }

    // Counts the autos loaded in initData that have the typed name, skipping the row whose key
    // equals the given one, so an edited auto may keep its own name. The comparison is exact and
    // case-sensitive, and autoList is not reloaded after initData.
    private fun sameExist(ztB_AUTO: ZTB_AUTO): Boolean {
        var sameNum = 0
        autoList.map {
            if (it.zAUTONAME == autoname_et.text.toString() && ztB_AUTO.z_PK != it.z_PK){
                sameNum ++
            }
        }
        var isSame = false
        if (sameNum != 0){
            isSame = true
        }
        return isSame
    }

    // Restyles the tabs and relabels the shared volume and scale rows for fuel. An open specs
    // section moves to the gasoline one only if the electric one was open.
    fun showGasolineLayout() {
        gasoline_tv.setTextColor(resources.getColor(R.color.colorWhite))
        gasoline_tv.setBackground(resources.getDrawable(R.drawable.fuels_shaperight))
        electric_tv.setTextColor(resources.getColor(R.color.colorBlue))
        electric_tv.setBackground(resources.getDrawable(R.drawable.fuels_shapeleftwhite))
        isGasoline =true
        if (moreelectric_llayout.visibility == View.VISIBLE){
            moregasoline_llayout.visibility = View.VISIBLE
            moreelectric_llayout.visibility = View.GONE
        }
        volume_tv.text = getString(R.string.OilVolume)
        volume_et.hint = getString(R.string.OilVolume)
        // Volume accepts decimals in this mode but only whole numbers in electric mode.
        volume_et.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
        scale_tv.text = getString(R.string.NumofOilScale)
        // scale_et is hidden but keeps its space, since the popup wheel supplies the count shown
        // in cruising_tv.
        scale_et.visibility =View.INVISIBLE
        batteryvolume_tv.visibility = View.VISIBLE
        batteryvolume_tv.text = fuelArray[ztB_SETTINGS.zFUELUNIT].split("(")[0]
        // Resetting to "8" drops any earlier wheel choice when the type is switched back.
        cruising_tv.text = "8"
    }

    // Mirror of showGasolineLayout: the scale row becomes the typed cruising range, and
    // cruising_tv shows the odometer unit name from settings.
    fun showElectricLayout() {
        electric_tv.setTextColor(resources.getColor(R.color.colorWhite))
        electric_tv.setBackground(resources.getDrawable(R.drawable.fuels_shapeleft))
        gasoline_tv.setTextColor(resources.getColor(R.color.colorBlue))
        gasoline_tv.setBackground(resources.getDrawable(R.drawable.fuels_shaperightwhite))
        isGasoline =false
        if (moregasoline_llayout.visibility == View.VISIBLE){
            moreelectric_llayout.visibility = View.VISIBLE
            moregasoline_llayout.visibility = View.GONE
        }
        volume_tv.text = getString(R.string.BatteryCapacity)
        volume_et.hint = getString(R.string.BatteryCapacity)
        volume_et.inputType = InputType.TYPE_CLASS_NUMBER
        scale_tv.text = getString(R.string.CruisingRange)
        scale_et.visibility =View.VISIBLE
        batteryvolume_tv.visibility = View.VISIBLE
        batteryvolume_tv.text = "kW.h"
        cruising_tv.text = odomterArray[ztB_SETTINGS.zODOMETERUNIT]

    }

    // Loads the items and text size into the wheel; when isLoop is false the wheel stops at its
    // ends instead of wrapping around.
    private fun setSceleLoopView(loopview: LoopView, arrayList: ArrayList<String>, textSize: Float, isLoop: Boolean) {
        loopview.setItems(arrayList)
        loopview.setTextSize(textSize)
        if (!isLoop){
            loopview.setNotLoop()
        }
    }

    // The popup spans the screen width at content height. Choosing index i writes scaleList[i] to
    // cruising_tv, so index 2 gives "16". In gasoline mode the wheel starts at the entry equal to
    // cruising_tv, and return only ends that search; a value outside the list, such as 12, leaves
    // the wheel at its default position.
    @SuppressLint("ResourceType")
    fun initUpWindow(){
        upWindowView = layoutInflater.inflate(R.layout.scale_popwindow, null)
        scalePoppupWindow = PopupWindow(upWindowView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT)
        scalePoppupWindow.animationStyle = R.style.PopupAnimation
        val loopview =  upWindowView.findViewById<LoopView>(R.id.scale_lpv)
        setSceleLoopView(loopview,scaleList,15f,false)
        loopview.setListener(object : OnItemSelectedListener{
            override fun onItemSelected(index: Int) {
                cruising_tv.text = scaleList[index]

            }
        })
        if (isGasoline){
            for (i in scaleList.indices){
                if (scaleList[i].equals(cruising_tv.text)){
                    loopview.setCurrentPosition(i)
                    return
                }
            }

        }
    }

    // Closes the scale popup and its spacer once the keyboard is showing. If the keyboard is
    // hidden while a photo dialog is open, the scroll view returns to the top after 200 ms. After
    // that, every collapsible field is re-laid out.
    override fun windowChange() {
        super.windowChange()
        if (SystemUtil.isSoftShowing(this)){
            if (scalePoppupWindow.isShowing){
                scalePoppupWindow.dismiss()
                space_llayout.visibility = View.GONE
            }
        }

        if (!SystemUtil.isSoftShowing(this) && (havephotoDialog.isShowing || photoDialog.isShowing)){

            mHandler.postDelayed(object : Runnable{
                override fun run() {
                    auto_scv.scrollTo(0,0)

                }
            },200)
        }
        // volume_et has no label to restore, so null is passed.
        setEdittext(volume_et,volume_space,null)
        setEdittext(tirepressure1_et,tirepressure1_space,tirepressure1_tv)
        setEdittext(tirepressure2_et,tirepressure2_space,tirepressure2_tv)
        setEdittext(tirepressure3_et,tirepressure3_space,tirepressure3_tv)
        setEdittext(tirepressure4_et,tirepressure4_space,tirepressure4_tv)
    }
    // Runs after 150 ms and reads focus and keyboard state at that moment. Because && binds
    // tighter than ||, a field is expanded when it has text, or when it has focus with the
    // keyboard up. Width 0 with weight 1 makes it fill the row's free space. An empty field that
    // is not being typed into collapses back to its spacer and its label with the tire-pressure
    // hint.
    fun setEdittext(editText: EditText,space: Space,textView: TextView?){
        mHandler.postDelayed(object : Runnable{
            override fun run() {
                if (editText.hasFocus() && SystemUtil.isSoftShowing(this@AddAutoActivity)
                    ||!TextUtils.isEmpty(editText.text)){
                    space.visibility = View.GONE
                    editText.visibility = View.VISIBLE
                    var layoutParams = editText.layoutParams as LinearLayout.LayoutParams
                    layoutParams.width = 0
                    layoutParams.weight = 1f
                    editText.layoutParams = layoutParams
                }else if (TextUtils.isEmpty(editText.text)){
                    space.visibility = View.VISIBLE
                    editText.visibility = View.GONE
                    textView?.apply {
                        visibility = View.VISIBLE
                        hint = getString(R.string.Tirepressure)
                    }

                }
            }
        },150)
    }

    // Copies the form into auto and returns false, after showing an error, at the first failed
    // check: empty name, duplicate name, empty or non-positive volume, or empty cruising range.
    // Fields set before a failed check stay on the object, but saveData writes the object only
    // when this returns true.
    fun setAuto(auto: ZTB_AUTO): Boolean {
        auto.zAUTONAME = autoname_et.text.toString()
        if (TextUtils.isEmpty(auto.zAUTONAME)){
            showErrorDialog(getString(R.string.AutoNamecannotbeempty))
            return false
        }
        // saveData has already set ztB_AUTO to the same object as auto, so the duplicate check
        // skips this row's own key.
        if (sameExist(ztB_AUTO)){
            showErrorDialog(getString(R.string.TheAutonamealreadyexists))
            return false
        }
        auto.zMAKE = make_et.text.toString()
        auto.zMODAL = model_et.text.toString()
        auto.zYEAR = year_et.text.toString()
        if (havePhoto){
            auto.zICONNAME = cameraUtils.getPhotoName()
        }else{
            auto.zICONNAME = null
        }
        if (!TextUtils.isEmpty(price_et.text.toString())){
            // The symbol and grouping commas are stripped before parsing: "$1,234.50" with
            // moneyUnit "$" gives 1234.5. An empty field leaves the previous value in place.
            auto.zPURCHASEPRICE = price_et.text.toString().replace(moneyUnit,"").replace(",","").toDouble()
        }
        if (!TextUtils.isEmpty(taxes_et.text.toString())){
            auto.zTAXES = taxes_et.text.toString().replace(moneyUnit,"").replace(",","").toDouble()
        }
        // The whole entry string is stored, and initView later splits it and matches it back to an
        // index.
        auto.zCURRENCY = currencyArray[selectCurrency]
        auto.zVIN = vin_et.text.toString()
        auto.zPLATES = plates_et.text.toString()
        auto.zNOTE = note_tv.text.toString()
        auto.zATTRIBUTE = ParsePlistUtils().putPlistBol(sold_sbtn.isChecked)
        // The odometer and fuel units currently in force are stored with the record.
        auto.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
        auto.zCURRENTFUELUNIT = ztB_SETTINGS.zFUELUNIT
        // The type is written only when adding. Edit mode hides the selector, so the type read in
        // initView is kept.
        if (fromInt == 0){
            if (isGasoline){
                auto.zATTRIBUTE1 = ParsePlistUtils().putPlistNum(1.toString())
            }else{
                auto.zATTRIBUTE1 = ParsePlistUtils().putPlistNum(0.toString())
            }
        }
        if (isGasoline){
            // The volume must parse to a positive number: "" and "0" fail, while "45.5" passes.
            if (TextUtils.isEmpty(volume_et.text.toString()) || volume_et.text.toString().toDouble() <=0){
                showErrorDialog(getString(R.string.OilVolumecannotbeempty))
                return false
            }
            auto.zOILVOLUME =volume_et.text.toString().toDouble()
            auto.zDISPLACEMENT = displacement_et.text.toString()
            auto.zTIRESIZE = tiresize_et.text.toString()
            auto.zENGINECC = enginecc_et.text.toString()
            auto.zENGINETYPE = enginetype_et.text.toString()
            auto.zTIREPRESSUREFRONT = tirepressure1_et.text.toString()
            auto.zTIREPRESSUREREAR = tirepressure2_et.text.toString()
            try {
                // cruising_tv holds the wheel choice, and text that is not an integer falls back
                // to 8.
                auto.zNUMOFOILSCALE = cruising_tv.text.toString().toInt()
            }catch (e:Exception){
                auto.zNUMOFOILSCALE = 8
            }
        }else{
            // The electric range is tagged with the current odometer unit, which initView uses
            // when it converts the range for display.
            auto.zATTRIBUTE4 = ParsePlistUtils().putPlistNum(ztB_SETTINGS.zODOMETERUNIT.toString())
            if (TextUtils.isEmpty(volume_et.text.toString()) || volume_et.text.toString().toDouble() <=0){
                showErrorDialog(getString(R.string.BatteryCapacitycannotbeempty))
                return false
            }
            // Both values are rounded to whole numbers before storing, since a decimal typed in
            // fuel mode can remain after switching; for example, "60." is stored as 60.
            auto.zATTRIBUTE2 = ParsePlistUtils().putPlistNum(SystemUtil.roundByScale(volume_et.text.toString(), 0))
            if (!TextUtils.isEmpty(scale_et.text.toString())){
                auto.zATTRIBUTE3 = ParsePlistUtils().putPlistNum(SystemUtil.roundByScale(scale_et.text.toString(), 0))
            }else{
                showErrorDialog(getString(R.string.CruisingRangecannotbeempty))
                return false
            }
            auto.zTIRESIZE = tiresize1_et.text.toString()
            auto.zENGINETYPE = motortype_et.text.toString()
            auto.zTIREPRESSUREFRONT = tirepressure3_et.text.toString()
            auto.zTIREPRESSUREREAR = tirepressure4_et.text.toString()
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The lock flag and the isbackground preference are cleared for every result, before the
        // request is examined.
        setLock(false)
        mEditor.putBoolean("isbackground",false)
        mEditor.commit()
        // The amounts are stripped using the old symbol before moneyUnit changes. They are then
        // set again so the new watchers show them in the new currency; for example, "$12" becomes
        // "12" before it is re-entered.
        if (requestCode == 3 && resultCode ==2){
            val tempPrice = price_et.text.toString().replace(moneyUnit,"").replace(",","")
            val tempTaxes = taxes_et.text.toString().replace(moneyUnit,"").replace(",","")
            selectCurrency = data!!.getIntExtra("selectCurrency",0)
            val deal = currencyArray[selectCurrency].split("--")
            currency_tv.text = deal[0] + " - " + deal[1]
            moneyUnit = deal[2]
            moneyWatcher = EdittextUtils.getMoneyUnitEditText(price_et,moneyUnit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            taxesWatcher = EdittextUtils.getMoneyUnitEditText(taxes_et,moneyUnit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            if (!TextUtils.isEmpty(tempPrice)){
                price_et.setText(tempPrice)
            }
            if (!TextUtils.isEmpty(tempTaxes)){
                taxes_et.setText(tempTaxes)
            }
        }
        // cameraUtils.onResult receives every result, including the currency one.
        cameraUtils.onResult(requestCode,resultCode,data,cameraUtils.getImgUri(),autoicon_iv)
        if (resultCode == RESULT_OK){
            savePhoto =true
            havePhoto =true
        }else{
            // A currency result, code 2, also lands here. prevPhotoName is empty at that point, so
            // nothing is rolled back.
            savePhoto =false
            // A cancelled capture or pick keeps the icon shown before it, under its own name.
            if (havePhoto && prevPhotoName.isNotEmpty()){
                // Rollback example: with previous name "A" and new name "B", the queue gains "B.p"
                // and loses "A.p", and "A" becomes current again.
                photoNameList.add("$photoName.p")
                photoNameList.remove("$prevPhotoName.p")
                photoName = prevPhotoName
                cameraUtils.setPhotoName("$photoName.p")
            }
        }
        // Cleared after each result so a later result cannot roll back to an old name.
        prevPhotoName = ""
    }

    // Dismisses the popup before closing. After Cancel when adding, the queue plus the current
    // file are deleted, since the record never stores them. After Cancel when editing, the stored
    // icon is taken off the queue, and the current name is queued only if it differs. For example,
    // with stored "A" and a new photo "B", the queue ["A.p"] becomes ["B.p"], so only B is
    // deleted.
    override fun finish() {
        if (scalePoppupWindow.isShowing){
            scalePoppupWindow.dismiss()
        }
        if (isCancel){
            if (fromInt == 0){
                photoNameList.add("$photoName.p")
                if (photoNameList.size>0){
                    cameraUtils.deletePhotos(photoNameList)
                }
            }else{
                if (photoNameList.contains("${ztB_AUTO.zICONNAME}.p")){
                    photoNameList.remove("${ztB_AUTO.zICONNAME}.p")
                }
                if ("${photoName}.p" != "${ztB_AUTO.zICONNAME}.p"){
                    photoNameList.add("$photoName.p")
                }
                if (photoNameList.size>0){
                    cameraUtils.deletePhotos(photoNameList)
                }
            }
        }
        super.finish()
    }

    // If CameraUtils reports an error through the listener, a centred note dialog shows the
    // camera-permission text and closes from its enter button.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraUtils.PermissionsResult(requestCode,permissions,grantResults,object :CameraUtils.CameraErrorListerer{
            override fun error() {
                val noteDialog = DialogUtils().getNoteDialog(this@AddAutoActivity)
                SystemUtil.showDialog(this@AddAutoActivity, noteDialog.dialog, intArrayOf(Gravity.CENTER),0.7f,0f,0f,0f)
                noteDialog.contentTv.text = getString(R.string.CameraPermission)
                noteDialog.enterTv.setOnClickListener {
                    noteDialog.dialog.dismiss()
                }
            }
        })
    }

    // A value placed in noteString while the screen was away appears on return. The lock set here
    // is cleared again in onActivityResult.
    override fun onResume() {
        super.onResume()
        setLock(true)
        if (!TextUtils.isEmpty(noteString)){
            note_tv.text = noteString
        }
    }

    // Queues the current file for deletion without duplicates and remembers it in prevPhotoName.
    // It then points cameraUtils at a fresh UUID name. If the new image is kept, the old file is
    // deleted on save; if the capture is cancelled, onActivityResult restores the old name.
    fun updatePhotoName(){
        if (!photoNameList.contains("$photoName.p")){
            photoNameList.add("$photoName.p")
        }
        prevPhotoName = photoName
        photoName = SystemUtil.getUUID()
        cameraUtils.setPhotoName("$photoName.p")
    }

    // noteString is shared across instances: initData clears it and onResume reads it.
    companion object{
        var noteString = ""
    }
}
