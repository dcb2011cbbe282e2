/*
 * Binds each calendar cell in two steps. The day number and month visibility are set at once. A
 * LoadMoodRunnable is then handed to the shared thread pool, and it later applies the mood on the
 * main thread.
 */
package cn.seltador.ease.ui.mood;

import android.view.View;

import androidx.annotation.NonNull;

import app.util.ThreadPoolManager;

import com.kizitonwose.calendarview.model.CalendarDay;
import com.kizitonwose.calendarview.model.DayOwner;

public class DayBinder implements com.kizitonwose.calendarview.ui.DayBinder<MoodActivity.DayViewHolder> {

    public final MoodActivity activity;

    public DayBinder(MoodActivity activity) {
        this.activity = activity;
    }

    @Override
    public void bind(@NonNull MoodActivity.DayViewHolder holder, CalendarDay day) {
        holder.day = day;
        // Days that pad the grid from the previous or next month stay laid out but invisible.
        holder.dayContainer.setVisibility(day.getOwner() == DayOwner.THIS_MONTH ? View.VISIBLE : View.INVISIBLE);
        // Two-digit day number, e.g. the 5th shows as 05.
        holder.dayText.setText(String.format("%02d", day.getDate().getDayOfMonth()));
        holder.moodIcon.setVisibility(View.INVISIBLE);

        // the mood for the day is looked up off the main thread
        MoodActivity.TaggedRunnable tr = new LoadMoodRunnable(this, day, holder);
        tr.setTag(day);
        ThreadPoolManager.getInstance().execute(tr);
    }

    @Override
    public MoodActivity.DayViewHolder create(@NonNull View view) {
        return new MoodActivity.DayViewHolder(view);
    }

}
