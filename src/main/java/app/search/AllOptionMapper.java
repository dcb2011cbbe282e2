/*
 * Adapts SearchResponseHandler.addAllOption to a Function, so an Optional chain can prepend 全部 to
 * a type-name list.
 */
package app.search;

import java.util.function.Function;

import java.util.List;

public final class AllOptionMapper implements Function {
    public static final AllOptionMapper INSTANCE = new AllOptionMapper();

    @Override
    public final Object apply(Object value) {
        List list = SearchResponseHandler.addAllOption((List) value);
        return list;
    }
}
