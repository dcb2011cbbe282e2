/*
 * Tracks snooze counts and a sleepy flag and derives a sleep type code from them.
 */
package app.sleep;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class SleepViewModel extends ViewModel {

    public MutableLiveData<Integer> count = new MutableLiveData<>();
    public int snoozeCount = 0;
    public MutableLiveData<Boolean> sleepy = new MutableLiveData<>();

    public SleepViewModel() {
        count.setValue(0);
    }

    public MutableLiveData<Integer> getCount() {
        return count;
    }

    public MutableLiveData<Boolean> getSleepy() {
        return sleepy;
    }

    // 0 when sleepy, otherwise 1..3 by the number of snoozes
    public int getSleepType() {
        if (isSleepy()) {
            return 0;
        }

        // Zero or one custom snooze gives 1, two or three give 2, and four or more give 3; for
        // example, snoozeCount 3 returns 2.
        if (snoozeCount <= 1) {
            return 1;
        }

        if (snoozeCount <= 3) {
            return 2;
        }

        return 3;
    }

    public boolean isSleepy() {
        // A sleepy value that was never set counts as not sleepy.
        return sleepy.getValue() != null && sleepy.getValue();
    }

    public void recordSnooze(boolean customSnooze) {
        // Only custom snoozes move snoozeCount and therefore the sleep type. count rises on every
        // call and relies on its initial 0 to unbox.
        if (customSnooze) {
            snoozeCount++;
        }
        count.setValue(count.getValue() + 1);
    }

    public void markSleepy() {
        sleepy.setValue(true);
    }
}
