/*
 * Runs a complete other-expense form for one imported row. initData loads the settings, the types
 * and the auto, then either stores a row built from the parcelled ImportEntity or loads the stored
 * row. initView wires the cost, odometer, date popup and receipt-photo controls. onResume reads
 * the type again on every return. saveData checks the odometer and the type before writing the
 * row; cancelBack removes a row inserted on open. Receipt files to delete are queued in
 * photoNameList and only removed on save, or in finish after a cancel.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ImportEntity
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.ViewImageActivity
import com.velrevio.autoexpense.ui.activity.othersactivity.OtherTypeActivity
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DateLoopView
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.fileutil.CameraUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

import kotlinx.android.synthetic.main.addservices_activity.*

import java.io.File
import java.text.SimpleDateFormat

/**
 * Fixes an imported other expense for ImportDataActivity (request code 3): "autoZPK", then "Z_PK"
 * of a stored row or "data", a row that failed, which is stored on open and deleted on cancel.
 * A save returns result 3 with "otherZpk".
 */
class EditImportOtherActivity : BaseActivity() {
    /**
     * The key of the row being edited. It is passed to OtherTypeActivity and getOdomterData, and
     * onResume uses it to read the chosen type back.
     */
    var Z_PK: Int = 0
    lateinit var ztB_AUTO: ZTB_AUTO
    /**
     * The chosen date in milliseconds. initData replaces it with the row's date, and the date
     * wheel changes it; saveData stores it.
     */
    var currentTime: Long = System.currentTimeMillis()
    lateinit var ztB_OTHER: ZTB_OTHER
    /**
     * The auto's currency string split on "--". Index 2 is the money unit shown in the cost field
     * and stripped again on save, so the string needs at least three parts.
     */
    lateinit var split: List<String>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var dateUpWindow: PopupWindow
    lateinit var datellayout: DateLoopView
    lateinit var dateFormat: SimpleDateFormat
    /**
     * The base name of the receipt file without its ".p" suffix. The files on disk, and the
     * entries in photoNameList, carry the suffix.
     */
    var photoName: String = ""
    lateinit var photoDialog: AlertDialog
    var havePhoto: Boolean = false
    lateinit var cameraUtils: CameraUtils
    /**
     * Set by cancelBack. It tells finish to delete the photos taken on this screen.
     */
    var isCancel: Boolean = false
    var isInsert: Boolean = false
    /**
     * True until setViewData first fills the text fields.
     */
    var isFirst: Boolean = true
    /**
     * Receipt file names ("name.p") waiting to be deleted.
     */
    var photoNameList: ArrayList<String> = ArrayList()

    override fun initLayout(): Int = R.layout.addservices_activity

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        val z_PK = intent.extras!!.getInt("autoZPK")
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.z_PK == z_PK }.first()
        // A null "data" means the screen edits a row that is already stored.
        val importEntity: ImportEntity? = intent.extras!!.getParcelable("data") as ImportEntity?
        split = ztB_AUTO.zCURRENCY!!.split("--")
        title_tv.text = getString(R.string.EditOther)
        if (importEntity != null) {
            ztB_OTHER = ZTB_OTHER()
            ztB_OTHER.zREL_AUTO = ztB_AUTO.z_PK
            ztB_OTHER.zDATE = if (importEntity.importDateFlag) importEntity.importDate.toDouble() else StorageTime.getSaveTime(currentTime)
            ztB_OTHER.zODOMETER = importEntity.importOdomter.toDoubleOrNull() ?: 0.0
            // Unlike the odometer, the cost has no fallback here, so importCost must parse as a
            // number.
            ztB_OTHER.zCOST = importEntity.importCost.toDouble()
            ztB_OTHER.zNOTESTRING = importEntity.note
            // As ImportDataActivity.getOther stores a suitable row: no repeat, and a name that no
            // type has yet becomes a new type with the first icon.
            ztB_OTHER.zATTRIBUTE = ParsePlistUtils().putPlistString("0#0")
            if (!TextUtils.isEmpty(importEntity.importName)) {
                val otherType = otherTypeList.firstOrNull { it.zTYPENAME == importEntity.importName }
                if (otherType != null) {
                    ztB_OTHER.zREL_OTHERTYPE = otherType.z_PK
                } else {
                    val waitOtherType = ZTB_OTHERTYPE()
                    waitOtherType.zTYPENAME = importEntity.importName
                    waitOtherType.zICONINDEX = 0
                    waitOtherType.zICONNAME = resources.getStringArray(R.array.otherTypeIconArray)[0]
                    // The new type's display order is one above the first listed type; for
                    // example, a first type with order 5 gives 6. With no types, the order keeps
                    // its default.
                    if (otherTypeList.size > 0) waitOtherType.zDISPLAYORDER = otherTypeList[0].zDISPLAYORDER + 1
                    // The insert returns the new type's key, which links the expense to it.
                    ztB_OTHER.zREL_OTHERTYPE = mySqliteOpenHelper.insertZTB_OTHERTYPE(waitOtherType).toInt()
                }
            }
            ztB_OTHER.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            Z_PK = mySqliteOpenHelper.insertZTB_OTHER(ztB_OTHER, false).toInt()
            ztB_OTHER.z_PK = Z_PK
            isInsert = true
        } else {
            Z_PK = intent.extras!!.getInt("Z_PK")
            ztB_OTHER = mySqliteOpenHelper.queryZTB_OTHER(Z_PK)
        }
        // Both branches must yield a non-null zDATE, which the date wheel and the date label are
        // then based on.
        currentTime = StorageTime.getTime(ztB_OTHER.zDATE!!)
        if (!TextUtils.isEmpty(ztB_OTHER.zRECEIPTIMAGENAME)) {
            photoName = ztB_OTHER.zRECEIPTIMAGENAME!!
            havePhoto = true
        } else {
            // A fresh UUID gives a new receipt a unique file name, so it cannot overwrite another
            // row's file.
            photoName = SystemUtil.getUUID()
        }
        cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), photoName + ".p")
        // Only an existing receipt is shown when the screen opens.
        if (havePhoto) receipt_iv.setImageBitmap(cameraUtils.bitMap)
    }

    override fun initView() {
        super.initView()
        type_tv.text = getString(R.string.OtherTyp)
        initDateUpWindow()
        setSoftInput(root_llayout)
        // An odometer unit of 1 shows miles; any other value shows km.
        odometerunit_tv.text = getString(if (ztB_SETTINGS.zODOMETERUNIT == 1) R.string.mi else R.string.km)
        EdittextUtils.setMoneyUnitEditText(cost_et, split[2], ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        EdittextUtils.setDecimalEditText(odometer_et, 0)
        setOnClickListener()
        initPhotoDialog()
    }

    private fun setOnClickListener() {
        cancel_tv.setOnClickListener { cancelBack() }
        save_tv.setOnClickListener { saveData() }
        cost_llayot.setOnClickListener {
            cost_et.requestFocus()
            SystemUtil.showSoftInputFromWindow(this, cost_et)
            if (!TextUtils.isEmpty(cost_et.text)) cost_et.setSelection(cost_et.length())
        }
        type_llayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("Z_PK", Z_PK)
            // Tells OtherTypeActivity whether the row was inserted here (0) or was already stored
            // (1).
            bundle.putInt("From", if (isInsert) 0 else 1)
            // The date popup is closed before leaving, so it is not left showing over the type
            // screen.
            if (dateUpWindow.isShowing) dateUpWindow.dismiss()
            startActivityIntent(OtherTypeActivity::class.java, bundle)
        }
        date_llayout.setOnClickListener {
            // The keyboard is hidden so the popup is not covered. windowChange does the reverse
            // and closes the popup when the keyboard shows.
            KeyboardUtil.hideInput(cost_et, this)
            showUpWindow(dateUpWindow, root_llayout)
            // The wheel is reset to currentTime each time the popup opens.
            datellayout.initLoopViewPosition(currentTime)
        }
        camera_iv.setOnClickListener { cameraUtils.takePhoto() }
        photo_iv.setOnClickListener { cameraUtils.choosePhoto() }
        receipt_iv.setOnClickListener {
            // The photo dialog opens only while a receipt is present.
            if (havePhoto) SystemUtil.showDialog(photoDialog, this, 0.9, Gravity.NO_GRAVITY, Gravity.BOTTOM)
        }
    }

    private fun initPhotoDialog() {
        val photoDialogView = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null)
        photoDialog = AlertDialog.Builder(this, R.style.dialogNoBg)
            .setView(photoDialogView)
            .setCancelable(false)
            .create()
        photoDialogView.findViewById<TextView>(R.id.deletephoto_tv).setOnClickListener {
            // Only queued: the file goes on save, so a cancel keeps the stored receipt. A new photo
            // gets a fresh name, so it is not the queued file.
            havePhoto = false
            photoNameList.add(photoName + ".p")
            photoName = SystemUtil.getUUID()
            cameraUtils.photoName = photoName + ".p"
            photoDialog.dismiss()
            receipt_iv.setImageDrawable(null)
        }
        photoDialogView.findViewById<TextView>(R.id.deletecancel_tv).setOnClickListener {
            photoDialog.dismiss()
        }
        photoDialogView.findViewById<TextView>(R.id.viewphoto_tv).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("photoName", photoName)
            // The viewer gets the base name, without ".p".
            startActivityIntent(ViewImageActivity::class.java, bundle)
            photoDialog.dismiss()
        }
    }

    private fun setViewData() {
        // The type is looked up in the freshly read list. A type of 0 or an unknown key gives
        // null, and the label then shows nothing.
        typename_tv.text = otherTypeList.firstOrNull { it.z_PK == ztB_OTHER.zREL_OTHERTYPE }?.zTYPENAME
        // Filled once, so what was typed survives a return from the type screen.
        if (isFirst) {
            odometer_et.setText(SystemUtil.numFlag(ztB_OTHER.zODOMETER.toInt(), ztB_OTHER.zODOMETER))
            cost_et.setText(SystemUtil.numFlag(ztB_OTHER.zCOST.toInt(), ztB_OTHER.zCOST))
            note_et.setText(ztB_OTHER.zNOTESTRING)
            isFirst = false
        }
        // The date is shown on every resume, so a date picked before opening the type screen is
        // kept.
        date_tv.text = dateFormat.format(currentTime)
        datellayout.initLoopViewPosition(currentTime)
    }

    private fun initDateUpWindow() {
        val dateWindowView = layoutInflater.inflate(R.layout.date_popwindow, null)
        // -1 and -2 are MATCH_PARENT for the width and WRAP_CONTENT for the height.
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        datellayout.initLoopView(SystemUtil.getSystemLanguageLocale(), getString(R.string.Year))
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                date_tv.text = dateFormat.format(dateTime)
                // saveData stores this value, so the date is taken from the wheel, not from
                // date_tv.
                currentTime = dateTime
            }
        })
    }

    private fun saveData() {
        // An empty or non-numeric odometer is checked and saved as 0.
        val odometer = odometer_et.text.toString().toDoubleOrNull() ?: 0.0
        // Nothing is saved or deleted unless getOdomterData returns true.
        if (getOdomterData(currentTime.toDouble(), ztB_AUTO, odometer, true, 3, Z_PK)) {
            // A type of 0 means none was chosen. For example, an import with an empty importName
            // leaves it at 0.
            if (ztB_OTHER.zREL_OTHERTYPE == 0) {
                showErrorDialog(getString(R.string.OtherTypecannotbeempty))
                return
            }
            // Queued receipt files are deleted only now that the save will go through.
            if (photoNameList.size > 0) cameraUtils.deletePhotos(photoNameList)
            // The money unit and the thousands commas are stripped before parsing. With the unit
            // "$", "$1,234.50" becomes 1234.5; anything unparseable becomes 0.
            ztB_OTHER.zCOST = cost_et.text.toString().replace(split[2], "").replace(",", "").toDoubleOrNull() ?: 0.0
            ztB_OTHER.zDATE = StorageTime.getSaveTime(currentTime)
            // The creation date is set to the moment of each save.
            ztB_OTHER.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
            ztB_OTHER.zODOMETER = odometer
            ztB_OTHER.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_OTHER.zREL_AUTO = ztB_AUTO.z_PK
            ztB_OTHER.zNOTESTRING = note_et.text.toString()
            ztB_OTHER.zRECEIPTIMAGENAME = if (havePhoto) cameraUtils.photoName else null
            mySqliteOpenHelper.updateZTB_OTHER(ztB_OTHER, false)
            val intent = Intent()
            intent.putExtra("otherZpk", ztB_OTHER.z_PK)
            setResult(3, intent)
            finish()
        }
    }

    override fun windowChange() {
        super.windowChange()
        // The date popup closes when the soft keyboard appears.
        if (SystemUtil.isSoftShowing(this) && dateUpWindow.isShowing) dateUpWindow.dismiss()
    }

    /** OtherTypeActivity sets the type in the database, so it is read again on every return. */
    override fun onResume() {
        super.onResume()
        setLock(true)
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        // The type is taken from the stored row, because OtherTypeActivity writes it there.
        ztB_OTHER.zREL_OTHERTYPE = mySqliteOpenHelper.queryZTB_OTHER(Z_PK).zREL_OTHERTYPE
        setViewData()
    }

    override fun finish() {
        if (dateUpWindow.isShowing) dateUpWindow.dismiss()
        // On cancel the photos taken here are deleted; the stored receipt stays.
        if (isCancel) {
            // For example: the stored receipt is "a", the user deletes it (queuing a.p, new name
            // b) and takes a photo b. On cancel, a.p leaves the queue and b.p joins it, so only
            // b.p is deleted.
            photoNameList.remove(ztB_OTHER.zRECEIPTIMAGENAME + ".p")
            if (photoName != ztB_OTHER.zRECEIPTIMAGENAME) photoNameList.add(photoName + ".p")
            cameraUtils.deletePhotos(photoNameList)
        }
        super.finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraUtils.PermissionsResult(requestCode, permissions, grantResults, object : CameraUtils.CameraErrorListerer {
            override fun error() {
                val noteDialog = DialogUtils().getNoteDialog(this@EditImportOtherActivity)
                SystemUtil.showDialog(this@EditImportOtherActivity, noteDialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
                noteDialog.contentTv.text = getString(R.string.CameraPermission)
                noteDialog.enterTv.setOnClickListener { noteDialog.disMiss() }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setLock(false)
        mEditor.putBoolean("isbackground", false)
        mEditor.commit()
        cameraUtils.onResult(requestCode, resultCode, data, cameraUtils.imgUri, receipt_iv)
        // Any OK result, from the camera or from the gallery, marks that a receipt is present.
        if (resultCode == Activity.RESULT_OK) havePhoto = true
    }

    override fun onBackPressed() {
        // Back takes the same path as the cancel button, so an inserted row is removed.
        cancelBack()
    }

    /** A row stored on open is deleted again; a stored row is left as it was. */
    private fun cancelBack() {
        if (isInsert) mySqliteOpenHelper.deleteZTB_OTHER(ztB_OTHER)
        // Set before finish, which reads it to delete this screen's photos.
        isCancel = true
        finish()
    }
}
