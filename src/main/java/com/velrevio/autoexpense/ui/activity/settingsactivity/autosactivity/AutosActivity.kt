/*
 * Lists the stored autos in a swipe-menu RecyclerView where the user picks the current auto,
 * reorders, edits, adds or deletes autos, and the choice is written back to the settings row.
 * initData loads the settings and then builds the list. The edit button switches between a
 * two-column grid and a single-column list that can be dragged, and it rebuilds the adapter each
 * time. The click handlers, the drag callback, the delete dialog and saveData all share
 * zTbAutoList, selectPosition, ztB_AUTO and zTB_SETTINGS. Going back runs saveData before finish,
 * and onResume reloads the list after a child screen may have changed it.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.autosactivity

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.AutosAdapter
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import kotlinx.android.synthetic.main.autos_activity.*

import java.util.Collections

/**
 * Clicks from the adapter arrive in onItemClickListener through the ItemClickListener interface,
 * because the adapter's clickListener is set to this activity.
 */
class AutosActivity : BaseActivity() ,AutosAdapter.ItemClickListener {


    lateinit var autoAdapter: AutosAdapter
    /**
     * false shows the two-column grid with dragging off, and true shows the vertical list with
     * long-press dragging on.
     */
    var isEdit = false
    var dialogUtils = DialogUtils()
    lateinit var customDialog: DialogUtils.CustomDialog
    var isClick = false
    lateinit var zTB_SETTINGS: ZTB_SETTINGS
    lateinit var zTbAutoList: ArrayList<ZTB_AUTO>
    lateinit var ztB_AUTO: ZTB_AUTO
    /**
     * 选中的汽车的位置
     */
    var selectPosition = 0

    /**
     * A null value here means the swipe menu, the menu-click listener and the move listener have
     * not been attached yet, so initRecyclerView attaches them only once.
     */
    var swipeMenuCreator: SwipeMenuCreator? = null
    var itemMoveListener: OnItemMoveListener? = null
    /**
     * Set when AddAutoActivity is launched, so that the next onResume reloads the list once and
     * then clears the flag.
     */
    var isChange = false
    var havePurchased = false
    override fun initData() {
        super.initData()


        // Settings must be loaded before initRecyclerView, because it finds the current auto by
        // zREL_CURRENTAUTO.
        zTB_SETTINGS =
            mySqliteOpenHelper.queryZTB_SETTINGS()
        initRecyclerView(isEdit)
    }

    override fun initLayout(): Int {
        return R.layout.autos_activity
    }

    override fun initView() {
        super.initView()
        // The dialog and its texts are built once here, and showDeleteDialog rebinds its buttons
        // for each delete.
        customDialog = dialogUtils.getDownDialog(this)
        customDialog.leftTv.text = getString(R.string.Cancel)
        customDialog.rightTv.text = getString(R.string.Yesdeleteit)
        customDialog.contentTv.text = getString(R.string.DeletethiscarwouldalsodeletealltherecordsunderthiscarAreyousuretoproceed)

        back_llayout.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                saveData()
            }
        })


        editautos_iv.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // Toggles the mode and swaps the icon, then reloads the autos and rebuilds the
                // adapter in the new layout.
                isEdit = if(!isEdit){
                    editautos_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_done2x))
                    true
                }else{
                    editautos_iv.setImageDrawable(getDrawable(R.drawable.nav_btn_edit2x))
                    false
                }
                zTbAutoList = mySqliteOpenHelper.queryZTB_AUTO()
                initRecyclerView(isEdit)
            }
        })
    }

    /**
     * The isLayoutManager argument chooses the layout, where true gives the linear list and false
     * gives the grid.
     */
    fun initRecyclerView(isLayoutManager:Boolean){
        if (swipeMenuCreator == null){
            //删除
            swipeMenuCreator = SwipeMenuCreator { leftMenu, rightMenu, viewType ->

                val deleteItem = SwipeMenuItem(this@AutosActivity).apply {
                    setTextColor(resources.getColor(R.color.colorWhite))
                    setTextSize(14)
                    setText(R.string.Delete)
                    setBackground(R.color.colorRed)
                    // The button is 20% of the screen width, so a 1080 px screen gives 216 px, and
                    // its height is 50 dp converted to pixels.
                    val width = DensityUtil.getDisplayMetricsWidth(baseContext) * 0.2
                    val height = DensityUtil.dip2px(baseContext,50f)
                    setWidth(width.toInt())
                    setHeight(height)
                }
                rightMenu.addMenuItem(deleteItem)
            }
            // adapterPosition indexes zTbAutoList, and the row is only deleted after the user
            // confirms in the dialog.
            autos_srv.setOnItemMenuClickListener{ menuBridge, adapterPosition ->
                menuBridge.closeMenu()
                showDeleteDialog(adapterPosition)
            }
            itemMoveListener = object : OnItemMoveListener {
                override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder?) {
                    TODO("not implemented")
                }

                // Reloads the rows so indices match the stored order, then swaps their
                // zDISPLAYORDER values and the entries themselves. For example, A at index 1 has
                // order 5 and B at index 2 has order 7. After the swap, index 1 holds B with order
                // 5 and index 2 holds A with order 7, so each position keeps its order value while
                // the autos change places.
                override fun onItemMove(srcHolder: RecyclerView.ViewHolder?, targetHolder: RecyclerView.ViewHolder?): Boolean {
                    val from: Int = srcHolder!!.adapterPosition
                    val to: Int = targetHolder!!.adapterPosition

                    zTbAutoList.clear()
                    zTbAutoList.addAll(mySqliteOpenHelper.queryZTB_AUTO())
                    val fromDisplayorder = zTbAutoList[from].zDISPLAYORDER
                    val toDisplayorder = zTbAutoList[to].zDISPLAYORDER
                    zTbAutoList[from].zDISPLAYORDER = toDisplayorder
                    zTbAutoList[to].zDISPLAYORDER = fromDisplayorder

                    Collections.swap(zTbAutoList, from, to)
                    // The selection follows the moved row, so a selected row dragged from index 1
                    // to index 2 leaves selectPosition at 2.
                    if (selectPosition == from) {
                        selectPosition = to
                    } else if (selectPosition == to) {
                        selectPosition = from
                    }
                    mySqliteOpenHelper.updateZTB_AUTO( zTbAutoList[from],false)
                    mySqliteOpenHelper.updateZTB_AUTO( zTbAutoList[to],false)
                    // Returning true tells the library to accept the move.
                    autoAdapter.notifyItemMoved(from, to)
                    return true
                }
            }

            autos_srv.setSwipeMenuCreator(swipeMenuCreator)
            // This is overridden just below, depending on the chosen layout.
            autos_srv.isLongPressDragEnabled = true
            autos_srv.setOnItemMoveListener(itemMoveListener)
        }
        // A row whose z_PK equals zREL_CURRENTAUTO must exist, because first() throws when nothing
        // matches.
        zTbAutoList = mySqliteOpenHelper.queryZTB_AUTO()
        ztB_AUTO = zTbAutoList.filter {
            it.z_PK == zTB_SETTINGS.zREL_CURRENTAUTO
        }.first()
        // A new adapter is created on each call, so the highlighted row is applied again through
        // setAutoPosition below.
        autoAdapter =
            AutosAdapter(
                this,
                zTbAutoList
            )
        if (!isLayoutManager){
            autos_srv.layoutManager = GridLayoutManager(this,2,LinearLayoutManager.VERTICAL,false)
            autoAdapter.setLayout(false)
            autos_srv.isLongPressDragEnabled = false
        }else{
            autos_srv.layoutManager = LinearLayoutManager(this)
            autoAdapter.setLayout(true)
            autos_srv.isLongPressDragEnabled = true
        }
        autos_srv.isTouchDelete = true
        autos_srv.adapter =autoAdapter
        autoAdapter.clickListener = this

        if(ztB_AUTO != null){
            // Finds the index of the current auto by a linear scan, and the last match wins.
            for (i in zTbAutoList.indices) {
                if (ztB_AUTO.z_PK == zTbAutoList[i].z_PK) {
                    selectPosition = i
                }
            }
            autoAdapter.setAutoPosition(selectPosition)
        }else{
            LogUtils.d(TAG, "为空")
        }
    }


    override fun onItemClickListener(v: View, position: Int) {
        when(v.id){
            R.id.autoicon_iv->{
                // A position inside the list selects that auto, and any other position is treated
                // as the add action.
                if (position < zTbAutoList.size) {
                    autoAdapter.setAutoPosition(position);
                    selectPosition = position;

                    // The flag value 1 moves from the old current auto to the new one, and both
                    // rows are written.
                    ztB_AUTO.zREL_SETTINGS = null;
                    mySqliteOpenHelper.updateZTB_AUTO(ztB_AUTO,false);

                    ztB_AUTO = zTbAutoList[position];

                    ztB_AUTO.zREL_SETTINGS = 1;
                    mySqliteOpenHelper.updateZTB_AUTO(ztB_AUTO,false);
                    /**
                     * 然后获取汽车详情并更新
                     */
                    zTB_SETTINGS.zREL_CURRENTAUTO = ztB_AUTO.z_PK;
                    // Stores the new current key, then rereads the settings and the current auto
                    // from the database.
                    mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS,"");
                    zTB_SETTINGS =
                        mySqliteOpenHelper.queryZTB_SETTINGS()
                    ztB_AUTO = zTbAutoList.filter {
                        it.z_PK == zTB_SETTINGS.zREL_CURRENTAUTO
                    }.first()
                }else {
                    /**
                     * 点击添加
                     */
                    if (msharedPreferences.getInt("Reward_Cars", 0) > 0 || Constants.getADFlag("com.velrevio.autoexpense.car", this)) {
                        val bundle = Bundle()
                        bundle.putInt("From", 0)
                        startActivityResult(AddAutoActivity::class.java,
                            bundle, 1003)
                        isChange = true
                    }else{
                        showVideoDialog("Reward_Cars")
                    }
                }
            }
            R.id.autolist_llayout->{
                val bundle = Bundle()
                bundle.putInt("From", 1)
                // Opens an existing auto for editing with From set to 1 and its key, and isChange
                // makes onResume reload the list afterwards.
                bundle.putInt("Z_PK", zTbAutoList[position].z_PK)
                startActivityIntent(AddAutoActivity::class.java,bundle)
                isChange = true
            }
            R.id.autoremove_llayout->{
                // The last remaining car cannot be removed. Deleting the selected car moves the
                // selection back to the first position.
                if (zTbAutoList.size > 1) {//只剩余一辆车不删除
                    autos_srv.smoothOpenRightMenu(position)
                }
            }
        }
    }

    /**
     * Clears the flag on every listed auto, then sets it only on the auto at selectPosition and
     * stores that auto's key in settings. selectPosition must be a valid index into zTbAutoList.
     */
    fun saveData(){
        if (selectPosition >= 0){
            for( auto in zTbAutoList){
                auto.zREL_SETTINGS = null;
                mySqliteOpenHelper.updateZTB_AUTO(auto,false);
            }
            val auto = zTbAutoList[selectPosition];
            zTB_SETTINGS.zREL_CURRENTAUTO = auto.z_PK
            auto.zREL_SETTINGS = 1;
            mySqliteOpenHelper.updateZTB_AUTO(auto,false);

            mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS, TAG)
        }

        finish()
    }
    override fun onResume() {
        super.onResume()
        if (isChange) {
            updateAutoData()
            isChange = false
        }
        if (zTbAutoList.size == 1) {
            autos_srv.isTouchDelete = true
        }
    }

    /**
     * Refills the same list instance that the adapter holds, so notifyDataSetChanged is enough,
     * then works out selectPosition again from the settings key.
     */
    private fun updateAutoData() {
        zTbAutoList.clear()
        zTbAutoList.addAll( mySqliteOpenHelper.queryZTB_AUTO())
        ztB_AUTO = zTbAutoList.filter {
            it.z_PK == zTB_SETTINGS.zREL_CURRENTAUTO
        }.first()

        autoAdapter.notifyDataSetChanged()

        if(ztB_AUTO != null){
            for (i in zTbAutoList.indices) {
                if (ztB_AUTO.z_PK == zTbAutoList[i].z_PK) {
                    selectPosition = i
                }
            }
            autoAdapter.setAutoPosition(selectPosition)
        }else{
            LogUtils.d(TAG, "为空")
        }
    }

    fun showDeleteDialog(position: Int) {
        // The auto is captured now, and because the button listeners are replaced on every call,
        // only the most recent request is acted on.
        val auto = zTbAutoList[position]
        SystemUtil.showDialog(
            this,
            customDialog.dialog,
            intArrayOf(Gravity.CENTER),
            0.7f,
            0f,
            0f,
            0f
        )
        customDialog.rightTv.setOnClickListener {
            mySqliteOpenHelper.deleteZTB_AUTO(auto)
            // If the deleted auto was the current one in settings, the first remaining auto
            // becomes current and both rows are saved. Indexing [0] needs at least one auto left
            // after the delete.
            if (position == selectPosition) {//已选中后删除置为0
                selectPosition = 0
            }
            zTbAutoList.clear()
            zTbAutoList.addAll( mySqliteOpenHelper.queryZTB_AUTO())
            //默认选中第一个
            if (zTB_SETTINGS.zREL_CURRENTAUTO == auto.z_PK) {
                zTB_SETTINGS.zREL_CURRENTAUTO = zTbAutoList[0].z_PK
                mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS, TAG)
                val autoEntity = zTbAutoList[0]
                autoEntity.zREL_SETTINGS = 1
                mySqliteOpenHelper.updateZTB_AUTO(autoEntity)

                zTB_SETTINGS =
                    mySqliteOpenHelper.queryZTB_SETTINGS()
                ztB_AUTO = zTbAutoList.filter {
                    it.z_PK == zTB_SETTINGS.zREL_CURRENTAUTO
                }.first()
            }
            if (zTbAutoList.size == 1) {
                autos_srv.isTouchDelete = true
            }
            // Reloads the list and recomputes selectPosition from the saved settings key, which
            // replaces the index set above.
            updateAutoData()
            autoAdapter.notifyDataSetChanged()
            customDialog.dialog.dismiss()
        }
        customDialog.leftTv.setOnClickListener {
            customDialog.dialog.dismiss()
        }
    }


    override fun onDestroy() {
        super.onDestroy()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when(requestCode){
            1003 ->{
                // For request 1003 with a matching result code, nothing happens if a reward or the
                // ad flag is still available. Otherwise a loaded reward ad is shown with
                // rewardType set to 0.
                if (requestCode == resultCode){
                    if (msharedPreferences.getInt("Reward_Cars", 0) > 0 || Constants.getADFlag("com.velrevio.autoexpense.car", this@AutosActivity)) {
                        return
                    }else{
                        if (videoAdUtil.isLoaded()){
                            rewardType = 0
                            videoAdUtil.showRewardAd()
                        }
                    }
                }
            }
        }
    }
}
