/*
 * Draws one passcode slot: a horizontal dash at half height while circleFlag is false, and a solid
 * centred circle after setCodeShape(true). The colour is read from index 0 of the PassCodeView
 * styleable and falls back to colorBlue.
 */
package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.velrevio.autoexpense.R;

public class PassCodeView extends View {
    private Paint mPaint;
    private boolean circleFlag = false;

    public PassCodeView(Context context) {
        this(context, null);
    }

    public PassCodeView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PassCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public PassCodeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PassCodeView);
        int color = a.getColor(0,context.getResources().getColor(R.color.colorBlue));

        mPaint = new Paint();
        mPaint.setStrokeWidth(8);
        mPaint.setAntiAlias(true);
        mPaint.setColor(color);
        a.recycle();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() / 2;
        int height = getHeight() / 2;
        if (!circleFlag){
            // Spans the middle third of the width. For example, a 90 px wide view draws the dash
            // from 30 to 60.
            canvas.drawLine(width - getWidth()/6, height, width + getWidth()/6, height, mPaint);
        }else {
            // Paint keeps its default FILL style, so the circle is solid, with a radius of one
            // third of the height.
            canvas.drawCircle(width,height,getHeight()/3,mPaint);
        }
    }

    public void setCodeShape(boolean flag){
        circleFlag = flag;
        // Redraws so the new shape shows at once.
        invalidate();
    }
}
