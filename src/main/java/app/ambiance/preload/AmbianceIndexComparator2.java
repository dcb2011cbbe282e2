/*
 * Orders Ambiance values by ascending index through DownloadListObserver.compareByIndex;
 * DownloadListObserver sorts its local list with INSTANCE.
 */
package app.ambiance.preload;

import cn.seltador.ease.domain.model.Ambiance;

import java.util.Comparator;

public final class AmbianceIndexComparator2 implements Comparator<Ambiance> {
    public static final AmbianceIndexComparator2 INSTANCE = new AmbianceIndexComparator2();

    @Override
    public final int compare(Ambiance a1, Ambiance a2) {
        return DownloadListObserver.compareByIndex(a1, a2);
    }
}
