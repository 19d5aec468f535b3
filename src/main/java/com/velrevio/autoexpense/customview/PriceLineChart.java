/*
 * Draws a horizontally scrollable line chart of fuel prices over time. setData splits the records
 * into one series per fuel type, or a single series, and sorts each series two ways: by price to
 * find the Y range and by date to order the points. It also builds parallel lists of date-sorted
 * records and formatted date labels. Each onDraw lays out the axes first, then places the date
 * labels, draws every series with a dashed average line, masks the area left of the Y axis and
 * draws the price labels over it. Horizontal drags change offsetX, which shifts points and date
 * labels together.
 */
package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.velrevio.autoexpense.R;
import com.velrevio.autoexpense.entity.ZTB_FUEL;
import com.velrevio.autoexpense.utils.SystemUtil;
import com.velrevio.autoexpense.utils.dateutil.DateFormatUtils;
import com.velrevio.autoexpense.utils.dateutil.StorageTime;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PriceLineChart extends View {
    String TAG =getClass().getName();
    private Paint linePaint,textPaint,circlePaint;
    private Paint  shelterPaint,dottedPaint;

    /**
     * X of the current segment's start and end points, reused from one iteration of drawBrokenLine
     * to the next.
     */
    private Float coordinatesX,coordinatesStopX;
    //y轴的x
    private int satrtX;
    //y轴开始的Y
    private int startY;
    //y轴结束的Y
    private int stopY;
    //控件宽度
    private int mywidth = 800;
    //Y轴的数据
    private ArrayList yDataList;
    //X轴的List
    private ArrayList<Float> xAxisList;


    //Y轴最大值
    double maxPrice;
    //Y轴最小值
    double minPrice;
    //X轴数据
    private ArrayList<String> dateList;

    SimpleDateFormat dateFormat1,dateFormat;
    DecimalFormat dft;
    /**
     * Touch x at the previous event; each move measures its drag from here and then replaces it.
     */
    float firstx;
    /**
     * Horizontal scroll in pixels, subtracted from every label and point x; clamped to 0 or more
     * and reset to 0 by setData.
     */
    float offsetX ;
    float lasty;
    float lastx;
    String moneyLegend="";
    private Context mContext;
    private ArrayList<Integer> colorList;
    /**
     * priceList holds each series sorted highest price first; typeDateList holds the same series
     * sorted oldest first, at matching indexes.
     */
    private ArrayList<ArrayList<ZTB_FUEL>> priceList,typeDateList;
    /**
     * dateFuelList holds every record sorted by date and shares indexes with dateList and
     * xAxisList; dataList is only searched by getIndex to pick a colour by fuel type.
     */
    private ArrayList<ZTB_FUEL> dateFuelList,dataList;

    public PriceLineChart(Context context) {
        this(context,null);
    }

    public PriceLineChart(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public PriceLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr,0);
    }

    public PriceLineChart(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        mContext=context;
        // Ten series colours; indexes past the end wrap through getPosition.
        colorList = new ArrayList<>(Arrays.asList(Color.rgb(161,124,255),Color.rgb(122,188,255),Color.rgb(158,240,104),Color.rgb(246,205,14),
                Color.rgb(241,157,202),Color.rgb(57,221,208),Color.rgb(246,140,14),Color.rgb(116,183,134),Color.rgb(106,119,246),Color.rgb(118,221,255)));
        linePaint=new Paint();
        textPaint=new Paint();
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        // Background colour used to hollow out the point markers.
        circlePaint.setColor(mContext.getResources().getColor(R.color.setbgColor));

        linePaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
        linePaint.setAntiAlias(true);
        linePaint.setStrokeWidth(2);
        dottedPaint = new Paint();
        dottedPaint.setStrokeWidth(2);


        dottedPaint.setColor(colorList.get(0));
        // Dashes of 8px with 8px gaps, used for the average and single-point lines.
        dottedPaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 0));

        shelterPaint = new Paint();
        // Fills the strip left of the Y axis to hide content scrolled past it.
        shelterPaint.setColor(mContext.getResources().getColor(R.color.setbgColor));


        textPaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));
        textPaint.setTextSize(25);
        textPaint.setAntiAlias(true);
        dft = new DecimalFormat("0.00");
        dateFormat = DateFormatUtils.getMonthToDayDateFormat();
        dateFormat1 = new SimpleDateFormat("yyy/MM/dd");
        // Start empty so an onDraw before setData skips the series drawing, which needs lists that
        // only setData creates.
        dateFuelList = new ArrayList<>();
        dataList = new ArrayList<>();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // drawAxis must run first: it sets startY, stopY and satrtX, which every later step reads.
        drawAxis(canvas);
        if(dateFuelList!=null&&dateFuelList.size()>0){
            getXaxis();
            drawBrokenLine(canvas);
            drawXAxis(canvas);
            // Covers everything left of the Y axis so points and labels scrolled past it vanish,
            // then the price labels are drawn on top of the cover.
            canvas.drawRect(0,0,satrtX-1,getHeight(),shelterPaint);
            drawYAxis(canvas);
        }
        drawLegend(canvas);



    }

    private void drawAxis(Canvas canvas) {
        // With a height of 500, startY is 400 and the plot runs up to stopY 60.
        startY = getHeight()-100;
        stopY = 60;
        satrtX = 80;
        //画纵坐标
        canvas.drawLine(satrtX,startY, satrtX, stopY, linePaint);
        //画X轴
        canvas.drawLine(satrtX,startY, getWidth(), startY, linePaint);


    }
    private void drawYAxis(Canvas canvas) {
        //Y轴每个刻度之间的间距
        int n = (startY - stopY-60)/6;
        //坐标与点之间的间距
        int offset = 0;
        Rect rect = new Rect();
        //画Y轴文字
        for(int i = 0;i < yDataList.size();i++){
            //获取文本的边界值
            textPaint.getTextBounds(dft.format(yDataList.get(i)), 0, dft.format(yDataList.get(i)).length(), rect);
            //获取文本的宽
            int w =  rect.width();
            // Label i sits i*n above startY-30, right-aligned 5px left of the axis; startY 400
            // gives n = 280/6 = 46 by integer division, so labels run from y 370 up to 94.
            canvas.drawText(dft.format(yDataList.get(i)),satrtX - w - 5, startY-30-i*n + offset, textPaint);
        }
    }
    private void getXaxis() {
        xAxisList.clear();
        Rect rect = new Rect();
        // Each label is right-aligned to end at satrtX+(i+1)*100; with satrtX 80 and a 60px-wide
        // label, label 0 starts at 120.
        for(int i =0;i< dateList.size();i++){
            //获取文本的边界值
            textPaint.getTextBounds(dateList.get(i), 0, dateList.get(i).length(), rect);
            //获取文本的宽
            int w =rect.width();
            //获取文本的高
            int h = rect.height();
            //记录 X轴文字的坐标
            xAxisList.add((float) (satrtX + i*100+100-w));
        }
    }
    //当前的y值对应y坐标的值
    private float getYAxis(double yData){
        //总共有6份
        double n = (startY - stopY-60)/6;
        //顶部刻度的y坐标
        double yStartY = startY-30 -6*n;
        // Fraction of the way from minPrice to maxPrice; getYTextData always leaves maxPrice above
        // minPrice.
        double preValue = (yData - minPrice)/(maxPrice - minPrice);
        // The ends snap to the bottom and top label positions, which use the same integer spacing
        // as drawYAxis; other values scale over the full span, e.g. startY 400 and a fraction of
        // 0.5 give 400 - 140 - 30 = 230.
        if(preValue == 0) return startY-30;
        else if(preValue == 1) return (float) yStartY;
        else return(float) (startY-preValue*(startY-stopY-60) -30);
    }
    private void drawXAxis(Canvas canvas) {

        Rect rect = new Rect();

        for(int i =0;i< dateList.size();i++){
            //获取文本的边界值
            textPaint.getTextBounds(dateList.get(i), 0, dateList.get(i).length(), rect);
            //获取文本的宽
            int w = rect.width();
            //获取文本的高
            int h = rect.height();
            //画X轴文字
            canvas.drawText(dateList.get(i),xAxisList.get(i)-offsetX,startY + h + 10, textPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        int[] wh =SystemUtil.getDrawTextWH(textPaint,mContext.getString(R.string.Price)+moneyLegend);

        // The price title with its currency sits above the top of the Y axis.
        canvas.drawText(mContext.getString(R.string.Price)+moneyLegend,80-wh[0]/2,stopY-(wh[1]/2),textPaint);
        // Two short strokes from (70, stopY+10) and (90, stopY+10) meet at the axis top to form an
        // arrowhead.
        canvas.drawLine(70, stopY+10, 80,stopY , linePaint);
        canvas.drawLine(90, stopY+10, 80,stopY , linePaint);

    }

    private void drawBrokenLine(Canvas canvas) {


        // One pass per series; the series index picks a colour first, then the first record's fuel
        // type overrides it through getIndex.
        for(int i=0;i<typeDateList.size();i++){
            linePaint.setColor(colorList.get(getPosition(i)));
            dottedPaint.setColor(colorList.get(getPosition(i)));
            // This local list is one date-sorted series and hides the field of date labels with
            // the same name.
            ArrayList<ZTB_FUEL> dateList = typeDateList.get(i);
            float avgPrice = 0;
            for(int i2 =0;i2<dateList.size();i2++){
                ZTB_FUEL fuel = dateList.get(i2);
                avgPrice+=fuel.getZFUELPRICE();
                if(i2==0){
                    linePaint.setColor(colorList.get(getPosition(getIndex(fuel))));
                    dottedPaint.setColor(colorList.get(getPosition(getIndex(fuel))));
                }
            }
            // The running sum is divided by the count, so prices 6.8 and 7.2 put the dashed
            // average line at 7.0.
            avgPrice = avgPrice/dateList.size();
            //画所有价格的平均值
            canvas.drawLine(satrtX, getYAxis(avgPrice), getWidth(), getYAxis(avgPrice), dottedPaint);
            if(dateList.size()>1){
            for(int i2 =0;i2<dateList.size()-1;i2++){
                //画对应的折线
                coordinatesX = getXCoordinates(dateList.get(i2))+30;
                coordinatesStopX = getXCoordinates(dateList.get(i2+1))+30;
                canvas.drawLine(coordinatesX,getYAxis(dateList.get(i2).getZFUELPRICE()), coordinatesStopX, getYAxis(dateList.get(i2+1).getZFUELPRICE()), linePaint);
                //画折线对应的折点

                canvas.drawCircle(coordinatesX,getYAxis(dateList.get(i2).getZFUELPRICE()),10,linePaint);
                canvas.drawCircle(coordinatesX,getYAxis(dateList.get(i2).getZFUELPRICE()),8,circlePaint);
                if(i2==dateList.size()-2){
                    canvas.drawCircle(coordinatesStopX,getYAxis(dateList.get(i2+1).getZFUELPRICE()),10,linePaint);
                    canvas.drawCircle(coordinatesStopX,getYAxis(dateList.get(i2+1).getZFUELPRICE()),8,circlePaint);
                }

            }
            }else if(dateList.size()==1){

                // A lone point gets a dashed line at its own price, drawn over the average line at
                // that same price.
                canvas.drawLine(satrtX, getYAxis(dateList.get(0).getZFUELPRICE()), getWidth(), getYAxis(dateList.get(0).getZFUELPRICE()), dottedPaint);
                coordinatesX = getXCoordinates(dateList.get(0))+30;
                canvas.drawCircle(coordinatesX,getYAxis(dateList.get(0).getZFUELPRICE()),10,linePaint);
                canvas.drawCircle(coordinatesX,getYAxis(dateList.get(0).getZFUELPRICE()),8,circlePaint);
            }
        }


        // Restores the axis colour, since the same paint draws the legend arrow next and the axes
        // on the following frame.
        linePaint.setColor(mContext.getResources().getColor(R.color.hometotalColor));

    }

    private int getIndex(ZTB_FUEL fuel) {
        // Returns the first dataList index whose fuel type matches, or 0 when none does.
        int position=0;
        for(int i=0;i<dataList.size();i++){
            if(dataList.get(i).getZREL_FUELTYPE() == fuel.getZREL_FUELTYPE()){
                position=i;
                break;
            }
        }
        return position;

    }

    //通过数据获取对应的x坐标
    private float getXCoordinates(ZTB_FUEL zykDate){
        // Because dateFuelList and xAxisList share indexes, a record's position picks its date
        // label's x; a record not matched by equals gets 0.
        for(int i =0;i<dateFuelList.size();i++){
            if(zykDate.equals(dateFuelList.get(i))){
                return xAxisList.get(i)-offsetX;
            }
        }
        return 0;
    }

    /*
    数据初始化
     */
    public void setData(HashMap<Integer, ArrayList<ZTB_FUEL>> priceListMap, ArrayList<ZTB_FUEL> allDataList,String money, boolean isGroup, int precision, ArrayList<ZTB_FUEL> alldataList) {
        // Sets the decimal places of the Y labels; any other precision keeps the previous format.
        if(precision==0){
            dft = new DecimalFormat("0");
        }else if(precision==1){
            dft = new DecimalFormat("0.0");
        }else if(precision==2){
            dft = new DecimalFormat("0.00");
        }else if(precision==3){
            dft = new DecimalFormat("0.000");
        }else if(precision==4){
            dft = new DecimalFormat("0.0000");
        }
        // Every list is recreated because getYTextData and getXTextData only append to yDataList
        // and dateList.
        typeDateList = new ArrayList<>();
        priceList = new ArrayList<>();
        //X轴文字坐标列表
        xAxisList = new ArrayList<Float>();
        //Y轴数据列表
        yDataList = new ArrayList();
        dateList = new ArrayList<>();
        dateFuelList = new ArrayList<>();
        dataList = new ArrayList<>();
        dataList.addAll(alldataList);
        moneyLegend = "("+money+")";
        offsetX = 0;
        // With no records the lists stay empty, and only the axes and legend get drawn.
        if(allDataList.size()>0){
            if(isGroup){
                // One series per map key, in the map's key order; each key's list is sorted in
                // place, so the caller's lists are reordered.
                for(Integer typeId:priceListMap.keySet()){

                    ArrayList<ZTB_FUEL> itemDateList = priceListMap.get(typeId);

                    Collections.sort(itemDateList, new Comparator<ZTB_FUEL>() {
                        public int compare(ZTB_FUEL o1, ZTB_FUEL o2) {
                            double offset = o2.getZFUELPRICE()-o1.getZFUELPRICE();
                            // A gap between 0 and 1 would truncate to 0 when cast, so it is
                            // reported as 1; negative gaps return -1, giving highest price first.
                            if(offset>0&&offset<1){
                                return 1;
                            }else if(offset<0){
                                return -1;
                            }
                            return (int) (o2.getZFUELPRICE()-o1.getZFUELPRICE());
                        }
                    });

                    // Copied before the date sort below reorders the same list.
                    ArrayList<ZTB_FUEL> priceData = new ArrayList<>();
                    priceData.addAll(itemDateList);

                    priceList.add(priceData);

                    Collections.sort(itemDateList, new Comparator<ZTB_FUEL>() {
                        public int compare(ZTB_FUEL o1, ZTB_FUEL o2) {
                            double offset = o1.getZDATE()-o2.getZDATE();
                            if(offset>0&&offset<1){
                                return 1;
                            }else if(offset<0){
                                return -1;
                            }
                            return (int) (o1.getZDATE()-o2.getZDATE());
                        }
                    });

                    ArrayList<ZTB_FUEL> dateData = new ArrayList<>();
                    dateData.addAll(itemDateList);
                    typeDateList.add(dateData);

                }
            }else{
                // Ungrouped, all records form one series, copied so that allDataList keeps its
                // order until getXTextData sorts it.
                ArrayList<ZTB_FUEL> itemDateList = new ArrayList<>();
                itemDateList.addAll(allDataList);
                Collections.sort(itemDateList, new Comparator<ZTB_FUEL>() {
                    public int compare(ZTB_FUEL o1, ZTB_FUEL o2) {
                        double offset = o2.getZFUELPRICE()-o1.getZFUELPRICE();
                        if(offset>0&&offset<1){
                            return 1;
                        }else if(offset<0){
                            return -1;
                        }
                        return (int) (o2.getZFUELPRICE()-o1.getZFUELPRICE());
                    }
                });

                ArrayList<ZTB_FUEL> priceData = new ArrayList<>();
                priceData.addAll(itemDateList);

                priceList.add(priceData);

                Collections.sort(itemDateList, new Comparator<ZTB_FUEL>() {
                    public int compare(ZTB_FUEL o1, ZTB_FUEL o2) {
                        double offset = o1.getZDATE()-o2.getZDATE();
                        if(offset>0&&offset<1){
                            return 1;
                        }else if(offset<0){
                            return -1;
                        }
                        return (int) (o1.getZDATE()-o2.getZDATE());
                    }
                });

                ArrayList<ZTB_FUEL> dateData = new ArrayList<>();
                dateData.addAll(itemDateList);
                typeDateList.add(dateData);

            }

            // The Y range needs priceList, which is complete only after the loop above.
            getYTextData();
            getXTextData(allDataList);

        }
        invalidate();

    }

    private void getYTextData() {
        for(int i =0;i<priceList.size();i++){
            ArrayList<ZTB_FUEL> dateList = priceList.get(i);
            if(i==0){
                // Each price list is sorted highest first, so its last element is the minimum and
                // its first the maximum.
                minPrice = dateList.get(dateList.size()-1).getZFUELPRICE();
                maxPrice = dateList.get(0).getZFUELPRICE();
            }else{
                if(dateList.get(dateList.size()-1).getZFUELPRICE()<minPrice)minPrice = dateList.get(dateList.size()-1).getZFUELPRICE();
                if(dateList.get(0).getZFUELPRICE()>maxPrice)maxPrice = dateList.get(0).getZFUELPRICE();

            }
        }

        // Equal prices such as all 7.0 give labels 6.0 to 12.0 in steps of 1, and the range is
        // then reset to those ends.
        if(maxPrice==minPrice){
            //最大值和最小值相等时，从最大值减一开始
            minPrice = maxPrice-1;
            //每个刻度依次加一
            for (int i = 0; i < 7; i++) {
                yDataList.add(minPrice);
                minPrice += 1;

            }
            minPrice =(double) Collections.min(yDataList);
            maxPrice  = (double)Collections.max(yDataList);
        }else{
            //把最大值和最小值之间分成6份
            double b = (maxPrice - minPrice) / 6;
            for (int i = 0; i < 7; i++) {
                if(i<6){
                    yDataList.add(minPrice+i*b);
                }else{
                    yDataList.add(maxPrice);

                }
            }
        }
    }

    private void getXTextData(ArrayList<ZTB_FUEL> allDataList) {
        dateFuelList.clear();

        // Sorts the caller's list in place, oldest first.
        Collections.sort(allDataList, new Comparator<ZTB_FUEL>() {
            public int compare(ZTB_FUEL o1, ZTB_FUEL o2) {
                double offset = o1.getZDATE()-o2.getZDATE();
                if(offset>0&&offset<1){
                    return 1;
                }else if(offset<0){
                    return -1;
                }
                return (int) (offset);
            }
        });

        dateFuelList.addAll(allDataList);
        for(int i =0;i<dateFuelList.size();i++){

            // Converts each stored date with StorageTime and formats it as a label at the same
            // index as its record.
            dateList.add(dateFormat.format(StorageTime.getTime(dateFuelList.get(i).getZDATE())));

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                //记住首次按下的x坐标
                firstx = event.getX();
                lastx = event.getX();
                // Claims the gesture so a scrolling parent does not take the horizontal drags.
                if(getParent()!=null)
                    getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging left gives a positive move: from x 500 to 470 adds 30 to offsetX and
                // shifts the chart left.
                int move = (int) (firstx-event.getX());
                offsetX += move;

                if(offsetX<=0){
                    offsetX =0;
                }
                firstx = event.getX();
                if(xAxisList!=null&&xAxisList.size()>0){
                    // Redraws only while the chart is scrolled and the last date label is still at
                    // least 300px inside the right edge; otherwise the parent may take over the
                    // gesture. offsetX keeps the added move either way.
                    if((xAxisList.get(xAxisList.size()-1)-offsetX>=getWidth()-300)&&offsetX>0){
                        invalidate();
                    }else {
                        if(getParent()!=null)
                            getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }else {
                    if(getParent()!=null)
                        getParent().requestDisallowInterceptTouchEvent(false);
                }



                break;
            case MotionEvent.ACTION_UP:

                break;
        }
        // Consumes every event so the view keeps receiving the rest of the gesture.
        return true;
    }
    /**
     * Keeps the first occurrence of each element by HashSet equality, rewrites the passed list in
     * place and returns it; the cast requires the list to be an ArrayList.
     */
    public ArrayList removeDuplicateWithOrder(List list) {
        Set set  = new HashSet();
        List newList = new ArrayList();
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            Object element = iter.next();
            if (set.add(element))
                newList.add(element);
        }
        list.clear();
        list.addAll(newList);
        return (ArrayList) list;
    }
    private int getPosition(int position) {
        // Wraps indexes past the ten colours, e.g. 12 becomes 2.
        if(position>=colorList.size()){
            int positions;
            return positions=position%colorList.size();
        }else {
            return position;
        }
    }

}
