package com.velrevio.autoexpense.entity

/*车型档案
*/

class ZTB_AUTO : ZTB_BASE() {
    /*INTEGER  */
    var ZDISPLAYORDER = 0

    /*INTEGER  */
    var ZCURRENTODOMETERUNIT = 0
    var ZCURRENTFUELUNIT = 0

    /*0公升/美加仑 1英加仑 */
    var ZNUMOFOILSCALE = 0
    var ZAUTONAME: String? = null
    var ZMAKE: String? = null //品牌

    var ZMODAL: String? = null //车型

    var ZENGINETYPE: String? = null //引擎类型

    var ZENGINECC: String? = null //引擎CC

    var ZDISPLACEMENT: String? = null //气缸数

    var ZYEAR: String? = null //年份

    var ZNOTE: String? = null//备注

    var ZICONNAME: String? = null //图标文件名

    var ZPLATES: String? = null //牌照号码

    var ZTIRESIZE: String? = null

    var ZTIREPRESSUREFRONT: String? = null
    var ZTIREPRESSUREREAR: String? = null

    var ZVIN: String? = null

    var ZODOMETER = 0.0 //里程表
    var ZOILVOLUME = 0.0 //油量表

    var ZPURCHASEPRICE = 0.0 //购车金额
    var ZTAXES = 0.0

    var ZCURRENCYID: String? = null
    var ZCURRENCY: String? = null//币种

    /**
     * Only 1 means a full tank; every other value, including the default 0, counts as not full.
     */
    var ZFUELREMAINING = 0//1全满,0未满

    /**
     * Nullable unlike the Double fields above, which default to 0.0; callers must handle a missing
     * date.
     */
    var ZCREATEDATE: Double? = null
    /**
     * Nullable yet set to 0, so a fresh object has 0 here and null only when explicitly assigned.
     */
    var ZREL_SETTINGS: Int? = 0

    //备用
    var ZATTRIBUTE: ByteArray? = null
    var ZATTRIBUTE1: ByteArray? = null
    var ZATTRIBUTE2: ByteArray? = null
    var ZATTRIBUTE3: ByteArray? = null
    var ZATTRIBUTE4: ByteArray? = null
    var ZATTRIBUTE5: String? = null
    var ZATTRIBUTE6: String? = null
    var ZATTRIBUTE7: String? = null
    var ZATTRIBUTE8: String? = null
    var ZATTRIBUTE9: String? = null
    var ZATTRIBUTE10: String? = null
    var ZATTRIBUTE11: String? = null
    var ZATTRIBUTE12: String? = null
    var ZATTRIBUTE13: String? = null
    var ZATTRIBUTE14: String? = null


    var ZREL_OILVOLUME = 0.0
}
