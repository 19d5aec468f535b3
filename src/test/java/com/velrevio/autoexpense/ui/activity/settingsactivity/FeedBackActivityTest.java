/*
 * Goes Home → Settings → Feedback by building each screen from the intent the previous one
 * started. It checks the subject and the body prefilled with device model, OS release and app
 * version. It then taps Send twice, once with text appended and once with the field emptied, each
 * time unwrapping the mail from the chooser intent, and ends with Cancel closing the screen.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback from Settings goes out as a mail pre-filled with the device and the app version. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @Test
    public void feedbackIsMailedWithDeviceAndVersionAndAnEmptiedOneStillOpensTheMail() throws Exception {
        // Only the fresh database matters here; the helper it returns is not used.
        TestDb.fresh();
        MainActivity main = AppStartTest.startFromLauncher(screen -> { });
        main.homeFragment.getView().findViewById(R.id.setting_iv).performClick();
        Activity settings = next(main);
        settings.findViewById(R.id.feedback_llayout).performClick();
        Activity feedback = next(settings);
        EditText field = feedback.findViewById(R.id.feedback_et);
        String subject = "AutoExpense Support";
        // One line each for model, OS release and app version 1.0, then the prompt label with ":
        // ", after which the user's words are appended.
        String prefilled = feedback.getString(R.string.Model) + ": " + Build.MODEL + "\n" + feedback.getString(R.string.Version)
                + ": " + Build.VERSION.RELEASE + "\n" + feedback.getString(R.string.App) + ": 1.0\n"
                + feedback.getString(R.string.Feedbackhere) + ": ";
        assertEquals(subject, ((TextView) feedback.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(prefilled, field.getText().toString());

        // append keeps the prefilled text, so the mail body is the prefill followed by the typed
        // sentence.
        field.append("Export is hard to find.");
        Intent mail = send(feedback);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:", mail.getDataString());
        assertEquals(subject, mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(prefilled + "Export is hard to find.", mail.getStringExtra(Intent.EXTRA_TEXT));

        // the screen checks nothing: an emptied text still opens the mail, with an empty body
        field.setText("");
        // The field's text, even when empty, is passed through as EXTRA_TEXT unchanged.
        assertEquals("", send(feedback).getStringExtra(Intent.EXTRA_TEXT));

        // Cancel just finishes the screen; no mail is started by it.
        feedback.findViewById(R.id.cancel_tv).performClick();
        assertTrue(feedback.isFinishing());
    }

    /** Taps Send and returns the mail offered through the app chooser. */
    private static Intent send(Activity feedback) {
        // Send starts a chooser, and the SENDTO mail it offers is carried in its EXTRA_INTENT.
        feedback.findViewById(R.id.send_tv).performClick();
        Intent chooser = shadowOf(feedback).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /**
     * Builds whatever activity class the last started intent names, fully set up, so the caller
     * does not need to know the class.
     */
    private static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }
}
