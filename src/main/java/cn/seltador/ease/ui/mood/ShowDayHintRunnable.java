/*
 * Runs as the end action of today's mood popup: it makes the cell's mood icon visible again and
 * shows the note indicator only when the applied note is non-empty.
 */
package cn.seltador.ease.ui.mood;

import android.text.TextUtils;
import android.view.View;

public class ShowDayHintRunnable implements Runnable {
    public ShowDayHintRunnable(ApplyMoodRunnable applier) {
        this.applier = applier;
    }

    public final ApplyMoodRunnable applier;

    @Override
    public void run() {
        applier.loader.holder.moodIcon.setVisibility(View.VISIBLE);
        applier.loader.holder.noteIndicator.setVisibility(TextUtils.isEmpty(applier.note) ? View.INVISIBLE : View.VISIBLE);
    }
}
