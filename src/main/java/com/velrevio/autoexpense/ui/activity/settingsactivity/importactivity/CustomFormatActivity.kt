package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity

import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.CustomFormatAdapter
import com.velrevio.autoexpense.adapter.SetRepairTypeAdapter
import com.velrevio.autoexpense.entity.CustomDateEntity
import com.velrevio.autoexpense.entity.ZTB_DATEFORMATCOMPONENTCUSTOM
import com.velrevio.autoexpense.entity.ZTB_DATEFORMATCUSTOM
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.weigan.loopview.LoopView
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import kotlinx.android.synthetic.main.customformat_activity.*
import java.text.SimpleDateFormat
import java.util.Collections

/**
 * Adds one custom date format, opened from DateFormatActivity. The four date parts (week, month,
 * day, year) are put in order by dragging their sort icons; a tap on a part picks its style and the
 * connector that follows it. Save stores a ZTB_DATEFORMATCUSTOM row and its
 * ZTB_DATEFORMATCOMPONENTCUSTOM rows as DateFormatActivity and ImportDataActivity read them back:
 * the date parts at display orders 0 to 3 (component type 0 week, 1 month, 2 day, 3 year; the value
 * indexes the same style lists those readers use), then type 4 (sign 1: a time follows) and type 5
 * (sign 1: 24-hour time, else 12-hour).
 */
class CustomFormatActivity : BaseActivity(), SetRepairTypeAdapter.RepairTypeItemClickListener {
    lateinit var weekTypeList: ArrayList<String>
    /**
     * A part's saved zCOMPONENTVALUE indexes these lists, so their order has to stay fixed.
     */
    val monthTypeList = arrayListOf("M", "MM", "MMM", "MMMM", "MMMMM")
    val dayTypeList = arrayListOf("d", "dd")
    val yearTypeList = arrayListOf("yy", "yyyy")
    /**
     * Index 0 is no connector; the wheel shows it as None.
     */
    val symbolList = arrayListOf("", "/", ":", ".", ",", "-", "'", "|", "~", "`", "$", "^", "&", "(", ")", "+", "{", "[", "}", "]", "<", ">")

    /**
     * The connector after each part, by component type, as an index into symbolList. The default
     * format is MM/dd/yyyy without a weekday.
     */
    val connectors = intArrayOf(0, 1, 1, 0)
    /**
     * The row order here is the display order that is saved (0 to 3).
     */
    val dataList = ArrayList<CustomDateEntity>()
    lateinit var customFormatAdapter: CustomFormatAdapter
    lateinit var popupWindow: PopupWindow
    lateinit var styleLoopView: LoopView
    lateinit var connectorLoopView: LoopView
    /** The row whose style and connector the popup is showing. */
    var editPosition = 0
    /**
     * The samples show the date at the time the screen opened.
     */
    var currentData = System.currentTimeMillis()

    override fun initLayout(): Int {
        return R.layout.customformat_activity
    }

    override fun initData() {
        super.initData()
        // Entry 0 is the None label rather than a pattern; getSample returns it without
        // formatting.
        weekTypeList = arrayListOf(getString(R.string.None), "EEE", "EEEE", "EEEEE")
        dataList.add(CustomDateEntity(getString(R.string.Week), "", 0, 0))
        dataList.add(CustomDateEntity(getString(R.string.Month), "", 1, 1))
        dataList.add(CustomDateEntity(getString(R.string.Day), "", 2, 1))
        dataList.add(CustomDateEntity(getString(R.string.Year), "", 3, 1))
        dataList.forEach { it.dateType = getStyleText(it) }
    }

    override fun initView() {
        super.initView()
        back_tv.setOnClickListener { finish() }
        save_tv.setOnClickListener { saveData() }
        customFormatAdapter = CustomFormatAdapter(this, dataList)
        customFormatAdapter.setItemListener(this)
        customformat_srv.layoutManager = LinearLayoutManager(this)
        customformat_srv.adapter = customFormatAdapter
        customformat_srv.setOnItemMoveListener(object : OnItemMoveListener {
            override fun onItemMove(srcHolder: RecyclerView.ViewHolder, targetHolder: RecyclerView.ViewHolder): Boolean {
                // Runs for each step of a drag, so dataList always matches the order on screen.
                Collections.swap(dataList, srcHolder.adapterPosition, targetHolder.adapterPosition)
                customFormatAdapter.notifyItemMoved(srcHolder.adapterPosition, targetHolder.adapterPosition)
                return true
            }

            override fun onItemDismiss(srcHolder: RecyclerView.ViewHolder) {
            }
        })
        initPopupWindow()
    }

    private fun initPopupWindow() {
        val view = layoutInflater.inflate(R.layout.customformat_popwindow, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow.animationStyle = R.style.PopupAnimation
        styleLoopView = view.findViewById(R.id.style_lpv)
        connectorLoopView = view.findViewById(R.id.connector_lpv)
        styleLoopView.setNotLoop()
        connectorLoopView.setNotLoop()
        // The wheel holds the same number of rows as symbolList, so a selected row is also the
        // index into symbolList.
        connectorLoopView.setItems(symbolList.map { if (it.isEmpty()) getString(R.string.None) else it })
        // OK takes both wheels' rows for the part being edited.
        view.findViewById<LinearLayout>(R.id.dismiss_llayout).setOnClickListener {
            val entity = dataList[editPosition]
            entity.selectItem = styleLoopView.selectedItem
            // The connector is keyed by part type, to match connectors' indexing.
            connectors[entity.itemType] = connectorLoopView.selectedItem
            entity.dateType = getStyleText(entity)
            customFormatAdapter.notifyItemChanged(editPosition)
            popupWindow.dismiss()
        }
    }

    /**
     * The sort icon starts dragging its row; a tap or long press elsewhere on the row opens the
     * style and connector popup for that part.
     */
    override fun onItemClickListener(view: View, position: Int) {
        if (view.id == R.id.formatsort_iv) {
            // Nothing happens if the row's holder is not attached.
            customformat_srv.findViewHolderForAdapterPosition(position)?.let { customformat_srv.startDrag(it) }
            return
        }
        editPosition = position
        val entity = dataList[position]
        // Each wheel row is today's date in one style, so the row index is the style index.
        styleLoopView.setItems(getStyleList(entity.itemType).indices.map { getSample(entity.itemType, it) })
        styleLoopView.setCurrentPosition(entity.selectItem)
        connectorLoopView.setCurrentPosition(connectors[entity.itemType])
        showUpWindow(popupWindow, customformat_srv)
    }

    private fun getStyleList(itemType: Int): ArrayList<String> {
        return when (itemType) {
            0 -> weekTypeList
            1 -> monthTypeList
            2 -> dayTypeList
            else -> yearTypeList
        }
    }

    /** Today in one style of a part, e.g. "Mar" for month style MMM; the weekday's first style is None. */
    private fun getSample(itemType: Int, style: Int): String {
        if (itemType == 0 && style == 0) {
            return weekTypeList[0]
        }
        return SimpleDateFormat(getStyleList(itemType)[style], SystemUtil.getSystemLanguageLocale()).format(currentData)
    }

    private fun getStyleText(entity: CustomDateEntity): String {
        // E.g. "03 /" for month style MM with the "/" connector.
        return getSample(entity.itemType, entity.selectItem) + " " + symbolList[connectors[entity.itemType]]
    }

    private fun saveData() {
        val createDate = StorageTime.getSaveTime(System.currentTimeMillis())
        val dateFormatCustom = ZTB_DATEFORMATCUSTOM()
        dateFormatCustom.zCREATEDATE = createDate
        // The insert returns the new format's row id, which every component row points to.
        val formatPk = mySqliteOpenHelper.insertZTB_DATEFORMATCUSTOM(dateFormatCustom).toInt()
        for ((index, entity) in dataList.withIndex()) {
            // A quote starts quoted text in a date pattern; the readers append the connector as it
            // is, so a quote connector is stored doubled to stand for itself.
            val symbol = symbolList[connectors[entity.itemType]]
            // The loop index is the display order, so dragged rows are saved in their new order.
            insertComponent(formatPk, index, entity.itemType, entity.selectItem, if (symbol == "'") "''" else symbol, 0, createDate)
        }
        // Type 4 sits at order 4 and type 5 at order 5, after the four date parts.
        insertComponent(formatPk, 4, 4, 0, "", if (time_sbtn.isChecked) 1 else 0, createDate)
        insertComponent(formatPk, 5, 5, 0, "", if (hour_sbtn.isChecked) 1 else 0, createDate)
        finish()
    }

    private fun insertComponent(formatPk: Int, order: Int, type: Int, value: Int, connector: String, sign: Int, createDate: Double) {
        val component = ZTB_DATEFORMATCOMPONENTCUSTOM()
        component.zREL_DATEFORMAT = formatPk
        component.zDISPLAYORDER = order
        component.zCOMPONENTTYPE = type
        component.zCOMPONENTVALUE = value
        component.zCONNECTORSTRING = connector
        component.zSIGNVALUE = sign
        component.zCREATEDATE = createDate
        mySqliteOpenHelper.insertZTB_DATEFORMATCOMPONENTCUSTOM(component)
    }

    override fun finish() {
        // The popup is closed before the activity goes, so it is not left open on a finished
        // window.
        if (popupWindow.isShowing) popupWindow.dismiss()
        super.finish()
    }
}
