/*
 * Drives the Fuels tab of MainActivity under Robolectric against a fresh test database and checks
 * what the tab shows after a fill-up is added through the editor or deleted through a row's swipe
 * menu. setUp switches the settings and auto 1 to litres and L/100km and stores one fill-up. Each
 * test then calls openFuelsTab before reading anything, since text and list both go through the
 * fuels field it sets.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.autoutils.FuelEcomomyUtils;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_SETTINGS;
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivity;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * The Fuels tab of the default auto in litres, km and L/100km with a 50 L tank: a full fill-up of 40 L at
 * 1000 km six and a half days ago (seven days counted) is stored; the next one is added from the tab.
 */
@RunWith(RobolectricTestRunner.class)
public class FuelsFragmentTest {
    /**
     * One day in milliseconds, held as a long so it can be subtracted from
     * System.currentTimeMillis() directly.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private MySqliteOpenHelper helper;
    private ActivityController<MainActivity> controller;
    private FuelsFragment fuels;

    @Before
    public void setUp() throws Exception {
        helper = TestDb.fresh();
        ZTB_SETTINGS settings = helper.queryZTB_SETTINGS();
        settings.setZFUELUNIT(2);
        settings.setZFUELECONOMYUNIT(3);
        helper.updateZTB_SETTINGS(settings, "");
        // Raw SQL sets fuel unit 2 and a 50 L tank on auto 1, which matches the unit code that
        // fuel() stores on every fill-up.
        helper.getDatabase().execSQL("UPDATE ZTB_AUTO SET ZCURRENTFUELUNIT = ?, ZOILVOLUME = ? WHERE Z_PK = ?",
                new Object[]{2, 50, 1});
        // 13 * DAY / 2 dates the stored fill-up six and a half days back; its cost is 40 × 1.5 =
        // 60.
        helper.insertZTB_FUEL(fuel(System.currentTimeMillis() - 13 * DAY / 2, 1000, 40, 1.5));
    }

    /**
     * Builds a full-tank fill-up (status 1) of auto 1 with fuel type 1 and the cost derived as
     * litres × price, for example 40 L at 2 gives 80.
     */
    private static ZTB_FUEL fuel(long time, double odometer, double litres, double price) {
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(1);
        fuel.setZREL_FUELTYPE(1);
        fuel.setZDATE(StorageTime.getSaveTime(time));
        fuel.setZODOMETER(odometer);
        fuel.setZFUELCHARGE(litres);
        fuel.setZFUELPRICE(price);
        fuel.setZCOST(litres * price);
        fuel.setZTANKSTATUS(1);
        fuel.setZCURRENTFUELUNIT(2);
        return fuel;
    }

    private void openFuelsTab() {
        // setup() runs create, start and resume; idling the main looper lets the work posted
        // during them finish before the tab button is clicked.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowLooper.idleMainLooper();
        MainActivity main = controller.get();
        main.findViewById(R.id.fuels_llayout).performClick();
        ShadowLooper.idleMainLooper();
        // The fragment field is read only after the looper has idled, so the work started by the
        // click is done.
        fuels = main.fuelsFragment;
    }

    private String text(int id) {
        return ((TextView) fuels.requireView().findViewById(id)).getText().toString();
    }

    /**
     * A RecyclerView creates its child rows only on layout, so the list is measured and laid out
     * at a fixed 1080 × 1920 px before getChildAt is used; item counts come from the adapter and
     * don't need it.
     */
    private RecyclerView list() {
        RecyclerView list = fuels.requireView().findViewById(R.id.fuels_swrv);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    @Test
    public void fillUpAddedFromTheTabIsListedWithTotalsAndEconomy() {
        openFuelsTab();
        fuels.requireView().findViewById(R.id.addfuel_iv).performClick();
        // The add button must start the editor for a result; getNextStartedActivityForResult hands
        // back that start so its intent can be reused.
        ShadowActivity.IntentForResult started = shadowOf(controller.get()).getNextStartedActivityForResult();
        assertEquals(AddFuelsActivity.class.getName(), started.intent.getComponent().getClassName());
        // The editor is built from the started intent, so it receives the same extras the tab
        // passed to it.
        AddFuelsActivity add = Robolectric.buildActivity(AddFuelsActivity.class, started.intent).setup().get();
        ((EditText) add.findViewById(R.id.odometer_et)).setText("1500");
        ((EditText) add.findViewById(R.id.volume_et)).setText("40");
        ((EditText) add.findViewById(R.id.price_et)).setText("2");
        add.findViewById(R.id.save_tv).performClick();
        // Robolectric does not send the editor's result back on its own, so receiveResult passes
        // the code and data to MainActivity.
        shadowOf(controller.get()).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // The activity is paused and resumed, as it would be when returning from the editor, and
        // the looper is idled before the tab is read.
        controller.pause().resume();
        ShadowLooper.idleMainLooper();

        // Totals cover both fill-ups: 60 + 80 = $140 and 40 + 40 = 80 L, and $20.00 equals the
        // $140 spread over the 7 days.
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("$140.00", text(R.id.allcost_tv));
        assertEquals("80.00 L", text(R.id.total_tv));
        assertEquals("7", text(R.id.allday_tv));
        assertEquals("$20.00", text(R.id.onceprice_tv));
        // 40 L used over 500 km between the two full tanks, the 40 L bought at 1.5
        FuelEcomomyUtils economy = new FuelEcomomyUtils(helper, helper.queryZTB_AUTO().get(0), helper.queryZTB_SETTINGS(), 3);
        // The economy helper runs on the same database with economy unit 3: 8.0 = 40 / 500 × 100
        // and 0.12 = 40 × 1.5 / 500. The tab's first average fields must show the same two values.
        economy.getFuelEconomy();
        assertEquals(8.0, economy.zFuelEconomyList.get(0), 1e-9);
        assertEquals(0.12, economy.costKmList.get(0), 1e-9);
        assertEquals("8.00", text(R.id.fuelavg1_tv));
        assertEquals("$0.12", text(R.id.costavg1_tv));
    }

    @Test
    public void deleteInTheRowsSwipeMenuRemovesTheFillUp() {
        // A second full fill-up at 1500 km, dated now, so the list starts with two rows.
        helper.insertZTB_FUEL(fuel(System.currentTimeMillis(), 1500, 40, 2));
        openFuelsTab();
        assertEquals(2, list().getAdapter().getItemCount());
        fuels.requireView().findViewById(R.id.fuelsedit_iv).performClick();  // each row shows its delete button
        // The first laid-out row is the newer fill-up; after deleting it, the one left is the 1000
        // km fill-up.
        View row = list().getChildAt(0);
        row.findViewById(R.id.fuelsdelete_iv).performClick();                // which opens the row's swipe menu
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        // Idling with a one-second window lets work delayed by up to that long run before the
        // database and list are checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Only the 40 L at 1.5 is left, so the total drops from $140 to $60.
        assertEquals(1, helper.queryZTB_FUEL(1).size());
        assertEquals(1000, helper.queryZTB_FUEL(1).get(0).getZODOMETER(), 0);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("$60.00", text(R.id.allcost_tv));
    }
}
