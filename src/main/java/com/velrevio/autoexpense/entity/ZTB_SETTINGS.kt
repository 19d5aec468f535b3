package com.velrevio.autoexpense.entity

/**
 * Plain field holder; every numeric field defaults to 0 and every text, blob and date field to
 * null until set. ZATTRIBUTE, ZATTRIBUTE1 and ZATTRIBUTE2 are raw bytes while the other attributes
 * are strings.
 */
class ZTB_SETTINGS:ZTB_BASE() {
    var ZBADGEON: Int = 0

    var ZFUELECONOMYDIGITALDECIMAL: Int = 0

    var ZFUELECONOMYUNIT: Int = 0

    var ZFUELPRICEDIGITALDECIMAL: Int = 0

    var ZFUELUNIT: Int = 0

    var ZFUELVOLUMEDIGITALDECIMAL: Int = 0

    var ZODOMETERDIGITALDECIMAL: Int = 0

    var ZODOMETERUNIT: Int = 0

    var ZCOSTDIGITALDECIMAL: Int = 0

    /**
     * Holds an integer reference rather than an object, so a default of 0 must be handled by
     * readers.
     */
    var ZREL_CURRENTAUTO: Int = 0

    var ZATTRIBUTE: ByteArray? = null

    var ZATTRIBUTE10: String? = null

    var ZATTRIBUTE11: String? = null

    var ZATTRIBUTE12: String? = null

    var ZATTRIBUTE13: String? = null

    var ZATTRIBUTE4: String? = null

    var ZATTRIBUTE5: String? = null

    var ZATTRIBUTE6: String? = null

    var ZATTRIBUTE7: String? = null

    var ZATTRIBUTE8: String? = null

    var ZATTRIBUTE9: String? = null

    var ZATTRIBUTE1: ByteArray? = null

    var ZATTRIBUTE2: ByteArray? = null

    var ZATTRIBUTE3: String? = null

    var ZHOMECURRENCY: String? = null

    var ZHOMECURRENCYID: String? = null

    var ZCREATEDATE: Double? = null
}
