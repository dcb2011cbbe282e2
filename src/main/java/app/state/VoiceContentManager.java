/*
 * Holds the latest voice content and a paused flag. emitContent clears paused and posts the
 * content with postValue, so it can be called from any thread, while setPaused only changes the
 * flag.
 */
package app.state;

import cn.seltador.ease.domain.model.VoiceContent;

import androidx.lifecycle.MutableLiveData;

public class VoiceContentManager {

    public volatile static VoiceContentManager instance;

    public MutableLiveData<VoiceContent> contentLive = new MutableLiveData<>();
    public boolean paused = false;

    public static VoiceContentManager getInstance() {
        if (instance == null) {
            instance = new VoiceContentManager();
        }
        return instance;
    }

    public MutableLiveData<VoiceContent> getContentLive() {
        return contentLive;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void emitContent(VoiceContent content) {
        paused = false;
        contentLive.postValue(content);
    }
}
