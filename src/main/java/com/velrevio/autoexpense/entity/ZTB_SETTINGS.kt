/*
 * Mutable record for one settings row, with no logic of its own, so callers read and assign its
 * fields directly. Int fields start at 0, so an unset value and a stored zero look the same, while
 * the other fields start as null.
 */
package com.velrevio.autoexpense.entity

class ZTB_SETTINGS:ZTB_BASE() {
    var zBADGEON: Int = 0

    var zFUELECONOMYDIGITALDECIMAL: Int = 0

    var zFUELECONOMYUNIT: Int = 0

    var zFUELPRICEDIGITALDECIMAL: Int = 0

    var zFUELUNIT: Int = 0

    var zFUELVOLUMEDIGITALDECIMAL: Int = 0

    var zODOMETERDIGITALDECIMAL: Int = 0

    var zODOMETERUNIT: Int = 0

    var zCOSTDIGITALDECIMAL: Int = 0

    var zREL_CURRENTAUTO: Int = 0

    /**
     * Only this field, zATTRIBUTE1 and zATTRIBUTE2 hold bytes; the other attribute slots hold
     * text.
     */
    var zATTRIBUTE: ByteArray? = null

    var zATTRIBUTE10: String? = null

    var zATTRIBUTE11: String? = null

    var zATTRIBUTE12: String? = null

    var zATTRIBUTE13: String? = null

    var zATTRIBUTE4: String? = null

    var zATTRIBUTE5: String? = null

    var zATTRIBUTE6: String? = null

    var zATTRIBUTE7: String? = null

    var zATTRIBUTE8: String? = null

    var zATTRIBUTE9: String? = null

    var zATTRIBUTE1: ByteArray? = null

    var zATTRIBUTE2: ByteArray? = null

    var zATTRIBUTE3: String? = null

    var zHOMECURRENCY: String? = null

    var zHOMECURRENCYID: String? = null

    var zCREATEDATE: Double? = null
}
