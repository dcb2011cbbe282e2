/*
 * Shares the voice content chosen for playback and a pending-play flag through a lazily created
 * singleton; the content is held in a SingleEventLiveData.
 */
package app.state;

import cn.seltador.ease.domain.model.VoiceContent;

import androidx.lifecycle.MutableLiveData;

import app.util.SingleEventLiveData;

public class VoicePlaybackState {
    public static volatile VoicePlaybackState instance;
    public MutableLiveData<VoiceContent> voiceContent;
    public boolean pendingPlay = false;
    public VoicePlaybackState() {
        this.voiceContent = new SingleEventLiveData<>();
    }

    public static VoicePlaybackState getInstance() {
        if (instance == null) {
            instance = new VoicePlaybackState();
        }
        return instance;
    }

    public MutableLiveData<VoiceContent> getVoiceContent() {
        return this.voiceContent;
    }

    public boolean isPendingPlay() {
        return this.pendingPlay;
    }

    public void setPendingPlay(boolean pending) {
        this.pendingPlay = pending;
    }

    /**
     * Clears the pending flag first, then posts the content. Because postValue delivers on the
     * main thread later, this may be called from any thread.
     */
    public void updateVoiceContent(VoiceContent voiceContent) {
        this.pendingPlay = false;
        this.voiceContent.postValue(voiceContent);
    }
}
