package com.velrevio.autoexpense.entity

import java.sql.Blob

/**
 * A fuel log entry; ZDATE, ZODOMETER and ZlOG_TYPE override the shared log base so entries of
 * different kinds can be handled together.
 */
class ZTB_FUEL : ZTB_LOGBASE() {
    /**
     * Unlike the other attribute slots, these two hold raw bytes instead of Blob.
     */
    var ZATTRIBUTE: ByteArray? = null
    var ZATTRIBUTE1: ByteArray? = null
    var ZATTRIBUTE10: Blob? = null
    var ZATTRIBUTE11: Blob? = null
    var ZATTRIBUTE12: Blob? = null
    var ZATTRIBUTE2: Blob? = null
    var ZATTRIBUTE3: Blob? = null
    var ZATTRIBUTE4: Blob? = null
    var ZATTRIBUTE5: Blob? = null
    var ZATTRIBUTE6: Blob? = null
    var ZATTRIBUTE7: Blob? = null
    var ZATTRIBUTE8: Blob? = null
    var ZATTRIBUTE9: Blob? = null
    var ZCREATEDATE: Double? = null
    var ZCURRENTFUELUNIT: Int = 0
    var ZCURRENTODOMETERUNIT: Int = 0
    override var ZDATE: Double? = null
    var ZDISPLAYORDER: Int = 0
    /**
     * Kept separately from ZODOMETER; the unit fields record which units these amounts were
     * entered in.
     */
    var ZDISTANCE: Double = 0.0
    var ZFUELCHARGE: Double = 0.0
    var ZFUELPRICE: Double = 0.0
    var ZNOTESTRING: String? = null
    override var ZODOMETER: Double = 0.0
    var ZRECEIPTIMAGENAME: String? = null
    var ZREL_AUTO: Int = 0
    var ZREL_FUELTYPE: Int = 0
    var ZREL_ZFUELCHARGE: Double = 0.0
    var ZREL_ZODOMETER: Double = 0.0
    var ZREMAINING: Double = 0.0
    /**
     * Int flag; zero is the default when unset.
     */
    var ZREMAININGUNKNOWN: Int = 0
    var ZRESET: Int = 0
    var ZTANKSTATUS: Int = 0
    override var ZlOG_TYPE: Int = 0
    var zRELREMAINING: Double = 0.0

}
