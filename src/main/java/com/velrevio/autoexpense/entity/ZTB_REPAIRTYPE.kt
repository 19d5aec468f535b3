package com.velrevio.autoexpense.entity

/**
 * ZATTRIBUTE and ZATTRIBUTE1 are Blobs here, but Strings in ZTB_REPAIR. Map each table's column
 * types separately.
 */
class ZTB_REPAIRTYPE : ZTB_BASE() {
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
    var ZDISPLAYORDER: Int=0
    var ZTYPENAME:String?=null
}
