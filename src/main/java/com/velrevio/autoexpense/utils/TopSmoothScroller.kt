package com.velrevio.autoexpense.utils

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller

/** Scrolls the target item to the top of the list. */
class TopSmoothScroller(context: Context) : LinearSmoothScroller(context) {
    /**
     * SNAP_TO_START on both axes aligns the target's start edge with the list's start edge.
     */
    override fun getHorizontalSnapPreference(): Int = SNAP_TO_START

    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}
