/*
 * Draws a horizontally scrollable two-series line chart of FuelEconomyEntity records between a
 * left and a right vertical axis. setData copies the records and formats their dates as x labels.
 * It also computes seven tick values and a min/max range for each axis: fuel economy on the right,
 * cost per km on the left. onDraw draws the axes, the polylines with average lines, background
 * strips over the side margins, the tick labels and the legends, all placed from startY and stopY
 * as drawAxis recomputes them. Horizontal drags change offsetX, which shifts the points left on
 * the next redraw.
 */
package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.entity.FuelEconomyEntity;
import com.velrevio.autoexpense.utils.LogUtils;
import com.velrevio.autoexpense.utils.SystemUtil;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CostLineChart extends View {

    private Context mContext;
    /**
     * Pixel y of the x axis (height minus 100) and of the top of both y axes (60). drawAxis sets
     * these on every draw, and everything drawn after it and onTouchEvent read them.
     */
    private int startY;
    private int stopY;
    private int coordinatesX;
    private int coordinatesStopX;
    protected float[][] points;
    /**
     * x of the current point while drawBrokenLine walks the list; starts at 180 and grows by 150
     * per point.
     */
    private int starXYAxis;
    /**
     * x of every point drawn in the last pass, one entry per record; onTouchEvent uses its size to
     * judge how wide the plotted content is.
     */
    private ArrayList<Double> xPointsList;
    /**
     * Finger x at the previous touch event, used to turn each move into a horizontal delta.
     */
    float firstx;
    float lastx;
    float lasty;
    private int mywidth = 800;
    /**
     * Right-axis (fuel economy) range after setData widened it to the tick values; getYAxis maps
     * values through it.
     */
    double min = 0;
    double max = 0;
    /**
     * Left-axis (cost per km) range, used the same way by getLeftYAxis.
     */
    double leftMin = 0;
    double leftMax = 0;
    /**
     * Horizontal scroll in pixels, held at 0 or more and subtracted from each point's x when more
     * than one record is plotted.
     */
    float offsetX;
    private Paint textPaint, linePaint, circlePaint, shelterPaint, redPaint, dottedPaint;
    DecimalFormat dft;
    SimpleDateFormat dateFormat;
    private int coordinatesY;
    /**
     * Seven tick values per axis, lowest first, filled by setData; they stay empty until a
     * non-empty list is set.
     */
    private ArrayList<Double> rightYDataList;
    private ArrayList<Double> leftYDataList;
    String moneyLegend = "";
    String rightLegend = "";

    private List<FuelEconomyEntity> fuelEntityList;
    /**
     * Record dates formatted as yy/MM/dd, in list order.
     */
    private ArrayList<String> xDataList;

    public CostLineChart(Context context) {
        this(context, null);
    }

    public CostLineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CostLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CostLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext = context;
        linePaint = new Paint();
        textPaint = new Paint();
        circlePaint = new Paint();
        shelterPaint = new Paint();
        redPaint = new Paint();
        circlePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        linePaint.setAntiAlias(true);
        textPaint.setTextSize(25);
        textPaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
        circlePaint.setColor(mContext.getResources().getColor(R.color.setbgColor));
        linePaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
        redPaint.setColor(mContext.getResources().getColor(R.color.colorRed));
        linePaint.setStrokeWidth(2);
        redPaint.setStrokeWidth(2);
        redPaint.setAntiAlias(true);
        shelterPaint.setColor(mContext.getResources().getColor(R.color.setbgColor));
        dft = new DecimalFormat("0.00");
        dateFormat = new SimpleDateFormat("yy/MM/dd");

        dottedPaint = new Paint();
        dottedPaint.setStrokeWidth(2);
        dottedPaint.setColor(mContext.getResources().getColor(R.color.colorBlue));
        PathEffect effect = new DashPathEffect(new float[]{8, 8}, 0);
        dottedPaint.setPathEffect(effect);
        //init data
        fuelEntityList = new ArrayList<>();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        drawAxis(canvas);
        //画折线图

        if (fuelEntityList != null && fuelEntityList.size() > 0) {
            drawBrokenLine(canvas);
            //屏蔽两边原点
            canvas.drawRect(0, 0, 79, getHeight(), shelterPaint);
            // Runs after the lines so points scrolled past an axis are covered in the background
            // colour, and before the labels so those stay visible.
            canvas.drawRect(getWidth(), 0, getWidth() - 79, getHeight(), shelterPaint);
            //画Y轴数据
            drawRightYData(canvas);
            //画左边Y轴
            drawLeftYData(canvas);
        }
        drawLegend(canvas);
    }

    /**
     * Draws a small caret on top of each y axis: two 10 px lines meeting at (80, stopY) and at
     * (width - 80, stopY). Each legend string is centred over its caret using the [0] width and
     * [1] height from SystemUtil.getDrawTextWH.
     */
    private void drawLegend(Canvas canvas) {
        //画折线图注解
        canvas.drawLine(70, stopY + 10, 80, stopY, linePaint);
        canvas.drawLine(90, stopY + 10, 80, stopY, linePaint);
        int[] moneyWH = SystemUtil.getDrawTextWH(textPaint, moneyLegend);
        canvas.drawText(moneyLegend, 80 - (moneyWH[0] / 2), stopY - (moneyWH[1] / 2), textPaint);

        canvas.drawLine(getWidth() - 90, stopY + 10, getWidth() - 80, stopY, linePaint);
        canvas.drawLine(getWidth() - 70, stopY + 10, getWidth() - 80, stopY, linePaint);
        int[] rightMoneyWH = SystemUtil.getDrawTextWH(textPaint, rightLegend);
        canvas.drawText(rightLegend, getWidth() - 80 - (rightMoneyWH[0] / 2), stopY - (rightMoneyWH[1] / 2), textPaint);
    }

    /**
     * Writes the seven left tick values right-aligned so each ends at x = 75, 5 px left of the
     * axis.
     */
    private void drawLeftYData(Canvas canvas) {
        // Integer tick spacing over the band getLeftYAxis uses. With height 600, startY is 500 and
        // yIndex = (500 - 60 - 60) / 6 = 63, so labels sit at y = 470, 407, ..., 92. The top label
        // is 2 px below the 90 that getLeftYAxis gives for the top value because of the integer
        // division.
        int yIndex = (startY - stopY - 60) / 6;
        Rect bounds = new Rect();
        for (int i = 0; i < 7; i++) {
            String text = dft.format((leftYDataList.get(i)));
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            int textWidth = bounds.width();
            // Drops one more trailing character at a time and appends "..." until the bounds fit
            // in 75 px; if no prefix fits, the full text and its width are kept.
            if (textWidth > 75) {
                for (int j = text.length() - 1; j > 0; j--) {
                    String text1 = text.substring(0, j) + "...";
                    textPaint.getTextBounds(text1, 0, text1.length(), bounds);
                    if (bounds.width() <= 75) {
                        textWidth = bounds.width();
                        text = text1;
                        break;
                    }
                }

            }


            LogUtils.d(this.getClass().getName(), text + "||||" + leftYDataList.get(i));
            canvas.drawText(text, 75 - textWidth
                    , startY - 30 - (i * yIndex), textPaint);
        }
        // Keeps textPaint at size 25 for the x labels and legends that share it.
        textPaint.setTextSize(25);
    }

    /**
     * Same as drawLeftYData for the right axis, but with an 80 px limit and labels starting on the
     * axis line at x = width - 80, so they extend into the right margin.
     */
    private void drawRightYData(Canvas canvas) {
        int yIndex = (startY - stopY - 60) / 6;
        Rect bounds = new Rect();
        for (int i = 0; i < 7; i++) {
            String text = dft.format((rightYDataList.get(i)));
            textPaint.getTextBounds(text, 0, text.length(), bounds);

            int textWidth = bounds.width();
            if (textWidth > 80) {
                for (int j = text.length() - 1; j > 0; j--) {
                    String text1 = text.substring(0, j) + "...";
                    textPaint.getTextBounds(text1, 0, text1.length(), bounds);
                    if (bounds.width() <= 80) {
                        textWidth = bounds.width();
                        text = text1;
                        break;
                    }
                }

            }

            canvas.drawText(text, getWidth() - 80, startY - 30 - (i * yIndex), textPaint);
        }
        textPaint.setTextSize(25);

    }


    /**
     * Recomputes the plot box from the current height on each draw, so onDraw must call it before
     * anything that reads startY or stopY.
     */
    private void drawAxis(Canvas canvas) {
        startY = getHeight() - 100;
        stopY = 60;
        canvas.drawLine(80, startY, 80, stopY, linePaint);//left y
        canvas.drawLine(80, startY, getWidth() - 80, startY, linePaint);//x
        canvas.drawLine(getWidth() - 80, startY, getWidth() - 80, stopY, linePaint);//right y
    }

    /**
     * Draws fuel economy in blue on the right scale and cost per km in red on the left scale, plus
     * dashed lines at both averages and a date under each point. Each point is a ring: a 10 px
     * circle in the series colour covered by a 7 px circle in the background colour.
     */
    private void drawBrokenLine(Canvas canvas) {
        //绘制折线
        linePaint.setColor(mContext.getResources().getColor(R.color.colorBlue));
        linePaint.setStrokeWidth(4);
        starXYAxis = 180;

        xPointsList = new ArrayList<>();
        float barWidth = 150;
        float totalEvConsumption = 0;
        float totalEvcostKm = 0;
        // Compound += narrows each double value into the float totals.
        for (int i = 0; i < fuelEntityList.size(); i++) {
            totalEvcostKm += fuelEntityList.get(i).getCostKm();
            totalEvConsumption += fuelEntityList.get(i).getFuelEcomomy();
        }
        if (fuelEntityList.size() > 0) {
            double avgCost = totalEvcostKm / fuelEntityList.size();
            // Cost average as a blue dashed line on the left scale, from the left axis to the
            // view's right edge.
            canvas.drawLine(80, getLeftYAxis(avgCost), getWidth(), getLeftYAxis(avgCost), dottedPaint);
            float avgFuel = totalEvConsumption / fuelEntityList.size();
            // dottedPaint turns red only for the fuel average and goes back to blue, so the next
            // draw starts from blue again.
            dottedPaint.setColor(mContext.getResources().getColor(R.color.colorRed));
            canvas.drawLine(80, getYAxis(avgFuel), getWidth(), getYAxis(avgFuel), dottedPaint);
            dottedPaint.setColor(mContext.getResources().getColor(R.color.colorBlue));
        }
        if (fuelEntityList.size() > 1) {
            for (int i = 0; i < fuelEntityList.size() - 1; i++) {
                // Point i sits at 180 + 150 * i - offsetX; with offsetX 0 the first segment runs
                // from x 180 to 330.
                coordinatesX = (int) (starXYAxis - offsetX);

                coordinatesStopX = (int) (starXYAxis + barWidth - offsetX);
                FuelEconomyEntity fuelEconomyEntity = fuelEntityList.get(i);
                FuelEconomyEntity fuelEntity = fuelEntityList.get(i + 1);
                canvas.drawLine(coordinatesX, getYAxis(fuelEconomyEntity.getFuelEcomomy()),
                        coordinatesStopX, getYAxis(fuelEntity.getFuelEcomomy()), linePaint);
                canvas.drawCircle(coordinatesX, getYAxis(fuelEconomyEntity.getFuelEcomomy()), 10, linePaint);
                canvas.drawCircle(coordinatesX, getYAxis(fuelEconomyEntity.getFuelEcomomy()), 7, circlePaint);

                canvas.drawLine(coordinatesX, getLeftYAxis(fuelEconomyEntity.getCostKm()),
                        coordinatesStopX, getLeftYAxis(fuelEntity.getCostKm()), redPaint);
                canvas.drawCircle(coordinatesX, getLeftYAxis(fuelEconomyEntity.getCostKm()), 10, redPaint);
                canvas.drawCircle(coordinatesX, getLeftYAxis(fuelEconomyEntity.getCostKm()), 7, circlePaint);


                // Each iteration records and labels only its starting point. The i == size - 2
                // branch below adds the final point, so xPointsList ends with one x per record.
                xPointsList.add((double) coordinatesX);
                //画x轴文字
                int[] textXWH = SystemUtil.getDrawTextWH(textPaint, xDataList.get(i).toString());
                canvas.drawText(xDataList.get(i).toString(), coordinatesX - textXWH[0] / 2,
                        startY + textXWH[1] + 10, textPaint);
                if (i == fuelEntityList.size() - 2) {
                    canvas.drawCircle(coordinatesStopX, getYAxis(fuelEntity.getFuelEcomomy()), 10, linePaint);
                    canvas.drawCircle(coordinatesStopX, getYAxis(fuelEntity.getFuelEcomomy()), 7, circlePaint);
                    canvas.drawCircle(coordinatesStopX, getLeftYAxis(fuelEntity.getCostKm()), 10, redPaint);
                    canvas.drawCircle(coordinatesStopX, getLeftYAxis(fuelEntity.getCostKm()), 7, circlePaint);
                    int[] textWH = SystemUtil.getDrawTextWH(textPaint, xDataList.get(i + 1).toString());
                    // starXYAxis + barWidth - offsetX equals coordinatesStopX, so the last label
                    // is centred under the last point.
                    canvas.drawText(xDataList.get(i + 1).toString(), starXYAxis + barWidth - textWH[0] / 2 - offsetX, startY + textWH[1] + 10, textPaint);
                    xPointsList.add((double) coordinatesStopX);
                }
                starXYAxis += 150;


            }
        } else if (fuelEntityList.size() == 1) {
            FuelEconomyEntity fuelEconomyEntity = fuelEntityList.get(0);

            // A single record is drawn as one pair of rings at x = 180, with no line and no scroll
            // offset.
            canvas.drawCircle(starXYAxis, getYAxis(fuelEconomyEntity.getFuelEcomomy()), 10, linePaint);
            canvas.drawCircle(starXYAxis, getYAxis(fuelEconomyEntity.getFuelEcomomy()), 7, circlePaint);
            canvas.drawCircle(starXYAxis, getLeftYAxis((float) fuelEconomyEntity.getCostKm()), 10, redPaint);
            canvas.drawCircle(starXYAxis, getLeftYAxis((float) fuelEconomyEntity.getCostKm()), 7, circlePaint);
            //画x轴文字
            int[] textWH = SystemUtil.getDrawTextWH(textPaint, xDataList.get(0).toString());
            canvas.drawText(xDataList.get(0).toString(), starXYAxis - textWH[0] / 2, startY + textWH[1] + 10, textPaint);
            xPointsList.add((double) starXYAxis);

        }


        linePaint.setStrokeWidth(2);
        linePaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
    }

    /**
     * 获取y的坐标点
     */
    private float getYAxis(double values) {

        // Normalizes to 0..1 over the right axis range, which setData guarantees is non-empty. 0
        // maps 30 px above the x axis, 1 maps 30 px below the top, matching the label positions.
        double lenY = (values - min) / (max - min);

        // The 0 and 1 branches give the same y as the general formula. With startY 500 and stopY
        // 60 they return 470 and 90, and lenY 0.5 gives 500 - 0.5 * 380 - 30 = 280.
        if (lenY == 0) {
            return startY - 60 / 2;
        } else if (lenY == 1) {
            return stopY + 60 / 2;
        } else {
            return (float) (startY - lenY * (startY - stopY - 60) - 60 / 2);
        }
    }

    /**
     * 获取左边y坐标点
     */
    private float getLeftYAxis(double values) {
        // Same mapping as getYAxis but over leftMin..leftMax; values outside that range land
        // outside the 30 px margins.
        double lenY = (values - leftMin) / (leftMax - leftMin);
        if (lenY == 0) {
            return startY - 60 / 2;
        } else if (lenY == 1) {
            return stopY + 60 / 2;
        } else {
            return (float) (startY - lenY * (startY - stopY - 60) - 60 / 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                firstx = event.getX();
                lastx = event.getX();

                // Claims the gesture from the parent at once, so a scrolling container does not
                // take the horizontal drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:

                // Only drags above the x axis scroll the chart; moves over the date labels below
                // startY are ignored.
                if (event.getY() < startY) {
                    // Moving the finger left gives a positive delta, which scrolls later points
                    // into view. The delta is truncated to whole pixels, and offsetX is held at 0
                    // or more so the first point cannot move right of x 180.
                    float offsetx = (int) (firstx - event.getX());
                    offsetX += offsetx;
                    if (offsetX <= 0) {
                        offsetX = 0;
                    }
                    firstx = event.getX();

                    if (xPointsList != null) {
                        // size * 150 + 180 - offsetX is where the plotted content ends. With 10
                        // records and width 1080 it redraws while offsetX is at most 1680 - 980 =
                        // 700. Back at offsetX 0, the parent may intercept again.
                        if (xPointsList.size() * 150 + 180 - offsetX >= getWidth() - 100 && offsetX > 0) {
                            invalidate();
                        } else if (getParent() != null && offsetX == 0) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Copies ecoList, which must not be null, and resets the scroll to 0. It then builds a range
     * and seven ticks for each axis, with both ranges clamped to 0 or above, and requests a
     * redraw.
     */
    public void setData(List<FuelEconomyEntity> ecoList, String moneyLegend, String costLegend) {
        offsetX = 0;
        this.moneyLegend = moneyLegend;
        this.rightLegend = costLegend;
        fuelEntityList = new ArrayList<>();
        rightYDataList = new ArrayList<>();
        leftYDataList = new ArrayList<>();
        xDataList = new ArrayList<>();
        fuelEntityList.addAll(ecoList);

        //计算右侧y轴坐标
        ArrayList<Double> yDataList = new ArrayList<>();
        ArrayList<Double> costList = new ArrayList<>();
        // With an empty list the tick lists stay empty and the previous ranges are kept; onDraw
        // does not read them in that case.
        if (fuelEntityList.size() > 0) {
            for (int i = 0; i < fuelEntityList.size(); i++) {
                yDataList.add(fuelEntityList.get(i).getFuelEcomomy());
                costList.add(fuelEntityList.get(i).getCostKm());
                xDataList.add(dateFormat.format(fuelEntityList.get(i).getZDate()));

            }
            min = Collections.min(yDataList);
            max = Collections.max(yDataList);
            if (min < 0) {
                min = 0;
            }
            if (max < 0) {
                max = 0;
            }
            // A flat series would divide by zero in getYAxis, so the range becomes whole steps of
            // 1 starting one below max. Values all 3.0 give ticks 2 to 8; values all 0.4 raise max
            // to 1 and give ticks 0 to 6.
            if (max == min) {
                if (max < 1) {
                    max = 1;
                }
                min = max - 1;

                for (int i = 0; i < 7; i++) {
                    rightYDataList.add(min);
                    min = min + 1;
                }
                min = Collections.min(rightYDataList);
                max = Collections.max(rightYDataList);
            } else {
                // Six equal steps, with the last tick set to max itself so the top label equals
                // max exactly; min 10 and max 40 give 10, 15, 20, 25, 30, 35, 40.
                double indexY = (max - min) / 6;
                for (int i = 0; i < 7; i++) {
                    if (i < 6) {
                        rightYDataList.add(min + indexY * i);
                    } else {
                        rightYDataList.add(max);
                    }
                }
            }
            // The left axis gets the same clamping, flat-range widening and tick steps from the
            // cost-per-km values.
            leftMin = Collections.min(costList);
            leftMax = Collections.max(costList);

            if (leftMin < 0) {
                leftMin = 0;
            }
            if (leftMax < 0) {
                leftMax = 0;
            }

            if (leftMax == leftMin) {
                if (leftMax < 1) {
                    leftMax = 1;
                }
                leftMin = leftMax - 1;
                for (int i = 0; i < 7; i++) {
                    leftYDataList.add(leftMin);
                    leftMin = leftMin + 1;
                }
                leftMin = Collections.min(leftYDataList);
                leftMax = Collections.max(leftYDataList);
            } else {
                double indexY = (leftMax - leftMin) / 6;
                for (int i = 0; i < 7; i++) {
                    if (i < 6) {
                        leftYDataList.add(leftMin + indexY * i);
                    } else {
                        leftYDataList.add(leftMax);
                    }
                }
            }
        }
        invalidate();
    }
}
