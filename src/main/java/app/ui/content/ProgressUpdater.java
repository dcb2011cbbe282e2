/*
 * Runs on the UI thread and sets the progress only if the holder still shows the item the loader
 * computed it for, so recycled rows keep their own value.
 */
package app.ui.content;

import android.view.View;

public class ProgressUpdater implements Runnable {
    public final int progress;
    public final ContentProgressLoader loader;
    public ProgressUpdater(ContentProgressLoader loader, int progress){
        this.loader = loader;
        this.progress = progress;
    }
    @Override
    public void run(){
        if(loader.content == loader.holder.content){
            loader.holder.progressBar.setVisibility(View.VISIBLE);
            loader.holder.progressBar.setProgress(progress);
        }
    }
}
