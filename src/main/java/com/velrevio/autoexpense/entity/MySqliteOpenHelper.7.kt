package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import java.util.ArrayList
import java.util.Collections

class MySqliteOpenHelper {

    lateinit var database: SQLiteDatabase
    private var servicesList: ArrayList<ZTB_SERVICE>? = null
    private lateinit var imageUtils: ImageUtils

    /**
     * 根据条件查询所有的service
     *
     * @param sortName  排序类别列
     *
     * @param sortStyle 倒序、升序
     *
     * @param autoZPK   该service对应的Auto的pk
     */
    fun queryZTB_SERVICE(autoZPK: Int, sortName: String?, sortStyle: Int?): ArrayList<ZTB_SERVICE> {
        // Settings must exist when any row is returned; the `!!` inside the loop throws if
        // queryZTB_SETTINGS gives null.
        val settings = queryZTB_SETTINGS()
        servicesList = ArrayList()
        // 倒序/升序
        var orderBy = "DESC"
        // Any sortStyle other than 1, including null, gives descending order.
        if (sortStyle != null && sortStyle == 0) {
            orderBy = "DESC"
        } else if (sortStyle != null && sortStyle == 1) {
            orderBy = "ASC"
        }
        var orderColumn = sortName
        if (orderColumn == "ZDATE" || orderColumn == "ZREL_SERVICETYPE") {
            // Odometer descending becomes the primary SQL key, with the requested column only as a
            // tie-breaker; the sort after the loop then replaces this order for these two columns.
            orderColumn = "ZODOMETER DESC,$orderColumn"
        }
        // The order column is spliced into the SQL text, not bound, so sortName must be a valid
        // column name. A null sortName yields the literal "null" in the ORDER BY.
        val cursor = database.query("ZTB_SERVICE", null, "ZREL_AUTO = ?", arrayOf(autoZPK.toString()), null, null, "$orderColumn $orderBy")
        if (cursor.moveToFirst()) {
            do {
                val service = ZTB_SERVICE()
                service.z_PK = getInt(cursor, "Z_PK")
                service.z_ENT = getInt(cursor, "Z_ENT")
                service.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                service.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                service.zSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
                service.zREL_AUTO = getInt(cursor, "ZREL_AUTO")
                service.zREL_SERVICETYPE = getInt(cursor, "ZREL_SERVICETYPE")
                service.zCOST = getDouble(cursor, "ZCOST")
                service.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                service.zDATE = getDouble(cursor, "ZDATE")
                service.zODOMETER = getDouble(cursor, "ZODOMETER")
                //里程转换
                val odometer = SystemUtil.conversionUnit(settings!!.zODOMETERUNIT, service.zCURRENTODOMETERUNIT, service.zODOMETER)
                val roundedOdometer = SystemUtil.roundByScale(odometer.toString(), settings!!.zODOMETERDIGITALDECIMAL)
                service.zODOMETER = roundedOdometer.toDouble()
                val getName = getString(cursor, "ZNICKNAME")
                service.zNICKNAME = getName
                service.zNOTESTRING = getString(cursor, "ZNOTESTRING")
                service.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")

                // 解析plist的数据
                try {
                    val parsePlistUtils = ParsePlistUtils()
                    service.zATTRIBUTE = parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
                } catch (e: Exception) {
                }
                try {
                    val parsePlistUtils1 = ParsePlistUtils()
                    service.zATTRIBUTE1 = parsePlistUtils1.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
                } catch (e: Exception) {
                }

                // When both attributes are missing or unreadable, the full cost goes to zATTRIBUTE
                // and zero to zATTRIBUTE1. If only one parsed, the other stays null.
                if (service.zATTRIBUTE == null && service.zATTRIBUTE1 == null) {
                    service.zATTRIBUTE = service.zCOST.toString()
                    service.zATTRIBUTE1 = 0.toString()
                }
                servicesList!!.add(service)
            } while (cursor.moveToNext())
            // The cursor is closed only when at least one row was found; an empty result leaves it
            // open.
            cursor.close()
        }
        // The SQL order puts ZODOMETER DESC first for these two columns, so this in-memory sort
        // re-orders by ZDATE alone; for ZREL_SERVICETYPE the final order is by date, not by
        // service type.
        if (sortName == "ZDATE" || sortName == "ZREL_SERVICETYPE") {
            Collections.sort(servicesList, ServiceSortComparator(sortStyle))
        }
        return servicesList!!
    }

    /**
     * 根据表中的pk
     */
    fun queryZTB_SERVICE(pk: Int): ZTB_SERVICE? {
        // Returns null when no row has this pk.
        var service: ZTB_SERVICE? = null
        val settings = queryZTB_SETTINGS()
        val cursor = database.query("ZTB_SERVICE", null, "Z_PK = ?", arrayOf(pk.toString()), null, null, null)
        if (cursor.moveToFirst()) {
            service = ZTB_SERVICE()
            service.z_PK = getInt(cursor, "Z_PK")
            service.z_ENT = getInt(cursor, "Z_ENT")
            service.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
            service.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
            service.zSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
            service.zREL_AUTO = getInt(cursor, "ZREL_AUTO")
            service.zREL_SERVICETYPE = getInt(cursor, "ZREL_SERVICETYPE")
            service.zCOST = getDouble(cursor, "ZCOST")
            service.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
            service.zDATE = getDouble(cursor, "ZDATE")
            service.zODOMETER = getDouble(cursor, "ZODOMETER")
            //里程转换
            val odometer = SystemUtil.conversionUnit(settings!!.zODOMETERUNIT, service.zCURRENTODOMETERUNIT, service.zODOMETER)
            val roundedOdometer = SystemUtil.roundByScale(odometer.toString(), settings!!.zODOMETERDIGITALDECIMAL)
            service.zODOMETER = roundedOdometer.toDouble()
            val getName = getString(cursor, "ZNICKNAME")
            service.zNICKNAME = getName
            service.zNOTESTRING = getString(cursor, "ZNOTESTRING")
            service.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")

            // 解析plist的数据
            try {
                val parsePlistUtils = ParsePlistUtils()
                service.zATTRIBUTE = parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
            } catch (e: Exception) {
            }
            try {
                val parsePlistUtils1 = ParsePlistUtils()
                service.zATTRIBUTE1 = parsePlistUtils1.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
            } catch (e: Exception) {
            }

            if (service.zATTRIBUTE == null && service.zATTRIBUTE1 == null) {
                service.zATTRIBUTE = service.zCOST.toString()
                service.zATTRIBUTE1 = 0.toString()
            }
            cursor.close()
        }
        return service
    }

    /**
     * 根据serviceType查询所有的service
     */
    fun queryZTB_SERVICE(ztB_SERVICETYPE: ZTB_SERVICETYPE): ArrayList<ZTB_SERVICE> {
        val settings = queryZTB_SETTINGS()
        val cursor = database.query("ZTB_SERVICE", null, "ZREL_SERVICETYPE = ?", arrayOf(ztB_SERVICETYPE.z_PK.toString()), null, null, null)
        // The shared servicesList field is replaced here too, so a list returned earlier by
        // another query stays as it was, but the field always points at the latest result.
        servicesList = ArrayList()
        if (cursor.moveToFirst()) {
            do {
                val service = ZTB_SERVICE()
                service.z_PK = getInt(cursor, "Z_PK")
                service.z_ENT = getInt(cursor, "Z_ENT")
                service.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                service.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                service.zSPLITTYPE = getInt(cursor, "ZSPLITTYPE")
                service.zREL_AUTO = getInt(cursor, "ZREL_AUTO")
                service.zREL_SERVICETYPE = getInt(cursor, "ZREL_SERVICETYPE")
                service.zCOST = getDouble(cursor, "ZCOST")
                service.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                service.zDATE = getDouble(cursor, "ZDATE")
                service.zODOMETER = getDouble(cursor, "ZODOMETER")
                //里程转换
                val odometer = SystemUtil.conversionUnit(settings!!.zODOMETERUNIT, service.zCURRENTODOMETERUNIT, service.zODOMETER)
                val roundedOdometer = SystemUtil.roundByScale(odometer.toString(), settings!!.zODOMETERDIGITALDECIMAL)
                service.zODOMETER = roundedOdometer.toDouble()
                val getName = getString(cursor, "ZNICKNAME")
                service.zNICKNAME = getName
                service.zNOTESTRING = getString(cursor, "ZNOTESTRING")
                service.zRECEIPTIMAGENAME = getString(cursor, "ZRECEIPTIMAGENAME")

                // 解析plist的数据

                try {
                    val parsePlistUtils = ParsePlistUtils()
                    service.zATTRIBUTE = parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
                } catch (e: Exception) {
                }
                try {
                    val parsePlistUtils1 = ParsePlistUtils()
                    service.zATTRIBUTE1 = parsePlistUtils1.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
                } catch (e: Exception) {
                }

                if (service.zATTRIBUTE == null && service.zATTRIBUTE1 == null) {
                    service.zATTRIBUTE = service.zCOST.toString()
                    service.zATTRIBUTE1 = 0.toString()
                }
                servicesList!!.add(service)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return servicesList!!
    }

    /**
     * 根据表中的pk更新service
     */
    fun updateZTB_SERVICE(ztB_SERVICE: ZTB_SERVICE) {
        // Z_ENT, Z_OPT and ZDISPLAYORDER are not written, so an update keeps their stored values.
        val contentValues = ContentValues()
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_SERVICE.zCURRENTODOMETERUNIT)
        contentValues.put("ZSPLITTYPE", ztB_SERVICE.zSPLITTYPE)
        contentValues.put("ZREL_AUTO", ztB_SERVICE.zREL_AUTO)
        contentValues.put("ZREL_SERVICETYPE", ztB_SERVICE.zREL_SERVICETYPE)
        contentValues.put("ZCOST", ztB_SERVICE.zCOST)
        contentValues.put("ZCREATEDATE", ztB_SERVICE.zCREATEDATE)
        contentValues.put("ZDATE", ztB_SERVICE.zDATE)
        contentValues.put("ZODOMETER", ztB_SERVICE.zODOMETER)
        contentValues.put("ZNICKNAME", ztB_SERVICE.zNICKNAME)
        contentValues.put("ZNOTESTRING", ztB_SERVICE.zNOTESTRING)
        contentValues.put("ZRECEIPTIMAGENAME", ztB_SERVICE.zRECEIPTIMAGENAME)

        // 更改plist
        contentValues.put("ZATTRIBUTE", ParsePlistUtils().putPlistNum(ztB_SERVICE.zATTRIBUTE))
        contentValues.put("ZATTRIBUTE1", ParsePlistUtils().putPlistNum(ztB_SERVICE.zATTRIBUTE1))
        database.update("ZTB_SERVICE", contentValues, "Z_PK=?", arrayOf(ztB_SERVICE.z_PK.toString()))
    }

    /**
     * 新增service
     */
    fun insertZTB_SERVICE(ztB_SERVICE: ZTB_SERVICE): Long {
        val contentValues = ContentValues()
        // Z_ENT 11 marks the row as a service entity, and the same 11 selects the Z_PRIMARYKEY row
        // updated below.
        contentValues.put("Z_OPT", 1)
        contentValues.put("Z_ENT", 11)
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_SERVICE.zCURRENTODOMETERUNIT)
        contentValues.put("ZDISPLAYORDER", ztB_SERVICE.zDISPLAYORDER)
        contentValues.put("ZSPLITTYPE", ztB_SERVICE.zSPLITTYPE)
        contentValues.put("ZREL_AUTO", ztB_SERVICE.zREL_AUTO)
        contentValues.put("ZREL_SERVICETYPE", ztB_SERVICE.zREL_SERVICETYPE)
        contentValues.put("ZCOST", ztB_SERVICE.zCOST)
        contentValues.put("ZCREATEDATE", ztB_SERVICE.zCREATEDATE)
        contentValues.put("ZDATE", ztB_SERVICE.zDATE)
        contentValues.put("ZODOMETER", ztB_SERVICE.zODOMETER)
        contentValues.put("ZNICKNAME", ztB_SERVICE.zNICKNAME)
        contentValues.put("ZNOTESTRING", ztB_SERVICE.zNOTESTRING)
        contentValues.put("ZRECEIPTIMAGENAME", ztB_SERVICE.zRECEIPTIMAGENAME)

        // 修改plist
        contentValues.put("ZATTRIBUTE", ParsePlistUtils().putPlistNum(ztB_SERVICE.zATTRIBUTE))
        contentValues.put("ZATTRIBUTE1", ParsePlistUtils().putPlistNum(ztB_SERVICE.zATTRIBUTE1))
        val loc = database.insert("ZTB_SERVICE", null, contentValues)

        // 插入后在Z_PRIMARYKEY表的ent 11 设置z_MAX
        val z_primarykey = queryZ_PRIMARYKEY(11)
        z_primarykey.z_MAX = loc
        updateZ_PRIMARYKEY(z_primarykey)
        return loc
    }

    /**
     * 根据表中的pk删除service
     */
    fun deleteZTB_SERVICE(ztB_SERVICE: ZTB_SERVICE) {
        // The receipt image is removed from storage under its name plus ".p" before the row is
        // deleted; an empty name skips this.
        if (!TextUtils.isEmpty(ztB_SERVICE.zRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(ztB_SERVICE.zRECEIPTIMAGENAME + ".p")
        }
        database.delete("ZTB_SERVICE", "Z_PK=?", arrayOf(ztB_SERVICE.z_PK.toString()))
        // Split rows that point at this service through ZREL_SERVICE are removed with it.
        deleteZTB_SPLITTYPE(ztB_SERVICE.z_PK, "ZREL_SERVICE")

        // 需要修改提醒
        // 1.service对应的reminder
        val autoReminders = queryZTB_REMINDER(ztB_SERVICE.zREL_AUTO)
        // Only reminders whose last service is the one being deleted are reset here; step 4 below
        // then reassigns every reminder of the auto.
        val reminders = autoReminders.filter { it.zREL_LASTSERVICE != null && it.zREL_LASTSERVICE == ztB_SERVICE.z_PK }

        // 2.把reminder的上次服务记录该为空，并将提醒时间和是否忽略恢复
        for (reminder in reminders) {
            reminder.zREL_LASTSERVICE = null
            reminder.zREMINDERTIME = null
            reminder.zREMINDERIGNORED = 0
            updateZTB_REMINDER(reminder)
        }

        // 3.获取里程小于该service的并且里程数最大的service的上次服务记录
        var servicestmps = queryZTB_SERVICE(ztB_SERVICE.zREL_AUTO, "ZDATE", 0).filter { it.zODOMETER <= ztB_SERVICE.zODOMETER }

        // 4.将该Auto的Reminder的上次服务记录更改
        for (reminder in autoReminders) {
            for (servicestmp in servicestmps) {
                // A zSPLITTYPE of 0 is matched on its own service type and stops at the first hit.
                // Other services are matched through their ZTB_SPLITTYPE rows, with no break, so a
                // later matching service in the list can overwrite the reminder again.
                if (servicestmp.zSPLITTYPE == 0) {
                    if (servicestmp.zREL_SERVICETYPE == reminder.zREL_SERVICETYPE) {
                        reminder.zREL_LASTSERVICE = servicestmp.z_PK
                        reminder.zREMINDERTIME = getReminderTime(servicestmp, reminder.zREL_SERVICETYPE)
                        updateZTB_REMINDER(reminder)
                        break
                    }
                } else {
                    val splittypes =
                            queryZTB_SPLITTYPE().filter { it.zREL_SERVICE == servicestmp.z_PK }
                    for (i in splittypes.indices) {
                        if (splittypes[i].zREL_SERVICETYPE == reminder.zREL_SERVICETYPE) {
                            reminder.zREL_LASTSERVICE = servicestmp.z_PK
                            reminder.zREMINDERTIME = getReminderTime(servicestmp, reminder.zREL_SERVICETYPE)
                            updateZTB_REMINDER(reminder)
                        }
                    }
                }


            }
        }
    }

    /**
     * Never returns 0, even for equal dates, so equal-date entries get no stable relative order. A
     * null or 0 sortType sorts newest date first, any other value oldest first.
     */
    private class ServiceSortComparator internal constructor(private val sortType: Int?) : Comparator<ZTB_SERVICE> {
        override fun compare(o1: ZTB_SERVICE, o2: ZTB_SERVICE): Int {
            return if (sortType == null || sortType == 0) {     // 降序
                if (o1.zDATE > o2.zDATE) -1 else 1
            } else {      // 升序
                if (o1.zDATE > o2.zDATE) 1 else -1
            }
        }
    }
}
