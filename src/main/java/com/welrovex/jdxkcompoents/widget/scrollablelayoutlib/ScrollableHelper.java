package com.welrovex.jdxkcompoents.widget.scrollablelayoutlib;

import android.view.View;

/**
 * Tells a ScrollableLayout about the scrolling list of the page now shown under its header.
 */
public class ScrollableHelper {

    private ScrollableContainer currentContainer;

    /**
     * Set whenever the shown page changes.
     */
    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.currentContainer = container;
    }

    private View getScrollableView() {
        return currentContainer == null ? null : currentContainer.getScrollableView();
    }

    /**
     * Whether the page's list is scrolled to its top (true when there is no list).
     */
    public boolean isTop() {
        View view = getScrollableView();
        return view == null || !view.canScrollVertically(-1);
    }

    /**
     * Hands the rest of a fling to the page's list.
     */
    void fling(int velocityY) {
        View view = getScrollableView();
        if (view instanceof android.widget.AbsListView) {
            ((android.widget.AbsListView) view).fling(velocityY);
        } else if (view instanceof android.widget.ScrollView) {
            ((android.widget.ScrollView) view).fling(velocityY);
        } else if (view instanceof android.support.v7.widget.RecyclerView) {
            ((android.support.v7.widget.RecyclerView) view).fling(0, velocityY);
        }
    }

    /**
     * A page shown in a ScrollableLayout: gives the view that scrolls inside it.
     */
    public interface ScrollableContainer {
        View getScrollableView();
    }
}
