/*
 * Loads a server setting for onboarding background-music loudness and exposes its string value as
 * LiveData. An unsuccessful response or an error leaves the value unset.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import app.network.ApiClient;

public class OnboardingBgm {
    public static volatile OnboardingBgm instance;
    public MutableLiveData<String> loudness = new MutableLiveData<>();

    public static OnboardingBgm getInstance() {
        if (instance == null) {
            instance = new OnboardingBgm();
        }
        return instance;
    }

    /**
     * The fetch starts only from the constructor when RestrictManager enables onboarding bgm, so
     * it runs when getInstance first creates the object.
     */
    public OnboardingBgm() {
        if (RestrictManager.getInstance().useOnboardBgm()) {
            fetchLoudness();
        }
    }

    private void storeLoudness(Response response) throws Exception {
        // setValue is main-thread only. fetchLoudness applies no observeOn, so this runs on
        // whatever thread fetchSetting delivers on.
        if (response.isSuccess()) {
            loudness.setValue((String) response.data);
        }
    }

    public LiveData<String> getLoudness() {
        return loudness;
    }

    public void fetchLoudness() {
        ApiClient
                .getInstance(1)
                .fetchSetting("onboardingBgmLoudness")
                .subscribe(response -> storeLoudness(response), throwable -> {
                        });
    }
}
