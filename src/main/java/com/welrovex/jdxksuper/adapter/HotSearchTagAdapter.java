/*
 * Feeds hot search tags to a tag layout. The adapter starts with no tags, setTags swaps in a copy
 * of a new array, and getView inflates a fresh text view for each index.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.widget.tagview.TagAdapter;

/**
 * 热门搜索标签
 */
public class HotSearchTagAdapter extends TagAdapter{

    private Context context;
    private String[] tags;

    public HotSearchTagAdapter(Context context){
        this.context = context;
        tags = new String[0];
    }

    @Override
    public int getCount() {
        return tags.length;
    }

    @Override
    public View getView(int index) {
        // A new view is inflated on every call; no view is reused.
        View view = LayoutInflater.from(context).inflate(R.layout.item_tag_hotsearch, null);
        TextView textView = (TextView) view.findViewById(R.id.tag);
        textView.setText(tags[index]);
        return view;
    }

    public void setTags(String[] newTags){
        if(newTags!=null){
            // Cloning keeps later edits to the caller's array out of the shown tags. A null
            // argument keeps the current tags.
            tags = newTags.clone();
        }
    }
}
