package com.velrevio.autoexpense.ui.fragment.homefragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.ui.activity.reminderactivity.RemindersActivity;
import com.velrevio.autoexpense.ui.activity.reminderactivity.RemindersActivityTest;
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;

/** The Home bell's badge counts the due reminders while the Settings badge switch is on. */
@RunWith(RobolectricTestRunner.class)
public class ReminderBadgeTest {

    @Test
    public void badgeOfADueReminderHidesAndShowsWithTheSettingsSwitch() throws Exception {
        TestDb.fresh();
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        RemindersActivityTest.setFirstTypeIntervals(main, "5000", "6");
        RemindersActivityTest.addServiceOfFirstType(main, "1200");
        // a fill-up at 7000 km: the service at 1200 km with a 5000 km interval is due
        RemindersActivityTest.fillUp(main, "7000");
        TextView badge = main.homeFragment.requireView().findViewById(R.id.badge_tv);
        // Home bell → Reminders → back: the badge counts the due reminder
        ActivityController<RemindersActivity> reminders = RemindersActivityTest.openReminders(main);
        backHome(main, reminders, R.id.left_iv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        switchBadgeInSettings(main);  // on → off
        assertEquals(View.INVISIBLE, badge.getVisibility());

        switchBadgeInSettings(main);  // off → on
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
    }

    /** Home gear → Settings → taps the badge switch → back to Home. */
    private static void switchBadgeInSettings(MainActivity main) throws Exception {
        View gear = main.homeFragment.requireView().findViewById(R.id.setting_iv);
        gear.performClick();
        ShadowLooper.idleMainLooper();
        if (shadowOf(main).peekNextStartedActivity() == null) {
            // every second tap shows an interstitial (Home's ad count) instead; once it is closed, the user taps again
            gear.performClick();
        }
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, next).setup();
        tap(settings.get().findViewById(R.id.badge_sbtn));
        backHome(main, settings, R.id.home_iv);
    }

    /** Leaves the screen by its back button: the screen pauses, Home resumes. */
    private static void backHome(MainActivity main, ActivityController<?> screen, int back) throws Exception {
        ActivityController<MainActivity> home = controllerOf(main);
        home.pause();
        screen.get().findViewById(back).performClick();
        screen.pause();
        home.resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The controller Robolectric started the main screen with, to pause and resume it as the system does. */
    @SuppressWarnings("unchecked")
    private static ActivityController<MainActivity> controllerOf(MainActivity main) throws Exception {
        Field field = ShadowActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        return (ActivityController<MainActivity>) field.get(shadowOf(main));
    }

    private static void tap(View view) {
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
