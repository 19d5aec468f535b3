package com.velrevio.autoexpense.entity

import java.sql.Blob

/**
 * ZATTRIBUTE2 to ZATTRIBUTE9 use java.sql.Blob, unlike ZATTRIBUTE1 and ZATTRIBUTE, which are
 * strings.
 */
class ZTB_SPLITTYPE:ZTB_BASE() {

    var ZDISPLAYORDER: Int = 0

    var ZREL_REPAIR: Int = 0

    var ZREL_REPAIRTYPE: Int = 0

    var ZREL_SERVICE: Int = 0

    var ZREL_SERVICETYPE: Int = 0

    var ZATTRIBUTE2: Blob? = null

    var ZATTRIBUTE3: Blob? = null

    var ZATTRIBUTE4: Blob? = null

    var ZATTRIBUTE5: Blob? = null

    var ZATTRIBUTE6: Blob? = null

    var ZATTRIBUTE7: Blob? = null

    var ZATTRIBUTE8: Blob? = null

    var ZATTRIBUTE9: Blob? = null

    var ZATTRIBUTE1: String? = null

    /**
     * Defaults to 0.0, so an unset amount reads as zero rather than null.
     */
    var ZAMOUNT: Double = 0.0

    var ZATTRIBUTE: String? = null

    var ZTYPENAME: String? = null

    var ZCREATEDATE: Double? = null
}
