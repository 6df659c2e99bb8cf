/*
 * Shows a bottom-anchored purchase sheet where the user buys either one album or the album's
 * bundled best package, with prices read from albumDetail. show() closes any earlier sheet,
 * inflates the layout, fills and wires the views through initViews, and then builds and sizes the
 * dialog window. The pay button calls submitOrder, which records payType from whichever row is
 * checked and posts an order through ApiClient. The network callback stores the result and signals
 * handleMessage through handler with what 0 or -1. handleMessage then grants local access for free
 * orders or opens PayActivity for paid ones, and closes the sheet.
 */
package com.welrovex.jdxksuper.global;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxkcompoents.utils.T;
import com.welrovex.jdxkcompoents.widget.RoundCornerDrawable;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.activity.PayActivity;
import com.welrovex.jdxksuper.callback.MessageCallback;
import com.welrovex.jdxksuper.manager.AccessManager;
import com.welrovex.jdxksuper.manager.ApiClient;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponse;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import org.json.JSONObject;

/**
 * Implements MessageCallback so the handler field, built with this instance, can deliver order
 * results to handleMessage.
 */
public class AlbumPayDialog implements MessageCallback
{
    private final Activity activity;
    private LoadingDialog loadingDialog;
    /**
     * Static, so all instances share one slot; whichever sheet was shown last is the one
     * dismissDialog closes.
     */
    private static AlertDialog dialog;
    private TextView payButton, finalPriceView, finalCountView;
    private CheckBox albumCheckBox;
    private CheckBox packageCheckBox;
    private LinearLayout albumLayout;
    private LinearLayout packageLayout;
    private final GetAlbumDetailData.AlbumDetailResponse albumDetail;
    /**
     * Written in the network callback just before message 0 is sent, and read only in
     * handleMessage for that message.
     */
    private OrdersUnionData.OrdersUnionResponse orderResponse;
    /**
     * 0 means the album row was submitted and 1 the package row; submitOrder sets it and
     * handleMessage branches on it.
     */
    private int payType = 0;

    public AlbumPayDialog(Activity activity, GetAlbumDetailData.AlbumDetailResponse albumDetail)
    {
        this.activity = activity;
        this.albumDetail = albumDetail;
    }

    /**
     * Clears the static field even when the dialog is already hidden, so a later show() starts
     * from an empty slot.
     */
    public static void dismissDialog()
    {
        if (EmptyUtils.isNotEmpty(dialog) && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = null;
    }

    public void show()
    {
        // Closes any sheet still open from this or another instance before the static field is
        // overwritten with the new one.
        dismissDialog();
        View contentView = View.inflate(activity, R.layout.dialog_signup, null);
        GradientDrawable shape = CommonUtils.createCornerDrawable("#FFFFFF", 12.0F);
        contentView.findViewById(R.id.ll_dialog_root).setBackgroundDrawable(shape);
        // Views are filled and wired before the dialog exists, so the sheet opens already showing
        // the album row's prices.
        initViews(contentView);
        dialog = new AlertDialog.Builder(activity, R.style.full_screen_dialog).create();
        dialog.setCancelable(true);
        dialog.show();
        // Called after show(), once the dialog has gone through its own setup, so this layout
        // takes the place of the default alert content.
        dialog.setContentView(contentView);
        Window dialogWindow = dialog.getWindow();
        // Zero decor padding together with MATCH_PARENT width lets the sheet span the full screen
        // width.
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setPaddingRelative(0, 0, 0, 0);
        dialogWindow.setWindowAnimations(R.style.dialogTran);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = Gravity.BOTTOM;
        dialogWindow.setAttributes(lp);
        // A transparent window background lets the rounded white background set on ll_dialog_root
        // show its corners.
        dialogWindow.setBackgroundDrawable(new ColorDrawable(0));
    }

    private void submitOrder()
    {
        // Created lazily once per instance and reused on later pay taps; handleMessage relies on
        // it being non-null when it dismisses it.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(activity);
        }
        loadingDialog.showLoading();
        final OrdersUnionData data = new OrdersUnionData();
        try
        {
            // The album row is checked first, so it wins if both boxes are checked. If neither is
            // checked, no item is put on the request and payType keeps its previous value.
            if (albumCheckBox.isChecked())
            {
                payType = 0;
                JSONObject albumObject = new JSONObject();
                albumObject.put("itemId", albumDetail.id);
                albumObject.put("itemType", "ALBUM");
                data.jsonObject = albumObject;
            } else if (packageCheckBox.isChecked())
            {
                payType = 1;
                JSONObject packageObject = new JSONObject();
                packageObject.put("itemId", albumDetail.bestPackage.id);
                packageObject.put("itemType", "PACKAGE");
                data.jsonObject = packageObject;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        ApiClient.getInstance().ordersUnion(data, new BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse>()
        {
            @Override
            public void onResponse(BaseRequestData requestData, int errorCode, String message, BaseResponse<OrdersUnionData.OrdersUnionResponse> response)
            {
                // Success needs both errorCode 0 and a non-null data payload. The response is
                // stored before message 0 is sent so handleMessage can read it.
                if (errorCode == 0 && response.data != null)
                {
                    orderResponse = response.data;
                    handler.sendEmptyMessage(0);
                } else
                {
                    // On failure the server message rides along as obj with what -1, and
                    // handleMessage shows it as a toast.
                    Message msg = handler.obtainMessage();
                    msg.obj = message;
                    msg.what = -1;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    private void initViews(View contentView)
    {
        finalPriceView = (TextView) contentView.findViewById(R.id.ds_final_price);
        finalCountView = (TextView) contentView.findViewById(R.id.ds_final_count);
        View.OnClickListener closeListener = new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                // Calls the static method, so it closes whatever sheet the shared field holds.
                AlbumPayDialog.dismissDialog();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        };
        contentView.findViewById(R.id.iv_close).setOnClickListener(closeListener);
        final TextView originalPriceView = (TextView) contentView.findViewById(R.id.tv_package_original_price);
        payButton = (TextView) contentView.findViewById(R.id.tv_pay);
        payButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                submitOrder();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        albumCheckBox = (CheckBox) contentView.findViewById(R.id.cb_pay_album);
        packageCheckBox = (CheckBox) contentView.findViewById(R.id.cb_pay_package);
        albumLayout = (LinearLayout) contentView.findViewById(R.id.linear_pay_album);
        albumLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                // Acts only when switching rows. Tapping the row that is already selected changes
                // nothing apart from the click tracking.
                if (!albumCheckBox.isChecked())
                {
                    albumCheckBox.setChecked(true);
                    packageCheckBox.setChecked(false);
                    // The selected row gets the highlight stroke and the other row the muted grey
                    // stroke. Both use 4dp corners and a 1dp stroke, the same drawables built at
                    // initial setup.
                    RoundCornerDrawable drawable0 = new RoundCornerDrawable(Color.parseColor("#ffffff"));
                    drawable0.setType(0);
                    drawable0.setCorner(CommonUtils.dp2px(4.0F));
                    drawable0.setStrokeWidth(CommonUtils.dp2px(1.0F));
                    drawable0.setStrokeColor(Color.parseColor("#0099ff"));
                    albumLayout.setBackground(drawable0);
                    RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#ffffff"));
                    drawable.setType(0);
                    drawable.setCorner(CommonUtils.dp2px(4.0F));
                    drawable.setStrokeWidth(CommonUtils.dp2px(1.0F));
                    drawable.setStrokeColor(Color.parseColor("#E3E4E7"));
                    packageLayout.setBackground(drawable);
                    // Prices are in cents. Zero or less shows the free label, otherwise
                    // centsToYuan formats the value for the bottom total.
                    if (albumDetail.price <= 0)
                    {
                        finalPriceView.setText("免费");
                    } else
                    {
                        finalPriceView.setText(CommonUtils.centsToYuan(albumDetail.price));
                    }
                    // The original price is shown only when it is strictly higher than the selling
                    // price. Otherwise the view is hidden so a stale package value does not
                    // remain.
                    if (albumDetail.originalPrice > albumDetail.price)
                    {
                        originalPriceView.setText(CommonUtils.centsToYuan(albumDetail.originalPrice) + "元");
                        originalPriceView.setVisibility(View.VISIBLE);
                    } else
                    {
                        originalPriceView.setVisibility(View.GONE);
                    }
                    // A single album always counts as one course.
                    finalCountView.setText("共1个课程");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // Initial state: the album row gets the highlight stroke and the package row the muted
        // stroke, matching the album prices filled in below.
        RoundCornerDrawable drawable0 = new RoundCornerDrawable(Color.parseColor("#ffffff"));
        drawable0.setType(0);
        drawable0.setCorner(CommonUtils.dp2px(4.0F));
        drawable0.setStrokeWidth(CommonUtils.dp2px(1.0F));
        drawable0.setStrokeColor(Color.parseColor("#0099ff"));
        albumLayout.setBackground(drawable0);
        // Assigned after the album listener is registered. That listener reads packageLayout only
        // on click, by which point it has been set.
        packageLayout = (LinearLayout) contentView.findViewById(R.id.linear_pay_package);
        packageLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v)
            {
                if (!packageCheckBox.isChecked())
                {
                    packageCheckBox.setChecked(true);
                    albumCheckBox.setChecked(false);
                    RoundCornerDrawable drawable = new RoundCornerDrawable(Color.parseColor("#ffffff"));
                    drawable.setType(0);
                    drawable.setCorner(CommonUtils.dp2px(4.0F));
                    drawable.setStrokeWidth(CommonUtils.dp2px(1.0F));
                    drawable.setStrokeColor(Color.parseColor("#0099ff"));
                    packageLayout.setBackground(drawable);
                    RoundCornerDrawable drawable1 = new RoundCornerDrawable(Color.parseColor("#ffffff"));
                    drawable1.setType(0);
                    drawable1.setCorner(CommonUtils.dp2px(4.0F));
                    drawable1.setStrokeWidth(CommonUtils.dp2px(1.0F));
                    drawable1.setStrokeColor(Color.parseColor("#E3E4E7"));
                    albumLayout.setBackground(drawable1);
                    // Mirrors the album branch but reads every figure from bestPackage.
                    if (albumDetail.bestPackage.price <= 0)
                    {
                        finalPriceView.setText("免费");
                    } else
                    {
                        finalPriceView.setText(CommonUtils.centsToYuan(albumDetail.bestPackage.price));
                    }
                    if (albumDetail.bestPackage.originalPrice > albumDetail.bestPackage.price)
                    {
                        originalPriceView.setText(CommonUtils.centsToYuan(albumDetail.bestPackage.originalPrice) + "元");
                        originalPriceView.setVisibility(View.VISIBLE);
                    } else
                    {
                        originalPriceView.setVisibility(View.GONE);
                    }
                    // The course count is the number of entries in albumNames. Example: three
                    // names gives "共3个课程".
                    finalCountView.setText("共" + albumDetail.bestPackage.albumNames.length + "个课程");
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        RoundCornerDrawable drawable1 = new RoundCornerDrawable(Color.parseColor("#ffffff"));
        drawable1.setType(0);
        drawable1.setCorner(CommonUtils.dp2px(4.0F));
        drawable1.setStrokeWidth(CommonUtils.dp2px(1.0F));
        drawable1.setStrokeColor(Color.parseColor("#E3E4E7"));
        packageLayout.setBackground(drawable1);
        final TextView packageSaveMoneyView = (TextView) contentView.findViewById(R.id.tv_save_package);
        final TextView packageOriginalView = (TextView) contentView.findViewById(R.id.tv_original_package);
        TextView oLView = (TextView) contentView.findViewById(R.id.tv_original_price);
        TextView albumTitleLView = (TextView) contentView.findViewById(R.id.tv_title_album);
        albumTitleLView.setText(albumDetail.title);
        // The row label gets a "¥" prefix while the bottom total does not. Both show the free text
        // when the price is zero or below.
        if (albumDetail.price <= 0)
        {
            TextView priceLView = (TextView) contentView.findViewById(R.id.tv_price_album);
            priceLView.setText("免费");
            finalPriceView.setText("免费");
        } else
        {
            TextView priceLView = (TextView) contentView.findViewById(R.id.tv_price_album);
            priceLView.setText("¥" + CommonUtils.centsToYuan(albumDetail.price));
            finalPriceView.setText(CommonUtils.centsToYuan(albumDetail.price));
        }
        // oLView is the original price on the album row and originalPriceView the one in the
        // bottom total. Both are shown or hidden together here.
        if (albumDetail.originalPrice > albumDetail.price)
        {
            originalPriceView.setVisibility(View.VISIBLE);
            oLView.setVisibility(View.VISIBLE);
            oLView.setText("¥" + CommonUtils.centsToYuan(albumDetail.originalPrice));
            originalPriceView.setText(CommonUtils.centsToYuan(albumDetail.originalPrice) + "元");
        } else
        {
            oLView.setVisibility(View.GONE);
            originalPriceView.setVisibility(View.GONE);
        }
        finalCountView.setText("共1个课程");
        TextView packageTitleView = (TextView) contentView.findViewById(R.id.tv_title_package);
        // Concatenating with an empty string makes a String of the title; a null title becomes the
        // text "null".
        packageTitleView.setText("" + albumDetail.bestPackage.title);
        if (albumDetail.bestPackage.price <= 0)
        {
            TextView pricePkLView = (TextView) contentView.findViewById(R.id.tv_price_package);
            pricePkLView.setText("免费");
        } else
        {
            TextView pricePkLView = (TextView) contentView.findViewById(R.id.tv_price_package);
            pricePkLView.setText("¥" + CommonUtils.centsToYuan(albumDetail.bestPackage.price));
        }
        // Requiring originalPrice > 0 keeps the divisor in the percentage below positive.
        if (albumDetail.bestPackage.originalPrice > albumDetail.bestPackage.price && albumDetail.bestPackage.originalPrice > 0)
        {
            // percentage saved relative to the package's original price
            int discount = (int) (100 - (albumDetail.bestPackage.price * 100f / albumDetail.bestPackage.originalPrice));
            // Worked example: price 6000 and original 8000 give 6000*100f/8000 = 75.0, so discount
            // = 25 and the label reads "节省25%". The int cast truncates: 9999 against 10000 gives
            // 0.01, which becomes 0, so the badge is hidden.
            if (discount > 0)
            {
                packageSaveMoneyView.setText("节省" + discount + "%");
            } else
            {
                packageSaveMoneyView.setVisibility(View.GONE);
            }
            packageOriginalView.setText("¥" + CommonUtils.centsToYuan(albumDetail.bestPackage.originalPrice));
        } else
        {
            packageSaveMoneyView.setVisibility(View.GONE);
            packageOriginalView.setVisibility(View.GONE);
        }
        TextView contentPkLView = (TextView) contentView.findViewById(R.id.tv_albums_package);
        // A null or empty name list hides the contents line instead of showing the bare prefix.
        if (albumDetail.bestPackage.albumNames != null && albumDetail.bestPackage.albumNames.length > 0)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("包含课程：");
            for (int i = 0; i < albumDetail.bestPackage.albumNames.length; i++)
            {
                String name = albumDetail.bestPackage.albumNames[i];
                sb.append(name);
                // The separator goes between names only, never after the last. For example
                // ["A","B","C"] becomes "包含课程：A、B、C".
                if (i != albumDetail.bestPackage.albumNames.length - 1)
                {
                    sb.append("、");
                }
            }
            contentPkLView.setText(sb);
        } else
        {
            contentPkLView.setVisibility(View.GONE);
        }
    }

    /**
     * Message 0 or -1 sent from the order callback comes back to handleMessage below through this
     * handler.
     */
    private final GlobalHandlers.ActivityHandler handler = new GlobalHandlers.ActivityHandler(this);

    @Override
    public void handleMessage(Message msg)
    {
        // what 0 means the order request succeeded and orderResponse holds its data.
        if (msg.what == 0)
        {
            loadingDialog.dismiss();
            if (payType == 0)
            {
                // For a free album, access is granted locally under "ALBUM_" plus the id and
                // saved, and the purchase is tracked. No payment screen opens.
                if (orderResponse.isFree)
                {
                    AccessManager.getInstance().addAccess("ALBUM_" + albumDetail.id);
                    AccessManager.getInstance().save();
                    CommonUtils.trackBuyCourse("ALBUM", orderResponse.title);
                } else
                {
                    // For a paid album, PayActivity receives the order together with the album's
                    // price, id, title, type string and author.
                    PayActivity.startPayActivity(activity, orderResponse, albumDetail.price, albumDetail.id, albumDetail.title, "ALBUM", albumDetail.author);
                }
            } else if (payType == 1)
            {
                // A free package is granted under "PACKAGE_" plus the package id and saved. Unlike
                // the album branch, this path makes no trackBuyCourse call.
                if (orderResponse.isFree)
                {
                    AccessManager.getInstance().addAccess("PACKAGE_" + albumDetail.bestPackage.id);
                    AccessManager.getInstance().save();
                } else
                {
                    PayActivity.startPayActivity(activity, orderResponse, albumDetail.bestPackage.price, albumDetail.bestPackage.id, albumDetail.bestPackage.title, "PACKAGE", albumDetail.author);
                }
            }
            // The sheet closes after any what 0 message, whether access was granted or PayActivity
            // was opened.
            dismissDialog();
        } else if (msg.what == -1)
        {
            loadingDialog.dismiss();
            // On failure the sheet stays open so the user can retry. Only the loading indicator is
            // dismissed and the server message is shown.
            T.showShort(activity, (String) msg.obj);
        }
    }
}
