package com.velrevio.autoexpense.entity

import java.sql.Blob

/**
 * One row of a date format component; rows whose ZREL_DATEFORMAT matches a format are assembled in
 * ZDISPLAYORDER order.
 */
class ZTB_DATEFORMATCOMPONENTCUSTOM : ZTB_BASE() {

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
    var ZCOMPONENTTYPE: Int = 0
    var ZCOMPONENTVALUE: Int = 0
    var ZCONNECTORSTRING: String? = null
    /**
     * Nullable unlike the Int columns, so a row may carry no creation time; a null here is
     * distinct from zero.
     */
    var ZCREATEDATE: Double? = null
    var ZDISPLAYORDER: Int = 0
    var ZREL_DATEFORMAT: Int = 0
    var ZSIGNVALUE: Int = 0

}
