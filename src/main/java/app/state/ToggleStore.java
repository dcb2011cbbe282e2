package app.state;

import androidx.lifecycle.MutableLiveData;

import app.util.SingleEventLiveData;

import java.util.Optional;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Holds one flag backed by the SleepPageNaved pref, loaded once when the store is built.
 */
public class ToggleStore {

    public static volatile ToggleStore instance;

    public MutableLiveData<Boolean> enabledLiveData = new SingleEventLiveData<>();

    public ToggleStore() {
        fetchEnabled();
    }

    public static ToggleStore getInstance() {
        if (instance == null) {
            instance = new ToggleStore();
        }
        return instance;
    }

    /**
     * False until the pref load has filled the LiveData.
     */
    public boolean isEnabled() {
        return Optional.ofNullable(enabledLiveData.d()).orElse(false);
    }

    public void fetchEnabled() {
        Single.b(emitter -> {
                    emitter.onSuccess(AppPrefs.getInstance().isSleepPageNaved());
                })
                .t(io.reactivex.schedulers.Schedulers.c())
                .n(a.c())
                .q(enabledLiveData::m);
    }

    public void setEnabled(boolean enabled) {
        enabledLiveData.m(enabled);
        Single.b(emitter -> {
                    AppPrefs.getInstance().setSleepPageNaved(enabled);
                })
                .t(io.reactivex.schedulers.Schedulers.c())
                .n(a.c())
                .p();
    }
}
