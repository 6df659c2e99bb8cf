/*
 * Shows a bottom sheet of book VIP plans that can be paid for either with points or with money,
 * then runs the chosen purchase. show() builds the window and calls bindViews(), which turns
 * bookVip.items into selectable rows and picks a default row. selectItem() keeps the highlighted
 * row, the summary texts and the confirm button's action in step. Points purchases go through
 * exchangeByPoints() and money purchases through createOrder(). Both network callbacks post coded
 * messages to handler, and handleMessage() then grants access, opens PayActivity or shows the
 * error text.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.activity.ShareReadBookActivity;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.BookVip.OrderItem;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData.OrdersUnionResponse;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.widget.selectRound.RoundedImageView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

import org.json.JSONObject;

public class BookVipPayDialog implements MessageCallback {

    private final Activity activity;
    private final BookVip bookVip;
    /**
     * Created on the first points redemption and reused after that. It stays null when only money
     * orders are made, which is why the failure branch checks it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Static and shared by all instances; show() replaces it and dismissDialog() clears it.
     */
    private static AlertDialog dialog;
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    /**
     * Written by the createOrder callback just before message 1 is sent, and read by handleMessage
     * when it handles that message.
     */
    private OrdersUnionData.OrdersUnionResponse orderResponse;

    public BookVipPayDialog(Activity activity, BookVip bookVip) {
        this.activity = activity;
        this.bookVip = bookVip;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing())
            dialog.dismiss();
        dialog = null;
    }

    /**
     * Sends an order request for plan id with item type BOOKVIP. A result with code 0 and a body
     * is kept in orderResponse and signalled as message 1. Anything else, including code 0 without
     * data, sends message 2 carrying errorMsg.
     */
    private void createOrder(long id) {
        OrdersUnionData data = new OrdersUnionData();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("itemId", id);
            jsonObject.put("itemType", "BOOKVIP");
            data.jsonObject = jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().ordersUnion(data, new BaseRequest.BaseResponseListener<OrdersUnionResponse>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String errorMsg, BaseResponse<OrdersUnionResponse> response) {
                if (code == 0 && null != response.data) {
                    orderResponse = response.data;
                    handler.sendEmptyMessage(1);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = errorMsg;
                    msg.what = 2;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Shows the loading dialog and asks the server to redeem the plan for points, expecting a
     * BookVip back. Success posts message 0 carrying item.id so that handleMessage can grant
     * access to that id. Failure posts message -1 with errorMsg.
     */
    private void exchangeByPoints(final OrderItem item) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.showLoading();
        BaseJsonRequestData requestData = new BaseJsonRequestData() {
            @Override
            public Class<?> getResponseDataClass() {
                return BookVip.class;
            }
        };
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("id", item.id);
            requestData.jsonObject = jsonObject;
        } catch (Exception e) {
            e.printStackTrace();
        }
        ApiClient.getInstance().redeemBookVip(requestData, new BaseRequest.BaseResponseListener<BookVip>() {
            @Override
            public void onResponse(BaseRequestData baseRequestData, int code, String errorMsg, BaseResponse<BookVip> response) {
                if (0 == code) {
                    Message msg = handler.obtainMessage();
                    msg.obj = item.id;
                    msg.what = 0;
                    handler.sendMessage(msg);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.obj = errorMsg;
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    public void show() {
        dismissDialog();
        View contentView = View.inflate(activity, R.layout.dialog_book_vip_pay, null);
        GradientDrawable drawable = CommonUtils.createCornerDrawable("#FFFFFF", 12.0F);
        contentView.findViewById(R.id.ll_dialog_root).setBackgroundDrawable(drawable);
        dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        dialog.setCancelable(true);
        // Content is set after show() so it replaces the dialog's default layout.
        dialog.show();
        dialog.setContentView(contentView);
        Window alterdialogwindow = dialog.getWindow();
        alterdialogwindow.getDecorView().setPadding(0, 0, 0, 0);
        alterdialogwindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        alterdialogwindow.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams attributes = alterdialogwindow.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Full width, height wrapping the content, and placed at the bottom of the screen.
        attributes.gravity = Gravity.BOTTOM;
        alterdialogwindow.setAttributes(attributes);
        alterdialogwindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bindViews(contentView);
    }

    private LinearLayout itemsLayout;
    private RoundedImageView inviteImage;
    private TextView pointsText;
    private TextView payPointText;
    private TextView vipInfoText;
    private TextView exchangeButton;
    private TextView payUnitText;
    /**
     * Rows in display order. Child i of itemsLayout is built from items.get(i), and selectItem
     * relies on that when it maps an index to a row view.
     */
    private final ArrayList<OrderItem> items = new ArrayList<>();
    /**
     * -1 means no row is selected; bindViews picks the default and selectItem updates it.
     */
    private int selectedIndex = -1;

    private void bindViews(final View contentView) {
        contentView.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        pointsText = (TextView) contentView.findViewById(R.id.dbve_tv_points);
        // This balance is also the value that every affordability check in this class compares
        // against.
        pointsText.setText("您当前积分：" + bookVip.points);
        payPointText = (TextView) contentView.findViewById(R.id.dbve_tv_pay_point);
        vipInfoText = (TextView) contentView.findViewById(R.id.dbve_tv_vip_info);
        exchangeButton = (TextView) contentView.findViewById(R.id.dbve_tv_exchange);
        payUnitText = (TextView) contentView.findViewById(R.id.abve_tv_pay_unit);
        inviteImage = (RoundedImageView) contentView.findViewById(R.id.iv_invite);
        inviteImage.setCornerRadius(CommonUtils.dp2px(12.0F));
        if (bookVip.inviteVip != null) {
            inviteImage.setVisibility(View.VISIBLE);
            // Banner height is the width left after 20dp and 10dp margins on each side, scaled by
            // 50/315. If those margins come to 60px and 30px on a 1080px screen, (1080 - 120 - 60)
            // * 50 / 315 = 142px after integer division.
            int w = (CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(20.0F) * 2 - CommonUtils.dp2px(10.0F) * 2) * 50 / 315;
            inviteImage.getLayoutParams().height = w;
            Glide.with(activity).load(bookVip.inviteVip.bannerRecUrl).into(inviteImage);
            inviteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShareReadBookActivity.startShareReadBookActivity(activity, -1L);
                }
            });
        } else {
            inviteImage.setVisibility(View.GONE);
        }
        items.clear();
        // Points rows come first, built with createPayItem(0), followed by money rows built with
        // createPayItem(1), so a plan with both a points cost and a price appears twice. The rest
        // of the class treats getPayType() 0 as points and 1 as money.
        for (OrderItem item : bookVip.items) {
            if (item.points > 0)
                items.add(item.createPayItem(0));
        }
        for (OrderItem item : bookVip.items) {
            if (item.price > 0)
                items.add(item.createPayItem(1));
        }
        // The default is the first points row that the balance covers, or else the first money
        // row, so an affordable points plan wins. With 300 points and plans A (500 points, priced)
        // and B (200 points), items is [A points, B points, A money] and index 1 is chosen. With
        // 100 points, index 2 is chosen. With nothing affordable and no money rows, the index
        // stays -1.
        for (int index = 0; index < items.size(); index++) {
            OrderItem item = items.get(index);
            if (item.getPayType() == 0) {
                if (bookVip.points >= item.points) {
                    selectedIndex = index;
                    break;
                }
            } else if (item.getPayType() == 1) {
                selectedIndex = index;
                break;
            }
        }
        itemsLayout = (LinearLayout) contentView.findViewById(R.id.abve_ll_items);
        for (int index = 0; index < items.size(); index++) {
            final OrderItem orderItem = items.get(index);
            View item = LayoutInflater.from(activity).inflate(R.layout.item_book_vip_pay, null);
            ItemHolder holder = new ItemHolder();
            holder.icon = (ImageView) item.findViewById(R.id.ibve_iv_radio);
            holder.titleText = (TextView) item.findViewById(R.id.ibve_tv_title);
            holder.pointsText = (TextView) item.findViewById(R.id.ibve_tv_point);
            holder.item = orderItem;
            holder.titleText.setText(orderItem.title);
            holder.root = (LinearLayout) item.findViewById(R.id.ibve_root);
            // The divider is hidden on the first row only.
            if (index == 0) {
                item.findViewById(R.id.divider).setVisibility(View.GONE);
            }
            SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
            // Row price: points followed by an 11sp unit label, or money shown as ¥ plus
            // centsToYuan(price).
            if (orderItem.getPayType() == 0) {
                //积分
                spannableStringBuilder.append(orderItem.points + " ");
                int start = spannableStringBuilder.length();
                spannableStringBuilder.append("积分");
                spannableStringBuilder.setSpan(new AbsoluteSizeSpan(11, true), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                //钱
                spannableStringBuilder.append("¥");
                spannableStringBuilder.append(CommonUtils.centsToYuan(orderItem.price));
            }
            holder.pointsText.setText(spannableStringBuilder);

            // Initial look: the selected row is blue, points rows that the balance cannot cover
            // are grey, and all other rows use the normal colours.
            if (selectedIndex == index) {
                holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_book_vip_item_select_blue));
                holder.titleText.setTextColor(Color.parseColor("#ff0099FF"));
                holder.pointsText.setTextColor(Color.parseColor("#8A15213C"));
            } else {
                if (orderItem.getPayType() == 0) {
                    if (bookVip.points < orderItem.points) {
                        //灰
                        holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_book_vip_item_unselectable));
                        holder.titleText.setTextColor(Color.parseColor("#FFC7CAD0"));
                        holder.pointsText.setTextColor(Color.parseColor("#FFC7CAD0"));
                    } else {
                        //空
                        holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_book_vip_item_unselect));
                        holder.pointsText.setTextColor(Color.parseColor("#8A15213C"));
                        holder.titleText.setTextColor(Color.parseColor("#FF333E55"));
                    }
                } else {
                    //空
                    holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_book_vip_item_unselect));
                    holder.pointsText.setTextColor(Color.parseColor("#8A15213C"));
                    holder.titleText.setTextColor(Color.parseColor("#FF333E55"));
                }

            }
            item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The holder is kept as the row's tag so selectItem can restyle the row later from its
            // index alone.
            item.setTag(holder);
            final int itemIndex = index;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Grey points rows ignore taps; money rows respond whatever their points value
                    // is.
                    if (bookVip.points >= orderItem.points || orderItem.getPayType() == 1) {
                        selectItem(itemIndex);
                    }
                }
            });
            itemsLayout.addView(item);
        }
        // Repaints the default row and fills in the summary and the confirm button. With -1, both
        // range checks fail and the method returns early.
        selectItem(selectedIndex);
    }

    private class ItemHolder {
        ImageView icon;
        TextView titleText, pointsText;
        OrderItem item;
        LinearLayout root;
    }

    /**
     * Moves the highlight from selectedIndex to index, restyling only the icon and the title. It
     * then rewrites the summary texts and the confirm button's label and listener for the selected
     * row.
     */
    private void selectItem(int index) {
        if (selectedIndex >= 0 && selectedIndex < itemsLayout.getChildCount()) {
            View item = itemsLayout.getChildAt(selectedIndex);
            ItemHolder holder = (ItemHolder) item.getTag();
            holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_book_vip_item_unselect));
            holder.titleText.setTextColor(Color.parseColor("#FF333E55"));
        }
        if (index >= 0 && index < itemsLayout.getChildCount()) {
            selectedIndex = index;
            View item = itemsLayout.getChildAt(selectedIndex);
            ItemHolder holder = (ItemHolder) item.getTag();
            holder.icon.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.icon_book_vip_item_select_blue));
            holder.titleText.setTextColor(Color.parseColor("#FF0099FF"));
        }
        // No plan can be taken (too few points for each, none for money): nothing to sum up.
        if (selectedIndex < 0) {
            return;
        }
        OrderItem item = items.get(selectedIndex);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        if (item.getPayType() == 0) {
            //积分
            exchangeButton.setText("确定兑换");
            spannableStringBuilder.append(item.points + " ");
            int start = spannableStringBuilder.length();
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(11, true), start, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The listener reads selectedIndex when tapped instead of capturing the row, so it
            // acts on the selection current at that moment.
            exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex >= 0 && selectedIndex < items.size()) {
                        exchangeByPoints(items.get(selectedIndex));
                    }
                }
            });
        } else {
            payUnitText.setText("");
            exchangeButton.setText("确定购买");
            //钱
            spannableStringBuilder.append("¥");
            spannableStringBuilder.append(CommonUtils.centsToYuan(item.price));
            exchangeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (selectedIndex >= 0 && selectedIndex < items.size()) {
                        // Only the plan id is sent; PayActivity later receives the amount from the
                        // order response, not from this row.
                        final long itemId = items.get(selectedIndex).id;
                        createOrder(itemId);
                    }
                }
            });
        }
        payPointText.setText(spannableStringBuilder);
        vipInfoText.setText("兑换" + item.days + "天会员");
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0) {
            // loadingDialog is non-null here because message 0 only comes from exchangeByPoints,
            // which creates it.
            loadingDialog.dismiss();
            // Access is recorded locally under BOOKVIP_ plus the plan id and saved before the
            // sheet closes.
            AccessManager.getInstance().addAccess("BOOKVIP_" + msg.obj);
            AccessManager.getInstance().save();
            dismissDialog();
        } else if (msg.what == 1) {
            //创建orders 成功
            if (orderResponse.isFree) {
                AccessManager.getInstance().addAccess("BOOKVIP_" + orderResponse.itemId);
                AccessManager.getInstance().save();
                CommonUtils.trackBuyCourse("BOOKVIP_", orderResponse.title);
            } else {
                //跳转PayActivity
                Intent intent = new Intent(activity, PayActivity.class);
                intent.putExtra("order", orderResponse);
                intent.putExtra("itemType", "BOOKVIP");
                intent.putExtra("itemPrice", orderResponse.amount);
                intent.putExtra("itemId", orderResponse.itemId);
                intent.putExtra("title", orderResponse.title);
                intent.putExtra("teacherName", orderResponse.author);
                intent.putExtra("albumType", "");
                activity.startActivity(intent);
            }
            dismissDialog();
        } else if (msg.what == -1 || msg.what == 2) {
            // order creation failures arrive without a loading dialog having been shown
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
            T.showShort(activity, (String) msg.obj);
        }
    }
}
