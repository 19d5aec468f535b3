/*
 * Wraps a Google Play BillingClient around one list of product IDs and one product type. Building
 * the object opens the connection; once setup succeeds it loads product details and the purchases
 * already owned. Purchases from a purchase flow or from a query go through handlePurchase, which
 * acknowledges them and records their tokens in SharedPreferences named after the app package.
 * Results reach the caller only through IqueryListener, and endConnection closes the client when
 * the caller is done.
 */
package com.velrevio.autoexpense.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.widget.Toast
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesResponseListener
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.velrevio.autoexpense.R

/**
 * The constructor values are copied into the fields in init. By default the list holds one ID and
 * the type is INAPP.
 */
class PayUtil(context:Context,skuList:ArrayList<String> = arrayListOf("android.test.purchased"),
              queryListener: IqueryListener,billintType: String = BillingClient.SkuType.INAPP){
    private var skuList:ArrayList<String> = arrayListOf("android.test.purchased")
    private var queryListener:IqueryListener
    /**
     * Stays null until a product-details query succeeds. launchPurchase falls back to this cached
     * list when its own query fails.
     */
    private var skuDetailList: ArrayList<SkuDetails>?=null
    /**
     * Only onPurchasesUpdated fills this list, replacing its contents each time. launchSubs reads
     * it to find a subscription the user already has.
     */
    private var purchaseList:ArrayList<Purchase> = ArrayList()

    private var billintType:String = BillingClient.SkuType.INAPP
    private lateinit var billingClient: BillingClient
    private lateinit var context:Context
    var preferences : SharedPreferences? = null
    var editor: SharedPreferences.Editor? = null
    private lateinit var listener:PurchasesUpdatedListener
    init {
        this.context = context
        this.skuList = skuList
        this.queryListener = queryListener
        this.billintType = billintType
        // A single editor is created here and shared by both saveToken overloads and by all their
        // writes.
        preferences = context.getSharedPreferences(context.packageName,Context.MODE_PRIVATE);
        editor = preferences!!.edit()
        // The fields must be assigned before this call, because the connection and purchase
        // callbacks read skuList, billintType and queryListener.
        initBillingClient()
    }

    private fun initBillingClient(){
        //用于接收商品购买、订阅支付的结果通知。
        listener = object : PurchasesUpdatedListener {
            override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
                // The list is replaced even when the result is an error, so after a failed flow it
                // holds whatever list the callback passed, or nothing.
                purchaseList.clear()
                purchases?.let {
                    purchaseList.addAll(it)
                }
                // Purchases are handled only when the result is OK and the list is non-null. A
                // user cancel is ignored, and every other code is only logged.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK&& purchases!=null){
                    LogUtils.d(javaClass.name, "有商品信息"+purchases.size)
                    purchases.forEach {
                        handlePurchase(it)
                    }
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    //用户取消，不处理
                } else {
                    LogShow(this,"Handle any other error codes错误信息=="+billingResult.debugMessage)
                }
            }
        }
        // The listener built above receives the result of every launchBillingFlow call made
        // through this client.
        billingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(listener).build()
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Product details and owned purchases are queried only after setup succeeds. On
                // failure a toast shows the debug message and nothing is loaded.
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    querySku()
                    queryPurchase()
                }else{
                    setToast(billingResult.debugMessage)
                }
            }
            // Nothing reconnects here, so calls made after a disconnect go to a client that is no
            // longer connected.
            override fun onBillingServiceDisconnected() {
            }
        })
    }
    private fun querySku() {
        LogShow(this,"开始查询"+skuList.size+"|||")
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(billintType)
        billingClient.querySkuDetailsAsync(params.build()) {
                billingResult,skuDetailList ->
            queryListener.setQueryData(billingResult,skuDetailList!!)
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                this.skuDetailList = skuDetailList as ArrayList<SkuDetails>
                LogShow(this,"查询sku成功"+skuDetailList.size+"|||"+billingResult.debugMessage)
            }
        }
    }
    /**
     *  发起购买
     */
    fun launchPurchase(purchase:String, activity: Activity) {
        // Each purchase asks again for the details of just this one ID instead of relying on the
        // details loaded at setup.
        val skuNames = SkuDetailsParams.newBuilder()
        LogShow(this,"开始购买"+purchase+"|||"+billintType)
        skuNames.setSkusList(arrayListOf(purchase)).setType(billintType)
        billingClient.querySkuDetailsAsync(skuNames.build()){
            billingResult,p1 ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                skuDetailList = p1 as ArrayList<SkuDetails>
            }
            // Two cases end in the network toast: a null skuDetailList, and first() finding no
            // entry with this ID.
            try {
                skuDetailList!!.filter {
                    it.sku == purchase
                }.first().let {
                    if (billintType == BillingClient.SkuType.INAPP){
                        val response = BillingFlowParams.newBuilder().setSkuDetails(it).build()
                        val billingResult = billingClient.launchBillingFlow(activity, response)
                        LogShow(this,"购买信息"+billingResult.debugMessage+"|||"+billingResult.responseCode+"|||sku数据"+it.originalPrice+"|||")
                    }else{
                        launchSubs(it,activity)
                    }
                }

            } catch (e: Exception) {
                setToast(context.getString(R.string.PleaseensureWifiorcellulardataisenabled)
                )
            }
        }
    }
    fun launchSubs(skuDetails: SkuDetails,activity: Activity){
        // Gathers each earlier purchase whose products include any configured ID, adding each
        // purchase at most once. For example, with purchase skus [a] and skuList [a, b], newList
        // holds one purchase.
        var newList: ArrayList<Purchase> = arrayListOf()
        purchaseList.forEach { purchase ->
            skuList.forEach { x->
                purchase.skus.forEach {
                    if (it == x&&!newList.contains(purchase)){
                        newList.add(purchase)
                    }
                }
            }
        }
        LogShow(this,"已有订阅数量"+newList.size)
        val builder = BillingFlowParams.newBuilder()
        builder.setSkuDetails(skuDetails)
        // With exactly one matching purchase, the flow replaces that subscription using its token.
        // With zero matches, or two or more, a plain purchase flow starts instead.
        if (newList.size == 1) {
            //如果当前的SKU已经在订阅列表当中，则更新订阅，更换订阅方案
            val updateparams = BillingFlowParams.SubscriptionUpdateParams.newBuilder()
            builder.setSubscriptionUpdateParams(updateparams
                    .setOldSkuPurchaseToken(newList[0].purchaseToken)
                    .build())
            val billingResult = billingClient.launchBillingFlow(activity, builder.build())
            // 0 is the value of BillingResponseCode.OK.
            if (billingResult.responseCode == 0) {
                LogShow(this,"成功")
            } else {
                LogShow(this,"Problem getting purchases: Billing failed: + ${billingResult.debugMessage}")
            }
            //如果SKU不在订阅列表里面，则执行普通订阅
        } else {
            val response = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build()
            val billingResult = billingClient.launchBillingFlow(activity, response)
            LogShow(this,"购买信息"+billingResult.debugMessage+"|||"+billingResult.responseCode+"|||sku数据"+skuDetails.originalPrice+"|||")
        }
    }

    private  fun handlePurchase(purchase: Purchase) {
        LogShow(this,"商品状态"+purchase.purchaseState)
        // A purchased item is reported to the listener. If it is not yet acknowledged, its token
        // is saved only after the acknowledge call comes back OK.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {//购买成功
            LogShow(this,"购买成功或已购买"+purchase.isAcknowledged+"|||"+purchase.isAutoRenewing)
            queryListener.setPurchaseData(listOf(purchase))
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        saveToken(purchase)
                    }
                }
            }else{
                queryListener.setPurchaseData(listOf(purchase))
                saveToken(purchase)
            }
        } else if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {//购买待处理
            purchase.skus.forEach {
                saveToken(it)
            }
        }
    }
    private fun setToast(str:String){
        Toast.makeText(context,str,Toast.LENGTH_SHORT).show()
    }
    fun endConnection(){
        billingClient.endConnection()
    }
    fun saveToken(purchase: Purchase){
        // MD5 is applied twice over the package name, device serial, device name and purchase
        // token, which ties the stored key to this device.
        val md5 = Md5Utils.md5Password(Md5Utils.md5Password(context.packageName+Build.SERIAL+ Build.DEVICE+purchase.purchaseToken))
        purchase.skus.forEach {
            // Each product gets its own "Token" and "Adkey" entries. The single purchaseDate key
            // is overwritten, so the last product written wins.
            editor!!.putString(it+"Token",purchase.purchaseToken)
            editor!!.putString(it+"Adkey",md5)
            editor!!.putLong("purchaseDate",purchase.purchaseTime)
        }
        // commit writes synchronously before the method returns.
        editor!!.commit()
    }
    /**
     * Writing null for a key removes the entry from SharedPreferences.
     */
    fun saveToken(purchaseName:String){
        editor!!.putString(purchaseName+"Token", null)
        editor!!.commit()
    }
    /**
     * Consumes a purchase. Only after an OK result does it clear the stored tokens and tell the
     * listener to drop the purchase.
     */
    private fun consumeCommodity(purchase: Purchase){
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        billingClient.consumeAsync(consumeParams) { billingResult, _ ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {//消耗成功
                purchase.skus.forEach {
                    saveToken(it)
                }
                queryListener.removePurchase(purchase)
            }
        }
    }
    /**
     * Each consume runs asynchronously, but the tokens for every configured ID are cleared right
     * away without waiting for those results.
     */
    fun consumeTestCommodity(){
        val result = billingClient.queryPurchases(billintType)
        result.purchasesList!!.forEach {
            consumeCommodity(it)
        }
        skuList.forEach {
            saveToken(it)
        }
    }
    /**
     *  查询所有
     */
    fun queryPurchase(showDialogFlag:Boolean=false) {
        // showDialogFlag changes only one thing: whether resortePurchase(true) is sent when
        // purchases are found.
        billingClient.queryPurchasesAsync(billintType,object : PurchasesResponseListener {
            override fun onQueryPurchasesResponse(
                billingResult: BillingResult,
                purchasesList: MutableList<Purchase>
            ) {
                if(billingResult.responseCode == BillingClient.BillingResponseCode.OK){
                    LogShow(this,billingResult.debugMessage+"|||查询Purchase信息Ok,数据量=="+purchasesList.size+"|||"+billintType)
                    if (purchasesList.size>0){
                        purchasesList.forEach {
                            handlePurchase(it)
                        }
                        if (showDialogFlag){
                            LogShow(this,"反馈"+showDialogFlag)
                            queryListener.resortePurchase(true)
                        }
                    }else{
                        // When no purchases come back, the stored token for every configured ID is
                        // cleared, so saved entitlements do not outlast the purchases.
                        queryListener.resortePurchase(false)
                        skuList.forEach {
                            saveToken(it)
                        }
                    }
                }else{
                    // A failed query reports false but leaves the stored tokens as they are.
                    queryListener.resortePurchase(false)
                    LogShow(this,billingResult.debugMessage)
                }
            }

        })
    }

    /**
     * 回调监听
     */
    public interface IqueryListener {
        /**
         * setQueryData receives every product-details result, and callers must check its response
         * code themselves.
         */
        fun setQueryData(billingResult: BillingResult, skuDetailsList: List<SkuDetails>)
        fun removePurchase(purchase: Purchase)
        /**
         * setPurchaseData is called once for each purchased item, always with a one-element list.
         */
        fun setPurchaseData(purchases: List<Purchase>)
        /**
         * resortePurchase reports whether a purchase query found owned purchases. It is sent with
         * true only when the caller asked for it.
         */
        fun resortePurchase(result: Boolean)
    }
}
