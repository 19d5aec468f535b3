/*
 * Shows the stored repair types in a swipeable list where the user can add, open, reorder and
 * delete them. initView fills the toolbar, builds the delete-confirmation dialog, wires the
 * toolbar buttons and then calls initRecyclerView, which loads repaiTypeList from
 * mySqliteOpenHelper and hands that same list object to SetRepairTypeAdapter. Every later refresh
 * clears and refills that object in place, so the adapter keeps seeing current rows. isEdit
 * switches the list between swipe menus and long-press drag reordering, and isChange marks
 * launches of AddRepairTypeActivity so that onResume reloads afterwards.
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
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.repairactivity.AddRepairTypeActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import java.util.Collections

@Suppress("UNREACHABLE_CODE")
class SetRepairTypeActivity : BaseActivity(), SetRepairTypeAdapter.RepairTypeItemClickListener {
    /**
     * Toggled by the toolbar edit button; while true, tapping a row does not open the editor.
     */
    var isEdit = false
    /**
     * Set just before starting AddRepairTypeActivity and cleared by onResume once the list is
     * reloaded.
     */
    var isChange = false
    /**
     * The adapter holds this same instance, so refreshes must clear and refill it rather than
     * assign a new list.
     */
    lateinit var repaiTypeList: ArrayList<ZTB_REPAIRTYPE>
    var swipeMenuCreator: SwipeMenuCreator? = null
    var itemMoveListener: OnItemMoveListener? = null
    lateinit var repairTypeAdapter: SetRepairTypeAdapter
    var dialogUtils = DialogUtils()
    /**
     * Created once in initView and reused for every confirmation; its button listeners are
     * replaced on each showDeleteDialog call.
     */
    lateinit var customDialog: DialogUtils.CustomDialog

    override fun initLayout(): Int {
        return R.layout.setservicestype_activity
    }

    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.back_tv).text = getString(R.string.Settings)
        findViewById<TextView>(R.id.back_tv).setOnClickListener {
            finish()
        }
        findViewById<ImageView>(R.id.back_iv).setOnClickListener {
            finish()
        }
        findViewById<TextView>(R.id.title_tv).text = getString(R.string.RepairTypes)

        // Built before initRecyclerView because any delete triggered from the list may need to
        // show this dialog.
        customDialog = dialogUtils.getDownDialog(this)
        customDialog.leftTv.text = getString(R.string.Cancel)
        customDialog.rightTv.text = getString(R.string.Yesdeleteit)
        customDialog.contentTv.text = getString(R.string.DeletethetypewouldalsodeletetherepairrecordsunderitAreyousuretoproceedthis)
        findViewById<ImageView>(R.id.toolbarright_iv).setImageDrawable(getDrawable(R.drawable.nav_btn_edit2x))
        setOnClick()
        initRecyclerView()
    }

    private fun setOnClick() {
        findViewById<ImageView>(R.id.toolbarright_iv1).setOnClickListener {
            isChange = true
            val bundle = Bundle()
            // Value 0 is passed for the toolbar add button, while a row tap passes 1 together with
            // the row position.
            bundle.putInt("From", 0)
            startActivityIntent(AddRepairTypeActivity::class.java, bundle)
            overridePendingTransition(R.anim.default_activitydone_in, R.anim.default_anim_first)
        }
        findViewById<ImageView>(R.id.toolbarright_iv).setOnClickListener {
            // Each tap flips the mode and tells the adapter, then swaps the toolbar icon and the
            // list's gesture settings to match.
            isEdit = !isEdit
            repairTypeAdapter.editMode(isEdit)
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
        // The null check keeps the menu creator and listeners from being built again if this
        // method runs a second time.
        if (swipeMenuCreator == null) {
            swipeMenuCreator = SwipeMenuCreator { _, rightMenu, _ ->
                SwipeMenuItem(this)
                    .setTextColor(resources.getColor(R.color.colorWhite))
                    .setTextSize(14)
                    .setText(R.string.Delete)
                    .setBackground(R.color.colorRed)
                    .apply {
                        // The delete button is a fifth of the display width; on a 1080 px wide
                        // screen that is 216 px, and its height is 45 dp converted to pixels.
                        val width = DensityUtil.getDisplayMetricsWidth(baseContext) * 0.2
                        val height = DensityUtil.dip2px(baseContext, 45F)
                        setWidth(width.toInt())
                        setHeight(height)
                        rightMenu.addMenuItem(this)
                    }
            }

            // Tapping the Delete menu item runs the same dependency check and delete path as a
            // swipe dismissal.
            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setOnItemMenuClickListener { bridge, adapterPosition ->
                deleteType(adapterPosition)
            }
            itemMoveListener = object : OnItemMoveListener {
                override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
                    deleteType(srcHolder!!.adapterPosition)
                }

                override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                    val fromIndex = srcHolder!!.adapterPosition
                    // Both positions are adapter positions and are used as indices into the
                    // freshly loaded list, so the database query must return rows in display
                    // order.
                    val toIndex = targetHolder!!.adapterPosition

                    // reload from the database, exchange the display orders of both types and persist them
                    repaiTypeList.clear()
                    repaiTypeList.addAll(mySqliteOpenHelper.queryZTB_REPAIRTYPE())
                    val ZDISPLAYORDER1 = repaiTypeList[fromIndex].zDISPLAYORDER
                    val ZDISPLAYORDER2 = repaiTypeList[toIndex].zDISPLAYORDER
                    repaiTypeList[fromIndex].zDISPLAYORDER = ZDISPLAYORDER2
                    repaiTypeList[toIndex].zDISPLAYORDER = ZDISPLAYORDER1

                    // Example: index 0 with order 5 and index 2 with order 7 first trade values,
                    // giving A=7 and B=5; the swap then puts B(5) at index 0 and A(7) at index 2,
                    // matching what the user sees before both rows are saved.
                    Collections.swap(repaiTypeList, fromIndex, toIndex)

                    mySqliteOpenHelper.updateZTB_REPAIRTYPE(repaiTypeList[fromIndex])
                    mySqliteOpenHelper.updateZTB_REPAIRTYPE(repaiTypeList[toIndex])
                    repairTypeAdapter.notifyItemMoved(fromIndex, toIndex)
                    return true
                }
            }
            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setSwipeMenuCreator(swipeMenuCreator)
            findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).setOnItemMoveListener(itemMoveListener)
        }

        repaiTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        // The adapter reads from this list object directly, so later in-place changes show up
        // after a notify call.
        repairTypeAdapter = SetRepairTypeAdapter(this, repaiTypeList as ArrayList<Any>, 0)

        findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).layoutManager = LinearLayoutManager(this)
        findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).adapter = repairTypeAdapter
        repairTypeAdapter.addItemClick(this)
    }

    override fun onResume() {
        super.onResume()
        // Reloads only after returning from AddRepairTypeActivity, which avoids a database query
        // on every resume.
        if (isChange) {
            repaiTypeList.clear()
            repaiTypeList.addAll(mySqliteOpenHelper.queryZTB_REPAIRTYPE())
            repairTypeAdapter.notifyDataSetChanged()
            isChange = false
        }
    }

    override fun onItemClickListener(view: View, position: Int) {
        when (view.id) {
            // The minus icon only opens the row's swipe menu; the actual delete happens when its
            // Delete item is tapped.
            R.id.remove_iv -> findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).smoothOpenRightMenu(position)
            R.id.type_llayout -> {
                if (!isEdit) {
                    isChange = true
                    val bundle = Bundle()
                    bundle.putInt("From", 1)
                    // Position is the adapter position, which matches the index in repaiTypeList.
                    bundle.putInt("Position", position)
                    startActivityIntent(AddRepairTypeActivity::class.java, bundle)
                }
            }
        }
    }

    /**
     * Deletes straight away when nothing refers to the type; otherwise it asks first. Example: a
     * type with two repair records and no split types goes to the dialog.
     */
    fun deleteType(adapterPosition: Int) {
        val ztb_repairtype = repaiTypeList[adapterPosition]
        val queryZTB_REPAIR = mySqliteOpenHelper.queryZTB_REPAIR(ztb_repairtype)
        val querySplitType = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        val splitTypeList = mutableListOf<ZTB_SPLITTYPE>()
        // Keeps only the split types whose zREL_REPAIRTYPE equals this type's z_PK.
        for (folder in querySplitType) {
            if (folder.zREL_REPAIRTYPE == ztb_repairtype.z_PK) splitTypeList.add(folder)
        }
        if (queryZTB_REPAIR.size > 0 || splitTypeList.size > 0) {
            showDeleteDialog(ztb_repairtype)
        } else {
            mySqliteOpenHelper.deleteZTB_REPAIRTYPE(ztb_repairtype)

            // The list is reloaded from the database instead of removing one item, so displayed
            // positions match the stored rows again.
            repaiTypeList.clear()
            repaiTypeList.addAll(mySqliteOpenHelper.queryZTB_REPAIRTYPE())
            repairTypeAdapter.notifyDataSetChanged()
        }
    }

    fun showDeleteDialog(ztb_repairtype: ZTB_REPAIRTYPE) {
        // Closes any open swipe menu so the row is not left half open behind the dialog.
        findViewById<SwipeRecyclerView>(R.id.setservicestype_srv).smoothCloseMenu()
        SystemUtil.showDialog(this, customDialog.dialog, intArrayOf(Gravity.CENTER), 0.7F, 0F, 0F, 0F)
        // The listener captures this particular type; a later call replaces it, so only the most
        // recent request can be confirmed.
        customDialog.rightTv.setOnClickListener {
            mySqliteOpenHelper.deleteZTB_REPAIRTYPE(ztb_repairtype)

            repaiTypeList.clear()
            repaiTypeList.addAll(mySqliteOpenHelper.queryZTB_REPAIRTYPE())
            repairTypeAdapter.notifyDataSetChanged()
            customDialog.dialog.dismiss()
        }
        customDialog.leftTv.setOnClickListener {
            customDialog.dialog.dismiss()
            // Rebinds all rows on cancel so the list is redrawn from unchanged data.
            repairTypeAdapter.notifyDataSetChanged()
        }
    }
}
