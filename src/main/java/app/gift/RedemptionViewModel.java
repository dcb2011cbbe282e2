package app.gift;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.Activation;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import app.network.ApiClient;
import app.state.ConnectionState;

import f.q.p_2;
import f.q.x;

import j.l.a.a;

import l.a.q.b;
import l.a.s.c;

public class RedemptionViewModel extends x {
    public p_2<Result<Activation>> result = new p_2<>();
    public p_2<Boolean> loading = new p_2<>();

    public boolean busy = false;
    public b request;

    public void activate(String code) {
        a.j("RedemptionViewModel", "activation");
        // A second call while a request is still running is ignored.
        if (null != request && !request.g()) {
            return;
        }
        request = ApiClient.getInstance1_0(1).fetchActivation(code)
                .i(new c<b>() {
                    @Override
                    public void accept(b disposable) throws Exception {
                        loading.m(true);
                    }
                }).g(new l.a.s.a() {
                    @Override
                    public void run() throws Exception {
                        loading.m(false);
                    }
                })
                .y(new c<Response<Activation>>() {
                    @Override
                    public void accept(Response<Activation> res) throws Exception {
                        setBusy(false);
                        if (res.isSuccess()) {
                            // The result is published before the connection state refresh starts.
                            result.m(new Result.Success<>(res.data));
                            ConnectionState.getInstance().refreshAfterActivation();
                        } else if (!TextUtils.isEmpty(res.msg)) {
                            result.m(new Result.Error(new Exception(res.msg)));
                        } else {
                            result.m(new Result.Error(new Result.ResException(2131951720)));

                        }
                    }
                }, new c<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setBusy(false);
                        // The thrown error is kept as the cause, and its message is reused.
                        result.m(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

    public p_2<Result<Activation>> getResult() {
        return result;
    }

    public p_2<Boolean> getLoading() {
        return loading;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
