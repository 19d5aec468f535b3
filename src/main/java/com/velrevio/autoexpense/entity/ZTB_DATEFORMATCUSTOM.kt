package com.velrevio.autoexpense.entity

import java.sql.Blob

/**
 * Custom date and time format settings, keyed by style numbers rather than pattern strings.
 */
class ZTB_DATEFORMATCUSTOM : ZTB_BASE() {

    var ZATTRIBUTE: Long? = null
    var ZATTRIBUTE1: Int = 0
    var ZATTRIBUTE2: Int = 0
    var ZATTRIBUTE3: Double = 0.0
    var ZATTRIBUTE4: Blob? = null
    var ZATTRIBUTE5: Blob? = null
    var ZATTRIBUTE6: Blob? = null
    var ZATTRIBUTE7: Blob? = null
    var ZATTRIBUTE8: String? = null
    var ZATTRIBUTE9: String? = null
    /**
     * Null means no creation time was stored, not time zero.
     */
    var ZCREATEDATE: Double? = null
    var ZDATEFORMATSTYLE: Int = 0
    var ZMODALFORSYSTEM: Int = 0
    var ZTIMEFORMATSTYLE: Int = 0

}
