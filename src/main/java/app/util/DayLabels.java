/*
 * Turns a day count into a Chinese label through ChineseNumbers.toChineseNumber, except that 2
 * becomes "两" and, in the long form, 7 becomes "一周"; longLabel appends "天" to every other count.
 */
package app.util;

public class DayLabels {
    public static String shortLabel(int days) {
        if (days == 2) {
            return "两";
        }
        return weekdayName(days);
    }

    public static String longLabel(int days) {
        if (days == 2) {
            return "两天";
        }
        if (days == 7) {
            return "一周";
        }
        return weekdayName(days) + "天";
    }

    public static String label(int days) {
        return weekdayName(days);
    }

    public static String weekdayName(int days) {
        return ChineseNumbers.toChineseNumber(days);
    }
}
