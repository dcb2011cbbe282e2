/*
 * A previous/next button whose image and tap action depend on its view id; ids other than the two
 * handled get no image and no action. A long press starts a repeat loop that calls RepeatListener
 * every 400 ms while the button stays pressed, passing the time since the press began and a count
 * rising from 0. Releasing, cancelling or a key-up then sends one final callback with count -1.
 * pressStartTime is the state shared between the long-press start and the ending handlers.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

import cn.seltador.ease.R;

import androidx.core.content.res.ResourcesCompat;

import app.util.MusicServiceUtils2;

public class RepeatingImageButton extends AppCompatImageButton implements View.OnClickListener {
    /**
     * A value of 0 means no repeat sequence is running; the ending handlers use it to send only
     * one final callback.
     */
    public long pressStartTime;
    public int repeatCount;
    public RepeatListener repeatListener;
    public RepeatingImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_player_play_selector, null));
        setFocusable(true);
        setLongClickable(true);
        setOnClickListener(this);
        // The id is already known here because the View constructor reads it from the XML
        // attributes.
        updateImage();
    }

    /**
     * performLongClick posts this to run at once; after that it reposts itself every 400 ms for as
     * long as isPressed() stays true.
     */
    public final Runnable repeatRunnable = new Runnable() {
        @Override public void run() {
            fireRepeat(false);
            if (isPressed()) {
                postDelayed(this, 400);
            }
        }
    };

    public void fireRepeat(boolean cancelled) {
        long now = SystemClock.elapsedRealtime();
        if (repeatListener != null) {
            // The post-increment reports 0 on the first tick, then 1, 2 and so on, while a cancel
            // reports -1 and leaves the counter alone. Example: a press at time t gives 0 at about
            // t, then 1 at about t+400, and a release at t+900 gives -1 with a duration of about
            // 900.
            repeatListener.onRepeat(this, now - pressStartTime, cancelled ? -1 : repeatCount++);
        }
    }

    public void updateImage() {
        switch(this.getId()){
            case R.id.btn_play_previous:
                setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_player_previous, null));
                break;
            case R.id.btn_play_next:
                setImageDrawable(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_player_next, null));
                break;
        }
    }

    @Override public void onClick(View view) {
        switch(view.getId()){
            case R.id.btn_play_previous:
                MusicServiceUtils2.sendPrevious(getContext(),false);
                break;
            case R.id.btn_play_next:
                MusicServiceUtils2.sendNext(getContext());
                break;
        }
    }

    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // super still runs for press handling, but these keys are always reported as
                // consumed.
                super.onKeyDown(keyCode, event);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                // The pending tick is removed first, so no tick can arrive after the -1 callback.
                removeCallbacks(repeatRunnable);
                // After a plain tap, pressStartTime is still 0, so no final callback is sent.
                if (pressStartTime != 0) {
                    fireRepeat(true);
                    pressStartTime = 0;
                }
                break;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(repeatRunnable);
                if (pressStartTime != 0) {
                    fireRepeat(true);
                    pressStartTime = 0;
                }
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * super is not called, so no OnLongClickListener runs. Returning true marks the long click as
     * handled, and the loop then starts.
     */
    @Override public boolean performLongClick() {
        pressStartTime = SystemClock.elapsedRealtime();
        repeatCount = 0;
        post(repeatRunnable);
        return true;
    }

    public void setRepeatListener(RepeatListener listener) {
        repeatListener = listener;
    }

    /**
     * The listener receives the view, the milliseconds since the long press began, and the tick
     * count, or -1 when the press ends.
     */
    public interface RepeatListener {

        void onRepeat(View view, long duration, int repeatCount);
    }
}
