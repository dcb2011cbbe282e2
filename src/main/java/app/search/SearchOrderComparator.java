package app.search;

import j$.util.Comparator$_CC;
import j$.util.function.Function;
import j$.util.function.ToDoubleFunction;
import j$.util.function.ToIntFunction;
import j$.util.function.ToLongFunction;

import java.util.Comparator;

// Orders type names by their position in the list of known types
public final class SearchOrderComparator implements Comparator, j$.util.Comparator {
    /**
     * Callback target; every compare call is answered by owner.compareTypes.
     */
    public final SearchResponseHandler owner;

    public SearchOrderComparator(SearchResponseHandler handler) {
        this.owner = handler;
    }

    /**
     * Both arguments are cast to String, so a non-String element throws ClassCastException.
     */
    @Override
    public final int compare(Object first, Object second) {
        String firstType = (String) first;
        String secondType = (String) second;
        return this.owner.compareTypes(firstType, secondType);
    }

    /**
     * The remaining overrides forward to the j$ Comparator defaults, so this class can be used
     * through both the java.util and the j$.util Comparator interfaces.
     */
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
