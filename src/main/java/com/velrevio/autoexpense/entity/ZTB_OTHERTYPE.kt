/*
 * Holds a type row with a type name, icon index and icon name, display order, a nullable creation
 * date and ten nullable Blob attribute slots.
 */
package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_OTHERTYPE :ZTB_BASE(){

    var zATTRIBUTE : Blob ?= null
    var zATTRIBUTE1 : Blob ?= null
    var zATTRIBUTE2 : Blob ?= null
    var zATTRIBUTE3 : Blob ?= null
    var zATTRIBUTE4 : Blob ?= null
    var zATTRIBUTE5 : Blob ?= null
    var zATTRIBUTE6 : Blob ?= null
    var zATTRIBUTE7 : Blob ?= null
    var zATTRIBUTE8 : Blob ?= null
    var zATTRIBUTE9 : Blob ?= null
    var zCREATEDATE : Double ?= null
    var zDISPLAYORDER : Int = 0
    var zICONINDEX : Int = 0
    var zICONNAME : String ?= null
    var zTYPENAME : String ?= null
}
