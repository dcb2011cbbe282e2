/*
 * Turns a null string into an empty one; others pass unchanged.
 */
package app.util;

public class StringUtils {
    public StringUtils() {
    }

    public static String orEmpty(String name) {
        return name == null ? "" : name;
    }
}
