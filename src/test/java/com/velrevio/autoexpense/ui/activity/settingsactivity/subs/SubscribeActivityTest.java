/*
 * Runs the subscription screen with no store billing present, reaching it as a user does: through
 * Home's settings button, or through the upgrade offer that follows an interstitial. setUp resets
 * the database, turns interstitials on and starts the app from its launcher, and next builds
 * whatever activity the last screen started. The tests check the toasts and dialogs shown when
 * billing is unavailable and that no purchase flag gets set. They also check the fallback price in
 * the terms and the 48-hour ad-free reward for watching a video.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.subs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.constant.Constants;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.utils.customview.DialogUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The six-month plan: with no store here, billing answers "unavailable" and the user stays unpaid. */
@RunWith(RobolectricTestRunner.class)
public class SubscribeActivityTest {
    /**
     * The product id passed to Constants.getSKUFlag to confirm the plan is never counted as
     * bought.
     */
    private static final String PLAN = "subscription.com.links.auto.6month";
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
        // Turned on before the app starts, because the second test depends on an interstitial
        // being shown.
        Constants.showInterstitialAd = true;
        main = AppStartTest.startFromLauncher(screen -> { });
    }

    @Test
    public void subscribingAndRestoringEndUnpaidWithTheirMessages() throws Exception {
        main.homeFragment.getView().findViewById(R.id.setting_iv).performClick();
        Activity settings = next(main);
        settings.findViewById(R.id.llayout_fragment_settings_subscribe).performClick();
        SubscribeActivity subscribe = (SubscribeActivity) next(settings);
        assertEquals("Billing service unavailable on device.", ShadowToast.getTextOfLatestToast());
        // When the screen is opened from settings, the video offer is hidden; the second test
        // expects it to be visible when the screen is opened from the upgrade offer.
        assertEquals(View.GONE, subscribe.findViewById(R.id.cv_activity_subscribe_watch).getVisibility());

        subscribe.findViewById(R.id.cv_activity_subscribe_sub).performClick();
        // Subscribing without billing shows the connectivity toast, and neither the plan flag nor
        // the ad flag changes.
        assertEquals(subscribe.getString(R.string.PleaseensureWifiorcellulardataisenabled), ShadowToast.getTextOfLatestToast());
        assertFalse(Constants.getSKUFlag(PLAN, subscribe));
        assertFalse(Constants.getADFlag("com.velrevio.autoexpense.record", subscribe));

        subscribe.findViewById(R.id.tv_activity_subscribe_restore).performClick();
        // Restore with nothing bought is expected to open the error dialog with the restore-failed
        // title and the purchase-first text.
        DialogUtils.NoteDialog note = subscribe.getErrorDialog();
        assertTrue(note.isShowing());
        assertEquals(subscribe.getString(R.string.Restorefailed), note.getTitleTv().getText().toString());
        assertEquals(subscribe.getString(R.string.PleasepurchasetheappfirstPaidcustomerswillnotbechargedagain),
                note.getContentTv().getText().toString());
        note.getEnterTv().performClick();
        assertFalse(subscribe.isFinishing()); // stays to buy

        // the terms name the fallback price, as the store gave none
        subscribe.findViewById(R.id.tv_activity_subscribe_privacy).performClick();
        Activity privacy = next(subscribe);
        assertEquals(privacy.getString(R.string.Purchaseasemiannualsubscriptiontoallfeaturesfor, "USD $1.99"),
                ((TextView) privacy.findViewById(R.id.tv_activity_pricacy_1)).getText().toString());
        privacy.findViewById(R.id.titleleft_llayout).performClick();
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void theUpgradeOfferAfterAnInterstitialOpensThePlanWithA48HourVideo() throws Exception {
        // the interstitial shows on every second counted tab switch, and the upgrade offer follows it
        main.findViewById(R.id.fuels_llayout).performClick();
        main.findViewById(R.id.repairs_llayout).performClick();
        // Runs the work posted on the main looper so that the dialog following the interstitial
        // appears.
        ShadowLooper.idleMainLooper();
        assertTrue(main.baseCustomDialog.isShowing());
        assertEquals(main.getString(R.string.Timetoupgrade), main.baseCustomDialog.getTitleTv().getText().toString());
        // The dialog's right button is expected to open the subscription screen.
        main.baseCustomDialog.getRightTv().performClick();
        SubscribeActivity subscribe = (SubscribeActivity) next(main);
        assertEquals(View.VISIBLE, subscribe.findViewById(R.id.cv_activity_subscribe_watch).getVisibility());
        assertEquals(View.GONE, subscribe.findViewById(R.id.llayout_activity_subscribe_log).getVisibility());

        subscribe.findViewById(R.id.cv_activity_subscribe_watch).performClick();

        Context app = RuntimeEnvironment.getApplication();
        // Reward_Time holds an end time in milliseconds, so subtracting the current time gives
        // what remains. 48 hours is 172,800,000 ms, and the short delay between saving and reading
        // keeps the value above 47 hours (169,200,000).
        long adFree = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong("Reward_Time", 0)
                - System.currentTimeMillis();
        assertTrue(adFree > 47 * 3600_000L && adFree <= 48 * 3600_000L);
        assertEquals(subscribe.getString(R.string.Adsareremovedfor48hours),
                subscribe.getErrorDialog().getContentTv().getText().toString());
        subscribe.getErrorDialog().getEnterTv().performClick();
        // Confirming the reward dialog closes the screen, and the plan still does not count as
        // bought.
        assertTrue(subscribe.isFinishing());
        assertFalse(Constants.getSKUFlag(PLAN, subscribe));
    }

    @After
    public void interstitialsBackOn() {
        Constants.showInterstitialAd = true;
    }

    /**
     * Resolves the started intent's class by name, requires it to be an Activity, and builds it
     * through create, start and resume. If nothing was started, intent is null and the call fails.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }
}
