/*
 * Tests the other-expense editor for the default auto: adding, editing, refusing a missing type,
 * creating a new type with an icon, and monthly repeats. The editor starts OtherTypeActivity,
 * AddOtherTypeActivity and RepeatActivity. Each is built here from the Intent the editor sent, and
 * a choice made there reaches the editor when its controller is paused and resumed. Saving runs on
 * the main looper, so save() idles it before checks. Two tests then start MainActivity and wait on
 * its background work from real threads, sleeping or polling rather than idling a looper.
 */
package com.velrevio.autoexpense.ui.activity.othersactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.utils.ParsePlistUtils;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;
import com.weigan.loopview.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/** Other expenses of the default auto (Z_PK 1) added, edited and made to repeat on their screens. */
@RunWith(RobolectricTestRunner.class)
public class AddOtherActivityTest {
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    /**
     * Unlike the fuel helper, this always puts Z_PK, even 0 for a new expense; the controller is
     * returned so tests can pause and resume the editor to deliver results.
     */
    static ActivityController<AddOtherActivity> open(int from, int zpk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddOtherActivity.class);
        intent.putExtra("From", from);
        intent.putExtra("Z_PK", zpk);
        return Robolectric.buildActivity(AddOtherActivity.class, intent).setup();
    }

    /** Taps the type row, picks row `index` of the type list, and comes back. */
    static void pickType(ActivityController<AddOtherActivity> controller, int index) {
        // Opens the type list, whose Intent is then read back to build OtherTypeActivity.
        controller.get().findViewById(R.id.type_llayout).performClick();
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        OtherTypeActivity types = Robolectric.buildActivity(OtherTypeActivity.class, intent).setup().get();
        ((ListView) types.findViewById(R.id.type_lv)).performItemClick(null, index, 0);
        assertTrue(types.isFinishing());
        // Pausing and resuming lets the editor take up the type picked on the other screen before
        // the test goes on.
        controller.pause().resume();
    }

    static void type(AddOtherActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Save runs in a coroutine on the main thread. */
    static void save(AddOtherActivity activity) {
        activity.findViewById(R.id.save_tv).performClick();
        // Runs the work the save click queued, so the row is written and the screen finished
        // before any check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Adds one expense with the type at list position typeIndex and the given cost. It checks that
     * the editor finished with result code 4 and returns the new row's Z_PK from the activity.
     */
    private int addOther(int typeIndex, String cost) {
        ActivityController<AddOtherActivity> controller = open(0, 0);
        AddOtherActivity activity = controller.get();
        pickType(controller, typeIndex);
        type(activity, R.id.cost_et, cost);
        save(activity);
        assertTrue(activity.isFinishing());
        assertEquals(4, shadowOf(activity).getResultCode());
        return activity.getZ_PK();
    }

    @Test
    public void twoOthersOfDifferentTypesAreStoredAndUseTwoRecords() {
        int first = addOther(0, "12");
        int second = addOther(1, "30");
        ArrayList<ZTB_OTHER> others = db.queryZTB_OTHERS(1, "ZDATE", 0);
        assertEquals(2, others.size());
        ZTB_OTHER a = db.queryZTB_OTHER(first);
        ZTB_OTHER b = db.queryZTB_OTHER(second);
        assertEquals(12, a.getZCOST(), 1e-9);
        assertEquals(30, b.getZCOST(), 1e-9);
        // A list position maps to the type row at the same index of queryZTB_OTHERTYPE.
        assertEquals(db.queryZTB_OTHERTYPE().get(0).getZ_PK(), a.getZREL_OTHERTYPE());
        assertEquals(db.queryZTB_OTHERTYPE().get(1).getZ_PK(), b.getZREL_OTHERTYPE());
        Context app = RuntimeEnvironment.getApplication();
        // Two saves take two from the free quota of 50, leaving 48.
        assertEquals(48, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("Reward_Remaining", 50));
    }

    /** The type list's add button: a new type named with an icon, then picked for the expense. */
    @Test
    public void newTypeWithItsIconIsAddedAndPicked() {
        ActivityController<AddOtherActivity> controller = open(0, 0);
        AddOtherActivity activity = controller.get();
        activity.findViewById(R.id.type_llayout).performClick();
        ActivityController<OtherTypeActivity> typesController =
                Robolectric.buildActivity(OtherTypeActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        OtherTypeActivity types = typesController.get();
        types.findViewById(R.id.addtype_iv).performClick();
        Intent addIntent = shadowOf(types).getNextStartedActivity();
        AddOtherTypeActivity add = Robolectric.buildActivity(AddOtherTypeActivity.class, addIntent).setup().get();
        ((EditText) add.findViewById(R.id.typename_et)).setText("Ferry");
        ((GridView) add.findViewById(R.id.icon_gv)).performItemClick(null, 5, 0);
        add.findViewById(R.id.save_tv).performClick();
        assertTrue(add.isFinishing());
        // Hands the add screen's result to the types screen as if it had just returned.
        shadowOf(types).receiveResult(addIntent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        typesController.pause().resume();
        ListView list = types.findViewById(R.id.type_lv);
        // Starts from the last row, then the loop finds the row named Ferry, so the check holds
        // wherever the list places it.
        int ferry = list.getCount() - 1;
        for (int i = 0; i < list.getCount(); i++) {
            if ("Ferry".equals(types.getTypeList().get(i).getZTYPENAME())) {
                ferry = i;
            }
        }
        // The stored icon index matches the grid position tapped.
        assertEquals(5, types.getTypeList().get(ferry).getZICONINDEX());
        list.performItemClick(null, ferry, 0);
        // Picking a type returns a list of exactly one type under otherTypeList.
        assertEquals(1, ((ArrayList<?>) shadowOf(types).getResultIntent().getParcelableArrayListExtra("otherTypeList")).size());
        controller.pause().resume();
        assertEquals("Ferry", ((TextView) activity.findViewById(R.id.typename_tv)).getText().toString());
    }

    @Test
    public void editChangesCostAndType() {
        int zpk = addOther(0, "12");
        ActivityController<AddOtherActivity> controller = open(1, zpk);
        AddOtherActivity activity = controller.get();
        // The edit opens showing the type it was saved with.
        assertEquals(db.queryZTB_OTHERTYPE().get(0).getZTYPENAME(), ((TextView) activity.findViewById(R.id.typename_tv)).getText().toString());
        pickType(controller, 2);
        type(activity, R.id.cost_et, "15");
        save(activity);
        ZTB_OTHER other = db.queryZTB_OTHER(zpk);
        assertEquals(15, other.getZCOST(), 1e-9);
        assertEquals(db.queryZTB_OTHERTYPE().get(2).getZ_PK(), other.getZREL_OTHERTYPE());
        assertEquals(1, db.queryZTB_OTHERS(1, "ZDATE", 0).size());
        // An edit must not finish with 4, the code a new expense returns.
        assertNotEquals(4, shadowOf(activity).getResultCode());
    }

    @Test
    public void noTypeIsRefusedAndCancelDropsTheNewRow() {
        ActivityController<AddOtherActivity> controller = open(0, 0);
        AddOtherActivity activity = controller.get();
        type(activity, R.id.cost_et, "12");
        // No type was picked, so only the cost is filled in.
        save(activity);
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(getString(R.string.OtherTypecannotbeempty), activity.getErrorDialog().getContentTv().getText().toString());
        assertEquals(1, db.queryZTB_OTHERS(1, "ZDATE", 0).size());   // stored on open for the type/repeat screens
        activity.findViewById(R.id.cancel_tv).performClick();
        assertTrue(activity.isFinishing());
        // Cancel removes the row the editor stored when it opened.
        assertEquals(0, db.queryZTB_OTHERS(1, "ZDATE", 0).size());
    }

    /** The app ended with a new expense's editor open: its row is still there, and the next start finishes with the database. */
    @Test
    public void anExpenseLeftOpenDoesNotHoldUpTheNextStart() throws Exception {
        // Leaves a new expense's editor open without saving or cancelling, so its row stays in the
        // database.
        open(0, 0);
        Robolectric.buildActivity(MainActivity.class).setup();
        Thread.sleep(1000);   // MainActivity.insertzTB_Other runs in the background
        // The query runs on another thread with a 10-second timeout, so a start that still held
        // the database makes get time out and fail instead of hanging the test.
        Future<?> query = Executors.newSingleThreadExecutor().submit(() -> db.queryZTB_OTHERS(1, "ZDATE", 0));
        assertEquals(1, ((List<?>) query.get(10, TimeUnit.SECONDS)).size());
    }

    /** Monthly from the 1st three months back: RepeatActivity gets the chosen start, MainActivity adds the rest. */
    @Test
    public void monthlyRepeatStartedThreeMonthsBackGetsItsMissedMonthsOnTheNextStart() throws Exception {
        Calendar start = Calendar.getInstance();
        // Moves to midnight on the 1st three months back; run on any day in May, this gives 1
        // February at 00:00:00.000.
        start.add(Calendar.MONTH, -3);
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        ActivityController<AddOtherActivity> controller = open(0, 0);
        AddOtherActivity activity = controller.get();
        activity.setCurrentTime(start.getTimeInMillis());   // as the date wheel sets it
        pickType(controller, 0);
        activity.findViewById(R.id.repeat_llayout).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        RepeatActivity repeat = Robolectric.buildActivity(RepeatActivity.class, intent).setup().get();
        ((LoopView) repeat.findViewById(R.id.repeattype_lpv)).setCurrentPosition(4);   // Months, every 1
        repeat.findViewById(R.id.back_llayout).performClick();
        controller.pause().resume();
        assertEquals(getString(R.string.Monthly), ((TextView) activity.findViewById(R.id.repeat_tv)).getText().toString());
        type(activity, R.id.cost_et, "80");
        save(activity);

        ZTB_OTHER other = db.queryZTB_OTHER(activity.getZ_PK());
        ParsePlistUtils plist = new ParsePlistUtils();
        // The wheel's monthly choice is stored in ZATTRIBUTE as 4#0.
        assertEquals("4#0", plist.getPlistString(other.getZATTRIBUTE()));
        assertEquals(start.getTimeInMillis(), StorageTime.getTime(other.getZDATE()));
        // ZATTRIBUTE3 keeps the series start as a stored time, equal to the date picked.
        assertEquals(start.getTimeInMillis(), StorageTime.getTime(Double.parseDouble(plist.getPlistDicNum(other.getZATTRIBUTE3()))));
        assertEquals("false", plist.getPlistNum(other.getZATTRIBUTE2()));   // the newest of its series

        // The next start adds the three missed months (in the background).
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity adds the missed months on a background thread, so this polls every 50 ms
        // for up to 10 real seconds until four rows appear.
        long until = System.currentTimeMillis() + 10000;
        while (db.queryZTB_OTHERS(1, "ZDATE", 1).size() < 4 && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        ArrayList<ZTB_OTHER> rows = db.queryZTB_OTHERS(1, "ZDATE", 1);
        // The start month plus three missed ones: starting from February 1, rows fall on February,
        // March, April and May 1.
        assertEquals(4, rows.size());
        for (int i = 0; i < 4; i++) {
            Calendar month = (Calendar) start.clone();
            month.add(Calendar.MONTH, i);
            assertEquals(month.getTimeInMillis(), StorageTime.getTime(rows.get(i).getZDATE()));
            assertEquals(80, rows.get(i).getZCOST(), 1e-9);
            // Only the newest row, the last in this order, is marked false; the earlier three are
            // true.
            assertEquals(i == 3 ? "false" : "true", plist.getPlistNum(rows.get(i).getZATTRIBUTE2()));
        }
        assertEquals("4#0", plist.getPlistString(rows.get(3).getZATTRIBUTE()));   // the newest carries the repeat on
    }

    /**
     * Reads a string resource through the application context, since the test has no activity of
     * its own.
     */
    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
