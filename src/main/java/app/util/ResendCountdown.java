/*
 * Drives a 60-second resend countdown on a TextView. start disables the view and schedules a Timer
 * that posts message 1 every second to CountdownHandler. The handler decrements secondsLeft, shows
 * "Ns后重发" and calls stop at zero. stop cancels the timer, resets the count to 60, and restores the
 * send-code text and the enabled state.
 */
package app.util;

import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.seltador.ease.R;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ResendCountdown {
    public int secondsLeft = 60;
    public StringBuffer buffer;

    public boolean isRunning = false;

    /**
     * Handler() binds to the constructing thread's Looper, so this object must be created on the
     * UI thread; the timer thread only posts messages.
     */
    public Handler handler = new CountdownHandler(this);
    public TextView textView;
    public Timer timer;

    public ResendCountdown(TextView textView) {
        this.textView = textView;
        buffer = new StringBuffer();
    }

    public void start() {
        if (!isRunning) {
            textView.setEnabled(false);
            isRunning = true;
            if (timer == null) {
                timer = new Timer();
            }

            // A delay of 0 makes the first tick immediate, so the text goes 59, 58 and down to 0
            // before stop replaces it.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendEmptyMessage(1);
                }
            }, 0, 1000);
        }
    }

    public void stop() {
        // Does nothing unless a timer exists, so calling it twice is harmless.
        if (timer != null) {
            timer.purge();
            timer.cancel();
            timer = null;
            secondsLeft = 60;
            isRunning = false;
            textView.setText(R.string.btn_send_code);
            textView.setEnabled(true);
        }
    }

    public static class CountdownHandler extends Handler {
        public WeakReference<ResendCountdown> ownerRef;
        public CountdownHandler(ResendCountdown owner) {
            ownerRef = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            ResendCountdown owner = ownerRef.get();
            if (owner != null) {
                --owner.secondsLeft;

                owner.buffer.setLength(0);
                owner.buffer.append(owner.secondsLeft).append("s后重发");

                owner.textView.setText(owner.buffer.toString());

                if (owner.secondsLeft == 0) {
                    owner.stop();
                }
            }
        }
    }

}
