package com.velrevio.autoexpense.ui.activity.fuelsactivity

import android.view.Gravity
import android.widget.EditText

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.RecordEditorActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils

/** What the fuel and the electric charge editors share: the ZTB_FUEL row being edited and its save. */
abstract class FuelEditorActivity : RecordEditorActivity() {
    lateinit var ztB_FUEL: ZTB_FUEL
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    var moneyUnit: String = ""

    override fun storedReceiptName(): String? = ztB_FUEL.zRECEIPTIMAGENAME

    /** The number in a field, without the money sign and the thousands commas. */
    fun getNum(editText: EditText): Double {
        // Empty or unparsable text gives 0.0. With moneyUnit "$", "$1,234.50" gives 1234.5.
        return editText.text.toString().replace(moneyUnit, "").replace(",", "").toDoubleOrNull() ?: 0.0
    }

    /** Writes the row; a new one uses up one record of the quota and reports result 1. */
    open fun saveFuel() {
        if (fromInt == 0) {
            // The key returned by the insert is stored back on the row.
            ztB_FUEL.z_PK = mySqliteOpenHelper.insertZTB_FUEL(ztB_FUEL).toInt()
            // Only inserts use up a quota record or set result 1; edits do neither.
            useRemainingRecord()
            setResult(1)
        } else {
            mySqliteOpenHelper.updateZTB_FUEL(ztB_FUEL)
        }
        // Runs for inserts and edits alike, after the row is written.
        mySqliteOpenHelper.updateZTB_AUTOOdometer(ztB_AUTO.z_PK)
    }

    override fun onResume() {
        super.onResume()
        setLock(true)
    }

    override fun showCameraError() {
        val dialog = DialogUtils().getNoteDialog(this)
        SystemUtil.showDialog(this, dialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
        dialog.contentTv.text = getString(R.string.CameraPermission)
        dialog.enterTv.setOnClickListener(DismissNoteDialogListener(dialog))
    }
}
