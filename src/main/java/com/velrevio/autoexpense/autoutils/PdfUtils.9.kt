package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.text.TextUtils
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.getMoneyNumSize
import java.text.SimpleDateFormat

class PdfUtils(private var context: Context) {

    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    lateinit var dateFormat: SimpleDateFormat

    private var moneyUnit: String = ""
    private var sendFlag = false

    private var onePageHeight: Float = 0F
    private var pageHeight: Float = 0F
    private var startX = 0F
    lateinit var mPaint: TextPaint

    lateinit var pdfCanvas: Canvas

    // Writes the service records, with their split entries, onto the PDF canvas,
    // starting a new page when the content no longer fits.
    private fun drawServiceData() {
        // Every translate of the canvas must be matched by the same increase in pageHeight, or the
        // page-break checks go wrong.
        pdfCanvas.translate(0F, 10F)
        pageHeight += 10
        val sb = StringBuilder()

        mPaint?.textSize = 12F
        mPaint?.color = context.resources.getColor(R.color.colorBlue)
        sb.append(ztB_AUTO.zAUTONAME + " - " + context.getString(R.string.Services) + ":" + moneyUnit + SystemUtil.roundToScale(serviceCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
        val sWH = SystemUtil.getDrawTextWH(mPaint, sb.toString())
        // pageHeight tracks how far the canvas has been translated on the current page. If the
        // heading would pass onePageHeight, a fresh page and its title are drawn first.
        if (pageHeight + sWH[1] > onePageHeight) {
            //换页开始画
            initCanvas()
            drawTitle()
            // The text size and color are set again after drawTitle, which may change the shared
            // paint, so the heading keeps its own style.
            mPaint?.textSize = 12F
            mPaint?.color = context.resources.getColor(R.color.colorBlue)
        }
        // The heading is drawn at y = its own height, with the origin at the current offset. The
        // translate after it moves the origin down by height + 10, and pageHeight grows by the
        // same amount, so the two stay in step.
        pdfCanvas.drawText(sb.toString(), startX, (sWH[1]).toFloat(), mPaint)
        pdfCanvas.translate(0F, (sWH[1] + 10).toFloat())
        pageHeight += sWH[1] + 10

        sb.clear()


        val servicesList: ArrayList<String> =
            arrayListOf(
                context.getString(R.string.Date),
                context.getString(R.string.Odomete),
                context.getString(R.string.ServiceTyp),
                context.getString(R.string.Cost),
                context.getString(R.string.LaborCost),
                context.getString(R.string.TotalCosts))

        // The Note column is added only when sendFlag is set. The data rows below add a note cell
        // under the same condition, so every row has as many cells as the header.
        if (sendFlag) {
            servicesList.add(context.getString(R.string.Note))
        }

        if (tbServiceList.size > 0) {
            val titleMax = getTableMaxHeight(1, servicesList)
            var serviceMax = 0F

            // the header starts a new page unless it fits together with the first record
            for (item in 0..0) {
                val serviceData = tbServiceList.get(0)
                if (serviceData.zSPLITTYPE == 0) {
                    // first() throws if no service type matches the record's type key, so every
                    // service needs an existing type.
                    val serviceType = serviceTypeList!!.filter { it.z_PK == serviceData.zREL_SERVICETYPE }.first()
                    val servicesStringList: java.util.ArrayList<String> = arrayListOf(
                        dateFormat.format(StorageTime.getTime(serviceData.zDATE!!)),
                        getOdometerString(serviceData.zODOMETER.toInt()),
                        serviceType.zTYPENAME!!,
                        getMoneyNumSize(serviceData.zATTRIBUTE?.toDouble() ?: 0.0, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                        getMoneyNumSize(serviceData.zATTRIBUTE1?.toDouble() ?: 0.0, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                        getMoneyNumSize(serviceData.zCOST, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL))

                    if (sendFlag) {
                        servicesStringList?.add(
                            if (!TextUtils.isEmpty(serviceData.zNOTESTRING)) {
                                serviceData.zNOTESTRING.toString()
                            } else "")
                    }
                    serviceMax = getTableMaxHeight(1, servicesStringList)

                } else {
                    // A split service has no single type or amount. It is drawn as one row for
                    // each split entry linked by the service key. Each row repeats the service
                    // date, odometer and note, and uses the split's own type, cost, labor cost and
                    // amount. A split service with no split entries adds no row.
                    val serviceSpliteList: List<ZTB_SPLITTYPE> = spliteList.filter { it.zREL_SERVICE == serviceData.z_PK }
                    for (item1 in 0 until serviceSpliteList.size) {
                        val spliteData: ZTB_SPLITTYPE = serviceSpliteList[item1]
                        val serviceType = serviceTypeList!!.filter { it.z_PK == spliteData.zREL_SERVICETYPE }.first()
                        val spliteSingleString: java.util.ArrayList<String> = arrayListOf(
                            dateFormat.format(StorageTime.getTime(serviceData.zDATE!!)),
                            getOdometerString(serviceData.zODOMETER.toInt()),
                            serviceType.zTYPENAME!!,
                            getMoneyNumSize(spliteData.zATTRIBUTE?.toDouble() ?: 0.0, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                            getMoneyNumSize(spliteData.zATTRIBUTE1?.toDouble() ?: 0.0, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                            getMoneyNumSize(spliteData.zAMOUNT, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL))

                        if (sendFlag) {
                            spliteSingleString?.add(
                                if (!TextUtils.isEmpty(serviceData.zNOTESTRING)) {
                                    serviceData.zNOTESTRING.toString()
                                } else
                                    "")
                        }
                        serviceMax = getTableMaxHeight(1, spliteSingleString)
                    }

                }
            }

            // Only the header row and the first service are measured together, so the header never
            // ends up alone at the bottom of a page. For a split first service, serviceMax holds
            // only the last split row's height, because each pass of the loop overwrites it.
            if (pageHeight + titleMax + serviceMax > onePageHeight) {
                initCanvas()
                drawTitle()
                mPaint?.textSize = 12F
            }
            drawTable(1, servicesList, true)
        } else {
            // With no services only the header row is drawn, and no page-break check is made for
            // it.
            drawTable(1, servicesList, true)
        }
        //创建数据

        for (item in 0 until tbServiceList.size) {
            val serviceData = tbServiceList[item]
            if (serviceData.zSPLITTYPE == 0) {
                val serviceType = serviceTypeList!!.filter { it.z_PK == serviceData.zREL_SERVICETYPE }.first()
                val servicesStringList: ArrayList<String> = arrayListOf(
                    dateFormat.format(StorageTime.getTime(serviceData.zDATE!!)),
                    getOdometerString(serviceData.zODOMETER.toInt()),
                    serviceType.zTYPENAME!!,
                    getMoneyNumSize(serviceData.zATTRIBUTE?.toDouble() ?: 0.0, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                    getMoneyNumSize(serviceData.zATTRIBUTE1?.toDouble() ?: 0.0, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                    getMoneyNumSize(serviceData.zCOST, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL))

                if (sendFlag) {
                    servicesStringList?.add(
                        if (!TextUtils.isEmpty(serviceData.zNOTESTRING)) {
                            serviceData.zNOTESTRING.toString()
                        } else "")
                }

                // Each data row is passed with false, while the header above is passed with true.
                // Any page break between rows is left to drawTable.
                drawTable(1, servicesStringList, false)

            } else {
                val serviceSpliteList: List<ZTB_SPLITTYPE> = spliteList.filter { it.zREL_SERVICE == serviceData.z_PK }
                for (item1 in 0 until serviceSpliteList.size) {
                    val spliteData: ZTB_SPLITTYPE = serviceSpliteList[item1]
                    val serviceType = serviceTypeList!!.filter { it.z_PK == spliteData.zREL_SERVICETYPE }.first()
                    val spliteSingleString: java.util.ArrayList<String> = arrayListOf(
                        dateFormat.format(StorageTime.getTime(serviceData.zDATE!!)),
                        getOdometerString(serviceData.zODOMETER.toInt()),
                        serviceType.zTYPENAME!!,
                        getMoneyNumSize(spliteData.zATTRIBUTE?.toDouble() ?: 0.0, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                        getMoneyNumSize(spliteData.zATTRIBUTE1?.toDouble() ?: 0.0, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL),
                        getMoneyNumSize(spliteData.zAMOUNT, moneyUnit, ztB_SETTINGS.zCOSTDIGITALDECIMAL))

                    if (sendFlag) {
                        spliteSingleString?.add(
                            if (!TextUtils.isEmpty(serviceData.zNOTESTRING)) {
                                serviceData.zNOTESTRING.toString()
                            } else
                                "")
                    }
                    drawTable(1, spliteSingleString, false)
                }

            }
        }
    }

    /**
     * This is the total cost shown in the heading, rounded to the cost-decimal setting. It must be
     * set before drawServiceData runs.
     */
    private var serviceCost: Double = 0.00
}
