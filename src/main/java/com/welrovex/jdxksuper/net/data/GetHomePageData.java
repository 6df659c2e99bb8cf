/*
 * Describes the home page request and the shape of its reply. The request sends nothing: getParams
 * gives an empty map and getStringParams an empty string, and getResponseDataClass names
 * HomePageData as the reply type. HomePageData has one field per page section, and each section is
 * a small public-field holder extending BaseResponseData. Several holders are reused across
 * sections. Link items repeat the targetType, targetId and targetName trio that TargetBean also
 * carries.
 */
package com.welrovex.jdxksuper.net.data;

import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.bean.MusicInfo;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GetHomePageData extends BaseRequestData {

    /**
     * No field has an initializer, so any section never assigned stays null, and any number or
     * flag stays 0 or false; code reading one section cannot assume another is set.
     */
    public static class HomePageData extends BaseResponseData {
        public BannerBean banner;//轮播图
        public MenuBean menu;//icon专栏入口
        public BookBean book;//书籍解读
        public OpenBean open;//公开课
        /**
         * squares, rectangles and categories share the CategoriesBean type; only the field they
         * sit in tells the three sections apart.
         */
        public ArrayList<CategoriesBean> squares;//正方形
        public ArrayList<CategoriesBean> rectangles;//长矩形
        public ArrayList<CategoriesBean> categories;//栏目页的分类集合
        public ComboBean combo;//听单
        public FreeBean free;//每日新课
        public LiveBean live;//直播
        public ArrayList<ScrollsBean> scrolls;//长段文字
        public PairBean pair;//免费课两个icon
        public SpecialBean special;//品牌列表
        public ShapeBean shape;//专栏排行榜
        /**
         * The search section reuses the SearchBean type nested in GetColumnDetailData instead of a
         * holder of its own.
         */
        public GetColumnDetailData.SearchBean search;
        public InterviewBean interview;//访谈
        public ReadingBean reading;//共读icon
        /**
         * sort is a list of plain strings giving the order of the page's ad sections; nothing in
         * this class checks it against the section fields.
         */
        public ArrayList<String> sort;//首页广告顺序

        public static class BannerBean extends BaseResponseData {
            public ArrayList<BannerBeanItem> items;

            /**
             * BannerBeanItem is also the element type of ComboBean's slide, single and pair
             * fields, so a change here also changes the combo section.
             */
            public static class BannerBeanItem extends BaseResponseData{ //轮播图以及底部item的数据结构
                public long id;//标识id
                public String title;//标题
                public String cover;//图地址url
                public String targetType;//目标参数类型
                /**
                 * targetId is a long here, as it is in every other link holder in this file.
                 */
                public long targetId;//长字段目标项目id
                public String targetName; //目标项类型的名称
            }
        }

        public static class MenuBean extends BaseResponseData {
            public ArrayList<MenuBeanItem> items;

            public static class MenuBeanItem extends BaseResponseData{
                public String name;
                public String type; //目标ID的ID类型，比如专栏、书籍等
                public String icon; //icon地址
                /**
                 * target carries the link for the menu icon, separate from the item's own type
                 * field.
                 */
                public MenuTargetBeanItem target;

                public static class MenuTargetBeanItem extends BaseResponseData{ //iconArr目标的数据结构
                    public String title;//专栏列表标题
                    public String targetType;//目标参数类型
                    public long targetId;//长字段目标项目id
                    public String targetName; //目标项类型的名称
                }
            }
        }

        public static class BookBean extends BaseResponseData{ //书籍对象
            public String title;//书籍列表title
            public String tips;//书籍列表介绍
            /**
             * vip uses the same BookVip type that GetMyBookVipData returns as its whole reply.
             */
            public BookVip vip; //会员权益对象
            public Alert alert;
            public BookTheme singleTheme;//单图书籍主题
            public PairTheme pairTheme;//双图书籍主题
            public SingleBook singleBook;//书籍

            /**
             * SingleBook keeps musicInfos private behind a setter and getter, unlike the public
             * fields around it.
             */
            public static class SingleBook extends BaseResponseData{
                public long id;//单体书籍ID
                public String desc;//单体书籍介绍
                public String author;
                public String coverUrl; // 图像地址url
                public String markedUrl;
                public String title;
                public boolean hasFinished;
                public long markedId;
                /**
                 * Stores the list reference as given; getMusicInfos returns that same list, so
                 * later changes to it show through both methods.
                 */
                public void setMusicInfos(ArrayList<MusicInfo> infos){
                    musicInfos = infos;
                }
                public ArrayList<MusicInfo> getMusicInfos(){
                    return musicInfos;
                }
                private ArrayList<MusicInfo> musicInfos;
            }

            public static class PairTheme extends BaseResponseData{
                public long leftRecId; //左图记录Id
                public String leftCoverUrl;//左图片
                public String leftTitle;
                public String leftSubtitle;
                public long rightRecId;
                public String rightCoverUrl;
                public String rightTitle;
                public String rightSubtitle;
            }

            /**
             * Groups a book's course list with its cover, quote title, quote text and background
             * image.
             */
            public static class BookBeanItem extends BaseResponseData{
                public ArrayList<CourseBean> courses; //解读对象数组
                public String coverUrl;//底部小图标
                public boolean isNew; //新旧标识
                public long id;//某书籍Id
                public String referTitle;//引言标题
                public String referDesc;//引言内容（书籍摘要）
                public String referAvatar;
                public long markCourseId; //课程图片左上角的标识（1为音频）
                public String title;//音频标题
                public String backgroundUrl;

                public static class CourseBean extends BaseResponseData {
                    public boolean isFree; //是否为免费内容
                    public long id; //书籍音频Id，这个id其实是专栏音频的id
                    public MusicInfo audio; //音频内容
                    /**
                     * freeIndexList and indexList are ints, so an unset value reads as 0.
                     */
                    public int freeIndexList; //免费的序号
                    public int indexList;
                    public String title;
                    public String subtitle;
                }
            }
        }

        public static class CategoriesBean extends BaseResponseData{//对应首页正方形/长矩形集合数据
            public String title; //集合标题
            public long id;
            public boolean isShowMore; //是否显示更多标识
            public ArrayList<CategoriesBeanItem> items; //服务于数组形式渲染Item的对象

            public static class CategoriesBeanItem extends BaseResponseData{
                public long id; //无实际意义，用于数组循环的唯一标识
                public String cover; //正方形图标
                public String title; //一级对象标题
                public String subtitle; //副标题
                /**
                 * price is a boxed Integer and can be null, while originalPrice is an int that
                 * defaults to 0, so price must be null-checked before unboxing.
                 */
                public Integer price;//原价
                public String boughtCount; //支付的数量 ，可为空，为空则不展示
                public String desc;//日期
                public String targetType; //目标参数类型
                public long targetId; //长字段目标项目id
                public String targetName; //目标项类型的名称
                public int originalPrice;
                public String specialPriceDesc;
                public String totalSize;
            }
        }

        public static class ScrollsBean extends BaseResponseData{
            public String text; //文本内容
            public String targetText; //目标引导文本，例如：立即查看
            public TargetBean target; //目标对象
        }

        public static class ComboBean extends BaseResponseData{//听单
            /**
             * All three combo fields reuse BannerBean.BannerBeanItem: slide and pair are lists,
             * single is one item.
             */
            public ArrayList<BannerBean.BannerBeanItem> slide;//活动图
            public BannerBean.BannerBeanItem single;//听单图
            public ArrayList<BannerBean.BannerBeanItem> pair;//图两个
        }

        public static class FreeBean extends BaseResponseData{
            public String title;//标题
            public boolean isShowMore;//是否显示更多标进
            /**
             * Reuses the item type of the free class list reply, so this section and that list
             * share one item shape.
             */
            public ArrayList<GetFreeClassListData.FreeClassListData.FreeClassDataBean> items;
        }

        public static class LiveBean extends BaseResponseData{
            public String title;//标题
            public ArrayList<LiveBeanItem> items;

            public static class LiveBeanItem extends BaseResponseData{
                public long id;//课程id
                public String cover; //视频封面
                public String targetType; //参数类型appState
                public long targetId;
                public String targetName;//具体参数对应的客户端页面名称
                public String title;
                public long startTime;
                public long endTime;
                public String boughtCount;//已支付人数
            }
        }

        public static class ShapeBean extends BaseResponseData{
            public String title;
            public ArrayList<ShapeBeanItem> items;

            public static class ShapeBeanItem extends BaseResponseData{
                public long id;
                public String title; //专栏标题
                public String type;
                public String cover; //专栏封面
                public String targetType;
                public long targetId;
                public String targetName;
            }
        }
        public static class SpecialBean extends BaseResponseData{
            public String title; //专栏标题
            public ArrayList<SpecialBeanItem> items;

            public static class SpecialBeanItem extends BaseResponseData{
                public long id;//唯一标识
                public String title; //专栏标题
                public String type;
                public String cover; //专栏封面
                public String desc; //专栏描述
                public String targetType;
                public long targetId;
                public String targetName;
            }
        }
        public static class OpenBean extends BaseResponseData{
            public String title;//标题
            public boolean isShowMore;//是否显示更多标进
            /**
             * Items reuse the open class list item type from GetOpenClassListData.
             */
            public ArrayList<GetOpenClassListData.OpenClassListData.OpenClassDataBean> items;
        }

        /**
         * Two fixed slots, left and right, each an icon plus a TargetBean link; there is no list.
         */
        public static class PairBean extends BaseResponseData{
            public String leftIcon;
            public TargetBean leftTarget;
            public String rightIcon;
            public TargetBean rightTarget;
        }

        public static class InterviewBean extends BaseResponseData{
            public String title;
            public TargetBean target;
            public ArrayList<ItemsBean> items;
            public static class ItemsBean extends BaseResponseData{
                public String title;
                public String cover;
                public String desc;
                public TargetBean target;
            }
        }

        public static class ReadingBean extends BaseResponseData{
            public String title;
            /**
             * annualPlan is held as a String even though it names a course id.
             */
            public String annualPlan;//年度计划课程id
            public ArrayList<ItemsBean> items;
            public static class ItemsBean extends BaseResponseData{
                public String cover;
                public TargetBean target;
            }
        }

        public static class Alert extends BaseResponseData{
            public String pic;
            public int days;//过期时间
        }

        /**
         * The shared link trio used by ScrollsBean, PairBean, InterviewBean and ReadingBean; the
         * item holders above repeat the same three fields inline instead.
         */
        public static class TargetBean extends BaseResponseData {
            public String targetType;//目标参数类型
            public long targetId;//长字段目标项目id
            public String targetName; //目标项类型的名称
        }
    }

    /**
     * Names HomePageData as the type the reply is read into.
     */
    @Override
    public Class<?> getResponseDataClass() {
        return HomePageData.class;
    }

    @Override
    public Map<String, String> getParams() {
        // Returns a new empty map on each call, because the home page request has no map
        // parameters.
        return new HashMap<>();
    }

    @Override
    public String getStringParams() {
        // Returns an empty string, so there is no query text.
        return "";
    }
}
