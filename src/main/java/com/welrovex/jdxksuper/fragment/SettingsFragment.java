/*
 * Binds the "me" tab's profile header and message dot from the saved login preferences, and sends
 * each entry tap to its page. onCreateView wires every entry to onClick and registers a receiver
 * for message-count and user-change broadcasts. Whenever the tab becomes visible, onResume and
 * onHiddenChanged rebind the header and ask UserSession for a fresh count, and onReceive rebinds
 * on each broadcast. onClick handles the public entries first and sends any other tap to login
 * when no user is logged in.
 */
package com.welrovex.jdxksuper.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.CollectListActivity;
import com.welrovex.jdxksuper.activity.CouponActivity;
import com.welrovex.jdxksuper.activity.DownLoadedActivity;
import com.welrovex.jdxksuper.activity.ExchangeActivity;
import com.welrovex.jdxksuper.activity.FeedbackActivity;
import com.welrovex.jdxksuper.activity.LoginFirstActivity;
import com.welrovex.jdxksuper.activity.MyMessageActivity;
import com.welrovex.jdxksuper.activity.MyOpinionsActivity;
import com.welrovex.jdxksuper.activity.SettingsActivity;
import com.welrovex.jdxksuper.activity.StudentOrderActivity;
import com.welrovex.jdxksuper.activity.StudyRecordActivity;
import com.welrovex.jdxksuper.activity.UserInfoActivity;
import com.welrovex.jdxksuper.base.BaseFragment;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.receiver.SupportBroadcastReceiver;
import com.welrovex.jdxksuper.util.PreferenceHelper;

/**
 * The "me" tab: the profile header and the entries to the personal pages. Personal entries need a
 * logged-in user and open the login chooser otherwise; downloads, feedback and settings are open
 * to everyone. The header and the message dot are re-read each time the tab shows; the unread
 * count is fetched again then, and a changed count or user re-binds them.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener,
        SupportBroadcastReceiver.BroadcastListener {

    private ImageView avatarImage;
    private TextView nameText;
    private TextView hintText;
    private View messageDot;
    private SupportBroadcastReceiver receiver;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        avatarImage = (ImageView) view.findViewById(R.id.fs_iv_avatar);
        nameText = (TextView) view.findViewById(R.id.fs_tv_name);
        hintText = (TextView) view.findViewById(R.id.fs_tv_hint);
        messageDot = view.findViewById(R.id.fs_iv_message_dot);
        // All entries share this fragment as their listener; onClick tells them apart by id, and
        // every id listed here has a branch there.
        int[] clickIds = {R.id.fs_ll_header, R.id.fs_tv_message, R.id.fs_tv_study_record, R.id.fs_tv_ideas,
                R.id.fs_tv_collect, R.id.fs_tv_download, R.id.fs_tv_coupon, R.id.fs_tv_order, R.id.fs_tv_exchange,
                R.id.fs_tv_feedback, R.id.fs_tv_settings};
        for (int id : clickIds) {
            view.findViewById(id).setOnClickListener(this);
        }
        // A new receiver is made for each view; onDestroyView unregisters it and clears the
        // reference.
        receiver = new SupportBroadcastReceiver();
        receiver.setListener(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.welrovex.jdxk.meeeagecountchange");
        filter.addAction("com.welrovex.jdxk.changeuser");
        getActivity().registerReceiver(receiver, filter);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (receiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs when the tab is hidden behind another one; this check skips the
        // rebind then, and onHiddenChanged does it once the tab is shown.
        if (!isHidden()) {
            bindProfile();
            UserSession.getInstance().fetchMessageCount();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            bindProfile();
            UserSession.getInstance().fetchMessageCount();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Both actions just rebind, which reads the header and the dot again from preferences.
        bindProfile();
    }

    private void bindProfile() {
        // Nothing is bound before the view exists.
        if (nameText == null) {
            return;
        }
        if (UserSession.isLoggedIn()) {
            // The name and avatar come from the "last_login" preferences; an empty name shows the
            // not-set placeholder, and an empty avatar shows the default image.
            String name = PreferenceHelper.getInstance().getString("last_login", "name", "");
            nameText.setText(TextUtils.isEmpty(name) ? "未设置昵称" : name);
            hintText.setText("查看并编辑个人资料");
            String avatar = PreferenceHelper.getInstance().getString("last_login", "avatar", "");
            if (!TextUtils.isEmpty(avatar)) {
                Glide.with(this).load(avatar).into(avatarImage);
            } else {
                avatarImage.setImageResource(R.drawable.avatar_default);
            }
        } else {
            nameText.setText("登录 / 注册");
            hintText.setText("登录后同步你的课程和学习记录");
            avatarImage.setImageResource(R.drawable.avatar_default);
        }
        // The dot needs both a positive stored count and a logged-in user: a count of 3 with
        // nobody logged in still hides it.
        int messageCount = PreferenceHelper.getInstance().getInt("last_login", "message_count", 0);
        messageDot.setVisibility(messageCount > 0 && UserSession.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        Context context = getActivity();
        // A tap that arrives after the fragment is detached has no activity to start from, so it
        // is ignored.
        if (context == null) {
            return;
        }
        int id = v.getId();
        // Pages open to everyone.
        if (id == R.id.fs_tv_download) {
            DownLoadedActivity.startDownLoadedActivityActivity(context, 0, "ALL", "我的下载");
            return;
        } else if (id == R.id.fs_tv_feedback) {
            startActivity(new Intent(context, FeedbackActivity.class));
            return;
        } else if (id == R.id.fs_tv_settings) {
            startActivity(new Intent(context, SettingsActivity.class));
            return;
        }
        // Personal pages.
        if (!UserSession.isLoggedIn()) {
            // Every personal entry stops here when no one is logged in, and the login chooser
            // opens instead of the tapped page.
            LoginFirstActivity.startLoginFirstActivity(context, false, 1);
            return;
        }
        // Only the entries wired in onCreateView reach this chain, and the public ones have
        // already returned above.
        if (id == R.id.fs_ll_header) {
            startActivity(new Intent(context, UserInfoActivity.class));
        } else if (id == R.id.fs_tv_message) {
            startActivity(new Intent(context, MyMessageActivity.class));
        } else if (id == R.id.fs_tv_study_record) {
            StudyRecordActivity.startStudyRecordActivity(context);
        } else if (id == R.id.fs_tv_ideas) {
            MyOpinionsActivity.startMyOpinionsActivity(context);
        } else if (id == R.id.fs_tv_collect) {
            startActivity(new Intent(context, CollectListActivity.class));
        } else if (id == R.id.fs_tv_coupon) {
            startActivity(new Intent(context, CouponActivity.class));
        } else if (id == R.id.fs_tv_order) {
            startActivity(new Intent(context, StudentOrderActivity.class));
        } else if (id == R.id.fs_tv_exchange) {
            startActivity(new Intent(context, ExchangeActivity.class));
        }
    }
}
