package app.ui.playlist;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import app.network.ApiClient;

import f.q.p_2;
import f.q.x;

import l.a.s.c;

// 播放列表操作 ViewModel
public class PlaylistActionViewModel extends x {
    /**
     * idResult is written only by removeFromPlaylist, keyResult only by loadByCode and
     * createResult only by createPlaylist.
     */
    public p_2<Result<PlaylistContent>> keyResult;
    public p_2<Result<PlaylistContent>> idResult;
    public p_2<Result<PlaylistContent>> createResult;

    /**
     * All three results start empty, so observers see nothing until a request finishes.
     */
    public PlaylistActionViewModel() {
        super();
        idResult = new p_2<>();
        keyResult = new p_2<>();
        createResult = new p_2<>();
    }

    public void removeFromPlaylist(PlaylistContent playlist, long mediaId) {
        ApiClient.getInstance(1).fetchPlaylist(playlist.id, mediaId)
                .y(
                        new c<Response<PlaylistContent>>() {
                            @Override
                            public void accept(Response<PlaylistContent> response) throws Exception {
                                // Success needs both isSuccess and non-null data. A successful
                                // response with null data falls through and is reported as an
                                // error.
                                if (response.isSuccess() && response.data != null) {
                                    idResult.m(new Result.Success<>(response.data));
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    idResult.m(new Result.Error(new Exception(response.msg)));
                                } else {
                                    idResult.m(new Result.Error(new Result.ResException(2131951660)));
                                }

                            }
                        },
                        new c<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Network errors keep the original throwable as the cause.
                                idResult.m(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

    public void loadByCode(String code, long mediaId) {
        ApiClient.getInstance(1).createPlaylist(code, mediaId)
                .y(
                        new c<Response<PlaylistContent>>() {
                            @Override
                            public void accept(Response<PlaylistContent> response) throws Exception {
                                // The returned playlist is reported, not the code or mediaId that
                                // was sent.
                                if (response.isSuccess() && response.data != null) {
                                    keyResult.m(new Result.Success<>(response.data));
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    keyResult.m(new Result.Error(new Exception(response.msg)));
                                } else {
                                    // The fallback id depends on mediaId. For example, mediaId 5
                                    // gives 2131951660, while mediaId 0 or below gives 2131951732.
                                    keyResult.m(new Result.Error(new Result.ResException(mediaId > 0 ?
                                            2131951660 : 2131951732)));
                                }
                            }
                        },
                        new c<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                keyResult.m(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

    public p_2<Result<PlaylistContent>> getIdResult() {
        return idResult;
    }

    public p_2<Result<PlaylistContent>> getKeyResult() {
        return keyResult;
    }

    public p_2<Result<PlaylistContent>> getCreateResult() {
        return createResult;
    }

    /**
     * playlistId, playlistName and mediaId are passed to updatePlaylist in that order.
     */
    public void createPlaylist(long playlistId, String playlistName, long mediaId) {
        ApiClient.getInstance(1).updatePlaylist(playlistId, playlistName, mediaId)
                .y(
                        new c<Response<PlaylistContent>>() {
                            @Override
                            public void accept(Response<PlaylistContent> response) throws Exception {
                                if (response.isSuccess() && response.data != null) {
                                    createResult.m(new Result.Success<>(response.data));
                                    return;
                                }
                                // Request failed
                                if (!TextUtils.isEmpty(response.msg)) {
                                    createResult.m(new Result.Error(new Exception(response.msg)));
                                } else {
                                    // This uses the same mediaId-based fallback as loadByCode: a
                                    // positive id selects 2131951660, anything else selects
                                    // 2131951732.
                                    createResult.m(new Result.Error(new Result.ResException(mediaId > 0 ? 2131951660 : 2131951732)));
                                }
                            }
                        },
                        new c<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                createResult.m(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                            }
                        }
                );
    }

}
