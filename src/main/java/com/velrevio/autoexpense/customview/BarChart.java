package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.entity.ZTB_LOGBASE;
import com.velrevio.autoexpense.utils.SystemUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * Scrollable stacked bar chart: one bar per date label, split into the fuel, service, repair and
 * other costs (log types 0 to 3) of that label. Bars are 150 px apart starting at x=180, under a
 * seven-label Y axis from 0 to the highest bar, as in LineChartView.
 */
public class BarChart extends View {
    private Context mContext;
    private Paint linePaint;
    private Paint textPaint;
    private Paint barPaint;
    private Paint shelterPaint;
    private int startY;
    private int stopY;
    private int barWidth = 60;
    float offsetX;
    float firstx;
    String moneyLegend = "";
    double max = 0;
    DecimalFormat dft;
    DecimalFormat dft1;

    /** Per date label, the summed cost of each log type 0..3. */
    private ArrayList<double[]> costList;
    private ArrayList<String> xDataList;
    private ArrayList<Double> yDataList;

    ArrayList<Integer> colorList = new ArrayList<Integer>(Arrays.asList(
            Color.rgb(248, 191, 98),
            Color.rgb(169, 101, 238),
            Color.rgb(127, 234, 198),
            Color.rgb(101, 153, 239)
    ));

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        linePaint = new Paint();
        textPaint = new Paint();
        barPaint = new Paint();
        shelterPaint = new Paint();
        linePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        barPaint.setAntiAlias(true);
        linePaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
        linePaint.setStrokeWidth(2);
        textPaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
        textPaint.setTextSize(25);
        shelterPaint.setColor(mContext.getResources().getColor(R.color.setbgColor));
        dft = new DecimalFormat("###");
        dft1 = new DecimalFormat("###.##");
        costList = new ArrayList<>();
        xDataList = new ArrayList<>();
        yDataList = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        startY = getHeight() - 100;
        stopY = 60;
        canvas.drawLine(80, startY, 80, stopY, linePaint);
        canvas.drawLine(80, startY, getWidth(), startY, linePaint);
        drawBars(canvas);
        // Bars scrolled left of the Y axis are covered before the labels are drawn.
        canvas.drawRect(0, 0, 79, getHeight(), shelterPaint);
        drawYAxis(canvas);
        drawLegend(canvas);
    }

    private void drawBars(Canvas canvas) {
        int x = 180;
        for (int i = 0; i < costList.size(); i++) {
            float left = x - barWidth / 2f - offsetX;
            float bottom = startY;
            double[] costs = costList.get(i);
            for (int type = 0; type < costs.length; type++) {
                if (costs[type] <= 0) {
                    continue;
                }
                float top = bottom - (float) (costs[type] / max * (startY - stopY - 60));
                barPaint.setColor(colorList.get(type));
                canvas.drawRect(left, top, left + barWidth, bottom, barPaint);
                bottom = top;
            }
            int[] bounds = SystemUtil.getDrawTextWH(textPaint, xDataList.get(i));
            canvas.drawText(xDataList.get(i), x - offsetX - bounds[0] / 2f, startY + bounds[1] + 10, textPaint);
            x += 150;
        }
    }

    private void drawYAxis(Canvas canvas) {
        int lineYHeight = (startY - stopY - 60) / 6;
        Rect rect = new Rect();
        for (int i = 0; i < yDataList.size(); i++) {
            String text = formatCost(yDataList.get(i));
            textPaint.getTextBounds(text, 0, text.length(), rect);
            canvas.drawText(text, 75 - rect.width(), startY - lineYHeight * i, textPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        canvas.drawLine(70, stopY + 10, 80, stopY, linePaint);
        canvas.drawLine(90, stopY + 10, 80, stopY, linePaint);
        int[] bounds = SystemUtil.getDrawTextWH(textPaint, mContext.getString(R.string.Cost));
        canvas.drawText(mContext.getString(R.string.Cost) + moneyLegend, 80 - bounds[0] / 2f, stopY - bounds[1] / 2f, textPaint);
        // One colour square and name per log type, right-aligned at the top.
        String[] names = {mContext.getString(R.string.Fuel), mContext.getString(R.string.Service),
                mContext.getString(R.string.Repair), mContext.getString(R.string.Other)};
        float x = getWidth() - 10;
        for (int type = names.length - 1; type >= 0; type--) {
            int[] wh = SystemUtil.getDrawTextWH(textPaint, names[type]);
            x -= wh[0];
            canvas.drawText(names[type], x, stopY - wh[1] / 2f, textPaint);
            x -= 25;
            barPaint.setColor(colorList.get(type));
            canvas.drawRect(x, stopY - wh[1] / 2f - 20, x + 20, stopY - wh[1] / 2f, barPaint);
            x -= 15;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstx = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                offsetX += firstx - event.getX();
                firstx = event.getX();
                // Scrolls no further than the last bar reaching the right edge.
                float maxOffset = Math.max(0, costList.size() * 150 + 180 - getWidth());
                if (offsetX <= 0) {
                    offsetX = 0;
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                } else if (offsetX > maxOffset) {
                    offsetX = maxOffset;
                }
                invalidate();
                break;
        }
        return true;
    }

    /**
     * @param typeMap      the records of each date label
     * @param dateList     the date labels in display order (keys of typeMap)
     * @param currencyUnit shown in the legend as "Cost(unit)"
     */
    public void setData(HashMap<String, ArrayList<ZTB_LOGBASE>> typeMap, ArrayList<String> dateList, String currencyUnit) {
        offsetX = 0;
        moneyLegend = "(" + currencyUnit + ")";
        costList.clear();
        xDataList.clear();
        yDataList.clear();
        max = 0;
        for (String date : dateList) {
            double[] costs = new double[4];
            for (ZTB_LOGBASE logbase : typeMap.get(date)) {
                if (logbase.getZlOG_TYPE() >= 0 && logbase.getZlOG_TYPE() < 4) {
                    costs[logbase.getZlOG_TYPE()] += logbase.getZCOST();
                }
            }
            double sum = costs[0] + costs[1] + costs[2] + costs[3];
            if (sum > max) {
                max = sum;
            }
            costList.add(costs);
            xDataList.add(date);
        }
        // Seven labels from 0 up to the highest bar, or 0..6 when there is no cost.
        if (max <= 0) {
            max = 6;
        }
        for (int i = 0; i < 7; i++) {
            yDataList.add(max / 6 * i);
        }
        invalidate();
    }

    public String formatCost(double cost) {
        String str = dft.format(cost);
        if (cost >= 1000) {
            str = dft1.format(cost / 1000) + "k";
        }
        return str;
    }
}
