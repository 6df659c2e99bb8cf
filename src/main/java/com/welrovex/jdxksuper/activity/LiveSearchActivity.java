/*
 * Runs a course search screen with two request paths. Typing schedules a delayed suggestion fetch
 * through moreRequest/moreRequestData into suggestItems. The keyboard search action runs a full
 * search through searchRequest/searchRequestData into results. The network callbacks only fill
 * these lists and post codes 102, 103 or 104 to messageHandler, and handleMessage then updates the
 * views. Courses picked in the result list accumulate in selectedCourses, which LiveSearchAdapter
 * shares. The send button returns them, together with showInSpeaker, as the activity result.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.LiveSearchAdapter;
import com.welrovex.jdxksuper.adapter.SuggestAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.SearchListTitle;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.global.SpeakerHelper;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.manager.SearchHistoryManager;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.DoLiveSearchData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class LiveSearchActivity extends BaseActivity implements LiveSearchAdapter.OnCourseChangeListener, MessageCallback {

    private TextView titleView;
    private TextView emptyDescView;
    private ImageView deleteButton;
    private EditText searchInput;
    private TextView sendButton;
    private ImageView speakerIcon;
    private TextView speakerText;
    private LinearLayout resultLayout;
    private FrameLayout emptyLayout;
    private View shadowTop;
    private View shadowBottom;
    private ListView searchListView;
    private ListView suggestListView;
    private SuggestAdapter suggestAdapter;
    /**
     * Besides result codes, this handler also carries searchRunnable and the delayed keyboard
     * post. removeCallbacks only works because the same handler both posts and removes.
     */
    private GlobalHandlers.ActivityHandler messageHandler = new GlobalHandlers.ActivityHandler(this);
    private LiveSearchAdapter searchAdapter;
    /**
     * Given to LiveSearchAdapter in requestSettingPermission. This class only reads its size and
     * returns it in the result intent.
     */
    private ArrayList<DoLiveSearchData.SearchItem> selectedCourses = new ArrayList<>();
    /**
     * A raw list that can mix SearchListTitle headers with search items in ALBUM mode.
     */
    private ArrayList results;
    private boolean showInSpeaker = true;
    private DoLiveSearchData searchRequestData;
    private BaseRequest searchRequest;
    private ArrayList<DoLiveSearchData.SearchItem> suggestItems;
    private BaseRequest moreRequest;
    private DoLiveSearchData moreRequestData;
    /**
     * The query text the current suggestItems were fetched for; it becomes the suggestion
     * adapter's keyword.
     */
    private String loadedQuery;
    /**
     * The query text the current results belong to; it becomes the result adapter's keyword.
     */
    private String currentQuery;
    /**
     * Taken from the "type" extra. Responses are filled only for "ALBUM", "BOOK" or "REC"; any
     * other value yields empty lists.
     */
    private String searchType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_search);
        // The order matters: views are bound first, listeners are wired next, and
        // requestSettingPermission then uses titleView and searchListView and creates the request
        // data the listeners read later.
        animatePointCountOut();
        animatePointCountToEdge();
        requestSettingPermission();
    }

    // 输入停顿后请求联想结果
    private Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            if (moreRequestData.qw != null && moreRequestData.qw.length() > 0) {
                createPlayerWindow();
            }
        }
    };

    @Override
    public void handleMessage(Message message) {
        // 104 carries an error string in obj, 103 means results are ready, and 102 means
        // suggestions are ready.
        switch (message.what) {
            case 104:
                showError((String) message.obj);
                break;
            case 103:
                schedulePointCountHide();
                break;
            case 102:
                cancelPointCountHide();
                break;
            default:
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SearchHistoryManager.getInstance().release();
        hideKeyboard();
        if (searchRequest != null) {
            // Only the full search is destroyed here; the suggestion request was registered with
            // addRequest instead.
            searchRequest.destory();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_no_anim, R.anim.left_in);
    }

    /**
     * Runs a full search for q. A null q does nothing, while an empty string still sends a
     * request.
     */
    private void search(String q) {
        if (q == null) {
            return;
        }
        if (searchRequest != null) {
            // Cancelling the previous full search and, below, checking qw on the response together
            // keep only the newest query's results.
            searchRequest.cancelRequest();
        }
        showLoading();
        messageHandler.removeCallbacks(searchRunnable);
        // setText triggers onTextChanged, which queues a new suggestion fetch. cancelPendingSearch
        // must therefore come after this line to drop it again.
        searchInput.setText(q);
        searchInput.setSelection(q.length());
        cancelPendingSearch();
        hideKeyboard();
        // The shared request data holds the latest query, which the response check compares
        // against.
        searchRequestData.qw = q;
        searchRequest = ApiClient.getInstance().searchLives(searchRequestData, new BaseRequest.BaseResponseListener<DoLiveSearchData.LiveSearchResponseData>() {
            @Override
            public void onResponse(BaseRequestData res, int error, String msg, BaseResponse<DoLiveSearchData.LiveSearchResponseData> response) {
                // results is cleared even for a stale response, which then posts nothing. Example:
                // search "a", then "ab": the "a" response sees qw "ab", empties the list and
                // returns; the "ab" response refills it.
                results.clear();
                // 忽略已过期的查询结果
                if (!searchRequestData.qw.equals(((DoLiveSearchData) res).qw)) {
                    return;
                }
                if (error == 0) {
                    currentQuery = searchRequestData.qw;
                    // ALBUM mode adds up to two sections, each led by a header with showMore
                    // false: "课程" for album items, then "直播课" for live items. BOOK and REC add
                    // their items flat, with no header.
                    if ("ALBUM".equals(searchType)) {
                        if (response.data.album != null && response.data.album.items != null && response.data.album.items.length > 0) {
                            SearchListTitle title = new SearchListTitle();
                            title.setTitle("课程");
                            title.setSearchType("album");
                            title.setShowMore(false);
                            results.add(title);
                            for (int i = 0; i < response.data.album.items.length; i++) {
                                results.add(response.data.album.items[i]);
                            }
                        }
                        if (response.data.live != null && response.data.live.items != null && response.data.live.items.length > 0) {
                            SearchListTitle title = new SearchListTitle();
                            title.setTitle("直播课");
                            title.setSearchType("live");
                            title.setShowMore(false);
                            results.add(title);
                            for (int i = 0; i < response.data.live.items.length; i++) {
                                results.add(response.data.live.items[i]);
                            }
                        }
                    } else if ("BOOK".equals(searchType)) {
                        if (response.data.book != null && response.data.book.items != null && response.data.book.items.length > 0) {
                            for (int i = 0; i < response.data.book.items.length; i++) {
                                results.add(response.data.book.items[i]);
                            }
                        }
                    } else if ("REC".equals(searchType)) {
                        if (response.data.rec != null && response.data.rec.items != null && response.data.rec.items.length > 0) {
                            for (int i = 0; i < response.data.rec.items.length; i++) {
                                results.add(response.data.rec.items[i]);
                            }
                        }
                    }
                    // Sent even when every section was empty; schedulePointCountHide then shows
                    // the empty layout.
                    messageHandler.sendEmptyMessage(103);
                } else {
                    Message message = messageHandler.obtainMessage();
                    message.what = 104;
                    // A null or empty server message is replaced by the fixed failure text.
                    if (msg == null || msg.length() <= 0) {
                        msg = "搜索失败";
                    }
                    message.obj = msg;
                    messageHandler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Fetches suggestions for moreRequestData.qw. The first call creates the request with its
     * listener and registers it via addRequest. Later calls re-issue it through doGetMore with the
     * current data.
     */
    private void createPlayerWindow() {
        if (moreRequest != null) {
            moreRequest.doGetMore(moreRequestData);
        } else {
            moreRequest = ApiClient.getInstance().searchLives(moreRequestData, new BaseRequest.BaseResponseListener<DoLiveSearchData.LiveSearchResponseData>() {
                @Override
                public void onResponse(BaseRequestData res, int error, String msg, BaseResponse<DoLiveSearchData.LiveSearchResponseData> response) {
                    // Cleared before the stale check. An outdated response therefore empties
                    // suggestItems without posting 102.
                    suggestItems.clear();
                    if (!moreRequestData.qw.equals(((DoLiveSearchData) res).qw)) {
                        return;
                    }
                    // On error nothing is posted, so the visible suggestion list is not refreshed.
                    if (error == 0) {
                        // Unlike the full search, suggestions are one flat list: album items, then
                        // live items, with no headers.
                        if ("ALBUM".equals(searchType)) {
                            if (response.data.album != null && response.data.album.items != null && response.data.album.items.length > 0) {
                                for (int i = 0; i < response.data.album.items.length; i++) {
                                    suggestItems.add(response.data.album.items[i]);
                                }
                            }
                            if (response.data.live != null && response.data.live.items != null && response.data.live.items.length > 0) {
                                for (int i = 0; i < response.data.live.items.length; i++) {
                                    suggestItems.add(response.data.live.items[i]);
                                }
                            }
                        } else if ("BOOK".equals(searchType)) {
                            if (response.data.book != null && response.data.book.items != null && response.data.book.items.length > 0) {
                                for (int i = 0; i < response.data.book.items.length; i++) {
                                    suggestItems.add(response.data.book.items[i]);
                                }
                            }
                        } else if ("REC".equals(searchType)) {
                            if (response.data.rec != null && response.data.rec.items != null && response.data.rec.items.length > 0) {
                                for (int i = 0; i < response.data.rec.items.length; i++) {
                                    suggestItems.add(response.data.rec.items[i]);
                                }
                            }
                        }
                        // Set just before posting 102, so cancelPointCountHide highlights the text
                        // these suggestions were fetched for.
                        loadedQuery = moreRequestData.qw;
                        messageHandler.sendEmptyMessage(102);
                    }

                }
            });
            addRequest(moreRequest);
        }
    }

    private void animatePointCountIn() {
        emptyLayout.setVisibility(View.VISIBLE);
        resultLayout.setVisibility(View.GONE);
    }


    /**
     * Handles 103. It always passes results to the adapter, so an empty response also clears old
     * rows before the empty layout appears.
     */
    private void schedulePointCountHide() {
        dismissLoading();
        if (results.size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            resultLayout.setVisibility(View.VISIBLE);
            // The keyword must be set before setData so rows are built with the current query.
            searchAdapter.setKeyword(currentQuery);
            searchListView.setAdapter(searchAdapter);
            searchAdapter.setData(results);
        } else {
            searchAdapter.setData(results);
            animatePointCountIn();
        }
    }

    /**
     * Handles 104. animatePointCountIn shows the empty layout, then the next line hides it,
     * leaving both the empty and result layouts hidden behind the toast.
     */
    private void showError(String msg) {
        dismissLoading();
        animatePointCountIn();
        emptyLayout.setVisibility(View.GONE);
        T.showShort(this, msg);
        searchAdapter.setData(results);
    }

    /**
     * Handles 102. A nonempty list is shown on top by hiding the result and empty layouts; an
     * empty one only hides the suggestion list.
     */
    private void cancelPointCountHide() {
        suggestAdapter.setKeyword(loadedQuery);
        suggestAdapter.setData(suggestItems);
        if (suggestItems != null && suggestItems.size() > 0) {
            suggestListView.setVisibility(View.VISIBLE);
            resultLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            suggestListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectCourseChange() {
        if (selectedCourses.size() > 0) {
            sendButton.setBackgroundResource(R.drawable.common_blue_selector);
        } else {
            sendButton.setBackgroundResource(R.drawable.common_live_gray_selector);
        }
    }

    /**
     * Binds views and sets up the shadows, the HTML empty text and the suggestion list. The
     * keyboard is requested 200 ms later through messageHandler rather than at once.
     */
    private void animatePointCountOut() {
        shadowTop = findViewById(R.id.shadow_top);
        shadowBottom = findViewById(R.id.shadow_bottom);
        ShaderDrawable d1 = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        ShaderDrawable d2 = new ShaderDrawable(Color.parseColor("#0015213C"), Color.parseColor("#0615213C"), 0);
        shadowTop.setBackgroundDrawable(d1);
        shadowBottom.setBackgroundDrawable(d2);
        titleView = (TextView) findViewById(R.id.als_tv_title);
        emptyDescView = (TextView) findViewById(R.id.als_tv_search_empty);
        String emptyMsg = getResources().getString(R.string.search_empty_desc);
        emptyDescView.setText(Html.fromHtml(emptyMsg));
        emptyLayout = (FrameLayout) findViewById(R.id.als_layout_search_empty);
        searchInput = (EditText) findViewById(R.id.als_et_search_content);
        searchInput.requestFocus();
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard();
            }
        }, 200);
        deleteButton = (ImageView) findViewById(R.id.als_iv_delete_content);

        resultLayout = (LinearLayout) findViewById(R.id.als_ll_result);
        speakerIcon = (ImageView) findViewById(R.id.als_iv_speaker);
        speakerText = (TextView) findViewById(R.id.als_tv_speaker);
        sendButton = (TextView) findViewById(R.id.als_tv_send);
        searchListView = (ListView) findViewById(R.id.als_search_listview);
        suggestListView = (ListView) findViewById(R.id.als_listview_suggest);
        suggestAdapter = new SuggestAdapter(this);
        // Choosing a suggestion skips the network. results becomes just that item, and 103 shows
        // it, with currentQuery still holding the last full-search text as keyword.
        suggestAdapter.setOnSuggestItemClickListener(new SuggestAdapter.OnSuggestItemClickListener() {
            @Override
            public void onItemClick(DoLiveSearchData.SearchItem searchItem) {
                suggestListView.setVisibility(View.GONE);
                results.clear();
                results.add(searchItem);
                messageHandler.sendEmptyMessage(103);
                hideKeyboard();
            }
        });
        // Returning false lets the list keep handling the touch, so scrolling still works while
        // the keyboard closes.
        suggestListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        suggestListView.setAdapter(suggestAdapter);
    }

    private void animatePointCountToEdge() {
        findViewById(R.id.als_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                LiveSearchActivity.this.finish();
                // Uses the same transition as onBackPressed.
                LiveSearchActivity.this.overridePendingTransition(R.anim.anim_no_anim, R.anim.left_in);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke cancels the queued fetch and any suggestion request in flight,
                // so only a 300 ms pause triggers a fetch. Example: typing "m" then "a" within 300
                // ms fetches only "ma". Whitespace-only text counts as empty.
                cancelPendingSearch();
                if (s != null && s.length() > 0 && s.toString().trim().length() > 0) {
                    deleteButton.setVisibility(View.VISIBLE);
                    // The untrimmed text is sent, so leading or trailing spaces reach the request.
                    moreRequestData.qw = searchInput.getText().toString();
                    messageHandler.postDelayed(searchRunnable, 300);
                } else {
                    if (suggestListView.getVisibility() == View.VISIBLE) {
                        suggestListView.setVisibility(View.GONE);
                    }
                    deleteButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is acted on, but true is returned for every action. Blank
                // input is reset to "", which re-runs onTextChanged and hides the suggestion list
                // and delete button.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (TextUtils.isEmpty(searchInput.getText().toString().trim())) {
                        searchInput.setText("");
                    } else {
                        if (suggestListView.getVisibility() == View.VISIBLE) {
                            suggestListView.setVisibility(View.GONE);
                        }
                        search(searchInput.getText().toString());
                    }
                }
                return true;
            }
        });
        // Tapping the field re-queues a suggestion fetch for the existing text and hides both the
        // result and empty layouts, leaving room for suggestions.
        searchInput.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (searchInput.getText() != null && searchInput.getText().toString().length() > 0) {
                    messageHandler.postDelayed(searchRunnable, 300);
                }
                emptyLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // setText("") runs onTextChanged, which hides the suggestion list. Setting qw to
                // "" makes any already queued searchRunnable skip its fetch.
                searchInput.setText("");
                moreRequestData.qw = "";
                suggestItems = new ArrayList<>();
                emptyLayout.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // Touching the result list dismisses the suggestion overlay and the keyboard, and
        // returning false lets the list still scroll.
        searchListView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                suggestListView.setVisibility(View.GONE);
                hideKeyboard();
                return false;
            }
        });
        emptyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideKeyboard();
                return false;
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // The result intent carries "courses" and "showInSpeaker". With no selection the
                // click only records the tap.
                if (selectedCourses.size() > 0) {
                    Intent intent = new Intent();
                    intent.putExtra("courses", selectedCourses);
                    intent.putExtra("showInSpeaker", showInSpeaker);
                    LiveSearchActivity.this.setResult(RESULT_OK, intent);
                    LiveSearchActivity.this.finish();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Shared by the icon and its label. Each click flips showInSpeaker and restyles both the
        // same way requestSettingPermission does; turning it off also opens a SpeakerHelper
        // dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                showInSpeaker = !showInSpeaker;
                if (showInSpeaker) {
                    speakerIcon.setImageResource(R.drawable.pay_check_true);
                    speakerIcon.setAlpha(1f);
                    speakerText.setTextColor(Color.parseColor("#0099ff"));
                } else {
                    speakerIcon.setImageResource(R.drawable.pay_check_false);
                    speakerIcon.setAlpha(0.3f);
                    speakerText.setTextColor(Color.parseColor("#999999"));
                    SpeakerHelper speakerHelper = new SpeakerHelper(LiveSearchActivity.this);
                    speakerHelper.show();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        speakerIcon.setOnClickListener(listener);
        speakerText.setOnClickListener(listener);
    }

    /**
     * Reads the "type", "showInSpeaker" (default true) and "title" extras. It creates separate
     * request data for suggestions and full searches with the same type, and builds the lists and
     * result adapter. Here "ALBUM" is matched ignoring case, for the list background only.
     */
    private void requestSettingPermission() {
        Intent intent = getIntent();
        searchType = intent.getStringExtra("type");
        if ("ALBUM".equalsIgnoreCase(searchType)) {
            searchListView.setBackgroundColor(getResources().getColor(R.color.page_bg_color));
        } else {
            searchListView.setBackgroundColor(Color.WHITE);
        }
        showInSpeaker = intent.getBooleanExtra("showInSpeaker", true);
        String title = intent.getStringExtra("title");
        titleView.setText(title);
        moreRequestData = new DoLiveSearchData();
        moreRequestData.type = searchType;
        searchRequestData = new DoLiveSearchData();
        searchRequestData.type = searchType;
        results = new ArrayList();
        suggestItems = new ArrayList<>();
        searchAdapter = new LiveSearchAdapter(this, selectedCourses, this);
        searchListView.setAdapter(searchAdapter);
        if (showInSpeaker) {
            speakerIcon.setImageResource(R.drawable.pay_check_true);
            speakerIcon.setAlpha(1f);
            speakerText.setTextColor(Color.parseColor("#0099ff"));
        } else {
            speakerIcon.setImageResource(R.drawable.pay_check_false);
            speakerIcon.setAlpha(0.3f);
            speakerText.setTextColor(Color.parseColor("#999999"));
        }

    }


    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Uses searchInput's window token, so searchInput must already be bound before this is
        // called.
        imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_IMPLICIT);
    }

    public void showLoading() {
        // commonPopUp comes from BaseActivity; the loading popup is shown as cancelable.
        commonPopUp.showLoadingCancelable(true);
    }

    public void dismissLoading() {
        commonPopUp.dismiss();
    }

    /**
     * Affects only the suggestion path, clearing the queued runnable and cancelling moreRequest;
     * an in-flight full search keeps running.
     */
    private void cancelPendingSearch() {
        messageHandler.removeCallbacks(searchRunnable);
        if (moreRequest != null) {
            moreRequest.cancelRequest();
        }
    }

}
