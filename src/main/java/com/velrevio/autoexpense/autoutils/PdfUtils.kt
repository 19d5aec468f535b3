package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.text.TextPaint
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import java.text.SimpleDateFormat

class PdfUtils {
    var mySqliteOpenHelper: MySqliteOpenHelper
    var context: Context
    var startTime = 0L
    var endTime = 0L
    var sendFlag = false
    var pageHeight = 0f
    /**
     * The lateinit fields below have no value after construction. Each must be assigned before its
     * first read, or Kotlin throws UninitializedPropertyAccessException.
     */
    lateinit var dateFormat: SimpleDateFormat
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    /**
     * Fixed palette of 18 colours. Code that picks a colour by index must stay within this size.
     */
    private var colorList = arrayListOf(
            Color.rgb( 248, 191, 98),
            Color.rgb( 169, 101, 238),
            Color.rgb( 127, 234, 198),
            Color.rgb( 101, 153, 239),
            Color.rgb( 214, 114, 234),
            Color.rgb( 94, 217, 217),
            Color.rgb( 232, 79, 101),
            Color.rgb( 122, 211, 71),
            Color.rgb( 235, 132, 80),
            Color.rgb( 159, 146, 127),
            Color.rgb( 121, 125, 234),
            Color.rgb( 252, 99, 124),
            Color.rgb( 176, 90, 238) ,
            Color.rgb( 164, 232, 84),
            Color.rgb( 96, 204, 226) ,
            Color.rgb( 248, 218, 108),
            Color.rgb( 99, 231, 186) ,
            Color.rgb( 123, 198, 236)
    )
    lateinit var circlePaint: Paint
    lateinit var mPaint: TextPaint
    var pageNum = 0
    lateinit var fuelNameList: ArrayList<String>
    lateinit var typeItemList: ArrayList<Int>
    lateinit var placeholderArray: Array<String>
    lateinit var costKmList: ArrayList<Double>
    lateinit var zFuelEconomyList: ArrayList<Double>
    var zfueleconomyunit = 0
    var costKm = 0.0
    var serviceCost = 0.0
    var fuelCost = 0.0
    var repairCost = 0.0
    var otherCost = 0.0
    var zFuelEconomy = 0.0
    var fuelEcononmyUnit = ""
    var fuelUnit = ""
    var fuelUnitName = ""
    var volumeUnit = ""
    var moneyUnit = ""
    var odomterUnit = ""
    var isFuel = true
    var startX = 30f
    var endX = 582f
    var onePageHeight = 732f
    var costSize = 0
    var fuelEconomyListSize = 0
    lateinit var pdfCanvas: Canvas
    var dataHeight = 0f
    var readingDecimal = 2
    var consumptionDecimal = 2

    internal lateinit var pageInfo: PdfDocument.PageInfo
    internal lateinit var document: PdfDocument
    /**
     * Stays null until a page has been started, so callers must null-check it rather than assume a
     * page is open.
     */
    internal var page: PdfDocument.Page? = null

    /**
     * Only stores the helper, context, time range and send flag. No database reads or PDF setup
     * happen here.
     */
    constructor(mySqliteOpenHelper: MySqliteOpenHelper, context: Context, startTime:Long, endTime: Long, sendFlag: Boolean) {
        this.mySqliteOpenHelper = mySqliteOpenHelper
        this.context = context
        this.startTime = startTime
        this.endTime = endTime
        this.sendFlag = sendFlag
    }

    /*燃料单位换算*/
    fun fuelTransformation(id: Int): Double {
        var fuelTrans = 0.0
        fuelTrans = if (id==1){
            3.785215
        } else{
            4.546
        }
        return fuelTrans
    }
}
