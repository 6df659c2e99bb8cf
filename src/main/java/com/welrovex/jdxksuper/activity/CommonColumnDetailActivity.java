/*
 * Shows the detail list for one home-page column. The column type and title come from the
 * launching intent. requestData fetches that column's home-page-style data and stores it in
 * homePageData, then signals mHandler with 1005 on success or 1002 on failure. onDataDone reads
 * that stored response: it fills the banner header, then rebuilds columnItems in the order named
 * by the response's sort list and hands the rows to HomePageAdapter2. initViews must run before
 * the first request, because onDataDone and addColumnItems use headerRoot, adapter and footerView.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.HomePageAdapter2;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.bean.HomePageBean;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetColumnDetailData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.BannerViewItem;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.banner.CycleViewPager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 首页栏目点击后的列表页面
 */
public class CommonColumnDetailActivity extends BaseLoadListActivity {

    private String columnType;
    private CycleViewPager bannerPager;
    private LinearLayout headerRoot;
    private HomePageAdapter2 adapter;
    private View footerView;
    private final List<View> bannerViews = new ArrayList<>();
    /**
     * Rebuilt from scratch on each onDataDone and passed to the adapter; addColumnItems also
     * checks whether it already holds rows when deciding on category titles.
     */
    private final ArrayList<HomePageBean> columnItems = new ArrayList<>();
    /**
     * Request payload for getHomeColumn; only its type field is set, from the "type" extra.
     */
    private GetColumnDetailData columnDetailData;
    /**
     * Last successful response. It stays null until a request succeeds, and onDataDone reads it
     * without a null check.
     */
    private GetHomePageData.HomePageData homePageData;
    public String title;
    private EmptyView emptyView;

    /**
     * @param type    参考GetColumnDetailData.type
     * @param title   栏目的标题，用来title显示
     */
    public static void actionToCommonCoumnDetailActivity(Context context, String type, String title) {
        // The extra keys "type" and "title" must match the ones read back in initViews.
        Intent intent = new Intent(context, CommonColumnDetailActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_column_detail);
        initViews();
        requestData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Sends a visitColumn event with the column title on every resume, not only the first one;
        // a failure while building or sending it is only printed.
        try {
            JSONObject object = new JSONObject();
            object.put("column_name", title);
            SensorsDataAPI.sharedInstance().track("visitColumn", object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        columnType = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        columnDetailData = new GetColumnDetailData();
        columnDetailData.type = columnType;
        ((TextView) findViewById(R.id.title_text)).setText(title);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // initListView is called before the steps that use listView, and the header and footer are
        // added before setAdapter.
        initListView();
        setLoadingView();
        initHeader();
        initFooter();
        adapter = new HomePageAdapter2("INDEX");
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions count the header view, so it is subtracted first. An index
                // outside the adapter range means the header or footer was tapped; that tap is
                // only tracked.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index > adapter.getCount() - 1) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                HomePageBean bean = (HomePageBean) adapter.getItem(index);
                int itemType = bean.itemType;
                Object object = bean.object;
                // Only type 4 rows, the single category items built in addColumnItems, open a
                // target page; title and shape rows fall through to tracking alone.
                switch (itemType) {
                    case 4:
                        GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem item =
                                (GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem) object;
                        HashMap<String, Object> logArgs = new HashMap<String, Object>();
                        logArgs.put("targetName", item.targetName);
                        logArgs.put("title", item.title);
                        //打开目标页面
                        CommonUtils.openTargetPage(CommonColumnDetailActivity.this, item.targetId, item
                                .targetType, logArgs);
                        EventTracker.trackCategoryClick(CommonColumnDetailActivity.this, title, false);
                        break;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        emptyView = new EmptyView(this);
        emptyView.emptyType = 1;
        emptyView.attachTo(findViewById(R.id.aol_fl_empty));
    }

    private void requestData() {
        addRequest(ApiClient.getInstance().getHomeColumn(columnDetailData, new BaseRequest.BaseResponseListener<GetHomePageData
                                                .HomePageData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int errorCode,
                                   String errorMsg, BaseResponse<GetHomePageData.HomePageData> response) {
                // Both a zero error code and non-null data are required. Anything else, including
                // success with no data, posts the 1002 message instead.
                if (errorCode == 0 && response.data != null) {
                    homePageData = response.data;
                    mHandler.sendEmptyMessage(1005);
                } else {
                    mHandler.sendEmptyMessage(1002);
                }

            }
        }));
    }

    private void initHeader() {
        View header = View.inflate(this, R.layout.common_column_page_header, null);
        bannerPager = (CycleViewPager) header.findViewById(R.id.cycleViewPager);
        // Wheel is on by default; fillBanner switches it per item count on each load.
        bannerPager.setWheel(true);
        headerRoot = (LinearLayout) header.findViewById(R.id.home_header_ll_root);
        // Hidden until a response confirms there is a banner to show.
        headerRoot.setVisibility(View.GONE);
        listView.addHeaderView(header);
    }

    private void initFooter() {
        footerView = LayoutInflater.from(this).inflate(R.layout.bottom_dixian_footer, null);
        // Kept hidden until the first list is filled in onDataDone.
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    private void fillBanner() {
        // Cleared so that a reload replaces the banner pages instead of appending to them.
        bannerViews.clear();
        ArrayList<GetHomePageData.HomePageData.BannerBean.BannerBeanItem> items = homePageData.banner.items;
        // With a single item, looping, swiping and the page indicator are all turned off.
        if (items.size() <= 1) {
            bannerPager.setWheel(false);
            bannerPager.setLocked(true);
            bannerPager.getindicatorLayout().setVisibility(View.GONE);
        } else {
            bannerPager.setWheel(true);
            bannerPager.setLocked(false);
            bannerPager.getindicatorLayout().setVisibility(View.VISIBLE);
        }
        // Builds size + 2 views, with a copy of the last item in front and a copy of the first at
        // the end, padding both ends for the looping pager. With 3 items, i = 0..4 maps to
        // positions 2, 0, 1, 2, 0; with 1 item, all three views show item 0. The list must not be
        // empty, which onDataDone checks before calling this.
        for (int i = 0; i < items.size() + 2; i++) {
            int position;
            if (i == 0) {
                position = items.size() - 1;
            } else if (i == items.size() + 1) {
                position = 0;
            } else {
                position = i - 1;
            }
            GetHomePageData.HomePageData.BannerBean.BannerBeanItem item = items.get(position);
            BannerViewItem itemView = new BannerViewItem(this);
            itemView.setDataBean(item);
            bannerViews.add(itemView);

        }
        bannerPager.setData(bannerViews);
    }


    @Override
    public void onDataDone(Message msg) {
        super.onDataDone(msg);
        // The header is shown only when the banner and its items are both non-empty. It is set
        // before the list is built because addColumnItems checks headerRoot.isShown().
        if (!EmptyUtils.isEmpty(homePageData.banner) && !EmptyUtils.isEmpty(homePageData.banner.items)) {
            fillBanner();
            headerRoot.setVisibility(View.VISIBLE);
        } else {
            headerRoot.setVisibility(View.GONE);
        }

        columnItems.clear();
        // The sort list decides both which sections appear and their order. Names other than
        // "shape" and "categories" add nothing.
        for (int i = 0; i < homePageData.sort.size(); i++) {
            String sortType = homePageData.sort.get(i);
            addColumnItems(sortType);
        }
        adapter.replaceItems(columnItems);
        // The footer first appears once a list has been loaded.
        footerView.setVisibility(View.VISIBLE);
    }

    private void addColumnItems(String columnType) {
        // A shape section is one title row (type 0) followed by a single row (type 2) holding the
        // whole shape object. It is skipped when shape or its items are empty.
        if ("shape".equalsIgnoreCase(columnType)) {
            if (!EmptyUtils.isNotEmpty(homePageData.shape) || !EmptyUtils
                    .isNotEmpty(homePageData.shape.items)) {
                return;
            }

            HomePageBean titleItem = new HomePageBean();
            titleItem.itemType = 0;
            titleItem.title = homePageData.shape.title;
            columnItems.add(titleItem);
            HomePageBean shapeItem = new HomePageBean();
            shapeItem.itemType = 2;
            shapeItem.object = homePageData.shape;
            columnItems.add(shapeItem);
            return;
        }
        if ("categories".equalsIgnoreCase(columnType)) {
            if (EmptyUtils.isEmpty(homePageData.categories)) {
                return;
            }
            ArrayList<GetHomePageData.HomePageData.CategoriesBean> dataCategories = homePageData.categories;
            for (int i = 0; i < dataCategories.size(); i++) {
                GetHomePageData.HomePageData.CategoriesBean categoriesBean = dataCategories.get(i);
                if (EmptyUtils.isEmpty(categoriesBean) || EmptyUtils.isEmpty(categoriesBean.items)) {
                    continue;
                }

                //分类头 超过1个分类或者有banner或者前面有别的分类的时候，都显示
                if (dataCategories.size() > 1 || headerRoot.isShown() || EmptyUtils.isNotEmpty(columnItems)) {
                    HomePageBean categoryTitleItem = new HomePageBean();
                    categoryTitleItem.itemType = 0;
                    categoryTitleItem.title = categoriesBean.title;
                    categoryTitleItem.columnType = columnType;
                    categoryTitleItem.isShowMore = categoriesBean.isShowMore;
                    categoryTitleItem.categoryId = categoriesBean.id;
                    columnItems.add(categoryTitleItem);
                }

                //分类item
                ArrayList<GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem> coursesBeen =
                        categoriesBean.items;
                for (int j = 0; j < coursesBeen.size(); j++) {
                    GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem coursesBeanItem = coursesBeen
                            .get(j);
                    HomePageBean item = new HomePageBean();
                    item.itemType = 4;
                    item.object = coursesBeanItem;
                    // Marks the last item row of each category.
                    if (j == coursesBeen.size() - 1) {
                        item.isLastItem = true;
                    }
                    columnItems.add(item);
                }

            }

        }

    }

    @Override
    protected void reloadData() {
        // Runs the base reload steps, then repeats the same request.
        super.reloadData();
        requestData();
    }
}
