package com.velrevio.autoexpense;

import android.content.Context;

import com.velrevio.autoexpense.constant.Constants;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

/**
 * Fresh app data for a test: empties /data/data/com.velrevio.autoexpense/{databases,files}, copies the bundled
 * asset AutoExpense.sqlite to databases/ as AutoExpenseAppLication.copyDb() does on first start, and drops the
 * MySqliteOpenHelper singleton so the next getInstance() opens the fresh copy.
 */
public final class TestDb {
    public static final String APP_DIR = "/data/data/com.velrevio.autoexpense";
    public static final String DB_PATH = APP_DIR + "/databases/AutoExpense.sqlite";

    private TestDb() {
    }

    /** Resets the app data and returns a new helper on the bundled database. */
    public static MySqliteOpenHelper fresh() throws Exception {
        // Waits first, so the app's own copy thread cannot write the database while it is being
        // replaced.
        awaitAppStart();
        Context context = RuntimeEnvironment.getApplication();
        // Reads the private static singleton by name, so renaming the field makes this throw
        // NoSuchFieldException.
        Field field = MySqliteOpenHelper.class.getDeclaredField("mySqliteOpenHelper");
        field.setAccessible(true);
        MySqliteOpenHelper old = (MySqliteOpenHelper) field.get(null);
        if (old != null) {
            try {
                // Closed before deletion so the old helper keeps no connection on the deleted
                // file.
                old.getDatabase().close();
            } catch (RuntimeException notOpened) {
                // database was never opened (lateinit)
            }
            field.set(null, null);
        }
        delete(new File(APP_DIR, "databases"));
        delete(new File(APP_DIR, "files"));
        // Recreated empty so the copy below has a parent folder.
        new File(APP_DIR, "files").mkdirs();
        new File(APP_DIR, "databases").mkdirs();
        copyAsset(context, "AutoExpense.sqlite", new File(DB_PATH));
        return MySqliteOpenHelper.Companion.getInstance(context);
    }

    /**
     * Waits until the application's own start is done with the database: on a first run AutoExpenseAppLication
     * copies it on a thread, which reports back (Constants.copyDbFlag) through the main looper.
     */
    public static void awaitAppStart() throws InterruptedException {
        // Waits up to about 10 s of real time. Idling the main looper each step delivers the copy
        // thread's report.
        for (int i = 0; !Constants.copyDbFlag && i < 1000; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        if (!Constants.copyDbFlag) {
            throw new IllegalStateException("the app did not finish copying its database");
        }
    }

    public static void copyAsset(Context context, String asset, File to) throws IOException {
        try (InputStream in = context.getAssets().open(asset); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            // read on a non-empty buffer returns -1 or at least 1, so > 0 stops only at end of
            // stream.
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Deletes depth-first, because File.delete fails on a non-empty folder. A missing path does
     * nothing, and delete results are not checked.
     */
    static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
