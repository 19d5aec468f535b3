/*
 * Turns dp into pixels and reads screen width and height, from the context's display metrics or
 * from the system's when the context is null.
 */
package com.velrevio.autoexpense.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

object DensityUtil {
    private fun metrics(context: Context?): DisplayMetrics =
        (context?.resources ?: Resources.getSystem()).displayMetrics

    /**
     * Adding 0.5 before truncating rounds to nearest: 10 dp at density 2.625 is 26.25 + 0.5 =
     * 26.75, giving 26.
     */
    fun dip2px(context: Context?, dpValue: Float): Int =
        (dpValue * metrics(context).density + 0.5f).toInt()

    fun getDisplayMetricsWidth(context: Context?): Int = metrics(context).widthPixels

    fun getDisplayMetricsHeight(context: Context?): Int = metrics(context).heightPixels
}
