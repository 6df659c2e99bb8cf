/*
 * Shows a book index screen: createPlayerWindow requests the index data, and its response listener
 * sends message 0 on success or -1 on failure to handleMessage. On success, handleMessage stores
 * nothing itself but reads bookIndexData, which the listener replaced, to rebuild three pager
 * pages, their tab titles and the scroll container, then draws the VIP card, fetching VIP data
 * separately when it is missing. A broadcast receiver, registered in onCreate and unregistered in
 * onDestroy, re-runs the request after a purchase or a user change and marks the latest studied
 * book. Pull-to-refresh and the error view's refresh button go through the same request method.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.NoneScrollViewPager;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableLayout;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.listener.HeaderMoveListener;
import com.welrovex.jdxksuper.fragment.BookRecommendsFragment;
import com.welrovex.jdxksuper.fragment.BookThemesFragment;
import com.welrovex.jdxksuper.fragment.BooksFragment;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.PageStateHelper;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.global.VipDialog;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetColumnDetailData;
import com.welrovex.jdxksuper.net.data.GetMyBookVipData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.welrovex.jdxksuper.widget.tabscroll.PagerSlidingTabStrip;
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

import org.json.JSONObject;

/**
 * Implements the pager listener to keep the tab strip and the scroll container in step with the
 * selected page, and MessageCallback to receive the load result in handleMessage.
 */
public class BookIndexActivity extends BaseActivity implements ViewPager.OnPageChangeListener, MessageCallback {
    /**
     * Set at the start of each request; handleMessage measures elapsed time against it.
     */
    private long lastRequestTime = 0;
    /**
     * Carries the 0/-1 result of the index request and later runs the VIP card redraw posted by
     * animatePointCountToEdge.
     */
    private final Handler handler = new GlobalHandlers.ActivityHandler(this);
    private NoneScrollViewPager viewPager;
    /**
     * Empty until the first successful load, then always holds three pages in order: themes, all
     * books, recommendations. onPageSelected and the receiver index into it.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>();
    /**
     * Null until the first successful response, replaced on each later one; its vip field can also
     * be overwritten by the separate VIP request.
     */
    private GetColumnDetailData.GetBookIndexResponse bookIndexData;
    private ScrollableLayout scrollableLayout;
    private PagerSlidingTabStrip tabStrip;
    private SmartRefreshLayout refreshLayout;
    /**
     * Last vertical offset reported by the scroll listener, used only to tell the direction of the
     * next report.
     */
    private int scrollY = 0;
    private RoundedImageView avatarView;
    private ImageView feedbackIcon;
    private TextView titleLeftText;
    private ImageView searchIcon;
    private View shadowTop;
    private View shadowBottom;
    private ImageView vipArrow;
    private TextView vipStateText;
    private TextView vipBuyText;
    private RatioFrameLayout vipContainer;
    private TextView vipNameText;
    private RoundedImageView vipIcon;
    /**
     * Created in onCreate and set to null in onDestroy, which is why every use checks for null.
     */
    private PageStateHelper emptyController;

    /**
     * The slide transition is applied only when the context is an AppCompatActivity; any other
     * context starts the screen without it.
     */
    public static void startBookIndexActivity(Context context) {
        Intent intent = new Intent(context, BookIndexActivity.class);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).overridePendingTransition(R.anim.right_in, R.anim.anim_no_anim);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // keep the refresh animation visible for at least one second
        refreshLayout.b(Math.max(1000 - (int) (System.currentTimeMillis() - lastRequestTime), 0));
        // What 0 is sent only for a zero error code, -1 for any other code.
        if (msg.what == 0) {
            if (bookIndexData.search != null) {
                TextUtils.isEmpty(bookIndexData.search.defaultText);
            }
            // The themes page gets hasExpired only when the response carries VIP data; otherwise
            // it keeps its own default.
            BookThemesFragment themesFragment = new BookThemesFragment();
            if (bookIndexData.vip != null) {
                themesFragment.setShowTitleRight(bookIndexData.vip.hasExpired);
            }
            BooksFragment booksFragment = new BooksFragment();
            BookRecommendsFragment recommendsFragment = new BookRecommendsFragment();
            // Clearing first keeps exactly three pages however many times the data is reloaded.
            fragments.clear();
            fragments.add(themesFragment);
            fragments.add(booksFragment);
            fragments.add(recommendsFragment);

            // Captured before the new adapter is attached and restored afterwards, so a reload
            // keeps the user on the tab they were viewing.
            int currentPosition = viewPager.getCurrentItem();

            TitledFragmentPagerAdapter adapter = new TitledFragmentPagerAdapter<>(getSupportFragmentManager(), fragments);
            viewPager.setAdapter(adapter);
            // Titles follow the page order; the second shows the total, e.g. totalCount 42 gives
            // "全部书籍(42)".
            adapter.setTitles(new String[]{"主题书单", "全部书籍(" + bookIndexData.totalCount + ")", "推荐内容"});
            tabStrip.setViewPager(viewPager);
            // The first page starts as the scroll container; onPageSelected switches it on later
            // selections.
            scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(0));

            viewPager.setCurrentItem(currentPosition);

            // A logged-in user whose index has no VIP data triggers a separate VIP fetch;
            // otherwise the card is drawn at once from what is known.
            if (UserSession.getInstance().isLoggedIn() && bookIndexData.vip == null) {
                animatePointCountToEdge();
            } else {
                cancelPointCountHide();
            }

            // The dialog appears only when an alert with a positive day count is present, and
            // again on every successful load that carries one.
            if (bookIndexData.alert != null && bookIndexData.alert.days > 0) {
                VipDialog vipDialog = new VipDialog(this, bookIndexData.alert.days, bookIndexData.alert.pic);
                vipDialog.show();
            }
            if (emptyController != null) {
                emptyController.showContent();
            }
        } else if (msg.what == -1) {
            if (emptyController != null) {
                emptyController.showError();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_index);
        viewPager = (NoneScrollViewPager) findViewById(R.id.abi_view_pager);
        viewPager.addOnPageChangeListener(this);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.abi_tab);
        tabStrip.selectedTextColor = Color.parseColor("#D7B463");
        tabStrip.textColor = Color.parseColor("#333333");
        tabStrip.setIndicatorColor(Color.parseColor("#D7B463"));
        tabStrip.setIndicatorHeight(CommonUtils.dp2px(3.0F));

        feedbackIcon = (ImageView) findViewById(R.id.title_right);
        avatarView = (RoundedImageView) findViewById(R.id.fbh_avatar);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.ptr_frame);
        refreshLayout.c(true);
        // The callback given here re-runs createPlayerWindow, the same request used at startup and
        // by the error view.
        refreshLayout.a(new com.scwang.smartrefresh.layout.c.d() {
            @Override
            public void a_(@NonNull j refreshLayout) {
                createPlayerWindow();
            }
        });
        // The feedback icon shows an animated GIF bundled in the app's assets.
        Glide.with(this).load("file:///android_asset/message.gif").into(feedbackIcon);
        feedbackIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignored before the first load, when bookIndexData is null, and when the response
                // gave no feedback URL.
                if (bookIndexData != null && !TextUtils.isEmpty(bookIndexData.feedbackUrl)) {
                    CommonBrowseActivity.startCommonBrowseActivity(BookIndexActivity.this, bookIndexData.feedbackUrl, "意见反馈");
                }
            }
        });
        shadowTop = findViewById(R.id.shadow_top);
        shadowBottom = findViewById(R.id.shadow_bottom);
        // The two drawables use the same colour pair in opposite order, so the top and bottom
        // shades mirror each other.
        ShaderDrawable shadowTopDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        ShaderDrawable shadowBottomDrawable = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        shadowTop.setBackgroundDrawable(shadowTopDrawable);
        shadowBottom.setBackgroundDrawable(shadowBottomDrawable);
        titleLeftText = (TextView) findViewById(R.id.title_left_text);
        searchIcon = (ImageView) findViewById(R.id.abi_iv_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tracking failure is caught and printed so the search screen still opens.
                try{
                    JSONObject props = new JSONObject();
                    props.put("position", "搜索");
                    SensorsDataAPI.sharedInstance().track("clickBookHome", props);
                }catch (Exception e){
                    e.printStackTrace();
                }
                Intent intent = new Intent(BookIndexActivity.this, SearchActivity.class);
                startActivity(intent);
            }
        });
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        vipArrow = (ImageView) findViewById(R.id.abi_iv_vip_buy);
        vipStateText = (TextView) findViewById(R.id.abi_tv_vip_state);
        vipBuyText = (TextView) findViewById(R.id.abi_tv_vip_buy);
        vipContainer = (RatioFrameLayout) findViewById(R.id.abi_ll_vip);
        vipIcon = (RoundedImageView) findViewById(R.id.abi_iv_vip);
        vipNameText = (TextView) findViewById(R.id.abi_tv_vip);
        scrollableLayout = (ScrollableLayout) findViewById(R.id.abi_scrollable);
        // Equal offsets call neither handler and leave scrollY unchanged; only a change in value
        // counts as a scroll up or down.
        scrollableLayout.setOnScrollListener(new ScrollableLayout.OnScrollListener() {
            @Override
            public void onScroll(int currentY, int maxY) {
                if (scrollY > currentY) {
                    onScrollDown();
                    scrollY = currentY;
                } else if (scrollY < currentY) {
                    onScrollUp();
                    scrollY = currentY;
                }
            }
        });
        refreshLayout.a(new HeaderMoveListener() {
            @Override
            public void a(g refreshHeader, boolean isDragging,
                          float percent, int offset, int headerHeight, int extendHeight) {
                // The scrollable layout is enabled only while the refresh header sits at offset
                // zero, and disabled for any nonzero header offset.
                scrollableLayout.setEnabled(offset == 0);
            }
        });
        refreshLayout.a(new com.scwang.smartrefresh.layout.impl.b_2() {
            @Override
            public boolean a(View view) {
                // The scrollable layout's canPtr() decides the returned value.
                return scrollableLayout.canPtr();
            }
        });

        // Only a click on the refresh view shows the loading state and re-sends the request; other
        // clicks on the empty view do nothing.
        emptyController = new PageStateHelper(this, new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View v) {
                if (v.getId() == R.id.empty_ll_refresh_layout) {
                    if (emptyController != null) {
                        emptyController.showLoading();
                    }
                    createPlayerWindow();
                }
            }
        });
        // The helper is created and initialised before the first request so the response can
        // switch its state.
        emptyController.init();
        createPlayerWindow();
        // Registers the broadcast receiver; it stays registered until onDestroy.
        animatePointCountIn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Logged on every resume, not only the first display.
        EventTracker.trackPageView("首页", null, null);
    }

    /**
     * Records the start time, then asks for the "book/v3" column index; the listener only stores
     * the data and signals the handler, leaving all UI work to handleMessage.
     */
    private void createPlayerWindow() {
        lastRequestTime = System.currentTimeMillis();
        GetColumnDetailData bookData = new GetColumnDetailData();
        bookData.type = "book/v3";
        addRequest(ApiClient.getInstance().getColumnIndex(bookData, new BaseRequest.BaseResponseListener<GetColumnDetailData.GetBookIndexResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int errorCode, String message, BaseResponse<GetColumnDetailData.GetBookIndexResponse> response) {
                if (errorCode == 0) {
                    bookIndexData = response.data;
                    handler.sendEmptyMessage(0);
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }
        }));

    }

    /**
     * Reacts to three broadcast actions: a purchase, a user change, and the start of study.
     */
    private class BookIndexReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Re-fetches only when the BOOKVIP extra is positive; a missing extra defaults to -1
            // and is ignored.
            if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                long bookVipId = intent.getLongExtra("BOOKVIP", -1);
                if (bookVipId > 0) {
                    createPlayerWindow();
                }
            } else if ("com.welrovex.jdxk.changeuser".equalsIgnoreCase(intent.getAction())) {
                createPlayerWindow();
            } else if ("com.welrovex.jdxk.startstudy".equalsIgnoreCase(intent.getAction())) {
                // Missing album or course ids default to -1 and are passed on unchanged.
                String type = intent.getStringExtra("type");
                long albumId = intent.getLongExtra("albumId", -1);
                long courseId = intent.getLongExtra("courseId", -1);
                String url = intent.getStringExtra("url");
                // Only these four content types lead to marking a book.
                if ("BOOK".equalsIgnoreCase(type)
                        || "THEME_BOOK".equalsIgnoreCase(type)
                        || "THEME_RECOMMEND".equalsIgnoreCase(type)
                        || "RECOMMEND".equalsIgnoreCase(type)) {
                    // the pages only exist once the index data has loaded
                    if (fragments.size() > 1) {
                        // Each of the first two slots is checked by type before the call, so only
                        // pages that are BooksFragment instances get marked.
                        if (fragments.get(0) instanceof BooksFragment) {
                            ((BooksFragment) fragments.get(0)).markLatestBook(albumId, courseId, url);
                        }
                        if (fragments.get(1) instanceof BooksFragment) {
                            ((BooksFragment) fragments.get(1)).markLatestBook(albumId, courseId, url);
                        }
                    }
                }
            }
        }
    }

    /**
     * The same instance is both registered and unregistered.
     */
    private final BookIndexReceiver refreshReceiver = new BookIndexReceiver();

    /**
     * Called once from onCreate; the filter covers all three actions the receiver handles.
     */
    private void animatePointCountIn() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.refreshbought");
        filter.addAction("com.welrovex.jdxk.changeuser");
        filter.addAction("com.welrovex.jdxk.startstudy");
        registerReceiver(refreshReceiver, filter);
    }

    /**
     * Relies on the registration made in onCreate; unregistering a receiver that is not registered
     * throws IllegalArgumentException.
     */
    private void schedulePointCountHide() {
        unregisterReceiver(refreshReceiver);
    }

    /**
     * Finishes without calling super and plays the reverse of the entry transition.
     */
    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.anim_no_anim, R.anim.left_in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        schedulePointCountHide();
        // The helper is dismissed and released, then nulled so pending callbacks skip it through
        // their null checks.
        if (EmptyUtils.isNotEmpty(emptyController)) {
            emptyController.dismiss();
            emptyController.release();
            emptyController = null;
        }
    }

    /**
     * Draws the VIP card in one of three states: logged out shows a login prompt; logged in with
     * VIP data shows expired or active styling; logged in without VIP data returns and leaves the
     * card unchanged until the VIP fetch supplies it.
     */
    private void cancelPointCountHide() {
        if (UserSession.getInstance().isLoggedIn()) {
            if (bookIndexData == null || bookIndexData.vip == null) {
                return;
            }
            // Avatar and name come from the "last_login" preferences, defaulting to empty strings.
            String avatarUrl = PreferenceHelper.getInstance().getString("last_login", "avatar", "");
            Glide.with(this).load(avatarUrl).into(avatarView);
            String name = PreferenceHelper.getInstance().getString("last_login", "name", "");
            vipNameText.setText(name);
            if (bookIndexData.vip.hasExpired) {
                vipNameText.setTextColor(Color.parseColor("#333333"));
                vipBuyText.setVisibility(View.VISIBLE);
                vipArrow.setImageResource(R.drawable.book_white_arrow);
                vipIcon.setImageResource(R.drawable.book_vip_gray);
                vipStateText.setTextColor(Color.parseColor("#999999"));
                vipStateText.setText("听好书会员已到期");
            } else {
                vipNameText.setTextColor(Color.parseColor("#543F0D"));
                vipBuyText.setVisibility(View.GONE);
                vipArrow.setImageResource(R.drawable.book_yellow_arrow);
                vipIcon.setImageResource(R.drawable.book_vip_yellow);
                vipStateText.setTextColor(Color.parseColor("#543F0D"));
                // Shows the expiry date in yyyy-MM-dd form.
                vipStateText.setText("会员于" + DateUtils.formatDate(bookIndexData.vip.expireDate, "yyyy-MM-dd") + "到期");
            }
            // This click handler is set only when VIP data exists, so animatePointCountOut always
            // finds bookIndexData.vip set.
            vipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animatePointCountOut();
                }
            });
        } else {
            avatarView.setImageDrawable(null);
            vipNameText.setText("点击登录/注册");
            vipNameText.setTextColor(Color.parseColor("#543F0D"));
            vipBuyText.setVisibility(View.GONE);
            vipArrow.setImageResource(R.drawable.book_yellow_arrow);
            vipStateText.setTextColor(Color.parseColor("#543F0D"));
            vipStateText.setText("登录领取7天听好书会员");
            vipIcon.setImageResource(R.drawable.book_vip_yellow);
            // A logged-out card click opens the login screen instead of the purchase screen.
            vipContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LoginFirstActivity.startLoginFirstActivity(BookIndexActivity.this);
                }
            });
        }
    }

    @Override
    public void updatMetaChange() {
        super.updatMetaChange();
    }

    @Override
    public boolean pointCountNeedShow() {
        return true;
    }

    /**
     * Tracks the click, with tracking errors caught, then opens the VIP purchase screen with the
     * current VIP data.
     */
    private void animatePointCountOut() {
        try{
            JSONObject props = new JSONObject();
            props.put("position", "个人信息");
            SensorsDataAPI.sharedInstance().track("clickBookHome", props);
        }catch (Exception e){
            e.printStackTrace();
        }
        RechargeBookVipActivity.actionToBookVipActivity(BookIndexActivity.this, bookIndexData.vip);
    }

    /**
     * Fetches the user's VIP data; on a zero error code with data it is stored into bookIndexData
     * and the card redraw is posted. A failure or empty data leaves the card unchanged.
     */
    private void animatePointCountToEdge() {
        addRequest(ApiClient.getInstance().getMyBookVip(new GetMyBookVipData(), new BaseRequest.BaseResponseListener<BookVip>() {
            @Override
            public void onResponse(BaseRequestData request, int errorCode, String message, BaseResponse<BookVip> response) {
                if (errorCode == 0 && response.data != null) {
                    if (bookIndexData != null) {
                        bookIndexData.vip = response.data;
                        // The redraw is posted through the handler rather than called directly
                        // from the response listener.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                cancelPointCountHide();
                            }
                        });
                    }

                }
            }
        }));
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Forwarded so the tab indicator follows the swipe.
        tabStrip.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabStrip.onPageSelected(position);
        // Switches the scroll container to the selected page; the cast requires every page to
        // implement ScrollableContainer.
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(position));
        if (EmptyUtils.isNotEmpty(fragments)) {
            BaseFragment fragment = fragments.get(position);
            if (EmptyUtils.isNotEmpty(fragment)) {
                // Page-start tracking runs on every selection, including returns to an already
                // seen page.
                fragment.trackPageStart();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Forwarded so the tab strip knows when a swipe starts and settles.
        tabStrip.onPageScrollStateChanged(state);
    }
}
