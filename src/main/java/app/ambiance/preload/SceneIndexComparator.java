/*
 * Orders Ambiance values by ascending index through SceneResponseMapper.compareByIndex;
 * SceneResponseMapper uses INSTANCE for its final sort pass.
 */
package app.ambiance.preload;

import cn.seltador.ease.domain.model.Ambiance;

import java.util.Comparator;

public final class SceneIndexComparator implements Comparator<Ambiance> {
    public static final SceneIndexComparator INSTANCE = new SceneIndexComparator();

    @Override
    public final int compare(Ambiance a1, Ambiance a2) {
        return SceneResponseMapper.compareByIndex(a1, a2);
    }
}
