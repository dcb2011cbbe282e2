/*
 * Downloads the image, audio and video assets of one ambiance and publishes one combined
 * percentage. downloadAmbiance stores the ambiance, asks DownloadManager for the group's existing
 * downloads, and passes each asset that is not currently downloading to downloadImage,
 * downloadAudio or downloadVideo. Each of these either saves the ambiance on an io thread and
 * enqueues the asset, or marks the asset as done and sets its progress to 100. A forever observer
 * on DownloadManager's progress stream copies the progress of matching events into the three
 * per-asset fields, and updateProgress averages them into progressResult. markFavorite is a
 * separate server call that reports through favoriteResult.
 */
package app.ambiance.download;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.repository.Result;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import app.network.ApiClient;
import app.state.AmbianceManager;
import app.state.DownloadManager;
import app.util.ThreadPoolManager;

import com.socks.library.KLog;
import com.tonyodev.fetch2.Status;

import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class AmbianceDownloadViewModel extends ViewModel {
    /**
     * Receives Success(false) once an asset has been enqueued, and Error(request_failed) when the
     * group lookup or an enqueue chain fails.
     */
    public MutableLiveData<Result<Boolean>> downloadResult = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> progressResult = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> favoriteResult = new MutableLiveData<>();

    /**
     * Per-asset percentages copied from Download.getProgress(). They are forced to 100 when an
     * asset is already downloaded or cached, and start at 0.
     */
    public int imageProgress;
    public int audioProgress;
    public int videoProgress;
    /**
     * Divisor used by updateProgress, matching the three asset fields; a value of 0 or less
     * suppresses progress updates.
     */
    public int assetCount = 3;

    /**
     * Holds the ambiance currently being downloaded. It is null until downloadAmbiance runs, and
     * until then the listener drops every event.
     */
    public MutableLiveData<Ambiance> ambiance = new MutableLiveData<>();

    public AmbianceDownloadViewModel() {
        // Registers the progress listener for the lifetime of this view model; it is removed again
        // in onCleared(), so the two calls must stay paired.
        DownloadManager.getInstance().getProgress().observeForever(downloadListener);
    }

    @Override
    public void onCleared() {
        // observeForever is not tied to a lifecycle, so without this removal the singleton's
        // LiveData would keep calling into, and holding, this cleared view model.
        DownloadManager.getInstance().getProgress().removeObserver(downloadListener);
        super.onCleared();
    }

    /**
     * Runs on each progress change that DownloadManager emits, for any group, so it must filter by
     * the current ambiance before touching the shared fields.
     */
    public final Observer<Download> downloadListener = new Observer<Download>() {
        @Override
        public void onChanged(Download download) {
            if (ambiance.getValue() != null) {
                Ambiance data = ambiance.getValue();
                // Only events whose group equals the current ambiance id are counted; events for
                // other ambiances are ignored.
                if (download.getGroup() == data.id) {
                    KLog.v("progress", String.format("%d, %s", download.getProgress(), download.getTag()));
                    // Comparing constant.equals(tag) means a null or unknown tag matches nothing;
                    // updateProgress still runs and republishes the unchanged average.
                    if (DownloadManager.ambianceVideoTag.equals(download.getTag())) {
                        videoProgress = download.getProgress();
                    } else if (DownloadManager.ambianceAudioTag.equals(download.getTag())) {
                        audioProgress = download.getProgress();
                    } else if (DownloadManager.ambianceImageTag.equals(download.getTag())) {
                        imageProgress = download.getProgress();
                    }
                    updateProgress();
                }
            }
        }
    };

    /**
     * setValue requires the main thread, so this method must be called from it.
     */
    public void downloadAmbiance(Ambiance ambiance) {
        this.ambiance.setValue(ambiance);

        // The group lookup runs on the io scheduler, and its result is handled on the main thread,
        // where the LiveData setValue calls and updateProgress are allowed.
        DownloadManager.getInstance().getGroupDownloads(ambiance.id).getObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<List<Download>>() {
                    @Override
                    public void accept(List<Download> downloads) throws Exception {
                        KLog.v("downloading ambiance assets: ", downloads);
                        // No group record exists yet, so all three assets go through their
                        // download methods. updateProgress is not called on this path.
                        if (downloads == null) {
                            downloadImage(ambiance);
                            downloadAudio(ambiance);
                            downloadVideo(ambiance);
                        } else {
                            // Enqueue again every asset that is not currently downloading
                            boolean videoDownloaded = false;
                            boolean audioDownloaded = false;
                            boolean imageDownloaded = false;
                            // Each entry restores its stored progress into the matching field. If
                            // a tag occurs twice, the last entry wins, and a tag that is absent
                            // leaves its flag false.
                            for (Download download : downloads) {
                                if (DownloadManager.ambianceVideoTag.equals(download.getTag())) {
                                    videoProgress = download.getProgress();
                                    videoDownloaded = (download.getStatus() == Status.DOWNLOADING);
                                }

                                if (DownloadManager.ambianceAudioTag.equals(download.getTag())) {
                                    audioProgress = download.getProgress();
                                    audioDownloaded = (download.getStatus() == Status.DOWNLOADING);
                                }

                                if (DownloadManager.ambianceImageTag.equals(download.getTag())) {
                                    imageProgress = download.getProgress();
                                    imageDownloaded = (download.getStatus() == Status.DOWNLOADING);
                                }
                            }

                            // The flags hold true only for Status.DOWNLOADING, so a completed,
                            // paused or failed entry also reaches the download method. That method
                            // skips the enqueue when the ambiance is downloaded or the asset is
                            // cached.
                            if (!videoDownloaded) {
                                downloadVideo(ambiance);
                            }

                            if (!audioDownloaded) {
                                downloadAudio(ambiance);
                            }

                            if (!imageDownloaded) {
                                downloadImage(ambiance);
                            }
                            // Publishes the average of the restored values, e.g. video 100, audio
                            // 40, image 0 gives 140 / 3 = 46.
                            updateProgress();
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any error from the group lookup is reported as the generic
                        // request_failed string.
                        downloadResult.setValue(new Result.Error(R.string.request_failed));
                    }
                });
    }

    /**
     * Enqueues the audio asset only if the ambiance is not marked downloaded and its audio is not
     * cached. The enqueue path first saves the ambiance on io, then checks the cache again on the
     * saved copy. Otherwise progress becomes 100 at once, and the save and mark run on the thread
     * pool.
     */
    public void downloadAudio(Ambiance ambiance) {
        if (!ambiance.downloaded && !ambiance.isAudioCached()) {
            Observable.just(ambiance)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<Ambiance, Ambiance>() {
                        @Override
                        public Ambiance apply(Ambiance ambiance) throws Exception {
                            return AmbianceManager.getInstance().saveAmbiance(ambiance);
                        }
                    })
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new Function<Ambiance, Observable<Request>>() {
                        @Override
                        public Observable<Request> apply(Ambiance saved) throws Exception {
                            // The check uses the object returned by saveAmbiance, because the
                            // cache state may differ from that of the argument checked before the
                            // save.
                            if (!saved.isAudioCached()) {
                                return DownloadManager.getInstance().enqueue(saved.audio.toString(), saved.id, DownloadManager.ambianceAudioTag)
                                        .getObservable();
                            } else {
                                AmbianceManager.getInstance().markAudioDownloaded(ambiance.id, true);
                                audioProgress = 100;
                                // An empty Observable completes without onNext, so no Success is
                                // published and no progress update fires here. The 100 shows up at
                                // the next updateProgress call.
                                return Observable.empty();
                            }
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Request>() {
                        @Override
                        public void accept(Request request) throws Exception {
                            KLog.d("download audio queue success " + ambiance.id);
                            // Sets the flag on the caller's ambiance object, not on the saved copy
                            // returned by saveAmbiance.
                            ambiance.downloading = true;
                            // false means queued, not finished.
                            downloadResult.setValue(new Result.Success<>(false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            KLog.d("download fail");
                            throwable.printStackTrace();
                            downloadResult.setValue(new Result.Error(R.string.request_failed));
                        }
                    });
        } else {
            // Only the field is set here, and updateProgress is not called. The value is published
            // by the next listener event, or by downloadAmbiance when it calls updateProgress
            // after enqueueing.
            audioProgress = 100;
            ThreadPoolManager.getInstance().execute(() -> {
                AmbianceManager.getInstance().saveAmbiance(ambiance);
                AmbianceManager.getInstance().markAudioDownloaded(ambiance.id, true);
            });
        }
    }

    /**
     * Same flow as downloadAudio, applied to the image URL, the image tag, isImageCached and
     * markImageDownloaded.
     */
    public void downloadImage(Ambiance ambiance) {
        if (!ambiance.downloaded && !ambiance.isImageCached()) {
            Observable.just(ambiance)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<Ambiance, Ambiance>() {
                        @Override
                        public Ambiance apply(Ambiance ambiance) throws Exception {
                            return AmbianceManager.getInstance().saveAmbiance(ambiance);
                        }
                    })
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new Function<Ambiance, Observable<Request>>() {
                        @Override
                        public Observable<Request> apply(Ambiance saved) throws Exception {
                            if (!saved.isImageCached()) {
                                return DownloadManager.getInstance().enqueue(saved.image.toString(), saved.id, DownloadManager.ambianceImageTag)
                                        .getObservable();
                            } else {
                                AmbianceManager.getInstance().markImageDownloaded(ambiance.id, true);
                                imageProgress = 100;
                                return Observable.empty();
                            }
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Request>() {
                        @Override
                        public void accept(Request request) throws Exception {
                            KLog.d("download img queue success " + ambiance.id);
                            ambiance.downloading = true;
                            downloadResult.setValue(new Result.Success<>(false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            KLog.d("download fail");
                            throwable.printStackTrace();
                            downloadResult.setValue(new Result.Error(R.string.request_failed));
                        }
                    });
        } else {
            imageProgress = 100;
            ThreadPoolManager.getInstance().execute(() -> {
                AmbianceManager.getInstance().saveAmbiance(ambiance);
                AmbianceManager.getInstance().markImageDownloaded(ambiance.id, true);
            });
        }
    }

    /**
     * Same flow as downloadAudio, applied to the video URL, the video tag, isVideoCached and
     * markVideoDownloaded.
     */
    public void downloadVideo(Ambiance ambiance) {
        if (!ambiance.downloaded && !ambiance.isVideoCached()) {
            Observable.just(ambiance)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new Function<Ambiance, Ambiance>() {
                        @Override
                        public Ambiance apply(Ambiance ambiance) throws Exception {
                            return AmbianceManager.getInstance().saveAmbiance(ambiance);
                        }
                    })
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .flatMap(new Function<Ambiance, Observable<Request>>() {
                        @Override
                        public Observable<Request> apply(Ambiance saved) throws Exception {
                            if (!saved.isVideoCached()) {
                                return DownloadManager.getInstance().enqueue(saved.video.toString(), saved.id, DownloadManager.ambianceVideoTag)
                                        .getObservable();
                            } else {
                                AmbianceManager.getInstance().markVideoDownloaded(ambiance.id, true);
                                videoProgress = 100;
                                return Observable.empty();
                            }
                        }
                    })
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Request>() {
                        @Override
                        public void accept(Request request) throws Exception {
                            KLog.d("download video queue success " + ambiance.id);
                            ambiance.downloading = true;
                            downloadResult.setValue(new Result.Success<>(false));
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            KLog.d("download fail");
                            throwable.printStackTrace();
                            downloadResult.setValue(new Result.Error(R.string.request_failed));
                        }
                    });
        } else {
            videoProgress = 100;
            ThreadPoolManager.getInstance().execute(() -> {
                AmbianceManager.getInstance().saveAmbiance(ambiance);
                AmbianceManager.getInstance().markVideoDownloaded(ambiance.id, true);
            });
        }
    }

    public MutableLiveData<Result<Integer>> getProgressResult() {
        return progressResult;
    }

    public MutableLiveData<Result<Integer>> getFavoriteResult() {
        return favoriteResult;
    }

    /**
     * Handlers run on the io scheduler, so the results go out with postValue rather than setValue.
     */
    public void markFavorite(long sceneId, long ambianceId) {
        ApiClient.getInstance(1)
                .saveFlowScene(sceneId, ambianceId)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(response -> {
                    // On success, the ambiance is also marked received locally before Success(0)
                    // is posted.
                    if (response.isSuccess()) {
                        AmbianceManager.getInstance().markReceived(ambianceId, true);
                        favoriteResult.postValue(new Result.Success<>(0));
                    } else if (!TextUtils.isEmpty(response.msg)) {
                        favoriteResult.postValue(new Result.Error(new Exception(response.msg)));
                    } else {
                        favoriteResult.postValue(new Result.Error(new Result.ResException(R.string.claim_failed)));
                    }
                }, throwable -> {
                    favoriteResult.postValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                });
    }

    /**
     * Averages with integer division, which truncates, e.g. 100 + 100 + 50 = 250, 250 / 3 = 83.
     * Full completion gives 300 / 3 = 100. setValue means callers must be on the main thread,
     * which holds for the listener and for downloadAmbiance's consumer.
     */
    public void updateProgress() {
        if (assetCount > 0) {
            progressResult.setValue(new Result.Success<>((videoProgress + audioProgress + imageProgress) / assetCount));
        }
    }
}
