/*
 * Stores a "remove ads" purchase through PayUtil.saveToken, starts the app and opens Settings and
 * then the purchases screen. Billing answers that it is unavailable in this environment. The test
 * expects the unavailable toast, all four product rows hidden and the stored purchase flag kept.
 * It also expects the error dialog not to show and the flag to survive a Restore tap. Back closes
 * the screen.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.constant.Constants;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.utils.PayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The in-app purchases screen, reached from Settings; there is no store here, so billing answers "unavailable". */
@RunWith(RobolectricTestRunner.class)
public class PurchaseActivityTest {
    /**
     * Product id used both when the purchase is stored and when its flag is read back.
     */
    private static final String ADS = "com.velrevio.autoexpense.ads";

    /**
     * A fresh database per test so no earlier purchase or settings row carries over.
     */
    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
    }

    @Test
    public void withNoStoreNothingIsOfferedAndWhatWasBoughtStays() throws Exception {
        // Settings shows the purchases row only once something is owned: the user bought "remove ads" earlier
        savePurchase(ADS, "ads-token");
        // The app starts after the purchase is stored, so Settings is built with the purchases row
        // present.
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        main.homeFragment.getView().findViewById(R.id.setting_iv).performClick();
        Activity settings = next(main);
        settings.findViewById(R.id.purchase_llayout).performClick();
        PurchaseActivity purchases = (PurchaseActivity) next(settings);

        // The toast is the billing client's unavailable answer, raised while the purchases screen
        // starts.
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        // a product row shows only once the store lists it, so there is nothing to tap
        for (int row : new int[]{R.id.auto_llayout, R.id.remaining_llayout, R.id.chances_llayout, R.id.removead_llayout}) {
            // Each product row stays GONE because no product list ever arrives.
            assertEquals(View.GONE, purchases.findViewById(row).getVisibility());
        }
        // getSKUFlag reads the purchase stored by savePurchase; getADFlag for a product that was
        // never bought stays false.
        assertTrue(Constants.getSKUFlag(ADS, purchases));
        assertFalse(Constants.getADFlag("com.velrevio.autoexpense.car", purchases));
        assertFalse(purchases.getErrorDialog().isShowing());
        // Restore asks the store again; it must not use up or clear what was bought
        purchases.findViewById(R.id.restorepurchase_cv).performClick();
        // Idling runs the restore callbacks before the flag is checked again.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(Constants.getSKUFlag(ADS, purchases));

        purchases.findViewById(R.id.back_llayout).performClick();
        assertTrue(purchases.isFinishing());
    }

    /** Stores a purchase the way the app's billing helper does when the store reports one. */
    private static void savePurchase(String sku, String token) {
        Context app = RuntimeEnvironment.getApplication();
        // The listener's callbacks do nothing; the helper is built with the one product id and the
        // in-app type just so saveToken can run.
        PayUtil payUtil = new PayUtil(app, new ArrayList<>(Collections.singletonList(sku)), new PayUtil.IqueryListener() {
            @Override public void setQueryData(BillingResult result, List<? extends SkuDetails> list) { }
            @Override public void removePurchase(Purchase purchase) { }
            @Override public void setPurchaseData(List<? extends Purchase> purchases) { }
            @Override public void resortePurchase(boolean result) { }
        }, BillingClient.SkuType.INAPP);
        try {
            // Purchase parses this JSON with the product id, token, time 1 and purchase state 1. A
            // parse failure becomes an AssertionError so the test fails without declaring the
            // checked exception.
            payUtil.saveToken(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token
                    + "\",\"purchaseTime\":1,\"purchaseState\":1}", "signature"));
        } catch (org.json.JSONException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Builds the activity class named by the last started intent and runs it to resumed.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }
}
