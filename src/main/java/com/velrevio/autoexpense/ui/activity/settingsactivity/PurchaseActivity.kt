/*
 * Shows a settings screen with four in-app products, fills each row's title and price from billing
 * query results, and marks owned products with an icon. initData builds four view lists in the
 * same order as skuList, then creates PayUtil, whose callbacks update those views on the UI
 * thread. Clicking a row sets isClick and starts a purchase, and the restore card queries
 * purchases again. A purchased item that arrives while isClick is set retitles the shared dialog,
 * shows that module's message and clears the flag.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.SkuDetails
import com.velrevio.autoexpense.R
import com.velrevio.autoexpense.ui.activity.BaseActivity
import com.velrevio.autoexpense.utils.PayUtil
import com.velrevio.autoexpense.utils.customview.DialogUtils
import kotlinx.android.synthetic.main.purchase_activity.*

class PurchaseActivity : BaseActivity() {
    internal var selectPurchase: Int = 0
    lateinit var customDialog: DialogUtils.CustomDialog
    lateinit var progressDialog: AlertDialog
    var clickFlag = false
    lateinit var payUtil: PayUtil
    // The order of skuList sets the index shared by layoutList, purchaseTvList, priceTvList and
    // purchaseIvList, so index 0 is the car product and index 3 is the ads product; all five lists
    // must keep the same order.
    lateinit var skuList: ArrayList<String>
    lateinit var layoutList: ArrayList<LinearLayout>
    lateinit var purchaseTvList: ArrayList<TextView>
    lateinit var priceTvList: ArrayList<TextView>
    lateinit var purchaseIvList: ArrayList<ImageView>
    // Set only by launchPurchase and cleared by the first PURCHASED entry in setPurchaseData, so
    // each click shows at most one dialog, while a restore query shows none.
    var isClick: Boolean = false
    override fun initData() {
        super.initData()
        skuList = arrayListOf(
            "com.velrevio.autoexpense.car",
            "com.velrevio.autoexpense.record",
            "com.velrevio.autoexpense.export",
            "com.velrevio.autoexpense.ads"
        )
        layoutList = arrayListOf(
            auto_llayout,
            remaining_llayout,
            chances_llayout,
            removead_llayout
        )
        purchaseTvList = arrayListOf(
            auto_tv,
            remaining_tv,
            chances_tv,
            removead_tv
        )
        priceTvList = arrayListOf(
            autoprice_tv,
            remainingprice_tv,
            chancesprice_tv,
            removeadprice_tv
        )
        purchaseIvList = arrayListOf(
            auto_iv,
            remaining_iv,
            chances_iv,
            removead_iv
        )
        // Runs last because both callbacks index into skuList and the view lists, which must
        // already be filled.
        initPayUtil()
    }

    private fun initPayUtil() {
        payUtil = PayUtil(this,
            skuList, object : PayUtil.IqueryListener {
                override fun setQueryData(
                    billingResult: BillingResult,
                    skuDetailsList: List<SkuDetails>
                ) {
                    // Views are changed only inside runOnUiThread, so the billing callback can
                    // arrive on any thread.
                    runOnUiThread() {
                        for (i in 0 until skuDetailsList.size) {
                            val skuDetails = skuDetailsList[i]
                            val findSku = skuList.filter { it == skuDetails.sku }
                            // Maps the returned SKU to its row; for example, the export SKU gives
                            // index 2, which updates the chances row. The SKU must be in skuList,
                            // because first() throws on an empty match.
                            val indexOf = skuList.indexOf(findSku.first())
                            // A row is made visible once its product details have been returned.
                            layoutList[indexOf].visibility = View.VISIBLE
                            purchaseTvList[indexOf].text = skuDetails.title
                            priceTvList[indexOf].text = skuDetails.price

                        }
                    }

                }

                override fun setPurchaseData(purchases: List<Purchase>) {
                    runOnUiThread() {
                        for (purchase in purchases) {
                            for (sku in purchase.skus) {
                                // The index is used directly, so every SKU in a purchase must
                                // appear in skuList.
                                val indexOf = skuList.indexOf(sku)
                                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    if (isClick) {
                                        isClick = false
                                        // The shared error dialog is retitled before
                                        // showErrorDialog displays the module-specific message.
                                        errorDialog.titleTv.text =  getString(R.string.Congratulations)
                                        if(sku == "com.velrevio.autoexpense.car"){
                                            showErrorDialog(getString(R.string.YouhavealreadyownedUnlimitedVehiclesmodule))
                                        }else if(sku == "com.velrevio.autoexpense.record"){
                                            showErrorDialog(getString(R.string.YouhavealreadyownedUnlimitedRecordsmodule))
                                        }else if(sku == "com.velrevio.autoexpense.export"){
                                            showErrorDialog(getString(R.string.YouhavealreadyownedExportDatamodule))
                                        }else if(sku == "com.velrevio.autoexpense.ads"){
                                            showErrorDialog(getString(R.string.YouhavealreadyownedRemoveAdsfeature))
                                        }
                                    }
                                    // The owned icon is shown only for PURCHASED, and any other
                                    // state hides it.
                                    purchaseIvList[indexOf].visibility = View.VISIBLE
                                } else {
                                    purchaseIvList[indexOf].visibility = View.INVISIBLE
                                }
                            }
                        }
                    }
                }

                // Restore results and removed purchases cause no change on this screen.
                override fun resortePurchase(result: Boolean) {

                }

                override fun removePurchase(purchase: Purchase) {

                }

            })

    }

    override fun initView() {
        super.initView()
        back_tv.text =  getString(R.string.Settings)
        title_tv.text = getString(R.string.InAppPurchase)
        right_llayout.visibility = View.INVISIBLE
        back_llayout.setOnClickListener {
            finish()
        }
        auto_llayout.setOnClickListener {
            launchPurchase(auto_iv, skuList[0])
        }
        remaining_llayout.setOnClickListener {
            launchPurchase(remaining_iv, skuList[1])
        }
        chances_llayout.setOnClickListener {
            launchPurchase(chances_iv, skuList[2])
        }
        removead_llayout.setOnClickListener {
            launchPurchase(removead_iv, skuList[3])
        }
        // Results come back through setPurchaseData; isClick stays false, so only the owned icons
        // are refreshed.
        restorepurchase_cv.setOnClickListener {
            payUtil.queryPurchase()
        }

    }

    // Sets isClick before launching, so that a purchased result from this flow triggers the
    // congratulation dialog.
    fun launchPurchase(imageView: ImageView, purchaseName: String) {
        isClick = true
        payUtil.launchPurchase(purchaseName, this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun initLayout(): Int {
        return R.layout.purchase_activity
    }
}
