package cn.seltador.ease.storage.dao;

import cn.seltador.ease.domain.model.VoiceContent;

/**
 * A download row with the voice it holds (DownloadAndVoiceDao).
 */
public class DownloadAndVoice {
    public Download download;
    public VoiceContent voiceContent;
}
