package app.ui.content;

import android.view.View;

public class AlbumProgressUpdater implements Runnable {
    public final ListAlbumProgressTask task;
    public final int progress;

    public AlbumProgressUpdater(ListAlbumProgressTask task, int progress) {
        this.task = task;
        this.progress = progress;
    }

    @Override
    public void run() {
        if (task.content == task.holder.content) {
            // update progress bar to show play progress when task finishes
            task.holder.progressBar.setVisibility(View.VISIBLE);
            task.holder.progressBar.setProgress(progress);
        }
    }
}
