/*
 * Reports pinches and page moves, giving the content view and current page number for each move.
 */
package com.welrovex.jdxkcompoents.listener;

import android.view.View;

public interface OnCompoentPageChangeListener {
	
    public void onPinch();

    public void onPageChanageListener(View contentView, int currentPage);

    public void onNextPage(View contentView, int currentPage);

    public void onLastPage(View contentView, int currentPage);
}
