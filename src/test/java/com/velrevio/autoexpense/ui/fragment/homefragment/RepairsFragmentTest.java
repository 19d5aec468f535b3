/*
 * Drives the Repairs tab of a started MainActivity under Robolectric, using repair rows inserted
 * straight into a fresh database. One test checks the total, the newest-first, cost and ascending
 * orders, and the type groups with their summed costs. A second test swipe-deletes a row. A third
 * switches to an auto with no repairs while the type sort is on. Each test reaches the tab through
 * open, which idles the main looper before the fragment is read.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_REPAIR;
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The Repairs tab of the started app: list, totals, sorting and swipe delete. */
@RunWith(RobolectricTestRunner.class)
public class RepairsFragmentTest {
    private static final long DAY = 86_400_000L;
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    @Test
    public void tabListsRepairsWithTotalsInEachSortOrder() {
        long now = System.currentTimeMillis();
        int brakes = repair(6, 120, 1000, now - 40 * DAY);
        // Type 0 makes this a split repair whose 50 is shared as 30 to type 6 and 20 to type 16.
        // The expected total is 120 + 50 = 170.
        int split = repair(0, 50, 2000, now - DAY);
        split(split, 6, 30);
        split(split, 16, 20);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RepairsFragment tab = open(main);
        View view = tab.getView();
        assertEquals("$170.00", ((TextView) view.findViewById(R.id.cost_tv)).getText().toString());
        // The split repair is 1 day old and the brakes one 40 days old, so newest first puts split
        // ahead.
        assertEquals(Arrays.asList(split, brakes), ServicesFragmentTest.keys(tab.zRepairList));
        view.findViewById(R.id.costsort_tv).performClick();
        assertEquals(Arrays.asList(brakes, split), ServicesFragmentTest.keys(tab.zRepairList));
        view.findViewById(R.id.asc_iv).performClick();
        assertEquals(Arrays.asList(split, brakes), ServicesFragmentTest.keys(tab.zRepairList));

        view.findViewById(R.id.typesort_tv).performClick();
        // Each group row holds one type key; the split repair is listed under both 6 and 16, so
        // type 6 gets two rows.
        List<Integer> groups = new ArrayList<>();
        for (HashMap<Integer, ZTB_REPAIR> row : tab.typeMapList) {
            groups.add(row.keySet().iterator().next());
        }
        // ascending now: Wipers (order 2) before Brakes Front (order 12)
        assertEquals(Arrays.asList(16, 6, 6), groups);
        // Per-type totals include split shares: type 16 has only the 20 share, and type 6 has 120
        // + 30 = 150.
        assertEquals(20, tab.typeCostMap.get(16), 1e-9);
        assertEquals(150, tab.typeCostMap.get(6), 1e-9);
    }

    @Test
    public void swipeDeleteRemovesThatRepairOnly() {
        long now = System.currentTimeMillis();
        // the first repair's key (1) is also the type of the second one
        int first = repair(3, 80, 2000, now - DAY);
        int second = repair(first, 60, 1000, now - 2 * DAY);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RepairsFragment tab = open(main);
        RecyclerView list = tab.getView().findViewById(R.id.services_swrv);
        // Row 0 is the newer repair, first. The expected result means deleting it must leave
        // second, whose type number equals that key.
        ViewGroup rightMenu = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.swipe_right);
        rightMenu.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(300, TimeUnit.MILLISECONDS);

        assertEquals(Arrays.asList(second), ServicesFragmentTest.keys(db.queryZTB_REPAIR(1, "ZDATE", 0)));
        assertEquals(Arrays.asList(second), ServicesFragmentTest.keys(tab.zRepairList));
    }

    @Test
    public void typeSortedTabReloadsForAnAutoWithNoRepairs() {
        repair(6, 120, 1000, System.currentTimeMillis() - DAY);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RepairsFragment tab = open(main);
        tab.getView().findViewById(R.id.typesort_tv).performClick();

        // Makes an auto with no repairs the current one while the type sort is still on.
        ServicesFragmentTest.pickANewAuto(db, main);
        // The tab is the same fragment instance, so reopening it must rebuild its type map list as
        // empty and show the no-data text.
        open(main);

        assertEquals(0, tab.typeMapList.size());
        assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.nodata_tv).getVisibility());
    }

    private RepairsFragment open(MainActivity main) {
        main.findViewById(R.id.repairs_llayout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.repairsFragment;
    }

    private int repair(int type, double cost, double odometer, long time) {
        ZTB_REPAIR repair = new ZTB_REPAIR();
        repair.setZREL_AUTO(1);
        repair.setZREL_REPAIRTYPE(type);
        // Type 0 marks the repair as split (ZSPLITTYPE 1), the case that split rows are added for;
        // any other type gives 0. The insert's result is returned as the repair's key.
        repair.setZSPLITTYPE(type == 0 ? 1 : 0);
        repair.setZCOST(cost);
        repair.setZODOMETER(odometer);
        repair.setZDATE(StorageTime.getSaveTime(time));
        return (int) db.insertZTB_REPAIR(repair);
    }

    private void split(int repair, int type, double amount) {
        ZTB_SPLITTYPE split = new ZTB_SPLITTYPE();
        split.setZREL_REPAIR(repair);
        split.setZREL_REPAIRTYPE(type);
        split.setZAMOUNT(amount);
        // ZATTRIBUTE holds the amount as text, for example 30 becomes "30.0".
        split.setZATTRIBUTE(String.valueOf(amount));
        split.setZATTRIBUTE1("0.0");
        db.insertZTB_SPLITTYPE(split);
    }
}
