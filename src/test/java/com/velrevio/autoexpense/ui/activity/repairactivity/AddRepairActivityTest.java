/*
 * Robolectric tests drive AddRepairActivity against the database that TestDb.fresh() gives each
 * test. A test builds the editor from an intent and reaches the type screen through
 * AddServiceActivityTest.openTypes. It taps a list row there, then resumes the paused editor so
 * the editor picks up the choice. It fills the fields, taps save and reads the stored ZTB_REPAIR
 * back by the editor's Z_PK. The third test inserts its repair first and opens it with "From" 1
 * and that key, so the editor works on an existing row.
 */
package com.velrevio.autoexpense.ui.activity.repairactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_REPAIR;
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServiceActivityTest;
import com.velrevio.autoexpense.ui.activity.serviceactivity.ServicesTypeActivity;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Adding a repair through AddRepairActivity and the type screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class AddRepairActivityTest {
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        // Each test gets a new helper; the one-row count at the end of repairOfOneTypeIsSaved
        // relies on no repair of auto 1 being left from another test.
        db = TestDb.fresh();
    }

    @Test
    public void repairOfOneTypeIsSaved() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRepairActivity.class).putExtra("From", 0);
        ActivityController<AddRepairActivity> add = Robolectric.buildActivity(AddRepairActivity.class, intent).setup();
        AddRepairActivity a = add.get();
        // The key is read before save, and the same key finds the saved row afterwards.
        int pk = a.getZ_PK();
        assertEquals(a.getString(R.string.RepairTyp), AddServiceActivityTest.text(a, R.id.type_tv));

        // the type screen gets "From" 2 (a new repair) and closes on a tap in its list
        ActivityController<ServicesTypeActivity> types = AddServiceActivityTest.openTypes(add);
        assertEquals(2, types.get().getIntent().getIntExtra("From", -1));
        ListView list = types.get().findViewById(R.id.type_lv);
        // performItemClick needs a row view, so the adapter builds one for position 2; that row is
        // the type named Antifreeze, stored below as repair type 3.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        assertTrue(types.get().isFinishing());

        // The editor shows the picked type only after this resume, which mirrors the return from
        // the type screen.
        add.resume();
        assertEquals("Antifreeze", AddServiceActivityTest.text(a, R.id.typename_tv));
        ((EditText) a.findViewById(R.id.cost_et)).setText("80");
        ((EditText) a.findViewById(R.id.odometer_et)).setText("900");
        ((EditText) a.findViewById(R.id.note_et)).setText("hose");
        a.findViewById(R.id.save_tv).performClick();

        assertTrue(a.isFinishing());
        // A new repair finishes with result code 3, while a new service in AddServiceActivityTest
        // finishes with 2.
        assertEquals(3, shadowOf(a).getResultCode());
        ZTB_REPAIR repair = db.queryZTB_REPAIR(pk);
        assertEquals(3, repair.getZREL_REPAIRTYPE());
        // Zero here goes with a repair of a single type.
        assertEquals(0, repair.getZSPLITTYPE());
        assertEquals(80, repair.getZCOST(), 1e-9);
        assertEquals(900, repair.getZODOMETER(), 0);
        assertEquals("hose", repair.getZNOTESTRING());
        // One repair for auto 1 means the save kept a single row for this record.
        assertEquals(1, db.queryZTB_REPAIR(1, "ZDATE", 0).size());
    }

    @Test
    public void typedCostStaysWhenTheTypeIsPickedAfterIt() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRepairActivity.class).putExtra("From", 0);
        ActivityController<AddRepairActivity> add = Robolectric.buildActivity(AddRepairActivity.class, intent).setup();
        AddRepairActivity a = add.get();
        ((EditText) a.findViewById(R.id.cost_et)).setText("80");

        ActivityController<ServicesTypeActivity> types = AddServiceActivityTest.openTypes(add);
        ListView list = types.get().findViewById(R.id.type_lv);
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        add.resume();
        // The typed 80 survives the type pick and the resume, now shown with the currency sign.
        assertEquals("$80", AddServiceActivityTest.text(a, R.id.cost_et));
        a.findViewById(R.id.save_tv).performClick();

        assertTrue(a.isFinishing());
        // The stored cost is the number 80, without the "$" the field shows.
        assertEquals(80, db.queryZTB_REPAIR(a.getZ_PK()).getZCOST(), 1e-9);
    }

    @Test
    public void costTypedDigitByDigitIsStoredWhole() {
        // An existing repair of auto 1 with type 3 and odometer 900, dated now.
        ZTB_REPAIR repair = new ZTB_REPAIR();
        repair.setZREL_AUTO(1);
        repair.setZREL_REPAIRTYPE(3);
        repair.setZODOMETER(900);
        repair.setZDATE(StorageTime.getSaveTime(System.currentTimeMillis()));
        int pk = (int) db.insertZTB_REPAIR(repair);
        // "From" 1 with the row's key opens the editor on that stored repair.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddRepairActivity.class)
                .putExtra("From", 1).putExtra("Z_PK", pk);
        AddRepairActivity a = Robolectric.buildActivity(AddRepairActivity.class, intent).setup().get();

        // a tap on the cost row puts the cursor after "$0"; each key goes in at the cursor, and the
        // field drops the leading 0 and groups the thousands as it goes
        a.findViewById(R.id.cost_llayot).performClick();
        EditText cost = a.findViewById(R.id.cost_et);
        for (char digit : "12345".toCharArray()) {
            // Trace: "$0" plus "1" gives "$1", then "$12", "$123", "$1,234" and "$12,345".
            cost.getText().insert(cost.getSelectionEnd(), String.valueOf(digit));
        }
        assertEquals("$12,345", cost.getText().toString());
        a.findViewById(R.id.save_tv).performClick();

        assertTrue(a.isFinishing());
        // Both the "$" and the grouping comma are dropped, so 12345 is stored.
        assertEquals(12345, db.queryZTB_REPAIR(pk).getZCOST(), 1e-9);
    }
}
