/*
 * Checks that the services tab follows the auto chosen on the home tab, even when that tab was
 * already shown before the switch. A fresh database gets one 35.50 service for auto 1 and a second
 * auto, Van, with a euro currency. The services total is read from the fragment's cost text before
 * and after the switch.
 */
package com.velrevio.autoexpense.ui.activity.homeactivity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The main screen's tabs follow the current auto. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void aTabShownBeforeTheAutoIsSwitchedShowsTheNewAutosRecords() throws Exception {
        MySqliteOpenHelper helper = TestDb.fresh();
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(1);
        service.setZREL_SERVICETYPE(12);
        service.setZDATE(StorageTime.getSaveTime(System.currentTimeMillis()));
        service.setZODOMETER(1500);
        service.setZCOST(35.5);
        helper.insertZTB_SERVICE(service);
        ZTB_AUTO second = new ZTB_AUTO();
        second.setZAUTONAME("Van");
        second.setZDISPLAYORDER(2);
        // The later total shows the € sign taken from this value.
        second.setZCURRENCY("EUR--Euro--€");
        helper.insertZTB_AUTO(second);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        tap(main, R.id.services_llayout);
        // Auto 1 shows its single service total with a dollar sign.
        assertEquals("$35.50", servicesTotal(main));

        tap(main, R.id.home_llayout);
        main.homeFragment.getView().findViewById(R.id.autoname_llayout).performClick();
        ((ListView) main.homeFragment.getDialogView().findViewById(R.id.autoname_lv)).performItemClick(null, 0, 0);
        tap(main, R.id.services_llayout);

        // The Van has no services, so its total is zero in its own currency.
        assertEquals("€0.00", servicesTotal(main));
    }

    private static void tap(MainActivity main, int tab) {
        main.findViewById(tab).performClick();
        // Runs pending main-looper tasks so the tab switch is done before its views are read.
        ShadowLooper.idleMainLooper();
    }

    private static String servicesTotal(MainActivity main) {
        return ((TextView) main.servicesFragment.getView().findViewById(R.id.cost_tv)).getText().toString();
    }
}
