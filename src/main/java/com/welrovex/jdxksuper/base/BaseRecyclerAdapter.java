/*
 * Base RecyclerView adapter that keeps a list of data items and, depending on the mode given at
 * construction, adds a header row before them, a load-more footer after them, or both.
 * getItemCount, getItemViewType and toDataPosition together translate between adapter positions,
 * which count those extra rows, and data positions into items. Subclasses supply only the data
 * rows through onCreateItemViewHolder and onBindItemViewHolder. The header comes from an
 * ExtraViewCallback, and the footer is a LoadMoreView whose look follows loadMoreState. Clicks on
 * data rows go through two shared listeners to the optional callbacks, and grid and staggered
 * layouts stretch the extra rows across the full width.
 */
package com.welrovex.jdxksuper.base;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.widget.LoadMoreView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView.Adapter基类
 * 支持头部视图和底部加载更多
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter {

    /**
     * The mode decides how many extra rows surround the data: TOP puts a header at adapter
     * position 0, BOTTOM puts a footer at the last position, and TOP_BOTTOM does both, so
     * getItemCount adds 0, 1, 1 or 2 to the data size.
     */
    public static final int LOAD_MORE_NONE = 0;     //无头部无底部
    public static final int LOAD_MORE_TOP = 1;      //带头部
    public static final int LOAD_MORE_BOTTOM = 2;   //带底部加载更多
    public static final int LOAD_MORE_TOP_BOTTOM = 3;   //头部和底部都有

    /**
     * These values are passed unchanged to the footer's LoadMoreView.setState when the footer is
     * bound, so they must match the states LoadMoreView understands.
     */
    public static final int STATE_NORMAL = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_NO_MORE = 3;

    /**
     * onCreateViewHolder and onBindViewHolder test for the header and footer types first. Any
     * other value, including view types a subclass returns, goes to the abstract item methods.
     */
    public static final int ITEM_TYPE_HEADER = -1;
    public static final int ITEM_TYPE_FOOTER = -2;
    public static final int ITEM_TYPE_NORMAL = 0;

    public int loadMoreMode;
    protected int loadMoreState;
    /**
     * Indexes into this list are data positions. When a header is present, adapter positions are
     * one higher, and toDataPosition converts between the two.
     */
    protected List<T> items = new ArrayList<>();

    public BaseRecyclerAdapter(int mode) {
        loadMoreMode = mode;
        loadMoreState = STATE_NORMAL;
        // The listeners are built once here and shared by every data row view, so all click wiring
        // exists before any holder is created.
        initListeners();
    }

    private ItemClickListener itemClickListener;
    private ItemLongClickListener itemLongClickListener;

    /**
     * Both listeners read the callback fields at click time rather than capturing them, so
     * callbacks set after holders were created still receive events.
     */
    private void initListeners() {
        itemClickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, long itemId) {
                if (onItemClickCallback != null) {
                    onItemClickCallback.onItemClick(position, itemId);
                }
            }
        };

        itemLongClickListener = new ItemLongClickListener() {
            @Override
            public boolean onItemLongClick(int position, long itemId) {
                // Returning true consumes the long press only when a callback is registered;
                // otherwise false lets the view handle it normally.
                if (onItemLongClickCallback != null) {
                    onItemLongClickCallback.onItemLongClick(position, itemId);
                    return true;
                }
                return false;
            }
        };
    }

    /**
     * 加载更多按钮事件
     */
    private LoadMoreView.OnLoadMoreClickListener loadMoreView;

    public interface OnItemClickCallback {
        void onItemClick(int position, long itemId);
    }

    public interface OnItemLongClickCallback {
        void onItemLongClick(int position, long itemId);
    }

    private OnItemClickCallback onItemClickCallback;
    private OnItemLongClickCallback onItemLongClickCallback;

    public interface ExtraViewCallback {
        RecyclerView.ViewHolder createExtraViewHolder(ViewGroup parent);
        void bindExtraViewHolder(RecyclerView.ViewHolder holder, int position);
    }

    /**
     * Required whenever the mode includes a header; it both creates the header holder and binds it
     * with the header's adapter position.
     */
    private ExtraViewCallback extraViewCallback;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case ITEM_TYPE_FOOTER:
                LoadMoreViewHolder holder = new LoadMoreViewHolder(View.inflate(parent.getContext(), R.layout.loadmore_foot, null));
                // The load-more click listener is attached only when a footer holder is created,
                // so it must be set before the footer first appears; setting it later does not
                // reach an existing footer holder.
                if (loadMoreView != null) {
                    holder.loadMoreView.setLoadMoreClickListener(loadMoreView);
                }
                return holder;
            case ITEM_TYPE_HEADER:
                if (extraViewCallback == null) {
                    // A header-type row without a callback fails immediately at creation instead
                    // of returning a null holder.
                    throw new IllegalArgumentException("you have to impl the interface when using this viewType");
                }
                return extraViewCallback.createExtraViewHolder(parent);
            default:
                RecyclerView.ViewHolder viewHolder = onCreateItemViewHolder(parent, viewType);
                // Only data rows get click handling. The holder is stored as the view's tag
                // because the shared listeners find the holder again through getTag, and a null
                // holder is returned as is without listeners.
                if (viewHolder != null) {
                    viewHolder.itemView.setTag(viewHolder);
                    viewHolder.itemView.setOnLongClickListener(itemLongClickListener);
                    viewHolder.itemView.setOnClickListener(itemClickListener);
                }
                return viewHolder;
        }
    }

    /**
     * Let subClasses implement it instead of onCreateViewHolder
     * @param viewType itemType
     * @return new ViewHolder entity
     */
    protected abstract RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType);
    protected abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    /**
     * Reports the holder's adapter position, which counts the header row, so callers should pass
     * it to getItem, which converts it, rather than indexing items directly.
     */
    public static abstract class ItemClickListener implements View.OnClickListener {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            RecyclerView.ViewHolder vH = (RecyclerView.ViewHolder) v.getTag();
            if (vH != null) {
                onItemClick(vH.getAdapterPosition(), vH.getItemId());
            }
            // The analytics tracking call runs on every click, even when the view carries no
            // holder tag and no item callback fires.
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }

        /**
         * 列表子项点击事件
         * @param position 点击的索引
         * @param itemId 对应数据实体的id
         */
        public abstract void onItemClick(int position, long itemId);
    }

    public static abstract class ItemLongClickListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(View v) {
            // Relies on the tag set in onCreateViewHolder; the result of onItemLongClick decides
            // whether the long press is consumed.
            RecyclerView.ViewHolder vH = (RecyclerView.ViewHolder) v.getTag();
            return onItemLongClick(vH.getAdapterPosition(), vH.getItemId());
        }

        /**
         * 列表子项长按事件
         * @param position 长按的索引
         * @param itemId 对应数据实体的id
         */
        public abstract boolean onItemLongClick(int position, long itemId);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case ITEM_TYPE_FOOTER:
                LoadMoreView loadMoreView = ((LoadMoreViewHolder) holder).loadMoreView;
                // The footer simply mirrors loadMoreState; an unknown state leaves the view's
                // current state untouched.
                switch (loadMoreState) {
                    case STATE_NORMAL:
                        loadMoreView.setState(STATE_NORMAL);
                        break;
                    case STATE_LOADING:
                        loadMoreView.setState(STATE_LOADING);
                        break;
                    case STATE_NO_MORE:
                        loadMoreView.setState(STATE_NO_MORE);
                        break;
                    default:
                        break;
                }
                break;
            case ITEM_TYPE_HEADER:
                if (extraViewCallback != null) {
                    // The header is bound with its adapter position, which is 0 in both header
                    // modes.
                    extraViewCallback.bindExtraViewHolder(holder, position);
                }
                break;
            default:
                // Data rows are bound with their data position: in a header mode, adapter position
                // 3 becomes items index 2.
                onBindItemViewHolder(holder, toDataPosition(position));
                break;
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read once here, so it must be set on the RecyclerView before this
        // adapter is attached or no span lookup is installed.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer take the whole row. With a span count of 3 they use 3
                    // spans, while data rows get whatever getSpanSize2 returns.
                    return ((BaseRecyclerAdapter.this.getItemViewType(position) == ITEM_TYPE_HEADER) || (BaseRecyclerAdapter.this.getItemViewType(position) == ITEM_TYPE_FOOTER))
                            ? gridLayoutManager.getSpanCount() : getSpanSize2(gridLayoutManager, position);
                }
            });
        }
    }

    /**
     * A hook that subclasses can override to give data rows in a GridLayoutManager a different
     * width; by default each data row takes one span.
     */
    public int getSpanSize2(GridLayoutManager gridLayoutManager, int position) {
        return 1;
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        // Applies only to StaggeredGridLayoutManager, where full-span is set per view as it
        // attaches rather than through a lookup.
        if (lp != null && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
            if (loadMoreMode == LOAD_MORE_TOP) {
                p.setFullSpan(holder.getLayoutPosition() == 0);
            } else if (loadMoreMode == LOAD_MORE_BOTTOM) {
                // In BOTTOM mode the footer sits at index items.size(). For example, 4 items give
                // a count of 5 and a footer at position 4.
                p.setFullSpan(holder.getLayoutPosition() == items.size());
            } else if (loadMoreMode == LOAD_MORE_TOP_BOTTOM) {
                // In TOP_BOTTOM mode the header is at 0 and the footer at items.size() + 1, for
                // example position 5 for 4 items.
                if (holder.getLayoutPosition() == 0 || holder.getLayoutPosition() == (items.size() + 1)) {
                    p.setFullSpan(true);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header check comes first, so in TOP_BOTTOM mode with no data the count is 2,
        // position 0 is the header and position 1 the footer. In BOTTOM mode with no data,
        // position 0 is the footer.
        if (position == 0 && (loadMoreMode == LOAD_MORE_TOP || loadMoreMode == LOAD_MORE_TOP_BOTTOM)) {
            return ITEM_TYPE_HEADER;
        }
        if ((position + 1) == getItemCount() && (loadMoreMode == LOAD_MORE_BOTTOM || loadMoreMode == LOAD_MORE_TOP_BOTTOM)) {
            return ITEM_TYPE_FOOTER;
        }
        return ITEM_TYPE_NORMAL;
    }

    /**
     * Subtracts one only when a header occupies position 0. In TOP mode, adapter position 1 maps
     * to index 0, and adapter position 0 maps to -1.
     */
    private int toDataPosition(int position) {
        if (loadMoreMode == LOAD_MORE_TOP || loadMoreMode == LOAD_MORE_TOP_BOTTOM) {
            position--;
        }
        return position;
    }

    @Override
    public int getItemCount() {
        // For example, 5 items give a count of 5 in NONE mode, 6 in TOP or BOTTOM mode and 7 in
        // TOP_BOTTOM mode.
        if (loadMoreMode == LOAD_MORE_BOTTOM || loadMoreMode == LOAD_MORE_TOP) {
            return items.size() + 1;
        } else if (loadMoreMode == LOAD_MORE_TOP_BOTTOM) {
            return items.size() + 2;
        }
        return items.size();
    }

    /**
     * get data count
     * @return size of List<T>
     */
    public int getDataCount() {
        return items.size();
    }

    /**
     * get all data
     * @return List<T>
     */
    public final List<T> getItems() {
        // Returns the backing list itself, so changes made through it skip the notify calls that
        // addItems and clearItems make.
        return items;
    }

    /**
     * add more data
     * @param items List<T>
     */
    public final void addItems(List<T> items) {
        if (EmptyUtils.isNotEmpty(items)) {
            // The insert starts after the existing rows, shifted by the header. With 4 items in
            // TOP mode, toDataPosition(0) is -1, so the start is 5; in BOTTOM mode it is 4, which
            // is the footer's old slot, and the footer moves down.
            int positionStart = this.items.size() - toDataPosition(0);
            this.items.addAll(items);
            notifyItemRangeInserted(positionStart, items.size());
        }
    }

    /**
     * update item by position
     * @param position item position
     */
    public void refreshItem(int position) {
        // Takes an adapter position and ignores positions at or past the current count.
        if (getItemCount() > position) {
            notifyItemChanged(position);
        }
    }

    /**
     * 获取第position的T项数据
     * @param position 索引
     * @return 对应数据
     */
    public final T getItem(int position) {
        // Expects an adapter position. In a header mode, position 1 returns items.get(0), and
        // position 0 asks for index -1, which ArrayList.get rejects with an
        // IndexOutOfBoundsException.
        return items.get(toDataPosition(position));
    }

    /**
     * set new data
     * @param items List<T>
     */
    public final void setItems(List<T> items) {
        // The clear step notifies a full data set change and the add step then notifies an
        // insertion, so an empty or null list leaves the adapter showing no data rows.
        clearItems();
        addItems(items);
    }

    /**
     * clear all data
     */
    public final void clearItems() {
        // Skips the notify call when there is nothing to remove.
        if (EmptyUtils.isEmpty(items)) {
            return;
        }
        items.clear();
        notifyDataSetChanged();
    }

    public void setLoadMoreState(int state, boolean isRefresh) {
        // Modes without a footer ignore the call and keep the old state.
        if (loadMoreMode == LOAD_MORE_NONE || loadMoreMode == LOAD_MORE_TOP) {
            return;
        }
        this.loadMoreState = state;
        if (isRefresh) {
            // The last adapter position is the footer in both footer modes, so only that row is
            // rebound to show the new state.
            refreshItem(getItemCount() - 1);
        }
    }

    /**
     * 设置子项的主事件
     * @param onItemClickCallback callback
     */
    public void setOnItemClickListener(OnItemClickCallback onItemClickCallback) {
        this.onItemClickCallback = onItemClickCallback;
    }

    public void setOnItemLongClickListener(OnItemLongClickCallback onItemLongClickCallback) {
        this.onItemLongClickCallback = onItemLongClickCallback;
    }

    public void setExtraViewCallback(ExtraViewCallback extraViewCallback) {
        this.extraViewCallback = extraViewCallback;
    }

    public void setOnLoadMoreClickListener(LoadMoreView.OnLoadMoreClickListener loadMoreView) {
        this.loadMoreView = loadMoreView;
    }

    /**
     * Wraps a view inflated from the loadmore_foot layout and looks up its LoadMoreView once, so
     * binding can update it directly.
     */
    public static class LoadMoreViewHolder extends RecyclerView.ViewHolder {
        public LoadMoreView loadMoreView;

        public LoadMoreViewHolder(View itemView) {
            super(itemView);
            loadMoreView = (LoadMoreView) itemView.findViewById(R.id.ldf_load);
        }
    }

}
