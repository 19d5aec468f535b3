package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_REPAIR;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity.editimportdataactivity.EditImportServiceActivity;
import com.velrevio.autoexpense.utils.ParsePlistUtils;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Import CSV: each file is uploaded to the Wi-Fi page (a real HTTP POST to the server the screen
 * runs on loopback) and read by ImportDataActivity inside one transaction.
 */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {
    /**
     * Tests read imported rows through this helper and use inTransaction to check that the
     * import's transaction was closed.
     */
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
        // deliver asserts that the served address starts with this host.
        System.setProperty("autoexpense.wifi.host", "127.0.0.1");
    }

    @After
    public void tearDown() {
        System.clearProperty("autoexpense.wifi.host");
    }

    @Test
    public void fuelRowsOverWifiLandOnDone() throws Exception {
        // Three rows are readable; the fourth has odometer "abc" and is expected to go to
        // errorDataList instead.
        ImportDataActivity activity = deliver(R.id.fuel_tv,
                "Date,Remaining,Odometer,Fuel,Price,Cost,Fuel Type,Tank,Note\n"
                        + day(2023, 3, 5) + ",0,1000,10,1.5,15,Gasoline,full,first\n"
                        + day(2023, 3, 20) + ",2,1300,9,1.6,14.4,Diesel,partial,second\n"
                        + day(2023, 3, 28) + ",0,1600,12,1.5,18,Diesel,1,third\n"
                        + day(2023, 4, 2) + ",0,abc,10,1.5,15,Gasoline,1,bad odometer\n");
        assertEquals(3, activity.dataList.size());
        assertEquals(1, activity.errorDataList.size());

        activity.findViewById(R.id.done_tv).performClick();

        assertTrue(activity.isFinishing());
        assertFalse(db.inTransaction());
        ArrayList<ZTB_FUEL> fuels = db.queryZTB_FUEL(1);
        assertEquals(3, fuels.size());
        assertEquals(1600, db.queryZTB_AUTO().get(0).getZODOMETER(), 0); // the auto reads the highest one
        ArrayList<ZTB_FUELTYPE> types = db.queryZTB_FUELTYPE();
        assertEquals(2, types.size()); // Gasoline and one Diesel, though two rows name it
        // The query order of the types is not relied on, so Diesel's key is picked by name.
        int diesel = types.get(0).getZTYPENAME().equals("Diesel") ? types.get(0).getZ_PK() : types.get(1).getZ_PK();
        for (ZTB_FUEL fuel : fuels) {
            if (fuel.getZODOMETER() == 1300) {
                assertEquals(diesel, fuel.getZREL_FUELTYPE());
                assertEquals(9, fuel.getZFUELCHARGE(), 1e-9);
                assertEquals("second", fuel.getZNOTESTRING());
            } else if (fuel.getZODOMETER() == 1000) {
                assertEquals(1, fuel.getZTANKSTATUS());
            } else {
                assertEquals(diesel, fuel.getZREL_FUELTYPE());
            }
        }
    }

    @Test
    public void deleteLeavesTheDatabaseAsItWas() throws Exception {
        // Counted before the import, so the last assert can show that delete also removes any
        // service types the import added.
        int types = db.queryZTB_SERVICETYPE().size();
        ImportDataActivity activity = deliver(R.id.service_tv,
                "Date,Odometer,Service Type,Cost,Note\n"
                        + day(2023, 3, 5) + ",1000,Air Filter,30,a\n"
                        + day(2023, 3, 9) + ",1100,Wash everything,20,unknown type\n");
        // A service row is already in the database before done is tapped, which is what delete
        // must undo.
        assertEquals(1, db.queryZTB_SERVICE(1, "ZDATE", 0).size());

        activity.findViewById(R.id.delete_llayout).performClick();
        // Delete first shows deleteDialog, and its right button confirms.
        activity.deleteDialog.getRightTv().performClick();

        assertTrue(activity.isFinishing());
        assertFalse(db.inTransaction());
        assertEquals(0, db.queryZTB_SERVICE(1, "ZDATE", 0).size());
        assertEquals(types, db.queryZTB_SERVICETYPE().size());
    }

    @Test
    public void unsuitableRowFixedInItsEditorLands() throws Exception {
        // The second row has the odometer "12x" and the third has the cost "2x", so both are
        // expected among the unsuitable rows.
        ImportDataActivity activity = deliver(R.id.service_tv,
                "Date,Odometer,Service Type,Cost,Note\n"
                        + day(2023, 3, 5) + ",1000,Air Filter,30,good\n"
                        + day(2023, 3, 9) + ",12x,Antifreeze,20,fix me\n"
                        + day(2023, 3, 12) + ",1200,Antifreeze,2x,bad cost\n");
        // Switches the list to the unsuitable rows; idling lets the list rebind before row 0 is
        // tapped.
        activity.findViewById(R.id.unsuitable_tv).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        rowView(activity.findViewById(R.id.import_srv), 0).performClick();

        // The row tap starts the editor for a result, and that intent is replayed into a real
        // EditImportServiceActivity.
        Intent editIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        EditImportServiceActivity editor = Robolectric.buildActivity(EditImportServiceActivity.class, editIntent).setup().get();
        ((EditText) editor.findViewById(R.id.odometer_et)).setText("1100");
        editor.findViewById(R.id.save_tv).performClick();
        assertTrue(editor.isFinishing());
        // Feeding the editor's result back moves the fixed row from one list to the other:
        // dataList goes from 1 to 2 and errorDataList from 2 to 1.
        shadowOf(activity).receiveResult(editIntent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(2, activity.dataList.size());
        assertEquals(1, activity.errorDataList.size());
        // the row left takes the fixed row's cells: its valid odometer is not red
        assertNull(rowView(activity.findViewById(R.id.import_srv), 0).findViewById(R.id.odomter_tv).getBackground());
        activity.findViewById(R.id.done_tv).performClick();

        ArrayList<ZTB_SERVICE> services = db.queryZTB_SERVICE(1, "ZDATE", 0);
        assertEquals(2, services.size());
        // The order of the queried rows is not relied on, so the fixed row is found by its
        // odometer.
        ZTB_SERVICE fixed = services.get(0).getZODOMETER() == 1100 ? services.get(0) : services.get(1);
        assertEquals(1100, fixed.getZODOMETER(), 0);
        // Only the odometer was edited, so the cost 20, the note and the type must come from the
        // original cells.
        assertEquals(20, fixed.getZCOST(), 1e-9);
        assertEquals("fix me", fixed.getZNOTESTRING());
        assertEquals("Antifreeze", db.queryZTB_SERVICETYPE(fixed.getZREL_SERVICETYPE()).getZTYPENAME());
    }

    @Test
    public void addedCustomFormatReadsAFileAndCanBeDeleted() throws Exception {
        ImportActivity start = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // The date format row opens DateFormatActivity, which is then built from the recorded
        // intent.
        start.findViewById(R.id.dateformat_llayout).performClick();
        ActivityController<DateFormatActivity> formats =
                Robolectric.buildActivity(DateFormatActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        assertEquals(20, formats.get().getCurrentDateList().size()); // the system formats
        formats.get().findViewById(R.id.addformat_iv).performClick();
        CustomFormatActivity custom = Robolectric.buildActivity(CustomFormatActivity.class,
                shadowOf(formats.get()).getNextStartedActivity()).setup().get();
        RecyclerView rows = custom.findViewById(R.id.customformat_srv);
        pick(custom, rows, 1, 3, 5); // Month: MMMM, then "-"
        pick(custom, rows, 2, 1, 5); // Day: dd, then "-"
        custom.findViewById(R.id.save_tv).performClick();
        assertTrue(custom.isFinishing());

        formats.pause().resume(); // back on the list
        // The asserts after this expect the new custom format first in the list, with dateType 1,
        // and its preview made from this sample time.
        long now = formats.get().getCurrentData();
        assertEquals(21, formats.get().getCurrentDateList().size());
        assertEquals(1, formats.get().getCurrentDateList().get(0).getDateType());
        // The picks give month and day joined by "-", and the expected preview then ends with
        // "-yyyy".
        assertEquals(new SimpleDateFormat("MMMM-dd-yyyy", Locale.getDefault()).format(now),
                formats.get().getCurrentDateList().get(0).getDateString());

        // Only the first row matches the new format, since "5th" is not a two-digit day, so one
        // row is expected in dataList; the odometer cells are left empty.
        ImportDataActivity activity = deliver(R.id.other_tv,
                "Date,Odometer,Other Type,Cost,Note\n"
                        + "March-05-2023,,Insurance,300,custom date\n"
                        + "March-5th-2023,,Insurance,40,no format reads this\n");
        assertEquals(1, activity.dataList.size());
        activity.findViewById(R.id.done_tv).performClick();
        ZTB_OTHER other = db.queryZTB_OTHER(1, "ZDATE", 0).get(0);
        // GregorianCalendar months count from zero, so (2023, 2, 5) is 5 March 2023 at local
        // midnight; StorageTime.getTime turns the stored ZDATE back into millis for the
        // comparison.
        assertEquals(new GregorianCalendar(2023, 2, 5).getTimeInMillis(), StorageTime.getTime(other.getZDATE()));

        SwipeRecyclerView list = formats.get().findViewById(R.id.format_srv);
        // Opens row 0's swipe menu and idles so the menu is in place; the first child of
        // swipe_right is tapped as delete.
        list.smoothOpenRightMenu(0);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) itemView(list, 0).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        assertEquals(0, db.queryZTB_DATEFORMATCUSTOM().size());
        // With the custom format gone, the first entry is a system format again, with dateType 0.
        assertEquals(0, formats.get().getCurrentDateList().get(0).getDateType());
    }

    @Test
    public void swipeDeletedRowIsNotWrittenOnDone() throws Exception {
        ImportDataActivity activity = deliver(R.id.repair_tv,
                "Date,Odometer,Repair Type,Cost,Note\n"
                        + day(2023, 3, 5) + ",1000,Brakes,120,keep\n"
                        + day(2023, 3, 9) + ",1100,Brakes,80,drop\n");
        SwipeRecyclerView list = activity.findViewById(R.id.import_srv);
        // The order of dataList is not relied on, so the row with cost 80 is found first.
        int drop = activity.dataList.get(0).getZCOST() == 80 ? 0 : 1;
        list.smoothOpenRightMenu(drop);
        shadowOf(Looper.getMainLooper()).idle();
        ((ViewGroup) itemView(list, drop).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        activity.findViewById(R.id.done_tv).performClick();

        ArrayList<ZTB_REPAIR> repairs = db.queryZTB_REPAIR(1, "ZDATE", 0);
        assertEquals(1, repairs.size());
        assertEquals("keep", repairs.get(0).getZNOTESTRING());
    }

    @Test
    public void fuelRowWithOnlyACostDoesNotTakeThePreviousRowsVolume() throws Exception {
        ImportDataActivity activity = deliver(R.id.fuel_tv,
                "Date,Remaining,Odometer,Fuel,Price,Cost,Fuel Type,Tank,Note\n"
                        + day(2023, 3, 5) + ",0,1000,10,1.5,15,Gasoline,full,first\n"
                        + day(2023, 3, 20) + ",0,1300,,,14,Gasoline,full,cost only\n");
        assertEquals(2, activity.dataList.size());
        // The cost-only row is found by its odometer, because the order of dataList is not relied
        // on.
        ZTB_FUEL costOnly = (ZTB_FUEL) activity.dataList.get(activity.dataList.get(0).getZODOMETER() == 1300 ? 0 : 1);
        assertEquals(1300, costOnly.getZODOMETER(), 0);
        assertEquals(14, costOnly.getZCOST(), 1e-9);
        assertEquals(0, costOnly.getZFUELCHARGE(), 1e-9); // not the first row's 10
    }

    @Test
    public void energyRowsLandOnDone() throws Exception {
        // The fuel tab's header then takes Reading and Battery columns in place of Fuel and Tank.
        electricAuto();
        // With 60 kWh, the first row's reading 48 is 48/60 = 80%, which matches its Battery cell;
        // the second row's 30 is 50%, so only one row is expected to pass.
        ImportDataActivity activity = deliver(R.id.fuel_tv,
                "Date,Odometer,Reading,Price,Cost,Battery,Note\n"
                        + day(2023, 3, 5) + ",500,48,0.3,14.4,80%,charged\n"
                        + day(2023, 3, 9) + ",700,30,0.3,9,80%,reading is no 80% of 60\n");
        assertEquals(1, activity.dataList.size());
        activity.findViewById(R.id.done_tv).performClick();

        ArrayList<ZTB_FUEL> charges = db.queryZTB_FUEL(1);
        assertEquals(1, charges.size());
        // The reading is stored in ZREL_ZFUELCHARGE and the battery percentage 80 in ZREMAINING.
        assertEquals(48, charges.get(0).getZREL_ZFUELCHARGE(), 1e-9);
        assertEquals(80, charges.get(0).getZREMAINING(), 1e-9);
        assertEquals("charged", charges.get(0).getZNOTESTRING());
    }

    @Test
    public void energyRowWithoutAPriceIsListedAsUnsuitable() throws Exception {
        electricAuto();
        ImportDataActivity activity = deliver(R.id.fuel_tv,
                "Date,Odometer,Reading,Price,Cost,Battery,Note\n"
                        + day(2023, 3, 5) + ",500,48,,14.4,80%,no price\n");
        assertEquals(0, activity.dataList.size());
        assertEquals(1, activity.errorDataList.size());
    }

    @Test
    public void fileWithoutReadableRowsGivesTheMessage() throws Exception {
        // The cells are split by semicolons rather than commas, so no row is read; the asserts
        // expect an empty dataList and errorDialog to be showing.
        ImportDataActivity activity = deliver(R.id.service_tv, "Date;Odometer;Service Type;Cost;Note\n3/5/23;1000;Air Filter;30;a\n");
        assertTrue(activity.errorDialog.isShowing());
        assertEquals(String.format(activity.getString(R.string.Therearesetsofdatathatcannotberecognizedasitslistisnotenough), "2"),
                activity.errorDialog.getContentTv().getText().toString());
        assertEquals(0, activity.dataList.size());
    }

    /**
     * Settings → Import: picks Wi-Fi and the record tab, taps add, uploads csv to the page the
     * Wi-Fi screen serves and returns the screen it hands the file on to.
     */
    private ImportDataActivity deliver(int tab, String csv) throws Exception {
        ImportActivity start = Robolectric.buildActivity(ImportActivity.class).setup().get();
        // The Wi-Fi source and the record tab are selected before add, and add starts
        // WifiImportActivity.
        start.findViewById(R.id.wifi_tv).performClick();
        start.findViewById(tab).performClick();
        start.findViewById(R.id.addtype_iv).performClick();
        Intent intent = shadowOf(start).getNextStartedActivity();
        ActivityController<WifiImportActivity> wifi = Robolectric.buildActivity(WifiImportActivity.class, intent).setup();
        String address = ((TextView) wifi.get().findViewById(R.id.address_tv)).getText().toString();
        assertTrue(address.startsWith("http://127.0.0.1:"));
        // A GET without a body must return the upload page, which holds a multipart form.
        assertTrue(request(address, null).contains("multipart/form-data"));

        request(address, csv.getBytes(StandardCharsets.UTF_8));
        // Idling lets the upload's handoff run on the main looper, where the Wi-Fi screen starts
        // ImportDataActivity and finishes.
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(wifi.get()).getNextStartedActivity();
        assertEquals(ImportDataActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(csv, next.getStringExtra("content"));
        assertTrue(wifi.get().isFinishing());
        wifi.pause().stop().destroy();
        // every start is also kept in the for-result list: drop these two
        shadowOf(start).getNextStartedActivityForResult();
        shadowOf(start).getNextStartedActivityForResult();
        // Built from the intent the Wi-Fi screen started, so the activity parses exactly the
        // posted text.
        return Robolectric.buildActivity(ImportDataActivity.class, next).setup().get();
    }

    /** Makes the auto electric with a 60 kWh battery, so the fuel tab imports charges. */
    private void electricAuto() {
        ZTB_AUTO auto = db.queryZTB_AUTO().get(0);
        // Both attributes are written as plist numbers through ParsePlistUtils before the auto is
        // updated.
        auto.setZATTRIBUTE1(new ParsePlistUtils().putPlistNum("0"));
        auto.setZATTRIBUTE2(new ParsePlistUtils().putPlistNum("60"));
        db.updateZTB_AUTO(auto);
    }

    /** GET the page, or POST file as the form's "file" part. */
    private static String request(String address, byte[] file) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        // Without a file the connection stays a plain GET.
        if (file != null) {
            // The boundary string must not appear as a line in the uploaded CSV; the test data
            // never contain it.
            String boundary = "----csvboundary";
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Sends one part named "file" with filename import.csv and type text/csv; the
            // multipart headers need CRLF line ends and a blank line before the content.
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"import.csv\"\r\n"
                    + "Content-Type: text/csv\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            body.write(file);
            // The closing delimiter is the boundary followed by "--".
            body.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            // The body is fully buffered, so its exact length is sent up front rather than in
            // chunks.
            connection.setFixedLengthStreamingMode(body.size());
            try (OutputStream out = connection.getOutputStream()) {
                body.writeTo(out);
            }
        }
        // getResponseCode sends the request if it has not gone yet; both the GET and the POST must
        // answer 200.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps a part's row, turns the popup's wheels to the style and connector rows, taps OK. */
    private static void pick(CustomFormatActivity custom, RecyclerView rows, int position, int style, int connector) {
        // Idles first so the rows are bound before one is tapped.
        shadowOf(Looper.getMainLooper()).idle();
        itemView(rows, position).performClick();
        // The wheels are set directly to the style and connector positions rather than scrolled.
        custom.styleLoopView.setCurrentPosition(style);
        custom.connectorLoopView.setCurrentPosition(connector);
        // Tapping dismiss_llayout in the popup is the OK that applies the picked style and
        // connector.
        custom.popupWindow.getContentView().findViewById(R.id.dismiss_llayout).performClick();
    }

    private static View itemView(RecyclerView list, int position) {
        // The exact width and a height capped at 1920 let the list size to its content; after
        // layout, findViewHolderForAdapterPosition finds the rows that fit, and for a row outside
        // the laid-out height it returns null and the call fails.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row's own view inside the swipe-menu frame SwipeRecyclerView puts around it. */
    private static View rowView(RecyclerView list, int position) {
        // swipe_content holds the row's own view as its first child.
        return ((ViewGroup) itemView(list, position).findViewById(R.id.swipe_content)).getChildAt(0);
    }

    /** A date as the first system format (DateFormat.SHORT of the default locale) writes it. */
    private static String day(int year, int month, int dayOfMonth) {
        // The month is shifted because GregorianCalendar counts months from zero, so day(2023, 3,
        // 5) is 5 March 2023 written in the default locale's short style.
        return DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault())
                .format(new GregorianCalendar(year, month - 1, dayOfMonth).getTime());
    }
}
