package com.velrevio.autoexpense.autoutils

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.text.TextPaint

import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.SystemUtil

/*
 * Draws the PDF report. drawExpenseStatisticsData draws the expense statistics section:
 * it measures each log row, starts new pages when a row does not fit, draws the rows,
 * the total and the pie chart.
 */
class PdfUtils(activity:Activity) {

    private var context: Context = activity
    private var startX = 0f
    private var endX = 0f

    private var isFuel :Boolean = false
    private var colorList :ArrayList<Int> = ArrayList()
    private var moneyUnit :String = ""

    private var onePageHeight = 0f

    lateinit var mPaint: TextPaint
    lateinit var pdfCanvas: Canvas

    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var otherTypeList : ArrayList<ZTB_OTHERTYPE>


    private var fuelCost = 0.0
    private var serviceCost = 0.0
    private var repairCost = 0.0
    private var otherCost = 0.0

    private  var pageHeight = 0f
    private var dataHeight = 0f

    /**
     * Draws one row per log entry (label on the right half, amount right-aligned), then a total
     * row, then either the pie chart or a closing frame. pageHeight is the height used on the
     * current page; dataHeight is the height of the current framed block since its top rule. Both
     * must grow by the same amount every time the canvas is translated down.
     */
    private fun drawExpenseStatisticsData(logList:ArrayList<ZTB_LOGBASE>){
        mPaint.textSize = 10f
        fuelCost =0.0

        mPaint.color =context.resources.getColor(R.color.colorSetText)
        val s = StringBuilder()

        var wv = SystemUtil.getDrawTextWH(mPaint,s.toString())
        // 0 while the pie chart has not been drawn yet
        var index = 0
        // An empty list still needs 120 units of room on the current page before the top rule;
        // otherwise a new page is started first.
        if(logList.size==0){
            if(pageHeight+120>onePageHeight){
                initCanvas()
                drawTitle()
                mPaint.textSize = 10f
            }
            mPaint.color =context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX,0f,endX,0f,mPaint)
            // Every translate down is mirrored in pageHeight and dataHeight; dataHeight restarts
            // at 10 because the top rule opens a new block.
            pdfCanvas.translate(0f,10f)
            pageHeight += 10f
            dataHeight =10f
            mPaint.color =context.resources.getColor(R.color.colorSetText)

        }else{
            for(i in 0 until logList.size){
                // Called before the row is measured or drawn, at the start of every row, including
                // rows that end up drawing nothing.
                getPosition(i)
                s.clear()
                // zlOG_TYPE 0, 1 and 2 select the fixed labels and colorList slots 0, 1 and 2. Any
                // other value is treated as a ZTB_OTHER entry.
                if(logList[i].zlOG_TYPE==0) {

                    // Type 0 rows add to fuelCost whether they are labelled Fuel or Energy.
                    fuelCost += logList[i].zCOST
                    if(isFuel){
                        s.append(context.getString(R.string.Fuel))
                        val ww = SystemUtil.getDrawTextWH(mPaint, s.toString())
                        // The first row also needs the 10 unit top rule, so it checks for ww[1] +
                        // 10 of room instead of ww[1].
                        if (i == 0) {
                            // Not enough room for the rule plus one row: a new page is started,
                            // and the rule is drawn at its top.
                            if (pageHeight + ww[1] + 10f > onePageHeight) {
                                initCanvas()
                                drawTitle()
                                mPaint.textSize = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.lineColor)
                                pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                pdfCanvas.translate(0f, 10f)
                                pageHeight += 10f
                                dataHeight = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                            } else {
                                mPaint.color =
                                    context.resources.getColor(R.color.lineColor)
                                pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                pdfCanvas.translate(0f, 10f)
                                pageHeight += 10f
                                dataHeight = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                            }
                        } else {
                            // A later row that does not fit ends the current page. What closes the
                            // block depends on its height.
                            if (pageHeight + ww[1] > onePageHeight) {
                                // A block shorter than 120 gets a frame instead of the pie chart.
                                // The canvas is moved back up by dataHeight so the two sides and
                                // the bottom line enclose exactly the rows drawn since the top
                                // rule.
                                if (dataHeight < 120) {
                                    mPaint.color =
                                        context.resources.getColor(R.color.lineColor)
                                    pdfCanvas.translate(0f, -dataHeight)
                                    pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
                                    pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
                                    pdfCanvas.drawLine(
                                        startX,
                                        dataHeight,
                                        endX,
                                        dataHeight,
                                        mPaint
                                    )
                                } else {
                                    // A block of 120 or more leaves room for the pie chart, which
                                    // is drawn only if it has not been drawn yet.
                                    if(index==0) {
                                        drawPieChart(logList)
                                        index = 1
                                    }
                                }
                                initCanvas()
                                drawTitle()
                                // Text size is set back to 10 after the new page so rows keep the
                                // size they were measured with.
                                mPaint.textSize = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                                pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                pdfCanvas.translate(0f, 10f)

                                pageHeight += 10f
                                dataHeight = 10f

                            }
                        }
                        // A 6 by 6 colour swatch at the horizontal middle, centred on half the
                        // text height. For example, ww[1] = 12 gives top 5 and bottom 11.
                        val rectF = RectF(
                            startX + (endX - startX) / 2,
                            ww[1] / 2f - 1,
                            startX + (endX - startX) / 2 + 6,
                            ww[1] / 2f + 5
                        )
                        // Fuel and Energy rows share colour slot 0.
                        mPaint.color = (colorList[0])


                        pdfCanvas.drawRect(rectF, mPaint)


                        mPaint.color =
                            context.resources.getColor(R.color.colorSetText)
                        // The label starts 10 to the right of the swatch's left edge, which leaves
                        // a 4 unit gap after the 6 unit swatch. Its baseline is ww[1], measured
                        // from the row top.
                        pdfCanvas.drawText(
                            s.toString(),
                            startX + (endX - startX) / 2 + 10,
                            ww[1].toFloat(),
                            mPaint
                        )

                        s.clear()
                        // The amount is rounded to zCOSTDIGITALDECIMAL places and prefixed with
                        // moneyUnit.
                        s.append(moneyUnit + SystemUtil.roundToScale(
                            logList[i].zCOST.toString(),
                            ztB_SETTINGS.zCOSTDIGITALDECIMAL
                        )
                        )
                        // wv is reassigned here because the row advance below uses wv[1], the
                        // height of the amount text, not of the label.
                        wv = SystemUtil.getDrawTextWH(mPaint, s.toString())
                        // Right-aligned with a 20 unit margin. For example, endX = 500 and a width
                        // of 40 start the text at 440.
                        pdfCanvas.drawText(
                            s.toString(),
                            endX - wv[0] - 20,
                            wv[1].toFloat(),
                            mPaint
                        )}else{
                        // When isFuel is false, type 0 rows use the Energy label. Layout and
                        // paging are identical to the Fuel branch.
                        s.append(context.getString(R.string.Energy))
                        val ww = SystemUtil.getDrawTextWH(mPaint, s.toString())
                        if (i == 0) {
                            if (pageHeight + ww[1] + 10f > onePageHeight) {
                                initCanvas()
                                drawTitle()
                                mPaint.textSize = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.lineColor)
                                pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                pdfCanvas.translate(0f, 10f)
                                pageHeight += 10f
                                dataHeight = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                            } else {
                                mPaint.color =
                                    context.resources.getColor(R.color.lineColor)
                                pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                pdfCanvas.translate(0f, 10f)
                                pageHeight += 10f
                                dataHeight = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                            }
                        } else {
                            if (pageHeight + ww[1] > onePageHeight) {
                                if (dataHeight < 120) {
                                    mPaint.color =
                                        context.resources.getColor(R.color.lineColor)
                                    pdfCanvas.translate(0f, -dataHeight)
                                    pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
                                    pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
                                    pdfCanvas.drawLine(
                                        startX,
                                        dataHeight,
                                        endX,
                                        dataHeight,
                                        mPaint
                                    )
                                } else {
                                    if(index==0) {
                                        drawPieChart(logList)
                                        index = 1
                                    }
                                }
                                initCanvas()
                                drawTitle()
                                mPaint.textSize = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.lineColor)
                                pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                pdfCanvas.translate(0f, 10f)
                                pageHeight += 10f
                                dataHeight =10f
                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                            }
                        }
                        val rectF = RectF(
                            startX + (endX - startX) / 2,
                            ww[1] / 2f - 1,
                            startX + (endX - startX) / 2 + 6,
                            ww[1] / 2f + 5
                        )
                        mPaint.color = (colorList[0])


                        pdfCanvas.drawRect(rectF, mPaint)


                        mPaint.color =
                            context.resources.getColor(R.color.colorSetText)
                        pdfCanvas.drawText(
                            s.toString(),
                            startX + (endX - startX) / 2 + 10,
                            ww[1].toFloat(),
                            mPaint
                        )

                        s.clear()
                        s.append(moneyUnit + SystemUtil.roundToScale(
                            logList[i].zCOST.toString(),
                            ztB_SETTINGS.zCOSTDIGITALDECIMAL
                        )
                        )
                        wv = SystemUtil.getDrawTextWH(mPaint, s.toString())
                        pdfCanvas.drawText(
                            s.toString(),
                            endX - wv[0] - 20,
                            wv[1].toFloat(),
                            mPaint
                        )}
                }else if(logList[i].zlOG_TYPE==1){

                    // Service rows use colour slot 1 and add to serviceCost. The paging steps are
                    // the same as for type 0.
                    this.serviceCost += logList[i].zCOST
                                s.append(context.getString(R.string.Service))
                                val ww = SystemUtil.getDrawTextWH(mPaint, s.toString())
                                if (i == 0) {
                                    if (pageHeight + ww[1] + 10f > onePageHeight) {
                                        initCanvas()
                                        drawTitle()
                                        mPaint.textSize = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.colorSetText)
                                    } else {
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight =10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.colorSetText)
                                    }
                                } else {
                                    if (pageHeight + ww[1] > onePageHeight) {
                                        if (dataHeight < 120) {
                                            mPaint.color =
                                                context.resources.getColor(R.color.lineColor)
                                            pdfCanvas.translate(0f, -dataHeight)
                                            pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
                                            pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
                                            pdfCanvas.drawLine(
                                                startX,
                                                dataHeight,
                                                endX,
                                                dataHeight,
                                                mPaint
                                            )
                                        } else {
                                            if(index==0) {
                                                drawPieChart(logList)
                                                index = 1
                                            }
                                        }
                                        initCanvas()
                                        drawTitle()
                                        mPaint.textSize = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.colorSetText)
                                    }
                                }
                                val rectF = RectF(
                                    startX + (endX - startX) / 2,
                                    ww[1] / 2f - 1,
                                    startX + (endX - startX) / 2 + 6,
                                    ww[1] / 2f + 5
                                )
                                mPaint.color = (colorList[1])


                                pdfCanvas.drawRect(rectF, mPaint)


                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                                pdfCanvas.drawText(
                                    s.toString(),
                                    startX + (endX - startX) / 2 + 10,
                                    ww[1].toFloat(),
                                    mPaint
                                )

                                s.clear()
                                s.append(moneyUnit + SystemUtil.roundToScale(
                                    logList[i].zCOST.toString(),
                                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                                )
                                )
                                wv = SystemUtil.getDrawTextWH(mPaint, s.toString())
                                pdfCanvas.drawText(
                                    s.toString(),
                                    endX - wv[0] - 20,
                                    wv[1].toFloat(),
                                    mPaint
                                )

                }else if(logList[i].zlOG_TYPE==2) {

                            // Repair rows use colour slot 2 and add to repairCost.
                            this.repairCost += logList[i].zCOST
                                s.append(context.getString(R.string.Repair))
                                val ww = SystemUtil.getDrawTextWH(mPaint, s.toString())
                                if (i == 0) {
                                    if (pageHeight + ww[1] + 10f > onePageHeight) {
                                        initCanvas()
                                        drawTitle()
                                        mPaint.textSize = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.colorSetText)
                                    } else {
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight = 10f
                                    }
                                } else {
                                    if (pageHeight + ww[1] > onePageHeight) {
                                        if (dataHeight < 120) {
                                            mPaint.color =
                                                context.resources.getColor(R.color.lineColor)
                                            pdfCanvas.translate(0f, -dataHeight)
                                            pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
                                            pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
                                            pdfCanvas.drawLine(
                                                startX,
                                                dataHeight,
                                                endX,
                                                dataHeight,
                                                mPaint
                                            )
                                        } else {
                                            if(index==0) {
                                                drawPieChart(logList)
                                                index = 1
                                            }
                                        }
                                        initCanvas()
                                        drawTitle()
                                        mPaint.textSize = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight = 10f
                                    }
                                }
                                val rectF = RectF(
                                    startX + (endX - startX) / 2,
                                    ww[1] / 2f - 1,
                                    startX + (endX - startX) / 2 + 6,
                                    ww[1] / 2f + 5
                                )
                                mPaint.color = (colorList[2])


                                pdfCanvas.drawRect(rectF, mPaint)


                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                                pdfCanvas.drawText(
                                    s.toString(),
                                    startX + (endX - startX) / 2 + 10,
                                    ww[1].toFloat(),
                                    mPaint
                                )

                                s.clear()
                                s.append(moneyUnit + SystemUtil.roundToScale(
                                    logList[i].zCOST.toString(),
                                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                                )
                                )
                                wv = SystemUtil.getDrawTextWH(mPaint, s.toString())
                                pdfCanvas.drawText(
                                    s.toString(),
                                    endX - wv[0] - 20,
                                    wv[1].toFloat(),
                                    mPaint
                                )

                }else {


                        // The cost is added to otherCost even if no entry in otherTypeList matches
                        // the row's type.
                        this.otherCost += logList[i].zCOST

                        // The row is drawn only for the first otherTypeList entry whose z_PK
                        // equals zREL_OTHERTYPE. If none matches, nothing is drawn, but the row
                        // advance below still runs, using the wv from the last drawn row.
                        for (j in 0 until otherTypeList.size) {

                            // The cast requires every entry with zlOG_TYPE other than 0, 1 or 2 to
                            // be a ZTB_OTHER; any other class throws ClassCastException.
                            if ((logList[i] as ZTB_OTHER).zREL_OTHERTYPE == otherTypeList[j].z_PK) {

                                s.append(otherTypeList[j].zTYPENAME)
                                val ww = SystemUtil.getDrawTextWH(mPaint, s.toString())
                                if (i == 0) {
                                    if (pageHeight + ww[1] + 10f > onePageHeight) {
                                        initCanvas()
                                        drawTitle()
                                        mPaint.textSize = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.colorSetText)
                                    } else {
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight =10f
                                    }
                                } else {
                                    if (pageHeight + ww[1] > onePageHeight) {
                                        if (dataHeight < 120) {
                                            mPaint.color =
                                                context.resources.getColor(R.color.lineColor)
                                            pdfCanvas.translate(0f, -dataHeight)
                                            pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
                                            pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
                                            pdfCanvas.drawLine(
                                                startX,
                                                dataHeight,
                                                endX,
                                                dataHeight,
                                                mPaint
                                            )
                                        } else {
                                            if(index==0) {
                                                drawPieChart(logList)
                                                index = 1
                                            }
                                        }
                                        initCanvas()
                                        drawTitle()
                                        mPaint.textSize = 10f
                                        mPaint.color =
                                            context.resources.getColor(R.color.lineColor)
                                        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                        pdfCanvas.translate(0f, 10f)
                                        pageHeight += 10f
                                        dataHeight = 10f
                                    }
                                }


                                val rectF = RectF(
                                    startX + (endX - startX) / 2,
                                    ww[1] / 2f - 1,
                                    startX + (endX - startX) / 2 + 6,
                                    ww[1] / 2f + 5
                                )
                                // The colour comes from slot zICONINDEX + 3, because slots 0 to 2
                                // belong to the fixed types. colorList therefore needs at least
                                // zICONINDEX + 4 entries.
                                val id = (logList[i] as ZTB_OTHER).zREL_OTHERTYPE
                                for (k in 0 until otherTypeList.size)
                                    if (otherTypeList[k].z_PK == id) {
                                        mPaint.color =
                                            (colorList[otherTypeList[k].zICONINDEX + 3])
                                        break
                                    }

                                pdfCanvas.drawRect(rectF, mPaint)


                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                                pdfCanvas.drawText(
                                    s.toString(),
                                    startX + (endX - startX) / 2 + 10,
                                    ww[1].toFloat(),
                                    mPaint
                                )

                                s.clear()

                                s.append(moneyUnit + SystemUtil.roundToScale(
                                    (logList[i] as ZTB_OTHER).zCOST.toString(),
                                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                                )
                                )
                                wv = SystemUtil.getDrawTextWH(mPaint, s.toString())
                                pdfCanvas.drawText(
                                    s.toString(),
                                    endX - wv[0] - 20,
                                    wv[1].toFloat(),
                                    mPaint
                                )

                                // This stops at the first matching type, so each row is drawn once
                                // even if z_PK values repeat.
                                break

                            }
                        }

                }


                // Every row advances by the amount text height plus 10, in the canvas, pageHeight
                // and dataHeight alike. For example, wv[1] = 12 moves down 22.
                pdfCanvas.translate(0f, wv[1]+10f)

                pageHeight += wv[1]+10f
                dataHeight += wv[1]+10f
            }
        }


        // Total is the sum of every zCOST, independent of the per-type totals.
        var total =0.0
        for(i in 0 until logList.size){
            total += logList[i].zCOST
        }

        s.clear()
        s.append(context.getString(R.string.Total))
        var ww = SystemUtil.getDrawTextWH(mPaint,s.toString())
        // The total row needs its height plus 10 for the separator. The page break follows the
        // same rules as a row break.
        if (pageHeight + ww[1] + 10f > onePageHeight) {
            if (dataHeight < 120) {
                mPaint.color = context.resources.getColor(R.color.lineColor)
                pdfCanvas.translate(0f, -dataHeight)
                pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
                pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
                pdfCanvas.drawLine(startX, dataHeight, endX, dataHeight, mPaint)

            } else {
                if (index == 0) {
                    drawPieChart(logList)
                    index = 1
                }
            }
            initCanvas()
            drawTitle()
            mPaint.textSize = 10f
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
            pdfCanvas.translate(0f, 10f)
            pageHeight += 10f
            dataHeight = 10f
        }

        mPaint.color =context.resources.getColor(R.color.lineColor)
        // For an empty list, no separator or total text is drawn, but the vertical space is still
        // reserved.
        if(logList.size>0) {


            // The separator spans from 10 before the middle to 10 before endX, above the label and
            // amount columns only.
            pdfCanvas.drawLine(
                startX + (endX - startX) / 2 - 10, 0f,
                endX - 10, 0f, mPaint
            )
        }
        pdfCanvas.translate(0f,10f)
        pageHeight += 10f
        dataHeight += 10f

        mPaint.color =context.resources.getColor(R.color.colorBlue)
        if(logList.size>0) {


            // The Total label is drawn in colorBlue. It starts at the middle, level with the row
            // swatches, not the row labels.
            pdfCanvas.drawText(s.toString(), startX + (endX - startX) / 2, ww[1].toFloat(), mPaint)

            s.clear()
            s.append(moneyUnit + SystemUtil.roundToScale(
                total.toString(),
                ztB_SETTINGS.zCOSTDIGITALDECIMAL
            )
            )
            // ww is reused for the amount, so the advance below uses the amount height. For an
            // empty list it keeps the height of the measured Total label.
            ww = SystemUtil.getDrawTextWH(mPaint, s.toString())
            pdfCanvas.drawText(s.toString(), endX - ww[0] - 20, ww[1].toFloat(), mPaint)
        }

        pdfCanvas.translate(0f, ww[1]+10f)


        pageHeight += ww[1]+10f
        dataHeight += ww[1]+10f


        // If no page break drew the pie chart, it is drawn once here at the end.
        if(index==0){
            drawPieChart(logList)
        }else{
            mPaint.color =context.resources.getColor(R.color.lineColor)
            // After the pie chart was drawn on an earlier page, the last block gets a frame
            // instead. The canvas is moved up to the block's top rule and back down by dataHeight,
            // so drawing continues below the block.
            pdfCanvas.translate(0f, -dataHeight)
            pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
            pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
            pdfCanvas.drawLine(startX, dataHeight, endX, dataHeight, mPaint)
            pdfCanvas.translate(0f, dataHeight)
        }
    }


}
