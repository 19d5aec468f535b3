package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import java.util.Collections

class PdfUtils(private var context: Context) {
    lateinit var typeItemList: ArrayList<Int>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    private var startX: Float = 0f//表格的开始X坐标点
    private var endX: Float = 0f//表格的结束坐标点
    private var onePageHeight: Float = 0f//Pdf一页的总高度

    private fun drawTable(typeNum: Int, stringList: ArrayList<String>, isTitle: Boolean) {
        val widthList = getWidthList(typeNum)
        val staticList = ArrayList<StaticLayout>()
        var maxHeight = 0
        for (num in stringList.indices) {
            val layout = StaticLayout(stringList[num], mPaint, widthList[num].toInt(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false)
            if (layout.height > maxHeight) {
                maxHeight = layout.height
            }
            staticList.add(layout)
        }
        val height = maxHeight.toFloat()
        // the row does not fit on the current page: start a new one
        if (pageHeight + height > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.textSize = 12.0f
            if (!isTitle) {
                drawTableTitle(typeNum, true)
            }
        }
        if (isTitle) {
            circlePaint.color = context.resources.getColor(R.color.colorBlue)
        } else {
            circlePaint.color = context.resources.getColor(R.color.colorWhite)
        }
        var x = startX
        mPaint.color = context.resources.getColor(R.color.lineColor)
        mPaint.strokeWidth = 1.5f
        for (num in stringList.indices) {
            val rectF = RectF(x, 0.0f, widthList[num] + x, height)
            x += widthList[num]
            pdfCanvas.drawRect(rectF, circlePaint)
            // The last column gets no inner divider. Data rows draw their outer borders after the
            // loop.
            if (num != staticList.size - 1) {
                pdfCanvas.drawLine(x, 0.0f, x, height, mPaint)
            }
        }
        mPaint.strokeWidth = 1.0f
        if (isTitle) {
            mPaint.color = context.resources.getColor(R.color.colorWhite)
        } else {
            mPaint.color = context.resources.getColor(R.color.colorSetText)
        }
        pdfCanvas.translate(startX, 0.0f)
        var maxLine = 1
        for (layout in staticList) {
            if (maxLine < layout.lineCount) {
                maxLine = layout.lineCount
            }
        }
        for (num in stringList.indices) {
            // cells with fewer lines than the tallest one are moved down towards the middle
            val offset: Float
            if (staticList[num].lineCount < maxLine) {
                // maxHeight / 2 is integer division. For example, with maxHeight 40 and |ascent +
                // descent| 8, offset is 20 + 4 = 24, and the cell moves down by 12.
                offset = maxHeight / 2 + Math.abs(mPaint.ascent() + mPaint.descent()) / 2
                pdfCanvas.translate(0.0f, offset / 2)
            } else {
                offset = 0.0f
            }
            staticList[num].draw(pdfCanvas)
            // This moves to the next cell and undoes the vertical shift, so every cell starts from
            // the row's top edge.
            pdfCanvas.translate(widthList[num], -(offset / 2))
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(-widthList[num], height, 0.0f, height, mPaint)
            if (isTitle) {
                mPaint.color = context.resources.getColor(R.color.colorWhite)
            } else {
                mPaint.color = context.resources.getColor(R.color.colorSetText)
            }
        }
        // After the loop the canvas has moved startX plus the sum of the widths. This undoes it
        // only when the widths add up to endX - startX.
        pdfCanvas.translate(-endX, 0.0f)
        if (!isTitle) {
            mPaint.color = context.resources.getColor(R.color.lineColor)
            // The 0.5 inset keeps the 1.5-wide border line inside the table edges.
            pdfCanvas.drawLine(startX + 0.5f, 0.0f, startX + 0.5f, height, mPaint)
            pdfCanvas.drawLine(endX - 0.5f, 0.0f, endX - 0.5f, height, mPaint)
        }
        // The next row starts below this one, and pageHeight tracks how much of the page is used.
        pdfCanvas.translate(0.0f, height)
        pageHeight += height
    }

    /**
     * This measures a row with the same layouts drawTable uses, without drawing it, so callers can
     * check whether it fits.
     */
    private fun getTableMaxHeight(typeNum: Int, stringList: ArrayList<String>): Float {
        val widthList = getWidthList(typeNum)
        var maxHeight = 0
        for (num in stringList.indices) {
            val layout = StaticLayout(stringList[num], mPaint, widthList[num].toInt(), Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false)
            if (layout.height > maxHeight) {
                maxHeight = layout.height
            }
        }
        return maxHeight.toFloat()
    }

    private fun getParChartViewData(fuelList: ArrayList<ZTB_FUEL>,
                                    serviceList: ArrayList<ZTB_SERVICE>,
                                    repairList: ArrayList<ZTB_REPAIR>,
                                    otherList: ArrayList<ZTB_OTHER>): ArrayList<ZTB_LOGBASE> {

        val list = ArrayList<ZTB_LOGBASE>()
        val costList = ArrayList<Double>()
        // Other costs are grouped by their type key, and each group becomes one summed entry.
        val map = HashMap<Int, ArrayList<ZTB_OTHER>>()
        if (typeItemList.contains(4)) {
            for (i in otherList.indices) {
                val other = otherList[i]
                val zrel_othertype = other.zREL_OTHERTYPE
                if (map.containsKey(zrel_othertype)) {
                    map[zrel_othertype]!!.add(other)
                } else {
                    val arrayList = ArrayList<ZTB_OTHER>()
                    arrayList.add(other)
                    map[zrel_othertype] = arrayList
                }
            }

            for (key in map.keys) {
                val arrayList = map[key]!!
                var sum = 0.0
                for (j in arrayList.indices) {
                    sum += arrayList[j].zCOST
                    // The summed entry is added only on the last item, so an empty list adds
                    // nothing.
                    if (j == arrayList.size - 1) {
                        val other = ZTB_OTHER()
                        other.zREL_OTHERTYPE = arrayList[j].zREL_OTHERTYPE
                        other.zCOST = sum
                        list.add(other)
                    }
                }
            }
        }


        // Each selected category becomes a single entry with its total cost. Fuel, service and
        // repair get log types 0, 1 and 2. A category with no records adds no entry.
        if (typeItemList.contains(1)) {
            var sum = 0.0
            for (i in fuelList.indices) {
                sum += fuelList[i].zCOST
                if (i == fuelList.size - 1) {
                    val other = ZTB_OTHER()
                    other.zCOST = sum
                    other.zlOG_TYPE = 0
                    list.add(other)
                }
            }
        }
        if (typeItemList.contains(2)) {
            var sum = 0.0
            for (i in serviceList.indices) {
                sum += serviceList[i].zCOST
                if (i == serviceList.size - 1) {
                    val other = ZTB_OTHER()
                    other.zCOST = sum
                    other.zlOG_TYPE = 1
                    list.add(other)
                }
            }
        }
        if (typeItemList.contains(3)) {
            var sum = 0.0
            for (i in repairList.indices) {
                sum += repairList[i].zCOST
                if (i == repairList.size - 1) {
                    val other = ZTB_OTHER()
                    other.zCOST = sum
                    other.zlOG_TYPE = 2
                    list.add(other)
                }
            }
        }

        // Entries are ordered by cost, highest first. A gap between 0 and 1 is mapped to 1 because
        // toInt() would turn it into 0 and treat the two costs as equal.
        Collections.sort(list) { p0, p1 ->
            when {
                p1.zCOST - p0.zCOST > 0 && p1.zCOST - p0.zCOST < 1 -> {
                    1
                }
                p1.zCOST - p0.zCOST < 0 -> {
                    -1
                }
                (p1.zCOST - p0.zCOST).toInt() != 0 -> {
                    (p1.zCOST - p0.zCOST).toInt()
                }
                // When the costs tie, the lower log type comes first.
                p1.zlOG_TYPE - p0.zlOG_TYPE > 0 -> -1
                p1.zlOG_TYPE - p0.zlOG_TYPE < 0 -> return@sort 1
                // Only entries with log type 3 are ordered further. Any other tie counts as equal.
                p0.zlOG_TYPE != 3 -> return@sort 0
                else -> {
                    //如果other第一个最后一个中，cost相同，再按照otherType的顺序从上到下显示
                    val other = p0 as ZTB_OTHER
                    val other1 = p1 as ZTB_OTHER
                    // The cast and first() need every entry with log type 3 to be a ZTB_OTHER
                    // whose type key is in otherTypeList. Otherwise this throws inside the sort.
                    val otherType = otherTypeList.filter { it.z_PK == other.zREL_OTHERTYPE }.first()
                    val otherType1 = otherTypeList.filter { it.z_PK == other1.zREL_OTHERTYPE }.first()
                    // A higher ZDISPLAYORDER sorts earlier.
                    otherType1.zDISPLAYORDER - otherType.zDISPLAYORDER
                }
            }
        }
        // costList is filled here, but only list is returned.
        for (logbase in list) {
            costList.add(logbase.zCOST)
        }
        return list
    }


    private fun getPosition(position: Int): Int {

        // The index wraps around the colour list, so position 7 with 5 colours gives 2. An empty
        // colorList makes the modulo throw ArithmeticException.
        if (position >= colorList.size) {
            return position % colorList.size
        }
        return position
    }

    lateinit var mPaint: TextPaint//画文字的paint
    lateinit var circlePaint: Paint//画网格的paint
    private var colorList: ArrayList<Int> = ArrayList()
    /**
     * This grows by each row's height and is compared against onePageHeight to decide when to
     * break the page.
     */
    private var pageHeight: Float = 0f//记录当前canvas到了第几行
    lateinit var pdfCanvas: Canvas//创建的canvas
}
