package app.sleep;

import f.q.p_2;
import f.q.x;

public class SleepViewModel extends x {

    public p_2<Integer> count = new p_2<>();
    public int snoozeCount = 0;
    public p_2<Boolean> sleepy = new p_2<>();

    public SleepViewModel() {
        count.m(0);
    }

    public p_2<Integer> getCount() {
        return count;
    }

    public p_2<Boolean> getSleepy() {
        return sleepy;
    }

    // 0 when sleepy, otherwise 1..3 by the number of snoozes
    public int getSleepType() {
        if (isSleepy()) {
            return 0;
        }

        // Being sleepy overrides the snooze count. Otherwise 0 or 1 snoozes give 1, 2 or 3 give 2,
        // and 4 or more give 3.
        if (snoozeCount <= 1) {
            return 1;
        }

        if (snoozeCount <= 3) {
            return 2;
        }

        return 3;
    }

    public boolean isSleepy() {
        // A value that was never set reads as not sleepy.
        return sleepy.d() != null && sleepy.d();
    }

    public void recordSnooze(boolean customSnooze) {
        if (customSnooze) {
            // Only custom snoozes affect the sleep type, while count grows on every snooze.
            snoozeCount++;
        }
        count.m(count.d() + 1);
    }

    public void markSleepy() {
        sleepy.m(true);
    }
}
