/*
 * Holds the ambiance, volume, reminder and playback preferences as process-wide LiveData, so every
 * screen observes one shared copy. Each value is read from AppPrefs on the io scheduler and
 * published on the main thread. Most setters update their LiveData at once and then persist the
 * preference in the background, so observers see a change before it is stored. The per-user
 * Setting row arrives through a database observer set up in the constructor, and each change to
 * that row re-resolves the current Ambiance. Writes to the Setting row go through saveSetting,
 * which updates the user's row or inserts one.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.Reminder;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Setting;

import ambiance.ui.AmbianceViewModel;
import app.holder.HomeViewModel;
import app.network.ApiClient;
import app.util.SingleEventLiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.time.LocalTime;
import java.util.Optional;

import com.socks.library.KLog;

import java.util.Date;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class AmbianceSettingsStore {

    /**
     * Latest Setting row from the database observer, and null until the first emission arrives.
     * loadCurrentAmbiance, submitHomeCover, initHomeCoverSetting and isCurrentAmbiance all read
     * this cached copy instead of querying.
     */
    public MutableLiveData<Setting> settingLiveData = new MutableLiveData<>();

    public MutableLiveData<Float> bgmVolumeLiveData = new MutableLiveData<>();

    /**
     * Written both by loadBgmDelay and by setRemoteSleepType.
     */
    public MutableLiveData<Integer> bgmDelayLiveData = new MutableLiveData<>();

    public MutableLiveData<Float> melodyVolumeLiveData = new MutableLiveData<>();

    public MutableLiveData<Float> balanceVolumeLiveData = new MutableLiveData<>();

    public MutableLiveData<Float> mainVolumeLiveData = new MutableLiveData<>();

    /**
     * Backed by the giveUpActivity preference.
     */
    public MutableLiveData<Boolean> ambientEnabledLiveData = new MutableLiveData<>();

    /**
     * Null means no wake-up time is stored.
     */
    public MutableLiveData<LocalTime> wakeUpTimeLiveData = new MutableLiveData<>();

    /**
     * Null until loaded; getSleepType reports that as -1, and -1 is also the value resetReminder
     * stores to mean no choice.
     */
    public MutableLiveData<Integer> sleepTypeLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> reminderEnabledLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> clockInNotificationLiveData = new MutableLiveData<>();

    /**
     * Backed by the muteConsult preference.
     */
    public MutableLiveData<Boolean> autoPlayLiveData = new MutableLiveData<>();

    /**
     * Normally holds the getNowAmbiance() variant of the selected scene rather than the scene that
     * is stored.
     */
    public MutableLiveData<Ambiance> currentAmbianceLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> recommendedSceneLiveData = new SingleEventLiveData<>();

    public MutableLiveData<Boolean> focusEnabledLiveData = new MutableLiveData<>();

    /**
     * Each holds the latest pending preference write for one value, so a newer value can dispose a
     * superseded write. remoteSleepTask guards the bgm delay write.
     */
    public Disposable balanceVolumeTask, bgmVolumeTask, melodyVolumeTask, mainVolumeTask, remoteSleepTask;

    public static volatile AmbianceSettingsStore instance;

    /**
     * Must first run on the main thread, because observeForever and setValue require it. The
     * observer is never removed, so the store follows the setting row for the life of the process.
     * Every load below is asynchronous, and each LiveData stays null until its load delivers.
     */
    public AmbianceSettingsStore() {
        AppDatabase.getInstance().settingDao().findLatest()
                .observeForever(new Observer<Setting>() {
                    @Override
                    public void onChanged(Setting setting) {
                        // Set before loadAmbiance because loadCurrentAmbiance picks the scene by
                        // reading settingLiveData.
                        settingLiveData.setValue(setting);
                        loadAmbiance();
                    }
                });
        loadBalanceVolume();
        loadMainVolume();
        loadBgmVolume();
        loadBgmDelay();
        loadMelodyVolume();
        loadAmbientEnabled();
        loadReminderEnabled();
        loadClockInNotification();
        loadAutoPlay();
        loadWakeUpTime();
        loadSleepType();
        loadFocusEnabled();
    }

    /**
     * Creates the shared store lazily; that first call also installs the database observer and
     * starts all preference loads.
     */
    public static AmbianceSettingsStore getInstance() {
        if (instance == null) {
            instance = new AmbianceSettingsStore();
        }
        return instance;
    }

    /**
     * Reads the background-music factor on the io scheduler and publishes it on the main thread,
     * where setValue is allowed. The value is logged only when the user has agreed to the privacy
     * terms; the other load methods follow this read-then-publish pattern.
     */
    public final void loadBgmVolume() {
        Single.create(new SingleOnSubscribe<Float>() {
            @Override
            public void subscribe(SingleEmitter<Float> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().getBgmVolumeFactor());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Float>() {
                    @Override
                    public void accept(Float f) throws Exception {
                        bgmVolumeLiveData.setValue(f);
                        if (App.getInstance().isPrivacyAgreed()) {
                            SendLogWorker.sendLog("bgmVolumeStatus", "volume=" + f);
                        }
                    }
                });
    }

    /**
     * A missing alarm goes through onError because a Single cannot emit null; the error consumer
     * then sets null explicitly, so observers are notified that no alarm exists.
     */
    public final void loadWakeUpTime() {
        Single.create(new SingleOnSubscribe<LocalTime>() {
                    @Override
                    public void subscribe(SingleEmitter<LocalTime> emitter) throws Exception {
                        LocalTime wakeTime = AppPrefs.getInstance().getWakeUpAlarm();
                        if (wakeTime != null) {
                            emitter.onSuccess(wakeTime);
                        } else {
                            emitter.onError(new Exception());
                        }
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<LocalTime>() {
                    @Override
                    public void accept(LocalTime localTime) throws Exception {
                        wakeUpTimeLiveData.setValue(localTime);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        wakeUpTimeLiveData.setValue(null);
                    }
                });
    }

    public final void loadSleepType() {
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().getSleepType());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        sleepTypeLiveData.setValue(integer);
                    }
                });
    }

    public final void loadReminderEnabled() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isOpenSleepAlarm());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        reminderEnabledLiveData.setValue(bool);
                    }
                });
    }

    public final void loadFocusEnabled() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isMutePlantSound());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        focusEnabledLiveData.setValue(bool);
                    }
                });
    }

    public final void loadAmbientEnabled() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isGiveUpActivity());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        ambientEnabledLiveData.setValue(bool);
                    }
                });
    }

    public final void loadClockInNotification() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isOpenClockInNotification());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        clockInNotificationLiveData.setValue(bool);
                    }
                });
    }

    public final void loadAutoPlay() {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isMuteConsult());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        autoPlayLiveData.setValue(bool);
                    }
                });
    }

    /**
     * Logged as delay=<value> under the same privacy check as the volume loads.
     */
    public final void loadBgmDelay() {
        Single.create(new SingleOnSubscribe<Integer>() {
            @Override
            public void subscribe(SingleEmitter<Integer> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().getBgmDelaySecond());
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer sc) throws Exception {
                        bgmDelayLiveData.setValue(sc);
                        if (App.getInstance().isPrivacyAgreed()) {
                            SendLogWorker.sendLog("bgmDelayStatus", "delay=" + sc);
                        }
                    }
                });
    }

    public LiveData<Float> getBgmVolumeLiveData() {
        return bgmVolumeLiveData;
    }

    public LiveData<Integer> getBgmDelayLiveData() {
        return bgmDelayLiveData;
    }

    public MutableLiveData<Float> getMelodyVolumeLiveData() {
        return melodyVolumeLiveData;
    }

    public MutableLiveData<Float> getBalanceVolumeLiveData() {
        return balanceVolumeLiveData;
    }

    public MutableLiveData<Boolean> getFocusLiveData() {
        return focusEnabledLiveData;
    }

    public LiveData<Float> getMainVolumeLiveData() {
        return mainVolumeLiveData;
    }

    public MutableLiveData<LocalTime> getWakeUpLiveData() {
        return wakeUpTimeLiveData;
    }

    public MutableLiveData<Boolean> getReminderLiveData() {
        return reminderEnabledLiveData;
    }

    public MutableLiveData<Boolean> getClockInNotificationLiveData() {
        return clockInNotificationLiveData;
    }

    public MutableLiveData<Boolean> getRecommendedSceneLiveData() {
        return recommendedSceneLiveData;
    }

    public MutableLiveData<Boolean> getAutoPlayLiveData() {
        return autoPlayLiveData;
    }

    public LiveData<Ambiance> getAmbianceLiveData() {
        return currentAmbianceLiveData;
    }

    /**
     * Lambda form of the same pattern, handing the value to onBalanceVolumeChanged on the main
     * thread.
     */
    public final void loadBalanceVolume() {
        Single.<Float>create(emitter -> {
            emitter.onSuccess(AppPrefs.getInstance().getVolumeBalanceFactor());
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onBalanceVolumeChanged);
    }

    /**
     * Publishes, then logs as volumeBalanceStatus only with privacy consent.
     */
    private void onBalanceVolumeChanged(Float f) throws Exception {
        balanceVolumeLiveData.setValue(f);
        if (App.getInstance().isPrivacyAgreed()) {
            SendLogWorker.sendLog("volumeBalanceStatus", "volume=" + f);
        }
    }

    public final void loadMainVolume() {
        Single.<Float>create(emitter -> {
                    emitter.onSuccess(AppPrefs.getInstance().getMainVolumeQualityFactor());
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMainVolumeChanged);
    }

    public final void loadMelodyVolume() {
        Single.<Float>create(emitter -> {
                    emitter.onSuccess(AppPrefs.getInstance().getMelodyVolumeFactor());
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onMelodyVolumeChanged);
    }

    private void onMainVolumeChanged(Float f) throws Exception {
        mainVolumeLiveData.setValue(f);
        if (App.getInstance().isPrivacyAgreed()) {
            SendLogWorker.sendLog("mainVolumeStatus", "volume=" + f);
        }
    }

    private void onMelodyVolumeChanged(Float f) throws Exception {
        melodyVolumeLiveData.setValue(f);
        if (App.getInstance().isPrivacyAgreed()) {
            SendLogWorker.sendLog("melodyVolumeStatus", "volume=" + f);
        }
    }

    /**
     * Receives the resolved scene on the main thread after loadAmbianceWithCallback finishes.
     */
    public interface AmbianceCallback {

        void onAmbianceReady(Ambiance ambiance);
    }

    public LiveData<Setting> getSettingLiveData() {
        return settingLiveData;
    }

    /**
     * Re-saves the cached setting's ambiance id as the home cover index on the io scheduler; if no
     * setting is loaded yet, nothing is written.
     */
    public void applyCurrentSetting() {
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        Setting setting = settingLiveData.getValue();
                        if (setting != null) {
                            submitHomeCover(setting.getAmbianceId());
                        }
                    }
                }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    /**
     * Falls back to AmbianceViewModel.current() when the setting names no known scene.
     */
    public void loadAmbiance() {
        loadAmbianceInternal(null, true);
    }

    /**
     * Has no fallback: when no scene is known, the Single never emits, so neither
     * currentAmbianceLiveData nor the callback is touched.
     */
    public void loadAmbianceWithCallback(AmbianceCallback callback) {
        loadAmbianceInternal(callback, false);
    }

    /**
     * Stores ambiance.getNowAmbiance(). A null argument stores null, and a null getNowAmbiance()
     * result falls back to the ambiance itself, because Optional.map turns null into empty. Main
     * thread only.
     */
    public void setCurrentAmbiance(Ambiance ambiance) {
        currentAmbianceLiveData.setValue(Optional.ofNullable(ambiance)
                .map(Ambiance::getNowAmbiance)
                .orElse(ambiance));
    }

    public boolean isReminderEnabled() {
        return Optional.ofNullable(reminderEnabledLiveData.getValue()).orElse(false);
    }

    public boolean isClockInNotification() {
        return Optional.ofNullable(clockInNotificationLiveData.getValue()).orElse(false);
    }

    /**
     * Runs on the main thread once loadCurrentAmbiance emits, with the same null handling as
     * setCurrentAmbiance.
     */
    private void applyAmbiance(AmbianceCallback callback, Ambiance ambiance) throws Exception {
        currentAmbianceLiveData.setValue(Optional.ofNullable(ambiance)
                .map(Ambiance::getNowAmbiance)
                .orElse(ambiance));
        // The callback runs only if one was given, and it receives the stored value rather than
        // the raw argument.
        Optional.ofNullable(callback)
                .ifPresent(this::notifyAmbiance);
    }

    private void notifyAmbiance(AmbianceCallback callback) {
        callback.onAmbianceReady(currentAmbianceLiveData.getValue());
    }

    /**
     * allowDefault decides whether an unknown scene falls back to the view model's current scene
     * or produces no emission at all.
     */
    public void loadAmbianceInternal(AmbianceCallback callback, boolean allowDefault) {
        Single.<Ambiance>create(emitter -> loadCurrentAmbiance(allowDefault, emitter))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(ambiance -> applyAmbiance(callback, ambiance));
    }

    private void loadCurrentAmbiance(boolean allowDefault, SingleEmitter emitter) throws Exception {
        Setting setting = settingLiveData.getValue();
        // A setting that names no known scene (a fresh row's 0, a scene since deleted) counts as
        // no setting.
        Ambiance ambiance = setting == null ? null : AmbianceManager.getInstance().getAmbiance(setting.getAmbianceId());
        if (ambiance != null) {
            // When the scene does not fit the current time, its time-appropriate variant's id is
            // saved as the home cover. That database write can make the constructor's observer
            // fire and run this load again.
            if (!ambiance.fitCurrentTime()) {
                submitHomeCover((int) ambiance.getNowAmbiance().id);
            }
            // Emits the variant, not the stored scene.
            emitter.onSuccess(ambiance.getNowAmbiance());
        } else if (allowDefault) {
            emitter.onSuccess(AmbianceViewModel.current());
        }
    }

    /**
     * Updates observers at once, then persists the giveUpActivity preference on the io scheduler.
     * Must be called on the main thread because of setValue; the setters below follow the same
     * order.
     */
    public void setAmbientEnabled(boolean enabled) {
        ambientEnabledLiveData.setValue(enabled);
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setGiveUpActivity(enabled);
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Persists through the muteConsult preference.
     */
    public void setAutoPlay(boolean enabled) {
        autoPlayLiveData.setValue(enabled);
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                AppPrefs.getInstance().setMuteConsult(enabled);
                emitter.onSuccess(true);
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Disposing the previous write drops it if it has not yet started on the io scheduler, so
     * rapid slider moves do not queue one write per step. The newest write is kept in
     * mainVolumeTask.
     */
    public void setMainVolume(float volume) {
        mainVolumeLiveData.setValue(volume);
        if (mainVolumeTask != null && !mainVolumeTask.isDisposed()) {
            mainVolumeTask.dispose();
            mainVolumeTask = null;
        }
        mainVolumeTask = Single.create(emitter -> {
                    AppPrefs.getInstance().setMainVolumeQualityFactor(volume);
                    emitter.onSuccess(true);
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Same dispose-and-replace write as setMainVolume, for the balance factor.
     */
    public void setBalanceVolume(float volume) {
        balanceVolumeLiveData.setValue(volume);
        if (balanceVolumeTask != null && !balanceVolumeTask.isDisposed()) {
            balanceVolumeTask.dispose();
            balanceVolumeTask = null;
        }
        balanceVolumeTask = Single.create(emitter -> {
                    AppPrefs.getInstance().setVolumeBalanceFactor(volume);
                    emitter.onSuccess(true);
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void setFocusEnabled(boolean enabled) {
        focusEnabledLiveData.setValue(enabled);
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setFocusEnabled(enabled);
                        emitter.onSuccess(true);
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Chooses 0.35 when RestrictManager reports isMelodyVolume(), and 0.25 otherwise.
     */
    public void setDefaultMelodyVolume() {
        setMelodyVolume(RestrictManager.getInstance().isMelodyVolume() ? 0.35F : 0.25F);
    }

    /**
     * Same dispose-and-replace write as setMainVolume, for the melody factor.
     */
    public void setMelodyVolume(float volume) {
        melodyVolumeLiveData.setValue(volume);
        if (melodyVolumeTask != null && !melodyVolumeTask.isDisposed()) {
            melodyVolumeTask.dispose();
            melodyVolumeTask = null;
        }
        melodyVolumeTask = Single.create(emitter -> {
                    AppPrefs.getInstance().setMelodyVolumeFactor(volume);
                    emitter.onSuccess(true);
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Publishes whether HomeViewModel currently reports night; main thread only.
     */
    public void loadRecommendedScene() {
        recommendedSceneLiveData.setValue(HomeViewModel.isNightNow());
    }

    /**
     * Same dispose-and-replace write as setMainVolume, for the background-music factor.
     */
    public void setBgmVolume(float volume) {
        bgmVolumeLiveData.setValue(volume);
        if (bgmVolumeTask != null && !bgmVolumeTask.isDisposed()) {
            bgmVolumeTask.dispose();
            bgmVolumeTask = null;
        }
        bgmVolumeTask = Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setBgmVolumeFactor(volume);
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Updates bgmDelayLiveData and the bgmDelaySecond preference with the given value, cancelling
     * a superseded write the way the volume setters do.
     */
    public void setRemoteSleepType(int delay) {
        bgmDelayLiveData.setValue(delay);
        if (remoteSleepTask != null && !remoteSleepTask.isDisposed()) {
            remoteSleepTask.dispose();
            remoteSleepTask = null;
        }
        remoteSleepTask = Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setBgmDelaySecond(delay);
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Passing -1 clears the choice, as resetReminder does.
     */
    public void setSleepType(int sleepType) {
        sleepTypeLiveData.setValue(sleepType);
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setSleepType(sleepType);
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Returns -1 for no sleep type, which also covers the time before loadSleepType has delivered.
     */
    public int getSleepType() {
        return Optional.ofNullable(sleepTypeLiveData.getValue()).orElse(-1);
    }

    /**
     * Only switching off is logged, as notification=false.
     */
    public void setClockInNotification(boolean enabled) {
        if (!enabled) {
            SendLogWorker.sendLog("clockInStatus", "notification=" + enabled);
        }
        clockInNotificationLiveData.setValue(enabled);
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setOpenClockInNotification(enabled);
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void setReminderEnabled(boolean enabled) {
        reminderEnabledLiveData.setValue(enabled);
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setOpenSleepAlarm(enabled);
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * A null time is passed straight through to the preference.
     */
    public void setWakeUpTime(LocalTime time) {
        wakeUpTimeLiveData.setValue(time);
        Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setWakeUpAlarm(time);
                        emitter.onSuccess(true);
                    }
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Returns the stored wake-up time unchanged; getWakeUpTime returns it shifted back.
     */
    public LocalTime currentWakeUpTime() {
        return wakeUpTimeLiveData.getValue();
    }

    /**
     * Subtracts 9 h 30 min and wraps past midnight as LocalTime does, so 07:00 gives 21:30.
     * Returns null when no wake-up time is set.
     */
    public LocalTime getWakeUpTime() {
        return Optional.ofNullable(wakeUpTimeLiveData.getValue())
                .map(time -> time.minusMinutes(9 * 60 + 30))
                .orElse(null);
    }

    /**
     * If a sleep type of at least 0 and a wake-up time are both held locally, they are pushed to
     * the server. Otherwise the server's reminder is fetched, and a successful response with data
     * is applied through setSleepType and setWakeUpTime, which also persist it. Errors on either
     * path are ignored.
     */
    public void syncReminder() {
        boolean autoReminder = getSleepType() >= 0 && currentWakeUpTime() != null;
        if (autoReminder) {
            ApiClient.getInstance(1)
                    .setSleepReminder(getSleepType(), currentWakeUpTime())
                    .subscribe(io.reactivex.internal.functions.Functions.emptyConsumer(), io.reactivex.internal.functions.Functions.emptyConsumer());
        } else {
            ApiClient.getInstance(1)
                    .fetchSleepReminder()
                    .subscribe(new Consumer<Response<Reminder>>() {
                        @Override
                        public void accept(Response<Reminder> response) throws Exception {
                            if (response.isSuccess() && response.data != null) {
                                setSleepType(response.data.sleepType);
                                setWakeUpTime(response.data.wakeUpTime);
                            }
                        }
                    }, io.reactivex.internal.functions.Functions.emptyConsumer());
        }
    }

    /**
     * Returns the reminder to the same unset state the loads report: disabled, no time, sleep type
     * -1.
     */
    public void resetReminder() {
        setReminderEnabled(false);
        setWakeUpTime(null);
        setSleepType(-1);
    }

    /**
     * Stores the negative factor -0.35, and only under the isMelodyVolume restriction;
     * isMelodyDucked reads any negative factor as ducked.
     */
    public void resetMelodyVolume() {
        if (RestrictManager.getInstance().isMelodyVolume()) {
            setMelodyVolume(-0.35F);
        }
    }

    /**
     * Acts only under the loudness restriction, setting 0.68 when isBgmFit() and 0.3 otherwise.
     */
    public void restoreBgmVolume() {
        if (RestrictManager.getInstance().isLoudness()) {
            setBgmVolume(RestrictManager.getInstance().isBgmFit() ? 0.68F : 0.3F);
        }
    }

    /**
     * postValue lets this run from any thread, but observers see the value only after the main
     * thread handles the post. It shares mainVolumeTask with setMainVolume, so each cancels the
     * other's pending write.
     */
    public void restoreMainVolume(float volume) {
        mainVolumeLiveData.postValue(volume);
        if (mainVolumeTask != null && !mainVolumeTask.isDisposed()) {
            mainVolumeTask.dispose();
            mainVolumeTask = null;
        }
        mainVolumeTask = Single.create(emitter -> {
                    AppPrefs.getInstance().setMainVolumeQualityFactor(volume);
                    emitter.onSuccess(true);
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * Goes through restoreMainVolume, so it can be called off the main thread.
     */
    public void setDefaultMainVolume() {
        restoreMainVolume(0.85F);
    }

    /**
     * False until loadAutoPlay delivers.
     */
    public boolean isAutoPlayEnabled() {
        return Optional.ofNullable(autoPlayLiveData.getValue()).orElse(false);
    }

    public boolean isFocusEnabled() {
        return Optional.ofNullable(focusEnabledLiveData.getValue()).orElse(false);
    }

    /**
     * Logs nothing when no scene is loaded. For example, action "play" on a scene titled Rain
     * sends action=play, title=Rain.
     */
    public void logSceneAction(String action) {
        Optional.ofNullable(currentAmbianceLiveData.getValue()).ifPresent(ambiance ->
                SendLogWorker.sendLog("sceneStatus", String.format("action=%s, title=%s", action, ambiance.title)));
    }

    /**
     * Same as logSceneAction with the action fixed to fresh.
     */
    public void logSceneFresh() {
        Optional.ofNullable(currentAmbianceLiveData.getValue()).ifPresent(ambiance ->
                SendLogWorker.sendLog("sceneStatus", "action=fresh" + ", title=" + ambiance.title));
    }

    /**
     * A negative factor marks the melody as ducked (see resetMelodyVolume); a value that has not
     * loaded yet counts as not ducked.
     */
    public boolean isMelodyDucked() {
        return Optional.ofNullable(melodyVolumeLiveData.getValue())
                .map(f -> f < 0)
                .orElse(false);
    }

    /**
     * Stores the cover index in the current user's setting.
     */
    public synchronized boolean submitHomeCover(int index) {
        KLog.debug("setting submit cover:" + index);
        // The setting belongs to the signed-in uid. When none is cached, a new one is built with
        // id 0, and saveSetting then chooses insert or update by user id.
        long profileId = UserSession.getInstance().getUid();
        Setting setting = settingLiveData.getValue();
        if (setting == null) {
            setting = new Setting(0, profileId);
        }
        setting.homeCoverIndex = index;
        // userId is reassigned in every case, so saveSetting looks up the current user's row.
        setting.userId = profileId;
        setting.updateDate = new Date();
        return saveSetting(setting);
    }

    /**
     * Saves the current user's stored setting again with a fresh update date.
     */
    public synchronized boolean refreshSetting() {
        KLog.debug("setting freshSetting");
        long profileId = UserSession.getInstance().getUid();
        // Reads the row straight from the database by uid instead of from the cached LiveData, so
        // it works before the observer has delivered.
        Setting setting = AppDatabase.getInstance().settingDao().findDataByUserId(profileId);
        if (setting == null) {
            setting = new Setting(0, profileId);
        }
        setting.userId = profileId;
        setting.updateDate = new Date();
        return saveSetting(setting);
    }

    /**
     * Runs initHomeCoverSetting on the io scheduler with the view model's current scene id; the
     * subscription exists only to trigger that side effect.
     */
    public void initHomeCover() {
        Single.create(l -> AmbianceSettingsStore.getInstance().initHomeCoverSetting((int) AmbianceViewModel.current().id))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe();
    }

    /**
     * Writes by user id. If a row exists for setting.userId, its primary key is copied so update
     * overwrites that row; otherwise id is reset to 0 before insert. Returns false only for a null
     * setting.
     */
    public boolean saveSetting(Setting setting) {
        if (setting == null) {
            return false;
        }
        Setting existing = AppDatabase.getInstance().settingDao().findDataByUserId(setting.userId);

        if (existing == null) {
            setting.id = 0;
            AppDatabase.getInstance().settingDao().insertAll(setting);
        } else {
            setting.id = existing.id;
            AppDatabase.getInstance().settingDao().update(setting);
        }

        return true;
    }

    /**
     * Writes a first setting only when none is cached; if settingLiveData already holds a row, it
     * returns false and leaves the database untouched.
     */
    public synchronized boolean initHomeCoverSetting(int index) {
        KLog.debug("setting init cover:" + index);
        long profileId = UserSession.getInstance().getUid();
        Setting setting = settingLiveData.getValue();
        if (setting != null) {
            return false;
        }
        setting = new Setting(0, profileId);
        setting.homeCoverIndex = index;
        setting.userId = profileId;
        setting.updateDate = new Date();
        return saveSetting(setting);
    }

    /**
     * Compares the cached setting's ambiance id with ambiance.id, and returns false when either
     * one is null.
     */
    public boolean isCurrentAmbiance(Ambiance ambiance) {
        Setting setting = getInstance().getSettingLiveData().getValue();
        return setting != null && ambiance != null && setting.getAmbianceId() == ambiance.id;
    }
}
