/*
 * Stand-in for kizitonwose CalendarView 1.x (not served by Maven Central): creates the holder of a
 * day cell once, then binds it to each day it shows.
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

import com.kizitonwose.calendarview.model.CalendarDay;

public interface DayBinder<T extends ViewContainer> {
    T create(View view);

    void bind(T container, CalendarDay day);
}
