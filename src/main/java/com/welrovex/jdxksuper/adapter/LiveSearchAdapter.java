/*
 * Lists mixed live-search rows and tells SearchListTitle headers from DoLiveSearchData.SearchItem
 * courses by type, inflating a different layout for each. A course row shows a highlighted title,
 * a cover loaded with Glide and a check box that reflects membership in the selected list, which
 * the caller owns. A tap toggles that membership, rebinds all rows and notifies the listener.
 * setKeyword stores the keyword without rebinding, so it takes effect on the next setData or
 * refresh.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.bean.SearchListTitle;
import com.welrovex.jdxksuper.net.data.DoLiveSearchData;

import java.util.ArrayList;

/**
 * Search results of the live room's course search: section titles (SearchListTitle) and courses
 * (SearchItem). Tapping a course picks or unpicks it in the shared list of picked courses.
 */
public class LiveSearchAdapter extends BaseAdapter {

    /**
     * The picked courses changed.
     */
    public interface OnCourseChangeListener {
        void onSelectCourseChange();
    }

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    /**
     * Owned by the caller and changed in place on each tap. contains and remove compare items by
     * equals, so a course shows as picked whenever an equal item is in this list.
     */
    private final ArrayList<DoLiveSearchData.SearchItem> selected;
    private final OnCourseChangeListener listener;
    /**
     * Raw list mixing SearchListTitle and SearchItem entries. Any entry that is not a
     * SearchListTitle is cast to SearchItem when bound.
     */
    private ArrayList data = new ArrayList();
    private String keyword;

    public LiveSearchAdapter(Context context, ArrayList<DoLiveSearchData.SearchItem> selected, OnCourseChangeListener listener) {
        this.context = context;
        this.selected = selected;
        this.listener = listener;
    }

    public void setData(ArrayList data) {
        this.data = data == null ? new ArrayList() : data;
        notifyDataSetChanged();
    }

    /**
     * The searched words, highlighted in titles.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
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
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // ListView recycles views per type, so a title row only ever receives a recycled title
        // view and a course row a course view. That is what keeps the findViewById calls and casts
        // in getView valid.
        return data.get(position) instanceof SearchListTitle ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Object entry = data.get(position);
        if (entry instanceof SearchListTitle) {
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.live_search_title_item, null);
            }
            ((TextView) convertView.findViewById(R.id.lsti_title)).setText(((SearchListTitle) entry).getTitle());
            return convertView;
        }
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.live_search_item, null);
        }
        final DoLiveSearchData.SearchItem item = (DoLiveSearchData.SearchItem) entry;
        ImageView cover = (ImageView) convertView.findViewById(R.id.lsi_cover);
        TextView title = (TextView) convertView.findViewById(R.id.lsi_title);
        CheckBox check = (CheckBox) convertView.findViewById(R.id.lsi_check);
        // An item without data gets an empty title and no cover, so a recycled view keeps neither
        // the previous row's text nor its image.
        if (item.data != null) {
            title.setText(highlight(item.data.title, keyword));
            if (EmptyUtils.isNotEmpty(item.data.coverUrl)) {
                Glide.with(context).load(item.data.coverUrl).into(cover);
            } else {
                cover.setImageDrawable(null);
            }
        } else {
            title.setText("");
            cover.setImageDrawable(null);
        }
        check.setChecked(selected.contains(item));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // remove returns false when the item was not picked, and only then is it added.
                // One tap picks a course and the next tap unpicks it.
                if (!selected.remove(item)) {
                    selected.add(item);
                }
                // Rebinds every row so that all check boxes match the shared list, including rows
                // holding equal items.
                notifyDataSetChanged();
                if (listener != null) {
                    listener.onSelectCourseChange();
                }
            }
        });
        return convertView;
    }

    /**
     * The text with every occurrence of the keyword in the app's blue.
     */
    static CharSequence highlight(String text, String keyword) {
        if (text == null) {
            return "";
        }
        SpannableString spannable = new SpannableString(text);
        if (EmptyUtils.isNotEmpty(keyword)) {
            // The keyword is trimmed and matched case-sensitively, and a blank keyword gives a
            // start of -1 and no spans. Each search restarts after the previous match, so matches
            // never overlap: text aaaa with keyword aa gets spans at 0 and 2, then the search from
            // 4 finds nothing.
            String word = keyword.trim();
            int from = word.length() == 0 ? -1 : text.indexOf(word);
            while (from >= 0) {
                spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), from, from + word.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                from = text.indexOf(word, from + word.length());
            }
        }
        return spannable;
    }
}
