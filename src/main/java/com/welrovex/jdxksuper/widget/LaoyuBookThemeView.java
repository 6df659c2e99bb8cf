/*
 * Shows a horizontally scrolling row of books, each drawn by a LaoyuBookThemeItemView. The
 * constructors install a 20dp spacing decoration, a horizontal LinearLayoutManager and one
 * BookAdapter. setBooks later copies the list into this view, records whether prices are shown,
 * hands the list to the adapter and redraws everything. At bind time each item view gets its
 * BookBean and the current showPrice flag. A tap opens the book detail screen for that book's id
 * and then reports the click to Sensors analytics.
 */
package com.welrovex.jdxksuper.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;

public class LaoyuBookThemeView extends RecyclerView
{
    /**
     * Read by the adapter on every bind, so it must be set before notifyDataSetChanged for new
     * rows to pick it up.
     */
    private boolean          showPrice;

    /**
     * This view's own copy of the last list given to setBooks; it is cleared and refilled on each
     * call and is never null.
     */
    private ArrayList<BookBean> books   = new ArrayList<>();

    /** Adds 20dp spacing after every item and before the first one. */
    private class SpaceItemDecoration extends ItemDecoration
    {
        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                @NonNull State state)
        {
            super.getItemOffsets(outRect, view, parent, state);
            // Only adapter position 0 gets a left inset, so the row starts 20dp from the edge
            // while the gaps between items come from the right insets alone.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = CommonUtils.dp2px(20);
            }
            outRect.right = CommonUtils.dp2px(20);
        }
    }

    public LaoyuBookThemeView(Context context)
    {
        this(context, null);
    }

    public LaoyuBookThemeView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public LaoyuBookThemeView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        addItemDecoration(new SpaceItemDecoration());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL,
                false);
        setLayoutManager(layoutManager);
        // The adapter is created once here and reused by every later setBooks call.
        adapter = new BookAdapter();
        setAdapter(adapter);
    }

    private BookAdapter adapter;

    /**
     * Replaces the shown books and the price flag in one call; a null list leaves this view's copy
     * empty.
     */
    public void setBooks(ArrayList<BookBean> books, boolean showPrice)
    {
        this.books.clear();
        if (books != null) {
            this.books.addAll(books);
        }
        this.showPrice = showPrice;

        adapter.setItems(books);
        // A full refresh rebinds every visible item, so a changed showPrice flag also reaches rows
        // whose book did not change.
        adapter.notifyDataSetChanged();
    }

    private class BookAdapter extends BaseRecyclerAdapter<BookBean>
    {
        public BookAdapter()
        {
            super(0);
        }

        @Override
        protected ViewHolder onCreateItemViewHolder(ViewGroup viewGroup, int i)
        {
            LaoyuBookThemeItemView view = new LaoyuBookThemeItemView(viewGroup.getContext());
            BookItemViewHolder h = new BookItemViewHolder(view);
            return h;
        }

        @Override
        protected void onBindItemViewHolder(ViewHolder holder, final int position)
        {
            if (holder instanceof BookItemViewHolder) {
                BookItemViewHolder bookItemViewHolder = (BookItemViewHolder)holder;
                // showPrice is read from the outer view at bind time, not stored per item.
                bookItemViewHolder.bookItemView.bindBook(getItem(position), showPrice);
                bookItemViewHolder.bookItemView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v)
                    {
                        // The book is looked up again by the position captured when this holder
                        // was bound.
                        BookDetailV2Activity.actionToBookDetailActivity(v.getContext(), getItem(position).id);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        }
    }

    private class BookItemViewHolder extends ViewHolder
    {
        private LaoyuBookThemeItemView bookItemView;

        /**
         * Keeps the item view typed so onBindItemViewHolder can call bindBook without casting
         * itemView.
         */
        public BookItemViewHolder(LaoyuBookThemeItemView itemView)
        {
            super(itemView);
            bookItemView = itemView;
        }
    }

}
