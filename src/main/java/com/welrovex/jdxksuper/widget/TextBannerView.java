/*
 * A one-line rotating text banner built on a ViewFlipper. setDatas builds one page per item, where
 * a {HOT} or {NEW} marker in the text chooses an icon and an optional action text is shown beside
 * it. An AutoScroller runnable posted on this view then moves to the next page with slide
 * animations until it is stopped. Scrolling runs only when there are at least two items and the
 * view is attached to a window. Detaching stops it and reattaching restarts it. Tapping the banner
 * opens the target of the page currently displayed.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.support.annotation.AnimRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;
import java.util.List;

public class TextBannerView extends RelativeLayout{

    public interface OnItemClickListener
    {
    }

    private ViewFlipper flipper;

    /**
     * Delay before the first advance. After that, each advance comes intervalMillis + animDuration
     * later, so every 3300 ms.
     */
    private final int intervalMillis = 3000;

    @AnimRes
    private final int inAnimRes = R.anim.bottom_in;
    @AnimRes
    private final int outAnimRes = R.anim.top_out;
    private final int animDuration = 300;

    private OnItemClickListener itemClickListener;

    private List<GetHomePageData.HomePageData.ScrollsBean> scrolls;

    /**
     * running stops the runnable from being posted twice. detached stops scrolling from starting
     * while the view is off the window.
     */
    private boolean running;
    private boolean detached;
    /**
     * A single instance, so removeCallbacks in stopScrolling can find and remove the pending post.
     */
    private final AutoScroller scrollRunnable = new AutoScroller();

    public TextBannerView(final Context context, AttributeSet attrs){
        super(context,attrs);

        init(context, attrs, 0);

    }

    private void init(final Context context, AttributeSet attrs, int defStyle){

        flipper = new ViewFlipper(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        flipper.setLayoutParams(params);

        addView(flipper);

        // scrolls is still null at this point, so this starts nothing. Scrolling begins from
        // setDatas or onAttachedToWindow.
        startScrolling();

        flipper.setOnClickListener(new OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // The displayed child index matches the list index because setDatas adds page i at
                // position i. The title sent is the text after the first "}", so "{HOT}Free class"
                // becomes "Free class".
                int position = flipper.getDisplayedChild();
                if (scrolls == null) {
                    return;
                }
                HashMap<String, Object> map = new HashMap<>();
                map.put("targetName", scrolls.get(position).target.targetName);
                String str = scrolls.get(position).text;
                int p = str.indexOf("}");
                if(p >= 0){
                    str = str.substring(p + 1);
                    map.put("title", str);
                }else{
                    map.put("title", scrolls.get(position).text);
                }
                CommonUtils.openTargetPage(context, scrolls.get(position).target.targetId, scrolls.get(position).target.targetType, map);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    private class AutoScroller implements Runnable
    {
        @Override
        public void run()
        {
            // Each run re-posts itself, which keeps the loop going as long as running stays true.
            if (running)
            {
                setAnimations(inAnimRes, outAnimRes);
                flipper.showNext();

                postDelayed(this, intervalMillis + animDuration);
            }
            else
            {
                stopScrolling();
            }
        }
    }

    public void stopScrolling()
    {
        if (running)
        {
            removeCallbacks(scrollRunnable);
            running = false;
        }
    }

    public void startScrolling()
    {
        // With fewer than two items there is nothing to rotate, so no post is made.
        if ((scrolls != null && scrolls.size() > 1))
        {
            if (!running && !detached)
            {
                running = true;
                postDelayed(scrollRunnable, intervalMillis);
            }
        }
    }


    /**
     * Loads fresh animation objects on every advance and forces both to the 300 ms duration.
     */
    private void setAnimations(@AnimRes int inAnim, @AnimRes int outAnim)
    {
        Animation in1 = AnimationUtils.loadAnimation(getContext(), inAnim); // new Animation in
        in1.setDuration(animDuration);
        flipper.setInAnimation(in1);

        Animation out = AnimationUtils.loadAnimation(getContext(), outAnim); // new Animation out
        out.setDuration(animDuration);
        flipper.setOutAnimation(out);
    }

    /**
     * A null or empty list is stored but leaves the existing pages and the scroll loop as they
     * are. Otherwise scrolling is stopped before the pages are rebuilt and started again
     * afterwards.
     */
    public void setDatas(List<GetHomePageData.HomePageData.ScrollsBean> scrolls){
        this.scrolls = scrolls;
        if(EmptyUtils.isNotEmpty(this.scrolls)) {
            stopScrolling();
            flipper.removeAllViews();
            for (int i = 0; i < this.scrolls.size(); i++) {
                View itemFlipper = LayoutInflater.from(getContext()).inflate(R.layout.item_text_banner, null);
                ImageView leftIcon = (ImageView) itemFlipper.findViewById(R.id.itb_iv_icon);
                TextView titleText = (TextView) itemFlipper.findViewById(R.id.itb_tv_title);
                TextView actionText = (TextView) itemFlipper.findViewById(R.id.itb_tv_action);
                String title = this.scrolls.get(i).text;
                // {HOT} is checked before {NEW}. Text with neither marker has every brace removed
                // and the icon hidden.
                if(title.contains("{HOT}")){
                    titleText.setText(title.replace("{HOT}", ""));
                    leftIcon.setImageResource(R.drawable.icon_scrolls_hot);
                    leftIcon.setVisibility(View.VISIBLE);
                }else if(title.contains("{NEW}")){
                    titleText.setText(title.replace("{NEW}", ""));
                    leftIcon.setImageResource(R.drawable.icon_scrolls_new);
                    leftIcon.setVisibility(View.VISIBLE);
                }else{
                    titleText.setText(title.replace("{","").replace("}", ""));
                    leftIcon.setVisibility(View.GONE);
                }
                // An empty action text is hidden, so it takes no space on the page.
                if(EmptyUtils.isEmpty(this.scrolls.get(i).targetText)){
                    actionText.setText("");
                    actionText.setVisibility(View.GONE);
                }else{
                    actionText.setVisibility(View.VISIBLE);
                    actionText.setText(this.scrolls.get(i).targetText);
                }
                flipper.addView(itemFlipper, i);
            }
            startScrolling();
        }
    }

    public void setItemOnClickListener(OnItemClickListener listener)
    {
        itemClickListener = listener;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // Set before stopping so that no startScrolling call restarts the loop while the view is
        // off screen.
        detached = true;
        stopScrolling();
    }

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        detached = false;
        startScrolling();
    }
}
