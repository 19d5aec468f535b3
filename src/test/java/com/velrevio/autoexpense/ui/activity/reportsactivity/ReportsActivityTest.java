/*
 * Robolectric tests fill a fresh database with fuel, service, repair and other-expense records of
 * the current auto. Each test opens ReportsActivity the way the home screen does, switches to one
 * report page and compares its views and adapters with totals worked out by hand. expenses()
 * spreads records over two months of this year and one day last year for the time-range pages, and
 * fillUps() writes four fill-ups ten days apart for the fill-up pages. open() must run after the
 * records are written and before select(), lastFillUps() or any page lookup, since it sets the
 * controller and activity fields those helpers read. Each click is followed by idle(), so work
 * posted to the main looper is done before a check.
 */
package com.velrevio.autoexpense.ui.activity.reportsactivity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_FUELTYPE;
import com.velrevio.autoexpense.entity.ZTB_LOGBASE;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE;
import com.velrevio.autoexpense.entity.ZTB_REPAIR;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.entity.ZTB_SETTINGS;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.ui.fragment.BaseFragment;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Home "Reports": each report page of ReportsActivity shows figures computed from the current
 * auto's records, follows the chosen range (time pages) or number of fill-ups (fuel pages), and
 * shows its empty state when the range holds no records.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportsActivityTest {
    /**
     * Indexes into both the activity's tab list and its fragment list; the pages between
     * FUEL_EXPENSE and OTHER_EXPENSE are not tested here.
     */
    private static final int AUTO_EXPENSE = 0, EXPENSE_TYPE = 1, FUEL_EXPENSE = 2, OTHER_EXPENSE = 5, FUEL_PRICE = 6, COST = 7, STATISTICS = 8;
    private MySqliteOpenHelper helper;
    private int auto;
    private ActivityController<ReportsActivity> controller;
    private ReportsActivity activity;

    @Before
    public void setUp() throws Exception {
        helper = TestDb.fresh();
        // Records are written for the auto that the settings mark as current.
        auto = helper.queryZTB_SETTINGS().getZREL_CURRENTAUTO();
    }

    // ---- time pages: this year, two months that are not the current one, and one record last year
    private int year;
    /**
     * The first of the two months that hold this year's records; the second is m1 + 1.
     */
    private int m1;

    private void expenses() {
        Calendar now = Calendar.getInstance();
        year = now.get(Calendar.YEAR);
        // From March on, January and February are both past and neither is the current month. In
        // January or February the records go to April and May instead. Either way "this month" is
        // empty while "this year" holds both months.
        m1 = now.get(Calendar.MONTH) >= 2 ? Calendar.JANUARY : Calendar.APRIL;
        ZTB_FUELTYPE diesel = new ZTB_FUELTYPE();
        diesel.setZTYPENAME("Diesel");
        // The key is kept because fuel rows refer to their type by key; type 1 is the one the
        // assertions name Gasoline.
        int dieselPk = (int) helper.insertZTB_FUELTYPE(diesel);
        // Fuel costs: 40 on type 1 in m1, 50 on diesel in m1 + 1, and 30 on type 1 last June,
        // which only the all-records selector counts.
        fuel(date(year, m1, 5), 1000, 1, 40, 10, 1);
        fuel(date(year, m1 + 1, 5), 1400, dieselPk, 50, 10, 1);
        fuel(date(year - 1, Calendar.JUNE, 5), 600, 1, 30, 10, 1);
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(auto);
        service.setZREL_SERVICETYPE(1);
        service.setZCOST(100);
        service.setZDATE(date(year, m1, 10));
        helper.insertZTB_SERVICE(service);
        ZTB_REPAIR repair = new ZTB_REPAIR();
        repair.setZREL_AUTO(auto);
        repair.setZREL_REPAIRTYPE(2);
        repair.setZCOST(70);
        repair.setZDATE(date(year, m1 + 1, 12));
        helper.insertZTB_REPAIR(repair);
        other(date(year, m1, 15), 1, 20);
        other(date(year, m1 + 1, 15), 1, 15);
        // This year: fuel 90, service 100, repair 70 and other 20 + 15 + 9.5 = 44.5, a total of
        // 304.5; adding last year's 30 gives 334.5.
        other(date(year, m1 + 1, 20), 2, 9.5);
    }

    // ---- fill-up pages: four full tanks at 1000, 1120, 1200 and 1250 km, ten days apart
    private final double[] odometers = {1000, 1120, 1200, 1250};
    private final double[] litres = {10, 12, 8, 10};

    private void fillUps(int[] types, double[] prices) {
        ZTB_SETTINGS settings = helper.queryZTB_SETTINGS();
        settings.setZFUELUNIT(2);        // L
        settings.setZFUELECONOMYUNIT(2); // km/L
        // Unit codes 2 give the labels "L" and "km/L" that the cost and statistics checks expect.
        helper.updateZTB_SETTINGS(settings, "");
        for (int i = 0; i < 4; i++) {
            // Dates start from a fixed instant and add i * 10 * 86400, ten days per step in the
            // stored time's seconds, which matches the 30-day span checked in
            // fuelStatisticsTotalsTheCountedFillUps. The cost is litres times price, so 12 L at
            // 3.0 costs 36.
            fuel(StorageTime.getSaveTime(1_700_000_000_000L) + i * 10 * 86400, odometers[i], types[i],
                    litres[i] * prices[i], litres[i], prices[i]);
        }
    }

    private void fuel(double date, double odometer, int type, double cost, double charge, double price) {
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(auto);
        fuel.setZREL_FUELTYPE(type);
        fuel.setZDATE(date);
        fuel.setZODOMETER(odometer);
        fuel.setZCOST(cost);
        fuel.setZFUELCHARGE(charge);
        fuel.setZFUELPRICE(price);
        // Tank status 1 and fuel unit 2 are the same on every row, so rows differ only in date,
        // odometer, type and money.
        fuel.setZTANKSTATUS(1);
        fuel.setZCURRENTFUELUNIT(2);
        helper.insertZTB_FUEL(fuel);
    }

    private void other(double date, int type, double cost) {
        ZTB_OTHER other = new ZTB_OTHER();
        other.setZREL_AUTO(auto);
        other.setZREL_OTHERTYPE(type);
        other.setZCOST(cost);
        other.setZDATE(date);
        helper.insertZTB_OTHER(other, false);
    }

    private static double date(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Noon local time keeps the record on the given calendar day; months are zero-based, so m1
        // + 1 is the next month.
        calendar.set(year, month, day, 12, 0, 0);
        return StorageTime.getSaveTime(calendar.getTimeInMillis());
    }

    /** Home "Reports", then the report page's tab. */
    private void open(int page) {
        // The home screen is built and its reports icon tapped, so ReportsActivity gets the intent
        // the app builds; that intent is checked and then reused.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.homeFragment.requireView().findViewById(R.id.reports_iv).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ReportsActivity.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(ReportsActivity.class, intent).setup();
        activity = controller.get();
        idle();
        // Tabs follow the page order of the constants above, so a page index picks its tab.
        activity.getTabList().get(page).performClick();
        idle();
    }

    /** Taps selector 0..3 (time pages: all, this month, 6 months, this year; fill-up pages: all, last 5, 10, 20). */
    private void select(int index) {
        int[] ids = {R.id.select0_tv, R.id.select1_tv, R.id.select2_tv, R.id.select3_tv};
        // Each selector tap reloads the page for the new range, and idle lets the refreshed
        // adapters settle before checks.
        activity.findViewById(ids[index]).performClick();
        idle();
    }

    /** Custom number of fill-ups, typed into the dialog the custom selector opens. */
    private void lastFillUps(int n) {
        activity.findViewById(R.id.select4_tv).performClick();
        idle();
        // The number goes into the dialog's field and its OK button applies it; lastFillUps(2)
        // keeps the two latest fill-ups.
        activity.getCustomEt().setText(String.valueOf(n));
        activity.getCustomDialog().findViewById(R.id.customok_tv).performClick();
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the paused main looper, such as updates posted by a click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View page(int page) {
        BaseFragment fragment = activity.getFragmentList().get(page);
        // requireView throws when the fragment has no view, so the page must already exist through
        // open().
        return fragment.requireView();
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private Adapter list(int page, int id) {
        return ((ListView) page(page).findViewById(id)).getAdapter();
    }

    /** A row as the list shows it. */
    private String row(int page, int listId, int position, int id) {
        ListView listView = page(page).findViewById(listId);
        // A ListView holds children only for visible rows, so the position is offset by the first
        // visible one; a row off screen has no child.
        return text(listView.getChildAt(position - listView.getFirstVisiblePosition()), id);
    }

    private List<Double> gridCosts() {
        Adapter adapter = ((android.widget.GridView) page(AUTO_EXPENSE).findViewById(R.id.autoexpense_gv)).getAdapter();
        List<Double> costs = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // The grid's items are ZTB_LOGBASE entries, and each one carries a summed cost.
            costs.add(((ZTB_LOGBASE) adapter.getItem(i)).getZCOST());
        }
        return costs;
    }

    @Test
    public void monthlyExpenseTotalsEachKindOverTheChosenRange() {
        expenses();
        open(AUTO_EXPENSE);
        // this year: service 100, fuel 40+50, repair 70, other type 1 20+15, other type 2 9.5
        assertEquals("Total $304.50", text(page(AUTO_EXPENSE), R.id.allcost_tv));
        // The grid runs from high to low cost: service 100, fuel 40 + 50, repair 70, other type 1
        // at 35, other type 2 at 9.5.
        assertEquals(List.of(100.0, 90.0, 70.0, 35.0, 9.5), gridCosts());

        select(0); // all records: last year's fill-up of 30 joins the fuel
        assertEquals("Total $334.50", text(page(AUTO_EXPENSE), R.id.allcost_tv));
        // Fuel climbs to 120 with last year's 30 and moves above the service.
        assertEquals(List.of(120.0, 100.0, 70.0, 35.0, 9.5), gridCosts());

        select(1); // this month holds no record
        assertEquals("Total $0.00", text(page(AUTO_EXPENSE), R.id.allcost_tv));
        // With no record in range, the grid has no entry at all rather than zero-cost ones.
        assertEquals(0, gridCosts().size());
    }

    @Test
    public void monthlyExpenseSortsAnOtherTypeTotalEqualToTheRepairTotal() {
        // 29 other types with an expense each, a fill-up, a service and a repair this year: with 32
        // entries the sort merges runs, so an other-type entry is compared with a later one
        for (int i = 0; i < 17; i++) {
            ZTB_OTHERTYPE type = new ZTB_OTHERTYPE();
            type.setZTYPENAME("Type " + i);
            type.setZDISPLAYORDER(13 + i);
            // Display orders 13 to 29 follow the types the fresh database already holds, bringing
            // the other types to 29, keyed 1 to 29 as the top cost of 129 shows.
            helper.insertZTB_OTHERTYPE(type);
        }
        double now = StorageTime.getSaveTime(System.currentTimeMillis());
        for (ZTB_OTHERTYPE type : helper.queryZTB_OTHERTYPE()) {
            // Type 1 costs 70, the same as the repair, and each other type p costs 100 + p, so
            // type 2 costs 102 and type 29 costs 129.
            other(now, type.getZ_PK(), type.getZ_PK() == 1 ? 70 : 100 + type.getZ_PK());
        }
        fuel(now, 1000, 1, 200, 20, 10);
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(auto);
        service.setZREL_SERVICETYPE(1);
        service.setZCOST(300);
        service.setZDATE(now);
        helper.insertZTB_SERVICE(service);
        ZTB_REPAIR repair = new ZTB_REPAIR();
        repair.setZREL_AUTO(auto);
        repair.setZREL_REPAIRTYPE(2);
        repair.setZCOST(70); // as much as other type 1
        repair.setZDATE(now);
        helper.insertZTB_REPAIR(repair);

        open(AUTO_EXPENSE);

        List<Double> costs = gridCosts();
        assertEquals(32, costs.size());
        assertEquals(List.of(300.0, 200.0, 129.0), costs.subList(0, 3));
        // The bottom three run from type 2's 102 down to the two equal 70s of other type 1 and the
        // repair.
        assertEquals(List.of(102.0, 70.0, 70.0), costs.subList(29, 32));
    }

    @Test
    public void expenseByTypeSumsEachMonthPerKind() {
        expenses();
        open(EXPENSE_TYPE);
        assertEquals("Total $304.50", text(page(EXPENSE_TYPE), R.id.typeallcost_tv));
        // There is one row per month that holds records, which gives two rows: m1 and m1 + 1.
        assertEquals(2, list(EXPENSE_TYPE, R.id.expensetype_lv).getCount());
        // Row 0 is the earlier month, labelled with its short month name in the default locale.
        String firstMonth = new SimpleDateFormat("MMM").format(StorageTime.getTime(date(year, m1, 1)));
        assertEquals(firstMonth, row(EXPENSE_TYPE, R.id.expensetype_lv, 0, R.id.date_tv));
        assertEquals("40.00", row(EXPENSE_TYPE, R.id.expensetype_lv, 0, R.id.fuel_tv));
        assertEquals("100.00", row(EXPENSE_TYPE, R.id.expensetype_lv, 0, R.id.service_tv));
        assertEquals("0.00", row(EXPENSE_TYPE, R.id.expensetype_lv, 0, R.id.repair_tv));
        // Row 0 (m1) holds fuel 40, service 100, no repair and other 20; row 1 holds other 15 +
        // 9.5 = 24.50.
        assertEquals("20.00", row(EXPENSE_TYPE, R.id.expensetype_lv, 0, R.id.other_tv));
        assertEquals("24.50", row(EXPENSE_TYPE, R.id.expensetype_lv, 1, R.id.other_tv));

        select(0);
        assertEquals("Total $334.50", text(page(EXPENSE_TYPE), R.id.typeallcost_tv));

        select(1);
        assertEquals("Total $0.00", text(page(EXPENSE_TYPE), R.id.typeallcost_tv));
        assertEquals(0, list(EXPENSE_TYPE, R.id.expensetype_lv).getCount());
    }

    @Test
    public void fuelBreakdownSharesTheCostByFuelType() {
        expenses();
        open(FUEL_EXPENSE);
        assertEquals(2, list(FUEL_EXPENSE, R.id.fuelexpense_lv).getCount());
        assertEquals("Diesel", row(FUEL_EXPENSE, R.id.fuelexpense_lv, 0, R.id.typename_tv));
        // This year, diesel's 50 of 90 is 55.56% and leads, and gasoline's 40 of 90 is 44.44%.
        assertEquals("50.00", row(FUEL_EXPENSE, R.id.fuelexpense_lv, 0, R.id.cost_tv));
        assertEquals("55.56%", row(FUEL_EXPENSE, R.id.fuelexpense_lv, 0, R.id.pct_tv));
        assertEquals("Gasoline", row(FUEL_EXPENSE, R.id.fuelexpense_lv, 1, R.id.typename_tv));
        assertEquals("44.44%", row(FUEL_EXPENSE, R.id.fuelexpense_lv, 1, R.id.pct_tv));

        select(0); // gasoline 40 + 30 now leads
        assertEquals("Gasoline", row(FUEL_EXPENSE, R.id.fuelexpense_lv, 0, R.id.typename_tv));
        // With all records, gasoline's 40 + 30 = 70 is above diesel's 50.
        assertEquals("70.00", row(FUEL_EXPENSE, R.id.fuelexpense_lv, 0, R.id.cost_tv));

        select(1);
        assertEquals(0, list(FUEL_EXPENSE, R.id.fuelexpense_lv).getCount());
    }

    @Test
    public void fuelBreakdownLastShareStaysTheRemainderWhenRowsAreDrawnAgain() {
        expenses();
        open(FUEL_EXPENSE);
        ListView listView = page(FUEL_EXPENSE).findViewById(R.id.fuelexpense_lv);
        Adapter adapter = listView.getAdapter();

        // the list draws the rows again, as on scrolling back to them
        adapter.getView(0, null, listView);
        adapter.getView(0, null, listView);
        // Row 0 is drawn twice before row 1, and row 1 must still show 100 − 55.56 = 44.44%.
        View last = adapter.getView(1, null, listView);

        assertEquals("44.44%", text(last, R.id.pct_tv));
    }

    @Test
    public void otherExpensePageStaysAfterTheScreenIsRecreated() {
        expenses();
        open(OTHER_EXPENSE);
        // Recreating replaces the activity, so the field is refreshed and page lookups read the
        // new fragments.
        controller.recreate();
        activity = controller.get();
        idle();

        // this year: other type 1 20+15, other type 2 9.5
        assertEquals("35.00", row(OTHER_EXPENSE, R.id.fuelexpense_lv, 0, R.id.cost_tv));
        assertEquals("9.50", row(OTHER_EXPENSE, R.id.fuelexpense_lv, 1, R.id.cost_tv));
        select(1); // this month holds no record
        assertEquals(0, list(OTHER_EXPENSE, R.id.fuelexpense_lv).getCount());
    }

    @Test
    public void fuelPriceShowsMinAvgMaxPerFuelType() {
        ZTB_FUELTYPE diesel = new ZTB_FUELTYPE();
        diesel.setZTYPENAME("Diesel");
        int dieselPk = (int) helper.insertZTB_FUELTYPE(diesel);
        // In date order the types alternate gasoline, diesel, gasoline, diesel at prices 2.0, 3.0,
        // 2.5 and 3.4, so diesel holds 3.0 and 3.4.
        fillUps(new int[]{1, dieselPk, 1, dieselPk}, new double[]{2.0, 3.0, 2.5, 3.4});
        open(FUEL_PRICE);
        // diesel holds the latest fill-up, so it comes first
        assertEquals("Diesel", row(FUEL_PRICE, R.id.fuelprice_lv, 0, R.id.typename_tv));
        assertEquals("3.000", row(FUEL_PRICE, R.id.fuelprice_lv, 0, R.id.minprice_tv));
        // The average is a plain mean of prices, (3.0 + 3.4) / 2 = 3.2; weighting by the 12 and 10
        // litres would give 70 / 22, about 3.18.
        assertEquals("3.200", row(FUEL_PRICE, R.id.fuelprice_lv, 0, R.id.avgprice_tv));
        assertEquals("3.400", row(FUEL_PRICE, R.id.fuelprice_lv, 0, R.id.maxprice_tv));
        // For gasoline, (2.0 + 2.5) / 2 = 2.25, not the 40 / 18 a litre-weighted mean would give.
        assertEquals("2.250", row(FUEL_PRICE, R.id.fuelprice_lv, 1, R.id.avgprice_tv));

        lastFillUps(2); // one fill-up of each type left
        assertEquals("3.400", row(FUEL_PRICE, R.id.fuelprice_lv, 0, R.id.minprice_tv));
        // Only the last two fill-ups remain: diesel has just 3.4 and gasoline just 2.5.
        assertEquals("2.500", row(FUEL_PRICE, R.id.fuelprice_lv, 1, R.id.avgprice_tv));

        for (ZTB_FUEL fuel : helper.queryZTB_FUEL(auto)) {
            helper.deleteZTB_FUEL(fuel);
        }
        // With every fill-up deleted, the selector tap reloads the page and it lists no fuel type.
        select(0);
        assertEquals(0, list(FUEL_PRICE, R.id.fuelprice_lv).getCount());
    }

    private String costRow(int row, String key) {
        // Each cost row is a map; row 0 holds economy and row 1 holds cost per distance, under the
        // keys "type", "typemin", "typeavg" and "typemax".
        return (String) ((Map<?, ?>) list(COST, R.id.costfragment_lv).getItem(row)).get(key);
    }

    @Test
    public void costShowsEconomyAndCostPerDistance() {
        fillUps(new int[]{1, 1, 1, 1}, new double[]{2, 2, 2, 2});
        open(COST);
        // intervals: 120 km on 12 L, 80 km on 8 L, 50 km on 10 L at 2 $/L
        assertEquals("km/L", costRow(0, "type"));
        // Each interval uses the litres of the fill-up that closes it: 120 / 12 = 10, 80 / 8 = 10
        // and 50 / 10 = 5, so min 5, mean 8.33, max 10.
        assertEquals("5.00", costRow(0, "typemin"));
        assertEquals("8.33", costRow(0, "typeavg"));
        assertEquals("10.00", costRow(0, "typemax"));
        // Cost per km: 24 / 120 = 0.20, 16 / 80 = 0.20 and 20 / 50 = 0.40, with a mean of 0.27.
        assertEquals("0.20", costRow(1, "typemin"));
        assertEquals("0.27", costRow(1, "typeavg"));
        assertEquals("0.40", costRow(1, "typemax"));

        // Two fill-ups make one interval of 50 km on 10 L, so every figure becomes 5 and 0.40.
        lastFillUps(2); // only the last interval
        assertEquals("5.00", costRow(0, "typeavg"));
        assertEquals("0.40", costRow(1, "typemin"));

        for (ZTB_FUEL fuel : helper.queryZTB_FUEL(auto)) {
            helper.deleteZTB_FUEL(fuel);
        }
        select(0);
        // With no fill-up left, both rows show "N/A" instead of a number.
        assertEquals("N/A", costRow(0, "typeavg"));
        assertEquals("N/A", costRow(1, "typeavg"));
    }

    private List<String> statistics() {
        Adapter adapter = list(STATISTICS, R.id.fuelstatistics_lv);
        List<String> values = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each statistics row carries its shown value under the key "type".
            values.add((String) ((Map<?, ?>) adapter.getItem(i)).get("type"));
        }
        return values;
    }

    @Test
    public void fuelStatisticsTotalsTheCountedFillUps() {
        fillUps(new int[]{1, 1, 1, 1}, new double[]{2, 2, 2, 2});
        open(STATISTICS);
        // 40 L, 250 km, $80 over 30 days; economy and cost/km averaged over the three intervals
        assertEquals(List.of("40.00 L", "250 km", "$80.00", "30", "$2.67", "8.33", "$0.27"), statistics());

        lastFillUps(2);
        // For the last two fill-ups: 8 + 10 = 18 L, 1250 − 1200 = 50 km and 16 + 20 = $36 over 10
        // days, which is $3.60 a day.
        assertEquals(List.of("18.00 L", "50 km", "$36.00", "10", "$3.60", "5.00", "$0.40"), statistics());
        // the date row shows the two fill-ups counted
        SimpleDateFormat format = activity.getDateFormat();
        // The third fill-up, 20 days after the first, opens the counted range.
        long third = StorageTime.getTime(StorageTime.getSaveTime(1_700_000_000_000L) + 20 * 86400);
        // The date row is found from the content root rather than from a page fragment's view.
        assertEquals(format.format(third), text(activity.findViewById(android.R.id.content), R.id.startdate_tv));

        for (ZTB_FUEL fuel : helper.queryZTB_FUEL(auto)) {
            helper.deleteZTB_FUEL(fuel);
        }
        select(0);
        // With nothing counted, the day count still shows 1 and the economy and per-distance rows
        // show "N/A".
        assertEquals(List.of("0.00 L", "0 km", "$0.00", "1", "$0.00", "N/A", "N/A"), statistics());
    }
}
