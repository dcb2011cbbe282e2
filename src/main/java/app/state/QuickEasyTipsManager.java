/*
 * Sends a tips request for the signal's getQuickEasyId() value. On success it clears busy and
 * republishes the signal through signalLive with postValue; the response itself is not inspected.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.TipsBean.TipsSignal;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

public class QuickEasyTipsManager {

    public volatile static QuickEasyTipsManager instance;

    public MutableLiveData<TipsSignal> signalLive = new MutableLiveData<>();
    public boolean busy = false;

    public static QuickEasyTipsManager getInstance() {
        if (instance == null) {
            instance = new QuickEasyTipsManager();
        }
        return instance;
    }

    private void onSignalSent(TipsSignal signal, Response response) throws Exception {
        busy = false;
        signalLive.postValue(signal);
    }

    public LiveData<TipsSignal> getSignalLive() {
        return signalLive;
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void sendSignal(TipsSignal signal) {
        // A signal without an id sends nothing and leaves busy unchanged.
        if (signal.getQuickEasyId() == null) {
            return;
        }
        // On error, busy is not cleared and FlowManager.flushPendingPlays() runs instead.
        ApiClient.getInstance(1).fetchTips(signal.getQuickEasyId(), true)
                .subscribe(response -> onSignalSent(signal, response),
                        e -> FlowManager.getInstance().flushPendingPlays());
    }
}
