/*
 * Draws a ring-shaped pie chart whose slices come from setData, with a formatted total and a short
 * caption in its hollow centre. setData copies the values, sums them into total, formats that sum
 * and calls invalidate; onDraw then sizes the chart from the view's shorter side and hands off to
 * drawPieChart. In type 0 each slice takes its colour from the ZTB_LOGBASE at the same index, so
 * setHomeData must have supplied a list at least as long as the data before that draw; other types
 * cycle through colorList by index. drawMoneyText fits the centre text to the inner disc,
 * shrinking the shared paint through getTextString when needed.
 */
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
import com.velrevio.autoexpense.entity.MySqliteOpenHelper;
import com.velrevio.autoexpense.entity.ZTB_LOGBASE;
import com.velrevio.autoexpense.entity.ZTB_OTHER;
import com.velrevio.autoexpense.entity.ZTB_OTHERTYPE;
import com.velrevio.autoexpense.utils.SystemUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CustomPiechart extends View {


    Paint circlePaint;
    Context mContext;

    int width;
    int height;
    int currentRadius;
    /**
     * Inset in pixels on each side of the pie, also subtracted when deriving the radius.
     */
    int marginWidth = 20;
    /**
     * Holds degrees, not radians: the start angle of the next slice, reset to -90 (twelve o'clock)
     * on every draw.
     */
    int currentRadian;

    /**
     * 0 after setData with position 0: slices are coloured by log type, the total is shown without
     * a unit and the caption becomes the unit in parentheses; 1 otherwise.
     */
    int currentType;

    String moneyUnit = "$";

    String allText = "";
    String stringTotal = "";

    double total;
    List<Double> dataList;
    ArrayList<ZTB_LOGBASE> ztbLogbaseArrayList;
    ArrayList<ZTB_OTHERTYPE> ztbOthertypeArrayList;

    /**
     * Indices 0 to 2 serve log types 0 to 2, other types use ZICONINDEX plus 3, and non-type-0
     * slices wrap by index through getPosition.
     */
    ArrayList<Integer> colorList = new ArrayList<Integer>(Arrays.asList(
            Color.rgb(248,191,98),
            Color.rgb(169,101,238),
            Color.rgb(127,234,198),
            Color.rgb(101,153,239),
            Color.rgb(214,114,234),
            Color.rgb(94,217,217),

            Color.rgb(232,79,101),
            Color.rgb(122,211,71),
            Color.rgb(235,132,80),
            Color.rgb(159,146,127),
            Color.rgb(121,125,234),
            Color.rgb(252,99,124),

            Color.rgb(176,90,238),
            Color.rgb(164,232,84),
            Color.rgb(96,204,226),
            Color.rgb(248,218,108),
            Color.rgb(99,231,186),
            Color.rgb(123,198,236)
    ));


    public CustomPiechart(Context context) {
        this(context, null);
    }

    public CustomPiechart(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomPiechart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CustomPiechart(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr,defStyleRes);
        this.mContext = context;
        circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        dataList = new ArrayList<>();
        allText = mContext.getString(R.string.Total);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: a 400x300 view gives height 300, width 280 and radius (300-40)/2 = 130, so the
        // arc box spans x 20 to 280, a 260 px diameter centred at x = height/2.
        height = getHeight() > getWidth() ? getWidth() : getHeight();
        width = height - marginWidth;
        currentRadius = (height - 2 * marginWidth) / 2;

        drawPieChart(canvas);
    }

    private void drawPieChart(Canvas canvas){
        currentRadian = -90;
        if(dataList.size() > 0){
            if(currentType == 0){
                for (int i = 0; i < dataList.size(); i++) {
                    // Each sweep is rounded up, so values 1 and 6 (total 7) give 52 and 309
                    // degrees, and the last slice overlaps the first; when total is 0 every slice
                    // sweeps the full circle over the one before.
                    int sweepAngle = (int) Math.ceil(total > 0 ? dataList.get(i)/total*360 : 360);

                    ZTB_LOGBASE ztb_logbase = ztbLogbaseArrayList.get(i);
                    // Type 3 entries are cast to ZTB_OTHER and coloured through the other type
                    // whose primary key matches; with no match, or an unlisted type, the paint
                    // keeps the previous slice's colour.
                    if(ztb_logbase.getZlOG_TYPE() == 3){
                        int realtionship = ((ZTB_OTHER) ztb_logbase).getZREL_OTHERTYPE();
                        for(int j = 0; j < ztbOthertypeArrayList.size(); j++){
                            ZTB_OTHERTYPE ztb_othertype = ztbOthertypeArrayList.get(j);
                            if(ztb_othertype.getZ_PK() == realtionship){
                                // other types use the colors after the three fixed log types
                                int color = ztb_othertype.getZICONINDEX() + 3;
                                circlePaint.setColor(colorList.get(color));
                                break;
                            }
                        }
                    }else if(ztb_logbase.getZlOG_TYPE() == 0){
                        circlePaint.setColor(colorList.get(0));
                    }else if(ztb_logbase.getZlOG_TYPE() == 1){
                        circlePaint.setColor(colorList.get(1));
                    }else if(ztb_logbase.getZlOG_TYPE() == 2){
                        circlePaint.setColor(colorList.get(2));
                    }

                    canvas.drawArc(new RectF(marginWidth, getHeight()/2-currentRadius,
                            width, getHeight()/2 + currentRadius), currentRadian, sweepAngle, true, circlePaint);
                    currentRadian += sweepAngle;
                }
            }else {
                for (int i = 0; i < dataList.size(); i++) {
                    int sweepAngle = (int) Math.ceil(total > 0 ? dataList.get(i)/total*360 : 360);
                    circlePaint.setColor(colorList.get(getPosition(i)));

                    canvas.drawArc(new RectF(marginWidth, getHeight()/2-currentRadius,
                            width, getHeight()/2 + currentRadius), currentRadian, sweepAngle, true, circlePaint);
                    currentRadian += sweepAngle;
                }
            }

        }else {
            // With no data a single full circle in colorPie is drawn as an empty chart.
            circlePaint.setColor(mContext.getResources().getColor(R.color.colorPie));
            canvas.drawArc(new RectF(marginWidth, getHeight()/2-currentRadius,
                    width, getHeight()/2 + currentRadius), currentRadian, 360, true, circlePaint);
        }
        // Two discs at 75% and 65% of the radius turn the pie into a ring with a
        // foreground-coloured band and a white centre.
        circlePaint.setColor(mContext.getResources().getColor(R.color.foreground));
        canvas.drawCircle(height/2, getHeight()/2, (float) (currentRadius * 0.75), circlePaint);
        circlePaint.setColor(Color.WHITE);
        canvas.drawCircle(height/2, getHeight()/2, (float) (currentRadius * 0.65), circlePaint);

        circlePaint.setColor(mContext.getResources().getColor(R.color.colorSetText));
        if(currentType == 0){
            // Text is 40% of the inner radius for type 0 and 25% for other types, whose text
            // carries the money unit prefix.
            circlePaint.setTextSize((float) ((currentRadius*0.65)*0.4));
        }else {
            circlePaint.setTextSize((float) ((currentRadius*0.65)*0.25));
        }

        String moneyText = moneyUnit + stringTotal;
        // The amount's measured height is returned so the caption can be placed that many pixels
        // plus 10 above it.
        int margin = drawMoneyText(canvas, currentType == 0 ? stringTotal : moneyText, 0, false);
        drawMoneyText(canvas, allText, -margin - 10, true);
    }

    /**
     * Fits text into the inner diameter, 2 x 0.65 x radius. The caption is cut one character at a
     * time with "..." appended until it fits, and is drawn uncut if no cut fits; the amount goes
     * through getTextString, which may shrink the paint. The height returned is from the text as
     * passed in, measured before any shrinking.
     */
    private int drawMoneyText(Canvas canvas, String text, int ypadding, boolean isAllText){
        String textString = text;
        Rect rect = new Rect();
        circlePaint.getTextBounds(text, 0, text.length(), rect);
        int textWidth = rect.width();
        int textHeight = rect.height();
        if(textWidth >= (currentRadius*0.65)*2){
            int allLContent = text.length()-1;
            if(isAllText){
                for(int i = allLContent; i > 0; i--){
                    String candidate = text.substring(0, i) + "...";
                    circlePaint.getTextBounds(candidate, 0, candidate.length(), rect);
                    textWidth = rect.width();
                    if(textWidth < (currentRadius*0.65)*2){
                        textString = candidate;
                        break;
                    }
                }
            }else {
                textString = getTextString(text);
            }
        }
        circlePaint.getTextBounds(textString, 0, textString.length(), rect);
        textWidth = rect.width();
        // Centred horizontally on height/2, with the baseline 20% of the inner radius below the
        // centre; a negative ypadding moves it up.
        canvas.drawText(textString, height/2 - textWidth/2, (float) (getHeight()/2 + currentRadius*0.65*0.2) + ypadding, circlePaint);
        return textHeight;
    }

    /**
     * Splits on '.' and strips commas from the integer part; once that part reaches the length
     * limit, its first nine characters are rounded and "..." is added. It then steps the text size
     * down from the current size until the result fits. The reduced size stays on circlePaint, so
     * the caption drawn next uses it too. If nothing fits even at size 2, the full text is
     * returned at that size.
     */
    private String getTextString(String text){
        Rect rect = new Rect();
        circlePaint.getTextBounds(text, 0, text.length(), rect);
        int textWidth = rect.width();
        int textHeight = rect.height();

        String[] textArray = text.split("\\.");
        float textSize = circlePaint.getTextSize();;
        if(textArray.length == 2 ){
            // 小数
            String newValue = textArray[0];
            String tempNewValue = newValue.replace(",", "");
            // The decimal branch cuts at nine or more characters while the whole-number branch
            // cuts only beyond nine; a unit prefix such as "$" is not stripped and counts towards
            // the length.
            if(tempNewValue.length() >= 9){
                String substring = tempNewValue.substring(0, 9);
                substring = SystemUtil.roundToScale(substring, 0) + "...";
                for (int i = (int) textSize; i > 1; i--){
                    circlePaint.setTextSize(i);
                    circlePaint.getTextBounds(substring, 0, substring.length(), rect);
                    textWidth = rect.width();
                    if(textWidth < (currentRadius*0.65)*2){
                        return substring;
                    }
                }
                return text;
            }else {
                for (int i = (int) textSize; i > 1; i--){
                    circlePaint.setTextSize(i);
                    circlePaint.getTextBounds(text, 0, text.length(), rect);
                    textWidth = rect.width();
                    if(textWidth < (currentRadius*0.65)*2){
                        return text;
                    }
                }
                return text;
            }
        }else {
            //整数
            String newValue = text.replace(",", "");
            // Example: "1,234,567,890" becomes "1234567890", ten characters, so "123456789" is
            // rounded and drawn with "...".
            if(newValue.length() > 9){
                String substring = newValue.substring(0, 9);
                substring = SystemUtil.roundToScale(substring, 0) + "...";
                for (int i = (int) textSize; i > 1; i--){
                    circlePaint.setTextSize(i);
                    circlePaint.getTextBounds(substring, 0, substring.length(), rect);
                    textWidth = rect.width();
                    if(textWidth < (currentRadius*0.65)*2){
                        return substring;
                    }
                }
                return text;
            }else {
                for (int i = (int) textSize; i > 1; i--){
                    circlePaint.setTextSize(i);
                    circlePaint.getTextBounds(text, 0, text.length(), rect);
                    textWidth = rect.width();
                    if(textWidth < (currentRadius*0.65)*2){
                        return text;
                    }
                }
                return text;
            }
        }
    }

    /**
     * Copies the log entries and loads the other-type rows from the database; both lists are read
     * only by type-0 drawing.
     */
    public void setHomeData(ArrayList<ZTB_LOGBASE> ztb_logbases, MySqliteOpenHelper mySqliteOpenHelper){
        this.ztbLogbaseArrayList = new ArrayList<>();
        this.ztbLogbaseArrayList.addAll(ztb_logbases);
        this.ztbOthertypeArrayList = mySqliteOpenHelper.queryZTB_OTHERTYPE();
    }

    /**
     * Replaces the slice values, sums them into total and formats that sum with decimalDigits
     * places; invalidate schedules the redraw that uses the new state.
     */
    public void setData(List<Double> list, String moneyUnit, int decimalDigits, int currentPosition){
        dataList.clear();
        dataList.addAll(list);
        this.moneyUnit = moneyUnit;
        if(currentPosition == 0){
            allText = "("+moneyUnit+")";
            this.currentType = 0;
        }else {
            this.currentType = 1;
        }
        total = 0d;
        for(int i = 0; i < dataList.size(); i++){
            total += dataList.get(i);
        }
        stringTotal = SystemUtil.roundToScale(String.valueOf(total), decimalDigits);
        invalidate();
    }

    /**
     * Wraps indices past the list end, so with 18 colours slice 20 uses colour 2.
     */
    private int getPosition(int position){
        if(position >= colorList.size()){
            return position % colorList.size();
        }
        return position;
    }

}
