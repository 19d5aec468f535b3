/*
 * Lists a folder through the Dropbox client on a worker thread and keeps any exception instead of
 * throwing it. onPostExecute then calls onError if one was kept, otherwise onDataLoaded with the
 * listing.
 */
package com.velrevio.autoexpense.utils.DropboxUtil;

import android.os.AsyncTask;

import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.ListFolderResult;

/**
 * Lists a Dropbox folder ("" is the root) in the background and hands the result to the callback.
 */
public class ListFolderTask extends AsyncTask<String, Void, ListFolderResult> {
    private final DbxClientV2 mDbxClient;
    private final Callback mCallback;
    /**
     * Non-null only after a failed listing, and it is what selects onError.
     */
    private Exception mException;

    public interface Callback {
        void onDataLoaded(ListFolderResult result);

        void onError(Exception e);
    }

    public ListFolderTask(DbxClientV2 dbxClient, Callback callback) {
        mDbxClient = dbxClient;
        mCallback = callback;
    }

    @Override
    protected ListFolderResult doInBackground(String... params) {
        try {
            // params[0] is the path; calling with no argument throws here and is reported as an
            // error too.
            return mDbxClient.files().listFolder(params[0]);
        } catch (Exception e) {
            mException = e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(ListFolderResult result) {
        super.onPostExecute(result);
        if (mException != null) {
            mCallback.onError(mException);
        } else {
            mCallback.onDataLoaded(result);
        }
    }
}
