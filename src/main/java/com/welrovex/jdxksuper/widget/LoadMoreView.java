/*
 * Footer view for paged lists that switches between a loading animation, a tappable failure
 * message and a hidden state. setState drives the visibility of the three inflated views, and the
 * view starts in the loading state as soon as it is built. Taps on the failure text go through
 * onClick to the listener registered with setLoadMoreClickListener and are then reported to
 * Sensors analytics.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class LoadMoreView extends FrameLayout implements View.OnClickListener
{
    private RelativeLayout              rootLayout;
    private TextView                    failText;
    private LottieAnimationView         progressView;

    public static final int             STATE_LOADING    = 1;
    public static final int             STATE_FAIL       = 2;
    public static final int             STATE_END        = 3;

    /**
     * Holds the last value passed to setState; it is -1 only until initView sets STATE_LOADING.
     */
    private int                         state            = -1;

    private OnLoadMoreClickListener     clickListener;

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
        initView();
    }

    public LoadMoreView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int attr)
    {
        super(context, attrs, attr);
        initView();
    }

    private void initView()
    {
        // The layout is attached to this frame, so the returned view is the frame itself and the
        // lookups search its children.
        View view = View.inflate(getContext(), R.layout.loadmoreview, this);
        rootLayout = (RelativeLayout)view.findViewById(R.id.lmv_rl_root);
        failText = (TextView)view.findViewById(R.id.lmv_tv_fail_text);
        progressView = (LottieAnimationView) view.findViewById(R.id.lmv_pb);
        setState(STATE_LOADING);
    }

    public void setState(int state)
    {
        // Any int is stored, but only the three STATE_ constants change what is shown.
        this.state = state;
        switch (state) {
            case STATE_LOADING:
                rootLayout.setVisibility(VISIBLE);
                progressView.setVisibility(VISIBLE);
                failText.setVisibility(GONE);
                break;
            case STATE_FAIL:
                rootLayout.setVisibility(VISIBLE);
                progressView.setVisibility(GONE);
                failText.setVisibility(VISIBLE);
                // The failure text becomes clickable only once a failure has been shown, and it
                // stays registered when the state changes later.
                failText.setOnClickListener(this);
                break;
            case STATE_END:
                // Only the root is hidden and the child visibilities stay as they were; switching
                // back to loading or failure makes the root visible again.
                rootLayout.setVisibility(GONE);
                break;
            default:
                break;
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v)
    {
        // With no listener set, the tap is still reported to analytics but reaches no other code.
        if (EmptyUtils.isNotEmpty(clickListener)) {
            clickListener.onLoadMoreClick(v);
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public void setLoadMoreClickListener(OnLoadMoreClickListener listener)
    {
        clickListener = listener;
    }

    public interface OnLoadMoreClickListener
    {
        public void onLoadMoreClick(View view);
    }

}
