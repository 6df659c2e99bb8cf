/*
 * Renders a course page from an array of page items into a vertical LinearLayout inside a scroll
 * view. Each item's JSON content becomes one component view chosen by a type string: title, star,
 * image, image link, video, voice, text, rectangle, circle, dialog or composing. Most of these
 * views come from CompoentViewUtils. If an unknown type appears, rendering stops there and an
 * update prompt is shown instead. Video URLs are collected in videoUrls in page order while
 * rendering. Of the scroll view's callbacks, only the auto-scroll callback is passed on, to a
 * listener the caller can register.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.bean.Text;
import com.welrovex.jdxkcompoents.compoentview.ChatComponentView;
import com.welrovex.jdxkcompoents.compoentview.ComposeCompoentView;
import com.welrovex.jdxkcompoents.compoentview.ImageCompoentView;
import com.welrovex.jdxkcompoents.compoentview.MediaCompoentView;
import com.welrovex.jdxkcompoents.compoentview.TextCompoentView;
import com.welrovex.jdxkcompoents.compoentview.TitleCompoentView;
import com.welrovex.jdxkcompoents.utils.CompoentViewUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.welrovex.jdxkcompoents.widget.RatingBar;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleCompoentLayoutWithoutScrollFullImageWidth extends FrameLayout{
    private LinearLayout itemsLayout;

    /**
     * The last array given to setPageItems. The rendering itself reads the argument, not this
     * field.
     */
    private Course.PageItem[] pageItems;

    private CustomScorollView scrollView;
    /**
     * Cleared at the start of each render and refilled with one entry per video item, in the order
     * the items appear.
     */
    public ArrayList<String> videoUrls = new ArrayList<String>();

    /**
     * The album whose content is shown (0 when the content belongs to no album). Pages use it to
     * tell their own videos from videos started elsewhere.
     */
    public long albumId;

    private Context context;

    private FrameLayout contentLayout;

    private CustomScorollView.OnScrollListener scrollListener;

    private LinearLayout updateLayout;

    private boolean initialized = false;

    public SimpleCompoentLayoutWithoutScrollFullImageWidth(Context context, AttributeSet attr){
        super(context, attr);
        this.context = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_compoent_simple_without_scroll, this, true);
        scrollView = (CustomScorollView)view.findViewById(R.id.scrollview);
        // Only onAutoScroll is forwarded. The top, scroll and bottom callbacks are deliberately
        // empty.
        scrollView.setOnScrollListener(new CustomScorollView.OnScrollListener(){

            @Override
            public void onTop(){
            }

            @Override
            public void onScroll(){
            }

            @Override
            public void onBottom(){
            }

            @Override
            public void onAutoScroll(int l, int t, int oldl, int oldt){
                if(scrollListener != null){
                    scrollListener.onAutoScroll(l, t, oldl, oldt);
                }
            }
        });
        contentLayout = (FrameLayout)view.findViewById(R.id.content_layout);
        itemsLayout = (LinearLayout)view.findViewById(R.id.layout);
        updateLayout = (LinearLayout)view.findViewById(R.id.update);
        setClickable(true);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Clears the previous page's views and hides any update prompt before rendering, so calling it
     * again replaces the page instead of adding to it.
     */
    public void setPageItems(Course.PageItem[] pageItems){
        this.pageItems = pageItems;
        itemsLayout.removeAllViews();
        updateLayout.setVisibility(View.GONE);
        renderItems(pageItems);
    }

    /**
     * Each item is rendered inside its own try. A JSONException, such as content that is not JSON
     * or a required key that is missing, skips only that item. Any other exception reaches the
     * outer catch and ends the loop, keeping the views added so far. An unknown type returns early
     * after showing the update prompt, and items after it are not rendered.
     */
    private void renderItems(Course.PageItem[] items){
        try{
            videoUrls.clear();
            for(int i = 0; i < items.length; i++){
                try{
                    // A new params object is made for every item. The default is 20dp on each
                    // side, which the image types set back to 0 so they span the full width.
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    // The child count before this item is added. Only the text fallback uses it,
                    // to drop the top margin when the fallback is the first view on the page.
                    int count = itemsLayout.getChildCount();
                    param.leftMargin = Util.dip2px(20);
                    param.rightMargin = Util.dip2px(20);

                    String itemType = items[i].type;
                    final JSONObject content = new JSONObject(items[i].content);
                    // Items without a type of their own take it from the content's "type" key. If
                    // that key is also missing, getString throws and the item is skipped.
                    if(itemType == null){
                        itemType = content.getString("type");
                    }
                    if(itemType.equals("title")){
                        TitleCompoentView tview = CompoentViewUtils.getTitleView(context, content);
                        if(tview != null){
                            tview.setLayoutParams(param);
                            itemsLayout.addView(tview, param);
                        }
                    }else if(itemType.equals("star")){
                        final RatingBar star = CompoentViewUtils.getStarView(context, content);
                        if(star != null){
                            param.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            itemsLayout.addView(star, param);
                        }
                    }else if(itemType.equals("image")){
                        ImageCompoentView image = CompoentViewUtils.getImageView(context, content, 6,
                                -1, -1, null);
                        if(image != null){
                            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            param.leftMargin = 0;
                            param.rightMargin = 0;
                            image.setLayoutParams(param);
                            itemsLayout.addView(image);
                        }
                    }else if(itemType.equals("img_link")){
                        final ImageCompoentView image = CompoentViewUtils.getImageLinkView(context, content, 6, -1,
                                -1, null);
                        // Without braces, this null check covers only the listener call; the block
                        // below checks again before adding the view. On click, the target page is
                        // opened by id and type, with a map carrying targetType as "title" and
                        // targetName.
                        if(image != null)
                        image.setOnClickListener(new OnClickListener(){

                            @Override
                            @SensorsDataInstrumented
                            public void onClick(View v){
                                HashMap<String, Object> map = new HashMap<>();
                                map.put("title", content.optString("targetType"));
                                map.put("targetName", content.optString("targetName"));
                                CommonUtils.openTargetPage(context, content.optLong("targetId"), content.optString("targetType"), map);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                        if(image != null){
                            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            param.leftMargin = 0;
                            param.rightMargin = 0;
                            image.setLayoutParams(param);
                            itemsLayout.addView(image);
                        }
                    }else if(itemType.equals("video")){
                        JdxkVideoView videoView = new JdxkVideoView(context);
                        // The width is the screen width minus 40dp, matching the 20dp margins on
                        // each side, and the height is set for 16:9. Example: a 1080px screen at
                        // density 3 gives 1080-120=960 wide and 960*9/16=540 high.
                        param.width = Util.getScreenWidthAndSizeInPx()[0] - Util.dip2px(40);
                        param.height = param.width * 9 / 16;
                        param.topMargin = Util.dip2px(10);
                        param.bottomMargin = Util.dip2px(10);
                        videoView.setLayoutParams(param);
                        itemsLayout.addView(videoView);
                        String url = content.getString("url");
                        videoUrls.add(url);
                        videoView.assembleVideo(url, 0, content.getString("previewUrl"));
                    }else if(itemType.equals("voice")){
                        MediaCompoentView voice = CompoentViewUtils.getVoiceView(context, content, -1);
                        if(voice != null){
                            param.topMargin = Util.dip2px(10);
                            param.bottomMargin = Util.dip2px(10);
                            voice.setLayoutParams(param);
                            itemsLayout.addView(voice);
                            // Only the most recent voice view is kept under this tag, so a later
                            // voice item overwrites an earlier one.
                            itemsLayout.setTag(R.id.voice_tag, voice);
                        }
                    }else if(itemType.equals("text")){
                        // Each element of "data" becomes its own text view. A spacer is added
                        // after every fragment except the last.
                        try{
                            JSONArray datas = content.getJSONArray("data");
                            for(int j = 0; j < datas.length(); j++){
                                JSONObject data = datas.getJSONObject(j);
                                final TextCompoentView text = CompoentViewUtils.getTextView(context, data);
                                if(text != null){
                                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);
                                    text.setLayoutParams(params);
                                    text.setPadding(Util.dip2px(20), 0, Util.dip2px(20), 0);
                                    itemsLayout.addView(text, params);
                                    if(j != datas.length() - 1){
                                        // The spacer height is 0.8 times the average of the next
                                        // fragment's font size and this fragment's multiplier. If
                                        // the next size is not positive, the multiplier alone is
                                        // used. Example: 40 and 30 average to 35, which gives a
                                        // 28px spacer.
                                        float temp = CompoentViewUtils.getTextFragmentFontsize(datas.getJSONObject(j + 1));
                                        float multiplier = text.getMultiplier();
                                        if(temp > 0){
                                            multiplier = (temp + multiplier) / 2.0f;
                                        }
                                        View lessView = new View(context);
                                        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(multiplier
                                                * 0.8f));
                                        lessView.setLayoutParams(p);
                                        itemsLayout.addView(lessView, p);
                                    }
                                }
                            }
                        }catch(Exception e){
                            e.printStackTrace();
                            ArrayList<Text> ts = new ArrayList<>();
                            TextCompoentView text = new TextCompoentView(context, ts, com.bluejamesbond.text.b.c.CENTER);
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = count == 0 ? 0 : (int)getResources().getDimension(R.dimen.layout_topmargin);
                            params.leftMargin = Util.dip2px(20);
                            params.rightMargin = Util.dip2px(20);
                            itemsLayout.addView(text, params);
                        }
                    }else if(itemType.equals("rectangle")){
                        // A missing "text_align" leaves the empty string, and an empty value falls
                        // back to "center". A missing "text" key skips the item.
                        String textAlign = "";
                        try{
                            textAlign = content.getString("text_align");
                        }catch(JSONException e){
                        }

                        try{
                            if(textAlign == null || textAlign.length() <= 0){
                                textAlign = "center";
                            }
                            TextView view = CompoentViewUtils.getRectangleTextView(context, content.getString("text"), textAlign);
                            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            view.setLayoutParams(param);
                            itemsLayout.addView(view);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }else if(itemType.equals("circle")){
                        // A missing "text" key throws here, and the outer per-item catch skips the
                        // item.
                        View cir = CompoentViewUtils.getCircleTextView(context, content.getString("text"));
                        cir.setLayoutParams(param);
                        itemsLayout.addView(cir);
                    }else if(itemType.equals("dialog")){
                        ChatComponentView view = CompoentViewUtils.getChatView(context, content, -1, -1);
                        if(view != null){
                            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            view.setLayoutParams(param);
                            itemsLayout.addView(view);
                        }
                    }else if(itemType.equals("composing")){
                        ComposeCompoentView view = CompoentViewUtils.getComposeView(context, content, 0, -1,
                                null, null);
                        if(view != null){
                            param.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            view.setLayoutParams(param);
                            itemsLayout.addView(view);
                        }
                    }else{
                        showUpdatePrompt();
                        return;
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                }
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Each call sets a fresh click listener on the update button. The button opens the fixed
     * download address with ACTION_VIEW, which the system passes to an app that can show it.
     */
    public void showUpdatePrompt(){
        updateLayout.setVisibility(View.VISIBLE);
        findViewById(R.id.button_update).setOnClickListener(new OnClickListener(){

            @Override
            @SensorsDataInstrumented
            public void onClick(View v){
                Uri uri = Uri.parse("http://touch.appvendor.example/download/origin");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    public void setScrollListener(CustomScorollView.OnScrollListener scrollListener){
        this.scrollListener = scrollListener;
    }

    /**
     * Colours the inner content container, not this frame.
     */
    public void setBackColor(int color){
        contentLayout.setBackgroundColor(color);
    }

    public CustomScorollView getScrollView(){
        return scrollView;
    }

    /**
     * Adds blank space below the last item, so the end of the page can scroll clear of a bar
     * (the trial sign-up bar) laid over the bottom of the screen.
     */
    public void addTrySpaceFooter(){
        itemsLayout.addView(View.inflate(context, R.layout.study_audio_fragment_space_footer, null));
    }
}
