/*
 * Adds a new repair type or renames an existing one, depending on the "From" extra: 0 means add,
 * and any other value means edit the row at the "Position" extra. The data comes from the list
 * loaded from the database in initView. Save calls saveData or update. Both reject a blank name,
 * and both reject a name that another record with a different z_PK already uses. In either case an
 * error dialog opens, and its confirm button brings the keyboard back. When a row is added, it is
 * inserted and also returned to the caller under the key repairType with result code 2.
 */
package com.velrevio.autoexpense.ui.activity.repairactivity

import android.os.Parcelable
import android.text.TextUtils
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.RepairType
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import kotlinx.android.synthetic.main.addrepairtype_activity.*

class AddRepairTypeActivity : BaseActivity() {
    // Set from the "From" extra: 0 selects add mode, and any other value selects edit mode.
    var fromInt: Int = 0
    var position: Int = 0
    // Ensures the keyboard is shown only on the first windowChange call.
    var isFirst = true
    lateinit var repaiTypeList: ArrayList<ZTB_REPAIRTYPE>

    override fun initData() {
        super.initData()
        setEditList(arrayListOf(typename_et))
    }

    override fun initView() {
        super.initView()
        setSoftInput(root_llayout)
        cancel_tv.setOnClickListener {
            finish()
        }
        // Loaded before the extras are read, because edit mode indexes this list and sameExist
        // checks names against it.
        repaiTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        // The !! throws if the activity was started without extras.
        fromInt = intent.extras!!.getInt("From")
        if (fromInt == 0) {
            title_tv.setText(getString(R.string.AddRepairType))
        } else {
            // This must be a valid index into repaiTypeList, or get throws.
            position = intent.extras!!.getInt("Position")
            title_tv.setText(getString(R.string.EditRepairType))
            val item = repaiTypeList.get(position)
            typename_et.setText(repaiTypeList.get(position).zTYPENAME)
        }
        save_tv.setOnClickListener {
            if (fromInt == 0) {
                saveData()
            } else {
                update()
            }
        }
        name_llayout.setOnClickListener {
            SystemUtil.showEdittextKeyboard(typename_et, this)
        }
        errorDialog.enterTv.setOnClickListener {
            errorDialog.disMiss()
            SystemUtil.showEdittextKeyboard(typename_et, this)
        }
    }

    fun saveData() {
        val zT: ZTB_REPAIRTYPE = ZTB_REPAIRTYPE()
        val repairType = RepairType()
        zT.zTYPENAME = typename_et.text.toString()
        repairType.zTYPENAME = zT.zTYPENAME
        if (repaiTypeList.size > 0) {
            // The new order is one more than the first row's. For example, a first row with order
            // 4 gives 5. With an empty list, the default is kept.
            zT.zDISPLAYORDER = repaiTypeList.get(0).zDISPLAYORDER + 1
            repairType.zDISPLAYORDER = zT.zDISPLAYORDER
        }
        // The name is trimmed only for this check, so a whitespace-only name is rejected.
        if (!TextUtils.isEmpty(typename_et.getText().toString().trim())) {
            if (sameExist(zT))
                showErrorDialog(getString(R.string.TheRepairtypenamealreadyexists))
            else {
                mySqliteOpenHelper.insertZTB_REPAIRTYPE(zT)
                // Returns a RepairType copy under the key repairType with result code 2.
                intent.putExtra("repairType", repairType as Parcelable)
                setResult(2, intent)
                finish()
            }
        } else {
            //显示错误提示框
            showErrorDialog(getString(R.string.TypeNamecannotbeempty))
        }
    }

    fun update() {
        val zT = repaiTypeList.get(position)
        zT.zTYPENAME = typename_et.text.toString()
        if (!TextUtils.isEmpty(typename_et.getText().toString().trim())) {
            // sameExist skips the row with the same z_PK, so keeping the current name passes.
            if (sameExist(zT))
                showErrorDialog(getString(R.string.TheRepairtypenamealreadyexists))
            else {
                mySqliteOpenHelper.updateZTB_REPAIRTYPE(zT)
                finish()
            }
        } else {
            showErrorDialog(getString(R.string.TypeNamecannotbeempty))
        }
    }

    private fun sameExist(ZTB: ZTB_REPAIRTYPE): Boolean {
        var exist = false
        for (r in repaiTypeList) {
            // The comparison is case-sensitive, so "Oil" and "oil" do not count as the same name.
            if (r.zTYPENAME.equals(typename_et.text.toString(), false) && ZTB.z_PK != r.z_PK) {
                exist = true
            }
        }
        return exist
    }

    override fun finish() {
        super.finish()
        // The closing animation is applied only in add mode.
        if (fromInt == 0)
            overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
    }

    override fun initLayout(): Int {
        return R.layout.addrepairtype_activity
    }

    override fun windowChange() {
        super.windowChange()
        if (isFirst) {
            isFirst = false
            // The 200 ms delay runs once, after the first window change.
            mHandler.postDelayed(Runnable {
                SystemUtil.showEdittextKeyboard(typename_et, this@AddRepairTypeActivity)
            }, 200)
        }
    }
}
