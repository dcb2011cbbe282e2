package app.ui.content;

import app.state.PlayedManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

// background task that calculates album progress from play history and displays it
public class AlbumProgressLoader extends ContentListAdapter.ContentTask {
    public final ContentListAdapter.ContentViewHolder holder;

    public AlbumProgressLoader(ContentListAdapter.ContentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // fetch play count for this album
        Long count = PlayedManager.getInstance().getPlayedCount(content.albumContent.id);
        if (count != null) {
            // calculate progress
            int max = content.albumContent.getMaxProgress(count.intValue());
            if (max > 0) {
                // post progress to ui
                AndroidSchedulers.mainThread().scheduleDirect(new ProgressPoster(this, max));
            }
        }
    }
}
