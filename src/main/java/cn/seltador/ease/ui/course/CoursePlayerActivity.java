/*
 * Plays one voice item of a course through the shared playback service and keeps the screen in
 * step with that service. onCreate reads the voice and course extras, starts playback and
 * registers PlaybackStatus for local broadcasts. A metadata broadcast runs refreshPlayerInfo,
 * which fills the views and starts a progress loop: ActivityHandler message 1 calls
 * updateProgress, and the delay that method returns schedules the next tick. The seek bar works in
 * percent of the track duration in both directions. The app bar's scroll offset drives the toolbar
 * colours and the header fade.
 */
package cn.seltador.ease.ui.course;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltador.ease.domain.model.CourseContent;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.player.BasePlayerServiceActivity;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.widget.AppBarLayoutNoEmptyScrollBehavior;
import cn.seltador.ease.widget.PlayPauseProgressButton;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import cn.seltador.ease.R;

import androidx.core.view.ScrollingView;

import app.state.SleepTimer;
import app.share2.VoicePlayViewModel;
import app.util.DensityUtils;
import app.util.MusicServiceUtils2;
import app.util.ValueUtils;

import java.util.Optional;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import java.io.Serializable;
import java.lang.ref.WeakReference;

public class CoursePlayerActivity extends BasePlayerServiceActivity  {
    @Override
    public int getLayoutId() {
        return R.layout.activity_course_player;
    }

    /**
     * The view model's selected id holds the last playback position in milliseconds:
     * updateProgress writes it, and onServiceConnected passes it to the service.
     */
    public VoicePlayViewModel viewModel;
    public VoiceContent voice;
    public CourseContent course;

    public SeekBar progressBar;
    public TextView elapsedView;
    public TextView durationView;
    public TextView titleView;
    public View artistContainer;
    public TextView artistView;
    public TextView subtitleView;
    public ImageView avatarView;
    public ImageView coverView;
    public ImageView blurredCoverView;
    public TextView descriptionView;
    public View controlsContainer;
    public View toolbarBackground;
    public PlayPauseProgressButton playPauseButton;
    public PlaybackStatus playbackReceiver;

    public ActivityHandler handler;

    /**
     * NEW_TASK lets this be called from a non-activity context. The voice is cast to Serializable
     * so the Serializable overload of putExtra is used. Both extras are needed, or onCreate
     * finishes at once.
     */
    public static void start(Context context, VoiceContent voice, CourseContent course) {
        Intent intent = new Intent(context, CoursePlayerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("voice", (Serializable) voice);
        intent.putExtra("course", course);
        context.startActivity(intent);
    }

    /**
     * Back does not close the screen directly; it opens a confirmation dialog. Only the positive
     * button leaves, through onExitConfirmed, and the negative button just dismisses the dialog.
     */
    @Override
    public void onBackPressed() {
        new com.google.android.material.dialog.MaterialAlertDialogBuilder(this, R.style.Ease_AlertDialog_Exit)
                .setMessage("确定退出练习？")
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", (dialog, which) -> onExitConfirmed(dialog, which)).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(VoicePlayViewModel.class);

        // Moves the header down by the status bar height; when the height is 0 the existing
        // margins are kept.
        int statusBarHeight = DensityUtils.getStatusBarHeight(this);

        DensityUtils.fitStatusBar(findViewById(R.id.thisLinearLayout));
        toolbarBackground = findViewById(R.id.thisLinearLayout);
        findViewById(R.id.background);

        View header = findViewById(R.id.header);
        CollapsingToolbarLayout.LayoutParams toolLayout =
                (CollapsingToolbarLayout.LayoutParams) header.getLayoutParams();
        if (statusBarHeight > 0 ) {
            toolLayout.setMargins(0, statusBarHeight, 0, 0);
        }
        header.setLayoutParams(toolLayout);

        // The button may be absent from the layout, so every use of it is null-checked.
        playPauseButton = (PlayPauseProgressButton) findViewById(R.id.play_pause_progress_button);
        if (playPauseButton != null) {
            playPauseButton.show();
            playPauseButton.getPlayPauseButton().setIcons(R.mipmap.ic_player_play, R.mipmap.ic_player_pause);
        }

        avatarView = findViewById(R.id.current_voice_avatar);
        artistView = findViewById(R.id.current_voice_nickname);
        subtitleView = findViewById(R.id.current_voice_title);
        artistContainer = findViewById(R.id.current_voice_container);
        coverView = findViewById(R.id.cover);
        blurredCoverView = findViewById(R.id.blurred_cover);
        descriptionView = findViewById(R.id.description);

        titleView = (TextView) findViewById(R.id.title);
        progressBar = (SeekBar) findViewById(R.id.progress);
        progressBar.setOnSeekBarChangeListener(seekListener);
        progressBar.setSplitTrack(false);

        findViewById(R.id.toggle_button_shuffle);
        controlsContainer = findViewById(R.id.controls_container);
        elapsedView = (TextView)findViewById(R.id.duration);
        durationView = (TextView)findViewById(R.id.progress_end_time);

        Intent intent = getIntent();

        if(intent != null) {
            voice = (VoiceContent) intent.getSerializableExtra("voice");
            course = (CourseContent) intent.getSerializableExtra("course");
        }

        // Everything below needs both values, so the screen closes before the handler, the
        // receiver or playback are set up.
        if (voice == null ||  course == null) {
            com.socks.library.KLog.debug("no play src found, close self");
            finish();
            return;
        }

        this.handler = new ActivityHandler(this);
        this.playbackReceiver = new PlaybackStatus(this);
        // Clears any remaining sleep-timer time and stops the timer before playback of this course
        // starts.
        SleepTimer.getInstance().resetRemainingTime(0);
        SleepTimer.getInstance().stopTimer();
        MusicServiceUtils2.playContent(voice, course.id, IdType.Course, null);
        // Three actions are registered, but onReceive acts only on metachanged and
        // playstatechanged; trackerror reaches it and changes nothing.
        final IntentFilter filter = new IntentFilter();
        filter.addAction("cn.seltador.ease.playstatechanged");
        filter.addAction("cn.seltador.ease.metachanged");
        filter.addAction("cn.seltador.ease.trackerror");
        LocalBroadcastManager.getInstance(this).registerReceiver(this.playbackReceiver, filter);

        setTitle(course.title);

        View toolbarBg = findViewById(R.id.appbar);
        View tab = findViewById(R.id.tabs);

        AppBarLayout layout= (AppBarLayout) findViewById(R.id.app_bar);
        // The lambda captures the appbar view so the offset handler can fade it along with the
        // toolbar colours.
        layout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            onAppBarOffsetChanged(toolbarBg, appBarLayout, verticalOffset);
        });
        CoordinatorLayout.LayoutParams appbarlayoutParams =
                (CoordinatorLayout.LayoutParams) layout.getLayoutParams();
        appbarlayoutParams.setBehavior(new AppBarLayoutNoEmptyScrollBehavior(layout, (ScrollingView)tab));
        layout.setLayoutParams(appbarlayoutParams);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackReceiver);
    }
    /**
     * When the service binds, playback is started again in the background from the position held
     * in the view model. Its sign and its value are both passed on.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        super.onServiceConnected(name, service);
        if (voice != null && course != null) {
            MusicServiceUtils2.playContentInBackground(voice, course.id, IdType.Course, null, viewModel.getSelectedId() < 0, viewModel.getSelectedId());
        }
    }
    @Override
    public void updateLayout() {
        if (playPauseButton != null) {
            playPauseButton.getPlayPauseButton().updateIcon();
        }
    }

    /**
     * Holds the activity weakly, so the receiver does not keep a destroyed screen alive. A
     * metadata change refreshes all player info; a play-state change only swaps the play/pause
     * icon.
     */
    public static final class PlaybackStatus extends BroadcastReceiver {

        public final WeakReference<CoursePlayerActivity> activityRef;

        public PlaybackStatus(final CoursePlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final CoursePlayerActivity activity = this.activityRef.get();
            final String action = intent.getAction();
            if (action.equals("cn.seltador.ease.metachanged")) {
                activity.refreshPlayerInfo();
            } else if (action.equals("cn.seltador.ease.playstatechanged")) {
                if (activity.playPauseButton != null) {
                    activity.playPauseButton.getPlayPauseButton().updateIcon();
                }
            }
        }
    }
    /**
     * Message 1 is the progress tick. It runs updateProgress and reschedules itself with the
     * returned delay, so the loop stops only when the activity has been collected.
     */
    public static final class ActivityHandler extends Handler {

        public final WeakReference<CoursePlayerActivity> activityRef;

        public ActivityHandler(final CoursePlayerActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(final Message msg) {
            final CoursePlayerActivity activity = this.activityRef.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    activity.scheduleProgressUpdate(activity.updateProgress());
                    break;

                default:
                    break;
            }
        }
    }
    /**
     * Removing pending ticks before sending keeps at most one tick queued. Repeated calls from
     * refreshPlayerInfo therefore restart the loop instead of stacking several.
     */
    public void scheduleProgressUpdate(long delay) {
        final Message msg = handler.obtainMessage(1);

        handler.removeMessages(1);
        handler.sendMessageDelayed(msg, delay);
    }
    /**
     * Returns the delay in milliseconds until the next tick. It returns 100 when there is no
     * service, when playback is paused, near a second boundary, or on any error.
     */
    public long updateProgress() {

        if (MusicServiceUtils2.isPlaying() || MusicServiceUtils2.getPlaybackPosition() > 0) {
            controlsContainer.setVisibility(View.VISIBLE);
        }

        if (MusicServiceUtils2.playbackService == null) {
            return 100;
        }

        try {
            final long duration = MusicServiceUtils2.getDuration();
            long position = MusicServiceUtils2.getPlaybackPosition();
            // Clamps position to duration, e.g. position 61200 with duration 60000 becomes 60000.
            position = position > duration ? duration : position;
            viewModel.setSelectedId(position);
            long buffer = MusicServiceUtils2.getBufferPosition();
            long seek = MusicServiceUtils2.getSeekPosition();

            // The seek position is clamped to the buffered position in the same way.
            seek = seek > buffer ? buffer : seek;
            if (position >= 0 && duration > 0) {
                elapsedView.setText(MusicServiceUtils2.formatDurationCompact(CoursePlayerActivity.this, seek / 1000));
                // Progress is a percentage computed in long arithmetic, e.g. position 30000 of
                // 120000 gives 25.
                progressBar.setProgress((int) (100 * position / MusicServiceUtils2.getDuration()));
                // While paused the texts are still updated, but the tick falls back to a fixed 100
                // ms and the visibility below is not set.
                if (!MusicServiceUtils2.isPlaying()) {
                    return 100;
                }
                elapsedView.setVisibility(View.VISIBLE);
            } else {
                elapsedView.setText("0:00");
            }

            // calculate the number of milliseconds until the next full second, so
            // the counter can be updated at just the right time
            final long remaining = 1000 - (position % 1000);

            // Example: position 12340 gives 660, so the next tick lands on 13000. Position 12990
            // gives 10, which is under 25, so 100 is used instead of a near-immediate tick.
            if (remaining < 25) {
                return 100;
            }
            return remaining;
        } catch (final Exception throwable) {
            if (throwable.getMessage() != null) {
                com.socks.library.KLog.e("CoursePlayer", throwable.getMessage());
            }
        }

        return 100;
    }
    /**
     * super.onBackPressed finishes the screen first. Then playback is paused and stopped, this
     * voice is removed from the queue, and a stop is sent.
     */
    private void onExitConfirmed(DialogInterface dialog, int which) {
        super.onBackPressed();
        MusicServiceUtils2.pauseAndStop();
        MusicServiceUtils2.removeFromQueue(voice.id, MusicServiceUtils2.getQueueCount());
        MusicServiceUtils2.sendStop(this);
    }
    /**
     * Only user drags seek. setProgress from updateProgress arrives with fromUser false, so it
     * does not feed back into a seek.
     */
    public final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
        }

        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (fromUser) {
                // Converts percent back to milliseconds, e.g. 25 of a 120000 duration seeks to
                // 30000.
                MusicServiceUtils2.seekTo(progress * MusicServiceUtils2.getDuration() / 100);
            }
        }

    };
    /**
     * Service strings are written first. When the current track carries a voice, its fields then
     * overwrite the title and fill the other texts.
     */
    public void refreshPlayerInfo() {

        try {
            titleView.setText(MusicServiceUtils2.getCurrentSubtitle());
            artistView.setText(MusicServiceUtils2.getCurrentTitle());
            // INVISIBLE rather than GONE keeps the artist row's space when there is no title.
            artistContainer.setVisibility(TextUtils.isEmpty(MusicServiceUtils2.getCurrentTitle()) ? View.INVISIBLE : View.VISIBLE);
            avatarView.setVisibility(TextUtils.isEmpty(MusicServiceUtils2.getCurrentTitle()) ? View.INVISIBLE : View.VISIBLE);

            MusicPlaybackTrack track = MusicServiceUtils2.getCurrentTrack();
            if (track != null && track.voiceContent != null) {
                VoiceContent voice = track.voiceContent;
                titleView.setText(voice.getTitle());
                subtitleView.setText(voice.getArtistDesc());
                descriptionView.setText(voice.description);
                Glide.with(this).load(voice.getArtistAvatar()).into(avatarView);
                // Covers are reloaded only when no voice is loaded in the view model or its id
                // differs from the track's voice. Repeated metadata broadcasts for the same voice
                // therefore do not reload the images.
                boolean isChanged = viewModel.getCurrentVoice().getValue() == null || ((VoiceContent) viewModel.getCurrentVoice().getValue()).id != voice.id;
                if (isChanged) {
                    Glide.with(this).load(voice.getPlayerCover()).transition(com.bumptech.glide.GenericTransitionOptions.withNoTransition()).into(coverView);
                    ((RequestBuilder) Glide.with(this).load(voice.getPlayerCover()).override(200)).apply(RequestOptions.bitmapTransform(new jp.wasabeef.glide.transformations.BlurTransformation())).into(blurredCoverView);
                    // Asks the view model to load the current voice, whose value the comparison
                    // above reads on the next refresh.
                    viewModel.loadCurrentVoice();
                }
            }

            // Formats the buffered position in whole seconds; the view is written only when the
            // text differs.
            final String artistAlbumLine = MusicServiceUtils2.formatDurationCompact(this, MusicServiceUtils2.getBufferPosition() / 1000);

            if (!durationView.getText().equals(artistAlbumLine)) {
                durationView.setText(artistAlbumLine);
            }

            // A 1 ms delay starts the progress loop almost at once and replaces any pending tick.
            scheduleProgressUpdate(1);
        } catch (Exception exception) {
            // After an exception nothing is rescheduled by this call.
            exception.printStackTrace();
        }
    }


    @Override
    public void onPageShow() {
        super.onPageShow();
        refreshPlayerInfo();
    }

    /**
     * Text and navigation icon blend from white at alpha 0 to black at alpha 255. The background
     * becomes opaque white only at exactly 255 and is transparent below that. Nothing changes
     * while the toolbar is not visible.
     */
    public void applyToolbarAlpha(int alpha) {
        if (toolbar.getVisibility() == View.VISIBLE) {
            int color = androidx.core.graphics.ColorUtils.compositeColors(androidx.core.graphics.ColorUtils.setAlphaComponent(
                    getResources().getColor(R.color.black), (ValueUtils.clampInt(alpha))
                    ), androidx.core.graphics.ColorUtils.setAlphaComponent(
                            getResources().getColor(R.color.white), (ValueUtils.clampInt(255 - alpha))

                    ));

            toolbar.setTitleTextColor(color);
            Optional.ofNullable(toolbar.getNavigationIcon()).ifPresent(drawable -> {
                drawable.setTint(color);
            });
            int bg = androidx.core.graphics.ColorUtils.setAlphaComponent(
                    getResources().getColor(R.color.white), (ValueUtils.clampInt(alpha < 255 ? 0: 255))

            );
            toolbarBackground.setBackgroundColor(bg);

        }
    }

    private void onAppBarOffsetChanged(View toolbarBg, AppBarLayout layout, int verticalOffset) {
        // verticalOffset runs from 0 down to minus the total scroll range. The distance leaves out
        // the artist row's height.
        float offsetDistance = layout.getTotalScrollRange() - artistContainer.getHeight();
        com.socks.library.KLog.d("addOnOffsetChangedListener: " + verticalOffset + "range: " + offsetDistance);

        // A distance of zero or less is skipped, which avoids dividing by it.
        if (offsetDistance > 0) {
            // Colour change starts only after two thirds of the distance, e.g. distance 300 and
            // offset -250 give 0.833*3-2=0.5, so alpha is 127 and the background stays
            // transparent.
            applyToolbarAlpha((int) (Math.max(Math.min(-verticalOffset / offsetDistance, 1) * 3 - 2, 0) * 255));
            // The header view fades linearly, e.g. offset -250 over 300 gives an alpha of about
            // 0.167.
            toolbarBg.setAlpha(ValueUtils.clampFloat(verticalOffset / offsetDistance + 1));
        }

    }
}
