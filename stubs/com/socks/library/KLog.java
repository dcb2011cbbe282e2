/*
 * Every call ends in log(), which prints the message bare and several objects as one bracketed
 * list; KLog itself prefixes the caller's file and line and lists each parameter separately.
 */
package com.socks.library;

import android.util.Log;

import java.util.Arrays;

/**
 * Stand-in for KLog (com.socks.library), the logger the app was built with; no registry serves it.
 * It keeps the static members the app calls and writes through android.util.Log.
 */
public final class KLog {

    private static final String TAG = "KLog";
    private static boolean enabled = true;

    private KLog() {
    }

    public static void init(boolean isShowLog) {
        enabled = isShowLog;
    }

    public static void v(Object msg) {
        log(Log.VERBOSE, TAG, msg);
    }

    public static void v(String tag, Object... objects) {
        log(Log.VERBOSE, tag, objects);
    }

    public static void d() {
        log(Log.DEBUG, TAG, "execute");
    }

    public static void d(Object msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void d(String tag, Object... objects) {
        log(Log.DEBUG, tag, objects);
    }

    public static void debug(Object msg) {
        log(Log.DEBUG, TAG, msg);
    }

    public static void debug(String tag, Object... objects) {
        log(Log.DEBUG, tag, objects);
    }

    public static void i(Object msg) {
        log(Log.INFO, TAG, msg);
    }

    public static void i(String tag, Object... objects) {
        log(Log.INFO, tag, objects);
    }

    public static void w(Object msg) {
        log(Log.WARN, TAG, msg);
    }

    public static void e(Object msg) {
        log(Log.ERROR, TAG, msg);
    }

    public static void e(String tag, Object... objects) {
        log(Log.ERROR, tag, objects);
    }

    public static void json(String json) {
        log(Log.DEBUG, TAG, json);
    }

    public static void trace() {
        log(Log.DEBUG, TAG, Log.getStackTraceString(new Throwable("trace")));
    }

    private static void log(int priority, String tag, Object... objects) {
        if (enabled) {
            String msg = objects.length == 1 ? String.valueOf(objects[0]) : Arrays.toString(objects);
            Log.println(priority, tag == null ? TAG : tag, msg);
        }
    }
}
