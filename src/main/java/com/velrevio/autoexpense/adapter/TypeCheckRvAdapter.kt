/*
 * Shows a list of service or repair types in which each row can be toggled on and, when on, shows
 * two money fields whose parsed values are kept per row in amountMap. Binding wires text watchers
 * and touch handlers to each row. Touching a row records it as selcetPosition and notifies
 * AmountTypeListener, and showEdittext adds it to or removes it from positionList. Watchers parse
 * edits into amountMap and call TypeListener.getTypeCount. Both listeners are lateinit, so
 * addListener and amountTypeListener must be set before rows are touched or bound as selected.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.EdittextUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil
import com.velrevio.autoexpense.utils.toEditString

@Suppress("UNCHECKED_CAST")
class TypeCheckRvAdapter(var moneyUnit: String, var ztB_LOGBASE: ZTB_LOGBASE) : RecyclerView.Adapter<TypeCheckRvAdapter.TypeCheckHolder>() {

    lateinit var mContext: Context
    /**
     * Items are cast to ZTB_SERVICETYPE when dateType is 0 and to ZTB_REPAIRTYPE when it is 1, so
     * the list contents must match dateType.
     */
    lateinit var typeList: ArrayList<Any>
    var dateType: Int = 0
    lateinit var mySqliteOpenHelper: MySqliteOpenHelper
    /**
     * Read once from settings in the constructor and passed with moneyUnit to every money field,
     * so later settings changes are not picked up by an existing adapter.
     */
    var zcostdigitaldecimal = 0
    private lateinit var listener: TypeListener
    /**
     * Maps a row position to two amounts: index 0 for the first field and index 1 for the second.
     * Only selected rows get an entry.
     */
    lateinit var amountMap: HashMap<Int, ArrayList<Double>>
    /**
     * Receives only first-field EditTexts, added in showEdittext without duplicates.
     */
    lateinit var editTextList: ArrayList<EditText>
    /**
     * Holds one pair of EditTexts per row, indexed by adapter position.
     */
    lateinit var tempEditText: ArrayList<ArrayList<EditText>>
    /**
     * Position of the last touched row; stays -1 until a row is touched.
     */
    var selcetPosition = -1

    lateinit var amountTypeListener: AmountTypeListener

    constructor(mContext: Context, typeList: ArrayList<Any>, dateType: Int, openHelper: MySqliteOpenHelper,moneyUnit: String, ztB_LOGBASE: ZTB_LOGBASE) : this(moneyUnit, ztB_LOGBASE) {
        this.mContext = mContext
        this.typeList = typeList
        this.dateType = dateType
        this.mySqliteOpenHelper = openHelper
        zcostdigitaldecimal = openHelper.queryZTB_SETTINGS().zCOSTDIGITALDECIMAL
        amountMap = HashMap()
        editTextList = ArrayList()
        tempEditText = ArrayList()
    }

    /**
     * Holds the positions of selected rows. After changePositionList it is the caller's own list
     * object, so showEdittext's adds and removes change that list.
     */
    var positionList = ArrayList<Int>()
    var editType: Int = 0
    /**
     * Keeps only the holder created most recently.
     */
    lateinit var mHoler: TypeCheckHolder
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TypeCheckHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.typecheckrvitem_layout, parent, false)
        mHoler = TypeCheckHolder(view)
        return mHoler
    }

    override fun getItemCount(): Int {
        return typeList.size
    }



    override fun onBindViewHolder(holder: TypeCheckHolder, position: Int) {
        holder.setIsRecyclable(false)
        while (tempEditText.size <= position) {
            tempEditText.add(arrayListOf(holder.typeCheckEt,holder.typeCheckEt1))
        }
        // tempEditText is indexed by adapter position, so each bind stores its fields at that
        // position, whatever order rows are bound in. Positions not bound yet hold this row's
        // pair until they bind, so every entry has both fields.
        tempEditText[position] = arrayListOf(holder.typeCheckEt,holder.typeCheckEt1)
        EdittextUtils.setMoneyUnitEditText(holder.typeCheckEt, moneyUnit, zcostdigitaldecimal)
        // Each field gets a watcher tagged with this position and its field index, so edits land
        // in the matching slot of amountMap.
        holder.typeCheckEt.addTextChangedListener(checkWatcher(position, 0))
        EdittextUtils.setMoneyUnitEditText(holder.typeCheckEt1, moneyUnit, zcostdigitaldecimal)
        holder.typeCheckEt1.addTextChangedListener(checkWatcher(position, 1))
        // The second field is not focusable, so touching it brings up the keyboard on the first
        // field through the handler below.
        holder.typeCheckEt1.setFocusable(false)

        if (positionList.contains(position)) {
            holder.typeCheckEt.visibility = View.VISIBLE
            holder.typeCheckEt1.visibility = View.VISIBLE
            holder.typeCheckIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_round_select2x))
            // The entry is created before setText, so the watchers fired by setText find it and
            // store the parsed value. A row selected for the first time shows 0.0 in both fields.
            if (!amountMap.containsKey(position)) {
                amountMap[position] = arrayListOf(0.0, 0.0)
                holder.typeCheckEt.setText(toEditString(amountMap[position]!![0]))
                holder.typeCheckEt1.setText(toEditString(amountMap[position]!![1]))
            } else {
                holder.typeCheckEt.setText(toEditString(amountMap[position]!![0]))
                holder.typeCheckEt1.setText(toEditString(amountMap[position]!![1]))
            }
        } else {
            holder.typeCheckEt.visibility = View.INVISIBLE
            holder.typeCheckEt1.visibility = View.INVISIBLE
            holder.typeCheckIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_round2x))
            // Unselected rows drop their stored amounts, so values from a row that was turned off
            // are not kept after it is rebound.
            if (amountMap.containsKey(position)) {
                amountMap.remove(position)
            }
        }
        // Any other dateType leaves the name text unset.
        when (dateType) {
            0 -> {
                val ztbService = typeList[position] as ZTB_SERVICETYPE
                holder.nameTv.text = ztbService.zTYPENAME
            }
            1 -> {
                val ztbService = typeList[position] as ZTB_REPAIRTYPE
                holder.nameTv.text = ztbService.zTYPENAME
            }
        }
        // Returning false lets the EditText still handle the touch for focus and the cursor.
        // Touching a field only selects the row; it never turns the row off.
        holder.typeCheckEt.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, motionEvent: MotionEvent): Boolean {
                changeSelectPosition(position)
                if (!positionList.contains(position)) {
                    showEdittext(holder, position)
                }
                return false
            }
        })

        holder.typeCheckEt1.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, motionEvent: MotionEvent): Boolean {
                changeSelectPosition(position)
                if (!positionList.contains(position)) {
                    showEdittext(holder, position)
                }else{
                    SystemUtil.showEdittextKeyboard(holder.typeCheckEt,mContext)
                }
                return false
            }
        })
        holder.itemView.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(p0: View?, motionEvent: MotionEvent): Boolean {
                changeSelectPosition(position)
                if (!positionList.contains(position)) {
                    showEdittext(holder, position)
                }else{
                    SystemUtil.showEdittextKeyboard(holder.typeCheckEt,mContext)
                }
                return false
            }

        })

        // The icon is the only control that toggles both ways, because showEdittext turns off a
        // row that is already selected.
        holder.typeCheckIv.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                changeSelectPosition(position)
                showEdittext(holder, position)
            }

        })
    }

    inner class checkWatcher : TextWatcher {
        var position = 0 //行位置
        var type = 0 //编辑框 0 1
        constructor(position: Int, type: Int) {
            this.position = position
            this.type = type
        }

        override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
        }

        /**
         * Empty text and rows without an amountMap entry are ignored, so clearing a field keeps
         * the last stored value.
         */
        override fun onTextChanged(text: CharSequence?, p1: Int, p2: Int, p3: Int) {
            if (!TextUtils.isEmpty(text) && amountMap.containsKey(position)) {
                // Thousands commas and the unit symbol are removed before parsing; for example,
                // with unit "$", "$1,234.50" becomes "1234.50" and is stored as 1234.5.
                val amountText = text.toString().replace(",", "").replace(moneyUnit, "")
                try {
                    var amountList = amountMap[position]!!
                    if (type == 0) {
                        amountList[0] = amountText.toDouble()
                    } else {
                        amountList[1] = amountText.toDouble()
                    }
                    amountMap[position] = amountList
                } catch (e: Exception) {
                    var amountList = amountMap[position]!!
                    if (type == 0) {
                        amountList[0] = 0.0
                    } else {
                        amountList[1] = 0.0
                    }
                }

                if (listener != null) {
                    listener.getTypeCount()
                }
            }
        }

        override fun afterTextChanged(p0: Editable?) {
        }
    }

    class TypeCheckHolder : RecyclerView.ViewHolder {

        var typeCheckIv: ImageView
        var typeCheckEt: EditText
        var nameTv: TextView
        var typeCheckEt1: EditText

        constructor(itemView: View) : super(itemView) {
            typeCheckIv = itemView.findViewById(R.id.typecheckitem_iv)
            typeCheckEt = itemView.findViewById(R.id.typecheckitem_et)
            typeCheckEt1 = itemView.findViewById(R.id.typecheckitem_et1)
            nameTv = itemView.findViewById(R.id.typeitemname_tv)
        }
    }

    /**
     * Toggles the row. When turning it on, it seeds or restores amounts, shows both fields,
     * focuses the first and asks the listener to show its keyboard. When turning it off, it hides
     * the fields and the keyboard. Both paths end with getTypeCount.
     */
    private fun showEdittext(holder: TypeCheckHolder, position: Int) {
        if (!positionList.contains(position)) {//选中
            if (!editTextList.contains(holder.typeCheckEt)) {
                editTextList.add(holder.typeCheckEt)
            }
            // Adding the position before setText matters only for positionList. The amountMap
            // entry made just below is what lets the watchers record the text.
            positionList.add(position)
            holder.typeCheckEt.visibility = View.VISIBLE
            holder.typeCheckEt1.visibility = View.VISIBLE
            holder.typeCheckEt.isFocusable = true
            holder.typeCheckEt.isFocusableInTouchMode = true
            holder.typeCheckEt.requestFocus()
            holder.typeCheckEt.isCursorVisible = true
            holder.typeCheckIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_round_select2x))
            if (!amountMap.containsKey(position)) {
                amountMap[position] = arrayListOf(0.0, 0.0)
                holder.typeCheckEt.setText(toEditString(amountMap[position]!![0]))
                holder.typeCheckEt1.setText(toEditString(amountMap[position]!![1]))
            } else {
                holder.typeCheckEt.setText(toEditString(amountMap[position]!![0]))
                holder.typeCheckEt1.setText(toEditString(amountMap[position]!![1]))
            }
            holder.typeCheckEt.isCursorVisible = true
            listener.showKeyboard(holder.typeCheckEt)
        } else {//取消选中
            // Turning a row off leaves its amounts in amountMap. They are removed only when the
            // row is next bound as unselected.
            positionList.remove(position)
            holder.typeCheckEt.visibility = View.INVISIBLE
            holder.typeCheckEt1.visibility = View.INVISIBLE
            holder.typeCheckIv.setImageDrawable(mContext.getDrawable(R.drawable.cell_round2x))
            holder.typeCheckEt.isCursorVisible = false
            KeyboardUtil.hideInput(holder.typeCheckEt,mContext)
        }
        if (listener != null) {
            listener.getTypeCount()
        }
    }


    /**
     * changeType fires only when the touched row differs from the previous one, so repeated
     * touches on the same row notify once.
     */
    private fun changeSelectPosition(position: Int) {
        if (position != selcetPosition) {
            selcetPosition = position
            amountTypeListener.changeType()
        }
    }


    interface TypeListener {
        fun getTypeCount()
        fun showKeyboard(editText: EditText)
    }

    fun addListener(listener: TypeListener) {
        this.listener = listener
    }

    /**
     * Rebinding every row after the swap brings amountMap in line with the new list: newly listed
     * rows get zero entries and unlisted rows lose theirs.
     */
    fun changePositionList(positionList: ArrayList<Int>) {
        this.positionList = positionList
        notifyDataSetChanged()
    }

    interface AmountTypeListener {
        fun changeType()
    }

    /**
     * Uses selcetPosition as an index into tempEditText, so it needs a row touched beforehand;
     * with the default -1 the lookup throws.
     */
    fun setSelectEdit(type: Int) {
        editType = type
        val editTextList = tempEditText.get(selcetPosition)
        // A type of 1 targets the second field of the selected row; any other value targets the
        // first.
        if (editType == 1) {
            val editT = editTextList.get(1)
            SystemUtil.showEdittextKeyboardNumber(editT,mContext)
        }else{
            val editT = editTextList.get(0)
            SystemUtil.showEdittextKeyboardNumber(editT,mContext)
        }
    }
}
