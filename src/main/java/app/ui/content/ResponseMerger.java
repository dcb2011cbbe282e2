/*
 * Shared RxJava BiFunction that casts both inputs to Response, attaches the second one's image to
 * the first via ContentViewModel.attachImage, and emits the first.
 */
package app.ui.content;

import cn.seltador.ease.domain.model.Response;

import io.reactivex.functions.BiFunction;

public final class ResponseMerger implements BiFunction {
    public static final ResponseMerger INSTANCE = new ResponseMerger();

    @Override
    public final Object apply(Object t1, Object t2) throws Exception {
        Response response = (Response) t1;
        ContentViewModel.attachImage(response, (Response) t2);
        return response;
    }
}
