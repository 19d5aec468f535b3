package com.velrevio.autoexpense.ui.fragment.homefragment

import android.content.Intent
import android.view.View
import android.widget.ImageView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.autoutils.FuelEcomomyUtils
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REMINDER
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity
import com.velrevio.autoexpense.ui.fragment.BaseFragment
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.util.Calendar
import java.util.Date

class HomeFragment : BaseFragment() {

  private lateinit var typeList: ArrayList<String>
  private var selectNum: Int = 0
  private var fuelEconomyListSize: Int = 0
  private var isFuel: Boolean = false
  private var costSize: Int = 0

  lateinit var calendarDate: Date
  lateinit var ztB_AUTO: ZTB_AUTO
  lateinit var ztB_SETTINGS: ZTB_SETTINGS

  override fun InitLayout(): Int {
    return R.layout.home_fragment
  }

  private var costKm: Float = 0.toFloat()
  lateinit var costKmList: ArrayList<Double>
  private var zfueleconomyunit: Int = 0
  lateinit var zFuelEconomyList: ArrayList<Double>

  fun getFuelEconomy() {
    // Counters and lists are reset first so repeated calls never append to earlier results.
    costSize = 0
    fuelEconomyListSize = 0
    costKm = 0f
    costKmList = ArrayList()
    zFuelEconomyList = ArrayList()
    val fuelEcomomyUtils = FuelEcomomyUtils(
        getMySqliteOpenHelper(), ztB_AUTO, ztB_SETTINGS,
        zfueleconomyunit)
    // isFuel picks fuel economy; otherwise the energy figures fill the same lists.
    if (isFuel) {
      fuelEcomomyUtils.getFuelEconomy()
    } else {
      fuelEcomomyUtils.getEnergyEconomy()
    }
    // Negative entries are dropped, so these lists can be shorter than the source lists and may be
    // empty.
    fuelEcomomyUtils
        .costKmList
        .filter { it >= 0.0 }
        .forEach { costKmList.add(it.toDouble()) }
    fuelEcomomyUtils
        .zFuelEconomyList
        .filter { it >= 0.0 }
        .forEach { zFuelEconomyList.add(it.toDouble()) }
  }
  override fun changeData() {
    super.changeData()
    initData()
    initHomeView(ztB_AUTO)
    setCalendarGv(selectNum, false,1)
    setTable()
    getMonthCost(calendarDate.time)
  }
  override fun onStop() {
    super.onStop()
  }
  // Distance left until the reminder for the next service of this type is due.
  private fun getOdomter(ztB_REMINDER: ZTB_REMINDER, ztB_AUTO: ZTB_AUTO,
      serviceList: ArrayList<ZTB_SERVICE>,
      typeList: ArrayList<ZTB_SERVICETYPE>): Long {
    val zodometerinterval = typeList
        .filter { serviceType -> serviceType.z_PK == ztB_REMINDER.zREL_SERVICETYPE }
        .first().zODOMETERINTERVAL
    // Due odometer is the last service's odometer plus the type's interval, rounded; e.g. 12000.4
    // + 5000 rounds to 17000.
    val round =
      Math.round(
          serviceList.filter { service -> service.z_PK == ztB_REMINDER.zREL_LASTSERVICE }
              .first().zODOMETER + zodometerinterval)
    val zdistancebefore = ztB_REMINDER.zDISTANCEBEFORE
    // Negative once the warning distance has been reached; e.g. 17000 - 16500 - 500 = 0 means warn
    // now.
    return (round - ztB_AUTO.zODOMETER - zdistancebefore).toLong()
  }
  // Milliseconds left until the reminder date of the next service of this type.
  private fun getTime(ztB_REMINDER: ZTB_REMINDER,
      serviceList: ArrayList<ZTB_SERVICE>,
      typeList: ArrayList<ZTB_SERVICETYPE>): Long {
    val calendar: Calendar = Calendar.getInstance()
    val ztB_SERVICE =
      serviceList.filter { service -> service.z_PK == ztB_REMINDER.zREL_LASTSERVICE }
          .first()
    val zmonthinterval =
      typeList.filter { serviceType -> serviceType.z_PK == ztB_REMINDER.zREL_SERVICETYPE }
          .first().zMONTHINTERVAL
    val zdaysbefore = ztB_REMINDER.zDAYSBEFORE
    val date = ztB_SERVICE.zDATE!!
    calendar.timeInMillis = StorageTime.getTime(date)
    // Calendar.set is lenient by default, so a month past December or a day below 1 rolls into the
    // adjacent month or year.
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + zmonthinterval,
        calendar.get(Calendar.DAY_OF_MONTH) - zdaysbefore)
    val r = calendar.timeInMillis
    calendar.timeInMillis = System.currentTimeMillis()
    // Today is fixed at 00:00:01 so the result counts whole days from today rather than from this
    // moment.
    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH),
        0, 0, 1)
    // Negative once the reminder date, already moved back by zdaysbefore, has passed.
    return r - calendar.timeInMillis
  }
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    when (requestCode) {
      1 -> {
        val mainActivity = activity as MainActivity
        when (resultCode) {
          1 -> mainActivity.addFragmentIndex(1)
          2 -> mainActivity.addFragmentIndex(2)
          3 -> mainActivity.addFragmentIndex(3)
          4 -> mainActivity.addFragmentIndex(4)
        }
        // Data is refreshed after any result for request 1, even when no fragment index was added.
        changeData()
      }
      else -> {
      }
    }
  }
  override fun setPurchaseInfo() {
    (view!!.findViewById<View>(R.id.removead_iv) as ImageView).visibility = View.INVISIBLE
  }

}
