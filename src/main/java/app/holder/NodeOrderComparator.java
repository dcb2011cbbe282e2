package app.holder;

import cn.seltador.ease.domain.model.NodeBean;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

/**
 * Holds no state, so the single INSTANCE serves every sort. Orders NodeBean items through
 * HomeViewModel.NodeListConsumer.compareSleepNodes. It implements both Comparator interfaces so
 * either type accepts it, with the chaining defaults routed to the j$ helpers.
 */
public final class NodeOrderComparator implements Comparator, j$.util.Comparator {
    public static final NodeOrderComparator INSTANCE = new NodeOrderComparator();

    @Override
    public final int compare(Object first, Object second) {
        // Both arguments must be NodeBean; any other type throws ClassCastException.
        return HomeViewModel.NodeListConsumer.compareSleepNodes((NodeBean) first, (NodeBean) second);
    }

    @Override
    public Comparator reversed() {
        return Comparator$_CC.$default$reversed(this);
    }

    @Override
    public Comparator thenComparing(Function function) {
        return Comparator$_CC.$default$thenComparing(this, function);
    }

    @Override
    public Comparator thenComparing(Function function, Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, function, comparator);
    }

    @Override
    public Comparator thenComparing(Comparator comparator) {
        return Comparator$_CC.$default$thenComparing(this, comparator);
    }

    @Override
    public Comparator thenComparingDouble(ToDoubleFunction function) {
        return Comparator$_CC.$default$thenComparingDouble(this, function);
    }

    @Override
    public Comparator thenComparingInt(ToIntFunction function) {
        return Comparator$_CC.$default$thenComparingInt(this, function);
    }

    @Override
    public Comparator thenComparingLong(ToLongFunction function) {
        return Comparator$_CC.$default$thenComparingLong(this, function);
    }
}
