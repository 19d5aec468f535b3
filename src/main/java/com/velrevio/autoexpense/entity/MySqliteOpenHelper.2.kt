package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil

class MySqliteOpenHelper {

    /**
     * This must be assigned before any method runs, otherwise lateinit access throws.
     */
    lateinit var database: SQLiteDatabase

    // 车辆属性
    private var autoList: ArrayList<ZTB_AUTO>? = null

    /**
     * Reads every car in descending ZDISPLAYORDER order, with odometer and volume converted into
     * the units in settings. The result is also kept in autoList. If the table is empty, an empty
     * list is returned.
     */
    fun queryZTB_AUTO(): ArrayList<ZTB_AUTO> {
        // The settings are read first because the unit conversion and rounding below depend on
        // them.
        val ztb_settings = queryZTB_SETTINGS()

        autoList = ArrayList<ZTB_AUTO>()
        val cursor = database.query(
            "ZTB_AUTO",
            null,
            null,
            null,
            null,
            null,
            "ZDISPLAYORDER DESC"
        )
        // moveToFirst is false on an empty result, and the loop is then skipped.
        if (cursor.moveToFirst()) {
            do {
                val auto = ZTB_AUTO()
                auto.z_PK = getInt(cursor, "Z_PK")
                auto.z_ENT = getInt(cursor, "Z_ENT")
                auto.zCURRENTFUELUNIT = getInt(cursor, "ZCURRENTFUELUNIT")
                auto.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                auto.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                auto.zFUELREMAINING = getInt(cursor, "ZFUELREMAINING")
                auto.zNUMOFOILSCALE = getInt(cursor, "ZNUMOFOILSCALE")
                auto.zREL_SETTINGS = getInt(cursor, "ZREL_SETTINGS")
                auto.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                auto.zODOMETER = getDouble(cursor, "ZODOMETER")
                // 里程换算
                val conversionOdometer = SystemUtil.conversionUnit(
                    ztb_settings.zODOMETERUNIT,
                    auto.zCURRENTODOMETERUNIT,
                    auto.zODOMETER
                ).toString()
                // The odometer is converted from the car's own unit into the unit in settings and
                // then rounded to the settings' decimal count. From this point on, zodometer holds
                // a display value and no longer the stored value.
                auto.zODOMETER =
                    SystemUtil.roundByScale(conversionOdometer, ztb_settings.zODOMETERDIGITALDECIMAL).toDouble()
                auto.zOILVOLUME = getDouble(cursor, "ZOILVOLUME")
                // The raw stored volume is kept through setZREL_OILVOLUME before zoilvolume is
                // replaced by its converted and rounded form. Without this, the value as stored in
                // the database would be lost after conversion.
                auto.zREL_OILVOLUME = getDouble(cursor, "ZOILVOLUME")
                auto.zAUTONAME = getString(cursor, "ZAUTONAME")
                // The volume is converted from the car's fuel unit into the settings fuel unit,
                // then rounded to zfuelvolumedigitaldecimal places.
                auto.zOILVOLUME = SystemUtil.roundByScale(
                    java.lang.Double.valueOf(
                        SystemUtil.conversionVolumeUnit(
                            ztb_settings.zFUELUNIT,
                            auto.zCURRENTFUELUNIT,
                            java.lang.Double.valueOf(auto.zOILVOLUME) as Double
                        ).toDouble()
                    ).toString(),

                    ztb_settings.zFUELVOLUMEDIGITALDECIMAL
                ).toDouble()
                auto.zPURCHASEPRICE = getDouble(cursor, "ZPURCHASEPRICE")
                auto.zTAXES = getDouble(cursor, "ZTAXES")
                auto.zCURRENCY = getString(cursor, "ZCURRENCY")
                auto.zCURRENCYID = getString(cursor, "ZCURRENCYID")
                auto.zDISPLACEMENT = getString(cursor, "ZDISPLACEMENT")
                auto.zENGINECC = getString(cursor, "ZENGINECC")
                auto.zENGINETYPE = getString(cursor, "ZENGINETYPE")
                auto.zICONNAME = getString(cursor, "ZICONNAME")
                auto.zMAKE = getString(cursor, "ZMAKE")
                auto.zMODAL = getString(cursor, "ZMODAL")
                auto.zNOTE = getString(cursor, "ZNOTE")
                auto.zPLATES = getString(cursor, "ZPLATES")
                auto.zTIREPRESSUREFRONT = getString(cursor, "ZTIREPRESSUREFRONT")
                auto.zTIREPRESSUREREAR = getString(cursor, "ZTIREPRESSUREREAR")
                auto.zTIRESIZE = getString(cursor, "ZTIRESIZE")
                auto.zVIN = getString(cursor, "ZVIN")
                auto.zYEAR = getString(cursor, "ZYEAR")
                auto.zATTRIBUTE = getBlob(cursor, "ZATTRIBUTE", 0)
                auto.zATTRIBUTE1 = getBlob(cursor, "ZATTRIBUTE1", 0)
                auto.zATTRIBUTE2 = getBlob(cursor, "ZATTRIBUTE2", 0)
                auto.zATTRIBUTE3 = getBlob(cursor, "ZATTRIBUTE3", 0)
                auto.zATTRIBUTE4 = getBlob(cursor, "ZATTRIBUTE4", 0)
                autoList!!.add(auto)
            } while (cursor.moveToNext())
        }
        // The cursor is closed before the reorder step, which issues its own updates.
        cursor.close()
        // 排序修改
        if (autoList!!.size > 1) {
            for (i in autoList!!.indices) {
                if (i < autoList!!.size - 1) {
                    val auto1 = autoList!![i]
                    val auto2 = autoList!![i + 1]
                    if (auto1.zDISPLAYORDER == auto2.zDISPLAYORDER) {
                        for (i1 in autoList!!.indices) {
                            val auto3 = autoList!![i1]
                            auto3.zDISPLAYORDER = autoList!!.size - i1
                            // The false flag leaves ZOILVOLUME out of the update. The in-memory
                            // volume has already been converted and rounded for display, so
                            // writing it back here would overwrite the stored value with the
                            // converted one.
                            updateZTB_AUTO(auto3, false)
                        }
                        break
                    }
                }
            }
        }
        return autoList as ArrayList<ZTB_AUTO>
    }

    /**
     * Writes every column of the car to the row with its Z_PK, including ZOILVOLUME.
     * ZFUELREMAINING is always forced to 1.
     */
    fun updateZTB_AUTO(ztbAuto: ZTB_AUTO) {
        LogUtils.d(javaClass.name,
            "${ztbAuto.zautoname}||||${ztbAuto.z_PK}||||${ztbAuto.zoilvolume}|||升级"
        )
        val values = ContentValues()
        values.put("ZFUELREMAINING", 1)
        values.put("ZDISPLAYORDER", ztbAuto.zDISPLAYORDER)
        values.put("ZCURRENTFUELUNIT", ztbAuto.zCURRENTFUELUNIT)
        values.put("ZCURRENTODOMETERUNIT", ztbAuto.zCURRENTODOMETERUNIT)
        values.put("ZNUMOFOILSCALE", ztbAuto.zNUMOFOILSCALE)
        values.put("ZREL_SETTINGS", ztbAuto.zREL_SETTINGS)
        values.put("ZCREATEDATE", ztbAuto.zCREATEDATE)
        values.put("ZODOMETER", ztbAuto.zODOMETER)
        values.put("ZOILVOLUME", ztbAuto.zOILVOLUME)
        values.put("ZPURCHASEPRICE", ztbAuto.zPURCHASEPRICE)
        values.put("ZTAXES", ztbAuto.zTAXES)
        values.put("ZAUTONAME", ztbAuto.zAUTONAME)
        values.put("ZCURRENCY", ztbAuto.zCURRENCY)
        values.put("ZCURRENCYID", ztbAuto.zCURRENCYID)
        values.put("ZDISPLACEMENT", ztbAuto.zDISPLACEMENT)
        values.put("ZENGINECC", ztbAuto.zENGINECC)
        values.put("ZENGINETYPE", ztbAuto.zENGINETYPE)
        values.put("ZICONNAME", ztbAuto.zICONNAME)
        values.put("ZMAKE", ztbAuto.zMAKE)
        values.put("ZMODAL", ztbAuto.zMODAL)
        values.put("ZNOTE", ztbAuto.zNOTE)
        values.put("ZPLATES", ztbAuto.zPLATES)
        values.put("ZTIREPRESSUREFRONT", ztbAuto.zTIREPRESSUREFRONT)
        values.put("ZTIREPRESSUREREAR", ztbAuto.zTIREPRESSUREREAR)
        values.put("ZTIRESIZE", ztbAuto.zTIRESIZE)
        values.put("ZVIN", ztbAuto.zVIN)
        values.put("ZYEAR", ztbAuto.zYEAR)
        values.put("ZATTRIBUTE", ztbAuto.zATTRIBUTE)
        values.put("ZATTRIBUTE1", ztbAuto.zATTRIBUTE1)
        values.put("ZATTRIBUTE2", ztbAuto.zATTRIBUTE2)
        values.put("ZATTRIBUTE3", ztbAuto.zATTRIBUTE3)
        values.put("ZATTRIBUTE4", ztbAuto.zATTRIBUTE4)
        database.update("ZTB_AUTO", values, "Z_PK=?", arrayOf(ztbAuto.z_PK.toString()))
    }

    /**
     * Same as the other update, except that ZOILVOLUME is written only when volumeFlag is true.
     */
    fun updateZTB_AUTO(ztbAuto: ZTB_AUTO, volumeFlag: Boolean) {
        val values = ContentValues()
        values.put("ZFUELREMAINING", 1)
        values.put("ZDISPLAYORDER", ztbAuto.zDISPLAYORDER)
        values.put("ZCURRENTFUELUNIT", ztbAuto.zCURRENTFUELUNIT)
        values.put("ZCURRENTODOMETERUNIT", ztbAuto.zCURRENTODOMETERUNIT)
        values.put("ZNUMOFOILSCALE", ztbAuto.zNUMOFOILSCALE)
        values.put("ZREL_SETTINGS", ztbAuto.zREL_SETTINGS)
        values.put("ZCREATEDATE", ztbAuto.zCREATEDATE)
        values.put("ZODOMETER", ztbAuto.zODOMETER)
        if (volumeFlag) {
            values.put("ZOILVOLUME", ztbAuto.zOILVOLUME)
        }
        values.put("ZPURCHASEPRICE", ztbAuto.zPURCHASEPRICE)
        values.put("ZTAXES", ztbAuto.zTAXES)
        values.put("ZAUTONAME", ztbAuto.zAUTONAME)
        values.put("ZCURRENCY", ztbAuto.zCURRENCY)
        values.put("ZCURRENCYID", ztbAuto.zCURRENCYID)
        values.put("ZDISPLACEMENT", ztbAuto.zDISPLACEMENT)
        values.put("ZENGINECC", ztbAuto.zENGINECC)
        values.put("ZENGINETYPE", ztbAuto.zENGINETYPE)
        values.put("ZICONNAME", ztbAuto.zICONNAME)
        values.put("ZMAKE", ztbAuto.zMAKE)
        values.put("ZMODAL", ztbAuto.zMODAL)
        values.put("ZNOTE", ztbAuto.zNOTE)
        values.put("ZPLATES", ztbAuto.zPLATES)
        values.put("ZTIREPRESSUREFRONT", ztbAuto.zTIREPRESSUREFRONT)
        values.put("ZTIREPRESSUREREAR", ztbAuto.zTIREPRESSUREREAR)
        values.put("ZTIRESIZE", ztbAuto.zTIRESIZE)
        values.put("ZVIN", ztbAuto.zVIN)
        values.put("ZYEAR", ztbAuto.zYEAR)
        values.put("ZATTRIBUTE", ztbAuto.zATTRIBUTE)
        values.put("ZATTRIBUTE1", ztbAuto.zATTRIBUTE1)
        values.put("ZATTRIBUTE2", ztbAuto.zATTRIBUTE2)
        values.put("ZATTRIBUTE3", ztbAuto.zATTRIBUTE3)
        values.put("ZATTRIBUTE4", ztbAuto.zATTRIBUTE4)
        database.update("ZTB_AUTO", values, "Z_PK=?", arrayOf(ztbAuto.z_PK.toString()))
    }

    /**
     * Inserts a new car with Z_ENT and Z_OPT fixed at 1 and returns the new row id.
     */
    fun insertZTB_AUTO(ztbAuto: ZTB_AUTO): Long {
        val values = ContentValues()
        values.put("Z_ENT", 1)
        values.put("Z_OPT", 1)
        values.put("ZFUELREMAINING", 1)
        values.put("ZDISPLAYORDER", ztbAuto.zDISPLAYORDER)
        values.put("ZCURRENTFUELUNIT", ztbAuto.zCURRENTFUELUNIT)
        values.put("ZCURRENTODOMETERUNIT", ztbAuto.zCURRENTODOMETERUNIT)
        values.put("ZNUMOFOILSCALE", ztbAuto.zNUMOFOILSCALE)
        values.put("ZREL_SETTINGS", ztbAuto.zREL_SETTINGS)
        values.put("ZCREATEDATE", ztbAuto.zCREATEDATE)
        values.put("ZODOMETER", ztbAuto.zODOMETER)
        // The volume is written as text with any comma changed to a dot, so a decimal comma in the
        // string form of the number is stored in dot notation.
        values.put("ZOILVOLUME", (ztbAuto.zOILVOLUME.toString()).replace(",", "."))
        values.put("ZPURCHASEPRICE", ztbAuto.zPURCHASEPRICE)
        values.put("ZTAXES", ztbAuto.zTAXES)
        values.put("ZAUTONAME", ztbAuto.zAUTONAME)
        values.put("ZCURRENCY", ztbAuto.zCURRENCY)
        values.put("ZCURRENCYID", ztbAuto.zCURRENCYID)
        values.put("ZDISPLACEMENT", ztbAuto.zDISPLACEMENT)
        values.put("ZENGINECC", ztbAuto.zENGINECC)
        values.put("ZENGINETYPE", ztbAuto.zENGINETYPE)
        values.put("ZICONNAME", ztbAuto.zICONNAME)
        values.put("ZMAKE", ztbAuto.zMAKE)
        values.put("ZMODAL", ztbAuto.zMODAL)
        values.put("ZNOTE", ztbAuto.zNOTE)
        values.put("ZPLATES", ztbAuto.zPLATES)
        values.put("ZTIREPRESSUREFRONT", ztbAuto.zTIREPRESSUREFRONT)
        values.put("ZTIREPRESSUREREAR", ztbAuto.zTIREPRESSUREREAR)
        values.put("ZTIRESIZE", ztbAuto.zTIRESIZE)
        values.put("ZVIN", ztbAuto.zVIN)
        values.put("ZYEAR", ztbAuto.zYEAR)
        values.put("ZATTRIBUTE", ztbAuto.zATTRIBUTE)
        values.put("ZATTRIBUTE1", ztbAuto.zATTRIBUTE1)
        values.put("ZATTRIBUTE2", ztbAuto.zATTRIBUTE2)
        values.put("ZATTRIBUTE3", ztbAuto.zATTRIBUTE3)
        values.put("ZATTRIBUTE4", ztbAuto.zATTRIBUTE4)
        val id = database.insert("ZTB_AUTO", null, values)
        // 修改主键
        val primarykey = queryZ_PRIMARYKEY(1)
        primarykey.z_MAX = id
        updateZ_PRIMARYKEY(primarykey)
        return id
    }
}
