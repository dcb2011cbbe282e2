/*
 * Holds the voice player's shared state as a lazily created singleton: a playing flag and the
 * current PlayItem. updateItem clears the playing flag and posts the new item, so it can be called
 * from any thread; getCurrentDelay reads the delay of whatever item is current.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.VoiceContent;

import androidx.lifecycle.MutableLiveData;

import app.util.SingleEventLiveData;

import java.util.Optional;

public class VoicePlayerState {

    public static volatile VoicePlayerState instance;
    public boolean playing = false;
    public MutableLiveData<PlayItem> currentItem = new MutableLiveData<>();
    public MutableLiveData<PlayItem> liveItem = new SingleEventLiveData<>();

    public static VoicePlayerState getInstance() {
        if (instance == null) instance = new VoicePlayerState();
        return instance;
    }

    public LiveData<PlayItem> getLiveItem() {
        return liveItem;
    }

    public Long getCurrentDelay() {
        // Returns null, not 0, when no item is set. Because updateItem uses postValue, a call
        // right after it may still see the previous item.
        return Optional.ofNullable(getCurrentItem().getValue()).map(item -> item.delay).orElse(null);
    }

    public MutableLiveData<PlayItem> getCurrentItem() {
        return currentItem;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public void updateItem(PlayItem item) {
        playing = false;
        currentItem.postValue(item);
    }

    public static class PlayItem {
        public VoiceContent content;
        public long delay;
        public String type;
        public long duration;

        /**
         * Defaults type to "delay".
         */
        public PlayItem(VoiceContent content, long delay, long duration) {
            this(content, delay, "delay", duration);
        }

        public PlayItem(VoiceContent content, long delay, String type, long duration) {
            this.content = content;
            this.delay = delay;
            this.type = type;
            this.duration = duration;
        }
    }
}
