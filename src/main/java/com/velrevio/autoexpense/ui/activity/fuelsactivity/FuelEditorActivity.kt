package com.velrevio.autoexpense.ui.activity.fuelsactivity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.ViewImageActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DateLoopView
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.fileutil.CameraUtils

import java.text.SimpleDateFormat

import kotlin.jvm.internal.Ref

/**
 * What the fuel and the electric charge editors share: the ZTB_FUEL row being edited, the date
 * wheel, the receipt photo (its dialog, camera and cancel clean-up) and the save of the row.
 * Each layout has the views date_tv and receipt_iv.
 */
abstract class FuelEditorActivity : BaseActivity() {
    lateinit var ztB_FUEL: ZTB_FUEL
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    var Z_PK: Int = 0
    var fromInt: Int = 0
    var currentTime: Long = System.currentTimeMillis()
    var moneyUnit: String = ""
    lateinit var dateFormat: SimpleDateFormat
    lateinit var dateUpWindow: PopupWindow
    lateinit var datellayout: DateLoopView
    lateinit var photoDialog: AlertDialog
    lateinit var cameraUtils: CameraUtils
    var photoName: String = ""
    var havePhoto: Boolean = false
    var isCancel: Boolean = false
    var photoNameList = ArrayList<String>()

    fun initDateUpWindow() {
        val dateWindowView = layoutInflater.inflate(R.layout.date_popwindow, null)
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        datellayout.initLoopView(SystemUtil.getSystemLanguageLocale(), getString(R.string.Year))
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                findViewById<TextView>(R.id.date_tv).text = dateFormat.format(dateTime)
                currentTime = dateTime
            }
        })
    }

    fun initPhotoDialog() {
        val photoDialogView = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null)
        photoDialog = AlertDialog.Builder(this, R.style.dialogNoBg)
            .setView(photoDialogView)
            .setCancelable(false)
            .create()
        photoDialogView.findViewById<TextView>(R.id.deletephoto_tv).setOnClickListener {
            // The file goes on save; a cancel keeps the stored receipt.
            havePhoto = false
            photoNameList.add("$photoName.p")
            photoDialog.dismiss()
            findViewById<ImageView>(R.id.receipt_iv).setImageDrawable(null)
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

    /** Each photo gets a fresh name; the previous one is queued for deletion. */
    fun updatePhotoName() {
        if (!photoNameList.contains("$photoName.p")) photoNameList.add("$photoName.p")
        photoName = SystemUtil.getUUID()
        cameraUtils.photoName = "$photoName.p"
    }

    /** The number in a field, without the money sign and the thousands commas. */
    fun getNum(editText: EditText): Double {
        return editText.text.toString().replace(moneyUnit, "").replace(",", "").toDoubleOrNull() ?: 0.0
    }

    /** Writes the row; a new one uses up one record of the quota and reports result 1. */
    open fun saveFuel() {
        if (fromInt == 0) {
            ztB_FUEL.z_PK = mySqliteOpenHelper.insertZTB_FUEL(ztB_FUEL).toInt()
            useRemainingRecord()
            setResult(1)
        } else {
            mySqliteOpenHelper.updateZTB_FUEL(ztB_FUEL)
        }
    }

    override fun onResume() {
        super.onResume()
        setLock(true)
    }

    override fun windowChange() {
        super.windowChange()
        if (SystemUtil.isSoftShowing(this) && dateUpWindow.isShowing) dateUpWindow.dismiss()
    }

    override fun finish() {
        if (dateUpWindow.isShowing) dateUpWindow.dismiss()
        // On cancel every photo taken here goes, the stored receipt stays (even when its delete was queued).
        if (isCancel) {
            photoNameList.remove(ztB_FUEL.zRECEIPTIMAGENAME + ".p")
            if (photoName != ztB_FUEL.zRECEIPTIMAGENAME) photoNameList.add("$photoName.p")
            cameraUtils.deletePhotos(photoNameList)
        }
        super.finish()
        // A list row opens this screen with "Anim" 1 and the default animation; the add buttons
        // slide it up, so it slides down again.
        if (intent.extras?.getInt("Anim") != 1) overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
    }

    override fun onBackPressed() {
        cancelBack()
    }

    open fun cancelBack() {
        isCancel = true
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        cameraUtils.PermissionsResult(requestCode, permissions, grantResults, object : CameraUtils.CameraErrorListerer {
            override fun error() {
                showCameraError()
            }
        })
    }

    open fun showCameraError() {
        val dialog = Ref.ObjectRef<DialogUtils.NoteDialog?>()
        dialog.element = DialogUtils().getNoteDialog(this)
        SystemUtil.showDialog(this, dialog.element!!.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
        dialog.element!!.contentTv.text = getString(R.string.CameraPermission)
        dialog.element!!.enterTv.setOnClickListener(DismissNoteDialogListener(dialog))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setLock(false)
        mEditor.putBoolean("isbackground", false)
        mEditor.commit()
        cameraUtils.onResult(requestCode, resultCode, data, cameraUtils.imgUri, findViewById(R.id.receipt_iv))
        if (resultCode == Activity.RESULT_OK) havePhoto = true
    }
}
