/*
 * Maps two kinds of broadcast onto the playback service's start actions. The noisy-audio broadcast
 * pauses playback, and a media-button broadcast is translated by its key code. A matched command
 * starts MusicPlaybackService with that action string, and an ordered broadcast that produced a
 * command is consumed here.
 */
package cn.seltador.ease;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

/**
 * Turns headset and media keys into MusicPlaybackService actions. App enables it once the privacy
 * consent is given; unplugging headphones pauses playback.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String command = null;
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            command = MusicPlaybackService.ACTION_PAUSE;
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only the first key-down counts: key-up, auto-repeat and a missing event are dropped,
            // so one press sends one command.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() > 0) {
                return;
            }
            // Keys not listed here leave command null, so no service is started and the broadcast
            // passes on to other receivers.
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = MusicPlaybackService.ACTION_TOGGLE_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = MusicPlaybackService.ACTION_PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = MusicPlaybackService.ACTION_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = MusicPlaybackService.ACTION_NEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = MusicPlaybackService.ACTION_PREVIOUS;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = MusicPlaybackService.ACTION_STOP;
                    break;
                default:
                    break;
            }
        }
        if (command != null) {
            context.startService(new Intent(context, MusicPlaybackService.class).setAction(command));
            // Aborting stops lower-priority receivers from also handling the key; abortBroadcast
            // applies only to ordered broadcasts, hence the check.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }
}
