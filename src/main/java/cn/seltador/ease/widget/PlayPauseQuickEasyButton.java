/*
 * A play/pause button tied to one item id. It shows pause only when
 * MusicServiceUtils2.getEndPosition() equals that id and playback is in one of the active states.
 * The constructor replaces the icon ids and clears the background that the parent constructor set.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.seltador.ease.R;

import androidx.core.content.res.ResourcesCompat;

import app.util.MusicServiceUtils2;

import java.util.Objects;

public class PlayPauseQuickEasyButton extends PlayPauseButton{
    public Long quickEasyId;

    public PlayPauseQuickEasyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.pauseIconRes = R.mipmap.ic_quick_easy_pause;
        this.playIconRes = R.mipmap.ic_quick_easy_play;
        // A null background removes the selector that PlayPauseButton's constructor applied.
        setBackground(null);
    }

    @Override
    public void updateIcon() {
        // Objects.equals compares the Long values, not the references. A null id always gives the
        // play icon. Example: with id 5, a paused service reporting 5 gives pause, and one
        // reporting 6 gives play.
        if (quickEasyId != null && Objects.equals(MusicServiceUtils2.getEndPosition(), quickEasyId) && (
            MusicServiceUtils2.isPlaying() || MusicServiceUtils2.isPaused() || MusicServiceUtils2.isAutoPlayPending())) {
            setContentDescription(getResources().getString(R.string.accessibility_pause));
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseIconRes, null));
        } else {
            setContentDescription(getResources().getString(R.string.accessibility_play));
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), playIconRes, null));
        }
    }
    /**
     * The id is only stored here; the icon follows on the next updateIcon.
     */
    public void setQuickEasyId(Long quickEasyId) {
        this.quickEasyId = quickEasyId;
    }
}
