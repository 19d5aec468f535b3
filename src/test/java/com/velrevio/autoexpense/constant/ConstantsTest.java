package com.velrevio.autoexpense.constant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.velrevio.autoexpense.utils.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A product counts as owned only with a token whose key was made on this device from it. */
@RunWith(RobolectricTestRunner.class)
public class ConstantsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);

    /** As PayUtil.saveToken stores a purchase. */
    private void saveToken(String sku, String token) {
        String key = Md5Utils.md5Password(Md5Utils.md5Password(
                context.getPackageName() + Build.SERIAL + Build.DEVICE + token));
        prefs.edit().putString(sku + "Token", token).putString(sku + "Adkey", key).commit();
    }

    @Test
    public void onlyATokenWithItsOwnKeyUnlocks() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Utils.md5Password("abc"));
        String export = "com.velrevio.autoexpense.export";
        assertFalse(Constants.getSKUFlag(export, context));

        saveToken(export, "token-1");
        prefs.edit().putString(export + "Token", "token-2").commit();
        assertFalse(Constants.getSKUFlag(export, context));
        assertFalse(Constants.getADFlag(export, context));

        saveToken(export, "token-2");
        assertTrue(Constants.getSKUFlag(export, context));
        assertFalse(Constants.getSKUFlag("com.velrevio.autoexpense.car", context));
    }

    @Test
    public void theSubscriptionUnlocksEveryFeatureButOwnsNoProduct() {
        saveToken("subscription.com.links.auto.6month", "sub-token");
        assertTrue(Constants.getADFlag("com.velrevio.autoexpense.car", context));
        assertFalse(Constants.getSKUFlag("com.velrevio.autoexpense.car", context));
    }
}
