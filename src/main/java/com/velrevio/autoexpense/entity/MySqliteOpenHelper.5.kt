package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.velrevio.autoexpense.utils.SystemUtil
import java.util.Collections

class MySqliteOpenHelper {

    lateinit var database: SQLiteDatabase

    private var otherTypeList: ArrayList<ZTB_OTHERTYPE>? = null

    fun insertZTB_REPAIRTYPE(ztB_REPAIRTYPE: ZTB_REPAIRTYPE): Long {
        val values = ContentValues()
        values.put("Z_OPT", 1)
        values.put("Z_ENT", 10)
        values.put("ZCREATEDATE", ztB_REPAIRTYPE.zCREATEDATE)
        values.put("ZTYPENAME", ztB_REPAIRTYPE.zTYPENAME)
        values.put("ZDISPLAYORDER", ztB_REPAIRTYPE.zDISPLAYORDER)
        val insert = database.insert("ZTB_REPAIRTYPE", null, values)
        // After each insert the Z_PRIMARYKEY row for entity 10 gets the new row id as its Z_MAX;
        // the same entity number is written into Z_ENT above.
        val z_primarykey = queryZ_PRIMARYKEY(10)
        z_primarykey.z_MAX = insert
        updateZ_PRIMARYKEY(z_primarykey)
        return insert
    }

    fun deleteZTB_REPAIRTYPE(ztB_REPAIRTYPE: ZTB_REPAIRTYPE) {
        database.delete(
            "ZTB_REPAIRTYPE",
            "Z_PK=?",
            arrayOf(
                ztB_REPAIRTYPE.z_PK.toString()
            )
        )
        // Split rows are read before any of them are deleted so the remaining rows of each
        // affected repair can be found and its cost recomputed.
        val list = queryZTB_SPLITTYPE()
        val splityTypes: MutableList<ZTB_SPLITTYPE> =
            ArrayList()
        for (splitType: ZTB_SPLITTYPE in list) {
            if (splitType.zREL_REPAIRTYPE == ztB_REPAIRTYPE.z_PK) {
                splityTypes.add(splitType)
            }
        }
        for (splitType: ZTB_SPLITTYPE in splityTypes) {
            val repair = queryZTB_REPAIR(splitType.zREL_REPAIR)
            val repairTypeOfThisRepairId: MutableList<ZTB_SPLITTYPE> =
                ArrayList()
            for (childSplitType: ZTB_SPLITTYPE in list) {
                // Fails with a null pointer if a split row points at a repair that no longer
                // exists.
                if (childSplitType.zREL_REPAIR == repair!!.z_PK) {
                    repairTypeOfThisRepairId.add(childSplitType)
                }
            }
            // Exactly two split rows means the repair was split between the deleted type and one
            // other; the surviving row's type and amount become the repair's own type and cost,
            // and the split flag is cleared.
            if (repairTypeOfThisRepairId.size == 2) {
                // Only one split remains, so the repair becomes a single-type repair again
                val splitTypeNotOfDeletedRepairType: MutableList<ZTB_SPLITTYPE> =
                    ArrayList()
                for (childSplitType: ZTB_SPLITTYPE in repairTypeOfThisRepairId) {
                    if (childSplitType.zREL_REPAIRTYPE != ztB_REPAIRTYPE.z_PK) {
                        splitTypeNotOfDeletedRepairType.add(childSplitType)
                    }
                }
                for (childSplitType: ZTB_SPLITTYPE in splitTypeNotOfDeletedRepairType) {
                    repair!!.zSPLITTYPE = 0
                    repair.zREL_REPAIRTYPE = childSplitType.zREL_REPAIRTYPE
                    repair.zCOST = childSplitType.zAMOUNT
                    updateZTB_REPAIR(repair)
                }
            } else {
                // Three or more split rows: the repair stays split and its cost becomes the sum of
                // the remaining rows, e.g. splits of 30, 20 and 50 with the 50 deleted leave a
                // cost of 50.
                var total = 0.0
                val splitTypeNotOfDeletedRepairType: MutableList<ZTB_SPLITTYPE> =
                    ArrayList()
                for (childSplitType: ZTB_SPLITTYPE in repairTypeOfThisRepairId) {
                    if (childSplitType.zREL_REPAIRTYPE != ztB_REPAIRTYPE.z_PK) {
                        splitTypeNotOfDeletedRepairType.add(childSplitType)
                    }
                }
                for (childSplitType: ZTB_SPLITTYPE in splitTypeNotOfDeletedRepairType) {
                    total += childSplitType.zAMOUNT
                }
                repair!!.zCOST = total
                updateZTB_REPAIR(repair)
            }
        }
        // Split rows of this type are removed only after every affected repair has been rewritten
        // from them.
        deleteZTB_SPLITTYPE(ztB_REPAIRTYPE.z_PK, "ZREL_REPAIRTYPE")
        deleteZTB_REPAIR(ztB_REPAIRTYPE.z_PK)
    }

    fun queryZTB_OTHERTYPE(): ArrayList<ZTB_OTHERTYPE> {
        // The field is replaced on every call, so a list returned earlier is not refilled by a
        // later query.
        otherTypeList = ArrayList()
        val cursor = database.query("ZTB_OTHERTYPE", null, null, null, null, null, "ZDISPLAYORDER DESC")
        if (cursor.moveToFirst()) {
            do {
                val ztbOtherType = ZTB_OTHERTYPE()
                ztbOtherType.z_PK = getInt(cursor, "Z_PK")
                ztbOtherType.z_ENT = getInt(cursor, "Z_ENT")
                ztbOtherType.z_OPT = getInt(cursor, "Z_OPT")
                ztbOtherType.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                ztbOtherType.zTYPENAME = getString(cursor, "ZTYPENAME")
                ztbOtherType.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                ztbOtherType.zICONINDEX = getInt(cursor, "ZICONINDEX")
                ztbOtherType.zICONNAME = getString(cursor, "ZICONNAME")
                otherTypeList!!.add(ztbOtherType)
            } while (cursor.moveToNext())
        }
        cursor.close()
        // A single entry cannot clash, so renumbering is checked only for two or more.
        if (otherTypeList!!.size > 1) {
            // Duplicate display orders: renumber every entry from the top down
            for (i in otherTypeList!!.indices) {
                if (i < otherTypeList!!.size - 1) {
                    val ztbOtherType = otherTypeList!![i]
                    val nextZtbOtherType = otherTypeList!![i + 1]
                    // Only neighbouring entries are compared, which detects duplicates because the
                    // query sorts by display order.
                    if (ztbOtherType.zDISPLAYORDER == nextZtbOtherType.zDISPLAYORDER) {
                        for (j in otherTypeList!!.indices) {
                            val ztbOtherType1 = otherTypeList!![j]
                            // Numbers run from size down to 1 in the current descending order,
                            // e.g. three entries become 3, 2, 1, and each is written back at once.
                            ztbOtherType1.zDISPLAYORDER = otherTypeList!!.size - j
                            updateZTB_OTHERTYPE(ztbOtherType1)
                        }
                        // One full renumbering removes every duplicate, so the scan stops here.
                        break
                    }
                }
            }
        }
        return otherTypeList as ArrayList<ZTB_OTHERTYPE>
    }

    fun updateZTB_OTHERTYPE(ztB_OTHERTYPE: ZTB_OTHERTYPE) {
        val values = ContentValues()
        values.put("ZCREATEDATE", ztB_OTHERTYPE.zCREATEDATE)
        values.put("ZTYPENAME", ztB_OTHERTYPE.zTYPENAME)
        values.put("ZDISPLAYORDER", ztB_OTHERTYPE.zDISPLAYORDER)
        values.put("ZICONINDEX", ztB_OTHERTYPE.zICONINDEX)
        values.put("ZICONNAME", ztB_OTHERTYPE.zICONNAME)
        database.update("ZTB_OTHERTYPE", values, "Z_PK=?", arrayOf(ztB_OTHERTYPE.z_PK.toString()))
    }

    fun insertZTB_OTHERTYPE(ztB_OTHERTYPE: ZTB_OTHERTYPE): Long {
        val values = ContentValues()
        values.put("Z_OPT", 1)
        values.put("Z_ENT", 7)
        values.put("ZCREATEDATE", ztB_OTHERTYPE.zCREATEDATE)
        values.put("ZTYPENAME", ztB_OTHERTYPE.zTYPENAME)
        values.put("ZDISPLAYORDER", ztB_OTHERTYPE.zDISPLAYORDER)
        values.put("ZICONINDEX", ztB_OTHERTYPE.zICONINDEX)
        values.put("ZICONNAME", ztB_OTHERTYPE.zICONNAME)
        val insert = database.insert("ZTB_OTHERTYPE", null, values)
        // Same bookkeeping as the repair type insert, for entity 7.
        val z_primarykey = queryZ_PRIMARYKEY(7)
        z_primarykey.z_MAX = insert
        updateZ_PRIMARYKEY(z_primarykey)
        return insert
    }

    fun deleteZTB_OTHERTYPE(ztB_OTHERTYPE: ZTB_OTHERTYPE) {
        database.delete("ZTB_OTHERTYPE", "Z_PK=?", arrayOf(ztB_OTHERTYPE.z_PK.toString()))
        deleteZTB_OTHER(ztB_OTHERTYPE)
    }

    private var fuelsList: ArrayList<ZTB_FUEL>? = null
    fun queryZTB_FUEL(autoZPK: Int): ArrayList<ZTB_FUEL> {
        // Settings are read once per call and set the target units and the odometer rounding for
        // every row.
        val ztbSettings = queryZTB_SETTINGS()
        fuelsList = ArrayList()
        val cursor = database.query(
            "ZTB_FUEL",
            null,
            "ZREL_AUTO = ?",
            arrayOf(autoZPK.toString()),
            null,
            null,
            "ZODOMETER DESC,ZDATE DESC"
        )
        if (cursor.moveToFirst()) {
            do {
                val fuel = ZTB_FUEL()
                fuel.z_PK = getInt(cursor, "Z_PK")
                fuel.z_ENT = getInt(cursor, "Z_ENT")
                fuel.z_OPT = getInt(cursor, "Z_OPT")
                fuel.zCURRENTFUELUNIT = getInt(cursor, "ZCURRENTFUELUNIT")
                fuel.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                fuel.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                fuel.zREMAININGUNKNOWN = getInt(cursor, "ZREMAININGUNKNOWN")
                fuel.zRESET = getInt(cursor, "ZRESET")
                fuel.zTANKSTATUS = getInt(cursor, "ZTANKSTATUS")
                fuel.zREL_AUTO = getInt(cursor, "ZREL_AUTO")
                fuel.zREL_FUELTYPE = getInt(cursor, "ZREL_FUELTYPE")
                fuel.zCOST = getDouble(cursor, "ZCOST")
                fuel.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                fuel.zDATE = getDouble(cursor, "ZDATE")
                fuel.zDISTANCE = getDouble(cursor, "ZDISTANCE")
                fuel.zFUELCHARGE = getDouble(cursor, "ZFUELCHARGE")
                // The raw stored fuel amount is kept here before zFUELCHARGE is converted to the
                // settings' volume unit.
                fuel.zREL_ZFUELCHARGE = getDouble(cursor, "ZFUELCHARGE")
                fuel.zFUELCHARGE = SystemUtil.conversionVolumeUnit(
                    ztbSettings.zFUELUNIT,
                    fuel.zCURRENTFUELUNIT,
                    fuel.zFUELCHARGE
                )
                fuel.zFUELPRICE = getDouble(cursor, "ZFUELPRICE")
                fuel.zODOMETER = getDouble(cursor, "ZODOMETER")
                // The converted but unrounded odometer is kept here, while zODOMETER below is
                // rounded to the settings' decimal digits for display.
                fuel.zREL_ZODOMETER = SystemUtil.conversionUnit(
                    ztbSettings.zODOMETERUNIT,
                    fuel.zCURRENTODOMETERUNIT,
                    fuel.zODOMETER
                )
                fuel.zODOMETER = SystemUtil.roundByScale(SystemUtil.conversionUnit(
                    ztbSettings.zODOMETERUNIT,
                    fuel.zCURRENTODOMETERUNIT,
                    fuel.zODOMETER
                ).toString(),ztbSettings.zODOMETERDIGITALDECIMAL)!!.toDouble()
                // The raw stored remaining amount is kept in zRELREMAINING and only zREMAINING is
                // converted.
                fuel.zRELREMAINING = getDouble(cursor, "ZREMAINING")
                fuel.zREMAINING = SystemUtil.conversionVolumeUnit(
                    ztbSettings.zFUELUNIT,
                    fuel.zCURRENTFUELUNIT,
                    fuel.zRELREMAINING
                )
                fuel.zNOTESTRING = getString(cursor, "ZNOTESTRING")
                fuel.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
                fuel.zATTRIBUTE = getBlob(cursor, "ZATTRIBUTE", 0)
                fuel.zATTRIBUTE1 = getBlob(cursor, "ZATTRIBUTE1", 0)
                fuelsList!!.add(fuel)
            } while (cursor.moveToNext())
        }
        cursor.close()

        // The query already sorted by stored odometer, but entries may use different odometer
        // units, so the list is sorted again on the converted values.
        Collections.sort(fuelsList, Comparator { fuel1: ZTB_FUEL, fuel2: ZTB_FUEL ->
            // Newest entries first: higher odometer, then later date
            val byOdometer = compareValues(fuel2.zODOMETER, fuel1.zODOMETER)
            if (byOdometer != 0) byOdometer else compareValues(fuel2.zDATE, fuel1.zDATE)
        })
        return fuelsList!!
    }


}
