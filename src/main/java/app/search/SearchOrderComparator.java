package app.search;

import java.util.Comparator;

// Orders type names by their position in the list of known types
public final class SearchOrderComparator implements Comparator {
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
}
