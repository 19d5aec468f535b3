/*
 * Writes debug-level log lines, turning a null message into the text "null".
 */
package com.velrevio.autoexpense.utils;

import android.util.Log;

public class LogUtils {
    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
