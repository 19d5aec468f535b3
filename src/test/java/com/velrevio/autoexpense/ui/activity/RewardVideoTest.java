/*
 * Drives the reward-video offers through the real screens under Robolectric and checks what each
 * watched video grants. Each test opens MainActivity from the launcher, taps a row that brings up
 * an offer dialog, and clicks its watch-video row through watchOfferedVideo. It then checks the
 * grant both in the app's preferences and on screen. The @After method resets a static flag
 * because one grant turns interstitials off, and static values outlive a single test.
 */
package com.velrevio.autoexpense.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.constant.Constants;
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivity;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Free quota for watching a rewarded video (the Mobile Ads stand-in reports the reward when the video shows). */
@RunWith(RobolectricTestRunner.class)
public class RewardVideoTest {
    /**
     * The same preferences file the app uses, named after the package, so values written here
     * reach the screens and values the screens write can be read back.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
        Context app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
    }

    @After
    public void interstitialsBackOn() {
        // The ad-free reward sets this static flag to false, and without this reset later tests in
        // the same JVM would run with interstitials off.
        Constants.showInterstitialAd = true;
    }

    @Test
    public void onHomeAVideoUnblocksAddingAndAnotherRemovesTheAds() throws Exception {
        // commit() writes synchronously, so the zero is in place before MainActivity starts; with
        // no free records left, the add-fuel tap should offer a video rather than open the editor.
        prefs.edit().putInt("Reward_Remaining", 0).commit(); // the free records are used up
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        View home = main.homeFragment.getView();

        home.findViewById(R.id.addfuel_llayout).performClick();
        // Nothing started: the tap was blocked and the offer dialog shown in its place.
        assertNull(shadowOf(main).getNextStartedActivity());
        watchOfferedVideo();
        assertEquals(50, prefs.getInt("Reward_Remaining", 0));
        assertEquals(main.getString(R.string.Youcanadd50morerecords), main.getErrorDialog().getContentTv().getText().toString());
        home.findViewById(R.id.addfuel_llayout).performClick();
        // With the quota restored, the same tap now opens AddFuelsActivity.
        assertEquals(AddFuelsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        assertEquals(View.VISIBLE, main.findViewById(R.id.ad_flayout).getVisibility());
        home.findViewById(R.id.removead_iv).performClick();
        watchOfferedVideo();
        // Reward_Time holds an end time in epoch milliseconds, so subtracting now leaves the
        // remaining ad-free span.
        long adFree = prefs.getLong("Reward_Time", 0) - System.currentTimeMillis();
        // 48 hours is 172,800,000 ms; the window allows for time spent since the reward was
        // written, so any span above 47 hours and at most 48 counts as a fresh 48-hour grant.
        assertTrue(adFree > 47 * 3600_000L && adFree <= 48 * 3600_000L);
        assertEquals(View.GONE, main.findViewById(R.id.ad_flayout).getVisibility());
        assertFalse(Constants.showInterstitialAd);
    }

    @Test
    public void settingsRowsGiveOneMoreCarAndFiveMoreExportChances() throws Exception {
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        main.homeFragment.getView().findViewById(R.id.setting_iv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // Before any video, settings show 0 extra cars and 1 export chance.
        assertEquals("0", text(settings, R.id.cardsnum_tv));
        assertEquals("1", text(settings, R.id.chancesnum_tv));

        settings.findViewById(R.id.addcars_llayout).performClick();
        // The car offer hides its purchase row, leaving only the video route.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.adpurchase_llayout).getVisibility());
        watchOfferedVideo();
        settings.findViewById(R.id.addchances_llayout).performClick();
        watchOfferedVideo();

        assertEquals("1", text(settings, R.id.cardsnum_tv));
        // Five chances are added to the starting one: 1 + 5 = 6.
        assertEquals("6", text(settings, R.id.chancesnum_tv));
        assertEquals(1, prefs.getInt("Reward_Cars", 0));
        assertEquals(6, prefs.getInt("Reward_Chances", 1));
    }

    /**
     * Takes the most recently shown dialog as the offer, so it must run right after the tap that
     * opened it; the offer must be showing, and the watch-video click must close it.
     */
    private static void watchOfferedVideo() {
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        offer.findViewById(R.id.watchvideo_llayout).performClick();
        assertFalse(offer.isShowing());
    }

    /**
     * Reads a count shown in a TextView as a String for comparison.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
