package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_REMINDER : ZTB_BASE() {

    var ZATTRIBUTE : String ?= null
    var ZATTRIBUTE1  : String ?= null
    var ZATTRIBUTE2 : Int = 0
    var ZATTRIBUTE3 : Int = 0
    var ZATTRIBUTE4 : Blob ?= null
    var ZATTRIBUTE5 : Blob ?= null
    var ZATTRIBUTE6 : Blob ?= null
    var ZATTRIBUTE7 : Blob ?= null
    var ZATTRIBUTE8 : Blob ?= null
    var ZATTRIBUTE9 : Blob ?= null
    var ZCURRENTODOMETERUNIT : Int = 0
    var ZDAYSBEFORE : Int = 0
    var ZDISTANCEBEFORE : Double = 0.0
    /**
     * Stored as Int, not Boolean, so 0 and nonzero act as the switch.
     */
    var ZENABLE : Int = 0
    var ZREL_AUTO : Int = 0
    /**
     * Nullable because a reminder may have no previous service linked yet.
     */
    var ZREL_LASTSERVICE : Int? = null
    var ZREL_SERVICETYPE : Int = 0
    var ZREMINDERIGNORED : Int = 0
    var ZREMINDERTIME : Double ?= null
}
