/*
 * Draws a small filled triangle pointing up, centred horizontally, in the colour of the setbgColor
 * resource; the view keeps no state beyond its paint and a reusable path.
 */
package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.velrevio.autoexpense.R;

public class SelectView extends View {
    Paint mPaint=new Paint();
    private Path mpath;
    public SelectView(Context context) {
        this(context, null);
    }

    public SelectView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public SelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mPaint.setColor(context.getResources().getColor(R.color.setbgColor));
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(2);
        mpath = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int centerx=getWidth()/2;
        // mpath is reset first, so every redraw builds the triangle from scratch at the current
        // width.
        mpath.reset();
        // The base is 40px wide at y 20, and the apex touches the top edge at the centre, so the
        // view needs at least 20px of height to show the whole triangle.
        mpath.moveTo(centerx-20,20);
        mpath.lineTo(centerx,0);
        mpath.lineTo(centerx+20,20);
        mpath.close();
        canvas.drawPath(mpath,mPaint);
    }
}
