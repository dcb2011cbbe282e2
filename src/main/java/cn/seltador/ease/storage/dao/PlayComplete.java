package cn.seltador.ease.storage.dao;

import java.time.LocalDate;
import java.util.Date;

/**
 * One completed play of a voice (table `PlayComplete`), kept by day for the flow progress.
 */
public class PlayComplete {
    public int id;
    public long voiceId;
    public long userId;
    public Date updateDate;
    public LocalDate localDate;

    public PlayComplete() {
    }

    public PlayComplete(long voiceId, long userId) {
        this.voiceId = voiceId;
        this.userId = userId;
        this.updateDate = new Date();
        this.localDate = LocalDate.now();
    }

    /**
     * Completions counted per day (PlayCompleteDao.findSince).
     */
    public static class Complete {
        public LocalDate localDate;
        public int progress;
    }
}
