package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.text.TextUtils
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import java.text.SimpleDateFormat

class PdfUtils {

    lateinit var pdfCanvas: Canvas
    lateinit var mPaint: TextPaint
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var dateFormat: SimpleDateFormat
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    private lateinit var context: Context
    private lateinit var moneyUnit: String
    private var sendFlag: Boolean = false
    private var startX: Float = 0.toFloat()
    private var pageHeight: Float = 0.toFloat()
    private var onePageHeight: Float = 0.toFloat()
    private var otherCost: Double = 0.0

    /**
     * Draws the other-costs section of the PDF report:
     * its header, its rows and the spacing after them, starting a new page when needed.
     */
    private fun drawOtherData() {
        // The canvas origin and pageHeight always move together, so pageHeight is the space used
        // on the current page and can be checked against onePageHeight.
        pdfCanvas.translate(0F, 10F)
        pageHeight += 10F
        val pdfstring = StringBuilder()
        mPaint.textSize = 12f
        mPaint.color = context.resources.getColor(R.color.colorBlue)
        pdfstring.append(
            ztB_AUTO.zAUTONAME.toString() + " - " + context.getString(R.string.Others) + ":" + moneyUnit
                    + SystemUtil.roundToScale(
                otherCost.toString(),
                ztB_SETTINGS.zCOSTDIGITALDECIMAL
            )
        )
        val drawBounds = SystemUtil.getDrawTextWH(mPaint, pdfstring.toString())
        val tableheight = drawBounds[1] + pageHeight
        // The section heading goes to a fresh page if it would pass the page bottom. For example,
        // pageHeight 700 plus a 20-high heading gives 720, which is over an onePageHeight of 710.
        if (tableheight > onePageHeight) {
            // Starting a page and drawing its title can change the paint, so the heading size and
            // colour are set again below.
            initCanvas()
            drawTitle()
            mPaint.textSize = 12f
            mPaint.color = context.resources.getColor(R.color.colorBlue)
        }
        // After the translate, y equals the measured text height, so the text sits just inside the
        // top of the space it is given.
        pdfCanvas.drawText(pdfstring.toString(), startX, drawBounds[1].toFloat(), mPaint)
        pdfCanvas.translate(0F, drawBounds[1].toFloat() + 10F)
        pageHeight += (drawBounds[1].toFloat() + 10F)
        pdfstring.clear()
        var customtableheadlist = arrayOf(
            context.getString(R.string.Date),
            context.getString(R.string.Odomete),
            context.getString(R.string.OtherTyp),
            context.getString(R.string.Cost)
        )
        var customarraylist = arrayListOf(*customtableheadlist)
        // The note column appears only when sendFlag is set, so every row built below adds a note
        // cell under the same rule to keep the same column count.
        if (sendFlag) {
            customarraylist.add(context.getString(R.string.Note))
        }
        if (tbOtherList.size > 0) {
            val maxlistsize = 1
            val maxtableheight = getTableMaxHeight(3, customarraylist)
            // Measures the first row; the page-break check below uses the header height only.
            for (itemlist in 0 until maxlistsize) {
                val moreitem = tbOtherList[itemlist]
                val morefavorite = otherTypeList.asIterable()
                val morefavoritelist = morefavorite.filter { (it.z_PK == moreitem.zREL_OTHERTYPE) }
                // first() throws if no other-type has the row's key, and !! throws if that type
                // has no name.
                val moreothertype = morefavoritelist.first().zTYPENAME!!
                customtableheadlist = arrayOf(
                    dateFormat.format(StorageTime.getTime(moreitem.zDATE!!.toDouble())),
                    if((moreitem.zATTRIBUTE4 != null) ){
                        // Any parsed value other than "false" shows dashes in place of the
                        // odometer reading.
                        if((ParsePlistUtils().getPlistNum(moreitem.zATTRIBUTE4!!)) != "false"){
                            "------"
                        }else{
                            getOdometerString(moreitem.zODOMETER.toInt())
                        }
                    }else{
                        getOdometerString(moreitem.zODOMETER.toInt())
                    },
                    moreothertype,
                    moneyUnit + SystemUtil.roundToScale(
                        moreitem.zCOST.toString(),
                        ztB_SETTINGS.zCOSTDIGITALDECIMAL
                    )
                )
                val morecustomarraylist = arrayListOf(*customtableheadlist)
                if (sendFlag) {
                    morecustomarraylist.add(if (!TextUtils.isEmpty(moreitem.zNOTESTRING)) moreitem.zNOTESTRING.toString() else "")
                }
                val maxheight = getTableMaxHeight(
                    3,
                    morecustomarraylist
                )
            }
            // The header row is moved to a new page when it would not fit, so it is not split from
            // the page bottom.
            if (pageHeight + maxtableheight + 0F > onePageHeight) {
                initCanvas()
                drawTitle()
                // Only the text size is reset here; the colour is left as the new page set it.
                mPaint.textSize = 12f
            }
            drawTable(
                3,
                customarraylist, true
            )
        } else {
            // With no rows, the header is still drawn, so the section never appears empty.
            drawTable(
                3,
                customarraylist, true
            )
        }
        // Each row draws with the header flag false, in list order.
        for (item_other in tbOtherList) {
            val zotherarray = otherTypeList.asIterable()
            val morezothertemparray = zotherarray.filter { (it.z_PK == item_other.zREL_OTHERTYPE) }
            val zothertypename = morezothertemparray.first().zTYPENAME!!
            customtableheadlist = arrayOf(
                dateFormat.format(StorageTime.getTime(item_other.zDATE!!.toDouble())),
                if((item_other.zATTRIBUTE4 != null) ){
                    if((ParsePlistUtils().getPlistNum(item_other.zATTRIBUTE4!!)) != "false"){
                        "------"
                    }else{
                        getOdometerString(item_other.zODOMETER.toInt())
                    }
                }else{
                    getOdometerString(item_other.zODOMETER.toInt())
                },
                zothertypename,
                moneyUnit + SystemUtil.roundToScale(
                    item_other.zCOST.toString(),
                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                )
            )
            customarraylist = arrayListOf(*customtableheadlist)
            if (sendFlag) {
                customarraylist.add(if (!TextUtils.isEmpty(item_other.zNOTESTRING)) item_other.zNOTESTRING.toString() else "")
            }
            drawTable(3, customarraylist, false)
        }
        // This leaves a 40-unit gap after the section and adds it to pageHeight so the next
        // section's page-break checks count it.
        pdfCanvas.translate(0F, 40F)
        pageHeight += 40F
    }
}
