/*
 * Stand-in for the StickyDecoration library's PowerfulStickyDecoration (com.gavin.com.library), used because that
 * library is not served. Own code written from the app's calls: a RecyclerView.ItemDecoration for a vertical list
 * that leaves groupHeight above the first row of each group and draws there the view the PowerGroupListener makes
 * for the group (asked with the group's first adapter position). The header of the group at the top of the list
 * stays stuck there until the next group's header pushes it up. A tap on a header reports the group's first
 * position to the OnGroupClickListener. With the cache on, a header view is made once per group and kept until
 * notifyRedraw replaces it, clearCache drops all, or another group name comes to that position.
 */
package com.gavin.com.library;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

import com.gavin.com.library.listener.OnGroupClickListener;
import com.gavin.com.library.listener.PowerGroupListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PowerfulStickyDecoration extends RecyclerView.ItemDecoration {
    private final PowerGroupListener groupListener;
    private final int groupHeight;
    private final boolean cacheEnable;
    private final OnGroupClickListener clickListener;

    /** Header views by the group's first position, with the group name they were made for. */
    private final Map<Integer, View> viewCache = new HashMap<>();
    private final Map<Integer, String> cachedNames = new HashMap<>();
    /** Where headers were drawn last, for taps: rects and the group's first position. */
    private final List<Rect> headerRects = new ArrayList<>();
    private final List<Integer> headerPositions = new ArrayList<>();
    private RecyclerView touchParent;

    private PowerfulStickyDecoration(Builder builder) {
        groupListener = builder.groupListener;
        groupHeight = builder.groupHeight;
        cacheEnable = builder.cacheEnable;
        clickListener = builder.clickListener;
    }

    public static class Builder {
        private final PowerGroupListener groupListener;
        private int groupHeight = 120;
        private boolean cacheEnable = true;
        private OnGroupClickListener clickListener;

        private Builder(PowerGroupListener groupListener) {
            this.groupListener = groupListener;
        }

        public static Builder init(PowerGroupListener groupListener) {
            return new Builder(groupListener);
        }

        public Builder setGroupHeight(int groupHeight) {
            this.groupHeight = groupHeight;
            return this;
        }

        public Builder setCacheEnable(boolean cacheEnable) {
            this.cacheEnable = cacheEnable;
            return this;
        }

        public Builder setOnClickListener(OnGroupClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public PowerfulStickyDecoration build() {
            return new PowerfulStickyDecoration(this);
        }
    }

    /** Shows the given view as the header of the group whose first position is given. */
    public void notifyRedraw(RecyclerView recyclerView, View view, int position) {
        int first = groupStart(position);
        viewCache.put(first, view);
        cachedNames.put(first, groupListener.getGroupName(first));
        recyclerView.invalidate();
    }

    public void clearCache() {
        viewCache.clear();
        cachedNames.clear();
    }

    private String nameAt(int position) {
        return position < 0 ? null : groupListener.getGroupName(position);
    }

    private boolean isGroupStart(int position) {
        String name = nameAt(position);
        return name != null && (position == 0 || !name.equals(nameAt(position - 1)));
    }

    private int groupStart(int position) {
        String name = nameAt(position);
        while (name != null && position > 0 && name.equals(nameAt(position - 1))) {
            position--;
        }
        return position;
    }

    private View headerView(int first) {
        String name = nameAt(first);
        View view = viewCache.get(first);
        if (cacheEnable && view != null && name != null && name.equals(cachedNames.get(first))) {
            return view;
        }
        view = groupListener.getGroupView(first);
        if (cacheEnable && view != null) {
            viewCache.put(first, view);
            cachedNames.put(first, name);
        }
        return view;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position != RecyclerView.NO_POSITION && isGroupStart(position)) {
            outRect.top = groupHeight;
        } else {
            outRect.top = 0;
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        attachTouch(parent);
        headerRects.clear();
        headerPositions.clear();
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int top = parent.getPaddingTop();
        int stickyPosition = RecyclerView.NO_POSITION;
        int stickyTop = top;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position == RecyclerView.NO_POSITION || nameAt(position) == null) {
                continue;
            }
            int headerTop = child.getTop() - groupHeight;
            if (stickyPosition == RecyclerView.NO_POSITION) {
                // the first row shown: its group's header sticks to the top
                stickyPosition = groupStart(position);
                if (isGroupStart(position)) {
                    stickyTop = Math.max(top, headerTop);
                }
            } else if (isGroupStart(position)) {
                // the next group's header pushes the stuck one up
                stickyTop = Math.min(stickyTop, headerTop - groupHeight);
                drawHeader(c, position, left, headerTop, right);
            }
        }
        if (stickyPosition != RecyclerView.NO_POSITION) {
            drawHeader(c, stickyPosition, left, stickyTop, right);
        }
    }

    private void drawHeader(Canvas c, int first, int left, int top, int right) {
        View view = headerView(first);
        if (view == null) {
            return;
        }
        int width = right - left;
        if (view.getWidth() != width || view.getHeight() != groupHeight || view.isLayoutRequested()) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(groupHeight, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, groupHeight);
        }
        c.save();
        c.translate(left, top);
        c.clipRect(0, 0, width, groupHeight);
        view.draw(c);
        c.restore();
        // the last drawn (stuck) header lies on top, so it is looked up first
        headerRects.add(0, new Rect(left, top, right, top + groupHeight));
        headerPositions.add(0, first);
    }

    private void attachTouch(RecyclerView parent) {
        if (clickListener == null || touchParent == parent) {
            return;
        }
        touchParent = parent;
        final int touchSlop = ViewConfiguration.get(parent.getContext()).getScaledTouchSlop();
        parent.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            private int downPosition = RecyclerView.NO_POSITION;
            private float downX;
            private float downY;

            @Override
            public boolean onInterceptTouchEvent(final RecyclerView rv, MotionEvent e) {
                if (!isAttachedTo(rv)) {
                    // this decoration was removed from the list: its click handling goes with it
                    final RecyclerView.OnItemTouchListener self = this;
                    rv.post(new Runnable() {
                        @Override
                        public void run() {
                            rv.removeOnItemTouchListener(self);
                        }
                    });
                    return false;
                }
                switch (e.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downPosition = headerAt(e.getX(), e.getY());
                        downX = e.getX();
                        downY = e.getY();
                        return false;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.abs(e.getX() - downX) > touchSlop || Math.abs(e.getY() - downY) > touchSlop) {
                            downPosition = RecyclerView.NO_POSITION;
                        }
                        return false;
                    case MotionEvent.ACTION_UP:
                        int position = downPosition;
                        downPosition = RecyclerView.NO_POSITION;
                        if (position != RecyclerView.NO_POSITION && position == headerAt(e.getX(), e.getY())) {
                            View view = headerView(position);
                            clickListener.onClick(position, view == null ? View.NO_ID : view.getId());
                            return true;
                        }
                        return false;
                    default:
                        downPosition = RecyclerView.NO_POSITION;
                        return false;
                }
            }
        });
    }

    private boolean isAttachedTo(RecyclerView rv) {
        for (int i = 0; i < rv.getItemDecorationCount(); i++) {
            if (rv.getItemDecorationAt(i) == this) {
                return true;
            }
        }
        return false;
    }

    /** The first position of the group whose header was drawn at (x, y), or NO_POSITION. */
    private int headerAt(float x, float y) {
        for (int i = 0; i < headerRects.size(); i++) {
            if (headerRects.get(i).contains((int) x, (int) y)) {
                return headerPositions.get(i);
            }
        }
        return RecyclerView.NO_POSITION;
    }
}
