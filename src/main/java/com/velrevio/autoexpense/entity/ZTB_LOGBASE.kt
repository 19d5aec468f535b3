/*
 * Declares the fields shared by log entries: an overridable type code, odometer, date and cost,
 * plus raw text values and per-field flags used during import.
 */
package com.velrevio.autoexpense.entity

open class ZTB_LOGBASE : ZTB_BASE(){

    open var zlOG_TYPE = 0  //0 为 加油，1为 service 2 为invoice 3为 other
    open var zODOMETER = 0.0
    open var zDATE : Double ?=null
    open var zCOST  = 0.0

    //导入使用
    var visibleFlag = true

    /**
     * Raw imported text for each field, starting empty.
     */
    var importName:String ="";
    var importDate:String = "";
    var importOdomter:String ="";
    var importType:String ="";
    var importCost :String ="";

    var importNameFlag:Boolean =false;
    var importDateFlag:Boolean =false;
    var importOdomterFlag:Boolean =false;
    var importCostFlag:Boolean =false;
    var importFuelFlag:Boolean =false;
    var importPriceFlag:Boolean =false;

}
