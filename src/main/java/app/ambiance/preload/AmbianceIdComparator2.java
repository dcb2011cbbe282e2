/*
 * Orders Ambiance values by handing each pair to DownloadsObserver.compareByIndex, shared through
 * the singleton INSTANCE.
 */
package app.ambiance.preload;

import cn.seltador.ease.domain.model.Ambiance;

import java.util.Comparator;

public final class AmbianceIdComparator2 implements Comparator<Ambiance> {
    public static final AmbianceIdComparator2 INSTANCE = new AmbianceIdComparator2();

    @Override
    public final int compare(Ambiance a1, Ambiance a2) {
        return DownloadsObserver.compareByIndex(a1, a2);
    }
}
