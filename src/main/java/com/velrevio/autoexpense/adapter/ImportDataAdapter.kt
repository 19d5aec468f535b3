/*
 * Shows a list of imported log entries (fuel, service, repair, other) as RecyclerView rows and
 * marks imported fields that did not parse. The isRight flag picks the mode. When it is true, rows
 * are built from the entity's typed fields, with type names looked up in lists loaded from
 * MySqliteOpenHelper. When it is false, each field's import flag decides whether the formatted
 * value or the raw imported text is shown, and failed fields get a red background. Build the
 * adapter through the secondary constructor, because only that one sets dateFormat, the decimal
 * places and the lookup lists that binding reads.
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
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime

import java.text.DateFormat

/**
 * The primary constructor only stores its arguments. It leaves the lateinit fields unset, so
 * binding a row after using it alone would throw UninitializedPropertyAccessException.
 */
class ImportDataAdapter(var mContext: Context, var dataList: ArrayList<ZTB_LOGBASE>,
                        var isRight: Boolean, var dataType: Int,
                        var moneyUnit: String, var fuelUnit: String,
                        var mySqliteOpenHelper: MySqliteOpenHelper) : RecyclerView.Adapter<ImportDataAdapter.ImportHolder>(){
    /**
     * Set through addListener. While it is null, row taps do nothing.
     */
    var listener: FuelsAdapter.ClickListener? =null
    lateinit var dateFormat: DateFormat
    /**
     * The three decimal-place counts stay 0 unless the secondary constructor copies them from the
     * settings row. They control rounding of cost, fuel volume and odometer text.
     */
    var zcostdigitaldecimal = 0
    var zfuelvolumedigitaldecimal = 0
    var zodometerdigitaldecimal = 0
    /**
     * These lookup lists are read once at construction, so later database changes do not show
     * until a new adapter is built.
     */
    lateinit var serViceTypeList: ArrayList<ZTB_SERVICETYPE>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    lateinit var spliteList : ArrayList<ZTB_SPLITTYPE>
    /**
     * Delegates to the primary constructor first, then fills dateFormat, the decimal settings and
     * the type lists, in the order binding needs them.
     */
    constructor(mContext: Context, dataList: ArrayList<ZTB_LOGBASE>, isRight: Boolean,
                dateFormat: DateFormat, mySqliteOpenHelper: MySqliteOpenHelper , dataType: Int ,
                moneyUnit: String, fuelUnit: String) : this(mContext,dataList,isRight,dataType,moneyUnit,fuelUnit,mySqliteOpenHelper){
        this.dateFormat = dateFormat
        val settingsEntity: ZTB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        zcostdigitaldecimal = settingsEntity.zCOSTDIGITALDECIMAL
        zfuelvolumedigitaldecimal = settingsEntity.zFUELVOLUMEDIGITALDECIMAL
        zodometerdigitaldecimal = settingsEntity.zODOMETERDIGITALDECIMAL
        initTypeData()
    }
    private fun initTypeData() {
        serViceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()
        spliteList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
    }
    /**
     * Every row uses the same fuel-list item layout whatever the dataType, so fields another row
     * type does not use stay hidden or blank.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ImportHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.fuelsvlistitem_layout,parent,false)
        return ImportHolder(view)

    }

    override fun getItemCount() = dataList.size

    /**
     * Holders are recycled, so the icon, visibilities and cell backgrounds are reset on every
     * bind before the branches below change them.
     */
    override fun onBindViewHolder(holder: ImportHolder, position: Int) {
        holder.odomterIv.setImageResource(R.drawable.icon_odometer_3)
        holder.deleteIv.visibility = View.GONE
        holder.otherOdomterTv.visibility = View.INVISIBLE
        for (cell in arrayOf(holder.otherOdomterTv, holder.odomterTv, holder.typeNameTv, holder.dayTv, holder.priceTv)) cell.background = null
        // dataList holds ZTB_LOGBASE subclasses. The casts below assume the subclass matches
        // dataType, and a mismatch throws ClassCastException.
        var logBaseEntity = dataList!![position]
        if(isRight){
            // For log type 3 the entry is treated as ZTB_OTHER. Its zATTRIBUTE4 plist decides the
            // odometer text: the result "false" shows the padded odometer, and any other result
            // shows dashes.
            if(logBaseEntity.zlOG_TYPE == 3){
                if((logBaseEntity as ZTB_OTHER).zATTRIBUTE4!=null){
                    if(ParsePlistUtils().getPlistNum(logBaseEntity.zATTRIBUTE4!!).equals("false")){
                        holder.odomterTv.text = getOdometerString(logBaseEntity.zODOMETER!!.toInt())
                    }else{
                        holder.odomterTv.text = "------"
                    }
                }else{
                    holder.odomterTv.text = getOdometerString(logBaseEntity.zODOMETER!!.toInt())
                }
            }else {
                holder.odomterTv.text = getOdometerString(logBaseEntity!!.zODOMETER!!.toInt())
            }
            // Cost is rounded to zcostdigitaldecimal places with the money unit in front. For
            // example, 12.345 with 2 decimals and "$" would read "$" plus the rounded value.
            holder.priceTv.text = moneyUnit + SystemUtil.roundByScale(logBaseEntity.zCOST.toString(),zcostdigitaldecimal)
            holder.dayTv.text = dateFormat.format(StorageTime.getTime(logBaseEntity!!.zDATE!!))
            // dataType chooses which subclass fields fill the type-name and volume cells: 0 fuel,
            // 1 service, 2 repair, 3 other, 4 fuel using zREL_ZFUELCHARGE.
            when (dataType) {
                0 -> {
                    logBaseEntity = logBaseEntity as ZTB_FUEL
                    holder.otherOdomterTv.text = SystemUtil.roundByScale(logBaseEntity.zFUELCHARGE.toString(),zfuelvolumedigitaldecimal) + fuelUnit
                    holder.otherOdomterTv.visibility = View.VISIBLE
                    // A non-empty name carried over from the import wins over the fuel type looked
                    // up by zREL_FUELTYPE. If neither exists, typeNameTv is not written in this
                    // branch.
                    if (!TextUtils.isEmpty(logBaseEntity.importName)) {
                        holder.typeNameTv.text = logBaseEntity.importName
                    } else {
                        val ztbFuelType = fuelTypeList!!.filter { (logBaseEntity as ZTB_FUEL).zREL_FUELTYPE == it.z_PK }.firstOrNull()
                        if (ztbFuelType != null) {
                            holder.typeNameTv.text = ztbFuelType!!.zTYPENAME
                        }
                    }
                }
                1 -> {
                    logBaseEntity = logBaseEntity as ZTB_SERVICE
                    // A zSPLITTYPE of 0 means one service type, resolved by key with first(),
                    // which throws if no service type has that z_PK.
                    if (logBaseEntity.zSPLITTYPE == 0) {
                        holder.typeNameTv.text = serViceTypeList!!.filter { it.z_PK == (logBaseEntity as ZTB_SERVICE).zREL_SERVICETYPE }.first().zTYPENAME
                    } else {
                        // Split services show the nickname when there is one. Otherwise they show
                        // the names of every split row pointing at this service, joined by ", ".
                        // For example, "Oil" and "Filter" give "Oil, Filter".
                        if (!TextUtils.isEmpty(logBaseEntity.zNICKNAME)) {
                            holder.typeNameTv.text = logBaseEntity.zNICKNAME
                        } else {
                            val stringBuffer = StringBuilder()
                            for (index in 0 until spliteList!!.size){
                                if (spliteList!![index].zREL_SERVICE == logBaseEntity!!.z_PK){
                                    if (stringBuffer.isNotEmpty()) {
                                        stringBuffer.append(", " + spliteList!![index].zTYPENAME)
                                    } else {
                                        stringBuffer.append(spliteList!![index].zTYPENAME)
                                    }
                                }
                            }
                            holder.typeNameTv.text = stringBuffer
                        }
                    }

                }
                2 ->{
                    logBaseEntity = logBaseEntity as ZTB_REPAIR
                    if(logBaseEntity.zSPLITTYPE == 0){
                        holder.typeNameTv.text = repairTypeList!!.filter { it.z_PK == (logBaseEntity as ZTB_REPAIR).zREL_REPAIRTYPE }.first().zTYPENAME
                    }else{
                        if (!TextUtils.isEmpty(logBaseEntity.zNICKNAME)) {
                            holder.typeNameTv.text = logBaseEntity.zNICKNAME
                        }else{
                            // For repairs, a split row's name is appended once for each repair
                            // type whose z_PK equals the split's zREL_REPAIRTYPE. A split with no
                            // matching repair type adds nothing, and the separator is chosen by
                            // whether the builder already has text.
                            val stringBuffer = StringBuilder()
                            for (index in 0 until spliteList!!.size){
                                if (spliteList!![index].zREL_REPAIR == logBaseEntity!!.z_PK){
                                    if (stringBuffer.isNotEmpty()) {
                                        val typeListItems = repairTypeList!!.filter { it.z_PK ==  spliteList!![index].zREL_REPAIRTYPE }
                                        for (i in typeListItems) {
                                            stringBuffer.append(", " + spliteList!![index].zTYPENAME)
                                        }

                                    } else {
                                        val typeListItems = repairTypeList!!.filter { it.z_PK ==  spliteList!![index].zREL_REPAIRTYPE }
                                        for (i in typeListItems) {
                                            stringBuffer.append(spliteList!![index].zTYPENAME)
                                        }
                                    }
                                }
                            }
                            holder.typeNameTv.text = stringBuffer
                        }
                    }
                }
                3 ->{
                    logBaseEntity = logBaseEntity as ZTB_OTHER
                    if (!TextUtils.isEmpty(logBaseEntity.importName)) {
                        holder.typeNameTv.text = logBaseEntity.importName
                    } else {
                        // Same rule as the fuel branch: the imported name first, then the other
                        // type found by zREL_OTHERTYPE, else the cell is left as it is.
                        val ztbFuelType = otherTypeList!!.filter { (logBaseEntity as ZTB_OTHER).zREL_OTHERTYPE == it.z_PK }.firstOrNull()
                        if (ztbFuelType != null) {
                            holder.typeNameTv.text = ztbFuelType!!.zTYPENAME
                        }
                    }
                }
                4 -> {
                    logBaseEntity = logBaseEntity as ZTB_FUEL
                    holder.otherOdomterTv.text = SystemUtil.roundByScale(logBaseEntity.zREL_ZFUELCHARGE.toString(),zfuelvolumedigitaldecimal) + fuelUnit
                    holder.otherOdomterTv.visibility = View.VISIBLE
                    holder.odomterTv.text = getOdometerString(logBaseEntity!!.zODOMETER!!.toInt())
                }
            }
        }else{
            // Only fuel data (0 or 4) has a volume column. A false importFuelFlag shows the raw
            // number without rounding, on red.
            if(dataType == 0 || dataType == 4){
                holder.otherOdomterTv.visibility = View.VISIBLE
                val entity = logBaseEntity as ZTB_FUEL
                if(dataType == 0){
                    if(entity.importFuelFlag){
                        holder.otherOdomterTv.text = SystemUtil.roundByScale(entity.zFUELCHARGE.toString(),zfuelvolumedigitaldecimal) + fuelUnit
                    }else{
                        holder.otherOdomterTv.text = entity.zFUELCHARGE.toString() + fuelUnit
                        holder.otherOdomterTv.setBackgroundColor(mContext.resources.getColor(R.color.colorRed))
                    }
                }else if(dataType == 4){
                    if(entity.importFuelFlag){
                        holder.otherOdomterTv.text = SystemUtil.roundByScale(entity.zREL_ZFUELCHARGE.toString(),zfuelvolumedigitaldecimal) + fuelUnit
                    }else{
                        holder.otherOdomterTv.text = entity.zREL_ZFUELCHARGE.toString() + fuelUnit
                        holder.otherOdomterTv.setBackgroundColor(mContext.resources.getColor(R.color.colorRed))
                    }
                }
            }
            // A false importOdomterFlag means the odometer did not parse into zODOMETER, so the
            // imported text is shown instead and the cell is marked red in every case.
            if(logBaseEntity!!.importOdomterFlag){
                holder.odomterTv.text = getOdometerString(logBaseEntity!!.zODOMETER!!.toInt())
            }else{
                if(!TextUtils.isEmpty(logBaseEntity!!.importOdomter)){
                    try{
                        holder.odomterTv.text = getOdometerString(logBaseEntity!!.importOdomter.toDouble().toInt())
                    }catch (s:Exception){
                        holder.odomterTv.text = logBaseEntity!!.importOdomter
                    }
                }else{
                    holder.odomterTv.text = ""
                }
                holder.odomterTv.setBackgroundColor(mContext.resources.getColor(R.color.colorRed))
            }
            if(logBaseEntity!!.importNameFlag){
                holder.typeNameTv.text = logBaseEntity!!.importName
            }else{
                if(!TextUtils.isEmpty(logBaseEntity!!.importName)){
                    holder.typeNameTv.text = logBaseEntity!!.importName
                }else{
                    // A run of spaces rather than empty text keeps some content in the red-marked
                    // name cell.
                    holder.typeNameTv.text = "                    "
                }
                holder.typeNameTv.setBackgroundColor(mContext.resources.getColor(R.color.colorRed))
            }

            // When the date failed to import, the raw importDate string is shown as-is, not
            // formatted through dateFormat.
            if(logBaseEntity!!.importDateFlag){
                holder.dayTv.text = dateFormat.format(StorageTime.getTime(logBaseEntity!!.zDATE!!))
            }else{
                holder.dayTv.text = logBaseEntity!!.importDate
                holder.dayTv.setBackgroundColor(mContext.resources.getColor(R.color.colorRed))
            }

            // The raw importCost is also written to the debug log when the cost did not parse.
            if(logBaseEntity!!.importCostFlag){
                holder.priceTv.text = moneyUnit + SystemUtil.roundByScale(logBaseEntity!!.zCOST.toString(),zcostdigitaldecimal)
            }else{
                holder.priceTv.text = logBaseEntity!!.importCost
                holder.priceTv.setBackgroundColor(mContext.resources.getColor(R.color.colorRed))
                LogUtils.d(javaClass.name,logBaseEntity!!.importCost.toString())
            }
        }
        // The lambda captures the position given at bind time, so the listener gets that index
        // even if the list shifts before the holder is bound again.
        holder.itemLLayout.setOnClickListener{
            listener?.click(position)
        }
    }


    fun addListener(listener: FuelsAdapter.ClickListener){
        this.listener = listener
    }

    /**
     * Left-pads with zeros to six characters. For example, 1234 becomes "001234". A value already
     * six or more digits long, such as 1234567, is returned unchanged. The loop runs at most six
     * times, which is enough because the string always has at least one character.
     */
    public fun getOdometerString(odomter:Int):String {
        var s = odomter.toString()
        if (s.length < 6) {
            for (index in 0..5) {
                if (s.length < 6) {
                    s = "0$s"
                } else {
                    break
                }
            }
        }
        return s
    }

    /**
     * Finds each child view once when the holder is created, so binding only assigns values and
     * does no view lookups.
     */
    class ImportHolder(var view : View) : RecyclerView.ViewHolder(view) {
        var itemLLayout: View = view
        var deleteIv: ImageView = view.findViewById(R.id.fuelsdelete_iv)
        // the date goes into the typename_tv view and the type name into day_tv
        var dayTv: TextView = view.findViewById(R.id.typename_tv)
        var distanceTv: TextView = view.findViewById(R.id.distance_tv)
        var typeNameTv: TextView = view.findViewById(R.id.day_tv)
        var priceTv: TextView = view.findViewById(R.id.price_tv)
        var odomterIv: ImageView = view.findViewById(R.id.odomter_iv)
        var odomterTv: TextView = view.findViewById(R.id.odomter_tv)
        var otherOdomterTv: TextView = view.findViewById(R.id.otherodomter_tv)
        var odomterconsumeTv: TextView = view.findViewById(R.id.odomterconsume_tv)
        var resetIv: ImageView = view.findViewById(R.id.reset_iv)
    }
}
