/*
 * Keeps device activation state, the device OAID, an A/B tag and a ratio as LiveData. loadOaid
 * reads the stored activation flag on an IO thread and publishes it on the main thread, then reads
 * the stored OAID. A non-empty OAID goes straight into oaidLive, and an empty one starts
 * fetchOaid, which asks OaidHelper and posts and stores the result. The observer registered in the
 * constructor reacts to each OAID by calling activate() while the device is not activated. A
 * successful activation marks the device activated, reports A/B groups and starts the device-log
 * session.
 */
package app.state;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.http.worker.SendDeviceLogWorker;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.network.ApiClient;
import app.util.DeviceInfo;
import app.util.OaidHelper;
import app.util.SingleEventLiveData;

import java.util.Optional;

import com.socks.library.KLog;

import java.util.ArrayList;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.SingleSource;

public class ActivationManager {

    /**
     * Created lazily by getInstance. The first call must run on the main thread, because the
     * constructor calls observeForever.
     */
    public volatile static ActivationManager instance;

    public MutableLiveData<String> oaidLive = new MutableLiveData<>();
    public MutableLiveData<Boolean> activatedLive = new MutableLiveData<>();
    public MutableLiveData<String> abTagLive = new SingleEventLiveData<>();
    public MutableLiveData<Float> ratioLive = new MutableLiveData<>();
    public Observer<String> oaidCallback;

    public enum ShowType {
        RETAINED,
        APP_TRIGGER_POPUP
    }

    public static ActivationManager getInstance() {
        if (instance == null) {
            instance = new ActivationManager();
        }
        return instance;
    }

    public ActivationManager() {
        new MutableLiveData<>();
        oaidCallback = new Observer<String>() {
            @Override
            public void onChanged(String oaid) {
                KLog.d("my oaid: " + oaid);
                // isActivated reads activatedLive, which loadDeviceInfo sets before the stored
                // OAID is published, so a device already marked activated is not activated again.
                if (!isActivated()) {
                    KLog.d("activate with my oaid: " + oaid);
                    activate();
                }
            }
        };
        // observeForever has no lifecycle owner, so the callback fires for every OAID value,
        // including an empty one posted by storeOaid.
        oaidLive.observeForever(oaidCallback);
    }

    private void onActivationResult(Response response) throws Exception {
        // Only a successful response changes state. A failed one leaves the device unactivated, so
        // the next OAID value triggers activate() again.
        if (response.isSuccess()) {
            ActivationManager.getInstance().setActivated(true);
            reportAbTests();
            SendDeviceLogWorker.beginSession();
        }
    }

    private SingleSource<String> loadDeviceInfo(Boolean activated) throws Exception {
        // This is the second step of loadOaid. The stored flag is published on the main thread
        // before the OAID is read on an IO thread, so it is in place before onOaidLoaded can
        // trigger activation.
        activatedLive.setValue(activated);
        return Single.<String>create(e -> e.onSuccess(AppPrefs.getInstance().getDeviceOaid()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread());
    }

    private void onOaidLoaded(String oaid) throws Exception {
        if (!TextUtils.isEmpty(oaid)) {
            oaidLive.setValue(oaid);
        } else {
            fetchOaid();
        }
    }

    private void storeOaid(String oaid) throws Exception {
        // This runs on an IO thread, hence postValue. The value is posted even when empty, but
        // only a non-empty OAID is written to preferences, so the next loadOaid fetches again.
        oaidLive.postValue(oaid);
        if (TextUtils.isEmpty(oaid)) {
            return;
        }
        AppPrefs.getInstance().setDeviceOaid(oaid);
    }

    public void loadOaid() {
        // The chain switches to the main thread before flatMap because loadDeviceInfo calls
        // setValue. Errors are swallowed by the empty consumer.
        Single.<Boolean>create(e -> e.onSuccess(AppPrefs.getInstance().isDeviceActivated()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .flatMap(this::loadDeviceInfo)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onOaidLoaded, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void fetchOaid() {
        // OaidHelper's callback completes the Single, and storeOaid runs on the IO scheduler.
        // Failures are only printed.
        Single.<String>create(e -> new OaidHelper(oaid -> e.onSuccess(oaid)).requestOaid(App.getInstance()))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(this::storeOaid, Throwable::printStackTrace);
    }

    public void setActivated(boolean activated) {
        // The in-memory flag changes at once on the caller's thread, which must be the main thread
        // for setValue. Persisting happens later on an IO thread.
        activatedLive.setValue(activated);
        Single.create(new SingleOnSubscribe<Object>() {
                    @Override
                    public void subscribe(SingleEmitter<Object> emitter) throws Exception {
                        AppPrefs.getInstance().setDeviceActivated(activated);
                        emitter.onSuccess(true);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void setAbTag(String abTag) {
        abTagLive.postValue(abTag);
    }

    public void setRatio(float ratio) {
        // Negative ratios are ignored, so -1 from getRatio can only mean no ratio was ever set.
        if (ratio < 0) {
            return;
        }
        ratioLive.setValue(ratio);
    }

    public float getRatio() {
        return Optional.ofNullable(ratioLive.getValue()).orElse(-1f);
    }

    public MutableLiveData<String> getAbTagLive() {
        return abTagLive;
    }

    public LiveData<String> getOaidLive() {
        return oaidLive;
    }

    public void reportPopupTrigger() {
        ApiClient.getInstance(1).fetchAction(ShowType.APP_TRIGGER_POPUP.name())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer()
                        , io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void reportRetained() {
        ApiClient.getInstance(1).submitCode(ShowType.RETAINED.name())
                .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer()
                        , io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void activate() {
        // Each flag picks the B tag when true and the A tag otherwise, with 1740 appended. For
        // example, a true asmr flag gives tagAsmrB1740, and abTest joins the four tags in the
        // order asmr, randomEarly, shareApp, voicePk.
        boolean voicePkAB = DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "voicePk");
        boolean two = DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "shareApp");
        boolean asmrAB = DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "asmr");
        boolean randomEarlyAB = DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "randomEarly");
        String abVoicePk = (voicePkAB ? "tagVoicePkB" : "tagVoicePkA") + 1740;
        String abShareApp = (two ? "tagShareAppV2B" : "tagShareAppV2A") + 1740;
        String abRandomEarly = (randomEarlyAB ? "tagRandomEarlyV2B" : "tagRandomEarlyV2A") + 1740;
        String abAsmr = (asmrAB ? "tagAsmrB" : "tagAsmrA") + 1740;
        String abTest = String.format("%s, %s, %s, %s", abAsmr, abRandomEarly, abShareApp, abVoicePk);
        RestrictManager.getInstance().resetRestrict(voicePkAB, two, randomEarlyAB, asmrAB, abTest);
        // The activation request runs on its own. The volume resets below happen immediately,
        // without waiting for the response.
        ApiClient.getInstance(1)
                .fetchNewest()
                .subscribe(response -> {
                    onActivationResult(response);
                }, Throwable::printStackTrace);
        AmbianceSettingsStore.getInstance().resetMelodyVolume();
        AmbianceSettingsStore.getInstance().restoreBgmVolume();
    }

    public void reportAbTests() {
        // Recomputes the same four flags as activate and reports only the keys whose flag is true.
        // For example, with asmr and voicePk true the list is [asmr, voicePk] and the log reads
        // ABT asmr,voicePk.
        boolean voicePkAB = DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "voicePk");
        boolean two = DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "shareApp");
        boolean randomEarlyAB = DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "randomEarly");
        boolean asmrAB = DeviceInfo.isEvenHash(DeviceInfo.getAndroidId(App.getInstance()), "asmr");
        ArrayList<String> abTests = new ArrayList<>();
        if (asmrAB) {
            abTests.add("asmr");
        }
        if (randomEarlyAB) {
            abTests.add("randomEarly");
        }
        if (two) {
            abTests.add("shareApp");
        }
        if (voicePkAB) {
            abTests.add("voicePk");
        }
        // With no flag set, neither request is sent.
        if (abTests.isEmpty()) {
            return;
        }
        String[] tagsArray = abTests.toArray(new String[0]);
        // clearBadges is sent from doFinally, so it goes out after fetchEmptyStatus ends, whether
        // that call succeeded or failed.
        ApiClient.getInstance(1).fetchEmptyStatus()
                .doFinally(() -> ApiClient.getInstance(1).clearBadges(tagsArray)
                    .subscribe(response -> {
                        if (response.isSuccess()) {
                            KLog.debug("ABT " + TextUtils.join(",", abTests));
                        }
                    }, Throwable::printStackTrace)
                ).subscribe(response -> {
                    if (response.isSuccess()) {
                        KLog.debug("ABT");
                    }
                }, Throwable::printStackTrace);
    }

    public boolean isActivated() {
        // A value that was never set counts as not activated.
        return activatedLive.getValue() != null && activatedLive.getValue();
    }

    public boolean isRatioInRange() {
        // True for ratios in [0, 1): 0.5 passes, 1.0 fails, and an unset ratio (-1) fails.
        return getRatio() >= 0 && getRatio() < 1;
    }
}
