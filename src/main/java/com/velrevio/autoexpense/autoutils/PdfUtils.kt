/*
 * Renders a vehicle expense report into a multi-page PdfDocument from the logs read through
 * MySqliteOpenHelper, then writes it to a .pdf file. initData loads the settings, the type tables
 * and the decimal counts, and it must run before drawPdf. For each selected auto, drawPdf draws
 * the info lines, an optional expense-statistics block with a ring chart, the fuel or energy
 * statistics, and tables of fuel, service, repair and other records. All drawing shares one
 * cursor: after each element the canvas is translated down, so content is drawn near y = 0, and
 * pageHeight records how far down the page that origin sits. Before each element the code tests
 * pageHeight plus the element's height against onePageHeight, and on overflow it calls initCanvas
 * and then drawTitle to open a fresh page.
 */
package com.velrevio.autoexpense.autoutils

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.text.TextUtils
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_LOGBASE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.velrevio.autoexpense.utils.dateutil.StorageTime
import com.velrevio.autoexpense.utils.getMoneyNumSize
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Collections
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.max

/**
 * 用于将数据库中的日志生成Pdf
 */
class PdfUtils {
    /**
     * Source of every query: initData reads the settings and type tables through it, drawAutoInfo
     * reads each auto's logs, and getFuelEconomy hands it on to FuelEcomomyUtils.
     */
    var mySqliteOpenHelper: MySqliteOpenHelper
    var context: Context
    /**
     * Inclusive bounds of the report period in epoch milliseconds. drawAutoInfo compares them with
     * StorageTime.getTime(zDATE), and dateFormat.format prints them, because DateFormat treats a
     * Number argument as milliseconds.
     */
    var startTime = 0L
    var endTime = 0L
    /**
     * When true, every table gains a trailing Note column. getWidthList and drawTableTitle switch
     * on the same flag, so the column widths keep matching the number of cells in each row.
     */
    var sendFlag = false
    /**
     * Distance in points from the top of the current page to the canvas's current origin. Each
     * drawing step adds exactly what it translates, initCanvas zeroes it, and drawTitle sets it to
     * the heading height plus 20.
     */
    var pageHeight = 0f
    lateinit var dateFormat: SimpleDateFormat
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    lateinit var ztB_AUTO: ZTB_AUTO
    /**
     * Logs of the auto being drawn, limited to the report period. drawAutoInfo reloads them for
     * each auto, and the later draw methods and the chart data read these lists instead of
     * querying again.
     */
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    /**
     * Type tables loaded once by initData. They resolve each record's zREL_* key to a display name
     * and, for other types, to zICONINDEX and zDISPLAYORDER.
     */
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    /**
     * All split entries, loaded once. A service or repair record with a nonzero zSPLITTYPE is
     * drawn as the split entries whose zREL_SERVICE or zREL_REPAIR equals the record's z_PK.
     */
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    /**
     * 18 colors indexed by kind: 0 for fuel, 1 for service, 2 for repair, and 3 plus zICONINDEX
     * for each other type. zICONINDEX must therefore stay between 0 and 14, or indexing throws
     * IndexOutOfBoundsException.
     */
    private var colorList = arrayListOf(
            Color.rgb( 248, 191, 98),
            Color.rgb( 169, 101, 238),
            Color.rgb( 127, 234, 198),
            Color.rgb( 101, 153, 239),
            Color.rgb( 214, 114, 234),
            Color.rgb( 94, 217, 217),
            Color.rgb( 232, 79, 101),
            Color.rgb( 122, 211, 71),
            Color.rgb( 235, 132, 80),
            Color.rgb( 159, 146, 127),
            Color.rgb( 121, 125, 234),
            Color.rgb( 252, 99, 124),
            Color.rgb( 176, 90, 238) ,
            Color.rgb( 164, 232, 84),
            Color.rgb( 96, 204, 226) ,
            Color.rgb( 248, 218, 108),
            Color.rgb( 99, 231, 186) ,
            Color.rgb( 123, 198, 236)
    )
    /**
     * circlePaint fills the pie slices, the rings and the table cell backgrounds. mPaint draws all
     * text and lines, and its size and color are changed all the time, so each method sets them
     * before it draws.
     */
    lateinit var circlePaint: Paint
    lateinit var mPaint: TextPaint
    /**
     * Incremented by every drawTitle call and never reset, so the printed page count continues if
     * the same instance builds a second document.
     */
    var pageNum = 0
    /**
     * Localized names of the system fuel types, filled by initData in the order those types appear
     * in fuelTypeList.
     */
    lateinit var fuelNameList: ArrayList<String>
    /**
     * Selected record kinds as codes: 1 fuel, 2 service, 3 repair, 4 other. drawPdf and
     * getParChartViewData only test whether a code is present, so order and duplicates do not
     * matter.
     */
    lateinit var typeItemList: ArrayList<Int>
    lateinit var placeholderArray: Array<String>
    /**
     * Per-row economy and cost-per-distance values from getFuelEconomy. A negative entry means no
     * value for that row. drawFuelData inserts into both lists to line them up with tbFuelList.
     */
    lateinit var costKmList: ArrayList<Double>
    lateinit var zFuelEconomyList: ArrayList<Double>
    /**
     * Index into the economy-unit string array that matches the current auto. It is also passed to
     * FuelEcomomyUtils.
     */
    var zfueleconomyunit = 0
    /**
     * Running totals for the current auto. initCost resets them, the statistics code adds to them,
     * and the section headings and averages read them.
     */
    var costKm = 0.0
    var serviceCost = 0.0
    var fuelCost = 0.0
    var repairCost = 0.0
    var otherCost = 0.0
    var zFuelEconomy = 0.0
    /**
     * Unit strings for the current auto, set by drawAutoInfo and used in headings, cell text and
     * statistics rows.
     */
    var fuelEcononmyUnit = ""
    var fuelUnit = ""
    var fuelUnitName = ""
    var volumeUnit = ""
    var moneyUnit = ""
    var odomterUnit = ""
    var isFuel = true
    /**
     * Left and right content margins on the 612-point-wide page. Every column-width list sums to
     * endX - startX = 552, so table rows end exactly at endX.
     */
    var startX = 30f
    var endX = 582f
    /**
     * Usable height of a page. Content moves to a new page once pageHeight plus the next element
     * would pass this value, which keeps the area around the page label drawn near y = 762 free.
     */
    var onePageHeight = 732f
    /**
     * Counts of the non-negative values summed into costKm and zFuelEconomy. They serve as
     * divisors for the averages in drawFuelStatisticsData.
     */
    var costSize = 0
    var fuelEconomyListSize = 0
    /**
     * Canvas of the open page. initCanvas replaces it on every page break, so no translation
     * carries over from one page to the next.
     */
    lateinit var pdfCanvas: Canvas
    /**
     * Height of the framed expense-statistics block on the current page, measured from its top
     * rule. It lets the frame and the ring chart be drawn afterwards by translating back up by
     * this amount.
     */
    var dataHeight = 0f
    /**
     * Decimal places for energy readings and energy consumption. They default to 2 and are
     * replaced in initData when the settings plists parse.
     */
    var readingDecimal = 2
    var consumptionDecimal = 2

    internal lateinit var pageInfo: PdfDocument.PageInfo
    internal lateinit var document: PdfDocument
    /**
     * Null until the first initCanvas call, which uses this to tell the first page from later
     * ones.
     */
    internal var page: PdfDocument.Page? = null

    /**
     * Only stores its arguments. initData must be called before drawPdf to load the remaining
     * lateinit state.
     */
    constructor(mySqliteOpenHelper: MySqliteOpenHelper, context: Context, startTime:Long, endTime: Long, sendFlag: Boolean) {
        this.mySqliteOpenHelper = mySqliteOpenHelper
        this.context = context
        this.startTime = startTime
        this.endTime = endTime
        this.sendFlag = sendFlag
    }

    /*燃料单位换算*/
    fun fuelTransformation(id: Int): Double {
        // Returns 3.785215 when id is 1, and 4.546 for any other id, including 0.
        var fuelTrans = 0.0
        fuelTrans = if (id==1){
            3.785215
        } else{
            4.546
        }
        return fuelTrans
    }

    //初始化画笔
    fun initPaint() {
        // drawPdf calls this before any drawing, because every draw method uses these two paints.
        mPaint = TextPaint()
        mPaint.isAntiAlias = true
        circlePaint = Paint()
        circlePaint.isAntiAlias = true
    }

    //初始化消费用到的变量
    fun initCost() {
        // Called at the start of each auto. getFuelEconomy and the cost loops only add to these
        // fields, so without this reset one auto's figures would carry into the next.
        fuelCost = 0.0//燃油总消费
        serviceCost = 0.0//保养总消费
        repairCost = 0.0//维修总消费
        otherCost = 0.0//其他总消费
        fuelEconomyListSize = 0//计算了的燃油里程数个数
        zFuelEconomy = 0.0//总里程数
        costKm = 0.0//单位里程费用
        costSize = 0
    }

    //初始化画布
    private fun initCanvas() {
        // PdfDocument allows only one open page, so the previous page is finished before the next
        // one starts. The new page's canvas starts with an untransformed origin, which is why
        // pageHeight is zeroed.
        pageHeight = 0f
        if (page != null) {//判断是否为第一页
            document.finishPage(page)
        }

        //创建画布
        pageInfo = PdfDocument.PageInfo.Builder(612, 792, 1)
            .setContentRect(Rect(0, 30, 612, 782))
            .create()
        page = document.startPage(pageInfo)
        pdfCanvas = page!!.canvas
    }

    /**
     * Loads the data shared by all autos. It must run before drawPdf, because dateFormat,
     * ztB_SETTINGS, the type lists and spliteList are lateinit and drawing reads them.
     */
    fun initData(){
        dateFormat = DateFormatUtils.getYeartoDay(context, true)
        fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()
        fuelNameList = ArrayList()
        // Only types with zTYPEFORSYSTEM equal to 1 get a localized name. drawFuelData looks a
        // name up by the type's position in fuelTypeList.
        for (fueltype in  fuelTypeList.filter {it.zTYPEFORSYSTEM==1 }){
            fuelNameList.add(SystemUtil.getResId(fueltype.zTYPENAME,context))
        }
        serviceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()

        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // A zODOMETERUNIT of 0 selects the km label, and any other value selects mi. The label
        // appears in the distance row and the Cost/ column headers.
        odomterUnit = if (ztB_SETTINGS.zODOMETERUNIT == 0) context.getString(R.string.km) else context.getString(R.string.mi)

        spliteList = mySqliteOpenHelper.queryZTB_SPLITTYPE()

        placeholderArray = context.resources.getStringArray(R.array.placeholderArray)

        //获取仪表读数小数位数
        readingDecimal = try {
            Integer.parseInt(ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE1!!))
        } catch (e: Exception) {
            2
        }

        //获取燃油消费小数位数
        consumptionDecimal = try {
            // Same fallback as above: a missing or unparsable zATTRIBUTE2 gives 2 decimals for
            // energy consumption.
            Integer.parseInt(ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE2!!))
        } catch (e: Exception) {
            2
        }
    }

    /**
     * autoItemList holds 1-based positions into autoList, with 0 meaning not selected, so the
     * value 3 draws autoList[2]. typeItemList chooses which record kinds are drawn and which feed
     * the statistics.
     */
    fun drawPdf(autoItemList: ArrayList<Int>, typeItemList: ArrayList<Int>, autoList: ArrayList<ZTB_AUTO>, fileName: String) {
        this.typeItemList = typeItemList
        //初始化画笔
        initPaint()
        //初始化pdf文档
        document = PdfDocument()
        //初始化画布
        initCanvas()

        //绘制表头
        drawTitle()

        //所选车辆id
        val autoid = autoItemList.filter { it != 0 }
        // Autos are drawn one after another on the same running page. Each auto starts right below
        // the previous content and only moves to a new page when its first line does not fit.
        for (index in autoid) {
            val ztbAuto = autoList[index - 1]
            //初始化变量
            initCost()

            //绘制车辆信息
            drawAutoInfo(ztbAuto)
            //绘制车辆支出统计
            if (typeItemList.size > 1) {
                // With more than one kind selected, the statistics block is drawn, and
                // drawExpenseStatisticsData fills fuelCost, serviceCost, repairCost and otherCost
                // while it draws.
                drawExpenseStatistics()
            } else {
                // One type draws no statistics block, but its total still feeds the section heading.
                for (log in getParChartViewData(tbFuelList, tbServiceList, tbRepairList, tbOtherList)) {
                    // zlOG_TYPE 0 to 2 are the fuel, service and repair totals. Any other entry is
                    // a per-type other total.
                    when (log.zlOG_TYPE) {
                        0 -> fuelCost += log.zCOST
                        1 -> serviceCost += log.zCOST
                        2 -> repairCost += log.zCOST
                        else -> otherCost += log.zCOST
                    }
                }
            }
            //绘制燃油统计
            if (typeItemList.contains(1)) {
                // drawFuelStatistics must come first: its getFuelEconomy call fills
                // zFuelEconomyList and costKmList, which drawFuelData then realigns and prints.
                drawFuelStatistics()
                drawFuelData()
            }
            //绘制保养数据
            if (typeItemList.contains(2)) {
                drawServiceData()
            }
            //绘制维修数据
            if (typeItemList.contains(3)) {
                drawRepairData()
            }
            //绘制其他数据
            if (typeItemList.contains(4)) {
                drawOtherData()
            }
        }
        // The last page is still open here. writeTo cannot run while a page is open, so it is
        // finished first.
        document.finishPage(page)
        //获取文件
        val file = File("/data/data/com.velrevio.autoexpense/files", "$fileName.pdf")
        //创建文件
        try {
            // Any exception while opening or writing is only printed. The caller gets no error
            // signal, and the document is closed either way.
            document.writeTo(FileOutputStream(file))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        document.close()
    }

    //绘制表头
    private fun drawTitle() {
        // Meant to run right after initCanvas. It assigns pageHeight instead of adding to it, so
        // calling it partway down a page would leave pageHeight out of step with the canvas.
        pageNum++
        //探测数据
        mPaint.color = context.resources.getColor(R.color.colorSetText)
        mPaint.typeface = Typeface.DEFAULT_BOLD
        mPaint.textSize = 20f
        mPaint.strokeWidth = 1f
        // getDrawTextWH returns the width at index 0 and the height at index 1. Using the height
        // as the baseline y puts the text just below the current origin.
        val titleSize = SystemUtil.getDrawTextWH(mPaint, context.getString(R.string.AutoExpense))

        //绘制文字
        pdfCanvas.drawText(context.getString(R.string.AutoExpense), startX, titleSize[1].toFloat(), mPaint)
        mPaint.textSize = 13f
        mPaint.typeface = Typeface.DEFAULT
        val pageNumSize = SystemUtil.getDrawTextWH(mPaint, "Page $pageNum")
        // The page label is right-aligned at endX and placed 762 minus its height from the top,
        // below onePageHeight, where content is never drawn.
        pdfCanvas.drawText("Page $pageNum", endX - pageNumSize[0], (762 - pageNumSize[1]).toFloat(), mPaint)

        //画线
        pdfCanvas.translate(0f, titleSize[1] + 10f)
        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
        pdfCanvas.translate(0f, 10f)
        //记录页面已绘制的高度
        pageHeight = titleSize[1] + 20f
    }

    /**
     * Sets every per-auto field first: the units, moneyUnit, isFuel and the four filtered log
     * lists. Everything drawn later for this auto depends on them, so this must be the first draw
     * call per auto.
     */
    private fun drawAutoInfo(ztB_AUTO: ZTB_AUTO) {

        this.ztB_AUTO = ztB_AUTO

        // Takes the third part of zCURRENCY split on "--", so "A--B--C" gives "C". A value with
        // fewer than three parts throws IndexOutOfBoundsException.
        moneyUnit = ztB_AUTO.zCURRENCY!!.split("--")[2]

        // A null zATTRIBUTE1, or a nonzero plist number in it, marks a fuel auto. Only a plist
        // value of 0 switches to the energy branch.
        if (ztB_AUTO.zATTRIBUTE1 == null || ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!).toInt() != 0) {
            /**有汽油车**/
            val fuel1 = "gal"
            val fuel2 = context.getString(R.string.L)
            val fuelName1 = context.getString(R.string.Gallon)
            val fuelName2 = context.getString(R.string.Liter)

            isFuel = true
            // zFUELUNIT values 0 and 1 both give "gal", and any other value gives the localized L
            // string. fuelUnitName follows the same rule with the long names.
            fuelUnit = if (ztB_SETTINGS.zFUELUNIT != 0) {
                when (ztB_SETTINGS.zFUELUNIT) {
                    1 -> fuel1
                    else -> fuel2
                }
            } else fuel1
            fuelUnitName = if (ztB_SETTINGS.zFUELUNIT != 0) {
                when (ztB_SETTINGS.zFUELUNIT) {
                    1 -> fuelName1
                    else -> fuelName2
                }
            } else fuelName1

            val fuelEcnoArray = context.resources.getStringArray(R.array.fuelEcononmyArray)
            zfueleconomyunit = ztB_SETTINGS.zFUELECONOMYUNIT
            // zFUELECONOMYUNIT is used directly as an array index, so it must lie within the
            // bounds of fuelEcononmyArray.
            fuelEcononmyUnit = fuelEcnoArray[zfueleconomyunit]

        } else {
            /**纯电动车**/
            isFuel = false
            val fuelEcnoArray = context.resources.getStringArray(R.array.energrArray)
            // Energy autos take their economy-unit index from the settings zATTRIBUTE plist,
            // defaulting to 0. fuelUnitName is not set here and keeps the value from the previous
            // auto.
            zfueleconomyunit = 0
            if (ztB_SETTINGS.zATTRIBUTE != null) {
                zfueleconomyunit = ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE!!).toInt()
            }
            fuelEcononmyUnit = fuelEcnoArray[zfueleconomyunit]
            fuelUnit = "kW.h"
        }
        // Each list keeps the logs whose time lies inside the period, both ends included. A null
        // zDATE throws through the !!.
        tbFuelList = ArrayList(mySqliteOpenHelper.queryZTB_FUEL(ztB_AUTO.z_PK, "ZDATE", 1).filter {
            startTime <= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!) <= endTime
        })
        tbServiceList = ArrayList(mySqliteOpenHelper.queryZTB_SERVICE(ztB_AUTO.z_PK, "ZDATE", 1).filter {
            startTime <= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!) <= endTime
        })
        tbRepairList = ArrayList(mySqliteOpenHelper.queryZTB_REPAIR(ztB_AUTO.z_PK, "ZDATE", 1).filter {
            startTime <= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!) <= endTime
        })
        tbOtherList = ArrayList(mySqliteOpenHelper.queryZTB_OTHERS(ztB_AUTO.z_PK, "ZDATE", 1).filter {
            startTime <= StorageTime.getTime(it.zDATE!!) && StorageTime.getTime(it.zDATE!!) <= endTime
        })

        // 汽车名称 时间





        /*******************第一行，**************************/
        mPaint.textSize = 12f
        // First line: the auto name and the formatted period, in blue at size 12.
        mPaint.color = context.resources.getColor(R.color.colorBlue)
        val autoNamestr = StringBuilder()
        autoNamestr.append(ztB_AUTO.zAUTONAME + ": ")
        autoNamestr.append("${dateFormat.format(startTime)} - ${dateFormat.format(endTime)}")
        val autoNameWH = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
        /** 超出一页高度时换页 **/
        if (pageHeight + autoNameWH[1] > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.textSize = 12f
            mPaint.color = context.resources.getColor(R.color.colorBlue)
        }
        pdfCanvas.drawText(autoNamestr.toString(), startX, autoNameWH[1].toFloat(), mPaint)
        // The line uses its text height plus 10 points. pageHeight grows by the same amount, so it
        // keeps matching the canvas origin.
        pdfCanvas.translate(0f, 0f + autoNameWH[1] + 10f)
        pageHeight += autoNameWH[1] + 10f
        autoNamestr.clear()


        /*******************第二行，**************************/
        mPaint.textSize = 10f
        mPaint.color = context.resources.getColor(R.color.colorSetText)
        autoNamestr.append(context.getString(R.string.Autoinfo) + " " + ztB_AUTO.zAUTONAME)
        // Appends " - " and the make, model and year when any of them is set. With empty strings
        // for missing parts: "A", "B", "2019" gives "A,B,2019"; "A", "", "2019" gives "A,2019";
        // and "", "B", "2019" gives "B,2019".
        if (!TextUtils.isEmpty(ztB_AUTO.zMAKE) || !TextUtils.isEmpty(ztB_AUTO.zMODAL) || !TextUtils.isEmpty(ztB_AUTO.zYEAR)) {
            autoNamestr.append(" - ")
            when {
                !TextUtils.isEmpty(ztB_AUTO.zMAKE) && (!TextUtils.isEmpty(ztB_AUTO.zMODAL) || !TextUtils.isEmpty(ztB_AUTO.zYEAR)) -> {
                    /** 品牌**/
                    autoNamestr.append(ztB_AUTO.zMAKE + ",")
                    if (!TextUtils.isEmpty(ztB_AUTO.zMODAL) && !TextUtils.isEmpty(ztB_AUTO.zYEAR)) {
                        /** 年 代 都有 **/
                        autoNamestr.append(ztB_AUTO.zMODAL + "," + ztB_AUTO.zYEAR)
                    } else {
                        autoNamestr.append(ztB_AUTO.zMODAL + ztB_AUTO.zYEAR)
                    }
                }
                else -> {
                    autoNamestr.append(ztB_AUTO.zMAKE)
                    if (!TextUtils.isEmpty(ztB_AUTO.zMODAL) && !TextUtils.isEmpty(ztB_AUTO.zYEAR)) {
                        /** 年 代 都有 **/
                        autoNamestr.append(ztB_AUTO.zMODAL + "," + ztB_AUTO.zYEAR)
                    } else {
                        autoNamestr.append(ztB_AUTO.zMODAL + ztB_AUTO.zYEAR)
                    }
                }
            }
        }



        // Second line, in regular text color at size 10, with its own page-break test.
        val autoNameWH2 = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
        if (pageHeight + autoNameWH2[1] > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.textSize = 10f
            mPaint.color = context.resources.getColor(R.color.colorSetText)
        }
        pdfCanvas.drawText(autoNamestr.toString(), startX, autoNameWH2[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, 0f + autoNameWH2[1] + 10f)
        pageHeight += autoNameWH2[1] + 10f

        autoNamestr.clear()

        /*******************第三行，**************************/
        if (!TextUtils.isEmpty(ztB_AUTO.zPURCHASEPRICE.toString()) || !TextUtils.isEmpty(ztB_AUTO.zTAXES.toString()) || !TextUtils.isEmpty(ztB_AUTO.zPLATES)) {
            /** 价格 **/
            autoNamestr.append(if (!TextUtils.isEmpty(ztB_AUTO.zPURCHASEPRICE.toString()))context.getString(R.string.PurchasePric) + moneyUnit + ztB_AUTO.zPURCHASEPRICE else "")
            val autoNameWH3 = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
            // Only the price text is checked for a page break. The plate and the tax share its row
            // and are drawn against the same origin.
            if (pageHeight + autoNameWH3[1] > onePageHeight) {
                initCanvas()
                drawTitle()
                mPaint.textSize = 10f
                mPaint.color = context.resources.getColor(R.color.colorSetText)
            }
            pdfCanvas.drawText(autoNamestr.toString(), startX, autoNameWH3[1].toFloat(), mPaint)
            var textX = startX + autoNameWH3[0]
            autoNamestr.clear()

            /** 车牌号 **/
            autoNamestr.append(if (!TextUtils.isEmpty(ztB_AUTO.zPLATES)) context.getString(R.string.Plate) + ztB_AUTO.zPLATES else "")
            val autoNameWH4 = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
            textX = endX - autoNameWH4[0].toFloat()
            pdfCanvas.drawText(autoNamestr.toString(), textX, autoNameWH4[1].toFloat(), mPaint)
            autoNamestr.clear()

            /** 税费 **/
            autoNamestr.append(if (!TextUtils.isEmpty(ztB_AUTO.zTAXES.toString())) context.getString(R.string.Tax) + moneyUnit + ztB_AUTO.zTAXES else "")
            val autoNameWH5 = SystemUtil.getDrawTextWH(mPaint, autoNamestr.toString())
            pdfCanvas.drawText(autoNamestr.toString(), (textX - (startX + autoNameWH3[0])) / 2 + (startX + autoNameWH3[0]) - autoNameWH5[0] / 2, autoNameWH5[1].toFloat(), mPaint)
            autoNamestr.clear()

            // The row advances by the tax text's height plus 10, and pageHeight grows by the same
            // amount.
            pdfCanvas.translate(0f, 0f + autoNameWH5[1] + 10f)
            pageHeight += autoNameWH5[1] + 10f
        }


    }



    /**
     * Draws the statistics heading centered across the content width, then hands the period's
     * per-kind totals to drawExpenseStatisticsData.
     */
    fun drawExpenseStatistics() {

        mPaint.textSize = 12F
        mPaint.color = context.resources.getColor(R.color.colorBlue)
        val stringBuilder = StringBuilder()
        stringBuilder.append(context.getString(R.string.ExpenseStatistics))
        // With a 120-wide heading, the start is (582 - 30) / 2 + 30 - 60 = 246.
        val headBufferWH: IntArray = SystemUtil.getDrawTextWH(mPaint, stringBuilder.toString())
        // Horizontally centre the heading between startX and endX
        val textStartX = ((endX - startX) / 2 + startX) - headBufferWH[0] / 2
        // Start a new page when the heading no longer fits on the current one
        if(pageHeight+headBufferWH[1] > onePageHeight){
            initCanvas()
            drawTitle()
            mPaint.textSize = 12F
            mPaint.color = context.resources.getColor(R.color.colorBlue)
        }

        pdfCanvas.drawText(stringBuilder.toString(), textStartX, headBufferWH[1].toFloat(), mPaint)
        pdfCanvas.translate(0F, headBufferWH[1] + 10F)
        pageHeight += headBufferWH[1] + 10F



        stringBuilder.clear()
        drawExpenseStatisticsData(getParChartViewData(tbFuelList, tbServiceList, tbRepairList, tbOtherList))
    }

    /**
     * Lists each entry in the right half of a framed block, adds a total row, and leaves the left
     * half for the ring chart. dataHeight tracks the block's height on the current page, so the
     * frame and chart can be drawn later by moving back up. Each entry's cost is also added to the
     * matching per-kind total.
     */
    private fun drawExpenseStatisticsData(logList:ArrayList<ZTB_LOGBASE>){
        mPaint.textSize = 10f
        // fuelCost is cleared here because this loop adds every fuel entry again. The other totals
        // rely on initCost.
        fuelCost =0.0

        mPaint.color =context.resources.getColor(R.color.colorSetText)
        val s = StringBuilder()

        // wv starts as the size of an empty string and then holds the last amount drawn. Its
        // height sets how far every row advances.
        var wv = SystemUtil.getDrawTextWH(mPaint,s.toString())
        // 0 while the pie chart has not been drawn yet
        var index = 0
        // With no entries, only the top rule is drawn. The chart at the end then shows the empty
        // placeholder circle and stretches the block to its 120-point minimum.
        if(logList.size==0){
            // Reserves 120 points, the chart's minimum height, before starting the empty block.
            if(pageHeight+120>onePageHeight){
                initCanvas()
                drawTitle()
                mPaint.textSize = 10f
            }
            mPaint.color =context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX,0f,endX,0f,mPaint)
            pdfCanvas.translate(0f,10f)
            pageHeight += 10f
            dataHeight =10f
            mPaint.color =context.resources.getColor(R.color.colorSetText)

        }else{
            for(i in 0 until logList.size){
                getPosition(i)
                s.clear()
                // zlOG_TYPE 0 is the fuel total. Only the label differs between fuel and energy
                // autos; the color and the amount are handled the same way.
                if(logList[i].zlOG_TYPE==0) {

                    fuelCost += logList[i].zCOST
                    if(isFuel){
                        s.append(context.getString(R.string.Fuel))
                        val ww = SystemUtil.getDrawTextWH(mPaint, s.toString())
                        // The first row opens the block: it draws the top rule, moves down 10 and
                        // restarts dataHeight at 10. This happens on a new page when the rule plus
                        // the row would not fit.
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
                            // For later rows, an overflow closes the block on this page. A block
                            // under 120 points gets only its side and bottom lines; a taller block
                            // gets the ring chart once, which draws the frame too. The canvas is
                            // not moved back afterwards, because initCanvas replaces it.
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
                                    // index becomes 1 once the chart is drawn, so later breaks and
                                    // the end of the method skip it. Only the first page of a long
                                    // block carries the chart.
                                    if(index==0) {
                                        drawPieChart(logList)
                                        index = 1
                                    }
                                }
                                initCanvas()
                                drawTitle()
                                mPaint.textSize = 10f
                                mPaint.color =
                                    context.resources.getColor(R.color.colorSetText)
                                pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
                                pdfCanvas.translate(0f, 10f)

                                pageHeight += 10f
                                dataHeight = 10f

                            }
                        }
                        // The color key is a 6-point square at the middle of the content width, x
                        // 306 to 312, beside the label's middle. The label starts at 316, and the
                        // amount is right-aligned 20 points inside endX.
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
                        // Amounts are rounded to the settings' cost decimals and prefixed with
                        // moneyUnit.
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
                        )}else{
                        // Energy autos label the same fuel-total row as Energy, with the same key
                        // color.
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
                            // Same page-break handling as the fuel row above: a short block gets a
                            // plain frame, and a tall one gets the chart the first time.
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

                    // Service total row, keyed with colorList[1].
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
                                    // Same overflow rule as the other rows, so the chart is drawn
                                    // at most once per call.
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

                            // Repair total row, keyed with colorList[2].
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


                        // Other rows are matched to a type through zREL_OTHERTYPE. The label is
                        // the stored zTYPENAME, and the color is colorList at zICONINDEX + 3, so
                        // zICONINDEX 2 picks colorList[5].
                        this.otherCost += logList[i].zCOST

                        for (j in 0 until otherTypeList.size) {

                            // The cast holds because getParChartViewData builds every entry as a
                            // ZTB_OTHER. The inner break stops at the first matching type.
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

                                break

                            }
                        }

                }


                // Each row advances by the last amount's height plus 10, and pageHeight and
                // dataHeight grow by the same amount.
                pdfCanvas.translate(0f, wv[1]+10f)

                pageHeight += wv[1]+10f
                dataHeight += wv[1]+10f
            }
        }


        // The total is the sum of all entries, so it covers only the kinds selected in
        // typeItemList.
        var total =0.0
        for(i in 0 until logList.size){
            total += logList[i].zCOST
        }

        s.clear()
        s.append(context.getString(R.string.Total))
        var ww = SystemUtil.getDrawTextWH(mPaint,s.toString())
        // The total row gets the same overflow handling as the list rows, including the one-time
        // chart.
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

        // The short rule above the total spans x 296 to 572 and is drawn only when there are
        // entries. The 10-point gap below it is added either way.
        mPaint.color =context.resources.getColor(R.color.lineColor)
        if(logList.size>0) {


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


            // The Total label starts at the middle of the content width, and its amount is
            // right-aligned like the rows above, in blue.
            pdfCanvas.drawText(s.toString(), startX + (endX - startX) / 2, ww[1].toFloat(), mPaint)

            s.clear()
            s.append(moneyUnit + SystemUtil.roundToScale(
                total.toString(),
                ztB_SETTINGS.zCOSTDIGITALDECIMAL
            )
            )
            ww = SystemUtil.getDrawTextWH(mPaint, s.toString())
            pdfCanvas.drawText(s.toString(), endX - ww[0] - 20, ww[1].toFloat(), mPaint)
        }

        // With entries, ww measures the total amount; with none, it still measures the Total
        // label, so the block grows by that height.
        pdfCanvas.translate(0f, ww[1]+10f)


        pageHeight += ww[1]+10f
        dataHeight += ww[1]+10f


        // If no page break drew the chart, it is drawn now beside the whole block. Otherwise the
        // continuation block on this page gets only its frame.
        if(index==0){
            drawPieChart(logList)
        }else{
            mPaint.color =context.resources.getColor(R.color.lineColor)
            pdfCanvas.translate(0f, -dataHeight)
            pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
            pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
            pdfCanvas.drawLine(startX, dataHeight, endX, dataHeight, mPaint)
            // Moves back down to the block's bottom, so the origin matches pageHeight again.
            pdfCanvas.translate(0f, dataHeight)
        }
    }

    // Draws a ring chart of the cost share of each log entry, then the frame lines around the data block.
    private fun drawPieChart(logList: ArrayList<ZTB_LOGBASE>) {
        // The caller leaves the origin at the block's bottom. Moving up by dataHeight and right by
        // startX puts it at the block's top-left corner, so the chart coordinates are relative to
        // the block.
        pdfCanvas.translate(startX, -dataHeight)

        val pieShowMinHeight = 120f

        val pdWidth = endX - startX
        // The chart center is a quarter of the content width in, 138 points from startX.
        // Vertically it sits halfway down the block, or 60 points down when the block is shorter
        // than 120.
        val center_left = pdWidth / 4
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
                    // Each slice spans ceil(360 * cost / sum) degrees, starting at -90 (the top)
                    // and going clockwise. Costs 1 and 6 give 52 and 309 degrees, so rounding up
                    // can overshoot 360 by up to one degree per slice. A zero sum makes every
                    // slice a full circle.
                    percentage = ceil(360 * (percentageList[index] / sum)).toInt()
                } else {
                    percentage = 360
                }
                val zlogBase = logList[index]
                // Colors 0-2 belong to the fixed log types, custom other types start at index 3
                if (zlogBase.zlOG_TYPE == 3) {
                    val otherTypeName = (zlogBase as ZTB_OTHER).zREL_OTHERTYPE
                    for (otherType in otherTypeList) {
                        if (otherType.z_PK == otherTypeName) {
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
            // With no entries, a single full circle in the placeholder color stands in for the
            // chart.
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
        // Two circles of radius 37.5 and 32.5 are painted over the slices. This leaves a
        // 12.5-point colored ring, a 5-point foreground band and a white center.
        circlePaint.color = context.resources.getColor(R.color.foreground)
        pdfCanvas.drawCircle(center_left, center_top, radius * 0.75f, circlePaint)
        circlePaint.color = Color.WHITE
        pdfCanvas.drawCircle(center_left, center_top, radius * 0.65f, circlePaint)


        // Only the x shift is undone, so the frame lines below start from the block's top.
        pdfCanvas.translate(-startX, 0f)

        // A block shorter than the chart is stretched to 120 points. pageHeight grows by the
        // difference, so it still matches the translation by dataHeight below.
        if (dataHeight < pieShowMinHeight) {
            pageHeight += pieShowMinHeight - dataHeight
            dataHeight = pieShowMinHeight
        }

        mPaint.color = context.resources.getColor(R.color.lineColor)
        pdfCanvas.drawLine(startX, 0f, startX, dataHeight, mPaint)
        pdfCanvas.drawLine(endX, 0f, endX, dataHeight, mPaint)
        pdfCanvas.drawLine(startX, dataHeight, endX, dataHeight, mPaint)
        // Leaves the origin at the bottom of the framed block.
        pdfCanvas.translate(0f, dataHeight)
    }

    private fun drawFuelStatistics() {
        // Leaves 10 points between the previous section and the statistics heading.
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
        // center_page is 306 on this page, so a 200-wide heading starts at 206.
        val startW = center_page - drawTextWH[0] / 2

        // Start a new page when the heading no longer fits
        if (pageHeight + drawTextWH[1] > onePageHeight) {
            initCanvas()
            drawTitle()
        }

        pdfCanvas.drawText(builder.toString(), startW, drawTextWH[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, drawTextWH[1] + 10f)

        pageHeight += drawTextWH[1] + 10f

        builder.clear()
        drawFuelStatisticsData()

    }

    /**
     * Draws a framed two-column summary: total volume, distance, days, cost per day, average
     * economy and average cost per distance. Labels sit at startX + 10, and values are
     * right-aligned at endX - 10. newpageTempY is the frame's height on the current page; an
     * overflow closes the frame by moving up that far, and a new frame starts on the next page.
     */
    private fun drawFuelStatisticsData() {

        val strBuilder = StringBuilder()

        //---------------------------- Fuel  -------------------------//
        //totaFuel
        var totalFuelUnit = when (ztB_SETTINGS.zFUELUNIT) {
            0 -> context.getString(R.string.TotalGallon)
            1 -> context.getString(R.string.TotalGallon)
            else -> context.getString(R.string.TotalLiter)
        }

        if (!isFuel) {
            totalFuelUnit = context.getString(R.string.TotalReadin)
        }

        strBuilder.append(totalFuelUnit)
        val totalFuelFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        // The first row's test includes the 10-point gap under the top rule. No frame exists yet,
        // so an overflow only needs a new page.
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

        pdfCanvas.drawText(
            strBuilder.toString(),
            startX + 10f,
            totalFuelFrist[1].toFloat(),
            mPaint
        )

        strBuilder.clear()

        var totalFuelCost = 0.0
        // Sums zFUELCHARGE for fuel autos and zREL_ZFUELCHARGE for energy autos. Charges 40.5 and
        // 38.25 give 78.75 at two volume decimals.
        for (tbFuel in tbFuelList) {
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

        // Frame height so far: the 10-point gap under the top rule plus the first row.
        var newpageTempY = 10f + (totalFuelValue[1] + 10f)
        //------------------ Total Distance ------------------------//
        strBuilder.clear()
        strBuilder.append(context.getString(R.string.TotalDistanc))
        val totalDistanceFrist = SystemUtil.getDrawTextWH(mPaint, strBuilder.toString())

        // On overflow, the frame's sides and bottom are drawn at its current height before the
        // page changes. The new page's frame then starts at 10.
        if (pageHeight + totalDistanceFrist[1] > onePageHeight) {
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
            totalDistanceFrist[1].toFloat(),
            mPaint
        )
        strBuilder.clear()

        var odometer = 0.0
        var daysNumber = "1"
        // Distance and days are taken from the first and last logs in list order. Distance is the
        // odometer difference, truncated to whole units.
        if (tbFuelList.size > 0) {
            val timeLong =
                tbFuelList[tbFuelList.size - 1].zDATE!! - tbFuelList[0].zDATE!!
            odometer = tbFuelList[tbFuelList.size - 1].zODOMETER - tbFuelList[0].zODOMETER
            // The zDATE difference is multiplied by 1000 before timeToDay, which divides by the
            // milliseconds in a day and rounds up. A difference of 90000 becomes 90,000,000 ms,
            // about 1.04 days, and is shown as 2.
            val days = timeToDay(timeLong * 1000)
            // A zero-day span, from one log or logs at the same moment, keeps the default "1".
            // With no logs, the value becomes "0".
            if (days.toInt() != 0) {
                daysNumber = days
            }
        }
        if (tbFuelList.size == 0) {
            daysNumber = "0";
        }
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
        // fuelCost is the period's fuel total collected earlier for this auto. 120.0 over 30 days
        // gives 4.0 per day before rounding to the cost decimals.
        val avgCostofDaysValue = fuelCost / daysNumber.toInt()
        var avgCostofDays = SystemUtil.roundToScale(
            avgCostofDaysValue.toString(),
            ztB_SETTINGS.zCOSTDIGITALDECIMAL
        )
        // For an empty list, the quotient computed with 0 days is replaced by a rounded 0.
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

        // Adds the non-negative economy and cost-per-distance values into zFuelEconomy, costKm and
        // their counts. It also fills the per-row lists that drawFuelData uses.
        getFuelEconomy()
        var avgFuelEconomy = context.getString(R.string.NA)
        var costPerKm = context.getString(R.string.NA)
        if (tbFuelList.size > 0) {
            // The averages are shown only when at least one non-negative economy value exists;
            // otherwise N/A is shown. Values 20, 30 and -1 give 50 / 2 = 25. Each average is
            // rounded with roundByScale and then formatted with roundToScale.
            if (fuelEconomyListSize > 0) {
                avgFuelEconomy = SystemUtil.roundByScale(
                    (zFuelEconomy / fuelEconomyListSize).toString(),
                    ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL
                )
                costPerKm = SystemUtil.roundByScale(
                    (costKm / costSize).toString(),
                    ztB_SETTINGS.zCOSTDIGITALDECIMAL
                )
                avgFuelEconomy =
                    SystemUtil.roundToScale(avgFuelEconomy, ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                costPerKm = moneyUnit + SystemUtil.roundToScale(costPerKm, ztB_SETTINGS.zCOSTDIGITALDECIMAL)
            }
        }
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
        // The label text is built from the odometer unit, for example "Cost/" followed by the km
        // or mi label.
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

        // Closes the frame: moves up by its height and draws both sides. When pageHeight has
        // passed onePageHeight, the bottom line is drawn 10 points higher.
        pdfCanvas.translate(0f, -newpageTempY)
        mPaint.color = context.resources.getColor(R.color.lineColor)
        pdfCanvas.drawLine(startX, 0f, startX, newpageTempY, mPaint)
        pdfCanvas.drawLine(endX, 0f, endX, newpageTempY, mPaint)

        LogUtils.d(javaClass.name, "${ztB_AUTO.zAUTONAME}$pageHeight" + "||||一页高度：" + onePageHeight)
        if (pageHeight > onePageHeight) {
            pdfCanvas.drawLine(startX, newpageTempY - 10f, endX, newpageTempY - 10f, mPaint)
        } else {
            pdfCanvas.drawLine(startX, newpageTempY, endX, newpageTempY, mPaint)
        }

        // Moves back to the frame's bottom and restores the normal text color for the next
        // section.
        pdfCanvas.translate(0f, newpageTempY)
        mPaint.color = context.resources.getColor(R.color.colorSetText)
    }
    


    /**
     * 绘制加油或充电记录表格
     */
    private fun drawFuelData() {
        // Starts a new page when even the 10-point gap before the section does not fit.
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
        // The heading shows the auto name and fuelCost, which was summed by the statistics code or
        // by drawPdf's fallback loop.
        fuelMap.append(ztB_AUTO.zAUTONAME + " - " + fuelCostStr + ":" + moneyUnit + SystemUtil.roundToScale(fuelCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
        val lineSize = SystemUtil.getDrawTextWH(mPaint, fuelMap.toString())
        if (pageHeight + lineSize[1] > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.setTextSize(12f)
            mPaint.setColor(context.resources.getColor(R.color.colorBlue))
        }
        pdfCanvas.drawText(fuelMap.toString(), startX, lineSize[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, lineSize[1] + 10f)
        pageHeight += lineSize[1] + 10f
        fuelMap.clear()
        //RESET行之前插入0，剩余量未知的行沿用上一行的油耗和每英里费用
        for (i in 0 until tbFuelList.size) {
            val fuel = tbFuelList[i]
            if (fuel.zRESET == 1) {
                if (i != 0) {
                    if (i - 1 < zFuelEconomyList.size) {
                        zFuelEconomyList.add(i - 1, 0.0)
                        costKmList.add(i - 1, 0.0)
                    }
                }
            } else if (fuel.zREMAININGUNKNOWN == 1) {//剩余燃油量未知
                if (i != 0) {
                    if (i - 1 < zFuelEconomyList.size) {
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
            // The Note column is appended only when sendFlag is set, matching the 11-column width
            // list.
            if (sendFlag) {
                fuelHead.add(context.getString(R.string.Note))
            }
            var lastDayFuelCostNum: Float
            if (tbFuelList.size > 0) {
                //表头高度加第一行高度，放不下则换页
                val headHeight = getTableMaxHeight(0, fuelHead)
                lastDayFuelCostNum = 0f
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
                        // A type key from 1 up to fuelNameList.size takes the localized name at
                        // the type's position in fuelTypeList. Key 0 and larger keys use the
                        // stored zTYPENAME. If no type matches, the cell stays empty.
                        if (valueTemp.zREL_FUELTYPE <= fuelNameList.size && valueTemp.zREL_FUELTYPE != 0) {
                            val fuelIndex = fuelTypeList.indexOf(it)
                            typeString = fuelNameList[fuelIndex]
                        } else {
                            typeString = it.zTYPENAME!!
                        }
                    }
                    var economyText = ""
                    var costPerDistanceText = ""
                    var listIndex = tbFuelList.indexOf(valueTemp)
                    if (listIndex < zFuelEconomyList.size) {
                        // Economy and cost per distance stay blank when the lists have no entry
                        // for this row, when the next row is a RESET, or when the value is
                        // negative.
                        if (!TextUtils.isEmpty(zFuelEconomyList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                            if (zFuelEconomyList[listIndex] >= 0) {
                                economyText = SystemUtil.roundToScale(zFuelEconomyList[listIndex].toString(), ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                            }
                        }
                        if (!TextUtils.isEmpty(costKmList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                            if (costKmList[listIndex] >= 0) {
                                costPerDistanceText = moneyUnit + SystemUtil.roundToScale(costKmList[listIndex].toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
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
                    // A full tank shows capacity minus this fill, so zOILVOLUME 50 and a 42 fill
                    // leave 8. A partial fill shows the stored remaining value. Negative results
                    // are clamped to 0.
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
                    fuelTimes.set(8, economyText) //油耗
                    fuelTimes.set(9, costPerDistanceText) //每公里费用

                    var fuelTimesList = ArrayList(fuelTimes.toList())
                    if (sendFlag) {
                        fuelTimesList.add(if (!TextUtils.isEmpty(valueTemp.zNOTESTRING)) valueTemp.zNOTESTRING.toString() else "")
                    }
                    lastDayFuelCostNum = getTableMaxHeight(0, fuelTimesList)
                }
                // Starts a new page before the header when the header plus the first row would
                // overflow. drawTable then checks each later row on its own.
                if (pageHeight + headHeight + lastDayFuelCostNum > onePageHeight) {
                    initCanvas()
                    drawTitle()
                    mPaint.setTextSize(12f)
                }
                drawTable(0, fuelHead, true)//绘制表头
            } else {
                // With no fuel logs, only the header row is drawn.
                drawTable(0, fuelHead, true)//绘制表头
            }
            //绘制加油表数据
            for (valueTemp in tbFuelList) {
                //获取加油类型
                val fuelTypeDatas = ArrayList<ZTB_FUELTYPE>()
                // Same row construction as the first-row measurement above, so the measured height
                // matches what drawTable draws.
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
                var economyText = ""
                var costPerDistanceText = ""
                var listIndex = tbFuelList.indexOf(valueTemp)
                if (listIndex < zFuelEconomyList.size) {
                    if (!TextUtils.isEmpty(zFuelEconomyList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                        if (zFuelEconomyList[listIndex] >= 0) {
                            economyText = SystemUtil.roundToScale(zFuelEconomyList[listIndex].toString(), ztB_SETTINGS.zFUELECONOMYDIGITALDECIMAL)
                        }
                    }
                    if (!TextUtils.isEmpty(costKmList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                        if (costKmList[listIndex] >= 0) {
                            costPerDistanceText = moneyUnit + SystemUtil.roundToScale(costKmList[listIndex].toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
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
                fuelTimes.set(8, economyText) //油耗
                fuelTimes.set(9, costPerDistanceText) //每公里费用

                var fuelTimesList = ArrayList(fuelTimes.toList())
                if (sendFlag) {
                    fuelTimesList.add(if (!TextUtils.isEmpty(valueTemp.zNOTESTRING)) valueTemp.zNOTESTRING.toString() else "")
                }
                // drawTable starts a new page and repeats the header when a row does not fit.
                drawTable(0, fuelTimesList, false)
            }
        } else {
            //设置充电表格的表头
            var fuelHead = arrayListOf(context.getString(R.string.Date), context.getString(R.string.Odomete),
                    context.getString(R.string.Readin), "Cost/" + fuelUnit, context.getString(R.string.Cost),
                    context.getString(R.string.EnergyPercenta), context.getString(R.string.EnergyRemaining),
                    fuelEcononmyUnit, "Cost/" + odomterUnit)
            // The energy header is drawn without the first-row fit check used by the fuel table.
            if (sendFlag) {
                fuelHead.add(context.getString(R.string.Note))
            }
            drawTable(0, fuelHead, true)//绘制表头
            //绘制充电表数据
            for (valueTemp in tbFuelList) {
                var economyText = ""
                var costPerDistanceText = ""
                var listIndex = tbFuelList.indexOf(valueTemp)
                if (listIndex < zFuelEconomyList.size) {
                    if (!TextUtils.isEmpty(zFuelEconomyList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                        // Energy economy is rounded to consumptionDecimal and, unlike the fuel
                        // table, is not filtered for negative values.
                        economyText = SystemUtil.roundToScale(zFuelEconomyList[listIndex].toString(), consumptionDecimal)
                    }
                    if (!TextUtils.isEmpty(costKmList.get(listIndex).toString()) && !(listIndex + 1 < tbFuelList.size && tbFuelList.get(listIndex + 1).zRESET == 1)) {
                        costPerDistanceText = moneyUnit + SystemUtil.roundToScale(costKmList[listIndex].toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL)
                    }
                }
                var percentString = "0"
                // Battery percentage after charging: (capacity - reading) / capacity * 100,
                // truncated. A capacity of 60 and a reading of 45 give 25. A null zATTRIBUTE2 or
                // an unparsable capacity leaves "0".
                try {  //剩余电池电量百分比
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
                // The stored energy percentage, truncated to a whole number with a percent sign.
                fuelTimes.set(5, valueTemp.zRELREMAINING.toInt().toString() + "%") //EnergyPercenta
                fuelTimes.set(6, percentString + "%") //全部电池百分比
                fuelTimes.set(7, economyText) //油耗值
                fuelTimes.set(8, costPerDistanceText) //每公里收费

                var fuelTimesList = ArrayList(fuelTimes.toList())
                if (sendFlag) {
                    fuelTimesList.add(if (!TextUtils.isEmpty(valueTemp.zNOTESTRING)) valueTemp.zNOTESTRING.toString() else "")
                }
                drawTable(0, fuelTimesList, false)
            }
        }
    }

    // Writes the service records, with their split entries, onto the PDF canvas,
    // starting a new page when the content no longer fits.
    private fun drawServiceData() {
        pdfCanvas.translate(0F, 10F)
        pageHeight += 10
        val sb = StringBuilder()

        mPaint?.textSize = 12F
        mPaint?.color = context.resources.getColor(R.color.colorBlue)
        // The heading uses serviceCost, which the statistics code or drawPdf's fallback loop
        // summed earlier.
        sb.append(ztB_AUTO.zAUTONAME + " - " + context.getString(R.string.Services) + ":" + moneyUnit + SystemUtil.roundToScale(serviceCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
        val sWH = SystemUtil.getDrawTextWH(mPaint, sb.toString())
        if (pageHeight + sWH[1] > onePageHeight) {
            //换页开始画
            initCanvas()
            drawTitle()
            mPaint?.textSize = 12F
            mPaint?.color = context.resources.getColor(R.color.colorBlue)
        }
        pdfCanvas.drawText(sb.toString(), startX, (sWH[1]).toFloat(), mPaint)
        pdfCanvas.translate(0F, (sWH[1] + 10).toFloat())
        pageHeight += sWH[1] + 10

        sb.clear()


        // Six columns, seven with the note, matching getWidthList(1).
        val servicesList: ArrayList<String> =
            arrayListOf(
                context.getString(R.string.Date),
                context.getString(R.string.Odomete),
                context.getString(R.string.ServiceTyp),
                context.getString(R.string.Cost),
                context.getString(R.string.LaborCost),
                context.getString(R.string.TotalCosts))

        if (sendFlag) {
            servicesList.add(context.getString(R.string.Note))
        }

        if (tbServiceList.size > 0) {
            val titleMax = getTableMaxHeight(1, servicesList)
            var serviceMax = 0F

            // the header starts a new page unless it fits together with the first record
            for (item in 0..0) {
                val serviceData = tbServiceList.get(0)
                // Non-split records measure one row. Split records measure each of their entries,
                // and serviceMax keeps the height of the last entry, not the tallest.
                if (serviceData.zSPLITTYPE == 0) {
                    // first() throws NoSuchElementException when no service type has the record's
                    // zREL_SERVICETYPE. The same holds for each split entry's type.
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
                    // Split rows repeat the parent's date, odometer and note. The type, the cost,
                    // the labor and the zAMOUNT total come from the split entry.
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

            // Breaks before the header when the header plus the measured first row would not fit.
            if (pageHeight + titleMax + serviceMax > onePageHeight) {
                initCanvas()
                drawTitle()
                mPaint?.textSize = 12F
            }
            drawTable(1, servicesList, true)
        } else {
            drawTable(1, servicesList, true)
        }
        //创建数据

        for (item in 0 until tbServiceList.size) {
            val serviceData = tbServiceList[item]
            // Each record becomes one row, or one row per matching split entry. A split record
            // with no matching entries draws nothing.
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
     * Mirrors drawServiceData for repairs: a heading with repairCost, a header measured against
     * the first record, then one row per non-split repair or per split entry whose zREL_REPAIR
     * matches.
     */
    private fun drawRepairData() {
        pdfCanvas.translate(0f, 10f)
        pageHeight += 10f

        val sb = StringBuilder()

        mPaint.textSize = 12f
        mPaint.color = context.resources.getColor(R.color.colorBlue)
        sb.append((ztB_AUTO.zAUTONAME)  + " - " + context.getString(R.string.Repairs) + ":"  + moneyUnit + SystemUtil.roundToScale(repairCost.toString(), ztB_SETTINGS.zCOSTDIGITALDECIMAL))
        var wh = SystemUtil.getDrawTextWH(mPaint, sb.toString())
        if (pageHeight + wh[1] > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.textSize = 12f
            mPaint.color = context.resources.getColor(R.color.colorBlue)
        }
        pdfCanvas.drawText(sb.toString(), startX, wh[1].toFloat(), mPaint)
        pdfCanvas.translate(0f, (wh[1] + 10).toFloat())
        pageHeight += wh[1] + 10
        sb.clear()

        var stringList = arrayListOf(context.getString(R.string.Date), context.getString(R.string.Odomete), context.getString(R.string.RepairTyp),
            context.getString(R.string.Cost), context.getString(R.string.LaborCost), context.getString(R.string.TotalCosts))
        if (sendFlag) {
            stringList.add(context.getString(R.string.Note))
        }
        if (tbRepairList.size > 0) {

            var maxHeightTitle = getTableMaxHeight(2, stringList)
            var maxHeight = 0f
            for (i in 0..0) {
                val repair = tbRepairList[i]
                if (repair.zSPLITTYPE == 0) {

                    // first() throws when no repair type matches zREL_REPAIRTYPE. A null
                    // zATTRIBUTE or zATTRIBUTE1 counts as 0.0.
                    val ztRepairtype = repairTypeList.filter { it.z_PK == repair.zREL_REPAIRTYPE }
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
                        // maxHeight ends as the height of the last split entry, which feeds the
                        // page-break test below.
                        maxHeight = getTableMaxHeight(2, repairStringList)
                    }
                }
            }
            if (pageHeight + maxHeightTitle + maxHeight> onePageHeight) {
                initCanvas()
                drawTitle()
                mPaint.textSize = 12f
            }
            drawTable(2, stringList, true)
        } else {
            drawTable(2, stringList, true)
        }
        // Rows are drawn in tbRepairList order. Split records repeat the parent's date, odometer
        // and note on every entry.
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

    /**
     * Draws the other-costs section of the PDF report:
     * its header, its rows and the spacing after them, starting a new page when needed.
     */
    private fun drawOtherData() {
        pdfCanvas.translate(0F, 10F)
        pageHeight += 10F
        val pdfstring = StringBuilder()
        mPaint.textSize = 12f
        mPaint.color = context.resources.getColor(R.color.colorBlue)
        // The heading shows the auto name and otherCost.
        pdfstring.append(
            ztB_AUTO.zAUTONAME.toString() + " - " + context.getString(R.string.Others) + ":" + moneyUnit
                    + SystemUtil.roundToScale(
                otherCost.toString(),
                ztB_SETTINGS.zCOSTDIGITALDECIMAL
            )
        )
        val drawBounds = SystemUtil.getDrawTextWH(mPaint, pdfstring.toString())
        val tableheight = drawBounds[1] + pageHeight
        if (tableheight > onePageHeight) {
            initCanvas()
            drawTitle()
            mPaint.textSize = 12f
            mPaint.color = context.resources.getColor(R.color.colorBlue)
        }
        pdfCanvas.drawText(pdfstring.toString(), startX, drawBounds[1].toFloat(), mPaint)
        pdfCanvas.translate(0F, drawBounds[1].toFloat() + 10F)
        pageHeight += (drawBounds[1].toFloat() + 10F)
        pdfstring.clear()
        // Four columns, five with the note, matching getWidthList(3).
        var customtableheadlist = arrayOf(
            context.getString(R.string.Date),
            context.getString(R.string.Odomete),
            context.getString(R.string.OtherTyp),
            context.getString(R.string.Cost)
        )
        var customarraylist = arrayListOf(*customtableheadlist)
        if (sendFlag) {
            customarraylist.add(context.getString(R.string.Note))
        }
        if (tbOtherList.size > 0) {
            val maxlistsize = 1
            val maxtableheight = getTableMaxHeight(3, customarraylist)
            // Measures the first row; the page-break check below uses the header height only.
            for (itemlist in 0 until maxlistsize) {
                val moreitem = tbOtherList[itemlist]
                val otherTypes = otherTypeList.asIterable()
                val matchingTypes = otherTypes.filter { (it.z_PK == moreitem.zREL_OTHERTYPE) }
                // first() throws NoSuchElementException when no other type has the record's
                // zREL_OTHERTYPE.
                val otherTypeName = matchingTypes.first().zTYPENAME!!
                // The odometer cell shows "------" when zATTRIBUTE4 is set and its plist value is
                // anything other than "false". Otherwise it shows the padded odometer.
                customtableheadlist = arrayOf(
                    dateFormat.format(StorageTime.getTime(moreitem.zDATE!!.toDouble())),
                    if((moreitem.zATTRIBUTE4 != null) ){
                        if((ParsePlistUtils().getPlistNum(moreitem.zATTRIBUTE4!!)) != "false"){
                            "------"
                        }else{
                            getOdometerString(moreitem.zODOMETER.toInt())
                        }
                    }else{
                        getOdometerString(moreitem.zODOMETER.toInt())
                    },
                    otherTypeName,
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
            if (pageHeight + maxtableheight + 0F > onePageHeight) {
                initCanvas()
                drawTitle()
                mPaint.textSize = 12f
            }
            drawTable(
                3,
                customarraylist, true
            )
        } else {
            drawTable(
                3,
                customarraylist, true
            )
        }
        for (item_other in tbOtherList) {
            val otherTypes = otherTypeList.asIterable()
            val matchingTypes = otherTypes.filter { (it.z_PK == item_other.zREL_OTHERTYPE) }
            val zothertypename = matchingTypes.first().zTYPENAME!!
            // Each other record becomes one row, built the same way as the measured first row.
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
        // Leaves 40 points after the other table before whatever follows, such as the next auto's
        // heading.
        pdfCanvas.translate(0F, 40F)
        pageHeight += 40F
    }

    /**
     * Draws one table row, or the header when isTitle is set, across the content width. Each cell
     * is a centered StaticLayout wrapped to its column width, and the row is as tall as its
     * tallest cell. typeNum picks the widths (0 fuel or energy, 1 service, 2 repair, 3 other);
     * stringList must not have more cells than that width list.
     */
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
            // A data row moved to a new page gets the table header redrawn above it first. A
            // header row is not repeated.
            if (!isTitle) {
                drawTableTitle(typeNum, true)
            }
        }
        // Header rows are filled blue with white text. Data rows are filled white with regular
        // text color.
        if (isTitle) {
            circlePaint.color = context.resources.getColor(R.color.colorBlue)
        } else {
            circlePaint.color = context.resources.getColor(R.color.colorWhite)
        }
        var x = startX
        mPaint.color = context.resources.getColor(R.color.lineColor)
        mPaint.strokeWidth = 1.5f
        // Fills each cell's background and draws 1.5-point separators between columns, with none
        // after the last column.
        for (num in stringList.indices) {
            val rectF = RectF(x, 0.0f, widthList[num] + x, height)
            x += widthList[num]
            pdfCanvas.drawRect(rectF, circlePaint)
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
        // Text is drawn with the origin moved to each cell's left edge. Every width list sums to
        // 552, so moving right through all columns and then back by endX returns x to 0.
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
                // With a 30-point row and ascent plus descent of -7, offset is 15 + 3.5 = 18.5,
                // and the cell moves down 9.25. The same amount is undone after drawing.
                offset = maxHeight / 2 + Math.abs(mPaint.ascent() + mPaint.descent()) / 2
                pdfCanvas.translate(0.0f, offset / 2)
            } else {
                offset = 0.0f
            }
            staticList[num].draw(pdfCanvas)
            pdfCanvas.translate(widthList[num], -(offset / 2))
            mPaint.color = context.resources.getColor(R.color.lineColor)
            // Each cell's bottom border is drawn after the origin has passed the cell, which is
            // why the line starts at -width.
            pdfCanvas.drawLine(-widthList[num], height, 0.0f, height, mPaint)
            if (isTitle) {
                mPaint.color = context.resources.getColor(R.color.colorWhite)
            } else {
                mPaint.color = context.resources.getColor(R.color.colorSetText)
            }
        }
        pdfCanvas.translate(-endX, 0.0f)
        // Data rows get outer vertical borders inset by half a point. Header rows get none.
        if (!isTitle) {
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(startX + 0.5f, 0.0f, startX + 0.5f, height, mPaint)
            pdfCanvas.drawLine(endX - 0.5f, 0.0f, endX - 0.5f, height, mPaint)
        }
        // The row's height moves both the canvas and pageHeight, keeping them in step.
        pdfCanvas.translate(0.0f, height)
        pageHeight += height
    }

    /**
     * Measures a row exactly as drawTable lays it out, without drawing, so the fit checks before
     * headers use real row heights. The result depends on mPaint's text size at the time of the
     * call.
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

    /**
     * Reduces the period's logs to one cost entry per selected kind: one per other type when 4 is
     * selected, and one each for fuel, service and repair when 1, 2 or 3 is selected. Each entry
     * is a new ZTB_OTHER that carries only the summed zCOST and either zREL_OTHERTYPE or
     * zlOG_TYPE.
     */
    private fun getParChartViewData(fuelList: ArrayList<ZTB_FUEL>,
                                    serviceList: ArrayList<ZTB_SERVICE>,
                                    repairList: ArrayList<ZTB_REPAIR>,
                                    otherList: ArrayList<ZTB_OTHER>): ArrayList<ZTB_LOGBASE> {

        val list = ArrayList<ZTB_LOGBASE>()
        val costList = ArrayList<Double>()
        val map = HashMap<Int, ArrayList<ZTB_OTHER>>()
        if (typeItemList.contains(4)) {
            for (i in otherList.indices) {
                val other = otherList[i]
                val zrel_othertype = other.zREL_OTHERTYPE
                // Groups the other logs by zREL_OTHERTYPE. The per-type totals come out in HashMap
                // key order, which the sort below then replaces.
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
                    if (j == arrayList.size - 1) {
                        val other = ZTB_OTHER()
                        other.zREL_OTHERTYPE = arrayList[j].zREL_OTHERTYPE
                        other.zCOST = sum
                        list.add(other)
                    }
                }
            }
        }


        if (typeItemList.contains(1)) {
            var sum = 0.0
            for (i in fuelList.indices) {
                sum += fuelList[i].zCOST
                // The entry is added only at the last index, so a kind with no logs adds no entry
                // and gets no row or slice.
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

        // Sorts by cost, largest first. A difference between 0 and 1 returns 1 directly, because
        // truncating it to Int would give 0; 10.2 against 10.5 puts 10.5 first. Equal costs fall
        // back to zlOG_TYPE ascending, and two type-3 entries put the larger zDISPLAYORDER first.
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
                p1.zlOG_TYPE - p0.zlOG_TYPE > 0 -> -1
                p1.zlOG_TYPE - p0.zlOG_TYPE < 0 -> return@sort 1
                p0.zlOG_TYPE != 3 -> return@sort 0
                else -> {
                    //如果other第一个最后一个中，cost相同，再按照otherType的顺序从上到下显示
                    val other = p0 as ZTB_OTHER
                    val other1 = p1 as ZTB_OTHER
                    // first() throws NoSuchElementException when an entry's type is missing from
                    // otherTypeList.
                    val otherType = otherTypeList.filter { it.z_PK == other.zREL_OTHERTYPE }.first()
                    val otherType1 = otherTypeList.filter { it.z_PK == other1.zREL_OTHERTYPE }.first()
                    otherType1.zDISPLAYORDER - otherType.zDISPLAYORDER
                }
            }
        }
        for (logbase in list) {
            costList.add(logbase.zCOST)
        }
        return list
    }


    /**
     * Wraps an index into colorList's range: with 18 colors, 20 becomes 2.
     */
    private fun getPosition(position: Int): Int {

        if (position >= colorList.size) {
            return position % colorList.size
        }
        return position
    }

    /**
     * Column widths in points for each table kind; each list sums to 552, which is endX - startX.
     * The list length is the column count: 11 or 10 for fuel, 10 or 9 for energy, 7 or 6 for
     * service and repair, 5 or 4 for others, with the larger count when sendFlag adds the Note
     * column.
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
     * Redraws a table header at the top of a continuation page. It is called from drawTable after
     * drawTitle, using the titles for typeNum and the widths from getWidthList.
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
        // This local startX shadows the field while moving through the columns and is reset from
        // this.startX before the text pass.
        var startX = startX
        mPaint.color = context.resources.getColor(R.color.lineColor)
        mPaint.strokeWidth = 1.5f
        for (index in titles.indices) {
            val rect = RectF(startX, 0f, startX + widthList[index], maxhight.toFloat())
            startX += widthList[index]
            pdfCanvas.drawRect(rect, circlePaint)
            if (index != titleStaticLayout.size - 1) {
                pdfCanvas.drawLine(startX, 0f, startX, maxhight.toFloat(), mPaint)
            }
        }
        mPaint.strokeWidth = 1f
        mPaint.color = context.resources.getColor(R.color.colorWhite)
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
            // Same vertical centering as drawTable: headers with fewer lines than the tallest move
            // down by half the computed offset.
            if (titleStaticLayout[index].lineCount < maxlength) {
                y =
                    (maxhight / 2) + abs(mPaint.ascent() + mPaint.descent()) / 2 //y距离等于基准点到顶点的距离+绘制点到baseline的距离
                pdfCanvas.translate(0f, y / 2)
            }
            titleStaticLayout[index].draw(pdfCanvas)
            pdfCanvas.translate(width, -(y / 2))
            mPaint.color = context.resources.getColor(R.color.lineColor)
            pdfCanvas.drawLine(-width, maxhight.toFloat(), 0f, maxhight.toFloat(), mPaint)
            mPaint.color = context.resources.getColor(R.color.colorWhite)
        }
        // Returns x to 0 and moves below the header; pageHeight grows by the header's height.
        pdfCanvas.translate(-endX, 0f)
        pdfCanvas.translate(0f, maxhight.toFloat())
        pageHeight += maxhight
    }


    /**
     * Converts milliseconds to whole days, rounding up: 1.5 days gives 2, and exactly 0 gives 0.
     */
    fun timeToDay(l: Double): String {
        return (ceil(l / (24 * 3600 * 1000)).toInt()).toString()
    }

    /**
     * 获取选定时间段的油耗列表
     */
    fun getFuelEconomy() {
        // Gets the per-row economy and cost lists for the report period from FuelEcomomyUtils.
        // Only values of zero or more enter the sums and counts, and the fields are added to
        // rather than reset, so initCost must run for each auto first.
        val fuelEcomomyUtils =
            FuelEcomomyUtils(mySqliteOpenHelper, ztB_AUTO, ztB_SETTINGS,zfueleconomyunit)
        if (isFuel) {
            fuelEcomomyUtils.getFuelEconomy(startTime, endTime)
        } else {
            fuelEcomomyUtils.getEnergyEconomy(startTime, endTime)
        }
        // The lists are taken by reference, and drawFuelData later inserts into these same list
        // objects.
        costKmList = fuelEcomomyUtils.costKmList
        zFuelEconomyList = fuelEcomomyUtils.zFuelEconomyList
        for (cost in costKmList) {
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
     * Left-pads to six digits, so 1234 becomes "001234". Values with six or more digits are
     * returned unchanged.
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
