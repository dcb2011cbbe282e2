/*
 * Loads the user's playlists into LiveData on construction and on each VIP-state callback. With no
 * user profile, the list is set to a new empty list and no request is sent. A successful response
 * with data replaces the list, and any failure leaves the previous list.
 */
package app.ui.playlist;

import cn.seltador.ease.domain.model.PlaylistContent;
import cn.seltador.ease.domain.model.Response;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.UserSession;

import androidx.lifecycle.MutableLiveData;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

// 播放列表 ViewModel，无用户资料时为空列表
// 状态变化后重新拉取
public class PlaylistListViewModel extends VipStateViewModel {
    public MutableLiveData<List<PlaylistContent>> playlists;

    public PlaylistListViewModel() {
        playlists = new MutableLiveData<>();
        loadPlaylists();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        loadPlaylists();
    }

    public void loadPlaylists() {
        if (!UserSession.getInstance().hasProfile()) {
            // Publishing an empty list, rather than leaving the value unset, gives observers a
            // non-null list even when there is no profile.
            playlists.setValue(new ArrayList<>());
            return;
        }
        ApiClient.getInstance(1).fetchPlaylists()
                .subscribe(
                        new Consumer<Response<List<PlaylistContent>>>() {
                            @Override
                            public void accept(Response<List<PlaylistContent>> response) throws Exception {
                                // A success with null data is ignored, so this method never sets
                                // the list to null.
                                if (response.isSuccess() && response.data != null) {
                                    playlists.setValue(response.data);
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

    public MutableLiveData<List<PlaylistContent>> getPlaylists() {
        return playlists;
    }

}
