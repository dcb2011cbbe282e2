/*
 * A SeekBar that acts as ExoPlayer's TimeBar, mapping progress, read as a percentage (the SeekBar
 * default max is 100), to and from a position in duration units. The player's position and
 * buffered calls set primary and secondary progress. User drags are converted back and reported to
 * scrub listeners as start, move and stop. The scrubbing flag keeps playback updates from moving
 * the thumb during a drag.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import com.google.android.exoplayer2.ui.TimeBar;

import java.util.concurrent.CopyOnWriteArraySet;

public class MyTimeBar extends SeekBar implements TimeBar {
    public SeekBar.OnSeekBarChangeListener progressListener;
    /**
     * Iteration works on a snapshot, so listeners may be added or removed while events are
     * dispatched; adding one twice keeps a single entry.
     */
    public CopyOnWriteArraySet<OnScrubListener> listeners = new CopyOnWriteArraySet<>();
    public boolean scrubbing;
    public long duration;
    public long scrubPosition;

    public MyTimeBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyTimeBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public MyTimeBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.progressListener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    for (OnScrubListener l : listeners) {
                        // Only user drags are reported. Example: progress 25 with duration 200000
                        // reports 50000.
                        l.onScrubMove(MyTimeBar.this, (long) (progress / 100f * duration));
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                scrubPosition = (long) (seekBar.getProgress() / 100f * duration);
                scrubbing = true;
                for (OnScrubListener l : listeners) {
                    l.onScrubStart(MyTimeBar.this, (long) (seekBar.getProgress() / 100f * duration));
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                scrubbing = false;
                for (OnScrubListener l : listeners) {
                    l.onScrubStop(MyTimeBar.this, (long) (seekBar.getProgress() / 100f * duration), false);
                }
            }
        };
        setOnSeekBarChangeListener(this.progressListener);
        setSplitTrack(false);
    }

    @Override
    public void setAdGroupTimesMs(long[] adGroupTimesMs, boolean[] playedAdGroups, int adGroupCount) {

    }

    @Override
    public void addListener(OnScrubListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(OnScrubListener listener) {
        listeners.remove(listener);
    }

    public void setKeyTimeIncrement(long dul) {

    }

    public void setKeyCountIncrement(int incrementCount) {

    }

    @Override
    public void setPosition(long dul) {
        if (duration <= 0) return;
        if (!scrubbing) {
            // Example: 30000 into 120000 gives progress 25. The duration check above keeps this
            // from dividing by zero before setDuration has run.
            setProgress((int) (dul * 100f / duration));
        }
    }

    @Override
    public void setBufferedPosition(long dul) {
        if (duration <= 0) return;
        setSecondaryProgress((int) (dul * 100f / duration));
    }

    @Override
    public void setDuration(long dul) {
        // No redraw happens here; the new duration takes effect on the next position or buffered
        // update.
        this.duration = dul;
    }

    @Override
    public long getPreferredUpdateDelay() {
        // Asks the player to push position updates every 100 ms.
        return 100L;
    }
}
