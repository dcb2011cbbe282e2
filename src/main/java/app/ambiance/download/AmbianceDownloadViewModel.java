package app.ambiance.download;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.repository.Result;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Request;

import f.q.p_2;
import f.q.q_2;
import f.q.x;

import app.network.ApiClient;
import app.state.AmbianceManager;
import app.state.DownloadManager;
import app.util.ThreadPoolManager;

import j.l.a.a;
import j.p.a.r_2;

import java.util.List;

import l.a.f_2;
import l.a.s.c;
import l.a.s.d;

public class AmbianceDownloadViewModel extends x {
    public p_2<Result<Boolean>> downloadResult = new p_2<>();
    public p_2<Result<Integer>> progressResult = new p_2<>();
    public p_2<Result<Integer>> favoriteResult = new p_2<>();

    public int imageProgress;
    public int audioProgress;
    public int videoProgress;
    public int assetCount = 3;

    public p_2<Ambiance> ambiance = new p_2<>();

    public AmbianceDownloadViewModel() {
        // Registers the progress listener for the lifetime of this view model; it is removed again
        // in d(), so the two calls must stay paired.
        DownloadManager.getInstance().getProgress().g(downloadListener);
    }

    @Override
    public void d() {
        // Unregisters the listener added in the constructor so progress events stop reaching this
        // instance once it is torn down.
        DownloadManager.getInstance().getProgress().k(downloadListener);
        super.d();
    }

    /**
     * Receives progress for every download handled by DownloadManager, not only this ambiance's,
     * so it filters before touching any state.
     */
    public final q_2<Download> downloadListener = new q_2<Download>() {
        @Override
        public void a(Download download) {
            if (ambiance.d() != null) {
                Ambiance data = ambiance.d();
                // Only events whose x0() equals the current ambiance id are counted; events for
                // other ambiances are ignored.
                if (download.x0() == data.id) {
                    a.r("progress", String.format("%d, %s", download.getProgress(), download.getTag()));
                    // The tag decides which of the three progress fields changes. An unknown tag
                    // changes none, but the combined progress is still republished.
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
     * Stores the ambiance first so the listener can filter on its id, then loads any downloads
     * already queued for it.
     */
    public void downloadAmbiance(Ambiance ambiance) {
        this.ambiance.m(ambiance);

        DownloadManager.getInstance().getGroupDownloads(ambiance.id).b()
                .B(l.a.v.a.c())
                .t(l.a.p.b.a.c())
                .y(new c<List<Download>>() {
                    @Override
                    public void accept(List<Download> downloads) throws Exception {
                        a.r("downloading ambiance assets: ", downloads);
                        // A null list means nothing is known for this id, so all three assets are
                        // requested. No progress is published on this path.
                        if (downloads == null) {
                            downloadImage(ambiance);
                            downloadAudio(ambiance);
                            downloadVideo(ambiance);
                        } else {
                            // Enqueue again every asset that is not currently downloading
                            boolean videoDownloaded = false;
                            boolean audioDownloaded = false;
                            boolean imageDownloaded = false;
                            for (Download download : downloads) {
                                if (DownloadManager.ambianceVideoTag.equals(download.getTag())) {
                                    videoProgress = download.getProgress();
                                    videoDownloaded = (download.o1() == r_2.DOWNLOADING);
                                }

                                if (DownloadManager.ambianceAudioTag.equals(download.getTag())) {
                                    audioProgress = download.getProgress();
                                    audioDownloaded = (download.o1() == r_2.DOWNLOADING);
                                }

                                if (DownloadManager.ambianceImageTag.equals(download.getTag())) {
                                    imageProgress = download.getProgress();
                                    imageDownloaded = (download.o1() == r_2.DOWNLOADING);
                                }
                            }

                            if (!videoDownloaded) {
                                downloadVideo(ambiance);
                            }

                            if (!audioDownloaded) {
                                downloadAudio(ambiance);
                            }

                            if (!imageDownloaded) {
                                downloadImage(ambiance);
                            }
                            // Publishes the progress seeded from the existing downloads so the UI
                            // does not wait for the next listener event.
                            updateProgress();
                        }
                    }
                }, new c<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Skips the network when the ambiance is already downloaded or the audio is cached; otherwise
     * it saves the ambiance, then enqueues the audio.
     */
    public void downloadAudio(Ambiance ambiance) {
        if (!ambiance.downloaded && !ambiance.isAudioCached()) {
            f_2.r(ambiance)
                    .B(l.a.v.a.c())
                    .t(l.a.v.a.c())
                    .s(new d<Ambiance, Ambiance>() {
                        @Override
                        public Ambiance apply(Ambiance ambiance) throws Exception {
                            return AmbianceManager.getInstance().saveAmbiance(ambiance);
                        }
                    })
                    .t(l.a.v.a.c())
                    .m(new d<Ambiance, f_2<Request>>() {
                        @Override
                        public f_2<Request> apply(Ambiance saved) throws Exception {
                            // The cached check is repeated on the saved copy, because saving may
                            // already reflect a cached file.
                            if (!saved.isAudioCached()) {
                                return DownloadManager.getInstance().enqueue(saved.audio.toString(), saved.id, DownloadManager.ambianceAudioTag)
                                        .b();
                            } else {
                                // Marks by the outer ambiance.id. Progress is set to 100 here, but
                                // no updateProgress call follows.
                                AmbianceManager.getInstance().markAudioDownloaded(ambiance.id, true);
                                audioProgress = 100;
                                return f_2.j();
                            }
                        }
                    })
                    .t(l.a.p.b.a.c())
                    .y(new c<Request>() {
                        @Override
                        public void accept(Request request) throws Exception {
                            a.b("download audio queue success " + ambiance.id);
                            // Each asset that is queued posts Success(false). One downloadAmbiance
                            // call can therefore post it up to three times.
                            ambiance.downloading = true;
                            downloadResult.m(new Result.Success<>(false));
                        }
                    }, new c<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            a.b("download fail");
                            throwable.printStackTrace();
                            // All three download methods post the same error resource id, so an
                            // observer cannot tell which asset failed.
                            downloadResult.m(new Result.Error(2131951729));
                        }
                    });
        } else {
            // An already present asset counts as complete. Saving and marking run on the thread
            // pool to keep disk work off the calling thread.
            audioProgress = 100;
            ThreadPoolManager.getInstance().execute(() -> {
                AmbianceManager.getInstance().saveAmbiance(ambiance);
                AmbianceManager.getInstance().markAudioDownloaded(ambiance.id, true);
            });
        }
    }

    /**
     * Same flow as downloadAudio, using the image URL, the image tag and the image cache flag.
     */
    public void downloadImage(Ambiance ambiance) {
        if (!ambiance.downloaded && !ambiance.isImageCached()) {
            f_2.r(ambiance)
                    .B(l.a.v.a.c())
                    .t(l.a.v.a.c())
                    .s(new d<Ambiance, Ambiance>() {
                        @Override
                        public Ambiance apply(Ambiance ambiance) throws Exception {
                            return AmbianceManager.getInstance().saveAmbiance(ambiance);
                        }
                    })
                    .t(l.a.v.a.c())
                    .m(new d<Ambiance, f_2<Request>>() {
                        @Override
                        public f_2<Request> apply(Ambiance saved) throws Exception {
                            if (!saved.isImageCached()) {
                                return DownloadManager.getInstance().enqueue(saved.image.toString(), saved.id, DownloadManager.ambianceImageTag)
                                        .b();
                            } else {
                                AmbianceManager.getInstance().markImageDownloaded(ambiance.id, true);
                                imageProgress = 100;
                                return f_2.j();
                            }
                        }
                    })
                    .t(l.a.p.b.a.c())
                    .y(new c<Request>() {
                        @Override
                        public void accept(Request request) throws Exception {
                            a.b("download img queue success " + ambiance.id);
                            ambiance.downloading = true;
                            downloadResult.m(new Result.Success<>(false));
                        }
                    }, new c<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            a.b("download fail");
                            throwable.printStackTrace();
                            downloadResult.m(new Result.Error(2131951729));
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
     * Same flow as downloadAudio, using the video URL, the video tag and the video cache flag.
     */
    public void downloadVideo(Ambiance ambiance) {
        if (!ambiance.downloaded && !ambiance.isVideoCached()) {
            f_2.r(ambiance)
                    .B(l.a.v.a.c())
                    .t(l.a.v.a.c())
                    .s(new d<Ambiance, Ambiance>() {
                        @Override
                        public Ambiance apply(Ambiance ambiance) throws Exception {
                            return AmbianceManager.getInstance().saveAmbiance(ambiance);
                        }
                    })
                    .t(l.a.v.a.c())
                    .m(new d<Ambiance, f_2<Request>>() {
                        @Override
                        public f_2<Request> apply(Ambiance saved) throws Exception {
                            if (!saved.isVideoCached()) {
                                return DownloadManager.getInstance().enqueue(saved.video.toString(), saved.id, DownloadManager.ambianceVideoTag)
                                        .b();
                            } else {
                                AmbianceManager.getInstance().markVideoDownloaded(ambiance.id, true);
                                videoProgress = 100;
                                return f_2.j();
                            }
                        }
                    })
                    .t(l.a.p.b.a.c())
                    .y(new c<Request>() {
                        @Override
                        public void accept(Request request) throws Exception {
                            a.b("download video queue success " + ambiance.id);
                            ambiance.downloading = true;
                            downloadResult.m(new Result.Success<>(false));
                        }
                    }, new c<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            a.b("download fail");
                            throwable.printStackTrace();
                            downloadResult.m(new Result.Error(2131951729));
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

    public p_2<Result<Integer>> getProgressResult() {
        return progressResult;
    }

    public p_2<Result<Integer>> getFavoriteResult() {
        return favoriteResult;
    }

    /**
     * Marks the ambiance locally only after the server reports success.
     */
    public void markFavorite(long sceneId, long ambianceId) {
        ApiClient.getInstance(1)
                .fetchSceneFlow(sceneId, ambianceId)
                .t(l.a.v.a.c())
                .y(response -> {
                    if (response.isSuccess()) {
                        AmbianceManager.getInstance().markReceived(ambianceId, true);
                        favoriteResult.j(new Result.Success<>(0));
                    } else if (!TextUtils.isEmpty(response.msg)) {
                        favoriteResult.j(new Result.Error(new Exception(response.msg)));
                    } else {
                        favoriteResult.j(new Result.Error(new Result.ResException(2131952149)));
                    }
                }, throwable -> {
                    // Network failures keep the original throwable as the cause.
                    favoriteResult.j(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                });
    }

    /**
     * Publishes the integer mean of the three asset progresses, which is floored. For example,
     * (100 + 100 + 50) / 3 = 83. The assetCount > 0 check prevents division by zero.
     */
    public void updateProgress() {
        if (assetCount > 0) {
            progressResult.m(new Result.Success<>((videoProgress + audioProgress + imageProgress) / assetCount));
        }
    }
}
