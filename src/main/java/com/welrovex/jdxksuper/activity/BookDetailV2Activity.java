/*
 * Shows one book, chosen by the long "bookId" extra, with a header, a listen-progress label, play
 * or buy controls and one or two fragment pages. onCreate binds the views and listeners and calls
 * createPlayerWindow, which fetches the book content, stores it in bookContent and signals
 * handleMessage through the activity handler. handleMessage then fills the header, picks which of
 * the free, bought and buy layouts to show, and builds the pages. Two broadcasts, a user change
 * and a purchase with a positive "BOOKVIP" extra, trigger the same fetch again. The play button
 * and updatMetaChange both read bookContent, which is set only by a successful response.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.NoneScrollViewPager;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableLayout;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.bean.AudioDataPositionBean;
import com.welrovex.jdxksuper.bean.AudioSerBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.transformation.BlurTransformation;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.fragment.BookDetailTextFragment;
import com.welrovex.jdxksuper.fragment.BookDetailThemeFragment;
import com.welrovex.jdxksuper.global.BookVipExpiredDialog;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.MyApplication;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBookContentData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.tabscroll.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class BookDetailV2Activity extends BaseActivity implements ViewPager.OnPageChangeListener, MessageCallback {

    /**
     * Stores the id under "bookId" as a long; onCreate reads it back with getLongExtra, so it must
     * stay a long to be found.
     */
    public static void actionToBookDetailActivity(Context context, long bookId) {
        Intent intent = new Intent(context, BookDetailV2Activity.class);
        intent.putExtra("bookId", bookId);
        context.startActivity(intent);
    }

    private NoneScrollViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;
    private ScrollableLayout scrollableLayout;

    private ImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private TextView publisherText;
    private TextView stateText;

    private LinearLayout boughtLayout;
    private LinearLayout playLayout;
    private LinearLayout buyLayout;
    private TextView freeText;
    private ImageView commentImage;
    private ImageView playImage;
    private TextView playText;
    private FrameLayout bgFrame;
    private ImageView bgImage;
    private View tabDivider;

    /**
     * Set only in the createPlayerWindow callback and replaced on every refetch; handleMessage,
     * the click listeners and updatMetaChange all read its first list entry's first course.
     */
    private GetBookContentData.GetBookContentResponse bookContent;
    private long bookId;
    /**
     * One list reused across reloads: handleMessage clears and refills it, and its indexes must
     * match the ViewPager positions because onPageSelected looks pages up by position.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>();
    private EmptyView emptyView;
    /**
     * Built with this activity; createPlayerWindow sends its result codes through it, and
     * onWebLoadFinished posts a delayed task on it.
     */
    private GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    /**
     * Runs on the handler after createPlayerWindow stores bookContent. It needs a non-empty list
     * whose first entry has at least one course, and that course must have audio. Message 0 shows
     * the content; message 1, sent when the request fails, shows the error state.
     */
    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // True only when there is no valid membership and the first course is not free; it
            // goes to the text fragment, while the theme fragment gets the separate
            // finalHasExpired below.
            boolean hasExpired;// 是否付费章节
            // 判断是否过期或者是否会员
            if (bookContent.vip == null || bookContent.vip.hasExpired) {
                // Example: vip null and first course free gives scrolling on, the free tag and
                // bought layout shown, the buy layout hidden, and hasExpired false.
                if (bookContent.list.get(0).courses.get(0).isFree) {
                    scrollableLayout.setEnabled(true);
                    freeText.setVisibility(View.VISIBLE);
                    boughtLayout.setVisibility(View.VISIBLE);
                    buyLayout.setVisibility(View.GONE);
                    hasExpired = false;
                } else {
                    // A locked first course switches off the scrollable layout and swaps the
                    // bought layout for the buy layout.
                    scrollableLayout.setEnabled(false);
                    freeText.setVisibility(View.GONE);
                    boughtLayout.setVisibility(View.GONE);
                    buyLayout.setVisibility(View.VISIBLE);
                    hasExpired = true;
                }
            } else {
                scrollableLayout.setEnabled(true);
                freeText.setVisibility(View.GONE);
                boughtLayout.setVisibility(View.VISIBLE);
                buyLayout.setVisibility(View.GONE);
                hasExpired = false;
            }
            Glide.with(this).load(bookContent.coverUrl).into(coverImage);
            titleText.setText(bookContent.title);
            // Empty values are set to "" rather than skipped so that a reload does not leave the
            // previous author or publisher on screen.
            if (EmptyUtils.isEmpty(bookContent.author)) {
                authorText.setText("");
            } else {
                authorText.setText(bookContent.author);
            }
            if (EmptyUtils.isEmpty(bookContent.publisher)) {
                publisherText.setText("");
            } else {
                publisherText.setText(bookContent.publisher);
            }

            // Progress is looked up by the first course's audio url and id. A completed flag wins
            // over the percent; for example, 40 and not complete shows "已听40%", while 0 shows
            // nothing. updatMetaChange repeats this block, so the two should change together.
            AudioSerBean mServiceInstance = AudioPlayerManager.getAudioSerBean();
            GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean courseBean = bookContent.list.get(0).courses.get(0);
            if (EmptyUtils.isNotEmpty(mServiceInstance) && EmptyUtils.isNotEmpty(mServiceInstance.getCachePos(
                courseBean.audio.url, courseBean.id))) {
                AudioDataPositionBean bean = mServiceInstance.getCachePos(
                    courseBean.audio.url, courseBean.id);

                int percent = bean.getPercent();
                boolean isComplet = bean.isComplet;

                if (isComplet) {
                    stateText.setText("已听完");
                } else {
                    if (percent > 0) {
                        stateText.setText("已听" + percent + "%");
                    } else {
                        stateText.setText("");
                    }
                }

            } else {
                stateText.setText("");
            }

            // The same cover is loaded a second time with a blur transform into the background
            // image, whose frame onCreate sized to cover the status bar area.
            Glide.with(this).load(bookContent.coverUrl).transform(new BlurTransformation(MyApplication.getInstance(), 25)).
                into(bgImage);

            BookDetailTextFragment bookDetailTextFragment = BookDetailTextFragment
                .newInstance(bookContent.list.get(0).courses.get(0).id, hasExpired);


            // Unlike hasExpired, this ignores whether the first course is free. For example, with
            // vip null and a free first course, the text fragment gets false but the theme
            // fragment gets true.
            boolean finalHasExpired = bookContent.vip == null ? true : bookContent.vip.hasExpired;
            BookDetailThemeFragment bookDetailThemeFragment = BookDetailThemeFragment
                .newInstance(bookContent.theme,
                             finalHasExpired);


            // Both titles are always given to the adapter, even when only one page is added; in
            // that case the tab strip is hidden.
            String[] names = {"解读文稿", "完整书单"};
            fragments.clear();
            // Whether a theme exists sets the page count: two pages on white with the divider
            // shown, or one page on the mask drawable with no tabs or divider.
            if (bookContent.theme != null) {
                tabStrip.setVisibility(View.VISIBLE);
                fragments.add(bookDetailTextFragment);
                fragments.add(bookDetailThemeFragment);
                viewPager.setBackgroundColor(0xFFFFFFFF);
                tabDivider.setVisibility(View.VISIBLE);
            } else {
                tabStrip.setVisibility(View.GONE);
                fragments.add(bookDetailTextFragment);
                viewPager.setBackgroundResource(R.drawable.mask_book_detail2);
                tabDivider.setVisibility(View.GONE);
            }
            TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            adapter.setTitles(names);
            tabStrip.setViewPager(viewPager);

            // The first page is registered by hand because setting the adapter and item 0 need not
            // call onPageSelected. Every fragment in the list must implement ScrollableContainer,
            // or this cast fails.
            scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(0));
            viewPager.setCurrentItem(0);
        } else {
            // Any message other than 0, which createPlayerWindow sends on a non-zero errCode,
            // leaves the screen in the empty view's error state.
            emptyView.setState(4);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window and status-bar flags are set before the layout is inflated.
        animatePointCountIn();
        setContentView(R.layout.activity_book_detailv2);
        // A missing extra leaves -1, which is then sent as the album id in the request.
        bookId = getIntent().getLongExtra("bookId", -1);

        // The layout is drawn under the status bar (see animatePointCountIn), so the title bar's
        // top margin is pushed down by the status bar height.
        FrameLayout frameLayout = (FrameLayout) findViewById(R.id.fl_title);
        FrameLayout.LayoutParams itemParams = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        itemParams.topMargin = getStatusBarHeight(this);
        viewPager = (NoneScrollViewPager) findViewById(R.id.abd_view_pager);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.abd_tab);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.abd_scrollable);
        coverImage = (ImageView) findViewById(R.id.abd_iv_cover);
        bgImage = (ImageView) findViewById(R.id.abd_iv_bg);
        bgFrame = (FrameLayout) findViewById(R.id.abd_fl_bg);
        // The background frame is 195dp plus the status bar height, so the blurred cover also
        // fills the strip behind the status bar.
        bgFrame.getLayoutParams().height = CommonUtils.dp2px(195.0F) + getStatusBarHeight(this);
        titleText = (TextView) findViewById(R.id.abd_tv_title);
        authorText = (TextView) findViewById(R.id.abd_tv_author);
        publisherText = (TextView) findViewById(R.id.abd_tv_publisher);
        stateText = (TextView) findViewById(R.id.abd_tv_state);
        commentImage = (ImageView) findViewById(R.id.abd_iv_comment);
        boughtLayout = (LinearLayout) findViewById(R.id.abd_ll_bought);
        playLayout = (LinearLayout) findViewById(R.id.abd_ll_play);
        buyLayout = (LinearLayout) findViewById(R.id.abd_ll_buy);
        freeText = (TextView) findViewById(R.id.abd_tv_free);
        tabDivider = findViewById(R.id.tab_divide);
        playImage = (ImageView) findViewById(R.id.abd_iv_play);
        playText = (TextView) findViewById(R.id.abd_tv_play);

        // Each click handler ends with the Sensors Data click-tracking call after its own action.
        findViewById(R.id.abd_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        findViewById(R.id.abd_iv_invite).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                ShareReadBookActivity.startShareReadBookActivity(
                    BookDetailV2Activity.this, bookId);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        commentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Opens the punch screen for the first course of the first list entry, which needs
                // bookContent to be loaded already.
                GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course = bookContent.list.get(0).courses.get(0);
                PunchActivity.startPunchActivityDefault(BookDetailV2Activity.this, bookId, bookContent.title, course.title, course.id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        playLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The button toggles. It pauses only when something is playing and the current
                // track's albumId equals this bookId; otherwise it decides what to start.
                if (AudioPlayerManager.isPlaying()
                    && AudioPlayerManager.getCurrentMusic() != null
                    && AudioPlayerManager.getCurrentMusic().albumId == bookId) {
                    AudioPlayerManager.pause();// 如果当前在播放，暂停当前播放
                } else {
                    // 会员未过期时播放全部含有audio的音频，否则课程可免费试听时播放试听音频
                    if (bookContent.vip == null || bookContent.vip.hasExpired) {
                        if (bookContent.list.get(0).courses.get(0).isFree) {
                            AudioPlayerManager.playList(getFreeMusicInfoList(bookContent.list), 0);
                        } else if (bookContent.vip != null) {// 会员过期
                            BookVipExpiredDialog bookVipExpiredDialog = new BookVipExpiredDialog(BookDetailV2Activity.this, bookContent.vip);
                            bookVipExpiredDialog.show();
                        } else {// 非会员
                            T.showShort(BookDetailV2Activity.this, "会员资格已到期，请进入会员中心续期");
                        }
                    } else {
                        AudioPlayerManager.playList(getMusicInfoList(bookContent.list), 0);
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        buyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // Passes the current vip as it stands, which is null when the response carried
                // none.
                RechargeBookVipActivity.actionToBookVipActivity(BookDetailV2Activity.this, bookContent.vip);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The activity itself handles page changes, passing scroll state to the tab strip and
        // swapping the scroll container.
        viewPager.addOnPageChangeListener(this);
        createPlayerWindow();
        emptyView = new EmptyView(this);
        emptyView.attachTo(findViewById(android.R.id.content));
        // Only the refresh layout inside the empty view reacts, by running the same fetch again.
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View v) {
                switch (v.getId()) {
                    case R.id.empty_ll_refresh_layout:
                        createPlayerWindow();
                        break;
                }
            }
        });
        // Set right after the first request is sent; handleMessage later sets 4 on failure, and
        // onWebLoadFinished sets 2.
        emptyView.setState(3);

        // Registered here and unregistered in onDestroy, so the two calls stay paired for the
        // activity's lifetime.
        receiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.changeuser");
        filter.addAction("com.welrovex.jdxk.refreshbought");
        registerReceiver(receiver, filter);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null check covers a destroy that happens before onCreate reached the registration.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Assigned in onCreate and read in onDestroy to unregister.
     */
    private RefreshReceiver receiver;

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A purchase refresh reloads only when the long "BOOKVIP" extra is positive; a missing
            // extra defaults to -1 and is ignored. A user change is matched case-insensitively and
            // always reloads.
            if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                long pid = intent.getLongExtra("BOOKVIP", -1);
                if (pid > 0) {
                    createPlayerWindow();
                }
            } else if ("com.welrovex.jdxk.changeuser".equalsIgnoreCase(intent.getAction())) {
                createPlayerWindow();
            }

        }
    }

    /**
     * Requests the book content for bookId. On errCode 0 it stores the response and posts message
     * 0 to the handler. Any other code posts message 1, which shows the error state.
     */
    private void createPlayerWindow() {
        // The book id is sent as albumId, and each successful reply rebuilds the whole screen
        // through handleMessage, fragments included.
        GetBookContentData data = new GetBookContentData();
        data.albumId = bookId;
        ApiClient.getInstance().getBookContent(data, new BaseRequest.BaseResponseListener<GetBookContentData.GetBookContentResponse>() {
            @Override
            public void onResponse(BaseRequestData data, int errCode, String errMessage, BaseResponse<GetBookContentData.GetBookContentResponse> dataResponse) {
                if (errCode == 0) {
                    bookContent = dataResponse.data;
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabStrip.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabStrip.onPageSelected(position);
        // Keeps the scrollable layout tied to the page now shown; position indexes into fragments,
        // so the list and the adapter must hold the same pages in the same order.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(position));
    }

    /**
     * Reads the platform's "status_bar_height" dimen by name and returns it in pixels; onCreate
     * uses it for the title margin and background height, and animatePointCountIn uses it for the
     * spacer view.
     */
    private static int getStatusBarHeight(Context context) {
        final int resource = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return context.getResources().getDimensionPixelSize(resource);
    }


    /**
     * On Lollipop and later, it clears the translucent flags, lays out fullscreen and stable,
     * draws the bar backgrounds itself and makes the status bar transparent. On KitKat, it uses a
     * translucent status bar and adds a transparent spacer the height of the status bar to the
     * content view. Older versions are left as they are.
     */
    private void animatePointCountIn() {
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // >= 5.0
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams
                .FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // >= 4.4
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            ViewGroup mContentView = (ViewGroup) findViewById(Window.ID_ANDROID_CONTENT);
            View mChildView = mContentView.getChildAt(0);
            if (mChildView != null) {
                mChildView.setFitsSystemWindows(true);
            }
            View statusBarView = new View(this);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(this));
            statusBarView.setLayoutParams(params);
            statusBarView.setBackgroundColor(Color.TRANSPARENT);
            mContentView.addView(statusBarView);
        }
    }

    /**
     * An entry adds all of its courses that have audio, but only when that entry's first course is
     * free. For example, courses [free A, paid B] add both A and B, while [paid A, free B] add
     * neither. Entries with null or empty course lists are skipped.
     */
    public ArrayList<MusicInfo> getFreeMusicInfoList(ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> list) {
        ArrayList<MusicInfo> musicInfoList = new ArrayList<>();
        for (GetHomePageData.HomePageData.BookBean.BookBeanItem item : list) {
            ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean> courseBeanList = item.courses;
            if (EmptyUtils.isEmpty(courseBeanList)) {
                continue;
            }

            for (int i = 0; i < courseBeanList.size(); i++) {
                GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course = courseBeanList.get(i);

                if (!EmptyUtils.isEmpty(course.audio) && courseBeanList.get(0).isFree) {
                    musicInfoList.add(course.audio);
                }
            }
        }
        return musicInfoList;
    }

    /**
     * Collects every course audio across all entries in list order, skipping missing audio and
     * empty course lists; the play button starts this list at index 0.
     */
    public ArrayList<MusicInfo> getMusicInfoList(ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem> list) {
        ArrayList<MusicInfo> musicInfoList = new ArrayList<>();
        for (GetHomePageData.HomePageData.BookBean.BookBeanItem item : list) {
            ArrayList<GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean> courseBeanList = item.courses;
            if (EmptyUtils.isEmpty(courseBeanList)) {
                continue;
            }

            for (int i = 0; i < courseBeanList.size(); i++) {
                GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean course = courseBeanList.get(i);

                if (!EmptyUtils.isEmpty(course.audio)) {
                    musicInfoList.add(course.audio);
                }
            }
        }
        return musicInfoList;
    }

    /**
     * Refreshes the progress label the same way handleMessage does, then sets the play button. For
     * example, playing a track whose albumId equals bookId shows the pause icon and "暂停播放";
     * anything else shows the start icon and "播放音频". It reads bookContent, so it depends on a
     * loaded response.
     */
    @Override
    public synchronized void updatMetaChange() {
        super.updatMetaChange();
        AudioSerBean mServiceInstance = AudioPlayerManager.getAudioSerBean();
        GetHomePageData.HomePageData.BookBean.BookBeanItem.CourseBean courseBean = bookContent.list.get(0).courses.get(0);
        if (EmptyUtils.isNotEmpty(mServiceInstance) && EmptyUtils.isNotEmpty(mServiceInstance.getCachePos(
            courseBean.audio.url, courseBean.id))) {
            AudioDataPositionBean bean = mServiceInstance.getCachePos(
                courseBean.audio.url, courseBean.id);

            int percent = bean.getPercent();
            boolean isComplet = bean.isComplet;

            if (isComplet) {
                stateText.setText("已听完");
            } else {
                if (percent > 0) {
                    stateText.setText("已听" + percent + "%");
                } else {
                    stateText.setText("");
                }
            }

        } else {
            stateText.setText("");
        }
        if (AudioPlayerManager.isPlaying()
            && AudioPlayerManager.getCurrentMusic() != null
            && AudioPlayerManager.getCurrentMusic().albumId == bookId) {
            playImage.setImageResource(R.drawable.icon_player_pause_white);
            playText.setText("暂停播放");
        } else {
            playImage.setImageResource(R.drawable.icon_player_start_white);
            playText.setText("播放音频");
        }
    }

    /**
     * The null check guards calls that arrive before onCreate has created the empty view.
     */
    public void onWebLoadFinished() {
        if (emptyView != null) {
            // 延迟500毫秒后隐藏加载视图
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    emptyView.setState(2);
                }
            }, 500);
        }
    }

    /**
     * Returns two values: 0, and 45dp converted to pixels.
     */
    @Override
    public int[] getMinMargins() {
        return new int[]{0, CommonUtils.dp2px(45.0F)};
    }


}
