/*
 * Lists search results of one kind for a query, one page at a time. The intent supplies the kind
 * (album, book, live or rec), the query text and the title. loadSearchResults requests the page in
 * searchData.pageNo, appends the matching section of the response to searchItems and advances the
 * page, then sends status codes to the inherited mHandler for the base list activity to act on.
 * onLoadSuccess hands searchItems to the adapter, and a tap on an item opens a detail screen
 * chosen by that item's type.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.SearchResultAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.DoSearchData;
import com.welrovex.jdxksuper.net.data.DoSearchData.SearchItem;
import com.welrovex.jdxksuper.net.data.DoSearchData.SearchResponseData;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class SearchAllActivity extends BaseLoadListActivity {
    private DoSearchData searchData;
    private List<SearchItem> searchItems;
    private SearchResultAdapter adapter;
    private BaseRequest<BaseResponseData> request;
    private String searchType;
    private String prefix;
    /**
     * Next page to request, starting at 1; it advances only after a successful response.
     */
    private int pageNo = 1;
    private EmptyView emptyView;
    private View topShadow;
    private View bottomShadow;

    public static void actionToSearchAllActivity(Context context, String type, String prefix,
                                                 String title) {
        Intent intent = new Intent(context, SearchAllActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("prefix", prefix);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_all);
        initViews();
        loadSearchResults();
    }

    private void initViews() {
        topShadow = findViewById(R.id.shadow_top);
        bottomShadow = findViewById(R.id.shadow_bottom);
        // The top and bottom shadows use the same two colors in opposite order, so the two
        // gradients run in opposite directions.
        ShaderDrawable topadDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);

        ShaderDrawable bottomddDrawable = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        topShadow.setBackgroundDrawable(topadDrawable);
        bottomShadow.setBackgroundDrawable(bottomddDrawable);

        String title = getIntent().getStringExtra("title");
        searchType = getIntent().getStringExtra("type");
        prefix = getIntent().getStringExtra("prefix");
        ((TextView) findViewById(R.id.title_text)).setText(title);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        initListView();
        setLoadingView();
        searchItems = new ArrayList<>();
        adapter = new SearchResultAdapter(this);
        searchData = new DoSearchData();
        searchData.type = searchType;
        searchData.qw = prefix;
        // The same query object serves every page; only its pageNo changes later.
        searchData.pageNo = pageNo;
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions include header views, so subtracting them gives the index into
                // searchItems. Taps outside the data range, such as on a header, are only tracked.
                int index = position - listView.getHeaderViewsCount();
                if (index < 0 || index > adapter.getCount() - 1) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                SearchItem item = searchItems.get(index);
                if ("TEXT".equals(item.type) || "AUDIO".equals(item.type)) {
                    CourseDetailActivity.startCourseDetailActivity(SearchAllActivity.this, item.data.id);
                } else if ("BOOK".equals(item.type)) {
                    // Books need a signed-in user, shown by a positive saved uid; otherwise the
                    // login screen opens. Item types not listed here open nothing and are only
                    // tracked.
                    if (PreferenceHelper.getInstance().getLong("last_login", "uid", -1L) > 0) {
                        BookDetailV2Activity.actionToBookDetailActivity(SearchAllActivity.this, item.data.id);
                    } else {
                        LoginFirstActivity.startLoginFirstActivity(SearchAllActivity.this, false, 1);
                    }
                } else if ("LIVE".equals(item.type)) {
                    LiveDetailActivity.startLiveDetailActivity(SearchAllActivity.this, item.data.id);
                } else if ("VIDEO".equals(item.type)) {
                    VideoIntroduceActivity.startVideoIntroduceActivity(SearchAllActivity.this, item.data.id);
                } else if ("REC".equals(item.type)) {
                    RecommendActivity.actionToRecommendActivity(SearchAllActivity.this, item.data.id);
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        emptyView = new EmptyView(this);
        emptyView.emptyType = 1;
        emptyView.attachTo(findViewById(R.id.aol_fl_empty));
    }

    @Override
    protected void reload() {
        super.reload();
        // Going back to page 1 makes the next response clear the list before adding items.
        pageNo = 1;
        searchData.pageNo = pageNo;
        loadSearchResults();
    }

    @Override
    public void onDataDone(Message message) {
        super.onDataDone(message);
        // After a load finishes with no items in the adapter, the empty view switches to state 5.
        if (adapter.getCount() <= 0) {
            emptyView.setState(5);
        }
    }

    /**
     * Cancels any request still pending before starting a new one, so only one search is in
     * flight. Only the response section named by searchType is read; any other type adds nothing
     * and counts as empty.
     */
    private synchronized void loadSearchResults() {
        if (request != null) {
            request.cancelRequest();
        }
        request = ApiClient.getInstance().search(searchData, new BaseRequest.BaseResponseListener<SearchResponseData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int resultCode, String resultMsg, BaseResponse<SearchResponseData> response) {
                if (resultCode == 0) {
                    // The first page replaces the list instead of appending to it.
                    if (searchData.pageNo == 1) {
                        searchItems.clear();
                    }
                    boolean empty = true;
                    if ("album".equals(searchType) && response.data.album != null && response.data.album.items != null && response.data.album.items.length > 0) {
                        for (int i = 0; i < response.data.album.items.length; i++) {
                            searchItems.add(response.data.album.items[i]);
                            empty = false;
                        }
                    }
                    if ("book".equals(searchType) && response.data.book != null && response.data.book.items != null && response.data.book.items.length > 0) {
                        for (int i = 0; i < response.data.book.items.length; i++) {
                            searchItems.add(response.data.book.items[i]);
                            empty = false;
                        }
                    }
                    if ("live".equals(searchType) && response.data.live != null && response.data.live.items != null && response.data.live.items.length > 0) {
                        for (int i = 0; i < response.data.live.items.length; i++) {
                            searchItems.add(response.data.live.items[i]);
                            empty = false;
                        }
                    }
                    if ("rec".equals(searchType) && response.data.rec != null && response.data.rec.items != null && response.data.rec.items.length > 0) {
                        for (int i = 0; i < response.data.rec.items.length; i++) {
                            searchItems.add(response.data.rec.items[i]);
                            empty = false;
                        }
                    }
                    // Example: a successful page 1 sets curPage to 1 and sets pageNo, nextPage and
                    // searchData.pageNo to 2, so the next onLoadMore asks for page 2.
                    curPage = pageNo;
                    pageNo++;
                    nextPage = pageNo;
                    searchData.pageNo = pageNo;
                    Message message = mHandler.obtainMessage();
                    message.what = 1001;
                    mHandler.sendMessage(message);
                    // Code 1005 follows 1001 when this page added no items.
                    if (empty) {
                        mHandler.sendEmptyMessage(1005);
                    }
                } else {
                    // A failure leaves pageNo unchanged, so the next load retries the same page; a
                    // blank server message is replaced by a fixed fallback text.
                    Message msg = mHandler.obtainMessage();
                    msg.what = 1002;
                    if (resultMsg != null && resultMsg.length() > 0) {
                        msg.obj = resultMsg;
                    } else {
                        msg.obj = "加载失败";
                    }
                    mHandler.sendMessage(msg);
                }
            }
        });
        addRequest(request);
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        loadSearchResults();
    }

    @Override
    public void onLoadSuccess(Message message) {
        super.onLoadSuccess(message);
        // The adapter receives searchItems, the same list that item taps index into, so positions
        // stay in step.
        adapter.setData(searchItems);
        emptyView.setState(2);
    }

    @Override
    public void onLoadFailed(Message message) {
        super.onLoadFailed(message);
        emptyView.setState(2);
    }
}
