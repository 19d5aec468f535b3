/*
 * Runs the other-expense editor, whose ZTB_OTHER row exists in the database for the whole time the
 * screen is open. initData either inserts a new row or loads the existing one, and keeps its key
 * in Z_PK. The type and repeat buttons open screens that write to that row by key, and each
 * onResume copies their fields back into ztB_OTHER and redraws. saveData checks the odometer and
 * the type, fills the row from the fields, and passes the write to saveDataAndFinish in a
 * coroutine. cancelBack deletes a row that this screen inserted.
 */
package com.velrevio.autoexpense.ui.activity.othersactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.RecordEditorActivity
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.fileutil.CameraUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

import kotlinx.android.synthetic.main.addother_activity.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import java.io.File

/**
 * Adds ("From" 0) or edits ("From" 1, "Z_PK") an other expense of the current auto. A new row is
 * stored on open, because OtherTypeActivity and RepeatActivity update it by Z_PK; cancel deletes it.
 * A new save returns result 4 and uses up one of the "Reward_Remaining" records. The missed
 * occurrences of a repeating expense are added by MainActivity.insertzTB_Other.
 */
class AddOtherActivity : RecordEditorActivity() {
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_OTHER: ZTB_OTHER
    /**
     * The currency split on "--"; index 2 is the money sign used by the cost field and by getNum.
     */
    lateinit var split: List<String>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    /**
     * Cleared by the first setViewData so that later resumes do not overwrite the typed fields.
     */
    var isFirst: Boolean = true

    override fun initLayout(): Int = R.layout.addother_activity

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // The current auto is the first one whose zREL_SETTINGS is 1; first() throws when no auto
        // matches.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
        split = ztB_AUTO.zCURRENCY!!.split("--")
        fromInt = intent.extras!!.getInt("From")
        if (fromInt == 0) {
            title_tv.text = getString(R.string.AddOther)
            // No repeat yet ("0#0"); ZATTRIBUTE2 false marks the newest row of its series, the one
            // MainActivity.insertzTB_Other continues from.
            ztB_OTHER = ZTB_OTHER()
            ztB_OTHER.zREL_AUTO = ztB_AUTO.z_PK
            ztB_OTHER.zDATE = StorageTime.getSaveTime(currentTime)
            ztB_OTHER.zODOMETER = ztB_AUTO.zODOMETER
            ztB_OTHER.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_OTHER.zATTRIBUTE = ParsePlistUtils().putPlistString("0#0")
            ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(false)
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(currentTime).toLong())
            // Z_PK must be set before either child screen opens, because it is the only key they
            // receive.
            Z_PK = mySqliteOpenHelper.insertZTB_OTHER(ztB_OTHER, false).toInt()
            ztB_OTHER.z_PK = Z_PK
        } else {
            title_tv.text = getString(R.string.EditOther)
            Z_PK = intent.extras!!.getInt("Z_PK")
            ztB_OTHER = mySqliteOpenHelper.queryZTB_OTHER(Z_PK)
            // Only an edit moves currentTime to the stored date; a new expense keeps the inherited
            // currentTime.
            currentTime = StorageTime.getTime(ztB_OTHER.zDATE!!)
        }
        if (!TextUtils.isEmpty(ztB_OTHER.zRECEIPTIMAGENAME)) {
            photoName = ztB_OTHER.zRECEIPTIMAGENAME!!
            havePhoto = true
        } else {
            photoName = SystemUtil.getUUID()
        }
        // The receipt file is photoName plus ".p" in the icons_local folder, matching the name
        // stored on save.
        cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), photoName + ".p")
        if (havePhoto) receipt_iv.setImageBitmap(cameraUtils.bitMap)
    }

    override fun initView() {
        super.initView()
        initDateUpWindow()
        setSoftInput(root_llayout)
        odometerunit_tv.text = getString(if (ztB_SETTINGS.zODOMETERUNIT == 1) R.string.mi else R.string.km)
        EdittextUtils.setMoneyUnitEditText(cost_et, split[2], ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        EdittextUtils.setDecimalEditText(odometer_et, 0)
        setOnClickListener()
        initPhotoDialog()
    }

    private fun setOnClickListener() {
        cancel_tv.setOnClickListener { cancelBack() }
        save_tv.setOnClickListener { saveData() }
        // A tap anywhere on the cost row focuses the field, opens the keyboard and puts the cursor
        // after any existing text.
        cost_llayot.setOnClickListener {
            cost_et.requestFocus()
            SystemUtil.showSoftInputFromWindow(this, cost_et)
            if (!TextUtils.isEmpty(cost_et.text)) cost_et.setSelection(cost_et.length())
        }
        type_llayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("Z_PK", Z_PK)
            bundle.putInt("From", fromInt)
            // The date popup is closed before leaving, so it is not still open when this screen
            // resumes.
            if (dateUpWindow.isShowing) dateUpWindow.dismiss()
            startActivityIntent(OtherTypeActivity::class.java, bundle)
        }
        repeat_llayout.setOnClickListener {
            // The repeat starts at the date chosen here (RepeatActivity reads it from ZATTRIBUTE3).
            val other = mySqliteOpenHelper.queryZTB_OTHER(Z_PK)
            // Only the stored row is updated here, and only ZATTRIBUTE3 changes; a cost or note
            // typed on this screen stays unsaved until saveData.
            other.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(currentTime).toLong())
            mySqliteOpenHelper.updateZTB_OTHER(other, false)
            val bundle = Bundle()
            bundle.putInt("Z_PK", Z_PK)
            if (dateUpWindow.isShowing) dateUpWindow.dismiss()
            startActivityIntent(RepeatActivity::class.java, bundle)
        }
        date_llayout.setOnClickListener {
            KeyboardUtil.hideInput(cost_et, this)
            showUpWindow(dateUpWindow, root_llayout)
            datellayout.initLoopViewPosition(currentTime)
        }
        camera_iv.setOnClickListener {
            updatePhotoName()
            cameraUtils.takePhoto()
        }
        photo_iv.setOnClickListener {
            updatePhotoName()
            cameraUtils.choosePhoto()
        }
        receipt_iv.setOnClickListener {
            if (havePhoto) SystemUtil.showDialog(photoDialog, this, 0.9, Gravity.NO_GRAVITY, Gravity.BOTTOM)
        }
    }

    private fun setViewData() {
        // A type missing from the list leaves the text null, which shows as empty.
        typename_tv.text = otherTypeList.firstOrNull { it.z_PK == ztB_OTHER.zREL_OTHERTYPE }?.zTYPENAME
        // ZATTRIBUTE is "type#count" as RepeatActivity writes it; count index 0 means every 1.
        val repeat = if (ztB_OTHER.zATTRIBUTE != null) ParsePlistUtils().getPlistString(ztB_OTHER.zATTRIBUTE!!).split("#") else listOf("0", "0")
        val type = repeat[0].toInt()
        val onceList = intArrayOf(R.string.NoCycle, R.string.Daily, R.string.Weekly, R.string.Semimonthly, R.string.Monthly, R.string.Yearly)
        val typeList = intArrayOf(R.string.NoCycle, R.string.Days, R.string.Weeks, R.string.Semimonthly, R.string.Months, R.string.Years)
        // For example, "2#1" is type 2 with count 1, so Every is formatted with "2" and the Weeks
        // text. "2#0" shows Weekly. Types 0 and 3 always use the single label.
        repeat_tv.text = if (repeat[1].toInt() == 0 || type == 0 || type == 3) getString(onceList[type])
            else String.format(getString(R.string.Every), (repeat[1].toInt() + 1).toString(), getString(typeList[type]))
        // Odometer, cost and note are filled once, so what was typed survives a return from the
        // type and repeat screens.
        if (isFirst) {
            odometer_et.setText(SystemUtil.numFlag(ztB_OTHER.zODOMETER.toInt(), ztB_OTHER.zODOMETER))
            cost_et.setText(SystemUtil.numFlag(ztB_OTHER.zCOST.toInt(), ztB_OTHER.zCOST))
            note_et.setText(ztB_OTHER.zNOTESTRING)
            isFirst = false
        }
        date_tv.text = dateFormat.format(currentTime)
        // Keeps the date wheel at the shown date for the next time it opens.
        datellayout.initLoopViewPosition(currentTime)
    }

    /** The number in a field, without the money sign and the thousands commas. */
    private fun getNum(text: String): Double {
        return text.replace(split[2], "").replace(",", "").toDoubleOrNull() ?: 0.0
    }

    private fun saveData() {
        val odometer = getNum(odometer_et.text.toString())
        // Edit mode is passed as true even for a new expense, together with Z_PK, since the row
        // was already inserted in initData.
        if (getOdomterData(currentTime.toDouble(), ztB_AUTO, odometer, true, 3, Z_PK)) {
            if (ztB_OTHER.zREL_OTHERTYPE == 0) {
                showErrorDialog(getString(R.string.OtherTypecannotbeempty))
                return
            }
            if (photoNameList.size > 0) cameraUtils.deletePhotos(photoNameList)
            ztB_OTHER.zCOST = getNum(cost_et.text.toString())
            ztB_OTHER.zDATE = StorageTime.getSaveTime(currentTime)
            // The repeat start follows the date being saved.
            ztB_OTHER.zATTRIBUTE3 = ParsePlistUtils().putPlistDicDate(StorageTime.getSaveTime(currentTime).toLong())
            // A row stored without one (e.g. imported) becomes the newest of its own series.
            if (ztB_OTHER.zATTRIBUTE2 == null) ztB_OTHER.zATTRIBUTE2 = ParsePlistUtils().putPlistBol(false)
            // zCREATEDATE is overwritten on every save, edits included.
            ztB_OTHER.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
            ztB_OTHER.zODOMETER = odometer
            ztB_OTHER.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_OTHER.zREL_AUTO = ztB_AUTO.z_PK
            ztB_OTHER.zNOTESTRING = note_et.text.toString()
            ztB_OTHER.zRECEIPTIMAGENAME = if (havePhoto) cameraUtils.photoName else null
            // The write runs later in a coroutine on the main dispatcher, so saveData returns
            // before the row is saved.
            GlobalScope.launch(Dispatchers.Main) { saveDataAndFinish(this) }
        }
    }

    /** Writes the row; a new one uses up one record of the quota and reports result 4. */
    fun insertzTB_Other() {
        // This is always an update, because a new row was inserted when the screen opened. The
        // auto's odometer is refreshed after the row is written.
        mySqliteOpenHelper.updateZTB_OTHER(ztB_OTHER, false)
        mySqliteOpenHelper.updateZTB_AUTOOdometer(ztB_AUTO.z_PK)
        // Only a new expense uses up a quota record and returns a result; an edit leaves the
        // result unset.
        if (fromInt == 0) {
            useRemainingRecord()
            setResult(4, Intent())
        }
    }

    /**
     * The type and repeat screens change the row in the database, so it is read again on every
     * return; the fields typed here are kept.
     */
    override fun onResume() {
        super.onResume()
        setLock(true)
        // The list is reloaded because the type screen may have added types.
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        val other = mySqliteOpenHelper.queryZTB_OTHER(Z_PK)
        // Only the type and repeat fields are copied from the stored row, so typed odometer, cost
        // and note survive the return.
        ztB_OTHER.zREL_OTHERTYPE = other.zREL_OTHERTYPE
        ztB_OTHER.zATTRIBUTE = other.zATTRIBUTE
        ztB_OTHER.zATTRIBUTE1 = other.zATTRIBUTE1
        setViewData()
    }

    override fun cancelBack() {
        // Only the row inserted by this screen is deleted; an edited expense stays as stored.
        if (fromInt == 0) mySqliteOpenHelper.deleteZTB_OTHER(ztB_OTHER)
        super.cancelBack()
    }

    override fun storedReceiptName(): String? = ztB_OTHER.zRECEIPTIMAGENAME

    override fun showCameraError() {
        val noteDialog = DialogUtils().getNoteDialog(this)
        SystemUtil.showDialog(this, noteDialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
        noteDialog.contentTv.text = getString(R.string.CameraPermission)
        noteDialog.enterTv.setOnClickListener(DismissNoteDialogListener(noteDialog))
    }
}
