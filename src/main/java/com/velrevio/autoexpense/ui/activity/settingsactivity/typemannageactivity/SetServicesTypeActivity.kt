/*
 * Shows the service types stored in the local database in a swipeable list and lets the user add,
 * open, delete and reorder them. serviceTypeList is handed to SetServicesTypeAdapter, and after
 * each change it is refilled from mySqliteOpenHelper and the adapter is refreshed. initView builds
 * the delete dialog, then wires the toolbar buttons and creates the list and adapter that later
 * handlers rely on. The edit button toggles drag reordering and the adapter's edit mode. Drag
 * moves swap display orders in the database, while menu and dismiss deletions go through
 * deleteType, which asks first when services or split types still use the type.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.typemannageactivity

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.SetServicesTypeAdapter
import com.velrevio.autoexpense.customview.SwipeRecyclerView
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServicesTypeActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.yanzhenjie.recyclerview.OnItemMenuClickListener
import com.yanzhenjie.recyclerview.SwipeMenu
import com.yanzhenjie.recyclerview.SwipeMenuBridge
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener

import java.util.Collections

/**
 * @Class info :
 * 服务类型设置界面
 * */
class SetServicesTypeActivity : BaseActivity()
    ,SetServicesTypeAdapter.ServicesTypeItemClickListener{
    // 拖拽监听
    var itemMoveListener: OnItemMoveListener? = null
    /**
     * Created once in initRecyclerView; while it is non-null, the swipe menu, menu click and move
     * listeners are not registered again.
     */
    var swipeMenuCreator: SwipeMenuCreator? = null
    /**
     * Built once in initView; showDeleteDialog reuses it and replaces its button listeners for
     * each type it is shown for.
     */
    lateinit var customDialog:DialogUtils.CustomDialog
    /**
     * Passed to the adapter when it is created; later refreshes clear and refill this same
     * instance instead of reassigning the field.
     */
    lateinit var serviceTypeList:ArrayList<ZTB_SERVICETYPE>
    lateinit var setServicesTypeAdapter: SetServicesTypeAdapter
    var dialogUtils =DialogUtils()
    /**
     * Starts false, so the toolbar first shows the edit icon and drag is off; while true, row taps
     * do not open the editor.
     */
    var isEdit = false
    /**
     * Set just before AddServicesTypeActivity is launched so that the next onResume reloads the
     * list once and then clears it.
     */
    var isChange = false
    override fun initLayout(): Int {
        return R.layout.setservicestype_activity
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.back_tv).text = getString(R.string.Settings)
        findViewById<TextView>(R.id.back_tv).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.back_iv).setOnClickListener{finish()}
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.ServiceTypes)

        // The dialog texts are fixed here, so every deletion warning shows the same message.
        customDialog = dialogUtils.getDownDialog(this)
        customDialog.leftTv.text = getString(R.string.Cancel)
        customDialog.rightTv.text = getString(R.string.Yesdeleteit)
        customDialog.contentTv.text = getString(R.string.DeletethetypewouldalsodeletetheservicerecordsunderitAreyousuretoproceedthis)
        findViewById<ImageView>(R.id.toolbarright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_edit2x))
        setOnclick()
        initRecyclerView()
    }

    private fun setOnclick(){
        /**
         * 添加
         * */
        findViewById<ImageView>(R.id.toolbarright_iv1).setOnClickListener {
            val bundle = Bundle()
            // The add button sends 0, while row taps send 1 together with a Position.
            bundle.putInt("From" ,0)
            isChange = true
            startActivityIntent(AddServicesTypeActivity().javaClass,bundle)
            // 第一个参数是跳转页面的页面显示时的动画，第二个是在关闭当前页面时的动画。
            overridePendingTransition(R.anim.default_activitydone_in,R.anim.default_anim_first)
        }
        /**
         * 编辑
         * */
        findViewById<ImageView>(R.id.toolbarright_iv).setOnClickListener {
            // 进入编辑模式， 开启删除按钮
            isEdit = !isEdit
            // The adapter is switched first, then the icon and the list's touch behaviour follow
            // the new value.
            setServicesTypeAdapter.editMode(isEdit)
                // 更换编辑 和 完成图标 , 同时开启和关闭编辑模式
            if (isEdit){
                findViewById<ImageView>(R.id.toolbarright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_done2x))
                // Entering edit mode turns on long-press drag, turns off item swipe and turns on
                // touch delete.
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setLongPressDragEnabled(true)
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setItemViewSwipeEnabled(false)
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setTouchDelete(true)
            }else{
                findViewById<ImageView>(R.id.toolbarright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_edit2x))
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setLongPressDragEnabled(false)
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setTouchDelete(false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs on the first show, but isChange is false then; the first load happens
        // in initRecyclerView.
        if(isChange){
            serviceTypeList.clear()
            serviceTypeList.addAll(mySqliteOpenHelper.queryZTB_SERVICETYPE())
            setServicesTypeAdapter.notifyDataSetChanged()
            LogUtils.d(TAG, "执行")
            isChange = false
        }
    }

    private fun initRecyclerView(){
        // Guards the listener setup so it runs only while no creator exists.
        if (swipeMenuCreator == null) {
            swipeMenuCreator = object : SwipeMenuCreator {
                override fun onCreateMenu(leftMenu: SwipeMenu, rightMenu: SwipeMenu, viewType: Int) {
                    val deleteItem = SwipeMenuItem(this@SetServicesTypeActivity)
                        .setTextColor(resources.getColor(R.color.colorWhite))
                        .setTextSize(14)
                        .setText(R.string.Delete)
                        .setBackground(R.color.colorRed)
                    // 删除框占屏幕宽度的1/5
                    val deleteWdith = DensityUtil.getDisplayMetricsWidth(baseContext)*0.2
                    // The button is 20% of the screen width and 55 dp tall in pixels; on a 1080 px
                    // wide screen, 1080 * 0.2 = 216.0, and toInt gives 216.
                    val height= DensityUtil.dip2px(baseContext,55f)
                    deleteItem.width = deleteWdith.toInt()
                    deleteItem.height = height
                    rightMenu.addMenuItem(deleteItem) // 添加删除按钮
                }
            }
            // 设置菜单点击监听
            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setOnItemMenuClickListener(object : OnItemMenuClickListener {
                override fun onItemClick(swipeMenuBridge: SwipeMenuBridge, i: Int) {
                    // i is the adapter position; deleteType uses it to index a fresh database
                    // query, so the displayed order must match the query order.
                    deleteType(i)
                }
            })

            //拖拽
            itemMoveListener = object : OnItemMoveListener {
                override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
                    // The swipe-dismiss path uses the same deletion route as the menu button.
                    deleteType(srcHolder!!.adapterPosition)
                }

                override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                    val fromPosition = srcHolder!!.adapterPosition // 起始位置
                    val toPosition = targetHolder!!.adapterPosition // 目标位置
                    // Reloads from the database before swapping, so the display orders used here
                    // are the stored values rather than in-memory ones.
                    serviceTypeList.clear()
                    serviceTypeList.addAll(mySqliteOpenHelper.queryZTB_SERVICETYPE())
                    val fromORder=serviceTypeList[fromPosition].zDISPLAYORDER
                    val toOrder =serviceTypeList[toPosition].zDISPLAYORDER
                    // Each call swaps one pair. For example, if row 1 has order 5 and row 2 has
                    // order 7, row 1 gets 7 and row 2 gets 5. After the list swap, position 1
                    // holds order 5 and position 2 holds order 7, and both are written back.
                    serviceTypeList[fromPosition].zDISPLAYORDER = toOrder
                    serviceTypeList[toPosition].zDISPLAYORDER = fromORder

                    Collections.swap(serviceTypeList, fromPosition, toPosition)
                    mySqliteOpenHelper.updateZTB_SERVICETYPEDisplayOrder(serviceTypeList[fromPosition])
                    mySqliteOpenHelper.updateZTB_SERVICETYPEDisplayOrder(serviceTypeList[toPosition])
                    setServicesTypeAdapter.notifyItemMoved(fromPosition,toPosition)

                    // Returning true tells the library that the move was accepted, so the dragged
                    // view keeps following the finger.
                    return true
                }
            }

            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setSwipeMenuCreator(swipeMenuCreator) // 为RecyclerView 设置侧滑菜单
            // isEdit is false on the first call from initView, so drag stays off until the edit
            // button turns it on.
            if(isEdit){
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setLongPressDragEnabled(true) // 设置 拖拽
            }
            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setOnItemMoveListener(itemMoveListener) // 为拖拽设置监听
        }
        // The initial load uses the same query that deleteType and onItemMove later index by
        // position.
        serviceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        // The adapter also receives the settings rows from queryZTB_SETTINGS.
        setServicesTypeAdapter = SetServicesTypeAdapter(this,serviceTypeList,mySqliteOpenHelper.queryZTB_SETTINGS())
        findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).adapter = setServicesTypeAdapter
        // Routes the adapter's view clicks to onItemClickListener below.
        setServicesTypeAdapter.addItemClick(this)
    }


    /**
     * 点击响应事件
     * */
    override fun onItemClickListener(view: View, position: Int) {
        when(view.id){
            R.id.remove_iv->{
                // The remove icon only opens that row's right menu; the Delete item in that menu
                // then reaches deleteType through the menu listener.
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).smoothOpenRightMenu(position)
            }
            R.id.type_llayout->{
                // In edit mode, row taps are ignored so they do not compete with dragging.
                if(!isEdit){
                    val bundle = Bundle()
                    bundle.putInt("From" ,1)
                    bundle.putInt("Position" ,position)
                    isChange = true
                    startActivityIntent(AddServicesTypeActivity().javaClass,bundle)
                }
            }
        }
    }


    /**
     * 删除类型，有关联记录时先弹窗确认
     * */
    fun deleteType(position:Int){
        LogUtils.d(TAG, "执行")
        // The position indexes a freshly queried list, not serviceTypeList.
        val typ=mySqliteOpenHelper.queryZTB_SERVICETYPE()[position]
        val serviceList=mySqliteOpenHelper.queryZTB_SERVICE(typ)
        // Split types are filtered in memory by matching zREL_SERVICETYPE against the type's z_PK.
        val splitTypeList=mySqliteOpenHelper.queryZTB_SPLITTYPE().filter{it.zREL_SERVICETYPE==typ.z_PK}
        // 没有关联的服务记录和拆分类型时直接删除
        if(serviceList.size <= 0 && splitTypeList.size <= 0){
            mySqliteOpenHelper.deleteZTB_SERVICETYPE(typ)
            serviceTypeList.clear()
            serviceTypeList.addAll(mySqliteOpenHelper.queryZTB_SERVICETYPE())
            setServicesTypeAdapter.notifyDataSetChanged()
        }else{
            LogUtils.d(TAG, serviceList.size.toString()+"||||"+splitTypeList.size.toString())
           showDeleteDialog(typ)
        }
    }

    /**
     * 提醒删除
     * */
    fun showDeleteDialog(ztB_SERVICETYPE: ZTB_SERVICETYPE){
        // The open swipe menu is closed before the dialog appears.
        findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).smoothCloseMenu()
        SystemUtil.showDialog(this,customDialog.dialog,intArrayOf(Gravity.CENTER),0.7f,0f,0f,0f)
        // The listener is reassigned on each call, so it deletes the type passed this time rather
        // than one from an earlier call.
        customDialog.rightTv.setOnClickListener {
            mySqliteOpenHelper.deleteZTB_SERVICETYPE(ztB_SERVICETYPE)
            serviceTypeList.clear()
            serviceTypeList.addAll(mySqliteOpenHelper.queryZTB_SERVICETYPE())
            setServicesTypeAdapter.notifyDataSetChanged()
            customDialog.dialog.dismiss()
        }

        customDialog.leftTv.setOnClickListener {
            customDialog.dialog.dismiss()
            // Cancel deletes nothing; it only dismisses the dialog and redraws the list.
            setServicesTypeAdapter.notifyDataSetChanged()
        }
    }
}
