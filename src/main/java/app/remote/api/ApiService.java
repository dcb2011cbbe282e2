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

import p.b0;
import p.f0;

/**
 * Server endpoints for the app. Several paths are declared more than once, with a different
 * response model or an extra Cache-Control value, so a path change must be repeated in every
 * declaration that shares it.
 */
public interface ApiService {
    /**
     * Next-play request, v2 path. Takes the same body type and returns the same VoiceContent
     * response as the v3 call below.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/play/next/v2")
    l.a.f_2<Response<VoiceContent>> getNextPlay(@s.b0.a f0 requestBody);

    /**
     * v3 path of the next-play call; its signature is identical to the v2 one.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/play/next/v3")
    l.a.f_2<Response<VoiceContent>> getNextPlayV3(@s.b0.a f0 requestBody);

    /**
     * 获取语音内容信息
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/media/detail")
    l.a.f_2<Response<VoiceContent>> getVoiceMediaDetail(@s.b0.a f0 voiceBody);

    /**
     * Same path and body as getVoiceMediaDetail, plus a caller-chosen Cache-Control value.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/media/detail")
    l.a.f_2<Response<VoiceContent>> getVoiceMediaDetailWithCache(
        @s.b0.a f0 voiceBody,
        @s.b0.i_2("Cache-Control") String cc
    );

    /**
     * Same path as the voice-detail calls, but the response is read as AlbumContent. Which model
     * comes back depends only on which declaration the caller picks, so a change to this path must
     * be made in all four declarations.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/media/detail")
    l.a.f_2<Response<AlbumContent>> getAlbumMediaDetail(
        @s.b0.a f0 voiceBody,
        @s.b0.i_2("Cache-Control") String cc
    );

    /**
     * AlbumContent form of the shared media-detail path without a Cache-Control value.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/media/detail")
    l.a.f_2<Response<AlbumContent>> getAlbumMediaDetailPlain(@s.b0.a f0 requestBody);

    /**
     * 获取节点信息
     */
    @s.b0.o_2("/api/flow/initByTime")
    l.a.f_2<Response<FlowContent>> initFlowByTime(@s.b0.a f0 requestBody, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 获取特定ID的节点信息
     */
    @s.b0.f_2("/api/flow/{id}")
    l.a.f_2<Response<FlowContent>> getFlow(@s.b0.s_2("id") long id, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 获取下一个节点信息
     */
    @s.b0.f_2("/api/flow/{id}/next")
    l.a.f_2<Response<FlowContent>> getNextFlow(@s.b0.s_2("id") long id, @s.b0.t_2("local-android-uid") long uid);

    /**
     * Batch form of daily clock-in. The response has no type argument.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/daily/clockIn/v2/create/batch")
    l.a.f_2<Response> createDailyClockInBatch(@s.b0.a f0 requestBody);

    /**
    * 获取个人信息
    */
    @s.b0.o_2("/api/memberInfo/myInfo")
    l.a.f_2<Response<UserProfile>> getMyInfo();


    /**
     * The banner request carries a body, a Cache-Control value and the uid, sent under the name
     * "local-android-uid".
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/banner/list/v2")
    l.a.f_2<Response<List<AdBean>>> getBannerList(
        @s.b0.a f0 voiceBody,
        @s.b0.i_2("Cache-Control") String cc,
        @s.b0.t_2("local-android-uid") long uid
    );

    /**
     * 获取当前版本更新信息
     */
    @s.b0.f_2("/api/apk/latest")
    l.a.f_2<Response<UpgradeInfo>> getLatestUpgrade();

    /**
     * 获取推荐文章列表
     */
    @s.b0.f_2("/api/article/list")
    l.a.f_2<Response<List<ArticleContent>>> getArticleList();

    /**
     * 获取特定ID的文章详情
     */
    @s.b0.f_2("/api/article/{id}/detail")
    l.a.f_2<Response<ArticleContent>> getArticleDetail(@s.b0.s_2("id") long id);


    /**
     * Wire names come from the annotation strings, so the Java parameters top and top4 still reach
     * the server as "topFirst" and "top4First". The Cache-Control value is passed through exactly
     * as the caller gives it.
     */
    @s.b0.o_2("/api/asset/media/group/v6/{code}")
    l.a.f_2<Response<List<NodeBean>>> getMediaGroup(
        @s.b0.s_2("code") String code,
        @s.b0.t_2("hotFirst") boolean hotFirst,
        @s.b0.t_2("topFirst") boolean top,
        @s.b0.t_2("saleTagForAb") boolean saleTagForAb,
        @s.b0.t_2("randomByDay") boolean randomByDay,
        @s.b0.t_2("top4First") boolean top4,
        @s.b0.t_2("random") boolean random,
        @s.b0.i_2("Cache-Control") String cc,
        @s.b0.t_2("local-android-uid") long uid
    );

    /**
     * Takes only the group code, the Cache-Control value and the uid; no ordering flags are sent.
     */
    @s.b0.o_2("/api/asset/media/group/v6/random/{code}")
    l.a.f_2<Response<List<NodeBean>>> getRandomGroup(@s.b0.s_2("code") String code,
                                                        @s.b0.i_2("Cache-Control") String cc,
                                                        @s.b0.t_2("local-android-uid") long uid);

    /**
     * abVersion is sent by name alongside the {code} path value.
     */
    @s.b0.o_2("/api/asset/media/group/v6/abVersion/{code}")
    l.a.f_2<Response<List<NodeBean>>> getAbVersionGroup(
        @s.b0.s_2("code") String code,
        @s.b0.t_2("abVersion") String abVersion,
        @s.b0.t_2("recommendStory") boolean recommendStory,
        @s.b0.t_2("random") boolean random,
        @s.b0.i_2("Cache-Control") String cc,
        @s.b0.t_2("local-android-uid") long uid
    );

    /**
     * The path puts {abVersion} before {code} but the method takes code first. Values fill the
     * template by the name in each annotation, not by argument position, so reordering the Java
     * parameters changes nothing on the wire.
     */
    @s.b0.o_2("/api/asset/media/group/v6/random/config/{abVersion}/{code}")
    l.a.f_2<Response<List<NodeBean>>> getRandomGroupConfig(
        @s.b0.s_2("code") String code,
        @s.b0.s_2("abVersion") String abVersion,
        @s.b0.t_2("hotFirst") boolean hotFirst,
        @s.b0.t_2("topFirst") boolean topFirst,
        @s.b0.t_2("saleTagForAb") boolean saleTagForAb,
        @s.b0.t_2("top4First") boolean top4First,
        @s.b0.i_2("Cache-Control") String cc,
        @s.b0.t_2("local-android-uid") long uid
    );

    /**
     * Same parameter set and placeholder rule as the random-config call above; only the "replace"
     * path segment differs. Keep the two signatures in step if the server adds a flag.
     */
    @s.b0.o_2("/api/asset/media/group/v6/replace/config/{abVersion}/{code}")
    l.a.f_2<Response<List<NodeBean>>> getReplaceGroupConfig(
        @s.b0.s_2("code") String code,
        @s.b0.s_2("abVersion") String abVersion,
        @s.b0.t_2("hotFirst") boolean hotFirst,
        @s.b0.t_2("topFirst") boolean topFirst,
        @s.b0.t_2("saleTagForAb") boolean saleTagForAb,
        @s.b0.t_2("top4First") boolean top4First,
        @s.b0.i_2("Cache-Control") String cc,
        @s.b0.t_2("local-android-uid") long uid
    );

    /**
     * Recommendation group with only the random flag; the path fixes the section.
     */
    @s.b0.o_2("/api/asset/media/group/v6/ab/recommend/forYouSleepBetter/{code}")
    l.a.f_2<Response<List<NodeBean>>> getForYouSleepBetterGroup(
            @s.b0.s_2("code") String code,
            @s.b0.t_2("random") boolean random,
            @s.b0.i_2("Cache-Control") String cc,
            @s.b0.t_2("local-android-uid") long uid
    );

    /**
     * Same shape as the sleep-better group call; only the path's section name differs.
     */
    @s.b0.o_2("/api/asset/media/group/v6/ab/recommend/storyAndMeditation/{code}")
    l.a.f_2<Response<List<NodeBean>>> getStoryAndMeditationGroup(
            @s.b0.s_2("code") String code,
            @s.b0.t_2("random") boolean random,
            @s.b0.i_2("Cache-Control") String cc,
            @s.b0.t_2("local-android-uid") long uid
    );


    /**
     * Paged form of the group call, with the same flag names plus seed, page and perPage. page is
     * a long and perPage an int, matching the history and favourites pages.
     */
    @s.b0.o_2("/api/asset/media/page/v4/{code}")
    l.a.f_2<Response<Page<ContentBean>>> getMediaPage(@s.b0.s_2("code") String code,
                                                         @s.b0.t_2("hotFirst") boolean hotFirst,
                                                         @s.b0.t_2("topFirst") boolean top,
                                                         @s.b0.t_2("saleTagForAb") boolean saleTagForAb,
                                                         @s.b0.t_2("randomByDay") boolean randomByDay,
                                                         @s.b0.t_2("top4First") boolean top4,
                                                         @s.b0.t_2("random") boolean random,
                                                         @s.b0.t_2("seed") long seed,
                                                         @s.b0.i_2("Cache-Control") String cc,
                                                         @s.b0.t_2("page") long page,
                                                         @s.b0.t_2("perPage") int perPage,
                                                         @s.b0.t_2("local-android-uid") long uid
    );


    /**
     * 获取分享文章
     */
    @s.b0.f_2("/api/asset/media/{id}/share")
    l.a.f_2<Response<AhaBean>> getMediaShare(@s.b0.s_2("id") long id, @s.b0.t_2("playTo") long position, @s.b0.i_2("Cache-Control") String cc, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 获取分享文章数据
     */
    @s.b0.f_2("/api/asset/media/{id}/share")
    l.a.f_2<Response<AhaBean>> getMediaShareInfo(@s.b0.s_2("id") long id, @s.b0.t_2("playTo") long position, @s.b0.t_2("local-android-uid") long uid);

    /**
     * Returns only a Boolean. doPrePlayPop below uses the same {id} and returns a SharePopBean.
     */
    @s.b0.f_2("/api/asset/media/prePlay/{id}/canPop")
    l.a.f_2<Response<Boolean>> canPrePlayPop(@s.b0.s_2("id") long id);

    /**
     * Shares the {id} placeholder with canPrePlayPop.
     */
    @s.b0.o_2("/api/asset/media/prePlay/{id}/doPop")
    l.a.f_2<Response<SharePopBean>> doPrePlayPop(@s.b0.s_2("id") long id);

    /**
     * 上报播放记录
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/play/log")
    l.a.f_2<Response<Boolean>> uploadPlayLog(@s.b0.a f0 requestBody);

    /**
     * 批量上传播放日志
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/play/log/batch")
    l.a.f_2<Response<Boolean>> uploadPlayLogBatch(@s.b0.a f0 requestBody);

    /**
     * 用户离开上报
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/play/log/leave/reason/")
    l.a.f_2<Response> reportLeaveReason(@s.b0.a f0 requestBody);

    /**
     * History of the account; the device-level history below takes the same page and perPage.
     */
    @s.b0.o_2("/api/play/history/page")
    l.a.f_2<Response<Page<VoiceContent>>> getPlayHistory(@s.b0.t_2("page") long page, @s.b0.t_2("perPage") int perPage);

    /**
     * Device-level history with the same paging parameters and VoiceContent page type as
     * getPlayHistory.
     */
    @s.b0.o_2("/api/device/play/history/page")
    l.a.f_2<Response<Page<VoiceContent>>> getDevicePlayHistory(@s.b0.t_2("page") long page, @s.b0.t_2("perPage") int perPage);


    /**
     * 用户行为日志
     */
    @s.b0.o_2("/api/log/create")
    l.a.f_2<Response> createLog(@s.b0.a f0 requestBody);

    /**
     * 加入收藏
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/favorite/add")
    l.a.f_2<Response> addFavorite(@s.b0.a f0 requestBody);

    /**
     * 取消收藏
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/favorite/cancel")
    l.a.f_2<Response> cancelFavorite(@s.b0.a f0 requestBody);

    /**
     * 上传用户反馈。
     */
    @s.b0.o_2("/api/memberInfo/feedback")
    l.a.f_2<Response<String>> submitFeedback(@s.b0.t_2("contact") String feedback, @s.b0.t_2("content") String content);


    /**
     * 上传带图片的用户反馈。
     */
    @s.b0.l_2
    @s.b0.o_2("/api/memberInfo/feedback")
    l.a.f_2<Response<String>> submitFeedbackWithImages(@s.b0.t_2("contact") String feedback, @s.b0.t_2("content") String content, @s.b0.q_2 List<b0.c> imagesList);

    /**
     * 上传头像
     */
    @s.b0.l_2
    @s.b0.o_2("/api/memberInfo/avatar")
    l.a.f_2<Response> uploadAvatar(@s.b0.q_2("avatar\"; filename=\"image.png\"") f0 avatar);

    /**
     * The setting comes back as a raw String that callers parse themselves.
     */
    @s.b0.f_2("/api/server/setting/{code}")
    l.a.f_2<Response<String>> getServerSetting(@s.b0.s_2("code") String code, @s.b0.i_2("Cache-Control") String cc);

    /**
     * The Cache-Control value comes first here, not last as in most calls; wire names, not order,
     * decide placement.
     */
    @s.b0.f_2("/api/top/menu/list")
    l.a.f_2<Response<List<TopMenu>>> getTopMenuList(@s.b0.i_2("Cache-Control") String cacheControl, @s.b0.t_2("local-android-uid") long uid);

    /**
     * The Cache-Control value is first and the {id} path value second.
     */
    @s.b0.f_2("/api/top/menu/detail/{id}")
    l.a.f_2<Response<List<ContentBean>>> getTopMenuDetail(@s.b0.i_2("Cache-Control") String cacheControl, @s.b0.s_2("id") long id, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 用户登录
     *
     * @return 用户信息
     */
    @s.b0.o_2("/api/login/connectPhoneV2")
    l.a.f_2<Response<UserProfile>> connectPhone(
            @s.b0.t_2("phoneNo") String phone,
            @s.b0.t_2("verifyCode") String verifyCode
    );

    /**
     * 用户登录
     *
     * @return 用户信息
     */
    @s.b0.o_2("/api/login/loginByPhone")
    l.a.f_2<Response<UserProfile>> loginByPhone(@s.b0.t_2("phoneNo") String phone, @s.b0.t_2("verifyCode") String verifyCode);

    /**
     * 用户微信登录
     *
     * @return 用户信息
     */
    @s.b0.o_2("/api/login/loginByWeChatCode")
    l.a.f_2<Response<UserProfile>> loginByWeChat(@s.b0.t_2("code") String code);
    /**
     * 闪验登录
     *
     * @return 用户信息
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/fast/phone/login")
    l.a.f_2<Response<UserProfile>> loginByFastPhone(@s.b0.a f0 requestBody);

    /**
     * 发送验证码
     */
    @s.b0.o_2("/api/sms/sendVerifyCode/{phoneNo}")
    l.a.f_2<Response> sendVerifyCode(@s.b0.s_2("phoneNo") String phone, @s.b0.a f0 jsonRequestBody);

    /**
     * 获取分析报告
     */
    @s.b0.f_2("/api/member/report/weekly")
    l.a.f_2<Response<ReportResp>> getWeeklyReport(@s.b0.i_2("Cache-Control") String cc, @s.b0.t_2("local-android-uid") long uid);


    /**
     * 获取分析总览
     */
    @s.b0.f_2("/api/member/report/latest")
    l.a.f_2<Response<Dashboard>> getLatestReport();

    /**
     * 获取分享文章
     */
    @s.b0.f_2("/api/asset/media/share/{id}/url")
    l.a.f_2<Response<Share>> getMediaShareUrl(@s.b0.s_2("id") long id);

    /**
     * The device token is placed directly into the path.
     */
    @s.b0.f_2("/api/uPush/bindDeviceToken/{deviceToken}")
    l.a.f_2<Response> bindDeviceToken(@s.b0.s_2("deviceToken") String deviceToken);

    /**
     * The type argument becomes a path segment.
     */
    @s.b0.f_2("/api/uPush/pushLogout/{type}")
    l.a.f_2<Response> logoutPush(@s.b0.s_2("type") String type);

    /**
     * Takes a body and returns an untyped Response.
     */
    @s.b0.o_2("/api/uPush/pushMsg")
    l.a.f_2<Response> pushMessage(@s.b0.a f0 requestBody);

    /**
     * Returns a Long in the response.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/device/user/log")
    l.a.f_2<Response<Long>> uploadDeviceLog(@s.b0.a f0 requestBody);


    /**
     * 获取设备会员信息
     *
     * @return DeviceVipInfo
     */
    @s.b0.o_2("/api/device/deviceVipInfo")
    l.a.f_2<Response<DeviceVipInfo>> getDeviceVipInfo();

    /**
     * 获取免费卡
     */
    @s.b0.o_2("/api/device/freeCard/{cardId}")
    l.a.f_2<Response> claimFreeCard(@s.b0.s_2("cardId") long cardId);

    /**
     * 创建支付宝订单
     */
    @s.b0.o_2("/api/payNew/order/ALI_PAY/{cardId}")
    l.a.f_2<Response<AliPayBean>> createAliPayOrder(@s.b0.s_2("cardId") long cardId);

    /**
     * 微信预支付
     */
    @s.b0.o_2("/api/wechat/pay/prepay/{cardId}")
    l.a.f_2<Response<WxPayBean>> prepayWeChat(@s.b0.s_2("cardId") long cardId);

    /**
     * 是否允许解锁
     */
    @s.b0.o_2("/api/unlockMedia/isAllow/{mediaId}")
    l.a.f_2<Response<Boolean>> isUnlockAllowed(@s.b0.s_2("mediaId") long mediaId);

    /**
     * 解锁内容
     */
    @s.b0.o_2("/api/unlockMedia/media/{mediaId}")
    l.a.f_2<Response> unlockMedia(@s.b0.s_2("mediaId") long mediaId);

    /**
     * test99 is a fixed path segment, not a parameter.
     */
    @s.b0.f_2("/api/member/ship/card/detail/test99")
    l.a.f_2<Response<VipDetail.Card>> getTestVipCardDetail();

    /**
     * 获取播单信息
     */
    @s.b0.f_2("/api/playlist/list")
    l.a.f_2<Response<List<PlaylistContent>>> getPlaylists();

    /**
     * 获取最新播单内容
     */
    @s.b0.f_2("/api/playlist/latest")
    l.a.f_2<Response<List<VoiceContent>>> getLatestPlaylist();

    /**
     * 删除播单
     */
    @s.b0.o_2("/api/playlist/{id}/delete")
    l.a.f_2<Response<Boolean>> deletePlaylist(@s.b0.s_2("id") long id);

    /**
     * 向播单添加
     */
    @s.b0.o_2("/api/playlist/addMedia")
    l.a.f_2<Response<PlaylistContent>> addMediaToPlaylist(@s.b0.a f0 requestBody);

    /**
     * 从播单移除
     */
    @s.b0.o_2("/api/playlist/removeMedia")
    l.a.f_2<Response<PlaylistContent>> removeMediaFromPlaylist(@s.b0.a f0 requestBody);

    /**
     * 获取播单详情
     */
    @s.b0.f_2("/api/playlist/{id}")
    l.a.f_2<Response<PlaylistDetail>> getPlaylistDetail(@s.b0.s_2("id") long id);

    /**
     * 创建播单
     */
    @s.b0.o_2("/api/playlist/create")
    l.a.f_2<Response<PlaylistContent>> createPlaylist(@s.b0.a f0 requestBody);

    /**
     * 修改播单
     */
    @s.b0.o_2("/api/playlist/update")
    l.a.f_2<Response<PlaylistContent>> updatePlaylist(@s.b0.a f0 requestBody);

    /**
     * 判断是否在播单中
     */
    @s.b0.f_2("/api/playlist/exists/{mediaId}")
    l.a.f_2<Response<Boolean>> isInPlaylist(@s.b0.s_2("mediaId") long mediaId);

    /**
     * 弹框推荐
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/forecast")
    l.a.f_2<Response<List<ContentBean>>> getForecast(@s.b0.i_2("Cache-Control") String cacheControl, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 关键词搜索
     */
    @s.b0.o_2("/api/search")
    l.a.f_2<Response<SearchResp>> search(@s.b0.a f0 requestBody);

    /**
     * The Java parameter index is sent under the name "refreshCount". Renaming the Java parameter
     * leaves the server-side name alone; changing the annotation string changes what the server
     * receives.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/recommend")
    l.a.f_2<Response<List<ContentBean>>> getRecommendedContent(
            @s.b0.i_2("Cache-Control") String cc,
            @s.b0.t_2("storyFirst") boolean storyFirst,
            @s.b0.t_2("firstType") String firstType,
            @s.b0.t_2("randByDay") boolean randByDay,
            @s.b0.t_2("mostLikeInBanner") boolean mostLikeInBanner,
            @s.b0.t_2("muteMostLike") boolean muteMostLike,
            @s.b0.t_2("refreshCount") int index,
            @s.b0.t_2("autoMostLike") boolean autoMostLike,
            @s.b0.t_2("manual") boolean manual,
            @s.b0.t_2("ignoreTime") boolean ignoreTime,
            @s.b0.t_2("local-android-uid") long uid
    );

    /**
     * Takes only a Cache-Control value and the uid.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/manual/recommend")
    l.a.f_2<Response<List<ContentBean>>> getManualRecommend(@s.b0.i_2("Cache-Control") String cc, @s.b0.t_2("local-android-uid") long uid);


    /**
     * 获取最新内容
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/newestAb")
    l.a.f_2<Response<List<ContentBean>>> getNewestAb(@s.b0.i_2("Cache-Control") String cc, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 获取最新内容
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/newestAb")
    l.a.f_2<Response<List<ContentBean>>> getNewestAbByCode(@s.b0.t_2("code") String code, @s.b0.i_2("Cache-Control") String cc, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 获取弹窗
     */
    @s.b0.o_2("/api/advertisement/popup")
    l.a.f_2<Response<ActivityAdBean>> getPopupAd(@s.b0.i_2("Cache-Control") String cc);

    /**
     * 获取广告详情
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/advertisement/detail")
    l.a.f_2<Response<VipAdBean>> getVipAd(@s.b0.a f0 requestBody, @s.b0.t_2("local-android-uid") long uid);

    /**
     * Takes no arguments and returns a list of SceneSimple.
     */
    @s.b0.f_2("/api/newScenes/scenesDetail/v1")
    l.a.f_2<Response<List<SceneSimple>>> getScenesDetail();

    /**
     * Differs from getFreeCardActivityAlt only by the trailing true path segment.
     */
    @s.b0.f_2("/api/activity/activityDetail/FREE_CARD/true")
    l.a.f_2<Response<Activity>> getFreeCardActivity();

    /**
     * Same as getFreeCardActivity but with false as the last path segment.
     */
    @s.b0.f_2("/api/activity/activityDetail/FREE_CARD/false")
    l.a.f_2<Response<Activity>> getFreeCardActivityAlt();

    /**
     * No code is sent; getHotWordDetailAb below takes one in the path.
     */
    @s.b0.f_2("/api/hotWord/detail")
    l.a.f_2<Response<List<HotWord>>> getHotWords();

    /**
     * code is placed in the path.
     */
    @s.b0.f_2("/api/hotWord/detailAb/{code}")
    l.a.f_2<Response<List<HotWord>>> getHotWordDetailAb(@s.b0.s_2("code") String code);

    /**
     * Only a Cache-Control value and the uid are passed.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/banner/abTest/forYouPageBanner1")
    l.a.f_2<Response<List<AdBean>>> getForYouBanners(
        @s.b0.i_2("Cache-Control") String cacheControl,
        @s.b0.t_2("local-android-uid") long uid
    );


    /**
     * 上报打卡
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/clockIn/report")
    l.a.f_2<Response> reportClockIn(@s.b0.a f0 requestBody);


    /**
     * 获取当日是否clockIn
     */
    @s.b0.f_2("/api/clockIn/isClockIn")
    l.a.f_2<Response<Boolean>> isClockedIn();


    /**
     * 获取详细列表
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/clockIn/detail")
    l.a.f_2<Response<List<Mood>>> getClockInDetail(@s.b0.a f0 requestBody);

    /**
     * 上报打卡内容
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/clockIn/reportClockInContent")
    l.a.f_2<Response> reportClockInContent(@s.b0.a f0 requestBody);

    /**
     * 删除打卡
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/clockIn/deleteClockIn")
    l.a.f_2<Response> deleteClockIn(@s.b0.a f0 requestBody);

    /**
     * Same path as getQuickEasyTipWithCache; this form sends no Cache-Control value.
     */
    @s.b0.f_2("/api/asset/quick_easy/{id}/tip")
    l.a.f_2<Response<TipsBean>> getQuickEasyTip(@s.b0.s_2("id") long id, @s.b0.t_2("local-android-uid") long uid);

    /**
     * Same path as getQuickEasyTip, plus a caller-chosen Cache-Control value.
     */
    @s.b0.f_2("/api/asset/quick_easy/{id}/tip")
    l.a.f_2<Response<TipsBean>> getQuickEasyTipWithCache(@s.b0.s_2("id") long id, @s.b0.i_2("Cache-Control") String cc, @s.b0.t_2("local-android-uid") long uid);

    /**
     * Full content for the same {id} whose tip the two calls above fetch.
     */
    @s.b0.f_2("/api/asset/quick_easy/{id}")
    l.a.f_2<Response<QuickEasyContent>> getQuickEasyContent(@s.b0.s_2("id") long id, @s.b0.i_2("Cache-Control") String cc, @s.b0.t_2("local-android-uid") long uid);

    /**
     * code is sent by name, not in the path.
     */
    @s.b0.f_2("/api/member/ship/card/detail/android/abTest")
    l.a.f_2<Response<VipDetail>> getVipDetailAbTest(@s.b0.t_2("code") String code);

    /**
     * Same VipDetail response as the abTest call, with no arguments.
     */
    @s.b0.f_2("/api/shipCardNew/detail")
    l.a.f_2<Response<VipDetail>> getVipDetail();

    /**
     * The uid is the only argument.
     */
    @s.b0.f_2("/api/exchangeCodeVip/list")
    l.a.f_2<Response<List<GiftCodeBean>>> getGiftCodeList(@s.b0.t_2("local-android-uid") long uid);

    /**
     * The exchange code goes into the path.
     */
    @s.b0.o_2("/api/exchangeCode/exchange/{code}")
    l.a.f_2<Response<Activation>> exchangeCode(@s.b0.s_2("code") String code);

    /**
     * Returns a Boolean.
     */
    @s.b0.f_2("/api/lottery/isShareLottery")
    l.a.f_2<Response<Boolean>> isShareLottery();

    /**
     * Returns an Integer, not a Boolean.
     */
    @s.b0.o_2("/api/lottery/shareLottery")
    l.a.f_2<Response<Integer>> shareLottery();

    /**
     * Returns a list; the detail call below returns one Award per code.
     */
    @s.b0.f_2("/api/member/award/list")
    l.a.f_2<Response<List<Award>>> getAwardList();

    /**
     * code is placed in the path.
     */
    @s.b0.f_2("/api/member/award/detail/{code}")
    l.a.f_2<Response<Award>> getAwardDetail(@s.b0.s_2("code") String code);


    /**
     * Returns a single Award for the code in the path.
     */
    @s.b0.f_2("/api/member/award/tryClaim/{code}")
    l.a.f_2<Response<Award>> tryClaimAward(@s.b0.s_2("code") String code);


    /**
     * Takes no code and returns a list of Award.
     */
    @s.b0.f_2("/api/member/award/tryAward")
    l.a.f_2<Response<List<Award>>> tryAward();

    /**
     * Returns a Boolean and takes the uid.
     */
    @s.b0.f_2("/api/birthdayAward/info")
    l.a.f_2<Response<Boolean>> getBirthdayAwardInfo(@s.b0.t_2("local-android-uid") long uid);

    /**
     * Takes no arguments and returns a Boolean.
     */
    @s.b0.f_2("/api/birthdayAward/callBack")
    l.a.f_2<Response<Boolean>> callBackBirthdayAward();

    /**
     * Returns a single VoiceContent for the body given.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/asset/media/recommend")
    l.a.f_2<Response<VoiceContent>> getRecommendedMedia(@s.b0.a f0 body);

    /**
     * The Java parameter mid fills the {id} placeholder.
     */
    @s.b0.f_2("/api/shareMedal/shareMedal/{id}/url")
    l.a.f_2<Response<String>> getShareMedalUrl(@s.b0.s_2("id") long mid);

    /**
     * Takes no arguments.
     */
    @s.b0.f_2("/api/familyRelation/relationDetail")
    l.a.f_2<Response<FamilyVipInfo>> getFamilyRelationDetail();

    /**
     * Both the phone number and the verification code travel as path segments. The Java parameter
     * code fills the {verifyCode} placeholder.
     */
    @s.b0.o_2("/api/familyRelation/bindRelation/{phone}/{verifyCode}")
    l.a.f_2<Response> bindFamilyRelation(@s.b0.s_2("phone") String phone, @s.b0.s_2("verifyCode") String code);

    /**
     * The code goes into the path; the URL comes back as a String.
     */
    @s.b0.f_2("/api/shareExchangeCode/{code}/url")
	l.a.f_2<Response<String>> getShareExchangeCodeUrl(@s.b0.s_2("code") String code);

    /**
     * The URL comes back as a String.
     */
    @s.b0.f_2("/api/shareBirthday/url")
	l.a.f_2<Response<String>> getShareBirthdayUrl();

    /**
     * Fixed FAMILY segment at the end of the path. This is a separate path from sendVerifyCode,
     * which uses /api/sms/sendVerifyCode.
     */
    @s.b0.o_2("/api/sms/newSendVerifyCode/{phone}/FAMILY")
	l.a.f_2<Response> sendFamilyVerifyCode(@s.b0.s_2("phone") String phone, @s.b0.a f0 body);

    /**
     * Takes a body and returns an untyped Response.
     */
    @s.b0.k_2("Content-Type: application/json")
	@s.b0.o_2("/api/member/share/create")
    l.a.f_2<Response> createMemberShare(@s.b0.a f0 body);

    /**
     * Takes no body or parameters.
     */
    @s.b0.o_2("/api/device/user/abTest/create")
    l.a.f_2<Response> createDeviceAbTest();

    /**
     * The tag data is passed in the body.
     */
    @s.b0.o_2("/api/device/user/abTest/tag/create")
    l.a.f_2<Response> createDeviceAbTestTag(@s.b0.a f0 body);

    /**
     * The event type becomes a path segment; nothing else is sent.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/thirdPartyAd/event/{type}")
    l.a.f_2<Response> sendThirdPartyAdEvent(@s.b0.s_2("type") String type);


    /**
     * 获取所有大师信息
     */
    @s.b0.f_2("/api/master/show/list")
    l.a.f_2<Response<List<Master>>> getMasterList(@s.b0.i_2("Cache-Control") String cc, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 获取大师信息
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/master/detail")
    l.a.f_2<Response<Master>> getMasterDetail(@s.b0.a f0 body, @s.b0.i_2("Cache-Control") String cc);

    /**
     * 获取推荐的menu
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("api/menu/tag/list")
    l.a.f_2<Response<Tree>> getMenuTagTree(@s.b0.a f0 body, @s.b0.i_2("Cache-Control") String cc);

    /**
     * 获取月会员推荐
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/advertisement/monthly/vip/{code}")
    l.a.f_2<Response<VipAdBean>> getMonthlyVipAd(@s.b0.s_2("code") String code, @s.b0.t_2("local-android-uid") long uid);


    /**
     * 获取活动广告
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/advertisement/detail/v2")
    l.a.f_2<Response<ActivityAdBean>> getVipAdV2(@s.b0.a f0 body, @s.b0.t_2("local-android-uid") long uid);


    /**
     * Returns Response with no type argument, so callers get no typed payload.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/memberInfo/editMyInfo")
    l.a.f_2<Response> editMyInfo(@s.b0.a f0 requestBody);


    /**
     * Same path, header, body and response type as updateMemberInfoResult below. Both names reach
     * the same server call.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/memberInfo/update")
    l.a.f_2<Response<Boolean>> updateMemberInfo(@s.b0.a f0 requestBody);

    /**
     * Identical in every part to updateMemberInfo above; a change to either should be made to
     * both.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/memberInfo/update")
    l.a.f_2<Response<Boolean>> updateMemberInfoResult(@s.b0.a f0 requestBody);

    /**
     * 获取课程详情
     */
    @s.b0.f_2("/api/member/course/detail/{id}")
    l.a.f_2<Response<CourseContent.CourseDetail>> getCourseDetail(@s.b0.s_2("id") long id);

    /**
     * 获取子课程列表
     */
    @s.b0.f_2("/api/member/course/{id}/subCourses/list")
    l.a.f_2<Response<List<SubCourse>>> getSubCourses(@s.b0.s_2("id") long id);

    /**
     * Evaluation calls are keyed two ways. Detail, init and last-finished take a courseId.
     * Answering and finishing take a testId, so a courseId must not be passed where a testId is
     * expected.
     */
    @s.b0.f_2("/api/member/course/evaluation/{courseId}/detail")
    l.a.f_2<Response<EvaluationContent>> getEvaluationDetail(@s.b0.s_2("courseId") long courseId);

    /**
     * Starts an evaluation from a courseId and returns an EvaluationInit.
     */
    @s.b0.f_2("/api/member/course/evaluation/{courseId}/init")
    l.a.f_2<Response<EvaluationContent.EvaluationInit>> initEvaluation(@s.b0.s_2("courseId") long courseId);

    /**
     * Keyed by testId, not courseId; the answer itself goes in the request body.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/member/course/evaluation/{testId}/question/answer")
    l.a.f_2<Response<Boolean>> answerEvaluationQuestion(@s.b0.s_2("testId") long testId, @s.b0.a f0 requestBody);

    /**
     * Keyed by testId like the answer call. The result type is FinishResult, the same type the
     * last-finished lookup returns by courseId.
     */
    @s.b0.o_2("/api/member/course/evaluation/{testId}/finish")
    l.a.f_2<Response<EvaluationContent.FinishResult>> finishEvaluation(@s.b0.s_2("testId") long testId);

    /**
     * Keyed by courseId and returns the same FinishResult type as finishEvaluation.
     */
    @s.b0.f_2("/api/member/course/evaluation/{courseId}/last/finished")
    l.a.f_2<Response<EvaluationContent.FinishResult>> getLastFinishedEvaluation(@s.b0.s_2("courseId") long courseId);

    /**
     * 获取tag列表
     */
    @s.b0.f_2("/api/tally/list")
    l.a.f_2<Response<List<Tally>>> getTallyList(@s.b0.t_2("mediaId") long mediaId);

    /**
     * 获取tag相关的内容
     */
    @s.b0.f_2("/api/tally/{id}/media/list")
    l.a.f_2<Response<List<ContentBean>>> getTallyMedia(@s.b0.i_2("Cache-Control") String cc, @s.b0.s_2("id") long id, @s.b0.t_2("local-android-uid") long uid);

    /**
     * 获取收藏列表
     */
    @s.b0.o_2("/api/favorite/albumList")
    l.a.f_2<Response<Page<AlbumContent>>> getFavoriteAlbums(@s.b0.t_2("page") long page, @s.b0.t_2("perPage") int perPage);

    /**
     * Takes no arguments.
     */
    @s.b0.f_2("/api/fallAsleepReminder/detail")
    l.a.f_2<Response<Reminder>> getFallAsleepReminderDetail();

    /**
     * Returns the same Reminder type as the detail call.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/fallAsleepReminder/report")
    l.a.f_2<Response<Reminder>> reportFallAsleep(@s.b0.a f0 requestBody);

    /**
     * Returns a ReminderDialogBean.
     */
    @s.b0.f_2("/api/fallAsleepReminder/imgDetail")
    l.a.f_2<Response<ReminderDialogBean>> getFallAsleepImageDetail();

    /**
     * The event type becomes a path segment.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/tikTok/v2/sendEvent/{type}")
	l.a.f_2<Response> sendTikTokEvent(@s.b0.s_2("type") String type);

    /**
     * menuId is a String here, not a long.
     */
    @s.b0.o_2("/api/questionnaire/submit/{menuId}")
	l.a.f_2<Response> submitQuestionnaire(@s.b0.s_2("menuId") String menuId);

    /**
     * The image comes back as a String.
     */
    @s.b0.f_2("/api/device/fission/popImg")
	l.a.f_2<Response<String>> getFissionPopImage(@s.b0.i_2("Cache-Control") String cc);

    /**
     * Returns a single Contract.
     */
    @s.b0.f_2("/api/wechat/pay/contract/detail")
    l.a.f_2<Response<Contract>> getContractDetail();

    /**
     * The contract id goes into the path; a Boolean comes back.
     */
    @s.b0.f_2("/api/wechat/pay/contract/{id}/delete")
    l.a.f_2<Response<Boolean>> deleteContract(@s.b0.s_2("id") long id);

    /**
     * The FREE_PAY path segment is fixed. The ALI_PAY order above uses the same {cardId} shape.
     */
    @s.b0.o_2("/api/payNew/order/FREE_PAY/{cardId}")
    l.a.f_2<Response> createFreePayOrder(@s.b0.s_2("cardId") long cardId);

    /**
     * type becomes a path segment; isRewardVipShown uses the same placeholder.
     */
    @s.b0.o_2("/api/rewardVip/receive/{type}")
    l.a.f_2<Response> receiveRewardVip(@s.b0.s_2("type") String type);

    /**
     * Takes the same type path value as receiveRewardVip and returns a Boolean.
     */
    @s.b0.f_2("/api/rewardVip/isShow/{type}")
    l.a.f_2<Response<Boolean>> isRewardVipShown(@s.b0.s_2("type") String type);

    /**
     * Sends a body and reads back the same List of SceneSimple type as getScenesDetail.
     */
    @s.b0.o_2("/api/newScenes/receiveReward")
    l.a.f_2<Response<List<SceneSimple>>> receiveSceneReward(@s.b0.a f0 body);

    /**
     * The flowId placeholder is a long, matching the ids used by the flow calls.
     */
    @s.b0.f_2("/api/newScenes/scenesReward/{flowId}")
    l.a.f_2<Response<List<SceneSimple>>> getSceneReward(@s.b0.s_2("flowId") long flowId);

    /**
     * Takes no body or parameters.
     */
    @s.b0.f_2("/api/device/user/upsert")
    @s.b0.k_2("Content-Type: application/json")
    l.a.f_2<Response> upsertDeviceUser();

    /**
     * The questionnaire data is passed in the body.
     */
    @s.b0.k_2("Content-Type: application/json")
    @s.b0.o_2("/api/device/user/questionnaire/create")
    l.a.f_2<Response> createQuestionnaire(@s.b0.a f0 requestBody);

}
