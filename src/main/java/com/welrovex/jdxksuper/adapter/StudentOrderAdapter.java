/*
 * Fills each item_order_list row with one order bean's title, price, payment method and pay time,
 * using a holder cached in the row's tag.
 */
package com.welrovex.jdxksuper.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrovex.jdxksuper.R;
import com.welrovex.jdxksuper.base.BaseListAdapter;
import com.welrovex.jdxksuper.net.data.GetStudentOrder;
import com.welrovex.jdxksuper.util.CommonUtils;
import com.welrovex.jdxksuper.util.DateUtils;

/**
 * @Description: 学生订单列表
 */
public class StudentOrderAdapter extends BaseListAdapter<GetStudentOrder.GetStudentOrderData.DataBean>
{
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row reuses the holder from its tag; only a new row inflates the layout and
        // looks up its views.
        StudentOrderViewHolder holder = null;
        if (convertView != null) {
            holder = (StudentOrderViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(parent.getContext(), R.layout.item_order_list, null);
            holder = new StudentOrderViewHolder(convertView);
            convertView.setTag(holder);
        }
        GetStudentOrder.GetStudentOrderData.DataBean order = getItem(position);
        // A zero or negative amount reads 免费; any positive amount is passed through
        // CommonUtils.centsToYuan and shown after a ￥ sign.
        if (order.amount <= 0) {
            holder.priceText.setText("免费");
        } else {
            holder.priceText.setText("￥" +CommonUtils.centsToYuan(order.amount));
        }
        holder.nameText.setText(order.title);
        // orderType is matched case-insensitively against fixed payment labels; an unknown value
        // clears the label so a recycled row shows none.
        if (order.orderType.equalsIgnoreCase("WECHAT")) {
            holder.payTypeText.setText("支付方式：微信");
        } else if (order.orderType.equalsIgnoreCase("ALIPAY")) {
            holder.payTypeText.setText("支付方式：支付宝");
        } else if (order.orderType.equalsIgnoreCase("BALANCE")) {
            holder.payTypeText.setText("支付方式：余额");
        } else if(order.orderType.equalsIgnoreCase("EXCHANGE_CODE")){
            holder.payTypeText.setText("支付方式：兑换");
            // Exchange-code orders overwrite the price set above with 兑换, whatever the amount.
            holder.priceText.setText("兑换");
        }
        else if(order.orderType.equalsIgnoreCase("SUBSCRIBE")) {
            holder.payTypeText.setText("支付方式：iOS支付");
        } else {
            holder.payTypeText.setText("");
        }
        // payTime is formatted with the pattern yyyy-MM-dd HH:mm:ss and shown after the pay-time
        // label.
        String payTimeString = DateUtils.formatDate(order.payTime, "yyyy-MM-dd HH:mm:ss");
        holder.payTimeText.setText("支付时间：" + payTimeString);
        return convertView;
    }

    public static class StudentOrderViewHolder {
        public TextView payTypeText;
        public TextView courseCountText;
        public TextView payTimeText;
        public TextView priceText;
        public TextView nameText;

        public StudentOrderViewHolder(View itemView) {
            payTypeText = (TextView) itemView.findViewById(R.id.pay_type);
            courseCountText = (TextView) itemView.findViewById(R.id.course_count);
            payTimeText = (TextView) itemView.findViewById(R.id.data);
            priceText = (TextView) itemView.findViewById(R.id.price);
            nameText = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
