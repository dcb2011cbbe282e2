/*
 * Records an unlock of a voice for a user until toDate. The three-argument constructor sets
 * createDate to the current time, and Jackson writes createDate in the annotated pattern.
 */
package cn.seltador.ease.storage.dao;

import com.fasterxml.jackson.annotation.JsonFormat;

import java.util.Date;

public class Unlock {
    public int id;
    public long voiceId;
    public long userId;
    public Date toDate;
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    public Date createDate;

    public Unlock(long voiceId, Date toDate, long userId) {
        this.voiceId = voiceId;
        this.userId = userId;
        this.toDate = toDate;
        this.createDate = new Date();
    }

    public Unlock() {
    }
}
