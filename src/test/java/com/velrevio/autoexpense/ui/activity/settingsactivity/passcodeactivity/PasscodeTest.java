/*
 * Exercises the passcode screens PassCodeActivity, PasscodRepeatActivity, UnLockActivity and
 * FingerprintActivity under Robolectric. The passcode, the on/off flag, the lock delay and the
 * fingerprint choice live in the preferences file named after the package. Each test follows the
 * chain of screens by taking the intent the previous screen started and building the next activity
 * from it, through startNext or typeNewCode. Digits are entered by clicking keypad keys found by
 * their label. The lock is driven by stopping a screen, advancing the shadow clock and restarting
 * it. setUp resets the database and BaseActivity's static counters so that no test inherits a
 * foreground state.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.passcodeactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.suke.widget.SwitchButton;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.customview.NumberKeyboardView;
import com.velrevio.autoexpense.ui.activity.BaseActivity;
import com.weigan.loopview.LoopView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;

/**
 * The passcode jobs through their screens, driven directly (Settings and the app start are not in the build yet):
 * set a code by typing it twice, change it, turn it off, pick the auto-lock delay, and the lock on return from the
 * background. Robolectric has no fingerprint hardware, so the passcode path runs.
 */
@RunWith(RobolectricTestRunner.class)
public class PasscodeTest {
    /**
     * The package-named preferences file, where the tests read "passCode", "zAutolock", "lockTime"
     * and "useFingerprint".
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
        Context context = RuntimeEnvironment.getApplication();
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // BaseActivity counts started screens in statics; other tests in this JVM may have left screens started.
        setStatic("startedActivities", 0);
        // Both statics are reset together, so state left by an earlier test in the same JVM cannot
        // change whether a lock is triggered here.
        setStatic("backgroundTime", -1L);
    }

    @Test
    public void passcodeTypedTwiceIsSet() {
        // typeNewCode has already checked that the first screen started the repeat screen for a
        // new code.
        PasscodRepeatActivity repeat = typeNewCode("1234");
        type(repeat, "1234");
        assertEquals("1234", prefs.getString("passCode", null));
        // zAutolock 1 is what a confirmed code leaves; the tests treat 0 as the passcode being
        // off.
        assertEquals(1, prefs.getInt("zAutolock", 0));
        assertTrue(repeat.isFinishing());
    }

    @Test
    public void differentSecondEntryIsRefused() {
        PasscodRepeatActivity repeat = typeNewCode("1234");
        type(repeat, "1235");
        // A mismatched second entry must save nothing and send the user back to PassCodeActivity,
        // where the mismatch message is shown.
        assertNull(prefs.getString("passCode", null));
        assertEquals(0, prefs.getInt("zAutolock", 0));
        Intent back = shadowOf(repeat).getNextStartedActivity();
        assertEquals(PassCodeActivity.class.getName(), back.getComponent().getClassName());
        PassCodeActivity again = Robolectric.buildActivity(PassCodeActivity.class, back).setup().get();
        TextView error = again.findViewById(R.id.errorpasscode_tv);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(again.getString(R.string.Thepasscodedoesnotmatchtryagain), error.getText().toString());
    }

    @Test
    public void changeAsksForTheOldCodeThenTakesTheNewOne() {
        savePasscode("1234");
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        // With a code already saved, change first asks for the old code on a repeat screen.
        passCode.findViewById(R.id.changecode_cv).performClick();
        PasscodRepeatActivity old = startNext(passCode, PasscodRepeatActivity.class);
        type(old, "1111");
        // A wrong old code keeps the repeat screen open and shows the mismatch message in
        // unlock_tv instead of moving on.
        assertFalse(old.isFinishing());
        assertEquals(old.getString(R.string.Thepasscodedoesnotmatchtryagain),
                ((TextView) old.findViewById(R.id.unlock_tv)).getText().toString());
        type(old, "1234");
        // the old code stays in force until the new one is confirmed
        assertEquals(1, prefs.getInt("zAutolock", 0));
        // Only the right old code leads to a fresh PassCodeActivity that shows its keypad for the
        // new code.
        PassCodeActivity newCode = startNext(old, PassCodeActivity.class);
        assertEquals(View.VISIBLE, newCode.findViewById(R.id.passcode_keyboardview).getVisibility());
        type(newCode, "5678");
        type(startNext(newCode, PasscodRepeatActivity.class), "5678");
        assertEquals("5678", prefs.getString("passCode", null));
        assertEquals(1, prefs.getInt("zAutolock", 0));
    }

    @Test
    public void delayWheelIsSaved() {
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        passCode.findViewById(R.id.passcode_llayout).performClick();
        assertTrue(passCode.getPopupWindow().isShowing());
        LoopView wheel = passCode.getLockTimeLoopView();
        // The wheel needs a measured size before a tap at a coordinate can land on one of its
        // rows.
        layOut(wheel);
        // A tap two rows below the centre row moves the wheel to "After 2 minutes".
        float rowHeight = 2 * 18 * wheel.getResources().getDisplayMetrics().scaledDensity;
        tap(wheel, 100, wheel.getHeight() / 2f + 2 * rowHeight);
        // Two minutes are stored in milliseconds: 2 × 60000 = 120000.
        assertEquals(2 * 60000L, prefs.getLong("lockTime", 0));
        assertEquals(passCode.getString(R.string.Afterminutes, "2"),
                ((TextView) passCode.findViewById(R.id.passcode_tv)).getText().toString());
    }

    @Test
    public void fingerprintSwitchShowsOnlyWithTheSensorAndIsSaved() {
        PassCodeActivity without = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        // Without fingerprint hardware the switch row is INVISIBLE, which means it is hidden but
        // still takes up its space, rather than GONE.
        assertEquals(View.INVISIBLE, without.findViewById(R.id.touchid_llayout).getVisibility());

        // The shadow comes from the application's FingerprintManager, so the next screen built
        // sees the hardware as detected.
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        assertEquals(View.VISIBLE, passCode.findViewById(R.id.touchid_llayout).getVisibility());
        SwitchButton touchId = passCode.findViewById(R.id.touchid_swb);
        layOut(touchId);
        // A tap near the left edge at mid-height, after layout has given the switch a size, turns
        // it on.
        tap(touchId, 10, touchId.getHeight() / 2f);
        assertTrue(prefs.getBoolean("useFingerprint", false));
    }

    @Test
    public void afterTheDelayInTheBackgroundTheScreenAsksForThePasscode() {
        savePasscode("1234");
        // Fingerprint is turned on, but no sensor is set up in this test, so the lock is expected
        // to fall back to the passcode screen.
        prefs.edit().putLong("lockTime", 60000).putBoolean("useFingerprint", true).commit();
        ActivityController<PassCodeActivity> screen = Robolectric.buildActivity(PassCodeActivity.class).setup();
        screen.pause().stop();
        // 61 seconds is more than the 60000 ms delay; the lock check runs when the screen is
        // restarted and resumed.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        screen.restart().resume();
        Intent lock = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(UnLockActivity.class.getName(), lock.getComponent().getClassName());

        // The screen is paused, the unlock screen is built, and only then is the first screen
        // stopped, as Android orders an activity being covered. The two overlap, so the switch is
        // not taken as the app going to the background.
        screen.pause();
        ActivityController<UnLockActivity> unlock = Robolectric.buildActivity(UnLockActivity.class, lock).setup();
        screen.stop();
        // A wrong code keeps the unlock screen up and shows the mismatch message.
        type(unlock.get(), "4321");
        assertFalse(unlock.get().isFinishing());
        assertEquals(unlock.get().getString(R.string.Thepasscodedoesnotmatchtryagain),
                ((TextView) unlock.get().findViewById(R.id.unlock_tv)).getText().toString());
        type(unlock.get(), "1234");
        assertTrue(unlock.get().isFinishing());

        // The screen it left comes back and does not ask again.
        unlock.pause();
        screen.restart().resume();
        unlock.stop().destroy();
        // No new lock screen is started, so the successful unlock counted as the return.
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void returnWithinTheDelayDoesNotLock() {
        savePasscode("1234");
        prefs.edit().putLong("lockTime", 60000).commit();
        ActivityController<PassCodeActivity> screen = Robolectric.buildActivity(PassCodeActivity.class).setup();
        screen.pause().stop();
        // 30 seconds is inside the 60-second delay.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        screen.restart().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    @Test
    public void withTheSensorAndFingerprintOnTheScreenAsksForTheFingerprint() {
        savePasscode("1234");
        prefs.edit().putBoolean("useFingerprint", true).commit();
        ShadowFingerprintManager sensor = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        // Detected hardware, an enrolled fingerprint and the package feature flag are all set, so
        // the fingerprint path is taken instead of the passcode.
        sensor.setDefaultFingerprints(1);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ActivityController<PassCodeActivity> screen = Robolectric.buildActivity(PassCodeActivity.class).setup();
        screen.pause().stop();
        // No time passes and no delay is saved, yet the test expects the fingerprint screen to
        // start on return.
        screen.restart().resume();
        FingerprintActivity fingerprint = startNext(screen.get(), FingerprintActivity.class);
        // The shadow reports a match to the callback FingerprintActivity registered, and the
        // screen is expected to finish on it.
        sensor.authenticationSucceeds();
        assertTrue(fingerprint.isFinishing());
    }

    @Test
    public void turningThePasscodeOffStopsTheLock() {
        savePasscode("1234");
        ActivityController<PassCodeActivity> screen = Robolectric.buildActivity(PassCodeActivity.class).setup();
        screen.get().findViewById(R.id.closecode_cv).performClick();
        // Turning the code off also goes through a repeat screen, which asks for the current code.
        PasscodRepeatActivity off = startNext(screen.get(), PasscodRepeatActivity.class);
        type(off, "1234");
        assertTrue(off.isFinishing());
        // The default of 1 makes the check fail if the flag was never written.
        assertEquals(0, prefs.getInt("zAutolock", 1));

        screen.pause().stop();
        // Even five minutes away starts nothing once the code is off.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5));
        screen.restart().resume();
        assertNull(shadowOf(screen.get()).getNextStartedActivity());
    }

    /**
     * Measures at an exact 480 px width with an unconstrained height, then lays out at the
     * measured size, so a view with no window gets real dimensions for coordinate taps.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    /**
     * Sends a down and an up 50 ms apart at one point, then runs the main looper for a second so
     * that posted callbacks and animations finish.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Opens the passcode screen with no code set, types the code, and opens the repeat screen it starts. */
    private PasscodRepeatActivity typeNewCode(String code) {
        PassCodeActivity passCode = Robolectric.buildActivity(PassCodeActivity.class).setup().get();
        assertEquals(View.VISIBLE, passCode.findViewById(R.id.passcode_keyboardview).getVisibility());
        type(passCode, code);
        // The first entry is passed on to the repeat screen, and the test expects "act" 4 for a
        // new code.
        Intent repeat = shadowOf(passCode).getNextStartedActivity();
        assertEquals(4, repeat.getIntExtra("act", 0));
        return Robolectric.buildActivity(PasscodRepeatActivity.class, repeat).setup().get();
    }

    private void savePasscode(String code) {
        // Writes the same two keys a confirmed code leaves, so a test can start with a passcode
        // already on.
        prefs.edit().putString("passCode", code).putInt("zAutolock", 1).commit();
    }

    @SuppressWarnings("unchecked")
    private <T extends Activity> T startNext(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return (T) Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Taps the digits on the screen's number keypad. */
    private static void type(Activity activity, String digits) {
        NumberKeyboardView keyboard = activity.findViewById(R.id.passcode_keyboardview);
        for (char digit : digits.toCharArray()) {
            // findKey returns null when no key shows that label, so an unknown character fails
            // here with a NullPointerException.
            findKey(keyboard, String.valueOf(digit)).performClick();
        }
    }

    /**
     * Searches depth-first through nested groups, and the first TextView whose text equals the
     * label wins, so any earlier view showing the same digit would be picked before the key.
     */
    private static View findKey(ViewGroup group, String text) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof TextView && text.contentEquals(((TextView) child).getText())) {
                return child;
            }
            if (child instanceof ViewGroup) {
                View found = findKey((ViewGroup) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void setStatic(String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on BaseActivity itself. set with a null
        // target writes a static, and the boxed value must fit the field's type, which is why
        // setUp passes 0 and -1L.
        Field field = BaseActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
