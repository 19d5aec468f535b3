/*
 * Models an other-expense log row that extends the shared log base with attribute slots, display
 * order, notes, a receipt image name and several integer relation fields.
 */
package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_OTHER :ZTB_LOGBASE() {

    var zATTRIBUTE : ByteArray ?= null
    var zATTRIBUTE1 : ByteArray ?= null
    var zATTRIBUTE2 : ByteArray ?= null
    var zATTRIBUTE3 : ByteArray ?= null
    var zATTRIBUTE4 : ByteArray ?= null
    var zATTRIBUTE5 : Blob ?= null
    var zATTRIBUTE6 : Blob ?= null
    var zATTRIBUTE7 : Blob ?= null
    var zATTRIBUTE8 : Blob ?= null
    var zATTRIBUTE9 : Blob ?= null
    var zCREATEDATE : Double ?=null
    var zCURRENTODOMETERUNIT : Int = 0
    override var zDATE : Double ?=null
    var zDISPLAYORDER : Int = 0
    var zNOTESTRING : String ?= null
    override var zODOMETER : Double = 0.0
    var zRECEIPTIMAGENAME : String ?= null
    var zREL_AUTO : Int = 0
    var zREL_ODOMETER : Double = 0.0
    var zREL_OTHERTYPE : Int = 0
    /**
     * Overrides the base default of 0 with 3, the type code given for other entries in the base
     * class.
     */
    override var zlOG_TYPE : Int = 3
}
