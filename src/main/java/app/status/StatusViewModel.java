package app.status;

import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.state.UserSession;
import app.network.ApiClient;
import app.util.SingleEventLiveData;

import io.reactivex.internal.functions.Functions;

public class StatusViewModel extends ViewModel {
    /**
     * Backed by SingleEventLiveData, so the value is treated as a one-time event.
     */
    public MutableLiveData<Boolean> flag = new SingleEventLiveData<>();

    public StatusViewModel() {
        fetchFlag();
    }

    /**
     * Does nothing without a profile. A failed or non-success response leaves flag unchanged.
     */
    public void fetchFlag() {
        if (!UserSession.getInstance().hasProfile())
            return;
        ApiClient.getInstance(1)
                .fetchUserSwitch()
                .y(this::handleFlag, a.a());
    }

    private void handleFlag(Response response) throws Exception {
        if (response.isSuccess() && response.data != null) {
            // The cast assumes the server sends a Boolean for this call.
            this.flag.m((Boolean) response.data);
        }
    }

    public MutableLiveData<Boolean> getFlag() {
        return flag;
    }

    public void reload() {
        if (!UserSession.getInstance().hasProfile())
            return;
        ApiClient.getInstance(1)
                .fetchSwitch()
                .y(a.a(), a.a());
    }
}
