/*
 * Mutable record extending ZTB_LOGBASE, overriding its date, odometer and log-type members with
 * local defaults; every property is a plain var with no logic, so values are assigned after
 * construction.
 */
package com.velrevio.autoexpense.entity

class ZTB_REPAIR : ZTB_LOGBASE() {
    var zATTRIBUTE:String?=null
    var zATTRIBUTE1:String?=null
    var zATTRIBUTE10: java.sql.Blob?=null
    var zATTRIBUTE11: java.sql.Blob?=null
    var zATTRIBUTE2: java.sql.Blob?=null
    var zATTRIBUTE3: java.sql.Blob?=null
    var zATTRIBUTE4: java.sql.Blob?=null
    var zATTRIBUTE5: java.sql.Blob?=null
    var zATTRIBUTE6: java.sql.Blob?=null
    var zATTRIBUTE7: java.sql.Blob?=null
    var zATTRIBUTE8: java.sql.Blob?=null
    var zATTRIBUTE9: java.sql.Blob?=null
    var zCREATEDATE:Double?=null
    var zCURRENTODOMETERUNIT: Int=0
    override var zDATE: Double?=null
    var zDISPLAYORDER: Int=0
    var zNICKNAME:String?=null
    var zNOTESTRING:String?=null
    override var zODOMETER: Double=0.0
    var zRECEIPTIMAGENAME:String?=null
    var zREL_AUTO: Int=0
    var zREL_REPAIRTYPE: Int=0
    var zSPLITTYPE: Int=0
    /**
     * Defaults to 2, whereas ZTB_SERVICE defaults to 1, so instances of the two subclasses differ
     * here unless reassigned.
     */
    override var zlOG_TYPE: Int=2
}
