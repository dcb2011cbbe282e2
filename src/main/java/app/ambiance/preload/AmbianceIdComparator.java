/*
 * Orders Ambiance by ascending id via SceneMergeFunction.compareById; SceneMergeFunction uses the
 * shared INSTANCE for its first sort pass.
 */
package app.ambiance.preload;

import cn.seltador.ease.domain.model.Ambiance;

public final class AmbianceIdComparator implements java.util.Comparator<Ambiance> {

    public static final AmbianceIdComparator INSTANCE = new AmbianceIdComparator();

    @Override
    public final int compare(Ambiance a1, Ambiance a2) {
        return SceneMergeFunction.compareById(a1, a2);
    }

}
