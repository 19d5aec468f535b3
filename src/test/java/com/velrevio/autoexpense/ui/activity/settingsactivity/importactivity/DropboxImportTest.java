/*
 * Runs the Dropbox CSV import against a local server that serves a temporary folder as the Dropbox
 * root. It checks that only the CSV file in that folder is listed. It then checks that choosing
 * the file starts ImportDataActivity with the file's exact text and the auto key. setUp points the
 * client factory at the server through a system property, makes AsyncTasks run inline and stores
 * the server's token; tearDown stops the server and undoes the property.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.utils.DropboxUtil.DropboxClientFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;

import localdropbox.LocalDropboxServer;

/**
 * The CSV import from Dropbox (ImportActivity is left out: DropboxImportActivity is started with its extras): a CSV
 * in the Dropbox replacement's folder is listed, downloaded and handed with its text to ImportDataActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxImportTest {
    /**
     * TemporaryFolder gives each test its own folder and deletes it afterwards, so files never
     * carry over between runs.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private LocalDropboxServer server;
    private File dropboxFolder;

    @Before
    public void setUp() throws Exception {
        TestDb.fresh();
        // The test writes files straight into this folder, and the server hands them out as
        // Dropbox content.
        dropboxFolder = temp.newFolder("dropbox");
        server = LocalDropboxServer.start(dropboxFolder);
        // The host is set before clearClient is called, so the factory is cleared only after the
        // local host is in place.
        System.setProperty(DropboxClientFactory.HOST_PROPERTY, server.host());
        DropboxClientFactory.clearClient();
        // Paused-looper AsyncTasks now run at once on the calling thread, so listing and
        // downloading are done before the asserts.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // commit rather than apply writes synchronously, so the server's token is stored under
        // "access-token" before the activity is built.
        RuntimeEnvironment.getApplication().getSharedPreferences("dropbox-sample", Context.MODE_PRIVATE)
                .edit().putString("access-token", server.getToken()).commit();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(DropboxClientFactory.HOST_PROPERTY);
        DropboxClientFactory.clearClient();
    }

    @Test
    public void aCsvInDropboxIsHandedToTheImport() throws Exception {
        String csv = "Date,Odometer,Cost\n2024-01-02,1200,45.5\n";
        try (FileOutputStream out = new FileOutputStream(new File(dropboxFolder, "fuel.csv"))) {
            out.write(csv.getBytes("UTF-8"));
        }
        // An empty non-CSV file next to the CSV; the row count below expects it to be left out of
        // the list.
        new File(dropboxFolder, "backup.zip").createNewFile();
        Intent start = new Intent(RuntimeEnvironment.getApplication(), DropboxImportActivity.class)
                .putExtra("importType", 0).putExtra("autoZPK", 1);
        DropboxImportActivity screen = Robolectric.buildActivity(DropboxImportActivity.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = screen.findViewById(R.id.files_recyclerview);
        // Measuring and laying out at 480x800 makes the RecyclerView create its row views, so
        // getChildCount and getChildAt see the rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // only the CSV is offered
        assertEquals(1, list.getChildCount());
        View row = list.getChildAt(0);
        assertEquals("fuel.csv", ((TextView) row.findViewById(R.id.filename_tv)).getText().toString());
        // The row tap opens customDialog, and its right button confirms the download.
        row.performClick();
        screen.customDialog.getRightTv().performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(ImportDataActivity.class.getName(), next.getComponent().getClassName());
        // The text must arrive byte for byte, including the trailing newline.
        assertEquals(csv, next.getStringExtra("content"));
        assertEquals(1, next.getIntExtra("autoZPK", 0));
    }
}
