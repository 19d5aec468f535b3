package com.velrevio.autoexpense.entity

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.text.TextUtils
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.fileutil.ImageUtils

class MySqliteOpenHelper {

    lateinit var database: SQLiteDatabase
    private var splitTypeList: ArrayList<ZTB_SPLITTYPE>? = null
    private lateinit var imageUtils: ImageUtils

    /**
     * TAG is empty, so log lines from this class carry no tag text.
     */
    private var TAG = ""

    companion object {
        @Volatile
        private var mySqliteOpenHelper: MySqliteOpenHelper? = null
    }

    /**
     * 根据serviceType id删除对应的ztb_SERVICE
     * 同时删除对应的收据图片
     */
    fun deleteZTB_SERVICE(serviceType: Int) {
        // This reads through the shared mySqliteOpenHelper instance, not this object, so it needs
        // that instance to be set.
        for (service in mySqliteOpenHelper!!.queryZTB_SERVICE(ZTB_SERVICETYPE().apply {
            this.z_PK = serviceType
        })) {
            if (!TextUtils.isEmpty(service.zRECEIPTIMAGENAME)) {
                // The receipt image is removed before the rows because its name is only known from
                // the service row. The stored file name has ".p" appended.
                imageUtils.deleteBitmap(service.zRECEIPTIMAGENAME + ".p")
            }
        }
        database.delete("ZTB_SERVICE", "ZREL_SERVICETYPE=?", arrayOf(serviceType.toString()))
    }

    /**
     * 删除车对应的ztb_SERVICE
     * 同时删除对应的splittype
     */
    fun deleteZTB_SERVICE(ztB_AUTO: ZTB_AUTO) {
        // The split rows are deleted first because they are found through the car's services, and
        // those services are deleted next.
        for (service in queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 0)) {
            //删除service对应的splitType
            deleteZTB_SPLITTYPE(service.z_PK, "ZREL_SERVICE")
        }
        // This only removes services and their split rows. Receipt images and reminders of the car
        // are not touched here.
        database.delete("ZTB_SERVICE", "ZREL_AUTO=?", arrayOf(ztB_AUTO.z_PK.toString()))

    }

    /**
     * 根据serviceZPK和serviceTypeZPK删除service或其中对应的splittype，并重算reminder
     */
    fun deleteServiceSplit(serviceZPK: Int, serviceTypeZPK: Int) {

        // The service is read before any delete because its car and odometer are needed afterwards
        // to recalculate the reminder.
        val service = queryZTB_SERVICE(serviceZPK)

        val queryService = queryZTB_SPLITTYPE("ZREL_SERVICE", serviceZPK)
        //判断是否需要删除SplitType
        if (queryService.size > 0) {
            //多个对象，删除对应splittype
            deleteZTB_SPLITTYPE(queryService.filter { it.zREL_SERVICETYPE == serviceTypeZPK }.first())
            //删除后，判断是否剩一个对象
            val queryOneService = queryZTB_SPLITTYPE("ZREL_SERVICE", serviceZPK)
            // Once a single split row is left, the service stops being split. It takes that row's
            // service type and amount, and then the row is removed, so a service never keeps just
            // one split.
            if (queryOneService.size == 1) {
                //更新service为父列表值
                service!!.zSPLITTYPE = 0
                service.zREL_SERVICETYPE = queryOneService[0].zREL_SERVICETYPE
                service.zCOST = queryOneService[0].zAMOUNT
                updateZTB_SERVICE(service)
                //删除最后一个splittype
                deleteZTB_SPLITTYPE(queryOneService[0])
                LogUtils.d(TAG, service.zREL_SERVICETYPE.toString() + "|||" + service.z_PK.toString() + "|||")
            }
        } else {
            //单个对象，直接删除service
            database.delete("ZTB_SERVICE", "Z_PK=?", arrayOf(serviceZPK.toString()))
        }

        // Any exception in here is swallowed and the reminder keeps its old values. That covers a
        // null service, first() finding no reminder whose last service is serviceZPK with
        // serviceTypeZPK, and a failed update.
        try {
            //根据最新osd数量修改对应最新id的reminder
            var queue = queryZTB_SERVICE(service!!.zREL_AUTO, "ZDATE", 0).filter {
                it.zODOMETER <= service.zODOMETER
            }
            val lastZRemider = queryZTB_REMINDER(service.zREL_AUTO).filter {
                it.zREL_LASTSERVICE != null && it.zREL_LASTSERVICE == serviceZPK
                        && it.zREL_SERVICETYPE == serviceTypeZPK
            }.first()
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
                        // This return leaves deleteServiceSplit itself, not just this forEach
                        // step, so the isUpdate check below is skipped once a plain service
                        // matches.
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
                            break
                        }
                    }
                }
            }
            // If no remaining service carries the reminder's service type, the link is cleared.
            // The reminder time is left as it was.
            if (!isUpdate) {
                lastZRemider.zREL_LASTSERVICE = null
                updateZTB_REMINDER(lastZRemider)
            }
        } catch (e: Exception) {
        }

    }

    fun queryZTB_SPLITTYPE(): ArrayList<ZTB_SPLITTYPE> {
        // Each call replaces the shared splitTypeList and returns that same list. A later query
        // rebuilds it as a new list.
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
                    // A null blob makes !! throw, and that is caught here, so the attribute stays
                    // unset and the fallback below can apply.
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

                    // This is the fallback when neither plist blob could be read, whether missing
                    // or unparsable. The amount goes into ZATTRIBUTE and "0" into ZATTRIBUTE1. For
                    // example, an amount of 25.5 gives "25.5" and "0".
                    if (this.getZATTRIBUTE() == null && this.getZATTRIBUTE1() == null) {
                        this.zATTRIBUTE = this.getZAMOUNT().toString()
                        this.zATTRIBUTE1 = 0.toString()
                    }
                })
            } while (cursor.moveToNext())
        }
        return splitTypeList!!
    }


    /**
     * queryName is put into the SQL as a column name and is not bound as a parameter. Only the
     * value is bound.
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

                    if (this.getZATTRIBUTE() == null && this.getZATTRIBUTE1() == null) {
                        this.zATTRIBUTE = this.getZAMOUNT().toString()
                        this.zATTRIBUTE1 = 0.toString()
                    }
                })
            } while (cursor.moveToNext())
        }
        return splitTypeList!!
    }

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
        // Attributes are stored as plist blobs through ParsePlistUtils, which mirrors how they are
        // read back in queryZTB_SPLITTYPE.
        values.put("ZATTRIBUTE", ParsePlistUtils().putPlistNum(ztB_SPLITTYPE.zATTRIBUTE))
        values.put("ZATTRIBUTE1", ParsePlistUtils().putPlistNum(ztB_SPLITTYPE.zATTRIBUTE1))
        database.update("ZTB_SPLITTYPE",
            values,
            "Z_PK=?",
            arrayOf(ztB_SPLITTYPE.z_PK.toString()))
    }

    fun insertZTB_SPLITTYPE(ztB_SPLITTYPE: ZTB_SPLITTYPE) {
        val values = ContentValues()
        values.put("Z_OPT", 1)
        // Z_OPT and Z_ENT are only set on insert. Updates leave them as stored.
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
            // Every reminder pointing at this service is reset first. The loop below then refills
            // the ones that an earlier service can still satisfy.
            it.zREL_LASTSERVICE = null
            it.zREMINDERTIME = null
            updateZTB_REMINDER(it)
        }

        //重算reminder时间
        val serviceList = queryZTB_SERVICE(ztB_SERVICE.zREL_AUTO, "ZDATE", 0).run {
            this.filter {
                it.zODOMETER <= ztB_SERVICE.zODOMETER
            }
        }
        reminderList.forEach { remind ->
            for (service in serviceList) {
                // A plain service matches on its own service type. Break keeps the first match for
                // each reminder.
                if (service.zSPLITTYPE == 0) {
                    if (service.zREL_SERVICETYPE == remind.zREL_SERVICETYPE) {
                        remind.zREL_LASTSERVICE = service.z_PK
                        remind.zREMINDERTIME = getReminderTime(
                                service,
                                remind.zREL_SERVICETYPE
                            )
                        updateZTB_REMINDER(remind)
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

}
