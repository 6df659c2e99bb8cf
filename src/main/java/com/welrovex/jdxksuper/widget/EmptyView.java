package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;

/**
 * Covers a page while it has nothing to show. setState picks what it shows:
 * 1 network error (button empty_network_refresh), 2 nothing (the page's content shows),
 * 3 loading, 4 load error (button empty_ll_refresh_layout), 5 no data (text by emptyType, and for
 * emptyType 2 the button empty_tv_no_data_button). Taps on the buttons go to the
 * EmptyViewClickListener with the tapped view. It starts in state 2.
 */
public class EmptyView extends FrameLayout implements View.OnClickListener {

    /**
     * Which list is empty; chooses the no-data text. Set before the view is shown.
     */
    public int emptyType;

    private final View loadingLayout;
    private final View errorLayout;
    private final View networkLayout;
    private final View noDataLayout;
    private final TextView noDataText;
    private final View noDataButton;
    private EmptyViewClickListener listener;

    public EmptyView(Context context) {
        super(context);
        inflate(context, R.layout.view_empty, this);
        loadingLayout = findViewById(R.id.empty_ll_loading);
        errorLayout = findViewById(R.id.empty_ll_refresh_layout);
        networkLayout = findViewById(R.id.empty_network_refresh);
        noDataLayout = findViewById(R.id.empty_no_data_root);
        noDataText = (TextView) findViewById(R.id.empty_tv_no_data_text);
        noDataButton = findViewById(R.id.empty_tv_no_data_button);
        errorLayout.setOnClickListener(this);
        networkLayout.setOnClickListener(this);
        noDataButton.setOnClickListener(this);
        setState(2);
    }

    /**
     * Places the view over the whole of parent (a ViewGroup), moving it from any earlier parent.
     */
    public void attachTo(View parent) {
        if (!(parent instanceof ViewGroup)) {
            return;
        }
        ViewParent current = getParent();
        if (current == parent) {
            return;
        }
        if (current instanceof ViewGroup) {
            ((ViewGroup) current).removeView(this);
        }
        ((ViewGroup) parent).addView(this, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setEmptyViewClickListener(EmptyViewClickListener listener) {
        this.listener = listener;
    }

    public void setState(int state) {
        loadingLayout.setVisibility(state == 3 ? VISIBLE : GONE);
        errorLayout.setVisibility(state == 4 ? VISIBLE : GONE);
        networkLayout.setVisibility(state == 1 ? VISIBLE : GONE);
        noDataLayout.setVisibility(state == 5 ? VISIBLE : GONE);
        if (state == 5) {
            noDataText.setText(noDataText());
            noDataButton.setVisibility(emptyType == 2 ? VISIBLE : GONE);
        }
        setVisibility(state == 1 || state == 3 || state == 4 || state == 5 ? VISIBLE : GONE);
    }

    private String noDataText() {
        switch (emptyType) {
            case 2:
                return "还没有购买课程";
            case 3:
                return "暂无课程";
            case 4:
                return "暂无消息";
            case 7:
                return "暂无下载内容";
            case 9:
                return "暂无留言";
            case 10:
                return "暂无打卡";
            case 12:
                return "暂无想法";
            default:
                return "暂无内容";
        }
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onEmptyViewClick(v);
        }
    }

    public interface EmptyViewClickListener {
        void onEmptyViewClick(View view);
    }
}
