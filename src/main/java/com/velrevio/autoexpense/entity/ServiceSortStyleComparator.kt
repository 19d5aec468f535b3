/*
 * Orders service records by odometer, then by date when odometers tie, in a direction fixed when
 * the comparator is built.
 */
package com.velrevio.autoexpense.entity

internal class ServiceSortStyleComparator(private val sortStyle: Int?) : Comparator<ZTB_SERVICE> {
    override fun compare(o1: ZTB_SERVICE, o2: ZTB_SERVICE): Int {
        val one = o1.zODOMETER
        val two = o2.zODOMETER
        val onedate = o1.zDATE
        val twodate = o2.zDATE
        // Style 0 sorts descending: odometers 700 and 100 put 700 first. Any other value,
        // including null, sorts ascending.
        if (sortStyle != null && sortStyle == 0) {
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
        } else {
            if (one - two > 0) {
                return 1
            } else if (one - two < 0) {
                return -1
            } else if (onedate!! - twodate!! > 0) {
                return 1
            } else if (onedate - twodate < 0) {
                return -1
            } else {
                return 0
            }
        }
    }
}
