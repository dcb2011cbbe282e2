/*
 * Looks up an album's played count, turns it into a percentage through getMaxProgress, and posts
 * that percentage to the holder's progress bar with a ProgressUpdateRunnable. The content field
 * must be set with setContent before run.
 */
package app.ui.content;

import app.state.PlayedManager;

import com.socks.library.KLog;

public class AlbumProgressTask extends ContentListAdapter.ContentTask {

    public final ContentAdapter2.ContentHolder holder;

    public AlbumProgressTask(ContentAdapter2 adapter, ContentAdapter2.ContentHolder ah) {
        this.holder = ah;
    }

    @Override
    public void run() {
        Long progressCount = PlayedManager.getInstance().getPlayedCount(content.albumContent.id);
        KLog.v(content.albumContent.title + " progress-count: " + progressCount);
        if (progressCount == null) return;
        int percent = content.albumContent.getMaxProgress(progressCount.intValue());
        KLog.v(content.albumContent.title + " progress-percent: " + percent);
        // A zero or negative percent leaves the bar as onBindViewHolder set it.
        if (percent>0) {
            holder.progressBar.post(new ProgressUpdateRunnable(this, percent));
        }
    }
}
