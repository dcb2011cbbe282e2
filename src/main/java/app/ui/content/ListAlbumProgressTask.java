package app.ui.content;

import app.state.PlayedManager;

import io.reactivex.android.schedulers.AndroidSchedulers;

// background task that calculates and updates album progress from play history
public class ListAlbumProgressTask extends ContentListAdapter.ContentTask {
    public final ContentListAdapter.ContentViewHolder holder;

    public ListAlbumProgressTask(ContentListAdapter contentListAdapter, ContentListAdapter.ContentViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        // fetch play count for this album
        Long count = PlayedManager.getInstance().getPlayedCount(content.albumContent.id);
        if (count != null) {
            int max = content.albumContent.getMaxProgress(count.intValue());
            if (max > 0) {
                // post progress update so ui can display it
                AndroidSchedulers.mainThread().scheduleDirect(new AlbumProgressUpdater(this, max));
            }
        }
    }
}
