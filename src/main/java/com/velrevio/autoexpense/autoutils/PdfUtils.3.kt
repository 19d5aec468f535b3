package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.text.TextUtils
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat
import java.util.ArrayList

/**
 * 用于将数据库中的日志生成Pdf
 */
class PdfUtils {
    private lateinit var context: Context

    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    private var startTime: Long = 0
    private var endTime: Long = 0

    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    private lateinit var mySqliteOpenHelper: MySqliteOpenHelper
    private var zfueleconomyunit: Int = 0

    lateinit var dateFormat: SimpleDateFormat
    private var pageHeight:Float = 0f

    lateinit var mPaint: TextPaint
    lateinit var pdfCanvas: Canvas
    private var moneyUnit: String = ""
    private var fuelUnit: String = ""
    private var fuelUnitName: String = ""
    private var fuelEcononmyUnit: String = ""
    private var isFuel: Boolean = false
    private var startX: Float = 0f
    private var endX: Float = 0f
    private var onePageHeight: Float = 0f

    private fun drawAutoInfo(ztB_AUTO: ZTB_AUTO) {

        this.ztB_AUTO = ztB_AUTO

        // The currency string must hold at least three parts split by "--", and the third part is
        // the symbol. Otherwise this throws an IndexOutOfBoundsException. A null zcurrency throws
        // too.
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]

        // A null zattribute1 or a non-zero plist number means the car uses fuel. Only 0 means a
        // pure electric car.
        if (ztB_AUTO.zATTRIBUTE1 == null || ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() != 0) {
            /**有汽油车**/
            val fuel1 = "gal"
            val fuel2 = context.getString(R.string.L)
            val fuelName1 = context.getString(R.string.Gallon)
            val fuelName2 = context.getString(R.string.Liter)

            isFuel = true
            // A zfuelunit of 0 or 1 gives gallons; any other value gives litres.
            fuelUnit = if (ztB_SETTINGS.zFUELUNIT != 0) {
                when (ztB_SETTINGS.zFUELUNIT) {
                    1 -> fuel1
                    else -> fuel2
                }
            } else fuel1
            fuelUnitName = if (ztB_SETTINGS.zFUELUNIT != 0) {
                when (ztB_SETTINGS.zFUELUNIT) {
                    1 -> fuelName1
                    else -> fuelName2
                }
            } else fuelName1

            val fuelEcnoArray = context.resources.getStringArray(R.array.fuelEcononmyArray)
            zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT
            // zfueleconomyunit indexes the string array directly. A value outside the array
            // throws.
            fuelEcononmyUnit = fuelEcnoArray[zfueleconomyunit]

        } else {
            /**纯电动车**/
            isFuel = false
            val fuelEcnoArray = context.resources.getStringArray(R.array.energrArray)
            zfueleconomyunit = 0
            if (ztB_SETTINGS.zATTRIBUTE != null) {
                // The energy unit index comes from the settings plist. It stays 0 when there is no
                // attribute.
                zfueleconomyunit = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE!!).toInt()
            }
            fuelEcononmyUnit = fuelEcnoArray[zfueleconomyunit]
            fuelUnit = "kW.h"
        }
        // Keeps only records whose date lies within [startTime, endTime], ends included. A record
        // with a null zdate throws. The query asks the helper to order by ZDATE.
        tbFuelList = ArrayList(mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZDATE", 1).filter {
            startTime <= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!) <= endTime
        })
        tbServiceList = ArrayList(mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 1).filter {
            startTime <= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!) <= endTime
        })
        tbRepairList = ArrayList(mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 1).filter {
            startTime <= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!) <= endTime
        })
        tbOtherList = ArrayList(mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, "ZDATE", 1).filter {
            startTime <= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!) <= endTime
        })

        // 汽车名称 时间





        /*******************第一行，**************************/
        mPaint.textSize = 12f
        mPaint.color = context.resources.getColor(R.color.colorBlue)
        val autoNamestr = StringBuilder()
        // First line: car name followed by the date range of the report.
        autoNamestr.append(ztB_AUTO.zAUTONAME + ": ")
        autoNamestr.append("${dateFormat.format(startTime)} - ${dateFormat.format(endTime)}")
        val autoNameWH = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
        /** 超出一页高度时换页 **/
        if (pageHeight + autoNameWH[1] > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.textSize = 12f
            mPaint.color = context.resources.getColor(R.color.colorBlue)
        }
        pdfCanvas.drawText(autoNamestr.toString(), startX, autoNameWH[1].toFloat(), mPaint)
        // Each line is drawn at y = its own text height and the canvas is then moved down, so the
        // next line starts again at y = 0 of the translated canvas. pageHeight tracks the same
        // amount so the page-break test matches what is really drawn.
        pdfCanvas.translate(0f, 0f + autoNameWH[1] + 10f)
        pageHeight += autoNameWH[1] + 10f
        autoNamestr.clear()


        /*******************第二行，**************************/
        mPaint.textSize = 10f
        mPaint.color = context.resources.getColor(R.color.colorSetText)
        autoNamestr.append(context.getString(R.string.Autoinfo) + " " + ztB_AUTO.zAUTONAME)
        // The make/model/year part is added only when at least one of them is non-empty.
        if (!TextUtils.isEmpty(ztB_AUTO.zMAKE) || !TextUtils.isEmpty(ztB_AUTO.zMODAL) || !TextUtils.isEmpty(ztB_AUTO.zYEAR)) {
            autoNamestr.append(" - ")
            when {
                !TextUtils.isEmpty(ztB_AUTO.zMAKE) && (!TextUtils.isEmpty(ztB_AUTO.zMODAL) || !TextUtils.isEmpty(ztB_AUTO.zYEAR)) -> {
                    /** 品牌**/
                    autoNamestr.append(ztB_AUTO.zMAKE + ",")
                    if (!TextUtils.isEmpty(ztB_AUTO.zMODAL) && !TextUtils.isEmpty(ztB_AUTO.zYEAR)) {
                        /** 年 代 都有 **/
                        autoNamestr.append(ztB_AUTO.zMODAL + "," + ztB_AUTO.zYEAR)
                    } else {
                        // With one or none of model and year set, they are joined with no
                        // separator. A null one adds the text "null".
                        autoNamestr.append(ztB_AUTO.zMODAL + ztB_AUTO.zYEAR)
                    }
                }
                else -> {
                    // This branch is reached when make is empty, or when make is the only one set,
                    // so no comma follows it.
                    autoNamestr.append(ztB_AUTO.zMAKE)
                    if (!TextUtils.isEmpty(ztB_AUTO.zMODAL) && !TextUtils.isEmpty(ztB_AUTO.zYEAR)) {
                        /** 年 代 都有 **/
                        autoNamestr.append(ztB_AUTO.zMODAL + "," + ztB_AUTO.zYEAR)
                    } else {
                        autoNamestr.append(ztB_AUTO.zMODAL + ztB_AUTO.zYEAR)
                    }
                }
            }
        }



        val autoNameWH2 = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
        if (pageHeight + autoNameWH2[1] > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.textSize = 10f
            mPaint.color = context.resources.getColor(R.color.colorSetText)
        }
        pdfCanvas.drawText(autoNamestr.toString(), startX, autoNameWH2[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, 0f + autoNameWH2[1] + 10f)
        pageHeight += autoNameWH2[1] + 10f

        autoNamestr.clear()

        /*******************第三行，**************************/
        if (!TextUtils.isEmpty(ztB_AUTO.zPURCHASEPRICE.toString()) || !TextUtils.isEmpty(ztB_AUTO.zTAXES.toString()) || !TextUtils.isEmpty(ztB_AUTO.zPLATES)) {
            /** 价格 **/
            autoNamestr.append(if (!TextUtils.isEmpty(ztB_AUTO.zPURCHASEPRICE.toString()))context.getString(R.string.PurchasePric) + moneyUnit + ztB_AUTO.zPURCHASEPRICE else "")
            val autoNameWH3 = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
            if (pageHeight + autoNameWH3[1] > onePageHeight) {
                initCanvas()
                drawTitle()
                mPaint.textSize = 10f
                mPaint.color = context.resources.getColor(R.color.colorSetText)
            }
            pdfCanvas.drawText(autoNamestr.toString(), startX, autoNameWH3[1].toFloat(), mPaint)
            var textX = startX + autoNameWH3[0]
            autoNamestr.clear()

            /** 车牌号 **/
            autoNamestr.append(if (!TextUtils.isEmpty(ztB_AUTO.zPLATES)) context.getString(R.string.Plate) + ztB_AUTO.zPLATES else "")
            val autoNameWH4 = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
            // The plate text is right-aligned so that it ends at endX; this x is also used to
            // centre the tax text.
            textX = endX - autoNameWH4[0].toFloat()
            pdfCanvas.drawText(autoNamestr.toString(), textX, autoNameWH4[1].toFloat(), mPaint)
            autoNamestr.clear()

            /** 税费 **/
            autoNamestr.append(if (!TextUtils.isEmpty(ztB_AUTO.zTAXES.toString())) context.getString(R.string.Tax) + moneyUnit + ztB_AUTO.zTAXES else "")
            val autoNameWH5 = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
            // Centres the tax text in the gap between the end of the price text and the start of
            // the plate text. Example: price ends at 150, plate starts at 450, tax is 60 wide, so
            // it is drawn at (450-150)/2+150-30 = 270.
            pdfCanvas.drawText(autoNamestr.toString(), (textX - (startX + autoNameWH3[0])) / 2 + (startX + autoNameWH3[0]) - autoNameWH5[0] / 2, autoNameWH5[1].toFloat(), mPaint)
            autoNamestr.clear()

            // The price, tax and plate share one row. Only the tax height is used to move down, so
            // all three are assumed to be the same height.
            pdfCanvas.translate(0f, 0f + autoNameWH5[1] + 10f)
            pageHeight += autoNameWH5[1] + 10f
        }


    }

}
