/*
 * Drives a search screen: on create it loads hot words and shows stored search history as rows,
 * fetches suggestions while the user types, and runs searches whose grouped results fill a list.
 * Network listeners store their results in fields and send a message code to the handler, and
 * handleMessage maps each code to the method that updates views: 101 for hot words, 102 for
 * suggestions, 103 for results and 104 for errors. initData creates the shared request data
 * objects and the result list, and onCreate runs it right after the views are bound. The search
 * and suggestion requests are built on first use and later resent through doGetMore with their
 * updated data object.
 */
package com.welrovex.jdxksuper.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.HotSearchTagAdapter;
import com.welrovex.jdxksuper.adapter.SearchResultAdapter;
import com.welrovex.jdxksuper.adapter.SuggestAdapter2;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.SearchListTitle;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.manager.SearchHistoryManager;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.DoSearchData;
import com.welrovex.jdxksuper.net.data.QueryHotWordsData;
import com.welrovex.jdxksuper.net.data.QuerySuggestData;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.welrovex.jdxksuper.widget.SearchHistoryTextView;
import com.welrovex.jdxksuper.widget.tagview.TagView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import java.util.ArrayList;

import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements MessageCallback {

    /**
     * Every network result reaches the views through this handler, and suggestRunnable is posted
     * to and removed from it.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private View shadowTop, shadowBottom;

    /**
     * Holds one inflated row per history word, each tagged with a ViewHolder; animatePointCountOut
     * reuses, adds or removes rows so they match historyWords.
     */
    private LinearLayout historyLayout;
    private FrameLayout historyFrame;
    private ImageView deleteHistoryButton;
    private TextView historyTitleView;
    private LinearLayout hotLayout;
    private FrameLayout emptyLayout;//搜索空白页
    private TextView emptyDescView;
    private TagView hotTagView;
    private TextView hotTitleView;
    private FrameLayout rootView;
    private ScrollView scrollView;


    private ArrayList<String> historyWords;//历史搜索
    private String[] hotWords;//热门搜索

    private EditText searchEdit;
    private ImageView clearButton;
    private TextView searchButton;

    private HotSearchTagAdapter hotWordsAdapter;

    private ListView resultListView;
    private SearchResultAdapter resultAdapter;
    /**
     * Mixed list of SearchListTitle headers and result items in server sort order; it is handed to
     * resultAdapter through setData and cleared at the start of every search response.
     */
    private ArrayList resultItems;
    /**
     * Query of the last successful response, passed to the adapter rather than the current edit
     * text.
     */
    private String searchKeyword;

    /**
     * Item counts per section from the last successful response; a section absent from the
     * response stays 0 because the counts are reset before parsing.
     */
    private int courseCount;
    private int bookCount;
    private int liveCount;
    private int recCount = 0;

    /**
     * Latest suggestion list and its prefix, written only by a suggest response whose query still
     * equals suggestRequestData.qw.
     */
    private String[] suggestItems;
    private ListView suggestListView;
    private SuggestAdapter2 suggestAdapter;
    private String suggestPrefix;

    /**
     * Created on first use and kept; doGetMore resends with whatever the shared data object holds
     * at that moment, so its qw field must be set before each resend.
     */
    private BaseRequest suggestRequest;
    private QuerySuggestData suggestRequestData;
    private BaseRequest hotWordsRequest;
    private BaseRequest searchRequest;
    private DoSearchData searchRequestData;

    /**
     * Dispatches the codes sent by the network listeners to the matching view update; any other
     * code is ignored.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 102: {
                showSuggestions();
                break;
            }
            case 103: {
                requestSettingPermission();
                break;
            }
            case 104: {
                showSearchError((String) msg.obj);
                break;
            }
            case 101: {
                cancelPointCountHide();
                break;
            }
        }
    }

    /**
     * Stored as the tag of each history row so animatePointCountOut can rebind a row's word
     * without looking its views up again.
     */
    private class ViewHolder {
        SearchHistoryTextView wordView;
        ImageView lineView;
    }

    /**
     * initViews must run before initListeners and initData because both use the bound views; the
     * hot words request is sent last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        initViews();
        initListeners();
        initData();
        animatePointCountIn();
    }

    /**
     * hotWordsAdapter is non-null only after hot words arrived once, so history is reread and the
     * rows rebuilt only from then on; initData covers the first load. The result analytics event
     * is sent again when returning to a visible, non-empty result list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (hotWordsAdapter != null) {
            historyWords = SearchHistoryManager.getInstance().getHistory();
            animatePointCountOut();
        }
        SensorsDataAPI.sharedInstance().track("visitSearch");
        if (resultAdapter != null && resultAdapter.getCount() > 0 && resultListView.getVisibility() == View.VISIBLE) {
            createPlayerWindow();
        }
    }

    /**
     * Sends the visitSearchResult analytics event with the keyword and per-section counts held by
     * the adapter; any JSON or tracking exception is printed and dropped.
     */
    private void createPlayerWindow() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("keyword", resultAdapter.getKeyword());
            properties.put("course_count", resultAdapter.getCourseCount());
            properties.put("live_count", resultAdapter.getLiveCount());
            properties.put("book_count", resultAdapter.getBookCount());
            properties.put("rec_count", resultAdapter.getRecCount());
            SensorsDataAPI.sharedInstance().track("visitSearchResult", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SearchHistoryManager.getInstance().release();
        hideKeyboard();
        // No search may have run yet, so searchRequest can still be null here.
        if (searchRequest != null) {
            searchRequest.destory();
        }
        if (hotWordsRequest != null) {
            hotWordsRequest.destory();
        }
    }

    /**
     * Requests the hot words; on success stores the list in hotWords and sends code 101 so
     * cancelPointCountHide fills the tag view. A nonzero error code leaves hotWords and the hot
     * section unchanged.
     */
    private void animatePointCountIn() {
        final QueryHotWordsData data = new QueryHotWordsData();
        hotWordsRequest = ApiClient.getInstance().getHotWords(data, new BaseRequest.BaseResponseListener<QueryHotWordsData.QueryHotWordsResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMessage, BaseResponse<QueryHotWordsData.QueryHotWordsResponse> baseResponse) {
                if (errorCode == 0) {
                    hotWords = baseResponse.data.list;
                    handler.sendEmptyMessage(101);
                }
            }
        });
        addRequest(hotWordsRequest);
    }

    /**
     * Starts a search for keyword: cancels any search in flight and any pending suggestion, puts
     * the word in the edit box, records it in history, resets to page 1 and sends the request. The
     * listener compares the responding request's qw with the current one, so a reply for an older
     * keyword returns before it can update the counts or the screen.
     */
    private void search(String keyword) {
        // A null keyword returns before any state changes; blank text is not filtered here, the
        // editor action and the search button's enabled state handle that.
        if (keyword == null) {
            return;
        }
        if (searchRequest != null) {
            searchRequest.cancelRequest();
        }
        showLoading();
        handler.removeCallbacks(suggestRunnable);
        searchEdit.setText(keyword);
        searchEdit.setSelection(keyword.length());
        // Must follow setText: setText fires the TextWatcher, which posts a new suggestion, and
        // this call removes it again so no suggestion list covers the results.
        cancelSuggestRequest();
        hideKeyboard();
        // qw is set before the request is built or resent, because the listener uses it to discard
        // replies for older keywords.
        searchRequestData.qw = keyword;
        searchRequestData.pageNo = 1;
        if (searchRequestData.qw != null) {
            // History is updated as soon as the search starts, before any result arrives.
            historyWords = SearchHistoryManager.getInstance().addHistory(searchRequestData.qw);
        }
        // The first search builds the request with its listener; later searches resend the same
        // request through doGetMore with the updated searchRequestData.
        if (searchRequest == null) {
            searchRequest = ApiClient.getInstance().search(searchRequestData, new BaseRequest.BaseResponseListener<DoSearchData.SearchResponseData>() {
                @Override
                public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMessage, BaseResponse<DoSearchData.SearchResponseData> baseResponse) {
                    resultItems.clear();
                    DoSearchData data = (DoSearchData) baseRequestData;
                    // Example: searching a and then ab; if the reply for a arrives last, qw is ab
                    // and that reply is ignored.
                    if (!searchRequestData.qw.equals(data.qw)) {
                        return;
                    }
                    // A null sort array is handled like an error and reported through code 104.
                    if (errorCode == 0 && baseResponse.data.sort != null) {
                        searchKeyword = searchRequestData.qw;
                        courseCount = 0;
                        bookCount = 0;
                        liveCount = 0;
                        recCount = 0;
                        // Sections are appended in the order the server lists them in sort, and
                        // unknown types are skipped. Each non-empty section adds a SearchListTitle
                        // header followed by its items: sort [book, album] with 2 books and 3
                        // courses gives 7 rows, header, 2 books, header, 3 courses, with bookCount
                        // 2 and courseCount 3.
                        for (String searchType : baseResponse.data.sort) {
                            if ("album".equals(searchType)) {
                                if (baseResponse.data.album != null && baseResponse.data.album.items != null && baseResponse.data.album.items.length > 0) {
                                    SearchListTitle listTitle = new SearchListTitle();
                                    listTitle.setTitle("课程");
                                    listTitle.setSearchType("album");
                                    listTitle.setShowMore(baseResponse.data.album.isShowMore);
                                    resultItems.add(listTitle);
                                    for (int i = 0; i < baseResponse.data.album.items.length; i++) {
                                        resultItems.add(baseResponse.data.album.items[i]);
                                    }
                                    courseCount = baseResponse.data.album.items.length;
                                }
                            } else if ("book".equals(searchType)) {
                                if (baseResponse.data.book != null && baseResponse.data.book.items != null && baseResponse.data.book.items.length > 0) {
                                    SearchListTitle listTitle = new SearchListTitle();
                                    listTitle.setTitle("听好书");
                                    listTitle.setSearchType("book");
                                    listTitle.setShowMore(baseResponse.data.book.isShowMore);
                                    resultItems.add(listTitle);
                                    for (int i = 0; i < baseResponse.data.book.items.length; i++) {
                                        resultItems.add(baseResponse.data.book.items[i]);
                                    }
                                    bookCount = baseResponse.data.book.items.length;
                                }
                            } else if ("live".equals(searchType)) {
                                if (baseResponse.data.live != null && baseResponse.data.live.items != null && baseResponse.data.live.items.length > 0) {
                                    SearchListTitle listTitle = new SearchListTitle();
                                    listTitle.setTitle("直播课");
                                    listTitle.setSearchType("live");
                                    listTitle.setShowMore(baseResponse.data.live.isShowMore);
                                    resultItems.add(listTitle);
                                    for (int i = 0; i < baseResponse.data.live.items.length; i++) {
                                        resultItems.add(baseResponse.data.live.items[i]);
                                    }
                                    liveCount = baseResponse.data.live.items.length;
                                }
                            } else if ("rec".equals(searchType)) {
                                if (baseResponse.data.rec != null && baseResponse.data.rec.items != null && baseResponse.data.rec.items.length > 0) {
                                    SearchListTitle listTitle = new SearchListTitle();
                                    listTitle.setTitle("文章");
                                    listTitle.setSearchType("rec");
                                    listTitle.setShowMore(baseResponse.data.rec.isShowMore);
                                    resultItems.add(listTitle);
                                    for (int i = 0; i < baseResponse.data.rec.items.length; i++) {
                                        resultItems.add(baseResponse.data.rec.items[i]);
                                    }
                                    recCount = baseResponse.data.rec.items.length;
                                }
                            }
                        }
                        // History is written again only when the search found items; the post runs
                        // the history update and the row rebuild through the handler.
                        if (resultItems.size() > 0 && searchRequestData.qw != null && searchRequestData.qw.length() > 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    historyWords = SearchHistoryManager.getInstance().addHistory(searchRequestData.qw);
                                    animatePointCountOut();
                                }
                            });
                        }
                        // Code 103 is sent even when no section had items, and
                        // requestSettingPermission then chooses between the result list and the
                        // empty page.
                        handler.sendEmptyMessage(103);
                    } else {
                        // On error the text travels with code 104; a null or empty server message
                        // falls back to the default text.
                        Message msg = handler.obtainMessage();
                        msg.what = 104;
                        msg.obj = errorMessage != null && errorMessage.length() > 0 ? errorMessage : "搜索失败";
                        handler.sendMessage(msg);
                    }
                }
            });
        } else {
            searchRequest.doGetMore(searchRequestData);
        }
    }

    /**
     * Sends the query held in suggestRequestData.qw, building the request and its listener on the
     * first call. A reply is applied only if its qw still equals the current one, after which code
     * 102 shows the list; error replies are dropped.
     */
    private void requestSuggest() {
        if (suggestRequest != null) {
            suggestRequest.doGetMore(suggestRequestData);
        } else {
            suggestRequest = ApiClient.getInstance().getSearchSuggest(suggestRequestData, new BaseRequest.BaseResponseListener<QuerySuggestData.QuerySuggestResponse>() {
                @Override
                public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMessage, BaseResponse<QuerySuggestData.QuerySuggestResponse> baseResponse) {
                    if (errorCode == 0) {
                        QuerySuggestData data = (QuerySuggestData) baseRequestData;
                        if (data.qw.equals(suggestRequestData.qw)) {
                            suggestItems = baseResponse.data.items;
                            suggestPrefix = baseResponse.data.prefix;
                            handler.sendEmptyMessage(102);
                        }
                    }
                }
            });
            addRequest(suggestRequest);
        }
    }

    /**
     * Fills the hot tag view from hotWords, creating the adapter once; a null or empty list hides
     * both the hot title and the tags. Once the adapter exists, onResume starts reloading history.
     */
    private void cancelPointCountHide() {
        if (hotWords != null && hotWords.length > 0) {
            if (hotWordsAdapter == null) {
                hotWordsAdapter = new HotSearchTagAdapter(this);
            }
            hotWordsAdapter.setTags(hotWords);
            hotTagView.setAdapter(hotWordsAdapter);
            hotTagView.setVisibility(View.VISIBLE);
            hotTitleView.setVisibility(View.VISIBLE);
        } else {
            hotTagView.setVisibility(View.GONE);
            hotTitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Syncs history rows with historyWords by rebinding existing rows, inflating new ones and
     * removing extras. Example: 3 rows and 5 words rebinds rows 0 to 2 and inflates rows 3 and 4;
     * 5 rows and 2 words rebinds rows 0 and 1 and removes rows 4, 3 and 2. A null or empty list
     * leaves the rows untouched, so callers that clear history also hide the layout.
     */
    private void animatePointCountOut() {
        if (historyWords != null && historyWords.size() > 0) {
            int count = historyWords.size();
            int childCount = historyLayout.getChildCount();
            for (int i = 0; i < (childCount > count ? count : childCount); i++) {
                View historyItem = historyLayout.getChildAt(i);
                final ViewHolder viewHolder = (ViewHolder) historyItem.getTag();
                viewHolder.wordView.setText(historyWords.get(i));
                // Clicks land in onClick below, which searches the word held by the
                // SearchHistoryTextView.
                viewHolder.wordView.setOnClickListener(this);
            }
            if (count > childCount) {
                for (int index = childCount; index < count; index++) {
                    View view = LayoutInflater.from(this).inflate(R.layout.item_search_history, null);
                    ViewHolder viewHolder = new ViewHolder();
                    viewHolder.wordView = (SearchHistoryTextView) view.findViewById(R.id.text_history_word);
                    viewHolder.lineView = (ImageView) view.findViewById(R.id.image_history_line);
                    view.setTag(viewHolder);
                    viewHolder.wordView.setText(historyWords.get(index));
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    viewHolder.wordView.setOnClickListener(this);
                    historyLayout.addView(view, layoutParams);
                }
            } else if (count < childCount) {
                // Removing from the last index downward keeps the lower indices valid while the
                // loop runs.
                for (int index = childCount - 1; index >= count; index--) {
                    historyLayout.removeViewAt(index);
                }
            }
        }
    }

    /**
     * Switches to the no-results state: history hidden, hot words and the empty page shown, result
     * list hidden.
     */
    private void animatePointCountToEdge() {
        hideHistoryLayout();
        hotLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.VISIBLE);
        resultListView.setVisibility(View.GONE);
    }

    /**
     * Handles code 103: with items it hides hot words, shows the list, gives the adapter keyword,
     * counts and items, then sends the result analytics event; with none it hands the adapter the
     * empty list and shows the empty page.
     */
    private void requestSettingPermission() {
        dismissLoading();
        animatePointCountOut();
        if (resultItems.size() > 0) {
            hotLayout.setVisibility(View.GONE);
            resultListView.setVisibility(View.VISIBLE);
            resultAdapter.setKeyword(searchKeyword);
            resultAdapter.setCounts(courseCount, bookCount, liveCount, recCount);
            resultListView.setAdapter(resultAdapter);
            resultAdapter.setData(resultItems);
            createPlayerWindow();
        } else {
            resultAdapter.setData(resultItems);
            animatePointCountToEdge();
        }
    }

    /**
     * Reuses the no-results layout but then hides the empty page, so an error leaves hot words
     * visible with the message; the adapter receives the list the response already cleared.
     */
    private void showSearchError(String msg) {
        dismissLoading();
        animatePointCountOut();
        animatePointCountToEdge();
        emptyLayout.setVisibility(View.GONE);
        T.showShort(this, msg);
        resultAdapter.setData(resultItems);
    }

    private void showHistoryLayout() {
        historyLayout.setVisibility(View.VISIBLE);
        historyFrame.setVisibility(View.VISIBLE);
    }

    private void hideHistoryLayout() {
        historyLayout.setVisibility(View.GONE);
        historyFrame.setVisibility(View.GONE);
    }

    // this brings up suggestions
    private void showSuggestions() {
        // The adapter always gets the items, even null or empty ones; only a non-empty list hides
        // results and hot words and shows the suggestion list.
        suggestAdapter.setPrefix(suggestPrefix);
        suggestAdapter.setItems(suggestItems);
        if (suggestItems != null && suggestItems.length > 0) {
            resultListView.setVisibility(View.GONE);
            hotLayout.setVisibility(View.GONE);
            suggestListView.setVisibility(View.VISIBLE);
        } else {
            suggestListView.setVisibility(View.GONE);
        }
    }

    /**
     * Binds views, paints the top and bottom shadow strips and wires the suggestion list; touching
     * the suggestion list or clicking the hot area hides the keyboard.
     */
    private void initViews() {
        shadowTop = findViewById(R.id.shadow_top);
        shadowBottom = findViewById(R.id.shadow_bottom);
        //顶部阴影
        ShaderDrawable topDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        //底部阴影
        ShaderDrawable centerDrawable = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        shadowTop.setBackgroundDrawable(topDrawable);
        shadowBottom.setBackgroundDrawable(centerDrawable);

        rootView = (FrameLayout) findViewById(R.id.root_view);
        scrollView = (ScrollView) findViewById(R.id.as_scrollview);
        emptyDescView = (TextView) findViewById(R.id.as_tv_search_empty);
        // The empty page text is a string resource parsed as HTML.
        emptyDescView.setText(Html.fromHtml(getResources().getString(R.string.search_empty_desc)));
        hotTagView = (TagView) findViewById(R.id.as_tagview_hot);
        hotTitleView = (TextView) findViewById(R.id.as_tv_title_hotsearch);
        emptyLayout = (FrameLayout) findViewById(R.id.as_layout_search_empty);
        hotLayout = (LinearLayout) findViewById(R.id.as_layout_search_hot);
        historyLayout = (LinearLayout) findViewById(R.id.as_layout_history);
        historyTitleView = (TextView) findViewById(R.id.as_tv_title_search_history);
        deleteHistoryButton = (ImageView) findViewById(R.id.as_iv_delete_search_history);
        historyFrame = (FrameLayout) findViewById(R.id.as_frame_search_history);
        searchButton = (TextView) findViewById(R.id.as_tv_search);
        searchEdit = (EditText) findViewById(R.id.as_et_search_content);
        clearButton = (ImageView) findViewById(R.id.as_iv_delete_content);
        resultListView = (ListView) findViewById(R.id.as_search_listview);
        suggestListView = (ListView) findViewById(R.id.as_listview_suggest);
        suggestAdapter = new SuggestAdapter2(this);
        // Picking a suggestion hides the list and searches that word; search sets the text and
        // selection once more itself.
        suggestAdapter.setOnSuggestClickListener(new SuggestAdapter2.SuggestClickListener() {
            @Override
            public void onSuggestClick(String str) {
                suggestListView.setVisibility(View.GONE);
                searchEdit.setText(str);
                searchEdit.setSelection(str.length());
                hideKeyboard();
                search(str);
            }
        });
        suggestListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                // Returning false lets the list still handle scrolling and item taps after the
                // keyboard is hidden.
                return false;
            }
        });
        hotLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
            }
        });
        suggestListView.setAdapter(suggestAdapter);
    }

    /**
     * Wires back navigation, hot tag taps, history clearing, typing, the editor search action,
     * edit box and clear button clicks, the search button, and result taps.
     */
    private void initListeners() {
        findViewById(R.id.as_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_no_anim, R.anim.left_in);
            }
        });

        hotTagView.setOnTagClickListener(new TagView.OnTagClickListener() {
            @Override
            public void onTagClick(int position) {
                // Positions outside hotWords are ignored instead of indexing past the array.
                if (hotWords != null && position < hotWords.length && position >= 0) {
                    hideKeyboard();
                    search(hotWords[position]);
                }
            }
        });

        deleteHistoryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearHistoryDialog();
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Every edit first cancels the pending suggestion; non-blank text then schedules
                // one 300 ms later, so quick typing sends a single request. Example: three keys
                // 100 ms apart post and remove the runnable twice and fire once, 300 ms after the
                // last key.
                cancelSuggestRequest();
                if (charSequence != null && charSequence.length() > 0 && charSequence.toString().trim().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setClickable(true);
                    // Reads the full edit text, untrimmed, so leading and trailing spaces go into
                    // the query.
                    suggestRequestData.qw = searchEdit.getText().toString();
                    handler.postDelayed(suggestRunnable, 300);
                } else {
                    // Blank text hides a shown suggestion list, brings hot words back and disables
                    // the search button.
                    if (suggestListView.getVisibility() == View.VISIBLE) {
                        suggestListView.setVisibility(View.GONE);
                        hotLayout.setVisibility(View.VISIBLE);
                    }
                    clearButton.setVisibility(View.GONE);
                    searchButton.setClickable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action searches, and whitespace-only text is cleared
                // instead; true is returned for every action, marking it handled.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
                        searchEdit.setText("");
                        return true;
                    } else {
                        if (suggestListView.getVisibility() == View.VISIBLE) {
                            suggestListView.setVisibility(View.GONE);
                        }
                        search(searchEdit.getText().toString());
                    }
                }
                return true;
            }
        });
        searchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the stored suggestions still belong to the current text they are shown again
                // at once; otherwise non-empty text schedules a fresh request. Either way history
                // is shown when it has entries and the results and empty page are hidden,
                // returning to the pre-search view.
                if (suggestRequestData != null && suggestRequestData.qw != null && searchEdit.getText() != null && suggestRequestData.qw.length() > 0 && suggestRequestData.qw.equals(searchEdit.getText().toString())
                        && suggestItems != null && suggestItems.length > 0) {
                    //显示提示信息
                    showSuggestions();
                } else if (searchEdit.getText() != null && searchEdit.getText().toString().length() > 0) {
                    suggestRequestData.qw = searchEdit.getText().toString();
                    handler.postDelayed(suggestRunnable, 300);
                }
                if (historyWords != null && historyWords.size() > 0) {
                    showHistoryLayout();
                }
                emptyLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires the TextWatcher, which hides suggestions and disables the search
                // button; qw and suggestItems are reset so a later tap on the edit box cannot
                // reshow old suggestions.
                searchEdit.setText("");
                suggestRequestData.qw = "";
                suggestItems = new String[0];
                if (historyWords != null && historyWords.size() > 0) {
                    showHistoryLayout();
                }
                hotLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                resultListView.setVisibility(View.GONE);
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (suggestListView.getVisibility() == View.VISIBLE) {
                    suggestListView.setVisibility(View.GONE);
                }
                search(searchEdit.getText().toString());
            }
        });
        // Starts disabled; the TextWatcher enables it once the text is non-blank.
        searchButton.setClickable(false);


        // Touching results hides suggestions and the keyboard; returning false here and below lets
        // scrolling go on.
        resultListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                suggestListView.setVisibility(View.GONE);
                hideKeyboard();
                return false;
            }
        });
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        // Positions are bounded by resultItems, and header rows are not SearchItem instances, so
        // they do nothing. TEXT and AUDIO open course detail, BOOK needs a stored uid above 0 or
        // opens login first, LIVE, VIDEO and REC open their own screens, and other types are
        // ignored.
        resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position >= 0 && position < resultItems.size()) {
                    Object data = resultAdapter.getItem(position);
                    if (data instanceof DoSearchData.SearchItem) {
                        DoSearchData.SearchItem searchItem = (DoSearchData.SearchItem) data;
                        if ("TEXT".equals(searchItem.type) || "AUDIO".equals(searchItem.type)) {
                            CourseDetailActivity.startCourseDetailActivity(SearchActivity.this, searchItem.data.id);
                        } else if ("BOOK".equals(searchItem.type)) {
                            // -1 is the default when no uid is stored, which fails the uid > 0
                            // check and leads to login.
                            long uid = PreferenceHelper.getInstance().getLong("last_login", "uid", -1L);
                            if (uid > 0) {
                                BookDetailV2Activity.actionToBookDetailActivity(SearchActivity.this, searchItem.data.id);
                            } else {
                                LoginFirstActivity.startLoginFirstActivity(SearchActivity.this, false, 1);
                            }
                        } else if ("LIVE".equals(searchItem.type)) {
                            LiveDetailActivity.startLiveDetailActivity(SearchActivity.this, searchItem.data.id);
                        } else if ("VIDEO".equals(searchItem.type)) {
                            VideoIntroduceActivity.startVideoIntroduceActivity(SearchActivity.this, searchItem.data.id);
                        } else if ("REC".equals(searchItem.type)) {
                            RecommendActivity.actionToRecommendActivity(SearchActivity.this, searchItem.data.id);
                        }
                    }
                }
            }
        });
    }

    /**
     * History rows register this activity as their click listener; after super handles the view,
     * only a SearchHistoryTextView starts a search with its word.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view != null && view instanceof SearchHistoryTextView) {
            search(((SearchHistoryTextView) view).getWord());
        }
    }

    /**
     * Creates the shared request data objects and the results list before any listener can use
     * them, attaches the result adapter, builds history rows and shows or hides history by whether
     * it has entries.
     */
    private void initData() {
        suggestRequestData = new QuerySuggestData();
        searchRequestData = new DoSearchData();
        resultItems = new ArrayList();
        resultAdapter = new SearchResultAdapter(this);
        resultListView.setAdapter(resultAdapter);
        historyWords = SearchHistoryManager.getInstance().getHistory();
        animatePointCountOut();
        if (historyWords != null && historyWords.size() > 0) {
            showHistoryLayout();
        } else {
            hideHistoryLayout();
        }
    }

    /**
     * Posted 300 ms after typing or an edit box click; the empty check covers a qw reset by the
     * clear button.
     */
    private final Runnable suggestRunnable = new Runnable() {
        @Override
        public void run() {
            if (suggestRequestData.qw != null && suggestRequestData.qw.length() > 0) {
                requestSuggest();
            }
        }
    };

    /**
     * Hides the soft keyboard attached to searchEdit's window.
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
    }

    /**
     * Called at the start of each search; both the result path (103) and the error path (104) call
     * dismissLoading.
     */
    public void showLoading() {
        commonPopUp.showLoadingCancelable(true);
    }

    public void dismissLoading() {
        commonPopUp.dismiss();
    }

    /**
     * Removes a pending delayed suggestion and cancels one in flight; the request object is kept
     * so requestSuggest can reuse it.
     */
    private void cancelSuggestRequest() {
        handler.removeCallbacks(suggestRunnable);
        if (suggestRequest != null) {
            suggestRequest.cancelRequest();
        }
    }

    /**
     * Builds the confirmation dialog for clearing history. Confirm clears the stored history; the
     * cleared list makes animatePointCountOut leave the old rows in place, which is why
     * hideHistoryLayout follows.
     */
    private void showClearHistoryDialog() {
        View contentView = LayoutInflater.from(this).inflate(R.layout.search_clear_history_dialog, null);
        final AlertDialog dialog = new AlertDialog.Builder(this, R.style.full_screen_dialog).create();
        // The dialog is shown first, and its content view, padding, width and background are set
        // afterwards.
        dialog.show();

        View root = contentView.findViewById(R.id.root);
        RoundCornerDrawable roundCornerDrawable = new RoundCornerDrawable(Color.WHITE);
        roundCornerDrawable.setType(0);
        roundCornerDrawable.setCorner(Util.dip2px(12));
        root.setBackground(roundCornerDrawable);

        TextView cancle = (TextView) contentView.findViewById(R.id.cancle);
        cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        RoundCornerDrawable roundCornerDrawable2 = new RoundCornerDrawable(Color.WHITE);
        roundCornerDrawable2.setStrokeWidth(Util.dip2px(1));
        roundCornerDrawable2.setStrokeColor(Color.parseColor("#FF0099FF"));
        cancle.setBackground(roundCornerDrawable2);

        TextView sure = (TextView) contentView.findViewById(R.id.sure);
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                historyWords = SearchHistoryManager.getInstance().clearHistory();
                animatePointCountOut();
                hideHistoryLayout();
                dialog.dismiss();
            }
        });
        sure.setBackgroundDrawable(new RoundCornerDrawable(Color.parseColor("#FF0099FF")));

        dialog.setContentView(contentView);
        Window window = dialog.getWindow();

        // Decor padding is zeroed, the width comes from a dimension resource and the window
        // background is transparent so only the rounded panel is seen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = (int) getResources().getDimension(R.dimen.dialog_width);
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0x0));
    }

    /**
     * Uses the same exit animation as the back arrow.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_no_anim, R.anim.left_in);
    }
}
