/*
 * Seeds a fresh database with units (fuel unit 2, odometer unit 0, economy unit 3), a 50 L tank on
 * the default auto and three full fill-ups this month. Each test then drives Settings through
 * SettingsPath, opening Settings from Home and returning with its controllers' lifecycles. The
 * tests check how each choice is stored and what Home and Fuels then show: volume and distance
 * units, economy units for a fuel auto and an electric one, decimal places, language and the badge
 * switch. The default locale is restored after each test because picking a language changes it.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_SETTINGS;
import com.velrevio.autoexpense.utils.ParsePlistUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * The Settings jobs from the app's start (Home's gear opens Settings). Records: the default auto (50 L tank) in
 * litres, km and L/100km with three full fill-ups this month: 40 L at 1000 km for $64, 45 L at 1500 km for $90
 * and 30 L at 2100 km for $60.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SettingsTest {
    /**
     * Captured when the test object is made, before any language is picked, so tearDown can put it
     * back.
     */
    private final Locale locale = Locale.getDefault();
    private MySqliteOpenHelper helper;
    private SettingsPath app;

    @Before
    public void setUp() throws Exception {
        helper = TestDb.fresh();
        // Starting units: fuel unit 2 shows as L, odometer unit 0 as km and economy unit 3 as
        // L/100km in these tests.
        ZTB_SETTINGS settings = helper.queryZTB_SETTINGS();
        settings.setZFUELUNIT(2);
        settings.setZODOMETERUNIT(0);
        settings.setZFUELECONOMYUNIT(3);
        helper.updateZTB_SETTINGS(settings, "");
        // The default auto, key 1, gets fuel unit 2 and a 50 L tank through raw SQL.
        helper.getDatabase().execSQL("UPDATE ZTB_AUTO SET ZCURRENTFUELUNIT = ?, ZOILVOLUME = ? WHERE Z_PK = ?",
                new Object[]{2, 50, 1});
        // Fill-ups on days 3, 10 and 17: 40 + 45 + 30 = 115 L, $64 + $90 + $60 = $214, over 2100 −
        // 1000 = 1,100 km.
        helper.insertZTB_FUEL(fuel(1, 3, 1000, 40, 1.6, 64));
        helper.insertZTB_FUEL(fuel(1, 10, 1500, 45, 2.0, 90));
        helper.insertZTB_FUEL(fuel(1, 17, 2100, 30, 2.0, 60));
        app = new SettingsPath();
    }

    /** setLanguage sets the JVM's default locale. */
    @After
    public void tearDown() {
        Locale.setDefault(locale);
    }

    @Test
    public void gallonsAndMilesChangeTheFiguresOfHomeAndFuels() throws Exception {
        app.start();
        app.tab(R.id.fuels_llayout);
        assertEquals("115.00 L", app.fuelsText(R.id.total_tv));
        app.tab(R.id.home_llayout);
        assertEquals("115.00 L", app.homeText(R.id.allfuel_tv));

        ActivityController<SettingsActivity> settings = app.openSettings();
        settings.get().findViewById(R.id.fuelleft_tv).performClick();    // gal(US)
        settings.get().findViewById(R.id.odomterright_tv).performClick(); // mi
        // The taps are stored at once, before Settings is left.
        assertEquals(0, helper.queryZTB_SETTINGS().getZFUELUNIT());
        assertEquals(1, helper.queryZTB_SETTINGS().getZODOMETERUNIT());
        app.backHome(settings);

        // 115 L / 3.785411784 L per US gallon; 1,100 km / 1.609344 km per mile
        assertEquals("30.38 gal", app.homeText(R.id.allfuel_tv));
        // 1,100 / 1.609344 = 683.5, shown rounded as 684.
        assertEquals(" 684 mi", app.homeText(R.id.allodomter_tv));
        // 714 km on a full 50 L tank
        assertEquals("You could still drive 444 mi after the last fill-up", app.homeText(R.id.driveafter_tv));
        // $0.097, $0.12 and $0.144 per km
        assertEquals("Cost/mi | 0.16 | 0.16 | 0.19 | 0.23", app.table().get(2));
        app.tab(R.id.fuels_llayout);
        assertEquals("30.38 gal", app.fuelsText(R.id.total_tv));
        // The Fuels tab's average cost per distance also follows the mile unit.
        assertEquals("$0.19", app.fuelsText(R.id.costavg1_tv));
    }

    @Test
    public void economyUnitAndEnergyConsumptionUnitChangeTheShownEconomy() throws Exception {
        // A second auto marked electric with a 60 kWh battery; display order 2 sets its place in
        // Home's auto list.
        ZTB_AUTO ev = new ZTB_AUTO();
        ev.setZAUTONAME("EV");
        ev.setZDISPLAYORDER(2);
        ev.setZCURRENCY("USD--US Dollar--$");
        ev.setZATTRIBUTE1(new ParsePlistUtils().putPlistNum("0"));  // electric
        ev.setZATTRIBUTE2(new ParsePlistUtils().putPlistNum("60")); // 60 kWh battery
        int evPk = (int) helper.insertZTB_AUTO(ev);
        // A charge at 1000 km leaving 100% and one at 1300 km of 30 kWh ending at 80%: 60 × 0.8 −
        // 30 = 18 kWh were left, so 60 − 18 = 42 kWh were used over 300 km.
        ZTB_FUEL full = fuel(evPk, 4, 1000, 60, 0.25, 15);
        full.setZREMAINING(100);
        helper.insertZTB_FUEL(full);
        ZTB_FUEL charge = fuel(evPk, 11, 1300, 30, 0.25, 7.5);
        charge.setZREMAINING(80);
        helper.insertZTB_FUEL(charge);
        app.start();
        // Default auto: 45 L over 500 km = 9.00 and 30 L over 600 km = 5.00 L/100km; last 5.00,
        // average 7.00.
        assertEquals("L/100km | 5.00 | 5.00 | 7.00 | 9.00", app.table().get(1));

        ActivityController<SettingsActivity> settings = app.openSettings();
        assertEquals("L/100km", app.text(settings, R.id.fueleconomy_tv));
        ActivityController<FuelsEconomyActivity> economy = app.openFrom(settings, R.id.fueleconomy_llayout,
                FuelsEconomyActivity.class);
        assertEquals(Arrays.asList("mpg(US)", "mpg(UK)", "km/L", "L/100km"), app.items(economy.get(), R.id.type_lv));
        // Position 0 is mpg(US), stored as economy unit 0.
        app.pick(economy.get(), R.id.type_lv, 0);
        economy.get().findViewById(R.id.back_iv).performClick();
        // back restarts Settings, which must show the new unit when it resumes.
        app.back(settings, economy);
        assertEquals(0, helper.queryZTB_SETTINGS().getZFUELECONOMYUNIT());
        assertEquals("mpg(US)", app.text(settings, R.id.fueleconomy_tv));
        app.backHome(settings);
        // 235.215 / L/100km for each interval; the average is theirs
        assertEquals("mpg(US) | 47.04 | 26.13 | 36.59 | 47.04", app.table().get(1));

        // the electric auto: 42 kWh (60 kWh full, 18 kWh left before 30 kWh were charged) over 300 km
        app.pickAuto(0); // EV, first in display order
        // 42 kWh over 300 km = 14.00 kWh/100km, from the single interval between the two charges.
        assertEquals("kWh/100km | 14.00 | 14.00 | 14.00 | 14.00", app.table().get(1));
        settings = app.openSettings();
        assertEquals(settings.get().getString(R.string.EnergyConsumption), app.text(settings, R.id.energytype_tv));
        assertEquals("kWh/100km", app.text(settings, R.id.fueleconomy_tv));
        economy = app.openFrom(settings, R.id.fueleconomy_llayout, FuelsEconomyActivity.class);
        assertEquals(Arrays.asList("kWh/100km", "km/kWh", "mi/kWh", "kWh/100mi"), app.items(economy.get(), R.id.type_lv));
        // Position 1 is km/kWh, stored as "1" in the settings' ZATTRIBUTE while the fuel economy
        // unit keeps its value.
        app.pick(economy.get(), R.id.type_lv, 1);
        economy.get().findViewById(R.id.back_iv).performClick();
        app.back(settings, economy);
        assertEquals("1", new ParsePlistUtils().getPlistNum(helper.queryZTB_SETTINGS().getZATTRIBUTE()));
        assertEquals(0, helper.queryZTB_SETTINGS().getZFUELECONOMYUNIT()); // the fuel unit stays
        assertEquals("km/kWh", app.text(settings, R.id.fueleconomy_tv));
        app.backHome(settings);
        // 300 km / 42 kWh = 7.14 km/kWh.
        assertEquals("km/kWh | 7.14 | 7.14 | 7.14 | 7.14", app.table().get(1));
    }

    @Test
    public void decimalPlacesChangeTheShownValues() throws Exception {
        app.start();
        ActivityController<SettingsActivity> settings = app.openSettings();
        ActivityController<DecimalActivity> decimal = app.openFrom(settings, R.id.decimal_llayout, DecimalActivity.class);
        DecimalActivity screen = decimal.get();
        // Both values start at 2; the reading one is shown at 2 before any value is stored for it.
        assertEquals("2", app.text(decimal, R.id.costdecimal_tv));
        assertEquals("2", app.text(decimal, R.id.readingdecimal_tv)); // not stored yet
        screen.findViewById(R.id.costadd_iv).performClick();
        screen.findViewById(R.id.priceminus_iv).performClick();
        // Economy goes 2 → 3, reading 2 → 3 and consumption 2 → 1, while volume steps down to 0
        // and stays there.
        screen.findViewById(R.id.economyadd_iv).performClick();
        screen.findViewById(R.id.volumeminus_iv).performClick();
        screen.findViewById(R.id.volumeminus_iv).performClick();
        screen.findViewById(R.id.volumeminus_iv).performClick(); // 0 is the least
        screen.findViewById(R.id.readingadd_iv).performClick();
        screen.findViewById(R.id.consumptionminus_iv).performClick();
        // Cost goes 2 → 3 on the first tap and stops at 4 over these three.
        for (int i = 0; i < 3; i++) {
            screen.findViewById(R.id.costadd_iv).performClick(); // 4 is the most
        }
        screen.findViewById(R.id.back_llayout).performClick();
        app.back(settings, decimal);

        ZTB_SETTINGS stored = helper.queryZTB_SETTINGS();
        assertEquals(4, stored.getZCOSTDIGITALDECIMAL());
        assertEquals(2, stored.getZFUELPRICEDIGITALDECIMAL());
        assertEquals(3, stored.getZFUELECONOMYDIGITALDECIMAL());
        assertEquals(0, stored.getZFUELVOLUMEDIGITALDECIMAL());
        assertEquals("3", new ParsePlistUtils().getPlistNum(stored.getZATTRIBUTE1()));
        assertEquals("1", new ParsePlistUtils().getPlistNum(stored.getZATTRIBUTE2()));
        app.backHome(settings);
        // Volume with 0 places, economy with 3 and the month's $214 cost with 4.
        assertEquals("115 L", app.homeText(R.id.allfuel_tv));
        assertEquals("L/100km | 5.000 | 5.000 | 7.000 | 9.000", app.table().get(1));
        assertEquals("$214.0000", app.homeText(R.id.monthcost_tv));
    }

    @Test
    public void languagePickedInSettingsShowsSettingsAndTabsInIt() throws Exception {
        app.start();
        ActivityController<SettingsActivity> settings = pickLanguage(2); // Deutsch
        // The language is stored in shared preferences under "Language" as the row index picked.
        assertEquals(2, app.prefs().getInt("Language", 0));
        assertEquals("Deutsch", app.text(settings, R.id.language_tv));
        app.backHome(settings);
        assertEquals("Wartungen", tabText(R.id.servicesllayout_tv));
        assertEquals("Sonstiges", tabText(R.id.othersllayout_tv));

        settings = pickLanguage(0); // English
        assertEquals("English", app.text(settings, R.id.language_tv));
        app.backHome(settings);
        assertEquals("Services", tabText(R.id.servicesllayout_tv));
    }

    /** Settings → Language, a tap on the language's row, back: Settings opens again, rebuilt in that language. */
    private ActivityController<SettingsActivity> pickLanguage(int position) {
        ActivityController<SettingsActivity> settings = app.openSettings();
        ActivityController<LanguageActivity> language = app.openFrom(settings, R.id.language_llayout,
                LanguageActivity.class);
        // The one-second idle lets Settings finish itself after Language opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertTrue(settings.get().isFinishing()); // Settings closes to be rebuilt in the new language
        // The language list has 10 rows.
        assertEquals(10, ((ListView) language.get().findViewById(R.id.language_lv)).getAdapter().getCount());
        app.pick(language.get(), R.id.language_lv, position);
        language.get().findViewById(R.id.back_llayout).performClick();
        return app.open(language.get(), SettingsActivity.class);
    }

    /**
     * Reads tab labels from the main screen, which shows them in the picked language after
     * Settings is left.
     */
    private String tabText(int id) {
        return ((TextView) app.main.findViewById(id)).getText().toString();
    }

    @Test
    public void badgeSwitchIsStored() throws Exception {
        app.start();
        ActivityController<SettingsActivity> settings = app.openSettings();
        SwitchButton badge = settings.get().findViewById(R.id.badge_sbtn);
        assertTrue(badge.isChecked());
        // The switch is toggled with a dispatched touch, and the new state is stored at once as
        // ZBADGEON.
        app.tap(badge);
        assertFalse(badge.isChecked());
        assertEquals(0, helper.queryZTB_SETTINGS().getZBADGEON());
        app.backHome(settings);

        settings = app.openSettings();
        badge = settings.get().findViewById(R.id.badge_sbtn);
        // A new Settings reads the stored 0 and shows the switch off.
        assertFalse(badge.isChecked());
        app.tap(badge);
        assertEquals(1, helper.queryZTB_SETTINGS().getZBADGEON());
    }

    /**
     * Builds a full-tank fill-up (tank status 1) of fuel type 1 in unit 2, dated at noon on the
     * given day of this month, with the volume stored as ZFUELCHARGE.
     */
    private static ZTB_FUEL fuel(int auto, int dayOfMonth, double odometer, double volume, double price, double cost) {
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(auto);
        fuel.setZREL_FUELTYPE(1);
        fuel.setZCURRENTFUELUNIT(2);
        fuel.setZTANKSTATUS(1);
        fuel.setZDATE(SettingsPath.day(dayOfMonth));
        fuel.setZODOMETER(odometer);
        fuel.setZFUELCHARGE(volume);
        fuel.setZFUELPRICE(price);
        fuel.setZCOST(cost);
        return fuel;
    }
}
