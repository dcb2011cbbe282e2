package app.util;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import java.util.ArrayList;

// Simple .srt subtitle engine
public abstract class SubtitleSyncer implements Handler.Callback {
    public final static String TAG = SubtitleSyncer.class.getSimpleName();
    /**
     * Must be sorted by startTime. currentIndex points at the first entry whose start is not yet
     * past.
     */
    public ArrayList<SubtitleEntry> subtitles;
    public Runnable syncRunnable;
    public MediaPlayer mediaPlayer;
    public int currentIndex;
    public HandlerThread syncThread;
    public Handler syncHandler;

    // A subtitle is active if its time falls in the range
    public static boolean isActive(SubtitleEntry subtitle, long time) {
        // Both ends are inclusive, so an entry is still shown at exactly endTime.
        return subtitle.startTime <= time && subtitle.endTime >= time;
    }

    /**
     * Sync messages (what 0) are handled on this dedicated thread, so the hook runs off the
     * caller's thread. The methods are synchronized because both threads touch the same state.
     */
    public SubtitleSyncer() {
        syncThread = new HandlerThread("SrtManager", Process.THREAD_PRIORITY_FOREGROUND);
        syncThread.start();

        syncHandler = new Handler(syncThread.getLooper(), this);
    }

    public synchronized void cancelSync() {
        syncHandler.removeMessages(0);
    }

    public synchronized void syncNow() {
        updateSubtitle();
    }

    public final synchronized void updateSubtitle() {
        if (subtitles == null) { // No subtitles loaded, don't do anything
            return;
        }

        long nextSync = -1;
        String text = null;
        long now;

        try {
            now = mediaPlayer.getCurrentPosition();
        } catch(IllegalStateException ex){ // prevent crash in case the media player has already been released
            Log.d(TAG,"illegal state - probably because media player has been stopped/released. failing silently");
            return;
        }

        // Advance index as long as the start time is in the past
        while (currentIndex < subtitles.size() && subtitles.get(currentIndex).startTime < now) {
            // The index only moves forward. A backward jump in position needs seek to rewind it.
            currentIndex++;
        }

        // If index > 0 and the entry just before the index is active, that's the active entry
        if (currentIndex > 0 && isActive(subtitles.get(currentIndex - 1), now)) {
            text = subtitles.get(currentIndex - 1).text;
            nextSync = subtitles.get(currentIndex - 1).endTime; // Disappears at the end
        }

        // Call the hook
        onSubtitleChanged(text);

        // If we didn't set the next sync time yet, it's what we're waiting for next
        if (currentIndex < subtitles.size() && nextSync == -1){
            nextSync = subtitles.get(currentIndex).startTime;
        }

        // If we have a nextSync, just do that later
        if (nextSync >= 0 && mediaPlayer.isPlaying()) {
            // Only one pending sync is kept at a time. While paused nothing is scheduled, so
            // syncNow or seek must be called after resuming.
            syncHandler.removeMessages(0);

            // The delay runs from the current position to the next boundary. For example, now 4200
            // and next start 5000 give 800 ms.
            syncHandler.sendEmptyMessageDelayed(0, nextSync - now);
        }
    }

    /**
     * Called on every update, with null when no entry is active, even if the text has not changed.
     */
    abstract public void onSubtitleChanged(String subtitle);

    public synchronized void release() {
        if(syncThread != null) {
            syncHandler.removeMessages(0);
            syncHandler.removeCallbacks(syncRunnable);
            syncHandler = null;
            syncThread.quit();
            syncThread = null;
        }
    }

    public synchronized void reset() {
        syncHandler.removeMessages(0);
        syncHandler.removeCallbacks(syncRunnable);
        subtitles = null;
        syncRunnable = null;
        mediaPlayer = null;
        currentIndex = 0;
        onSubtitleChanged(null);
    }

    public synchronized void seek(long ms) {
        syncHandler.removeMessages(0);
        // Rewinds to the last entry starting at or before ms, or to 0. updateSubtitle then
        // advances from there using the player's own position. Example: starts 0, 5000, 9000 with
        // ms 6000 give index 1.
        currentIndex = 0;
        if (subtitles == null) {
            return;
        }

        for (int i=0; i<subtitles.size(); ++i) {
            currentIndex = i;
            if(i+1 < subtitles.size() && subtitles.get(i+1).startTime > ms) {
                break;
            }
        }

        updateSubtitle();
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == 0) {
            updateSubtitle();
            return true;
        }
        return false;
    }
}
