/*
 * Checks the Others tab of the home screen under Robolectric. Two other-expense records are stored
 * straight into a fresh database, then MainActivity is started and the tab is opened. The
 * fragment's list is read after the cost sort, after the ascending switch and after the type sort.
 * A row is then deleted through its right swipe menu, and both the database and the fragment's
 * list must keep only the other record.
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
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.utils.ParsePlistUtils;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;
import com.yanzhenjie.recyclerview.SwipeMenuView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** The Others tab of the home screen: its list, the cost sort and swipe-delete. */
@RunWith(RobolectricTestRunner.class)
public class OthersFragmentTest {
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    /**
     * Stores one other-expense for auto 1. Its type key is taken from the type list by position,
     * so index 0 and index 1 give two different types. The time in ms goes through
     * StorageTime.getSaveTime before it is saved.
     */
    private void store(int typeIndex, double cost, long time) {
        ZTB_OTHER other = new ZTB_OTHER();
        other.setZREL_AUTO(1);
        other.setZREL_OTHERTYPE(db.queryZTB_OTHERTYPE().get(typeIndex).getZ_PK());
        other.setZCOST(cost);
        other.setZDATE(StorageTime.getSaveTime(time));
        other.setZATTRIBUTE(new ParsePlistUtils().putPlistString("0#0"));
        db.insertZTB_OTHER(other, false);
    }

    private OthersFragment openTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.others_llayout).performClick();
        // Runs the work that the tab switch posts to the main looper, so the fragment has loaded
        // its list before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return main.othersFragment;
    }

    @Test
    public void listSortedByCostAndSwipeDeleted() {
        long now = System.currentTimeMillis();
        // The cost-12 record is 2000 ms older than the cost-30 one, which is why the default order
        // puts 30 first.
        store(0, 12, now - 2000);
        store(1, 30, now - 1000);
        OthersFragment fragment = openTab();
        View view = fragment.requireView();
        assertEquals(2, fragment.zOtherList.size());
        assertEquals(30, fragment.zOtherList.get(0).getZCOST(), 1e-9);   // newest first

        view.findViewById(R.id.costsort_tv).performClick();
        view.findViewById(R.id.asc_iv).performClick();
        assertEquals(12, fragment.zOtherList.get(0).getZCOST(), 1e-9);   // cheapest first
        assertEquals(30, fragment.zOtherList.get(1).getZCOST(), 1e-9);

        view.findViewById(R.id.typesort_tv).performClick();   // one group per type, lower display order first (ascending)
        ZTB_OTHERTYPE a = db.queryZTB_OTHERTYPE().get(0);
        ZTB_OTHERTYPE b = db.queryZTB_OTHERTYPE().get(1);
        // The type order is read from the data rather than assumed, so the expected group order
        // holds whichever type has the lower display order.
        ZTB_OTHERTYPE low = a.getZDISPLAYORDER() < b.getZDISPLAYORDER() ? a : b;
        ZTB_OTHERTYPE high = low == a ? b : a;
        assertEquals(java.util.Arrays.asList(low.getZTYPENAME(), high.getZTYPENAME()), fragment.getOtherDateList());
        // Back to the cost sort, still ascending, so row 0 below is the cost-12 record.
        view.findViewById(R.id.costsort_tv).performClick();

        RecyclerView list = view.findViewById(R.id.services_swrv);
        // Measuring and laying out at a fixed 1080×1920 makes the RecyclerView create its row
        // views; without it getChildAt(0) would have no row to search.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        assertEquals(2, list.getAdapter().getItemCount());
        SwipeMenuView right = findMenu((ViewGroup) list.getChildAt(0));
        right.getChildAt(0).performClick();   // "Delete" of the cheapest row
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
        ArrayList<ZTB_OTHER> left = db.queryZTB_OTHERS(1, "ZDATE", 0);
        assertEquals(1, left.size());
        assertEquals(30, left.get(0).getZCOST(), 1e-9);
        assertEquals(1, fragment.zOtherList.size());
    }

    /**
     * Searches only a row's direct children for the swipe_right menu, and fails the test with an
     * AssertionError when the row has none.
     */
    private static SwipeMenuView findMenu(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof SwipeMenuView && child.getId() == com.velrevio.autoexpense.R.id.swipe_right) {
                return (SwipeMenuView) child;
            }
        }
        throw new AssertionError("no right menu");
    }
}
