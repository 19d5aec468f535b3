package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import kotlin.math.abs
import kotlin.math.ceil

/**
 * Builds PDF expense tables on pdfCanvas; context, the helper, paints, canvas, startX/endX and the
 * unit strings must be set before any draw call, or the lateinit fields throw.
 */
class PdfUtils {
    private var startTime : Long = 0L
    private var endTime: Long = 0L
    private var sendFlag = false
    private var isFuel = false
    private lateinit var fuelUnit:String
    private lateinit var fuelEcononmyUnit: String
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    private lateinit var odomterUnit: String
    private var zfueleconomyunit = 0
    private lateinit var fuelUnitName:String
    private var startX = 0f
    private var endX = 0f
    private lateinit var context: Context
    private lateinit var mySqliteOpenHelper:MySqliteOpenHelper

    /**
     * Column widths must match drawTableTitle's titles one for one and in order, because titles[i]
     * is laid out at widthList[i]; sendFlag adds a note column. Type 0 returns 11 widths for fuel
     * and 10 for energy, while non-note fuel has 10 titles and non-note energy has 9.
     */
    private fun getWidthList(typeNum: Int): ArrayList<Float> {
        var widthList = ArrayList<Float>()
        if (typeNum == 0) {
            if (isFuel) {
                if (sendFlag) {
                    widthList =
                        arrayListOf(
                            60f,
                            60f,
                            40f,
                            45f,
                            60f,
                            70f,
                            45f,
                            50f,
                            40f,
                            40f,
                            42f)
                } else {
                    widthList = arrayListOf(
                        60f,
                        60f,
                        40f,
                        50f,
                        65f,
                        87f,
                        45f,
                        60f,
                        40f,
                        45f)
                }
            } else {
                if (sendFlag) {
                    widthList =
                        arrayListOf(
                            60f,
                            60f,
                            40f,
                            45f,
                            60f,
                            70f,
                            55f,
                            60f,
                            50f,
                            52f)
                } else {
                    widthList =
                        arrayListOf(
                            60f,
                            60f,
                            40f,
                            50f,
                            65f,
                            97f,
                            60f,
                            70f,
                            50f)
                }
            }
        } else if (typeNum == 1) {
            if (sendFlag) {
                widthList = arrayListOf(
                    60f,
                    60f,
                    160f,
                    60f,
                    60f,
                    60f,
                    92f
                )
            } else {
                widthList = arrayListOf(
                    60f,
                    60f,
                    180f,
                    60f,
                    60f,
                    132f
                )
            }
        } else if (typeNum == 2) {
            if (sendFlag) {
                widthList = arrayListOf(
                    60f,
                    60f,
                    160f,
                    60f,
                    60f,
                    60f,
                    92f
                )
            } else {
                widthList = arrayListOf(
                    60f,
                    60f,
                    180f,
                    60f,
                    60f,
                    132f
                )
            }
        } else {
            // Widths 60+60+160+120+152 = 552 and 60+60+240+192 = 552, the same as the 7- and
            // 6-column sets, so every table spans the same total width.
            if (sendFlag) {
                widthList = arrayListOf(
                    60f,
                    60f,
                    160f,
                    120f,
                    152f
                )
            } else {
                widthList = arrayListOf(
                    60f,
                    60f,
                    240f,
                    192f
                )
            }
        }
        return widthList
    }

    /**
     * Draws one header row at the canvas origin and leaves the canvas translated down by the row
     * height, so the next row starts at y = 0.
     */
    private fun drawTableTitle(typeNum: Int,isTitle:Boolean) {
        var titles = ArrayList<String>()
        val date = context.getString(R.string.Date)
        val odometer = context.getString(R.string.Odomete)
        val readin = context.getString(R.string.Readin)
        val servicetype = context.getString(R.string.ServiceTyp)
        val repairtype = context.getString(R.string.RepairTyp)
        val othertype = context.getString(R.string.OtherTyp)
        val fuelprice = context.getString(R.string.FuelPrice)
        val fueltyp = context.getString(R.string.FuelTyp)
        val cost = context.getString(R.string.Cost)
        val tankstatu = context.getString(R.string.TankStatu)
        val fuelremaining = context.getString(R.string.FuelRemainin)
        val energystatu = context.getString(R.string.EnergyPercenta)
        val energyremain = context.getString(R.string.EnergyReading)
        val note = context.getString(R.string.Note)
        // A typeNum outside 0..3 leaves titles empty and draws nothing, but pageHeight and the
        // translation still apply with a height of 0.
        if (typeNum == 0) {
            if (isFuel) {
                titles = arrayListOf(
                    date,
                    odometer,
                    fuelUnitName,
                    fuelprice,
                    cost,
                    fueltyp,
                    tankstatu,
                    fuelremaining,
                    fuelEcononmyUnit,
                    "Cost/${odomterUnit}"
                )
                if (sendFlag) {
                    titles.add(note)
                }
            } else {
                titles = arrayListOf(
                    date,
                    odometer,
                    readin,
                    "Cost/${fuelUnit}",
                    cost,
                    energystatu,
                    energyremain,
                    fuelEcononmyUnit,
                    "Cost/${odomterUnit}"
                )
                if (sendFlag) {
                    titles.add(note)
                }
            }
        } else if (typeNum == 1) {
            titles = arrayListOf(
                date, odometer, servicetype, cost, context.getString(R.string.LaborCost), context.getString(
                    R.string.TotalCosts
                )
            )
            if (sendFlag) {
                titles.add(note)
            }
        } else if (typeNum == 2) {
            titles = arrayListOf(
                date, odometer, repairtype, cost, context.getString(R.string.LaborCost), context.getString(
                    R.string.TotalCosts
                )
            )
            if (sendFlag) {
                titles.add(note)
            }
        } else if (typeNum == 3) {
            titles = arrayListOf(
                date, odometer, othertype, cost
            )
            if (sendFlag) {
                titles.add(note)
            }
        }

        val widthList = getWidthList(typeNum)
        val titleStaticLayout = ArrayList<StaticLayout>()
        // The row height is the tallest wrapped title, so every header cell gets the same height.
        var maxhight = 0
        for (i in titles.indices) {
            val staticLayout = StaticLayout(
                titles[i],
                mPaint,
                widthList[i].toInt(),
                Layout.Alignment.ALIGN_CENTER,
                1.0f,
                0.0f,
                false
            )
            if (staticLayout.height > maxhight) {
                maxhight = staticLayout.height
            }
            titleStaticLayout.add(staticLayout)
        }
        //绘制表格背景
        circlePaint.color = context.resources.getColor(R.color.colorBlue)
        // Shadows the field so the cell loop can advance its own x without moving the table
        // origin.
        var startX = startX
        mPaint.color = context.resources.getColor(R.color.lineColor)
        mPaint.strokeWidth = 1.5f
        for (index in titles.indices) {
            val rect = RectF(startX, 0f, startX + widthList[index], maxhight.toFloat())
            startX += widthList[index]
            pdfCanvas.drawRect(rect, circlePaint)
            // The last cell gets no right divider.
            if (index != titleStaticLayout.size - 1) {
                pdfCanvas.drawLine(startX, 0f, startX, maxhight.toFloat(), mPaint)
            }
        }
        mPaint.strokeWidth = 1f
        mPaint.color = context.resources.getColor(R.color.colorWhite)
        // Resets the local x back to the field's value before the second pass draws text.
        startX = this.startX
        pdfCanvas.translate(startX, 0f)//平移到要绘画的地方
        var maxlength = 1
        for (staticLayout in titleStaticLayout) {
            if (maxlength < staticLayout.lineCount) {
                maxlength = staticLayout.lineCount
            }
        }
        for (index in titles.indices) {
            val width = widthList[index]
            var y = 0f
            // Titles with fewer lines than the tallest one are shifted down by y/2 to centre them
            // roughly. With maxhight 40 and |ascent+descent| 8, y = 20 + 4 = 24, so the text
            // shifts by 12.
            if (titleStaticLayout[index].lineCount < maxlength) {
                y =
                    (maxhight / 2) + abs(mPaint.ascent() + mPaint.descent()) / 2 //y距离等于基准点到顶点的距离+绘制点到baseline的距离
                pdfCanvas.translate(0f, y / 2)
            }
            titleStaticLayout[index].draw(pdfCanvas)
            // Moves right by one column and undoes the vertical shift, so the next title starts on
            // the same top edge.
            pdfCanvas.translate(width, -(y / 2))
            mPaint.color = context.resources.getColor(R.color.lineColor)
            // After the translation, the current cell spans from -width to 0, and this line draws
            // its bottom border.
            pdfCanvas.drawLine(-width, maxhight.toFloat(), 0f, maxhight.toFloat(), mPaint)
            mPaint.color = context.resources.getColor(R.color.colorWhite)
        }
        // Assumes endX equals startX plus the sum of the widths, which brings x back to 0. Any
        // mismatch leaves later rows offset.
        pdfCanvas.translate(-endX, 0f)
        pdfCanvas.translate(0f, maxhight.toFloat())
        // Running total of the vertical space already used on the page.
        pageHeight += maxhight
    }

    private var pageHeight = 0f
    lateinit var circlePaint: Paint
    lateinit var costKmList: ArrayList<Double>
    lateinit var zFuelEconomyList: ArrayList<Double>
    lateinit var pdfCanvas: Canvas
    lateinit var mPaint: TextPaint


    /**
     * Converts milliseconds to whole days, rounding up. 90000000 ms is 1.04 days, which gives "2".
     */
    fun timeToDay(l: Double): String {
        return (ceil(l / (24 * 3600 * 1000)).toInt()).toString()
    }

    private var costKm = 0.0
    private var zFuelEconomy = 0.0
    private var fuelEconomyListSize = 0
    private var costSize = 0
    /**
     * 获取选定时间段的油耗列表
     */
    fun getFuelEconomy() {
        val fuelEcomomyUtils =
            FuelEcomomyUtils(mySqliteOpenHelper, ztB_AUTO, ztB_SETTINGS,zfueleconomyunit)
        if (isFuel) {
            fuelEcomomyUtils.getFuelEconomy(startTime, endTime)
        } else {
            fuelEcomomyUtils.getEnergyEconomy(startTime, endTime)
        }
        // Replaces the lists with the ones the helper just computed.
        costKmList = fuelEcomomyUtils.costKmList
        zFuelEconomyList = fuelEcomomyUtils.zFuelEconomyList
        for (cost in costKmList) {
            // Negative entries are left out of both the sum and the count, so later averages only
            // use valid values.
            if (cost.toDouble() >= 0) {
                costKm += cost
                costSize++
            }
        }
        for (economy in zFuelEconomyList) {
            if (economy.toDouble() >= 0) {
                zFuelEconomy += economy
                fuelEconomyListSize++
            }
        }
    }

    /**
     * Left-pads to at least six digits. 1234 becomes "001234", and longer values are returned
     * unchanged. A negative value keeps its minus sign after the zeros, so -5 becomes "0000-5".
     */
    fun getOdometerString(odomter:Int):String{
        var odometerString = odomter.toString()
        if (odometerString.length < 6) {
            for (i in 0..5) {
                if (odometerString.length < 6) {
                    odometerString = "0$odometerString"
                }
            }
        }
       return odometerString
    }
}
