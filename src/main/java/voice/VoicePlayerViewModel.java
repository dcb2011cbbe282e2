/*
 * Holds the player state for voice content as LiveData: the current voice, a growing playlist and
 * the index of the current entry. At construction it loads the voice with the given voiceId from
 * ApiClient, appends each loaded voice to the playlist and points index at the last entry.
 * playNext steps forward through the playlist and, when there is no next entry, loads from the
 * server instead; playPrevious only moves within the playlist. downloadVoice runs a
 * save-then-enqueue download flow and reports through downloadedVoice and downloadResult.
 */
package voice;

import app.network.ApiClient;
import app.state.DownloadManager;
import app.state.DownloadManager2;
import app.util.SingleEventLiveData;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import cn.seltador.ease.R;
import com.tonyodev.fetch2.Request;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public class VoicePlayerViewModel extends ViewModel {

    /**
     * Passed in by the factory; every call to loadVoice fetches this same id.
     */
    public String voiceId;

    /**
     * Queue version the FM page last pushed to the player; null while unknown.
     */
    public Integer syncedQueueVersion;

    public MutableLiveData<VoiceContent> currentVoice = new MutableLiveData<>();

    public MutableLiveData<VoiceContent> downloadedVoice = new MutableLiveData<>();

    /**
     * Declared as SingleEventLiveData; it is written with postValue from the io thread and with
     * setValue on the main thread.
     */
    public MutableLiveData<Result<Long>> downloadResult = new SingleEventLiveData<>();

    /**
     * Starts as an empty list in the constructor; addToPlaylist changes that same list and then
     * republishes it.
     */
    public MutableLiveData<List<VoiceContent>> playlist = new MutableLiveData<>();
    /**
     * Position of currentVoice in playlist, or null until the first voice has loaded.
     */
    public MutableLiveData<Integer> index = new MutableLiveData<>();

    public VoicePlayerViewModel(String voiceId) {
        this.voiceId = voiceId;
        // Set before loadVoice so that the playlist is not null when the first response arrives.
        playlist.setValue(new ArrayList<>());
        loadVoice();
    }

    public void addToPlaylist(VoiceContent voice) {
        // The existing list is changed in place and then set again, so that observers are
        // notified.
        List<VoiceContent> voiceContents = playlist.getValue();
        if (voiceContents == null) {
            voiceContents = new ArrayList<>();
        }
        voiceContents.add(voice);
        playlist.setValue(voiceContents);
    }

    /**
     * Starts the download flow for the current voice; does nothing before a voice has loaded.
     */
    public void playCurrent() {
        if (currentVoice.getValue() != null) {
            downloadVoice(currentVoice.getValue());
        }
    }

    public final void downloadVoice(VoiceContent voice) {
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
                        return DownloadManager2.getInstance().saveVoiceContent(voiceContent);
                    }
                })
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .flatMap(new Function<VoiceContent, Observable<Request>>() {
                    @Override
                    public Observable<Request> apply(VoiceContent voice1) throws Exception {
                        // Only uncached content is enqueued; a cached voice takes the else branch
                        // and emits nothing.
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
                                // error handler below.
                                Observable<Request> fg = DownloadManager.getInstance()
                                        .enqueue(voice1.getFgVoiceUrl(), voice1.id, DownloadManager.voiceFgTag)
                                        .getObservable();
                                Observable<Request> bg = DownloadManager.getInstance()
                                        .enqueue(voice1.getBgVoiceUrl(), voice1.id, DownloadManager.voiceBgTag)
                                        .getObservable();
                                // zip pairs the foreground and background emissions and passes on
                                // the background request, so the success handler runs once for
                                // each pair.
                                return Observable.zip(fg, bg, (fgReq, bgReq) -> bgReq);
                            }

                            // 开始下载
                            return DownloadManager.getInstance().enqueue(voice1.getVoiceUrl(), voice1.id, DownloadManager.voiceTag)
                                    .getObservable();
                        } else {
                            // A cached voice is published at once with postValue, since this runs
                            // on the io scheduler; it is the caller's voice object, not the saved
                            // copy, that gets published.
                            downloadedVoice.postValue(voice);
                            downloadResult.postValue(new Result.Success<>(voice.id));
                            // mark downloaded
                            DownloadManager2.getInstance().markVoiceDownloaded(voice.id);
                        }
                        return Observable.empty();
                    }
                })
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Request>() {
                    @Override
                    public void accept(Request request) throws Exception {
                        com.socks.library.KLog.d("download queue success " + voice.id);
                        // download已经加入队列
                        voice.downloading = true;
                        // Published as soon as the request is queued, with downloading already set
                        // to true.
                        downloadedVoice.setValue(voice);
                        // 成功加入下载队列
                        downloadResult.setValue(new Result.Success<>(voice.id));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        com.socks.library.KLog.d("download fail");
                        throwable.printStackTrace();
                        // Any failure while saving, while enqueuing, or in either zipped track
                        // ends with this single error.
                        downloadResult.setValue(new Result.Error(R.string.voice_download_fail));
                    }
                });
    }


    /**
     * Each successful response appends to the playlist, with no check for duplicates, and moves
     * index to the newest entry.
     */
    public void loadVoice() {
        ApiClient.getInstance(1)
                .fetchFmVoice(voiceId)
                .subscribe(new Consumer<Response<VoiceContent>>() {
                    @Override
                    public void accept(Response<VoiceContent> voiceContentResponse) throws Exception {
                        // An unsuccessful response or an error leaves all of the state unchanged.
                        if (voiceContentResponse.isSuccess()) {
                            // update current voice
                            currentVoice.setValue(voiceContentResponse.data);
                            // update playlist
                            addToPlaylist(voiceContentResponse.data);
                            // update voice index
                            index.setValue(Optional.ofNullable(playlist.getValue())
                                    .map((List<VoiceContent> contents) -> contents.size() - 1)
                                    .orElse(null));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                    }
                });
    }

    /**
     * Returns -10 when no voice has loaded yet.
     */
    public long getCurrentVoiceId() {
        return Optional.ofNullable(currentVoice.getValue())
                .map(voiceContent -> voiceContent.id)
                .orElse(-10L);
    }

    public MutableLiveData<Result<Long>> getDownloadResult() {
        return downloadResult;
    }

    public MutableLiveData<VoiceContent> getCurrentVoice() {
        return currentVoice;
    }

    public MutableLiveData<Integer> getIndex() {
        return index;
    }

    public boolean hasNext() {
        Integer currentIndex = index.getValue();
        if (currentIndex == null || currentIndex - 1 < 0) {
            return false;
        }
        return Optional.ofNullable(playlist.getValue())
                .map((List<VoiceContent> voices) -> voices.get(currentIndex) != null)
                .orElse(false);
    }

    /**
     * 内部播放下一个voice
     */
    public void playNext() {
        // selectNext decides whether to step forward or to load from the server.
        Integer currentIndex = index.getValue();
        Optional.ofNullable(playlist.getValue()).ifPresent(voices ->
                selectNext(currentIndex, voices));
    }

    /**
     * 内部播放上一个voice
     */
    public void playPrevious() {
        Integer currentIndex = index.getValue();
        Optional.ofNullable(playlist.getValue()).ifPresent(voices ->
                selectPrevious(currentIndex, voices));
    }

    /**
     * Moves forward only when a non-null next entry exists; for example, with index 1 and three
     * voices it selects index 2. Otherwise, including when index is null, it calls loadVoice,
     * which appends a fetched voice and moves index to the end.
     */
    private void selectNext(Integer currentIndex, List<VoiceContent> voices) {
        if (currentIndex != null && voices.size() > currentIndex + 1) {
            VoiceContent voice = voices.get(currentIndex + 1);
            if (voice != null) {
                currentVoice.setValue(voice);
                index.setValue(currentIndex + 1);
                return;
            }
        }
        // load from server
        loadVoice();
    }

    /**
     * Stops at the first entry: with index 0 or a null index nothing changes, and this direction
     * never loads from the server.
     */
    private void selectPrevious(Integer currentIndex, List<VoiceContent> voices) {
        if (currentIndex != null && currentIndex - 1 >= 0) {
            VoiceContent voice = voices.get(currentIndex - 1);
            if (voice != null) {
                currentVoice.setValue(voice);
                index.setValue(currentIndex - 1);
            }
        }
    }

}
