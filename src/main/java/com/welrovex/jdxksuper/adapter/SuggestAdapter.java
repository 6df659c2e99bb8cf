/*
 * Shows the course-search suggestions of a live room as a list of titles, each highlighted for the
 * current keyword through LiveSearchAdapter.highlight. The caller sets the keyword, the listener
 * and then the data. Only setData asks the list to redraw, so a keyword set after it shows on the
 * next rebind. Tapping a row hands that row's search item to the listener.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.net.data.DoLiveSearchData;

import java.util.ArrayList;

/**
 * Suggestions shown while typing in the live room's course search, the typed words highlighted.
 */
public class SuggestAdapter extends BaseAdapter {

    public interface OnSuggestItemClickListener {
        void onItemClick(DoLiveSearchData.SearchItem searchItem);
    }

    private final Context context;
    private ArrayList<DoLiveSearchData.SearchItem> data = new ArrayList<>();
    private String keyword;
    private OnSuggestItemClickListener listener;

    public SuggestAdapter(Context context) {
        this.context = context;
    }

    /**
     * The caller's list itself is kept, not copied. Changes made to it later show only after
     * another setData or notifyDataSetChanged. Null becomes an empty list, so getCount gives 0.
     */
    public void setData(ArrayList<DoLiveSearchData.SearchItem> data) {
        this.data = data == null ? new ArrayList<DoLiveSearchData.SearchItem>() : data;
        notifyDataSetChanged();
    }

    /**
     * No redraw happens here, so the new keyword colours rows only when they are next bound.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public void setOnSuggestItemClickListener(OnSuggestItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.live_suggest_item, null);
        }
        // A null item.data is shown as an empty title rather than failing.
        final DoLiveSearchData.SearchItem item = data.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.lsgi_title);
        title.setText(LiveSearchAdapter.highlight(item.data == null ? "" : item.data.title, keyword));
        // The click listener is set again on every bind, so a recycled row reports the item it
        // shows now. The listener field is read when the tap happens, so one set after binding
        // still gets the click.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(item);
                }
            }
        });
        return convertView;
    }
}
