/*
 * Sells one subscription product through PayUtil and, when opened with intent extras, also offers
 * a rewarded video ad for one named reward. initData reads the extras and switches the layout into
 * reward mode, then builds PayUtil with a listener and wires the click handlers; onResume
 * refreshes the reward text each time the screen comes back. The listener callbacks run their view
 * work on the UI thread to show the title and price, react to purchases and report restore
 * results. Two flags, set by the subscribe and restore buttons, decide whether a purchase or
 * restore callback shows a dialog, so callbacks these buttons did not start stay silent.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.subs

import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.PayUtil
import kotlinx.android.synthetic.main.activity_subscribe.*

class SubscribeActivity : BaseActivity() {
    // Becomes true when the activity starts with any extras bundle. It turns on reward-text
    // refreshing in onResume and the other exit animation in finish.
    private var watchVideoFlag = false
    // Taken from the "reWardName" extra. setRewardTips matches it against four fixed names, and
    // any other value, including the empty default, leaves the tips text empty.
    private var reWardName = ""
    private lateinit var payUtil: PayUtil
    private var skuList: ArrayList<String> = arrayListOf()
    // Set by the restore button and cleared by the first resortePurchase callback that sees it, so
    // each tap gives at most one dialog.
    protected var restoreFlag = false
    // Follows the same one-shot pattern for the subscribe button and is cleared in
    // setPurchaseData.
    protected var clickPurchaseFlag = false
    private var dataSize = 0
    // Price passed to PrivacyActivity. It starts as this fixed text and is replaced by the store
    // price once setQueryData receives the product's details.
    var price = "USD $1.99"

    override fun initLayout(): Int {
        return R.layout.activity_subscribe
    }

    override fun initView() {
    }

    @Suppress("DEPRECATION")
    override fun setToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView = window.decorView
            val option = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.statusBarColor = Color.TRANSPARENT
        }
    }

    override fun initData() {
        // Any non-null extras bundle turns on reward mode, even without a "reWardName" key. In
        // that case the four log layouts are hidden and the watch card is shown.
        intent.extras?.let {
            watchVideoFlag = true
            reWardName = it.getString("reWardName", "")
            llayout_activity_subscribe_log.visibility = View.GONE
            llayout_activity_subscribe_log2.visibility = View.GONE
            llayout_activity_subscribe_log3.visibility = View.GONE
            cv_activity_subscribe_watch.visibility = View.VISIBLE
        }
        // PayUtil must exist before setOnClick runs, because the subscribe and restore handlers
        // use the lateinit payUtil field.
        initPayUtils()
        setOnClick()
    }

    // Each known reward name picks a reward type code and a heading, then builds a count message.
    // The noun is singular when the count is 1 or less, so 1 car but 3 cars. For Reward_Remaining
    // the count is the stored allowance (default 50) minus the records in the four tables; for
    // example, 50 - 47 = 3 records left.
    private fun setRewardTips() {
        val tips = when (reWardName) {
            "Reward_Cars" -> {
                setRewardType(0)
                tv_activity_subscribe_adtips.text = getString(R.string.addCar)
                val dataNum =
                    spUtils.getValue("Reward_Cars", 0) as Int
                var dataName = getString(R.string.car)
                if (dataNum > 1) {
                    dataName = getString(R.string.cars)
                }
                String.format(
                    getString(R.string.leftpleasetapthefollowingbuttonstogetmore),
                    dataNum, dataName, dataName
                )
            }
            "Reward_Chances" -> {
                setRewardType(2)
                tv_activity_subscribe_adtips.text = getString(R.string.Get5exprotchancesforfree)
                val dataNum = msharedPreferences.getInt("Reward_Chances", 1)
                var dataName = getString(R.string.exportchance)
                if (dataNum > 1) {
                    dataName = getString(R.string.exportchances)
                }
                String.format(
                    getString(R.string.leftpleasetapthefollowingbuttonstogetmore),
                    dataNum, dataName, dataName
                )
            }
            "Reward_Time" -> {
                setRewardType(3)
                tv_activity_subscribe_adtips.text = getString(R.string.Remove48HourAdsforfree)
                getString(R.string.free48)
            }
            "Reward_Remaining" -> {
                setRewardType(1)
                tv_activity_subscribe_adtips.text = getString(R.string.add50)
                val dataNum = msharedPreferences.getInt("Reward_Remaining", 50) -
                        mySqliteOpenHelper.getDataNum(
                            arrayListOf("ZTB_FUEL", "ZTB_SERVICE", "ZTB_REPAIR", "ZTB_OTHER")
                        ).toInt()
                var dataName = getString(R.string.record)
                if (dataNum > 1) {
                    dataName = getString(R.string.records)
                }
                String.format(
                    getString(R.string.leftpleasetapthefollowingbuttonstogetmore),
                    dataNum, dataName, dataName
                )
            }
            else -> ""
        }
        tv_activity_subscribe_watchtips.text = tips
        // While no ad is loaded, the watch card text and heading drop to half opacity. adLoaded
        // repeats the same check when an ad becomes ready.
        if (videoAdUtil.isLoaded()) {
            tv_activity_subscribe_wc.alpha = 1F
            tv_activity_subscribe_adtips.alpha = 1F
        } else {
            tv_activity_subscribe_wc.alpha = 0.5F
            tv_activity_subscribe_adtips.alpha = 0.5F
        }
    }

    fun setOnClick() {
        iv_activity_subscribe_close.setOnClickListener { finish() }
        cv_activity_subscribe_watch.setOnClickListener {
            // A tap while no ad is loaded does nothing.
            if (videoAdUtil.isLoaded()) {
                videoAdUtil.showRewardAd()
            }
        }
        cv_activity_subscribe_sub.setOnClickListener {
            clickPurchaseFlag = true
            // Buys the only SKU in skuList, which initPayUtils fills. The flag is set first so
            // that setPurchaseData treats the result as coming from this tap.
            payUtil.launchPurchase(skuList[0], this)
        }
        tv_activity_subscribe_restore.setOnClickListener {
            restoreFlag = true
            payUtil.queryPurchase()
        }
        tv_activity_subscribe_privacy.setOnClickListener {
            // PrivacyActivity receives type 0 and the price currently shown, which is the store
            // price if the query has already answered.
            val bundle = Bundle()
            bundle.putInt("type", 0)
            bundle.putString("price", price)
            startActivityIntent(PrivacyActivity().javaClass, bundle)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume so the counts reflect rewards or records that changed while the
        // screen was hidden, for example after a rewarded ad.
        if (watchVideoFlag) {
            setRewardTips()
        }
    }

    override fun finish() {
        // In reward mode the exit uses the custom animation pair. It is set right after
        // super.finish so that it applies to this closing transition.
        super.finish()
        if (watchVideoFlag) {
            overridePendingTransition(R.anim.default_anim_first, R.anim.default_activityup_out)
        }
    }

    private fun initPayUtils() {
        // The list holds exactly one product id, and the price query, the purchase launch and the
        // callback matching all use that same string.
        skuList = arrayListOf("subscription.com.links.auto.6month")
        payUtil =
            PayUtil(this, skuList, object : PayUtil.IqueryListener {
                override fun setQueryData(
                    billingResult: BillingResult,
                    skuDetailsList: List<SkuDetails>
                ) {
                    // The callbacks update views, so each one runs its work through runOnUiThread.
                    runOnUiThread {
                        for (skuDetails in skuDetailsList) {
                            val price = skuDetails.price
                            when (val sku = skuDetails.sku) {
                                "subscription.com.links.auto.6month" -> {
                                    tv_activity_subscribe_title.text = skuDetails.title
                                    tv_activity_subscribe_price.text = skuDetails.price
                                    // The receiver is qualified because the local price value
                                    // shadows the activity field.
                                    this@SubscribeActivity.price = price
                                }
                            }
                        }
                    }
                }

                // A purchase of the SKU shows the success dialog only when clickPurchaseFlag was
                // set by the subscribe button. The flag is cleared at once, so one tap gives one
                // dialog. Its confirm button dismisses the dialog and closes this screen.
                override fun setPurchaseData(purchases: List<Purchase>) {
                    runOnUiThread {
                        for (purchase in purchases) {
                            for (sku in purchase.skus) {
                                when (sku) {
                                    "subscription.com.links.auto.6month" -> {
                                        //支付成功后提示并关闭页面
                                        if (clickPurchaseFlag) {
                                            clickPurchaseFlag = false
                                            showErrorDialog(getString(R.string.Youhavegottheproversionandcanuseallfunctionsofthisapp))
                                            errorDialog.enterTv.setOnClickListener {
                                                errorDialog.disMiss()
                                                finish()
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                override fun removePurchase(purchase: Purchase) {

                }

                // The restore result selects the dialog's title and message. On confirm, only a
                // successful restore closes the screen; after a failure the dialog is just
                // dismissed and the user stays here.
                override fun resortePurchase(result: Boolean) {
                    runOnUiThread {
                        if (restoreFlag) {
                            restoreFlag = false
                            runOnUiThread {
                                val title: String
                                val msg: String
                                if (result) {
                                    title = getString(R.string.Restoresuccess)
                                    msg = getString(R.string.Youcoulduseallfeaturesnow)
                                } else {
                                    title = getString(R.string.Restorefailed)
                                    msg =
                                        getString(R.string.PleasepurchasetheappfirstPaidcustomerswillnotbechargedagain)
                                }
                                errorDialog.titleTv.text = title
                                showErrorDialog(msg)
                                errorDialog.enterTv.setOnClickListener {
                                    errorDialog.disMiss()
                                    if (result) {
                                        finish()
                                    }
                                }
                            }
                        }
                    }
                }
            }, BillingClient.SkuType.SUBS)
    }

    override fun adLoaded() {
        if (videoAdUtil.isLoaded()) {
            tv_activity_subscribe_wc.alpha = 1F
            tv_activity_subscribe_adtips.alpha = 1F
        } else {
            tv_activity_subscribe_wc.alpha = 0.5F
            tv_activity_subscribe_adtips.alpha = 0.5F
        }
    }

    // After the base handling, errorDialog's confirm button is rebound so that tapping it
    // dismisses the dialog and also closes this screen.
    override fun adRewarded() {
        super.adRewarded()
        errorDialog.enterTv.setOnClickListener {
            errorDialog.disMiss()
            finish()
        }
    }
}
