/*
 * An item decoration that leaves a gap above each RecyclerView row that starts a new group and
 * draws that group's title in the gap. A group is a run of equal adjacent strings in dataList,
 * which is indexed by adapter position. getItemOffsets reserves the space, and onDrawOver paints
 * over it after the rows are drawn.
 */
package com.velrevio.autoexpense.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Rect
import android.text.TextPaint
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.velrevio.autoexpense.R

import java.util.ArrayList

class SectionDecoration(var dataList: ArrayList<String>) : RecyclerView.ItemDecoration() {

    /**
     * The gap height is in raw pixels and is not converted from dp.
     */
    var mGroupHeight = 40
    lateinit var textPaint: TextPaint
    lateinit var context: Context

    /**
     * Only this constructor sets the paint and context that onDrawOver needs.
     */
    constructor(context: Context,dataList:ArrayList<String>) : this(dataList)
    {
        this.context = context
        this.textPaint =  TextPaint();
        textPaint.setColor(context.getResources().getColor(R.color.colorRed))
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        val pos = parent.getChildAdapterPosition(view)
        val groupName = getGroupName(pos)
        // A null result means this row continues the previous group, so it gets no gap. For
        // example, ["A","A","B"] gets gaps at positions 0 and 2.
        if (groupName == null) {
            return
        }
        if (pos == 0 || isFirstInGroup(pos)) { //组内的第一个位置
            outRect.top = mGroupHeight
        }
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDraw(c, parent, state)
    }

    override fun onDrawOver(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        super.onDrawOver(c, parent, state)
        val childCount = parent.childCount
        val lastPosition = childCount - 1
        for (position in 0..lastPosition) {
            val child = parent.getChildAt(position)
            val pos = parent.getChildAdapterPosition(child)
            if (pos == RecyclerView.NO_POSITION) {
                continue
            }
            if (pos == 0) {
                var title = dataList[pos]
                // Placing the baseline at the child's top minus the descent keeps descenders just
                // above the row, inside the reserved gap.
                c.drawText(title,child.left.toFloat(),child.top - textPaint.descent(),textPaint)
            } else if (isFirstInGroup(pos)) {

                var title = dataList[pos]
                c.drawText(title,child.left.toFloat(),child.top - textPaint.descent(),textPaint)
            }
        }
    }

    /**
     * Returns the title for position 0 or for a group start, and null otherwise.
     */
    private fun getGroupName(pos: Int): String? {
        if (pos != 0) {
            if (dataList[pos] != (dataList[pos -1])) {
                return dataList[pos]
            }
            return null
        }
        val titleName = dataList[0]
        return titleName
    }

    /**
     * Compares with the previous entry, so pos must be at least 1. Callers handle 0 first.
     */
    private fun isFirstInGroup(pos: Int): Boolean {
        return dataList[pos] != (dataList[pos -1])
    }


}
