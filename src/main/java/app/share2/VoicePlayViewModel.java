/*
 * Holds the player screen's state for the track the music service is playing: voice details,
 * download progress, favorite and tally flags, purchase status and whether controls are enabled,
 * all exposed as LiveData. checkPay, loadTally and checkPurchase return early unless their id
 * matches MusicServiceUtils2.getCurrentId(), and each disposes its previous request so only the
 * newest result lands. Work on the io scheduler writes LiveData with postValue, while main-thread
 * paths use setValue. The constructor registers downloadListener on DownloadManager's removed-id
 * LiveData, and onCleared removes it. A static table also maps a width-to-height ratio to the next
 * larger listed aspect-ratio spec.
 */
package app.share2;

import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.Tally;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.AppDatabase;

import cn.seltador.ease.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;
import app.state.UserSession;
import app.state.DownloadManager;
import app.state.DownloadManager2;
import app.state.RestrictManager;
import app.util.MusicServiceUtils2;
import app.util.SingleEventLiveData;

import java.time.LocalTime;
import java.util.Optional;

import com.tonyodev.fetch2.Status;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class VoicePlayViewModel extends ViewModel {
    /**
     * These are the bounds for isPlayTime; both are public and mutable, so any caller can move the
     * window.
     */
    public static LocalTime startTime = LocalTime.of(6, 00);
    public static LocalTime endTime = LocalTime.of(23, 00);
    /**
     * True strictly after startTime and up to and including endTime. At 06:00 exactly it returns
     * false, at 23:00 exactly true, and at 23:00:01 false. The clock is read once per bound.
     */
    public static boolean isPlayTime() {
        return LocalTime.now().isAfter(startTime) && !LocalTime.now().isAfter(endTime);
    }
    /**
     * Each constant equals width / height of its spec below, e.g. 300 / 45 = 6.666… and 300 / 130
     * = 2.3077.
     */
    public static final Float RATIO_6_66 = 6.666666666666667F;
    public static final Float RATIO_6_4 = 6.4F;
    public static final Float RATIO_4_0 = 4.0F;
    public static final Float RATIO_2_30 = 2.307692307692308F;
    public static final Float RATIO_2_0 = 2.0F;
    public static final Float RATIO_1_77 = 1.77835051546F;
    public static final Float RATIO_1_5 = 1.5F;
    public static final Float RATIO_1_2 = 1.2F;
    /**
     * The label is "width:height", formatted with Locale.ROOT so the digits stay ASCII whatever
     * the device locale; (345, 194) gives "345:194".
     */
    public static class AspectRatio {
        public final String label;
        public AspectRatio (int width, int height, String tid) {
            label = String.format(Locale.ROOT, "%d:%d", width, height);
        }

    }
    public static HashMap<Float, AspectRatio> aspectRatioSpecs = new HashMap<>();
    /**
     * Must stay in ascending order, because findAspectRatio returns the first entry larger than
     * the requested ratio.
     */
    public static List<Float> sortedRatios = new ArrayList<>();
    /**
     * Maps a computed ratio to its chosen key. Entries are only ever added, and only for ratios
     * that found a match, so misses are recomputed each time.
     */
    public static HashMap<Float, Float> ratioCache;
    static  {
        aspectRatioSpecs.put(RATIO_6_66, new AspectRatio(300, 45, "955828925"));
        aspectRatioSpecs.put(RATIO_6_4, new AspectRatio(320, 50, "955828905"));
        aspectRatioSpecs.put(RATIO_4_0, new AspectRatio(300, 75, "955828891"));
        aspectRatioSpecs.put(RATIO_2_30, new AspectRatio(300, 130, "955828875"));
        aspectRatioSpecs.put(RATIO_2_0, new AspectRatio(300, 150, "955828854"));
        aspectRatioSpecs.put(RATIO_1_77, new AspectRatio(345, 194, "955828831"));
        aspectRatioSpecs.put(RATIO_1_5, new AspectRatio(300, 200, "955828812"));
        aspectRatioSpecs.put(RATIO_1_2, new AspectRatio(300, 250, "955819433"));
        sortedRatios.add(RATIO_1_2);
        sortedRatios.add(RATIO_1_5);
        sortedRatios.add(RATIO_1_77);
        sortedRatios.add(RATIO_2_0);
        sortedRatios.add(RATIO_2_30);
        sortedRatios.add(RATIO_4_0);
        sortedRatios.add(RATIO_6_4);
        sortedRatios.add(RATIO_6_66);
        ratioCache = new HashMap<Float, Float>();
    }
    // Picks the spec of the first listed ratio larger than width / height, caching the match
    public static AspectRatio findAspectRatio(int width, int height) {
        // Example: 600 x 300 gives r = 2.0. The values 1.2, 1.5, 1.778 and 2.0 are not larger, so
        // 2.3077 wins and the 300:130 spec is returned. An exact match never selects itself
        // because the test is strict. A ratio above 6.6667 returns null, and height 0 gives
        // Infinity or NaN, which no entry exceeds, so that also returns null.
        Float r = ((float) width * 1.0F) / ((float) height);
        if (ratioCache.containsKey(r)) {
            return aspectRatioSpecs.get(ratioCache.get(r));
        }
        for(int i=0;i < sortedRatios.size(); i++) {
            if (sortedRatios.get(i) > r) {
                ratioCache.put(r, sortedRatios.get(i));
                return aspectRatioSpecs.get(sortedRatios.get(i));
            }
        }
        return null;
    }

    /**
     * Holds the last value passed to setPaused; together with restricted it decides
     * controlEnabled.
     */
    public boolean paused;
    public MutableLiveData<VoiceContent> currentVoice;
    /**
     * Receives the voice whenever its downloaded or downloading flags are recomputed; the object
     * is mutated in place before it is posted.
     */
    public MutableLiveData<VoiceContent> downloadedVoice;
    public  MutableLiveData<Pair<Long, Boolean>> payStatus = new MutableLiveData<>();
    public MutableLiveData<List<Tally>> tallies = new MutableLiveData<>();
    public Disposable paymentDisposable;
    public Disposable tallyDisposable;
    public Disposable purchaseDisposable;
    public MutableLiveData<Result<Long>> downloadResult = new MutableLiveData<>();


    public long lastUpdateTime;
    public MutableLiveData<Boolean> controlsVisible = new SingleEventLiveData<>();
    public MutableLiveData<Boolean> isFavorite = new MutableLiveData<>();
    public MutableLiveData<Boolean> hasTally = new MutableLiveData<>();
    public MutableLiveData<Integer> playCount = new SingleEventLiveData<>();
    public MutableLiveData<Boolean> controlEnabled = new MutableLiveData<>();
    public long selectedId = -1;
    public boolean loading;
    public boolean restricted;
    /**
     * Final and assigned in the constructor, which seeds it with the default player title.
     */
    public final MutableLiveData<String> playerTitle;

    /**
     * downloadListener is already set here, because field initializers run before the constructor
     * body. It is unregistered in onCleared().
     */
    public VoicePlayViewModel() {
        new Handler(new Handler.Callback() {
            public boolean handleMessage(Message msg) {
                return false;
            }
        });
        playerTitle = new MutableLiveData<>();
        playerTitle.setValue("播放器");
        this.currentVoice = new MutableLiveData<>();
        this.downloadedVoice = new MutableLiveData<>();
        // observeForever must be called on the main thread, so this ViewModel has to be created
        // there. The registration keeps a reference to this instance until onCleared removes it.
        DownloadManager.getInstance().getRemovedIds().observeForever(downloadListener);
    }
    /**
     * Runs for each id DownloadManager reports as removed. It first rechecks the current voice's
     * cache and download state. Only when the removed id belongs to the current voice does it emit
     * an Error result with a string resource.
     */
    public final Observer<? super Long> downloadListener = new Observer<Long>() {
        @Override
        public void onChanged(Long aLong) {
            if (aLong == null) {
                return;
            }
            refreshDownloadStatus();
            if (!isCurrent(aLong)) {
                return;
            }
            downloadResult.setValue( new Result.Error(R.string.slog_in_finish_r));
        }
    };

    /**
     * A failed response leaves tallies unchanged; after loadTally that is the null it set before
     * the request.
     */
    private void onTallyLoaded(Response<List<Tally>> response) throws Exception {
        if (response.isSuccess()) {
            this.tallies.setValue(response.data);
        }
    }

    /**
     * A failed response or null data counts as false, so each reply or error leaves hasTally with
     * a definite value.
     */
    private void onPaidLoaded(Response<Boolean> response) throws Exception {
        if (response.isSuccess() && response.data != null) {
            this.hasTally.setValue(response.data);
        } else {
            this.hasTally.setValue(false);
        }
    }

    private void onPaidError(Throwable throwable) throws Exception  {
        this.hasTally.setValue(false);
    }
    /**
     * hasTally is null before any reply, and null reads as false.
     */
    public boolean isTallyChecked() {
        return Optional.ofNullable(this.hasTally.getValue()).orElse(false);
    }

    /**
     * Compares with the voice held in currentVoice, not with the music service's current id.
     * Values posted but not yet delivered are not seen.
     */
    public boolean isCurrent(long id) {
        VoiceContent current = this.currentVoice.getValue();
        return current != null && current.id == id;
    }

    public boolean isFavoriteSet() {
        return this.isFavorite.getValue() != null && this.isFavorite.getValue();
    }
    /**
     * null counts as 0, so the first call sets 1. setValue means this must run on the main thread.
     */
    public void incrementPlayCount() {
        this.playCount.setValue(Optional.ofNullable(playCount.getValue()).orElse(0) + 1);
    }

    public void setControlsVisible(boolean visible) {
        this.controlsVisible.setValue(visible);
    }

    /**
     * Controls stay enabled while paused, and otherwise only when refreshControlState last found
     * the service idle. For example, restricted = true and paused = false gives false.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
        this.controlEnabled.setValue(paused || !restricted);
    }
    /**
     * Skips equal values so observers are not notified again for the same flag. The first call
     * always sets the flag because the value starts as null.
     */
    public void setFavorite(boolean flag) {
        if (this.isFavorite.getValue() != null && this.isFavorite.getValue() == flag) {
            return;
        }
        this.isFavorite.setValue(flag);
    }

    public void setSelectedId(long id) {
        this.selectedId = id;
    }

    public void refreshControlState() {
        // Restricted while the service is playing, paused or has auto-play pending.
        restricted = MusicServiceUtils2.isPlaying() || MusicServiceUtils2.isPaused() || MusicServiceUtils2.isAutoPlayPending();
        controlEnabled.setValue(paused || !restricted);
    }
    @Override
    public void onCleared() {
        super.onCleared();
        // Pairs with the observeForever in the constructor; without this call, DownloadManager's
        // LiveData would keep this ViewModel reachable through its listener.
        DownloadManager.getInstance().getRemovedIds().removeObserver(downloadListener);
    }

    /**
     * Retries the download for the current voice; downloadVoice returns at once if that voice is
     * already marked downloaded.
     */
    public void refresh() {
        if (currentVoice.getValue() != null ) {
            downloadVoice(currentVoice.getValue());
        }
    }

    /**
     * voice must be non-null because it is dereferenced first. On an io thread the voice is saved
     * through DownloadManager2, and the returned record decides the path. A cached record marks
     * the voice downloaded and posts Success without enqueuing. Otherwise one or two downloads are
     * enqueued, and each emitted Request, delivered on the main thread, marks the voice
     * downloading and sets Success.
     */
    public final void downloadVoice(final VoiceContent voice) {
        if (voice.downloaded) {
            return;
        }
        Observable.just(voice)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<VoiceContent, VoiceContent>() {
                    @Override
                    public VoiceContent apply(VoiceContent voiceContent) throws Exception {
                        return DownloadManager2.getInstance().saveVoiceContent(voiceContent);
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())

                .flatMap(new Function<VoiceContent, Observable<Request>>() {
                    @Override
                    public Observable<Request> apply(VoiceContent dbVc) throws Exception {
                        // postValue is needed here because this runs on an io thread. The empty
                        // Observable then completes without reaching the main-thread consumer, so
                        // this path reports Success only once.
                        if (dbVc.isCached()) {
                            voice.downloaded = true;
                            downloadedVoice.postValue(voice);
                            downloadResult.postValue(new Result.Success<>(voice.id));
                            DownloadManager2.getInstance().markVoiceDownloaded(voice.id);
                            return Observable.empty();
                        }
                        // Voices that mix background audio download only the foreground track
                        // here, under voiceFgTag.
                        if (dbVc.shouldMixBgm()) {
                            return DownloadManager.getInstance()
                                    .enqueue(dbVc.getFgVoiceUrl(), dbVc.id, DownloadManager.voiceFgTag)
                                    .getObservable();
                        } else if (dbVc.isMultiTrack()) {
                            // Multi-track voices enqueue both tracks. Both must succeed, and a
                            // failure of either reaches the error handler below.
                            Observable<Request> fg = DownloadManager.getInstance()
                                    .enqueue(dbVc.getFgVoiceUrl(), dbVc.id, DownloadManager.voiceFgTag)
                                    .getObservable();
                            Observable<Request> bg = DownloadManager.getInstance()
                                    .enqueue(dbVc.getBgVoiceUrl(), dbVc.id, DownloadManager.voiceBgTag)
                                    .getObservable();
                            // zip emits only when both tracks have emitted, and it forwards the
                            // background Request.
                            return Observable.zip(fg, bg, (fgReq, bgReq) -> bgReq);
                        }
                        // Plain voices download a single file under voiceTag.
                        return DownloadManager.getInstance()
                                .enqueue(dbVc.getVoiceUrl(), dbVc.id, DownloadManager.voiceTag)
                                .getObservable();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Request>() {
                    @Override
                    public void accept(Request reqs) throws Exception {
                        com.socks.library.KLog.d("download queue success " + voice.id);

                        // Only the enqueue has succeeded at this point, so the voice is flagged
                        // downloading; downloaded is set only on the cached path above.
                        voice.downloading = true;
                        downloadedVoice.setValue(voice);
                        downloadResult.setValue(new Result.Success<>(voice.id));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        com.socks.library.KLog.d("download fail");
                        throwable.printStackTrace();
                        // Any failure in saving, enqueuing or either multi-track request ends
                        // here, with the same Error resource that downloadListener uses.
                        downloadResult.setValue( new Result.Error(R.string.slog_in_finish_r));
                    }
                });
    }

    public void loadCurrentVoice() {
        // Prevents overlapping fetches; the flag is cleared in doFinally, which runs after
        // success, error or disposal.
        if (loading) return;
        this.loading = true;
        ApiClient.getInstance(1)
                .fetchVoice(MusicServiceUtils2.getCurrentId(), null, null)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .doFinally(new Action() {
                    @Override
                    public void run() throws Exception {
                        loading = false;
                    }
                })
                .subscribe(new Consumer<Response<VoiceContent>>() {
                    @Override
                    public void accept(Response<VoiceContent> resp) throws Exception {
                        // A non-success response leaves both LiveData values untouched.
                        if (!resp.isSuccess()) return;
                        VoiceContent data = resp.data;
                        if (data != null) {
                            // downloaded comes from the local cache, not the server, so a voice
                            // already on disk starts as downloaded.
                            data.downloaded = DownloadManager2.getInstance().isVoiceCached(data.id);
                        }
                        currentVoice.postValue(data);
                        downloadedVoice.postValue(data);
                        // For a voice not yet downloaded, checks whether a download is already
                        // running so that the downloading flag is set.
                        if (data != null && !data.downloaded) {
                            checkDownloadState(data);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        throwable.printStackTrace();
                        // On a request error, the track known to the music service supplies
                        // currentVoice; downloadedVoice is not updated.
                        MusicPlaybackTrack track = MusicServiceUtils2.getCurrentTrack();
                        if (track != null && track.voiceContent != null) {
                            currentVoice.postValue(track.voiceContent);
                        }
                    }
                });

    }


    public void checkPay(long id) {
        // Requires a positive id that is still the service's current track; a check for a track
        // that has since changed is dropped.
        if (id <= 0 || id != MusicServiceUtils2.getCurrentId()) {
            return;
        }
        final Disposable disposable = paymentDisposable;
        // Without a profile the answer is false at once, and no request is made.
        if (!UserSession.getInstance().hasProfile()) {
            this.payStatus.setValue(Pair.create(id, false));
            return;

        }
        // Disposing the old request means a reply for an earlier id cannot overwrite payStatus
        // after a newer check starts.
        if (disposable != null && !disposable.isDisposed()) {
            paymentDisposable.dispose();
        }
        paymentDisposable = ApiClient.getInstance(1)
                .checkPurchased(id)
                .subscribe(new Consumer<Response<Boolean>>() {
                    @Override
                    public void accept(Response<Boolean> resp) throws Exception {
                        // Errors and non-success replies leave payStatus unchanged. The Pair
                        // carries the id together with the answer, which is null if the reply has
                        // no data.
                        if (resp.isSuccess()) {
                            payStatus.setValue(Pair.create(id, resp.data));
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void refreshDownloadStatus() {
        // Captured on the calling thread before the switch to io; isCurrent is checked again there
        // because currentVoice may have changed in the meantime.
        VoiceContent current = currentVoice.getValue();
        if (current == null) {
            return;
        }
        Single.just(current)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<VoiceContent>() {
                    @Override
                    public void accept(VoiceContent voice) throws Exception {
                        if (voice != null) {
                            // Mutates the shared VoiceContent in place before posting it.
                            voice.downloaded = DownloadManager2.getInstance().isVoiceCached(voice.id);
                            if (isCurrent(voice.id)) {
                                downloadedVoice.postValue(voice);
                                if (!voice.downloaded) {
                                    checkDownloadState(voice);
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Looks up the downloads in the voice's group, and only Status.DOWNLOADING counts, so other
     * statuses or an empty list leave downloading false. Errors are ignored and leave the flag as
     * it was.
     */
    public void checkDownloadState(VoiceContent voice) {
        if (voice == null || voice.downloaded) {
            return;
        }
        DownloadManager.getInstance()
                .getGroupDownloads(voice.id)
                .getObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<List<Download>>() {
                    @Override
                    public void accept(List<Download> downloads) throws Exception {
                        boolean downloading = false;
                        for (Download d : downloads) {
                            if (d.getStatus() == Status.DOWNLOADING) {
                                downloading = true;
                            }
                        }
                        com.socks.library.KLog.debug(voice.id + " : downloading: " + downloading);
                        voice.downloading = downloading;
                        // Posts only while the voice is still current, but the flag on the object
                        // is updated either way.
                        if (isCurrent(voice.id)) {
                            downloadedVoice.postValue(voice);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    public void loadTally(final VoiceContent voice) {
        // A null voice gives id 0, which the id check below rejects before voice.showTally() is
        // reached.
        final long id = Optional.ofNullable(voice).map(v -> v.id).orElse(0L);
        // When isTallyOrRichPay() is false, this returns before touching tallies, so any earlier
        // list remains.
        if (!RestrictManager.getInstance().isTallyOrRichPay()) {
            return;
        }
        if (id <= 0 || id != MusicServiceUtils2.getCurrentId()) {
            return;
        }
        final Disposable disposable = tallyDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            tallyDisposable.dispose();
        }
        // Cleared after disposing the old request and before the showTally check, so a voice
        // without tallies shows none rather than the previous voice's list.
        tallies.setValue(null);
        if (!voice.showTally()) {
            return;
        }
        tallyDisposable = ApiClient.getInstance(1)
                .fetchTallies(id)
                .delaySubscription(300, TimeUnit.MILLISECONDS)
                .subscribe((resp -> onTallyLoaded(resp)), io.reactivex.internal.functions.Functions.emptyConsumer());

    }

    /**
     * The checkFavorite reply is what sets hasTally, through onPaidLoaded and onPaidError; a newer
     * call disposes the pending one.
     */
    public void checkPurchase(long id) {
        if (id <= 0 || id != MusicServiceUtils2.getCurrentId()) {
            return;
        }
        final Disposable disposable = purchaseDisposable;
        if (disposable != null && !disposable.isDisposed()) {
            purchaseDisposable.dispose();
        }
        purchaseDisposable = ApiClient.getInstance(1)
                .checkFavorite(id)
                .subscribe((resp -> onPaidLoaded(resp)), e -> onPaidError(e));
    }

    public MutableLiveData<Integer> getPlayCount() {
        return this.playCount;
    }

    public MutableLiveData<Boolean> getControlsVisible() {
        return controlsVisible;
    }

    public LiveData<Result<Long>> getDownloadResult() {
        return this.downloadResult;
    }

    public LiveData<VoiceContent> getDownloadedVoice() {
        return this.downloadedVoice;
    }
    /**
     * Comes straight from the download DAO rather than from this ViewModel's state.
     */
    public LiveData<Long> getDownloadCount() {
        return AppDatabase.getInstance().downloadDao().getSize();
    }

    public MutableLiveData<Boolean> getFavorite() {
        return this.isFavorite;
    }

    public MutableLiveData<Boolean> getHasTally() {
        return this.hasTally;
    }

    public MutableLiveData<List<Tally>> getTallies() {
        return this.tallies;
    }

    public long getSelectedId() {
        return selectedId;
    }

    public MutableLiveData<Boolean> getControlEnabled() {
        return this.controlEnabled;
    }

    public MutableLiveData<Pair<Long, Boolean>> getPayStatus() {
        return payStatus;
    }

    public LiveData<VoiceContent> getCurrentVoice() {
        return currentVoice;
    }




}
