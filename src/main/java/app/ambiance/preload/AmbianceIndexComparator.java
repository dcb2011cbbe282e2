/*
 * Orders Ambiance by ascending index via SceneMergeFunction.compareByIndex; applied after the id
 * sort, the stable sort leaves items with equal index in id order.
 */
package app.ambiance.preload;

import cn.seltador.ease.domain.model.Ambiance;

public final class AmbianceIndexComparator implements java.util.Comparator<Ambiance> {

    public static final AmbianceIndexComparator INSTANCE = new AmbianceIndexComparator();

    @Override
    public final int compare(Ambiance a1, Ambiance a2) {
        return SceneMergeFunction.compareByIndex(a1, a2);
    }

}
