package com.velrevio.autoexpense.utils.keyboardutil

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.widget.FrameLayout

/**
 * adjustResize does not resize a full-screen (translucent status bar) window when the keyboard
 * shows: this sizes the content view to the part of the window the keyboard leaves visible,
 * plus the given offset (the height the content reaches above the visible frame, e.g. the status bar).
 */
class KeyBoardListener private constructor(private val activity: Activity, private val offset: Int) {
    private lateinit var childOfContent: View
    private var usableHeightPrevious = 0

    fun init() {
        // Without a content child nothing is registered, and this instance never resizes.
        childOfContent = activity.findViewById<FrameLayout>(android.R.id.content)?.getChildAt(0) ?: return
        childOfContent.viewTreeObserver.addOnGlobalLayoutListener { resizeChildOfContent() }
    }

    private fun resizeChildOfContent() {
        val usableHeightNow = computeUsableHeight()
        // Only a changed height is acted on, since requestLayout triggers another global layout
        // pass.
        if (usableHeightNow != usableHeightPrevious) {
            val params = childOfContent.layoutParams
            val heightSansKeyboard = childOfContent.rootView.height
            val keyboardHeight = heightSansKeyboard - usableHeightNow
            // Counts as a keyboard when more than a quarter of the root is hidden. Example: root
            // 2000 and visible 1200 give 800 > 500, so the height becomes 1200 + offset.
            params.height = if (keyboardHeight > heightSansKeyboard / 4) {
                usableHeightNow + offset
            } else {
                FrameLayout.LayoutParams.MATCH_PARENT
            }
            childOfContent.requestLayout()
            usableHeightPrevious = usableHeightNow
        }
    }

    private fun computeUsableHeight(): Int {
        val r = Rect()
        childOfContent.getWindowVisibleDisplayFrame(r)
        // The visible frame excludes the status bar and the keyboard, which is why offset is added
        // back.
        return r.bottom - r.top
    }

    companion object {
        fun getInstance(activity: Activity, offset: Int) = KeyBoardListener(activity, offset)
    }
}
