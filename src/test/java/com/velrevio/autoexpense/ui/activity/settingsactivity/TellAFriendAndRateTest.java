/*
 * Drives the Settings screen's two sharing rows in Robolectric and checks only the intents they
 * start, since nothing is actually launched.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Settings rows that tell a friend by SMS and rate the app (no store app here: its web page opens). */
@RunWith(RobolectricTestRunner.class)
public class TellAFriendAndRateTest {
    /**
     * Both intents must carry this exact address: the SMS body is the app name, a space and this
     * text, and the rate row opens it unchanged.
     */
    private static final String PAGE = "https://play.google.com/store/apps/details?id=com.velrevio.autoexpense";

    @Test
    public void tellAFriendSendsTheStorePageBySmsAndRateOpensIt() throws Exception {
        TestDb.fresh();
        // Starts the app from the launcher on a fresh database, and the empty callback does
        // nothing with the first screen.
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        main.homeFragment.getView().findViewById(R.id.setting_iv).performClick();
        // The settings icon only records an intent, so SettingsActivity is built from that intent,
        // as the system would open it.
        Intent intent = shadowOf(main).getNextStartedActivity();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();

        settings.findViewById(R.id.tellfriend_llayout).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SMS intent in EXTRA_INTENT, and its bare smsto: URI names no
        // recipient.
        Intent sms = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());
        assertEquals("AutoExpense " + PAGE, sms.getStringExtra("sms_body"));

        // Each getNextStartedActivity call takes the oldest recorded intent off the queue, so this
        // one is the rate intent and not the chooser again.
        settings.findViewById(R.id.rate_llayout).performClick();
        Intent rate = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(PAGE, rate.getDataString());
    }
}
