/*
 * Stand-in for kizitonwose CalendarView 1.x (not served by Maven Central): holds the views of one
 * day, header or footer cell.
 */
package com.kizitonwose.calendarview.ui;

import android.view.View;

public class ViewContainer {
    private final View view;

    public ViewContainer(View view) {
        this.view = view;
    }

    public final View getView() {
        return view;
    }
}
