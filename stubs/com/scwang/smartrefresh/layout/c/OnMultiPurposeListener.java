// Stand-in for SmartRefreshLayout's multi-purpose listener (com.scwang.smartrefresh.layout.listener;
// the app's own HeaderMoveListener is one): told each time the header moves.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.g;

public interface OnMultiPurposeListener {

    /**
     * {@code onHeaderMoving}: the header is {@code offset} px down (0 = hidden), that is
     * {@code percent} of its height {@code headerHeight}; it can be pulled to {@code maxDragHeight}.
     */
    void a(g header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight);
}
