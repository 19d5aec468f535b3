/*
 * Exposes mutable values as public properties with no logic, extending ZTB_BASE.
 */
package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_FUELTYPE : ZTB_BASE() {
    var zATTRIBUTE: Blob? = null
    var zATTRIBUTE1: Blob? = null
    var zATTRIBUTE2: Blob? = null
    var zATTRIBUTE3: Blob? = null
    var zATTRIBUTE4: Blob? = null
    var zATTRIBUTE5: Blob? = null
    var zATTRIBUTE6: Blob? = null
    var zATTRIBUTE7: Blob? = null
    var zATTRIBUTE8: Blob? = null
    var zATTRIBUTE9: Blob? = null
    /**
     * Unlike zFUELPRICE, which starts at 0.0 so that an unset price looks like a zero one, this
     * field and zMODIFYDATE start as null.
     */
    var zCREATEDATE: Double? = null
    var zCURRENTFUELUNIT: Int = 0
    var zDISPLAYORDER: Int = 0
    var zFUELPRICE: Double = 0.0
    var zMODIFYDATE: Double? = null
    var zTYPEFORSYSTEM: Int = 0
    var zTYPENAME: String? = null

}
