/*
 * Lets the user create a new other-expense type or edit an existing one by choosing a name and one
 * of fifteen icons. initData reads the mode and loads the stored types before initView fills the
 * title, name field and preview for edit mode, then wires the icon grid and buttons. iconIndex is
 * the shared state: grid clicks set it, and saveData or update turn it into the stored icon index
 * and a name from the icon string array. A blank name or one already used by another record is
 * rejected; add mode returns the new type with result code 2, while edit mode updates the row and
 * closes.
 */
package com.velrevio.autoexpense.ui.activity.othersactivity

import android.text.TextUtils
import android.view.View
import android.view.ViewTreeObserver
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.AdapterView
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.OtherIconAdapter
import com.velrevio.autoexpense.entity.OtherType
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.LastInputStringEditText
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil

class AddOtherTypeActivity : BaseActivity() {
    /**
     * Index into both imgs and iconNameArray, so the string array needs an entry for every
     * drawable.
     */
    var iconIndex = 0
    /**
     * Index into otherTypeList of the record being edited; read only in edit mode.
     */
    var position = 0
    /**
     * Makes windowChange open the keyboard on the first layout pass only, though the layout
     * listener fires on every change.
     */
    var isFirst = true
    var fromInt = 0//0新增，其他为编辑
    /**
     * Icon drawables in grid order; a stored icon index is a position in this array.
     */
    lateinit var imgs: IntArray
    /**
     * Loaded once in initData and used for the edit target, the display order of new records and
     * duplicate-name checks.
     */
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var dataList: ArrayList<Map<String, Any>>
    /**
     * Icon names parallel to imgs, looked up by iconIndex when saving.
     */
    lateinit var iconNameArray: Array<String>
    override fun initData() {
        super.initData()

        val editText = findViewById<LastInputStringEditText>(R.id.typename_et)
        setEditList(arrayListOf<EditText>(editText))
        iconNameArray = resources.getStringArray(R.array.otherTypeIconArray)
        dataList = ArrayList()
        imgs = intArrayOf(
            R.drawable.icon_park2x,
            R.drawable.icon_car_wash2x,
            R.drawable.icon_inspection2x,
            R.drawable.icon_ticket2x,
            R.drawable.icon_insurance2x,
            R.drawable.icon_toll2x,
            R.drawable.icon_decorate2x,
            R.drawable.icon_wrecker2x,
            R.drawable.icon_electricity2x,
            R.drawable.icon_shopping2x,
            R.drawable.icon_child2x,
            R.drawable.icon_camera2x,
            R.drawable.icon_tip2x,
            R.drawable.icon_tax2x,
            R.drawable.icon_question2x
        )
        for (i in 0 until imgs.size) {
            val map = HashMap<String, Any>()
            map["img"] = imgs[i]
            dataList.add(map)
        }
        // The extras must exist or the non-null assertion throws; this must run before initView,
        // which branches on fromInt.
        fromInt = intent.extras!!.getInt("From")
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
    }

    override fun initView() {
        super.initView()
        if (fromInt == 0) {
            findViewById<TextView>(R.id.title_tv).text =
                getString(R.string.AddOtherType)
        } else {
            // Must be a valid index into otherTypeList, or the lookups below throw.
            position = intent.extras!!.getInt("Position")
            findViewById<TextView>(R.id.title_tv).text = getString(R.string.EditOtherType)
            findViewById<LastInputStringEditText>(R.id.typename_et)
                .setText(otherTypeList[position].zTYPENAME)
            findViewById<ImageView>(R.id.addothertype_iv).setImageDrawable(
                resources.getDrawable(
                    imgs[otherTypeList[position].zICONINDEX]
                )
            )
            // Set before initGv runs so the grid opens with the stored icon already selected.
            iconIndex = otherTypeList[position].zICONINDEX
        }

        // The listener stays registered, so windowChange runs on every layout change, including
        // keyboard show and hide.
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                windowChange()
            }
        })
        initGv()
        setOnClick()
    }

    private fun initGv() {
        val otherIconAdapter = OtherIconAdapter(this@AddOtherTypeActivity, imgs)
        findViewById<GridView>(R.id.icon_gv).adapter = otherIconAdapter
        findViewById<GridView>(R.id.icon_gv).onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, index, id ->
                iconIndex = index
                otherIconAdapter.setSelect(index)
                findViewById<ImageView>(R.id.addothertype_iv).setImageDrawable(
                    resources.getDrawable(
                        imgs[iconIndex]
                    )
                )

            }
        // Marks the initial selection: index 0 when adding, the record's stored icon when editing.
        otherIconAdapter.setSelect(iconIndex)
    }

    private fun setOnClick() {
        findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.save_tv).setOnClickListener {
            if (fromInt == 0) {
                saveData()
            } else {
                update()
            }
        }

        findViewById<LinearLayout>(R.id.icon_llayout).setOnClickListener {
            showOrHideIconGrid(true)
        }
        findViewById<ImageView>(R.id.gvhide_iv).setOnClickListener {
            showOrHideIconGrid(false)
        }
        findViewById<LinearLayout>(R.id.type_llayout).setOnClickListener {
            SystemUtil.showEdittextKeyboard(
                findViewById<LastInputStringEditText>(R.id.typename_et),
                this@AddOtherTypeActivity
            )
        }
        // After an error, the dialog's confirm button reopens the keyboard on the name field so
        // the user can correct it.
        errorDialog.enterTv.setOnClickListener {
            errorDialog.disMiss()
            SystemUtil.showEdittextKeyboard(
                findViewById<LastInputStringEditText>(R.id.typename_et),
                this@AddOtherTypeActivity
            )
        }
    }

    fun showOrHideIconGrid(isShow: Boolean) {
        // The keyboard is hidden first so it does not cover the grid.
        KeyboardUtil.hideInput(
            findViewById<LastInputStringEditText>(R.id.typename_et),
            this@AddOtherTypeActivity
        )
        if (isShow) {
            // Animates only when the visibility really changes, so a repeated show or hide call
            // does nothing.
            if (findViewById<LinearLayout>(R.id.icongv_llayout).visibility == View.GONE) {
                val animation: Animation = AnimationUtils.loadAnimation(
                    this@AddOtherTypeActivity,
                    R.anim.up_out
                )
                findViewById<LinearLayout>(R.id.icongv_llayout).startAnimation(animation)
                findViewById<LinearLayout>(R.id.icongv_llayout).visibility = View.VISIBLE

            }
        }
        if (!isShow) {
            if (findViewById<LinearLayout>(R.id.icongv_llayout).visibility == View.VISIBLE) {
                val animation: Animation = AnimationUtils.loadAnimation(
                    this@AddOtherTypeActivity,
                    R.anim.down_in
                )
                findViewById<LinearLayout>(R.id.icongv_llayout).startAnimation(animation)
                findViewById<LinearLayout>(R.id.icongv_llayout).visibility = View.GONE

            }
        }

    }

    /**
     * Builds a new record from the chosen icon and the current time, validates the typed name,
     * inserts the row and returns a copy as an OtherType in the result intent.
     */
    fun saveData() {
        val othertype = ZTB_OTHERTYPE()
        val type = OtherType()
        othertype.zICONINDEX = iconIndex
        othertype.zICONNAME = iconNameArray[iconIndex]
        othertype.zCREATEDATE = StorageTime.getSaveTime(System.currentTimeMillis())
        // Numbers the new type one above the first listed record, for example 4 becomes 5; with an
        // empty list the record keeps its default order.
        if (otherTypeList.size > 0) {
            othertype.zDISPLAYORDER = otherTypeList[0].zDISPLAYORDER + 1
        }
        // A name made only of spaces counts as empty, but the untrimmed text is what gets stored.
        if (!TextUtils.isEmpty(findViewById<LastInputStringEditText>(R.id.typename_et).text.toString().trim())) {
            if (!sameExist(othertype)) {
                othertype.zTYPENAME = findViewById<LastInputStringEditText>(R.id.typename_et).text.toString()
                mySqliteOpenHelper.insertZTB_OTHERTYPE(othertype)
                type.zICONINDEX = iconIndex
                type.zICONNAME = othertype.zICONNAME
                type.zDISPLAYORDER = othertype.zDISPLAYORDER
                type.zTYPENAME = othertype.zTYPENAME
                type.zCREATEDATE = othertype.zCREATEDATE
                // The extra is added to the launching intent, which is then sent back as result
                // data with code 2.
                intent.putExtra("otherType", type)
                setResult(2, intent)
                finish()
            } else {
                showErrorDialog(getString(R.string.TheOthertypenamealreadyexists))
            }
        } else {
            showErrorDialog(getString(R.string.TypeNamecannotbeempty))
        }
    }

    /**
     * Changes the listed record in place, then writes it with the update helper; no result is set
     * before closing.
     */
    fun update() {

        val othertype = otherTypeList[position]
        othertype.zICONINDEX = iconIndex
        othertype.zICONNAME = iconNameArray[iconIndex]
        othertype.zDISPLAYORDER = otherTypeList[position].zDISPLAYORDER
        if (!TextUtils.isEmpty(findViewById<LastInputStringEditText>(R.id.typename_et).text.toString().trim())) {
            if (!sameExist(othertype)) {
                othertype.zTYPENAME = findViewById<LastInputStringEditText>(R.id.typename_et).text.toString()
                mySqliteOpenHelper.updateZTB_OTHERTYPE(othertype)
                finish()
            } else {
                showErrorDialog(getString(R.string.TheOthertypenamealreadyexists))
            }
        } else {
            showErrorDialog(getString(R.string.TypeNamecannotbeempty))
        }
    }

    /**
     * True when another record already has exactly the typed text as its name. Records with the
     * same z_PK are skipped, so saving an edited type under its unchanged name does not count as a
     * duplicate.
     */
    private fun sameExist(ztb_othertype: ZTB_OTHERTYPE): Boolean {
        var isExist = false
        for (i in 0 until otherTypeList.size) {
            if (otherTypeList[i].zTYPENAME == findViewById<LastInputStringEditText>(R.id.typename_et).text.toString() && ztb_othertype.z_PK != otherTypeList[i].z_PK) {
                isExist = true
                break
            }
        }
        return isExist
    }

    /**
     * The custom exit animation plays only in add mode; edit mode keeps the default transition.
     */
    override fun finish() {
        super.finish()
        if (fromInt == 0) {
            overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
        }
    }

    override fun windowChange() {
        super.windowChange()
        if (isFirst) {
            isFirst = false
            // Waits 200 ms before opening the keyboard on the name field.
            mHandler.postDelayed(Runnable {
                SystemUtil.showEdittextKeyboard(
                    findViewById<LastInputStringEditText>(
                        R.id.typename_et
                    ), this@AddOtherTypeActivity
                )
            }, 200)
        }
    }

    override fun initLayout(): Int {
        return R.layout.addothertype_activity
    }

}
