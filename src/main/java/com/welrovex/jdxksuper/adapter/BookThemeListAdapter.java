/*
 * Feeds a ListView with BookBean rows, each drawn by a LaoyuBookThemeItemView that is sized once
 * to the screen width minus 40dp. The row's holder is cached on the row view under a resource-id
 * tag key, and each bind passes the book and the showCover flag to bindBook. Tapping a row opens
 * the book detail page for that book's id.
 */
package com.welrovex.jdxksuper.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.BookDetailV2Activity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.BookBean;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.LaoyuBookThemeItemView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BookThemeListAdapter extends BaseListAdapter<BookBean> {
    /**
     * Defaults to true and is read on every getView; the setter does not notify, so the change
     * appears as rows are next bound.
     */
    private boolean showCover = true;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookThemeListViewHolder viewHolder;
        if(convertView != null &&
           convertView.getTag(R.mipmap.ic_launcher) != null){
            viewHolder = (BookThemeListViewHolder) convertView.getTag(R.mipmap.ic_launcher);
        }else{
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_laoyu_book_theme,null);
            LaoyuBookThemeItemView themeView = (LaoyuBookThemeItemView) convertView.findViewById(R.id.theme_view);
            // Width in pixels is the screen width minus 40dp; for example, a 1080px screen at
            // density 3 gives 1080 − 120 = 960.
            themeView.setupWidth(CommonUtils.getScreenSize()[0]-CommonUtils.dp2px(40));
            viewHolder = new BookThemeListViewHolder(themeView);
            convertView.setTag(R.mipmap.ic_launcher,viewHolder);
        }

        final BookBean book = getItem(position);
        viewHolder.themeView.bindBook(book,showCover);
        // A new listener capturing this row's book replaces the old one on every bind, so a
        // recycled view opens the book it currently shows.
        viewHolder.themeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                BookDetailV2Activity.actionToBookDetailActivity(v.getContext(),book.id);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }

    private static class BookThemeListViewHolder{
        public LaoyuBookThemeItemView themeView;

        public BookThemeListViewHolder(LaoyuBookThemeItemView themeView) {
            this.themeView = themeView;
        }
    }

    public void setShowCover(boolean showCover) {
        this.showCover = showCover;
    }
}
