/*
 * Applies an album progress percentage through the post from AlbumProgressTask, but only while the
 * holder still shows the ContentBean the task was created for, compared by reference.
 */
package app.ui.content;

import android.view.View;

public class ProgressUpdateRunnable implements Runnable {

    public final AlbumProgressTask task;
    public final int progress;

    public ProgressUpdateRunnable(AlbumProgressTask task, int percent) {
        this.task = task;
        this.progress = percent;
    }

    @Override
    public void run() {
        if (task.content == task.holder.content2) { // 防止ViewHolder复用
            task.holder.progressBar.setVisibility(View.VISIBLE);
            task.holder.progressBar.setProgress(progress);
        }
    }
}
