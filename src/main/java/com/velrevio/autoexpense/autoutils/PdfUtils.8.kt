package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.text.TextUtils
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat

class PdfUtils {

    lateinit var mPaint: TextPaint//画字体文本
    private lateinit var context: Context //上下文
    private var startX = 0f //开始X轴位置
    private var pageHeight = 0f //开始Y轴高加上移动的高
    private var onePageHeight = 0f
    private var sendFlag = false//是否需要发送
    private var isFuel = false//是否是加油，true=加油，false=充电
    lateinit var pdfCanvas: Canvas
    private var fuelCost: Double = 0.0
    private var readingDecimal: Int = 0
    private var consumptionDecimal: Int = 0
    private lateinit var moneyUnit: String//货币单位
    private lateinit var odomterUnit: String//里程单位
    private lateinit var fuelUnit: String//油量、电量单位
    private lateinit var fuelUnitName: String//油量、电量单位
    private lateinit var fuelEcononmyUnit: String//油耗单位
    lateinit var ztB_AUTO: ZTB_AUTO//车辆
    lateinit var ztB_SETTINGS: ZTB_SETTINGS //设置表
    lateinit var tbFuelList: ArrayList<ZTB_FUEL> //加油或充电表数据
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE> //加油类型
    lateinit var fuelNameList: ArrayList<String>//国际化
    lateinit var dateFormat: SimpleDateFormat //日期格式化

    lateinit var costKmList: ArrayList<Double> //每英里的花费
    lateinit var zFuelEconomyList: ArrayList<Double> //油耗
    


    /**
     * 绘制加油或充电记录表格
     */
    private fun drawFuelData() {
        // This reserves the 10f top margin first. If it does not fit, a new page is started and
        // the title is redrawn before anything else is placed.
        if (pageHeight + 10 > onePageHeight) {
            initCanvas()
            drawTitle()
        }
        //Y轴居上绘制
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f
        //绘制加油费用
        val fuelMap = StringBuilder()
        mPaint.setTextSize(12f)
        mPaint.setColor(context.resources.getColor(R.color.colorBlue))
        val fuelCostStr = if (isFuel) {
            context.getString(R.string.Fuels)
        } else {
            context.getString(R.string.Energies)
        }
        fuelMap.append(ztB_AUTO.zAUTONAME + " - " + fuelCostStr + ":" + moneyUnit + SystemUtil.roundToScale(fuelCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
        val listIf = SystemUtil.getDrawTextWH(mPaint, fuelMap.toString())
        // initCanvas/drawTitle may change the paint, so the title-line size and colour are set
        // again after a page break.
        if (pageHeight + listIf[1] > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.setTextSize(12f)
            mPaint.setColor(context.resources.getColor(R.color.colorBlue))
        }
        // The baseline is at y = text height within the current translated origin. The canvas is
        // then translated by height + 10, and pageHeight is kept equal to the total translation on
        // this page.
        pdfCanvas.drawText(fuelMap.toString(), startX, listIf[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, listIf[1] + 10f)
        pageHeight += listIf[1] + 10f
        fuelMap.clear()
        //RESET行之前插入0，剩余量未知的行沿用上一行的油耗和每英里费用
        for (i in 0 until tbFuelList.size) {
            val fuel = tbFuelList[i]
            if (fuel.zRESET == 1) {
                if (i != 0) {
                    if (i - 1 < zFuelEconomyList.size) {
                        // The 0.0 lands at i - 1, the row just before the reset. That row is
                        // skipped later anyway, because the display checks blank out any row whose
                        // next row has ZRESET == 1.
                        zFuelEconomyList.add(i - 1, 0.0)
                        costKmList.add(i - 1, 0.0)
                    }
                }
            } else if (fuel.zREMAININGUNKNOWN == 1) {//剩余燃油量未知
                if (i != 0) {
                    if (i - 1 < zFuelEconomyList.size) {
                        // Both lists get an entry at the same index, so costKmList must be at
                        // least as long as zFuelEconomyList here. If it were shorter, get(i - 1)
                        // or add(i, ...) would throw.
                        zFuelEconomyList.add(i, zFuelEconomyList.get(i - 1))
                        costKmList.add(i, costKmList.get(i - 1))
                    }
                }
            }

        }
        if (isFuel) {
            //设置加油表格的表头
            var fuelHead = arrayListOf(
                    context.getString(R.string.Date), context.getString(R.string.Odomete),
                fuelUnitName, context.getString(R.string.FuelPrice),
                    context.getString(R.string.Cost),
                    context.getString(R.string.FuelTyp),
                    context.getString(R.string.TankStatu),
                    context.getString(R.string.FuelRemainin),
                    fuelEcononmyUnit,
                    ("Cost/$odomterUnit")
            )
            if (sendFlag) {
                fuelHead.add(context.getString(R.string.Note))
            }
            var lastDayFuelCostNum: Float
            if (tbFuelList.size > 0) {
                //表头高度加第一行高度，放不下则换页
                val headHeight = getTableMaxHeight(0, fuelHead)
                lastDayFuelCostNum = 0f
                // This loop runs only for index 0. It measures the first data row so the header
                // and that row are kept on the same page: if headHeight + that row's height does
                // not fit, the page breaks before the header. The same cell logic is repeated in
                // the loop below, so the two must be kept in step or the height will differ.
                for (i in 0..0) {
                    val valueTemp = tbFuelList.get(i)
                    //获取加油类型
                    val fuelTypeDatas = ArrayList<ZTB_FUELTYPE>()
                    for (fuleType in fuelTypeList) {
                        if (fuleType.z_PK == valueTemp.zREL_FUELTYPE) {
                            fuelTypeDatas.add(fuleType)
                        }
                    }
                    var typeString = ""
                    fuelTypeDatas.forEach {
                        // A type id from 1 to fuelNameList.size takes the localized name at that
                        // type's position in fuelTypeList. Any other id falls back to the stored
                        // ZTYPENAME. If several types share the same Z_PK, the last match wins. If
                        // none match, the cell stays empty.
                        if (valueTemp.zREL_FUELTYPE <= fuelNameList.size && valueTemp.zREL_FUELTYPE != 0) {
                            val fuelIndex = fuelTypeList.indexOf(it)
                            typeString = fuelNameList[fuelIndex]
                        } else {
                            typeString = it.zTYPENAME!!
                        }
                    }
                    var economy15 = ""
                    var costMilelist16 = ""
                    var listIndex = tbFuelList.indexOf(valueTemp)
                    if (listIndex < zFuelEconomyList.size) {
                        // Economy and cost are shown only when the next row is not a reset, and
                        // only when the value is not negative. toString() of a Double is never
                        // empty, so the isEmpty test always passes.
                        if (!TextUtils.isEmpty(zFuelEconomyList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                            if (zFuelEconomyList[listIndex] >= 0) {
                                economy15 = SystemUtil.roundToScale(zFuelEconomyList[listIndex].toString(), ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                            }
                        }
                        if (!TextUtils.isEmpty(costKmList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                            if (costKmList[listIndex] >= 0) {
                                costMilelist16 = moneyUnit + SystemUtil.roundToScale(costKmList[listIndex].toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                            }
                        }
                    }
                    //Full描述文字
                    val descStringTemp = if (valueTemp.zTANKSTATUS == 1) {
                        context.getString(R.string.Full)
                    } else {
                        context.getString(R.string.Partial)
                    }
                    //剩余燃油量
                    var remain = 0.toDouble()
                    // For a full tank, remaining = tank volume minus this fill. For example, a 50
                    // tank filled with 35 gives 15. For a partial fill, the stored remaining value
                    // is used. Negative results are clamped to 0.
                    if (valueTemp.zTANKSTATUS == 1) {
                        if (isFuel) {
                            remain = ztB_AUTO.zOILVOLUME - valueTemp.zFUELCHARGE
                        } else {
                            remain = ztB_AUTO.zREL_OILVOLUME - valueTemp.zREL_ZFUELCHARGE
                        }
                    } else {
                        if (isFuel) {
                            remain = valueTemp.zREMAINING
                        } else {
                            remain = valueTemp.zRELREMAINING
                        }
                    }
                    if (remain < 0) {
                        remain = 0.toDouble()
                    }
                    var remainString = SystemUtil.roundToScale(remain.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL) + fuelUnit
                    // Unknown overrides the computed amount, so the clamp above does not matter
                    // for these rows.
                    if (valueTemp.zREMAININGUNKNOWN == 1) {
                        remainString = context.getString(R.string.Unknown)
                    }

                    //一行数据
                    val fuelTimes = Array(10) { "" }
                    fuelTimes.set(0, dateFormat.format(StorageTime.getTime(valueTemp.zDATE!!)))
                    // The odometer is truncated to Int before formatting, so fractional distance
                    // is dropped.
                    fuelTimes.set(1, getOdometerString(valueTemp.zODOMETER.toInt())) //odomter
                    fuelTimes.set(2, SystemUtil.roundToScale(valueTemp.zFUELCHARGE.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL) + fuelUnit) //加油量
                    fuelTimes.set(3, moneyUnit + SystemUtil.roundToScale(valueTemp.zFUELPRICE.toString(), ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)) //价格
                    fuelTimes.set(4, moneyUnit + SystemUtil.roundToScale(valueTemp.zCOST.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)) //费用
                    fuelTimes.set(5, typeString) //类型
                    fuelTimes.set(6, descStringTemp) //full partial
                    fuelTimes.set(7, remainString) //剩余量
                    fuelTimes.set(8, economy15) //油耗
                    fuelTimes.set(9, costMilelist16) //每公里费用

                    var fuelTimesList = ArrayList(fuelTimes.toList())
                    if (sendFlag) {
                        fuelTimesList.add(if (!TextUtils.isEmpty(valueTemp.zNOTESTRING)) valueTemp.zNOTESTRING.toString() else "")
                    }
                    lastDayFuelCostNum = getTableMaxHeight(0, fuelTimesList)
                }
                // The page break here uses the measured header plus first row. It sets only the
                // text size, not the colour, before drawing the header.
                if (pageHeight + headHeight + lastDayFuelCostNum > onePageHeight) {
                    initCanvas()
                    drawTitle()
                    mPaint.setTextSize(12f)
                }
                drawTable(0, fuelHead, true)//绘制表头
            } else {
                drawTable(0, fuelHead, true)//绘制表头
            }
            //绘制加油表数据
            for (valueTemp in tbFuelList) {
                //获取加油类型
                val fuelTypeDatas = ArrayList<ZTB_FUELTYPE>()
                for (fuleType in fuelTypeList) {
                    if (fuleType.z_PK == valueTemp.zREL_FUELTYPE) {
                        fuelTypeDatas.add(fuleType)
                    }
                }
                var typeString = ""
                fuelTypeDatas.forEach {
                    if (valueTemp.zREL_FUELTYPE <= fuelNameList.size && valueTemp.zREL_FUELTYPE != 0) {
                        val fuelIndex = fuelTypeList.indexOf(it)
                        typeString = fuelNameList[fuelIndex]
                    } else {
                        typeString = it.zTYPENAME!!
                    }
                }
                var economy15 = ""
                var costMilelist16 = ""
                // indexOf returns the first equal element. If tbFuelList holds equal entries,
                // later duplicates would read the first one's economy and cost.
                var listIndex = tbFuelList.indexOf(valueTemp)
                if (listIndex < zFuelEconomyList.size) {
                    if (!TextUtils.isEmpty(zFuelEconomyList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                        if (zFuelEconomyList[listIndex] >= 0) {
                            economy15 = SystemUtil.roundToScale(zFuelEconomyList[listIndex].toString(), ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                        }
                    }
                    if (!TextUtils.isEmpty(costKmList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                        if (costKmList[listIndex] >= 0) {
                            costMilelist16 = moneyUnit + SystemUtil.roundToScale(costKmList[listIndex].toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                        }
                    }
                }
                //Full描述文字
                val descStringTemp = if (valueTemp.zTANKSTATUS == 1) {
                    context.getString(R.string.Full)
                } else {
                    context.getString(R.string.Partial)
                }
                //剩余燃油量
                var remain = 0.toDouble()
                if (valueTemp.zTANKSTATUS == 1) {
                    if (isFuel) {
                        remain = ztB_AUTO.zOILVOLUME - valueTemp.zFUELCHARGE
                    } else {
                        remain = ztB_AUTO.zREL_OILVOLUME - valueTemp.zREL_ZFUELCHARGE
                    }
                } else {
                    if (isFuel) {
                        remain = valueTemp.zREMAINING
                    } else {
                        remain = valueTemp.zRELREMAINING
                    }
                }
                if (remain < 0) {
                    remain = 0.toDouble()
                }
                var remainString = SystemUtil.roundToScale(remain.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL) + fuelUnit
                if (valueTemp.zREMAININGUNKNOWN == 1) {
                    remainString = context.getString(R.string.Unknown)
                }

                //一行数据
                val fuelTimes = Array(10) { "" }
                fuelTimes.set(0, dateFormat.format(StorageTime.getTime(valueTemp.zDATE!!)))
                fuelTimes.set(1, getOdometerString(valueTemp.zODOMETER.toInt())) //odomter
                fuelTimes.set(2, SystemUtil.roundToScale(valueTemp.zFUELCHARGE.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL) + fuelUnit) //加油量
                fuelTimes.set(3, moneyUnit + SystemUtil.roundToScale(valueTemp.zFUELPRICE.toString(), ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)) //价格
                fuelTimes.set(4, moneyUnit + SystemUtil.roundToScale(valueTemp.zCOST.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)) //费用
                fuelTimes.set(5, typeString) //类型
                fuelTimes.set(6, descStringTemp) //full partial
                fuelTimes.set(7, remainString) //剩余量
                fuelTimes.set(8, economy15) //油耗
                fuelTimes.set(9, costMilelist16) //每公里费用

                var fuelTimesList = ArrayList(fuelTimes.toList())
                if (sendFlag) {
                    fuelTimesList.add(if (!TextUtils.isEmpty(valueTemp.zNOTESTRING)) valueTemp.zNOTESTRING.toString() else "")
                }
                drawTable(0, fuelTimesList, false)
            }
        } else {
            //设置充电表格的表头
            var fuelHead = arrayListOf(context.getString(R.string.Date), context.getString(R.string.Odomete),
                    context.getString(R.string.Readin), "Cost/" + fuelUnit, context.getString(R.string.Cost),
                    context.getString(R.string.EnergyPercenta), context.getString(R.string.EnergyRemaining),
                    fuelEcononmyUnit, "Cost/" + odomterUnit)
            if (sendFlag) {
                fuelHead.add(context.getString(R.string.Note))
            }
            // Unlike the fuel branch, the charging header is drawn without first checking that the
            // first row fits with it. Any page break is left to drawTable.
            drawTable(0, fuelHead, true)//绘制表头
            //绘制充电表数据
            for (valueTemp in tbFuelList) {
                var economy8 = ""
                var costMilelist9 = ""
                var listIndex = tbFuelList.indexOf(valueTemp)
                if (listIndex < zFuelEconomyList.size) {
                    // Unlike the fuel branch, negative economy and cost values are printed here,
                    // and economy is rounded with consumptionDecimal rather than the settings
                    // value.
                    if (!TextUtils.isEmpty(zFuelEconomyList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                        economy8 = SystemUtil.roundToScale(zFuelEconomyList[listIndex].toString(), consumptionDecimal)
                    }
                    if (!TextUtils.isEmpty(costKmList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                        costMilelist9 = moneyUnit + SystemUtil.roundToScale(costKmList[listIndex].toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    }
                }
                var percentString = "0"
                try {  //剩余电池电量百分比
                    // Battery capacity is parsed from ZATTRIBUTE2. Percent = (capacity − reading)
                    // / capacity × 100, truncated. For example, capacity 60 and reading 15 give
                    // 75. Any failure, such as a null attribute or a parse error, leaves the value
                    // at "0".
                    val batteryCapacity = ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE2!!).toDouble()
                    percentString = (((batteryCapacity - valueTemp.zREL_ZFUELCHARGE) / batteryCapacity) * 100).toInt().toString()
                } catch (e: Exception) {
                }
                //一行数据
                val fuelTimes = Array(9) { "" }
                fuelTimes.set(0, dateFormat.format(StorageTime.getTime(valueTemp.zDATE!!)))
                fuelTimes.set(1, getOdometerString(valueTemp.zODOMETER.toInt())) //odomter
                fuelTimes.set(2, SystemUtil.roundToScale(valueTemp.zREL_ZFUELCHARGE.toString(), readingDecimal) + fuelUnit)  //Readin
                fuelTimes.set(3, moneyUnit + SystemUtil.roundToScale(valueTemp.zFUELPRICE.toString(), ztB_SETTINGS.zFUELPRICEDIGITALDECIMAL)) //Cost/kWh
                fuelTimes.set(4, moneyUnit + SystemUtil.roundToScale(valueTemp.zCOST.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)) //费用
                // ZRELREMAINING is shown truncated to an integer percent.
                fuelTimes.set(5, valueTemp.zRELREMAINING.toInt().toString() + "%") //EnergyPercenta
                fuelTimes.set(6, percentString + "%") //全部电池百分比
                fuelTimes.set(7, economy8) //油耗值
                fuelTimes.set(8, costMilelist9) //每公里收费

                var fuelTimesList = ArrayList(fuelTimes.toList())
                if (sendFlag) {
                    fuelTimesList.add(if (!TextUtils.isEmpty(valueTemp.zNOTESTRING)) valueTemp.zNOTESTRING.toString() else "")
                }
                drawTable(0, fuelTimesList, false)
            }
        }
    }

}
