/*
 * Stand-in for kizitonwose CalendarView 1.x (not served by Maven Central): width and height of a
 * day cell in pixels.
 */
package com.kizitonwose.calendarview.utils;

public final class Size {
    private final int width;
    private final int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
