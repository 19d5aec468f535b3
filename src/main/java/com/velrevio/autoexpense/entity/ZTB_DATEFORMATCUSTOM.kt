/*
 * Keeps mutable values in public properties with no logic, extending ZTB_BASE. Its ten attribute
 * fields have the same names and types as those in ZTB_DATEFORMATCOMPONENTCUSTOM.
 */
package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_DATEFORMATCUSTOM : ZTB_BASE() {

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
    var zCREATEDATE: Double? = null
    var zDATEFORMATSTYLE: Int = 0
    var zMODALFORSYSTEM: Int = 0
    var zTIMEFORMATSTYLE: Int = 0

}
