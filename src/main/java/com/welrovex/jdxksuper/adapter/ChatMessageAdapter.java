/*
 * Adapts a list of chat-room messages into list rows, choosing one of five layouts per message:
 * plain text, image, admin text, course card, and a fallback for unsupported messages.
 * getItemViewType classifies each message, and getView inflates or reuses the matching layout
 * through a ViewHolder and then binds the sender name, time, content and send status. The message
 * list and the current account are set from outside through setMessages and setCurrentAccount.
 * resend and the user-info fetch change state asynchronously and then call notifyDataSetChanged so
 * the affected rows are rebound.
 */
package com.welrovex.jdxksuper.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.im.CourseAttachment;
import com.welrovex.jdxksuper.span.LinkSpan;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.InputTextHelper;
import com.bumptech.glide.Glide;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.chatroom.model.ChatRoomMessage;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.uinfo.UserService;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ChatMessageAdapter extends BaseAdapter {
    private ArrayList<ChatRoomMessage> messages = new ArrayList<>();
    /**
     * Upper bound for the longer side of an image thumbnail, in pixels converted from dp.
     */
    private int maxImageWidth = Util.dip2px(150);
    /**
     * Despite its name, this acts in computeImageSize as the minimum for the shorter side of a
     * thumbnail, not as a height cap.
     */
    private int maxImageHeight = Util.dip2px(30);
    /**
     * Renders the message timestamp as 24-hour hours and minutes in the default time zone, so the
     * row shows no date.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * Compared against each message's sender account to mark the user's own messages. It starts
     * empty, so no message counts as the user's own until setCurrentAccount is called.
     */
    private String currentAccount = "";

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable after setMessages replaces the list.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType can return (0 to 4), or the list may hand back a
        // recycled view of the wrong kind.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Types: 0 plain text, 1 image, 2 unsupported (any other custom attachment or any other
        // message type), 3 text from an admin, 4 course card.
        MsgTypeEnum type = messages.get(position).getMsgType();
        if (MsgTypeEnum.custom == type) {
            if (messages.get(position).getAttachment() instanceof CourseAttachment) {
                return 4;
            } else {
                return 2;
            }
        } else if (MsgTypeEnum.text == type) {
            ChatRoomMessage roomMessage = messages.get(position);
            // A text message counts as an admin message only when its remote extension holds the
            // key "isAdmin" as an Integer equal to 1. Any other value, including a string "1",
            // falls back to plain text.
            if (roomMessage.getRemoteExtension() != null && roomMessage.getRemoteExtension().get("isAdmin") != null
                && roomMessage.getRemoteExtension().get("isAdmin") instanceof Integer
                && ((int) roomMessage.getRemoteExtension().get("isAdmin") == 1)) {

                return 3;
            } else {
                return 0;
            }
        } else if (MsgTypeEnum.image == type) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        ViewHolder holder = null;
        View view = convertView;
        int type = getItemViewType(position);
        // A recycled view is reused only when it carries a holder under the tag key offset by this
        // row's type. Otherwise a fresh view is inflated.
        if (view != null && view.getTag(R.id.get_view_holder_key + type) != null) {
            holder = (ViewHolder) view.getTag(R.id.get_view_holder_key + type);
        }
        if (holder == null) {
            holder = new ViewHolder();
            // Unsupported messages share the plain text layout because the fallback branch below
            // writes its upgrade prompt into the same contentView.
            if (type == 0 || type == 2) {
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_chat_list,
                    null);
                holder.contentView = (TextView) view.findViewById(R.id.ilcl_tv_content);
                holder.sendFailedView = (ImageView) view.findViewById(R.id.ilcl_iv_send_failed);
                holder.sendProgress = (ProgressBar) view.findViewById(R.id.ilcl_send_progress);
                holder.contentFrame = (FrameLayout) view.findViewById(R.id.ilcl_frame_content);
            } else if (type == 1) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_live_chat_image_list, null);
                holder.imageView = (ImageView) view.findViewById(R.id.ilcl_iv_content);
                RoundCornerDrawable backgroundDrawable = new RoundCornerDrawable(
                    Color.parseColor("#ff6600"));
                holder.indicatorView = view.findViewById(R.id.ilcl_indicator);
                holder.indicatorView.setBackground(backgroundDrawable);
            } else if (type == 3) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_manager_live_chat_list, null);
                holder.contentView = (TextView) view.findViewById(R.id.ilcl_tv_content);
                holder.sendFailedView = (ImageView) view.findViewById(R.id.ilcl_iv_send_failed);
                holder.sendProgress = (ProgressBar) view.findViewById(R.id.ilcl_send_progress);
                holder.contentFrame = (FrameLayout) view.findViewById(R.id.ilcl_frame_content);
                RoundCornerDrawable backgroundDrawable = new RoundCornerDrawable(
                    Color.parseColor("#ff6600"));
                holder.indicatorView = view.findViewById(R.id.ilcl_indicator);
                holder.indicatorView.setBackground(backgroundDrawable);
                // Admin text gets a translucent rounded bubble behind the content, while the
                // indicator uses the solid colour.
                RoundCornerDrawable backgroundDrawable1 = new RoundCornerDrawable(
                    Color.parseColor("#1aff6600"));
                backgroundDrawable1.setType(0);
                backgroundDrawable1.setCorner(Util.dip2px(8));
                holder.contentView.setBackground(backgroundDrawable1);
            } else if (type == 4) {
                view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_manager_live_chat_course_list, null);
                holder.sendFailedView = (ImageView) view.findViewById(R.id.ilcl_iv_send_failed);
                holder.sendProgress = (ProgressBar) view.findViewById(R.id.ilcl_send_progress);
                holder.contentFrame = (FrameLayout) view.findViewById(R.id.ilcl_frame_content);
                RoundCornerDrawable backgroundDrawable0 = new RoundCornerDrawable(
                    Color.parseColor("#ff6600"));
                holder.indicatorView = view.findViewById(R.id.ilcl_indicator);
                holder.indicatorView.setBackground(backgroundDrawable0);
                holder.contentLayout = (LinearLayout) view.findViewById(R.id.ilcl_ll_content);
                holder.courseCoverView = (ImageView) view.findViewById(R.id.ilcl_iv_course_cover);
                holder.courseTitleView = (TextView) view.findViewById(R.id.ilcl_tv_course_title);
                holder.courseSubtitleView = (TextView) view
                    .findViewById(R.id.ilcl_tv_course_subtitle);
                holder.courseLayout = (LinearLayout) view.findViewById(R.id.ilcl_ll_course);
                RoundCornerDrawable backgroundDrawable1 = new RoundCornerDrawable(
                    Color.parseColor("#f7f7f7"));
                backgroundDrawable1.setType(0);
                backgroundDrawable1.setCorner(Util.dip2px(8));
                holder.contentLayout.setBackground(backgroundDrawable1);
            }
            // The name and time views are looked up outside the branches because every layout is
            // expected to provide them.
            holder.nameView = (TextView) view.findViewById(R.id.ilcl_tv_name);
            holder.timeView = (TextView) view.findViewById(R.id.ilcl_tv_time);
            // Only plain text and unsupported rows get the grey indicator; image, admin and course
            // rows already set their own colour above.
            if (type != 3 && type != 4 && type != 1) {
                holder.indicatorView = view.findViewById(R.id.ilcl_indicator);
                RoundCornerDrawable backgroundDrawable = new RoundCornerDrawable(
                    Color.parseColor("#e3e4e7"));
                holder.indicatorView.setBackgroundDrawable(backgroundDrawable);
            }
            view.setTag(holder);
        }
        final ChatRoomMessage roomMessage = messages.get(position);
        // The name is cleared first because a reused view may still show the previous row's
        // sender.
        holder.nameView.setText("");
        if (type != 3 && type != 4 && type != 1) {
            if (roomMessage.getFromAccount() != null
                && roomMessage.getFromAccount().equals(currentAccount)) {
                holder.nameView.setText("我");
                holder.nameView.setTextColor(Color.parseColor("#0099FF"));
            } else {
                final UserInfo info = NIMClient.getService(UserService.class).getUserInfo(
                    roomMessage.getFromAccount());
                // When no user info is returned, the name stays blank for now. The fetch below
                // triggers a full rebind on result code 200, so that later bind can find the name.
                if (info != null) {
                    holder.nameView.setText(info.getName());
                    holder.nameView.setTextColor(Color.parseColor("#808795"));
                } else {
                    ArrayList<String> accounts = new ArrayList<>();
                    accounts.add(roomMessage.getFromAccount());
                    NIMClient.getService(UserService.class).fetchUserInfo(accounts)
                        .setCallback(new RequestCallbackWrapper() {
                            @Override
                            public void onResult(int i, Object o, Throwable throwable) {
                                if (i == 200) {
                                    notifyDataSetChanged();
                                }
                            }
                        });
                }
            }
        } else {

            // Admin, image and course rows take the sender name from the "adminName" extension
            // value and show it only when it is a String. Otherwise the name stays blank.
            if (roomMessage.getRemoteExtension() != null
                && roomMessage.getRemoteExtension().get("adminName") != null
                && roomMessage.getRemoteExtension().get("adminName") instanceof String) {
                String name = (String) roomMessage.getRemoteExtension().get("adminName");
                holder.nameView.setText(name);
            }
        }

        holder.timeView.setText(timeFormat.format(new Date(roomMessage.getTime())));
        if (type == 0 || type == 3) {
            holder.contentView.setText(roomMessage.getContent());
            // The plain setText runs first, and formatText then reworks the content. Whatever text
            // the view ends up holding is scanned for URL spans below.
            InputTextHelper.formatText(parent.getContext(), holder.contentView, roomMessage.getContent());
            CharSequence oldText = holder.contentView.getText();
            if (oldText instanceof Spannable) {
                int start = oldText.length();
                Spannable spanText = (Spannable) oldText;
                // The spans are copied before the loop so that removing spans from the builder
                // cannot affect the array being iterated.
                URLSpan[] spans = spanText.getSpans(0, start, URLSpan.class).clone();
                SpannableStringBuilder builder = new SpannableStringBuilder(oldText);
                for (URLSpan span : spans) {
                    builder.removeSpan(span);
                    Object urlSpan = new LinkSpan(holder.contentView.getContext(), span.getURL());
                    // Start and end are read from the original spanText, not from the builder,
                    // because the span has just been removed from the builder and no longer has a
                    // position there.
                    builder.setSpan(urlSpan, spanText.getSpanStart(span), spanText.getSpanEnd(span),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                holder.contentView.setText(builder);
            }
            // The three states are exclusive: failed shows the retry icon, sending shows the
            // spinner, and anything else hides both. Both must be set on every bind because views
            // are reused.
            if (roomMessage.getStatus() == MsgStatusEnum.fail) {
                holder.sendProgress.setVisibility(View.GONE);
                holder.sendFailedView.setVisibility(View.VISIBLE);
                // The listener captures this row's final message, so tapping retry resends exactly
                // the message bound here.
                holder.sendFailedView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        resend(roomMessage);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } else if (roomMessage.getStatus() == MsgStatusEnum.sending) {
                holder.sendFailedView.setVisibility(View.GONE);
                holder.sendProgress.setVisibility(View.VISIBLE);
            } else {
                holder.sendProgress.setVisibility(View.GONE);
                holder.sendFailedView.setVisibility(View.GONE);
            }
        } else if (type == 1) {
            final ImageAttachment attachment = (ImageAttachment) roomMessage.getAttachment();
            Glide.with(parent.getContext()).load(attachment.getUrl())
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5"))).into(holder.imageView);
            ViewGroup.LayoutParams layoutParams = holder.imageView.getLayoutParams();
            // When the attachment reports no positive size, the image falls back to wrap_content
            // and takes the loaded bitmap's own size.
            if (attachment.getWidth() > 0 && attachment.getHeight() > 0) {

                int[] size = computeImageSize(attachment.getWidth(), attachment.getHeight());
                // computeImageSize returns zeros only when it finds no positive scale, and this
                // check covers that case.
                if (size[0] > 0 && size[1] > 0) {
                    layoutParams.width = size[0];
                    layoutParams.height = size[1];
                } else {
                    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
            } else {
                layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            }
            holder.imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    ArrayList<String> images = new ArrayList<>();
                    images.add(attachment.getUrl());
                    // The pager receives a list holding only this image's URL, opened at index 0.
                    ImagePagerActivity.startImagePagerActivity(parent.getContext(), images, 0);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        } else if (type == 4) {
            CourseAttachment courseAttachment = (CourseAttachment) roomMessage.getAttachment();
            // BOOK targets, matched case-insensitively, get a taller 44x59 dp cover. Every other
            // target gets a 40x40 dp square, and the course layout's minimum height follows the
            // cover height.
            if (courseAttachment.course != null
                && courseAttachment.course.targetType.equalsIgnoreCase("BOOK")) {
                holder.courseCoverView.getLayoutParams().width = Util.dip2px(44);
                holder.courseCoverView.getLayoutParams().height = Util.dip2px(59);
                holder.courseLayout.setMinimumHeight(Util.dip2px(59));
            } else {
                holder.courseCoverView.getLayoutParams().width = Util.dip2px(40);
                holder.courseCoverView.getLayoutParams().height = Util.dip2px(40);
                holder.courseLayout.setMinimumHeight(Util.dip2px(40));
            }
            // The holder keeps the bound course because its single shared click listener reads
            // holder.course at tap time. Rebinding therefore redirects the tap without creating a
            // new listener.
            holder.course = courseAttachment.course;
            holder.contentLayout.setOnClickListener(holder.courseClickListener);
            Glide.with(parent.getContext()).load(courseAttachment.course.cover)
                .placeholder(new ColorDrawable(Color.parseColor("#f5f5f5"))).into(holder.courseCoverView);

            holder.courseTitleView.setText(courseAttachment.course.title);
            // The subtitle is hidden when empty and made visible again otherwise, since a reused
            // view may have hidden it for an earlier row.
            if (TextUtils.isEmpty(courseAttachment.course.subTitle)) {
                holder.courseSubtitleView.setVisibility(View.GONE);
            } else {
                holder.courseSubtitleView.setVisibility(View.VISIBLE);
                holder.courseSubtitleView.setText(courseAttachment.course.subTitle);
            }
        }

        else {
            // Messages this adapter cannot render show a prompt whose trailing clickable part
            // opens the store page for the app's own package.
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append("当前版本不支持查看此消息，");
            int start = builder.length();
            builder.append("立即升级版本");
            builder.setSpan(new ClickableSpan() {

                @Override
                @SensorsDataInstrumented
                public void onClick(View widget) {
                    openAppStore(parent.getContext(), "com.welrovex.jdxksuper");
                    SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                }
            }, start, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The colour span covers the whole text, including the clickable part, so the prompt
            // reads in one link colour.
            builder.setSpan(new ForegroundColorSpan(Color.parseColor("#0099FF")), 0,
                builder.length(),

                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan.
            holder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            holder.contentView.setText(builder);
            holder.sendFailedView.setVisibility(View.GONE);
        }

        // Only the last row gets a 15 dp bottom margin, which gives the list end some spacing.
        // Every other row resets it to 0 because a reused view may have been the last row before.
        // Image rows adjust the image view and all others adjust the content frame.
        if (position != getCount() - 1) {
            if (type == 1) {
                ((FrameLayout.LayoutParams) holder.imageView.getLayoutParams()).bottomMargin = 0;
            } else {
                ((FrameLayout.LayoutParams) holder.contentFrame.getLayoutParams()).bottomMargin = 0;
            }
        } else {
            if (type == 1) {
                ((FrameLayout.LayoutParams) holder.imageView.getLayoutParams()).bottomMargin = Util
                    .dip2px(15);
            } else {
                ((FrameLayout.LayoutParams) holder.contentFrame.getLayoutParams()).bottomMargin = Util
                    .dip2px(15);
            }
        }
        return view;
    }

    /**
     * The status is flipped to sending and the list refreshed right away so the spinner replaces
     * the retry icon. The SDK is asked to send the same message again with its resend flag set.
     */
    private void resend(final ChatRoomMessage message) {
        message.setStatus(MsgStatusEnum.sending);
        NIMClient.getService(MsgService.class).sendMessage(message, true)
            .setCallback(new RequestCallback<Void>() {

                // Success changes nothing here; the row keeps whatever status the message object
                // holds when it is next bound.
                @Override
                public void onSuccess(Void aVoid) {

                }

                @Override
                public void onFailed(int i) {
                    // A failure code or an exception both return the message to failed and rebind,
                    // bringing the retry icon back.
                    message.setStatus(MsgStatusEnum.fail);
                    notifyDataSetChanged();
                }

                @Override
                public void onException(Throwable throwable) {
                    message.setStatus(MsgStatusEnum.fail);
                    notifyDataSetChanged();
                }
            });
        notifyDataSetChanged();
    }

    /**
     * Caches the child views of one inflated row. Which fields are filled depends on the row type,
     * so a field unused by that layout stays null.
     */
    private class ViewHolder {
        private TextView timeView;
        private TextView nameView;
        private TextView contentView;
        private ImageView sendFailedView;
        private ProgressBar sendProgress;
        private ImageView imageView;
        private FrameLayout contentFrame;
        private View indicatorView;
        private LinearLayout contentLayout;
        private ImageView courseCoverView;
        private TextView courseTitleView;
        private LinearLayout courseLayout;
        private TextView courseSubtitleView;
        private CourseAttachment.CustomCourse course;
        /**
         * Created once per holder and attached to the course card on every bind. It opens the
         * target page for whatever course was last bound to this holder, with an empty parameter
         * map.
         */
        private View.OnClickListener courseClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                CommonUtils.openTargetPage(contentLayout.getContext(), course.targetId,
                    course.targetType, new HashMap<String, Object>());
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
    }

    /**
     * The incoming list is copied into the adapter's own list, so later changes to the caller's
     * list are not seen until setMessages is called again.
     */
    public void setMessages(ArrayList<ChatRoomMessage> messageList) {
        messages.clear();
        messages.addAll(messageList);
        notifyDataSetChanged();
    }

    // Fits the longer side to the maximum size unless that would leave the shorter side below the minimum size
    private int[] computeImageSize(int width, int height) {
        int[] size = new int[2];
        float scale = 0;
        // With limits of 150 (max) and 30 (min), a 300x100 image gives 150/300*100 = 50, which is
        // at least 30, so the scale is 0.5 and the result is 150x50. A 1000x100 image gives 15,
        // which is below 30, so the scale becomes 30/100 = 0.3 and the result is 300x30. The
        // minimum wins over the maximum in that case.
        if (width > height) {
            if (maxImageWidth / (float) width * height < maxImageHeight) {
                scale = maxImageHeight / (float) height;
            } else {
                scale = maxImageWidth / (float) width;
            }
        } else {
            // For portrait or square images, height is the longer side: a 100x300 image gives
            // 150/300*100 = 50, so the scale is 0.5 and the result is 50x150.
            if (maxImageWidth / (float) height * width < maxImageHeight) {
                scale = maxImageHeight / (float) width;
            } else {
                scale = maxImageWidth / (float) height;
            }
        }
        // The scale stays 0 only if no branch produced a positive value. The array is then
        // returned as zeros, and getView treats zeros as unknown and uses wrap_content.
        if (scale > 0) {
            size[0] = (int) (width * scale);
            size[1] = (int) (height * scale);
        }
        return size;
    }

    private void openAppStore(Context context, String pkgName) {
        try {
            // Uses the market scheme with the package id. When no installed app handles the
            // intent, startActivity throws, and the exception is caught and only logged.
            String str = "market://details?id=" + pkgName;
            Intent localIntent = new Intent("android.intent.action.VIEW");
            localIntent.setData(Uri.parse(str));
            context.startActivity(localIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * No rebind happens here, so rows already on screen keep their old self or other labels until
     * the next notifyDataSetChanged.
     */
    public void setCurrentAccount(String currentAccount) {
        this.currentAccount = currentAccount;
    }
}
