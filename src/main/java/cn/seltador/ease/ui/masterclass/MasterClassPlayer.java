/*
 * Plays one course voice with ExoPlayer, lists the course's other voices below it, and moves the
 * player between a portrait and a landscape view. A PlayerHandler runs self-rescheduling message
 * loops on the main thread: a progress-bar refresh aligned to whole seconds, a play-log save every
 * 120 or 15 seconds, and a 10-second listening-time trace added to RestrictManager, which can post
 * a delayed restriction message that pauses playback. releasePlayer stores position, window index
 * and play-when-ready in PlayLogViewModel, and initializePlayer then prepareMedia read them back,
 * so playback resumes where it stopped after a lifecycle release. Start and end of play go to
 * analytics and the play log, and local foreground/background broadcasts trigger saveProgress.
 */
package cn.seltador.ease.ui.masterclass;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.SubCourse;
import cn.seltador.ease.domain.model.VoiceContent;
import com.google.android.exoplayer2.ui.StyledPlayerView;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import androidx.lifecycle.ViewModelProvider;

import app.core.VoiceCacheProvider;
import com.danikula.videocache.HttpProxyCacheServer;
import app.state.RestrictManager;
import app.state.VoicePlayerState;
import app.state.AmbianceSettingsStore;
import app.state.ActivationManager;
import app.state.UserSession;
import com.google.android.exoplayer2.ui.StyledPlayerControlView;
import app.ui.content.ContentClickListener;
import app.ui.content.SubCourseAdapter2;
import app.playback.PlayLogViewModel;
import app.playback.CourseViewModel;
import app.util.AnalyticsHelper;
import app.util.UiUtils;
import app.util.MusicServiceUtils2;
import app.util.DensityUtils;

import java.util.Optional;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.BasePlayer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.MediaItem;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MasterClassPlayer extends BaseActivity implements ContentClickListener, Player.EventListener {
    /**
     * Course of the current voice, read from the intent and replaced by non-null values from
     * CourseViewModel; passed on when another voice is opened.
     */
    public CourseContent courseContent;
    /**
     * Voice being played; nearly every reporting, locking and media step is skipped when it is
     * null.
     */
    public VoiceContent voiceContent;
    public SubCourseAdapter2.CompactSubCourseAdapter adapter;

    public CourseViewModel masterClassViewModel;
    public PlayLogViewModel playViewModel;

    /**
     * Both views share the single exoPlayer; at most one holds it, and isPlayerViewAttached tests
     * the landscape one to tell which.
     */
    public StyledPlayerView portraitPlayerView;
    public StyledPlayerView landscapePlayerView;

    public ProgressBar progressBar;

    public View landscapeOnlyView;
    public View controlsView;

    /**
     * Recreated by initializePlayer and set to null by releasePlayer, so every user outside the
     * listener callbacks checks it for null.
     */
    public SimpleExoPlayer exoPlayer;
    /**
     * Owns all timer messages; onDestroy clears it, which is the only place the progress-refresh
     * loop stops.
     */
    public PlayerHandler messageHandler;

    public AppForegroundListener foregroundListener;

    /**
     * Only entering fullscreen is handled: the player is moved to the landscape view, then the
     * portrait view's fullscreen button is clicked once more; leaving fullscreen does nothing
     * here.
     */
    private void onFullscreenToggled(boolean isFullscreen) {
        if (isFullscreen) {
            attachPlayerView();
            portraitPlayerView.findViewById(R.id.exo_fullscreen).performClick();
        }
    }

    /**
     * The progress bar is shown only while the portrait controller is hidden, so the two never
     * appear at the same time.
     */
    private void onControllerVisibilityChanged(int visibility) {
        progressBar.setVisibility(visibility == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * A null value from the LiveData is ignored, so the content read from the intent stays in
     * place.
     */
    private void setCourseContent(CourseContent content) {
        if (content == null) {
            return;
        }

        this.courseContent = content;
    }

    /**
     * Reorders the list to start after the current voice and wrap around, leaving the current
     * voice out. Example: [A, B, C, D] with C playing gives [D, A, B]; with A playing gives [B, C,
     * D]; with D playing gives [A, B, C]. A null list gives an empty adapter.
     */
    private void onSubCoursesLoaded(List<SubCourse> subCourses) {
        List<SubCourse> adjustedSubCourses = new ArrayList<>();

        if (subCourses != null) {
            int pos = -1;
            // The loop does not break, so if two sub-courses share the voice id the last match
            // decides the order.
            for (int i = 0; i < subCourses.size(); i++) {
                SubCourse subCourse = subCourses.get(i);
                if (voiceContent != null && subCourse.subCourse.id == voiceContent.id) {
                    pos = i;
                }
            }

            if (pos != -1) {
                // begin from next voice
                adjustedSubCourses.addAll(subCourses.subList(pos + 1, subCourses.size()));

                if (pos != 0) {
                    // circularly
                    adjustedSubCourses.addAll(subCourses.subList(0, pos));
                }
            } else {
                // no found
                adjustedSubCourses.addAll(subCourses);
            }


        }
        adapter.setData(adjustedSubCourses);
    }

    /**
     * NEW_TASK lets callers start this from a non-activity context; the voice is cast to
     * Serializable because it is read back with getSerializableExtra.
     */
    public static void start(Context context, CourseContent courseContent, VoiceContent voiceContent) {
        Intent intent = new Intent(context, MasterClassPlayer.class);
        intent.putExtra("course", courseContent);
        intent.putExtra("voice", (Serializable) voiceContent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_master_player;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the timers below, which call saveProgress and reportPlayStart and need
        // it.
        playViewModel = new ViewModelProvider(this).get(PlayLogViewModel.class);

        View nav_container = findViewById(R.id.nav_container);

        DensityUtils.fitStatusBar(nav_container);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setNavigationOnClickListener(this::onNavigationClick);

        portraitPlayerView = findViewById(R.id.exo_player_portrait);
        StyledPlayerControlView portraitControlsView = findViewById(R.id.exo_controls_portrait);

        landscapePlayerView = findViewById(R.id.exo_player_landscape);
        landscapeOnlyView = findViewById(R.id.landscape_only_content);

        TextView title_text = findViewById(R.id.title_text);
        TextView duration_text = findViewById(R.id.duration_text);

        progressBar = findViewById(R.id.exo_progress);
        controlsView = findViewById(R.id.landscape_top_control_view);

        // Portrait controller stays hidden until the player is ready; initializePlayer turns
        // auto-show back on once media is prepared.
        portraitPlayerView.setControllerOnFullScreenModeChangedListener(this::onFullscreenToggled);
        portraitPlayerView.setControllerVisibilityListener(this::onControllerVisibilityChanged);
        portraitPlayerView.setControllerAutoShow(false);

        // In landscape the toolbar shows and hides together with the controller.
        landscapePlayerView.setControllerVisibilityListener(toolbar::setVisibility);

        // get course and voice
        masterClassViewModel = new ViewModelProvider(this).get(CourseViewModel.class);

        if (getIntent() != null) {
            courseContent = (CourseContent) getIntent().getSerializableExtra("course");
            voiceContent = (VoiceContent) getIntent().getSerializableExtra("voice");

            if (courseContent != null) {
                masterClassViewModel.setCourseContent(courseContent);
            }

            if (voiceContent != null) {
                title_text.setText(voiceContent.getTitle());
                // Duration is stored in milliseconds and formatted from whole seconds, e.g.
                // 125,400 ms becomes 125.
                duration_text.setText(MusicServiceUtils2.formatDurationCompact(this, voiceContent.getDurationMs() / 1000));
            }
        }

        // Observing after the intent values are set lets a loaded course replace the intent copy
        // without clearing it on null.
        masterClassViewModel.getCourseContent().observe(this, this::setCourseContent);

        RecyclerView sub_course_view = findViewById(R.id.sub_course_view);

        // Adapter starts with no data; onSubCoursesLoaded fills it and this activity receives item
        // clicks through onVoiceAtPosition.
        sub_course_view.setAdapter(adapter = new SubCourseAdapter2.CompactSubCourseAdapter(
                null, this
        ));

        masterClassViewModel.getSubCourses().observe(this, this::onSubCoursesLoaded);

        messageHandler = new PlayerHandler(this);
        // Starts the progress-refresh loop almost at once; it reschedules itself from
        // refreshProgress for the activity's whole life.
        sendProgressMessage(1);

        // Only on a first creation, so a recreated activity neither logs a second play start nor
        // queues duplicate report and trace timers.
        if (savedInstanceState == null) {
            // trigger progress tracking
            messageHandler.sendEmptyMessageDelayed(MSG_REPORT_PROGRESS, getReportInterval());
            messageHandler.sendEmptyMessageDelayed(MSG_RETAIN_TRACE, INTERVAL_RETAIN_TRACE);
            reportPlayStart();
        }

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_FOREGROUND);
        intentFilter.addAction(ACTION_BACKGROUND);

        // Both actions lead to saveProgress, so the play log is stored whenever the app changes
        // foreground state.
        foregroundListener = new AppForegroundListener(this);

        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this)
                .registerReceiver(foregroundListener, intentFilter);
    }

    @Override
    public void onDestroy() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).unregisterReceiver(foregroundListener);

        // Removing every message ends all self-rescheduling loops, including the progress refresh
        // that nothing else stops.
        messageHandler.removeCallbacksAndMessages(null);

        super.onDestroy();
    }

    private void onNavigationClick(View v) {
        onBackPressed();
    }

    /**
     * While the landscape view holds the player, back returns to portrait instead of closing the
     * screen.
     */
    @Override
    public void onBackPressed() {
        if (isPlayerViewAttached()) {
            attachPlayerView();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Content meant only for landscape is hidden in portrait; the adapter is redrawn so its
        // items match the new orientation.
        landscapeOnlyView.setVisibility(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT ? View.GONE : View.VISIBLE);

        adapter.notifyDataSetChanged();
    }

    /**
     * When Util.SDK_INT is below 24, the player lives from onResume to onPause. Otherwise it lives from
     * onStart to onStop, and onResume rebuilds it only if it is missing.
     */
    @Override
    public void onPause() {
        super.onPause();

        // before Android 7, the player is released on pause
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // On older SDKs the player is rebuilt on every resume; on newer ones only when onStop has
        // not already recreated it.
        if (Util.SDK_INT < 24 || exoPlayer == null) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Util.SDK_INT >= 24) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }

    /**
     * Picks how often the play log is saved: 120 s normally, 15 s in the last five minutes.
     * Example: duration 1,800,000 ms at position 1,560,000 leaves 240,000 ms, which is within
     * 300,000, so 15 s is used. Without a voice or player the normal interval is returned.
     */
    public long getReportInterval() {
        long defaultInterval = REPORT_INTERVAL_NORMAL;

        if (voiceContent != null && exoPlayer != null) {
            long position = exoPlayer.getCurrentPosition();
            long endPosition = exoPlayer.getContentDuration();

            // duration unknown
            if (endPosition == -9223372036854775807L) {
                // Falls back to the voice's stored duration so the remaining time can still be
                // computed before the player knows the length.
                endPosition = voiceContent.getDurationMs();
            }

            // at most 5 minutes left
            if (position >= 0 && (endPosition - position) <= 300 * 1000) {
                defaultInterval = REPORT_INTERVAL_FAST;
            }
        }

        return defaultInterval;
    }

    /**
     * Static accessors used by the handler to reach the activity's state.
     */
    private static VoiceContent getVoiceContent(MasterClassPlayer player) {
        return player.voiceContent;
    }
    private static long getCurrentProgressDelay(MasterClassPlayer player) {
        return player.refreshProgress();
    }

    private static void scheduleProgressMessage(MasterClassPlayer player, long delayMs) {
        player.sendProgressMessage(delayMs);
    }

    /**
     * Decides whether playback must be locked for a non-paying user. Any pending restriction is
     * cleared first so at most one is queued; the pre-dialog event is logged and flagged once; if
     * the voice is not already locked and its total allowance is spent, a restriction check is
     * posted 100 ms later.
     */
    public void checkVipRestriction() {
        messageHandler.removeMessages(MSG_RESTRICTION);

        final VoiceContent voice = voiceContent;
        if (voice != null) {
            if (RestrictManager.getInstance().isPreDialogEventSentOrFlag()
                    || voice.showLock()) {
                // pass
            } else {
                if (voice.showDialogAfterTotalSpendOutForAll()) {
                    SendLogWorker.sendLog("vipRestrictDialog", "action = preDialog");

                    // user first see our vip dialog
                    RestrictManager.getInstance().markPreDialogEventSent();

                    com.socks.library.KLog.d("tryLockCurrent");
                }
            }

            if (voice.showLock()) {
                // pass
            } else {
                if (voice.showLockAfterTotalSpendOut()) {
                    messageHandler.sendEmptyMessageDelayed(MSG_RESTRICTION, 100);

                    com.socks.library.KLog.d("lock after: " + 100);
                } else {
                    // no check
                }
            }
        }
    }

    /**
     * Marks a completed listen in RestrictManager; called when playback reaches its end.
     */
    public void stopTracking() {
        RestrictManager manager = RestrictManager.getInstance();
        manager.recordCompleted();
    }

    /**
     * Stops periodic saves before logging, so no later report overwrites the end entry with a
     * stale position.
     */
    public final void reportPlayEnd() {
        // remove while player is ending
        messageHandler.removeMessages(MSG_REPORT_PROGRESS);

        if (voiceContent != null && exoPlayer != null) {
            AnalyticsHelper.onEvent(this, "end_play");

            playViewModel.addPlayLogEnd(voiceContent.id, exoPlayer.getCurrentPosition());
        }
    }

    /**
     * Opens a play-log entry and counts a voice start for the restriction rules; called on first
     * creation and when a finished voice is replayed from zero.
     */
    public final void reportPlayStart() {
        if (voiceContent != null) {
            AnalyticsHelper.onEvent(this, "start_play");

            playViewModel.startPlayLog(voiceContent.id);

            RestrictManager manager = RestrictManager.getInstance();
            manager.recordVoiceStart();
        }
    }

    // handle playback states
    @Override
    public void onPlaybackStateChanged(int playbackState) {
        // playback ended
        if (4 == playbackState) {
            stopTracking();

            // Flags the next play from position 0 as a new listen; onIsPlayingChanged reads this
            // flag.
            resumePending = true;

            // report play end
            reportPlayEnd();

            // Listening time stops counting once the voice is over.
            messageHandler.removeMessages(MSG_RETAIN_TRACE);

            if (exoPlayer != null) {
                // Rewinds and pauses so the finished voice sits ready at its start instead of
                // staying in the ended state.
                exoPlayer.seekTo(0);
                exoPlayer.pause();
            }
        }
    }

    /**
     * Pauses playback, optionally moves the player back to the portrait view, and optionally opens
     * the VIP center tagged with this voice id.
     */
    public void pausePlayerForVip(boolean turnPortrait, boolean startVipCenter) {
        BasePlayer player = exoPlayer;
        if (player != null) {
            player.pause();
        }
        if (turnPortrait) {
            // turn back to portrait
            if (isPlayerViewAttached()) {
                attachPlayerView();
            }
        }

        // open vip center
        if (voiceContent != null && startVipCenter) {
            VipCenterActivity.startFrom(this, true, "master_" + voiceContent.id);
        }
    }

    /**
     * Set when playback ends; never cleared here, so every later play that starts at position 0
     * reports a new start.
     */
    public boolean resumePending;
    // listen start / stop playing events
    @Override
    public void onIsPlayingChanged(boolean playWhenReady) {
        if (playWhenReady) {
            if (exoPlayer.getCurrentPosition() == 0 && resumePending) {
                reportPlayStart();
            }
        }

        controlsView.setVisibility(playWhenReady ? View.VISIBLE : View.GONE);

        if (!playWhenReady) {
            messageHandler.removeMessages(MSG_REPORT_PROGRESS);
            messageHandler.removeMessages(MSG_RETAIN_TRACE);

            // only save progress while it is paused
            if (exoPlayer != null && exoPlayer.getContentDuration() > exoPlayer.getCurrentPosition()) {
                saveProgress();
            }
        } else {
            // Restriction is checked at each start so a spent allowance stops the voice soon after
            // it resumes.
            if (RestrictManager.getInstance().isTotalLimited()) {
                checkVipRestriction();
            }

            if (voiceContent != null && voiceContent.showLock()) {
                // locked, do not start playing
                pausePlayerForVip(false, true);
            } else {
                messageHandler.sendEmptyMessageDelayed(MSG_REPORT_PROGRESS, getReportInterval());

                // bind trace timer
                boolean hasMessage = messageHandler.hasMessages(MSG_RETAIN_TRACE);
                if (!hasMessage) {
                    messageHandler.sendEmptyMessageDelayed(MSG_RETAIN_TRACE, INTERVAL_RETAIN_TRACE);
                }
            }
        }
    }

    /**
     * Message codes handled by PlayerHandler; MSG_RESTRICTION and MSG_VOICE_END share one branch.
     */
    private static final int MSG_REFRESH_PROGRESS = 1;
    private static final int MSG_REPORT_PROGRESS = 2;
    private static final int MSG_RETAIN_TRACE = 3;
    private static final int MSG_RESTRICTION = 4;
    private static final int MSG_VOICE_END = 5;
    /**
     * Save intervals for the play log: 15 s near the end, 120 s otherwise; listening time is added
     * in 10 s steps.
     */
    private static final long REPORT_INTERVAL_FAST = 1000 * 15;
    private static final long REPORT_INTERVAL_NORMAL = 1000 * 120;
    private static final long INTERVAL_RETAIN_TRACE = 10000L;
    private static final String ACTION_FOREGROUND = "action.ease.app.foreground";
    private static final String ACTION_BACKGROUND = "action.ease.app.background";

    /**
     * Replaces any queued refresh with this one, so only a single refresh loop exists however
     * often this is called.
     */
    public final void sendProgressMessage(long delay) {
        Message m = messageHandler.obtainMessage(MSG_REFRESH_PROGRESS);
        messageHandler.removeMessages(MSG_REFRESH_PROGRESS);
        messageHandler.sendMessageDelayed(m, delay);
    }

    // updates the progress bar and returns the delay until the next refresh
    public final long refreshProgress() {
        SimpleExoPlayer player = exoPlayer;
        if (player == null) {
            return 100L;
        }

        long duration = player.getContentDuration();
        if (duration <= 0L) {
            return 100L;
        }

        long position = exoPlayer.getCurrentPosition();
        // The current position is kept in the view model on every refresh; saveProgress and
        // prepareMedia read it back later.
        playViewModel.lastLogId = position;

        float buffered = exoPlayer.getBufferedPosition() * 100.0F;
        float total = duration;
        progressBar.setSecondaryProgress((int) (buffered / total));
        progressBar.setProgress((int) (position * 100.0F / total));

        // align to the next full second
        long delay = 1000L - position % 1000L;
        if (delay < 25L) {
            return 100L;
        }
        return delay;
    }

    /**
     * Holds the activity weakly; once it is gone, messages are dropped without being rescheduled,
     * so every loop ends.
     */
    public static final class PlayerHandler extends Handler {
        public final WeakReference<MasterClassPlayer> playerRef;

        public PlayerHandler(MasterClassPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(final Message msg) {
            MasterClassPlayer masterPlayer = playerRef.get();
            if (masterPlayer == null) {
                return;
            }

            switch (msg.what) {
                // Saves progress and reschedules itself with the interval recomputed from the
                // remaining time.
                case MSG_REPORT_PROGRESS:
                    masterPlayer.saveProgress();
                    sendEmptyMessageDelayed(MSG_REPORT_PROGRESS, masterPlayer.getReportInterval());
                    break;
                case MSG_REFRESH_PROGRESS: {
                    // cache next delay
                    long delay = getCurrentProgressDelay(masterPlayer);

                    scheduleProgressMessage(masterPlayer, delay);
                }
                break;
                // Adds a fixed 10,000 ms of listening time per tick, whatever time really passed,
                // then re-arms; pausing, ending or releasing removes it.
                case MSG_RETAIN_TRACE: {
                    com.socks.library.KLog.d("add play trace");

                    // update play time
                    RestrictManager.getInstance().addDuration(INTERVAL_RETAIN_TRACE);

                    // The retain popup trigger is reported once, when time is spent out and the
                    // flag is not yet set.
                    if (RestrictManager.getInstance().isReachSpendOut() && !RestrictManager.getInstance().isRetainEventSentOrFlag()) {
                        // send retain event once only
                        ActivationManager.getInstance().reportPopupTrigger();

                        // update flag
                        RestrictManager.getInstance().markRetainEventSent();
                    }

                    if (UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().isTotalSpendOut()) {
                        // try lock
                        masterPlayer.checkVipRestriction();
                    }

                    sendEmptyMessageDelayed(MSG_RETAIN_TRACE, INTERVAL_RETAIN_TRACE);
                }
                break;
                case MSG_RESTRICTION:
                case MSG_VOICE_END: {
                    // Acts only for non-paying VIP users whose extra or total allowance is spent
                    // out.
                    if (UserSession.getInstance().isVipNotPay() &&
                            (RestrictManager.getInstance().isExtraSpendOut() || RestrictManager.getInstance().isTotalSpendOut())) {
                        VoiceContent voice = getVoiceContent(masterPlayer);
                        if (voice != null) {
                            boolean shouldLockedAfterPlay = (Boolean) Optional.ofNullable(voice)
                                    .map(VoiceContent::isLockedAfterMarkLock).orElse(Boolean.TRUE);

                            // Under trial protection a voice that would lock is still allowed its
                            // first 25 seconds. Example: at 10,000 ms nothing happens; at 30,000
                            // ms the pay flag is set and the player pauses.
                            boolean lockByTotal = shouldLockedAfterPlay && RestrictManager.getInstance().isTrialProtected();

                            // Position falls back to 0 when the player has been released.
                            long position = (Long) Optional.ofNullable(masterPlayer.exoPlayer).map(SimpleExoPlayer::getCurrentPosition).orElse(0L);

                            if (lockByTotal && position < 25000L) {
                                // PASS
                            } else {
                                RestrictManager.getInstance().setPayFlag();

                                if (shouldLockedAfterPlay) {
                                    // pause player and turn back to portrait
                                    masterPlayer.pausePlayerForVip(true, false);

                                    // adjust volume
                                    if (RestrictManager.getInstance().isSoundQuality()) {
                                        AmbianceSettingsStore.getInstance().setDefaultMainVolume();
                                    }
                                } else {
                                    // none
                                }

                                // The voice and its position are handed to the shared player state
                                // even when the voice is not paused.
                                VoicePlayerState.getInstance().updateItem(new VoicePlayerState.PlayItem(voice, 0, position));
                            }
                        }
                    }
                }
                break;
            }

        }
    }

    /**
     * Whichever of the two actions arrives, the only effect is saving progress, so the play log is
     * current when the app changes foreground state.
     */
    public static final class AppForegroundListener extends BroadcastReceiver {
        public final WeakReference<MasterClassPlayer> playerRef;

        public AppForegroundListener(MasterClassPlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            MasterClassPlayer player = playerRef.get();
            if (player == null) {
                com.socks.library.KLog.debug("received app foreground message " + action + ", but master player is released already");
                return;
            }

            player.saveProgress();
        }
    }

    /**
     * Plays through the video-cache proxy URL and seeks to the window and position stored by
     * releasePlayer; play-when-ready is restored too. Errors from these calls are logged and the
     * player stays unprepared.
     */
    public void prepareMedia() {
        if (voiceContent == null) {
            return;
        }

        try {
            HttpProxyCacheServer provider = VoiceCacheProvider.getCache(this);

            String cacheUrl = provider.getProxyUrl(voiceContent.videoUrl, false);

            MediaItem.Builder itemBuilder = new MediaItem.Builder();
            itemBuilder.setUri(cacheUrl);
            MediaItem item = itemBuilder.build();

            exoPlayer.setMediaItem(item);

            exoPlayer.seekTo(playViewModel.retryCount, playViewModel.lastLogId);
            exoPlayer.setPlayWhenReady(playViewModel.loggingEnabled);

            exoPlayer.prepare();
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            com.socks.library.KLog.d(e);
        }
    }

    /**
     * True when the landscape view holds the player, i.e. the screen is in landscape playback.
     */
    public boolean isPlayerViewAttached() {
        return landscapePlayerView.getPlayer() != null;
    }

    public boolean isLandscape() {
        return getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
    }

    /**
     * Builds a fresh player for the view matching the requested orientation, releasing any old one
     * first so two players never coexist.
     */
    public void initializePlayer() {
        StyledPlayerView playerView;

        if (isLandscape()) {
            playerView = landscapePlayerView;
        } else {
            playerView = portraitPlayerView;
        }

        // Auto-show is off while the player is swapped and prepared, so the controller doesn't
        // flash up during setup.
        playerView.setControllerAutoShow(false);

        if (exoPlayer != null) {
            exoPlayer.release();
            exoPlayer = null;
        }

        playerView.setPlayer(null);

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(this);
        DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
                parameters.clearSelectionOverrides();

        trackSelector.setParameters(parameters);

        SimpleExoPlayer player = new SimpleExoPlayer.Builder(this).build();

        // audio attributes
        AudioAttributes.Builder attributesBuilder = new AudioAttributes.Builder();
        attributesBuilder.setUsage(1);
        attributesBuilder.setContentType(3);

        AudioAttributes attributes = attributesBuilder.build();

        player.setAudioAttributes(attributes, true);

        // Registers this activity for playback-state and is-playing callbacks; releasePlayer
        // removes it again.
        player.addListener(this);

        exoPlayer = player;

        playerView.setPlayer(player);

        prepareMedia();

        // restore mode
        playerView.setControllerAutoShow(true);
    }

    // several steps are needed to completely release a player instance
    // 1. save playback states
    // 2. remove callbacks
    // 3. release player instance
    public void releasePlayer() {
        // The stored position, window and play-when-ready are what prepareMedia uses to resume.
        final SimpleExoPlayer player = exoPlayer;
        if (player != null) {
            // save playback states
            playViewModel.lastLogId = player.getCurrentPosition();
            playViewModel.retryCount = player.getCurrentWindowIndex();
            playViewModel.loggingEnabled = player.getPlayWhenReady();

            // remove callbacks
            player.removeListener(this);
            // Report and trace timers stop with the player; the progress refresh keeps running and
            // returns 100 ms while no player exists.
            messageHandler.removeMessages(MSG_REPORT_PROGRESS);
            messageHandler.removeMessages(MSG_RETAIN_TRACE);

            // release underlying resource
            player.release();

            // set null!
            exoPlayer = null;
        }
    }

    /**
     * Orientation is toggled first, then the target view is chosen from the orientation read
     * afterwards: landscape moves the player from the portrait view to the landscape view,
     * otherwise back.
     */
    public void attachPlayerView() {
        UiUtils.toggleOrientation(this);

        // player view
        StyledPlayerView oldPlayerView = !isLandscape() ? landscapePlayerView : portraitPlayerView;
        StyledPlayerView newPlayerView = isLandscape() ? landscapePlayerView : portraitPlayerView;

        StyledPlayerView.switchTargetView(exoPlayer, oldPlayerView, newPlayerView);
    }

    /**
     * Stores the larger of the saved and live position, so the log never moves backward. Example:
     * saved 40,000 and live 42,500 stores 42,500; with no player, 40,000 is stored.
     */
    public void saveProgress() {
        if (voiceContent != null && playViewModel != null) {
            long lastLog = playViewModel.lastLogId;

            // try to use internal timer
            long timer = lastLog;
            if (exoPlayer != null) {
                timer = Math.max(exoPlayer.getCurrentPosition(), timer);
            }

            playViewModel.updatePlayLogEnd(voiceContent.id, timer);
        }
    }

    /**
     * Logs an end only when stopped partway through, since playback that reached the end has
     * already been reported.
     */
    @Override
    public void finish() {
        if (voiceContent != null && exoPlayer != null) {
            if (exoPlayer.getCurrentPosition() > 0 && exoPlayer.getCurrentPosition() < exoPlayer.getContentDuration()) {
                reportPlayEnd();
            }
        }

        super.finish();
    }

    // update content and show it in content player.
    @Override
    public void onVoiceAtPosition(int position, VoiceContent voice, boolean vip, String from) {
        if (voice.showLock()) {
            VipCenterActivity.startFrom(this, true,"master_" + voice.id);
            return;
        }

        MasterClassPlayer.start(this, courseContent, voice);
        finish();
    }
}
