/*
 * Turns the shared charge form into an editor for one imported charge row by overriding its load,
 * save, cancel and camera-error steps. loadFuel either builds a ZTB_FUEL from the parcelled
 * ImportEntity and inserts it at once, or reads the stored row, so the form always edits a row
 * that has a key. saveFuel writes that row back, and cancelBack removes it only when loadFuel
 * inserted it. isInsert is the state that links loading and cancelling.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity

import android.content.Intent
import android.view.Gravity

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ImportEntity
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddEnergyActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime

import kotlinx.android.synthetic.main.addenergy_activity.*

/**
 * The charge form for one imported row of auto "autoZPK": a stored row ("Z_PK") or a row that
 * failed the checks ("data"), which is inserted on open and deleted again on cancel. Saving
 * returns result 4 with "fuelZpk".
 */
class EditImportEnergyActivity : AddEnergyActivity() {
    // Set only when loadFuel inserts a row built from "data". cancelBack reads it so that a
    // cancelled import leaves no row behind.
    var isInsert: Boolean = false

    override fun loadFuel() {
        fromInt = 1
        val autoPK = intent.extras!!.getInt("autoZPK")
        // first() throws when no auto has the key "autoZPK", so the caller must pass an existing
        // auto.
        ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.z_PK == autoPK }.first()
        val importEntity = intent.extras!!.getParcelable<ImportEntity>("data")
        title_tv.text = getString(R.string.EditEnergy)
        if (importEntity != null) {
            ztB_FUEL = ZTB_FUEL()
            ztB_FUEL.zREL_AUTO = ztB_AUTO.z_PK
            // When importDateFlag is false, the row takes the save form of currentTime instead of
            // the imported date.
            ztB_FUEL.zDATE = if (importEntity.importDateFlag) importEntity.importDate.toDouble() else StorageTime.getSaveTime(currentTime)
            // An odometer or cost that is no number starts at 0.
            ztB_FUEL.zODOMETER = importEntity.importOdomter.toDoubleOrNull() ?: 0.0
            ztB_FUEL.zCOST = importEntity.importCost.toDoubleOrNull() ?: 0.0
            // The reading and the battery percentage are shown from their stored (zREL*) values.
            ztB_FUEL.zFUELCHARGE = importEntity.importAddFuel
            ztB_FUEL.zREL_ZFUELCHARGE = importEntity.importAddFuel
            ztB_FUEL.zFUELPRICE = importEntity.importPrice
            ztB_FUEL.zREMAINING = importEntity.importRemaining
            ztB_FUEL.zRELREMAINING = importEntity.importRemaining
            ztB_FUEL.zNOTESTRING = importEntity.note
            ztB_FUEL.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
            ztB_FUEL.zCURRENTFUELUNIT = ztB_SETTINGS.zFUELUNIT
            // The insert returns the new row id. It is written back into z_PK so that saveFuel
            // updates this row and cancelBack deletes it.
            Z_PK = mySqliteOpenHelper.insertZTB_FUEL(ztB_FUEL).toInt()
            ztB_FUEL.z_PK = Z_PK
            isInsert = true
        } else {
            Z_PK = intent.extras!!.getInt("Z_PK")
            // Reads all fuel rows of the auto and picks "Z_PK". first() throws if that row does
            // not belong to this auto.
            ztB_FUEL = mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK).filter { it.z_PK == Z_PK }.first()
        }
    }

    override fun saveFuel() {
        // Only writes the row and sets the result; it does not call finish itself.
        mySqliteOpenHelper.updateZTB_FUEL(ztB_FUEL)
        val intent = Intent()
        intent.putExtra("fuelZpk", ztB_FUEL.z_PK)
        setResult(4, intent)
    }

    override fun cancelBack() {
        // The delete happens before super.cancelBack, while ztB_FUEL still holds the row inserted
        // on open.
        if (isInsert) mySqliteOpenHelper.deleteZTB_FUEL(ztB_FUEL)
        super.cancelBack()
    }

    override fun showCameraError() {
        val dialog = DialogUtils().getNoteDialog(this)
        SystemUtil.showDialog(this, dialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
        dialog.contentTv.text = getString(R.string.CameraPermission)
        dialog.enterTv.setOnClickListener(EditImportFuelDismissListener(dialog))
    }
}
