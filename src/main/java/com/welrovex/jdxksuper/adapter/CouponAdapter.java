/*
 * Renders coupon rows from BaseListAdapter items and keeps one selection index, selectPos, shared
 * by row taps, setSelectPos and getSelectPos. Percent coupons show a discount converted from
 * tenths; others show yuan converted from cents, and limited coupons with a positive threshold get
 * a spend-threshold label. Available rows get a click listener that toggles selectPos and notifies
 * the listener, while unavailable rows get none. Replacing the items through setData leaves
 * selectPos as it was.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetCouponsData;
import com.welrovex.jdxksuper.util.CommonUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * The coupons of an order to pick one from (SelectCouponsActivity): at most one row is selected.
 * Tapping a usable coupon selects it, tapping the selected one again clears the selection; each
 * tap tells the SelectListener. Coupons marked unavailable are shown grey and cannot be picked.
 */
public class CouponAdapter extends BaseListAdapter<GetCouponsData.GetCouponsResponse.Coupon> {

    /**
     * Told after the selection changed by a tap on a row.
     */
    public interface SelectListener {
        void onSelect();
    }

    /**
     * Formats expiry dates as year.month.day, shared by all rows.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Position of the selected coupon; negative when none is selected.
     */
    private int selectPos = -1;
    private SelectListener selectListener;

    /**
     * Replaces the rows but keeps selectPos, so a caller that swaps the list resets the selection
     * itself.
     */
    public void setData(ArrayList<GetCouponsData.GetCouponsResponse.Coupon> coupons) {
        replaceItems(coupons);
    }

    public int getSelectPos() {
        return selectPos;
    }

    /**
     * Lets the caller preselect a position or clear with -1; does not notify the SelectListener.
     */
    public void setSelectPos(int selectPos) {
        this.selectPos = selectPos;
        notifyDataSetChanged();
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        CouponHolder holder;
        if (convertView != null) {
            holder = (CouponHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_coupon_select, null);
            holder = new CouponHolder(convertView);
            convertView.setTag(holder);
        }
        final GetCouponsData.GetCouponsResponse.Coupon coupon = getItem(position);
        // A percent coupon's amount is in tenths and is shown with the discount unit and the
        // any-amount label.
        if ("PERCENT_DISCOUNT".equals(coupon.type)) {
            holder.amount.setText(buildAmountSpan(CommonUtils.tenthsToNumber(coupon.amount), "折"));
            holder.typeLabel.setText("任意金额可用");
        } else {
            // Every other type is an amount in cents shown in yuan. LIMITED_DISCOUNT with a
            // positive limitedAmount shows its threshold, also converted from cents; all other
            // cases show the any-amount label.
            holder.amount.setText(buildAmountSpan(CommonUtils.centsToYuan((double) coupon.amount), "元"));
            if ("LIMITED_DISCOUNT".equals(coupon.type) && coupon.limitedAmount > 0) {
                holder.typeLabel.setText("满" + CommonUtils.centsToYuan((double) coupon.limitedAmount) + "元可用");
            } else {
                holder.typeLabel.setText("任意金额可用");
            }
        }
        holder.title.setText(coupon.title);
        // Boxed to Long because SimpleDateFormat.format(Object) takes a Number as milliseconds
        // since the epoch.
        holder.expireLabel.setText("有效期至" + dateFormat.format(Long.valueOf(coupon.expireDate)));
        // Every colour and the icon are set in both branches, since recycled rows may come from
        // the other kind.
        if (coupon.isAvailable()) {
            holder.amount.setTextColor(Color.parseColor("#FF6600"));
            holder.title.setTextColor(Color.parseColor("#333333"));
            holder.typeLabel.setTextColor(Color.parseColor("#999999"));
            holder.expireLabel.setTextColor(Color.parseColor("#999999"));
            holder.selectIcon.setVisibility(View.VISIBLE);
            holder.selectIcon.setImageResource(position == selectPos
                    ? R.drawable.icon_coupon_select : R.drawable.icon_coupon_unselect);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the selected row clears it to -1, and tapping another row moves the
                    // selection there, so at most one row is ever selected. The position is
                    // captured at bind time.
                    selectPos = position == selectPos ? -1 : position;
                    notifyDataSetChanged();
                    if (selectListener != null) {
                        selectListener.onSelect();
                    }
                }
            });
        } else {
            holder.amount.setTextColor(Color.parseColor("#BBBBBB"));
            holder.title.setTextColor(Color.parseColor("#BBBBBB"));
            holder.typeLabel.setTextColor(Color.parseColor("#BBBBBB"));
            holder.expireLabel.setTextColor(Color.parseColor("#BBBBBB"));
            holder.selectIcon.setVisibility(View.INVISIBLE);
            // Removing the listener and clickability stops a recycled row from toggling the
            // selection.
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        }
        return convertView;
    }

    /**
     * The amount with its unit; the decimals and the unit are shrunk to 12dp.
     */
    private SpannableStringBuilder buildAmountSpan(String amount, String unit) {
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(amount);
        int dotIndex = amount.indexOf(".");
        // The small part starts at a dot that has digits after it. "12.50" shrinks ".50" plus the
        // unit, and "8" shrinks only the unit. A dot at the end ("12.") or at index 0 (".5") also
        // shrinks only the unit.
        int smallFrom = dotIndex > 0 && dotIndex < amount.length() - 1 ? dotIndex : amount.length();
        ssb.append(unit);
        // The second argument true makes 12 a dp size.
        ssb.setSpan(new AbsoluteSizeSpan(12, true), smallFrom, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ssb;
    }

    /**
     * Row views found once per inflated row and kept in its tag.
     */
    public class CouponHolder {
        public TextView amount;
        public TextView typeLabel;
        public TextView title;
        public TextView expireLabel;
        public ImageView selectIcon;

        public CouponHolder(View root) {
            this.amount = (TextView) root.findViewById(R.id.ics_amount);
            this.typeLabel = (TextView) root.findViewById(R.id.ics_type);
            this.title = (TextView) root.findViewById(R.id.ics_title);
            this.expireLabel = (TextView) root.findViewById(R.id.ics_expire);
            this.selectIcon = (ImageView) root.findViewById(R.id.ics_select);
        }
    }
}
