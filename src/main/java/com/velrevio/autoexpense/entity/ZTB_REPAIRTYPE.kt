/*
 * Mutable record on ZTB_BASE holding ten nullable Blob fields, a nullable creation value, a
 * display order and a type name, all plain vars without logic.
 */
package com.velrevio.autoexpense.entity

class ZTB_REPAIRTYPE : ZTB_BASE() {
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
    var zDISPLAYORDER: Int=0
    var zTYPENAME:String?=null
}
