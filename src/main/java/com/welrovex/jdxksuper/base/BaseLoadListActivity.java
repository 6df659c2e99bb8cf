package com.welrovex.jdxksuper.base;

import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.d;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;
import com.welrovex.jdxksuper.widget.LoadMoreView;

/**
 * Base of the screens built around one paged ListView (id "listview").
 * <p>
 * A subclass loads a page and reports the outcome through mHandler: 1001 = a page arrived
 * (onLoadSuccess), 1002 = the load failed, with the text in obj (onLoadFailed), 1005 = no more
 * data (the list is complete). onDataDone follows 1001 and 1005: the data is there. Paging: curPage is the page to
 * request; a subclass counts nextPage up after each page with items, onLoadMore moves curPage to
 * nextPage, and a refresh starts again from page 1 with isReFresh set until the answer is handled.
 * <p>
 * initListView() binds the list and, when isRefreshEnabled() and the subclass handles a refresh,
 * puts it in a pull-to-refresh layout. setLoadingView() adds the load-more footer: scrolling to it
 * loads the next page, and after a failure tapping it retries.
 */
public abstract class BaseLoadListActivity extends BaseActivity implements MessageCallback,
        AbsListView.OnScrollListener, LoadMoreView.OnLoadMoreClickListener {

    public static final int MSG_LOAD_SUCCESS = 1001;
    public static final int MSG_LOAD_FAILED = 1002;
    public static final int MSG_LOAD_DONE = 1005;

    /**
     * The names under which the subclasses take a refresh; each overrides one of them.
     */
    private static final String[] REFRESH_HOOKS = {"onRefresh", "refresh", "reload", "reloadData", "refreshData", "onReload"};

    public final GlobalHandlers.ActivityHandler mHandler = new GlobalHandlers.ActivityHandler(this);
    public ListView listView;
    /** The page to request now (1-based). */
    public int curPage = 1;
    /** The page that follows the last one loaded; subclasses count it up. */
    public int nextPage = 1;
    /** True while a refresh (page 1 again) is under way; the new page replaces the list. */
    public boolean isReFresh;

    private SmartRefreshLayout refreshLayout;
    private LoadMoreView loadMoreView;
    private boolean isLoading;
    private boolean hasMore = true;
    private boolean loadedOnce;

    /**
     * Binds the list of the layout (a ListView with id "listview"; a plain one is added to the
     * screen when the layout has none) and listens to its scrolling.
     */
    protected void initListView() {
        listView = (ListView) findViewById(R.id.listview);
        if (listView == null) {
            listView = new ListView(this);
            listView.setId(R.id.listview);
            attachToContent(listView);
        }
        listView.setOnScrollListener(this);
        if (isRefreshEnabled() && handlesRefresh()) {
            wrapInRefreshLayout();
        }
    }

    /**
     * Adds the load-more footer to the list. It shows loading until the first answer.
     */
    protected void setLoadingView() {
        if (listView == null || loadMoreView != null) {
            return;
        }
        loadMoreView = new LoadMoreView(this, null);
        loadMoreView.setLoadMoreClickListener(this);
        listView.addFooterView(loadMoreView, null, false);
    }

    /**
     * Pull-to-refresh is on unless a subclass turns it off.
     */
    protected boolean isRefreshEnabled() {
        return true;
    }

    private void attachToContent(View view) {
        ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
        ViewGroup root = content.getChildCount() > 0 && content.getChildAt(0) instanceof ViewGroup
                ? (ViewGroup) content.getChildAt(0) : content;
        if (root instanceof LinearLayout) {
            root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            // Behind the views the layout already has (titles, empty views).
            root.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Puts the list in a SmartRefreshLayout at the list's place in its parent.
     */
    private void wrapInRefreshLayout() {
        ViewGroup parent = (ViewGroup) listView.getParent();
        if (parent == null || parent instanceof SmartRefreshLayout) {
            return;
        }
        int index = parent.indexOfChild(listView);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        parent.removeViewAt(index);
        refreshLayout = new SmartRefreshLayout(this);
        refreshLayout.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        parent.addView(refreshLayout, index, params);
        refreshLayout.c(true);
        refreshLayout.a(new d() {
            @Override
            public void a_(j layout) {
                dispatchRefresh();
            }
        });
    }

    /**
     * Whether the subclass overrides one of the refresh hooks; without one a pull would start a
     * refresh that nothing answers.
     */
    private boolean handlesRefresh() {
        for (Class<?> type = getClass(); type != null && type != BaseLoadListActivity.class; type = type.getSuperclass()) {
            for (String hook : REFRESH_HOOKS) {
                try {
                    type.getDeclaredMethod(hook);
                    return true;
                } catch (NoSuchMethodException e) {
                    // not declared at this level
                }
            }
        }
        return false;
    }

    /**
     * Starts a refresh through every refresh hook; the subclass's override sends the request.
     */
    private void dispatchRefresh() {
        onRefresh();
        refresh();
        reload();
        reloadData();
        refreshData();
        onReload();
    }

    private void startRefresh() {
        curPage = 1;
        nextPage = 1;
        isReFresh = true;
        hasMore = true;
        isLoading = true;
        if (loadMoreView != null) {
            loadMoreView.setState(LoadMoreView.STATE_LOADING);
        }
    }

    /** Refresh hook: back to page 1. Subclasses call super first, then load curPage. */
    protected void onRefresh() {
        startRefresh();
    }

    /** Refresh hook, as onRefresh. */
    protected void refresh() {
        startRefresh();
    }

    /** Refresh hook, as onRefresh. */
    protected void reload() {
        startRefresh();
    }

    /** Refresh hook, as onRefresh. */
    protected void reloadData() {
        startRefresh();
    }

    /** Refresh hook, as onRefresh. */
    protected void refreshData() {
        startRefresh();
    }

    /** Refresh hook, as onRefresh. */
    protected void onReload() {
        startRefresh();
    }

    /**
     * Moves on to the next page. Subclasses call super first, then load curPage.
     */
    public void onLoadMore() {
        curPage = nextPage;
        isReFresh = nextPage == 1;
        isLoading = true;
        if (loadMoreView != null) {
            loadMoreView.setState(LoadMoreView.STATE_LOADING);
        }
    }

    @Override
    public void onLoadMoreClick(View view) {
        if (!isLoading) {
            onLoadMore();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                loadedOnce = true;
                onLoadSuccess(msg);
                onDataDone(msg);
                finishLoading();
                break;
            case MSG_LOAD_FAILED:
                onLoadFailed(msg);
                finishLoading();
                break;
            case MSG_LOAD_DONE:
                loadedOnce = true;
                hasMore = false;
                if (loadMoreView != null) {
                    loadMoreView.setState(LoadMoreView.STATE_END);
                }
                onDataDone(msg);
                finishLoading();
                break;
            default:
                break;
        }
    }

    private void finishLoading() {
        isLoading = false;
        isReFresh = false;
        if (refreshLayout != null) {
            refreshLayout.b(0);
        }
    }

    /**
     * A page arrived; subclasses add it to their adapter (replacing the list when isReFresh).
     */
    public void onLoadSuccess(Message msg) {
    }

    /**
     * The load failed: the text in obj is shown, and the footer offers a retry.
     */
    public void onLoadFailed(Message msg) {
        if (msg.obj instanceof String && EmptyUtils.isNotEmpty((String) msg.obj)) {
            T.showShort(this, (String) msg.obj);
        }
        if (loadMoreView != null) {
            loadMoreView.setState(loadedOnce ? LoadMoreView.STATE_FAIL : LoadMoreView.STATE_END);
        }
    }

    /**
     * Called after a load that brought data (a page, or the end of the data); not after a failure.
     */
    public void onDataDone(Message msg) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        dispatchListViewOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    /**
     * The list scrolled; when the footer comes into view and more pages may follow, the next page
     * is loaded. Subclasses call super and add their own scroll effects.
     */
    public synchronized void dispatchListViewOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                                      int totalItemCount) {
        if (loadMoreView == null || !loadedOnce || !hasMore || isLoading) {
            return;
        }
        ListView list = listView;
        int dataCount = totalItemCount - (list == null ? 0 : list.getHeaderViewsCount() + list.getFooterViewsCount());
        if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            onLoadMore();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
    }
}
