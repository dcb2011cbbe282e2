package cn.seltador.ease.storage.dao;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;

/**
 * A queued track with the voice it plays (TrackAndVoiceDao).
 */
public class TrackAndVoice {
    public MusicPlaybackTrack track;
    public VoiceContent voiceContent;

    /**
     * A queued track whose voice row is gone cannot be played.
     */
    public boolean isValid() {
        return track != null && voiceContent != null;
    }
}
