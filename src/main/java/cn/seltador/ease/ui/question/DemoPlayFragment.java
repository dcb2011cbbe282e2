/*
 * Plays a demo track for the chosen questionnaire answer, then moves onboarding on. Each non-null
 * answers emission looks up the matching audio item, fills in the cover and texts, and rebuilds
 * the ExoPlayer. releasePlayer saves position, window and play-when-ready into the shared view
 * model, and startPlayback reapplies them, so lifecycle teardown resumes at the same spot. A
 * Handler polls every 100 ms to refresh the labels and progress bar. Completion, the skip text and
 * the back dialog each submit answers, log a "playStatus" event, and go to the gift screen or to
 * main depending on flags.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.navigation.NavigationHelper;
import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.MusicServiceUtils2;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils;

import java.util.Optional;

import java.lang.ref.WeakReference;

public class DemoPlayFragment extends BaseFragment implements Player.EventListener {
    public TextView positionText;
    public TextView durationText;
    public SeekBar progressBar;
    public SeekBar secondarySeekBar;
    public ImageView playButton;
    /**
     * Null whenever no player exists. preparePlayer replaces it and releasePlayer clears it, so
     * callers outside that path check for null first.
     */
    public SimpleExoPlayer player;
    public LoudnessEnhancer loudnessEnhancer;
    /**
     * Generated once and then reused for every rebuilt player, so the loudness effect always
     * attaches to the same session. Zero means it has not been generated yet.
     */
    public int audioSessionId;

    public QuestionnaireViewModel viewModel;
    /**
     * Set by bindItem. startPlayback does nothing while it is null, so players built before the
     * answers arrive stay empty.
     */
    public QuestionnaireViewModel.AudioItem currentItem;

    public DemoPlayFragment.ProgressHandler progressHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        OnBackPressedCallback callback = new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                showSkipDialog();
            }
        };
        requireActivity().getOnBackPressedDispatcher().addCallback(this, callback);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
        View rootView = inflater.inflate(R.layout.fragment_demo_play, container, false);
        return rootView;
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // 4: playback has ended
        if (state == 4) {
            onPlaybackComplete();
        }
    }

    @Override
    public void onIsPlayingChanged(boolean isPlaying) {
        playButton.setImageResource(isPlaying ? R.mipmap.demo_pause : R.mipmap.demo_play);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 the player lives between onResume and onPause. From API 24 on it lives
        // between onStart and onStop.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On API 24 and above this only rebuilds when onStart left no player.
        if (Util.SDK_INT < 24 || player == null) {
            preparePlayer();
        }
    }

    /**
     * Answers are submitted and the leave event is logged before the dialog appears, so they are
     * recorded even if the user keeps listening. Only the negative button skips; the positive one
     * just closes the dialog.
     */
    public void showSkipDialog() {
        viewModel.submitAnswers();
        SendLogWorker.sendLog("playStatus", "action=leave, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown") + ", position = "
                + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition).orElse(0L));
        new MaterialAlertDialogBuilder(getContext(), R.style.Ease_AlertDialog_Confirm)
                .setMessage("确定要跳过试听吗？")
                .setNegativeButton("跳过", (dialog, which) -> skipToNext())
                .setPositiveButton("继续试听", null)
                .show();
    }

    public void preparePlayer() {
        if (getContext() == null) {
            return;
        }
        // The previous player and effect are released first, so repeated calls replace the player
        // instead of stacking players. Unlike releasePlayer, this does not save the position, so
        // the new player starts from whatever the view model last stored.
        SimpleExoPlayer old = player;
        if (old != null) {
            old.release();
            player = null;
        }
        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }

        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext());
        DefaultTrackSelector.ParametersBuilder parametersBuilder = trackSelector.buildUponParameters();
        parametersBuilder.clearSelectionOverrides();
        trackSelector.setParameters(parametersBuilder);
        SimpleExoPlayer exoPlayer = new SimpleExoPlayer.Builder(getContext()).build();
        AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
        audioAttributes.setUsage(1);
        audioAttributes.setContentType(3);
        // The true flag lets the player manage audio focus itself.
        exoPlayer.setAudioAttributes(audioAttributes.build(), true);
        exoPlayer.addListener(this);

        if (RestrictManager.getInstance().isLoudnessBoost()) {
            if (audioSessionId == 0) {
                audioSessionId = C.generateAudioSessionIdV21(getContext());
            }

            // LoudnessEnhancer gain is in millibels, so 1000 is a 10 dB boost. If creating or
            // configuring the effect throws, the player still gets the session id and plays
            // without the boost.
            try {
                loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                int level = RestrictManager.getInstance().isLoudnessBoost() ? 1000 : 0;
                loudnessEnhancer.setTargetGain(level);
                loudnessEnhancer.setEnabled(true);
            } catch (Exception ignored) {

            }
            exoPlayer.setAudioSessionId(audioSessionId);
        }

        // Assigned before startPlayback, which uses the field directly without a null check.
        player = exoPlayer;
        startPlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT >= 24) {
            preparePlayer();
        }
        // Starts the polling loop with the 100 ms delay that updateProgress returns.
        // progressHandler already exists here because onViewCreated runs before onStart.
        scheduleProgressUpdate(updateProgress());
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView skipButton = (TextView) view.findViewById(R.id.nextBtn);
        playButton = (ImageView) view.findViewById(R.id.btnPlay);
        positionText = (TextView) view.findViewById(R.id.play_position);
        durationText = (TextView) view.findViewById(R.id.play_duration);

        ImageView imageView = (ImageView) view.findViewById(R.id.image);
        ImageView readerImage = (ImageView) view.findViewById(R.id.readerImage);
        TextView readerText = (TextView) view.findViewById(R.id.readerText);
        TextView authorText = (TextView) view.findViewById(R.id.authorText);
        TextView readerSummary = (TextView) view.findViewById(R.id.readerSummary);
        TextView readerTitle = (TextView) view.findViewById(R.id.readerTitle);
        TextView readerSummaryContent = (TextView) view.findViewById(R.id.readerSummaryContent);

        // Either flag hides the narrator name, photo and label. bindItem skips loading the photo
        // under the same condition.
        if (RestrictManager.getInstance().isHideReader() || RestrictManager.getInstance().isNarratorSummary()) {
            readerText.setVisibility(View.INVISIBLE);
            readerImage.setVisibility(View.INVISIBLE);
            authorText.setVisibility(View.INVISIBLE);
        }
        // Both bars are disabled, so the user cannot seek. Progress is written only by
        // updateProgress.
        progressBar = (SeekBar) view.findViewById(R.id.progress);
        progressBar.setSplitTrack(false);
        progressBar.setEnabled(false);
        secondarySeekBar = (SeekBar) view.findViewById(R.id.secondary_progress);
        secondarySeekBar.setEnabled(false);

        if (RestrictManager.getInstance().isGreySkip()) {
            skipButton.setTextColor(getResources().getColor(R.color.slate_600));
        }

        skipButton.setOnClickListener(this::onSkipClick);

        playButton.setOnClickListener(this::onPlayPauseClick);

        // Runs after each bound item. It marks playback as wanted and rebuilds the player, so the
        // demo starts on its own.
        Runnable loadSuccess = this::onPlayStarted;
        viewModel.getAnswers().observe(getViewLifecycleOwner(), answers -> bindItem(imageView,
                readerTitle, readerImage, readerText, authorText, readerSummary, readerSummaryContent, loadSuccess, answers));

        progressHandler = new DemoPlayFragment.ProgressHandler(this);
    }

    private void onSkipClick(View v) {
        SendLogWorker.sendLog("playStatus", "action=clickSkipText, from=demo, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown") +
                ", position = " + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition).orElse(0L));
        skipToNext();
    }

    private void onPlayPauseClick(View v) {
        // With no player, a tap pauses the music service and rebuilds the player from the saved
        // state instead of toggling.
        if (player == null) {
            MusicServiceUtils.pausePlayback();
            preparePlayer();
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.play();
        }
    }

    private void onPlayStarted() {
        SendLogWorker.sendLog("playStatus", "action=play, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown") + ", position = "
                + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition).orElse(0L));
        // Setting dirty makes the rebuild below start playing, because startPlayback applies it as
        // play-when-ready.
        viewModel.dirty = true;
        preparePlayer();
        MusicServiceUtils.pausePlayback();
    }

    public void scheduleProgressUpdate(long delayMillis) {
        // The message is obtained before pending ones are removed and is not yet in the queue.
        // Removing code 1 keeps a single polling loop however often this is called.
        Message message = progressHandler.obtainMessage(1);
        progressHandler.removeMessages(1);
        progressHandler.sendMessageDelayed(message, delayMillis);
    }

    /**
     * Returns the delay to the next poll, which is 100 ms in every path, including when there is
     * no player or a call throws.
     */
    public long updateProgress() {
        if (player == null) {
            return 100;
        }

        try {
            long duration = player.getDuration();
            long position = Math.min(player.getCurrentPosition(), duration);

            // The UI changes only when the position is non-negative and the duration is known and
            // positive. The position has already been clamped to the duration.
            if (position >= 0 && duration > 0) {
                String durationStr = MusicServiceUtils2.formatDuration(getContext(), duration / 1000);
                if (!durationText.getText().equals(durationStr)) {
                    durationText.setText(durationStr);
                }

                updatePositionText(position);

                // Example: a position of 45000 ms in a duration of 180000 ms gives progress 25,
                // and the duration label is built from 180 seconds.
                int progress = (int) (position * 100 / duration);
                progressBar.setProgress(progress);
            }

            return 100;

        } catch (Exception e) {
            if (e.getMessage() != null) {
                Log.e("PlayFragment", e.getMessage());
            }
        }

        return 100;
    }

    public final void updatePositionText(long position) {
        // Negative positions show as zero. Milliseconds are truncated to whole seconds, so 65999
        // shows as 65 seconds.
        positionText.setText(MusicServiceUtils2.formatDurationFull(getContext(), Math.max(0, position) / 1000));
    }

    public void onPlaybackComplete() {
        viewModel.submitAnswers();
        RestrictManager.getInstance().markPotential();
        SendLogWorker.sendLog("playStatus", "action=complete, from=demo, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue()).map(QuestionnaireViewModel.Answers::key).orElse("unknown"));

        // With the skip-gift flag, completion goes straight to main after resetting the home
        // cover; otherwise it goes to the gift screen.
        if (RestrictManager.getInstance().isSkipGift()) {
            AmbianceSettingsStore.getInstance().initHomeCover();
            ((NewQuestionActivity) getActivity()).goToMain();
        } else {
            NavigationHelper.navigate(NavHostFragment.findNavController(DemoPlayFragment.this), R.id.action_questionPlay_to_questionGift, R.id.action_gift_to_goalSuggest, new Bundle());
        }
    }

    public void releasePlayer() {
        // Position, window index and play-when-ready are saved into the view model before the
        // release, which lets startPlayback resume the same spot. The listener is removed first so
        // the released player sends no more callbacks here.
        SimpleExoPlayer exoPlayer = player;
        if (exoPlayer != null) {
            viewModel.lastUpdated = exoPlayer.getCurrentPosition();
            viewModel.questionIndex = player.getCurrentWindowIndex();
            viewModel.dirty = player.getPlayWhenReady();
            player.removeListener(this);
            player.release();
            player = null;
        }

        if (loudnessEnhancer != null) {
            loudnessEnhancer.release();
            loudnessEnhancer = null;
        }
    }

    public void startPlayback() {
        if (currentItem == null) {
            return;
        }
        // Seeks to the saved window and position and applies the saved play-when-ready before
        // prepare. Failures while building the URI or setting up the player are logged and leave
        // the player without media.
        try {
            MediaItem.Builder mediaItemBuilder = new MediaItem.Builder();
            mediaItemBuilder.setUri(DeviceInfo.getMediaUri(getContext(), currentItem.titleRes));
            MediaItem mediaItem = mediaItemBuilder.build();

            player.setMediaItem(mediaItem);
            player.seekTo(viewModel.questionIndex, viewModel.lastUpdated);
            player.setPlayWhenReady(viewModel.dirty);
            player.prepare();
        } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
            com.socks.library.KLog.d(e);
        }
    }

    private void bindItem(ImageView imageView, TextView readerTitle, ImageView readerImage,
                          TextView readerText, TextView authorText, TextView readerSummary, TextView readerSummaryContent,
                          Runnable loadSuccess, QuestionnaireViewModel.Answers option) {
        // Null emissions are ignored. Each real one replaces currentItem, rebuilds the player, and
        // loads the cover without disk caching. It then fills the texts, logs the enter event and
        // runs loadSuccess.
        if (option != null) {
            currentItem = viewModel.getOption(option.key());

            preparePlayer();

            Glide.with(DemoPlayFragment.this).load(currentItem.coverRes).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
            readerTitle.setText(currentItem.label);
            if (!RestrictManager.getInstance().isHideReader() && !RestrictManager.getInstance().isNarratorSummary()) {
                Glide.with(DemoPlayFragment.this).load(currentItem.coverUrl).into(readerImage);
            }
            readerText.setText("读者");
            authorText.setText(currentItem.narrator);
            // An empty tempo leaves the summary label as laid out. With the narrator-summary flag,
            // the narrator name overrides the tempo text.
            if (!TextUtils.isEmpty(currentItem.tempo)) {
                readerSummary.setText(getResources().getString(R.string.demo_reader_tempo, currentItem.tempo));
            }
            if (RestrictManager.getInstance().isNarratorSummary()) {
                readerSummary.setText(currentItem.narrator);
            }
            readerSummaryContent.setText(currentItem.summary);

            SendLogWorker.sendLog("playStatus", "action=enter, item = " +
                    Optional.ofNullable(viewModel.getAnswers().getValue())
                            .map(QuestionnaireViewModel.Answers::key).orElse("unknown") + ", position = "
                    + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition).orElse(0L));
            loadSuccess.run();
        }
    }

    public static final class ProgressHandler extends Handler {
        /**
         * Held weakly so queued poll messages do not keep a destroyed fragment in memory. Once the
         * fragment is cleared, handleMessage returns without rescheduling and the loop stops.
         */
        public final WeakReference<DemoPlayFragment> fragmentRef;

        public ProgressHandler(DemoPlayFragment fragment) {
            // The no-argument constructor binds to the creating thread's looper, which is the main
            // thread since onViewCreated builds this handler.
            super();
            this.fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            DemoPlayFragment fragment = fragmentRef.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case 1:
                    // Each poll updates the UI and reschedules itself with the returned delay.
                    long delayMillis = fragment.updateProgress();
                    fragment.scheduleProgressUpdate(delayMillis);
                    break;
            }
        }
    }

    public void skipToNext() {
        viewModel.submitAnswers();
        SendLogWorker.sendLog("playStatus", "action=skip, item = " +
                Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key).orElse("unknown") +
                ", position = " + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition).orElse(0L));
        // The flags are reversed from onPlaybackComplete. The force-gift flag sends the user to
        // the gift screen; otherwise they go to main after the home cover is reset.
        if (RestrictManager.getInstance().isForceGift()) {
            NavigationHelper.navigate(NavHostFragment.findNavController(DemoPlayFragment.this), R.id.action_questionPlay_to_questionGift, R.id.action_gift_to_goalSuggest, new Bundle());
        } else {
            AmbianceSettingsStore.getInstance().initHomeCover();
            ((NewQuestionActivity) getActivity()).goToMain();
        }
    }
}
