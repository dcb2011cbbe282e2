/*
 * Holds one playback record that PlayTraceDao stores and Jackson maps to and from JSON. Only
 * voiceId, createDate and position are read or written, under the names mediaId, startedAt and
 * playedTo, while the fields marked JsonIgnore stay out of the JSON.
 */
package cn.seltador.ease.storage.dao;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * Unknown JSON keys are dropped on reading instead of causing a failure.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlayTrace {
    @JsonIgnore
    public long id;
    @JsonIgnore //use getSourceId()
    public Long albumId;

    @JsonIgnore
    public long traceId;
    @JsonProperty("mediaId")
    public long voiceId;
    @JsonIgnore //use getSourceType()
    public int sourceType;
    @JsonIgnore
    public long userId;
    /**
     * The Z is a quoted literal in the pattern, not a parsed time zone offset.
     */
    @JsonFormat(pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    @JsonProperty("startedAt")
    public Date createDate;
    @JsonIgnore
    public Date updateDate;
    @JsonProperty("playedTo")
    public long position;
    @JsonIgnore
    public boolean updated;

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class PlayTraces {
        public List<PlayTrace> mediaLogs;

        public PlayTraces(List<PlayTrace> mediaLogs) {
            this.mediaLogs = mediaLogs;
        }
    }

    /**
     * A null albumId is reported as 0.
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

        // Both fields point at one Date object stamped with the construction time.
        this.createDate = this.updateDate = new Date();
    }

    /**
     * Lets Jackson create an instance before filling fields from JSON.
     */
    public PlayTrace() {
    }

    @Override
    public String toString() {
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
