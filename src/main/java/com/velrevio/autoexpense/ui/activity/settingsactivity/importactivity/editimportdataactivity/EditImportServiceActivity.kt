/*
 * Edits one imported service record for a car before it is kept. On start, initData either inserts
 * a new row built from the ImportEntity in the intent, or loads an existing row by Z_PK. Each
 * onResume reloads that row and setViewData fills the form, so changes made on the service-type
 * screen show on return. saveData checks the odometer and type, writes the form back, and creates
 * or updates reminders for each service type. Cancelling deletes a row inserted here. finish
 * removes the photo files queued in photoNameList, and photo capture runs through cameraUtils with
 * file names swapped by updatePhotoName and onActivityResult.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity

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
import com.velrevio.autoexpense.entity.ImportEntity
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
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
import java.util.Calendar

class EditImportServiceActivity : BaseActivity() {
    lateinit var ztB_SERVICE: ZTB_SERVICE
    lateinit var ztB_AUTO: ZTB_AUTO
    var calendar: Calendar = Calendar.getInstance()
    lateinit var ztB_SERVICETYPEList: ArrayList<ZTB_SERVICETYPE>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_REMINDERList: ArrayList<ZTB_REMINDER>
    /**
     * Key of the service row being edited. initData sets it from the insert result or from the
     * intent; onResume uses it to reload the row, and it is passed to the type screen.
     */
    var Z_PK: Int = 0
    /**
     * Selects branches in setViewData, saveData and finish. With 1, the odometer is shown from the
     * service row and a cancel keeps the stored receipt file. With 0, the car's odometer is shown
     * and a cancel deletes the current photo name as well.
     */
    var fromInt: Int = 1
    /**
     * True only when initData inserted a row from import data; cancelBack then deletes that row
     * again.
     */
    var isInsert: Boolean = false
    lateinit var ztB_SPLITTYPEList: ArrayList<ZTB_SPLITTYPE>
    /**
     * Set by cancelBack so that finish deletes queued photo files only when the screen is left
     * without saving.
     */
    var isCancel = false
    /**
     * Form date in epoch milliseconds. It is converted to the stored form with
     * StorageTime.getSaveTime on save.
     */
    var currentTime: Long = System.currentTimeMillis()
    /**
     * The car's currency string split on "--". Index 2 is the money unit shown in and stripped
     * from the cost field, so zCURRENCY must have at least three parts.
     */
    lateinit var split: List<String>
    lateinit var dateFormat: SimpleDateFormat
    /**
     * Base name of the current receipt file without its ".p" suffix. Every name handed to
     * cameraUtils or queued for deletion appends ".p".
     */
    var photoName: String = ""
    lateinit var cameraUtils: CameraUtils
    lateinit var photoDialogView: View
    lateinit var photoDialog: AlertDialog
    lateinit var dateWindowView: View
    lateinit var dateUpWindow: PopupWindow
    lateinit var datellayout: DateLoopView
    /**
     * Whether a receipt image is shown; saveData keeps the image name only when this is true.
     */
    var havePhoto: Boolean = false
    /**
     * Odometer and note are filled from the row only on the first setViewData, so user edits
     * survive later resumes.
     */
    var isFirst: Boolean = true
    var savePhoto: Boolean = false
    var moneyUnit: String = ""
    /**
     * File names, ".p" included, that are queued for deletion: photos replaced by a new capture or
     * removed in the photo dialog.
     */
    var photoNameList = ArrayList<String>()
    /**
     * The photo name in use before the latest camera or gallery request, so onActivityResult can
     * restore it if that request is cancelled.
     */
    private var pendingPhotoName: String? = null

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this@EditImportServiceActivity, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        ztB_SERVICETYPEList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        // first() throws NoSuchElementException when no car has the autoZPK key.
        val autoPK = intent.extras!!.getInt("autoZPK")
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.z_PK == autoPK }.first()
        ztB_REMINDERList = mySqliteOpenHelper.queryZTB_REMINDER(ztB_AUTO.z_PK)
        val serviceEntity = intent.extras!!.getParcelable<ImportEntity>("data")
        split = ztB_AUTO.zCURRENCY!!.split("--")
        moneyUnit = split[2]
        title_tv.text = getString(R.string.EditService)
        // With a "data" ImportEntity, a row is inserted at once so the type screen and onResume
        // can read it by Z_PK. Without one, the row must already exist under the intent's Z_PK, or
        // the !! fails.
        if (serviceEntity != null) {
            ztB_SERVICE = ZTB_SERVICE()
            ztB_SERVICE.zREL_AUTO = ztB_AUTO.z_PK
            // importDateFlag picks the imported date, used as a number as-is, over the current
            // time passed through StorageTime.getSaveTime.
            if (serviceEntity.importDateFlag) {
                ztB_SERVICE.zDATE = serviceEntity.importDate.toDouble()
            } else {
                ztB_SERVICE.zDATE = StorageTime.getSaveTime(currentTime)
            }
            // An empty or unparsable odometer becomes 0.0; for example "12a" gives 0.0. The cost
            // below has no such fallback and must parse as a number.
            if (!TextUtils.isEmpty(serviceEntity.importOdomter))
                try {
                    ztB_SERVICE.zODOMETER = serviceEntity.importOdomter.toDouble()
                } catch (e: Exception) {
                    ztB_SERVICE.zODOMETER = 0.0
                }
            else
                ztB_SERVICE.zODOMETER = 0.0
            ztB_SERVICE.zCOST = serviceEntity.importCost.toDouble()
            ztB_SERVICE.zNOTESTRING = serviceEntity.note
            // The type is matched by exact name and the first match wins. With no match,
            // zREL_SERVICETYPE is not set here.
            if (!TextUtils.isEmpty(serviceEntity.importName)) {
                for (i in 0 until ztB_SERVICETYPEList.size) {
                    val ztB_SERVICETYPE = ztB_SERVICETYPEList[i]
                    if (ztB_SERVICETYPE.zTYPENAME!! == serviceEntity.importName) {
                        ztB_SERVICE.zREL_SERVICETYPE = ztB_SERVICETYPE.z_PK
                        break
                    }
                }
            }
            ztB_SERVICE.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            // The insert returns the new row id, which becomes Z_PK for all later reloads.
            Z_PK = mySqliteOpenHelper.insertZTB_SERVICE(ztB_SERVICE).toInt()
            isInsert = true
        } else {
            Z_PK = intent.extras!!.getInt("Z_PK")
            ztB_SERVICE = mySqliteOpenHelper.queryZTB_SERVICE(Z_PK)!!
        }
        // An existing receipt name is reused so its stored image shows. Otherwise a fresh UUID
        // name is prepared for a future photo; both files live in icons_local with a ".p" suffix.
        if (!TextUtils.isEmpty(ztB_SERVICE.zRECEIPTIMAGENAME)) {
            photoName = ztB_SERVICE.zRECEIPTIMAGENAME!!
            havePhoto = true
            cameraUtils = CameraUtils(
                this@EditImportServiceActivity,
                File("/data/data/com.velrevio.autoexpense/databases/icons_local"),
                photoName + ".p"
            )
            receipt_iv.setImageBitmap(cameraUtils.getBitMap())
        } else {
            photoName = SystemUtil.getUUID()
            cameraUtils = CameraUtils(
                this@EditImportServiceActivity,
                File("/data/data/com.velrevio.autoexpense/databases/icons_local"),
                photoName + ".p"
            )
        }
    }

    override fun initView() {
        super.initView()
        // The popup must exist before the date row's click handler or windowChange can touch it.
        initDateUpWindow()
        setSoftInput(root_llayout)
        // zODOMETERUNIT 1 shows miles; any other value shows km.
        odometerunit_tv.text =
            getString(if (ztB_SETTINGS.zODOMETERUNIT == 1) R.string.mi else R.string.km)
        // The cost field gets the currency unit and the settings' decimal count; the odometer
        // field below allows no decimals.
        EdittextUtils.setMoneyUnitEditText(
            cost_et,
            split[2],
            ztB_SETTINGS.zCOSTDIGITALDECIMAL
        )
        EdittextUtils.setDecimalEditText(odometer_et, 0)
        setOnClickListener()
        initPhotoDialog()
    }

    private fun setOnClickListener() {
        cancel_tv.setOnClickListener {
            cancelBack()
        }
        save_tv.setOnClickListener {
            saveData()
        }
        // The cost field is disabled for split services, so tapping it then only shows a toast
        // pointing to the split page.
        cost_llayot.setOnClickListener {
            if (cost_et.isEnabled) {
                cost_et.requestFocus()
                SystemUtil.showSoftInputFromWindow(this@EditImportServiceActivity, cost_et)
                if (!TextUtils.isEmpty(cost_et.text)) {
                    cost_et.setSelection(cost_et.length())
                }
            } else {
                setToast(getString(R.string.PleasetaptheServiceTypecelltoresettheamountinSplitServiceTypepage))
            }
        }
        // "From" = 1 is passed only for rows that already existed. For inserted rows an entry with
        // an empty key is put instead, so no "From" key is present.
        type_llayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("Z_PK", Z_PK)
            if (!isInsert)
                bundle.putInt("From", 1)
            else
                bundle.putInt("", 0)
            startActivityIntent(ServicesTypeActivity::class.java, bundle)
        }
        date_llayout.setOnClickListener {
            // The keyboard is hidden first because windowChange dismisses the popup while the
            // keyboard shows.
            KeyboardUtil.hideInput(cost_et, this@EditImportServiceActivity)
            showUpWindow(dateUpWindow, root_llayout)
        }
        // updatePhotoName runs before each camera or gallery request, so the new image gets a
        // fresh name and the old one is queued.
        camera_iv.setOnClickListener {
            updatePhotoName()
            cameraUtils.takePhoto()
        }
        photo_iv.setOnClickListener {
            updatePhotoName()
            cameraUtils.choosePhoto()
        }
        receipt_iv.setOnClickListener {
            if (havePhoto)
                SystemUtil.showDialog(photoDialog, this@EditImportServiceActivity, 0.9, 0, 80)
        }
    }

    private fun initDateUpWindow() {
        dateWindowView = layoutInflater.inflate(R.layout.date_popwindow, null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        datellayout.initLoopView(SystemUtil.getSystemLanguageLocale(), getString(R.string.Year))
        // Each wheel change updates both the label and currentTime, and saveData stores
        // currentTime.
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                date_tv.text = dateFormat.format(dateTime)
                currentTime = dateTime
            }
        })
    }

    private fun initPhotoDialog() {
        photoDialogView = LayoutInflater.from(this@EditImportServiceActivity).inflate(R.layout.photo_dialog, null,)
        photoDialog = AlertDialog.Builder(this@EditImportServiceActivity,R.style.dialogNoBg)
            .setView(photoDialogView)
            .setCancelable(false)
            .create()
        // Deleting clears the image and havePhoto, so saveData writes a null image name. The file
        // is only queued and is removed later on save or cancel.
        photoDialogView.findViewById<TextView>(R.id.deletephoto_tv).setOnClickListener {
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
            val bundle: Bundle = Bundle()
            // ViewImageActivity receives the base name without the ".p" suffix.
            bundle.putString("photoName", photoName)
            startActivityIntent(ViewImageActivity::class.java, bundle)
            photoDialog.dismiss()
        }
    }

    override fun onResume() {
        super.onResume()
        setLock(true)
        // The type list and row are reread on every resume because ServicesTypeActivity may change
        // the row's type, split or cost.
        ztB_SERVICETYPEList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        ztB_SERVICE = mySqliteOpenHelper.queryZTB_SERVICE(Z_PK)!!
        setViewData(ztB_SERVICE)
    }

    private fun setViewData(ztB_SERVICE: ZTB_SERVICE) {
        ztB_SPLITTYPEList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        // The date is read from the stored row on the first resume only, so a date picked in the
        // popup survives a return from the type or camera screens.
        if (fromInt != 0 && isFirst)
            currentTime = StorageTime.getTime(ztB_SERVICE.zDATE!!)
        // zSPLITTYPE 0 means one type: its name is looked up and the cost stays editable. Any
        // other value shows the nickname, or else the names of this service's split rows joined,
        // so "Oil" and "Filter" give "Oil, Filter". In that case the cost is locked.
        if (ztB_SERVICE.zSPLITTYPE == 0) {
            for (i in 0 until ztB_SERVICETYPEList.size) {
                if (ztB_SERVICETYPEList[i].z_PK == ztB_SERVICE.zREL_SERVICETYPE) {
                    typename_tv.text = ztB_SERVICETYPEList[i].zTYPENAME
                    break
                }
            }
            cost_et.isEnabled = true
        } else {
            if (!TextUtils.isEmpty(ztB_SERVICE.zNICKNAME)) {
                typename_tv.text = ztB_SERVICE.zNICKNAME
            } else {
                var split_tv = StringBuilder()
                for (i in 0 until ztB_SPLITTYPEList.size) {
                    if (ztB_SPLITTYPEList[i].zREL_SERVICE == ztB_SERVICE.z_PK) {
                        // A comma goes only before names after the first.
                        if (split_tv.length > 0) {
                            ztB_SERVICETYPEList.filter { it.z_PK == ztB_SPLITTYPEList[i].zREL_SERVICETYPE }
                                .forEach {
                                    split_tv.append(", " + it.zTYPENAME)
                                }
                        } else
                            ztB_SERVICETYPEList.filter { it.z_PK == ztB_SPLITTYPEList[i].zREL_SERVICETYPE }
                                .forEach {
                                    split_tv.append(it.zTYPENAME)
                                }
                    }
                }
                typename_tv.text = split_tv.toString()
            }
            cost_et.isEnabled = false
        }
        if (isFirst) {
            if (fromInt == 0)
                odometer_et.setText(ztB_AUTO.zODOMETER.toString())
            else
                odometer_et.setText(
                    SystemUtil.numFlag(
                        ztB_SERVICE.zODOMETER.toInt(),
                        ztB_SERVICE.zODOMETER
                    )
                )
            note_et.setText(ztB_SERVICE.zNOTESTRING)
            isFirst = false
        }
        // Cost is rewritten on every resume because the split page may have changed it.
        cost_et.setText(SystemUtil.numFlag(ztB_SERVICE.zCOST.toInt(), ztB_SERVICE.zCOST))
        date_tv.text = dateFormat.format(currentTime)
        // Keeps the popup's wheels on the shown date.
        datellayout.initLoopViewPosition(currentTime)
    }

    private fun saveData() {
        // Unparsable odometer text counts as 0.0. When this check returns false, nothing is saved
        // and the screen stays open.
        val odometerData = getOdomterData(
            currentTime.toDouble(),
            ztB_AUTO,
            odometer_et.text.toString().toDoubleOrNull() ?: 0.0,
            true,
            1,
            ztB_SERVICE.z_PK
        )
        if (odometerData) {
            // Only non-split services need a type; zREL_SERVICETYPE 0 counts as none.
            if (ztB_SERVICE.zSPLITTYPE != 1) {
                if (ztB_SERVICE.zREL_SERVICETYPE == 0) {
                    showErrorDialog(getString(R.string.ServiceTypecannotbeempty))
                    return
                }
            }
            // Queued files are deleted only once the checks above have passed.
            if (photoNameList.size > 0) {
                cameraUtils.deletePhotos(photoNameList)
            }
            if (fromInt == 1)
                mySqliteOpenHelper.removeZTB_SERVICEReminder(ztB_SERVICE)
            // For single-type services, the cost is parsed after stripping the unit and commas:
            // with unit "$", "$1,234.50" becomes "1234.50" and then 1234.5. Empty text gives 0.0.
            // Split services keep the stored cost.
            if (ztB_SERVICE.zSPLITTYPE == 0) {
                val costStrig = cost_et.text.toString().replace(split[2] + "", "")
                    .replace(",", "")
                ztB_SERVICE.zCOST = costStrig.toDoubleOrNull() ?: 0.0
            }
            ztB_SERVICE.zDATE = StorageTime.getSaveTime(currentTime)
            // The create date is reset to now on every save.
            ztB_SERVICE.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
            ztB_SERVICE.zODOMETER = odometer_et.text.toString().toDoubleOrNull() ?: 0.0
            ztB_SERVICE.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_SERVICE.zREL_AUTO = ztB_AUTO.z_PK
            ztB_SERVICE.zNOTESTRING = note_et.text.toString()
            // With a photo, cameraUtils' current file name is stored; otherwise the image name is
            // cleared.
            if (havePhoto) {
                ztB_SERVICE.zRECEIPTIMAGENAME = cameraUtils.getPhotoName()
            } else {
                ztB_SERVICE.zRECEIPTIMAGENAME = null
            }
            mySqliteOpenHelper.updateZTB_SERVICE(ztB_SERVICE)
            // If the car has reminders, each type of this service goes through
            // insertOrUpdateReminder; with none, one reminder is inserted per type. Split services
            // use one type per split row of this service from the list loaded in setViewData.
            if (ztB_REMINDERList.size > 0) {
                if (ztB_SERVICE.zSPLITTYPE == 0) {
                    insertOrUpdateReminder(ztB_SERVICE.zREL_SERVICETYPE)
                } else if (ztB_SERVICE.zSPLITTYPE == 1) {
                    var realm_splitType: ZTB_SPLITTYPE
                    for (j in 0 until ztB_SPLITTYPEList.size) {
                        realm_splitType = ztB_SPLITTYPEList[j]
                        if (realm_splitType.zREL_SERVICE == ztB_SERVICE.z_PK)
                            insertOrUpdateReminder(realm_splitType.zREL_SERVICETYPE)
                    }
                }
            } else {
                if (ztB_SERVICE.zSPLITTYPE == 0) {
                    insertReminder(ztB_SERVICE.zREL_SERVICETYPE)
                } else if (ztB_SERVICE.zSPLITTYPE == 1) {
                    var realm_splitType: ZTB_SPLITTYPE
                    for (j in 0 until ztB_SPLITTYPEList.size) {
                        realm_splitType = ztB_SPLITTYPEList[j]
                        if (realm_splitType.zREL_SERVICE == ztB_SERVICE.z_PK)
                            insertReminder(realm_splitType.zREL_SERVICETYPE)
                    }
                }
            }
            // Result code 1 with the service key tells the caller the row was saved.
            val intent = Intent()
            intent.putExtra("serviceZpk", ztB_SERVICE.z_PK)
            setResult(1, intent)
            finish()
        }
    }

    /**
     * Walks the car's reminders: a reminder of the same type is updated (only when no
     * later-odometer service already covers the type) and the loop stops; if the last reminder is
     * reached without a match, a new reminder is inserted for the type.
     */
    private fun insertOrUpdateReminder(serviceType: Int) {
        var ztB_REMINDER: ZTB_REMINDER
        for (i in 0 until ztB_REMINDERList.size) {
            ztB_REMINDER = ztB_REMINDERList[i]
            // first() throws if serviceType is not in the type list.
            val timeInterval = ztB_SERVICETYPEList.filter { it.z_PK == serviceType }.first()
                .zMONTHINTERVAL
            // Due time is the service date plus the type's month interval, at 08:00:00. A 10 March
            // service with a 6-month interval gives 10 September at 08:00, and a month past
            // December rolls into the next year. These fields are set on every reminder object
            // visited, but only a matching one is written.
            calendar.timeInMillis = StorageTime.getTime(ztB_SERVICE.zDATE!!)
            calendar[Calendar.MONTH] += timeInterval
            calendar[Calendar.HOUR_OF_DAY] = 8
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            ztB_REMINDER.zREMINDERTIME = StorageTime.getSaveTime(calendar.timeInMillis)
            ztB_REMINDER.zCURRENTODOMETERUNIT = 0
            ztB_REMINDER.zDISTANCEBEFORE = 100.0
            ztB_REMINDER.zREL_LASTSERVICE = ztB_SERVICE.z_PK
            ztB_REMINDER.zENABLE = 1
            // A matching reminder ends the walk even when getReminderServiceFlag returns false and
            // nothing is updated.
            if (ztB_REMINDER.zREL_SERVICETYPE == serviceType) {
                if (getReminderServiceFlag(serviceType))
                    mySqliteOpenHelper.updateZTB_REMINDER(ztB_REMINDER)
                return
            } else if (i == ztB_REMINDERList.size - 1) {
                insertReminder(serviceType)
            }
        }
    }

    // False when another service with an equal or higher odometer already covers this service type
    private fun getReminderServiceFlag(serviceType: Int): Boolean {
        var flag = true
        // The car's services are queried with "ZDATE" and 0, then only those with an odometer at
        // least this service's are kept.
        val ztB_SERVICEList =
            mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0).filter {
                it.zODOMETER >= ztB_SERVICE.zODOMETER
            }
        for (i in ztB_SERVICEList.indices) {
            val ztB_SERVICE = ztB_SERVICEList[i]
            // If this service is first in the filtered list, the search stops and true is
            // returned; further down the list it is just skipped.
            if (this.ztB_SERVICE.z_PK == ztB_SERVICE.z_PK) {
                if (i == 0)
                    break
                continue
            }
            if (ztB_SERVICE.zSPLITTYPE == 0) {
                if (ztB_SERVICE.zREL_SERVICETYPE == serviceType) {
                    flag = false
                    break
                }
            } else {
                // A split service counts when any of its split rows has the type.
                val ztB_SPLITTYPEList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
                    .filter { it.zREL_SERVICE == ztB_SERVICE.z_PK }
                if (ztB_SPLITTYPEList.filter { it.zREL_SERVICETYPE == serviceType }.size > 0) {
                    flag = false
                    break
                }
            }
        }
        return flag
    }

    /**
     * Builds an enabled, not-ignored reminder for the type and links it to this service. Its due
     * time uses the same rule as insertOrUpdateReminder: service date plus month interval, at
     * 08:00:00.
     */
    fun insertReminder(serviceType: Int) {
        val reminder = ZTB_REMINDER()
        reminder.zREL_AUTO = ztB_AUTO.z_PK
        val serviceTypeData =
            ztB_SERVICETYPEList.filter { it.z_PK == serviceType }.first()
        calendar.timeInMillis = StorageTime.getTime(ztB_SERVICE.zDATE!!)
        calendar[Calendar.MONTH] += serviceTypeData.zMONTHINTERVAL
        calendar[Calendar.HOUR_OF_DAY] = 8
        calendar[Calendar.MINUTE] = 0
        calendar[Calendar.SECOND] = 0
        reminder.zREMINDERTIME = StorageTime.getSaveTime(calendar.timeInMillis)
        reminder.zCURRENTODOMETERUNIT = 0
        reminder.zDISTANCEBEFORE = 100.0
        reminder.zREL_LASTSERVICE = ztB_SERVICE.z_PK
        reminder.zREL_SERVICETYPE = serviceType
        reminder.zENABLE = 1
        reminder.zREMINDERIGNORED = 0
        mySqliteOpenHelper.insertZTB_REMINDER(reminder)
    }

    override fun initLayout(): Int {
        return R.layout.addservices_activity
    }

    override fun windowChange() {
        super.windowChange()
        // The date popup is closed whenever the soft keyboard is showing, so the two never
        // overlap.
        if (SystemUtil.isSoftShowing(this@EditImportServiceActivity)) {
            if (dateUpWindow.isShowing)
                dateUpWindow.dismiss()
        }
    }

    override fun finish() {
        if (dateUpWindow.isShowing) dateUpWindow.dismiss()
        // On cancel with fromInt 1, the stored receipt is taken off the queue and an unsaved
        // current name is added. With stored "A" and a new photo "B", "A.p" is kept and "B.p"
        // deleted. With fromInt 0, the current photo file is deleted too.
        if (isCancel) {
            if (fromInt == 0) {
                photoNameList.add(photoName + ".p")
                if (photoNameList.size > 0) {
                    cameraUtils.deletePhotos(photoNameList)
                }
            } else {
                if (photoNameList.contains(ztB_SERVICE.zRECEIPTIMAGENAME + ".p")) photoNameList.remove(
                    ztB_SERVICE.zRECEIPTIMAGENAME + ".p"
                )
                if (photoName + ".p" != ztB_SERVICE.zRECEIPTIMAGENAME + ".p") photoNameList.add(
                    photoName + ".p"
                )
                if (photoNameList.size > 0) {
                    cameraUtils.deletePhotos(photoNameList)
                }
            }

        }
        super.finish()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // cameraUtils handles the permission result; on its error callback a centered note dialog
        // shows the camera permission text.
        cameraUtils.PermissionsResult(
            requestCode,
            permissions,
            grantResults,
            object : CameraUtils.CameraErrorListerer {
                override fun error() {
                    val dialog = DialogUtils().getNoteDialog(this@EditImportServiceActivity)
                    SystemUtil.showDialog(
                        this@EditImportServiceActivity,
                        dialog.dialog,
                        intArrayOf(Gravity.CENTER),
                        0.7f, 0f, 0f, 0f
                    )
                    dialog.contentTv.text = getString(R.string.CameraPermission)
                    dialog.enterTv.setOnClickListener {
                        dialog.dialog.dismiss()
                    }
                }
            },
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setLock(false)
        mEditor?.putBoolean("isbackground", false)
        mEditor?.commit()
        // cameraUtils puts the picked or captured image into receipt_iv.
        cameraUtils.onResult(requestCode, resultCode, data, cameraUtils.getImgUri(), receipt_iv)
        // -1 is Activity.RESULT_OK. When the request is cancelled while a photo exists, the
        // previous name is restored and taken back off the deletion queue, so the old receipt
        // stays.
        if (resultCode == -1) {
            savePhoto = true
            havePhoto = true
        } else {
            savePhoto = false
            val previousName = pendingPhotoName
            if (havePhoto && previousName != null) {
                photoNameList.remove(previousName + ".p")
                photoName = previousName
                cameraUtils.setPhotoName(photoName + ".p")
            }
        }
        // Cleared so a later result cannot restore a name from an earlier request.
        pendingPhotoName = null
    }

    private fun updatePhotoName() {
        // The current name is queued only once, then remembered as pending before a fresh UUID
        // name is handed to cameraUtils.
        if (!photoNameList.contains(photoName + ".p"))
            photoNameList.add(photoName + ".p")
        pendingPhotoName = photoName
        photoName = SystemUtil.getUUID()
        cameraUtils.setPhotoName(photoName + ".p")
    }

    override fun onBackPressed() {
        cancelBack()
    }

    private fun cancelBack() {
        // A row inserted by initData is deleted so a cancelled import leaves no service behind;
        // the back button takes the same path.
        if (isInsert)
            mySqliteOpenHelper.deleteZTB_SERVICE(ztB_SERVICE)
        isCancel = true
        finish()
    }

}
