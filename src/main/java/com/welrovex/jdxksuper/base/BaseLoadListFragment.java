package com.welrovex.jdxksuper.base;

import android.content.Context;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.c.d;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.global.GlobalHandlers;

/**
 * Base of the pages that load a list (a ListView with id "listview" or a RecyclerView with id
 * "recyclerview" in rootView).
 * <p>
 * A subclass loads data and reports the outcome through handler: 101 = data arrived
 * (onLoadSuccess, then onDataLoaded), 105 = nothing (more) to load (onLoadEmpty, then
 * onDataEmpty), 102 = the load failed, with the text in obj (onLoadFailed, then onError and
 * onLoadLogout). handleLoadMessage sees each of them first. Paging: currentPage is the page to
 * request, a refresh (onRefresh / refreshData, also started by pulling the list down) goes back to
 * page 1 with isRefresh set until the answer is handled; reaching the end of the list calls
 * onLoadMore until 105 arrives.
 * <p>
 * The page-visibility hooks onPageStart, onPageResume, onShow and onVisible are called whenever
 * the page comes into view (resumed, selected in its pager and not hidden), onPageStop when it
 * leaves it; isVisible tells whether it is in view now.
 */
public abstract class BaseLoadListFragment extends BaseFragment implements MessageCallback,
        AbsListView.OnScrollListener {

    public static final int MSG_LOAD_SUCCESS = 101;
    public static final int MSG_LOAD_FAILED = 102;
    public static final int MSG_LOAD_EMPTY = 105;

    private static final String[] REFRESH_HOOKS = {"onRefresh", "refreshData"};

    public final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    /** The hosting activity, set when the fragment is attached. */
    public Context context;
    /** The page's view; subclasses set it in onCreateView. */
    public View rootView;
    public ListView listView;
    public RecyclerView recyclerView;
    /** Wraps the list; pulling it down starts a refresh. */
    public SmartRefreshLayout refreshLayout;

    /** The page to request (1-based); subclasses that page by number count it up. */
    public int currentPage = 1;
    /** The page loaded last, for subclasses that keep it. */
    public int lastPage;
    /** Pages loaded so far, for subclasses that count them; the next request is pageCount + 1. */
    public int pageCount;
    /** True while a refresh is under way; the new data replaces the old. */
    public boolean isRefresh;
    /** True once a load has succeeded, so a later failure can keep what is shown. */
    public boolean loadSucceeded;
    /** Whether the page is selected in its pager (the user-visible hint). */
    public boolean isUserVisible = true;
    /** Whether the page is in view now. */
    public boolean isVisible;

    private boolean isLoading;
    private boolean hasMore = true;
    private boolean recyclerRequested;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = getActivity() != null ? getActivity() : context;
    }

    /** Binds the list, its pull-to-refresh layout and the listeners. */
    protected void initViews() {
        bindViews();
    }

    /** As initViews; subclasses call whichever name they were written with. */
    protected void initListView() {
        bindViews();
    }

    /** As initViews. */
    protected void initList() {
        bindViews();
    }

    /** As initViews, for pages built on a RecyclerView. */
    protected void initRecyclerView() {
        recyclerRequested = true;
        bindViews();
    }

    /** Binds the list and turns pull-to-refresh on. */
    protected void initRefresh() {
        bindViews();
        if (refreshLayout != null) {
            refreshLayout.c(true);
        }
    }

    /** Binds the list and starts the paging state from the first page. */
    protected void initLoadState() {
        bindViews();
        resetPaging();
        isRefresh = false;
        isLoading = false;
    }

    /** As initLoadState. */
    protected void initData() {
        initLoadState();
    }

    private void bindViews() {
        if (rootView == null || refreshLayout != null) {
            return;
        }
        if (listView == null) {
            listView = (ListView) rootView.findViewById(R.id.listview);
        }
        if (recyclerView == null) {
            recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        }
        if (listView == null && recyclerView == null) {
            // The layout has no list: a plain one is added to the page.
            if (recyclerRequested) {
                recyclerView = new RecyclerView(context);
                recyclerView.setId(R.id.recyclerview);
                attachToRoot(recyclerView);
            } else {
                listView = new ListView(context);
                listView.setId(R.id.listview);
                attachToRoot(listView);
            }
        }
        View list = listView != null ? listView : recyclerView;
        if (listView != null) {
            listView.setOnScrollListener(this);
        }
        if (recyclerView != null) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    if (!view.canScrollVertically(1)) {
                        tryLoadMore();
                    }
                }
            });
        }
        wrapInRefreshLayout(list);
    }

    private void attachToRoot(View view) {
        if (!(rootView instanceof ViewGroup)) {
            return;
        }
        ViewGroup root = (ViewGroup) rootView;
        if (root instanceof LinearLayout) {
            root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        } else {
            root.addView(view, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Puts the list in a SmartRefreshLayout at the list's place. Pulling is on when the subclass
     * takes a refresh; a subclass may switch it off.
     */
    private void wrapInRefreshLayout(View list) {
        ViewGroup parent = (ViewGroup) list.getParent();
        refreshLayout = new SmartRefreshLayout(context);
        if (parent != null) {
            int index = parent.indexOfChild(list);
            ViewGroup.LayoutParams params = list.getLayoutParams();
            parent.removeViewAt(index);
            parent.addView(refreshLayout, index, params);
        }
        refreshLayout.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.c(handlesRefresh());
        refreshLayout.a(new d() {
            @Override
            public void a_(j layout) {
                onRefresh();
                refreshData();
            }
        });
    }

    private boolean handlesRefresh() {
        for (Class<?> type = getClass(); type != null && type != BaseLoadListFragment.class; type = type.getSuperclass()) {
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

    private void resetPaging() {
        currentPage = 1;
        lastPage = 0;
        pageCount = 0;
        hasMore = true;
    }

    /** Refresh hook: back to page 1. Subclasses call super first, then load currentPage. */
    protected void onRefresh() {
        resetPaging();
        isRefresh = true;
        isLoading = true;
    }

    /** Refresh hook, as onRefresh. */
    protected void refreshData() {
        resetPaging();
        isRefresh = true;
        isLoading = true;
    }

    /**
     * Moves on to the next page. Subclasses call super first, then load currentPage.
     */
    public void onLoadMore() {
        if (pageCount > 0) {
            currentPage = pageCount + 1;
        }
        isRefresh = false;
        isLoading = true;
    }

    private void tryLoadMore() {
        if (!loadSucceeded || !hasMore || isLoading) {
            return;
        }
        onLoadMore();
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MSG_LOAD_SUCCESS || msg.what == MSG_LOAD_FAILED || msg.what == MSG_LOAD_EMPTY) {
            handleLoadMessage(msg);
        }
    }

    /**
     * Dispatches a load outcome to its hooks, then ends the load (and the refresh animation).
     */
    public void handleLoadMessage(Message msg) {
        switch (msg.what) {
            case MSG_LOAD_SUCCESS:
                onLoadSuccess(msg);
                break;
            case MSG_LOAD_EMPTY:
                onLoadEmpty(msg);
                break;
            case MSG_LOAD_FAILED:
                onLoadFailed(msg);
                break;
            default:
                break;
        }
        isLoading = false;
        isRefresh = false;
        if (refreshLayout != null) {
            refreshLayout.b(0);
        }
    }

    /** Data arrived. */
    public void onLoadSuccess(Message msg) {
        loadSucceeded = true;
        onDataLoaded(msg);
    }

    /** Data arrived (called from onLoadSuccess). */
    public void onDataLoaded(Message msg) {
    }

    /** Nothing (more) to load. */
    public void onLoadEmpty(Message msg) {
        hasMore = false;
        onDataEmpty(msg);
    }

    /** Nothing (more) to load (called from onLoadEmpty). */
    public void onDataEmpty(Message msg) {
    }

    /** The load failed; obj holds the text. */
    public void onLoadFailed(Message msg) {
        onError(msg);
        onLoadLogout(msg);
    }

    /** The load failed (called from onLoadFailed). */
    public void onError(Message msg) {
    }

    /**
     * The load failed (called from onLoadFailed); pages that need a logged-in user check the
     * session here.
     */
    public void onLoadLogout(Message msg) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        onListScrollStateChanged(view, scrollState);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        onListScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        int dataCount = totalItemCount - (listView == null ? 0 : listView.getHeaderViewsCount() + listView.getFooterViewsCount());
        if (dataCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            tryLoadMore();
        }
    }

    /** The list scrolled. */
    public void onListScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    /** The list's scroll state changed. */
    public void onListScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isUserVisible = isVisibleToUser;
        if (isResumed()) {
            if (isVisibleToUser) {
                showPage();
            } else {
                hidePage();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isUserVisible && !isHidden()) {
            showPage();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        hidePage();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (hidden) {
            hidePage();
        } else if (isResumed() && isUserVisible) {
            showPage();
        }
    }

    private void showPage() {
        if (isVisible) {
            return;
        }
        isVisible = true;
        onPageStart();
        onPageResume();
        onShow();
        onVisible();
    }

    private void hidePage() {
        if (!isVisible) {
            return;
        }
        isVisible = false;
        onPageStop();
    }

    /** The page came into view. */
    public void onPageStart() {
    }

    /** The page came into view (called after onPageStart). */
    public void onPageResume() {
    }

    /** The page came into view (called after onPageResume). */
    public void onShow() {
    }

    /** The page came into view (called after onShow). */
    public void onVisible() {
    }

    /** The page left the view. */
    public void onPageStop() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }
}
