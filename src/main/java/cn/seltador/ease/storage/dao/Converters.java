/*
 * Converts between column values and the entity field types: Date and epoch milliseconds,
 * LocalDate and Date, Uri and String, int arrays and string lists and comma-separated text, and
 * IdType and its int value. Each reader accepts what its paired writer produces.
 */
package cn.seltador.ease.storage.dao;

import android.net.Uri;
import android.text.TextUtils;

import cn.seltador.ease.service.IdType;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The column conversions the *_Impl classes apply (Room's type converters). Each pair reads back
 * what it writes; null stays null.
 */
public class Converters {

    /**
     * Timestamps are epoch milliseconds, the unit Date itself uses.
     */
    public static Date fromTimestamp(Long value) {
        return value == null ? null : new Date(value);
    }

    public static Long dateToTimestamp(Date date) {
        return date == null ? null : date.getTime();
    }

    /**
     * Uses the device's current zone, so a day written by localDateToDate reads back as the same
     * day only while the default zone is unchanged.
     */
    public static LocalDate fromDate(Date date) {
        return date == null ? null : date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * A day is stored as the start of that day in the device's zone.
     */
    public static Date localDateToDate(LocalDate localDate) {
        return localDate == null ? null : Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static Uri fromString(String value) {
        return value == null ? null : Uri.parse(value);
    }

    public static String uriToString(Uri uri) {
        return uri == null ? null : uri.toString();
    }

    /**
     * For example "3,1,4" reads as {3, 1, 4}. Integer.parseInt does not trim, so a piece such as "
     * 1" throws NumberFormatException.
     */
    public static int[] intArrayFromString(String value) {
        if (value == null) {
            return null;
        }
        // Needed because "".split(",") yields one empty piece, and parseInt("") would throw
        // instead of giving an empty array.
        if (value.isEmpty()) {
            return new int[0];
        }
        return Arrays.stream(value.split(",")).mapToInt(Integer::parseInt).toArray();
    }

    /**
     * Writes commas with no spaces, the form intArrayFromString can parse back. For example {3, 1,
     * 4} becomes "3,1,4" and an empty array becomes "".
     */
    public static String intArrayToString(int[] values) {
        if (values == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(values[i]);
        }
        return sb.toString();
    }

    public static List<String> listStringFromString(String value) {
        if (value == null) {
            return null;
        }
        // Without this, an empty list would read back as a list holding one empty string, because
        // "".split(",") returns [""].
        if (value.isEmpty()) {
            return new ArrayList<>();
        }
        // Wrapped in an ArrayList because Arrays.asList is fixed-size. Elements must not contain
        // commas to read back as written.
        return new ArrayList<>(Arrays.asList(value.split(",")));
    }

    public static String stringArrayToString(List<String> values) {
        return values == null ? null : TextUtils.join(",", values);
    }

    /**
     * A null IdType is stored as IdType.NA's value, the same as NA itself, so the two cannot be
     * told apart once stored.
     */
    public static int idTypeToInt(IdType idType) {
        return idType == null ? IdType.NA.value : idType.value;
    }

    public static IdType intToIdType(int value) {
        return IdType.fromValue(value);
    }
}
