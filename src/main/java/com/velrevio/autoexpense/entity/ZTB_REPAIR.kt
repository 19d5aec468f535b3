package com.velrevio.autoexpense.entity

/**
 * ZlOG_TYPE is overridden to 2 here and to 1 in ZTB_SERVICE, so the value tells repair rows apart
 * from service rows. Keep these values distinct.
 */
class ZTB_REPAIR : ZTB_LOGBASE() {
    /**
     * ZATTRIBUTE and ZATTRIBUTE1 are Strings here, unlike the Blob columns that follow. Don't mix
     * up the types when mapping.
     */
    var ZATTRIBUTE:String?=null
    var ZATTRIBUTE1:String?=null
    var ZATTRIBUTE10: java.sql.Blob?=null
    var ZATTRIBUTE11: java.sql.Blob?=null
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
    override var ZDATE: Double?=null
    var ZDISPLAYORDER: Int=0
    var ZNICKNAME:String?=null
    var ZNOTESTRING:String?=null
    override var ZODOMETER: Double=0.0
    var ZRECEIPTIMAGENAME:String?=null
    /**
     * Relation fields default to 0 until they are assigned.
     */
    var ZREL_AUTO: Int=0
    var ZREL_REPAIRTYPE: Int=0
    var ZSPLITTYPE: Int=0
    override var ZlOG_TYPE: Int=2
}
