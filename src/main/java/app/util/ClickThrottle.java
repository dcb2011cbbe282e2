/*
 * Rejects calls within 250 ms of the last accepted call, using one static timestamp shared by all
 * callers.
 */
package app.util;

import android.os.SystemClock;

public class ClickThrottle {

    public static long lastClickTime;

    public  static boolean isThrottled() {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime < 250) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
