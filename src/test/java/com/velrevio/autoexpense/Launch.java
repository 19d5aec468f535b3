package com.velrevio.autoexpense;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.PixelCopy;
import android.view.View;

import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app from its launcher on the JVM (Robolectric): `mvn -q test -Dtest=Launch`. It lets the welcome screen
 * open the main screen, taps each of the five tabs, and saves a PNG of every screen reached under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class Launch {
    /**
     * The path is relative to the working directory the tests run in.
     */
    private final File dir = new File("target/screens");
    /**
     * Numbers the files in the order they were taken, so they sort in sequence.
     */
    private int count;

    /** As on a new install: no data yet. */
    @BeforeClass
    public static void firstStart() {
        AppStartTest.firstStart();
    }

    @Test
    public void run() throws Exception {
        dir.mkdirs();
        MainActivity main = AppStartTest.startFromLauncher(screen ->
                save(screen, screen instanceof MainActivity ? "main" : "welcome"));
        // Home is shown first: it is tapped last, back from Others
        int[] tabs = {R.id.fuels_llayout, R.id.services_llayout, R.id.repairs_llayout, R.id.others_llayout, R.id.home_llayout};
        String[] names = {"fuels", "services", "repairs", "others", "home"};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            save(main, "tab-" + names[i]);
        }
    }

    private void save(Activity screen, String name) {
        View decor = screen.getWindow().getDecorView();
        // The decor view must already be laid out. A width or height of 0 makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        int[] result = {-1};
        // PixelCopy reports on the main looper, and idling it runs the callback before the file is
        // written. The PNG is written even when the copy fails; only the log line shows it.
        PixelCopy.request(screen.getWindow(), bitmap, code -> result[0] = code, new Handler(Looper.getMainLooper()));
        shadowOf(Looper.getMainLooper()).idle();
        // Example: the third screen, the fuels tab, becomes 03-tab-fuels.png.
        File file = new File(dir, String.format("%02d-%s.png", ++count, name));
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        System.out.println("screen " + name + (result[0] == PixelCopy.SUCCESS ? "" : " (copy failed)") + ": "
                + file.getAbsolutePath());
    }

    public static void main(String[] args) {
        // Exits with 0 only if every test passed, so a script can check the result.
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }
}
