package com.velrevio.autoexpense.entity

/**
 * Keys in priority order are cost, then odometer, then date; a sortStyle of 0 reverses all three
 * to descending.
 */
internal class OtherCostSortStyleComparator(private val sortStyle: Int?) : Comparator<ZTB_OTHER> {
    override fun compare(o1: ZTB_OTHER, o2: ZTB_OTHER): Int {
        val costone = o1.ZCOST
        val costtwo = o2.ZCOST
        val one = o1.ZODOMETER
        val two = o2.ZODOMETER
        val onedate = o1.ZDATE
        val twodate = o2.ZDATE
        if (sortStyle != null && sortStyle == 0) {
            // Example: costs 20 and 50 with style 0 give 1 here, putting the 50 entry first.
            if (costtwo - costone > 0) {
                return 1
            } else if (costtwo - costone < 0) {
                return -1
            } else if (two - one > 0) {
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
            if (costone - costtwo > 0) {
                return 1
            } else if (costone - costtwo < 0) {
                return -1
            } else if (one - two > 0) {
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
