/*
 * Carries mutable values in public properties, with no logic or validation of its own, on top of
 * ZTB_BASE.
 */
package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_DATEFORMATCOMPONENTCUSTOM : ZTB_BASE() {

    /**
     * Unlike the Int fields, which start at 0, this one starts as null, so readers must handle the
     * unset case.
     */
    var zATTRIBUTE: Long? = null
    var zATTRIBUTE1: Int = 0
    var zATTRIBUTE2: Int = 0
    var zATTRIBUTE3: Double = 0.0
    var zATTRIBUTE4: Blob? = null
    var zATTRIBUTE5: Blob? = null
    var zATTRIBUTE6: Blob? = null
    var zATTRIBUTE7: Blob? = null
    var zATTRIBUTE8: String? = null
    var zATTRIBUTE9: String? = null
    var zCOMPONENTTYPE: Int = 0
    var zCOMPONENTVALUE: Int = 0
    var zCONNECTORSTRING: String? = null
    var zCREATEDATE: Double? = null
    var zDISPLAYORDER: Int = 0
    var zREL_DATEFORMAT: Int = 0
    var zSIGNVALUE: Int = 0

}
