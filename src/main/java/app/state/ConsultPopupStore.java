/*
 * Caches the consult popup image fetched from the remote personalCenterConsultPopImg setting,
 * together with a flag telling whether it has been shown.
 */
package app.state;

import android.text.TextUtils;

import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

import java.util.concurrent.TimeUnit;

import io.reactivex.internal.functions.Functions;

public class ConsultPopupStore {

    public static volatile ConsultPopupStore instance;

    /**
     * Set by callers through setShown, and cleared whenever a new image arrives.
     */
    public boolean consultShown = false;

    public MutableLiveData<String> consultImageLiveData = new MutableLiveData<>();

    public static ConsultPopupStore getInstance() {
        if (instance == null) {
            instance = new ConsultPopupStore();
        }
        return instance;
    }

    /**
     * A new non-empty image clears the shown flag so the popup can appear again; failures and
     * empty data leave both fields as they were.
     */
    private void onImageResponse(Response<String> response) throws Exception {
        if (response.isSuccess() && !TextUtils.isEmpty(response.data)) {
            consultShown = false;
            consultImageLiveData.setValue(response.data);
        }
    }

    public MutableLiveData<String> getImageLiveData() {
        return consultImageLiveData;
    }

    public boolean isShown() {
        return consultShown;
    }

    /**
     * Subscribes after a 1.5 s delay; errors are ignored.
     */
    public final void fetchConsultImage() {
        ApiClient.getInstance(1)
                .fetchSetting("personalCenterConsultPopImg")
                .delaySubscription(1500, TimeUnit.MILLISECONDS)
                .subscribe(response -> onImageResponse(response), Functions.emptyConsumer());
    }

    public void setShown(boolean shown) {
        consultShown = shown;
    }

    public void loadConsultImage() {
        fetchConsultImage();
    }
}
