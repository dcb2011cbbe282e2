/*
 * Holds one album for a detail screen, keeps it current with the server and tracks favorite
 * actions and the selected item. init stores the passed album and tag once, pushes its play
 * progress into PlayedManager and calls refreshAlbum. favor, cancelFavor and VIP changes also end
 * in refreshAlbum, which replaces the album LiveData with a freshly fetched copy whose voices
 * carry played flags. Favorite outcomes go to favorResult and cancelFavorResult as Result values
 * and are then reset to null.
 */
package app.album;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.PlayedManager;

import androidx.lifecycle.MutableLiveData;

import com.socks.library.KLog;

import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

public class AlbumDetailViewModel extends VipStateViewModel {

    public MutableLiveData<AlbumContent> album = new MutableLiveData<>();
    /**
     * Passed to fetchAlbum on every refresh; set only by the first init call.
     */
    public String sourceTag;
    public MutableLiveData<Result<Integer>> favorResult = new MutableLiveData<>();
    public MutableLiveData<Result<Integer>> cancelFavorResult = new MutableLiveData<>();

    /**
     * Selected item position; the constructor starts it at 0.
     */
    public MutableLiveData<Integer> currentIndex;

    public AlbumDetailViewModel() {
        currentIndex = new MutableLiveData<>();
        currentIndex.setValue(0);
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        // Re-fetches the album after the parent class has handled the change.
        refreshAlbum();
    }

    public void cancelFavor(String albumId) {
        // Uses the id of the album held in the LiveData, so init must have set an album first or
        // getValue() is null here.
        ApiClient.getInstance(1)
                .removeFavorite(album.getValue().id)
                .doFinally(new io.reactivex.functions.Action() {
            @Override
            public void run() throws Exception {
                refreshAlbum();
                cancelFavorResult.postValue(null);
            }
        }).subscribe(new Consumer<Response>() {
            @Override
            public void accept(Response response) throws Exception {
                // A response that arrives but reports failure is handled like a thrown error: both
                // give the same retry message.
                if (response.isSuccess()) {
                    KLog.i("cancel favor success");
                    cancelFavorResult.setValue(new Result.Success(0));
                } else {
                    cancelFavorResult.setValue(new Result.Error(R.string.cancel_favor_fail_retry));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                cancelFavorResult.setValue(new Result.Error(R.string.cancel_favor_fail_retry));
            }
        });
    }

    public void favor(String albumId) {
        // Same flow as cancelFavor, using addFavorite and favorResult, with the same need for an
        // album set by init.
        ApiClient.getInstance(1)
                .addFavorite(album.getValue().id)
                .doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        refreshAlbum();
                        favorResult.postValue(null);
                    }
                }).subscribe(new Consumer<Response>() {
            @Override
            public void accept(Response response) throws Exception {
                if (response.isSuccess()) {
                    KLog.i("favor success");
                    favorResult.setValue(new Result.Success(0));
                } else {
                    favorResult.setValue(new Result.Error(R.string.favor_fail_retry));
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                favorResult.setValue(new Result.Error(R.string.favor_fail_retry));
            }
        });
    }

    public void refreshAlbum() {
        AlbumContent albumContent = album.getValue();
        // There is nothing to refresh before init, because the fetch needs the current album's id.
        if (albumContent == null) {
            return;
        }

        ApiClient.getInstance(1)
                .fetchAlbum(albumContent.id, sourceTag)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Response<AlbumContent>>() {
                    @Override
                    public void accept(Response<AlbumContent> albumBeanResponse) throws Exception {
                        if (albumBeanResponse.isSuccess() && albumBeanResponse.data != null) {
                            AlbumContent albumContent = albumBeanResponse.data;
                            for (VoiceContent voiceContent : albumContent.voiceList) {
                                // A voice is marked played only when its id is in the album's
                                // playProgress list; a null or empty list leaves every flag as the
                                // server sent it.
                                if (albumContent.playProgress != null && !albumContent.playProgress.isEmpty() && albumContent.playProgress.contains(voiceContent.id)) {
                                    voiceContent.played = true;
                                }
                            }
                            // Publishes the whole fetched object, so observers receive a new album
                            // rather than an in-place change.
                            album.postValue(albumContent);
                        }
                    }
                }, new Consumer<Throwable>() {
                    // A failed fetch leaves the current album as it was.
                    @Override
                    public void accept(Throwable throwable) throws Exception {

                    }
                });
    }

    public MutableLiveData<AlbumContent> getAlbum() {
        return album;
    }

    public LiveData<Result<Integer>> getCancelFavorResult() {
        return cancelFavorResult;
    }

    public LiveData<Result<Integer>> getFavorResult() {
        return favorResult;
    }

    public LiveData<List<Long>> getProgressList(long albumId) {
        // Reads played ids from PlayedManager rather than from the album, so it reflects the
        // markPlayed calls made by savePlayProgress.
        return PlayedManager.getInstance().getPlayedVoiceIds(albumId);
    }

    public MutableLiveData<Integer> getCurrentIndex() {
        return currentIndex;
    }

    public void init(AlbumContent albumContent, String tag) {
        // Only the first call takes effect; later calls keep the existing album, tag and results.
        if (album.getValue() != null) {
            return;
        }
        album.setValue(albumContent);
        this.sourceTag = tag;
        // Clears any earlier favorite outcome before the first refresh.
        cancelFavorResult.setValue(null);
        favorResult.setValue(null);
        // Seeds PlayedManager from the progress in the passed album; this runs on an io thread,
        // and refreshAlbum does not wait for it.
        savePlayProgress(albumContent);
        refreshAlbum();
    }

    public void setCurrentIndex(int index) {
        currentIndex.setValue(index);
    }

    public final void savePlayProgress(AlbumContent albumContent) {
        Single.create(new SingleOnSubscribe<Void>() {
            @Override
            public void subscribe(SingleEmitter<Void> rxEmitter) throws Exception {
                // Records each voice id in the album's playProgress as played under this album's
                // id.
                for (Long voiceId : albumContent.playProgress) {
                    PlayedManager.getInstance().markPlayed(voiceId, albumContent.id);
                }
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(new Consumer<Void>() {
                @Override
                public void accept(Void aVoid) throws Exception {

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });
    }
}
