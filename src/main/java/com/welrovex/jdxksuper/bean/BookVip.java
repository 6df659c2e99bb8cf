/*
 * Membership data returned by the server: nick, avatar, expiry, remaining days, points, tips and a
 * benefits page, plus purchasable OrderItem options and invite rewards. OrderItem.createPayItem
 * makes a copy of an option bound to a chosen pay type.
 */
package com.welrovex.jdxksuper.bean;

import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;

/**
 * vip 配置
 */

public class BookVip extends BaseResponseData {

    public String nick;
    public String avatar;
    /**
     * A boxed Boolean, so it can be null when no value was set, unlike the primitive fields.
     */
    public Boolean hasExpired; // 是否过期
    public long expireDate; // 过期日期时间戳
    public int leftDays; // 会员有效期剩余天数
    public int points; // 积分数量
    public String tips; // 提示语
    public String benefitUrl; // 会员权益页面地址
    public ArrayList<OrderItem> items; // OrderItem列表
    public InviteVip inviteVip;

    public static class OrderItem  extends BaseResponseData{
        public int days; // 可购买天数,有效期
        public long id; // 购买id
        /**
         * Both amounts default to -1 until they are assigned.
         */
        public int points = -1; // 需要积分支付额度
        public String title; // 标题描述
        public int price = -1; // 需要现金支付额度
        private int payType; // 支付类型

        public int getPayType() {
            return payType;
        }

        public void setPayType(int payType) {
            this.payType = payType;
        }

        /**
         * Copies every public field into a new OrderItem and sets payType on the copy only, so the
         * original option stays unchanged and can produce copies for other pay types.
         */
        public OrderItem createPayItem(int payType){
            OrderItem item = new OrderItem();
            item.days = this.days;
            item.id = this.id;
            item.points = this.points;
            item.title = this.title;
            item.price = this.price;
            item.payType = payType;
            return item;
        }
    }


    public static class InviteVip extends BaseResponseData {
        public String bannerUrl; // 首页推荐banner图
        public String bannerRecUrl; // 推荐页banner图
        public int days; // 成功邀请好友获得的vip天数
    }
}
