package app.counter;

import androidx.lifecycle.LiveData;

import f.q.p_2;
import f.q.x;

import j$.util.Optional;

public class CounterViewModel extends x {

    public p_2<Integer> firstCount = new p_2<>();
    public p_2<Integer> secondCount = new p_2<>();
    public long timestamp;
    public int step;
    public boolean ready = false;

    /**
     * Both counters start at 0, so the bump methods find a value from the first call.
     */
    public CounterViewModel() {
        firstCount.m(0);
        secondCount.m(0);
    }

    private void incrementSecond(Integer value) {
        secondCount.m(value + 1);
    }

    private void incrementFirst(Integer value) {
        firstCount.m(value + 1);
    }

    public LiveData<Integer> getSecondCount() {
        return secondCount;
    }

    public LiveData<Integer> getFirstCount() {
        return firstCount;
    }

    public void bumpSecondCount() {
        // An unset value is skipped rather than treated as 0, so the count stays unchanged.
        Optional.ofNullable(secondCount.d())
                .ifPresent(currentCount -> incrementSecond(currentCount));
    }

    public void bumpFirstCount() {
        Optional.ofNullable(firstCount.d())
                .ifPresent(currentCount -> incrementFirst(currentCount));
    }
}
