/*
 * Plays a sample audio track for the purpose chosen earlier in the questionnaire and lets the user
 * start, pause, replay or skip it before moving on. The shared QuestionnaireViewModel's answers
 * LiveData drives bindItem, which picks the item, rebuilds the ExoPlayer and sets the artwork. The
 * player is created and released in paired lifecycle callbacks, and its position, window index and
 * play-when-ready flag are kept in the view model between instances. A FragmentHandler polls every
 * 100 ms to refresh the remaining-time text and to reveal the replay button once the item's length
 * is reached. Skip, try and complete paths each log a playStatus event before leaving the screen.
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

import androidx.navigation.fragment.NavHostFragment;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.R;
import cn.seltador.ease.http.worker.SendLogWorker;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import androidx.lifecycle.ViewModelProvider;

import app.core.navigation.NavigationHelper;

import app.state.AmbianceSettingsStore;
import app.state.RestrictManager;
import app.state.ViewStoreOwner;
import app.holder.HomeViewModel;
import app.ui.symptom.QuestionnaireViewModel;
import app.util.DensityUtils;
import app.util.DeviceInfo;
import app.util.MusicServiceUtils;
import app.util.MusicServiceUtils2;

import java.util.Optional;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.ref.WeakReference;

/**
 * Being a Player.EventListener lets initPlayer register the fragment itself, so the playing-state
 * and end-of-playback callbacks below reach it.
 */
public class PlayFragment extends BaseFragment implements Player.EventListener {
	private static final String TAG = "PlayFragment";
	
	public FragmentHandler handler;
	public QuestionnaireViewModel viewModel;
	/**
	 * Set when the instance is constructed, not when the view is created, so the stay logged in
	 * onDestroyView counts from construction.
	 */
	public long startTime = System.currentTimeMillis();
	
	public ImageView coverImage;
	public TextView timeText;
	public ImageView playButton;
	public ImageView replayButton;
	
	/**
	 * Null before the first initPlayer and after each releasePlayer, so readers such as
	 * updateProgress and onPlayPauseClick check it first.
	 */
	public SimpleExoPlayer player;
	/**
	 * Stays null until the first non-null answers reach bindItem; until then preparePlayer leaves
	 * the player without media.
	 */
	public QuestionnaireViewModel.AudioItem currentItem;
	
	/**
	 * Static and holding only a weak reference, so a queued poll message does not keep a finished
	 * fragment alive.
	 */
	public static final class FragmentHandler extends Handler {
		public final WeakReference<PlayFragment> fragmentRef;
		
		public FragmentHandler(PlayFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PlayFragment fragment = fragmentRef.get();
			// The fragment may already have been collected while a message was still queued; the
			// poll chain then stops here.
			if (fragment == null) return;
			switch (msg.what) {
				// Polls the playback progress and schedules the next poll
				case 1:
					fragment.scheduleProgress(fragment.updateProgress());
					break;
			}
		}
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Also registers the per-view-state callbacks used below; viewModel must be set here
		// because onViewCreated and the player methods read it.
		viewModel = new ViewModelProvider(getActivity()).get(QuestionnaireViewModel.class);
		if (RestrictManager.getInstance().isHomePreloadEnabled()) {
			HomeViewModel homeViewModel = new ViewModelProvider(ViewStoreOwner.getInstance()).get(HomeViewModel.class);
		}
		View view = inflater.inflate(R.layout.fragment_question_play, container, false);
		DensityUtils.fitStatusBar(view.findViewById(R.id.main));
		return view;
	}
	
	@Override 
	public void onDestroyView() { 
		// Reports the elapsed milliseconds, e.g. a construction at 10000 and destruction at 55000
		// logs stay=45000.
		SendLogWorker.sendLog("ThirdFragmentStatus", "stay=" + (System.currentTimeMillis() - startTime)); 
		super.onDestroyView();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ImageView appBG = view.findViewById(R.id.app_bg);
		View imageOuterA = view.findViewById(R.id.image_outer_a);
		View imageInnerB = view.findViewById(R.id.image_inner_b);
		if (RestrictManager.getInstance().isSoundHealCard()) {
			imageOuterA.setVisibility(View.INVISIBLE);
			imageInnerB.setVisibility(View.VISIBLE);
		}
		View imageFrameC = view.findViewById(R.id.image_frame_c);
		View coverContainer = view.findViewById(R.id.cover_container);
		TextView skipAction = view.findViewById(R.id.skip_action);
		View demoBadge = view.findViewById(R.id.demo_badge);
		coverImage = view.findViewById(R.id.cover_image);
		timeText = view.findViewById(R.id.time_text);
		playButton = view.findViewById(R.id.play_button);
		replayButton = view.findViewById(R.id.replay_button);
		TextView titleText = view.findViewById(R.id.title_text);
		ImageView previewImage = view.findViewById(R.id.preview_image);
		
		// With animations muted, the views jump to full opacity at once instead of fading in over
		// one second with staggered delays.
		if (RestrictManager.getInstance().isMuteAnimation()) {
			appBG.setAlpha(1f);
			imageOuterA.setAlpha(1f);
			imageInnerB.setAlpha(1f);
			coverContainer.setAlpha(1f);
		} else {
			appBG.animate().setStartDelay(200L).setDuration(1000L).alpha(1f).start();
			imageOuterA.animate().setStartDelay(400L).alpha(1f).setDuration(1000L).start();
			imageInnerB.animate().setStartDelay(400L).alpha(1f).setDuration(1000L).start();
			coverContainer.animate().setStartDelay(800L).alpha(1f).setDuration(1000L).start();
		}
		
		if (RestrictManager.getInstance().isDemoDuration()) {
			demoBadge.setVisibility(View.VISIBLE);
		}
		// The click listener is attached only when the fade actually starts, 100 ms in, so a tap
		// on the still-invisible text does nothing.
		skipAction.animate().setStartDelay(100L).alpha(1f).setDuration(1000L).withStartAction(() -> bindSkipText(skipAction)).start();
		
		if (RestrictManager.getInstance().isGreySkip()) {
			skipAction.setTextColor(getResources().getColor(R.color.sm_text));
		}
		
		imageFrameC.setOnClickListener(v -> onPlayPauseClick(v));
		
		// Shared by both tap targets so the outer image and the cover container start the same
		// reveal sequence.
		Runnable revealRunnable = () -> playWithAnimation(imageOuterA, imageInnerB, coverContainer, appBG, imageFrameC);
		
		// Tied to the view lifecycle, so each new view receives the current answers again and
		// bindItem rebuilds the player and images.
		viewModel.getAnswers().observe(getViewLifecycleOwner(), answers -> bindItem(previewImage, appBG, answers));
		
		imageOuterA.setOnClickListener(v -> revealRunnable.run());
		coverContainer.setOnClickListener(v -> revealRunnable.run());
		
		// The handler is created here, and scheduleProgress dereferences it, so polling must not
		// start before onViewCreated runs.
		handler = new FragmentHandler(this);
	}
	
	@Override 
	public void onPause() { 
		super.onPause();
		// Below 24 the player lives from onResume to onPause; otherwise it lives from onStart to
		// onStop. Each branch
		// releases what its partner created.
		if (Util.SDK_INT < 24) {
			releasePlayer();
		}
	}
	
	@Override 
	public void onResume() { 
		super.onResume();
		// A null player is also recreated here, so the player is rebuilt even on the branch that
		// normally uses onStart.
		if (Util.SDK_INT < 24 || player == null) {
			initPlayer();
		}
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Registered with the fragment as lifecycle owner, so while it is attached the back key
		// opens the skip dialog instead of popping the screen.
		requireActivity().getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
				@Override
				public void handleOnBackPressed() {
					showSkipDialog();
				}
			});
	}
	
	@Override 
	public void onStart() {
		super.onStart();
		if (Util.SDK_INT >= 24) {
			initPlayer();
		}
		// Starts the 100 ms poll chain; the handler already exists because onViewCreated runs
		// before onStart.
		scheduleProgress(updateProgress());
	}
	
	@Override 
	public void onStop() {
		super.onStop();
		if (Util.SDK_INT >= 24) {
			releasePlayer();
		}
	}
	
	private void onPlayPauseClick(View view) {
		Player player = this.player;
		// With no player, the background music is stopped and a new player is built; whether it
		// starts depends on the saved play-when-ready flag.
		if (player == null) {
			MusicServiceUtils.stopBgm();
			initPlayer();
			return;
		}
		if (player.isPlaying()) {
			this.player.pause();
		} else {
			this.player.play();
		}
	}
	
	private void dismissCover(View view) {
		view.setVisibility(View.INVISIBLE);
		// This is set before initPlayer so that preparePlayer passes true to setPlayWhenReady.
		viewModel.dirty = true;
		initPlayer();
		vibrate2();
		MusicServiceUtils.stopBgm();
	}
	
	/**
	 * Plays the reveal: the background and images fade out from 520 to 920 ms, the cover container
	 * from 920 to 1320 ms and then dismissCover starts playback, while the frame and play button
	 * fade in.
	 */
	private void playWithAnimation(View outerView, View innerView, View playView, ImageView bgView, View contentView) {
		// These flags end the reveal early and leave through the try path or the try destination
		// instead of starting the player here.
		if (RestrictManager.getInstance().isSkipDemo()) {
			tryItem();
			return;
		}
		if (RestrictManager.getInstance().isNewDemoStyle()) {
			navigateToTry();
			return;
		}
		SendLogWorker.sendLog("playStatus",
			"action=play, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
				.map(item -> item.key()).orElse("unknown")
				+ ", position = " + Optional.ofNullable(player)
				.map(p0 -> p0.getCurrentPosition()).orElse(0L));
		// Taps are disabled first so a second tap during the 1.3 s of animation cannot restart the
		// sequence.
		outerView.setClickable(false);
		innerView.setClickable(false);
		playView.setClickable(false);
		bgView.animate().setStartDelay(520L).setDuration(400L).alpha(0f).start();
		outerView.animate().setStartDelay(520L).setDuration(400L).alpha(0f).withEndAction(() -> outerView.setVisibility(View.INVISIBLE)).start();
		innerView.animate().setStartDelay(520L).setDuration(400L).alpha(0f).withEndAction(() -> innerView.setVisibility(View.INVISIBLE)).start();
		playView.animate().setStartDelay(920L).setDuration(400L).alpha(0f).withEndAction(() -> dismissCover(playView)).start();
		// The frame must be visible before its alpha animation, otherwise the fade-in would not be
		// seen.
		contentView.setVisibility(View.VISIBLE);
		contentView.animate().setStartDelay(640L).setDuration(200L).alpha(1f).start();
		playButton.setVisibility(View.VISIBLE);
		playButton.animate().setStartDelay(480L).alpha(1f).setDuration(840L).start();
	}
	
	private void bindSkipText(TextView skipText) {
		skipText.setOnClickListener(v -> onSkipClick(v));
	}
	
	private void onSkipClick(View view) {
		SendLogWorker.sendLog("playStatus",
			"action=clickSkipText, item = " + 
			Optional.ofNullable(viewModel.getAnswers().getValue())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p0 -> p0.getCurrentPosition()).orElse(0L));
		skipItem();
	}
	
	/**
	 * Opens a confirm dialog; only its negative button calls skipItem, and the positive button has
	 * no listener so it only closes the dialog.
	 */
	public void showSkipDialog() {
		viewModel.submitAnswers();
		SendLogWorker.sendLog("playStatus", 
			"action=leave, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p0 -> p0.getCurrentPosition()).orElse(0L));
		new MaterialAlertDialogBuilder(getContext(), R.style.Ease_AlertDialog_Confirm)
			.setMessage("确定要跳过试听吗？")
			.setNegativeButton("跳过", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					skipItem();
				}
			})
			.setPositiveButton("继续试听", null)
			.show();
	}

	/**
	 * Marks the onboarding as skipped, then hands off to the host activity; the cast requires the
	 * host to be a NewQuestionActivity.
	 */
	public void skipItem() {
		RestrictManager.getInstance().markOnboardSkipped();
		viewModel.submitAnswers();
		SendLogWorker.sendLog("playStatus",
			"action=skip, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p0 -> p0.getCurrentPosition()).orElse(0L));
		AmbianceSettingsStore.getInstance().initHomeCover();
		((NewQuestionActivity) getActivity()).goToMain();
	}

	/**
	 * Same hand-off as skipItem but without marking the onboarding as skipped, and logged as a
	 * try.
	 */
	public void tryItem() {
		viewModel.submitAnswers();
		SendLogWorker.sendLog("playStatus",
			"action=try, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p0 -> p0.getCurrentPosition()).orElse(0L));
		AmbianceSettingsStore.getInstance().initHomeCover();
		((NewQuestionActivity) getActivity()).goToMain();
	}
	
	/**
	 * Player callbacks: the cover follows isPlaying, and the end of playback moves on.
	 */
	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
		// Shows the pause image while audio plays and the continue image while it does not.
		coverImage.setImageResource(isPlaying ? R.drawable.bg_pause : R.drawable.bg_continue);
	}
	
	// State 4 means the playback has ended
	@Override
	public void onPlaybackStateChanged(int state) {
		if (state == 4) {
			navigateToComplete();
		}
	}
	
	/**
	 * Returns quietly when detached, since there is no context from which to get the vibrator.
	 */
	public final void vibrate2() {
		if (getContext() == null) return;
		Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100l);
	}
	
	/**
	 * Any existing player is released first, so at most one instance is held at a time and a
	 * rebuild for a new item starts clean.
	 */
	public void initPlayer() {
		if (getContext() == null) return;
		if (player != null) {
			player.release();
			player = null;
		}
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(getContext());
		DefaultTrackSelector.ParametersBuilder parameters = trackSelector.buildUponParameters();
		parameters.clearSelectionOverrides();
		trackSelector.setParameters(parameters);
		SimpleExoPlayer newPlayer = new SimpleExoPlayer.Builder(getContext()).build();
		AudioAttributes.Builder audioAttributes = new AudioAttributes.Builder();
		audioAttributes.setUsage(1);
		audioAttributes.setContentType(3);
		// The true flag makes ExoPlayer manage audio focus itself for these attributes.
		newPlayer.setAudioAttributes(audioAttributes.build(), true);
		newPlayer.addListener(this);
		player = newPlayer;
		// Prepares straight away, so a rebuild keeps the saved position and play-when-ready state
		// from the view model.
		preparePlayer();
	}
	
	public void releasePlayer() {
		if (player != null) {
			// Saving position, window index and play-when-ready here lets the next preparePlayer
			// resume, e.g. a release at 42000 ms while playing seeks back to 42000 ms and plays
			// on.
			viewModel.lastUpdated = player.getCurrentPosition();
			viewModel.questionIndex = player.getCurrentWindowIndex();
			viewModel.dirty = player.getPlayWhenReady();
			player.removeListener(this);
			player.release();
			player = null;
		}
	}
	
	/**
	 * Loads the current item's raw resource, seeks to the saved point and applies the saved
	 * play-when-ready flag before preparing.
	 */
	public void preparePlayer() {
		if (currentItem == null) return;
		try {
			MediaItem.Builder builder = new MediaItem.Builder();
			builder.setUri(DeviceInfo.rawResourceUri(getContext(), currentItem.titleRes));
			MediaItem mediaItem = builder.build();
			player.setMediaItem(mediaItem);
			player.seekTo(viewModel.questionIndex, viewModel.lastUpdated);
			player.setPlayWhenReady(viewModel.dirty);
			player.prepare();
		} catch (IllegalArgumentException iae) {
			com.socks.library.KLog.d(iae);
		} catch (IllegalStateException ise) {
			com.socks.library.KLog.d(ise);
		} catch (SecurityException se) {
			com.socks.library.KLog.d(se);
		}
	}
	
	public void navigateToComplete() {
		viewModel.submitAnswers();
		RestrictManager.getInstance().markPotential();
		SendLogWorker.sendLog("playStatus",
			"action=complete, " + ", item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
			.map(item -> item.key()).orElse("unknown"));
		// Moves from the play destination to the completion screen through the play_to_complete
		// action with empty arguments.
		NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.play_fragment, R.id.play_to_complete, new Bundle());
	}
	
	public void navigateToTry() {
		NavigationHelper.navigate(NavHostFragment.findNavController(this), R.id.play_fragment, R.id.play_to_try, new Bundle());
	}
	
	/**
	 * Any queued poll is removed before sending, so only one poll is ever pending even when
	 * onStart and the handler both schedule.
	 */
	public void scheduleProgress(long delayMs) {
		Message message = handler.obtainMessage(1);
		handler.removeMessages(1);
		handler.sendMessageDelayed(message, delayMs);
	}
	
	/**
	 * Always returns 100, giving a steady 100 ms poll whether or not a player exists.
	 */
	public long updateProgress() {
		if (player == null) return 100;
		try {
			long duration = player.getDuration();
			// Clamping to the duration keeps the remaining time from going negative when the
			// position runs past the reported end.
			long position = Math.min(player.getCurrentPosition(), duration);
			// An unknown duration is not positive, so nothing is shown until the player knows the
			// length.
			if ((position >= 0) && (duration > 0)) {
				// Once playback passes the item's own length the replay button is revealed a
				// single time; the flag blocks later polls.
				if (position >= currentItem.lengthMs && !viewModel.hasVoiceChoice) {
					revealReplay();
					viewModel.hasVoiceChoice = true;
				}
				// E.g. duration 30000 and position 12500 show 17500 ms left.
				showRemaining(duration - position);
			}
		} catch (Exception e) {
			if (e.getMessage() != null) {
				Log.e(TAG, e.getMessage());
			}
		}
		return 100;
	}
	
	public final void showRemaining(long remaining) {
		long safeRemaining = Math.max(0L, remaining);
		// Integer division drops the remainder, so 17999 ms shows as 17 seconds.
		long seconds = safeRemaining / 1000L;
		String formatted = MusicServiceUtils2.formatDurationFull(getContext(), seconds);
		timeText.setText(formatted);
	}
	
	/**
	 * The flag check makes repeated calls harmless: only the first vibrates and swaps the play
	 * button for the replay button.
	 */
	public void revealReplay() {
		if (viewModel.hasVoiceChoice) {
			return;
		}
		vibrate2();
		replayButton.setVisibility(View.VISIBLE);
		playButton.animate().setStartDelay(0L).alpha(0f).setDuration(400L).start();
		replayButton.animate().alpha(1f).setDuration(840L).start();
		viewModel.hasVoiceChoice = true;
	}
	
	private void bindItem(ImageView previewImage, ImageView backgroundImage, QuestionnaireViewModel.Answers answers) {
		// A null value from the LiveData leaves the current item and player untouched.
		if (answers == null) return;
		currentItem = viewModel.getOption(answers.key());
		// The player is rebuilt so preparePlayer picks up the newly chosen item's audio.
		initPlayer();
		// No disk cache and no transition, so the cover image appears at once from the resource.
		com.bumptech.glide.Glide.with(this).load(currentItem.coverRes).diskCacheStrategy(DiskCacheStrategy.NONE).transition(GenericTransitionOptions.withNoTransition()).into(previewImage);
		backgroundImage.setImageResource(answers.isRelax() ? R.drawable.relax_tag : R.drawable.sleep_tag);
		playButton.setImageResource(answers.isRelax() ? R.drawable.relax_play_icon : R.drawable.better_sleep_play_icon);
		replayButton.setImageResource(R.drawable.play_replay_icon);
		
		// Later checks overwrite the background, so with both flags on and a both-purpose answer
		// the double tag wins.
		if (RestrictManager.getInstance().isSoundHealEffect()) {
			backgroundImage.setImageResource(answers.isRelax() ? R.drawable.tag_sound5 : R.drawable.tag_sound6);
		}
		if (RestrictManager.getInstance().isBothPurpose()) {
			if (answers.isBothPurpose()) backgroundImage.setImageResource(R.drawable.double_tag);
		}
		SendLogWorker.sendLog("playStatus",
			"action=enter, item = " + Optional.ofNullable(viewModel.getAnswers().getValue())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p -> p.getCurrentPosition()).orElse(0L));
	}
}
