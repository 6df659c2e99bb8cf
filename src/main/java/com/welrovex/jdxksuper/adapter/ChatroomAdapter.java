/*
 * Turns a list of chatroom messages into rows for a live chat list, with five row kinds: plain
 * text, picture, unsupported, admin text and course card. getItemViewType parses each message's
 * JSON body to pick the kind, and getView calls it first, inflates and caches the matching layout,
 * then parses the body again to fill the row. setMessages replaces the whole list and triggers a
 * redraw. computeImageSize sizes picture rows, and openMarket backs the upgrade link shown for
 * unsupported messages. A holder per row keeps the found views and, for course cards, the course
 * that the card's click listener opens.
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
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.JSONHelper;
import com.welrovex.jdxkcompoents.utils.Util;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.ImagePagerActivity;
import com.welrovex.jdxksuper.bean.ChatroomMessageBody;
import com.welrovex.jdxksuper.bean.ImageAttach;
import com.welrovex.jdxksuper.span.LinkSpan;
import com.welrovex.jdxksuper.im.CourseAttachment;
import com.welrovex.jdxksuper.net.data.ChatroomMessageData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.InputTextHelper;
import com.bumptech.glide.Glide;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description:直播聊天适配器
 */
public class ChatroomAdapter extends BaseAdapter {

    /**
     * Formats each message's timestamp as 24-hour hours and minutes in the device's default time
     * zone.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    /**
     * The adapter's own copy of the messages; setMessages fills it with addAll, so a caller's
     * later edits to its list are not seen until setMessages is called again.
     */
    private ArrayList<ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage> messages = new ArrayList<>();
    private String filter = "";		//过滤器
    /**
     * Picture rows are scaled so the long side fits this size, unless that would shrink the short
     * side below minImageSize.
     */
    private int maxImageSize = Util.dip2px(150);	//默认最大值
    private int minImageSize = Util.dip2px(30);		//默认最小值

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
        // Uses the position as the id, so ids do not stay tied to a message when the list is
        // replaced.
        return position;
    }
    @Override
    public int getViewTypeCount() {
        // Must match the five values 0 to 4 that getItemViewType can return, so the list recycles
        // views only within the same kind.
        return 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Row kinds are 0 plain text, 1 picture, 2 unsupported, 3 admin text and 4 course card.
        // CUSTOM is matched in any letter case, while TEXT and PICTURE must match exactly.
        String type = messages.get(position).msgType;
        if ("CUSTOM".equalsIgnoreCase(type)) {
            ChatroomMessageBody messageBody = JSONHelper.parseObject(messages.get(position).body, ChatroomMessageBody.class);
            ChatroomMessageData.CustomAttachment customAttachment = JSONHelper.parseObject(messageBody.attach, ChatroomMessageData.CustomAttachment.class);
            // Only custom attachments whose type is 0 to 3 become course cards (4). Any other
            // type, or a null attachment, falls back to the unsupported row (2).
            if(customAttachment != null && customAttachment.type >= 0 && customAttachment.type < 4){
                return 4;
            }
            return 2;
        }else if ("TEXT".equals(type)) {
            try {
                ChatroomMessageBody messageBody = JSONHelper.parseObject(new JSONObject(messages.get(position).body), ChatroomMessageBody.class);
                // A TEXT message becomes an admin row only when its ext string parses and has
                // isAdmin equal to 1. A parse failure is printed and the message stays a plain
                // text row (0).
                if(messageBody.ext != null && messageBody.ext.length() > 0){
                    ChatroomMessageBody.ChatroomMessageExt ext = JSONHelper.parseObject(new JSONObject(messageBody.ext), ChatroomMessageBody.ChatroomMessageExt.class);
                    if(ext != null && ext.isAdmin == 1){
                        return 3;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return 0;
        } else if ("PICTURE".equals(type)) {
            return 1;
        } else {
            // Any other message type, including null, is shown as unsupported (2).
            return 2;
        }
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The kind is computed again here, which parses the body a second time, so the layout
        // chosen always matches the kind the list used for recycling.
        int type = getItemViewType(position);

        ViewHolder viewHolder = null;
        // The holder is looked up under a key offset by the row kind, so a recycled view is reused
        // only when it carries a holder stored under that same key. Otherwise a new layout is
        // inflated.
        if (convertView != null && convertView.getTag(R.id.gallery + type) != null) {
            viewHolder = (ViewHolder) convertView.getTag(R.id.gallery + type);
        } else {
            viewHolder = new ViewHolder();

            // Plain text and unsupported rows share one layout, since both only need a text view
            // inside a frame.
            if (type == 0 || type == 2) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_chat_list, null);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.ilcl_tv_content);
                viewHolder.contentFrame = (FrameLayout) convertView.findViewById(R.id.ilcl_frame_content);
            }else if (type == 1) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_chat_image_list, null);
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.ilcl_iv_content);
                RoundCornerDrawable bg = new RoundCornerDrawable(Color.parseColor("#ff6600"));
                viewHolder.indicatorView = convertView.findViewById(R.id.ilcl_indicator);
                viewHolder.indicatorView.setBackground(bg);
            }else if (type == 3) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_live_chat_list, null);
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.ilcl_tv_content);
                viewHolder.contentFrame = (FrameLayout) convertView.findViewById(R.id.ilcl_frame_content);
                RoundCornerDrawable bg = new RoundCornerDrawable(Color.parseColor("#ff6600"));
                viewHolder.indicatorView = convertView.findViewById(R.id.ilcl_indicator);
                viewHolder.indicatorView.setBackground(bg);

                bg = new RoundCornerDrawable(Color.parseColor("#1aff6600"));
                bg.setType(0);
                bg.setCorner(Util.dip2px(8));
                viewHolder.contentView.setBackground(bg);

            }else if (type == 4) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manager_live_chat_course_list, null);
                viewHolder.contentFrame = (FrameLayout) convertView.findViewById(R.id.ilcl_frame_content);
                RoundCornerDrawable bg = new RoundCornerDrawable(Color.parseColor("#ff6600"));
                viewHolder.indicatorView = convertView.findViewById(R.id.ilcl_indicator);
                viewHolder.indicatorView.setBackground(bg);

                viewHolder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ilcl_ll_content);
                viewHolder.coverView = (ImageView) convertView.findViewById(R.id.ilcl_iv_course_cover);
                viewHolder.titleView = (TextView) convertView.findViewById(R.id.ilcl_tv_course_title);
                viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.ilcl_tv_course_subtitle);
                viewHolder.courseLayout = (LinearLayout) convertView.findViewById(R.id.ilcl_ll_course);

                bg = new RoundCornerDrawable(Color.parseColor("#f7f7f7"));
                bg.setType(0);
                bg.setCorner(Util.dip2px(8));
                viewHolder.contentLayout.setBackground(bg);
            }

            // Every layout has name and time views, so these are looked up after the kind-specific
            // views.
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.ilcl_tv_name);
            viewHolder.timeView = (TextView) convertView.findViewById(R.id.ilcl_tv_time);
            // Only kinds 0 and 2 get the grey indicator here. Kinds 1, 3 and 4 already set an
            // orange one above.
            if (type != 3 && type != 4 && type != 1) {
                viewHolder.indicatorView = convertView.findViewById(R.id.ilcl_indicator);
                RoundCornerDrawable bg = new RoundCornerDrawable(Color.parseColor("#e3e4e7"));
                viewHolder.indicatorView.setBackgroundDrawable(bg);
            }
            convertView.setTag(viewHolder);
        }
        ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage message = messages.get(position);
        // The name is cleared first so a recycled row does not keep the previous sender if parsing
        // below fails.
        viewHolder.nameView.setText("");
        // msgTimestamp is treated as milliseconds since the epoch, which is what the Date
        // constructor takes.
        viewHolder.timeView.setText(timeFormat.format(new Date(message.msgTimestamp)));
        //处理管理员消息
        if (type == 3) {
            // Text is cleared so a failed parse leaves an empty bubble rather than the previous
            // message's text.
            viewHolder.contentView.setText("");
            try {
                ChatroomMessageBody messageBody = JSONHelper.parseObject(new JSONObject(message.body), ChatroomMessageBody.class);
                // Unlike getItemViewType, ext is not null-checked here. A missing ext throws, the
                // exception is printed, and the row stays blank.
                ChatroomMessageBody.ChatroomMessageExt ext = JSONHelper.parseObject(new JSONObject(messageBody.ext), ChatroomMessageBody.ChatroomMessageExt.class);
                viewHolder.nameView.setText(ext.adminName);
                viewHolder.contentView.setText(messageBody.attach);
                InputTextHelper.formatText(
                        parent.getContext(),
                        viewHolder.contentView,
                        messageBody.attach
                );
                // After formatText, every URLSpan is swapped for a LinkSpan over the same range,
                // so taps go to LinkSpan's handling instead of the default URL opening.
                Spannable spannable;
                if (viewHolder.contentView.getText() instanceof Spannable) {
                    int end = viewHolder.contentView.getText().length();
                    spannable = (Spannable) viewHolder.contentView.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class).clone();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(viewHolder.contentView.getText());

                    // clearSpans drops every span in the copy, not only the URL spans, so in admin
                    // rows only the LinkSpans remain.
                    ssb.clearSpans();

                    for (URLSpan urlSpan : urlSpans) {
                        LinkSpan myURLSpan = new LinkSpan(
                                viewHolder.contentView.getContext(),
                                urlSpan.getURL()
                        );
                        // Span bounds are read from the original spannable, because the copy's
                        // spans were cleared and the copy has the same characters at the same
                        // offsets.
                        ssb.setSpan(myURLSpan, spannable.getSpanStart(urlSpan), spannable
                                .getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    viewHolder.contentView.setText(ssb);
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (type == 0) {
            viewHolder.contentView.setText("");
            try {
                ChatroomMessageBody messageBody = JSONHelper.parseObject(new JSONObject(message.body), ChatroomMessageBody.class);
                viewHolder.nameView.setText(messageBody.fromNick);
                viewHolder.contentView.setText(messageBody.attach);
                InputTextHelper.formatText(
                        parent.getContext(),
                        viewHolder.contentView,
                        messageBody.attach
                );
                if (viewHolder.contentView.getText() instanceof Spannable) {
                    int end = viewHolder.contentView.getText().length();
                    Spannable spannable = (Spannable) viewHolder.contentView.getText();
                    URLSpan[] urlSpans = spannable.getSpans(0, end, URLSpan.class).clone();
                    SpannableStringBuilder ssb = new SpannableStringBuilder(viewHolder.contentView.getText());
                    // Plain text rows remove only each URLSpan before adding its LinkSpan, so any
                    // other spans that formatText added are kept.
                    for (URLSpan urlSpan : urlSpans) {
                        ssb.removeSpan(urlSpan);
                        LinkSpan myURLSpan = new LinkSpan(
                                viewHolder.contentView.getContext(),
                                urlSpan.getURL()
                        );
                        ssb.setSpan(myURLSpan, spannable.getSpanStart(urlSpan), spannable
                                .getSpanEnd(urlSpan), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    viewHolder.contentView.setText(ssb);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if(type == 1){
            try {
                ChatroomMessageBody messageBody = JSONHelper.parseObject(new JSONObject(message.body), ChatroomMessageBody.class);
                // The sender's nickname is shown by default and is replaced by adminName when ext
                // marks the sender as admin.
                viewHolder.nameView.setText(messageBody.fromNick);
                if(messageBody != null && messageBody.ext != null){
                    ChatroomMessageBody.ChatroomMessageExt ext = JSONHelper.parseObject(new JSONObject(messageBody.ext), ChatroomMessageBody.ChatroomMessageExt.class);
                    if(ext != null && ext.isAdmin == 1){
                        viewHolder.nameView.setText(ext.adminName);
                    }
                }
                final ImageAttach imageAttach = JSONHelper.parseObject(new JSONObject(messageBody.attach), ImageAttach.class);
                // Each run of three backslashes in the stored URL is collapsed to one before
                // loading. A light grey placeholder shows while Glide loads the image.
                Glide.with(parent.getContext()).load(imageAttach.url.replace("\\\\\\", "\\")).placeholder(new ColorDrawable(Color.parseColor("#f5f5f5"))).into(viewHolder.imageView);

                ViewGroup.LayoutParams params = viewHolder.imageView.getLayoutParams();
                // Exact pixel sizes are set only when the attachment gives positive width and
                // height and the computed size is positive. Otherwise the view wraps its content.
                if (imageAttach.w > 0 && imageAttach.h > 0) {
                    int[] size = computeImageSize(imageAttach.w, imageAttach.h);
                    if (size[0] > 0 && size[1] > 0) {
                        params.width = size[0];
                        params.height = size[1];
                    } else {
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                } else {
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }

                // A new listener is set on each bind, so a recycled image view always opens the
                // image of the message now shown.
                viewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        ArrayList<String> imageUrls = new ArrayList<>();
                        // The viewer gets a one-item list holding the URL as stored in the
                        // attachment, opened at index 0.
                        imageUrls.add(imageAttach.url);
                        ImagePagerActivity.startImagePagerActivity(parent.getContext(), imageUrls, 0);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else if(type == 4){
            try {
                // Here the body string is handed straight to JSONHelper, as in getItemViewType,
                // rather than being wrapped in a JSONObject first.
                final ChatroomMessageBody messageBody = JSONHelper.parseObject(message.body, ChatroomMessageBody.class);
                final ChatroomMessageData.CustomAttachment customAttachment = JSONHelper.parseObject(
                    messageBody.attach,
                    ChatroomMessageData.CustomAttachment.class
                );
                viewHolder.nameView.setText(messageBody.fromNick);
                if(messageBody != null && messageBody.ext != null){
                    ChatroomMessageBody.ChatroomMessageExt ext = JSONHelper.parseObject(new JSONObject(messageBody.ext), ChatroomMessageBody.ChatroomMessageExt.class);
                    if(ext != null && ext.isAdmin == 1){
                        viewHolder.nameView.setText(ext.adminName);
                    }
                }
                // The course is stored on the holder because the shared clickListener reads it at
                // click time. Rebinding a recycled row therefore retargets the click.
                viewHolder.course = customAttachment.data;
                viewHolder.contentLayout.setOnClickListener(viewHolder.clickListener);
                Glide.with(parent.getContext()).load(customAttachment.data.cover).placeholder(new ColorDrawable(Color.parseColor("#f5f5f5"))).into(viewHolder.coverView);
                viewHolder.titleView.setText(customAttachment.data.title);
                // An empty or null subtitle hides the view, and a non-empty one makes it visible
                // again, since a recycled row may have hidden it.
                if(TextUtils.isEmpty(customAttachment.data.subTitle)){
                    viewHolder.subtitleView.setVisibility(View.GONE);
                }else{
                    viewHolder.subtitleView.setVisibility(View.VISIBLE);
                    viewHolder.subtitleView.setText(customAttachment.data.subTitle);
                }

                // BOOK targets get a taller 44×59 dp cover. All other targets get a 40 dp square,
                // and the course area's minimum height matches the cover width.
                if("BOOK".equalsIgnoreCase(customAttachment.data.targetType)){
                    viewHolder.coverView.getLayoutParams().width = Util.dip2px(44);
                    viewHolder.coverView.getLayoutParams().height = Util.dip2px(59);
                    viewHolder.courseLayout.setMinimumHeight(Util.dip2px(44));
                }else{
                    viewHolder.coverView.getLayoutParams().width = Util.dip2px(40);
                    viewHolder.coverView.getLayoutParams().height = Util.dip2px(40);
                    viewHolder.courseLayout.setMinimumHeight(Util.dip2px(40));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else {
            try {
                // A failed parse only leaves the name empty. The upgrade prompt below is still
                // built.
                ChatroomMessageBody messageBody = JSONHelper.parseObject(new JSONObject(message.body), ChatroomMessageBody.class);
                viewHolder.nameView.setText(messageBody.fromNick);
            } catch (Exception e) {
                e.printStackTrace();
            }


            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // The prompt says this version cannot show the message. Only the second part, asking
            // to upgrade now, is clickable, from len to the end.
            spannableStringBuilder.append("当前版本不支持查看此消息，");
            final int len = spannableStringBuilder.length();
            spannableStringBuilder.append("立即升级版本");
            spannableStringBuilder.setSpan(
                new ClickableSpan() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View widget) {
                        openMarket(
                            parent.getContext(),
                            "com.welrovex.jdxksuper"
                        );
                        SensorsDataAutoTrackHelper.trackViewOnClick(widget);
                    }
                },
                len,
                spannableStringBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );
            // The colour span covers the whole text, so both parts show in the same link colour.
            spannableStringBuilder.setSpan(
                new ForegroundColorSpan(Color.parseColor("#0099FF")),
                0,
                spannableStringBuilder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            );

            // The movement method is needed for the ClickableSpan to receive taps in a TextView.
            viewHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
            viewHolder.contentView.setText(spannableStringBuilder);
        }

        // Only the last row gets a 15 dp bottom margin. Every other row resets it to 0, because a
        // recycled view may have been the last row before.
        if (position != getCount() - 1) {
            if (type == 1) {
                // The cast requires the image view and the content frame to sit directly inside a
                // FrameLayout in each row layout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                params.bottomMargin = 0;
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.contentFrame.getLayoutParams();
                params.bottomMargin = 0;
            }
        } else {
            if (type == 1) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.imageView.getLayoutParams();
                params.bottomMargin = Util.dip2px(15);
            } else {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) viewHolder.contentFrame.getLayoutParams();
                params.bottomMargin = Util.dip2px(15);
            }
        }
        return convertView;
    }

    /**
     * Replaces the full contents rather than appending, then notifies the list so it calls getView
     * again for the new items.
     */
    public void setMessages(ArrayList<ChatroomMessageData.ChatroomMessageResponse.ChatroomMessage> messages) {
        this.messages.clear();
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * 根据图片宽高计算实际展示的大小
     *
     * @param width  图片宽
     * @param height 图片高
     * @return 展示宽高，无法计算时为 0
     */
    private int[] computeImageSize(int width, int height) {

        // Worked example with a 300 px maximum and a 60 px minimum: a 400×200 image gives
        // 300/400×200 = 150, which is not below 60, so the scale is 0.75 and the size is 300×150.
        float scale = 0;

        if (width > height) {
            // Example for a wide image: 600×100 would scale to 300×50, and 50 < 60. So the scale
            // becomes 60/100 = 0.6, giving 360×60, and the long side then exceeds the maximum so
            // the short side reaches the minimum.
            if (maxImageSize / (float) width * height < minImageSize) {
                scale = minImageSize / (float) height;
            } else {
                scale = maxImageSize / (float) width;
            }

        } else {

            // Portrait and square images land here. For example, 100×400 scales to 75×300, since
            // 300/400×100 = 75 is not below 60.
            if (maxImageSize / (float) height * width < minImageSize) {
                scale = minImageSize / (float) width;

            } else {
                scale = maxImageSize / (float) height;
            }
        }

        // The array starts as zeros and stays {0,0} when the scale is not positive, which getView
        // treats as a signal to wrap content.
        int[] size = new int[2];

        if (scale > 0) {

            // Casting to int truncates, so 0.75 × 333 = 249.75 becomes 249.
            size[0] = (int) (width * scale);
            size[1] = (int) (height * scale);
        }

        return size;
    }

    public void setFilter(String filter) {
        this.filter = filter;
    }

    private void openMarket(Context context, String packageName) {

        String marketUri = "market://details?id=" + packageName;
        try {
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse(marketUri));
            context.startActivity(marketIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Holds the views for one row. Which fields are set depends on the row kind, so each kind's
     * binding code touches only the fields its layout filled.
     */
    private class ViewHolder {
        private TextView nameView;
        private TextView timeView;
        private TextView contentView;
        private ImageView imageView;
        private View indicatorView;
        private FrameLayout contentFrame;

        private TextView titleView;
        private TextView subtitleView;
        private ImageView coverView;
        private LinearLayout contentLayout;
        private LinearLayout courseLayout;
        /**
         * Set on each bind of a course card and read by clickListener when the card is tapped.
         */
        private CourseAttachment.CustomCourse course;

        private View.OnClickListener clickListener = new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Opens the page for the bound course's target id and type, passing an empty map
                // of extra values.
                CommonUtils.openTargetPage(contentLayout.getContext(), course.targetId,course.targetType,new HashMap<String, Object>());
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        };
    }
}
