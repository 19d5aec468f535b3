/*
 * Shows the "other" types loaded through mySqliteOpenHelper in a swipeable list where the user can
 * add, edit, reorder and delete them. initView sets up the toolbar and a reusable confirmation
 * dialog, then wires the toolbar buttons and builds the list. The list object handed to the
 * adapter is refreshed by clearing and refilling it from the database before notifying the
 * adapter. isChange makes onResume reload after the add/edit screen has been opened, and isEdit
 * switches between drag-to-reorder mode and tap-to-edit mode.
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
import com.velrevio.autoexpense.adapter.SetRepairTypeAdapter
import com.velrevio.autoexpense.customview.SwipeRecyclerView
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.othersactivity.AddOtherTypeActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import java.util.Collections

class SetOtherTypeActivity : BaseActivity(), SetRepairTypeAdapter.RepairTypeItemClickListener {
    lateinit var otherTypeAdapter: SetRepairTypeAdapter
    /**
     * Every refresh in this class clears and refills this same list object instead of reassigning
     * it, so the adapter built from it keeps seeing current rows.
     */
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    var swipeMenuCreator: SwipeMenuCreator? = null
    lateinit var customDialog: DialogUtils.CustomDialog
    var dialogUtils: DialogUtils = DialogUtils()
    var itemMoveListener: OnItemMoveListener? = null
    /**
     * Set just before AddOtherTypeActivity is launched; onResume reloads the list once and clears
     * it again.
     */
    var isChange = false
    /**
     * Flipped by the edit toolbar button; while true, row taps do not open the editor.
     */
    var isEdit = false//编辑模式

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.back_tv).text = getString(R.string.Settings)
        findViewById<TextView>(R.id.back_tv).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.back_iv).setOnClickListener { finish() }
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.OtherTypes)
        // One dialog is built here and reused for every delete confirmation; showDeleteDialog
        // rebinds its buttons each time it is shown.
        customDialog = dialogUtils.getDownDialog(this)
        customDialog.leftTv.text = getString(R.string.Cancel)
        customDialog.rightTv.text = getString(R.string.Yesdeleteit)
        customDialog.contentTv.text = getString(R.string.DeletethetypewouldalsodeletetheotherrecordsunderitAreyousuretoproceedthis)
        findViewById<ImageView>(R.id.toolbarright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_edit2x))
        setOnClick()
        initRecyclerView()
    }

    private fun setOnClick() {
        findViewById<ImageView>(R.id.toolbarright_iv1).setOnClickListener {
            val bundle = Bundle()
            // "From" 0 is sent for a new type, while a row tap sends 1 plus the row's position.
            bundle.putInt("From", 0)
            isChange = true
            startActivityIntent(AddOtherTypeActivity::class.java, bundle)
            overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
        }

        findViewById<ImageView>(R.id.toolbarright_iv).setOnClickListener {
            // Entering edit mode enables long-press dragging and touch delete and turns item swipe
            // off; leaving it turns dragging and touch delete off again.
            isEdit = !isEdit
            otherTypeAdapter.editMode(isEdit)
            if (isEdit) {
                findViewById<ImageView>(R.id.toolbarright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_done2x))
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setLongPressDragEnabled(true)
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setItemViewSwipeEnabled(false)
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setTouchDelete(true)
            } else {
                findViewById<ImageView>(R.id.toolbarright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_edit2x))
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setLongPressDragEnabled(false)
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setTouchDelete(false)
            }
        }
    }

    private fun initRecyclerView() {
        // The guard makes the menu creator and listeners get attached only once, even if
        // initRecyclerView runs again.
        if (swipeMenuCreator == null) {
            // 创建菜单：   右
            swipeMenuCreator = SwipeMenuCreator { _, swipeRightMenu, _ ->
                val item = SwipeMenuItem(this@SetOtherTypeActivity).setTextColor(resources.getColor(R.color.colorWhite)).setTextSize(14).setText(R.string.Delete).setBackground(R.color.colorRed)
                // The delete button takes 20% of the screen width, e.g. 216 px on a 1080 px wide
                // display, and is 45 dp high after conversion to pixels.
                val width = 0.2 * DensityUtil.getDisplayMetricsWidth(baseContext)
                val height = DensityUtil.dip2px(baseContext, 45f)
                item.width = width.toInt()
                item.height = height
                swipeRightMenu.addMenuItem(item)
            }
            // 设置右侧菜单的点击事件。
            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setOnItemMenuClickListener { menuBridge, position ->
                menuBridge.closeMenu()
                // The menu position indexes otherTypeList directly, so the list must match the
                // displayed order.
                deleteType(position)
            }
            //长按拖拽
            itemMoveListener = object : OnItemMoveListener {
                override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
                    //删除
                    deleteType(srcHolder!!.adapterPosition)
                }

                override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                    val fromPosition = srcHolder!!.adapterPosition
                    val toPosition = targetHolder!!.adapterPosition
                    // The list is reloaded from the database before swapping, so positions are
                    // matched against the stored order.
                    otherTypeList.clear()
                    otherTypeList.addAll(mySqliteOpenHelper.queryZTB_OTHERTYPE())
                    //改变字段
                    var payOrder = otherTypeList.get(fromPosition).zDISPLAYORDER
                    var toPayOrder = otherTypeList.get(toPosition).zDISPLAYORDER
                    otherTypeList.get(fromPosition).zDISPLAYORDER = toPayOrder
                    otherTypeList.get(toPosition).zDISPLAYORDER = payOrder
                    // 改变数据集。
                    Collections.swap(otherTypeList, fromPosition, toPosition)
                    // 更新数据库
                    mySqliteOpenHelper.updateZTB_OTHERTYPE(otherTypeList.get(fromPosition))
                    mySqliteOpenHelper.updateZTB_OTHERTYPE(otherTypeList.get(toPosition))
                    // 更新UI。
                    otherTypeAdapter!!.notifyItemMoved(fromPosition, toPosition)
                    // Returning true accepts the move so the dragged view follows the finger.
                    return true
                }
            }
            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setSwipeMenuCreator(swipeMenuCreator)
            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setOnItemMoveListener(itemMoveListener)
        }

        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        // The adapter gets the same list object, cast unchecked to ArrayList<Any>.
        otherTypeAdapter = SetRepairTypeAdapter(this, otherTypeList as ArrayList<Any>, 1)
        findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).adapter = otherTypeAdapter

        // Registers this activity so remove_iv and type_llayout taps arrive in
        // onItemClickListener.
        otherTypeAdapter.addItemClick(this)
    }

    override fun onResume() {
        super.onResume()
        // The reload runs only when the add/edit screen was opened from here, not on every resume.
        if (isChange) {
            otherTypeList.clear()
            otherTypeList.addAll(mySqliteOpenHelper.queryZTB_OTHERTYPE())
            otherTypeAdapter!!.notifyDataSetChanged()
            isChange = false
        }
    }

    override fun initLayout(): Int {
        return R.layout.setservicestype_activity
    }

    override fun onItemClickListener(view: View, position: Int) {
        when (view.id) {
            R.id.remove_iv -> {//打开右侧的选项
                // The remove icon only opens the row's delete menu; deletion happens when that
                // menu item is tapped.
                findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).smoothOpenRightMenu(position)
            }
            R.id.type_llayout -> {
                // In edit mode, row taps are ignored and only dragging or the delete menu act on
                // rows.
                if (!isEdit) {
                    isChange = true
                    val bundle = Bundle()
                    bundle.putInt("From", 1)
                    bundle.putInt("Position", position)
                    startActivityIntent(AddOtherTypeActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * position must be a valid index into otherTypeList, so callers pass the adapter position of
     * the displayed row.
     */
    fun deleteType(position: Int) {
        //删除数据
        val othertype = otherTypeList[position]
        //判断有没有已录入的此类型数据
        var otherList = mySqliteOpenHelper.queryZTB_OTHER(othertype)
        // A type that still has records needs the user's confirmation; an unused type is deleted
        // at once and the list is reloaded.
        if (otherList.size > 0) {
            showDeleteDialog(othertype)
        } else {
            mySqliteOpenHelper.deleteZTB_OTHERTYPE(othertype)
            otherTypeList.clear()
            otherTypeList.addAll(mySqliteOpenHelper.queryZTB_OTHERTYPE())
            otherTypeAdapter!!.notifyDataSetChanged()
        }
    }

    //显示提示框
    fun showDeleteDialog(ztB_OTHERTYPE: ZTB_OTHERTYPE) {
        SystemUtil.showDialog(this, customDialog.dialog, intArrayOf(Gravity.CENTER), 0.7f, 0f, 0f, 0f)
        // Replacing the listener on each call binds the button to the type passed in now, so an
        // earlier binding cannot delete the wrong type.
        customDialog.rightTv.setOnClickListener {
            mySqliteOpenHelper.deleteZTB_OTHERTYPE(ztB_OTHERTYPE)
            otherTypeList.clear()
            otherTypeList.addAll(mySqliteOpenHelper.queryZTB_OTHERTYPE())
            otherTypeAdapter.notifyDataSetChanged()
            customDialog.dialog.dismiss()
        }
        // Cancel only closes the dialog; the type and the list stay unchanged.
        customDialog.leftTv.setOnClickListener {
            customDialog.dialog.dismiss()
        }
    }

}
