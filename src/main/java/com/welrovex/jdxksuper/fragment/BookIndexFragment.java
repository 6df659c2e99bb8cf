/*
 * Builds the book home screen: a header showing login and membership state above a three-tab pager
 * of child fragments, inside a scrollable layout with pull-to-refresh. onViewCreated sends the
 * index request and registers a broadcast receiver. The response callback stores the data in
 * bookIndex and sends message 0 or -1 to handler, which is built with this fragment as its
 * MessageCallback. handleMessage then rebuilds the tabs and header. Pull-to-refresh, the error
 * view's retry and some broadcasts all call destroyRequests again, and fetchBookVip may fill
 * bookIndex.vip afterwards before refreshVipState redraws the header. The receiver registered at
 * view creation is unregistered in onDestroy.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.NoneScrollViewPager;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableLayout;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.TitledFragmentPagerAdapter;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.RechargeBookVipActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.listener.HeaderMoveListener;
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
import com.bumptech.glide.Glide;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.impl.b_2;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

import org.json.JSONObject;

/**
 * @Desc 听书首页
 */

public class BookIndexFragment extends BaseFragment implements ViewPager.OnPageChangeListener, MessageCallback {

    private NoneScrollViewPager viewPager;

    /**
     * Network callbacks do not touch views themselves; they pass their results to the fragment
     * through this handler.
     */
    private final Handler handler = new GlobalHandlers.ActivityHandler(this);

    private ScrollableLayout scrollableLayout;

    private TextView tvTabOne,tvTabTwo,tvTabThree;

    private RoundedImageView avatarView;

    private LinearLayout tabRoot;

    private PageStateHelper pageStateHelper;

    private RatioFrameLayout vipLayout;

    private TextView tvVipState,tvVipBuy,tvVip;

    private ImageView vipBuyArrow;

    private RoundedImageView vipIcon;

    /**
     * Holds the latest index response. It is null until the first successful request, and
     * fetchBookVip may set its vip field later.
     */
    private GetColumnDetailData.GetBookIndexResponse bookIndex;

    private SmartRefreshLayout refreshLayout;

    private View shadowTop,shadowBottom;

    /**
     * Holds the child pages in tab order. handleMessage clears and refills it on every successful
     * load, and onPageSelected and ActionReceiver index it by pager position.
     */
    private final ArrayList<BaseFragment> fragments = new ArrayList<>();

    private final ActionReceiver receiver = new ActionReceiver();

    @Override
    public void handleMessage(Message msg) {
        // The argument is whatever is left of one second since requestTime, floored at 0. A
        // response 300 ms after the request gives 700, and one after 1500 ms gives 0.
        refreshLayout.b(Math.max(1000-(int) (System.currentTimeMillis()-requestTime),0));
        // Message 0 means bookIndex already holds a fresh response, because the callback assigns
        // it before sending the message.
        if (msg.what == 0) {
            BookThemesFragment bookThemesFragment = new BookThemesFragment();
            if(bookIndex.vip!=null){
                bookThemesFragment.setShowTitleRight(bookIndex.vip.hasExpired);
            }
            BooksFragment booksFragment = new BooksFragment();
            BookRecommendsFragment recommendsFragment = new BookRecommendsFragment();
            fragments.clear();
            fragments.add(bookThemesFragment);
            fragments.add(booksFragment);
            fragments.add(recommendsFragment);
            // The current page is read before the new adapter is set, so that setCurrentItem can
            // return the user to the same tab after a refresh.
            int currentIndex = viewPager.getCurrentItem();
            TitledFragmentPagerAdapter pagerAdapter = new TitledFragmentPagerAdapter<>(getChildFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            // The second title carries the total count: totalCount 42 gives "全部书籍(42)". The
            // separate tab label tvTabTwo gets the same text because the visible tabs are
            // TextViews in tabRoot, not pager titles.
            pagerAdapter.setTitles(new String[]{"主题书单", "全部书籍(" + bookIndex.totalCount+")", "推荐内容"});
            tvTabTwo.setText("全部书籍(" + bookIndex.totalCount+")");
            // The cast needs every child page to implement ScrollableHelper.ScrollableContainer,
            // or it throws. onPageSelected moves the container to whichever page the user selects
            // later.
            scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(0));
            viewPager.setCurrentItem(currentIndex);
            // Restyles the tab labels for the restored page and, on the first load, attaches their
            // click listeners.
            tryLazyLoad();

            // A logged-in user whose index data has no vip triggers a separate lookup, and
            // refreshVipState runs only when that lookup succeeds. In every other case the header
            // is drawn now, including the logged-out state.
            if (UserSession.getInstance().isLoggedIn() && bookIndex.vip==null) {
                fetchBookVip();
            } else {
                refreshVipState();
            }

            // The dialog appears only when an alert with a positive day count is present. It
            // appears again on every successful load or refresh that carries it.
            if(bookIndex.alert!=null&&bookIndex.alert.days>0){
                new VipDialog(hostActivity,bookIndex.alert.days,bookIndex.alert.pic).show();
            }

            if(pageStateHelper!=null) {
                pageStateHelper.showContent();
            }

        } else if (msg.what == -1) {

            if(pageStateHelper!=null) {
                pageStateHelper.showError();
            }

            // When the device is offline, a fixed network message is shown instead of the server's
            // text.
            if (!CommonUtils.isNetworkAvailable(hostActivity)) {
                T.showShort(hostActivity, "啊哦，网络不太顺畅哦～");
            } else {
                String result = (String) msg.obj;
                T.showShort(hostActivity, result);
            }
        }
    }

    /**
     * Treats every child of tabRoot as a TextView whose tag holds its page index as a string. The
     * hasOnClickListeners check attaches each listener only once across repeated calls. The label
     * for the current page turns white, and the others turn #333333.
     */
    private void tryLazyLoad() {
        int index = viewPager.getCurrentItem();
        for (int i = 0; i < tabRoot.getChildCount(); i++) {
            TextView textView = (TextView) tabRoot.getChildAt(i);
            if (!textView.hasOnClickListeners()) {
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        String tag = (String) v.getTag();
                        // Tag "1" opens the second page. A tag that is not numeric would throw
                        // NumberFormatException.
                        viewPager.setCurrentItem(Integer.parseInt(tag));
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            if (i == index) {
                textView.setSelected(true);
                textView.setTextColor(Color.WHITE);
            } else {
                textView.setSelected(false);
                textView.setTextColor(Color.parseColor("#333333"));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without a parent, so container is not used.
        return View.inflate(hostActivity, R.layout.fragment_book_home, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        viewPager = (NoneScrollViewPager) view.findViewById(R.id.abi_view_pager);
        viewPager.addOnPageChangeListener(this);
        tvTabOne = (TextView) view.findViewById(R.id.tv_tab_one);
        tvTabTwo = (TextView) view.findViewById(R.id.tv_tab_two);
        tvTabThree = (TextView) view.findViewById(R.id.tv_tab_three);
        tabRoot = (LinearLayout) view.findViewById(R.id.tab_root);
        refreshLayout =  (SmartRefreshLayout) view.findViewById(R.id.ptr_frame);
        refreshLayout.c(true);
        // A pull-to-refresh sends the same index request as the initial load.
        refreshLayout.a(new com.scwang.smartrefresh.layout.c.d() {
            @Override
            public void a_(@NonNull j refreshLayout) {
                destroyRequests();
            }
        });


        shadowTop = view.findViewById(R.id.shadow_top);
        shadowBottom = view.findViewById(R.id.shadow_bottom);
        ShaderDrawable drawable1 = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        ShaderDrawable drawable2 = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        shadowTop.setBackgroundDrawable(drawable1);
        shadowBottom.setBackgroundDrawable(drawable2);

        tvVipState = (TextView) view.findViewById(R.id.abi_tv_vip_state);
        avatarView = (RoundedImageView) view.findViewById(R.id.fbh_avatar);
        tvVipBuy = (TextView) view.findViewById(R.id.abi_tv_vip_buy);
        vipBuyArrow = (ImageView) view.findViewById(R.id.abi_iv_vip_buy);
        vipLayout = (RatioFrameLayout) view.findViewById(R.id.abi_ll_vip);
        vipIcon = (RoundedImageView) view.findViewById(R.id.abi_iv_vip);
        tvVip = (TextView) view.findViewById(R.id.abi_tv_vip);

        scrollableLayout = (ScrollableLayout) view.findViewById(R.id.abi_scrollable);
        // The scrollable layout is enabled only while moveYs is 0, so it does not respond while
        // the refresh header is pulled down.
        refreshLayout.a(new HeaderMoveListener(){
            @Override
            public void a(g refreshHeader, boolean isDragging, float percent, int moveYs, int headerHeight, int maxDragHeight) {
                scrollableLayout.setEnabled(moveYs==0);
            }
        });

        refreshLayout.a(new b_2(){
            @Override
            public boolean a(View content) {
                return scrollableLayout.canPtr();
            }
        });


        // Retry from the error view shows the loading state and sends the request again.
        // handleMessage later switches to content or to the error view.
        pageStateHelper = new PageStateHelper(hostActivity, new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                switch (view.getId()) {
                    case R.id.empty_ll_refresh_layout:
                        if (pageStateHelper != null) {
                            pageStateHelper.showLoading();
                        }

                        destroyRequests();
                        break;

                }
            }
        });
        pageStateHelper.init();

        // Starts the first load and registers the receiver. Registration goes through
        // getActivity(), so the fragment must be attached, and onDestroy undoes it.
        destroyRequests();
        destroyJsonRequests();
    }

    @Override
    public void trackPageStart() {
        super.trackPageStart();
        EventTracker.trackPageView("首页",null,null);
    }


    /**
     * Time of the latest index request, which handleMessage uses to compute its delay.
     */
    private long requestTime = 0L;

    /**
     * Each call sends a new request for type "book/v3" and resets requestTime. A successful
     * callback writes bookIndex before posting message 0, and a failure posts message -1 with the
     * error text.
     */
    private void destroyRequests() {
        requestTime = System.currentTimeMillis();
        GetColumnDetailData getColumnDetailData=new GetColumnDetailData();
        getColumnDetailData.type="book/v3";
        BaseRequest request = ApiClient.getInstance().getColumnIndex(getColumnDetailData, new BaseRequest.BaseResponseListener<GetColumnDetailData.GetBookIndexResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMsg, BaseResponse<GetColumnDetailData.GetBookIndexResponse> baseResponse) {
                if (errorCode == 0) {
                    bookIndex = baseResponse.data;
                    handler.sendEmptyMessage(0);

                } else {
                    handler.obtainMessage(-1, errorMsg).sendToTarget();
                }
            }
        });
        addRequest(request);
    }


    /**
     * Listens for three actions, which ActionReceiver tells apart. Each registration must be
     * matched by one call to cancelRequestTasks, which onDestroy makes.
     */
    private void destroyJsonRequests(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.refreshbought");
        filter.addAction("com.welrovex.jdxk.changeuser");
        filter.addAction("com.welrovex.jdxk.startstudy");
        getActivity().registerReceiver(receiver, filter);
    }

    /**
     * Unregistering only works after destroyJsonRequests has registered this receiver.
     */
    private void cancelRequestTasks() {
        getActivity().unregisterReceiver(receiver);
    }

    /**
     * Draws one of three header states. If logged in with vip data, an expired membership shows a
     * grey icon, the buy text and an expiry notice, while an active one shows yellow styling and
     * its expiry date as yyyy-MM-dd. If logged out, it shows a login prompt whose tap opens login.
     * If logged in without vip data, it returns and leaves the header unchanged.
     */
    private void refreshVipState(){
        if(UserSession.getInstance().isLoggedIn()){
            if(bookIndex==null||bookIndex.vip==null)return;
            // The avatar and name come from the stored "last_login" preferences, not from the
            // index response, and default to empty strings.
            String avatar = PreferenceHelper.getInstance().getString("last_login", "avatar", "");
            Glide.with(BookIndexFragment.this).load(avatar).into(avatarView);

            String vipName=PreferenceHelper.getInstance().getString("last_login","name","");
            tvVip.setText(vipName);

            if(bookIndex.vip.hasExpired){
                tvVip.setTextColor(Color.parseColor("#333333"));

                tvVipBuy.setVisibility(View.VISIBLE);
                vipBuyArrow.setImageResource(R.drawable.book_white_arrow);
                vipIcon.setImageResource(R.drawable.book_vip_gray);

                tvVipState.setTextColor(Color.parseColor("#999999"));
                tvVipState.setText("听好书会员已到期");
            }else{
                tvVip.setTextColor(Color.parseColor("#543F0D"));

                tvVipBuy.setVisibility(View.GONE);
                vipBuyArrow.setImageResource(R.drawable.book_yellow_arrow);
                vipIcon.setImageResource(R.drawable.book_vip_yellow);

                tvVipState.setTextColor(Color.parseColor("#543F0D"));
                tvVipState.setText("会员于"+ DateUtils.formatDate(bookIndex.vip.expireDate,"yyyy-MM-dd")+"到期");
            }
            // The listener is replaced on every call, so a tap always matches the state just
            // drawn. Here it opens the membership page with the current vip data.
            vipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    openVipPage();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }else{
            avatarView.setImageDrawable(null);
            tvVip.setText("点击登录/注册");

            tvVip.setTextColor(Color.parseColor("#543F0D"));

            tvVipBuy.setVisibility(View.GONE);
            vipBuyArrow.setImageResource(R.drawable.book_yellow_arrow);

            tvVipState.setTextColor(Color.parseColor("#543F0D"));
            tvVipState.setText("登录领取7天听好书会员");

            vipIcon.setImageResource(R.drawable.book_vip_yellow);

            vipLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    LoginFirstActivity.startLoginFirstActivity(hostActivity);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
    }

    /**
     * An analytics failure is caught and printed, so the navigation below still happens.
     * bookIndex.vip is non-null here, because only the logged-in branch with vip data sets this
     * click path.
     */
    private void openVipPage(){
        try {
            JSONObject webDataJson = new JSONObject();
            webDataJson.put("position",  "个人信息");
            SensorsDataAPI.sharedInstance().track("clickBookHome", webDataJson);
        }catch (Exception e){
            e.printStackTrace();
        }

        RechargeBookVipActivity.actionToBookVipActivity(hostActivity,bookIndex.vip);
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Pairs with the registration made in onViewCreated.
        cancelRequestTasks();


        // pageStateHelper is set to null after release, which the null checks in handleMessage and
        // in the retry listener rely on.
        if (EmptyUtils.isNotEmpty(pageStateHelper)) {
            pageStateHelper.dismiss();
            pageStateHelper.release();
            pageStateHelper = null;
        }

    }


    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Restyles the tabs, points the scroll container at the newly selected page, and reports a
     * page view for that child.
     */
    @Override
    public void onPageSelected(int i) {
        tryLazyLoad();
        scrollableLayout.getHelper().setCurrentScrollableContainer((ScrollableHelper.ScrollableContainer) fragments.get(i));
        if (EmptyUtils.isNotEmpty(fragments)) {
            BaseFragment baseFragment = fragments.get(i);
            if (EmptyUtils.isNotEmpty(baseFragment)) {
                baseFragment.trackPageStart();
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * The refreshbought action reloads only when the BOOKVIP extra is positive, and a missing
     * extra reads as -1. The changeuser action always reloads. The startstudy action sends album,
     * course and url to any BooksFragment at positions 0 and 1.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.welrovex.jdxk.refreshbought".equals(action)) {
                long vipId = intent.getLongExtra("BOOKVIP", -1);
                if (vipId > 0) {
                    destroyRequests();
                }
            } else if ("com.welrovex.jdxk.changeuser".equalsIgnoreCase(action)) {
                destroyRequests();
            } else if ("com.welrovex.jdxk.startstudy".equalsIgnoreCase(action)) {
                String type = intent.getStringExtra("type");
                long albumId = intent.getLongExtra("albumId", -1);
                long courseId = intent.getLongExtra("courseId", -1);
                String url = intent.getStringExtra("url");
                // Only the four listed types count, compared case-insensitively. The size check
                // makes sure position 1 exists before fragments.get(1).
                if (("BOOK".equalsIgnoreCase(type) || "THEME_BOOK".equalsIgnoreCase(type) || "THEME_RECOMMEND".equalsIgnoreCase(type) || "RECOMMEND".equalsIgnoreCase(type)) && fragments.size() > 1) {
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

    /**
     * The result is ignored on an error, on null data, or when bookIndex is still null. On success
     * it writes bookIndex.vip on the callback thread, then posts refreshVipState to the handler so
     * the header redraw happens there.
     */
    private void fetchBookVip(){
        GetMyBookVipData getBookIndexData = new GetMyBookVipData();
        BaseRequest bookVipRequest = ApiClient.getInstance().getMyBookVip(getBookIndexData, new BaseRequest.BaseResponseListener<BookVip>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMsg, BaseResponse<BookVip> baseResponse) {
                if(errorCode == 0 && baseResponse.data!=null && bookIndex!=null){
                    bookIndex.vip = baseResponse.data;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshVipState();
                        }
                    });
                }
            }
        });
        addRequest(bookVipRequest);
    }
}
