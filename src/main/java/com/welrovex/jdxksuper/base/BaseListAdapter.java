/*
 * Holds a list of items for an adapter-backed list view and tells the view to refresh after each
 * change that alters the list. Subclasses still supply getView. getItem and getItemId answer by
 * index into the same list that the add, replace, remove and clear methods edit.
 */
package com.welrovex.jdxksuper.base;

import android.widget.BaseAdapter;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {

    private List<T> items;

    public BaseListAdapter() {
        if (items == null)
            items = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside 0..size-1 returns null instead of throwing, so callers must handle
        // null. For example, position 3 in a list of 3 items gives null.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    public List<T> getItems() {
        return items;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids shift whenever items are added or removed before a
        // row.
        return position;
    }

    /**
     * An empty list is left alone without a refresh. Otherwise the position must lie inside the
     * current size, because List.set throws for any other index.
     */
    public void replaceItem(int position, T newItem) {
        if (items.isEmpty())
            return;
        items.set(position, newItem);
        notifyDataSetChanged();
    }

    public void addItems(List<T> items) {
        if (EmptyUtils.isEmpty(items))
            return;
        ensureItemList();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * List.remove(Object) drops only the first item that equals this one. If no item matches, the
     * list is unchanged and no refresh happens.
     */
    public void removeItem(T item) {
        if (items == null || items.isEmpty())
            return;
        if (items.contains(item)) {
            this.items.remove(item);
            notifyDataSetChanged();
        }
    }

    /**
     * A non-empty list followed by a non-empty argument triggers two refreshes, one for the clear
     * and one for the add. An empty or null argument just leaves the list cleared.
     */
    public void replaceItems(List<T> items) {
        clearItems();
        addItems(items);
    }

    public void clearItems() {
        if (items == null || items.isEmpty())
            return;
        this.items.clear();
        notifyDataSetChanged();
    }

    public void ensureItemList() {
        if (items == null)
            items = new ArrayList<>();
    }
}
