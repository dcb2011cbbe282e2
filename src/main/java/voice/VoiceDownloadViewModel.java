/*
 * Queues a voice for download and reports the outcome through the result LiveData, either as
 * Success carrying the voice id or as Error carrying a string resource. The voice is first saved
 * through DownloadManager2 on the io scheduler. If the saved voice is already cached, it is marked
 * downloaded and an error message is posted instead. Otherwise one or two files are enqueued with
 * DownloadManager, depending on whether the voice mixes background music or has multiple tracks.
 * Enqueue results arrive on the main thread, where the voice is flagged as downloading.
 */
package voice;

import app.state.DownloadManager;
import app.state.DownloadManager2;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import cn.seltador.ease.R;
import com.tonyodev.fetch2.Request;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class VoiceDownloadViewModel extends ViewModel {

    /**
     * Written with postValue from the io thread and with setValue on the main thread.
     */
    public MutableLiveData<Result<Long>> result = new MutableLiveData<>();

    public void download(VoiceContent voice) {
        // Already-downloaded voices return at once, and no result is published for them.
        if (voice.downloaded) {
            return;
        }
        Observable.just(voice)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .map(new Function<VoiceContent, VoiceContent>() {
                    @Override
                    public VoiceContent apply(VoiceContent voiceContent) throws Exception {
                        // The later steps work on the object returned here rather than on the
                        // caller's voice.
                        return DownloadManager2.getInstance().saveVoiceContent(voiceContent);
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<VoiceContent, Observable<Request>>() {
                    @Override
                    public Observable<Request> apply(VoiceContent voice1) throws Exception {
                        // Only uncached content is enqueued; a cached voice takes the else branch
                        // and completes without emitting anything.
                        if (!voice1.isCached()) {
                            // 背景音
                            if (voice1.shouldMixBgm()) {
                                return DownloadManager.getInstance()
                                        .enqueue(voice1.getFgVoiceUrl(), voice1.id, DownloadManager.voiceFgTag)
                                        .getObservable();
                            }
                            // 多音轨
                            if (voice1.isMultiTrack()) {
                                // Both tracks are queued, and a failure of either reaches the
                                // handlers below.
                                Observable<Request> fg = DownloadManager.getInstance()
                                        .enqueue(voice1.getFgVoiceUrl(), voice1.id, DownloadManager.voiceFgTag)
                                        .getObservable();
                                Observable<Request> bg = DownloadManager.getInstance()
                                        .enqueue(voice1.getBgVoiceUrl(), voice1.id, DownloadManager.voiceBgTag)
                                        .getObservable();
                                // zip pairs the emissions of the two tracks and passes on the
                                // background request, so the success handler runs once for each
                                // pair.
                                return Observable.zip(fg, bg, (fgReq, bgReq) -> bgReq);
                            }

                            // 开始下载
                            return DownloadManager.getInstance().enqueue(voice1.getVoiceUrl(), voice1.id, DownloadManager.voiceTag)
                                    .getObservable();
                        } else {
                            // postValue is used because this code runs on the io scheduler, not on
                            // the main thread.
                            result.postValue(new Result.Error(R.string.voice_all_downloaded));
                            // mark downloaded
                            DownloadManager2.getInstance().markVoiceDownloaded(voice.id);
                        }
                        // An empty Observable completes without calling onNext, so neither handler
                        // runs for a cached voice.
                        return Observable.empty();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Request>() {
                    // Each emitted request means the download was accepted into the queue, not
                    // that it has finished.
                    @Override
                    public void accept(Request request) throws Exception {
                        com.socks.library.KLog.d("download queue success " + voice.id);
                        // download已经加入队列
                        voice.downloading = true;
                        // 成功加入下载队列
                        result.setValue(new Result.Success<>(voice.id));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        com.socks.library.KLog.d("download fail");
                        throwable.printStackTrace();
                        // Any failure while saving, while enqueuing, or in either zipped track
                        // ends here with one generic error.
                        result.setValue(new Result.Error(R.string.voice_download_fetch_directives_fail));
                    }
                });
    }

    public MutableLiveData<Result<Long>> getResult() {
        return result;
    }
}
