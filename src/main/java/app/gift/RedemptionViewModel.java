/*
 * Redeems an activation code through the API and reports the outcome in result while loading
 * tracks whether the request runs. loading goes true when the request is subscribed and false in
 * doFinally, after success, error or disposal. On success the session is asked to refresh after
 * activation.
 */
package app.gift;

import android.text.TextUtils;

import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.Activation;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.repository.Result;

import app.network.ApiClient;
import app.state.UserSession;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.socks.library.KLog;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class RedemptionViewModel extends ViewModel {
    public MutableLiveData<Result<Activation>> result = new MutableLiveData<>();
    public MutableLiveData<Boolean> loading = new MutableLiveData<>();

    public boolean busy = false;
    public Disposable request;

    public void activate(String code) {
        KLog.i("RedemptionViewModel", "activation");
        // A call is ignored while the stored request is non-null and not disposed, so repeated
        // taps don't send a second request.
        if (null != request && !request.isDisposed()) {
            return;
        }
        request = ApiClient.getInstance(1).activate(code)
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable disposable) throws Exception {
                        loading.setValue(true);
                    }
                }).doFinally(new io.reactivex.functions.Action() {
                    @Override
                    public void run() throws Exception {
                        loading.setValue(false);
                    }
                })
                .subscribe(new Consumer<Response<Activation>>() {
                    @Override
                    public void accept(Response<Activation> res) throws Exception {
                        setBusy(false);
                        // Outcome order: success carries the returned data; otherwise a non-empty
                        // server message becomes the error text, and only when it is empty is the
                        // fixed resource R.string.redeem_failed used.
                        if (res.isSuccess()) {
                            result.setValue(new Result.Success<>(res.data));
                            // The session refresh runs after result is set, so observers see the
                            // success first.
                            UserSession.getInstance().refreshAfterActivation();
                        } else if (!TextUtils.isEmpty(res.msg)) {
                            result.setValue(new Result.Error(new Exception(res.msg)));
                        } else {
                            result.setValue(new Result.Error(new Result.ResException(R.string.redeem_failed)));

                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        setBusy(false);
                        // The thrown error's message is kept and the throwable is attached as the
                        // cause.
                        result.setValue(new Result.Error(new Exception(throwable.getMessage(), throwable)));
                    }
                });
    }

    public MutableLiveData<Result<Activation>> getResult() {
        return result;
    }

    public MutableLiveData<Boolean> getLoading() {
        return loading;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }
}
