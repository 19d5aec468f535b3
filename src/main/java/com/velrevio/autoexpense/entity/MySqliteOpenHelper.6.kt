package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import java.util.Collections

public class MySqliteOpenHelper {

    companion object {
        @Volatile
        private var mySqliteOpenHelper: MySqliteOpenHelper? = null
    }

    private var fuelsList: ArrayList<ZTB_FUEL>? = null

    private val imageUtils: ImageUtils

    lateinit var database: SQLiteDatabase

    /**
     * Reads every ZTB_FUEL row of one auto with volumes and odometer converted to the settings
     * units. sortName is spliced into the ORDER BY text as is, so it must be a real column name;
     * null yields "null" there.
     */
    fun queryZTB_FUEL(autoZPK: Int, sortName: String?, sortStyle: Int?): ArrayList<ZTB_FUEL> {
        val ztbSettings = queryZTB_SETTINGS()
        fuelsList = ArrayList()

        // 1 sorts ascending, anything else descending
        var order = "DESC"
        if (sortStyle == 1) {
            order = "ASC"
        }

        // Database order is only a first pass on the stored odometer values; rows saved in
        // different odometer units can come out of order until the sort below.
        val cursor = database.query("ZTB_FUEL", null, "ZREL_AUTO = ?", arrayOf(autoZPK.toString()), null, null, "ZODOMETER $order,$sortName $order")

        // With no matching rows moveToFirst is false and an empty list is returned.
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
                // zrel_zfuelcharge keeps the unconverted stored charge, while zfuelcharge is
                // replaced by the converted value on the next line.
                fuel.zREL_ZFUELCHARGE = getDouble(cursor, "ZFUELCHARGE")
                fuel.zFUELCHARGE = SystemUtil.conversionVolumeUnit(ztbSettings.zFUELUNIT, fuel.zCURRENTFUELUNIT, fuel.zFUELCHARGE)
                fuel.zFUELPRICE = getDouble(cursor, "ZFUELPRICE")
                fuel.zODOMETER = getDouble(cursor, "ZODOMETER")
                // zrel_zodometer keeps the converted odometer at full precision; zodometer gets
                // the same value rounded to the configured number of decimals.
                fuel.zREL_ZODOMETER = SystemUtil.conversionUnit(ztbSettings.zODOMETERUNIT, fuel.zCURRENTODOMETERUNIT, fuel.zODOMETER)
                fuel.zODOMETER = SystemUtil.roundByScale(
                    SystemUtil.conversionUnit(ztbSettings.zODOMETERUNIT, fuel.zCURRENTODOMETERUNIT, fuel.zODOMETER).toString(),
                    ztbSettings.zODOMETERDIGITALDECIMAL).toDouble()
                fuel.zREMAINING = getDouble(cursor, "ZREMAINING")
                // zrelremaining keeps the raw stored remaining amount before it is converted
                // below.
                fuel.zRELREMAINING = getDouble(cursor, "ZREMAINING")
                fuel.zREL_ZFUELCHARGE = getDouble(cursor, "ZFUELCHARGE")
                fuel.zREMAINING = SystemUtil.conversionVolumeUnit(ztbSettings.zFUELUNIT, fuel.zCURRENTFUELUNIT, fuel.zREMAINING)
                fuel.zNOTESTRING = getString(cursor, "ZNOTESTRING")
                fuel.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
                fuel.zATTRIBUTE = getBlob(cursor, "ZATTRIBUTE", 0)
                fuel.zATTRIBUTE1 = getBlob(cursor, "ZATTRIBUTE1", 0)

                fuelsList!!.add(fuel)
            } while (cursor.moveToNext())
        }

        // re-sort on the odometer after unit conversion
        Collections.sort(fuelsList, object : Comparator<ZTB_FUEL> {
            override fun compare(o1: ZTB_FUEL, o2: ZTB_FUEL): Int {
                return if (sortStyle == 1) o1.zODOMETER.compareTo(o2.zODOMETER) else o2.zODOMETER.compareTo(o1.zODOMETER)
            }
        })

        return fuelsList!!
    }

    /**
     * Reads all fuel rows of one fuel type across every auto, converted the same way as above but
     * left in database order.
     */
    fun queryZTB_FUEL(fuelType: ZTB_FUELTYPE): ArrayList<ZTB_FUEL> {
        val ztbSettings = queryZTB_SETTINGS()
        fuelsList = ArrayList()

        val cursor = database.query("ZTB_FUEL", null, "ZREL_FUELTYPE = ?", arrayOf(fuelType.z_PK.toString()), null, null, null)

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
                fuel.zREL_ZFUELCHARGE = getDouble(cursor, "ZFUELCHARGE")
                fuel.zFUELCHARGE = SystemUtil.conversionVolumeUnit(ztbSettings.zFUELUNIT, fuel.zCURRENTFUELUNIT, fuel.zFUELCHARGE)
                fuel.zFUELPRICE = getDouble(cursor, "ZFUELPRICE")
                fuel.zODOMETER = getDouble(cursor, "ZODOMETER")
                fuel.zREL_ZODOMETER = SystemUtil.conversionUnit(ztbSettings.zODOMETERUNIT, fuel.zCURRENTODOMETERUNIT, fuel.zODOMETER)
                fuel.zODOMETER = SystemUtil.roundByScale(
                    SystemUtil.conversionUnit(ztbSettings.zODOMETERUNIT, fuel.zCURRENTODOMETERUNIT, fuel.zODOMETER).toString(),
                    ztbSettings.zODOMETERDIGITALDECIMAL).toDouble()
                fuel.zREMAINING = getDouble(cursor, "ZREMAINING")
                fuel.zRELREMAINING = getDouble(cursor, "ZREMAINING")
                fuel.zREL_ZFUELCHARGE = getDouble(cursor, "ZFUELCHARGE")
                fuel.zREMAINING = SystemUtil.conversionVolumeUnit(ztbSettings.zFUELUNIT, fuel.zCURRENTFUELUNIT, fuel.zREMAINING)
                fuel.zNOTESTRING = getString(cursor, "ZNOTESTRING")
                fuel.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")
                fuel.zATTRIBUTE = getBlob(cursor, "ZATTRIBUTE", 0)
                fuel.zATTRIBUTE1 = getBlob(cursor, "ZATTRIBUTE1", 0)

                fuelsList!!.add(fuel)
            } while (cursor.moveToNext())
        }

        return fuelsList!!
    }

    /**
     * Writes back the fields as they are. Values read through the queries above have already been
     * converted and rounded, so the stored numbers take on those units unless zcurrentfuelunit and
     * zcurrentodometerunit are set to match. Z_ENT, Z_OPT and ZDISPLAYORDER are not changed.
     */
    fun updateZTB_FUEL(fuel: ZTB_FUEL) {
        val values = ContentValues()

        values.put("ZCURRENTFUELUNIT", fuel.zCURRENTFUELUNIT)
        values.put("ZCURRENTODOMETERUNIT", fuel.zCURRENTODOMETERUNIT)
        values.put("ZREMAININGUNKNOWN", fuel.zREMAININGUNKNOWN)
        values.put("ZCOST", fuel.zCOST)
        values.put("ZFUELCHARGE", fuel.zFUELCHARGE)
        values.put("ZFUELPRICE", fuel.zFUELPRICE)
        values.put("ZREL_FUELTYPE", fuel.zREL_FUELTYPE)
        values.put("ZDATE", fuel.zDATE)
        values.put("ZCREATEDATE", fuel.zCREATEDATE)
        values.put("ZODOMETER", fuel.zODOMETER)
        values.put("ZREMAINING", fuel.zREMAINING)
        values.put("ZNOTESTRING", fuel.zNOTESTRING)
        values.put("ZRECEIPTIMAGENAME", fuel.zRECEIPTIMAGENAME)
        values.put("ZREL_AUTO", fuel.zREL_AUTO)
        values.put("ZRESET", fuel.zRESET)
        values.put("ZTANKSTATUS", fuel.zTANKSTATUS)
        values.put("ZDISTANCE", fuel.zDISTANCE)
        values.put("ZATTRIBUTE", fuel.zATTRIBUTE)
        values.put("ZATTRIBUTE1", fuel.zATTRIBUTE1)

        database.update("ZTB_FUEL", values, "Z_PK=?", arrayOf(fuel.z_PK.toString()))
    }

    /**
     * Inserts a new row with fixed Z_OPT 1, Z_ENT 4 and ZDISPLAYORDER 0, then records the new row
     * id as Z_MAX of primary key entry 4. Returns the row id, or -1 if the insert failed.
     */
    fun insertZTB_FUEL(fuel: ZTB_FUEL): Long {
        val values = ContentValues()

        values.put("Z_OPT", 1)
        values.put("Z_ENT", 4)
        values.put("ZDISPLAYORDER", 0)

        values.put("ZCREATEDATE", fuel.zCREATEDATE)

        values.put("ZCURRENTFUELUNIT", fuel.zCURRENTFUELUNIT)
        values.put("ZCURRENTODOMETERUNIT", fuel.zCURRENTODOMETERUNIT)
        values.put("ZREMAININGUNKNOWN", fuel.zREMAININGUNKNOWN)
        values.put("ZCOST", fuel.zCOST)
        values.put("ZFUELCHARGE", fuel.zFUELCHARGE)
        values.put("ZFUELPRICE", fuel.zFUELPRICE)
        values.put("ZREL_FUELTYPE", fuel.zREL_FUELTYPE)
        values.put("ZDATE", fuel.zDATE)
        values.put("ZODOMETER", fuel.zODOMETER)
        values.put("ZREMAINING", fuel.zREMAINING)
        values.put("ZNOTESTRING", fuel.zNOTESTRING)
        values.put("ZRECEIPTIMAGENAME", fuel.zRECEIPTIMAGENAME)
        values.put("ZREL_AUTO", fuel.zREL_AUTO)
        values.put("ZRESET", fuel.zRESET)
        values.put("ZTANKSTATUS", fuel.zTANKSTATUS)
        values.put("ZDISTANCE", fuel.zDISTANCE)
        values.put("ZATTRIBUTE", fuel.zATTRIBUTE)
        values.put("ZATTRIBUTE1", fuel.zATTRIBUTE1)

        // database.insert returns -1 on failure, and that value is still written to Z_MAX below.
        val zpk = database.insert("ZTB_FUEL", null, values)

        // Entity 4 matches the Z_ENT written above, so the key counter stays in step with this
        // table.
        val primarykey = queryZ_PRIMARYKEY(4)
        primarykey.z_MAX = zpk
        updateZ_PRIMARYKEY(primarykey)

        return zpk
    }

    /**
     * Removes the receipt image file (name plus ".p") before the row, so the file is not left
     * behind once its name is gone.
     */
    fun deleteZTB_FUEL(fuel: ZTB_FUEL) {
        if (!TextUtils.isEmpty(fuel.zRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(fuel.zRECEIPTIMAGENAME + ".p")
        }
        database.delete("ZTB_FUEL", "Z_PK=?", arrayOf(fuel.z_PK.toString()))
    }

    fun deleteZTB_FUEL(fuelType: ZTB_FUELTYPE) {
        // Collects receipt names through the singleton instance before the bulk delete, because
        // the names can't be read after the rows are gone.
        for (mFuel in MySqliteOpenHelper.mySqliteOpenHelper!!.queryZTB_FUEL(fuelType)) {
            if (!TextUtils.isEmpty(mFuel.zRECEIPTIMAGENAME)) {
                imageUtils.deleteBitmap(mFuel.zRECEIPTIMAGENAME + ".p")
            }
        }

        database.delete("ZTB_FUEL", "ZREL_FUELTYPE=?", arrayOf(fuelType.z_PK.toString()))
    }

    /**
     * Deletes only the rows. Receipt image files of these entries are left on disk.
     */
    fun deleteZTB_FUEL(auto: ZTB_AUTO) {
        database.delete("ZTB_FUEL", "ZREL_AUTO =?", arrayOf(auto.z_PK.toString()))
    }

    /**
     * Deletes by key alone. Any receipt image of that row is left on disk.
     */
    fun deleteZTB_FUEL(z_pk: Long) {
        database.delete("ZTB_FUEL", "Z_PK =?", arrayOf(z_pk.toString()))
    }
    
}
