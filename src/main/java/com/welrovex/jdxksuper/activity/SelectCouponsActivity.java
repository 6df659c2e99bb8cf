/*
 * Lets the user pick one coupon for an order, or no coupon, and hands the choice back to the
 * caller as an activity result. actionToSelectCouponActivity passes the order data and the current
 * selection; onCreate merges the available and unavailable coupons into one list for
 * CouponAdapter. The adapter owns the selected position. Every exit path reads that position and
 * returns it, together with the chosen coupon when one is selected, under the same "selectPos" and
 * "data" keys.
 */
package com.welrovex.jdxksuper.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.adapter.CouponAdapter;
import com.welrovex.jdxksuper.base.BaseActivity;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.net.data.GetCouponsData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectCouponsActivity extends BaseActivity{

    private ImageView emptyImage;
    private LinearLayout uncouponLayout;
    private ImageView uncouponSelectIcon;
    private ListView listView;
    private CouponAdapter adapter;
    /**
     * Order data read from the intent in onCreate; its two coupon arrays feed the list.
     */
    private OrdersUnionData.OrdersUnionResponse response;
    /**
     * Available coupons first, then unavailable ones, so adapter positions follow that order.
     */
    ArrayList<GetCouponsData.GetCouponsResponse.Coupon> coupons = new ArrayList<>();

    private boolean uncouponSelected = false;

    /**
     * selectPos is the adapter position to pre-select, with -1 meaning nothing is selected; the
     * result comes back to the caller's onActivityResult under requestCode.
     */
    public static void actionToSelectCouponActivity(Activity activity, int requestCode, int selectPos, OrdersUnionData.OrdersUnionResponse data) {
        Intent intent = new Intent(activity, SelectCouponsActivity.class);
        intent.putExtra("data", data);
        intent.putExtra("selectPos", selectPos);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_coupon);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent data = new Intent();
                // The position is always returned, even -1, so the caller can tell that nothing
                // was chosen.
                data.putExtra("selectPos", adapter.getSelectPos());
                if (adapter.getSelectPos() >= 0)
                    data.putExtra("data", (Serializable) adapter.getItem(adapter.getSelectPos()));
                setResult(Activity.RESULT_OK, data);
                finish();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        emptyImage = (ImageView) findViewById(R.id.asc_iv_empty);
        uncouponLayout = (LinearLayout) findViewById(R.id.ll_uncoupon);
        uncouponSelectIcon = (ImageView) findViewById(R.id.asc_iv_uncoupon_select);
        uncouponLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Flips the no-coupon icon and then leaves at once, so the toggle is only briefly
                // visible; the returned result still comes from the adapter's position, not from
                // this flag.
                if(uncouponSelected){
                    uncouponSelected = false;
                    uncouponSelectIcon.setImageDrawable(ContextCompat.getDrawable(SelectCouponsActivity.this, R.drawable.icon_coupon_unselect));
                }else{
                    uncouponSelected = true;
                    uncouponSelectIcon.setImageDrawable(ContextCompat.getDrawable(SelectCouponsActivity.this, R.drawable.icon_coupon_select));
                }
                onBackPressed();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        Intent intent = getIntent();
        response = (OrdersUnionData.OrdersUnionResponse) intent.getSerializableExtra("data");
        // Missing extra defaults to -1, so nothing is selected.
        int selectPos = intent.getIntExtra("selectPos", -1);
        listView = (ListView) findViewById(R.id.listview);
        adapter = new CouponAdapter();
        adapter.setSelectPos(selectPos);
        // Choosing a row in the adapter closes the screen straight away through onBackPressed,
        // which returns the new selection.
        adapter.setSelectListener(new CouponAdapter.SelectListener() {
            @Override
            public void onSelect() {
                onBackPressed();
            }
        });
        // Example: 2 available and 3 unavailable coupons give positions 0–1 available and 2–4
        // unavailable.
        for(int i=0;i<response.availableCoupons.length;i++){
            coupons.add(response.availableCoupons[i]);
        }
        for(int i=0;i<response.unavailableCoupons.length;i++){
            GetCouponsData.GetCouponsResponse.Coupon coupon = response.unavailableCoupons[i];
            // Marks the coupon object itself as not available, so the adapter can tell the two
            // groups apart.
            coupon.setAvailable(false);
            coupons.add(coupon);
        }
        listView.setAdapter(adapter);
        // Blank 20dp footer that adds space below the last coupon.
        View footerView = new View(this);
        footerView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, CommonUtils.dp2px(20.0F)));
        listView.addFooterView(footerView);
        adapter.setData(coupons);
        // The empty image and the no-coupon row appear only when both arrays are empty.
        if(coupons.size() <= 0){
            emptyImage.setVisibility(View.VISIBLE);
            uncouponLayout.setVisibility(View.VISIBLE);
        }else{
            emptyImage.setVisibility(View.GONE);
            uncouponLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // Builds the same result as the title-bar back button, so the hardware back key also
        // reports the selection instead of cancelling.
        Intent data = new Intent();
        data.putExtra("selectPos", adapter.getSelectPos());
        if (adapter.getSelectPos() >= 0)
            data.putExtra("data", adapter.getItem(adapter.getSelectPos()));
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
