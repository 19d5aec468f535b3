/*
 * Shows every ZTB_OTHERTYPE row in a list so the user can choose a type for the ZTB_OTHER record
 * whose key arrives in the "Z_PK" extra. On open, the record's current type is looked up in the
 * list and marked through the adapter. Tapping a row or either back control calls saveData, which
 * writes any chosen type to the record and finishes with result code 2. Types created in
 * AddOtherTypeActivity are collected and returned as well. After such an add, onResume reloads the
 * list.
 */
package com.velrevio.autoexpense.ui.activity.othersactivity

import android.content.Intent
import android.os.Bundle
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.OtherTypeAdapter
import com.velrevio.autoexpense.entity.OtherType
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity

class OtherTypeActivity : BaseActivity() {
    lateinit var typeAdapter: OtherTypeAdapter
    var Z_PK = 0
    /**
     * Holds the chosen type's z_PK; 0 means no type was chosen, and saveData then leaves the
     * record untouched.
     */
    var selectType = 0
    /**
     * Set before opening the add screen so that the next onResume reloads the types.
     */
    var isChange = false
    var fromInt = 0
    /**
     * Holds each type returned by the add screen and is handed back to the caller in saveData.
     */
    var saveOtherTypeList: ArrayList<OtherType> = ArrayList()
    lateinit var typeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var ztB_OTHER: ZTB_OTHER

    override fun initLayout(): Int {
        return R.layout.othertype_activity
    }

    override fun initData() {
        super.initData()
        val bundle = intent.extras!!
        fromInt = bundle.getInt("From")
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.back_tv).setOnClickListener {
            saveData()
        }
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            saveData()
        }
        findViewById<ImageView>(R.id.addtype_iv).setOnClickListener {
            isChange = true
            val bundle = Bundle()
            bundle.putInt("From", 0)
            startActivityResult(AddOtherTypeActivity::class.java, bundle, 3)
            overridePendingTransition(
                R.anim.default_activitydone_in,
                R.anim.default_anim_first
            )
        }
        // The adapter shares this list instance, so onResume refills it in place rather than
        // replacing it.
        typeList = getMySqliteOpenHelper().queryZTB_OTHERTYPE()
        typeAdapter = OtherTypeAdapter(this, typeList)
        val mListView = findViewById<ListView>(R.id.type_lv)
        mListView.adapter = typeAdapter
        findViewById<ListView>(R.id.type_lv).onItemClickListener =
            AdapterView.OnItemClickListener { _, _, position, _ ->
                typeAdapter.show(position)
                selectType = typeList[position].z_PK
                saveData()
            }
        val bundle = intent.extras!!
        Z_PK = bundle.getInt("Z_PK")
        ztB_OTHER = getMySqliteOpenHelper().queryZTB_OTHER(Z_PK)

        // Highlight the type currently assigned to this record
        var i = 0
        val size = typeList.size
        // For example, if the record's type is 5 and the list keys are [3, 5, 8], this calls
        // show(1) and sets selectType to 5; with no match, selectType stays 0.
        while (i < size) {
            if (ztB_OTHER.zREL_OTHERTYPE != typeList[i].z_PK) {
                i++
                continue
            }
            typeAdapter.show(i)
            selectType = ztB_OTHER.zREL_OTHERTYPE
            break
        }
    }

    override fun onResume() {
        super.onResume()
        if (isChange) {
            typeList.clear()
            typeList.addAll(getMySqliteOpenHelper().queryZTB_OTHERTYPE())
            typeAdapter.notifyDataSetChanged()

            // The stored type is found again by key because reloading can move it to another
            // position.
            val otherType = typeList.find { it.z_PK == selectType }
            if (otherType!=null) {
                val index = typeList.indexOf(otherType)
                typeAdapter.show(index)
            }
            isChange = false
        }
    }

    fun saveData() {
        if(selectType!=0){
            ztB_OTHER.zREL_OTHERTYPE = selectType
            getMySqliteOpenHelper().updateZTB_OTHER(ztB_OTHER, false)
        }

        // This is sent on every exit, even when the list is empty.
        intent.putParcelableArrayListExtra("otherTypeList", saveOtherTypeList)
        setResult(2, intent)
        finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The request code 3 matches the add button's call, and only result code 2 carries an
        // "otherType" extra.
        if (requestCode == 3) {
            if(resultCode == 2){
                val otherType: OtherType? =
                    data!!.getParcelableExtra<OtherType>("otherType");
                saveOtherTypeList.add(otherType!!)
            }
        }
    }

}
