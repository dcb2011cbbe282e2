/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method maps to one server path,
 * and Retrofit builds the request from the method's annotations once the interface is turned into
 * an implementation. Every method returns an RxJava Observable of the shared Response type, so no
 * request is sent until something subscribes, and each subscription issues its own call. Data goes
 * out in three ways: prebuilt RequestBody objects, query and path parameters, and multipart parts
 * for feedback images and the avatar. Many read calls also take a caller-chosen Cache-Control
 * header and a local-android-uid query. Several methods share one path and differ only in headers,
 * parameters or the type the reply is parsed into.
 */
package app.remote.api;

import cn.seltador.ease.bean.AliPayBean;
import cn.seltador.ease.bean.DeviceVipInfo;
import cn.seltador.ease.bean.UserProfile;
import cn.seltador.ease.bean.WxPayBean;
import cn.seltador.ease.domain.model.Activation;
import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.domain.model.ActivityAdBean;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.ArticleContent;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Contract;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.Dashboard;
import cn.seltador.ease.domain.model.EvaluationContent;
import cn.seltador.ease.domain.model.FamilyVipInfo;
import cn.seltador.ease.domain.model.FlowContent;
import cn.seltador.ease.domain.model.GiftCodeBean;
import cn.seltador.ease.domain.model.HotWord;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Page;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.PlaylistDetail;
import cn.seltador.ease.domain.model.QuickEasyContent;
import cn.seltador.ease.domain.model.Reminder;
import cn.seltador.ease.domain.model.ReminderDialogBean;
import cn.seltador.ease.domain.model.ReportResp;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SceneSimple;
import cn.seltador.ease.domain.model.SearchResp;
import cn.seltador.ease.domain.model.Share;
import cn.seltador.ease.domain.model.SharePopBean;
import cn.seltador.ease.domain.model.SubCourse;
import cn.seltador.ease.domain.model.Tally;
import cn.seltador.ease.domain.model.TipsBean;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.Tree;
import cn.seltador.ease.domain.model.UpgradeInfo;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.Mood;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Holds no state of its own; the instance comes from Retrofit, whose base URL, converters and call
 * adapter decide where paths resolve and how bodies and replies are encoded. A path that begins
 * with a slash resolves from the host root and ignores any path on the base URL.
 */
public interface ApiService {
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/play/next/v2")
    io.reactivex.Observable<Response<VoiceContent>> getNextPlay(@retrofit2.http.Body RequestBody requestBody);

    /**
     * Same body and reply shape as getNextPlay but on the v3 path, so switching between the two
     * changes only the URL.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/play/next/v3")
    io.reactivex.Observable<Response<VoiceContent>> getNextPlayV3(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 获取语音内容信息
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/media/detail")
    io.reactivex.Observable<Response<VoiceContent>> getVoiceMediaDetail(@retrofit2.http.Body RequestBody voiceBody);

    /**
     * Same request as getVoiceMediaDetail plus a Cache-Control header taken from the caller.
     * Passing null omits the header, which makes the call identical to getVoiceMediaDetail, while
     * a value such as no-cache is sent as given.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/media/detail")
    io.reactivex.Observable<Response<VoiceContent>> getVoiceMediaDetailWithCache(
        @retrofit2.http.Body RequestBody voiceBody,
        @retrofit2.http.Header("Cache-Control") String cc
    );

    /**
     * Hits the same media detail path as the voice variants but parses the reply as AlbumContent,
     * so the caller picks the result type by choosing which method it calls.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/media/detail")
    io.reactivex.Observable<Response<AlbumContent>> getAlbumMediaDetail(
        @retrofit2.http.Body RequestBody voiceBody,
        @retrofit2.http.Header("Cache-Control") String cc
    );

    /**
     * Album variant without the Cache-Control parameter, so the fixed JSON content type is the
     * only declared header.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/media/detail")
    io.reactivex.Observable<Response<AlbumContent>> getAlbumMediaDetailPlain(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 获取节点信息
     */
    @retrofit2.http.POST("/api/flow/initByTime")
    io.reactivex.Observable<Response<FlowContent>> initFlowByTime(@retrofit2.http.Body RequestBody requestBody, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 获取特定ID的节点信息
     */
    @retrofit2.http.GET("/api/flow/{id}")
    io.reactivex.Observable<Response<FlowContent>> getFlow(@retrofit2.http.Path("id") long id, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 获取下一个节点信息
     */
    @retrofit2.http.GET("/api/flow/{id}/next")
    io.reactivex.Observable<Response<FlowContent>> getNextFlow(@retrofit2.http.Path("id") long id, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * Sends a batch of clock-in records in one body. The raw Response return type means the caller
     * gets no typed payload, only the outer response object.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/daily/clockIn/v2/create/batch")
    io.reactivex.Observable<Response> createDailyClockInBatch(@retrofit2.http.Body RequestBody requestBody);

    /**
    * 获取个人信息
    */
    @retrofit2.http.POST("/api/memberInfo/myInfo")
    io.reactivex.Observable<Response<UserProfile>> getMyInfo();


    /**
     * Uses all three request channels at once: a JSON body, a Cache-Control header and the
     * local-android-uid query. Because uid is a primitive long, the query is never omitted, and a
     * uid of 0 is sent as local-android-uid=0.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/banner/list/v2")
    io.reactivex.Observable<Response<List<AdBean>>> getBannerList(
        @retrofit2.http.Body RequestBody voiceBody,
        @retrofit2.http.Header("Cache-Control") String cc,
        @retrofit2.http.Query("local-android-uid") long uid
    );

    /**
     * 获取当前版本更新信息
     */
    @retrofit2.http.GET("/api/apk/latest")
    io.reactivex.Observable<Response<UpgradeInfo>> getLatestUpgrade();

    /**
     * 获取推荐文章列表
     */
    @retrofit2.http.GET("/api/article/list")
    io.reactivex.Observable<Response<List<ArticleContent>>> getArticleList();

    /**
     * 获取特定ID的文章详情
     */
    @retrofit2.http.GET("/api/article/{id}/detail")
    io.reactivex.Observable<Response<ArticleContent>> getArticleDetail(@retrofit2.http.Path("id") long id);


    /**
     * Each boolean becomes one query parameter written as true or false, in parameter order. With
     * code home, only hotFirst set and uid 7, the URL is
     * /api/asset/media/group/v6/home?hotFirst=true&topFirst=false&saleTagForAb=false&randomByDay=false&top4First=false&random=false&local-android-uid=7.
     * The Java names top and top4 are sent as topFirst and top4First. A null code is rejected by
     * Retrofit before any request is built.
     */
    @retrofit2.http.POST("/api/asset/media/group/v6/{code}")
    io.reactivex.Observable<Response<List<NodeBean>>> getMediaGroup(
        @retrofit2.http.Path("code") String code,
        @retrofit2.http.Query("hotFirst") boolean hotFirst,
        @retrofit2.http.Query("topFirst") boolean top,
        @retrofit2.http.Query("saleTagForAb") boolean saleTagForAb,
        @retrofit2.http.Query("randomByDay") boolean randomByDay,
        @retrofit2.http.Query("top4First") boolean top4,
        @retrofit2.http.Query("random") boolean random,
        @retrofit2.http.Header("Cache-Control") String cc,
        @retrofit2.http.Query("local-android-uid") long uid
    );

    /**
     * Variant under the random/ path segment, keyed only by code. None of getMediaGroup's ordering
     * flags are sent.
     */
    @retrofit2.http.POST("/api/asset/media/group/v6/random/{code}")
    io.reactivex.Observable<Response<List<NodeBean>>> getRandomGroup(@retrofit2.http.Path("code") String code,
                                                        @retrofit2.http.Header("Cache-Control") String cc,
                                                        @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * Here abVersion travels as a query string rather than as a path segment, so null drops that
     * parameter, while the two booleans are always written.
     */
    @retrofit2.http.POST("/api/asset/media/group/v6/abVersion/{code}")
    io.reactivex.Observable<Response<List<NodeBean>>> getAbVersionGroup(
        @retrofit2.http.Path("code") String code,
        @retrofit2.http.Query("abVersion") String abVersion,
        @retrofit2.http.Query("recommendStory") boolean recommendStory,
        @retrofit2.http.Query("random") boolean random,
        @retrofit2.http.Header("Cache-Control") String cc,
        @retrofit2.http.Query("local-android-uid") long uid
    );

    /**
     * Retrofit fills path placeholders by name, not by position, so code, although it is the first
     * parameter, lands in the last segment. Code home with abVersion B gives
     * /api/asset/media/group/v6/random/config/B/home. Both values must be non-null or Retrofit
     * rejects the call.
     */
    @retrofit2.http.POST("/api/asset/media/group/v6/random/config/{abVersion}/{code}")
    io.reactivex.Observable<Response<List<NodeBean>>> getRandomGroupConfig(
        @retrofit2.http.Path("code") String code,
        @retrofit2.http.Path("abVersion") String abVersion,
        @retrofit2.http.Query("hotFirst") boolean hotFirst,
        @retrofit2.http.Query("topFirst") boolean topFirst,
        @retrofit2.http.Query("saleTagForAb") boolean saleTagForAb,
        @retrofit2.http.Query("top4First") boolean top4First,
        @retrofit2.http.Header("Cache-Control") String cc,
        @retrofit2.http.Query("local-android-uid") long uid
    );

    /**
     * Mirrors getRandomGroupConfig parameter for parameter and differs only in the replace/
     * segment, so the name-based placeholder filling described there applies here too.
     */
    @retrofit2.http.POST("/api/asset/media/group/v6/replace/config/{abVersion}/{code}")
    io.reactivex.Observable<Response<List<NodeBean>>> getReplaceGroupConfig(
        @retrofit2.http.Path("code") String code,
        @retrofit2.http.Path("abVersion") String abVersion,
        @retrofit2.http.Query("hotFirst") boolean hotFirst,
        @retrofit2.http.Query("topFirst") boolean topFirst,
        @retrofit2.http.Query("saleTagForAb") boolean saleTagForAb,
        @retrofit2.http.Query("top4First") boolean top4First,
        @retrofit2.http.Header("Cache-Control") String cc,
        @retrofit2.http.Query("local-android-uid") long uid
    );

    /**
     * Fixed recommendation path. Only code, the random flag, the cache header and uid vary.
     */
    @retrofit2.http.POST("/api/asset/media/group/v6/ab/recommend/forYouSleepBetter/{code}")
    io.reactivex.Observable<Response<List<NodeBean>>> getForYouSleepBetterGroup(
            @retrofit2.http.Path("code") String code,
            @retrofit2.http.Query("random") boolean random,
            @retrofit2.http.Header("Cache-Control") String cc,
            @retrofit2.http.Query("local-android-uid") long uid
    );

    /**
     * Same parameter shape as getForYouSleepBetterGroup, under a different fixed path segment.
     */
    @retrofit2.http.POST("/api/asset/media/group/v6/ab/recommend/storyAndMeditation/{code}")
    io.reactivex.Observable<Response<List<NodeBean>>> getStoryAndMeditationGroup(
            @retrofit2.http.Path("code") String code,
            @retrofit2.http.Query("random") boolean random,
            @retrofit2.http.Header("Cache-Control") String cc,
            @retrofit2.http.Query("local-android-uid") long uid
    );


    /**
     * Paged form of getMediaGroup: the same six flags plus seed, page and perPage. Page 2 with 20
     * per page sends page=2&perPage=20, and seed, being a primitive long, is always sent, even
     * when it is 0.
     */
    @retrofit2.http.POST("/api/asset/media/page/v4/{code}")
    io.reactivex.Observable<Response<Page<ContentBean>>> getMediaPage(@retrofit2.http.Path("code") String code,
                                                         @retrofit2.http.Query("hotFirst") boolean hotFirst,
                                                         @retrofit2.http.Query("topFirst") boolean top,
                                                         @retrofit2.http.Query("saleTagForAb") boolean saleTagForAb,
                                                         @retrofit2.http.Query("randomByDay") boolean randomByDay,
                                                         @retrofit2.http.Query("top4First") boolean top4,
                                                         @retrofit2.http.Query("random") boolean random,
                                                         @retrofit2.http.Query("seed") long seed,
                                                         @retrofit2.http.Header("Cache-Control") String cc,
                                                         @retrofit2.http.Query("page") long page,
                                                         @retrofit2.http.Query("perPage") int perPage,
                                                         @retrofit2.http.Query("local-android-uid") long uid
    );


    /**
     * 获取分享文章
     */
    @retrofit2.http.GET("/api/asset/media/{id}/share")
    io.reactivex.Observable<Response<AhaBean>> getMediaShare(@retrofit2.http.Path("id") long id, @retrofit2.http.Query("playTo") long position, @retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 获取分享文章数据
     */
    @retrofit2.http.GET("/api/asset/media/{id}/share")
    io.reactivex.Observable<Response<AhaBean>> getMediaShareInfo(@retrofit2.http.Path("id") long id, @retrofit2.http.Query("playTo") long position, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * A GET whose reply is a Boolean. It pairs with doPrePlayPop, which posts to the sibling doPop
     * path for the same id.
     */
    @retrofit2.http.GET("/api/asset/media/prePlay/{id}/canPop")
    io.reactivex.Observable<Response<Boolean>> canPrePlayPop(@retrofit2.http.Path("id") long id);

    /**
     * A POST with no body parameter. Retrofit still sends an empty body, as it does for every POST
     * in this interface that has no body parameter, and parses the reply as SharePopBean.
     */
    @retrofit2.http.POST("/api/asset/media/prePlay/{id}/doPop")
    io.reactivex.Observable<Response<SharePopBean>> doPrePlayPop(@retrofit2.http.Path("id") long id);

    /**
     * 上报播放记录
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/play/log")
    io.reactivex.Observable<Response<Boolean>> uploadPlayLog(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 批量上传播放日志
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/play/log/batch")
    io.reactivex.Observable<Response<Boolean>> uploadPlayLogBatch(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 用户离开上报
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/play/log/leave/reason/")
    io.reactivex.Observable<Response> reportLeaveReason(@retrofit2.http.Body RequestBody requestBody);

    /**
     * The page number and page size go as query parameters on a POST with an empty body, and the
     * reply is a Page of VoiceContent.
     */
    @retrofit2.http.POST("/api/play/history/page")
    io.reactivex.Observable<Response<Page<VoiceContent>>> getPlayHistory(@retrofit2.http.Query("page") long page, @retrofit2.http.Query("perPage") int perPage);

    /**
     * Same paging as getPlayHistory under the device/ prefix, with the same result type.
     */
    @retrofit2.http.POST("/api/device/play/history/page")
    io.reactivex.Observable<Response<Page<VoiceContent>>> getDevicePlayHistory(@retrofit2.http.Query("page") long page, @retrofit2.http.Query("perPage") int perPage);


    /**
     * 用户行为日志
     */
    @retrofit2.http.POST("/api/log/create")
    io.reactivex.Observable<Response> createLog(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 加入收藏
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/favorite/add")
    io.reactivex.Observable<Response> addFavorite(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 取消收藏
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/favorite/cancel")
    io.reactivex.Observable<Response> cancelFavorite(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 上传用户反馈。
     */
    @retrofit2.http.POST("/api/memberInfo/feedback")
    io.reactivex.Observable<Response<String>> submitFeedback(@retrofit2.http.Query("contact") String contact, @retrofit2.http.Query("content") String content);


    /**
     * 上传带图片的用户反馈。
     */
    @retrofit2.http.Multipart
    @retrofit2.http.POST("/api/memberInfo/feedback")
    io.reactivex.Observable<Response<String>> submitFeedbackWithImages(@retrofit2.http.Query("contact") String contact, @retrofit2.http.Query("content") String content, @retrofit2.http.Part List<MultipartBody.Part> imagesList);

    /**
     * 上传头像
     */
    @retrofit2.http.Multipart
    @retrofit2.http.POST("/api/memberInfo/avatar")
    io.reactivex.Observable<Response> uploadAvatar(@retrofit2.http.Part("avatar\"; filename=\"image.png\"") RequestBody avatar);

    /**
     * Reads one setting by code and returns it as a plain String, leaving any further parsing to
     * the caller. The Cache-Control value is passed through as given.
     */
    @retrofit2.http.GET("/api/server/setting/{code}")
    io.reactivex.Observable<Response<String>> getServerSetting(@retrofit2.http.Path("code") String code, @retrofit2.http.Header("Cache-Control") String cc);

    /**
     * Lists TopMenu entries. getTopMenuDetail reads by id under the same top/menu prefix.
     */
    @retrofit2.http.GET("/api/top/menu/list")
    io.reactivex.Observable<Response<List<TopMenu>>> getTopMenuList(@retrofit2.http.Header("Cache-Control") String cacheControl, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * The header comes first in the parameter list, but Retrofit places each value by its
     * annotation, so the parameter order has no effect on the request.
     */
    @retrofit2.http.GET("/api/top/menu/detail/{id}")
    io.reactivex.Observable<Response<List<ContentBean>>> getTopMenuDetail(@retrofit2.http.Header("Cache-Control") String cacheControl, @retrofit2.http.Path("id") long id, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 用户登录
     *
     * @return 用户信息
     */
    @retrofit2.http.POST("/api/login/connectPhoneV2")
    io.reactivex.Observable<Response<UserProfile>> connectPhone(
            @retrofit2.http.Query("phoneNo") String phone,
            @retrofit2.http.Query("verifyCode") String verifyCode
    );

    /**
     * 用户登录
     *
     * @return 用户信息
     */
    @retrofit2.http.POST("/api/login/loginByPhone")
    io.reactivex.Observable<Response<UserProfile>> loginByPhone(@retrofit2.http.Query("phoneNo") String phone, @retrofit2.http.Query("verifyCode") String verifyCode);

    /**
     * 用户微信登录
     *
     * @return 用户信息
     */
    @retrofit2.http.POST("/api/login/loginByWeChatCode")
    io.reactivex.Observable<Response<UserProfile>> loginByWeChat(@retrofit2.http.Query("code") String code);
    /**
     * 闪验登录
     *
     * @return 用户信息
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/fast/phone/login")
    io.reactivex.Observable<Response<UserProfile>> loginByFastPhone(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 发送验证码
     */
    @retrofit2.http.POST("/api/sms/sendVerifyCode/{phoneNo}")
    io.reactivex.Observable<Response> sendVerifyCode(@retrofit2.http.Path("phoneNo") String phone, @retrofit2.http.Body RequestBody jsonRequestBody);

    /**
     * 获取分析报告
     */
    @retrofit2.http.GET("/api/member/report/weekly")
    io.reactivex.Observable<Response<ReportResp>> getWeeklyReport(@retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Query("local-android-uid") long uid);


    /**
     * 获取分析总览
     */
    @retrofit2.http.GET("/api/member/report/latest")
    io.reactivex.Observable<Response<Dashboard>> getLatestReport();

    /**
     * 获取分享文章
     */
    @retrofit2.http.GET("/api/asset/media/share/{id}/url")
    io.reactivex.Observable<Response<Share>> getMediaShareUrl(@retrofit2.http.Path("id") long id);

    /**
     * The token is placed in the path and percent-encoded, so a slash inside it stays part of the
     * one segment. A null token fails before anything is sent.
     */
    @retrofit2.http.GET("/api/uPush/bindDeviceToken/{deviceToken}")
    io.reactivex.Observable<Response> bindDeviceToken(@retrofit2.http.Path("deviceToken") String deviceToken);

    /**
     * A GET keyed only by the type string in the path, with no body and no query.
     */
    @retrofit2.http.GET("/api/uPush/pushLogout/{type}")
    io.reactivex.Observable<Response> logoutPush(@retrofit2.http.Path("type") String type);

    /**
     * A POST with a body but no declared Content-Type, so the request keeps whatever media type
     * the caller's RequestBody carries.
     */
    @retrofit2.http.POST("/api/uPush/pushMsg")
    io.reactivex.Observable<Response> pushMessage(@retrofit2.http.Body RequestBody requestBody);

    /**
     * Posts a JSON body and reads a Long back from the reply.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/device/user/log")
    io.reactivex.Observable<Response<Long>> uploadDeviceLog(@retrofit2.http.Body RequestBody requestBody);


    /**
     * 获取设备会员信息
     *
     * @return DeviceVipInfo
     */
    @retrofit2.http.POST("/api/device/deviceVipInfo")
    io.reactivex.Observable<Response<DeviceVipInfo>> getDeviceVipInfo();

    /**
     * 获取免费卡
     */
    @retrofit2.http.POST("/api/device/freeCard/{cardId}")
    io.reactivex.Observable<Response> claimFreeCard(@retrofit2.http.Path("cardId") long cardId);

    /**
     * 创建支付宝订单
     */
    @retrofit2.http.POST("/api/payNew/order/ALI_PAY/{cardId}")
    io.reactivex.Observable<Response<AliPayBean>> createAliPayOrder(@retrofit2.http.Path("cardId") long cardId);

    /**
     * 微信预支付
     */
    @retrofit2.http.POST("/api/wechat/pay/prepay/{cardId}")
    io.reactivex.Observable<Response<WxPayBean>> prepayWeChat(@retrofit2.http.Path("cardId") long cardId);

    /**
     * 是否允许解锁
     */
    @retrofit2.http.POST("/api/unlockMedia/isAllow/{mediaId}")
    io.reactivex.Observable<Response<Boolean>> isUnlockAllowed(@retrofit2.http.Path("mediaId") long mediaId);

    /**
     * 解锁内容
     */
    @retrofit2.http.POST("/api/unlockMedia/media/{mediaId}")
    io.reactivex.Observable<Response> unlockMedia(@retrofit2.http.Path("mediaId") long mediaId);

    /**
     * Fixed path with a literal final segment. The reply is parsed as the nested VipDetail.Card
     * type rather than as a full VipDetail.
     */
    @retrofit2.http.GET("/api/member/ship/card/detail/test99")
    io.reactivex.Observable<Response<VipDetail.Card>> getTestVipCardDetail();

    /**
     * 获取播单信息
     */
    @retrofit2.http.GET("/api/playlist/list")
    io.reactivex.Observable<Response<List<PlaylistContent>>> getPlaylists();

    /**
     * 获取最新播单内容
     */
    @retrofit2.http.GET("/api/playlist/latest")
    io.reactivex.Observable<Response<List<VoiceContent>>> getLatestPlaylist();

    /**
     * 删除播单
     */
    @retrofit2.http.POST("/api/playlist/{id}/delete")
    io.reactivex.Observable<Response<Boolean>> deletePlaylist(@retrofit2.http.Path("id") long id);

    /**
     * 向播单添加
     */
    @retrofit2.http.POST("/api/playlist/addMedia")
    io.reactivex.Observable<Response<PlaylistContent>> addMediaToPlaylist(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 从播单移除
     */
    @retrofit2.http.POST("/api/playlist/removeMedia")
    io.reactivex.Observable<Response<PlaylistContent>> removeMediaFromPlaylist(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 获取播单详情
     */
    @retrofit2.http.GET("/api/playlist/{id}")
    io.reactivex.Observable<Response<PlaylistDetail>> getPlaylistDetail(@retrofit2.http.Path("id") long id);

    /**
     * 创建播单
     */
    @retrofit2.http.POST("/api/playlist/create")
    io.reactivex.Observable<Response<PlaylistContent>> createPlaylist(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 修改播单
     */
    @retrofit2.http.POST("/api/playlist/update")
    io.reactivex.Observable<Response<PlaylistContent>> updatePlaylist(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 判断是否在播单中
     */
    @retrofit2.http.GET("/api/playlist/exists/{mediaId}")
    io.reactivex.Observable<Response<Boolean>> isInPlaylist(@retrofit2.http.Path("mediaId") long mediaId);

    /**
     * 弹框推荐
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/forecast")
    io.reactivex.Observable<Response<List<ContentBean>>> getForecast(@retrofit2.http.Header("Cache-Control") String cacheControl, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 关键词搜索
     */
    @retrofit2.http.POST("/api/search")
    io.reactivex.Observable<Response<SearchResp>> search(@retrofit2.http.Body RequestBody requestBody);

    /**
     * Nine flags plus uid become query parameters. The int parameter named index is sent as
     * refreshCount, so index 3 appends refreshCount=3. firstType is the only parameter that can be
     * null: null drops it, while every primitive is always written.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/recommend")
    io.reactivex.Observable<Response<List<ContentBean>>> getRecommendedContent(
            @retrofit2.http.Header("Cache-Control") String cc,
            @retrofit2.http.Query("storyFirst") boolean storyFirst,
            @retrofit2.http.Query("firstType") String firstType,
            @retrofit2.http.Query("randByDay") boolean randByDay,
            @retrofit2.http.Query("mostLikeInBanner") boolean mostLikeInBanner,
            @retrofit2.http.Query("muteMostLike") boolean muteMostLike,
            @retrofit2.http.Query("refreshCount") int index,
            @retrofit2.http.Query("autoMostLike") boolean autoMostLike,
            @retrofit2.http.Query("manual") boolean manual,
            @retrofit2.http.Query("ignoreTime") boolean ignoreTime,
            @retrofit2.http.Query("local-android-uid") long uid
    );

    /**
     * Same /api/asset/ path family as getRecommendedContent, but it takes only the cache header
     * and uid, with none of the flags.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/manual/recommend")
    io.reactivex.Observable<Response<List<ContentBean>>> getManualRecommend(@retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Query("local-android-uid") long uid);


    /**
     * 获取最新内容
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/newestAb")
    io.reactivex.Observable<Response<List<ContentBean>>> getNewestAb(@retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 获取最新内容
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/newestAb")
    io.reactivex.Observable<Response<List<ContentBean>>> getNewestAbByCode(@retrofit2.http.Query("code") String code, @retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 获取弹窗
     */
    @retrofit2.http.POST("/api/advertisement/popup")
    io.reactivex.Observable<Response<ActivityAdBean>> getPopupAd(@retrofit2.http.Header("Cache-Control") String cc);

    /**
     * 获取广告详情
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/advertisement/detail")
    io.reactivex.Observable<Response<VipAdBean>> getVipAd(@retrofit2.http.Body RequestBody requestBody, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * Takes no parameters; the v1 segment is part of the literal path.
     */
    @retrofit2.http.GET("/api/newScenes/scenesDetail/v1")
    io.reactivex.Observable<Response<List<SceneSimple>>> getScenesDetail();

    /**
     * The trailing true is literal path text, so this method and getFreeCardActivityAlt are two
     * fixed URLs rather than one call with a parameter.
     */
    @retrofit2.http.GET("/api/activity/activityDetail/FREE_CARD/true")
    io.reactivex.Observable<Response<Activity>> getFreeCardActivity();

    /**
     * Counterpart of getFreeCardActivity with false in the final segment. Both parse their reply
     * into Activity.
     */
    @retrofit2.http.GET("/api/activity/activityDetail/FREE_CARD/false")
    io.reactivex.Observable<Response<Activity>> getFreeCardActivityAlt();

    /**
     * Returns the HotWord list with no inputs. getHotWordDetailAb is the variant keyed by a code.
     */
    @retrofit2.http.GET("/api/hotWord/detail")
    io.reactivex.Observable<Response<List<HotWord>>> getHotWords();

    /**
     * The code fills the final segment, and a null code is rejected before any request is built.
     */
    @retrofit2.http.GET("/api/hotWord/detailAb/{code}")
    io.reactivex.Observable<Response<List<HotWord>>> getHotWordDetailAb(@retrofit2.http.Path("code") String code);

    /**
     * A JSON Content-Type is declared even though there is no body parameter, so Retrofit sends an
     * empty body labelled application/json.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/banner/abTest/forYouPageBanner1")
    io.reactivex.Observable<Response<List<AdBean>>> getForYouBanners(
        @retrofit2.http.Header("Cache-Control") String cacheControl,
        @retrofit2.http.Query("local-android-uid") long uid
    );


    /**
     * 上报打卡
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/clockIn/report")
    io.reactivex.Observable<Response> reportClockIn(@retrofit2.http.Body RequestBody requestBody);


    /**
     * 获取当日是否clockIn
     */
    @retrofit2.http.GET("/api/clockIn/isClockIn")
    io.reactivex.Observable<Response<Boolean>> isClockedIn();


    /**
     * 获取详细列表
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/clockIn/detail")
    io.reactivex.Observable<Response<List<Mood>>> getClockInDetail(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 上报打卡内容
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/clockIn/reportClockInContent")
    io.reactivex.Observable<Response> reportClockInContent(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 删除打卡
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/clockIn/deleteClockIn")
    io.reactivex.Observable<Response> deleteClockIn(@retrofit2.http.Body RequestBody requestBody);

    /**
     * Same path as getQuickEasyTipWithCache, without the Cache-Control header.
     */
    @retrofit2.http.GET("/api/asset/quick_easy/{id}/tip")
    io.reactivex.Observable<Response<TipsBean>> getQuickEasyTip(@retrofit2.http.Path("id") long id, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * Adds Cache-Control to the tip request. A null value makes this call identical to
     * getQuickEasyTip.
     */
    @retrofit2.http.GET("/api/asset/quick_easy/{id}/tip")
    io.reactivex.Observable<Response<TipsBean>> getQuickEasyTipWithCache(@retrofit2.http.Path("id") long id, @retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * Uses the same id as the tip calls on a path without the /tip segment, and parses the reply
     * as QuickEasyContent.
     */
    @retrofit2.http.GET("/api/asset/quick_easy/{id}")
    io.reactivex.Observable<Response<QuickEasyContent>> getQuickEasyContent(@retrofit2.http.Path("id") long id, @retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * Sends code as a query parameter; null omits it and leaves the bare path.
     */
    @retrofit2.http.GET("/api/member/ship/card/detail/android/abTest")
    io.reactivex.Observable<Response<VipDetail>> getVipDetailAbTest(@retrofit2.http.Query("code") String code);

    /**
     * Takes no inputs and parses a VipDetail, as getVipDetailAbTest does, but from a different
     * path.
     */
    @retrofit2.http.GET("/api/shipCardNew/detail")
    io.reactivex.Observable<Response<VipDetail>> getVipDetail();

    /**
     * Only the uid query varies.
     */
    @retrofit2.http.GET("/api/exchangeCodeVip/list")
    io.reactivex.Observable<Response<List<GiftCodeBean>>> getGiftCodeList(@retrofit2.http.Query("local-android-uid") long uid);

    /**
     * The code string becomes the final path segment and is percent-encoded, so a space inside it
     * is sent as %20. The reply is an Activation.
     */
    @retrofit2.http.POST("/api/exchangeCode/exchange/{code}")
    io.reactivex.Observable<Response<Activation>> exchangeCode(@retrofit2.http.Path("code") String code);

    /**
     * A Boolean check. shareLottery, on the sibling path, is the POST that returns an Integer.
     */
    @retrofit2.http.GET("/api/lottery/isShareLottery")
    io.reactivex.Observable<Response<Boolean>> isShareLottery();

    /**
     * A POST with an empty body whose reply value is an Integer.
     */
    @retrofit2.http.POST("/api/lottery/shareLottery")
    io.reactivex.Observable<Response<Integer>> shareLottery();

    /**
     * No inputs; returns a list of Award.
     */
    @retrofit2.http.GET("/api/member/award/list")
    io.reactivex.Observable<Response<List<Award>>> getAwardList();

    /**
     * Selects one Award by the code in the path.
     */
    @retrofit2.http.GET("/api/member/award/detail/{code}")
    io.reactivex.Observable<Response<Award>> getAwardDetail(@retrofit2.http.Path("code") String code);


    /**
     * A GET keyed by code that returns one Award, the same shape as getAwardDetail but under the
     * tryClaim segment.
     */
    @retrofit2.http.GET("/api/member/award/tryClaim/{code}")
    io.reactivex.Observable<Response<Award>> tryClaimAward(@retrofit2.http.Path("code") String code);


    /**
     * No inputs. It returns a list, unlike tryClaimAward, which returns a single Award.
     */
    @retrofit2.http.GET("/api/member/award/tryAward")
    io.reactivex.Observable<Response<List<Award>>> tryAward();

    /**
     * Boolean reply; uid is the only input.
     */
    @retrofit2.http.GET("/api/birthdayAward/info")
    io.reactivex.Observable<Response<Boolean>> getBirthdayAwardInfo(@retrofit2.http.Query("local-android-uid") long uid);

    /**
     * A GET with no inputs and a Boolean reply.
     */
    @retrofit2.http.GET("/api/birthdayAward/callBack")
    io.reactivex.Observable<Response<Boolean>> callBackBirthdayAward();

    /**
     * Posts a JSON body and returns a single VoiceContent, the same result type as the play and
     * media detail calls.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/asset/media/recommend")
    io.reactivex.Observable<Response<VoiceContent>> getRecommendedMedia(@retrofit2.http.Body RequestBody body);

    /**
     * The Java name mid binds to the id placeholder, and the URL comes back as a plain String.
     */
    @retrofit2.http.GET("/api/shareMedal/shareMedal/{id}/url")
    io.reactivex.Observable<Response<String>> getShareMedalUrl(@retrofit2.http.Path("id") long mid);

    /**
     * No inputs; the reply is parsed as FamilyVipInfo.
     */
    @retrofit2.http.GET("/api/familyRelation/relationDetail")
    io.reactivex.Observable<Response<FamilyVipInfo>> getFamilyRelationDetail();

    /**
     * The phone number and the verification code both travel as percent-encoded path segments
     * rather than in a body. The Java name code binds to the verifyCode placeholder, and neither
     * value may be null.
     */
    @retrofit2.http.POST("/api/familyRelation/bindRelation/{phone}/{verifyCode}")
    io.reactivex.Observable<Response> bindFamilyRelation(@retrofit2.http.Path("phone") String phone, @retrofit2.http.Path("verifyCode") String code);

    /**
     * The code fills the middle segment of the path, and the URL is returned as a String.
     */
    @retrofit2.http.GET("/api/shareExchangeCode/{code}/url")
	io.reactivex.Observable<Response<String>> getShareExchangeCodeUrl(@retrofit2.http.Path("code") String code);

    /**
     * No inputs; returns a String.
     */
    @retrofit2.http.GET("/api/shareBirthday/url")
	io.reactivex.Observable<Response<String>> getShareBirthdayUrl();

    /**
     * FAMILY is literal text in the path, after the phone segment. No Content-Type is declared
     * here, so the body keeps its own media type.
     */
    @retrofit2.http.POST("/api/sms/newSendVerifyCode/{phone}/FAMILY")
	io.reactivex.Observable<Response> sendFamilyVerifyCode(@retrofit2.http.Path("phone") String phone, @retrofit2.http.Body RequestBody body);

    /**
     * JSON body with an untyped reply.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
	@retrofit2.http.POST("/api/member/share/create")
    io.reactivex.Observable<Response> createMemberShare(@retrofit2.http.Body RequestBody body);

    /**
     * A POST with no parameters, so Retrofit sends an empty body.
     */
    @retrofit2.http.POST("/api/device/user/abTest/create")
    io.reactivex.Observable<Response> createDeviceAbTest();

    /**
     * The body keeps its own media type, since no Content-Type header is declared.
     */
    @retrofit2.http.POST("/api/device/user/abTest/tag/create")
    io.reactivex.Observable<Response> createDeviceAbTestTag(@retrofit2.http.Body RequestBody body);

    /**
     * Only the type path segment varies, and the JSON Content-Type labels an empty body.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/thirdPartyAd/event/{type}")
    io.reactivex.Observable<Response> sendThirdPartyAdEvent(@retrofit2.http.Path("type") String type);


    /**
     * 获取所有大师信息
     */
    @retrofit2.http.GET("/api/master/show/list")
    io.reactivex.Observable<Response<List<Master>>> getMasterList(@retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 获取大师信息
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/master/detail")
    io.reactivex.Observable<Response<Master>> getMasterDetail(@retrofit2.http.Body RequestBody body, @retrofit2.http.Header("Cache-Control") String cc);

    /**
     * 获取推荐的menu
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("api/menu/tag/list")
    io.reactivex.Observable<Response<Tree>> getMenuTagTree(@retrofit2.http.Body RequestBody body, @retrofit2.http.Header("Cache-Control") String cc);

    /**
     * 获取月会员推荐
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/advertisement/monthly/vip/{code}")
    io.reactivex.Observable<Response<VipAdBean>> getMonthlyVipAd(@retrofit2.http.Path("code") String code, @retrofit2.http.Query("local-android-uid") long uid);


    /**
     * 获取活动广告
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/advertisement/detail/v2")
    io.reactivex.Observable<Response<ActivityAdBean>> getVipAdV2(@retrofit2.http.Body RequestBody body, @retrofit2.http.Query("local-android-uid") long uid);


    /**
     * Untyped reply. updateMemberInfo posts to a different path and returns a Boolean.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/memberInfo/editMyInfo")
    io.reactivex.Observable<Response> editMyInfo(@retrofit2.http.Body RequestBody requestBody);


    /**
     * Same path, headers, body and reply type as updateMemberInfoResult, so the two declarations
     * produce identical requests.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/memberInfo/update")
    io.reactivex.Observable<Response<Boolean>> updateMemberInfo(@retrofit2.http.Body RequestBody requestBody);

    /**
     * Builds exactly the same request as updateMemberInfo; which of the two a caller uses changes
     * nothing in what is sent.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/memberInfo/update")
    io.reactivex.Observable<Response<Boolean>> updateMemberInfoResult(@retrofit2.http.Body RequestBody requestBody);

    /**
     * 获取课程详情
     */
    @retrofit2.http.GET("/api/member/course/detail/{id}")
    io.reactivex.Observable<Response<CourseContent.CourseDetail>> getCourseDetail(@retrofit2.http.Path("id") long id);

    /**
     * 获取子课程列表
     */
    @retrofit2.http.GET("/api/member/course/{id}/subCourses/list")
    io.reactivex.Observable<Response<List<SubCourse>>> getSubCourses(@retrofit2.http.Path("id") long id);

    /**
     * Keyed by courseId. initEvaluation uses the same id under the /init segment.
     */
    @retrofit2.http.GET("/api/member/course/evaluation/{courseId}/detail")
    io.reactivex.Observable<Response<EvaluationContent>> getEvaluationDetail(@retrofit2.http.Path("courseId") long courseId);

    /**
     * Returns the nested EvaluationInit type. The answer and finish calls in this group are keyed
     * by testId instead of courseId.
     */
    @retrofit2.http.GET("/api/member/course/evaluation/{courseId}/init")
    io.reactivex.Observable<Response<EvaluationContent.EvaluationInit>> initEvaluation(@retrofit2.http.Path("courseId") long courseId);

    /**
     * The testId fills the path and the answer travels as a JSON body. The reply is a Boolean.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/member/course/evaluation/{testId}/question/answer")
    io.reactivex.Observable<Response<Boolean>> answerEvaluationQuestion(@retrofit2.http.Path("testId") long testId, @retrofit2.http.Body RequestBody requestBody);

    /**
     * A POST with no body, keyed by testId. It returns FinishResult, the same type that
     * getLastFinishedEvaluation reads back by courseId.
     */
    @retrofit2.http.POST("/api/member/course/evaluation/{testId}/finish")
    io.reactivex.Observable<Response<EvaluationContent.FinishResult>> finishEvaluation(@retrofit2.http.Path("testId") long testId);

    /**
     * Reads a FinishResult by courseId, whereas finishEvaluation gets one back by testId.
     */
    @retrofit2.http.GET("/api/member/course/evaluation/{courseId}/last/finished")
    io.reactivex.Observable<Response<EvaluationContent.FinishResult>> getLastFinishedEvaluation(@retrofit2.http.Path("courseId") long courseId);

    /**
     * 获取tag列表
     */
    @retrofit2.http.GET("/api/tally/list")
    io.reactivex.Observable<Response<List<Tally>>> getTallyList(@retrofit2.http.Query("mediaId") long mediaId);

    /**
     * 获取tag相关的内容
     */
    @retrofit2.http.GET("/api/tally/{id}/media/list")
    io.reactivex.Observable<Response<List<ContentBean>>> getTallyMedia(@retrofit2.http.Header("Cache-Control") String cc, @retrofit2.http.Path("id") long id, @retrofit2.http.Query("local-android-uid") long uid);

    /**
     * 获取收藏列表
     */
    @retrofit2.http.POST("/api/favorite/albumList")
    io.reactivex.Observable<Response<Page<AlbumContent>>> getFavoriteAlbums(@retrofit2.http.Query("page") long page, @retrofit2.http.Query("perPage") int perPage);

    /**
     * Returns a Reminder. reportFallAsleep posts to the sibling report path and also gets a
     * Reminder back.
     */
    @retrofit2.http.GET("/api/fallAsleepReminder/detail")
    io.reactivex.Observable<Response<Reminder>> getFallAsleepReminderDetail();

    /**
     * JSON body in, Reminder out.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/fallAsleepReminder/report")
    io.reactivex.Observable<Response<Reminder>> reportFallAsleep(@retrofit2.http.Body RequestBody requestBody);

    /**
     * A separate path under the same prefix, parsed as ReminderDialogBean.
     */
    @retrofit2.http.GET("/api/fallAsleepReminder/imgDetail")
    io.reactivex.Observable<Response<ReminderDialogBean>> getFallAsleepImageDetail();

    /**
     * Same pattern as sendThirdPartyAdEvent: the type goes in the path, with an empty body
     * labelled JSON.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/tikTok/v2/sendEvent/{type}")
	io.reactivex.Observable<Response> sendTikTokEvent(@retrofit2.http.Path("type") String type);

    /**
     * Here menuId is a String, unlike the long ids elsewhere, and it goes into the path. No body
     * or Content-Type is declared.
     */
    @retrofit2.http.POST("/api/questionnaire/submit/{menuId}")
	io.reactivex.Observable<Response> submitQuestionnaire(@retrofit2.http.Path("menuId") String menuId);

    /**
     * The Cache-Control value is passed through, and the reply is a String.
     */
    @retrofit2.http.GET("/api/device/fission/popImg")
	io.reactivex.Observable<Response<String>> getFissionPopImage(@retrofit2.http.Header("Cache-Control") String cc);

    /**
     * No inputs; the reply is parsed as Contract.
     */
    @retrofit2.http.GET("/api/wechat/pay/contract/detail")
    io.reactivex.Observable<Response<Contract>> getContractDetail();

    /**
     * Keyed by id under the /delete segment and sent as a GET. The reply is a Boolean.
     */
    @retrofit2.http.GET("/api/wechat/pay/contract/{id}/delete")
    io.reactivex.Observable<Response<Boolean>> deleteContract(@retrofit2.http.Path("id") long id);

    /**
     * Same order path family as createAliPayOrder, with FREE_PAY as a literal segment and an
     * untyped reply.
     */
    @retrofit2.http.POST("/api/payNew/order/FREE_PAY/{cardId}")
    io.reactivex.Observable<Response> createFreePayOrder(@retrofit2.http.Path("cardId") long cardId);

    /**
     * The type fills the path. isRewardVipShown reads a Boolean for the same type string.
     */
    @retrofit2.http.POST("/api/rewardVip/receive/{type}")
    io.reactivex.Observable<Response> receiveRewardVip(@retrofit2.http.Path("type") String type);

    /**
     * A GET keyed by the type string, with a Boolean reply.
     */
    @retrofit2.http.GET("/api/rewardVip/isShow/{type}")
    io.reactivex.Observable<Response<Boolean>> isRewardVipShown(@retrofit2.http.Path("type") String type);

    /**
     * The body keeps its own media type. The reply is a list of SceneSimple, the same type that
     * getScenesDetail returns.
     */
    @retrofit2.http.POST("/api/newScenes/receiveReward")
    io.reactivex.Observable<Response<List<SceneSimple>>> receiveSceneReward(@retrofit2.http.Body RequestBody body);

    /**
     * Keyed by flowId, a long, and returns the same SceneSimple list type.
     */
    @retrofit2.http.GET("/api/newScenes/scenesReward/{flowId}")
    io.reactivex.Observable<Response<List<SceneSimple>>> getSceneReward(@retrofit2.http.Path("flowId") long flowId);

    @retrofit2.http.GET("/api/device/user/upsert")
    @retrofit2.http.Headers("Content-Type: application/json")
    io.reactivex.Observable<Response> upsertDeviceUser();

    /**
     * JSON body with an untyped reply. It is separate from submitQuestionnaire, which sends only
     * an id in the path.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/device/user/questionnaire/create")
    io.reactivex.Observable<Response> createQuestionnaire(@retrofit2.http.Body RequestBody requestBody);

    /**
     * Ends the account's session on the server.
     */
    @retrofit2.http.POST("/api/login/logout")
    io.reactivex.Observable<Response> logout();

    /**
     * Cancels (deletes) the account.
     */
    @retrofit2.http.POST("/api/memberInfo/cancel")
    io.reactivex.Observable<Response> cancelAccount();

    /**
     * Reports the analytics device id (umid) of the logged-in user.
     */
    @retrofit2.http.Headers("Content-Type: application/json")
    @retrofit2.http.POST("/api/memberInfo/umid")
    io.reactivex.Observable<Response<Boolean>> uploadUmid(@retrofit2.http.Body RequestBody requestBody);

    /**
     * Follows a playlist.
     */
    @retrofit2.http.POST("/api/playlist/{id}/subscribe")
    io.reactivex.Observable<Response<Boolean>> subscribePlaylist(@retrofit2.http.Path("id") long id);

}
