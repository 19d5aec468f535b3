package com.velrevio.autoexpense.entity

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.fileutil.ImageUtils
import java.io.File
import java.text.SimpleDateFormat

/**
 * Process-wide singleton wrapping one SQLiteDatabase; obtain it through getInstance, not the
 * private constructor.
 */
class MySqliteOpenHelper private constructor(mContext: Context) {

    var fuelTypeList: ArrayList<ZTB_FUELTYPE>? = null
    var serviceTypeList: ArrayList<ZTB_SERVICETYPE>? = null
    var repairTypeList: ArrayList<ZTB_REPAIRTYPE>? = null
    var otherTypeList: ArrayList<ZTB_OTHERTYPE>? = null
    var fuelsList: ArrayList<ZTB_FUEL>? = null
    var servicesList: ArrayList<ZTB_SERVICE>? = null
    var splitTypeList: ArrayList<ZTB_SPLITTYPE>? = null
    var repairsList: ArrayList<ZTB_REPAIR>? = null
    var otherList: ArrayList<ZTB_OTHER>? = null
    var autoList: ArrayList<ZTB_AUTO>? = null
    var reminderList: ArrayList<ZTB_REMINDER>? = null
    var ztB_DATEFORMATCUSTOMList: ArrayList<ZTB_DATEFORMATCUSTOM>? = null

    var TAG: String
    var imageUtils: ImageUtils
    var dateformat: SimpleDateFormat
    lateinit var mContext: Context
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
                // An open failure is only logged, leaving database uninitialised as above.
                LogUtils.d(javaClass.name, "读取失败")
            }

        }
    }

    /**
     * 刷新一下数据库
     */
    fun updateDatabase() {
        // Replaces the handle without closing the previous one; openOrCreateDatabase also creates
        // the file if it is missing.
        database = SQLiteDatabase.openOrCreateDatabase("/data/data/com.velrevio.autoexpense/databases/AutoExpense.sqlite",
                null)
    }

    /**
     * 关闭数据库
     */
    fun closeDb() {
        // Clearing the singleton makes the next getInstance build a fresh helper, which reopens
        // the file only if it exists.
        if (database.isOpen) {
            database.close()
            mySqliteOpenHelper = null
        }
    }

    /**
     * 开启事务
     */
    fun beginTransaction() {
        database.beginTransaction()
    }

    fun inTransaction(): Boolean {
        return database.inTransaction()
    }

    /**
     * 关闭事务
     */
    fun endTransaction() {
        // Guarded so that calling this with no open transaction does nothing instead of throwing.
        if (database.inTransaction()) {
            database.endTransaction()
        }
    }

    /**
     * 设置事务成功
     */
    fun setTransactionSuccessful() {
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
        // Sums row counts over all listed tables; an empty list returns 0.
        var dataNum: Long = 0
        for (tableName in tableList) {
            // The table name is concatenated into the SQL, so it must be a real table name; an
            // unknown table makes rawQuery throw. count(2) counts every row, the same as count(*).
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
        val tableNameList = ArrayList<String>()
        val otherTableNameList = ArrayList<String>()
        // Opens, or creates if missing, the copy under files; a newly created empty copy has no
        // tables and fails the comparison below.
        val otherDatabase1 = SQLiteDatabase.openOrCreateDatabase("/data/data/com.velrevio.autoexpense/files" + File.separator + "AutoExpense.sqlite", null)
        val myDatabase = database
        // 查询所有表名 设置排列方式为A-Z
        val myDatabaseCursor = myDatabase.rawQuery("select name from sqlite_master where type='table' order by name", null)
        val otherDatabaseCursor = otherDatabase1.rawQuery("select name from sqlite_master where type='table' order by name", null)
        // Both queries sort names A-Z, so equal counts plus an equal ordered list means the same
        // set of tables.
        if (myDatabaseCursor.count == otherDatabaseCursor.count) {
            // 查询所有表名 设置排列方式为A-Z
            while (myDatabaseCursor.moveToNext()) {
                tableNameList.add(myDatabaseCursor.getString(0))
            }
            // 查询所有表名 设置排列方式为A-Z
            while (otherDatabaseCursor.moveToNext()) {
                otherTableNameList.add(otherDatabaseCursor.getString(0))
            }
            if (tableNameList == otherTableNameList) {
                // 没有表时视为不一致
                var result = false
                for (i in tableNameList.indices) {
                    // query with only a table name selects every column, so the cursor exposes the
                    // table's column names in declared order.
                    val mycursor = myDatabase.query(tableNameList[i], null, null, null, null, null, null)
                    val otherCursor = otherDatabase1.query(otherTableNameList[i], null, null, null, null, null, null)
                    // 比对每张表的结构是否一样
                    if (!contrastCursor(mycursor, otherCursor)) {
                        return false
                    }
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
        // getColumnIndex returns -1 for an unknown column, and reading index -1 throws.
        return cursor.getInt(cursor.getColumnIndex(string))
    }

    fun getString(cursor: Cursor, string: String): String? {
        return cursor.getString(cursor.getColumnIndex(string))
    }

    fun getBlob(cursor: Cursor, string: String): String? {
        var str: String? = null
        if (cursor.getBlob(cursor.getColumnIndex(string)) != null) {
            val out = cursor.getBlob(cursor.getColumnIndex(string))
            // Decodes the blob bytes with the platform default charset; a null blob gives null.
            str = String(out!!)
        }
        return str
    }

    /**
     * num is never read; it only separates this raw-bytes overload from the String one.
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

    companion object {
        @Volatile
        private var mySqliteOpenHelper: MySqliteOpenHelper? = null

        /**
         * 获取单例
         */
        fun getInstance(context: Context): MySqliteOpenHelper? {
            // Double-checked locking; @Volatile makes a fully built instance visible to other
            // threads before the unlocked check sees it.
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
