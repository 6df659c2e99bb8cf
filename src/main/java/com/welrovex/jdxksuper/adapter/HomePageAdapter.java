/*
 * Renders home page list rows of two kinds, chosen by each bean's itemType. Type 7 is a free class
 * card with an avatar, a title, an introduction and a "look all" button that opens the free audio
 * study screen for the album. Type 8 hands the whole bean to a HomeFreeClassView. Each row's view
 * holder is stored on the view under a tag key offset by its type, so a recycled view is reused
 * only if it already holds a holder for the same type.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.v4.view.ViewCompat;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.bean.HomePageBean;
import com.welrovex.jdxksuper.net.data.GetFreeClassListData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.HomeFreeClassView;
import com.welrovex.jdxksuper.widget.HomePageBookView;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class HomePageAdapter extends BaseListAdapter<HomePageBean> {

private final SparseArray<CountDownTimer> countDownTimers = new SparseArray<>();
    private final SparseArray<HomePageBookView> bookViews = new SparseArray<>();
    private final String pageName;

    public HomePageAdapter(String pageName) {
        this.pageName = pageName;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        int type = getItemViewType(position);
        HomePageViewHolder viewHolder = null;

        // The key is the viewholder id plus the type. A view built for type 7 has nothing under
        // the type 8 key, so it gets a fresh inflate instead of a wrong cast.
        if (convertView != null && convertView.getTag(R.id.viewholder_key + type) != null) {
            viewHolder = (HomePageViewHolder) convertView.getTag(R.id.viewholder_key + type);

        } else {
            if (type == 7) {
                convertView = View.inflate(parent.getContext(), R.layout.home_page_item8_title, null);
                viewHolder = new HomePageViewHolder(convertView);

            } else if (type == 8) {
                convertView = View.inflate(parent.getContext(), R.layout.home_page_item8_item, null);
                viewHolder = new HomePageViewHolder(convertView);

            }

            // Storing the holder under the type-specific key lets later binds of this view skip
            // findViewById.
            convertView.setTag(R.id.viewholder_key + type, viewHolder);
        }

        final HomePageBean item = getItem(position);

         if (type == 7) {
            // For type 7 rows, the bean's object field carries the free class data.
            final GetFreeClassListData.FreeClassListData.FreeClassDataBean freeClassDataBean = (GetFreeClassListData.FreeClassListData.FreeClassDataBean) item.object;
            // A rounded light-gray background sits behind the avatar while Glide loads the
            // picture.
            GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#F5F5F5", 50);
            ViewCompat.setBackground(viewHolder.avatar, gradientDrawable);

            Glide.with(parent.getContext()).load(freeClassDataBean.pic).centerCrop().into(viewHolder.avatar);
            viewHolder.freeAlbumTitle.setText(freeClassDataBean.title);
            viewHolder.freeDesc.setText(freeClassDataBean.introduction);

            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.freeClassRoot.getLayoutParams();
            // Only the first card gets a 20dp top margin. The margin is set in both branches
            // because recycled views keep their old params.
            if (item.isFirstItem) {
                lp.setMargins(CommonUtils.dp2px(20), CommonUtils.dp2px(20), CommonUtils.dp2px(20), 0);
            } else {
                lp.setMargins(CommonUtils.dp2px(20), 0, CommonUtils.dp2px(20), 0);
            }

            viewHolder.freeClassRoot.setLayoutParams(lp);
            // The listener is set on every bind so that it captures the current bean's albumId
            // rather than a recycled one.
            viewHolder.lookAllButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    StudyAudioActivity.startFreeStudyAudioActivity(parent.getContext(), freeClassDataBean.albumId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

        } else if (type == 8) {
            // For type 8, all binding is done inside HomeFreeClassView.
            viewHolder.freeClassView.setDataBean(item);
        }

        return convertView;
    }


    @Override
    public int getItemViewType(int position) {
        HomePageBean bean = getItem(position);
        // ListView requires this value to lie in 0..getViewTypeCount()-1, so itemType must stay
        // below 9.
        return bean.itemType;
    }

    @Override
    public int getViewTypeCount() {
        return 9;
    }

    /**
     * Looks up the fields of every row kind. findViewById returns null for ids absent from the
     * inflated layout, so each type may touch only the fields that its own layout contains.
     */
    private static class HomePageViewHolder {
        public TextView tagView;
        public TextView albumTitle;
        public TextView courseTitle;
        public TextView timeDesc;
        public LinearLayout openClassRoot;

        public HomeFreeClassView freeClassView;
        public CircleImageView avatar;
        public LinearLayout freeClassRoot;
        public TextView freeAlbumTitle;
        public TextView freeDesc;
        public TextView lookAllButton;

        public HomePageViewHolder(View convertView) {
            openClassRoot = (LinearLayout) convertView.findViewById(R.id.h7_open_class_root);
            tagView = (TextView) convertView.findViewById(R.id.h7_tag);
            albumTitle = (TextView) convertView.findViewById(R.id.h7_album_title);
            courseTitle = (TextView) convertView.findViewById(R.id.h7_course_title);
            timeDesc = (TextView) convertView.findViewById(R.id.h7_time_desc);

            avatar = (CircleImageView) convertView.findViewById(R.id.h8t_avatar);
            freeClassRoot = (LinearLayout) convertView.findViewById(R.id.h8t_free_class_root);
            freeAlbumTitle = (TextView) convertView.findViewById(R.id.h8t_album_title);
            freeDesc = (TextView) convertView.findViewById(R.id.h8t_desc);
            lookAllButton = (TextView) convertView.findViewById(R.id.h8t_look_all);

            freeClassView = (HomeFreeClassView) convertView.findViewById(R.id.h8i_freeclassview);
        }
    }

}
