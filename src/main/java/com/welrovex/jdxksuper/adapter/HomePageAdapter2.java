/*
 * Builds each row of a sectioned home-page list from a HomePageBean, choosing one of fifteen row
 * layouts from the bean's itemType. getView inflates a layout the first time a recycled view lacks
 * a holder for the current type, then casts the bean's object to that type's data class and fills
 * the shared holder's views. Live rows start CountDownTimers kept in a SparseArray keyed by the
 * status view's hash code, and cancelAllTimers stops them when the list is torn down. Nested grid
 * and carousel rows either keep one child adapter per view or build a new one per bind. Free-class
 * rows fetch an audio list on demand through ApiClient, cache it on the bean and pass it to
 * AudioPlayerManager.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayoutManager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.CategoryActivity;
import com.welrovex.jdxksuper.activity.CommonColumnDetailActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MainActivity;
import com.welrovex.jdxksuper.activity.RechargeBookVipActivity;
import com.welrovex.jdxksuper.activity.StudyAudioActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.base.BaseRecyclerAdapter;
import com.welrovex.jdxksuper.bean.HomePageBean;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.GetFreeClassAudioListData;
import com.welrovex.jdxksuper.net.data.GetFreeClassListData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.net.data.GetOpenClassListData;
import com.welrovex.jdxksuper.net.data.GetRecAudioAlbumListData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.widget.BannerViewItem;
import com.welrovex.jdxksuper.widget.BetterRecyclerView;
import com.welrovex.jdxksuper.widget.FixRecyclerView;
import com.welrovex.jdxksuper.widget.HomeFreeClassViewRC;
import com.welrovex.jdxksuper.widget.IndexBookThemeView;
import com.welrovex.jdxksuper.widget.StrikeTextView;
import com.welrovex.jdxksuper.widget.TextBannerView;
import com.welrovex.jdxksuper.widget.recyclerview.decoration.SpaceItemDecoration;
import com.welrovex.jdxksuper.widget.audio.AudioPlayerManager;
import com.welrovex.jdxksuper.widget.banner.CycleViewPager;
import com.welrovex.jdxksuper.widget.selectRound.CircleImageView;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * List adapter whose rows are typed by HomePageBean.itemType, 0 through 14. It holds state across
 * rows: the live-row timers, one shared spacing decoration and one shared list of banner pages.
 */
public class HomePageAdapter2 extends BaseListAdapter<HomePageBean>
{
    /**
     * Column label passed to CategoryActivity.startCategoryActivity when the "show more" area of a
     * title row is tapped. It is used nowhere else in this adapter.
     */
    private final String                      categoryName;

    /**
     * Banner page views for the whole adapter, not one list per row. Each first-load bind of a
     * banner bean clears this list, refills it and hands it to the pager through setData.
     */
    private final ArrayList<View>             bannerViews           = new ArrayList<View>();
    /**
     * One spacing decoration, built once with orientation 1 and 5 dp spacing in both directions,
     * and added to the grid of every type 2 row view. Because the instance is shared, getView
     * removes it before adding it so that a view never holds it twice.
     */
    private final SpaceItemDecoration         itemDecoration        = new SpaceItemDecoration.Builder().setOrientation(1).setHorizontalSpacing(CommonUtils.dp2px(5)).setVerticalSpacing(CommonUtils.dp2px(5)).build();

    /**
     * Live-row countdowns keyed by the hash code of the row's status TextView, so each recycled
     * live view owns at most one running timer. Rebinding the same view cancels the old timer
     * before it stores a new one under the same key. Entries are never removed, so cancelAllTimers
     * is what stops them.
     */
    private final SparseArray<CountDownTimer> countDownTimers       = new SparseArray<CountDownTimer>();

    /**
     * Stores the column label used when a title row opens a category page; no other setup happens
     * here.
     */
    public HomePageAdapter2(String categoryName) {
        this.categoryName = categoryName;
    }

    /**
     * Cancels every stored countdown so that no pending onTick or onFinish callback touches views
     * or calls notifyDataSetChanged after the list is gone. It walks the SparseArray by index with
     * keyAt because the keys are scattered hash codes, not 0..n-1. The entries stay in the array
     * after cancelling.
     */
    public void cancelAllTimers() {
        if (countDownTimers == null) {
            return;
        }
        int size = countDownTimers.size();
        for (int i = 0; i < size; i++) {
            CountDownTimer countDownTimer = countDownTimers.get(countDownTimers.keyAt(i));
            if (countDownTimer != null) {
                countDownTimer.cancel();
            }
        }
    }

    /**
     * Matches the fifteen branches of getView, types 0 to 14. The Android adapter contract
     * requires every value returned by getItemViewType to be below this count, so each bean's
     * itemType must lie in 0..14.
     */
    @Override
    public int getViewTypeCount() {
        return 15;
    }

    /**
     * One holder class serves every row layout. Its constructor looks up all known ids, so only
     * the fields whose ids exist in the inflated layout are non-null, and getView touches only the
     * fields for the current type.
     */
    private static class HomePageViewHolder
    {
        public TextBannerView              textBanner;
        public CycleViewPager              bannerPager;
        public TextView                    title;
        public TextView                    titleDesc;
        public LinearLayout                showMoreLayout;
        public LinearLayout                liveRootLayout;

        public RoundedImageView            liveCover;
        public TextView                    liveTitle;
        public TextView                    liveStartTime;
        public TextView                    liveBoughtCount;
        public TextView                    liveStatus;

        /**
         * Shared by types 11 and 12 because both inflate home_page_item11. It gets a fresh layout
         * manager and adapter on every bind of either type.
         */
        public FixRecyclerView             doubleCommonList; // item 11 ~ 12
        public FixRecyclerView             singleDoubleList;

        public RoundedImageView            readingOne;
        public RoundedImageView            readingTwo;
        public RoundedImageView            readingThree;
        public RoundedImageView            readingFour;
        public RoundedImageView            readingFive;
        public ImageView                   readingBottom;

        public BetterRecyclerView          bigCafeList;

        public RoundedImageView            courseCover;
        public TextView                    courseTitle6;
        public TextView                    courseBoughtCount;
        public TextView                    coursePriceText;
        public StrikeTextView              originalPriceText;
        public TextView                    courseDesc;
        public TextView                    courseAuthor;
        public View                        courseDivider;

        public IndexBookThemeView          bookAlbumView;
        public LinearLayout                noLoginLayout;
        public LinearLayout                loginExpiredLayout;
        public TextView                    loginExpiredText;
        public TextView                    noLoginText;

        public LinearLayout                rootLayout1;
        public LinearLayout                openClassRoot;
        public TextView                    openClassTag;
        public TextView                    openClassAlbumTitle;
        public TextView                    openClassCourseTitle;
        public TextView                    openClassTimeDesc;

        public CircleImageView             freeClassAvatar;
        public TextView                    freeClassAlbumTitle;
        public LinearLayout                freeClassLookAll;
        public LinearLayout                freeClassRoot;
        public View                        freeClassDivider;

        public HomeFreeClassViewRC         freeClassView;

        public BetterRecyclerView          fangTanList;

        /**
         * Resolves every view id of every row layout against this one inflated view. findViewById
         * returns null for an id that is not in the layout, so the unused fields stay null and are
         * never read for that row type.
         */
        public HomePageViewHolder(View convertView)
        {
            title = (TextView) convertView.findViewById(R.id.h1_tv_title);
            showMoreLayout = (LinearLayout) convertView.findViewById(R.id.h1_rv_show_more);
            rootLayout1 = (LinearLayout) convertView.findViewById(R.id.h1_ll_root);

            liveCover = (RoundedImageView) convertView.findViewById(R.id.h2_live_cover);
            liveTitle = (TextView) convertView.findViewById(R.id.h2_live_title);
            liveStartTime = (TextView) convertView.findViewById(R.id.h2_live_starttime);
            liveBoughtCount = (TextView) convertView.findViewById(R.id.h2_live_bought_count);
            liveStatus = (TextView) convertView.findViewById(R.id.h2_live_status);
            liveRootLayout = (LinearLayout) convertView.findViewById(R.id.h2_ll_root);

            singleDoubleList = (FixRecyclerView) convertView.findViewById(R.id.h4_single_double);
            bigCafeList = (BetterRecyclerView) convertView.findViewById(R.id.h5_big_cafe);

            courseCover = (RoundedImageView) convertView.findViewById(R.id.h6_cover);
            courseTitle6 = (TextView) convertView.findViewById(R.id.h6_title);
            courseDesc = (TextView) convertView.findViewById(R.id.h6_desc);
            courseAuthor = (TextView) convertView.findViewById(R.id.h6_author);
            coursePriceText = (TextView) convertView.findViewById(R.id.h6_course_count_price);
            courseBoughtCount = (TextView) convertView.findViewById(R.id.h6_bought_count);
            courseDivider = convertView.findViewById(R.id.h6_div);
            originalPriceText = (StrikeTextView) convertView.findViewById(R.id.h6_course_original_price);

            bookAlbumView = (IndexBookThemeView) convertView.findViewById(R.id.h3_book_album_view);
            noLoginLayout = (LinearLayout) convertView.findViewById(R.id.h3_nologin);
            loginExpiredLayout = (LinearLayout) convertView.findViewById(R.id.h3_login_expired);
            loginExpiredText = (TextView) convertView.findViewById(R.id.h3_login_expired_tv);
            noLoginText = (TextView) convertView.findViewById(R.id.h3_nologin_tv);

            openClassRoot = (LinearLayout) convertView.findViewById(R.id.h7_open_class_root);
            openClassTag = (TextView) convertView.findViewById(R.id.h7_tag);
            openClassAlbumTitle = (TextView) convertView.findViewById(R.id.h7_album_title);
            openClassCourseTitle = (TextView) convertView.findViewById(R.id.h7_course_title);
            openClassTimeDesc = (TextView) convertView.findViewById(R.id.h7_time_desc);

            freeClassAvatar = (CircleImageView) convertView.findViewById(R.id.h8t_avatar);
            freeClassRoot = (LinearLayout) convertView.findViewById(R.id.h8t_free_class_root);
            freeClassAlbumTitle = (TextView) convertView.findViewById(R.id.h8t_album_title);
            freeClassLookAll = (LinearLayout) convertView.findViewById(R.id.h8t_look_all);
            freeClassDivider = convertView.findViewById(R.id.h8t_divider);

            freeClassView = (HomeFreeClassViewRC) convertView.findViewById(R.id.h8i_freeclassview);

            titleDesc = (TextView) convertView.findViewById(R.id.h1_tv_desc);
            fangTanList = (BetterRecyclerView) convertView.findViewById(R.id.h9_fang_tan);
            readingOne = (RoundedImageView) convertView.findViewById(R.id.h10_reading_one);
            readingTwo = (RoundedImageView) convertView.findViewById(R.id.h10_reading_two);
            readingThree = (RoundedImageView) convertView.findViewById(R.id.h10_reading_three);
            readingFour = (RoundedImageView) convertView.findViewById(R.id.h10_reading_four);
            readingFive = (RoundedImageView) convertView.findViewById(R.id.h10_reading_five);
            readingBottom = (ImageView) convertView.findViewById(R.id.h10_reading_bottom);

            doubleCommonList = (FixRecyclerView) convertView.findViewById(R.id.h11_double_common);

            bannerPager = (CycleViewPager) convertView.findViewById(R.id.cycleViewPager);
            textBanner = (TextBannerView) convertView.findViewById(R.id.vb_text);
        }
    }

    /**
     * Returns the bean's itemType without any range check, so the data builder must set it to
     * 0..14 to match getViewTypeCount and the branches in getView.
     */
    @Override
    public int getItemViewType(int position) {
        HomePageBean homePageBean = getItem(position);
        return homePageBean.itemType;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View view = convertView;
        final int itemViewType = getItemViewType(position);
        HomePageViewHolder viewHolder = null;
        // A new view is built when there is nothing to recycle or when the recycled view carries
        // no holder for this row type.
        if (view == null || view.getTag(R.id.tag_home_page2 + itemViewType) == null) {
            if (itemViewType == 0) {// 标题
                view = View.inflate(parent.getContext(), R.layout.home_page_item1, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 1) {// 直播
                view = View.inflate(parent.getContext(), R.layout.home_page_item2, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 2) {// 方块(正常2列)
                view = View.inflate(parent.getContext(), R.layout.home_page_item4, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 3) {// 大咖专栏
                view = View.inflate(parent.getContext(), R.layout.home_page_item5, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 4) {// 课程item
                view = View.inflate(parent.getContext(), R.layout.home_page_item6, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 5) {// 书籍item
                view = View.inflate(parent.getContext(), R.layout.home_page_item3, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 6) {// 公开课item
                view = View.inflate(parent.getContext(), R.layout.home_page_item7, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 7) {
                view = View.inflate(parent.getContext(), R.layout.home_page_item8_title_rc, null);
                viewHolder = new HomePageViewHolder(view);
            } else if (itemViewType == 8) {
                view = View.inflate(parent.getContext(), R.layout.home_page_item8_item_rc, null);
                viewHolder = new HomePageViewHolder(view);
            } else if (itemViewType == 9) {// 访谈
                view = View.inflate(parent.getContext(), R.layout.home_page_item9, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 10) {// 阅读
                view = View.inflate(parent.getContext(), R.layout.home_page_item10, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 11) {// 正方形(正常两列) squares
                view = View.inflate(parent.getContext(), R.layout.home_page_item11, null);
                viewHolder = new HomePageViewHolder(view);
            }else if (itemViewType == 12) {// 长方形(正常两列) rectangles
                // Squares and rectangles share one layout. They differ only in the style string
                // given to CategoryItemAdapter further down.
                view = View.inflate(parent.getContext(), R.layout.home_page_item11, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 13) {// banner
                view = View.inflate(parent.getContext(), R.layout.home_page_item13, null);
                viewHolder = new HomePageViewHolder(view);
            }
            else if (itemViewType == 14) {// 文字banner
                view = View.inflate(parent.getContext(), R.layout.home_page_item14, null);
                viewHolder = new HomePageViewHolder(view);
            }
            // The tag key depends on the type, so a view only ever answers getTag for the one type
            // it was inflated for.
            view.setTag(R.id.tag_home_page2 + itemViewType, viewHolder);
        }
        else {
            viewHolder = (HomePageViewHolder) view.getTag(R.id.tag_home_page2 + itemViewType);
        }

        // The parent's context is the hosting activity, which the tracking code below checks by
        // exact class.
        Context context = parent.getContext();
        final HomePageBean homeBean = getItem(position);
        if (itemViewType == 0) // 标题
        {
            // Title row: sets the heading and subtitle, then decides whether the "show more" area
            // is visible and clickable.
            viewHolder.title.setText(homeBean.title);

            viewHolder.titleDesc.setText(homeBean.subtitle);
            // The click listener is attached only when "show more" is visible. INVISIBLE rather
            // than GONE keeps the area's space, so the title layout does not shift between rows.
            if (homeBean.isShowMore) {
                viewHolder.showMoreLayout.setVisibility(View.VISIBLE);
                viewHolder.showMoreLayout.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // categoryId -6 requires homeBean.object to be an InterviewBean, whose
                        // target is opened through openTargetPage. categoryId -7 opens nothing and
                        // only records the click. Every other id opens CategoryActivity with this
                        // row's id, title and columnType.
                        if (homeBean.categoryId == -6L)// 跳转至访谈列表
                        {
                            GetHomePageData.HomePageData.InterviewBean object = (GetHomePageData.HomePageData.InterviewBean) homeBean.object;
                            HashMap<String, Object> params = new HashMap<String, Object>();
                            params.put("targetName", object.target.targetName);
                            params.put("title", object.title);
                            CommonUtils.openTargetPage(parent.getContext(), object.target.targetId, object.target.targetType, params);
                        } else if (homeBean.categoryId != -7L){
                            CategoryActivity.startCategoryActivity(v.getContext(), homeBean.categoryId, homeBean.title, categoryName, homeBean.columnType);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }else{
                viewHolder.showMoreLayout.setVisibility(View.INVISIBLE);
            }

            // Margins depend on the section that follows. For columnType "book" or "categories",
            // matched ignoring case, the bottom margin is 0. For any other type it is 20 on all
            // four sides, for example 20/20/20/20 for a shape section.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.rootLayout1.getLayoutParams();
            if("book".equalsIgnoreCase(homeBean.columnType) || "categories".equalsIgnoreCase(homeBean.columnType)){
                layoutParams.setMargins(CommonUtils.dp2px(20), CommonUtils.dp2px(20), CommonUtils.dp2px(20), 0);
            }else{
                layoutParams.setMargins(CommonUtils.dp2px(20), CommonUtils.dp2px(20), CommonUtils.dp2px(20), CommonUtils.dp2px(20));
            }
            viewHolder.rootLayout1.setLayoutParams(layoutParams);
        }
        else if (itemViewType == 1) // 直播
        {
            // Live row: applies a light rounded background to the row and a grey placeholder
            // behind the cover while it loads.
            GradientDrawable gradient = CommonUtils.createCornerDrawable("#F3F5F7", 4);
            viewHolder.liveRootLayout.setBackgroundDrawable(gradient);

            GetHomePageData.HomePageData.LiveBean.LiveBeanItem object = (GetHomePageData.HomePageData.LiveBean.LiveBeanItem) homeBean.object;

            GradientDrawable gradient2 = CommonUtils.createCornerDrawable("#F5F5F5", 0);
            viewHolder.liveCover.setBackgroundDrawable(gradient2);
            final HomePageViewHolder holderCopy = viewHolder;
            // Once the cover image is ready the grey placeholder background is replaced with a
            // transparent one. Returning false from both callbacks lets Glide still set the
            // drawable into the view, or apply its own failure handling; on failure the grey
            // background stays.
            Glide.with(parent.getContext()).load(object.cover).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    holderCopy.liveCover.setBackgroundDrawable(new ColorDrawable(0));
                    return false;
                }

                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
            }  ).into(viewHolder.liveCover);

            viewHolder.liveTitle.setText(object.title);
            viewHolder.liveBoughtCount.setText(object.boughtCount);
            // The start time is shown as a fixed label followed by DateUtils.formatDate of
            // startTime in the pattern "MM.dd HH:mm".
            viewHolder.liveStartTime.setText("\u5f00\u59cb\u65f6\u95f4\uff1a" + DateUtils.formatDate(object.startTime, "MM.dd HH:mm"));

            // Cancels any timer left from the previous bind of this same view, so two countdowns
            // never write into one status TextView.
            CountDownTimer countDownTimer = countDownTimers.get(viewHolder.liveStatus.hashCode());
            if (null != countDownTimer) {
                countDownTimer.cancel();
            }
            // Three states follow from the current time. Before startTime a countdown runs. After
            // endTime the status shows an ended label in grey. Otherwise, including exactly at
            // startTime or endTime, it shows an in-progress label in blue.
            if (DateUtils.getCurrentTime() < object.startTime)
            {
                viewHolder.liveStatus.setTextColor(Color.parseColor("#0099FF"));
                // The timer lasts until startTime and ticks every 5000 ms. For example, with 60000
                // ms left, onTick updates the text about every 5 seconds. onFinish then calls
                // notifyDataSetChanged, and the rebind falls through to the in-progress or ended
                // branch.
                countDownTimer = new CountDownTimer(object.startTime - DateUtils.getCurrentTime(), 5000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        holderCopy.liveStatus.setText("\u8ddd\u76f4\u64ad " + DateUtils.formatCountDown(millisUntilFinished));
                    }

                    @Override
                    public void onFinish() {
                        HomePageAdapter2.this.notifyDataSetChanged();
                    }

                };
                countDownTimer.start();
                // Stored under the status view's hash code so that the next bind of this view, or
                // cancelAllTimers, can find and cancel it.
                countDownTimers.put(viewHolder.liveStatus.hashCode(), countDownTimer);
            }
            else if (DateUtils.getCurrentTime() > object.endTime)
            {
                viewHolder.liveStatus.setTextColor(Color.parseColor("#808795"));
                viewHolder.liveStatus.setText("\u76f4\u64ad\u5df2\u7ed3\u675f");
            }
            else
            {
                viewHolder.liveStatus.setTextColor(Color.parseColor("#0099ff"));
                viewHolder.liveStatus.setText("\u76f4\u64ad\u4e2d");
            }

        }
        else if (itemViewType == 2)// 方块(正常2列)
        {
            // Shape grid row: a two-column grid of ShapeBeanItems inside the list row.
            GetHomePageData.HomePageData.ShapeBean object = (GetHomePageData.HomePageData.ShapeBean) homeBean.object;
            // A shape adapter is created on the first bind of each type 2 row view. The layout
            // manager, decoration and click listener are set up then. Later binds just replace its
            // items at the setItems call.
            if(viewHolder.singleDoubleList.getAdapter() == null) {
                // Removing before adding keeps the shared decoration attached at most once, even
                // if this setup runs again for a view.
                viewHolder.singleDoubleList.removeItemDecoration(itemDecoration);
                viewHolder.singleDoubleList.addItemDecoration(itemDecoration);
                // Vertical scrolling is turned off, and nested scrolling further down, so the grid
                // lays out all its items at full height and only the outer list scrolls.
                GridLayoutManager shapeCommonManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false) {
                    @Override
                    public boolean canScrollVertically() {
                        return false;
                    }
                };
                viewHolder.singleDoubleList.setNestedScrollingEnabled(false);
                viewHolder.singleDoubleList.setLayoutManager(shapeCommonManager);
                final ShapeItemAdapter shapeAdapter = new ShapeItemAdapter(0);
                viewHolder.singleDoubleList.setAdapter(shapeAdapter);
                // The listener reads shapeAdapter.getItem at click time. It therefore acts on the
                // items from the latest setItems, even though it was created on the view's first
                // bind.
                shapeAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
                    @Override
                    public void onItemClick(int position, long id) {
                        GetHomePageData.HomePageData.ShapeBean.ShapeBeanItem shapeItem = (GetHomePageData.HomePageData.ShapeBean.ShapeBeanItem) shapeAdapter.getItem(position);
                        HashMap<String, Object> params = new HashMap<>();
                        params.put("targetName", shapeItem.targetName);
                        params.put("title", shapeItem.title);
                        CommonUtils.openTargetPage(parent.getContext(), shapeItem.targetId, shapeItem.targetType, params);
                        //------------track-----------
                        try {
                            JSONObject properties = new JSONObject();
                            properties.put("position","\u8fd0\u8425\u65b9\u5757");
                            if (EmptyUtils.isNotEmpty(shapeItem.targetName)){
                                properties.put("op", shapeItem.targetName);
                            }
                            // The tracking event is chosen by the exact class of the context.
                            // MainActivity sends clickHome, and CommonColumnDetailActivity sends
                            // clickSubHome with its title. Since getClass is compared with ==, any
                            // other activity, including a subclass of these two, sends no event.
                            if(parent.getContext().getClass() == MainActivity.class){
                                SensorsDataAPI.sharedInstance().track("clickHome", properties);
                            }else if(parent.getContext().getClass() == CommonColumnDetailActivity.class){
                                String title = ((CommonColumnDetailActivity) parent.getContext()).title;
                                if (EmptyUtils.isNotEmpty(title)){
                                    properties.put("title", title);
                                }
                                SensorsDataAPI.sharedInstance().track("clickSubHome", properties);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });
            }
            // Each bind replaces the items of this view's adapter with this row's shapes.
            ((ShapeItemAdapter) viewHolder.singleDoubleList.getAdapter()).setItems(object.items);
        }
        else if (itemViewType == 3)//大咖专栏
        {
            // Special-column row: a one-row horizontal carousel of SpecialBeanItems.
            GetHomePageData.HomePageData.SpecialBean object = (GetHomePageData.HomePageData.SpecialBean) homeBean.object;
            // Like the shape grid, the columns adapter and its listener are created once per view.
            // Each bind only swaps the items.
            if(viewHolder.bigCafeList.getAdapter() == null) {
                // A GridLayoutManager with span 1 and HORIZONTAL orientation lays the items out in
                // one row that scrolls sideways.
                GridLayoutManager manager = new GridLayoutManager(context, 1, GridLayoutManager.HORIZONTAL, false);
                viewHolder.bigCafeList.setLayoutManager(manager);

                final SpecialColumnAdapter specialAdapter = new SpecialColumnAdapter(0);
                viewHolder.bigCafeList.setAdapter(specialAdapter);
                specialAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
                    @Override
                    public void onItemClick(int position, long id) {
                        GetHomePageData.HomePageData.SpecialBean.SpecialBeanItem specialItem = (GetHomePageData.HomePageData.SpecialBean.SpecialBeanItem) specialAdapter.getItem(position);
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("targetName", specialItem.targetName);
                        params.put("title", specialItem.title);
                        // Navigation happens before tracking, and every click sends the clickHome
                        // event whatever the hosting activity is; a JSON error is only printed.
                        CommonUtils.openTargetPage(parent.getContext(), specialItem.targetId, specialItem.targetType, params);
                        //------track------
                        try{
                            JSONObject properties = new JSONObject();
                            properties.put("position", "\u5927\u5496\u4e13\u680f");
                            SensorsDataAPI.sharedInstance().track("clickHome", properties);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                });
            }
            ((SpecialColumnAdapter) viewHolder.bigCafeList.getAdapter()).setItems(object.items);
        }
        else if (itemViewType == 4) // 课程
        {
            // Course row: the object is a single CategoriesBeanItem, not a whole category.
            GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem object = (GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem) homeBean.object;

            GradientDrawable gradient2 = CommonUtils.createCornerDrawable("#F5F5F5", 4);
            viewHolder.courseCover.setBackgroundDrawable(gradient2);
            Glide.with(context).load(object.cover).into(viewHolder.courseCover);

            // Author and description are each hidden with GONE when empty, so the remaining lines
            // move up. Their visibility here feeds the line budget worked out after layout.
            if (EmptyUtils.isNotEmpty(object.subtitle)) {
                viewHolder.courseAuthor.setText(object.subtitle);
                viewHolder.courseAuthor.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.courseAuthor.setVisibility(View.GONE);
            }
            if(EmptyUtils.isNotEmpty(object.desc)){
                viewHolder.courseDesc.setText(object.desc);
                viewHolder.courseDesc.setVisibility(View.VISIBLE);
            }else{
                viewHolder.courseDesc.setVisibility(View.GONE);
            }
            viewHolder.courseTitle6.setText(object.title);

            final HomePageViewHolder holderCopy = viewHolder;
            // Posted so that it runs after the title has been laid out and getLayout reports real
            // lines. If the description is shown alongside the author, it gets 1 line. If there is
            // no author, a one-line title leaves room for 2 description lines and a wrapped title
            // allows 1. For example, a 2-line title with no author gives a 1-line description. A
            // hidden description is left alone.
            viewHolder.courseTitle6.post(new Runnable() {
                @Override
                public void run() {
                    int lineCount = holderCopy.courseTitle6.getLayout().getLineCount();
                    if(holderCopy.courseDesc.isShown()){
                        if(holderCopy.courseAuthor.isShown()){//简介，作者1行1行
                            holderCopy.courseDesc.setMaxLines(1);
                        }else{//简介两行，作者不显示
                            if (lineCount == 1) {
                                holderCopy.courseDesc.setMaxLines(2);
                            } else {
                                holderCopy.courseDesc.setMaxLines(1);
                            }
                        }
                    }
                }
            });

            // With no price, both price views are hidden. Otherwise the current price is shown,
            // and the struck original price appears only when a special price description exists.
            if(EmptyUtils.isEmpty(object.price)){
                viewHolder.coursePriceText.setVisibility(View.GONE);
                viewHolder.originalPriceText.setVisibility(View.GONE);
            }else{//课程现价
                viewHolder.coursePriceText.setVisibility(View.VISIBLE);
                if(EmptyUtils.isNotEmpty(object.specialPriceDesc)) {//如果有特价描述，原价显示在后面
                    // The description and a space come first, and index marks where the price
                    // starts. For example, a 4-character description makes index 5, so the size
                    // span covers only the price text from 5 to the end.
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    ssb.append(object.specialPriceDesc);
                    ssb.append(" ");
                    int index = ssb.length();
                    // A price of 0 or less shows a fixed free label at 18 dp. A positive price
                    // shows CommonUtils.centsToYuan(price) at 20 dp. AbsoluteSizeSpan with
                    // dip=true sizes in dp. The unit suffix is appended after setSpan, so it keeps
                    // the default size.
                    if(object.price <= 0) {
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18,true);
                        ssb.append("\u514d\u8d39");
                        ssb.setSpan(absoluteSizeSpan, index, ssb .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else{
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20,true);
                        ssb.append(CommonUtils.centsToYuan(object.price));
                        ssb.setSpan(absoluteSizeSpan, index, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append("\u5143");
                    }
                    viewHolder.coursePriceText.setText(ssb);
                    //原价
                    viewHolder.originalPriceText.setVisibility(View.VISIBLE);
                    // Shown only in the special-description branch; the original price is also
                    // converted from cents with the unit suffix attached.
                    viewHolder.originalPriceText.setText(CommonUtils.centsToYuan(object.originalPrice) + "\u5143");
                }else {
                    // Same sizing rules as the branch above, but the span starts at 0 because
                    // nothing comes before the price.
                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                    if(object.price <= 0) {
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(18,true);
                        ssb.append("\u514d\u8d39");
                        ssb.setSpan(absoluteSizeSpan, 0, ssb .length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } else{
                        AbsoluteSizeSpan absoluteSizeSpan = new AbsoluteSizeSpan(20,true);
                        ssb.append(CommonUtils.centsToYuan(object.price));
                        ssb.setSpan(absoluteSizeSpan, 0, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ssb.append("\u5143");
                    }
                    viewHolder.coursePriceText.setText(ssb);
                    viewHolder.originalPriceText.setVisibility(View.GONE);
                }
            }
            viewHolder.courseBoughtCount.setText(object.totalSize);//课程人数
            // INVISIBLE keeps the divider's height under the last course, so the last row is the
            // same height as the others, just without a visible line.
            if(homeBean.isLastItem){
                viewHolder.courseDivider.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.courseDivider.setVisibility(View.VISIBLE);
            }
        }
        else if (itemViewType == 5)// 书籍
        {
            // Book row: the login state chooses between a login prompt and a VIP expiry notice,
            // then the book view is bound.
            final GetHomePageData.HomePageData.BookBean bookBean = (GetHomePageData.HomePageData.BookBean) homeBean.object;
            UserSession.getInstance();
            if(UserSession.isLoggedIn())
            {
                viewHolder.noLoginLayout.setVisibility(View.GONE);
                // The expiry notice appears only for a logged-in user whose vip exists and has 1
                // to 3 days left. For example, leftDays 3 shows "| " with a fixed label and 3,
                // while 0 or 4 hides the notice.
                if(EmptyUtils.isNotEmpty(bookBean.vip) && (bookBean.vip.leftDays > 0) && (bookBean.vip.leftDays <= 3)){
                    viewHolder.loginExpiredText.setText("| \u5269\u4f59" + bookBean.vip.leftDays + "\u5929");
                    viewHolder.loginExpiredLayout.setVisibility(View.VISIBLE);
                    viewHolder.loginExpiredLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventTracker.trackVipClick(false, false);
                            RechargeBookVipActivity.actionToBookVipActivity(parent.getContext(), bookBean.vip);
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        }
                    });
                }else{
                    viewHolder.loginExpiredLayout.setVisibility(View.GONE);
                }
            }
            else
            {
                // Logged-out users see the bean's tips text. Tapping it opens LoginFirstActivity
                // with arguments false and 1, and the expiry notice is hidden.
                viewHolder.noLoginText.setText(bookBean.tips);
                viewHolder.noLoginLayout.setVisibility(View.VISIBLE);
                viewHolder.loginExpiredLayout.setVisibility(View.GONE);
                viewHolder.noLoginLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginFirstActivity.startLoginFirstActivity(v.getContext(), false, 1);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
            // setVipExpired runs after bindBook, and a missing vip is treated as expired, so a
            // book without VIP data always gets true.
            viewHolder.bookAlbumView.bindBook(bookBean, true);
            if(bookBean.vip != null) {
                viewHolder.bookAlbumView.setVipExpired(bookBean.vip.hasExpired);
            }else{
                viewHolder.bookAlbumView.setVipExpired(true);
            }
        }
        else if (itemViewType == 6)// 公开课
        {
            // Open-class row: the stroke background and margins depend on the row's position
            // within its group.
            final GetOpenClassListData.OpenClassListData.OpenClassDataBean openClassBean = (GetOpenClassListData.OpenClassListData.OpenClassDataBean) homeBean.object;

            int itemSize = homeBean.itemSize;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) viewHolder.openClassRoot.getLayoutParams();
            // itemSize 1 is checked first, so a lone row gets the full border even though it is
            // both first and last. In a group of 3 the rows get stroke_top, stroke_other and
            // stroke_bottom, and only the last gets the 20 bottom margin that separates the group.
            if(itemSize == 1){
                viewHolder.openClassRoot.setBackgroundResource(R.drawable.stroke_all);
                layoutParams.setMargins(CommonUtils.dp2px(20), 0, CommonUtils.dp2px(20), CommonUtils.dp2px(20));
            }else if(homeBean.isFirstItem){
                viewHolder.openClassRoot.setBackgroundResource(R.drawable.stroke_top);
                layoutParams.setMargins(CommonUtils.dp2px(20), 0, CommonUtils.dp2px(20), 0);
            }else if(homeBean.isLastItem){
                viewHolder.openClassRoot.setBackgroundResource(R.drawable.stroke_bottom);
                layoutParams.setMargins(CommonUtils.dp2px(20), 0, CommonUtils.dp2px(20), CommonUtils.dp2px(20));
            }else{
                viewHolder.openClassRoot.setBackgroundResource(R.drawable.stroke_other);
                layoutParams.setMargins(CommonUtils.dp2px(20), 0, CommonUtils.dp2px(20), 0);
            }
            viewHolder.openClassRoot.setLayoutParams(layoutParams);
            // The bottom padding is 0 so that stacked rows sit flush against each other's strokes.
            viewHolder.openClassRoot.setPadding(CommonUtils.dp2px(15), CommonUtils.dp2px(15), CommonUtils.dp2px(15), 0);

            // The tag's background color comes from the bean's tagColor string, with a corner
            // radius of 2.
            GradientDrawable gradient = CommonUtils.createCornerDrawable(openClassBean.tagColor, 2);
            ViewCompat.setBackground(viewHolder.openClassTag, gradient);
            viewHolder.openClassTag.setText(openClassBean.tag);
            viewHolder.openClassAlbumTitle.setText(openClassBean.albumTitle);
            viewHolder.openClassCourseTitle.setText(openClassBean.courseTitle);
            viewHolder.openClassTimeDesc.setText(openClassBean.startDateDesc);
        }
        else if (itemViewType == 7) {
            // Free-class title row: shows the album avatar and title. The row opens the album's
            // study page, and "look all" plays the album's audio.
            final GetFreeClassListData.FreeClassListData.FreeClassDataBean freeClassBean = (GetFreeClassListData.FreeClassListData.FreeClassDataBean) homeBean.object;
            GradientDrawable gradient = CommonUtils.createCornerDrawable("#F5F5F5", 50);
            ViewCompat.setBackground(viewHolder.freeClassAvatar, gradient);
            GradientDrawable gradient2 = CommonUtils.createCornerDrawable("#FF0099FF", 30);
            viewHolder.freeClassLookAll.setBackgroundDrawable(gradient2);
            Glide.with(parent.getContext()).load(freeClassBean.pic).centerCrop().into(viewHolder.freeClassAvatar);
            viewHolder.freeClassAlbumTitle.setText(freeClassBean.title);
            // The first free-class row has no divider above it; every later row shows one.
            if (homeBean.isFirstItem) {
                viewHolder.freeClassDivider.setVisibility(View.GONE);
            } else {
                viewHolder.freeClassDivider.setVisibility(View.VISIBLE);
            }
            viewHolder.freeClassRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StudyAudioActivity.startFreeStudyAudioActivity(parent.getContext(), freeClassBean.albumId);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            // A playlist cached in homeBean.arg1 by an earlier fetch is played straight away.
            // Otherwise loadFreeClassAudio fetches it, caches it on the bean and plays it. In both
            // paths the start position comes from findPlayingIndex.
            viewHolder.freeClassLookAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ArrayList<MusicInfo> playList = (ArrayList<MusicInfo>) homeBean.arg1;
                    if (EmptyUtils.isNotEmpty(playList)) {
                        AudioPlayerManager.playList(playList, findPlayingIndex(freeClassBean));
                    } else {
                        loadFreeClassAudio(v.getContext(), homeBean);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (itemViewType == 8) {
            // Free-class item rows hand the whole bean to HomeFreeClassViewRC, which does its own
            // binding.
            viewHolder.freeClassView.setDataBean(homeBean);
        }
        else if (itemViewType == 9)// 访谈
        {
            // Interview row: a horizontal carousel whose adapter is created once per view; every
            // bind only replaces its items.
            GetHomePageData.HomePageData.InterviewBean object = (GetHomePageData.HomePageData.InterviewBean) homeBean.object;

            if(viewHolder.fangTanList.getAdapter() == null) {
                GridLayoutManager cafeManager = new GridLayoutManager(parent.getContext(), 1, GridLayoutManager.HORIZONTAL, false);
                viewHolder.fangTanList.setLayoutManager(cafeManager);

                final InterviewListAdapter interviewAdapter = new InterviewListAdapter(0);
                viewHolder.fangTanList.setAdapter(interviewAdapter);
                interviewAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
                    @Override
                    public void onItemClick(int position, long id) {
                        GetHomePageData.HomePageData.InterviewBean.ItemsBean itemsBean = (GetHomePageData.HomePageData.InterviewBean.ItemsBean) interviewAdapter.getItem(position);
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("targetName", itemsBean.target.targetName);
                        params.put("title", itemsBean.title);
                        // Unlike the shape and special rows, a click here only opens the item's
                        // target and sends no tracking event.
                        CommonUtils.openTargetPage(parent.getContext(), itemsBean.target.targetId, itemsBean.target.targetType, params);
                    }
                });
            }
            ((InterviewListAdapter) viewHolder.fangTanList.getAdapter()).setItems(object.items);
        }
        else if (itemViewType == 10)// 年度阅读
        {
            // Reading row: five fixed cover slots plus a bottom banner image.
            final GetHomePageData.HomePageData.ReadingBean object = (GetHomePageData.HomePageData.ReadingBean) homeBean.object;

            // The bottom image shows a grey placeholder while loading; its click only records a
            // tracking event.
            Glide.with(parent.getContext()).load(object.annualPlan).placeholder(new ColorDrawable(Color.parseColor("#F5F5F5"))).into(viewHolder.readingBottom);
            viewHolder.readingBottom.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            //先置空
            viewHolder.readingOne.setImageDrawable(null);
            viewHolder.readingTwo.setImageDrawable(null);
            viewHolder.readingThree.setImageDrawable(null);
            viewHolder.readingFour.setImageDrawable(null);
            viewHolder.readingFive.setImageDrawable(null);
            viewHolder.readingOne.setOnClickListener(null);
            viewHolder.readingTwo.setOnClickListener(null);
            viewHolder.readingThree.setOnClickListener(null);
            viewHolder.readingFour.setOnClickListener(null);
            viewHolder.readingFive.setOnClickListener(null);
            // Only indices 0 to 4 fill slots, and any further items are skipped. For example, 3
            // items fill slots one to three and leave four and five blank and unclickable. The
            // title passed on each click is the ReadingBean's title, not the item's.
            for (int i = 0; i < object.items.size(); i++) {
                final GetHomePageData.HomePageData.ReadingBean.ItemsBean readingItem = object.items.get(i);
                View.OnClickListener clickListener = new View.OnClickListener() {
                    public void onClick(View v) {
                        HashMap<String, Object> params = new HashMap<String, Object>();
                        params.put("targetName", readingItem.target.targetName);
                        params.put("title", object.title);
                        CommonUtils.openTargetPage(parent.getContext(), readingItem.target.targetId, readingItem.target.targetType, params);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                };
                if (i == 0) {
                    Glide.with(parent.getContext()).load(readingItem.cover).into(viewHolder.readingOne);
                    viewHolder.readingOne.setOnClickListener(clickListener);
                }
                else if (i == 1) {
                    Glide.with(parent.getContext()).load(readingItem.cover).into(viewHolder.readingTwo);
                    viewHolder.readingTwo.setOnClickListener(clickListener);
                }
                else if (i == 2) {
                    Glide.with(parent.getContext()).load(readingItem.cover).into(viewHolder.readingThree);
                    viewHolder.readingThree.setOnClickListener(clickListener);
                }
                else if (i == 3) {
                    Glide.with(parent.getContext()).load(readingItem.cover).into(viewHolder.readingFour);
                    viewHolder.readingFour.setOnClickListener(clickListener);
                }
                else if (i == 4) {
                    Glide.with(parent.getContext()).load(readingItem.cover).into(viewHolder.readingFive);
                    viewHolder.readingFive.setOnClickListener(clickListener);
                }
            }
        }
        else if (itemViewType == 11)// 正方形(正常2列)
        {
            // Square categories: unlike types 2, 3 and 9, a new layout manager,
            // CategoryItemAdapter and listener are created on every bind. The listener captures
            // this bind's adapter.
            final GetHomePageData.HomePageData.CategoriesBean categoriesBean = (GetHomePageData.HomePageData.CategoriesBean) homeBean.object;

            GridLayoutManager shapeCommonManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            viewHolder.doubleCommonList.setNestedScrollingEnabled(false);
            viewHolder.doubleCommonList.setLayoutManager(shapeCommonManager);
            final CategoryItemAdapter categoryItemAdapter = new CategoryItemAdapter(0, "squares");
            viewHolder.doubleCommonList.setAdapter(categoryItemAdapter);
            categoryItemAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
                @Override
                public void onItemClick(int position, long id) {
                    GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem categoriesBeanItem = (GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem) categoryItemAdapter.getItem(position);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("targetName", categoriesBeanItem.targetName);
                    params.put("title", categoriesBeanItem.title);
                    CommonUtils.openTargetPage(parent.getContext(), categoriesBeanItem.targetId, categoriesBeanItem.targetType, params);
                }
            });
            categoryItemAdapter.setItems(categoriesBean.items);
        }
        else if (itemViewType == 12) // 长方形（通用2列）
        {
            // Rectangle categories: built the same way as type 11, except for the "rectangles"
            // style passed to CategoryItemAdapter.
            final GetHomePageData.HomePageData.CategoriesBean categoriesBean = (GetHomePageData.HomePageData.CategoriesBean) homeBean.object;

            GridLayoutManager commonManager = new GridLayoutManager(context, 2, GridLayoutManager.VERTICAL, false) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            };
            viewHolder.doubleCommonList.setNestedScrollingEnabled(false);
            viewHolder.doubleCommonList.setLayoutManager(commonManager);
            final CategoryItemAdapter categoryItemAdapter = new CategoryItemAdapter(0, "rectangles");
            viewHolder.doubleCommonList.setAdapter(categoryItemAdapter);
            categoryItemAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickCallback() {
                @Override
                public void onItemClick(int position, long id) {
                    GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem categoriesBeanItem = (GetHomePageData.HomePageData.CategoriesBean.CategoriesBeanItem) categoryItemAdapter.getItem(position);
                    HashMap<String, Object> params = new HashMap<String, Object>();
                    params.put("targetName", categoriesBeanItem.targetName);
                    params.put("title", categoriesBeanItem.title);
                    CommonUtils.openTargetPage(parent.getContext(), categoriesBeanItem.targetId, categoriesBeanItem.targetType, params);
                }
            });
            categoryItemAdapter.setItems(categoriesBean.items);
        }
        else if (itemViewType == 13) {
            // Banner row: pages are built only while the bean's isFirstLoadData is true. The flag
            // is then cleared on the bean, so later rebinds of the same bean leave the pager as it
            // is.
            GetHomePageData.HomePageData.BannerBean object = (GetHomePageData.HomePageData.BannerBean) homeBean.object;

            if (homeBean.isFirstLoadData) {
                bannerViews.clear();
                // With 0 or 1 items, automatic cycling is turned off, swiping is locked and the
                // indicator is hidden. With 2 or more, all three are switched the other way.
                if (object.items.size() <= 1) {
                    viewHolder.bannerPager.setWheel(false);
                    viewHolder.bannerPager.setLocked(true);
                    viewHolder.bannerPager.getindicatorLayout().setVisibility(View.GONE);
                }
                else {
                    viewHolder.bannerPager.setWheel(true);
                    viewHolder.bannerPager.setLocked(false);
                    viewHolder.bannerPager.getindicatorLayout().setVisibility(View.VISIBLE);
                }

                // wrap-around pages: the last item in front and the first item at the end
                for (int i = 0; i < object.items.size() + 2; i++) {
                    int j = 0;
                    if (i == 0) {
                        j = object.items.size() - 1;
                    }
                    else if (i == object.items.size() + 1) {
                        j = 0;
                    }
                    else {
                        j = i - 1;
                    }
                    GetHomePageData.HomePageData.BannerBean.BannerBeanItem bannerBeanItem = object.items.get(j);
                    BannerViewItem bannerViewItem = new BannerViewItem(parent.getContext());
                    bannerViewItem.setDataBean(bannerBeanItem);
                    bannerViews.add(bannerViewItem);
                }
                viewHolder.bannerPager.setData(bannerViews);
                homeBean.isFirstLoadData = false;
            }
        }
        else if (itemViewType == 14) {
            // Text banner row: the object is taken as a raw ArrayList and passed to the banner
            // only on the bean's first load, after which the flag is cleared.
            ArrayList texts = (ArrayList) homeBean.object;
            if (homeBean.isFirstLoadData) {
                viewHolder.textBanner.setDatas(texts);
                homeBean.isFirstLoadData = false;
            }
        }
        // Returns the same view that now holds this type's holder under its type-specific tag.
        return view;
    }

    /**
     * Fetches the audio list for the free-class album and plays it. The context must be a
     * BaseActivity, because the request is handed to its addRequest. On requestCode 0 with a
     * non-empty list, each MusicInfo is changed in place to isOnlyAudio false and albumType
     * "FREE", copied into a new list and stored in homeBean.arg1 so that later taps skip the
     * network. Any other code, or an empty list, plays nothing.
     */
    private void loadFreeClassAudio(final Context context, final HomePageBean homeBean) {
        final GetFreeClassListData.FreeClassListData.FreeClassDataBean freeClassBean = (GetFreeClassListData.FreeClassListData.FreeClassDataBean) homeBean.object;
        GetFreeClassAudioListData data = new GetFreeClassAudioListData();
        data.albumId = freeClassBean.albumId;
        BaseRequest<BaseResponseData> request = ApiClient.getInstance().getFreeAudioList(data, new BaseRequest.BaseResponseListener<GetRecAudioAlbumListData.AudioAlbumListData>() {
            @Override
            public void onResponse(BaseRequestData requestData, int requestCode, String message, BaseResponse<GetRecAudioAlbumListData.AudioAlbumListData> response) {
                if (requestCode == 0) {
                    GetRecAudioAlbumListData.AudioAlbumListData albumListData = response.data;
                    if (EmptyUtils.isNotEmpty(albumListData.list)) {
                        ArrayList<MusicInfo> infos = new ArrayList<>();
                        for (int i = 0; i < albumListData.list.size(); i++) {
                            MusicInfo musicInfo = albumListData.list.get(i);
                            musicInfo.isOnlyAudio = false;
                            musicInfo.albumType = "FREE";
                            infos.add(musicInfo);
                        }
                        homeBean.arg1 = infos;
                        // The start position comes from the currently playing course, so an album
                        // whose course is already playing resumes at that course.
                        AudioPlayerManager.playList(infos, findPlayingIndex(freeClassBean));
                    }
                }
            }
        });
        BaseActivity activity = (BaseActivity) context;
        activity.addRequest(request);
    }

    /**
     * Finds the position in freeSpecialItems whose courseId equals the courseId of the track
     * AudioPlayerManager is playing now. It returns 0 when nothing is playing, the list is empty
     * or no course matches. For example, courseIds [11,12,13] with current course 12 give 1, and
     * with current course 99 give 0. The first match wins if ids repeat.
     */
    private int findPlayingIndex(final GetFreeClassListData.FreeClassListData.FreeClassDataBean freeClassBean) {
        int index = 0;
        MusicInfo musicInfo = AudioPlayerManager.getCurrentMusic();
        ArrayList<GetFreeClassListData.FreeClassListData.FreeClassDataBean.FreeSpecialItemsBean> freeSpecialItemsBeen = freeClassBean.freeSpecialItems;
        if (EmptyUtils.isNotEmpty(freeSpecialItemsBeen) && EmptyUtils.isNotEmpty(musicInfo)) {
            for (int i = 0; i < freeSpecialItemsBeen.size(); i++) {
                GetFreeClassListData.FreeClassListData.FreeClassDataBean.FreeSpecialItemsBean freeSpecialItem = freeSpecialItemsBeen.get(i);
                if (musicInfo.courseId == freeSpecialItem.courseId) {
                    index = i;
                    break;
                }
            }
        }
        return index;
    }
}
