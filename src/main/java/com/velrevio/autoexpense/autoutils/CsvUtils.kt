/*
 * Builds a CSV report of one or more vehicles' fuel or energy fills, services, repairs and other
 * expenses within a time range, then writes it as UTF-8 to an app-private file on a background
 * thread. creatCsv loops over the selected autos. For each one it sets the per-auto unit fields
 * and calls getFuelEconomy, which fills the economy and cost-per-distance lists and sums that the
 * fill rows and averages read. It then appends the sections chosen in typeItemList, with
 * placeholder tokens in their headers. Once that auto's totals are known, the tokens are swapped
 * for the totals and a statistics block. The file write starts only after every auto is done, and
 * creatCsv returns without waiting for it.
 */
package com.velrevio.autoexpense.autoutils

import android.app.Activity
import android.text.TextUtils
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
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
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.getMoneyNumSize
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat

/**
 * autoItemList holds 1-based positions into autoList, and a 0 entry is skipped. typeItemList picks
 * sections: 1 fuel or energy, 2 services, 3 repairs, 4 others. sendFlag adds a Note column to
 * every section. placeholderArray needs at least five tokens, indexes 0 to 4. fileName is used
 * without its extension, and ".csv" is appended.
 */
class CsvUtils(
    var mContext: Activity,
    var ztB_SETTINGS: ZTB_SETTINGS,
    var placeholderArray: Array<String>,
    var autoList: ArrayList<ZTB_AUTO>,
    var mySqliteOpenHelper: MySqliteOpenHelper,
    var dateFormat: SimpleDateFormat,
    var autoItemList: ArrayList<Int>,
    var typeItemList: ArrayList<Int>,
    var sendFlag: Boolean,
    var fileName: String,
    var odomterUnit: String
) {


    /**
     * Assigned by getFuelEconomy for each auto. Reading it before the first call throws
     * UninitializedPropertyAccessException. Fill rows read it by their position in the filtered
     * fill list.
     */
    lateinit var costKmList: ArrayList<Double>
    /**
     * Sum and count of the non-negative cost-per-distance entries of the current auto. They are
     * reset in getFuelEconomy and divided to give the average cost per distance.
     */
    var costKm = 0.0
    var costSize = 0

    /**
     * Sum and count of the non-negative economy entries of the current auto. They are divided to
     * give the average economy in the statistics block.
     */
    var zFuelEconomy = 0.0
    var fuelEconomyListSize = 0
    lateinit var zFuelEconomyList: ArrayList<Double>

    /**
     * Index into the economy-unit string array. It is set at the start of each auto's iteration
     * and passed to FuelEcomomyUtils, so it must be set before getFuelEconomy runs.
     */
    private var zfueleconomyunit = 0
    private var fuelEcononmyUnit = ""
    /**
     * Set per auto and appended to every volume or reading cell. Electric autos get "kW.h".
     */
    private var fuelUnit = ""//L kwh  gal
    /**
     * Column and statistics label for volume. It is only set on the non-electric paths.
     */
    private var volumeUnit = ""
    /**
     * True unless the auto's zATTRIBUTE1 plist value parses to 0. It decides both which economy
     * calculation runs and which fill-section layout is written.
     */
    private var isFuel = true

    /**
     * Decimal places for energy readings and energy economy cells. Both default to 2 and are
     * re-read from the settings on each creatCsv call.
     */
    var readingDecimal = 2
    var consumptionDecimal = 2

    /**
     * startTime and endTime are inclusive bounds compared with StorageTime.getTime of each
     * record's zDATE. fuelNameList is indexed by zREL_FUELTYPE - 1. The type lists are searched by
     * z_PK with first(), so a record whose type has no match throws NoSuchElementException and
     * aborts the export. spliteList rows are matched to services and repairs by zREL_SERVICE and
     * zREL_REPAIR.
     */
    fun creatCsv(
        startTime: Long,
        endTime: Long,
        fuelNameList: ArrayList<String>,
        fuelTypeList: ArrayList<ZTB_FUELTYPE>,
        serviceTypeList: ArrayList<ZTB_SERVICETYPE>,
        repairTypeList: ArrayList<ZTB_REPAIRTYPE>,
        otherTypeList: ArrayList<ZTB_OTHERTYPE>,
        spliteList: java.util.ArrayList<ZTB_SPLITTYPE>
    ) {

        // A null zATTRIBUTE1 fails the !! check, and a non-numeric plist value fails toInt. Either
        // exception lands in the catch, which falls back to 2.
        try {
            readingDecimal = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE1!!).toInt()
        } catch (e: Exception) {
            readingDecimal = 2
        }
        try {
            // Same fallback as for readingDecimal, here applied to the settings' zATTRIBUTE2
            // value.
            consumptionDecimal = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE2!!).toInt()
        } catch (e: Exception) {
            consumptionDecimal = 2
        }


        // Holds the text of every auto processed so far. Placeholders are replaced at the end of
        // each iteration, so earlier autos' tokens are already gone. Each pass therefore fills in
        // only the current auto's headers.
        var strBuilder = StringBuilder()
        // Example: autoItemList [0, 2] skips the 0 and exports only autoList[1]. An ID larger than
        // autoList.size throws IndexOutOfBoundsException.
        autoItemList.filter { it != 0 }.forEach { autoID ->
            var ztbAuto = autoList[autoID - 1]

            // Totals start at zero for each auto. A section that is not selected keeps 0.0, which
            // is what its token and the Total line receive.
            var fuelTotalCost = 0.0
            var serviceTotalCost = 0.0
            var repairTotalCost = 0.0
            var otherTotalCost = 0.0
            var fuelTotalChargeVolume = 0.0

            // Defaults to "1" so that cost-per-day divisions by timeTotalDay.toInt() never divide
            // by zero when there are no fills.
            var timeTotalDay = "1"
            var totalDistance = 0.0

            // These stay at the NA text unless the fuel section is selected and at least one
            // economy entry is non-negative.
            var avergCostKm = mContext.getString(R.string.NA)
            var averFuelComoy = mContext.getString(R.string.NA)
            // The currency symbol is the third segment of zCURRENCY split on "--". A null
            // zCURRENCY throws NullPointerException, and fewer than three segments throws
            // IndexOutOfBoundsException.
            var unit = ztbAuto.zCURRENCY?.split("--")!![2]


            // Chooses units per auto. If zATTRIBUTE1 parses to 0, the auto uses the energy unit
            // array indexed by the settings' zATTRIBUTE, defaulting to 0, with kW.h. Otherwise, or
            // when zATTRIBUTE1 is null, it uses the fuel economy array with gallons or liters.
            if (ztbAuto.zATTRIBUTE1 != null) {
                if (ParsePlistUtils().getPlistNum(ztbAuto.zATTRIBUTE1!!).toInt() == 0) {
                    //获取燃油经济性单位
                    var fuelEcononmyArray =
                        mContext.resources.getStringArray(R.array.energrArray)
                    if (ztB_SETTINGS.zATTRIBUTE != null) {
                        zfueleconomyunit =
                            ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE!!).toInt()
                    } else {
                        zfueleconomyunit = 0
                    }
                    fuelEcononmyUnit = fuelEcononmyArray[zfueleconomyunit]

                    fuelUnit = "kW.h"
                } else {
                    //获取燃油经济性单位
                    var fuelEcononmyArray =
                        mContext.resources.getStringArray(R.array.fuelEcononmyArray)
                    // A null zFUELECONOMYUNIT throws here. An index outside the string array
                    // throws ArrayIndexOutOfBoundsException.
                    zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT!!
                    fuelEcononmyUnit = fuelEcononmyArray[zfueleconomyunit]

                    // A zFUELUNIT of 0 or 1 selects gallons. Any other value, including null,
                    // selects liters.
                    if (ztB_SETTINGS.zFUELUNIT == 0 || ztB_SETTINGS.zFUELUNIT == 1) {
                        fuelUnit = "gal"
                        volumeUnit = mContext.getString(R.string.Gallon)
                    } else {
                        fuelUnit = mContext.getString(R.string.L)
                        volumeUnit = mContext.getString(R.string.Liter)
                    }
                }
            } else {
                //获取燃油经济性单位
                var fuelEcononmyArray =
                    mContext.resources.getStringArray(R.array.fuelEcononmyArray)
                // Same unit selection as the non-electric branch above, used when the auto has no
                // zATTRIBUTE1 at all.
                zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT!!
                fuelEcononmyUnit = fuelEcononmyArray[zfueleconomyunit]

                if (ztB_SETTINGS.zFUELUNIT == 0 || ztB_SETTINGS.zFUELUNIT == 1) {
                    fuelUnit = "gal"
                    volumeUnit = mContext.getString(R.string.Gallon)
                } else {
                    fuelUnit = mContext.getString(R.string.L)
                    volumeUnit = mContext.getString(R.string.Liter)
                }
            }
            //汽车信息
            var carInfo = StringBuilder()
            // Example: make "A", model "B" and year "2010" give " - A, B, 2010". A year alone
            // gives " - 2010". Nothing set leaves carInfo empty.
            if (!TextUtils.isEmpty(ztbAuto.zMAKE)) {
                carInfo.append(" - ")
                carInfo.append(ztbAuto.zMAKE)
            }
            if (!TextUtils.isEmpty(ztbAuto.zMODAL)) {
                if (carInfo.length > 0) {
                    carInfo.append(", ")
                } else {
                    carInfo.append(" - ")
                }
                carInfo.append(ztbAuto.zMODAL)
            }
            if (!TextUtils.isEmpty(ztbAuto.zYEAR)) {
                if (carInfo.length > 0) {
                    carInfo.append(", ")
                } else {
                    carInfo.append(" - ")
                }
                carInfo.append(ztbAuto.zYEAR)
            }
            //汽车的其他信息
            var othInfoBuilder = StringBuilder()
            // Each present item becomes a quoted cell holding the currency unit and a value
            // rounded to zCOSTDIGITALDECIMAL. The first item is preceded by a newline, and later
            // items by a comma. The plate text is appended unquoted.
            if (!TextUtils.isEmpty(ztbAuto.zPURCHASEPRICE.toString())) {
                othInfoBuilder.append("\n")
                othInfoBuilder.append("\"" + mContext.getString(R.string.PurchasePric) + " " + unit + SystemUtil.roundToScale(ztbAuto.zPURCHASEPRICE.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)+"\"")
            }
            if (!TextUtils.isEmpty(ztbAuto.zTAXES.toString())) {
                if (othInfoBuilder.length > 0) {
                    othInfoBuilder.append(",")
                } else {
                    othInfoBuilder.append("\n")
                }
                othInfoBuilder.append("\"" + mContext.getString(R.string.Tax) + " " + unit + SystemUtil.roundToScale(ztbAuto.zTAXES.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL) + "\"")
            }
            if (!TextUtils.isEmpty(ztbAuto.zPLATES)) {
                if (othInfoBuilder.length > 0) {
                    othInfoBuilder.append(", ")
                } else {
                    othInfoBuilder.append("\n")
                }
                othInfoBuilder.append(mContext.getString(R.string.Plate) + " " + ztbAuto.zPLATES)
            }
            if(othInfoBuilder.toString().length>0){
                "\""+othInfoBuilder.toString()+"\""
            }


            // Name and car info have their quotes doubled for CSV escaping. After three newlines
            // comes placeholderArray[0], which later becomes the statistics block or is removed.
            strBuilder.append(
                "\"" + mContext.getString(R.string.Autoinfo) + (ztbAuto.zAUTONAME
                        + carInfo.toString()).replace("\"", "\"\"") + "\"" + othInfoBuilder.toString() + "\n\n\n" +
                        "" + placeholderArray[0]
            )
            //获取持续时间 和 总里程
            //获取每一项和总和

            isFuel = if (ztbAuto != null && ztbAuto.zATTRIBUTE1 != null &&
                ParsePlistUtils().getPlistNum(ztbAuto.zATTRIBUTE1!!).toInt() == 0
            ) {
                false
            } else {
                true
            }
            // Must run after isFuel is set, because it picks the fuel or energy calculation. Must
            // run before the fill rows, which read its lists. It runs whatever typeItemList holds.
            getFuelEconomy(ztbAuto, startTime, endTime)
            // Section 1: fuel fills, or energy fills when isFuel is false.
            if (typeItemList.contains(1)) {
                //获取燃油在当前时间段的总里程
                val fuelList = mySqliteOpenHelper.queryZTB_FUEL(
                    ztbAuto.z_PK, "ZDATE", 1
                ).filter {
                    // Only fills whose date lies inside [startTime, endTime] are kept. The bounds
                    // are inclusive at both ends.
                    startTime <= StorageTime.getTime(it.zDATE!!)
                            && StorageTime.getTime(it.zDATE!!) <= endTime
                }
                if (fuelList.size > 0) {
                    // The zDATE difference is multiplied by 1000 before timeToDay divides by a day
                    // in milliseconds, so zDATE is treated as seconds. Example: 129600 gives
                    // 129600000 ms, which is 1.5 days and rounds up to "2". A single fill gives
                    // "0", which is reset to "1".
                    var timeDifference =
                        fuelList[fuelList.size - 1].zDATE!! - fuelList[0].zDATE!!//时间差
                    // Distance is the odometer of the last kept fill minus that of the first. With
                    // no fills it stays 0.0.
                    totalDistance =
                        fuelList[fuelList.size - 1].zODOMETER - fuelList[0].zODOMETER//总里程
                    timeTotalDay = timeToDay((timeDifference * 1000).toDouble())
                    if (timeTotalDay.toInt() == 0) timeTotalDay = "1"
                } else {
                    totalDistance = 0.0
                }

                //计算油费和油耗  筛选出fule中的部分加满 unkown 的要计算在预算结果中

                fuelList.forEachIndexed { index, ztb_fuel ->
                    if (ztb_fuel.zRESET == 1) {
                        // On a reset fill, 0.0 is inserted at index - 1 in both lists, which
                        // shifts later entries right by one. Example: [a, b] with a reset at index
                        // 2 becomes [a, 0.0, b]. The sums were taken earlier in getFuelEconomy, so
                        // inserted entries do not change the averages.
                        if (index != 0 && index - 1 < zFuelEconomyList.size) {
                            zFuelEconomyList.add(index - 1, 0.0)
                            costKmList.add(index - 1, 0.0)
                        }
                    } else {
                        if (ztb_fuel.zREMAININGUNKNOWN == 1) {
                            // For a fill with unknown remaining amount, the previous entry is
                            // duplicated at this index. Example: [a, b] with index 1 unknown
                            // becomes [a, a, b]. Only zFuelEconomyList's size is checked before
                            // costKmList is indexed.
                            if (index != 0 && index - 1 < zFuelEconomyList.size) {
                                val fuelEconomy = zFuelEconomyList[index - 1]
                                zFuelEconomyList.add(index, fuelEconomy)
                                val costKMKey = costKmList[index - 1]
                                costKmList.add(index, costKMKey)
                            }
                        }
                    }
                }
                // Fuel layout. The title carries placeholderArray[1], later replaced by the
                // rounded fuel total. The Note header is added only with sendFlag, matching the
                // remark cell each row appends.
                if (isFuel) {
                    strBuilder.append(
                        "\"" + ztbAuto.zAUTONAME?.replace("\"", "\"\"") + " - " + mContext.getString(R.string.Fuels) + ": "
                                + unit + placeholderArray[1] + "\"\n"
                    )
                    strBuilder.append(
                        (mContext.getString(R.string.Date) + ","
                                + mContext.getString(R.string.Odomete) + ","
                                + volumeUnit + "," + mContext.getString(R.string.FuelPrice) + ","
                                + mContext.getString(R.string.Cost) + "," + mContext.getString(R.string.FuelTyp)
                                + "," + mContext.getString(R.string.TankStatu) + ","
                                + mContext.getString(R.string.FuelRemainin) + "," + fuelEcononmyUnit + ","
                                + "Cost/" + odomterUnit) + (
                            if (sendFlag) {
                                "," + mContext.getString(R.string.Note)
                            } else {
                                ""
                            }
                        )
                    )

                    strBuilder.append("\n")

                    // Both totals are summed from the kept fills only. The volume uses
                    // zFUELCHARGE.
                    fuelTotalCost = 0.0

                    fuelTotalChargeVolume = 0.0
                    fuelList.forEach {
                        fuelTotalCost += it.zCOST
                        fuelTotalChargeVolume += it.zFUELCHARGE

                        // The position is found with indexOf and used to read the economy lists.
                        var index = fuelList.indexOf(it)
                        var costkm = ""
                        var costdistance = ""

                        // The economy and cost cells are filled only when the index is within the
                        // list, the next fill is not a reset (or this is the last fill), and the
                        // value is at least 0. Example: if the next fill has zRESET 1, both cells
                        // stay empty.
                        if (index < zFuelEconomyList.size) {
                            if (!TextUtils.isEmpty(zFuelEconomyList[index].toString())) {
                                if (index + 1 >= fuelList.size || (index + 1 < fuelList.size && fuelList[index + 1].zRESET != 1)) {
                                    if(zFuelEconomyList[index] >= 0){
                                        costkm = SystemUtil.roundToScale(zFuelEconomyList[index].toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                                    }

                                }
                            }
                            if (!TextUtils.isEmpty(costKmList[index].toString())) {
                                if (index + 1 >= fuelList.size || (index + 1 < fuelList.size && fuelList[index + 1].zRESET != 1)) {
                                    if(costKmList[index] >= 0){
                                        costdistance = "$unit${SystemUtil.roundToScale(costKmList[index].toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)}"
                                    }

                                }
                            }
                        }

                        // A zREL_FUELTYPE from 1 to fuelNameList.size reads fuelNameList at
                        // zREL_FUELTYPE - 1. Any other value searches fuelTypeList by z_PK, and
                        // first() throws when nothing matches.
                        var fuelname = if (it.zREL_FUELTYPE <= fuelNameList.size && it.zREL_FUELTYPE != 0) {
                            fuelNameList[it.zREL_FUELTYPE - 1]
                        } else if (isFuel) {
                            fuelTypeList.filter { item -> item.z_PK == it.zREL_FUELTYPE }.first().zTYPENAME
                        } else {
                            ""
                        }
                        // A zTANKSTATUS of 1 prints the Full label. Every other value prints
                        // Partial.
                        var tankstatus = if (it.zTANKSTATUS == 1) {
                            mContext.getString(R.string.Full)
                        } else {
                            mContext.getString(R.string.Partial)
                        }

                        // The remark starts with a comma, so it forms the optional Note column.
                        // Note quotes are doubled, and an empty note gives an empty quoted cell.
                        var remark = if (sendFlag) {
                            ",\"" + (if (!TextUtils.isEmpty(it.zNOTESTRING)) {
                                it.zNOTESTRING?.replace("\"", "\"\"")
                            } else {
                                ""
                            }) + "\""
                        } else {
                            ""
                        }
                        // For a full tank, remaining is capacity minus the amount charged.
                        // Example: zOILVOLUME 50 and zFUELCHARGE 40 give 10. For a partial fill,
                        // the stored zREMAINING is used.
                        var remaining = 0.0
                        if (it.zTANKSTATUS == 1) {
                            remaining = if (isFuel) {
                                ztbAuto.zOILVOLUME - it.zFUELCHARGE
                            } else {
                                ztbAuto.zREL_OILVOLUME - it.zREL_ZFUELCHARGE
                            }
                        } else {
                            remaining = if (isFuel) {
                                it.zREMAINING
                            } else {
                                it.zRELREMAINING
                            }
                        }

                        // Rounded to zFUELVOLUMEDIGITALDECIMAL with the unit appended, unless the
                        // fill is flagged unknown, which prints the Unknown label instead.
                        var zremaining = "${SystemUtil.roundToScale(remaining.toString(),ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)}$fuelUnit"
                        if (it.zREMAININGUNKNOWN == 1) {
                            zremaining = mContext.getString(R.string.Unknown)
                        }
                        // Every cell is quoted. The odometer is truncated to Int and zero-padded
                        // to six digits. Price and cost carry the currency unit in front.
                        strBuilder.append(
                            "\"" + dateFormat.format(StorageTime.getTime(it.zDATE!!)) + "\"" +
                                    "," + "\"" + getOdometerString(it.zODOMETER.toInt()) + "\"" +
                                    "," +
                                    "\"" + "${SystemUtil.roundToScale(it.zFUELCHARGE.toString(),ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)}$fuelUnit" + "\"" +
                                    "," +
                                    "\"" + "$unit${SystemUtil.roundToScale(it.zFUELPRICE.toString(),ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)}" + "\"" +
                                    "," +
                                    "\"" + "$unit${SystemUtil.roundToScale(it.zCOST.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\"" +
                                    "," + "\"" + fuelname?.replace("\"", "\"\"") + "\"" + "," + "\"" + tankstatus + "\"" +
                                    "," + "\"" + zremaining + "\"" +
                                    "," + "\"" + costkm + "\"" +
                                    "," + "\"" + (costdistance) + "\""
                                    + remark//备注
                        )
                        strBuilder.append("\n")
                        // Two extra newlines after the last fill leave blank lines before the next
                        // section. An empty list gets the same two at the end of the section.
                        if (index == fuelList.size - 1) {
                            strBuilder.append("\n").append("\n")
                        }


                    }

                    if (fuelList.size == 0) {
                        strBuilder.append("\n\n")
                    }
                } else {
                    // Energy layout. The columns are reading, cost per kWh, cost, energy
                    // percentage and energy remaining, followed by the economy and
                    // cost-per-distance columns.
                    strBuilder.append(
                        "\"" + ztbAuto.zAUTONAME?.replace("\"", "\"\"") + " - " + mContext.getString(R.string.Energies) + ": "
                                + unit + placeholderArray[1] + "\"\n"
                    )
                    strBuilder.append(
                        (mContext.getString(R.string.Date)
                                + "," + mContext.getString(R.string.Odomete)
                                + "," + mContext.getString(R.string.Readin)
                                + "," + mContext.getString(R.string.CostkWh)
                                + "," + mContext.getString(R.string.Cost)
                                + "," + mContext.getString(R.string.EnergyPercenta)
                                + "," + mContext.getString(R.string.EnergyRemaining)
                                + "," + fuelEcononmyUnit
                                + "," + "Cost/" + odomterUnit) + (
                            if (sendFlag) {
                                "," + mContext.getString(R.string.Note)
                            } else {
                                ""
                            }
                        )
                    )

                    strBuilder.append("\n")

                    fuelTotalCost = 0.0

                    fuelTotalChargeVolume = 0.0
                    fuelList.forEach {
                        fuelTotalCost += it.zCOST
                        // The energy total sums zREL_ZFUELCHARGE rather than zFUELCHARGE.
                        fuelTotalChargeVolume += it.zREL_ZFUELCHARGE

                        var index = fuelList.indexOf(it)
                        var costkm = ""
                        var costdistance = ""

                        // Same position and reset rules as the fuel rows, but with no sign check.
                        // Economy is rounded to consumptionDecimal, not to the settings' economy
                        // decimals.
                        if (index < zFuelEconomyList.size) {
                            if (!TextUtils.isEmpty(zFuelEconomyList[index].toString())) {
                                if (index + 1 >= fuelList.size || (index + 1 < fuelList.size && fuelList[index + 1].zRESET != 1)) {
                                    costkm = SystemUtil.roundToScale(zFuelEconomyList[index].toString(),consumptionDecimal)
                                }
                            }
                            if (!TextUtils.isEmpty(costKmList[index].toString())) {
                                if (index + 1 >= fuelList.size || (index + 1 < fuelList.size && fuelList[index + 1].zRESET != 1)) {
                                    costdistance = "$unit${SystemUtil.roundToScale(costKmList[index].toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)}"
                                }

                            }
                        }

                        try {
                            ParsePlistUtils().getPlistNum(it.zATTRIBUTE1!!)
                        } catch (e: Exception) {
                        }

                        // Percent is 100 × (capacity − reading) / capacity, truncated to Int, with
                        // capacity parsed from the auto's zATTRIBUTE2. Example: capacity 60 and
                        // reading 45 give "25". A null or unparseable capacity gives "0".
                        var percent = try {
                            val oilvolum =
                                ParsePlistUtils().getPlistNum(ztbAuto.zATTRIBUTE2!!).toDouble()
                            (100 * ((oilvolum - it.zREL_ZFUELCHARGE) / oilvolum)).toInt().toString()
                        } catch (e: Exception) {
                            "0"
                        }

                        var remark = if (sendFlag) {
                            ",\"" + (if (!TextUtils.isEmpty(it.zNOTESTRING)) {
                                it.zNOTESTRING?.replace("\"", "\"\"")
                            } else {
                                ""
                            }) + "\""
                        } else {
                            ""
                        }

                        // The reading is rounded to readingDecimal with kW.h appended. The
                        // percentage column shows zRELREMAINING truncated to Int. The remaining
                        // column shows the computed percent.
                        strBuilder.append(
                            "\"" + dateFormat.format(StorageTime.getTime(it.zDATE!!)) + "\"" +
                                    "," + "\"" + getOdometerString(it.zODOMETER.toInt()) + "\"" +
                                    "," +
                                    "\"" + "${SystemUtil.roundToScale(it.zREL_ZFUELCHARGE.toString(),readingDecimal)}$fuelUnit" + "\"" +
                                    "," +
                                    "\"" + "$unit${SystemUtil.roundToScale(it.zFUELPRICE.toString(),ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)}" + "\"" +
                                    "," +
                                    "\"" + "$unit${SystemUtil.roundToScale(it.zCOST.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\"" +
                                    "," + "\"" + ((it.zRELREMAINING.toInt().toString())+"%") + "\"" +
                                    ","  + "\"" + (percent+"%") + "\"" +
                                    "," + "\"" + costkm + "\"" +
                                    "," + "\"" + (costdistance) + "\""
                                    + remark//备注
                        )
                        strBuilder.append("\n")
                        if (fuelList.indexOf(it) == fuelList.size - 1) {
                            strBuilder.append("\n").append("\n")
                        }


                    }

                    if (fuelList.size == 0) {
                        strBuilder.append("\n\n")
                    }
                }

            }

            // Section 2: services. placeholderArray[2] in the title later becomes the rounded
            // service total.
            var serviceList = arrayListOf<ZTB_SERVICE>()
            if (typeItemList.contains(2)) {
                //服务信息
                strBuilder.append(
                    "\"" + ztbAuto.zAUTONAME?.replace("\"", "\"\"") + " - " + mContext.getString(R.string.Services) + ": "
                            + unit + placeholderArray[2] + "\"\n"
                )
                //查询某一辆汽车在这段时间的服务总数
                serviceList = mySqliteOpenHelper.queryZTB_SERVICE(
                    ztbAuto.z_PK, "ZDATE", 1
                ) as ArrayList<ZTB_SERVICE>
                // The cast to ArrayList holds because the standard filter returns an ArrayList.
                // The date bounds are inclusive, as for fills.
                serviceList = serviceList.filter {
                    startTime <= StorageTime.getTime(it.zDATE!!)
                            && StorageTime.getTime(it.zDATE!!) <= endTime
                } as ArrayList<ZTB_SERVICE>
                strBuilder.append(
                    mContext.getString(R.string.Date)
                            + "," + mContext.getString(R.string.Odomete)
                            + "," + mContext.getString(R.string.ServiceTyp)
                            + "," + mContext.getString(R.string.Cost)
                            + "," + mContext.getString(R.string.LaborCost)
                            + "," + mContext.getString(R.string.TotalCosts) + (
                        if (sendFlag) {
                            "," + mContext.getString(R.string.Note)
                        } else {
                            ""
                        }
                    )
                )

                strBuilder.append("\n")

                serviceTotalCost = 0.0
                serviceList.forEach {
                    // The total always adds the service's own zCOST, even when it is split into
                    // rows. A null zCOST throws.
                    serviceTotalCost += it.zCOST!!.toDouble()
                    //算出每一项服务项的类型和费用
                    if (it.zSPLITTYPE.toInt() == 0) {
                        // The type name comes from the service type whose z_PK equals
                        // zREL_SERVICETYPE. A missing type throws NoSuchElementException.
                        var servicetypename = serviceTypeList.filter { item ->
                            item.z_PK == it.zREL_SERVICETYPE
                        }.first().zTYPENAME


                        var remark = if (sendFlag) {
                            ",\"" + (if (!TextUtils.isEmpty(it.zNOTESTRING)) {
                                it.zNOTESTRING?.replace("\"", "\"\"")
                            } else {
                                ""
                            }) + "\""
                        } else {
                            ""
                        }

                        // zATTRIBUTE and zATTRIBUTE1 fill the Cost and Labor Cost columns. Null
                        // gives 0.0. A non-numeric string throws NumberFormatException, which
                        // aborts the export.
                        var serviceprice =
                            if (it.zATTRIBUTE != null) it.zATTRIBUTE!!.toDouble() else 0.0
                        var servicenamprice =
                            if (it.zATTRIBUTE1 != null) it.zATTRIBUTE1!!.toDouble() else 0.0


                        // Money cells are formatted by getMoneyNumSize with the currency unit and
                        // zCOSTDIGITALDECIMAL. The total column uses the service's zCOST.
                        strBuilder.append(
                            "\"" + dateFormat.format(StorageTime.getTime(it.zDATE!!)) + "\"" +
                                    "," + "\"" + getOdometerString(it.zODOMETER.toInt()) + "\"" +
                                    "," + "\"" + servicetypename?.replace("\"", "\"\"") + "\"" +
                                    "," + "\"" + "${getMoneyNumSize(serviceprice,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                    + "," + "\"" + "${getMoneyNumSize(servicenamprice,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                    + "," + "\"" + "${getMoneyNumSize(it.zCOST!!,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                    + remark//备注
                        )
                        strBuilder.append("\n")
                    } else {
                        // 拆分的服务：按拆分项逐行输出，日期、里程和备注取自服务本身
                        var splitlist = spliteList.filter { item ->
                            item.zREL_SERVICE == it.z_PK
                        }
                        // Split rows are those whose zREL_SERVICE equals this service's z_PK. If
                        // none match, the service writes no row but its zCOST still counts in the
                        // total. Each split row's total is its zAMOUNT.
                        splitlist.forEach { splittype ->
                            var servicetypename = serviceTypeList.filter { item ->
                                item.z_PK == splittype.zREL_SERVICETYPE
                            }.first().zTYPENAME


                            var remark = if (sendFlag) {
                                ",\"" + (if (!TextUtils.isEmpty(it.zNOTESTRING)) {
                                    it.zNOTESTRING?.replace("\"", "\"\"")
                                } else {
                                    ""
                                }) + "\""
                            } else {
                                ""
                            }

                            // The split's own zATTRIBUTE and zATTRIBUTE1 fill its Cost and Labor
                            // Cost. Null gives 0.0.
                            var splitprice = if (splittype.zATTRIBUTE != null) splittype.zATTRIBUTE!!.toDouble() else 0.0
                            var splitnamprice =
                                if (splittype.zATTRIBUTE1 != null) splittype.zATTRIBUTE1!!.toDouble() else 0.0
                            strBuilder.append(
                                "\"" + dateFormat.format(StorageTime.getTime(it.zDATE!!)) + "\"" +
                                        "," + "\"" + getOdometerString(it.zODOMETER.toInt()) + "\"" +
                                        "," + "\"" + servicetypename?.replace("\"", "\"\"") + "\"" +
                                        "," + "\"" + "${getMoneyNumSize(splitprice,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                        + "," + "\"" + "${getMoneyNumSize(splitnamprice,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                        + "," + "\"" + "${getMoneyNumSize(splittype.zAMOUNT!!,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                        + remark//备注
                            )
                            strBuilder.append("\n")
                        }

                    }

                    // The blank lines come after the last service's rows, whether it was split or
                    // not.
                    if (serviceList.indexOf(it) == serviceList.size - 1) {
                        strBuilder.append("\n").append("\n")
                    }

                }

                // An empty service list still gets its title, its header and two newlines.
                if (serviceList.size == 0) {
                    strBuilder.append("\n\n")
                }
            }

            var repairList = arrayListOf<ZTB_REPAIR>()
            // Section 3: repairs. The layout matches services, using zREL_REPAIRTYPE, zREL_REPAIR
            // for splits, and placeholderArray[3] for the total.
            if (typeItemList.contains(3)) {
                //维修信息
                strBuilder.append(
                    "\"" + ztbAuto.zAUTONAME?.replace("\"", "\"\"") + " - " + mContext.getString(R.string.Repairs) + ": "
                            + unit + placeholderArray[3] + "\"\n"
                )
                //查询某一辆汽车在这段时间的维修总数
                repairList = mySqliteOpenHelper.queryZTB_REPAIR(
                    ztbAuto.z_PK, "ZDATE", 1
                ) as ArrayList<ZTB_REPAIR>
                repairList = repairList.filter {
                    startTime <= StorageTime.getTime(it.zDATE!!)
                            && StorageTime.getTime(it.zDATE!!) <= endTime
                } as ArrayList<ZTB_REPAIR>
                strBuilder.append(
                    mContext.getString(R.string.Date)
                            + "," + mContext.getString(R.string.Odomete)
                            + "," + mContext.getString(R.string.RepairTyp)
                            + "," + mContext.getString(R.string.Cost)
                            + "," + mContext.getString(R.string.LaborCost)
                            + "," + mContext.getString(R.string.TotalCosts) + (
                        if (sendFlag) {
                            "," + mContext.getString(R.string.Note)
                        } else {
                            ""
                        }
                    )
                )
                strBuilder.append("\n")

                repairTotalCost = 0.0
                repairList.forEach {
                    // As with services, the total adds the repair's zCOST, whatever its split rows
                    // hold.
                    repairTotalCost += it.zCOST!!.toDouble()
                    //算出每一项维修项的类型和费用
                    if (it.zSPLITTYPE.toInt() == 0) {
                        // A repair type missing from repairTypeList throws NoSuchElementException.
                        var repairtypename = repairTypeList.filter { item ->
                            item.z_PK == it.zREL_REPAIRTYPE
                        }.first().zTYPENAME

                        var remark = if (sendFlag) {
                            ",\"" + (if (!TextUtils.isEmpty(it.zNOTESTRING)) {
                                it.zNOTESTRING?.replace("\"", "\"\"")
                            } else {
                                ""
                            }) + "\""
                        } else {
                            ""
                        }

                        // Null attributes give 0.0. Non-numeric text throws NumberFormatException.
                        var repairprice =
                            if (it.zATTRIBUTE != null) it.zATTRIBUTE!!.toDouble() else 0.0
                        var repairnamprice =
                            if (it.zATTRIBUTE1 != null) it.zATTRIBUTE1!!.toDouble() else 0.0

                        strBuilder.append(
                            "\"" + dateFormat.format(StorageTime.getTime(it.zDATE!!)) + "\"" +
                                    "," + "\"" + getOdometerString(it.zODOMETER.toInt()) + "\"" +
                                    "," +
                                    "\"" + repairtypename?.replace("\"", "\"\"") + "\"" +
                                    "," + "\"" + "${getMoneyNumSize(repairprice,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                    + "," + "\"" + "${getMoneyNumSize(repairnamprice,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                    + "," + "\"" + "${getMoneyNumSize(it.zCOST!!,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                    + remark//备注
                        )
                        strBuilder.append("\n")
                    } else {
                        // 拆分的维修：按拆分项逐行输出，日期、里程和备注取自维修本身
                        var splitlist = spliteList.filter { item ->
                            item.zREL_REPAIR == it.z_PK
                        }
                        // A split repair with no matching split rows writes nothing but still adds
                        // its zCOST to the total.
                        splitlist.forEach { splittype ->
                            var repairtypename = repairTypeList.filter { item ->
                                item.z_PK == splittype.zREL_REPAIRTYPE
                            }.first().zTYPENAME

                            var remark = if (sendFlag) {
                                ",\"" + (if (!TextUtils.isEmpty(it.zNOTESTRING)) {
                                    it.zNOTESTRING?.replace("\"", "\"\"")
                                } else {
                                    ""
                                }) + "\""
                            } else {
                                ""
                            }

                            var repairprice =
                                if (splittype.zATTRIBUTE != null) splittype.zATTRIBUTE!!.toDouble() else 0.0
                            var repairnamprice =
                                if (splittype.zATTRIBUTE1 != null) splittype.zATTRIBUTE1!!.toDouble() else 0.0
                            strBuilder.append(
                                "\"" + dateFormat.format(StorageTime.getTime(it.zDATE!!)) + "\"" +
                                        "," + "\"" + getOdometerString(it.zODOMETER.toInt()) + "\"" +
                                        "," +
                                        "\"" + repairtypename?.replace("\"", "\"\"") + "\"" +
                                        "," + "\"" + "${getMoneyNumSize(repairprice,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                        + "," + "\"" + "${getMoneyNumSize(repairnamprice,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                        + "," + "\"" + "${getMoneyNumSize(splittype.zAMOUNT!!,unit,ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                        + remark//备注
                            )
                            strBuilder.append("\n")
                        }

                    }
                    // Blank lines after the last repair keep the same section spacing as the other
                    // sections.
                    if (repairList.indexOf(it) == repairList.size - 1) {
                        strBuilder.append("\n").append("\n")
                    }
                }

                if (repairList.size == 0) {
                    strBuilder.append("\n\n")
                }
            }

            var otherList = arrayListOf<ZTB_OTHER>()

            // Section 4: other expenses. There is no split handling and only four columns.
            // placeholderArray[4] later becomes the rounded total.
            if (typeItemList.contains(4)) {
                //其他信息
                strBuilder.append(
                    "\"" + ztbAuto.zAUTONAME?.replace("\"", "\"\"") + " - " + mContext.getString(R.string.Others) + ": "
                            + unit + placeholderArray[4] + "\"\n"
                )
                //查询某一辆汽车在这段时间的其他费用总数
                otherList = mySqliteOpenHelper.queryZTB_OTHERS(ztbAuto.z_PK, "ZDATE", 1)
                otherList = otherList.filter {
                    startTime <= StorageTime.getTime(it.zDATE!!)
                            && StorageTime.getTime(it.zDATE!!) <= endTime
                } as ArrayList<ZTB_OTHER>
                strBuilder.append(
                    mContext.getString(R.string.Date)
                            + "," + mContext.getString(R.string.Odomete)
                            + "," + mContext.getString(R.string.OtherTyp)
                            + "," + mContext.getString(R.string.Cost) + (
                        if (sendFlag) {
                            "," + mContext.getString(R.string.Note)
                        } else {
                            ""
                        }
                    )
                )
                strBuilder.append("\n")

                otherTotalCost = 0.0
                otherList.forEach {
                    // The total adds each kept record's zCOST. A null zCOST throws.
                    otherTotalCost += it.zCOST!!.toDouble()
                    //算出每一项其他项的类型和费用
                    var othertypename = otherTypeList.filter { item ->
                        item.z_PK == it.zREL_OTHERTYPE
                    }.first().zTYPENAME

                    var remark = if (sendFlag) {
                        ",\"" + (if (!TextUtils.isEmpty(it.zNOTESTRING)) {
                            it.zNOTESTRING?.replace("\"", "\"\"")
                        } else {
                            ""
                        }) + "\""
                    } else {
                        ""
                    }


                    // The odometer cell prints "------" when zATTRIBUTE4 is set and its plist
                    // value is anything other than "false". Otherwise it prints the six-digit
                    // padded odometer.
                    strBuilder.append(
                        "\"" + dateFormat.format(StorageTime.getTime(it.zDATE!!)) + "\"" +
                                "," + "\"" + (if (it.zATTRIBUTE4 != null) if (ParsePlistUtils().getPlistNum(
                                it.zATTRIBUTE4!!
                            ) != "false"
                        ) "------" else getOdometerString(it.zODOMETER.toInt()) else getOdometerString(
                            it.zODOMETER.toInt()
                        )) + "\"" +
                                "," + "\"" + othertypename?.replace("\"", "\"\"") + "\"" +
                                "," + "\"" + "$unit${SystemUtil.roundToScale(it.zCOST.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "\""
                                + remark//备注
                    )
                    strBuilder.append("\n")
                    // The trailing blank lines match the other sections. An empty list adds them
                    // after the header instead.
                    if (otherList.indexOf(it) == otherList.size - 1) {
                        strBuilder.append("\n").append("\n")
                    }

                }

                if (otherList.size == 0) {
                    strBuilder.append("\n\n")
                }
            }

            // More than one entry in typeItemList triggers the expense statistics line. It lists
            // each selected section's rounded total and the grand total, then adds fuel or energy
            // statistics when section 1 is selected.
            if(typeItemList.size > 1){
                var localLog = StringBuilder()
                // A quote opens here and closes after the Total value, so the per-section totals
                // form a single CSV cell.
                localLog.append(mContext.getString(R.string.ExpenseStatistics) + "\n" + "\"")
                if (typeItemList.contains(1)) {
                    if (isFuel) {
                        localLog.append(mContext.getString(R.string.Fuel) + ":" + unit + SystemUtil.roundToScale(fuelTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL) + " ")
                    } else {
                        localLog.append(mContext.getString(R.string.Energy) + ":" + unit + SystemUtil.roundToScale(fuelTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL) + " ")
                    }
                }

                if (typeItemList.contains(2)) {
                    localLog.append(mContext.getString(R.string.Service) + ":" + unit + SystemUtil.roundToScale(serviceTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL) + " ")

                }

                if (typeItemList.contains(3)) {
                    localLog.append(mContext.getString(R.string.Repair) + ":" + unit + SystemUtil.roundToScale(repairTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL) + " ")
                }

                if (typeItemList.contains(4)) {
                    localLog.append(mContext.getString(R.string.Other) + ":" + unit + SystemUtil.roundToScale(otherTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL) + " ")
                }
                // The grand total adds all four totals. Unselected sections are still 0.0.
                localLog.append(mContext.getString(R.string.Total) + unit + SystemUtil.roundToScale((fuelTotalCost + serviceTotalCost + repairTotalCost + otherTotalCost).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL) + "\"\n\n\n")

                if (typeItemList.contains(1)) {
                    // Example: economy entries [8.0, -1.0, 10.0] give sum 18.0 and count 2, so the
                    // average is 9.0. The same guard covers the cost-per-distance average.
                    if (fuelEconomyListSize > 0) {
                        averFuelComoy = SystemUtil.roundByScale((zFuelEconomy /fuelEconomyListSize).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                        avergCostKm = SystemUtil.roundByScale((costKm /costSize).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    }
                    // Average cost per day is the fuel total divided by the day count. Example:
                    // 300 over "30" gives 10. The total volume is printed with Double.toString and
                    // is not rounded.
                    if (isFuel) {
                        localLog.append(
                            mContext.getString(R.string.FuelStatistics) + "\n" + mContext.getString(
                                R.string.Tota
                            ) + " " + volumeUnit + ":" + fuelTotalChargeVolume.toString() + fuelUnit
                                    + "  " + mContext.getString(R.string.TotalDistance) + totalDistance.toInt() + odomterUnit
                                    + "  " + mContext.getString(R.string.Totaldays) + timeTotalDay + "  " + mContext.getString(
                                R.string.Avgcostday
                            ) +
                                    unit + SystemUtil.roundByScale((fuelTotalCost / timeTotalDay.toInt()).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL).toString()
                                    + "   " + String.format(mContext.getString(R.string.Avgco), fuelEcononmyUnit + ":") +
                                    averFuelComoy
                                    + "  " + String.format(
                                mContext.getString(R.string.Avgcost),
                                odomterUnit + ":"
                            )
                                    + unit + avergCostKm + "\n\n\n"
                        )
                    } else {
                        // The energy statistics follow the same order as the fuel ones, but total
                        // reading replaces total volume and no volume label is printed.
                        localLog.append(
                            mContext.getString(R.string.EnergyStatistics) + "\n" + mContext.getString(
                                R.string.TotalReading
                            ) + fuelTotalChargeVolume.toString() + fuelUnit + "  " + mContext.getString(
                                R.string.TotalDistance
                            ) + totalDistance.toInt() + odomterUnit + "  " + mContext.getString(
                                R.string.Totaldays
                            ) + timeTotalDay + "  " + mContext.getString(R.string.Avgcostday) +
                                    unit + SystemUtil.roundByScale((fuelTotalCost / timeTotalDay.toInt()).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL).toString()
                                    + "   " + String.format(mContext.getString(R.string.Avgco), fuelEcononmyUnit + ":") +
                                    averFuelComoy
                                    + "  " + String.format(
                                mContext.getString(R.string.Avgcost),
                                odomterUnit + ":"
                            )
                                    + unit + avergCostKm + "\n\n\n"
                        )
                    }
                }



                // Each token is replaced by this auto's values. A section that was not selected
                // has no token in the text, so its replacement changes nothing.
                var csvstrVer2 = strBuilder.toString()
                    .replace(
                        placeholderArray[0], localLog.toString()
                    )
                    .replace(
                        placeholderArray[1],
                        SystemUtil.roundToScale(fuelTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    )
                    .replace(
                        placeholderArray[2],
                        SystemUtil.roundToScale(serviceTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    )
                    .replace(
                        placeholderArray[3],
                        SystemUtil.roundToScale(repairTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    ).replace(
                        placeholderArray[4],
                        SystemUtil.roundToScale(otherTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    )

                // The builder's contents are swapped for the replaced text, so the next auto
                // appends after an already-finished block.
                strBuilder.clear()
                strBuilder.append(csvstrVer2)
            }else{
                // With a single selected section that is section 1, only the fuel or energy
                // statistics replace placeholderArray[0]. No expense total line is written.
                if (typeItemList.contains(1)) {
                    if (fuelEconomyListSize > 0) {
                        averFuelComoy = SystemUtil.roundByScale((zFuelEconomy /fuelEconomyListSize).toString(),ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                        avergCostKm = SystemUtil.roundByScale((costKm /costSize).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    }
                    var localLog = StringBuilder()
                    if (isFuel) {
                        localLog.append(mContext.getString(R.string.FuelStatistics) + "\n" + mContext.getString(
                            R.string.Tota
                        ) + volumeUnit + ":" + fuelTotalChargeVolume.toString() + fuelUnit
                                + "  " + mContext.getString(R.string.TotalDistance) + totalDistance.toInt() + odomterUnit
                                + "  " + mContext.getString(R.string.Totaldays) + timeTotalDay + "  " + mContext.getString(
                            R.string.Avgcostday
                        ) +
                                unit + SystemUtil.roundByScale(
                            (fuelTotalCost / timeTotalDay.toInt()).toString(),
                            ztB_SETTINGS.zCOSTDIGITALDECIMAL
                        ).toString()
                                + "   " + String.format(
                            mContext.getString(R.string.Avgco),
                            fuelEcononmyUnit + ":"
                        ) +
                                averFuelComoy
                                + "  " + String.format(
                            mContext.getString(R.string.Avgcost),
                            odomterUnit + ":"
                        )
                                + unit + avergCostKm + "\n\n\n"
                        )
                    } else {
                        localLog.append(mContext.getString(R.string.EnergyStatistics) + "\n" + mContext.getString(
                            R.string.TotalReading
                        ) + fuelTotalChargeVolume.toString()
                                + fuelUnit + "  " + mContext.getString(R.string.TotalDistance) + totalDistance.toInt() + odomterUnit + "  " + mContext.getString(
                            R.string.Totaldays
                        ) + timeTotalDay
                                + "  " + mContext.getString(R.string.Avgcostday) +
                                unit + SystemUtil.roundByScale(
                            (fuelTotalCost / timeTotalDay.toInt()).toString(),
                            ztB_SETTINGS.zCOSTDIGITALDECIMAL
                        ).toString()
                                + "   " + String.format(
                            mContext.getString(R.string.Avgco),
                            fuelEcononmyUnit + ":"
                        ) +
                                averFuelComoy
                                + "  " + String.format(
                            mContext.getString(R.string.Avgcost),
                            odomterUnit + ":"
                        )
                                + unit + avergCostKm + "\n\n\n"
                        )
                    }

                    // The token replacements are the same as in the multi-section branch above.
                    var csvstrVer2 = strBuilder.toString()
                        .replace(
                            placeholderArray[0], localLog.toString()
                        )
                        .replace(
                            placeholderArray[1],
                            SystemUtil.roundToScale(
                                fuelTotalCost.toString(),
                                ztB_SETTINGS.zCOSTDIGITALDECIMAL
                            )
                        )
                        .replace(
                            placeholderArray[2],
                            SystemUtil.roundToScale(
                                serviceTotalCost.toString(),
                                ztB_SETTINGS.zCOSTDIGITALDECIMAL
                            )
                        )
                        .replace(
                            placeholderArray[3],
                            SystemUtil.roundToScale(
                                repairTotalCost.toString(),
                                ztB_SETTINGS.zCOSTDIGITALDECIMAL
                            )
                        ).replace(
                            placeholderArray[4],
                            SystemUtil.roundToScale(
                                otherTotalCost.toString(),
                                ztB_SETTINGS.zCOSTDIGITALDECIMAL
                            )
                        )

                    strBuilder.clear()
                    strBuilder.append(csvstrVer2)
                }else{
                    // A single non-fuel section, or an empty typeItemList, removes
                    // placeholderArray[0] entirely, so no statistics block is written.
                    var csvstr = strBuilder.toString()
                        .replace(placeholderArray[0], ("" ))
                        .replace(
                            placeholderArray[1],
                            SystemUtil.roundToScale(fuelTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                        )
                        .replace(
                            placeholderArray[2],
                            SystemUtil.roundToScale(serviceTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                        )
                        .replace(
                            placeholderArray[3],
                            SystemUtil.roundToScale(repairTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                        ).replace(
                            placeholderArray[4],
                            SystemUtil.roundToScale(otherTotalCost.toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                        )
                    strBuilder.clear()
                    strBuilder.append(csvstr)
                }
            }
        }

        // The write runs on a new thread after all autos are built. creatCsv returns before the
        // file is written, and callers get no completion or failure signal because every exception
        // is only printed.
        Thread() {
            //File hosting
            var Dir = File("/data/data/com.velrevio.autoexpense/files");
            if (!Dir.exists()) {
                try {
                    Dir.mkdir();
                } catch (e: Exception) {
                    e.printStackTrace();
                }
            }
            //MakeFileName
            var _Write = File("/data/data/com.velrevio.autoexpense/files" + File.separator + fileName + ".csv");
            // createNewFile is only attempted when the file is missing. The FileOutputStream below
            // truncates an existing file before writing.
            if (!_Write.exists()) {
                try {
                    _Write.createNewFile()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
            var fw: FileOutputStream? = null
            var csvString = strBuilder.toString()
            try {
                fw = FileOutputStream(_Write)
                try {
                    // The whole text is encoded as UTF-8 and written in a single call.
                    var csvByte = csvString.toByteArray(charset("UTF-8"))
                    fw.write(csvByte)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }.start()

    }

    /**
     * Takes the per-fill economy and cost-per-distance lists of this auto and adds every non-negative
     * entry into the sums and counts used for its averages. Negative entries mark values that
     * cannot be computed and are left out.
     */
    fun getFuelEconomy(ztB_AUTO: ZTB_AUTO, startTime: Long, endTime: Long) {
        // Built with the current zfueleconomyunit, so creatCsv sets the unit fields for this auto
        // before calling this method.
        var fuelEconomyUtils = FuelEcomomyUtils(
            mySqliteOpenHelper,
            ztB_AUTO,
            ztB_SETTINGS,
            zfueleconomyunit
        )
        // isFuel picks between the volume-based and the energy-based calculation over the same
        // inclusive time range.
        if (isFuel) {
            fuelEconomyUtils.getFuelEconomy(startTime, endTime)
        } else {
            fuelEconomyUtils.getEnergyEconomy(startTime, endTime)
        }
        costKmList = fuelEconomyUtils.costKmList
        zFuelEconomyList = fuelEconomyUtils.zFuelEconomyList
        // The sums and counts are cleared so one auto's averages never include another auto's
        // entries.
        costKm = 0.0
        costSize = 0
        zFuelEconomy = 0.0
        fuelEconomyListSize = 0

        costKmList.forEach {
            // Only entries at or above 0 are counted. Example: [2.0, -1.0, 4.0] gives costKm 6.0
            // and costSize 2.
            if(it!! >= 0){
                costSize ++
                costKm += it
            }
        }

        zFuelEconomyList.forEach {
            if(it!! >=0){
                fuelEconomyListSize ++
                zFuelEconomy+=it
            }
        }

    }

    /**
     * Converts milliseconds to whole days, rounding up. Example: 90000000 ms is about 1.04 days
     * and gives "2". Exactly 0 gives "0", which creatCsv replaces with "1".
     */
    fun timeToDay(time: Double): String {
        val timeUp = (Math.ceil(time / (1000 * 24 * 60 * 60)).toInt()).toString() + ""
        return timeUp
    }

    /**
     * Left-pads the odometer with zeros to six characters. Example: 123 becomes "000123". Values
     * of six or more digits are returned unchanged, and -5 becomes "0000-5".
     */
    fun getOdometerString(odomter: Int): String {
        var result = odomter.toString()
        if(result.length < 6){
            // At most six passes, stopping as soon as the length reaches six.
            for(index in 0..5){
                if (result.length < 6){
                    result = "0" + result
                }else{
                    break
                }
            }
        }
        return result
    }



}
