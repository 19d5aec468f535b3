/*
 * Lets the user reassign an existing service or repair record to one type from a list, or split it
 * across several types with two amounts each, and writes the choice back to the database on
 * leaving. The "From" extra selects the service or repair table and "Z_PK" names the record.
 * initData loads the type list, settings and currency unit, which initView reads, so it must run
 * first. initTypeListView builds the single-list and split adapters and restores the stored
 * choice; isShowBack records which pane is showing and decides which save path runs. saveData
 * writes the record, returns types created on the add pages, and finishes.
 */
package com.velrevio.autoexpense.ui.activity.serviceactivity

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.EditText

import androidx.recyclerview.widget.LinearLayoutManager

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.TypeAdapter
import com.velrevio.autoexpense.adapter.TypeCheckRvAdapter
import com.velrevio.autoexpense.entity.RepairType
import com.velrevio.autoexpense.entity.ServiceType
import com.velrevio.autoexpense.entity.ZTB_BASE
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.repairactivity.AddRepairTypeActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.keyboardutil.KeyBoardListener
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

import kotlinx.android.synthetic.main.services_activity.*

/**
 *耗材拆分
 */
class ServicesTypeActivity : BaseActivity() {

    // Set only by getExtrasData. It picks the cast used when a row of the single list is tapped
    // and whether saveData writes the service or the repair record.
    var dataType = 0//   0:Services   1:Repair
    // Positions in this list are the keys of the split adapter's amountMap and positionList, so
    // any reload that inserts a type shifts those keys.
    lateinit var typeList: ArrayList<Any>//耗材或维修下的拆分

    // Holds the z_PK of the type tapped or restored in the single list. 0 means none, and then the
    // single-type save leaves the record's type unchanged.
    var selectTypeNum = 0//选择的耗材拆分的ID
    lateinit var typeAdapter: TypeAdapter

    lateinit var selectTypeList: java.util.ArrayList<Int>//被选中的类型的位置集合
    lateinit var typeCheckRvAdapter: TypeCheckRvAdapter

    lateinit var ztB_LOGBASE: ZTB_LOGBASE

    // Filled by onActivityResult and returned by saveData under "serviceTypeList", so the caller
    // also receives the types created while this page was open.
    var saveServiceTypeList = ArrayList<ServiceType>()//从新增页面返回的耗材类型集合
    var saveRepairTypeList = ArrayList<RepairType>()//从新增页面返回的维修类型集合

    // getExtrasData runs first because it sets typeList and Z_PK. first() throws
    // NoSuchElementException when no auto row has zREL_SETTINGS equal to 1. moneyUnit is the third
    // "--" part of zCURRENCY, so "a--b--c" gives "c", and fewer than three parts throws.
    override fun initData() {
        super.initData()
        getExtrasData()
        val autoData = mySqliteOpenHelper.queryZTB_AUTO()
            .filter { it.zREL_SETTINGS != null && it.zREL_SETTINGS == 1 }.first()
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        moneyUnit = autoData.zCURRENCY!!.split("--")[2]
        editList.add(nickname_et)
    }

    lateinit var ztB_SETTINGS: ZTB_SETTINGS

    // Key of the edited record. It is used to load that record and to match split rows through
    // zREL_SERVICE or zREL_REPAIR.
    var Z_PK = 0//耗材或维修记录的ID

    /**
     * from  0、1：耗材
     * from  2、3：维修
     */
    var fromInt: Int = 0
    // From 0 or 1 loads service types and 2 or 3 loads repair types. Any other value leaves the
    // lateinit typeList unset, so later use throws. It also runs again from onResume to reload the
    // list after an add page returns.
    private fun getExtrasData() {
        fromInt = intent.extras!!.getInt("From")

        when (fromInt) {
            0, 1 -> {
                dataType = 0
                typeList = mySqliteOpenHelper.queryZTB_SERVICETYPE() as ArrayList<Any>
            }
            2, 3 -> {
                dataType = 1
                typeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE() as ArrayList<Any>
            }
        }
        // Read after the type list. The extras!! calls throw if the activity was started without
        // extras.
        Z_PK = intent.extras!!.getInt("Z_PK")
    }

    var moneyUnit = ""

    override fun initLayout(): Int {
        return R.layout.services_activity
    }

    // The cost label shows moneyUnit plus "0.00" until the split adapter's getTypeCount recomputes
    // it.
    override fun initView() {
        super.initView()
        setSoftInput(typeroot_llayout)
        typecost_tv.text = moneyUnit + "0.00"
        KeyBoardListener
            .getInstance(
                this,
                statusBarHeight + DensityUtil.dip2px(this, 50F)
            )
            .init()
        // The back button has no cancel path: leaving through it always runs saveData, which
        // writes the record and finishes.
        back_llayout.setOnClickListener {
            saveData()
        }

        // Builds both adapters before the listeners below use typeCheckRvAdapter.
        initTypeListView()

        // Setting the flag makes onResume rebuild the lists when the add page closes. Request code
        // 3 is the one onActivityResult accepts, and both branches send From 0 to the add page.
        addservicestype_iv.setOnClickListener {
            val bundle = Bundle()
            startActivityFlag = 1
            when (fromInt) {
                0, 1 -> {
                    bundle.putInt("From", 0)
                    startActivityResult(AddServicesTypeActivity().javaClass, bundle, 3)
                }
                2, 3 -> {
                    bundle.putInt("From", 0)
                    startActivityResult(AddRepairTypeActivity().javaClass, bundle, 3)
                }
            }
            overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
        }

        // Acts only while the split pane is showing. When the keyboard is up it is hidden first
        // and the flip is posted 100 ms later, so the snapshot is taken after the hide request.
        onetype_tv.setOnClickListener {
            if (isShowBack) {
                if (SystemUtil.isSoftShowing(this)) {
                    KeyboardUtil.hideInput(nickname_et, this)
                    mHandler.postDelayed({
                        flipView()
                    }, 100)
                } else {
                    flipView()
                }
                onetype_tv.setTextColor(resources.getColor(R.color.colorBlue))
                splitetype_tv.setTextColor(resources.getColor(R.color.colorWhite))

                onetype_tv.background = getDrawable(R.drawable.setting_shapeleftwhite)
                splitetype_tv.background = getDrawable(R.drawable.setting_shaperight)
            }
        }
        // Mirror of the handler above. It acts only while the single list is showing and then
        // switches to the split pane.
        splitetype_tv.setOnClickListener {
            if (!isShowBack) {
                if (SystemUtil.isSoftShowing(this)) {
                    KeyboardUtil.hideInput(nickname_et, this)
                    mHandler.postDelayed({
                        flipView()
                    }, 100)
                } else {
                    flipView()
                }
                splitetype_tv.setTextColor(resources.getColor(R.color.colorBlue))
                onetype_tv.setTextColor(resources.getColor(R.color.colorWhite))

                onetype_tv.background = getDrawable(R.drawable.setting_shapeleft)
                splitetype_tv.background = getDrawable(R.drawable.setting_shaperightwhite)

            }
        }

        // Must run before any flipView call, since flipView uses the four lateinit animator sets
        // that it assigns.
        initAnimators()
        setCameraDistance()//针对摄像机距离给视图变换
        /**
         * 键盘输入类型点击事件
         */
        costtype_tv.setOnClickListener {
            // Highlights the first amount field and, because isEdit defaults to true, tells the
            // adapter to edit field 0.
            setSelectType(0)
        }

        /**
         * 键盘输入类型点击事件
         */
        laborcosttype_tv.setOnClickListener {
            // Same as above for field 1.
            setSelectType(1)
        }

        /**
         * 键盘完成事件
         */
        done_iv.setOnClickListener {
            // Hides the amount-type bar and the keyboard. The highlight is reset to field 0, but
            // with isEdit false the adapter's edit target is left unchanged.
            amounttype_llayout.visibility = View.GONE
            KeyboardUtil.hideInput(nickname_et, this)
            setSelectType(0, false)
        }

        // While the nickname has focus, the amount-type bar is hidden and the second field of each
        // adapter entry is made non-focusable. Any exception from that loop is ignored, for
        // example one from an entry with fewer than two fields.
        nickname_et.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                amounttype_llayout.visibility = View.GONE
                setSelectType(0, false)
                try {
                    typeCheckRvAdapter.tempEditText.forEach { it[1].isFocusable = false }
                } catch (_: Exception) {
                }
            } else {
                // On losing focus, the bar comes back only if the keyboard is still showing.
                if (SystemUtil.isSoftShowing(this)) {
                    amounttype_llayout.visibility = View.VISIBLE
                }
            }
        }

    }

    override fun onResume() {
        super.onResume()
        // The flag is set only when an add page is launched. Returning from it reloads the type
        // list so the newly added type appears. The new type shifts the list positions, so the
        // split selections and amounts are carried over by type key; the nickname and the pane stay.
        if (startActivityFlag == 1) {
            val showBack = isShowBack
            val nickname = nickname_et.text.toString()
            // Snapshots the amounts keyed by type z_PK; a value is null when a selected position
            // has no amountMap entry. Example: selected positions [0, 2] holding keys 5 and 9
            // become {5, 9}. After a type is inserted at position 1, those keys are found again at
            // positions 0 and 3.
            val amounts = typeCheckRvAdapter.positionList.associate { (typeList[it] as ZTB_BASE).z_PK to typeCheckRvAdapter.amountMap[it] }
            // These two calls reload the types and rebuild both adapters, which reapply the stored
            // selection from the database. The lines below then replace it with the one the user
            // had.
            getExtrasData()
            initTypeListView()
            // Position of every reloaded type whose key was selected before. A type deleted
            // elsewhere simply drops out.
            val positions = typeList.indices.filterTo(ArrayList()) { amounts.containsKey((typeList[it] as ZTB_BASE).z_PK) }
            positions.forEach { amounts[(typeList[it] as ZTB_BASE).z_PK]?.let { amount -> typeCheckRvAdapter.amountMap[it] = amount } }
            typeCheckRvAdapter.changePositionList(positions)
            nickname_et.setText(nickname)
            // initTypeListView opens the split pane for a stored split record, so the single list
            // is shown again when the user was on it.
            if (!showBack && isShowBack) {
                isShowBack = false
                type_lv.visibility = View.VISIBLE
                typeback_llayout.visibility = View.GONE
                onetype_tv.setTextColor(resources.getColor(R.color.colorBlue))
                splitetype_tv.setTextColor(resources.getColor(R.color.colorWhite))
                onetype_tv.background = getDrawable(R.drawable.setting_shapeleftwhite)
                splitetype_tv.background = getDrawable(R.drawable.setting_shaperight)
            }
            // Reset so that later resumes, for example after the app returns from the background,
            // do not rebuild again.
            startActivityFlag = 0
        }
    }

    // Set to 1 only when an add page is launched, and cleared by onResume after the rebuild.
    var startActivityFlag = 0

    // Only request code 3 is handled. Result 2 carries a "repairType" and result 4 a
    // "serviceType"; other codes are ignored. The !! calls throw if the data or its extra is
    // missing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 3) {
            if (resultCode == 2) {
                saveRepairTypeList.add(data!!.getParcelableExtra<RepairType>("repairType")!!)
            } else if (resultCode == 4) {
                val serviceType = data!!.getParcelableExtra<ServiceType>("serviceType")!!
                saveServiceTypeList.add(serviceType)
                LogUtils.d(TAG, serviceType.zTYPENAME)
            }
        }
    }

    // TypeAdapter drives the single list and TypeCheckRvAdapter the split pane, which is given the
    // edited record. With zSPLITTYPE 0 the record's type is highlighted. With 1 the split pane
    // opens, the nickname is filled in, and each split row linked to the record is mapped to a
    // type position with its amounts loaded. Other zSPLITTYPE values restore nothing.
    private fun initTypeListView() {
        typeAdapter = TypeAdapter(this, typeList, dataType, fromInt, false)

        // Read once for the whole table and filtered per record in the loops below.
        val splitTypeList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        val selectPositionList = ArrayList<Int>()
        when (fromInt) {
            0, 1 -> {
                typeCheckRvAdapter = TypeCheckRvAdapter(this,
                    typeList, 0,
                    mySqliteOpenHelper,
                    moneyUnit,
                    mySqliteOpenHelper.queryZTB_SERVICE(Z_PK) as ZTB_LOGBASE
                )
            }
            2, 3 -> {
                typeCheckRvAdapter = TypeCheckRvAdapter(this,
                    typeList, 1,
                    mySqliteOpenHelper,
                    moneyUnit,
                    mySqliteOpenHelper.queryZTB_REPAIR(Z_PK) as ZTB_LOGBASE
                )
            }
        }

        // The adapter calls changeType to reset the highlight to field 0 without moving its edit
        // target.
        typeCheckRvAdapter.amountTypeListener = (object : TypeCheckRvAdapter.AmountTypeListener {
            override fun changeType() {
                setSelectType(0, false)
            }
        })
        typeback_rv.layoutManager = LinearLayoutManager(
            this
        )
        typeback_rv.adapter = typeCheckRvAdapter
        // getTypeCount recomputes the summary from the adapter's state. Entries left in amountMap
        // for unselected positions are ignored.
        typeCheckRvAdapter.addListener(object : TypeCheckRvAdapter.TypeListener {
            override fun getTypeCount() {

                val map = typeCheckRvAdapter.amountMap
                val selectList = typeCheckRvAdapter.positionList
                var costCount = 0.00
                // Example: amountMap {0: [10, 5], 2: [3, 0]} with positionList [0] gives costCount
                // 15 and the label "1 type". The total is rounded to zCOSTDIGITALDECIMAL places.
                map.forEach { (k, v) ->
                    if (selectList.contains(k)) {
                        costCount += v.sum()
                    }
                }
                // The plural string is used only above one, so zero selected types reads "0" with
                // the singular string.
                if (selectList.size > 1) typenum_tv.text =
                    selectList.size.toString() + " " + getString(R.string.types)
                else typenum_tv.text = selectList.size.toString() + " " + getString(R.string.type)

                typecost_tv.text =
                    moneyUnit + SystemUtil.roundToScale(
                        costCount.toString(),
                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                    )
            }

            // When nothing is selected and the keyboard is up, KeyboardUtil.showOrHide runs 200 ms
            // later. The cursor is then moved to the end of any existing text before the keyboard
            // is shown for this field.
            override fun showKeyboard(editText: EditText) {
                if (typeCheckRvAdapter.positionList.size == 0 && SystemUtil.isSoftShowing(
                        this@ServicesTypeActivity
                    )
                ) {
                    mHandler.postDelayed({
                        KeyboardUtil.showOrHide(
                            this@ServicesTypeActivity,
                            typeroot_llayout
                        )
                    }, 200)
                }
                if (editText.text.toString().isNotEmpty())
                    editText.setSelection(editText.text.toString().length)
                SystemUtil.showEdittextKeyboard(editText, this@ServicesTypeActivity)
            }
        })

        type_lv.adapter = typeAdapter

        // Both branches end with changePositionList, so in single-type mode the split selection is
        // set to an empty list.
        when (fromInt) {
            0, 1 -> {
                val currentService = mySqliteOpenHelper.queryZTB_SERVICE(Z_PK)!!
                // If no type's z_PK matches zREL_SERVICETYPE, nothing is highlighted and
                // selectTypeNum stays 0.
                if (currentService.zSPLITTYPE == 0)
                    for (i in 0 until typeList.size) {
                        val ztB_SERVICETYPE = typeList[i] as ZTB_SERVICETYPE
                        if (ztB_SERVICETYPE.z_PK == currentService.zREL_SERVICETYPE) {
                            typeAdapter.show(i)
                            selectTypeNum = ztB_SERVICETYPE.z_PK
                            break
                        }
                    }
                else if (currentService.zSPLITTYPE == 1) {
                    isShowBack = true
                    type_lv.visibility = View.GONE
                    typeback_llayout.visibility = View.VISIBLE

                    splitetype_tv.setTextColor(resources.getColor(R.color.colorBlue))
                    onetype_tv.setTextColor(resources.getColor(R.color.colorWhite))

                    onetype_tv.background = getDrawable(R.drawable.setting_shapeleft)
                    splitetype_tv.background = getDrawable(R.drawable.setting_shaperightwhite)

                    if (!TextUtils.isEmpty(currentService.zNICKNAME)) {
                        nickname_et.setText(currentService.zNICKNAME)
                    }

                    // For each split row of this record, only the first type with a matching key
                    // is taken. Rows whose type no longer exists are skipped.
                    for (i in 0 until splitTypeList.size) {
                        if (splitTypeList[i].zREL_SERVICE == Z_PK) {
                            for (j in 0 until typeList.size) {
                                val ztB_SERVICETYPE = typeList[j] as ZTB_SERVICETYPE
                                if (splitTypeList[i].zREL_SERVICETYPE == ztB_SERVICETYPE.z_PK) {
                                    selectPositionList.add(j)
                                    // The amounts are loaded together with the selection, as the
                                    // comment on storedAmounts explains.
                                    typeCheckRvAdapter.amountMap[j] = storedAmounts(splitTypeList[i])
                                    break
                                }
                            }
                        }
                    }
                }
                typeCheckRvAdapter.changePositionList(selectPositionList)
            }
            2, 3 -> {
                Z_PK = intent.extras!!.getInt("Z_PK")
                val currentRepair = mySqliteOpenHelper.queryZTB_REPAIR(Z_PK)!!
                if (currentRepair.zSPLITTYPE == 0)
                    for (i in 0 until typeList.size) {
                        val ztB_REPAIRTYPE = typeList[i] as ZTB_REPAIRTYPE
                        if (ztB_REPAIRTYPE.z_PK == currentRepair.zREL_REPAIRTYPE) {
                            typeAdapter.show(i)
                            selectTypeNum = ztB_REPAIRTYPE.z_PK
                            break
                        }
                    }
                else if (currentRepair.zSPLITTYPE == 1) {
                    isShowBack = true
                    type_lv.visibility = View.GONE
                    typeback_llayout.visibility = View.VISIBLE

                    splitetype_tv.setTextColor(resources.getColor(R.color.colorBlue))
                    onetype_tv.setTextColor(resources.getColor(R.color.colorWhite))

                    onetype_tv.background = getDrawable(R.drawable.setting_shapeleft)
                    splitetype_tv.background = getDrawable(R.drawable.setting_shaperightwhite)
                    if (!TextUtils.isEmpty(currentRepair.zNICKNAME)) {
                        nickname_et.setText(currentRepair.zNICKNAME)
                    }
                    for (i in 0 until splitTypeList.size) {
                        if (splitTypeList[i].zREL_REPAIR == Z_PK) {
                            for (j in 0 until typeList.size) {
                                val ztB_REPAIRTYPE = typeList[j] as ZTB_REPAIRTYPE
                                if (splitTypeList[i].zREL_REPAIRTYPE == ztB_REPAIRTYPE.z_PK) {
                                    selectPositionList.add(j)
                                    typeCheckRvAdapter.amountMap[j] = storedAmounts(splitTypeList[i])
                                    break
                                }
                            }
                        }
                    }
                }
                typeCheckRvAdapter.changePositionList(selectPositionList)
            }
        }


        // Tapping a row highlights it, records its key and saves at once, so choosing a single
        // type also closes the page.
        type_lv.onItemClickListener = AdapterView.OnItemClickListener { _, _, position, _ ->
            typeAdapter.show(position)
            if (dataType == 0) {
                val ztB_SERVICETYPE = typeList[position] as ZTB_SERVICETYPE
                selectTypeNum = ztB_SERVICETYPE.z_PK
            } else {
                val ztB_REPAIRTYPE = typeList[position] as ZTB_REPAIRTYPE
                selectTypeNum = ztB_REPAIRTYPE.z_PK
            }
            saveData()
        }
    }

    // The amounts a stored split row shows: its two attributes, or its total in the first field
    // when it has neither. They are loaded with the selection, since the save writes only
    // amountMap and a selected type below the shown rows is never bound.
    private fun storedAmounts(split: ZTB_SPLITTYPE) =
        if (split.zATTRIBUTE == null && split.zATTRIBUTE1 == null) arrayListOf(Math.max(split.zAMOUNT, 0.0), 0.0)
        else arrayListOf(split.zATTRIBUTE?.toDouble() ?: 0.0, split.zATTRIBUTE1?.toDouble() ?: 0.0)

    // Writes the record, then attaches the newly added types to this activity's own intent. The
    // launch extras therefore travel back with the result. The result code is always 2.
    fun saveData() {
        if (dataType == 0) {
            saveServiceData()
            intent.putParcelableArrayListExtra(
                "serviceTypeList",
                saveServiceTypeList
            )
        } else {
            saveRepairData()
            intent.putParcelableArrayListExtra(
                "repairTypeList",
                saveRepairTypeList
            )
        }
        setResult(2, intent)
        finish()
    }

    /**
     * 编辑修改维修拆分数据
     */
    private fun saveRepairData() {
        // In split mode the selected types become split rows and their totals go into the record.
        // In single mode only the chosen type is stored. Either way the odometer unit is set and
        // the record is updated.
        val currentRepair = mySqliteOpenHelper.queryZTB_REPAIR(Z_PK)
        if (isShowBack) {
            val splitTypeList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
            // All split rows linked to this repair are removed before reinserting. Nothing is
            // removed when no type is selected, so an empty selection keeps the existing split
            // rows.
            splitTypeList.filter { it.zREL_REPAIR == Z_PK && typeCheckRvAdapter.positionList.isNotEmpty() }
                .forEach { mySqliteOpenHelper.deleteZTB_SPLITTYPE(it) }

            // The two lists are the adapter's live state. Keys are positions in typeList, and each
            // value holds the two field amounts.
            val map = typeCheckRvAdapter.amountMap
            val selectList = typeCheckRvAdapter.positionList
            var zCostCount = 0.00
            var zZEBRATIME = 0.00
            var zMENLIGHTTIME = 0.00
            var thisRepairTypeId = 0
            var displayOrderCount = 0
            // Rows are inserted in amountMap's iteration order, and only keys present in
            // positionList are written.
            map.forEach { (k, d) ->
                if (selectList.contains(k)) {
                    val ztB_REPAIRTYPE = typeList[k] as ZTB_REPAIRTYPE
                    thisRepairTypeId = ztB_REPAIRTYPE.z_PK
                    val splittype = ZTB_SPLITTYPE()
                    splittype.zAMOUNT = d.sum()
                    splittype.zATTRIBUTE = d[0].toString()
                    splittype.zATTRIBUTE1 = d[1].toString()
                    splittype.zREL_REPAIR = Z_PK
                    splittype.zREL_REPAIRTYPE = ztB_REPAIRTYPE.z_PK
                    // Display order comes from the list read before the deletes. If it had any
                    // rows, the first new row gets that list's first zDISPLAYORDER plus 1 and each
                    // next row one more. Example: first order 7 gives 8, 9, 10. With an empty
                    // table every new row gets 0.
                    if (splitTypeList.isNotEmpty()) {
                        if (displayOrderCount != 0) {
                            splittype.zDISPLAYORDER = ++displayOrderCount
                            displayOrderCount = splittype.zDISPLAYORDER
                        } else {
                            splittype.zDISPLAYORDER = splitTypeList[0].zDISPLAYORDER + 1
                            displayOrderCount = splittype.zDISPLAYORDER
                        }
                    } else {
                        splittype.zDISPLAYORDER = displayOrderCount
                    }
                    splittype.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
                    splittype.zTYPENAME = ztB_REPAIRTYPE.zTYPENAME
                    zCostCount += splittype.zAMOUNT
                    // The attributes were written from doubles just above, so these parsings read
                    // back the same values.
                    zZEBRATIME += splittype.zATTRIBUTE!!.toDouble()
                    zMENLIGHTTIME += splittype.zATTRIBUTE1!!.toDouble()
                    mySqliteOpenHelper.insertZTB_SPLITTYPE(splittype)
                }
            }
            // More than one type marks the record as split and stores the nickname. Exactly one
            // makes it a single-type record on that type. Either way the cost and the two
            // attributes are replaced by the totals. An empty selection changes none of these
            // fields.
            if (selectList.isNotEmpty()) {
                if (selectList.size > 1) {
                    currentRepair!!.zSPLITTYPE = 1
                    currentRepair.zNICKNAME = nickname_et.text.toString()
                } else if (selectList.size == 1) {
                    currentRepair!!.zREL_REPAIRTYPE = thisRepairTypeId
                    currentRepair.zSPLITTYPE = 0
                }
                currentRepair!!.zCOST = zCostCount
                currentRepair.zATTRIBUTE = zZEBRATIME.toString()
                currentRepair.zATTRIBUTE1 = zMENLIGHTTIME.toString()
            }
        } else {
            // With nothing tapped (0), the record keeps its current type.
            if (selectTypeNum != 0) {
                currentRepair!!.zREL_REPAIRTYPE = selectTypeNum
                currentRepair.zSPLITTYPE = 0
            }
        }
        // The queried odometer is in the settings unit, so that unit is stored with it.
        currentRepair!!.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
        mySqliteOpenHelper.updateZTB_REPAIR(currentRepair)
    }

    /**
     * 编辑修改耗材拆分数据
     */
    private fun saveServiceData() {
        // Same steps as saveRepairData, applied to the service record and its zREL_SERVICE and
        // zREL_SERVICETYPE links.
        val currentService = mySqliteOpenHelper.queryZTB_SERVICE(Z_PK)
        if (isShowBack) {
            val splitTypeList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
            // Deletion uses the split table as read just before; with no type selected nothing is
            // removed. The display order below is derived from this same pre-delete list.
            splitTypeList.filter { it.zREL_SERVICE == Z_PK && typeCheckRvAdapter.positionList.isNotEmpty() }
                .forEach { mySqliteOpenHelper.deleteZTB_SPLITTYPE(it) }

            val map = typeCheckRvAdapter.amountMap
            val selectList = typeCheckRvAdapter.positionList
            var zCostCount = 0.00
            var zZEBRATIME = 0.00
            var zMENLIGHTTIME = 0.00
            var thisServiceTypeId = 0
            var displayOrderCount = 0
            // Only selected positions are written; each adds one split row and adds its amounts to
            // the record totals.
            map.forEach { (k, d) ->
                if (selectList.contains(k)) {
                    val ztB_SERVICETYPE = typeList[k] as ZTB_SERVICETYPE
                    thisServiceTypeId = ztB_SERVICETYPE.z_PK
                    val splittype = ZTB_SPLITTYPE()
                    splittype.zAMOUNT = d.sum()
                    splittype.zATTRIBUTE = d[0].toString()
                    splittype.zATTRIBUTE1 = d[1].toString()
                    splittype.zREL_SERVICE = Z_PK
                    splittype.zREL_SERVICETYPE = ztB_SERVICETYPE.z_PK
                    // Same display-order rule as the repair path: continue after the first
                    // pre-delete row's order, or use 0 when the table was empty.
                    if (splitTypeList.isNotEmpty()) {
                        if (displayOrderCount != 0) {
                            splittype.zDISPLAYORDER = ++displayOrderCount
                            displayOrderCount = splittype.zDISPLAYORDER
                        } else {
                            splittype.zDISPLAYORDER = splitTypeList[0].zDISPLAYORDER + 1
                            displayOrderCount = splittype.zDISPLAYORDER
                        }
                    } else {
                        splittype.zDISPLAYORDER = displayOrderCount
                    }
                    splittype.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
                    splittype.zTYPENAME = ztB_SERVICETYPE.zTYPENAME
                    zCostCount += splittype.zAMOUNT
                    zZEBRATIME += splittype.zATTRIBUTE!!.toDouble()
                    zMENLIGHTTIME += splittype.zATTRIBUTE1!!.toDouble()
                    mySqliteOpenHelper.insertZTB_SPLITTYPE(splittype)
                    LogUtils.d(TAG, "" + splittype.zAMOUNT + "||||" + zCostCount)
                }
            }
            // Two or more types store the nickname and the split flag, and one type becomes the
            // record's single type. The totals then replace the cost and the attributes.
            if (selectList.isNotEmpty()) {
                if (selectList.size > 1) {
                    currentService!!.zSPLITTYPE = 1
                    currentService.zNICKNAME = nickname_et.text.toString()
                } else if (selectList.size == 1) {
                    currentService!!.zREL_SERVICETYPE = thisServiceTypeId
                    currentService.zSPLITTYPE = 0
                }
                currentService!!.zCOST = zCostCount
                currentService.zATTRIBUTE = zZEBRATIME.toString()
                currentService.zATTRIBUTE1 = zMENLIGHTTIME.toString()
            }
        } else {
            // A selectTypeNum of 0 leaves the stored service type unchanged.
            if (selectTypeNum != 0) {
                currentService!!.zREL_SERVICETYPE = selectTypeNum
                currentService.zSPLITTYPE = 0
            }
        }
        LogUtils.d(TAG, "总计" + currentService!!.zCOST)
        // Saves the settings' odometer unit with the record, as in the repair path.
        currentService.zCURRENTODOMETERUNIT = ztB_SETTINGS.zODOMETERUNIT
        mySqliteOpenHelper.updateZTB_SERVICE(currentService)
    }

    // Loaded by initAnimators. Right-out with left-in flips to the split pane; right-in with
    // left-out flips back.
    lateinit var mRightInSet: AnimatorSet
    lateinit var mRightOutSet: AnimatorSet
    lateinit var mLeftInSet: AnimatorSet
    lateinit var mLeftOutSet: AnimatorSet
    // True while the split pane is the active mode. It is set by flipView, by initTypeListView for
    // a stored split record, and by onResume. saveData chooses the split or single save from it.
    var isShowBack = false

    //初始化翻转动画
    fun initAnimators() {
        // Targets are not set here; flipView points each set at an image view before starting it.
        mRightInSet = AnimatorInflater.loadAnimator(
            this,
            R.animator.anim_rightin
        ) as AnimatorSet
        mRightOutSet = AnimatorInflater.loadAnimator(
            this,
            R.animator.anim_out
        ) as AnimatorSet
        mLeftInSet = AnimatorInflater.loadAnimator(
            this,
            R.animator.anim_in
        ) as AnimatorSet
        mLeftOutSet = AnimatorInflater.loadAnimator(
            this,
            R.animator.anim_leftout
        ) as AnimatorSet


        // Each listener hides the image view its animation was showing once the animation ends,
        // leaving the real pane underneath.
        mLeftInSet.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)
                //动画结束后，将背面的ImageView置 gone
                typebacklayout_iv.visibility = View.GONE
            }
        })

        mRightInSet.addListener(object : AnimatorListenerAdapter() {

            override fun onAnimationEnd(animation: Animator?) {
                super.onAnimationEnd(animation)

                //动画结束后，将正面的ImageView置 gone
                typefrontlayout_iv.visibility = View.GONE
            }
        })

    }


    // Both panes are snapshotted into image views and the animations start. A background thread
    // waits 250 ms, then posts the visibility swap to the UI thread. isShowBack changes at once,
    // while the visible pane switches 250 ms later.
    fun flipView() {

        if (!isShowBack) {

            //获取控件及控件bitmap
            typefrontlayout_iv.setImageBitmap(convertViewToBitmap(type_lv))
            // The split pane is drawn even while GONE, because convertViewToBitmap forces its own
            // measure and layout.
            typebacklayout_iv.setImageBitmap(convertViewToBitmap(typeback_llayout))
            //执行动画
            mRightOutSet.setTarget(typefrontlayout_iv)
            mLeftInSet.setTarget(typebacklayout_iv)
            typefrontlayout_iv.visibility = View.VISIBLE
            mRightOutSet.start()
            mLeftInSet.start()

            //动画执行过程，使用子线程睡眠一下再进行界面的状态更改
            Thread(Runnable {
                Thread.sleep(250)
                this@ServicesTypeActivity.runOnUiThread(Runnable {
                    typefrontlayout_iv.visibility = View.GONE
                    type_lv.visibility = View.GONE
                    typebacklayout_iv.visibility = View.VISIBLE
                    typeback_llayout.visibility = View.VISIBLE

                })
            }).start()

            isShowBack = true

        } else {
            //获取控件及控件bitmap
            typefrontlayout_iv.setImageBitmap(convertViewToBitmap(type_lv))
            typebacklayout_iv.setImageBitmap(convertViewToBitmap(typeback_llayout))
            //执行动画
            mRightInSet.setTarget(typefrontlayout_iv)
            // Reverse flip: the split-pane image view animates out while the list image view
            // animates in.
            mLeftOutSet.setTarget(typebacklayout_iv)
            typebacklayout_iv.visibility = View.VISIBLE
            mRightInSet.start()
            mLeftOutSet.start()

            //动画执行过程，使用子线程睡眠一下再进行界面的状态更改
            Thread(Runnable {
                Thread.sleep(250)
                this@ServicesTypeActivity.runOnUiThread(Runnable {
                    typebacklayout_iv.visibility = View.GONE
                    typeback_llayout.visibility = View.GONE
                    typefrontlayout_iv.visibility = View.VISIBLE
                    type_lv.visibility = View.VISIBLE
                })
            }).start()

            isShowBack = false
        }

    }

    //将视图转换为bitmap
    fun convertViewToBitmap(view: View): Bitmap {
        // The snapshot height is the root height minus 50 dp and the status bar. Example: a 1920
        // px root at density 3 with a 72 px status bar gives 1920 − 150 − 72 = 1698. The width is
        // the screen width.
        val cacheHeight = typeroot_llayout.height - DensityUtil.dip2px(this, 50F) - statusBarHeight
        view.measure(
            View.MeasureSpec.makeMeasureSpec(
                DensityUtil.getDisplayMetricsWidth(this),
                View.MeasureSpec.EXACTLY
            ),
            View.MeasureSpec.makeMeasureSpec(cacheHeight, View.MeasureSpec.EXACTLY)
        )
        view.layout(
            0, 0,
            DensityUtil.getDisplayMetricsWidth(this), cacheHeight
        )
        // The returned bitmap is the view's own drawing cache, not a separate copy made here.
        view.isDrawingCacheEnabled = true
        view.buildDrawingCache()
        return view.drawingCache
    }

    // 针对摄像机距离给视图变换
    fun setCameraDistance() {
        // The camera distance is the density times 16000, so density 3 gives 48000. It is applied
        // to all five views that take part in the flip.
        val distance = 16000
        val scale = resources.displayMetrics.density * distance
        typeroot_llayout.cameraDistance = scale
        typeback_llayout.cameraDistance = scale
        type_lv.cameraDistance = scale
        typefrontlayout_iv.cameraDistance = scale
        typebacklayout_iv.cameraDistance = scale
    }

    // Highlights field 0 or 1 in the amount-type bar. With isEdit true it also tells the adapter
    // which field to edit; the reset paths pass false.
    fun setSelectType(type: Int, isEdit: Boolean = true) {
        if (type == 0) {
            costtype_tv.setTextColor(resources.getColor(R.color.colorBlue))
            laborcosttype_tv.setTextColor(Color.WHITE)
            costtype_tv.background = getDrawable(R.drawable.shape_amounttextbg)
            laborcosttype_tv.background = null
        } else {
            laborcosttype_tv.setTextColor(resources.getColor(R.color.colorBlue))
            costtype_tv.setTextColor(Color.WHITE)
            laborcosttype_tv.background = getDrawable(R.drawable.shape_amounttextbg)
            costtype_tv.background = null
        }
        if (isEdit) {
            typeCheckRvAdapter.setSelectEdit(type)
        }

    }

    // Acts only in split mode. It checks the keyboard 200 ms after the change: with the keyboard
    // gone, every amount field's cursor and the bar are hidden. With it up, the cursors return,
    // and the bar returns only if the nickname does not have focus.
    override fun windowChange() {
        super.windowChange()
        if (isShowBack) {
            mHandler.postDelayed({
                if (!SystemUtil.isSoftShowing(this)) {
                    for (edit in typeCheckRvAdapter.editTextList) {
                        edit.isCursorVisible = false
                    }
                    amounttype_llayout.visibility = View.GONE
                } else {
                    for (edit in typeCheckRvAdapter.editTextList) {
                        edit.isCursorVisible = true
                    }
                    if (!nickname_et.hasFocus()) {
                        amounttype_llayout.visibility = View.VISIBLE
                    }
                }
            }, 200)
        }

    }

}
