/*
 * Checks BaseActivity's behaviour through DecimalActivity, built with Robolectric on a fresh test
 * database. The tests cover odometer validation and estimation from the current auto's fuel logs,
 * the records reward, and the passcode lock on return from the background. setUp picks the
 * ZTB_AUTO whose key matches the settings' current auto and opens the preferences file named after
 * the package, which the tests seed and read.
 */
package com.velrevio.autoexpense.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.ui.activity.settingsactivity.DecimalActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity.UnLockActivity;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

/** BaseActivity's own rules, through a plain screen built on it (DecimalActivity). */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * One day in stored seconds; START is the stored date of the first log.
     */
    private static final double DAY = 86400;
    private static final double START = 600_000_000;
    private MySqliteOpenHelper helper;
    private ZTB_AUTO auto;
    private SharedPreferences preferences;

    @Before
    public void setUp() throws Exception {
        helper = TestDb.fresh();
        int current = helper.queryZTB_SETTINGS().getZREL_CURRENTAUTO();
        // Finds the auto row the settings mark as current; if none matches, auto stays null.
        for (ZTB_AUTO each : helper.queryZTB_AUTO()) {
            if (each.getZ_PK() == current) {
                auto = each;
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    @Test
    public void odometerReadingMustFitTheLogsAroundItsDate() {
        helper.insertZTB_FUEL(fuel(1000, START));
        helper.insertZTB_FUEL(fuel(2000, START + 10 * DAY));
        BaseActivity screen = Robolectric.buildActivity(DecimalActivity.class).setup().get();
        // getOdomterData takes a time in milliseconds, so the stored date is converted with
        // StorageTime.getTime.
        double between = StorageTime.getTime(START + 5 * DAY);

        // 1500 lies between 1000 and 2000, the readings of the logs before and after the date, so
        // it is accepted and no error dialog is shown.
        assertTrue(screen.getOdomterData(between, auto, 1500, false, 1, 0));
        assertFalse(screen.getErrorDialog().isShowing());

        // a later day reading more than the log after it
        assertFalse(screen.getOdomterData(between, auto, 2500, false, 1, 0));
        // A refused reading is reported through the error dialog.
        assertTrue(screen.getErrorDialog().isShowing());
    }

    @Test
    public void odometerAtADateIsEstimatedFromTheLogsAroundIt() {
        helper.insertZTB_FUEL(fuel(1000, START));
        helper.insertZTB_FUEL(fuel(2000, START + 10 * DAY));
        BaseActivity screen = Robolectric.buildActivity(DecimalActivity.class).setup().get();

        // Five days into a ten-day gap from 1000 to 2000: 1000 + 1000 * 5 / 10 = 1500.
        assertEquals(1500, screen.getOdomterData(StorageTime.getTime(START + 5 * DAY), auto), 0);
        // past the last log it goes on at the logs' 100 a day
        assertEquals(2200, screen.getOdomterData(StorageTime.getTime(START + 12 * DAY), auto), 0);
    }

    @Test
    public void rewardVideoForRecordsAddsFiftyRecords() {
        BaseActivity screen = Robolectric.buildActivity(DecimalActivity.class).setup().get();
        // Reward type 1 is the one the test expects to add records.
        screen.setRewardType(1);

        screen.adRewarded();

        // The stored remaining count becomes 100 and the screen's own field matches it, while the
        // cars reward stays 0; a dialog then reports the reward.
        assertEquals(100, preferences.getInt("Reward_Remaining", 50));
        assertEquals(100, screen.getReward_RemainingNum());
        assertEquals(0, preferences.getInt("Reward_Cars", 0));
        assertTrue(screen.getErrorDialog().isShowing());
    }

    @Test
    public void passcodeLockAsksForTheCodeOnlyAfterTheAutoLockDelay() {
        // A lock delay of 60,000 ms, one minute; commit writes the values before the activity is
        // built, so it reads them during setup.
        preferences.edit().putInt("zAutolock", 1).putString("passCode", "1234")
                .putLong("lockTime", 60_000).commit();
        ActivityController<DecimalActivity> controller = Robolectric.buildActivity(DecimalActivity.class).setup();
        DecimalActivity screen = controller.get();
        // The first launch starts nothing.
        assertNull(shadowOf(screen).getNextStartedActivity());

        // back from the background within the minute: no lock
        controller.pause().stop();
        // 30 seconds is under the one-minute delay.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        controller.restart().resume();
        assertNull(shadowOf(screen).getNextStartedActivity());

        // away for longer than the minute: the passcode screen comes first
        controller.pause().stop();
        // 61 seconds is past the one-minute delay.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        controller.restart().resume();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(UnLockActivity.class.getName(), next.getComponent().getClassName());
    }

    /**
     * A fuel log on the current auto costing 40, with a charge of 10 at a price of 4.
     */
    private ZTB_FUEL fuel(double odometer, double date) {
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(auto.getZ_PK());
        fuel.setZREL_FUELTYPE(1);
        fuel.setZODOMETER(odometer);
        fuel.setZDATE(date);
        fuel.setZCOST(40);
        fuel.setZFUELCHARGE(10);
        fuel.setZFUELPRICE(4);
        return fuel;
    }
}
