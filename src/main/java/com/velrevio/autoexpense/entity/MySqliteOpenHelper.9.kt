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
                ztbRepair.Z_PK = getInt(cursor, "Z_PK")
                ztbRepair.Z_ENT = getInt(cursor, "Z_ENT")
                ztbRepair.ZCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                ztbRepair.ZDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                ztbRepair.ZSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
                ztbRepair.ZREL_AUTO = getInt(cursor, "ZREL_AUTO")
                ztbRepair.ZREL_REPAIRTYPE = getInt(cursor, "ZREL_REPAIRTYPE")
                ztbRepair.ZCOST = getDouble(cursor, "ZCOST")
                ztbRepair.ZCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                ztbRepair.ZDATE = getDouble(cursor, "ZDATE")
                ztbRepair.ZODOMETER = getDouble(cursor, "ZODOMETER")

                // convert the stored odometer to the unit and precision chosen in the settings
                ztbRepair.ZODOMETER = SystemUtil.roundByScale(
                    SystemUtil.conversionUnit(
                        ztbSettings.ZODOMETERUNIT,
                        ztbRepair.ZCURRENTODOMETERUNIT,
                        ztbRepair.ZODOMETER
                    ).toString(), ztbSettings.ZODOMETERDIGITALDECIMAL
                ).toDouble()


                ztbRepair.ZNICKNAME = getString(cursor, "ZNICKNAME")
                ztbRepair.ZNOTESTRING = getString(cursor, "ZNOTESTRING")
                ztbRepair.ZRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
                // A null blob makes the !! throw, and an unparsable plist throws too. The empty
                // catch then leaves ZATTRIBUTE as the constructor left it.
                try {
                    val parsePlistUtils =
                        ParsePlistUtils()
                    ztbRepair.ZATTRIBUTE =
                        parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
                } catch (e: Exception) {
                }
                try {
                    val parsePlistUtils =
                        ParsePlistUtils()
                    ztbRepair.ZATTRIBUTE1 =
                        parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
                } catch (e: Exception) {
                }
                // The fallback applies only when both attributes are missing. For example, ZCOST
                // 12.5 gives ZATTRIBUTE "12.5" and ZATTRIBUTE1 "0". If only one attribute parsed,
                // the other stays unset.
                if (ztbRepair.ZATTRIBUTE == null && ztbRepair.ZATTRIBUTE1 == null) {
                    ztbRepair.ZATTRIBUTE = ztbRepair.ZCOST.toString()
                    ztbRepair.ZATTRIBUTE1 = "0"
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
                if (sortStyle == 1) compareValues(o1.ZDATE, o2.ZDATE) else compareValues(o2.ZDATE, o1.ZDATE)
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
            ztbRepair.Z_PK = getInt(cursor, "Z_PK")
            ztbRepair.Z_ENT = getInt(cursor, "Z_ENT")
            ztbRepair.ZCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
            ztbRepair.ZDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
            ztbRepair.ZSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
            ztbRepair.ZREL_AUTO = getInt(cursor, "ZREL_AUTO")
            ztbRepair.ZREL_REPAIRTYPE = getInt(cursor, "ZREL_REPAIRTYPE")
            ztbRepair.ZCOST = getDouble(cursor, "ZCOST")
            ztbRepair.ZCREATEDATE = getDouble(cursor, "ZCREATEDATE")
            ztbRepair.ZDATE = getDouble(cursor, "ZDATE")
            ztbRepair.ZODOMETER = getDouble(cursor, "ZODOMETER")

            ztbRepair.ZODOMETER = SystemUtil.roundByScale(
                SystemUtil.conversionUnit(
                    ztbSettings.ZODOMETERUNIT,
                    ztbRepair.ZCURRENTODOMETERUNIT,
                    ztbRepair.ZODOMETER
                ).toString(), ztbSettings.ZODOMETERDIGITALDECIMAL
            ).toDouble()


            ztbRepair.ZNICKNAME = getString(cursor, "ZNICKNAME")
            ztbRepair.ZNOTESTRING = getString(cursor, "ZNOTESTRING")
            ztbRepair.ZRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
            try {
                val parsePlistUtils =
                    ParsePlistUtils()
                ztbRepair.ZATTRIBUTE =
                    parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
            } catch (e: Exception) {
            }
            try {
                val parsePlistUtils =
                    ParsePlistUtils()
                ztbRepair.ZATTRIBUTE1 =
                    parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
            } catch (e: Exception) {
            }
            if (ztbRepair.ZATTRIBUTE == null && ztbRepair.ZATTRIBUTE1 == null) {
                ztbRepair.ZATTRIBUTE = ztbRepair.ZCOST.toString()
                ztbRepair.ZATTRIBUTE1 = "0"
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
            arrayOf(ztB_REPAIRTYPE.Z_PK.toString()),
            null,
            null,
            null
        )
        if (cursor.moveToFirst()) {
            do {
                val ztbRepair = ZTB_REPAIR()
                ztbRepair.Z_PK = getInt(cursor, "Z_PK")
                ztbRepair.Z_ENT = getInt(cursor, "Z_ENT")
                ztbRepair.ZCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                ztbRepair.ZDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                ztbRepair.ZSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
                ztbRepair.ZREL_AUTO = getInt(cursor, "ZREL_AUTO")
                ztbRepair.ZREL_REPAIRTYPE = getInt(cursor, "ZREL_REPAIRTYPE")
                ztbRepair.ZCOST = getDouble(cursor, "ZCOST")
                ztbRepair.ZCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                ztbRepair.ZDATE = getDouble(cursor, "ZDATE")
                ztbRepair.ZODOMETER = getDouble(cursor, "ZODOMETER")

                ztbRepair.ZODOMETER = SystemUtil.roundByScale(
                    SystemUtil.conversionUnit(
                        ztbSettings.ZODOMETERUNIT,
                        ztbRepair.ZCURRENTODOMETERUNIT,
                        ztbRepair.ZODOMETER
                    ).toString(), ztbSettings.ZODOMETERDIGITALDECIMAL
                ).toDouble()


                ztbRepair.ZNICKNAME = getString(cursor, "ZNICKNAME")
                ztbRepair.ZNOTESTRING = getString(cursor, "ZNOTESTRING")
                ztbRepair.ZRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
                try {
                    val parsePlistUtils =
                        ParsePlistUtils()
                    ztbRepair.ZATTRIBUTE =
                        parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
                } catch (e: Exception) {
                }
                try {
                    val parsePlistUtils =
                        ParsePlistUtils()
                    ztbRepair.ZATTRIBUTE1 =
                        parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
                } catch (e: Exception) {
                }
                if (ztbRepair.ZATTRIBUTE == null && ztbRepair.ZATTRIBUTE1 == null) {
                    ztbRepair.ZATTRIBUTE = ztbRepair.ZCOST.toString()
                    ztbRepair.ZATTRIBUTE1 = "0"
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
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_REPAIR.ZCURRENTODOMETERUNIT)
        contentValues.put("ZSPLITTYPE", ztB_REPAIR.ZSPLITTYPE)
        contentValues.put("ZCOST", ztB_REPAIR.ZCOST)
        contentValues.put("ZREL_AUTO", ztB_REPAIR.ZREL_AUTO)
        contentValues.put("ZREL_REPAIRTYPE", ztB_REPAIR.ZREL_REPAIRTYPE)
        contentValues.put("ZCREATEDATE", ztB_REPAIR.ZCREATEDATE)
        contentValues.put("ZDATE", ztB_REPAIR.ZDATE)

        // The odometer is stored exactly as given, with no unit conversion or rounding; conversion
        // happens only when reading.
        contentValues.put("ZODOMETER", ztB_REPAIR.ZODOMETER)


        contentValues.put("ZNICKNAME", ztB_REPAIR.ZNICKNAME)
        contentValues.put("ZNOTESTRING", ztB_REPAIR.ZNOTESTRING)
        contentValues.put("ZRECEIPTIMAGENAME", ztB_REPAIR.ZRECEIPTIMAGENAME)
        var parsePlistUtils =
            ParsePlistUtils()
        // Each attribute is encoded as a plist blob by its own ParsePlistUtils instance.
        contentValues.put("ZATTRIBUTE", parsePlistUtils.putPlistNum(ztB_REPAIR.ZATTRIBUTE))
        parsePlistUtils =
            ParsePlistUtils()
        contentValues.put("ZATTRIBUTE1", parsePlistUtils.putPlistNum(ztB_REPAIR.ZATTRIBUTE1))
        // SQLiteDatabase.insert returns the new row id, or -1 on failure. Either value is then
        // written to Z_MAX and returned.
        val insert = database.insert("ZTB_REPAIR", null, contentValues)
        val z_PRIMARYKEY =
            queryZ_PRIMARYKEY(9)
        z_PRIMARYKEY.Z_MAX = insert
        updateZ_PRIMARYKEY(z_PRIMARYKEY)
        return insert
    }

    fun updateZTB_REPAIR(ztB_REPAIR: ZTB_REPAIR) {
        val contentValues = ContentValues()
        // Z_OPT is reset to 1 on every update. Z_ENT and ZDISPLAYORDER are left unchanged.
        contentValues.put("Z_OPT", 1)
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_REPAIR.ZCURRENTODOMETERUNIT)
        contentValues.put("ZSPLITTYPE", ztB_REPAIR.ZSPLITTYPE)
        contentValues.put("ZCOST", ztB_REPAIR.ZCOST)
        contentValues.put("ZREL_AUTO", ztB_REPAIR.ZREL_AUTO)
        contentValues.put("ZREL_REPAIRTYPE", ztB_REPAIR.ZREL_REPAIRTYPE)
        contentValues.put("ZCREATEDATE", ztB_REPAIR.ZCREATEDATE)
        contentValues.put("ZDATE", ztB_REPAIR.ZDATE)

        contentValues.put("ZODOMETER", ztB_REPAIR.ZODOMETER)


        contentValues.put("ZNICKNAME", ztB_REPAIR.ZNICKNAME)
        contentValues.put("ZNOTESTRING", ztB_REPAIR.ZNOTESTRING)
        contentValues.put("ZRECEIPTIMAGENAME", ztB_REPAIR.ZRECEIPTIMAGENAME)
        var parsePlistUtils =
            ParsePlistUtils()
        contentValues.put("ZATTRIBUTE", parsePlistUtils.putPlistNum(ztB_REPAIR.ZATTRIBUTE))
        parsePlistUtils =
            ParsePlistUtils()
        contentValues.put("ZATTRIBUTE1", parsePlistUtils.putPlistNum(ztB_REPAIR.ZATTRIBUTE1))
        database.update(
            "ZTB_REPAIR",
            contentValues,
            "Z_PK=?",
            arrayOf(ztB_REPAIR.Z_PK.toString())
        )
    }

    fun deleteZTB_REPAIR(ztB_REPAIR: ZTB_REPAIR) {
        // The receipt file name on disk is ZRECEIPTIMAGENAME with ".p" appended. An empty or null
        // name skips the image delete.
        if (!TextUtils.isEmpty(ztB_REPAIR.ZRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(
                ztB_REPAIR.ZRECEIPTIMAGENAME + ".p"
            )
        }
        database.delete("ZTB_REPAIR", "Z_PK=?", arrayOf(ztB_REPAIR.Z_PK.toString()))
        // Split rows point at the repair through ZREL_REPAIR, so they are removed by the repair's
        // Z_PK.
        deleteZTB_SPLITTYPE(ztB_REPAIR.Z_PK, "ZREL_REPAIR")
    }

    fun deleteZTB_REPAIR(repairType: Int) {
        val ztbRepairType = ZTB_REPAIRTYPE()
        ztbRepairType.Z_PK = repairType
        // This goes through the companion instance, which must already be set or the !! throws.
        // Images are deleted before the rows, because the query needs the rows to find the image
        // names.
        for (ztbRepair in mySqliteOpenHelper!!.queryZTB_REPAIR(ztbRepairType)) {
            if (!TextUtils.isEmpty(ztbRepair.ZRECEIPTIMAGENAME)) {
                imageUtils.deleteBitmap(
                    ztbRepair.ZRECEIPTIMAGENAME + ".p"
                )
            }
        }
        database.delete("ZTB_REPAIR", "ZREL_REPAIRTYPE=?", arrayOf(repairType.toString()))
    }

    fun deleteZTB_REPAIR(ztB_AUTO: ZTB_AUTO) {
        // Only the repair rows for the auto are removed. Receipt images and split rows are not
        // touched here.
        database.delete("ZTB_REPAIR", "ZREL_AUTO=?", arrayOf(ztB_AUTO.Z_PK.toString()))
    }

    fun deleteRepairSplit(repairZPK: Int, repairTypeZPK: Int) {
        // Removes the split of one repair type from a split repair. With no splits at all, the
        // whole repair row is deleted.
        val splitTypes = queryZTB_SPLITTYPE("ZREL_REPAIR", repairZPK)
        if (splitTypes.size > 0) {
            val finalSplitTypes = ArrayList<ZTB_SPLITTYPE>()
            for (splitType in splitTypes) {
                if (splitType.ZREL_REPAIRTYPE == repairTypeZPK) {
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
                ztbRepair.ZSPLITTYPE = 0
                ztbRepair.ZREL_REPAIRTYPE = splitTypesFinal[0].ZREL_REPAIRTYPE
                ztbRepair.ZCOST = splitTypesFinal[0].ZAMOUNT
                updateZTB_REPAIR(ztbRepair)
                deleteZTB_SPLITTYPE(splitTypesFinal[0])
                LogUtils.d(
                    TAG,
                    ztbRepair.ZREL_REPAIRTYPE.toString() + "|||" + ztbRepair.Z_PK.toString() + "|||" + repairTypeZPK + "||||" + repairZPK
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
