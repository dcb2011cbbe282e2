/*
 * Holds one persisted boolean, the sleepPageNaved preference, as LiveData: it is loaded once at
 * construction and written whenever it is set.
 */
package app.state;

import androidx.lifecycle.MutableLiveData;

import app.util.SingleEventLiveData;

import java.util.Optional;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class ToggleStore {

    public static volatile ToggleStore instance;

    public MutableLiveData<Boolean> enabledLiveData = new SingleEventLiveData<>();

    /**
     * Bumped by every setEnabled; a load whose captured version no longer matches was overtaken by
     * a write and is discarded. For example, the constructor's load captures 0, then
     * setEnabled(true) raises it to 1, so the load's older value cannot overwrite true.
     */
    private volatile long setVersion;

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
     * False until a value is loaded or set.
     */
    public boolean isEnabled() {
        return Optional.ofNullable(enabledLiveData.getValue()).orElse(false);
    }

    public void fetchEnabled() {
        final long version = setVersion;
        Single.<Boolean>create(emitter -> {
                    emitter.onSuccess(AppPrefs.getInstance().isSleepPageNaved());
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(value -> {
                    if (version == setVersion) {
                        enabledLiveData.setValue(value);
                    }
                });
    }

    /**
     * Must run on the main thread because of setValue; the preference is then written on the io
     * scheduler.
     */
    public void setEnabled(boolean enabled) {
        setVersion++;
        enabledLiveData.setValue(enabled);
        Single.create(emitter -> {
                    AppPrefs.getInstance().setSleepPageNaved(enabled);
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }
}
