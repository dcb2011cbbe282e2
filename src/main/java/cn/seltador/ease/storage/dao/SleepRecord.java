/*
 * Holds one user's sleep session and judges its quality in isSleepWell from the end time of day
 * and the session length.
 */
package cn.seltador.ease.storage.dao;

import app.util.DateUtils;

import java.time.LocalDateTime;
import java.time.LocalTime;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Date;
import java.util.Objects;

/**
 * Jackson skips unknown JSON fields instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SleepRecord {

    public long id;

    public long userId;

    public Date createTime;

    public Date endTime;
    /**
     * 是否消费过
     */
    public boolean consumed;
    /**
     * 取消
     */
    public boolean cancel;


    public SleepRecord(){
    }

    public SleepRecord(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Equality and hash use id alone, so unsaved records with id 0 all compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SleepRecord that = (SleepRecord) o;
        return id == that.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    //早睡时间
    public static LocalTime nightTime = LocalTime.of(17,0);
    //早起
    public static LocalTime morningTime = LocalTime.of(5,0);

    /**
     * 是否睡得好
     * @return true 好  false 坏
     */
    public boolean isSleepWell() {
        // A record missing either time never counts as good sleep.
        if(this.createTime == null || this.endTime == null) {
            return false;
        }
        // The end must fall from 05:00 to 17:00. The checks are strict, so an end of exactly 05:00
        // or 17:00 still passes. These static times are shared by every record.
        LocalTime endLocal = DateUtils.toLocalDateTime(this.endTime).toLocalTime();
        if(endLocal.isBefore(morningTime)) {
            return false;
        }
        if(endLocal.isAfter(nightTime)) {
            return false;
        }
        //结束时间需晚于开始时间 4 小时以上
        LocalDateTime end = DateUtils.toLocalDateTime(this.endTime);
        // The gap must be strictly more than 4 hours: 23:00 to 07:30 passes, while 02:00 to 06:00
        // is exactly 4 hours and fails.
        LocalDateTime create = DateUtils.toLocalDateTime(this.createTime).plusHours(4);
        return end.isAfter(create);
    }
}
