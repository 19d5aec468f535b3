package com.velrevio.autoexpense.shadows;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Robolectric has no print service: this PrintManager keeps the last job handed to it, for the test to run. */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    /**
     * Static, so a test can read them without the shadow instance; they keep the last job until
     * the next print call replaces it.
     */
    public static String lastJobName;
    public static PrintDocumentAdapter lastAdapter;

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        lastJobName = printJobName;
        lastAdapter = documentAdapter;
        // No job is built, so callers always get null back.
        return null;
    }
}
