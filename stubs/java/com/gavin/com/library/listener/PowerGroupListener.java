/*
 * Stand-in for the StickyDecoration library's PowerGroupListener (com.gavin.com.library), used because that
 * library is not served. Rows with equal names form one group; a null name or view means no header.
 */
package com.gavin.com.library.listener;

import android.view.View;

public interface PowerGroupListener {
    String getGroupName(int position);

    View getGroupView(int position);
}
