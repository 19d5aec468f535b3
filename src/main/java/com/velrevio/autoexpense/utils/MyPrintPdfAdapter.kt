/*
 * Feeds the PDF at filePath to the print framework. The file is opened only in onWrite, so it must
 * exist by then, and changing filePath between calls changes what is printed.
 */
package com.velrevio.autoexpense.utils

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintDocumentInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Prints a PDF file as it is: the layout reports the file as one document and the write copies
 * its bytes to the printer's output.
 */
class MyPrintPdfAdapter(var filePath: String) : PrintDocumentAdapter() {

    override fun onLayout(
        oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?,
        cancellationSignal: CancellationSignal?, callback: LayoutResultCallback, extras: Bundle?
    ) {
        // A cancelled layout reports onLayoutCancelled and returns without building any document
        // info.
        if (cancellationSignal?.isCanceled == true) {
            callback.onLayoutCancelled()
            return
        }
        val info = PrintDocumentInfo.Builder(File(filePath).name)
            .setContentType(PrintDocumentInfo.CONTENT_TYPE_DOCUMENT)
            .setPageCount(PrintDocumentInfo.PAGE_COUNT_UNKNOWN)
            .build()
        // true tells the framework the layout changed and a new write is needed; equal attributes
        // report no change.
        callback.onLayoutFinished(info, newAttributes != oldAttributes)
    }

    override fun onWrite(
        pages: Array<out PageRange>?, destination: ParcelFileDescriptor,
        cancellationSignal: CancellationSignal?, callback: WriteResultCallback
    ) {
        try {
            FileInputStream(filePath).use { input ->
                FileOutputStream(destination.fileDescriptor).use { output ->
                    input.copyTo(output)
                }
            }
            // Cancellation is checked only after the copy, so a cancelled job still copies every
            // byte first.
            if (cancellationSignal?.isCanceled == true) {
                callback.onWriteCancelled()
            } else {
                // The whole file is written whatever pages were asked for, hence ALL_PAGES.
                callback.onWriteFinished(arrayOf(PageRange.ALL_PAGES))
            }
        } catch (e: Exception) {
            // Any read or write error, a missing file included, ends the job as failed with the
            // exception's message.
            callback.onWriteFailed(e.message)
        }
    }
}
