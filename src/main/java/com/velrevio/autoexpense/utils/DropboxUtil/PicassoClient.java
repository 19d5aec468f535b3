package com.velrevio.autoexpense.utils.DropboxUtil;

import android.content.Context;

import com.dropbox.core.v2.DbxClientV2;
import com.squareup.picasso.Picasso;

/**
 * The Picasso that draws the icons of the Dropbox file lists.
 */
public class PicassoClient {
    private static Picasso sPicasso;

    public static void init(Context context, DbxClientV2 dbxClient) {
        // Only the first call builds the Picasso; later calls keep it, and getPicasso is null
        // before any init.
        if (sPicasso == null) {
            sPicasso = new Picasso.Builder(context).build();
        }
    }

    public static Picasso getPicasso() {
        return sPicasso;
    }
}
