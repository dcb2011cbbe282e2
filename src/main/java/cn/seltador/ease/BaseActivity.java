/*
 * Abstract base screen that sets up every subclass the same way. onCreate inflates the subclass
 * layout, wires a toolbar with a back arrow, goes full-screen, and subscribes observers to
 * app-wide LiveData singletons, so whichever screen is active can raise check-in, award,
 * trial-end, flow, consult and similar prompts. Most observers first pass the shared
 * shouldSkipPopup guard, and many then set a one-shot flag held on the singleton they watch, so
 * only one observing screen acts on a given value. onResume registers a minute-tick receiver and,
 * in debug builds, a light-sensor listener, and onPause unregisters both. Volume keys can be
 * redirected to an in-app volume controller.
 */
package cn.seltador.ease;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltador.ease.app.App;
import cn.seltador.ease.data.SleepRecordRepository;
import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.Award;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AwardRecord;
import cn.seltador.ease.storage.dao.Flow;
import cn.seltador.ease.storage.dao.Setting;
import cn.seltador.ease.storage.dao.SleepRecord;
import cn.seltador.ease.ui.aha.AhaActivity;
import cn.seltador.ease.ui.award.AwardAhaActivity;
import cn.seltador.ease.ui.consult.ConsultDialogFragment;
import cn.seltador.ease.ui.course.EvaluationGuideActivity;
import cn.seltador.ease.ui.escape.EscapeDialogFragment;
import cn.seltador.ease.ui.flow.FlowDialogFragment;
import cn.seltador.ease.ui.flow.FlowEndingActivity;
import cn.seltador.ease.ui.mood.CheckInActivity;
import cn.seltador.ease.ui.player.VolumeSetFragment;
import cn.seltador.ease.ui.preview.PreviewActivity;
import cn.seltador.ease.ui.question.NewQuestionActivity;
import cn.seltador.ease.ui.quickeasy.TipsActivity;
import cn.seltador.ease.ui.trial.TrialActivity;
import cn.seltador.ease.ui.vip.VipCenterActivity;
import cn.seltador.ease.ui.vip.VipRestrictDialogFragment;
import cn.seltador.ease.widget.ViewActivity;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.state.AhaRecordManager;
import app.state.AmbianceSettingsStore;
import app.state.AwardRepository;
import app.state.ConsultPopupStore;
import app.state.EscapeManager;
import app.state.FlowManager;
import app.state.PlaybackController;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import app.state.UserSession;
import app.state.VoiceContentManager;
import app.state.VoicePlaybackState;
import app.state.VoicePlayerState;
import app.state.ActivationManager;
import ambiance.ui.AmbianceViewModel;
import app.util.AnalyticsHelper;
import app.util.MusicServiceUtils;
import app.util.MusicServiceUtils2;
import app.recycler.ToastUtils;

import java.util.Optional;

import java.lang.ref.WeakReference;

public abstract class BaseActivity extends ViewActivity {

    /**
     * Found in onCreate by getToolbarId(), so every subclass layout must contain that id; a null
     * result would fail at the navigation listener call.
     */
    public Toolbar toolbar;
    /**
     * Taken from SessionStoreOwner's store rather than this activity's, so all screens share one
     * instance and its state outlives a single screen.
     */
    public AmbianceViewModel appViewModel;
    /**
     * Non-null only between onResume, when time ticks are enabled, and onPause; onPause nulls it,
     * so each resume builds a fresh receiver.
     */
    public TimeChangeReceiver timeChangeReceiver;
    /**
     * Set only in debug mode, together with lightSensor, so lightSensor being non-null implies
     * this is non-null too.
     */
    public SensorManager sensorManager;
    public Sensor lightSensor;

    /**
     * Forwards ambient light readings to ActivationManager; it is only registered in onResume when
     * a light sensor was found in a debug build.
     */
    public SensorEventListener lightListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // A null event or sensor maps to 0, which does not equal TYPE_LIGHT, so such events
            // are dropped.
            if (Sensor.TYPE_LIGHT == Optional.ofNullable(event).map(e -> e.sensor)
                    .map(Sensor::getType)
                    .orElse(0)) {
                // Optional.of is safe here because the type check above already required a
                // non-null event; an empty values array passes -1.0 to setRatio.
                float lux = Optional.of(event)
                        .map(e -> e.values)
                        .filter(values -> values.length > 0)
                        .map(values -> values[0])
                        .orElse(-1.0f);
                ActivationManager.getInstance().setRatio(lux);
                com.socks.library.KLog.d("luxStatus", "lux=" + lux);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * Static, holding the activity only weakly, so a registered receiver does not keep a finished
     * screen in memory; if the activity is gone, only the scene reload runs.
     */
    public static final class TimeChangeReceiver extends BroadcastReceiver {

        public final WeakReference<BaseActivity> activityRef;

        public TimeChangeReceiver(BaseActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the minute tick is acted on, matching the single action in the filter built in
            // onResume.
            switch (intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    com.socks.library.KLog.d("1 min passed");
                    // Each minute the recommended scene is reloaded first, then the activity, if
                    // still reachable, refreshes the shared view model.
                    AmbianceSettingsStore.getInstance().loadRecommendedScene();
                    Optional.ofNullable(activityRef.get())
                            .ifPresent(BaseActivity::refreshViewModel);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Called on each resume when ticks are enabled and on every minute tick, so night-dependent
     * state in the shared view model stays current.
     */
    public void refreshViewModel() {
        appViewModel.onNightChanged();
    }

    /**
     * Layout inflated in onCreate before the toolbar lookup, so it must contain the toolbar id.
     */
    public abstract int getLayoutId();

    /**
     * Override when the layout uses a different toolbar id.
     */
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Immersive sticky full-screen; reapplied in onWindowFocusChanged because the flags can be
     * lost while another window, such as a dialog, holds focus.
     */
    public void hideSystemUi() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LOW_PROFILE |
                View.SYSTEM_UI_FLAG_FULLSCREEN |
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    /**
     * The key code is passed on so the controller knows which volume key opened it.
     */
    public void showVolumeController(int keyCode) {
        VolumeSetFragment.newInstance(keyCode).show(getSupportFragmentManager(), "volume-controller");
    }

    /**
     * Logs the show, cancel and click actions; the positive button opens the VIP center with
     * `from` as the source tag, and setCancelable(false) means only the two buttons close it.
     */
    public void showBackgroundLimitDialog(String from) {
        SendLogWorker.sendLog("limit_background_status", "action=show");
        new MaterialAlertDialogBuilder(this, R.style.ease_MaterialAlertDialog)
                .setTitle(R.string.vip_background_play_tip2)
                .setMessage(R.string.vip_background_play_tip1)
                .setNegativeButton(R.string.vip_background_play_later,
                        (dialog, which) -> {
                            SendLogWorker.sendLog("limit_background_dialog", "action=cancel");
                            dialog.dismiss();
                        })
                .setPositiveButton(R.string.vip_background_play_immediate,
                        (dialog, which) -> {
                            SendLogWorker.sendLog("limit_background_dialog", "action=click");
                            VipCenterActivity.startFrom(this, true, from);
                        })
                .setCancelable(false)
                .show();
    }

    /**
     * Screens that are themselves popup destinations, plus CheckInActivity when opened with
     * options and PreviewActivity when it needs receiving. Observers check this before setting
     * their one-shot flags, so a value ignored here is still left for the next screen that
     * observes it.
     */
    public static boolean shouldSkipPopup(AppCompatActivity ac) {
        return ac instanceof AhaActivity ||
                ac instanceof FlowEndingActivity ||
                ac instanceof TipsActivity ||
                ac instanceof AwardAhaActivity ||
                ac instanceof EvaluationGuideActivity ||
                ac instanceof NewQuestionActivity ||
                (ac instanceof CheckInActivity && ((CheckInActivity) ac).isWithOption()) ||
                (ac instanceof PreviewActivity && ((PreviewActivity) ac).isNeedReceive());
    }

    /**
     * Opens the check-in screen when the mood LiveData reports false. A null or true value, an
     * already pending mood, or a skipped screen ends early.
     */
    public final Observer<? super Boolean> checkInObserver = new Observer<Boolean>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(Boolean checkIn) {
            if (AhaRecordManager.getInstance().isMoodPending() ||
                    checkIn == null || checkIn ||
                    shouldSkipPopup(ac)) {
                return;
            }
            // The pending flag is set before the login and notification checks, so a guest without
            // mood-all or a user with check-in notifications off still uses up the single chance.
            AhaRecordManager.getInstance().setMoodPending(true);
            if (!UserSession.getInstance().isLoggedIn() && !RestrictManager.getInstance().isMoodAll()) {
                return;
            }
            if (!AmbianceSettingsStore.getInstance().isClockInNotification()) {
                // 没有开启打卡
                return;
            }
            SendLogWorker.sendLog("checkInObserver", "action=open");
            // The open action is logged even when the popup switch is off; only the launch depends
            // on it.
            if (RestrictManager.getInstance().isCheckInPopupEnabled()) {
                CheckInActivity.startWithOptions(ac, false, true, true);
            }
        }
    };

    /**
     * A skipped screen does not set the flag, so the next observing screen can still show it. The
     * flag is set before isLeaveRecommends, so a disabled state still uses up the single
     * showing.
     */
    public final Observer<? super VoiceContent> leaveRecommendObserver = new Observer<VoiceContent>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(VoiceContent vc) {
            if (VoicePlaybackState.getInstance().isPendingPlay() || vc == null) {
                return;
            }
            // Checked before the flag is set, in keeping with the class rule that skipped screens
            // leave the popup for later ones.
            if (shouldSkipPopup(ac)) {
                return;
            }
            VoicePlaybackState.getInstance().setPendingPlay(true);
            if (!RestrictManager.getInstance().isLeaveRecommends()) {
                return;
            }
            com.socks.library.KLog.d("leave recommends appear", vc.id, ac);
            TrialActivity.startTrialLeave(ac, vc, true);
        }
    };

    /**
     * The leave-reason survey for the voice that EscapeManager reports escaped from. The escaped
     * flag is set when it shows, so later screens do not show it again for the same report.
     */
    public final Observer<? super VoiceContent> escapeObserver = new Observer<VoiceContent>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(VoiceContent vc) {
            if (EscapeManager.getInstance().isEscaped() || vc == null || shouldSkipPopup(ac)) {
                return;
            }
            EscapeManager.getInstance().setEscaped(true);
            // The content goes into the dialog arguments under the "media" key as a Serializable,
            // so it is restored with the fragment on recreation.
            Bundle args = new Bundle();
            args.putSerializable("media", vc);
            EscapeDialogFragment dialog = new EscapeDialogFragment();
            dialog.setArguments(args);
            dialog.show(ac.getSupportFragmentManager(), "activity_main_escape_dialog");
        }
    };

    /**
     * One-button notice; a null listener on the button just dismisses the dialog.
     */
    public void showUnavailableDialog() {
        new MaterialAlertDialogBuilder(this, R.style.Ease_AlertDialog_Notice)
                .setTitle(R.string.vip_continue_unavailable_tips1)
                .setMessage(R.string.vip_continue_unavailable_tips2)
                .setNegativeButton(R.string.vip_continue_unavailable_ok, null)
                .show();
    }

    /**
     * On each resume signal, shows the placebo unavailable dialog if placebo mode is on and it has
     * not yet been shown; the showed mark is set before the dialog is shown.
     */
    public final Observer<? super Long> dailyTaskObserver = new Observer<Long>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(Long item) {
            if (shouldSkipPopup(ac)) {
                return;
            }
            if (RestrictManager.getInstance().isPlacebo()
                    && !RestrictManager.getInstance().isPlaceboShowed()) {
                RestrictManager.getInstance().markPlaceboShowed();
                showUnavailableDialog();
            }
        }
    };

    /**
     * When a voice content signal arrives, shows a long toast that audio stops on its own once
     * finished, guarded by the stop-tips switch and its showed mark like dailyTaskObserver.
     */
    public final Observer<? super VoiceContent> audioEndObserver = new Observer<VoiceContent>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(VoiceContent vc) {
            if (vc == null) {
                return;
            }
            if (shouldSkipPopup(ac)) {
                return;
            }
            if (RestrictManager.getInstance().isStopTips()
                    && !RestrictManager.getInstance().isStopTipsShowed()) {
                RestrictManager.getInstance().markStopTipsShowed();
                ToastUtils.makeToastWithText(ac, "音频播完会自动关闭", Toast.LENGTH_LONG)
                        .show();
            }
        }
    };

    /**
     * Shows the consult dialog once for a non-empty gid. Guide mode returns before the shown flag
     * is set, so the dialog can still appear after guide mode ends.
     */
    public final Observer<? super String> consultObserver = new Observer<String>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(String gid) {
            if (ConsultPopupStore.getInstance().isShown() || TextUtils.isEmpty(gid)) {
                return;
            }
            if (shouldSkipPopup(ac)) {
                return;
            }
            if (RestrictManager.getInstance().isGuideMode()) {
                return;
            }
            com.socks.library.KLog.d("consult appear", gid, ac);
            ConsultPopupStore.getInstance().setShown(true);
            ConsultDialogFragment.showConsultDialog(ac.getSupportFragmentManager());
        }
    };

    /**
     * Sends non-VIP users to the VIP center when a trial ends, passing the content id.
     */
    public final Observer<? super VoiceContent> trialEndObserver = new Observer<VoiceContent>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(VoiceContent vc) {
            if (VoiceContentManager.getInstance().isPaused() || vc == null) {
                return;
            }
            if (shouldSkipPopup(ac)) {
                return;
            }
            com.socks.library.KLog.d("trial end", vc.id, ac);
            // The paused flag doubles as this observer's one-shot flag and is set before the VIP
            // check, so VIP users also consume it without seeing anything.
            VoiceContentManager.getInstance().setPaused(true);
            if (UserSession.getInstance().isVip()) {
                return;
            }
            // Avoids stacking another VIP center on top of the one already shown.
            if (ac instanceof VipCenterActivity) {
                // 已经是在购买页面了
                return;
            }
            VipCenterActivity.startWithIdAndTrial(ac, true, vc.id, true);
        }
    };

    /**
     * Shows the restrict dialog for a trial that ended while the screen was off.
     * VoicePlayerState's playing flag serves as the one-shot guard and is set before showing; the
     * screen-off mark is recorded after the dialog is shown.
     */
    public final Observer<? super VoicePlayerState.PlayItem> screenOffTrialEndObserver = new Observer<VoicePlayerState.PlayItem>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(VoicePlayerState.PlayItem item) {
            if (VoicePlayerState.getInstance().isPlaying() || item == null || item.content == null) {
                return;
            }
            if (shouldSkipPopup(ac)) {
                return;
            }
            com.socks.library.KLog.d("screen off trial end", item.content.id, ac);
            VoicePlayerState.getInstance().setPlaying(true);
            VipRestrictDialogFragment.show(ac.getSupportFragmentManager(), item.type, item.content, item.duration);
            RestrictManager.getInstance().markScreenOffRestrictShown();
        }
    };

    /**
     * Has no one-shot flag, so every non-null item reaching a non-skipped screen shows the
     * background-limit dialog.
     */
    public final Observer<? super VoicePlayerState.PlayItem> backgroundTrialEndObserver = new Observer<VoicePlayerState.PlayItem>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(VoicePlayerState.PlayItem item) {
            if (item == null || item.content == null) {
                return;
            }
            if (shouldSkipPopup(ac)) {
                return;
            }
            com.socks.library.KLog.d("background off trial end", item.content.id, ac);
            // Builds the source tag; for example, type "A" and content id 7 give
            // "restrict_background__A_7".
            StringBuilder sb = new StringBuilder("restrict_background_");
            if (item.type != null) {
                sb.append("_").append(item.type);
            }
            if (item.content != null) {
                sb.append("_").append(item.content.id);
            }
            showBackgroundLimitDialog(sb.toString());
        }
    };

    /**
     * Reacts only to unconsumed, uncancelled sleep-well records.
     */
    public Observer<SleepRecord> sleepRecordObserver = new Observer<SleepRecord>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(SleepRecord record) {
            com.socks.library.KLog.d("SleepRecord", record, ac);
            if (record == null ||
                    record.consumed || record.cancel ||
                    !record.isSleepWell()) {
                return;
            }
            if (shouldSkipPopup(ac)) {
                return;
            }
            // While an Aha signal is pending or finished, the record is updated and left
            // unconsumed, so a later emission can retry.
            if (AhaRecordManager.getInstance().hasPendingSignal() || AhaRecordManager.getInstance().isFinished()) {
                SleepRecordRepository.getInstance().updateRecord();
                return;
            }
            com.socks.library.KLog.d("SleepRecord", record.id, ac);
            // Playback is paused and the record consumed before the award checks, so even the
            // muted path below uses the record.
            MusicServiceUtils2.pauseIfPlaying();
            SleepRecordRepository.getInstance().consumeCurrent();
            SendLogWorker.sendLog("sleepStatus", "action=sleepWell");
            // An unclaimed award record takes precedence, and the sleep award is not shown.
            if (AwardRepository.getInstance().hasUnclaimedRecord()) {
                SendLogWorker.sendLog("sleepStatus", "action=mute");
                com.socks.library.KLog.d("sleepStatus", "mute");
                return;
            }
            if (RestrictManager.getInstance().isSleepAward()) {
                SendLogWorker.sendLog("sleepStatus", "action=award");
                AwardAhaActivity.start(ac, Award.WELL_SLEEP);
            }
        }
    };

    /**
     * Claims a pending award and shows its screen.
     */
    public Observer<AwardRecord> awardRecordObserver = new Observer<AwardRecord>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(AwardRecord record) {
            com.socks.library.KLog.d("AwardRecord", record, ac);
            if (record == null || record.claimed) {
                return;
            }
            if (shouldSkipPopup(ac)) {
                return;
            }
            // While an Aha signal is pending or finished, the claim is deferred via
            // claimAfterDelay instead of shown.
            if (AhaRecordManager.getInstance().hasPendingSignal() || AhaRecordManager.getInstance().isFinished()) {
                AwardRepository.getInstance().claimAfterDelay();
                return;
            }
            com.socks.library.KLog.d("AwardRecord", record.code, ac);
            MusicServiceUtils2.pauseIfPlaying();
            // The award is claimed before the hide and mute checks, so a hidden or muted award is
            // still claimed.
            AwardRepository.getInstance().claimAward(record.code);
            if (RestrictManager.getInstance().isHideAward()) {
                return;
            }
            if (RestrictManager.getInstance().isAwardPopupMuted()) {
                return;
            }
            // Any sleep-well flow is cancelled before the award screen opens.
            SleepRecordRepository.getInstance().cancelSleep();
            // In guide mode the START_EASE award opens the evaluation guide instead of the award
            // screen.
            if (RestrictManager.getInstance().isGuideMode() && Award.START_EASE.equals(record.code)) {
                EvaluationGuideActivity.start(ac);
                return;
            }
            AwardAhaActivity.start(ac, record.code);
        }
    };

    /**
     * Shows the flow dialog for a flow not yet marked showed. It uses its own narrower skip list
     * rather than shouldSkipPopup, so screens such as FlowEndingActivity or TipsActivity can still
     * show it, and it waits while FlowManager is fetching.
     */
    public Observer<Flow> flowObserver = new Observer<Flow>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(Flow flow) {
            if (flow == null || flow.showed) {
                return;
            }
            if (ac instanceof AhaActivity || ac instanceof AwardAhaActivity || ac instanceof EvaluationGuideActivity) {
                return;
            }
            if (ac instanceof CheckInActivity && ((CheckInActivity) ac).isWithOption()) {
                return;
            }
            if (FlowManager.getInstance().isFetching()) {
                return;
            }
            FlowDialogFragment.show(ac.getSupportFragmentManager());
        }
    };

    public Observer<Flow.Progress> flowProgressObserver = new Observer<Flow.Progress>() {

        private final AppCompatActivity ac = BaseActivity.this;

        @Override
        public void onChanged(Flow.Progress progress) {
            if (progress == null) {
                return;
            }

            // Completion checks run before the pause and skip guards below, so they happen on
            // every observing screen, even ones that will not show the ending.
            if (progress.isCompleteToday() && !progress.isComplete()) {
                // 弹成就
                if (progress instanceof Flow.CountProgress) {
                    FlowManager.getInstance().checkProgressCompletion(ac, progress);
                } else if (progress instanceof Flow.ContinueProgress) {
                    FlowManager.getInstance().checkDailyProgress(ac);
                }
            }

            // While playback is paused, the ending screen is held back; a later emission can still
            // show it.
            if (FlowManager.getInstance().isPlaybackPaused()) {
                com.socks.library.KLog.d("fall to ending hold on: " + ac.getLocalClassName());
                return;
            }

            if (shouldSkipPopup(ac)) {
                return;
            }

            com.socks.library.KLog.d("fall to ending show");

            if (progress.isComplete()) {
                Flow flow = FlowManager.getInstance().getCurrentFlow().getValue();
                // The ending opens only for a present, unconsumed flow, and the pending flag is
                // set first, so a second screen observing the same progress does not open it
                // again.
                if (flow != null && !flow.consumed && !FlowManager.getInstance().isProgressPending()) {
                    FlowManager.getInstance().setProgressPending(true);
                    com.socks.library.KLog.d("fall to ending show: " + ac.getLocalClassName());
                    FlowEndingActivity.start(ac);
                }
            }
        }
    };

    /**
     * Static so any ViewActivity can register it. The signal pending flag is set before the
     * source-id check, so a signal without a source id uses up the chance without opening
     * AhaActivity.
     */
    public static void observeAhaSignal(ViewActivity activity) {
        AhaRecordManager.getInstance().getSignalLiveData().observe(activity.getLifecycleOwner(),
                new Observer<AhaBean.AhaSignal>() {
                    @Override
                    public void onChanged(AhaBean.AhaSignal signal) {
                        if (AhaRecordManager.getInstance().isSignalPending() || signal == null) {
                            return;
                        }
                        if (shouldSkipPopup(activity)) {
                            return;
                        }
                        AhaRecordManager.getInstance().setSignalPending(true);
                        if (signal.getAhaSourceId() != null) {
                            // Marking finished makes the sleep and award observers defer while the
                            // Aha screen runs.
                            AhaRecordManager.getInstance().setFinished(true);
                            AhaActivity.start(activity,
                                    signal.getVoice(),
                                    signal.position);
                        }
                    }
                });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start an activity from a non-Activity context, which
     * Android otherwise rejects.
     */
    public static void launchNewTask(Context context, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained before the observers are registered because the settings observer below calls
        // findById on it.
        appViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
        setContentView(getLayoutId());
        toolbar = findViewById(getToolbarId());
        // After setSupportActionBar the support action bar is backed by this toolbar, which is why
        // the getSupportActionBar calls below are expected to be non-null.
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());
        toolbar.setNavigationIcon(R.drawable.ease_vector_arrow);
        MainActivity.setTransparentStatusBar(this);
        hideSystemUi();

        // LiveData hands its latest value to a new observer once the screen is active, so a popup
        // still pending from an earlier screen can appear on this one.
        observeAhaSignal(this);
        AwardRepository.getInstance().getCurrentRecord().observe(getLifecycleOwner(), awardRecordObserver);
        SleepRecordRepository.getInstance().getRecordLiveData().observe(getLifecycleOwner(), sleepRecordObserver);
        FlowManager.getInstance()
                .getCurrentFlow()
                .observe(getLifecycleOwner(), flowObserver);
        FlowManager.getInstance()
                .getProgress()
                .observe(getLifecycleOwner(), flowProgressObserver);
        VoiceContentManager.getInstance().getContentLive().observe(getLifecycleOwner(), trialEndObserver);
        VoicePlayerState.getInstance().getCurrentItem().observe(getLifecycleOwner(), screenOffTrialEndObserver);
        VoicePlayerState.getInstance().getLiveItem().observe(getLifecycleOwner(), backgroundTrialEndObserver);
        VoicePlaybackState.getInstance().getVoiceContent().observe(getLifecycleOwner(), leaveRecommendObserver);
        EscapeManager.getInstance().getContentLive().observe(getLifecycleOwner(), escapeObserver);
        PlaybackController.getInstance().getResumeSignal().observe(getLifecycleOwner(), dailyTaskObserver);
        PlaybackController.getInstance().getContentSignal().observe(getLifecycleOwner(), audioEndObserver);
        ConsultPopupStore.getInstance()
                .getImageLiveData()
                .observe(getLifecycleOwner(), consultObserver);
        AhaRecordManager.getInstance().getMoodLiveData().observe(getLifecycleOwner(), checkInObserver);

        AmbianceSettingsStore.getInstance()
                .getSettingLiveData()
                .observe(this, new Observer<Setting>() {
                    @Override
                    public void onChanged(Setting setting) {
                        // Preview and Aha screens leave the ambiance audio untouched; elsewhere
                        // the stored ambiance id is looked up and its audio switched in, and an
                        // unknown id does nothing.
                        if (BaseActivity.this instanceof PreviewActivity)
                            return;
                        if (BaseActivity.this instanceof AhaActivity)
                            return;
                        if (setting != null) {
                            com.socks.library.KLog.debug("setting index home: " + setting.homeCoverIndex);
                            Ambiance ambiance = appViewModel.findById((int) setting.getAmbianceId());
                            if (ambiance != null) {
                                MusicServiceUtils.switchAudio(ambiance.getAudio());
                            }
                        }
                    }
                });

        // The light sensor is only looked up in debug builds; otherwise lightSensor stays null and
        // onResume skips registration.
        if (App.getInstance().isDebugMode()) {
            sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
            }
        }
        AnalyticsHelper.notifyAppStart(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For either volume key, a local broadcast is sent when the melody is ducked, and the
        // in-app controller replaces the default handling when enabled, except on
        // NewQuestionActivity.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (App.getInstance().isDebugMode()) {
                SendLogWorker.sendLog("volumnStatus", "keyCode=" + keyCode);
            }
            if (AmbianceSettingsStore.getInstance().isMelodyDucked()) {
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("action.ease.system.volume"));
            }
            if (RestrictManager.getInstance().isVolumeController() && !(this instanceof NewQuestionActivity)) {
                showVolumeController(keyCode);
                // Returning true consumes the key, so super's default volume handling does not
                // run.
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (timeChangeReceiver != null) {
            // Unregistered with the same instance that onResume registered; clearing the field
            // lets the next resume register a new one.
            unregisterReceiver(timeChangeReceiver);
            timeChangeReceiver = null;
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(lightListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view model is refreshed at once on resume, so state is current before the first
        // tick, which can arrive up to a minute later.
        if (RestrictManager.getInstance().isTimeTickEnabled()) {
            refreshViewModel();
            if (timeChangeReceiver == null) {
                timeChangeReceiver = new TimeChangeReceiver(this);
            }
            registerReceiver(timeChangeReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
        if (lightSensor != null) {
            sensorManager.registerListener(lightListener, lightSensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Full-screen flags are restored each time the window regains focus.
        if (hasFocus) {
            hideSystemUi();
        }
    }
}
