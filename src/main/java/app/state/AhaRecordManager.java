/*
 * Decides at most once per day whether a playback signal earns an AhaRecord, and separately
 * whether a mood flag should be posted. triggerAha first checks on an io thread whether today
 * already has an AhaRecord. It then fetches either a finish-ratio setting (plant mode) or aha
 * content, inserts today's record on success and posts the signal to signalLiveData. When nothing
 * is posted, or the chain errors, it resumes FlowManager fetching and flushes pending plays on the
 * main thread. loadMood resolves a boolean from the local mood calendar, the server or a default,
 * stores today's MoodAhaRecord and posts the flag to moodLiveData.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AhaRecord;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.MoodAhaRecord;

import androidx.lifecycle.MutableLiveData;

import java.time.LocalDate;
import java.util.Optional;

import app.network.ApiClient;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class AhaRecordManager {

    public static AhaRecordManager getInstance() {
        if (instance == null) {
            instance = new AhaRecordManager();
        }
        return instance;
    }

    public static volatile AhaRecordManager instance;

    /**
     * Cleared by triggerAha when it posts a signal; hasPendingSignal reads it together with
     * signalLiveData.
     */
    public boolean signalPending = false;
    public boolean moodPending = false;
    public boolean finished = false;
    public MutableLiveData<AhaBean.AhaSignal> signalLiveData;
    public MutableLiveData<Boolean> moodLiveData;

    /**
     * Assigned only by loadMood and checked at its start.
     */
    public Disposable disposable;

    public AhaRecordManager() {
        signalLiveData = new MutableLiveData<>();
        moodLiveData = new MutableLiveData<>();
    }

    /**
     * Emits true when today has no AhaRecord. False makes the next flatMap return an Observable
     * that errors with "record existed".
     */
    private void checkAhaToday(SingleEmitter emitter) throws Exception {
        AhaRecord record = findAhaByDate(LocalDate.now());
        emitter.onSuccess(record == null);
    }

    private void checkAhaTodayForMood(SingleEmitter emitter) throws Exception {
        AhaRecord record = findAhaByDate(LocalDate.now());
        emitter.onSuccess(record == null);
    }

    /**
     * Signals without a source id are dropped before any database or network work.
     */
    public void triggerAha(AhaBean.AhaSignal signal, boolean busy) {
        if (signal.getAhaSourceId() == null) {
            return;
        }
        //植物模式开关判定
        if (RestrictManager.getInstance().isPlantGame()) {
            if (RestrictManager.getInstance().isPlantRandom()) {
                // Uses the current millisecond clock modulo 100 as a coin flip. Values 0 to 49
                // make r true, and the call then stops if a plant is already live. For example, a
                // time ending in 37 skips, and one ending in 83 continues.
                boolean r = System.currentTimeMillis() % 100 < 50;
                if (r && PlantStore.getInstance().getPlantLive().getValue() != null) {
                    return;
                }
            }
            //开始检查阈值
            Single.<Boolean>create(this::checkAhaToday)
                    .subscribeOn(Schedulers.io())
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .<Response<String>>flatMapObservable(it -> {
                        // The erroring branch sends control straight to the error consumer, which
                        // resumes the flow but does not update voice content.
                        if (it) {
                            return ApiClient.getInstance(1).fetchSetting("media.finish.ratio");
                        } else {
                            return it1 -> it1.onError(new Result.StringException("record existed"));
                        }
                    })
                    .observeOn(Schedulers.io())
                    .map(new Function<Response<String>, Boolean>() {
                        @Override
                        public Boolean apply(Response<String> response) throws Exception {
                            if (response.isSuccess() && response.data != null) {
                                //从对象中取阈值
                                float preference = 0.15f;
                                try {
                                    preference = Float.parseFloat(response.data);
                                } catch (Exception e) {
                                    //ignore
                                }
                                if (RestrictManager.getInstance().isStrictFinishRatio()) {
                                    preference = 0.9f;
                                }
                                //发送阈值决策
                                if (signal.ratio >= 0.15f) {
                                    SendLogWorker.sendLog("checkInObserver", "action=trigger");
                                }
                                // Example with setting "0.5": ratio 0.6 inserts today's record,
                                // posts the signal and returns true. Ratio 0.3 starts
                                // loadMood(true) and returns false. Ratio 0.1 returns false with
                                // no mood load. In strict mode, 0.6 falls to the else branch.
                                if (signal.ratio >= preference) {
                                    // If today's row already exists by now, insert returns false
                                    // and control drops to the final return false.
                                    if (insertAhaRecord(new AhaRecord(LocalDate.now()))) {
                                        setSignalPending(false);
                                        // Uses postValue because this map runs on an io thread.
                                        signalLiveData.postValue(signal);
                                        return true;
                                    }
                                } else {
                                    if (signal.ratio >= 0.15f) {
                                        loadMood(true);
                                    }
                                    return false;
                                }
                            }
                            return false;
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean result) throws Exception {
                            // A false or null result means no signal was posted here. The playback
                            // flow is resumed and, unless busy, the signal's voice goes to
                            // VoicePlaybackState. A true result resumes nothing in this consumer.
                            if (result == null || !result) {
                                FlowManager.getInstance().resumeFetch();
                                FlowManager.getInstance().flushPendingPlays();
                                if (!busy) {
                                    VoicePlaybackState.getInstance().updateVoiceContent(Optional.ofNullable(signal).map(AhaBean.AhaSignal::getVoice).orElse(null));
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // The error path resumes the flow but leaves voice content untouched,
                            // whatever busy is.
                            FlowManager.getInstance().resumeFetch();
                            FlowManager.getInstance().flushPendingPlays();
                        }
                    });
            return;
        }
        // Non-plant path: uses the same daily gate, but fetches aha content by source id and
        // position. A successful non-null response inserts today's record with no ratio check.
        Single.<Boolean>create(this::checkAhaTodayForMood)
                .subscribeOn(Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .<Response<AhaBean>>flatMapObservable(it -> {
                    if (it) {
                        return ApiClient.getInstance(1).fetchAha(signal.getAhaSourceId(), signal.position, true);
                    } else {
                        return it1 -> it1.onError(new Result.StringException("record existed"));
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Response<AhaBean>, Boolean>() {
                    @Override
                    public Boolean apply(Response<AhaBean> response) throws Exception {
                        if (response.isSuccess() && response.data != null) {
                            if (insertAhaRecord(new AhaRecord(LocalDate.now()))) {
                                setSignalPending(false);
                                signalLiveData.postValue(signal);
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean result) throws Exception {
                        if (result == null || !result) {
                            FlowManager.getInstance().resumeFetch();
                            FlowManager.getInstance().flushPendingPlays();
                            if (!busy) {
                                VoicePlaybackState.getInstance().updateVoiceContent(Optional.ofNullable(signal).map(AhaBean.AhaSignal::getVoice).orElse(null));
                            }
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        FlowManager.getInstance().resumeFetch();
                        FlowManager.getInstance().flushPendingPlays();
                    }
                });
    }

    public void setMoodPending(boolean moodPending) {
        this.moodPending = moodPending;
    }

    public void setSignalPending(boolean signalPending) {
        this.signalPending = signalPending;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * Lookup by date, then insert. Returns true only when this call created today's row, which is
     * how triggerAha posts at most one signal per stored date.
     */
    public boolean insertAhaRecord(AhaRecord record) {
        AhaRecord input = AppDatabase.getInstance().ahaRecordDao().findByDate(record.date);
        if (input == null) {
            AppDatabase.getInstance().ahaRecordDao().insertAll(record);
            return true;
        }
        return false;
    }

    public boolean insertMoodRecord(MoodAhaRecord record) {
        MoodAhaRecord input = AppDatabase.getInstance().moodAhaRecordDao().findByDate(record.date);
        if (input == null) {
            AppDatabase.getInstance().moodAhaRecordDao().insertAll(record);
            return true;
        }
        return false;
    }

    public AhaRecord findAhaByDate(LocalDate localDate) {
        return AppDatabase.getInstance().ahaRecordDao().findByDate(localDate);
    }

    public LiveData<AhaBean.AhaSignal> getSignalLiveData() {
        return signalLiveData;
    }

    public LiveData<Boolean> getMoodLiveData() {
        return moodLiveData;
    }

    public boolean isMoodPending() {
        return moodPending;
    }

    public boolean isSignalPending() {
        return signalPending;
    }

    /**
     * True once a signal has been posted and signalPending is false. Because posting uses
     * postValue, getValue reflects it only after the main thread dispatches the value.
     */
    public boolean hasPendingSignal() {
        return Optional.ofNullable(signalLiveData.getValue()).isPresent() && !isSignalPending();
    }

    public boolean isFinished() {
        return finished;
    }

    /**
     * Returns early while an earlier disposable exists and isDisposed() is false, so only one mood load
     * runs at a time.
     */
    public void loadMood(boolean defaultValue) {
        if (disposable != null && !disposable.isDisposed()) {
            return;
        }
        disposable = Single.create(new SingleOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                        // A non-null mood for today means a local mood already exists.
                        emitter.onSuccess(MoodCalendar.getInstance().getMood(LocalDate.now()) != null);
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMapObservable(new Function<Boolean, Observable<Response<Boolean>>>() {
                    @Override
                    public Observable<Response<Boolean>> apply(Boolean it) throws Exception {
                        // Three sources in order: an existing local mood yields true with no
                        // network call; a user with a profile gets the server flag; otherwise the
                        // result is false.
                        if (it) {
                            //本地心情已经存在
                            Response<Boolean> response = new Response<>();
                            response.data = it;
                            response.code = 200;
                            return Observable.just(response);
                        } else if (UserSession.getInstance().hasProfile()) {
                            return ApiClient.getInstance(1).fetchBooleanFlag();
                        } else {
                            Response<Boolean> response = new Response<>();
                            response.data = false;
                            response.code = 200;
                            return Observable.just(response);
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .map(new Function<Response<? extends Boolean>, Boolean>() {
                    @Override
                    public Boolean apply(Response<? extends Boolean> booleanResponse) throws Exception {
                        // An unsuccessful response or null data falls back to defaultValue, which
                        // triggerAha passes as true.
                        if (booleanResponse.isSuccess() && booleanResponse.data != null) {
                            return booleanResponse.data;
                        }
                        return defaultValue;
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean flag) throws Exception {
                        // The flag is posted only when this call creates today's MoodAhaRecord.
                        // Later calls on the same date insert nothing and post nothing.
                        boolean saved = insertMoodRecord(new MoodAhaRecord(LocalDate.now()));
                        if (saved) {
                            moodPending = false;
                            moodLiveData.postValue(flag);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }
}
