package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.velrevio.autoexpense.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Ring chart of one expense type: the arc in the type's color is its share of the sum of all
 * types, the rest of the ring stays grey, and the share is written in the middle.
 */
public class CircleChart extends View {

    Paint circlePaint;
    Context mContext;
    int marginWidth = 10;
    double total;
    double value;
    int color = Color.GRAY;
    DecimalFormat numFormat = new DecimalFormat("##.##%");

    public CircleChart(Context context) {
        this(context, null);
    }

    public CircleChart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CircleChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.mContext = context;
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int size = Math.min(getWidth(), getHeight());
        int radius = size / 2 - marginWidth;
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        RectF rectF = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        circlePaint.setColor(mContext.getResources().getColor(R.color.colorPie));
        canvas.drawArc(rectF, -90, 360, true, circlePaint);
        // A total of 0 (or less) leaves only the grey ring.
        double share = total > 0 ? value / total : 0;
        circlePaint.setColor(color);
        canvas.drawArc(rectF, -90, (float) (share * 360), true, circlePaint);

        circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, (float) (radius * 0.7), circlePaint);

        String text = numFormat.format(share);
        circlePaint.setColor(mContext.getResources().getColor(R.color.colorSetText));
        circlePaint.setTextSize((float) (radius * 0.3));
        Rect rect = new Rect();
        circlePaint.getTextBounds(text, 0, text.length(), rect);
        canvas.drawText(text, centerX - rect.width() / 2f, centerY + rect.height() / 2f, circlePaint);
    }

    /**
     * @param list  the costs of all types shown together
     * @param value the cost of this chart's type
     * @param color the color of this type
     */
    public void setData(ArrayList<Double> list, Double value, int color) {
        total = 0d;
        for (int i = 0; i < list.size(); i++) {
            total += list.get(i);
        }
        this.value = value;
        this.color = color;
        invalidate();
    }
}
