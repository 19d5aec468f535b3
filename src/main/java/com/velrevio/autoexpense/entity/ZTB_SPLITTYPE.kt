/*
 * Mutable record for one split-type row, with no logic of its own. Int and amount fields start at
 * zero; the attribute, name and create-date fields start as null.
 */
package com.velrevio.autoexpense.entity

import java.sql.Blob

class ZTB_SPLITTYPE:ZTB_BASE() {

    var zDISPLAYORDER: Int = 0

    var zREL_REPAIR: Int = 0

    var zREL_REPAIRTYPE: Int = 0

    var zREL_SERVICE: Int = 0

    var zREL_SERVICETYPE: Int = 0

    /**
     * zATTRIBUTE2 through zATTRIBUTE9 are java.sql.Blob handles, unlike the String slots
     * zATTRIBUTE and zATTRIBUTE1.
     */
    var zATTRIBUTE2: Blob? = null

    var zATTRIBUTE3: Blob? = null

    var zATTRIBUTE4: Blob? = null

    var zATTRIBUTE5: Blob? = null

    var zATTRIBUTE6: Blob? = null

    var zATTRIBUTE7: Blob? = null

    var zATTRIBUTE8: Blob? = null

    var zATTRIBUTE9: Blob? = null

    var zATTRIBUTE1: String? = null

    var zAMOUNT: Double = 0.0

    var zATTRIBUTE: String? = null

    var zTYPENAME: String? = null

    var zCREATEDATE: Double? = null
}
