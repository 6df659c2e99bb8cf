/*
 * Declares the contract a horizontal scroll container uses to get page count, items, a placeholder
 * view and each bound page view, passing a child-holding listener into the bind.
 */
package com.welrovex.jdxkcompoents.adapter;

import android.content.Context;
import android.view.View;

import com.welrovex.jdxkcompoents.listener.OnChildHoldingListener;

public abstract class BaseHroizontalScrollAdapter {
    public Context context;

    public abstract int getCount();

    public abstract Object getItem(int position);

    public abstract View getEmptyView();

    public abstract View bindViewData(View convertView, int position, OnChildHoldingListener listener);
}
