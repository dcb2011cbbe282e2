/*
 * Loads the recommended media list and vip advertisement for one content id and reports each
 * outcome through loadResult. setContentId stores the first id and reloads, and vip state changes
 * load again. Each load zips the tips request with a vip card request, and ResponseMerger lets
 * applyDiscount adjust the advertisement text before anything is published.
 */
package app.ui.tips;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.TipsBean;
import cn.seltador.ease.domain.model.VipAdBean;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.repository.Result;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.network.ErrorMapper;
import app.state.RestrictManager;

import androidx.lifecycle.MutableLiveData;

import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class TipsViewModel extends VipStateViewModel {
    public MutableLiveData<List<ContentBean>> recommendedMedias = new MutableLiveData<>();
    public MutableLiveData<VipAdBean> advertisement = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> loadResult = new MutableLiveData<>();
    public Long contentId;
    public Disposable loadJob;

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        // Vip changes load without delay and with cache false, whereas reload passes cache true.
        load(false, false);
    }

    public void reload() {
        load(false, true);
    }

    public void load(boolean delay, boolean cache) {
        if (contentId == null) return;
        // While loadJob is set and its isDisposed() is false, a new load is skipped. Reloads and vip
        // changes during that time are dropped, not queued.
        if (loadJob != null && !loadJob.isDisposed()) return;

        // doFinally clears loadJob when the tips request ends, fails or is disposed, reopening the
        // guard above; delay true postpones subscribing by 2 seconds, and zipWith emits only once
        // both the tips and vip card responses have arrived.
        loadJob = ApiClient.getInstance(1).fetchTips(contentId, cache)
                .doFinally(() -> {
                    loadJob = null;
                })
                .delaySubscription(delay ? 2L : 0L, TimeUnit.SECONDS)
                .zipWith(ApiClient.getInstance(1).fetchVipCard(), ResponseMerger.INSTANCE)
                .subscribe(new Consumer<Response<TipsBean>>() {
                    @Override
                    public void accept(Response<TipsBean> response) throws Exception {
                        // loadResult is set for every response before any data is applied, either
                        // Success(0) or the load-tips error.
                        loadResult.setValue(response.isSuccess() ? new Result.Success(0) : new Result.Error(R.string.error_load_tips));
                        if (response.isSuccess() && response.data != null) {
                            recommendedMedias.setValue(response.data.recommendedMedias);
                            // When hiding the vip button is allowed, the advertisement keeps its
                            // previous value.
                            if(RestrictManager.getInstance().isHideVipButtonAllowed()) {
                                return;
                            }
                            advertisement.setValue(response.data.advertisement);
                        }
                    }
                }, t -> {
                    // Only a retryable ApiException gets the retry message; any other error gets
                    // the plain load error.
                    if (t instanceof ErrorMapper.ApiException && ((ErrorMapper.ApiException) t).isRetryable()) {
                        loadResult.setValue(new Result.Error(R.string.error_retry_load_tips));
                    } else {
                        loadResult.setValue(new Result.Error(R.string.error_load_tips));
                    }
                });
    }


    /**
     * The card's discount flag is set to true before isDiscount() is read; when that and
     * hasDiscount() both hold and the tips carry an advertisement, its localText is replaced. The
     * same tips object is returned, mutated.
     */
    public static Response applyDiscount(Response tips, Response card) throws Exception {
        Object cardData = card.data;
        if (cardData != null) {
            ((VipDetail.Card) cardData).discount = true;
            if (((VipDetail.Card) cardData).isDiscount() && RestrictManager.getInstance().hasDiscount()) {
                Object tipsData = tips.data;
                if (tipsData != null && ((TipsBean) tipsData).advertisement != null) {
                    ((TipsBean) tipsData).advertisement.localText = "立即享受3折限时特惠";
                }
            }
        }
        return tips;
    }

    public LiveData<List<ContentBean>> getRecommendedMedias() {
        return recommendedMedias;
    }

    public MutableLiveData<VipAdBean> getAdvertisement() {
        return advertisement;
    }

    /**
     * Only the first non-null id sticks: null leaves contentId unset and the reload returns early,
     * so a later call can still set it.
     */
    public void setContentId(Long contentId) {
        if (this.contentId == null) {
            this.contentId = contentId;
            reload();
        }
    }
}
