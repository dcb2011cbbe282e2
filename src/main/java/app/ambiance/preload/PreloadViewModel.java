/*
 * Holds the scene list for the preload screen. The constructor and each VIP state change point one
 * shared DownloadsObserver at the current user's download records, and onCleared detaches it.
 */
package app.ambiance.preload;

import androidx.lifecycle.LiveData;

import app.core.VipStateViewModel;
import app.state.UserSession;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.DownloadAndAmbiance;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.List;

public class PreloadViewModel extends VipStateViewModel {
    /**
     * A single observer instance is kept so removeObserver can detach exactly what observeForever
     * attached.
     */
    public final Observer<List<DownloadAndAmbiance>> downloadsObserver = new DownloadsObserver(this);
    public LiveData<List<DownloadAndAmbiance>> downloads;

    public PreloadViewModel() {
        loadDownloads();
    }

    @Override
    public void onCleared() {
        // observeForever is not tied to a lifecycle, so the observer must be removed here or it
        // stays registered.
        downloads.removeObserver(downloadsObserver);

        super.onCleared();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();

        loadDownloads();
    }

    /**
     * Detaches from the old source first so only one query feeds the observer; the uid is read at
     * call time.
     */
    public void loadDownloads() {
        if (downloads != null) {
            downloads.removeObserver(downloadsObserver);
        }
        downloads = AppDatabase.getInstance()
                .downloadAndAmbianceDao()
                .getDownloadAndAmbiances(UserSession.getInstance().getUid());

        downloads.observeForever(downloadsObserver);
    }

    /**
     * Filled by DownloadsObserver and PreloadSuccessConsumer; getAmbiances hands it out as
     * read-only LiveData.
     */
    public MutableLiveData<List<Ambiance>> ambiancesData = new MutableLiveData<>();

    public LiveData<List<Ambiance>> getAmbiances() {
        return ambiancesData;
    }
}
