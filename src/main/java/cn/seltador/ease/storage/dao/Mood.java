package cn.seltador.ease.storage.dao;

import cn.seltador.ease.domain.model.LocalDateDeserializer;

import j$.time.LocalDate;
import j$.util.Collection$_EL;
import j$.util.stream.Collectors;

import j.e.a.a.k_2;
import j.e.a.a.p_2;
import j.e.a.a.u;
import j.e.a.c.c0.c;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

@p_2(ignoreUnknown = true)
public class Mood implements Serializable {
    /**
     * Keep this value unchanged while serialized Mood objects must still be read back.
     */
    private static final long serialVersionUID = 2562955034114230548L;
    @c(using = LocalDateDeserializer.class)
    @u(value = "clockInTime")
    public LocalDate date;
    @u(value = "clockInType")
    public int type;
    @k_2(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
    @u(value = "clockInAtTime")
    public Date time;
    @u(value = "clockInContent")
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
     * Returns null when time is unset. Otherwise formats in the device's default zone, not the
     * GMT+8 used on the time field, with month and day unpadded and hour and minute two digits.
     */
    public String getNoteTime() {
        if (time == null) {
            return null;
        }
        return new SimpleDateFormat("M月d日 HH:mm").format(time);
    }

    /**
     * Uses the same five fields as equals. id is left out, so change both methods together.
     */
    @Override
    public int hashCode() {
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
        // Two moods with different ids but the same user, type, date, content and time are equal.
        return userId == mood.userId
                && type == mood.type
                && Objects.equals(date, mood.date)
                && Objects.equals(content, mood.content)
                && Objects.equals(time, mood.time);
    }
    @p_2(ignoreUnknown = true)
    public static class MoodList {
        public List<MoodReq> createReqs = new ArrayList<>();
        /**
         * A null list leaves createReqs as an empty list, never null.
         */
        public MoodList(List<Mood> moodList) {
            if (moodList != null) {
                // Only content, type and time are copied. date, userId and id are not carried into
                // the request.
                this.createReqs = Collection$_EL.stream(moodList).map(mood -> {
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
        @u(value = "clockInType")
        public int clockInType;

        @k_2(pattern = "yyyy-MM-dd HH:mm:ss", timezone = "GMT+8")
        public Date clockInDateTime;

        public String clockInContent;

    }
}
