package com.velrevio.autoexpense.constant;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dropbox.core.v2.files.FileMetadata;
import com.velrevio.autoexpense.utils.Md5Utils;

/**
 * App-wide flags and the purchase checks (read from what PayUtil.saveToken stores).
 */
public class Constants {
    /** The bundled database has been copied (or was already there). */
    public static boolean copyDbFlag = false;
    /** A Dropbox restore replaced the data: the home screen reloads it. */
    public static boolean dropboxUpdate = false;
    public static boolean showInterstitialAd = true;
    public static boolean welcomeAdFlag = true;
    public static boolean isShowingOpenAd = false;

    /** The subscription unlocks all features. */
    private static final String SUBSCRIPTION_SKU = "subscription.com.links.auto.6month";

    /** The Dropbox file picked in FilesActivity, downloaded by DropBoxActivity. */
    private static FileMetadata fileMetadata;

    public static FileMetadata getFileMetadata() {
        return fileMetadata;
    }

    public static void setFileMetadata(FileMetadata metadata) {
        fileMetadata = metadata;
    }

    /** That exact product is owned: its token is stored and its key matches this device and token. */
    public static boolean getSKUFlag(String sku, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        String token = preferences.getString(sku + "Token", null);
        if (token == null) {
            return false;
        }
        String key = Md5Utils.md5Password(Md5Utils.md5Password(context.getPackageName() + Build.SERIAL + Build.DEVICE + token));
        return key.equals(preferences.getString(sku + "Adkey", null));
    }

    /** The feature of that product is unlocked: the product or the subscription is owned. */
    public static boolean getADFlag(String sku, Context context) {
        return getSKUFlag(sku, context) || getSKUFlag(SUBSCRIPTION_SKU, context);
    }
}
