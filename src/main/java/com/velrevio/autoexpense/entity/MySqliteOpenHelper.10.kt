package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import java.util.Collections

class MySqliteOpenHelper {
    private lateinit var imageUtils: ImageUtils
    lateinit var database: SQLiteDatabase

    private var otherList: ArrayList<ZTB_OTHER>? = null

    /**
     * 查询ZTB_OTHER(开销信息)
     * */
    fun queryZTB_OTHER(autoZPK: Int, sortName: String?, sortStyle: Int?): ArrayList<ZTB_OTHER> {
        val mSetting = queryZTB_SETTINGS()
        otherList = ArrayList()
        // Only sortStyle 1 gives ascending order; null or any other value gives descending.
        var sortString = "DESC"
        if (sortStyle == 1) {
            sortString = "ASC"
        }
        var orderbyStr: String
        // For these two keys SQL orders by the raw stored odometer first. The raw value may be in
        // a different unit per row, so the list is sorted again below once values are converted.
        if (sortName == "ZDATE" || sortName == "ZREL_OTHERTYPE") {
            orderbyStr = "ZODOMETER DESC,$sortName"
            orderbyStr = "$orderbyStr $sortString"
        } else {
            // sortName goes straight into the ORDER BY clause, so it must be a column name of
            // ZTB_OTHER.
            orderbyStr = "$sortName $sortString, ZDATE DESC"
        }
        database.query(
                "ZTB_OTHER",
                null,
                "ZREL_AUTO = ?",
                arrayOf(autoZPK.toString()),
                null, null,
                orderbyStr).let {
            if (it.moveToFirst()) {
                do {
                    ZTB_OTHER().also { record ->
                        record.z_PK = getInt(it, "Z_PK")
                        record.z_ENT = getInt(it, "Z_ENT")
                        record.zCURRENTODOMETERUNIT = getInt(it, "ZCURRENTODOMETERUNIT")
                        record.zDISPLAYORDER = getInt(it, "ZDISPLAYORDER")
                        record.zREL_AUTO = getInt(it, "ZREL_AUTO")
                        record.zREL_OTHERTYPE = getInt(it, "ZREL_OTHERTYPE")
                        record.zCOST = getDouble(it, "ZCOST")
                        record.zCREATEDATE = getDouble(it, "ZCREATEDATE")
                        record.zDATE = getDouble(it, "ZDATE")
                        // The stored odometer is in the row's own unit (ZCURRENTODOMETERUNIT). It
                        // is converted to the unit in the settings and then rounded to the
                        // settings' decimal count, so all rows in the list can be compared.
                        var currentOdometer = SystemUtil.conversionUnit(mSetting.zODOMETERUNIT, record.zCURRENTODOMETERUNIT, getDouble(it, "ZODOMETER"))
                        record.zODOMETER = SystemUtil.roundByScale(currentOdometer.toString(), mSetting.zODOMETERDIGITALDECIMAL).toDouble()
                        record.zNOTESTRING = getBlob(it, "ZNOTESTRING")
                        record.zRECEIPTIMAGENAME = getString(it, "ZRECEIPTIMAGENAME")
                        record.zATTRIBUTE = getBlob(it, "ZATTRIBUTE", 0)
                        record.zATTRIBUTE1 = getBlob(it, "ZATTRIBUTE1", 0)
                        record.zATTRIBUTE2 = getBlob(it, "ZATTRIBUTE2", 0)
                        record.zATTRIBUTE3 = getBlob(it, "ZATTRIBUTE3", 0)
                        record.zATTRIBUTE4 = getBlob(it, "ZATTRIBUTE4", 0)
                        otherList!!.add(record)
                    }
                } while (it.moveToNext())
            }
            // The cursor is closed only after every row has been copied out.
            it.close()
        }
        // Sort again on the unit-converted values
        if (sortName == "ZDATE" || sortName == "ZREL_OTHERTYPE") {
            Collections.sort(otherList, Comparator<ZTB_OTHER> { o1, o2 ->
                if (sortStyle == 1) o1.zODOMETER.compareTo(o2.zODOMETER) else o2.zODOMETER.compareTo(o1.zODOMETER)
            });
        } else if (sortName == "ZCOST") {
            Collections.sort(otherList, Comparator<ZTB_OTHER> { o1, o2 ->
                if (sortStyle == 1) o1.zCOST.compareTo(o2.zCOST) else o2.zCOST.compareTo(o1.zCOST)
            });
        }
        return otherList!!
    }

    fun queryZTB_OTHERS(autoZPK: Int, currentSortName: String?, sortStyle: Int?): ArrayList<ZTB_OTHER> {
        val sortName = currentSortName
        val mSetting = queryZTB_SETTINGS()
        otherList = ArrayList()
        var sortString = "DESC"
        if (sortStyle == 1) {
            sortString = "ASC"
        }
        // For any other key the column is used with no direction, so SQL sorts ascending. For
        // ZODOMETER the in-memory sort below then sets the real direction.
        var orderbyStr = sortName
        if (sortName == "ZDATE") {
            // The odometer here is only a tie-breaker within equal dates, and it uses raw stored
            // values.
            orderbyStr = "$currentSortName $sortString,ZODOMETER DESC"
        } else if (sortName == "ZREL_OTHERTYPE") {
            orderbyStr = "$currentSortName $sortString,ZODOMETER DESC,ZDATE DESC"
        }
        database.query("ZTB_OTHER", null, "ZREL_AUTO = ?", arrayOf(autoZPK.toString()), null, null, orderbyStr).let {
            if (it.moveToFirst()) {
                do {
                    ZTB_OTHER().also { record ->
                        record.z_PK = getInt(it, "Z_PK")
                        record.z_ENT = getInt(it, "Z_ENT")
                        record.zCURRENTODOMETERUNIT = getInt(it, "ZCURRENTODOMETERUNIT")
                        record.zDISPLAYORDER = getInt(it, "ZDISPLAYORDER")
                        record.zREL_AUTO = getInt(it, "ZREL_AUTO")
                        record.zREL_OTHERTYPE = getInt(it, "ZREL_OTHERTYPE")
                        record.zCOST = getDouble(it, "ZCOST")
                        record.zCREATEDATE = getDouble(it, "ZCREATEDATE")
                        record.zDATE = getDouble(it, "ZDATE")
                        var currentOdometer = SystemUtil.conversionUnit(mSetting.zODOMETERUNIT, record.zCURRENTODOMETERUNIT, getDouble(it, "ZODOMETER"))
                        record.zODOMETER = SystemUtil.roundByScale(currentOdometer.toString(), mSetting.zODOMETERDIGITALDECIMAL).toDouble()
                        record.zNOTESTRING = getBlob(it, "ZNOTESTRING")
                        record.zRECEIPTIMAGENAME = getString(it, "ZRECEIPTIMAGENAME")
                        record.zATTRIBUTE = getBlob(it, "ZATTRIBUTE", 0)
                        record.zATTRIBUTE1 = getBlob(it, "ZATTRIBUTE1", 0)
                        record.zATTRIBUTE2 = getBlob(it, "ZATTRIBUTE2", 0)
                        record.zATTRIBUTE3 = getBlob(it, "ZATTRIBUTE3", 0)
                        record.zATTRIBUTE4 = getBlob(it, "ZATTRIBUTE4", 0)
                        otherList!!.add(record)
                    }
                } while (it.moveToNext())
            }
            it.close()
        }
        // Sort again on the unit-converted odometer values
        if (sortName == "ZODOMETER" || sortName == "ZREL_OTHERTYPE") {
            Collections.sort(otherList, Comparator<ZTB_OTHER> { o1, o2 ->
                if (sortStyle == 1) o1.zODOMETER.compareTo(o2.zODOMETER) else o2.zODOMETER.compareTo(o1.zODOMETER)
            })
        }
        return otherList!!
    }

    /**
     * This returns every record of one expense type across all autos, unsorted. It is used to
     * collect receipt image names before a bulk delete.
     */
    fun queryZTB_OTHER(ztB_OTHERTYPE: ZTB_OTHERTYPE): ArrayList<ZTB_OTHER> {
        val mSetting = queryZTB_SETTINGS()
        otherList = ArrayList()
        database.query("ZTB_OTHER", null, "ZREL_OTHERTYPE = ?", arrayOf(ztB_OTHERTYPE.z_PK.toString()), null, null, null).let {
            if (it.moveToFirst()) {
                do {
                    ZTB_OTHER().also { record ->
                        record.z_PK = getInt(it, "Z_PK")
                        record.z_ENT = getInt(it, "Z_ENT")
                        record.zCURRENTODOMETERUNIT = getInt(it, "ZCURRENTODOMETERUNIT")
                        record.zDISPLAYORDER = getInt(it, "ZDISPLAYORDER")
                        record.zREL_AUTO = getInt(it, "ZREL_AUTO")
                        record.zREL_OTHERTYPE = getInt(it, "ZREL_OTHERTYPE")
                        record.zCOST = getDouble(it, "ZCOST")
                        record.zCREATEDATE = getDouble(it, "ZCREATEDATE")
                        record.zDATE = getDouble(it, "ZDATE")
                        var currentOdometer = SystemUtil.conversionUnit(mSetting.zODOMETERUNIT, record.zCURRENTODOMETERUNIT, getDouble(it, "ZODOMETER"))
                        record.zODOMETER = SystemUtil.roundByScale(currentOdometer.toString(), mSetting.zODOMETERDIGITALDECIMAL).toDouble()
                        record.zNOTESTRING = getBlob(it, "ZNOTESTRING")
                        record.zRECEIPTIMAGENAME = getString(it, "ZRECEIPTIMAGENAME")
                        record.zATTRIBUTE = getBlob(it, "ZATTRIBUTE", 0)
                        record.zATTRIBUTE1 = getBlob(it, "ZATTRIBUTE1", 0)
                        record.zATTRIBUTE2 = getBlob(it, "ZATTRIBUTE2", 0)
                        record.zATTRIBUTE3 = getBlob(it, "ZATTRIBUTE3", 0)
                        record.zATTRIBUTE4 = getBlob(it, "ZATTRIBUTE4", 0)
                        otherList!!.add(record)
                    }
                } while (it.moveToNext())
            }
            it.close()
        }
        return otherList!!
    }

    /**
     * If no row has this Z_PK, a blank ZTB_OTHER is returned instead of null.
     */
    fun queryZTB_OTHER(i: Int): ZTB_OTHER {
        val ztbSettings = queryZTB_SETTINGS()
        val resultRecord = ZTB_OTHER()
        database.query("ZTB_OTHER", null, "Z_PK = ?", arrayOf(i.toString()), null, null, null).let {
            if (it.moveToFirst()) {
                resultRecord.z_PK = getInt(it, "Z_PK")
                resultRecord.z_ENT = getInt(it, "Z_ENT")
                resultRecord.zCURRENTODOMETERUNIT = getInt(it, "ZCURRENTODOMETERUNIT")
                resultRecord.zDISPLAYORDER = getInt(it, "ZDISPLAYORDER")
                resultRecord.zREL_AUTO = getInt(it, "ZREL_AUTO")
                resultRecord.zREL_OTHERTYPE = getInt(it, "ZREL_OTHERTYPE")
                resultRecord.zCOST = getDouble(it, "ZCOST")
                resultRecord.zCREATEDATE = getDouble(it, "ZCREATEDATE")
                resultRecord.zDATE = getDouble(it, "ZDATE")
                // ZREL_ODOMETER keeps the raw stored value in the row's own unit. ZODOMETER gets
                // the converted, rounded value.
                resultRecord.zREL_ODOMETER = getDouble(it, "ZODOMETER")
                var currentOdometer = SystemUtil.conversionUnit(ztbSettings.zODOMETERUNIT, resultRecord.zCURRENTODOMETERUNIT, getDouble(it, "ZODOMETER"))
                resultRecord.zODOMETER = SystemUtil.roundByScale(currentOdometer.toString(), ztbSettings.zODOMETERDIGITALDECIMAL).toDouble()
                resultRecord.zNOTESTRING = getBlob(it, "ZNOTESTRING")
                resultRecord.zRECEIPTIMAGENAME = getString(it, "ZRECEIPTIMAGENAME")
                resultRecord.zATTRIBUTE = getBlob(it, "ZATTRIBUTE", 0)
                resultRecord.zATTRIBUTE1 = getBlob(it, "ZATTRIBUTE1", 0)
                resultRecord.zATTRIBUTE2 = getBlob(it, "ZATTRIBUTE2", 0)
                resultRecord.zATTRIBUTE3 = getBlob(it, "ZATTRIBUTE3", 0)
                resultRecord.zATTRIBUTE4 = getBlob(it, "ZATTRIBUTE4", 0)
            }
            it.close()
        }
        return resultRecord
    }

    /**
     * Z_PK, Z_ENT and ZCREATEDATE are never written here. Z_PK only picks the row to update.
     */
    fun updateZTB_OTHER(ztB_OTHER: ZTB_OTHER, isCopy: Boolean) {
        val values = ContentValues()
        values.put("ZCURRENTODOMETERUNIT", ztB_OTHER.zCURRENTODOMETERUNIT)
        values.put("ZDISPLAYORDER", ztB_OTHER.zDISPLAYORDER)
        values.put("ZREL_AUTO", ztB_OTHER.zREL_AUTO)
        values.put("ZREL_OTHERTYPE", ztB_OTHER.zREL_OTHERTYPE)
        values.put("ZCOST", ztB_OTHER.zCOST)
        values.put("ZDATE", ztB_OTHER.zDATE)
        values.put("ZODOMETER", ztB_OTHER.zODOMETER)
        values.put("ZNOTESTRING", ztB_OTHER.zNOTESTRING)
        // A copy must not share a receipt file with its source. Deleting either record removes the
        // file by ZRECEIPTIMAGENAME, which would leave the other record pointing at nothing.
        // ZATTRIBUTE is reset to the "0#0" plist value for the same reason.
        if (isCopy) {
            values.put("ZRECEIPTIMAGENAME", "")
            values.put("ZATTRIBUTE", ParsePlistUtils().putPlistString("0#0"))
        } else {
            values.put("ZRECEIPTIMAGENAME", ztB_OTHER.zRECEIPTIMAGENAME)
            values.put("ZATTRIBUTE", ztB_OTHER.zATTRIBUTE)
        }
        values.put("ZATTRIBUTE1", ztB_OTHER.zATTRIBUTE1)
        values.put("ZATTRIBUTE2", ztB_OTHER.zATTRIBUTE2)
        values.put("ZATTRIBUTE3", ztB_OTHER.zATTRIBUTE3)
        values.put("ZATTRIBUTE4", ztB_OTHER.zATTRIBUTE4)
        database.update("ZTB_OTHER", values, "Z_PK=?", arrayOf(ztB_OTHER.z_PK.toString()))
    }

    fun insertZTB_OTHER(ztB_OTHER: ZTB_OTHER, isCopy: Boolean): Long {
        val values = ContentValues()
        values.put("Z_OPT", 1)
        // Entity number 6 must match the key passed to queryZ_PRIMARYKEY below, so the primary-key
        // table tracks this table.
        values.put("Z_ENT", 6)
        values.put("ZCURRENTODOMETERUNIT", ztB_OTHER.zCURRENTODOMETERUNIT)
        values.put("ZDISPLAYORDER", ztB_OTHER.zDISPLAYORDER)
        values.put("ZREL_AUTO", ztB_OTHER.zREL_AUTO)
        values.put("ZREL_OTHERTYPE", ztB_OTHER.zREL_OTHERTYPE)
        values.put("ZCOST", ztB_OTHER.zCOST)
        values.put("ZDATE", ztB_OTHER.zDATE)
        values.put("ZODOMETER", ztB_OTHER.zODOMETER)
        values.put("ZNOTESTRING", ztB_OTHER.zNOTESTRING)
        if (isCopy) {
            values.put("ZRECEIPTIMAGENAME", "")
            values.put("ZATTRIBUTE", ParsePlistUtils().putPlistString("0#0"))
        } else {
            values.put("ZRECEIPTIMAGENAME", ztB_OTHER.zRECEIPTIMAGENAME)
            values.put("ZATTRIBUTE", ztB_OTHER.zATTRIBUTE)
        }
        values.put("ZATTRIBUTE1", ztB_OTHER.zATTRIBUTE1)
        values.put("ZATTRIBUTE2", ztB_OTHER.zATTRIBUTE2)
        values.put("ZATTRIBUTE3", ztB_OTHER.zATTRIBUTE3)
        values.put("ZATTRIBUTE4", ztB_OTHER.zATTRIBUTE4)
        var autoId = database.insert("ZTB_OTHER", null, values)
        // Z_MAX for entity 6 is set to the row id just inserted, so the stored maximum follows the
        // newest row.
        val zPrimarykey = queryZ_PRIMARYKEY(6)
        zPrimarykey.z_MAX = autoId
        updateZ_PRIMARYKEY(zPrimarykey)
        return autoId;
    }

    /**
     * The row is deleted first. The receipt file, named ZRECEIPTIMAGENAME plus ".p", is then
     * removed only when a name is set.
     */
    fun deleteZTB_OTHER(ztB_OTHER: ZTB_OTHER) {
        database.delete("ZTB_OTHER", "Z_PK=?", arrayOf(ztB_OTHER.z_PK.toString()))
        if (!TextUtils.isEmpty(ztB_OTHER.zRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(ztB_OTHER.zRECEIPTIMAGENAME + ".p")
        }
    }

    private fun deleteZTB_OTHER(ztB_OTHERTYPE: ZTB_OTHERTYPE) {
        // Rows are read before the delete because their image names cannot be looked up once the
        // rows are gone.
        mySqliteOpenHelper!!.queryZTB_OTHER(ztB_OTHERTYPE).forEach {
            if (!TextUtils.isEmpty(it.zRECEIPTIMAGENAME)) {
                imageUtils.deleteBitmap(it.zRECEIPTIMAGENAME + ".p")
            }
        }
        database.delete("ZTB_OTHER", "ZREL_OTHERTYPE=?", arrayOf(ztB_OTHERTYPE.z_PK.toString()))
    }

    private fun deleteZTB_OTHER(ztB_AUTO: ZTB_AUTO) {
        // Only the rows are deleted here; receipt image files are not touched.
        database.delete("ZTB_OTHER", "ZREL_AUTO=?", arrayOf(ztB_AUTO.z_PK.toString()))
    }

    companion object {
        @Volatile
        private var mySqliteOpenHelper: MySqliteOpenHelper? = null
    }
}
