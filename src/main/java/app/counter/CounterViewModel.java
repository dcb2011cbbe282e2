/*
 * Keeps two independent counters as LiveData, both starting at 0, and raises each one by one
 * through its bump method. Each bump reads the current value and writes value + 1 with setValue,
 * so calls must come from the main thread.
 */
package app.counter;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import java.util.Optional;

public class CounterViewModel extends ViewModel {

    public MutableLiveData<Integer> firstCount = new MutableLiveData<>();
    public MutableLiveData<Integer> secondCount = new MutableLiveData<>();
    public long timestamp;
    public int step;
    public boolean ready = false;

    public CounterViewModel() {
        firstCount.setValue(0);
        secondCount.setValue(0);
    }

    private void incrementSecond(Integer value) {
        secondCount.setValue(value + 1);
    }

    private void incrementFirst(Integer value) {
        firstCount.setValue(value + 1);
    }

    public LiveData<Integer> getSecondCount() {
        return secondCount;
    }

    public LiveData<Integer> getFirstCount() {
        return firstCount;
    }

    public void bumpSecondCount() {
        // A null current value skips the bump instead of failing on unboxing.
        Optional.ofNullable(secondCount.getValue())
                .ifPresent(currentCount -> incrementSecond(currentCount));
    }

    public void bumpFirstCount() {
        Optional.ofNullable(firstCount.getValue())
                .ifPresent(currentCount -> incrementFirst(currentCount));
    }
}
