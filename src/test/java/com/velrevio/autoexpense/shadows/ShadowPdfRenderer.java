/*
 * Replaces PdfRenderer under Robolectric: the constructor loads the whole file into a PDFBox
 * document, and the page count and every page's size and pixels are served from that document.
 * openPage calls the real Page constructor, which the nested page shadow intercepts; that shadow
 * extracts the renderer's shadow to reach the shared PDDocument, so pages depend on it until the
 * renderer's close. A page's width and height are its media box in points, rounded.
 */
package com.velrevio.autoexpense.shadows;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

/** Robolectric has no PDF engine: this PdfRenderer reads the file with PDFBox and renders its pages into bitmaps. */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    /**
     * The real renderer is handed to each Page constructor so that the page shadow can get back to
     * this shadow.
     */
    @RealObject
    private PdfRenderer realRenderer;
    private PDDocument document;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        FileInputStream in = new FileInputStream(input.getFileDescriptor());
        document = Loader.loadPDF(in.readAllBytes());
    }

    @Implementation
    protected int getPageCount() {
        return document.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // The constructor call runs ShadowPage's __constructor__ with this renderer and the index.
        return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
    }

    @Implementation
    protected void close() throws IOException {
        document.close();
    }

    /** A page of the document above. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            // Keeps the renderer's shadow, not the renderer, because the PDDocument is a field of
            // the shadow.
            this.renderer = Shadow.extract(renderer);
            this.index = index;
        }

        private PDRectangle box() {
            return renderer.document.getPage(index).getMediaBox();
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return Math.round(box().getWidth());
        }

        @Implementation
        protected int getHeight() {
            return Math.round(box().getHeight());
        }

        /** Renders the whole page over the whole bitmap (the preview passes no clip or transform). */
        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) throws IOException {
            // Scale in pixels per point, taken from the width: a 612-point page rendered into a
            // 1224-pixel bitmap gives 2, and the height uses the same factor.
            float scale = destination.getWidth() / box().getWidth();
            BufferedImage image = new PDFRenderer(renderer.document).renderImage(index, scale);
            // Only the overlap is copied, since the rendered image and the bitmap can differ by a
            // pixel after rounding.
            int w = Math.min(destination.getWidth(), image.getWidth());
            int h = Math.min(destination.getHeight(), image.getHeight());
            int[] pixels = image.getRGB(0, 0, w, h, null, 0, w);
            destination.setPixels(pixels, 0, w, 0, 0, w, h);
        }

        @Implementation
        protected void close() {
        }
    }
}
