/*
 * Checks the editor for imported other-expense rows on a row that has a name missing from the type
 * table, zero cost and zero odometer. The test enters a cost, saves, and reads the stored record
 * back through the key the editor returns. It expects the editor to create a new other type named
 * after the row and to link the record to it.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.ImportEntity;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE;
import com.velrevio.autoexpense.utils.ParsePlistUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An unsuitable CSV row of other expenses fixed on its editor, as ImportDataActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class EditImportOtherActivityTest {
    /**
     * Replaced before each test by a fresh database from TestDb.
     */
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    @Test
    public void failedRowWithAnUnknownTypeIsStoredWithANewTypeAndReturned() {
        ImportEntity row = new ImportEntity();
        row.setImportName("Ferry");
        row.setImportCost("0");
        row.setImportOdomter("0");
        // Counted before the editor opens, so the later size check proves that exactly one type
        // was added.
        int types = db.queryZTB_OTHERTYPE().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImportOtherActivity.class);
        intent.putExtra("autoZPK", 1);
        intent.putExtra("data", row);
        EditImportOtherActivity activity = Robolectric.buildActivity(EditImportOtherActivity.class, intent).setup().get();
        ((android.widget.EditText) activity.findViewById(R.id.cost_et)).setText("25");
        activity.findViewById(R.id.save_tv).performClick();

        assertTrue(activity.isFinishing());
        // 3 is the result code the test expects for other expenses, and the new record's key comes
        // back under "otherZpk".
        assertEquals(3, shadowOf(activity).getResultCode());
        int zpk = shadowOf(activity).getResultIntent().getIntExtra("otherZpk", 0);
        ZTB_OTHER other = db.queryZTB_OTHER(zpk);
        assertEquals(25, other.getZCOST(), 1e-9);
        // The stored attribute is read back through ParsePlistUtils and compared with the exact
        // string the test expects for a zero-odometer row.
        assertEquals("0#0", new ParsePlistUtils().getPlistString(other.getZATTRIBUTE()));
        assertEquals(types + 1, db.queryZTB_OTHERTYPE().size());
        // Scans every type by name because the test does not fix where the new type sits in the
        // list; if none matches, ferry stays null and the last assertion fails with a
        // NullPointerException.
        ZTB_OTHERTYPE ferry = null;
        for (ZTB_OTHERTYPE type : db.queryZTB_OTHERTYPE()) {
            if ("Ferry".equals(type.getZTYPENAME())) {
                ferry = type;
            }
        }
        assertEquals(ferry.getZ_PK(), other.getZREL_OTHERTYPE());
    }
}
