/*
 * Holds one vehicle record as plain mutable properties and inherits the z_ENT, z_OPT and z_PK keys
 * from ZTB_BASE. The fields hold the vehicle's text details (make, model, engine, tires, plates
 * and VIN), odometer and fuel figures, purchase price, taxes, currency and a creation timestamp.
 * Unlike the category types, it has no parcelling or other behaviour of its own, so callers read
 * and assign its properties directly.
 */
package com.velrevio.autoexpense.entity

/*车型档案
*/

class ZTB_AUTO : ZTB_BASE() {
    /*INTEGER  */
    var zDISPLAYORDER = 0

    /*INTEGER  */
    var zCURRENTODOMETERUNIT = 0
    var zCURRENTFUELUNIT = 0

    /*0公升/美加仑 1英加仑 */
    var zNUMOFOILSCALE = 0
    var zAUTONAME: String? = null
    var zMAKE: String? = null //品牌

    var zMODAL: String? = null //车型

    var zENGINETYPE: String? = null //引擎类型

    var zENGINECC: String? = null //引擎CC

    var zDISPLACEMENT: String? = null //气缸数

    var zYEAR: String? = null //年份

    var zNOTE: String? = null//备注

    var zICONNAME: String? = null //图标文件名

    var zPLATES: String? = null //牌照号码

    var zTIRESIZE: String? = null

    var zTIREPRESSUREFRONT: String? = null
    var zTIREPRESSUREREAR: String? = null

    var zVIN: String? = null

    var zODOMETER = 0.0 //里程表
    var zOILVOLUME = 0.0 //油量表

    var zPURCHASEPRICE = 0.0 //购车金额
    var zTAXES = 0.0

    var zCURRENCYID: String? = null
    var zCURRENCY: String? = null//币种

    var zFUELREMAINING = 0//1全满,0未满

    /**
     * Nullable Double, like the creation dates of the category entities.
     */
    var zCREATEDATE: Double? = null
    /**
     * Nullable, but it starts at 0 rather than null.
     */
    var zREL_SETTINGS: Int? = 0

    //备用
    var zATTRIBUTE: ByteArray? = null
    var zATTRIBUTE1: ByteArray? = null
    var zATTRIBUTE2: ByteArray? = null
    var zATTRIBUTE3: ByteArray? = null
    var zATTRIBUTE4: ByteArray? = null
    var zATTRIBUTE5: String? = null
    var zATTRIBUTE6: String? = null
    var zATTRIBUTE7: String? = null
    var zATTRIBUTE8: String? = null
    var zATTRIBUTE9: String? = null
    var zATTRIBUTE10: String? = null
    var zATTRIBUTE11: String? = null
    var zATTRIBUTE12: String? = null
    var zATTRIBUTE13: String? = null
    var zATTRIBUTE14: String? = null


    var zREL_OILVOLUME = 0.0
}
