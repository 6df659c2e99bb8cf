/*
 * A theme that groups a list of books under a title, subtitle and background, received as response
 * data and also serializable. The private fields hold display settings with defaults: module type
 * 0, no right-hand title, and a default show position of -1 until one is set.
 */
package com.welrovex.jdxksuper.bean;

import com.welrovex.jdxksuper.net.BaseResponseData;

import java.io.Serializable;
import java.util.ArrayList;

public class BookTheme extends BaseResponseData implements Serializable {

    /**
     * The default value of type. Other values must be set explicitly through setType.
     */
    public static final int MODULE_TYPE = 0;

    public long id;
    //主题标题
    public String title;
    //主题一句话摘要
    public String subtitle;
    //主题开始日期
    public long startDate;
    //这个主题的更新状态
    public boolean hasUpdated;
    //这个主题更新的标记
    public long redId;
    //背景图
    public String backgroundUrl;
    /**
     * 书籍
     */
    public ArrayList<BookBean> items;
    //默认为模块,如果是普通类别的时候要设置
    private int type = MODULE_TYPE;
    /**
     * False unless setShowTitleRight is called, so the right-hand title part is off by default.
     */
    private boolean showTitleRight = false;
    /**
     * Stays -1 until setDefaultShowPosition assigns a position.
     */
    private int defaultShowPosition = -1;

    public void setDefaultShowPosition(int defaultShowPosition) {
        this.defaultShowPosition = defaultShowPosition;
    }

    public int getDefaultShowPosition() {
        return defaultShowPosition;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public void setShowTitleRight(boolean showTitleRight) {
        this.showTitleRight = showTitleRight;
    }

    public boolean isShowTitleRight() {
        return showTitleRight;
    }
}
