/*
 * A progress container that swaps between a loading view and its inner play/pause button. Each
 * refresh first runs the base refresh, which updates the button icon, and then sets the two
 * children to opposite visibilities. Both children are looked up in onFinishInflate, so refresh
 * must not run before inflation has finished.
 */
package cn.seltador.ease.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import cn.seltador.ease.R;

import app.util.MusicServiceUtils2;

public class PlayPauseLoadingButton extends PlayPauseProgressButton {
	public PlayPauseButton playPauseButton2;

	public View loadingView;

	public PlayPauseLoadingButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void refresh() {
		super.refresh();
		boolean isLoading = false;
		
		// When any of these three checks holds, only the loading view shows; otherwise only the
		// button shows.
		if (MusicServiceUtils2.isLooping() ||
			MusicServiceUtils2.isPaused() ||
			MusicServiceUtils2.isAutoPlayPending()) {
			isLoading = true;
		} else {
			isLoading = false;
		}


		loadingView.setVisibility(isLoading ? View.VISIBLE : View.GONE);
		playPauseButton2.setVisibility(isLoading ? View.GONE : View.VISIBLE);
	}


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // The base class looks up the same id, so this field and the inherited playPauseButton
        // point to the same child view.
        playPauseButton2 = findViewById(R.id.playPauseButton);
        loadingView = findViewById(R.id.loadingView);
    }

}
