package com.velrevio.autoexpense.ui.fragment.homefragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.ui.activity.reminderactivity.RemindersActivity;
import com.velrevio.autoexpense.ui.activity.reminderactivity.RemindersActivityTest;
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsPath;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Home bell's badge counts the due reminders while the Settings badge switch is on. */
@RunWith(RobolectricTestRunner.class)
public class ReminderBadgeTest {
    private final SettingsPath app = new SettingsPath();

    @Test
    public void badgeOfADueReminderHidesAndShowsWithTheSettingsSwitch() throws Exception {
        // The database is reset before the app starts, so Home reads no records from an earlier
        // test.
        TestDb.fresh();
        app.start();
        MainActivity main = app.main;
        RemindersActivityTest.setFirstTypeIntervals(main, "5000", "6");
        // The service at 1200 km plus the 5000 km interval puts the next service at 6200 km, below
        // the 7000 km fill-up.
        RemindersActivityTest.addServiceOfFirstType(main, "1200");
        // a fill-up at 7000 km: the service at 1200 km with a 5000 km interval is due
        RemindersActivityTest.fillUp(main, "7000");
        TextView badge = main.homeFragment.requireView().findViewById(R.id.badge_tv);
        // Home bell → Reminders → back: the badge counts the due reminder
        ActivityController<RemindersActivity> reminders = app.openFrom(app.home(), R.id.homeremind_iv, RemindersActivity.class);
        reminders.get().findViewById(R.id.left_iv).performClick();
        app.back(app.home(), reminders);
        // The badge is read after the return to Home, so it shows the count taken on that return.
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());

        switchBadgeInSettings();  // on → off
        // Switched off, the badge is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, badge.getVisibility());

        switchBadgeInSettings();  // off → on
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Switched back on, the badge shows the count again, not just its old visibility.
        assertEquals("1", badge.getText().toString());
    }

    /** Home gear → Settings → taps the badge switch → back to Home. */
    private void switchBadgeInSettings() {
        ActivityController<SettingsActivity> settings = app.openSettings();
        SettingsPath.tap(settings.get().findViewById(R.id.badge_sbtn));
        app.backHome(settings);
    }
}
