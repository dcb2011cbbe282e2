/*
 * Decides when to load the activity ad and publishes it through activityLive. onLaunch counts
 * launches in memory and loads on the fifth launch, then calls checkDailyCount. That reads the
 * persisted media-open count on an IO thread, increments it, and passes the value read before the
 * increment to onThirdTrigger on the main thread, which loads when that value is 3. loadActivity
 * first fetches a string config, and requests the ad list only when that call succeeds with
 * non-empty data.
 */
package app.state;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.ActivityAdBean;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

import com.socks.library.KLog;

import java.util.Collections;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class ActivityAdManager {

    public static volatile ActivityAdManager instance;

    public MutableLiveData<ActivityAdBean> activityLive = new MutableLiveData<>();
    public boolean loaded;
    /**
     * Held in memory only, unlike the persisted media-open count.
     */
    public int launchCount;

    public static ActivityAdManager getInstance() {
        if (instance == null) {
            instance = new ActivityAdManager();
        }
        return instance;
    }

    public void incrementDailyCount() {
        int current = AppPrefs.getInstance().getMediaOpenTimes();
        AppPrefs.getInstance().setMediaOpenTimes(current + 1);
    }

    private void emitDailyCount(SingleEmitter emitter) throws Exception {
        // The value is emitted before the increment. Starting from a stored 0, the checks emit 0,
        // 1, 2, 3, so the fourth check loads the ad.
        emitter.onSuccess(AppPrefs.getInstance().getMediaOpenTimes());
        incrementDailyCount();
    }

    private void onDailyCount(Integer count) throws Exception {
        onThirdTrigger(count);
    }

    public final void loadActivity() {
        ApiClient.getInstance(1).fetchStringConfig()
                .flatMap(new Function<Response<String>, ObservableSource<Response<ActivityAdBean>>>() {
                    @Override
                    public ObservableSource<Response<ActivityAdBean>> apply(Response<String> stringResponse) throws Exception {
                        // A failed or empty config ends the chain with Observable.empty(), so the
                        // success consumer never runs and nothing is published.
                        if (stringResponse.isSuccess() && !TextUtils.isEmpty(stringResponse.data)) {
                            KLog.d("loadActivity " + stringResponse.data);
                            return ApiClient.getInstance(1).fetchActivityAds(Collections.singletonList(ActivityAdBean.VIP_AD_HOME_ACTIVITY_APP_FISSION));
                        }
                        KLog.d("loadActivity empty " + stringResponse.innerCode + " m: " + stringResponse.msg);
                        return Observable.empty();
                    }
                })
                .subscribe(new Consumer<Response<ActivityAdBean>>() {
                               @Override
                               public void accept(Response<ActivityAdBean> response) throws Exception {
                                   KLog.d("loadActivity success");
                                   // A failed or empty ad response leaves the previous
                                   // activityLive value in place.
                                   if (response.isSuccess() && response.data != null) {
                                       loaded = false;
                                       activityLive.setValue(response.data);
                                   }
                               }
                           },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                KLog.d("loadActivity " + throwable.getMessage());
                            }
                        });
    }

    public final void checkDailyCount() {
        Single.<Integer>create(emitter -> emitDailyCount(emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onDailyCount, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void onFirstTrigger(Integer count) {
        // The null check comes first so unboxing in the comparison cannot throw. Only a count of
        // exactly 1 loads.
        if (count == null || count != 1) {
            return;
        }
        loadActivity();
    }

    public void onLaunch() {
        launchCount++;
        // This is an exact match, so the launch-count load happens once per instance. Later
        // launches only run the daily check.
        if (launchCount == 5) {
            loadActivity();
        }
        checkDailyCount();
    }

    public void onThirdTrigger(Integer count) {
        // Same null-safe check as onFirstTrigger, for a count of exactly 3.
        if (count == null || count != 3) {
            return;
        }
        loadActivity();
    }

    public void onSecondTrigger(Integer count) {
        if (count == null || count != 2) {
            return;
        }
        loadActivity();
    }

}
