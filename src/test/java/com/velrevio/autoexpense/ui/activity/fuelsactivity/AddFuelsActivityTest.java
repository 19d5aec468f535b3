/*
 * Tests the fuel editor for the default petrol auto. A typed fill-up is stored with its derived
 * cost, an edit changes the same row, an incomplete form is refused, and a receipt removed in the
 * editor survives a cancel. The static helpers are shared with AddEnergyActivityTest. open builds
 * the Intent the editors read: From 0 for a new record, or From 1 plus Z_PK for an existing one.
 */
package com.velrevio.autoexpense.ui.activity.fuelsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_FUEL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/** A fill-up of the default (petrol) auto typed into the fuel editor. */
@RunWith(RobolectricTestRunner.class)
public class AddFuelsActivityTest {
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    /**
     * Only From 1 carries a Z_PK, so a new-record open names no row; setup() runs create, start
     * and resume, so the returned activity has its views filled.
     */
    static <T extends Activity> T open(Class<T> cls, int from, int zpk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        intent.putExtra("From", from);
        if (from == 1) {
            intent.putExtra("Z_PK", zpk);
        }
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * setText runs the field's text watchers just as typing does.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Adds a fill-up of volume 10 at price 3 with odometer 1200. It checks that the screen closed
     * with result code 1 and exactly one row exists, and returns that row.
     */
    private ZTB_FUEL addFillUp() {
        AddFuelsActivity activity = open(AddFuelsActivity.class, 0, 0);
        type(activity, R.id.odometer_et, "1200");
        type(activity, R.id.volume_et, "10");
        type(activity, R.id.price_et, "3");
        activity.findViewById(R.id.save_tv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        ArrayList<ZTB_FUEL> fuels = db.queryZTB_FUEL(1);
        assertEquals(1, fuels.size());
        return fuels.get(0);
    }

    @Test
    public void fillUpTypedAndSavedIsStoredAndUsesOneRecord() {
        ZTB_FUEL fuel = addFillUp();
        assertEquals(1200, fuel.getZODOMETER(), 0);
        assertEquals(10, fuel.getZFUELCHARGE(), 1e-9);
        assertEquals(3, fuel.getZFUELPRICE(), 1e-9);
        assertEquals(30, fuel.getZCOST(), 1e-9);    // cost = volume x price
        assertEquals(1, fuel.getZTANKSTATUS());     // a new fill-up fills the tank
        assertEquals(1, fuel.getZREL_FUELTYPE());
        Context app = RuntimeEnvironment.getApplication();
        // The read defaults to 50, and 49 is expected: saving one record takes one from the free
        // quota of 50.
        assertEquals(49, app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getInt("Reward_Remaining", 50));
    }

    @Test
    public void editChangesTheFillUp() {
        int zpk = addFillUp().getZ_PK();
        AddFuelsActivity activity = open(AddFuelsActivity.class, 1, zpk);
        // An edit opens with the stored values already in the fields.
        assertEquals("1200", ((TextView) activity.findViewById(R.id.odometer_et)).getText().toString());
        // Only cost changes; volume 10 and price 3 stay in the form, so all three are present at
        // save.
        type(activity, R.id.cost_et, "45");
        activity.findViewById(R.id.save_tv).performClick();
        ZTB_FUEL fuel = db.queryZTB_FUEL(1).get(0);
        assertEquals(zpk, fuel.getZ_PK());
        assertEquals(45, fuel.getZCOST(), 1e-9);
        assertEquals(4.5, fuel.getZFUELPRICE(), 1e-9);  // with all three given, price = cost / volume
        assertEquals(1, db.queryZTB_FUEL(1).size());
    }

    @Test
    public void onlyOneOfVolumePriceAndCostIsRefused() {
        AddFuelsActivity activity = open(AddFuelsActivity.class, 0, 0);
        type(activity, R.id.odometer_et, "1200");
        type(activity, R.id.volume_et, "10");
        activity.findViewById(R.id.save_tv).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, db.queryZTB_FUEL(1).size());
    }

    @Test
    public void receiptDeletedThenCancelledStays() throws Exception {
        ZTB_FUEL fuel = addFillUp();
        fuel.setZRECEIPTIMAGENAME("receipt1");
        db.updateZTB_FUEL(fuel);
        // The file is named after ZRECEIPTIMAGENAME with a .p suffix, in icons_local under the
        // app's databases directory, where the editor is expected to find it.
        File receipt = new File("/data/data/com.velrevio.autoexpense/databases/icons_local/receipt1.p");
        receipt.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(receipt)) {
            // Writes a small real JPEG so the editor has an image it can decode and show.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        AddFuelsActivity activity = open(AddFuelsActivity.class, 1, fuel.getZ_PK());
        activity.findViewById(R.id.receipt_iv).performClick();
        // Removes the photo through the photo dialog, then cancels the edit instead of saving.
        activity.photoDialog.findViewById(R.id.deletephoto_tv).performClick();
        activity.findViewById(R.id.cancel_tv).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(receipt.exists());   // only a save deletes it
        assertEquals("receipt1", db.queryZTB_FUEL(1).get(0).getZRECEIPTIMAGENAME());
    }
}
