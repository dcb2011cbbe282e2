package app.ui.content;

import android.view.View;

public class ProgressPoster implements Runnable {
    public final AlbumProgressLoader loader;
    public final int progress;

    public ProgressPoster(AlbumProgressLoader adapter, int progress) {
        this.loader = adapter;
        this.progress = progress;
    }

    @Override
    public void run() {
        // update progress bar on ui
        if (loader.content == loader.holder.content) {
            loader.holder.progressBar.setVisibility(View.VISIBLE);
            loader.holder.progressBar.setProgress(progress);
        }
    }
}
