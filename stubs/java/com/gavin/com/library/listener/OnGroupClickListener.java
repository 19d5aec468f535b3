/*
 * Stand-in for the StickyDecoration library's OnGroupClickListener (com.gavin.com.library), used because that
 * library is not served. position: the first adapter position of the clicked group; id: the id of the header
 * view (View.NO_ID when it has none).
 */
package com.gavin.com.library.listener;

public interface OnGroupClickListener {
    void onClick(int position, int id);
}
