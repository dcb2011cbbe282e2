/*
 * Holds process-wide fullscreen and dimming flags as LiveData, plus alpha and column values
 * derived from them. Callers switch fullscreen through setFullscreen, which copies the flag into
 * the visible LiveData from any thread. The alpha getters combine that flag with the playback
 * state and the loudness rules in RestrictManager.
 */
package app.state;

import android.os.Looper;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.util.MusicServiceUtils2;

public class FullscreenState {
    public static volatile FullscreenState instance;
    public MutableLiveData<Boolean> visible = new MutableLiveData<>();
    public MutableLiveData<Boolean> dimmed = new MutableLiveData<>();
    public boolean fullscreen;

    public static FullscreenState getInstance() {
        if (instance == null) {
            instance = new FullscreenState();
        }
        return instance;
    }

    public FullscreenState() {
        visible.setValue(true);
        dimmed.setValue(false);
    }

    public float getVisibleAlpha() {
        // Content fades only during fullscreen playback. Otherwise it stays fully opaque at 1.
        return isFullscreen() && MusicServiceUtils2.isPlaying() ? getFullscreenAlpha() : 1;
    }

    public MutableLiveData<Boolean> getDimmedState() {
        return dimmed;
    }

    public float getDimmedAlpha() {
        // Dimmed elements sit at 0.2 unless fullscreen playback is running. In that case they take
        // the same alpha as visible ones.
        return isFullscreen() && MusicServiceUtils2.isPlaying() ? getFullscreenAlpha() : 0.2f;
    }

    public LiveData<Boolean> getVisibleState() {
        return visible;
    }

    public int getColumnCount() {
        // Three columns in fullscreen, two otherwise.
        return this.isFullscreen() ? 3 : 2;
    }

    public final float getFullscreenAlpha() {
        // Returns 1 when loudness is on and either volume fit or bgm fit is on. It returns 0.5 for
        // loudness with duck volume, 0.8 for loudness alone, and 0.95 with loudness off. The fit
        // checks win over duck volume.
        if (RestrictManager.getInstance().isLoudness()) {
            if (RestrictManager.getInstance().isVolumeFit()
                    || RestrictManager.getInstance().isBgmFit()) {
                return 1f;
            }
            if (RestrictManager.getInstance().isDuckVolume()) {
                return 0.5f;
            }
            return 0.8f;
        }
        return 0.95f;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    public void setFullscreen(boolean fullscreen) {
        this.fullscreen = fullscreen;
        // LiveData.setValue may only run on the main thread, so other threads go through
        // postValue, which delivers later on the main thread. The plain field is updated at once
        // either way.
        boolean isMainThread = Looper.getMainLooper().getThread() == Thread.currentThread();
        if (isMainThread) {
            visible.setValue(fullscreen);
        } else {
            visible.postValue(fullscreen);
        }
    }
}
