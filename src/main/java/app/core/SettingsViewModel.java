/*
 * Exposes the privacy-policy agreement flag as LiveData, read from AppPrefs at creation and
 * written back through setEnabled, and can send the current ambiance's id to the settings store.
 */
package app.core;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.state.AppPrefs;
import app.state.AmbianceSettingsStore;
import ambiance.ui.AmbianceViewModel;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

public class SettingsViewModel extends ViewModel {

    public final MutableLiveData<Boolean> enabled = new MutableLiveData<>();

    public SettingsViewModel() {
        enabled.setValue(AppPrefs.getInstance().isPolicyPrivacyAgreed());
    }

    public MutableLiveData<Boolean> getEnabled() {
        return enabled;
    }

    public void syncProfile() {
        // The submit runs on an io thread through subscribeOn; the current ambiance id is cast to
        // int before it is sent.
        Single.create(emitter -> AmbianceSettingsStore.getInstance().submitHomeCover((int) AmbianceViewModel.current().id))
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    public void setEnabled(boolean enabled) {
        AppPrefs.getInstance().setPolicyPrivacyAgreed(enabled);
        this.enabled.setValue(enabled);
    }

}
