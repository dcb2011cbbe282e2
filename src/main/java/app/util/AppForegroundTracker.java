/*
 * Tracks whether any activity of the application is visible by counting started minus stopped
 * activities in a lifecycle callback that register installs. When the count goes from 0 to 1,
 * backgroundState becomes 0 and onForeground is called. When it returns to 0, backgroundState
 * becomes 1 and onBackground is called. mainActivityHidden separately records 0 or 1 for whether
 * MainActivity is started. The foreground flag is independent and changes only through
 * setForeground.
 */
package app.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import cn.seltador.ease.MainActivity;

public class AppForegroundTracker {


    public static int getMainActivityHidden() {
        return mainActivityHidden;
    }

    public static int mainActivityHidden;

    public static int getBackgroundState() {
        return backgroundState;
    }

    /**
     * Starts at 1, meaning background, until the first activity starts.
     */
    public static int backgroundState = 1;
    public static boolean isForeground() {
        return foreground;
    }

    public static void setForeground(boolean foreground) {
        AppForegroundTracker.foreground = foreground;
    }

    public static volatile boolean foreground = false;
    public static void register(Application application, ForegroundListener listener){
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            // Private to this callback instance, so each register call keeps its own count and
            // notifies its own listener.
            private int startedCount = 0;

            @Override
            public void onActivityStarted(Activity activity) {
                // The post-increment compares the old count, so only the first started activity
                // fires onForeground. Switching between activities keeps the count above zero
                // because the next activity starts before the previous one stops.
                if (startedCount++ == 0) {
                    backgroundState = 0;
                    listener.onForeground();
                }

                if(activity instanceof MainActivity) {
                    mainActivityHidden = 0;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--startedCount == 0) {
                    backgroundState = 1;
                    listener.onBackground();
                }
                if(activity instanceof MainActivity) {
                    mainActivityHidden = 1;
                }
            }
        });
    }

    public interface ForegroundListener {
        void onForeground();
        void onBackground();
    }
    public static class ActivityLifecycleAdapter implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) { }

        @Override
        public void onActivityStarted(Activity activity) { }

        @Override
        public void onActivityResumed(Activity activity) { }

        @Override
        public void onActivityPaused(Activity activity) { }

        @Override
        public void onActivityStopped(Activity activity) { }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }

        @Override
        public void onActivityDestroyed(Activity activity) { }
    }
}
