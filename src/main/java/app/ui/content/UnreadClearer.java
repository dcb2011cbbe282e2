package app.ui.content;

import android.view.View;

public class UnreadClearer implements Runnable {
    public final PlayTraceTask playTraceTask;

    public UnreadClearer(PlayTraceTask playTraceTask) {
        this.playTraceTask = playTraceTask;
    }

    @Override
    public void run() {
        // hide unread dot when content has been played
        if (playTraceTask.content == playTraceTask.bean) {
            playTraceTask.holder.unreadDot.setVisibility(View.INVISIBLE);
        }
    }
}
