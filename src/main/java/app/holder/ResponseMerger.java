/*
 * RxJava combining function: casts both arguments to Response, hands them to
 * HomeViewModel.mergeVipAdImage, and returns the first Response object itself, so whatever the
 * merge leaves in it flows downstream.
 */
package app.holder;

import cn.seltador.ease.domain.model.Response;

import io.reactivex.functions.BiFunction;

public final class ResponseMerger implements BiFunction {
    public static final ResponseMerger INSTANCE = new ResponseMerger();

    @Override
    public final Object apply(Object first, Object second) throws Exception {
        Response response = (Response) first;
        HomeViewModel.mergeVipAdImage(response, (Response) second);
        return response;
    }
}
