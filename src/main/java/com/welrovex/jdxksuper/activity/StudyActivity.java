/*
 * Loads one album's content once, fills a timeline adapter with its courses, and opens a course
 * from the intent index or from a tapped row. Opening a course copies it into a Course with a
 * fresh LearnStatus, and the fields course, coursePosition and page hold the study state; a
 * non-null course means the study layout is showing. Each page change runs leavePage before page
 * moves and showPage after it, so the old page is hidden, its media is stopped and its answers are
 * posted before the next page is bound. showPage saves the page number per course in preferences,
 * which a resumed open reads back. Back closes an open course before it leaves the activity.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.welrovex.jdxkcompoents.CompoentMediaManager;
import com.welrovex.jdxkcompoents.CompoentsConfig;
import com.welrovex.jdxkcompoents.bean.Course;
import com.welrovex.jdxkcompoents.compoentview.CompoentLayout;
import com.welrovex.jdxkcompoents.constants.ExerciseMode;
import com.welrovex.jdxkcompoents.net.data.PostAnswerQuestionData;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.CustomScorollView;
import com.welrovex.jdxkcompoents.widget.video.JdxkVideoView;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.AlbumCourseAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetAlbumContentData;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONArray;

import java.util.Arrays;
import java.util.List;

/**
 * Study screen of a TEXT album: the album's courses as a timeline, and a course studied page by
 * page in a {@link CompoentLayout} (timed pages count down, video and voice play in place).
 * Opened with a course index, that course opens at once; with -1 the timeline shows, and back from
 * a course returns to it. "Continue" (from the album's study button) reopens the course at the
 * page last read.
 * <p>
 * Locked courses do not open. Answers the pages record are posted when a page is left.
 */
public class StudyActivity extends BaseActivity implements View.OnClickListener, CustomScorollView.OnScrollOutTouchListener {

    /** Posts one answer of a page: PostAnswerQuestionData as a form. */
    private static final String PATH_POST_ANSWER = "/questions/answer";
    /**
     * Preference group holding the last page shown for each course, under the key "page_" plus the
     * course id.
     */
    private static final String PREF_GROUP = "study_progress";

    private long albumId;
    /**
     * Timeline position to open at start; -1, also the default when the extra is absent, opens
     * nothing.
     */
    private int index;
    private boolean isContinue;
    /**
     * packageId and seriesId stay 0 when started by startStudyActivity; they only feed event
     * tracking.
     */
    private long packageId;
    private long seriesId;

    /**
     * Network responses are posted through this handler so the views are touched on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set by bindAlbum; its title is shown again when a course closes and is passed to tracking.
     */
    private GetAlbumContentData.AlbumContentData albumData;
    private AlbumCourseAdapter adapter;

    private TextView titleText;
    private RecyclerView courseList;
    private ProgressBar loading;
    private TextView errorText;
    private LinearLayout studyLayout;
    private CompoentLayout compoentLayout;
    private TextView prevButton;
    private TextView nextButton;
    private TextView pageText;

    /**
     * Course being studied; null while the timeline shows. onClick, onBackPressed and the
     * lifecycle methods all branch on it.
     */
    private Course course;
    /**
     * Timeline position of course, or -1 when none is open; closeCourse uses it to mark the row
     * finished.
     */
    private int coursePosition = -1;
    /**
     * Zero-based index into course.coursePages of the page on screen.
     */
    private int page;

    public static void startStudyActivity(Context context, int index, long albumId, boolean isContinue) {
        Intent intent = new Intent(context, StudyActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("index", index);
        intent.putExtra("isContinue", isContinue);
        context.startActivity(intent);
    }

    /**
     * Like {@link #startStudyActivity}, and passes the package and series the album was opened
     * from along for event tracking.
     */
    public static void startStudyActivityUseSensors(Context context, int index, long albumId, boolean isContinue,
                                                    long packageId, long seriesId) {
        Intent intent = new Intent(context, StudyActivity.class);
        intent.putExtra("albumId", albumId);
        intent.putExtra("index", index);
        intent.putExtra("isContinue", isContinue);
        intent.putExtra("packageId", packageId);
        intent.putExtra("seriesId", seriesId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study);
        Intent intent = getIntent();
        albumId = intent.getLongExtra("albumId", 0);
        index = intent.getIntExtra("index", -1);
        isContinue = intent.getBooleanExtra("isContinue", false);
        packageId = intent.getLongExtra("packageId", 0);
        seriesId = intent.getLongExtra("seriesId", 0);

        titleText = (TextView) findViewById(R.id.as_tv_title);
        courseList = (RecyclerView) findViewById(R.id.as_rv_courses);
        loading = (ProgressBar) findViewById(R.id.as_pb_loading);
        errorText = (TextView) findViewById(R.id.as_tv_error);
        studyLayout = (LinearLayout) findViewById(R.id.as_ll_study);
        compoentLayout = (CompoentLayout) findViewById(R.id.as_compoent);
        prevButton = (TextView) findViewById(R.id.as_tv_prev);
        nextButton = (TextView) findViewById(R.id.as_tv_next);
        pageText = (TextView) findViewById(R.id.as_tv_page);
        findViewById(R.id.as_iv_back).setOnClickListener(this);
        prevButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        errorText.setOnClickListener(this);

        adapter = new AlbumCourseAdapter(BaseRecyclerAdapter.LOAD_MORE_NONE);
        courseList.setLayoutManager(new LinearLayoutManager(this));
        courseList.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
            @Override
            public void onItemClick(int position, long itemId) {
                openCourse(position, false);
            }
        });
        // The timeline shows first; openCourse swaps in the study layout.
        studyLayout.setVisibility(View.GONE);
        loadAlbumContent();
    }

    private void loadAlbumContent() {
        loading.setVisibility(View.VISIBLE);
        errorText.setVisibility(View.GONE);
        GetAlbumContentData data = new GetAlbumContentData();
        data.albumId = albumId;
        addRequest(ApiClient.getInstance().getAlbumContent(data, new BaseRequest.BaseResponseListener<GetAlbumContentData.AlbumContentData>() {
            @Override
            public void onResponse(BaseRequestData requestData, final int error, final String msg,
                                   final BaseResponse<GetAlbumContentData.AlbumContentData> response) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The response can arrive after the user has left, so it is dropped rather
                        // than bound to a finishing activity.
                        if (isFinishing()) {
                            return;
                        }
                        loading.setVisibility(View.GONE);
                        // Needs both code 0 and a body. Otherwise the error text appears, and
                        // tapping it retries through onClick, with a toast of the server message
                        // or a default.
                        if (error == 0 && response != null && response.data != null) {
                            bindAlbum(response.data);
                        } else {
                            errorText.setVisibility(View.VISIBLE);
                            T.showShort(StudyActivity.this, EmptyUtils.isNotEmpty(msg) ? msg : "加载失败，请重试");
                        }
                    }
                });
            }
        }));
    }

    private void bindAlbum(GetAlbumContentData.AlbumContentData data) {
        albumData = data;
        titleText.setText(data.title);
        // A null or empty course list leaves the adapter as it was.
        if (EmptyUtils.isNotEmpty(data.courses)) {
            adapter.setItems(data.courses);
        }
        // The course opens automatically only for an in-range index; for example, index 3 with two
        // courses leaves the timeline on screen.
        if (index >= 0 && data.courses != null && index < data.courses.size()) {
            openCourse(index, isContinue);
        }
    }

    /**
     * Opens the course at position of the timeline, at its first page or, with resume, at the
     * page last read.
     */
    private void openCourse(int position, boolean resume) {
        // Positions come from the adapter's items, so they match the rows that were tapped.
        List<GetAlbumContentData.AlbumContentData.CoursesBean> courses = adapter.getItems();
        if (position < 0 || position >= courses.size()) {
            return;
        }
        GetAlbumContentData.AlbumContentData.CoursesBean bean = courses.get(position);
        // Locked or empty courses stop here with a toast, and the earlier course, coursePosition
        // and page are left untouched.
        if (bean.isLocked) {
            T.showShort(this, "课程尚未解锁");
            return;
        }
        if (bean.coursePages == null || bean.coursePages.length == 0) {
            T.showShort(this, "课程内容为空");
            return;
        }
        // A new Course and LearnStatus on each open, so answers from an earlier opening are not
        // carried over.
        course = new Course();
        course.id = bean.id;
        course.albumId = albumId;
        course.name = bean.title;
        course.coursePages = bean.coursePages;
        course.setLearnStatus(new Course.LearnStatus());
        coursePosition = position;
        // The saved page is read only when resuming. An out-of-range value, such as 7 for a course
        // that now has 5 pages, falls back to 0.
        page = resume ? PreferenceHelper.getInstance().getInt(PREF_GROUP, "page_" + bean.id, 0) : 0;
        if (page < 0 || page >= bean.coursePages.length) {
            page = 0;
        }
        titleText.setText(bean.title);
        courseList.setVisibility(View.GONE);
        studyLayout.setVisibility(View.VISIBLE);
        EventTracker.trackAudioPlay(albumId, seriesId, packageId, bean.id, albumData == null ? "" : albumData.title);
        showPage();
    }

    private void showPage() {
        // Relies on course being non-null and page being in range, which openCourse and onClick
        // guarantee before every call.
        Course.CoursePage coursePage = course.coursePages[page];
        course.setCurrentPage(page);
        // The activity itself is passed in, so the layout can call back into its listener methods
        // such as onLimitTimeOut.
        compoentLayout.updateViews(coursePage, course.id, ExerciseMode.NORMAL, null, course, this, null, null, null);
        compoentLayout.onShow();
        int count = course.coursePages.length;
        // Shown one-based: page 0 of 5 reads "1/5". On the last page the next button switches to
        // the finish label, and that button then closes the course.
        pageText.setText((page + 1) + "/" + count);
        prevButton.setEnabled(page > 0);
        prevButton.setAlpha(page > 0 ? 1f : 0.4f);
        nextButton.setText(page < count - 1 ? "下一页" : "完成");
        // Saved on every page shown, so a resume returns to the last page displayed, whether or
        // not it was finished.
        PreferenceHelper.getInstance().putInt(PREF_GROUP, "page_" + course.id, page);
    }

    /** Leaves the page shown: stops its timer, media and video, and posts new answers. */
    private void leavePage() {
        // The page is hidden and its media stopped first, then the answers it recorded are posted.
        compoentLayout.onHide();
        CompoentMediaManager.getInstance().stop();
        JdxkVideoView.releaseAllVideos();
        postAnswers();
    }

    private void postAnswers() {
        // Nothing is sent unless the learn status is flagged as needing a save. Each pass posts
        // every answer in the map, not only those of the page just left.
        if (course == null || course.getLearnStatus() == null || !course.getLearnStatus().isNeedSave()) {
            return;
        }
        // The flag is cleared before sending, so another call made before a new answer sets it
        // again posts nothing.
        course.getLearnStatus().setNeedSave(false);
        for (Course.Answer answer : course.getLearnStatus().getAnswers().values()) {
            PostAnswerQuestionData data = new PostAnswerQuestionData();
            data.courseId = course.id;
            data.questionId = answer.questionId;
            data.answer = answer.answer;
            data.type = answer.type;
            data.isRight = answer.isRight;
            data.result = answer.result;
            data.score = answer.score;
            // Blank answers are sent as a JSON array, empty when there are none.
            data.blankAnswers = answer.blankAnswer == null ? new JSONArray() : new JSONArray(Arrays.asList(answer.blankAnswer));
            // Per-blank correctness flags become JSON booleans; the array is empty when the flags
            // are absent.
            JSONArray rights = new JSONArray();
            if (answer.blankAnswersIsRight != null) {
                for (boolean right : answer.blankAnswersIsRight) {
                    rights.put(right);
                }
            }
            data.blankAnswersIsRight = rights;
            // One POST per answer, built with the components library's request class and base URL
            // instead of ApiClient.
            new com.welrovex.jdxkcompoents.net.BaseRequest<com.welrovex.jdxkcompoents.net.BaseResponseData>(
                    Request.Method.POST, CompoentsConfig.REQUEST_URL + PATH_POST_ANSWER, data, null).sendRequest();
        }
    }

    private void closeCourse() {
        leavePage();
        // A course is marked finished only when it is closed from its last page. With 5 pages,
        // closing on page 4 marks it, but going back from page 2 does not. This check must run
        // before course is cleared below.
        if (coursePosition >= 0 && course != null && page >= course.coursePages.length - 1) {
            adapter.getItems().get(coursePosition).hasFinished = true;
            adapter.notifyDataSetChanged();
        }
        // Clearing course puts back, the buttons and the lifecycle hooks back into timeline mode.
        course = null;
        coursePosition = -1;
        studyLayout.setVisibility(View.GONE);
        courseList.setVisibility(View.VISIBLE);
        titleText.setText(albumData == null ? "" : albumData.title);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.as_iv_back) {
            onBackPressed();
        } else if (id == R.id.as_tv_error) {
            loadAlbumContent();
        } else if (id == R.id.as_tv_prev) {
            // leavePage runs before page changes, so the answers and media handled belong to the
            // page being left.
            if (course != null && page > 0) {
                leavePage();
                page--;
                showPage();
            }
        } else if (id == R.id.as_tv_next) {
            if (course != null) {
                if (page < course.coursePages.length - 1) {
                    leavePage();
                    page++;
                    showPage();
                } else {
                    closeCourse();
                }
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    public void onBackPressed() {
        // A back press that the video view consumes comes first. Next, an open course closes to
        // the timeline, even when it was opened straight from the intent index. Only after that
        // does the activity finish.
        if (JdxkVideoView.backPress()) {
            return;
        }
        if (course != null) {
            closeCourse();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // compoentLayout is resumed and paused only while a course is open; the video pause and
        // media stop in onPause run in either case.
        if (course != null) {
            compoentLayout.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (course != null) {
            compoentLayout.onPause();
        }
        JdxkVideoView.autoPause();
        CompoentMediaManager.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        // An open course is hidden and its pending answers posted before the activity goes away.
        if (course != null) {
            compoentLayout.onHide();
            postAnswers();
        }
        JdxkVideoView.releaseAllVideos();
        CompoentMediaManager.getInstance().stop();
        super.onDestroy();
    }

    /** The page's time ran out (now, or before it was opened). */
    @Override
    public void onLimitTimeOut(boolean isLimitTimeOut) {
        // Only true shows the time-up toast; false does nothing.
        if (isLimitTimeOut) {
            T.showShort(this, "本页时间到");
        }
    }

    /**
     * The scroll callbacks of CustomScorollView.OnScrollOutTouchListener need no handling here.
     */
    @Override
    public void onBorder() {
    }

    @Override
    public void onTouch() {
    }

    @Override
    public void onScroll() {
    }
}
