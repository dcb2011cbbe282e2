/*
 * Merges the server scene list with the local downloads keyed by id. Each scene becomes an
 * Ambiance. When a local entry with the same id is equal to it, the local one is kept if cached
 * and is otherwise deleted through AmbianceManager. Each kept scene gets its position as index,
 * local entries not in the response are appended, and the list is sorted by id and then by index.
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

public class SceneResponseMapper implements Function<Response<List<SceneSimple>>, List<Ambiance>> {
    /**
     * apply removes each id it meets, so afterwards this holds only downloads missing from the
     * response.
     */
    public final SparseArray<Ambiance> array;

    public SceneResponseMapper(DownloadListObserver observer, SparseArray<Ambiance> array) {
        this.array = array;
    }

    public static int compareById(Ambiance ambiance, Ambiance other) {
        return Long.compare(ambiance.id, other.id);
    }

    public static int compareByIndex(Ambiance ambiance, Ambiance other) {
        return Long.compare(ambiance.index, other.index);
    }

    @Override
    public List<Ambiance> apply(Response<List<SceneSimple>> response) throws Exception {
        List<Ambiance> list = new ArrayList<>();
        if (response.isSuccess() && response.data != null) {
            for (int i = 0; i < response.data.size(); ++i) {
                SceneSimple simple = response.data.get(i);
                Ambiance update = Ambiance.fromSceneSimple(simple);

                Ambiance local = array.get(simple.id);
                // A local entry only counts as a match when its id key matches and it is equal to
                // the server version.
                boolean matchLocal = local != null && Objects.equals(local, update);
                if (matchLocal) {
                    if (local.isCached())
                        update = local;
                    else {
                        AmbianceManager.getInstance().deleteAmbiance(local);
                    }
                }

                if (update != null) {
                    // Index is the position in the already reordered response, so the third scene
                    // gets index 2.
                    update.index = i;
                    list.add(update);
                }

                // Removed even when update is null, so that local entry is not appended below.
                array.delete(simple.id); // 标记已经检查
            }
        }
        // Leftover downloads keep the index they already had.
        for (int i = 0; i < array.size(); i++) {
            list.add(array.valueAt(i));
        }
        // The id sort followed by the stable index sort breaks index ties by id: a leftover with
        // index 0 and id 9 comes after a scene with index 0 and id 4.
        Collections.sort(list, SceneIdComparator.INSTANCE);
        Collections.sort(list, SceneIndexComparator.INSTANCE);
        return list;
    }
}
