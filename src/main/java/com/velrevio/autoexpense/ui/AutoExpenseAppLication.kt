/*
 * Prepares the app process before any screen opens. On each launch, onCreate starts the ad SDK,
 * then loads the private preferences and chooses the UI language: from the system locale on first
 * launch, or from the saved "Language" value afterwards. It then counts launches for the rating
 * prompt, makes sure the bundled SQLite database exists, and starts billing queries. The
 * preferences and the single shared editor are used by both onCreate and initSystemLanguage, so
 * puts from either method are written by whichever commit runs next. After the database copy
 * succeeds, initType renames the seeded type rows in the chosen language.
 */
package com.velrevio.autoexpense.ui

import android.content.Context
import android.content.SharedPreferences

import androidx.multidex.MultiDex
import androidx.multidex.MultiDexApplication

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.entity.MySqliteOpenHelper
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE
import com.velrevio.autoexpense.utils.LogUtils
import com.velrevio.autoexpense.utils.PayUtil
import com.velrevio.autoexpense.utils.SystemUtil
import com.velrevio.autoexpense.utils.fileutil.FileUtils

import java.io.File
import java.util.Locale

/**
 * Other classes reach the shared language index, rating flag and preferences through this
 * instance.
 */
class AutoExpenseAppLication : MultiDexApplication() {
    var sendFlag = false

    /**
     * Both are set at the start of onCreate, so any member that reads them must not run before
     * onCreate.
     */
    internal lateinit var preferences: SharedPreferences
    internal lateinit var editor: SharedPreferences.Editor

    /**
     * 当前语言状态
     */
    internal var languageNum = 0

    /**
     * Is replaced by the subscription PayUtil when getPurchaseState finds any of the four products
     * not yet bought.
     */
    private var payUtil: PayUtil?=null

    /**
     * 是否评分
     */
    private var isRate = false
    fun isRate(): Boolean {
        return isRate
    }

    fun setRate(rate: Boolean) {
        isRate = rate
    }

    var mFinalCount = 0
    /**
     * 声明AppOpenManager
     */
    private var appOpenManager: AppOpenManager? = null
    /**
     * Name of the asset that copyDb copies into the databases directory when no database exists
     * yet.
     */
    internal var resourceName = "AutoExpense.sqlite"
    /**
     * 建立sharedPreferences,onCreate中只执行一次
     */
    override fun onCreate() {
        super.onCreate()
        //多dex支持
        MultiDex.install(this)
        initAd()

        // The file is named after the package and is private to the app.
        preferences = getSharedPreferences(packageName, Context.MODE_PRIVATE)
        editor = preferences.edit()
        //判断是否为第一次加载应用
        if (preferences.getBoolean("IsFirst", true)) {
            // initSystemLanguage commits and clears "IsFirst", so later launches take the else
            // branch.
            initSystemLanguage()
            editor.putInt("versionCode", SystemUtil.getVersionCode(this))
            editor.putLong("startTime", System.currentTimeMillis())//第一次打开时间
        } else {//不是第一次启动App
            languageNum = preferences.getInt("Language", 0)
            SystemUtil.setLanguage(baseContext, languageNum)
        }
        // Once "isRate" is true, the open count below stops growing.
        isRate = preferences.getBoolean("isRate", false)//是否评分

        if (!isRate) {//没有评分就记录打开次数
            // Adds one launch while the user has not rated, for example a stored 4 becomes 5.
            editor.putInt("openNum", preferences.getInt("openNum", 0) + 1)
            // Reads see only committed values, so on first launch the startTime put above is not
            // visible yet and is put again here.
            if (preferences.getLong("startTime", 0) == 0L) {
                editor.putLong("startTime", System.currentTimeMillis())
            }
        }
        // A synchronous write that also flushes versionCode and startTime, which were put after
        // initSystemLanguage had already committed.
        editor.commit()
        copyDb()
        initPayUtils()
    }

    /**
     * 数据库不存在时从assets复制数据库
     */
    private fun copyDb() {
        // The paths are fixed to the app's package, so the database lands where the SQLite helper
        // expects it.
        val copyFile = File("/data/data/com.velrevio.autoexpense/files")
        val systemFile = File("/data/data/com.velrevio.autoexpense/databases")
        val dbFile = File("/data/data/com.velrevio.autoexpense/databases/AutoExpense.sqlite")

        if (!copyFile.exists()) {
            copyFile.mkdir()
        }
        if (!dbFile.exists()) {
            if (!systemFile.exists()) {
                systemFile.mkdir()
            }
            val fileUtils = FileUtils.getInstance(this)
            fileUtils.copyAssetsToSD(resourceName, dbFile.path)
            fileUtils.setFileOperateCallback(object : FileUtils.FileOperateCallback {
                override fun onSuccess() {
                    // Constants.copyDbFlag records whether a usable database is present, and is
                    // true on success and when the file already exists.
                    Constants.copyDbFlag=true
                    // Runs only after a fresh copy, giving the seeded rows names in the current
                    // language. An existing database keeps its stored names.
                    initType()
                }
                override fun onFailed(error: String) {
                    Constants.copyDbFlag=false
                }
            })
        }else{
            Constants.copyDbFlag=true
        }
    }

    /**
     * 初始化四个类型，根据语言而变化
     */
    fun initType() {
        //        初始化费用类型
        val otherStrings = arrayOf(
            getString(R.string.ChildSafetySeats), getString(R.string.Decorating),
            getString(R.string.ElectronicProducts), getString(R.string.Inspection), getString(R.string.Insurance),
            getString(R.string.Parking), getString(R.string.Registration), getString(R.string.Taxes),
            getString(R.string.Tickets), getString(R.string.Tolls), getString(R.string.Towingfee), getString(R.string.Washing)
        )//费用

        // The service table and the repair table get the same 17 names in the same order.
        val serverstrings = arrayOf(
            getString(R.string.AirConditioningFilter), getString(R.string.AirFilter),
            getString(R.string.Antifreeze), getString(R.string.AutoTransmissionFluid), getString(R.string.BrakeFluids),
            getString(R.string.BrakesFront), getString(R.string.BrakesRear), getString(R.string.CabinAirFilter),
            getString(R.string.EngineBelts), getString(R.string.FuelFilter), getString(R.string.OilFilter),
            getString(R.string.OilChange),
            getString(R.string.RotationEquilibrium), getString(R.string.SparkPlug), getString(R.string.TimingBelt), getString(R.string.Wipers),
            getString(R.string.WheelAlignment)
        )//保养

        val repairstrings = arrayOf(
            getString(R.string.AirConditioningFilter), getString(R.string.AirFilter),
            getString(R.string.Antifreeze), getString(R.string.AutoTransmissionFluid), getString(R.string.BrakeFluids),
            getString(R.string.BrakesFront), getString(R.string.BrakesRear), getString(R.string.CabinAirFilter),
            getString(R.string.EngineBelts), getString(R.string.FuelFilter), getString(R.string.OilFilter),
            getString(R.string.OilChange),
            getString(R.string.RotationEquilibrium), getString(R.string.SparkPlug), getString(R.string.TimingBelt), getString(R.string.Wipers),
            getString(R.string.WheelAlignment)
        )//维修

        // The "!!" throws if the helper instance is null, and the lists below are read before any
        // row is renamed.
        val instance = MySqliteOpenHelper.getInstance(baseContext)
        val ztb_otherType :  MutableList<ZTB_OTHERTYPE> = instance!!.queryZTB_OTHERTYPE()
        val ztb_servicetype :  MutableList<ZTB_SERVICETYPE> = instance.queryZTB_SERVICETYPE()
        val ztb_repairType :  MutableList<ZTB_REPAIRTYPE> = instance.queryZTB_REPAIRTYPE()
        for (i in ztb_otherType.indices) {
            LogUtils.d(this.javaClass.name,"||||"+i)
            val otherType = ztb_otherType.get(i)
            // Names are matched by position, so row i gets name i. The third row, for example,
            // becomes ElectronicProducts. A table must not have more rows than its array has
            // names, or the index goes out of range.
            otherType.zTYPENAME = otherStrings[i]
            instance.updateZTB_OTHERTYPE(otherType)
        }
        for (i in ztb_servicetype.indices) {
            LogUtils.d(this.javaClass.name,"||||"+i)
            val serviceType = ztb_servicetype.get(i)
            serviceType.zTYPENAME = serverstrings[i]
            instance.updateZTB_SERVICETYPE(serviceType)
        }
        for (i in ztb_repairType.indices) {
            LogUtils.d(this.javaClass.name,"||||"+i)
            val repairType = ztb_repairType.get(i)
            repairType.zTYPENAME = repairstrings[i]
            instance.updateZTB_REPAIRTYPE(repairType)
        }
        val ztb_autos :  MutableList<ZTB_AUTO> = instance.queryZTB_AUTO()
        // Needs at least one auto row. The first row is the one renamed as the default vehicle.
        val defaultAuto = ztb_autos.get(0) //默认车型是第一条记录
        defaultAuto.zAUTONAME = getString(R.string.DefaultAuto)
        instance.updateZTB_AUTO(defaultAuto)
    }

    /**
     * 初始化语言
     */
    private fun initSystemLanguage() {
        val locale = SystemUtil.getSystemLanguageDefault()
        // Most locales are compared by their toString form, so a value with an added country or
        // variant does not match those constants. Portuguese, Russian, Spanish and Turkish match
        // by language alone, and Chinese matches any locale string containing "zh".
        if (locale.toString() == Locale.ENGLISH.toString()) {
            // Each getInt returns a stored "Language" if one exists. Otherwise it returns that
            // branch's default, so a stored choice beats the detected locale. For example, "fr_FR"
            // matches FRANCE and gives 1 when nothing is stored.
            languageNum = preferences.getInt("Language", 0)
        } else if (locale.toString() == Locale.FRANCE.toString()) {
            languageNum = preferences.getInt("Language", 1)
        } else if (locale.toString() == Locale.GERMANY.toString()) {
            languageNum = preferences.getInt("Language", 2)
        } else if (locale.toString() == Locale.ITALY.toString()) {
            languageNum = preferences.getInt("Language", 3)
        } else if (locale.toString() == Locale.JAPAN.toString()) {
            languageNum = preferences.getInt("Language", 4)
        } else if (locale.language == Locale("pt").language) {
            languageNum = preferences.getInt("Language", 5)
        } else if (locale.language == Locale("ru").language) {
            languageNum = preferences.getInt("Language", 6)
        } else if (locale.toString() == Locale.SIMPLIFIED_CHINESE.toString() || (locale.toString().indexOf("zh") != -1)) {
            languageNum = preferences.getInt("Language", 7)
        } else if (locale.language == Locale("es").language) {
            languageNum = preferences.getInt("Language", 8)
        } else if(locale.language.equals(Locale("tr").language)){
            languageNum = preferences.getInt("Language",9)
        }
        editor.putInt("Language", languageNum)
        editor.putBoolean("IsFirst", false)
        editor.commit()
        // Applies the chosen language to the base context before any screen loads strings.
        SystemUtil.setLanguage(baseContext, languageNum)
    }

    /**
     * 初始化广告类
     */
    private fun initAd() {
        // The listener ignores the initialization status, so ad setup never blocks or changes
        // startup.
        MobileAds.initialize(this, object : OnInitializationCompleteListener {
            override fun onInitializationComplete(initializationStatus: InitializationStatus) {}
        })
        appOpenManager = AppOpenManager(this)
    }

    /**
     * PayUtils工具类
     */
    private fun initPayUtils() {
        val SKUID = ArrayList<String>()
        SKUID.add("com.velrevio.autoexpense.car")
        SKUID.add("com.velrevio.autoexpense.record")
        SKUID.add("com.velrevio.autoexpense.export")
        SKUID.add("com.velrevio.autoexpense.ads")
        // The four one-time product IDs are queried with PayUtil's default product type. Only the
        // subscription call below passes a type explicitly.
        payUtil = PayUtil(this, SKUID,
        object : PayUtil.IqueryListener {
            override fun setPurchaseData(purchases: List<Purchase>) {
                // Both a purchase update and a restore result re-run the ownership check.
                getPurchaseState()
            }

            override fun setQueryData(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {}

            override fun resortePurchase(result: Boolean) {
                getPurchaseState()
            }

            override fun removePurchase(purchase: Purchase) {}
        })
    }

    private fun getPurchaseState() {
        // Each flag is read through Constants.getSKUFlag for one product ID.
        val car = Constants.getSKUFlag("com.velrevio.autoexpense.car", this)
        val record = Constants.getSKUFlag("com.velrevio.autoexpense.record", this)
        val export = Constants.getSKUFlag("com.velrevio.autoexpense.export", this)
        val ads = Constants.getSKUFlag("com.velrevio.autoexpense.ads", this)
        // When all four products are owned, nothing more is set up. Otherwise the subscription
        // query is started.
        if (car && record && export && ads) {
            //所有付费都购买了
        } else {
            initPayUtilsSubs()
        }
    }

    private fun initPayUtilsSubs() {
        val SKUID = ArrayList<String>()
        SKUID.add("subscription.com.links.auto.6month")
        // Builds a new PayUtil for the single subscription ID with type SUBS, and overwrites the
        // field. All its callbacks ignore their results.
        payUtil = PayUtil(this, SKUID,
        object : PayUtil.IqueryListener {
            override fun setPurchaseData(purchases: List<Purchase>) {}
            override fun setQueryData(billingResult: BillingResult, skuDetailsList: List<SkuDetails>) {}

            override fun resortePurchase(result: Boolean) {}

            override fun removePurchase(purchase: Purchase) {}
        }, BillingClient.SkuType.SUBS)
    }
}
