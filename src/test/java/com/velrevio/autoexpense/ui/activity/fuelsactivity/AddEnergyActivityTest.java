/*
 * Tests the charge editor for an electric auto: a charge is added, then edited, and a form with
 * too few values is refused. setUp rewrites the default auto's ZATTRIBUTE1 and ZATTRIBUTE2 plist
 * values before any screen opens, so the editor treats the auto as electric. The open and type
 * helpers are shared from AddFuelsActivityTest, and stored rows are read back for auto 1 through
 * queryZTB_FUEL.
 */
package com.velrevio.autoexpense.ui.activity.fuelsactivity;

import static com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivityTest.open;
import static com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.utils.ParsePlistUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A charge of the default auto made electric (plist ZATTRIBUTE1 0, a 60 kW.h battery). */
@RunWith(RobolectricTestRunner.class)
public class AddEnergyActivityTest {
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
        // The first auto of a fresh database is the default one the editor opens on.
        ZTB_AUTO auto = db.queryZTB_AUTO().get(0);
        auto.setZATTRIBUTE1(new ParsePlistUtils().putPlistNum("0"));
        auto.setZATTRIBUTE2(new ParsePlistUtils().putPlistNum("60"));
        // Must be stored before the activity opens, since the editor reads the auto when it is
        // created.
        db.updateZTB_AUTO(auto);
    }

    /**
     * Opens a new charge (From 0), fills odometer, reading, cost and remaining, then saves. It
     * checks that the screen finished with result code 1 and exactly one row was stored, and
     * returns that row.
     */
    private ZTB_FUEL addCharge() {
        AddEnergyActivity activity = open(AddEnergyActivity.class, 0, 0);
        type(activity, R.id.odometer_et, "800");
        type(activity, R.id.volume_et, "30");
        type(activity, R.id.cost_et, "9");
        type(activity, R.id.remaining_et, "80");
        activity.findViewById(R.id.save_tv).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(1, db.queryZTB_FUEL(1).size());
        return db.queryZTB_FUEL(1).get(0);
    }

    @Test
    public void chargeTypedAndSavedIsStored() {
        ZTB_FUEL charge = addCharge();
        assertEquals(800, charge.getZODOMETER(), 0);
        assertEquals(30, charge.getZREL_ZFUELCHARGE(), 1e-9);
        assertEquals(0.3, charge.getZFUELPRICE(), 1e-9);  // price = cost / reading
        assertEquals(9, charge.getZCOST(), 1e-9);
        assertEquals(80, charge.getZRELREMAINING(), 0);
    }

    @Test
    public void editChangesTheCharge() {
        int zpk = addCharge().getZ_PK();
        // From 1 with the row's Z_PK opens that same charge for editing.
        AddEnergyActivity activity = open(AddEnergyActivity.class, 1, zpk);
        type(activity, R.id.remaining_et, "95");
        type(activity, R.id.odometer_et, "820");
        activity.findViewById(R.id.save_tv).performClick();
        ZTB_FUEL charge = db.queryZTB_FUEL(1).get(0);
        // Same key and still one row: the edit updated in place rather than adding a record.
        assertEquals(zpk, charge.getZ_PK());
        assertEquals(820, charge.getZODOMETER(), 0);
        assertEquals(95, charge.getZRELREMAINING(), 0);
        // The reading was not retyped, so it keeps its stored 30.
        assertEquals(30, charge.getZREL_ZFUELCHARGE(), 1e-9);
    }

    @Test
    public void onlyOneOfReadingPriceAndCostIsRefused() {
        AddEnergyActivity activity = open(AddEnergyActivity.class, 0, 0);
        type(activity, R.id.odometer_et, "800");
        type(activity, R.id.cost_et, "9");
        // Of reading, price and cost only cost is given, so the save must be refused: the screen
        // stays open, an error dialog shows and nothing is stored.
        activity.findViewById(R.id.save_tv).performClick();
        assertFalse(activity.isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, db.queryZTB_FUEL(1).size());
    }
}
