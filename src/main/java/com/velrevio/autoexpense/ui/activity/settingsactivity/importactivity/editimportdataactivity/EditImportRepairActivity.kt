/*
 * Edits one repair expense for a vehicle: either an imported entry, which initData builds and
 * inserts into the database at once, or an existing row loaded by its key. onResume re-reads the
 * row and the repair types on every resume and redraws them through setViewData, so changes stored
 * while ServicesTypeActivity was open appear on return. saveData checks the odometer and the
 * repair type, copies the form into the row, updates it and returns the row key with result code
 * 2. cancelBack deletes a row that was inserted on import, and finish then clears unused receipt
 * files. The photo fields are shared between the camera callbacks, the photo dialog, saving and
 * finishing.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity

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
import com.velrevio.autoexpense.entity.ImportEntity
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

class EditImportRepairActivity : BaseActivity() {
    /**
     * Key of the repair row on screen; it comes from the insert or the "Z_PK" extra, onResume
     * re-reads the row with it, and it is passed on to the type screen.
     */
    var Z_PK: Int = 0
    lateinit var ztB_AUTO: ZTB_AUTO
    /**
     * Chosen date in milliseconds; it starts as now, is replaced by the stored date on the first
     * setViewData, follows the date picker, and is converted with StorageTime on save.
     */
    var currentTime: Long = System.currentTimeMillis()
    var moneyUnit: String = ""
    lateinit var ztB_REPAIR: ZTB_REPAIR
    /**
     * Parts of the vehicle currency string split on "--"; only index 2 is used, as the money
     * symbol, so the string needs at least three parts, e.g. "a--b--$" gives "$".
     */
    lateinit var split: List<String>
    lateinit var ztB_SETTINGS:ZTB_SETTINGS
    lateinit var repairTypeList:ArrayList<ZTB_REPAIRTYPE>
    lateinit var dateWindowView:View
    lateinit var dateUpWindow:PopupWindow
    /**
     * Stays 1 in this class, so the first setViewData takes the stored date and finish takes the
     * branch that keeps the stored receipt file.
     */
    var fromInt = 1
    lateinit var datellayout:DateLoopView
    lateinit var dateFormat: SimpleDateFormat
    /**
     * Base name of the current receipt image; the file itself is always addressed as photoName +
     * ".p".
     */
    var photoName: String = ""
    lateinit var photoDialogView:View
    lateinit var photoDialog:AlertDialog
    var savePhoto = false
    /**
     * Decides whether tapping the receipt opens the photo dialog and whether saving keeps an image
     * name.
     */
    var havePhoto: Boolean = false
    lateinit var cameraUtils: CameraUtils
    /**
     * Set only by cancelBack, so finish clears photo files only when the user cancels.
     */
    var isCancel: Boolean = false
    var isInsert: Boolean = false
    /**
     * Limits the loading of the date, odometer and note to the first setViewData, so edits survive
     * a trip to the type screen.
     */
    var isFirst: Boolean = true
    /**
     * Names, with the ".p" suffix, of receipt images replaced during this session; they are
     * deleted on save or on cancel.
     */
    var photoNameList:ArrayList<String> = ArrayList()

    override fun initData() {
        super.initData()
        dateFormat = DateFormatUtils.getYeartoDay(this, false)
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        // The "autoZPK" extra is required: the !! throws if extras are missing, and first() throws
        // if no vehicle has that key.
        val z_PK = intent.extras!!.getInt("autoZPK")
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter {
            it.z_PK == z_PK
        }.first()
        // A "data" extra marks the import path; without it, the row is loaded by the "Z_PK" extra
        // instead.
        val importEntity: ImportEntity? = intent.extras!!.getParcelable("data") as ImportEntity?
        split = ztB_AUTO.zCURRENCY!!.split("--")
        moneyUnit = split[2]
        title_tv.text = getString(R.string.EditRepair)
        if (importEntity!=null){
            // Imported entries are stored right away and removed again if the user cancels
            ztB_REPAIR = ZTB_REPAIR()
            ztB_REPAIR.zREL_AUTO = ztB_AUTO.z_PK
            // The imported date is stored as given only when importDateFlag is set; otherwise the
            // current time is converted for storage.
            if (importEntity.importDateFlag){
                ztB_REPAIR.zDATE = importEntity.importDate.toDouble()
            }else{
                ztB_REPAIR.zDATE = StorageTime.getSaveTime(currentTime)
            }
            if (!TextUtils.isEmpty(importEntity.importOdomter)){
                try {
                    ztB_REPAIR.zODOMETER = importEntity.importOdomter.toDouble()
                }catch (e:Exception){
                    ztB_REPAIR.zODOMETER = 0.0
                }
            }else{
                ztB_REPAIR.zODOMETER = 0.0
            }
            ztB_REPAIR.zCOST = importEntity.importCost.toDouble()
            ztB_REPAIR.zNOTESTRING = importEntity.note
            // The repair type is matched by exact name and the first match wins; with no match the
            // type is left as the new object had it, and saveData rejects a type of 0.
            if (!TextUtils.isEmpty(importEntity.importName)){
                for (repairTypeBean in repairTypeList){
                    if (repairTypeBean.zTYPENAME!!.equals(importEntity.importName)){
                        ztB_REPAIR.zREL_REPAIRTYPE = repairTypeBean.z_PK
                        break
                    }
                }
            }
            ztB_REPAIR.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            // The insert result becomes the key, so later reads and the type screen work on the
            // stored row.
            Z_PK = mySqliteOpenHelper.insertZTB_REPAIR(ztB_REPAIR).toInt()
            isInsert = true
        }else{
            Z_PK = intent.extras!!.getInt("Z_PK")
            ztB_REPAIR = mySqliteOpenHelper.queryZTB_REPAIR(Z_PK)
        }
        // A stored receipt is shown at once; otherwise a fresh UUID is reserved so a new photo
        // gets its own file in the same folder.
        if (!TextUtils.isEmpty(ztB_REPAIR.zRECEIPTIMAGENAME)){
            photoName = ztB_REPAIR.zRECEIPTIMAGENAME!!
            havePhoto = true
            cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), photoName + ".p")
            receipt_iv.setImageBitmap(cameraUtils.bitMap)
        }else{
            photoName = SystemUtil.getUUID()
            cameraUtils = CameraUtils(this, File("/data/data/com.velrevio.autoexpense/databases/icons_local"), photoName+ ".p")
        }

    }

    override fun initView() {
        super.initView()
        type_tv.text = getString(R.string.RepairTyp)
        initDateUpWindow()
        setSoftInput(root_llayout)
        // Unit 1 shows miles, 2 and any other value show kilometres.
        odometerunit_tv.text = when(ztB_SETTINGS.zODOMETERUNIT){
            1 -> getString(R.string.mi)
            2 -> getString(R.string.km)
            else -> getString(R.string.km)
        }
        EdittextUtils.setMoneyUnitEditText(cost_et,split[2],2)
        EdittextUtils.setDecimalEditText(odometer_et,0)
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

        // setViewData disables the cost field for split records, whose amount is set on the split
        // screen, so a tap only shows a hint.
        cost_llayot.setOnClickListener {
            if (cost_et.isEnabled) {
                cost_et.requestFocus()
                SystemUtil.showSoftInputFromWindow(this, cost_et)
                if (!TextUtils.isEmpty(cost_et.text))
                    cost_et.setSelection(cost_et.length())
            }else{
                setToast(getString(R.string.PleasetaptheRepairTypecelltoresettheamountinSplitRepairTypepage))
            }
        }

        // "From" is 2 for an imported row and 3 for an existing one, and the date popup is closed
        // before leaving.
        type_llayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putInt("Z_PK",Z_PK)
            if (isInsert){
                bundle.putInt("From",2)
            }else{
                bundle.putInt("From",3)
            }
            if (dateUpWindow.isShowing)
                dateUpWindow.dismiss()
            startActivityIntent(ServicesTypeActivity::class.java,bundle)
        }

        date_llayout.setOnClickListener {
            // The keyboard is hidden first because windowChange closes the date popup whenever the
            // keyboard is showing.
            KeyboardUtil.hideInput(cost_et,this)
            showUpWindow(dateUpWindow,root_llayout)
            datellayout.initLoopViewPosition(currentTime)
        }

        camera_iv.setOnClickListener {
            cameraUtils.takePhoto()
        }

        photo_iv.setOnClickListener {
            cameraUtils.choosePhoto()
        }

        // Without a photo there is nothing to view or delete, so the tap is ignored.
        receipt_iv.setOnClickListener {
            if (havePhoto) {
                SystemUtil.showDialog(photoDialog,this, 0.9, Gravity.NO_GRAVITY, Gravity.BOTTOM)
            }
        }
    }

    private fun initPhotoDialog() {
        photoDialogView = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null)
        photoDialog = AlertDialog.Builder(this, R.style.dialogNoBg)
                .setView(photoDialogView)
                .setCancelable(false)
                .create()
        photoDialogView.findViewById<TextView>(R.id.deletephoto_tv).setOnClickListener {
            // The photo is only marked for deletion here, and a new photo gets a fresh name. The
            // file goes when the entry is saved.
            savePhoto = false
            havePhoto = false
            updatePhotoName()
            photoDialog.dismiss()
            receipt_iv.setImageDrawable(null)

        }
        photoDialogView.findViewById<TextView>(R.id.deletecancel_tv).setOnClickListener {
            photoDialog.dismiss()
        }
        // The viewer gets the base name without the ".p" suffix.
        photoDialogView.findViewById<TextView>(R.id.viewphoto_tv).setOnClickListener {
            val bundle = Bundle()
            bundle.putString("photoName",photoName)
            startActivityIntent(ViewImageActivity::class.java,bundle)
            photoDialog.dismiss()
        }
    }

    /**
     * For a single-type record the name comes from repairTypeList; for a split record it is the
     * nickname or, if blank, the type names of every split row linked to this repair joined by ",
     * ", e.g. two rows give "Oil, Brakes".
     */
    private fun setViewData(ztB_REPAIR: ZTB_REPAIR) {
        val ztb_splittypes = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        // Only the first call loads the stored date, so a date picked before visiting the type
        // screen is not overwritten.
        if (fromInt!=0 && isFirst){
            currentTime = StorageTime.getTime(ztB_REPAIR.zDATE!!)
        }
        if (ztB_REPAIR.zSPLITTYPE == 0 ){
            for (i in 0..repairTypeList.size-1){
                if (repairTypeList[i].z_PK == ztB_REPAIR.zREL_REPAIRTYPE){
                    typename_tv.text = repairTypeList[i].zTYPENAME
                    break
                }
            }
            cost_et.isEnabled = true
        }else{
            cost_et.isEnabled = false
            if (!TextUtils.isEmpty(ztB_REPAIR.zNICKNAME)){
                typename_tv.text = ztB_REPAIR.zNICKNAME
            }else{
                val sb = StringBuilder()
                for (j in 0..ztb_splittypes.size-1){
                    if (ztb_splittypes[j].zREL_REPAIR == ztB_REPAIR.z_PK){
                        // A separator is added only once the builder holds a name, so the list
                        // never starts with ", ".
                        if (sb.length>0){
                            repairTypeList.filter {
                                it.z_PK == ztb_splittypes[j].zREL_REPAIRTYPE
                            }.forEach {
                                sb.append(", " +
                                        "${it.zTYPENAME}")
                            }
                        }else{
                            repairTypeList.filter {
                                it.z_PK == ztb_splittypes[j].zREL_REPAIRTYPE
                            }.forEach {
                                sb.append("${it.zTYPENAME}")
                            }
                        }

                    }
                }
                typename_tv.text = sb
            }
        }
        if (isFirst) {
            odometer_et.setText(SystemUtil.numFlag(ztB_REPAIR.zODOMETER.toInt(),ztB_REPAIR.zODOMETER))
            note_et.setText(ztB_REPAIR.zNOTESTRING)
            isFirst = false

        }
        // Cost is refreshed on every call because the split screen can change the stored amount.
        cost_et.setText(SystemUtil.numFlag(ztB_REPAIR.zCOST.toInt(),ztB_REPAIR.zCOST))
        date_tv.text = dateFormat.format(currentTime)
        datellayout.initLoopViewPosition(currentTime)
    }

    private fun initDateUpWindow() {
        dateWindowView = layoutInflater.inflate(R.layout.date_popwindow,null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height.
        dateUpWindow = PopupWindow(dateWindowView,-1,-2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        val locale = SystemUtil.getSystemLanguageLocale()
        val year = getString(R.string.Year)
        datellayout.initLoopView(locale,year)
        // Each wheel change updates both the label and currentTime, which saveData stores.
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener{
            override fun timeChange(dateTime: Long) {
                date_tv.text = dateFormat.format(dateTime)
                currentTime = dateTime
            }
        })
    }

    private fun saveData() {
        // Nothing is saved when getOdomterData returns false; split records skip the type check,
        // while single-type records with type 0 get an error dialog and stay open.
        if (getOdomterData(currentTime.toDouble(),ztB_AUTO,odometer_et.text.toString().toDoubleOrNull() ?: 0.0,true,2,ztB_REPAIR.z_PK)){
            if (ztB_REPAIR.zSPLITTYPE == 1){
            }else{
                if (ztB_REPAIR.zREL_REPAIRTYPE == 0){
                    showErrorDialog(getString(R.string.RepairTypecannotbeempty))
                    return
                }
            }
            // Images replaced during this session are deleted only once the save goes ahead.
            if (photoNameList.size>0){
                cameraUtils.deletePhotos(photoNameList)
            }
            // The currency symbol and commas are stripped before parsing, e.g. "$1,234.50" gives
            // 1234.5; unparsable text gives 0.0, and split records keep their stored cost.
            if (ztB_REPAIR.zSPLITTYPE == 0) {
                ztB_REPAIR.zCOST = cost_et.text.toString().
                        replace("${split[2]}", "").replace(",","").toDoubleOrNull() ?: 0.0
            }
            ztB_REPAIR.zDATE = StorageTime.getSaveTime(currentTime)
            // The create date is reset to the moment of every save.
            ztB_REPAIR.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
            ztB_REPAIR.zODOMETER = odometer_et.text.toString().toDoubleOrNull() ?: 0.0
            ztB_REPAIR.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_REPAIR.zREL_AUTO = ztB_AUTO.z_PK
            ztB_REPAIR.zNOTESTRING = note_et.text.toString()
            // The image name is taken from cameraUtils.photoName, which updatePhotoName also sets;
            // without a photo the column is cleared.
            if (havePhoto){
                ztB_REPAIR.zRECEIPTIMAGENAME = cameraUtils.photoName
            }else{
                ztB_REPAIR.zRECEIPTIMAGENAME = null
            }
            mySqliteOpenHelper.updateZTB_REPAIR(ztB_REPAIR)
            val intent = Intent()
            intent.putExtra("repairZpk",ztB_REPAIR.z_PK)
            // Result code 2 carries the repair key back to the caller.
            setResult(2,intent)
            finish()
        }
    }

    override fun initLayout(): Int {
        return R.layout.addservices_activity
    }

    override fun windowChange() {
        super.windowChange()
        // The date popup is closed when the soft keyboard appears.
        if (SystemUtil.isSoftShowing(this)){
            if (dateUpWindow.isShowing){
                dateUpWindow.dismiss()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        setLock(true)
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        // Re-reading here picks up changes stored by the type screen before the view is redrawn.
        ztB_REPAIR = mySqliteOpenHelper.queryZTB_REPAIR(Z_PK)
        setViewData(ztB_REPAIR)
    }

    override fun finish() {
        // The popup is dismissed before finishing so it is not left attached to the closing
        // window.
        if (dateUpWindow.isShowing){
            dateUpWindow.dismiss()
        }
        if (isCancel) {
            if (fromInt==0) {
                photoNameList.add(photoName + ".p")
                if (photoNameList.size > 0) {
                    cameraUtils.deletePhotos(photoNameList)
                }
            }else{
                // The stored receipt file is kept, and the current name is deleted only if it
                // differs; e.g. with stored "A" deleted in the dialog and a new "C" taken, "A.p"
                // leaves the list and "C.p" is added and deleted.
                if (photoNameList.contains(ztB_REPAIR.zRECEIPTIMAGENAME+".p")){
                    photoNameList.remove(ztB_REPAIR.zRECEIPTIMAGENAME+".p")
                }
                if (photoName+".p" != ztB_REPAIR.zRECEIPTIMAGENAME+".p"){
                    photoNameList.add(photoName+".p")
                }
                if (photoNameList.size > 0) {
                    cameraUtils.deletePhotos(photoNameList)
                }
            }
        }
        super.finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // When cameraUtils reports an error, a note dialog shows the camera permission message,
        // and its button only closes it.
        cameraUtils.PermissionsResult(requestCode, permissions, grantResults, object : CameraUtils.CameraErrorListerer{
            override fun error() {
                val noteDialog = DialogUtils().getNoteDialog(this@EditImportRepairActivity)
                SystemUtil.showDialog(this@EditImportRepairActivity,noteDialog.dialog, intArrayOf(Gravity.CENTER), 0.7f,0f,0f,0f)
                noteDialog.contentTv.text = getString(R.string.CameraPermission)
                noteDialog.enterTv.setOnClickListener {
                    noteDialog.disMiss()
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The flag is written with commit, which stores it synchronously before the camera result
        // is handled.
        setLock(false)
        mEditor.putBoolean("isbackground", false)
        mEditor.commit()
        // cameraUtils loads the result into receipt_iv, and only RESULT_OK marks a photo as
        // present.
        cameraUtils.onResult(requestCode,resultCode,data,cameraUtils.imgUri,receipt_iv)
        if (resultCode == Activity.RESULT_OK){
            savePhoto = true
            havePhoto = true
        }else{
            savePhoto = false
        }
    }

    /**
     * The current name is retired into the delete list once, and cameraUtils gets a new name with
     * the suffix, so the next capture writes a new file.
     */
    private fun updatePhotoName() {
        if (!photoNameList.contains(photoName+".p"))
            photoNameList.add(photoName+".p")
        photoName = SystemUtil.getUUID()
        cameraUtils.photoName = photoName+".p"
    }

    override fun onBackPressed() {
        cancelBack()
    }

    private fun cancelBack() {
        // A row inserted on import is removed so that cancelling leaves no record; isCancel is set
        // before finish so the file cleanup runs.
        if (isInsert){
            mySqliteOpenHelper.deleteZTB_REPAIR(ztB_REPAIR)
        }
        isCancel = true
        finish()
    }

}
