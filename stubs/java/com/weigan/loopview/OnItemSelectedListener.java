/*
 * Stand-in for the loopView library's OnItemSelectedListener (com.weigan:loopView), used because that library is
 * not served. Written in Java so Kotlin lambdas convert to it. LoopView calls it when a drag, fling or tap settles.
 */
package com.weigan.loopview;

public interface OnItemSelectedListener {
    void onItemSelected(int index);
}
