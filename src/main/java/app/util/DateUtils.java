/*
 * Date and time helpers: three shared formatters pinned to the Asia/Shanghai zone, conversions
 * between Date and java.time types in the device's default zone, and a year-week key.
 */
package app.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.temporal.WeekFields;
import java.util.Date;
import java.util.TimeZone;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * SimpleDateFormat keeps mutable state, so these shared instances must not be used from
     * several threads at once.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT;
    public static final SimpleDateFormat CHINESE_DATE_TIME_FORMAT;
    public static final SimpleDateFormat DATE_FORMAT;
    static {
        DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

        CHINESE_DATE_TIME_FORMAT = new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss");
        CHINESE_DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));

        DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
        DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    public static Date toDate(LocalDateTime dateTime) {
        return Date.from(dateTime.atZone(ZoneId.systemDefault()).toInstant());
    }

    public static LocalDate toLocalDate(Date oldDate) {
        return Instant.ofEpochMilli(oldDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    public static LocalDateTime toLocalDateTime(Date oldDate) {
        return Instant.ofEpochMilli(oldDate.getTime()).atZone(ZoneId.systemDefault()).toLocalDateTime();
    }

    public static String nowString() {
        // A fresh formatter is made on each call, and it uses the default zone rather than
        // Asia/Shanghai.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(new Date()) ;
    }

    /**
     * Builds year * 100 + week from the date one week ago, so week 9 of year Y gives Y*100 + 9.
     * weekOfYear counts the days before the first ISO week as week 0, and the year is the calendar
     * year.
     */
    public static long lastWeekKey() {
        int weekOfYear = LocalDate.now()
                .minusWeeks(1)
                .get(WeekFields.ISO.weekOfYear());
        return LocalDate.now().minusWeeks(1).getYear() * 100L + weekOfYear;
    }
}
