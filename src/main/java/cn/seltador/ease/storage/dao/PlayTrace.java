package cn.seltador.ease.storage.dao;

import j.e.a.a.k_2;
import j.e.a.a.o_2;
import j.e.a.a.p_2;
import j.e.a.a.u;

import java.util.Date;
import java.util.List;

@p_2(ignoreUnknown = true)
public class PlayTrace {
    @o_2
    public long id;
    @o_2 //use getSourceId()
    public Long albumId;

    @o_2
    public long traceId;
    @u("mediaId")
    public long voiceId;
    @o_2 //use getSourceType()
    public int sourceType;
    @o_2
    public long userId;
    @k_2(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    @u("startedAt")
    public Date createDate;
    @o_2
    public Date updateDate;
    @u("playedTo")
    public long position;
    @o_2
    public boolean updated;

    @p_2(ignoreUnknown = true)
    public static class PlayTraces {
        public List<PlayTrace> mediaLogs;

        public PlayTraces(List<PlayTrace> mediaLogs) {
            this.mediaLogs = mediaLogs;
        }
    }

    /**
     * A null albumId is reported as 0, so callers cannot tell a missing source from id 0.
     */
    public long getSourceId() {
        return (albumId == null) ? 0 : albumId;
    }

    public int getSourceType() {
        return sourceType;
    }

    public PlayTrace(long voiceId, int sourceType, Long sourceId, long userId, long traceId) {
        this.voiceId = voiceId;
        this.userId = userId;
        this.sourceType = sourceType;
        this.albumId = sourceId;
        this.traceId = traceId;

        // Both fields point to the same Date object, so changing one in place also changes the
        // other. position starts at 0 and updated at false.
        this.createDate = this.updateDate = new Date();
    }

    public PlayTrace() {
    }

    @Override
    public String toString() {
        // albumId is printed under the label sourceId, to match getSourceId.
        return "PlayTrace{" +
                "id=" + id +
                ", traceId=" + traceId +
                ", voiceId=" + voiceId +
                ", sourceType=" + sourceType +
                ", sourceId=" + albumId +
                ", userId=" + userId +
                ", createDate=" + createDate +
                ", updateDate=" + updateDate +
                ", position=" + position +
                ", updated=" + updated +
                '}';
    }

}
