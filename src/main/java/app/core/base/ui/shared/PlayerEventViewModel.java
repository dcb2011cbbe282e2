package app.core.base.ui.shared;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import app.util.SingleEventLiveData;

import java.util.Optional;

/**
 * Player events shared through the app-wide store: the queue version (a page that pushed its
 * list into the player remembers it to know whether the queue is still its own) and one-shot share
 * and download requests for the voice on screen.
 */
public class PlayerEventViewModel extends ViewModel {

    public final MutableLiveData<Integer> queueVersion = new MutableLiveData<>();
    public final MutableLiveData<Integer> shareEvent = new SingleEventLiveData<>();
    public final MutableLiveData<Integer> downloadEvent = new SingleEventLiveData<>();

    public MutableLiveData<Integer> getQueueVersion() {
        return queueVersion;
    }

    /** A page pushed its list into the player: the queue is no longer any other page's list. */
    public void changeQueue() {
        queueVersion.setValue(Optional.ofNullable(queueVersion.getValue()).orElse(0) + 1);
    }

    public MutableLiveData<Integer> getShareEvent() {
        return shareEvent;
    }

    public MutableLiveData<Integer> getDownloadEvent() {
        return downloadEvent;
    }
}
