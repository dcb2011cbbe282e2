/*
 * Orders Ambiance values by ascending id through SceneResponseMapper.compareById;
 * SceneResponseMapper uses INSTANCE for its first sort pass.
 */
package app.ambiance.preload;

import cn.seltador.ease.domain.model.Ambiance;

import java.util.Comparator;

public final class SceneIdComparator implements Comparator<Ambiance> {
    public static final SceneIdComparator INSTANCE = new SceneIdComparator();

    @Override
    public final int compare(Ambiance a1, Ambiance a2) {
        return SceneResponseMapper.compareById(a1, a2);
    }
}
