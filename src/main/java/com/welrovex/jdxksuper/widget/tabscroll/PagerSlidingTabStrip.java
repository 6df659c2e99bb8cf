/*
 * Builds one centred, single-line TextView per adapter page inside a horizontal LinearLayout that
 * fills the scroll view, and draws the underline itself in onDraw. The page events feed two kinds
 * of state. currentPosition and currentOffset say where between two tabs the swipe is, and they
 * drive both the underline and the horizontal scroll. selectedPosition only picks which tab gets
 * selectedTextColor. Until setViewPager builds the tabs from the adapter, page events only store
 * positions and nothing is drawn.
 */
package com.welrovex.jdxksuper.widget.tabscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.util.CommonUtils;

/**
 * A row of tabs, one per page of a ViewPager (titled by the adapter's getPageTitle), with a line
 * under the current tab. The screens forward their pager's page events to onPageScrolled,
 * onPageSelected and onPageScrollStateChanged; tapping a tab turns the pager to that page. Set
 * the colour fields before setViewPager.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * onDraw reads indicatorColor on every draw, but the two text colours are applied only in
     * updateTabStyles: on setViewPager, on setShouldExpand once a pager is set, and on
     * onPageSelected. A later change to them shows only at the next of those.
     */
    public int indicatorColor = Color.parseColor("#0099FF");
    public int textColor = Color.parseColor("#333333");
    public int selectedTextColor = Color.parseColor("#0099FF");

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager pager;
    private int indicatorHeight = CommonUtils.dp2px(2);
    private int tabPadding = CommonUtils.dp2px(12);
    private boolean shouldExpand = true;
    /**
     * The underline sits between tab currentPosition and tab currentPosition + 1, currentOffset of
     * the way (0 to 1) toward the second; selectedPosition may differ from currentPosition
     * mid-swipe.
     */
    private int currentPosition;
    private float currentOffset;
    private int selectedPosition;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Fill-viewport stretches the tab row to at least the strip's width, which gives weight-1
        // tabs a width to share; setWillNotDraw(false) makes sure onDraw runs for the underline.
        setFillViewport(true);
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public LinearLayout getTabsContainer() {
        return tabsContainer;
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    /**
     * Height of the line under the current tab, in px.
     */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    /**
     * Left and right padding of every tab, in px.
     */
    public void setTabPaddingLeftRight(int padding) {
        tabPadding = padding;
        // Tabs built later take tabPadding in addTab.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            tab.setPadding(padding, 0, padding, 0);
        }
    }

    /**
     * true: the tabs share the width equally; false: each tab is as wide as its title and the row
     * scrolls when it is wider than the strip.
     */
    public void setShouldExpand(boolean shouldExpand) {
        this.shouldExpand = shouldExpand;
        // Without a pager the flag is only stored, and setViewPager's rebuild applies it.
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        // Starting both positions on the pager's current item puts the underline and highlight
        // there before any page event; pager must not be null.
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentOffset = 0;
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        // A pager without an adapter gives an empty row, and a null title becomes an empty tab.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            CharSequence title = adapter.getPageTitle(i);
            addTab(i, title == null ? "" : title.toString());
        }
        updateTabStyles();
        invalidate();
    }

    private void addTab(final int position, String title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tab.setPadding(tabPadding, 0, tabPadding, 0);
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pager != null) {
                    // position is fixed when the tab is built, so tab i turns the pager to page i
                    // of the adapter as it was at the last rebuild.
                    pager.setCurrentItem(position);
                }
            }
        });
        // Width 0 with weight 1 splits the row's width equally among the tabs; WRAP_CONTENT lets
        // each title set its tab's width.
        LinearLayout.LayoutParams params = shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        tabsContainer.addView(tab, params);
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            View tab = tabsContainer.getChildAt(i);
            if (tab instanceof TextView) {
                ((TextView) tab).setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            }
        }
    }

    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        currentPosition = position;
        currentOffset = positionOffset;
        // getChildAt gives null for a position with no tab, such as before setViewPager. The
        // scroll target moves right by the swiped share of this tab's width: offset 0.5 of a 200
        // px tab adds 100 px.
        View tab = tabsContainer.getChildAt(position);
        if (tab != null) {
            scrollToChild(tab, (int) (positionOffset * tab.getWidth()));
        }
        invalidate();
    }

    public void onPageSelected(int position) {
        selectedPosition = position;
        updateTabStyles();
    }

    public void onPageScrollStateChanged(int state) {
        // When the swipe settles, the current item's tab is centred with no swipe offset.
        if (state == ViewPager.SCROLL_STATE_IDLE && pager != null) {
            View tab = tabsContainer.getChildAt(pager.getCurrentItem());
            if (tab != null) {
                scrollToChild(tab, 0);
            }
        }
    }

    /**
     * Keeps the tab roughly centred when the row scrolls.
     */
    private void scrollToChild(View tab, int offset) {
        // Puts the tab's centre, shifted by offset, at the strip's centre: a 360 px strip and a
        // tab at left 400, 120 wide give x = 400 + 0 - 120 = 280. A negative x, for tabs near the
        // start, becomes 0.
        int x = tab.getLeft() + offset - (getWidth() - tab.getWidth()) / 2;
        scrollTo(Math.max(x, 0), 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Skipped in the layout editor and when there are no tabs.
        if (tabsContainer.getChildCount() == 0 || isInEditMode()) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Mid-swipe the edges move linearly toward the next tab: current 0..100, next 100..250 and
        // offset 0.4 give left 40 and right 160. On the last tab there is no next, so the line
        // stays put.
        if (currentOffset > 0f && next != null) {
            left = currentOffset * next.getLeft() + (1f - currentOffset) * left;
            right = currentOffset * next.getRight() + (1f - currentOffset) * right;
        }
        // The line covers the middle half of that span: a 120 px span is inset 30 px on each side.
        float inset = (right - left) / 4f;
        indicatorPaint.setColor(indicatorColor);
        int height = getHeight();
        canvas.drawRect(left + inset, height - indicatorHeight, right - inset, height, indicatorPaint);
    }
}
