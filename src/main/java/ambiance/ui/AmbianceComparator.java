/*
 * Sorts ambiances in ascending index order through one shared instance that delegates to
 * DownloadObserver.compareByIndex.
 */
package ambiance.ui;

import cn.seltador.ease.domain.model.Ambiance;

import java.util.Comparator;

// Orders ambiances by their index.
public final class AmbianceComparator implements Comparator<Ambiance> {

    public static final AmbianceComparator INSTANCE = new AmbianceComparator();

    @Override
    public int compare(Ambiance a1, Ambiance a2) {
        return DownloadObserver.compareByIndex(a1, a2);
    }

}
