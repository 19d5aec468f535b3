/*
 * Shows the fuel types in a swipeable list where the user can rename, add and delete them, and
 * saves each change through mySqliteOpenHelper. The adapter reports row events through the
 * EditTextListener callbacks. getEdit only records a pending name, its row index and addFlag. That
 * pending edit is written to the database later, when windowChange sees the soft keyboard hidden,
 * or in finish. Deletes come from the swipe menu and need confirmation when fuel records still use
 * the type. After each database change, the list passed to the adapter is cleared and refilled in
 * place rather than reassigned, then the adapter is notified.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.typemannageactivity

import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.SetFuelTypeAdapter
import com.velrevio.autoexpense.customview.SwipeRecyclerView
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.keyboardutil.KeyboardUtil
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem

class SetFuelTypeActivity : BaseActivity(), SetFuelTypeAdapter.EditTextListener {
    lateinit var setFuelTypeAdapter: SetFuelTypeAdapter
    /**
     * Set by getEdit when a pending name exists; cleared once windowChange saves or rejects it,
     * and by deleteType.
     */
    var addFlag: Boolean = false
    /**
     * An index from 1 up to, but not including, the list size is treated as an existing row to
     * rename; any other value inserts a new type.
     */
    var addPosition: Int = 0
    /**
     * Only read while addFlag is true, and getEdit always assigns it before setting that flag.
     */
    lateinit var addString: String
    lateinit var mEditText: EditText
    /**
     * Duplicate-name result; windowChange resets it before each check, then later reads it to
     * choose between saving and reporting an error.
     */
    var isEquals: Boolean=false
    lateinit var customDialog: DialogUtils.CustomDialog
    var dialogUtils=DialogUtils()
    /**
     * Set when the user confirms an empty name; windowChange reopens the keyboard on mEditText
     * once and then clears it.
     */
    var isEmpty:Boolean=false
    lateinit var fuelTypeList:ArrayList<ZTB_FUELTYPE>

    override fun initLayout(): Int {
        return R.layout.setfueltype_activity
    }

    override fun initData() {
        super.initData()

    }

    override fun initView() {
        super.initView()
        val llayout=findViewById<LinearLayout>(R.id.root_llayout)
        setSoftInput(llayout)
        findViewById<TextView>(R.id.title_tv).text=getString(R.string.FuelTypes)
        findViewById<TextView>(R.id.back_tv).text=getString(R.string.Settings)
        findViewById<ImageView>(R.id.toolbarright_iv).visibility=View.INVISIBLE
        findViewById<ImageView>(R.id.toolbarright_iv1).visibility=View.INVISIBLE
        // The dialog is built once and reused; showDeleteDialog reassigns its button listeners
        // each time, so confirming always deletes the most recently passed type.
        customDialog = dialogUtils.getDownDialog(this)
        customDialog.leftTv.text=getString(R.string.Cancel)
        customDialog.rightTv.text=getString(R.string.Yesdeleteit)
        customDialog.contentTv.text=getString(R.string.DeletethetypewouldalsodeletethefuelrecordsunderitAreyousuretoproceedthis)
        findViewById<TextView>(R.id.back_tv).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        initRecyclerView()
    }

    private fun initRecyclerView() {
        //创建菜单：
        val swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
            val width: Int = (0.2 * DensityUtil.getDisplayMetricsWidth(baseContext)).toInt()
            val height: Int = DensityUtil.dip2px(baseContext, 45.0f)
            val deleteItem: SwipeMenuItem = SwipeMenuItem(this)
                .setTextColor(resources.getColor(R.color.colorWhite))
                .setTextSize(14)
                .setText(R.string.Delete)
                .setBackground(R.color.colorRed)
                .setWidth(width) // 宽度。
                .setHeight(height) // 高度。
            rightMenu.addMenuItem(deleteItem) // 添加侧滑菜单。
        }
        // 设置菜单创建器。
        findViewById<SwipeRecyclerView>(R.id.setfueltype_srv).setTouchDelete(true)
        findViewById<SwipeRecyclerView>(R.id.setfueltype_srv).setSwipeMenuCreator(swipeMenuCreator)
        // The menu reports the row position, which is used directly as an index into fuelTypeList.
        findViewById<SwipeRecyclerView>(R.id.setfueltype_srv).setOnItemMenuClickListener(OnItemMenuClickListener { _, position ->
            deleteFuelType(position)
        })

        fuelTypeList= mySqliteOpenHelper.queryZTB_FUELTYPE()
        val nameList=ArrayList<String>()
        // Only system types (zTYPEFORSYSTEM == 1) get a display name resolved by
        // SystemUtil.getResId, and the count of those types is passed to the adapter as well.
        for (fueltype in fuelTypeList.filter { ft->ft.zTYPEFORSYSTEM==1 }){
            nameList.add(SystemUtil.getResId(fueltype.zTYPENAME,this))
        }
        setFuelTypeAdapter = SetFuelTypeAdapter(this,fuelTypeList,nameList,fuelTypeList.filter { ft->ft.zTYPEFORSYSTEM==1 }.size)
        findViewById<SwipeRecyclerView>(R.id.setfueltype_srv).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.setfueltype_srv).adapter = setFuelTypeAdapter
        setFuelTypeAdapter.addListener(this)

    }

    override fun onResume() {
        super.onResume()
        // Re-registers the adapter's current EditTexts so that windowChange updates the live
        // views.
        setEditList(setFuelTypeAdapter.etList)
    }

    //删除
    fun deleteFuelType(position:Int){
        var fueltype=fuelTypeList.get(position)
        // If any fuel record references this type, the user must confirm first; otherwise the type
        // is deleted at once and the list is reloaded.
        if (mySqliteOpenHelper.queryZTB_FUEL(fueltype).size>0){
            showDeleteDialog(fueltype)
        }else{
            mySqliteOpenHelper.deleteZTB_FUELTYPE(fueltype)
            fuelTypeList.clear()
            fuelTypeList.addAll(mySqliteOpenHelper.queryZTB_FUELTYPE())
            setFuelTypeAdapter.notifyDataSetChanged()
        }
    }

    fun showDeleteDialog(ztB_FUELTYPE:ZTB_FUELTYPE) {
        // Closes the open swipe menu before the confirmation dialog appears.
        findViewById<SwipeRecyclerView>(R.id.setfueltype_srv).smoothCloseMenu()
        SystemUtil.showDialog(this,customDialog.dialog,intArrayOf(Gravity.CENTER),0.7f,0f,0f,0f)
        customDialog.rightTv.setOnClickListener {
            mySqliteOpenHelper.deleteZTB_FUELTYPE(ztB_FUELTYPE)
            fuelTypeList.clear()
            fuelTypeList.addAll(mySqliteOpenHelper.queryZTB_FUELTYPE())
            setFuelTypeAdapter.notifyDataSetChanged()
            customDialog.dialog.dismiss()
        }
        customDialog.leftTv.setOnClickListener {
            customDialog.dialog.dismiss()
            // Redraws the rows after cancelling so the list returns to its normal state.
            setFuelTypeAdapter.notifyDataSetChanged()
        }
    }

    override fun deleteType(position:Int,editText:EditText) {
        addFlag=false
        // Drops any pending edit, then opens that row's swipe menu, so the deletion itself happens
        // through the menu click listener.
        findViewById<SwipeRecyclerView>(R.id.setfueltype_srv).smoothOpenRightMenu(position)
        KeyboardUtil.showOrHide(this, findViewById<LinearLayout>(R.id.root_llayout))
    }

    override fun getEdit(string:String,editText:EditText,position:Int) {
        // Stores the edit without saving it; windowChange or finish saves it later.
        addString=string
        mEditText=editText
        addFlag=true
        addPosition=position
    }

    override fun showKeyboard(editText:EditText) {
        setEditList(setFuelTypeAdapter.etList)
        mEditText=editText
        // Shows the keyboard after a 200 ms delay. The editor listener returns false, so the IME's
        // default handling of the action still runs.
        mHandler.postDelayed( {
            SystemUtil.showEdittextKeyboard(editText,this)
            editText.setOnEditorActionListener { v, actionId, event ->
                if (actionId == EditorInfo.IME_ACTION_SEND
                    || actionId == EditorInfo.IME_ACTION_DONE
                    || event != null && KeyEvent.KEYCODE_ENTER == event.keyCode && KeyEvent.ACTION_DOWN == event.action) {
                    var et=v as EditText
                    // A non-empty name hides the keyboard, which triggers windowChange to save it.
                    // An empty name sets isEmpty and shows an error instead.
                    if (!et.text.toString().isNullOrEmpty()){
                        isEmpty=false
                        KeyboardUtil.hideInput(et,this@SetFuelTypeActivity)
                    }else{
                        isEmpty=true
                        var str=getString(R.string.FuelTypecannotbeempty)
                        showErrorDialog(str)
                    }
                }
                false
            }
        },200)


    }



    /**
     * Saves a pending edit while the activity closes. Unlike windowChange, this compares only the
     * stored names, not the localized names of system types.
     */
    override fun finish() {
        super.finish()
        if (addFlag){
            val fuelType= ZTB_FUELTYPE()
            fuelType.zTYPENAME = addString
            if (!addString.isNullOrEmpty()){
                for (name in fuelTypeList.map { ft->ft.zTYPENAME }){
                    if (name.equals(addString,false)){
                        isEquals=true
                    }
                }
                if (!isEquals){
                    if (addPosition<fuelTypeList.size&&addPosition>0){
                        val existing=fuelTypeList.get(addPosition)
                        existing.zTYPENAME=addString
                        mySqliteOpenHelper.updateZTB_FUELTYPE(existing)
                    }else{
                        mySqliteOpenHelper.insertZTB_FUELTYPE(fuelType)
                    }
                }
            }
        }
    }

    /**
     * When the keyboard is hidden, cursors are turned off and the rows are redrawn; when it is
     * shown, cursors are turned back on.
     */
    override fun windowChange() {
        LogUtils.d(TAG,"执行")
        if (!SystemUtil.isSoftShowing(this)){
            for (editText in getEditList()){
                editText.isCursorVisible=false
            }
            setFuelTypeAdapter.notifyDataSetChanged()
        }else{
            for (editText in getEditList()){
                editText.isCursorVisible=true
            }
        }

        // Commits the pending edit only once the keyboard has closed.
        if(!SystemUtil.isSoftShowing(this)&&addFlag){
            isEquals=false
            var flag=false
            // Renames the type in memory first; if a duplicate is found, the reload below discards
            // that change.
            if (addPosition<fuelTypeList.size&&addPosition>0){
                var fuelType = fuelTypeList.get(addPosition)
                fuelType.zTYPENAME=addString
                if (!addString.isNullOrEmpty()){
                    for ((index, fueltype) in fuelTypeList.withIndex()){
                        if (fueltype.zTYPEFORSYSTEM==1){
                            // System types are compared by their localized name and custom types
                            // by their stored name, and the edited row is skipped by its index.
                            // The comparison is case-sensitive, so "Diesel" and "diesel" do not
                            // count as duplicates.
                            if(SystemUtil.getResId(fueltype.zTYPENAME,this).equals(addString, false)&&addPosition!=index){
                                isEquals=true
                            }
                        }else if (fueltype.zTYPENAME.equals(addString, false)&&addPosition!=index){
                            isEquals=true
                        }
                        if (isEquals){
                            break
                        }
                    }
                    // flag marks the rename case, so the keyboard is reopened on the same field
                    // for another try.
                    if (isEquals){
                        flag=true
                        var str=getString(R.string.TheFueltypenamealreadyexists)
                        showErrorDialog(str)
                        fuelTypeList.clear()
                        fuelTypeList.addAll(mySqliteOpenHelper.queryZTB_FUELTYPE())
                        setFuelTypeAdapter.notifyDataSetChanged()
                        addFlag=false
                    }else{
                        mySqliteOpenHelper.updateZTB_FUELTYPE(fuelType)
                    }
                }
            }else{
                val fuelType = ZTB_FUELTYPE()
                fuelType.zTYPENAME = addString
                if (!addString.isNullOrEmpty()){
                    for ((index, fueltype) in fuelTypeList.withIndex()){
                        if (fueltype.zTYPEFORSYSTEM==1){
                            if(SystemUtil.getResId(fueltype.zTYPENAME,this).equals(addString, false)&&addPosition!=index){
                                isEquals=true
                            }
                        }else if (fueltype.zTYPENAME.equals(addString, false)&&addPosition!=index){
                            isEquals=true
                        }
                        if (isEquals){
                            break
                        }
                    }
                    // A duplicate on insert leaves flag false, so the keyboard is not reopened.
                    if (isEquals){
                        var str=getString(R.string.TheFueltypenamealreadyexists)
                        showErrorDialog(str)
                        addFlag=false
                    }else{
                        mySqliteOpenHelper.insertZTB_FUELTYPE(fuelType)
                    }
                }

            }
            // On success, the field loses focus and the list is reloaded, so the adapter shows the
            // saved names and the new row's id.
            if(!isEquals){
                mEditText.clearFocus()
                fuelTypeList.clear()
                fuelTypeList.addAll(mySqliteOpenHelper.queryZTB_FUELTYPE())
                setFuelTypeAdapter.notifyDataSetChanged()
                addFlag=false
            }else{
                // On a duplicate, cursors stay visible so the user can correct the name.
                for (editText in getEditList()){
                    editText.isCursorVisible=true
                }
                if (flag)
                    SystemUtil.showEdittextKeyboard(mEditText,this)
            }


        }
        // Follows up on an empty name reported by the editor action in showKeyboard.
        if (isEmpty){
            isEmpty=false
            SystemUtil.showEdittextKeyboard(mEditText,this)
        }
    }

}
