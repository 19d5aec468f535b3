package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.utils.SystemUtil

class PdfUtils {

    private var pageHeight: Float = 0F
    private lateinit var context: Context

    lateinit var pdfCanvas: Canvas
    lateinit var mPaint: TextPaint

    private var startX = 0F
    private var endX = 0F
    private var onePageHeight = 0F

    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>



    /**
     * All lateinit fields must be assigned before this runs.
     */
    fun drawExpenseStatistics() {

        mPaint.textSize = 12F
        mPaint.color = context.resources.getColor(R.color.colorBlue)
        val stringBuilder = StringBuilder()
        stringBuilder.append(context.getString(R.string.ExpenseStatistics))
        val headBufferWH: IntArray = SystemUtil.getDrawTextWH(mPaint, stringBuilder.toString())
        // Horizontally centre the heading between startX and endX
        val textStartX = ((endX - startX) / 2 + startX) - headBufferWH[0] / 2
        // Start a new page when the heading no longer fits on the current one
        if(pageHeight+headBufferWH[1] > onePageHeight){
            initCanvas()
            drawTitle()
            // Set the heading size and colour again after the new page and title are drawn.
            mPaint.textSize = 12F
            mPaint.color = context.resources.getColor(R.color.colorBlue)
        }

        // The canvas origin sits at the top of the current row, so using the text height as the
        // baseline keeps the heading inside the row.
        pdfCanvas.drawText(stringBuilder.toString(), textStartX, headBufferWH[1].toFloat(), mPaint)
        // Move the origin below the heading plus a 10-unit gap, so later drawing starts beneath
        // it.
        pdfCanvas.translate(0F, headBufferWH[1] + 10F)
        // This must grow by the same amount as the translate, or the page-overflow check drifts
        // from the real drawing position.
        pageHeight += headBufferWH[1] + 10F



        stringBuilder.clear()
        drawExpenseStatisticsData(getParChartViewData(tbFuelList, tbServiceList, tbRepairList, tbOtherList))
    }

}
