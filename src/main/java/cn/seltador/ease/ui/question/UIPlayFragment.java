/*
 * Plays a preview track that matches the chosen purpose, then moves the user on. Observing the
 * activity-scoped QuestionnaireViewModel's answers sets the icon and label, picks currentItem and
 * rebuilds the ExoPlayer. The play button either leaves at once, when the skip-demo or
 * new-demo-style flag is set, or fades out the header, icon and button and then starts playback
 * with a vibration. releasePlayer stores the player's window, position and play-when-ready in the
 * view model and prepareMedia restores them, so the player can be torn down and rebuilt across
 * lifecycle calls. A handler polls every 100 ms, and when the track ends onComplete navigates to
 * the try screen.
 */
package cn.seltador.ease.ui.question;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.core.view.ViewCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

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
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils;

import java.util.Optional;

import java.lang.ref.WeakReference;

/**
 * Registered as the listener on each player it builds; onPlaybackStateChanged is the only listener
 * method it overrides.
 */
public class UIPlayFragment extends BaseFragment implements Player.EventListener {

    /**
     * Set when the fragment object is constructed, not when it becomes visible. onDestroyView logs
     * the elapsed milliseconds as the stay time.
     */
    public long startTime = System.currentTimeMillis();

    public QuestionnaireViewModel viewModel;
    public SimpleExoPlayer player;

    /**
     * Chosen from the answer key in bindAnswers. prepareMedia loads nothing while it is null, and
     * updatePosition compares playback against its lengthMs.
     */
    public QuestionnaireViewModel.AudioItem currentItem;

    /**
     * Being static and holding only a weak reference, it does not keep the fragment reachable
     * while messages wait in the queue; once the fragment is gone, messages are dropped. Message 1
     * runs one poll and reschedules itself with the delay that poll returns, so one
     * schedulePositionUpdate call keeps the loop going.
     */
    public static final class ProgressHandler extends Handler {
        public final WeakReference<UIPlayFragment> fragment;

        public ProgressHandler(UIPlayFragment f) {
            fragment = new WeakReference<>(f);
        }

        @Override
        public void handleMessage(Message msg) {
            UIPlayFragment target = fragment.get();

            if (target == null) {
                return;
            }

            if (msg.what == 1) {
                target.schedulePositionUpdate(target.updatePosition());
            }
        }
    }

    /**
     * Created in onViewCreated. onStart dereferences it through schedulePositionUpdate, which
     * works because onViewCreated runs before onStart.
     */
    public UIPlayFragment.ProgressHandler progressHandler;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Active only while this fragment is at least started. It turns back into onExit's
        // confirmation dialog instead of a plain pop.
        requireActivity().getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                onExit();
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Activity scope shares the answers and the saved player state with the other
        // questionnaire steps.
        viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);

        View root = inflater.inflate(R.layout.fragment_first, container, false);
        View topContent = root.findViewById(R.id.statusBarPadding);
        DensityUtils.fitStatusBar(topContent);

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View topContent = view.findViewById(R.id.titleText);

        TextView titleView = view.findViewById(R.id.purposeLabel);
        ImageView selectedCard = view.findViewById(R.id.selectedCard);
        selectedCard.setVisibility(View.VISIBLE);
        ViewCompat.setTransitionName(selectedCard, "selectedCard");
        View playButton = view.findViewById(R.id.play_button);
        TextView textView = view.findViewById(R.id.click_to_skip);
        TextView testButton = view.findViewById(R.id.test_button_second);



        // These are the start values for the fade-outs in onPlayClicked: the header and button
        // begin fully opaque and the icon half transparent.
        topContent.setAlpha(1.0f);
        selectedCard.setAlpha(0.5f);
        playButton.setAlpha(1.0f);

        // The skip link's click listener is attached only when its fade-in starts, 100 ms in, so
        // taps before that do nothing.
        textView.animate().setStartDelay(100).alpha(1.0f).setDuration(1000).withStartAction(() -> {
            bindSkipText(textView);
        }).start();

        if (RestrictManager.getInstance().isGreySkip()) {
            textView.setTextColor(getResources().getColor(R.color.grey_btn_text));
        }

        // Wrapping the click in a Runnable captures the three views that onPlayClicked animates.
        Runnable playEndAction = () -> onPlayClicked(selectedCard, playButton, topContent);


        // Each new answers value re-runs bindAnswers, which rebuilds the player, so playback
        // always follows the latest key.
        viewModel.getAnswers().observe(getViewLifecycleOwner(), answers -> {
            bindAnswers(selectedCard, titleView, answers);
        });


        playButton.setOnClickListener(v -> playEndAction.run());

        progressHandler = new ProgressHandler(this);
    }

    private void bindAnswers(ImageView selectedCard, TextView titleView, QuestionnaireViewModel.Answers answers) {
        if (answers != null) {
            // createPlayer must run after currentItem is set, because prepareMedia reads it to
            // choose the raw resource.
            currentItem = viewModel.getOption(answers.key());
            createPlayer();

            if (answers.isBothPurpose()) {
                selectedCard.setImageResource(R.drawable.ic_sprites_sprout_1);
            } else if (answers.isRelax()) {
                selectedCard.setImageResource(R.drawable.ic_sprites_flower_green_relax);
            } else {
                selectedCard.setImageResource(R.drawable.ic_sprites_moon_1);
            }

            titleView.setText(answers.isBothPurpose() ? "助眠减压" : answers.isRelax() ? "缓解压力" : "改善睡眠");

            // The position is logged as 0 when no player exists yet.
            SendLogWorker.sendLog("playStatus", "action=enter, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                    .map(QuestionnaireViewModel.Answers::key)
                    .orElse("unknown") + ", position = " + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition)
                    .orElse(0L));
        }
    }

    /**
     * The skip-demo flag wins over the new-demo-style flag. Only when neither is set does the
     * local preview run.
     */
    private void onPlayClicked(ImageView selectedCard, View playButton, View topContent) {
        if (RestrictManager.getInstance().isSkipDemo()) {
            onTry();
        } else if (RestrictManager.getInstance().isNewDemoStyle()){
            navigateToTry();
        } else {
            SendLogWorker.sendLog("playStatus", "action=play, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                    .map(QuestionnaireViewModel.Answers::key)
                    .orElse("unknown") + ", position = " + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition)
                    .orElse(0L));

            // Both views stop taking taps so a second tap cannot restart the fade sequence.
            selectedCard.setClickable(false);
            playButton.setClickable(false);

            // The header and icon fade between 520 and 920 ms. The button fades from 920 to 1320
            // ms, and its end action then starts playback.
            topContent.animate().setStartDelay(520).setDuration(400).alpha(0.0f).start();

            selectedCard.animate().setStartDelay(520)
                    .setDuration(400)
                    .alpha(0.0f)
                    .withEndAction(() -> {
                        selectedCard.setVisibility(View.INVISIBLE);
                    })
                    .start();

            playButton.animate()
                    .setStartDelay(920)
                    .setDuration(400)
                    .alpha(0.0f)
                    .withEndAction(() -> {
                        onPlayFinished(playButton);
                    }).start();
        }
    }

    @Override
    public void onDestroyView() {
        // The stay time is measured from fragment construction, so it includes time before the
        // view appeared.
        SendLogWorker.sendLog("ThirdFragmentStatus", "stay=" + (System.currentTimeMillis() - startTime));
        super.onDestroyView();
    }

    private void bindSkipText(TextView textView) {
        textView.setOnClickListener(v -> onSkipTextClicked(v));
    }

    private void onSkipTextClicked(View view) {
        SendLogWorker.sendLog("playStatus", "action=clickSkipText, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key)
                        .orElse("unknown") + ", position = " + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition)
                        .orElse(0L)
        );
        onSkip();
    }

    /**
     * Used when the new-demo-style flag is set; it leaves without playing, logging or submitting.
     */
    public void navigateToTry() {
        NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.action_playFragment, R.id.action_playFragment_to_threeDayIntroFragment, new Bundle());
    }

    /**
     * Reached through onPlaybackStateChanged when the track ends. It calls markPotential on
     * RestrictManager before logging and navigating to the try destination.
     */
    public void onComplete() {
        viewModel.submitAnswers();
        RestrictManager.getInstance().markPotential();
        SendLogWorker.sendLog("playStatus", "action=complete, , item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                .map(QuestionnaireViewModel.Answers::key)
                .orElse("unknown"));
        NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.action_playFragment, R.id.action_playFragment_to_tryFragment, new Bundle());

    }

    /**
     * Back submits and logs a leave event, then only asks for confirmation. The positive button
     * runs onSkip; the negative button just closes the dialog, and playback continues.
     */
    public void onExit() {
        viewModel.submitAnswers();
        SendLogWorker.sendLog("playStatus", "action=leave, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                .map(QuestionnaireViewModel.Answers::key)
                .orElse("unknown") + ", position = " + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition)
                .orElse(0L));
        new MaterialAlertDialogBuilder(getContext(), R.style.AlertDialogTheme)
                .setMessage("确定要跳过试听吗？")
                .setPositiveButton("跳过", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        onSkip();
                    }
                })
                .setNegativeButton("继续试听", null)
                .show();
    }

    /**
     * Records the skip in RestrictManager before submitting, then sets the home cover and hands
     * over to the host activity. That activity must be a NewQuestionActivity, or the cast throws
     * ClassCastException.
     */
    public void onSkip() {
        RestrictManager.getInstance().markOnboardSkipped();
        viewModel.submitAnswers();
        SendLogWorker.sendLog("playStatus", "action=skip, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                .map(QuestionnaireViewModel.Answers::key)
                .orElse("unknown") + ", position = " + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition)
                .orElse(0L));
        AmbianceSettingsStore.getInstance().initHomeCover();

        ((NewQuestionActivity) getActivity()).goToMain();
    }

    /**
     * Works like onSkip without markOnboardSkipped; it is reached when the skip-demo flag is set.
     */
    public void onTry() {
        viewModel.submitAnswers();
        SendLogWorker.sendLog("playStatus", "action=try, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
                        .map(QuestionnaireViewModel.Answers::key)
                        .orElse("unknown") + ", position = " + Optional.ofNullable(player).map(SimpleExoPlayer::getCurrentPosition)
                        .orElse(0L)
        );
        AmbianceSettingsStore.getInstance().initHomeCover();
        ((NewQuestionActivity) getActivity()).goToMain();
    }


    /**
     * Setting dirty to true before createPlayer makes prepareMedia call setPlayWhenReady(true), so
     * the rebuilt player starts at once; the background music is then stopped.
     */
    private void onPlayFinished(View playButton) {
        playButton.setVisibility(View.INVISIBLE);
        viewModel.dirty = true;
        createPlayer();
        vibrate();
        MusicServiceUtils.stopBgm();
    }

    /**
     * Removing any queued message 1 before sending keeps a single poll chain, even when onStart
     * schedules again while one is already pending.
     */
    public void schedulePositionUpdate(long delay) {
        Message handlerMsg = progressHandler.obtainMessage(1);
        progressHandler.removeMessages(1);
        progressHandler.sendMessageDelayed(handlerMsg, delay);
    }

    // Polled by the progress handler; vibrates once when the preview length is reached
    public long updatePosition() {
        // Every branch returns 100, so polling always runs every 100 ms.
        if (player == null) {
            return 100;
        }

        try {
            long duration = player.getDuration();
            // Clamped to the duration. getDuration is negative (C.TIME_UNSET) until the duration
            // is known, so the check below returns early in that case.
            long pos = Math.min(player.getCurrentPosition(), duration);

            if (pos < 0 || duration <= 0) {
                return 100;
            }

            // hasVoiceChoice lives on the view model, so this fires at most once per view model:
            // once the position passes the item's lengthMs, onPlayStarted vibrates and later polls
            // skip this block.
            if (pos >= currentItem.lengthMs && !viewModel.hasVoiceChoice) {
                onPlayStarted();
                viewModel.hasVoiceChoice = true;
            }

            onPositionChanged(duration - pos);
            return 100;

        } catch (Exception ex) {
            if (ex.getMessage() != null) {
                Log.e("PlayFragment", ex.getMessage());
            }
        }

        return 100;
    }

    public final void onPositionChanged(long remaining) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Below API 24 the player is released in onPause and rebuilt in onResume; from 24 on this
        // happens in onStop and onStart instead.
        if (Util.SDK_INT < 24) {
            releasePlayer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 24 on, the player built in onStart is normally present here, so this only
        // rebuilds it when it is missing.
        if ((Util.SDK_INT < 24 || player == null)) {
            createPlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (Util.SDK_INT >= 24) {
            createPlayer();
        }
        // Runs one poll immediately; the handler then continues the loop.
        schedulePositionUpdate(updatePosition());
    }

    @Override
    public void onStop() {
        super.onStop();

        if (Util.SDK_INT >= 24) {
            releasePlayer();
        }
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        // STATE_ENDED means the whole track played, which counts as completing the preview.
        if (state == Player.STATE_ENDED) {
            onComplete();
        }
    }

    /**
     * The window index, position and play-when-ready are saved into the view model first, so the
     * next createPlayer resumes from the same point in the same play state. The fragment is
     * detached as listener before release.
     */
    public void releasePlayer() {
        if (player != null) {
            viewModel.lastUpdated = player.getCurrentPosition();
            viewModel.questionIndex = player.getCurrentWindowIndex();
            viewModel.dirty = player.getPlayWhenReady();
            player.removeListener(this);
            player.release();
            player = null;
        }
    }

    public void createPlayer() {
        // Without a context the fragment is detached, so no player is built and player keeps its
        // previous value.
        if (getContext() == null) {
            return;
        }

        // Unlike releasePlayer, this drops the old player without saving its position, so the
        // restore uses whatever was saved last.
        if (player != null) {
            player.release();
            player = null;
        }


        DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext());

        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();

        builder.clearSelectionOverrides();
        trackSelector.setParameters(builder);

        player = new SimpleExoPlayer.Builder(getContext()).build();
        AudioAttributes.Builder aaBuilder = new AudioAttributes.Builder();
        aaBuilder.setUsage(C.USAGE_MEDIA);
        aaBuilder.setContentType(C.CONTENT_TYPE_MOVIE);
        // Passing true lets ExoPlayer handle audio focus for this player.
        player.setAudioAttributes(aaBuilder.build(), true);
        player.addListener(this);
        prepareMedia();
    }

    public void prepareMedia() {
        // With no item chosen yet, the new player stays empty until bindAnswers calls createPlayer
        // again.
        if (currentItem == null) {
            return;
        }

        try {
            MediaItem.Builder builder = new MediaItem.Builder();
            builder.setUri(DeviceInfo.rawResourceUri(getContext(), currentItem.titleRes));
            MediaItem mPlayerItem = builder.build();
            player.setMediaItem(mPlayerItem);
            // The state that releasePlayer saved is restored here. playWhenReady comes from dirty,
            // which onPlayFinished sets to true.
            player.seekTo(viewModel.questionIndex, viewModel.lastUpdated);
            player.setPlayWhenReady(viewModel.dirty);
            player.prepare();
        } catch (IllegalArgumentException
                | IllegalStateException
                | SecurityException exc) {
            com.socks.library.KLog.d(exc);
        }
    }

    /**
     * The hasVoiceChoice guard makes the vibration fire at most once.
     */
    public void onPlayStarted() {
        if (viewModel.hasVoiceChoice) return;

        vibrate();
        viewModel.hasVoiceChoice = true;
    }

    public final void vibrate() {
        // Returns without vibrating when detached; otherwise it vibrates for 100 ms.
        if (getContext() == null) return;

        Vibrator vibratorNew = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibratorNew.vibrate(100);
    }

}
