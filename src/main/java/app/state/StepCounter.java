/*
 * Tracks two counters kept in AppPrefs, the total app open count and the weekly open count. The
 * constructor starts both loads; each reads its counter on the io scheduler, emits the value read
 * and then stores that value plus one, and the emitted value is published on the main thread.
 * Reaching the total count load also sets goalReached and passes the value to ActivityAdManager.
 */
package app.state;

import androidx.lifecycle.MutableLiveData;

import app.util.SingleEventLiveData;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.internal.functions.Functions;

public class StepCounter {
    public static volatile StepCounter instance;
    public MutableLiveData<Boolean> goalReached = new MutableLiveData<>();
    public MutableLiveData<Integer> dailySteps = new SingleEventLiveData<>();
    public MutableLiveData<Integer> stepCount = new SingleEventLiveData<>();

    public StepCounter() {
        setupStepCount();
        setupDailySteps();
    }

    public static StepCounter getInstance() {
        if (instance == null) {
            instance = new StepCounter();
        }
        return instance;
    }

    /**
     * Emits the count before incrementing: a stored 1 emits 1 and leaves 2 in AppPrefs.
     */
    private void loadStepCount(SingleEmitter<Integer> emitter) throws Exception {
        int count = AppPrefs.getInstance().getAppOpenTimes();
        if (count == 0) AppPrefs.getInstance().getActivateDateTime();
        emitter.onSuccess(count);
        incrementStepCount();
    }

    /**
     * Runs on the main thread through observeOn, which setValue requires.
     */
    private void onStepCountLoaded(Integer value) throws Exception {
        // True only when the loaded count is exactly 2 and the sleep type is negative; a count of
        // 2 with sleep type 0 gives false.
        boolean reached = value == 2 && AmbianceSettingsStore.getInstance().getSleepType() < 0;
        goalReached.setValue(reached);
        stepCount.setValue(value);
        ActivityAdManager.getInstance().onFirstTrigger(value);
    }

    private void onDailyStepsLoaded(Integer value) throws Exception {
        dailySteps.setValue(value);
    }


    public MutableLiveData<Boolean> getGoalReached() {
        return goalReached;
    }

    public void incrementStepCount() {
        int count = AppPrefs.getInstance().getAppOpenTimes();
        AppPrefs.getInstance().setAppOpenTimes(count + 1);
    }

    public final void setupStepCount() {
        Single.create(this::loadStepCount)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(value -> onStepCountLoaded(value), Functions.emptyConsumer());
    }

    /**
     * Same read, emit, then increment order as the total count, applied to the weekly counter.
     */
    public final void setupDailySteps() {
        Single.<Integer>create(emitter -> {
            int times = AppPrefs.getInstance().getOpenTimesByWeek();
            emitter.onSuccess(times);
            AppPrefs.getInstance().setOpenTimesByWeek(times + 1);
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((value -> onDailyStepsLoaded(value)), Functions.emptyConsumer());
    }

    public void resetGoalReached() {
        goalReached.setValue(false);
    }
}
