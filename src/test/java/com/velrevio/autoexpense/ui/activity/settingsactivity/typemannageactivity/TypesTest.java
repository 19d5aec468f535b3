/*
 * Drives the four type lists (fuel, service, repair and other) through SettingsPath, which starts
 * the app, opens Settings and then the chosen list. Each test seeds records tied to a type, adds a
 * type, renames it, reorders it with a drag in edit mode, and deletes one through its swipe menu
 * and confirmation dialog. It then checks both the list rows and the database. row() lays the
 * RecyclerView out at a fixed, very tall size so that each row it is asked for has a bound view
 * holder. The record builders at the end create the entries that the deletions are checked
 * against.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.typemannageactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE;
import com.velrevio.autoexpense.entity.ZTB_REMINDER;
import com.velrevio.autoexpense.entity.ZTB_REPAIR;
import com.velrevio.autoexpense.entity.ZTB_REPAIRTYPE;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.entity.ZTB_SERVICETYPE;
import com.velrevio.autoexpense.entity.ZTB_SPLITTYPE;
import com.velrevio.autoexpense.ui.activity.BaseActivity;
import com.velrevio.autoexpense.ui.activity.othersactivity.AddOtherTypeActivity;
import com.velrevio.autoexpense.ui.activity.repairactivity.AddRepairTypeActivity;
import com.velrevio.autoexpense.ui.activity.serviceactivity.AddServicesTypeActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsPath;
import com.velrevio.autoexpense.utils.customview.DialogUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Managing the fuel, service, repair and other types from the app's start: Home's gear, Settings, the type list.
 * Oil Change (service and repair type 12) has a split entry with Oil Filter (type 11, $30 + $20), a plain entry
 * ($40) and, as a service type, a reminder.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TypesTest {
    private static final int OIL_FILTER = 11;
    private static final int OIL_CHANGE = 12;
    private MySqliteOpenHelper helper;
    /**
     * The shared SettingsPath used to start the app, open a screen from a click and return to the
     * screen below.
     */
    private SettingsPath app;
    private ActivityController<SettingsActivity> settings;

    @Before
    public void setUp() throws Exception {
        helper = TestDb.fresh();
        app = new SettingsPath();
    }

    @Test
    public void fuelTypesAreAddedRenamedAndDeletedWithTheirRecords() throws Exception {
        // A custom Diesel type gets one fill-up and type 1 gets another, so deleting Diesel can be
        // shown to remove only its own record.
        ZTB_FUELTYPE diesel = new ZTB_FUELTYPE();
        diesel.setZTYPENAME("Diesel");
        int dieselPk = (int) helper.insertZTB_FUELTYPE(diesel);
        helper.insertZTB_FUEL(fuel(dieselPk));
        helper.insertZTB_FUEL(fuel(1));
        ActivityController<SetFuelTypeActivity> screen = openTypes(R.id.fueltype_llayout, SetFuelTypeActivity.class);
        SetFuelTypeActivity types = screen.get();
        RecyclerView list = types.findViewById(R.id.setfueltype_srv);
        // The trailing empty string is the add row, whose text is read from its EditText.
        assertEquals(List.of("Gasoline", "Diesel", ""), fuelRows(list));

        // the last row adds: tap it, type, press Done, the keyboard closes
        EditText add = (EditText) row(list, 2).findViewById(R.id.addtype_et);
        // Tapping the add row opens it for typing; idling a second lets focus and keyboard work
        // finish before text is set.
        row(list, 2).findViewById(R.id.addtype_llayout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        add.setText("E85");
        // The text is typed and then cleared, so Done runs on an empty field and must be refused
        // with the empty-name message.
        add.setText("");
        add.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertRefused(types, types.getString(R.string.FuelTypecannotbeempty));
        add.setText("E85");
        // done also calls windowChange, standing in for the layout callback that sees the keyboard
        // close; after it the new type is expected before the add row.
        done(types, add);
        assertEquals(List.of("Gasoline", "Diesel", "E85", ""), fuelRows(list));

        // a custom row is renamed in place
        EditText e85 = (EditText) row(list, 2).findViewById(R.id.addtype_et);
        // The field must take a touch before its text is edited in place.
        touch(e85);
        e85.setText("E10");
        done(types, e85);
        assertEquals(List.of("Gasoline", "Diesel", "E10", ""), fuelRows(list));

        // Diesel's remove button opens its delete menu; deleting asks first, as its records go with it
        row(list, 1).findViewById(R.id.addtype_iv).performClick();
        menuDelete(list, 1);
        DialogUtils.CustomDialog confirm = types.getCustomDialog();
        assertTrue(confirm.getDialog().isShowing());
        confirm.getRightTv().performClick();
        assertEquals(List.of("Gasoline", "E10", ""), fuelRows(list));
        // Only the fill-up on type 1 remains, showing that Diesel's record was deleted with its
        // type.
        assertEquals(1, helper.queryZTB_FUEL(1).size());
        assertEquals(1, helper.queryZTB_FUEL(1).get(0).getZREL_FUELTYPE());
    }

    @Test
    public void serviceTypesAreAddedRenamedReorderedAndDeletedWithTheirSplitsAndReminders() throws Exception {
        // The split's key is kept so that the reminder and the final checks can point at that
        // entry.
        int split = splitService();
        ZTB_REMINDER reminder = new ZTB_REMINDER();
        reminder.setZREL_AUTO(1);
        reminder.setZREL_SERVICETYPE(OIL_CHANGE);
        // The reminder names the split entry as its last service, so deleting Oil Change must also
        // clear it.
        reminder.setZREL_LASTSERVICE(split);
        reminder.setZREMINDERTIME(SettingsPath.day(28));
        reminder.setZENABLE(1);
        helper.insertZTB_REMINDER(reminder);
        ActivityController<SetServicesTypeActivity> screen = openTypes(R.id.servicestype_llayout,
                SetServicesTypeActivity.class);
        RecyclerView list = screen.get().findViewById(R.id.setservicestype_srv);
        // 17 rows before the add; after one add and one delete the count is checked to be 17
        // again.
        assertEquals(17, list.getAdapter().getItemCount());

        ActivityController<AddServicesTypeActivity> add = app.openFrom(screen, R.id.toolbarright_iv1,
                AddServicesTypeActivity.class);
        add.get().findViewById(R.id.save_tv).performClick();
        // Saving with no name is refused with the empty-name dialog, and the screen stays open.
        assertRefused(add.get(), add.get().getString(R.string.TypeNamecannotbeempty));
        ((EditText) add.get().findViewById(R.id.typename_et)).setText("Tyres");
        ((EditText) add.get().findViewById(R.id.serviceodomete_et)).setText("8000");
        ((EditText) add.get().findViewById(R.id.servicemonths_et)).setText("6");
        add.get().findViewById(R.id.save_tv).performClick();
        app.back(screen, add);
        // The new type is expected first in the database order.
        ZTB_SERVICETYPE tyres = helper.queryZTB_SERVICETYPE().get(0);
        assertEquals("Tyres", tyres.getZTYPENAME());
        assertEquals(8000, tyres.getZODOMETERINTERVAL());
        assertEquals(6, tyres.getZMONTHINTERVAL());
        // A row shows the name followed by the interval label built from 8000 km and 6 months.
        assertEquals("Tyres Interval: 8000km or 6 months", serviceRow(list, 0));

        row(list, 0).findViewById(R.id.type_llayout).performClick();
        // The row click starts the editor; the list screen is paused and stopped as a covered
        // screen would be, and app.back returns to it.
        ActivityController<AddServicesTypeActivity> edit = SettingsPath.open(screen.get(), AddServicesTypeActivity.class);
        screen.pause().stop();
        assertEquals("Tyres", SettingsPath.text(edit, R.id.typename_et));
        ((EditText) edit.get().findViewById(R.id.typename_et)).setText("Tyre rotation");
        ((EditText) edit.get().findViewById(R.id.servicemonths_et)).setText("12");
        edit.get().findViewById(R.id.save_tv).performClick();
        app.back(screen, edit);
        assertEquals("Tyre rotation Interval: 8000km or 12 months", serviceRow(list, 0));

        screen.get().findViewById(R.id.toolbarright_iv).performClick(); // edit mode
        // Dragging row 0 over row 1 swaps them, and the new order must be saved, as the names from
        // the database show.
        drag(list, 0, 1);
        assertEquals(List.of("Air Conditioning Filter", "Tyre rotation"), serviceNames().subList(0, 2));

        // The position is looked up by name because the add and the drag have shifted the indexes.
        int oilChange = position(serviceNames(), "Oil Change");
        row(list, oilChange).findViewById(R.id.remove_iv).performClick();
        menuDelete(list, oilChange);
        screen.get().getCustomDialog().getRightTv().performClick();
        assertEquals(17, list.getAdapter().getItemCount());
        assertFalse(serviceNames().contains("Oil Change"));
        // Deleting Oil Change also removes its reminder.
        assertTrue(helper.queryZTB_REMINDER(1).isEmpty());
        ZTB_SERVICE kept = helper.queryZTB_SERVICE(split);
        // The split entry survives as a plain Oil Filter service, carrying only the Oil Filter
        // share of $20, with its split flag cleared and one split row left.
        assertEquals(0, kept.getZSPLITTYPE());
        assertEquals(OIL_FILTER, kept.getZREL_SERVICETYPE());
        assertEquals(20, kept.getZCOST(), 0);
        assertEquals(1, helper.queryZTB_SPLITTYPE().size());
        assertEquals(1, helper.queryZTB_SERVICE(1, "ZDATE", 0).size()); // the plain Oil Change is gone
    }

    @Test
    public void repairTypesAreAddedRenamedReorderedAndDeletedWithTheirSplits() throws Exception {
        int split = splitRepair();
        ActivityController<SetRepairTypeActivity> screen = openTypes(R.id.repairtype_llayout, SetRepairTypeActivity.class);
        RecyclerView list = screen.get().findViewById(R.id.setservicestype_srv);

        ActivityController<AddRepairTypeActivity> add = app.openFrom(screen, R.id.toolbarright_iv1,
                AddRepairTypeActivity.class);
        ((EditText) add.get().findViewById(R.id.typename_et)).setText("  ");
        add.get().findViewById(R.id.save_tv).performClick();
        assertRefused(add.get(), add.get().getString(R.string.TypeNamecannotbeempty));
        ((EditText) add.get().findViewById(R.id.typename_et)).setText("Windscreen");
        add.get().findViewById(R.id.save_tv).performClick();
        app.back(screen, add);
        // The new repair type comes first both in the database and in the list.
        assertEquals("Windscreen", repairNames().get(0));
        assertEquals("Windscreen", rowName(list, 0));

        row(list, 0).findViewById(R.id.type_llayout).performClick();
        ActivityController<AddRepairTypeActivity> edit = SettingsPath.open(screen.get(), AddRepairTypeActivity.class);
        screen.pause().stop();
        assertEquals("Windscreen", SettingsPath.text(edit, R.id.typename_et));
        ((EditText) edit.get().findViewById(R.id.typename_et)).setText("Glass");
        edit.get().findViewById(R.id.save_tv).performClick();
        app.back(screen, edit);
        assertEquals("Glass", rowName(list, 0));

        screen.get().findViewById(R.id.toolbarright_iv).performClick();
        drag(list, 0, 1);
        assertEquals(List.of("Air Conditioning Filter", "Glass"), repairNames().subList(0, 2));

        int oilChange = position(repairNames(), "Oil Change");
        row(list, oilChange).findViewById(R.id.remove_iv).performClick();
        menuDelete(list, oilChange);
        screen.get().getCustomDialog().getRightTv().performClick();
        assertFalse(repairNames().contains("Oil Change"));
        assertEquals(17, list.getAdapter().getItemCount());
        ZTB_REPAIR kept = helper.queryZTB_REPAIR(split);
        assertEquals(0, kept.getZSPLITTYPE());
        // As with services, the split entry becomes a plain $20 Oil Filter repair and the plain
        // Oil Change repair is deleted.
        assertEquals(OIL_FILTER, kept.getZREL_REPAIRTYPE());
        assertEquals(20, kept.getZCOST(), 0);
        assertEquals(1, helper.queryZTB_SPLITTYPE().size());
        assertEquals(1, helper.queryZTB_REPAIR(1, "ZDATE", 0).size());
    }

    @Test
    public void otherTypesWithIconsAreAddedRenamedReorderedAndDeletedWithTheirRecords() throws Exception {
        // In the default order the sixth type is expected to be Parking.
        ZTB_OTHERTYPE parking = helper.queryZTB_OTHERTYPE().get(5);
        assertEquals("Parking", parking.getZTYPENAME());
        // One record is on Parking and one is on the first type; after Parking is deleted only the
        // second should remain.
        helper.insertZTB_OTHER(other(parking.getZ_PK()), false);
        helper.insertZTB_OTHER(other(helper.queryZTB_OTHERTYPE().get(0).getZ_PK()), false);
        ActivityController<SetOtherTypeActivity> screen = openTypes(R.id.othertype_llayout, SetOtherTypeActivity.class);
        RecyclerView list = screen.get().findViewById(R.id.setservicestype_srv);

        ActivityController<AddOtherTypeActivity> add = app.openFrom(screen, R.id.toolbarright_iv1,
                AddOtherTypeActivity.class);
        add.get().findViewById(R.id.save_tv).performClick();
        assertRefused(add.get(), add.get().getString(R.string.TypeNamecannotbeempty));
        ((EditText) add.get().findViewById(R.id.typename_et)).setText("Ferry");
        // Icon index 5 is expected to be stored as the name toll, and index 9 below as shopping,
        // so the stored name follows the grid position.
        pickIcon(add.get(), 5);
        add.get().findViewById(R.id.save_tv).performClick();
        app.back(screen, add);
        ZTB_OTHERTYPE ferry = helper.queryZTB_OTHERTYPE().get(0);
        assertEquals("Ferry", ferry.getZTYPENAME());
        assertEquals(5, ferry.getZICONINDEX());
        assertEquals("toll", ferry.getZICONNAME());
        assertEquals("Ferry", rowName(list, 0));

        row(list, 0).findViewById(R.id.type_llayout).performClick();
        ActivityController<AddOtherTypeActivity> edit = SettingsPath.open(screen.get(), AddOtherTypeActivity.class);
        screen.pause().stop();
        assertEquals("Ferry", SettingsPath.text(edit, R.id.typename_et));
        ((EditText) edit.get().findViewById(R.id.typename_et)).setText("Boat");
        pickIcon(edit.get(), 9);
        edit.get().findViewById(R.id.save_tv).performClick();
        app.back(screen, edit);
        ZTB_OTHERTYPE boat = helper.queryZTB_OTHERTYPE().get(0);
        assertEquals("Boat", boat.getZTYPENAME());
        assertEquals("shopping", boat.getZICONNAME());
        assertEquals("Boat", rowName(list, 0));

        screen.get().findViewById(R.id.toolbarright_iv).performClick();
        drag(list, 0, 1);
        assertEquals(List.of("Child Safety Seats", "Boat"), otherNames().subList(0, 2));

        int position = position(otherNames(), "Parking");
        row(list, position).findViewById(R.id.remove_iv).performClick();
        menuDelete(list, position);
        screen.get().getCustomDialog().getRightTv().performClick();
        assertFalse(otherNames().contains("Parking"));
        // 12 rows remain after Boat has been added and Parking deleted.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(1, helper.queryZTB_OTHER(1, "ZDATE", 0).size());
    }

    // --- the path to the type lists and the gestures on them

    private <T extends BaseActivity> ActivityController<T> openTypes(int row, Class<T> screen) throws Exception {
        // Starts the app again on every call, then opens Settings and clicks the row that opens
        // the list screen.
        app.start();
        settings = app.openSettings();
        return app.openFrom(settings, row, screen);
    }

    /** The list laid out on the screen; its row at a position (the row inside the swipe-menu frame). */
    private static View row(RecyclerView list, int position) {
        // Lays out first so that the holder for the position exists; if that position is not
        // bound, holder is null and the call fails.
        layOut(list);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder.itemView;
    }

    private static void layOut(RecyclerView list) {
        // Idles first so that pending adapter updates are applied, then measures and lays out
        // exactly 1080 × 20000 px so that every row fits and gets a holder.
        ShadowLooper.idleMainLooper();
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
    }

    /** Delete in a row's open swipe menu. */
    private static void menuDelete(RecyclerView list, int position) {
        // Idles a second before and after the click so that the menu's opening and the deletion's
        // work finish.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((ViewGroup) row(list, position).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Long press on a row, then the finger moves it over the next row down and lifts. */
    private static void drag(RecyclerView list, int from, int to) {
        View source = row(list, from);
        View target = row(list, to);
        // Starts at the middle of the source row and ends three quarters of the way into the
        // target row. For example, with 100 px rows at tops 0 and 100, the drag runs from y 50 to
        // endY 175.
        float x = source.getWidth() / 2f;
        float y = source.getTop() + source.getHeight() / 2f;
        float endY = target.getTop() + target.getHeight() * 0.75f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Holding the finger still for a second after the down turns the touch into a long press,
        // which starts the drag.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int step = 1; step <= 10; step++) {
            // Ten equal steps 50 ms apart; in the example above, step 1 is at 62.5 and step 10 at
            // 175.
            float at = y + (endY - y) * step / 10;
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, at, 0));
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, endY, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** A finger on the field, as it takes the touch. */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (5, 5), inside the field, 50 ms apart.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Done on the keyboard: it closes, the window grows back and the screen's layout listener reports it. */
    private static void done(SetFuelTypeActivity types, EditText field) {
        // Done alone does not resize the window here, so windowChange is called directly before
        // idling.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        types.windowChange();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void pickIcon(AddOtherTypeActivity screen, int icon) {
        // Clicking the icon row must show the grid; performItemClick is given a freshly built view
        // for that position, with the position also used as the id.
        screen.findViewById(R.id.icon_llayout).performClick();
        GridView grid = screen.findViewById(R.id.icon_gv);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.icongv_llayout).getVisibility());
        grid.performItemClick(grid.getAdapter().getView(icon, null, grid), icon, icon);
    }

    private static void assertRefused(BaseActivity screen, String message) {
        // Checks that the error dialog shows the message, dismisses it with its enter button, and
        // requires the screen to stay open.
        assertTrue(screen.errorDialog.getDialog().isShowing());
        assertEquals(message, screen.errorDialog.getContentTv().getText().toString());
        screen.errorDialog.getEnterTv().performClick();
        assertFalse(screen.isFinishing());
    }

    private static List<String> fuelRows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            TextView name = row.findViewById(R.id.typename_tv);
            // A row shows either its name label or, while editing or as the add row, its text
            // field, so whichever is used is read.
            rows.add(name.getVisibility() == View.VISIBLE ? name.getText().toString()
                    : ((TextView) row.findViewById(R.id.addtype_et)).getText().toString());
        }
        return rows;
    }

    private static String rowName(RecyclerView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.typename_tv)).getText().toString();
    }

    private static String serviceRow(RecyclerView list, int position) {
        // The name and the interval label are joined with one space.
        return rowName(list, position) + " "
                + ((TextView) row(list, position).findViewById(R.id.typeinterval_tv)).getText().toString();
    }

    /** The type names in the order the lists show them. */
    private List<String> serviceNames() {
        List<String> names = new ArrayList<>();
        for (ZTB_SERVICETYPE type : helper.queryZTB_SERVICETYPE()) {
            names.add(type.getZTYPENAME());
        }
        return names;
    }

    private List<String> repairNames() {
        List<String> names = new ArrayList<>();
        for (ZTB_REPAIRTYPE type : helper.queryZTB_REPAIRTYPE()) {
            names.add(type.getZTYPENAME());
        }
        return names;
    }

    private List<String> otherNames() {
        List<String> names = new ArrayList<>();
        for (ZTB_OTHERTYPE type : helper.queryZTB_OTHERTYPE()) {
            names.add(type.getZTYPENAME());
        }
        return names;
    }

    private static int position(List<String> names, String name) {
        int position = names.indexOf(name);
        // Fails with a message naming the missing type instead of passing -1 on as a position.
        assertTrue(name + " not listed", position >= 0);
        return position;
    }

    // --- records

    private static ZTB_FUEL fuel(int type) {
        // 40 units at a price of 1.5 gives the stored cost of 60.
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(1);
        fuel.setZREL_FUELTYPE(type);
        fuel.setZDATE(SettingsPath.day(3));
        fuel.setZODOMETER(1000);
        fuel.setZFUELCHARGE(40);
        fuel.setZFUELPRICE(1.5);
        fuel.setZCOST(60);
        fuel.setZTANKSTATUS(1);
        return fuel;
    }

    /** An Oil Change service split with Oil Filter ($30 + $20) and a plain Oil Change ($40); the split's key. */
    private int splitService() {
        // Flagged as split with a total of 50, made up of the Oil Change share of 30 and the Oil
        // Filter share of 20.
        ZTB_SERVICE split = new ZTB_SERVICE();
        split.setZREL_AUTO(1);
        split.setZREL_SERVICETYPE(OIL_CHANGE);
        split.setZSPLITTYPE(1);
        split.setZDATE(SettingsPath.day(3));
        split.setZODOMETER(1000);
        split.setZCOST(50);
        int pk = (int) helper.insertZTB_SERVICE(split);
        helper.insertZTB_SPLITTYPE(splitOf(pk, OIL_CHANGE, 30, true));
        helper.insertZTB_SPLITTYPE(splitOf(pk, OIL_FILTER, 20, true));
        // The plain entry has no split flag and is dated a day later, at a higher odometer.
        ZTB_SERVICE plain = new ZTB_SERVICE();
        plain.setZREL_AUTO(1);
        plain.setZREL_SERVICETYPE(OIL_CHANGE);
        plain.setZDATE(SettingsPath.day(4));
        plain.setZODOMETER(1100);
        plain.setZCOST(40);
        helper.insertZTB_SERVICE(plain);
        return pk;
    }

    /** The same for repairs. */
    private int splitRepair() {
        ZTB_REPAIR split = new ZTB_REPAIR();
        split.setZREL_AUTO(1);
        split.setZREL_REPAIRTYPE(OIL_CHANGE);
        split.setZSPLITTYPE(1);
        split.setZDATE(SettingsPath.day(3));
        split.setZODOMETER(1000);
        split.setZCOST(50);
        int pk = (int) helper.insertZTB_REPAIR(split);
        helper.insertZTB_SPLITTYPE(splitOf(pk, OIL_CHANGE, 30, false));
        helper.insertZTB_SPLITTYPE(splitOf(pk, OIL_FILTER, 20, false));
        ZTB_REPAIR plain = new ZTB_REPAIR();
        plain.setZREL_AUTO(1);
        plain.setZREL_REPAIRTYPE(OIL_CHANGE);
        plain.setZDATE(SettingsPath.day(4));
        plain.setZODOMETER(1100);
        plain.setZCOST(40);
        helper.insertZTB_REPAIR(plain);
        return pk;
    }

    /**
     * The service flag chooses whether the split row is linked to the service columns or the
     * repair columns.
     */
    private static ZTB_SPLITTYPE splitOf(int entry, int type, double amount, boolean service) {
        ZTB_SPLITTYPE split = new ZTB_SPLITTYPE();
        if (service) {
            split.setZREL_SERVICE(entry);
            split.setZREL_SERVICETYPE(type);
        } else {
            split.setZREL_REPAIR(entry);
            split.setZREL_REPAIRTYPE(type);
        }
        split.setZAMOUNT(amount);
        return split;
    }

    /**
     * A $7.50 record on the given type for car 1.
     */
    private static ZTB_OTHER other(int type) {
        ZTB_OTHER other = new ZTB_OTHER();
        other.setZREL_AUTO(1);
        other.setZREL_OTHERTYPE(type);
        other.setZDATE(SettingsPath.day(5));
        other.setZODOMETER(1000);
        other.setZCOST(7.5);
        return other;
    }
}
