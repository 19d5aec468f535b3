/*
 * Checks the rate prompt. Preferences hold an open count of 11 and a start time six days back, so
 * starting MainActivity should show the prompt. Tapping its rate card should open this package's
 * store details page, close the dialog and record that the user rated. The package manager is
 * given a resolver for the market Intent so that Intent resolves in the test.
 */
package com.velrevio.autoexpense.ui.activity.homeactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The rate prompt MainActivity shows once the app has been opened more than 10 times over more than 5 days. */
@RunWith(RobolectricTestRunner.class)
public class RatePromptTest {

    @Test
    public void onTheEleventhOpenAfterSixDaysThePromptOpensTheStoreAppAndIsNotShownAgain() throws Exception {
        TestDb.fresh();
        Context app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // Six days is 6 × 86,400,000 = 518,400,000 ms, past the 5-day threshold; commit() stores
        // both values before MainActivity starts and reads them.
        prefs.edit().putInt("openNum", 11).putLong("startTime", System.currentTimeMillis() - 6 * 24 * 3600_000L).commit();
        Uri market = Uri.parse("market://details?id=" + app.getPackageName());
        // Registers an activity for the market view Intent, so the tap has an app to open.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), storeApp());

        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        Dialog prompt = ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        prompt.findViewById(R.id.rate_cv).performClick();

        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store Intent must carry exactly the details URI for this package.
        assertEquals(market, store.getData());
        assertFalse(prompt.isShowing());
        // isRate set to true is the record that keeps the prompt from coming back.
        assertTrue(prefs.getBoolean("isRate", false));
    }

    /**
     * A minimal resolve entry for a made-up store app; the package name is set on both the
     * activity info and its application info.
     */
    private static ResolveInfo storeApp() {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "store.app";
        info.activityInfo.packageName = "store.app";
        info.activityInfo.name = "store.app.Details";
        return info;
    }
}
