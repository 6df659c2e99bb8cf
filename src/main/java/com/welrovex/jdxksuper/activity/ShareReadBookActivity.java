/*
 * Shows an invite screen that earns listening membership days, for an optional album id. onCreate
 * builds the list with a header and requests share data through ApiClient. On success the response
 * is stored and message 1005 is posted to the inherited mHandler; on failure message 1002 carries
 * an error text. The onDataDone override calls bindShareViews, which decodes the share image,
 * writes the invite texts with highlighted numbers, feeds the bound users to the adapter and
 * reveals the share panel. Header buttons share or save the decoded bitmap, and scrolling toggles
 * the top shadow.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.ShaderDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.BindUserAdapter;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.global.RulesDialog;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetBookShareData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 分享听好书
 */
public class ShareReadBookActivity extends BaseLoadListActivity implements View.OnClickListener {

    /**
     * Holds the bound-user rows shown below the header view.
     */
    private BindUserAdapter adapter;
    private String shareTitle;
    /**
     * -1 when the extra is missing; any negative value selects the generic share title in
     * bindShareViews.
     */
    private long albumId;

    private View shadowTop;
    private View headerView;
    private LinearLayout shareRoot;

    private TextView contentTipView;
    private TextView bottomTipView;
    private ImageView coverImageView;

    private LinearLayout titleLeft;
    private TextView titleText;
    private TextView titleRightText;

    /**
     * Null until a successful response carries a decodable image; the share and save branches do
     * nothing while it is null.
     */
    private Bitmap shareBitmap;
    private GetBookShareData shareRequest;
    /**
     * Null until the request succeeds; bindShareViews dereferences it without a check.
     */
    private GetBookShareData.GetBookShareResponse shareResponse;


    public static void startShareReadBookActivity(Context context, long albumId) {
        Intent intent = new Intent(context, ShareReadBookActivity.class);
        intent.putExtra("albumId", albumId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_read_book);
        // -1 marks a launch without an album.
        albumId = getIntent().getLongExtra("albumId", -1);
        titleLeft = (LinearLayout) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);

        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("邀请好友，听好书");

        titleRightText = (TextView) findViewById(R.id.title_right_text);
        titleRightText.setVisibility(View.VISIBLE);
        titleRightText.setText("活动规则");
        titleRightText.setOnClickListener(this);

        shadowTop = findViewById(R.id.shadow_top);
        // Both colours share one RGB with alpha 06 and 00 (#AARRGGBB), giving a faint fade to
        // transparent.
        ShaderDrawable topDrawable = new ShaderDrawable(Color.parseColor("#0615213C"), Color.parseColor("#0015213C"), 0);
        ViewCompat.setBackground(shadowTop, topDrawable);

        // initListView must create listView before initHeaderView adds the header. The header is
        // added before setAdapter, which older ListView versions require.
        initListView();
        setLoadingView();
        initHeaderView();
        adapter = new BindUserAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 位置需减去 header 数量
                int index = position - listView.getHeaderViewsCount();
                // Positions include the header, so index 0 is the first user row. Both branches
                // end in the same tracking call, so a click is only recorded and triggers nothing
                // else.
                if (index >= 0 && index <= adapter.getCount() - 1) {
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                    return;
                }
                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
            }
        });
        // Built once with the album id and kept in a field for loadShareData.
        shareRequest = new GetBookShareData();
        shareRequest.albumId = albumId;
        loadShareData();
    }

    private void loadShareData() {
        addRequest(ApiClient.getInstance().getBookShare(shareRequest, new BaseRequest.BaseResponseListener<GetBookShareData.GetBookShareResponse>() {
            @Override
            public void onResponse(BaseRequestData request, int result, String message, BaseResponse<GetBookShareData.GetBookShareResponse> response) {
                // 0 means success; any other result takes the error path.
                if (result == 0) {
                    shareResponse = response.data;
                    mHandler.sendEmptyMessage(1005);
                } else {
                    Message localMessage = mHandler.obtainMessage();
                    // A null or empty server message is replaced by "加载失败".
                    localMessage.obj = message == null || message.length() < 1 ? "加载失败" : message;
                    localMessage.what = 1002;
                    mHandler.sendMessage(localMessage);
                }
            }
        }));
    }

    @Override
    public void onDataDone(Message msg) {
        super.onDataDone(msg);
        // Relies on shareResponse having been set before message 1005 was posted.
        bindShareViews();
    }

    private void bindShareViews() {
        if (EmptyUtils.isNotEmpty(shareResponse.imgBase64)) {
            // Base64.decode throws on malformed input. decodeByteArray returns null for bytes that
            // are not an image, leaving the cover empty and the share buttons inert.
            byte[] decodeBytes = Base64.decode(shareResponse.imgBase64, Base64.DEFAULT);
            shareBitmap = BitmapFactory.decodeByteArray(decodeBytes, 0, decodeBytes.length);
            coverImageView.setImageBitmap(shareBitmap);
        }
        // The default -1 from onCreate lands here, so an album-less launch gets a fixed title
        // instead of the server's.
        if (albumId < 0) {
            shareTitle = "听好书邀请拉新";
        } else {
            shareTitle = shareResponse.title;
        }
        SpannableStringBuilder contentBuilder = new SpannableStringBuilder();
        contentBuilder.append("每邀请一位新用户下载并登录APP，你和TA均将免费获得");
        int start = contentBuilder.length();
        contentBuilder.append(shareResponse.inviteVip.days + "");
        int end = contentBuilder.length();
        contentBuilder.append("天听好书会员");
        // The span covers only the day count: with days 7, start is the prefix length and end is
        // start+1, so just "7" turns orange.
        contentBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), start, end, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentTipView.setText(contentBuilder);

        // The empty flag is set before the data so the adapter renders the right state for a null
        // or empty list.
        adapter.setEmpty(EmptyUtils.isEmpty(shareResponse.bindUsers));
        adapter.setData(shareResponse.bindUsers);
        // A count of zero or less hides the summary line entirely.
        if (shareResponse.bindUserCount <= 0) {
            bottomTipView.setVisibility(View.GONE);
        } else {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("已邀请 ");
            int mStart = builder.length();
            builder.append(shareResponse.bindUserCount + "");
            int mEnd = builder.length();
            builder.append(" 位好友，累计获得 ");

            int mStartDays = builder.length();
            builder.append(shareResponse.vipDays + "");
            int mEndDays = builder.length();
            builder.append(" 天“听好书”会员资格");
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), mStart, mEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            // Two separate spans colour the friend count and the day total. With 3 friends and 21
            // days, only "3" and "21" turn orange.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#FF6600")), mStartDays, mEndDays, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            bottomTipView.setText(builder);
            bottomTipView.setVisibility(View.VISIBLE);
        }
        // The panel hidden in initHeaderView appears only after a successful response.
        shareRoot.setVisibility(View.VISIBLE);

    }

    private void initHeaderView() {
        headerView = View.inflate(this, R.layout.share_read_book_header, null);
        contentTipView = (TextView) headerView.findViewById(R.id.tv_content_tip);
        bottomTipView = (TextView) headerView.findViewById(R.id.tv_bottom_tip);
        coverImageView = (ImageView) headerView.findViewById(R.id.iv_cover_image);
        LinearLayout wxFriendsLayout = (LinearLayout) headerView.findViewById(R.id.wx_friend_layout);
        LinearLayout wxTimelineLayout = (LinearLayout) headerView.findViewById(R.id.wx_timeline_layout);
        LinearLayout saveImageLayout = (LinearLayout) headerView.findViewById(R.id.save_image_layout);
        wxFriendsLayout.setOnClickListener(this);
        wxTimelineLayout.setOnClickListener(this);
        saveImageLayout.setOnClickListener(this);

        shareRoot = (LinearLayout) headerView.findViewById(R.id.share_root);
        //控件高度 = 手机高度 - 状态栏高度 - "邀请好友，听好书" view 的高度
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) shareRoot.getLayoutParams();
        // Index 1 of getScreenSize is the height. With a 1920px screen, a 60px status bar and
        // dp2px(45) of 135, the panel is 1725px tall.
        params.height = CommonUtils.getScreenSize()[1] - CommonUtils.getStatusBarHeight(this) - CommonUtils.dp2px(45);
        shareRoot.setLayoutParams(params);
        shareRoot.setVisibility(View.GONE);
        listView.addHeaderView(headerView);

    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.title_right_text:
                // The rules dialog opens only after a response that carries rules; before that the
                // tap does nothing.
                if (EmptyUtils.isNotEmpty(shareResponse) && EmptyUtils.isNotEmpty(shareResponse.rules)) {
                    new RulesDialog(this, shareResponse.rules).show();
                }
                break;
            case R.id.wx_friend_layout:
                if (EmptyUtils.isNotEmpty(shareBitmap)) {
                    // Uses shareTitle as the fourth argument and channel 0; the timeline branch
                    // below differs only in channel 1.
                    ShareHelper shareHelperWxFriends = new ShareHelper(this, 8,
                            null, shareTitle, 0, null, shareResponse == null ? "" : shareResponse.title, "");
                    shareHelperWxFriends.setSourceName("听好书");
                    shareHelperWxFriends.setShareBitmap(shareBitmap);
                    shareHelperWxFriends.shareByChannel(0);
                }
                break;
            case R.id.wx_timeline_layout:
                if (EmptyUtils.isNotEmpty(shareBitmap)) {
                    ShareHelper shareHelperWxTimeline = new ShareHelper(this, 8,
                            null, shareTitle, 0, null, shareResponse == null ? "" : shareResponse.title, "");
                    shareHelperWxTimeline.setSourceName("听好书");
                    shareHelperWxTimeline.setShareBitmap(shareBitmap);
                    shareHelperWxTimeline.shareByChannel(1);
                }
                break;
            case R.id.save_image_layout:
                if (EmptyUtils.isNotEmpty(shareBitmap)) {
                    try {
                        CommonUtils.saveBitmapToGallery(shareBitmap, this);
                        T.showShort(this, "保存成功");
                        EventTracker.trackShare("保存图片", shareTitle, "听好书", 0, shareResponse == null ? "" : shareResponse.title, "", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        T.showShort(this, "保存失败");
                    }
                }
                break;
            default:
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called on every destroy, whether or not the dialog was ever shown.
        RulesDialog.release();
    }

    @Override
    public synchronized void dispatchListViewOnScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.dispatchListViewOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        View topChild = view.getChildAt(0);
        // getChildAt(0) is null when the list has no children. The shadow hides only when the
        // header is first and its top is flush at 0, so any scroll offset shows it again.
        if (firstVisibleItem == 0 && EmptyUtils.isNotEmpty(topChild) && topChild.getTop() == 0) {
            shadowTop.setVisibility(View.INVISIBLE);
        } else {
            shadowTop.setVisibility(View.VISIBLE);
        }
    }
}
