package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import com.velrevio.autoexpense.castreceiver.ClockReceiver
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.AlarmClockUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.util.Calendar

// Helper for the app's database tables.
class MySqliteOpenHelper private constructor(mContext: Context) {

    private var reminderList: ArrayList<ZTB_REMINDER>? = null

    private var ztB_DATEFORMATCUSTOMList: ArrayList<ZTB_DATEFORMATCUSTOM>? = null

    lateinit var mContext: Context

    lateinit var database: SQLiteDatabase

    /**
     * ZTB_REMINDER 表
     */

    /**
     * 查询车辆的所有提醒事项
     */
    fun queryZTB_REMINDER(zreL_AUTO: Int): ArrayList<ZTB_REMINDER> {
        val settings = queryZTB_SETTINGS()

        // A new list is made on every call, so lists returned earlier are not changed by a later
        // query.
        reminderList = ArrayList()
        val cursor = database.query("ZTB_REMINDER", null, "ZREL_AUTO = ?", arrayOf(zreL_AUTO.toString()), null, null, "ZREMINDERTIME ASC")
        // The cursor is closed only when at least one row matched. With no rows, an empty list is
        // returned and the cursor is left open.
        if (cursor.moveToFirst()) {
            do {
                val reminder = ZTB_REMINDER()
                reminder.z_PK = getInt(cursor, "Z_PK")
                reminder.z_ENT = getInt(cursor, "Z_ENT")
                reminder.zCURRENTODOMETERUNIT = getInt(cursor, "ZCURRENTODOMETERUNIT")
                reminder.zDAYSBEFORE = getInt(cursor, "ZDAYSBEFORE")
                reminder.zENABLE = getInt(cursor, "ZENABLE")
                reminder.zREMINDERIGNORED = getInt(cursor, "ZREMINDERIGNORED")
                reminder.zREL_AUTO = getInt(cursor, "ZREL_AUTO")
                reminder.zREL_LASTSERVICE = getInt(cursor, "ZREL_LASTSERVICE")
                reminder.zREL_SERVICETYPE = getInt(cursor, "ZREL_SERVICETYPE")
                reminder.zDISTANCEBEFORE = getDouble(cursor, "ZDISTANCEBEFORE")

                // Converts the stored distance from the reminder's own odometer unit into the unit
                // currently chosen in settings, then rounds it to the configured number of decimal
                // places. The value is only for display in memory and is never written back.
                reminder.zDISTANCEBEFORE = SystemUtil.roundByScale(SystemUtil.conversionUnit(
                        settings.zODOMETERUNIT, reminder.zCURRENTODOMETERUNIT, reminder.zDISTANCEBEFORE
                ).toString(), settings.zODOMETERDIGITALDECIMAL).toDouble()

                reminder.zREMINDERTIME = getDouble(cursor, "ZREMINDERTIME")
                reminder.zATTRIBUTE3 = getInt(cursor, "ZATTRIBUTE3")

                reminderList!!.add(reminder)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return reminderList!!
    }

    /**
     * 添加提醒事项
     */
    fun insertZTB_REMINDER(ztB_REMINDER: ZTB_REMINDER): Long {
        val contentValues = ContentValues()
        contentValues.put("Z_ENT", 8)
        contentValues.put("Z_OPT", 1)
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_REMINDER.zCURRENTODOMETERUNIT)
        contentValues.put("ZDAYSBEFORE", ztB_REMINDER.zDAYSBEFORE)
        contentValues.put("ZENABLE", ztB_REMINDER.zENABLE)
        contentValues.put("ZREMINDERIGNORED", ztB_REMINDER.zREMINDERIGNORED)
        contentValues.put("ZREL_AUTO", ztB_REMINDER.zREL_AUTO)
        contentValues.put("ZREL_LASTSERVICE", ztB_REMINDER.zREL_LASTSERVICE)
        contentValues.put("ZREL_SERVICETYPE", ztB_REMINDER.zREL_SERVICETYPE)
        contentValues.put("ZDISTANCEBEFORE", ztB_REMINDER.zDISTANCEBEFORE)
        contentValues.put("ZREMINDERTIME", ztB_REMINDER.zREMINDERTIME)
        val index = database.insert("ZTB_REMINDER", null, contentValues)

        // Records the new row id as Z_MAX for entity 8, so Z_PRIMARYKEY keeps the highest key for
        // this table. If no Z_PRIMARYKEY row exists for the entity, z_NAME stays null and
        // updateZ_PRIMARYKEY throws on the !! before anything is written.
        val z_primarykey = queryZ_PRIMARYKEY(8)
        z_primarykey.z_MAX = index
        updateZ_PRIMARYKEY(z_primarykey)

        //添加定时任务
        val startTime = StorageTime.getTime(ztB_REMINDER.zREMINDERTIME!!) - ztB_REMINDER.zDAYSBEFORE * (24 * 3600 * 1000L)
        val serviceType = queryZTB_SERVICETYPE(ztB_REMINDER.zREL_SERVICETYPE)
        // The alarm is keyed by ztB_REMINDER.z_PK, which is the caller's value, not the id just
        // returned by insert.
        AlarmClockUtils.startReminder(startTime, mContext, ztB_REMINDER.z_PK, ClockReceiver().javaClass, serviceType.zTYPENAME)

        return index
    }

    /**
     * 更新提醒事项
     */
    fun updateZTB_REMINDER(ztB_REMINDER: ZTB_REMINDER) {
        val contentValues = ContentValues()
        contentValues.put("ZCURRENTODOMETERUNIT", ztB_REMINDER.zCURRENTODOMETERUNIT)
        contentValues.put("ZDAYSBEFORE", ztB_REMINDER.zDAYSBEFORE)
        contentValues.put("ZENABLE", ztB_REMINDER.zENABLE)
        contentValues.put("ZREMINDERIGNORED", ztB_REMINDER.zREMINDERIGNORED)
        contentValues.put("ZREL_AUTO", ztB_REMINDER.zREL_AUTO)
        contentValues.put("ZREL_LASTSERVICE", ztB_REMINDER.zREL_LASTSERVICE)
        contentValues.put("ZREL_SERVICETYPE", ztB_REMINDER.zREL_SERVICETYPE)
        contentValues.put("ZDISTANCEBEFORE", ztB_REMINDER.zDISTANCEBEFORE)
        contentValues.put("ZREMINDERTIME", ztB_REMINDER.zREMINDERTIME)

        // Alarm scheduling runs before the row update, and any failure here is swallowed, so the
        // database update below still happens. Disabling a reminder (zENABLE != 1) schedules
        // nothing here, and this method cancels no existing alarm.
        try {
            val serviceType = queryZTB_SERVICETYPE(ztB_REMINDER.zREL_SERVICETYPE)
            if (ztB_REMINDER.zENABLE == 1) {
                val startTime = StorageTime.getTime(ztB_REMINDER.zREMINDERTIME!!) - ztB_REMINDER.zDAYSBEFORE * (24 * 3600 * 1000L)
                AlarmClockUtils.startReminder(startTime, mContext, ztB_REMINDER.z_PK, ClockReceiver().javaClass, serviceType.zTYPENAME)
            }
        } catch (e: Exception) {

        }

        // Matches by Z_PK only. Z_ENT and Z_OPT are left as they are.
        database.update("ZTB_REMINDER", contentValues, "Z_PK=?", arrayOf(ztB_REMINDER.z_PK.toString()))
    }

    /**
     * 删除提醒事项
     */
    fun deleteZTB_REMINDER(ZREL_SERVICETYPE: Int) {
        database.delete("ZTB_REMINDER", "ZREL_SERVICETYPE=?", arrayOf(ZREL_SERVICETYPE.toString()))
    }

    /**
     * 删除本车所有的提醒事项
     */
    fun deleteZTB_REMINDER(ztB_AUTO: ZTB_AUTO) {
        database.delete("ZTB_REMINDER", "ZREL_AUTO=?", arrayOf(ztB_AUTO.z_PK.toString()))
    }


    /**
     * The next due time is the service date moved forward by the type's month interval, set to
     * 08:00:00 that day. For example, a service on 15 Jan with a 6-month interval gives 15 Jul
     * 08:00:00. Calendar rolls overflowing months into later years. Milliseconds are left as they
     * were in the service time.
     */
    private fun getReminderTime(ztB_SERVICE: ZTB_SERVICE, typeZPk: Int): Double {
        val serviceType = queryZTB_SERVICETYPE(typeZPk)
        val calendar = Calendar.getInstance()
        val startTime = StorageTime.getTime(ztB_SERVICE.zDATE!!)
        calendar.timeInMillis = startTime
        calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + serviceType.zMONTHINTERVAL)

        calendar.set(Calendar.HOUR_OF_DAY, 8)
        calendar.set(Calendar.MINUTE, 0)
        calendar.set(Calendar.SECOND, 0)

        return StorageTime.getSaveTime(calendar.timeInMillis)
    }

    /**
     *  自定义时间格式
     */
    fun queryZTB_DATEFORMATCUSTOM(): ArrayList<ZTB_DATEFORMATCUSTOM> {
        // Reuses one shared list. Each call clears it, so a list returned earlier is emptied and
        // refilled by the next call.
        if (ztB_DATEFORMATCUSTOMList != null) {
            ztB_DATEFORMATCUSTOMList!!.clear()
        } else {
            ztB_DATEFORMATCUSTOMList = ArrayList()
        }
        val cursor = database.query("ZTB_DATEFORMATCUSTOM", null, null, null, null, null, "Z_PK DESC")
        if (cursor.moveToFirst()) {
            do {
                val customFormat = ZTB_DATEFORMATCUSTOM()
                customFormat.z_PK = getInt(cursor, "Z_PK")
                customFormat.z_ENT = getInt(cursor, "Z_ENT")
                customFormat.z_OPT = getInt(cursor, "Z_OPT")
                customFormat.zDATEFORMATSTYLE = getInt(cursor, "ZDATEFORMATSTYLE")
                customFormat.zMODALFORSYSTEM = getInt(cursor, "ZMODALFORSYSTEM")
                customFormat.zTIMEFORMATSTYLE = getInt(cursor, "ZTIMEFORMATSTYLE")
                customFormat.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                ztB_DATEFORMATCUSTOMList!!.add(customFormat)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return ztB_DATEFORMATCUSTOMList!!
    }

    fun insertZTB_DATEFORMATCUSTOM(ztB_DATEFORMATCUSTOM: ZTB_DATEFORMATCUSTOM): Long {
        val contentValues = ContentValues()
        contentValues.put("Z_ENT", 3)
        contentValues.put("Z_OPT", 1)
        // ZDATEFORMATSTYLE is always stored as 0, whatever the object holds.
        contentValues.put("ZDATEFORMATSTYLE", 0)
        contentValues.put("ZMODALFORSYSTEM", ztB_DATEFORMATCUSTOM.zMODALFORSYSTEM)
        contentValues.put("ZTIMEFORMATSTYLE", ztB_DATEFORMATCUSTOM.zTIMEFORMATSTYLE)
        contentValues.put("ZCREATEDATE", ztB_DATEFORMATCUSTOM.zCREATEDATE)
        val index = database.insert("ZTB_DATEFORMATCUSTOM", null, contentValues)

        val z_primarykey = queryZ_PRIMARYKEY(3)
        z_primarykey.z_MAX = index
        updateZ_PRIMARYKEY(z_primarykey)

        return index
    }

    /**
     * Removing a custom format also removes its component rows that point to it through
     * ZREL_DATEFORMAT.
     */
    fun deleteZTB_DATEFORMATCUSTOM(ztB_DATEFORMATCUSTOM: ZTB_DATEFORMATCUSTOM) {
        database.delete("ZTB_DATEFORMATCUSTOM", "Z_PK=?", arrayOf(ztB_DATEFORMATCUSTOM.z_PK.toString()))
        database.delete("ZTB_DATEFORMATCOMPONENTCUSTOM", "ZREL_DATEFORMAT=?", arrayOf(ztB_DATEFORMATCUSTOM.z_PK.toString()))
    }

    fun queryZTB_DATEFORMATCOMPONENTCUSTOM(zrel_pk: Long): ArrayList<ZTB_DATEFORMATCOMPONENTCUSTOM> {
        val componentCustoms = ArrayList<ZTB_DATEFORMATCOMPONENTCUSTOM>()
        // Components come back in ZDISPLAYORDER order, which is the order they are shown in.
        val cursor = database.query("ZTB_DATEFORMATCOMPONENTCUSTOM", null, "ZREL_DATEFORMAT = ?", arrayOf(zrel_pk.toString()), null, null, "ZDISPLAYORDER ASC")
        if (cursor.moveToFirst()) {
            do {
                val customFormat = ZTB_DATEFORMATCOMPONENTCUSTOM()
                customFormat.z_PK = getInt(cursor, "Z_PK")
                customFormat.z_ENT = getInt(cursor, "Z_ENT")
                customFormat.z_OPT = getInt(cursor, "Z_OPT")
                customFormat.zCOMPONENTTYPE = getInt(cursor, "ZCOMPONENTTYPE")
                customFormat.zCOMPONENTVALUE = getInt(cursor, "ZCOMPONENTVALUE")
                customFormat.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                customFormat.zSIGNVALUE = getInt(cursor, "ZSIGNVALUE")
                customFormat.zREL_DATEFORMAT = getInt(cursor, "ZREL_DATEFORMAT")
                customFormat.zCONNECTORSTRING = getString(cursor, "ZCONNECTORSTRING")
                customFormat.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                componentCustoms.add(customFormat)
            } while (cursor.moveToNext())
            cursor.close()
        }
        return componentCustoms
    }

    fun insertZTB_DATEFORMATCOMPONENTCUSTOM(customFormat: ZTB_DATEFORMATCOMPONENTCUSTOM): Long {
        val contentValues = ContentValues()
        contentValues.put("Z_ENT", 2)
        contentValues.put("Z_OPT", 1)
        contentValues.put("ZCOMPONENTTYPE", customFormat.zCOMPONENTTYPE)
        contentValues.put("ZCOMPONENTVALUE", customFormat.zCOMPONENTVALUE)
        contentValues.put("ZDISPLAYORDER", customFormat.zDISPLAYORDER)
        contentValues.put("ZSIGNVALUE", customFormat.zSIGNVALUE)
        contentValues.put("ZREL_DATEFORMAT", customFormat.zREL_DATEFORMAT)
        contentValues.put("ZCONNECTORSTRING", customFormat.zCONNECTORSTRING)
        contentValues.put("ZCREATEDATE", customFormat.zCREATEDATE)

        val index = database.insert("ZTB_DATEFORMATCOMPONENTCUSTOM", null, contentValues)
        val z_primarykey = queryZ_PRIMARYKEY(2)
        z_primarykey.z_MAX = index
        updateZ_PRIMARYKEY(z_primarykey)

        return index
    }

    /**
     * Z_PRIMARYKEY 表
     */

    /**
     * 查询主键id
     */
    private fun queryZ_PRIMARYKEY(ENT: Int): Z_PRIMARYKEY {
        val z_primaryKey = Z_PRIMARYKEY()
        // database is lateinit, so reading it before it is assigned throws instead of giving null.
        // This check therefore never skips the query.
        if (database != null) {
            var z_ent = 0
            var z_name: String? = null
            var z_super = 0
            var z_max: Long = 0
            val cursor = database.query("Z_PRIMARYKEY", null, "Z_ENT=?", arrayOf(ENT.toString()), null, null, null)
            if (cursor.moveToFirst()) {
                z_ent = cursor.getInt(cursor.getColumnIndex("Z_ENT"))
                z_name = cursor.getString(cursor.getColumnIndex("Z_NAME"))
                z_super = cursor.getInt(cursor.getColumnIndex("Z_SUPER"))
                z_max = cursor.getLong(cursor.getColumnIndex("Z_MAX"))

                z_primaryKey.z_ENT = z_ent
                z_primaryKey.z_NAME = z_name
                z_primaryKey.z_SUPER = z_super
                z_primaryKey.z_MAX = z_max
                cursor.close()
            }
        }
        return z_primaryKey
    }

    /**
     * 更新索引id
     */
    private fun updateZ_PRIMARYKEY(z_primarykey: Z_PRIMARYKEY) {
        // Only Z_MAX is written. The row is found by Z_NAME, so z_NAME must be non-null.
        val contentValues = ContentValues()

        contentValues.put("Z_MAX", z_primarykey.z_MAX)

        database.update("Z_PRIMARYKEY", contentValues, "Z_NAME=?", arrayOf(z_primarykey.z_NAME!!))
    }

    companion object {

        @Volatile
        private var mySqliteOpenHelper: MySqliteOpenHelper? = null

        /**
         * Double-checked lazy singleton. The context passed on the first call is kept for the
         * whole life of the process, and later context arguments are ignored.
         */
        fun getInstance(context: Context): MySqliteOpenHelper? {
            if (mySqliteOpenHelper == null) {
                synchronized(MySqliteOpenHelper::class.java) {
                    if (mySqliteOpenHelper == null) {
                        mySqliteOpenHelper = MySqliteOpenHelper(context)
                    }
                }
            }
            return mySqliteOpenHelper
        }
    }
}
