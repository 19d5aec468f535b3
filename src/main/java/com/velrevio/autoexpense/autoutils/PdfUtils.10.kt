package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.text.TextUtils
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.getMoneyNumSize
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat

// This file shows part 10 of the PdfUtils class. This part draws the repair section of the
// PDF report: the repair cost summary line, the table headers, and one table row per repair
// or split, starting a new page when the content no longer fits.
//
// Members declared in other parts of the class and used here:
//   private fun initCanvas()
//   private fun drawTitle()
//   private fun drawTable(typeNum: Int, stringList: ArrayList<String>, isTitle: Boolean)
//   private fun getTableMaxHeight(typeNum: Int, stringList: ArrayList<String>): Float
//   fun getOdometerString(odomter: Int): String
class PdfUtils {

    private var sendFlag = false
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var mPaint: TextPaint
    private var startX = 0f
    private lateinit var context: Context
    lateinit var pdfCanvas: Canvas
    lateinit var dateFormat: SimpleDateFormat
    lateinit var ztB_AUTO: ZTB_AUTO
    private var repairCost = 0.0
    private lateinit var moneyUnit: String
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    private var pageHeight = 0f
    private var onePageHeight = 0f

    private fun drawRepairData() {
        // Each canvas translate is mirrored in pageHeight, which is how the page-fit checks track
        // the current vertical position.
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f

        val sb = StringBuilder()

        mPaint.textSize = 12f
        mPaint.color = context.resources.getColor(R.color.colorBlue)
        sb.append((ztB_AUTO.zAUTONAME)  + " - " + context.getString(R.string.Repairs) + ":"  + moneyUnit + SystemUtil.roundToScale(repairCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
        var wh = SystemUtil.getDrawTextWH(mPaint, sb.toString())
        // The summary line is measured before drawing so that, if it would cross onePageHeight, it
        // moves to a fresh page. initCanvas and drawTitle change the paint, so text size and
        // colour are set again after them.
        if (pageHeight + wh[1] > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.textSize = 12f
            mPaint.color = context.resources.getColor(R.color.colorBlue)
        }
        pdfCanvas.drawText(sb.toString(), startX, wh[1].toFloat(), mPaint)
        // The canvas is shifted down by the text height plus a 10-unit gap, and pageHeight grows
        // by the same amount, so the two stay in step. For example, a 14-unit line adds 24.
        pdfCanvas.translate(0f, (wh[1] + 10).toFloat())
        pageHeight += wh[1] + 10
        sb.clear()

        var stringList = arrayListOf(context.getString(R.string.Date), context.getString(R.string.Odomete), context.getString(R.string.RepairTyp),
            context.getString(R.string.Cost), context.getString(R.string.LaborCost), context.getString(R.string.TotalCosts))
        // When sendFlag is set, the table gets a seventh Note column, and every data row also adds
        // a note cell so rows match the header.
        if (sendFlag) {
            stringList.add(context.getString(R.string.Note))
        }
        if (tbRepairList.size > 0) {

            var maxHeightTitle = getTableMaxHeight(2, stringList)
            var maxHeight = 0f
            // Only the first repair is measured, so the page-break check covers the header plus
            // that repair's first row; later rows rely on drawTable, which gets no page-height
            // check here.
            for (i in 0..0) {
                val repair = tbRepairList[i]
                // A ZSPLITTYPE of 0 gives one row for the whole repair, using ZCOST as the total.
                // Any other value gives one row per matching split, using that split's ZAMOUNT.
                if (repair.zSPLITTYPE == 0) {

                    val ztRepairtype = repairTypeList.filter { it.z_PK == repair.zREL_REPAIRTYPE }
                    // first() throws if no repair type has a matching Z_PK, and !! throws if the
                    // name is null.
                    val repairTypeA  = ztRepairtype.first().zTYPENAME!!
                    val costA  = if (repair.zATTRIBUTE != null) repair.zATTRIBUTE!!.toDouble() else 0.0
                    val laborA  = if (repair.zATTRIBUTE1 != null) repair.zATTRIBUTE1!!.toDouble() else 0.0

                    val repairStringList = arrayListOf(
                        dateFormat.format(StorageTime.getTime(repair.zDATE!!)),
                        getOdometerString(repair.zODOMETER.toInt()),
                        repairTypeA,
                        getMoneyNumSize(costA, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                        getMoneyNumSize(laborA, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                        getMoneyNumSize(repair.zCOST, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                    )
                    if (sendFlag) {
                        repairStringList.add(if (TextUtils.isEmpty(repair.zNOTESTRING)) "" else repair.zNOTESTRING.toString())
                    }
                    maxHeight = getTableMaxHeight(2, repairStringList)
                } else {
                    // A split repair with no matching splits adds no rows.
                    val spliteTypes = spliteList.filter { it.zREL_REPAIR == repair.z_PK }
                    for (splite in spliteTypes) {
                        var repairStringList: ArrayList<String>
                        val ztRepairtype = repairTypeList.filter { it.z_PK == splite.zREL_REPAIRTYPE }
                        val repairTypeA  = ztRepairtype.first().zTYPENAME!!
                        val costA  = if (splite.zATTRIBUTE != null) splite.zATTRIBUTE!!.toDouble() else 0.0
                        val laborA  = if (splite.zATTRIBUTE1 != null) splite.zATTRIBUTE1!!.toDouble() else 0.0

                        repairStringList = arrayListOf(
                                dateFormat.format(StorageTime.getTime(repair.zDATE!!)),
                                getOdometerString(repair.zODOMETER.toInt()),
                                repairTypeA,
                                getMoneyNumSize(costA, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                                getMoneyNumSize(laborA, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                                getMoneyNumSize(splite.zAMOUNT, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                        )
                        if (sendFlag) {
                            repairStringList.add(if (TextUtils.isEmpty(repair.zNOTESTRING)) "" else repair.zNOTESTRING.toString())
                        }
                        // For a split repair this keeps the height of the last split row, not the
                        // tallest, so the pre-check uses that last row's height.
                        maxHeight = getTableMaxHeight(2, repairStringList)
                    }
                }
            }
            // Header and first row must fit together; otherwise a new page is started so the
            // header is never left alone at the bottom of a page.
            if (pageHeight + maxHeightTitle + maxHeight> onePageHeight) {
                initCanvas()
                drawTitle()
                // Only the text size is restored here; the colour stays whatever initCanvas and
                // drawTitle left.
                mPaint.textSize = 12f
            }
            drawTable(2, stringList, true)
        } else {
            // With no repairs, the header row is still drawn, with no page-fit check.
            drawTable(2, stringList, true)
        }
        // Rows are drawn in the order of tbRepairList, with the splits of a repair in the order of
        // spliteList.
        for(repair in tbRepairList) {
            if (repair.zSPLITTYPE == 0) {
                var repairStringList: ArrayList<String>
                val ztRepairtype = repairTypeList.filter { it.z_PK == repair.zREL_REPAIRTYPE }
                val repairTypeA  = ztRepairtype.first().zTYPENAME!!
                val costA  = if (repair.zATTRIBUTE != null) repair.zATTRIBUTE!!.toDouble() else 0.0
                val laborA  = if (repair.zATTRIBUTE1 != null) repair.zATTRIBUTE1!!.toDouble() else 0.0

                repairStringList = arrayListOf(
                        dateFormat.format(StorageTime.getTime(repair.zDATE!!)),
                        getOdometerString(repair.zODOMETER.toInt()),
                        repairTypeA,
                        getMoneyNumSize(costA, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                        getMoneyNumSize(laborA, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                        getMoneyNumSize(repair.zCOST, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                )
                if (sendFlag) {
                    repairStringList.add(if (TextUtils.isEmpty(repair.zNOTESTRING)) "" else repair.zNOTESTRING.toString())
                }
                drawTable(2, repairStringList, false)
            } else {
                val spliteTypes = spliteList.filter { it.zREL_REPAIR == repair.z_PK }
                for (splite in spliteTypes) {
                    var repairStringList: ArrayList<String>
                    val ztRepairtype = repairTypeList.filter { it.z_PK == splite.zREL_REPAIRTYPE }
                    val repairTypeA  = ztRepairtype.first().zTYPENAME!!
                    val costA  = if (splite.zATTRIBUTE != null) splite.zATTRIBUTE!!.toDouble() else 0.0
                    val laborA  = if (splite.zATTRIBUTE1 != null) splite.zATTRIBUTE1!!.toDouble() else 0.0

                    repairStringList = arrayListOf(
                            dateFormat.format(StorageTime.getTime(repair.zDATE!!)),
                            getOdometerString(repair.zODOMETER.toInt()),
                            repairTypeA,
                            getMoneyNumSize(costA, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                            getMoneyNumSize(laborA, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                            getMoneyNumSize(splite.zAMOUNT, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    )
                    if (sendFlag) {
                        repairStringList.add(if (TextUtils.isEmpty(repair.zNOTESTRING)) "" else repair.zNOTESTRING.toString())
                    }
                    drawTable(2, repairStringList, false)
                }
            }
        }
    }
}
