package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.SystemUtil
import java.util.ArrayList

class PdfUtils {
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var pdfCanvas: Canvas

    lateinit var mPaint: TextPaint
    private lateinit var context: Context

    private lateinit var odomterUnit: String
    private lateinit var fuelEcononmyUnit: String
    private lateinit var fuelUnit: String
    private lateinit var moneyUnit: String
    private var zFuelEconomy = 0.0
    private var costKm = 0.0
    private var fuelCost = 0.0
    private var costSize = 0
    private var fuelEconomyListSize = 0

    private var isFuel = false
    private var startX = 30f
    private var endX = A4Width - 30
    private var pageHeight = 30f
    private var onePageHeight = A4Height - 30

    private fun drawFuelStatisticsData() {

        val strBuilder = StringBuilder()

        //---------------------------- Fuel  -------------------------//
        //totaFuel
        var totalFuelUnit = when (ztB_SETTINGS.zFUELUNIT) {
            // Settings 0 and 1 both show gallons; any other value shows liters.
            0 -> context.getString(R.string.TotalGallon)
            1 -> context.getString(R.string.TotalGallon)
            else -> context.getString(R.string.TotalLiter)
        }

        if (!isFuel) {
            totalFuelUnit = context.getString(R.string.TotalReadin)
        }

        strBuilder.append(totalFuelUnit)
        val totalFuelFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        // The first row checks its height plus the 10 gap before the top line is drawn, so a
        // section never starts with only its top line on a page.
        if (pageHeight + totalFuelFrist[1] + 10f > onePageHeight) {
            initCanvas()
            drawTitle()
        }

        mPaint.textSize = 10f
        mPaint.color = context.resources.getColor(R.color.lineColor)
        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
        mPaint.color = context.resources.getColor(R.color.colorSetText)

        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f

        // Text y is its own measured height because the canvas origin sits at the row top after
        // the translate; the value is right-aligned at endX minus its width minus 10.
        pdfCanvas.drawText(
            strBuilder.toString(),
            startX + 10f,
            totalFuelFrist[1].toFloat(),
            mPaint
        )

        strBuilder.clear()

        var totalFuelCost = 0.0
        for (tbFuel in tbFuelList) {
            // isFuel picks between the fuel charge and the zrel_ charge; when it is false the
            // label above is switched to TotalReadin to match.
            totalFuelCost += if (isFuel) {
                tbFuel.zFUELCHARGE
            } else {
                tbFuel.zREL_ZFUELCHARGE
            }
        }

        strBuilder.append(SystemUtil.roundToScale(totalFuelCost.toString(), ztB_SETTINGS.zFUELVOLUMEDIGITALDECIMAL) + " $fuelUnit")
        val totalFuelValue = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        pdfCanvas.drawText(
            strBuilder.toString(),
            endX - totalFuelValue[0] - 10f,
            totalFuelValue[1].toFloat(),
            mPaint
        )

        //特殊座標轉換（在座標中向下移動了text 高度）
        pdfCanvas.translate(0f, totalFuelValue[1] + 10f)
        pageHeight += (totalFuelValue[1] + 10f)

        // newpageTempY holds the height drawn since the section's top line on the current page, 10
        // for the top gap plus each row's text height plus 10; every page break and the closing
        // box rely on it to find their way back to that top line.
        var newpageTempY = 10f + (totalFuelValue[1] + 10f)
        //------------------ Total Distance ------------------------//
        strBuilder.clear()
        strBuilder.append(context.getString(R.string.TotalDistanc))
        val totalDistanceFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        // When this label would pass the page bottom, the section open so far is boxed first:
        // translate back up by newpageTempY, then draw the left, right and bottom edges over that
        // height, and only then start a new page, so the box on the old page is never left open.
        if (pageHeight + totalDistanceFrist[1] > onePageHeight) {
            pdfCanvas.translate(0f, -newpageTempY)
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, startX, newpageTempY, mPaint)
            pdfCanvas.drawLine(endX, 0f, endX, newpageTempY, mPaint)
            pdfCanvas.drawLine(startX, newpageTempY, endX, newpageTempY, mPaint)

            initCanvas()
            drawTitle()

            // A new page draws the section's top line again and adds the 10 gap, restarting
            // newpageTempY at 10 so the next box is measured from this page's top line.
            mPaint.textSize = 10f
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10f
            newpageTempY = 10f
            mPaint.color = context.resources.getColor(R.color.colorSetText)
        }

        pdfCanvas.drawText(
            strBuilder.toString(),
            startX + 10f,
            totalDistanceFrist[1].toFloat(),
            mPaint
        )
        strBuilder.clear()

        var odometer = 0.0
        var daysNumber = "1"
        // The span runs from the first record to the last, so tbFuelList is taken to be ordered by
        // date and odometer; zdate is multiplied by 1000 before timeToDay, so it is held in
        // seconds.
        if (tbFuelList.size > 0) {
            val timeLong =
                tbFuelList[tbFuelList.size - 1].zDATE!! - tbFuelList[0].zDATE!!
            odometer = tbFuelList[tbFuelList.size - 1].zODOMETER - tbFuelList[0].zODOMETER
            val days = timeToDay(timeLong * 1000)
            // A span under one day keeps the default of "1", so the daily average below never
            // divides by zero while records exist.
            if (days.toInt() != 0) {
                daysNumber = days
            }
        }
        if (tbFuelList.size == 0) {
            daysNumber = "0";
        }
        // Distance is the last odometer minus the first, truncated to a whole number before
        // formatting.
        strBuilder.append(SystemUtil.roundToScale(odometer.toInt().toString(), 0) + " $odomterUnit")
        val totalDistanceValue = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        pdfCanvas.drawText(
            strBuilder.toString(),
            endX - totalDistanceValue[0] - 10f,
            totalDistanceValue[1].toFloat(),
            mPaint
        )
        //特殊座標轉換（在座標中向下移動了text 高度）
        pdfCanvas.translate(0f, totalDistanceValue[1] + 10f)
        pageHeight += (totalDistanceValue[1] + 10f)

        newpageTempY += (totalDistanceValue[1] + 10f)

        //------------------ Total Day ------------------------//
        strBuilder.clear()
        strBuilder.append(context.getString(R.string.TotalDays))
        val totalDaysFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        if (pageHeight + totalDaysFrist[1] > onePageHeight) {
            pdfCanvas.translate(0f, -newpageTempY)
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, startX, newpageTempY, mPaint)
            pdfCanvas.drawLine(endX, 0f, endX, newpageTempY, mPaint)
            pdfCanvas.drawLine(startX, newpageTempY, endX, newpageTempY, mPaint)

            initCanvas()
            drawTitle()

            mPaint.textSize = 10f
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10f
            newpageTempY = 10f
            mPaint.color = context.resources.getColor(R.color.colorSetText)
        }
        pdfCanvas.drawText(
            strBuilder.toString(), startX + 10f,
            totalDaysFrist[1].toFloat(),
            mPaint
        )
        strBuilder.clear()

        strBuilder.append(daysNumber)
        val totalDaysValue = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        pdfCanvas.drawText(
            strBuilder.toString(),
            endX - totalDaysValue[0] - 10f,
            totalDaysValue[1].toFloat(),
            mPaint
        )
        //特殊座標轉換（在座標中向下移動了text 高度）
        pdfCanvas.translate(0f, totalDaysValue[1] + 10f)
        pageHeight += (totalDaysValue[1] + 10f)
        newpageTempY += (totalDaysValue[1] + 10f)

        //------------------ Avg Cost/Days ------------------------//
        strBuilder.clear()
        strBuilder.append(context.getString(R.string.Avg) + " " + context.getString(R.string.CostDays))
        val avgCostofDaysFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        if (pageHeight + avgCostofDaysFrist[1] > onePageHeight) {
            pdfCanvas.translate(0f, -newpageTempY)
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, startX, newpageTempY, mPaint)
            pdfCanvas.drawLine(endX, 0f, endX, newpageTempY, mPaint)
            pdfCanvas.drawLine(startX, newpageTempY, endX, newpageTempY, mPaint)

            initCanvas()
            drawTitle()

            mPaint.textSize = 10f
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10f
            newpageTempY = 10f
            mPaint.color = context.resources.getColor(R.color.colorSetText)
        }
        pdfCanvas.drawText(
            strBuilder.toString(),
            startX + 10f,
            avgCostofDaysFrist[1].toFloat(),
            mPaint
        )
        strBuilder.clear()
        // With an empty list daysNumber is "0" and this divides by zero; for a Double that gives
        // Infinity or NaN rather than an exception, and the empty-list branch below overwrites the
        // result with zero.
        val avgCostofDaysValue = fuelCost / daysNumber.toInt()
        var avgCostofDays = SystemUtil.roundToScale(
            avgCostofDaysValue.toString(),
            ztB_SETTINGS.zCOSTDIGITALDECIMAL
        )
        if (tbFuelList.size == 0) {
            avgCostofDays = SystemUtil.roundToScale(
                "0",
                ztB_SETTINGS.zCOSTDIGITALDECIMAL
            )
        }
        strBuilder.append(moneyUnit + avgCostofDays)

        val avgCostofDaysValueFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        pdfCanvas.drawText(
            strBuilder.toString(),
            endX - avgCostofDaysValueFrist[0] - 10f,
            avgCostofDaysValueFrist[1].toFloat(),
            mPaint
        )
        //特殊座標轉換（在座標中向下移動了text 高度）
        pdfCanvas.translate(0f, avgCostofDaysValueFrist[1] + 10f)
        pageHeight += (avgCostofDaysValueFrist[1] + 10f)
        newpageTempY += (avgCostofDaysValueFrist[1] + 10f)

        //------------------ AvgFuelEconomy ------------------------//
        strBuilder.clear()
        strBuilder.append(context.getString(R.string.Avg) + " " + fuelEcononmyUnit)

        getFuelEconomy()
        var avgFuelEconomy = context.getString(R.string.NA)
        var costPerKm = context.getString(R.string.NA)
        if (tbFuelList.size > 0) {
            // Both averages are guarded by fuelEconomyListSize only, while costPerKm divides by
            // costSize; with records but no economy entries both stay NA.
            if (fuelEconomyListSize > 0) {
                avgFuelEconomy = SystemUtil.roundByScale(
                    (zFuelEconomy / fuelEconomyListSize).toString(),
                    ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL
                )
                costPerKm = SystemUtil.roundByScale(
                    (costKm / costSize).toString(),
                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                )
                // roundByScale is followed by roundToScale on the same scale, so the shown text
                // has a fixed count of decimals.
                avgFuelEconomy =
                    SystemUtil.roundToScale(avgFuelEconomy, ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                costPerKm = moneyUnit + SystemUtil.roundToScale(costPerKm, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            }
        }
        // The label string is measured before the value strings replace it, since the page check
        // is made against the label row.
        val avgFuelEconomyFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        if (pageHeight + avgFuelEconomyFrist[1] > onePageHeight) {
            pdfCanvas.translate(0f, -newpageTempY)
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, startX, newpageTempY, mPaint)
            pdfCanvas.drawLine(endX, 0f, endX, newpageTempY, mPaint)
            pdfCanvas.drawLine(startX, newpageTempY, endX, newpageTempY, mPaint)

            initCanvas()
            drawTitle()

            mPaint.textSize = 10f
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10f
            newpageTempY = 10f
            mPaint.color = context.resources.getColor(R.color.colorSetText)
        }

        pdfCanvas.drawText(
            strBuilder.toString(),
            startX + 10f,
            avgFuelEconomyFrist[1].toFloat(),
            mPaint
        )
        strBuilder.clear()

        strBuilder.append("$avgFuelEconomy")
        val avgFuelEconomyValue = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        pdfCanvas.drawText(
            strBuilder.toString(),
            endX - avgFuelEconomyValue[0] - 10f,
            avgFuelEconomyValue[1].toFloat(),
            mPaint
        )

        //特殊座標轉換（在座標中向下移動了text 高度） // 換行
        pdfCanvas.translate(0f, avgFuelEconomyValue[1] + 10f)
        pageHeight += (avgFuelEconomyValue[1] + 10f)
        newpageTempY += (avgFuelEconomyValue[1] + 10f)

        //------------------  AvgCostKm------------------------//
        strBuilder.clear()
        strBuilder.append(context.getString(R.string.Avg) + " Cost/" + odomterUnit)
        val costKmFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        if (pageHeight + costKmFrist[1] > onePageHeight) {
            pdfCanvas.translate(0f, -newpageTempY)
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, startX, newpageTempY, mPaint)
            pdfCanvas.drawLine(endX, 0f, endX, newpageTempY, mPaint)
            pdfCanvas.drawLine(startX, newpageTempY, endX, newpageTempY, mPaint)

            initCanvas()
            drawTitle()

            mPaint.textSize = 10f
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10f
            newpageTempY = 10f
            mPaint.color = context.resources.getColor(R.color.colorSetText)
        }

        pdfCanvas.drawText(
            strBuilder.toString(),
            startX + 10f,
            costKmFrist[1].toFloat(),
            mPaint
        )

        strBuilder.clear()
        strBuilder.append("$costPerKm")
        val costKmValue = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        pdfCanvas.drawText(
            strBuilder.toString(),
            endX - costKmValue[0] - 10f,
            costKmValue[1].toFloat(),
            mPaint
        )
        pdfCanvas.translate(0f, costKmValue[1] + 10f)
        newpageTempY += (costKmValue[1] + 10f)
        pageHeight += (costKmValue[1] + 10f)

        // Closing: move back to the section top, draw the side edges down to newpageTempY, then
        // the bottom edge, and finally move the origin back below the section so the next drawing
        // starts under it.
        pdfCanvas.translate(0f, -newpageTempY)
        mPaint.color = context.resources.getColor(R.color.lineColor)
        pdfCanvas.drawLine(startX, 0f, startX, newpageTempY, mPaint)
        pdfCanvas.drawLine(endX, 0f, endX, newpageTempY, mPaint)

        LogUtils.d(javaClass.name, "${ztB_AUTO.zautoname}$pageHeight" + "||||一页高度：" + onePageHeight)
        // Once pageHeight is past the page limit, the bottom edge is drawn 10 higher.
        if (pageHeight > onePageHeight) {
            pdfCanvas.drawLine(startX, newpageTempY - 10f, endX, newpageTempY - 10f, mPaint)
        } else {
            pdfCanvas.drawLine(startX, newpageTempY, endX, newpageTempY, mPaint)
        }

        pdfCanvas.translate(0f, newpageTempY)
        // The paint is set back to the text color so later drawing does not inherit the line
        // color.
        mPaint.color = context.resources.getColor(R.color.colorSetText)
    }

}
