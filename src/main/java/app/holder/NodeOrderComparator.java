package app.holder;

import cn.seltador.ease.domain.model.NodeBean;

import java.util.Comparator;

/**
 * Holds no state, so the single INSTANCE serves every sort. Orders NodeBean items through
 * NodeListConsumer.compareSleepNodes.
 */
public final class NodeOrderComparator implements Comparator {
    public static final NodeOrderComparator INSTANCE = new NodeOrderComparator();

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be NodeBean; any other type throws ClassCastException.
        return NodeListConsumer.compareSleepNodes((NodeBean) first, (NodeBean) second);
    }
}
