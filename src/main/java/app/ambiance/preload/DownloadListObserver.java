package app.ambiance.preload;

import android.util.SparseArray;

import androidx.lifecycle.Observer;

import ambiance.ui.AmbianceViewModel;
import app.network.ApiClient;
import app.state.RestrictManager;

import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SceneSimple;
import cn.seltador.ease.storage.dao.DownloadAndAmbiance;

import java.util.stream.Collectors;

import lib.log.core.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Builds the view model's ambiance list when the local download rows arrive, but only while that
 * list has no value. It starts from the presets plus downloads that are both complete and
 * received, sorts them by index, filters them by time when scenes are nested, and publishes that
 * list at once. It then loads the server scene list together with the preload id list and reorders
 * the scenes by that id list. On an io thread SceneResponseMapper merges them with the local
 * downloads, and ListObserver publishes the result on the main thread.
 */
public class DownloadListObserver implements Observer<List<DownloadAndAmbiance>> {
    public final WallPaperViewModel viewModel;

    public DownloadListObserver(WallPaperViewModel viewModel) {
        this.viewModel = viewModel;
    }

    /**
     * Long.compare avoids the overflow a subtraction of two long indexes could cause.
     */
    public static int compareByIndex(Ambiance ambiance, Ambiance other) {
        return Long.compare(ambiance.index, other.index);
    }

    @Override
    public void onChanged(List<DownloadAndAmbiance> list) {
        if (viewModel.ambiances.getValue() == null) {
            List<Ambiance> ambiances = new ArrayList<>();
            SparseArray<Ambiance> array = new SparseArray<>();
            // Presets go in first; the stable sort keeps a preset ahead of a download that has the
            // same index.
            ambiances.addAll(0, AmbianceViewModel.presets);

            for (DownloadAndAmbiance item : list) {
                if (item.isDownloadComplete() && item.isReceived()) {
                    ambiances.add(item.ambiance);
                    // Only downloads are keyed here, by id cast to int; SceneResponseMapper later
                    // reads and removes these entries.
                    array.append((int) item.ambiance.id, item.ambiance);
                }
            }
            Collections.sort(ambiances, AmbianceIndexComparator2.INSTANCE);
            if (RestrictManager.getInstance().isSceneNested()) {
                ambiances = ambiances.stream()
                        .filter(Ambiance::fitCurrentTime)
                        .collect(Collectors.toList());
            }

            // The local list is published before the network call, so the screen has data even if
            // the call fails.
            this.viewModel.ambiances.setValue(ambiances);
            Logger.debug("start load scenes from net");

            (RestrictManager.getInstance().isSceneList()
                    ? ApiClient.getInstance(1).fetchScenes()
                    : ApiClient.getInstance(1).fetchSceneList())
                    .zipWith(ApiClient.getInstance(1).fetchPreloadSceneIds(RestrictManager.getInstance().isPreloadMoreScene() ? "scenes.id.list.preload.v2" : "scenes.id.list.preload"),
                            new io.reactivex.functions.BiFunction() {
                @Override
                public Object apply(Object o, Object o1) throws Exception {
                    // The raw BiFunction needs casts: the first argument is the scene list
                    // response and the second is the preload id response, matching the zipWith
                    // receiver and its argument.
                    Response<List<SceneSimple>> response = (Response<List<SceneSimple>>) o;
                    Response<List<Integer>> listResponse = (Response<List<Integer>>) o1;
                    // Order scenes as listed in the preload id list; unlisted ones go last
                    if (response.data != null) {
                        // With no id list every scene gets Integer.MAX_VALUE, and the stable
                        // stream sort keeps the server order.
                        if (listResponse.data == null) {
                            listResponse.data = new ArrayList<>();
                        }
                        // Example: ids [7, 3] and scenes 3, 5, 7 give keys 1, MAX, 0, so the order
                        // becomes 7, 3, 5.
                        response.data = response.data.stream()
                                .sorted(Comparator.comparingInt(simple -> {
                                    if (listResponse.data.contains(simple.id))
                                        return listResponse.data.indexOf(simple.id);
                                    return Integer.MAX_VALUE;
                                }))
                                .collect(Collectors.toList());
                    }
                    return response;
                }
            })
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io())
                    .map(new SceneResponseMapper(this, array))
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new ListObserver(this), new io.reactivex.functions.Consumer<Throwable>() {
                // Giving an error handler keeps RxJava from sending the failure to its global
                // error handler.
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // Load errors are ignored; the local list stays as it is
                }
            });
        }
    }
}
