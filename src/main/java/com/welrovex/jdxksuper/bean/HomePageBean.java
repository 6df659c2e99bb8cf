/*
 * Describes one home page row: its column type, titles, a show-more flag, a view type, a size and
 * a category id for paging. Its payload is an untyped object with an extra helper argument.
 */
package com.welrovex.jdxksuper.bean;

public class HomePageBean {
    //现在现实的类型多，一样的界面也可能有不一样的标题，所以存储一个，用于在有的界面现实有的标题，有的界面不现实标题以及有的界面显示副标题，以为副标题只在讨论话题上面显示
    public String columnType;
    public String title;
    public String subtitle;
    public boolean isShowMore; //标题是否显示查看更多
    public int itemType; //类型
    /***
     * item的大小，如果是0，wrapcontent,otherbean的话对应的类型，ATV ActPromotionBean,DRY DailyRecommendTimeBean, RCL List<DiscoveryItemBean>
     */
    public int itemSize;
    public long categoryId; // 用于分页请求数据
    public Object object;
    public Object arg1;  //辅助object使用
    public boolean isLastItem;
    /**
     * Starts true, so a new row is treated as loading its data for the first time.
     */
    public boolean isFirstLoadData = true;
    public boolean isFirstItem;
}
