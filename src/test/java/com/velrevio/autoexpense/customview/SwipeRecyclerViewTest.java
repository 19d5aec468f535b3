/*
 * Builds a SwipeRecyclerView of three 100-pixel rows in touch-delete mode, each row with one
 * 200-pixel right menu item. A leftward finger drag across the first row must leave its menu
 * closed. Opening the same menu through smoothOpenRightMenu must succeed once the scroll animation
 * has run and been drawn.
 */
package com.velrevio.autoexpense.customview;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeMenuLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** In touch-delete mode a row's delete menu opens from its remove button only, not by a finger swipe. */
@RunWith(RobolectricTestRunner.class)
public class SwipeRecyclerViewTest {
    @Test
    public void swipeDoesNotOpenTheDeleteMenuInTouchDeleteMode() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SwipeRecyclerView list = new SwipeRecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setSwipeMenuCreator((leftMenu, rightMenu, viewType) ->
                rightMenu.addMenuItem(new SwipeMenuItem(activity).setText("Delete").setWidth(200).setHeight(100)));
        list.setTouchDelete(true);
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView row = new TextView(parent.getContext());
                row.setText("row");
                row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return 3;
            }
        });
        activity.setContentView(list, new ViewGroup.LayoutParams(600, 600));
        // Runs the pending layout so that rows exist before getChildAt(0).
        ShadowLooper.idleMainLooper();
        // With a menu creator set, each row is wrapped in a SwipeMenuLayout, which reports the
        // menu state.
        SwipeMenuLayout row = (SwipeMenuLayout) list.getChildAt(0);

        long t = SystemClock.uptimeMillis();
        // The drag starts at x 500, y 50, which is inside the first row because rows are 100
        // pixels tall.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 500, 50, 0));
        // Eight moves of 50 pixels, 20 ms apart, go from x 450 to 100: a 400-pixel drag, twice the
        // 200-pixel menu width.
        for (int x = 450; x >= 100; x -= 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t += 20, MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 50, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(row.isMenuOpen());

        // Position 0 is the same row the drag targeted.
        list.smoothOpenRightMenu(0);
        // One second of main-looper time lets the smooth open run its course.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.draw(new Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888))); // the menu scrolls while drawn
        assertTrue(row.isMenuOpen());
    }
}
