/*
 * Orders ZTB_LOGBASE entries by ascending zODOMETER, then by ascending zDATE when odometers are
 * equal. Zero is returned only when both match. For example, odometers 100 and 150 give -1; equal
 * odometers with dates 5 and 3 give 1.
 */
package com.velrevio.autoexpense.ui.activity.settingsactivity.importactivity

import com.velrevio.autoexpense.entity.ZTB_LOGBASE

object ZtbLogbaseComparator : Comparator<ZTB_LOGBASE> {
    override fun compare(o1: ZTB_LOGBASE, o2: ZTB_LOGBASE): Int {
        val o1ODOMETER= o1.zODOMETER
        val o2ODOMETER= o2.zODOMETER
        val o1Date= o1.zDATE
        val o2Date= o2.zDATE
        if (o1ODOMETER - o2ODOMETER > 0) {
            return 1
        } else if (o1ODOMETER - o2ODOMETER < 0) {
            return -1
        }else{
            // Dates are compared only when the odometers are equal.
            if (o1Date!! - o2Date!!> 0) {
                return 1
            } else if (o1Date - o2Date < 0) {
                return -1
            }
        }
        return 0
    }
}
