package app.state;

import cn.seltador.ease.domain.model.VoiceContent;

import f.q.p_2;

/**
 * Holds the current voice content and a paused flag.
 */
public class VoiceContentManager {

    public volatile static VoiceContentManager instance;

    public p_2<VoiceContent> contentLive = new p_2<>();
    public boolean paused = false;

    public static VoiceContentManager getInstance() {
        if (instance == null) {
            instance = new VoiceContentManager();
        }
        return instance;
    }

    public p_2<VoiceContent> getContentLive() {
        return contentLive;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public void emitContent(VoiceContent content) {
        // paused is cleared first, so every newly emitted content starts unpaused.
        paused = false;
        contentLive.j(content);
    }
}
