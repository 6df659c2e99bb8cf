/*
 * Shows a mixed list of exchanged items in two row layouts. Packs of type "COUPON" use the coupon
 * row (view type 1), and all other packs use the course row (view type 0). getView reuses a
 * convertView only when it carries a holder tagged under the key for its own view type; otherwise
 * it inflates the matching layout and tags a new holder. Course rows show title, teacher, price
 * and a date line chosen by the pack type. Coupon rows show the amount, the spending threshold,
 * the limit text and the expiry date.
 */
package com.welrovex.jdxksuper.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovex.jdxkcompoents.utils.EmptyUtils;
import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.PostExchangeData;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;

import java.text.SimpleDateFormat;

public class ExchangeListAdapter extends BaseListAdapter<PostExchangeData.ExchangeData.ListBeanPack> {
    /**
     * Prints the expiry as a four-digit year, two-digit month and two-digit day, separated by
     * dots. SimpleDateFormat is not thread-safe, and this adapter uses it from getView.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int itemViewType = getItemViewType(position);
        ExchangeViewHolder viewHolder;
        // Each view type stores its holder under its own tag key, R.id.id_view_holder plus the
        // type. A coupon row is therefore never bound through a course holder, and the reverse
        // cannot happen either.
        if (convertView != null && convertView.getTag(R.id.id_view_holder + itemViewType) != null) {
            viewHolder = (ExchangeViewHolder) convertView.getTag(R.id.id_view_holder + itemViewType);
        } else {
            viewHolder = null;
            // getItemViewType returns only 0 or 1, so one of these branches always inflates a view
            // before setTag runs.
            if (itemViewType == 0) {
                convertView = View.inflate(parent.getContext(), R.layout.exchanger_item, null);
                viewHolder = new ExchangeViewHolder(convertView, itemViewType);
            } else if (itemViewType == 1) {
                convertView = View.inflate(parent.getContext(), R.layout.item_exchange_coupon_list, null);
                viewHolder = new ExchangeViewHolder(convertView, itemViewType);
                // The use button gets a white rounded background with a 1dp blue outline. This is
                // built once per inflated row and kept when the row is recycled.
                GradientDrawable drawable = CommonUtils.createCornerDrawable("#ffffff", 30.0f);
                drawable.setStroke(CommonUtils.dp2px(1.0f), Color.parseColor("#0099FF"));
                ViewCompat.setBackground(viewHolder.couponUseView, drawable);
            }
            convertView.setTag(R.id.id_view_holder + itemViewType, viewHolder);
        }

        PostExchangeData.ExchangeData.ListBeanPack postData = getItem(position);
        // The pack's type picks the layout. The bean's own type is read separately to choose the
        // coupon kind.
        PostExchangeData.ExchangeData.ListBean data = postData.data;

        if (itemViewType == 0) {
            //标题
            viewHolder.titleView.setText(data.title);
            viewHolder.authorView.setText("授课老师：" + data.author);
            // Prices come in cents and are shown in yuan. The same text goes to a second price
            // view that is shown only when the author row is hidden.
            viewHolder.priceView.setText("￥" + CommonUtils.centsToYuan(data.price));
            viewHolder.priceInvisibleView.setText("￥" + CommonUtils.centsToYuan(data.price));
            String dataType = postData.type;
            // Without an author, the author row, which holds the main price, is hidden, and the
            // second price view takes its place.
            if (EmptyUtils.isEmpty(data.author)) {
                viewHolder.authorRoot.setVisibility(View.GONE);
                viewHolder.priceInvisibleView.setVisibility(View.VISIBLE);
            } else {
                viewHolder.authorRoot.setVisibility(View.VISIBLE);
                viewHolder.priceInvisibleView.setVisibility(View.GONE);
            }
            if ("VIDEO".equalsIgnoreCase(dataType)) {
                viewHolder.startDateView.setText("共" + data.length + "节课");
            } else if ("ALBUM".equalsIgnoreCase(dataType)) {
                viewHolder.startDateView.setText("开课时间：" + DateUtils.formatDate(data.startDate, "yyyy-MM-dd"));
            } else if ("LIVE".equalsIgnoreCase(dataType)) {
                viewHolder.startDateView.setText("直播时间：" + DateUtils.formatDate(data.startDate, "yyyy-MM-dd"));
            } else if ("BOOKVIP".equalsIgnoreCase(dataType)) {
                viewHolder.startDateView.setText("会员有效期至:" + DateUtils.formatDate(data.expireDate, "yyyy-MM-dd"));
                viewHolder.authorRoot.setVisibility(View.GONE);
                viewHolder.priceInvisibleView.setVisibility(View.GONE);

            }
        } else if (itemViewType == 1) {
            // A percent discount stores its amount in tenths. It is shown with the discount unit
            // and no spending threshold.
            if ("PERCENT_DISCOUNT".equals(data.type)) {
                viewHolder.couponAmountView.setText(buildSizedText(CommonUtils.tenthsToNumber(data.amount)));
                viewHolder.couponAmountNameView.setText("折");
                viewHolder.couponTypeView.setText("任意金额可用");
            } else {
                viewHolder.couponAmountView.setText(buildSizedText(CommonUtils.centsToYuan(data.amount)));
                viewHolder.couponAmountNameView.setText("元");
                // A threshold is shown only for LIMITED_DISCOUNT with a positive limitedAmount.
                // Any other coupon, or a zero limit, reads as usable at any amount.
                if ("LIMITED_DISCOUNT".equals(data.type) && data.limitedAmount > 0) {
                    viewHolder.couponTypeView.setText("满" + CommonUtils.centsToYuan(data.limitedAmount) + "元可用");
                } else {
                    viewHolder.couponTypeView.setText("任意金额可用");
                }
            }

            viewHolder.couponTitleView.setText(data.title);
            viewHolder.couponLimitView.setText(data.limitedDesc);
            viewHolder.couponExpireView.setText("有效期至" + dateFormat.format(data.expireDate));
        }

        return convertView;
    }

    /**
     * Shows the decimal point and the digits after it at 12dip. For "12.50", pointIndex is 2 and
     * the span covers ".50". Text with no point, a leading point (".5") or a trailing point
     * ("12.") gets no span.
     */
    private SpannableStringBuilder buildSizedText(String text) {
        SpannableStringBuilder spanStr = new SpannableStringBuilder();
        spanStr.append(text);
        int pointIndex = text.indexOf(".");
        if (pointIndex > 0 && pointIndex < text.length() - 1) {
            AbsoluteSizeSpan spanSiz = new AbsoluteSizeSpan(12, true);
            spanStr.setSpan(spanSiz, pointIndex, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spanStr;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values that getItemViewType returns, because ListView
        // keeps one recycle pool per type index.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        PostExchangeData.ExchangeData.ListBeanPack postData = getItem(position);
        if ("COUPON".equals(postData.type)) {
            return 1;
        }
        return 0;
    }

    /**
     * Only the fields for the holder's own item type are looked up. The fields for the other type
     * stay null.
     */
    private static class ExchangeViewHolder {
        //商品部分
        public TextView tagView;
        public TextView titleView;
        public TextView startDateView;
        public TextView authorView;
        public TextView priceView;
        public TextView priceInvisibleView;
        public LinearLayout authorRoot;

        //兑换券部分
        public TextView couponTitleView;
        public TextView couponAmountView;
        public TextView couponAmountNameView;
        public TextView couponTypeView;
        public TextView couponLimitView;
        public TextView couponExpireView;
        public TextView couponUseView;

        public ExchangeViewHolder(View convertView, int itemType) {
            if (itemType == 0) {
                tagView = (TextView) convertView.findViewById(R.id.ei_tv_tag);
                titleView = (TextView) convertView.findViewById(R.id.ei_tv_title);
                startDateView = (TextView) convertView.findViewById(R.id.ei_tv_startDate);
                authorView = (TextView) convertView.findViewById(R.id.ei_tv_author);
                priceView = (TextView) convertView.findViewById(R.id.ei_tv_price);
                priceInvisibleView = (TextView) convertView.findViewById(R.id.ei_tv_price_invisible);
                authorRoot = (LinearLayout) convertView.findViewById(R.id.ei_author_root);
            } else {
                couponTitleView = (TextView) convertView.findViewById(R.id.tv_coupon_title);
                couponAmountView = (TextView) convertView.findViewById(R.id.tv_coupon_amount);
                couponAmountNameView = (TextView) convertView.findViewById(R.id.tv_coupon_amount_name);
                couponTypeView = (TextView) convertView.findViewById(R.id.tv_coupon_type);
                couponLimitView = (TextView) convertView.findViewById(R.id.tv_coupon_limit);
                couponExpireView = (TextView) convertView.findViewById(R.id.tv_coupon_expire_date);
                couponUseView = (TextView) convertView.findViewById(R.id.tv_coupon_use);
            }

        }
    }
}
