/*
 * Shows story tips until the persisted show count reaches 3. updateTips reads the count on an IO
 * thread and emits a new visibility only when it differs from tipsShowed, and when counting, only
 * while tips are hidden. It optionally increments the count, then applies any emitted value on the
 * main thread. When nothing is emitted, tipsShowed keeps its value.
 */
package app.state;

import androidx.lifecycle.MutableLiveData;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * 控制Tips显示
 */
public class TipsGate {

    public volatile static TipsGate instance;

    public MutableLiveData<Boolean> tipsShowed = new MutableLiveData<>();

    public static TipsGate getInstance() {
        if (instance == null) {
            instance = new TipsGate();
        }
        return instance;
    }

    private void checkShouldShow(boolean count, SingleEmitter emitter) throws Exception {
        boolean isShowedNow = tipsShowed.getValue() != null && tipsShowed.getValue();
        boolean shouldShow = AppPrefs.getInstance().getStoryTipsShowTimes() < 3;
        // Example: with count 2 and tips hidden, a counting call shows them and stores 3. A later
        // counting call while shown emits nothing and stores 4, and a non-counting call then hides
        // them.
        boolean shouldChange = (!count || !isShowedNow) && shouldShow != isShowedNow;
        if (shouldChange) {
            emitter.onSuccess(shouldShow);
        }
        if (count) {
            incrementShowCount();
        }
    }

    public MutableLiveData<Boolean> getTipsShowed() {
        return tipsShowed;
    }

    public void incrementShowCount() {
        int current = AppPrefs.getInstance().getStoryTipsShowTimes();
        AppPrefs.getInstance().setStoryTipsShowTimes(current + 1);
    }

    public void updateTips(boolean count) {
        Single.<Boolean>create(emitter -> {
                    checkShouldShow(count, emitter);
                }).subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(tipsShowed::setValue);
    }

    public void hideTipsIfShown() {
        com.socks.library.KLog.d("markTipsShowed");
        if (tipsShowed.getValue() != null && tipsShowed.getValue()) {
            updateTips(false);
        }
    }

    public void disableTips() {
        // Hides the tips at once and stores 3, so every later check computes shouldShow as false.
        tipsShowed.setValue(false);
        Single.create(e -> AppPrefs.getInstance().setStoryTipsShowTimes(3))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    public void showTipsDone() {
        com.socks.library.KLog.d("markTipsShowed");
        if (tipsShowed.getValue() != null && tipsShowed.getValue()) {
            updateTips(true);
        }
    }

}
