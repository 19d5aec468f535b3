/*
 * Runs a Dropbox download on a worker thread and reports on the main thread. doInBackground
 * publishes the size once before the transfer, writes the file and keeps any failure, and
 * onPostExecute then calls onError if a failure was kept, otherwise onDownloadComplete. Like any
 * AsyncTask, an instance executes once, with the metadata as its first argument.
 */
package com.velrevio.autoexpense.utils.DropboxUtil;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Downloads a Dropbox file into the app's files folder, under the name its reader expects: a .csv
 * as import.csv (the import), anything else as AutoExpense_Android.zip (the restore).
 */
public class DownloadFileTask extends AsyncTask<FileMetadata, String, File> {
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Set on the worker thread and read in onPostExecute; it, not the null file returned on
     * failure, decides which callback fires.
     */
    private Exception mException;

    public interface Callback {
        void onDownloadComplete(File result);

        void onError(Exception e);

        /** The size in bytes of the file being downloaded. */
        void getSize(String size);
    }

    public DownloadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected File doInBackground(FileMetadata... params) {
        FileMetadata metadata = params[0];
        try {
            File path = new File("/data/data/com.velrevio.autoexpense/files");
            path.mkdirs();
            // trips.csv is saved as import.csv and backup.zip as AutoExpense_Android.zip, and the
            // output stream replaces any earlier copy of that name.
            String name = metadata.getName().endsWith(".csv") ? "import.csv" : "AutoExpense_Android.zip";
            File file = new File(path, name);
            // The size reaches getSize through onProgressUpdate on the main thread before any
            // bytes are fetched.
            publishProgress(String.valueOf(metadata.getSize()));
            try (OutputStream outputStream = new FileOutputStream(file)) {
                // Fetches the exact revision listed, and the stream is closed before the file is
                // returned.
                mDbxClient.files().download(metadata.getPathLower(), metadata.getRev()).download(outputStream);
            }
            return file;
        } catch (Exception e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        mCallback.getSize(values[0]);
    }

    @Override
    protected void onPostExecute(File result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDownloadComplete(result);
        }
    }
}
