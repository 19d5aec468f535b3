package com.velrevio.autoexpense.entity

import java.sql.Blob

/**
 * Log entry of kind "other"; ZREL_OTHERTYPE links it to a ZTB_OTHERTYPE row.
 */
class ZTB_OTHER :ZTB_LOGBASE() {

    var ZATTRIBUTE : ByteArray ?= null
    var ZATTRIBUTE1 : ByteArray ?= null
    var ZATTRIBUTE2 : ByteArray ?= null
    var ZATTRIBUTE3 : ByteArray ?= null
    var ZATTRIBUTE4 : ByteArray ?= null
    var ZATTRIBUTE5 : Blob ?= null
    var ZATTRIBUTE6 : Blob ?= null
    var ZATTRIBUTE7 : Blob ?= null
    var ZATTRIBUTE8 : Blob ?= null
    var ZATTRIBUTE9 : Blob ?= null
    /**
     * Nullable; null means no creation time was recorded.
     */
    var ZCREATEDATE : Double ?=null
    var ZCURRENTODOMETERUNIT : Int = 0
    override var ZDATE : Double ?=null
    var ZDISPLAYORDER : Int = 0
    var ZNOTESTRING : String ?= null
    override var ZODOMETER : Double = 0.0
    var ZRECEIPTIMAGENAME : String ?= null
    var ZREL_AUTO : Int = 0
    var ZREL_ODOMETER : Double = 0.0
    var ZREL_OTHERTYPE : Int = 0
    /**
     * Fixed at 3 so this entry always reports the "other" log kind unless reassigned.
     */
    override var ZlOG_TYPE : Int = 3
}
