/*
 * Exercises MySqliteOpenHelper under Robolectric against the database TestDb.fresh() returns,
 * which setUp obtains anew before every test. Each test writes entities through the helper's
 * insert methods, reads them back through the list queries the screens call, and then updates,
 * copies or deletes them. Where the helper's readers turn stored values into entity fields, raw
 * SQL cursors check the stored columns themselves. Builders at the end make fuel logs, split
 * services and split rows, and they look up seeded types by name.
 */
package com.velrevio.autoexpense.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;

import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.utils.SystemUtil;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The bundled database through MySqliteOpenHelper, as the tabs, editors and restore use it. */
@RunWith(RobolectricTestRunner.class)
public class MySqliteOpenHelperTest {
    /**
     * One day in the stored date unit, which counts seconds: the reminder check turns the stored
     * time back with StorageTime.getTime and then subtracts three days as 3 * 86400_000
     * milliseconds.
     */
    private static final double DAY = 86400;
    private MySqliteOpenHelper helper;
    /**
     * Key of the current auto, read from the settings row; every record the tests write is
     * attached to it.
     */
    private int auto;

    @Before
    public void setUp() throws Exception {
        helper = TestDb.fresh();
        auto = helper.queryZTB_SETTINGS().getZREL_CURRENTAUTO();
    }

    @Test
    public void fuelIsReadBackThroughTheFuelsTabQueryUpdatedAndDeleted() {
        // Two logs one week apart, at odometer 1000 costing 40 and at 1500 costing 52.5; fuel()
        // gives each a charge of 10 and a price of cost / 10.
        long older = helper.insertZTB_FUEL(fuel(auto, 1000, 600_000_000, 40));
        long newer = helper.insertZTB_FUEL(fuel(auto, 1500, 600_000_000 + 7 * DAY, 52.5));

        // FuelsFragment: queryZTB_FUEL(auto, "ZDATE", 0), newest (highest odometer) first
        ArrayList<ZTB_FUEL> list = helper.queryZTB_FUEL(auto, "ZDATE", 0);
        assertEquals(2, list.size());
        assertEquals(newer, list.get(0).getZ_PK());
        assertEquals(1500, list.get(0).getZODOMETER(), 0);
        assertEquals(52.5, list.get(0).getZCOST(), 0);
        // The charge comes back as a double, so it is compared with a small tolerance rather than
        // exactly.
        assertEquals(10, list.get(1).getZFUELCHARGE(), 1e-9);
        assertEquals(1, list.get(1).getZREL_FUELTYPE());

        // The second entry of the newest-first list is the older log, the 1000 one.
        ZTB_FUEL edited = list.get(1);
        edited.setZCOST(44);
        edited.setZNOTESTRING("full tank");
        helper.updateZTB_FUEL(edited);
        // Order argument 1 reverses the list to oldest first, so get(0) is the log that was just
        // edited.
        ZTB_FUEL back = helper.queryZTB_FUEL(auto, "ZDATE", 1).get(0);
        assertEquals(older, back.getZ_PK());
        assertEquals(44, back.getZCOST(), 0);
        assertEquals("full tank", back.getZNOTESTRING());

        // Deletion goes through the entity read back from the database; only the 1500 log should
        // remain.
        helper.deleteZTB_FUEL(back);
        list = helper.queryZTB_FUEL(auto, "ZDATE", 0);
        assertEquals(1, list.size());
        assertEquals(newer, list.get(0).getZ_PK());
    }

    @Test
    public void serviceSplitAcrossTwoTypesKeepsItsReminderInStep() {
        // The shadow exposes the alarm that insertZTB_REMINDER schedules, so its time and
        // PendingIntent can be checked.
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager shadowAlarms = shadowOf(alarms);
        ZTB_SERVICETYPE oilChange = serviceType("Oil Change");
        // A six-month interval is stored on the type before the service is linked to it.
        oilChange.setZMONTHINTERVAL(6);
        helper.updateZTB_SERVICETYPE(oilChange);
        ZTB_SERVICETYPE oilFilter = serviceType("Oil Filter");

        // splitService sets a total of 80; insertSplit then adds split rows of 50 and 30, which
        // also add up to 80.
        ZTB_SERVICE service = splitService(oilChange, 2000);
        service.setZATTRIBUTE("60");
        service.setZATTRIBUTE1("20");
        int servicePk = insertSplit(service, oilChange, oilFilter);

        ZTB_SERVICE read = helper.queryZTB_SERVICE(auto, "ZDATE", 0).get(0);
        assertEquals(servicePk, read.getZ_PK());
        // ZSPLITTYPE 1 marks a split service, as splitService sets it.
        assertEquals(1, read.getZSPLITTYPE());
        assertEquals(80, read.getZCOST(), 0);
        assertEquals(60, Double.parseDouble(read.getZATTRIBUTE()), 0);
        // Both split rows are found by their ZREL_SERVICE key.
        assertEquals(2, helper.queryZTB_SPLITTYPE("ZREL_SERVICE", servicePk).size());

        // the reminder for the oil change is due six months after the service; its alarm carries the type name
        ZTB_REMINDER reminder = new ZTB_REMINDER();
        reminder.setZREL_AUTO(auto);
        reminder.setZREL_SERVICETYPE(oilChange.getZ_PK());
        reminder.setZREL_LASTSERVICE(servicePk);
        reminder.setZENABLE(1);
        reminder.setZDAYSBEFORE(3);
        reminder.setZDISTANCEBEFORE(100);
        // Due 180 days from now, expressed in the stored seconds.
        reminder.setZREMINDERTIME(StorageTime.getSaveTime(System.currentTimeMillis()) + 180 * DAY);
        int reminderPk = (int) helper.insertZTB_REMINDER(reminder);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowAlarms.getNextScheduledAlarm();
        // The alarm fires ZDAYSBEFORE days before the due time: 3 days is 3 * 86,400,000 ms
        // earlier than StorageTime.getTime of the stored value.
        assertEquals(StorageTime.getTime(reminder.getZREMINDERTIME()) - 3 * 86400_000L, alarm.getTriggerAtMs());
        // The PendingIntent's request code is the key of the new reminder.
        assertEquals(reminderPk, shadowOf(alarm.operation).getRequestCode());
        assertEquals("Oil Change", shadowOf(alarm.operation).getSavedIntent().getStringExtra("clockType"));
        // The reminder still points at the split service at this stage.
        assertEquals(Integer.valueOf(servicePk), helper.queryZTB_REMINDER(auto).get(0).getZREL_LASTSERVICE());

        // dropping the oil-change part leaves a plain oil-filter service of 30, and the reminder loses its last service
        helper.deleteServiceSplit(servicePk, oilChange.getZ_PK());
        // Reads the single row by its key.
        read = helper.queryZTB_SERVICE(servicePk);
        // With one part left, the split flag drops to 0, the service takes the remaining type, and
        // its cost becomes 80 - 50 = 30.
        assertEquals(0, read.getZSPLITTYPE());
        assertEquals(oilFilter.getZ_PK(), read.getZREL_SERVICETYPE());
        assertEquals(30, read.getZCOST(), 0);
        // Even the remaining split row is removed, because the service is no longer split.
        assertEquals(0, helper.queryZTB_SPLITTYPE("ZREL_SERVICE", servicePk).size());
        assertEquals(Integer.valueOf(0), helper.queryZTB_REMINDER(auto).get(0).getZREL_LASTSERVICE()); // NULL reads as 0

        // Deleting the plain service that remains leaves the current auto with no services.
        helper.deleteZTB_SERVICE(read);
        assertTrue(helper.queryZTB_SERVICE(auto, "ZDATE", 0).isEmpty());
    }

    @Test
    public void deletingASplitOrAServiceKeepsStoredDistancesInTheirOwnUnit() {
        ZTB_SETTINGS settings = helper.queryZTB_SETTINGS();
        // The settings unit (km) differs on purpose from the unit the service and the reminder are
        // entered in.
        settings.setZODOMETERUNIT(0); // km
        helper.updateZTB_SETTINGS(settings, "");
        ZTB_SERVICETYPE oilChange = serviceType("Oil Change");
        ZTB_SERVICETYPE oilFilter = serviceType("Oil Filter");
        ZTB_SERVICE service = splitService(oilChange, 1000);
        // The service's odometer of 1000 is stored in miles, unit 1.
        service.setZCURRENTODOMETERUNIT(1); // entered in miles
        int servicePk = insertSplit(service, oilChange, oilFilter);
        ZTB_REMINDER reminder = new ZTB_REMINDER();
        reminder.setZREL_AUTO(auto);
        reminder.setZREL_SERVICETYPE(oilFilter.getZ_PK());
        reminder.setZREL_LASTSERVICE(servicePk);
        reminder.setZCURRENTODOMETERUNIT(1);
        reminder.setZDISTANCEBEFORE(100); // 100 mi
        reminder.setZREMINDERTIME(StorageTime.getSaveTime(System.currentTimeMillis()) + 180 * DAY);
        helper.insertZTB_REMINDER(reminder);

        // Removing one part rewrites the service row. The raw query below checks that the odometer
        // is still 1000 in unit 1 and was not rewritten in the km unit of the settings.
        helper.deleteServiceSplit(servicePk, oilChange.getZ_PK());
        try (Cursor c = helper.getDatabase().rawQuery("select ZODOMETER, ZCURRENTODOMETERUNIT from ZTB_SERVICE where Z_PK=?",
                new String[]{String.valueOf(servicePk)})) {
            assertTrue(c.moveToFirst());
            assertEquals(1000, c.getDouble(0), 0);
            assertEquals(1, c.getInt(1));
        }

        // the reminder loses its last service and is written back: its distance still reads 100 mi
        helper.deleteZTB_SERVICE(helper.queryZTB_SERVICE(servicePk));
        try (Cursor c = helper.getDatabase().rawQuery("select ZDISTANCEBEFORE, ZCURRENTODOMETERUNIT from ZTB_REMINDER", null)) {
            assertTrue(c.moveToFirst());
            // conversionUnit turns the stored distance from its stored unit into unit 0. 100 mi is
            // about 160.9 km, so the check passes whether the row holds 100 in miles or 160.9 in
            // km, but not if the unit no longer matches the number.
            assertEquals(160.9, SystemUtil.INSTANCE.conversionUnit(0, c.getInt(1), c.getDouble(0)), 0.5);
        }
    }

    @Test
    public void otherExpenseIsReadByTheOthersTabUpdatedCopiedAndDeleted() {
        ZTB_OTHERTYPE parking = otherType("Parking");
        ZTB_OTHER other = new ZTB_OTHER();
        other.setZREL_AUTO(auto);
        other.setZREL_OTHERTYPE(parking.getZ_PK());
        other.setZCOST(12.5);
        other.setZODOMETER(900);
        other.setZDATE(600_000_000.0);
        other.setZNOTESTRING("airport");
        other.setZRECEIPTIMAGENAME("receipt-1");
        // The false argument stores the record as given; true, used for the copy below, makes a
        // new record from an existing one.
        long pk = helper.insertZTB_OTHER(other, false);

        // OthersFragment: queryZTB_OTHERS(auto, "ZDATE", 0)
        ZTB_OTHER read = helper.queryZTB_OTHERS(auto, "ZDATE", 0).get(0);
        assertEquals(pk, read.getZ_PK());
        assertEquals(12.5, read.getZCOST(), 0);
        assertEquals("airport", read.getZNOTESTRING().trim()); // read with getBlob: a TEXT value keeps its NUL

        read.setZCOST(15);
        // The updated cost is confirmed by the single-row query by key.
        helper.updateZTB_OTHER(read, false);
        assertEquals(15, helper.queryZTB_OTHER((int) pk).getZCOST(), 0);

        // a copy does not share the receipt file of its source
        long copy = helper.insertZTB_OTHER(read, true);
        assertEquals("", helper.queryZTB_OTHER((int) copy).getZRECEIPTIMAGENAME());
        // The list query ordered by ZCOST sees both the original and the copy.
        assertEquals(2, helper.queryZTB_OTHER(auto, "ZCOST", 0).size());

        // The row is read again by key before deletion; the copy alone should remain.
        helper.deleteZTB_OTHER(helper.queryZTB_OTHER((int) pk));
        List<ZTB_OTHER> left = helper.queryZTB_OTHERS(auto, "ZDATE", 0);
        assertEquals(1, left.size());
        assertEquals(copy, left.get(0).getZ_PK());
    }

    @Test
    public void renamedTypesAreReadBackUnderTheNewNameAndRenumberingKeepsStoredIntervals() {
        ZTB_SERVICETYPE oilChange = serviceType("Oil Change");
        // 5000 is kept in km, the type's own unit.
        oilChange.setZODOMETERINTERVAL(5000); // km, the type's own unit
        helper.updateZTB_SERVICETYPE(oilChange);
        ZTB_SETTINGS settings = helper.queryZTB_SETTINGS();
        settings.setZODOMETERUNIT(1); // show miles
        helper.updateZTB_SETTINGS(settings, "");
        // With the settings switched to miles, the reader returns 5000 km in miles, about 3106.9,
        // rounded to 3107.
        assertEquals(3107, serviceType("Oil Change").getZODOMETERINTERVAL());
        // a new type on an order already taken makes the list renumber every type
        ZTB_SERVICETYPE coolant = new ZTB_SERVICETYPE();
        coolant.setZTYPENAME("Coolant");
        // Display order 17 is already taken by a seeded type.
        coolant.setZDISPLAYORDER(17);
        helper.insertZTB_SERVICETYPE(coolant);
        // After the renumbering, the first type in the list carries order 18, which equals the
        // number of service types the last check expects.
        assertEquals(18, helper.queryZTB_SERVICETYPE().get(0).getZDISPLAYORDER());
        // Renumbering writes every type back, and the raw column must still hold 5000 km rather
        // than the 3107 miles its reader showed.
        try (Cursor c = helper.getDatabase().rawQuery("select ZODOMETERINTERVAL from ZTB_SERVICETYPE where Z_PK=?",
                new String[]{String.valueOf(oilChange.getZ_PK())})) {
            assertTrue(c.moveToFirst());
            assertEquals(5000, c.getInt(0));
        }

        // Each type kind is renamed through its own update method and then read back under the new
        // name.
        ZTB_FUELTYPE fuelType = helper.queryZTB_FUELTYPE().get(0);
        fuelType.setZTYPENAME("Diesel");
        helper.updateZTB_FUELTYPE(fuelType);
        ZTB_SERVICETYPE serviceType = serviceType("Wipers");
        serviceType.setZTYPENAME("Wiper Blades");
        helper.updateZTB_SERVICETYPE(serviceType);
        ZTB_REPAIRTYPE repairType = helper.queryZTB_REPAIRTYPE().get(0);
        repairType.setZTYPENAME("Bodywork");
        helper.updateZTB_REPAIRTYPE(repairType);
        ZTB_OTHERTYPE otherType = otherType("Tolls");
        otherType.setZTYPENAME("Road Tolls");
        helper.updateZTB_OTHERTYPE(otherType);

        assertEquals("Diesel", helper.queryZTB_FUELTYPE().get(0).getZTYPENAME());
        assertEquals("Wiper Blades", helper.queryZTB_SERVICETYPE(serviceType.getZ_PK()).getZTYPENAME());
        assertEquals("Bodywork", helper.queryZTB_REPAIRTYPE().get(0).getZTYPENAME());
        assertEquals("Road Tolls", otherType("Road Tolls").getZTYPENAME());
        // 18 service types: the 17 the renamed check leaves after one insert means 17 were seeded,
        // plus Coolant.
        assertEquals(18, helper.queryZTB_SERVICETYPE().size());
    }

    @Test
    public void deletingAnAutoRemovesItsRecordsAndRemindersOnly() {
        ZTB_AUTO second = new ZTB_AUTO();
        second.setZAUTONAME("Van");
        second.setZDISPLAYORDER(2);
        // The key returned by the insert is set back on the entity so that deleteZTB_AUTO can find
        // its row.
        int van = (int) helper.insertZTB_AUTO(second);
        second.setZ_PK(van);
        ZTB_SERVICETYPE oilChange = serviceType("Oil Change");
        // Both autos get the same set of records: a fuel log, a split service, a split repair, an
        // other expense and a reminder. That is five rows carrying ZREL_AUTO per auto, plus two
        // split rows.
        for (int owner : new int[]{auto, van}) {
            helper.insertZTB_FUEL(fuel(owner, 100, 600_000_000, 30));
            ZTB_SERVICE service = new ZTB_SERVICE();
            service.setZREL_AUTO(owner);
            service.setZREL_SERVICETYPE(oilChange.getZ_PK());
            service.setZSPLITTYPE(1);
            service.setZDATE(600_000_000.0);
            int servicePk = (int) helper.insertZTB_SERVICE(service);
            helper.insertZTB_SPLITTYPE(split(servicePk, oilChange, 10));
            ZTB_REPAIR repair = new ZTB_REPAIR();
            repair.setZREL_AUTO(owner);
            // Repair type key 1, used here as a literal.
            repair.setZREL_REPAIRTYPE(1);
            repair.setZDATE(600_000_000.0);
            ZTB_SPLITTYPE repairSplit = new ZTB_SPLITTYPE();
            repairSplit.setZREL_REPAIR((int) helper.insertZTB_REPAIR(repair));
            repairSplit.setZREL_REPAIRTYPE(1);
            helper.insertZTB_SPLITTYPE(repairSplit);
            ZTB_OTHER other = new ZTB_OTHER();
            other.setZREL_AUTO(owner);
            other.setZDATE(600_000_000.0);
            helper.insertZTB_OTHER(other, false);
            ZTB_REMINDER reminder = new ZTB_REMINDER();
            reminder.setZREL_AUTO(owner);
            reminder.setZREL_SERVICETYPE(oilChange.getZ_PK());
            reminder.setZREMINDERTIME(StorageTime.getSaveTime(System.currentTimeMillis()) + 30 * DAY);
            helper.insertZTB_REMINDER(reminder);
        }

        helper.deleteZTB_AUTO(second);

        assertEquals(1, helper.queryZTB_AUTO().size());
        // None of the van's rows may remain in any of the five tables.
        assertEquals(0, count("ZTB_FUEL", van) + count("ZTB_SERVICE", van) + count("ZTB_REPAIR", van)
                + count("ZTB_OTHER", van) + count("ZTB_REMINDER", van));
        // The kept auto still has one row in each of the five tables, so the total is 5.
        assertEquals(5, count("ZTB_FUEL", auto) + count("ZTB_SERVICE", auto) + count("ZTB_REPAIR", auto)
                + count("ZTB_OTHER", auto) + count("ZTB_REMINDER", auto));
        // Split rows have no ZREL_AUTO, so count() cannot check them; the whole split table is
        // read instead.
        assertEquals(2, helper.queryZTB_SPLITTYPE().size()); // the kept auto's service and repair splits
    }

    @Test
    public void newRowsGetNewKeysAndZPrimaryKeyRecordsTheHighest() {
        // Each insert returns the key it assigned.
        long fuelType = helper.insertZTB_FUELTYPE(new ZTB_FUELTYPE());
        ZTB_SERVICETYPE serviceType = new ZTB_SERVICETYPE();
        serviceType.setZTYPENAME("Coolant");
        long serviceTypeKey = helper.insertZTB_SERVICETYPE(serviceType);
        long repairType = helper.insertZTB_REPAIRTYPE(new ZTB_REPAIRTYPE());
        long otherType = helper.insertZTB_OTHERTYPE(new ZTB_OTHERTYPE());
        long format = helper.insertZTB_DATEFORMATCUSTOM(new ZTB_DATEFORMATCUSTOM());
        ZTB_DATEFORMATCOMPONENTCUSTOM component = new ZTB_DATEFORMATCOMPONENTCUSTOM();
        component.setZREL_DATEFORMAT((int) format);
        long componentKey = helper.insertZTB_DATEFORMATCOMPONENTCUSTOM(component);
        long first = helper.insertZTB_FUEL(fuel(auto, 10, 600_000_000, 1));
        long second = helper.insertZTB_FUEL(fuel(auto, 20, 600_000_000, 1));

        // seeded rows keep their keys; each new row gets the next one
        assertEquals(2, fuelType);
        // Service and repair types continue after 17 seeded rows and other types after 12; the
        // custom date format and its component are the first of their kind.
        assertEquals(18, serviceTypeKey);
        assertEquals(18, repairType);
        assertEquals(13, otherType);
        assertEquals(1, format);
        assertEquals(1, componentKey);
        assertEquals(first + 1, second);
        // Z_PRIMARYKEY holds, for each entity number Z_ENT, the highest key used in Z_MAX. Each
        // pair here is an entity number and the key that row must record.
        long[][] expected = {{5, fuelType}, {12, serviceTypeKey}, {10, repairType}, {7, otherType}, {3, format},
                {2, componentKey}, {4, second}, {1, 1}};
        for (long[] entityAndMax : expected) {
            try (Cursor c = helper.getDatabase().rawQuery("select Z_MAX from Z_PRIMARYKEY where Z_ENT=?",
                    new String[]{String.valueOf(entityAndMax[0])})) {
                assertTrue(c.moveToFirst());
                assertEquals("Z_MAX of entity " + entityAndMax[0], entityAndMax[1], c.getLong(0));
            }
        }
        // The component is found through the key of the format it points to.
        assertEquals(1, helper.queryZTB_DATEFORMATCOMPONENTCUSTOM(format).size());
    }

    @Test
    public void contrastDbAcceptsACopyOfTheAppDbAndRefusesOtherFiles() throws Exception {
        // The file contrastDb examines sits under the app's files directory with the bundled
        // database's name.
        File restored = new File(TestDb.APP_DIR, "files/AutoExpense.sqlite");
        // An exact copy of the bundled asset is accepted.
        TestDb.copyAsset(RuntimeEnvironment.getApplication(), "AutoExpense.sqlite", restored);
        assertTrue(helper.contrastDb());

        // Overwriting the file with CSV text makes it no longer a matching database.
        try (FileOutputStream out = new FileOutputStream(restored)) {
            out.write("Date,Odometer,Cost\n2020-01-01,100,20\n".getBytes("UTF-8"));
        }
        assertFalse(helper.contrastDb());

        // A missing file is refused as well.
        assertTrue(restored.delete());
        assertFalse(helper.contrastDb());
    }

    /**
     * Builds a fuel log with type 1 and charge 10, pricing it at cost / 10; for example, a cost of
     * 40 gives a price of 4.
     */
    private static ZTB_FUEL fuel(int auto, double odometer, double date, double cost) {
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(auto);
        fuel.setZREL_FUELTYPE(1);
        fuel.setZODOMETER(odometer);
        fuel.setZDATE(date);
        fuel.setZCOST(cost);
        fuel.setZFUELCHARGE(10);
        fuel.setZFUELPRICE(cost / 10);
        return fuel;
    }

    /** A service of 80 dated now, split over two types; its first type is the one it names. */
    private ZTB_SERVICE splitService(ZTB_SERVICETYPE first, double odometer) {
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(auto);
        service.setZREL_SERVICETYPE(first.getZ_PK());
        service.setZSPLITTYPE(1);
        service.setZCOST(80);
        service.setZODOMETER(odometer);
        // Dated now, so reminder times measured from the current time fall after the service.
        service.setZDATE(StorageTime.getSaveTime(System.currentTimeMillis()));
        return service;
    }

    /** Stores the service with its split rows: 50 for the first type, 30 for the second. */
    private int insertSplit(ZTB_SERVICE service, ZTB_SERVICETYPE first, ZTB_SERVICETYPE second) {
        // The service is inserted first because its key is what the split rows point to.
        int servicePk = (int) helper.insertZTB_SERVICE(service);
        helper.insertZTB_SPLITTYPE(split(servicePk, first, 50));
        helper.insertZTB_SPLITTYPE(split(servicePk, second, 30));
        return servicePk;
    }

    /**
     * A split row copies its type's key and name; ZATTRIBUTE repeats the amount as text, for
     * example "50.0", and ZATTRIBUTE1 is "0".
     */
    private static ZTB_SPLITTYPE split(int service, ZTB_SERVICETYPE type, double amount) {
        ZTB_SPLITTYPE split = new ZTB_SPLITTYPE();
        split.setZREL_SERVICE(service);
        split.setZREL_SERVICETYPE(type.getZ_PK());
        split.setZTYPENAME(type.getZTYPENAME());
        split.setZAMOUNT(amount);
        split.setZATTRIBUTE(String.valueOf(amount));
        split.setZATTRIBUTE1("0");
        return split;
    }

    /**
     * Linear search of the seeded types; a missing name throws an AssertionError carrying that
     * name, which fails the test.
     */
    private ZTB_SERVICETYPE serviceType(String name) {
        for (ZTB_SERVICETYPE type : helper.queryZTB_SERVICETYPE()) {
            if (name.equals(type.getZTYPENAME())) return type;
        }
        throw new AssertionError(name);
    }

    private ZTB_OTHERTYPE otherType(String name) {
        for (ZTB_OTHERTYPE type : helper.queryZTB_OTHERTYPE()) {
            if (name.equals(type.getZTYPENAME())) return type;
        }
        throw new AssertionError(name);
    }

    /**
     * The table name is joined into the SQL because a placeholder can bind only values, not
     * identifiers; count(*) always yields one row, so moveToFirst is not checked.
     */
    private int count(String table, int auto) {
        try (Cursor c = helper.getDatabase().rawQuery("select count(*) from " + table + " where ZREL_AUTO=?",
                new String[]{String.valueOf(auto)})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }
}
