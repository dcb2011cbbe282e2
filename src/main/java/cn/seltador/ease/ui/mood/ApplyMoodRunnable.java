/*
 * Runs on the main thread with one day's loaded icon resource and note, and updates that day's
 * cell: icon, note indicator and the holder's mood type. Today's cell may get a real mood while
 * the activity was started with the animation extra. In that case the icon appears through a popup
 * instead, and ShowDayHintRunnable reveals the cell when the popup's animation ends.
 */
package cn.seltador.ease.ui.mood;

import cn.seltador.ease.R;
import android.text.TextUtils;
import android.view.View;

import java.time.LocalDate;

public class ApplyMoodRunnable implements Runnable {
    public final LoadMoodRunnable loader;
    public final int iconRes;
    public final String note;

    public ApplyMoodRunnable(LoadMoodRunnable loader, int iconRes, String note) {
        this.loader = loader;
        this.iconRes = iconRes;
        this.note = note;
    }

    @Override
    public void run() {
        if (loader.tag == loader.dayItem) {

            // Both views are hidden first so a recycled cell keeps no icon from an earlier day; an
            // icon resource of zero or less leaves them hidden.
            loader.holder.noteIndicator.setVisibility(View.INVISIBLE);
            loader.holder.moodIcon.setVisibility(View.INVISIBLE);

            loader.holder.moodType = iconRes;

            if (iconRes > 0) {
                loader.holder.moodIcon.setVisibility(View.VISIBLE);
                loader.holder.noteIndicator.setVisibility(TextUtils.isEmpty(note) ? View.INVISIBLE : View.VISIBLE);
                loader.holder.moodIcon.setImageResource(iconRes);

                // today's new mood is shown once with a popup animation
                if (iconRes != R.mipmap.ic_mood_check_in
                        && loader.binder.activity.playEnterAnimation
                        && loader.dayItem.getDate().isEqual(LocalDate.now())) {

                    loader.holder.moodIcon.setVisibility(View.INVISIBLE);
                    loader.holder.noteIndicator.setVisibility(View.INVISIBLE);
                    loader.binder.activity.showAnimatedTip(
                            loader.holder.dayContainer,
                            loader.holder.moodIcon,
                            iconRes,
                            new ShowDayHintRunnable(this)
                    );

                    // Cleared so that only the first matching bind after a start with the extra
                    // plays the popup.
                    loader.binder.activity.playEnterAnimation = false;
                }
            }
        }
    }
}
