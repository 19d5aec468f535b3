/*
 * Shows service or repair types as checkable rows, each with an amount field that is visible only
 * while the row is selected, and keeps each selected row's amount in amountMap keyed by list
 * position. The secondary constructor loads split records and the cost decimal setting from the
 * database helper. Until show is first called, getView fills selected rows' amounts from the split
 * records that link the row's type to the current log entry. Each bound row gets a new
 * checkWatcher that writes the parsed text back into amountMap and calls
 * TypeListener.getTypeCount; the selection changes through show or changePositionList, and both
 * redraw the list.
 */
package com.velrevio.autoexpense.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.customview.LastInputEditText

/**
 * Only the secondary constructor sets the lateinit fields, so an instance built through this
 * constructor alone throws UninitializedPropertyAccessException as soon as getView or getCount
 * reads them.
 */
class TypeCheckAdapter(var moneyUnit: String, var ztB_LOGBASE: ZTB_LOGBASE) : BaseAdapter() {
    private var listener: SetFuelTypeAdapter.EditTextListener? = null

    var typeListerer: TypeListener? = null

    lateinit var mContext: Context

    /**
     * 列表信息
     */
    lateinit var typeList: ArrayList<Any>

    /**
     * 类型，0：保养，1：修理
     */
    var dateType = 0

    /**
     * 数据库帮助类
     */
    lateinit var mySqliteOpenHelper: MySqliteOpenHelper


    /**
     * 拆分类型
     */
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>


    /**
     * 数值精度
     */
    var zcostdigitaldecimal = 0


    interface TypeListener {
        fun getTypeCount()
    }

    constructor(mContext: Context, typeList: ArrayList<Any>, dateType: Int, openHelper: MySqliteOpenHelper, moneyUnit: String, ztB_LOGBASE: ZTB_LOGBASE) : this(moneyUnit, ztB_LOGBASE) {
        this.mContext = mContext
        this.typeList = typeList
        this.dateType = dateType
        this.mySqliteOpenHelper = openHelper

        //处理中间表相关数据
        spliteList = openHelper.queryZTB_SPLITTYPE()
        // The decimal setting is handed to EdittextUtils.setMoneyUnitEditText when each row view
        // is first inflated.
        zcostdigitaldecimal = openHelper.queryZTB_SETTINGS().zCOSTDIGITALDECIMAL

        amountMap = HashMap()
        editTextList = ArrayList()
    }

    override fun getCount(): Int {
        return typeList.size
    }

    override fun getItem(p0: Int): Any {
        return 0
    }

    override fun getItemId(p0: Int): Long {
        return 0
    }

    /**
     * Cleared when position 0 binds and refilled as each row binds, so it follows the latest
     * binding pass.
     */
    lateinit var editTextList: ArrayList<EditText>
    var positionList = ArrayList<Int>()
    var selcetPosition = 0
    /**
     * Holds entries only for selected positions, because getView removes the entry when it binds
     * an unselected row.
     */
    lateinit var amountMap: HashMap<Int, Double>
    /**
     * Stays true until the first show call; while it is true, getView replaces amounts with the
     * stored split values on every bind.
     */
    var isFirst = true


    /**
     * 选中
     */
    fun show(index: Int): Boolean {
        // Toggles the index and returns true if it was already selected. With positionList [1,3],
        // show(3) leaves [1] and returns true, while show(2) gives [1,3,2], sets selcetPosition to
        // 2 and returns false.
        var isCheck = false
        isFirst = false

        if (positionList.contains(index)) {
            positionList.remove(index)
            isCheck = true
        } else {
            positionList.add(index)
            selcetPosition = index

        }
        this.notifyDataSetChanged()
        return isCheck
    }


    @SuppressLint("SetTextI18n", "ViewHolder")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        var view = convertView
        var typeAdapterHolder : TypeAdapterHolder? = null
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.typecheckitem_layout, parent, false)
            typeAdapterHolder = TypeAdapterHolder(view!!)
            view.tag = typeAdapterHolder
            // The currency watcher is added once, when the row view is created, so rebinding a
            // recycled row adds no further watcher.
            EdittextUtils.setMoneyUnitEditText(typeAdapterHolder.typeCheckEt, moneyUnit, zcostdigitaldecimal)
        } else {
            typeAdapterHolder = convertView.tag as TypeAdapterHolder
        }
        // Detaching the previous row's watcher before any setText stops the recycled view's text
        // updates from writing into another position's amount.
        typeAdapterHolder.watcher?.let { typeAdapterHolder.typeCheckEt.removeTextChangedListener(it) }
        typeAdapterHolder.watcher = null

        if (position == 0){
            editTextList.clear()
        }
        editTextList.add(typeAdapterHolder.typeCheckEt)
        if (positionList.contains(position)) {
            typeAdapterHolder.typeCheckEt.visibility = View.VISIBLE
            //设置选中图标
            typeAdapterHolder.typeCheckIv.setImageDrawable(
                mContext.getDrawable(
                    R.drawable
                        .cell_round_select2x
                )
            )

            // A newly selected row starts at 0.0, and the split loop below may overwrite it.
            if (!amountMap.containsKey(position)) {
                amountMap[position] = 0.0
                typeAdapterHolder.typeCheckEt.setText(SystemUtil.numFlag(amountMap[position]!!.toInt(), amountMap[position]!!))
            } else {
                typeAdapterHolder.typeCheckEt.setText(SystemUtil.numFlag(amountMap[position]!!.toInt(), amountMap[position]!!))
            }

            if (position == selcetPosition) {

            }

        } else {
            typeAdapterHolder.typeCheckEt.visibility = View.INVISIBLE
            typeAdapterHolder.typeCheckIv.setImageDrawable(
                mContext.getDrawable(
                    R.drawable
                        .cell_round2x
                )
            )
            // Dropping the amount on deselect keeps unselected types out of the map that the
            // listener reads.
            if (amountMap.containsKey(position)) {
                amountMap.remove(position)
            }
        }

        if (dateType == 0) {
            // The casts need ztB_LOGBASE to be a ZTB_SERVICE and typeList to hold ZTB_SERVICETYPE
            // items when dateType is 0, or they throw ClassCastException.
            val itemService = ztB_LOGBASE as ZTB_SERVICE
            var itemServiceType: ZTB_SERVICETYPE? = null
            itemServiceType = typeList[position] as ZTB_SERVICETYPE
            typeAdapterHolder.nameTv.text = itemServiceType.zTYPENAME
            // A split matches only when both its type key and its record key match this row's type
            // and the current log entry. The split's amount then replaces the text and the map
            // entry.
            if (positionList.contains(position) && isFirst) {
                for (index in spliteList.indices) {
                    if (spliteList[index].zREL_SERVICETYPE == itemServiceType.z_PK) {
                        if (spliteList[index].zREL_SERVICE == itemService.z_PK) {
                            // 说明是同一笔记录
                            typeAdapterHolder.typeCheckEt.setText(SystemUtil.numFlag(spliteList[index].zAMOUNT.toInt(),
                                spliteList[index].zAMOUNT))
                            amountMap.put(position, spliteList[index].zAMOUNT)

                        }
                    }
                }
            }
        } else if (dateType == 1) {
            // When dateType is 1, ztB_LOGBASE must be a ZTB_REPAIR and typeList must hold
            // ZTB_REPAIRTYPE items.
            val itemRepair = ztB_LOGBASE as ZTB_REPAIR
            var itemRepairType: ZTB_REPAIRTYPE? = null
            itemRepairType = typeList[position] as ZTB_REPAIRTYPE
            typeAdapterHolder.nameTv.text = itemRepairType.zTYPENAME
            if (positionList.contains(position) && isFirst) {
                for (index in spliteList.indices) {
                    if (spliteList[index].zREL_REPAIRTYPE == itemRepairType.z_PK) {
                        if (spliteList[index].zREL_REPAIR == itemRepair.z_PK) {
                            // 说明是同一笔记录
                            typeAdapterHolder.typeCheckEt.setText(SystemUtil.numFlag(spliteList[index].zAMOUNT.toInt(),
                                spliteList[index].zAMOUNT))
                            amountMap[position] = spliteList[index].zAMOUNT
                        }
                    }
                }
            }
        }

        // Both listeners return false, so touches are not consumed and reach normal handling.
        typeAdapterHolder.typeCheckEt.setOnTouchListener(View.OnTouchListener { _, _ -> false })
        view!!.setOnTouchListener(View.OnTouchListener { _, _ -> false })
        // The watcher is attached after every setText above, so only later edits update amountMap.
        val rowWatcher = checkWatcher(position)
        typeAdapterHolder.watcher = rowWatcher
        typeAdapterHolder.typeCheckEt.addTextChangedListener(rowWatcher)
        // Focusing the field does not open the system soft keyboard.
        typeAdapterHolder.typeCheckEt.showSoftInputOnFocus = false

        // Runs on every row bind, so the listener is called once for each visible row per redraw.
        if (typeListerer != null) {
            //更新提示语
            typeListerer!!.getTypeCount()
        }
        return view
    }


    /**
     * 刷新指定位置Et
     */
    @SuppressLint("SetTextI18n")
    fun changePositionList(positionList: ArrayList<Int>) {
        // Keeps the caller's list itself, so later show calls change that same list.
        this.positionList = positionList
        this.notifyDataSetChanged()
    }

    fun addListener(lister: TypeListener) {
        this.typeListerer = lister
    }


    /**
     * Each watcher stays tied to the position it was created for. getView detaches it before the
     * view is rebound to another position.
     */
    inner class checkWatcher : TextWatcher {
        var position :Int
        constructor(position:Int){
            this.position = position
        }
        override fun afterTextChanged(p0: Editable?) {
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
            //更新对应的类型
            if (!TextUtils.isEmpty(text) && amountMap.containsKey(position)){
                // With moneyUnit "$", the text "$1,234.50" becomes "1234.50" and is stored as
                // 1234.5. Text that still fails to parse is stored as 0.0.
                val putMoney = text.toString().replace(",","").replace(moneyUnit,"")
                try {
                    amountMap.put(position,putMoney.toDouble())
                }catch (e:Exception){
                    amountMap.put(position,0.0)
                }

                if (typeListerer!=null){
                    //更新提示语
                    typeListerer!!.getTypeCount()
                }
            }
        }
    }


    /**
     * watcher records the TextWatcher currently attached to typeCheckEt so that getView can remove
     * it on rebind.
     */
    class TypeAdapterHolder(view: View) {
        var typeCheckIv: ImageView = view.findViewById(R.id.typecheckitem_iv)  //选中图标
        var typeCheckEt: LastInputEditText = view.findViewById(R.id.typecheckitem_et)  //费用
        var nameTv: TextView = view.findViewById(R.id.typeitemname_tv)  //项目名
        var watcher: TextWatcher? = null
    }


}
