/*
 * Presents the items of a SuperFreeResponse as a single-choice list in a bottom-anchored dialog
 * and, after the user taps a row and then the submit button, posts that item's id through
 * ApiClient.useSuperFree. The network callback does no view work: it stores the result or an error
 * text and posts a message to a GlobalHandlers.ActivityHandler, which calls back into
 * handleMessage. There, what 0 hides the loading indicator, sends a broadcast, closes the list and
 * opens a second, centered result dialog, while what -1 shows the error as a toast. The adapter
 * and the submit button share selectedIndex, which stays -1 until a row is tapped. When the
 * response has no items, an empty view replaces the list, and the button, if a url is present,
 * opens that url instead.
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
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.CommonBrowseActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.SuperFreeData;
import com.welrovex.jdxksuper.net.data.UseSuperfreeData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class SuperFreeSelectDialog implements MessageCallback {
    /**
     * Static, so one list dialog is tracked across all instances; dismissDialog and every
     * showDialog call close whichever one is on screen.
     */
    private static AlertDialog dialog;
    private final Activity activity;
    private final SuperFreeData.SuperFreeResponse response;
    private ListView listView;
    private TextView submitButton;
    private FrameLayout bottomLayout;
    /**
     * The handler is given this instance as its MessageCallback, so messages posted from the
     * network callback end up in handleMessage below.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);
    private LoadingDialog loadingDialog;
    /**
     * Written by the network callback just before it posts what 0; showExchangeSuccess reads its
     * expireDate and desc.
     */
    private UseSuperfreeData.UseSuperfreeResponse useResponse;
    /**
     * -1 means nothing is chosen: submit taps are ignored and every row keeps the bright style
     * until a row click sets a real position.
     */
    private int selectedIndex = -1;

    public SuperFreeSelectDialog(Activity activity, SuperFreeData.SuperFreeResponse response) {
        this.activity = activity;
        this.response = response;
    }

    public static void dismissDialog() {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void showDialog() {
        // Closes any earlier dialog first, because the static field can hold only one and would
        // otherwise lose track of it.
        dismissDialog();
        View con = View.inflate(activity, R.layout.dialog_superfree_select, null);
        // White background with a corner radius of 12, painted on the inner dss_bg view rather
        // than on the window.
        GradientDrawable gradientDrawable = CommonUtils.createCornerDrawable("#FFFFFF", 12);
        con.findViewById(R.id.dss_bg).setBackgroundDrawable(gradientDrawable);
        setupViews(con);
        dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog)
                .create();
        dialog.setCancelable(true);
        dialog.show();
        // Content is set after show() so it replaces the layout AlertDialog installs when it is
        // first shown.
        dialog.setContentView(con);
        Window window = dialog.getWindow();
        // Zero decor padding lets the MATCH_PARENT width below reach the screen edges.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        window.setAttributes(lp);
        // A transparent window background lets the rounded corners of dss_bg show through.
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void requestUseSuperfree() {
        // Created once and reused, so repeated submits show the same loading dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.showLoading();
        UseSuperfreeData data = new UseSuperfreeData();
        try {
            JSONObject jso = new JSONObject();
            // Relies on selectedIndex >= 0, which the submit click checks before calling this
            // method.
            jso.put("superFreeId", response.items[selectedIndex].id);
            data.jsonObject = jso;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback only records data and posts a message; hiding the loading dialog and all
        // other UI work wait for handleMessage.
        ApiClient.getInstance().useSuperFree(data, new BaseRequest.BaseResponseListener<UseSuperfreeData.UseSuperfreeResponse>() {
            @Override
            public void onResponse(BaseRequestData req, int status, String message, BaseResponse<UseSuperfreeData.UseSuperfreeResponse> response) {
                // Status 0 counts as success; any other status becomes a what -1 message.
                if (status == 0) {
                    useResponse = response.data;
                    handler.sendEmptyMessage(0);
                } else {
                    // An empty server message is replaced by a fixed fallback text, so the toast
                    // is never blank.
                    String msg = TextUtils.isEmpty(message) ? "使用畅学券失败" : message;
                    Message msgShow = handler.obtainMessage();
                    msgShow.what = -1;
                    msgShow.obj = msg;
                    handler.sendMessage(msgShow);
                }
            }
        });
    }

    private void setupViews(View con) {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        con.findViewById(R.id.iv_close).setOnClickListener(onClickListener);
        listView = con.findViewById(R.id.dss_listview);
        View empty = con.findViewById(R.id.dss_empty);
        SuperFreeAdapter adapter = new SuperFreeAdapter();
        listView.setAdapter(adapter);
        submitButton = con.findViewById(R.id.dss_tv_btn);
        bottomLayout=  con.findViewById(R.id.dss_ll_btn);
        // This listener only acts once a row is chosen; the empty-list branch below replaces it
        // with a url-opening one.
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (selectedIndex >= 0) {
                    requestUseSuperfree();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Empty branch: no response, no items array or a zero-length array shows the empty view
        // instead of the list.
        if (response == null || response.items == null || response.items.length <= 0) {
            empty.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // With no url there is no action to offer, so the bottom bar is hidden and the empty
            // view drops the padding it would have kept for it.
            if (TextUtils.isEmpty(response.url)) {
                bottomLayout.setVisibility(View.GONE);
                empty.setPadding(0, 0, 0, 0);
            } else {
                // 80dp of bottom padding keeps the empty view clear of the button bar, matching
                // the 80dp footer added to the list.
                empty.setPadding(0, 0, 0, CommonUtils.dp2px(80));
                View footer = new View(activity);
                footer.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(80)));
                listView.addFooterView(footer);
                bottomLayout.setVisibility(View.VISIBLE);
                submitButton.setText("参与活动，立即获取");
                // Replaces the submit listener set above, so in this state a tap opens
                // response.url in CommonBrowseActivity and closes the dialog.
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        CommonBrowseActivity.startCommonBrowseActivity(activity,response.url,"");
                        dismissDialog();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        } else {
            // An 80dp blank footer lets the last row scroll up above the bottom button bar, which
            // overlaps the list.
            View footer = new View(activity);
            footer.setLayoutParams(new AbsListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(80)));
            listView.addFooterView(footer);
            bottomLayout.setVisibility(View.VISIBLE);
            // The grey background marks the button as idle until a row is chosen; the row click
            // swaps it to common_blue_selector.
            RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#A9ADB7"));
            submitButton.setBackground(drawable);
        }
    }

    /**
     * Expects useResponse to be non-null; handleMessage checks this before calling.
     */
    private void showExchangeSuccess() {
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.dialog_superfree_exchange_success, null);
        TextView dses_tvTitle = dialogView.findViewById(R.id.dses_tv_title);
        TextView dses_tvDate = dialogView.findViewById(R.id.dses_tv_date);
        TextView dses_tvDesc = dialogView.findViewById(R.id.dses_tv_desc);
        TextView dses_tvBtn = dialogView.findViewById(R.id.dses_tv_btn);
        LinearLayout dses_llDate = dialogView.findViewById(R.id.dses_ll_date);
        RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#FFF4E0"));
        drawable.setType(0);
        drawable.setCorner(CommonUtils.dp2px(4));
        dses_llDate.setBackground(drawable);
        dses_tvTitle.setText("已成功使用畅学券");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // expireDate is passed to the Date constructor as milliseconds since the epoch and
        // formatted as yyyy-MM-dd in the device's default time zone, so 0 shows as 1970-01-01 on a
        // UTC device.
        String dateStr = dateFormat.format(new Date(useResponse.expireDate));
        dses_tvDate.setText(dateStr + " 到期");
        dses_tvDesc.setText(useResponse.desc);

        // Kept in a local, not the static field, so dismissDialog does not close it; only its own
        // button or a cancel does.
        final AlertDialog dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        dialog.setCancelable(true);
        dialog.show();
        dses_tvBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                dialog.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        dialog.setContentView(dialogView);
        Window window = dialog.getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.getDecorView().setPaddingRelative(0, 0, 0, 0);
        window.setWindowAnimations(R.style.dialogScale);
        WindowManager.LayoutParams lp = window.getAttributes();

        // Width is the first entry of getScreenSize() less dp2px(100), centered, so the dialog
        // leaves an equal margin on each side.
        lp.width = CommonUtils.getScreenSize()[0] - CommonUtils.dp2px(100);
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.CENTER;
        window.setAttributes(lp);
        window.setBackgroundDrawable(new ColorDrawable(0));
    }

    /**
     * Holds one row's views; it is stored in the row's tag so recycled rows skip the findViewById
     * calls.
     */
    private class ItemViewHolder {
        private View rootView;
        private ImageView selectIcon;
        private TextView titleText;
        private TextView dateText;
        private ImageView bgImage;
    }

    private class SuperFreeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Reports 0 rows when the response or its items array is null, so the list stays empty
            // instead of failing.
            if (response != null && response.items != null) {
                return response.items.length;
            }
            return 0;
        }

        @Override
        public Object getItem(int position) {
            return response.items[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            final ItemViewHolder holder;
            // A null convertView means no recycled row is available, so a row is inflated and its
            // holder created; otherwise the cached holder is reused.
            if (convertView == null) {
                holder = new ItemViewHolder();
                convertView = LayoutInflater.from(activity).inflate(R.layout.item_dss_list, null);
                holder.selectIcon = convertView.findViewById(R.id.dssi_iv_select);
                holder.titleText = convertView.findViewById(R.id.dssi_tv_title);
                holder.dateText = convertView.findViewById(R.id.dssi_tv_date);
                holder.bgImage = convertView.findViewById(R.id.dssi_iv_bg);
                holder.rootView = convertView.findViewById(R.id.root);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            SuperFreeData.SuperFreeResponse.SuperFreeItem item = response.items[position];
            holder.titleText.setText(item.title);
            holder.dateText.setText(item.desc);
            // Only the row whose position equals selectedIndex gets the checked icon; all others
            // get the unchecked one.
            if (selectedIndex == position) {
                holder.selectIcon.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.pay_dialog_check_true));
            } else {
                holder.selectIcon.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.pay_dialog_check_false));
            }
            // Once any row is chosen, every other row is dimmed; with nothing chosen all rows keep
            // the bright style. For example, selectedIndex 2 leaves row 2 bright and greys rows 0,
            // 1 and 3, while -1 keeps all four bright.
            if (selectedIndex >= 0 && selectedIndex != position) {
                holder.bgImage.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.bg_superfree_unselect));
                holder.titleText.setTextColor(Color.parseColor("#F4E3C3"));
                holder.dateText.setTextColor(Color.parseColor("#CCCFD5"));
            } else {
                holder.bgImage.setImageDrawable(ContextCompat.getDrawable(parent.getContext(), R.drawable.bg_superfree_select));
                holder.titleText.setTextColor(Color.parseColor("#FFD176"));
                holder.dateText.setTextColor(Color.parseColor("#808795"));
            }

            // The listener is set on every bind so it captures this bind's position; a recycled
            // row therefore never keeps the position it had before.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    // Tapping the already chosen row does nothing, which avoids a needless
                    // refresh.
                    if (selectedIndex!=position){
                        selectedIndex = position;
                        submitButton.setBackground(ContextCompat.getDrawable(parent.getContext(), R.drawable.common_blue_selector));
                        // Rebinds every visible row so the icons, backgrounds and text colors
                        // follow the new selection.
                        notifyDataSetChanged();
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });

            return convertView;
        }

    }


    /**
     * Runs on the handler's thread for the two message codes posted by requestUseSuperfree.
     */
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // loadingDialog is non-null here because requestUseSuperfree creates it before any
                // request, and so before any message.
                loadingDialog.dismiss();
                Intent intent = new Intent();
                // Any receiver registered for this action is told that a SuperFree item was used.
                intent.setAction("com.welrovex.jdxk.usenewsuperfree");
                activity.sendBroadcast(intent);
                // The list is closed before the result dialog opens, so only the result is left on
                // screen.
                dismissDialog();
                if (useResponse != null) {
                    showExchangeSuccess();
                }
                break;
            case -1:
                loadingDialog.dismiss();
                T.showShort(activity, (String) msg.obj);
                break;
        }
    }
}
