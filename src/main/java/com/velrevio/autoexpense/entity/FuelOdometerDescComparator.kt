/*
 * Orders fuel records by highest odometer first. When odometers tie, the later date comes first.
 */
package com.velrevio.autoexpense.entity

internal object FuelOdometerDescComparator: Comparator<ZTB_FUEL> {
    override fun compare(o1: ZTB_FUEL, o2: ZTB_FUEL): Int {
        val one = o1.zODOMETER
        val two = o2.zODOMETER
        val onedate = o1.zDATE
        val twodate = o2.zDATE
        if (two - one > 0) {
            return 1
        } else if (two - one < 0) {
            return -1
        } else if (twodate!! - onedate!! > 0) {
            return 1
        } else if (twodate - onedate < 0) {
            return -1
        } else {
            return 0
        }
    }
}
