package app.status;

import cn.seltador.ease.domain.model.Response;

import f.q.p_2;
import f.q.x;

import app.state.UserSession;
import app.network.ApiClient;
import app.util.SingleEventLiveData;

import l.a.t.b.a;

public class StatusViewModel extends x {
    /**
     * Backed by SingleEventLiveData, so the value is treated as a one-time event.
     */
    public p_2<Boolean> flag = new SingleEventLiveData<>();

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
                .checkFeature()
                .y(this::handleFlag, a.a());
    }

    private void handleFlag(Response response) throws Exception {
        if (response.isSuccess() && response.data != null) {
            // The cast assumes the server sends a Boolean for this call.
            this.flag.m((Boolean) response.data);
        }
    }

    public p_2<Boolean> getFlag() {
        return flag;
    }

    public void reload() {
        if (!UserSession.getInstance().hasProfile())
            return;
        ApiClient.getInstance(1)
                .fetchBoolean()
                .y(a.a(), a.a());
    }
}
