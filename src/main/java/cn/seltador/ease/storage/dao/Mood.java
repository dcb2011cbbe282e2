/*
 * Holds one mood entry read from JSON under clockIn property names, ignoring unknown properties,
 * and turns lists of entries into request objects. date is parsed by LocalDateDeserializer, and
 * time uses a fixed pattern in GMT+8. Equality and hashing cover userId, type, date, content and
 * time but not id. MoodList copies only content, type and time into each MoodReq, so date and
 * userId are dropped on that path.
 */
package cn.seltador.ease.storage.dao;

import cn.seltador.ease.domain.model.LocalDateDeserializer;

import java.time.LocalDate;
import java.util.stream.Collectors;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Mood implements Serializable {
    private static final long serialVersionUID = 2562955034114230548L;
    @JsonDeserialize(using = LocalDateDeserializer.class)
    @JsonProperty(value = "clockInTime")
    public LocalDate date;
    @JsonProperty(value = "clockInType")
    public int type;
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @JsonProperty(value = "clockInAtTime")
    public Date time;
    @JsonProperty(value = "clockInContent")
    public String content;
    public long userId;
    public long id;

    public Mood() {
    }

    public Mood(int type, LocalDate date, long userId) {
        this.type = type;
        this.date = date;
        this.userId = userId;
    }

    /**
     * Uses the device's default time zone; for example, 5 March at 14:07 gives "3月5日 14:07". A
     * null time gives null, not an empty string.
     */
    public String getNoteTime() {
        if (time == null) {
            return null;
        }
        return new SimpleDateFormat("M月d日 HH:mm").format(time);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, leaving out id, so two entries that differ only in id
        // are equal and hash alike.
        return Objects.hash(userId, type, date, content, time);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        Mood mood = (Mood) o;
        return userId == mood.userId
                && type == mood.type
                && Objects.equals(date, mood.date)
                && Objects.equals(content, mood.content)
                && Objects.equals(time, mood.time);
    }
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MoodList {
        public List<MoodReq> createReqs = new ArrayList<>();
        /**
         * A null list leaves createReqs as an empty list, never null.
         */
        public MoodList(List<Mood> moodList) {
            if (moodList != null) {
                this.createReqs = moodList.stream().map(mood -> {
                    final MoodReq moodReq = new MoodReq();
                    moodReq.clockInContent = mood.content;
                    moodReq.clockInType = mood.type;
                    moodReq.clockInDateTime = mood.time;
                    return moodReq;
                }).collect(Collectors.toList());
            }
        }

    }


    public static class MoodReq {
        @JsonProperty(value = "clockInType")
        public int clockInType;

        /**
         * Same pattern and zone as Mood.time, so a time parsed into a Mood is written out
         * unchanged.
         */
        @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
        public Date clockInDateTime;

        public String clockInContent;

    }
}
