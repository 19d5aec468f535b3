/*
 * Checks Constants.getSKUFlag and getADFlag against purchases stored through PayUtil.saveToken in
 * the package-named SharedPreferences. A product unlocks only when PayUtil itself stored its
 * token; writing a token string under the product's Token key by hand does not. Saving by product
 * name alone locks the product again. A subscription purchase makes getADFlag true for another
 * product while getSKUFlag stays false.
 */
package com.velrevio.autoexpense.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.velrevio.autoexpense.utils.Md5Utils;
import com.velrevio.autoexpense.utils.PayUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A product counts as owned only with a token whose key was made on this device from it. */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    /** A purchase stored by the app's own billing helper. */
    private PayUtil saveToken(String sku, String token) throws Exception {
        // The listener callbacks are left empty because the test calls saveToken directly and
        // never queries the store.
        PayUtil.IqueryListener listener = new PayUtil.IqueryListener() {
            @Override public void setQueryData(BillingResult result, List<? extends SkuDetails> list) {}
            @Override public void removePurchase(Purchase purchase) {}
            @Override public void setPurchaseData(List<? extends Purchase> purchases) {}
            @Override public void resortePurchase(boolean result) {}
        };
        PayUtil payUtil = new PayUtil(context, new ArrayList<>(Arrays.asList(sku)), listener, BillingClient.SkuType.INAPP);
        // The Purchase is built from JSON text holding the product id and token, so each call can
        // store a different token for the same sku.
        payUtil.saveToken(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                        + "\",\"purchaseTime\":1,\"purchaseState\":1}", "signature"));
        return payUtil;
    }

    @Test
    public void onlyATokenWithItsOwnKeyUnlocks() throws Exception {
        // Pins the digest Md5Utils gives for a fixed input, so a change in hashing fails here
        // rather than only in the unlock checks below.
        assertEquals("9098b617171e5464c43a69093fed6963", Md5Utils.md5Password("abc"));
        String export = "com.velrevio.autoexpense.export";
        assertFalse(Constants.getSKUFlag(export, context));

        saveToken(export, "token-1");
        // Overwrites the stored token with token-2 directly; the flags must stay false because
        // this write bypasses PayUtil.
        prefs.edit().putString(export + "Token", "token-2").commit();
        assertFalse(Constants.getSKUFlag(export, context));
        assertFalse(Constants.getADFlag(export, context));

        PayUtil payUtil = saveToken(export, "token-2");
        assertTrue(Constants.getSKUFlag(export, context));
        assertFalse(Constants.getSKUFlag("com.velrevio.autoexpense.car", context));
        // When saveToken is called with only the product name, the product must be left locked.
        payUtil.saveToken(export); // consumed or refunded
        assertFalse(Constants.getSKUFlag(export, context));
    }

    @Test
    public void theSubscriptionUnlocksEveryFeatureButOwnsNoProduct() throws Exception {
        saveToken("subscription.com.links.auto.6month", "sub-token");
        assertTrue(Constants.getADFlag("com.velrevio.autoexpense.car", context));
        assertFalse(Constants.getSKUFlag("com.velrevio.autoexpense.car", context));
    }
}
