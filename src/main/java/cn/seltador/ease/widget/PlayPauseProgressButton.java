/*
 * A FrameLayout that keeps its child PlayPauseButton in step with the music service by calling
 * refresh every 500 ms. Two flags, enabled and loading, feed updateState: polling runs only while
 * the view is enabled and not loading, and it is cancelled otherwise. The view starts disabled,
 * and show() enables it, which starts polling through the setEnabled override. The child must have
 * been found in onFinishInflate before any refresh.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import cn.seltador.ease.R;

import app.util.MusicServiceUtils2;

public class PlayPauseProgressButton extends FrameLayout {
	public PlayPauseButton playPauseButton;
	public boolean loading;
	public Runnable tickRunnable;
 
	public PlayPauseProgressButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A view starts out enabled, so this call passes the override's equality check and runs
		// updateState, which only cancels; no tick runnable exists yet.
		setEnabled(false);		
		loading = false;
	}

	public void show() {
		setEnabled(true);
		setVisibility(View.VISIBLE);
	}

	public final void updateState() {
		// Example: calling show() while loading is true leaves polling off until stopLoading runs.
		boolean isTicking = isEnabled() && !loading;
		if (isTicking) {
			// Refreshing at once means the icon is current without waiting 500 ms for the first
			// tick.
			refresh();
			startTicking();
		} else {
			cancelTicking();
		}
	}

	public void startLoading() {
		if (!loading) {
			loading = true;
			updateState();
		}
	}

	public final void startTicking(){
		// The runnable is created once and then reused, so that removeCallbacks can find the same
		// instance.
		if(tickRunnable == null){
			tickRunnable = new Runnable() {
				@Override
				public void run() {
					refresh();
					// The runnable reposts itself, which forms the 500 ms loop until cancelTicking
					// removes it.
					postDelayed(tickRunnable, 500);
				}
			};
		}
		// Removing the pending post first keeps repeated startTicking calls from stacking several
		// loops.
		removeCallbacks(tickRunnable);
		postDelayed(tickRunnable, 500);
	}

	public final void cancelTicking(){
		if(tickRunnable != null) {
			removeCallbacks(tickRunnable);
		}
	}

	public void stopLoading() {
		// Like startLoading, this calls updateState only on a real change of the flag.
		if (loading) {
			loading = false;
			updateState();
		}
	}

	/**
	 * This runs on each tick and from updateState. Subclasses override it and call super first, so
	 * the icon is updated before they change their own views.
	 */
	public void refresh() {  
		long duration = MusicServiceUtils2.getDuration();

		if (duration > 0) {
			MusicServiceUtils2.getPlaybackPosition();
		} 

		playPauseButton.updateIcon()
		;
	}

	public PlayPauseButton getPlayPauseButton() {
		return playPauseButton;
	}

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();
		// The child with this id must be a PlayPauseButton, or the cast throws ClassCastException.
		playPauseButton = (PlayPauseButton) findViewById(R.id.playPauseButton);
	}


	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}


	@Override
	public void setEnabled(boolean enabled) {
		// The early return stops repeated calls with the same value from restarting the poll or
		// refreshing again.
		if (enabled == isEnabled()) {
			return;
		}
		super.setEnabled(enabled);
		updateState();
	}

}
