package com.velrevio.autoexpense.ui.fragment.homefragment

import android.animation.AnimatorSet
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.velrevio.autoexpense.adapter.CalendarAdapter
import com.velrevio.autoexpense.adapter.HomeCalendarAdapter
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap

/**
 * Home screen fragment. Keeps the state for the calendar, dialogs, unit labels
 * and fuel/cost figures.
 */
class HomeFragment(var isFuelListener: MainActivity.IisFuelListener ) : BaseFragment() {
    /**
     * Every lateinit property throws UninitializedPropertyAccessException if it is read before it
     * is assigned.
     */
    lateinit var typeDialog: AlertDialog
    var swipeMenuCreator: SwipeMenuCreator? = null
    lateinit var allDataList: ArrayList<ZTB_LOGBASE>
    lateinit var tbOtherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var zFuelEconomyList: ArrayList<Double>
    lateinit var costKmList: ArrayList<Double>
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO
    private var typePosition: Int = 0
    var selectType: Int = 0
    var isShowBack: Boolean = false
    var isRefresh: Boolean = true

    var gvDataList: ArrayList<String> = ArrayList()
    var dataList: ArrayList<ZTB_LOGBASE> = ArrayList()

    lateinit var calendarAdapter: CalendarAdapter
    //日历顶部日期adapter
    var homeCalendarAdapter: HomeCalendarAdapter? = null
    lateinit var dialogView: View
    lateinit var typeDialogView: View
    var selectNum: Int = 0
    /**
     * Kept alongside lastselectPosition so the previous selection can be told apart from the
     * current one.
     */
    private var selectPosition: Int = 0
    private var lastselectPosition: Int = 0
    lateinit var calendarDate: Date
    /**
     * The pattern is "yyyy MM dd", so a date like 5 March 2024 formats as "2024 03 05". Strings
     * parsed back with this formatter must use the same spaced layout.
     */
    var gvDateFormat = SimpleDateFormat("yyyy MM dd")
    var isChange: Boolean = false
    private var isClickCalander: Boolean = false


    var fuelUnit: String = ""
    var moneyUnit: String = ""
    var odomterUnit: String = ""
    /**
     * Float copies of the figures; the lists hold them as Double.
     */
    var zFuelEconomy: Float = 0.0f
    var costKm: Float = 0.0f
    /**
     * This starts at the moment the fragment is created, not at the start of that day.
     */
    var selectTime: Long = System.currentTimeMillis()

    var fuelEcononmyUnit: String = ""

    var fuelEconomyListSize: Int = 0
    var costSize: Int = 0

    var isFuel: Boolean = true
    var isReminder: Boolean = false

    lateinit var autoDialog: AlertDialog


    var zfueleconomyunit: Int = 0
    var maxMonthDay = 0

    private var imageUtils = ImageUtils.getInstance()

    /**
     * Map from a day key to the log entries for that day. Lists are mutable and held by reference,
     * so changes made through a list show up in the map.
     */
    private var dateListMap = HashMap<String, java.util.ArrayList<ZTB_LOGBASE>>()


    private var typeList = ArrayList<String>()

    lateinit var itemMoveListener: OnItemMoveListener

    lateinit var mLeftInSet: AnimatorSet
    lateinit var mRightInSet: AnimatorSet
    lateinit var mLeftOutSet: AnimatorSet
    lateinit var mRightOutSet: AnimatorSet
}
