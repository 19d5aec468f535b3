/*
 * Draws a filled white triangle pointing down from the top edge, centered horizontally, with a
 * fixed height of 20 pixels. The half-width is limited to 20 pixels or half the view width,
 * whichever is smaller.
 */
package com.velrevio.autoexpense.customview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View

import com.velrevio.autoexpense.R

class TriangleCustmView : View {

    var mPath : Path
    var mPaint : Paint

    constructor(context: Context): this(context,null)

    /**
     * Every constructor chains to the three-argument one, so the paint and path are always
     * created.
     */
    constructor(context: Context, attrs : AttributeSet ?=null) : this(context,attrs,0)

    constructor(context: Context,attrs :AttributeSet ?=null,defStyle :Int) :super(context,attrs,defStyle)
    {
        mPaint = Paint()
        mPaint.setAntiAlias(true)
        mPaint.setColor(context.getResources().getColor(R.color.colorWhite))
        mPaint.setStrokeWidth(2f)
        mPath = Path()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        var centerX = width / 2
        // For a width of 100, centerX is 50 and the half-width is 20, so the base runs from 30 to
        // 70 with the tip at (50,20). For a width of 30, the base spans 0 to 30.
        var verticalLineLength = if (centerX < 20) centerX else 20
        // The path object is reused on each draw, so it is cleared first to stop shapes from
        // piling up.
        mPath.reset()
        mPath.moveTo((centerX - verticalLineLength).toFloat(), 0f)
        mPath.lineTo(centerX.toFloat(), 20f)
        mPath.lineTo((centerX + verticalLineLength).toFloat(), 0f)
        mPath.close()
        canvas!!.drawPath(mPath,mPaint)
    }
}
