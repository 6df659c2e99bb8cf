/*
 * Lists suggestion words and colours the typed prefix at the start of each word that begins with
 * it. setPrefix does not redraw; setItems does, so the prefix should be set before or together
 * with the items. Rows are recycled. Each bind gives the row a new click handler that passes that
 * row's word, and a null entry is shown and passed as "".
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;

/**
 * The search suggestions shown while typing: each word with the typed prefix in blue. Tapping a
 * word hands it to the listener.
 */
public class SuggestAdapter2 extends BaseAdapter {

    private final Context context;
    private String[] items = new String[0];
    private String prefix;
    private SuggestClickListener listener;

    public SuggestAdapter2(Context context) {
        this.context = context;
    }

    /**
     * The prefix is only stored; rows already shown keep their old colouring until they are bound
     * again.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    /**
     * Shows these words; null shows none.
     */
    public void setItems(String[] items) {
        this.items = items == null ? new String[0] : items;
        notifyDataSetChanged();
    }

    public void setOnSuggestClickListener(SuggestClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflating against parent without attaching keeps the layout parameters of the item
            // layout's root.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_suggest, parent, false);
        }
        // A null entry becomes "", which shows a blank row and is what a tap on it passes.
        final String word = items[position] == null ? "" : items[position];
        TextView wordView = (TextView) convertView.findViewById(R.id.iss_tv_word);
        SpannableString text = new SpannableString(word);
        // The match is case-sensitive and counts only at the start of the word. With prefix "ja",
        // "java" gets its first two characters coloured, while "Java" and "ninja" get none.
        // Because startsWith holds, prefix.length() never runs past the word's end.
        if (EmptyUtils.isNotEmpty(prefix) && word.startsWith(prefix)) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), 0, prefix.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        wordView.setText(text);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSuggestClick(word);
                }
            }
        });
        return convertView;
    }

    public interface SuggestClickListener {
        void onSuggestClick(String word);
    }
}
