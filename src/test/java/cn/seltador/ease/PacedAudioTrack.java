package cn.seltador.ease;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowSystem;

import java.nio.ByteBuffer;

/**
 * The test host's audio output: where Robolectric's AudioTrack takes every write at once and
 * reports it played, this one plays at the pace of the (shadow) clock and takes no more than its
 * buffer holds, as a device's does, so that a test moves playback on by moving the clock.
 */
@Implements(AudioTrack.class)
public class PacedAudioTrack extends ShadowAudioTrack {
    @RealObject
    AudioTrack track;
    /** Frames written, frames played before the current run, and when the run began (-1: paused). */
    long written;
    long played;
    long startedAt = -1;

    long head() {
        long frames = played;
        if (startedAt >= 0) {
            frames += (SystemClock.uptimeMillis() - startedAt) * track.getSampleRate() / 1000;
        }
        return Math.min(frames, written);
    }

    int frameSize() {
        int encoding = track.getAudioFormat();
        int bytes = encoding == AudioFormat.ENCODING_PCM_8BIT ? 1 : encoding == AudioFormat.ENCODING_PCM_FLOAT ? 4 : 2;
        return track.getChannelCount() * bytes;
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Implementation
    protected void native_start() {
        if (startedAt < 0) {
            startedAt = SystemClock.uptimeMillis();
        }
    }

    /** Where the head is, and when (on the clock ExoPlayer's audio classes read). */
    @Implementation
    protected int native_get_timestamp(long[] timestamp) {
        timestamp[0] = head();
        timestamp[1] = ShadowSystem.nanoTime();
        return AudioTrack.SUCCESS;
    }

    @Implementation
    protected void native_pause() {
        played = head();
        startedAt = -1;
    }

    @Implementation
    protected void native_stop() {
        native_pause();
    }

    @Implementation(minSdk = Build.VERSION_CODES.Q)
    @Override
    protected int native_write_native_bytes(ByteBuffer buffer, int position, int size, int format, boolean blocking) {
        // An underrun: the run starts again from what was written.
        if (startedAt >= 0 && head() >= written) {
            played = written;
            startedAt = SystemClock.uptimeMillis();
        }
        long room = Math.max(0, track.getBufferSizeInFrames() - (written - head()));
        int bytes = (int) Math.min(size, room * frameSize());
        bytes -= bytes % frameSize();
        if (bytes <= 0) {
            return 0;
        }
        int taken = super.native_write_native_bytes(buffer, position, bytes, format, blocking);
        written += taken / frameSize();
        return taken;
    }
}
