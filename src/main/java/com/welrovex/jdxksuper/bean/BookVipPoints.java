package com.welrovex.jdxksuper.bean;

/**
 * 账户积分
 */

public class BookVipPoints {

    public String title; // 标题描述
    public int points; // 积分数量
    public long createTime; // 创建时间戳
}
