package app.search;

import java.util.function.Function;
import java.util.function.ToDoubleFunction;
import java.util.function.ToIntFunction;
import java.util.function.ToLongFunction;

import java.util.Comparator;

// Orders type names by their position in the list of known types
public final class SearchOrderComparator implements Comparator, java.util.Comparator {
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
     * through both the java.util and the java.util Comparator interfaces.
     */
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
