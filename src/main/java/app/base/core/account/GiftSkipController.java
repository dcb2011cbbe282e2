package app.base.core.account;

import androidx.lifecycle.MutableLiveData;

/**
 * Whether the user gave up the onboarding gift offer. The gift dialog sets it and closes when it
 * turns true.
 */
public class GiftSkipController {
    public static volatile GiftSkipController instance;
    public final MutableLiveData<Boolean> giveUp = new MutableLiveData<>();

    public static GiftSkipController getInstance() {
        if (instance == null) {
            instance = new GiftSkipController();
        }
        return instance;
    }

    public void setGiveUp(boolean value) {
        giveUp.setValue(value);
    }
}
