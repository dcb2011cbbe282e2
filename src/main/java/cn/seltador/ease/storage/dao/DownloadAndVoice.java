package cn.seltador.ease.storage.dao;

import cn.seltador.ease.domain.model.VoiceContent;

/**
 * A download row with the voice it holds (DownloadAndVoiceDao).
 */
public class DownloadAndVoice {
    public Download download;
    public VoiceContent voiceContent;

    /**
     * A multi-track voice is complete once both its tracks are downloaded, any other voice once its
     * single file is.
     */
    public boolean isDownloadComplete() {
        if (download == null || voiceContent == null) {
            return false;
        }
        if (voiceContent.isMultiTrack()) {
            return download.fgVoice && download.bgVoice;
        }
        return download.voice;
    }
}
