/*
 * Card that shows one book theme as a horizontal list of books over a background image, with a
 * small custom scrollbar underneath. initView wires a horizontal ScrollSpeedLinearLayoutManager, a
 * spacing decoration and an AlbumBooksAdapter, and every scroll recomputes the scrollbar thumb.
 * The click handler, decoration and scrollbar all read the theme that bindTheme stores. A one-time
 * intro scroll, gated by a per-uid preference flag, sweeps to the end and back. Music state
 * changes are listened to only while the view is attached.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.AlbumBooksAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.common.CropTransformation;
import com.welrovex.jdxksuper.common.MusicStateListener;
import com.welrovex.jdxksuper.manager.ScrollSpeedLinearLayoutManager;
import com.welrovex.jdxksuper.manager.ThemeManager;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.PreferenceHelper;
import com.bumptech.glide.Glide;

public class BookThemeItemView extends FrameLayout {

    private BetterRecyclerView recyclerView;
    private ImageView bgImage;
    private TextView updateBadge;
    private AlbumBooksAdapter adapter;
    private FrameLayout scrollbarContainer;
    private View scrollbar;

    private boolean vipExpired = false;

    private BookTheme theme;
    private boolean home = false;
    /**
     * Cached result of the intro check: null until shouldPlayAnimation first reads the preference,
     * then reused. It is set to false once playAnimationIfNeeded has scheduled the sweep, so the
     * sweep runs at most once per view.
     */
    private Boolean animShown;

    private MusicStateListener musicListener;

    public BookThemeItemView(Context context) {
        this(context, null);
    }

    public BookThemeItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BookThemeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        View root = LayoutInflater.from(getContext()).inflate(R.layout.view_book_album, this, true);

        recyclerView = (BetterRecyclerView)root.findViewById(R.id.vba_recycler_view);
        bgImage = (ImageView)root.findViewById(R.id.vba_iv_bg);
        scrollbar = root.findViewById(R.id.vba_scrollbar);
        updateBadge = (TextView)root.findViewById(R.id.vba_tv_has_update);
        scrollbarContainer = (FrameLayout)root.findViewById(R.id.vba_fl_scrollbar);

        RoundCornerDrawable bg = new RoundCornerDrawable(Color.parseColor("#1a000000"));
        RoundCornerDrawable front = new RoundCornerDrawable(Color.parseColor("#33000000"));
        scrollbarContainer.setBackground(bg);
        scrollbar.setBackground(front);

        LinearLayoutManager linearLayoutManager = new ScrollSpeedLinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.addItemDecoration(new ItemSpacingDecoration());
        recyclerView.setLayoutManager(linearLayoutManager);
        // Clicks are forwarded with the theme field as it is at click time, so they follow
        // whatever theme was bound last; home-screen instances also send a tracking event.
        adapter = new AlbumBooksAdapter(new AlbumBooksAdapter.OnBookClickListener() {
            @Override
            public void onItemClick(int position) {
                ThemeManager.getInstance().handleBookClick(theme, position);
                if(home){
                    // 埋点
                    EventTracker.trackHomeBookClick(false,true);
                }
            }
        });
        // home and vipExpired still hold their defaults here because the constructor runs
        // initView; setHome and setVipExpired push later values to the adapter.
        adapter.setTrackEnabled(home);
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
                updateScrollbar();
            }
        });

        // Kept in a field so the same instance is registered on attach and removed on detach; any
        // music state change rebinds all items.
        musicListener = new MusicStateListener() {
            @Override
            public void onStateChanged() {
                super.onStateChanged();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }

        };
    }

    /**
     * Writes false under uid + "_book_anima" in the "last_login" store, the same key
     * shouldPlayAnimation reads with a default of true, so the sweep is not offered again for that
     * uid.
     */
    private void markAnimationShown() {
        long uid = PreferenceHelper.getInstance().getLong("last_login","uid",-1L);
        PreferenceHelper.getInstance().putBoolean("last_login",uid + "_book_anima",false);
    }

    /**
     * Hides the track when the theme has no items, then sizes and places the thumb in proportion
     * to the list. If maxWidth is 216 px, with extent 300, range 900 and offset 300, the thumb is
     * 72 px wide starting at 72 px. Integer division truncates, and a zero range, as before the
     * first layout, leaves the thumb where it is.
     */
    private void updateScrollbar() {
        if(theme != null && theme.items != null && theme.items.size() > 0){
            scrollbarContainer.setVisibility(View.VISIBLE);
        }else{
            scrollbarContainer.setVisibility(View.INVISIBLE);
        }

        int maxWidth = CommonUtils.dp2px(72);

        int offset = recyclerView.computeHorizontalScrollOffset();
        int extend = recyclerView.computeHorizontalScrollExtent();
        int range = recyclerView.computeHorizontalScrollRange();

        if (range == 0) {
            return;
        }

        int length = extend * maxWidth / range;
        offset = offset * maxWidth / range;

        scrollbar.layout(offset, scrollbar.getTop(), offset + length, scrollbar.getBottom());
    }

    /**
     * Adds 15 dp before the first item, 10 dp before every other item and 15 dp after the last. A
     * single item gets only the leading 15 dp. It reads theme.items, so it depends on a bound
     * theme.
     */
    private class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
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

    /**
     * Intro sweep: 100 ms after the call the list smooth-scrolls toward the end and the flag is
     * cleared. About 1100 ms later it scrolls back to the theme's default position, with negative
     * defaults clamped to 0.
     */
    private void scheduleScroll() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(adapter.getItemCount());
                markAnimationShown();
            }
        }, 100);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(theme.getDefaultShowPosition() < 0 ? 0 : theme.getDefaultShowPosition());
            }
        }, 100 + 1100L);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity)getContext()).setMusicStateListenerListener(musicListener);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (getContext() instanceof BaseActivity) {
            ((BaseActivity)getContext()).removeMusicStateListenerListener(musicListener);
        }
    }

    /**
     * Schedules the sweep only when the stored flag, default true, says it has not been shown for
     * this uid.
     */
    public void playAnimationIfNeeded() {
        if (shouldPlayAnimation()) {
            scheduleScroll();
            animShown = false;
        }
    }

    public boolean shouldPlayAnimation() {
        if(animShown != null){
            return animShown.booleanValue();
        }
        long uid = PreferenceHelper.getInstance().getLong("last_login","uid",-1L);
        animShown = PreferenceHelper.getInstance().getBoolean("last_login",uid + "_book_anima",true);
        return animShown;
    }

    private void scrollToPosition(int targetIndex) {
        recyclerView.scrollToPosition(targetIndex);
    }

    public void setTheme(BookTheme theme) {
        bindTheme(theme, false);
    }

    /**
     * Re-binding the same theme instance only refreshes the adapter. Otherwise the list jumps to
     * the default position at once, unless this is a user-driven bind with the intro still
     * pending, in which case it is not moved here. Items go to the adapter, and the scrollbar is
     * refreshed 300 ms later, after the list has had time to lay out. The background loads through
     * Glide with a light grey placeholder.
     */
    public void bindTheme(BookTheme theme, boolean byUser) {
        updateBadge.setVisibility(GONE);
        if (this.theme == theme && adapter != null) {
            adapter.notifyDataSetChanged();
            return;
        }

        if(!byUser || !shouldPlayAnimation()){
            // 滚到默认选中的item位置
            scrollToPosition(theme.getDefaultShowPosition());
        }
        this.theme = theme;

        if(theme.items != null){
            adapter.setBooks(theme.items);

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    updateScrollbar();
                }
            }, 300);
        }

        Glide.with(getContext())
                .load(theme.backgroundUrl)
                .transform(new CropTransformation())
                .placeholder(new ColorDrawable(Color.parseColor("#F3F5F7")))
                .into(bgImage);
    }

    public void setVipExpired(boolean expired) {
        vipExpired = expired;
        if (adapter != null) {
            adapter.setBuyEnabled(vipExpired);
        }
    }

    public void setHome(boolean home) {
        this.home = home;
        if(adapter != null){
            adapter.setTrackEnabled(this.home);
        }
    }
}
