/*
 * Declares the contract a card-style scroll container uses to get its page count, items, a
 * placeholder view and a bound view for each position.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.view.View;

public abstract class BaseCardScrollAdapter {
    public Context context;

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getEmptyView();

    public abstract View bindViewData(View convertView, int position , boolean isMax);
}
