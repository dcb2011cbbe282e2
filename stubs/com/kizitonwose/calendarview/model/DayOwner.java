/*
 * Stand-in for kizitonwose CalendarView 1.x (not served by Maven Central): which month a day cell
 * of a month grid belongs to.
 */
package com.kizitonwose.calendarview.model;

public enum DayOwner {
    PREVIOUS_MONTH, THIS_MONTH, NEXT_MONTH
}
