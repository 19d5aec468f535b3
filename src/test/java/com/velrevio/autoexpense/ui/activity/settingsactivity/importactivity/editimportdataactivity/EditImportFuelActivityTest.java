/*
 * Drives the fuel import editor under Robolectric with one CSV row whose odometer text "12a00" is
 * not a number. badRow builds that row, and open starts the editor with it and car key 1 as
 * extras, after each test has reset the database with TestDb.fresh. The tests expect the editor to
 * store the row as soon as it opens, with odometer 0. They then expect it either to rewrite that
 * same row on save or to delete it on cancel.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.ImportEntity;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_FUEL;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A CSV fill-up whose odometer was no number, fixed in the import editor. */
@RunWith(RobolectricTestRunner.class)
public class EditImportFuelActivityTest {

    /**
     * Every field except the odometer holds a usable value, so only the odometer should need
     * correcting; the cost "30.0" equals 10 units at price 3.
     */
    private static ImportEntity badRow() {
        ImportEntity row = new ImportEntity();
        row.setImportDateFlag(true);
        row.setImportDate("700000000.0");
        row.setImportOdomter("12a00");
        row.setImportAddFuel(10);
        row.setImportPrice(3);
        row.setImportCost("30.0");
        row.setImportType("1");
        row.setImportTank(1);
        row.setNote("from csv");
        return row;
    }

    /**
     * setup() runs create, start and resume, so whatever the editor does on opening has already
     * happened when this returns.
     */
    private static EditImportFuelActivity open(ImportEntity row) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditImportFuelActivity.class);
        intent.putExtra("autoZPK", 1);
        intent.putExtra("data", row);
        return Robolectric.buildActivity(EditImportFuelActivity.class, intent).setup().get();
    }

    @Test
    public void badRowIsInsertedOnOpenAndFixedOnSave() throws Exception {
        MySqliteOpenHelper db = TestDb.fresh();
        EditImportFuelActivity activity = open(badRow());
        assertEquals(1, db.queryZTB_FUEL(1).size());
        // The unparsable odometer is expected to have been stored as 0, so the exact comparison
        // uses a delta of 0.
        assertEquals(0, db.queryZTB_FUEL(1).get(0).getZODOMETER(), 0);

        ((EditText) activity.findViewById(R.id.odometer_et)).setText("1200");
        activity.findViewById(R.id.save_tv).performClick();

        assertTrue(activity.isFinishing());
        // 11 is the result code the test expects from a fuel save, and the result intent must
        // carry the stored row's key under "fuelZpk".
        assertEquals(11, shadowOf(activity).getResultCode());
        ZTB_FUEL fuel = db.queryZTB_FUEL(1).get(0);
        assertEquals(fuel.getZ_PK(), shadowOf(activity).getResultIntent().getIntExtra("fuelZpk", 0));
        assertEquals(1200, fuel.getZODOMETER(), 0);
        // Cost, fuel type "1" and the note are expected to come through the save unchanged from
        // the CSV row.
        assertEquals(30, fuel.getZCOST(), 1e-9);
        assertEquals(1, fuel.getZREL_FUELTYPE());
        assertEquals("from csv", fuel.getZNOTESTRING());
    }

    @Test
    public void cancelDropsTheRowInsertedOnOpen() throws Exception {
        MySqliteOpenHelper db = TestDb.fresh();
        EditImportFuelActivity activity = open(badRow());
        assertEquals(1, db.queryZTB_FUEL(1).size());
        activity.findViewById(R.id.cancel_tv).performClick();
        assertTrue(activity.isFinishing());
        // Cancel must remove the row that opening inserted, leaving car 1 with no fill-ups at all.
        assertEquals(0, db.queryZTB_FUEL(1).size());
    }
}
