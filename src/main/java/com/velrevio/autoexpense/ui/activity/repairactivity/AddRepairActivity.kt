/*
 * Edits one repair row of the auto whose zREL_SETTINGS is 1, on top of the shared
 * RecordEditorActivity flow. For a new repair, initData inserts a row at once so that it has a
 * Z_PK. After that, onResume reads that row again on every return, and setViewData fills the form
 * from it, because ServicesTypeActivity edits the same row. saveData checks the odometer and the
 * type, copies the form fields onto the row and updates it; cancelBack removes the row again when
 * it was new. The cost field is locked whenever the row is split across several repair types.
 */
package com.velrevio.autoexpense.ui.activity.repairactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.RecordEditorActivity
import com.velrevio.autoexpense.ui.activity.serviceactivity.ServicesTypeActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.fileutil.CameraUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

import kotlinx.android.synthetic.main.addservices_activity.*

import java.io.File

/**
 * Adds ("From" 0) or edits ("From" 1, "Z_PK") a repair of the current auto.
 */
class AddRepairActivity : RecordEditorActivity() {
    /**
     * The current auto: its key ties the repair to it, and its currency string gives the cost
     * unit.
     */
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_REPAIR: ZTB_REPAIR
    /**
     * Parts of the auto's currency string cut at "--"; only index 2 is used, as the unit shown in
     * the cost field and stripped from it.
     */
    lateinit var split: List<String>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    /**
     * True until the first setViewData, which fills odometer and note only on that call.
     */
    var isFirst: Boolean = true
    /** The stored cost the field was last filled with. */
    var shownCost: Double? = null

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        // Takes the first auto whose zREL_SETTINGS is 1; with none, first() throws
        // NoSuchElementException.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
        split = ztB_AUTO.zCURRENCY!!.split("--")
        // fromInt 0 means a new repair; any other value means an edit of the row passed as "Z_PK".
        fromInt = intent.extras!!.getInt("From")
        if (fromInt == 0) {
            title_tv.text = getString(R.string.AddRepair)
            // Stored at once because ServicesTypeActivity reads and updates the row by Z_PK;
            // cancelBack deletes it again.
            ztB_REPAIR = ZTB_REPAIR()
            ztB_REPAIR.zREL_AUTO = ztB_AUTO.z_PK
            // The new row starts at the editor's current time and the auto's present odometer and
            // unit, so the form opens with those values.
            ztB_REPAIR.zDATE = StorageTime.getSaveTime(currentTime)
            ztB_REPAIR.zODOMETER = ztB_AUTO.zODOMETER
            ztB_REPAIR.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            // The insert returns the new row id as a Long; Z_PK keeps it as an Int for onResume
            // and the type screen.
            Z_PK = mySqliteOpenHelper.insertZTB_REPAIR(ztB_REPAIR).toInt()
        } else {
            title_tv.text = getString(R.string.EditRepair)
            Z_PK = intent.extras!!.getInt("Z_PK")
            ztB_REPAIR = mySqliteOpenHelper.queryZTB_REPAIR(Z_PK)
            // When editing, the shown date and the date wheel start at the stored date, not at the
            // time of opening.
            currentTime = StorageTime.getTime(ztB_REPAIR.zDATE!!)
        }
        // With a stored receipt, its existing image file is reused and shown; otherwise a fresh
        // UUID names the file a new photo would go to.
        if (!TextUtils.isEmpty(ztB_REPAIR.zRECEIPTIMAGENAME)) {
            photoName = ztB_REPAIR.zRECEIPTIMAGENAME!!
            havePhoto = true
            // The image file name is the photo name plus ".p", inside the app's local icons
            // folder.
            cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), photoName + ".p")
            receipt_iv.setImageBitmap(cameraUtils.bitMap)
        } else {
            photoName = SystemUtil.getUUID()
            cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), photoName + ".p")
        }
    }

    override fun initView() {
        super.initView()
        type_tv.text = getString(R.string.RepairTyp)
        initDateUpWindow()
        setSoftInput(root_llayout)
        odometerunit_tv.text = getString(if (ztB_SETTINGS.zODOMETERUNIT == 1) R.string.mi else R.string.km)
        // The cost field uses the currency unit split[2] and the decimal setting from
        // ZTB_SETTINGS.
        EdittextUtils.setMoneyUnitEditText(cost_et, split[2], ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        EdittextUtils.setDecimalEditText(odometer_et, 0)
        setOnClickListener()
        initPhotoDialog()
    }

    private fun setOnClickListener() {
        cancel_tv.setOnClickListener { cancelBack() }
        save_tv.setOnClickListener { saveData() }
        cost_llayot.setOnClickListener {
            // The cost field is disabled for split repairs (see setViewData), so a tap then only
            // shows a hint to change the amount on the split page.
            if (cost_et.isEnabled) {
                cost_et.requestFocus()
                SystemUtil.showSoftInputFromWindow(this, cost_et)
                if (!TextUtils.isEmpty(cost_et.text)) cost_et.setSelection(cost_et.length())
            } else {
                setToast(getString(R.string.PleasetaptheRepairTypecelltoresettheamountinSplitRepairTypepage))
            }
        }
        type_llayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("Z_PK", Z_PK)
            // ServicesTypeActivity takes 2 (new) and 3 (stored) for repairs.
            bundle.putInt("From", fromInt + 2)
            // The date popup is closed first so that it does not stay open behind the type screen.
            if (dateUpWindow.isShowing) dateUpWindow.dismiss()
            startActivityIntent(ServicesTypeActivity::class.java, bundle)
        }
        date_llayout.setOnClickListener {
            KeyboardUtil.hideInput(cost_et, this)
            showUpWindow(dateUpWindow, root_llayout)
            datellayout.initLoopViewPosition(currentTime)
        }
        camera_iv.setOnClickListener {
            // Both the camera and the gallery path call the inherited updatePhotoName before the
            // image is picked.
            updatePhotoName()
            cameraUtils.takePhoto()
        }
        photo_iv.setOnClickListener {
            updatePhotoName()
            cameraUtils.choosePhoto()
        }
        receipt_iv.setOnClickListener {
            // The photo dialog opens only when a receipt image is present.
            if (havePhoto) SystemUtil.showDialog(photoDialog, this, 0.9, Gravity.NO_GRAVITY, Gravity.BOTTOM)
        }
    }

    private fun setViewData(ztB_REPAIR: ZTB_REPAIR) {
        if (ztB_REPAIR.zSPLITTYPE == 0) {
            // For a plain repair the label is looked up among the loaded types; a zREL_REPAIRTYPE
            // of 0, or one that matches no type, leaves the label as it was.
            repairTypeList.filter { it.z_PK == ztB_REPAIR.zREL_REPAIRTYPE }.forEach { typename_tv.text = it.zTYPENAME }
            cost_et.isEnabled = true
        } else {
            // A split cost is the sum set on the split page, so it cannot be edited here.
            cost_et.isEnabled = false
            if (!TextUtils.isEmpty(ztB_REPAIR.zNICKNAME)) {
                typename_tv.text = ztB_REPAIR.zNICKNAME
            } else {
                // The names of the split types, e.g. "Brakes, Tires".
                val names = ArrayList<String>()
                // Reads every split row and keeps those of this repair, in the order the query
                // returns them.
                mySqliteOpenHelper.queryZTB_SPLITTYPE().filter { it.zREL_REPAIR == ztB_REPAIR.z_PK }.forEach { split ->
                    repairTypeList.filter { it.z_PK == split.zREL_REPAIRTYPE }.forEach { names.add(it.zTYPENAME!!) }
                }
                typename_tv.text = names.joinToString(", ")
            }
        }
        // Odometer and note are filled once, so what was typed survives a return from the type
        // or camera screens; the cost is refilled only when the split page changed the stored one.
        if (isFirst) {
            odometer_et.setText(SystemUtil.numFlag(ztB_REPAIR.zODOMETER.toInt(), ztB_REPAIR.zODOMETER))
            note_et.setText(ztB_REPAIR.zNOTESTRING)
            isFirst = false
        }
        // shownCost starts as null, so the first call always fills the field; later calls keep a
        // typed cost unless the stored value changed, e.g. after a new split total.
        if (ztB_REPAIR.zCOST != shownCost) {
            cost_et.setText(SystemUtil.numFlag(ztB_REPAIR.zCOST.toInt(), ztB_REPAIR.zCOST))
            shownCost = ztB_REPAIR.zCOST
        }
        date_tv.text = dateFormat.format(currentTime)
        datellayout.initLoopViewPosition(currentTime)
    }

    private fun saveData() {
        // Nothing is saved unless getOdomterData accepts the typed odometer for the chosen date
        // and auto; the row's own key is passed along.
        if (getOdomterData(currentTime.toDouble(), ztB_AUTO, odometer_et.text.toString().toDouble(), true, 2, ztB_REPAIR.z_PK)) {
            // A split repair has its types in ZTB_SPLITTYPE rows.
            if (ztB_REPAIR.zSPLITTYPE != 1 && ztB_REPAIR.zREL_REPAIRTYPE == 0) {
                showErrorDialog(getString(R.string.RepairTypecannotbeempty))
                return
            }
            // Photos queued in photoNameList are deleted before the row is written.
            if (photoNameList.size > 0) cameraUtils.deletePhotos(photoNameList)
            // A plain cost is read without unit and thousands commas, e.g. "$1,234.50" gives 1234.5.
            if (ztB_REPAIR.zSPLITTYPE == 0) {
                ztB_REPAIR.zCOST = cost_et.text.toString().replace(split[2], "").replace(",", "").toDouble()
            }
            // zDATE is the picked date and zCREATEDATE the moment of saving, both converted by
            // StorageTime.getSaveTime.
            ztB_REPAIR.zDATE = StorageTime.getSaveTime(currentTime)
            ztB_REPAIR.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
            ztB_REPAIR.zODOMETER = odometer_et.text.toString().toDouble()
            ztB_REPAIR.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_REPAIR.zREL_AUTO = ztB_AUTO.z_PK
            ztB_REPAIR.zNOTESTRING = note_et.text.toString()
            // Without a photo, the stored receipt name is cleared to null.
            ztB_REPAIR.zRECEIPTIMAGENAME = if (havePhoto) cameraUtils.photoName else null
            mySqliteOpenHelper.updateZTB_REPAIR(ztB_REPAIR)
            // The auto's odometer update is called after the repair row is written, with the
            // auto's key.
            mySqliteOpenHelper.updateZTB_AUTOOdometer(ztB_AUTO.z_PK)
            // Only a new repair calls useRemainingRecord and returns result code 3; an edit
            // finishes with no result set.
            if (fromInt == 0) {
                useRemainingRecord()
                setResult(3, Intent())
            }
            finish()
        }
    }

    override fun initLayout(): Int = R.layout.addservices_activity

    /**
     * The type screen can change the split, the types and the cost in the database, so the row
     * is read again on every return.
     */
    override fun onResume() {
        super.onResume()
        setLock(true)
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        ztB_REPAIR = mySqliteOpenHelper.queryZTB_REPAIR(Z_PK)
        setViewData(ztB_REPAIR)
    }

    override fun cancelBack() {
        // A new row was stored on open; deleting it also drops its split rows.
        if (fromInt == 0) mySqliteOpenHelper.deleteZTB_REPAIR(ztB_REPAIR)
        super.cancelBack()
    }

    /**
     * The name stored on the row, which differs from photoName when photoName is a fresh UUID.
     */
    override fun storedReceiptName(): String? = ztB_REPAIR.zRECEIPTIMAGENAME

    override fun showCameraError() {
        val noteDialog = DialogUtils().getNoteDialog(this)
        SystemUtil.showDialog(this, noteDialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
        noteDialog.contentTv.text = getString(R.string.CameraPermission)
        noteDialog.enterTv.setOnClickListener { noteDialog.disMiss() }
    }
}
