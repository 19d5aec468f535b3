/*
 * Shows log entries (fuel, service, repair and other costs) as RecyclerView rows with an icon, a
 * type name, a cost, an odometer reading and, for fuel only, a volume. When a row is bound,
 * initdata first loads the lookup tables and unit settings from the database helper into the
 * adapter's fields. The adapter then branches on the entry's zlOG_TYPE, casts the entry to its
 * subclass and looks up the display name in those tables. A listener set through addItemClick
 * receives row clicks. Build the adapter with the three-argument constructor, because initdata
 * reads mySqliteOpenHelper and the primary constructor never assigns it.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil

class HomeCalendarAdapter (var mContext:Context,var dataList:ArrayList<ZTB_LOGBASE>):
  RecyclerView.Adapter<HomeCalendarAdapter.HomeCalendarHolder>() {

  /**
   * Only the secondary constructor assigns this. If the adapter was built with the primary
   * constructor alone, the first bind throws when initdata reads it.
   */
  lateinit var mySqliteOpenHelper: MySqliteOpenHelper

  constructor(mContext:Context,dataList:ArrayList<ZTB_LOGBASE>,mySqliteOpenHelper:MySqliteOpenHelper) : this(
    mContext,dataList){
      this.mySqliteOpenHelper=mySqliteOpenHelper;
    }

  /**
   * The lookup tables are filled by initdata and searched by z_PK while binding. Each search ends
   * in first(), which throws if no row matches the entry's foreign key.
   */
  lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
  lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
  lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
  lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
  lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
  lateinit var ztB_AUTO: ZTB_AUTO
  /**
   * This currency text goes in front of every cost. It is the third "--"-separated part of the
   * active vehicle's zCURRENCY, so "a--b--X" gives "X".
   */
  var moneyUnit: String = ""
  var fuelUnit = ""
  /**
   * This is false when the vehicle's plist attribute parses to 0. Fuel rows then show the Energy
   * label and kW.h instead of a fuel type and a volume unit.
   */
  var isFuel = true
  lateinit var ztB_SETTINGS: ZTB_SETTINGS
  /**
   * This is optional: rows ignore clicks until addItemClick sets it.
   */
  lateinit var repairTypeItemClickListener: SetRepairTypeAdapter.RepairTypeItemClickListener
  /**
   * Other-type rows index this array with zICONINDEX, so only indices 0 to 14 are valid.
   */
  var imgArray = intArrayOf(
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

  /**
   * Reloads every lookup field and derives the units, replacing what an earlier call loaded.
   */
  private fun initdata() {
    fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()
    serviceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
    repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
    otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
    spliteList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
    ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
    // Uses the first vehicle whose zREL_SETTINGS is 1. first() throws NoSuchElementException if
    // there is none.
    ztB_AUTO = mySqliteOpenHelper.queryZTB_AUTO().filter { it.zREL_SETTINGS == 1 }.first()
    // The !! throws if zCURRENCY is null, and index 2 requires at least three "--"-separated
    // parts.
    moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]
    val fuelunit = ztB_SETTINGS.zFUELUNIT
    if (ztB_AUTO.zATTRIBUTE1 != null) {
      val parsePlistUtils = ParsePlistUtils()
      if (parsePlistUtils.getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() == 0) {
        isFuel = false
        fuelUnit = "kW.h"
      } else {
        isFuel = true
        // Unit codes 0 and 1 both map to "gal", and any other code maps to the localized liter
        // string.
        fuelUnit = when (fuelunit) {
          0 -> {
            "gal"
          }
          1 -> {
            "gal"
          }
          else -> {
            mContext.getString(R.string.L)
          }
        }
      }
    } else {
      // A vehicle without the attribute is treated as fuel-powered and gets the same unit mapping.
      isFuel = true
      fuelUnit = when (fuelunit) {
        0 -> {
          "gal"
        }
        1 -> {
          "gal"
        }
        else -> {
          mContext.getString(R.string.L)
        }
      }
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HomeCalendarHolder {
    // attachToRoot is false because RecyclerView attaches the row view itself.
    val itemView = LayoutInflater.from(mContext).inflate(R.layout.homecalendaritem_layout,parent,false);
    return HomeCalendarHolder(itemView)
  }

  override fun getItemCount(): Int {
    return dataList.size
  }

  override fun onBindViewHolder(holder: HomeCalendarHolder, position: Int) {

    // Lookup data is loaded on the first bind, whatever its position, and again whenever
    // position 0 binds. It also re-reads the database each time row 0 is rebound.
    if (position==0 || !::ztB_AUTO.isInitialized){
      initdata()
    }

    // The type codes are 0 fuel, 1 service, 2 repair and 3 other. Each cast throws
    // ClassCastException if the entry's class does not match its code.
    if (dataList[position].zlOG_TYPE==0){
      val ztbFuel=dataList[position] as ZTB_FUEL
      holder.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_fuel2x))
      if (isFuel) {
        holder.typeNameTv.text=
          fuelTypeList.filter { it.z_PK == ztbFuel.zREL_FUELTYPE }.first().zTYPENAME
      }else{
        holder.typeNameTv.text=mContext.getString(R.string.Energy)
      }
      // Rounds the cost to zCOSTDIGITALDECIMAL places and prefixes it with the currency text.
      holder.costTv.text =moneyUnit+SystemUtil.roundToScale("${ztbFuel.zCOST}",ztB_SETTINGS.zCOSTDIGITALDECIMAL).toString()
      holder.odomterTv.text=mContext.getString(R.string.ODO)+" ${ztbFuel.zODOMETER.toInt()}"
      // The volume is rounded to zFUELVOLUMEDIGITALDECIMAL places and followed by the unit chosen
      // in initdata.
      holder.fuelTv.text=SystemUtil.roundToScale("${ztbFuel.zFUELCHARGE}",ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL).toString() +" "+ fuelUnit
      // Fuel rows must set the view back to visible, because holders are recycled from non-fuel
      // rows that hid it. The other branches use INVISIBLE, which keeps the row's layout space.
      holder.fuelTv.visibility=View.VISIBLE
    }else if (dataList[position].zlOG_TYPE==1){
      holder.fuelTv.visibility=View.INVISIBLE
      val ztbservice=dataList[position] as ZTB_SERVICE
      holder.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_service2x))
      // A zSPLITTYPE of 0 means the entry has a single service type. Otherwise the nickname is
      // shown, or, when it is empty, the names of the split rows.
      if (ztbservice.zSPLITTYPE==0){
        holder.typeNameTv.text=
          serviceTypeList.filter { it.z_PK == ztbservice.zREL_SERVICETYPE }.first().zTYPENAME
      }else{
        if (!TextUtils.isEmpty(ztbservice.zNICKNAME)){
          holder.typeNameTv.text=ztbservice.zNICKNAME
        }else{
          val builder=StringBuilder()
          // Joins the matching split names with commas, so two rows give "A, B". If no split row
          // matches, the label is empty.
          spliteList.filter { it.zREL_SERVICE==ztbservice.z_PK }.forEachIndexed {
                  _, ztb_splittype ->
            if (builder.isNotEmpty()) {
              builder.append(", "+ztb_splittype.zTYPENAME)
            } else {
              builder.append(ztb_splittype.zTYPENAME)
            }
          }
          holder.typeNameTv.text=builder.toString()
        }
      }
      holder.costTv.text =moneyUnit+SystemUtil.roundToScale("${ztbservice.zCOST}",ztB_SETTINGS.zCOSTDIGITALDECIMAL).toString()
      holder.odomterTv.text=mContext.getString(R.string.ODO)+" ${ztbservice.zODOMETER.toInt()}"


    }else if (dataList[position].zlOG_TYPE==2){
      holder.fuelTv.visibility=View.INVISIBLE
      val ztbrepair=dataList[position] as ZTB_REPAIR
      holder.iconIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_repair_type2x))
      // Uses the same naming rule as service rows, with split rows matched through zREL_REPAIR.
      if (ztbrepair.zSPLITTYPE==0){
        holder.typeNameTv.text=
          repairTypeList.filter { it.z_PK == ztbrepair.zREL_REPAIRTYPE }.first().zTYPENAME
      }else{
        if (!TextUtils.isEmpty(ztbrepair.zNICKNAME)){
          holder.typeNameTv.text=ztbrepair.zNICKNAME
        }else {
          val builder = StringBuilder()
          spliteList.filter { it.zREL_REPAIR == ztbrepair.z_PK }
            .forEachIndexed { _, ztb_splittype ->
              if (builder.isNotEmpty()) {
                builder.append(", " + ztb_splittype.zTYPENAME)
              } else {
                builder.append(ztb_splittype.zTYPENAME)
              }
            }
          holder.typeNameTv.text = builder.toString()
        }
      }
      holder.costTv.text =moneyUnit+SystemUtil.roundToScale("${ztbrepair.zCOST}",ztB_SETTINGS.zCOSTDIGITALDECIMAL).toString()
      holder.odomterTv.text=mContext.getString(R.string.ODO)+" ${ztbrepair.zODOMETER.toInt()}"


    }else if (dataList[position].zlOG_TYPE==3){
      holder.fuelTv.visibility=View.INVISIBLE
      val ztbother=dataList[position] as ZTB_OTHER

      // The other type is found twice: once to get its zICONINDEX for the icon and once for its
      // name.
      holder.iconIv.setImageDrawable(mContext.getDrawable(imgArray[otherTypeList.filter { it.z_PK == ztbother.zREL_OTHERTYPE }.first().zICONINDEX]))
      holder.typeNameTv.text=
        otherTypeList.filter { it.z_PK == ztbother.zREL_OTHERTYPE }.first().zTYPENAME

      holder.costTv.text =moneyUnit+SystemUtil.roundToScale("${ztbother.zCOST}",ztB_SETTINGS.zCOSTDIGITALDECIMAL).toString()
      holder.odomterTv.text=mContext.getString(R.string.ODO)+" ${ztbother.zODOMETER.toInt()}"


    }
    // The lambda captures the position at bind time, so the listener receives that index.
    holder.itemView.setOnClickListener { view ->
      if (::repairTypeItemClickListener.isInitialized){
        repairTypeItemClickListener.onItemClickListener(view,position)
      }
    }
  }



  fun addItemClick(repairTypeItemClickListener: SetRepairTypeAdapter.RepairTypeItemClickListener){
    this.repairTypeItemClickListener=repairTypeItemClickListener
  }
  /**
   * Holds the five views found once per inflated row, so rebinding a recycled row does not search
   * the layout again.
   */
  class HomeCalendarHolder(itemview:View) : RecyclerView.ViewHolder(itemview) {
    var iconIv=itemView.findViewById<ImageView>(R.id.icon_iv);
    var typeNameTv=itemView.findViewById<TextView>(R.id.typename_tv);
    var costTv=itemView.findViewById<TextView>(R.id.cost_tv);
    var odomterTv=itemView.findViewById<TextView>(R.id.odometer_tv);
    var fuelTv=itemView.findViewById<TextView>(R.id.fuel_tv);

  }


}
