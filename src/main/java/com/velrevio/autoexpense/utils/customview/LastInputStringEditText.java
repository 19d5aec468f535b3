/*
 * Edit box that right-aligns its text and moves the cursor to the end whenever it lands at the
 * start, while still letting a focused user place it elsewhere.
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
 * 自定义el编辑框，指针在开头时移到文末
 */
public class LastInputStringEditText extends AppCompatEditText {

    public LastInputStringEditText(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.editTextStyle);
    }

    public LastInputStringEditText(Context context) {
        this(context, null);
    }

    public LastInputStringEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setSelection(getText().length());
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        // When the box is enabled and focused, a cursor at position 0 jumps to the end, and any
        // other selection collapses to its end point: selecting 2 to 5 leaves the cursor at 5.
        // Without focus, the cursor goes to the end.
        if (isEnabled() && hasFocus() && hasFocusable()) {
            if (selStart == 0) {
                setSelection(getText().length());
            } else {
                setSelection(selEnd);
            }
        } else {
            setSelection(getText().length());
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        // Direction is RTL only while the text is empty, and the content stays right-aligned
        // either way.
        if (TextUtils.isEmpty(text.toString())) {
            setTextDirection(View.TEXT_DIRECTION_RTL);
        } else {
            setTextDirection(View.TEXT_DIRECTION_LTR);
        }
    }
}
