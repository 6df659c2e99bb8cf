/*
 * Runs a question group's pages as fixed, non-draggable cards and shows the group's report fetched
 * from the server. Page changes, finished questions and timeouts all lead into nextOrSubmit, which
 * either moves the card view on or calls submit. submit gathers every page's answers, posts them,
 * and on success chains into showReport, so two requests run in turn. Network callbacks are posted
 * to a main-looper handler before they touch views. The submitted flag, the answers map and
 * allRight are shared with the dismiss listener, which reads them when the dialog closes.
 */
package com.welrovex.jdxkcompoents;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.welrovex.jdxkcompoents.adapter.QuestionGroupCardAdapter;
import com.welrovex.jdxkcompoents.bean.CheckpointPage;
import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.compoentview.CompoentLayout;
import com.welrovex.jdxkcompoents.imageloader.ImageManager;
import com.welrovex.jdxkcompoents.listener.OnCompoentPageChangeListener;
import com.welrovex.jdxkcompoents.listener.OnQuestionGroupDialogDismissListener;
import com.welrovex.jdxkcompoents.listener.OnQuestionGroupItemFinishListener;
import com.welrovex.jdxkcompoents.net.BaseJsonRequest;
import com.welrovex.jdxkcompoents.net.BaseRequest;
import com.welrovex.jdxkcompoents.net.BaseRequestData;
import com.welrovex.jdxkcompoents.net.BaseResponse;
import com.welrovex.jdxkcompoents.net.BaseResponseData;
import com.welrovex.jdxkcompoents.net.data.GetQuestionGroupData;
import com.welrovex.jdxkcompoents.net.data.PostAllAnswerQuesitonData;
import com.welrovex.jdxkcompoents.utils.BitmapUtils;
import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.welrovex.jdxkcompoents.widget.JDXKSlideCardView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The timed question group ("checkpoints") of a group question, full screen. To answer, its
 * pages are dealt as cards, each with its own countdown; "下一题" moves on (so does a page whose
 * time runs out), and on the last page "提交" posts all answers with the time taken and shows the
 * report (correct count, rank, duration). Opened to look back, it shows the last report.
 * <p>
 * On dismissal the listener hears whether the group was submitted, the answers given and
 * whether every one was right.
 */
public class CheckpointsDialog extends Dialog implements CustomScorollView.OnScrollOutTouchListener,
        OnQuestionGroupItemFinishListener, OnCompoentPageChangeListener {

    /** Posts all answers of a group: PostAllAnswerQuesitonData as JSON. */
    private static final String PATH_POST_GROUP_ANSWERS = "/questions/group/answers";
    /** The report of a group: GetQuestionGroupData as JSON. */
    private static final String PATH_GROUP_REPORT = "/questions/group/report";

    /**
     * Never null after the constructor, which swaps a null argument for an empty array, so the
     * code only has to check length.
     */
    private final CheckpointPage[] pages;
    /**
     * Read only in report mode, where it chooses between fetching the report and showing the
     * "never submitted" text.
     */
    private final boolean finished;
    private final boolean random;
    private final long questionId;
    private final Course course;
    /**
     * Picks the mode in initViews, and gates every path that moves to the next page or submits.
     */
    private final boolean answering;

    /**
     * Bound to the main looper so that request callbacks can update views, and so the timeout
     * advance can be delayed.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnQuestionGroupDialogDismissListener dismissListener;

    private JDXKSlideCardView cardView;
    private TextView titleText;
    private TextView nextButton;
    private LinearLayout reportLayout;
    private ProgressBar reportLoading;
    private TextView reportCorrect;
    private TextView reportRank;
    private TextView reportDuration;
    private TextView reportNick;
    private RoundImageView reportAvatar;

    /**
     * Index of the card shown, set in onPageChanageListener; nextOrSubmit reads it to choose
     * between advancing and submitting.
     */
    private int currentPage = 0;
    /**
     * Layout of the card shown; null until the first page change, or when the card's view holds no
     * CompoentLayout.
     */
    private CompoentLayout currentLayout;
    /**
     * Set when the cards are built; submit turns the time since then into whole seconds.
     */
    private long startTime;
    /**
     * Set at the start of submit and cleared again if the post fails, so the button can retry; the
     * dismiss listener receives it.
     */
    private boolean submitted = false;
    private boolean allRight = false;
    /**
     * Keys as returned by each page's getMyAnswers; the map is rebuilt from scratch on every
     * submit attempt.
     */
    private final HashMap<String, Course.Answer> answers = new HashMap<>();

    /**
     * @param pages      the group's pages
     * @param finished   whether the group was answered before
     * @param mode       the exercise mode of the page the group is on (the pages show in the
     *                   question-group mode whatever it is)
     * @param random     whether the pages were shuffled
     * @param questionId the id of the group question
     * @param course     the course (may be null)
     * @param answering  true to answer the pages, false to look at the report
     */
    public CheckpointsDialog(Context context, CheckpointPage[] pages, boolean finished, int mode, boolean random,
                             long questionId, Course course, boolean answering) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.pages = pages == null ? new CheckpointPage[0] : pages;
        this.finished = finished;
        this.random = random;
        this.questionId = questionId;
        this.course = course;
        this.answering = answering;
        // The layout must be set before initViews looks up its views.
        setContentView(R.layout.dialog_checkpoints);
        initViews();
        // On any dismissal the current page is hidden and the shared media player stopped, so no
        // page keeps playing after the dialog is gone.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (currentLayout != null) {
                    currentLayout.onHide();
                }
                CompoentMediaManager.getInstance().stop();
                if (dismissListener != null) {
                    // Before any submit the map is empty and allRight is false.
                    dismissListener.onDialogDismiss(submitted, answers, allRight);
                }
            }
        });
    }

    public void setOnQuestionGroupDialogDismissListener(OnQuestionGroupDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Gives -1 when there is no course; this value goes into both request bodies as courseId.
     */
    private long getCourseId() {
        return course == null ? -1 : course.id;
    }

    private void initViews() {
        titleText = (TextView) findViewById(R.id.dc_tv_title);
        cardView = (JDXKSlideCardView) findViewById(R.id.dc_cards);
        nextButton = (TextView) findViewById(R.id.dc_tv_next);
        reportLayout = (LinearLayout) findViewById(R.id.dc_ll_report);
        reportLoading = (ProgressBar) findViewById(R.id.dc_pb_report);
        reportCorrect = (TextView) findViewById(R.id.dc_tv_report_correct);
        reportRank = (TextView) findViewById(R.id.dc_tv_report_rank);
        reportDuration = (TextView) findViewById(R.id.dc_tv_report_duration);
        reportNick = (TextView) findViewById(R.id.dc_tv_report_nick);
        reportAvatar = (RoundImageView) findViewById(R.id.dc_iv_report_avatar);
        findViewById(R.id.dc_iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // After submission, in report mode, or with no pages, the button only closes the dialog.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (submitted || !answering || pages.length == 0) {
                    dismiss();
                } else {
                    nextOrSubmit();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Answering mode: cards are shown and not draggable, so only nextPage moves them and the
        // dialog stays in control of the order.
        if (answering && pages.length > 0) {
            reportLayout.setVisibility(View.GONE);
            cardView.setVisibility(View.VISIBLE);
            int padding = Util.dip2px(20);
            cardView.setContentPadding(padding, padding, padding, padding * 2);
            cardView.setDragable(false);
            cardView.setListener(this);
            // The dialog is handed to the adapter twice, as the listener the pages call back.
            cardView.initPages(new QuestionGroupCardAdapter(getContext(), pages, this, this, random, getCourseId()), 0);
            // The clock starts when the cards are built, not when the dialog is shown.
            startTime = System.currentTimeMillis();
            updateTitle();
        } else {
            cardView.setVisibility(View.GONE);
            titleText.setText("答题报告");
            nextButton.setText("关闭");
            // In report mode a previously answered group fetches its report; otherwise only a
            // static message is shown and no request is made.
            if (finished) {
                showReport();
            } else {
                reportLayout.setVisibility(View.VISIBLE);
                reportLoading.setVisibility(View.GONE);
                reportCorrect.setText("还没有提交过答案");
            }
        }
    }

    private void updateTitle() {
        // With currentPage 0 and 5 pages this reads 第1题 共5题.
        titleText.setText("第" + (currentPage + 1) + "题 共" + pages.length + "题");
        // With a single page, currentPage 0 >= 0, so the button reads 提交 from the start.
        nextButton.setText(currentPage >= pages.length - 1 ? "提交" : "下一题");
    }

    private void nextOrSubmit() {
        if (currentPage < pages.length - 1) {
            cardView.nextPage();
        } else {
            submit();
        }
    }

    @Override
    public void onPageChanageListener(View contentView, int page) {
        // Looks up the layout inside the new card's content view.
        CompoentLayout next = findLayout(contentView);
        // The identity check stops a page from being finished when the same card is reported
        // again.
        if (currentLayout != null && currentLayout != next) {
            // Cards do not go back: the page left is over, and its countdown stops.
            currentLayout.onHide();
            currentLayout.setQuestionGroupPageFinished();
        }
        currentPage = page;
        currentLayout = next;
        if (currentLayout != null) {
            currentLayout.onShow();
        }
        updateTitle();
    }

    /**
     * Looks only at the view itself and at its first child; anything nested deeper gives null.
     */
    private static CompoentLayout findLayout(View view) {
        if (view instanceof CompoentLayout) {
            return (CompoentLayout) view;
        }
        if (view instanceof ViewGroup && ((ViewGroup) view).getChildCount() > 0
                && ((ViewGroup) view).getChildAt(0) instanceof CompoentLayout) {
            return (CompoentLayout) ((ViewGroup) view).getChildAt(0);
        }
        return null;
    }

    @Override
    public void onNextPage(View contentView, int page) {
    }

    @Override
    public void onLastPage(View contentView, int page) {
    }

    @Override
    public void onPinch() {
    }

    /**
     * Posts every answer given on the pages, then shows the report.
     */
    private void submit() {
        // Button, timeout and question-finish paths can all reach here, and this guard lets only
        // one submission run at a time.
        if (submitted) {
            return;
        }
        // Set before the request so callbacks that arrive while it is in flight do nothing.
        submitted = true;
        // No page change follows the last page, so it is ended here.
        if (currentLayout != null) {
            currentLayout.onHide();
            currentLayout.setQuestionGroupPageFinished();
        }
        answers.clear();
        allRight = true;
        for (CheckpointPage page : pages) {
            page.setFinished(true);
            page.setParentQuestionId(questionId);
            // If two pages return the same key, the later page's answer replaces the earlier one.
            answers.putAll(page.getMyAnswers());
        }
        // allRight stays true only if every answer is right; with three answers and one wrong it
        // becomes false.
        for (Course.Answer answer : answers.values()) {
            if (!answer.isRight) {
                allRight = false;
            }
        }
        // With no answers at all the group does not count as all right.
        if (answers.isEmpty()) {
            allRight = false;
        }
        // Integer division truncates: 61500 ms gives 61.
        long duration = (System.currentTimeMillis() - startTime) / 1000;
        cardView.setVisibility(View.GONE);
        titleText.setText("答题报告");
        nextButton.setText("完成");

        PostAllAnswerQuesitonData data = new PostAllAnswerQuesitonData();
        // If building the JSON throws, the exception is printed and the request is still sent.
        try {
            JSONObject body = new JSONObject();
            body.put("courseId", getCourseId());
            body.put("questionId", questionId);
            body.put("duration", duration);
            body.put("isRight", allRight);
            body.put("answers", new JSONArray(JSONHelper.toJSON(answers.values())));
            data.jsonObject = body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        showReportLoading();
        new BaseJsonRequest<BaseResponseData>(Request.Method.POST, CompoentsConfig.REQUEST_URL + PATH_POST_GROUP_ANSWERS, data,
                new BaseRequest.BaseResponseListener<BaseResponseData>() {
                    @Override
                    public void onResponse(BaseRequestData data, final int statusCode, final String errorMsg, BaseResponse<BaseResponseData> response) {
                        // Volley delivers the response off the view code's path, so all view
                        // updates are posted to the main-looper handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // On success a second request loads the report.
                                if (statusCode == BaseResponse.RESPONSE_CODE_OK) {
                                    showReport();
                                } else {
                                    // Clearing the flag makes the button run nextOrSubmit again;
                                    // currentPage is still the last page, so that call submits
                                    // again.
                                    submitted = false;
                                    reportLoading.setVisibility(View.GONE);
                                    reportCorrect.setText("提交失败");
                                    nextButton.setText("提交");
                                    T.showShort(getContext(), errorMsg == null ? "网络访问失败" : errorMsg);
                                }
                            }
                        });
                    }
                }).sendRequest();
    }

    /**
     * Clears the text fields but leaves the avatar as it was.
     */
    private void showReportLoading() {
        reportLayout.setVisibility(View.VISIBLE);
        reportLoading.setVisibility(View.VISIBLE);
        reportCorrect.setText("");
        reportRank.setText("");
        reportDuration.setText("");
        reportNick.setText("");
    }

    /** Asks for the group's report and shows it. */
    private void showReport() {
        showReportLoading();
        GetQuestionGroupData data = new GetQuestionGroupData();
        try {
            JSONObject body = new JSONObject();
            body.put("courseId", getCourseId());
            body.put("questionId", questionId);
            data.jsonObject = body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        new BaseJsonRequest<GetQuestionGroupData.GetQuestionGroupReportResponse>(Request.Method.POST,
                CompoentsConfig.REQUEST_URL + PATH_GROUP_REPORT, data,
                new BaseRequest.BaseResponseListener<GetQuestionGroupData.GetQuestionGroupReportResponse>() {
                    @Override
                    public void onResponse(BaseRequestData data, final int statusCode, final String errorMsg,
                                           final BaseResponse<GetQuestionGroupData.GetQuestionGroupReportResponse> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                reportLoading.setVisibility(View.GONE);
                                // Needs an OK status and a non-null payload; anything else shows
                                // the failure text.
                                if (statusCode == BaseResponse.RESPONSE_CODE_OK && response != null && response.data != null) {
                                    bindReport(response.data);
                                } else {
                                    reportCorrect.setText("报告加载失败");
                                    T.showShort(getContext(), errorMsg == null ? "网络访问失败" : errorMsg);
                                }
                            }
                        });
                    }
                }).sendRequest();
    }

    private void bindReport(GetQuestionGroupData.GetQuestionGroupReportResponse report) {
        // For example, 8 right out of 10 reads 答对 8/10 题.
        reportCorrect.setText("答对 " + report.correctCount + "/" + report.questionCount + " 题");
        // A rank of 0 or less shows that there is no rank yet.
        reportRank.setText(report.rank > 0 ? "排名 第" + report.rank + "名" : "暂无排名");
        reportDuration.setText("用时 " + report.duration + " 秒");
        reportNick.setText(report.nick == null ? "" : report.nick);
        // 60 dp in pixels, used both to size the image URL and for the fetch.
        int avatarSize = Util.dip2px(60);
        ImageManager.getInstance().fetchImage(reportAvatar, BitmapUtils.formatImageUrl(report.avatar, avatarSize), avatarSize,
                R.drawable.avatar_default, true);
    }

    /**
     * The time of a page ran out (isLimitTimeOut) or had run out before. When it is the page
     * shown (its page is marked finished by then), move on; a page already left is ignored.
     */
    @Override
    public void onLimitTimeOut(boolean isLimitTimeOut) {
        // Acts only while answering and unsubmitted, with the index in range and the shown page
        // already finished.
        if (isLimitTimeOut && answering && !submitted && currentPage < pages.length && pages[currentPage].isFinished()) {
            // The 500 ms delay comes before advancing; the flags are checked again because the
            // dialog may have been submitted or dismissed in the meantime.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!submitted && isShowing()) {
                        nextOrSubmit();
                    }
                }
            }, 500);
        }
    }

    @Override
    public void onBorder() {
    }

    @Override
    public void onTouch() {
    }

    @Override
    public void onScroll() {
    }

    /**
     * A question of the page shown was answered: move on to the next page.
     */
    @Override
    public void onQuestionFinish(long spendTime) {
        // spendTime is not used; any finished question moves on, or submits on the last page.
        if (answering && !submitted) {
            nextOrSubmit();
        }
    }
}
