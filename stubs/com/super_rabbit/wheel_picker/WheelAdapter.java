/*
 * Stand-in for the super_rabbit WheelPicker library (not served by Maven Central): maps the
 * picker's integer positions to the strings it shows, and back.
 */
package com.super_rabbit.wheel_picker;

public interface WheelAdapter {
    String getValue(int position);

    int getPosition(String value);

    /** A string as wide as the widest value, used to measure the picker. */
    String getTextWithMaximumLength();

    default int getMaxIndex() {
        return Integer.MAX_VALUE;
    }

    default int getMinIndex() {
        return Integer.MIN_VALUE;
    }
}
