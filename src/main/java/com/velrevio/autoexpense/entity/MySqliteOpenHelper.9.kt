package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import java.util.Collections

/**
 * Reads and writes the repair rows of the Core Data style tables (Z_PK, Z_ENT, Z_OPT columns)
 * through the shared database handle, and keeps Z_PRIMARYKEY and receipt images in step with those
 * rows.
 */
class MySqliteOpenHelper {
    private var TAG: String
    private var imageUtils: ImageUtils

    private var repairsList: ArrayList<ZTB_REPAIR>? = null

    lateinit var database: SQLiteDatabase

    /**
     * typeName is inserted into the where clause as a column name, while type is bound as an
     * argument.
     */
    fun deleteZTB_SPLITTYPE(type: Int, typeName: String) {
        database.delete("ZTB_SPLITTYPE", "$typeName=?", arrayOf(type.toString()))
    }

    fun queryZTB_REPAIR(
        autoZPK: Int,
        sortName: String?,
        sortStyle: Int?
    ): ArrayList<ZTB_REPAIR> {
        val sortStr: String
        val ztbSettings = queryZTB_SETTINGS()
        // The field is replaced on every call, so the list a caller already holds is not cleared
        // by a later query.
        repairsList = ArrayList()
        val type: String?
        sortStr = if (sortStyle == 0) {
            "DESC"
        } else if (sortStyle == 1) {
            "ASC"
        } else {
            "DESC"
        }

        // Date or repair-type sorting first orders by odometer descending in SQL, with the chosen
        // column as a tie-break. The in-memory sort further down then reorders the list by ZDATE
        // alone.
        if (sortName.equals("ZDATE") || sortName.equals("ZREL_REPAIRTYPE")) {
            type = "ZODOMETER DESC,$sortName"
        } else {
            type = sortName
        }

        val cursor =
            database.query(
                "ZTB_REPAIR",
                null,
                "ZREL_AUTO = ?",
                arrayOf(autoZPK.toString()),
                null,
                null,
                "$type $sortStr"
            )
        if (cursor.moveToFirst()) {
            do {
                val ztbRepair = ZTB_REPAIR()
                ztbRepair.z_PK = getInt(cursor, "Z_PK")
                ztbRepair.z_ENT = getInt(cursor, "Z_ENT")
                ztbRepair.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                ztbRepair.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                ztbRepair.zSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
                ztbRepair.zREL_AUTO = getInt(cursor, "ZREL_AUTO")
                ztbRepair.zREL_REPAIRTYPE = getInt(cursor, "ZREL_REPAIRTYPE")
                ztbRepair.zCOST = getDouble(cursor, "ZCOST")
                ztbRepair.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                ztbRepair.zDATE = getDouble(cursor, "ZDATE")
                ztbRepair.zODOMETER = getDouble(cursor, "ZODOMETER")

                // convert the stored odometer to the unit and precision chosen in the settings
                ztbRepair.zODOMETER = SystemUtil.roundByScale(
                    SystemUtil.conversionUnit(
                        ztbSettings.zODOMETERUNIT,
                        ztbRepair.zCURRENTODOMETERUNIT,
                        ztbRepair.zODOMETER
                    ).toString(), ztbSettings.zODOMETERDIGITALDECIMAL
                ).toDouble()


                ztbRepair.zNICKNAME = getString(cursor, "ZNICKNAME")
                ztbRepair.zNOTESTRING = getString(cursor, "ZNOTESTRING")
                ztbRepair.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
                // A null blob makes the !! throw, and an unparsable plist throws too. The empty
                // catch then leaves ZATTRIBUTE as the constructor left it.
                try {
                    val parsePlistUtils =
                        ParsePlistUtils()
                    ztbRepair.zATTRIBUTE =
                        parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
                } catch (e: Exception) {
                }
                try {
                    val parsePlistUtils =
                        ParsePlistUtils()
                    ztbRepair.zATTRIBUTE1 =
                        parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
                } catch (e: Exception) {
                }
                // The fallback applies only when both attributes are missing. For example, ZCOST
                // 12.5 gives ZATTRIBUTE "12.5" and ZATTRIBUTE1 "0". If only one attribute parsed,
                // the other stays unset.
                if (ztbRepair.zATTRIBUTE == null && ztbRepair.zATTRIBUTE1 == null) {
                    ztbRepair.zATTRIBUTE = ztbRepair.zCOST.toString()
                    ztbRepair.zATTRIBUTE1 = "0"
                }
                repairsList!!.add(ztbRepair)
            } while (cursor.moveToNext())
            cursor.close()
        }
        if (sortName.equals("ZDATE") || sortName.equals("ZREL_REPAIRTYPE")) {
            // Collections.sort is stable, so repairs with equal ZDATE keep the SQL order, which
            // puts the higher odometer first. A sortStyle of 1 sorts dates ascending; any other
            // value, including null, sorts them descending.
            Collections.sort(repairsList!!, Comparator { o1, o2 ->
                if (sortStyle == 1) compareValues(o1.zDATE, o2.zDATE) else compareValues(o2.zDATE, o1.zDATE)
            })
        }
        return repairsList!!
    }


    /**
     * When no row has this Z_PK, a freshly constructed ZTB_REPAIR is returned rather than null.
     */
    fun queryZTB_REPAIR(zpk: Int): ZTB_REPAIR {
        val ztbSettings = queryZTB_SETTINGS()
        val ztbRepair = ZTB_REPAIR()

        val cursor = database.query(
            "ZTB_REPAIR",
            null,
            "Z_PK = ?",
            arrayOf(zpk.toString()),
            null,
            null,
            null
        )
        if (cursor.moveToFirst()) {
            ztbRepair.z_PK = getInt(cursor, "Z_PK")
            ztbRepair.z_ENT = getInt(cursor, "Z_ENT")
            ztbRepair.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
            ztbRepair.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
            ztbRepair.zSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
            ztbRepair.zREL_AUTO = getInt(cursor, "ZREL_AUTO")
            ztbRepair.zREL_REPAIRTYPE = getInt(cursor, "ZREL_REPAIRTYPE")
            ztbRepair.zCOST = getDouble(cursor, "ZCOST")
            ztbRepair.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
            ztbRepair.zDATE = getDouble(cursor, "ZDATE")
            ztbRepair.zODOMETER = getDouble(cursor, "ZODOMETER")

            ztbRepair.zODOMETER = SystemUtil.roundByScale(
                SystemUtil.conversionUnit(
                    ztbSettings.zODOMETERUNIT,
                    ztbRepair.zCURRENTODOMETERUNIT,
                    ztbRepair.zODOMETER
                ).toString(), ztbSettings.zODOMETERDIGITALDECIMAL
            ).toDouble()


            ztbRepair.zNICKNAME = getString(cursor, "ZNICKNAME")
            ztbRepair.zNOTESTRING = getString(cursor, "ZNOTESTRING")
            ztbRepair.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
            try {
                val parsePlistUtils =
                    ParsePlistUtils()
                ztbRepair.zATTRIBUTE =
                    parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
            } catch (e: Exception) {
            }
            try {
                val parsePlistUtils =
                    ParsePlistUtils()
                ztbRepair.zATTRIBUTE1 =
                    parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
            } catch (e: Exception) {
            }
            if (ztbRepair.zATTRIBUTE == null && ztbRepair.zATTRIBUTE1 == null) {
                ztbRepair.zATTRIBUTE = ztbRepair.zCOST.toString()
                ztbRepair.zATTRIBUTE1 = "0"
            }
            cursor.close()
        }
        return ztbRepair
    }

    /**
     * Only the Z_PK of the given repair type is used. Rows come back in the database's natural
     * order, with no sorting.
     */
    fun queryZTB_REPAIR(ztB_REPAIRTYPE: ZTB_REPAIRTYPE): ArrayList<ZTB_REPAIR> {
        val ztbSettings = queryZTB_SETTINGS()
        repairsList = ArrayList()
        val cursor = database.query(
            "ZTB_REPAIR",
            null,
            "ZREL_REPAIRTYPE = ?",
            arrayOf(ztB_REPAIRTYPE.z_PK.toString()),
            null,
            null,
            null
        )
        if (cursor.moveToFirst()) {
            do {
                val ztbRepair = ZTB_REPAIR()
                ztbRepair.z_PK = getInt(cursor, "Z_PK")
                ztbRepair.z_ENT = getInt(cursor, "Z_ENT")
                ztbRepair.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                ztbRepair.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                ztbRepair.zSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
                ztbRepair.zREL_AUTO = getInt(cursor, "ZREL_AUTO")
                ztbRepair.zREL_REPAIRTYPE = getInt(cursor, "ZREL_REPAIRTYPE")
                ztbRepair.zCOST = getDouble(cursor, "ZCOST")
                ztbRepair.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                ztbRepair.zDATE = getDouble(cursor, "ZDATE")
                ztbRepair.zODOMETER = getDouble(cursor, "ZODOMETER")

                ztbRepair.zODOMETER = SystemUtil.roundByScale(
                    SystemUtil.conversionUnit(
                        ztbSettings.zODOMETERUNIT,
                        ztbRepair.zCURRENTODOMETERUNIT,
                        ztbRepair.zODOMETER
                    ).toString(), ztbSettings.zODOMETERDIGITALDECIMAL
                ).toDouble()


                ztbRepair.zNICKNAME = getString(cursor, "ZNICKNAME")
                ztbRepair.zNOTESTRING = getString(cursor, "ZNOTESTRING")
                ztbRepair.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
                try {
                    val parsePlistUtils =
                        ParsePlistUtils()
                    ztbRepair.zATTRIBUTE =
                        parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
                } catch (e: Exception) {
                }
                try {
                    val parsePlistUtils =
                        ParsePlistUtils()
                    ztbRepair.zATTRIBUTE1 =
                        parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
                } catch (e: Exception) {
                }
                if (ztbRepair.zATTRIBUTE == null && ztbRepair.zATTRIBUTE1 == null) {
                    ztbRepair.zATTRIBUTE = ztbRepair.zCOST.toString()
                    ztbRepair.zATTRIBUTE1 = "0"
                }
                repairsList!!.add(ztbRepair)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return repairsList!!
    }


    fun insertZTB_REPAIR(ztB_REPAIR: ZTB_REPAIR): Long {
        val contentValues = ContentValues()
        // Z_ENT 9 must match the entity number passed to queryZ_PRIMARYKEY below, so that the
        // counter tracks this table.
        contentValues.put("Z_ENT", 9)
        contentValues.put("Z_OPT", 1)
        contentValues.put("ZDISPLAYORDER", 0)
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_REPAIR.zCURRENTODOMETERUNIT)
        contentValues.put("ZSPLITTYPE", ztB_REPAIR.zSPLITTYPE)
        contentValues.put("ZCOST", ztB_REPAIR.zCOST)
        contentValues.put("ZREL_AUTO", ztB_REPAIR.zREL_AUTO)
        contentValues.put("ZREL_REPAIRTYPE", ztB_REPAIR.zREL_REPAIRTYPE)
        contentValues.put("ZCREATEDATE", ztB_REPAIR.zCREATEDATE)
        contentValues.put("ZDATE", ztB_REPAIR.zDATE)

        // The odometer is stored exactly as given, with no unit conversion or rounding; conversion
        // happens only when reading.
        contentValues.put("ZODOMETER", ztB_REPAIR.zODOMETER)


        contentValues.put("ZNICKNAME", ztB_REPAIR.zNICKNAME)
        contentValues.put("ZNOTESTRING", ztB_REPAIR.zNOTESTRING)
        contentValues.put("ZRECEIPTIMAGENAME", ztB_REPAIR.zRECEIPTIMAGENAME)
        var parsePlistUtils =
            ParsePlistUtils()
        // Each attribute is encoded as a plist blob by its own ParsePlistUtils instance.
        contentValues.put("ZATTRIBUTE", parsePlistUtils.putPlistNum(ztB_REPAIR.zATTRIBUTE))
        parsePlistUtils =
            ParsePlistUtils()
        contentValues.put("ZATTRIBUTE1", parsePlistUtils.putPlistNum(ztB_REPAIR.zATTRIBUTE1))
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. Either value is then
        // written to Z_MAX and returned.
        val insert = database.insert("ZTB_REPAIR", null, contentValues)
        val z_PRIMARYKEY =
            queryZ_PRIMARYKEY(9)
        z_PRIMARYKEY.z_MAX = insert
        updateZ_PRIMARYKEY(z_PRIMARYKEY)
        return insert
    }

    fun updateZTB_REPAIR(ztB_REPAIR: ZTB_REPAIR) {
        val contentValues = ContentValues()
        // Z_OPT is reset to 1 on every update. Z_ENT and ZDISPLAYORDER are left unchanged.
        contentValues.put("Z_OPT", 1)
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_REPAIR.zCURRENTODOMETERUNIT)
        contentValues.put("ZSPLITTYPE", ztB_REPAIR.zSPLITTYPE)
        contentValues.put("ZCOST", ztB_REPAIR.zCOST)
        contentValues.put("ZREL_AUTO", ztB_REPAIR.zREL_AUTO)
        contentValues.put("ZREL_REPAIRTYPE", ztB_REPAIR.zREL_REPAIRTYPE)
        contentValues.put("ZCREATEDATE", ztB_REPAIR.zCREATEDATE)
        contentValues.put("ZDATE", ztB_REPAIR.zDATE)

        contentValues.put("ZODOMETER", ztB_REPAIR.zODOMETER)


        contentValues.put("ZNICKNAME", ztB_REPAIR.zNICKNAME)
        contentValues.put("ZNOTESTRING", ztB_REPAIR.zNOTESTRING)
        contentValues.put("ZRECEIPTIMAGENAME", ztB_REPAIR.zRECEIPTIMAGENAME)
        var parsePlistUtils =
            ParsePlistUtils()
        contentValues.put("ZATTRIBUTE", parsePlistUtils.putPlistNum(ztB_REPAIR.zATTRIBUTE))
        parsePlistUtils =
            ParsePlistUtils()
        contentValues.put("ZATTRIBUTE1", parsePlistUtils.putPlistNum(ztB_REPAIR.zATTRIBUTE1))
        database.update(
            "ZTB_REPAIR",
            contentValues,
            "Z_PK=?",
            arrayOf(ztB_REPAIR.z_PK.toString())
        )
    }

    fun deleteZTB_REPAIR(ztB_REPAIR: ZTB_REPAIR) {
        // The receipt file name on disk is ZRECEIPTIMAGENAME with ".p" appended. An empty or null
        // name skips the image delete.
        if (!TextUtils.isEmpty(ztB_REPAIR.zRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(
                ztB_REPAIR.zRECEIPTIMAGENAME + ".p"
            )
        }
        database.delete("ZTB_REPAIR", "Z_PK=?", arrayOf(ztB_REPAIR.z_PK.toString()))
        // Split rows point at the repair through ZREL_REPAIR, so they are removed by the repair's
        // Z_PK.
        deleteZTB_SPLITTYPE(ztB_REPAIR.z_PK, "ZREL_REPAIR")
    }

    fun deleteZTB_REPAIR(repairType: Int) {
        val ztbRepairType = ZTB_REPAIRTYPE()
        ztbRepairType.z_PK = repairType
        // This goes through the companion instance, which must already be set or the !! throws.
        // Images are deleted before the rows, because the query needs the rows to find the image
        // names.
        for (ztbRepair in mySqliteOpenHelper!!.queryZTB_REPAIR(ztbRepairType)) {
            if (!TextUtils.isEmpty(ztbRepair.zRECEIPTIMAGENAME)) {
                imageUtils.deleteBitmap(
                    ztbRepair.zRECEIPTIMAGENAME + ".p"
                )
            }
        }
        database.delete("ZTB_REPAIR", "ZREL_REPAIRTYPE=?", arrayOf(repairType.toString()))
    }

    fun deleteZTB_REPAIR(ztB_AUTO: ZTB_AUTO) {
        // Only the repair rows for the auto are removed. Receipt images and split rows are not
        // touched here.
        database.delete("ZTB_REPAIR", "ZREL_AUTO=?", arrayOf(ztB_AUTO.z_PK.toString()))
    }

    fun deleteRepairSplit(repairZPK: Int, repairTypeZPK: Int) {
        // Removes the split of one repair type from a split repair. With no splits at all, the
        // whole repair row is deleted.
        val splitTypes = queryZTB_SPLITTYPE("ZREL_REPAIR", repairZPK)
        if (splitTypes.size > 0) {
            val finalSplitTypes = ArrayList<ZTB_SPLITTYPE>()
            for (splitType in splitTypes) {
                if (splitType.zREL_REPAIRTYPE == repairTypeZPK) {
                    finalSplitTypes.add(splitType)
                }
            }
            // first() throws NoSuchElementException when no split of the repair has repairTypeZPK,
            // and then nothing is deleted.
            deleteZTB_SPLITTYPE(finalSplitTypes.first())
            val splitTypesFinal = queryZTB_SPLITTYPE("ZREL_REPAIR", repairZPK)
            // a repair left with a single split turns back into a plain repair
            if (splitTypesFinal.size == 1) {
                // The remaining split's type and amount move onto the repair, the repair is marked
                // unsplit with ZSPLITTYPE 0, and that last split row is removed. For example,
                // splits of 30 and 20 with the 30 removed leave a plain repair costing 20.
                val ztbRepair = queryZTB_REPAIR(repairZPK)
                ztbRepair.zSPLITTYPE = 0
                ztbRepair.zREL_REPAIRTYPE = splitTypesFinal[0].zREL_REPAIRTYPE
                ztbRepair.zCOST = splitTypesFinal[0].zAMOUNT
                updateZTB_REPAIR(ztbRepair)
                deleteZTB_SPLITTYPE(splitTypesFinal[0])
                LogUtils.d(
                    TAG,
                    ztbRepair.zREL_REPAIRTYPE.toString() + "|||" + ztbRepair.z_PK.toString() + "|||" + repairTypeZPK + "||||" + repairZPK
                )
            }
        } else {
            database.delete("ZTB_REPAIR", "Z_PK=?", arrayOf(repairZPK.toString()))
        }
    }

    companion object {
        /**
         * Volatile makes a newly assigned instance visible to other threads.
         */
        @Volatile
        private var mySqliteOpenHelper: MySqliteOpenHelper? = null

    }

}
