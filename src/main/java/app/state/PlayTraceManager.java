/*
 * Records playback positions in the database and uploads traces that are not yet synced.
 * addPlayTrace inserts a trace or moves an existing one's position forward. The constructor
 * watches the DAO's latest trace and feeds it to immediateTrace at once and to delayedTrace one
 * second later. Each of those changes only when the voice id differs. loadTraceLogs takes one
 * snapshot of unsynced traces, drops those for the currently playing item and passes the rest to
 * pushTraces, which uploads them and marks them updated on success.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.PlayTrace;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.network.ApiClient;
import app.util.MusicServiceUtils2;

import java.util.Optional;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

/**
 * 播放记录
 */
public class PlayTraceManager {

    public Disposable subscription;

    public static PlayTraceManager getInstance() {
        if (instance == null) {
            instance = new PlayTraceManager();
        }
        return instance;
    }

    /*** 直接插入记录 */
    public void addPlayTrace(long traceId, IdType idType, Long moodId, long uid, long position) {
        com.socks.library.KLog.v("addPlayTrace: " + uid, traceId, moodId, position);
        long tempUid = UserSession.getInstance().getUid();
        // The existing row is looked up by the uid parameter.
        PlayTrace playTrace = AppDatabase.getInstance().playTraceDao().findLog(uid);
        if (playTrace == null) {
            // The uid stored first comes from UserSession, not from the uid parameter; the
            // parameter goes last.
            PlayTrace trace = new PlayTrace(traceId, idType.value, moodId, tempUid, uid);
            AppDatabase.getInstance().playTraceDao().insertAll(trace);
        } else {
            // Position only moves forward. With a stored 30, a call with 20 changes nothing, while
            // a call with 45 sets the position and updateDate. The position argument is not passed
            // when a new trace is created.
            if (position > playTrace.position) {
                playTrace.updateDate = new Date();
                playTrace.position = position;
                AppDatabase.getInstance().playTraceDao().updateAll(playTrace);
            }
        }
    }

    public PlayTrace getByAlbumId(long albumId) {
        return AppDatabase.getInstance().playTraceDao().findByAlbumId(albumId);
    }

    public PlayTrace getByVoiceId(long voiceId) {
        return AppDatabase.getInstance().playTraceDao().findByVoiceId(voiceId);
    }

    public static volatile PlayTraceManager instance;

    /**
     * Obtained once in the constructor; loadTraceLogs observes it for a single emission.
     */
    public final LiveData<List<PlayTrace>> traceLogs;//待同步记录
    public final MutableLiveData<PlayTrace> delayedTrace = new MutableLiveData<>();
    public final MutableLiveData<PlayTrace> immediateTrace = new MutableLiveData<>();

    public LiveData<PlayTrace> getDelayedTrace() {
        return delayedTrace;
    }

    public MutableLiveData<PlayTrace> getImmediateTrace() {
        return immediateTrace;
    }

    public boolean hasPendingTrace() {
        // True once immediateTrace holds any trace.
        return Optional.ofNullable(getInstance().getImmediateTrace().getValue()).isPresent();
    }

    public PlayTrace getRecentVoiceTrace() {
        long tempUid = UserSession.getInstance().getUid();
        return AppDatabase.getInstance().playTraceDao().findRecentVoice(tempUid);
    }

    public PlayTraceManager() {
        traceLogs = AppDatabase.getInstance().playTraceDao().findLogs(false);
        // observeForever must run on the main thread, so the first getInstance call has to happen
        // there.
        AppDatabase.getInstance().playTraceDao().lastOne().observeForever(new Observer<PlayTrace>() {
            @Override
            public void onChanged(PlayTrace playTrace) {
                if (playTrace == null) {
                    return;
                }
                Single.just(playTrace)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::updateImmediate, Functions.emptyConsumer());
                // delaySubscription holds the value for one second before it is switched to the
                // main thread, so delayedTrace lags immediateTrace.
                Single.just(playTrace)
                        .delaySubscription(1L, TimeUnit.SECONDS)
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::updateDelayed, Functions.emptyConsumer());

            }

            private void updateImmediate(PlayTrace it) throws Exception {
                updateImmediateTrace(it);
            }

            private void updateDelayed(PlayTrace it) throws Exception {
                updateDelayedTrace(it);
            }
        });
    }

    public void updateDelayedTrace(PlayTrace trace) {
        if (trace == null) {
            return;
        }
        // Skips nulls, and sets the value only when nothing is stored yet or the voiceId differs.
        // Repeated position updates for the same voice therefore do not notify observers again.
        PlayTrace delayed = delayedTrace.getValue();
        if (delayed == null) {
            delayedTrace.setValue(trace);
        } else {
            if (delayed.voiceId != trace.voiceId) {
                delayedTrace.setValue(trace);
            }
        }
    }

    public void updateImmediateTrace(PlayTrace trace) {
        if (trace == null) {
            return;
        }
        PlayTrace immediate = immediateTrace.getValue();
        if (immediate == null) {
            immediateTrace.setValue(trace);
        } else {
            if (immediate.voiceId != trace.voiceId) {
                immediateTrace.setValue(trace);
            }
        }
    }

    public void loadTraceLogs() {
        traceLogs.observeForever(new Observer<List<PlayTrace>>() {
            @Override
            public void onChanged(List<PlayTrace> playTraces) {
                // Removes itself on the first emission, so each loadTraceLogs call handles exactly
                // one snapshot.
                traceLogs.removeObserver(this);
                if (playTraces == null) {
                    return;
                }
                List<PlayTrace> matches = new ArrayList<>();
                // Example: with playing id 42 and traces whose traceIds are 42 and 7, only the
                // trace with 7 is uploaded.
                long playing = MusicServiceUtils2.getPlayingId();
                for (PlayTrace it : playTraces) {
                    if (it.traceId == playing) {
                        matches.add(it);
                    }
                }
                // Mutates the list delivered by LiveData. An empty remainder ends without an
                // upload.
                playTraces.removeAll(matches);
                if (playTraces.isEmpty()) {
                    return;
                }
                pushTraces(playTraces);
            }
        });
    }

    public final void pushTraces(List<PlayTrace> traces) {
        // A new upload starts only when there is no subscription or isDisposed() is true for the last one.
        // Otherwise the call does nothing and these traces wait for a later push.
        if (subscription == null || subscription.isDisposed()) {
            subscription = ApiClient.getInstance(1).uploadPlayTraces(traces)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Consumer<Response<Boolean>>() {
                        @Override
                        public void accept(Response<Boolean> response) throws Exception {
                            // Only a successful response with data true marks the traces as
                            // updated and writes them back. Otherwise their rows keep their
                            // updated value.
                            if (response.isSuccess()) {
                                if (response.data != null && response.data) {
                                    for (PlayTrace it : traces) {
                                        it.updated = true;
                                        com.socks.library.KLog.v("mark a trace: " + it);
                                    }
                                    AppDatabase.getInstance().playTraceDao().updateAll(traces.toArray(new PlayTrace[0]));
                                }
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
