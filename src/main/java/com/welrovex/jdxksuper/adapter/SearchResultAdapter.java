/*
 * Shows search rows that mix SearchListTitle headers and DoSearchData.SearchItem results, choosing
 * the layout by row type and reusing an ItemHolder for result views. The caller sets the rows with
 * setData and the keyword with setKeyword. The keyword drives both the title highlighting and each
 * header's 查看更多 link. setCounts only stores the per-section totals for callers to read back;
 * binding never uses them.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.SearchAllActivity;
import com.welrovex.jdxksuper.bean.SearchListTitle;
import com.welrovex.jdxksuper.net.data.DoSearchData;

import java.util.ArrayList;
import java.util.List;

/**
 * Search results: section headers (SearchListTitle, with "查看更多" opening all results of the
 * section) and result rows (DoSearchData.SearchItem, the keyword highlighted in the title). It
 * also keeps the keyword and the section counts of the search it shows.
 */
public class SearchResultAdapter extends BaseAdapter {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private final Context context;
    /**
     * Final list refilled by copying in setData, so later changes to the caller's list do not
     * reach the adapter.
     */
    private final List<Object> items = new ArrayList<>();
    private String keyword;
    private int courseCount;
    private int bookCount;
    private int liveCount;
    private int recCount;

    public SearchResultAdapter(Context context) {
        this.context = context;
    }

    /**
     * Shows these rows (headers and results), replacing the rows shown before.
     */
    public void setData(List<?> data) {
        // Clearing first means that a null list shows no rows.
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setCounts(int courseCount, int bookCount, int liveCount, int recCount) {
        this.courseCount = courseCount;
        this.bookCount = bookCount;
        this.liveCount = liveCount;
        this.recCount = recCount;
    }

    public int getCourseCount() {
        return courseCount;
    }

    public int getBookCount() {
        return bookCount;
    }

    public int getLiveCount() {
        return liveCount;
    }

    public int getRecCount() {
        return recCount;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null rather than an exception, unlike getItemViewType,
        // which indexes the list directly.
        return position >= 0 && position < items.size() ? items.get(position) : null;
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
        return items.get(position) instanceof SearchListTitle ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public boolean isEnabled(int position) {
        // Headers are not enabled, so the list's item clicks never fire for them. Their 查看更多 view
        // has its own click listener instead.
        return getItemViewType(position) == TYPE_ITEM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_TITLE) {
            return getTitleView((SearchListTitle) items.get(position), convertView, parent);
        }
        return getItemView(items.get(position), convertView, parent);
    }

    private View getTitleView(final SearchListTitle title, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result_title, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.isrt_tv_title)).setText(title.getTitle());
        View more = convertView.findViewById(R.id.isrt_tv_more);
        more.setVisibility(title.isShowMore() ? View.VISIBLE : View.GONE);
        // The listener is set on every bind, so a recycled header opens the section of the title
        // it now shows. The keyword is read when the tap happens.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchAllActivity.actionToSearchAllActivity(context, title.getSearchType(), keyword, title.getTitle());
            }
        });
        return convertView;
    }

    private View getItemView(Object item, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // The holder is created only with a new view and kept in its tag. A recycled view
            // always comes from the same row type, so the tag cast holds.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_search_result, parent, false);
            holder = new ItemHolder();
            holder.cover = (ImageView) convertView.findViewById(R.id.isr_iv_cover);
            holder.title = (TextView) convertView.findViewById(R.id.isr_tv_title);
            holder.type = (TextView) convertView.findViewById(R.id.isr_tv_type);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        // A row that is not a SearchItem returns the view without binding anything, so it keeps
        // whatever the recycled view last showed.
        if (!(item instanceof DoSearchData.SearchItem)) {
            return convertView;
        }
        DoSearchData.SearchItem searchItem = (DoSearchData.SearchItem) item;
        // Missing data or a missing title binds as an empty string, so highlight always receives a
        // non-null title.
        String title = searchItem.data == null || searchItem.data.title == null ? "" : searchItem.data.title;
        holder.title.setText(highlight(title));
        holder.type.setText(typeLabel(searchItem.type));
        if (searchItem.data != null && EmptyUtils.isNotEmpty(searchItem.data.coverUrl)) {
            Glide.with(context).load(searchItem.data.coverUrl).into(holder.cover);
        } else {
            // Clears the cover so a recycled view does not keep the previous result's image.
            holder.cover.setImageDrawable(null);
        }
        return convertView;
    }

    /**
     * The title with every occurrence of the keyword in blue.
     */
    private CharSequence highlight(String title) {
        SpannableString text = new SpannableString(title);
        if (EmptyUtils.isEmpty(keyword)) {
            return text;
        }
        // Matching ignores case by lowering both strings, while the span ends use
        // keyword.length(). A title Android Basics with the keyword and gets one span from 0 to 3
        // in the original casing, and the next search from 3 finds nothing.
        String lowerTitle = title.toLowerCase();
        String lowerKeyword = keyword.toLowerCase();
        int start = lowerTitle.indexOf(lowerKeyword);
        while (start >= 0) {
            text.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), start, start + keyword.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = lowerTitle.indexOf(lowerKeyword, start + keyword.length());
        }
        return text;
    }

    private static String typeLabel(String type) {
        // TEXT and AUDIO share the 课程 label. Unknown or null types give an empty label, because
        // equals is called on the literal.
        if ("TEXT".equals(type) || "AUDIO".equals(type)) {
            return "课程";
        } else if ("BOOK".equals(type)) {
            return "听好书";
        } else if ("LIVE".equals(type)) {
            return "直播课";
        } else if ("VIDEO".equals(type)) {
            return "视频课";
        } else if ("REC".equals(type)) {
            return "文章";
        }
        return "";
    }

    private static class ItemHolder {
        ImageView cover;
        TextView title;
        TextView type;
    }
}
