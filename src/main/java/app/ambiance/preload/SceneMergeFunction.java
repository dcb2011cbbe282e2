/*
 * Turns the filtered remote scene response into an Ambiance list combined with local downloads.
 * Each remote scene gets index equal to its position in the response. When a download has the same
 * id and equals the remote scene, a cached copy replaces the remote one; otherwise AmbianceManager
 * deletes it. Downloads absent from the response are appended with their stored index. Two stable
 * sorts order the result by index, then by id for ties.
 */
package app.ambiance.preload;

import android.util.SparseArray;

import app.state.AmbianceManager;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.SceneSimple;

import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public class SceneMergeFunction implements Function<Response<List<SceneSimple>>, List<Ambiance>> {
    /**
     * Mutated during apply: each response id is removed, so what remains afterwards is the
     * downloads missing from the response.
     */
    public final SparseArray<Ambiance> downloadedById;

    public SceneMergeFunction(DownloadsObserver observer, SparseArray<Ambiance> downloadedById) {
        this.downloadedById = downloadedById;
    }

    @Override
    public List<Ambiance> apply(Response<List<SceneSimple>> response) throws Exception {
        ArrayList<Ambiance> merged = new ArrayList<>();

        // The if governs only this loop; the leftover loop below still runs, so a failed response
        // yields just the downloads.
        if (response.isSuccess() && response.data != null)
            for (int i = 0; i < response.data.size(); i++) {
                SceneSimple res = response.data.get(i);
                Ambiance remote = Ambiance.fromSceneSimple(res);
                Ambiance local = downloadedById.get(res.id);
                // If the download exists but is not equal, the remote scene is used and the
                // download is still removed from the map below.
                if (local != null && Objects.equals(local, remote)) {
                    // prefer the local copy when it is cached
                    if (local.isCached()) {
                        remote = local;
                    } else {
                        AmbianceManager.getInstance().deleteAmbiance(local);
                    }
                }
                // The index is the response position, e.g. the third scene gets index 2 and
                // supersedes whatever the download held.
                if (remote != null) {
                    remote.index = i;
                    merged.add(remote);
                }

                downloadedById.delete(res.id);
            }

        // SparseArray iterates in ascending key order; these downloads keep their stored index.
        for (int i = 0; i < downloadedById.size(); i++) {
            merged.add(downloadedById.valueAt(i));
        }

        // Example: (index 2, id 9), (0, 4), (2, 3) become (0, 4), (2, 3), (2, 9) after both sorts.
        Collections.sort(merged, AmbianceIdComparator.INSTANCE);
        Collections.sort(merged, AmbianceIndexComparator.INSTANCE);

        return merged;
    }

    public static int compareById(Ambiance a1, Ambiance a2) {
        return Long.compare(a1.id, a2.id);
    }

    public static int compareByIndex(Ambiance a1, Ambiance a2) {
        return Long.compare(a1.index, a2.index);
    }
}
