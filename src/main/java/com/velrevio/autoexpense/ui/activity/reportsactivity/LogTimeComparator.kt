/*
 * Orders numeric values by their double difference. Any positive difference below 1 is rounded up
 * to 1, any negative difference gives -1, and larger positive differences are truncated.
 */
package com.velrevio.autoexpense.ui.activity.reportsactivity

import java.util.Comparator

internal class LogTimeComparator<T:Any> : Comparator<T> {
    companion object {
        @JvmField
        val INSTANCE = LogTimeComparator<Any>()
    }
    override fun compare(p0: T?, p1: T?): Int {
        // The casts throw for a null or non-Number argument.
        return compare((p0 as Number).toDouble(), (p1 as Number).toDouble())
    }

    fun compare(p0: Double, p1: Double): Int {
        val diff: Double = p0 - p1
        return when {
            diff > 0 && diff < 1 -> {
                1
            }
            diff < 0 -> {
                -1
            }
            else -> {
                // This covers zero, NaN and differences of at least 1. For example, 3.5 and 1.0
                // give 2.5, which returns 2, and NaN gives 0.
                diff.toInt()
            }
        }
    }


}
