package com.velrevio.autoexpense.shadows;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no PDF engine (PdfDocument's natives do nothing there). This shadow draws each page on a
 * bitmap, at twice the page's size in points, through Robolectric's native graphics, as the device draws it
 * into the PDF: the canvas starts at the content rect's top left and is clipped to it. writeTo stores the
 * pages as images of a real PDF file (PDFBox). The texts drawn are kept for the test to read.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    /**
     * Pixels per point. A 100x200-point page becomes a 200x400 bitmap.
     */
    public static final float SCALE = 2f;
    /** Pages and texts of the last document written. */
    public static List<Bitmap> lastPages = new ArrayList<>();
    public static List<String> lastTexts = new ArrayList<>();

    private final List<Bitmap> pages = new ArrayList<>();
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<String> texts = new ArrayList<>();
    private Bitmap current;

    /**
     * Skips the native setup; this shadow keeps all page state itself.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        current = Bitmap.createBitmap(Math.round(info.getPageWidth() * SCALE),
                Math.round(info.getPageHeight() * SCALE), Bitmap.Config.ARGB_8888);
        // A new ARGB bitmap is transparent, and toImage's RGB copy drops alpha, so unpainted areas
        // would turn black. White matches paper.
        current.eraseColor(Color.WHITE);
        // Records each string before drawing it.
        Canvas canvas = new Canvas(current) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        // Scaling comes first, so the clip and translation that follow are in points. Clipping
        // before the translation keeps the content rect in page coordinates, and the translation
        // then puts the origin at its top left.
        canvas.scale(SCALE, SCALE);
        Rect content = info.getContentRect();
        canvas.clipRect(content);
        canvas.translate(content.left, content.top);
        // Page has no public constructor, so reflection builds it around this canvas.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The next startPage makes a fresh bitmap; this one stays with the document.
        pages.add(current);
        infos.add(page.getInfo());
        current = null;
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return infos;
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // The statics are copies, so pages added to this document later don't change what a test
        // has read.
        lastPages = new ArrayList<>(pages);
        lastTexts = new ArrayList<>(texts);
        try (PDDocument document = new PDDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                // Each PDF page keeps the size in points, and the 2x bitmap is drawn over the
                // whole page.
                PDRectangle size = new PDRectangle(infos.get(i).getPageWidth(), infos.get(i).getPageHeight());
                PDPage page = new PDPage(size);
                document.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(document, page)) {
                    content.drawImage(LosslessFactory.createFromImage(document, toImage(pages.get(i))),
                            0, 0, size.getWidth(), size.getHeight());
                }
            }
            document.save(out);
        }
    }

    @Implementation
    protected void close() {
    }

    static BufferedImage toImage(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        // TYPE_INT_RGB ignores the alpha byte of the ARGB pixels.
        image.setRGB(0, 0, w, h, pixels, 0, w);
        return image;
    }
}
