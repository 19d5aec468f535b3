package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.velrevio.autoexpense.utils.fileutil.ImageUtils

class MySqliteOpenHelper {

    lateinit var database: SQLiteDatabase

    private lateinit var imageUtils: ImageUtils



    //车辆表
    fun deleteZTB_AUTO(ztB_AUTO: ZTB_AUTO){
        //因为删除车辆有关联的照片，所以先要查出所有有关联的图片，然后删除图片
        val queryZTB_FUEL = queryZTB_FUEL(ztB_AUTO.z_PK)
        // Only rows with a receipt image name are touched; an empty or null name has no file
        // behind it, so it is skipped rather than deleting a bare ".p".
        val collectFuel = queryZTB_FUEL.filter { !TextUtils.isEmpty(it.zRECEIPTIMAGENAME) }
        collectFuel.forEach {
            // Image files are stored as the record's image name plus a ".p" suffix; the same
            // naming is used for fuel, service, repair, other and the auto icon.
            imageUtils.deleteBitmap("${it.ZRECEIPTIMAGENAME}.p")
        }

        // The image names must be read before the rows are deleted below, because once the rows
        // are gone there is nothing left to find the files by.
        val queryZTB_SERVICE = queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
        val collectService = queryZTB_SERVICE.filter { !TextUtils.isEmpty(it.zRECEIPTIMAGENAME) }
        collectService.forEach {
            imageUtils.deleteBitmap("${it.ZRECEIPTIMAGENAME}.p")
        }

        val queryZTB_REPAIR = queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)
        val collectRepair = queryZTB_REPAIR.filter { !TextUtils.isEmpty(it.zRECEIPTIMAGENAME) }
        collectRepair.forEach {
            imageUtils.deleteBitmap("${it.ZRECEIPTIMAGENAME}.p")
        }

        val queryZTB_OTHER = queryZTB_OTHER(ztB_AUTO.z_PK, "ZDATE", 0)
        val collectOther = queryZTB_OTHER.filter { !TextUtils.isEmpty(it.zRECEIPTIMAGENAME) }
        collectOther.forEach {
            imageUtils.deleteBitmap("${it.ZRECEIPTIMAGENAME}.p")
        }
        //删除车辆，必须要先删除车辆关联的表，因为有车辆外键关联了
        deleteZTB_FUEL(ztB_AUTO)
        deleteZTB_OTHER(ztB_AUTO)
        deleteZTB_REPAIR(ztB_AUTO)
        deleteZTB_SERVICE(ztB_AUTO)
        deleteZTB_REMINDER(ztB_AUTO)


        // The auto's own icon is removed only when it has a name, for the same reason as the
        // receipt images.
        if(!TextUtils.isEmpty(ztB_AUTO.zICONNAME)){
            imageUtils.deleteBitmap("${ztB_AUTO.ZICONNAME}.p")
        }

        // The auto row is deleted last, after its images and dependent rows are gone.
        database.delete("ZTB_AUTO","Z_PK=?", arrayOf("${ztB_AUTO.Z_PK}"))

    }

    //设置表-----------------------------
    fun queryZTB_SETTINGS(): ZTB_SETTINGS {
        val ztBSettings = ZTB_SETTINGS()

        val query = database.query("ZTB_SETTINGS", null, null, null, null, null, null)

        if(query.moveToFirst()){

            ztBSettings.z_PK = getInt(query,"Z_PK")
            ztBSettings.z_ENT = getInt(query,"Z_ENT")
            ztBSettings.zBADGEON = getInt(query,"ZBADGEON")
            ztBSettings.zCOSTDIGITALDECIMAL = getInt(query,"ZCOSTDIGITALDECIMAL")
            ztBSettings.zFUELECONOMYDIGITALDECIMAL = getInt(query,"ZFUELECONOMYDIGITALDECIMAL")
            ztBSettings.zFUELECONOMYUNIT = getInt(query,"ZFUELECONOMYUNIT")
            ztBSettings.zFUELPRICEDIGITALDECIMAL = getInt(query,"ZFUELPRICEDIGITALDECIMAL")
            ztBSettings.zFUELUNIT = getInt(query,"ZFUELUNIT")
            ztBSettings.zFUELVOLUMEDIGITALDECIMAL = getInt(query,"ZFUELVOLUMEDIGITALDECIMAL")
            ztBSettings.zODOMETERDIGITALDECIMAL = getInt(query,"ZODOMETERDIGITALDECIMAL")
            ztBSettings.zODOMETERUNIT = getInt(query,"ZODOMETERUNIT")

            ztBSettings.zREL_CURRENTAUTO = getInt(query,"ZREL_CURRENTAUTO")

            ztBSettings.zCREATEDATE = getDouble(query,"ZCREATEDATE")

            ztBSettings.zHOMECURRENCY = getString(query,"ZHOMECURRENCY")
            ztBSettings.zHOMECURRENCYID = getString(query,"ZHOMECURRENCYID")

            ztBSettings.zATTRIBUTE = getBlob(query,"ZATTRIBUTE",0)
            ztBSettings.zATTRIBUTE1 = getBlob(query,"ZATTRIBUTE1",0)
            ztBSettings.zATTRIBUTE2 = getBlob(query,"ZATTRIBUTE2",0)

        }
        // The cursor is closed on both the found and the empty path.
        query.close()

        return ztBSettings
    }

    /**
     * The string parameter is not used; the row is matched by Z_PK alone.
     */
    fun updateZTB_SETTINGS(ztB_SETTINGS: ZTB_SETTINGS,string: String){

        val contentValues = ContentValues()

        contentValues.put("Z_ENT",ztB_SETTINGS.z_ENT)
        contentValues.put("ZBADGEON",ztB_SETTINGS.zBADGEON)
        contentValues.put("ZCOSTDIGITALDECIMAL",ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        contentValues.put("ZFUELECONOMYDIGITALDECIMAL",ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)

        contentValues.put("ZFUELECONOMYUNIT",ztB_SETTINGS.zFUELECONOMYUNIT)
        contentValues.put("ZFUELPRICEDIGITALDECIMAL",ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
        contentValues.put("ZFUELUNIT",ztB_SETTINGS.zFUELUNIT)
        contentValues.put("ZFUELVOLUMEDIGITALDECIMAL",ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)

        contentValues.put("ZODOMETERDIGITALDECIMAL",ztB_SETTINGS.zODOMETERDIGITALDECIMAL)
        contentValues.put("ZODOMETERUNIT",ztB_SETTINGS.zODOMETERUNIT)
        contentValues.put("ZREL_CURRENTAUTO",ztB_SETTINGS.zREL_CURRENTAUTO)
        contentValues.put("ZCREATEDATE",ztB_SETTINGS.zCREATEDATE)

        contentValues.put("ZHOMECURRENCY",ztB_SETTINGS.zHOMECURRENCY)
        contentValues.put("ZHOMECURRENCYID",ztB_SETTINGS.zHOMECURRENCYID)
        contentValues.put("ZATTRIBUTE",ztB_SETTINGS.zATTRIBUTE)
        contentValues.put("ZATTRIBUTE1",ztB_SETTINGS.zATTRIBUTE1)
        contentValues.put("ZATTRIBUTE2",ztB_SETTINGS.zATTRIBUTE2)


        // Z_PK is the match key, so it is not written into the update values.
        database.update("ZTB_SETTINGS",contentValues,"Z_PK=?", arrayOf("${ztB_SETTINGS.Z_PK}"))

    }

    //燃料类型表----------------------------
    private var fuelTypeList: ArrayList<ZTB_FUELTYPE>? = null
    /**
     * Sorts so that system fuel types (higher ZTYPEFORSYSTEM) come first, then by ZDISPLAYORDER. A
     * new list is built on each call and kept in fuelTypeList.
     */
    fun queryZTB_FUELTYPE(): ArrayList<ZTB_FUELTYPE> {
        fuelTypeList = ArrayList()
        val query = database.query("ZTB_FUELTYPE", null, null, null, null, null, " ZTYPEFORSYSTEM DESC , ZDISPLAYORDER ASC")

        if(query.moveToFirst()){
            do {
                val ztbFueltype = ZTB_FUELTYPE()
                ztbFueltype.z_PK = getInt(query,"Z_PK")
                ztbFueltype.z_ENT = getInt(query,"Z_ENT")
                ztbFueltype.z_OPT = getInt(query,"Z_OPT")
                ztbFueltype.zCURRENTFUELUNIT = getInt(query,"ZCURRENTFUELUNIT")
                ztbFueltype.zDISPLAYORDER = getInt(query,"ZDISPLAYORDER")
                ztbFueltype.zTYPEFORSYSTEM = getInt(query,"ZTYPEFORSYSTEM")
                ztbFueltype.zCREATEDATE = getDouble(query,"ZCREATEDATE")
                ztbFueltype.zFUELPRICE = getDouble(query,"ZFUELPRICE")
                ztbFueltype.zMODIFYDATE = getDouble(query,"ZMODIFYDATE")
                ztbFueltype.zTYPENAME = getString(query,"ZTYPENAME")

                fuelTypeList!!.add(ztbFueltype)
            }while (query.moveToNext())
        }
        query.close()


        return fuelTypeList!!
    }

    /**
     * orderString is pasted into the ORDER BY as a column name, always sorted descending; it is
     * not bound as an argument, so it must be a real column.
     */
    fun queryZTB_FUELTYPE(orderString: String): ArrayList<ZTB_FUELTYPE> {
        val list = ArrayList<ZTB_FUELTYPE>()
        val query = database.query("ZTB_FUELTYPE", null, null, null, null, null, "$orderString DESC")

        if(query.moveToFirst()){
            do {
                val ztbFueltype = ZTB_FUELTYPE()
                ztbFueltype.z_PK = getInt(query,"Z_PK")
                ztbFueltype.z_ENT = getInt(query,"Z_ENT")
                ztbFueltype.z_OPT = getInt(query,"Z_OPT")
                ztbFueltype.zCURRENTFUELUNIT = getInt(query,"ZCURRENTFUELUNIT")
                ztbFueltype.zDISPLAYORDER = getInt(query,"ZDISPLAYORDER")
                ztbFueltype.zTYPEFORSYSTEM = getInt(query,"ZTYPEFORSYSTEM")
                ztbFueltype.zCREATEDATE = getDouble(query,"ZCREATEDATE")
                ztbFueltype.zFUELPRICE = getDouble(query,"ZFUELPRICE")
                ztbFueltype.zMODIFYDATE = getDouble(query,"ZMODIFYDATE")
                ztbFueltype.zTYPENAME = getString(query,"ZTYPENAME")

                list.add(ztbFueltype)
            }while (query.moveToNext())
        }
        query.close()


        return list

    }

    /**
     * ZDISPLAYORDER is not written, so an update keeps the row's existing display order.
     */
    fun updateZTB_FUELTYPE(ztB_FUELTYPE: ZTB_FUELTYPE){
        val contentValues = ContentValues()
        contentValues.put("Z_OPT",ztB_FUELTYPE.z_OPT)
        contentValues.put("Z_ENT",ztB_FUELTYPE.z_ENT)
        contentValues.put("ZCURRENTFUELUNIT",ztB_FUELTYPE.zCURRENTFUELUNIT)
        contentValues.put("ZTYPEFORSYSTEM",ztB_FUELTYPE.zTYPEFORSYSTEM)
        contentValues.put("ZCREATEDATE",ztB_FUELTYPE.zCREATEDATE)
        contentValues.put("ZFUELPRICE",ztB_FUELTYPE.zFUELPRICE)
        contentValues.put("ZMODIFYDATE",ztB_FUELTYPE.zMODIFYDATE)
        contentValues.put("ZTYPENAME",ztB_FUELTYPE.zTYPENAME)

        database.update("ZTB_FUELTYPE",contentValues,"Z_PK=?", arrayOf("${ztB_FUELTYPE.Z_PK}"))
    }

    fun insertZTB_FUELTYPE(ztB_FUELTYPE: ZTB_FUELTYPE): Long {
        val contentValues = ContentValues()
        // A new fuel type always starts with Z_OPT 1 and ZDISPLAYORDER 0; Z_ENT is fixed at 5, the
        // entity number also used for the primary-key row below.
        contentValues.put("Z_OPT",1)
        contentValues.put("Z_ENT",5)
        contentValues.put("ZCURRENTFUELUNIT",ztB_FUELTYPE.zCURRENTFUELUNIT)
        contentValues.put("ZDISPLAYORDER",0)
        contentValues.put("ZTYPEFORSYSTEM",ztB_FUELTYPE.zTYPEFORSYSTEM)
        contentValues.put("ZCREATEDATE",ztB_FUELTYPE.zCREATEDATE)
        contentValues.put("ZFUELPRICE",ztB_FUELTYPE.zFUELPRICE)
        contentValues.put("ZMODIFYDATE",ztB_FUELTYPE.zMODIFYDATE)
        contentValues.put("ZTYPENAME",ztB_FUELTYPE.zTYPENAME)

        // insert returns the new row id, or -1 when the insert fails.
        val col = database.insert("ZTB_FUELTYPE", null, contentValues)

        //修改主键表数据
        val primarykey = queryZ_PRIMARYKEY(5)
        primarykey.z_MAX = col
        updateZ_PRIMARYKEY(primarykey)
        return col
    }

    fun deleteZTB_FUELTYPE(ztB_FUELTYPE: ZTB_FUELTYPE){
        database.delete("ZTB_FUELTYPE","Z_PK=?", arrayOf("${ztB_FUELTYPE.Z_PK}"))
        //删除燃料类型后，同时删除该类型对应的加油记录
        deleteZTB_FUEL(ztB_FUELTYPE)
    }



}
