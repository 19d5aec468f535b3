/*
 * Holds a reminder row with relation fields, lead limits in days and distance, enable and ignored
 * states stored as Int, and a nullable reminder time.
 */
package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_REMINDER : ZTB_BASE() {

    var zATTRIBUTE : String ?= null
    var zATTRIBUTE1  : String ?= null
    var zATTRIBUTE2 : Int = 0
    var zATTRIBUTE3 : Int = 0
    var zATTRIBUTE4 : Blob ?= null
    var zATTRIBUTE5 : Blob ?= null
    var zATTRIBUTE6 : Blob ?= null
    var zATTRIBUTE7 : Blob ?= null
    var zATTRIBUTE8 : Blob ?= null
    var zATTRIBUTE9 : Blob ?= null
    var zCURRENTODOMETERUNIT : Int = 0
    var zDAYSBEFORE : Int = 0
    var zDISTANCEBEFORE : Double = 0.0
    var zENABLE : Int = 0
    var zREL_AUTO : Int = 0
    /**
     * This is the only relation field here that can be null.
     */
    var zREL_LASTSERVICE : Int? = null
    var zREL_SERVICETYPE : Int = 0
    var zREMINDERIGNORED : Int = 0
    var zREMINDERTIME : Double ?= null
}
