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
                auto.zcurrentfuelunit = getInt(cursor, "ZCURRENTFUELUNIT")
                auto.zcurrentodometerunit = getInt(cursor, "ZCURRENTODOMETERUNIT")
                auto.zdisplayorder = getInt(cursor, "ZDISPLAYORDER")
                auto.zfuelremaining = getInt(cursor, "ZFUELREMAINING")
                auto.znumofoilscale = getInt(cursor, "ZNUMOFOILSCALE")
                auto.setZREL_SETTINGS(getInt(cursor, "ZREL_SETTINGS"))
                auto.zcreatedate = getDouble(cursor, "ZCREATEDATE")
                auto.zodometer = getDouble(cursor, "ZODOMETER")
                // 里程换算
                val conversionOdometer = SystemUtil.conversionUnit(
                    ztb_settings.zodometerunit,
                    auto.zcurrentodometerunit,
                    auto.zodometer
                ).toString()
                // The odometer is converted from the car's own unit into the unit in settings and
                // then rounded to the settings' decimal count. From this point on, zodometer holds
                // a display value and no longer the stored value.
                auto.zodometer =
                    SystemUtil.roundByScale(conversionOdometer, ztb_settings.zodometerdigitaldecimal).toDouble()
                auto.zoilvolume = getDouble(cursor, "ZOILVOLUME")
                // The raw stored volume is kept through setZREL_OILVOLUME before zoilvolume is
                // replaced by its converted and rounded form. Without this, the value as stored in
                // the database would be lost after conversion.
                auto.setZREL_OILVOLUME(getDouble(cursor, "ZOILVOLUME"))
                auto.zautoname = getString(cursor, "ZAUTONAME")
                // The volume is converted from the car's fuel unit into the settings fuel unit,
                // then rounded to zfuelvolumedigitaldecimal places.
                auto.zoilvolume = SystemUtil.roundByScale(
                    java.lang.Double.valueOf(
                        SystemUtil.conversionVolumeUnit(
                            ztb_settings.zfuelunit,
                            auto.zcurrentfuelunit,
                            java.lang.Double.valueOf(auto.zoilvolume) as Double
                        ).toDouble()
                    ).toString(),

                    ztb_settings.zfuelvolumedigitaldecimal
                ).toDouble()
                auto.zpurchaseprice = getDouble(cursor, "ZPURCHASEPRICE")
                auto.ztaxes = getDouble(cursor, "ZTAXES")
                auto.zcurrency = getString(cursor, "ZCURRENCY")
                auto.zcurrencyid = getString(cursor, "ZCURRENCYID")
                auto.zdisplacement = getString(cursor, "ZDISPLACEMENT")
                auto.zenginecc = getString(cursor, "ZENGINECC")
                auto.zenginetype = getString(cursor, "ZENGINETYPE")
                auto.ziconname = getString(cursor, "ZICONNAME")
                auto.zmake = getString(cursor, "ZMAKE")
                auto.zmodal = getString(cursor, "ZMODAL")
                auto.znote = getString(cursor, "ZNOTE")
                auto.zplates = getString(cursor, "ZPLATES")
                auto.ztirepressurefront = getString(cursor, "ZTIREPRESSUREFRONT")
                auto.ztirepressurerear = getString(cursor, "ZTIREPRESSUREREAR")
                auto.ztiresize = getString(cursor, "ZTIRESIZE")
                auto.zvin = getString(cursor, "ZVIN")
                auto.zyear = getString(cursor, "ZYEAR")
                auto.zattribute = getBlob(cursor, "ZATTRIBUTE", 0)
                auto.zattribute1 = getBlob(cursor, "ZATTRIBUTE1", 0)
                auto.zattribute2 = getBlob(cursor, "ZATTRIBUTE2", 0)
                auto.zattribute3 = getBlob(cursor, "ZATTRIBUTE3", 0)
                auto.zattribute4 = getBlob(cursor, "ZATTRIBUTE4", 0)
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
                    if (auto1.zdisplayorder == auto2.zdisplayorder) {
                        for (i1 in autoList!!.indices) {
                            val auto3 = autoList!![i1]
                            auto3.zdisplayorder = autoList!!.size - i1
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
        values.put("ZDISPLAYORDER", ztbAuto.zdisplayorder)
        values.put("ZCURRENTFUELUNIT", ztbAuto.zcurrentfuelunit)
        values.put("ZCURRENTODOMETERUNIT", ztbAuto.zcurrentodometerunit)
        values.put("ZNUMOFOILSCALE", ztbAuto.znumofoilscale)
        values.put("ZREL_SETTINGS", ztbAuto.getZREL_SETTINGS())
        values.put("ZCREATEDATE", ztbAuto.zcreatedate)
        values.put("ZODOMETER", ztbAuto.zodometer)
        values.put("ZOILVOLUME", ztbAuto.zoilvolume)
        values.put("ZPURCHASEPRICE", ztbAuto.zpurchaseprice)
        values.put("ZTAXES", ztbAuto.ztaxes)
        values.put("ZAUTONAME", ztbAuto.zautoname)
        values.put("ZCURRENCY", ztbAuto.zcurrency)
        values.put("ZCURRENCYID", ztbAuto.zcurrencyid)
        values.put("ZDISPLACEMENT", ztbAuto.zdisplacement)
        values.put("ZENGINECC", ztbAuto.zenginecc)
        values.put("ZENGINETYPE", ztbAuto.zenginetype)
        values.put("ZICONNAME", ztbAuto.ziconname)
        values.put("ZMAKE", ztbAuto.zmake)
        values.put("ZMODAL", ztbAuto.zmodal)
        values.put("ZNOTE", ztbAuto.znote)
        values.put("ZPLATES", ztbAuto.zplates)
        values.put("ZTIREPRESSUREFRONT", ztbAuto.ztirepressurefront)
        values.put("ZTIREPRESSUREREAR", ztbAuto.ztirepressurerear)
        values.put("ZTIRESIZE", ztbAuto.ztiresize)
        values.put("ZVIN", ztbAuto.zvin)
        values.put("ZYEAR", ztbAuto.zyear)
        values.put("ZATTRIBUTE", ztbAuto.zattribute)
        values.put("ZATTRIBUTE1", ztbAuto.zattribute1)
        values.put("ZATTRIBUTE2", ztbAuto.zattribute2)
        values.put("ZATTRIBUTE3", ztbAuto.zattribute3)
        values.put("ZATTRIBUTE4", ztbAuto.zattribute4)
        database.update("ZTB_AUTO", values, "Z_PK=?", arrayOf(ztbAuto.z_PK.toString()))
    }

    /**
     * Same as the other update, except that ZOILVOLUME is written only when volumeFlag is true.
     */
    fun updateZTB_AUTO(ztbAuto: ZTB_AUTO, volumeFlag: Boolean) {
        val values = ContentValues()
        values.put("ZFUELREMAINING", 1)
        values.put("ZDISPLAYORDER", ztbAuto.zdisplayorder)
        values.put("ZCURRENTFUELUNIT", ztbAuto.zcurrentfuelunit)
        values.put("ZCURRENTODOMETERUNIT", ztbAuto.zcurrentodometerunit)
        values.put("ZNUMOFOILSCALE", ztbAuto.znumofoilscale)
        values.put("ZREL_SETTINGS", ztbAuto.getZREL_SETTINGS())
        values.put("ZCREATEDATE", ztbAuto.zcreatedate)
        values.put("ZODOMETER", ztbAuto.zodometer)
        if (volumeFlag) {
            values.put("ZOILVOLUME", ztbAuto.zoilvolume)
        }
        values.put("ZPURCHASEPRICE", ztbAuto.zpurchaseprice)
        values.put("ZTAXES", ztbAuto.ztaxes)
        values.put("ZAUTONAME", ztbAuto.zautoname)
        values.put("ZCURRENCY", ztbAuto.zcurrency)
        values.put("ZCURRENCYID", ztbAuto.zcurrencyid)
        values.put("ZDISPLACEMENT", ztbAuto.zdisplacement)
        values.put("ZENGINECC", ztbAuto.zenginecc)
        values.put("ZENGINETYPE", ztbAuto.zenginetype)
        values.put("ZICONNAME", ztbAuto.ziconname)
        values.put("ZMAKE", ztbAuto.zmake)
        values.put("ZMODAL", ztbAuto.zmodal)
        values.put("ZNOTE", ztbAuto.znote)
        values.put("ZPLATES", ztbAuto.zplates)
        values.put("ZTIREPRESSUREFRONT", ztbAuto.ztirepressurefront)
        values.put("ZTIREPRESSUREREAR", ztbAuto.ztirepressurerear)
        values.put("ZTIRESIZE", ztbAuto.ztiresize)
        values.put("ZVIN", ztbAuto.zvin)
        values.put("ZYEAR", ztbAuto.zyear)
        values.put("ZATTRIBUTE", ztbAuto.zattribute)
        values.put("ZATTRIBUTE1", ztbAuto.zattribute1)
        values.put("ZATTRIBUTE2", ztbAuto.zattribute2)
        values.put("ZATTRIBUTE3", ztbAuto.zattribute3)
        values.put("ZATTRIBUTE4", ztbAuto.zattribute4)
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
        values.put("ZDISPLAYORDER", ztbAuto.zdisplayorder)
        values.put("ZCURRENTFUELUNIT", ztbAuto.zcurrentfuelunit)
        values.put("ZCURRENTODOMETERUNIT", ztbAuto.zcurrentodometerunit)
        values.put("ZNUMOFOILSCALE", ztbAuto.znumofoilscale)
        values.put("ZREL_SETTINGS", ztbAuto.getZREL_SETTINGS())
        values.put("ZCREATEDATE", ztbAuto.zcreatedate)
        values.put("ZODOMETER", ztbAuto.zodometer)
        // The volume is written as text with any comma changed to a dot, so a decimal comma in the
        // string form of the number is stored in dot notation.
        values.put("ZOILVOLUME", (ztbAuto.zoilvolume.toString()).replace(",", "."))
        values.put("ZPURCHASEPRICE", ztbAuto.zpurchaseprice)
        values.put("ZTAXES", ztbAuto.ztaxes)
        values.put("ZAUTONAME", ztbAuto.zautoname)
        values.put("ZCURRENCY", ztbAuto.zcurrency)
        values.put("ZCURRENCYID", ztbAuto.zcurrencyid)
        values.put("ZDISPLACEMENT", ztbAuto.zdisplacement)
        values.put("ZENGINECC", ztbAuto.zenginecc)
        values.put("ZENGINETYPE", ztbAuto.zenginetype)
        values.put("ZICONNAME", ztbAuto.ziconname)
        values.put("ZMAKE", ztbAuto.zmake)
        values.put("ZMODAL", ztbAuto.zmodal)
        values.put("ZNOTE", ztbAuto.znote)
        values.put("ZPLATES", ztbAuto.zplates)
        values.put("ZTIREPRESSUREFRONT", ztbAuto.ztirepressurefront)
        values.put("ZTIREPRESSUREREAR", ztbAuto.ztirepressurerear)
        values.put("ZTIRESIZE", ztbAuto.ztiresize)
        values.put("ZVIN", ztbAuto.zvin)
        values.put("ZYEAR", ztbAuto.zyear)
        values.put("ZATTRIBUTE", ztbAuto.zattribute)
        values.put("ZATTRIBUTE1", ztbAuto.zattribute1)
        values.put("ZATTRIBUTE2", ztbAuto.zattribute2)
        values.put("ZATTRIBUTE3", ztbAuto.zattribute3)
        values.put("ZATTRIBUTE4", ztbAuto.zattribute4)
        val id = database.insert("ZTB_AUTO", null, values)
        // 修改主键
        val primarykey = queryZ_PRIMARYKEY(1)
        primarykey.setZ_MAX(id)
        updateZ_PRIMARYKEY(primarykey)
        return id
    }
}
