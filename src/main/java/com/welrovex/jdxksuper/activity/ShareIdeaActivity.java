/*
 * Shows a share card for a quoted passage and turns it into an image that can be shared or saved.
 * onCreate reads an IdeaShareObj from the launching Intent and styles the views. loadShareContent
 * fills in the QR code, avatar, nickname, date, quote, and title/author, then posts a capture step
 * that renders the laid-out card into shareBitmap. The share and save clicks in onClick all reuse
 * that one bitmap and do nothing while it is still null. Opening and closing use a fade animation
 * pair set in startShareIdeaActivity and finishWithAnimation.
 */
package com.welrovex.jdxksuper.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseLoadListActivity;
import com.welrovex.jdxksuper.bean.IdeaShareObj;
import com.welrovex.jdxksuper.global.ShareHelper;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.EventTracker;
import com.welrovex.jdxksuper.util.QrCodeHelper;
import com.welrovex.jdxksuper.util.StatusBarUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * description: 分享笔记
 */

public class ShareIdeaActivity extends BaseLoadListActivity implements View.OnClickListener {
    /**
     * Null when the Intent carries no "ideaShareObj" extra; isShareObjEmpty guards every read of
     * it.
     */
    private IdeaShareObj shareObj;
    private LinearLayout cardRoot;// 卡片根布局，使用这个view生成bitmap
    private ScrollView scrollView;
    private FrameLayout rootLayout;
    private RoundedImageView avatarView;
    private TextView nameView, descView, shareDescView;
    private TextView shareContent;
    private ImageView qrcodeView;
    /**
     * Passed as the fourth ShareHelper argument and to trackShare; the Weibo branch passes ""
     * there instead.
     */
    private String shareTag="分享引用";
    /**
     * Stays null until the Runnable posted in loadShareContent runs, and for good if
     * loadShareContent returns early.
     */
    private Bitmap shareBitmap;

    /**
     * The object travels as a Serializable extra under "ideaShareObj", the key onCreate reads
     * back. The fade-in transition is applied only when the context is an AppCompatActivity; other
     * contexts open with the default transition.
     */
    public static void startShareIdeaActivity(Context context, IdeaShareObj obj) {
        Intent intent = new Intent(context, ShareIdeaActivity.class);
        intent.putExtra("ideaShareObj", obj);
        context.startActivity(intent);
        if (context instanceof AppCompatActivity) {
            ((AppCompatActivity) context).overridePendingTransition(R.anim.alpha_in, R.anim.anim_no_anim);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_idea);
        // The key must match startShareIdeaActivity. The value may be null, in which case
        // loadShareContent leaves the views unfilled.
        shareObj = (IdeaShareObj) getIntent().getSerializableExtra("ideaShareObj");

        // 设置分享框圆角背景
        View shareRoot = findViewById(R.id.share_root_hsv);
        GradientDrawable shareRootBg = CommonUtils.createCornerDrawable("#FFFFFF", 0);
        // GradientDrawable takes radii as (x, y) pairs for top-left, top-right, bottom-right and
        // bottom-left, so only the two top corners get 12dp.
        shareRootBg.setCornerRadii(new float[]{CommonUtils.dp2px(12), CommonUtils.dp2px(12),
                CommonUtils.dp2px(12), CommonUtils.dp2px(12), 0, 0, 0, 0});
        shareRoot.setBackgroundDrawable(shareRootBg);

        ((TextView) findViewById(R.id.cancle)).setOnClickListener(this);
        cardRoot = (LinearLayout) findViewById(R.id.share_card_root);
        GradientDrawable bg = CommonUtils.createCornerDrawable("#FFFCF4", 12);
        cardRoot.setBackgroundDrawable(bg);
        scrollView = (ScrollView) findViewById(R.id.share_scrollview);
        rootLayout = (FrameLayout) findViewById(R.id.share_root);
        avatarView = (RoundedImageView) findViewById(R.id.asi_avator_iv);
        nameView = (TextView) findViewById(R.id.asi_avator_name);
        descView = (TextView) findViewById(R.id.asi_avator_desc);
        shareContent = (TextView) findViewById(R.id.asi_share_content);
        // The custom font comes from the app assets and is applied only to the quoted text;
        // createFromAsset throws if the file is absent.
        Typeface mTypeface = Typeface.createFromAsset(getAssets(), "font/HYJinKaiJ.ttf");
        shareContent.setTypeface(mTypeface);
        shareDescView = (TextView) findViewById(R.id.asi_share_desc);
        qrcodeView = (ImageView) findViewById(R.id.iv_qrcode);


        LinearLayout wxFriendsLayout = (LinearLayout) findViewById(R.id.wx_friend_layout);
        LinearLayout wxTimelineLayout = (LinearLayout) findViewById(R.id.wx_timeline_layout);
        LinearLayout qqLayout = (LinearLayout) findViewById(R.id.qq_layout);
        LinearLayout weiboLayout = (LinearLayout) findViewById(R.id.weibo_layout);
        LinearLayout saveImageLayout = (LinearLayout) findViewById(R.id.save_image_layout);

        wxFriendsLayout.setOnClickListener(this);
        wxTimelineLayout.setOnClickListener(this);
        qqLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        saveImageLayout.setOnClickListener(this);

        // Runs last because it writes into the view fields assigned above.
        loadShareContent();
    }

    @Override
    public void initStatusBar() {
        StatusBarUtils.setTranslucentStatus(this);
    }

    @Override
    public boolean playerNeedShow() {
        return false;
    }

    private void loadShareContent() {
        // With no share object or response, the views keep their layout defaults and no capture is
        // posted, so every share and save button stays inert.
        if (isShareObjEmpty()) return;

        // 生成二维码
        Bitmap qbBitmap = QrCodeHelper.createQrCodeBitmap(shareObj.getIdeasShareResponse.qrcodeUrl,
                CommonUtils.dp2px(60), CommonUtils.dp2px(60), null);
        // The QR image is encoded from qrcodeUrl at 60dp square before being set here.
        qrcodeView.setImageBitmap(qbBitmap);

        // Glide loads asynchronously, so the avatar may arrive after the capture below has already
        // run.
        Glide.with(this).load(shareObj.getIdeasShareResponse.avatar).centerCrop().into(avatarView);
        nameView.setText(shareObj.getIdeasShareResponse.nick);
        descView.setText(shareObj.getIdeasShareResponse.shareDate);
        shareContent.setText(shareObj.refContent);
        // Title and author sit on two lines; a null field is rendered as the text "null" by string
        // concatenation.
        shareDescView.setText(shareObj.getIdeasShareResponse.title + "\n" + shareObj.getIdeasShareResponse.author);


        // Posting defers the capture until after layout, so canScrollVertically and the view sizes
        // reflect the text just set.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // True when the card is taller than the visible area; the whole scroll content is
                // then captured instead of the on-screen part.
                if (scrollView.canScrollVertically(1)) {// 如果内容很多
                    Bitmap shareBitmapOrigin = CommonUtils.captureScrollViewBitmap(scrollView);
                    // Trims 10dp from the left and top edges, and 10dp plus one pixel from the
                    // right and bottom edges. If dp2px(10) is 30, a 1080-wide capture starts at
                    // x=30 with width 1080-60-1=1019. createBitmap throws if the capture is not
                    // larger than 20dp plus one pixel on both sides.
                    shareBitmap = Bitmap.createBitmap(shareBitmapOrigin, CommonUtils.dp2px(10), CommonUtils.dp2px(10), shareBitmapOrigin.getWidth()
                            - CommonUtils.dp2px(20) - 1, shareBitmapOrigin.getHeight() - CommonUtils.dp2px(20) - 1);
                } else {
                    // Short card: the root is centred vertically in its FrameLayout parent and
                    // only the card view is captured. The cast assumes that parent is a
                    // FrameLayout.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                    layoutParams.gravity = Gravity.CENTER_VERTICAL;
                    rootLayout.setLayoutParams(layoutParams);
                    shareBitmap = CommonUtils.captureViewBitmap(cardRoot);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Closes through finishWithAnimation so the back key also gets the fade-out.
        finishWithAnimation();
    }

    private void finishWithAnimation() {
        finish();
        // Must follow finish() for the transition to apply to this close.
        overridePendingTransition(R.anim.anim_no_anim, R.anim.alpha_out);
    }

    /**
     * Used both to skip loading and to fall back to an empty title in onClick.
     */
    private boolean isShareObjEmpty() {
        return EmptyUtils.isEmpty(shareObj) || EmptyUtils.isEmpty(shareObj.getIdeasShareResponse);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The four share branches differ only in the fourth argument and the channel code: 0 and 1
        // for the WeChat layouts, 10001 for QQ, 10002 for Weibo. Each builds a fresh ShareHelper.
        switch (v.getId()) {
            case R.id.wx_friend_layout:
                if (EmptyUtils.isNotEmpty(shareBitmap)) {
                    ShareHelper shareHelperWxFriends = new ShareHelper(this, 8,
                            null, shareTag, 0, null, isShareObjEmpty() ? "" : shareObj.getIdeasShareResponse.title, "");
                    shareHelperWxFriends.setSourceName("分享引用");
                    shareHelperWxFriends.setShareBitmap(shareBitmap);
                    shareHelperWxFriends.shareByChannel(0);
                }
                break;
            case R.id.wx_timeline_layout:
                if (EmptyUtils.isNotEmpty(shareBitmap)) {
                    ShareHelper shareHelperWxTimeline = new ShareHelper(this, 8,
                            null, shareTag, 0, null, isShareObjEmpty() ? "" : shareObj.getIdeasShareResponse.title, "");
                    shareHelperWxTimeline.setSourceName("分享引用");
                    shareHelperWxTimeline.setShareBitmap(shareBitmap);
                    shareHelperWxTimeline.shareByChannel(1);
                }
                break;
            case R.id.save_image_layout:
                if (EmptyUtils.isNotEmpty(shareBitmap)) {
                    try {
                        // A failure here skips the success toast and the tracking call and shows
                        // "保存失败" instead.
                        CommonUtils.saveBitmapToGallery(shareBitmap, this);

                        T.showShort(this, "保存成功,请在手机相册查看");
                        EventTracker.trackShare("保存图片", shareTag, "分享引用", 0, isShareObjEmpty() ? "" : shareObj.getIdeasShareResponse.title, "", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        T.showShort(this, "保存失败");
                    }
                }
                break;
            case R.id.weibo_layout:
                if (EmptyUtils.isNotEmpty(shareBitmap)) {
                    ShareHelper shareHelperWeibo = new ShareHelper(this, 8,
                            null, "", 0, null, isShareObjEmpty() ? "" : shareObj.getIdeasShareResponse.title, "");
                    shareHelperWeibo.setSourceName("分享引用");
                    shareHelperWeibo.setShareBitmap(shareBitmap);
                    shareHelperWeibo.shareByChannel(10002);
                }
                break;
            case R.id.qq_layout:
                if (EmptyUtils.isNotEmpty(shareBitmap)) {
                    ShareHelper shareHelperQQ = new ShareHelper(this, 8,
                            null, shareTag, 0, null, isShareObjEmpty() ? "" : shareObj.getIdeasShareResponse.title, "");
                    shareHelperQQ.setSourceName("分享引用");
                    shareHelperQQ.setShareBitmap(shareBitmap);
                    shareHelperQQ.shareByChannel(10001);
                }
                break;
            case R.id.cancle:
                onBackPressed();
                break;
            default:
                break;
        }
        // Runs for every click, including those ignored because no bitmap exists yet, and after
        // cancel.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }
}
