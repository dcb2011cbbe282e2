/*
 * Backs the home screen: each loader fetches one section (banners, story and latest feeds, VIP and
 * activity ads, top menus, masters, recent plays, the For You node list, navigation nodes) and
 * publishes it to its own LiveData for the screen to observe. refreshHome is the main entry point,
 * and onTreeChanged and onVipStateChanged re-run it. RestrictManager flags, read at call time,
 * choose which endpoint is called and how each response is trimmed. Local database reads run on
 * the io scheduler and are observed on the main thread before any value is set. The For You
 * response is handed to NodeListConsumer, which filters it and writes nodes2.
 */
package app.holder;

import android.content.Context;
import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ActivityAdBean;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Master;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.TopMenu;
import cn.seltador.ease.domain.model.Tree;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AppDatabase;

import androidx.lifecycle.MutableLiveData;

import app.core.TreeViewModel;
import app.network.ApiClient;
import app.network.ErrorMapper.ApiException;
import app.state.ActiveRecordManager;
import app.state.AmbianceSettingsStore;
import app.state.AppPrefs;
import app.state.RestrictManager;
import app.state.TreeRepository;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

public class HomeViewModel extends TreeViewModel {
    public float scrollOffset;

    /**
     * Holds the For You section list that NodeListConsumer publishes after filtering; getNodes
     * returns it, while the navigation list that buildSortedNodes writes is the inherited nodes
     * field, returned by getNavNodes.
     */
    public MutableLiveData<List<NodeBean>> nodes2 = new MutableLiveData<>();

    public MutableLiveData<AdBean> bannerAd = new MutableLiveData<>();
    /**
     * Can be written by loadBannersAndContents' ad request (through fetchAlbumContents), by its
     * content request and by refreshStoryFeed when banner recommendation is on; the response
     * handled last decides the value.
     */
    public MutableLiveData<List<AdBean>> banners = new MutableLiveData<>();
    public MutableLiveData<List<ContentBean>> latestContents = new MutableLiveData<>();
    public MutableLiveData<List<ContentBean>> storyContents = new MutableLiveData<>();

    public MutableLiveData<List<ContentBean>> recentContents = new MutableLiveData<>();
    public MutableLiveData<List<Master>> masters = new MutableLiveData<>();
    /**
     * Carries Success(0) from NodeListConsumer or an Error holding a string resource id from
     * loadForYouList's error handler, so the screen can show the outcome of the For You load.
     */
    public MutableLiveData<Result<Integer>> loadResult = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();
    /**
     * Starts empty and is filled asynchronously by loadAutoPlayState, so readers should go through
     * isAutoPlay, which treats the empty state as false.
     */
    public final MutableLiveData<Boolean> autoPlay = new MutableLiveData<>();
    public MutableLiveData<String> giftActivityImg = new MutableLiveData<>();

    public MutableLiveData<List<TopMenu>> topMenus = new MutableLiveData<>();
    public MutableLiveData<VipAdBean> vipBanner = new MutableLiveData<>();
    public MutableLiveData<VipAdBean> monthPopAd = new MutableLiveData<>();
    public MutableLiveData<ActivityAdBean> activityAd = new MutableLiveData<>();


    public HomeViewModel() {
        super();
        // The stored preference is read on the io scheduler, so autoPlay is still unset when the
        // constructor returns; the setValue(null) calls below give each section an explicit null
        // value that observers receive when they attach.
        loadAutoPlayState();
        bannerAd.setValue(null);
        banners.setValue(null);
        latestContents.setValue(null);
        storyContents.setValue(null);
        recentContents.setValue(null);
        activityAd.setValue(null);
        topMenus.setValue(null);
        masters.setValue(null);
    }

    public MutableLiveData<List<ContentBean>> getStoryContents() {
        return storyContents;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public MutableLiveData<String> getGiftActivityImg() {
        return giftActivityImg;
    }

    public MutableLiveData<List<NodeBean>> getNodes() {
        return nodes2;
    }

    public MutableLiveData<AdBean> getBannerAd() {
        return bannerAd;
    }

    public MutableLiveData<List<AdBean>> getBanners() {
        return banners;
    }

    // 获取顶部菜单
    public MutableLiveData<List<TopMenu>> getTopMenus() {
        return topMenus;
    }

    // 获取大师列表
    public MutableLiveData<List<Master>> getMasters() {
        return masters;
    }

    // 获取VIP Banner
    public MutableLiveData<VipAdBean> getVipBanner() {
        return vipBanner;
    }

    /**
     * Returns false until loadAutoPlayState has delivered the stored value or setAutoPlay has been
     * called.
     */
    public boolean isAutoPlay() {
        return Optional.ofNullable(autoPlay.getValue()).orElse(false);
    }

    /**
     * 加载自动滚轮状态
     */
    public void loadAutoPlayState() {
        // The preference read runs on the io scheduler and the result is observed on the main
        // thread, because setValue may only be called there.
        Single.<Boolean>create(emitter -> {
                    boolean isScrolled = AppPrefs.getInstance().isHomeAutoScrolled();
                    emitter.onSuccess(isScrolled);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(autoPlay::setValue);
    }

    public void fetchGiftActivityImg() {
        // Once share gifts have been recorded no request is made; updateGiftActivityImg checks
        // this count again when the delayed response arrives.
        if (RestrictManager.getInstance().getShareGiftTimes() > 0) return;
        // The request starts 1.5 seconds after subscription, and errors go to an empty consumer,
        // so a failure leaves giftActivityImg unchanged.
        ApiClient.getInstance(1).fetchSetting("homeGiftActivityImg")
                .delaySubscription(1500, TimeUnit.MILLISECONDS)
                .subscribe(
                    response -> updateGiftActivityImg(response),
                    io.reactivex.internal.functions.Functions.emptyConsumer()
                );
    }

    public void refreshStoryFeed() {
        // The refresh is recorded before the log line and the request, so both the logged count
        // and the count passed to fetchContents already include this refresh.
        RestrictManager.getInstance().recordRefresh();
        SendLogWorker.sendLog("refreshStatus", "count=" + RestrictManager.getInstance().getRefreshTimes());
        // Unlike the same request in loadBannersAndContents, the third argument here depends only
        // on record-based recommendation plus enough local records, and the random-or-banner flag
        // is not consulted.
        ApiClient.getInstance(1)
                .fetchContents(
                        RestrictManager.getInstance().isStoryFirstEnabled(),
                        "STORY",
                        RestrictManager.getInstance().isRecordBasedRecommend() && ActiveRecordManager.getInstance().hasEnoughRecordsForMode(),
                        RestrictManager.getInstance().isBannerRecommend(),
                        RestrictManager.getInstance().isMuteMostLike(),
                        (int) RestrictManager.getInstance().getRefreshTimes(),
                        RestrictManager.getInstance().isAutoMostLike(),
                        RestrictManager.getInstance().isFeedVariant(),
                        RestrictManager.getInstance().isIgnoreTime()
                )
                .subscribe(response -> {
                    if (response.isSuccess() && response.data != null && !response.data.isEmpty()) {
                        if (RestrictManager.getInstance().isBannerRecommend()) {
                            // With banner recommendation on, the first item becomes a banner if
                            // its image is non-empty. Example: 10 items with an image on the first
                            // gives banners [that ad] and stories items 1 to 9; with no image,
                            // banners is set to an empty list and all 10 items stay in the feed.
                            List<AdBean> adBeans = response.data.stream().limit(1)
                                    .map(it -> AdBean.fromContentBean(it, "forYouPageBanner1"))
                                    .filter(it -> !TextUtils.isEmpty(it.img))
                                    .collect(Collectors.toList());
                            this.banners.setValue(adBeans);
                            this.storyContents.setValue(response.data.subList(adBeans.isEmpty() ? 0 : 1, response.data.size()));
                        } else {
                            this.storyContents.setValue(response.data);
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    // 设置自动滚轮状态
    public void setAutoPlay(boolean autoPlay) {
        // The LiveData changes at once; the preference write runs separately on the io scheduler.
        this.autoPlay.setValue(autoPlay);

        Single.create(emitter -> AppPrefs.getInstance().setHomeAutoScrolled(autoPlay))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void setLoading(boolean loading) {
        this.loading.setValue(loading);
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        // A VIP change reloads every home section through refresh.
        refresh();
    }

    @Override
    public void onTreeChanged(Tree tree) {
        super.onTreeChanged(tree);
        // The sections reload first, then the navigation list is rebuilt from the tree that
        // super.onTreeChanged has been handed.
        refresh();
        buildSortedNodes();
    }

    private void updateGiftActivityImg(Response<String> adResponse) throws Exception {
        // A blank value and the literal text "null" are both treated as having no image.
        if (adResponse.isSuccess() && !TextUtils.isEmpty(adResponse.data) && !"null".equals(adResponse.data)) {
            // Share-gift times are checked again because they may have changed during the 1.5
            // second delay in fetchGiftActivityImg.
            if (RestrictManager.getInstance().isGiftActivityEnabled() && RestrictManager.getInstance().getShareGiftTimes() == 0) {
                giftActivityImg.setValue(adResponse.data);
            }
        }
    }

    public List<ContentBean> loadRecentContents() {
        // Returns null, and so no list, when either database query returns null;
        // emitRecentContents turns that null into an empty list.
        List<Long> traceIds = AppDatabase.getInstance().playTraceDao().recent(3000);
        if (traceIds == null) {
            return null;
        }
        // Only positive ids are looked up, but traceIds keeps every id because it defines the
        // display order used below.
        Long[] originalIds = traceIds.stream()
                .filter(it -> it > 0)
                .toArray(Long[]::new);
        List<VoiceContent> voiceContents = AppDatabase.getInstance().voiceContentDao().findByIds(originalIds);
        if (voiceContents == null) {
            return null;
        }
        // findByIds may return rows in any order, so they are sorted by each id's position in
        // traceIds. Example: traceIds [7, 3, 9] with rows returned as 3, 7, 9 gives 7, 3, 9. At
        // most 21 items are kept, after sorting.
        return voiceContents.stream()
                .sorted((first, second) -> compareVoiceContentsByList(traceIds, first, second))
                .map(ContentBean::new)
                .limit(21)
                .collect(Collectors.toList());
    }

    public List<Master> loadRecentMasters() {
        List<Long> traceIds = AppDatabase.getInstance().playTraceDao().recent(3000);
        if (traceIds == null) {
            return null;
        }
        Long[] originalIds = traceIds.stream()
                .filter(it -> it > 0)
                .toArray(Long[]::new);
        List<VoiceContent> contents = AppDatabase.getInstance().voiceContentDao().findByIds(originalIds);
        if (contents == null) {
            return null;
        }
        // Orders contents by play trace the same way as loadRecentContents, then drops contents
        // without a master and duplicate masters (using Master's equals), keeping the first 20
        // masters in that order.
        return contents.stream()
                .sorted((first, second) -> compareVoiceContentsByOrder(traceIds, first, second))
                .filter(Objects::nonNull)
                .filter(it -> it.master != null)
                .map(it -> it.master)
                .distinct()
                .limit(20)
                .collect(Collectors.toList());
    }

    // 加载tab、快捷入口和推荐列表
    public void refresh() {
        refreshHome(false);
    }

    /**
     * 加载首页所有数据
     *
     * @param fromRemote 为 true 时延迟 2 秒再加载推荐列表
     */
    public void refreshHome(boolean fromRemote) {
        // Both log calls run before any request starts.
        RestrictManager.getInstance().logRestrictStatus();
        AmbianceSettingsStore.getInstance().logSceneFresh();

        // Banners, VIP ads and recent lists are requested even when no tree is loaded; only the
        // For You list needs the tree.
        loadBannersAndContents();
        loadVipBanners();
        loadRecentLists();

        if (!TreeRepository.getInstance().hasTree()) {
            return;
        }
        // When fromRemote is true, the For You request is started two seconds after this call.
        loadForYouList(fromRemote);
    }

    public void loadBannersAndContents() {
        // Read once here; the new-user value both skips the latest feed and switches the content
        // request to fetchRecommendContents.
        boolean isNew = RestrictManager.getInstance().isNewUser();
        Observable<Response<List<AdBean>>> adObservable;
        // The daily-ease flag chooses the home ad endpoint; otherwise the ads are fetched for the
        // "forYouPageBanner1" position.
        if (RestrictManager.getInstance().isDailyEase()) {
            adObservable = ApiClient.getInstance(1).fetchHomeAds();
        } else {
            adObservable = ApiClient.getInstance(1).fetchAds("forYouPageBanner1");
        }
        adObservable
                .subscribe(listResponse -> {
                    if (listResponse.isSuccess() && listResponse.data != null && !listResponse.data.isEmpty()) {
                        // With newest-on-banner, every returned ad is shown and the latest-content
                        // request below is skipped; otherwise hide-DE leaves banners unchanged and
                        // at most two ads (daily trip) or one ad are kept.
                        if (RestrictManager.getInstance().isNewestOnBanner()) {
                            fetchAlbumContents(listResponse.data, banners);
                        } else {
                            if (RestrictManager.getInstance().isHideDE()) {
                                return;
                            }
                            List<AdBean> takedAdBeans = listResponse.data.stream().limit(RestrictManager.getInstance().isDailyTrip() ? 2L : 1L).collect(Collectors.toList());
                            fetchAlbumContents(takedAdBeans, banners);
                        }
                    }
                }, throwable -> {

                });

        // Latest contents load only for existing users when banners are not showing the newest
        // items; an empty or failed response leaves latestContents unchanged.
        if (!isNew && !RestrictManager.getInstance().isNewestOnBanner()) {
            Observable<Response<List<ContentBean>>> latestObservable;
            if (RestrictManager.getInstance().isNewestCohort()) {
                latestObservable = ApiClient.getInstance(1).fetchContentsByCode("ab.newest.mediaId.v2");
            } else {
                latestObservable = ApiClient.getInstance(1).fetchNewContents();
            }

            latestObservable.subscribe(contentPairResponse -> {
                        if (contentPairResponse.isSuccess() && contentPairResponse.data != null && !contentPairResponse.data.isEmpty()) {
                            latestContents.setValue(contentPairResponse.data);
                        }
                    }, io.reactivex.internal.functions.Functions.emptyConsumer());
        }
        // The activity ad request runs for every user; a failure is printed and leaves activityAd
        // unchanged.
        ApiClient.getInstance(1).fetchActivityAds(ActivityAdBean.DEFAULT_ACTIVITY_CODES)
                .subscribe(activityAd -> updateActivityAd(activityAd), Throwable::printStackTrace);
        Observable<Response<List<ContentBean>>> contentObservable;
        if (isNew) {
            contentObservable = ApiClient.getInstance(1).fetchRecommendContents();
        } else {
            // The third argument is true when random-or-banner recommendation is on, or when
            // record-based recommendation is on and there are enough local records.
            contentObservable = ApiClient.getInstance(1)
                    .fetchContents(
                            RestrictManager.getInstance().isStoryFirstEnabled(),
                            "STORY",
                            RestrictManager.getInstance().isRecommendRandomOrBanner() || (RestrictManager.getInstance().isRecordBasedRecommend() && ActiveRecordManager.getInstance().hasEnoughRecordsForMode()),
                            RestrictManager.getInstance().isBannerRecommend(),
                            RestrictManager.getInstance().isMuteMostLike(),
                            (int) RestrictManager.getInstance().getRefreshTimes(),
                            RestrictManager.getInstance().isAutoMostLike(),
                            RestrictManager.getInstance().isFeedVariant(),
                            RestrictManager.getInstance().isIgnoreTime()
                    );
        }
        contentObservable
                .subscribe(contentPairResponse -> {
                    if (contentPairResponse.isSuccess() && contentPairResponse.data != null && !contentPairResponse.data.isEmpty()) {
                        // Splits the first item into banners the same way refreshStoryFeed does;
                        // an empty or failed response leaves storyContents unchanged.
                        if (RestrictManager.getInstance().isBannerRecommend()) {
                            List<AdBean> adBeans = contentPairResponse.data.stream().limit(1)
                                    .map(it -> AdBean.fromContentBean(it, "forYouPageBanner1"))
                                    .filter(it -> !TextUtils.isEmpty(it.img))
                                    .collect(Collectors.toList());
                            this.banners.setValue(adBeans);
                            this.storyContents.setValue(contentPairResponse.data.subList(adBeans.isEmpty() ? 0 : 1, contentPairResponse.data.size()));
                        } else {
                            this.storyContents.setValue(contentPairResponse.data);
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
        if (RestrictManager.getInstance().isTopMenu()) {
            ApiClient.getInstance(1).fetchTopMenus()
                    .subscribe(this::updateTopMenus, io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        // Remote masters load only when the version check has not passed, while loadRecentLists
        // builds masters from local history only when it has, so in one refresh the two sources
        // never both write masters.
        if (RestrictManager.getInstance().isReaderList() && !RestrictManager.getInstance().isVersionCheckPassed()) {
            ApiClient.getInstance(1).fetchMasters()
                    .subscribe(response -> updateMasters(response), io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    /**
     * 加载首页“For You”列表数据
     *
     * @param fromRemote 为 true 时延迟 2 秒再加载
     */
    public void loadForYouList(boolean fromRemote) {
        // Reads the current tree without waiting; with no tree or no forYou node nothing is
        // requested and loadResult is left unchanged.
        Tree tree = TreeRepository.getInstance().getTreeLive().getValue();
        if (tree == null || tree.forYou == null) {
            return;
        }
        com.socks.library.KLog.d("freshList");
        Observable<Response<List<NodeBean>>> listObservable;
        // The flags are checked in this order and the first one that is on picks the endpoint, so
        // for example with both home music and organize-V5 on, the V6 tag is used.
        if (RestrictManager.getInstance().isHomeMusic()) {
            listObservable = ApiClient.getInstance(1).fetchNodesWithOptions(tree.forYou.tagCode, RestrictManager.getInstance().getOrganizeV6AbTag(), false);
        } else if (RestrictManager.getInstance().isOrganizeV5()) {
            listObservable = ApiClient.getInstance(1).fetchNodesWithOptions(tree.forYou.tagCode, RestrictManager.getInstance().getOrganizeV5AbTag(), false);
        } else if (RestrictManager.getInstance().isUsageScenario()) {
            listObservable = ApiClient.getInstance(1).fetchNodesWithOptions(tree.forYou.tagCode, RestrictManager.getInstance().getOrganizeV4AbTag(), false);
        } else if (RestrictManager.getInstance().isCardAllowed()) {
            listObservable = ApiClient.getInstance(1).fetchFirstNodes(tree.forYou.tagCode);
        } else if (RestrictManager.getInstance().isOrganized()) {
            listObservable = ApiClient.getInstance(1)
                    .fetchNodesByParams(tree.forYou.tagCode, RestrictManager.getInstance().getOrganizeAbTag(), RestrictManager.getInstance().isGrayscaleEnabled(), false);
        } else if (RestrictManager.getInstance().isRecommendForYou()) {
            listObservable = ApiClient.getInstance(1).fetchNodesWithTags(tree.forYou.tagCode, false);
        } else {
            if (RestrictManager.getInstance().isGrayscaleEnabled()) {
                listObservable = ApiClient.getInstance(1).fetchNodesPage(tree.forYou.tagCode, false);
            } else {
                listObservable = ApiClient.getInstance(1).fetchMediaGroup(tree.forYou.tagCode, false);
            }
        }
        // Success goes to NodeListConsumer, which sets loadResult and nodes2; the delay is 2
        // seconds when fromRemote is true and none otherwise.
        listObservable
                .delaySubscription(fromRemote ? 2 : 0, TimeUnit.SECONDS)
                .subscribe(new NodeListConsumer(this), throwable -> {
                    // Only an ApiException that reports itself retryable maps to the
                    // network-interrupted message; every other error maps to the generic load
                    // failure.
                    if (throwable instanceof ApiException) {
                        ApiException apiException = (ApiException) throwable;
                        if (apiException.isRetryable()) {
                            loadResult.setValue(new Result.Error(R.string.network_interrupted));
                            return;
                        }
                    }
                    loadResult.setValue(new Result.Error(R.string.load_failed));
                });
    }

    /**
     * 构建排序后的节点列表，用于导航
     */
    public void buildSortedNodes() {
        // With home navigation off, the list is cleared; a missing tree below instead leaves the
        // previous list in place.
        if (!RestrictManager.getInstance().isHomeNavigation()) {
            nodes.setValue(null);
            return;
        }

        Tree tree = TreeRepository.getInstance().getTreeLive().getValue();
        if (tree == null || tree.forYou == null) {
            return;
        }
        // 合并更多节点
        List<NodeBean> modifiableList = new ArrayList<>(Optional.ofNullable(tree.betterSleep)
                .map(it -> it.subMenus).filter(Objects::nonNull).orElse(new ArrayList<>()));
        // The relax submenus are appended after the betterSleep submenus; a missing node or null
        // submenu list adds nothing.
        modifiableList.addAll(Optional.ofNullable(tree.relax).map(it -> it.subMenus)
                .filter(Objects::nonNull).orElse(new ArrayList<>()));

        List<NodeBean> homeNodes;
        // The focus variant is only possible with the flag off and the music variant only with it
        // on; the relax-page check comes before both.
        final int orFlag = RestrictManager.getInstance().isSkipOnboardOrFlag() ? 1 : 0;
        if (RestrictManager.getInstance().isGroupedHomeNav()) {
            if (RestrictManager.getInstance().isHomeNavSort()) {
                if (RestrictManager.getInstance().isRelaxPage()) {
                    // Each branch keeps only nodes whose tagCode appears in the chosen code list
                    // and orders them by that list. Example: list [a, b] with merged nodes b, x, a
                    // gives a, b; x is dropped.
                    homeNodes = modifiableList.stream().filter(it -> NodeBean.SORTED_CODES_GROUP_EASE.contains(it.tagCode)).sorted(Comparator.comparingInt(it -> NodeBean.SORTED_CODES_GROUP_EASE.indexOf(it.tagCode))).collect(Collectors.toList());
                } else if (orFlag == 0 && RestrictManager.getInstance().isHomeNavFocus()) {
                    homeNodes = modifiableList.stream().filter(it -> NodeBean.SORTED_CODES_GROUP_FOCUS.contains(it.tagCode)).sorted(Comparator.comparingInt(it -> NodeBean.SORTED_CODES_GROUP_FOCUS.indexOf(it.tagCode))).collect(Collectors.toList());
                } else if (orFlag == 1 && RestrictManager.getInstance().isHomeNavMusic()) {
                    homeNodes = modifiableList.stream().filter(it -> NodeBean.SORTED_CODES_GROUP.contains(it.tagCode)).sorted(Comparator.comparingInt(it -> NodeBean.SORTED_CODES_GROUP.indexOf(it.tagCode))).collect(Collectors.toList());
                } else if (RestrictManager.getInstance().isStoryNavFirst() && RestrictManager.getInstance().isHomeNavStory()) {
                    homeNodes = modifiableList.stream().filter(it -> NodeBean.SORTED_CODES_GROUP_STORY_FIRST.contains(it.tagCode)).sorted(Comparator.comparingInt(it -> NodeBean.SORTED_CODES_GROUP_STORY_FIRST.indexOf(it.tagCode))).collect(Collectors.toList());
                } else {
                    homeNodes = modifiableList.stream().filter(it -> NodeBean.SORTED_CODES_GROUP_STORY.contains(it.tagCode)).sorted(Comparator.comparingInt(it -> NodeBean.SORTED_CODES_GROUP_STORY.indexOf(it.tagCode))).collect(Collectors.toList());
                }
            } else {
                homeNodes = modifiableList.stream().filter(it -> NodeBean.SORTED_CODES_GROUP.contains(it.tagCode)).sorted(Comparator.comparingInt(it -> NodeBean.SORTED_CODES_GROUP.indexOf(it.tagCode))).collect(Collectors.toList());
            }
        } else {
            homeNodes = modifiableList.stream().filter(it -> NodeBean.SORTED_CODES.contains(it.tagCode)).sorted(Comparator.comparingInt(it -> NodeBean.SORTED_CODES.indexOf(it.tagCode))).collect(Collectors.toList());
        }
        // Writes the inherited nodes LiveData that getNavNodes returns, not nodes2.
        nodes.setValue(homeNodes);
    }

    private void emitRecentContents(SingleEmitter<List<ContentBean>> emitter) throws Exception {
        // A null result from the database becomes an empty list, so a successful read never
        // publishes null.
        List<ContentBean> recentContents = Optional.ofNullable(loadRecentContents()).orElse(new ArrayList<>());
        emitter.onSuccess(recentContents);
    }

    private void setRecentContents(List<ContentBean> contentBeans) throws Exception {
        recentContents.setValue(contentBeans);
    }

    private void onRecentContentsError(Throwable throwable) throws Exception {
        recentContents.setValue(null);
    }

    private void emitRecentMasters(SingleEmitter<List<Master>> emitter) throws Exception {
        // Same null-to-empty conversion as emitRecentContents, applied to the recent masters list.
        List<Master> recentMasters = Optional.ofNullable(loadRecentMasters()).orElse(new ArrayList<>());
        emitter.onSuccess(recentMasters);
    }

    private void onRecentContentsFailure(Throwable throwable) throws Exception {
        recentContents.setValue(null);
    }

    private void setMasters(List<Master> contentBeans) throws Exception {
        masters.setValue(contentBeans);
    }

    public void loadRecentLists() {
        // Recent contents load only when the base flag is on; a failure publishes null.
        if (RestrictManager.getInstance().isBaseAllowed()) {
            Single.create(this::emitRecentContents)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setRecentContents, this::onRecentContentsFailure);
        }

        // Masters come from local play history here only when the version check passed; an error
        // sets masters to null.
        if (RestrictManager.getInstance().isVersionCheckPassed()) {
            Single.create(this::emitRecentMasters)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::setMasters, throwable -> masters.setValue(null));
        }
    }

    /**
     * 加载VIP Banner数据
     */
    public void loadVipBanners() {
        Observable<Response<VipAdBean>> cardObservable;
        // With a discount, the VIP card decides the ad code: a successful card with data is
        // flagged as a discount and, if isDiscount then reports true, "forYou99Test" is requested;
        // every other outcome requests "forYou".
        if (RestrictManager.getInstance().hasDiscount()) {
            cardObservable = ApiClient.getInstance(1).fetchVipCard()
                    .flatMap(cardResponse -> {
                        if (cardResponse.isSuccess() && cardResponse.data != null) {
                            // 标记为折扣
                            cardResponse.data.discount = true;
                            if (cardResponse.data.isDiscount()) {
                                return ApiClient.getInstance(1).fetchVipAdByCode("forYou99Test");
                            }
                        }
                        return ApiClient.getInstance(1).fetchVipAdByCode("forYou");
                    });
        } else {
            cardObservable = ApiClient.getInstance(1).fetchVipAdByCode("forYou");
        }

        // zipWith pairs the ad response with the banner image setting, and mergeVipAdImage may
        // swap in that image before the subscriber runs.
        cardObservable
                .zipWith(ApiClient.getInstance(1).fetchSetting("androd.ab.banner.vip.home"), HomeViewModel::mergeVipAdImage)
                .subscribe(vipAdBeanResponse -> {
                            if (vipAdBeanResponse.isSuccess()) {
                                // When hiding the VIP button is allowed, vipBanner keeps its
                                // previous value rather than being cleared.
                                if (RestrictManager.getInstance().isHideVipButtonAllowed()) {
                                    return;
                                }
                                vipBanner.setValue(vipAdBeanResponse.data);
                            }
                        },
                        Throwable::printStackTrace);

        // Runs alongside the VIP banner request and does not depend on its result.
        ApiClient.getInstance(1).fetchVipAd("monthPopForYou")
                .subscribe(adResponse -> updateMonthPopAd(adResponse), Throwable::printStackTrace);
    }

    private void updateTopMenus(Response<List<TopMenu>> menusResponse) throws Exception {
        if (menusResponse.isSuccess() && menusResponse.data != null && !menusResponse.data.isEmpty()) {
            topMenus.setValue(menusResponse.data);
        }
    }

    private void updateMasters(Response<List<Master>> response) throws Exception {
        if (response.isSuccess() && response.data != null && !response.data.isEmpty()) {
            masters.setValue(response.data);
        }
    }

    /**
     * Mutates and returns the same ad response: the image is replaced only when promotion VIP is
     * on, the setting request succeeded with a non-empty value and the ad has data.
     */
    public static Response<VipAdBean> mergeVipAdImage(Response<VipAdBean> adResponse,
                                                      Response<String> imageResponse) throws Exception {
        if (RestrictManager.getInstance().isPromotionVip()) {
            if (imageResponse.isSuccess() && !TextUtils.isEmpty(imageResponse.data)) {
                Optional.ofNullable(adResponse.data).ifPresent(it -> it.img = imageResponse.data);
            }
        }
        return adResponse;
    }

    private void updateMonthPopAd(Response<VipAdBean> adResponse) throws Exception {
        // An ad without an image, or a failed response, clears monthPopAd so a popup from an
        // earlier refresh is no longer offered.
        if (adResponse.isSuccess() && adResponse.data != null && !TextUtils.isEmpty(adResponse.data.img)) {
            monthPopAd.setValue(adResponse.data);
        } else {
            monthPopAd.setValue(null);
        }
    }

    private void updateActivityAd(Response<ActivityAdBean> activityAdResponse) throws Exception {
        // A successful response is published even when its data is null, which clears the activity
        // ad.
        if (activityAdResponse.isSuccess()) {
            activityAd.setValue(activityAdResponse.data);
        }
    }

    public MutableLiveData<ActivityAdBean> getActivityAd() {
        return activityAd;
    }

    public MutableLiveData<Result<Integer>> getLoadResult() {
        return loadResult;
    }

    // 获取导航用的节点列表
    public MutableLiveData<List<NodeBean>> getNavNodes() {
        return nodes;
    }

    // 获取最新内容列表
    public MutableLiveData<List<ContentBean>> getLatestContents() {
        return latestContents;
    }

    public void fetchAlbumContents(List<AdBean> targetList, MutableLiveData<List<AdBean>> target) {
        // Publishes the list at once, so banners show before album details arrive; a null list is
        // published as null and nothing is fetched.
        target.setValue(targetList);
        if (targetList == null) return;

        for (AdBean adBean : targetList) {
            // Only album ads trigger a request, one per ad; other ads are shown as they are.
            if (adBean.isAlbum()) {
                ApiClient.getInstance(1)
                        .fetchAlbumCached(adBean.targetId, null)
                        .subscribe(new Consumer<Response<AlbumContent>>() {
                            @Override
                            public void accept(Response<AlbumContent> albumContentResponse) throws Exception {
                                if (albumContentResponse.isSuccess()) {
                                    adBean.albumContent = albumContentResponse.data;
                                    // The same list object is set again after its ad gains
                                    // albumContent, which makes LiveData notify observers once for
                                    // each album that loads.
                                    target.setValue(targetList);
                                }
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                throwable.printStackTrace();
                            }
                        });
            }
        }
    }

    // 获取最近播放内容的 LiveData
    public MutableLiveData<List<ContentBean>> getRecentContents() {
        return recentContents;
    }

    /**
     * 根据指定的小时判断是否处于夜间时段
     *
     * @param hour 当前小时（24小时制）
     */
    public static boolean isNightHour(int hour) {
        // Hours 0 to 4 and 18 to 23 count as night; for example 4 and 18 are night, while 5 and 17
        // are not.
        return hour <= 4 || hour >= 18;
    }

    /**
     * 按 id 在列表中的位置比较两个内容
     */
    public static int compareVoiceContentsByList(List<Long> code, VoiceContent v1,
                                                 VoiceContent v2) {
        // A null content compares as equal to anything and keeps its place.
        if (v1 == null || v2 == null) {
            return 0;
        }
        int index1 = code.indexOf(v1.id);
        int index2 = code.indexOf(v2.id);

        // Orders by position in the list, so an earlier id sorts first. Example: list [7, 3, 9]
        // gives id 7 index 0 and id 9 index 2, so 0 - 2 = -2 puts 7 first; an id missing from the
        // list gets index -1 and sorts ahead of every listed id.
        return index1 - index2;
    }

    /**
     * 按 id 在列表中的位置比较两个内容
     */
    public static int compareVoiceContentsByOrder(List<Long> code, VoiceContent v1,
                                                  VoiceContent v2) {
        if (v1 == null || v2 == null) {
            return 0;
        }
        // Uses the same index difference as compareVoiceContentsByList, with the same handling of
        // null contents.
        int index1 = code.indexOf(v1.id);
        int index2 = code.indexOf(v2.id);

        return index1 - index2;
    }

    public static boolean isNightNow() {
        return isNightHour(Calendar.getInstance().get(Calendar.HOUR_OF_DAY));
    }

    /**
     * 根据当前小时生成问候语
     *
     * @param context Context上下文，用于获取字符串资源
     * @return 问候语字符串
     */
    public static String getGreetingForNow(Context context) {
        // Uses the device's default time zone through Calendar.getInstance().
        int currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        return getGreetingForHour(context, currentHour);
    }

    /**
     * 根据给定的小时生成问候语
     *
     * @param context Context上下文，用于获取字符串资源
     * @return 问候语字符串
     */
    public static String getGreetingForHour(Context context, int hour) {
        // Hours 5 to 8 give morning, 9 to 10 forenoon, 11 to 13 midday, 14 to 17 afternoon, and
        // every other hour (0 to 4 and 18 to 23) gives evening, the same hours isNightHour treats
        // as night.
        if (hour > 4 && hour < 9) {
            return context.getResources().getString(R.string.greeting_morning);
        } else if (hour >= 9 && hour < 11) {
            return context.getResources().getString(R.string.greeting_forenoon);
        } else if (hour >= 11 && hour < 14) {
            return context.getResources().getString(R.string.greeting_midnoon);
        } else if (hour >= 14 && hour < 18) {
            return context.getResources().getString(R.string.greeting_afternoon);
        } else {
            return context.getResources().getString(R.string.greeting_evening);
        }
    }
}
