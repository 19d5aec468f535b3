/*
 * Drives the app as a user would, from the launcher through Home, Settings and Autos to the add,
 * edit, currency, note, photo and view-image screens, by clicking views, and then checks the
 * screens, the stored rows, the preference count and the image files. Robolectric only records the
 * activities that are started, so each next screen is built from the recorded intent by build(),
 * and results go back by hand through receiveResult. setUp runs before each test, and openAutos
 * must run before grid(), cell(), tapAddTile() or save(), because these read the autos controller.
 * The helpers at the end write auto, fuel and service rows straight into the database, and
 * pictures into streams.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.autosactivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.velrevio.autoexpense.AppStartTest;
import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_REMINDER;
import com.velrevio.autoexpense.entity.ZTB_REPAIR;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.ui.activity.ViewImageActivity;
import com.velrevio.autoexpense.ui.activity.homeactivity.MainActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.SettingsActivity;
import com.velrevio.autoexpense.ui.activity.settingsactivity.subs.SubscribeActivity;
import com.velrevio.autoexpense.utils.ParsePlistUtils;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ActivityReflector;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The autos jobs from the app's start: Home's gear → Settings → Autos (a grid of the autos and an add tile; the
 * edit button turns it into a list with remove buttons and drag handles) → Add/Edit Auto (→ Currency, Note, the
 * camera or gallery app, View Image). The camera and gallery are device apps: the test plays them, handing back a
 * small picture it wrote.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AutosTest {
    /**
     * Saved auto photos and receipt images are kept here, each as its name plus ".p", which is how
     * the assertions look for them.
     */
    private static final File ICONS = new File(TestDb.APP_DIR, "databases/icons_local");

    private MySqliteOpenHelper db;
    private SharedPreferences prefs;
    /**
     * The three screens below are set by openAutos; the deletion test rebuilds autos after leaving
     * it.
     */
    private MainActivity main;
    private ActivityController<SettingsActivity> settings;
    private ActivityController<AutosActivity> autos;

    @Before
    public void setUp() throws Exception {
        // Every query and insert in the tests goes through this helper.
        db = TestDb.fresh();
        Context context = RuntimeEnvironment.getApplication();
        // The tests set "Reward_Cars" here before opening Autos and read it back afterwards, so
        // this has to be the preferences file the app reads.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // On a device files/ is the app's files dir, which the FileProvider's paths start from; Robolectric keeps
        // that dir elsewhere
        File robolectricFiles = context.getFilesDir();
        // delete() only removes an empty directory; if the directory is still there,
        // createSymbolicLink below throws because the path exists.
        robolectricFiles.delete();
        // Through the link, files written by way of a FileProvider content Uri end up under
        // TestDb.APP_DIR/files, which the camera test relies on.
        Files.createSymbolicLink(robolectricFiles.toPath(), new File(TestDb.APP_DIR, "files").toPath());
    }

    @Test
    public void electricAutoWithPhotoCurrencyAndNoteAndAFuelAutoAreAdded() throws Exception {
        // Two free cars: the Volt drops the count to 1, and the Van uses the last one, after which
        // a reward puts one back, so the count reads 1 both times.
        prefs.edit().putInt("Reward_Cars", 2).commit();
        openAutos();
        // The add tile is always the last cell, so the count is the number of autos plus one.
        assertEquals(2, grid().getAdapter().getItemCount()); // the default auto and the add tile

        ShadowActivity.IntentForResult started = tapAddTile();
        ActivityController<AddAutoActivity> addScreen = build(AddAutoActivity.class, started.intent);
        AddAutoActivity add = addScreen.get();
        // The electric switch relabels the volume field as battery capacity, and the attributes
        // stored later become "0".
        add.findViewById(R.id.electric_tv).performClick();
        assertEquals(add.getString(R.string.BatteryCapacity), text(add, R.id.volume_tv));
        type(add, R.id.autoname_et, "Volt");
        // typed on the keyboard, the capacity takes whole numbers only, so what shows is what is stored
        EditText capacity = add.findViewById(R.id.volume_et);
        // commitText goes through the input connection as keyboard typing does, unlike type(),
        // which calls setText: "7", "." and "5" arrive together and the field keeps "75".
        capacity.onCreateInputConnection(new EditorInfo()).commitText("7.5", 1);
        assertEquals("75", capacity.getText().toString());
        type(add, R.id.scale_et, "400");

        // The search for "euro" has to leave exactly one row, or chooseCurrency fails.
        chooseCurrency(add, "euro");
        assertEquals("EUR - Euro", text(add, R.id.currency_tv));
        type(add, R.id.price_et, "30000");
        type(add, R.id.taxes_et, "1500");

        // note
        add.findViewById(R.id.note_llayout).performClick();
        // The note screen is started with a plain start, not for a result, so nothing is sent back
        // here.
        AutosNoteActivity note = build(AutosNoteActivity.class, shadowOf(add).getNextStartedActivity()).get();
        type(note, R.id.note_et, "Company car");
        note.findViewById(R.id.back_llayout).performClick();
        // Pausing and resuming the add screen makes it show the note again, as coming back from
        // the note screen would on a device.
        addScreen.pause().resume();
        assertEquals("Company car", text(add, R.id.note_tv));

        choosePhotoAndViewIt(add);
        // This first save uses one of the two free cars.
        save(started, addScreen);
        assertEquals(1, prefs.getInt("Reward_Cars", -1));

        started = tapAddTile();
        addScreen = build(AddAutoActivity.class, started.intent);
        type(addScreen.get(), R.id.autoname_et, "Van");
        type(addScreen.get(), R.id.volume_et, "60");
        save(started, addScreen);
        // with the last free car used, Autos plays a reward video (the stand-in's is watched at once): one more car
        assertEquals(1, prefs.getInt("Reward_Cars", -1));
        // The reward message appears in a dialog on Autos, not on the add screen, which has
        // already finished.
        assertTrue(dialogText().contains(autos.get().getString(R.string.Youcanaddonemorevehicle)));

        // Index 0 is the Van, 1 the Volt and 2 the default auto.
        List<ZTB_AUTO> stored = db.queryZTB_AUTO(); // the newest first
        assertEquals(3, stored.size());
        ZTB_AUTO volt = stored.get(1);
        assertEquals("Volt", volt.getZAUTONAME());
        assertEquals("0", plist(volt.getZATTRIBUTE1()));    // electric
        assertEquals("75", plist(volt.getZATTRIBUTE2()));   // battery kWh
        assertEquals("400", plist(volt.getZATTRIBUTE3()));  // range
        // The currency is stored as code, name and symbol joined by "--", while the screen shows
        // "code - name".
        assertEquals("EUR--Euro--€", volt.getZCURRENCY());
        assertEquals(30000, volt.getZPURCHASEPRICE(), 0);
        assertEquals(1500, volt.getZTAXES(), 0);
        assertEquals("Company car", volt.getZNOTE());
        // The picked photo was copied under the auto's icon name, so its file has to exist.
        assertTrue(new File(ICONS, volt.getZICONNAME() + ".p").exists());
        ZTB_AUTO van = stored.get(0);
        assertEquals("Van", van.getZAUTONAME());
        assertEquals("1", plist(van.getZATTRIBUTE1()));
        assertEquals(60, van.getZOILVOLUME(), 0);
        // No currency was chosen for the Van, so it keeps the default USD entry.
        assertEquals("USD--US Dollar--$", van.getZCURRENCY());
        // Without a photo, no icon name is stored.
        assertNull(van.getZICONNAME());
        RecyclerView grid = grid();
        // Three autos plus the add tile; position 1 is the Volt because the grid lists the newest
        // first, like the query.
        assertEquals(4, grid.getAdapter().getItemCount());
        assertEquals("Volt", text(grid.findViewHolderForAdapterPosition(1).itemView, R.id.autoicon_tv));
    }

    @Test
    public void emptyNameIsRefusedAndPastTheCarQuotaARewardOrPurchaseIsOffered() throws Exception {
        // One free car; the refused save must not use it, which the check on Reward_Cars below
        // confirms.
        prefs.edit().putInt("Reward_Cars", 1).commit();
        openAutos();
        ShadowActivity.IntentForResult started = tapAddTile();
        ActivityController<AddAutoActivity> addScreen = build(AddAutoActivity.class, started.intent);
        type(addScreen.get(), R.id.volume_et, "60");
        // right_tv is the save button: with the name empty the screen stays open and a dialog
        // explains why.
        addScreen.get().findViewById(R.id.right_tv).performClick();
        assertFalse(addScreen.get().isFinishing());
        assertTrue(dialogText().contains(addScreen.get().getString(R.string.AutoNamecannotbeempty)));
        // Leaving through back_tv stores nothing, so only the default auto remains.
        addScreen.get().findViewById(R.id.back_tv).performClick(); // Cancel
        assertEquals(1, db.queryZTB_AUTO().size());
        assertEquals(1, prefs.getInt("Reward_Cars", -1));

        // With no free car left, the add tile opens nothing and offers a dialog with a purchase
        // row.
        prefs.edit().putInt("Reward_Cars", 0).commit();
        // Earlier starts are cleared, so the next check only sees what this tap starts.
        shadowOf(autos.get()).clearNextStartedActivities();
        // Position 1 is the add tile, since only the default auto is stored.
        cell(grid(), 1).performClick();
        assertNull(shadowOf(autos.get()).getNextStartedActivity());
        assertTrue(dialogText().contains(autos.get().getString(R.string.addCar)));
        View purchase = ShadowDialog.getLatestDialog().findViewById(R.id.adpurchase_llayout);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        purchase.performClick();
        assertEquals(SubscribeActivity.class.getName(),
                shadowOf(autos.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editRenamesTheAutoAndTakesItsPhotoWithTheCamera() throws Exception {
        openAutos();
        // The edit button turns the same RecyclerView into the list, so grid() still finds it.
        autos.get().findViewById(R.id.editautos_iv).performClick(); // the list
        // Tapping a row's body, not its remove button, opens the edit screen for that auto.
        grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.autolist_llayout).performClick();
        ActivityController<AddAutoActivity> editScreen = build(AddAutoActivity.class,
                shadowOf(autos.get()).getNextStartedActivity());
        AddAutoActivity edit = editScreen.get();
        assertEquals(edit.getString(R.string.EditAuto), text(edit, R.id.title_tv));
        // The edit screen is filled in from the stored auto: its name, then its currency.
        assertEquals(edit.getString(R.string.DefaultAuto), text(edit, R.id.autoname_et));
        assertEquals("USD - US Dollar", text(edit, R.id.currency_tv));
        type(edit, R.id.autoname_et, "Family car");
        type(edit, R.id.volume_et, "55");

        // Tapping the photo opens a dialog of photo choices.
        edit.findViewById(R.id.autoicon_iv).performClick();
        dialogView(R.id.deletephoto_tv).performClick(); // "Take Photo": the app asks for the camera first
        assertEquals(Manifest.permission.CAMERA, shadowOf(edit).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric records a permission request but never answers it, so the permission is
        // granted and the answer is delivered by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        edit.onRequestPermissionsResult(shadowOf(edit).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The camera is started for a result with an EXTRA_OUTPUT content Uri for the picture
        // file.
        ShadowActivity.IntentForResult camera = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri.class);
        assertEquals("content", output.getScheme());
        // The picture is written through the content resolver, and it reaches the linked files
        // directory made in setUp.
        writePicture(edit.getContentResolver().openOutputStream(output), Color.BLUE); // the camera app saves there
        // No data intent comes back, so the app has to read the picture from the Uri it passed.
        shadowOf(edit).receiveResult(camera.intent, Activity.RESULT_OK, null);
        edit.findViewById(R.id.right_tv).performClick();
        assertTrue(edit.isFinishing());
        // Autos gets no result here; the pause and resume make it show the stored autos again.
        autos.pause().resume();

        List<ZTB_AUTO> stored = db.queryZTB_AUTO();
        assertEquals(1, stored.size());
        ZTB_AUTO auto = stored.get(0);
        // The edit changes the default auto in place (key 1) and adds no row.
        assertEquals(1, auto.getZ_PK());
        assertEquals("Family car", auto.getZAUTONAME());
        assertEquals(55, auto.getZOILVOLUME(), 0);
        File icon = new File(ICONS, auto.getZICONNAME() + ".p");
        assertTrue(icon.exists());
        // The stored icon file takes its name from the last segment of the camera's output Uri.
        assertEquals(output.getLastPathSegment(), icon.getName());
        assertEquals("Family car", text(grid().findViewHolderForAdapterPosition(0).itemView, R.id.autolistname_tv));
    }

    @Test
    public void currencySearchLeftWithBackKeepsTheCurrency() throws Exception {
        openAutos();
        autos.get().findViewById(R.id.editautos_iv).performClick();
        grid().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.autolist_llayout).performClick();
        AddAutoActivity edit = build(AddAutoActivity.class, shadowOf(autos.get()).getNextStartedActivity()).get();
        edit.findViewById(R.id.currency_llayout).performClick();
        ShadowActivity.IntentForResult currencyStarted = shadowOf(edit).getNextStartedActivityForResult();
        CurrencyActivity currency = build(CurrencyActivity.class, currencyStarted.intent).get();

        // "a" is in 136 of the 141 currencies, US Dollar among them; back leaves without a tap
        ((SearchView) currency.findViewById(R.id.currency_sv)).setQuery("a", false);
        // Back leaves the currency screen without a pick; whatever result code and intent it set
        // are handed to the edit screen as a device would.
        currency.findViewById(R.id.back_llayout).performClick();
        shadowOf(edit).receiveResult(currencyStarted.intent, shadowOf(currency).getResultCode(),
                shadowOf(currency).getResultIntent());
        assertEquals("USD - US Dollar", text(edit, R.id.currency_tv));
    }

    @Test
    public void autoPickedInSettingsIsCurrentAndTheTabsShowItsRecords() throws Exception {
        // addAuto gives the Van a display order one above the newest auto, so it comes first in
        // the grid.
        int van = addAuto("Van");
        // Two fuel records and one service for the Van; the default auto has none, so the tab
        // counts below can only come from the Van.
        db.insertZTB_FUEL(fuel(van, 1000));
        db.insertZTB_FUEL(fuel(van, 1400));
        db.insertZTB_SERVICE(service(van));
        openAutos();
        RecyclerView grid = grid();
        // Position 1 is the Default Auto, behind the newer Van, and only the current auto's mark
        // is visible.
        assertEquals(View.VISIBLE, mark(grid, 1)); // the Default Auto is current
        cell(grid, 0).performClick(); // the newest first: the Van
        // The marks are redrawn on the next layout pass, so the grid is laid out before they are
        // read.
        assertEquals(View.VISIBLE, mark(layOut(grid), 0));
        assertEquals(View.INVISIBLE, mark(grid, 1));
        // Closing Autos stores the pick; backHome then returns through Settings to the home
        // screen.
        autos.get().findViewById(R.id.back_llayout).performClick();
        assertTrue(autos.get().isFinishing());
        backHome();

        // The settings row records the current auto by its key.
        assertEquals(van, db.queryZTB_SETTINGS().getZREL_CURRENTAUTO());
        assertEquals("Van", text(main.homeFragment.requireView(), R.id.autoname_tv));
        main.findViewById(R.id.fuels_llayout).performClick();
        // Posted work from the tab switch has to run before the fuel list holds its rows.
        ShadowLooper.idleMainLooper();
        assertEquals(2, layOut(main.fuelsFragment.requireView().findViewById(R.id.fuels_swrv)).getAdapter().getItemCount());
        main.findViewById(R.id.services_llayout).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, layOut(main.servicesFragment.requireView().findViewById(R.id.services_swrv)).getAdapter()
                .getItemCount());
    }

    @Test
    public void deletedAutoTakesItsRecordsAndImagesTheLastStaysAndDragReorders() throws Exception {
        // The Truck is added last, so it is row 0 of the list and the Van row 1.
        int van = addAuto("Van");
        int truck = addAuto("Truck");
        ZTB_FUEL fuel = fuel(van, 1000);
        // The receipt name ties the file written below to this fuel record.
        fuel.setZRECEIPTIMAGENAME("receipt-van");
        db.insertZTB_FUEL(fuel);
        db.insertZTB_SERVICE(service(van));
        ZTB_REPAIR repair = new ZTB_REPAIR();
        repair.setZREL_AUTO(van);
        repair.setZREL_REPAIRTYPE(1);
        repair.setZCOST(120);
        db.insertZTB_REPAIR(repair);
        ZTB_OTHER other = new ZTB_OTHER();
        other.setZREL_AUTO(van);
        other.setZREL_OTHERTYPE(1);
        other.setZCOST(7);
        db.insertZTB_OTHER(other, false);
        ZTB_REMINDER reminder = new ZTB_REMINDER();
        reminder.setZREL_AUTO(van);
        reminder.setZREL_SERVICETYPE(1);
        // The reminder is due 90 × 86,400 = 7,776,000 later, ninety days counted in seconds.
        reminder.setZREMINDERTIME(StorageTime.getSaveTime(System.currentTimeMillis()) + 90 * 86_400.0);
        db.insertZTB_REMINDER(reminder);
        // A fuel record on the default auto (key 1) shows that deleting the Van leaves other
        // autos' records alone.
        db.insertZTB_FUEL(fuel(1, 500));
        ICONS.mkdirs();
        File receipt = new File(ICONS, "receipt-van.p");
        // The receipt file must be gone once the Van is deleted.
        writePicture(new FileOutputStream(receipt), Color.GREEN);

        openAutos();
        autos.get().findViewById(R.id.editautos_iv).performClick();
        RecyclerView list = grid();
        // In list mode there is no add tile, so the count is just the three autos.
        assertEquals(3, list.getAdapter().getItemCount()); // Truck, Van, Default Auto

        // the Truck (row 0) is dragged below the Van
        drag(list, 0, 1);
        // The drag writes the new order to the database at once.
        List<ZTB_AUTO> order = db.queryZTB_AUTO();
        assertEquals(van, order.get(0).getZ_PK());
        assertEquals(truck, order.get(1).getZ_PK());

        // the Van's remove button opens its Delete, which asks first
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        row.findViewById(R.id.autoremove_llayout).performClick();
        // The remove button slides the row open; the wait lets the animation finish before the
        // hidden Delete is tapped.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Delete only asks; nothing is removed until the confirm button is tapped.
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv);
        assertEquals(autos.get().getString(R.string.Yesdeleteit), ((TextView) confirm).getText().toString());
        confirm.performClick();

        assertEquals(2, db.queryZTB_AUTO().size());
        assertTrue(db.queryZTB_FUEL(van).isEmpty());
        assertTrue(db.queryZTB_SERVICE(van, "ZDATE", 0).isEmpty());
        assertTrue(db.queryZTB_REPAIR(van, "ZDATE", 0).isEmpty());
        assertTrue(db.queryZTB_OTHER(van, "ZDATE", 0).isEmpty());
        assertTrue(db.queryZTB_REMINDER(van).isEmpty());
        // The receipt image goes with the Van's fuel record.
        assertFalse(receipt.exists());
        assertEquals(1, db.queryZTB_FUEL(1).size()); // the other autos keep theirs
        assertEquals(2, layOut(list).getAdapter().getItemCount());
        autos.get().findViewById(R.id.back_llayout).performClick(); // the current auto stays current
        assertTrue(autos.get().isFinishing());
        // Deleting the Van leaves the current auto as it was: the default auto, key 1.
        assertEquals(1, db.queryZTB_SETTINGS().getZREL_CURRENTAUTO());

        // once only one auto is left, its remove button is hidden and does nothing
        settings.resume();
        settings.get().findViewById(R.id.autos_llayout).performClick();
        autos = build(AutosActivity.class, shadowOf(settings.get()).getNextStartedActivity());
        autos.get().findViewById(R.id.editautos_iv).performClick();
        list = grid();
        // With the Truck deleted, only the default auto is left.
        deleteRow(list, truck);
        assertEquals(1, db.queryZTB_AUTO().size());
        row = layOut(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.INVISIBLE, row.findViewById(R.id.autoremove_iv).getVisibility());
        // Counting the dialogs before and after the tap shows that the hidden remove button opened
        // none.
        int dialogs = ShadowDialog.getShownDialogs().size();
        row.findViewById(R.id.autoremove_llayout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
        assertEquals(1, db.queryZTB_AUTO().size());
    }

    @Test
    public void selectedAutoStaysCurrentWhenDraggedAndWhenItsRemoveIsCancelled() throws Exception {
        addAuto("Van");
        int truck = addAuto("Truck");
        openAutos();
        // Row 0 in the grid is the Truck, the newest.
        cell(grid(), 0).performClick(); // the Truck is made current
        autos.get().findViewById(R.id.editautos_iv).performClick();
        RecyclerView list = grid();

        // After the drag the Truck sits at position 1, which is the row read below.
        drag(list, 0, 1); // Van, Truck, Default Auto
        // the Truck's remove button opens its Delete; the dialog is cancelled
        View row = layOut(list).findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.autoremove_llayout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        // Cancelling the confirm dialog keeps all three autos and the current pick.
        dialogView(R.id.cancel_tv).performClick();
        autos.get().findViewById(R.id.back_llayout).performClick();

        assertEquals(3, db.queryZTB_AUTO().size());
        assertEquals(truck, db.queryZTB_SETTINGS().getZREL_CURRENTAUTO());
    }

    // ---- the screens

    private void openAutos() throws Exception {
        // The app starts from its launcher with no extra step; main is replaced on every call.
        main = AppStartTest.startFromLauncher(screen -> { });
        main.homeFragment.requireView().findViewById(R.id.setting_iv).performClick();
        // Settings is built from the intent the gear tap recorded on the main screen.
        settings = build(SettingsActivity.class, shadowOf(main).getNextStartedActivity());
        settings.get().findViewById(R.id.autos_llayout).performClick();
        autos = build(AutosActivity.class, shadowOf(settings.get()).getNextStartedActivity());
    }

    /** Back from Autos to Settings, then Settings' home button, as the user goes back to the main screen. */
    private void backHome() {
        settings.resume();
        settings.get().findViewById(R.id.home_iv).performClick();
        assertTrue(settings.get().isFinishing());
        // The main screen is not under a controller here, so its pause and resume are run through
        // Robolectric's reflector to make Home read the current auto again.
        ActivityReflector mainScreen = reflector(ActivityReflector.class, main);
        mainScreen.performPause();
        mainScreen.performResume(false, "back from Settings");
        // Work posted by the resume runs before the tests read Home.
        ShadowLooper.idleMainLooper();
    }

    private ShadowActivity.IntentForResult tapAddTile() {
        RecyclerView grid = grid();
        // The add tile is the last cell, found from the adapter count.
        cell(grid, grid.getAdapter().getItemCount() - 1).performClick();
        ShadowActivity.IntentForResult started = shadowOf(autos.get()).getNextStartedActivityForResult();
        assertNotNull("the add tile opened nothing", started);
        return started;
    }

    /** Save on the add screen, whose result comes back to Autos before it shows again. */
    private void save(ShadowActivity.IntentForResult started, ActivityController<AddAutoActivity> addScreen) {
        AddAutoActivity add = addScreen.get();
        add.findViewById(R.id.right_tv).performClick();
        assertTrue(add.isFinishing());
        // Autos is paused, receives the result, and is then resumed, in the same order as on a
        // device, where the result arrives before the screen shows again.
        autos.pause();
        shadowOf(autos.get()).receiveResult(started.intent, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        autos.resume();
    }

    /** Currency: the index letter U scrolls the list to the first U currency; then `query` is searched and tapped. */
    private static void chooseCurrency(AddAutoActivity add, String query) {
        add.findViewById(R.id.currency_llayout).performClick();
        ShadowActivity.IntentForResult currencyStarted = shadowOf(add).getNextStartedActivityForResult();
        CurrencyActivity currency = build(CurrencyActivity.class, currencyStarted.intent).get();
        RecyclerView currencies = layOut(currency.findViewById(R.id.currency_rv));
        // The currency screen lists all 141 currencies before any search.
        assertEquals(141, currencies.getAdapter().getItemCount());
        ListView index = currency.findViewById(R.id.index_lv);
        int u = 0;
        // Each index item is a map holding its letter under "index"; the loop expects a "U" entry
        // and would run past the end without one.
        while (!"U".equals(((Map<?, ?>) index.getAdapter().getItem(u)).get("index"))) {
            u++;
        }
        index.performItemClick(null, u, u);
        // Two seconds leave time for the scroll to the tapped letter to finish.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        String[] all = currency.getResources().getStringArray(R.array.currencyArray);
        int firstU = 0;
        while (!all[firstU].startsWith("U")) {
            firstU++;
        }
        // The first visible row has to be the first currency in the resource array that starts
        // with "U".
        assertEquals(firstU, currencies.getChildAdapterPosition(currencies.getChildAt(0)));

        ((SearchView) currency.findViewById(R.id.currency_sv)).setQuery(query, false);
        layOut(currencies);
        assertEquals(1, currencies.getAdapter().getItemCount());
        currencies.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(currency.isFinishing());
        // The picked currency is carried back to the add screen by hand.
        shadowOf(add).receiveResult(currencyStarted.intent, shadowOf(currency).getResultCode(),
                shadowOf(currency).getResultIntent());
    }

    /** A red picture from the gallery app, then the photo viewed full screen. */
    private static void choosePhotoAndViewIt(AddAutoActivity add) throws Exception {
        add.findViewById(R.id.autoicon_iv).performClick();
        // With the storage permission already granted, picking a photo asks for nothing.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        dialogView(R.id.viewphoto_tv).performClick(); // "Choose Photo"
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        File picture = File.createTempFile("picked", ".jpg");
        writePicture(new FileOutputStream(picture), Color.RED);
        // The gallery answer is a file Uri to the temporary JPEG.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The picked picture is copied into ICONS at once, and the check expects that copy to be
        // the only file there.
        assertEquals(1, ICONS.list().length);

        add.findViewById(R.id.autoicon_iv).performClick();
        dialogView(R.id.viewphoto_tv).performClick(); // "View Photo"
        ViewImageActivity view = build(ViewImageActivity.class, shadowOf(add).getNextStartedActivity()).get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.photo_iv)).getDrawable()).getBitmap();
        // 40 is the width writePicture uses; (20, 15) is the middle of the 40×30 picture.
        assertEquals(40, shown.getWidth());
        int pixel = shown.getPixel(20, 15);
        // JPEG does not keep colours exactly, so the pixel is checked against ranges rather than
        // pure red.
        assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
    }

    /**
     * List rows follow the database order, so the auto's index in queryZTB_AUTO is its row; if no
     * key matches, nothing is clicked.
     */
    private void deleteRow(RecyclerView list, int autoPk) {
        List<ZTB_AUTO> shown = db.queryZTB_AUTO();
        for (int i = 0; i < shown.size(); i++) {
            if (shown.get(i).getZ_PK() == autoPk) {
                View row = layOut(list).findViewHolderForAdapterPosition(i).itemView;
                row.findViewById(R.id.autoremove_llayout).performClick();
                ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
                ((ViewGroup) row.findViewById(R.id.swipe_right)).getChildAt(0).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tv).performClick();
                return;
            }
        }
    }

    /** A long press on row `from` and a move of the finger down past row `to` (a later row), then a lift. */
    private static void drag(RecyclerView list, int from, int to) {
        View row = layOut(list).findViewHolderForAdapterPosition(from).itemView;
        // Example: for a 100-pixel row at top 0 moved from 0 to 1, y is 50 and targetY is 50 + 100
        // + 25 = 175, a quarter of a row past the middle of the target row.
        float x = row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        float targetY = y + (to - from) * row.getHeight() + row.getHeight() / 4f;
        // Every event shares this down time, so the list treats them as one gesture.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // held: a long press
        // Ten moves with short waits give the drag helper a gradual motion rather than a jump.
        for (int step = 1; step <= 10; step++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x,
                    y + (targetY - y) * step / 10, 0));
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, targetY, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private RecyclerView grid() {
        return layOut(autos.get().findViewById(R.id.autos_srv));
    }

    /** The visibility of the current-auto mark behind a grid cell. */
    private static int mark(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.autobg_iv).getVisibility();
    }

    private static View cell(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.autoicon_iv);
    }

    /** The list after its window's next layout pass. */
    private static RecyclerView layOut(RecyclerView list) {
        // The request and the idle main looper make the rows be bound and placed, so
        // findViewHolderForAdapterPosition can find them.
        list.requestLayout();
        ShadowLooper.idleMainLooper();
        return list;
    }

    private static <T extends Activity> ActivityController<T> build(Class<T> cls, Intent intent) {
        // The recorded intent must exist and name the expected class before the screen is built.
        assertNotNull(cls.getSimpleName() + " was not started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        // setup() runs the screen through create, start and resume, so its views can be clicked at
        // once.
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private static View dialogView(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog.findViewById(id);
    }

    /** Every text of the dialog shown last. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        List<String> texts = new ArrayList<>();
        // The walk starts at the window's decor view and goes depth first.
        collect(dialog.getWindow().getDecorView(), texts);
        // Texts are joined with "|", so the tests can check a message with contains().
        return String.join("|", texts);
    }

    private static void collect(View view, List<String> texts) {
        // Buttons and edit fields are TextViews too, so their texts are collected as well.
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static String plist(byte[] value) {
        // Turns stored plist bytes into the number string they hold, such as "0" or "75".
        return new ParsePlistUtils().getPlistNum(value);
    }

    /** A 40x30 picture in one colour, as a camera or gallery app hands over. */
    private static void writePicture(OutputStream out, int color) throws Exception {
        // The picture is filled with one colour, so any pixel shows which picture was stored.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        // The stream is closed here, even when compress fails, so callers hand it over and do not
        // close it themselves.
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, o);
        }
    }

    // ---- data another job made (added autos and their records)

    private int addAuto(String name) {
        ZTB_AUTO auto = new ZTB_AUTO();
        auto.setZAUTONAME(name);
        auto.setZCURRENCY("USD--US Dollar--$");
        auto.setZOILVOLUME(60);
        auto.setZNUMOFOILSCALE(8);
        // The list comes back newest first, so index 0 has the highest display order and the new
        // auto goes one above it; at least one auto must already be stored.
        auto.setZDISPLAYORDER(db.queryZTB_AUTO().get(0).getZDISPLAYORDER() + 1);
        // The insert returns the row key as a long; the tests use it as an int.
        return (int) db.insertZTB_AUTO(auto);
    }

    private static ZTB_FUEL fuel(int auto, double odometer) {
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(auto);
        fuel.setZREL_FUELTYPE(1);
        // Dated a day earlier (86,400,000 ms), so the record is in the past.
        fuel.setZDATE(StorageTime.getSaveTime(System.currentTimeMillis() - 86_400_000L));
        fuel.setZODOMETER(odometer);
        // 40 at 1.5 each gives the cost of 60 set below.
        fuel.setZFUELCHARGE(40);
        fuel.setZFUELPRICE(1.5);
        fuel.setZCOST(60);
        fuel.setZTANKSTATUS(1);
        return fuel;
    }

    private static ZTB_SERVICE service(int auto) {
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(auto);
        service.setZREL_SERVICETYPE(1);
        service.setZDATE(StorageTime.getSaveTime(System.currentTimeMillis() - 86_400_000L));
        // The odometer of 1200 lies above both fuel readings of 1000 and 1400 used in the tests.
        service.setZODOMETER(1200);
        service.setZCOST(80);
        return service;
    }
}
