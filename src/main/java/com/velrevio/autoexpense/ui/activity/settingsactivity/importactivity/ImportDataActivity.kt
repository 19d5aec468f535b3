/*
 * Turns CSV text passed in the intent into fuel, service, repair, other or energy records for one
 * vehicle, all written inside one database transaction. initData opens the transaction and builds
 * the date formats. It then parses the text and sends each non-blank row to getFuel, getService,
 * getRepair, getOther or getEnergy, chosen by importType. Those builders check cells through the
 * get*Flag helpers, which hand their parsed values over in the shared right* fields. A row that
 * passes is inserted at once and tracked in dataList and pkList; a row that fails goes to
 * errorDataList, with a matching ImportEntity at the same index in errorDataImportList. Rows
 * edited on the edit screens come back through onActivityResult and are moved to the suitable
 * list, and Done marks the transaction successful before finish ends it.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity

import androidx.recyclerview.widget.LinearLayoutManager

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.adapter.FuelsAdapter
import com.velrevio.autoexpense.adapter.ImportDataAdapter
import com.velrevio.autoexpense.entity.ImportEntity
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
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity.EditImportEnergyActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity.EditImportFuelActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity.EditImportOtherActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity.EditImportRepairActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity.EditImportServiceActivity
import com.velrevio.autoexpense.utils.DensityUtil
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.yanzhenjie.recyclerview.SwipeMenuCreator
import com.yanzhenjie.recyclerview.SwipeMenuItem

import kotlinx.android.synthetic.main.importdata_activity.*

import java.math.BigDecimal
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Locale

/**
 * One instance covers one import for one vehicle. The transaction opened in initData stays open
 * until finish, so every insert, type creation and edit made on this screen belongs to it.
 */
class ImportDataActivity:BaseActivity(){
    /**
     * Captured once when the activity is created; unsuitable rows whose date cell does not parse
     * get this time as their ImportEntity date.
     */
    var currentTime=System.currentTimeMillis()
    /**
     * Set in initData to the plural label of the chosen import kind and formatted into the
     * delete-all dialog text.
     */
    var deleteTypeName=""
    /**
     * The right* fields are scratch outputs: each get*Flag helper parses one cell into one of
     * them, and the row builders read them immediately after. Call order matters; for example
     * getOdomterData is given rightDate and rightOdomter, so getTimeFlag and getOdomterFlag must
     * run before it for the same row.
     */
    var rightDate=System.currentTimeMillis()
    var rightOdomter=0.00
    var rightCost=0.00
    /**
     * Battery percentage without the "%" sign, set by getBattryFlag; for example "80%" gives 80.0.
     */
    var rightPercetage=0.00
    var rightFUEL=0.00
    var rightRemaining=0.00
    var rightPrice=0.00
    /**
     * Tank status for fuel rows: getVolumeFlag sets 1 for "FULL" (any case) or "1", and 0 for
     * anything else.
     */
    var rightStatus=0
    /**
     * z_PK of the fuel type that matched the row's name in getFuelTypeExitFlag, or of the type
     * getFuel has just inserted.
     */
    var rightFuelType=0
    /**
     * Replaced in initData by the third "--"-separated part of the vehicle's currency string, so a
     * value shaped "x--y--z" gives "z"; it is passed on to the adapter for display.
     */
    var moneyUnit = "$"
    /**
     * Replaced in initData: "gal" when the settings fuel unit is 0 or 1, the L string resource
     * otherwise, and "kW.h" for energy imports.
     */
    var fuelUnit = "L"
    /**
     * Set from the vehicle's zOILVOLUME, but only for fuel imports; getVolumeFlag accepts a row
     * only when added fuel plus remaining is at most this value.
     */
    var zoilvolume = 0.00
    /**
     * Minimum number of cells a row must have to reach a builder: 9 for fuel, 7 for energy and 5
     * for service, repair and other. Shorter non-blank rows are counted as unrecognized.
     */
    var dataSize=0
    /**
     * Index in errorDataList and errorDataImportList of the unsuitable row that is open for
     * editing; onActivityResult removes that index from both lists once the edit is saved.
     */
    var errorDataPosition=0

    var zodometerunit = 0
    /**
     * Type tables cached from the database. fuelTypeList is read by getFuelTypeExitFlag and
     * reloaded after getFuel inserts a new type, so a later row with the same name finds it.
     */
    lateinit var fuelTypeList : ArrayList<ZTB_FUELTYPE>
    lateinit var serviceTypeList : ArrayList<ZTB_SERVICETYPE>
    lateinit var repairTypeList : ArrayList<ZTB_REPAIRTYPE>
    lateinit var otherTypeList : ArrayList<ZTB_OTHERTYPE>
    lateinit var zTB_SETTINGS : ZTB_SETTINGS
    /**
     * Currency entries from resources; getCostFlag and getPriceFlag strip the third "--" part of
     * each entry from money cells.
     */
    lateinit var moneyArray : Array<String>
    lateinit var deleteDialog: DialogUtils.CustomDialog
    /**
     * Records inserted into the database. pkList holds their keys; reSort rebuilds pkList so that
     * pkList[i] is always dataList[i]'s z_PK, which the click handler relies on.
     */
    lateinit var dataList : ArrayList<ZTB_LOGBASE>
    /**
     * Rows that failed a check and were not inserted. errorDataImportList keeps the ImportEntity
     * for the same row at the same index, and both lists are removed from together.
     */
    lateinit var errorDataList : ArrayList<ZTB_LOGBASE>
    /**
     * Database keys of the inserted records, in the same order as dataList after reSort.
     */
    lateinit var  pkList : ArrayList<Long>
    lateinit var ztB_AUTO : ZTB_AUTO
    /**
     * Parcelable copies of the unsuitable rows, handed to the edit screen as "data".
     */
    lateinit var errorDataImportList:ArrayList<ImportEntity>
    lateinit var importAdapter: ImportDataAdapter
    /**
     * True while the suitable tab is shown. It decides what a row tap sends to the edit screen and
     * which branch onActivityResult takes.
     */
    var isRight=true
    /**
     * Read from the intent: 0 fuel, 1 service, 2 repair, 3 other and 4 energy, matching the edit
     * screens opened for each. It also serves as the request code for startActivityResult.
     */
    var importType=0
    var swipeMenuCreator: SwipeMenuCreator? =null
    /**
     * Number read from the vehicle's zATTRIBUTE2 by ParsePlistUtils for energy imports;
     * getEngeryFlag multiplies it by the battery percentage to get the expected charge.
     */
    var volumeNum="0"

    //timecomponent

    lateinit var iconNameArray: Array<String>
    /**
     * Pattern pieces for custom date formats, indexed by a component's zCOMPONENTVALUE in
     * initFormatList. Index 0 of weekTypeList is a display label, and it is never appended because
     * a weekday value of 0 is skipped.
     */
    lateinit var weekTypeList: ArrayList<String>
    lateinit var monthTypeList: ArrayList<String>
    lateinit var dayTypeList: ArrayList<String>
    lateinit var yearTypeList: ArrayList<String>
    lateinit var hourTypeList: ArrayList<String>
    lateinit var symbolList: ArrayList<String>
    /**
     * Used only in getTimeFlag to rewrite a parsed year that starts with "00". It has no time
     * fields, so a date parsed through it has a time of midnight.
     */
    var yearFixFormat=java.text.SimpleDateFormat("yyyy年MM月dd日 ")

    /**
     * The 20 built-in formats from getDateFormat, followed by one format for each custom format
     * stored in the database. getTimeFlag tries them in this order.
     */
    lateinit var formatList : ArrayList<DateFormat>



    /**
     * Parses, checks and inserts every row before the screen is shown. initView reads dataList,
     * which is created here, so this must run first.
     */
    override fun initData() {
        super.initData()
        // Every insert below, and every later edit, happens inside this transaction. saveData
        // marks it successful, and finish ends it on every exit path.
        mySqliteOpenHelper!!.beginTransaction()
        // initCustomList must come first, because initFormatList looks up its pattern pieces.
        // formatList must be ready before the first getTimeFlag call made by the row builders.
        initCustomList()
        initFormatList()
        // Loaded before any row is parsed, because getCostFlag and getPriceFlag loop over it.
        moneyArray=resources.getStringArray(R.array.currencyArray)
        // The intent's "content" text is split into rows, and each row is a list of cells.
        val result= SystemUtil.CSVParser(intent.getStringExtra("content")) as ArrayList<ArrayList<Any>>
        //ZPK
        val autoZPK=intent.extras!!.getInt("autoZPK")
        //汽车
        ztB_AUTO=mySqliteOpenHelper!!.queryZTB_AUTO().filter { it.z_PK==autoZPK }.first()
        moneyUnit=ztB_AUTO.zCURRENCY!!.split("--")[2]
        zTB_SETTINGS= mySqliteOpenHelper!!.queryZTB_SETTINGS()
        val zFuelUnit = zTB_SETTINGS.zFUELUNIT
        fuelUnit = when (zFuelUnit) {
            0, 1 -> {
                "gal"
            }
            else -> {
                getString(R.string.L)
            }
        }
        // dataSize sets how many cells a row needs; energy also switches the display unit to kW.h.
        importType=intent.extras!!.getInt("importType")
        if (importType==0){
            dataSize=9
        }else if (importType==4){
            fuelUnit="kW.h"
            dataSize=7
        }else{
            dataSize=5
        }
        LogUtils.d(TAG,"列数"+dataSize)
        pkList= arrayListOf()
        dataList= arrayListOf()
        errorDataList= arrayListOf()
        errorDataImportList= arrayListOf()
        // Reused for every row to join all of its cells, so a row whose joined text trims to empty
        // counts as blank and is ignored.
        val sbString=StringBuilder()

        var wrongNum=0
        var right:Int
        var total:Int
        // Every branch follows the same pattern. total counts non-blank rows; right counts
        // non-blank rows that have at least dataSize cells and are sent to the builder. Example
        // with rows [header of 9 cells, blank, 3 cells, data of 9]: the header gives total 1 and
        // right 1, and the builder skips it because eachNum is 1. The blank row counts nothing,
        // the short row makes total 2, and the data row makes total 3 and right 2. wrongNum is 3 -
        // 2 = 1.
        when (importType) {
            0 -> {
                deleteTypeName=getString(R.string.fuels)
                right=0
                total=0
                // Only the fuel branch sets zoilvolume, the limit used by getVolumeFlag.
                zoilvolume = ztB_AUTO.zOILVOLUME
                fuelTypeList=mySqliteOpenHelper!!.queryZTB_FUELTYPE()
                for(i in result){
                    sbString.clear()
                    for (j in i){
                        sbString.append(j.toString())
                    }
                    if (!TextUtils.isEmpty(sbString.toString().trim())){
                        total++
                    }
                    if (i.size>=dataSize){
                        if (!TextUtils.isEmpty(sbString.toString().trim())){
                            right++
                            getFuel(i,right,total)
                        }

                    }

                }
               wrongNum=total-right
            }
            1 -> {
                deleteTypeName=getString(R.string.services)
                right=0
                total=0
                serviceTypeList=mySqliteOpenHelper!!.queryZTB_SERVICETYPE()
                for(i in result){
                    sbString.clear()
                    for (j in i){
                        sbString.append(j.toString())
                    }
                    if (!TextUtils.isEmpty(sbString.toString().trim())){
                        total++
                    }
                    if (i.size>=dataSize){
                        if (!TextUtils.isEmpty(sbString.toString().trim())){
                            right++
                            getService(i,right,total)
                        }

                    }

                }
                wrongNum=total-right
            }
            2 -> {
                deleteTypeName=getString(R.string.repairs)
                right=0
                total=0
                repairTypeList=mySqliteOpenHelper!!.queryZTB_REPAIRTYPE()
                for(i in result){
                    sbString.clear()
                    for (j in i){
                        sbString.append(j.toString())
                    }
                    if (!TextUtils.isEmpty(sbString.toString().trim())){
                        total++
                    }
                    if (i.size>=dataSize){
                        if (!TextUtils.isEmpty(sbString.toString().trim())){
                            right++
                            getRepair(i,right,total)
                        }

                    }

                }
                wrongNum=total-right

            }
            3 -> {
                deleteTypeName=getString(R.string.others)
                right=0
                total=0
                otherTypeList=mySqliteOpenHelper!!.queryZTB_OTHERTYPE()
                for(i in result){
                    sbString.clear()
                    for (j in i){
                        sbString.append(j.toString())
                    }
                    if (!TextUtils.isEmpty(sbString.toString().trim())){
                        total++
                    }
                    if (i.size>=dataSize){
                        if (!TextUtils.isEmpty(sbString.toString().trim())){
                            right++
                            getOther(i,right,total)
                        }

                    }

                }
                wrongNum=total-right
            }
            4 -> {
                deleteTypeName=getString(R.string.energies)
                // volumeNum has to be set before any getEnergy call, because getEngeryFlag reads
                // it.
                val parsePlistUtils= ParsePlistUtils()
                volumeNum= parsePlistUtils.getPlistNum(ztB_AUTO.zATTRIBUTE2!!)
                right=0
                total=0
                for(i in result){
                    sbString.clear()
                    for (j in i){
                        sbString.append(j.toString())
                    }
                    if (!TextUtils.isEmpty(sbString.toString().trim())){
                        total++
                    }
                    if (i.size>=dataSize){
                        if (!TextUtils.isEmpty(sbString.toString().trim())){
                            right++
                            getEnergy(i,right,total)
                        }

                    }

                }
                wrongNum=total-right

            }
        }
        // Only rows with too few cells are counted here; rows that failed a value check are
        // reported in the unsuitable list instead.
        if (wrongNum>0){
            val string=getString(R.string.Therearesetsofdatathatcannotberecognizedasitslistisnotenough)
            val result=String.format(string,wrongNum.toString())
            showErrorDialog(result)
        }




    }

    /**
     * Energy row cells: 0 date, 1 odometer, 2 added charge, 3 price, 4 cost, 5 battery percent
     * with "%", 6 note. A row passed with eachNum 1 is the first non-blank row and is skipped as a
     * header.
     */
    private fun getEnergy(it: ArrayList<Any>,currentNum:Int,eachNum:Int) {
        if (eachNum == 1) {
            return
        } else {
            val rightENERGY= ZTB_FUEL()
            val rightImportEntity=ImportEntity()
            // Evaluated left to right with short-circuit. getTimeFlag sets rightDate and
            // getOdomterFlag sets rightOdomter before getOdomterData uses them. getCostFlag sets
            // rightCost and getBattryFlag sets rightPercetage before getEngeryFlag reads them. If
            // any check fails, the branch below calls the checks again, one by one, to flag which
            // fields were valid.
            if (!(getTimeFlag(it[0].toString())&&getNumFlag(it[2].toString())&&getNumFlag(it[3].toString())&&getOdomterFlag(it[1].toString()))||!getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)||!getCostFlag(it[4].toString())||!getBattryFlag(it[5].toString())||!getEngeryFlag(it[2].toString(),it[4].toString(),it[3].toString(),rightPercetage.toString())){
                if (getTimeFlag(it[0].toString())) {
                    rightENERGY.importDateFlag=true
                    rightENERGY.zDATE=StorageTime.getSaveTime(rightDate)
                    rightImportEntity.importDateFlag=true
                    rightImportEntity.importDate=StorageTime.getSaveTime(rightDate).toString()
                } else {
                    // The unreadable date text is kept on the record, while the ImportEntity gets
                    // the time this screen opened so the edit screen has a usable date.
                    rightENERGY.importDate=it[0].toString()
                    rightImportEntity.importDate=StorageTime.getSaveTime(currentTime).toString()
                }
                if (getOdomterFlag(it[1].toString())){
                    // The odometer parsed as a number but getOdomterData rejected it for that
                    // date, so the value is kept without its valid flag.
                    if (getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)){
                        rightENERGY.importOdomterFlag=true
                        rightENERGY.zODOMETER=rightOdomter
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }else{
                        rightENERGY.importOdomter=rightOdomter.toString()
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }

                }else{
                    rightENERGY.importOdomter=it[1].toString()
                    rightImportEntity.importOdomter=it[1].toString()
                }
                if (getCostFlag(it[4].toString())){
                    rightENERGY.importCostFlag=true
                    rightENERGY.zCOST=rightCost
                    rightImportEntity.importCost=rightCost.toString()
                }else{
                    rightENERGY.importCost=it[4].toString()
                    // An unreadable cost is kept as raw text on the record, and the edit screen
                    // gets "0".
                    rightImportEntity.importCost="0"
                }
                // importFuelFlag is set only when the battery cell parses; without it the flag
                // keeps the record's default.
                if (getBattryFlag(it[5].toString())){
                    if (!getEngeryFlag(it[2].toString(),it[4].toString(),it[3].toString(),rightPercetage.toString())){
                        rightENERGY.importFuelFlag=false
                    }else{
                        rightENERGY.importFuelFlag=true
                    }

                }

                // The values left by the last getEngeryFlag run are copied so the edit screen
                // starts from them.
                rightENERGY.zFUELCHARGE=rightFUEL
                rightENERGY.zREL_ZFUELCHARGE=rightFUEL
                rightImportEntity.importPrice=rightPrice
                rightImportEntity.importRemaining=rightPercetage
                rightImportEntity.importAddFuel=rightFUEL
                rightImportEntity.note=it[6].toString()
                errorDataList.add(rightENERGY)
                errorDataImportList.add(rightImportEntity)
                return
            } else {
                // The row passed every check: it is inserted now, inside the open transaction, and
                // its new key is added to pkList next to the record in dataList.
                rightENERGY.zCURRENTODOMETERUNIT=zTB_SETTINGS.zODOMETERUNIT
                rightENERGY.zCURRENTFUELUNIT=zTB_SETTINGS.zFUELUNIT
                rightENERGY.zREL_AUTO=ztB_AUTO.z_PK
                rightENERGY.zDATE=StorageTime.getSaveTime(rightDate)
                rightENERGY.zREMAINING=rightPercetage
                rightENERGY.zODOMETER=rightOdomter
                rightENERGY.zFUELCHARGE=rightFUEL
                rightENERGY.zREL_ZFUELCHARGE=rightFUEL
                rightENERGY.zFUELPRICE=rightPrice
                rightENERGY.zCOST=rightCost
                rightENERGY.zNOTESTRING=it[6].toString()
                val pk=mySqliteOpenHelper!!.insertZTB_FUEL(rightENERGY)
                rightENERGY.z_PK=pk.toInt()
                dataList.add(rightENERGY)
                pkList.add(pk)

                return
            }

        }
    }


    /**
     * Fuel row cells: 0 date, 1 remaining, 2 odometer, 3 added fuel, 4 price, 5 cost, 6 fuel type
     * name, 7 tank status, 8 note. Added fuel and price may be empty, because getVolumeFlag can
     * derive one of them from the others.
     */
    private fun getFuel(it: ArrayList<Any>,currentNum:Int,eachNum:Int){
        if (eachNum==1){
            return
        }else {
            val fuel= ZTB_FUEL()
            val rightImportEntity=ImportEntity()
            // getCostFlag must run before getVolumeFlag, because getVolumeFlag derives the missing
            // value among added fuel, price and cost from rightCost. The final getVolumeFlag
            // result also checks added plus remaining against zoilvolume.
            if (!(getTimeFlag(it[0].toString())&&getNumFlag(it[1].toString())&&getFuelNumFlag(it[3].toString())&&
                            getFuelNumFlag(it[4].toString())&&getOdomterFlag(it[2].toString()))||!getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)||
                    !getCostFlag(it[5].toString())||!getFuelTypeFlag(it[6].toString())||
                    !getVolumeFlag(it[1].toString(),it[3].toString(),it[4].toString(),it[5].toString(),it[7].toString())){
                if (getTimeFlag(it[0].toString())) {
                    fuel.importDateFlag=true
                    fuel.zDATE=StorageTime.getSaveTime(rightDate)
                    rightImportEntity.importDateFlag=true
                    rightImportEntity.importDate=StorageTime.getSaveTime(rightDate).toString()
                } else {
                    fuel.importDate=it[0].toString()
                    rightImportEntity.importDate=StorageTime.getSaveTime(currentTime).toString()
                }
                if (getOdomterFlag(it[2].toString())){
                    if (getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)){
                        fuel.importOdomterFlag=true
                        fuel.zODOMETER=rightOdomter
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }else{
                        fuel.importOdomter=rightOdomter.toString()
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }

                }else{
                    fuel.importOdomter=it[2].toString()
                    rightImportEntity.importOdomter=it[2].toString()
                }
                if (getCostFlag(it[5].toString())){
                    fuel.importCostFlag=true
                    fuel.zCOST=rightCost
                    rightImportEntity.importCost=rightCost.toString()
                }else{
                    fuel.importCost=it[5].toString()
                    rightImportEntity.importCost="0"
                }
                // Re-parses the price cell on its own so the record knows whether the price itself
                // was valid, apart from the volume check.
                if (getPriceFlag(it[4].toString())){
                    fuel.importFuelFlag=true
                    fuel.zFUELPRICE=rightPrice
                    rightImportEntity.importPrice=rightPrice
                }else{
                    fuel.zFUELPRICE=rightPrice
                    rightImportEntity.importPrice=0.00
                }
                // getVolumeFlag is run again after getCostFlag, so rightFUEL, rightPrice,
                // rightRemaining and rightStatus reflect this row before they are copied below.
                if (!getVolumeFlag(it[1].toString(),it[3].toString(),it[4].toString(),it[5].toString(),it[7].toString())){
                    fuel.importFuelFlag=false
                    LogUtils.d(TAG,"优良"+rightFUEL)
                }else{
                    fuel.importFuelFlag=true
                }
                fuel.zFUELCHARGE=rightFUEL
                // Replaces the price set above with the value after getVolumeFlag's derivation.
                rightImportEntity.importPrice=rightPrice
                rightImportEntity.importRemaining=rightRemaining
                rightImportEntity.importAddFuel=rightFUEL
                rightImportEntity.importTank=rightStatus
                // The name counts as valid only if it is not blank and already exists as a fuel
                // type; getFuelTypeExitFlag then sets rightFuelType.
                if (getFuelTypeFlag(it[6].toString())&&getFuelTypeExitFlag(it[6].toString())){
                    fuel.importName=it[6].toString()
                    fuel.importNameFlag=true
                    rightImportEntity.importNameFlag=true
                    rightImportEntity.importType=rightFuelType.toString()
                }else{
                    rightImportEntity.importName=it[6].toString()
                }
                rightImportEntity.note=it[8].toString()
                errorDataList.add(fuel)
                errorDataImportList.add(rightImportEntity)
                return
            }else{
                // The row passed every check, so it is stored with the current odometer and fuel
                // units from settings.
                fuel.zCURRENTODOMETERUNIT=zTB_SETTINGS.zODOMETERUNIT
                fuel.zCURRENTFUELUNIT=zTB_SETTINGS.zFUELUNIT
                fuel.zREL_AUTO=ztB_AUTO.z_PK
                fuel.importName=it[6].toString()
                fuel.zDATE=StorageTime.getSaveTime(rightDate)
                fuel.zREMAINING=rightRemaining
                fuel.zODOMETER=rightOdomter
                fuel.zFUELCHARGE=rightFUEL
                fuel.zFUELPRICE=rightPrice
                fuel.zCOST=rightCost
               // A fuel type name that is not yet in the list creates a new type row. fuelTypeList
               // is reloaded, so a name repeated in a later row finds that type.
               if (!getFuelTypeExitFlag(it[6].toString())){
                   val waitFuelType=ZTB_FUELTYPE()
                   waitFuelType.zTYPENAME= it[6].toString()
                   rightFuelType=mySqliteOpenHelper!!.insertZTB_FUELTYPE(waitFuelType).toInt()
                   fuelTypeList=mySqliteOpenHelper!!.queryZTB_FUELTYPE()
               }
                // rightFuelType was set either by the match in getFuelTypeExitFlag or by inserting
                // the new type just above.
                fuel.zREL_FUELTYPE=rightFuelType
                fuel.zTANKSTATUS=rightStatus
                fuel.zNOTESTRING=it[8].toString()
                val pk=mySqliteOpenHelper!!.insertZTB_FUEL(fuel)
                fuel.z_PK=pk.toInt()
                dataList.add(fuel)
                pkList.add(pk)

                return
            }
        }
    }

    /**
     * Service row cells: 0 date, 1 odometer, 2 service type name, 3 cost, 4 note. Unlike repair
     * and other, the name must already exist as a service type, and no new type is created.
     */
    private fun getService(it: ArrayList<Any>,currentNum:Int,eachNum:Int) {
        if (eachNum == 1) {
            return
        } else {
            val rightService= ZTB_SERVICE()
            val rightImportEntity=ImportEntity()
            // getServiceTypeFlag queries the database and needs an exact, case-sensitive name
            // match.
            if (!(getTimeFlag(it[0].toString())&&getOdomterFlag(it[1].toString()))||
                    !getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)||!getNameFlag(it[2].toString())||
                    !getCostFlag(it[3].toString())||!getServiceTypeFlag(it[2].toString())){
                if (getTimeFlag(it[0].toString())) {
                    rightService.importDateFlag=true
                    rightService.zDATE=StorageTime.getSaveTime(rightDate)
                    rightImportEntity.importDateFlag=true
                    rightImportEntity.importDate=StorageTime.getSaveTime(rightDate).toString()
                } else {
                    rightService.importDate=it[0].toString()
                    rightImportEntity.importDate=StorageTime.getSaveTime(currentTime).toString()
                }
                if (getOdomterFlag(it[1].toString())){
                    if (getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)){
                        rightService.importOdomterFlag=true
                        rightService.zODOMETER=rightOdomter
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }else{
                        rightService.importOdomter=rightOdomter.toString()
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }

                }else{
                    rightService.importOdomter=it[1].toString()
                    rightImportEntity.importOdomter=it[1].toString()
                }
                // An unmatched name is still copied to both objects so the edit screen shows it,
                // but without importNameFlag.
                if (getNameFlag(it[2].toString())&&getServiceTypeFlag(it[2].toString())){
                    rightService.importName=it[2].toString()
                    rightImportEntity.importName=it[2].toString()
                    rightService.importNameFlag=true
                }else{
                    rightService.importName=it[2].toString()
                    rightImportEntity.importName=it[2].toString()
                }
                if (getCostFlag(it[3].toString())){
                    rightService.importCostFlag=true
                    rightService.zCOST=rightCost
                    rightImportEntity.importCost=rightCost.toString()
                }else{
                    rightService.importCost=it[3].toString()
                    rightImportEntity.importCost="0"
                }
                rightImportEntity.note=it[4].toString()
                errorDataList.add(rightService)
                errorDataImportList.add(rightImportEntity)
                return
            }else{
                rightService.zCURRENTODOMETERUNIT=zTB_SETTINGS.zODOMETERUNIT
                rightService.zREL_AUTO=ztB_AUTO.z_PK
                rightService.zDATE=StorageTime.getSaveTime(rightDate)
                rightService.zODOMETER=rightOdomter
                rightService.zCOST=rightCost
                rightService.zNOTESTRING=it[4].toString()
                rightService.importName=it[2].toString()
                // The list is reloaded, and the first type with exactly this name supplies
                // zREL_SERVICETYPE; getServiceTypeFlag has already guaranteed that a match exists.
                serviceTypeList=mySqliteOpenHelper!!.queryZTB_SERVICETYPE()
                for ((index,value) in  serviceTypeList.withIndex()){
                    if (value.zTYPENAME!!.equals(it[2].toString())){
                        rightService.zREL_SERVICETYPE=value.z_PK
                        break
                    }
                }
                val pk=mySqliteOpenHelper!!.insertZTB_SERVICE(rightService)
                rightService.z_PK=pk.toInt()
                dataList.add(rightService)
                pkList.add(pk)


                return
            }

        }
    }

    /**
     * Looks the name up fresh in the database on every call, so it sees types created since
     * initData.
     */
    private fun getServiceTypeFlag(name: String): Boolean {
        var flag=false
        val serviceTypeList=mySqliteOpenHelper!!.queryZTB_SERVICETYPE()
        for (i in serviceTypeList){
            if (i.zTYPENAME!!.equals(name)){
                flag=true
                break
            }
        }

        return flag
    }
    /**
     * Repair row cells: 0 date, 1 odometer, 2 repair type name, 3 cost, 4 note. Any non-empty name
     * is accepted, and a name that is not yet a repair type creates one.
     */
    private fun getRepair(it: ArrayList<Any>,currentNum:Int,eachNum:Int) {
        if (eachNum == 1) {
            return
        } else {
            val rightRepair= ZTB_REPAIR()
            val rightImportEntity=ImportEntity()
            if (!(getTimeFlag(it[0].toString())&&getOdomterFlag(it[1].toString()))||
                    !getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)||
                    !getNameFlag(it[2].toString())||!getCostFlag(it[3].toString())){
                if (getTimeFlag(it[0].toString())) {
                    rightRepair.importDateFlag=true
                    rightRepair.zDATE=StorageTime.getSaveTime(rightDate)
                    rightImportEntity.importDateFlag=true
                    rightImportEntity.importDate=StorageTime.getSaveTime(rightDate).toString()
                } else {
                    rightRepair.importDate=it[0].toString()
                    rightImportEntity.importDate=StorageTime.getSaveTime(currentTime).toString()
                }
                if (getOdomterFlag(it[1].toString())){
                    if (getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)){
                        rightRepair.importOdomterFlag=true
                        rightRepair.zODOMETER=rightOdomter
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }else{
                        rightRepair.importOdomter=rightOdomter.toString()
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }

                }else{
                    rightRepair.importOdomter=it[1].toString()
                    rightImportEntity.importOdomter=it[1].toString()
                }
                // An empty name leaves importName unset on both objects.
                if (getNameFlag(it[2].toString())){
                    rightRepair.importName=it[2].toString()
                    rightImportEntity.importName=it[2].toString()
                    rightRepair.importNameFlag=true
                }
                if (getCostFlag(it[3].toString())){
                    rightRepair.importCostFlag=true
                    rightRepair.zCOST=rightCost
                    rightImportEntity.importCost=rightCost.toString()
                }else{
                    rightRepair.importCost=it[3].toString()
                    rightImportEntity.importCost="0"
                }
                rightImportEntity.note=it[4].toString()
                errorDataList.add(rightRepair)
                errorDataImportList.add(rightImportEntity)
                return
            }else{
                rightRepair.zCURRENTODOMETERUNIT=zTB_SETTINGS.zODOMETERUNIT
                rightRepair.zREL_AUTO=ztB_AUTO.z_PK
                rightRepair.zDATE=StorageTime.getSaveTime(rightDate)
                rightRepair.zODOMETER=rightOdomter
                rightRepair.zCOST=rightCost
                rightRepair.zNOTESTRING=it[4].toString()
                rightRepair.importName=it[2].toString()
                repairTypeList=mySqliteOpenHelper!!.queryZTB_REPAIRTYPE()
                // A match sets the relation and stops the loop. Reaching the last index without a
                // match inserts a new type with this name and points the record at it.
                for ((index,value) in  repairTypeList.withIndex()){
                    if (value.zTYPENAME!!.equals(it[2].toString())){
                        rightRepair.zREL_REPAIRTYPE=value.z_PK
                        break
                    }else{
                        if (index==repairTypeList.size-1){
                            val waitRepairType= ZTB_REPAIRTYPE()
                            waitRepairType.zTYPENAME=rightRepair.importName
                            if (repairTypeList.size>0){
                                // The new type's display order is the first listed type's order
                                // plus one; for example 5 gives 6.
                                waitRepairType.zDISPLAYORDER=repairTypeList[0].zDISPLAYORDER+1
                            }
                            rightRepair.zREL_REPAIRTYPE=mySqliteOpenHelper!!.insertZTB_REPAIRTYPE(waitRepairType).toInt()
                        }
                    }
                }
                val pk=mySqliteOpenHelper!!.insertZTB_REPAIR(rightRepair)
                rightRepair.z_PK=pk.toInt()
                dataList.add(rightRepair)
                pkList.add(pk)


                return
            }

        }
    }

    /**
     * Other row cells: 0 date, 1 odometer, 2 other type name, 3 cost, 4 note. getOdomterFlag
     * accepts an empty odometer for this import kind and reads it as 0.
     */
    private fun getOther(it: ArrayList<Any>,currentNum:Int,eachNum:Int) {
        if (eachNum == 1) {
            return
        } else {
            val rightOther= ZTB_OTHER()
            val rightImportEntity=ImportEntity()
            if (!(getTimeFlag(it[0].toString())&&getOdomterFlag(it[1].toString()))||
                    !getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)||
                    !getNameFlag(it[2].toString())||!getCostFlag(it[3].toString())){
                if (getTimeFlag(it[0].toString())) {
                    rightOther.importDateFlag=true
                    rightOther.zDATE=StorageTime.getSaveTime(rightDate)
                    rightImportEntity.importDateFlag=true
                    rightImportEntity.importDate=StorageTime.getSaveTime(rightDate).toString()
                } else {
                    rightOther.importDate=it[0].toString()
                    rightImportEntity.importDate=StorageTime.getSaveTime(currentTime).toString()
                }
                if (getOdomterFlag(it[1].toString())){
                    if (getOdomterData(rightDate.toDouble(),ztB_AUTO,rightOdomter,false,4,0)){
                        rightOther.importOdomterFlag=true
                        rightOther.zODOMETER=rightOdomter
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }else{
                        rightOther.importOdomter=rightOdomter.toString()
                        rightImportEntity.importOdomter=rightOdomter.toString()
                    }

                }else{
                    rightOther.importOdomter=it[1].toString()
                    // For other rows an unreadable odometer reaches the edit screen as "0", not as
                    // the raw text.
                    rightImportEntity.importOdomter="0"
                }
                if (getNameFlag(it[2].toString())){
                    rightOther.importName=it[2].toString()
                    rightImportEntity.importName=it[2].toString()
                    rightOther.importNameFlag=true
                }
                if (getCostFlag(it[3].toString())){
                    rightOther.importCostFlag=true
                    rightOther.zCOST=rightCost
                    rightImportEntity.importCost=rightCost.toString()
                }else{
                    rightOther.importCost=it[3].toString()
                    rightImportEntity.importCost="0"
                }
                rightImportEntity.note=it[4].toString()
                rightOther.zNOTESTRING=it[4].toString()
                // Uses the list cached in initData, or the one last reloaded by a successful row,
                // to pre-link a known type on the unsuitable record.
                for ((index,value) in  otherTypeList.withIndex()){
                    if (value.zTYPENAME!!.equals(it[2].toString())){
                        rightOther.zREL_OTHERTYPE=value.z_PK
                        break
                    }
                }
               val sb=StringBuffer()
                for (i in it){
                    sb.append(i.toString())
                }
                errorDataList.add(rightOther)
                errorDataImportList.add(rightImportEntity)
                return

            }else{
                rightOther.zCURRENTODOMETERUNIT=zTB_SETTINGS.zODOMETERUNIT
                rightOther.zREL_AUTO=ztB_AUTO.z_PK
                rightOther.zDATE=StorageTime.getSaveTime(rightDate)
                // Every imported other record gets the same attribute value from ParsePlistUtils.
                rightOther.zATTRIBUTE=ParsePlistUtils().putPlistString("0#0")
                rightOther.zODOMETER=rightOdomter
                rightOther.zCOST=rightCost
                rightOther.zNOTESTRING=it[4].toString()
                rightOther.importName=it[2].toString()
                otherTypeList=mySqliteOpenHelper!!.queryZTB_OTHERTYPE()
                for ((index,value) in  otherTypeList.withIndex()){
                    if (value.zTYPENAME!!.equals(it[2].toString())){
                        rightOther.zREL_OTHERTYPE=value.z_PK
                        break
                    }else{
                        // Same rule as repairs: no match by the last index inserts a new type.
                        // Here the new type also gets icon index 0 and the first icon name.
                        if (index==otherTypeList.size-1){
                            val waitOtherType= ZTB_OTHERTYPE()
                            waitOtherType.zTYPENAME=rightOther.importName
                            waitOtherType.zICONINDEX=0
                            waitOtherType.zICONNAME=iconNameArray[0]
                            if (otherTypeList.size>0){
                                waitOtherType.zDISPLAYORDER=otherTypeList[0].zDISPLAYORDER+1
                            }
                            rightOther.zREL_OTHERTYPE=mySqliteOpenHelper!!.insertZTB_OTHERTYPE(waitOtherType).toInt()
                        }
                    }
                }
                // The false argument is passed on to insertZTB_OTHER unchanged; its effect is
                // defined there.
                val pk=mySqliteOpenHelper!!.insertZTB_OTHER(rightOther,false)
                rightOther.z_PK=pk.toInt()
                dataList.add(rightOther)
                pkList.add(pk)
                LogUtils.d(TAG,rightOther.zDATE.toString())

                return
            }

        }
    }

    /**
     * Prepares the delete-all dialog and the swipe-to-delete menu, then shows the suitable list
     * first.
     */
    override fun initView() {
        super.initView()
        // The text set here is replaced with the formatted version each time the delete button is
        // pressed.
        deleteDialog= DialogUtils().getDownDialog(this)
        deleteDialog.contentTv.text=getString(R.string.Areyousuretodeleteallimporteddata)
        deleteDialog.leftTv.text=getString(R.string.Cancel)
        deleteDialog.rightTv.text=getString(R.string.DeleteAll)
        if (swipeMenuCreator==null){
            // Each row gets one red Delete item, 20% of the display width wide and 60dp high.
            val creator =SwipeMenuCreator{ _, menu, _ ->
                val deleteItem= SwipeMenuItem(this@ImportDataActivity)
                deleteItem.setTextColor(resources.getColor(R.color.colorWhite))
                        .setTextSize(14)
                        .setText(R.string.Delete)
                        .setBackground(R.color.colorRed)
                        .width=(DensityUtil.getDisplayMetricsWidth(this).toDouble()*0.2) .toInt()
                deleteItem.height=DensityUtil.dip2px(this,60.0F)
                menu.addMenuItem(deleteItem)// 在Item右侧添加一个菜单。
            }
            import_srv.setSwipeMenuCreator(creator)
            // Deleting a suitable row also deletes it from the database, so Done does not write it.
            import_srv.setOnItemMenuClickListener(ImportItemMenuClickListener(this))
        }
        initRecyclerView(dataList)
        setOnclick()

    }
    /**
     * A new adapter is built on every tab switch, because isRight is passed in to tell it which
     * kind of list it shows.
     */
    private fun initRecyclerView(list:ArrayList<ZTB_LOGBASE>) {
        importAdapter=ImportDataAdapter(this, list,isRight,DateFormatUtils.getYeartoDay(this,false), mySqliteOpenHelper!!,importType, moneyUnit, fuelUnit)
        import_srv.layoutManager = LinearLayoutManager(this)
        import_srv.adapter=importAdapter
        // Taps open the edit screen for the current import kind, with importType as the request
        // code that onActivityResult switches on.
        importAdapter.addListener(object:FuelsAdapter.ClickListener {
            override fun click(position:Int) {
                // A suitable row is already in the database, so only its key from pkList is sent;
                // this depends on pkList being in the same order as dataList.
                if (isRight){
                    val bundle= Bundle()
                    bundle.putInt("autoZPK", ztB_AUTO.z_PK)
                    bundle.putInt("Z_PK",pkList[position].toInt())
                    var className:Class<*>? = null
                    LogUtils.d(TAG,pkList[position].toString())
                    if (importType==0) {
                        className= EditImportFuelActivity::class.java
                    }else if (importType==1){
                        className= EditImportServiceActivity::class.java
                    }else if (importType==2){
                        className= EditImportRepairActivity::class.java
                    }else if (importType==3){
                        className= EditImportOtherActivity::class.java
                    }
                    else if (importType==4){
                        className= EditImportEnergyActivity::class.java
                    }
                    if (className!=null){
                        startActivityResult(className,bundle,importType)
                    }
                }else{
                    // An unsuitable row is not in the database, so its ImportEntity is sent
                    // instead, and its index is kept for removal once the edit is saved.
                    val bundle= Bundle()
                    bundle.putParcelable("data",errorDataImportList[position])
                    bundle.putInt("autoZPK", ztB_AUTO.z_PK)
                    errorDataPosition=position
                    var className:Class<*>? = null

                    if (importType==0) {
                        className= EditImportFuelActivity::class.java
                    }else if (importType==1){
                        className= EditImportServiceActivity::class.java
                    }else if (importType==2){
                        className= EditImportRepairActivity::class.java
                    }else if (importType==3){
                        className= EditImportOtherActivity::class.java
                    }
                    else if (importType==4){
                        className= EditImportEnergyActivity::class.java
                    }
                    if (className!=null){
                        startActivityResult(className,bundle,importType)
                    }
                }

            }
        })
    }
    /**
     * Wires Done, Delete All and the two tabs. The tab handlers do nothing when their tab is
     * already selected.
     */
    private fun setOnclick(){
        done_tv.setOnClickListener{
            saveData()
        }
        delete_llayout.setOnClickListener{
            // The dialog text takes the import kind's plural label as its format argument.
            deleteDialog.contentTv.text= String.format(getString(R.string.Areyousuretodeleteallimporteddata), deleteTypeName)
            // Any exception while showing the dialog is caught and ignored.
            try {
                SystemUtil.showDialog(this,deleteDialog.dialog,intArrayOf(Gravity.CENTER),0.7f,0.25f,0.0f,0.0f)
            }catch (e:Exception){
            }
        }
        deleteDialog.rightTv.setOnClickListener { deleteData() }
        deleteDialog.leftTv.setOnClickListener { deleteDialog.disMiss() }
        // Switching to the suitable tab sorts dataList newest first and realigns pkList before the
        // adapter is rebuilt.
        suitable_tv.setOnClickListener{
            if (!isRight){
                suitable_tv.setTextColor(resources.getColor(R.color.colorBlue))
                unsuitable_tv.setTextColor(resources.getColor(R.color.colorWhite))
                suitable_tv.background=getDrawable(R.drawable.setting_shapeleftwhite)
                unsuitable_tv.background=getDrawable(R.drawable.setting_shaperight)
                isRight=true
                reSort()
                initRecyclerView(dataList)
            }

        }
        // The unsuitable list is shown in the order the rows were read, without sorting.
        unsuitable_tv.setOnClickListener{
            if (isRight){
                unsuitable_tv.setTextColor(resources.getColor(R.color.colorBlue))
                suitable_tv.setTextColor(resources.getColor(R.color.colorWhite))
                suitable_tv.background=getDrawable(R.drawable.setting_shapeleft)
                unsuitable_tv.background=getDrawable(R.drawable.setting_shaperightwhite)
                isRight=false
                initRecyclerView(errorDataList)
            }

        }
    }
    /**
     * The pattern-piece lists are indexed by stored component values, so their order must stay as
     * it is.
     */
    private fun initCustomList(){
        iconNameArray=resources.getStringArray(R.array.otherTypeIconArray)
        weekTypeList= arrayListOf(getString(R.string.None),"EEE","EEEE","EEEEE")
        monthTypeList= arrayListOf("M","MM","MMM","MMMM","MMMMM")
        dayTypeList= arrayListOf("d","dd")
        yearTypeList= arrayListOf("yy","yyyy")
        hourTypeList= arrayListOf("hh:mm a","HH:mm")
        symbolList= arrayListOf("","/",":",".",",","-","'","|","~","`","$","^","&","(",")","+","{","[","}","]","<",">")
    }
    /**
     * Builds formatList: indices 0 to 19 from getDateFormat, then one SimpleDateFormat for each
     * custom format stored in the database, in query order.
     */
    fun initFormatList(){
        formatList=ArrayList()
        for (i in 0..19){
            formatList.add(getDateFormat(i))
        }
        // Each custom format is assembled from its components in stored order. Example: weekday
        // value 0, month value 1 with "/", day value 1 with "/", year value 1 at list index 3 with
        // no connector, then type 4 and type 5 both with sign 1, gives "MM/dd/yyyy HH:mm".
        val dateformatcustomList=mySqliteOpenHelper!!.queryZTB_DATEFORMATCUSTOM()
        for ( dateformatcustom in dateformatcustomList){
            val componentlist=mySqliteOpenHelper!!.queryZTB_DATEFORMATCOMPONENTCUSTOM(dateformatcustom.z_PK.toLong())
            val dateSB=StringBuilder()
            var isHour=false
            for (component in componentlist) {
                when (component.zCOMPONENTTYPE){
                    // Weekday value 0 adds nothing, not even its connector. Other values add their
                    // pattern.
                    0->{
                        if (component.zCOMPONENTVALUE!=0){
                            dateSB.append(weekTypeList[component.zCOMPONENTVALUE])
                            if (!TextUtils.isEmpty(component.zCONNECTORSTRING)){
                                dateSB.append(component.zCONNECTORSTRING)
                            }else{
                                // With no connector, a space follows the piece unless the
                                // component sits at list index 3.
                                if (componentlist.indexOf(component)!=3){
                                    dateSB.append(" ")
                                }

                            }
                        }
                    }
                    1->{
                        dateSB.append(monthTypeList[component.zCOMPONENTVALUE])
                        if (!TextUtils.isEmpty(component.zCONNECTORSTRING)){
                            dateSB.append(component.zCONNECTORSTRING)
                        }else{
                            if (componentlist.indexOf(component)!=3){
                                dateSB.append(" ")
                            }

                        }
                    }
                    2->{
                        dateSB.append(dayTypeList[component.zCOMPONENTVALUE])
                        if (!TextUtils.isEmpty(component.zCONNECTORSTRING)){
                            dateSB.append(component.zCONNECTORSTRING)
                        }else{
                            if (componentlist.indexOf(component)!=3){
                                dateSB.append(" ")
                            }

                        }
                    }
                    3->{
                        dateSB.append(yearTypeList[component.zCOMPONENTVALUE])
                        if (!TextUtils.isEmpty(component.zCONNECTORSTRING)){
                            dateSB.append(component.zCONNECTORSTRING)
                        }else{
                            if (componentlist.indexOf(component)!=3){
                                dateSB.append(" ")
                            }

                        }
                    }
                    // Type 4 only turns time on; type 5 adds the time pattern, so a time appears
                    // only when a type 4 component with sign 1 comes before type 5.
                    4->{
                        if (component.zSIGNVALUE==1){
                            isHour=true
                        }
                    }
                    // Sign 1 selects the 24-hour pattern; any other sign selects the 12-hour
                    // pattern with AM/PM.
                    5->{
                        if(isHour){
                            if (component.zSIGNVALUE==1){
                                dateSB.append(" ").append(hourTypeList[1])
                            }else{
                                dateSB.append(" ").append(hourTypeList[0])
                            }
                        }
                    }
                }

            }
            // The pattern is read in the system language locale, so month and weekday names must
            // match it.
            val format=SimpleDateFormat(dateSB.toString(), SystemUtil.getSystemLanguageLocale())
            formatList.add(format)
        }
    }

    /**
     * Indices come in blocks of five for each date style, in the order SHORT, MEDIUM, LONG, FULL.
     * Within a block the first index is date only, and the next four add a SHORT, MEDIUM, LONG or
     * FULL time. Example: 7 is the second block's third entry, a MEDIUM date with a MEDIUM time.
     */
    fun getDateFormat(formatType: Int): DateFormat {
        // Used only for indices outside 0 to 19: a FULL date and LONG time in English.
        // initFormatList never asks for such an index.
        var format = DateFormat.getDateTimeInstance(0,1, Locale.ENGLISH)
        when (formatType) {
            0 -> format = DateFormat.getDateInstance(DateFormat.SHORT,SystemUtil.getSystemLanguageLocale())
            1 -> format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT,
                SystemUtil.getSystemLanguageLocale()
            )
            2 -> format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
                SystemUtil.getSystemLanguageLocale()
            )
            3 -> format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG,
                SystemUtil.getSystemLanguageLocale()
            )
            4 -> format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.FULL,
                SystemUtil.getSystemLanguageLocale()
            )
            5 -> format = DateFormat.getDateInstance(DateFormat.MEDIUM, SystemUtil.getSystemLanguageLocale())
            6 -> format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT,
                SystemUtil.getSystemLanguageLocale()
            )
            7 -> format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM,
                SystemUtil.getSystemLanguageLocale()
            )
            8 -> format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.LONG,
                SystemUtil.getSystemLanguageLocale()
            )
            9 -> format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.FULL,
                SystemUtil.getSystemLanguageLocale()
            )
            10 -> format = DateFormat.getDateInstance(DateFormat.LONG, SystemUtil.getSystemLanguageLocale())
            11 -> format = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.SHORT, SystemUtil.getSystemLanguageLocale()
            )
            12 -> format = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.MEDIUM, SystemUtil.getSystemLanguageLocale()
            )
            13 -> format = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.LONG, SystemUtil.getSystemLanguageLocale()
            )
            14 -> format = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.FULL, SystemUtil.getSystemLanguageLocale()
            )
            15 -> format = DateFormat.getDateInstance(DateFormat.FULL, SystemUtil.getSystemLanguageLocale())
            16 -> format = DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.SHORT, SystemUtil.getSystemLanguageLocale()
            )
            17 -> format = DateFormat.getDateTimeInstance(DateFormat.FULL,
                DateFormat.MEDIUM, SystemUtil.getSystemLanguageLocale()
            )
            18 -> format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.LONG,
                SystemUtil.getSystemLanguageLocale()
            )
            19 -> format = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL,
                SystemUtil.getSystemLanguageLocale()
            )
        }
        return format
    }
    /**
     * Updates the vehicle's odometer from its records, then marks the transaction successful so
     * that finish's endTransaction keeps the imported rows.
     */
    private fun saveData(){
        mySqliteOpenHelper!!.updateZTB_AUTOOdometer(ztB_AUTO.z_PK)
        mySqliteOpenHelper!!.setTransactionSuccessful()
        finish()
    }
    /**
     * Calls finish without marking the transaction successful, so the imported rows are not marked
     * for commit.
     */
    private fun deleteData(){
        finish()
    }



    /**
     * requestCode is the importType the edit screen was opened with. Each kind expects its own
     * result code (11 fuel, 1 service, 2 repair, 3 other, 4 energy) and reads the saved record's
     * key from the extra named for its kind.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtils.d(TAG,"requestCode"+requestCode.toString()+"||||"+"resultCode"+resultCode.toString()+"|||")
        when (requestCode) {
            // Fuel: in both branches dataList is rebuilt from the database in pkList order, so
            // records changed on the edit screen show their stored values.
            0 -> {
                if (resultCode==11){
                    // An unsuitable row that was saved now exists in the database, so its key is
                    // always appended, and the row leaves both error lists at errorDataPosition.
                    if (!isRight){
                        val fuelZpk=data!!.getIntExtra("fuelZpk",0)
                        dataList.clear()
                        pkList.add(fuelZpk.toLong())
                        // first() throws if a key in pkList is not among this vehicle's fuel
                        // records. The size check only skips the rebuild when the query returns
                        // nothing.
                        val result=mySqliteOpenHelper!!.queryZTB_FUEL(ztB_AUTO.z_PK,"ZODOMETER",0)
                        for (pk in pkList){
                            if (result.size>0){
                                //根据ZPK从数据库中找到对应的实体类
                                val execptionList=result.filter { it.z_PK==pk.toInt() }
                                dataList.add(execptionList.first())
                                LogUtils.d(TAG,"RESULT"+result.size.toString()+"||||"+resultCode.toString()+"|||")
                            }

                        }
                        errorDataList.removeAt(errorDataPosition)
                        errorDataImportList.removeAt(errorDataPosition)
                    }else{
                        // A suitable row that was edited keeps its key, so the key is added only
                        // if missing. reSort then restores newest-first order and realigns pkList.
                        val fuelZpk=data!!.getIntExtra("fuelZpk",0)
                        dataList.clear()
                        if (!pkList.contains(fuelZpk.toLong())){
                            pkList.add(fuelZpk.toLong())
                        }
                        val result=mySqliteOpenHelper!!.queryZTB_FUEL(ztB_AUTO.z_PK,"ZODOMETER",0)
                        for (pk in pkList){
                            if (result.size>0){
                                val execptionList=result.filter { it.z_PK==pk.toInt() }
                                dataList.add(execptionList.first())
                            }
                        }
                        reSort()
                    }
                    // Refreshes whichever adapter is current; after an unsuitable edit that
                    // adapter shows the error list, from which the row was just removed.
                    importAdapter.notifyDataSetChanged()
                }
            }
            // Service follows the fuel pattern, but it also reloads serviceTypeList and rebuilds
            // without checking whether the query returned anything.
            1 -> {
                if (resultCode==1){
                    if (!isRight){
                        val serviceZpk=data!!.getIntExtra("serviceZpk",0)
                        dataList.clear()
                        pkList.add(serviceZpk.toLong())
                        val result=mySqliteOpenHelper!!.queryZTB_SERVICE(ztB_AUTO.z_PK,"ZDATE",0)
                        serviceTypeList=mySqliteOpenHelper!!.queryZTB_SERVICETYPE()
                        for (pk in pkList){
                            val execptionList=result.filter { it.z_PK==pk.toInt() }
                            dataList.add(execptionList.first())
                        }
                        errorDataList.removeAt(errorDataPosition)
                        errorDataImportList.removeAt(errorDataPosition)
                    }else{
                        val serviceZpk=data!!.getIntExtra("serviceZpk",0)
                        dataList.clear()
                        if (!pkList.contains(serviceZpk.toLong())){
                            pkList.add(serviceZpk.toLong())
                        }
                        val result=mySqliteOpenHelper!!.queryZTB_SERVICE(ztB_AUTO.z_PK,"ZDATE",0)
                        serviceTypeList=mySqliteOpenHelper!!.queryZTB_SERVICETYPE()
                        for (pk in pkList){
                            val execptionList=result.filter { it.z_PK==pk.toInt() }
                            dataList.add(execptionList.first())
                        }
                        reSort()
                    }
                    importAdapter.notifyDataSetChanged()
                }
            }
            // Repair follows the service pattern, with the type list reloaded after the edit.
            2 -> if (resultCode==2){
                if (!isRight){
                    val repairZpk=data!!.getIntExtra("repairZpk",0)
                    pkList.add(repairZpk.toLong())
                    dataList.clear()
                    val result=mySqliteOpenHelper!!.queryZTB_REPAIR(ztB_AUTO.z_PK,"ZDATE",0)
                    repairTypeList=mySqliteOpenHelper!!.queryZTB_REPAIRTYPE()
                    for (pk in pkList){
                        val execptionList=result.filter { it.z_PK==pk.toInt() }
                        dataList.add(execptionList.first())
                    }
                    errorDataList.removeAt(errorDataPosition)
                    errorDataImportList.removeAt(errorDataPosition)
                }else{
                    val repairZpk=data!!.getIntExtra("repairZpk",0)
                    if (!pkList.contains(repairZpk.toLong())){
                        pkList.add(repairZpk.toLong())
                    }
                    dataList.clear()
                    val result=mySqliteOpenHelper!!.queryZTB_REPAIR(ztB_AUTO.z_PK,"ZDATE",0)
                    repairTypeList=mySqliteOpenHelper!!.queryZTB_REPAIRTYPE()
                    for (pk in pkList){
                        val execptionList=result.filter { it.z_PK==pk.toInt() }
                        dataList.add(execptionList.first())
                    }
                    reSort()
                }
                importAdapter.notifyDataSetChanged()
            }

            // Other follows the fuel pattern, including the empty-result check, and reloads
            // otherTypeList.
            3 -> {
                if (resultCode==3){
                    if (!isRight){
                        val otherZpk=data!!.getIntExtra("otherZpk",0)
                        pkList.add(otherZpk.toLong())
                        dataList.clear()
                        val result=mySqliteOpenHelper!!.queryZTB_OTHER(ztB_AUTO.z_PK,"ZDATE",0)
                        otherTypeList=mySqliteOpenHelper!!.queryZTB_OTHERTYPE()
                        for (pk in pkList){
                            if (result.size>0) {
                                val execptionList=result.filter { it.z_PK==pk.toInt() }
                                dataList.add(execptionList.first())
                            }

                        }
                        errorDataList.removeAt(errorDataPosition)
                        errorDataImportList.removeAt(errorDataPosition)
                    }else{
                        val otherZpk=data!!.getIntExtra("otherZpk",0)
                        if (!pkList.contains(otherZpk.toLong())){
                            pkList.add(otherZpk.toLong())
                        }
                        dataList.clear()
                        val result=mySqliteOpenHelper!!.queryZTB_OTHER(ztB_AUTO.z_PK,"ZDATE",0)
                        otherTypeList=mySqliteOpenHelper!!.queryZTB_OTHERTYPE()
                        for (pk in pkList){
                            if (result.size>0){
                                val execptionList=result.filter { it.z_PK==pk.toInt() }
                                dataList.add(execptionList.first())
                            }
                        }
                        reSort()
                        LogUtils.d(TAG,dataList.size.toString())
                    }
                    importAdapter.notifyDataSetChanged()
                }
            }
            // Energy records live in the fuel table, so they are reloaded with the fuel query
            // ordered by odometer.
            4->{
                if (resultCode==4){
                    if (!isRight) {
                        val fuelZpk = data!!.getIntExtra("fuelZpk", 0)
                        dataList.clear()
                        pkList.add(fuelZpk.toLong())
                        val result =
                            mySqliteOpenHelper!!.queryZTB_FUEL(ztB_AUTO.z_PK, "ZODOMETER", 0)
                        for (pk in pkList) {
                            if (result.size > 0) {
                                val execptionList = result.filter { it.z_PK == pk.toInt() }
                                dataList.add(execptionList.first())
                            }
                        }
                        errorDataList.removeAt(errorDataPosition)
                        errorDataImportList.removeAt(errorDataPosition)
                    } else {
                        val fuelZpk = data!!.getIntExtra("fuelZpk", 0)
                        dataList.clear()
                        if (!pkList.contains(fuelZpk.toLong())) {
                            pkList.add(fuelZpk.toLong())
                        }
                        val result =
                            mySqliteOpenHelper!!.queryZTB_FUEL(ztB_AUTO.z_PK, "ZODOMETER", 0)
                        for (pk in pkList) {
                            if (result.size > 0) {
                                val execptionList = result.filter { it.z_PK == pk.toInt() }
                                dataList.add(execptionList.first())
                            }
                        }
                        reSort()
                    }
                    importAdapter.notifyDataSetChanged()

                }
            }
        }
    }

    /**
     * Ends the transaction opened in initData on every way out, whether through Done, Delete All
     * or the system closing the screen.
     */
    override fun finish() {
        mySqliteOpenHelper!!.endTransaction()
        super.finish()
    }



    /**
     * A cell is accepted only when some format parses it and formatting the result gives back
     * exactly the same text. Each successful parse overwrites rightDate, so after a false result
     * rightDate may hold any format's parse. An empty formatList gives false.
     */
    private  fun getTimeFlag(sTime:String): Boolean {
        var isRightTime=false
        for(index in 0 until formatList.size){
            try {
                // The !! check fails on a null parse result, and the exception is caught below
                // like any parse failure.
                val date=formatList[index].parse(sTime)
                rightDate=date!!.time
                // A match stops the search, so the first exact match decides rightDate.
                if (formatList[index].format(date) == sTime) {
                    isRightTime=true
                    break
                }else{
                    // A mismatch on any format but the last leaves true only until the next
                    // attempt; the last format, by mismatch or exception, always leaves false. So
                    // true survives only through the break above.
                    isRightTime=index != formatList.size - 1
                }
            } catch (e: Exception) {
                isRightTime=false
            }
        }


        // Repairs years read as 00xx: the date is formatted with a four-digit year and split at
        // the year. If the year starts with "00", it is replaced by "20" plus its last two digits.
        // Example: year 0024 becomes 2024, and the time of day becomes midnight because
        // yearFixFormat has no time fields.
        if (isRightTime){
            val date=yearFixFormat.format(rightDate)
            val dateSplit=date.split("年")
            if (dateSplit[0].length>2){
                if (dateSplit[0].substring(0,2)=="00"){
                    val year=dateSplit[0].substring(2,4)
                    val dateChange=date.replace(dateSplit[0],StringBuffer().append(20).append(year).toString())
                    rightDate=yearFixFormat.parse(dateChange).time
                }
            }
        }

        return isRightTime
    }
    /**
     * Only emptiness is checked, so a name made of spaces passes.
     */
    private  fun getNameFlag(string: String):Boolean{
        val flag=!TextUtils.isEmpty(string)
        return flag
    }
    /**
     * Valid when the text returned by SystemUtil.getNum can be built into a BigDecimal; the value
     * itself is discarded.
     */
    private  fun getNumFlag(s: String):Boolean{
        val flag= try {
            BigDecimal(SystemUtil.getNum(s))
            true
        }catch (e:Exception){
            false
        }
        return flag
    }
    /**
     * Like getNumFlag, except that empty text is valid, so a fuel row may leave added fuel or
     * price for getVolumeFlag to derive.
     */
    private  fun getFuelNumFlag(s: String):Boolean{
        var flag=true
        if (!TextUtils.isEmpty(s)){
            flag=try {
                BigDecimal(SystemUtil.getNum(s))
                true
            }catch (e:Exception){
                false
            }
        }
        return flag
    }
    /**
     * Unlike getNameFlag, this trims first, so a blank name fails.
     */
    private  fun getFuelTypeFlag(type: String):Boolean{

        return !TextUtils.isEmpty(type.trim())
    }
    /**
     * Exact, case-sensitive match against the cached fuelTypeList. On a match, rightFuelType takes
     * the first matching type's z_PK.
     */
    fun getFuelTypeExitFlag(type: String):Boolean{
        val exit=fuelTypeList.filter { it.zTYPENAME.equals(type,ignoreCase = false) }
        if (exit.isNotEmpty()){
            rightFuelType=exit[0].z_PK
            return true
        }
        return false
    }
    /**
     * Resets rightOdomter to 0 first, so a failed or empty cell never leaves an earlier row's
     * value behind.
     */
    private  fun getOdomterFlag(odomter: String):Boolean{
        var flag=true
        rightOdomter=0.00
        // For other imports (type 3), an empty odometer is valid and reads as 0. Elsewhere the
        // text must parse as a BigDecimal, so "1,234" or a unit suffix fails.
        if (!(importType==3&&TextUtils.isEmpty(odomter))){
            flag= try {
                rightOdomter=BigDecimal(odomter).toDouble()
                true
            }catch (e:Exception){
                false
            }
        }
        return flag
    }
    /**
     * Empty text is a valid cost of 0. Otherwise every currency entry's symbol found in the text
     * is removed, and commas are removed along with it. Example: if some entry's third part is
     * "$", then "$1,200.50" becomes "1200.50" and rightCost is 1200.5. "1,200" with no known
     * symbol keeps its comma and fails.
     */
    private  fun getCostFlag(currentCost: String):Boolean{
        val flag: Boolean=try {
            rightCost=0.00
            if (TextUtils.isEmpty(currentCost)){
                rightCost=0.00
            }else{
                var afterCurrnecy=currentCost
                for(k in 0 until moneyArray.size){
                    val trueCurrency=moneyArray[k].split("--")[2]
                    if (afterCurrnecy.contains(trueCurrency)){
                        afterCurrnecy=afterCurrnecy.replace(trueCurrency,"").replace(",","")
                    }
                }
                rightCost=BigDecimal(afterCurrnecy.toDouble()).toDouble()
            }
            true
        }catch (e:Exception){
                false
            }
        return flag
    }
    /**
     * Same currency stripping as getCostFlag, but the result goes to rightPrice.
     */
    private  fun getPriceFlag(currentCost: String):Boolean{
        val flag: Boolean=try {
            rightPrice=0.00
            if (TextUtils.isEmpty(currentCost)){
                rightPrice=0.00
            }else{
                var afterCurrnecy=currentCost
                for(k in 0 until moneyArray.size){
                    val trueCurrency=moneyArray[k].split("--")[2]
                    if (afterCurrnecy.contains(trueCurrency)){
                        afterCurrnecy=afterCurrnecy.replace(trueCurrency,"").replace(",","")
                    }
                }
                rightPrice=BigDecimal(afterCurrnecy.toDouble()).toDouble()
            }
            true
        }catch (e:Exception){
            false
        }
        return flag
    }
    /**
     * Parses the price into rightPrice and the remaining and added cells. It then sets rightStatus
     * and derives the one missing value among added fuel, price and cost from the other two, using
     * rightCost from an earlier getCostFlag call. It returns whether added plus remaining fits
     * within zoilvolume.
     */
    private fun getVolumeFlag(remaining: String,addFuel:String,price:String,cost:String,tankStatus:String):Boolean{
        try {
            // Parse failures are ignored here, so an empty or unreadable rightRemaining or
            // rightFUEL stays 0.
            rightRemaining=0.00
            rightFUEL=0.00
            // getPriceFlag catches its own errors, so a bad price leaves rightPrice at 0 and
            // parsing goes on.
            getPriceFlag(price)
            rightRemaining=BigDecimal(SystemUtil.getNum(remaining)).toDouble()
            rightFUEL=BigDecimal(SystemUtil.getNum(addFuel)).toDouble()
        }catch (e:Exception){
        }


        // A full tank forces remaining to 0, so only the added amount is checked against the
        // limit.
        rightStatus=0
        if(tankStatus.toUpperCase().equals("FULL")||tankStatus.equals("1")){
            rightStatus=1
            rightRemaining=0.00
        }else if(tankStatus.toUpperCase().equals("PARTIAL")||tankStatus.equals("0")){
            rightStatus=0
        }else{
            rightStatus=0
        }

        // Exactly one empty cell picks the derivation. Example: added empty, price 1.25 and cost
        // 50 give added 50 / 1.25 = 40. Price empty gives cost / added, and cost empty gives added
        // × price.
        if (TextUtils.isEmpty(addFuel)&&!TextUtils.isEmpty(price)&&!TextUtils.isEmpty(cost)){
            rightFUEL= SystemUtil.div(rightCost.toString(),rightPrice.toString()).toDouble()
        }else if (TextUtils.isEmpty(price)&&!TextUtils.isEmpty(addFuel)&&!TextUtils.isEmpty(cost)){
            rightPrice= SystemUtil.div(rightCost.toString(),rightFUEL.toString()).toDouble()
        }else if(TextUtils.isEmpty(cost)&&!TextUtils.isEmpty(price)&&!TextUtils.isEmpty(addFuel)){
            rightCost= SystemUtil.mul(rightFUEL.toString(),rightPrice.toString()).toDouble()
        }else{
            // With all three cells present, a positive added amount recomputes price as cost /
            // added, so a price cell that disagrees with them is replaced.
            if (rightFUEL>0&&rightCost>=0){
                rightPrice= SystemUtil.div(rightCost.toString(),rightFUEL.toString()).toDouble()
            }
        }
        // Example: zoilvolume 50, added 40 and remaining 5 give 45, which passes; remaining 15
        // gives 55, which fails.
        return rightFUEL+rightRemaining<=zoilvolume
    }

    /**
     * The cell must contain "%"; every "%" is removed and the rest must be numeric. "80%" gives
     * 80.0, while "80" fails.
     */
    private fun getBattryFlag(battery: String): Boolean {
        var flag=false
        if (battery.contains("%")){
            val trunString=battery.replace("%","")
            if (getNumFlag(trunString)){
                rightPercetage=trunString.toDouble()
                flag=true
            }
        }
        return flag
    }
    /**
     * Price and added charge must parse strictly as BigDecimal. When both price and the earlier
     * rightCost are positive, the added charge is replaced by cost / price. The result must then
     * equal volumeNum × percent / 100 exactly as a double.
     */
    private fun getEngeryFlag(addBattery:String,cost:String,price:String,percetage:String):Boolean{
       try {
           rightPrice=BigDecimal(price).toDouble()
           rightFUEL=BigDecimal(addBattery).toDouble()
           // Example: cost 15 and price 0.5 make the added charge 30, whatever the cell held.
           if (rightPrice>0&&rightCost>0){
               rightFUEL=SystemUtil.div(cost,price).toDouble()
           }
       }catch (e:Exception){
           return false
       }
        // Example: volumeNum "60" and percent "50.0" give 30, so only an added charge of exactly
        // 30 passes.
        val result= SystemUtil.div(SystemUtil.mul(volumeNum,percetage),"100")
       if (!rightFUEL.equals(result.toDouble())){
           return false
       }
       return true
    }
    /**
     * Sorts dataList by zDATE, newest first, then rebuilds pkList from it so both lists keep the
     * same order.
     */
    fun reSort(){
        Collections.sort(dataList, Comparator<ZTB_LOGBASE> { o1, o2 -> compareValues(o2.zDATE, o1.zDATE) })
        pkList.clear()
        for (i in dataList){
            pkList.add(i.z_PK.toLong())
        }
    }


    /**
     * The layout whose views this activity reaches through the synthetic view imports.
     */
    override fun initLayout(): Int {
        return R.layout.importdata_activity
    }
}
