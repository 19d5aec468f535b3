/*
 * Stores mutable values in public properties with no logic. As a subclass of ZTB_LOGBASE it
 * overrides zDATE, zODOMETER and zlOG_TYPE, so the supertype must declare them open or abstract.
 * Reads through a ZTB_LOGBASE reference therefore reach the properties declared here.
 */
package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_FUEL : ZTB_LOGBASE() {
    /**
     * zATTRIBUTE and zATTRIBUTE1 are in-memory ByteArray values, while the other attribute fields
     * are java.sql.Blob values.
     */
    var zATTRIBUTE: ByteArray? = null
    var zATTRIBUTE1: ByteArray? = null
    var zATTRIBUTE10: Blob? = null
    var zATTRIBUTE11: Blob? = null
    var zATTRIBUTE12: Blob? = null
    var zATTRIBUTE2: Blob? = null
    var zATTRIBUTE3: Blob? = null
    var zATTRIBUTE4: Blob? = null
    var zATTRIBUTE5: Blob? = null
    var zATTRIBUTE6: Blob? = null
    var zATTRIBUTE7: Blob? = null
    var zATTRIBUTE8: Blob? = null
    var zATTRIBUTE9: Blob? = null
    var zCREATEDATE: Double? = null
    var zCURRENTFUELUNIT: Int = 0
    var zCURRENTODOMETERUNIT: Int = 0
    override var zDATE: Double? = null
    var zDISPLAYORDER: Int = 0
    var zDISTANCE: Double = 0.0
    var zFUELCHARGE: Double = 0.0
    var zFUELPRICE: Double = 0.0
    var zNOTESTRING: String? = null
    override var zODOMETER: Double = 0.0
    var zRECEIPTIMAGENAME: String? = null
    var zREL_AUTO: Int = 0
    var zREL_FUELTYPE: Int = 0
    var zREL_ZFUELCHARGE: Double = 0.0
    var zREL_ZODOMETER: Double = 0.0
    var zREMAINING: Double = 0.0
    var zREMAININGUNKNOWN: Int = 0
    var zRESET: Int = 0
    var zTANKSTATUS: Int = 0
    override var zlOG_TYPE: Int = 0
    var zRELREMAINING: Double = 0.0

}
