/*
 * Shows the full list of book themes and keeps it in step with study and membership changes.
 * onCreate reads an optional book id and title from the launching intent, builds the list, footer
 * and empty view, and then asks ApiClient for the theme list. A successful reply is stored in
 * themeResponse and reported to mHandler as message 1005; a failure is reported as message 1002.
 * onDataDone then fills the adapter and, if an id was passed, scrolls toward that book. A receiver
 * is registered in onCreate and released in onDestroy. It re-queries the VIP status when a
 * purchase or a user change is broadcast, and it flags a book as last studied when study starts.
 */
package com.welrovex.jdxksuper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.BookThemeListAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetLaoyuBookThemeData;
import com.welrovex.jdxksuper.net.data.GetMyBookVipData;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AllLaoyuBookThemeActivity extends BaseLoadListActivity {

    /**
     * Request parameters for the theme list. Created once in initViews and reused by every reload.
     */
    private GetLaoyuBookThemeData themeData;
    /**
     * Holds the last successful reply and stays null until the first one arrives. onDataDone and
     * markLatestBook both read it.
     */
    private GetLaoyuBookThemeData.LaoyuBookThemeResponse themeResponse;
    private EmptyView emptyView;
    private View footerView;
    private BookThemeListAdapter adapter;
    private String themeTitle;
    /**
     * Holds -1 when the title-based launcher was used, which turns off the scroll in onDataDone.
     */
    private long themeId;
    /**
     * Created with the activity so that onDestroy can unregister the same instance that onCreate
     * registered.
     */
    private final ThemeChangeReceiver themeReceiver = new ThemeChangeReceiver();

    /**
     * Launches without an id, so the screen opens at the top. vipExpired decides whether the
     * adapter shows covers.
     */
    public static void actionToAllLaoyuBookThemeActivity(Context context, boolean vipExpired, String title) {
        Intent intent = new Intent(context, AllLaoyuBookThemeActivity.class);
        intent.putExtra("vipExpired", vipExpired);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }
    /**
     * Launches by book id and sends no title extra, so the title view is given whatever
     * getStringExtra returns for a missing key.
     */
    public static void actionToAllLaoyuBookThemeActivity(Context context, boolean vipExpired, long id) {
        Intent intent = new Intent(context, AllLaoyuBookThemeActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("vipExpired", vipExpired);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_laoyu_book_theme);
        // A default of -1 means no target book. Any id of 0 or more asks onDataDone to scroll.
        themeId = getIntent().getLongExtra("id", -1);
        themeTitle = getIntent().getStringExtra("title");
        initViews();
        requestThemeData();
        // Registered after initViews, so the adapter that the receiver's callbacks touch already
        // exists.
        registerThemeReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerThemeReceiver. Unregistering a receiver that was never registered
        // throws IllegalArgumentException.
        unregisterThemeReceiver();
    }

    private void registerThemeReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.welrovex.jdxk.refreshbought");
        intentFilter.addAction("com.welrovex.jdxk.changeuser");
        intentFilter.addAction("com.welrovex.jdxk.startstudy");
        registerReceiver(themeReceiver, intentFilter);
    }

    private void unregisterThemeReceiver() {
        unregisterReceiver(themeReceiver);
    }

    private void initViews() {
        themeData = new GetLaoyuBookThemeData();
        ((TextView) findViewById(R.id.title_text)).setText(themeTitle);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        // initListView runs before initFooter and setAdapter, because both of those use listView.
        initListView();
        setLoadingView();
        // The footer is added before setAdapter, because older ListView versions reject
        // addFooterView once an adapter is set.
        initFooter();
        adapter = new BookThemeListAdapter();
        // Covers are shown when the extra is missing, since the default is true.
        adapter.setShowCover(getIntent().getBooleanExtra("vipExpired", true));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Turns the raw row into an adapter index by subtracting the header rows. For
                // example, with one header, i = 3 becomes item 2. Footer rows fall outside
                // 0..count-1.
                int realPos = i - listView.getHeaderViewsCount();
                if (realPos >= 0 && realPos <= adapter.getCount() - 1) {
                    SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
                    return;
                }
                SensorsDataAutoTrackHelper.trackListView(adapterView, view, i);
            }
        });
        emptyView = new EmptyView(this);
        emptyView.emptyType = 1;
        emptyView.attachTo(findViewById(R.id.aol_fl_empty));
    }

    private void requestThemeData() {
        this.addRequest(ApiClient.getInstance().getLaoyuBookThemeAll(themeData, new BaseRequest.BaseResponseListener<GetLaoyuBookThemeData.LaoyuBookThemeResponse>() {
            @Override
            public void onResponse(BaseRequestData data, int responseCode, String message, BaseResponse<GetLaoyuBookThemeData.LaoyuBookThemeResponse> response) {
                // A zero code with a null body counts as a failure, so onDataDone never sees a
                // null themeResponse after a 1005 message.
                if (responseCode == 0 && response.data != null) {
                    themeResponse = response.data;
                    mHandler.sendEmptyMessage(1005);
                } else {
                    mHandler.sendEmptyMessage(1002);
                }
            }
        }));
    }

    private void initFooter() {
        // Inflated with no parent. It stays hidden until data arrives, so it does not appear under
        // the loading or empty state.
        footerView = LayoutInflater.from(this).inflate(R.layout.bottom_dixian_footer, null);
        footerView.setVisibility(View.GONE);
        listView.addFooterView(footerView);
    }

    @Override
    public void onDataDone(Message msg) {
        super.onDataDone(msg);
        adapter.replaceItems(themeResponse.items);
        footerView.setVisibility(View.VISIBLE);
        // The scroll picks the first item whose id equals themeId. For ids [7, 12, 30] and themeId
        // 12, row becomes 1. If nothing matches, row stays 0 and the list scrolls to the top.
        if (themeId >= 0) {
            int row = 0;
            for (int i = 0; i < themeResponse.items.size(); i++) {
                BookBean bean = themeResponse.items.get(i);
                if (bean.id == themeId) {
                    row = i;
                    break;
                }
            }
            listView.smoothScrollToPosition(row);
        }
    }

    @Override
    protected void onReload() {
        super.onReload();
        // Sends the same request again with the same themeData object.
        requestThemeData();
    }

    /**
     * Finds the first item with the given id, flags it as last studied and clears its new flag.
     * The marked url and id change only when the url is non-empty. Calls made before the first
     * successful load, or for ids not in the list, change nothing and leave the adapter alone.
     */
    private void markLatestBook(long id, long markedId, String markedUrl) {
        if (themeResponse == null || themeResponse.items == null) {
            return;
        }
        boolean updateUi = false;
        for (int i = 0; i < themeResponse.items.size(); i++) {
            BookBean bean = themeResponse.items.get(i);
            if (bean.id == id) {
                updateUi = true;
                bean.isLatestMarked = true;
                if (bean.isNew) {
                    bean.isNew = false;
                }
                if (EmptyUtils.isNotEmpty(markedUrl)) {
                    bean.markedUrl = markedUrl;
                    bean.markedId = markedId;
                }
                break;
            }
        }
        if (updateUi) {
            adapter.replaceItems(themeResponse.items);
        }
    }

    /**
     * Errors are ignored and the current cover state is kept. On success the adapter change is
     * posted to mHandler so that it runs on that handler's thread and not on the network
     * callback's thread.
     */
    private void requestVipStatus() {
        this.addRequest(ApiClient.getInstance().getMyBookVip(new GetMyBookVipData(), new BaseRequest.BaseResponseListener<BookVip>() {
            @Override
            public void onResponse(BaseRequestData data, int responseCode, String message, final BaseResponse<BookVip> response) {
                if (responseCode == 0 && response.data != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // hasExpired has the same meaning as the vipExpired launch extra: true
                            // shows the covers.
                            adapter.setShowCover(response.data.hasExpired);
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }));
    }

    private class ThemeChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.welrovex.jdxk.refreshbought".equals(intent.getAction())) {
                // A missing BOOKVIP extra gives -1, so only a positive id triggers a new status
                // query.
                long addedId = intent.getLongExtra("BOOKVIP", -1L);
                if (addedId > 0) {
                    requestVipStatus();
                }
            } else if ("com.welrovex.jdxk.changeuser".equalsIgnoreCase(intent.getAction())) {
                requestVipStatus();
            } else if ("com.welrovex.jdxk.startstudy".equalsIgnoreCase(intent.getAction())) {
                String type = intent.getStringExtra("type");
                // albumId is the book to mark. courseId is stored on that book as its markedId.
                long bookId = intent.getLongExtra("albumId", -1);
                long audioId = intent.getLongExtra("courseId", -1);
                String remoteUrl = intent.getStringExtra("url");
                // Only these four study types mark a book. Any other type, or a missing type, is
                // ignored.
                if ("BOOK".equalsIgnoreCase(type)
                || "THEME_BOOK".equalsIgnoreCase(type)
                || "THEME_RECOMMEND".equalsIgnoreCase(type)
                || "RECOMMEND".equalsIgnoreCase(type)) {
                    markLatestBook(bookId, audioId, remoteUrl);
                }
            }
        }
    }
}
