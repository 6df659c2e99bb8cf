/*
 * Pager adapter that shows a caller-supplied list of ready-made Views. Each View is added to the
 * pager container when it is requested and removed when it is released. Because getItemPosition
 * always returns POSITION_NONE, every notifyDataSetChanged makes the pager drop and re-add all
 * current pages. This is why replacing the list takes effect.
 */
package com.welrovex.jdxksuper.base;

import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {

    private List<View> pages = new ArrayList<>();

    /**
     * This is the live list. Direct edits through it need a notifyDataSetChanged call to show.
     */
    public final List<View> getPages() {
        return pages;
    }

    public final void addPages(List<View> newPages) {
        if(EmptyUtils.isNotEmpty(newPages)) {
            pages.addAll(newPages);
            notifyDataSetChanged();
        }
    }

    /**
     * A non-empty current list and a non-empty argument cause two refreshes. An empty or null
     * argument leaves the pager empty.
     */
    public final void replacePages(List<View> newPages) {
        clearPages();
        addPages(newPages);
    }

    public final void clearPages() {
        if(EmptyUtils.isEmpty(pages)) {
            return;
        }
        pages.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page key is the View itself, so the match is by identity.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // The same View object is reused every time. It must not already have another parent when
        // the pager asks for it.
        View view = pages.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Treating every page as gone forces the pager to rebuild its pages after each data
        // change.
        return POSITION_NONE;
    }
}
