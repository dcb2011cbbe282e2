/*
 * An image button that toggles playback through MusicServiceUtils2 when tapped and shows either a
 * play or a pause icon with a matching accessibility label. The icon is not cached: updateIcon
 * reads the service state again on every call, so whoever changes playback elsewhere must call it
 * to keep the button current. A tap logs the state, toggles, and then repaints.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import androidx.core.content.res.ResourcesCompat;

import app.util.MusicServiceUtils2;

public class PlayPauseButton extends AppCompatImageButton implements View.OnClickListener, View.OnLongClickListener {
    public int playIconRes;
    public int pauseIconRes;

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        pauseIconRes = R.mipmap.ic_radio_pause;
        playIconRes = R.mipmap.ic_radio_play;
        // The selector background is applied in the constructor, so it replaces any background set
        // in the layout XML.
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_player_play_selector, null));
        setOnClickListener(this);
        setOnLongClickListener(this);
    }

    /**
     * Only the resource ids are stored here; the visible image changes on the next updateIcon
     * call.
     */
    public void setIcons(int playIcon, int pauseIcon) {
        this.playIconRes = playIcon;
        this.pauseIconRes = pauseIcon;
    }

    public void updateIcon() {
        // Any one of the three states counts as active and shows the pause icon and label; the
        // play icon shows only when none of them holds.
        if (MusicServiceUtils2.isPlaying() || MusicServiceUtils2.isPaused() || MusicServiceUtils2.isAutoPlayPending()) {
            setContentDescription(getResources().getString(R.string.accessibility_pause));
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), pauseIconRes, null));
        } else {
            setContentDescription(getResources().getString(R.string.accessibility_play));
            setImageDrawable(ResourcesCompat.getDrawable(getResources(), playIconRes, null));
        }
    }

    @Override
    public void onClick(View view) {
        // The logged isPlaying value is read before the toggle, so it records the state the tap
        // acted on.
        SendLogWorker.sendLog("playPauseStatus", "action=click, isPlaying=" + MusicServiceUtils2.isPlaying());
        MusicServiceUtils2.togglePlayPause();
        updateIcon();
    }

    @Override
    public boolean onLongClick(View view) {
        // The long click is consumed only when a content description is set; with an empty one it
        // returns false and the event is not consumed here.
        return !TextUtils.isEmpty(view.getContentDescription());
    }
}
