/*
 * Final step on the main thread: puts the presets ahead of the merged scene list, keeps only
 * time-fitting entries when scenes are nested, and sets the result into the owning view model's
 * ambiances.
 */
package app.ambiance.preload;

import ambiance.ui.AmbianceViewModel;
import app.state.RestrictManager;

import cn.seltador.ease.domain.model.Ambiance;

import java.util.stream.Collectors;

import lib.log.core.Logger;

import java.util.List;

public class ListObserver implements io.reactivex.functions.Consumer<List<Ambiance>> {
    public final DownloadListObserver observer;

    public ListObserver(DownloadListObserver observer) {
        this.observer = observer;
    }

    @Override
    public void accept(List<Ambiance> ambiances) throws Exception {
        Logger.log("WallPaperViewModel", ambiances.size());
        // Changes the list built by SceneResponseMapper in place; presets are added after its
        // sort, so they always come first.
        ambiances.addAll(0, AmbianceViewModel.presets);
        List<Ambiance> list = ambiances;
        // Same time filter as the local path in DownloadListObserver, so both publications follow
        // the same rule.
        if (RestrictManager.getInstance().isSceneNested()) {
            list = ambiances.stream()
                    .filter(Ambiance::fitCurrentTime)
                    .collect(Collectors.toList());
        }
        this.observer.viewModel.ambiances.setValue(list);
    }
}
