/*
 * Exercises the export screen end to end in Robolectric. setUp seeds a fresh database with three
 * fuel fills and two services for the current auto, and each test sets a date range on
 * ExportFilterActivity, taps its export button and checks what was produced. PDF output is
 * captured in the PdfDocument shadow's static lastPages and lastTexts, and printing in the
 * PrintManager shadow's lastAdapter. CSV and HTML output is read from the files under FILES, which
 * the app's files dir is linked to. Mailing is checked through the chooser intent and a
 * content-URI query, and the export-chance count is read back from the preferences named after the
 * package. The seeded numbers make the totals checkable by hand: fuel 30 + 32 + 35 = $97, services
 * 80 + 45 = $125, and $222 in all.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.exportactivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.TestDb;
import com.velrevio.autoexpense.customview.ZoomRecyclerView;
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_AUTO;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.entity.ZTB_SERVICE;
import com.velrevio.autoexpense.shadows.ShadowPdfDocument;
import com.velrevio.autoexpense.shadows.ShadowPdfRenderer;
import com.velrevio.autoexpense.shadows.ShadowPrintManager;
import com.velrevio.autoexpense.ui.activity.settingsactivity.subs.SubscribeActivity;
import com.velrevio.autoexpense.utils.Md5Utils;
import com.velrevio.autoexpense.utils.SystemUtil;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings → Export of the current auto's fuel and service records of the last two months as PDF (preview, mail,
 * print), CSV (mail) and HTML (preview, mail); each export spends one export chance. PDF pages are written to
 * target/export-pdf-page*.png and the preview screen to target/export-pdf-preview.png, to be looked at.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi", shadows = {ShadowPdfDocument.class, ShadowPdfRenderer.class,
        ShadowPdfRenderer.ShadowPage.class, ShadowPrintManager.class})
public class ExportTest {
    // One day in milliseconds. Records and ranges are placed at now minus whole days, so they fall
    // in or out of a range whatever the clock reads.
    private static final long DAY = 86_400_000L;
    // The exports are expected under TestDb.APP_DIR/files, which setUp makes the app's files dir.
    // Tests list and read the files here.
    private static final File FILES = new File(TestDb.APP_DIR, "files");

    private Context context;
    private SharedPreferences prefs;
    // Taken once in setUp, so the seeded records and each test's range share one reference time.
    private long now;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        MySqliteOpenHelper helper = TestDb.fresh();
        // On a device files/ is the app's files dir, the FileProvider's root; Robolectric keeps that dir elsewhere
        File robolectricFiles = context.getFilesDir();
        robolectricFiles.delete();
        // createSymbolicLink throws if the path still exists, so this depends on the delete above
        // having removed Robolectric's own files dir.
        Files.createSymbolicLink(robolectricFiles.toPath(), FILES.toPath());
        // Reward_Chances and the export purchase keys are read from and written to these
        // preferences.
        prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        now = System.currentTimeMillis();
        int auto = helper.queryZTB_SETTINGS().getZREL_CURRENTAUTO();
        // Three full-tank fills of 10 gallons, 300 km apart, at -50, -35 and -10 days and costing
        // $30, $32 and $35, which gives $3.000, $3.200 and $3.500 a gallon.
        helper.insertZTB_FUEL(fuel(auto, now - 50 * DAY, 1000, 30, "first fill"));
        helper.insertZTB_FUEL(fuel(auto, now - 35 * DAY, 1300, 32, "second fill"));
        helper.insertZTB_FUEL(fuel(auto, now - 10 * DAY, 1600, 35, "third fill"));
        // Service types 2 and 1 appear as Air Filter and Air Conditioning Filter in the CSV.
        helper.insertZTB_SERVICE(service(auto, now - 40 * DAY, 1200, 80, 2, "new air filter"));
        helper.insertZTB_SERVICE(service(auto, now - 5 * DAY, 1650, 45, 1, "ac filter"));
    }

    @Test
    public void pdfIsPreviewedMailedAndPrinted() throws Exception {
        // A 60-day range takes in every seeded record, the oldest being 50 days back.
        ExportFilterActivity filter = filter(now - 60 * DAY, now);
        // No format row is tapped, and the export that follows is the PDF one that opens a
        // preview.
        filter.findViewById(R.id.toolbarright_iv1).performClick();

        Intent preview = shadowOf(filter).getNextStartedActivity();
        assertEquals(PdfPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview intent names the file without its extension, and the file lives under FILES.
        File pdf = new File(FILES, preview.getStringExtra("pdfName") + ".pdf");
        List<Bitmap> pages = ShadowPdfDocument.lastPages;
        for (int i = 0; i < pages.size(); i++) {
            save(pages.get(i), "export-pdf-page" + (i + 1));
        }
        assertEquals(2, pages.size());
        String text = String.join("|", ShadowPdfDocument.lastTexts);
        // $2.43 is 97 / 40 = 2.425 rounded: 40 days run from the first fill to the last (-50 to
        // -10), 600 km is 1600 - 1000, and 30.00 gal is three fills of 10.
        assertTrue(text, text.contains("Expense Statistics|Service|$125.00|Fuel|$97.00|Total|$222.00"));
        assertTrue(text, text.contains("Total Gallon|30.00 gal|Total Distance|600 km|Total Days|40|Avg Cost/Day|$2.43"));
        assertTrue(text, text.contains("Default Auto - Fuels:$97.00|Default Auto - Services:$125.00"));
        assertTrue(text, text.contains("Page 2"));

        // The preview must show one item per PDF page, two here.
        PdfPreviewActivity previewActivity = Robolectric.buildActivity(PdfPreviewActivity.class, preview).setup().get();
        ZoomRecyclerView pagesView = previewActivity.findViewById(R.id.pdf_zrv);
        assertEquals(2, pagesView.getAdapter().getItemCount());
        save(screen(previewActivity), "export-pdf-preview");

        // toolbarright_iv1 mails the PDF. The getInt default of 1 means the next check passes only
        // if 0 was actually stored.
        previewActivity.findViewById(R.id.toolbarright_iv1).performClick();
        assertMailed(previewActivity, pdf);
        assertEquals(0, prefs.getInt("Reward_Chances", 1));

        // toolbarright_iv starts printing, and the bytes the print adapter writes must equal the
        // PDF file's.
        previewActivity.findViewById(R.id.toolbarright_iv).performClick();
        assertArrayEquals(Files.readAllBytes(pdf.toPath()), print(ShadowPrintManager.lastAdapter));
    }

    @Test
    public void csvIsMailedAtOnce() throws Exception {
        ExportFilterActivity filter = filter(now - 60 * DAY, now);
        // csv_tv picks CSV. The export then goes straight to the mail chooser with no preview
        // screen.
        filter.findViewById(R.id.csv_tv).performClick();
        filter.findViewById(R.id.toolbarright_iv1).performClick();
        assertEquals(0, prefs.getInt("Reward_Chances", 1));

        // peek leaves the chooser queued for assertMailed. The mail subject is the file name
        // without its extension.
        File file = new File(FILES, shadowOf(filter).peekNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_SUBJECT) + ".csv");
        String csv = new String(written(file), StandardCharsets.UTF_8);
        assertMailed(filter, file);
        List<String> lines = Arrays.asList(csv.split("\n"));
        // Sections are found by their title line and the rows below are indexed from it: +1 is the
        // header, +2 the first fill, +4 the third fill.
        int fuels = lines.indexOf("\"Default Auto - Fuels: $97.00\"");
        assertEquals("Date,Odometer,Gallon,Fuel Price,Cost,Fuel Type,Tank Status,Fuel Remaining,mpg(US),Cost/km,Note",
                lines.get(fuels + 1));
        // The date cell is matched only by pattern because it depends on now. The odometer is
        // zero-padded to six digits and the price is 30 / 10 = $3.000.
        assertTrue(lines.get(fuels + 2), lines.get(fuels + 2).matches("\"\\w{3} \\d\\d, \\d{4}\",\"001000\",\"10.00gal\","
                + "\"\\$3.000\",\"\\$30.00\",\"Gasoline\",\"Full\",\"5.00gal\",\"18.64\",\"\\$0.10\",\"first fill\""));
        assertTrue(lines.get(fuels + 4), lines.get(fuels + 4).contains("\"001600\",\"10.00gal\",\"$3.500\",\"$35.00\""));
        int services = lines.indexOf("\"Default Auto - Services: $125.00\"");
        // +2 is the 40-day-old air filter and +3 the ac filter. Each ends with cost - 20, 20 and
        // the total, taken from service().
        assertTrue(lines.get(services + 2), lines.get(services + 2)
                .endsWith("\"001200\",\"Air Filter\",\"$60.00\",\"$20.00\",\"$80.00\",\"new air filter\""));
        assertTrue(lines.get(services + 3), lines.get(services + 3)
                .endsWith("\"001650\",\"Air Conditioning Filter\",\"$25.00\",\"$20.00\",\"$45.00\",\"ac filter\""));
        // No repairs or other expenses were seeded, so those show $0.00 in the summary line.
        assertTrue(csv, csv.contains("\"Fuel:$97.00 Service:$125.00 Repair:$0.00 Other:$0.00 Total$222.00\""));
        // No entry of placeholderArray may be left unreplaced in the output.
        assertNoPlaceholder(csv);
    }

    @Test
    public void csvAveragesOfEachAutoAreItsOwn() throws Exception {
        // Copies the seeded auto's row as a second auto named Van. Inserting the copy yields a new
        // key, which gets two fills 12 days and 100 km apart.
        MySqliteOpenHelper helper = MySqliteOpenHelper.Companion.getInstance(context);
        ZTB_AUTO van = helper.queryZTB_AUTO().get(0);
        van.setZAUTONAME("Van");
        van.setZDISPLAYORDER(2);
        van.setZREL_SETTINGS(0);
        int vanPk = (int) helper.insertZTB_AUTO(van);
        helper.insertZTB_FUEL(fuel(vanPk, now - 20 * DAY, 5000, 40, ""));
        helper.insertZTB_FUEL(fuel(vanPk, now - 8 * DAY, 5100, 40, ""));

        ExportFilterActivity filter = filter(now - 60 * DAY, now);
        filter.findViewById(R.id.csv_tv).performClick();
        filter.findViewById(R.id.toolbarright_iv1).performClick();
        File file = new File(FILES, shadowOf(filter).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_SUBJECT) + ".csv");
        String csv = new String(written(file), StandardCharsets.UTF_8);
        // 300 km per 10 gal twice for the default auto, 100 km per 10 gal for the van
        assertTrue(csv, csv.contains("Total Distance:600km  Total days:40  Avg cost/day:$2.43   Avg mpg(US):18.64"));
        assertTrue(csv, csv.contains("Total Distance:100km  Total days:12  Avg cost/day:$6.67   Avg mpg(US):6.21"));
    }

    @Test
    public void csvNoteWithQuotesIsReadBackAsOneCell() throws Exception {
        MySqliteOpenHelper helper = MySqliteOpenHelper.Companion.getInstance(context);
        // The note holds both quotes and a comma, and odometer 1450 lets its row be found by the
        // padded cell 001450.
        helper.insertZTB_FUEL(fuel(helper.queryZTB_SETTINGS().getZREL_CURRENTAUTO(), now - 20 * DAY, 1450, 33,
                "said \"ok, fine\""));
        ExportFilterActivity filter = filter(now - 60 * DAY, now);
        filter.findViewById(R.id.csv_tv).performClick();
        filter.findViewById(R.id.toolbarright_iv1).performClick();
        File file = new File(FILES, shadowOf(filter).getNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_SUBJECT) + ".csv");
        // read back as the import reads a file
        List<ArrayList<String>> rows = SystemUtil.INSTANCE.CSVParser(new String(written(file), StandardCharsets.UTF_8));
        // The header is the row with a Gallon cell. A note split at its comma or quotes would make
        // the fill row longer than the header.
        List<String> header = rows.stream().filter(row -> row.contains("Gallon")).findFirst().get();
        List<String> fill = rows.stream().filter(row -> row.contains("001450")).findFirst().get();
        assertEquals(header.size(), fill.size());
        assertEquals("said \"ok, fine\"", fill.get(fill.size() - 1));
    }

    @Test
    public void htmlIsPreviewedAndMailed() throws Exception {
        ExportFilterActivity filter = filter(now - 60 * DAY, now);
        // html_tv picks HTML, which opens a preview screen before any mail.
        filter.findViewById(R.id.html_tv).performClick();
        filter.findViewById(R.id.toolbarright_iv1).performClick();

        Intent preview = shadowOf(filter).getNextStartedActivity();
        assertEquals(HtmlPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The preview carries the HTML itself as an extra, and the file written must match it
        // exactly.
        String html = preview.getStringExtra("html");
        File file = new File(FILES, preview.getStringExtra("htmlName") + ".html");
        assertEquals(html, new String(written(file), StandardCharsets.UTF_8));
        // Whitespace is collapsed to single spaces so the checks don't depend on the template's
        // line breaks and indentation.
        String flat = html.replaceAll("\\s+", " ");
        assertTrue(flat.contains("Default Auto - Fuels: $97.00</font>"));
        // The second fill's row: odometer 001300, 10.00gal, 32 / 10 = $3.200 and $32.00.
        assertTrue(flat.contains("<font class=\"text_data\">001300</font></td> "
                + "<td class=\"data_td\"><font class=\"text_data\">10.00gal</font></td> "
                + "<td class=\"data_td\"><font class=\"text_data\">$3.200</font></td> "
                + "<td class=\"data_td\"><font class=\"text_data\">$32.00</font></td>"));
        assertTrue(flat.contains("<font class=\"text_data\">Air Filter</font></td>"));
        assertTrue(flat.contains("<font class=\"text_data\">$45.00</font></td><td class=\"data_td\"><font class=\"text_data\">ac filter</td>"));
        assertTrue(flat.contains("<td class=\"summarytable_td3\" width=\"60%\">Total</td> <td class=\"summarytable_td31\">$222.00</td>"));
        assertNoPlaceholder(html);

        HtmlPreviewActivity previewActivity = Robolectric.buildActivity(HtmlPreviewActivity.class, preview).setup().get();
        WebView webView = previewActivity.findViewById(R.id.html_wv);
        // The WebView must show the same HTML that was written to the file.
        assertEquals(html, shadowOf(webView).getLastLoadDataWithBaseURL().data);
        previewActivity.findViewById(R.id.toolbarright_iv1).performClick();
        assertMailed(previewActivity, file);
        assertEquals(0, prefs.getInt("Reward_Chances", 1));
    }

    /** Japanese dates hold "/": the range shows as the language writes it, the file is still written. */
    @Test
    @Config(qualifiers = "ja-rJP-w360dp-h640dp-xxhdpi")
    public void csvIsWrittenInJapanese() throws Exception {
        ExportFilterActivity filter = filter(now - 60 * DAY, now);
        // The Japanese date format contains "/", the character the file name is still expected to
        // survive.
        assertTrue(((TextView) filter.findViewById(R.id.startdate_tv)).getText().toString().contains("/"));
        filter.findViewById(R.id.csv_tv).performClick();
        filter.findViewById(R.id.toolbarright_iv1).performClick();
        String name = shadowOf(filter).peekNextStartedActivity()
                .getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getStringExtra(Intent.EXTRA_SUBJECT);
        assertTrue(written(new File(FILES, name + ".csv")).length > 0);
    }

    @Test
    public void aRangeWithoutRecordsHasNoAverages() throws Exception {
        // A range from 400 to 300 days back holds none of the seeded records, so the totals are
        // zero and the averages show N/A.
        ExportFilterActivity filter = filter(now - 400 * DAY, now - 300 * DAY);
        filter.findViewById(R.id.toolbarright_iv1).performClick();

        save(ShadowPdfDocument.lastPages.get(0), "export-pdf-empty-page1");
        String text = String.join("|", ShadowPdfDocument.lastTexts);
        assertTrue(text, text.contains("Avg mpg(US)|N/A|Avg Cost/km|N/A"));
        assertTrue(text, text.contains("Default Auto - Fuels:$0.00|Default Auto - Services:$0.00"));
    }

    @Test
    public void withoutChancesOnlyTheExportPurchaseLetsItThrough() throws Exception {
        // With zero chances the export must start nothing and write nothing, and show the offer
        // dialog instead.
        prefs.edit().putInt("Reward_Chances", 0).commit();
        ExportFilterActivity filter = filter(now - 60 * DAY, now);
        filter.findViewById(R.id.toolbarright_iv1).performClick();

        assertNull(shadowOf(filter).getNextStartedActivity());
        // FILES is empty after setUp, so any file here would have come from this export.
        assertEquals(0, FILES.list().length);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(context.getString(R.string.Get5exprotchancesforfree),
                ((TextView) offer.findViewById(R.id.adtips_tv)).getText().toString());
        View purchase = offer.findViewById(R.id.adpurchase_llayout);
        assertEquals(View.VISIBLE, purchase.getVisibility());
        purchase.performClick();
        assertEquals(SubscribeActivity.class.getName(), shadowOf(filter).getNextStartedActivity().getComponent().getClassName());

        // what PayUtil.saveToken stores once the export product is bought
        String token = "export-token";
        // exportAdkey is the MD5 of the MD5 of the package name, Build.SERIAL, Build.DEVICE and
        // the token, joined together. With this pair stored, the export is let through.
        prefs.edit().putString("com.velrevio.autoexpense.exportToken", token)
                .putString("com.velrevio.autoexpense.exportAdkey", Md5Utils.md5Password(Md5Utils.md5Password(
                        context.getPackageName() + Build.SERIAL + Build.DEVICE + token))).commit();
        filter.findViewById(R.id.csv_tv).performClick();
        filter.findViewById(R.id.toolbarright_iv1).performClick();
        // Chances are still 0 here, so the stored purchase, not a chance, let this export through.
        assertTrue(shadowOf(filter).getNextStartedActivity().getAction().equals(Intent.ACTION_CHOOSER));
        assertEquals(0, prefs.getInt("Reward_Chances", 1));
    }

    // Builds and sets up the export screen, then sets the range after setup and before any export
    // tap reads it.
    private ExportFilterActivity filter(long start, long end) {
        ExportFilterActivity filter = Robolectric.buildActivity(ExportFilterActivity.class).setup().get();
        filter.setStartTime(start);
        filter.setEndTime(end);
        return filter;
    }

    /** Checks that the mail app is handed the file through the app's FileProvider. */
    private void assertMailed(Activity activity, File file) {
        // Consumes the next started intent, so the caller must only have peeked at it.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        Uri uri = mail.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class);
        // The file's URI-encoded name under the files path of the package-named authority. It
        // matches only because FILES is the files dir.
        assertEquals("content://com.velrevio.autoexpense/files/" + Uri.encode(file.getName()), uri.toString());
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Querying the provider shows the URI leads to the real file, since name and size must
        // both match it.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(file.getName(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            assertEquals(file.length(), cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
        }
    }

    /** Runs the print job's adapter as the print spooler does and returns what it printed. */
    private static byte[] print(PrintDocumentAdapter adapter) throws Exception {
        // A one-slot array, so the anonymous callback can hand the info back.
        PrintDocumentInfo[] info = new PrintDocumentInfo[1];
        // Null is passed for the old and new attributes, the cancellation signal and the extras.
        // If the adapter does not call back before returning, info[0] stays null and the next line
        // throws.
        adapter.onLayout(null, null, null, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo documentInfo, boolean changed) {
                info[0] = documentInfo;
            }
        }, null);
        assertEquals(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT, info[0].getContentType());
        // The adapter writes into a temp file, whose bytes are then returned for comparison.
        File out = File.createTempFile("print", ".pdf");
        boolean[] finished = new boolean[1];
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(out, ParcelFileDescriptor.MODE_WRITE_ONLY)) {
            adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, fd, null, new PrintDocumentAdapter.WriteResultCallback() {
                @Override
                public void onWriteFinished(PageRange[] pages) {
                    finished[0] = true;
                }
            });
        }
        // The write callback must have run before onWrite returned and the descriptor was closed.
        assertTrue(finished[0]);
        return Files.readAllBytes(out.toPath());
    }

    /** CsvUtils and HtmlUtils write their file on a thread of their own. */
    private static byte[] written(File file) throws Exception {
        // Polls every 50 ms for up to 100 rounds, about five seconds. A missing file then makes
        // readAllBytes throw, and an empty one is returned as is.
        for (int i = 0; i < 100 && file.length() == 0; i++) {
            Thread.sleep(50);
        }
        return Files.readAllBytes(file.toPath());
    }

    private void assertNoPlaceholder(String output) {
        for (String marker : context.getResources().getStringArray(R.array.placeholderArray)) {
            assertFalse(marker, output.contains(marker));
        }
    }

    private static Bitmap screen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if the window has not been laid out to a nonzero size. NATIVE
        // graphics mode makes the drawing real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Bitmap bitmap, String name) throws Exception {
        // The path is relative to the working directory, where the images are left to be looked
        // at.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    // One full tank (ZTANKSTATUS 1) of exactly 10 gallons of fuel type 1, with the price set to
    // cost / 10, so $30 gives $3.000 a gallon.
    private static ZTB_FUEL fuel(int auto, long time, double odometer, double cost, String note) {
        ZTB_FUEL fuel = new ZTB_FUEL();
        fuel.setZREL_AUTO(auto);
        fuel.setZREL_FUELTYPE(1);
        // The millisecond time is converted with StorageTime.getSaveTime before it is stored.
        fuel.setZDATE(StorageTime.getSaveTime(time));
        fuel.setZODOMETER(odometer);
        fuel.setZFUELCHARGE(10);
        fuel.setZFUELPRICE(cost / 10);
        fuel.setZCOST(cost);
        fuel.setZTANKSTATUS(1);
        fuel.setZNOTESTRING(note);
        return fuel;
    }

    private static ZTB_SERVICE service(int auto, long time, double odometer, double cost, int type, String note) {
        ZTB_SERVICE service = new ZTB_SERVICE();
        service.setZREL_AUTO(auto);
        service.setZREL_SERVICETYPE(type);
        service.setZDATE(StorageTime.getSaveTime(time));
        service.setZODOMETER(odometer);
        service.setZCOST(cost);
        // For an $80 service the CSV shows these two values as $60.00 and $20.00.
        service.setZATTRIBUTE(String.valueOf(cost - 20));
        service.setZATTRIBUTE1("20");
        service.setZNOTESTRING(note);
        return service;
    }
}
