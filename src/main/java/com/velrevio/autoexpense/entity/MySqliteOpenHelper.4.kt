package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.velrevio.autoexpense.utils.SystemUtil
import java.math.BigDecimal

class MySqliteOpenHelper {

    lateinit var database: SQLiteDatabase
    private var serviceTypeList: ArrayList<ZTB_SERVICETYPE>? = null
    private var repairTypeList: ArrayList<ZTB_REPAIRTYPE>? = null

    //region CRUD ZTB_SERVICETYPE
    fun queryZTB_SERVICETYPE(): ArrayList<ZTB_SERVICETYPE> {
        val zTBSETTINGS = queryZTB_SETTINGS()
        serviceTypeList = ArrayList()
        // Rows come newest-order first (ZDISPLAYORDER DESC), so list index 0 holds the highest
        // order value.
        val pCursor = database.query("ZTB_SERVICETYPE", null, null, null, null, null, "ZDISPLAYORDER DESC")
        if (pCursor.moveToFirst()) {
            do {
                val ztbServicetype = ZTB_SERVICETYPE()
                ztbServicetype.z_PK = getInt(pCursor, "Z_PK")
                ztbServicetype.z_ENT = getInt(pCursor, "Z_ENT")
                ztbServicetype.z_OPT = getInt(pCursor, "Z_OPT")
                ztbServicetype.zCURRENTODOMETERUNIT = getInt(pCursor, "ZCURRENTODOMETERUNIT")
                ztbServicetype.zDISPLAYORDER = getInt(pCursor, "ZDISPLAYORDER")
                ztbServicetype.zMONTHINTERVAL = getInt(pCursor, "ZMONTHINTERVAL")
                ztbServicetype.zODOMETERINTERVAL = getInt(pCursor, "ZODOMETERINTERVAL")
                // The stored interval is in the row's own ZCURRENTODOMETERUNIT; it is converted to
                // the settings unit and rounded to the settings decimal count, then truncated to
                // Int by toInt(), so any fractional part left by rounding is dropped.
                val conversionUnit = SystemUtil.conversionUnit(zTBSETTINGS.zODOMETERUNIT, ztbServicetype.zCURRENTODOMETERUNIT, ztbServicetype.zODOMETERINTERVAL)
                val roundByScale = SystemUtil.roundByScale(conversionUnit.toString(), zTBSETTINGS.zODOMETERDIGITALDECIMAL)
                ztbServicetype.zODOMETERINTERVAL = BigDecimal(roundByScale).toInt()
                ztbServicetype.zCREATEDATE = getDouble(pCursor, "ZCREATEDATE")
                ztbServicetype.zTYPENAME = getString(pCursor, "ZTYPENAME")
                serviceTypeList!!.add(ztbServicetype)
            } while (pCursor.moveToNext())
            // The cursor is closed only when at least one row was read; an empty result leaves it
            // open and returns an empty list.
            pCursor.close()
        }
        // Adjacent duplicates are enough to detect a tie because the list is sorted by
        // ZDISPLAYORDER. On any tie every row is renumbered size - j, e.g. three rows become 3, 2,
        // 1, keeping the descending order and making values unique.
        if (serviceTypeList!!.size > 1) {
            for (i in 0 until serviceTypeList!!.size) {
                if (i < serviceTypeList!!.size - 1) {
                    val ztbServicetype = serviceTypeList!![i]
                    val ztbServicetype2 = serviceTypeList!![i + 1]
                    if (ztbServicetype.zDISPLAYORDER == ztbServicetype2.zDISPLAYORDER) {
                        for (j in serviceTypeList!!.indices) {
                            val ztbServicetype3 = serviceTypeList!![j]
                            ztbServicetype3.zDISPLAYORDER = serviceTypeList!!.size - j
                            // The renumbering write goes through updateZTB_SERVICETYPE, which also
                            // stores ZODOMETERINTERVAL, so the converted and truncated interval
                            // replaces the raw stored value.
                            updateZTB_SERVICETYPE(ztbServicetype3)
                        }
                        break
                    }
                }
            }
        }
        return serviceTypeList!!
    }

    fun queryZTB_SERVICETYPE(zpk: Int): ZTB_SERVICETYPE {
        val zTBSETTINGS = queryZTB_SETTINGS()
        val pCursor = database.query("ZTB_SERVICETYPE", null, "Z_PK=?", arrayOf(zpk.toString()), null, null, null)
        // The result of moveToFirst is not checked, so a Z_PK with no matching row reaches the
        // getInt calls with the cursor before the first row.
        pCursor.moveToFirst()
        val ztbServicetype = ZTB_SERVICETYPE()
        ztbServicetype.z_PK = getInt(pCursor, "Z_PK")
        ztbServicetype.z_ENT = getInt(pCursor, "Z_ENT")
        ztbServicetype.z_OPT = getInt(pCursor, "Z_OPT")
        ztbServicetype.zCURRENTODOMETERUNIT = getInt(pCursor, "ZCURRENTODOMETERUNIT")
        ztbServicetype.zDISPLAYORDER = getInt(pCursor, "ZDISPLAYORDER")
        ztbServicetype.zMONTHINTERVAL = getInt(pCursor, "ZMONTHINTERVAL")
        ztbServicetype.zODOMETERINTERVAL = getInt(pCursor, "ZODOMETERINTERVAL")
        val conversionUnit = SystemUtil.conversionUnit(zTBSETTINGS.zODOMETERUNIT, ztbServicetype.zCURRENTODOMETERUNIT, ztbServicetype.zODOMETERINTERVAL)
        val roundByScale = SystemUtil.roundByScale(conversionUnit.toString(), zTBSETTINGS.zODOMETERDIGITALDECIMAL)
        ztbServicetype.zODOMETERINTERVAL = BigDecimal(roundByScale).toInt()
        ztbServicetype.zCREATEDATE = getDouble(pCursor, "ZCREATEDATE")
        ztbServicetype.zTYPENAME = getString(pCursor, "ZTYPENAME")
        pCursor.close()
        return ztbServicetype
    }

    fun updateZTB_SERVICETYPE(ztB_SERVICETYPE: ZTB_SERVICETYPE) {
        val contentValues = ContentValues()
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_SERVICETYPE.zCURRENTODOMETERUNIT)
        contentValues.put("ZDISPLAYORDER", ztB_SERVICETYPE.zDISPLAYORDER)
        contentValues.put("ZMONTHINTERVAL", ztB_SERVICETYPE.zMONTHINTERVAL)
        contentValues.put("ZODOMETERINTERVAL", ztB_SERVICETYPE.zODOMETERINTERVAL)
        contentValues.put("ZCREATEDATE", ztB_SERVICETYPE.zCREATEDATE)
        contentValues.put("ZTYPENAME", ztB_SERVICETYPE.zTYPENAME)
        database.update("ZTB_SERVICETYPE", contentValues, "Z_PK=?", arrayOf(ztB_SERVICETYPE.z_PK.toString()))
    }
    /**
     * Same as updateZTB_SERVICETYPE but leaves ZODOMETERINTERVAL untouched, so a reorder does not
     * write back an interval that was converted on read.
     */
    fun updateZTB_SERVICETYPEDisplayOrder(ztB_SERVICETYPE: ZTB_SERVICETYPE) {
        val contentValues = ContentValues()
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_SERVICETYPE.zCURRENTODOMETERUNIT)
        contentValues.put("ZDISPLAYORDER", ztB_SERVICETYPE.zDISPLAYORDER)
        contentValues.put("ZMONTHINTERVAL", ztB_SERVICETYPE.zMONTHINTERVAL)
        contentValues.put("ZCREATEDATE", ztB_SERVICETYPE.zCREATEDATE)
        contentValues.put("ZTYPENAME", ztB_SERVICETYPE.zTYPENAME)
        database.update("ZTB_SERVICETYPE", contentValues, "Z_PK=?", arrayOf(ztB_SERVICETYPE.z_PK.toString()))
    }

    fun insertZTB_SERVICETYPE(ztB_SERVICETYPE: ZTB_SERVICETYPE): Long {
        val contentValues = ContentValues()
        contentValues.put("Z_OPT", 1)
        // Z_ENT 12 is the entity number for this table; the same number selects the Z_PRIMARYKEY
        // row, whose z_MAX is set to the new row id returned by insert, which is -1 if the insert
        // fails.
        contentValues.put("Z_ENT", 12)
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_SERVICETYPE.zCURRENTODOMETERUNIT)
        contentValues.put("ZDISPLAYORDER", ztB_SERVICETYPE.zDISPLAYORDER)
        contentValues.put("ZMONTHINTERVAL", ztB_SERVICETYPE.zMONTHINTERVAL)
        contentValues.put("ZODOMETERINTERVAL", ztB_SERVICETYPE.zODOMETERINTERVAL)
        contentValues.put("ZCREATEDATE", ztB_SERVICETYPE.zCREATEDATE)
        contentValues.put("ZTYPENAME", ztB_SERVICETYPE.zTYPENAME)
        val insert = database.insert("ZTB_SERVICETYPE", null, contentValues)
        val queryZ_PRIMARYKEY = queryZ_PRIMARYKEY(12)
        queryZ_PRIMARYKEY.z_MAX = insert
        updateZ_PRIMARYKEY(queryZ_PRIMARYKEY)
        return insert
    }

    /**
     * 1.删除ZTB_SERVICETYPE中,记录;
     * 2.删除ZTB_REMINDER中,关于此ZTB_SERVICETYPE的记录;
     * 3.根据ZTB_SPLITTYPE中的记录,补充ZTB_SERVICE相应字段的值;
     * 4.删除ZTB_SPLITTYPE中,此ZTB_SERVICETYPE的记录;
     * 5.删除ZTB_SERVICETYPE相应的ZTB_SERVICE的记录;
     */
    fun deleteZTB_SERVICETYPE(ztB_SERVICETYPE: ZTB_SERVICETYPE) {
        //删除ZTB_SERVICETYPE中,记录
        database.delete("ZTB_SERVICETYPE","Z_PK=?", arrayOf(ztB_SERVICETYPE.z_PK.toString()))
        //删除ZTB_REMINDER中,关于此ZTB_SERVICETYPE的记录;
        deleteZTB_REMINDER(ztB_SERVICETYPE.z_PK)
        //根据ZTB_SPLITTYPE中的记录,补充ZTB_SERVICE相应字段的值;
        val arrayListSplitType = queryZTB_SPLITTYPE()
        // Only split rows that point at the deleted service type are visited; the whole split list
        // is kept to look up the sibling splits of each affected service.
        val arrayList = arrayListSplitType.filter { it.zREL_SERVICETYPE == ztB_SERVICETYPE.z_PK }
        arrayList.forEach { splitType ->
            val tzbService = queryZTB_SERVICE(splitType.zREL_SERVICE)
            val tempSplitType = arrayListSplitType.filter { it.zREL_SERVICE == tzbService!!.z_PK }
            //1.判断是否需要清除zSPLITTYPE字段
            if (tempSplitType.size == 2){
                tempSplitType.filter { it.zREL_SERVICETYPE != ztB_SERVICETYPE.z_PK }.forEach { splitType1 ->
                    //1.1如果ZTB_SPLITTYPE中,只有2条相同Z_PK,则zSPLITTYPE=0
                    tzbService!!.zSPLITTYPE = 0
                    //1.2更新ZTB_SERVICE
                    tzbService.zREL_SERVICETYPE = splitType1.zREL_SERVICETYPE
                    // Only the one remaining split passes the filter, so this update runs once per
                    // affected service.
                    tzbService.zCOST = splitType1.zAMOUNT
                    updateZTB_SERVICE(tzbService)
                }
            }else{
                //2.否则,以相同Z_SERVICE中其他ZREL_SERVICETYPE的金额之和更新此ZTB_SERVICE的zCOST
                val tempSplitType2 = tempSplitType.filter { it.zREL_SERVICETYPE != ztB_SERVICETYPE.z_PK }
                // With three or more splits, zCOST becomes the sum of the amounts of the splits
                // that stay; the split count and service type are left unchanged.
                var sum:Double = 0.0
                tempSplitType2.forEach {
                    sum += it.zAMOUNT
                }
                tzbService!!.zCOST = sum
                updateZTB_SERVICE(tzbService)
            }

        }

        // 删除ZTB_SPLITTYPE中,此ZTB_SERVICETYPE的记录
        deleteZTB_SPLITTYPE(ztB_SERVICETYPE.z_PK, "ZREL_SERVICETYPE")
        //删除ZTB_SERVICE相应的记录
        deleteZTB_SERVICE(ztB_SERVICETYPE.z_PK)
    }
    //endregion

    //region CRUD ZTB_REPAIRTYPE
    // Queries the "ZTB_REPAIRTYPE" table and returns an ArrayList of ZTB_REPAIRTYPE objects
    fun queryZTB_REPAIRTYPE(): ArrayList<ZTB_REPAIRTYPE> {
        // The field is replaced on every call, so a list returned earlier is not the one held
        // afterward.
        repairTypeList = ArrayList()
        val pCursor = database.query("ZTB_REPAIRTYPE", null, null, null, null, null, "ZDISPLAYORDER DESC")
        if (pCursor.moveToFirst()) {
            do {
                val ztbRepairtype = ZTB_REPAIRTYPE()
                ztbRepairtype.z_PK = getInt(pCursor, "Z_PK")
                ztbRepairtype.z_ENT = getInt(pCursor, "Z_ENT")
                ztbRepairtype.z_OPT = getInt(pCursor, "Z_OPT")
                ztbRepairtype.zCREATEDATE = getDouble(pCursor, "ZCREATEDATE")
                ztbRepairtype.zTYPENAME = getString(pCursor, "ZTYPENAME")
                ztbRepairtype.zDISPLAYORDER = getInt(pCursor, "ZDISPLAYORDER")
                repairTypeList!!.add(ztbRepairtype)
            } while (pCursor.moveToNext())
            // As with service types, the cursor is closed only when rows exist.
            pCursor.close()
        }
        // Checks whether the size of repairTypeList is greater than 1.
        if (repairTypeList!!.size > 1) {
            // Loops through repairTypeList.
            for (i in repairTypeList!!.indices) {
                // Checks if the current iteration index is less than the size of repairTypeList - 1.
                if (i < repairTypeList!!.size - 1) {
                    // Retrieves the ztbRepairtype object at the current iteration index.
                    val ztbRepairtype = repairTypeList!![i]
                    // Retrieves the ztbRepairtype object at the next iteration index (i+1).
                    val ztbRepairtype2 = repairTypeList!![i + 1]
                    // Ties in ZDISPLAYORDER are detected on neighbouring rows of the sorted list;
                    // one tie triggers a full renumbering from size down to 1, written back row by
                    // row, after which the scan stops.
                    if (ztbRepairtype.zDISPLAYORDER == ztbRepairtype2.zDISPLAYORDER) {
                        // Checks if the zDISPLAYORDER values of the two consecutive ztbRepairtype objects are the same.
                        for (j in repairTypeList!!.indices) {
                            // Loop through the list of ZTB_REPAIRTYPE items and update each item's display order.
                            val ztbRepairtype3 = repairTypeList!![j]
                            ztbRepairtype3.zDISPLAYORDER = repairTypeList!!.size - j
                            updateZTB_REPAIRTYPE(ztbRepairtype3)
                        }
                        break
                    }
                }
            }
        }
        return repairTypeList!!
    }
    /**
     * Only the creation date, name and display order are written; Z_ENT and Z_OPT stay as stored.
     */
    fun updateZTB_REPAIRTYPE(ztB_REPAIRTYPE: ZTB_REPAIRTYPE) {
        val contentValues = ContentValues()
        contentValues.put("ZCREATEDATE", ztB_REPAIRTYPE.zCREATEDATE)
        contentValues.put("ZTYPENAME", ztB_REPAIRTYPE.zTYPENAME)
        contentValues.put("ZDISPLAYORDER", ztB_REPAIRTYPE.zDISPLAYORDER)
        database.update("ZTB_REPAIRTYPE", contentValues, "Z_PK=?", arrayOf(ztB_REPAIRTYPE.z_PK.toString()))
    }

    //endregion

}
