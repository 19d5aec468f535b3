/*
 * Loads or starts a charge row for the auto whose zREL_SETTINGS is 1, fills the form from it and
 * writes the form back on save. initData runs super, reads the settings and the row through
 * loadFuel, then sets the currency symbol, the date and the receipt name before it builds
 * CameraUtils. initView needs the ztB_SETTINGS and ztB_FUEL that initData set. saveData checks the
 * odometer, derives the missing one of reading, price and cost, copies the form into ztB_FUEL,
 * deletes the queued photos and calls saveFuel before finish.
 */
package com.velrevio.autoexpense.ui.activity.fuelsactivity

import android.text.TextUtils
import android.view.Gravity

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.fileutil.CameraUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

import kotlinx.android.synthetic.main.addenergy_activity.*

import java.io.File

/**
 * Adds an electric charge ("From" 0) or edits the one with "Z_PK" ("From" 1) for the current auto,
 * an electric one. The charge is a ZTB_FUEL row: reading in kW.h, price per kW.h, cost and the
 * battery percentage reached. A new save returns result 1 and uses up one "Reward_Remaining".
 */
open class AddEnergyActivity : FuelEditorActivity() {
    override fun initLayout(): Int {
        return R.layout.addenergy_activity
    }

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        loadFuel()
        // The symbol is the third "--"-separated part of the auto's currency, so "a--b--c" gives
        // "c"; fewer than three parts throw here.
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
        // Read back from the row, so an edit shows its stored date and a new charge keeps the time
        // loadFuel stored from currentTime.
        currentTime = StorageTime.getTime(ztB_FUEL.zDATE!!)
        // A stored receipt keeps its name and is shown; without one, a fresh UUID names any photo
        // taken later.
        if (!TextUtils.isEmpty(ztB_FUEL.zRECEIPTIMAGENAME)) {
            photoName = ztB_FUEL.zRECEIPTIMAGENAME!!
            havePhoto = true
        } else {
            photoName = SystemUtil.getUUID()
        }
        // CameraUtils must exist before initView's listeners, onActivityResult and finish, which
        // all use it.
        cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), "$photoName.p")
        if (havePhoto) receipt_iv.setImageBitmap(cameraUtils.bitMap)
    }

    /** "From" 1 opens the charge "Z_PK" of the current auto; "From" 0 starts a new one. */
    open fun loadFuel() {
        fromInt = intent.extras!!.getInt("From")
        // first() throws when no auto has zREL_SETTINGS 1; the lookup at the next branch throws
        // the same way when Z_PK is not among this auto's charges.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
        if (fromInt == 1) {
            Z_PK = intent.extras!!.getInt("Z_PK")
            ztB_FUEL = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK).filter { it.z_PK == Z_PK }.first()
            title_tv.text = getString(R.string.EditEnergy)
        } else {
            ztB_FUEL = ZTB_FUEL()
            ztB_FUEL.zDATE = StorageTime.getSaveTime(currentTime)
            ztB_FUEL.zODOMETER = ztB_AUTO.zODOMETER
            title_tv.text = getString(R.string.AddEnergy)
        }
    }

    override fun initView() {
        super.initView()
        initDateUpWindow()
        initPhotoDialog()
        setSoftInput(root_llayout)
        odometerunit_tv.text = getString(if (ztB_SETTINGS.zODOMETERUNIT == 1) R.string.mi else R.string.km)
        volumeunit_tv.text = "kW.h"
        remainingunit_tv.text = "%"
        // The reading decimals are a plist number in the settings' ZATTRIBUTE1, 2 when unset.
        val readingDecimal = try {
            Integer.parseInt(ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE1!!))
        } catch (e: Exception) {
            2
        }
        EdittextUtils.setDecimalEditText(odometer_et, 0)
        EdittextUtils.setDecimalEditText(volume_et, readingDecimal)
        EdittextUtils.setPercentageEdittext(remaining_et, 0, null)
        EdittextUtils.setMoneyUnitEditText(price_et, moneyUnit, ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
        EdittextUtils.setMoneyUnitEditText(cost_et, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        // The reading and the percentage are shown as stored: they are no volumes to convert.
        odometer_et.setText(SystemUtil.numFlag(ztB_FUEL.zODOMETER.toInt(), ztB_FUEL.zODOMETER))
        volume_et.setText(SystemUtil.numFlag(ztB_FUEL.zREL_ZFUELCHARGE.toInt(), ztB_FUEL.zREL_ZFUELCHARGE))
        price_et.setText(SystemUtil.numFlag(ztB_FUEL.zFUELPRICE.toInt(), ztB_FUEL.zFUELPRICE))
        cost_et.setText(SystemUtil.numFlag(ztB_FUEL.zCOST.toInt(), ztB_FUEL.zCOST))
        // Whole numbers only: a stored 87.6 shows as 87.
        remaining_et.setText(ztB_FUEL.zRELREMAINING.toInt().toString())
        reset_cb.isChecked = ztB_FUEL.zRESET == 1
        note_et.setText(ztB_FUEL.zNOTESTRING)
        date_tv.text = dateFormat.format(currentTime)
        setOnClickListener()
    }

    private fun setOnClickListener() {
        cancel_tv.setOnClickListener { cancelBack() }
        save_tv.setOnClickListener { saveData() }
        date_llayout.setOnClickListener {
            KeyboardUtil.hideInput(odometer_et, this)
            showUpWindow(dateUpWindow, root_llayout)
            datellayout.initLoopViewPosition(currentTime)
        }
        camera_tv.setOnClickListener {
            // The name changes before the camera opens, so onActivityResult can bring back the
            // previous name when the capture is cancelled.
            updatePhotoName()
            cameraUtils.takePhoto()
        }
        photo_tv.setOnClickListener {
            updatePhotoName()
            cameraUtils.choosePhoto()
        }
        receipt_iv.setOnClickListener {
            // The dialog opens only while a receipt is shown; after a queued delete the tap does
            // nothing.
            if (havePhoto) SystemUtil.showDialog(photoDialog, this, 0.9, Gravity.NO_GRAVITY, Gravity.BOTTOM)
        }
    }

    open fun saveData() {
        val odometer = getNum(odometer_et)
        // A false from getOdomterData stops the save before anything is written to the row.
        if (!getOdomterData(currentTime.toDouble(), ztB_AUTO, odometer, fromInt == 1, 0, ztB_FUEL.z_PK)) return
        var reading = getNum(volume_et)
        var price = getNum(price_et)
        var cost = getNum(cost_et)
        // Zero or negative counts as empty: reading 20 with price and cost both 0 gives only one
        // value and shows the error.
        if (listOf(reading, price, cost).filter { it > 0 }.size < 2) {
            showErrorDialog(getString(R.string.NotecanleaveemptyothersarerequiredtwooftheReadingPriceandCostinfoneedtobeenteredatleast))
            return
        }
        // Two of reading, price and cost give the third; with all three the price follows cost and
        // reading.
        if (reading == 0.0) {
            // Price 1.5 and cost 30 give reading 20; with reading 20 and price 1.5 the next branch
            // gives cost 30; with reading 20 and cost 30 an entered price is replaced by 1.5.
            reading = SystemUtil.div(cost.toString(), price.toString()).toDouble()
        } else if (cost == 0.0) {
            cost = SystemUtil.mul(reading.toString(), price.toString()).toDouble()
        } else {
            price = SystemUtil.div(cost.toString(), reading.toString()).toDouble()
        }
        ztB_FUEL.zREL_AUTO = ztB_AUTO.z_PK
        ztB_FUEL.zDATE = StorageTime.getSaveTime(currentTime)
        // Set again on every save, so an edit also takes the current time as its creation date.
        ztB_FUEL.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
        ztB_FUEL.zODOMETER = odometer
        ztB_FUEL.zFUELCHARGE = reading
        ztB_FUEL.zFUELPRICE = price
        ztB_FUEL.zCOST = cost
        ztB_FUEL.zREMAINING = getNum(remaining_et)
        ztB_FUEL.zRESET = if (reset_cb.isChecked) 1 else 0
        ztB_FUEL.zNOTESTRING = note_et.text.toString()
        ztB_FUEL.zCURRENTFUELUNIT = ztB_SETTINGS.zFUELUNIT
        ztB_FUEL.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
        ztB_FUEL.zRECEIPTIMAGENAME = if (havePhoto) cameraUtils.photoName else null
        // Photos replaced or deleted while editing are removed only here, so a cancel keeps the
        // stored receipt.
        if (photoNameList.size > 0) cameraUtils.deletePhotos(photoNameList)
        saveFuel()
        // isCancel is still false, so finish deletes no further photos.
        finish()
    }
}
