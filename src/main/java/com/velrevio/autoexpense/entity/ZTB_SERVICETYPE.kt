package com.velrevio.autoexpense.entity

/**
 * Unlike ZTB_REPAIRTYPE, this table also carries interval and odometer-unit columns.
 */
class ZTB_SERVICETYPE : ZTB_BASE() {
    var ZATTRIBUTE: java.sql.Blob?=null
    var ZATTRIBUTE1: java.sql.Blob?=null
    var ZATTRIBUTE2: java.sql.Blob?=null
    var ZATTRIBUTE3: java.sql.Blob?=null
    var ZATTRIBUTE4: java.sql.Blob?=null
    var ZATTRIBUTE5: java.sql.Blob?=null
    var ZATTRIBUTE6: java.sql.Blob?=null
    var ZATTRIBUTE7: java.sql.Blob?=null
    var ZATTRIBUTE8: java.sql.Blob?=null
    var ZATTRIBUTE9: java.sql.Blob?=null
    var ZCREATEDATE:Double?=null
    var ZCURRENTODOMETERUNIT: Int=0
    var ZDISPLAYORDER: Int=0
    /**
     * Both intervals default to 0 when no value is set.
     */
    var ZMONTHINTERVAL: Int=0
    var ZODOMETERINTERVAL: Int=0
    var ZTYPENAME:String?=null
}
