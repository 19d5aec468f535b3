/*
 * Draws a horizontally scrollable line chart of cost totals for a list of ZTB_LOGBASE records.
 * setData sorts the records by ZDATE, groups them into buckets keyed by a date string whose
 * pattern depends on flag and the shown range, sums ZCOST per bucket, builds seven y-axis tick
 * values and then requests a redraw. onDraw sets the axis geometry first, because the point
 * mapping and tick labels read startY and stopY, and then draws the points 150 px apart, shifted
 * left by offsetX. Horizontal drags in onTouchEvent change offsetX and decide whether the parent
 * may take over the gesture.
 */
package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.entity.ZTB_LOGBASE;
import com.velrevio.autoexpense.utils.SystemUtil;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class LineChartView extends View {
    String TAG = this.getClass().getName();
    private Context mContext;
    private int mywidth=800;
    private Paint linePaint;
    private Paint textPaint;//文字的画笔
    private Paint circlePaint;
    private Paint shelterPaint;//遮挡y轴的画笔
    private int coordinatesX;//折线图X坐标点
    private int coordinatesY;//折线图Y坐标点
    private int coordinatesStopX;

    private int startY;//Y轴上的点
    private int stopY;

    /**
     * Parallel lists: costList[i] is the summed cost of the bucket labelled xDataList[i], in
     * chronological order. yDataList holds the seven tick values from bottom to top.
     */
    private ArrayList<Double> costList;
    private ArrayList<Double> yDataList;
    private ArrayList xDataList;

    /**
     * Set by setData to the currency unit in parentheses and appended to the legend text.
     */
    String moneyLegend="";

    double min=0,max=0;
    int lineYHeight=0;

    private int startYAxis;
    /**
     * Rebuilt on every draw with each point's unscrolled x position, with offsetX not subtracted.
     */
    private ArrayList xPointsList;//存储X轴坐标点的集合

    public LineChartView(Context context) {
        this(context, null);
    }
    public LineChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LineChartView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mContext=context;
        costList=new ArrayList<>();
        yDataList=new ArrayList<>();
        xDataList=new ArrayList();
        linePaint=new Paint();
        textPaint=new Paint();
        circlePaint=new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(mContext.getResources().getColor(R.color.setbgColor));
        linePaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
        textPaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
        textPaint.setTextSize(25);
        linePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        shelterPaint=new Paint();
        shelterPaint.setColor(mContext.getResources().getColor(R.color.setbgColor));
        dft= new DecimalFormat("###");
        dft1= new DecimalFormat("###.##");
        zBaseList=new ArrayList<>();
        dateFormat = new SimpleDateFormat("yy/MM/dd");
        mCalendar= Calendar.getInstance();
        dataMap=new HashMap<>();
    }

    /**
     * Pixels the chart is scrolled left. Every point's x is its base position minus this value,
     * and onTouchEvent keeps it between 0 and costList.size()*150.
     */
    float offsetX;
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawAxis must run first because it sets startY and stopY, which getYAxis and drawYAxis
        // read.
        drawAxis(canvas);
        drawBrokenLine(canvas);
        // Drawn after the line so points scrolled left of the y axis are hidden, and before the
        // tick labels so the labels stay on top.
        canvas.drawRect(0,0,79,getHeight(),shelterPaint);//遮挡y轴
        drawYAxis(canvas);
        drawLegend(canvas);
    }
    private void drawSelectLine(Canvas canvas){
        canvas.drawLine(Float.valueOf(xPointsList.get(selectPoint).toString()),startY,Float.valueOf(xPointsList.get(selectPoint).toString()),
                getYAxis(costList.get(selectPoint))+7,linePaint);
        listener.onClick(selectPoint,Float.valueOf(xPointsList.get(selectPoint).toString()),getYAxis(costList.get(selectPoint))+7,0,true);
    }
    private void drawLegend(Canvas canvas){
        // Two short strokes meeting at (80, stopY) form an arrowhead on the y axis. The legend
        // text is shifted by half of each value SystemUtil.getDrawTextWH returns and sits just
        // above it.
        canvas.drawLine(70,stopY+10,80,stopY,linePaint);
        canvas.drawLine(90,stopY+10,80,stopY,linePaint);
        int[] bounds = SystemUtil.getDrawTextWH(textPaint, mContext.getString(R.string.Cost));
        canvas.drawText(mContext.getString(R.string.Cost)+moneyLegend,80-bounds[0] / 2, stopY - bounds[1] / 2, textPaint);
    }
    private void drawYAxis(Canvas canvas){
        // The tick step matches the span getYAxis uses (startY-30 up to stopY+30), so tick i lines
        // up with yDataList[i]. For example, startY 500 and stopY 60 give (500-60-60)/6 = 63 px.
        lineYHeight=(startY-stopY-60)/6;
        Rect rect = new Rect();
        // Expects exactly seven entries, which every setData branch adds. Before the first setData
        // the list is empty, so no labels are drawn. Labels are right-aligned to x 75.
        if(yDataList.size()>0){
            for(int i=0;i<7;i++){
                textPaint.getTextBounds(formatCost(yDataList.get(i)), 0, formatCost(yDataList.get(i)).length(), rect);
                int w = rect.width();
                canvas.drawText(formatCost(yDataList.get(i)),75-w,startY-30-lineYHeight*i,textPaint);
            }
        }
    }
    /**
     * 绘制坐标线条.
     * @param canvas
     */
    private void drawAxis(Canvas canvas) {
        // The plot bottom is 100 px above the view's bottom and the top is at 60 px. Both are
        // recomputed on each draw, so they follow size changes.
        startY= (int) (getHeight()-100);
        stopY=60;
        canvas.drawLine(80, startY,80 , 60, linePaint);
        canvas.drawLine(80, startY,getWidth() , startY, linePaint);
    }


    int selectPoint=0;
    boolean isSelect=false;
    private void drawBrokenLine(Canvas canvas){
        // linePaint is shared with the axes and legend, so its colour and width are switched here
        // and restored at the end of the method.
        linePaint.setColor(mContext.getResources().getColor(R.color.reportBgColor));
        linePaint.setStrokeWidth(4);
        // Running base x of the current point: 180 for the first point, then 150 more for each
        // following point. For example, with offsetX 100 the third point is drawn at 180+300-100 =
        // 380.
        startYAxis=180;
        xPointsList=new ArrayList();
        //画线
        if(costList.size()>1){
            // Each pass draws the segment from point i to point i+1, a ring at point i (a
            // radius-10 circle in the line colour covered by a radius-7 circle in the background
            // colour) and its label below the axis. The last point has no segment of its own, so
            // the pass with i == size-2 also draws its ring and label.
            for (int i = 0; i < costList.size() - 1; i++) {
                coordinatesX = (int) (startYAxis-offsetX);
                coordinatesStopX = (int) (startYAxis + 150-offsetX);
                canvas.drawLine(coordinatesX, getYAxis(costList.get(i)), coordinatesStopX, getYAxis(costList.get(i+1)), linePaint);
                canvas.drawCircle(coordinatesX, getYAxis(costList.get(i)), 10, linePaint);
                canvas.drawCircle(coordinatesX, getYAxis(costList.get(i)), 7,circlePaint);
                xPointsList.add(startYAxis);
                //画X坐标文案
                int[] bounds = SystemUtil.getDrawTextWH(textPaint, xDataList.get(i).toString());
                canvas.drawText(xDataList.get(i).toString(),coordinatesX - bounds[0] / 2 , startY + bounds[1] +10 , textPaint);
                if(i==costList.size()-2){
                    canvas.drawCircle(startYAxis + 150-offsetX, getYAxis(costList.get(i+1)), 10, linePaint);
                    canvas.drawCircle(startYAxis + 150-offsetX, getYAxis(costList.get(i+1)), 7,circlePaint);
                    int[] bounds1 = SystemUtil.getDrawTextWH(textPaint, xDataList.get(i+1).toString());
                    canvas.drawText(xDataList.get(i+1).toString(),startYAxis + 150-bounds1[0] / 2-offsetX , startY + bounds1[1] +10 , textPaint);
                    xPointsList.add(startYAxis + 150);
                }
                startYAxis=startYAxis + 150;
            }
        }else if(costList.size()==1){
            // A single bucket gets only its ring and label, with no segment.
            canvas.drawCircle(startYAxis, getYAxis(costList.get(0)), 10, linePaint);
            canvas.drawCircle(startYAxis, getYAxis(costList.get(0)), 7,circlePaint);
            int[] bounds = SystemUtil.getDrawTextWH(textPaint, xDataList.get(0).toString());
            canvas.drawText(xDataList.get(0).toString(),startYAxis - bounds[0] / 2 , startY + bounds[1] +10 , textPaint);
            xPointsList.add(startYAxis);
        }
        linePaint.setStrokeWidth(2);
        linePaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
    }

    /**
     * Maps cost linearly between min at startY-30 and max at stopY+30; with min == max the
     * division gives NaN, which setData avoids by always leaving max > min.
     */
    private float getYAxis(double cost){
        double get= (cost-min)/(max-min);
        if(get==0){
            return startY-30;
        }else if(get==1){
            return stopY+30;
        }else {
            // Same linear rule as the two endpoint branches. For example, startY 500, stopY 60 and
            // get 0.5 give 500 - 0.5*380 - 30 = 280.
            return  (float) (startY-get*(startY-stopY-60)-30);
        }
    }
    float firstx;
    float lastx;
    float lasty;
    float clicky;
    //拖动时按水平移动量滚动折线图
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                firstx = event.getX();
                lastx = event.getX();
                clicky = event.getY();
                if (getParent() != null) {
                    // Claiming the gesture at once keeps a scrolling parent from taking the drag
                    // before the MOVE handling decides whether this view can scroll.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous x minus the current x, so dragging left increases offsetX and moves
                // the chart left. For example, a move from 300 to 260 adds 40.
                int disX = (int) (firstx - event.getX());
                //更新繪製坐標
                offsetX += disX;
                if(offsetX<=0){
                    offsetX=0;
                }
                if(offsetX>=costList.size()*150){
                    offsetX=costList.size()*150;
                }
                //記錄終點
                firstx = event.getX();

                if (costList.size() > 0) {
                    // When the remaining content is narrower than the view minus 100 px, or the
                    // chart is back at its start, the parent may take the gesture and no redraw is
                    // requested. Otherwise the new offset is drawn.
                    if (costList.size() * 150 - offsetX < getWidth()-100 || offsetX<=0) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(false);
                        }
                    } else {
                        isSelect = false;
                        invalidate();
                    }
                } else {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                break;
        }
        // Returning true for every action keeps the MOVE events arriving after DOWN.
        return true;
    }
    public boolean isMove() {
        try {
            // Counts 100 px per gap between points. For example, four points at offsetX 150 give
            // 300-150 = 150, so the result is true. Any exception gives false.
            if ((costList.size() - 1) * 100 - offsetX >= 100) {
                return true;
            } else {
                return false;
            }
        }catch (Exception e){
            return false;
        }
    }


    Long startTime;
    Long endTime;
    SimpleDateFormat dateFormat;
    Calendar mCalendar;
    HashMap<String, ArrayList<ZTB_LOGBASE>> dataMap;
    public void setData(final ArrayList<ZTB_LOGBASE> list, String currencyUnit, int flag, long showDateL) {
        // The scroll position is reset so a new data set starts at its first point. All derived
        // lists and the bucket map are cleared before they are rebuilt.
        isSelect=false;
        offsetX=0;
        moneyLegend="("+currencyUnit+")";
        costList.clear();
        yDataList.clear();
        xDataList.clear();
        zBaseList.clear();
        dataMap.clear();
        if(list.size()>0){
            zBaseList.addAll(list);
        }
        if(zBaseList.size()>0){
            // Orders records by ZDATE ascending. A positive difference below 1 would truncate to 0
            // in the final cast, so it is returned as 1 explicitly.
            Collections.sort(zBaseList, new Comparator<ZTB_LOGBASE>() {
                @Override
                public int compare(ZTB_LOGBASE o1, ZTB_LOGBASE o2) {
                    if( o1.getZDATE()-o2.getZDATE() >0 &&( o1.getZDATE()-o2.getZDATE() <1)){
                        return 1;
                    }else if(o1.getZDATE()-o2.getZDATE()<0){
                        return -1;
                    }else{
                        return (int) (o1.getZDATE()-o2.getZDATE());
                    }
                }
            });
            // The pattern chosen here is both the bucket key and the x label, so records whose
            // dates format to the same string are summed into one point. A flag outside 0 to 4
            // builds no buckets.
            if(flag==0||flag==4){
                // 1天、90天、365天、1830天(毫秒)
                if(showDateL<=86400000L){
                    dateFormat = new SimpleDateFormat("yyyy/MM/dd");
                    getDayDate();
                    dateFormat = new SimpleDateFormat("dd");
                }else if(showDateL<=7776000000L){
                    dateFormat = new SimpleDateFormat("MM/dd");
                    getDayDate();
                }else if(showDateL<=31536000000L){
                    dateFormat = new SimpleDateFormat("yyyy/MM");
                    getDayDate();
                }else if(showDateL<=158112000000L){
                    // For ranges up to 1830 days, getQuarter builds keys from the two-digit year
                    // plus a quarter suffix.
                    dateFormat = new SimpleDateFormat("yy");
                    getQuarter();
                }else{
                    dateFormat = new SimpleDateFormat("yyyy");
                    getDayDate();
                }
            }else if(flag==1) {
                dateFormat = new SimpleDateFormat("dd日");
                getDayDate();
            }else if(flag==2||flag==3) {
                dateFormat = new SimpleDateFormat("MMM");
                getDayDate();
            }
        }
        if(zBaseList.size()!=0){

            // Every label in xDataList was put into dataMap when it was first seen, so temp is
            // present for each one.
            for(int i=0;i<xDataList.size();i++) {
                String strDate=xDataList.get(i).toString();

                ArrayList<ZTB_LOGBASE> temp = dataMap.get(strDate);
                Double costDouble = 0.0;
                for(int j=0;j<temp.size();j++){
                    costDouble += temp.get(j).getZCOST();
                }
                costList.add(costDouble);
            }

            if(costList.size()>1){
                min= Collections.min(costList);
                max=Collections.max(costList);
            }else if(costList.size()==1){
                min=Collections.min(costList);
                max=min;
            }
            // Six equal steps from min, with the top tick set to max directly so rounding cannot
            // leave it short. For example, min 100 and max 700 give 100, 200, ..., 700.
            if(min!=max){
                double avg=(max-min)/6;
                for(int i=0;i<7;i++){
                    if(i<6) {
                        yDataList.add(min + avg * i);
                    }else{
                        yDataList.add(max);
                    }
                }
            }else{
                // All buckets share one value, so a range is built instead. Ticks run up in steps
                // of 1 from max-1, or from 0 when max < 1, and min and max are reread from them.
                // For example, every bucket at 50 gives ticks 49 to 55, and the line sits on the
                // second tick.
                if(max>=1){
                    min=max-1;
                }else{
                    min=0;
                }
                for(int i=0;i<7;i++){
                    yDataList.add(min);
                    min++;
                }
                min=Collections.min(yDataList);
                max=Collections.max(yDataList);
            }
        }else{
            // With no records the ticks are 0 to 6 and costList stays empty, so no points are
            // drawn.
            min=0;
            max=0;
            for(int i=0;i<7;i++){
                yDataList.add(min);
                min=min+1;
            }
        }

        invalidate();
    }
    ArrayList<ZTB_LOGBASE> zBaseList;

    /**
     * Relies on zBaseList already being sorted and dateFormat already set. Only the first record
     * of each new key appends a label, so xDataList comes out in date order without duplicates.
     */
    private void getDayDate() {
        for(int i=0;i<zBaseList.size();i++) {
            ZTB_LOGBASE costRecord = zBaseList.get(i);
            String strDate = dateFormat.format(StorageTime.getTime(costRecord.getZDATE()));

            if (dataMap.containsKey(strDate)) {
                ArrayList<ZTB_LOGBASE> tempList = dataMap.get(strDate);
                tempList.add(costRecord);
            } else {
                ArrayList<ZTB_LOGBASE> tempList = new ArrayList<>();
                tempList.add(costRecord);
                dataMap.put(strDate, tempList);
                xDataList.add(dateFormat.format(StorageTime.getTime(costRecord.getZDATE())));
            }
        }
    }
    private void getQuarter() {
        Calendar c = Calendar.getInstance();
        for(int i=0;i<zBaseList.size();i++){
            ZTB_LOGBASE costRecord = zBaseList.get(i);
            String strDate= dateFormat.format(StorageTime.getTime(costRecord.getZDATE()));

            c.setTimeInMillis(StorageTime.getTime(costRecord.getZDATE()));
            // Calendar.MONTH is zero-based, so months 0 to 2 form the first quarter. For example,
            // May (4) gets /Q2.
            int month = c.get(Calendar.MONTH);
            if(month==0||month==1||month==2){
                strDate+="/Q1";
            }else if(month==3||month==4||month==5){
                strDate+="/Q2";
            }else if(month==6||month==7||month==8){
                strDate+="/Q3";
            }else{
                strDate+="/Q4";
            }
            if(dataMap.containsKey(strDate)) {
                ArrayList<ZTB_LOGBASE> tempList = dataMap.get(strDate);
                tempList.add(costRecord);
            }else{
                ArrayList<ZTB_LOGBASE> tempList=new ArrayList<>();
                tempList.add(costRecord);
                dataMap.put(strDate,tempList);
                xDataList.add(strDate);
            }
        }
    }



    DecimalFormat dft;
    DecimalFormat dft1;
    /**
     * Rounds to a whole number with the "###" pattern, then writes values of 1000 and above as
     * thousands with up to two decimals and a k suffix. For example, 1500 becomes "1.5k" and 999.4
     * stays "999".
     */
    public String formatCost(double cost) {
        String str=dft.format(cost);
        Integer costValue=Integer.valueOf(str);
        if(costValue>=1000){
            Float aFloat = costValue / 1000f;
            str=dft1.format(aFloat)+"k";
        }
        return str;
    }
    private OnChartClickListener listener;
    public void setOnChartClickListener(OnChartClickListener clickListener) {
        listener = clickListener;
    }

    public interface OnChartClickListener {
        void onClick(int position, float x,float y,float offset,boolean isLeft);
    }
}
