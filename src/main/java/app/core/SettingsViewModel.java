package app.core;

import f.q.p_2;
import f.q.x;

import app.state.AppPrefs;
import app.state.AmbianceSettingsStore;
import ambiance.ui.AmbianceViewModel;

import l.a.k_2;
import l.a.v.a;

/**
 * Exposes the privacy-policy agreement flag, seeded from AppPrefs when the model is created.
 */
public class SettingsViewModel extends x {

    public final p_2<Boolean> enabled = new p_2<>();

    public SettingsViewModel() {
        enabled.m(AppPrefs.getInstance().isPolicyPrivacyAgreed());
    }

    public p_2<Boolean> getEnabled() {
        return enabled;
    }

    public void syncProfile() {
        // The current ambiance id is narrowed to int by the cast; values outside the int range
        // would wrap.
        k_2.b(emitter -> AmbianceSettingsStore.getInstance().submitHomeCover((int) AmbianceViewModel.current().id))
                .n(l.a.p.b.a.c())
                .t(a.c())
                .p();
    }

    public void setEnabled(boolean enabled) {
        // Stores the choice in AppPrefs before passing it to enabled, so both hold the same value.
        AppPrefs.getInstance().setPolicyPrivacyAgreed(enabled);
        this.enabled.m(enabled);
    }

}
