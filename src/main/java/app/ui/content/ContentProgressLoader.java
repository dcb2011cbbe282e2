/*
 * Runs on the thread pool for an album row: looks up the album's played count, turns it into
 * progress with getMaxProgress and posts a positive result to the progress bar's UI thread through
 * ProgressUpdater; a missing count or zero progress posts nothing.
 */
package app.ui.content;

import app.state.PlayedManager;

public class ContentProgressLoader extends ContentListAdapter.ContentTask {
    public final ContentAdapter6.ContentHolder holder;

    public ContentProgressLoader(ContentAdapter6 adapter, ContentAdapter6.ContentHolder holder) {
        this.holder = holder;
    }

    @Override
    public void run() {
        Long played = PlayedManager.getInstance().getPlayedCount(content.albumContent.id);
        if (played != null) {
            int progress = content.albumContent.getMaxProgress(played.intValue());
            if (progress > 0) {
                holder.progressBar.post(new ProgressUpdater(this, progress));
            }
        }
    }
}
