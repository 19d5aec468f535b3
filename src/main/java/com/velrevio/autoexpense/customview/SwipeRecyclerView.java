package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

/**
 * The swipe-menu list with a "touch delete" mode. With touchDelete on, a finger swipe no longer opens a row's
 * delete menu: it opens only from code (smoothOpenRightMenu, called by a row's remove button), so rows without a
 * remove button (system types, the last car) cannot be deleted. A touch outside the open row closes the menu.
 */
public class SwipeRecyclerView extends com.yanzhenjie.recyclerview.SwipeRecyclerView {
    private boolean touchDelete;

    public SwipeRecyclerView(Context context) {
        this(context, null);
    }

    public SwipeRecyclerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwipeRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public boolean isTouchDelete() {
        return touchDelete;
    }

    public void setTouchDelete(boolean touchDelete) {
        this.touchDelete = touchDelete;
        setSwipeItemMenuEnabled(!touchDelete);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (touchDelete && e.getActionMasked() == MotionEvent.ACTION_DOWN
                && mOldSwipedLayout != null && mOldSwipedLayout.isMenuOpen()
                && !holdsOpenMenu(findChildViewUnder(e.getX(), e.getY()))) {
            smoothCloseMenu();
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }

    /** Whether the row view is, or holds, the row whose menu is open. */
    private boolean holdsOpenMenu(View row) {
        if (row == null) {
            return false;
        }
        View view = mOldSwipedLayout;
        while (view != null && view != this) {
            if (view == row) {
                return true;
            }
            ViewParent parent = view.getParent();
            view = parent instanceof View ? (View) parent : null;
        }
        return false;
    }
}
