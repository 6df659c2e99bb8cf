package com.welrovex.jdxksuper.widget.tabscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of text tabs that scrolls sideways, with a short rounded indicator under the checked tab
 * and a thin underline along the bottom. A tap on a tab goes to the listener, which decides
 * whether to select it.
 */
public class CommonSlidingTabStrip extends HorizontalScrollView {

    public interface OnTabClickListener {
        void onTabClick(int position);
    }

    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint underlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    private int selected = 0;
    private int indicatorWidth;
    private int indicatorHeight;
    private int indicatorMargin;
    private int indicatorRadius;
    private int underlineHeight = 1;
    private int checkedTextColor = Color.parseColor("#2E374D");
    private int unCheckedTextColor = Color.parseColor("#808795");
    private float textSizePx;
    private OnTabClickListener tabClickListener;

    public CommonSlidingTabStrip(Context context) {
        this(context, null);
    }

    public CommonSlidingTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonSlidingTabStrip(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(tabsContainer);
        indicatorWidth = dp(16);
        indicatorHeight = dp(3);
        indicatorMargin = dp(5);
        indicatorRadius = dp(2);
        textSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, getResources().getDisplayMetrics());
        indicatorPaint.setColor(Color.parseColor("#0099FF"));
        underlinePaint.setColor(Color.parseColor("#E2E4E7"));
    }

    public void setTabName(List<String> names) {
        tabsContainer.removeAllViews();
        for (int i = 0; i < names.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(names.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setPadding(dp(15), 0, dp(15), 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabClickListener != null) {
                        tabClickListener.onTabClick(position);
                    }
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (selected >= names.size()) {
            selected = 0;
        }
        updateTabStyles();
    }

    /**
     * Checks the tab and scrolls it into view. An index outside the tabs is ignored.
     */
    public void selectTab(int position) {
        if (position < 0 || position >= tabsContainer.getChildCount()) {
            return;
        }
        selected = position;
        updateTabStyles();
        final View tab = tabsContainer.getChildAt(position);
        post(new Runnable() {
            @Override
            public void run() {
                smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
            }
        });
        invalidate();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setTextColor(i == selected ? checkedTextColor : unCheckedTextColor);
            tab.getPaint().setFakeBoldText(i == selected);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, underlinePaint);
        if (selected < tabsContainer.getChildCount()) {
            View tab = tabsContainer.getChildAt(selected);
            float center = (tab.getLeft() + tab.getRight()) / 2f;
            float bottom = height - indicatorMargin;
            rect.set(center - indicatorWidth / 2f, bottom - indicatorHeight, center + indicatorWidth / 2f, bottom);
            canvas.drawRoundRect(rect, indicatorRadius, indicatorRadius, indicatorPaint);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener) {
        tabClickListener = listener;
    }

    public void setIndicatorWidth(int px) {
        indicatorWidth = px;
        invalidate();
    }

    public void setIndicatorHeight(int px) {
        indicatorHeight = px;
        invalidate();
    }

    /**
     * Space between the indicator and the bottom edge, in px.
     */
    public void setIndcatorMargin(int px) {
        indicatorMargin = px;
        invalidate();
    }

    public void setIndicatorRaidus(int px) {
        indicatorRadius = px;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setIndicatorColorResource(int colorRes) {
        setIndicatorColor(ContextCompat.getColor(getContext(), colorRes));
    }

    public void setUnderlineColorResource(int colorRes) {
        underlinePaint.setColor(ContextCompat.getColor(getContext(), colorRes));
        invalidate();
    }

    public void setCheckedTextColor(int color) {
        checkedTextColor = color;
        updateTabStyles();
    }

    public void setUnCheckedTextColor(int color) {
        unCheckedTextColor = color;
        updateTabStyles();
    }

    /**
     * Text size in px.
     */
    public void setTextSize(int px) {
        textSizePx = px;
        updateTabStyles();
    }

    private int dp(float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
