package com.velrevio.autoexpense.autoutils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.text.TextPaint
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_FUEL
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE
import com.velrevio.autoexpense.entity.ZTB_OTHER
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIR
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat

class PdfUtils(private var context: Context) {
    private var pageHeight: Float = 0f
    private var pageNum: Int = 0

    lateinit var document: PdfDocument
    private var page: PdfDocument.Page?=null
    lateinit var pageInfo: PdfDocument.PageInfo
    private var startX:Float=0f
    private var endX:Float=0f

    private var readingDecimal = 2//仪表读数的小数位数
    private var consumptionDecimal = 2//燃油消费的小数位数

    private var mySqliteOpenHelper: MySqliteOpenHelper = MySqliteOpenHelper(context)

    lateinit var dateFormat: SimpleDateFormat//日期格式
    lateinit var spliteList: ArrayList<ZTB_SPLITTYPE>
    lateinit var placeholderArray: Array<String>
    lateinit var tbFuelList: ArrayList<ZTB_FUEL>
    lateinit var tbServiceList: ArrayList<ZTB_SERVICE>
    lateinit var tbRepairList: ArrayList<ZTB_REPAIR>
    lateinit var tbOtherList: ArrayList<ZTB_OTHER>
    lateinit var fuelTypeList: ArrayList<ZTB_FUELTYPE>
    lateinit var fuelNameList: ArrayList<String>
    lateinit var serviceTypeList: ArrayList<ZTB_SERVICETYPE>
    lateinit var repairTypeList: ArrayList<ZTB_REPAIRTYPE>
    lateinit var otherTypeList: ArrayList<ZTB_OTHERTYPE>
    lateinit var ztB_SETTINGS: ZTB_SETTINGS
    private var serviceCost = 0.0
    private var costKm = 0.0
    private var fuelCost = 0.0
    private var costSize = 0
    private var otherCost = 0.0
    private var odomterUnit: String = ""
    internal var colorList: ArrayList<Int> = ArrayList()
    private var fuelEconomyListSize = 0
    private var zFuelEconomy = 0.0
    lateinit var circlePaint: Paint
    lateinit var mPaint: TextPaint
    private var repairCost = 0.0

    lateinit var typeItemList: ArrayList<Int>

    lateinit var pdfCanvas: Canvas

    //初始化画笔
    fun initPaint() {
        mPaint = TextPaint()
        // Antialiasing smooths text and shape edges in the rendered page.
        mPaint.isAntiAlias = true
        circlePaint = Paint()
        circlePaint.isAntiAlias = true
    }

    //初始化消费用到的变量
    fun initCost() {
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
        pageHeight = 0f
        // PdfDocument allows only one open page at a time. Any previous page is finished before
        // the next one starts, and the first call has no page to finish.
        if (page != null) {//判断是否为第一页
            document.finishPage(page)
        }

        //创建画布
        pageInfo = PdfDocument.PageInfo.Builder(612, 792, 1)
            .setContentRect(Rect(0, 30, 612, 782))
            .create()
        // The page is 612 x 792 points, which is 8.5 x 11 inches at 72 points per inch. Its
        // content area leaves 30 points at the top and 10 at the bottom.
        page = document.startPage(pageInfo)
        pdfCanvas = page!!.canvas
    }

    fun initData(){
        dateFormat = DateFormatUtils.getYeartoDay(context, true)
        fuelTypeList = mySqliteOpenHelper.queryZTB_FUELTYPE()
        fuelNameList = ArrayList()
        // Only system fuel types get a name from a resource lookup here.
        for (fueltype in  fuelTypeList.filter {it.zTYPEFORSYSTEM==1 }){
            fuelNameList.add(SystemUtil.getResId(fueltype.zTYPENAME,context))
        }
        serviceTypeList = mySqliteOpenHelper.queryZTB_SERVICETYPE()
        repairTypeList = mySqliteOpenHelper.queryZTB_REPAIRTYPE()
        otherTypeList = mySqliteOpenHelper.queryZTB_OTHERTYPE()

        ztB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        // An odometer unit of 0 means kilometres, and any other value means miles.
        odomterUnit = if (ztB_SETTINGS.zODOMETERUNIT == 0) context.getString(R.string.km) else context.getString(R.string.mi)

        spliteList = mySqliteOpenHelper.queryZTB_SPLITTYPE()

        placeholderArray = context.resources.getStringArray(R.array.placeholderArray)

        //获取仪表读数小数位数
        readingDecimal = try {
            // A null attribute throws at !!, and an unparsable value also throws. Either way the
            // catch falls back to 2 decimals.
            Integer.parseInt(ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE1!!))
        } catch (e: Exception) {
            2
        }

        //获取燃油消费小数位数
        consumptionDecimal = try {
            Integer.parseInt(ParsePlistUtils().getPlistNum(ztB_SETTINGS.zATTRIBUTE2!!))
        } catch (e: Exception) {
            2
        }
    }

    /**
     * Builds the whole PDF. Each entry of autoItemList is a 1-based position in autoList, and zero
     * entries are skipped. In typeItemList, 1 is fuel, 2 service, 3 repair and 4 other.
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
        for (index in autoid) {
            // The index is 1-based, so position 1 maps to autoList[0].
            val ztbAuto = autoList[index - 1]
            //初始化变量
            initCost()

            //绘制车辆信息
            drawAutoInfo(ztbAuto)
            //绘制车辆支出统计
            if (typeItemList.size > 1) {
                drawExpenseStatistics()
            }
            //绘制燃油统计
            if (typeItemList.contains(1)) {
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
        // The last page must be finished before writeTo, because PdfDocument cannot write while a
        // page is still open.
        document.finishPage(page)
        //获取文件
        val file = File("/data/data/com.velrevio.autoexpense/files", "$fileName.pdf")
        //创建文件
        try {
            document.writeTo(FileOutputStream(file))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This runs even when writing fails, so the document's resources are always released.
        document.close()
    }

    //绘制表头
    private fun drawTitle() {
        // The counter grows with every header drawn, so each new page shows the next number.
        pageNum++
        //探测数据
        mPaint.color = context.resources.getColor(R.color.colorSetText)
        mPaint.typeface = Typeface.DEFAULT_BOLD
        mPaint.textSize = 20f
        mPaint.strokeWidth = 1f
        val titleSize = SystemUtil.getDrawTextWH(mPaint, context.getString(R.string.AutoExpense))

        //绘制文字
        pdfCanvas.drawText(context.getString(R.string.AutoExpense), startX, titleSize[1].toFloat(), mPaint)
        mPaint.textSize = 13f
        mPaint.typeface = Typeface.DEFAULT
        val pageNumSize = SystemUtil.getDrawTextWH(mPaint, "Page $pageNum")
        // The page label sits its own text height above y = 762. For example, a 13-point label
        // about 10 high lands at y = 752.
        pdfCanvas.drawText("Page $pageNum", endX - pageNumSize[0], (762 - pageNumSize[1]).toFloat(), mPaint)

        //画线
        pdfCanvas.translate(0f, titleSize[1] + 10f)
        pdfCanvas.drawLine(startX, 0f, endX, 0f, mPaint)
        pdfCanvas.translate(0f, 10f)
        //记录页面已绘制的高度
        pageHeight = titleSize[1] + 20f
    }

}
