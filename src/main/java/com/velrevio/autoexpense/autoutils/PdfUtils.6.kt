package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.TextPaint

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.utils.SystemUtil
import kotlin.math.ceil
import kotlin.math.max

class PdfUtils {

    lateinit var mPaint: TextPaint
    private lateinit var context: Context

    private var pageHeight: Float = 0f
    private var onePageHeight: Float = 0f

    private var dataHeight: Float = 0f


    private var startX = 0f
    private var endX = 0f

    private var isFuel = false

    private lateinit var colorList: ArrayList<Int>

    lateinit var pdfCanvas: Canvas

    lateinit var circlePaint: Paint


    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>

    // Draws a ring chart of the cost share of each log entry, then the frame lines around the data block.
    private fun drawPieChart(logList: ArrayList<ZTB_LOGBASE>) {
        // The canvas origin sits below the data block, so shifting up by dataHeight puts the chart
        // at the top of that block, relative to startX.
        pdfCanvas.translate(startX, -dataHeight)

        val pieShowMinHeight = 120f

        val pdWidth = endX - startX
        val center_left = pdWidth / 4
        // The ring is centered in at least 120 units of height, the same height the block is grown
        // to below when the data is shorter.
        val center_top = max(dataHeight, pieShowMinHeight) / 2

        val percentageList = ArrayList<Double>()

        val radius = 50.toFloat()

        var sum = 0.0
        logList.map {
            percentageList.add(it.zCOST)
        }

        percentageList.forEach {
            sum += it
        }

        var percentage = 0

        var currentAngle: Int = -90

        if (percentageList.size > 0) {
            percentageList.forEachIndexed { index, _ ->
                if (sum > 0) {
                    // Each slice is rounded up to whole degrees, so with several entries the arcs
                    // can add up to a little over 360 and the last one overlaps the first.
                    percentage = ceil(360 * (percentageList[index] / sum)).toInt()
                } else {
                    // A zero or negative total gives every entry a full circle, so only the last
                    // color drawn stays visible.
                    percentage = 360
                }
                val zlogBase = logList[index]
                // Colors 0-2 belong to the fixed log types, custom other types start at index 3
                if (zlogBase.zlOG_TYPE == 3) {
                    val otherTypeName = (zlogBase as ZTB_OTHER).zREL_OTHERTYPE
                    for (otherType in otherTypeList) {
                        if (otherType.z_PK == otherTypeName) {
                            // The color list keeps three slots before the icon colors, so icon
                            // index 0 maps to color 3. With no matching other type, the paint
                            // keeps the previous slice's color.
                            val iconIndex = otherType.zICONINDEX + 3
                            circlePaint.color = colorList[iconIndex]
                            break
                        }
                    }
                } else if (zlogBase.zlOG_TYPE == 0) {
                    circlePaint.color = colorList[0]
                } else if (zlogBase.zlOG_TYPE == 1) {
                    circlePaint.color = colorList[1]
                } else if (zlogBase.zlOG_TYPE == 2) {
                    circlePaint.color = colorList[2]
                }
                val oval =
                    RectF(
                        center_left - radius,
                        center_top - radius,
                        center_left + radius,
                        center_top + radius
                    )
                pdfCanvas.drawArc(oval, currentAngle.toFloat(), percentage.toFloat(), true, circlePaint)
                currentAngle += percentage
            }
        } else {
            // With no entries, one full grey ring is drawn so the chart area is never empty.
            circlePaint.color = context.resources.getColor(R.color.colorPie)
            val oval =
                RectF(
                    center_left - radius,
                    center_top - radius,
                    center_left + radius,
                    center_top + radius
                )
            pdfCanvas.drawArc(oval, -90f, 360f, true, circlePaint)
        }
        circlePaint.color = context.resources.getColor(R.color.foreground)
        // These two filled circles cover the middle of the pie, leaving a ring with a thin
        // outline.
        pdfCanvas.drawCircle(center_left, center_top, radius * 0.75f, circlePaint)
        circlePaint.color = Color.WHITE
        pdfCanvas.drawCircle(center_left, center_top, radius * 0.65f, circlePaint)


        // Only the x shift is undone here; the y offset is kept so the frame lines below are drawn
        // from the top of the data block.
        pdfCanvas.translate(-startX, 0f)

        // Grows the block to the chart's minimum height and adds the extra height to the page
        // total so later page-break checks stay right.
        if (dataHeight < pieShowMinHeight) {
            pageHeight += pieShowMinHeight - dataHeight
            dataHeight = pieShowMinHeight
        }

        mPaint.color = context.resources.getColor(R.color.lineColor)
        pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
        pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
        pdfCanvas.drawLine(startX, dataHeight, endX, dataHeight, mPaint)
        // Moves the origin to the bottom of the frame for whatever is drawn next.
        pdfCanvas.translate(0f, dataHeight)
    }

    private fun drawFuelStatistics() {
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10

        val builder = StringBuilder()
        if (isFuel) {
            builder.append(context.getString(R.string.FuelStatistics))
        } else {
            builder.append(context.getString(R.string.EnergyStatistics))
        }


        mPaint.textSize = 12f
        mPaint.color = context.resources.getColor(R.color.colorBlue)

        val drawTextWH = SystemUtil.getDrawTextWH(mPaint, builder.toString())

        val center_page = ((endX - startX) / 2 + startX)
        val startW = center_page - drawTextWH[0] / 2

        // Start a new page when the heading no longer fits
        if (pageHeight + drawTextWH[1] > onePageHeight) {
            // A new page resets the canvas and repeats the title before the heading is drawn.
            initCanvas()
            drawTitle()
        }

        pdfCanvas.drawText(builder.toString(), startW, drawTextWH[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, drawTextWH[1] + 10f)

        // This must match the translate above so pageHeight keeps tracking how far the origin has
        // moved.
        pageHeight += drawTextWH[1] + 10f

        builder.clear()
        drawFuelStatisticsData()

    }

}
