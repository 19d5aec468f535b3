/*
 * Checks with Robolectric that getADFlag is false for a fresh activity and becomes true once the
 * preferences file named after the package holds a token and a key made by passing package name,
 * Build.SERIAL, Build.DEVICE and token through md5Password twice.
 */
package com.velrevio.autoexpense.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Ads go away only for a user who bought "remove ads" (or the subscription). */
@RunWith(RobolectricTestRunner.class)
public class AdUtilsTest {
    @Test
    public void adFreeOnlyAfterTheAdsPurchase() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdUtils adUtils = new AdUtils(activity);
        assertFalse(adUtils.getADFlag(activity));

        // what PayUtil.saveToken stores for an owned product
        String token = "purchase-token";
        // The concatenation order and both md5Password rounds must match what getADFlag checks, or
        // the final assertion fails.
        String key = Md5Utils.md5Password(Md5Utils.md5Password(activity.getPackageName() + Build.SERIAL + Build.DEVICE + token));
        activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE).edit()
                .putString("com.velrevio.autoexpense.adsToken", token)
                .putString("com.velrevio.autoexpense.adsAdkey", key)
                .commit();
        assertTrue(adUtils.getADFlag(activity));
    }
}
