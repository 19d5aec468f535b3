/*
 * Stand-in for the loopView library's LoopView (com.weigan:loopView), used because that library is not served.
 * Own code written from the app's calls: a wheel picker that draws its items in rows with the selected one in the
 * centre (between two lines, in paintCenterText; the others in paintOuterText). A drag or fling scrolls the wheel,
 * a tap above or below the centre moves that many rows; when the wheel settles on a row the listener is told.
 * Setting the position from code (setCurrentPosition, setInitPosition) does not call the listener.
 * The paint fields keep the names paintCenterText and paintOuterText: PassCodeActivity replaces them by reflection.
 */
package com.weigan.loopview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

public class LoopView extends View {
    private static final int VISIBLE_ROWS = 7;
    private static final float ROW_HEIGHT_PER_TEXT_SIZE = 2.0f;

    private Paint paintCenterText;
    private Paint paintOuterText;
    private final Paint paintIndicator;

    private List<String> items = new ArrayList<>();
    private boolean loop = true;
    private int selectedItem;
    private float textSize;
    private OnItemSelectedListener listener;

    /** Rows scrolled away from selectedItem, in pixels (positive: towards later items). */
    private float offset;
    private final OverScroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private final int minFlingVelocity;
    private float lastY;
    private float downY;
    private boolean dragging;
    private static final int IDLE = 0, FLINGING = 1, SETTLING = 2;
    private int scrollState = IDLE;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paintOuterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintOuterText.setColor(0xFFAFAFAF);
        paintCenterText = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintCenterText.setColor(0xFF313131);
        paintIndicator = new Paint(Paint.ANTI_ALIAS_FLAG);
        paintIndicator.setColor(0xFFC5C5C5);
        scroller = new OverScroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        setTextSize(16f);
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        stopScrolling();
        selectedItem = clampOrWrap(selectedItem);
        requestLayout();
        invalidate();
    }

    /** The text size in sp. */
    public void setTextSize(float size) {
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
        paintCenterText.setTextSize(textSize);
        paintOuterText.setTextSize(textSize);
        requestLayout();
        invalidate();
    }

    public void setNotLoop() {
        loop = false;
        selectedItem = clampOrWrap(selectedItem);
        invalidate();
    }

    public void setCurrentPosition(int position) {
        stopScrolling();
        selectedItem = clampOrWrap(position);
        invalidate();
    }

    public void setInitPosition(int position) {
        setCurrentPosition(position);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public int getSelectedItem() {
        return selectedItem;
    }

    private int rowHeight() {
        return Math.max(1, Math.round(textSize * ROW_HEIGHT_PER_TEXT_SIZE));
    }

    private int clampOrWrap(int index) {
        int size = items.size();
        if (size == 0) {
            return 0;
        }
        if (loop) {
            return ((index % size) + size) % size;
        }
        return Math.max(0, Math.min(size - 1, index));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int wanted = rowHeight() * VISIBLE_ROWS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = items.size();
        int rowHeight = rowHeight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float lineTop = centerY - rowHeight / 2f;
        float lineBottom = centerY + rowHeight / 2f;
        canvas.drawLine(0, lineTop, getWidth(), lineTop, paintIndicator);
        canvas.drawLine(0, lineBottom, getWidth(), lineBottom, paintIndicator);
        if (size == 0) {
            return;
        }
        float position = selectedItem + offset / rowHeight;
        int rowsEachSide = getHeight() / rowHeight / 2 + 2;
        int first = (int) Math.floor(position) - rowsEachSide;
        int last = (int) Math.ceil(position) + rowsEachSide;
        for (int row = first; row <= last; row++) {
            if (!loop && (row < 0 || row >= size)) {
                continue;
            }
            String text = items.get(clampOrWrap(row));
            if (text == null) {
                continue;
            }
            float rowCenter = centerY + (row - position) * rowHeight;
            boolean centre = Math.abs(rowCenter - centerY) < rowHeight / 2f;
            Paint paint = centre ? paintCenterText : paintOuterText;
            Paint.FontMetrics metrics = paint.getFontMetrics();
            float baseline = rowCenter - (metrics.ascent + metrics.descent) / 2f;
            float x = (getWidth() - paint.measureText(text)) / 2f;
            canvas.drawText(text, x, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (items.isEmpty()) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                scrollState = IDLE;
                downY = event.getY();
                lastY = downY;
                dragging = false;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    offset = limitOffset(offset + lastY - event.getY());
                    invalidate();
                }
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    velocityTracker.computeCurrentVelocity(1000);
                    float velocity = -velocityTracker.getYVelocity();
                    if (Math.abs(velocity) > minFlingVelocity) {
                        fling((int) velocity);
                    } else {
                        settleAt(Math.round(offset / rowHeight()));
                    }
                } else {
                    float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
                    settleAt(Math.round((event.getY() - centerY) / rowHeight()));
                }
                recycleVelocityTracker();
                return true;
            case MotionEvent.ACTION_CANCEL:
                settleAt(Math.round(offset / rowHeight()));
                recycleVelocityTracker();
                return true;
            default:
                return true;
        }
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /** Without looping the wheel stops at the first and the last item. */
    private float limitOffset(float value) {
        if (loop) {
            return value;
        }
        int rowHeight = rowHeight();
        return Math.max(-selectedItem * rowHeight, Math.min((items.size() - 1 - selectedItem) * rowHeight, value));
    }

    private void fling(int velocity) {
        int min = loop ? Integer.MIN_VALUE / 2 : -selectedItem * rowHeight();
        int max = loop ? Integer.MAX_VALUE / 2 : (items.size() - 1 - selectedItem) * rowHeight();
        scrollState = FLINGING;
        scroller.fling(0, Math.round(offset), 0, velocity, 0, 0, min, max);
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
    }

    /** Scrolls to the row that many rows from the selected one, then selects it. */
    private void settleAt(int rows) {
        float target = limitOffset(rows * rowHeight());
        scrollState = SETTLING;
        scroller.startScroll(0, Math.round(offset), 0, Math.round(target - offset), 200);
        removeCallbacks(animationStep);
        postOnAnimation(animationStep);
    }

    /** Moves the wheel one animation frame on, until the scroller is done; then settles or selects. */
    private final Runnable animationStep = new Runnable() {
        @Override
        public void run() {
            if (scrollState == IDLE) {
                return;
            }
            if (scroller.computeScrollOffset()) {
                offset = scroller.getCurrY();
                invalidate();
                if (!scroller.isFinished()) {
                    postOnAnimation(this);
                    return;
                }
            }
            if (scrollState == FLINGING) {
                settleAt(Math.round(offset / rowHeight()));
            } else {
                scrollState = IDLE;
                selectedItem = clampOrWrap(selectedItem + Math.round(offset / rowHeight()));
                offset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(selectedItem);
                }
            }
        }
    };

    private void stopScrolling() {
        scroller.forceFinished(true);
        scrollState = IDLE;
        offset = 0;
    }
}
