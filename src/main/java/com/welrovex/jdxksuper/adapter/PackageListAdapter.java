/*
 * Renders a flat list that mixes VocabularySeriesActivity.PackageItem header rows with
 * GetAlbumDetailData.AlbumDetailResponse album rows, with each package's albums expected right
 * after its header. The activity supplies the rows with setData, plus the series id and the
 * super-free state used when binding albums. setSuperFreeState rebinds immediately, while
 * setSeriesId does not. An album row finds its package by walking back to the nearest header,
 * which gives both its number within the package and the package id passed on when it is tapped.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.CourseDetailActivity;
import com.welrovex.jdxksuper.activity.SpecialColumnDetailActivity;
import com.welrovex.jdxksuper.activity.VocabularySeriesActivity;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The flat list of a series: a header row per package (title, teacher, price or "已购买"), then
 * the package's albums numbered within it. A header opens the package, an album its detail page.
 * The super-free state (0 none, 1 usable, 2 expired) marks the albums that can be unlocked with a
 * super-free credit.
 */
public class PackageListAdapter extends BaseAdapter {

    private static final int TYPE_PACKAGE = 0;
    private static final int TYPE_ALBUM = 1;

    private final VocabularySeriesActivity activity;
    /**
     * One formatter shared by every album row; it shows startDate as a year-month-day string.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private List<Object> data = new ArrayList<>();
    private long seriesId;
    /**
     * Only the values 1 and 2 change album rows. Any other value binds them as if there were no
     * super-free credit.
     */
    private int superFreeState;

    public PackageListAdapter(VocabularySeriesActivity activity) {
        this.activity = activity;
    }

    public void setData(List<Object> data) {
        this.data = data == null ? new ArrayList<Object>() : data;
        notifyDataSetChanged();
    }

    public void setSeriesId(long seriesId) {
        this.seriesId = seriesId;
    }

    public void setSuperFreeState(int superFreeState) {
        this.superFreeState = superFreeState;
        notifyDataSetChanged();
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
        // Anything that is not a PackageItem counts as an album and is cast to AlbumDetailResponse
        // in getAlbumView.
        return data.get(position) instanceof VocabularySeriesActivity.PackageItem ? TYPE_PACKAGE : TYPE_ALBUM;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == TYPE_PACKAGE) {
            return getPackageView((VocabularySeriesActivity.PackageItem) data.get(position), convertView, parent);
        }
        return getAlbumView(position, convertView, parent);
    }

    private View getPackageView(final VocabularySeriesActivity.PackageItem item, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_package_list_header, null);
        }
        ((TextView) convertView.findViewById(R.id.iplh_title)).setText(item.packageData.title);
        TextView author = (TextView) convertView.findViewById(R.id.iplh_author);
        author.setText(EmptyUtils.isEmpty(item.author) ? "" : "讲师：" + item.author);
        ((TextView) convertView.findViewById(R.id.iplh_desc)).setText(item.packageData.desc);
        TextView price = (TextView) convertView.findViewById(R.id.iplh_price);
        // Bought takes precedence over price. A price of zero or below shows as free; otherwise
        // the stored amount is passed through CommonUtils.centsToYuan.
        if (item.packageData.hasBought) {
            price.setText("已购买");
        } else if (item.packageData.price <= 0) {
            price.setText("免费");
        } else {
            price.setText("¥" + CommonUtils.centsToYuan((double) item.packageData.price));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpecialColumnDetailActivity.startSpecialColumnDetailActivity(activity, item.packageData.id);
            }
        });
        return convertView;
    }

    private View getAlbumView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(parent.getContext(), R.layout.item_special_column_list, null);
        }
        final GetAlbumDetailData.AlbumDetailResponse album = (GetAlbumDetailData.AlbumDetailResponse) data.get(position);
        // Number within the package: rows since the package's header, and the package's size.
        int header = position;
        // Walks back until it reaches a header or position 0. For a header at 4 and this album at
        // 6, header ends at 4 and index is 2. If no header precedes the row, the loop stops at 0
        // on an album, so packageItem is null, index equals the position and total is 0.
        while (header > 0 && !(data.get(header) instanceof VocabularySeriesActivity.PackageItem)) {
            header--;
        }
        final VocabularySeriesActivity.PackageItem packageItem = data.get(header) instanceof VocabularySeriesActivity.PackageItem
                ? (VocabularySeriesActivity.PackageItem) data.get(header) : null;
        int index = position - header;
        // total is the package's album count, not the number of rows counted, so index and total
        // line up only when every album of the package is in the list.
        int total = packageItem == null ? 0 : packageItem.packageData.albums.length;

        ((TextView) convertView.findViewById(R.id.tv_special_current_index)).setText(String.valueOf(index));
        ((TextView) convertView.findViewById(R.id.tv_special_total_count)).setText("/" + total);
        // The connector lines hide above index 1 and below the row whose index reaches total. With
        // 3 albums, the first row shows only the bottom line and the third only the top line.
        convertView.findViewById(R.id.indicator_line_top).setVisibility(index <= 1 ? View.INVISIBLE : View.VISIBLE);
        convertView.findViewById(R.id.indicator_line_bottom).setVisibility(index >= total ? View.INVISIBLE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.tv_special_column_title)).setText(album.title);
        ((TextView) convertView.findViewById(R.id.tv_special_column_course_info)).setText(album.subtitle);
        ((TextView) convertView.findViewById(R.id.tv_special_column_desc)).setText(album.desc);

        TextView button = (TextView) convertView.findViewById(R.id.tv_special_item_btn);
        TextView finished = (TextView) convertView.findViewById(R.id.tv_finished);
        ProgressBar progress = (ProgressBar) convertView.findViewById(R.id.progress_finished);
        TextView priceText = (TextView) convertView.findViewById(R.id.tv_column_price);
        TextView studentCount = (TextView) convertView.findViewById(R.id.tv_student_count);
        ImageView superFreeTag = (ImageView) convertView.findViewById(R.id.iv_specail_column_superfree);
        // Every optional view is reset first because the row may be recycled from an album in a
        // different state. Each branch below then shows only what it needs.
        superFreeTag.setVisibility(View.GONE);
        progress.setVisibility(View.GONE);
        priceText.setVisibility(View.GONE);
        finished.setVisibility(View.VISIBLE);
        studentCount.setVisibility(View.VISIBLE);
        button.setTextColor(Color.parseColor("#0099FF"));
        // The branches are checked in this order: offline, then bought and started, then not
        // bought, then bought but not started. The first match wins, so an offline album shows its
        // launch date even when bought.
        if (album.isOffline) {
            finished.setText("预计上线时间:");
            // Long.valueOf boxes the timestamp because SimpleDateFormat.format(Object) takes a
            // Number, read as milliseconds since the epoch.
            studentCount.setText(dateFormat.format(Long.valueOf(album.startDate)));
            button.setText("课程未上线");
            button.setTextColor(Color.parseColor("#A6AAB3"));
        } else if (album.hasBought && album.hasStarted) {
            finished.setText("当前进度" + album.index + "/" + album.length);
            studentCount.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
            // The max is set before the progress so that the progress is not clamped to an older,
            // smaller max. An index of 3 with a length of 10 fills 30 percent.
            progress.setMax(album.length);
            progress.setProgress(album.index);
            button.setText("进入学习");
        } else if (!album.hasBought) {
            finished.setVisibility(View.GONE);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(album.originalPrice <= 0 ? "免费" : "¥ " + CommonUtils.centsToYuan((double) album.originalPrice));
            studentCount.setText("已有" + album.boughtCount + "位学员报名");
            // hasExpired is a Boolean that may be null, and null counts as neither usable nor
            // expired, giving 查看详情 and no tag. Only state 1 with hasExpired false offers 免费学习.
            button.setText(superFreeState == 1 && album.hasExpired != null && !album.hasExpired ? "免费学习" : "查看详情");
            // The tag is shown only in these two cases; in any other case the reset above keeps it
            // hidden.
            if (superFreeState == 2 && album.hasExpired != null && album.hasExpired) {
                superFreeTag.setVisibility(View.VISIBLE);
                superFreeTag.setImageResource(R.drawable.icon_superfree_expired_tag);
            } else if (superFreeState == 1 && album.hasExpired != null && !album.hasExpired) {
                superFreeTag.setVisibility(View.VISIBLE);
                superFreeTag.setImageResource(R.drawable.icon_superfree_tag);
            }
        } else {
            finished.setText("开课时间:");
            studentCount.setText(dateFormat.format(Long.valueOf(album.startDate)));
            button.setText("等待开课");
            button.setTextColor(Color.parseColor("#A6AAB3"));
        }
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An album with no preceding header passes package id 0.
                long packageId = packageItem == null ? 0 : packageItem.packageData.id;
                CourseDetailActivity.startCourseDetailActivityUseSensors(activity, album.id, packageId, seriesId);
            }
        });
        return convertView;
    }
}
