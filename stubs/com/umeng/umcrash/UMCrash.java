package com.umeng.umcrash;

import android.util.Log;

/** Stand-in for Umeng's crash reporting: a custom log is written to the local log only. */
public final class UMCrash {

    private UMCrash() {
    }

    public static void generateCustomLog(Throwable e, String type) {
        Log.w("UMCrash", type, e);
    }
}
