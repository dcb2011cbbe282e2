/*
 * Runs a per-second sleep countdown that pauses playback when it reaches zero. It also separately
 * holds a remaining-time value in sleepState and remainingSeconds. The Timer thread only sends
 * messages, and the main-looper Handler makes the countdown updates, so those stay on the main
 * thread. stopTimer cancels the timer and clears countdown, after which any queued ticks see null
 * and do nothing.
 */
package app.state;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.lifecycle.LiveData;

import androidx.lifecycle.MutableLiveData;

import app.util.MusicServiceUtils2;

import com.socks.library.KLog;

import java.util.Timer;
import java.util.TimerTask;

public class SleepTimer {

    public volatile static SleepTimer instance;

    public Timer timer = new Timer();
    public MutableLiveData<Long> countdown = new MutableLiveData<>();
    public final MutableLiveData<Long> sleepState = new MutableLiveData<>();
    public volatile long remainingSeconds;

    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            Long remaining = countdown.getValue();
            if (remaining == null) {
                return;
            }
            if (remaining > 0) {
                // Example: startCountdown(2) ticks at once to 1, then after one second to 0, which
                // pauses playback in that same tick. A start value of 0 pauses on the first tick.
                remaining = remaining - 1;
                countdown.setValue(remaining);
            }
            // 倒数计完毕，暂停当前播放
            if (remaining <= 0) {
                KLog.i("SleepRepository", "stop player");
                MusicServiceUtils2.pauseIfPlaying(); // 暂停当前播放
                setRemainingTime(0);
                stopTimer();
                return;
            }
        }
    };

    public static SleepTimer getInstance() {
        if (instance == null) {
            instance = new SleepTimer();
        }
        return instance;
    }

    public synchronized void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        countdown.setValue(null);
    }

    public LiveData<Long> getCountdown() {
        return countdown;
    }

    public LiveData<Long> getSleepState() {
        return sleepState;
    }

    public boolean isFinishing() {
        int timeSec = 8;
        // The target value is 8, or 7 when the short countdown is on, and it only counts when auto
        // countdown is enabled.
        if (RestrictManager.getInstance().isCountDownShort()) {
            timeSec = 7;
        }
        return RestrictManager.getInstance().isCountDownAuto() && sleepState.getValue() != null && sleepState.getValue() == timeSec;
    }

    public boolean isActive() {
        return (sleepState.getValue() != null && sleepState.getValue() > 0) || remainingSeconds > 0;
    }

    public boolean isFinalCountdown() {
        return sleepState.getValue() != null && sleepState.getValue() == 1;
    }

    public void setRemainingTime(long seconds) {
        remainingSeconds = seconds;
        sleepState.setValue(remainingSeconds);
    }

    public void resetRemainingTime(int minute) {
        // Stores the argument unchanged and uses postValue, so unlike setRemainingTime it may be
        // called off the main thread.
        remainingSeconds = minute;
        sleepState.postValue(remainingSeconds);
    }

    public synchronized void startCountdown(long totalSec) {
        countdown.setValue(totalSec);
        scheduleTick();
    }

    public final synchronized void scheduleTick() {
        // A cancelled Timer cannot be scheduled again, so a new one is created. Cancelling first
        // keeps a single tick stream running.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        }, 0, 1000);
    }
}
