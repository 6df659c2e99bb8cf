/*
 * Shows one vocabulary series as a flat list in which each package's header row is followed by its
 * albums, with a tab strip that both follows and drives the list's scroll position. onCreate sets
 * up the views first, then requests the series and the super-free status. Either reply leads to a
 * rebuild by animatePointCountToEdge once the series is known, so the order of the two replies
 * does not matter. The receiver registered in createPlayerWindow and removed by
 * animatePointCountIn from onDestroy reacts to purchase, account and super-free broadcasts by
 * patching state or re-requesting. A tab click sets a short lock so the idle-scroll handler does
 * not override the clicked tab.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.PackageListAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.CacheCleaner;
import com.welrovex.jdxksuper.global.GlobalHandlers.ActivityHandler;
import com.welrovex.jdxksuper.global.PageStateHelper;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.global.SuperFreeSelectDialog;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.net.data.GetSeriesData;
import com.welrovex.jdxksuper.net.data.SuperFreeData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.tabscroll.CommonSlidingTabStrip;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VocabularySeriesActivity extends BaseActivity implements MessageCallback, CommonSlidingTabStrip.OnTabClickListener {
    private ListView listView;
    private long seriesId;
    private PackageListAdapter adapter;
    private GetSeriesData.SeriesDetialResponse series;
    private CommonSlidingTabStrip tabStrip;
    /**
     * Adapter index of each package's header row, one entry per package in series order; filled by
     * animatePointCountToEdge and used both to map a tab to its row and a visible row back to its
     * tab.
     */
    private int[] packageOffsets;
    private List<String> tabNames = new ArrayList<String>();
    private ActivityHandler handler = new ActivityHandler(this);
    private PageStateHelper emptyStateHelper;
    private RefreshReceiver refreshReceiver = new RefreshReceiver();
    private SuperFreeData.SuperFreeResponse superFree;
    /**
     * Set by onTabClick so the idle-scroll handler keeps the clicked tab instead of recomputing
     * it; cleared 250 ms later, or as soon as the user starts dragging.
     */
    private boolean tabClickLocked = false;
    /**
     * List row the last tab click scrolled to; while the lock holds, an idle scroll that ends
     * anywhere else retries the scroll to this row.
     */
    private int pendingPosition = 0;
    private ImageView superFreeImage;
    /**
     * Becomes true at the first onResume; the series reply checks it together with series still
     * being null, so that a first load finishing after the screen is shown sends visitSeries once,
     * because onResume only sends it when series is already set.
     */
    private boolean resumed5 = false;

    /**
     * Baseline for direction detection: the first visible position and the top of its view when
     * the list last settled or a direction was last reported.
     */
    private int lastFirstVisible = 0;
    private int lastTop = 0;
    /**
     * True only while the finger drags the list; dispatchListViewOnScroll does nothing otherwise.
     */
    private boolean dragging = false;

    /**
     * Starts the screen for one series; the id travels as the seriesId extra, which onCreate reads
     * back with -1 as the default.
     */
    public static void startVocabularySeriesAcitivity(Context context, long seriesId) {
        Intent intent = new Intent(context, VocabularySeriesActivity.class);
        intent.putExtra("seriesId", seriesId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vocabulary_series);
        // Tapping refresh on the error view shows loading and re-requests the series; the reply's
        // 101 or 102 message then switches to content or to the error view.
        emptyStateHelper = new PageStateHelper(this, new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                if (view.getId() == R.id.empty_ll_refresh_layout) {
                    if (emptyStateHelper != null)
                        emptyStateHelper.showLoading();
                    animatePointCountOut();
                }
            }
        });
        emptyStateHelper.init();
        // Views and the adapter must exist before any reply can rebuild the list, so setup comes
        // before both requests.
        schedulePointCountHide();
        seriesId = getIntent().getLongExtra("seriesId", -1);

        animatePointCountOut();
        // 注册广播
        createPlayerWindow();
        // Super-free status is fetched alongside the series; its reply rebuilds the list only if
        // the series has already arrived.
        cancelPointCountHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed5 = true;
        // Reports the visit on every resume once the series is known; a first load that finishes
        // after resuming is reported by the series reply instead.
        if (series != null) {
            try {
                JSONObject properties = new JSONObject();
                properties.put("series_name", series.title);
                SensorsDataAPI.sharedInstance().track("visitSeries", properties);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 注销广播
        animatePointCountIn();
        // Tears down what this screen opened: the super-free dialog, cached data and the
        // page-state helper, after the receiver has been unregistered.
        SuperFreeSelectDialog.dismissDialog();
        CacheCleaner.clear();
        if (EmptyUtils.isNotEmpty(emptyStateHelper)) {
            emptyStateHelper.dismiss();
            emptyStateHelper.release();
            emptyStateHelper = null;
        }
    }

    /**
     * Registers for the three broadcasts that RefreshReceiver handles; animatePointCountIn, called
     * from onDestroy, is the matching unregister.
     */
    private void createPlayerWindow() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.usenewsuperfree");
        registerReceiver(refreshReceiver, intentFilter);
    }

    private void animatePointCountIn() {
        unregisterReceiver(refreshReceiver);
    }

    private void schedulePointCountHide() {
        findViewById(R.id.shader_tab).setBackgroundDrawable(
                new ShaderDrawable(Color.parseColor("#E1E3E5"), Color.parseColor("#00F3F5F7"), 0));
        findViewById(R.id.title_right).setVisibility(View.VISIBLE);
        // Sharing does nothing until the series reply has stored series.
        findViewById(R.id.title_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (series != null) {
                    new ShareHelper(VocabularySeriesActivity.this, 1, series.coverUrl, series.title,
                            series.id, null, series.title, "").show();
                }
            }
        });
        superFreeImage = (ImageView) findViewById(R.id.avs_iv_superfree);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tabStrip = (CommonSlidingTabStrip) findViewById(R.id.tab_vocabulary_series);
        tabStrip.setIndicatorWidth(CommonUtils.dp2px(16));
        tabStrip.setIndicatorHeight(CommonUtils.dp2px(3));
        tabStrip.setIndcatorMargin(CommonUtils.dp2px(5));
        tabStrip.setIndicatorRaidus(CommonUtils.dp2px(3));
        tabStrip.setIndicatorColor(Color.parseColor("#0099FF"));
        tabStrip.setCheckedTextColor(Color.parseColor("#2E374D"));
        tabStrip.setUnCheckedTextColor(Color.parseColor("#2E374D"));
        tabStrip.setTextSize((int) (getResources().getDimension(R.dimen.size_14sp)));
        listView = (ListView) findViewById(R.id.list_vocabulary_series);
        adapter = new PackageListAdapter(this);
        tabStrip.setIndicatorColorResource(R.color.selected);
        tabStrip.setUnderlineColorResource(R.color.selected);
        tabStrip.setOnTabClickListener(this);
        View footerView = new View(this);
        // A 20 dp blank footer leaves space under the last album.
        footerView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(20)));
        listView.addFooterView(footerView);
        listView.setAdapter(adapter);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Picks the tab whose header is the last one at or before the first visible row:
                // the first offset greater than that row means the previous package, and if no
                // offset is greater the last package wins. With offsets [0, 3], row 2 selects tab
                // 0 and row 4 selects tab 1.
                if (scrollState == SCROLL_STATE_IDLE && !tabClickLocked) {
                    int firstVisibleItem = listView.getFirstVisiblePosition();
                    for (int i = 0; i < packageOffsets.length; i++) {
                        if (packageOffsets[i] > firstVisibleItem) {
                            tabStrip.selectTab(i - 1);
                            break;
                        } else {
                            if (i == packageOffsets.length - 1) {
                                tabStrip.selectTab(i);
                                break;
                            }
                        }
                    }
                }

                // A new drag means the user has taken over, so the click lock is released at once.
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // 开始拖动时释放tab点击锁定
                    tabClickLocked = false;
                }

                // While the lock still holds, a scroll that settled short of the clicked header is
                // restarted toward it.
                if (scrollState == SCROLL_STATE_IDLE && tabClickLocked) {
                    // 滚动结束仍处于锁定状态且未停在目标位置时，再滚动一次到目标位置
                    if (listView.getFirstVisiblePosition() != pendingPosition) {
                        listView.smoothScrollToPositionFromTop(pendingPosition, -1, 200);
                    }
                }
                // Settling resets the direction baseline; a fling reports a direction once by
                // comparing the first visible position with that baseline; a drag turns on the
                // per-frame detection in dispatchListViewOnScroll.
                if (scrollState == SCROLL_STATE_IDLE) {
                    // 滚动结束
                    lastFirstVisible = listView.getFirstVisiblePosition();
                    if (listView.getChildCount() > 0) {
                        lastTop = listView.getChildAt(0).getTop();
                    }
                    dragging = false;
                } else if (scrollState == SCROLL_STATE_FLING) { // 惯性阻尼
                    dragging = false;
                    if (listView.getFirstVisiblePosition() > lastFirstVisible) {
                        onScrollUp();
                    } else if (listView.getFirstVisiblePosition() < lastFirstVisible) {
                        onScrollDown();
                    }
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    // 手指拖动
                    dragging = true;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    /**
     * Works out the drag direction: 1 (up) when the first visible position grew, or its view's top
     * moved up by more than the touch slop; 2 (down) for the opposite; 0 within the slop. Only a
     * non-zero direction calls onScrollUp or onScrollDown and moves the baseline, so small moves
     * add up until they pass the slop: with lastTop 0 and a slop of 8, a top of -5 reports nothing
     * while -10 reports up.
     */
    public synchronized void dispatchListViewOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {
        if (dragging && lastFirstVisible != -1 && lastFirstVisible < listView.getChildCount()) {
            int scrollDirection = -1;
            if (firstVisibleItem != lastFirstVisible) {
                if (firstVisibleItem > lastFirstVisible) {
                    scrollDirection = 1;
                } else {
                    scrollDirection = 2;
                }
            }
            else {
                int deltaTop = listView.getChildAt(lastFirstVisible).getTop();
                if (Math.abs(deltaTop - lastTop) > ViewConfiguration.get(this).getScaledTouchSlop()) {
                    if (deltaTop < lastTop) {
                        scrollDirection = 1;
                    } else if (deltaTop > lastTop) {
                        scrollDirection = 2;
                    } else {
                        scrollDirection = 0;
                    }
                } else {
                    // 拖动控制在滑动阈值内不触发方向判定
                    scrollDirection = 0;
                }

            }
            if (scrollDirection > 0) {
                if (scrollDirection == 1) {
                    onScrollUp();
                } else {
                    onScrollDown();
                }
                lastFirstVisible = listView.getFirstVisiblePosition();
                if (listView.getChildAt(lastFirstVisible) != null) {
                    lastTop = listView.getChildAt(lastFirstVisible).getTop();
                }
            }

        }
    }

    /**
     * Fetches the user's super-free status; on success it stores the status and, if the series is
     * already loaded, posts a rebuild so the badge and the adapter state pick it up. A failed
     * reply leaves the previous value in place.
     */
    private void cancelPointCountHide() {
        SuperFreeData m = new SuperFreeData();
        addRequest(ApiClient.getInstance().getSuperFree(m, new BaseRequest.BaseResponseListener<SuperFreeData.SuperFreeResponse>() {
            @Override
            public void onResponse(BaseRequestData req, int resultCode, String errMsg,
                    BaseResponse<SuperFreeData.SuperFreeResponse> response) {
                if (resultCode == 0 && response.data != null) {
                    superFree = response.data;
                    if (series != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                animatePointCountToEdge();
                            }
                        });
                    }
                }
            }
        }));

    }

    /**
     * 请求系列数据
     */
    private void animatePointCountOut() {
        // Requests the series for seriesId; success stores it and sends 101, and any other result
        // code sends 102, so handleMessage shows the error view.
        GetSeriesData m = new GetSeriesData();
        m.seriesId = seriesId;
        addRequest(ApiClient.getInstance().getSeries(m, new BaseRequest.BaseResponseListener<GetSeriesData.SeriesDetialResponse>() {
            @Override
            public void onResponse(BaseRequestData req, int resultCode, String errMsg,
                    BaseResponse<GetSeriesData.SeriesDetialResponse> response) {
                if (resultCode == 0) {
                    if (resumed5) {
                        if (series == null) {
                            try {
                                JSONObject properties = new JSONObject();
                                properties.put("series_name", response.data.title);
                                SensorsDataAPI.sharedInstance().track("visitSeries", properties);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    series = response.data;
                    handler.sendEmptyMessage(101);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 101;
                    msg.obj = errMsg;
                    if (errMsg == null || errMsg.length() <= 0)
                        msg.obj = "加载失败";
                    handler.sendEmptyMessage(102);
                }
            }
        }));
    }

    @Override
    public void onTabClick(int position) {
        // Scrolls so the clicked package's header sits at the top, then locks the tab choice for
        // 250 ms, a little longer than the 200 ms scroll, so the idle handler does not select a
        // neighbouring tab as the scroll ends.
        tabStrip.selectTab(position);
        int selectedPosition = packageOffsets[position];
        tabClickLocked = true;
        pendingPosition = selectedPosition;
        listView.smoothScrollToPositionFromTop(selectedPosition, -1, 200);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // 延迟解除tab点击的锁定
                tabClickLocked = false;
            }
        }, 250);
    }

    @Override
    public void handleMessage(Message msg) {
        // 101 follows a successful series load and rebuilds the list before showing content; 102
        // shows the error view with its refresh action.
        switch (msg.what) {
            case 101:
                animatePointCountToEdge();
                if (emptyStateHelper != null)
                    emptyStateHelper.showContent();
                break;
            case 102:
                if (emptyStateHelper != null)
                    emptyStateHelper.showError();
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the flat list from series: for each package a PackageItem header, then its albums
     * numbered 1..n with the total and package id set, recording each header's index in
     * packageOffsets. Packages with 2 and 3 albums give rows [header, a1, a2, header, b1, b2, b3]
     * and offsets [0, 3]. It also sets the title, badge, adapter super-free state and tab names,
     * so it must run after series is set.
     */
    private void animatePointCountToEdge() {
        List<Object> datas = new ArrayList<Object>();
        ((TextView) findViewById(R.id.title_text)).setText(series.title);
        packageOffsets = new int[series.packages.length];
        tabNames.clear();
        int i = 0;
        int index = 0;
        for (GetSeriesData.Package pack : series.packages) {
            tabNames.add(pack.title);
            PackageItem packageItem = new PackageItem();
            packageItem.packageData = pack;
            if (pack.albums != null && pack.albums.length > 0) {
                packageItem.author = pack.albums[0].author;
            } else {
                packageItem.author = "";
            }
            datas.add(packageItem);
            packageOffsets[i] = index;
            index++;
            int total = pack.albums.length;
            int j = 1;
            for (GetAlbumDetailData.AlbumDetailResponse album : pack.albums) {
                album.setPosition(j);
                album.setTotal(total);
                album.setPackageId(pack.id);
                datas.add(album);
                ++j;
                index++;
            }
            i++;
        }
        // The badge shows only when the offer is enabled; tapping it sends a user with no stored
        // token to login, and anyone else to the selection dialog.
        if (superFree != null && superFree.enable) {
            superFreeImage.setVisibility(View.VISIBLE);
            superFreeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "token", ""))) {
                        Intent firstLogin = new Intent(VocabularySeriesActivity.this, LoginFirstActivity.class);
                        startActivity(firstLogin);
                    } else {
                        SuperFreeSelectDialog dialog = new SuperFreeSelectDialog(VocabularySeriesActivity.this, superFree);
                        dialog.showDialog();
                    }
                }
            });
        } else {
            superFreeImage.setVisibility(View.GONE);
        }

        // Adapter state: 0 without a stored token or without a usable status, 1 while the
        // super-free period has not expired, 2 once it has expired and carries a positive expiry
        // date.
        if (TextUtils.isEmpty(PreferenceHelper.getInstance().getString("last_login", "token", ""))) {
            adapter.setSuperFreeState(0);
        } else {
            if (superFree != null && superFree.hasExpired != null && !superFree.hasExpired) {
                adapter.setSuperFreeState(1);
            } else if (superFree != null && superFree.hasExpired != null && superFree.hasExpired && superFree.expireDate > 0) {
                adapter.setSuperFreeState(2);
            } else {
                adapter.setSuperFreeState(0);
            }
        }
        tabStrip.setTabName(tabNames);
        adapter.setSeriesId(seriesId);
        adapter.setData(datas);
    }

    /**
     * Header row placed before each package's albums in the adapter data; author is taken from the
     * package's first album, or is empty when the package has none.
     */
    public class PackageItem {
        public GetSeriesData.Package packageData;
        public String author;
    }

    /**
     * Keeps the screen in step with outside changes: a purchase marks the package and all of its
     * albums bought and rebuilds locally, a user change reloads both the series and the super-free
     * status, and a newly used super-free reloads only that status.
     */
    private class RefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (series != null && "com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                // A missing PACKAGE extra gives -1, which is compared like any other id; the loop
                // stops at the first matching package.
                long packageId = intent.getLongExtra("PACKAGE", -1);
                for (int j = 0; j < series.packages.length; j++) {
                    if (series.packages[j].id == packageId) {
                        series.packages[j].hasBought = true;
                        for (int i = 0; i < series.packages[j].albums.length; i++) {
                            series.packages[j].albums[i].hasBought = true;
                        }
                        animatePointCountToEdge();
                        break;
                    }
                }
            } else if ("com.welrovex.jdxk.changeuser".equals(intent.getAction())) {
                animatePointCountOut();
                cancelPointCountHide();
            } else if ("com.welrovex.jdxk.usenewsuperfree".equals(intent.getAction())) {
                cancelPointCountHide();
            }
        }
    }

}
