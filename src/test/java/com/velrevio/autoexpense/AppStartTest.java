package com.velrevio.autoexpense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.velrevio.autoexpense.constant.Constants;
import com.velrevio.autoexpense.ui.activity.WelComeActivity;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.ui.fragment.homefragment.HomeFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/** The start: launcher screen, first-run copy of the bundled database, welcome timers, main screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    /**
     * Starts the app as the launcher does: resolves the MAIN/LAUNCHER activity, builds it, lets its timers run
     * (each loop is one second of the main looper's clock; the database copy thread reports back on it) until it
     * starts the next screen, and builds that one, which must be MainActivity. Each screen reached is handed to
     * {@code onScreen} once it is shown.
     */
    public static MainActivity startFromLauncher(Consumer<Activity> onScreen) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits resolution to this app's own launcher activity.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
        assertNotNull("no MAIN/LAUNCHER activity", launcher);
        // The class name pins the resolved activity, and NEW_TASK matches a launcher start.
        launch.setClassName(app, launcher.activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Activity first = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch)
                .setup().get();
        onScreen.accept(first);
        ShadowActivity shadow = shadowOf(first);
        // Runs for at most 600 simulated seconds and stops as soon as a screen has been started.
        for (int second = 0; shadow.peekNextStartedActivity() == null && second < 600; second++) {
            // Sleeps in real time only while the copy is pending, so the loop costs no wall time
            // once it is done.
            if (!Constants.copyDbFlag) {
                Thread.sleep(10); // the copy runs on its own thread
            }
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // Unlike the peek in the loop, this consumes the started intent.
        Intent next = shadow.getNextStartedActivity();
        assertNotNull(first.getClass().getSimpleName() + " started no screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Robolectric does not start the next screen by itself, so it is built from the recorded
        // intent.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the welcome screen closes itself
        onScreen.accept(main);
        return main;
    }

    /** The first start of the app: no data yet (the application object is made after this). */
    @BeforeClass
    public static void firstStart() {
        // With no databases folder, the app takes its first-run path and copies the bundled
        // database again.
        TestDb.delete(new File(TestDb.APP_DIR, "databases"));
        TestDb.delete(new File(TestDb.APP_DIR, "files"));
        // The flag is static and can be left true by an earlier class in the same JVM.
        Constants.copyDbFlag = false;
    }

    @Test
    public void launcherOpensWelcomeThenMainWithFiveTabsAndHome() throws Exception {
        assertFalse("the bundled database is still being copied", Constants.copyDbFlag);
        // An array so the lambda can set it; only the first screen shown is kept.
        Activity[] welcome = new Activity[1];

        MainActivity main = startFromLauncher(screen -> {
            if (welcome[0] == null) {
                welcome[0] = screen;
            }
        });

        assertTrue(welcome[0] instanceof WelComeActivity);
        // The welcome screen must have called finish after starting MainActivity.
        assertTrue(welcome[0].isFinishing());
        assertTrue(new File(TestDb.DB_PATH).exists());
        String[] tabs = {main.getString(R.string.home), main.getString(R.string.Fuels), main.getString(R.string.Services),
                main.getString(R.string.Repairs), main.getString(R.string.Others)};
        int[] tabIds = {R.id.homellayout_tv, R.id.fuelsllayout_tv, R.id.servicesllayout_tv, R.id.repairsllayout_tv,
                R.id.othersllayout_tv};
        for (int i = 0; i < tabs.length; i++) {
            TextView tab = main.findViewById(tabIds[i]);
            assertEquals(tabs[i], tab.getText().toString());
            assertEquals(View.VISIBLE, ((View) tab.getParent()).getVisibility());
        }
        HomeFragment home = main.homeFragment;
        assertTrue(home.isVisible());
        // the first run names the default auto in the current language
        assertEquals(main.getString(R.string.DefaultAuto),
                ((TextView) home.getView().findViewById(R.id.autoname_tv)).getText().toString());
        // with no store to ask, billing leaves the user unpaid: ads and the remove-ads offer stay
        for (String sku : new String[]{"car", "record", "export", "ads"}) {
            // Each product id is the package name plus the sku.
            assertFalse(sku, Constants.getADFlag("com.velrevio.autoexpense." + sku, main));
        }
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.removead_iv).getVisibility());
    }
}
