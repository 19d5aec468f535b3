package com.velrevio.autoexpense.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DateLoopView
import com.velrevio.autoexpense.utils.fileutil.CameraUtils

import java.text.SimpleDateFormat

/**
 * What the record editors (fuel, charge, service, repair, other) share: the date wheel, the
 * receipt photo (its dialog, the camera, the photo names queued for deletion) and the cancel that
 * deletes the photos taken here but keeps the stored receipt. Each layout has date_tv and receipt_iv.
 */
abstract class RecordEditorActivity : BaseActivity() {
    var Z_PK: Int = 0
    var fromInt: Int = 0
    var currentTime: Long = System.currentTimeMillis()
    lateinit var dateFormat: SimpleDateFormat
    lateinit var dateUpWindow: PopupWindow
    lateinit var datellayout: DateLoopView
    lateinit var photoDialog: AlertDialog
    lateinit var cameraUtils: CameraUtils
    var photoName: String = ""
    var havePhoto: Boolean = false
    var isCancel: Boolean = false
    var photoNameList = ArrayList<String>()
    /**
     * Name in use before the latest camera or gallery request, so a cancelled request can restore
     * it; null when no request is pending.
     */
    private var pendingPhotoName: String? = null

    /** The receipt that the stored row names, without ".p". */
    abstract fun storedReceiptName(): String?

    /** Tells that the camera or the gallery may not be used. */
    abstract fun showCameraError()

    fun initDateUpWindow() {
        val dateWindowView = layoutInflater.inflate(R.layout.date_popwindow, null)
        // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height, so the wheel spans the screen.
        dateUpWindow = PopupWindow(dateWindowView, -1, -2)
        dateUpWindow.animationStyle = R.style.PopupAnimation
        datellayout = dateWindowView.findViewById(R.id.datelp_llayout)
        datellayout.initLoopView(SystemUtil.getSystemLanguageLocale(), getString(R.string.Year))
        datellayout.setTimeChangeListener(object : DateLoopView.TimeChangeListener {
            override fun timeChange(dateTime: Long) {
                findViewById<TextView>(R.id.date_tv).text = dateFormat.format(dateTime)
                // Save stores currentTime, and the wheel is positioned to it each time it opens.
                currentTime = dateTime
            }
        })
    }

    fun initPhotoDialog() {
        val photoDialogView = LayoutInflater.from(this).inflate(R.layout.photo_dialog, null)
        // Not cancelable, so only its three buttons close it.
        photoDialog = AlertDialog.Builder(this, R.style.dialogNoBg)
            .setView(photoDialogView)
            .setCancelable(false)
            .create()
        photoDialogView.findViewById<TextView>(R.id.deletephoto_tv).setOnClickListener {
            // Only queued: the file goes on save, so a cancel keeps the stored receipt.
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
        // The guard keeps a name already queued by a delete from being listed twice.
        if (!photoNameList.contains("$photoName.p")) photoNameList.add("$photoName.p")
        pendingPhotoName = photoName
        photoName = SystemUtil.getUUID()
        // The camera or gallery writes its file under this fresh name.
        cameraUtils.photoName = "$photoName.p"
    }

    override fun windowChange() {
        super.windowChange()
        // The keyboard and the date wheel never show together.
        if (SystemUtil.isSoftShowing(this) && dateUpWindow.isShowing) dateUpWindow.dismiss()
    }

    override fun finish() {
        if (dateUpWindow.isShowing) dateUpWindow.dismiss()
        // On cancel every photo taken here goes, the stored receipt stays (even when its delete was queued).
        if (isCancel) {
            // Example: stored "a", photo "b" taken here: "b.p" is queued and "a.p" is taken off,
            // so only "b" is deleted.
            val stored = storedReceiptName()
            photoNameList.remove("$stored.p")
            // When no new photo was taken, the current name is the stored receipt and must not be
            // queued.
            if (photoName != stored) photoNameList.add("$photoName.p")
            // Every cancel path goes through finish, so only a save keeps the new photos.
            cameraUtils.deletePhotos(photoNameList)
        }
        super.finish()
        // A list row opens this screen with "Anim" 1 and the default animation; the add buttons
        // slide it up, so it slides down again.
        if (intent.extras?.getInt("Anim") != 1) overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
    }

    /**
     * Back counts as cancel and deletes the photos taken here.
     */
    override fun onBackPressed() {
        cancelBack()
    }

    open fun cancelBack() {
        // Set before finish, which reads it.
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setLock(false)
        mEditor.putBoolean("isbackground", false)
        mEditor.commit()
        cameraUtils.onResult(requestCode, resultCode, data, cameraUtils.imgUri, findViewById(R.id.receipt_iv))
        // On success the new name holds the shown receipt.
        if (resultCode == Activity.RESULT_OK) {
            havePhoto = true
        } else if (havePhoto && pendingPhotoName != null) {
            // A cancelled capture or pick keeps the receipt shown before it, under its own name.
            photoNameList.add("$photoName.p")
            photoNameList.remove("$pendingPhotoName.p")
            photoName = pendingPhotoName!!
            cameraUtils.photoName = "$photoName.p"
        }
        // Cleared so a later result cannot restore a stale name.
        pendingPhotoName = null
    }
}
