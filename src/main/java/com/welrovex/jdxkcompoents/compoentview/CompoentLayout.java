/*
 * Renders one scrollable page of course content, or one question-group card, from JSON page items,
 * and runs that page's countdown and its blank-select answer interactions. Each updateViews
 * overload resets the column and calls parsePageJson, which turns every item into a child view of
 * layout_2 or switches to the update panel on an unknown type. onShow, onHide, onPause and
 * onResume keep the remaining time in coursePage.attr, keyed by mode, and onLinitEnd reacts when a
 * timer runs out. Answer tags move into blanks by tap, long-press drag or deselect, using a
 * floating copy inside answerTextLayout. setQuestionGroup and updateViews must run before onShow,
 * which reads isQuestionGroup and the stored page.
 */
package com.welrovex.jdxkcompoents.compoentview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.Transformation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.R;
import com.welrovex.jdxkcompoents.bean.BaseQuestion;
import com.welrovex.jdxkcompoents.bean.BlankAnswer;
import com.welrovex.jdxkcompoents.bean.BlankItem;
import com.welrovex.jdxkcompoents.bean.BlankQuestion;
import com.welrovex.jdxkcompoents.bean.BlankSelectQuestion;
import com.welrovex.jdxkcompoents.bean.CheckpointPage;
import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.bean.Text;
import com.welrovex.jdxkcompoents.constant.AnswerState;
import com.welrovex.jdxkcompoents.constant.BlankState;
import com.welrovex.jdxkcompoents.listener.InputBlandListener;
import com.welrovex.jdxkcompoents.listener.OnChildHoldingListener;
import com.welrovex.jdxkcompoents.listener.OnQuestionGroupItemFinishListener;
import com.welrovex.jdxkcompoents.listener.OnTagDisSelectListener;
import com.welrovex.jdxkcompoents.utils.CompoentViewUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.BlankTextView;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.welrovex.jdxkcompoents.widget.RatingBar;
import com.welrovex.jdxkcompoents.widget.answertext.AnswerTextItemView;
import com.welrovex.jdxkcompoents.widget.answertext.AnswerTextView;
import com.welrovex.jdxkcompoents.widget.answertext.FlipCardView;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.bluejamesbond.text.b.c;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the limit-end listener for both the course timer and the question-group timer, and
 * receives tap, long-press and deselect events from the answer tags of blank-select questions.
 */
public class CompoentLayout extends FrameLayout implements CourseLimitView.OnLimitEndListener, OnTagDisSelectListener, AnswerTextView.OnTagClickListener {
    private Context mContext;
    private CustomScorollView mCustomScrollView;
    private FrameLayout contentLayout;
    private LinearLayout layout_2;
    private LinearLayout updateView;
    private CourseLimitView courseLimitView;
    private QuestionGroupLimitView questionGroupLimitView;
    private RelativeLayout timeoutLayout;
    HashMap<Long, Course.CoursePage> pages;

    /**
     * Set only by setNeedUpdate and cleared by each updateViews. While true, onShow skips the
     * course timer, isFinished returns true at once and onLinitEnd does nothing.
     */
    private boolean hasUnsupporedView = false;
    /**
     * Chooses between card and course-page behaviour: which timer onShow and onLinitEnd use, image
     * mode 5 in parsePageJson, and the extra dp offsets in the flight animations.
     */
    private boolean isQuestionGroup = false;
    private CheckpointPage checkpointPage;
    private CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener;
    private OnQuestionGroupItemFinishListener onQuestionGroupItemFinishListener;
    private Course.CoursePage coursePage;
    private long courseId;
    private Course course;

    private InputBlandListener inputBlandListener;
    /**
     * Remaining time is stored per mode through attr.getLastTime(mode) and setLastTime. onShow
     * shows the course timer only when mode is not 1 or 4, and the timeout overlay also skips mode
     * 3.
     */
    private int mode;

    private boolean isMainPage = true;

    private FlipCardView.OnTagClickListener onTagClickListener;
    private OnChildHoldingListener onChildHoldingListener;
    private boolean isSingleChoice;
    private ImageView scrollIndicateImage;

    /**
     * isFinished requires an answer for each question in these three lists. The course-page
     * updateViews clears all three.
     */
    private ArrayList<BaseQuestion> questions = new ArrayList<>();
    private ArrayList<BlankQuestion> blankQuestions = new ArrayList<>();
    private ArrayList<BlankSelectQuestion> blankSelectQuestions = new ArrayList<>();


    public CompoentLayout(Context context) {
        this(context, null);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            onScrollOutTouchListener.onTouch();
        }
    };

    /**
     * Floating copy of an answer tag, drawn inside answerTextLayout while it flies or is dragged.
     * onTagLongClick replaces it with a new instance.
     */
    private AnswerTextItemView mTextView;
    private LinearLayout answerTextLayout;
    private BlankTextView blankTextView;
    private AnswerTextView answerTextView;
    private BaseBlankSelectCompoentView blankSelectCompoentView;
    /**
     * The answer being dragged. Only onTagLongClick sets it, and the drag code in
     * onInterceptTouchEvent requires it to be non-null.
     */
    private BlankAnswer mAnswer;
    /**
     * Shared by tap detection in onTouchEvent and drag tracking in onInterceptTouchEvent. A value
     * of 0 on both axes means no point is recorded.
     */
    private float lastX = 0;
    private float lastY = 0;

    /**
     * True from the delayed setup in onTagLongClick until ACTION_UP drops the tag. Moving and
     * dropping happen only while it is true.
     */
    private boolean isHoldSelecting = false;

    public CompoentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.layout_compoent, this, true);
        mCustomScrollView = (CustomScorollView) view.findViewById(R.id.scrollview);
        // Side padding is half of 14.7% of the screen width minus 5dp. For a 1080px screen: 1080 ×
        // 0.147 / 2 = 79.38, cast to 79, then minus dip2px(5); if that returns 15, each side gets
        // 64px.
        int mSidebarWidth = ((int) (Util.getScreenWidthAndSizeInPx()[0] * 0.14700001f / 2)) - Util.dip2px(5);
        mCustomScrollView.setPadding(mSidebarWidth, mCustomScrollView.getPaddingTop(), mSidebarWidth, mCustomScrollView.getPaddingBottom() + 2);
        contentLayout = (FrameLayout) view.findViewById(R.id.content_layout);
        layout_2 = (LinearLayout) view.findViewById(R.id.layout);
        updateView = (LinearLayout) view.findViewById(R.id.update);
        timeoutLayout = (RelativeLayout) view.findViewById(R.id.layout_timeout);
        mTextView = (AnswerTextItemView) view.findViewById(R.id.answertextview);
        answerTextLayout = (LinearLayout) view.findViewById(R.id.layout_answertext);
        courseLimitView = (CourseLimitView) view.findViewById(R.id.course_limit);
        questionGroupLimitView = (QuestionGroupLimitView) view.findViewById(R.id.question_group_limit);
        // A clickable view consumes ACTION_DOWN, so onTouchEvent also receives the matching
        // ACTION_UP needed for tap detection.
        setClickable(true);
    }

    /**
     * When this view's bounds change, each direct child is re-measured and redrawn, and its layout
     * params are applied again through updateViewLayout.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed) {
            int childCount = getChildCount();
            for (int index = 0; index < childCount; index++) {
                getChildAt(index).requestLayout();
                getChildAt(index).invalidate();
                getChildAt(index).postInvalidate();
                updateViewLayout(getChildAt(index), getChildAt(index).getLayoutParams());
            }
        }
    }

    public void setPages(HashMap<Long, Course.CoursePage> pages){
        this.pages = pages;
    }

    /**
     * The card branch counts down from the full duration on every show. A card marked finished
     * shows the ended state instead of starting the countdown.
     */
    public void onShow() {
        if (isQuestionGroup) {
            if (checkpointPage != null && checkpointPage.duration > 0) {
                questionGroupLimitView.setVisibility(View.VISIBLE);
                if (checkpointPage.isFinished()) {
                    // Cards have no course page id, so -1 is passed as the id.
                    questionGroupLimitView.init((int) checkpointPage.duration, checkpointPage.duration, -1);
                    questionGroupLimitView.setLimitEnd();
                } else {
                    questionGroupLimitView.init((int) checkpointPage.duration, checkpointPage.duration, -1);
                    questionGroupLimitView.startLimitAnimation(checkpointPage.duration);
                }
            } else {
                questionGroupLimitView.setVisibility(View.GONE);
            }
        } else if (!hasUnsupporedView && coursePage != null && coursePage.attr != null && coursePage.attr.timeLimit > 0 && mode != 1 && mode != 4) {
            courseLimitView.setVisibility(View.VISIBLE);
            // A stored -1 means this page has never been shown in this mode. The remaining time is
            // seeded with the full limit, and the ready animation plays 300ms later.
            if (coursePage.attr.getLastTime(mode) == -1) {
                coursePage.attr.setLastTime(coursePage.attr.timeLimit, mode);
                courseLimitView.init(coursePage.attr.timeLimit, coursePage.attr.getLastTime(mode), coursePage.id);
                courseLimitView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        courseLimitView.showReadyAnim();
                    }
                }, 300);
            } else if (coursePage.attr.getLastTime(mode) == 0) {
                courseLimitView.init(coursePage.attr.timeLimit, 0, coursePage.id);
                if (onScrollOutTouchListener != null) {
                    onScrollOutTouchListener.onLimitTimeOut(false);
                }
            } else {
                // Any other value resumes from the saved remainder. For example, with timeLimit 60
                // and 25 saved, init receives (60, 25) and the countdown runs from 25.
                courseLimitView.init(coursePage.attr.timeLimit, coursePage.attr.getLastTime(mode), coursePage.id);
                courseLimitView.startLimitAnimation(coursePage.attr.getLastTime(mode));
            }
        } else {
            courseLimitView.setVisibility(View.GONE);
        }
    }

    /**
     * cancleAnim stops the countdown and returns the time left. That value is saved only when the
     * stored value is not already 0, so an expired page stays expired.
     */
    public void onHide() {
        if (coursePage != null && coursePage.attr != null && coursePage.attr.timeLimit > 0) {
            float lastTime = courseLimitView.cancleAnim();
            if (coursePage.attr.getLastTime(mode) != 0) {
                coursePage.attr.setLastTime(lastTime, mode);
            }
            // Reaching zero while hiding shows the ended timer and the timeout overlay, except in
            // modes 1, 3 and 4.
            if (lastTime == 0 && mode != 1 && mode != 3 && mode != 4) {
                courseLimitView.setLimitEnd();
                timeoutLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Saves the time left without the zero guard that onHide applies. onResume relies on this
     * value.
     */
    public void onPause() {
        if (coursePage != null && coursePage.attr != null && coursePage.attr.timeLimit > 0) {
            coursePage.attr.setLastTime(courseLimitView.cancleAnim(), mode);
        }
    }

    public void onResume() {
        // Restarts only when positive time remains. A never-shown page (-1) and an expired page
        // (0) are left stopped.
        if (coursePage != null && coursePage.attr != null && coursePage.attr.timeLimit > 0 && coursePage.attr.getLastTime(mode) > 0) {
            courseLimitView.startLimitAnimation(coursePage.attr.getLastTime(mode));
        }
    }

    /**
     * Static, so one press timestamp is shared by every CompoentLayout. onTouchEvent sets it on
     * ACTION_DOWN and clears it on ACTION_UP.
     */
    private static long last;

    //更新story数据
    public void updateViews(final Course.CoursePage coursePage, final long courseId, int mode, InputBlandListener inputBlandListener,
                            final Course course, CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener,
                            OnChildHoldingListener onChildHoldingListener, FlipCardView.OnTagClickListener onTagClickListener,
                            CustomScorollView.OnScrollStateChangeListener onScrollStateChangeListener) {
        // All callbacks and ids are stored before parsing because parsePageJson passes mode,
        // courseId, coursePage and onScrollOutTouchListener into the child views it builds.
        this.coursePage = coursePage;
        this.courseId = courseId;
        this.mode = mode;
        this.course = course;
        this.inputBlandListener = inputBlandListener;
        this.onChildHoldingListener = onChildHoldingListener;
        this.onTagClickListener = onTagClickListener;
        mCustomScrollView.setOnScrollStateChangeListener(onScrollStateChangeListener);
        // The page id becomes this view's tag, so callers can match a view to its page.
        setTag(coursePage.id);
        layout_2.removeAllViews();
        mCustomScrollView.setVisibility(View.VISIBLE);
        updateView.setVisibility(View.GONE);
        hasUnsupporedView = false;
        questions.clear();
        blankQuestions.clear();
        blankSelectQuestions.clear();
        this.onScrollOutTouchListener = onScrollOutTouchListener;
        mCustomScrollView.setOnScrollOutTouchListener(onScrollOutTouchListener);
        // Registering this class means a course timer that runs out calls onLinitEnd.
        courseLimitView.setOnLimitEndListener(this);
        if (coursePage != null) {
            parsePageJson(coursePage.items);
        }

        // Shows the timeout overlay at once for a page whose stored time is already 0. It uses the
        // same mode exclusions as onHide.
        if (!hasUnsupporedView && coursePage.attr != null && coursePage.attr.timeLimit > 0 && mode != 1 && mode != 3 && mode != 4) {
            if (coursePage.attr.getLastTime(mode) == 0) {
                timeoutLayout.setVisibility(View.VISIBLE);
            } else {
                timeoutLayout.setVisibility(View.GONE);
            }
        } else {
            timeoutLayout.setVisibility(View.GONE);
        }
    }

    //更新页面元素
    public void updateViews(Course.PageItem[] items) {
        // Re-renders the given items without touching the stored page, timers or question lists.
        // Only the display state is reset.
        timeoutLayout.setVisibility(View.GONE);
        hasUnsupporedView = false;
        layout_2.removeAllViews();
        mCustomScrollView.setVisibility(View.VISIBLE);
        updateView.setVisibility(View.GONE);
        parsePageJson(items);
    }

    public void updateViews(final CheckpointPage checkpointPage, final CustomScorollView.OnScrollOutTouchListener onScrollOutTouchListener,
                            OnQuestionGroupItemFinishListener onQuestionGroupItemFinishListener, boolean needDelay, long courseId) {
        // The comparison is by object identity, so calling again with the same card object keeps
        // the existing views and listeners.
        if (this.checkpointPage == null || this.checkpointPage != checkpointPage) {
            this.checkpointPage = checkpointPage;
            this.onQuestionGroupItemFinishListener = onQuestionGroupItemFinishListener;
            this.onScrollOutTouchListener = onScrollOutTouchListener;
            this.courseId = courseId;
            mCustomScrollView.setOnScrollOutTouchListener(onScrollOutTouchListener);
            timeoutLayout.setVisibility(View.GONE);
            hasUnsupporedView = false;
            mCustomScrollView.setVisibility(View.VISIBLE);
            updateView.setVisibility(View.GONE);
            questionGroupLimitView.setOnLimitEndListener(this);
            // With needDelay the clear and the parse run together 50ms later, so the old views
            // stay visible until the new ones replace them.
            if (needDelay) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        layout_2.removeAllViews();
                        parsePageJson(checkpointPage.items);
                    }
                }, 50);
            } else {
                layout_2.removeAllViews();
                parsePageJson(checkpointPage.items);
            }
        }
    }

    public boolean isSingleChoice() {
        // parsePageJson sets this to true, and no shown code sets it to false.
        return isSingleChoice;
    }

    //解析Story json数据
    private void parsePageJson(Course.PageItem[] items) {
        // 在最上面加个占位的
        isSingleChoice = true;
        // Top spacer of scrollview_vertical_margin height. Because it is already in layout_2,
        // count in the loop below is at least 1 for every item. Every item therefore gets
        // layout_topmargin, and the first fragment of a text block gets a leading padding view.
        View view = new View(mContext);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.scrollview_vertical_margin));
        layout_2.addView(view, params);

        LinearLayout.LayoutParams layoutParams = null;

        try {
            // The outer catch handles non-JSON exceptions, such as a null items array. It ends the
            // loop early, but the bottom spacer is still added.
            for (int i = 0; i < items.length; i++) {
                // 单个元素的 json 错误只跳过该元素
                try {
                    // The inner catch handles only JSONException, so a malformed item is skipped
                    // and parsing continues with the next one.
                    layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    // first item should not have margin top
                    int count = layout_2.getChildCount();
                    layoutParams.topMargin = count == 0 ? 0 : (int) getResources().getDimension(R.dimen.layout_topmargin);
                    // A type on the PageItem wins. Otherwise the content's "type" field is read,
                    // and if that is missing the JSONException skips the item.
                    String arrangement = items[i].type;
                    JSONObject json = null;
                    json = new JSONObject(items[i].content);
                    if (arrangement == null) {
                        arrangement = json.getString("type");
                    }
                    if (arrangement.equals("title")) {
                        TitleCompoentView titleView = CompoentViewUtils.getTitleView(mContext, json);
                        if (titleView != null) {
                            titleView.setLayoutParams(layoutParams);
                            layout_2.addView(titleView, layoutParams);
                        }

                    } else if (arrangement.equals("star")) {
                        RatingBar ratingBar = CompoentViewUtils.getStarView(mContext, json);
                        if (ratingBar != null) {
                            layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                            layout_2.addView(ratingBar, layoutParams);
                        }

                    } else if (arrangement.equals("image")) {
                        // Images get mode 5 inside question-group cards and the page mode
                        // otherwise. The page id is -1 when there is no course page.
                        ImageCompoentView imageCompoentView = CompoentViewUtils.getImageView(mContext, json, isQuestionGroup ? 5 : mode, courseId, coursePage == null ? -1 : coursePage.id, onScrollOutTouchListener);
                        if (imageCompoentView != null) {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            imageCompoentView.setLayoutParams(layoutParams);
                            layout_2.addView(imageCompoentView);
                        }

                    } else if (arrangement.equals("video")) {
                        JdxkVideoView video = new JdxkVideoView(mContext);
                        int width = Util.getScreenWidthAndSizeInPx()[0];
                        // The video is 85% of the screen width at 16:9. For 1080px: width = 918
                        // and height = 918 × 9 / 16 = 516 after integer division.
                        layoutParams.width = (int) (width * 0.85);
                        layoutParams.height = layoutParams.width * 9 / 16;
                        video.setLayoutParams(layoutParams);

                        layout_2.addView(video);
                        video.assembleVideo(json.getString("url"), 0, json.getString("previewUrl"), courseId);
                    } else if (arrangement.equals("voice")) {
                        MediaCompoentView voiceCompoentView = CompoentViewUtils.getVoiceView(mContext, json, courseId);
                        if (voiceCompoentView != null) {
                            voiceCompoentView.setLayoutParams(layoutParams);
                            layout_2.addView(voiceCompoentView);
                            // Each voice item overwrites this tag, so layout_2 holds only the last
                            // voice view parsed.
                            layout_2.setTag(R.id.voice_tag, voiceCompoentView);
                        }
                    } else if (arrangement.equals("text")) {
                        // Each entry of the "data" array becomes its own text view, with a spacer
                        // view between neighbouring fragments.
                        try {
                            JSONArray list = null;
                            list = json.getJSONArray("data");
                            for (int n = 0; n < list.length(); n++) {
                                JSONObject item = list.getJSONObject(n);
                                TextCompoentView textView = CompoentViewUtils.getTextView(mContext, item);
                                if (textView != null) {
                                    FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    if (n == 0 && count > 0) {
                                        // 最开始添加一个view 作为padding
                                        View paddingView = new View(getContext());
                                        FrameLayout.LayoutParams paddingParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.layout_topmargin));
                                        paddingView.setLayoutParams(paddingParams);
                                        layout_2.addView(paddingView, paddingParams);
                                    }
                                    textLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
                                    textLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
                                    textView.setLayoutParams(textLayoutParams);

                                    layout_2.addView(textView);
                                    // The gap uses the average of the next fragment's font size
                                    // and this view's multiplier, scaled by 0.8. With next size 20
                                    // and multiplier 16: (20 + 16) / 2 = 18, then × 0.8 = 14.4,
                                    // cast to 14px. With no positive next size: 16 × 0.8 = 12px.
                                    if (n != list.length() - 1) {
                                        JSONObject nextObject = list.getJSONObject(n + 1);
                                        float nextFontSize = CompoentViewUtils.getTextFragmentFontsize(nextObject);
                                        float space;
                                        if (nextFontSize > 0) {
                                            space = (nextFontSize + textView.getMultiplier()) / 2.0f;
                                        } else {
                                            space = textView.getMultiplier();
                                        }
                                        View paddingView = new View(mContext);
                                        FrameLayout.LayoutParams paddingParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (space * 0.8f));
                                        paddingView.setLayoutParams(paddingParams);
                                        layout_2.addView(paddingView, paddingParams);
                                    }
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ArrayList<Text> list = new ArrayList<Text>();
                            // 格式错误使用，无法显示文案
                            TextCompoentView textView = new TextCompoentView(mContext, list, c.CENTER);
                            FrameLayout.LayoutParams textLayoutParams = new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);

                            textLayoutParams.topMargin = count == 0 ? 0 : (int) getResources().getDimension(R.dimen.layout_topmargin);
                            textLayoutParams.leftMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
                            textLayoutParams.rightMargin = (int) getResources().getDimension(R.dimen.chat_loading_width);
                            layout_2.addView(textView, textLayoutParams);
                        }
                    } else if (arrangement.equals("rectangle")) {
                        try {
                            // A missing or empty text_align falls back to "center". A missing
                            // "text" is caught here, and only this item is dropped.
                            String align = "";
                            try {
                                align = json.getString("text_align");
                            } catch (JSONException e) {
                                // text_align 可以不填，使用默认对齐
                            }
                            if (align == null || align.length() <= 0) {
                                align = "center";
                            }
                            TextView rectangleTextView = CompoentViewUtils.getRectangleTextView(mContext, json.getString("text"), align);
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            rectangleTextView.setLayoutParams(layoutParams);
                            layout_2.addView(rectangleTextView);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (arrangement.equals("circle")) {
                        // A missing "text" throws a JSONException, which the per-item catch uses
                        // to skip this item.
                        View textView = CompoentViewUtils.getCircleTextView(mContext, json.getString("text"));
                        textView.setLayoutParams(layoutParams);
                        layout_2.addView(textView);
                    } else if (arrangement.equals("dialog")) {
                        ChatComponentView component = CompoentViewUtils.getChatView(mContext, json, courseId, coursePage == null ? -1 : coursePage.id);
                        if (component != null) {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            component.setLayoutParams(layoutParams);
                            layout_2.addView(component);
                        }

                    } else if (arrangement.equals("composing")) {
                        // Composed items receive the whole coursePage rather than just its id.
                        ComposeCompoentView composeView = CompoentViewUtils.getComposeView(mContext, json, mode, courseId, coursePage, onScrollOutTouchListener);
                        if (composeView != null) {
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            composeView.setLayoutParams(layoutParams);
                            layout_2.addView(composeView);
                        }
                    } else {
                        // An unknown type hides the whole page behind the update prompt and stops
                        // parsing. Items already added stay in layout_2 but are not shown. A
                        // question group's card has no course page to mark.
                        if (coursePage != null) {
                            coursePage.setNeedSupport(true);
                        }
                        setNeedUpdate();
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 在最下面加个占位的
        View bottomView = new View(mContext);
        LayoutParams bottomLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, (int) getResources().getDimension(R.dimen.scrollview_vertical_margin));
        layout_2.addView(bottomView, bottomLayout);
    }

    //显示版本号不同
    public void setNeedUpdate() {
        // Hides the scrolling content and shows the update panel. The flag it sets makes timers,
        // completion and limit-end handling treat the page as unsupported until the next
        // updateViews.
        mCustomScrollView.setVisibility(View.GONE);
        updateView.setVisibility(View.VISIBLE);
        hasUnsupporedView = true;

        // Each call installs a new click listener on the update button, replacing the earlier one.
        findViewById(R.id.button_update).setOnClickListener(new OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                Uri uri = Uri.parse("http://app.example/download/origin");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // Opens the fixed link with an ACTION_VIEW intent through the view's context.
                getContext().startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    /**
     * Answers are looked up by question id as a string. A choice answer of 0 counts as unanswered
     * unless its type is 5. A blank question needs at least as many blank answers as expected, so
     * 2 of 3 returns false. A blank-select question only needs a non-null array. Returns true only
     * when every listed question passes.
     */
    public boolean isFinished(HashMap<String, Course.Answer> answersMap) {
        if (hasUnsupporedView) {
            return true;
        }
        for (BaseQuestion question : questions) {
            Course.Answer answer = answersMap.get(question.getQuestionId() + "");
            if (answer == null || (answer.answer == 0 && answer.type != 5)) {
                return false;
            }
        }
        for (BlankQuestion question : blankQuestions) {
            Course.Answer answer = answersMap.get(question.getQuestionId() + "");
            if (answer == null || answer.blankAnswer == null || answer.blankAnswer.length < question.getAnswers().length) {
                return false;
            }
        }
        for (BlankSelectQuestion question : blankSelectQuestions) {
            Course.Answer answer = answersMap.get(question.getQuestionId() + "");
            if (answer == null || answer.blankAnswer == null) {
                return false;
            }
        }
        return true;
    }

    public boolean canScroll() {
        try {
            // As a side effect, the scroll position is reset to the top. The method then compares
            // the measured content height with this view's height and returns false on any
            // exception.
            mCustomScrollView.scrollTo(0, 0);
            return layout_2.getMeasuredHeight() > getHeight();
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Adds the indicator once, as the last child so it draws above the content, and leaves it
     * hidden. showScrollIndicate and hideScrollIndicate do nothing before it exists.
     */
    public void addScrollIndicate() {
        if (scrollIndicateImage != null) {
            return;
        }
        scrollIndicateImage = new ImageView(getContext());
        scrollIndicateImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.icon_checkpoints_page_scroll));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = Util.dip2px(5);
        scrollIndicateImage.setLayoutParams(layoutParams);
        addView(scrollIndicateImage);
        scrollIndicateImage.setVisibility(View.GONE);
    }

    public void showScrollIndicate() {
        if (scrollIndicateImage != null) {
            scrollIndicateImage.setVisibility(View.VISIBLE);
        }
    }

    public void hideScrollIndicate() {
        if (scrollIndicateImage != null) {
            scrollIndicateImage.setVisibility(View.GONE);
        }
    }

    /**
     * For a card, this stops playback and recording, tells each choice and blank-select child the
     * time is up, marks the card finished and reports a live timeout. For a course page outside
     * modes 3 and 4, it saves 0 as the remaining time, which later onShow and onHide calls treat
     * as expired. It also shows the overlay and flags the learn status for saving.
     */
    @Override
    public void onLinitEnd() {
        if (isQuestionGroup && !hasUnsupporedView) {
            CompoentMediaManager.getInstance().stop();
            CompoentMediaManager.getInstance().setIsRecording(false);
            int count = layout_2.getChildCount();
            for (int i = 0; i < count; i++) {
                if (layout_2.getChildAt(i) instanceof QuestionGroupChoiceCompoentView) {
                    ((QuestionGroupChoiceCompoentView) layout_2.getChildAt(i)).onLimitEnd();
                } else if (layout_2.getChildAt(i) instanceof QuestionGroupBlankSelectCompoentView) {
                    ((QuestionGroupBlankSelectCompoentView) layout_2.getChildAt(i)).onLimitEnd();
                }
            }
            checkpointPage.setFinished(true);
            if (onScrollOutTouchListener != null) {
                onScrollOutTouchListener.onLimitTimeOut(true);
            }
        } else if (!hasUnsupporedView && mode != 3 && mode != 4) {
            CompoentMediaManager.getInstance().stop();
            CompoentMediaManager.getInstance().setIsRecording(false);
            coursePage.attr.setLastTime(0, mode);
            timeoutLayout.setVisibility(View.VISIBLE);
            if (onScrollOutTouchListener != null) {
                onScrollOutTouchListener.onLimitTimeOut(true);
            }
            if (course != null && course.getLearnStatus() != null) {
                course.getLearnStatus().setNeedSave(true);
            }
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // ACTION_DOWN records time and position only when no point is already recorded, so a point
        // left by the drag code is not overwritten.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (lastX <= 0 && lastY <= 0) {
                last = System.currentTimeMillis();
                lastX = event.getX();
                lastY = event.getY();
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // A tap means release within 500ms and under 50px on each axis. Down at (100,200) and
            // up at (130,210) after 300ms calls onTouch; moving to (160,210) does not.
            if (System.currentTimeMillis() - last < 500 && Math.abs(event.getX() - lastX) < 50 && Math.abs(event.getY() - lastY) < 50) {
                if (onScrollOutTouchListener != null) {
                    onScrollOutTouchListener.onTouch();
                }
            }
            // Cleared after every release so the next ACTION_DOWN starts fresh.
            lastX = 0;
            lastY = 0;
            last = 0;
        }
        return super.onTouchEvent(event);
    }


    public void setIsMainPage(boolean isMainPage) {
        this.isMainPage = isMainPage;
    }

    /**
     * Read during construction, after the superclass constructor has run. onInterceptTouchEvent
     * subtracts it from event y when testing the auto-scroll edges.
     */
    private int statusBarHeight = Util.getStatusBarHeight(getContext());

    @Override
    public void onTagClick(BaseBlankSelectCompoentView blankSelectCompoentView, BlankTextView blankTextView, AnswerTextView answerTextView, AnswerTextItemView textView, final BlankAnswer answer, int textSize) {
        // Locks on the overlay layout, so only one tap handler runs its checks and setup at a
        // time.
        synchronized (answerTextLayout) {
            if (answer.getState() == AnswerState.selected) {
                return;
            }
            // A visible overlay means another flight or drag is in progress, so the tap is
            // ignored.
            if (answerTextLayout.getVisibility() == VISIBLE) {
                return;
            }
            this.blankSelectCompoentView = blankSelectCompoentView;
            this.blankTextView = blankTextView;
            this.answerTextView = answerTextView;
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            final BlankItem item = blankTextView.onNewBlankFilled(answer);
            if (item != null && item.rectf != null) {
                final RectF rectF = item.rectf;
                mTextView.setText(answer.getContent());
                answer.setState(AnswerState.selected);
                // The source tag is restyled at once so it looks used while its copy flies.
                textView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_selected));
                textView.setTextColor(Color.parseColor("#EFEFEF"));
                mTextView.setTextColor(Color.WHITE);
                // setBackground 需要 API 16
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
                } else {
                    mTextView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
                }
                answerTextLayout.removeAllViews();
                int[] vLocation = new int[2];
                textView.getLocationOnScreen(vLocation);
                int[] aLocation = new int[2];
                getLocationOnScreen(aLocation);
                final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                // The copy is placed over the source tag, with the offset measured relative to
                // this layout.
                params.leftMargin = vLocation[0] - aLocation[0];
                params.topMargin = vLocation[1] - aLocation[1];
                params.width = textView.getWidth();
                params.height = textView.getHeight();
                mTextView.setLayoutParams(params);
                answerTextLayout.addView(mTextView, params);
                mTextView.setScaleX(1.1f);
                mTextView.setScaleY(1.1f);


                final int startX;
                final int startY;

                // Cards use extra dp offsets for the start point (20dp left and 70dp up) compared
                // with course pages (20dp up).
                if (isQuestionGroup) {
                    startX = vLocation[0] - Util.dip2px(20);
                    startY = vLocation[1] - Util.dip2px(70);
                } else {
                    startX = vLocation[0];
                    startY = vLocation[1] - Util.dip2px(20);
                }

                final float endX;
                final float endY;
                int[] blankLocation = new int[2];
                blankTextView.getLocationOnScreen(blankLocation);
                // endX and endY are distances to travel, not positions. Suppose dip2px(10) returns
                // 30, the tag is at x=200, the blank at x=100 and rect.left is 50. On a page,
                // startX = 200 and endX = 100 + 50 − 200 + 30 − 30 = −50, so halfway the left
                // margin is 175.
                if (isQuestionGroup) {
                    endX = blankLocation[0] + rectF.left - startX + Util.dip2px(10) - Util.dip2px(20) - Util.dip2px(10);
                    endY = blankLocation[1] + rectF.top - startY - Util.dip2px(5) - Util.dip2px(50) - Util.dip2px(10);
                } else {
                    endX = blankLocation[0] + rectF.left - startX + Util.dip2px(10) - Util.dip2px(10);
                    endY = blankLocation[1] + rectF.top - startY - Util.dip2px(5) - Util.dip2px(10);
                }

                // Moves the copy by rewriting its margins on each frame, using the same params
                // object, over 200ms at a linear rate.
                Animation animation = new Animation() {
                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {
                        super.applyTransformation(interpolatedTime, t);
                        params.leftMargin = startX + (int) (endX * interpolatedTime);
                        params.topMargin = startY + (int) (endY * interpolatedTime);
                        mTextView.setLayoutParams(params);
                    }
                };
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        answerTextLayout.setVisibility(GONE);
                        answer.setState(AnswerState.selected);
                        blankSelectCompoentView.onAnswerSelectChanged();
                        item.state = BlankState.selected;
                        blankTextView.onDateUpdate();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                animation.setDuration(200);
                animation.setInterpolator(new LinearInterpolator());
                mTextView.startAnimation(animation);
                answerTextLayout.setVisibility(VISIBLE);
            }
        }
    }

    @Override
    public void onTagLongClick(BaseBlankSelectCompoentView blankSelectCompoentView, BlankTextView blankTextView, AnswerTextView answerTextView, final AnswerTextItemView textView, BlankAnswer answer, final int textSize) {
        if (answer.getState() == AnswerState.selected) {
            return;
        }
        if (answerTextLayout.getVisibility() == VISIBLE) {
            return;
        }
        lastX = 0;
        lastY = 0;
        if (onScrollOutTouchListener != null) {
            onScrollOutTouchListener.onScroll();
        }
        this.blankSelectCompoentView = blankSelectCompoentView;
        this.blankTextView = blankTextView;
        this.answerTextView = answerTextView;
        if (onChildHoldingListener != null) {
            onChildHoldingListener.onChildHoldingStatusChanged(true);
        }
        mAnswer = answer;
        answerTextLayout.removeAllViews();
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        int[] vLocation = new int[2];
        textView.getLocationOnScreen(vLocation);
        int[] aLocation = new int[2];
        getLocationOnScreen(aLocation);
        params.leftMargin = vLocation[0] - aLocation[0];
        params.topMargin = vLocation[1] - aLocation[1];
        params.width = textView.getWidth();
        params.height = textView.getHeight();
        // The overlay becomes visible before the delayed setup, so taps and other long presses are
        // refused during the 50ms gap.
        answerTextLayout.setVisibility(VISIBLE);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                // A new AnswerTextItemView replaces mTextView, and the earlier one was detached by
                // removeAllViews. Scrolling is turned off, isHoldSelecting turns on and the answer
                // list shows the tag as animing.
                mTextView = new AnswerTextItemView(getContext());
                mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                mTextView.setLayoutParams(params);
                mTextView.setText(answer.getContent());
                answerTextLayout.addView(mTextView, params);
                mCustomScrollView.setScrollEnable(false);
                mCustomScrollView.clearFocus();
                mTextView.requestFocus();
                answerTextLayout.requestFocus();
                isHoldSelecting = true;
                mTextView.setTextColor(Color.WHITE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
                } else {
                    mTextView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
                }
                answer.setState(AnswerState.animing);
                answerTextView.notifyDateChanged(answer);
            }
        }, 50);
    }

    @Override
    public void onDisSelect(BaseBlankSelectCompoentView blankSelectCompoentView, AnswerTextView answerTextView, BlankTextView blankTextView, final BlankAnswer answer, RectF rectF, int textSize, boolean isDisSelect) {
        if (answerTextLayout.getVisibility() == VISIBLE && isDisSelect) {
            return;
        }

        if (!isDisSelect) {
            answer.setState(AnswerState.unselect);
            answerTextView.notifyDateChanged(answer);
            return;
        }
        this.blankSelectCompoentView = blankSelectCompoentView;
        this.blankTextView = blankTextView;
        this.answerTextView = answerTextView;
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        answerTextLayout.setVisibility(VISIBLE);
        answerTextLayout.removeAllViews();
        mTextView.setText(answer.getContent());
        View textView = answerTextView.getViewByTag(answer);
        mTextView.setTextColor(Color.WHITE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            mTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
        } else {
            mTextView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
        }
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        int[] bLocation = new int[2];
        blankTextView.getLocationOnScreen(bLocation);
        // The initial margins use raw screen coordinates. The first animation frame replaces them
        // with startX and startY.
        params.leftMargin = bLocation[0] + (int) rectF.left;
        params.topMargin = bLocation[1] + (int) rectF.top;
        params.width = textView.getWidth();
        params.height = textView.getHeight();
        mTextView.setLayoutParams(params);
        answerTextLayout.addView(mTextView, params);

        final int startX;
        final int startY;

        if (isQuestionGroup) {
            startX = bLocation[0] + (int) rectF.left - Util.dip2px(20);
            startY = bLocation[1] + (int) rectF.top - Util.dip2px(70);
        } else {
            startX = bLocation[0] + (int) rectF.left;
            startY = bLocation[1] + (int) rectF.top - Util.dip2px(20);

        }


        int[] tLocation = new int[2];
        textView.getLocationOnScreen(tLocation);
        int[] aLocation = new int[2];
        getLocationOnScreen(aLocation);

        // Travel distance from the start point to the tag's position relative to this layout. A
        // tag at 300 on screen with this layout at 0 and startX 120 gives endX 180.
        final float endX = tLocation[0] - aLocation[0] - startX;
        final float endY = tLocation[1] - aLocation[1] - startY;
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                super.applyTransformation(interpolatedTime, t);
                params.leftMargin = startX + (int) (endX * interpolatedTime);
                params.topMargin = startY + (int) (endY * interpolatedTime);
                mTextView.setLayoutParams(params);
            }
        };
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                answer.setState(AnswerState.unselect);
                answerTextView.notifyDateChanged(answer);
                answerTextLayout.setVisibility(GONE);
                blankSelectCompoentView.onAnswerSelectChanged();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animation.setDuration(200);
        animation.setInterpolator(new LinearInterpolator());
        // The animation runs on this layout. The base Animation transformation is left as it is,
        // so only the margin changes inside applyTransformation move the copy.
        startAnimation(animation);

    }


    /**
     * Moves the dragged copy, keeping its bottom edge inside this view. With a view height of
     * 1000, tag height 80 and t 950, the top becomes 920. The top edge is not clamped.
     */
    private void layoutTagView(int l, int t, int width, int height) {
        synchronized (this) {
            int tmp = t;
            if (tmp + height > getHeight()) {
                tmp = getHeight() - height;
            }
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mTextView.getLayoutParams();
            params.leftMargin = l;
            params.topMargin = tmp;
            params.width = width;
            params.height = height;
            mTextView.setLayoutParams(params);


        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While the overlay is visible, each move near the top (event y minus status bar within
        // one tag height, or the tag's top less than its height) scrolls up 5px. A move near the
        // bottom scrolls down 5px. With tag height 80 and status bar 60, y=120 gives 60 ≤ 80, so
        // it scrolls up.
        if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            if (answerTextLayout.getVisibility() == VISIBLE) {
                if (ev.getY() - statusBarHeight <= mTextView.getHeight() || mTextView.getTop() < mTextView.getHeight()) {
                    mCustomScrollView.scrollBy(0, -5);
                } else if (answerTextLayout.getHeight() - mTextView.getHeight() < ev.getY() - statusBarHeight || ev.getY() - statusBarHeight > answerTextLayout.getHeight() - mTextView.getHeight()) {
                    mCustomScrollView.scrollBy(0, 5);
                }
            }
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE: {
                if (answerTextLayout.getVisibility() == VISIBLE && mAnswer != null) {
                    if (isHoldSelecting && mTextView.getWidth() > 0 && mTextView.getHeight() > 0) {
                        // The movement since the previous recorded point shifts the tag. onMove
                        // then tests the previous point, because lastX and lastY are updated only
                        // after this switch.
                        if (lastX > 0 || lastY > 0) {
                            int xx = (int) (ev.getX() - lastX);
                            int yy = (int) (ev.getY() - lastY);
                            layoutTagView(mTextView.getLeft() + xx, mTextView.getTop() + yy, mTextView.getWidth(), mTextView.getHeight());
                            onMove((int) lastX, (int) lastY);
                        }
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // Scrolling is turned back on for every release, whether or not a drag was active.
                mCustomScrollView.setScrollEnable(true);
                if (answerTextLayout.getVisibility() == VISIBLE && mAnswer != null) {
                    if (onChildHoldingListener != null) {
                        onChildHoldingListener.onChildHoldingStatusChanged(false);
                    }
                    // Drops the tag at the last recorded point, hides the overlay and ends the
                    // hold.
                    if (isHoldSelecting) {
                        onSelected((int) lastX, (int) lastY);
                        answerTextLayout.setVisibility(GONE);
                        lastX = 0;
                        lastY = 0;
                        isHoldSelecting = false;
                    }
                }
            }
            break;
        }
        // Records each event's position while the overlay is visible, which feeds the next move's
        // delta. The method always returns the superclass result and never intercepts events
        // itself.
        if (answerTextLayout.getVisibility() == VISIBLE) {
            lastX = ev.getX();
            lastY = ev.getY();
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * The point is converted into blankTextView coordinates. The status bar height is added
     * because event points are relative to this layout while the blank's location is on screen. A
     * point outside the blank restores the normal background, and a valid drop target turns the
     * copy translucent green.
     */
    private void onMove(int lastX, int lastY) {
        if (blankTextView != null && blankSelectCompoentView != null) {
            int[] location = new int[2];
            blankTextView.getLocationOnScreen(location);
            int inX = lastX - location[0];
            int inY = lastY - location[1] + Util.getStatusBarHeight(getContext());
            if (inX < 0 || inY < 0 || inX >= blankTextView.getWidth() || inY >= blankTextView.getHeight()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
                } else {
                    mTextView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
                }
                return;
            }
            if (blankTextView.onAnswerMoved(inX, inY, mAnswer)) {
                mTextView.setBackgroundColor(Color.parseColor("#3d00ff00"));
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mTextView.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
                } else {
                    mTextView.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.bg_blank_select_answer_unselect));
                }
            }
        }
    }

    /**
     * A drop outside the blank returns the answer to unselect. Inside it, onAnswerSelected decides
     * the outcome, and the component is notified only on success. The answer list is refreshed in
     * every case.
     */
    private void onSelected(int lastX, int lastY) {
        if (blankTextView != null && blankSelectCompoentView != null && mAnswer != null) {
            int[] location = new int[2];
            blankTextView.getLocationOnScreen(location);
            int inX = lastX - location[0];
            int inY = lastY - location[1] + Util.getStatusBarHeight(getContext());
            if (inX < 0 || inY < 0 || inX >= blankTextView.getWidth() || inY >= blankTextView.getHeight()) {
                mAnswer.setState(AnswerState.unselect);
                answerTextView.notifyDateChanged(mAnswer);
                return;
            }
            if (blankTextView.onAnswerSelected(inX, inY, mAnswer)) {
                mAnswer.setState(AnswerState.selected);
                blankSelectCompoentView.onAnswerSelectChanged();
            } else {
                mAnswer.setState(AnswerState.unselect);
            }
            answerTextView.notifyDateChanged(mAnswer);
        }
    }

    /**
     * Colours the inner content layout rather than this frame.
     */
    public void setBackColor(int color) {
        contentLayout.setBackgroundColor(color);
    }

    /**
     * Card padding uses 85.3% of the screen width. For 1080px: 1080 × 0.853 × 0.147 / 2 ≈ 67.7,
     * cast to 67, then minus dip2px(5). Each call adds another 2px of bottom padding on top of the
     * 2px from the constructor.
     */
    public void setQuestionGroup(boolean isQuestionGroup) {
        this.isQuestionGroup = isQuestionGroup;

        //设置小问题的时候特别处理pading值
        int mSidebarWidth = ((int) (Util.getScreenWidthAndSizeInPx()[0] * 0.853f * 0.14700001f / 2)) - Util.dip2px(5);
        mCustomScrollView.setPadding(mSidebarWidth, mCustomScrollView.getPaddingTop(), mSidebarWidth, mCustomScrollView.getPaddingBottom() + 2);

    }

    /**
     * Does nothing without a card. The next onShow makes the timer visible again and shows the
     * ended state, because the card is now finished.
     */
    public void setQuestionGroupPageFinished() {
        if (checkpointPage != null) {
            checkpointPage.setFinished(true);
            questionGroupLimitView.setVisibility(GONE);
        }
    }
}
