/*
 * Compares two log entries by the difference between their odometer readings.
 */
package com.velrevio.autoexpense.ui.fragment.homefragment

import com.velrevio.autoexpense.entity.ZTB_LOGBASE

/**
 * Orders log entries by odometer reading, ascending.
 */
internal object OdometerComparator : Comparator<ZTB_LOGBASE> {
    override fun compare(
        logBase1: ZTB_LOGBASE,
        logBase2: ZTB_LOGBASE
    ): Int {
        // A positive gap under 1, such as 0.3, would truncate to 0 and count as a tie, so it
        // returns 1 instead; a gap of 50 returns 50.
        return if (logBase1.zODOMETER - logBase2.zODOMETER > 0 && logBase1.zODOMETER - logBase2.zODOMETER < 1)
            1
        else if (logBase1.zODOMETER - logBase2.zODOMETER < 0) -1 else (logBase1.zODOMETER - logBase2.zODOMETER).toInt()
    }
}
