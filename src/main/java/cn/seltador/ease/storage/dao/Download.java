/*
 * Holds per-user download state for a voice or an ambiance: which media parts are present and
 * whether it was received. The factories take userId from UserSession; createByAmbianceId sets
 * voiceId to 0, createByVoiceId leaves ambianceId at 0, and every boolean flag starts false.
 */
package cn.seltador.ease.storage.dao;

import app.state.UserSession;

public class Download {

    public long voiceId;
    public long ambianceId;
    public long userId;

    public boolean image;
    public boolean video;
    public boolean audio;
    public boolean bgVoice;
    public boolean fgVoice;
    /**
     * 是否领取过这套环境
     */
    public boolean received;

    public boolean voice;

    public int id;

    public Download() {
    }

    public static Download createByAmbianceId(long ambianceId) {
        return new Download(0L, ambianceId, UserSession.getInstance().getUid());
    }

    public static Download createByVoiceId(long voiceId) {
        return new Download(voiceId, UserSession.getInstance().getUid());
    }

    public Download(long voiceId, long userId) {
        this.voiceId = voiceId;
        this.userId = userId;
    }

    public Download(long voiceId, long ambianceId, long userId) {
        this.voiceId = voiceId;
        this.ambianceId = ambianceId;
        this.userId = userId;
    }
}
