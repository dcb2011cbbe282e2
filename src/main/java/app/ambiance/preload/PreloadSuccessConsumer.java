/*
 * Receives the merged list on the main thread, puts the presets in front of it, and replaces
 * ambiancesData. Presets therefore come first whatever their index.
 */
package app.ambiance.preload;

import ambiance.ui.AmbianceViewModel;
import cn.seltador.ease.domain.model.Ambiance;

import com.socks.library.KLog;

import java.util.List;

public class PreloadSuccessConsumer implements io.reactivex.functions.Consumer<List<Ambiance>> {
    public final DownloadsObserver observer;

    public PreloadSuccessConsumer(DownloadsObserver viewModel) {
        this.observer = viewModel;
    }

    @Override
    public void accept(List<Ambiance> ambianceList) throws Exception {
        KLog.v("PreloadWallPaperViewModel", ambianceList.size());

        // preset scenes
        ambianceList.addAll(0, AmbianceViewModel.presets);

        // setValue must run on the main thread, which is why the chain observes on the main-thread
        // scheduler before this consumer.
        observer.viewModel.ambiancesData.setValue(ambianceList);
    }
}
