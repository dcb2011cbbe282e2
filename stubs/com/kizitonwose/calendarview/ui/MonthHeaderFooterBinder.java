/*
 * Stand-in for kizitonwose CalendarView 1.x (not served by Maven Central): creates the holder of a
 * month header or footer once, then binds it to each month it shows.
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

import com.kizitonwose.calendarview.model.CalendarMonth;

public interface MonthHeaderFooterBinder<T extends ViewContainer> {
    T create(View view);

    void bind(T container, CalendarMonth month);
}
