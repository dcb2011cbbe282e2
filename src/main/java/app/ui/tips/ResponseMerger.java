/*
 * Combines a tips response with a vip card response for zipWith, passing both to
 * TipsViewModel.applyDiscount and returning the tips response.
 */
package app.ui.tips;

import cn.seltador.ease.domain.model.Response;

import io.reactivex.functions.BiFunction;

public final class ResponseMerger implements BiFunction {
    public static final ResponseMerger INSTANCE = new ResponseMerger();

    @Override
    public final Object apply(Object tips, Object card) throws Exception {
        Response response = (Response) tips;
        TipsViewModel.applyDiscount(response, (Response) card);
        return response;
    }
}
