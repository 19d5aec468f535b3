/*
 * Drives the Services tab of a started MainActivity under Robolectric, with service, split and
 * reminder rows inserted straight into a fresh database. The tests cover the total and log count,
 * the date, cost and type orders with per-type totals, and adding a service through the editor
 * while free records last. They also cover swipe delete with its splits, the due-service pop-up
 * and its ignore, the cost-sorted list after an edit, and a type-sorted tab after switching to an
 * empty auto. Editors are built by hand from the captured Intent, and their result code is handed
 * back to MainActivity between pause and resume. keys and pickANewAuto are shared with
 * RepairsFragmentTest.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_LOGBASE;
import com.velrevio.autoexpense.entity.ZTB_REMINDER;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE;
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServiceActivity;
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServiceActivityTest;
import com.velrevio.autoexpense.ui.activity.serviceactivity.ServicesTypeActivity;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Services tab of the started app: list, totals, sorting, swipe delete and the "service due" pop-up. */
@RunWith(RobolectricTestRunner.class)
public class ServicesFragmentTest {
    private static final long DAY = 86_400_000L;
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    @Test
    public void tabListsServicesWithTotalsInEachSortOrder() {
        long now = System.currentTimeMillis();
        int oil = service(12, 40, 1000, now - 60 * DAY);
        int split = service(0, 35, 2000, now - 30 * DAY);
        split(split, 11, 10);
        split(split, 12, 25);
        // The total is 40 + 35 + 70 = 145. The split service's 35 is shared as 10 to type 11 and
        // 25 to type 12.
        int air = service(2, 70, 3000, now - DAY);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServicesFragment tab = open(main);
        View view = tab.getView();
        assertEquals("$145.00", ((TextView) view.findViewById(R.id.cost_tv)).getText().toString());
        // The logs line is the insertLogs string formatted with the record count, 3.
        assertEquals(String.format(main.getString(R.string.insertLogs), 3),
                ((TextView) view.findViewById(R.id.logs_tv)).getText().toString());
        // newest first, then oldest first
        assertEquals(Arrays.asList(air, split, oil), keys(tab.zServicesList));
        view.findViewById(R.id.asc_iv).performClick();
        assertEquals(Arrays.asList(oil, split, air), keys(tab.zServicesList));
        // Restores descending, so the cost sort below lists the dearest first: 70, 40, 35.
        view.findViewById(R.id.desc_iv).performClick();

        view.findViewById(R.id.costsort_tv).performClick();
        assertEquals(Arrays.asList(air, oil, split), keys(tab.zServicesList));

        // by type: groups in the types' order, a split service under each of its types with its share
        view.findViewById(R.id.typesort_tv).performClick();
        List<Integer> groups = new ArrayList<>();
        List<Integer> rows = new ArrayList<>();
        // Each group row maps one type key to one service. The split service is listed under both
        // types 11 and 12, so type 12 holds two rows and totals 40 + 25 = 65.
        for (HashMap<Integer, ZTB_SERVICE> row : tab.typeMapList) {
            groups.add(row.keySet().iterator().next());
            rows.add(row.values().iterator().next().getZ_PK());
        }
        assertEquals(Arrays.asList(2, 11, 12, 12), groups);
        assertEquals(Arrays.asList(air, split, split, oil), rows);
        assertEquals(70, tab.typeCostMap.get(2), 1e-9);
        assertEquals(10, tab.typeCostMap.get(11), 1e-9);
        assertEquals(65, tab.typeCostMap.get(12), 1e-9);
    }

    @Test
    public void serviceAddedFromTheTabIsListedUntilTheFreeRecordsRunOut() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ServicesFragment tab = open(main);
        // Leaves one free record, so the save below uses the last one.
        main.msharedPreferences.edit().putInt("Reward_Remaining", 1).commit();

        tab.getView().findViewById(R.id.addlog_iv).performClick();
        // Robolectric records the started Intent instead of launching it, so the editor is built
        // from that Intent by hand.
        Intent request = shadowOf(main).getNextStartedActivity();
        assertEquals(AddServiceActivity.class.getName(), request.getComponent().getClassName());
        ActivityController<AddServiceActivity> add = Robolectric.buildActivity(AddServiceActivity.class, request).setup();
        ActivityController<ServicesTypeActivity> types = AddServiceActivityTest.openTypes(add);
        ListView typeList = types.get().findViewById(R.id.type_lv);
        // The assertion below expects list position 11 to give service type key 12.
        typeList.performItemClick(typeList.getAdapter().getView(11, null, typeList), 11, 11); // Oil Change
        // Resumes the editor as it would be on coming back from the type list.
        add.resume();
        ((EditText) add.get().findViewById(R.id.cost_et)).setText("45");
        ((EditText) add.get().findViewById(R.id.odometer_et)).setText("500");
        add.get().findViewById(R.id.save_tv).performClick();
        assertTrue(add.get().isFinishing());

        controller.pause();
        // Hands the editor's result code back for the captured request between pause and resume,
        // as on a real return, so the tab reloads. Idling the looper then runs the work it posts.
        shadowOf(main).receiveResult(request, shadowOf(add.get()).getResultCode(), null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, tab.zServicesList.size());
        assertEquals(12, tab.zServicesList.get(0).getZREL_SERVICETYPE());
        assertEquals("$45.00", ((TextView) tab.getView().findViewById(R.id.cost_tv)).getText().toString());

        // the last free record was used, so the reward video was offered; it granted 50 more
        assertEquals(50, main.msharedPreferences.getInt("Reward_Remaining", -1));

        // with no free record left "+" offers the reward video instead of the editor
        main.msharedPreferences.edit().putInt("Reward_Remaining", 0).commit();
        tab.getView().findViewById(R.id.addlog_iv).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.watchvideo_llayout) != null);
    }

    @Test
    public void swipeDeleteRemovesTheServiceAndItsSplits() {
        long now = System.currentTimeMillis();
        int oil = service(12, 40, 1000, now - 2 * DAY);
        int split = service(0, 35, 2000, now - DAY);
        split(split, 11, 10);
        split(split, 12, 25);
        // The split service gets a note, so the final check can tell whether the remaining row
        // still shows it.
        ZTB_SERVICE noted = db.queryZTB_SERVICE(split);
        noted.setZNOTESTRING("two filters");
        db.updateZTB_SERVICE(noted);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServicesFragment tab = open(main);
        RecyclerView list = tab.getView().findViewById(R.id.services_swrv);
        // row 0 is the newest: the split service
        ViewGroup rightMenu = list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.swipe_right);
        rightMenu.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);

        // The service row must be gone, along with both split rows linked to it through
        // ZREL_SERVICE.
        assertNull(db.queryZTB_SERVICE(split));
        assertEquals(0, db.queryZTB_SPLITTYPE("ZREL_SERVICE", split).size());
        assertEquals(Arrays.asList(oil), keys(tab.zServicesList));
        // The total falls from 75 to the oil service's 40.
        assertEquals("$40.00", ((TextView) tab.getView().findViewById(R.id.cost_tv)).getText().toString());
        // the row left has no note: it does not show the deleted service's
        assertEquals("", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.othernote_tv)).getText().toString());
    }

    @Test
    public void dueServiceShowsThePopUpAndIgnoreKeepsItQuiet() {
        // Oil Change (type 12) gets a one-month interval. With the last service 62 days ago and
        // the reminder time 31 days after that service, the reminder is overdue when the tab
        // opens.
        ZTB_SERVICETYPE oilChange = db.queryZTB_SERVICETYPE(12);
        oilChange.setZMONTHINTERVAL(1);
        db.updateZTB_SERVICETYPE(oilChange);
        long serviced = System.currentTimeMillis() - 62 * DAY;
        int oil = service(12, 40, 1000, serviced);
        ZTB_REMINDER reminder = new ZTB_REMINDER();
        reminder.setZREL_AUTO(1);
        reminder.setZREL_SERVICETYPE(12);
        reminder.setZREL_LASTSERVICE(oil);
        reminder.setZDISTANCEBEFORE(100.0);
        reminder.setZENABLE(1);
        reminder.setZREMINDERTIME(StorageTime.getSaveTime(serviced + 31 * DAY));
        db.insertZTB_REMINDER(reminder);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServicesFragment tab = open(main);
        // Leaving for Home and coming back makes the tab show again, which is when the test
        // expects the due check and its pop-up.
        main.findViewById(R.id.home_llayout).performClick();
        main.findViewById(R.id.services_llayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Dialog popUp = ShadowDialog.getLatestDialog();
        assertTrue(popUp.isShowing());
        String message = ((TextView) popUp.findViewById(R.id.dialogessage_tv)).getText().toString();
        assertTrue(message, message.contains("Oil Change"));
        popUp.findViewById(R.id.ignore_tv).performClick();
        // Ignore must store ZREMINDERIGNORED 1 on the reminder row.
        assertEquals(1, db.queryZTB_REMINDER(1).get(0).getZREMINDERIGNORED());

        // ignored: no pop-up the next time the tab shows
        main.findViewById(R.id.home_llayout).performClick();
        main.findViewById(R.id.services_llayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment keeps its pop-up in reminderDialog; after the same leave-and-return it must
        // not be showing.
        assertTrue(!tab.reminderDialog.isShowing());
    }

    @Test
    public void costSortedListShowsTheServiceEditedFromIt() {
        long now = System.currentTimeMillis();
        int oil = service(12, 40, 1000, now - 2 * DAY);
        int air = service(2, 70, 2000, now - DAY);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ServicesFragment tab = open(main);
        // The cost sort puts air (70) ahead of oil (40).
        tab.getView().findViewById(R.id.costsort_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the dearest first: its cost goes from 70 to 20 in the editor
        RecyclerView list = tab.getView().findViewById(R.id.services_swrv);
        ((ViewGroup) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe_content)).getChildAt(0).performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        ActivityController<AddServiceActivity> edit = Robolectric.buildActivity(AddServiceActivity.class, request).setup();
        ((EditText) edit.get().findViewById(R.id.cost_et)).setText("20");
        edit.get().findViewById(R.id.save_tv).performClick();
        controller.pause();
        shadowOf(main).receiveResult(request, shadowOf(edit.get()).getResultCode(), null);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();

        // The list is re-sorted by cost after the edit, so oil at 40 now leads air at 20.
        assertEquals(Arrays.asList(oil, air), keys(tab.zServicesList));
        // the rows shown follow: now the cheaper one, it comes last
        assertEquals("$40.00", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.price1_tv)).getText().toString());
        assertEquals("$20.00", ((TextView) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.price1_tv)).getText().toString());
    }

    @Test
    public void typeSortedTabShowsAnAutoWithNoServices() {
        // One service gives the type sort a group to show before the switch to an empty auto.
        service(12, 40, 1000, System.currentTimeMillis() - DAY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ServicesFragment tab = open(main);
        tab.getView().findViewById(R.id.typesort_tv).performClick();

        pickANewAuto(db, main);
        // The same fragment is returned, so tab must now show an empty group list and the no-data
        // text.
        open(main);

        assertEquals(0, tab.typeMapList.size());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.nodata_tv).getVisibility());
    }

    /** Adds an auto with no records and makes it current from Home's auto name dialog. */
    static void pickANewAuto(MySqliteOpenHelper db, MainActivity main) {
        // The new auto has no records, so every tab for it has nothing to list.
        ZTB_AUTO auto = new ZTB_AUTO();
        auto.setZAUTONAME("Second");
        auto.setZDISPLAYORDER(2);
        auto.setZCURRENCY("USD--US Dollar--$");
        int pk = (int) db.insertZTB_AUTO(auto);
        main.findViewById(R.id.home_llayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Home's auto name row opens the dialog, and its list is clicked at position 0 with no
        // view. The assertion then requires the settings row to name the new auto as current.
        main.homeFragment.requireView().findViewById(R.id.autoname_llayout).performClick();
        // the list is in display order: the new auto first
        ((ListView) main.homeFragment.getDialogView().findViewById(R.id.autoname_lv)).performItemClick(null, 0, 0);
        assertEquals(pk, db.queryZTB_SETTINGS().getZREL_CURRENTAUTO());
    }

    private ServicesFragment open(MainActivity main) {
        // Switching tabs posts work to the main looper; idling runs it before the fragment is
        // returned.
        main.findViewById(R.id.services_llayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.servicesFragment;
    }

    private int service(int type, double cost, double odometer, long time) {
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(1);
        service.setZREL_SERVICETYPE(type);
        // Type 0 marks a split service (ZSPLITTYPE 1), the case that split rows are added for;
        // other types give 0. The insert's result is returned as the service key.
        service.setZSPLITTYPE(type == 0 ? 1 : 0);
        service.setZCOST(cost);
        service.setZODOMETER(odometer);
        service.setZDATE(StorageTime.getSaveTime(time));
        return (int) db.insertZTB_SERVICE(service);
    }

    private void split(int service, int type, double amount) {
        ZTB_SPLITTYPE split = new ZTB_SPLITTYPE();
        split.setZREL_SERVICE(service);
        split.setZREL_SERVICETYPE(type);
        split.setZAMOUNT(amount);
        // ZATTRIBUTE holds the amount as text, for example 10 becomes "10.0", and ZATTRIBUTE1 is
        // "0.0".
        split.setZATTRIBUTE(String.valueOf(amount));
        split.setZATTRIBUTE1("0.0");
        db.insertZTB_SPLITTYPE(split);
    }

    /**
     * Maps records to their Z_PK keys in list order, so assertions compare order as well as
     * content; an empty list gives an empty one. It takes any ZTB_LOGBASE subtype, so both repair
     * and service lists use it.
     */
    static List<Integer> keys(List<? extends ZTB_LOGBASE> list) {
        List<Integer> keys = new ArrayList<>();
        for (ZTB_LOGBASE log : list) {
            keys.add(log.getZ_PK());
        }
        return keys;
    }
}
