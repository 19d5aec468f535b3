package com.velrevio.autoexpense.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velrevio.autoexpense.R;

/**
 * Number keypad for the passcode screens: rows 1-2-3, 4-5-6, 7-8-9 and a last row with an empty
 * cell, 0 and Delete. A digit key hands its digit to the listener, the Delete key asks it to
 * remove the last one.
 */
public class NumberKeyboardView extends LinearLayout {
    private static final String[] KEYS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", ""};
    private static final int BLANK = 9, DELETE = 11;
    private OnNumberClickListener onNumberClickListener;

    public NumberKeyboardView(Context context) {
        this(context, null);
    }

    public NumberKeyboardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        int rowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 56, getResources().getDisplayMetrics());
        LinearLayout row = null;
        for (int i = 0; i < KEYS.length; i++) {
            if (i % 3 == 0) {
                row = new LinearLayout(context);
                row.setOrientation(HORIZONTAL);
                addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, rowHeight));
            }
            TextView key = new TextView(context);
            key.setGravity(Gravity.CENTER);
            key.setTextColor(0xFF333333);
            key.setTextSize(TypedValue.COMPLEX_UNIT_SP, i == DELETE ? 16 : 24);
            key.setText(i == DELETE ? context.getString(R.string.Delete) : KEYS[i]);
            if (i != BLANK) {
                final int index = i;
                key.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onNumberClickListener == null) {
                            return;
                        }
                        if (index == DELETE) {
                            onNumberClickListener.onNumberDelete();
                        } else {
                            onNumberClickListener.onNumberReturn(KEYS[index]);
                        }
                    }
                });
            }
            row.addView(key, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
    }

    public void setOnNumberClickListener(OnNumberClickListener onNumberClickListener) {
        this.onNumberClickListener = onNumberClickListener;
    }

    public interface OnNumberClickListener {
        void onNumberReturn(String number);

        void onNumberDelete();
    }
}
