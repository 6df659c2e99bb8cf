/*
 * Maps each server operation of the app to a fixed endpoint URL and a one-line method that issues
 * the request for it. Every URL is a static final string built once from UserSession.baseUrl plus
 * a path. Callers reach the public methods through the lazily created singleton, and each method
 * passes its data object and a typed listener to one of two private helpers. sendRequest wraps a
 * BaseRequestData in a BaseRequest and is always given method 0; sendJsonRequest wraps a
 * BaseJsonRequestData in a BaseJsonRequest and is always given method 1. Each helper calls
 * sendRequest() on the new request before returning it, and the listener's type parameter fixes
 * which response class the caller expects.
 */
package com.welrovex.jdxksuper.manager;

import com.welrovex.jdxksuper.bean.BookTheme;
import com.welrovex.jdxksuper.bean.BookVip;
import com.welrovex.jdxksuper.global.UserSession;
import com.welrovex.jdxksuper.net.BaseJsonRequest;
import com.welrovex.jdxksuper.net.BaseRequest;
import com.welrovex.jdxksuper.net.BaseRequestData;
import com.welrovex.jdxksuper.net.BaseResponseData;
import com.welrovex.jdxksuper.net.data.BaseJsonRequestData;
import com.welrovex.jdxksuper.net.data.BindOauth2Data;
import com.welrovex.jdxksuper.net.data.BindPhoneData;
import com.welrovex.jdxksuper.net.data.ChatroomMessageData;
import com.welrovex.jdxksuper.net.data.ClockData;
import com.welrovex.jdxksuper.net.data.ConsumePopupData;
import com.welrovex.jdxksuper.net.data.DeleteMessageData;
import com.welrovex.jdxksuper.net.data.DoCheckNewVersionData;
import com.welrovex.jdxksuper.net.data.DoLiveSearchData;
import com.welrovex.jdxksuper.net.data.DoLoginData;
import com.welrovex.jdxksuper.net.data.DoResetPassData;
import com.welrovex.jdxksuper.net.data.DoSearchData;
import com.welrovex.jdxksuper.net.data.DoSendSMSData;
import com.welrovex.jdxksuper.net.data.GetAlbumCommentData;
import com.welrovex.jdxksuper.net.data.GetAlbumContentData;
import com.welrovex.jdxksuper.net.data.GetAlbumDetailData;
import com.welrovex.jdxksuper.net.data.GetAlbumPDFListData;
import com.welrovex.jdxksuper.net.data.GetAlbumVideoMetaData;
import com.welrovex.jdxksuper.net.data.GetAllBookIdsData;
import com.welrovex.jdxksuper.net.data.GetAllBooksData;
import com.welrovex.jdxksuper.net.data.GetAllCategoryData;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumContentData;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumListData;
import com.welrovex.jdxksuper.net.data.GetAudioAlbumModeRequest;
import com.welrovex.jdxksuper.net.data.GetBookContentData;
import com.welrovex.jdxksuper.net.data.GetBookMarkData;
import com.welrovex.jdxksuper.net.data.GetBookShapesData;
import com.welrovex.jdxksuper.net.data.GetBookShareData;
import com.welrovex.jdxksuper.net.data.GetBookThemeData;
import com.welrovex.jdxksuper.net.data.GetBookThemesData;
import com.welrovex.jdxksuper.net.data.GetBookVerifyData;
import com.welrovex.jdxksuper.net.data.GetBookVipPointsDetailData;
import com.welrovex.jdxksuper.net.data.GetBoughtBadgeData;
import com.welrovex.jdxksuper.net.data.GetBoughtData;
import com.welrovex.jdxksuper.net.data.GetBoughtLiveData;
import com.welrovex.jdxksuper.net.data.GetCollectListData;
import com.welrovex.jdxksuper.net.data.GetColumnDetailData;
import com.welrovex.jdxksuper.net.data.GetCouponsData;
import com.welrovex.jdxksuper.net.data.GetCourseContentData;
import com.welrovex.jdxksuper.net.data.GetCoursesCommentData;
import com.welrovex.jdxksuper.net.data.GetCoursesCommentStarData;
import com.welrovex.jdxksuper.net.data.GetCoursesLinkData;
import com.welrovex.jdxksuper.net.data.GetDownloadMetaData;
import com.welrovex.jdxksuper.net.data.GetEnglishOnLineData;
import com.welrovex.jdxksuper.net.data.GetEventPopupData;
import com.welrovex.jdxksuper.net.data.GetFreeClassAudioListData;
import com.welrovex.jdxksuper.net.data.GetFreeClassListData;
import com.welrovex.jdxksuper.net.data.GetHomePageData;
import com.welrovex.jdxksuper.net.data.GetIdeasRequest;
import com.welrovex.jdxksuper.net.data.GetIdeasShareRequest;
import com.welrovex.jdxksuper.net.data.GetIndexTabV4;
import com.welrovex.jdxksuper.net.data.GetLaoYuMixedMarkData;
import com.welrovex.jdxksuper.net.data.GetLaoYuTuiJianData;
import com.welrovex.jdxksuper.net.data.GetLaoyuBookThemeData;
import com.welrovex.jdxksuper.net.data.GetLeaveMessageData;
import com.welrovex.jdxksuper.net.data.GetLiveAddressData;
import com.welrovex.jdxksuper.net.data.GetLiveColumnsData;
import com.welrovex.jdxksuper.net.data.GetLiveDetailData;
import com.welrovex.jdxksuper.net.data.GetLiveManagerData;
import com.welrovex.jdxksuper.net.data.GetLiveMarkData;
import com.welrovex.jdxksuper.net.data.GetMessageCountData;
import com.welrovex.jdxksuper.net.data.GetMixedVideosSizeData;
import com.welrovex.jdxksuper.net.data.GetMyBookVipData;
import com.welrovex.jdxksuper.net.data.GetMyMessage;
import com.welrovex.jdxksuper.net.data.GetMyOpinionsData;
import com.welrovex.jdxksuper.net.data.GetOpenClassListData;
import com.welrovex.jdxksuper.net.data.GetOpenClassRecommendData;
import com.welrovex.jdxksuper.net.data.GetOrderSalesFeatureData;
import com.welrovex.jdxksuper.net.data.GetOrdersStatusData;
import com.welrovex.jdxksuper.net.data.GetOtherHomeWorkData;
import com.welrovex.jdxksuper.net.data.GetPackageDetailData;
import com.welrovex.jdxksuper.net.data.GetRecAudioAlbumListData;
import com.welrovex.jdxksuper.net.data.GetRecCommentData;
import com.welrovex.jdxksuper.net.data.GetRecCommentStarData;
import com.welrovex.jdxksuper.net.data.GetRecommendDetailData;
import com.welrovex.jdxksuper.net.data.GetRecommendMarkData;
import com.welrovex.jdxksuper.net.data.GetSeriesData;
import com.welrovex.jdxksuper.net.data.GetShareListData;
import com.welrovex.jdxksuper.net.data.GetStudentOrder;
import com.welrovex.jdxksuper.net.data.GetStudentProfile;
import com.welrovex.jdxksuper.net.data.GetStudyProgressCertData;
import com.welrovex.jdxksuper.net.data.GetStudyProgressData;
import com.welrovex.jdxksuper.net.data.GetStudyRecordListData;
import com.welrovex.jdxksuper.net.data.GetStudyRecordUploadData;
import com.welrovex.jdxksuper.net.data.GetTextAudioMarkData;
import com.welrovex.jdxksuper.net.data.GetTopHomeWorkData;
import com.welrovex.jdxksuper.net.data.GetUploadTokenData;
import com.welrovex.jdxksuper.net.data.GetVideoAudioAlbumListData;
import com.welrovex.jdxksuper.net.data.GetVideoAudioDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoContentData;
import com.welrovex.jdxksuper.net.data.GetVideoDetailData;
import com.welrovex.jdxksuper.net.data.GetVideoIntroduceData;
import com.welrovex.jdxksuper.net.data.GetVideoMarkData;
import com.welrovex.jdxksuper.net.data.GetVideoMetaData;
import com.welrovex.jdxksuper.net.data.GetVideoPDFListData;
import com.welrovex.jdxksuper.net.data.GetVideoPlayAuthRequest;
import com.welrovex.jdxksuper.net.data.GetVideosSizeData;
import com.welrovex.jdxksuper.net.data.OrdersPrepayData;
import com.welrovex.jdxksuper.net.data.OrdersUnionByOrderIdData;
import com.welrovex.jdxksuper.net.data.OrdersUnionData;
import com.welrovex.jdxksuper.net.data.PayFeedbackData;
import com.welrovex.jdxksuper.net.data.PostBootData;
import com.welrovex.jdxksuper.net.data.PostChangePass;
import com.welrovex.jdxksuper.net.data.PostCommentLikeData;
import com.welrovex.jdxksuper.net.data.PostCommentPrivateData;
import com.welrovex.jdxksuper.net.data.PostCommentRemoveData;
import com.welrovex.jdxksuper.net.data.PostExchangeData;
import com.welrovex.jdxksuper.net.data.PostIdeaMarkData;
import com.welrovex.jdxksuper.net.data.PostIdeaModeData;
import com.welrovex.jdxksuper.net.data.PostShareInviteCallbackData;
import com.welrovex.jdxksuper.net.data.PostStudentProfile;
import com.welrovex.jdxksuper.net.data.QueryHotWordsData;
import com.welrovex.jdxksuper.net.data.QuerySuggestData;
import com.welrovex.jdxksuper.net.data.RefreshTokenData;
import com.welrovex.jdxksuper.net.data.SuperFreeData;
import com.welrovex.jdxksuper.net.data.SuperFreeOrderData;
import com.welrovex.jdxksuper.net.data.UseSuperfreeData;
import com.welrovex.jdxksuper.net.data.ViewBoughtAlbumData;

/**
 * Holds only constant URLs and the singleton reference, so no per-request state is kept here and
 * one instance serves every caller. Adding an endpoint means declaring a URL constant and a
 * wrapper that picks the helper matching the payload class: BaseRequestData goes through
 * sendRequest, BaseJsonRequestData through sendJsonRequest.
 */
public class ApiClient {
    //--------------------------- user ------------------------------------
    public final static String tokenUrl = UserSession.baseUrl + "/res/token";
    /**
     * Each URL constant is computed once, when this class is initialized, by concatenating
     * UserSession.baseUrl with a path. A later change to baseUrl is not seen by these fields.
     * tokenUrl, declared just above, is the only public constant; all the others are reachable
     * only through the wrapper methods below.
     */
    private final static String refreshTokenUrl = UserSession.baseUrl + "/users/token/refresh";
    private final static String bindOauth2Url = UserSession.baseUrl + "/users/wechat/oauth2/bind";
    private final static String oauth2Url = UserSession.baseUrl + "/users/wechat/oauth2";
    private final static String loginUrl = UserSession.baseUrl + "/users/login";
    private final static String versionUrl = UserSession.baseUrl + "/version/get";
    /**
     * Shared by getProfile and postProfile; the two calls differ only in the helper used and the
     * request class passed, not in the URL.
     */
    private final static String profileUrl = UserSession.baseUrl + "/users/profile";
    private final static String captchaUrl = UserSession.baseUrl + "/users/captcha";
    private final static String resetPasswordUrl = UserSession.baseUrl + "/users/password/reset";
    private final static String feedbackUrl = UserSession.baseUrl + "/users/feedback";
    private final static String modifyPasswordUrl = UserSession.baseUrl + "/users/password/modify";
    private final static String bindPhoneUrl = UserSession.baseUrl + "/users/phone/bind";
    /**
     * Versioned path, unlike the other user and order paths in this group.
     */
    private final static String exchangeUrl = UserSession.baseUrl + "/orders/exchange/v2";
    private final static String orderHistoryUrl = UserSession.baseUrl + "/orders/history";
    private final static String messageListUrl = UserSession.baseUrl + "/messages/list";
    private final static String courseCommentUrl = UserSession.baseUrl + "/courses/comment";
    private final static String recCommentUrl = UserSession.baseUrl + "/rec/comment";
    private final static String removeMessageUrl = UserSession.baseUrl + "/messages/remove";
    private final static String bootUrl = UserSession.baseUrl + "/users/boot";
    private final static String messageBadgeUrl = UserSession.baseUrl + "/messages/badge";
    private final static String unregisterUrl = UserSession.baseUrl + "/users/unregister";

    // --------------------------- order ---------------------------------
    private final static String ordersUnionUrl = UserSession.baseUrl + "/orders/union";
    private final static String ordersPrepayUrl = UserSession.baseUrl + "/orders/prepay";
    /**
     * Holds the same string as ordersByIdUrl, so getOrdersStatus and getOrderUnion both GET one
     * endpoint and differ only in request class and listener type.
     */
    private final static String ordersUrl = UserSession.baseUrl + "/orders";
    private final static String couponsUrl = UserSession.baseUrl + "/coupons/mine";
    private final static String salesFeatureUrl = UserSession.baseUrl + "/orders/sales/feature";
    private final static String shareDiscountUrl = UserSession.baseUrl + "/orders/share/discount";
    /**
     * Same value as ordersUrl; kept as a separate constant and used only by getOrderUnion.
     */
    private final static String ordersByIdUrl = UserSession.baseUrl + "/orders";

    // ---------------------------- albums --------------------------------
    private final static String albumsUrl = UserSession.baseUrl + "/albums";
    private final static String seriesUrl = UserSession.baseUrl + "/series";
    /**
     * Versioned bought-albums path; the bought-lives path further down follows the same versioned
     * form.
     */
    private final static String boughtAlbumsUrl = UserSession.baseUrl + "/albums/bought/v2";
    private final static String audioAlbumUrl = UserSession.baseUrl + "/albums/audio";
    private final static String audioAlbumListUrl = UserSession.baseUrl + "/albums/audio/list";
    private final static String albumCommentsUrl = UserSession.baseUrl + "/albums/comments";
    private final static String albumContentUrl = UserSession.baseUrl + "/albums/content";
    private final static String albumCommentLabelUrl = UserSession.baseUrl + "/albums/comment/label";
    /**
     * The mixed paths that follow (mark, meta, size, and the play path in the video group) all
     * extend this one.
     */
    private final static String videoAudioDetailUrl = UserSession.baseUrl + "/albums/audio/mixed";
    private final static String laoYuMixedMarkUrl = UserSession.baseUrl + "/albums/audio/mixed/mark";
    private final static String audioAlbumModeUrl = UserSession.baseUrl + "/albums/audio/mode";
    private final static String textAudioMarkUrl = UserSession.baseUrl + "/albums/audio/mark";
    private final static String albumVideoMetaUrl = UserSession.baseUrl + "/albums/audio/mixed/meta";
    /**
     * Declared with the album paths but used by getFreeAllAudio, which sends the same request
     * class as getAudioAlbumContent.
     */
    private final static String freeAllUrl = UserSession.baseUrl + "/free/all";
    private final static String albumPdfListUrl = UserSession.baseUrl + "/albums/file";
    private final static String mixedVideosSizeUrl = UserSession.baseUrl + "/albums/audio/mixed/size";
    private final static String studyProgressUrl = UserSession.baseUrl + "/albums/audio/progress";
    private final static String studyProgressCertUrl = UserSession.baseUrl + "/albums/audio/cert";
    private final static String viewBoughtAlbumUrl = UserSession.baseUrl + "/albums/bought/view";
    private final static String boughtAlbumBadgeUrl = UserSession.baseUrl + "/albums/bought/badge";

    // -------------------------- course -----------------------------------
    private final static String courseCommentsUrl = UserSession.baseUrl + "/courses/comments";
    private final static String courseCommentsStarUrl = UserSession.baseUrl + "/courses/comments/star";
    private final static String courseCommentLikeUrl = UserSession.baseUrl + "/courses/comment/like";
    private final static String courseCommentUnlikeUrl = UserSession.baseUrl + "/courses/comment/unlike";
    private final static String courseContentUrl = UserSession.baseUrl + "/courses/content";
    private final static String courseLinkUrl = UserSession.baseUrl + "/courses/link";
    private final static String courseCommentDeleteUrl = UserSession.baseUrl + "/courses/comment/delete";
    /**
     * Path segment differs from the constant's name; getLaoYuTuiJian is its only user.
     */
    private final static String laoYuTuiJianUrl = UserSession.baseUrl + "/courses/ads";
    private final static String topHomeWorkUrl = UserSession.baseUrl + "/courses/answer/top";
    private final static String otherHomeWorkUrl = UserSession.baseUrl + "/courses/answer/others";

    // -------------------------- rec -----------------------------------
    private final static String recCommentLikeUrl = UserSession.baseUrl + "/rec/comment/like";
    private final static String recCommentUnlikeUrl = UserSession.baseUrl + "/rec/comment/unlike";
    private final static String recAudioListUrl = UserSession.baseUrl + "/rec/audio/list";
    private final static String recCommentLabelUrl = UserSession.baseUrl + "/rec/comment/label";
    /**
     * The bare rec prefix; every other rec constant in this group extends it with a further
     * segment.
     */
    private final static String recommendDetailUrl = UserSession.baseUrl + "/rec";
    private final static String recVideoPlayUrl = UserSession.baseUrl + "/rec/video/play";
    private final static String recCommentDeleteUrl = UserSession.baseUrl + "/rec/comment/delete";
    private final static String recommendMarkUrl = UserSession.baseUrl + "/rec/mark";
    private final static String recCommentsUrl = UserSession.baseUrl + "/rec/comments";
    private final static String recCommentsStarUrl = UserSession.baseUrl + "/rec/comments/star";

    // -------------------------- lives -----------------------------------
    private final static String boughtLivesUrl = UserSession.baseUrl + "/lives/bought/v2";
    /**
     * Bare lives prefix used by getLiveDetail; the address, search, mark, admin and bought paths
     * extend it.
     */
    private final static String livesUrl = UserSession.baseUrl + "/lives";
    private final static String liveAddressUrl = UserSession.baseUrl + "/lives/address";
    private final static String liveSearchUrl = UserSession.baseUrl + "/lives/search";
    private final static String liveMarkUrl = UserSession.baseUrl + "/lives/mark";
    private final static String boughtLiveBadgeUrl = UserSession.baseUrl + "/lives/bought/badge";

    // -------------------------- chatroom -----------------------------------
    private final static String chatroomMessagesUrl = UserSession.baseUrl + "/chatroom/messages";
    private final static String chatroomAdminUrl = UserSession.baseUrl + "/chatroom/messages/admin";

    // -------------------------- superfree -----------------------------------
    private final static String superFreeMineUrl = UserSession.baseUrl + "/superfree/mine";
    private final static String superFreeUseUrl = UserSession.baseUrl + "/superfree/use";
    private final static String superFreeOrderUrl = UserSession.baseUrl + "/superfree/order";

    // -------------------------- home -----------------------------------
    private final static String homePageUrl = UserSession.baseUrl + "/index/v4";
    /**
     * Lives under the columns path although it is declared with the home constants.
     */
    private final static String englishOnlineUrl = UserSession.baseUrl + "/columns/english";
    private final static String popupsUrl = UserSession.baseUrl + "/popups";
    private final static String consumePopupUrl = UserSession.baseUrl + "/popups/consume";
    private final static String categoriesUrl = UserSession.baseUrl + "/categories/v2";

    // -------------------------- columns -----------------------------------
    private final static String columnsUrl = UserSession.baseUrl + "/columns";
    private final static String bookMarkUrl = UserSession.baseUrl + "/books/mark";
    /**
     * Declared in the columns group but points under the albums path.
     */
    private final static String bookContentUrl = UserSession.baseUrl + "/albums/book";
    private final static String bookVerifyUrl = UserSession.baseUrl + "/books/points/verify";
    private final static String bookShareUrl = UserSession.baseUrl + "/books/share";
    private final static String bookVipRedeemUrl = UserSession.baseUrl + "/books/vip/redeem";
    private final static String bookVipPointsUrl = UserSession.baseUrl + "/books/vip/points/log";
    private final static String myBookVipUrl = UserSession.baseUrl + "/books/vip/mine";
    /**
     * The v3 book paths that follow share one prefix; the theme lookups and the all-books and
     * all-ids lists differ only in the trailing segments.
     */
    private final static String bookShapesUrl = UserSession.baseUrl + "/columns/book/v3/shapes";
    private final static String bookThemesUrl = UserSession.baseUrl + "/columns/book/v3/themes";
    private final static String allBooksUrl = UserSession.baseUrl + "/columns/book/v3/all";
    private final static String bookThemeUrl = UserSession.baseUrl + "/columns/book/v3/theme";
    private final static String allBookIdsUrl = UserSession.baseUrl + "/columns/book/v3/all/ids";
    private final static String laoyuBookThemeUrl = UserSession.baseUrl + "/columns/book/v3/themes/yu";
    /**
     * Differs from laoyuBookThemeUrl only by the trailing all segment; getLaoyuBookTheme and
     * getLaoyuBookThemeAll send the same request class to the two paths.
     */
    private final static String laoyuBookThemeAllUrl = UserSession.baseUrl + "/columns/book/v3/themes/yu/all";

    // -------------------------- opens -----------------------------------
    private final static String openClassTagsUrl = UserSession.baseUrl + "/opens/tags";
    private final static String openClassesUrl = UserSession.baseUrl + "/opens";

    // -------------------------- opinions -----------------------------------
    private final static String ideasUrl = UserSession.baseUrl + "/opinions/comments";
    /**
     * Same path as ideaDeleteCommentUrl; deleteIdea and deleteIdeaComment send the same
     * PostCommentRemoveData class here.
     */
    private final static String ideaDeleteUrl = UserSession.baseUrl + "/opinions/delete";
    /**
     * Same path as ideaPrivateCommentUrl, but setIdeaPrivate sends PostIdeaModeData while
     * setCommentPrivate sends PostCommentPrivateData.
     */
    private final static String ideaPrivateUrl = UserSession.baseUrl + "/opinions/private";
    private final static String ideaMarkUrl = UserSession.baseUrl + "/opinions/mark";
    private final static String ideaShareUrl = UserSession.baseUrl + "/opinions/mark/share";
    /**
     * Identical to ideaCommentLikeUrl, and the unlike constant below is identical to
     * ideaCommentUnlikeUrl, so likeIdeaComment and likeIdeaReply reach the same endpoint with the
     * same payload class.
     */
    private final static String ideaLikeUrl = UserSession.baseUrl + "/opinions/comment/like";
    private final static String ideaUnlikeUrl = UserSession.baseUrl + "/opinions/comment/unlike";
    private final static String myOpinionsUrl = UserSession.baseUrl + "/opinions/mine";
    private final static String ideaCommentLikeUrl = UserSession.baseUrl + "/opinions/comment/like";
    private final static String ideaCommentUnlikeUrl = UserSession.baseUrl + "/opinions/comment/unlike";
    private final static String ideaPrivateCommentUrl = UserSession.baseUrl + "/opinions/private";
    private final static String ideaDeleteCommentUrl = UserSession.baseUrl + "/opinions/delete";

    // --------------------------- indexTabs ------------------------------------
    private final static String indexTabsUrl = UserSession.baseUrl + "/index/v4/tabs";
    private final static String liveColumnsUrl = UserSession.baseUrl + "/columns/live";

    // -------------------------- search -----------------------------------
    private final static String hotWordsUrl = UserSession.baseUrl + "/search/hotword";
    private final static String searchUrl = UserSession.baseUrl + "/search/query";
    private final static String suggestUrl = UserSession.baseUrl + "/search/suggest";

    // -------------------------- video -----------------------------------
    private final static String videosUrl = UserSession.baseUrl + "/videos";
    private final static String videoContentUrl = UserSession.baseUrl + "/videos/play";
    private final static String videoPlayAuthUrl = UserSession.baseUrl + "/albums/audio/mixed/play";
    private final static String videoMarkUrl = UserSession.baseUrl + "/videos/mark";
    private final static String videoIntroUrl = UserSession.baseUrl + "/videos/intro";
    private final static String videoMetaUrl = UserSession.baseUrl + "/videos/meta";
    private final static String freeClassListUrl = UserSession.baseUrl + "/free/more";
    private final static String freeAudioListUrl = UserSession.baseUrl + "/free/audio";
    private final static String videoPdfListUrl = UserSession.baseUrl + "/videos/file";
    private final static String videosSizeUrl = UserSession.baseUrl + "/videos/size";
    private final static String videoAudioListUrl = UserSession.baseUrl + "/videos/audio/list";

    // --------------------------- share ---------------------------------------
    private final static String shareUrl = UserSession.baseUrl + "/share";
    /**
     * shareCallback's target; the share list path below is read by getShareList.
     */
    private final static String shareCallbackUrl = UserSession.baseUrl + "/share/callback";
    private final static String shareListUrl = UserSession.baseUrl + "/share/list";

    // --------------------------- study ---------------------------------------
    private final static String studyRecordUploadUrl = UserSession.baseUrl + "/study/record/upload";
    private final static String studyRecordListUrl = UserSession.baseUrl + "/study/record/mine";

    // --------------------------- packages ------------------------------------
    private final static String packageDetailUrl = UserSession.baseUrl + "/packages";

    // --------------------------- download ------------------------------------
    private final static String downloadMetaUrl = UserSession.baseUrl + "/download/meta";

    // --------------------------- lives admin ------------------------------------
    private final static String liveManagerUrl = UserSession.baseUrl + "/lives/admin";

    // --------------------------- collect ---------------------------------------
    private final static String collectUrl = UserSession.baseUrl + "/collect";
    private final static String collectCancelUrl = UserSession.baseUrl + "/collect/cancel";
    private final static String collectListUrl = UserSession.baseUrl + "/collect/mine";

    /**
     * Written only inside getInstance, under the class lock that method holds.
     */
    private static ApiClient instance = null;

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private ApiClient() {
    }

    /**
     * Lazy creation: the first caller builds the instance and later callers get the same one. The
     * synchronized modifier makes the null check and the assignment one step, so two threads
     * calling at the same time cannot each create an instance.
     */
    public synchronized static ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    // method: 0 = GET, 1 = POST
    private BaseRequest<BaseResponseData> sendRequest(int method,
                                                      String url,
                                                      BaseRequestData data,
                                                      BaseRequest.BaseResponseListener<? extends BaseResponseData> listener) {
        // Built with the raw type, so one helper can accept a listener for any BaseResponseData
        // subclass while the return type stays BaseRequest<BaseResponseData>.
        BaseRequest request = new BaseRequest<>(method, url, data, listener);
        // The request is started here, before the caller sees it, so a wrapper call needs no
        // further step to go out.
        request.sendRequest();
        // The returned object is the same one whose sendRequest() was just invoked; callers that
        // need nothing more can ignore it.
        return request;
    }

    /**
     * JSON counterpart of sendRequest. It takes BaseJsonRequestData rather than BaseRequestData,
     * which is why wrappers whose payload extends the JSON base must route through here.
     */
    private BaseJsonRequest<BaseResponseData> sendJsonRequest(int method,
                                                              String url,
                                                              BaseJsonRequestData data,
                                                              BaseRequest.BaseResponseListener<? extends BaseResponseData> listener) {
        // Raw construction, as in sendRequest, lets the wildcard listener pass through without a
        // cast.
        BaseJsonRequest request = new BaseJsonRequest<>(method, url, data, listener);
        // Invoked before returning, matching sendRequest, so every wrapper call has started its
        // request once it returns.
        request.sendRequest();
        return request;
    }

    /**
     * GET to the refresh path. The listener is typed for DoLoginData.LoginData, the same type
     * login delivers, so a refreshed result can be handled by the code that handles a login.
     */
    public BaseRequest<BaseResponseData> refreshToken(RefreshTokenData data,
                                                      BaseRequest.BaseResponseListener<DoLoginData.LoginData> listener) {
        return sendRequest(0, refreshTokenUrl, data, listener);
    }

    /**
     * JSON POST to the bind path. It takes the same BindOauth2Data class as oauth2Login; which
     * operation runs is chosen by the method called, not by the payload.
     */
    public BaseJsonRequest<BaseResponseData> bindOauth2(BindOauth2Data data,
                                                        BaseRequest.BaseResponseListener<DoLoginData.LoginData> listener) {
        return sendJsonRequest(1, bindOauth2Url, data, listener);
    }

    /**
     * Same payload and listener types as bindOauth2, sent to the plain oauth2 path instead of the
     * bind path.
     */
    public BaseJsonRequest<BaseResponseData> oauth2Login(BindOauth2Data data,
                                                         BaseRequest.BaseResponseListener<DoLoginData.LoginData> listener) {
        return sendJsonRequest(1, oauth2Url, data, listener);
    }

    /**
     * JSON POST of DoLoginData. Seven wrappers here are typed for DoLoginData.LoginData:
     * refreshToken, bindOauth2, oauth2Login, login, getProfile, postProfile and bindPhone.
     */
    public BaseJsonRequest<BaseResponseData> login(DoLoginData data,
                                                   BaseRequest.BaseResponseListener<DoLoginData.LoginData> listener) {
        return sendJsonRequest(1, loginUrl, data, listener);
    }

    /**
     * GET with DoCheckNewVersionData; the response type is the class nested in that same request
     * class.
     */
    public BaseRequest<BaseResponseData> checkVersion(DoCheckNewVersionData data,
                                                      BaseRequest.BaseResponseListener<DoCheckNewVersionData.CheckVersionData> listener) {
        return sendRequest(0, versionUrl, data, listener);
    }

    /**
     * GET on profileUrl with GetStudentProfile. It is typed for the login result class rather than
     * a separate profile class.
     */
    public BaseRequest<BaseResponseData> getProfile(GetStudentProfile profile,
                                                    BaseRequest.BaseResponseListener<DoLoginData.LoginData> listener) {
        return sendRequest(0, profileUrl, profile, listener);
    }

    /**
     * JSON POST to the same profileUrl that getProfile reads, so only the helper and the
     * PostStudentProfile payload set it apart from the read.
     */
    public BaseJsonRequest<BaseResponseData> postProfile(PostStudentProfile profile,
                                                         BaseRequest.BaseResponseListener<DoLoginData.LoginData> listener) {
        return sendJsonRequest(1, profileUrl, profile, listener);
    }

    /**
     * JSON POST to the captcha path. The listener is typed for plain BaseResponseData, so no
     * response class beyond the base is expected.
     */
    public BaseJsonRequest<BaseResponseData> sendSms(DoSendSMSData data,
                                                     BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, captchaUrl, data, listener);
    }

    /**
     * JSON POST of DoResetPassData; typed for the base response class, like the other password
     * call changePassword.
     */
    public BaseJsonRequest<BaseResponseData> resetPassword(DoResetPassData data,
                                                           BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, resetPasswordUrl, data, listener);
    }

    /**
     * Posts a PayFeedbackData payload to the user feedback path as JSON.
     */
    public BaseJsonRequest<BaseResponseData> sendFeedback(PayFeedbackData data,
                                                          BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, feedbackUrl, data, listener);
    }

    /**
     * JSON POST to the modify path; resetPassword targets a separate reset path with its own
     * payload class.
     */
    public BaseJsonRequest<BaseResponseData> changePassword(PostChangePass pass,
                                                            BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, modifyPasswordUrl, pass, listener);
    }

    /**
     * JSON POST of BindPhoneData; typed for the login result class, like the other account-binding
     * call bindOauth2.
     */
    public BaseJsonRequest<BaseResponseData> bindPhone(BindPhoneData data,
                                                       BaseRequest.BaseResponseListener<DoLoginData.LoginData> listener) {
        return sendJsonRequest(1, bindPhoneUrl, data, listener);
    }

    /**
     * JSON POST to the versioned exchange path; the expected response is the ExchangeData class
     * nested in the request class.
     */
    public BaseJsonRequest<BaseResponseData> exchange(PostExchangeData data,
                                                      BaseRequest.BaseResponseListener<PostExchangeData.ExchangeData> listener) {
        return sendJsonRequest(1, exchangeUrl, data, listener);
    }

    /**
     * GET of the order history; request and response classes are both from GetStudentOrder.
     */
    public BaseRequest<BaseResponseData> getOrderHistory(GetStudentOrder order,
                                                         BaseRequest.BaseResponseListener<GetStudentOrder.GetStudentOrderData> listener) {
        return sendRequest(0, orderHistoryUrl, order, listener);
    }

    /**
     * GET of the message list; removeMessage and getMessageCount use separate message paths.
     */
    public BaseRequest<BaseResponseData> getMessages(GetMyMessage message,
                                                     BaseRequest.BaseResponseListener<GetMyMessage.GetMyMessageData> listener) {
        return sendRequest(0, messageListUrl, message, listener);
    }

    /**
     * JSON POST of DeleteMessageData to the remove path, typed for the base response class.
     */
    public BaseJsonRequest<BaseResponseData> removeMessage(DeleteMessageData data,
                                                           BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, removeMessageUrl, data, listener);
    }

    /**
     * JSON POST of ClockData to the course comment path; postRecComment sends the same ClockData
     * class to the rec comment path.
     */
    public BaseJsonRequest<BaseResponseData> postCourseComment(ClockData data,
                                                               BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, courseCommentUrl, data, listener);
    }

    /**
     * JSON POST of PostBootData to the boot path, with a plain BaseResponseData listener.
     */
    public BaseJsonRequest<BaseResponseData> boot(PostBootData data,
                                                  BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, bootUrl, data, listener);
    }

    /**
     * Creates an order union by JSON POST. getOrderUnion reads one back by GET with a different
     * request class but is typed for the same OrdersUnionResponse.
     */
    public BaseJsonRequest<BaseResponseData> ordersUnion(OrdersUnionData data,
                                                         BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse> listener) {
        return sendJsonRequest(1, ordersUnionUrl, data, listener);
    }

    /**
     * GET on the bare albums path; the more specific album paths are handled by other wrappers.
     */
    public BaseRequest<BaseResponseData> getAlbumDetail(GetAlbumDetailData data,
                                                        BaseRequest.BaseResponseListener<GetAlbumDetailData.AlbumDetailResponse> listener) {
        return sendRequest(0, albumsUrl, data, listener);
    }

    /**
     * JSON POST of OrdersPrepayData; the expected response is its nested OrdersPrepayResponse.
     */
    public BaseJsonRequest<BaseResponseData> ordersPrepay(OrdersPrepayData data,
                                                          BaseRequest.BaseResponseListener<OrdersPrepayData.OrdersPrepayResponse> listener) {
        return sendJsonRequest(1, ordersPrepayUrl, data, listener);
    }

    /**
     * GET on ordersUrl. That string equals ordersByIdUrl, so this and getOrderUnion share an
     * endpoint but expect different response classes.
     */
    public BaseRequest<BaseResponseData> getOrdersStatus(GetOrdersStatusData data,
                                                         BaseRequest.BaseResponseListener<GetOrdersStatusData.GetOrderStatusResponse> listener) {
        return sendRequest(0, ordersUrl, data, listener);
    }

    /**
     * GET on tokenUrl, the one URL constant other classes can also read directly.
     */
    public BaseRequest<BaseResponseData> getUploadToken(GetUploadTokenData data,
                                                        BaseRequest.BaseResponseListener<GetUploadTokenData.UploadTokenData> listener) {
        return sendRequest(0, tokenUrl, data, listener);
    }

    /**
     * GET of album comments. getCourseComments and getRecComments are typed for this same
     * AlbumCommentData class, so one parser handles all three lists.
     */
    public BaseRequest<BaseResponseData> getAlbumComments(GetAlbumCommentData data,
                                                          BaseRequest.BaseResponseListener<GetAlbumCommentData.AlbumCommentData> listener) {
        return sendRequest(0, albumCommentsUrl, data, listener);
    }

    /**
     * Course comments, typed for the album comment class shared with getAlbumComments.
     */
    public BaseRequest<BaseResponseData> getCourseComments(GetCoursesCommentData data,
                                                           BaseRequest.BaseResponseListener<GetAlbumCommentData.AlbumCommentData> listener) {
        return sendRequest(0, courseCommentsUrl, data, listener);
    }

    /**
     * Rec comments, typed for the same album comment class; its star list counterpart is
     * getRecCommentStars.
     */
    public BaseRequest<BaseResponseData> getRecComments(GetRecCommentData data,
                                                        BaseRequest.BaseResponseListener<GetAlbumCommentData.AlbumCommentData> listener) {
        return sendRequest(0, recCommentsUrl, data, listener);
    }

    /**
     * GET of starred course comments, typed for CourseStarCommentData; getRecCommentStars is typed
     * for the same class.
     */
    public BaseRequest<BaseResponseData> getCourseCommentStars(GetCoursesCommentStarData data,
                                                               BaseRequest.BaseResponseListener<GetCoursesCommentData.CourseStarCommentData> listener) {
        return sendRequest(0, courseCommentsStarUrl, data, listener);
    }

    /**
     * Like and unlike for course comments take the same PostCommentLikeData and are typed for the
     * same response; only the URL differs. The rec and idea pairs follow this pattern.
     */
    public BaseJsonRequest<BaseResponseData> likeCourseComment(PostCommentLikeData data,
                                                               BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData> listener) {
        return sendJsonRequest(1, courseCommentLikeUrl, data, listener);
    }

    /**
     * Counterpart of likeCourseComment sent to the unlike path.
     */
    public BaseJsonRequest<BaseResponseData> unlikeCourseComment(PostCommentLikeData data,
                                                                 BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData> listener) {
        return sendJsonRequest(1, courseCommentUnlikeUrl, data, listener);
    }

    /**
     * GET of album content with GetAlbumContentData and its nested response class.
     */
    public BaseRequest<BaseResponseData> getAlbumContent(GetAlbumContentData data,
                                                         BaseRequest.BaseResponseListener<GetAlbumContentData.AlbumContentData> listener) {
        return sendRequest(0, albumContentUrl, data, listener);
    }

    /**
     * GET on a path under columns, with request and response classes from GetEnglishOnLineData.
     */
    public BaseRequest<BaseResponseData> getEnglishOnline(GetEnglishOnLineData data,
                                                          BaseRequest.BaseResponseListener<GetEnglishOnLineData.EnglishOnLineData> listener) {
        return sendRequest(0, englishOnlineUrl, data, listener);
    }

    /**
     * GET of categories. The listener is typed for a bean nested in GetHomePageData.HomePageData,
     * so categories are parsed with the home page model's class.
     */
    public BaseRequest<BaseResponseData> getCategories(GetAllCategoryData data,
                                                       BaseRequest.BaseResponseListener<GetHomePageData.HomePageData.CategoriesBean> listener) {
        return sendRequest(0, categoriesUrl, data, listener);
    }

    /**
     * GET of a series, typed for the nested SeriesDetialResponse class.
     */
    public BaseRequest<BaseResponseData> getSeries(GetSeriesData data,
                                                   BaseRequest.BaseResponseListener<GetSeriesData.SeriesDetialResponse> listener) {
        return sendRequest(0, seriesUrl, data, listener);
    }

    /**
     * GET on the versioned bought-albums path; getBoughtAlbumBadge reads a separate badge path.
     */
    public BaseRequest<BaseResponseData> getBoughtAlbums(GetBoughtData data,
                                                         BaseRequest.BaseResponseListener<GetBoughtData.GetBoughtResponse> listener) {
        return sendRequest(0, boughtAlbumsUrl, data, listener);
    }

    /**
     * GET on the versioned bought-lives path, paired with getBoughtLiveBadge.
     */
    public BaseRequest<BaseResponseData> getBoughtLives(GetBoughtLiveData data,
                                                        BaseRequest.BaseResponseListener<GetBoughtLiveData.GetBoughtLiveResponse> listener) {
        return sendRequest(0, boughtLivesUrl, data, listener);
    }

    /**
     * GET of top homework answers; getOtherHomeWork is typed for this same TopHomeWorkData class.
     */
    public BaseRequest<BaseResponseData> getTopHomeWork(GetTopHomeWorkData data,
                                                        BaseRequest.BaseResponseListener<GetTopHomeWorkData.TopHomeWorkData> listener) {
        return sendRequest(0, topHomeWorkUrl, data, listener);
    }

    /**
     * Other homework answers, sent with their own request class but typed for the top homework
     * response class.
     */
    public BaseRequest<BaseResponseData> getOtherHomeWork(GetOtherHomeWorkData data,
                                                          BaseRequest.BaseResponseListener<GetTopHomeWorkData.TopHomeWorkData> listener) {
        return sendRequest(0, otherHomeWorkUrl, data, listener);
    }

    /**
     * GET on the audio album path. getFreeAllAudio sends the same request class and expects the
     * same response class, only to the free path.
     */
    public BaseRequest<BaseResponseData> getAudioAlbumContent(GetAudioAlbumContentData data,
                                                              BaseRequest.BaseResponseListener<GetAudioAlbumContentData.AudioAlbumContentData> listener) {
        return sendRequest(0, audioAlbumUrl, data, listener);
    }

    /**
     * GET of the audio album list, typed for the list class nested in its own request class.
     */
    public BaseRequest<BaseResponseData> getAudioAlbumList(GetAudioAlbumListData data,
                                                           BaseRequest.BaseResponseListener<GetAudioAlbumListData.AudioAlbumListData> listener) {
        return sendRequest(0, audioAlbumListUrl, data, listener);
    }

    /**
     * GET on the bare lives path, typed for LiveDetail.
     */
    public BaseRequest<BaseResponseData> getLiveDetail(GetLiveDetailData data,
                                                       BaseRequest.BaseResponseListener<GetLiveDetailData.LiveDetail> listener) {
        return sendRequest(0, livesUrl, data, listener);
    }

    /**
     * GET on the messages badge path, typed for MessageCountData.
     */
    public BaseRequest<BaseResponseData> getMessageCount(GetMessageCountData data,
                                                         BaseRequest.BaseResponseListener<GetMessageCountData.MessageCountData> listener) {
        return sendRequest(0, messageBadgeUrl, data, listener);
    }

    /**
     * GET of the current user's coupons from the mine path.
     */
    public BaseRequest<BaseResponseData> getCoupons(GetCouponsData data,
                                                    BaseRequest.BaseResponseListener<GetCouponsData.GetCouponsResponse> listener) {
        return sendRequest(0, couponsUrl, data, listener);
    }

    /**
     * GET on the bare videos path, typed for VideoDetail; getVideoContent is typed for ListBean
     * nested inside that class.
     */
    public BaseRequest<BaseResponseData> getVideoDetail(GetVideoDetailData data,
                                                        BaseRequest.BaseResponseListener<GetVideoDetailData.VideoDetail> listener) {
        return sendRequest(0, videosUrl, data, listener);
    }

    /**
     * GET of a live's address, typed for LiveAddressResponse.
     */
    public BaseRequest<BaseResponseData> getLiveAddress(GetLiveAddressData data,
                                                        BaseRequest.BaseResponseListener<GetLiveAddressData.LiveAddressResponse> listener) {
        return sendRequest(0, liveAddressUrl, data, listener);
    }

    /**
     * GET of chatroom messages. getChatroomAdminMessages sends the same request class and expects
     * the same response from the admin path.
     */
    public BaseRequest<BaseResponseData> getChatroomMessages(ChatroomMessageData data,
                                                             BaseRequest.BaseResponseListener<ChatroomMessageData.ChatroomMessageResponse> listener) {
        return sendRequest(0, chatroomMessagesUrl, data, listener);
    }

    /**
     * GET of the mine path in the superfree group, typed for SuperFreeResponse.
     */
    public BaseRequest<BaseResponseData> getSuperFree(SuperFreeData data,
                                                      BaseRequest.BaseResponseListener<SuperFreeData.SuperFreeResponse> listener) {
        return sendRequest(0, superFreeMineUrl, data, listener);
    }

    /**
     * JSON POST to the superfree use path, typed for UseSuperfreeResponse.
     */
    public BaseJsonRequest<BaseResponseData> useSuperFree(UseSuperfreeData data,
                                                          BaseRequest.BaseResponseListener<UseSuperfreeData.UseSuperfreeResponse> listener) {
        return sendJsonRequest(1, superFreeUseUrl, data, listener);
    }

    /**
     * JSON POST of SuperFreeOrderData, typed for the base response class.
     */
    public BaseJsonRequest<BaseResponseData> orderSuperFree(SuperFreeOrderData data,
                                                            BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, superFreeOrderUrl, data, listener);
    }

    /**
     * GET of album comment labels with GetLeaveMessageData; getCourseLeaveMessages uses the same
     * request and response classes.
     */
    public BaseRequest<BaseResponseData> getAlbumLeaveMessages(GetLeaveMessageData data,
                                                               BaseRequest.BaseResponseListener<GetLeaveMessageData.LeaveMessageData> listener) {
        return sendRequest(0, albumCommentLabelUrl, data, listener);
    }

    /**
     * Same request and response classes as getAlbumLeaveMessages, sent to the rec comment label
     * path.
     */
    public BaseRequest<BaseResponseData> getCourseLeaveMessages(GetLeaveMessageData data,
                                                                BaseRequest.BaseResponseListener<GetLeaveMessageData.LeaveMessageData> listener) {
        return sendRequest(0, recCommentLabelUrl, data, listener);
    }

    /**
     * GET on the home page path. getHomeColumn is typed for the same HomePageData but reads
     * columnsUrl.
     */
    public BaseRequest<BaseResponseData> getHomePage(GetHomePageData data,
                                                     BaseRequest.BaseResponseListener<GetHomePageData.HomePageData> listener) {
        return sendRequest(0, homePageUrl, data, listener);
    }

    /**
     * GET of popups, typed for GetEventPopupResponse.
     */
    public BaseRequest<BaseResponseData> getEventPopup(GetEventPopupData data,
                                                       BaseRequest.BaseResponseListener<GetEventPopupData.GetEventPopupResponse> listener) {
        return sendRequest(0, popupsUrl, data, listener);
    }

    /**
     * Sent with the GET helper even though it reports a popup as consumed; typed for the base
     * response class.
     */
    public BaseRequest<BaseResponseData> consumePopup(ConsumePopupData data,
                                                      BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendRequest(0, consumePopupUrl, data, listener);
    }

    /**
     * Uses the JSON POST helper although its payload class is named GetBookMarkData.
     */
    public BaseJsonRequest<BaseResponseData> markBook(GetBookMarkData data,
                                                      BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, bookMarkUrl, data, listener);
    }

    /**
     * GET of the points verify path, typed for BookVerifyData.
     */
    public BaseRequest<BaseResponseData> verifyBookPoints(GetBookVerifyData data,
                                                          BaseRequest.BaseResponseListener<GetBookVerifyData.BookVerifyData> listener) {
        return sendRequest(0, bookVerifyUrl, data, listener);
    }

    /**
     * GET of the book share path, typed for GetBookShareResponse.
     */
    public BaseRequest<BaseResponseData> getBookShare(GetBookShareData data,
                                                      BaseRequest.BaseResponseListener<GetBookShareData.GetBookShareResponse> listener) {
        return sendRequest(0, bookShareUrl, data, listener);
    }

    /**
     * GET on columnsUrl. getColumnIndex and getHomeColumn send the same GetColumnDetailData class
     * to this URL; the three differ only in the response class each listener expects.
     */
    public BaseRequest<BaseResponseData> getColumnDetail(GetColumnDetailData data,
                                                         BaseRequest.BaseResponseListener<GetColumnDetailData.GetBookColumnResponse> listener) {
        return sendRequest(0, columnsUrl, data, listener);
    }

    /**
     * GET on bookContentUrl, which points under the albums path.
     */
    public BaseRequest<BaseResponseData> getBookContent(GetBookContentData data,
                                                        BaseRequest.BaseResponseListener<GetBookContentData.GetBookContentResponse> listener) {
        return sendRequest(0, bookContentUrl, data, listener);
    }

    /**
     * Takes the base BaseJsonRequestData type, so any JSON payload subclass is accepted.
     * shareDiscount, addCollect, cancelCollect and unregister take the same base type.
     */
    public BaseJsonRequest<BaseResponseData> redeemBookVip(BaseJsonRequestData data,
                                                           BaseRequest.BaseResponseListener<BookVip> listener) {
        return sendJsonRequest(1, bookVipRedeemUrl, data, listener);
    }

    /**
     * GET of the book vip points log, typed for BookVipPointsDetailResponse.
     */
    public BaseRequest<BaseResponseData> getBookVipPoints(GetBookVipPointsDetailData data,
                                                          BaseRequest.BaseResponseListener<GetBookVipPointsDetailData.BookVipPointsDetailResponse> listener) {
        return sendRequest(0, bookVipPointsUrl, data, listener);
    }

    /**
     * GET of the user's book vip, typed for the same BookVip class that redeemBookVip is typed
     * for.
     */
    public BaseRequest<BaseResponseData> getMyBookVip(GetMyBookVipData data,
                                                      BaseRequest.BaseResponseListener<BookVip> listener) {
        return sendRequest(0, myBookVipUrl, data, listener);
    }

    /**
     * GET of the sales feature path, typed for OrderSalesFeatureBean.
     */
    public BaseRequest<BaseResponseData> getSalesFeature(GetOrderSalesFeatureData data,
                                                         BaseRequest.BaseResponseListener<GetOrderSalesFeatureData.OrderSalesFeatureBean> listener) {
        return sendRequest(0, salesFeatureUrl, data, listener);
    }

    /**
     * JSON POST taking the base payload type; typed for the base response class.
     */
    public BaseJsonRequest<BaseResponseData> shareDiscount(BaseJsonRequestData data,
                                                           BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, shareDiscountUrl, data, listener);
    }

    /**
     * Reads the open class tags path but uses GetOpenClassRecommendData for both request and
     * response.
     */
    public BaseRequest<BaseResponseData> getOpenClassTags(GetOpenClassRecommendData data,
                                                          BaseRequest.BaseResponseListener<GetOpenClassRecommendData.OpenClassRecommendData> listener) {
        return sendRequest(0, openClassTagsUrl, data, listener);
    }

    /**
     * GET on the bare opens path, typed for OpenClassListData.
     */
    public BaseRequest<BaseResponseData> getOpenClasses(GetOpenClassListData data,
                                                        BaseRequest.BaseResponseListener<GetOpenClassListData.OpenClassListData> listener) {
        return sendRequest(0, openClassesUrl, data, listener);
    }

    /**
     * GET of the hot word list, typed for QueryHotWordsResponse.
     */
    public BaseRequest<BaseResponseData> getHotWords(QueryHotWordsData data,
                                                     BaseRequest.BaseResponseListener<QueryHotWordsData.QueryHotWordsResponse> listener) {
        return sendRequest(0, hotWordsUrl, data, listener);
    }

    /**
     * GET of the query path with DoSearchData; searchLives queries a separate lives search path.
     */
    public BaseRequest<BaseResponseData> search(DoSearchData data,
                                                BaseRequest.BaseResponseListener<DoSearchData.SearchResponseData> listener) {
        return sendRequest(0, searchUrl, data, listener);
    }

    /**
     * GET of search suggestions, typed for QuerySuggestResponse.
     */
    public BaseRequest<BaseResponseData> getSearchSuggest(QuerySuggestData data,
                                                          BaseRequest.BaseResponseListener<QuerySuggestData.QuerySuggestResponse> listener) {
        return sendRequest(0, suggestUrl, data, listener);
    }

    /**
     * GET on ordersByIdUrl with OrdersUnionByOrderIdData; typed for the same response class
     * ordersUnion uses.
     */
    public BaseRequest<BaseResponseData> getOrderUnion(OrdersUnionByOrderIdData data,
                                                       BaseRequest.BaseResponseListener<OrdersUnionData.OrdersUnionResponse> listener) {
        return sendRequest(0, ordersByIdUrl, data, listener);
    }

    /**
     * GET of course content, typed for CourseContentData.
     */
    public BaseRequest<BaseResponseData> getCourseContent(GetCourseContentData data,
                                                          BaseRequest.BaseResponseListener<GetCourseContentData.CourseContentData> listener) {
        return sendRequest(0, courseContentUrl, data, listener);
    }

    /**
     * GET on the videos play path, typed for a ListBean nested in GetVideoDetailData.VideoDetail.
     */
    public BaseRequest<BaseResponseData> getVideoContent(GetVideoContentData data,
                                                         BaseRequest.BaseResponseListener<GetVideoDetailData.VideoDetail.ListBean> listener) {
        return sendRequest(0, videoContentUrl, data, listener);
    }

    /**
     * GET on the mixed audio path, typed for GetVideoAudioDetailResponse.
     */
    public BaseRequest<BaseResponseData> getVideoAudioDetail(GetVideoAudioDetailData data,
                                                             BaseRequest.BaseResponseListener<GetVideoAudioDetailData.GetVideoAudioDetailResponse> listener) {
        return sendRequest(0, videoAudioDetailUrl, data, listener);
    }

    /**
     * GET on the mixed play path. getRecVideoPlay sends the same GetVideoPlayAuthRequest class to
     * the rec play path and expects the same response.
     */
    public BaseRequest<BaseResponseData> getVideoPlayAuth(GetVideoPlayAuthRequest request,
                                                          BaseRequest.BaseResponseListener<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse> listener) {
        return sendRequest(0, videoPlayAuthUrl, request, listener);
    }

    /**
     * JSON POST to the mixed mark path, typed for the base response class.
     */
    public BaseJsonRequest<BaseResponseData> markLaoYuMixed(GetLaoYuMixedMarkData data,
                                                            BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, laoYuMixedMarkUrl, data, listener);
    }

    /**
     * GET of the audio mode path, typed for the response class nested in GetAudioAlbumModeRequest.
     */
    public BaseRequest<BaseResponseData> getAudioAlbumMode(GetAudioAlbumModeRequest request,
                                                           BaseRequest.BaseResponseListener<GetAudioAlbumModeRequest.GetAudioAlbumModeResponse> listener) {
        return sendRequest(0, audioAlbumModeUrl, request, listener);
    }

    /**
     * JSON POST to the audio mark path; the video, live, book, recommend and idea mark calls also
     * post JSON and are typed for the base response class.
     */
    public BaseJsonRequest<BaseResponseData> markTextAudio(GetTextAudioMarkData data,
                                                           BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, textAudioMarkUrl, data, listener);
    }

    /**
     * JSON POST of GetVideoMarkData to the videos mark path.
     */
    public BaseJsonRequest<BaseResponseData> markVideo(GetVideoMarkData data,
                                                       BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, videoMarkUrl, data, listener);
    }

    /**
     * JSON POST of GetLiveMarkData to the lives mark path.
     */
    public BaseJsonRequest<BaseResponseData> markLive(GetLiveMarkData data,
                                                      BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, liveMarkUrl, data, listener);
    }

    /**
     * GET of the videos intro path, typed for VideoIntorduceResponse.
     */
    public BaseRequest<BaseResponseData> getVideoIntroduce(GetVideoIntroduceData data,
                                                           BaseRequest.BaseResponseListener<GetVideoIntroduceData.VideoIntorduceResponse> listener) {
        return sendRequest(0, videoIntroUrl, data, listener);
    }

    /**
     * GET of the videos meta path. getAlbumVideoMeta is typed for this same VideoMetaResponse but
     * reads the mixed meta path.
     */
    public BaseRequest<BaseResponseData> getVideoMeta(GetVideoMetaData data,
                                                      BaseRequest.BaseResponseListener<GetVideoMetaData.VideoMetaResponse> listener) {
        return sendRequest(0, videoMetaUrl, data, listener);
    }

    /**
     * Sends GetAlbumVideoMetaData to the mixed meta path and expects the video meta response
     * class.
     */
    public BaseRequest<BaseResponseData> getAlbumVideoMeta(GetAlbumVideoMetaData data,
                                                           BaseRequest.BaseResponseListener<GetVideoMetaData.VideoMetaResponse> listener) {
        return sendRequest(0, albumVideoMetaUrl, data, listener);
    }

    /**
     * GET of the free more path, typed for FreeClassListData.
     */
    public BaseRequest<BaseResponseData> getFreeClassList(GetFreeClassListData data,
                                                          BaseRequest.BaseResponseListener<GetFreeClassListData.FreeClassListData> listener) {
        return sendRequest(0, freeClassListUrl, data, listener);
    }

    /**
     * Same request and response classes as getAudioAlbumContent, sent to the free all path.
     */
    public BaseRequest<BaseResponseData> getFreeAllAudio(GetAudioAlbumContentData data,
                                                         BaseRequest.BaseResponseListener<GetAudioAlbumContentData.AudioAlbumContentData> listener) {
        return sendRequest(0, freeAllUrl, data, listener);
    }

    /**
     * GET of the rec audio list. getFreeAudioList is typed for the same AudioAlbumListData nested
     * in GetRecAudioAlbumListData.
     */
    public BaseRequest<BaseResponseData> getRecAudioList(GetRecAudioAlbumListData data,
                                                         BaseRequest.BaseResponseListener<GetRecAudioAlbumListData.AudioAlbumListData> listener) {
        return sendRequest(0, recAudioListUrl, data, listener);
    }

    /**
     * Same URL and request class as getColumnDetail, but typed for GetBookIndexResponse.
     */
    public BaseRequest<BaseResponseData> getColumnIndex(GetColumnDetailData data,
                                                        BaseRequest.BaseResponseListener<GetColumnDetailData.GetBookIndexResponse> listener) {
        return sendRequest(0, columnsUrl, data, listener);
    }

    /**
     * GET on the bare rec prefix, typed for RecommendDetailResponse.
     */
    public BaseRequest<BaseResponseData> getRecommendDetail(GetRecommendDetailData data,
                                                            BaseRequest.BaseResponseListener<GetRecommendDetailData.RecommendDetailResponse> listener) {
        return sendRequest(0, recommendDetailUrl, data, listener);
    }

    /**
     * Same request and response classes as getVideoPlayAuth, sent to the rec video play path.
     */
    public BaseRequest<BaseResponseData> getRecVideoPlay(GetVideoPlayAuthRequest request,
                                                         BaseRequest.BaseResponseListener<GetVideoPlayAuthRequest.GetVideoPlayAuthResponse> listener) {
        return sendRequest(0, recVideoPlayUrl, request, listener);
    }

    /**
     * GET on the packages path, typed for PackageDetailResponse.
     */
    public BaseRequest<BaseResponseData> getPackageDetail(GetPackageDetailData data,
                                                          BaseRequest.BaseResponseListener<GetPackageDetailData.PackageDetailResponse> listener) {
        return sendRequest(0, packageDetailUrl, data, listener);
    }

    /**
     * GET of the free audio path with its own request class, typed for the rec audio list response
     * class.
     */
    public BaseRequest<BaseResponseData> getFreeAudioList(GetFreeClassAudioListData data,
                                                          BaseRequest.BaseResponseListener<GetRecAudioAlbumListData.AudioAlbumListData> listener) {
        return sendRequest(0, freeAudioListUrl, data, listener);
    }

    /**
     * GET of the albums file path, typed for GetAlbumPDFListMode; getVideoPdfList is typed for the
     * same class.
     */
    public BaseRequest<BaseResponseData> getAlbumPdfList(GetAlbumPDFListData data,
                                                         BaseRequest.BaseResponseListener<GetAlbumPDFListData.GetAlbumPDFListMode> listener) {
        return sendRequest(0, albumPdfListUrl, data, listener);
    }

    /**
     * Sends GetVideoPDFListData to the videos file path and expects the album PDF list class.
     */
    public BaseRequest<BaseResponseData> getVideoPdfList(GetVideoPDFListData data,
                                                         BaseRequest.BaseResponseListener<GetAlbumPDFListData.GetAlbumPDFListMode> listener) {
        return sendRequest(0, videoPdfListUrl, data, listener);
    }

    /**
     * JSON POST of PostShareInviteCallbackData to the share callback path.
     */
    public BaseJsonRequest<BaseResponseData> shareCallback(PostShareInviteCallbackData data,
                                                           BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, shareCallbackUrl, data, listener);
    }

    /**
     * GET of the videos size path, typed for VideoSizeResponse; getMixedVideosSize is typed for
     * the same class.
     */
    public BaseRequest<BaseResponseData> getVideosSize(GetVideosSizeData data,
                                                       BaseRequest.BaseResponseListener<GetVideosSizeData.VideoSizeResponse> listener) {
        return sendRequest(0, videosSizeUrl, data, listener);
    }

    /**
     * Sends GetMixedVideosSizeData to the mixed size path and expects the video size response
     * class.
     */
    public BaseRequest<BaseResponseData> getMixedVideosSize(GetMixedVideosSizeData data,
                                                            BaseRequest.BaseResponseListener<GetVideosSizeData.VideoSizeResponse> listener) {
        return sendRequest(0, mixedVideosSizeUrl, data, listener);
    }

    /**
     * JSON POST of a study record; getStudyRecords reads records back from the mine path.
     */
    public BaseJsonRequest<BaseResponseData> uploadStudyRecord(GetStudyRecordUploadData data,
                                                               BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, studyRecordUploadUrl, data, listener);
    }

    /**
     * GET of the user's study records, typed for StudyRecordListData.
     */
    public BaseRequest<BaseResponseData> getStudyRecords(GetStudyRecordListData data,
                                                         BaseRequest.BaseResponseListener<GetStudyRecordListData.StudyRecordListData> listener) {
        return sendRequest(0, studyRecordListUrl, data, listener);
    }

    /**
     * GET of the share list path, typed for ShareListResponse.
     */
    public BaseRequest<BaseResponseData> getShareList(GetShareListData data,
                                                      BaseRequest.BaseResponseListener<GetShareListData.ShareListResponse> listener) {
        return sendRequest(0, shareListUrl, data, listener);
    }

    /**
     * GET on the v3 all-books path; getAllBookIds reads only the ids from the path one segment
     * deeper.
     */
    public BaseRequest<BaseResponseData> getAllBooks(GetAllBooksData data,
                                                     BaseRequest.BaseResponseListener<GetAllBooksData.GetAllBookResponseData> listener) {
        return sendRequest(0, allBooksUrl, data, listener);
    }

    /**
     * GET of v3 book themes, typed for GetBookThemesResponseData.
     */
    public BaseRequest<BaseResponseData> getBookThemes(GetBookThemesData data,
                                                       BaseRequest.BaseResponseListener<GetBookThemesData.GetBookThemesResponseData> listener) {
        return sendRequest(0, bookThemesUrl, data, listener);
    }

    /**
     * GET of v3 book shapes, typed for GetBookShapesResponseData.
     */
    public BaseRequest<BaseResponseData> getBookShapes(GetBookShapesData data,
                                                       BaseRequest.BaseResponseListener<GetBookShapesData.GetBookShapesResponseData> listener) {
        return sendRequest(0, bookShapesUrl, data, listener);
    }

    /**
     * GET of one v3 book theme, typed for the BookTheme bean rather than a class nested in the
     * request.
     */
    public BaseRequest<BaseResponseData> getBookTheme(GetBookThemeData data,
                                                      BaseRequest.BaseResponseListener<BookTheme> listener) {
        return sendRequest(0, bookThemeUrl, data, listener);
    }

    /**
     * GET of the v3 all ids path, typed for GetAllBookIdsResponseData.
     */
    public BaseRequest<BaseResponseData> getAllBookIds(GetAllBookIdsData data,
                                                       BaseRequest.BaseResponseListener<GetAllBookIdsData.GetAllBookIdsResponseData> listener) {
        return sendRequest(0, allBookIdsUrl, data, listener);
    }

    /**
     * JSON POST of GetRecommendMarkData to the rec mark path.
     */
    public BaseJsonRequest<BaseResponseData> markRecommend(GetRecommendMarkData data,
                                                           BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, recommendMarkUrl, data, listener);
    }

    /**
     * GET of the videos audio list, typed for VideoAudioAlbumListData.
     */
    public BaseRequest<BaseResponseData> getVideoAudioAlbumList(GetVideoAudioAlbumListData data,
                                                                BaseRequest.BaseResponseListener<GetVideoAudioAlbumListData.VideoAudioAlbumListData> listener) {
        return sendRequest(0, videoAudioListUrl, data, listener);
    }

    /**
     * Uses the JSON POST helper although named as a getter, and expects DownloadMetaData nested in
     * the request class.
     */
    public BaseJsonRequest<BaseResponseData> getDownloadMeta(GetDownloadMetaData data,
                                                             BaseRequest.BaseResponseListener<GetDownloadMetaData.DownloadMetaData> listener) {
        return sendJsonRequest(1, downloadMetaUrl, data, listener);
    }

    /**
     * GET of the lives admin path, typed for LiveManagerResponse.
     */
    public BaseRequest<BaseResponseData> getLiveManager(GetLiveManagerData data,
                                                        BaseRequest.BaseResponseListener<GetLiveManagerData.LiveManagerResponse> listener) {
        return sendRequest(0, liveManagerUrl, data, listener);
    }

    /**
     * JSON POST with the base payload type; cancelCollect sends the same type to the cancel path.
     */
    public BaseJsonRequest<BaseResponseData> addCollect(BaseJsonRequestData data,
                                                        BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, collectUrl, data, listener);
    }

    /**
     * Counterpart of addCollect sent to the collect cancel path.
     */
    public BaseJsonRequest<BaseResponseData> cancelCollect(BaseJsonRequestData data,
                                                           BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, collectCancelUrl, data, listener);
    }

    /**
     * GET of the user's collect list, typed for CollectListData.
     */
    public BaseRequest<BaseResponseData> getCollects(GetCollectListData data,
                                                     BaseRequest.BaseResponseListener<GetCollectListData.CollectListData> listener) {
        return sendRequest(0, collectListUrl, data, listener);
    }

    /**
     * GET of the course link path, typed for CourseLinkResponseData.
     */
    public BaseRequest<BaseResponseData> getCourseLink(GetCoursesLinkData data,
                                                       BaseRequest.BaseResponseListener<GetCoursesLinkData.CourseLinkResponseData> listener) {
        return sendRequest(0, courseLinkUrl, data, listener);
    }

    /**
     * Rec comment like; same payload and response classes as the course and idea like calls.
     */
    public BaseJsonRequest<BaseResponseData> likeRecComment(PostCommentLikeData data,
                                                            BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData> listener) {
        return sendJsonRequest(1, recCommentLikeUrl, data, listener);
    }

    /**
     * Rec comment unlike, paired with likeRecComment.
     */
    public BaseJsonRequest<BaseResponseData> unlikeRecComment(PostCommentLikeData data,
                                                              BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData> listener) {
        return sendJsonRequest(1, recCommentUnlikeUrl, data, listener);
    }

    /**
     * JSON POST of PostCommentRemoveData to the course delete path; deleteRecComment, deleteIdea
     * and deleteIdeaComment take the same class.
     */
    public BaseJsonRequest<BaseResponseData> deleteCourseComment(PostCommentRemoveData data,
                                                                 BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, courseCommentDeleteUrl, data, listener);
    }

    /**
     * Same payload class as deleteCourseComment, sent to the rec delete path.
     */
    public BaseJsonRequest<BaseResponseData> deleteRecComment(PostCommentRemoveData data,
                                                              BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, recCommentDeleteUrl, data, listener);
    }

    /**
     * JSON POST of ClockData to the rec comment path, matching postCourseComment's payload.
     */
    public BaseJsonRequest<BaseResponseData> postRecComment(ClockData data,
                                                            BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, recCommentUrl, data, listener);
    }

    /**
     * GET of rec comment stars, typed for the course star comment class.
     */
    public BaseRequest<BaseResponseData> getRecCommentStars(GetRecCommentStarData data,
                                                            BaseRequest.BaseResponseListener<GetCoursesCommentData.CourseStarCommentData> listener) {
        return sendRequest(0, recCommentsStarUrl, data, listener);
    }

    /**
     * GET of the audio progress path, typed for StudyProgressResponse.
     */
    public BaseRequest<BaseResponseData> getStudyProgress(GetStudyProgressData data,
                                                          BaseRequest.BaseResponseListener<GetStudyProgressData.StudyProgressResponse> listener) {
        return sendRequest(0, studyProgressUrl, data, listener);
    }

    /**
     * GET of the audio cert path, typed for GetStudyProgressCertResponse.
     */
    public BaseRequest<BaseResponseData> getStudyProgressCert(GetStudyProgressCertData data,
                                                              BaseRequest.BaseResponseListener<GetStudyProgressCertData.GetStudyProgressCertResponse> listener) {
        return sendRequest(0, studyProgressCertUrl, data, listener);
    }

    /**
     * GET of the course ads path, typed for GetLaoYuTuiJianResponse.
     */
    public BaseRequest<BaseResponseData> getLaoYuTuiJian(GetLaoYuTuiJianData data,
                                                         BaseRequest.BaseResponseListener<GetLaoYuTuiJianData.GetLaoYuTuiJianResponse> listener) {
        return sendRequest(0, laoYuTuiJianUrl, data, listener);
    }

    /**
     * GET of the lives search path with DoLiveSearchData, kept apart from the general search.
     */
    public BaseRequest<BaseResponseData> searchLives(DoLiveSearchData data,
                                                     BaseRequest.BaseResponseListener<DoLiveSearchData.LiveSearchResponseData> listener) {
        return sendRequest(0, liveSearchUrl, data, listener);
    }

    /**
     * Same request and response classes as getChatroomMessages, sent to the admin path.
     */
    public BaseRequest<BaseResponseData> getChatroomAdminMessages(ChatroomMessageData data,
                                                                  BaseRequest.BaseResponseListener<ChatroomMessageData.ChatroomMessageResponse> listener) {
        return sendRequest(0, chatroomAdminUrl, data, listener);
    }

    /**
     * GET of the opinions comments path, typed for GetIdeasResponse.
     */
    public BaseRequest<BaseResponseData> getIdeas(GetIdeasRequest request,
                                                  BaseRequest.BaseResponseListener<GetIdeasRequest.GetIdeasResponse> listener) {
        return sendRequest(0, ideasUrl, request, listener);
    }

    /**
     * Sends PostCommentRemoveData to the same path as deleteIdeaComment.
     */
    public BaseJsonRequest<BaseResponseData> deleteIdea(PostCommentRemoveData data,
                                                        BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, ideaDeleteUrl, data, listener);
    }

    /**
     * Sends PostIdeaModeData to the same path that setCommentPrivate posts PostCommentPrivateData
     * to.
     */
    public BaseJsonRequest<BaseResponseData> setIdeaPrivate(PostIdeaModeData data,
                                                            BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, ideaPrivateUrl, data, listener);
    }

    /**
     * JSON POST of PostIdeaMarkData to the opinions mark path.
     */
    public BaseJsonRequest<BaseResponseData> markIdea(PostIdeaMarkData data,
                                                      BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, ideaMarkUrl, data, listener);
    }

    /**
     * GET of the mark share path, typed for GetIdeasShareResponse.
     */
    public BaseRequest<BaseResponseData> shareIdea(GetIdeasShareRequest request,
                                                   BaseRequest.BaseResponseListener<GetIdeasShareRequest.GetIdeasShareResponse> listener) {
        return sendRequest(0, ideaShareUrl, request, listener);
    }

    /**
     * Same URL, payload class and response class as likeIdeaReply.
     */
    public BaseJsonRequest<BaseResponseData> likeIdeaComment(PostCommentLikeData data,
                                                             BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData> listener) {
        return sendJsonRequest(1, ideaLikeUrl, data, listener);
    }

    /**
     * Same URL, payload class and response class as unlikeIdeaReply.
     */
    public BaseJsonRequest<BaseResponseData> unlikeIdeaComment(PostCommentLikeData data,
                                                               BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData> listener) {
        return sendJsonRequest(1, ideaUnlikeUrl, data, listener);
    }

    /**
     * GET of the yu themes path; getLaoyuBookThemeAll sends the same class to the all variant.
     */
    public BaseRequest<BaseResponseData> getLaoyuBookTheme(GetLaoyuBookThemeData data,
                                                           BaseRequest.BaseResponseListener<GetLaoyuBookThemeData.LaoyuBookThemeResponse> listener) {
        return sendRequest(0, laoyuBookThemeUrl, data, listener);
    }

    /**
     * Same request and response classes as getLaoyuBookTheme, read from the all path.
     */
    public BaseRequest<BaseResponseData> getLaoyuBookThemeAll(GetLaoyuBookThemeData data,
                                                              BaseRequest.BaseResponseListener<GetLaoyuBookThemeData.LaoyuBookThemeResponse> listener) {
        return sendRequest(0, laoyuBookThemeAllUrl, data, listener);
    }

    /**
     * GET of the opinions mine path, typed for MyOpinionsResponse.
     */
    public BaseRequest<BaseResponseData> getMyIdeas(GetMyOpinionsData data,
                                                    BaseRequest.BaseResponseListener<GetMyOpinionsData.MyOpinionsResponse> listener) {
        return sendRequest(0, myOpinionsUrl, data, listener);
    }

    /**
     * GET of the album badge path, typed for BoughtBadgeResponse, the class getBoughtLiveBadge and
     * viewBoughtAlbum are typed for too.
     */
    public BaseRequest<BaseResponseData> getBoughtAlbumBadge(GetBoughtBadgeData data,
                                                             BaseRequest.BaseResponseListener<GetBoughtBadgeData.BoughtBadgeResponse> listener) {
        return sendRequest(0, boughtAlbumBadgeUrl, data, listener);
    }

    /**
     * Same request and response classes as getBoughtAlbumBadge, sent to the lives badge path.
     */
    public BaseRequest<BaseResponseData> getBoughtLiveBadge(GetBoughtBadgeData data,
                                                            BaseRequest.BaseResponseListener<GetBoughtBadgeData.BoughtBadgeResponse> listener) {
        return sendRequest(0, boughtLiveBadgeUrl, data, listener);
    }

    /**
     * Reaches the same endpoint as likeIdeaComment through ideaCommentLikeUrl, which holds the
     * same string.
     */
    public BaseJsonRequest<BaseResponseData> likeIdeaReply(PostCommentLikeData data,
                                                           BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData> listener) {
        return sendJsonRequest(1, ideaCommentLikeUrl, data, listener);
    }

    /**
     * Reaches the same endpoint as unlikeIdeaComment, through a separate constant holding the same
     * string.
     */
    public BaseJsonRequest<BaseResponseData> unlikeIdeaReply(PostCommentLikeData data,
                                                             BaseRequest.BaseResponseListener<PostCommentLikeData.CommentLikeData> listener) {
        return sendJsonRequest(1, ideaCommentUnlikeUrl, data, listener);
    }

    /**
     * Posts PostCommentPrivateData to the path setIdeaPrivate also uses.
     */
    public BaseJsonRequest<BaseResponseData> setCommentPrivate(PostCommentPrivateData data,
                                                               BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, ideaPrivateCommentUrl, data, listener);
    }

    /**
     * Same path and payload class as deleteIdea.
     */
    public BaseJsonRequest<BaseResponseData> deleteIdeaComment(PostCommentRemoveData data,
                                                               BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, ideaDeleteCommentUrl, data, listener);
    }

    /**
     * JSON POST taking the base payload type to the unregister path, typed for the base response
     * class.
     */
    public BaseJsonRequest<BaseResponseData> unregister(BaseJsonRequestData data,
                                                        BaseRequest.BaseResponseListener<BaseResponseData> listener) {
        return sendJsonRequest(1, unregisterUrl, data, listener);
    }

    /**
     * Sent with the GET helper to the bought view path, and typed for the badge response class.
     */
    public BaseRequest<BaseResponseData> viewBoughtAlbum(ViewBoughtAlbumData data,
                                                         BaseRequest.BaseResponseListener<GetBoughtBadgeData.BoughtBadgeResponse> listener) {
        return sendRequest(0, viewBoughtAlbumUrl, data, listener);
    }

    /**
     * Third user of columnsUrl with GetColumnDetailData, typed for the home page data class.
     */
    public BaseRequest<BaseResponseData> getHomeColumn(GetColumnDetailData data,
                                                       BaseRequest.BaseResponseListener<GetHomePageData.HomePageData> listener) {
        return sendRequest(0, columnsUrl, data, listener);
    }

    /**
     * GET of the index tabs path; the listener's class is named IndexTabV3Data although it is
     * nested in GetIndexTabV4.
     */
    public BaseRequest<BaseResponseData> getIndexTabs(GetIndexTabV4 request,
                                                      BaseRequest.BaseResponseListener<GetIndexTabV4.IndexTabV3Data> listener) {
        return sendRequest(0, indexTabsUrl, request, listener);
    }

    /**
     * GET of the live columns path, typed for the LiveColumns class nested in the request class.
     */
    public BaseRequest<BaseResponseData> getLiveColumns(GetLiveColumnsData data,
                                                        BaseRequest.BaseResponseListener<GetLiveColumnsData.LiveColumns> listener) {
        return sendRequest(0, liveColumnsUrl, data, listener);
    }
}
