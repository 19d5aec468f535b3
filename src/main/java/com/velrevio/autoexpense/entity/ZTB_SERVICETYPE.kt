/*
 * Mutable record on ZTB_BASE shaped like ZTB_REPAIRTYPE but adding zCURRENTODOMETERUNIT,
 * zMONTHINTERVAL and zODOMETERINTERVAL; all are plain vars with no logic.
 */
package com.velrevio.autoexpense.entity

class ZTB_SERVICETYPE : ZTB_BASE() {
    var zATTRIBUTE: java.sql.Blob?=null
    var zATTRIBUTE1: java.sql.Blob?=null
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
    var zDISPLAYORDER: Int=0
    /**
     * Both intervals are non-null Ints starting at 0, so an unset interval reads the same as a
     * stored 0.
     */
    var zMONTHINTERVAL: Int=0
    var zODOMETERINTERVAL: Int=0
    var zTYPENAME:String?=null
}
