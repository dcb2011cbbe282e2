/*
 * Process-wide holder of the current media id and of the LiveData signals that report each step of
 * opening it. switchToMedia records which id is current. loadMedia checks that id with the server
 * and posts start, progress, verified or error signals, and resumeAt posts a resume signal and may
 * later post a prepared signal when several restriction checks pass. The subscription field keeps
 * only the latest server check, so a new load disposes the previous one.
 */
package app.state;

import androidx.lifecycle.LiveData;

import app.network.ApiClient;
import app.util.SingleEventLiveData;

import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.Restrict;

import androidx.lifecycle.MutableLiveData;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;

public class PlaybackController {
    public static volatile PlaybackController instance;

    /**
     * -1 means nothing is open; stop sets it back to -1, and loadMedia proceeds only for a
     * positive id equal to this value.
     */
    public long currentMediaId = -1;
    public Disposable subscription;

    /*
    在网络请求返回确认id的合法性后，将id更新到这里
    合法性确认：
    请求的时候，{@code mediaId}等于{@code currentMediaId}
     */
    public MutableLiveData<Long> verifiedMediaId = new SingleEventLiveData<>();
    /**
     * Most signals carry a media id; errorSignal gets 0 from clearError, and progressSignal gets 0
     * at load start and the id two seconds later.
     */
    public MutableLiveData<Long> preparedSignal = new SingleEventLiveData<>();
    public MutableLiveData<Long> errorSignal = new SingleEventLiveData<>();
    public MutableLiveData<Long> startSignal = new SingleEventLiveData<>();
    public MutableLiveData<Long> progressSignal = new SingleEventLiveData<>();
    public MutableLiveData<Long> resumeSignal = new SingleEventLiveData<>();
    public MutableLiveData<VoiceContent> contentSignal = new SingleEventLiveData<>();

    /**
     * Created on the first call and reused after that.
     */
    public static PlaybackController getInstance() {
        if (instance == null) {
            instance = new PlaybackController();
        }
        return instance;
    }

    public MutableLiveData<Long> getPreparedSignal() {
        return preparedSignal;
    }

    public LiveData<Long> getVerifiedMediaId() {
        return verifiedMediaId;
    }

    public MutableLiveData<Long> getErrorSignal() {
        return errorSignal;
    }

    public MutableLiveData<Long> getStartSignal() {
        return startSignal;
    }

    public MutableLiveData<Long> getProgressSignal() {
        return progressSignal;
    }

    public MutableLiveData<Long> getResumeSignal() {
        return resumeSignal;
    }

    public long getCurrentMediaId() {
        return currentMediaId;
    }

    public MutableLiveData<VoiceContent> getContentSignal() {
        return contentSignal;
    }

    //清空错误状态
    public void clearError() {
        // Uses setValue, not postValue, so this must run on the main thread.
        errorSignal.setValue(0L);
    }

    //停止播放
    public void stop() {
        // Only resets the current id to -1; a later loadMedia for any id then takes the stop path.
        switchToMedia(-1L);
    }

    //继续播放
    public void resumeAt(long mediaId) {
        // The resume signal is posted at once. getContentLive() is read now, but its value is
        // checked one second later on the main thread, and errors are ignored.
        resumeSignal.postValue(mediaId);

        Single.just(EscapeManager.getInstance().getContentLive())
                .delaySubscription(1L, TimeUnit.SECONDS)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(contentLive -> notifyIfEligible(mediaId, contentLive), Functions.emptyConsumer());

    }

    public void selectContent(VoiceContent content, boolean play) {
        // A null content and play set to false both stop; otherwise only the current id changes,
        // and nothing is loaded here.
        if (content == null || !play) {
            stop();
        } else {
            //准备开始播放，更新播放信息
            switchToMedia(content.id);
        }
    }

    /**
     * 切换当前的mediaId
     */
    public void switchToMedia(long mediaId) {
        // Only records the id and logs the new and old values; no signal is sent.
        long old = currentMediaId;
        currentMediaId = mediaId;
        com.socks.library.KLog.d(String.format("opening mediaId: %d old: %d", mediaId, old));
    }

    /**
     * 开始加载一个id的内容
     *
     * @param mediaId id
     */
    public void loadMedia(long mediaId) {
        // A previous server check that is still running is disposed, so a stale reply cannot set
        // verified or error for an older id.
        if (subscription != null && !subscription.isDisposed()) {
            subscription.dispose();
        }
        //只处理当前的mediaId，否则停止
        if (mediaId > 0 && mediaId == currentMediaId) {
            // 请求校验当前的mediaId
            subscription = ApiClient.getInstance(1).checkMediaUnlocked(mediaId)
                    .subscribe(new Consumer<Response<Boolean>>() {
                        @Override
                        public void accept(Response<Boolean> response) throws Exception {
                            // 成功返回，且返回为真，说明id合法，更新
                            if (response.isSuccess() && response.data != null && response.data) {
                                // Uses setValue, so checkMediaUnlocked must deliver its result on
                                // the main thread.
                                verifiedMediaId.setValue(mediaId);
                            }
                            //否则通知错误
                            else {
                                // A failed response, a null data field and false all end here.
                                errorSignal.setValue(mediaId);
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            errorSignal.setValue(mediaId);
                        }
                    });
            // Start and a zero progress are posted right away, before the check answers; the
            // server reply and the timer run independently of each other.
            startSignal.postValue(mediaId);
            progressSignal.postValue(0L);
            // Two seconds later the id itself is posted to progressSignal from an io thread; this
            // timer is not held in subscription.
            Single.just(mediaId)
                    .delaySubscription(2, TimeUnit.SECONDS)
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(timer -> {
                        onDelayElapsed(mediaId, timer);
                    }, Functions.emptyConsumer());
        } else {
            // A non-positive id, or one that is no longer current, resets the current id to -1.
            stop();
        }
    }

    public void publishContent(VoiceContent content) {
        // postValue lets this be called from any thread.
        contentSignal.postValue(content);
    }

    private void onDelayElapsed(long mediaId, Long timer) {
        progressSignal.postValue(mediaId);
    }

    /**
     * Posts prepared only while EscapeManager is not escaped, and then marks it escaped, so a
     * second eligible resume is blocked while that flag stays set. signal is the content LiveData
     * read in resumeAt, and a null value blocks the post.
     */
    private void notifyIfEligible(long mediaId, MutableLiveData signal) {
        //逃跑计划
        if (RestrictManager.getInstance().isShowMemo() //开启备忘录
                && !Restrict.isDayTime() //夜间模式
                && UserSession.getInstance().isVipNotPay()
                && !RestrictManager.getInstance().isTotalSpendOut()
                && signal.getValue() != null //内容不为空
                && !EscapeManager.getInstance().isEscaped()
        ) {
            //触发提醒要求
            EscapeManager.getInstance().setEscaped(true);
            // setValue works here because resumeAt observes on the main thread.
            preparedSignal.setValue(mediaId);
        }
    }
}
