/*
 * Shows a single-column list of book themes built by two requests run one after the other.
 * loadLaoyuThemes fetches a featured group and, when it has items, appends a titled entry, an
 * items entry and a second titled entry to the shared themes list; it then calls loadBookThemes
 * whatever the outcome. loadBookThemes appends the regular themes, moves the orderId cursor and
 * posts a handler message, and the overridden onLoadSuccess and onLoadEmpty pass that same list to
 * BookThemeAdapter2. ThemeItemDecoration reads themes by layout position to pick spacing, so list
 * order has to match adapter positions.
 */
package com.welrovex.jdxksuper.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.BookThemeAdapter2;
import com.welrovex.jdxksuper.base.BaseLoadListFragment;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBookThemesData;
import com.welrovex.jdxksuper.net.data.GetLaoyuBookThemeData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;

import java.util.ArrayList;

public class BookThemesFragment extends BaseLoadListFragment implements ScrollableHelper.ScrollableContainer{
    private ArrayList<BookTheme> themes;
    private BookThemeAdapter2 adapter;
    /**
     * Reused for every page; its orderId is the paging cursor, set to 0 in onCreateView and
     * replaced by the response's orderId after each non-empty page.
     */
    private GetBookThemesData themesRequestData;
    /**
     * Kept so that a value passed to setShowTitleRight before onCreateView, while adapter is still
     * null, is applied when the adapter is created.
     */
    private boolean showTitleRight = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_book_index, null);
        initRecyclerView();

        // A span count of 1 lays the themes out as one vertical column.
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 1);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.addItemDecoration(new ThemeItemDecoration());
        recyclerView.setLayoutManager(manager);
        adapter = new BookThemeAdapter2();
        adapter.setVipExpired(showTitleRight);
        recyclerView.setAdapter(adapter);
        refreshLayout.setRefreshEnabled(false);
        refreshLayout.setLoadMoreEnabled(false);
        // themes has to exist before loadLaoyuThemes starts, because both response callbacks
        // append to it.
        themes = new ArrayList<>();
        themesRequestData = new GetBookThemesData();
        themesRequestData.orderId = 0;
        loadLaoyuThemes();
        return rootView;
    }

    @Override
    public void onPageStart() {
        super.onPageStart();
        EventTracker.trackPageView("主题书单",null,null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    private void loadLaoyuThemes(){
        ApiClient.getInstance().getLaoyuBookTheme(new GetLaoyuBookThemeData(), new BaseRequest.BaseResponseListener<GetLaoyuBookThemeData.LaoyuBookThemeResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMsg, BaseResponse<GetLaoyuBookThemeData.LaoyuBookThemeResponse> response) {
                // The featured group is added only on success with at least one item; otherwise
                // the list starts directly with the regular themes.
                if(errorCode == 0 && response.data!=null && response.data.items!=null && response.data.items.size()>0){
                    BookTheme laoyuThemeTitle = new BookTheme();
                    // Type 2 entries carry only a title and the showTitleRight flag; the type 1
                    // entry carries the item list; the closing title below gets the flag set to
                    // false.
                    laoyuThemeTitle.setType(2);
                    laoyuThemeTitle.setTitle(response.data.title);
                    laoyuThemeTitle.setShowTitleRight(true);
                    themes.add(laoyuThemeTitle);
                    BookTheme laoyuTheme = new BookTheme();
                    laoyuTheme.setType(1);
                    laoyuTheme.items = response.data.items;
                    themes.add(laoyuTheme);
                    BookTheme customThemeTitle = new BookTheme();
                    customThemeTitle.setType(2);
                    customThemeTitle.setTitle("主题书单");
                    customThemeTitle.setShowTitleRight(false);
                    themes.add(customThemeTitle);
                }
                // Reached on success, failure and empty results alike, so the regular themes load
                // once the featured request has answered.
                loadBookThemes();
            }
        });
    }

    private void loadBookThemes() {
        ApiClient.getInstance().getBookThemes(themesRequestData, new BaseRequest.BaseResponseListener<GetBookThemesData.GetBookThemesResponseData>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int errorCode, String errorMsg, BaseResponse<GetBookThemesData.GetBookThemesResponseData> response) {
                // Each theme's default show position becomes the index of its first isLatestMarked
                // item, or else the index of its first isNew item; for items [new, plain, marked]
                // it is 2, for [plain, new, new] it is 1.
                if (errorCode == 0 && response.data.themes != null) {
                    for (int i = 0; i < response.data.themes.size(); i++) {
                        BookTheme bookTheme = response.data.themes.get(i);
                        if (bookTheme.items != null) {
                            int length = bookTheme.items.size();
                            for (int j = 0; j < length; j++) {
                                BookBean bean = bookTheme.items.get(j);
                                if (bean.isLatestMarked) {
                                    // break ends the scan, so a marked item overrides an isNew
                                    // index found earlier in the same theme.
                                    bookTheme.setDefaultShowPosition(j);
                                    break;
                                } else if (bean.isNew) {
                                    // Only set while the position is still negative, so later
                                    // isNew items do not replace the first one.
                                    if(bookTheme.getDefaultShowPosition()<0){
                                        bookTheme.setDefaultShowPosition(j);
                                    }
                                }
                            }
                        }
                    }


                    // An empty page appends a fresh BookTheme and posts 105 without advancing
                    // currentPage or the cursor.
                    if (response.data.themes.size() <= 0) {
                        lastPage =currentPage;
                        BookTheme bookTheme = new BookTheme();
                        themes.add(bookTheme);
                        handler.sendEmptyMessage(105);
                    } else {
                        lastPage = currentPage;
                        currentPage++;
                        // The next onLoadMore sends this orderId, continuing after the last page
                        // received.
                        themesRequestData.orderId = response.data.orderId;
                        themes.addAll(response.data.themes);
                        handler.sendEmptyMessage(101);
                    }
                } else {
                    // Any non-zero errorCode posts 102 and leaves themes unchanged.
                    handler.sendEmptyMessage(102);
                }
            }
        });
    }

    /**
     * Works before or after the view exists: the value is stored, and pushed to the adapter only
     * if the adapter has been created.
     */
    public void setShowTitleRight(boolean showTitleRight) {
        this.showTitleRight = showTitleRight;
        if (adapter != null) {
            adapter.setVipExpired(showTitleRight);
        }
    }

    private class ThemeItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildLayoutPosition(view);
            // Positions at or beyond themes.size() get no offsets. Type 1 entries get only a 20dp
            // top gap; all others get 20dp left and right insets plus a top gap.
            if (position < themes.size()) {
                BookTheme bookTheme = themes.get(position);
                if (bookTheme.getType() == 1) {
                    outRect.top = CommonUtils.dp2px(20);
                } else {
                    outRect.left = CommonUtils.dp2px(20);
                    outRect.right = CommonUtils.dp2px(20);
                    if (position == 0) {//第一个主题书单区域，顶部间距10dp
                        outRect.top = CommonUtils.dp2px(10);
                    } else {
                        outRect.top = CommonUtils.dp2px(20);
                    }
                }
            }
        }

    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();
        // Reuses the cursor left by the previous page, so calling it again appends the next page
        // to themes.
        loadBookThemes();
    }

    @Override
    public void onLoadSuccess(Message msg) {
        super.onLoadSuccess(msg);
        adapter.setItems(themes);
    }

    @Override
    public void onLoadEmpty(Message msg) {
        super.onLoadEmpty(msg);
        adapter.setItems(themes);
        // Also updates the adapter's load-more state, which onLoadSuccess does not touch.
        adapter.setLoadMoreState(3, true);
    }

    @Override
    public View getScrollableView() {
        return recyclerView;
    }
}
