/*
 * Shows the course-completion certificate for one album and lets the user share it or save it to
 * the gallery. onCreate reads the album id, wires the views and sends the certificate request. The
 * response stores the data and posts message 1005 on success, or 1002 with error text on failure.
 * onDataDone then fills the certificate views, and onLoadFailed switches the empty view to its
 * error state. fillCertView sets the fields certResponse, certBitmap and shareTitle, which onClick
 * reads, so the share and save buttons do nothing until a certificate bitmap exists.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetStudyProgressCertData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.EmptyView;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 分享学习进度Activity
 */

public class ShareStudyProgressActivity extends BaseLoadListActivity implements View.OnClickListener {

    private LinearLayout titleLeft;
    private TextView titleText;
    private RoundedImageView coverImage;
    private RoundedImageView avatorImage;
    private TextView avatorName;
    private EmptyView emptyView;
    /**
     * Built once in onCreate with the album id and reused unchanged on every retry from the empty
     * view.
     */
    private GetStudyProgressCertData requestData;
    private GetStudyProgressCertData.GetStudyProgressCertResponse certResponse;
    /**
     * Decoded certificate image; every share and save branch checks that it is non-empty before
     * acting.
     */
    private Bitmap certBitmap;
    /**
     * Holds -1 when the launching intent carried no "albumId" extra; fillCertView tests for a
     * negative value.
     */
    private long albumId;
    /**
     * Title passed to the WeChat, QQ and tracking calls; it stays null until fillCertView runs.
     */
    private String shareTitle;

    /**
     * 启动ShareStudyProgressActivity
     *
     * @param context
     * @param albumId 专辑id
     */
    public static void startShareStudyProgressActivity(Context context, long albumId) {
        Intent intent = new Intent(context, ShareStudyProgressActivity.class);
        // The "albumId" key must match the one read with getLongExtra in onCreate.
        intent.putExtra("albumId", albumId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_study_progress);
        albumId = getIntent().getLongExtra("albumId", -1);
        titleLeft = (LinearLayout) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("结业证书");
        coverImage = (RoundedImageView) findViewById(R.id.iv_cover_image);
        // Deferred with post so getHeight is read after the view has been measured rather than
        // while it is still unsized.
        coverImage.post(new Runnable() {
            @Override
            public void run() {
                int standardWidth = CommonUtils.dp2px(282);
                int standardHeight = CommonUtils.dp2px(381);
                int height = coverImage.getHeight();
                ViewGroup.LayoutParams lp = coverImage.getLayoutParams();
                // Taller than 381dp clamps the cover to 282x381dp; otherwise the width follows the
                // height at a 1.35 ratio, e.g. a 270px height gives a 200px width, which keeps the
                // 282:381 shape.
                if (height > standardHeight) {
                    lp.width = standardWidth;
                    lp.height = standardHeight;
                } else {
                    lp.width = (int) (height / 1.35f);
                }
                coverImage.setLayoutParams(lp);
            }
        });
        avatorImage = (RoundedImageView) findViewById(R.id.assp_avator_iv);
        avatorName = (TextView) findViewById(R.id.assp_avator_name);
        LinearLayout wxFriendLayout = (LinearLayout) findViewById(R.id.wx_friend_layout);
        LinearLayout wxTimeLineLayout = (LinearLayout) findViewById(R.id.wx_timeline_layout);
        LinearLayout qqLayout = (LinearLayout) findViewById(R.id.qq_layout);
        LinearLayout weiboLayout = (LinearLayout) findViewById(R.id.weibo_layout);
        LinearLayout saveImageLayout = (LinearLayout) findViewById(R.id.save_image_layout);
        wxFriendLayout.setOnClickListener(this);
        wxTimeLineLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        saveImageLayout.setOnClickListener(this);

        emptyView = new EmptyView(this);
        // Overlays the empty view on the activity's content root so it covers the certificate
        // while loading or after a failure.
        emptyView.attachTo(findViewById(android.R.id.content));
        emptyView.setEmptyViewClickListener(new EmptyView.EmptyViewClickListener() {
            @Override
            public void onEmptyViewClick(View view) {
                // Only a tap on the refresh area retries the request; other taps on the empty view
                // are ignored.
                if (view.getId() == R.id.empty_ll_refresh_layout) {
                    requestCert();
                }
            }
        });
        requestData = new GetStudyProgressCertData();
        requestData.albumId = albumId;
        requestCert();
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setStatusBarColor(this, "#F5F5F5");
    }

    private void requestCert() {
        // Puts the empty view in state 3 for the length of the request; success later sets state 2
        // and failure sets state 4.
        emptyView.setState(3);
        addRequest(ApiClient.getInstance().getStudyProgressCert(requestData, new BaseRequest.BaseResponseListener<GetStudyProgressCertData.GetStudyProgressCertResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String msg, BaseResponse<GetStudyProgressCertData.GetStudyProgressCertResponse> response) {
                if (code == 0) {
                    // The response data is stored before message 1005 is sent, so the handler
                    // reads the new certResponse.
                    certResponse = response.data;
                    mHandler.sendEmptyMessage(1005);
                } else {
                    Message errorMessage = mHandler.obtainMessage();
                    // A null or empty server message is replaced by the fixed "加载失败" text carried
                    // in the message object.
                    errorMessage.obj = (msg == null || msg.length() < 1) ? "加载失败" : msg;
                    errorMessage.what = 1002;
                    mHandler.sendMessage(errorMessage);
                }
            }
        }));
    }

    @Override
    public void onDataDone(Message m) {
        super.onDataDone(m);
        // Fills the views before the empty view changes state, so the certificate is already in
        // place when the overlay leaves state 3.
        fillCertView();
        emptyView.setState(2);
    }

    @Override
    public void onLoadFailed(Message m) {
        super.onLoadFailed(m);
        emptyView.setState(4);
    }

    private void fillCertView() {
        // A missing response returns early and leaves certBitmap unset, so every share and save
        // button stays a no-op.
        if (EmptyUtils.isEmpty(certResponse)) {
            return;
        }
        if (EmptyUtils.isNotEmpty(certResponse.certBase64)) {
            // The certificate arrives as Base64 text and is decoded with default flags into bytes,
            // then into a bitmap shown in the cover view.
            byte[] certByte = Base64.decode(certResponse.certBase64, Base64.DEFAULT);
            certBitmap = BitmapFactory.decodeByteArray(certByte, 0, certByte.length);
            coverImage.setImageBitmap(certBitmap);
        }
        // Without a valid album id the share title falls back to the fixed "结业证书" label instead of
        // the server title.
        if (albumId < 0) {
            shareTitle = "结业证书";
        } else {
            shareTitle = certResponse.title;
        }
        // The avatar URL is loaded by Glide with center cropping into the rounded avatar view.
        Glide.with(ShareStudyProgressActivity.this).load(certResponse.avatar).centerCrop().into(avatorImage);
        avatorName.setText(certResponse.nick);
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View v) {
        // The four share cases build the same ShareHelper with the same bitmap and source name;
        // they differ in the channel number and, for Weibo, in the text.
        switch (v.getId()) {
            case R.id.title_left:
                onBackPressed();
                break;
            case R.id.wx_friend_layout:
                if (EmptyUtils.isNotEmpty(certBitmap)) {
                    // certResponse.title is replaced by an empty string when no response has been
                    // stored.
                    ShareHelper shareHelper = new ShareHelper(this, 8, null, shareTitle, 0L, null, (certResponse == null ? "" : certResponse.title), "");
                    shareHelper.setSourceName("结业证书");
                    shareHelper.setShareBitmap(certBitmap);
                    shareHelper.shareByChannel(0);
                }
                break;
            case R.id.wx_timeline_layout:
                if (EmptyUtils.isNotEmpty(certBitmap)) {
                    ShareHelper shareHelper = new ShareHelper(this, 8, null, shareTitle, 0L, null, (certResponse == null ? "" : certResponse.title), "");
                    shareHelper.setSourceName("结业证书");
                    shareHelper.setShareBitmap(certBitmap);
                    shareHelper.shareByChannel(1);
                }
                break;
            case R.id.qq_layout:
                if (EmptyUtils.isNotEmpty(certBitmap)) {
                    ShareHelper shareHelper = new ShareHelper(this, 8, null, shareTitle, 0L, null, (certResponse == null ? "" : certResponse.title), "");
                    shareHelper.setSourceName("结业证书");
                    shareHelper.setShareBitmap(certBitmap);
                    shareHelper.shareByChannel(10001);
                }
                break;
            case R.id.weibo_layout:
                if (EmptyUtils.isNotEmpty(certBitmap)) {
                    // Weibo uses a composed sentence that wraps the course title in book-title
                    // marks instead of shareTitle.
                    ShareHelper shareHelper = new ShareHelper(this, 8, null, "《" + (certResponse == null ? "" : certResponse.title) + "》结业啦！学业不易，全靠我努力！@示例学堂", 0L, null, (certResponse == null ? "" : certResponse.title), "");
                    shareHelper.setSourceName("结业证书");
                    shareHelper.setShareBitmap(certBitmap);
                    shareHelper.shareByChannel(10002);
                }
                break;
            case R.id.save_image_layout:
                if (EmptyUtils.isNotEmpty(certBitmap)) {
                    try {
                        // A thrown exception skips the success toast and the tracking call below
                        // and shows "保存失败" instead.
                        CommonUtils.saveBitmapToGallery(certBitmap, ShareStudyProgressActivity.this);
                        T.showShort(this, "保存成功,请在手机相册查看");
                        // The save is tracked only after saveBitmapToGallery returns without
                        // throwing.
                        EventTracker.trackShare("保存图片", shareTitle, "结业证书", 0, (certResponse == null ? "" : certResponse.title), "", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        T.showShort(this, "保存失败");
                    }
                }
                break;
        }
        // Click tracking runs for every view that reaches this listener, including the back button
        // and taps ignored while no bitmap exists.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

}
