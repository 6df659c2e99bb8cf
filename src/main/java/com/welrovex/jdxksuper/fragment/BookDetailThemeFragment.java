/*
 * Shows a theme's items in a horizontal list with a hand-drawn scrollbar under it. onViewCreated
 * reads the theme and the expired flag, styles the track and thumb, sets up the adapter and feeds
 * it the theme's items. tryLazyLoad works out where the thumb sits from the list's scroll
 * measurements. It runs on every scroll and once 300 ms after setup. ThemeItemDecoration adds the
 * outer margins at the ends and the gaps between items.
 */
package com.welrovex.jdxksuper.fragment;

import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxkcompoents.widget.scrollablelayoutlib.ScrollableHelper;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.AlbumBooksAdapter;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.manager.ScrollSpeedLinearLayoutManager;
import com.welrovex.jdxksuper.manager.ThemeManager;
import com.welrovex.jdxksuper.widget.BetterRecyclerView;

public class BookDetailThemeFragment extends BaseFragment implements ScrollableHelper.ScrollableContainer {
    private BookTheme theme;
    private BetterRecyclerView recyclerView;
    private FrameLayout scrollbarContainer;
    private View scrollbar;
    private AlbumBooksAdapter adapter;

    /**
     * Both values travel in the arguments bundle; the theme must be Serializable to fit in it.
     */
    public static BookDetailThemeFragment newInstance(BookTheme theme, boolean vipExpired) {
        Bundle args = new Bundle();
        args.putSerializable("theme", theme);
        args.putBoolean("vipExpired", vipExpired);
        BookDetailThemeFragment fragment = new BookDetailThemeFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private boolean vipExpired = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_book_detail_theme, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        theme = (BookTheme) getArguments().getSerializable("theme");
        vipExpired = getArguments().getBoolean("vipExpired");
        recyclerView = view.findViewById(R.id.vba_recycler_view);
        scrollbar = view.findViewById(R.id.vba_scrollbar);
        scrollbarContainer = view.findViewById(R.id.vba_fl_scrollbar);
        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#1a000000"));
        RoundCornerDrawable drawable1 = new RoundCornerDrawable(Color.parseColor("#0099ff"));
        scrollbarContainer.setBackground(drawable);
        scrollbar.setBackground(drawable1);
        LinearLayoutManager layoutManager = new ScrollSpeedLinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(new ThemeItemDecoration());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new AlbumBooksAdapter(new AlbumBooksAdapter.OnBookClickListener() {
            @Override
            public void onItemClick(int position) {
                ThemeManager.getInstance().openThemeItem(theme, position);
            }
        });
        adapter.setTrackEnabled(false);
        adapter.setUseRoundBackground(true);
        // The buy option follows the expired flag, so it is offered only when vipExpired is true.
        adapter.setBuyEnabled(vipExpired);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                tryLazyLoad();
            }
        });
        adapter.setBooks(theme.items);
        // The delay lets the first layout happen; before it the scroll range is 0 and tryLazyLoad
        // returns without placing the thumb.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                tryLazyLoad();
            }
        }, 300);
    }


    private void tryLazyLoad() {
        // INVISIBLE rather than GONE keeps the track's space reserved when there are no items.
        if (theme != null && theme.items != null && theme.items.size() > 0) {
            scrollbarContainer.setVisibility(View.VISIBLE);
        } else {
            scrollbarContainer.setVisibility(View.INVISIBLE);
        }
        int scrollbarWidth = CommonUtils.dp2px(72);
        int scrollRange = recyclerView.computeHorizontalScrollRange();
        if (scrollRange == 0) {
            return;
        }
        int scrollExtend = recyclerView.computeHorizontalScrollExtent();
        int scrollOffset = recyclerView.computeHorizontalScrollOffset();

        // The 72 dp track is scaled by the visible share and by the offset. For a 216 px track
        // with range 3000, extent 1000 and offset 500, the thumb is 72 px long and starts at 36
        // px. Integer division rounds both values down.
        int scrollbarLength = scrollbarWidth * scrollExtend / scrollRange;
        int scrollbarStart = scrollbarWidth * scrollOffset / scrollRange;
        // The thumb is positioned with layout() directly and keeps its current top and bottom, so
        // only its horizontal span changes.
        scrollbar.layout(scrollbarStart, scrollbar.getTop(), scrollbarStart + scrollbarLength, scrollbar.getBottom());
    }

    @Override
    public void onMetaChanged() {
        super.onMetaChanged();
        // Can be called before onViewCreated, when there is no adapter yet, so it is checked for
        // null.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View getScrollableView() {
        return null;
    }

    /**
     * The first item gets a 15 dp left margin, the last item a 10 dp left and 15 dp right margin,
     * and every other item a 10 dp left gap. With a single item only the first-item rule applies,
     * so that item gets no right margin.
     */
    private class ThemeItemDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildLayoutPosition(view);
            if (position == 0) {
                outRect.left = CommonUtils.dp2px(15);
            } else if (position == theme.items.size() - 1) {
                outRect.left = CommonUtils.dp2px(10);
                outRect.right = CommonUtils.dp2px(15);
            } else {
                outRect.left = CommonUtils.dp2px(10);
            }
        }
    }
}
