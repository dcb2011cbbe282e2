/*
 * Static helpers that turn their arguments into one message with join and write a single Log line
 * under TAG. The level names debug, logValues, info, infoMessage and errorMessage only forward to
 * d, log, i or error, so each level ends in one android.util.Log call.
 */
package lib.log.core;

import android.util.Log;

/**
 * The app's debug logger: each call joins its values with spaces and writes one line through
 * android.util.Log at the level its name gives.
 */
public final class Logger {

    public static final String TAG = "Ease";

    private Logger() {
    }

    public static String join(Object... values) {
        StringBuilder builder = new StringBuilder();
        for (Object value : values) {
            // The separator test looks at how much has been built, not at the index, so a leading
            // empty value adds no space: join("", "x") gives "x", while join("a", null) gives "a
            // null".
            if (builder.length() > 0) {
                builder.append(' ');
            }
            builder.append(value);
        }
        return builder.toString();
    }

    public static void log(Object... values) {
        Log.d(TAG, join(values));
    }

    public static void logValues(Object... values) {
        log(values);
    }

    public static void d(Object... values) {
        Log.d(TAG, join(values));
    }

    public static void debug(Object... values) {
        d(values);
    }

    public static void verbose(Object... values) {
        Log.v(TAG, join(values));
    }

    public static void i(Object... values) {
        Log.i(TAG, join(values));
    }

    public static void info(Object... values) {
        i(values);
    }

    public static void infoMessage(Object... values) {
        i(values);
    }

    public static void warn(Object... values) {
        Log.w(TAG, join(values));
    }

    public static void error(Object... values) {
        Log.e(TAG, join(values));
    }

    public static void errorMessage(Object... values) {
        error(values);
    }
}
