/*
 * Edit box that keeps the cursor pinned to the end of its text and right-aligns its content,
 * switching text direction depending on whether the box is empty.
 */
package com.velrevio.autoexpense.utils.customview;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.velrevio.autoexpense.R;

/**
 * 自定义el编辑框，指针一直在文末
 */
public class LastInputEditText extends AppCompatEditText {

    public LastInputEditText(Context context, AttributeSet attrs) {
        // Uses the theme's editTextStyle attribute as the default style.
        this(context, attrs, R.attr.editTextStyle);
    }

    public LastInputEditText(Context context) {
        this(context, null);
    }

    public LastInputEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Starts with the cursor after any initial text.
        setSelection(getText().length());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // Every branch moves the cursor to the end, so a tap or drag never leaves the cursor or a
        // range selection in the middle of the text.
        if (isEnabled() && hasFocus() && hasFocusable()) {
            if (selStart == 0) {
                setSelection(getText().length());
            } else {
                setSelection(getText().length());
            }
        } else {
            setSelection(getText().length());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Empty text uses RTL direction and any other text uses LTR; in both cases the content
        // stays right-aligned and vertically centred.
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        if (TextUtils.isEmpty(text.toString())) {
            setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }
}
