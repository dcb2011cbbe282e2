/*
 * Builds PreloadViewModel's scene list from the database download records, only on an emission
 * that arrives while ambiancesData is still null. It publishes presets plus finished downloads
 * sorted by index at once. It then fetches the remote scene list and a preload id list, keeps and
 * orders scenes by that id list, and merges them with the downloads in SceneMergeFunction on an io
 * thread. PreloadSuccessConsumer publishes the result on the main thread. Fetch errors are
 * swallowed, so the local list stays.
 */
package app.ambiance.preload;

import android.util.SparseArray;

import ambiance.ui.AmbianceViewModel;
import app.network.ApiClient;
import app.state.RestrictManager;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SceneSimple;
import cn.seltador.ease.storage.dao.DownloadAndAmbiance;

import androidx.lifecycle.Observer;

import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DownloadsObserver implements Observer<List<DownloadAndAmbiance>> {
    public final PreloadViewModel viewModel;

    public DownloadsObserver(PreloadViewModel viewModel) {
        this.viewModel = viewModel;
    }

    public static int compareByIndex(Ambiance a1, Ambiance a2) {
        return Long.compare(a1.index, a2.index);
    }

    @Override
    public void onChanged(List<DownloadAndAmbiance> downloads) {

        // After the first publish this guard is false, so later emissions, including those after
        // loadDownloads re-subscribes, do nothing.
        if (viewModel.ambiancesData.getValue() == null) {
            // load preset wallpaper and from downloads
            ArrayList<Ambiance> ambianceList = new ArrayList<>();
            // Keyed by int id and passed to SceneMergeFunction, which removes the ids it matches
            // against remote scenes.
            SparseArray<Ambiance> downloadMap = new SparseArray<>();

            // add preset scenes
            ambianceList.addAll(0, AmbianceViewModel.presets);

            // add downloaded scenes
            for (DownloadAndAmbiance da : downloads) {
                // Only downloads that are both complete and received are listed or offered for
                // merging.
                if (da.isDownloadComplete() && da.isReceived()) {
                    ambianceList.add(da.ambiance);
                    downloadMap.append((int) da.ambiance.id, da.ambiance);
                }
            }

            // Presets and downloads interleave by their index values here; unlike the later merged
            // list, presets are not forced first.
            Collections.sort(ambianceList, DownloadsObserver::compareByIndex);
            viewModel.ambiancesData.setValue(ambianceList);

            // isSceneList picks fetchScenes over fetchSceneList, and isPreloadMoreScene picks the
            // v2 preload key; zipWith waits for both responses before filtering.
            KLog.d("start load scenes from net");
            // 加载场景数据
            (RestrictManager.getInstance().isSceneList() ?
                    ApiClient.getInstance(1).fetchScenes() :
                    ApiClient.getInstance(1).fetchSceneList())
                    .zipWith(ApiClient.getInstance(1).fetchPreloadSceneIds(RestrictManager.getInstance().isPreloadMoreScene()? "scenes.id.list.preload.v2" : "scenes.id.list.preload"), new io.reactivex.functions.BiFunction<Response<List<SceneSimple>>, Response<List<Integer>>, Response<List<SceneSimple>>>() {
                        @Override
                        public Response<List<SceneSimple>> apply(final Response<List<SceneSimple>> ambianceAberrant, final Response<List<Integer>> idAberrant) throws Exception {
                            // A response with null scene data passes through unchanged. A null id
                            // list becomes empty, which filters out every scene. Example: ids [7,
                            // 3] with scenes 3, 5, 7 give scenes 7, 3.
                            if (ambianceAberrant.data != null) {
                                if (idAberrant.data == null) {
                                    idAberrant.data = new ArrayList<>();
                                }
                                // keep only the listed ids, in the order of the id list
                                ambianceAberrant.data = ambianceAberrant.data.stream()
                                        .filter(new Predicate<SceneSimple>() {
                                            @Override
                                            public boolean test(SceneSimple s) {
                                                return idAberrant.data.contains(s.id);
                                            }
                                        })
                                        .sorted(Comparator.comparingInt(value -> idAberrant.data.contains(value.id) ? idAberrant.data.indexOf(value.id) : Integer.MAX_VALUE))
                                        .collect(Collectors.toList());
                            }
                            // The same response object is returned with its data replaced.
                            return ambianceAberrant;
                        }
                    })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new SceneMergeFunction(this, downloadMap))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new PreloadSuccessConsumer(this), new io.reactivex.functions.Consumer<Throwable>() {
                        // Errors are ignored, leaving the locally built list from the first
                        // publish.
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            // do nothing
                        }
                    });
        }
    }

}
