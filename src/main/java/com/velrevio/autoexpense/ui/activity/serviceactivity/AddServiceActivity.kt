/*
 * Edits one service row of the auto whose zREL_SETTINGS is 1 and keeps the service reminders in
 * step with it. A new service is inserted as soon as the screen opens, so ServicesTypeActivity can
 * write its type, split and cost to that row; onResume reads the row again and setViewData refills
 * the form. On save, after the odometer and type checks, the row is updated and each of its
 * service types gets a reminder through insertOrUpdateReminder or insertReminder. setReminderTime
 * times that reminder from the service date plus the type's month interval. cancelBack deletes the
 * row when it was new.
 */
package com.velrevio.autoexpense.ui.activity.serviceactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.ui.activity.RecordEditorActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.fileutil.CameraUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

import kotlinx.android.synthetic.main.addservices_activity.*

import java.io.File
import java.util.Calendar

/**
 * Adds ("From" 0) or edits ("From" 1, "Z_PK") a service of the current auto.
 */
class AddServiceActivity : RecordEditorActivity() {
    lateinit var ztB_SERVICE: ZTB_SERVICE
    lateinit var ztB_AUTO: ZTB_AUTO
    /**
     * One Calendar shared by every setReminderTime call, each of which first resets it to the
     * service date.
     */
    var calendar: Calendar = Calendar.getInstance()
    lateinit var ztB_SERVICETYPEList: ArrayList<ZTB_SERVICETYPE>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    /**
     * Reminders of this auto, loaded once in initData; whether the list is empty decides between
     * insertOrUpdateReminder and insertReminder.
     */
    lateinit var ztB_REMINDERList: ArrayList<ZTB_REMINDER>
    /**
     * All split rows, loaded again in each setViewData and reused by saveData to list the types of
     * a split service.
     */
    lateinit var ztB_SPLITTYPEList: ArrayList<ZTB_SPLITTYPE>
    lateinit var split: List<String>
    var isFirst: Boolean = true
    /** The stored cost the field was last filled with. */
    var shownCost: Double? = null

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        ztB_SERVICETYPEList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        // Takes the first auto whose zREL_SETTINGS is 1; with none, first() throws
        // NoSuchElementException.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
        ztB_REMINDERList = mySqliteOpenHelper.queryZTB_REMINDER(ztB_AUTO.z_PK)
        split = ztB_AUTO.zCURRENCY!!.split("--")
        // fromInt 0 means a new service, 1 an edit of the row passed as "Z_PK"; saveData and
        // cancelBack branch on it.
        fromInt = intent.extras!!.getInt("From")
        if (fromInt == 0) {
            title_tv.text = getString(R.string.AddService)
            // The row is stored at once because ServicesTypeActivity reads and updates it by
            // Z_PK; cancelBack deletes it again.
            ztB_SERVICE = ZTB_SERVICE()
            ztB_SERVICE.zREL_AUTO = ztB_AUTO.z_PK
            ztB_SERVICE.zDATE = StorageTime.getSaveTime(currentTime)
            ztB_SERVICE.zODOMETER = ztB_AUTO.zODOMETER
            ztB_SERVICE.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            // The insert returns the new row id as a Long; Z_PK keeps it as an Int for onResume
            // and the type screen.
            Z_PK = mySqliteOpenHelper.insertZTB_SERVICE(ztB_SERVICE).toInt()
        } else {
            title_tv.text = getString(R.string.EditService)
            Z_PK = intent.extras!!.getInt("Z_PK")
            ztB_SERVICE = mySqliteOpenHelper.queryZTB_SERVICE(Z_PK)!!
            // When editing, the shown date and the date wheel start at the stored date.
            currentTime = StorageTime.getTime(ztB_SERVICE.zDATE!!)
        }
        // With a stored receipt its image file is reused and shown; otherwise a fresh UUID names
        // the file a new photo would go to.
        if (!TextUtils.isEmpty(ztB_SERVICE.zRECEIPTIMAGENAME)) {
            photoName = ztB_SERVICE.zRECEIPTIMAGENAME!!
            havePhoto = true
            cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), photoName + ".p")
            receipt_iv.setImageBitmap(cameraUtils.getBitMap())
        } else {
            photoName = SystemUtil.getUUID()
            cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), photoName + ".p")
        }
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
        cost_llayot.setOnClickListener {
            if (cost_et.isEnabled) {
                cost_et.requestFocus()
                SystemUtil.showSoftInputFromWindow(this, cost_et)
                if (!TextUtils.isEmpty(cost_et.text)) cost_et.setSelection(cost_et.length())
            } else {
                setToast(getString(R.string.PleasetaptheServiceTypecelltoresettheamountinSplitServiceTypepage))
            }
        }
        type_llayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("Z_PK", Z_PK)
            // fromInt is passed unchanged here: 0 for a new row, 1 for a stored one.
            bundle.putInt("From", fromInt)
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

    override fun onResume() {
        super.onResume()
        setLock(true)
        // ServicesTypeActivity writes type, split and cost straight to the row, so it is read again.
        ztB_SERVICETYPEList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        ztB_SERVICE = mySqliteOpenHelper.queryZTB_SERVICE(Z_PK)!!
        setViewData(ztB_SERVICE)
    }

    private fun setViewData(ztB_SERVICE: ZTB_SERVICE) {
        // Read again on every call because the type screen may have added or removed split rows.
        ztB_SPLITTYPEList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        if (ztB_SERVICE.zSPLITTYPE == 0) {
            ztB_SERVICETYPEList.filter { it.z_PK == ztB_SERVICE.zREL_SERVICETYPE }
                .forEach { typename_tv.text = it.zTYPENAME }
            cost_et.isEnabled = true
        } else {
            if (!TextUtils.isEmpty(ztB_SERVICE.zNICKNAME)) {
                typename_tv.text = ztB_SERVICE.zNICKNAME
            } else {
                // The names of the split types, e.g. "Oil, Tires".
                val names = ArrayList<String>()
                ztB_SPLITTYPEList.filter { it.zREL_SERVICE == ztB_SERVICE.z_PK }.forEach { split ->
                    ztB_SERVICETYPEList.filter { it.z_PK == split.zREL_SERVICETYPE }.forEach { names.add(it.zTYPENAME!!) }
                }
                typename_tv.text = names.joinToString(", ")
            }
            // A split cost is the sum set on the split page, so the field is locked.
            cost_et.isEnabled = false
        }
        // Odometer and note are filled once, so what was typed survives a return from the type
        // or camera screens; the cost is refilled only when a split changed the stored one.
        if (isFirst) {
            odometer_et.setText(SystemUtil.numFlag(ztB_SERVICE.zODOMETER.toInt(), ztB_SERVICE.zODOMETER))
            note_et.setText(ztB_SERVICE.zNOTESTRING)
            isFirst = false
        }
        // shownCost starts as null, so the first call always fills the cost; later calls keep
        // typed text unless the stored value changed.
        if (ztB_SERVICE.zCOST != shownCost) {
            cost_et.setText(SystemUtil.numFlag(ztB_SERVICE.zCOST.toInt(), ztB_SERVICE.zCOST))
            shownCost = ztB_SERVICE.zCOST
        }
        date_tv.text = dateFormat.format(currentTime)
        datellayout.initLoopViewPosition(currentTime)
    }

    private fun saveData() {
        // Empty or non-numeric odometer text is checked and saved as 0.0; the row's own key is
        // passed along.
        if (getOdomterData(currentTime.toDouble(), ztB_AUTO, odometer_et.text.toString().toDoubleOrNull() ?: 0.0, true, 1, ztB_SERVICE.z_PK)) {
            // A split service has its types in ZTB_SPLITTYPE rows.
            if (ztB_SERVICE.zSPLITTYPE != 1 && ztB_SERVICE.zREL_SERVICETYPE == 0) {
                showErrorDialog(getString(R.string.ServiceTypecannotbeempty))
                return
            }
            if (photoNameList.size > 0) cameraUtils.deletePhotos(photoNameList)
            // Only an edit calls removeZTB_SERVICEReminder for this service, before the row is
            // updated and the reminders are set again below.
            if (fromInt == 1) mySqliteOpenHelper.removeZTB_SERVICEReminder(ztB_SERVICE)
            // A split cost is the sum set on the split page; a plain one is read without unit
            // and thousands commas, e.g. "$1,250.50" gives 1250.5.
            if (ztB_SERVICE.zSPLITTYPE == 0) {
                // A cost that does not parse, e.g. an empty field, is saved as 0.0.
                ztB_SERVICE.zCOST = cost_et.text.toString().replace(split[2], "").replace(",", "").toDoubleOrNull() ?: 0.0
            }
            ztB_SERVICE.zDATE = StorageTime.getSaveTime(currentTime)
            ztB_SERVICE.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
            ztB_SERVICE.zODOMETER = odometer_et.text.toString().toDoubleOrNull() ?: 0.0
            ztB_SERVICE.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_SERVICE.zREL_AUTO = ztB_AUTO.z_PK
            ztB_SERVICE.zNOTESTRING = note_et.text.toString()
            ztB_SERVICE.zRECEIPTIMAGENAME = if (havePhoto) cameraUtils.getPhotoName() else null
            mySqliteOpenHelper.updateZTB_SERVICE(ztB_SERVICE)
            mySqliteOpenHelper.updateZTB_AUTOOdometer(ztB_AUTO.z_PK)
            // Every type of the service gets its reminder inserted or moved to this service.
            val types = if (ztB_SERVICE.zSPLITTYPE == 0) listOf(ztB_SERVICE.zREL_SERVICETYPE)
            else ztB_SPLITTYPEList.filter { it.zREL_SERVICE == ztB_SERVICE.z_PK }.map { it.zREL_SERVICETYPE }
            // With no reminders for the auto, each type gets a new one directly; otherwise the
            // list loaded in initData is searched.
            types.forEach { if (ztB_REMINDERList.size > 0) insertOrUpdateReminder(it) else insertReminder(it) }
            if (fromInt == 0) {
                useRemainingRecord()
                setResult(2, Intent())
            }
            finish()
        }
    }

    /**
     * A reminder of the same type is updated (unless a later-odometer service already covers the
     * type); with none, a new reminder is inserted for the type.
     */
    private fun insertOrUpdateReminder(serviceType: Int) {
        // Example: reminders of types [2, 5]. For type 5, index 1 matches and is updated if
        // getReminderServiceFlag allows; for type 9, nothing matches and a reminder is inserted at
        // the last index. setReminderTime also changes the in-memory reminders it passes over, but
        // only a match is written.
        for (i in 0 until ztB_REMINDERList.size) {
            val ztB_REMINDER = ztB_REMINDERList[i]
            setReminderTime(ztB_REMINDER, serviceType)
            if (ztB_REMINDER.zREL_SERVICETYPE == serviceType) {
                if (getReminderServiceFlag(serviceType)) mySqliteOpenHelper.updateZTB_REMINDER(ztB_REMINDER)
                return
            } else if (i == ztB_REMINDERList.size - 1) {
                insertReminder(serviceType)
            }
        }
    }

    // False when a newer service (listed before this one, newest first) with an equal or higher
    // odometer already covers this type.
    private fun getReminderServiceFlag(serviceType: Int): Boolean {
        // Services of the auto from the "ZDATE" query, kept only when their odometer is at least
        // this service's.
        val services = mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
            .filter { it.zODOMETER >= ztB_SERVICE.zODOMETER }
        for (i in services.indices) {
            val service = services[i]
            // The scan stops at this service itself, so only the entries listed before it count.
            if (service.z_PK == ztB_SERVICE.z_PK) break
            if (service.zSPLITTYPE == 0) {
                if (service.zREL_SERVICETYPE == serviceType) return false
            } else if (mySqliteOpenHelper.queryZTB_SPLITTYPE()
                    .any { it.zREL_SERVICE == service.z_PK && it.zREL_SERVICETYPE == serviceType }) {
                return false
            }
        }
        return true
    }

    private fun insertReminder(serviceType: Int) {
        val reminder = ZTB_REMINDER()
        reminder.zREL_AUTO = ztB_AUTO.z_PK
        setReminderTime(reminder, serviceType)
        reminder.zREL_SERVICETYPE = serviceType
        // A new reminder starts as not ignored (0).
        reminder.zREMINDERIGNORED = 0
        mySqliteOpenHelper.insertZTB_REMINDER(reminder)
    }

    // Due the type's month interval after the service date, at 08:00:00.
    private fun setReminderTime(reminder: ZTB_REMINDER, serviceType: Int) {
        calendar.timeInMillis = StorageTime.getTime(ztB_SERVICE.zDATE!!)
        // Months are added through a lenient set, so the day can roll over: 31 January plus 1
        // month gives 3 March (2 March in a leap year); 10 November plus 3 gives 10 February of
        // the next year. first() throws if the type is not in the list.
        calendar[Calendar.MONTH] += ztB_SERVICETYPEList.filter { it.z_PK == serviceType }.first().zMONTHINTERVAL
        calendar[Calendar.HOUR_OF_DAY] = 8
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        reminder.zREMINDERTIME = StorageTime.getSaveTime(calendar.timeInMillis)
        // Every reminder written here gets unit 0, a distance before of 100.0, enabled 1 and this
        // service as its last service.
        reminder.zCURRENTODOMETERUNIT = 0
        reminder.zDISTANCEBEFORE = 100.0
        reminder.zREL_LASTSERVICE = ztB_SERVICE.z_PK
        reminder.zENABLE = 1
    }

    override fun initLayout(): Int = R.layout.addservices_activity

    override fun cancelBack() {
        // A new row was stored on open; deleting it also drops its split rows.
        if (fromInt == 0) mySqliteOpenHelper.deleteZTB_SERVICE(ztB_SERVICE)
        super.cancelBack()
    }

    /**
     * The name stored on the row, which differs from photoName when photoName is a fresh UUID.
     */
    override fun storedReceiptName(): String? = ztB_SERVICE.zRECEIPTIMAGENAME

    override fun showCameraError() {
        val dialog = DialogUtils().getNoteDialog(this)
        SystemUtil.showDialog(this, dialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
        dialog.contentTv.text = getString(R.string.CameraPermission)
        // The OK tap is handled by DismissDialogListener, which is given the dialog.
        dialog.enterTv.setOnClickListener(DismissDialogListener(dialog))
    }
}
