/*
 * Plays a timed matching game made of card pages. A 100 ms ticker pushes the running time to the
 * registered listeners, and onError adds a penalty to the clock. onLinkPageFinish either moves to
 * the next card or calls finishGame, which freezes the time, posts it and binds the server's
 * report. The running flag gates the ticker, penalties and page finishes. finished, duration, mine
 * and best are read by the dismiss listener to build its result.
 */
package com.welrovex.jdxkcompoents;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.welrovex.jdxkcompoents.adapter.QuestionLinkCardAdapter;
import com.welrovex.jdxkcompoents.adapter.QuestionLinkReportPartcipantListAdapter;
import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.bean.QuestionLinkPage;
import com.welrovex.jdxkcompoents.listener.OnLinkAnswerErrorListener;
import com.welrovex.jdxkcompoents.listener.OnLinkPageFinishListener;
import com.welrovex.jdxkcompoents.listener.OnQuestionLinkDialogDismissListener;
import com.welrovex.jdxkcompoents.listener.OnTimeUpdateListener;
import com.welrovex.jdxkcompoents.net.BaseJsonRequest;
import com.welrovex.jdxkcompoents.net.BaseRequest;
import com.welrovex.jdxkcompoents.net.BaseRequestData;
import com.welrovex.jdxkcompoents.net.BaseResponse;
import com.welrovex.jdxkcompoents.net.data.PostLinkQuestionAnswerData;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.JDXKSlideCardView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * The matching game, full screen: its groups of tiles are dealt as cards, and a clock runs from
 * the start, shown on every card's timer. Each wrong pair adds {@link #PENALTY_MILLIS} to the
 * time. When the last group is matched, the time is posted and the report shows my rank and time,
 * the best player and the list of players.
 */
public class QuestionLinkDialog extends Dialog implements OnLinkPageFinishListener, OnLinkAnswerErrorListener {

    /** Posts the time of a finished game: PostLinkQuestionAnswerData as JSON. */
    private static final String PATH_POST_LINK_ANSWER = "/questions/link/answer";
    /** Time added for each wrong pair, in ms. */
    public static final long PENALTY_MILLIS = 1000;

    /**
     * A clone of the caller's array, shuffled when random, so the caller's array keeps its order.
     */
    private final QuestionLinkPage[] pages;
    private final long courseId;
    private final long questionId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Holds no duplicates; listeners are notified in the order they registered.
     */
    private final ArrayList<OnTimeUpdateListener> timeListeners = new ArrayList<>();
    private OnQuestionLinkDialogDismissListener dismissListener;

    private JDXKSlideCardView cardView;
    private LinearLayout reportLayout;
    private ProgressBar reportLoading;
    private TextView mineText;
    private TextView bestText;
    private ListView reportList;
    private TextView doneButton;

    /**
     * Advanced only in onLinkPageFinish, together with cardView.nextPage, so the two stay in step.
     */
    private int currentPage = 0;
    private long startTime;
    /**
     * Accumulated penalty in ms, added on top of wall-clock time.
     */
    private long penalty;
    /**
     * Frozen in finishGame; it is the value posted and passed on at dismissal.
     */
    private long duration;
    /**
     * True from the start of the game until it finishes or the dialog is dismissed; while false,
     * errors and page finishes are ignored and the ticker stops.
     */
    private boolean running = false;
    private boolean finished = false;
    private PostLinkQuestionAnswerData.QuestionLinkPartcipant mine;
    private PostLinkQuestionAnswerData.QuestionLinkPartcipant best;

    /**
     * Reposts itself every 100 ms while running; stopping it needs both running set to false and
     * removeCallbacks.
     */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (running) {
                notifyTime(currentTime());
                handler.postDelayed(this, 100);
            }
        }
    };

    /**
     * @param pages      the groups of pairs
     * @param random     whether the groups are played in random order
     * @param courseId   the course the question is in
     * @param questionId the matching question
     * @param best       the best player so far, shown on the cards (may be null)
     */
    public QuestionLinkDialog(Context context, QuestionLinkPage[] pages, boolean random, long courseId, long questionId,
                              PostLinkQuestionAnswerData.QuestionLinkPartcipant best) {
        super(context, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        // A null array becomes an empty one, so initViews can check length.
        QuestionLinkPage[] source = pages == null ? new QuestionLinkPage[0] : pages.clone();
        // Shuffles only when random and when there is at least one page.
        this.pages = random && source.length > 0 ? QuestionLinkCardAdapter.random(source) : source;
        this.courseId = courseId;
        this.questionId = questionId;
        this.best = best;
        setContentView(R.layout.dialog_question_link);
        initViews();
        // On dismissal the clock stops; an answer is built only for a finished game, with the
        // result being the duration in ms as a string, for example "12345".
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                running = false;
                handler.removeCallbacks(ticker);
                if (dismissListener != null) {
                    Course.Answer answer = null;
                    if (finished) {
                        answer = new Course.Answer();
                        answer.questionId = QuestionLinkDialog.this.questionId;
                        answer.answer = 1;
                        answer.isRight = true;
                        answer.result = duration + "";
                    }
                    // mine stays null if the report never arrived.
                    dismissListener.onDialogDismiss(finished, answer, true, mine, QuestionLinkDialog.this.best);
                }
            }
        });
    }

    public void setOnQuestionLinkDialogDismissListener(OnQuestionLinkDialogDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * listener hears the running time (ms, penalties included) and each penalty.
     */
    public void registeTimeUpdateListener(OnTimeUpdateListener listener) {
        // null and already-registered listeners are ignored; a new listener gets the current time
        // at once, or 0 when the clock is not running.
        if (listener != null && !timeListeners.contains(listener)) {
            timeListeners.add(listener);
            listener.onTimeUpdate(running ? currentTime() : 0);
        }
    }

    private void initViews() {
        cardView = (JDXKSlideCardView) findViewById(R.id.dql_cards);
        reportLayout = (LinearLayout) findViewById(R.id.dql_ll_report);
        reportLoading = (ProgressBar) findViewById(R.id.dql_pb_report);
        mineText = (TextView) findViewById(R.id.dql_tv_mine);
        bestText = (TextView) findViewById(R.id.dql_tv_best);
        reportList = (ListView) findViewById(R.id.dql_lv_report);
        doneButton = (TextView) findViewById(R.id.dql_tv_done);
        // The same handler closes the dialog from both the close icon and the done button.
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        findViewById(R.id.dql_iv_close).setOnClickListener(close);
        doneButton.setOnClickListener(close);
        // The done button is hidden until the post returns.
        doneButton.setVisibility(View.GONE);
        reportLayout.setVisibility(View.GONE);

        // With no pages the cards are hidden and the clock never starts, so dismissing reports the
        // game as not finished.
        if (pages.length == 0) {
            cardView.setVisibility(View.GONE);
            return;
        }
        int padding = Util.dip2px(20);
        cardView.setContentPadding(padding, padding, padding, padding * 2);
        cardView.setDragable(false);
        QuestionLinkCardAdapter adapter = new QuestionLinkCardAdapter(getContext(), pages, false, this, this, this);
        adapter.setBest(best);
        cardView.initPages(adapter, 0);
        // Starting the clock here means the game time includes the dialog's setup.
        startTime = System.currentTimeMillis();
        running = true;
        handler.post(ticker);
    }

    private long currentTime() {
        // For example, 8200 ms elapsed plus two wrong pairs gives 10200.
        return System.currentTimeMillis() - startTime + penalty;
    }

    private void notifyTime(long time) {
        for (OnTimeUpdateListener listener : timeListeners) {
            listener.onTimeUpdate(time);
        }
    }

    @Override
    public void onError() {
        if (!running) {
            return;
        }
        // Each wrong pair adds to penalty, and every listener is told so it can show the added
        // time.
        penalty += PENALTY_MILLIS;
        for (OnTimeUpdateListener listener : timeListeners) {
            listener.showError(PENALTY_MILLIS);
        }
    }

    @Override
    public void onLinkPageFinish() {
        if (!running) {
            return;
        }
        // With 3 pages, finishing the page at index 2 ends the game.
        if (currentPage < pages.length - 1) {
            currentPage++;
            cardView.nextPage();
        } else {
            finishGame();
        }
    }

    /** The last group is matched: stop the clock, post the time and show the report. */
    private void finishGame() {
        // The ticker stops before duration is read, and the final value is pushed to the listeners
        // once more.
        running = false;
        handler.removeCallbacks(ticker);
        duration = currentTime();
        notifyTime(duration);
        finished = true;
        cardView.setVisibility(View.GONE);
        reportLayout.setVisibility(View.VISIBLE);
        reportLoading.setVisibility(View.VISIBLE);
        // The local time is shown at once; bindReport replaces it if the server returns my entry.
        mineText.setText("用时 " + formatTime(duration));
        bestText.setText("");

        PostLinkQuestionAnswerData data = new PostLinkQuestionAnswerData();
        try {
            JSONObject body = new JSONObject();
            body.put("courseId", courseId);
            body.put("questionId", questionId);
            body.put("duration", duration);
            data.jsonObject = body;
        } catch (Exception e) {
            e.printStackTrace();
        }
        new BaseJsonRequest<PostLinkQuestionAnswerData.LinkQuestionAnswerResponseData>(Request.Method.POST,
                CompoentsConfig.REQUEST_URL + PATH_POST_LINK_ANSWER, data,
                new BaseRequest.BaseResponseListener<PostLinkQuestionAnswerData.LinkQuestionAnswerResponseData>() {
                    @Override
                    public void onResponse(BaseRequestData data, final int statusCode, final String errorMsg,
                                           final BaseResponse<PostLinkQuestionAnswerData.LinkQuestionAnswerResponseData> response) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The done button appears whatever the outcome, so the dialog can
                                // be closed after a failure too.
                                reportLoading.setVisibility(View.GONE);
                                doneButton.setVisibility(View.VISIBLE);
                                if (statusCode == BaseResponse.RESPONSE_CODE_OK && response != null && response.data != null) {
                                    bindReport(response.data);
                                } else {
                                    T.showShort(getContext(), errorMsg == null ? "网络访问失败" : errorMsg);
                                }
                            }
                        });
                    }
                }).sendRequest();
    }

    private void bindReport(PostLinkQuestionAnswerData.LinkQuestionAnswerResponseData report) {
        mine = report.mine;
        // Keeps the best player passed to the constructor when the report has none.
        if (report.best != null) {
            best = report.best;
        }
        if (mine != null) {
            // The rank prefix appears only for a positive rank.
            mineText.setText((mine.rank > 0 ? "第" + mine.rank + "名  " : "") + "用时 " + formatTime(mine.duration));
        }
        if (best != null) {
            bestText.setText("最佳：" + (best.nick == null ? "" : best.nick) + "  " + formatTime(best.duration));
        }
        if (report.list != null) {
            reportList.setAdapter(new QuestionLinkReportPartcipantListAdapter(getContext(), report.list));
        }
    }

    /** 12345 ms gives "12.3秒". */
    private static String formatTime(long millis) {
        // Tenths are truncated, not rounded: 999 ms gives "0.9秒".
        return millis / 1000 + "." + (millis % 1000) / 100 + "秒";
    }
}
