/*
 * Builds an HTML expense report for the chosen autos from records read through MySqliteOpenHelper,
 * returns it as a string and writes a copy to an .html file on a background thread. initData must
 * run before creatHtml because it sets the lateinit type lists, settings, units and decimal places
 * that creatHtml reads. creatHtml appends to the shared stringBuilder one auto at a time: a
 * header, a summary marker, then one table per chosen record kind whose title ends with a total
 * marker. When an auto is finished, the accumulated text is rebuilt with those markers replaced by
 * the statistics block and the rounded totals. timeToDay and getOdometerString format the day
 * count and the odometer cells.
 */
package com.velrevio.autoexpense.autoutils

import android.content.Context
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.getMoneyNumSize
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.nio.charset.Charset
import java.text.SimpleDateFormat

/**
 * The helper supplies every record and type list, context supplies localized strings and resource
 * arrays, sendFlag adds a Note column to every table when true, and fileName is the base name of
 * the written .html file.
 */
class HtmlUtils(
    var mySqliteOpenHelper: MySqliteOpenHelper,
    var context: Context,
    var sendFlag: Boolean,
    var fileName: String
) {

    /**
     * Holds the whole document while creatHtml runs and is read again by the writer thread after
     * it returns. creatHtml does not clear it on entry, so a second call on the same instance
     * appends after the earlier output.
     */
    internal var stringBuilder: StringBuilder = StringBuilder()
    /**
     * Marker strings from R.array.placeholderArray: index 0 marks where each auto's statistics go,
     * and 1 to 4 mark the fuel, service, repair and other totals in the table titles. creatHtml
     * reads indices up to 4, so the array needs at least five entries.
     */
    lateinit var placeholderArray: Array<String>
    /**
     * Formats every Date cell; set once in initData from DateFormatUtils.
     */
    lateinit var dateFormat: SimpleDateFormat
    /**
     * All fuel types, searched by primary key for names that fuelNameList does not cover.
     */
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    /**
     * Split rows for services and repairs, filtered per record by zREL_SERVICE or zREL_REPAIR when
     * that record's zSPLITTYPE is not 0.
     */
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    /**
     * Settings row supplying the odometer unit, the fuel unit, the economy unit index and the
     * decimal places for cost, volume, price and economy values.
     */
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    /**
     * The unit labels below, except odomterUnit, are overwritten for each auto in creatHtml
     * according to its fuel or energy kind and the settings.
     */
    var fuelEcononmyUnit = ""
    var fuelUnit = ""
    var volumeUnit = ""
    /**
     * Currency symbol of the auto being rendered; it prefixes every money value in that auto's
     * tables and statistics.
     */
    var moneyUnit = ""
    var odomterUnit = ""
    /**
     * Display names of the system fuel types in their list order; a record whose zREL_FUELTYPE
     * lies between 1 and the list size indexes it one-based.
     */
    lateinit var fuelNameList: ArrayList<String>
    /**
     * Set false while rendering an auto whose zATTRIBUTE1 parses to 0, which switches the tables,
     * units and statistics to the energy layout.
     */
    var isFuel = true
    /**
     * Index into the chosen economy unit array for the current auto; it is also passed to
     * FuelEcomomyUtils.
     */
    var zfueleconomyunit = 0
    /**
     * Decimal places for energy readings; stays 2 unless initData parses another value from the
     * settings.
     */
    var readingDecimal = 2
    /**
     * Decimal places for energy consumption values and their average; stays 2 unless initData
     * parses another value.
     */
    var consumptionDecimal = 2


    /**
     * Loads the lookups once, so that the per-record loops in creatHtml only filter in memory and
     * never query the helper again for types or settings.
     */
    fun initData() {
        dateFormat = DateFormatUtils.getYeartoDay(context, true)
        fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()

        // Keeps only types whose zTYPEFORSYSTEM is 1 and resolves each stored name through
        // SystemUtil.getResId; the filtered order is kept because record type ids index this list
        // one-based.
        fuelNameList =
            fuelTypeList.filter { it.zTYPEFORSYSTEM == 1 }.map {
                SystemUtil.getResId(
                    it.zTYPENAME,
                    context
                )
            } as ArrayList<String>

        // Service, repair and other type lists provide the type names shown in each row, matched
        // against the record's related key.
        serviceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()
        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // An odometer unit of 0 selects the km label and any other value mi; the label feeds the
        // distance total and the cost-per-distance captions.
        if (ztB_SETTINGS.zODOMETERUNIT == 0) {
            odomterUnit = context.getString(R.string.km)
        } else {
            odomterUnit = context.getString(R.string.mi)
        }
        // All split rows are loaded here and filtered per parent record, rather than queried once
        // for every split record.
        spliteList = mySqliteOpenHelper.queryZTB_SPLITTYPE()
        // Must be loaded before creatHtml, which appends these markers and replaces them later.
        placeholderArray = context.resources.getStringArray(R.array.placeholderArray)

        try {
            // A null zATTRIBUTE1 throws on the non-null assertion and a non-numeric value throws
            // on toInt; both land in the catch and keep the default of 2.
            readingDecimal = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE1!!).toInt()
        } catch (e: Exception) {
            readingDecimal = 2
        }

        try {
            // Same parsing and fallback for consumption decimals, read from zATTRIBUTE2.
            consumptionDecimal = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE2!!).toInt()
        } catch (e: Exception) {
            consumptionDecimal = 2
        }

    }

    /**
     * autoItemList holds one-based positions into autoList, where 0 means skip; typeItemList holds
     * record kinds, 1 for fuel or energy, 2 services, 3 repairs and 4 others. startTime and
     * endTime bound record dates inclusively, compared with StorageTime.getTime of each zDATE.
     * Returns the finished markup and starts a thread that writes the same text to disk.
     */
    fun creatHtml(
        autoItemList: ArrayList<Int>, typeItemList: ArrayList<Int>, autoList: ArrayList<ZTB_AUTO>,
        startTime: Long, endTime: Long
    ): String {
        // Document head and CSS: summarytable_td1 to td4 style the label cells of the statistics
        // rows and the same names with a trailing 1 style their value cells, while datatable,
        // title_td, text_title, data_td and text_data style the record tables.
        stringBuilder
            .append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">" +
                    "<html xmlns=\"http://www.w3.org/1999/xhtml\">" +
                    "    <head>" +
                    "        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\" />" +
                    "        <title></title>" +
                    "        <style type=\"text/css\">" +
                    "            <!--" +
                    "            .summarytable{" +
                    "                border-collapse:collapse;" +
                    "            }" +
                    "        .summarytable_td1{" +
                    "            border: 1px #cccccc solid;" +
                    "            border-bottom: none;" +
                    "            border-right: none;" +
                    "        }" +
                    "        .summarytable_td11{" +
                    "            border: 1px #cccccc solid;" +
                    "            border-bottom: none;" +
                    "            border-left: none;" +
                    "        }" +
                    "        .summarytable_td2{" +
                    "            border: 1px #cccccc solid;" +
                    "            border-bottom: none;" +
                    "            border-top: none;" +
                    "            border-right: none;" +
                    "        }" +
                    "        .summarytable_td21{" +
                    "            border: 1px #cccccc solid;" +
                    "            border-bottom: none;" +
                    "            border-top: none;" +
                    "            border-left: none;" +
                    "        }" +
                    "        .summarytable_td3{" +
                    "            border: 1px #cccccc solid;" +
                    "            border-right: none;" +
                    "        }" +
                    "        .summarytable_td31{" +
                    "            border: 1px #cccccc solid;" +
                    "            border-left: none;" +
                    "        }" +
                    "        .summarytable_td4{" +
                    "            border: 1px #cccccc solid;" +
                    "            border-top: none;" +
                    "            border-right: none;" +
                    "        }" +
                    "        .summarytable_td41{" +
                    "            border: 1px #cccccc solid;" +
                    "            border-left: none;" +
                    "            border-top: none;" +
                    "        }" +
                    "        .datatable{" +
                    "            border-collapse:collapse;" +
                    "        }" +
                    "        .datatable td{" +
                    "            border:1px #cccccc solid;" +
                    "        }" +
                    "        .text_title {" +
                    "            color: #FFFFFF" +
                    "        }" +
                    "        .text_data {" +
                    "            color: #000000" +
                    "        }" +
                    "        " +
                    "        .table_title {" +
                    "            color: #6A77F6;" +
                    "            font-size:18px;" +
                    "        }" +
                    "        .title_td{" +
                    "            background-color:#6A77F6;" +
                    "            text-align:center;" +
                    "        }" +
                    "        .data_td{" +
                    "            text-align:center;" +
                    "        }" +
                    "        " +
                    "        -->" +
                    "            </style>" +
                    "    </head>" +
                    "    <body>")


        // The totals live outside the auto loop. Each selected section overwrites its total for
        // every auto, and an unselected section sets or leaves its total at 0.0. Because
        // typeItemList is the same for every auto, fuel totals either get overwritten each time or
        // stay 0.
        var expensesTotal = 0.0
        var fuelTotal = 0.0
        var fuelVolumeTotal = 0.0
        var fuelCostperKmAll = 0.0
        // Counts of non-negative economy and cost-per-distance entries; they serve as the divisors
        // of the averages in the statistics block.
        var fuelCostperKmTotal = 0
        var fuelEconomyAll = 0.0
        var fuelEconomyTotal = 0
        var serviceTotal = 0.0
        var repairTotal = 0.0
        var otherTotal = 0.0



        // AUTOLIST  -  auto name/maker/Modal\purchasePrice\plates
        for (item in autoItemList.filter { it != 0 }) {
            // Positions are one-based, so an entry of 2 selects autoList[1]; entries of 0 were
            // removed by the filter above.
            val autoData = autoList[item - 1]
            // The third part of zCURRENCY, split on "--", becomes the symbol for this auto; a
            // value with fewer than three parts throws here.
            moneyUnit = autoData.zCURRENCY!!.split("--")[2]
            // Builds the text after the auto name: the first part present is preceded by " - " and
            // each later part by ", ". A make of "A", no model and a year of "2020" give " - A,
            // 2020".
            var autoMsg = StringBuilder()
            var recordTitle: StringBuilder
            if (!autoData.zMAKE.isNullOrEmpty()) {
                autoMsg = autoMsg.append(" - ").append(autoData.zMAKE)
            }
            if (!autoData.zMODAL.isNullOrEmpty()) {
                if (autoMsg.isNotEmpty()) autoMsg.append(", ") else autoMsg.append(" - ")
                autoMsg = autoMsg.append(autoData.zMODAL)
            }
            if (!autoData.zYEAR.isNullOrEmpty()) {
                if (autoMsg.isNotEmpty()) autoMsg.append(", ") else autoMsg.append(" - ")
                autoMsg.append(autoData.zYEAR)
            }
            // Purchase price, tax and plate are joined with four non-breaking spaces, and the
            // separator is added only when the line already has text; money values use the cost
            // decimals from the settings.
            recordTitle = StringBuilder()
            if (autoData.zPURCHASEPRICE.toString().isNotEmpty()) {
                recordTitle =
                    recordTitle.append(
                        context.getString(R.string.PurchasePric)
                            .plus(" ").plus(moneyUnit)
                            .plus(SystemUtil.roundToScale( autoData.zPURCHASEPRICE.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    )
            }
            if (autoData.zTAXES.toString().isNotEmpty()) {
                if (recordTitle.isNotEmpty()) recordTitle.append("&nbsp;&nbsp;&nbsp;&nbsp;")
                recordTitle =
                    recordTitle.append(
                        context.getString(R.string.Tax)
                            .plus(" ").plus(moneyUnit)
                            .plus(SystemUtil.roundToScale( autoData.zTAXES.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    )
            }
            // The plate is added only when it is neither null nor empty.
            if (autoData.zPLATES.isNullOrEmpty() == false) {
                if (recordTitle.isNotEmpty()) recordTitle.append("&nbsp;&nbsp;&nbsp;&nbsp;")
                recordTitle.append(context.getString(R.string.Plate).plus(" ").plus(autoData.zPLATES))
            }

            // The auto header is followed by the summary marker, which stays in place until all of
            // this auto's tables are built and the statistics can be computed.
            stringBuilder.append(
                "<p>" + context.getString(R.string.Autoinfo) + " " + autoData.zAUTONAME + autoMsg.toString() + "</p><p>" + recordTitle.toString() + "</p>"
            )
            stringBuilder.append(placeholderArray[0])

            // Shown instead of the averages when no non-negative economy entry was counted.
            var fuelUnskilled = context.getString(R.string.NA)
            var serviceUnskilled = context.getString(R.string.NA)

            //true--Fuel ,false--Energy
            if (autoData?.zATTRIBUTE1 != null && ParsePlistUtils().getPlistNum(autoData.zATTRIBUTE1!!).toInt() == 0) {
                val fueleconomyArray = context.resources.getStringArray(R.array.energrArray)
                zfueleconomyunit = 0
                // A null settings zATTRIBUTE keeps index 0 of the energy array.
                if (ztB_SETTINGS.zATTRIBUTE != null) {
                    zfueleconomyunit =
                        ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE!!).toInt()
                }
                fuelEcononmyUnit = fueleconomyArray[zfueleconomyunit]
                fuelUnit = "kW.h"

            } else {
                val fueleconomyArray = context.resources.getStringArray(R.array.fuelEcononmyArray)
                zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT
                fuelEcononmyUnit = fueleconomyArray[zfueleconomyunit]
                // A fuel unit of 0 or 1 shows gallons and any other value shows litres, both as
                // the short unit and as the volume header.
                if (ztB_SETTINGS.zFUELUNIT == 0 || ztB_SETTINGS.zFUELUNIT == 1) {
                    fuelUnit = "gal"
                    volumeUnit = context.getString(R.string.Gallon)
                } else {
                    fuelUnit = context.getString(R.string.L)
                    volumeUnit = context.getString(R.string.Liter)
                }
            }

            // Repeats the test above and stores it in the field that the record tables and the
            // statistics branch on.
            isFuel = if (autoData != null && autoData.zATTRIBUTE1 != null
                && ParsePlistUtils().getPlistNum(autoData?.zATTRIBUTE1!!).toInt() == 0)
                false
            else
                true

            // Defaults used by the statistics when no fuel records are selected or none fall in
            // the range: a distance of zero and one day, so the daily average divides by 1.
            var mileageTraveled = 0.0
            var totalValidDays = "1"

            // type Record fuel / energy
            if(typeItemList.contains(1)) {
                // Builds the economy helper for this auto. The fuel records are queried with
                // "ZDATE" and 1, then kept only when their date lies between startTime and
                // endTime, with both ends included.
                val fuelEconomyUtils = FuelEcomomyUtils(mySqliteOpenHelper, autoData, ztB_SETTINGS, zfueleconomyunit)
                val fuelRecordList = mySqliteOpenHelper.queryZTB_FUEL(autoData.z_PK, "ZDATE", 1)
                val fuelRecordTimeList = fuelRecordList.filter {  StorageTime.getTime(it.zDATE!!) >= startTime && StorageTime.getTime(it.zDATE!!) <= endTime }
                // Distance and day count come from the first and last kept records, so at least
                // one record must fall in the range.
                if (fuelRecordTimeList.isNotEmpty()) {
                    // zDATE differences are multiplied by 1000 before timeToDay divides by
                    // milliseconds per day. A gap of 216000 becomes 216000000 ms, which is 2.5
                    // days and rounds up to 3. A gap of 0 yields "0", which is replaced by "1".
                    val diffTime = fuelRecordTimeList[fuelRecordTimeList.size - 1].zDATE!! - fuelRecordTimeList[0].zDATE!!
                    // Odometer 12000 on the first kept record and 12450 on the last give a
                    // distance of 450.
                    mileageTraveled =
                        fuelRecordTimeList[fuelRecordTimeList.size - 1].zODOMETER - fuelRecordTimeList[0].zODOMETER
                    totalValidDays = timeToDay(diffTime.toDouble()*1000)
                    if (totalValidDays.toInt() == 0) totalValidDays = "1"
                }


                // Fuel path: it fills the economy lists for the range, writes the table header and
                // then writes one row per kept record.
                if (isFuel) {
                    // Must run before the lists are read, because this call fills zFuelEconomyList
                    // and costKmList for the given range.
                    fuelEconomyUtils.getFuelEconomy(startTime, endTime)
                    val fuelEconomyList = fuelEconomyUtils.zFuelEconomyList
                    val costPerKmList = fuelEconomyUtils.costKmList
                    // The table title ends with the fuel total marker, which is later replaced by
                    // the rounded fuelTotal.
                    stringBuilder.append("<table width=\"700\" class=\"datatable\">" +
                            "            <font class=\"table_title\">"+autoData.zAUTONAME+" - "+context.getString(R.string.Fuels)+": "+moneyUnit+placeholderArray[1] + "</font></br>")
                    // note
                    var noteString = ""
                    // With sendFlag, a Note header is added here and each row adds a matching note
                    // cell, so that the columns stay aligned.
                    if (sendFlag) {
                        noteString =
                            "<td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Note) + "</font></td>"
                    }
                    // Ten columns, or eleven with notes: date, odometer, volume, price, cost, fuel
                    // type, tank status, remaining fuel, economy in the current unit and cost per
                    // odometer unit.
                    stringBuilder.append(
                        " <tr>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Date) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Odomete) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + volumeUnit + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.FuelPrice) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Cost) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.FuelTyp) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.TankStatu) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.FuelRemainin) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + fuelEcononmyUnit + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">Cost/" + odomterUnit + "</font></td>" + noteString + "" +
                                "            </tr>"
                    )
                    // Sums and counts are taken before the alignment loop below, so the 0.0 and
                    // duplicated entries it inserts never enter the averages. Negative entries are
                    // skipped: [8.0, -1.0, 6.0] gives a sum of 14.0 and a count of 2, an average
                    // of 7.0.
                    var fuelEconomySum = 0.0
                    var fuelEconomyCount = 0
                    var costperKmSum = 0.0
                    var costperKmCount = 0
                    for (item in fuelEconomyList) {
                        if (item.toDouble() >= 0) {
                            fuelEconomyCount++
                            fuelEconomySum += item.toDouble()
                        }
                    }
                    for (item in costPerKmList) {
                        if (item.toDouble() >= 0) {
                            costperKmCount++
                            costperKmSum += item.toDouble()
                        }
                    }
                    // align the economy lists with reset and unknown-remaining records
                    for (i in fuelRecordTimeList.indices) {
                        // A reset record at index i inserts 0.0 at i - 1 and shifts the later
                        // entries one place right. A record with unknown remaining fuel copies the
                        // previous entry into index i. Both cases need i above 0 and i - 1 inside
                        // the list, and both change the helper's lists in place so that they
                        // follow the record indices used by the rows.
                        if (fuelRecordTimeList[i].zRESET == 1) {
                            if (i != 0 && i - 1 < fuelEconomyList.size) {
                                fuelEconomyList.add(i - 1, 0.0)
                                costPerKmList.add(i - 1, 0.0)
                            }
                        } else {
                            if (fuelRecordTimeList[i].zREMAININGUNKNOWN == 1 && i != 0 && i - 1 < fuelEconomyList.size ) {
                                fuelEconomyList.add(i, fuelEconomyList[i - 1].toDouble())
                                costPerKmList.add(i, costPerKmList[i - 1].toDouble())
                            }
                        }
                    }


                    // Cost and fuel charge of every kept record are summed here, independent of
                    // whether the record has an economy entry.
                    var recordSum = 0.0
                    var fuelSum = 0.0
                    fuelRecordTimeList.forEach { fuelEntity ->
                        recordSum += fuelEntity.zCOST
                        fuelSum += fuelEntity.zFUELCHARGE
                        // inx picks this record's entries from the aligned lists; a record past
                        // the end of the lists leaves both cells empty.
                        val inx = fuelRecordTimeList.indexOf(fuelEntity)
                        var fueleconomy = ""
                        var costperkm = ""
                        val remaningfuel: Double
                        var fuelName = ""
                        val fuelStatus: String
                        if (inx < fuelEconomyList.size) {
                            // if the next record is a reset, fuel eco and cost per km stay ""
                            if (!(inx+1 < fuelRecordTimeList.size && fuelRecordTimeList[inx+1].zRESET ==1) && fuelEconomyList[inx].toDouble() >= 0)
                                // Negative values also leave the cell empty. Shown economy is
                                // rounded to the economy decimals, and cost per distance to the
                                // cost decimals with the currency prefix.
                                fueleconomy = SystemUtil.roundToScale(fuelEconomyList[inx].toDouble().toString(), ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                            if (!(inx+1 < fuelRecordTimeList.size && fuelRecordTimeList[inx+1].zRESET ==1) && costPerKmList[inx].toDouble() >= 0)
                                costperkm = "$moneyUnit".plus(SystemUtil.roundToScale(costPerKmList[inx].toDouble().toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                        }

                        // Ids from 1 to the size of fuelNameList index the system names one-based.
                        // On the fuel path, other ids are looked up by primary key in
                        // fuelTypeList, and first() throws if no type matches. Other records keep
                        // an empty name.
                        if(fuelEntity.zREL_FUELTYPE <= fuelNameList.size && fuelEntity.zREL_FUELTYPE != 0)
                            fuelName = fuelNameList[fuelEntity.zREL_FUELTYPE - 1]
                        else if (isFuel)
                        {
                            fuelName = fuelTypeList.filter { it.z_PK ==  fuelEntity.zREL_FUELTYPE }.first().zTYPENAME!!
                        }

                        // A full tank shows the capacity minus this charge, so a zOILVOLUME of 50
                        // and a charge of 30 give 20. A partial fill shows the stored remaining
                        // value. The zREL_ fields are used when isFuel is false.
                        remaningfuel = if (fuelEntity.zTANKSTATUS == 1) {
                            if (isFuel) autoData.zOILVOLUME - fuelEntity.zFUELCHARGE
                            else autoData.zREL_OILVOLUME - fuelEntity.zREL_ZFUELCHARGE
                        } else {
                            if (isFuel) fuelEntity.zREMAINING
                            else fuelEntity.zRELREMAINING
                        }
                        // A tank status of 1 reads Full and any other value reads Partial.
                        fuelStatus = if (fuelEntity.zTANKSTATUS == 1) context.getString(R.string.Full)
                        else context.getString(R.string.Partial)
                        // Rounded to the volume decimals with the fuel unit appended, unless the
                        // record marks the remaining amount as unknown; then the localized Unknown
                        // text replaces it.
                        var remainingStr = "${SystemUtil.roundToScale(remaningfuel.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)}${fuelUnit}"
                        if(fuelEntity.zREMAININGUNKNOWN == 1 ) {
                            remainingStr = context.getString(R.string.Unknown)
                        }

                        var noteStr = ""
                        if (sendFlag) {
                            var tableNoteString = ""
                            // A null or empty note gives an empty cell instead of no cell, which
                            // keeps the row as wide as the header.
                            if(fuelEntity.zNOTESTRING.isNullOrEmpty() == false) {
                                tableNoteString = fuelEntity.zNOTESTRING!!
                            }
                            noteStr = "<td class=\"data_td\"><font class=\"text_data\">$tableNoteString</font></td>"
                        }

                        // set table value item
                        stringBuilder.append(
                            "<tr>" +
                                    "                <td class=\"data_td\"><font class=\"text_data\">${dateFormat.format(StorageTime.getTime(fuelEntity.zDATE!!))}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">${getOdometerString(fuelEntity.zODOMETER.toInt())}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">${SystemUtil.roundToScale(fuelEntity.zFUELCHARGE.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)}${fuelUnit}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$moneyUnit${SystemUtil.roundToScale(fuelEntity.zFUELPRICE.toString(), ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$moneyUnit${SystemUtil.roundToScale(fuelEntity.zCOST.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$fuelName</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$fuelStatus</td>" +
                                    "                <td class=\"data_td\"><font class=\"text_data\">$remainingStr</font></td>" +
                                    "                <td class=\"data_td\"><font class=\"text_data\">$fueleconomy</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$costperkm</font></td>"+
                                    "$noteStr" +
                                    "            </tr>"
                        )


                    }
                    // This auto's fuel figures replace the previous auto's, so the statistics
                    // always describe the auto being rendered.
                    fuelTotal = recordSum
                    fuelVolumeTotal = fuelSum
                    fuelEconomyAll = fuelEconomySum
                    fuelEconomyTotal = fuelEconomyCount
                    fuelCostperKmAll = costperKmSum
                    fuelCostperKmTotal = costperKmCount
                } else // means  energy record
                {
                    // Energy path: the same flow as the fuel path, but economy comes from
                    // getEnergyEconomy and the amounts come from zREL_ZFUELCHARGE.
                    fuelEconomyUtils.getEnergyEconomy(startTime, endTime)
                    val fuelEconomyList = fuelEconomyUtils.zFuelEconomyList
                    val costPerKmList = fuelEconomyUtils.costKmList

                    // Counted before alignment, as on the fuel path, and negative entries are
                    // skipped in the same way.
                    var fuelEconomySum = 0.0
                    var fuelEconomyCount = 0
                    var costperKmSum = 0.0
                    var costperKmCount = 0
                    for (item in fuelEconomyList) {
                        if (item.toDouble() >= 0) {
                            fuelEconomyCount++
                            fuelEconomySum += item.toDouble()
                        }
                    }
                    for (item in costPerKmList) {
                        if (item.toDouble() >= 0) {
                            costperKmCount++
                            costperKmSum += item.toDouble()
                        }
                    }

                    // align the economy lists with reset and unknown-remaining records
                    for (i in fuelRecordTimeList.indices) {
                        // Same alignment as the fuel path: a reset inserts 0.0 one place earlier,
                        // and unknown remaining energy repeats the previous entry.
                        if (fuelRecordTimeList[i].zRESET == 1) {
                            if (i != 0 && i - 1 < fuelEconomyList.size) {
                                fuelEconomyList.add(i - 1, 0.0)
                                costPerKmList.add(i - 1, 0.0)
                            }
                        } else {
                            if (fuelRecordTimeList[i].zREMAININGUNKNOWN == 1 && i != 0 && i - 1 < fuelEconomyList.size) {
                                fuelEconomyList.add(i, fuelEconomyList[i - 1].toDouble())
                                costPerKmList.add(i, costPerKmList[i - 1].toDouble())
                            }
                        }
                    }


                    // The title carries the same total marker as the fuel table, so the later
                    // replacement fills in the energy cost total.
                    stringBuilder.append("<table width=\"700\" class=\"datatable\">" +
                            "            <font class=\"table_title\">"+autoData.zAUTONAME+" - "+context.getString(R.string.Energies)+": "+moneyUnit+placeholderArray[1] + "</font></br>")
                    // note
                    var noteString = ""
                    if (sendFlag) {
                        noteString =
                            "<td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Note) + "</font></td>"
                    }
                    // Nine columns, or ten with notes: date, odometer, reading, price, cost,
                    // stored energy percentage, computed remaining percentage, consumption and
                    // cost per odometer unit.
                    stringBuilder.append(
                        " <tr>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Date) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Odomete) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Readin) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.CostkWh)+"</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + context.getString(R.string.Cost) + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.EnergyPercenta)+"</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.EnergyRemaining)+"</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">" + fuelEcononmyUnit + "</font></td>" +
                                "                <td class=\"title_td\"><font class=\"text_title\">Cost/" + odomterUnit + "</font></td>" + noteString + "" +
                                "            </tr>"
                    )

                    var recordSum = 0.0
                    var fuelSum = 0.0
                    fuelRecordTimeList.forEach { fuelEntity ->
                        recordSum += fuelEntity.zCOST
                        // Energy readings, not fuel volume, are summed into fuelSum and later
                        // shown as the total reading.
                        fuelSum += fuelEntity.zREL_ZFUELCHARGE
                        val inx = fuelRecordTimeList.indexOf(fuelEntity)
                        var fueleconomy = ""
                        var costperkm = ""
                        if (inx < fuelEconomyList.size) {
                            // Unlike the fuel path, negative values are shown; only a following
                            // reset record empties these cells. Consumption is rounded with
                            // consumptionDecimal.
                            if (!(inx+1 < fuelRecordTimeList.size && fuelRecordTimeList[inx+1].zRESET ==1))
                                fueleconomy = SystemUtil.roundToScale(fuelEconomyList[inx].toDouble().toString(), consumptionDecimal)
                            if (!(inx+1 < fuelRecordTimeList.size && fuelRecordTimeList[inx+1].zRESET ==1))
                                costperkm = "$moneyUnit".plus(SystemUtil.roundToScale(costPerKmList[inx].toDouble().toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                        }

                        // remaining energy in percent of the battery capacity
                        val energyRemain = try {
                            // Percentage left after this charge: a capacity of 60 parsed from
                            // zATTRIBUTE2 and a charge of 45 give 100 * 15 / 60 = 25, truncated to
                            // an Int. A null or unparseable capacity lands in the catch and shows
                            // 0.
                            val capacity = ParsePlistUtils().getPlistNum(autoData.zATTRIBUTE2!!).toDouble()
                            (100 * ((capacity - fuelEntity.zREL_ZFUELCHARGE) / capacity)).toInt().toString()
                        } catch (e: Exception) {
                            "0"
                        }

                        // Note cell built as on the fuel path, empty when the note is null or
                        // blank.
                        var noteStr = ""
                        if (sendFlag) {
                            var tableNoteString = ""
                            if(fuelEntity.zNOTESTRING.isNullOrEmpty() == false) {
                                tableNoteString = fuelEntity.zNOTESTRING!!
                            }
                            noteStr = "<td class=\"data_td\"><font class=\"text_data\">$tableNoteString</font></td>"
                        }

                        // set table value item
                        stringBuilder.append(
                            "<tr>" +
                                    "                <td class=\"data_td\"><font class=\"text_data\">${dateFormat.format(StorageTime.getTime(fuelEntity.zDATE!!))}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">${getOdometerString(fuelEntity.zODOMETER.toInt())}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">${SystemUtil.roundToScale(fuelEntity.zREL_ZFUELCHARGE.toString(), readingDecimal)}${fuelUnit}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$moneyUnit${SystemUtil.roundToScale(fuelEntity.zFUELPRICE.toString(), ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$moneyUnit${SystemUtil.roundToScale(fuelEntity.zCOST.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">${fuelEntity.zRELREMAINING.toInt()}%</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$energyRemain"+"%</td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$fueleconomy</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">$costperkm</font></td>"+
                                    "$noteStr" +
                                    "            </tr>"
                        )

                    }
                    // Overwrites the same totals as the fuel path; only one of the two paths runs
                    // for each auto.
                    fuelTotal = recordSum
                    fuelVolumeTotal = fuelSum
                    fuelEconomyAll = fuelEconomySum
                    fuelEconomyTotal = fuelEconomyCount
                    fuelCostperKmAll = costperKmSum
                    fuelCostperKmTotal = costperKmCount
                }

                // Closes whichever fuel or energy table was opened above.
                stringBuilder.append("</table>")
            }

            // type Record Services
            if(typeItemList.contains(2)) {
                // Services table; its title ends with the service total marker.
                stringBuilder.append("<table width=\"700\" class=\"datatable\"> <font class=\"table_title\">"+autoData.zAUTONAME+" - "+context.getString(R.string.Services)+": "+moneyUnit+placeholderArray[2]+"</font></br>")
                //ztb_serivce(service) sum
                val serviceList = mySqliteOpenHelper.queryZTB_SERVICE(autoData.z_PK, "ZDATE", 1)
                    .filter { StorageTime.getTime(it.zDATE!!) >= startTime && StorageTime.getTime(it.zDATE!!) <= endTime }


                // Sums the zCOST of every kept service, split or not; split amounts are never
                // added to this total.
                var costTotal = 0.0
                var noteString = ""
                // The Note header is added only with sendFlag, matching the note cell added to
                // each row.
                if (sendFlag) noteString = "<td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Note)+"</font></td>"
                stringBuilder.append(
                        "<tr>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Date) +"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Odomete)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.ServiceTyp)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Cost)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.LaborCost)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.TotalCosts)+"</font></td>" + noteString +
                        "            </tr>")

                // A zSPLITTYPE of 0 renders one row with the service's own type and amounts. Any
                // other value renders one row for each split row whose zREL_SERVICE equals this
                // service's key, and each of those rows repeats the parent's date, odometer and
                // note.
                serviceList.forEach { serviceItem ->
                    costTotal += serviceItem.zCOST
                    var noteStr = ""
                    if (sendFlag) {
                        var tableNoteString = ""
                        if(serviceItem.zNOTESTRING.isNullOrEmpty() == false) {
                            tableNoteString = serviceItem.zNOTESTRING!!
                        }
                        noteStr = "<td class=\"data_td\"><font class=\"text_data\">$tableNoteString</td>"
                    }
                    if(serviceItem.zSPLITTYPE == 0)
                    {
                        // The type name is found by primary key; first() throws if no service type
                        // matches.
                        var serviceName = serviceTypeList.filter { it.z_PK == serviceItem.zREL_SERVICETYPE }.first().zTYPENAME
                        var labourAmount = if(serviceItem.zATTRIBUTE != null) serviceItem.zATTRIBUTE!!.toDouble() else 0.0
                        var materialAmount = if(serviceItem.zATTRIBUTE1 != null) serviceItem.zATTRIBUTE1!!.toDouble() else 0.0
                        stringBuilder.append(
                            "<tr>" +
                                "                <td class=\"data_td\"><font class=\"text_data\">${dateFormat.format(StorageTime.getTime(serviceItem.zDATE!!))}</font></td>"+
                                "                <td class=\"data_td\"><font class=\"text_data\">${getOdometerString(serviceItem.zODOMETER.toInt())}</font></td>" +
                                "                <td class=\"data_td\"><font class=\"text_data\">$serviceName</font></td>"+
                                "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(labourAmount, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>" +
                                "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(materialAmount, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>" +
                                "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(serviceItem.zCOST, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>$noteStr" +
                                "            </tr>")
                    }
                    else
                    {
                        // A split service with no matching split rows adds no row, although its
                        // zCOST is still counted in the total.
                        val spliteItemList = spliteList.filter{it.zREL_SERVICE == serviceItem.z_PK}
                        spliteItemList.forEach { splitItem ->
                            var serviceName = serviceTypeList.filter { it.z_PK == splitItem.zREL_SERVICETYPE }.first().zTYPENAME
                            var labourAmount = if(splitItem.zATTRIBUTE != null) splitItem.zATTRIBUTE!!.toDouble() else 0.0
                            var materialAmount = if(splitItem.zATTRIBUTE1 != null) splitItem.zATTRIBUTE1!!.toDouble() else 0.0
                            stringBuilder.append(
                                "<tr>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">${dateFormat.format(StorageTime.getTime(serviceItem.zDATE!!))}</font></td>"+
                                        "                <td class=\"data_td\"><font class=\"text_data\">${getOdometerString(serviceItem.zODOMETER.toInt())}</font></td>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">$serviceName</font></td>"+
                                        "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(labourAmount, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(materialAmount, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(splitItem.zAMOUNT, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>$noteStr" +
                                        "            </tr>")
                        }
                    }
                }

                // Kept for the summary rows and for the replacement of the service marker.
                serviceTotal = costTotal
                stringBuilder
                    .append("</table></br>")
            }
            else
            {
                // Keeps the total at 0.0 when services are not selected, so the summary sum and
                // the markers get zero.
                serviceTotal = 0.0
            }


            // type Record repairs
            if(typeItemList.contains(3))
            {
                // The repairs table mirrors the services table, using repair types and zREL_REPAIR
                // for the split rows.
                stringBuilder.append("<table width=\"700\" class=\"datatable\">" +
                        "            <font class=\"table_title\">"+autoData.zAUTONAME+" - "+context.getString(R.string.Repairs)+": "+moneyUnit+placeholderArray[3]+"</font></br>")
                //ztb_repair(repair) sum
                val repairList = mySqliteOpenHelper.queryZTB_REPAIR(autoData.z_PK, "ZDATE", 1)
                    .filter { StorageTime.getTime(it.zDATE!!) >= startTime && StorageTime.getTime(it.zDATE!!) <= endTime }
                // Sums the zCOST of every kept repair, whether it is split or not.
                var costTotal = 0.0

                var noteString = ""
                if (sendFlag) noteString = "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Note)+"</font></td>"
                stringBuilder.append(
                        "<tr>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Date) +"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Odomete)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.RepairTyp)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Cost)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.LaborCost)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.TotalCosts)+"</font></td>" +noteString +
                        "            </tr>")
                repairList.forEach { repairItem ->
                    costTotal += repairItem.zCOST
                    var noteStr = ""
                    if (sendFlag) {
                        var tableNoteString = ""
                        if(repairItem.zNOTESTRING.isNullOrEmpty() == false) {
                            tableNoteString = repairItem.zNOTESTRING!!
                        }
                        noteStr = "                <td class=\"data_td\"><font class=\"text_data\">$tableNoteString</td>"
                    }

                    // A zSPLITTYPE of 0 gives one row, and any other value gives one row per split
                    // row that points to this repair, with the date, odometer and note copied from
                    // the repair.
                    if(repairItem.zSPLITTYPE == 0)
                    {
                        // first() throws if no repair type has this key.
                        var repairName = repairTypeList.filter { it.z_PK == repairItem.zREL_REPAIRTYPE }.first().zTYPENAME
                        var labourAmount = if(repairItem.zATTRIBUTE != null) repairItem.zATTRIBUTE!!.toDouble() else 0.0
                        var materialAmount = if(repairItem.zATTRIBUTE1 != null) repairItem.zATTRIBUTE1!!.toDouble() else 0.0
                        stringBuilder.append(
                            "<tr>" +
                                    "                <td class=\"data_td\"><font class=\"text_data\">${dateFormat.format(StorageTime.getTime(repairItem.zDATE!!))}</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">${getOdometerString(repairItem.zODOMETER.toInt())}</font></td>" +
                                    "                <td class=\"data_td\"><font class=\"text_data\">$repairName</font></td>"+
                                    "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(labourAmount, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>" +
                                    "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(materialAmount, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>" +
                                    "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(repairItem.zCOST, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>$noteStr" +
                                    "            </tr>"
                        )
                    }
                    else
                    {
                        // Split rows are matched to this repair by key; amounts come from
                        // zATTRIBUTE, zATTRIBUTE1 and zAMOUNT of the split row.
                        val spliteItemList = spliteList.filter{it.zREL_REPAIR == repairItem.z_PK}
                        spliteItemList.forEach { splitItem ->
                            var repairName = repairTypeList.filter { it.z_PK == splitItem.zREL_REPAIRTYPE }.first().zTYPENAME
                            var labourAmount = if(splitItem.zATTRIBUTE != null) splitItem.zATTRIBUTE!!.toDouble() else 0.0
                            var materialAmount = if(splitItem.zATTRIBUTE1 != null) splitItem.zATTRIBUTE1!!.toDouble() else 0.0
                            stringBuilder.append(
                                "<tr>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">${dateFormat.format(StorageTime.getTime(repairItem.zDATE!!))}</font></td>"+
                                        "                <td class=\"data_td\"><font class=\"text_data\">${getOdometerString(repairItem.zODOMETER.toInt())}</font></td>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">$repairName</font></td>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(labourAmount, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(materialAmount, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>" +
                                        "                <td class=\"data_td\"><font class=\"text_data\">${getMoneyNumSize(splitItem.zAMOUNT, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>$noteStr" +
                                        "            </tr>"
                            )
                        }
                    }
                }
                // Kept for the summary rows and for the replacement of the repair marker.
                repairTotal = costTotal
                stringBuilder
                    .append("</table></br>")
            }
            else
                repairTotal = 0.0


            // type Record other
            if(typeItemList.contains(4))
            {
                // The others table has no split rows and has four columns plus the optional note.
                stringBuilder.append("<table width=\"700\" class=\"datatable\">" +
                        "            <font class=\"table_title\">"+autoData.zAUTONAME+" - "+context.getString(R.string.Others)+": "+moneyUnit+placeholderArray[4]+"</font></br>")
                //ztb_other sum
                var costTotal = 0.0
                // Other records are kept by the same inclusive date range as the other sections.
                val otherList = mySqliteOpenHelper.queryZTB_OTHERS(autoData.z_PK, "ZDATE", 1)
                    .filter { StorageTime.getTime(it.zDATE!!) >= startTime && StorageTime.getTime(it.zDATE!!) <= endTime }

                var noteString = ""
                if (sendFlag) noteString = "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Note)+"</font></td>"
                stringBuilder.append(
                        "<tr>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Date) +"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Odomete)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.OtherTyp)+"</font></td>" +
                        "                <td class=\"title_td\"><font class=\"text_title\">"+context.getString(R.string.Cost)+"</font></td>" +noteString +
                        "            </tr>")
                otherList.forEach { otherItem ->
                    costTotal += otherItem.zCOST
                    // first() throws if no other type has this key.
                    var otherName = otherTypeList.filter { it.z_PK == otherItem.zREL_OTHERTYPE }.first().zTYPENAME
                    var noteStr = ""

                    // The odometer is shown when zATTRIBUTE4 is null or parses to "false"; any
                    // other parsed value replaces it with dashes.
                    val odomterStr: String = if(otherItem.zATTRIBUTE4 == null || ParsePlistUtils().getPlistNum(otherItem.zATTRIBUTE4!!) == "false") {
                        getOdometerString(otherItem.zODOMETER.toInt())
                    } else {
                        "------"
                    }

                    if (sendFlag) {
                        var tableNoteString = ""
                        if(otherItem.zNOTESTRING.isNullOrEmpty() == false) {
                            tableNoteString = otherItem.zNOTESTRING!!
                        }
                        noteStr = "                <td class=\"data_td\"><font class=\"text_data\">$tableNoteString</td>"
                    }
                    stringBuilder.append(
                            "<tr>" +
                            "                <td class=\"data_td\"><font class=\"text_data\">${dateFormat.format(StorageTime.getTime(otherItem.zDATE!!))}</font></td>"+
                            "                <td class=\"data_td\"><font class=\"text_data\">$odomterStr</font></td>" +
                            "                <td class=\"data_td\"><font class=\"text_data\">$otherName</font></td>"+
                            "                <td class=\"data_td\"><font class=\"text_data\">$moneyUnit${SystemUtil.roundToScale(otherItem.zCOST.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)}</font></td>$noteStr" +
                            "            </tr>"
                    )
                }
                // Kept for the summary rows and for the replacement of the others marker.
                otherTotal = costTotal
                stringBuilder
                        .append("</table></br>")
            }
            else
            {
                otherTotal = 0.0
            }


            // type expense Statics
            if(typeItemList.size > 1)
            {
                // With more than one record kind selected, the marker is replaced by a layout
                // table: expense statistics on the left, an empty 88-wide table as a spacer, and
                // fuel or energy statistics on the right when kind 1 is selected.
                var recordNeedShow = StringBuilder()
                recordNeedShow.append(
                    "<table><tr><td> <table width=\"300\" class=\"summarytable\"> <font class=\"table_title\">" +
                            context.getString(R.string.ExpenseStatistics) + "</font></br>"
                )
                // recordLastTD picks the border class of each row. The first row gets td1, with a
                // top border, later rows get td2, and the Total row always gets td3. Kinds 2, 3
                // and 4 therefore give td1, td2, td2 and then td3 for Total.
                var recordLastTD = 0
                if(typeItemList.contains(1)) {
                    recordLastTD = 1
                    recordNeedShow.append(
                        "<tr>" +
                                "  <td class=\"summarytable_td$recordLastTD\" width=\"60%\">"
                    )

                    // The label reads Fuel or Energy according to the current auto's kind; the
                    // amount is fuelTotal in both cases.
                    if(isFuel!!) {
                        recordNeedShow.append(
                            context.getString(R.string.Fuel)
                                .plus(":")
                        ).append("</td>" +
                                "  <td class=\"summarytable_td${recordLastTD}1\">"
                        ).append(
                            "$moneyUnit"
                                .plus(
                                    SystemUtil.roundToScale(
                                        fuelTotal.toString(),
                                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                                    )
                                )
                        ).append("</td>")
                            .append(" </tr>")
                    }
                    else {
                        recordNeedShow.append(
                            context.getString(R.string.Energy)
                                .plus(":")
                        ).append("</td>" +
                                " <td class=\"summarytable_td${recordLastTD}1\">"
                        ).append(
                            "$moneyUnit"
                                .plus(
                                    SystemUtil.roundToScale(
                                        fuelTotal.toString(),
                                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                                    )
                                )
                        ).append("</td>")
                            .append(" </tr>")
                    }
                }
                if(typeItemList.contains(2)) {
                    // Becomes 1 when this is the first row, otherwise 2; the cap keeps every later
                    // row on the td2 class.
                    recordLastTD = if(recordLastTD >= 2) 2 else recordLastTD + 1
                    recordNeedShow.append(
                        "<tr>" +
                                "  <td class=\"summarytable_td$recordLastTD\" width=\"60%\">"
                    )
                    recordNeedShow.append(
                        context.getString(R.string.Service)
                            .plus(":")
                    ).append("</td>" +
                            "  <td class=\"summarytable_td${recordLastTD}1\">"
                    ).append(
                        "$moneyUnit"
                            .plus(
                                SystemUtil.roundToScale(
                                    serviceTotal.toString(),
                                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                                )
                            )
                    ).append("</td>")
                        .append(" </tr>")
                }

                if(typeItemList.contains(3)) {
                    // Same class choice as for the service row.
                    recordLastTD = if(recordLastTD >= 2) 2 else recordLastTD + 1
                    recordNeedShow.append(
                        "<tr>" +
                                " <td class=\"summarytable_td$recordLastTD\" width=\"60%\">"
                    )
                    recordNeedShow.append(
                        context.getString(R.string.Repair)
                            .plus(":")
                    ).append("</td>" +
                            "<td class=\"summarytable_td${recordLastTD}1\">"
                    ).append(
                        "$moneyUnit"
                            .plus(
                                SystemUtil.roundToScale(
                                    repairTotal.toString(),
                                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                                )
                            )
                    ).append(" ")
                        .append("</td>")
                        .append("</tr>")
                }

                if(typeItemList.contains(4)) {
                    // Same class choice, so others becomes td1 only when it is the only kind
                    // listed before Total.
                    recordLastTD = if(recordLastTD >= 2) 2 else recordLastTD + 1
                    recordNeedShow.append(
                        "<tr><td class=\"summarytable_td$recordLastTD\" width=\"60%\">")
                    recordNeedShow.append(context.getString(R.string.Other).plus(":")
                    ).append("</td>" +
                            "<td class=\"summarytable_td${recordLastTD}1\">"
                    ).append("$moneyUnit"
                            .plus(SystemUtil.roundToScale(otherTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    ).append(" ")
                        .append("</td>")
                        .append("</tr>")
                }

                // Sum of the four section totals, where unselected sections add 0.0. Fuel 120,
                // service 80, repair 0 and other 15 give 215.
                expensesTotal = fuelTotal + serviceTotal + repairTotal + otherTotal
                recordNeedShow.append(
                    "<tr>" +
                            " <td class=\"summarytable_td3\" width=\"60%\">"+context.getString(R.string.Total)+"</td>" +
                            " <td class=\"summarytable_td31\">"+
                            "$moneyUnit"
                                .plus(
                                    SystemUtil.roundToScale(
                                        expensesTotal.toString(),
                                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                                    )
                                )+
                            "</td>" +
                            " </tr>"+
                            "</table>" +
                            " </td>" +
                            "<td>" +
                            "<table width=\"88\" border=\"0\">" +
                            "</table>" +
                            "</td>"

                )

                // The fuel or energy statistics are appended only when kind 1 is selected, using
                // the figures stored from this auto's fuel or energy table.
                if(typeItemList.contains(1))
                {
                    var fuelAvrStr = ""
                    var fuelCpk = ""
                    // Averages divide the sums gathered before alignment by their counts and round
                    // with roundByScale. With no non-negative economy entry, both cells show the
                    // NA text instead.
                    if(fuelEconomyTotal > 0)
                    {
                        if(isFuel!!) {
                            fuelAvrStr = SystemUtil.roundByScale(
                                (fuelEconomyAll / fuelEconomyTotal).toString(),
                                ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL
                            )
                        }
                        else {
                            // The energy average uses consumptionDecimal rather than the economy
                            // decimals.
                            fuelAvrStr = SystemUtil.roundByScale(
                                (fuelEconomyAll / fuelEconomyTotal).toString(),
                                consumptionDecimal
                            )
                        }

                        // Cost per distance is fuelCostperKmAll divided by fuelCostperKmTotal,
                        // prefixed with the currency symbol.
                        fuelCpk ="$moneyUnit".plus(
                            SystemUtil.roundByScale(
                                (fuelCostperKmAll / fuelCostperKmTotal).toString(),
                                ztB_SETTINGS.zCOSTDIGITALDECIMAL
                            )
                        )
                    }
                    else
                    {
                        fuelAvrStr = fuelUnskilled
                        fuelCpk = serviceUnskilled
                    }
                    if (isFuel) {
                        // Rows: total volume in the volume decimals, distance as a whole number,
                        // the day count, fuelTotal divided by the day count (120 over 3 days gives
                        // 40), then the two averages. The closing tags end the row and the layout
                        // table opened at the start of this block.
                        recordNeedShow.append("   <td>" +
                                "                    <table width=\"300\" class=\"summarytable\">" +
                                "                        <font class=\"table_title\">" + context.getString(R.string.FuelStatistics) + "</font></br>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td1\" width=\"60%\">" + context.getString(R.string.Tota) + " " + volumeUnit + ":" + "</td>" +
                                "                            <td class=\"summarytable_td11\">" + "${SystemUtil.roundToScale(fuelVolumeTotal.toString(),ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)}" + fuelUnit + "</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.TotalDistance) + "</td>" +
                                "                            <td class=\"summarytable_td21\">" + "${mileageTraveled.toInt()} $odomterUnit" + "</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.Totaldays) + "</td>" +
                                "                            <td class=\"summarytable_td21\">" + totalValidDays + "</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.Avgcostday) + "</td>" +
                                "                            <td class=\"summarytable_td21\">" + "${moneyUnit}${SystemUtil.roundByScale((fuelTotal / totalValidDays.toInt()).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)}"+"</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td2\" width=\"60%\">" +  String.format(context.getString(R.string.Avgco), ("$fuelEcononmyUnit:")) +"</td>" +
                                "                            <td class=\"summarytable_td21\">" + "$fuelAvrStr" + "</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td4\" width=\"60%\">" + String.format(context.getString(R.string.Avgcost), "$odomterUnit:") + "</td>" +
                                "                            <td class=\"summarytable_td41\">" + fuelCpk + "</td>" +
                                "                        </tr>" +
                                "                    </table>" +
                                "                </td>" +
                                "            </tr>" +
                                "        </table>")
                    }
                    else
                    {
                        // Same rows as the fuel block, with the total reading rounded to
                        // readingDecimal and the energy statistics title.
                        recordNeedShow.append("   <td>" +
                                "                    <table width=\"300\" class=\"summarytable\">" +
                                "                        <font class=\"table_title\">" + context.getString(R.string.EnergyStatistics) + "</font></br>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td1\" width=\"60%\">" + context.getString(R.string.TotalReading) + "</td>" +
                                "                            <td class=\"summarytable_td11\">" + SystemUtil.roundToScale(fuelVolumeTotal.toString(), readingDecimal)+ fuelUnit + "</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.TotalDistance) + "</td>" +
                                "                            <td class=\"summarytable_td21\">" + "${mileageTraveled.toInt()}$odomterUnit" + "</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.Totaldays) + "</td>" +
                                "                            <td class=\"summarytable_td21\">" + totalValidDays + "</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.Avgcostday) + "</td>" +
                                "                            <td class=\"summarytable_td21\">" + "${moneyUnit}${SystemUtil.roundByScale((fuelTotal / totalValidDays.toInt()).toString(),ztB_SETTINGS.zCOSTDIGITALDECIMAL)}"+"</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td2\" width=\"60%\">" +  String.format(context.getString(R.string.Avgco), ("$fuelEcononmyUnit:")) +"</td>" +
                                "                            <td class=\"summarytable_td21\">" + "$fuelAvrStr" + "</td>" +
                                "                        </tr>" +
                                "                        <tr>" +
                                "                            <td class=\"summarytable_td4\" width=\"60%\">" + String.format(context.getString(R.string.Avgcost), "$odomterUnit:") + "</td>" +
                                "                            <td class=\"summarytable_td41\">" + fuelCpk + "</td>" +
                                "                        </tr>" +
                                "                    </table>" +
                                "                </td>" +
                                "            </tr>" +
                                "        </table>")
                    }

                }
                // Every marker still in the text belongs to this auto, because the markers of
                // earlier autos were already replaced. replace swaps every occurrence, so the
                // statistics and totals land in this auto's header and table titles.
                var str = stringBuilder.toString()
                str = str.replace(placeholderArray[0], recordNeedShow.toString())
                str = str.replace(placeholderArray[1], SystemUtil.roundToScale(fuelTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                str = str.replace(placeholderArray[2], SystemUtil.roundToScale(serviceTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                str = str.replace(placeholderArray[3], SystemUtil.roundToScale(repairTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                str = str.replace(placeholderArray[4], SystemUtil.roundToScale(otherTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))

                // The builder is refilled with the replaced text, so later autos append after it
                // and the writer thread reads the final version.
                stringBuilder.clear()
                stringBuilder.append(str)
            }
            else
            {
                // With a single record kind selected, there are no expense statistics; if that
                // kind is fuel or energy, only its statistics table replaces the summary marker.
                if(typeItemList.contains(1))
                {
                    var str = stringBuilder.toString()
                    var fuelAvrStr = ""
                    var costAvrStr = ""
                    if(fuelEconomyTotal > 0)
                    {
                        // Here the economy average uses the economy decimals for both fuel and
                        // energy autos, and it falls back to the NA text when no entry was
                        // counted.
                        fuelAvrStr = SystemUtil.roundByScale(
                            (fuelEconomyAll / fuelEconomyTotal).toString(),
                            ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL
                        )
                        costAvrStr = SystemUtil.roundByScale(
                            (fuelCostperKmAll / fuelCostperKmTotal).toString(),
                            ztB_SETTINGS.zCOSTDIGITALDECIMAL
                        )
                    }
                    else
                    {
                        fuelAvrStr = fuelUnskilled
                        costAvrStr = serviceUnskilled
                    }

                    var recordNeedShow = StringBuilder()
                    // Same rows as the statistics of the multi-kind branch, with the total caption
                    // built from the Total string and the volume unit.
                    if (isFuel) {
                        recordNeedShow.append(
                            "   <td>" +
                                    "                    <table width=\"300\" class=\"summarytable\">" +
                                    "                        <font class=\"table_title\">" + context.getString(R.string.FuelStatistics) + "</font></br>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td1\" width=\"60%\">" + context.getString(R.string.Total) + volumeUnit + ":" + "</td>" +
                                    "                            <td class=\"summarytable_td11\">" + "${SystemUtil.roundToScale(fuelVolumeTotal.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)}" + fuelUnit + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.TotalDistance) + "</td>" +
                                    "                            <td class=\"summarytable_td21\">" + "${mileageTraveled.toInt()}" + odomterUnit + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.Totaldays) + "</td>" +
                                    "                            <td class=\"summarytable_td21\">" + totalValidDays + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.Avgcostday) + "</td>" +
                                    "                            <td class=\"summarytable_td21\">" + "$moneyUnit${SystemUtil.roundByScale((fuelTotal / totalValidDays.toInt()).toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td2\" width=\"60%\">" + String.format(context.getString(R.string.Avgco), ("$fuelEcononmyUnit:")) + "</td>" +
                                    "                            <td class=\"summarytable_td21\">" + "$fuelAvrStr" + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td4\" width=\"60%\">" + String.format(context.getString(R.string.Avgcost), "$odomterUnit:") + "</td>" +
                                    "                            <td class=\"summarytable_td41\">" + costAvrStr + "</td>" +
                                    "                        </tr>" +
                                    "                    </table>" +
                                    "                </td>" +
                                    "            </tr>" +
                                    "        </table>"
                        )
                    } else {
                        // Energy statistics for the single-kind case; the total reading is rounded
                        // with the volume decimals.
                        recordNeedShow.append(
                            "   <td>" +
                                    "                    <table width=\"300\" class=\"summarytable\">" +
                                    "                        <font class=\"table_title\">" + context.getString(R.string.EnergyStatistics) + "</font></br>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td1\" width=\"60%\">" + context.getString(R.string.TotalReading) + "</td>" +
                                    "                            <td class=\"summarytable_td11\">" + "${SystemUtil.roundToScale(fuelVolumeTotal.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)}" + fuelUnit + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.TotalDistance) + "</td>" +
                                    "                            <td class=\"summarytable_td21\">" + "${mileageTraveled.toInt()}" + odomterUnit + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.Totaldays) + "</td>" +
                                    "                            <td class=\"summarytable_td21\">" + totalValidDays + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td2\" width=\"60%\">" + context.getString(R.string.Avgcostday) + "</td>" +
                                    "                            <td class=\"summarytable_td21\">" + "$moneyUnit${SystemUtil.roundByScale((fuelTotal / totalValidDays.toInt()).toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)}" + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td2\" width=\"60%\">" + String.format(context.getString(R.string.Avgco), ("$fuelEcononmyUnit:")) + "</td>" +
                                    "                            <td class=\"summarytable_td21\">" + "$fuelAvrStr" + "</td>" +
                                    "                        </tr>" +
                                    "                        <tr>" +
                                    "                            <td class=\"summarytable_td4\" width=\"60%\">" + String.format(context.getString(R.string.Avgcost), "$odomterUnit:") + "</td>" +
                                    "                            <td class=\"summarytable_td41\">" + costAvrStr + "</td>" +
                                    "                        </tr>" +
                                    "                    </table>" +
                                    "                </td>" +
                                    "            </tr>" +
                                    "        </table>"
                        )
                    }

                    // Markers are replaced as in the multi-kind branch; sections that were not
                    // selected get their 0.0 totals.
                    str = str.replace(placeholderArray[0], recordNeedShow.toString())
                    str = str.replace(placeholderArray[1], SystemUtil.roundToScale(fuelTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    str = str.replace(placeholderArray[2], SystemUtil.roundToScale(serviceTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    str = str.replace(placeholderArray[3], SystemUtil.roundToScale(repairTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    str = str.replace(placeholderArray[4], SystemUtil.roundToScale(otherTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    stringBuilder.clear()
                    stringBuilder.append(str)
                }
                else
                {
                    // Services, repairs or others alone: the summary marker is removed and the
                    // single table title gets its total.
                    var str = stringBuilder.toString()
                    str = str.replace(placeholderArray[0], "")
                    str = str.replace(placeholderArray[1], SystemUtil.roundToScale(fuelTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    str = str.replace(placeholderArray[2], SystemUtil.roundToScale(serviceTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    str = str.replace(placeholderArray[3], SystemUtil.roundToScale(repairTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    str = str.replace(placeholderArray[4], SystemUtil.roundToScale(otherTotal.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
                    stringBuilder.clear()
                    stringBuilder.append(str)
                }
            }

        }
        // Closes the document after every auto has been rendered; both the returned string and the
        // written file contain these tags.
        stringBuilder.append("</body>" +
                "</html>")

        // The file is written on a new thread and creatHtml returns without waiting, so the file
        // may not exist yet when the caller receives the string.
        Thread(object : Runnable {
            override fun run() {
                // Fixed absolute directory; mkdir creates only its last level, and a failure is
                // only printed.
                var filePath = File("/data/data/com.velrevio.autoexpense/files")
                if(!filePath.exists())
                {
                    try {
                        filePath.mkdir()
                    }
                    catch (e: Exception)
                    {
                        e.printStackTrace()
                    }
                }

                // The file is named fileName plus .html. An existing file is reused, and its
                // content is replaced because FileOutputStream opens it without append.
                var targetFile = File(filePath.path + File.separator+fileName + ".html")
                if(!targetFile.exists())
                {
                    try {
                        targetFile.createNewFile()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }

                if(stringBuilder!= null)
                {
                    try {
                        var out = FileOutputStream(targetFile)
                        // Writes the builder's content as UTF-8, matching the charset in the
                        // document's meta tag. The builder is read when the thread runs, so
                        // anything appended to it before then also reaches the file.
                        out.write(stringBuilder.toString().toByteArray(Charset.forName("UTF-8")))
                    }
                    catch (e: Exception)
                    {
                        e.printStackTrace()
                    }
                }

            }
        }).start()

        return stringBuilder.toString()

    }


    /**
     * Converts milliseconds to whole days, rounded up: 90000000 ms is about 1.04 days and returns
     * "2", and 0 returns "0". Returns a string because callers place it directly into cells.
     */
    fun timeToDay(time : Double): String
    {
        return Math.ceil((time / (1000 * 60 * 60 * 24))).toInt().toString()
    }

    /**
     * Left-pads with zeros to six characters, so 1234 becomes "001234"; a value with six or more
     * characters is returned unchanged.
     */
    fun getOdometerString(odomter: Int):String{
        var odomStr = odomter.toString()
        if(odomStr.length < 6){
            // The loop runs six times but adds a zero only while the text is shorter than six, so
            // it stops growing at six characters.
            for (item in 0..5) {
                if(odomStr.length < 6) odomStr = "0" + odomStr
            }
        }
        return odomStr
    }

}
