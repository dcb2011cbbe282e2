/*
 * Holds the current and next Flow as LiveData, mirrors them from the database and computes the
 * user's progress on the current flow. The constructor subscribes forever to three database
 * queries: the current flow row feeds currentFlowObserver, the last consumed row feeds nextFlow,
 * and the play-complete count triggers refreshProgress. Mutators such as join, markMuted,
 * markConsumed and hideFlow change the Flow held in currentFlow and go through saveFlow, which
 * publishes it at once and writes it on a pool thread. Flows fetched through ApiClient are only
 * inserted into the database, so they reach currentFlow through the same observer.
 */
package app.state;

import android.app.Activity;
import android.widget.Toast;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import cn.seltador.ease.bean.AlarmBean;
import cn.seltador.ease.domain.model.FlowContent;
import cn.seltador.ease.domain.model.Response;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.storage.dao.PlayComplete;

import app.network.ApiClient;
import app.recycler.ToastUtils;
import app.util.DateUtils;
import app.util.ThreadPoolManager;

import java.time.LocalDate;
import java.time.LocalDateTime;

import com.socks.library.KLog;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Consumer;

public class FlowManager {
    public static volatile FlowManager instance;
    public MutableLiveData<Flow> currentFlow;
    public MutableLiveData<Flow> nextFlow;
    public MutableLiveData<Flow.Progress> progress;
    /**
     * Set when fetchFlowById gets a successful response with missing or invalid content. While it
     * is true, fetchNextFlow returns at once, and no code in this class sets it back to false.
     */
    public boolean fetchBlocked;
    /**
     * fetchFlowById clears this after a valid response; setFetching is the other writer.
     */
    public boolean fetching;
    /**
     * Voice ids whose play-complete record is held back. savePlayComplete adds to it when cached
     * is true, and flushPendingPlays drains it.
     */
    public final Queue<Long> pendingPlays;
    /**
     * While true, fetchFlow only stores the requested id in pendingFlowId, and resumeFetch clears
     * the flag and retries that id.
     */
    public boolean fetchPaused;
    public Long pendingFlowId;

    public Observer<Long> playCompleteCountObserver = new Observer<Long>() {
        @Override
        public void onChanged(Long aLong) {
            // refresh progress when playComplete added
            refreshProgress();
        }
    };

    public boolean playbackPaused;
    /**
     * setProgress clears this whenever the published progress actually changes.
     */
    public boolean progressPending;

    // data listener
    public Observer<Flow> currentFlowObserver = new Observer<Flow>() {
        @Override
        public void onChanged(Flow flow) {
            // The new row object gets the previous flowContent, so a database update does not drop
            // content already fetched. fetchFlowContent runs only if the flow still has no content
            // after that copy.
            Flow previous = currentFlow.getValue();
            if (flow != null) {
                if (previous != null) {//persist
                    flow.flowContent = previous.flowContent;
                }
                currentFlow.setValue(flow);
                refreshProgress();
                if (flow.flowContent == null) {
                    fetchFlowContent();
                }
            } else {
                currentFlow.setValue(null);
                setProgress(null);
                // Only a change from a flow to none asks for the next flow; a null arriving while
                // nothing was shown does not.
                if (previous != null) {// stop consuming
                    fetchNextFlow(false);
                }
            }
        }
    };

    public FlowManager() {
        LocalDate.of(2021, 9, 1);
        // The LiveData fields are created before the observers below are registered, because those
        // observers write into them.
        currentFlow = new MutableLiveData<>();
        nextFlow = new MutableLiveData<>();
        progress = new MutableLiveData<>();
        fetching = false;
        pendingPlays = new LinkedList<>();
        // observeForever must run on the main thread, so the first getInstance call has to happen
        // there. These subscriptions are not removed anywhere in this class.
        AppDatabase.getInstance().flowDao().findCurrentOne().observeForever(currentFlowObserver);
        AppDatabase.getInstance().flowDao().findLastConsumed().observeForever(flow -> this.postNextFlow(flow));
        AppDatabase.getInstance().playCompleteDao().getTotalSize().observeForever(this.playCompleteCountObserver);
    }

    public static FlowManager getInstance() {
        if (instance == null) {
            instance = new FlowManager();
        }
        return instance;
    }

    private void applyProgress(Flow.Progress progress) throws java.lang.Exception {
        setProgress(progress);
    }

    private void postNextFlow(Flow flow) {
        nextFlow.setValue(flow);
    }

    /**
     * Needs a current flow that is not yet consumed and a progress whose isComplete() is true. It
     * then sets all four state flags and stamps completeDate. A later refreshProgress publishes
     * null progress, because consumed flows are excluded there.
     */
    public void markConsumed() {
        KLog.debug("set consumed");
        Flow flow = this.currentFlow.getValue();
        if (flow == null || flow.consumed) {
            KLog.debug("set consumed, but flow empty or is consumed");
            return;
        }
        Flow.Progress progress = this.progress.getValue();
        if(progress == null || !progress.isComplete()) {
            KLog.debug("set consumed, but not completed");
            return;
        }
        flow.showed = true;
        flow.muted = true;
        flow.joined = true;
        flow.consumed = true;
        flow.completeDate = new Date();
        saveFlow(flow);
        KLog.debug("set consumed success");
        return;
    }

    public void setPlaybackPaused(boolean playbackPaused) {
        this.playbackPaused = playbackPaused;
    }

    public void hideFlow() {
        Flow flow = this.currentFlow.getValue();
        if (flow != null && !flow.hidden) {
            flow.hidden = true;
            saveFlow(flow);
        }
    }


    public void setFetchPaused(boolean fetchPaused) {
        this.fetchPaused = fetchPaused;
    }

    /**
     * Muting also marks the flow as shown; a flow already muted is not saved again.
     */
    public void markMuted() {
        Flow flow = this.currentFlow.getValue();
        if (flow != null && !flow.muted) {
            flow.showed = true;
            flow.muted = true;
            saveFlow(flow);
        }
    }

    /**
     * Equal values, checked with Objects.equals (so null to null as well), return early and leave
     * progressPending untouched. LiveData.setValue here means callers must be on the main thread.
     */
    public void setProgress(Flow.Progress progress) {
        if (Objects.equals(progress, this.progress.getValue())) {
            return;
        }
        setProgressPending(false);
        this.progress.setValue(progress);
    }

    public void setFetching(boolean fetching) {
        this.fetching = fetching;
    }

    /**
     * Runs its save once per calendar day per flow: the first call on a new day stores today's
     * date, and the toast is shown only when the flow is joined.
     */
    public void checkDailyProgress(Activity activity) {
        LocalDate today = LocalDate.now();
        Flow flow = this.currentFlow.getValue();
        if (flow != null && !Objects.equals(flow.progressDate, today)) {
            flow.progressDate = today;
            saveFlow(flow);
            if (flow.joined) {
                ToastUtils.makeToastWithText(activity, "恭喜你已完成今天的任务", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * progress must not be null, because it is dereferenced before any check. The flow is saved,
     * and the toast shown if joined, only when the day count differs from the stored
     * progressCount.
     */
    public void checkProgressCompletion(Activity activity, Flow.Progress progress) {
        int progressDay = progress.getProgressDay();
        Flow flow = this.currentFlow.getValue();
        if (flow != null && flow.progressCount != progressDay) {
            flow.progressCount = progressDay;
            saveFlow(flow);
            if (flow.joined) {
                ToastUtils.makeToastWithText(activity, "恭喜你完成本次任务", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The new value is published on the caller's thread before the database write finishes on a
     * pool thread. The write then returns through currentFlowObserver as a fresh row object.
     */
    public void saveFlow(final Flow flow) {
        this.currentFlow.setValue(flow);
        ThreadPoolManager.getInstance().execute(() -> {
            KLog.debug("FlowRepository", "update flow: " + flow.toString());
            AppDatabase.getInstance().flowDao().updateAll(flow);
        });
    }

    /**
     * Retries the remembered id with fetch and showed both false, so it cannot be deferred again
     * unless paused anew.
     */
    public void resumeFetch() {
        this.fetchPaused = false;
        if (this.pendingFlowId != null) {
            this.fetchFlow(this.pendingFlowId, false, false);
        }
    }


    /**
     * Each polled id is saved with cached false, so it is written instead of being queued again;
     * immediately true adds the one-second delay before each insert.
     */
    public synchronized void flushPendingPlays() {
        while (!this.pendingPlays.isEmpty()) {
            Long voiceId = this.pendingPlays.poll();
            if (voiceId == null) {
                break;
            } else {
                this.savePlayComplete(voiceId, true, false);
            }
        }
    }

    public LiveData<Flow> getCurrentFlow() {
        return this.currentFlow;
    }

    public MutableLiveData<Flow.Progress> getProgress() {
        return this.progress;
    }

    /**
     * Matches only while isActive() holds and the current flow's type equals the alarm's flowType.
     */
    public boolean matchesAlarm(AlarmBean alarm) {
        if (!this.isActive()) {
            return false;
        }
        Flow flow = this.currentFlow.getValue();
        if (flow == null) {
            return false;
        }
        return flow.getType() == alarm.flowType;
    }

    public boolean isProgressPending() {
        return this.progressPending;
    }

    public boolean isPlaybackPaused() {
        return this.playbackPaused;
    }

    public boolean isFetching() {
        return fetching;
    }

    /**
     * joinDate starts the window that refreshProgress counts plays from.
     */
    public void join() {
        Flow flow = this.currentFlow.getValue();
        if (flow == null || flow.joined) {
            return;
        }
        flow.showed = true;
        flow.muted = true;
        flow.joined = true;
        flow.joinDate = new Date();
        saveFlow(flow);
    }


    /**
     * The guards run in order: restriction, an id that is null or below zero, deferral while fetch
     * or fetchPaused is set, then a known next flow, which is fetched instead. An existing current
     * flow stops here. Only with neither next nor current flow is the current flow requested from
     * the server.
     */
    public void fetchFlow(Long flowId, boolean fetch, boolean showed) {
        if (RestrictManager.getInstance().isRestricted()) {
            return;
        }
        if (flowId == null || flowId < 0) {
            return;
        }
        if (fetch || fetchPaused) {
            pendingFlowId = flowId;
            return;
        }
        pendingFlowId = null;
        Flow flow = this.nextFlow.getValue();
        if (flow != null) {
            this.fetchNextFlow(showed);
            return;
        }
        flow = this.currentFlow.getValue();
        if (flow != null) return;
        // A valid result is only inserted into the database, and it becomes current through
        // currentFlowObserver. Failed or unsuccessful responses are dropped without a signal.
        ApiClient.getInstance(1).fetchCurrentFlow()
                .delaySubscription(fetch ? 2 : 0, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Response<FlowContent>>() {
                    @Override
                    public void accept(Response<FlowContent> response) throws java.lang.Exception {
                        if (response == null || !response.isSuccess()) {
                            return;
                        }
                        FlowContent content = response.data;
                        if (content != null && content.isValid()) {
                            Flow flow = new Flow(content);
                            flow.showed = showed;
                            AppDatabase.getInstance().flowDao().insertAll(flow);
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * Fills flowContent on the current object and republishes it without saveFlow, then recomputes
     * progress, which depends on that content.
     */
    public void fetchFlowContent() {
        Flow flow = this.currentFlow.getValue();
        if (flow == null) {
            return;
        }
        ApiClient.getInstance(1).fetchFlow(flow.id)
                .subscribe(new Consumer<Response<FlowContent>>() {
                    @Override
                    public void accept(Response<FlowContent> flowContentResponse) throws java.lang.Exception {
                        if (flowContentResponse == null || !flowContentResponse.isSuccess()) {
                            return;
                        }
                        FlowContent content = flowContentResponse.data;
                        if (content != null && content.isValid()) {
                            flow.flowContent = content;
                            currentFlow.setValue(flow);
                            refreshProgress();
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * A successful response with missing or invalid content sets fetchBlocked, which stops every
     * later fetchNextFlow. A valid one clears fetching and inserts a new Flow row.
     */
    public void fetchFlowById(long flowId, boolean showed) {
        ApiClient.getInstance(1).fetchFlowDetail(flowId)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<Response<FlowContent>>() {
                    @Override
                    public void accept(Response<FlowContent> response) throws java.lang.Exception {
                        if (response != null && response.isSuccess()) {
                            FlowContent content = response.data;
                            if (content == null || !content.isValid()) {
                                fetchBlocked = true;
                                return;
                            }
                            setFetching(false);
                            Flow flow = new Flow(content);
                            flow.showed = showed;
                            AppDatabase.getInstance().flowDao().insertAll(flow);
                        }
                    }
                }, io.reactivex.internal.functions.Functions.emptyConsumer());
    }

    /**
     * With a current flow its id is used. Otherwise the most recent stored flow is used, but only
     * if it is consumed; if it is not, the Single never emits and nothing is fetched.
     */
    public void fetchNextFlow(boolean showed) {
        if (fetchBlocked) {
            return;
        }
        Flow flow = this.currentFlow.getValue();
        if (flow != null) {
            this.fetchFlowById(flow.id, showed);
        } else {
            Single.create(new SingleOnSubscribe<Flow>() {
                @Override
                public void subscribe(SingleEmitter<Flow> emitter) throws java.lang.Exception {
                    Flow recentOne = AppDatabase.getInstance().flowDao().findRecentOne();
                    if (recentOne != null && recentOne.consumed) {
                        emitter.onSuccess(recentOne);
                    }
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Consumer<Flow>() {
                @Override
                public void accept(Flow lastFlow) throws java.lang.Exception {
                    if (lastFlow != null) {
                        fetchFlowById(lastFlow.id, showed);
                    }
                }
            });
        }
    }

    /**
     * Publishes null progress unless a flow exists, has content, is joined and is not consumed.
     * Task type 1 counts plays since joinDate, and any other type measures a run of consecutive
     * days. Both targets are clamped to at least 1, so a continueDay of 0 becomes 1.
     */
    public void refreshProgress() {
        Flow flow = this.currentFlow.getValue();
        if (flow == null || flow.flowContent == null || !flow.joined || flow.consumed) {
            this.setProgress(null);
            return;
        }
        int taskType = flow.flowContent.getTaskType();
        int continueDay = Math.max(1, flow.flowContent.continueDay);
        int listenCountTarget = Math.max(1, taskType == 1 ? flow.flowContent.listenCountTotal : flow.flowContent.listenCountPerDay);
        if (taskType == 1) {
            Single.<Flow.Progress>create(emitter -> {
                Date joinDate = flow.joinDate;
                List<PlayComplete> playCompletes = AppDatabase.getInstance().playCompleteDao().findCompletesSince(joinDate);
                // The count covers every play-complete row since joinDate, with a missing list
                // counted as zero.
                Flow.Progress progress = new Flow.CountProgress(playCompletes != null ? playCompletes.size() : 0, flow.flowContent.getSafeDays(), listenCountTarget);
                emitter.onSuccess(progress);
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(progress -> applyProgress(progress));
        } else {
            Single.create(new SingleOnSubscribe<Flow.Progress>() {
                @Override
                public void subscribe(SingleEmitter<Flow.Progress> emitter) throws java.lang.Exception {
                    Date joinDate = flow.joinDate;
                    // The list is walked from index 0 as the most recent day, so it is read in
                    // newest-first order, one entry per day.
                    List<PlayComplete.Complete> playCompletes = AppDatabase.getInstance().playCompleteDao().findSince(joinDate);
                    if (playCompletes != null && playCompletes.size() > 0) {
                        // walk back over consecutive days, starting today or yesterday
                        LocalDate lastDate = playCompletes.get(0).localDate.equals(LocalDate.now()) ? LocalDate.now() : LocalDate.now().minusDays(1);
                        LocalDate firstDate = LocalDate.now();
                        int sum = 0;
                        // Example with target 3 and continueDay 7, where today has 2, yesterday 3,
                        // the day before 5, and the next entry is four days back. Today counts
                        // despite being short (sum 2), yesterday adds 3 (sum 5), and the day
                        // before adds min(3,5), giving 8. The gap stops the loop, so the result is
                        // ContinueProgress(8, 3, 7, day before yesterday). If the newest entry is
                        // older than yesterday, the loop stops at once with sum 0 and firstDate
                        // today.
                        for (int i = 0; i < playCompletes.size() && i < continueDay; i++) {
                            PlayComplete.Complete item = playCompletes.get(i);
                            if (!lastDate.equals(item.localDate)) {
                                break;
                            }
                            // a day below the target only counts while it is today
                            if (item.progress < listenCountTarget && !item.localDate.equals(LocalDate.now())) {
                                break;
                            }
                            // Plays above the target on one day are capped and do not carry over
                            // to other days.
                            sum += Math.min(listenCountTarget, item.progress);
                            firstDate = item.localDate;
                            lastDate = firstDate.minusDays(1);
                        }
                        emitter.onSuccess(new Flow.ContinueProgress(sum, listenCountTarget, continueDay, firstDate));
                    } else {
                        emitter.onSuccess(new Flow.ContinueProgress(0, listenCountTarget, continueDay, LocalDate.now()));
                    }

                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<Flow.Progress>() {
                @Override
                public void accept(Flow.Progress progress) throws java.lang.Exception {
                    setProgress(progress);
                }
            });
        }
    }

    /**
     * The one flag serves as both immediately and cached, so true queues the id for
     * flushPendingPlays and false writes it now with no delay.
     */
    public void recordPlayComplete(long voiceId, boolean immediately) {
        savePlayComplete(voiceId, immediately, immediately);
    }

    /**
     * The user id is taken when the record is built, not when it is inserted. The insert changes
     * the play-complete count, and the count observer then runs refreshProgress.
     */
    public void savePlayComplete(long voiceId, boolean immediately, boolean cached) {
        if (cached) {
            pendingPlays.offer(voiceId);
            return;
        }
        Single.just(new PlayComplete(voiceId, UserSession.getInstance().getUid()))
                .delaySubscription(immediately ? 1 : 0, TimeUnit.SECONDS)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Consumer<PlayComplete>() {
                    @Override
                    public void accept(PlayComplete playComplete) throws java.lang.Exception {
                        AppDatabase.getInstance().playCompleteDao().insertAll(playComplete);
                    }
                });
    }

    /**
     * A flow stays active from join until markConsumed sets completeDate.
     */
    public boolean isActive() {
        Flow flow = this.currentFlow.getValue();
        return flow != null && flow.joined && flow.completeDate == null;
    }

    /**
     * Applies only to joined flows with content and task type 1. The showed, muted and joined
     * flags are set on the object even when the method returns without saving.
     */
    public void resetCycleIfNeeded() {
        Flow flow = this.currentFlow.getValue();
        if (flow == null || !flow.joined) {
            return;
        }
        FlowContent content = flow.flowContent;
        if (content == null) {
            return;
        }

        int taskType = content.getTaskType();
        if (taskType != 1) {
            return;
        }
        flow.showed = true;
        flow.muted = true;
        flow.joined = true;
        Date joinDate = flow.joinDate;
        // True while joinDate plus the safe days still lies in the future; a null joinDate yields
        // false, so such a flow is reset. Example: joined 10 days ago with 7 safe days gives
        // false, so the cycle restarts.
        boolean joinAfterLastCompletion = (joinDate != null) ? DateUtils.toLocalDateTime(joinDate).plusDays(flow.flowContent.getSafeDays()).isAfter(LocalDateTime.now()) : (joinDate != null);
        if (joinAfterLastCompletion) {
            return;
        }
        // Zeroing the count and moving joinDate to now starts a new window for the plays that
        // refreshProgress counts.
        flow.progressCount = 0;
        flow.joinDate = new Date();
        saveFlow(flow);

    }

    public void setProgressPending(boolean progressPending) {
        this.progressPending = progressPending;
    }
}
