/*
 * Orders other-cost records by cost, then by odometer, then by date, moving to the next key only
 * when the earlier keys tie. The sort direction is set when the comparator is built.
 */
package com.velrevio.autoexpense.entity

internal class OtherCostSortStyleComparator(private val sortStyle: Int?) : Comparator<ZTB_OTHER> {
    override fun compare(o1: ZTB_OTHER, o2: ZTB_OTHER): Int {
        val costone = o1.zCOST
        val costtwo = o2.zCOST
        val one = o1.zODOMETER
        val two = o2.zODOMETER
        val onedate = o1.zDATE
        val twodate = o2.zDATE
        // Style 0 sorts every key descending, and any other value or null sorts ascending. For
        // example, two costs of 20 with odometers 100 and 300 put 300 first under style 0.
        if (sortStyle != null && sortStyle == 0) {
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
