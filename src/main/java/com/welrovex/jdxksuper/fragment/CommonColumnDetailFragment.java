/*
 * Shows one column of the home feed as a list: the type given to newInstance picks the request,
 * the server's home-page data is flattened into typed HomePageBean rows, and HomePageAdapter2
 * renders them. loadColumnDetail stores the response in homePageData and posts handler messages;
 * success rebuilds rows in homePageData.sort order and reveals the end-of-list footer, while a
 * failure toasts or changes the empty view depending on whether data already exists.
 * Pull-to-refresh, a user-change broadcast, and becoming visible a day after the last success all
 * reload. Scroll callbacks drive the top shadow and a one-time album animation.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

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
import com.welrovex.jdxksuper.net.data.GetColumnDetailData;
import com.welrovex.jdxksuper.net.data.GetFreeClassListData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.net.data.GetOpenClassListData;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.BookThemeItemView;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class CommonColumnDetailFragment extends BaseLoadListFragment implements View.OnClickListener,SupportBroadcastReceiver.BroadcastListener{
    private SupportBroadcastReceiver receiver;
    /**
     * Time of the last successful load; it stays 0 until the first success, which keeps onVisible
     * from starting a day-old refresh before anything has loaded.
     */
    private long lastLoadTime;
    private HomePageAdapter2 adapter;
    private EmptyView emptyView;
    private String columnType;

    private final ArrayList<HomePageBean> homePageItems = new ArrayList<HomePageBean>();//adapter的数据
    /**
     * Latest successful response; null until the first success and kept across later failures, so
     * the failure path can tell a first-load failure (102) from a refresh failure (1).
     */
    private GetHomePageData.HomePageData homePageData;
    /**
     * Built once in onViewCreated with the lower-cased column type and reused for every load,
     * including refreshes and empty-view retries.
     */
    private GetColumnDetailData columnRequest;

    private View bottomShadow;
    private View topShadow;

    /**
     * Once a visible book album's shouldPlayAnimation returns true, that value is stored here and
     * checkVisibleBookAlbums stops scanning for the rest of the fragment's life.
     */
    private Boolean albumAnimated=false;
    private View footerView; //到底端的foorterview
    private int visibleItemCount;  // 一屏展示数目

    /**
     * Stores the type under the "type" argument key that onViewCreated reads back; a fragment
     * built without it has a null type and throws at toLowerCase in onViewCreated.
     */
    public static CommonColumnDetailFragment newInstance(String type){
        CommonColumnDetailFragment pageCourseFragment=new CommonColumnDetailFragment();
        Bundle bundle=new Bundle();
        bundle.putString("type", type);
        pageCourseFragment.setArguments(bundle);
        return pageCourseFragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView=inflater.inflate(R.layout.fragment_columndetail,null);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        columnType = getArguments().getString("type");
        topShadow = view.findViewById(R.id.shadow_top);
        bottomShadow = view.findViewById(R.id.shadow_bottom);

        //顶部阴影
        ShaderDrawable drawable = new ShaderDrawable(Color.parseColor("#0615213C"),
                Color.parseColor("#0015213C"), 0);
        //底部阴影
        ShaderDrawable drawable2 = new ShaderDrawable(Color.parseColor("#0015213C"),
                Color.parseColor("#0615213C"), 0);
        topShadow.setBackgroundDrawable(drawable);
        bottomShadow.setBackgroundDrawable(drawable2);

        //可下拉刷新
        initRefresh();

        initLoadState();

        //添加到底部footer
        addBottomFooter();

        // The footer was added just before the adapter is set; on Android releases before 4.4,
        // ListView throws if addFooterView comes after setAdapter.
        adapter=new HomePageAdapter2(columnType);
        listView.setAdapter(adapter);
        //点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include the list's headers, so the header count is subtracted; e.g.
                // with one header, position 0 gives index -1, and the footer's position gives an
                // index equal to adapter.getCount().
                int index = position - listView.getHeaderViewsCount();

                // Headers and the footer fall outside the adapter range, so they are only reported
                // to the click tracker.
                if (index < 0 || index > adapter.getCount() - 1) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                HomePageBean item = (HomePageBean) adapter.getItem(index);
                int itemType = item.itemType;
                Object object = item.object;
                // Only row types 1, 4 and 6 navigate; any other row type goes straight to the
                // tracking call at the end.
                if(itemType == 1){
                    //跳转直播间
                    GetHomePageData.HomePageData.LiveBean.LiveBeanItem bean= (GetHomePageData.HomePageData.LiveBean.LiveBeanItem) object;
                    HashMap<String,Object> map=new HashMap<String, Object>();
                    map.put("targetName",bean.targetName);
                    map.put("title", bean.title);
                    CommonUtils.openTargetPage(hostActivity,bean.targetId,bean.targetType,map);
                    // The analytics call is wrapped so that an exception from it is printed
                    // instead of escaping the click handler after navigation has already started.
                    try{
                        JSONObject jsonObject=new JSONObject();
                        jsonObject.put("position", "直播专区");
                        SensorsDataAPI.sharedInstance().track("clickHome",jsonObject);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }else if(itemType == 4){
                    //跳转categories目标页
                    GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem bean= (GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem) object;
                        HashMap<String,Object> map=new HashMap<String, Object>();
                        map.put("targetName",bean.targetName);
                        map.put("title", bean.title);
                        CommonUtils.openTargetPage(hostActivity,bean.targetId,bean.targetType,map);
                    //点击时功能埋点
                    EventTracker.trackCategoryClick(hostActivity, bean.title, false);
                }else if (itemType == 6){
                    //--------------公开课--------------//
                    GetOpenClassListData.OpenClassListData.OpenClassDataBean dataBean = (GetOpenClassListData.OpenClassListData.OpenClassDataBean) object;
                    UserSession.getInstance();
                    // Open classes need a signed-in user; otherwise the login screen opens
                    // instead, and the click is tracked either way.
                    if (UserSession.isLoggedIn()) {
                        BrowseActivity.startBrowseActivityByType(hostActivity, dataBean.courseId, 0L,dataBean.albumTitle,
                                dataBean.courseTitle, "免费公开课", "openClass", "普通课", "AUDIO");
                    } else {
                        LoginFirstActivity.startLoginFirstActivity(hostActivity);
                    }
                    EventTracker.trackOpenClassClick(false);
                }

                // Reached by every in-range row, whether or not its type navigated.
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });

        columnRequest=new GetColumnDetailData();
        // Requires a non-null type argument; the same lower-cased value is sent with every
        // request.
        columnRequest.type=columnType.toLowerCase();

        emptyView=new EmptyView(getContext());

        emptyView.attachTo(view.findViewById(R.id.fl_recommend_root));

        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                // Only the network-refresh button retries; other clicks inside the empty view are
                // ignored.
                if(view.getId() == R.id.empty_network_refresh){
                    emptyView.setState(3);
                    loadColumnDetail();
                }
            }
        });

        // First load runs as soon as the view is set up; later loads come through refreshData.
        loadColumnDetail();

        registerChangeReceiver();
    }

    /**
     * Guarded because the receiver is created only in registerChangeReceiver; it uses getActivity,
     * so it must run while the fragment is still attached.
     */
    private void unregisterChangeReceiver(){
        if(receiver!=null){
            getActivity().unregisterReceiver(receiver);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onViewCreated and stops the adapter's timers so
        // neither outlives the fragment.
        unregisterChangeReceiver();
        if (EmptyUtils.isNotEmpty(adapter)) {
            adapter.cancelAllTimers();
        }

    }


    @Override
    protected void refreshData() {
        super.refreshData();
        loadColumnDetail();
    }

    private void loadColumnDetail(){
        // The request goes through addRequest; the callback only stores data and posts handler
        // messages, leaving UI work to handleMessage and the load callbacks.
        addRequest(ApiClient.getInstance().getHomeColumn(columnRequest, new BaseRequest.BaseResponseListener<GetHomePageData.HomePageData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int code, String msg, BaseResponse<GetHomePageData.HomePageData> response) {
                if (code == 0) {
                    // The data is stored before 101 is posted, so whatever the handler runs next
                    // sees the fresh homePageData.
                    homePageData = response.data;
                    handler.sendEmptyMessage(101);
                } else {
                    Message message = handler.obtainMessage();
                    // A null or empty server message is replaced by a generic failure text, which
                    // later becomes the toast.
                    message.obj = (msg == null || msg.length() < 1) ? "加载失败" : msg;
                    //尚无数据时按首次加载失败处理
                    if(EmptyUtils.isEmpty(homePageData)){
                        message.what = 102;
                        handler.sendMessage(message);
                    }else{
                        message.what = 1;
                        handler.sendMessage(message);
                    }
                }
            }
        }));
    }

    @Override
    public void handleMessage(Message msg) {
        // Message codes other than 1 are left to the superclass; 1 is the refresh-failure code
        // posted by loadColumnDetail.
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                //如果网络不可用
                if(!CommonUtils.isNetworkAvailable(hostActivity)){
                    T.showShort(hostActivity, "啊哦，网络不太顺畅哦～");
                }else{
                    String descp = (String) msg.obj;
                    T.showShort(hostActivity, descp);
                }
                // Calls the base onLoadSuccess rather than this class's override, so no rows are
                // rebuilt, the footer is untouched and lastLoadTime keeps its old value; the
                // current rows stay on screen.
                super.onLoadSuccess(msg);
                emptyView.setState(2);
                break;
        }
    }

    @Override
    public void onLoadSuccess(Message msg) {
        // Rows are rebuilt from homePageData, the footer hidden by addBottomFooter is shown,
        // MainActivity gets the book section or null, and the time recorded last feeds the one-day
        // check in onVisible.
        super.onLoadSuccess(msg);
        rebuildItems();
        emptyView.setState(2);
        footerView.setVisibility(View.VISIBLE);
        //设置VIP提醒天数
        if(hostActivity instanceof MainActivity){
            if(EmptyUtils.isNotEmpty(homePageData)){
                ((MainActivity) hostActivity).setBookVipAlertDays(homePageData.book);
            }else{
                ((MainActivity) hostActivity).setBookVipAlertDays(null);
            }
        }
        lastLoadTime= DateUtils.getCurrentTime();
    }

    @Override
    public void onVisible() {
        super.onVisible();
        // Nothing happens here, including the visit event, until the base marks the activity
        // ready.
        if(!activityReady){
            return;
        }
        // 距上次加载超过一天则刷新
        if (lastLoadTime !=0 && DateUtils.getCurrentTime()-lastLoadTime>= 86400000L) {
            refreshData();
        }

        try{
            JSONObject jsonObject=new JSONObject();
            SensorsDataAPI.sharedInstance().track("visitHome",jsonObject);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onLoadFailed(Message msg) {
        super.onLoadFailed(msg);
        // After any earlier success the empty view goes to state 1; before one, the failure text
        // in msg.obj, which must be a String, is toasted.
        if(loadSucceeded) {
            emptyView.setState(1);
        }else{
            String descp = (String) msg.obj;
            T.showShort(hostActivity, descp);
        }
    }

    private void registerChangeReceiver() {
        // The receiver is created once and reused; each registration points its listener back at
        // this fragment.
        if(receiver==null){
            receiver=new SupportBroadcastReceiver();
        }
        receiver.setListener(this);
        IntentFilter intentFilter=new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.startstudy");
        getActivity().registerReceiver(receiver, intentFilter);
    }

    /**
     * The parameter shadows the field of the same name: it is one entry of homePageData.sort, not
     * this fragment's column. Each branch returns early when its section or items are empty, so an
     * empty section adds no header either, and unrecognised names add nothing. homePageData must
     * not be null here.
     */
    private void addItemsForColumn(String columnType){
        //--------------直播专区--------------//
        if("live".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.live) || EmptyUtils.isEmpty(homePageData.live.items)){
                return;
            }
            //基本名称
            HomePageBean basicBean=new HomePageBean();
            // Type 0 rows are section headers carrying a title; the data rows that follow use a
            // type number per section.
            basicBean.itemType=0;
            basicBean.title= homePageData.live.title;
            homePageItems.add(basicBean);

            ArrayList<GetHomePageData.HomePageData.LiveBean.LiveBeanItem> list = homePageData.live.items;

            //直播列表
            for(int i=0;i<list.size();i++){
                //一个直播item
                GetHomePageData.HomePageData.LiveBean.LiveBeanItem bean = list.get(i);
                HomePageBean itemBean=new HomePageBean();
                itemBean.itemType=1;
                itemBean.object=bean;
                // Example: three live items give a header then three type 1 rows, with only the
                // third marked isLastItem.
                if(i == list.size() - 1){
                    itemBean.isLastItem = true;
                }
                homePageItems.add(itemBean);
            }
        }
        //--------------shape--------------//
        else if("shape".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.shape) || EmptyUtils.isEmpty(homePageData.shape.items)){
                return;
            }
            //基本名称
            HomePageBean basicBean=new HomePageBean();
            basicBean.itemType=0;
            basicBean.title= homePageData.shape.title;
            homePageItems.add(basicBean);

            HomePageBean itemBean=new HomePageBean();
            itemBean.itemType=2;
            // The shape, special, book, interview, reading and banner sections each become a
            // single row holding the whole section object, so the adapter lays out its items
            // itself.
            itemBean.object=homePageData.shape;
            homePageItems.add(itemBean);
        }
        //--------------专题--------------//
        else if("special".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.special) || EmptyUtils.isEmpty(homePageData.special.items)){
                return;
            }

            HomePageBean basicBean=new HomePageBean();
            basicBean.itemType=0;
            basicBean.title= homePageData.special.title;
            homePageItems.add(basicBean);
            //整个列表的数据
            HomePageBean itemBean=new HomePageBean();
            itemBean.itemType=3;
            itemBean.object=homePageData.special;
            homePageItems.add(itemBean);
        }
        //--------------各分类专区--------------//
        else if("categories".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.categories)){
                return;
            }
            //二级专区筛选
            ArrayList<GetHomePageData.HomePageData.CategoriesBean> list = homePageData.categories;
            for(int i=0;i<list.size();i++){
                //取出一个二级专区
                GetHomePageData.HomePageData.CategoriesBean bean = list.get(i);
                // Null or empty sub-categories are skipped entirely, header included; a list of
                // [empty, two items] adds one header and two type 4 rows.
                if(EmptyUtils.isEmpty(bean) || EmptyUtils.isEmpty(bean.items)){
                    continue;
                }

                //二级专区标题
                HomePageBean basicBean=new HomePageBean();
                basicBean.itemType=0;
                basicBean.title=bean.title;
                // Category headers also carry the sort name plus the server's category id and
                // show-more flag.
                basicBean.columnType=columnType;
                basicBean.isShowMore = bean.isShowMore;

                basicBean.categoryId=bean.id;
                homePageItems.add(basicBean);

                ArrayList<GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem> innerBeans = bean.items;
                for(int j=0;j<innerBeans.size();j++){
                    GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem innerBean = innerBeans.get(j);
                    HomePageBean itemBean=new HomePageBean();
                    itemBean.itemType=4;
                    itemBean.object=innerBean;

                    if(j == innerBeans.size() - 1){
                        itemBean.isLastItem = true;
                    }
                    homePageItems.add(itemBean);

                }
            }

        }
        //--------------书籍--------------//
        else if("book".equalsIgnoreCase(columnType)){
            // Only the book section itself is checked here, not its items; its header always shows
            // more, with the fixed id -5.
            if(EmptyUtils.isEmpty(homePageData.book)){
                return;
            }
            //基本名称
            HomePageBean basicBean=new HomePageBean();
            basicBean.itemType=0;
            basicBean.title= homePageData.book.title;

            basicBean.isShowMore = true;
            basicBean.categoryId = -5L;
            homePageItems.add(basicBean);
            //整个列表数据
            HomePageBean itemBean=new HomePageBean();
            itemBean.itemType=5;
            itemBean.object=homePageData.book;
            homePageItems.add(itemBean);
        }
        //--------------公开课--------------//
        else if("open".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.open) || EmptyUtils.isEmpty(homePageData.open.items)){
                return;
            }

            HomePageBean basicBean=new HomePageBean();
            basicBean.itemType=0;
            basicBean.title= homePageData.open.title;
            basicBean.isShowMore = homePageData.open.isShowMore;

            basicBean.categoryId = -3L;
            homePageItems.add(basicBean);

            int openSize = homePageData.open.items.size();
            for (int i = 0; i < openSize; i++) {
                GetOpenClassListData.OpenClassListData.OpenClassDataBean bean = homePageData.open.items.get(i);
                HomePageBean itemBean = new HomePageBean();
                // Every open-class row carries the total count; with a single item that row is
                // both first and last.
                itemBean.itemSize = openSize;
                if (i == 0) {
                    itemBean.isFirstItem = true;
                }
                if(i == openSize - 1){
                    itemBean.isLastItem = true;
                }

                itemBean.itemType = 6;
                itemBean.object = bean;
                homePageItems.add(itemBean);
            }
        }
        //--------------免费课--------------//
        else if("free".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.free) || EmptyUtils.isEmpty(homePageData.free.items)){
                return;
            }
            // Free classes add no header: each class row (type 7, first one flagged) is followed
            // by its special rows (type 8), each carrying the special count, the last flagged.
            // Example: class A with two specials and B with none give 7, 8, 8 (last), 7.
            ArrayList<GetFreeClassListData.FreeClassListData.FreeClassDataBean> freeList = homePageData.free.items;
            for (int i = 0; i < freeList.size(); i++) {
                GetFreeClassListData.FreeClassListData.FreeClassDataBean bean= freeList.get(i);
                HomePageBean itemBean = new HomePageBean();
                if (i == 0) {
                    itemBean.isFirstItem = true;
                }
                itemBean.itemType = 7;
                itemBean.object = bean;
                homePageItems.add(itemBean);
                //分专区展示
                if(EmptyUtils.isNotEmpty(bean.freeSpecialItems)){
                    ArrayList<GetFreeClassListData.FreeClassListData.FreeClassDataBean.FreeSpecialItemsBean> specialItems = bean.freeSpecialItems;
                    int specialSize = specialItems.size();
                    for (int j = 0; j < specialItems.size(); j++) {
                        GetFreeClassListData.FreeClassListData.FreeClassDataBean.FreeSpecialItemsBean innerbean = specialItems.get(j);
                        HomePageBean specialHomePageBean = new HomePageBean();
                        specialHomePageBean.itemType = 8;
                        specialHomePageBean.itemSize = specialSize;
                        specialHomePageBean.object = innerbean;
                        if(j == specialSize - 1){
                            specialHomePageBean.isLastItem = true;
                        }
                        homePageItems.add(specialHomePageBean);
                    }
                }
            }
        }
        //--------------访谈--------------//
        else if("interview".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.interview) || EmptyUtils.isEmpty(homePageData.interview.items)){
                return;
            }
            //基本名称
            HomePageBean basicBean=new HomePageBean();
            basicBean.itemType=0;
            basicBean.title= homePageData.interview.title;
            // More is shown only when the interview section has a target, and the header then
            // carries the section object as well.
            if(EmptyUtils.isNotEmpty(homePageData.interview.target)){
                basicBean.isShowMore = true;

                basicBean.object=homePageData.interview;
            }
            basicBean.categoryId = -6L;
            homePageItems.add(basicBean);
            //整个列表数据
            HomePageBean itemBean=new HomePageBean();
            itemBean.itemType=9;
            itemBean.object=homePageData.interview;
            homePageItems.add(itemBean);
        }
        //--------------阅读--------------//
        else if("reading".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.reading) || EmptyUtils.isEmpty(homePageData.reading.items)){
                return;
            }
            //基本名称
            HomePageBean basicBean=new HomePageBean();
            basicBean.itemType=0;
            basicBean.title= homePageData.reading.title;
            basicBean.isShowMore = true;

            basicBean.categoryId = -7L;
            homePageItems.add(basicBean);
            //整个列表数据
            HomePageBean itemBean=new HomePageBean();
            itemBean.itemType=10;
            itemBean.object=homePageData.reading;
            homePageItems.add(itemBean);
        }
        //--------------正方形--------------//
        else if("squares".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.squares)){
                return;
            }
            //二级专区筛选
            ArrayList<GetHomePageData.HomePageData.CategoriesBean> list = homePageData.squares;
            for(int i=0;i<list.size();i++){
                //取出一个二级专区
                GetHomePageData.HomePageData.CategoriesBean bean = list.get(i);
                if(EmptyUtils.isEmpty(bean) || EmptyUtils.isEmpty(bean.items)){
                    continue;
                }

                //二级专区标题
                HomePageBean basicBean=new HomePageBean();
                basicBean.itemType=0;
                basicBean.title=bean.title;
                basicBean.columnType=columnType;
                basicBean.isShowMore = bean.isShowMore;

                basicBean.categoryId=bean.id;
                homePageItems.add(basicBean);
                //整个列表数据
                HomePageBean itemBean=new HomePageBean();
                itemBean.itemType=11;
                itemBean.object=bean;
                homePageItems.add(itemBean);
            }

        }
        //--------------长条--------------//
        else if("rectangles".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.rectangles)){
                return;
            }
            //二级专区筛选
            ArrayList<GetHomePageData.HomePageData.CategoriesBean> list = homePageData.rectangles;
            for(int i=0;i<list.size();i++){
                //取出一个二级专区
                GetHomePageData.HomePageData.CategoriesBean bean = list.get(i);
                if(EmptyUtils.isEmpty(bean) || EmptyUtils.isEmpty(bean.items)){
                    continue;
                }

                //二级专区标题
                HomePageBean basicBean=new HomePageBean();
                basicBean.itemType=0;
                basicBean.title=bean.title;
                basicBean.columnType=columnType;
                basicBean.isShowMore = bean.isShowMore;

                basicBean.categoryId=bean.id;
                homePageItems.add(basicBean);
                //整个列表数据
                HomePageBean itemBean=new HomePageBean();
                itemBean.itemType=12;
                itemBean.object=bean;
                homePageItems.add(itemBean);
            }

        }
        //--------------横条大banner--------------//
        else if("banner".equalsIgnoreCase(columnType)){
            if(EmptyUtils.isEmpty(homePageData.banner) || EmptyUtils.isEmpty(homePageData.banner.items)){
                return;
            }

            //横条大banner
            HomePageBean itemBean=new HomePageBean();
            itemBean.itemType=13;
            itemBean.object=homePageData.banner;
            homePageItems.add(itemBean);
        }
        //--------------横向滚动专区--------------//
        else if("scrolls".equalsIgnoreCase(columnType)){
            // Scrolls has no items check: any non-empty scrolls data becomes one type 14 row with
            // no header.
            if(EmptyUtils.isEmpty(homePageData.scrolls)){
                return;
            }

            //横向滚动数据
            HomePageBean itemBean=new HomePageBean();
            itemBean.itemType=14;
            itemBean.object=homePageData.scrolls;
            homePageItems.add(itemBean);
        }
    }

    //重新生成items
    private void rebuildItems(){
        // Cleared first so every rebuild starts over; with homePageData null the loop never runs
        // and the adapter receives an empty list.
        homePageItems.clear();
        for(int i=0;homePageData!=null&&i<homePageData.sort.size();i++){
            //整个页面最外层
            String columnType=homePageData.sort.get(i);
            addItemsForColumn(columnType);
        }
        adapter.replaceItems(homePageItems);
    }

    /**
     * 添加到了底部
     */
    private void addBottomFooter() {
        // Inflated without a parent and kept hidden until onLoadSuccess shows it.
        footerView = LayoutInflater.from(getActivity()).inflate(R.layout.bottom_dixian_footer, null);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    @Override
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // Child 0 is the first visible row; the top shadow hides only when position 0 is at the
        // top with its top edge at 0, so even a few pixels of scroll show it.
        View scrollView = view.getChildAt(0);
        //顶部滚动阴影
        if (firstVisibleItem == 0 && EmptyUtils.isNotEmpty(scrollView) && scrollView.getTop() == 0) {
            // reached the top:
            topShadow.setVisibility(View.INVISIBLE);
        } else {
            topShadow.setVisibility(View.VISIBLE);
        }

        // Kept for checkVisibleBookAlbums, which scans this many children once scrolling stops.
        this.visibleItemCount = visibleItemCount;

    }

    @Override
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
        super.onListScrollStateChanged(view, scrollState);

        // Album checks run only when the list comes to rest, not during drags or flings.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            checkVisibleBookAlbums();
        }
    }

    private void checkVisibleBookAlbums() {
        // Returns once an album has reported that it should play, so scans end after the first
        // such album.
        if (albumAnimated!=null&&albumAnimated) {
            return;
        }
        for (int i = 0; i < visibleItemCount; i++) {
            if(listView!=null&&listView.getChildAt(i)!=null&&listView.getChildAt(i).findViewById(R.id.h3_book_album_view)!=null){
                BookThemeItemView bookThemeItemView= (BookThemeItemView) listView.getChildAt(i).findViewById(R.id.h3_book_album_view);
                // Stored before the visibility check below, so a true result ends later scans
                // whether or not this pass plays the animation.
                albumAnimated=bookThemeItemView.shouldPlayAnimation();

                View recyclerView= bookThemeItemView.findViewById(R.id.vba_recycler_view);
                Rect scrollBounds=new Rect();
                recyclerView.getLocalVisibleRect(scrollBounds);
                int height=recyclerView.getHeight();
                // Plays only when the recycler is vertically whole on screen: for height 300 the
                // local rect must span 0 to 300, while a 40 px clip at the top gives top 40 and
                // skips it.
                if(scrollBounds.top==0&&scrollBounds.bottom==height){
                    bookThemeItemView.playAnimationIfNeeded();
                }

            }

        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the user-change action refreshes, and only once the activity is ready; startstudy
        // broadcasts reach here but are ignored.
        if("com.welrovex.jdxk.changeuser".equalsIgnoreCase(intent.getAction())){
            if(activityReady){
                refreshData();
            }
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View view) {
        // Only reports the clicked view to the click tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }
}
