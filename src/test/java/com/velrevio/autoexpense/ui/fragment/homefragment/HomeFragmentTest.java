/*
 * Checks the Home tab's dashboard of MainActivity under Robolectric on a 360 × 640 dp screen,
 * reading the rendered views and adapters after records are added, filtered, deleted or switched
 * to another auto. setUp fills a fresh database with this month's records for auto 1. Each test
 * calls start before reading views, because view, text and the dialog getters all go through the
 * home field it sets. Calendar checks call showCalendar first, and tapDay selects the day whose
 * entries dayRows then reads.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE;
import com.velrevio.autoexpense.entity.ZTB_REPAIR;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.entity.ZTB_SETTINGS;
import com.velrevio.autoexpense.ui.activity.fuelsactivity.AddFuelsActivity;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.utils.ParsePlistUtils;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** The Home tab's dashboard, computed from the records of the current auto. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeFragmentTest {
    private MySqliteOpenHelper helper;
    private ZTB_OTHERTYPE otherType;
    private MainActivity main;
    private HomeFragment home;

    /**
     * Litres, km, L/100km; the default auto holds 50 L. This month: three full fill-ups (3rd, 10th, 17th), a
     * service on the 10th, a repair on the 17th and two expenses of one other type on the 24th.
     */
    @Before
    public void setUp() throws Exception {
        helper = TestDb.fresh();
        ZTB_SETTINGS settings = helper.queryZTB_SETTINGS();
        settings.setZFUELUNIT(2);
        settings.setZFUELECONOMYUNIT(3);
        helper.updateZTB_SETTINGS(settings, "");
        // Fuel unit 2 and a 50 L tank on auto 1; fuel() stores the same unit code on each fill-up.
        helper.getDatabase().execSQL("UPDATE ZTB_AUTO SET ZCURRENTFUELUNIT = ?, ZOILVOLUME = ? WHERE Z_PK = ?",
                new Object[]{2, 50, 1});
        // Every other expense here uses this first other type unless a test sets another one.
        otherType = helper.queryZTB_OTHERTYPE().get(0);

        // This month's costs are 64 + 90 + 60 = 214 for fuel, 35.50 for the service, 120 for the
        // repair and 7.25 + 5 = 12.25 for the other type, $381.75 in all. Fuel cost is passed in
        // as given, for example 40 × 1.6 = 64.
        helper.insertZTB_FUEL(fuel(1, day(3, 12), 1000, 40, 1.6, 64));
        helper.insertZTB_FUEL(fuel(1, day(10, 12), 1500, 45, 2.0, 90));
        helper.insertZTB_FUEL(fuel(1, day(17, 12), 2100, 30, 2.0, 60));
        // The service of type 12 has no nickname and shares its day and odometer with the second
        // fill-up, so the 10th holds two entries.
        helper.insertZTB_SERVICE(service(day(10, 15), 1500, 35.5, null));
        ZTB_REPAIR repair = new ZTB_REPAIR();
        repair.setZREL_AUTO(1);
        repair.setZREL_REPAIRTYPE(6);
        repair.setZDATE(day(17, 9));
        repair.setZODOMETER(2100);
        repair.setZCOST(120);
        helper.insertZTB_REPAIR(repair);
        // The two expenses on the 24th fall at 12:00 and 13:00, which fixes their order in the day
        // list.
        helper.insertZTB_OTHER(other(day(24, 12), 7.25), false);
        helper.insertZTB_OTHER(other(day(24, 13), 5), false);
    }

    @Test
    public void monthCalendarShowsEachDaysEntriesAndTheMonthTotal() {
        // last month's expense is not in this month's total
        Calendar lastMonth = Calendar.getInstance();
        // Going back a month from the 1st always lands on the 1st of the previous month, and the
        // 15th exists in every month. The 1000 expense must stay out of the $381.75.
        lastMonth.set(Calendar.DAY_OF_MONTH, 1);
        lastMonth.add(Calendar.MONTH, -1);
        lastMonth.set(Calendar.DAY_OF_MONTH, 15);
        helper.insertZTB_OTHER(other(StorageTime.getSaveTime(lastMonth.getTimeInMillis()), 1000), false);
        start();
        showCalendar();

        assertEquals("$381.75", text(R.id.monthcost_tv));
        // The 10th totals 90 + 35.50 = 125.50 with the fuel and service icons shown; the 11th has
        // no entries, so its cost text is empty.
        View tenth = cell(10);
        assertEquals("125.50", ((TextView) tenth.findViewById(R.id.cost_tv)).getText().toString());
        assertEquals(View.VISIBLE, tenth.findViewById(R.id.fuel_iv).getVisibility());
        assertEquals(View.VISIBLE, tenth.findViewById(R.id.service_iv).getVisibility());
        assertEquals(View.GONE, tenth.findViewById(R.id.repair_iv).getVisibility());
        assertEquals("", ((TextView) cell(11).findViewById(R.id.cost_tv)).getText().toString());

        // The 10th lists the fill-up before the service. The fill-up row appends its volume, and
        // the service row shows the name of service type 12.
        tapDay(10);
        List<String> rows = dayRows();
        assertEquals(2, rows.size());
        assertEquals("Gasoline $90.00 ODO: 1500 45.00 L", rows.get(0));
        assertEquals(serviceTypeName(12) + " $35.50 ODO: 1500", rows.get(1));
        // On the 24th the 12:00 expense of 7.25 comes first, with the odometer 2100 that other()
        // sets.
        tapDay(24);
        assertEquals(otherType.getZTYPENAME() + " $7.25 ODO: 2100", dayRows().get(0));
    }

    @Test
    public void typeFilterShowsOnlyThatCategory() {
        start();
        showCalendar();
        tapDay(10);

        // Clicking the content bar opens the type dialog. Position 2 of its list selects Services,
        // which closes the dialog and retitles the bar.
        view(R.id.calendarcontent_llayout).performClick();
        ListView types = home.getTypeDialogView().findViewById(R.id.logtype_lv);
        types.performItemClick(null, 2, 0);

        assertEquals(main.getString(R.string.Services), text(R.id.calendarcontent_tv));
        assertFalse(home.getTypeDialog().isShowing());
        // Under the filter only the service counts: the month and the 10th both show 35.50, the
        // 10th loses its fuel icon, and the 17th, which holds a fill-up and a repair, shows
        // nothing.
        assertEquals("$35.50", text(R.id.monthcost_tv));
        assertEquals("35.50", ((TextView) cell(10).findViewById(R.id.cost_tv)).getText().toString());
        assertEquals(View.GONE, cell(10).findViewById(R.id.fuel_iv).getVisibility());
        assertEquals("", ((TextView) cell(17).findViewById(R.id.cost_tv)).getText().toString());
        List<String> rows = dayRows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).startsWith(serviceTypeName(12) + " $35.50"));
    }

    @Test
    public void pieChartSumsEachCategoryLargestFirst() {
        start();

        // Slices are ordered by total, largest first: fuel 214, repair 120, service 35.50, other
        // type 12.25.
        assertEquals(Arrays.asList("Fuel $214.00", "Repair $120.00", "Service $35.50", otherType.getZTYPENAME() + " $12.25"), pieRows());
        assertEquals(View.VISIBLE, view(R.id.havedata_llayout).getVisibility());
        assertEquals(View.GONE, view(R.id.nodata_llayout).getVisibility());
    }

    @Test
    public void pieChartShowsAnOtherTypeTotalEqualToTheServiceTotal() {
        // the other type now totals 35.50, as the service does
        helper.insertZTB_OTHER(other(day(24, 14), 23.25), false);
        // 17 new other types, and an expense for each other type but that one: with 32 slices the
        // sort merges runs, so an other-type slice is compared with a later one
        for (int i = 0; i < 17; i++) {
            ZTB_OTHERTYPE type = new ZTB_OTHERTYPE();
            type.setZTYPENAME("Type " + i);
            type.setZDISPLAYORDER(13 + i);
            helper.insertZTB_OTHERTYPE(type);
        }
        // Every other type except otherType gets one expense of 40 plus its key, so each is at
        // least 41. They all sort between the repair and the two 35.50 slices.
        for (ZTB_OTHERTYPE type : helper.queryZTB_OTHERTYPE()) {
            if (type.getZ_PK() != otherType.getZ_PK()) {
                ZTB_OTHER other = other(day(24, 14), 40 + type.getZ_PK());
                other.setZREL_OTHERTYPE(type.getZ_PK());
                helper.insertZTB_OTHER(other, false);
            }
        }
        start();

        List<String> rows = pieRows();
        // The 32 slices are fuel, repair, service and 29 other types with expenses. The two equal
        // totals come last, with the service first.
        assertEquals(32, rows.size());
        assertEquals(Arrays.asList("Fuel $214.00", "Repair $120.00"), rows.subList(0, 2));
        assertEquals(Arrays.asList("Service $35.50", otherType.getZTYPENAME() + " $35.50"), rows.subList(30, 32));
        assertEquals(View.VISIBLE, view(R.id.havedata_llayout).getVisibility());
    }

    @Test
    public void tableShowsEconomyAndCostPerDistanceAndTheRemainingRange() {
        start();

        // Economy between consecutive full tanks is 45 / 500 × 100 = 9.00 and 30 / 600 × 100 =
        // 5.00. Avg is the mean of these, (9 + 5) / 2 = 7.00, not 75 L over 1100 km (6.82).
        // Cost/km works the same way: 72 / 500 = 0.144 and (8 + 50) / 600 ≈ 0.097, with a mean ≈
        // 0.12.
        assertEquals(Arrays.asList(
                row("Fuel Statistics", "Last", "Min", "Avg", "Max"),
                // 45 L over 500 km, then 30 L over 600 km
                row("L/100km", "5.00", "5.00", "7.00", "9.00"),
                // 45 L at 1.6 over 500 km; 5 L at 1.6 and 25 L at 2.0 over 600 km
                row("Cost/km", "0.10", "0.10", "0.12", "0.14")), table());
        // 40 + 45 + 30 = 115 L bought and 2100 − 1000 = 1100 km driven, shown with a leading space
        // and a thousands separator; the range 50 / 7 × 100 ≈ 714.3 is shown as 714 km.
        assertEquals("115.00 L", text(R.id.allfuel_tv));
        assertEquals(" 1,100 km", text(R.id.allodomter_tv));
        // a full tank of 50 L at 7 L/100km
        assertEquals("You could still drive 714 km after the last fill-up", text(R.id.driveafter_tv));
    }

    @Test
    public void remainingRangeComesFromTheLatestFillUp() throws Exception {
        // Starts again from a fresh database, so only the fill-ups below count and not the ones
        // setUp stored. Settings and tank are set up as in setUp.
        helper = TestDb.fresh();
        ZTB_SETTINGS settings = helper.queryZTB_SETTINGS();
        settings.setZFUELUNIT(2);
        settings.setZFUELECONOMYUNIT(3);
        helper.updateZTB_SETTINGS(settings, "");
        helper.getDatabase().execSQL("UPDATE ZTB_AUTO SET ZCURRENTFUELUNIT = ?, ZOILVOLUME = ? WHERE Z_PK = ?",
                new Object[]{2, 50, 1});
        helper.insertZTB_FUEL(fuel(1, day(3, 12), 1000, 40, 1.6, 64));
        // not filled up: 10 L were left, 20 L added
        ZTB_FUEL partial = fuel(1, day(10, 12), 1500, 20, 2.0, 40);
        partial.setZTANKSTATUS(0);
        partial.setZREMAINING(10);
        helper.insertZTB_FUEL(partial);
        start();

        // 40 L over 500 km = 8 L/100km; 30 L in the tank after the last fill-up
        assertEquals("You could still drive 375 km after the last fill-up", text(R.id.driveafter_tv));
        // 375 = 30 / 8 × 100, and the row holding the range is visible while the range can be
        // computed.
        assertEquals(View.VISIBLE, view(R.id.driveafter_llayout).getVisibility());

        // a later fill-up with the remaining amount unknown: no range
        ZTB_FUEL unknown = fuel(1, day(17, 12), 2100, 20, 2.0, 40);
        unknown.setZTANKSTATUS(0);
        unknown.setZREMAININGUNKNOWN(1);
        helper.insertZTB_FUEL(unknown);
        // changeData reloads the dashboard from the database without restarting the activity. With
        // the remaining amount unknown, the range row becomes INVISIBLE rather than GONE, so it
        // keeps its space.
        home.changeData();
        assertEquals(View.INVISIBLE, view(R.id.driveafter_llayout).getVisibility());
    }

    @Test
    public void splitServiceShowsItsNicknameInTheDayList() {
        // Split type 1 makes the day list show the nickname in place of the service type name.
        ZTB_SERVICE split = service(day(11, 10), 1600, 80, "Spring check");
        split.setZSPLITTYPE(1);
        helper.insertZTB_SERVICE(split);
        start();
        showCalendar();

        tapDay(11);

        assertEquals("Spring check $80.00 ODO: 1600", dayRows().get(0));
    }

    @Test
    public void pickingAnotherAutoInTheNameDialogMakesItCurrent() {
        ZTB_AUTO ev = new ZTB_AUTO();
        ev.setZAUTONAME("EV");
        ev.setZDISPLAYORDER(2);
        ev.setZCURRENCY("EUR--Euro--€");
        ev.setZATTRIBUTE1(new ParsePlistUtils().putPlistNum("0"));
        ev.setZATTRIBUTE2(new ParsePlistUtils().putPlistNum("60"));
        // insertZTB_AUTO returns a long key, which is cast to int for the fill-up relation and the
        // comparisons below.
        int evPk = (int) helper.insertZTB_AUTO(ev);
        // The EV's only fill-up costs 40 × 0.3 = 12, which becomes the month total in euros once
        // the EV is current.
        helper.insertZTB_FUEL(fuel(evPk, day(5, 12), 300, 40, 0.3, 12));
        start();
        assertEquals("Default Auto", text(R.id.autoname_tv));

        view(R.id.autoname_llayout).performClick();
        ListView autos = home.getDialogView().findViewById(R.id.autoname_lv);
        assertEquals(2, autos.getAdapter().getCount());
        autos.performItemClick(null, 0, 0); // the list is in display order: EV first

        // Picking an auto closes the dialog, stores it as the current auto in settings and gives
        // ZREL_SETTINGS the value 1 on that auto alone. Integer.valueOf(1).equals also gives
        // false, not an exception, when the other auto's value is null.
        assertFalse(home.getAutoDialog().isShowing());
        assertEquals(evPk, helper.queryZTB_SETTINGS().getZREL_CURRENTAUTO());
        for (ZTB_AUTO auto : helper.queryZTB_AUTO()) {
            assertEquals(auto.getZ_PK() == evPk, Integer.valueOf(1).equals(auto.getZREL_SETTINGS()));
        }
        // The dashboard then takes the EV's name, its currency symbol and the energy wording of
        // the add button.
        assertEquals("EV", text(R.id.autoname_tv));
        assertEquals("€12.00", text(R.id.monthcost_tv));
        assertEquals(main.getString(R.string.AddEnergy), text(R.id.addfuel_tv));
        // the second tab is named for an electric auto
        assertEquals(main.getString(R.string.Energies),
                ((TextView) main.findViewById(R.id.fuelsllayout_tv)).getText().toString());
    }

    @Test
    public void deletingAnEntryFromTheDayListRemovesItEverywhere() {
        start();
        showCalendar();
        tapDay(10);
        // Rows are read from laid-out children, so layout() runs first; the first row of the 10th
        // is the 90 fill-up.
        RecyclerView list = (RecyclerView) view(R.id.calendar_rv);
        layout();
        ViewGroup firstRow = (ViewGroup) list.getChildAt(0);

        ((ViewGroup) firstRow.findViewById(com.yanzhenjie.recyclerview.x.R.id.swipe_right)).getChildAt(0).performClick();
        layout();

        // Three fill-ups become two, the month drops by 90 to $291.75, and the 10th keeps only the
        // service.
        assertEquals(2, helper.queryZTB_FUEL(1).size());
        assertEquals(1, dayRows().size());
        assertEquals("$291.75", text(R.id.monthcost_tv));
        assertEquals("35.50", ((TextView) cell(10).findViewById(R.id.cost_tv)).getText().toString());
        assertEquals(View.GONE, cell(10).findViewById(R.id.fuel_iv).getVisibility());
        assertTrue(main.getFragmentIndexList().contains(1)); // the Fuels tab reloads when shown
    }

    @Test
    public void addButtonsOpenTheEditorAndItsResultRefreshesTheDashboard() {
        start();
        // The fuel add button starts AddFuelsActivity with the extra "From" set to 0.
        view(R.id.addfuel_llayout).performClick();
        Intent editor = shadowOf(main).getNextStartedActivity();
        assertEquals(AddFuelsActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals(0, editor.getIntExtra("From", -1));

        // the editor saved a fill-up on the 20th
        helper.insertZTB_FUEL(fuel(1, day(20, 12), 2500, 40, 2.0, 80));
        // Result code 1 with no data makes the dashboard reload: the month grows by 80 to $461.75,
        // and the Fuels tab is marked to reload.
        shadowOf(main).receiveResult(editor, 1, null);

        assertEquals("$461.75", text(R.id.monthcost_tv));
        assertTrue(main.getFragmentIndexList().contains(1));
    }

    @Test
    public void withNoRecordsLeftAnUnpaidUserIsOfferedTheRewardVideoInstead() {
        Context app = RuntimeEnvironment.getApplication();
        // Reward_Remaining is set to 0 in the app's private preferences; commit writes it
        // synchronously, so the value is in place before start.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("Reward_Remaining", 0).commit();
        start();

        view(R.id.addservice_llayout).performClick();

        // No editor is started, and the latest dialog instead shows the add50 text.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(main.getString(R.string.add50), ((TextView) offer.findViewById(R.id.adtips_tv)).getText().toString());
    }

    // --- helpers

    private void start() {
        // setup() runs create, start and resume, and idling the looper lets posted work finish
        // before homeFragment is read.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        home = main.homeFragment;
    }

    /** The cost slices listed under the pie chart: name and total. */
    private List<String> pieRows() {
        Adapter pie = ((ListView) view(R.id.homeexpenses_lv)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < pie.getCount(); i++) {
            // Each row view is built without a recycled view, so every slice is read and not only
            // the visible ones.
            View row = pie.getView(i, null, (ViewGroup) view(R.id.homeexpenses_lv));
            rows.add(((TextView) row.findViewById(R.id.homeexpensestype_tv)).getText() + " "
                    + ((TextView) row.findViewById(R.id.homeexpensesprice_tv)).getText());
        }
        return rows;
    }

    /** The calendar side of the dashboard, as its segment button shows it. */
    private void showCalendar() {
        // The calendar icon flips the dashboard to its calendar side, whose back layout must be
        // visible once layout() has run.
        view(R.id.calendar_iv).performClick();
        layout();
        assertEquals(View.VISIBLE, view(R.id.homeback_llayout).getVisibility());
    }

    private void layout() {
        try {
            Thread.sleep(50); // flipView swaps the sides from a thread
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        // After the sleep, idling the main looper with a one-second window runs what the flipping
        // thread posted; an interrupt is rethrown unchecked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private View view(int id) {
        return home.getView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /** Core Data time of a day of this month at an hour. */
    private static double day(int dayOfMonth, int hour) {
        // Fields are set on today's calendar, so the time falls in the current month, and days 3
        // to 24 exist in every month. Minutes and seconds are zeroed, while milliseconds keep
        // their current value.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        return StorageTime.getSaveTime(calendar.getTimeInMillis());
    }

    private int position(int dayOfMonth) {
        GridView grid = (GridView) view(R.id.calendar_gv);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Cells before the month's first day hold other items, so the first item equal to "1"
            // marks day 1, and day d sits d − 1 cells later. For example, if "1" is at 4, then the
            // 10th is at 13. With no "1" the helper throws an AssertionError.
            if ("1".equals(grid.getAdapter().getItem(i))) {
                return i + dayOfMonth - 1;
            }
        }
        throw new AssertionError("no first day");
    }

    private View cell(int dayOfMonth) {
        GridView grid = (GridView) view(R.id.calendar_gv);
        // Builds a fresh view for that day's cell without a recycled view, so its icons and cost
        // reflect the adapter's current data.
        return grid.getAdapter().getView(position(dayOfMonth), null, grid);
    }

    private void tapDay(int dayOfMonth) {
        GridView grid = (GridView) view(R.id.calendar_gv);
        // The click passes a null view; only the position and id reach the grid's item click
        // listener.
        grid.performItemClick(null, position(dayOfMonth), 0);
    }

    /** The selected day's entries as shown: type, cost, odometer and (fuel) volume. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private List<String> dayRows() {
        RecyclerView list = (RecyclerView) view(R.id.calendar_rv);
        RecyclerView.Adapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // A new holder is created and bound for each position, so all rows are read whether or
            // not they are laid out. The volume is appended only when its view is visible, as on
            // fill-up rows.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView fuel = holder.itemView.findViewById(R.id.fuel_tv);
            rows.add(((TextView) holder.itemView.findViewById(R.id.typename_tv)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.cost_tv)).getText() + " "
                    + ((TextView) holder.itemView.findViewById(R.id.odometer_tv)).getText()
                    + (fuel.getVisibility() == View.VISIBLE ? " " + fuel.getText() : ""));
        }
        return rows;
    }

    @SuppressWarnings("unchecked")
    private List<String> table() {
        Adapter adapter = ((ListView) view(R.id.table_lv)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each table item is a map with the keys typename, last, min, avg and max, which are
            // joined in that order to match the expected rows.
            Map<String, Object> row = (Map<String, Object>) adapter.getItem(i);
            rows.add(row((String) row.get("typename"), (String) row.get("last"), (String) row.get("min"),
                    (String) row.get("avg"), (String) row.get("max")));
        }
        return rows;
    }

    private static String row(String... cells) {
        // Joins the cells with " | " so a whole table row compares as one string.
        return String.join(" | ", cells);
    }

    private String serviceTypeName(int pk) {
        // Looks up the service type's name in the database instead of hard-coding it.
        return helper.queryZTB_SERVICETYPE(pk).getZTYPENAME();
    }

    /**
     * Builds a full-tank fill-up with fuel unit 2 and fuel type 1; the cost is taken as given
     * rather than derived from litres and price.
     */
    private static ZTB_FUEL fuel(int auto, double date, double odometer, double litres, double price, double cost) {
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(auto);
        fuel.setZREL_FUELTYPE(1);
        fuel.setZCURRENTFUELUNIT(2);
        fuel.setZTANKSTATUS(1);
        fuel.setZDATE(date);
        fuel.setZODOMETER(odometer);
        fuel.setZFUELCHARGE(litres);
        fuel.setZFUELPRICE(price);
        fuel.setZCOST(cost);
        return fuel;
    }

    /**
     * Builds a service of auto 1 and type 12; the nickname may be null, as in setUp.
     */
    private static ZTB_SERVICE service(double date, double odometer, double cost, String nickname) {
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(1);
        service.setZREL_SERVICETYPE(12);
        service.setZDATE(date);
        service.setZODOMETER(odometer);
        service.setZCOST(cost);
        service.setZNICKNAME(nickname);
        return service;
    }

    /**
     * Builds an expense of auto 1 at odometer 2100 with otherType, so it can be used only after
     * setUp has set that field.
     */
    private ZTB_OTHER other(double date, double cost) {
        ZTB_OTHER other = new ZTB_OTHER();
        other.setZREL_AUTO(1);
        other.setZREL_OTHERTYPE(otherType.getZ_PK());
        other.setZDATE(date);
        other.setZODOMETER(2100);
        other.setZCOST(cost);
        return other;
    }
}
