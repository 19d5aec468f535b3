/*
 * Robolectric tests drive AddServiceActivity and the ServicesTypeActivity it opens, against a
 * fresh database per test. A test either starts a new service ("From" 0) or edits one that
 * splitService() stores as 30 on type 1 and 20 on type 2 ("From" 1 with its key). It walks the
 * editor and the type screen with the public static helpers, which AddRepairActivityTest also
 * uses. It then checks the stored service, split rows, reminders and reward count. The type screen
 * is built from the intent the editor started while the editor is paused, and the editor is
 * resumed only after the type screen finishes.
 */
package com.velrevio.autoexpense.ui.activity.serviceactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_REMINDER;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE;
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Adding and editing a service through AddServiceActivity and the type screen it opens. */
@RunWith(RobolectricTestRunner.class)
public class AddServiceActivityTest {
    /**
     * Read after the activities finish, to check what they stored.
     */
    private MySqliteOpenHelper db;

    @Before
    public void setUp() throws Exception {
        db = TestDb.fresh();
    }

    @Test
    public void serviceSplitOverTwoTypesIsSavedWithItsSplitsAndReminders() throws Exception {
        // "From" 0 with key 0 starts a new service, and the editor already holds a key for it; the
        // cancel test finds that row before any save.
        ActivityController<AddServiceActivity> add = open(0, 0);
        int pk = add.get().getZ_PK();

        // Split over the first two types of the list, 30 and 20
        ActivityController<ServicesTypeActivity> types = openTypes(add);
        // The split side comes first; rows 0 and 1 are service types 1 and 2, as the stored
        // amounts below show.
        split(types.get());
        amount(types.get(), 0, "30");
        amount(types.get(), 1, "20");
        types.get().findViewById(R.id.back_llayout).performClick();
        assertTrue(types.get().isFinishing());

        add.resume();
        AddServiceActivity a = add.get();
        // The editor lists the split's type names joined by ", ".
        assertEquals("Air Conditioning Filter, Air Filter", text(a, R.id.typename_tv));
        // The cost field is locked while the cost comes from the split amounts.
        assertFalse(a.findViewById(R.id.cost_et).isEnabled());
        ((EditText) a.findViewById(R.id.odometer_et)).setText("1200");
        a.findViewById(R.id.save_tv).performClick();

        assertTrue(a.isFinishing());
        // A new service finishes with result code 2.
        assertEquals(2, shadowOf(a).getResultCode());
        ZTB_SERVICE service = db.queryZTB_SERVICE(pk);
        assertEquals(1, service.getZSPLITTYPE());
        // The stored cost is 30 + 20 = 50.
        assertEquals(50, service.getZCOST(), 1e-9);
        assertEquals(1200, service.getZODOMETER(), 0);
        assertEquals(Map.of(1, 30.0, 2, 20.0), splitAmounts(pk));
        // each type got its reminder, counted from this service
        ArrayList<ZTB_REMINDER> reminders = db.queryZTB_REMINDER(service.getZREL_AUTO());
        assertEquals(2, reminders.size());
        for (ZTB_REMINDER reminder : reminders) {
            assertEquals(pk, (int) reminder.getZREL_LASTSERVICE());
        }
        // one free record used
        assertEquals(49, a.msharedPreferences.getInt("Reward_Remaining", 50));
    }

    @Test
    public void editChangesTheSplit() throws Exception {
        int pk = splitService(30, 20);

        ActivityController<AddServiceActivity> edit = open(1, pk);
        // Trailing zeros after the decimal point are stripped, so "$50.00" and "$50" both compare
        // as "50".
        assertEquals("50", ((EditText) edit.get().findViewById(R.id.cost_et)).getText().toString().replace("$", "").replaceAll("\\.0+$", ""));
        ActivityController<ServicesTypeActivity> types = openTypes(edit);
        // the type screen opens on the split, with the stored amounts; 30 becomes 45
        amount(types.get(), 0, "45");
        types.get().findViewById(R.id.back_llayout).performClick();
        edit.resume();
        // Save runs with the split as it was left on the type screen.
        edit.get().findViewById(R.id.save_tv).performClick();

        assertTrue(edit.get().isFinishing());
        // The new cost is 45 + 20 = 65.
        assertEquals(65, db.queryZTB_SERVICE(pk).getZCOST(), 1e-9);
        List<ZTB_SPLITTYPE> splits = db.queryZTB_SPLITTYPE("ZREL_SERVICE", pk);
        assertEquals(2, splits.size());
        double sum = 0;
        for (ZTB_SPLITTYPE split : splits) {
            sum += split.getZAMOUNT();
            if (split.getZREL_SERVICETYPE() == 1) {
                assertEquals(45, split.getZAMOUNT(), 1e-9);
            }
        }
        // The two splits still add up to the service's cost.
        assertEquals(65, sum, 1e-9);
        // an edit is no new record
        assertEquals(Activity.RESULT_CANCELED, shadowOf(edit.get()).getResultCode());
    }

    @Test
    public void splitIsKeptWhenATypeIsAddedFromTheTypeScreen() throws Exception {
        ActivityController<AddServiceActivity> add = open(0, 0);
        int pk = add.get().getZ_PK();
        ActivityController<ServicesTypeActivity> types = openTypes(add);
        split(types.get());
        amount(types.get(), 0, "30");
        amount(types.get(), 1, "20");

        // the new type comes first in the list, one row above the two chosen ones
        addType(types, "Tyres");
        RecyclerView rows = types.get().findViewById(R.id.typeback_rv);
        assertEquals("Tyres", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.typeitemname_tv)).getText().toString());
        // Nothing saves from the editor after this, so the cost and splits checked below are what
        // the type screen wrote when it was left.
        types.get().findViewById(R.id.back_llayout).performClick();

        assertTrue(types.get().isFinishing());
        assertEquals(50, db.queryZTB_SERVICE(pk).getZCOST(), 1e-9);
        assertEquals(Map.of(1, 30.0, 2, 20.0), splitAmounts(pk));
    }

    @Test
    public void splitTypeBelowTheShownRowsStaysWhenTheTypeScreenIsLeft() throws Exception {
        int pk = splitService(30, 20);
        // the 20 goes to the type listed last, below the rows the type screen draws at first
        List<ZTB_SERVICETYPE> serviceTypes = db.queryZTB_SERVICETYPE();
        // The key of the last type in the list the database returns.
        int last = serviceTypes.get(serviceTypes.size() - 1).getZ_PK();
        for (ZTB_SPLITTYPE split : db.queryZTB_SPLITTYPE("ZREL_SERVICE", pk)) {
            if (split.getZREL_SERVICETYPE() == 2) {
                split.setZREL_SERVICETYPE(last);
                // Only the stored split is moved; the service still costs 50.
                db.updateZTB_SPLITTYPE(split);
            }
        }

        ActivityController<ServicesTypeActivity> types = openTypes(open(1, pk));
        // The screen is left at once, so the moved row is never drawn.
        types.get().findViewById(R.id.back_llayout).performClick();

        assertTrue(types.get().isFinishing());
        assertEquals(50, db.queryZTB_SERVICE(pk).getZCOST(), 1e-9);
        // Both splits are kept, the second under the last type's key.
        assertEquals(Map.of(1, 30.0, last, 20.0), splitAmounts(pk));
    }

    @Test
    public void editedSplitAmountStaysWhenItsRowIsScrolledAwayAndBack() throws Exception {
        int pk = splitService(30, 20);
        ActivityController<ServicesTypeActivity> types = openTypes(open(1, pk));
        amount(types.get(), 0, "45");
        RecyclerView rows = types.get().findViewById(R.id.typeback_rv);
        // Scrolling to the last row and back makes the RecyclerView rebind row 0, so the 45 must
        // come from the adapter's data rather than the old view.
        scrollTo(rows, rows.getAdapter().getItemCount() - 1);
        scrollTo(rows, 0);
        types.get().findViewById(R.id.back_llayout).performClick();

        assertEquals(Map.of(1, 45.0, 2, 20.0), splitAmounts(pk));
    }

    private static void scrollTo(RecyclerView rows, int position) {
        rows.scrollToPosition(position);
        // Robolectric does not lay views out by itself; measuring at the current size and laying
        // out in place makes the RecyclerView bind rows for the new position.
        rows.measure(View.MeasureSpec.makeMeasureSpec(rows.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(rows.getHeight(), View.MeasureSpec.EXACTLY));
        rows.layout(rows.getLeft(), rows.getTop(), rows.getRight(), rows.getBottom());
    }

    @Test
    public void typedNicknameStaysWhenATypeIsAddedFromTheTypeScreen() throws Exception {
        int pk = splitService(30, 20);
        ZTB_SERVICE service = db.queryZTB_SERVICE(pk);
        service.setZNICKNAME("Old");
        db.updateZTB_SERVICE(service);
        ActivityController<ServicesTypeActivity> types = openTypes(open(1, pk));
        ((EditText) types.get().findViewById(R.id.nickname_et)).setText("Spring check");

        addType(types, "Tyres");
        types.get().findViewById(R.id.back_llayout).performClick();

        // Leaving the type screen stored the typed nickname in place of "Old".
        assertEquals("Spring check", db.queryZTB_SERVICE(pk).getZNICKNAME());
    }

    /** The type screen's add button, a type saved on the page it opens, and back to the type screen. */
    private static void addType(ActivityController<ServicesTypeActivity> types, String name) {
        // The add button starts AddServicesTypeActivity, and the type screen is paused while that
        // page is on top.
        types.get().findViewById(R.id.addservicestype_iv).performClick();
        Intent addIntent = shadowOf(types.get()).getNextStartedActivity();
        types.pause();
        AddServicesTypeActivity newType = Robolectric.buildActivity(AddServicesTypeActivity.class, addIntent).setup().get();
        ((EditText) newType.findViewById(R.id.typename_et)).setText(name);
        ((EditText) newType.findViewById(R.id.servicemonths_et)).setText("6");
        newType.findViewById(R.id.save_tv).performClick();
        assertTrue(newType.isFinishing());
        // The new page's result code and intent reach the type screen as that activity's result;
        // the screen is then resumed and the looper drained.
        shadowOf(types.get()).receiveResult(addIntent, shadowOf(newType).getResultCode(), shadowOf(newType).getResultIntent());
        types.resume();
        idle();
    }

    @Test
    public void serviceWithoutTypeIsRefusedAndCancelDropsTheNewRow() throws Exception {
        ActivityController<AddServiceActivity> add = open(0, 0);
        AddServiceActivity a = add.get();
        int pk = a.getZ_PK();
        ((EditText) a.findViewById(R.id.odometer_et)).setText("1200");
        a.findViewById(R.id.save_tv).performClick();

        // Save without a type keeps the editor open and shows a dialog with the empty-type
        // message.
        assertFalse(a.isFinishing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(R.id.dialogessage_tv);
        assertEquals(a.getString(R.string.ServiceTypecannotbeempty), message.getText().toString());
        // The new row already exists but still has no type.
        assertEquals(0, db.queryZTB_SERVICE(pk).getZREL_SERVICETYPE());

        a.findViewById(R.id.cancel_tv).performClick();
        assertTrue(a.isFinishing());
        // Cancel deletes the new row, and the reward count stays at its default of 50.
        assertEquals(null, db.queryZTB_SERVICE(pk));
        assertEquals(50, a.msharedPreferences.getInt("Reward_Remaining", 50));
    }

    @Test
    public void cancelledGalleryPickKeepsTheStoredReceipt() throws Exception {
        int pk = splitService(30, 20);
        ZTB_SERVICE service = db.queryZTB_SERVICE(pk);
        service.setZRECEIPTIMAGENAME("receipt1");
        db.updateZTB_SERVICE(service);
        // A 4×4 JPEG under the app's databases/icons_local folder, named after the stored receipt.
        File receipt = new File(TestDb.APP_DIR, "databases/icons_local/receipt1.p");
        receipt.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(receipt)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        ActivityController<AddServiceActivity> edit = open(1, pk);
        AddServiceActivity a = edit.get();
        // With the read permission granted, the photo tap starts an activity for result, which the
        // test then answers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.photo_iv).performClick();
        // the user leaves the gallery without picking
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        a.findViewById(R.id.save_tv).performClick();

        assertTrue(a.isFinishing());
        assertEquals("receipt1", db.queryZTB_SERVICE(pk).getZRECEIPTIMAGENAME());
        // The cancelled pick neither renames nor deletes the stored file.
        assertTrue(receipt.exists());
    }

    @Test
    public void typedCostStaysWhenTheGalleryIsLeft() {
        ActivityController<AddServiceActivity> add = open(0, 0);
        AddServiceActivity a = add.get();
        ((EditText) a.findViewById(R.id.cost_et)).setText("80");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.findViewById(R.id.photo_iv).performClick();
        // The editor is paused while the gallery is on top and resumed after the result arrives,
        // the order in which Android delivers it.
        add.pause();
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        add.resume();

        // The typed 80 survives the round trip, shown as "$80".
        assertEquals("$80", text(a, R.id.cost_et));
    }

    @Test
    public void splitWhoseSecondTypeHasTheOnlyReminderGetsOneReminderPerType() throws Exception {
        int pk = splitService(30, 20);
        ZTB_REMINDER reminder = new ZTB_REMINDER();
        reminder.setZREL_AUTO(1);
        reminder.setZREL_SERVICETYPE(2);
        // Type 2 already has a reminder, due 90 days on in the stored time's seconds.
        reminder.setZREMINDERTIME(StorageTime.getSaveTime(System.currentTimeMillis()) + 90 * 86_400.0);
        db.insertZTB_REMINDER(reminder);

        ActivityController<AddServiceActivity> edit = open(1, pk);
        edit.get().findViewById(R.id.save_tv).performClick();

        assertTrue(edit.get().isFinishing());
        List<Integer> types = new ArrayList<>();
        for (ZTB_REMINDER stored : db.queryZTB_REMINDER(1)) {
            types.add(stored.getZREL_SERVICETYPE());
            assertEquals(pk, (int) stored.getZREL_LASTSERVICE());
        }
        Collections.sort(types);
        assertEquals(Arrays.asList(1, 2), types); // type 1's added, type 2's moved to this service
    }

    /** A service of the current auto split over types 1 and 2, as the type screen stores it. */
    private int splitService(double first, double second) {
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(1);
        service.setZSPLITTYPE(1);
        // The service cost is the sum of the two amounts.
        service.setZCOST(first + second);
        service.setZODOMETER(1000);
        service.setZDATE(StorageTime.getSaveTime(System.currentTimeMillis()));
        int pk = (int) db.insertZTB_SERVICE(service);
        double[] amounts = {first, second};
        for (int i = 0; i < 2; i++) {
            ZTB_SPLITTYPE split = new ZTB_SPLITTYPE();
            split.setZREL_SERVICE(pk);
            // Split i goes to service type i + 1, so the first amount lands on type 1.
            split.setZREL_SERVICETYPE(i + 1);
            split.setZAMOUNT(amounts[i]);
            split.setZATTRIBUTE(String.valueOf(amounts[i]));
            split.setZATTRIBUTE1("0.0");
            db.insertZTB_SPLITTYPE(split);
        }
        return pk;
    }

    /** The stored split amounts of a service, by type. */
    private HashMap<Integer, Double> splitAmounts(int pk) {
        HashMap<Integer, Double> amounts = new HashMap<>();
        for (ZTB_SPLITTYPE split : db.queryZTB_SPLITTYPE("ZREL_SERVICE", pk)) {
            // The map is keyed by type, so a second split of the same type would replace the
            // first; the tests compare the whole map.
            amounts.put(split.getZREL_SERVICETYPE(), split.getZAMOUNT());
        }
        return amounts;
    }

    private ActivityController<AddServiceActivity> open(int from, int pk) {
        // "From" 0 with key 0 makes a new service, and "From" 1 with a stored key edits it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddServiceActivity.class)
                .putExtra("From", from).putExtra("Z_PK", pk);
        return Robolectric.buildActivity(AddServiceActivity.class, intent).setup();
    }

    /** Taps the type row and opens the screen it asks for; the editor is paused meanwhile. */
    public static <T extends Activity> ActivityController<ServicesTypeActivity> openTypes(ActivityController<T> editor) {
        editor.get().findViewById(R.id.type_llayout).performClick();
        // The intent the editor started is reused as it is, so the type screen gets its extras.
        Intent next = shadowOf(editor.get()).getNextStartedActivity();
        assertEquals(ServicesTypeActivity.class.getName(), next.getComponent().getClassName());
        // The editor is paused before the type screen is built, as when one activity covers
        // another.
        editor.pause();
        ActivityController<ServicesTypeActivity> types = Robolectric.buildActivity(ServicesTypeActivity.class, next).setup();
        idle();
        return types;
    }

    /** Turns the type screen to its split side. */
    public static void split(ServicesTypeActivity types) throws InterruptedException {
        types.findViewById(R.id.splitetype_tv).performClick();
        // Real time passes and then the queued main-looper tasks run, so the split side is in
        // place before any amount is typed.
        Thread.sleep(400);
        idle();
    }

    /** Selects the type row (when not selected yet) and types its first amount. */
    public static void amount(ServicesTypeActivity types, int row, String amount) {
        RecyclerView rv = types.findViewById(R.id.typeback_rv);
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so only
        // drawn rows can be used.
        View item = rv.findViewHolderForAdapterPosition(row).itemView;
        EditText et = item.findViewById(R.id.typecheckitem_et);
        // A row's amount field is hidden until the row is selected; rows of a stored split open
        // selected, so edits skip the click.
        if (et.getVisibility() != View.VISIBLE) {
            item.findViewById(R.id.typecheckitem_iv).performClick();
        }
        et.setText(amount);
        // Lets work posted by the text change run before the caller goes on.
        idle();
    }

    /**
     * Text of a TextView looked up by id; AddRepairActivityTest reads its fields through it as
     * well.
     */
    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        // Drains the main looper; it is public so the repair tests can use it too.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
