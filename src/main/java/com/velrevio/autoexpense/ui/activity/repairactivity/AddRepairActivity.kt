package com.velrevio.autoexpense.ui.activity.repairactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.ViewImageActivity
import com.velrevio.autoexpense.ui.activity.serviceactivity.ServicesTypeActivity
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
 * Adds ("From" 0) or edits ("From" 1, "Z_PK") a repair of the current auto.
 */
class AddRepairActivity : BaseActivity() {
    var Z_PK: Int = 0
    lateinit var ztB_AUTO: ZTB_AUTO
    var currentTime: Long = System.currentTimeMillis()
    lateinit var ztB_REPAIR: ZTB_REPAIR
    lateinit var split: List<String>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var dateWindowView: View
    lateinit var dateUpWindow: PopupWindow
    var fromInt = 0
    lateinit var datellayout: DateLoopView
    lateinit var dateFormat: SimpleDateFormat
    var photoName: String = ""
    lateinit var photoDialogView: View
    lateinit var photoDialog: AlertDialog
    var savePhoto = false
    var havePhoto: Boolean = false
    lateinit var cameraUtils: CameraUtils
    var isCancel: Boolean = false
    var isFirst: Boolean = true
    var photoNameList: ArrayList<String> = ArrayList()

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
        split = ztB_AUTO.zCURRENCY!!.split("--")
        fromInt = intent.extras!!.getInt("From")
        if (fromInt == 0) {
            title_tv.text = getString(R.string.AddRepair)
            // Stored at once because ServicesTypeActivity reads and updates the row by Z_PK;
            // cancelBack deletes it again.
            ztB_REPAIR = ZTB_REPAIR()
            ztB_REPAIR.zREL_AUTO = ztB_AUTO.z_PK
            ztB_REPAIR.zDATE = StorageTime.getSaveTime(currentTime)
            ztB_REPAIR.zODOMETER = ztB_AUTO.zODOMETER
            ztB_REPAIR.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            Z_PK = mySqliteOpenHelper.insertZTB_REPAIR(ztB_REPAIR).toInt()
        } else {
            title_tv.text = getString(R.string.EditRepair)
            Z_PK = intent.extras!!.getInt("Z_PK")
            ztB_REPAIR = mySqliteOpenHelper.queryZTB_REPAIR(Z_PK)
            currentTime = StorageTime.getTime(ztB_REPAIR.zDATE!!)
        }
        if (!TextUtils.isEmpty(ztB_REPAIR.zRECEIPTIMAGENAME)) {
            photoName = ztB_REPAIR.zRECEIPTIMAGENAME!!
            havePhoto = true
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
        EdittextUtils.setMoneyUnitEditText(cost_et, split[2], ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        EdittextUtils.setDecimalEditText(odometer_et, 0)
        setOnClickListener()
        initPhotoDialog()
    }

    private fun setOnClickListener() {
        cancel_tv.setOnClickListener { cancelBack() }
        save_tv.setOnClickListener { saveData() }
        cost_llayot.setOnClickListener {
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
            if (dateUpWindow.isShowing) dateUpWindow.dismiss()
            startActivityIntent(ServicesTypeActivity::class.java, bundle)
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

    private fun initPhotoDialog() {
        photoDialogView = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null)
        photoDialog = AlertDialog.Builder(this, R.style.dialogNoBg)
            .setView(photoDialogView)
            .setCancelable(false)
            .create()
        photoDialogView.findViewById<TextView>(R.id.deletephoto_tv).setOnClickListener {
            // Only queued: the file goes on save, so a cancel keeps the stored receipt.
            savePhoto = false
            havePhoto = false
            photoNameList.add(photoName + ".p")
            photoDialog.dismiss()
            receipt_iv.setImageDrawable(null)
        }
        photoDialogView.findViewById<TextView>(R.id.deletecancel_tv).setOnClickListener {
            photoDialog.dismiss()
        }
        photoDialogView.findViewById<TextView>(R.id.viewphoto_tv).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("photoName", photoName)
            startActivityIntent(ViewImageActivity::class.java, bundle)
            photoDialog.dismiss()
        }
    }

    private fun setViewData(ztB_REPAIR: ZTB_REPAIR) {
        if (ztB_REPAIR.zSPLITTYPE == 0) {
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
                mySqliteOpenHelper.queryZTB_SPLITTYPE().filter { it.zREL_REPAIR == ztB_REPAIR.z_PK }.forEach { split ->
                    repairTypeList.filter { it.z_PK == split.zREL_REPAIRTYPE }.forEach { names.add(it.zTYPENAME!!) }
                }
                typename_tv.text = names.joinToString(", ")
            }
        }
        // Odometer and note are filled once, so what was typed survives a return from the type
        // screen; the cost is refilled because the split page may have changed it.
        if (isFirst) {
            odometer_et.setText(SystemUtil.numFlag(ztB_REPAIR.zODOMETER.toInt(), ztB_REPAIR.zODOMETER))
            note_et.setText(ztB_REPAIR.zNOTESTRING)
            isFirst = false
        }
        cost_et.setText(SystemUtil.numFlag(ztB_REPAIR.zCOST.toInt(), ztB_REPAIR.zCOST))
        date_tv.text = dateFormat.format(currentTime)
        datellayout.initLoopViewPosition(currentTime)
    }

    private fun initDateUpWindow() {
        dateWindowView = layoutInflater.inflate(R.layout.date_popwindow, null)
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        datellayout.initLoopView(SystemUtil.getSystemLanguageLocale(), getString(R.string.Year))
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                date_tv.text = dateFormat.format(dateTime)
                currentTime = dateTime
            }
        })
    }

    private fun saveData() {
        if (getOdomterData(currentTime.toDouble(), ztB_AUTO, odometer_et.text.toString().toDouble(), true, 2, ztB_REPAIR.z_PK)) {
            // A split repair has its types in ZTB_SPLITTYPE rows.
            if (ztB_REPAIR.zSPLITTYPE != 1 && ztB_REPAIR.zREL_REPAIRTYPE == 0) {
                showErrorDialog(getString(R.string.RepairTypecannotbeempty))
                return
            }
            if (photoNameList.size > 0) cameraUtils.deletePhotos(photoNameList)
            // A plain cost is read without unit and thousands commas, e.g. "$1,234.50" gives 1234.5.
            if (ztB_REPAIR.zSPLITTYPE == 0) {
                ztB_REPAIR.zCOST = cost_et.text.toString().replace(split[2], "").replace(",", "").toDouble()
            }
            ztB_REPAIR.zDATE = StorageTime.getSaveTime(currentTime)
            ztB_REPAIR.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
            ztB_REPAIR.zODOMETER = odometer_et.text.toString().toDouble()
            ztB_REPAIR.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_REPAIR.zREL_AUTO = ztB_AUTO.z_PK
            ztB_REPAIR.zNOTESTRING = note_et.text.toString()
            ztB_REPAIR.zRECEIPTIMAGENAME = if (havePhoto) cameraUtils.photoName else null
            mySqliteOpenHelper.updateZTB_REPAIR(ztB_REPAIR)
            if (fromInt == 0) {
                useRemainingRecord()
                setResult(3, Intent())
            }
            finish()
        }
    }

    override fun initLayout(): Int = R.layout.addservices_activity

    override fun windowChange() {
        super.windowChange()
        if (SystemUtil.isSoftShowing(this) && dateUpWindow.isShowing) dateUpWindow.dismiss()
    }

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

    override fun finish() {
        if (dateUpWindow.isShowing) dateUpWindow.dismiss()
        // On cancel the photos taken here are deleted; the stored receipt stays.
        if (isCancel) {
            if (fromInt == 0) {
                photoNameList.add(photoName + ".p")
            } else {
                photoNameList.remove(ztB_REPAIR.zRECEIPTIMAGENAME + ".p")
                if (photoName != ztB_REPAIR.zRECEIPTIMAGENAME) photoNameList.add(photoName + ".p")
            }
            if (photoNameList.size > 0) cameraUtils.deletePhotos(photoNameList)
        }
        super.finish()
        // Rows of the lists ("Anim" 1) open without the slide-in, so they close without the slide-out.
        if (intent.extras!!.getInt("Anim") == 0)
            overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraUtils.PermissionsResult(requestCode, permissions, grantResults, object : CameraUtils.CameraErrorListerer {
            override fun error() {
                val noteDialog = DialogUtils().getNoteDialog(this@AddRepairActivity)
                SystemUtil.showDialog(this@AddRepairActivity, noteDialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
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
        if (resultCode == Activity.RESULT_OK) {
            savePhoto = true
            havePhoto = true
        } else {
            savePhoto = false
        }
    }

    // Each new photo gets a fresh name; the old one is queued for deletion.
    private fun updatePhotoName() {
        if (!photoNameList.contains(photoName + ".p")) photoNameList.add(photoName + ".p")
        photoName = SystemUtil.getUUID()
        cameraUtils.photoName = photoName + ".p"
    }

    override fun onBackPressed() {
        cancelBack()
    }

    private fun cancelBack() {
        // A new row was stored on open; deleting it also drops its split rows.
        if (fromInt == 0) mySqliteOpenHelper.deleteZTB_REPAIR(ztB_REPAIR)
        isCancel = true
        finish()
    }
}
