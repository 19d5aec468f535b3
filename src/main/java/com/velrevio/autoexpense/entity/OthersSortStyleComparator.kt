/*
 * Orders other-cost records by odometer, then by date, in a direction chosen when the comparator
 * is built. Before comparing, any record whose zATTRIBUTE4 parses to something other than "false"
 * has its odometer replaced by -1. Records with a null zATTRIBUTE4 keep their real odometer.
 */
package com.velrevio.autoexpense.entity

import com.velrevio.autoexpense.utils.ParsePlistUtils

internal class OthersSortStyleComparator(private val sortStyle: Int?) : Comparator<ZTB_OTHER> {
    override fun compare(o1: ZTB_OTHER, o2: ZTB_OTHER): Int {
        var one = o1.zODOMETER
        var two = o2.zODOMETER
        // Entries whose plist flag is not "false" sort as if their odometer were -1
        if (o1.zATTRIBUTE4 != null && ParsePlistUtils().getPlistNum(o1.zATTRIBUTE4!!) != "false") {
            one = -1.0
        }
        if (o2.zATTRIBUTE4 != null && ParsePlistUtils().getPlistNum(o2.zATTRIBUTE4!!) != "false") {
            two = -1.0
        }
        val onedate = o1.zDATE
        val twodate = o2.zDATE
        // With style 0, remapped records at -1 land after every record whose odometer is above -1.
        // With any other style, they land before those records.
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
