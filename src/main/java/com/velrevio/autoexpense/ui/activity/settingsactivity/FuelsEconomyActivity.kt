/*
 * Lets the user pick a consumption unit for the vehicle linked to the settings row, and saves that
 * choice back to the settings. initData loads the settings row and that vehicle. initListViewData
 * then picks the fuel-economy list or the energy list and the stored index. initView shows the
 * list, and saveData writes the chosen index to one of two settings fields, chosen by isFule,
 * before closing.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity

import android.view.View
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FuelEconomyAdapter
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.ParsePlistUtils
import kotlinx.android.synthetic.main.othertype_activity.*

class FuelsEconomyActivity : BaseActivity() {

    lateinit var zTB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO
    // Index into dataList of the highlighted row; it is updated on each tap and persisted only by
    // saveData.
    var selectPosition: Int = 0
    lateinit var dataList: ArrayList<String>
    // True selects the fuel-economy list and zFUELECONOMYUNIT; false selects the energy list and
    // the plist-encoded zATTRIBUTE.
    var isFule: Boolean = true

    override fun initData() {
        super.initData()
        zTB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        val ztbAutoList = mySqliteOpenHelper.queryZTB_AUTO()
        val tempList = ArrayList<ZTB_AUTO>()
        for (ztbAuto in ztbAutoList) {
            if (1 == ztbAuto.zREL_SETTINGS) {
                tempList.add(ztbAuto)
            }
        }
        // first() throws if no vehicle has zREL_SETTINGS equal to 1; when several match, the first
        // in query order is used.
        this.ztB_AUTO = tempList.first()
        initListViewData()
    }

    override fun initView() {
        super.initView()
        // This reads isFule and initListView reads dataList, so both depend on initData having set
        // them before this runs.
        title_tv.setText(if (isFule) getString(R.string.FuelEconomy) else getString(R.string.EnergyConsumption))
        addtype_iv.visibility = View.INVISIBLE
        back_tv.setText(getString(R.string.Settings))
        //点击
        back_tv.setOnClickListener {
            saveData()
        }
        //点击返回
        back_iv.setOnClickListener { saveData() }

        initListView()
    }

    private fun initListViewData() {
        val stringArray = resources.getStringArray(R.array.fuelEcononmyArray)
        val stringArray1 = resources.getStringArray(R.array.energrArray)
        // A null zATTRIBUTE1 is handled like value 1, showing fuel units with the index from
        // zFUELECONOMYUNIT.
        if (null != ztB_AUTO.zATTRIBUTE1) {
            if (ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() == 1) {
                this.dataList = stringArray.toList() as ArrayList<String>
                this.selectPosition = zTB_SETTINGS.zFUELECONOMYUNIT
                this.isFule = true
            } else if (ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() == 0) {
                this.dataList = stringArray1.toList() as ArrayList<String>
                // Any failure reading the stored energy index, including a null zATTRIBUTE
                // tripping the !!, falls back to row 0.
                try {
                    this.selectPosition = ParsePlistUtils().getPlistNum(zTB_SETTINGS.zATTRIBUTE!!).toInt()
                } catch (e: Exception) {
                    this.selectPosition = 0
                }
                this.isFule = false
            }
        } else {
            this.dataList = stringArray.toList() as ArrayList<String>
            this.selectPosition = zTB_SETTINGS.zFUELECONOMYUNIT
            this.isFule = true
        }
    }

    private fun initListView() {
        val fuelEconomyAdapter = FuelEconomyAdapter(this, dataList)
        type_lv.adapter = fuelEconomyAdapter
        type_lv.setOnItemClickListener { parent, view, position, id ->
            fuelEconomyAdapter.show(position)
            selectPosition = position
        }
        // Highlights the loaded selection before any tap happens.
        fuelEconomyAdapter.show(selectPosition)
    }

    fun saveData() {
        if (isFule)
            zTB_SETTINGS.zFUELECONOMYUNIT = selectPosition
        else
            zTB_SETTINGS.zATTRIBUTE = ParsePlistUtils().putPlistNum(selectPosition.toString())
        // Leaving through either back control calls this, so the current selection is written
        // before the screen closes.
        mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS, TAG)
        finish()
    }

    override fun initLayout(): Int {
        return R.layout.othertype_activity
    }
}
