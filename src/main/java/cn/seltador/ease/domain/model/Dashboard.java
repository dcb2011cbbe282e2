/*
 * Holds practice statistics from JSON and formats them for display, splitting the total time and
 * capping counts at 99999.
 */
package cn.seltador.ease.domain.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Dashboard implements Serializable {
    private static final long serialVersionUID = 7875104852888147645L;
    public int practiceTotalTime;
    public int continuePracticeDay;
    public int betterSleepPracticeCount;
    public int relaxPracticeCount;
    public Award latestAward;

    public String getHourText() {
        // Only totals above 1000 get an hour part: 1500 gives "25" here and "0" from
        // getMinuteText; 600 gives "" here and "600" there.
        return (practiceTotalTime > 1000) ? String.format("%d", practiceTotalTime / 60) : "";
    }

    public String getMinuteText() {
        String minute;
        if (practiceTotalTime <= 0) {
            minute = "0";
        } else if (practiceTotalTime <= 1000) {
            minute = String.format("%d", practiceTotalTime);
        } else {
            minute = String.format("%d", practiceTotalTime % 60);
        }
        return minute;
    }

    public int getSafeBetterSleepPracticeCount() {
        // Caps at 99999, so 120000 becomes 99999; negative values pass through unchanged.
        return Math.min(99999, betterSleepPracticeCount);
    }

    public int getSafeContinuePracticeDay() {
        return Math.min(99999, continuePracticeDay);
    }

    public int getSafeRelaxPracticeCount() {
        return Math.min(99999, relaxPracticeCount);
    }

    public boolean isEmpty() {
        // practiceTotalTime and latestAward play no part in this check.
        return betterSleepPracticeCount + continuePracticeDay + relaxPracticeCount == 0;
    }
}
