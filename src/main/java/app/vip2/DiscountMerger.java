/*
 * RxJava zip combiner that casts the VIP detail and single-card responses, lets the view model
 * merge the card into the detail, and passes the detail response on.
 */
package app.vip2;

import cn.seltador.ease.domain.model.Response;

import io.reactivex.functions.BiFunction;

public final class DiscountMerger implements BiFunction {
    public final VipViewModel viewModel;

    public DiscountMerger(VipViewModel viewModel) {
        this.viewModel = viewModel;
    }


    @Override
    public final Object apply(Object first, Object second) {
        VipViewModel viewModel = this.viewModel;
        Response response = (Response) first;
        viewModel.mergeDiscountUnchecked(response, (Response) second);
        return response;
    }
}
