/*
 * Builds a bottom sheet of share and tool buttons whose clicks are forwarded to the
 * ShareActionListener passed to the constructor. The setters for extra data, share text, sales
 * feature and source must be called before show(), which reads them once to decide which buttons
 * and text are visible. A single static AlertDialog is tracked, so any instance's dismissDialog
 * closes the open sheet, and every click closes it before acting. The feedback button is handled
 * here directly by starting FeedbackActivity with the stored source.
 */
package com.welrovex.jdxksuper.global;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.FeedbackActivity;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

public class TitleShareDialog implements View.OnClickListener {
    public TitleShareDialog(BaseActivity activity, ShareActionListener listener) {
        this.activity = activity;
        // With extra null and shareText empty, show() displays weiboButton and qqButton unless a
        // setter changes these first.
        extra = null;
        shareText = "";
        this.listener = listener;
    }

    /**
     * Static, so only one sheet is tracked across instances and a new show() closes the previous
     * one.
     */
    private static AlertDialog dialog;

    public BaseActivity activity;

    private View contentView;
    private LinearLayout friendsButton;
    private LinearLayout commentButton;
    private LinearLayout weiboButton;
    private LinearLayout qqButton;
    private LinearLayout fontButton;
    private LinearLayout feedbackButton;
    private LinearLayout giftButton;
    private TextView shareDesc;
    private JSONObject extra;
    private String shareText;
    private GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature;
    private String source;

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void setExtra(JSONObject ex) {
        this.extra = ex;
    }

    public void setSalesFeature(GetOrderSalesFeatureData.OrderSalesFeatureBean salesFeature) {
        this.salesFeature = salesFeature;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setShareText(String text) {
        this.shareText = text;
    }

    public void show() {
        // Any sheet already open is closed first, since the static field holds only one.
        dismissDialog();
        contentView = View.inflate(activity, R.layout.popup_title_tools, null);
        // Uses the default dialog theme, unlike the other dialogs in this package that pass
        // full_screen_dialog.
        dialog = new AlertDialog.Builder(activity).create();
        dialog.setCancelable(true);
        dialog.show();
        GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#FFFFFF", 12);
        contentView.findViewById(R.id.rl_dialog_root).setBackgroundDrawable(gradientDrawable);
        friendsButton = contentView.findViewById(R.id.ptt_ll_friends);
        commentButton = contentView.findViewById(R.id.ptt_ll_comment);
        weiboButton = contentView.findViewById(R.id.ptt_ll_weibo);
        qqButton = contentView.findViewById(R.id.ptt_ll_qq);
        fontButton = contentView.findViewById(R.id.ptt_ll_font);
        giftButton = contentView.findViewById(R.id.ptt_ll_gift);
        feedbackButton = contentView.findViewById(R.id.ptt_ll_feedback);
        shareDesc = contentView.findViewById(R.id.ptt_tv_share_desc);
        friendsButton.setOnClickListener(this);
        commentButton.setOnClickListener(this);
        weiboButton.setOnClickListener(this);
        qqButton.setOnClickListener(this);
        fontButton.setOnClickListener(this);
        giftButton.setOnClickListener(this);
        feedbackButton.setOnClickListener(this);
        contentView.findViewById(R.id.ptt_tv_close).setOnClickListener(this);

        // weiboButton and qqButton are shown only when there is neither share text nor extra data;
        // setting either hides both.
        if (TextUtils.isEmpty(shareText) && extra == null) {
            weiboButton.setVisibility(View.VISIBLE);
            qqButton.setVisibility(View.VISIBLE);
        } else {
            weiboButton.setVisibility(View.GONE);
            qqButton.setVisibility(View.GONE);
        }

        // Text between "{" and "}" is highlighted; the braces are removed
        if (!TextUtils.isEmpty(shareText)) {
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(shareText);
            // Worked example: "ab{cd}e" gives indexFirst 2; removing "{" gives "abcd}e", where
            // indexLast is 4; removing "}" gives "abcde", and the span 2 to 4 colors "cd". Finding
            // "}" after the "{" is gone makes its index line up with the final text.
            int indexFirst = shareText.indexOf("{");
            if (indexFirst >= 0) {
                // The field itself is rewritten, so a later show() on this instance finds no
                // braces and colors nothing.
                shareText = shareText.replace("{", "");
                int indexLast = shareText.indexOf("}");
                shareText = shareText.replace("}", "");
                // With no "}" or with "}" before "{", indexLast is not past indexFirst, so the
                // builder keeps the original text, braces included, without color.
                if (indexLast > indexFirst) {
                    ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#ff6600"));
                    builder.clear();
                    builder.append(shareText);
                    builder.setSpan(foregroundColorSpan, indexFirst, indexLast, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            shareDesc.setText(builder);
            shareDesc.setVisibility(View.VISIBLE);
        } else {
            shareDesc.setVisibility(View.GONE);
        }

        // The gift button appears only when present exists and its icon, url and title are all
        // non-empty.
        if (salesFeature != null && salesFeature.present != null && !TextUtils.isEmpty(salesFeature.present.icon)
                && !TextUtils.isEmpty(salesFeature.present.url) && !TextUtils.isEmpty(salesFeature.present.title)) {
            giftButton.setVisibility(View.VISIBLE);
        } else {
            giftButton.setVisibility(View.GONE);
        }

        dialog.setContentView(contentView);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams lp = window.getAttributes();
        // In landscape the sheet is limited to 360dp wide; in portrait it fills the width.
        if (Util.getCurrentScreenLand(activity)) {
            lp.width = Util.dip2px(360.0F);
        } else {
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        }
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Every branch closes the sheet first, so the listener or FeedbackActivity runs with no
        // sheet on screen.
        switch (v.getId()) {
            case R.id.ptt_ll_font:
                dismissDialog();
                if (listener != null) {
                    listener.onFontClick();
                }
                break;
            case R.id.ptt_ll_friends:
                dismissDialog();
                if (listener != null) {
                    // Each share button passes its own fixed code; the meaning of 0, 1, 10001 and
                    // 10002 is left to the listener.
                    listener.onPlatformShare(0);
                }
                break;
            case R.id.ptt_ll_comment:
                dismissDialog();
                if (listener != null) {
                    listener.onPlatformShare(1);
                }
                break;
            case R.id.ptt_ll_weibo:
                dismissDialog();
                if (listener != null) {
                    listener.onPlatformShare(10002);
                }
                break;
            case R.id.ptt_ll_qq:
                dismissDialog();
                if (listener != null) {
                    listener.onPlatformShare(10001);
                }
                break;
            case R.id.ptt_ll_gift:
                dismissDialog();
                if (listener != null) {
                    listener.onGiftClick();
                }
                break;
            case R.id.ptt_tv_close:
                dismissDialog();
                break;
            case R.id.ptt_ll_feedback:
                dismissDialog();
                Intent i = new Intent(activity, FeedbackActivity.class);
                // FeedbackActivity gets feedtype 1 and the source given by setSource, which is
                // null if setSource was never called.
                i.putExtra("feedtype", 1);
                i.putExtra("source", source);
                activity.startActivity(i);
                break;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * May be null; every branch checks before calling it, so a null listener only closes the
     * sheet.
     */
    private final ShareActionListener listener;

    /**
     * onPlatformShare receives the code of the tapped share button; onFontClick and onGiftClick
     * take no arguments.
     */
    public interface ShareActionListener {
        void onPlatformShare(int source);
        void onFontClick();

        void onGiftClick();
    }
}
