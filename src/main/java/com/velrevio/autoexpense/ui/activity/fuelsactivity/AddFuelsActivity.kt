/*
 * Runs the fuel fill-up editor around one ZTB_FUEL row, ztB_FUEL, which every step reads and
 * changes. initData loads the settings and fuel types, then loadFuel picks the current auto and
 * either loads the row or builds a new one, and then the receipt camera is set up. initView copies
 * the row into the fields and wires the pickers, which write the tank status and fuel type
 * straight into the row. saveData checks the input, derives the missing one of volume, price and
 * cost, fills the rest of the row from the fields and hands it to saveFuel before finishing.
 */
package com.velrevio.autoexpense.ui.activity.fuelsactivity

import android.text.TextUtils
import android.view.Gravity
import android.widget.ListView

import androidx.appcompat.app.AlertDialog

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.TanksStatesAdapter
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.fileutil.CameraUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

import kotlinx.android.synthetic.main.addfuels_activity.*

import java.io.File

/**
 * Adds a fuel fill-up ("From" 0) or edits the one with "Z_PK" ("From" 1) for the current auto.
 * A new save returns result 1 and uses up one of the "Reward_Remaining" records.
 */
open class AddFuelsActivity : FuelEditorActivity() {
    /**
     * Loaded before loadFuel runs, because a new row takes its first entry as the default fuel
     * type.
     */
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    /**
     * Set in initView to "gal" or the litre string, then shown beside the volume fields and
     * inserted into the missing-values error.
     */
    var fuelUnit: String = ""

    override fun initLayout(): Int {
        return R.layout.addfuels_activity
    }

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()
        loadFuel()
        // Must follow loadFuel, which sets ztB_AUTO. The currency is split on "--" and the third
        // piece is the money sign that the money fields show and getNum strips.
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
        // For a new row this reads back the date that loadFuel just stored from currentTime, so
        // both paths take the date from the row.
        currentTime = StorageTime.getTime(ztB_FUEL.zDATE!!)
        // A stored receipt keeps its name; otherwise a fresh name waits for the first photo.
        if (!TextUtils.isEmpty(ztB_FUEL.zRECEIPTIMAGENAME)) {
            photoName = ztB_FUEL.zRECEIPTIMAGENAME!!
            havePhoto = true
        } else {
            photoName = SystemUtil.getUUID()
        }
        // The receipt is read and written as photoName plus ".p" in the icons_local folder, so an
        // edit opens the stored receipt by its saved name.
        cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), "$photoName.p")
        if (havePhoto) receipt_iv.setImageBitmap(cameraUtils.bitMap)
    }

    /** "From" 1 opens the fill-up "Z_PK" of the current auto; "From" 0 starts a new full-tank one. */
    open fun loadFuel() {
        fromInt = intent.extras!!.getInt("From")
        // The current auto is the first one whose zREL_SETTINGS is 1; first() throws when no auto
        // matches.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
        if (fromInt == 1) {
            Z_PK = intent.extras!!.getInt("Z_PK")
            // Only fill-ups of the current auto are searched, so a Z_PK belonging to another auto
            // makes first() throw.
            ztB_FUEL = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK).filter { it.z_PK == Z_PK }.first()
            title_tv.text = getString(R.string.EditFuel)
        } else {
            ztB_FUEL = ZTB_FUEL()
            ztB_FUEL.zDATE = StorageTime.getSaveTime(currentTime)
            // A new fill-up starts at the auto's stored odometer.
            ztB_FUEL.zODOMETER = ztB_AUTO.zODOMETER
            ztB_FUEL.zTANKSTATUS = 1
            // With no fuel types the row keeps the entity's default type, and saveData refuses a
            // type of 0.
            if (fuelTypeList.size > 0) ztB_FUEL.zREL_FUELTYPE = fuelTypeList[0].z_PK
            title_tv.text = getString(R.string.AddFuel)
        }
    }

    override fun initView() {
        super.initView()
        initDateUpWindow()
        initPhotoDialog()
        setSoftInput(root_llayout)
        // Odometer unit 1 is shown as miles and any other value as kilometres.
        odometerunit_tv.text = getString(if (ztB_SETTINGS.zODOMETERUNIT == 1) R.string.mi else R.string.km)
        // Fuel units 0 and 1 are both gallons, any other is litres.
        fuelUnit = if (ztB_SETTINGS.zFUELUNIT == 0 || ztB_SETTINGS.zFUELUNIT == 1) "gal" else getString(R.string.L)
        volumeunit_tv.text = fuelUnit
        remainingunit_tv.text = fuelUnit
        // The odometer takes whole numbers; both volumes use the volume decimals from the
        // settings, and price and cost each use their own decimals.
        EdittextUtils.setDecimalEditText(odometer_et, 0)
        EdittextUtils.setDecimalEditText(volume_et, ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)
        EdittextUtils.setDecimalEditText(remaining_et, ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)
        EdittextUtils.setMoneyUnitEditText(price_et, moneyUnit, ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
        EdittextUtils.setMoneyUnitEditText(cost_et, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        odometer_et.setText(SystemUtil.numFlag(ztB_FUEL.zODOMETER.toInt(), ztB_FUEL.zODOMETER))
        volume_et.setText(SystemUtil.numFlag(ztB_FUEL.zFUELCHARGE.toInt(), ztB_FUEL.zFUELCHARGE))
        price_et.setText(SystemUtil.numFlag(ztB_FUEL.zFUELPRICE.toInt(), ztB_FUEL.zFUELPRICE))
        cost_et.setText(SystemUtil.numFlag(ztB_FUEL.zCOST.toInt(), ztB_FUEL.zCOST))
        remaining_et.setText(SystemUtil.numFlag(ztB_FUEL.zREMAINING.toInt(), ztB_FUEL.zREMAINING))
        unknown_cb.isChecked = ztB_FUEL.zREMAININGUNKNOWN == 1
        reset_cb.isChecked = ztB_FUEL.zRESET == 1
        note_et.setText(ztB_FUEL.zNOTESTRING)
        setFuelTypeText()
        setTankText()
        date_tv.text = dateFormat.format(currentTime)
        setOnClickListener()
    }

    private fun setOnClickListener() {
        cancel_tv.setOnClickListener { cancelBack() }
        save_tv.setOnClickListener { saveData() }
        date_llayout.setOnClickListener {
            KeyboardUtil.hideInput(odometer_et, this)
            showUpWindow(dateUpWindow, root_llayout)
            // The date wheel is reset to currentTime each time it opens, so it starts at the last
            // date picked.
            datellayout.initLoopViewPosition(currentTime)
        }
        fueltype_llayout.setOnClickListener {
            val names = ArrayList<String>()
            for (fuelType in fuelTypeList) names.add(getFuelTypeName(fuelType))
            // indexOfFirst gives -1 when the row's type is not in the list, and showListDialog
            // then leaves every entry unticked.
            showListDialog(names, fuelTypeList.indexOfFirst { it.z_PK == ztB_FUEL.zREL_FUELTYPE }) {
                ztB_FUEL.zREL_FUELTYPE = fuelTypeList[it].z_PK
                setFuelTypeText()
            }
        }
        tank_llayout.setOnClickListener {
            // Position 0 is a partial tank (ZTANKSTATUS 0), position 1 a full one (ZTANKSTATUS 1).
            showListDialog(arrayListOf(getString(R.string.Partial), getString(R.string.Full)), ztB_FUEL.zTANKSTATUS) {
                ztB_FUEL.zTANKSTATUS = it
                setTankText()
            }
        }
        camera_tv.setOnClickListener {
            updatePhotoName()
            cameraUtils.takePhoto()
        }
        photo_tv.setOnClickListener {
            updatePhotoName()
            cameraUtils.choosePhoto()
        }
        receipt_iv.setOnClickListener {
            if (havePhoto) SystemUtil.showDialog(photoDialog, this, 0.9, Gravity.NO_GRAVITY, Gravity.BOTTOM)
        }
    }

    private fun getFuelTypeName(fuelType: ZTB_FUELTYPE): String {
        // System types store a string resource name, user types the name itself.
        return if (fuelType.zTYPEFORSYSTEM == 1) SystemUtil.getResId(fuelType.zTYPENAME, this) else fuelType.zTYPENAME!!
    }

    private fun setFuelTypeText() {
        // A type that is missing from the list shows as empty text rather than failing.
        val fuelType = fuelTypeList.firstOrNull { it.z_PK == ztB_FUEL.zREL_FUELTYPE }
        fueltype_tv.text = if (fuelType != null) getFuelTypeName(fuelType) else ""
    }

    private fun setTankText() {
        tank_tv.text = getString(if (ztB_FUEL.zTANKSTATUS == 1) R.string.Full else R.string.Partial)
    }

    /** A plain list of choices with the current one ticked (TanksStatesAdapter). */
    private fun showListDialog(list: ArrayList<String>, select: Int, listener: (Int) -> Unit) {
        val listView = ListView(this)
        val adapter = TanksStatesAdapter(this, list)
        listView.adapter = adapter
        // A negative select is skipped, so no entry is ticked.
        if (select >= 0) adapter.setSelectPosition(select)
        val dialog = AlertDialog.Builder(this).setView(listView).create()
        // A tap ticks the entry, reports its position to the caller, then closes the dialog.
        listView.setOnItemClickListener { _, _, position, _ ->
            adapter.setSelectPosition(position)
            listener(position)
            dialog.dismiss()
        }
        dialog.show()
    }

    open fun saveData() {
        val odometer = getNum(odometer_et)
        // Stops here when getOdomterData rejects the odometer for this date. It is given edit mode
        // and the row's key; AddOtherActivity passes 3 in the fourth argument where this passes 0.
        if (!getOdomterData(currentTime.toDouble(), ztB_AUTO, odometer, fromInt == 1, 0, ztB_FUEL.z_PK)) return
        if (ztB_FUEL.zREL_FUELTYPE == 0) {
            showErrorDialog(getString(R.string.FuelTypecannotbeempty))
            return
        }
        var volume = getNum(volume_et)
        var price = getNum(price_et)
        var cost = getNum(cost_et)
        // Only positive values count. For example, volume 40, price 0 and cost 60 give two and
        // pass, while cost alone fails.
        if (listOf(volume, price, cost).filter { it > 0 }.size < 2) {
            showErrorDialog(String.format(getString(R.string.FuelRemainingandNotecanleaveemptyothersarerequiredtwoofthepriceandCostinfoneedtobeenteredatleast), fuelUnit))
            return
        }
        // Two of volume, price and cost give the third; with all three the price follows cost and
        // volume, as the CSV import does.
        if (volume == 0.0) {
            // Reaching this line means price and cost are both positive, so the division is never
            // by zero. For example, 60 / 1.5 gives a volume of 40.
            volume = SystemUtil.div(cost.toString(), price.toString()).toDouble()
        } else if (cost == 0.0) {
            // Here volume is non-zero and price must be positive. For example, 40 × 1.5 gives a
            // cost of 60.
            cost = SystemUtil.mul(volume.toString(), price.toString()).toDouble()
        } else {
            // Volume and cost are both non-zero here, so any typed price is overwritten. For
            // example, 60 / 40 gives a price of 1.5.
            price = SystemUtil.div(cost.toString(), volume.toString()).toDouble()
        }
        ztB_FUEL.zREL_AUTO = ztB_AUTO.z_PK
        ztB_FUEL.zDATE = StorageTime.getSaveTime(currentTime)
        // zCREATEDATE is overwritten on every save, edits included.
        ztB_FUEL.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
        ztB_FUEL.zODOMETER = odometer
        ztB_FUEL.zFUELCHARGE = volume
        ztB_FUEL.zFUELPRICE = price
        ztB_FUEL.zCOST = cost
        // A full tank has nothing left before filling, as in the import.
        ztB_FUEL.zREMAININGUNKNOWN = if (unknown_cb.isChecked && ztB_FUEL.zTANKSTATUS != 1) 1 else 0
        // For example, a partial tank with 5 typed and unknown unchecked stores 5. A full tank, or
        // a checked unknown box, stores 0 whatever was typed.
        ztB_FUEL.zREMAINING = if (ztB_FUEL.zTANKSTATUS == 1 || ztB_FUEL.zREMAININGUNKNOWN == 1) 0.0 else getNum(remaining_et)
        ztB_FUEL.zRESET = if (reset_cb.isChecked) 1 else 0
        ztB_FUEL.zNOTESTRING = note_et.text.toString()
        // Values are saved in the units the settings show them in.
        ztB_FUEL.zCURRENTFUELUNIT = ztB_SETTINGS.zFUELUNIT
        ztB_FUEL.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
        // Without a photo the receipt name is cleared to null.
        ztB_FUEL.zRECEIPTIMAGENAME = if (havePhoto) cameraUtils.photoName else null
        if (photoNameList.size > 0) cameraUtils.deletePhotos(photoNameList)
        // saveFuel inserts the row or updates it and then refreshes the auto's odometer, so finish
        // must come after it.
        saveFuel()
        finish()
    }
}
