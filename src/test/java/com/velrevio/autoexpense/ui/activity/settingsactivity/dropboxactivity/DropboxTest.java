/*
 * Runs DropBoxActivity and FilesActivity in Robolectric against a LocalDropboxServer started for
 * each test on a temporary folder, so uploads land as real files there and restores read them
 * back. setUp points the client factory at that server through a system property and resets the
 * static sign-in and restore state, and tearDown undoes the property and the client. Robolectric
 * only records started intents, so next() pulls them from the application's queue, and open() or
 * restore() builds the target screen from them and hands results back with receiveResult. Database
 * records are checked through helper by their note text, for the current auto only.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.dropboxactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.constant.Constants;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.utils.DropboxUtil.DropboxClientFactory;
import com.dropbox.core.android.AuthActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import localdropbox.LocalDropboxServer;

/**
 * The Dropbox jobs through their screens (Settings is not in the build yet, so DropBoxActivity is started directly),
 * against the Dropbox replacement in stubs/java/localdropbox: sign in, back up and restore, a refused restore, sign
 * out. Started screens are opened by hand, as the system would: Robolectric only records them.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    /**
     * JUnit deletes this folder after each test, so every test's server folder starts empty.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private LocalDropboxServer server;
    private File dropboxFolder;
    private MySqliteOpenHelper helper;
    /**
     * Key of the current auto in the fresh database; addOther tags records with it and notes()
     * reads them back by it.
     */
    private int auto;

    @Before
    public void setUp() throws Exception {
        helper = TestDb.fresh();
        auto = helper.queryZTB_SETTINGS().getZREL_CURRENTAUTO();
        dropboxFolder = temp.newFolder("dropbox");
        server = LocalDropboxServer.start(dropboxFolder);
        // Points the client factory at the local server; tearDown clears the property again so no
        // other test sees it.
        System.setProperty(DropboxClientFactory.HOST_PROPERTY, server.host());
        // Drops any client cached by an earlier test, so getClient reflects only the token this
        // test stores.
        DropboxClientFactory.clearClient();
        // AuthActivity.result is static and outlives a test, so clearing it keeps an earlier
        // sign-in from being read here.
        AuthActivity.result = null;
        // A static flag. It is reset so that the restore test's assertTrue proves this run set it.
        Constants.dropboxUpdate = false;
        // the tasks' background work runs at once; their results still go through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(DropboxClientFactory.HOST_PROPERTY);
        DropboxClientFactory.clearClient();
    }

    @Test
    public void signInStoresTheTokenOfTheSignInPage() {
        ActivityController<DropBoxActivity> screen = Robolectric.buildActivity(DropBoxActivity.class).setup();
        // No token: the screen opens the SDK's sign-in, which opens the Dropbox page (the stand-in), whose
        // redirect goes back to the SDK's sign-in.
        ActivityController<? extends Activity> auth = open(next());
        // Runs what the sign-in screen posted to the main looper before its next intent is taken.
        idle();
        open(next());
        Intent redirect = next();
        // Resolving the intent through the manifest confirms the redirect reaches the SDK's
        // AuthActivity.
        assertEquals(com.dropbox.core.android.AuthActivity.class.getName(), target(redirect));
        // The redirect goes as a new intent to the sign-in screen that is already open, not to a
        // second one.
        auth.newIntent(redirect);
        // The token is checked only after the Dropbox screen has been paused and resumed, as
        // happens when the sign-in screen closes over it.
        screen.pause().resume();

        // The stored token must be the one the local server issued, kept under access-token in the
        // dropbox-sample preferences.
        assertEquals(server.getToken(), dropboxPrefs().getString("access-token", null));
        assertNotNull(DropboxClientFactory.getClient());
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.signout_cv).getVisibility());
    }

    @Test
    public void restoreBringsBackTheBackupAndDropsLaterRecords() throws Exception {
        signedIn();
        addOther("before backup");
        // This icon must come back with the backup: it is written before the upload and deleted
        // before the restore.
        File icon = new File(TestDb.APP_DIR + "/databases/icons_local/car.p");
        icon.getParentFile().mkdirs();
        writeFile(icon, "icon");
        DropBoxActivity screen = Robolectric.buildActivity(DropBoxActivity.class).setup().get();

        screen.findViewById(R.id.upload_cv).performClick();
        idle();
        assertEquals(screen.getString(R.string.Success), screen.errorDialog.getTitleTv().getText().toString());
        // The backup is uploaded under this fixed name, so the restore below picks it by that
        // name.
        assertTrue(new File(dropboxFolder, "AutoExpense_Android.zip").isFile());

        addOther("after backup");
        icon.delete();
        restore(screen, "AutoExpense_Android.zip");
        // The result is polled, not awaited with a single idle, because the restore can take more
        // than one pass of the main looper to report.
        idleUntil(() -> screen.getString(R.string.RestoreComplete).equals(screen.errorDialog.getTitleTv().getText().toString()));

        // The record added after the backup is gone, so the restore replaced the database rather
        // than merging into it.
        assertEquals(Arrays.asList("before backup"), notes());
        assertTrue(icon.isFile());
        assertTrue(Constants.dropboxUpdate);
    }

    @Test
    public void aZipThatIsNoBackupIsNotRestored() throws Exception {
        signedIn();
        addOther("kept");
        // A zip whose only entry is photo.jpg, put straight into the server folder so the file
        // list offers it.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dropboxFolder, "photos.zip")))) {
            zip.putNextEntry(new ZipEntry("photo.jpg"));
            zip.write(new byte[]{1, 2, 3});
        }
        DropBoxActivity screen = Robolectric.buildActivity(DropBoxActivity.class).setup().get();

        restore(screen, "photos.zip");

        // The refusal must close the progress dialog and leave both the records and the database
        // file as they were.
        assertEquals(screen.getString(R.string.RestoreCancelled), screen.errorDialog.getTitleTv().getText().toString());
        assertFalse(screen.loadProgressDialog.getDialog().isShowing());
        assertEquals(Arrays.asList("kept"), notes());
        assertTrue(new File(TestDb.DB_PATH).isFile());
    }

    @Test
    public void signOutForgetsTheToken() {
        signedIn();
        DropBoxActivity screen = Robolectric.buildActivity(DropBoxActivity.class).setup().get();
        // A client exists only because signedIn stored a token before the screen was built.
        assertNotNull(DropboxClientFactory.getClient());

        screen.findViewById(R.id.signout_cv).performClick();

        assertNull(dropboxPrefs().getString("access-token", null));
        assertNull(DropboxClientFactory.getClient());
        assertEquals(View.GONE, screen.findViewById(R.id.signout_cv).getVisibility());
        // a backup now asks to sign in again
        screen.findViewById(R.id.upload_cv).performClick();
        assertEquals(com.dropbox.core.android.AuthActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Download → the file list → tap the file → confirm → the list's answer back to the Dropbox screen. */
    private void restore(DropBoxActivity screen, String name) {
        // The download button records an intent for the file list, and the same intent is used
        // later to return the result.
        screen.findViewById(R.id.download_cv).performClick();
        Intent pick = next();
        FilesActivity files = Robolectric.buildActivity(FilesActivity.class, pick).setup().get();
        // Lets the file list load from the server before it is laid out.
        idle();
        RecyclerView list = files.findViewById(R.id.files_recyclerview);
        // The RecyclerView gets a fixed 480 x 800 pixel size and a layout so that it creates row
        // views to search, and the wanted row must fit inside that size.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = null;
        // The last matching row wins. With no match, row stays null and the assertion below fails
        // with the file name.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.filename_tv);
            if (name.equals(text.getText().toString())) {
                row = list.getChildAt(i);
            }
        }
        assertNotNull(name + " is listed", row);
        row.performClick();
        // The dialog's right button confirms the restore, which must finish the list screen.
        files.customDialog.getRightTv().performClick();
        assertTrue(files.isFinishing());
        // Hands the finished list's result code and intent to the Dropbox screen as
        // onActivityResult, as the system would on return.
        shadowOf(screen).receiveResult(pick, shadowOf(files).getResultCode(), shadowOf(files).getResultIntent());
        idle();
    }

    private void signedIn() {
        // commit writes at once, so the screen built next already sees the token.
        dropboxPrefs().edit().putString("access-token", server.getToken()).commit();
    }

    private SharedPreferences dropboxPrefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE);
    }

    /**
     * Each call adds one record for the current auto with the same cost and date, so only the note
     * tells them apart.
     */
    private void addOther(String note) {
        ZTB_OTHER other = new ZTB_OTHER();
        other.setZREL_AUTO(auto);
        other.setZCOST(10);
        other.setZDATE(600_000_000.0);
        other.setZNOTESTRING(note);
        helper.insertZTB_OTHER(other, false);
    }

    /**
     * Notes of the current auto's records, trimmed, in the order queryZTB_OTHERS returns when
     * given ZDATE.
     */
    private List<String> notes() {
        List<String> notes = new ArrayList<>();
        for (ZTB_OTHER other : helper.queryZTB_OTHERS(auto, "ZDATE", 0)) {
            notes.add(other.getZNOTESTRING().trim());
        }
        return notes;
    }

    private static void writeFile(File file, String text) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    /**
     * Takes and removes the oldest intent started from anywhere in the application, not from one
     * activity only.
     */
    private static Intent next() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The screen the system would pick for the intent, from the manifest. */
    private static String target(Intent intent) {
        // resolveActivity returns null when no manifest entry matches, and this line then throws a
        // NullPointerException.
        return RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name;
    }

    private static ActivityController<? extends Activity> open(Intent intent) {
        try {
            // Builds and sets up whichever Activity class the manifest resolves, so the SDK's
            // screens open without being named here.
            return Robolectric.buildActivity(Class.forName(target(intent)).asSubclass(Activity.class), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 50 ms, about 20 seconds. When time runs out it returns quietly, and
        // the caller's assertions then fail.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
    }
}
