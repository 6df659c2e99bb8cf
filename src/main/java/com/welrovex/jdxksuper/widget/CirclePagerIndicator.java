/*
 * Draws one dot per pager page, centred in the view, with the current page's dot white and the
 * rest translucent. setViewPager registers a page listener that stores the selected index and
 * redraws. onDraw reads the page count from the pager's adapter on every draw, so nothing appears
 * until a pager with an adapter is set.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.welrovex.jdxksuper.util.CommonUtils;

/**
 * A row of dots under a ViewPager, one per page, the current one filled white. Hidden for a
 * single page.
 */
public class CirclePagerIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = CommonUtils.dp2px(3);
    private final float gap = CommonUtils.dp2px(8);
    private ViewPager viewPager;
    private int current;

    public CirclePagerIndicator(Context context) {
        super(context);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CirclePagerIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Follows the pager's page changes. Call after the pager has its adapter.
     */
    public void setViewPager(ViewPager pager) {
        this.viewPager = pager;
        // Seeds the index so the first draw is right before any page change arrives.
        this.current = pager.getCurrentItem();
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                current = position;
                invalidate();
            }
        });
        invalidate();
    }

    private int count() {
        // No pager or no adapter counts as zero pages.
        PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = count();
        // Zero or one page leaves the view blank.
        if (count <= 1) {
            return;
        }
        float step = radius * 2 + gap;
        // The row is count dots with gaps only between them. Taking radius 3 px and gap 8 px, step
        // is 14 and 3 pages span 3*14-8 = 34 px. In a 100 px view, the first centre is then
        // (100-34)/2+3 = 36.
        float startX = (getWidth() - (count * step - gap)) / 2f + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            paint.setColor(i == current ? Color.WHITE : Color.parseColor("#66FFFFFF"));
            canvas.drawCircle(startX + i * step, y, radius, paint);
        }
    }
}
