/*
 * Checks that the welcome screen waits while the static app-open-ad flag is set and moves on to
 * MainActivity once it clears. The main looper runs on Robolectric's simulated clock, so these
 * waits take no real time.
 */
package com.velrevio.autoexpense.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.constant.Constants;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelComeActivityTest {
    @After
    public void tearDown() {
        // The flag is static; clearing it keeps later tests from starting with an ad marked as
        // showing.
        Constants.isShowingOpenAd = false;
    }

    @Test
    public void waitsWhileAnAppOpenAdShows() throws Exception {
        TestDb.awaitAppStart();
        Constants.isShowingOpenAd = true;
        WelComeActivity welcome = Robolectric.buildActivity(WelComeActivity.class).setup().get();

        // Twenty simulated seconds with the flag set must start no activity.
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertNull(shadowOf(welcome).getNextStartedActivity());

        Constants.isShowingOpenAd = false;
        // Three seconds after the flag clears are enough for the screen to open MainActivity.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    }
}
