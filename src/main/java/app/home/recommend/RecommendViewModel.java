/*
 * Fetches a list of recommended content and, once a list arrives, runs a five-second countdown
 * exposed as LiveData. loadRecommends picks one of two endpoints, stores the list in recommends
 * and calls startCountdown, which seeds countdown and restarts the Timer. Each timer tick posts a
 * message to CountdownHandler, which decrements countdown on the handler's thread and calls
 * stopCountdown when it reaches zero. timer is shared by the synchronized timer methods and
 * onCleared, and is null whenever no countdown runs.
 */
package app.home.recommend;

import android.os.Handler;
import android.os.Message;

import androidx.lifecycle.LiveData;

import app.core.VipStateViewModel;
import app.network.ApiClient;
import app.state.ActiveRecordManager;
import app.state.RestrictManager;

import cn.seltador.ease.domain.model.ContentBean;
import cn.seltador.ease.domain.model.Page;
import cn.seltador.ease.domain.model.Response;

import androidx.lifecycle.MutableLiveData;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class RecommendViewModel extends VipStateViewModel {

    public MutableLiveData<List<ContentBean>> recommends = new MutableLiveData<>();

    /**
     * Created idle here; restartTimer replaces it before any task is scheduled, and it is null
     * after stopCountdown or onCleared.
     */
    public Timer timer = new Timer();
    public MutableLiveData<Long> countdown = new MutableLiveData<>();
    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that creates the view model, not on the Timer thread.
     */
    public Handler handler = new CountdownHandler(this);

    public static class CountdownHandler extends Handler {
        /**
         * Held weakly so a message still queued does not keep a cleared view model alive.
         */
        public WeakReference<RecommendViewModel> owner;

        public CountdownHandler(RecommendViewModel impl) {
            this.owner = new WeakReference<>(impl);
        }

        @Override
        public void handleMessage(Message msg) {
            RecommendViewModel impl = owner.get();
            if (impl != null) {
                Long val = impl.countdown.getValue();

                // A tick can still arrive after stopCountdown has cleared the value, since a task
                // may already be running when the timer is cancelled; the null check makes such
                // late ticks do nothing.
                if (val == null) return;

                // Trace from startCountdown(5): ticks publish 4, 3, 2, 1 and then 0, and the tick
                // that publishes 0 also stops the countdown, which replaces it with null. A
                // starting value of 0 skips the decrement and stops on the first tick.
                if (val > 0) {
                    --val;
                    impl.countdown.setValue(val);
                }

                if (val <= 0) {
                    com.socks.library.KLog.i("start player");
                    impl.stopCountdown();
                }
            }
        }
    }

    public RecommendViewModel() {
        // Starts with an explicit null so observers receive a value meaning nothing is loaded yet.
        recommends.setValue(null);
    }

    @Override
    public synchronized void onCleared() {
        super.onCleared();
        // Cancelling here stops ticks from being posted once the view model is discarded.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public synchronized void stopCountdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Null, not zero, marks that no countdown is running.
        countdown.setValue(null);
    }

    public void loadRecommends(boolean isOnLeave) {
        // On this branch a successful response with a non-null page and list is stored even when
        // the list is empty; failures and errors, swallowed by the empty consumer, keep the
        // previous list and start no countdown.
        if (isOnLeave) {
            ApiClient.getInstance(1).fetchPagedContent("recommendsOnLeave", false, 0L, 1, 20)
                    .subscribe(new Consumer<Response<Page<ContentBean>>>() {
                        @Override
                        public void accept(Response<Page<ContentBean>> contentBeanListResponse) throws Exception {
                            if (contentBeanListResponse.isSuccess()) {
                                if (contentBeanListResponse.data != null && contentBeanListResponse.data.data != null) {
                                    recommends.setValue(contentBeanListResponse.data.data);
                                    startCountdown(5);
                                }
                            }
                        }
                    }, Functions.emptyConsumer());
        } else {
            ApiClient client = ApiClient.getInstance(1);
            boolean storyFirst = RestrictManager.getInstance().isStoryFirstEnabled();
            RestrictManager.getInstance().isStoryFirstEnabled();
            client.fetchContents(storyFirst,
                            "STORY",
                            RestrictManager.getInstance().isRecommendRandomOrBanner()
                                    || (RestrictManager.getInstance().canUseFeatureS3()
                                    && ActiveRecordManager.getInstance().hasEnoughRecordsForMode()),
                            false, false, 0, false, false, false)
                    .subscribe(new Consumer<Response<List<ContentBean>>>() {
                        @Override
                        public void accept(Response<List<ContentBean>> response) throws Exception {
                            if (response.isSuccess()) {
                                // Unlike the on-leave branch, an empty list is ignored here as
                                // well.
                                if ((response.data != null) && (!response.data.isEmpty())) {
                                    recommends.setValue(response.data);
                                    startCountdown(5);
                                }
                            }
                        }
                    }, Functions.emptyConsumer());
        }
    }

    public LiveData<Long> getCountdown() {
        return countdown;
    }

    public MutableLiveData<List<ContentBean>> getRecommends() {
        return recommends;
    }

    /**
     * Synchronized with stopCountdown and onCleared so timer is not replaced while another call is
     * cancelling it.
     */
    public synchronized void startCountdown(long seconds) {
        countdown.setValue(seconds);
        restartTimer();
    }

    public final synchronized void restartTimer() {
        // A cancelled java.util.Timer cannot schedule again, so any previous timer is cancelled
        // and a fresh one built; this also keeps a single timer ticking.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        // ticks the countdown once per second on the handler
        timer = new Timer();
        TimerTask tt = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1);
            }
        };

        // The first tick comes one second after the call, so startCountdown(5) reaches 0 about
        // five seconds later.
        timer.schedule(tt, 1000L, 1000L);
    }

}
