/*
 * Builds a fresh database, gives the first service type a 5000 km / 6 month interval, logs a
 * service of that type at 1200 km and opens the Reminders list, all through the real screens. Each
 * test then opens the reminder in the list's first row. The first test saves lead times and checks
 * the stored row and the one scheduled alarm's trigger time. It then fires that alarm's
 * PendingIntent and expects a notification naming the type. The second test checks that an empty
 * days field is read as zero, that the clock switch cancels the alarm and that the list shows OFF
 * once it is resumed.
 */
package com.velrevio.autoexpense.ui.activity.reminderactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_REMINDER;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsPath;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;
import java.util.List;

/**
 * Reminders → a reminder → Edit Reminder, for the reminder a service of a type with a 5000 km / 6 month interval
 * made: its alarm follows the screen's time, days before and switch, and firing it posts the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class EditReminderActivityTest {
    /**
     * Milliseconds in a day, used to move the expected alarm back by the days-before value; with
     * the long factor, 7 * DAY below is computed in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private MySqliteOpenHelper db;
    /**
     * Shadow of the app's AlarmManager, read after each action to see what the editor has
     * scheduled or cancelled.
     */
    private ShadowAlarmManager alarms;
    /**
     * Kept as a controller so the list can be paused before the editor opens and resumed after it
     * closes, as the device would do.
     */
    private ActivityController<RemindersActivity> reminders;
    /**
     * The type name returned by setFirstTypeIntervals; the editor header and the notification text
     * are compared with it.
     */
    private String type;

    @Before
    public void setUp() throws Exception {
        // setUp must keep this order: the intervals are set before the service is added, because
        // the reminder comes from a service of a type that has intervals.
        db = TestDb.fresh();
        Context context = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        type = RemindersActivityTest.setFirstTypeIntervals(main, "5000", "6");
        RemindersActivityTest.addServiceOfFirstType(main, "1200");
        reminders = RemindersActivityTest.openReminders(main);
    }

    /**
     * Takes the first row of the reminders RecyclerView, pauses the list and taps the row through
     * RemindersActivityTest.open, which asserts that the started screen is EditReminderActivity
     * and builds it.
     */
    private EditReminderActivity openTheReminder() {
        RecyclerView list = reminders.get().findViewById(R.id.remindactivity_rv);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        reminders.pause();
        return RemindersActivityTest.open(reminders.get(), row, EditReminderActivity.class).get();
    }

    @Test
    public void savedReminderSchedulesItsAlarmDaysBeforeAndTheAlarmPostsTheNotification() throws Exception {
        EditReminderActivity edit = openTheReminder();
        // The header shows the reminder's type, so the editor opened on the reminder made in
        // setUp.
        assertEquals(type, RemindersActivityTest.text(edit.getWindow().getDecorView(), R.id.typename_tv));
        ((EditText) edit.findViewById(R.id.beforedate_et)).setText("7");
        ((EditText) edit.findViewById(R.id.beforeodomter_et)).setText("300");
        // right_tv is the editor's save action, and the screen is expected to finish after it.
        edit.findViewById(R.id.right_tv).performClick();
        assertTrue(edit.isFinishing());

        // Reminder key 1 is the row the setup made; its stored fields must match what was typed.
        ZTB_REMINDER saved = db.queryZTB_REMINDER(1).get(0);
        assertEquals(7, saved.getZDAYSBEFORE());
        assertEquals(300, saved.getZDISTANCEBEFORE(), 0);
        assertEquals(1, saved.getZENABLE());
        // due six months after the service, at 08:00, and the alarm 7 days before that
        Calendar at = RemindersActivityTest.dueDate(db.queryZTB_SERVICE(saved.getZREL_LASTSERVICE()), 6);
        at.set(Calendar.HOUR_OF_DAY, 8);
        at.set(Calendar.SECOND, 0);
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(at.getTimeInMillis() - 7 * DAY, scheduled.get(0).triggerAtTime, 1000);

        // Sending the PendingIntent delivers the alarm's broadcast; idling the main looper lets it
        // be handled before the posted notifications are read.
        scheduled.get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager notifications = (NotificationManager) edit.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(type, posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void switchedOffReminderCancelsItsAlarmAndAnEmptyDaysFieldIsTakenAsZero() throws Exception {
        EditReminderActivity edit = openTheReminder();
        EditText days = edit.findViewById(R.id.beforedate_et);
        // Clearing the field makes the screen write "0" back into it, so a blank days entry is
        // stored as zero; the alarm stays scheduled.
        days.setText("");
        assertEquals("0", days.getText().toString());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // The switch is toggled with a dispatched down/up touch through SettingsPath.tap, and the
        // alarm is cancelled at once, before Save.
        View clock = edit.findViewById(R.id.clock_sw);
        SettingsPath.tap(clock);
        assertFalse(((Checkable) clock).isChecked());
        assertTrue(alarms.getScheduledAlarms().isEmpty());

        // After Save there is still no alarm, and the row is stored with ZENABLE 0 and ZDAYSBEFORE
        // 0.
        edit.findViewById(R.id.right_tv).performClick();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        ZTB_REMINDER saved = db.queryZTB_REMINDER(1).get(0);
        assertEquals(0, saved.getZENABLE());
        assertEquals(0, saved.getZDAYSBEFORE());
        // back on the list, the row shows the alarm off
        reminders.resume();
        RecyclerView list = reminders.get().findViewById(R.id.remindactivity_rv);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(edit.getString(R.string.OFF),
                RemindersActivityTest.text(list.findViewHolderForAdapterPosition(0).itemView, R.id.enable_tv));
    }
}
