/*
 * Shows a full-screen consent prompt whose text embeds two tappable agreement links, each opening
 * an in-app browser page. show() inflates the layout, builds the styled text through appendLink,
 * wires the two buttons and opens the dialog. Both buttons end in finish(), which closes the
 * dialog and then reports the answer to the listener. Only the agree path first writes the
 * preference flag, so a listener that reads it sees the stored consent. The listener should be set
 * before the user can tap; with none set, the answer is dropped.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.util.PreferenceHelper;

/**
 * The privacy prompt shown before the first start. Agreeing stores the consent (SP
 * "agreed_privacy" = 1, read by IndexActivity), so the prompt never shows again; both answers go
 * to the listener.
 */
public class PrivacyDialog {

    private final Activity activity;
    private AlertDialog dialog;
    private OnPrivacyResultListener listener;

    public PrivacyDialog(Activity activity) {
        this.activity = activity;
    }

    public void setOnPrivacyResultListener(OnPrivacyResultListener listener) {
        this.listener = listener;
    }

    public void show() {
        View view = View.inflate(activity, R.layout.dialog_privacy, null);
        TextView content = (TextView) view.findViewById(R.id.dp_tv_content);
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append("感谢你使用本应用！我们依照法律要求收集和使用你的个人信息，用于提供课程学习、购买、下载和分享等服务。请你在使用前仔细阅读");
        appendLink(ssb, "《用户协议》", "https://touch.app.example/app/agreement/user");
        ssb.append("和");
        appendLink(ssb, "《隐私协议》", "https://touch.app.example/app/agreement/privacy");
        ssb.append("。你同意后，我们才会开始为你提供服务。");
        content.setText(ssb);
        // Without LinkMovementMethod the TextView does not route taps to ClickableSpans, so the
        // links would be coloured but do nothing.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        view.findViewById(R.id.dp_tv_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is written before finish() so the listener already sees the value 1
                // when it runs.
                PreferenceHelper.getInstance().putInt("last_login", "agreed_privacy", 1);
                finish(true);
            }
        });
        view.findViewById(R.id.dp_tv_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish(false);
            }
        });
        dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        // Only one of the two buttons closes the prompt.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        // The custom view is set after show(), so it replaces the layout that AlertDialog installs
        // when it is first shown.
        dialog.setContentView(view);
        if (dialog.getWindow() != null) {
            // The transparent window background lets the layout's own background show without the
            // default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private void appendLink(SpannableStringBuilder ssb, String text, final String url) {
        // The start is taken before appending, so both spans cover only the link text; e.g. with
        // 60 characters already present and a 6-character title, they cover 60 to 66, and
        // EXCLUSIVE_EXCLUSIVE keeps later appended text out of them.
        int start = ssb.length();
        ssb.append(text);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#0099ff")), start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                CommonBrowseActivity.startCommonBrowseActivity(activity, url, "");
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // This drops the underline that ClickableSpan draws by default, so the link is
                // shown by colour alone.
                ds.setUnderlineText(false);
            }
        }, start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void finish(boolean agree) {
        // The dialog is dismissed before the listener is told, so a listener that opens another
        // screen does so after the prompt has closed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (listener != null) {
            listener.onResult(agree);
        }
    }

    public interface OnPrivacyResultListener {
        void onResult(boolean agree);
    }
}
