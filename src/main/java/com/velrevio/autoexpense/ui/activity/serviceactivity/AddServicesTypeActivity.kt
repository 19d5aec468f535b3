/*
 * Lets the user add a new service type or edit an existing one, where a service type is a name
 * plus an odometer interval and a month interval. initData loads the stored service-type list and
 * the settings row and sets up the two numeric fields. initView reads them, so initData must run
 * first. The intent's "From" extra picks the mode: 0 means add, and any other value edits the list
 * entry at "Position" and prefills the form. Save goes to saveData, which inserts the entry and
 * returns it with result code 4, or to upDate, which writes the edited entry back. Both apply the
 * same three checks before touching the database.
 */
package com.velrevio.autoexpense.ui.activity.serviceactivity

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ServiceType
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import kotlinx.android.synthetic.main.addservicestype_activity.*

class AddServicesTypeActivity : BaseActivity() {
    // 0 selects add mode and any other value selects edit mode; finish also reads it to decide
    // whether to play the closing animation.
    var fromInt: Int = 0
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    var position: Int = 0 // 编辑时数据的position

    override fun initLayout(): Int = R.layout.addservicestype_activity

    lateinit var ztB_SETTINGS: ZTB_SETTINGS

    override fun initData() {
        super.initData()
        // This list is loaded once; duplicate checks, the new display order and the entry being
        // edited all come from this snapshot.
        serviceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        val temp = arrayOf<EditText>(typename_et,serviceodomete_et,servicemonths_et)
        setEditList(java.util.ArrayList(temp.toMutableList()))

        EdittextUtils.setDecimalEditText(serviceodomete_et, 0)
        EdittextUtils.setDecimalEditText(servicemonths_et, 0, object : EdittextUtils.AfterTextChangedListener {
            override fun changedSucess(result: String?) {
                // The label switches to the plural for values above 1, so 2 shows
                // MonthsWithMeasure while 0 or 1 shows MonthWithMeasure.
                if (servicemonths_et.text.toString().toInt() > 1)
                    servicemonths_tv.text = getString(R.string.MonthsWithMeasure)
                else  servicemonths_tv.text = getString(R.string.MonthWithMeasure)

            }
        })
    }

    override fun initView() {
        super.initView()
        setSoftInput(root_llayout)
        val bundle = intent.extras
        // The caller must pass extras containing "From"; with no extras the !! throws.
        fromInt = bundle!!.getInt("From")
        if (fromInt == 0) {
            title_tv.text = getString(R.string.AddServiceType)
        } else {
            // 编辑
            position = bundle.getInt("Position")
            title_tv.text = getString(R.string.EditServiceType)
            // 配置相应的数据
            val dataBena = serviceTypeList.get(position)
            typename_et.setText(dataBena.zTYPENAME)
            serviceodomete_et.setText(dataBena.zODOMETERINTERVAL.toString())
            servicemonths_et.setText(dataBena.zMONTHINTERVAL.toString())
        }
        // An odometer unit of 0 is shown as km, and any other value as mi.
        odometerunit_tv.text = if (ztB_SETTINGS.zODOMETERUNIT == 0) getString(R.string.km) else getString(R.string.mi)

        // Applies the same singular/plural rule to the field's starting text, which is the
        // prefilled value in edit mode.
        if (servicemonths_et.text.toString().toInt() > 1)
            servicemonths_tv.text = getString(R.string.MonthsWithMeasure)
        else  servicemonths_tv.text = getString(R.string.MonthWithMeasure)

        setOnClick()

    }

    /**
     * 设置监听
     */
    private fun setOnClick() {
        // 返回监听事件
        cancel_tv.setOnClickListener({
            finish()
        })
        // 完成此事情
        save_tv.setOnClickListener({
            if (fromInt == 0) {
                saveData()
            } else {
                upDate()
            }
        })
        odomter_llayout.setOnClickListener(
                View.OnClickListener { SystemUtil.showEdittextKeyboard(serviceodomete_et, this) })
        month_llayout.setOnClickListener(
                View.OnClickListener { SystemUtil.showEdittextKeyboard(servicemonths_et, this) })
        name_llayout.setOnClickListener(
                View.OnClickListener { SystemUtil.showEdittextKeyboard(typename_et, this) })
        // Closing the error dialog puts the keyboard back on the name field.
        errorDialog.enterTv.setOnClickListener {
            errorDialog.disMiss()
            SystemUtil.showEdittextKeyboard(typename_et, this) }

    }

    override fun onResume() {
        super.onResume()
    }

    fun saveData() {
        val ztB_SERVICETYPE = ZTB_SERVICETYPE()
        var serviceTypeData = ServiceType()
        ztB_SERVICETYPE.zODOMETERINTERVAL = serviceodomete_et.text.toString().toInt()
        ztB_SERVICETYPE.zMONTHINTERVAL = servicemonths_et.text.toString().toInt()
        ztB_SERVICETYPE.zTYPENAME = typename_et.text.toString()
        ztB_SERVICETYPE.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
        ztB_SERVICETYPE.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
        // 注意显示的 Order 的变化
        if (serviceTypeList.size > 0) {
            // The new entry's order is one above the first list element's order, so a first
            // element at 5 gives 6. With an empty list the entry keeps its default order.
            ztB_SERVICETYPE.zDISPLAYORDER = serviceTypeList[0].zDISPLAYORDER + 1
            serviceTypeData.zDISPLAYORDER = ztB_SERVICETYPE.zDISPLAYORDER
        }
        // 在这儿对数据进行判定
        if (!TextUtils.isEmpty(typename_et.getText().toString().trim())) {

            // Checks run in a fixed order: empty name, then duplicate name, then both intervals
            // zero. Only the first failing check shows a message.
            if (sameExist(ztB_SERVICETYPE)) {
                showErrorDialog(getString(R.string.TheServicetypenamealreadyexists))
            } else if (ztB_SERVICETYPE.zMONTHINTERVAL == 0 && ztB_SERVICETYPE.zODOMETERINTERVAL == 0) {
                showErrorDialog(getString(R.string.YouneedenteroneoftheOdometerandMonthfield))
            } else {
                // The entry is inserted before its fields are copied into the ServiceType, which
                // goes back to the caller as the "serviceType" extra with result code 4.
                mySqliteOpenHelper.insertZTB_SERVICETYPE(ztB_SERVICETYPE)
                // 向必要的字段赋值
                serviceTypeData.zODOMETERINTERVAL = ztB_SERVICETYPE.zODOMETERINTERVAL
                serviceTypeData.zMONTHINTERVAL = ztB_SERVICETYPE.zMONTHINTERVAL
                serviceTypeData.zTYPENAME = ztB_SERVICETYPE.zTYPENAME
                serviceTypeData.zCREATEDATE = ztB_SERVICETYPE.zCREATEDATE
                serviceTypeData.zCURRENTODOMETERUNIT = ztB_SERVICETYPE.zCURRENTODOMETERUNIT
                intent.putExtra("serviceType", serviceTypeData)
                setResult(4, intent)
                finish()
            }
        } else {
            /* 弹出提示信息 */
            showErrorDialog(getString(R.string.TypeNamecannotbeempty))
        }

    }

    fun upDate() {
        position = intent.extras!!.getInt("Position")
        // This edits the list's own object in place before validation. If a check fails, the
        // in-memory list already holds the edited values, though the database does not.
        val ztB_SERVICETYPE: ZTB_SERVICETYPE = serviceTypeList[position]
        ztB_SERVICETYPE.zODOMETERINTERVAL = serviceodomete_et.text.toString().toInt()
        ztB_SERVICETYPE.zMONTHINTERVAL = servicemonths_et.text.toString().toInt()
        ztB_SERVICETYPE.zTYPENAME = typename_et.text.toString()
        ztB_SERVICETYPE.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
        if (!TextUtils.isEmpty(typename_et.getText().toString().trim())) {

            if (sameExist(ztB_SERVICETYPE)) {
                showErrorDialog(getString(R.string.TheServicetypenamealreadyexists))
            } else if (ztB_SERVICETYPE.zMONTHINTERVAL == 0 && ztB_SERVICETYPE.zODOMETERINTERVAL == 0) {
                showErrorDialog(getString(R.string.YouneedenteroneoftheOdometerandMonthfield))
            } else {
                mySqliteOpenHelper.updateZTB_SERVICETYPE(ztB_SERVICETYPE)
                finish()
            }
        } else {
            /* 弹出提示信息 */
            showErrorDialog(getString(R.string.TypeNamecannotbeempty))
        }
    }

    /**
     * 对数据进行匹配，判断是否相同
     */
    private fun sameExist(ztB_SERVICETYPE: ZTB_SERVICETYPE): Boolean {
        var isExist = false
        for (dataBean in serviceTypeList) {
            // Compares against the current name-field text case-sensitively, so "Oil" and "oil" do
            // not collide. An entry with the same z_PK is skipped so an edited entry does not
            // match itself.
            if (dataBean.zTYPENAME
                            .equals(typename_et.text.toString(), ignoreCase = false) && ztB_SERVICETYPE.z_PK != dataBean.z_PK) {
                isExist = true
            }
        }
        return isExist
    }

    override fun finish() {
        super.finish()
        // Only add mode plays the custom exit animation; edit mode closes with the default
        // transition.
        if (fromInt == 0) {
            overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
        }
    }

    var isFirst: Boolean = true

    override fun windowChange() {
        super.windowChange()
        // windowChange may run more than once, and isFirst makes the keyboard open on the name
        // field only the first time, after a 200 ms delay.
        if (isFirst) {
            isFirst = false
            mHandler.postDelayed({
                SystemUtil.showEdittextKeyboard(typename_et, this)
            }, 200)
        }
    }
}
