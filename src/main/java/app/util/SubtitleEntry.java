/*
 * One subtitle cue: its start and end times and its display text.
 */
package app.util;

public class SubtitleEntry {
    public long startTime;
    public long endTime;
    public String text;
}
