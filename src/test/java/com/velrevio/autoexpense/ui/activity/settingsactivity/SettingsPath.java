package com.velrevio.autoexpense.ui.activity.settingsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The way a user goes from the app's start to Settings and its screens and back, with the screens' lifecycles
 * as the device runs them, and the taps the tests make on them.
 */
public class SettingsPath {
    public MainActivity main;
    private ActivityController<MainActivity> mainController;

    /** The app from its launcher to the main screen (Home). */
    public void start() throws Exception {
        main = AppStartTest.startFromLauncher(screen -> { });
        // The launcher's own controller is kept, so later lifecycle steps drive the same main
        // screen instance.
        mainController = controllerOf(main);
    }

    /** The main screen's controller: a screen opened from Home with openFrom comes back to it with back. */
    public ActivityController<MainActivity> home() {
        return mainController;
    }

    /** Home's gear: Settings opens over the main screen, which stops. */
    public ActivityController<SettingsActivity> openSettings() {
        View gear = main.homeFragment.requireView().findViewById(R.id.setting_iv);
        gear.performClick();
        // When the first tap started no screen, an interstitial took it.
        if (shadowOf(main).peekNextStartedActivity() == null) {
            gear.performClick(); // an interstitial showed instead (every second tap); it has closed
        }
        ActivityController<SettingsActivity> settings = open(main, SettingsActivity.class);
        // the device reports the app's task with Settings on top while the main screen stops
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // Code that asks ActivityManager for the top screen sees Settings.
        task.topActivity = settings.get().getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        // The main screen stops only after Settings is set up, the order a device uses.
        mainController.pause().stop();
        return settings;
    }

    /** Settings' back arrow: Settings closes and the main screen comes back. */
    public void backHome(ActivityController<SettingsActivity> settings) {
        settings.get().findViewById(R.id.home_iv).performClick();
        back(mainController, settings);
    }

    /** Taps the row of a screen that opens another screen over it, which stops. */
    public <T extends Activity> ActivityController<T> openFrom(ActivityController<?> screen, int row, Class<T> next) {
        screen.get().findViewById(row).performClick();
        ActivityController<T> opened = open(screen.get(), next);
        // The new screen is set up before the one below stops, as on a device.
        screen.pause().stop();
        return opened;
    }

    /** A screen that has closed itself: the one below it comes back. */
    public void back(ActivityController<?> below, ActivityController<?> closed) {
        // The screen must have finished itself. Going back is never forced here.
        assertTrue(closed.get().getClass().getSimpleName() + " is still open", closed.get().isFinishing());
        // The order matters: the closing screen pauses, the one below restarts and resumes, and
        // only then does the closing one stop and get destroyed.
        closed.pause();
        below.restart().start().resume();
        closed.stop().destroy();
        ShadowLooper.idleMainLooper();
    }

    /** The screen the given one has just started, shown. */
    public static <T extends Activity> ActivityController<T> open(Activity from, Class<T> screen) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(from.getClass().getSimpleName() + " started no screen", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    public void tab(int id) {
        main.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Picks an auto in the dialog of Home's auto name (the list is in display order). */
    public void pickAuto(int position) {
        main.homeFragment.requireView().findViewById(R.id.autoname_llayout).performClick();
        pick(main.homeFragment.getDialogView().findViewById(R.id.autoname_lv), position);
    }

    public static void pick(Activity screen, int list, int position) {
        pick(screen.findViewById(list), position);
    }

    private static void pick(ListView list, int position) {
        // A fresh row view is passed, and the item id given is the position.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        ShadowLooper.idleMainLooper();
    }

    public static List<String> items(Activity screen, int list) {
        Adapter adapter = ((ListView) screen.findViewById(list)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    /** A finger's tap in the middle of the view. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A view not laid out yet has size 0, so the tap lands at 0,0.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // UP comes 50 ms after DOWN, a plain tap rather than a long press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // The main looper is advanced one second, so tasks delayed within that time run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    public static String text(ActivityController<?> screen, int id) {
        return ((TextView) screen.get().findViewById(id)).getText().toString();
    }

    public String homeText(int id) {
        return ((TextView) main.homeFragment.requireView().findViewById(id)).getText().toString();
    }

    public String fuelsText(int id) {
        return ((TextView) main.fuelsFragment.requireView().findViewById(id)).getText().toString();
    }

    /** Home's economy table: one "name | last | min | avg | max" line per row. */
    @SuppressWarnings("unchecked")
    public List<String> table() {
        Adapter adapter = ((ListView) main.homeFragment.requireView().findViewById(R.id.table_lv)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is a map. A missing key joins as the text "null".
            Map<String, Object> row = (Map<String, Object>) adapter.getItem(i);
            rows.add(String.join(" | ", (String) row.get("typename"), (String) row.get("last"),
                    (String) row.get("min"), (String) row.get("avg"), (String) row.get("max")));
        }
        return rows;
    }

    public SharedPreferences prefs() {
        // This is the preferences file named after the package.
        return main.getSharedPreferences(main.getPackageName(), Context.MODE_PRIVATE);
    }

    /** Core Data time of a day of this month at noon. */
    public static double day(int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Calendar is lenient: day 31 in a 30-day month gives the 1st of the next month.
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Only the hour is set. Minutes, seconds and milliseconds stay those of now.
        calendar.set(Calendar.HOUR_OF_DAY, 12);
        return StorageTime.getSaveTime(calendar.getTimeInMillis());
    }

    /** The controller Robolectric made for the screen that startFromLauncher built. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> ActivityController<T> controllerOf(T activity) throws Exception {
        // This reads Robolectric's private "controller" field, so it depends on that field name in
        // ShadowActivity.
        Field field = ShadowActivity.class.getDeclaredField("controller");
        field.setAccessible(true);
        return (ActivityController<T>) field.get(shadowOf(activity));
    }
}
