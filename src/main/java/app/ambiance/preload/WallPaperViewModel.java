package app.ambiance.preload;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import app.core.VipStateViewModel;
import app.holder.HomeViewModel;
import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.state.UserSession;

import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.DownloadAndAmbiance;

import java.util.Optional;
import java.util.stream.Collectors;

import lib.log.core.Logger;

import java.util.List;

/**
 * Holds the ambiance list and the selected ambiance id for the screen. The constructor subscribes
 * a DownloadListObserver to the current user's download rows with observeForever. reloadDownloads
 * swaps that subscription when the VIP state changes, and onCleared removes it. refreshNightState
 * reacts only when scenes are nested and day and night have flipped: it maps each ambiance to its
 * current variant, drops duplicates and reloads the selection.
 */
public class WallPaperViewModel extends VipStateViewModel {

    public final MutableLiveData<Integer> selectedAmbianceId = new MutableLiveData<>();
    /**
     * One fixed instance, so removeObserver can detach the same observer that was attached.
     */
    public final Observer<List<DownloadAndAmbiance>> downloadObserver = new DownloadListObserver(this);
    /**
     * Day/night state last seen; refreshNightState compares the current state against it.
     */
    public boolean nightMode = HomeViewModel.isNightNow();
    public LiveData<List<DownloadAndAmbiance>> downloads;
    public MutableLiveData<List<Ambiance>> ambiances = new MutableLiveData<>();

    public WallPaperViewModel() {
        reloadDownloads();
    }

    private void setDistinctAmbiances(List<Ambiance> list) {
        // distinct relies on Ambiance.equals, so entries that map to the same current variant are
        // kept once.
        List<Ambiance> ambiances = list.stream()
                .map(Ambiance::getNowAmbiance)
                .distinct()
                .collect(Collectors.toList());
        this.ambiances.setValue(ambiances);
    }

    private void selectAmbiance(Ambiance ambiance) {
        getSelectedAmbianceId().setValue((int) ambiance.id);
    }

    @Override
    public void onCleared() {
        // observeForever is not tied to a lifecycle, so without this the observer would keep
        // feeding the view model after it is cleared.
        downloads.removeObserver(downloadObserver);
        super.onCleared();
    }

    @Override
    public void onVipStateChanged() {
        super.onVipStateChanged();
        reloadDownloads();
    }

    public void reloadDownloads() {
        // Resets the day/night baseline, so the next refreshNightState compares against the time
        // of this reload.
        nightMode = HomeViewModel.isNightNow();

        // Null only on the first call from the constructor; otherwise the old user's rows would
        // keep reaching the observer.
        if (downloads != null) {
            downloads.removeObserver(downloadObserver);
        }
        downloads = AppDatabase.getInstance()
                .downloadAndAmbianceDao()
                .getDownloadAndAmbiances(UserSession.getInstance().getUid());
        // LiveData requires observeForever to run on the main thread.
        downloads.observeForever(downloadObserver);
    }

    public void refreshNightState() {
        if (RestrictManager.getInstance().isSceneNested()) {
            boolean lastValue = nightMode;
            nightMode = HomeViewModel.isNightNow();

            // Nothing to refresh while the day/night state is unchanged
            boolean blocked = lastValue == nightMode;
            Logger.debug("fresh nested, blocked = " + blocked + ", isNight=" + nightMode + ", lastValue=" + lastValue);
            if (!blocked) {
                Optional.ofNullable(ambiances.getValue())
                        .ifPresent(this::setDistinctAmbiances);
                // After the list is rebuilt, the selected id is set from the loaded ambiance, if
                // there is one.
                AmbianceSettingsStore.getInstance().loadAmbianceWithCallback(this::selectIfPresent);
            }
        }
    }


    private void selectIfPresent(Ambiance ambiance) {
        Optional.ofNullable(ambiance)
                .ifPresent(this::selectAmbiance);
    }

    public LiveData<List<Ambiance>> getAmbiances() {
        return ambiances;
    }

    /**
     * Returns the first ambiance in the current list whose id matches, or null when there is no
     * list or no match.
     */
    public Ambiance findAmbiance(int id) {
        List<Ambiance> list = this.ambiances.getValue();
        if (list != null) {
            for (Ambiance ambiance : list) {
                if (ambiance.id == id)
                    return ambiance;
            }
        }
        return null;
    }

    public MutableLiveData<Integer> getSelectedAmbianceId() {
        return selectedAmbianceId;
    }
}
