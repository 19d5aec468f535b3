package com.velrevio.autoexpense.entity

import java.sql.Blob

/**
 * A fuel type definition; ZREL_FUELTYPE in fuel entries refers to it.
 */
class ZTB_FUELTYPE : ZTB_BASE() {
    var ZATTRIBUTE: Blob? = null
    var ZATTRIBUTE1: Blob? = null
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
    var ZDISPLAYORDER: Int = 0
    /**
     * Price stored per type, in the unit given by ZCURRENTFUELUNIT; defaults to zero.
     */
    var ZFUELPRICE: Double = 0.0
    var ZMODIFYDATE: Double? = null
    var ZTYPEFORSYSTEM: Int = 0
    var ZTYPENAME: String? = null

}
