/*
 * Watches the music stream volume and audio device changes and notifies a VolumeListener. Both
 * paths read STREAM_MUSIC, compare it with lastVolume, and call onVolumeChanged only when it
 * differs. Device additions and removals also call onDeviceChanged after that check. The
 * constructor registers only the device callback, and unregisterCallback removes only that
 * callback.
 */
package app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import com.socks.library.KLog;

public class VolumeObserver2 extends ContentObserver {
    public VolumeListener listener;
    public final AudioManager audioManager;
    /**
     * Created in the field initializer, so it exists before the constructor registers it.
     */
    public AudioDeviceCallback deviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            super.onAudioDevicesAdded(addedDevices);
            syncVolume();
            if (listener != null) {
                listener.onDeviceChanged();
            }
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            super.onAudioDevicesRemoved(removedDevices);
            syncVolume();
            if (listener != null) {
                listener.onDeviceChanged();
            }
        }
    };
    /**
     * Starts at 0, so the constructor's sync reports a change whenever the current volume is
     * non-zero.
     */
    public int lastVolume;

    public VolumeObserver2(Context context, Handler handler, VolumeListener listener) {
        super(handler);
        // The listener is set before syncVolume so that the first report reaches it.
        this.listener = listener;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.registerAudioDeviceCallback(deviceCallback, handler);
        syncVolume();
    }

    @Override
    public boolean deliverSelfNotifications() {
        // With false, changes this observer causes itself are not delivered to it.
        return false;
    }

    public void unregisterCallback() {
        audioManager.unregisterAudioDeviceCallback(deviceCallback);
    }

    //同步音量信息的方法
    public void syncVolume() {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (lastVolume != currentVolume) {
            lastVolume = currentVolume;
            if (listener != null) {
                listener.onVolumeChanged();
            }
        }
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        // The same check as syncVolume, plus a log of the old and new values and the notifying
        // URI.
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (lastVolume != currentVolume) {
            KLog.d("Volume now "+ currentVolume +" uri: " + uri + " old: " + lastVolume + " new: " + currentVolume + " self: " + selfChange);

            lastVolume = currentVolume;
            if (listener != null) {
                listener.onVolumeChanged();
            }
        }
    }


    public interface VolumeListener {
        void onVolumeChanged();

        void onDeviceChanged();
    }
}
