/*
 * Binds one RecyclerView list of expense records (fuel fill-ups, services, repairs and other
 * costs, each in a fuel or energy form) to a shared row layout, picking the row's fields by the
 * numeric dataType. Each constructor loads the vehicle, settings and type tables it needs and ends
 * by calling getUnit, which fixes the currency, distance and volume units and the decimal places
 * used by every bind. onBindViewHolder casts each dataList item to the record class of its
 * dataType, so the list must hold only that class. Fuel rows also read the economy and
 * cost-per-distance lists by the same position. Edit mode shows delete icons, and taps are passed
 * to the ClickListener and DeleteListener set by the host.
 */
package com.velrevio.autoexpense.adapter

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat

/**
 * One adapter serves every record kind; which fields are lateinit-initialized depends on the
 * constructor used, so a branch of onBindViewHolder may only run after the constructor that fills
 * its fields.
 */
class FuelsAdapter : RecyclerView.Adapter<FuelsAdapter.FuelsAdapterHolder> {
    lateinit var dataList: ArrayList<Any>
    var dataType: Int = 0    //0:fuels;1:services;2:repair;3:other;4:energy;5,energy repair;6,energy other
    /**
     * Drawable ids for other-cost icons, indexed by the other type's zICONINDEX; the 15 entries
     * allow indexes 0 to 14.
     */
    lateinit var imgArray: IntArray
    /**
     * Two-digit day-of-month pattern used for the compact day label in month-grouped lists.
     */
    lateinit var formatDate: SimpleDateFormat
    /**
     * Full date format used by the energy service, repair and other rows, which are not shown
     * under a month heading.
     */
    lateinit var dataFormatDate: SimpleDateFormat
    /**
     * True while in edit mode: rows show the delete icon and no row click listener is attached
     * during binding.
     */
    var layoutFlag: Boolean = false
    lateinit var mClickListener: ClickListener
    lateinit var mDeleteListener: DeleteListener
    /**
     * Filled only for dataType 3 or 6 by initAdapterData; the type lists are queried per dataType,
     * so any other list stays uninitialized.
     */
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    /**
     * Split rows linking one multi-type service or repair to each of its type rows; queried for
     * every non-fuel dataType.
     */
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    lateinit var openHelper: MySqliteOpenHelper
    /**
     * Month-and-year strings of the months currently shown; only the five-argument constructor
     * sets it, and dataType 3 reads it on every bind.
     */
    lateinit var dateStringList: ArrayList<String>
    lateinit var ztbAuto: ZTB_AUTO
    /**
     * Decimal places from the settings row, copied by getUnit and passed to the SystemUtil
     * rounding calls.
     */
    var zcostdigitaldecimal: Int = 0
    var zfueleconomydigitaldecimal: Int = 0
    var zfuelpricedigitaldecimal: Int = 0
    var zfuelvolumedigitaldecimal: Int = 0
    var zodometerdigitaldecimal: Int = 0
    /**
     * Chooses fuel or energy units and fields for fuel rows; the dataType constructors keep the
     * default true.
     */
    var isFuel = true
    lateinit var ztbSettings: ZTB_SETTINGS
    /**
     * Third "--" separated part of the vehicle's currency field, written before every cost.
     */
    var moneyUnit: String = ""
    var odomterUnit: String = ""
    var fuelUnit: String = ""
    var fuelEcononmyUnit = ""
    /**
     * Per-position values parallel to dataList; entry i belongs to the row at position i.
     */
    var allFuelEconomyList = ArrayList<Double>()
    var allCostKmList = ArrayList<Double>()
    /**
     * Month-and-year format used to test an other-cost record's month against dateStringList.
     */
    var dateFormat = DateFormatUtils.getMonthAndYearFormat()


    /**
     * Caches every view of the shared row layout once per inflated row, so binding never searches
     * the view tree again.
     */
    inner class FuelsAdapterHolder : RecyclerView.ViewHolder {
        var itemLLayout: View
        var deleteIv: ImageView
        var odomterTv: TextView
        var otherOdomterTv: TextView
        var odomterconsumeTv: TextView
        var distanceTv: TextView
        var typeNameTv: TextView
        var dayTv: TextView
        var priceTv: TextView
        var odomterIv: ImageView
        var resetIv: ImageView
        var repeatIv: ImageView
        var noNoteLLayout: LinearLayout
        var noteLLayout: LinearLayout
        var typeName1Tv: TextView
        var day1Tv: TextView
        var price1Tv: TextView
        var otherNoteTv: TextView

        // Looks up all views at once; both the fuel layout group and the note layout group live in
        // the same inflated row.
        constructor(view: View) : super(view) {
            itemLLayout = view
            deleteIv = view.findViewById(R.id.fuelsdelete_iv)
            typeNameTv = view.findViewById(R.id.typename_tv)
            distanceTv = view.findViewById(R.id.distance_tv)
            dayTv = view.findViewById(R.id.day_tv)
            priceTv = view.findViewById(R.id.price_tv)
            odomterIv = view.findViewById(R.id.odomter_iv)
            odomterTv = view.findViewById(R.id.odomter_tv)
            otherOdomterTv = view.findViewById(R.id.otherodomter_tv)
            odomterconsumeTv = view.findViewById(R.id.odomterconsume_tv)
            resetIv = view.findViewById(R.id.reset_iv)
            repeatIv = view.findViewById(R.id.repeat_iv)
            noNoteLLayout = view.findViewById(R.id.nonote_llayout)
            noteLLayout = view.findViewById(R.id.note_llayout)
            typeName1Tv = view.findViewById(R.id.typename1_tv)
            day1Tv = view.findViewById(R.id.day1_tv)
            price1Tv = view.findViewById(R.id.price1_tv)
            otherNoteTv = view.findViewById(R.id.othernote_tv)
        }

    }


    /**
     * Sets no field; a secondary constructor or the caller must fill the lateinit fields before
     * the adapter is bound.
     */
    constructor() {
    }

    lateinit var mContext: Context

    /**
     * Fuel-list setup with dataType 0: the vehicle and settings are passed in instead of queried,
     * and getUnit then needs mContext, ztbAuto, ztbSettings and isFuel, so it runs last.
     */
    constructor(
        context: Context,
        logBaseList: ArrayList<Any>,
        isFuel: Boolean,
        ztbAuto: ZTB_AUTO,
        ztbSettings: ZTB_SETTINGS
    ) : this() {

        this.mContext = context
        this.dataList = logBaseList
        this.dataType = 0
        this.isFuel = isFuel
        this.formatDate = SimpleDateFormat("dd")
        this.dataFormatDate = DateFormatUtils.getYeartoDay(mContext, false)
        this.ztbAuto = ztbAuto
        this.ztbSettings = ztbSettings
        getUnit()

    }

    /**
     * Adds the economy and cost-per-distance lists for fuel rows. The delegated constructor has
     * already set the context, units and formats; the assignments below repeat its values, then
     * the two lists are copied in.
     */
    constructor(
        context: Context,
        logBaseList: ArrayList<Any>,
        isFuel: Boolean,
        ztbAuto: ZTB_AUTO,
        ztbSettings: ZTB_SETTINGS,
        zFuelEconomyList: ArrayList<Double>,
        costKmList: ArrayList<Double>,
        openHelper: MySqliteOpenHelper
    ) : this(
        context,
        logBaseList,
        isFuel,
        ztbAuto,
        ztbSettings
    ) {
        this.isFuel = isFuel
        this.ztbSettings = ztbSettings
        this.dataList = logBaseList
        this.openHelper = openHelper
        initAdapterFuelData(zFuelEconomyList, costKmList)
    }

    /**
     * Setup for dataTypes 1 to 6: type tables, vehicle and settings come from the database through
     * initAdapterData, which needs openHelper and mContext set first.
     */
    constructor(
        context: Context,
        logBaseList: ArrayList<Any>,
        dataType: Int,
        openHelper: MySqliteOpenHelper
    ) : this() {
        this.mContext = context
        this.dataList = logBaseList
        this.dataType = dataType
        this.openHelper = openHelper
        this.formatDate = SimpleDateFormat("dd")
        this.dataFormatDate = DateFormatUtils.getYeartoDay(mContext, false)
        initAdapterData()

        // Order matters: position k here is the icon for an other type whose zICONINDEX is k.
        imgArray = intArrayOf(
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

    }

    /**
     * Same as the four-argument constructor plus the month filter list that dataType 3 rows
     * require.
     */
    constructor(
        context: Context,
        logBaseList: ArrayList<Any>,
        dataType: Int,
        openHelper: MySqliteOpenHelper,
        dateString: ArrayList<String>
    ) : this(context, logBaseList, dataType, openHelper) {
        this.dateStringList = dateString

    }

    /**
     * Derives display units and decimal places from ztbAuto and ztbSettings; every bind branch
     * depends on these values.
     */
    private fun getUnit() {

        // The currency field must hold at least three "--" separated parts, for example "X--Y--Z"
        // gives the unit "Z"; fewer parts throw an index error.
        var zcurrency = ztbAuto.zCURRENCY!!.split("--");
        moneyUnit = zcurrency[2]
        // Odometer unit 0 selects the km string resource; any other value selects mi.
        if (ztbSettings.zODOMETERUNIT == 0) {
            this.odomterUnit = mContext.getString(R.string.km)
        } else {
            this.odomterUnit = mContext.getString(R.string.mi)
        }

        // Fuel units 0 and 1 both give "gal" and any other value gives "L"; energy records always
        // use "kW.h".
        if (this.isFuel) {
            if (ztbSettings.zFUELUNIT == 0) {
                this.fuelUnit = "gal"
            } else if (ztbSettings.zFUELUNIT == 1) {
                this.fuelUnit = "gal"
            } else {
                this.fuelUnit = "L"
            }
        } else {
            this.fuelUnit = "kW.h"
        }
        // Copied once, so changes to the settings row after construction are not seen until a new
        // adapter is built.
        zfueleconomydigitaldecimal = ztbSettings.zFUELECONOMYDIGITALDECIMAL
        zfuelpricedigitaldecimal = ztbSettings.zFUELPRICEDIGITALDECIMAL
        zcostdigitaldecimal = ztbSettings.zCOSTDIGITALDECIMAL
        zfuelvolumedigitaldecimal = ztbSettings.zFUELVOLUMEDIGITALDECIMAL
        zodometerdigitaldecimal = ztbSettings.zODOMETERDIGITALDECIMAL


    }


    /**
     * Loads the type table for the current dataType, the split rows, the vehicle and the settings,
     * then recomputes units.
     */
    fun initAdapterData() {

        // Only the type list matching dataType is queried; the other two stay uninitialized, which
        // is fine because each bind branch reads just its own list.
        when (this.dataType) {
            1, 4 -> serviceTypeList = openHelper.queryZTB_SERVICETYPE() //services,energy
            2, 5 -> repairTypeList = openHelper.queryZTB_REPAIRTYPE() //repair, energy repair
            3, 6 -> otherTypeList =
                openHelper.queryZTB_OTHERTYPE() //other, energy other
        }
        // Split rows are loaded for every non-fuel type; the service and repair branches filter
        // them by record key.
        spliteList = openHelper.queryZTB_SPLITTYPE()
        var autoList = openHelper.queryZTB_AUTO()

        // Keeps vehicles whose settings relation is 1; a null relation is skipped.
        var autoArray = ArrayList<ZTB_AUTO>()
        for (autoItem in autoList) {
            if (autoItem.zREL_SETTINGS != null) {
                if (autoItem.zREL_SETTINGS!!.toInt() == 1) {
                    autoArray.add(autoItem)
                }
            }
        }
        // The first matching vehicle is used; first() throws NoSuchElementException when no
        // vehicle has relation 1.
        ztbAuto = autoArray.first()
        // Settings must be assigned before getUnit, which reads both ztbAuto and ztbSettings.
        ztbSettings = openHelper.queryZTB_SETTINGS()

        getUnit()
    }

    /**
     * Chooses the economy unit label and replaces both per-position lists with copies of the given
     * ones, so later changes to the callers' lists do not reach the adapter.
     */
    fun initAdapterFuelData(zFuelEconomyList: ArrayList<Double>, costKmList: ArrayList<Double>) {

        // For fuel, the settings economy unit is an index into fuelEcononmyArray; it must be
        // within the array's range.
        if (isFuel) {
            fuelEcononmyUnit =
                mContext!!.resources.getStringArray(R.array.fuelEcononmyArray)[ztbSettings!!.zFUELECONOMYUNIT]
        } else {
            // For energy, the index comes from the parsed settings attribute and defaults to 0
            // when that attribute is null.
            var deviceIndex = 0
            if (ztbSettings!!.zATTRIBUTE != null) {
                deviceIndex = ParsePlistUtils().getPlistNum(ztbSettings!!.zATTRIBUTE!!).toInt()
            }
            fuelEcononmyUnit =
                mContext!!.resources.getStringArray(R.array.energrArray)[deviceIndex]

        }
        // Clearing before addAll lets this method be called again to refresh values without
        // stacking old entries.
        allFuelEconomyList!!.clear()
        allCostKmList!!.clear()
        allFuelEconomyList!!.addAll(zFuelEconomyList)
        allCostKmList!!.addAll(costKmList)
    }

    /**
     * Every dataType uses the same row layout; binding hides or shows its parts.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FuelsAdapterHolder {

        var itemView =
            LayoutInflater.from(mContext).inflate(R.layout.fuelsvlistitem_layout, parent, false)
        return FuelsAdapterHolder(itemView)
    }

    /**
     * One row per record; the economy lists are not counted.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * Binds one row by dataType. Each branch writes only its own views, so the state left in
     * recycled views by a branch of another type carries over.
     */
    override fun onBindViewHolder(holder: FuelsAdapterHolder, position: Int) {

        // The row click listener is attached only outside edit mode and reads holder.position when
        // tapped, not the position at bind time.
        if (layoutFlag) {
            holder.deleteIv!!.visibility = View.VISIBLE
        } else {
            holder.deleteIv!!.visibility = View.GONE
            holder.itemLLayout!!.setOnClickListener {
                if (mClickListener != null) {
                    mClickListener.click(holder.position)
                }

            }
        }
        when (dataType) {
            // Fuel row: sets a 60dp row height, day, cost, odometer, distance from the previous
            // record, volume, tank and reset icons, and economy figures.
            0 -> { //fuels
                holder.distanceTv!!.visibility = View.VISIBLE
                // The height is set on every bind because the same row layout is reused by the
                // other branches.
                var layoutParams = holder.itemView.layoutParams
                layoutParams.height = DensityUtil.dip2px(mContext, 60f)
                holder.itemView.layoutParams = layoutParams
                var fuelsModel = dataList[position] as ZTB_FUEL
                // The two-digit day such as "07" becomes 7 for getNumberString; if that throws,
                // the raw "07" is shown instead.
                try {
                    holder.dayTv!!.text =
                        DateFormatUtils.getNumberString(
                            formatDate!!.format(
                                StorageTime.getTime(fuelsModel.zDATE!!)
                            ).toInt()
                        )
                } catch (e: Exception) {
                    holder.dayTv!!.text = formatDate!!.format(StorageTime.getTime(fuelsModel.zDATE!!))
                }
                // Cost is rounded to zcostdigitaldecimal places and prefixed by the currency unit.
                holder.priceTv!!.text =
                    "$moneyUnit" + SystemUtil.roundToScale(fuelsModel.zCOST.toString(), zcostdigitaldecimal)
                // toInt drops any fraction of the odometer before it is padded to six digits.
                holder.odomterTv!!.text = getOdometerString(fuelsModel!!.zODOMETER!!.toInt())



                // Distance is measured against the item above, so it is positive only when the
                // list is ordered by falling odometer; the top row has no earlier record and shows
                // the NA text.
                if (position != 0) {

                    var lastFuelsModel = dataList[position - 1] as ZTB_FUEL
                    // Example: previous row 12500, this row 12000, gives 500 rounded to
                    // zodometerdigitaldecimal places, shown with the odometer unit.
                    var distanceS = SystemUtil.roundByScale((lastFuelsModel!!.zODOMETER!!- fuelsModel!!.zODOMETER!!).toString(), zodometerdigitaldecimal)
                    holder.distanceTv!!.text =
                       mContext.getString(R.string.DIS) + distanceS +" "+ odomterUnit
                } else {
                    holder.distanceTv!!.text = mContext.getString(R.string.NA)
                }

                // Fuel records show zFUELCHARGE; energy records show zREL_ZFUELCHARGE and always
                // use the energy icon.
                if (isFuel) {
                    holder.typeNameTv!!.text =
                        SystemUtil.roundByScale(fuelsModel!!.zFUELCHARGE.toString(), zfuelvolumedigitaldecimal) + fuelUnit
                    // Tank status 1 selects a different odometer icon from all other values.
                    if (fuelsModel.zTANKSTATUS == 1) {
                        holder.odomterIv!!.setImageDrawable(mContext.getDrawable(R.drawable.icon_odometer_2))
                    } else {
                        holder.odomterIv!!.setImageDrawable(mContext.getDrawable(R.drawable.icon_odometer_2x))
                    }
                } else {
                    holder.typeNameTv!!.text =
                        SystemUtil.roundByScale(fuelsModel!!.zREL_ZFUELCHARGE.toString(), zfuelvolumedigitaldecimal) + fuelUnit
                    holder.odomterIv!!.setImageDrawable(mContext.getDrawable(R.drawable.icon_energies_full2x))
                }
                // Only 0 and 1 change the reset icon; any other value leaves its visibility as it
                // was.
                if (fuelsModel!!.zRESET == 0) {
                    holder.resetIv!!.visibility = View.GONE
                } else if (fuelsModel!!.zRESET == 1) {
                    holder.resetIv!!.visibility = View.VISIBLE
                }

                SystemUtil.setVisibility(fuelsModel.visibleFlag, holder.itemView)

                // Economy figures need an earlier record; the size check is always true here
                // because position comes from getItemCount.
                if (position != 0 && position < dataList!!.size) {
                    var lastFuelsModel = dataList[position - 1] as ZTB_FUEL
                    // A reset on the previous record hides the figures. Indexes past the end of
                    // allFuelEconomyList are skipped, but allCostKmList is read at the same index,
                    // so it must be at least as long.
                    if (lastFuelsModel!!.zRESET!! != 1 && position < allFuelEconomyList.size) {
                        // A negative economy value hides both figures; INVISIBLE keeps their space
                        // so row layout stays aligned.
                        if (allFuelEconomyList[position] >= 0) {
                            holder.otherOdomterTv!!.visibility = View.VISIBLE
                            holder.odomterconsumeTv!!.visibility = View.VISIBLE
                            holder.otherOdomterTv!!.text =
                                moneyUnit + SystemUtil.roundToScale(
                                    allCostKmList!![position].toString(),
                                    zcostdigitaldecimal
                                ) + "/" + odomterUnit
                            holder.odomterconsumeTv!!.text =
                                SystemUtil.roundToScale(
                                    allFuelEconomyList!!.get(position).toString(),
                                    zfueleconomydigitaldecimal
                                ) + "$fuelEcononmyUnit"
                        } else {
                            holder.otherOdomterTv!!.visibility = View.INVISIBLE
                            holder.odomterconsumeTv!!.visibility = View.INVISIBLE
                        }
                    } else {
                        holder.otherOdomterTv!!.visibility = View.INVISIBLE
                        holder.odomterconsumeTv!!.visibility = View.INVISIBLE
                    }
                } else {
                    holder.otherOdomterTv!!.visibility = View.INVISIBLE
                    holder.odomterconsumeTv!!.visibility = View.INVISIBLE
                }

            }
            // Service rows: switches to the note layout and fills cost, date, odometer, type label
            // and note.
            1, 4 -> { //services and energy
                holder.noNoteLLayout!!.visibility = View.GONE
                holder.noteLLayout!!.visibility = View.VISIBLE
                holder.odomterIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_odometer_3))
                var servicesModel = dataList[position] as ZTB_SERVICE
                holder.price1Tv!!.text =
                    "$moneyUnit" + SystemUtil.roundToScale(servicesModel!!.zCOST.toString(), zcostdigitaldecimal)

                // Services (1) use the day number under a month heading; energy services (4) show
                // the full date.
                if (dataType == 1) {
                    try {
                        holder.day1Tv!!.text =
                            DateFormatUtils.getNumberString(
                                formatDate!!.format(
                                    StorageTime.getTime(servicesModel.zDATE!!)
                                ).toInt()
                            )
                    } catch (e: Exception) {
                        holder.day1Tv!!.text =
                            formatDate!!.format(StorageTime.getTime(servicesModel.zDATE!!))
                    }
                } else {
                    holder.day1Tv!!.text =
                        dataFormatDate!!.format(StorageTime.getTime(servicesModel!!.zDATE!!))
                }

                // The odometer is truncated to an Int and zero-padded to six digits.
                holder.odomterTv!!.text = getOdometerString(servicesModel!!.zODOMETER!!.toInt())

                // Split type 0 means one service type, found by primary key; if none matches, the
                // exception is swallowed and the label keeps its previous text.
                if (servicesModel.zSPLITTYPE == 0) {
                    try {
                        holder.typeName1Tv!!.text =
                            serviceTypeList.first { it.z_PK == servicesModel.zREL_SERVICETYPE }.zTYPENAME

                    } catch (e: Exception) {
                    }

                } else {  // more type
                    // For multi-type records a non-empty nickname replaces the joined type names.
                    if (!TextUtils.isEmpty(servicesModel.zNICKNAME)) {  //has one nick name
                        holder.typeName1Tv!!.text = servicesModel.zNICKNAME
                    } else {
                        // Joins the names of every type linked through split rows to this record,
                        // for example two linked types "A" and "B" give "A, B"; split rows
                        // pointing at unknown types add nothing.
                        var stringBuild = StringBuilder()
                        for (i in spliteList!!.indices) {
                            var splitTypeItem = spliteList!![i]
                            if (splitTypeItem!!.zREL_SERVICE == servicesModel.z_PK) {
                                // The separator is added only once text exists, so the first name
                                // has no leading comma.
                                if (stringBuild.length > 0) {
                                    for (serviceTypeItem in serviceTypeList) {
                                        if (splitTypeItem.zREL_SERVICETYPE == serviceTypeItem.z_PK) {
                                            stringBuild.append(", " + serviceTypeItem.zTYPENAME)
                                        }
                                    }

                                } else {
                                    for (serviceTypeItem in serviceTypeList) {
                                        if (splitTypeItem.zREL_SERVICETYPE == serviceTypeItem.z_PK) {
                                            stringBuild.append(serviceTypeItem.zTYPENAME)
                                        }
                                    }

                                }
                            }
                        }
                        holder.typeName1Tv!!.text = stringBuild
                    }
                }

                holder.otherNoteTv!!.text = servicesModel.zNOTESTRING
                SystemUtil.setVisibility(servicesModel!!.visibleFlag, holder.itemView)

            }
            // Repair rows follow the service logic with repair types and repair split rows.
            2, 5 -> { //repaire and energy repair
                holder.noNoteLLayout!!.visibility = View.GONE
                holder.noteLLayout!!.visibility = View.VISIBLE
                holder.odomterIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_odometer_3))
                var repairModel = dataList[position] as ZTB_REPAIR
                holder.price1Tv!!.text =
                    "$moneyUnit" + SystemUtil.roundToScale(repairModel!!.zCOST.toString(), zcostdigitaldecimal)
                // Repairs (2) show the day number and energy repairs (5) the full date.
                if (dataType == 2) {
                    try {
                        holder.day1Tv!!.text =
                            DateFormatUtils.getNumberString(
                                formatDate!!.format(
                                    StorageTime.getTime(repairModel.zDATE!!)
                                ).toInt()
                            )
                    } catch (e: Exception) {
                        holder.day1Tv!!.text =
                            formatDate!!.format(StorageTime.getTime(repairModel.zDATE!!))
                    }
                } else {
                    holder.day1Tv!!.text =
                        dataFormatDate!!.format(StorageTime.getTime(repairModel!!.zDATE!!))
                }
                holder.odomterTv!!.text = getOdometerString(repairModel!!.zODOMETER!!.toInt())

                // Unlike services, this lookup has no try, so a repair whose type key has no match
                // throws NoSuchElementException.
                if (repairModel.zSPLITTYPE == 0) {
                    holder.typeName1Tv!!.text =
                        repairTypeList.first { it.z_PK == repairModel.zREL_REPAIRTYPE }.zTYPENAME


                } else {  // more type
                    // A non-empty nickname wins over the joined list of split repair type names.
                    if (!TextUtils.isEmpty(repairModel.zNICKNAME)) {  //has one nick name
                        holder.typeName1Tv!!.text = repairModel.zNICKNAME
                    } else {
                        var stringBuild = StringBuilder()
                        for (i in spliteList!!.indices) {
                            var splitTypeItem = spliteList!![i]
                            if (splitTypeItem!!.zREL_REPAIR == repairModel.z_PK) {
                                if (stringBuild.length > 0) {
                                    for (repairTypeItem in repairTypeList) {
                                        if (splitTypeItem.zREL_REPAIRTYPE == repairTypeItem.z_PK) {
                                            stringBuild.append(", " + repairTypeItem.zTYPENAME)
                                        }
                                    }

                                } else {
                                    for (repairTypeItem in repairTypeList) {
                                        if (splitTypeItem.zREL_REPAIRTYPE == repairTypeItem.z_PK) {
                                            stringBuild.append(repairTypeItem.zTYPENAME)
                                        }
                                    }

                                }
                            }
                        }
                        holder.typeName1Tv!!.text = stringBuild
                    }

                }
                holder.otherNoteTv!!.text = repairModel.zNOTESTRING

                SystemUtil.setVisibility(repairModel!!.visibleFlag, holder.itemView)

            }
            // Other-cost rows: dataType 3 filters by visible month and uses type icons; dataType 6
            // shows odometer, full date and note.
            3, 6 -> {   //other  and energy other
                holder.noNoteLLayout!!.visibility = View.GONE
                holder.noteLLayout!!.visibility = View.VISIBLE
                var otherModel = dataList[position] as ZTB_OTHER

                var flag = true

                // A record whose month-and-year string is absent from dateStringList is hidden and
                // its fields are not refreshed.
                if (dataType == 3) {   // other
                    if (!dateStringList!!.contains(dateFormat.format(StorageTime.getTime(otherModel!!.zDATE!!)))) {
                        flag = false
                        SystemUtil.setVisibility(false, holder.itemView)
                    } else {
                        flag = true
                        SystemUtil.setVisibility(true, holder.itemView)
                    }
                }

                // Energy others are never month-filtered and are always filled.
                if (flag || dataType == 6) {
                    holder.price1Tv!!.text =
                        "$moneyUnit" + SystemUtil.roundToScale(otherModel!!.zCOST.toString(), zcostdigitaldecimal)
                    // The other type must exist; first() throws NoSuchElementException when no
                    // type key matches.
                    holder.typeName1Tv!!.text =
                        otherTypeList.first { it.z_PK == otherModel.zREL_OTHERTYPE }.zTYPENAME

                    // The repeat icon is hidden only when the attribute exists and parses to the
                    // string "0#0"; a null attribute shows it.
                    if (otherModel.zATTRIBUTE != null && ParsePlistUtils().getPlistString(otherModel.zATTRIBUTE!!) == "0#0") {
                        holder.repeatIv!!.visibility = View.INVISIBLE
                    } else {
                        holder.repeatIv!!.visibility = View.VISIBLE
                    }

                    // Other rows put the type icon, widened to 40dp, in the odometer icon slot and
                    // hide the odometer text.
                    if (dataType == 3) {
                        var layoutParams = holder.odomterIv.layoutParams
                        layoutParams.width = DensityUtil.dip2px(mContext, 40f)
                        holder.odomterIv!!.layoutParams = layoutParams
                        holder.odomterTv!!.visibility = View.GONE
                        holder.otherNoteTv!!.setTextColor(mContext.resources.getColor(R.color.fuelsTextColor))
                        // The type's zICONINDEX indexes imgArray, so it must be between 0 and 14.
                        holder.odomterIv.setImageDrawable(
                            mContext.getDrawable(
                                imgArray!![otherTypeList.first { it.z_PK == otherModel.zREL_OTHERTYPE }
                                    .zICONINDEX]
                            )
                        )
                        try {
                            holder.day1Tv!!.text =
                                DateFormatUtils.getNumberString(
                                    formatDate!!.format(
                                        StorageTime.getTime(otherModel.zDATE!!)
                                    ).toInt()
                                )
                        } catch (e: Exception) {
                            holder.day1Tv!!.text =
                                formatDate!!.format(StorageTime.getTime(otherModel.zDATE!!))
                        }
                        // A non-null fourth attribute whose parsed value is anything but "false"
                        // marks the odometer void, and dashes replace the reading.
                        if (otherModel.zATTRIBUTE4 != null && ParsePlistUtils().getPlistNum(otherModel!!.zATTRIBUTE4!!) != "false") {  //void odometer

                            holder.otherNoteTv.text = mContext.getString(R.string.ODO) + "------"
                        } else {
                            holder.otherNoteTv!!.text =
                                mContext.getString(R.string.ODO) + getOdometerString(otherModel!!.zODOMETER!!.toInt())
                        }
                    } else {
                        // Energy others keep the odometer layout, showing dashes for a voided
                        // reading.
                        holder.odomterIv.setImageDrawable(mContext.getDrawable(R.drawable.icon_odometer_3))
                        if (otherModel.zATTRIBUTE4 != null && ParsePlistUtils().getPlistNum(otherModel!!.zATTRIBUTE4!!) != "false") {  //void odometer

                            holder.odomterTv.text = "------"
                        } else {
                            holder.odomterTv!!.text =
                                getOdometerString(otherModel!!.zODOMETER!!.toInt())
                        }
                        holder.day1Tv!!.text =
                            dataFormatDate.format(StorageTime.getTime(otherModel!!.zDATE!!))
                        holder.otherNoteTv!!.text = otherModel.zNOTESTRING

                    }
                }
            }
        }


        // The delete listener uses the position captured at bind time, and is attached in every
        // mode, though the icon is visible only in edit mode.
        holder.deleteIv.setOnClickListener {
            if (mDeleteListener != null) {
                mDeleteListener.delete(position)
            }
        }
    }


    /**
     * Switching modes rebinds every row so delete icons and click listeners are updated at once.
     */
    fun setEditLayout(flag: Boolean) {
        layoutFlag = flag
        notifyDataSetChanged()
    }


    /**
     * Must be called before a row is tapped outside edit mode; the listener field is lateinit.
     */
    fun setClick(onClick: ClickListener) {
        this.mClickListener = onClick
    }


    /**
     * Must be called before a delete icon is tapped; the listener field is lateinit.
     */
    fun setDelete(onClick: DeleteListener) {
        this.mDeleteListener = onClick
    }


    /**
     * Receives the adapter position of a tapped row.
     */
    public interface ClickListener {
        fun click(position: Int)
    }


    /**
     * Receives the bind-time position of the row whose delete icon was tapped.
     */
    public interface DeleteListener {
        fun delete(position: Int)
    }

    /**
     * Left-pads the odometer with zeros to at least six characters: 1234 gives "001234", while
     * 1234567 is returned unchanged.
     */
    public fun getOdometerString(odomter: Int): String {

        var odomterS = "" + odomter;
        // The inner check stops padding once six characters are reached, so the loop's six passes
        // never overshoot.
        if (odomterS.length < 6) {
            for (i in 0..5) {
                if (odomterS.length < 6) {
                    odomterS = "0" + odomterS;
                }
            }
        }

        return odomterS;
    }
}
