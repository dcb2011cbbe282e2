/*
 * Holds one module node in LiveData and loads what it displays: an ad, a VIP ad, a monthly VIP ad,
 * and either its grouped sub-nodes or pages of content cards. setNode must come first, because
 * loadData and loadNextPage read the node without a null check. refresh replaces the first page
 * and loadNextPage appends later pages. The two Disposable fields serve as in-flight markers: a
 * refresh cancels paging, and paging is refused while a refresh runs. loadStateLiveData holding
 * null means more pages may be fetched; any non-null value stops paging until the next refresh
 * resets it.
 */
package app.ui.content;

import android.text.TextUtils;

import app.core.VipStateViewModel;
import app.state.RestrictManager;
import app.state.TipsGate;
import app.network.ApiClient;
import app.network.ErrorMapper.ApiException;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AdBean;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.NodeBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import androidx.lifecycle.MutableLiveData;

import com.socks.library.KLog;

import java.util.Optional;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * 课程模型
 */
public class ContentViewModel extends VipStateViewModel {
    /**
     * Holds the clone stored by setNode. Responses change this same object and set it again so
     * that observers are notified.
     */
    public MutableLiveData<NodeBean> nodeLiveData;
    public final MutableLiveData<String> typeLiveData;
    /**
     * A value of 1 means the first page has not loaded, and loadNextPage then does nothing. A
     * successful refresh sets it to 2, and each appended page adds 1.
     */
    public int currentPage;
    /**
     * Taken when a flat refresh starts and sent again with each next-page request, so all pages of
     * one listing carry the same value.
     */
    public long lastRequestTime;

    public MutableLiveData<AdBean> adLiveData;
    public MutableLiveData<VipAdBean> vipAdLiveData;
    public MutableLiveData<VipAdBean> monthlyVipAdLiveData;
    /**
     * Null allows paging. An Error value is both the "nothing more" signal and the failure signal,
     * and loadNextPage treats any non-null value as a reason to stop.
     */
    public MutableLiveData<Result<Integer>> loadStateLiveData;
    /**
     * Outcome of the last refresh: Success(0), or an Error whose message resource tells a network
     * failure apart from other failures.
     */
    public MutableLiveData<Result<Integer>> refreshStateLiveData;

    /**
     * Non-null and not disposed while a request runs; each chain's doFinally sets its field back
     * to null.
     */
    public Disposable refreshTask;
    public Disposable nextPageTask;

    /**
     * Static, so it is shared by every instance; it is also the threshold used to detect a short
     * last page.
     */
    public static int pageSize = 20;
    public boolean tipsShown;

    public ContentViewModel() {
        monthlyVipAdLiveData = new MutableLiveData<>();
        loadStateLiveData = new MutableLiveData<>();
        refreshStateLiveData = new MutableLiveData<>();
        currentPage = 1;
        tipsShown = false;
        typeLiveData = new MutableLiveData<>();
        this.nodeLiveData = new MutableLiveData<>();
        this.adLiveData = new MutableLiveData<>();
        this.vipAdLiveData = new MutableLiveData<>();
    }

    @Override
    public void onVipStateChanged() {
        // Every VIP state change reloads the whole module, including the ads.
        super.onVipStateChanged();
        refresh();
    }

    /**
     * Combiner for the zip in loadData. When the promotion-VIP flag is on and the setting response
     * holds a non-empty string, that string replaces the VIP ad's img. The VIP ad response is
     * returned in every case, changed or not.
     */
    public static Response attachImage(Response response, Response image) throws Exception {
        if (RestrictManager.getInstance().isPromotionVip()
                && image.isSuccess() && !TextUtils.isEmpty((CharSequence) image.data)) {
            Optional.ofNullable((VipAdBean) response.data).ifPresent(bean -> bean.img = (String) image.data);
        }
        return response;
    }

    /**
     * Guards run in order: refresh in flight, paging in flight, first page not loaded, paging
     * stopped. For example, after a refresh with 20 cards, currentPage is 2 and loadState is null,
     * so page 2 is requested with size 20.
     */
    public synchronized void loadNextPage() {
        if (refreshTask != null && !refreshTask.isDisposed()) {
            KLog.v("is freshing");
            return;
        }
        if (nextPageTask != null && !nextPageTask.isDisposed()) {
            KLog.v("is loading next");
            return;
        }

        if (currentPage == 1) {
            return;
        }

        if (loadStateLiveData.getValue() != null) {
            // Stopped paging stays stopped; the same error is posted again so observers can end
            // their load-more indicator.
            loadStateLiveData.setValue(new Result.Error(R.string.favor_album_load_failed));
            return;
        }
        NodeBean node = nodeLiveData.getValue();
        nextPageTask = ApiClient.getInstance(1).fetchPagedContentFull(node.tagCode, RestrictManager.getInstance().getQueryChannel(),
                RestrictManager.getInstance().getQueryVersion(),
                RestrictManager.getInstance().getQueryGroup(),
                RestrictManager.getInstance().getQueryMode(),
                RestrictManager.getInstance().getQueryScope(),
                false,
                lastRequestTime,
                currentPage,
                pageSize)
                .doFinally(() -> nextPageTask = null)
                .subscribe(cardsResponse -> {
                    // A failed response, an empty page, or a node without a content list all stop
                    // paging until the next refresh.
                    if (!cardsResponse.isSuccess() || cardsResponse.data == null || cardsResponse.data.isEmpty() || nodeLiveData.getValue().contentList == null) {
                        loadStateLiveData.setValue(new Result.Error(R.string.favor_album_load_failed));
                        return;
                    }
                    NodeBean nodeBean = nodeLiveData.getValue();
                    // The page advances before the duplicate check, so a page that holds only
                    // known cards is skipped without being fetched again.
                    increasePage();
                    // Set membership depends on ContentBean's equals and hashCode; if every card
                    // of the new page is already in the list, nothing is appended.
                    if (Optional.ofNullable(nodeBean).map(node1 -> node1.contentList)
                            .map(list -> new HashSet<>(list).containsAll(cardsResponse.data.data))
                            .orElse(false)) {
                        return;
                    }
                    // Appends in place and sets the same node again so that LiveData observers are
                    // notified.
                    nodeBean.contentList.addAll(cardsResponse.data.data);
                    nodeLiveData.setValue(nodeBean);
                }, e -> {
                    e.printStackTrace();
                    // A thrown error also sets loadState, which stops paging.
                    loadStateLiveData.setValue(new Result.Error(R.string.favor_album_load_failed));
                });
    }

    /**
     * 加载模块中课程卡片
     */
    public synchronized void refresh() {
        // Runs loadData with no start delay.
        loadData(false);
    }

    /**
     * With delay true, the main list request starts 2 seconds later; the ad requests are not
     * delayed.
     */
    public synchronized void loadData(boolean delay) {
        // A refresh already running wins, and this call is dropped.
        if (refreshTask != null && !refreshTask.isDisposed()) {
            return;
        }
        if (nextPageTask != null && !nextPageTask.isDisposed()) {
            // Paging is cancelled so its result cannot append to the list that this refresh is
            // about to replace.
            nextPageTask.dispose();
        }
        this.currentPage = 1;
        // Clearing loadState allows paging again once the new first page arrives.
        loadStateLiveData.setValue(null);
        NodeBean node = nodeLiveData.getValue();
        // Ad requests are not stored in refreshTask, so they are neither blocked nor cancelled by
        // the in-flight guard.
        if (!TextUtils.isEmpty(node.advType) && !RestrictManager.getInstance().isAdFree()) {
            ApiClient.getInstance(1).fetchAds(node.advType).subscribe(response -> {
                if (!response.isSuccess() || response.data == null || response.data.isEmpty()) {
                    return;
                }
                // Only the first ad is used. A link ad is posted at once, voice and album ads are
                // posted only after their target details load, and any other kind is ignored.
                AdBean bean = response.data.get(0);
                if (bean.isLink()) {
                    adLiveData.setValue(bean);
                } else if (bean.isVoice()) {
                    ApiClient.getInstance(1).fetchVoiceAlt(bean.targetId, null, null).subscribe(new Consumer<Response<VoiceContent>>() {
                        @Override
                        public void accept(Response<VoiceContent> response) throws Exception {
                            if (response.isSuccess()) {
                                bean.voiceContent = response.data;
                                adLiveData.setValue(bean);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
                } else if (bean.isAlbum()) {
                    ApiClient.getInstance(1).fetchAlbumCached(bean.targetId, null).subscribe(new Consumer<Response<AlbumContent>>() {
                        @Override
                        public void accept(Response<AlbumContent> response) throws Exception {
                            if (response.isSuccess()) {
                                bean.albumContent = response.data;
                                adLiveData.setValue(bean);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                        }
                    });
                }

            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }
        // When a discount is allowed and the node names a discount code, the VIP card is fetched
        // first. Its discount flag is set before isDiscount is checked, and the discount code is
        // used only if that check passes; every other case uses vipAdvType.
        if (!TextUtils.isEmpty(node.vipAdvType)) {
            (RestrictManager.getInstance().canUseVipDiscount() && !TextUtils.isEmpty(node.vipAdvDiscountType)
                    ? ApiClient.getInstance(1).fetchVipCard().flatMap(response -> {
                        if (response.isSuccess()) {
                            if (response.data != null) {
                                response.data.discount = true;
                                if (response.data.isDiscount()) {
                                    return ApiClient.getInstance(1).fetchVipAdByCode(node.vipAdvDiscountType);
                                }
                            }
                        }
                        return ApiClient.getInstance(1).fetchVipAdByCode(node.vipAdvType);
                    })
                    : ApiClient.getInstance(1).fetchVipAdByCode(node.vipAdvType))
                    .zipWith(ApiClient.getInstance(1).fetchSetting("androd.ab.banner.vip.sleep"), ContentViewModel::attachImage)
                    .subscribe(response -> {
                        if (!response.isSuccess()) {
                            return;
                        }
                        VipAdBean vipAdBean = (VipAdBean) response.data;
                        // The ad was fetched but is not posted when the restriction asks to hide
                        // VIP ads.
                        if (RestrictManager.getInstance().shouldHideVipAd()) {
                            return;
                        }
                        vipAdLiveData.setValue(vipAdBean);
                    }, e -> {
                        e.printStackTrace();
                    });
        }

        if (!TextUtils.isEmpty(node.monthlyVipAdvType)) {
            ApiClient.getInstance(1).fetchVipAd(node.monthlyVipAdvType).subscribe(new Consumer<Response<VipAdBean>>() {
                @Override
                public void accept(Response<VipAdBean> avResponse) throws Exception {
                    // Only a monthly ad with an image is posted; otherwise null is posted so
                    // observers can clear that slot.
                    if (avResponse.isSuccess() && avResponse.data != null && !TextUtils.isEmpty(avResponse.data.img)) {
                        VipAdBean bean = avResponse.data;
                        monthlyVipAdLiveData.setValue(bean);
                    } else {
                        monthlyVipAdLiveData.setValue(null);
                    }
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    throwable.printStackTrace();
                }
            });
        }

        // A grouped node loads sub-nodes instead of cards; useNodeGroupApi picks which of the two
        // endpoints is called.
        if (node.groupedTag) {
            refreshTask = (RestrictManager.getInstance().useNodeGroupApi()
                    ? ApiClient.getInstance(1)
                    .fetchNodesByTag(node.tagCode, RestrictManager.getInstance().getNodeGroup(),
                            RestrictManager.getInstance().getQueryChannel(),
                            RestrictManager.getInstance().getQueryVersion(),
                            RestrictManager.getInstance().getQueryGroup(),
                            RestrictManager.getInstance().getQueryScope())
                    : ApiClient.getInstance(1).
                    fetchNodesByGroup(node.tagCode, RestrictManager.getInstance().getQueryChannel(), RestrictManager.getInstance().getQueryVersion(),
                            RestrictManager.getInstance().getQueryGroup(), RestrictManager.getInstance().getQueryMode(), RestrictManager.getInstance().getQueryScope(), false))
                    .doFinally(() -> refreshTask = null)
                    .delaySubscription(delay ? 2 : 0, TimeUnit.SECONDS)
                    .subscribe(nodeResponse -> {
                        if (nodeResponse.isSuccess()) {
                        // The refresh state is posted before the data is checked, so a successful
                        // but empty response still reports success.
                        refreshStateLiveData.setValue(new Result.Success<>(0));
                        if (node.hasTips()) {
                            TipsGate.getInstance().updateTips(true);
                        }
                    } else {
                        refreshStateLiveData.setValue(new Result.Error(R.string.load_failed_generic));
                    }
                        if (!nodeResponse.isSuccess() || nodeResponse.data == null || nodeResponse.data.isEmpty()) {
                            loadStateLiveData.setValue(new Result.Error(R.string.favor_album_load_failed));
                            return;
                        }
                        NodeBean nodeBean = nodeLiveData.getValue();
                        // Sub-nodes replace nodeList. loadState is then set to an Error, which
                        // keeps loadNextPage from ever paging a grouped node.
                        currentPage = 2;
                        nodeBean.nodeList = nodeResponse.data;
                        nodeLiveData.setValue(nodeBean);
                        loadStateLiveData.setValue(new Result.Error(R.string.favor_album_load_failed));
                    }, e -> {
                        // Only a retryable ApiException maps to the network message; any other
                        // throwable maps to the generic one.
                        if (e instanceof ApiException && ((ApiException) e).isRetryable()) {
                            refreshStateLiveData.setValue(new Result.Error(R.string.load_failed_network));
                        } else {
                            refreshStateLiveData.setValue(new Result.Error(R.string.load_failed_generic));
                        }
                    });
        } else {
            // The timestamp is captured before the request and reused by every later loadNextPage
            // call.
            lastRequestTime = System.currentTimeMillis();
            refreshTask = ApiClient.getInstance(1).fetchPagedContentFull(node.tagCode,
                    RestrictManager.getInstance().getQueryChannel(),
                    RestrictManager.getInstance().getQueryVersion(),
                    RestrictManager.getInstance().getQueryGroup(),
                    RestrictManager.getInstance().getQueryMode(),
                    RestrictManager.getInstance().getQueryScope(),
                    false,
                    lastRequestTime,
                    currentPage,
                    pageSize)
                    .doFinally(() -> refreshTask = null)
                    .delaySubscription(delay ? 2 : 0, TimeUnit.SECONDS)
                    .subscribe(cardsResponse -> {
                        if (cardsResponse.isSuccess()) {
                        refreshStateLiveData.setValue(new Result.Success<>(0));
                    } else {
                        refreshStateLiveData.setValue(new Result.Error(R.string.load_failed_generic));
                    }
                        if (!cardsResponse.isSuccess() || cardsResponse.data == null || cardsResponse.data.isEmpty()) {
                            loadStateLiveData.setValue(new Result.Error(R.string.favor_album_load_failed));
                            return;
                        }
                        NodeBean nodeBean = nodeLiveData.getValue();
                        if (cardsResponse.data == null) {
                            loadStateLiveData.setValue(new Result.Error(R.string.favor_album_load_failed));
                            return;
                        }
                        currentPage = 2;
                        // If every card of the new first page is already shown, the current list
                        // is kept as it is, even when it is longer, and loadState stays null.
                        if (Optional.ofNullable(nodeBean).map(node1 -> node1.contentList)
                                .map(list -> new HashSet<>(list).containsAll(cardsResponse.data.data))
                                .orElse(false)) {
                            return;
                        }
                        // The first page replaces the list rather than extending it.
                        nodeBean.contentList = cardsResponse.data.data;
                        nodeLiveData.setValue(nodeBean);
                        // A short page means nothing follows; for example, 12 cards with pageSize
                        // 20 stops paging right away.
                        if (nodeBean.contentList.size() < pageSize) {
                            loadStateLiveData.setValue(new Result.Error(R.string.favor_album_load_failed));
                        }
                    }, e -> {
                        if (e instanceof ApiException && ((ApiException) e).isRetryable()) {
                            refreshStateLiveData.setValue(new Result.Error(R.string.load_failed_network));
                        } else {
                            refreshStateLiveData.setValue(new Result.Error(R.string.load_failed_generic));
                        }
                    });
        }
    }


    public void reloadList() {
        NodeBean node = nodeLiveData.getValue();
        // Does nothing before setNode, so loadData never receives a null node from this path.
        if (node == null) {
            return;
        }
        KLog.d("freshList " + node.tagCode);
        refresh();
    }

    public MutableLiveData<AdBean> getAdLiveData() {
        return adLiveData;
    }

    public MutableLiveData<Result<Integer>> getRefreshStateLiveData() {
        return refreshStateLiveData;
    }

    public MutableLiveData<Result<Integer>> getLoadStateLiveData() {
        return loadStateLiveData;
    }

    public MutableLiveData<NodeBean> getNodeLiveData() {
        return nodeLiveData;
    }

    public MutableLiveData<VipAdBean> getVipAdLiveData() {
        return vipAdLiveData;
    }

    /**
     * Null-safe check: false when there is no node, or when the list is null or empty.
     */
    public boolean hasNodeList() {
        NodeBean nodeBean = nodeLiveData.getValue();
        if (nodeBean == null) {
            return false;
        }
        return nodeBean.nodeList != null && !nodeBean.nodeList.isEmpty();
    }

    public boolean hasContentList() {
        NodeBean node = nodeLiveData.getValue();
        if (node == null) {
            return false;
        }
        return node.contentList != null && !node.contentList.isEmpty();
    }

    /**
     * Synchronized like loadNextPage and loadData, so page changes made through these methods do
     * not overlap.
     */
    public synchronized void increasePage() {
        currentPage++;
    }

    public void setNode(NodeBean node) {
        // Only the first call takes effect; later nodes are ignored for the life of this
        // ViewModel.
        if (nodeLiveData.getValue() == null) {
            try {
                // A clone is stored so that appending pages does not change the caller's node; if
                // cloning is refused, the original object is shared instead.
                nodeLiveData.setValue((NodeBean) node.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                nodeLiveData.setValue(node);
            }
            typeLiveData.setValue(node.type);
            refresh();
        }
    }
}
