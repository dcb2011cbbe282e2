/*
 * Drives the VIP purchase screen: it loads the card list, zips in an optional discount card,
 * filters out hidden free and continuity cards, restores the earlier selection by id and publishes
 * everything through LiveData. Purchases take one of three routes: free cards are claimed
 * directly, paid cards with a pay type fetch a WeChat or Alipay order whose payload is posted for
 * the screen to launch, and paid cards without a pay type are parked in pendingCard. Payment SDK
 * callbacks report back into payResult, and payObserver clears loading and the static paying flag
 * whenever payResult, cardBuyResult or giftBuyResult changes. A reload runs on construction, on
 * VIP state change, on a hide-free toggle, when the restrict manager's entry time changes and when
 * a posted discount timer fires. onCleared undoes the forever-observers, pending loads and posted
 * tasks.
 */
package app.vip2;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.bean.AliPayBean;
import cn.seltador.ease.bean.AliPayResult;
import cn.seltador.ease.bean.PrePayBean;
import cn.seltador.ease.bean.WxPayBean;
import cn.seltador.ease.domain.model.Activity;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.storage.dao.Restrict;
import cn.seltador.ease.ui.vip.VipTopFragment;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.core.VipStateViewModel;

import app.network.ApiClient;
import app.network.ErrorMapper;

import app.state.AppPrefs;
import app.state.RestrictManager;
import app.state.ReviewManager;
import app.state.AwardRepository;
import app.state.ConsultPopupStore;
import app.state.ActivityAdManager;
import app.state.UserSession;

import java.util.Optional;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Vip 会员购买页 ViewModel
 */
public class VipViewModel extends VipStateViewModel {

    /**
     * Latest card list after filtering and discount merging. selectCard and selectFamilyCard read
     * cards from it, so it must be set before they run.
     */
    public MutableLiveData<VipDetail> detail = new MutableLiveData<>();

    public MutableLiveData<List<String>> titles = new MutableLiveData<>();

    public MutableLiveData<List<VipDetail.Privilege>> privileges = new MutableLiveData<>();

    /**
     * Position of the personal card in detail's cards. It starts at 0 and is written even when the
     * index is out of range, unlike cardSelection.
     */
    public final MutableLiveData<Integer> cardIndex = new MutableLiveData<>();

    /**
     * Position in detail's familyCards. It starts at 0 and changes only when selectFamilyCard gets
     * an in-range index.
     */
    public final MutableLiveData<Integer> familyIndex = new MutableLiveData<>();

    public MutableLiveData<Activity> activity = new MutableLiveData<>();

    /**
     * Becomes true once the activity state is settled: either no free card exists, or the activity
     * request returned a response. The error path of loadActivity leaves it as it was.
     */
    public MutableLiveData<Boolean> activityLoaded = new MutableLiveData<>();
    /**
     * Outcome of a direct free-card claim from buyCardNow. Every change also clears loading and
     * paying through payObserver.
     */
    public MutableLiveData<Result<Integer>> cardBuyResult = new MutableLiveData<>();

    /**
     * Outcome of buyCardOrGift. It is set to null at the start of each attempt, and that change
     * also reaches payObserver.
     */
    public MutableLiveData<Result<Integer>> giftBuyResult = new MutableLiveData<>();

    /**
     * Card selected in the personal list. Its id is matched against each new list in cardIndexOf,
     * so the selection survives reloads.
     */
    public final MutableLiveData<VipDetail.Card> cardSelection = new MutableLiveData<>();
    public final MutableLiveData<VipDetail.Card> familyCardSelection = new MutableLiveData<>();


    /**
     * The last card passed to buyWithPayType, whichever route it then took.
     */
    public VipDetail.Card selectedCard;

    /**
     * Card waiting for the user to choose a pay type. It is set only when buyWithPayType gets a
     * paid card with no pay type, and cleared to null at the start of every purchase route.
     */
    public final MutableLiveData<VipDetail.Card> pendingCard = new MutableLiveData<>();

    /**
     * Whether the last started buyCardOrGift call was a gift. A running non-gift attempt is
     * cancelled by a new gift attempt; every other overlap is refused.
     */
    public boolean lastBuyMode;

    /**
     * Subscription of the running buyCardOrGift request. It is kept apart from loadDisposables so
     * that cancelBuy can dispose just this one request.
     */
    public Disposable buyDisposable;

    /**
     * Holds the card-list loads so onCleared can dispose them. The title, privilege, activity and
     * payment requests are not added here.
     */
    private final CompositeDisposable loadDisposables = new CompositeDisposable();

    /**
     * When true, the next load's success handler strips free cards before the list is published.
     */
    public boolean hideFree;

    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public MutableLiveData<Result<Integer>> refreshResult = new MutableLiveData<>();

    /**
     * Static, so every instance shares one flag, and isPurchasing can read it without a view model
     * reference.
     */
    public static MutableLiveData<Boolean> paying = new MutableLiveData<>();

    /**
     * Registered forever on three result LiveData in the constructor. Any new value, including
     * null, ends the loading and paying state.
     */
    public final Observer<Result<Integer>> payObserver = new Observer<Result<Integer>>() {
        @Override
        public void onChanged(Result<Integer> result) {
            loading.setValue(false);
            paying.setValue(false);
        }
    };
    /**
     * Pay type chosen in the new VIP center layout, read through getTab. buyWithPayType maps 0 to
     * WeChat and 1 to Alipay.
     */
    public MutableLiveData<Integer> tab = new MutableLiveData<>();

    public MutableLiveData<AliPayBean> aliPayInfo = new MutableLiveData<>();
    public MutableLiveData<WxPayBean> wxPayInfo = new MutableLiveData<>();

    public MutableLiveData<PrePayBean> prePayInfo = new MutableLiveData<>();

    public MutableLiveData<Result<Integer>> payResult = new MutableLiveData<>();

    /**
     * Main-looper handler on which discount-expiry reloads are posted. loadVip removes any pending
     * one before it loads again.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Restrict manager entry time seen at the last reload. onRestrictChanged reloads only when the
     * current entry time differs from it.
     */
    public long lastRefreshTime;
    /**
     * 0 makes getCurrentCard read the personal selection; any other value makes it read the family
     * selection.
     */
    public int tabIndex = 0;

    /**
     * A single Runnable instance, so that removeCallbacks in loadVip matches the task posted by
     * mergeDiscount.
     */
    public Runnable refreshTask;

    /**
     * Kept in a field so the same observer instance can be removed in onCleared.
     */
    public final Observer<Restrict> restrictObserver = restrict -> onRestrictChanged(restrict);

    public VipViewModel() {
        super();
        // Resets the static flag, so creating a view model clears a paying state left by an
        // earlier instance.
        paying.setValue(false);
        cardIndex.setValue(0);
        familyIndex.setValue(0);
        // observeForever takes no lifecycle owner, so these three registrations stay active until
        // onCleared removes them.
        payResult.observeForever(payObserver);
        cardBuyResult.observeForever(payObserver);
        giftBuyResult.observeForever(payObserver);
        refreshTask = this::refreshData;
        // Seeded before the restrict observer is added. If the LiveData already holds a value, the
        // immediate delivery then sees the same entry time and does not start a second load.
        lastRefreshTime = RestrictManager.getInstance().getVipCenterInTime();
        RestrictManager.getInstance().getRestrictLive().observeForever(restrictObserver);
        // The first load starts here, so callers do not need to trigger it.
        refreshData();
    }

    public static boolean isPurchasing() {
        // A null paying value counts as false. The top fragment's own flag is checked too, so a
        // purchase started there also counts.
        return Optional.ofNullable(paying.getValue()).orElse(false) || VipTopFragment.isBuyInProgress();
    }

    @Override
    public void onVipStateChanged() {
        // After the base class handles the VIP state change, the card list is loaded again.
        super.onVipStateChanged();
        refreshData();
    }

    /**
     * 设置是否隐藏免费卡片，并刷新数据
     */
    public void setHideFree(boolean hide) {
        this.hideFree = hide;
        // The flag is only read in loadVip's success handler, so it takes effect with the reload
        // started here.
        refreshData();
    }

    /**
     * 刷新数据
     */
    public void refreshData() {
        loadVip(false);
    }

    /**
     * 加载 Vip 会员
     * 应用场景: 异步加载 Vip 会员列表，更新 UI 数据
     *
     * @param waiting 为 true 时延迟 2 秒再加载
     */
    public void loadVip(boolean waiting) {
        // Drops any pending discount-expiry reload. mergeDiscount may post a new one when this
        // load's response arrives.
        handler.removeCallbacks(refreshTask);
        // The plain info request is used unless the price or layout restriction is on; in that
        // case the card-id A/B tag is sent. The optional two-second delay applies only to the
        // detail request. zipWith waits for both that request and the single-card request and
        // combines them through DiscountMerger, so a failure in either one, or in the merge,
        // reaches the error consumer below.
        loadDisposables.add((!RestrictManager.getInstance().isPrice() && !RestrictManager.getInstance().isLayoutAllowed()
                ? ApiClient.getInstance(1).fetchVipDetailInfo()
                : ApiClient.getInstance(1).fetchVipDetail(RestrictManager.getInstance().getCardIdsAbTag()))
                .delaySubscription(waiting ? 2L : 0L, TimeUnit.SECONDS)
                .zipWith(ApiClient.getInstance(1).fetchVipCard(),
                        new DiscountMerger(this))
                .subscribe(new Consumer<Response<VipDetail>>() {
                    @Override
                    public void accept(Response<VipDetail> response) throws Exception {
                        if (response.isSuccess()) {
                            // Filters are applied in place on the response before it is published,
                            // so observers never see cards that are meant to be hidden.
                            if (isFreeHidden() && response.data!=null) {
                                response.data.cards = response.data.getCardsWithoutFree();
                            }
                            // Continuity cards are removed whenever the review value is false,
                            // independently of hideFree.
                            if(!ReviewManager.getInstance().getReviewValue() && response.data!=null){
                                response.data.cards = response.data.getCardsWithoutContinuity();
                            }
                            refreshResult.setValue(new Result.Success<>(0));
                            detail.setValue(response.data);
                            // Selection runs after detail is set because selectCard and
                            // selectFamilyCard read detail. A previously selected id that is no
                            // longer present falls back to index 0.
                            selectCard(cardIndexOf(response));
                            selectFamilyCard(familyIndexOf(response));
                            // The activity matters only when a free card exists. Otherwise it is
                            // cleared and marked loaded at once, so the screen does not wait for
                            // it.
                            if (response.data != null && response.data.getFreeCard() != null) {
                                loadActivity();
                            } else {
                                activity.setValue(null);
                                activityLoaded.setValue(true);
                            }
                        } else {
                            refreshResult.setValue(new Result.Error(R.string.load_failed_generic));
                        }
                    }

                    // Finds the previous family selection by id in the new list; for example,
                    // selected id 7 sitting at position 2 returns 2. With no data, no list, no
                    // selection or no match it returns 0.
                    public final int familyIndexOf(Response<VipDetail> response) {
                        if (response.data != null && response.data.familyCards!=null) {
                            VipDetail.Card selected = getFamilyCardSelection().getValue();
                            if(selected != null){
                                for (int i = 0; i < response.data.familyCards.size(); i++) {
                                    if(response.data.familyCards.get(i).id == selected.id){
                                        return i;
                                    }
                                }
                            }
                        }
                        return 0;
                    }

                    // Same search over the personal cards. After mergeDiscount inserts a discount
                    // card at index 0, the fallback 0 selects that card.
                    public final int cardIndexOf(Response<VipDetail> response) {
                        if (response.data != null && response.data.cards!=null) {
                            VipDetail.Card selected = getCardSelection().getValue();
                            if(selected != null){
                                for (int i = 0; i < response.data.cards.size(); i++) {
                                    if(response.data.cards.get(i).id == selected.id){
                                        return i;
                                    }
                                }
                            }
                        }
                        return 0;
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Only a retryable API exception gets the network message. Any other
                        // throwable, including one that is not an API exception, gets the generic
                        // message.
                        if (throwable instanceof ErrorMapper.ApiException
                                && ((ErrorMapper.ApiException) throwable).isRetryable()) {
                            refreshResult.setValue(new Result.Error(R.string.load_failed_network));
                        } else {
                            refreshResult.setValue(new Result.Error(R.string.load_failed_generic));
                        }
                    }
                }));

        // Titles and privileges load independently of the card list. They replace their LiveData
        // only on success, and their errors are ignored.
        if(RestrictManager.getInstance().isNewVipImages()){
            ApiClient.getInstance(1)
                    .fetchStringList(RestrictManager.getInstance().getVipImagesUrlKey())
                    .subscribe(response -> onTitlesLoaded(response),
                            io.reactivex.internal.functions.Functions.emptyConsumer());
        }

        // The privilege list is fetched by a fixed config key rather than one supplied by the
        // restrict manager.
        if(RestrictManager.getInstance().isNewVipPrivilege()){
            ApiClient.getInstance(1)
                    .fetchPrivileges("vip.privilege.icon.list")
                    .subscribe(response -> onPrivilegesLoaded(response),
                            io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    /**
     * 加载活动信息
     * 应用场景: 异步加载活动信息，更新 UI 数据
     */
    public void loadActivity() {
        ApiClient.getInstance(1)
                .fetchActivity()
                .subscribe(new Consumer<Response<Activity>>() {
                    @Override
                    public void accept(Response<Activity> it) throws Exception {
                        // A successful but empty activity leaves the previous value in place,
                        // while a failed response or a null body clears it. Both cases mark the
                        // activity as loaded.
                        if (it.isSuccess() && it.data != null) {
                            if (!it.data.isEmpty()) {
                                activity.setValue(it.data);
                            }
                        } else {
                            activity.setValue(null);
                        }
                        activityLoaded.setValue(true);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // A request error clears the activity but does not touch activityLoaded.
                        activity.setValue(null);
                    }
                });
    }

    /**
     * 选中指定位置的会员卡片
     *
     * @param index 卡片位置
     */
    public void selectCard(int index) {
        // The index is published even if it is out of range; cardSelection then keeps its previous
        // card.
        cardIndex.setValue(index);
        VipDetail vipDetail = detail.getValue();
        if (vipDetail != null && vipDetail.cards.size() > index) {
            VipDetail.Card card = vipDetail.cards.get(index);
            cardSelection.setValue(card);
        }

    }

    public void selectFamilyCard(int index) {
        VipDetail vipDetail = detail.getValue();
        // A negative or out-of-range index changes nothing, neither familyIndex nor
        // familyCardSelection.
        if (vipDetail != null && vipDetail.familyCards.size() > index && index >= 0) {
            familyIndex.setValue(index);
            VipDetail.Card card = vipDetail.familyCards.get(index);
            familyCardSelection.setValue(card);
        }
    }

    /**
     * 执行购买当前卡片
     * 应用场景: 执行购买当前卡片的操作
     */
    public void buyCurrentCard(int... typePosition) {
        com.socks.library.KLog.debug("index: " + cardIndex.getValue());
        VipDetail.Card card = getCurrentCard();
        if (card != null) {
            // With no explicit pay type and the new VIP center on, the tab's pay type is used.
            // Otherwise the given types, possibly none, are passed on; for a paid card, no type
            // ends in pendingCard.
            if(typePosition == null ||typePosition.length < 1) {
                if(RestrictManager.getInstance().isNewVipCenter()){
                    buyWithPayType(card,getTab());
                    return;
                }
            }
            buyWithPayType(card,typePosition);
        }
    }

    /**
     * 购买礼包
     * 应用场景: 执行购买礼包的操作
     */
    public boolean buyCardOrGift(VipDetail.Card card, boolean gift) {
        com.socks.library.KLog.i("VipViewModel", "buy: " + card.id);
        // Only one attempt runs at a time. A gift request cancels a running non-gift one and goes
        // ahead; any other overlap returns false without starting a request.
        if (buyDisposable != null && !buyDisposable.isDisposed()) {
            if (gift && lastBuyMode != gift) {
                cancelBuy();
            } else {
                return false;
            }
        }
        pendingCard.setValue(null);
        loading.setValue(true);
        paying.setValue(true);
        giftBuyResult.setValue(null);
        // A result that comes within 1000 ms for a gift and 3000 ms otherwise is handled at once;
        // a later one is dropped.
        long delay = gift ? 1000 : 3000;
        // Users without a profile go through deleteHistory and refresh their device VIP
        // afterwards; everyone else goes through deleteRecord and refreshes the profile. doFinally
        // also runs on disposal, so the refresh still happens after cancelBuy or a timeout.
        if (!UserSession.getInstance().hasProfile()) {
            buyDisposable = ApiClient.getInstance(1)
                    .deleteHistory(card.id)
                    .take(delay, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(() -> UserSession.getInstance().fetchDeviceVip())
                    .subscribe(new Consumer<Response>() {
                        @Override
                        public void accept(Response response) throws Exception {

                            // A failure with a server message shows that message; otherwise the
                            // failed-claim string resource is used.
                            if (response.isSuccess()) {
                                giftBuyResult.setValue(new Result.Success<>(0));
                            } else if (!TextUtils.isEmpty(response.msg)) {
                                giftBuyResult.setValue(new Result.Error(new Exception(response.msg)));
                            } else {
                                giftBuyResult.setValue(new Result.Error(new Result.ResException(R.string.free_card_claim_failed)));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The message is logged before the throwable is wrapped with its
                            // original cause for the result.
                            com.socks.library.KLog.debug("err when device gift", throwable.getMessage());
                            giftBuyResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                        }
                    });
        } else {
            buyDisposable = ApiClient.getInstance(1)
                    .deleteRecord(card.id)
                    .take(delay, TimeUnit.MILLISECONDS)
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .doFinally(() -> UserSession.getInstance().fetchProfile())
                    .subscribe(new Consumer<Response>() {
                        @Override
                        public void accept(Response response) throws Exception {
                            if (response.isSuccess()) {
                                giftBuyResult.setValue(new Result.Success<>(0));
                            } else if (!TextUtils.isEmpty(response.msg)) {
                                giftBuyResult.setValue(new Result.Error(new Exception(response.msg)));
                            } else {
                                giftBuyResult.setValue(new Result.Error(new Result.ResException(R.string.free_card_claim_failed)));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            com.socks.library.KLog.debug("err when gift", throwable.getMessage());
                            giftBuyResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                        }
                    });
        }
        // Set after the request starts, so the next call can compare the mode of the running
        // attempt.
        lastBuyMode = gift;
        return true;
    }

    /**
     * 取消进行中的礼包购买
     */
    public void cancelBuy() {
        // Disposing triggers doFinally, so the VIP or profile refresh still runs. No result is
        // posted, and the loading state stays as it is.
        if (buyDisposable != null && !buyDisposable.isDisposed()) {
            buyDisposable.dispose();
        }
    }

    /**
     * 读取会员中心打开次数并交给活动管理，随后将次数加一
     */
    public void loadTodayCount() {
        // The read and the increment both run on the io scheduler, and the count before
        // incrementing reaches the activity ad manager on the main thread. For example, a stored 3
        // emits 3 and leaves 4. Errors are ignored.
        Single.<Integer>create(emitter -> emitCount(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(integer -> {
                    ActivityAdManager.getInstance().onSecondTrigger(integer);
                }, io.reactivex.internal.functions.Functions.emptyConsumer());

    }

    /**
     * 获取当前卡片
     * 应用场景: 获取当前选中的会员卡片
     */
    public VipDetail.Card getCurrentCard() {
        // Returns null until the chosen list has a selection.
        return (tabIndex == 0 ? cardSelection : familyCardSelection).getValue();
    }

    /**
     * 是免费卡片
     * 应用场景: 价格为 0 且存在活动时视为免费卡片
     *
     * @param card 会员卡片
     */
    public boolean isFreeCard(VipDetail.Card card) {
        // A zero price alone is not enough: with no loaded activity, such a card goes through paid
        // checkout in buyWithPayType.
        return card.actualPrice == 0 && activity.getValue() != null;
    }

    /**
     * 是免费卡片
     * 应用场景: 判断当前选中的卡片是否为免费卡片
     */
    public boolean isCurrentCardFree() {
        VipDetail.Card selection = getCurrentCard();
        if (selection != null) {
            return isFreeCard(selection);
        }
        return false;
    }

    @Override
    public void onCleared() {
        // Undoes each forever registration made in the constructor, then disposes pending loads
        // and removes every posted callback, including a discount reload.
        payResult.removeObserver(payObserver);
        cardBuyResult.removeObserver(payObserver);
        giftBuyResult.removeObserver(payObserver);
        RestrictManager.getInstance().getRestrictLive().removeObserver(restrictObserver);
        loadDisposables.dispose();
        handler.removeCallbacksAndMessages(null);
        super.onCleared();
    }

    /**
     * 是否隐藏免费卡片
     */
    public boolean isFreeHidden() {
        return hideFree;
    }

    public boolean isActivityLoaded() {
        // A null value, as before the first load, counts as not loaded.
        return Optional.ofNullable(activityLoaded.getValue())
                .orElse(false);
    }

    public boolean isActivityEmpty() {
        // True only once loading is finished and no activity is set, so it stays false while a
        // load is still pending.
        return isActivityLoaded() && activity.getValue() == null;
    }

    private void emitCount(SingleEmitter emitter) throws Exception {
        emitter.onSuccess(AppPrefs.getInstance().getVipCenterOpenTimes());
        // Emits first and then increments, so the subscriber gets the count from before this
        // opening.
        incrementCount();
    }

    public void incrementCount() {
        // Each call adds one to the stored open count; for example, 4 becomes 5.
        int times = AppPrefs.getInstance().getVipCenterOpenTimes();
        AppPrefs.getInstance().setVipCenterOpenTimes(times + 1);
    }


    /**
     * Runs inside zipWith on every load. Only when discounts are enabled and both the card list
     * and the card exist does it flag the card and then either insert it first or only schedule a
     * reload. It returns the same response object, modified in place.
     */
    private Response mergeDiscount(Response<VipDetail> vip,
                                   Response<VipDetail.Card> card) throws Exception {
        if (RestrictManager.getInstance().hasDiscount() && vip.data!=null && vip.data.cards!=null
                && card.data!=null) {
            VipDetail.Card discountCard = card.data;
            discountCard.discount = true;
            if (discountCard.isDiscount()) {
                if(discountCard.getShowEndTime()!=null) {
                    // Default delay: the time left until the card's show end time. It is kept as
                    // is on the card's last day.
                    long delay = discountCard.getShowEndTime().getTime() - System.currentTimeMillis();
                    if (!discountCard.atLastDay()) {
                        // The entry time is compared with elapsedRealtime, so it is read as an
                        // elapsedRealtime value. Outside the discount window, the reload is due
                        // once max plus interval has passed since entry; with E elapsed since
                        // entry, the delay is max + interval − E.
                        if (!RestrictManager.getInstance().isInDiscountTime()) {
                            delay = Restrict.DISCOUNT_MAX_MS + Restrict.DISCOUNT_INTERVAL_MS
                                    - (SystemClock.elapsedRealtime()
                                    - RestrictManager.getInstance().getVipCenterInTime());
                        } else {
                            // Inside the limited window, the reload is due when max has passed
                            // since entry (max − E). Otherwise it is due a full max from now.
                            if (RestrictManager.getInstance().isInLimitedDiscountTime()) {
                                delay = Restrict.DISCOUNT_MAX_MS
                                        - (SystemClock.elapsedRealtime()
                                        - RestrictManager.getInstance().getVipCenterInTime());
                            } else {
                                delay = Restrict.DISCOUNT_MAX_MS;
                            }
                        }
                    }
                    // postAtTime expects an uptimeMillis time, so the delay is added to the
                    // current uptime. A negative delay makes the reload due at once.
                    handler.postAtTime(refreshTask, SystemClock.uptimeMillis() + delay);
                }
                // Inserted at index 0, so the discount card comes first and, with no earlier
                // selection, cardIndexOf's fallback selects it.
                vip.data.cards.add(0, discountCard);
            } else if (discountCard.isInServerDiscount() && !discountCard.atLastDay()) {
                if (!RestrictManager.getInstance().isInDiscountTime()) {
                    long delay = Restrict.DISCOUNT_MAX_MS + Restrict.DISCOUNT_INTERVAL_MS
                            - (SystemClock.elapsedRealtime()
                            - RestrictManager.getInstance().getVipCenterInTime());
                    handler.postAtTime(refreshTask, SystemClock.uptimeMillis() + delay);
                }
            }
        }
        return vip;
    }

    /**
     * Lets whatever mergeDiscount throws propagate unchanged and without a checked declaration, so
     * the zip fails with the original exception.
     */
    public Response mergeDiscountUnchecked(Response response, Response cardResponse) {
        try {
            mergeDiscount(response, cardResponse);
            return response;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so the throwable is not converted. The RuntimeException return
        // type only lets callers write throw; no value is ever returned.
        throw (T) thrown;
    }

    private void onTitlesLoaded(Response<List<String>> it)throws Exception {
        // A failed response or null body keeps the previous titles.
        if(it.isSuccess() && it.data!=null) {
            titles.setValue(it.data);
        }
    }

    private void onPrivilegesLoaded(Response<List<VipDetail.Privilege>> it)throws Exception{
        if(it.isSuccess() && it.data!=null) {
            privileges.setValue(it.data);
        }
    }

    private void onRestrictChanged(Restrict restrict) {
        boolean refresh = false;
        // Reloads only when the entry time has changed since the last reload, so other restrict
        // updates do not cause reloads.
        if (RestrictManager.getInstance().getVipCenterInTime() != lastRefreshTime) {
            lastRefreshTime = RestrictManager.getInstance().getVipCenterInTime();
            refresh = true;
        }
        if (refresh) {
            refreshData();
        }
    }

    public LiveData<Activity> getActivity() {
        return activity;
    }

    public LiveData<Boolean> getActivityLoaded() {
        return activityLoaded;
    }

    public LiveData<VipDetail.Card> getPendingCard() {
        return pendingCard;
    }

    public MutableLiveData<Result<Integer>> getPayResult() {
        return payResult;
    }

    public MutableLiveData<PrePayBean> getPrePayInfo() {
        return prePayInfo;
    }

    public final void payWithWechat(long cardId) {
        // loading is cleared when the request ends either way. On success, paying is raised and
        // the WeChat payload plus a prepay record with type 0 are posted for the screen to launch
        // the payment. A failure goes to payResult, whose observer also clears paying.
        ApiClient.getInstance(1)
                .fetchWxPay(cardId)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loading.setValue(false);
                    }
                })
                .subscribe(new Consumer<Response<WxPayBean>>() {
                    @Override
                    public void accept(Response<WxPayBean> aliPayBeanResponse) throws Exception {
                        if (aliPayBeanResponse.isSuccess()) {
                            paying.setValue(true);
                            wxPayInfo.setValue(aliPayBeanResponse.data);
                            prePayInfo.setValue(new PrePayBean(cardId, 0));
                        } else {
                            payResult.setValue(new Result.Error(new Exception(aliPayBeanResponse.msg)));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The payload is cleared on a request error, so an observer does not act
                        // on a stale order.
                        wxPayInfo.setValue(null);
                        payResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

    public MutableLiveData<WxPayBean> getWxPayInfo() {
        return wxPayInfo;
    }

    /**
     * 选择购买类型
     * 应用场景: 选择购买卡片的时候触发Action
     *
     * @param card   会员卡片
     * @param params 支付类型 0 微信 1 支付宝
     */
    public void buyWithPayType(VipDetail.Card card,int ...params) {
        com.socks.library.KLog.i("VipViewModel", "buy: " + card.id);
        selectedCard = card;
        pendingCard.setValue(null);
        // Both flags are cleared first; only the free claim and the pay-type branch raise them
        // again, so a pending card leaves the screen idle.
        loading.setValue(false);
        paying.setValue(false);
        // Free cards skip payment. A pay type of 0 or 1 starts an order, and with no type the card
        // is left pending for the screen to ask.
        if (isFreeCard(card)) {
            buyCardNow(card);
        } else if (params!= null && params.length >= 1) {
            loading.setValue(true);
            paying.setValue(true);
            if (params[0] == 0) {
                payWithWechat(card.id);
            } else if(params[0] == 1){
                payWithAliPay(card.id);
            }
        }else{
            pendingCard.setValue(card);
        }
    }

    /**
     * 购买当前卡片
     * 应用场景: 直接购买当前卡片的操作
     */
    public void buyCardNow(VipDetail.Card card) {
        // Unlike buyCardOrGift, this has no timeout or cancel handle. It refreshes the device VIP
        // or profile before posting the result, and only when a response arrives, not on error.
        com.socks.library.KLog.i("VipViewModel", "buy: " + card.id);
        pendingCard.setValue(null);
        loading.setValue(true);
        paying.setValue(true);
        if (!UserSession.getInstance().hasProfile()) {
            ApiClient.getInstance(1)
                    .deleteHistory(card.id)
                    .subscribe(new Consumer<Response>() {
                        @Override
                        public void accept(Response response) throws Exception {
                            UserSession.getInstance().fetchDeviceVip();
                            if (response.isSuccess()) {
                                cardBuyResult.setValue(new Result.Success<>(0));
                            } else if (!TextUtils.isEmpty(response.msg)) {
                                cardBuyResult.setValue(new Result.Error(new Exception(response.msg)));
                            } else {
                                cardBuyResult.setValue(new Result.Error(new Result.ResException(R.string.free_card_claim_failed)));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            cardBuyResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                        }
                    });
        } else {
            ApiClient.getInstance(1).deleteRecord(card.id)
                    .subscribe(new Consumer<Response>() {
                        @Override
                        public void accept(Response response) throws Exception {
                            UserSession.getInstance().fetchProfile();
                            if (response.isSuccess()) {
                                cardBuyResult.setValue(new Result.Success<>(0));
                            } else if (!TextUtils.isEmpty(response.msg)) {
                                cardBuyResult.setValue(new Result.Error(new Exception(response.msg)));
                            } else {
                                cardBuyResult.setValue(new Result.Error(new Result.ResException(R.string.free_card_claim_failed)));
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            cardBuyResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                        }
                    });
        }
    }

    public LiveData<Integer> getTabLive() {
        return tab;
    }

    public int getTab() {
        // Defaults to 1 when no tab was set, so buyCurrentCard then goes through the Alipay
        // branch.
        return Optional.ofNullable(tab.getValue()).orElse(1);
    }

    public void setTab(int tab) {
        this.tab.setValue(tab);
    }

    public MutableLiveData<AliPayBean> getAliPayInfo() {
        return aliPayInfo;
    }

    public void setTabIndex(int index) {
        this.tabIndex = index;
    }

    public final void payWithAliPay(long cardId) {
        // Mirrors payWithWechat, posting the Alipay payload and a prepay record with type 1.
        ApiClient.getInstance(1)
                .fetchAliPay(cardId)
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loading.setValue(false);
                    }
                })
                .subscribe(new Consumer<Response<AliPayBean>>() {
                    @Override
                    public void accept(Response<AliPayBean> aliPayBeanResponse) throws Exception {
                        if (aliPayBeanResponse.isSuccess()) {
                            paying.setValue(true);
                            aliPayInfo.setValue(aliPayBeanResponse.data);
                            prePayInfo.setValue(new PrePayBean(cardId, 1));
                        } else {
                            payResult.setValue(new Result.Error(new Exception(aliPayBeanResponse.msg)));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        aliPayInfo.setValue(null);
                        payResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

    public void onUnionPayResult(int code) {
        // 0 means success and also refreshes the profile, awards and consult image; -2 means
        // cancelled; any other code posts the Alipay failure string.
        switch (code) {
            case 0:
                payResult.setValue(new Result.Success<>(0));
                UserSession.getInstance().fetchProfile();
                AwardRepository.getInstance().syncAwards();
                ConsultPopupStore.getInstance().loadConsultImage();
                break;
            case -2:
                payResult.setValue(new Result.Error(new Result.ResException(R.string.pay_cancelled)));
                break;
            default:
                payResult.setValue(new Result.Error(new Result.ResException(R.string.pay_alipay_failed)));
                break;
        }

    }

    public void onAliPayResult(Message message) {
        // Only what 1 carries a result map; any other what is reported as an Alipay failure.
        switch (message.what) {
            case 1: {
                AliPayResult aliPayResult = new AliPayResult((Map<String, String>) message.obj);
                aliPayResult.getResult();
                String resultStatus = aliPayResult.getResultStatus();
                // resultStatus 为 9000 则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    payResult.setValue(new Result.Success<>(0));
                    UserSession.getInstance().fetchProfile();
                    AwardRepository.getInstance().syncAwards();
                    ConsultPopupStore.getInstance().loadConsultImage();
                } else {
                    // Any status other than 9000 reports the payment result's memo text as the
                    // error.
                    payResult.setValue(new Result.Error(new Exception(aliPayResult.getMemo())));
                }
                break;
            }
            default:
                payResult.setValue(new Result.Error(new Result.ResException(R.string.pay_alipay_failed)));
                break;
        }
    }

    public void onWxPayResult(int code) {
        // Same handling as onUnionPayResult, except that an unknown code posts the WeChat failure
        // string.
        switch (code) {
            case 0:
                payResult.setValue(new Result.Success<>(0));
                UserSession.getInstance().fetchProfile();
                AwardRepository.getInstance().syncAwards();
                ConsultPopupStore.getInstance().loadConsultImage();
                break;
            case -2:
                payResult.setValue(new Result.Error(new Result.ResException(R.string.pay_cancelled)));
                break;
            default:
                payResult.setValue(new Result.Error(new Result.ResException(R.string.pay_wechat_failed)));
                break;
        }
    }

    public void postPayFailed() {
        // Both methods post a fixed error, which through payObserver also ends loading and paying.
        payResult.setValue(new Result.Error(new Result.ResException(R.string.pay_failed)));
    }

    public void postPayUnavailable() {
        payResult.setValue(new Result.Error(new Result.ResException(R.string.pay_unavailable)));
    }

    public MutableLiveData<Result<Integer>> getGiftBuyResult() {
        return giftBuyResult;
    }

    public MutableLiveData<Result<Integer>> getCardBuyResult() {
        return cardBuyResult;
    }

    public LiveData<VipDetail.Card> getCardSelection() {
        // cardIndexOf reads this during each reload to find the earlier selection.
        return cardSelection;
    }

    public VipDetail.Card getSelectedCard() {
        return selectedCard;
    }

    public LiveData<VipDetail> getDetail() {
        return detail;
    }

    public LiveData<List<String>> getTitles() {
        return titles;
    }

    public MutableLiveData<List<VipDetail.Privilege>> getPrivileges() {
        return privileges;
    }

    public MutableLiveData<Integer> getFamilyIndex() {
        return familyIndex;
    }

    public MutableLiveData<VipDetail.Card> getFamilyCardSelection() {
        return familyCardSelection;
    }

    public MutableLiveData<Result<Integer>> getRefreshResult() {
        return refreshResult;
    }
    public MutableLiveData<Integer> getCardIndex() {
        return cardIndex;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }
}
