/*
 * Binds coupon rows, styling them as usable or unusable according to a flag that applies to the
 * whole adapter. Percent-discount coupons show a converted rate with the "折" unit; all others show
 * a yuan amount with "元" and, for limited discounts, a minimum spend. In the amount text, the part
 * from the decimal point onward is shrunk to a smaller size. The expiry date is formatted with the
 * adapter's own date pattern.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetCouponsData;
import com.welrovex.jdxksuper.util.CommonUtils;

import java.text.SimpleDateFormat;

public class CouponListAdapter extends BaseListAdapter<GetCouponsData.GetCouponsResponse.Coupon> {

    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Affects every row; setUnavailable only stores it, so rows pick up the new style the next
     * time they are bound.
     */
    private boolean unavailable = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CouponHolder holder;
        if (convertView != null) {
            holder = (CouponHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_coupon_list, null);
            holder = new CouponHolder(convertView);
            // The white rounded badge with a 1dp blue outline is built only once per inflated
            // view.
            GradientDrawable drawable = CommonUtils.createCornerDrawable("#ffffff", 30.0F);
            drawable.setStroke(CommonUtils.dp2px(1f), Color.parseColor("#0099FF"));
            ViewCompat.setBackground(holder.useLabel, drawable);
            convertView.setTag(holder);
        }
        GetCouponsData.GetCouponsResponse.Coupon coupon = getItem(position);
        // Both branches set every color and the use label's visibility, so a recycled row never
        // keeps the other style.
        if (unavailable) {
            holder.useLabel.setVisibility(View.GONE);
            holder.amount.setTextColor(Color.parseColor("#BBBBBB"));
            holder.amountUnit.setTextColor(Color.parseColor("#BBBBBB"));
            holder.title.setTextColor(Color.parseColor("#BBBBBB"));
            holder.typeLabel.setTextColor(Color.parseColor("#BBBBBB"));
            holder.limitLabel.setTextColor(Color.parseColor("#BBBBBB"));
            holder.expireLabel.setTextColor(Color.parseColor("#BBBBBB"));
        } else {
            holder.useLabel.setVisibility(View.VISIBLE);
            holder.amount.setTextColor(Color.parseColor("#A9ADB7"));
            holder.amountUnit.setTextColor(Color.parseColor("#A9ADB7"));
            holder.title.setTextColor(Color.parseColor("#333333"));
            holder.typeLabel.setTextColor(Color.parseColor("#999999"));
            holder.limitLabel.setTextColor(Color.parseColor("#999999"));
            holder.expireLabel.setTextColor(Color.parseColor("#999999"));
        }
        if ("PERCENT_DISCOUNT".equals(coupon.type)) {//百分比折扣
            // amount is converted by tenthsToNumber here and by centsToYuan for other types, so
            // the same field holds different units depending on the type.
            holder.amount.setText(buildAmountSpan(CommonUtils.tenthsToNumber(coupon.amount)));
            holder.amountUnit.setText("折");
            holder.typeLabel.setText("任意金额可用");
        } else {
            holder.amount.setText(buildAmountSpan(CommonUtils.centsToYuan((double) coupon.amount)));
            holder.amountUnit.setText("元");

            // The minimum-spend text appears only for LIMITED_DISCOUNT with a positive
            // limitedAmount; other cases read "任意金额可用".
            if ("LIMITED_DISCOUNT".equals(coupon.type)  && coupon.limitedAmount > 0) {
                holder.typeLabel.setText("满" + CommonUtils.centsToYuan((double) coupon.limitedAmount) + "元可用");
            } else {
                holder.typeLabel.setText("任意金额可用");
            }
        }
        holder.title.setText(coupon.title);
        holder.limitLabel.setText(coupon.limitedDesc);
        holder.expireLabel.setText("有效期至" + dateFormat.format(Long.valueOf(coupon.expireDate)));
        return convertView;
    }

    /**
     * Shrinks the decimal point and the digits after it to 12dp. For "8.5", dotIndex is 1 and the
     * span covers ".5". A string like "10." (dot last), one with no dot, or one starting with the
     * dot gets no span.
     */
    private SpannableStringBuilder buildAmountSpan(String amount) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(amount);
        int dotIndex = amount.indexOf(".");
        if (dotIndex > 0 && dotIndex < amount.length() - 1) {//处理小数位
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(12, true);
            ssb.setSpan(sizeSpan, dotIndex, amount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return ssb;
    }

    /**
     * 设置不可用优惠券样式
     *
     * @param unavailable 是否设置为不可用优惠券
     */
    public void setUnavailable(boolean unavailable) {
        this.unavailable = unavailable;
    }

    public class CouponHolder {
        public TextView title;
        public TextView amount;
        public TextView amountUnit;
        public TextView typeLabel;
        public TextView limitLabel;
        public TextView expireLabel;
        public TextView useLabel;

        public CouponHolder(View root) {
            this.title = (TextView) root.findViewById(R.id.tv_coupon_title);
            this.amount = (TextView) root.findViewById(R.id.tv_coupon_amount);
            this.amountUnit = (TextView) root.findViewById(R.id.tv_coupon_amount_name);
            this.typeLabel = (TextView) root.findViewById(R.id.tv_coupon_type);
            this.limitLabel = (TextView) root.findViewById(R.id.tv_coupon_limit);
            this.expireLabel = (TextView) root.findViewById(R.id.tv_coupon_expire_date);
            this.useLabel = (TextView) root.findViewById(R.id.tv_coupon_use);
        }
    }

}
