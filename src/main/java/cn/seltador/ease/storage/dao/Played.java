package cn.seltador.ease.storage.dao;

import java.util.Date;

/**
 * One played voice of an album for one user (table `played`), with the last play time and position.
 */
public class Played {
    public int id;
    public long voiceId;
    public long albumId;
    public long userId;
    public Date updateDate;
    public long position;

    public Played() {
    }

    public Played(long voiceId, long albumId, long userId) {
        this.voiceId = voiceId;
        this.albumId = albumId;
        this.userId = userId;
        this.updateDate = new Date();
    }
}
