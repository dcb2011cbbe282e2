package app.state;

import f.q.p_2;

import app.util.SingleEventLiveData;

import j$.util.Optional;

import l.a.k_2;
import l.a.p.b.a;

/**
 * Holds one flag backed by the SleepPageNaved pref, loaded once when the store is built.
 */
public class ToggleStore {

    public static volatile ToggleStore instance;

    public p_2<Boolean> enabledLiveData = new SingleEventLiveData<>();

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
        k_2.b(emitter -> {
                    emitter.onSuccess(AppPrefs.getInstance().isSleepPageNaved());
                })
                .t(l.a.v.a.c())
                .n(a.c())
                .q(enabledLiveData::m);
    }

    public void setEnabled(boolean enabled) {
        enabledLiveData.m(enabled);
        k_2.b(emitter -> {
                    AppPrefs.getInstance().setSleepPageNaved(enabled);
                })
                .t(l.a.v.a.c())
                .n(a.c())
                .p();
    }
}
