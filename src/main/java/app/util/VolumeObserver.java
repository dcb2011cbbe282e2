/*
 * Watches for content changes and calls a VolumeListener only when the music stream volume
 * actually differs from the last value seen. Adding or removing an audio device silently updates
 * the stored baseline, so a volume change caused by switching devices does not reach the listener.
 * onChange is delivered only once this observer is registered with a ContentResolver, which this
 * class does not do. unregister removes only the device callback.
 */
package app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;

import lib.log.core.Logger;

/**
 * Listens to android volume settings changes
 */
public class VolumeObserver extends ContentObserver {
    public final AudioManager audioManager;
    public int lastVolume;
    public VolumeListener listener;
    public AudioDeviceCallback audioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            super.onAudioDevicesAdded(addedDevices);
            refreshVolume();
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            super.onAudioDevicesRemoved(removedDevices);
            refreshVolume();
        }
    };
    public VolumeObserver(Context context, Handler handler, VolumeListener listener) {
        super(handler);
        this.listener = listener;

        this.audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

        // Device callbacks run on the same handler as content change notifications. The baseline
        // is read only after audioManager has been assigned.
        audioManager.registerAudioDeviceCallback(audioDeviceCallback, handler);
        refreshVolume();
    }

    public void unregister() {
        audioManager.unregisterAudioDeviceCallback(audioDeviceCallback);
    }
    public interface VolumeListener {
        void onVolumeChanged();
    }

    public void refreshVolume() {
        lastVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (currentVolume != lastVolume) {
            Logger.debug("Volume now " + currentVolume + " uri: " + uri + " old: " + lastVolume + " new: " + currentVolume + " self: " + selfChange);
            lastVolume = currentVolume;
            if (listener != null) {
                listener.onVolumeChanged();
            }
        }
    }

    @Override
    public boolean deliverSelfNotifications() {
        // Changes made through this observer itself are not delivered to onChange.
        return false;
    }
}
