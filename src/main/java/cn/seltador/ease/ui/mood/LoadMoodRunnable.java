/*
 * Fetches the icon resource and note for one cell's date from the activity's view model on a pool
 * thread. It then posts an ApplyMoodRunnable carrying both to the main thread, so the views are
 * only touched there.
 */
package cn.seltador.ease.ui.mood;

import com.kizitonwose.calendarview.model.CalendarDay;

import io.reactivex.android.schedulers.AndroidSchedulers;

public class LoadMoodRunnable extends MoodActivity.TaggedRunnable {

    public final DayBinder binder;
    public final CalendarDay dayItem;
    public final MoodActivity.DayViewHolder holder;

    public LoadMoodRunnable(DayBinder binder, CalendarDay dayItem, MoodActivity.DayViewHolder holder) {
        this.binder = binder;
        this.dayItem = dayItem;
        this.holder = holder;
    }

    @Override
    public void run() {
        final int iconRes = binder.activity.moodViewModel.getMoodIconRes(dayItem.getDate());
        final String note = binder.activity.moodViewModel.getMoodContent(dayItem.getDate());

        // views are updated back on the main thread
        AndroidSchedulers.mainThread().scheduleDirect(new ApplyMoodRunnable(this, iconRes, note));
    }
}
