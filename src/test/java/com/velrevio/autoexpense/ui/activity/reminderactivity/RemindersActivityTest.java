/*
 * Walks the app's real screens under Robolectric to give a service type its intervals, add a
 * service and read the reminder the Reminders screen lists. The static helpers are also used by
 * EditReminderActivityTest. Each tap goes through open, which asserts which screen the tap started
 * and builds that screen fully set up. The tests check the due line, the remaining distance and
 * days, and that fill-ups raise the reading the remaining distance counts from. The second test
 * continues until the reminder shows as Home's badge and in the Services pop-up.
 */
package com.velrevio.autoexpense.ui.activity.reminderactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivity;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServiceActivity;
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServiceActivityTest;
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServicesTypeActivity;
import com.velrevio.autoexpense.ui.activity.serviceactivity.ServicesTypeActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.typemannageactivity.SetServicesTypeActivity;
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Calendar;

/**
 * Home bell → Reminders: a service of a type with a 5000 km / 6 month interval, at 1200 km, is due at 6200 km or
 * six months after the service; the distance left counts from the auto's highest logged reading.
 */
@RunWith(RobolectricTestRunner.class)
public class RemindersActivityTest {
    /**
     * A fresh database per test; the assertions read reminder and service rows back from it.
     */
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    @Test
    public void serviceOfATypeWithIntervalsIsListedWithItsDistanceAndDaysLeft() throws Exception {
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        String type = setFirstTypeIntervals(main, "5000", "6");
        addServiceOfFirstType(main, "1200");

        RemindersActivity reminders = openReminders(main).get();
        RecyclerView list = reminders.findViewById(R.id.remindactivity_rv);
        assertEquals(1, list.getAdapter().getItemCount());
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(type, text(row, R.id.typename_tv));
        assertEquals(reminders.getString(R.string.ON), text(row, R.id.enable_tv));
        // The due date comes from the service that reminder 1 links to as its last service, with
        // the 6 month interval added the way the app does it.
        Calendar due = dueDate(db.queryZTB_SERVICE(db.queryZTB_REMINDER(1).get(0).getZREL_LASTSERVICE()), 6);
        String date = DateFormatUtils.getRemindersimpleDateFormat(reminders, true).format(due.getTime());
        // 1200 + 5000 = 6,200 km, shown with grouping, then the due date in the app's reminder
        // date format.
        assertEquals("Due on 6,200 km or " + date, text(row, R.id.endtime_tv));
        // Days left are whole calendar days between today and the due date in the system zone, so
        // the time of day does not change the count.
        long days = ChronoUnit.DAYS.between(LocalDate.now(),
                Instant.ofEpochMilli(due.getTimeInMillis()).atZone(ZoneId.systemDefault()).toLocalDate());
        // The highest logged reading is the service's 1200 km, so 6200 − 1200 = 5,000 km remain.
        assertEquals("Remaining 5,000 km or " + days + " days", text(row, R.id.remainingtime_tv));
    }

    @Test
    public void savedReadingsMoveTheAutosOdometerAndBringTheReminderDue() throws Exception {
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        // A 10000 km interval from a 12000 km service puts the reminder due at 22,000 km.
        String type = setFirstTypeIntervals(main, "10000", "6");
        addServiceOfFirstType(main, "12000");
        assertTrue(remaining(main).startsWith("Remaining 10,000 km "));
        // The fuel editor opens prefilled with 12000, the service's reading; saving 14000 leaves
        // 22000 − 14000 = 8,000 km.
        assertEquals("12000", fillUp(main, "14000"));
        assertTrue(remaining(main).startsWith("Remaining 8,000 km "));
        // the next editor starts from 14,000; 21,950 is within the reminder's 100 km before 22,000
        assertEquals("14000", fillUp(main, "21950"));
        // With 50 km left, the badge on Home's bell counts one due reminder.
        TextView badge = main.homeFragment.requireView().findViewById(R.id.badge_tv);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", badge.getText().toString());
        main.findViewById(R.id.services_llayout).performClick();  // the Services tab: the "service due" pop-up
        // Idling lets the tab click's posted work run, so the dialog is already showing when it is
        // fetched.
        ShadowLooper.idleMainLooper();
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        assertTrue(text(popUp.getWindow().getDecorView(), R.id.dialogessage_tv).contains(type));
    }

    /** Home bell → Reminders: the first reminder's distance and days left. */
    private static String remaining(MainActivity main) {
        // Each call opens a new Reminders screen, so it reads figures computed from the data as it
        // is now.
        RecyclerView list = openReminders(main).get().findViewById(R.id.remindactivity_rv);
        return text(list.findViewHolderForAdapterPosition(0).itemView, R.id.remainingtime_tv);
    }

    /**
     * Home "+Fuel" → odometer, 10 at 3 → Save, the result handed back to Home. Returns the odometer the editor
     * started from.
     */
    public static String fillUp(MainActivity main, String odometer) {
        // Home's add-fuel button must start AddFuelsActivity, or open fails its assertion.
        AddFuelsActivity add = open(main, main.homeFragment.requireView().findViewById(R.id.addfuel_iv),
                AddFuelsActivity.class).get();
        EditText reading = add.findViewById(R.id.odometer_et);
        // Read before typing, so the caller sees the reading the editor was prefilled with.
        String start = reading.getText().toString();
        reading.setText(odometer);
        ((EditText) add.findViewById(R.id.volume_et)).setText("10");
        ((EditText) add.findViewById(R.id.price_et)).setText("3");
        add.findViewById(R.id.save_tv).performClick();
        assertTrue(add.isFinishing());
        // Hands the fuel editor's result code back to Home, as the system does when a started
        // screen finishes, so Home can act on the saved fill-up.
        shadowOf(main).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        return start;
    }

    /** The service date plus the month interval (the app's lenient Calendar arithmetic). */
    static Calendar dueDate(ZTB_SERVICE service, int months) {
        // Uses the default time zone, matching the app's Calendar arithmetic that the comparisons
        // assume.
        Calendar due = Calendar.getInstance();
        // StorageTime.getTime turns the stored service date into epoch milliseconds for the
        // Calendar.
        due.setTimeInMillis(StorageTime.getTime(service.getZDATE()));
        // The Calendar is lenient, so a month past December rolls into the next year. For example,
        // 31 August (month 7) plus 6 asks for month 13, day 31, which becomes 3 March of the next
        // year in a non-leap year; the milliseconds stay as they were.
        due.set(due.get(Calendar.YEAR), due.get(Calendar.MONTH) + months, due.get(Calendar.DAY_OF_MONTH), 0, 0, 1);
        return due;
    }

    /**
     * Home gear → Settings → Service Types → the first type → its odometer and month intervals → Save.
     * Returns the type's name.
     */
    public static String setFirstTypeIntervals(MainActivity main, String km, String months) {
        // Home's gear must start SettingsActivity; from there the Service Types row opens the type
        // list.
        SettingsActivity settings = open(main, main.homeFragment.requireView().findViewById(R.id.setting_iv),
                SettingsActivity.class).get();
        SetServicesTypeActivity types = open(settings, settings.findViewById(R.id.servicestype_llayout),
                SetServicesTypeActivity.class).get();
        RecyclerView rows = types.findViewById(R.id.setservicestype_srv);
        // Tapping type_llayout in the first row opens that type's editor, whose interval fields
        // are filled below.
        ActivityController<AddServicesTypeActivity> edit = open(types,
                rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.type_llayout), AddServicesTypeActivity.class);
        ((EditText) edit.get().findViewById(R.id.serviceodomete_et)).setText(km);
        ((EditText) edit.get().findViewById(R.id.servicemonths_et)).setText(months);
        edit.get().findViewById(R.id.save_tv).performClick();
        assertTrue(edit.get().isFinishing());
        // The name is read from the editor after Save; the finishing screen's views can still be
        // read.
        return ((EditText) edit.get().findViewById(R.id.typename_et)).getText().toString();
    }

    /** Home "+Service" → type row → the first type → odometer → Save. */
    public static void addServiceOfFirstType(MainActivity main, String odometer) throws Exception {
        // Home's add-service button opens the service editor; openTypes then opens the type picker
        // from it.
        ActivityController<AddServiceActivity> add = open(main,
                main.homeFragment.requireView().findViewById(R.id.addservice_iv), AddServiceActivity.class);
        ActivityController<ServicesTypeActivity> types = AddServiceActivityTest.openTypes(add);
        ListView list = types.get().findViewById(R.id.type_lv);
        // Picking position 0 selects the first type, the same one setFirstTypeIntervals edited.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The editor is resumed and the looper idled, as after the picker closes, before the
        // odometer is typed.
        add.resume();
        ShadowLooper.idleMainLooper();
        ((EditText) add.get().findViewById(R.id.odometer_et)).setText(odometer);
        add.get().findViewById(R.id.save_tv).performClick();
        assertTrue(add.get().isFinishing());
    }

    /** Home bell → Reminders. */
    public static ActivityController<RemindersActivity> openReminders(MainActivity main) {
        return open(main, main.homeFragment.requireView().findViewById(R.id.homeremind_iv), RemindersActivity.class);
    }

    /** Taps the view and opens the screen it starts, which must be of the given class. */
    public static <T extends Activity> ActivityController<T> open(Activity from, View tap, Class<T> screen) {
        // The click is idled first so a start that the click posts has happened before the intent
        // is read.
        tap.performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each tap's intent is
        // read once.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        // setup() runs create, start and resume; the second idle lets the new screen finish its
        // posted work before the caller reads it.
        ActivityController<T> controller = Robolectric.buildActivity(screen, next).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * The view with the given id is cast to TextView, so it must be one.
     */
    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
