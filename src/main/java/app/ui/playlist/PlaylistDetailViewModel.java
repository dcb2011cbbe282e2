/*
 * Holds the state of one playlist screen: the current playlist, its voices, a page number, and
 * result holders for follow, add and delete actions. selectPlaylist sets the current playlist only
 * the first time, and reloadVoices then fetches the voices for it. A successful follow, add or
 * removal of media triggers another reload, and so does the VIP-state callback.
 * updateCurrentPlaylist refuses a playlist with a different id, so the screen stays bound to the
 * first playlist chosen. Removing media and deleting both read the current playlist's id, so a
 * playlist must be selected first.
 */
package app.ui.playlist;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.PlaylistDetail;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import app.core.VipStateViewModel;
import app.network.ApiClient;

import androidx.lifecycle.MutableLiveData;

import java.util.List;

import io.reactivex.functions.Consumer;

// 播放列表详情 ViewModel
// 状态变化后重新拉取
public class PlaylistDetailViewModel extends VipStateViewModel {
    public MutableLiveData<List<VoiceContent>> voices;
    public MutableLiveData<Integer> pageNumber;
    public MutableLiveData<PlaylistContent> currentPlaylist;
    public MutableLiveData<Result<Long>> addResult;
    public MutableLiveData<Result<PlaylistContent>> followResult;
    /**
     * Unlike the other holders, this one is created at its declaration rather than in the
     * constructor, and this class gives it no getter.
     */
    public MutableLiveData<Result<Long>> deleteResult = new MutableLiveData<>();

    public PlaylistDetailViewModel() {
        super();
        this.voices = new MutableLiveData<>();
        this.pageNumber = new MutableLiveData<>();
        this.currentPlaylist = new MutableLiveData<>();
        this.addResult = new MutableLiveData<>();
        this.followResult = new MutableLiveData<>();
        // Starts the page number at 0, so an observer sees page 0 before any other page is set.
        setPageNumber(0);
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        reloadVoices();
    }

    /**
     * Calls checkCollected with the playlist id. Only a successful response whose data is true
     * counts as followed.
     */
    public void subscribePlaylist(PlaylistContent playlist) {
        ApiClient.getInstance(1).checkCollected(playlist.id)
                .subscribe(
                        new Consumer<Response<Boolean>>() {
                            @Override
                            public void accept(Response<Boolean> response) throws Exception {
                                // A null or false data value falls through to the error branches,
                                // where an empty message yields subscribe_playlist_failed.
                                if (response.isSuccess() && response.data != null && response.data) {
                                    followResult.setValue(new Result.Success<>(playlist));
                                    // This reloads the voices of the current playlist, which may
                                    // differ from the followed one, because this method does not
                                    // change currentPlaylist.
                                    reloadVoices();
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    followResult.setValue(new Result.Error(new Exception(response.msg)));
                                } else {
                                    followResult.setValue(new Result.Error(new Result.ResException(R.string.subscribe_playlist_failed)));
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                followResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

    public void reloadVoices() {
        // Without a selected playlist nothing is fetched, and the voices keep their last value.
        if (getCurrentPlaylist().getValue() == null) {
            return;
        }
        ApiClient.getInstance(1).fetchPlaylistDetail(currentPlaylist.getValue().id)
                .subscribe(
                        new Consumer<Response<PlaylistDetail>>() {
                            @Override
                            public void accept(Response<PlaylistDetail> response) throws Exception {
                                // Failed responses and request errors leave the previous voice
                                // list in place.
                                if (response.isSuccess() && response.data != null) {
                                    voices.setValue(response.data.medias);
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {

                            }
                        }
                );
    }

    public MutableLiveData<Result<PlaylistContent>> getFollowResult() {
        return followResult;
    }

    public MutableLiveData<PlaylistContent> getCurrentPlaylist() {
        return currentPlaylist;
    }

    public MutableLiveData<Result<Long>> getAddResult() {
        return addResult;
    }

    public MutableLiveData<Integer> getPageNumber() {
        return pageNumber;
    }

    public MutableLiveData<List<VoiceContent>> getVoices() {
        return voices;
    }

    public void selectPlaylist(PlaylistContent playlist) {
        // Only the first selection takes effect. Later calls are ignored while a playlist is set,
        // so they trigger no reload.
        if (getCurrentPlaylist().getValue() == null) {
            getCurrentPlaylist().setValue(playlist);
            reloadVoices();
        }
    }

    // 将媒体加入播放列表
    public void addMediaToPlaylist(PlaylistContent playlist, long mediaId) {
        ApiClient.getInstance(1).fetchPlaylist(playlist.id, mediaId)
                .subscribe(
                        new Consumer<Response<PlaylistContent>>() {
                            @Override
                            public void accept(Response<PlaylistContent> response) throws Exception {
                                if (response.isSuccess() && response.data != null) {
                                    // The success value is the mediaId that was sent, not the
                                    // playlist the server returned.
                                    addResult.setValue(new Result.Success<>(mediaId));
                                    // This reloads the current playlist's voices, which may not
                                    // belong to the playlist the media was added to.
                                    reloadVoices();
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    addResult.setValue(new Result.Error(new Exception(response.msg)));
                                } else {
                                    addResult.setValue(new Result.Error(new Result.ResException(R.string.add_media_failed)));
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                addResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

    /** Takes a voice out of the current playlist; the playlist's count and voices follow the answer. */
    public void removeMediaFromPlaylist(long mediaId) {
        // Reads the current playlist's id, so a playlist must be selected. On success the returned
        // playlist goes through updateCurrentPlaylist, which keeps the id check, and the voices
        // are then reloaded.
        ApiClient.getInstance(1).removeMediaFromPlaylist(currentPlaylist.getValue().id, mediaId)
                .subscribe(response -> {
                    if (response.isSuccess() && response.data != null) {
                        updateCurrentPlaylist(response.data);
                        reloadVoices();
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    public void deletePlaylist() {
        // The id is captured before the request, so the success result carries the deleted id even
        // if currentPlaylist changes in the meantime.
        long id = currentPlaylist.getValue().id;
        ApiClient.getInstance(1).deletePlaylist(id)
                .subscribe(response -> {
                            if (response.isSuccess()) {
                                deleteResult.setValue(new Result.Success<>(id));
                            } else {
                                // There is no string resource fallback here; a null server message
                                // produces an exception with a null message.
                                deleteResult.setValue(new Result.Error(new Exception(response.msg)));
                            }
                        }, throwable -> deleteResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable))));
    }

    // 设置页面页码
    public void setPageNumber(int pageNumber) {
        this.pageNumber.setValue(pageNumber);
    }

    // 仅在未设置或 id 相同时更新当前播放列表
    public void updateCurrentPlaylist(PlaylistContent playlist) {
        // Example: with current id 7, an incoming playlist with id 7 replaces it, while one with
        // id 9 is dropped.
        if (currentPlaylist.getValue() == null || currentPlaylist.getValue().id == playlist.id) {
            currentPlaylist.setValue(playlist);
        }
    }
}
