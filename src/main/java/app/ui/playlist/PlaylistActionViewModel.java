/*
 * Runs three independent playlist requests for a screen and publishes each outcome as a Result in
 * its own LiveData. Each method makes one ApiClient call. When the response succeeds and carries
 * data, it posts a Success holding the returned playlist. Otherwise it posts an Error built from
 * the server message, from a string resource fallback, or from the thrown exception. The calls
 * share no state apart from these result holders, so none of them has to run before another.
 */
package app.ui.playlist;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import app.network.ApiClient;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import io.reactivex.functions.Consumer;

// 播放列表操作 ViewModel
public class PlaylistActionViewModel extends ViewModel {
    /**
     * idResult is written only by addToPlaylist, keyResult only by loadByCode and
     * createResult only by createPlaylist.
     */
    public MutableLiveData<Result<PlaylistContent>> keyResult;
    public MutableLiveData<Result<PlaylistContent>> idResult;
    public MutableLiveData<Result<PlaylistContent>> createResult;

    /**
     * All three holders are plain MutableLiveData, so the last result stays held and is delivered
     * again to each new observer.
     */
    public PlaylistActionViewModel() {
        super();
        idResult = new MutableLiveData<>();
        keyResult = new MutableLiveData<>();
        createResult = new MutableLiveData<>();
    }

    /**
     * The playlist must be non-null, because its id is read before the request is built; the id
     * and mediaId go to fetchPlaylist.
     */
    public void addToPlaylist(PlaylistContent playlist, long mediaId) {
        ApiClient.getInstance(1).fetchPlaylist(playlist.id, mediaId)
                .subscribe(
                        new Consumer<Response<PlaylistContent>>() {
                            @Override
                            public void accept(Response<PlaylistContent> response) throws Exception {
                                // A successful response with null data counts as a failure and
                                // falls through to the error branches.
                                if (response.isSuccess() && response.data != null) {
                                    idResult.setValue(new Result.Success<>(response.data));
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    idResult.setValue(new Result.Error(new Exception(response.msg)));
                                } else {
                                    idResult.setValue(new Result.Error(new Result.ResException(R.string.add_to_playlist_failed)));
                                }

                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The new exception copies the throwable's message and keeps the
                                // throwable as its cause.
                                idResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

    /**
     * Sends the code and mediaId through createPlaylist and reports only into keyResult.
     */
    public void loadByCode(String code, long mediaId) {
        ApiClient.getInstance(1).createPlaylist(code, mediaId)
                .subscribe(
                        new Consumer<Response<PlaylistContent>>() {
                            @Override
                            public void accept(Response<PlaylistContent> response) throws Exception {
                                // The success rule is the same as in addToPlaylist: the success
                                // flag and non-null data are both required.
                                if (response.isSuccess() && response.data != null) {
                                    keyResult.setValue(new Result.Success<>(response.data));
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    keyResult.setValue(new Result.Error(new Exception(response.msg)));
                                } else {
                                    // The fallback id depends on mediaId. For example, mediaId 5
                                    // gives R.string.add_to_playlist_failed, while mediaId 0 or below gives R.string.create_playlist_failed.
                                    keyResult.setValue(new Result.Error(new Result.ResException(mediaId > 0 ?
                                            R.string.add_to_playlist_failed : R.string.create_playlist_failed)));
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The thrown-error path ignores mediaId; only the empty-message
                                // branch of the response handler looks at it.
                                keyResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

    /**
     * The getters return the mutable holders themselves, so callers can also write to them.
     */
    public MutableLiveData<Result<PlaylistContent>> getIdResult() {
        return idResult;
    }

    public MutableLiveData<Result<PlaylistContent>> getKeyResult() {
        return keyResult;
    }

    public MutableLiveData<Result<PlaylistContent>> getCreateResult() {
        return createResult;
    }

    /**
     * Passes the id, name and mediaId to updatePlaylist and reports only into createResult.
     */
    public void createPlaylist(long playlistId, String playlistName, long mediaId) {
        ApiClient.getInstance(1).updatePlaylist(playlistId, playlistName, mediaId)
                .subscribe(
                        new Consumer<Response<PlaylistContent>>() {
                            @Override
                            public void accept(Response<PlaylistContent> response) throws Exception {
                                // A response counts as a success only when it has the success flag
                                // and a non-null playlist. Otherwise the server message or the
                                // mediaId-based fallback is used.
                                if (response.isSuccess() && response.data != null) {
                                    createResult.setValue(new Result.Success<>(response.data));
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    createResult.setValue(new Result.Error(new Exception(response.msg)));
                                } else {
                                    // This uses the same mediaId-based fallback as loadByCode: a
                                    // positive id selects R.string.add_to_playlist_failed, anything else selects
                                    // R.string.create_playlist_failed.
                                    createResult.setValue(new Result.Error(new Result.ResException(mediaId > 0 ? R.string.add_to_playlist_failed : R.string.create_playlist_failed)));
                                }
                            }
                        },
                        new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // The new exception copies the throwable's message and keeps the
                                // throwable as its cause.
                                createResult.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

}
