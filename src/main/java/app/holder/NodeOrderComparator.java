package app.holder;

import cn.seltador.ease.domain.model.NodeBean;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Holds no state, so the single INSTANCE serves every sort. Orders NodeBean items through
 * HomeViewModel.NodeListConsumer.compareSleepNodes. It implements both Comparator interfaces so
 * either type accepts it, with the chaining defaults routed to the j$ helpers.
 */
public final class NodeOrderComparator implements Comparator, java.util.Comparator {
    public static final NodeOrderComparator INSTANCE = new NodeOrderComparator();

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be NodeBean; any other type throws ClassCastException.
        return HomeViewModel.NodeListConsumer.compareSleepNodes((NodeBean) first, (NodeBean) second);
    }

    @Override
    public Comparator reversed() {
        return Comparator.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator.$default$thenComparingLong(this, function);
    }
}
