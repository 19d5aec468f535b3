package com.velrevio.autoexpense.entity

import java.sql.Blob

/**
 * User-defined category for "other" log entries, listed in ZDISPLAYORDER order.
 */
class ZTB_OTHERTYPE :ZTB_BASE(){

    var ZATTRIBUTE : Blob ?= null
    var ZATTRIBUTE1 : Blob ?= null
    var ZATTRIBUTE2 : Blob ?= null
    var ZATTRIBUTE3 : Blob ?= null
    var ZATTRIBUTE4 : Blob ?= null
    var ZATTRIBUTE5 : Blob ?= null
    var ZATTRIBUTE6 : Blob ?= null
    var ZATTRIBUTE7 : Blob ?= null
    var ZATTRIBUTE8 : Blob ?= null
    var ZATTRIBUTE9 : Blob ?= null
    var ZCREATEDATE : Double ?= null
    var ZDISPLAYORDER : Int = 0
    /**
     * ZICONINDEX and ZICONNAME both identify the icon; either may be set.
     */
    var ZICONINDEX : Int = 0
    var ZICONNAME : String ?= null
    var ZTYPENAME : String ?= null
}
