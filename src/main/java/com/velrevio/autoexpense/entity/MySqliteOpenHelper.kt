/*
 * Wraps one SQLiteDatabase, opened from a fixed file path, with query, insert, update and delete
 * methods for cars, settings, fuel, service, repair and other expense logs, their type tables,
 * split rows, reminders and custom date formats. Reads map cursor rows onto entity objects, and
 * most of them first read the ZTB_SETTINGS row so that odometer, volume and interval values can be
 * converted into the settings units and rounded to the settings decimal counts. Each insert method
 * then writes the new row id into Z_MAX of the Z_PRIMARYKEY row for that table's entity number,
 * which keeps the counter equal to the last key handed out. Deletes cascade by hand: removing a
 * car or a type also removes its dependent log rows, split rows, reminders and receipt images, and
 * removing a service re-links reminders to an earlier service of the same type. The single shared
 * instance comes from the companion getInstance, and several list queries also store their result
 * in a public field that the next call replaces.
 */
package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.velrevio.autoexpense.castreceiver.ClockReceiver
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.AlarmClockUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import java.io.File
import java.math.BigDecimal
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

/**
 * The constructor is private, so instances come only from getInstance in the companion, which
 * keeps one shared instance until closeDb clears it; the receipt-image helper and the context for
 * alarms are set once here.
 */
class MySqliteOpenHelper private constructor(mContext: Context) {

    /**
     * Replaced by each parameterless queryZTB_FUELTYPE call; the overload that takes an order
     * column builds its own list and leaves this field as it was.
     */
    var fuelTypeList: ArrayList<ZTB_FUELTYPE>? = null
    /**
     * Replaced by queryZTB_SERVICETYPE() each time it runs; the overload that reads one type by
     * key does not touch it.
     */
    var serviceTypeList: ArrayList<ZTB_SERVICETYPE>? = null
    /**
     * Replaced on every queryZTB_REPAIRTYPE call, after which duplicate display orders in it may
     * be renumbered in place.
     */
    var repairTypeList: ArrayList<ZTB_REPAIRTYPE>? = null
    var otherTypeList: ArrayList<ZTB_OTHERTYPE>? = null
    /**
     * Replaced by every queryZTB_FUEL overload, including the type-based one that
     * deleteZTB_FUEL(ZTB_FUELTYPE) runs, so it holds whichever fuel list was read last.
     */
    var fuelsList: ArrayList<ZTB_FUEL>? = null
    /**
     * Replaced by the car-based and type-based queryZTB_SERVICE overloads; the overload that reads
     * one service by key returns its object without touching this field.
     */
    var servicesList: ArrayList<ZTB_SERVICE>? = null
    /**
     * Replaced by both queryZTB_SPLITTYPE overloads, so a filtered query overwrites a full list
     * held here, though a reference taken earlier keeps the old list object.
     */
    var splitTypeList: ArrayList<ZTB_SPLITTYPE>? = null
    /**
     * Replaced by the car-based and type-based queryZTB_REPAIR overloads; the single-key overload
     * leaves it alone.
     */
    var repairsList: ArrayList<ZTB_REPAIR>? = null
    /**
     * Replaced by both list forms of queryZTB_OTHER and by queryZTB_OTHERS; the single-key query
     * does not touch it.
     */
    var otherList: ArrayList<ZTB_OTHER>? = null
    // 车辆属性
    var autoList: ArrayList<ZTB_AUTO>? = null
    /**
     * Replaced on every queryZTB_REMINDER call, which the service delete and reminder
     * recomputation methods make for the car involved.
     */
    var reminderList: ArrayList<ZTB_REMINDER>? = null
    /**
     * Unlike the other list fields, this list is cleared and refilled in place by
     * queryZTB_DATEFORMATCUSTOM, so any reference to it sees the newest contents.
     */
    var ztB_DATEFORMATCUSTOMList: ArrayList<ZTB_DATEFORMATCUSTOM>? = null

    var TAG: String
    /**
     * Shared image helper; every receipt and icon removal in this class goes through it, always
     * with .p appended to the name stored in the row.
     */
    var imageUtils: ImageUtils
    var dateformat: SimpleDateFormat
    /**
     * Kept for the reminder methods, which pass it to AlarmClockUtils when scheduling alarms; it
     * is the context given to the first getInstance call.
     */
    lateinit var mContext: Context
    /**
     * A lateinit property: if init did not assign it, any method that reads it throws
     * UninitializedPropertyAccessException until updateDatabase assigns a handle.
     */
    lateinit var database: SQLiteDatabase

    init {
        TAG = MySqliteOpenHelper::class.java.name
        imageUtils = ImageUtils.getInstance()
        dateformat = SimpleDateFormat("yy年MM月dd日")
        this.mContext = mContext
        // 数据库文件存在时打开数据库
        if (File("/data/data/com.velrevio.autoexpense/databases/AutoExpense.sqlite").exists()) {
            try {
                database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.velrevio.autoexpense/databases/AutoExpense.sqlite",
                        null)
            } catch (e: Exception) {
                // A failed open is only logged, leaving database unassigned for the rest of this
                // instance's life unless updateDatabase is called.
                LogUtils.d(javaClass.name, "读取失败")
            }

        }
    }

    /**
     * 刷新一下数据库
     */
    fun updateDatabase() {
        // Reassigns database to a fresh handle on the same path, creating the file if it is
        // absent; every later call on this instance then reads through the new handle.
        database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.velrevio.autoexpense/databases/AutoExpense.sqlite",
                null)
    }

    /**
     * 关闭数据库
     */
    fun closeDb() {
        // Closing is skipped for a handle that is already closed, and then the companion instance
        // is kept as well.
        if (database.isOpen) {
            database.close()
            // Clearing the companion field makes the next getInstance build a new helper whose
            // init reopens the file; this object's handle is closed and its methods should no
            // longer be called.
            mySqliteOpenHelper = null
        }
    }

    /**
     * 开启事务
     */
    fun beginTransaction() {
        // Transactions run on the one shared handle; each beginTransaction needs a matching
        // endTransaction, and setTransactionSuccessful must come before that end for the changes
        // to be kept.
        database.beginTransaction()
    }

    fun inTransaction(): Boolean {
        return database.inTransaction()
    }

    /**
     * 关闭事务
     */
    fun endTransaction() {
        // The guard lets callers end a transaction unconditionally, for example in a finally
        // block, without the IllegalStateException SQLiteDatabase raises when no transaction is
        // open.
        if (database.inTransaction()) {
            database.endTransaction()
        }
    }

    /**
     * 设置事务成功
     */
    fun setTransactionSuccessful() {
        // Guarded like endTransaction, so marking success outside a transaction does nothing
        // instead of throwing.
        if (database.inTransaction()) {
            database.setTransactionSuccessful()
        }
    }

    /**
     * getDataNum 获取数据库中的数据个数
     *
     * @param tableList 需要统计的表名
     * @return 数据数量
     */
    fun getDataNum(tableList: ArrayList<String>): Long {
        // Sums row counts over the named tables. Example: tables holding 3 and 5 rows give 8, and
        // an empty list gives 0. Each name is pasted straight into the SQL text, so it must be an
        // existing table name.
        var dataNum: Long = 0
        for (tableName in tableList) {
            // count(2) counts every row because the constant 2 is never NULL, and an aggregate
            // without GROUP BY always yields exactly one row, which is why moveToFirst below needs
            // no check.
            val cursor = database.rawQuery("select count(2) from $tableName", null)
            cursor.moveToFirst()
            dataNum = dataNum + cursor.getLong(0).toLong()
            cursor.close()
        }
        return dataNum
    }

    /**
     * 比对本地数据库与 files 目录下数据库的表结构
     *
     * @return 返回结果
     */
    fun contrastDb(): Boolean {
        // Compares the live database with the copy at files/AutoExpense.sqlite by table names and
        // column names only; row contents are never read.
        val tableNameList = ArrayList<String>()
        val otherTableNameList = ArrayList<String>()
        // openOrCreateDatabase creates a file at this path when none exists, and the handle is
        // held only in this local variable.
        val otherDatabase1 = SQLiteDatabase.openOrCreateDatabase("/data/data/com.velrevio.autoexpense/files" + File.separator + "AutoExpense.sqlite", null)
        val myDatabase = database
        // 查询所有表名 设置排列方式为A-Z
        val myDatabaseCursor = myDatabase.rawQuery("select name from sqlite_master where type='table' order by name", null)
        val otherDatabaseCursor = otherDatabase1.rawQuery("select name from sqlite_master where type='table' order by name", null)
        // Equal table counts are the first gate; different counts fall through to the final return
        // false without reading any names.
        if (myDatabaseCursor.count == otherDatabaseCursor.count) {
            // 查询所有表名 设置排列方式为A-Z
            while (myDatabaseCursor.moveToNext()) {
                tableNameList.add(myDatabaseCursor.getString(0))
            }
            // 查询所有表名 设置排列方式为A-Z
            while (otherDatabaseCursor.moveToNext()) {
                otherTableNameList.add(otherDatabaseCursor.getString(0))
            }
            // Both name lists come from the same ORDER BY name query, so list equality compares
            // the tables pairwise in sorted order. Example: [A, B] against [A, C] returns false
            // here.
            if (tableNameList == otherTableNameList) {
                // 没有表时视为不一致
                var result = false
                for (i in tableNameList.indices) {
                    // A query with every argument null selects all columns of the table, so the
                    // cursor's column names are the table's columns in declared order; no row is
                    // read.
                    val mycursor = myDatabase.query(tableNameList[i], null, null, null, null, null, null)
                    val otherCursor = otherDatabase1.query(otherTableNameList[i], null, null, null, null, null, null)
                    // 比对每张表的结构是否一样
                    if (!contrastCursor(mycursor, otherCursor)) {
                        // The first table whose columns differ ends the whole comparison with
                        // false.
                        return false
                    }
                    // result turns true once at least one table has been compared and matched, so
                    // it ends true only when every table matched.
                    result = true
                }
                return result
            } else {
                return false
            }
        }
        return false
    }

    /**
     * 比对每张表的结构是否一样
     */
    fun contrastCursor(cursor: Cursor, cursor1: Cursor): Boolean {
        // The lists are compared element by element, so the same columns in a different order
        // count as a different structure.
        val mycursorTableNameList = ArrayList<String>()
        val otherCursorTableNameList = ArrayList<String>()
        // 获取查询表的列数 与比对表中的列数一样
        if (cursor.columnCount == cursor1.columnCount) {
            val columnNames = cursor.columnNames
            val length = cursor.columnNames.size
            for (j in 0 until length) {
                mycursorTableNameList.add(columnNames[j])
            }
            val columnNames1 = cursor1.columnNames
            val length1 = cursor1.columnNames.size
            for (j in 0 until length1) {
                otherCursorTableNameList.add(columnNames1[j])
            }
            // 比对名字是否相同的
            return otherCursorTableNameList == mycursorTableNameList
        } else {
            return false
        }
    }

    /**
     * 封装cursor的方法
     */
    fun getInt(cursor: Cursor, string: String): Int {
        // getColumnIndex returns -1 for an unknown column name, and reading index -1 throws, so
        // every column name used by the row mappers below must exist in its table.
        return cursor.getInt(cursor.getColumnIndex(string))
    }

    fun getString(cursor: Cursor, string: String): String? {
        return cursor.getString(cursor.getColumnIndex(string))
    }

    /**
     * Returns the cell as text, or null when the cell is NULL; the blob is fetched twice, once for
     * the null check and once to decode.
     */
    fun getBlob(cursor: Cursor, string: String): String? {
        var str: String? = null
        if (cursor.getBlob(cursor.getColumnIndex(string)) != null) {
            val out = cursor.getBlob(cursor.getColumnIndex(string))
            // Kotlin's String(ByteArray) decodes the bytes as UTF-8.
            str = String(out!!)
        }
        return str
    }

    /**
     * The num argument only tells this overload apart from the String one and is not read; it
     * returns the raw bytes, or null for a NULL cell.
     */
    fun getBlob(cursor: Cursor, string: String, num: Int): ByteArray? {
        return cursor.getBlob(cursor.getColumnIndex(string))
    }

    fun getLong(cursor: Cursor, string: String): Long {
        return cursor.getLong(cursor.getColumnIndex(string))
    }

    fun getDouble(cursor: Cursor, string: String): Double {
        return cursor.getDouble(cursor.getColumnIndex(string))
    }

    fun getFloat(cursor: Cursor, string: String): Float {
        return cursor.getFloat(cursor.getColumnIndex(string))
    }

    /**
     * Reads every car, highest display order first, converts odometer and fuel volume into the
     * settings units, repairs duplicate display orders, and returns the list also kept in
     * autoList.
     */
    fun queryZTB_AUTO(): ArrayList<ZTB_AUTO> {
        // Settings are read first because every row's odometer and oil volume are converted into
        // the settings units and rounded to the settings decimal counts.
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
        // moveToFirst returns false on an empty table, so no row is read and an empty list is
        // returned.
        if (cursor.moveToFirst()) {
            do {
                // Each row becomes a new ZTB_AUTO added in cursor order, so the list starts sorted
                // by ZDISPLAYORDER descending.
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
                // Rounds the converted reading to ZODOMETERDIGITALDECIMAL places through
                // roundByScale, which takes the number in its string form, then turns it back into
                // a Double.
                auto.zODOMETER =
                    SystemUtil.roundByScale(conversionOdometer, ztb_settings.zODOMETERDIGITALDECIMAL).toDouble()
                auto.zOILVOLUME = getDouble(cursor, "ZOILVOLUME")
                // zREL_OILVOLUME keeps the stored volume, in the car's own ZCURRENTFUELUNIT,
                // before zOILVOLUME is overwritten below with the converted value.
                auto.zREL_OILVOLUME = getDouble(cursor, "ZOILVOLUME")
                auto.zAUTONAME = getString(cursor, "ZAUTONAME")
                // The volume goes through conversionVolumeUnit with the settings ZFUELUNIT first
                // and the car's ZCURRENTFUELUNIT second, the same argument order as the odometer
                // conversion, then is rounded to ZFUELVOLUMEDIGITALDECIMAL places.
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
                // The trailing 0 selects the ByteArray overload of getBlob, so the attribute
                // columns are kept as raw bytes, not decoded text.
                auto.zATTRIBUTE = getBlob(cursor, "ZATTRIBUTE", 0)
                auto.zATTRIBUTE1 = getBlob(cursor, "ZATTRIBUTE1", 0)
                auto.zATTRIBUTE2 = getBlob(cursor, "ZATTRIBUTE2", 0)
                auto.zATTRIBUTE3 = getBlob(cursor, "ZATTRIBUTE3", 0)
                auto.zATTRIBUTE4 = getBlob(cursor, "ZATTRIBUTE4", 0)
                autoList!!.add(auto)
            } while (cursor.moveToNext())
        }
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
                            // Each renumbered car is written back through the flagged update with
                            // false, and that update also sets ZFUELREMAINING to 1 and rewrites
                            // every other column from the object as it was just read.
                            updateZTB_AUTO(auto3, false)
                        }
                        // One full renumbering is enough, so the outer scan stops at the first
                        // duplicate it finds.
                        break
                    }
                }
            }
        }
        // The cast only narrows the nullable field; the returned list is the same object as
        // autoList, so changes made by the caller show in the field too.
        return autoList as ArrayList<ZTB_AUTO>
    }

    /**
     * Writes every editable column from the object, ZODOMETER and ZOILVOLUME included, exactly as
     * held next to the object's unit columns, so those values and units are stored as a pair.
     */
    fun updateZTB_AUTO(ztbAuto: ZTB_AUTO) {
        LogUtils.d(javaClass.name,
            "${ztbAuto.zAUTONAME}||||${ztbAuto.z_PK}||||${ztbAuto.zOILVOLUME}|||升级"
        )
        val values = ContentValues()
        // ZFUELREMAINING is written as 1 on every update regardless of the object, as in
        // insertZTB_AUTO and the flagged update.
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
        // The row is matched on Z_PK; a key with no row updates nothing and raises no error.
        database.update("ZTB_AUTO", values, "Z_PK=?", arrayOf(ztbAuto.z_PK.toString()))
    }

    /**
     * Same as the other update, except that ZOILVOLUME and ZODOMETER are written only when
     * volumeFlag is true: queryZTB_AUTO hands both out converted into the settings' units.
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
        if (volumeFlag) {
            values.put("ZODOMETER", ztbAuto.zODOMETER)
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
     * Sets the car's stored odometer to the highest reading of its fuel, service, repair and other
     * logs. Each log keeps its reading in its own ZCURRENTODOMETERUNIT; it is converted into the
     * car's ZCURRENTODOMETERUNIT, the unit ZTB_AUTO.ZODOMETER is kept in.
     */
    fun updateZTB_AUTOOdometer(autoZPK: Int) {
        val args = arrayOf(autoZPK.toString())
        // DatabaseUtils.longForQuery throws when the query returns no row, so the car must exist
        // before this is called.
        val autoUnit = DatabaseUtils.longForQuery(database, "SELECT ZCURRENTODOMETERUNIT FROM ZTB_AUTO WHERE Z_PK = ?", args).toInt()
        // Starts at 0, so a car with no fuel, service, repair or other logs gets ZODOMETER 0.
        var highest = 0.0
        for (table in arrayOf("ZTB_FUEL", "ZTB_SERVICE", "ZTB_REPAIR", "ZTB_OTHER")) {
            // Grouping by unit yields one maximum per unit, because raw readings stored in
            // different units cannot be compared directly. Example: fuel rows with a top of 1000
            // in one unit and 700 in another give two rows, each converted into the car's unit
            // before maxOf picks the larger.
            val cursor = database.rawQuery("SELECT ZCURRENTODOMETERUNIT, MAX(ZODOMETER) FROM $table WHERE ZREL_AUTO = ? GROUP BY ZCURRENTODOMETERUNIT", args)
            while (cursor.moveToNext()) highest = maxOf(highest, SystemUtil.conversionUnit(autoUnit, cursor.getInt(0), cursor.getDouble(1)))
            cursor.close()
        }
        // execSQL binds the Double and Int in order, storing the maximum as converted, without
        // rounding to the settings decimals.
        database.execSQL("UPDATE ZTB_AUTO SET ZODOMETER = ? WHERE Z_PK = ?", arrayOf<Any>(highest, autoZPK))
    }

    /**
     * Inserts a car with Z_ENT 1 and Z_OPT 1 and returns the new row id, which
     * SQLiteDatabase.insert gives as -1 when the insert fails.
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



    //车辆表
    fun deleteZTB_AUTO(ztB_AUTO: ZTB_AUTO){
        //因为删除车辆有关联的照片，所以先要查出所有有关联的图片，然后删除图片
        val queryZTB_FUEL = queryZTB_FUEL(ztB_AUTO.z_PK)
        // Receipt names are collected before any row is deleted, because the file names live only
        // in these rows; empty or null names are skipped.
        val collectFuel = queryZTB_FUEL.filter { !TextUtils.isEmpty(it.zRECEIPTIMAGENAME) }
        collectFuel.forEach {
            imageUtils.deleteBitmap("${it.zRECEIPTIMAGENAME}.p")
        }

        // ZDATE with style 0 is only a valid ordering for the query; the order does not matter
        // when deleting images.
        val queryZTB_SERVICE = queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)
        val collectService = queryZTB_SERVICE.filter { !TextUtils.isEmpty(it.zRECEIPTIMAGENAME) }
        collectService.forEach {
            imageUtils.deleteBitmap("${it.zRECEIPTIMAGENAME}.p")
        }

        val queryZTB_REPAIR = queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)
        val collectRepair = queryZTB_REPAIR.filter { !TextUtils.isEmpty(it.zRECEIPTIMAGENAME) }
        collectRepair.forEach {
            imageUtils.deleteBitmap("${it.zRECEIPTIMAGENAME}.p")
        }

        val queryZTB_OTHER = queryZTB_OTHER(ztB_AUTO.z_PK, "ZDATE", 0)
        val collectOther = queryZTB_OTHER.filter { !TextUtils.isEmpty(it.zRECEIPTIMAGENAME) }
        collectOther.forEach {
            imageUtils.deleteBitmap("${it.zRECEIPTIMAGENAME}.p")
        }
        //删除车辆，必须要先删除车辆关联的表，因为有车辆外键关联了
        deleteZTB_FUEL(ztB_AUTO)
        deleteZTB_OTHER(ztB_AUTO)
        deleteZTB_REPAIR(ztB_AUTO)
        deleteZTB_SERVICE(ztB_AUTO)
        deleteZTB_REMINDER(ztB_AUTO)


        // The car icon is a separate file, also stored under its name plus .p, and is removed only
        // when a name is set.
        if(!TextUtils.isEmpty(ztB_AUTO.zICONNAME)){
            imageUtils.deleteBitmap("${ztB_AUTO.zICONNAME}.p")
        }

        // The car row goes last, after every row that points to it through ZREL_AUTO.
        database.delete("ZTB_AUTO","Z_PK=?", arrayOf("${ztB_AUTO.z_PK}"))

    }

    //设置表-----------------------------
    fun queryZTB_SETTINGS(): ZTB_SETTINGS {
        // Only the first row is read; with an empty table a default ZTB_SETTINGS comes back, and
        // every conversion that uses it then works with the entity's default unit and decimal
        // values.
        val ztBSettings = ZTB_SETTINGS()

        val query = database.query("ZTB_SETTINGS", null, null, null, null, null, null)

        if(query.moveToFirst()){

            ztBSettings.z_PK = getInt(query,"Z_PK")
            ztBSettings.z_ENT = getInt(query,"Z_ENT")
            ztBSettings.zBADGEON = getInt(query,"ZBADGEON")
            ztBSettings.zCOSTDIGITALDECIMAL = getInt(query,"ZCOSTDIGITALDECIMAL")
            ztBSettings.zFUELECONOMYDIGITALDECIMAL = getInt(query,"ZFUELECONOMYDIGITALDECIMAL")
            ztBSettings.zFUELECONOMYUNIT = getInt(query,"ZFUELECONOMYUNIT")
            ztBSettings.zFUELPRICEDIGITALDECIMAL = getInt(query,"ZFUELPRICEDIGITALDECIMAL")
            ztBSettings.zFUELUNIT = getInt(query,"ZFUELUNIT")
            ztBSettings.zFUELVOLUMEDIGITALDECIMAL = getInt(query,"ZFUELVOLUMEDIGITALDECIMAL")
            ztBSettings.zODOMETERDIGITALDECIMAL = getInt(query,"ZODOMETERDIGITALDECIMAL")
            ztBSettings.zODOMETERUNIT = getInt(query,"ZODOMETERUNIT")

            ztBSettings.zREL_CURRENTAUTO = getInt(query,"ZREL_CURRENTAUTO")

            ztBSettings.zCREATEDATE = getDouble(query,"ZCREATEDATE")

            ztBSettings.zHOMECURRENCY = getString(query,"ZHOMECURRENCY")
            ztBSettings.zHOMECURRENCYID = getString(query,"ZHOMECURRENCYID")

            ztBSettings.zATTRIBUTE = getBlob(query,"ZATTRIBUTE",0)
            ztBSettings.zATTRIBUTE1 = getBlob(query,"ZATTRIBUTE1",0)
            ztBSettings.zATTRIBUTE2 = getBlob(query,"ZATTRIBUTE2",0)

        }
        query.close()

        return ztBSettings
    }

    /**
     * Writes every settings column from the object to the row with its z_PK; changing
     * ZODOMETERUNIT or ZFUELUNIT changes how every later query converts stored values, because log
     * rows keep their own units.
     */
    fun updateZTB_SETTINGS(ztB_SETTINGS: ZTB_SETTINGS,string: String){

        val contentValues = ContentValues()

        contentValues.put("Z_ENT",ztB_SETTINGS.z_ENT)
        contentValues.put("ZBADGEON",ztB_SETTINGS.zBADGEON)
        contentValues.put("ZCOSTDIGITALDECIMAL",ztB_SETTINGS.zCOSTDIGITALDECIMAL)
        contentValues.put("ZFUELECONOMYDIGITALDECIMAL",ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)

        contentValues.put("ZFUELECONOMYUNIT",ztB_SETTINGS.zFUELECONOMYUNIT)
        contentValues.put("ZFUELPRICEDIGITALDECIMAL",ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)
        contentValues.put("ZFUELUNIT",ztB_SETTINGS.zFUELUNIT)
        contentValues.put("ZFUELVOLUMEDIGITALDECIMAL",ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL)

        contentValues.put("ZODOMETERDIGITALDECIMAL",ztB_SETTINGS.zODOMETERDIGITALDECIMAL)
        contentValues.put("ZODOMETERUNIT",ztB_SETTINGS.zODOMETERUNIT)
        contentValues.put("ZREL_CURRENTAUTO",ztB_SETTINGS.zREL_CURRENTAUTO)
        contentValues.put("ZCREATEDATE",ztB_SETTINGS.zCREATEDATE)

        contentValues.put("ZHOMECURRENCY",ztB_SETTINGS.zHOMECURRENCY)
        contentValues.put("ZHOMECURRENCYID",ztB_SETTINGS.zHOMECURRENCYID)
        contentValues.put("ZATTRIBUTE",ztB_SETTINGS.zATTRIBUTE)
        contentValues.put("ZATTRIBUTE1",ztB_SETTINGS.zATTRIBUTE1)
        contentValues.put("ZATTRIBUTE2",ztB_SETTINGS.zATTRIBUTE2)


        database.update("ZTB_SETTINGS",contentValues,"Z_PK=?", arrayOf("${ztB_SETTINGS.z_PK}"))

    }

    //燃料类型表----------------------------
    fun queryZTB_FUELTYPE(): ArrayList<ZTB_FUELTYPE> {
        // System fuel types, higher ZTYPEFORSYSTEM first, come before the rest, and within each
        // group display order rises.
        fuelTypeList = ArrayList()
        val query = database.query("ZTB_FUELTYPE", null, null, null, null, null, " ZTYPEFORSYSTEM DESC , ZDISPLAYORDER ASC")

        if(query.moveToFirst()){
            do {
                val ztbFueltype = ZTB_FUELTYPE()
                ztbFueltype.z_PK = getInt(query,"Z_PK")
                ztbFueltype.z_ENT = getInt(query,"Z_ENT")
                ztbFueltype.z_OPT = getInt(query,"Z_OPT")
                ztbFueltype.zCURRENTFUELUNIT = getInt(query,"ZCURRENTFUELUNIT")
                ztbFueltype.zDISPLAYORDER = getInt(query,"ZDISPLAYORDER")
                ztbFueltype.zTYPEFORSYSTEM = getInt(query,"ZTYPEFORSYSTEM")
                ztbFueltype.zCREATEDATE = getDouble(query,"ZCREATEDATE")
                ztbFueltype.zFUELPRICE = getDouble(query,"ZFUELPRICE")
                ztbFueltype.zMODIFYDATE = getDouble(query,"ZMODIFYDATE")
                ztbFueltype.zTYPENAME = getString(query,"ZTYPENAME")

                fuelTypeList!!.add(ztbFueltype)
            }while (query.moveToNext())
        }
        query.close()


        return fuelTypeList!!
    }

    /**
     * orderString is pasted into ORDER BY with DESC appended, so it must be a column name; the
     * result is a fresh list and fuelTypeList is left unchanged.
     */
    fun queryZTB_FUELTYPE(orderString: String): ArrayList<ZTB_FUELTYPE> {
        val list = ArrayList<ZTB_FUELTYPE>()
        val query = database.query("ZTB_FUELTYPE", null, null, null, null, null, "$orderString DESC")

        if(query.moveToFirst()){
            do {
                val ztbFueltype = ZTB_FUELTYPE()
                ztbFueltype.z_PK = getInt(query,"Z_PK")
                ztbFueltype.z_ENT = getInt(query,"Z_ENT")
                ztbFueltype.z_OPT = getInt(query,"Z_OPT")
                ztbFueltype.zCURRENTFUELUNIT = getInt(query,"ZCURRENTFUELUNIT")
                ztbFueltype.zDISPLAYORDER = getInt(query,"ZDISPLAYORDER")
                ztbFueltype.zTYPEFORSYSTEM = getInt(query,"ZTYPEFORSYSTEM")
                ztbFueltype.zCREATEDATE = getDouble(query,"ZCREATEDATE")
                ztbFueltype.zFUELPRICE = getDouble(query,"ZFUELPRICE")
                ztbFueltype.zMODIFYDATE = getDouble(query,"ZMODIFYDATE")
                ztbFueltype.zTYPENAME = getString(query,"ZTYPENAME")

                list.add(ztbFueltype)
            }while (query.moveToNext())
        }
        query.close()


        return list

    }

    /**
     * ZDISPLAYORDER is not written here, so changing a fuel type's order cannot go through this
     * method.
     */
    fun updateZTB_FUELTYPE(ztB_FUELTYPE: ZTB_FUELTYPE){
        val contentValues = ContentValues()
        contentValues.put("Z_OPT",ztB_FUELTYPE.z_OPT)
        contentValues.put("Z_ENT",ztB_FUELTYPE.z_ENT)
        contentValues.put("ZCURRENTFUELUNIT",ztB_FUELTYPE.zCURRENTFUELUNIT)
        contentValues.put("ZTYPEFORSYSTEM",ztB_FUELTYPE.zTYPEFORSYSTEM)
        contentValues.put("ZCREATEDATE",ztB_FUELTYPE.zCREATEDATE)
        contentValues.put("ZFUELPRICE",ztB_FUELTYPE.zFUELPRICE)
        contentValues.put("ZMODIFYDATE",ztB_FUELTYPE.zMODIFYDATE)
        contentValues.put("ZTYPENAME",ztB_FUELTYPE.zTYPENAME)

        database.update("ZTB_FUELTYPE",contentValues,"Z_PK=?", arrayOf("${ztB_FUELTYPE.z_PK}"))
    }

    /**
     * The display order is always stored as 0 whatever the object holds, and Z_ENT 5 pairs with
     * the Z_PRIMARYKEY row read below.
     */
    fun insertZTB_FUELTYPE(ztB_FUELTYPE: ZTB_FUELTYPE): Long {
        val contentValues = ContentValues()
        contentValues.put("Z_OPT",1)
        contentValues.put("Z_ENT",5)
        contentValues.put("ZCURRENTFUELUNIT",ztB_FUELTYPE.zCURRENTFUELUNIT)
        contentValues.put("ZDISPLAYORDER",0)
        contentValues.put("ZTYPEFORSYSTEM",ztB_FUELTYPE.zTYPEFORSYSTEM)
        contentValues.put("ZCREATEDATE",ztB_FUELTYPE.zCREATEDATE)
        contentValues.put("ZFUELPRICE",ztB_FUELTYPE.zFUELPRICE)
        contentValues.put("ZMODIFYDATE",ztB_FUELTYPE.zMODIFYDATE)
        contentValues.put("ZTYPENAME",ztB_FUELTYPE.zTYPENAME)

        val col = database.insert("ZTB_FUELTYPE", null, contentValues)

        //修改主键表数据
        val primarykey = queryZ_PRIMARYKEY(5)
        primarykey.z_MAX = col
        updateZ_PRIMARYKEY(primarykey)
        return col
    }

    /**
     * The type row goes first, then its fuel logs and their receipt images; the fuel lookup reads
     * only the type's z_PK, so the missing type row does not affect it.
     */
    fun deleteZTB_FUELTYPE(ztB_FUELTYPE: ZTB_FUELTYPE){
        database.delete("ZTB_FUELTYPE","Z_PK=?", arrayOf("${ztB_FUELTYPE.z_PK}"))
        //删除燃料类型后，同时删除该类型对应的加油记录
        deleteZTB_FUEL(ztB_FUELTYPE)
    }

    //region CRUD ZTB_SERVICETYPE
    fun queryZTB_SERVICETYPE(): ArrayList<ZTB_SERVICETYPE> {
        // Settings are read because each type's odometer interval is converted into the settings
        // unit and rounded.
        val zTBSETTINGS = queryZTB_SETTINGS()
        serviceTypeList = ArrayList()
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
                // The interval is an Int column converted through conversionUnit and rounded, then
                // BigDecimal.toInt drops any fraction that is left. Example: a rounded 4999.4
                // becomes 4999.
                val conversionUnit = SystemUtil.conversionUnit(zTBSETTINGS.zODOMETERUNIT, ztbServicetype.zCURRENTODOMETERUNIT, ztbServicetype.zODOMETERINTERVAL)
                val roundByScale = SystemUtil.roundByScale(conversionUnit.toString(), zTBSETTINGS.zODOMETERDIGITALDECIMAL)
                ztbServicetype.zODOMETERINTERVAL = BigDecimal(roundByScale).toInt()
                ztbServicetype.zCREATEDATE = getDouble(pCursor, "ZCREATEDATE")
                ztbServicetype.zTYPENAME = getString(pCursor, "ZTYPENAME")
                serviceTypeList!!.add(ztbServicetype)
            } while (pCursor.moveToNext())
            pCursor.close()
        }
        // Same duplicate-order renumbering as for cars: orders count down from the list size to 1
        // in list order.
        if (serviceTypeList!!.size > 1) {
            for (i in 0 until serviceTypeList!!.size) {
                if (i < serviceTypeList!!.size - 1) {
                    val ztbServicetype = serviceTypeList!![i]
                    val nextServiceType = serviceTypeList!![i + 1]
                    if (ztbServicetype.zDISPLAYORDER == nextServiceType.zDISPLAYORDER) {
                        for (j in serviceTypeList!!.indices) {
                            val renumberedType = serviceTypeList!![j]
                            renumberedType.zDISPLAYORDER = serviceTypeList!!.size - j
                            // The renumbering write leaves the interval that was converted on read.
                            updateZTB_SERVICETYPEDisplayOrder(renumberedType)
                        }
                        break
                    }
                }
            }
        }
        return serviceTypeList!!
    }

    /**
     * Reads one type by key with the same interval conversion; moveToFirst is not checked, so a
     * missing key makes the getters throw, and callers such as getReminderTime need an existing
     * type.
     */
    fun queryZTB_SERVICETYPE(zpk: Int): ZTB_SERVICETYPE {
        val zTBSETTINGS = queryZTB_SETTINGS()
        val pCursor = database.query("ZTB_SERVICETYPE", null, "Z_PK=?", arrayOf(zpk.toString()), null, null, null)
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

    /**
     * Writes the interval together with ZCURRENTODOMETERUNIT as held on the object, so the two are
     * stored as a pair.
     */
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
     * Same as updateZTB_SERVICETYPE minus ZODOMETERINTERVAL, so the stored interval stays as it
     * was when only the order changes.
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

    /**
     * Z_ENT 12 ties the row to the Z_PRIMARYKEY row updated below.
     */
    fun insertZTB_SERVICETYPE(ztB_SERVICETYPE: ZTB_SERVICETYPE): Long {
        val contentValues = ContentValues()
        contentValues.put("Z_OPT", 1)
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
        // The split table was read before any split row is removed, so the counts below still
        // include the deleted type's rows; each row found here names a split service whose cost
        // and type must be settled.
        val arrayList = arrayListSplitType.filter { it.zREL_SERVICETYPE == ztB_SERVICETYPE.z_PK }
        arrayList.forEach { splitType ->
            val tzbService = queryZTB_SERVICE(splitType.zREL_SERVICE)
            // Counts every split row of that service, the deleted type's own row included.
            // Example: a service split into types A and B has 2 rows; deleting A leaves only B, so
            // the service becomes a plain B service with B's amount.
            val tempSplitType = arrayListSplitType.filter { it.zREL_SERVICE == tzbService!!.z_PK }
            //1.判断是否需要清除zSPLITTYPE字段
            if (tempSplitType.size == 2){
                tempSplitType.filter { it.zREL_SERVICETYPE != ztB_SERVICETYPE.z_PK }.forEach { splitType1 ->
                    //1.1如果ZTB_SPLITTYPE中,只有2条相同Z_PK,则zSPLITTYPE=0
                    tzbService!!.zSPLITTYPE = 0
                    //1.2更新ZTB_SERVICE
                    tzbService.zREL_SERVICETYPE = splitType1.zREL_SERVICETYPE
                    tzbService.zCOST = splitType1.zAMOUNT
                    updateSplitCost("ZTB_SERVICE", tzbService.z_PK, tzbService.zCOST, "ZREL_SERVICETYPE", tzbService.zREL_SERVICETYPE)
                }
            }else{
                //2.否则,以相同Z_SERVICE中其他ZREL_SERVICETYPE的金额之和更新此ZTB_SERVICE的zCOST
                val tempSplitType2 = tempSplitType.filter { it.zREL_SERVICETYPE != ztB_SERVICETYPE.z_PK }
                // With three or more split rows the service stays split and its cost becomes the
                // sum of the surviving amounts. Example: A 30, B 20 and C 50 minus A gives 70; if
                // the deleted type held the only split row, the sum is 0.
                var sum:Double = 0.0
                tempSplitType2.forEach {
                    sum += it.zAMOUNT
                }
                tzbService!!.zCOST = sum
                updateSplitCost("ZTB_SERVICE", tzbService.z_PK, tzbService.zCOST)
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
        // Replaces repairTypeList with all repair types, highest display order first, then
        // renumbers them if two neighbours share an order.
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
                    val nextRepairType = repairTypeList!![i + 1]
                    if (ztbRepairtype.zDISPLAYORDER == nextRepairType.zDISPLAYORDER) {
                        // Checks if the zDISPLAYORDER values of the two consecutive ztbRepairtype objects are the same.
                        for (j in repairTypeList!!.indices) {
                            // Loop through the list of ZTB_REPAIRTYPE items and update each item's display order.
                            val renumberedType = repairTypeList!![j]
                            renumberedType.zDISPLAYORDER = repairTypeList!!.size - j
                            // updateZTB_REPAIRTYPE also rewrites ZCREATEDATE and ZTYPENAME from
                            // the object, which still hold the values just read.
                            updateZTB_REPAIRTYPE(renumberedType)
                        }
                        break
                    }
                }
            }
        }
        return repairTypeList!!
    }

    /**
     * Writes only date, name and display order; Z_ENT and Z_OPT keep their stored values.
     */
    fun updateZTB_REPAIRTYPE(ztB_REPAIRTYPE: ZTB_REPAIRTYPE) {
        val contentValues = ContentValues()
        contentValues.put("ZCREATEDATE", ztB_REPAIRTYPE.zCREATEDATE)
        contentValues.put("ZTYPENAME", ztB_REPAIRTYPE.zTYPENAME)
        contentValues.put("ZDISPLAYORDER", ztB_REPAIRTYPE.zDISPLAYORDER)
        database.update("ZTB_REPAIRTYPE", contentValues, "Z_PK=?", arrayOf(ztB_REPAIRTYPE.z_PK.toString()))
    }

    //endregion


    fun insertZTB_REPAIRTYPE(ztB_REPAIRTYPE: ZTB_REPAIRTYPE): Long {
        // Z_ENT 10 ties the row to the Z_PRIMARYKEY row updated below.
        val values = ContentValues()
        values.put("Z_OPT", 1)
        values.put("Z_ENT", 10)
        values.put("ZCREATEDATE", ztB_REPAIRTYPE.zCREATEDATE)
        values.put("ZTYPENAME", ztB_REPAIRTYPE.zTYPENAME)
        values.put("ZDISPLAYORDER", ztB_REPAIRTYPE.zDISPLAYORDER)
        val insert = database.insert("ZTB_REPAIRTYPE", null, values)
        val z_primarykey = queryZ_PRIMARYKEY(10)
        z_primarykey.z_MAX = insert
        updateZ_PRIMARYKEY(z_primarykey)
        return insert
    }

    fun deleteZTB_REPAIRTYPE(ztB_REPAIRTYPE: ZTB_REPAIRTYPE) {
        // Follows the same steps as deleteZTB_SERVICETYPE but for repairs: delete the type, settle
        // each repair split over it, then delete its split rows and its plain repairs; no reminder
        // rows are involved.
        database.delete(
            "ZTB_REPAIRTYPE",
            "Z_PK=?",
            arrayOf(
                ztB_REPAIRTYPE.z_PK.toString()
            )
        )
        // The split table is read once into memory, so all counts below are taken before any split
        // row is removed.
        val list = queryZTB_SPLITTYPE()
        val splityTypes: MutableList<ZTB_SPLITTYPE> =
            ArrayList()
        for (splitType: ZTB_SPLITTYPE in list) {
            if (splitType.zREL_REPAIRTYPE == ztB_REPAIRTYPE.z_PK) {
                splityTypes.add(splitType)
            }
        }
        for (splitType: ZTB_SPLITTYPE in splityTypes) {
            // queryZTB_REPAIR by key returns a default ZTB_REPAIR, not null, when no row matches.
            val repair = queryZTB_REPAIR(splitType.zREL_REPAIR)
            val repairTypeOfThisRepairId: MutableList<ZTB_SPLITTYPE> =
                ArrayList()
            for (childSplitType: ZTB_SPLITTYPE in list) {
                if (childSplitType.zREL_REPAIR == repair!!.z_PK) {
                    repairTypeOfThisRepairId.add(childSplitType)
                }
            }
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
                    updateSplitCost("ZTB_REPAIR", repair.z_PK, repair.zCOST, "ZREL_REPAIRTYPE", repair.zREL_REPAIRTYPE)
                }
            } else {
                // Example: amounts 40, 25 and 35 where 40 belongs to the deleted type give a new
                // repair cost of 60, and the repair stays split.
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
                updateSplitCost("ZTB_REPAIR", repair.z_PK, repair.zCOST)
            }
        }
        deleteZTB_SPLITTYPE(ztB_REPAIRTYPE.z_PK, "ZREL_REPAIRTYPE")
        // Deletes repairs whose own ZREL_REPAIRTYPE is this type, with their receipt images; split
        // repairs left with exactly one other type were re-pointed to it above and survive.
        deleteZTB_REPAIR(ztB_REPAIRTYPE.z_PK)
    }

    fun queryZTB_OTHERTYPE(): ArrayList<ZTB_OTHERTYPE> {
        // Replaces otherTypeList with all other-expense types, highest display order first.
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
        if (otherTypeList!!.size > 1) {
            // Duplicate display orders: renumber every entry from the top down
            for (i in otherTypeList!!.indices) {
                if (i < otherTypeList!!.size - 1) {
                    val ztbOtherType = otherTypeList!![i]
                    val nextZtbOtherType = otherTypeList!![i + 1]
                    if (ztbOtherType.zDISPLAYORDER == nextZtbOtherType.zDISPLAYORDER) {
                        for (j in otherTypeList!!.indices) {
                            val ztbOtherType1 = otherTypeList!![j]
                            ztbOtherType1.zDISPLAYORDER = otherTypeList!!.size - j
                            updateZTB_OTHERTYPE(ztbOtherType1)
                        }
                        break
                    }
                }
            }
        }
        return otherTypeList as ArrayList<ZTB_OTHERTYPE>
    }

    /**
     * Writes date, name, order and icon columns; Z_ENT and Z_OPT keep their stored values.
     */
    fun updateZTB_OTHERTYPE(ztB_OTHERTYPE: ZTB_OTHERTYPE) {
        val values = ContentValues()
        values.put("ZCREATEDATE", ztB_OTHERTYPE.zCREATEDATE)
        values.put("ZTYPENAME", ztB_OTHERTYPE.zTYPENAME)
        values.put("ZDISPLAYORDER", ztB_OTHERTYPE.zDISPLAYORDER)
        values.put("ZICONINDEX", ztB_OTHERTYPE.zICONINDEX)
        values.put("ZICONNAME", ztB_OTHERTYPE.zICONNAME)
        database.update("ZTB_OTHERTYPE", values, "Z_PK=?", arrayOf(ztB_OTHERTYPE.z_PK.toString()))
    }

    /**
     * Z_ENT 7 ties the row to the Z_PRIMARYKEY row updated below.
     */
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
        val z_primarykey = queryZ_PRIMARYKEY(7)
        z_primarykey.z_MAX = insert
        updateZ_PRIMARYKEY(z_primarykey)
        return insert
    }

    /**
     * The type row goes first, then the private deleteZTB_OTHER overload removes its expense rows
     * and their receipt images, reading only the type's z_PK.
     */
    fun deleteZTB_OTHERTYPE(ztB_OTHERTYPE: ZTB_OTHERTYPE) {
        database.delete("ZTB_OTHERTYPE", "Z_PK=?", arrayOf(ztB_OTHERTYPE.z_PK.toString()))
        deleteZTB_OTHER(ztB_OTHERTYPE)
    }

    /**
     * Reads one car's fuel logs, converts charge, remaining and odometer into the settings units,
     * sorts them newest first and keeps the list in fuelsList as well.
     */
    fun queryZTB_FUEL(autoZPK: Int): ArrayList<ZTB_FUEL> {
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
                // zREL_ZFUELCHARGE keeps the charge as stored, in the log's own ZCURRENTFUELUNIT,
                // before the conversion below replaces zFUELCHARGE.
                fuel.zREL_ZFUELCHARGE = getDouble(cursor, "ZFUELCHARGE")
                fuel.zFUELCHARGE = SystemUtil.conversionVolumeUnit(
                    ztbSettings.zFUELUNIT,
                    fuel.zCURRENTFUELUNIT,
                    fuel.zFUELCHARGE
                )
                fuel.zFUELPRICE = getDouble(cursor, "ZFUELPRICE")
                fuel.zODOMETER = getDouble(cursor, "ZODOMETER")
                // zREL_ZODOMETER gets the converted but unrounded reading, while zODOMETER below
                // gets the same converted value rounded to ZODOMETERDIGITALDECIMAL places.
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
                // zRELREMAINING holds the stored remaining amount, and zREMAINING gets its
                // converted form without rounding.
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

        // SQL sorted raw readings that may be in different units, so the list is sorted again on
        // the converted values; a reading that was larger in SQL can come out smaller once
        // converted.
        Collections.sort(fuelsList, Comparator { fuel1: ZTB_FUEL, fuel2: ZTB_FUEL ->
            // Newest entries first: higher odometer, then later date
            val byOdometer = compareValues(fuel2.zODOMETER, fuel1.zODOMETER)
            // Equal converted odometers fall back to date, newest first; Collections.sort is
            // stable, so fully equal logs keep their SQL order.
            if (byOdometer != 0) byOdometer else compareValues(fuel2.zDATE, fuel1.zDATE)
        })
        return fuelsList!!
    }

    fun queryZTB_FUEL(autoZPK: Int, sortName: String?, sortStyle: Int?): ArrayList<ZTB_FUEL> {
        val ztbSettings = queryZTB_SETTINGS()
        fuelsList = ArrayList()

        // 1 sorts ascending, anything else descending
        var order = "DESC"
        if (sortStyle == 1) {
            order = "ASC"
        }

        // ZODOMETER leads the ORDER BY and sortName is pasted in after it, so sortName must be a
        // column name and only orders logs with equal raw readings.
        val cursor = database.query("ZTB_FUEL", null, "ZREL_AUTO = ?", arrayOf(autoZPK.toString()), null, null, "ZODOMETER $order,$sortName $order")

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

        // re-sort on the odometer after unit conversion
        Collections.sort(fuelsList, object : Comparator<ZTB_FUEL> {
            override fun compare(o1: ZTB_FUEL, o2: ZTB_FUEL): Int {
                // Only the converted odometer is compared; because the sort is stable, logs with
                // equal readings keep the sortName order from SQL.
                return if (sortStyle == 1) o1.zODOMETER.compareTo(o2.zODOMETER) else o2.zODOMETER.compareTo(o1.zODOMETER)
            }
        })

        return fuelsList!!
    }

    /**
     * Reads every fuel log of one fuel type, across all cars and unsorted, with the same unit
     * conversion, and replaces fuelsList.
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
     * Writes odometer, charge and remaining as held next to the object's ZCURRENTFUELUNIT and
     * ZCURRENTODOMETERUNIT, so each value is stored under whatever unit the object carries.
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
     * New logs get Z_ENT 4, Z_OPT 1 and display order 0 whatever the object holds; Z_MAX for
     * entity 4 then moves to the new id.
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

        val zpk = database.insert("ZTB_FUEL", null, values)

        val primarykey = queryZ_PRIMARYKEY(4)
        primarykey.z_MAX = zpk
        updateZ_PRIMARYKEY(primarykey)

        return zpk
    }

    fun deleteZTB_FUEL(fuel: ZTB_FUEL) {
        // The receipt image goes before the row, and only when the object carries a non-empty
        // name.
        if (!TextUtils.isEmpty(fuel.zRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(fuel.zRECEIPTIMAGENAME + ".p")
        }
        database.delete("ZTB_FUEL", "Z_PK=?", arrayOf(fuel.z_PK.toString()))
    }

    fun deleteZTB_FUEL(fuelType: ZTB_FUELTYPE) {
        // The type-based lookup replaces fuelsList as a side effect; every non-empty receipt name
        // found is deleted before the rows go.
        for (mFuel in MySqliteOpenHelper.mySqliteOpenHelper!!.queryZTB_FUEL(fuelType)) {
            if (!TextUtils.isEmpty(mFuel.zRECEIPTIMAGENAME)) {
                imageUtils.deleteBitmap(mFuel.zRECEIPTIMAGENAME + ".p")
            }
        }

        database.delete("ZTB_FUEL", "ZREL_FUELTYPE=?", arrayOf(fuelType.z_PK.toString()))
    }

    fun deleteZTB_FUEL(auto: ZTB_AUTO) {
        // Rows only; deleteZTB_AUTO removes the receipt images of these logs before calling this.
        database.delete("ZTB_FUEL", "ZREL_AUTO =?", arrayOf(auto.z_PK.toString()))
    }

    fun deleteZTB_FUEL(z_pk: Long) {
        // Deletes by raw key without touching any receipt image.
        database.delete("ZTB_FUEL", "Z_PK =?", arrayOf(z_pk.toString()))
    }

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
        // Settings supply the odometer unit and decimals for the conversion of each row.
        val settings = queryZTB_SETTINGS()
        servicesList = ArrayList()
        // 倒序/升序
        var orderBy = "DESC"
        // Only 1 switches to ASC; 0, null and any other value stay DESC.
        if (sortStyle != null && sortStyle == 0) {
            orderBy = "DESC"
        } else if (sortStyle != null && sortStyle == 1) {
            orderBy = "ASC"
        }
        var orderColumn = sortName
        // Date and type sorts put the raw odometer first, descending, with the chosen column as
        // tie-break; the list is re-sorted by date afterwards. Example: ZDATE with style 1 gives
        // ORDER BY ZODOMETER DESC,ZDATE ASC.
        if (orderColumn == "ZDATE" || orderColumn == "ZREL_SERVICETYPE") {
            orderColumn = "ZODOMETER DESC,$orderColumn"
        }
        // Any other sortName is pasted into ORDER BY unchanged, so it must be a column name.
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
                    // getPlistNum reads the attribute blob; a NULL blob makes getBlob return null
                    // and the !! throw, and the empty catch leaves zATTRIBUTE null.
                    service.zATTRIBUTE = parsePlistUtils.getPlistNum(getBlob(cursor, "ZATTRIBUTE", 0)!!)
                } catch (e: Exception) {
                }
                try {
                    val parsePlistUtils1 = ParsePlistUtils()
                    service.zATTRIBUTE1 = parsePlistUtils1.getPlistNum(getBlob(cursor, "ZATTRIBUTE1", 0)!!)
                } catch (e: Exception) {
                }

                // When neither attribute could be read, zATTRIBUTE falls back to the cost as text
                // and zATTRIBUTE1 to 0. Example: a cost of 45.5 gives "45.5" and "0"; if only one
                // read failed, that one stays null.
                if (service.zATTRIBUTE == null && service.zATTRIBUTE1 == null) {
                    service.zATTRIBUTE = service.zCOST.toString()
                    service.zATTRIBUTE1 = 0.toString()
                }
                servicesList!!.add(service)
            } while (cursor.moveToNext())
            cursor.close()
        }
        if (sortName == "ZDATE" || sortName == "ZREL_SERVICETYPE") {
            // The stable date sort replaces the SQL order for these two sorts, so services come
            // out by date, and the odometer order survives only among equal dates.
            Collections.sort(servicesList, ServiceSortComparator(sortStyle))
        }
        return servicesList!!
    }

    /**
     * 根据表中的pk
     */
    fun queryZTB_SERVICE(pk: Int): ZTB_SERVICE? {
        // Returns null when no row has the key, whereas queryZTB_REPAIR and queryZTB_OTHER by key
        // return a default object instead.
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
        // Matches services on their own ZREL_SERVICETYPE column only; split services are not found
        // through their split rows.
        val settings = queryZTB_SETTINGS()
        val cursor = database.query("ZTB_SERVICE", null, "ZREL_SERVICETYPE = ?", arrayOf(ztB_SERVICETYPE.z_PK.toString()), null, null, null)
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
    /**
     * Stores only a split record's cost and, given a type column, ends the split with that type.
     * The rest of the row stays as stored: a queried record holds its odometer converted into the
     * settings unit, which updateZTB_SERVICE or updateZTB_REPAIR would write under the row's own unit.
     */
    private fun updateSplitCost(table: String, pk: Int, cost: Double, typeColumn: String? = null, type: Int = 0) {
        val values = ContentValues()
        // Without a type column only ZCOST changes and ZSPLITTYPE is left as stored, so the row
        // stays split.
        if (typeColumn != null) {
            values.put("ZSPLITTYPE", 0)
            values.put(typeColumn, type)
        }
        values.put("ZCOST", cost)
        database.update(table, values, "Z_PK=?", arrayOf(pk.toString()))
    }

    /**
     * Writes every column, the two attributes re-encoded through putPlistNum; the odometer is
     * written as held next to the object's ZCURRENTODOMETERUNIT, so the pair is stored together.
     */
    fun updateZTB_SERVICE(ztB_SERVICE: ZTB_SERVICE) {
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
        // The display order comes from the object here, whereas the fuel and repair inserts always
        // store 0.
        val contentValues = ContentValues()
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
        // Image, row and split rows go first; the car's reminders are then reset and linked again
        // to remaining services.
        if (!TextUtils.isEmpty(ztB_SERVICE.zRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(ztB_SERVICE.zRECEIPTIMAGENAME + ".p")
        }
        database.delete("ZTB_SERVICE", "Z_PK=?", arrayOf(ztB_SERVICE.z_PK.toString()))
        deleteZTB_SPLITTYPE(ztB_SERVICE.z_PK, "ZREL_SERVICE")

        // 需要修改提醒
        // 1.service对应的reminder
        val autoReminders = queryZTB_REMINDER(ztB_SERVICE.zREL_AUTO)
        // Picks the reminders whose last service is the deleted one; these lose their link, time
        // and ignored flag in the loop below.
        val reminders = autoReminders.filter { it.zREL_LASTSERVICE != null && it.zREL_LASTSERVICE == ztB_SERVICE.z_PK }

        // 2.把reminder的上次服务记录该为空，并将提醒时间和是否忽略恢复
        for (reminder in reminders) {
            reminder.zREL_LASTSERVICE = null
            reminder.zREMINDERTIME = null
            reminder.zREMINDERIGNORED = 0
            updateZTB_REMINDER(reminder)
        }

        // 3.获取里程小于该service的并且里程数最大的service的上次服务记录
        var servicesUpToOdometer = queryZTB_SERVICE(ztB_SERVICE.zREL_AUTO, "ZDATE", 0).filter { it.zODOMETER <= ztB_SERVICE.zODOMETER }

        // 4.将该Auto的Reminder的上次服务记录更改
        for (reminder in autoReminders) {
            // Every reminder of the car, not only those reset above, is matched against the
            // remaining services whose converted odometer is not above the deleted one's, newest
            // date first. A plain service of the reminder's type wins and stops the search; a
            // split service with a matching row sets the reminder but the search goes on, so an
            // older match can replace it.
            for (servicestmp in servicesUpToOdometer) {
                if (servicestmp.zSPLITTYPE == 0) {
                    if (servicestmp.zREL_SERVICETYPE == reminder.zREL_SERVICETYPE) {
                        reminder.zREL_LASTSERVICE = servicestmp.z_PK
                        // The reminder time is rebuilt from the chosen service's date and the
                        // type's month interval by getReminderTime.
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
     * Returns 0 for equal dates, so equal-date entries keep their query order in the stable sort. A
     * null or 0 sortType sorts newest date first, any other value oldest first.
     */
    private class ServiceSortComparator internal constructor(private val sortType: Int?) : Comparator<ZTB_SERVICE> {
        override fun compare(o1: ZTB_SERVICE, o2: ZTB_SERVICE): Int {
            return if (sortType == null || sortType == 0) {     // 降序
                compareValues(o2.zDATE, o1.zDATE)
            } else {      // 升序
                compareValues(o1.zDATE, o2.zDATE)
            }
        }
    }

    /**
     * 根据serviceType id删除对应的ztb_SERVICE
     * 同时删除对应的收据图片
     */
    fun deleteZTB_SERVICE(serviceType: Int) {
        // A throwaway ZTB_SERVICETYPE carries the key into the type-based query, which reads only
        // its z_PK and replaces servicesList.
        for (service in mySqliteOpenHelper!!.queryZTB_SERVICE(ZTB_SERVICETYPE().apply {
            this.z_PK = serviceType
        })) {
            if (!TextUtils.isEmpty(service.zRECEIPTIMAGENAME)) {
                imageUtils.deleteBitmap(service.zRECEIPTIMAGENAME + ".p")
            }
        }
        // One statement deletes by ZREL_SERVICETYPE after the images are gone; reminders are not
        // touched here.
        database.delete("ZTB_SERVICE", "ZREL_SERVICETYPE=?", arrayOf(serviceType.toString()))
    }

    /**
     * 删除车对应的ztb_SERVICE
     * 同时删除对应的splittype
     */
    fun deleteZTB_SERVICE(ztB_AUTO: ZTB_AUTO) {
        // Split rows are removed service by service before the bulk delete by ZREL_AUTO; receipt
        // images are left to deleteZTB_AUTO, which removes them first.
        for (service in queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)) {
            //删除service对应的splitType
            deleteZTB_SPLITTYPE(service.z_PK, "ZREL_SERVICE")
        }
        database.delete("ZTB_SERVICE", "ZREL_AUTO=?", arrayOf(ztB_AUTO.z_PK.toString()))

    }

    /**
     * 根据serviceZPK和serviceTypeZPK删除service或其中对应的splittype，并重算reminder
     */
    fun deleteServiceSplit(serviceZPK: Int, serviceTypeZPK: Int) {

        // The service is read before anything changes, so its car and odometer are still known for
        // the reminder step even after its row is deleted.
        val service = queryZTB_SERVICE(serviceZPK)

        // Split rows decide the path: any rows mean a split service losing only the given type's
        // share, none means a plain service deleted outright.
        val queryService = queryZTB_SPLITTYPE("ZREL_SERVICE", serviceZPK)
        //判断是否需要删除SplitType
        if (queryService.size > 0) {
            //多个对象，删除对应splittype
            deleteZTB_SPLITTYPE(queryService.filter { it.zREL_SERVICETYPE == serviceTypeZPK }.first())
            //删除后，判断是否剩一个对象
            val queryOneService = queryZTB_SPLITTYPE("ZREL_SERVICE", serviceZPK)
            // A single remaining split turns the service back into a plain one with that type and
            // amount, and that last split row is dropped too. Example: splits A 30 and B 20,
            // delete A, and the service becomes type B costing 20 with no split rows.
            if (queryOneService.size == 1) {
                //更新service为父列表值
                service!!.zSPLITTYPE = 0
                service.zREL_SERVICETYPE = queryOneService[0].zREL_SERVICETYPE
                service.zCOST = queryOneService[0].zAMOUNT
                updateSplitCost("ZTB_SERVICE", serviceZPK, service.zCOST, "ZREL_SERVICETYPE", service.zREL_SERVICETYPE)
                //删除最后一个splittype
                deleteZTB_SPLITTYPE(queryOneService[0])
                LogUtils.d(TAG, service.zREL_SERVICETYPE.toString() + "|||" + service.z_PK.toString() + "|||")
            }
        } else {
            //单个对象，直接删除service
            database.delete("ZTB_SERVICE", "Z_PK=?", arrayOf(serviceZPK.toString()))
        }

        // first() throws NoSuchElementException when no reminder points at this service with this
        // type, and the catch then skips the whole recomputation.
        try {
            //根据最新osd数量修改对应最新id的reminder
            var queue = queryZTB_SERVICE(service!!.zREL_AUTO, "ZDATE", 0).filter {
                it.zODOMETER <= service.zODOMETER
            }
            val lastZRemider = queryZTB_REMINDER(service.zREL_AUTO).filter {
                it.zREL_LASTSERVICE != null && it.zREL_LASTSERVICE == serviceZPK
                        && it.zREL_SERVICETYPE == serviceTypeZPK
            }.first()
            // Tracks whether any remaining service took over the reminder; if none did, the link
            // is cleared after the loop.
            var isUpdate = false
            queue.forEach {
                //判断相应项的splittype是否为0
                if (it.zSPLITTYPE == 0) {
                    //直接判断相应项的serviceType 与 remind的serviceType是否一致
                    if (it.zREL_SERVICETYPE == lastZRemider.zREL_SERVICETYPE) {
                        //更新相应id,time
                        lastZRemider.apply {
                            zREL_LASTSERVICE = it.z_PK
                            zREMINDERTIME = getReminderTime(
                                    it,
                                    lastZRemider.zREL_SERVICETYPE
                                )
                        }
                        updateZTB_REMINDER(lastZRemider)
                        isUpdate = true
                        // forEach is inline, so this return leaves deleteServiceSplit itself, not
                        // just the lambda, and the isUpdate check below is skipped.
                        return
                    }
                } else {
                    //查询所有splitType
                    val splitTypeQueue = queryZTB_SPLITTYPE().filter { it1 ->
                        it1.zREL_SERVICE == it.z_PK
                    }
                    //遍历splitType，判断对应项的splitType与remind的serviceType是否一致
                    for (splitType in splitTypeQueue) {
                        if (splitType.zREL_SERVICETYPE == lastZRemider.zREL_SERVICETYPE) {
                            lastZRemider.apply {
                                zREL_LASTSERVICE = it.z_PK
                                zREMINDERTIME = getReminderTime(
                                        it,
                                        lastZRemider.zREL_SERVICETYPE
                                    )
                            }
                            updateZTB_REMINDER(lastZRemider)
                            isUpdate = true
                            // break leaves only the split-row loop; forEach moves on to the next
                            // service, whose match can replace this link.
                            break
                        }
                    }
                }
            }
            // No remaining service of the type at or below this odometer: the link is cleared,
            // while zREMINDERTIME keeps its old value.
            if (!isUpdate) {
                lastZRemider.zREL_LASTSERVICE = null
                updateZTB_REMINDER(lastZRemider)
            }
        } catch (e: Exception) {
        }

    }

    /**
     * Reads every split row of services and repairs alike, replaces splitTypeList, and applies the
     * same attribute fallback as services, using ZAMOUNT in place of the cost.
     */
    fun queryZTB_SPLITTYPE(): ArrayList<ZTB_SPLITTYPE> {
        splitTypeList = ArrayList()
        val cursor =
            database.query("ZTB_SPLITTYPE", null, null, null, null, null, "ZDISPLAYORDER DESC")
        if (cursor.moveToFirst()) {
            do {
                splitTypeList!!.add(ZTB_SPLITTYPE().apply {
                    this.z_PK = getInt(cursor, "Z_PK")
                    this.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                    this.zREL_REPAIR = getInt(cursor, "ZREL_REPAIR")
                    this.zREL_REPAIRTYPE = getInt(cursor, "ZREL_REPAIRTYPE")
                    this.zREL_SERVICE = getInt(cursor, "ZREL_SERVICE")
                    this.zREL_SERVICETYPE = getInt(cursor, "ZREL_SERVICETYPE")
                    this.zAMOUNT = getDouble(cursor, "ZAMOUNT")
                    this.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                    this.zTYPENAME = getString(cursor, "ZTYPENAME")
                }.apply {
                    try {
                        this.zATTRIBUTE = ParsePlistUtils().getPlistNum(
                                getBlob(
                                    cursor,
                                    "ZATTRIBUTE",
                                    0
                                )!!
                            )
                    } catch (e: Exception) {
                    }

                    try {
                        this.zATTRIBUTE1 = ParsePlistUtils().getPlistNum(
                                getBlob(
                                    cursor,
                                    "ZATTRIBUTE1",
                                    0
                                )!!
                            )
                    } catch (e: Exception) {
                    }

                    if (this.zATTRIBUTE == null && this.zATTRIBUTE1 == null) {
                        this.zATTRIBUTE = this.zAMOUNT.toString()
                        this.zATTRIBUTE1 = 0.toString()
                    }
                })
            } while (cursor.moveToNext())
        }
        return splitTypeList!!
    }


    /**
     * queryName is pasted into the WHERE clause and must be a column such as ZREL_SERVICE or
     * ZREL_REPAIR; this call also replaces splitTypeList with the filtered rows.
     */
    fun queryZTB_SPLITTYPE(queryName: String, queryZPK: Int): ArrayList<ZTB_SPLITTYPE> {
        splitTypeList = ArrayList()
        val cursor = database.query("ZTB_SPLITTYPE",
            null,
            "$queryName = ?",
            arrayOf(queryZPK.toString()),
            null,
            null, "ZDISPLAYORDER DESC")
        if (cursor.moveToFirst()) {
            do {
                splitTypeList!!.add(ZTB_SPLITTYPE().apply {
                    this.z_PK = getInt(cursor, "Z_PK")
                    this.zDISPLAYORDER = getInt(cursor, "ZDISPLAYORDER")
                    this.zREL_REPAIR = getInt(cursor, "ZREL_REPAIR")
                    this.zREL_REPAIRTYPE = getInt(cursor, "ZREL_REPAIRTYPE")
                    this.zREL_SERVICE = getInt(cursor, "ZREL_SERVICE")
                    this.zREL_SERVICETYPE = getInt(cursor, "ZREL_SERVICETYPE")
                    this.zAMOUNT = getDouble(cursor, "ZAMOUNT")
                    this.zCREATEDATE = getDouble(cursor, "ZCREATEDATE")
                    this.zTYPENAME = getString(cursor, "ZTYPENAME")
                }.apply {
                    try {
                        this.zATTRIBUTE = ParsePlistUtils().getPlistNum(
                                getBlob(cursor,
                                "ZATTRIBUTE", 0)!!)
                    } catch (e: Exception) {
                    }

                    try {
                        this.zATTRIBUTE1 = ParsePlistUtils().getPlistNum(
                                getBlob(cursor,
                                "ZATTRIBUTE1", 0)!!)
                    } catch (e: Exception) {
                    }

                    if (this.zATTRIBUTE == null && this.zATTRIBUTE1 == null) {
                        this.zATTRIBUTE = this.zAMOUNT.toString()
                        this.zATTRIBUTE1 = 0.toString()
                    }
                })
            } while (cursor.moveToNext())
        }
        return splitTypeList!!
    }

    /**
     * Writes every column except Z_ENT and Z_OPT, re-encoding the two attributes through
     * putPlistNum.
     */
    fun updateZTB_SPLITTYPE(ztB_SPLITTYPE: ZTB_SPLITTYPE) {
        val values = ContentValues()
        values.put("ZDISPLAYORDER", ztB_SPLITTYPE.zDISPLAYORDER)
        values.put("ZREL_REPAIR", ztB_SPLITTYPE.zREL_REPAIR)
        values.put("ZREL_REPAIRTYPE", ztB_SPLITTYPE.zREL_REPAIRTYPE)
        values.put("ZREL_SERVICE", ztB_SPLITTYPE.zREL_SERVICE)
        values.put("ZREL_SERVICETYPE", ztB_SPLITTYPE.zREL_SERVICETYPE)
        values.put("ZAMOUNT", ztB_SPLITTYPE.zAMOUNT)
        values.put("ZCREATEDATE", ztB_SPLITTYPE.zCREATEDATE)
        values.put("ZTYPENAME", ztB_SPLITTYPE.zTYPENAME)
        values.put("ZATTRIBUTE", ParsePlistUtils().putPlistNum(ztB_SPLITTYPE.zATTRIBUTE))
        values.put("ZATTRIBUTE1", ParsePlistUtils().putPlistNum(ztB_SPLITTYPE.zATTRIBUTE1))
        database.update("ZTB_SPLITTYPE",
            values,
            "Z_PK=?",
            arrayOf(ztB_SPLITTYPE.z_PK.toString()))
    }

    /**
     * Inserts with Z_ENT 14 and returns nothing; the new id is recorded only as Z_MAX of entity
     * 14.
     */
    fun insertZTB_SPLITTYPE(ztB_SPLITTYPE: ZTB_SPLITTYPE) {
        val values = ContentValues()
        values.put("Z_OPT", 1)
        values.put("Z_ENT", 14)
        values.put("ZDISPLAYORDER", ztB_SPLITTYPE.zDISPLAYORDER)
        values.put("ZREL_REPAIR", ztB_SPLITTYPE.zREL_REPAIR)
        values.put("ZREL_REPAIRTYPE", ztB_SPLITTYPE.zREL_REPAIRTYPE)
        values.put("ZREL_SERVICE", ztB_SPLITTYPE.zREL_SERVICE)
        values.put("ZREL_SERVICETYPE", ztB_SPLITTYPE.zREL_SERVICETYPE)
        values.put("ZAMOUNT", ztB_SPLITTYPE.zAMOUNT)
        values.put("ZCREATEDATE", ztB_SPLITTYPE.zCREATEDATE)
        values.put("ZTYPENAME", ztB_SPLITTYPE.zTYPENAME)
        values.put("ZATTRIBUTE", ParsePlistUtils().putPlistNum(ztB_SPLITTYPE.zATTRIBUTE))
        values.put("ZATTRIBUTE1", ParsePlistUtils().putPlistNum(ztB_SPLITTYPE.zATTRIBUTE1))
        val id = database.insert("ZTB_SPLITTYPE", null, values)
        //获取自身zpk对应的maxZpk
        queryZ_PRIMARYKEY(14).apply {
            this.z_MAX = id
            updateZ_PRIMARYKEY(this)
        }
    }

    fun deleteZTB_SPLITTYPE(ztB_SPLITTYPE: ZTB_SPLITTYPE) {
        database.delete("ZTB_SPLITTYPE",
            "Z_PK=?",
            arrayOf(ztB_SPLITTYPE.z_PK.toString()))
    }

    /**
     * Does the reminder half of deleteZTB_SERVICE without deleting any row: reminders linked to
     * this service lose their link and time, then every reminder of the car is matched again.
     * zREMINDERIGNORED is not reset here.
     */
    fun removeZTB_SERVICEReminder(ztB_SERVICE: ZTB_SERVICE) {

        val reminderList =
            queryZTB_REMINDER(ztB_SERVICE.zREL_AUTO)
        val reminderQueue =
            reminderList.filter {
                it.zREL_LASTSERVICE != null &&
                        it.zREL_LASTSERVICE == ztB_SERVICE.z_PK
            }
        //重置对应reminder
        reminderQueue.forEach {
            it.zREL_LASTSERVICE = null
            it.zREMINDERTIME = null
            updateZTB_REMINDER(it)
        }

        //重算reminder时间
        val serviceList = queryZTB_SERVICE(ztB_SERVICE.zREL_AUTO, "ZDATE", 0).run {
            // Candidates are services at or below this service's converted odometer, newest date
            // first; if the service is still in the table it is among them and can be linked
            // again.
            this.filter {
                it.zODOMETER <= ztB_SERVICE.zODOMETER
            }
        }
        reminderList.forEach { remind ->
            for (service in serviceList) {
                if (service.zSPLITTYPE == 0) {
                    if (service.zREL_SERVICETYPE == remind.zREL_SERVICETYPE) {
                        remind.zREL_LASTSERVICE = service.z_PK
                        remind.zREMINDERTIME = getReminderTime(
                                service,
                                remind.zREL_SERVICETYPE
                            )
                        updateZTB_REMINDER(remind)
                        // A plain service of the reminder's type ends the search for this
                        // reminder; split matches below do not.
                        break
                    }
                } else {
                    //splittype
                    queryZTB_SPLITTYPE().run {
                        this.filter {
                            it.zREL_SERVICE == service.z_PK
                        }
                    }.forEach {
                        if (it.zREL_SERVICETYPE == remind.zREL_SERVICETYPE) {
                            remind.apply {
                                zREL_LASTSERVICE = service.z_PK
                                zREMINDERTIME = getReminderTime(
                                        service,
                                        remind.zREL_SERVICETYPE
                                    )
                            }
                            updateZTB_REMINDER(remind)
                        }
                    }
                }
            }
        }

    }

    /**
     * typeName is the column pasted into the WHERE clause, for example ZREL_SERVICE with a service
     * key or ZREL_REPAIRTYPE with a repair type key; every matching split row is deleted.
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
        repairsList = ArrayList()
        val type: String?
        sortStr = if (sortStyle == 0) {
            "DESC"
        } else if (sortStyle == 1) {
            "ASC"
        } else {
            "DESC"
        }

        // Same order rules as the service list: only sortStyle 1 gives ASC, and date or type sorts
        // start with raw ZODOMETER DESC and are re-sorted by date afterwards.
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
                // As for services, the attributes fall back to the cost as text and "0" only when
                // both reads failed.
                if (ztbRepair.zATTRIBUTE == null && ztbRepair.zATTRIBUTE1 == null) {
                    ztbRepair.zATTRIBUTE = ztbRepair.zCOST.toString()
                    ztbRepair.zATTRIBUTE1 = "0"
                }
                repairsList!!.add(ztbRepair)
            } while (cursor.moveToNext())
            cursor.close()
        }
        // The comparator looks only at dates; the stable sort keeps the SQL odometer order among
        // equal dates.
        if (sortName.equals("ZDATE") || sortName.equals("ZREL_REPAIRTYPE")) {
            Collections.sort(repairsList!!, Comparator { o1, o2 ->
                if (sortStyle == 1) compareValues(o1.zDATE, o2.zDATE) else compareValues(o2.zDATE, o1.zDATE)
            })
        }
        return repairsList!!
    }


    /**
     * Returns a default ZTB_REPAIR when the key is missing, never null; settings are read for the
     * odometer conversion.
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
     * Repairs whose own ZREL_REPAIRTYPE is the type, in table order, with the same conversion;
     * this replaces repairsList.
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


    /**
     * Z_ENT 9, Z_OPT 1 and display order 0 are fixed; each attribute is encoded with putPlistNum
     * through its own ParsePlistUtils.
     */
    fun insertZTB_REPAIR(ztB_REPAIR: ZTB_REPAIR): Long {
        val contentValues = ContentValues()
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
        val insert = database.insert("ZTB_REPAIR", null, contentValues)
        val z_PRIMARYKEY =
            queryZ_PRIMARYKEY(9)
        z_PRIMARYKEY.z_MAX = insert
        updateZ_PRIMARYKEY(z_PRIMARYKEY)
        return insert
    }

    /**
     * Also sets Z_OPT to 1 on every update; the odometer is written as held next to the object's
     * ZCURRENTODOMETERUNIT.
     */
    fun updateZTB_REPAIR(ztB_REPAIR: ZTB_REPAIR) {
        val contentValues = ContentValues()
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
        // The image goes before the row, and the repair's split rows are deleted after it.
        if (!TextUtils.isEmpty(ztB_REPAIR.zRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(
                ztB_REPAIR.zRECEIPTIMAGENAME + ".p"
            )
        }
        database.delete("ZTB_REPAIR", "Z_PK=?", arrayOf(ztB_REPAIR.z_PK.toString()))
        deleteZTB_SPLITTYPE(ztB_REPAIR.z_PK, "ZREL_REPAIR")
    }

    fun deleteZTB_REPAIR(repairType: Int) {
        // A ZTB_REPAIRTYPE with only z_PK set lets the type query supply the receipt names; that
        // query replaces repairsList.
        val ztbRepairType = ZTB_REPAIRTYPE()
        ztbRepairType.z_PK = repairType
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
        // The repair rows for the auto and their split rows are removed. Receipt images are not
        // touched here.
        for (repair in queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 0)) deleteZTB_SPLITTYPE(repair.z_PK, "ZREL_REPAIR")
        database.delete("ZTB_REPAIR", "ZREL_AUTO=?", arrayOf(ztB_AUTO.z_PK.toString()))
    }

    /**
     * Repair counterpart of deleteServiceSplit without reminder work: remove one type's share,
     * turn a last survivor into a plain repair, or delete the repair when it has no split rows.
     */
    fun deleteRepairSplit(repairZPK: Int, repairTypeZPK: Int) {
        val splitTypes = queryZTB_SPLITTYPE("ZREL_REPAIR", repairZPK)
        if (splitTypes.size > 0) {
            val finalSplitTypes = ArrayList<ZTB_SPLITTYPE>()
            for (splitType in splitTypes) {
                if (splitType.zREL_REPAIRTYPE == repairTypeZPK) {
                    finalSplitTypes.add(splitType)
                }
            }
            // first() throws NoSuchElementException when the repair has split rows but none for
            // repairTypeZPK.
            deleteZTB_SPLITTYPE(finalSplitTypes.first())
            val splitTypesFinal = queryZTB_SPLITTYPE("ZREL_REPAIR", repairZPK)
            // a repair left with a single split turns back into a plain repair
            if (splitTypesFinal.size == 1) {
                val ztbRepair = queryZTB_REPAIR(repairZPK)
                ztbRepair.zSPLITTYPE = 0
                ztbRepair.zREL_REPAIRTYPE = splitTypesFinal[0].zREL_REPAIRTYPE
                ztbRepair.zCOST = splitTypesFinal[0].zAMOUNT
                updateSplitCost("ZTB_REPAIR", repairZPK, ztbRepair.zCOST, "ZREL_REPAIRTYPE", ztbRepair.zREL_REPAIRTYPE)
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

    /**
     * 查询ZTB_OTHER(开销信息)
     * */
    fun queryZTB_OTHER(autoZPK: Int, sortName: String?, sortStyle: Int?): ArrayList<ZTB_OTHER> {
        // Settings give the odometer unit and decimals used for every row below.
        val mSetting = queryZTB_SETTINGS()
        otherList = ArrayList()
        var sortString = "DESC"
        if (sortStyle == 1) {
            sortString = "ASC"
        }
        var orderbyStr: String
        // Date and type sorts order by raw odometer descending, then the column, e.g. ZODOMETER
        // DESC,ZDATE ASC; any other column gets the chosen direction with newest date as
        // tie-break, e.g. ZCOST DESC, ZDATE DESC.
        if (sortName == "ZDATE" || sortName == "ZREL_OTHERTYPE") {
            orderbyStr = "ZODOMETER DESC,$sortName"
            orderbyStr = "$orderbyStr $sortString"
        } else {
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
                        var currentOdometer = SystemUtil.conversionUnit(mSetting.zODOMETERUNIT, record.zCURRENTODOMETERUNIT, getDouble(it, "ZODOMETER"))
                        record.zODOMETER = SystemUtil.roundByScale(currentOdometer.toString(), mSetting.zODOMETERDIGITALDECIMAL).toDouble()
                        // ZNOTESTRING goes through the String getBlob, which decodes the cell's
                        // bytes as UTF-8 and gives null for NULL.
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
        // Sort again on the unit-converted values
        if (sortName == "ZDATE" || sortName == "ZREL_OTHERTYPE") {
            // For date and type sorts the final order is by converted odometer in the requested
            // direction, not by date.
            Collections.sort(otherList, Comparator<ZTB_OTHER> { o1, o2 ->
                if (sortStyle == 1) o1.zODOMETER.compareTo(o2.zODOMETER) else o2.zODOMETER.compareTo(o1.zODOMETER)
            });
        } else if (sortName == "ZCOST") {
            // Cost needs no conversion, yet the list is sorted again; the stable sort keeps the
            // date tie-break from SQL.
            Collections.sort(otherList, Comparator<ZTB_OTHER> { o1, o2 ->
                if (sortStyle == 1) o1.zCOST.compareTo(o2.zCOST) else o2.zCOST.compareTo(o1.zCOST)
            });
        }
        return otherList!!
    }

    /**
     * ZDATE orders by date in the chosen direction then raw odometer descending, ZREL_OTHERTYPE
     * adds date as a further tie-break, and any other sortName is used alone with no direction
     * word, so SQLite sorts it ascending.
     */
    fun queryZTB_OTHERS(autoZPK: Int, currentSortName: String?, sortStyle: Int?): ArrayList<ZTB_OTHER> {
        val sortName = currentSortName
        val mSetting = queryZTB_SETTINGS()
        otherList = ArrayList()
        var sortString = "DESC"
        if (sortStyle == 1) {
            sortString = "ASC"
        }
        var orderbyStr = sortName
        if (sortName == "ZDATE") {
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
     * All expense rows of one type across every car, in table order; this replaces otherList.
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
     * Returns a default ZTB_OTHER when the key is missing; only this single-row read fills
     * zREL_ODOMETER, with the stored unconverted reading.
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
     * With isCopy the receipt name is stored empty and ZATTRIBUTE gets a fresh value from
     * putPlistString on a fixed string; otherwise both come from the object.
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

    /**
     * Z_ENT 6 and Z_OPT 1 with the same isCopy rule as updateZTB_OTHER; the new id becomes Z_MAX
     * of entity 6.
     */
    fun insertZTB_OTHER(ztB_OTHER: ZTB_OTHER, isCopy: Boolean): Long {
        val values = ContentValues()
        values.put("Z_OPT", 1)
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
        val zPrimarykey = queryZ_PRIMARYKEY(6)
        zPrimarykey.z_MAX = autoId
        updateZ_PRIMARYKEY(zPrimarykey)
        return autoId;
    }

    fun deleteZTB_OTHER(ztB_OTHER: ZTB_OTHER) {
        // The row goes before its receipt image here.
        database.delete("ZTB_OTHER", "Z_PK=?", arrayOf(ztB_OTHER.z_PK.toString()))
        if (!TextUtils.isEmpty(ztB_OTHER.zRECEIPTIMAGENAME)) {
            imageUtils.deleteBitmap(ztB_OTHER.zRECEIPTIMAGENAME + ".p")
        }
    }

    private fun deleteZTB_OTHER(ztB_OTHERTYPE: ZTB_OTHERTYPE) {
        // Used by deleteZTB_OTHERTYPE; the lookup replaces otherList, and each non-empty receipt
        // name is deleted before the rows.
        mySqliteOpenHelper!!.queryZTB_OTHER(ztB_OTHERTYPE).forEach {
            if (!TextUtils.isEmpty(it.zRECEIPTIMAGENAME)) {
                imageUtils.deleteBitmap(it.zRECEIPTIMAGENAME + ".p")
            }
        }
        database.delete("ZTB_OTHER", "ZREL_OTHERTYPE=?", arrayOf(ztB_OTHERTYPE.z_PK.toString()))
    }

    private fun deleteZTB_OTHER(ztB_AUTO: ZTB_AUTO) {
        // Used by deleteZTB_AUTO, which deletes these rows' receipt images itself before calling.
        database.delete("ZTB_OTHER", "ZREL_AUTO=?", arrayOf(ztB_AUTO.z_PK.toString()))
    }

    /**
     * ZTB_REMINDER 表
     */

    /**
     * 查询车辆的所有提醒事项
     */
    fun queryZTB_REMINDER(zreL_AUTO: Int): ArrayList<ZTB_REMINDER> {
        // Reminders of one car, earliest reminder time first, each with its distance normalised
        // into the settings unit.
        val settings = queryZTB_SETTINGS()

        reminderList = ArrayList()
        val cursor = database.query("ZTB_REMINDER", null, "ZREL_AUTO = ?", arrayOf(zreL_AUTO.toString()), null, null, "ZREMINDERTIME ASC")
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
                // places. The unit is then set to the settings unit, so a later update stores the
                // distance together with the unit it is in.
                reminder.zDISTANCEBEFORE = SystemUtil.roundByScale(SystemUtil.conversionUnit(
                        settings.zODOMETERUNIT, reminder.zCURRENTODOMETERUNIT, reminder.zDISTANCEBEFORE
                ).toString(), settings.zODOMETERDIGITALDECIMAL).toDouble()
                reminder.zCURRENTODOMETERUNIT = settings.zODOMETERUNIT

                reminder.zREMINDERTIME = getDouble(cursor, "ZREMINDERTIME")
                // ZATTRIBUTE3 is read as an integer here, unlike the blob attribute columns of the
                // other tables.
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
        // Z_ENT 8; the row is inserted and Z_MAX updated before the alarm is scheduled.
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

        val z_primarykey = queryZ_PRIMARYKEY(8)
        z_primarykey.z_MAX = index
        updateZ_PRIMARYKEY(z_primarykey)

        //添加定时任务
        val startTime = StorageTime.getTime(ztB_REMINDER.zREMINDERTIME!!) - ztB_REMINDER.zDAYSBEFORE * (24 * 3600 * 1000L)
        // The single-type query needs an existing service type row; its name is handed to the
        // alarm.
        val serviceType = queryZTB_SERVICETYPE(ztB_REMINDER.zREL_SERVICETYPE)
        // The alarm is keyed by the id just returned by insert, as EditReminderActivity keys it by z_PK.
        AlarmClockUtils.startReminder(startTime, mContext, index.toInt(), ClockReceiver().javaClass, serviceType.zTYPENAME)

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

        // Any failure while scheduling, such as a null reminder time or a missing service type, is
        // swallowed so the row update below still runs.
        try {
            val serviceType = queryZTB_SERVICETYPE(ztB_REMINDER.zREL_SERVICETYPE)
            // Only enabled reminders get an alarm, keyed by z_PK as in insertZTB_REMINDER.
            if (ztB_REMINDER.zENABLE == 1) {
                val startTime = StorageTime.getTime(ztB_REMINDER.zREMINDERTIME!!) - ztB_REMINDER.zDAYSBEFORE * (24 * 3600 * 1000L)
                AlarmClockUtils.startReminder(startTime, mContext, ztB_REMINDER.z_PK, ClockReceiver().javaClass, serviceType.zTYPENAME)
            }
        } catch (e: Exception) {

        }

        // The row update runs after scheduling, so the alarm follows the object's values even when
        // no row matches.
        database.update("ZTB_REMINDER", contentValues, "Z_PK=?", arrayOf(ztB_REMINDER.z_PK.toString()))
    }

    /**
     * 删除提醒事项
     */
    fun deleteZTB_REMINDER(ZREL_SERVICETYPE: Int) {
        // The parameter is a service type key; every reminder of that type, across all cars, is
        // deleted.
        database.delete("ZTB_REMINDER", "ZREL_SERVICETYPE=?", arrayOf(ZREL_SERVICETYPE.toString()))
    }

    /**
     * 删除本车所有的提醒事项
     */
    fun deleteZTB_REMINDER(ztB_AUTO: ZTB_AUTO) {
        // Every reminder of the car goes, whatever its service type.
        database.delete("ZTB_REMINDER", "ZREL_AUTO=?", arrayOf(ztB_AUTO.z_PK.toString()))
    }


    /**
     * The service date moved forward by the type's month interval, set to 08:00:00 local time and
     * returned in the stored format through StorageTime.getSaveTime.
     */
    private fun getReminderTime(ztB_SERVICE: ZTB_SERVICE, typeZPk: Int): Double {
        val serviceType = queryZTB_SERVICETYPE(typeZPk)
        val calendar = Calendar.getInstance()
        val startTime = StorageTime.getTime(ztB_SERVICE.zDATE!!)
        calendar.timeInMillis = startTime
        // Calendar is lenient by default, so a month past December rolls into the next year.
        // Example: a service on 15 November with a 3 month interval gives 15 February of the next
        // year at 08:00.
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
        if (ztB_DATEFORMATCUSTOMList != null) {
            ztB_DATEFORMATCUSTOMList!!.clear()
        } else {
            ztB_DATEFORMATCUSTOMList = ArrayList()
        }
        // Newest key first; the same list object is refilled on each call.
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

    /**
     * ZDATEFORMATSTYLE is always stored as 0 whatever the object holds; Z_ENT 3 ties the row to
     * its Z_PRIMARYKEY counter.
     */
    fun insertZTB_DATEFORMATCUSTOM(ztB_DATEFORMATCUSTOM: ZTB_DATEFORMATCUSTOM): Long {
        val contentValues = ContentValues()
        contentValues.put("Z_ENT", 3)
        contentValues.put("Z_OPT", 1)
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
     * The format row and its component rows, linked through ZREL_DATEFORMAT, are deleted together.
     */
    fun deleteZTB_DATEFORMATCUSTOM(ztB_DATEFORMATCUSTOM: ZTB_DATEFORMATCUSTOM) {
        database.delete("ZTB_DATEFORMATCUSTOM", "Z_PK=?", arrayOf(ztB_DATEFORMATCUSTOM.z_PK.toString()))
        database.delete("ZTB_DATEFORMATCOMPONENTCUSTOM", "ZREL_DATEFORMAT=?", arrayOf(ztB_DATEFORMATCUSTOM.z_PK.toString()))
    }

    /**
     * Components of one format in display order, in a fresh list that no field keeps.
     */
    fun queryZTB_DATEFORMATCOMPONENTCUSTOM(zrel_pk: Long): ArrayList<ZTB_DATEFORMATCOMPONENTCUSTOM> {
        val componentCustoms = ArrayList<ZTB_DATEFORMATCOMPONENTCUSTOM>()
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

    /**
     * Z_ENT 2 ties the component row to its Z_PRIMARYKEY counter.
     */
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
        // Reads the counter row for one entity number; with no row the object keeps its defaults,
        // and updateZ_PRIMARYKEY then needs a non-null Z_NAME, so every entity number the inserts
        // use must have a row.
        val z_primaryKey = Z_PRIMARYKEY()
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
        // Matches on Z_NAME, not Z_ENT, and sets Z_MAX to the given value even when that is lower
        // than the stored one.
        val contentValues = ContentValues()

        contentValues.put("Z_MAX", z_primarykey.z_MAX)

        database.update("Z_PRIMARYKEY", contentValues, "Z_NAME=?", arrayOf(z_primarykey.z_NAME!!))
    }

    companion object {
        @Volatile
        private var mySqliteOpenHelper: MySqliteOpenHelper? = null

        /**
         * 获取单例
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
