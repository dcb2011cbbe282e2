/*
 * Rebuilds the view model's ambiance list whenever the stored downloads change. The presets come
 * first and usable downloads are appended. The result is sorted by index and, in nested mode,
 * trimmed to the entries that fit the current time.
 */
package ambiance.ui;

import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.storage.dao.DownloadAndAmbiance;

import androidx.lifecycle.Observer;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DownloadObserver implements Observer<List<DownloadAndAmbiance>> {

    public final AmbianceViewModel viewModel;

    public DownloadObserver(AmbianceViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public static int compareByIndex(Ambiance a1, Ambiance a2) {
        return Long.compare(a1.index, a2.index);
    }

    @Override
    public void onChanged(List<DownloadAndAmbiance> downloadAndAmbiances) {
        // A fresh copy is built on each change, so adding downloads never alters the shared
        // presets list.
        List<Ambiance> apps = new ArrayList<>(AmbianceViewModel.presets);

        long lastId = -1L;
        for (DownloadAndAmbiance downloadAndAmbiance : downloadAndAmbiances) {
            // Skips unfinished or unreceived downloads, and locked ones unless they are the
            // current ambiance.
            if (!downloadAndAmbiance.isDownloadComplete() || !downloadAndAmbiance.isReceived()
                    || (downloadAndAmbiance.showLock() && !AmbianceSettingsStore.getInstance().isCurrentAmbiance(downloadAndAmbiance.ambiance)))
                continue;

            if (downloadAndAmbiance.showLock() && AmbianceSettingsStore.getInstance().isCurrentAmbiance(downloadAndAmbiance.ambiance)) {
                //the current ambiance got locked: fall back to the preset scene.
                AmbianceSettingsStore.getInstance().setCurrentAmbiance(AmbianceViewModel.current());
                AmbianceSettingsStore.getInstance().initHomeCover();
            } else {
                // Only adjacent repeats are dropped: ids 5, 5, 7 give 5, 7, while 5, 7, 5 keeps
                // all three.
                if (lastId == downloadAndAmbiance.ambiance.id)
                    continue;
                lastId = downloadAndAmbiance.ambiance.id;
                apps.add(downloadAndAmbiance.ambiance);
            }
        }

        Collections.sort(apps, AmbianceComparator.INSTANCE);

        // Filtering runs after sorting, so the kept entries stay in index order.
        final List<Ambiance> finalApps = RestrictManager.getInstance().isSceneNested() ? apps.stream().filter(Ambiance::fitCurrentTime).collect(Collectors.toList()) : apps;

        viewModel.getAmbiances().setValue(finalApps);
    }
}
