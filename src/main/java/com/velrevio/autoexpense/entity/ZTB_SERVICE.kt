/*
 * Mutable record extending ZTB_LOGBASE with the same shape as ZTB_REPAIR, except that
 * zREL_SERVICETYPE replaces zREL_REPAIRTYPE, there is no zATTRIBUTE10 or zATTRIBUTE11, and the log
 * type defaults differently.
 */
package com.velrevio.autoexpense.entity

class ZTB_SERVICE : ZTB_LOGBASE() {
    var zATTRIBUTE: String? = null
    var zATTRIBUTE1: String? = null
    var zATTRIBUTE2: java.sql.Blob? = null
    var zATTRIBUTE3: java.sql.Blob? = null
    var zATTRIBUTE4: java.sql.Blob? = null
    var zATTRIBUTE5: java.sql.Blob? = null
    var zATTRIBUTE6: java.sql.Blob? = null
    var zATTRIBUTE7: java.sql.Blob? = null
    var zATTRIBUTE8: java.sql.Blob? = null
    var zATTRIBUTE9: java.sql.Blob? = null
    var zCREATEDATE: Double? = null
    var zCURRENTODOMETERUNIT: Int = 0
    override var zDATE: Double? = null
    var zDISPLAYORDER: Int = 0
    var zNICKNAME: String? = null
    var zNOTESTRING: String? = null
    override var zODOMETER: Double = 0.0
    var zRECEIPTIMAGENAME: String? = null
    /**
     * Int fields default to 0 rather than null, so an unset value reads the same as a stored 0.
     */
    var zREL_AUTO: Int = 0
    var zREL_SERVICETYPE: Int = 0
    var zSPLITTYPE: Int = 0
    override var zlOG_TYPE: Int = 1
}
