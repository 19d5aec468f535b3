/*
 * Sets a reminder alarm with AlarmClockUtils, fires its PendingIntent by hand, and checks that
 * ClockReceiver posts a notification with the reminder text on an existing channel. It then checks
 * that stopping the reminder with the same id and receiver leaves no scheduled alarm.
 */
package com.velrevio.autoexpense.castreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.velrevio.autoexpense.utils.dateutil.AlarmClockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** A reminder alarm set through AlarmClockUtils fires ClockReceiver, which posts the reminder notification. */
@RunWith(RobolectricTestRunner.class)
public class ClockReceiverTest {

    @Test
    public void firedReminderAlarmPostsANotificationAndAStoppedOneIsGone() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The alarm time is a minute ahead, but the test does not wait: the scheduled alarm's
        // operation is sent directly.
        AlarmClockUtils.startReminder(System.currentTimeMillis() + 60_000, context, 7, ClockReceiver.class, "Oil Change");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        alarm.operation.send();
        // The broadcast reaches ClockReceiver through the main looper, so the looper must be idled
        // before the notification is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, shadowOf(notifications).size());
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Oil Change", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull(notifications.getNotificationChannel(posted.getChannelId()));

        // Passes the same id 7 and receiver class as startReminder; the assertion below requires
        // this pair to cancel that alarm.
        AlarmClockUtils.stopReminder(context, 7, ClockReceiver.class);
        assertNull(alarms.getNextScheduledAlarm());
    }
}
