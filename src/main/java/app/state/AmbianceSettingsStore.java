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

/**
 * Process-wide holder for ambiance, volume and sleep-reminder settings. Each value has its own
 * LiveData, filled from AppPrefs when the store is built. Each setter updates its LiveData first
 * and then writes the pref, so observers see the new value before it is stored.
 */
public class AmbianceSettingsStore {

    public MutableLiveData<Setting> settingLiveData = new MutableLiveData<>();

    public MutableLiveData<Float> bgmVolumeLiveData = new MutableLiveData<>();

    public MutableLiveData<Integer> bgmDelayLiveData = new MutableLiveData<>();

    public MutableLiveData<Float> melodyVolumeLiveData = new MutableLiveData<>();

    public MutableLiveData<Float> balanceVolumeLiveData = new MutableLiveData<>();

    public MutableLiveData<Float> mainVolumeLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> ambientEnabledLiveData = new MutableLiveData<>();

    public MutableLiveData<LocalTime> wakeUpTimeLiveData = new MutableLiveData<>();

    public MutableLiveData<Integer> sleepTypeLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> reminderEnabledLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> clockInNotificationLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> autoPlayLiveData = new MutableLiveData<>();

    public MutableLiveData<Ambiance> currentAmbianceLiveData = new MutableLiveData<>();

    public MutableLiveData<Boolean> recommendedSceneLiveData = new SingleEventLiveData<>();

    public MutableLiveData<Boolean> focusEnabledLiveData = new MutableLiveData<>();

    public b balanceVolumeTask, bgmVolumeTask, melodyVolumeTask, mainVolumeTask, remoteSleepTask;

    public static volatile AmbianceSettingsStore instance;

    public AmbianceSettingsStore() {
        // The stored setting must be in settingLiveData before loadAmbiance runs, because
        // loadCurrentAmbiance reads it. With no setting, loadAmbiance falls back to
        // AmbianceViewModel.current().
        AppDatabase.getInstance().settingDao().findLatest()
                .g(new Observer<Setting>() {
                    @Override
                    public void a(Setting setting) {
                        settingLiveData.m(setting);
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

    public static AmbianceSettingsStore getInstance() {
        if (instance == null) {
            instance = new AmbianceSettingsStore();
        }
        return instance;
    }

    public final void loadBgmVolume() {
        Single.b(new SingleOnSubscribe<Float>() {
            @Override
            public void a(SingleEmitter<Float> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().getBgmVolumeFactor());
            }
        }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(new Consumer<Float>() {
                    @Override
                    public void accept(Float f) throws Exception {
                        bgmVolumeLiveData.m(f);
                        // Status logs are sent only after the privacy agreement; the LiveData is
                        // updated either way.
                        if (App.getInstance().isPrivacyAgreed()) {
                            SendLogWorker.sendLog("bgmVolumeStatus", "volume=" + f);
                        }
                    }
                });
    }

    public final void loadWakeUpTime() {
        Single.b(new SingleOnSubscribe<LocalTime>() {
                    @Override
                    public void a(SingleEmitter<LocalTime> emitter) throws Exception {
                        LocalTime wakeTime = AppPrefs.getInstance().getWakeUpAlarm();
                        // A missing wake-up alarm goes to the error branch, which publishes null,
                        // so observers get an explicit empty value rather than none.
                        if (wakeTime != null) {
                            emitter.onSuccess(wakeTime);
                        } else {
                            emitter.a(new Exception());
                        }
                    }
                }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .r(new Consumer<LocalTime>() {
                    @Override
                    public void accept(LocalTime localTime) throws Exception {
                        wakeUpTimeLiveData.m(localTime);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        wakeUpTimeLiveData.m(null);
                    }
                });
    }

    public final void loadSleepType() {
        Single.b(new SingleOnSubscribe<Integer>() {
            @Override
            public void a(SingleEmitter<Integer> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().getSleepType());
            }
        }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer integer) throws Exception {
                        sleepTypeLiveData.m(integer);
                    }
                });
    }

    public final void loadReminderEnabled() {
        Single.b(new SingleOnSubscribe<Boolean>() {
            @Override
            public void a(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isOpenSleepAlarm());
            }
        }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        reminderEnabledLiveData.m(bool);
                    }
                });
    }

    public final void loadFocusEnabled() {
        Single.b(new SingleOnSubscribe<Boolean>() {
            @Override
            public void a(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isMutePlantSound());
            }
        }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        focusEnabledLiveData.m(bool);
                    }
                });
    }

    /**
     * The ambient flag is kept under the GiveUpActivity pref, and setAmbientEnabled writes the
     * same key.
     */
    public final void loadAmbientEnabled() {
        Single.b(new SingleOnSubscribe<Boolean>() {
            @Override
            public void a(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isGiveUpActivity());
            }
        }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        ambientEnabledLiveData.m(bool);
                    }
                });
    }

    public final void loadClockInNotification() {
        Single.b(new SingleOnSubscribe<Boolean>() {
            @Override
            public void a(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isOpenClockInNotification());
            }
        }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        clockInNotificationLiveData.m(bool);
                    }
                });
    }

    /**
     * Auto-play is kept under the MuteConsult pref, and setAutoPlay writes the same key.
     */
    public final void loadAutoPlay() {
        Single.b(new SingleOnSubscribe<Boolean>() {
            @Override
            public void a(SingleEmitter<Boolean> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().isMuteConsult());
            }
        }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean bool) throws Exception {
                        autoPlayLiveData.m(bool);
                    }
                });
    }

    public final void loadBgmDelay() {
        Single.b(new SingleOnSubscribe<Integer>() {
            @Override
            public void a(SingleEmitter<Integer> emitter) throws Exception {
                emitter.onSuccess(AppPrefs.getInstance().getBgmDelaySecond());
            }
        }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer sc) throws Exception {
                        bgmDelayLiveData.m(sc);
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

    public final void loadBalanceVolume() {
        Single.b(emitter -> {
            emitter.onSuccess(AppPrefs.getInstance().getVolumeBalanceFactor());
        }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(this::onBalanceVolumeChanged);
    }

    private void onBalanceVolumeChanged(Float f) throws Exception {
        balanceVolumeLiveData.m(f);
        if (App.getInstance().isPrivacyAgreed()) {
            SendLogWorker.sendLog("volumeBalanceStatus", "volume=" + f);
        }
    }

    public final void loadMainVolume() {
        Single.b(emitter -> {
                    emitter.onSuccess(AppPrefs.getInstance().getMainVolumeQualityFactor());
                }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(this::onMainVolumeChanged);
    }

    public final void loadMelodyVolume() {
        Single.b(emitter -> {
                    emitter.onSuccess(AppPrefs.getInstance().getMelodyVolumeFactor());
                }).t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(this::onMelodyVolumeChanged);
    }

    private void onMainVolumeChanged(Float f) throws Exception {
        mainVolumeLiveData.m(f);
        if (App.getInstance().isPrivacyAgreed()) {
            SendLogWorker.sendLog("mainVolumeStatus", "volume=" + f);
        }
    }

    private void onMelodyVolumeChanged(Float f) throws Exception {
        melodyVolumeLiveData.m(f);
        if (App.getInstance().isPrivacyAgreed()) {
            SendLogWorker.sendLog("melodyVolumeStatus", "volume=" + f);
        }
    }

    public interface AmbianceCallback {

        void onAmbianceReady(Ambiance ambiance);
    }

    public LiveData<Setting> getSettingLiveData() {
        return settingLiveData;
    }

    public void applyCurrentSetting() {
        // Resubmits the loaded setting's ambiance id as the home cover. Does nothing to the
        // database when no setting is loaded.
        Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        Setting setting = settingLiveData.d();
                        if (setting != null) {
                            submitHomeCover(setting.getAmbianceId());
                        }
                    }
                }).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .t(io.reactivex.schedulers.Schedulers.c())
                .p();
    }

    /**
     * Falls back to the default ambiance when no setting is loaded yet.
     */
    public void loadAmbiance() {
        loadAmbianceInternal(null, true);
    }

    /**
     * No fallback here: if no setting is loaded, nothing is emitted and the callback is never
     * called.
     */
    public void loadAmbianceWithCallback(AmbianceCallback callback) {
        loadAmbianceInternal(callback, false);
    }

    /**
     * Stores the time-appropriate variant from getNowAmbiance; a null ambiance stays null.
     */
    public void setCurrentAmbiance(Ambiance ambiance) {
        currentAmbianceLiveData.m(Optional.ofNullable(ambiance)
                .map(Ambiance::getNowAmbiance)
                .orElse(ambiance));
    }

    /**
     * False until the pref load has filled the LiveData.
     */
    public boolean isReminderEnabled() {
        return Optional.ofNullable(reminderEnabledLiveData.d()).orElse(false);
    }

    public boolean isClockInNotification() {
        return Optional.ofNullable(clockInNotificationLiveData.d()).orElse(false);
    }

    private void applyAmbiance(AmbianceCallback callback, Ambiance ambiance) throws Exception {
        currentAmbianceLiveData.m(Optional.ofNullable(ambiance)
                .map(Ambiance::getNowAmbiance)
                .orElse(ambiance));
        // The callback is optional; with null, only the LiveData changes.
        Optional.ofNullable(callback)
                .ifPresent(this::notifyAmbiance);
    }

    private void notifyAmbiance(AmbianceCallback callback) {
        callback.onAmbianceReady(currentAmbianceLiveData.d());
    }

    public void loadAmbianceInternal(AmbianceCallback callback, boolean allowDefault) {
        Single.b(emitter -> loadCurrentAmbiance(allowDefault, emitter))
                .t(io.reactivex.schedulers.Schedulers.c()).n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .q(ambiance -> applyAmbiance(callback, ambiance));
    }

    private void loadCurrentAmbiance(boolean allowDefault, SingleEmitter emitter) throws Exception {
        Setting setting = settingLiveData.d();
        if (setting != null) {
            Ambiance ambiance = AmbianceManager.getInstance().getAmbiance(setting.getAmbianceId());
            // When the stored ambiance does not fit the current time, the id of its getNowAmbiance
            // variant is written back as the home cover. The stored setting then follows the
            // variant actually shown.
            if (!ambiance.fitCurrentTime()) {
                submitHomeCover((int) ambiance.getNowAmbiance().id);
            }
            emitter.onSuccess(ambiance.getNowAmbiance());
        } else if (allowDefault) {
            // Only reached through loadAmbiance; loadAmbianceWithCallback emits nothing on this
            // path.
            emitter.onSuccess(AmbianceViewModel.current());
        }
    }

    public void setAmbientEnabled(boolean enabled) {
        ambientEnabledLiveData.m(enabled);
        Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setGiveUpActivity(enabled);
                        emitter.onSuccess(true);
                    }
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void setAutoPlay(boolean enabled) {
        autoPlayLiveData.m(enabled);
        Single.b(new SingleOnSubscribe<Boolean>() {
            @Override
            public void a(SingleEmitter<Boolean> emitter) throws Exception {
                AppPrefs.getInstance().setMuteConsult(enabled);
                emitter.onSuccess(true);
            }
        }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void setMainVolume(float volume) {
        mainVolumeLiveData.m(volume);
        // Each call replaces mainVolumeTask, so only the handle of the latest pref write is held
        // here.
        if (mainVolumeTask != null && !mainVolumeTask.g()) {
            mainVolumeTask.d();
            mainVolumeTask = null;
        }
        mainVolumeTask = Single.b(emitter -> {
                    AppPrefs.getInstance().setMainVolumeQualityFactor(volume);
                    emitter.onSuccess(true);
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void setBalanceVolume(float volume) {
        balanceVolumeLiveData.m(volume);
        // Same single-handle rule as setMainVolume.
        if (balanceVolumeTask != null && !balanceVolumeTask.g()) {
            balanceVolumeTask.d();
            balanceVolumeTask = null;
        }
        balanceVolumeTask = Single.b(emitter -> {
                    AppPrefs.getInstance().setVolumeBalanceFactor(volume);
                    emitter.onSuccess(true);
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void setFocusEnabled(boolean enabled) {
        focusEnabledLiveData.m(enabled);
        Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setFocusEnabled(enabled);
                        emitter.onSuccess(true);
                    }
                })
                .t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    /**
     * 0.35 when RestrictManager reports isMelodyVolume, otherwise 0.25.
     */
    public void setDefaultMelodyVolume() {
        setMelodyVolume(RestrictManager.getInstance().isMelodyVolume() ? 0.35F : 0.25F);
    }

    public void setMelodyVolume(float volume) {
        melodyVolumeLiveData.m(volume);
        // Same single-handle rule as setMainVolume.
        if (melodyVolumeTask != null && !melodyVolumeTask.g()) {
            melodyVolumeTask.d();
            melodyVolumeTask = null;
        }
        melodyVolumeTask = Single.b(emitter -> {
                    AppPrefs.getInstance().setMelodyVolumeFactor(volume);
                    emitter.onSuccess(true);
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void loadRecommendedScene() {
        recommendedSceneLiveData.m(HomeViewModel.isNightNow());
    }

    public void setBgmVolume(float volume) {
        bgmVolumeLiveData.m(volume);
        // Same single-handle rule as setMainVolume.
        if (bgmVolumeTask != null && !bgmVolumeTask.g()) {
            bgmVolumeTask.d();
            bgmVolumeTask = null;
        }
        bgmVolumeTask = Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setBgmVolumeFactor(volume);
                        emitter.onSuccess(true);
                    }
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    /**
     * Writes the bgm delay, both bgmDelayLiveData and the BgmDelaySecond pref; sleepTypeLiveData
     * is left unchanged.
     */
    public void setRemoteSleepType(int delay) {
        bgmDelayLiveData.m(delay);
        // Same single-handle rule as setMainVolume, using remoteSleepTask.
        if (remoteSleepTask != null && !remoteSleepTask.g()) {
            remoteSleepTask.d();
            remoteSleepTask = null;
        }
        remoteSleepTask = Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setBgmDelaySecond(delay);
                        emitter.onSuccess(true);
                    }
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void setSleepType(int sleepType) {
        sleepTypeLiveData.m(sleepType);
        Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setSleepType(sleepType);
                        emitter.onSuccess(true);
                    }
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    /**
     * -1 means no sleep type. resetReminder stores it, and syncReminder treats any negative value
     * as unset.
     */
    public int getSleepType() {
        return Optional.ofNullable(sleepTypeLiveData.d()).orElse(-1);
    }

    public void setClockInNotification(boolean enabled) {
        if (!enabled) {
            SendLogWorker.sendLog("clockInStatus", "notification=" + enabled);
        }
        clockInNotificationLiveData.m(enabled);
        Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setOpenClockInNotification(enabled);
                        emitter.onSuccess(true);
                    }
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void setReminderEnabled(boolean enabled) {
        reminderEnabledLiveData.m(enabled);
        Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setOpenSleepAlarm(enabled);
                        emitter.onSuccess(true);
                    }
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void setWakeUpTime(LocalTime time) {
        wakeUpTimeLiveData.m(time);
        Single.b(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void a(SingleEmitter<Boolean> emitter) throws Exception {
                        AppPrefs.getInstance().setWakeUpAlarm(time);
                        emitter.onSuccess(true);
                    }
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public LocalTime currentWakeUpTime() {
        return wakeUpTimeLiveData.d();
    }

    /**
     * The wake-up time minus 9 h 30 min (570 minutes). LocalTime wraps past midnight, so 07:00
     * gives 21:30. Null when no wake-up time is set.
     */
    public LocalTime getWakeUpTime() {
        return Optional.ofNullable(wakeUpTimeLiveData.d())
                .map(time -> time.minusMinutes(9 * 60 + 30))
                .orElse(null);
    }

    public void syncReminder() {
        // A sleep type of 0 or more and a wake-up time are both needed to push the local reminder
        // to the server. Otherwise the server copy is fetched and, only when it succeeds with
        // data, stored locally through the setters.
        boolean autoReminder = getSleepType() >= 0 && currentWakeUpTime() != null;
        if (autoReminder) {
            ApiClient.getInstance(1)
                    .setSleepReminder(getSleepType(), currentWakeUpTime())
                    .y(io.reactivex.internal.functions.Functions.a(), io.reactivex.internal.functions.Functions.a());
        } else {
            ApiClient.getInstance(1)
                    .fetchSleepReminder()
                    .y(new Consumer<Response<Reminder>>() {
                        @Override
                        public void accept(Response<Reminder> response) throws Exception {
                            if (response.isSuccess() && response.data != null) {
                                setSleepType(response.data.sleepType);
                                setWakeUpTime(response.data.wakeUpTime);
                            }
                        }
                    }, io.reactivex.internal.functions.Functions.a());
        }
    }

    /**
     * Returns the reminder to the state that syncReminder treats as unset, so the next sync
     * fetches from the server instead of saving.
     */
    public void resetReminder() {
        setReminderEnabled(false);
        setWakeUpTime(null);
        setSleepType(-1);
    }

    /**
     * Stores a negative volume, and only when isMelodyVolume. isMelodyDucked reports any negative
     * melody volume as ducked.
     */
    public void resetMelodyVolume() {
        if (RestrictManager.getInstance().isMelodyVolume()) {
            setMelodyVolume(-0.35F);
        }
    }

    /**
     * Does nothing unless isLoudness. Then sets 0.68 when isBgmFit, otherwise 0.3.
     */
    public void restoreBgmVolume() {
        if (RestrictManager.getInstance().isLoudness()) {
            setBgmVolume(RestrictManager.getInstance().isBgmFit() ? 0.68F : 0.3F);
        }
    }

    /**
     * Persists the same way as setMainVolume and replaces mainVolumeTask under the same rule.
     * setDefaultMainVolume calls it with 0.85.
     */
    public void restoreMainVolume(float volume) {
        mainVolumeLiveData.j(volume);
        if (mainVolumeTask != null && !mainVolumeTask.g()) {
            mainVolumeTask.d();
            mainVolumeTask = null;
        }
        mainVolumeTask = Single.b(emitter -> {
                    AppPrefs.getInstance().setMainVolumeQualityFactor(volume);
                    emitter.onSuccess(true);
                }).t(io.reactivex.schedulers.Schedulers.c())
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .p();
    }

    public void setDefaultMainVolume() {
        restoreMainVolume(0.85F);
    }

    public boolean isAutoPlayEnabled() {
        return Optional.ofNullable(autoPlayLiveData.d()).orElse(false);
    }

    public boolean isFocusEnabled() {
        return Optional.ofNullable(focusEnabledLiveData.d()).orElse(false);
    }

    /**
     * Nothing is logged when no current ambiance is set; the same holds for logSceneFresh.
     */
    public void logSceneAction(String action) {
        Optional.ofNullable(currentAmbianceLiveData.d()).ifPresent(ambiance ->
                SendLogWorker.sendLog("sceneStatus", String.format("action=%s, title=%s", action, ambiance.title)));
    }

    public void logSceneFresh() {
        Optional.ofNullable(currentAmbianceLiveData.d()).ifPresent(ambiance ->
                SendLogWorker.sendLog("sceneStatus", "action=fresh" + ", title=" + ambiance.title));
    }

    /**
     * A negative melody volume marks it as ducked. Null, before the load finishes, counts as not
     * ducked.
     */
    public boolean isMelodyDucked() {
        return Optional.ofNullable(melodyVolumeLiveData.d())
                .map(f -> f < 0)
                .orElse(false);
    }

    /**
     * Stores the cover index in the current user's setting.
     */
    public synchronized boolean submitHomeCover(int index) {
        // Synchronized on the store, so it does not interleave with refreshSetting or
        // initHomeCoverSetting. Starts from the loaded setting, or from a new one with id 0 when
        // none is loaded. userId is set to the current uid before saving.
        KLog.debug("setting submit cover:" + index);
        long profileId = UserSession.getInstance().getUid();
        Setting setting = settingLiveData.d();
        if (setting == null) {
            setting = new Setting(0, profileId);
        }
        setting.homeCoverIndex = index;
        setting.userId = profileId;
        setting.updateDate = new Date();
        return saveSetting(setting);
    }

    /**
     * Saves the current user's stored setting again with a fresh update date.
     */
    public synchronized boolean refreshSetting() {
        // Reads from the database rather than settingLiveData, so the stored row is rewritten even
        // before the LiveData has loaded. Only userId and updateDate change.
        KLog.debug("setting freshSetting");
        long profileId = UserSession.getInstance().getUid();
        Setting setting = AppDatabase.getInstance().settingDao().findDataByUserId(profileId);
        if (setting == null) {
            setting = new Setting(0, profileId);
        }
        setting.userId = profileId;
        setting.updateDate = new Date();
        return saveSetting(setting);
    }

    public void initHomeCover() {
        // Seeds the cover with the default ambiance's id. initHomeCoverSetting skips the seed when
        // a setting is already loaded.
        Single.b(l -> AmbianceSettingsStore.getInstance().initHomeCoverSetting((int) AmbianceViewModel.current().id))
                .n(io.reactivex.android.schedulers.AndroidSchedulers.c())
                .t(io.reactivex.schedulers.Schedulers.c())
                .p();
    }

    /**
     * Upsert keyed by userId. With no stored row the id is reset to 0 for an insert; otherwise the
     * stored row's id is reused so the update targets it. Returns false only for null input.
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

    public synchronized boolean initHomeCoverSetting(int index) {
        KLog.debug("setting init cover:" + index);
        long profileId = UserSession.getInstance().getUid();
        Setting setting = settingLiveData.d();
        // Only seeds when no setting is loaded. The check is on settingLiveData, so a stored row
        // that has not loaded yet is still overwritten through saveSetting's update.
        if (setting != null) {
            return false;
        }
        setting = new Setting(0, profileId);
        setting.homeCoverIndex = index;
        setting.userId = profileId;
        setting.updateDate = new Date();
        return saveSetting(setting);
    }

    public boolean isCurrentAmbiance(Ambiance ambiance) {
        // False when either side is null; otherwise matches setting.getAmbianceId() against
        // ambiance.id.
        Setting setting = getInstance().getSettingLiveData().d();
        return setting != null && ambiance != null && setting.getAmbianceId() == ambiance.id;
    }
}
