/*
 * Builds the settings screen. setOnclick wires each row and unit toggle: most open another
 * activity, while the unit toggles and the badge switch change the shared zTB_SETTINGS row and
 * write it back at once. On every onResume, initLayoutData reloads that settings row and the
 * current car from the database and fills labels and units. initRewardData then shows or hides the
 * purchase, reward and subscription rows from the stored purchase flags. zTB_SETTINGS is lateinit
 * and first assigned in initLayoutData, so handlers that touch it depend on onResume having run
 * before any tap.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.constant.Constants
import com.velrevio.autoexpense.entity.ZTB_AUTO
import com.velrevio.autoexpense.entity.ZTB_SETTINGS
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.autosactivity.AutosActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.dropboxactivity.DropBoxActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.exportactivity.ExportFilterActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.ImportActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity.PassCodeActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.subs.SubscribeActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.typemannageactivity.SetFuelTypeActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.typemannageactivity.SetOtherTypeActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.typemannageactivity.SetRepairTypeActivity
import com.velrevio.autoexpense.ui.activity.settingsactivity.typemannageactivity.SetServicesTypeActivity
import com.velrevio.autoexpense.utils.ParsePlistUtils
import com.velrevio.autoexpense.utils.SmsUtils
import com.velrevio.autoexpense.utils.toDateString
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils
import com.suke.widget.SwitchButton

class SettingsActivity : BaseActivity() {
    /**
     * True when the current car uses fuel; false switches the fuel-economy section to energy
     * labels in initLayoutData. It resets to true whenever no current car is found.
     */
    var isFuel = true
    var isClick = false
    /**
     * Set to true by the autos, export and purchase taps just before their screens open.
     */
    var isChange = false
    /**
     * Index 0 to 3 of the reward row last tapped, set before showVideoDialog. It follows the order
     * of purchaseLayoutList: cars, records, chances, remove ads.
     */
    internal var selectPurchase: Int = 0//购买的那一项

    /**
     * Reloaded from the database on each resume. The badge switch, the unit toggles and onStop all
     * mutate or save this same instance.
     */
    lateinit var zTB_SETTINGS: ZTB_SETTINGS
    /**
     * Assigned only when a stored car's z_PK matches the settings' zREL_CURRENTAUTO.
     */
    lateinit var ztB_AUTO: ZTB_AUTO//当前车辆
    /**
     * Holds the four reward rows in a fixed order. initRewardData hides them by index against
     * purchaseList, so index 2 pairs the export flag with the chances row.
     */
    lateinit var purchaseLayoutList: ArrayList<LinearLayout>


    override fun initLayout(): Int {
        return R.layout.settings_activity
    }

    override fun initData() {
        super.initData()
        // Built once here so that initRewardData can index it on every resume.
        purchaseLayoutList = arrayListOf(
            findViewById<LinearLayout>(R.id.addcars_llayout),
            findViewById<LinearLayout>(R.id.addrecords_llayout),
            findViewById<LinearLayout>(R.id.addchances_llayout),
            findViewById<LinearLayout>(R.id.removead_llayout)
        )
    }


    override fun initView() {
        super.initView()
        findViewById<TextView>(R.id.language_tv).text = getString(R.string.CurrentLanguage)
        // The banner container goes to the base class. initRewardData hides it later when the ads
        // flag is stored.
        initAdView(findViewById<FrameLayout>(R.id.ad_flayout), null)
        // Only listeners are attached here; all data loading waits for onResume.
        setOnclick()
    }

    private fun setOnclick() {
        findViewById<ImageView>(R.id.home_iv).setOnClickListener {
            // Goes through saveData, which only finishes, so the custom exit animation in finish
            // applies.
            saveData()
        }
        findViewById<LinearLayout>(R.id.autos_llayout).setOnClickListener {
            isChange = true
            startActivityIntent(AutosActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.import_llayout).setOnClickListener {
            startActivityIntent(ImportActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.language_llayout).setOnClickListener {
            startActivityIntent(LanguageActivity::class.java, null)
            // Finishes this screen 400 ms after starting the language screen. Back from there will
            // not return to this instance.
            mHandler.postDelayed(object : Runnable {
                override fun run() {
                    finish()
                }
            }, 400)
        }
        findViewById<LinearLayout>(R.id.decimal_llayout).setOnClickListener {
            startActivityIntent(DecimalActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.feedback_llayout).setOnClickListener {
            startActivityIntent(FeedBackActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.tellfriend_llayout).setOnClickListener {
            SmsUtils.sendSms(this, packageName)
        }
        findViewById<LinearLayout>(R.id.rate_llayout).setOnClickListener {
            SmsUtils.launchAppDetail(this, packageName)
        }
        findViewById<LinearLayout>(R.id.fueleconomy_llayout).setOnClickListener {
            startActivityIntent(FuelsEconomyActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.fueltype_llayout).setOnClickListener {
            startActivityIntent(SetFuelTypeActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.servicestype_llayout).setOnClickListener {
            startActivityIntent(SetServicesTypeActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.repairtype_llayout).setOnClickListener {
            startActivityIntent(SetRepairTypeActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.othertype_llayout).setOnClickListener {
            startActivityIntent(SetOtherTypeActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.drop_llayout).setOnClickListener {
            startActivityIntent(DropBoxActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.export_llayout).setOnClickListener {
            isChange = true
            startActivityIntent(ExportFilterActivity::class.java, null)
        }
        findViewById<LinearLayout>(R.id.password_llayout).setOnClickListener {
            startActivityIntent(PassCodeActivity::class.java, null)
        }
        findViewById<TextView>(R.id.fuelleft_tv).setOnClickListener {
            // The left, middle and right buttons pass 0, 1 and 2. Each tap repaints the group and
            // also saves zFUELUNIT.
            setFuelUnitColor(0)
        }
        findViewById<TextView>(R.id.fuelmid_tv).setOnClickListener {
            setFuelUnitColor(1)
        }
        findViewById<TextView>(R.id.fuelright_tv).setOnClickListener {
            setFuelUnitColor(2)
        }
        //里程
        findViewById<TextView>(R.id.odomterleft_tv).setOnClickListener {
            // Same pattern for the two distance buttons: 0 is left, 1 is right, and each tap saves
            // zODOMETERUNIT.
            setOdomterUnitColor(0)
        }
        findViewById<TextView>(R.id.odomterright_tv).setOnClickListener {
            setOdomterUnitColor(1)

        }
        findViewById<LinearLayout>(R.id.addcars_llayout).setOnClickListener {//加车
            // selectPurchase records which reward row was tapped. The string passed to
            // showVideoDialog is the key for that reward.
            selectPurchase = 0
            showVideoDialog("Reward_Cars", false)
        }
        findViewById<LinearLayout>(R.id.addrecords_llayout).setOnClickListener {//加记录
            selectPurchase = 1
            showVideoDialog("Reward_Remaining", false)
        }
        findViewById<LinearLayout>(R.id.addchances_llayout).setOnClickListener {
            selectPurchase = 2
            showVideoDialog("Reward_Chances", false)
        }
        findViewById<LinearLayout>(R.id.removead_llayout).setOnClickListener {//看广告
            selectPurchase = 3
            showVideoDialog("Reward_Time", false)
        }
        findViewById<LinearLayout>(R.id.purchase_llayout).setOnClickListener {//购买
            isChange = true
            startActivityIntent(PurchaseActivity::class.java, null)
        }
        //角标
        findViewById<SwitchButton>(R.id.badge_sbtn).setOnCheckedChangeListener(object : SwitchButton.OnCheckedChangeListener {
            override fun onCheckedChanged(view: SwitchButton?, isChecked: Boolean) {
                if (isChecked) {
                    zTB_SETTINGS.zBADGEON = 1
                    mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS, TAG)
                } else {
                    zTB_SETTINGS.zBADGEON = 0
                    mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS, TAG)
                }
            }
        })

        // This is the default subscribe action. initRewardData replaces this listener on every
        // resume, depending on the subscription flag.
        findViewById<LinearLayout>(R.id.llayout_fragment_settings_subscribe).setOnClickListener {
            startActivityIntent(SubscribeActivity::class.java)
        }
    }

    override fun onResume() {
        super.onResume()
        // The order matters: initLayoutData assigns zTB_SETTINGS, which the handlers need, and
        // initRewardData then adjusts the visibility of the purchase rows.
        initLayoutData()
        this.initRewardData()
    }

    @SuppressLint("SetTextI18n")
    private fun initLayoutData() {

        //初始化计数器
        mySqliteOpenHelper.getDataNum(arrayListOf("ZTB_AUTO"))
        mySqliteOpenHelper.getDataNum(arrayListOf("ZTB_FUEL", "ZTB_SERVICE", "ZTB_REPAIR", "ZTB_OTHER"))
        // Shows the reward counters held by the base class; adRewarded refreshes the same three
        // views after a reward.
        findViewById<TextView>(R.id.cardsnum_tv).text = reward_CarsNum.toString()
        findViewById<TextView>(R.id.recordsnum_tv).text = reward_RemainingNum.toString()
        findViewById<TextView>(R.id.chancesnum_tv).text = reward_ChancesNum.toString()
        //广告 time
        if (reward_TimeLong > 0L) {
            findViewById<TextView>(R.id.adendtime_tv).visibility = View.VISIBLE
            val timeStringFormat = DateFormatUtils.getYeartosecond(this)
            findViewById<TextView>(R.id.adendtime_tv).text = String.format(getString(R.string.To), timeStringFormat.format(reward_TimeLong))
        } else {
            findViewById<TextView>(R.id.adendtime_tv).text = getString(R.string.Taptoremoveadsforfree)
        }

        // The passcode label reads OFF only when zAutolock is 0 or missing; any other stored value
        // reads ON.
        if (msharedPreferences.getInt("zAutolock", 0) == 0) {
            findViewById<TextView>(R.id.passcode_tv).text = getString(R.string.OFF)
        } else {
            findViewById<TextView>(R.id.passcode_tv).text = getString(R.string.ON)
        }


        // Reloaded on each resume, so changes made in the sub-screens show up when the user
        // returns.
        zTB_SETTINGS = mySqliteOpenHelper.queryZTB_SETTINGS()
        //车辆
        val currentAuto = mySqliteOpenHelper.queryZTB_AUTO().filter {
            it.z_PK == zTB_SETTINGS.zREL_CURRENTAUTO
        }.firstOrNull()
        if (currentAuto != null) {
            ztB_AUTO = currentAuto
            findViewById<TextView>(R.id.autoname_tv).text = ztB_AUTO.zAUTONAME
            // zATTRIBUTE1 is parsed through ParsePlistUtils into a number. Zero marks a non-fuel
            // car; any other number, or a null attribute, keeps fuel mode. Example: a parsed "0"
            // gives isFuel false.
            isFuel = if (ztB_AUTO.zATTRIBUTE1 != null) {
                Integer.parseInt(ParsePlistUtils().getPlistNum(ztB_AUTO.zATTRIBUTE1!!)) != 0     //默认为true  Use Fuel
            } else {
                true
            }
        } else {
            isFuel = true
        }
        //ZTB_SETTINGS
        if (zTB_SETTINGS.zBADGEON == 1) {
            findViewById<SwitchButton>(R.id.badge_sbtn).isChecked = true
        }
        //燃料单位
        setFuelUnitColor(zTB_SETTINGS.zFUELUNIT)
        //里程单位
        setOdomterUnitColor(zTB_SETTINGS.zODOMETERUNIT)

        //燃料历史 设置隐藏
        if (!isFuel) {
            findViewById<LinearLayout>(R.id.fuel_llayout).visibility = View.GONE
            findViewById<LinearLayout>(R.id.fueltype_llayout).visibility = View.GONE
            findViewById<ImageView>(R.id.fueleconomy_iv).setImageResource(R.drawable.icon_electric2x)
            findViewById<TextView>(R.id.energytype_tv).text = getString(R.string.EnergyConsumption)
            val arrayString = resources.getStringArray(R.array.energrArray)
            var fuelEcononmyNum = 0
            if (ztB_AUTO != null) {
                // The index comes from the settings zATTRIBUTE parsed as a plist number and
                // defaults to 0 when that attribute is null. Example: a parsed "2" picks the third
                // entry of energrArray.
                if (zTB_SETTINGS.zATTRIBUTE != null) {
                    fuelEcononmyNum = Integer.parseInt(ParsePlistUtils().getPlistNum(zTB_SETTINGS.zATTRIBUTE!!))
                }
            }
            findViewById<TextView>(R.id.fueleconomy_tv).text = arrayString[fuelEcononmyNum]
        } else {
            findViewById<LinearLayout>(R.id.fuel_llayout).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.fueltype_llayout).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.fueleconomy_iv).setImageResource(R.drawable.icon_fuel_economy2x)
            findViewById<TextView>(R.id.energytype_tv).text = getString(R.string.FuelEconomy)
            val arrayString = resources.getStringArray(R.array.fuelEcononmyArray)
            // zFUELECONOMYUNIT indexes fuelEcononmyArray directly, so the stored value must lie
            // within that array.
            findViewById<TextView>(R.id.fueleconomy_tv).text = arrayString[zTB_SETTINGS.zFUELECONOMYUNIT]
        }
    }

    //初始化购买相关布局 广告 购买次数
    private fun initRewardData() {
        // A stored ads flag hides the banner container; nothing here makes it visible again.
        if (Constants.getADFlag("com.velrevio.autoexpense.ads", this)) {
            findViewById<FrameLayout>(R.id.ad_flayout).visibility = View.GONE
        }
        val isCarsPurchase = Constants.getSKUFlag("com.velrevio.autoexpense.car", this)
        val isRecordPurchase = Constants.getSKUFlag("com.velrevio.autoexpense.record", this)
        val isExportPurchase = Constants.getSKUFlag("com.velrevio.autoexpense.export", this)
        val isNoAds = Constants.getSKUFlag("com.velrevio.autoexpense.ads", this)

        // The flags are ordered cars, records, export, no ads, matching purchaseLayoutList index
        // by index.
        val purchaseList = arrayListOf(isCarsPurchase, isRecordPurchase, isExportPurchase, isNoAds)
        //是否已订阅 订阅后不显示升级项
        val isSubs180 = Constants.getSKUFlag("subscription.com.links.auto.6month", this)

        // The purchase row is hidden when none of the four flags is set, and the subscribe row is
        // hidden when all four are set.
        if (!isCarsPurchase && !isRecordPurchase && !isExportPurchase && !isNoAds) {
            findViewById<LinearLayout>(R.id.purchase_llayout).visibility = View.GONE
        }

        if (isCarsPurchase && isRecordPurchase && isExportPurchase && isNoAds) {
            findViewById<LinearLayout>(R.id.llayout_fragment_settings_subscribe).visibility = View.GONE
        }

        // Each true flag hides the row at the same index. Example: only the record flag true hides
        // addrecords_llayout at index 1.
        purchaseList.forEachIndexed { index, b ->
            if (b) {
                purchaseLayoutList[index].visibility = View.GONE
            }
        }

        // When subscribed, the upgrade section is hidden and the start date and icon are shown.
        // Tapping the subscribe row then opens a note dialog instead of the subscribe screen.
        if (isSubs180) {
            findViewById<LinearLayout>(R.id.upgrade_llayout).visibility = View.GONE
            findViewById<TextView>(R.id.tv_fragment_settings_subdate).visibility = View.VISIBLE
            // Defaults to the current time when no purchaseDate is stored. Casting to Number
            // before toLong accepts any numeric type that getValue returns.
            val purchaseTime = (spUtils.getValue("purchaseDate", System.currentTimeMillis()) as Number).toLong()
            findViewById<TextView>(R.id.tv_fragment_settings_subtitle).text = getString(R.string.BeingSubscribed)
            findViewById<TextView>(R.id.tv_fragment_settings_subdate).text = getString(R.string.Starting, purchaseTime.toDateString())
            findViewById<ImageView>(R.id.iv_fragment_settings_subicon).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.llayout_fragment_settings_subscribe).setOnClickListener {
                errorDialog.titleTv.text = getString(R.string.Note)
                errorDialog.enterTv.text = getString(R.string.OK)
                showErrorDialog(getString(R.string.Yourecurrentlyubscribedtothis))
            }
        } else {
            findViewById<LinearLayout>(R.id.upgrade_llayout).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_fragment_settings_subicon).visibility = View.GONE
            // Re-attaches navigation on the non-subscribed path, replacing the dialog listener
            // that an earlier resume may have set.
            findViewById<LinearLayout>(R.id.llayout_fragment_settings_subscribe).setOnClickListener {
                startActivityIntent(SubscribeActivity::class.java)
            }
        }
    }

    //燃料单位
    private fun setFuelUnitColor(type: Int) {
        if (type == 0) {
            findViewById<TextView>(R.id.fuelleft_tv).background = resources.getDrawable(R.drawable.fuels_shapeleft)
            findViewById<TextView>(R.id.fuelmid_tv).background = resources.getDrawable(R.color.transparent)
            findViewById<TextView>(R.id.fuelright_tv).background = resources.getDrawable(R.drawable.fuels_shaperightwhite)
            findViewById<TextView>(R.id.fuelleft_tv).setTextColor(resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.fuelmid_tv).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.fuelright_tv).setTextColor(resources.getColor(R.color.colorBlue))
        } else if (type == 1) {
            findViewById<TextView>(R.id.fuelleft_tv).background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
            findViewById<TextView>(R.id.fuelmid_tv).background = resources.getDrawable(R.color.colorBlue)
            findViewById<TextView>(R.id.fuelright_tv).background = resources.getDrawable(R.drawable.fuels_shaperightwhite)
            findViewById<TextView>(R.id.fuelleft_tv).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.fuelmid_tv).setTextColor(resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.fuelright_tv).setTextColor(resources.getColor(R.color.colorBlue))
        } else if (type == 2) {
            findViewById<TextView>(R.id.fuelleft_tv).background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
            findViewById<TextView>(R.id.fuelmid_tv).background = resources.getDrawable(R.color.transparent)
            findViewById<TextView>(R.id.fuelright_tv).background = resources.getDrawable(R.drawable.fuels_shaperight)
            findViewById<TextView>(R.id.fuelleft_tv).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.fuelmid_tv).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.fuelright_tv).setTextColor(resources.getColor(R.color.colorWhite))
        }
        // Saved on every call, including the calls made while loading in initLayoutData.
        zTB_SETTINGS.zFUELUNIT = type
        mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS, TAG)
    }

    //公里 英里 单位
    private fun setOdomterUnitColor(type: Int) {
        if (type == 0) {
            findViewById<TextView>(R.id.odomterleft_tv).background = resources.getDrawable(R.drawable.fuels_shapeleft)
            findViewById<TextView>(R.id.odomterright_tv).background = resources.getDrawable(R.drawable.fuels_shaperightwhite)
            findViewById<TextView>(R.id.odomterleft_tv).setTextColor(resources.getColor(R.color.colorWhite))
            findViewById<TextView>(R.id.odomterright_tv).setTextColor(resources.getColor(R.color.colorBlue))
        } else if (type == 1) {
            findViewById<TextView>(R.id.odomterleft_tv).background = resources.getDrawable(R.drawable.fuels_shapeleftwhite)
            findViewById<TextView>(R.id.odomterright_tv).background = resources.getDrawable(R.drawable.fuels_shaperight)
            findViewById<TextView>(R.id.odomterleft_tv).setTextColor(resources.getColor(R.color.colorBlue))
            findViewById<TextView>(R.id.odomterright_tv).setTextColor(resources.getColor(R.color.colorWhite))
        }
        zTB_SETTINGS.zODOMETERUNIT = type
        mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS, TAG)
    }

    override fun onStop() {
        super.onStop()
        // Writes the whole settings row once more when the screen stops, covering any change made
        // to the in-memory instance.
        mySqliteOpenHelper.updateZTB_SETTINGS(zTB_SETTINGS, TAG)
    }

    //回退返回键
    fun saveData() {
        // Reached from the home icon; it only finishes this screen.
        finish()
    }

    override fun finish() {
        super.finish()
        // Every exit path uses this animation pair, including the delayed finish after the
        // language screen opens.
        overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)//进入动画和退出动画
    }

    /**
     * Runs after a rewarded ad and refreshes the same counters and end time that initLayoutData
     * shows. A positive reward time also hides the base class adLayout.
     */
    override fun adRewarded() {
        super.adRewarded()
        findViewById<TextView>(R.id.cardsnum_tv).text = reward_CarsNum.toString()
        findViewById<TextView>(R.id.recordsnum_tv).text = reward_RemainingNum.toString()
        findViewById<TextView>(R.id.chancesnum_tv).text = reward_ChancesNum.toString()

        if (reward_TimeLong > 0L) {
            adLayout.visibility = View.GONE
            findViewById<TextView>(R.id.adendtime_tv).visibility = View.VISIBLE
            val timeStringFormat = DateFormatUtils.getYeartosecond(this)
            findViewById<TextView>(R.id.adendtime_tv).text = String.format(getString(R.string.To), timeStringFormat.format(reward_TimeLong))
        } else {
            findViewById<TextView>(R.id.adendtime_tv).text = getString(R.string.Taptoremoveadsforfree)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

    }
}
