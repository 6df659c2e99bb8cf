/*
 * Builds a scrolling home feed: a header with one top image, two side-by-side images and a looping
 * slide pager, followed by list rows built from one server response. requestHomePage sends the
 * shared homePageRequest. A success keeps and caches the data, while a failure falls back to the
 * cached copy. Both paths report back through handler messages. bindHomePage fills the header,
 * then rebuilds the shared items list by walking homePageData.sort and expanding each key into
 * typed HomePageBean rows through addColumnItems; the item-click handler dispatches those rows by
 * itemType. A user-change broadcast and a one-day age check on resume both reload through
 * onRefresh, and onDestroy unregisters the receiver and cancels adapter timers.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.HomePageAdapter2;
import com.welrovex.jdxksuper.activity.BrowseActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.bean.HomePageBean;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetFreeClassListData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.net.data.GetOpenClassListData;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.util.CacheUtils;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.BannerViewItem;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.banner.CycleViewPager;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.HashMap;

import net.soulwolf.widget.ratiolayout.widget.RatioFrameLayout;

import org.json.JSONObject;

/**
 * The onClick method has an empty body. onReceive is called once registerUserReceiver sets this
 * fragment as the listener of its SupportBroadcastReceiver.
 */
public class RecommendFragment extends BaseLoadListFragment implements View.OnClickListener, SupportBroadcastReceiver.BroadcastListener {
    /** 列表的adapter */
    private HomePageAdapter2 listAdapter;
    /** 发送给adapter的item集合 */
    private final ArrayList<HomePageBean> items = new ArrayList<HomePageBean>();
    /** view状态 */
    private EmptyView emptyView;
    /**
     * Holds the single top image; bindHomePage hides it when combo.single is empty and shows it
     * otherwise.
     */
    private RatioFrameLayout topRatioLayout;
    /** 轮播图的页面集合 */
    private final ArrayList<View> slideViews = new ArrayList<>();
    /** 首页的请求 */
    private GetHomePageData homePageRequest;
    /** 首页数据 */
    private GetHomePageData.HomePageData homePageData;
    /** 上次加载的时间点 */
    private long lastLoadTime;
    /** 页面切换 */
    private CycleViewPager bannerPager;
    /** 头部控件 */
    private RoundedImageView topImage;
    /**
     * These show the first and second entries of combo.pair, and each click opens that entry's
     * target page.
     */
    private RoundedImageView pairImageLeft;
    private RoundedImageView pairImageRight;

    /**
     * Gradient strips drawn with ShaderDrawable; onListScroll hides shadowTop only while the first
     * row sits exactly at the list top.
     */
    private View shadowTop;
    private View shadowBottom;
    /**
     * End-of-list footer, added hidden by addFooter and made visible only in onLoadSuccess; the
     * cached-data path in handleMessage leaves it as it is.
     */
    private View bottomFooter;
    /** 切换用户的广播 */
    private SupportBroadcastReceiver changeUserReceiver;

    /**
     * Inflates with a null parent, so the root's own layout_ attributes are not applied; the view
     * is also stored in the inherited rootView field.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = View.inflate(context, R.layout.fragment_recommend, null);
        return rootView;
    }

    /**
     * The order matters here. The base initViews and initList set up listView, the header and
     * footer are added before setAdapter (which ListView required on older platform versions), and
     * homePageRequest must exist before the first requestHomePage call.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shadowTop = view.findViewById(R.id.shadow_top);
        shadowBottom = view.findViewById(R.id.shadow_bottom);

        // The top strip goes from the first color to the second, and the bottom strip uses the
        // same pair reversed.
        ShaderDrawable top = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        ShaderDrawable bottom = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        shadowTop.setBackgroundDrawable(top);
        shadowBottom.setBackgroundDrawable(bottom);
        initViews();
        initList();
        addHeader();
        addFooter();
        listAdapter = new HomePageAdapter2("INDEX");
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows count toward the ListView position, so they are subtracted. The
                // range check then drops clicks on the header (negative index) and on the footer
                // (index equal to getCount). For example, with one header a click at position 3
                // gives adapter index 2.
                position -= listView.getHeaderViewsCount();
                if (position >= 0 && position <= listAdapter.getCount() - 1) {
                    HomePageBean homePageBean = (HomePageBean)listAdapter.getItem(position);
                    int type = homePageBean.itemType;
                    Object obj = homePageBean.object;
                    // itemType values come from addColumnItems: 6 is an open-class row, 4 a
                    // category item and 1 a live item. Other types, including section headers (0),
                    // do nothing on click here.
                    if (type == 6) {
                        GetOpenClassListData.OpenClassListData.OpenClassDataBean openClassDataBean = (GetOpenClassListData.OpenClassListData.OpenClassDataBean)obj;
                        // Guests are sent to the login screen instead of the player, but the
                        // open-class click is tracked in both cases.
                        if (UserSession.getInstance().isLoggedIn()) {
                            BrowseActivity.startBrowseActivityByType(context, openClassDataBean.courseId, 0L, openClassDataBean.albumTitle,
                                    openClassDataBean.courseTitle, "免费公开课", "openClass", "普通课", "AUDIO");
                        } else {
                            LoginFirstActivity.startLoginFirstActivity(context);
                        }
                        EventTracker.trackOpenClassClick(false);
                    } else if (type == 4) {
                        GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem categoriesBeanItem = (GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem)obj;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("targetName", categoriesBeanItem.targetName);
                        params.put("title", categoriesBeanItem.title);
                        CommonUtils.openTargetPage(context, categoriesBeanItem.targetId, categoriesBeanItem.targetType, params);
                        EventTracker.trackCategoryClick(context, categoriesBeanItem.title, false);
                    } else if (type == 1) {
                        GetHomePageData.HomePageData.LiveBean.LiveBeanItem liveBeanItem = (GetHomePageData.HomePageData.LiveBean.LiveBeanItem)obj;
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("targetName", liveBeanItem.targetName);
                        params.put("title", liveBeanItem.title);

                        CommonUtils.openTargetPage(context, liveBeanItem.targetId, liveBeanItem.targetType, params);
                        // Tracking runs after navigation has already started, and any exception
                        // here is only printed.
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("position", "直播专区");
                            SensorsDataAPI.sharedInstance().track("clickHome", jsonObject);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        // Created once and reused by every requestHomePage call, including retries from the empty
        // view and refreshes.
        homePageRequest = new GetHomePageData();
        emptyView = new EmptyView(getContext());
        // Attached to the fragment's root container; its state is switched by the load callbacks
        // and the retry button.
        emptyView.attachTo(view.findViewById(R.id.fl_recommend_root));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View v) {
                switch (v.getId()) {
                    // Only the network-refresh button reacts: it sets state 3 and sends the home
                    // request again. Other ids fall through the switch.
                    case R.id.empty_network_refresh:
                        emptyView.setState(3);
                        requestHomePage();
                        break;
                }
            }
        });

        // The first request goes out before the receiver is registered, so a user-change broadcast
        // sent in between is not received.
        requestHomePage();
        registerUserReceiver();
    }

    /**
     * 注销切换用户的广播
     */
    private void unregisterUserReceiver() {
        // Skips the unregister when registerUserReceiver never created a receiver.
        if (changeUserReceiver != null) {
            getActivity().unregisterReceiver(changeUserReceiver);
        }
    }

    @Override
    public void onDestroy() {
        // listAdapter is checked because it is assigned only in onViewCreated; when set, its
        // timers are cancelled.
        super.onDestroy();
        unregisterUserReceiver();
        if (EmptyUtils.isNotEmpty(listAdapter)) {
            listAdapter.cancelAllTimers();
        }
    }

    @Override
    protected void onRefresh() {
        // The base refresh step runs first, then the home request is sent again. onPageResume and
        // onReceive both come through here.
        super.onRefresh();
        requestHomePage();
    }

    /**
     * 请求首页数据
     */
    private void requestHomePage() {
        // The request is built from the shared homePageRequest, and its result arrives in the
        // listener below. The returned request is then handed to addRequest.
        BaseRequest request = ApiClient.getInstance().getHomePage(homePageRequest, new BaseRequest.BaseResponseListener<GetHomePageData.HomePageData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<GetHomePageData.HomePageData> response) {
                // Code 0 is success: the data is cached and message 101 is sent. Any other code
                // falls back to the cached copy. With no cache, message 102 is sent; with a cache,
                // message 1 binds the cached data and shows the error text.
                if (code == 0) {
                    // The field is replaced first, and the same object is cached under the key
                    // homePageBean, the key read back in the failure branch.
                    homePageData = response.data;
                    // 缓存首页数据
                    CacheUtils.save(homePageData,"homePageBean");
                    handler.sendEmptyMessage(101);
                } else {
                    // Failure overwrites homePageData with the cached copy, which may be null, so
                    // the in-memory data from an earlier success is replaced either way.
                    homePageData = (GetHomePageData.HomePageData)CacheUtils.load("homePageBean");
                    Message msg2 = handler.obtainMessage();
                    // Server text is used when present; a null or empty message falls back to a
                    // fixed failure text.
                    msg2.obj = msg == null || msg.length() < 1 ? "加载失败" : msg;
                    if (EmptyUtils.isEmpty(homePageData)) {
                        msg2.what = 102;
                        handler.sendMessage(msg2);
                    } else {
                        msg2.what = 1;
                        handler.sendMessage(msg2);
                    }
                }
            }
        });
        addRequest(request);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1: {
                // With no network a generic connectivity toast replaces the server text; otherwise
                // msg.obj holds the string set in requestHomePage.
                if (!CommonUtils.isNetworkAvailable(context)) {
                    T.showShort(context, "啊哦，网络不太顺畅哦～");
                } else {
                    String errMsg = (String)msg.obj;
                    T.showShort(context, errMsg);
                }
                // Calls the base onLoadSuccess directly and skips this class's override. As a
                // result the footer stays hidden, no book VIP tracking runs, and lastLoadTime
                // keeps its old value (0 if no load has succeeded yet).
                super.onLoadSuccess(msg);
                bindHomePage();
                emptyView.setState(2);
                break;
            }
        }
    }

    /**
     * 网络请求成功
     */
    @Override
    public void onLoadSuccess(Message message) {
        // Binds the current homePageData, shows the footer, passes the book section (or null) to
        // MainActivity, tracks book VIP validity and stamps lastLoadTime for the reload check in
        // onPageResume.
        super.onLoadSuccess(message);
        bindHomePage();
        emptyView.setState(2);
        // 显示结尾
        bottomFooter.setVisibility(View.VISIBLE);
        // Only a MainActivity host receives the book alert days; any other host is skipped.
        if (context instanceof MainActivity) {
            if (EmptyUtils.isNotEmpty(homePageData)) {
                ((MainActivity)context).setBookVipAlertDays(homePageData.book);
            } else {
                ((MainActivity)context).setBookVipAlertDays(null);
            }
        }
        // Without data or a book section, VIP is tracked as false.
        if (EmptyUtils.isNotEmpty(homePageData) && EmptyUtils.isNotEmpty(homePageData.book)) {
            EventTracker.trackBookVip(CommonUtils.isBookVipValid(homePageData.book.vip), "");
        } else {
            EventTracker.trackBookVip(false, "");
        }
        // Set only here, so the age check in onPageResume starts counting from the latest full
        // success.
        lastLoadTime = DateUtils.getCurrentTime();
    }

    @Override
    public void onPageResume() {
        super.onPageResume();
        // A page that is not visible to the user neither reloads nor sends the visit event.
        if (!isUserVisible) {
            return;
        }
        // 距上次加载超过一天则重新加载
        if (lastLoadTime != 0 && DateUtils.getCurrentTime() - lastLoadTime >= 86400000L) {
            // Example: data loaded at time T and a resume at T + 86400000 ms or later calls
            // onRefresh. A zero lastLoadTime skips the check because no full load has happened.
            onRefresh();
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // An empty property object is sent with each visible resume.
            SensorsDataAPI.sharedInstance().track("visitHome", jsonObject);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadFailed(Message message) {
        super.onLoadFailed(message);
        // After an earlier successful load the empty view switches to state 1. Otherwise only a
        // toast with message.obj is shown, so obj must be a String for this path.
        if (loadSucceeded) {
            emptyView.setState(1);
        } else {
            String msg = (String)message.obj;
            T.showShort(context, msg);
        }
    }

    /**
     * 注册切换用户的广播
     */
    private void registerUserReceiver() {
        // An existing receiver is reused, and the listener is set again on every call.
        if (changeUserReceiver == null) {
            changeUserReceiver = new SupportBroadcastReceiver();
        }
        changeUserReceiver.setListener(this);
        IntentFilter filter = new IntentFilter();
        // Both actions are delivered to onReceive, which acts only on the change-user action.
        filter.addAction("com.welrovex.jdxk.changeuser");
        filter.addAction("com.welrovex.jdxk.startstudy");
        getActivity().registerReceiver(changeUserReceiver, filter);
    }

    /**
     * Appends the rows for one section key to items. Keys match case-insensitively, and an unknown
     * key or an empty section adds nothing. Most sections add an itemType 0 header row, then
     * either one row per item or a single row holding the whole section. homePageData must be
     * non-null when this is called.
     */
    private void addColumnItems(String key) {
        if ("live".equalsIgnoreCase(key)) {
            if (EmptyUtils.isNotEmpty(homePageData.live)) {
                if (EmptyUtils.isNotEmpty(homePageData.live.items)) {
                    HomePageBean homePageBean = new HomePageBean();
                    homePageBean.itemType = 0;
                    homePageBean.title = homePageData.live.title;
                    items.add(homePageBean);
                    ArrayList<GetHomePageData.HomePageData.LiveBean.LiveBeanItem> list = homePageData.live.items;
                    for (int i = 0, size = list.size(); i < size; i++) {
                        GetHomePageData.HomePageData.LiveBean.LiveBeanItem item = list.get(i);
                        homePageBean = new HomePageBean();
                        homePageBean.itemType = 1;
                        homePageBean.object = item;
                        // Only the final live row is marked; for example, three items give the
                        // flags false, false, true.
                        if (i == size - 1) {
                            homePageBean.isLastItem = true;
                        }
                        items.add(homePageBean);
                    }
                }
            }
        } else if ("shape".equalsIgnoreCase(key)) {
            if (EmptyUtils.isNotEmpty(homePageData.shape)) {
                if (EmptyUtils.isNotEmpty(homePageData.shape.items)) {
                    HomePageBean homePageBean = new HomePageBean();
                    homePageBean.itemType = 0;
                    homePageBean.title = homePageData.shape.title;
                    items.add(homePageBean);
                    // The shape section becomes one row carrying the whole section object, not one
                    // row per item; special works the same way with type 3.
                    homePageBean = new HomePageBean();
                    homePageBean.itemType = 2;
                    homePageBean.object = homePageData.shape;
                    items.add(homePageBean);
                }
            }
        } else if ("special".equalsIgnoreCase(key)) {
            if (EmptyUtils.isNotEmpty(homePageData.special)) {
                if (EmptyUtils.isNotEmpty(homePageData.special.items)) {
                    HomePageBean homePageBean = new HomePageBean();
                    homePageBean.itemType = 0;
                    homePageBean.title = homePageData.special.title;
                    items.add(homePageBean);
                    homePageBean = new HomePageBean();
                    homePageBean.itemType = 3;
                    homePageBean.object = homePageData.special;
                    items.add(homePageBean);
                }
            }
        } else if ("categories".equalsIgnoreCase(key)) {
            // Each category that has items gets its own header row, which carries columnType, the
            // show-more flag and the id. One itemType 4 row follows for each item. Null or empty
            // categories are skipped without a header.
            HomePageBean homePageBean;
            if (EmptyUtils.isNotEmpty(homePageData.categories)) {
                ArrayList<GetHomePageData.HomePageData.CategoriesBean> categoriesList = homePageData.categories;
                for (int j = 0, size2 = categoriesList.size(); j < size2; j++) {
                    GetHomePageData.HomePageData.CategoriesBean categoriesBean = categoriesList.get(j);
                    if (EmptyUtils.isNotEmpty(categoriesBean)) {
                        if (EmptyUtils.isNotEmpty(categoriesBean.items)) {
                            homePageBean = new HomePageBean();
                            homePageBean.itemType = 0;
                            homePageBean.title = categoriesBean.title;
                            homePageBean.columnType = key;
                            homePageBean.isShowMore = categoriesBean.isShowMore;
                            homePageBean.categoryId = categoriesBean.id;
                            items.add(homePageBean);
                            ArrayList<GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem> list2 = categoriesBean.items;
                            for (int i = 0, size = list2.size(); i < size; i++) {
                                GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem item = list2.get(i);
                                homePageBean = new HomePageBean();
                                homePageBean.itemType = 4;
                                homePageBean.object = item;
                                if (i == size - 1) {
                                    homePageBean.isLastItem = true;
                                }
                                items.add(homePageBean);
                            }
                        }
                    }
                }
            }
        } else if ("book".equalsIgnoreCase(key)) {
            HomePageBean homePageBean;
            if (EmptyUtils.isNotEmpty(homePageData.book)) {
                homePageBean = new HomePageBean();
                homePageBean.itemType = 0;
                homePageBean.title = homePageData.book.title;
                homePageBean.isShowMore = true;
                // The book header always shows the more link and uses the fixed id -5. Only the
                // section itself is checked, not book.items, before its row is added.
                homePageBean.categoryId = -5L;
                items.add(homePageBean);
                homePageBean = new HomePageBean();
                homePageBean.itemType = 5;
                homePageBean.object = homePageData.book;
                items.add(homePageBean);
            }
        } else if ("open".equalsIgnoreCase(key)) {
            HomePageBean homePageBean;
            if (EmptyUtils.isNotEmpty(homePageData.open) && EmptyUtils.isNotEmpty(homePageData.open.items)) {
                homePageBean = new HomePageBean();
                homePageBean.itemType = 0;
                homePageBean.title = homePageData.open.title;
                homePageBean.isShowMore = homePageData.open.isShowMore;
                homePageBean.categoryId = -3L;
                items.add(homePageBean);
                for (int i = 0, size = homePageData.open.items.size(); i < size; i++) {
                    GetOpenClassListData.OpenClassListData.OpenClassDataBean item = homePageData.open.items.get(i);
                    homePageBean = new HomePageBean();
                    // Each open-class row carries the total count and first/last flags; a single
                    // item yields one row that is both first and last.
                    homePageBean.itemSize = size;
                    if (i == 0) {
                        homePageBean.isFirstItem = true;
                    }
                    if (i == size - 1) {
                        homePageBean.isLastItem = true;
                    }
                    homePageBean.itemType = 6;
                    homePageBean.object = item;
                    items.add(homePageBean);
                }
            }
        } else if ("free".equalsIgnoreCase(key)) {
            if (EmptyUtils.isNotEmpty(homePageData.free)) {
                if (EmptyUtils.isNotEmpty(homePageData.free.items)) {
                    ArrayList<GetFreeClassListData.FreeClassListData.FreeClassDataBean> freeList = homePageData.free.items;
                    // The free section has no header row. Each class becomes an itemType 7 row,
                    // and only the first is flagged isFirstItem. Its special items follow as
                    // itemType 8 rows carrying that class's count, with the last one flagged.
                    for (int j = 0, size = freeList.size(); j < size; j++) {
                        GetFreeClassListData.FreeClassListData.FreeClassDataBean freeClassDataBean = freeList.get(j);
                        HomePageBean homePageBean = new HomePageBean();
                        if (j == 0) {
                            homePageBean.isFirstItem = true;
                        }
                        homePageBean.itemType = 7;
                        homePageBean.object = freeClassDataBean;
                        items.add(homePageBean);
                        if (EmptyUtils.isNotEmpty(freeClassDataBean.freeSpecialItems)) {
                            ArrayList<GetFreeClassListData.FreeClassListData.FreeClassDataBean.FreeSpecialItemsBean> list3 = freeClassDataBean.freeSpecialItems;
                            int sizeTemp = list3.size();
                            for (int i = 0; i < sizeTemp; i++) {
                                GetFreeClassListData.FreeClassListData.FreeClassDataBean.FreeSpecialItemsBean freeSpecialItemsBean = list3.get(i);
                                HomePageBean homePageBean2 = new HomePageBean();
                                homePageBean2.itemType = 8;
                                homePageBean2.itemSize = sizeTemp;
                                homePageBean2.object = freeSpecialItemsBean;
                                if (i == sizeTemp - 1) {
                                    homePageBean2.isLastItem = true;
                                }
                                items.add(homePageBean2);
                            }
                        }
                    }
                }
            }
        } else if ("interview".equalsIgnoreCase(key)) {
            if (EmptyUtils.isNotEmpty(homePageData.interview) && EmptyUtils.isNotEmpty(homePageData.interview.items)) {
                HomePageBean homePageBean = new HomePageBean();
                homePageBean.itemType = 0;
                homePageBean.title = homePageData.interview.title;
                // The interview header shows the more link, and carries the section object, only
                // when a target is present; the content row is added either way.
                if (EmptyUtils.isNotEmpty(homePageData.interview.target)) {
                    homePageBean.isShowMore = true;
                    homePageBean.object = homePageData.interview;
                }
                homePageBean.categoryId = -6L;
                items.add(homePageBean);

                homePageBean = new HomePageBean();
                homePageBean.itemType = 9;
                homePageBean.object = homePageData.interview;
                items.add(homePageBean);
            }
        } else if ("reading".equalsIgnoreCase(key)) {
            HomePageBean homePageBean;
            // Reading follows the book pattern but also requires non-empty items, with the fixed
            // id -7.
            if (EmptyUtils.isNotEmpty(homePageData.reading) && EmptyUtils.isNotEmpty(homePageData.reading.items)) {
                homePageBean = new HomePageBean();
                homePageBean.itemType = 0;
                homePageBean.title = homePageData.reading.title;
                homePageBean.isShowMore = true;
                homePageBean.categoryId = -7L;
                items.add(homePageBean);
                homePageBean = new HomePageBean();
                homePageBean.itemType = 10;
                homePageBean.object = homePageData.reading;
                items.add(homePageBean);
            }
        } else if ("squares".equalsIgnoreCase(key)) {
            HomePageBean homePageBean;
            if (EmptyUtils.isNotEmpty(homePageData.squares)) {
                ArrayList<GetHomePageData.HomePageData.CategoriesBean> categoriesList = homePageData.squares;
                // Squares repeat the categories pattern, but each category becomes one itemType 11
                // row holding the whole CategoriesBean instead of one row per item.
                for (int j = 0, size2 = categoriesList.size(); j < size2; j++) {
                    GetHomePageData.HomePageData.CategoriesBean categoriesBean = categoriesList.get(j);
                    if (EmptyUtils.isNotEmpty(categoriesBean)) {
                        if (EmptyUtils.isNotEmpty(categoriesBean.items)) {
                            homePageBean = new HomePageBean();
                            homePageBean.itemType = 0;
                            homePageBean.title = categoriesBean.title;
                            homePageBean.columnType = key;
                            homePageBean.isShowMore = categoriesBean.isShowMore;
                            homePageBean.categoryId = categoriesBean.id;
                            items.add(homePageBean);
                            homePageBean = new HomePageBean();
                            homePageBean.itemType = 11;
                            homePageBean.object = categoriesBean;
                            items.add(homePageBean);
                        }
                    }
                }
            }
        } else if ("rectangles".equalsIgnoreCase(key)) {
            HomePageBean homePageBean;
            if (EmptyUtils.isNotEmpty(homePageData.rectangles)) {
                ArrayList<GetHomePageData.HomePageData.CategoriesBean> categoriesList = homePageData.rectangles;
                // Same as squares, with itemType 12 for each non-empty rectangle category.
                for (int j = 0, size2 = categoriesList.size(); j < size2; j++) {
                    GetHomePageData.HomePageData.CategoriesBean categoriesBean = categoriesList.get(j);
                    if (EmptyUtils.isNotEmpty(categoriesBean)) {
                        if (EmptyUtils.isNotEmpty(categoriesBean.items)) {
                            homePageBean = new HomePageBean();
                            homePageBean.itemType = 0;
                            homePageBean.title = categoriesBean.title;
                            homePageBean.columnType = key;
                            homePageBean.isShowMore = categoriesBean.isShowMore;
                            homePageBean.categoryId = categoriesBean.id;
                            items.add(homePageBean);
                            homePageBean = new HomePageBean();
                            homePageBean.itemType = 12;
                            homePageBean.object = categoriesBean;
                            items.add(homePageBean);
                        }
                    }
                }
            }
        } else if ("banner".equalsIgnoreCase(key)) {
            HomePageBean homePageBean;
            // Banner and scrolls add a single row with no header; scrolls is added whenever the
            // object is non-empty, without checking its items.
            if (EmptyUtils.isNotEmpty(homePageData.banner) && EmptyUtils.isNotEmpty(homePageData.banner.items)) {
                homePageBean = new HomePageBean();
                homePageBean.itemType = 13;
                homePageBean.object = homePageData.banner;
                items.add(homePageBean);
            }
        } else if ("scrolls".equalsIgnoreCase(key)) {
            HomePageBean homePageBean;
            if (EmptyUtils.isNotEmpty(homePageData.scrolls)) {
                homePageBean = new HomePageBean();
                homePageBean.itemType = 14;
                homePageBean.object = homePageData.scrolls;
                items.add(homePageBean);
            }
        }
    }

    /**
     * Needs a non-null homePageData with combo and sort; handleMessage calls it only after the
     * cache lookup found data. It fills the three header images and the slide pager, then rebuilds
     * items from sort and hands them to the adapter.
     */
    private void bindHomePage() {
        if (EmptyUtils.isEmpty(homePageData.combo.single)) {
            topRatioLayout.setVisibility(View.GONE);
        } else {
            Glide.with(context).load(homePageData.combo.single.cover).into(topImage);
            // This listener reads homePageData.combo.single at click time, so it follows later
            // rebinds; the pair listeners below instead capture their bean at bind time.
            topImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HashMap<String, Object> params = new HashMap<>();
                    params.put("targetName", homePageData.combo.single.targetName);
                    params.put("title", homePageData.combo.single.title);
                    CommonUtils.openTargetPage(getContext(), homePageData.combo.single.targetId, homePageData.combo.single.targetType, params);
                }
            });
            topRatioLayout.setVisibility(View.VISIBLE);
        }

        // Reads the first two entries of combo.pair, so that list needs at least two elements.
        final GetHomePageData.HomePageData.BannerBean.BannerBeanItem pairBeanLeft = homePageData.combo.pair.get(0);
        Glide.with(context).load(pairBeanLeft.cover).into(pairImageLeft);
        pairImageLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("targetName", pairBeanLeft.targetName);
                params.put("title", pairBeanLeft.title);
                CommonUtils.openTargetPage(getContext(), pairBeanLeft.targetId, pairBeanLeft.targetType, params);
            }
        });

        final GetHomePageData.HomePageData.BannerBean.BannerBeanItem pairBeanRight = homePageData.combo.pair.get(1);
        Glide.with(context).load(pairBeanRight.cover).into(pairImageRight);
        pairImageRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> params = new HashMap<>();
                params.put("targetName", pairBeanRight.targetName);
                params.put("title", pairBeanRight.title);
                CommonUtils.openTargetPage(getContext(), pairBeanRight.targetId, pairBeanRight.targetType, params);
            }
        });

        // 绑定顶部轮播图
        slideViews.clear();
        int size = homePageData.combo.slide.size();
        // One slide or none turns off the wheel and swiping and hides the indicator. More slides
        // re-anchor the indicator to vertical center, 15dp from the left.
        if (size <= 1) {// 无轮播
            bannerPager.setWheel(false);
            bannerPager.setLocked(true);// 设置为不可滑动
            bannerPager.getindicatorLayout().setVisibility(View.GONE);// 设置指示器的容器不可见
        } else {
            bannerPager.setWheel(true);
            bannerPager.setLocked(false);// 设置为可滑动
            // 重新设置布局的margin
            RelativeLayout.LayoutParams indicatorLayoutParams = (RelativeLayout.LayoutParams)bannerPager.getindicatorLayout().getLayoutParams();
            indicatorLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 去掉底部对齐
            indicatorLayoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);// 去掉水平居中
            indicatorLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);// 添加垂直居中
            indicatorLayoutParams.leftMargin = CommonUtils.dp2px(15.0F);
            bannerPager.getindicatorLayout().setLayoutParams(indicatorLayoutParams);
            bannerPager.getindicatorLayout().setVisibility(View.VISIBLE);// 设置指示器的容器可见
        }
        // 首尾各多放一页，用于循环轮播
        for (int i = 0, sizeTemp = size + 2; i < sizeTemp; i++) {
            // Builds size + 2 pages: page 0 repeats the last slide and the final page repeats the
            // first. For example, slides A, B, C give pages C, A, B, C, A, and a single slide A
            // gives A, A, A.
            int dataIndex = 0;
            if (i == 0) {
                dataIndex = size - 1;
            } else if (i == sizeTemp - 1) {
                dataIndex = 0;
            } else {
                dataIndex = i - 1;
            }
            GetHomePageData.HomePageData.BannerBean.BannerBeanItem data = homePageData.combo.slide.get(dataIndex);
            BannerViewItem bannerViewItem = new BannerViewItem(context);
            // Zeroes the horizontal margins of each slide's content view before the data is bound.
            FrameLayout.LayoutParams bannerViewItemLp = (FrameLayout.LayoutParams)bannerViewItem.contentView.getLayoutParams();
            bannerViewItemLp.leftMargin = 0;
            bannerViewItemLp.rightMargin = 0;
            bannerViewItem.contentView.setLayoutParams(bannerViewItemLp);
            bannerViewItem.setDataBean(data);
            slideViews.add(bannerViewItem);
        }
        bannerPager.setData(slideViews);
        // 绑定列表
        items.clear();
        // items is refilled in the order of sort, so the list follows the server's section order;
        // the same list object is passed to replaceItems on every bind.
        for (int i = 0, size1 = homePageData.sort.size(); i < size1; i++) {
            addColumnItems(homePageData.sort.get(i));
        }
        listAdapter.replaceItems(items);
    }

    /**
     * 添加页尾
     */
    private void addFooter() {
        // Inflated without a parent and hidden until onLoadSuccess shows it.
        bottomFooter = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_dixian_footer, null);
        bottomFooter.setVisibility(View.GONE);
        listView.addFooterView(bottomFooter);
    }

    /**
     * 添加头布局
     */
    private void addHeader() {
        // These header fields are assigned only here, so addHeader must run before any
        // bindHomePage call.
        View headerView = View.inflate(context, R.layout.home_page_header, null);
        topRatioLayout = (RatioFrameLayout)headerView.findViewById(R.id.hph_rop_root);
        topImage = (RoundedImageView)headerView.findViewById(R.id.hph_top);
        bannerPager = (CycleViewPager)headerView.findViewById(R.id.hph_one);
        pairImageLeft = (RoundedImageView)headerView.findViewById(R.id.hph_two);
        pairImageRight = (RoundedImageView)headerView.findViewById(R.id.hph_three);
        // This header shifts every list position by one, which onItemClick undoes with
        // getHeaderViewsCount.
        listView.addHeaderView(headerView);
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // c is null when the list has no children. The top shadow is hidden only when position 0
        // is showing and its child starts exactly at the list top; any offset shows the shadow.
        View c = view.getChildAt(0);
        if (firstVisibleItem == 0 && EmptyUtils.isNotEmpty(c) && c.getTop() == 0) {
            shadowTop.setVisibility(View.INVISIBLE);
        } else {
            shadowTop.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A change-user broadcast refreshes only while the page is visible to the user; a hidden
        // page is not refreshed later by this receiver.
        if ("com.welrovex.jdxk.changeuser".equalsIgnoreCase(intent.getAction())) {
            if (isUserVisible) {
                onRefresh();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // 无需处理
    }
}
