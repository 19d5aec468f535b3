package com.velrevio.autoexpense.entity

/**
 * The ZlOG_TYPE default of 1 must stay distinct from ZTB_REPAIR's 2, because the two share
 * ZTB_LOGBASE.
 */
class ZTB_SERVICE : ZTB_LOGBASE() {
    var ZATTRIBUTE: String? = null
    var ZATTRIBUTE1: String? = null
    var ZATTRIBUTE2: java.sql.Blob? = null
    var ZATTRIBUTE3: java.sql.Blob? = null
    var ZATTRIBUTE4: java.sql.Blob? = null
    var ZATTRIBUTE5: java.sql.Blob? = null
    var ZATTRIBUTE6: java.sql.Blob? = null
    var ZATTRIBUTE7: java.sql.Blob? = null
    var ZATTRIBUTE8: java.sql.Blob? = null
    var ZATTRIBUTE9: java.sql.Blob? = null
    var ZCREATEDATE: Double? = null
    var ZCURRENTODOMETERUNIT: Int = 0
    override var ZDATE: Double? = null
    var ZDISPLAYORDER: Int = 0
    var ZNICKNAME: String? = null
    var ZNOTESTRING: String? = null
    /**
     * This is non-null and defaults to 0.0, while ZDATE stays nullable.
     */
    override var ZODOMETER: Double = 0.0
    var ZRECEIPTIMAGENAME: String? = null
    var ZREL_AUTO: Int = 0
    var ZREL_SERVICETYPE: Int = 0
    var ZSPLITTYPE: Int = 0
    override var ZlOG_TYPE: Int = 1
}
