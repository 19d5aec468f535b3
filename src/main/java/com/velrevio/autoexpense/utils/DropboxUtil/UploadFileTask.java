/*
 * Splits the backup between a worker thread and the main thread. doInBackground zips, uploads and
 * returns the metadata Dropbox gives back; a failure in either step is kept, not thrown, and
 * onPostExecute passes it to onError or the metadata to onUploadComplete.
 */
package com.velrevio.autoexpense.utils.DropboxUtil;

import android.content.Context;
import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.velrevio.autoexpense.utils.fileutil.ZipUtils;

import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Backs up the app: zips the databases folder (the database and the icon files) into the local
 * path params[0] and uploads it to the Dropbox path params[1], replacing the last backup there.
 */
public class UploadFileTask extends AsyncTask<String, Void, FileMetadata> {
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    private Exception mException;

    public interface Callback {
        void onUploadComplete(FileMetadata result);

        void onError(Exception e);
    }

    public UploadFileTask(Context context, DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected FileMetadata doInBackground(String... params) {
        try {
            // The zip must be finished before the upload opens it, and if zipping throws, nothing
            // is uploaded.
            ZipUtils.ZipFolder("/data/data/com.velrevio.autoexpense/databases", params[0]);
            try (InputStream inputStream = new FileInputStream(params[0])) {
                // OVERWRITE replaces a file already at params[1] rather than failing or renaming,
                // and the input stream closes whether the upload finishes or fails.
                return mDbxClient.files().uploadBuilder(params[1])
                        .withMode(WriteMode.OVERWRITE)
                        .uploadAndFinish(inputStream);
            }
        } catch (Exception e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onUploadComplete(result);
        }
    }
}
