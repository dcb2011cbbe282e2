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

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import androidx.lifecycle.ViewModelProvider;

import app.shared.core.nav.NavigationHelper;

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

import j.c.a.b;
import com.bumptech.glide.RequestBuilder;
import j.h.a.a.a2.n_2;
import j.h.a.a.f0;
import j.h.a.a.i1;
import j.h.a.a.k1;
import j.h.a.a.l1;
import j.h.a.a.l2.k_2;
import j.h.a.a.o2.o0;
import j.h.a.a.v1;
import j.h.a.a.w1;
import j.h.a.a.z0;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Hosts the preview playback step: it plays the chosen item, shows the remaining time, and leads
 * on to the main screen or to the next destination.
 */
public class PlayFragment extends BaseFragment implements l1.a {
	private static final String TAG = "PlayFragment";
	
	public FragmentHandler handler;
	public QuestionnaireViewModel viewModel;
	public long startTime = System.currentTimeMillis();
	
	public ImageView coverImage;
	public TextView timeText;
	public ImageView playButton;
	public ImageView replayButton;
	
	public v1 player;
	public QuestionnaireViewModel.AudioItem currentItem;
	
	/**
	 * Holds the fragment weakly, so a queued message cannot keep a destroyed fragment alive.
	 * Messages that arrive after the fragment is collected are dropped.
	 */
	public static final class FragmentHandler extends Handler {
		public final WeakReference<PlayFragment> fragmentRef;
		
		public FragmentHandler(PlayFragment fragment) {
			fragmentRef = new WeakReference<>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			PlayFragment fragment = fragmentRef.get();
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
	public View H1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Also registers the per-view-state callbacks used below; viewModel must be set here
		// because c2 and the player methods read it.
		viewModel = new ViewModelProvider(n0()).a(QuestionnaireViewModel.class);
		if (RestrictManager.getInstance().isHomePreloadEnabled()) {
			HomeViewModel homeViewModel = new ViewModelProvider(ViewStoreOwner.getInstance()).a(HomeViewModel.class);
		}
		View view = inflater.inflate(2131558665, container, false);
		DensityUtils.fitStatusBar(view.findViewById(R.id.main));
		return view;
	}
	
	@Override 
	public void K1() { 
		// Stay time is measured from when the fragment object was constructed, not from when its
		// view was shown.
		SendLogWorker.sendLog("ThirdFragmentStatus", "stay=" + (System.currentTimeMillis() - startTime)); 
		super.K1();
	}
	
	@Override
	public void c2(View view, Bundle savedInstanceState) {
		super.c2(view, savedInstanceState);
		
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
		// The skip listener is attached only when the fade starts, so the text cannot be tapped
		// during the first 100 ms.
		skipAction.animate().setStartDelay(100L).alpha(1f).setDuration(1000L).withStartAction(() -> bindSkipText(skipAction)).start();
		
		if (RestrictManager.getInstance().isGreySkip()) {
			skipAction.setTextColor(V0().getColor(R.color.sm_text));
		}
		
		imageFrameC.setOnClickListener(v -> onPlayPauseClick(v));
		
		Runnable revealRunnable = () -> playWithAnimation(imageOuterA, imageInnerB, coverContainer, appBG, imageFrameC);
		
		// Every emission rebinds the item and rebuilds the player through bindItem.
		viewModel.getAnswers().f(h1(), answers -> bindItem(previewImage, appBG, answers));
		
		imageOuterA.setOnClickListener(v -> revealRunnable.run());
		coverContainer.setOnClickListener(v -> revealRunnable.run());
		
		// The handler is created here, and scheduleProgress dereferences it, so polling must not
		// start before c2 runs.
		handler = new FragmentHandler(this);
	}
	
	@Override 
	public void T1() { 
		super.T1();
		// Below 24 the player lives from Y1 to T1; otherwise it lives from a2 to b2. Each branch
		// releases what its partner created.
		if (o0.a < 24) {
			releasePlayer();
		}
	}
	
	@Override 
	public void Y1() { 
		super.Y1();
		// A null player is also recreated here, so the player is rebuilt even on the branch that
		// normally uses a2.
		if (o0.a < 24 || player == null) {
			initPlayer();
		}
	}
	
	@Override
	public void A1(Context context) {
		super.A1(context);
		C2().k().a(this, new androidx.activity.OnBackPressedCallback(true) {
				@Override
				public void b() {
					showSkipDialog();
				}
			});
	}
	
	@Override 
	public void a2() {
		super.a2();
		if (o0.a >= 24) {
			initPlayer();
		}
		// Starts the 100 ms progress loop. updateProgress always returns 100, so the loop keeps
		// re-arming itself.
		scheduleProgress(updateProgress());
	}
	
	@Override 
	public void b2() {
		super.b2();
		if (o0.a >= 24) {
			releasePlayer();
		}
	}
	
	private void onPlayPauseClick(View view) {
		f0 player = this.player;
		// With no player yet, other playback is stopped first so the two do not overlap, and then
		// a player is created.
		if (player == null) {
			MusicServiceUtils.stopPlayback();
			initPlayer();
			return;
		}
		if (player.o()) {
			this.player.m0();
		} else {
			this.player.n0();
		}
	}
	
	private void dismissCover(View view) {
		view.setVisibility(View.INVISIBLE);
		// This is set before initPlayer so that preparePlayer passes true to I.
		viewModel.dirty = true;
		initPlayer();
		vibrate2();
		MusicServiceUtils.stopPlayback();
	}
	
	private void playWithAnimation(View outerView, View innerView, View playView, ImageView bgView, View contentView) {
		// These flags bypass the reveal animation entirely.
		if (RestrictManager.getInstance().isSkipDemo()) {
			tryItem();
			return;
		}
		if (RestrictManager.getInstance().isNewDemoStyle()) {
			navigateToTry();
			return;
		}
		SendLogWorker.sendLog("playStatus",
			"action=play, item = " + Optional.ofNullable(viewModel.getAnswers().d())
				.map(item -> item.key()).orElse("unknown")
				+ ", position = " + Optional.ofNullable(player)
				.map(p0 -> p0.e0()).orElse(0L));
		// Clicks are disabled so a second tap during the animation cannot restart it.
		outerView.setClickable(false);
		innerView.setClickable(false);
		playView.setClickable(false);
		bgView.animate().setStartDelay(520L).setDuration(400L).alpha(0f).start();
		outerView.animate().setStartDelay(520L).setDuration(400L).alpha(0f).withEndAction(() -> outerView.setVisibility(View.INVISIBLE)).start();
		innerView.animate().setStartDelay(520L).setDuration(400L).alpha(0f).withEndAction(() -> innerView.setVisibility(View.INVISIBLE)).start();
		// The cover fades from 920 to 1320 ms, after the background and the outer ring have gone
		// (520 to 920 ms). Playback starts only when this fade ends.
		playView.animate().setStartDelay(920L).setDuration(400L).alpha(0f).withEndAction(() -> dismissCover(playView)).start();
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
			Optional.ofNullable(viewModel.getAnswers().d())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p0 -> p0.e0()).orElse(0L));
		skipItem();
	}
	
	public void showSkipDialog() {
		// Answers are submitted and "leave" is logged before the dialog opens, even if the user
		// then continues listening.
		viewModel.submitAnswers();
		SendLogWorker.sendLog("playStatus", 
			"action=leave, item = " + Optional.ofNullable(viewModel.getAnswers().d())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p0 -> p0.e0()).orElse(0L));
		new j.h.a.b.m.b(E0(), 2132017170)
			.x("确定要跳过试听吗？")
			.g("跳过", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					skipItem();
				}
			})
			.k("继续试听", null)
			.o();
	}

	public void skipItem() {
		// This is the only difference from tryItem. Both paths require the host activity to be a
		// NewQuestionActivity, otherwise the cast throws.
		RestrictManager.getInstance().markOnboardSkipped();
		viewModel.submitAnswers();
		SendLogWorker.sendLog("playStatus",
			"action=skip, item = " + Optional.ofNullable(viewModel.getAnswers().d())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p0 -> p0.e0()).orElse(0L));
		AmbianceSettingsStore.getInstance().initHomeCover();
		((NewQuestionActivity) n0()).goToMain();
	}

	public void tryItem() {
		viewModel.submitAnswers();
		SendLogWorker.sendLog("playStatus",
			"action=try, item = " + Optional.ofNullable(viewModel.getAnswers().d())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p0 -> p0.e0()).orElse(0L));
		AmbianceSettingsStore.getInstance().initHomeCover();
		((NewQuestionActivity) n0()).goToMain();
	}
	
	/**
	 * The remaining callbacks forward to the k1 helpers. Only G0 and F carry behaviour of their
	 * own.
	 */
	@Override
	public void l0(z0 mediaItem, int reason) {
		k1.g(this, mediaItem, reason);
	}
	
	@Override
	public void A(w1 timeline, int reason) {
		k1.s(this, timeline, reason);
	}
	
	@Override
	public void o(List cues) {
		k1.r(this, cues);
	}
	
	@Override
	public void w0(TrackGroupArray trackGroups, k_2 trackSelections) {
		k1.u(this, trackGroups, trackSelections);
	}
	
	@Override
	public void g(i1 error) {
		k1.i(this, error);
	}
	
	@Override
	public void X(boolean playWhenReady, int reason) {
		k1.m(this, playWhenReady, reason);
	}
	
	@Override
	public void q0(boolean playWhenReady, int playbackState) {
		k1.h(this, playWhenReady, playbackState);
	}
	
	@Override
	public void l(int state) {
		k1.n(this, state);
	}
	
	@Override
	public void T(boolean loading) {
		k1.c(this, loading);
	}
	
	@Override
	public void w(boolean isPlaying) {
		k1.d(this, isPlaying);
	}
	
	@Override
	public void G0(boolean isPlaying) {
		coverImage.setImageResource(isPlaying ? R.drawable.bg_pause : R.drawable.bg_continue);
	}
	
	@Override
	public void f(int repeatMode) {
		k1.o(this, repeatMode);
	}
	
	@Override
	public void K(boolean shuffle) {
		k1.q(this, shuffle);
	}
	
	@Override
	public void s(j.h.a.a.o0 params) {
		k1.l(this, params);
	}
	
	@Override
	public void i(int reason) {
		k1.k(this, reason);
	}
	
	@Override
	public void j(boolean enabled) {
		k1.f(this, enabled);
	}
	
	@Override
	public void O(l1 player, l1.b events) {
		k1.a(this, player, events);
	}
	
	@Override
	public void y() {
		k1.p(this);
	}
	
	@Override
	public void e0(w1 timeline, Object manifest, int reason) {
		k1.t(this, timeline, manifest, reason);
	}
	
	@Override
	public void C0(boolean playing) {
		k1.b(this, playing);
	}

	// State 4 means the playback has ended
	@Override
	public void F(int state) {
		if (state == 4) {
			navigateToComplete();
		}
	}
	
	public final void vibrate2() {
		if (E0() == null) return;
		// This is a no-op when there is no context.
		Vibrator vibrator = (Vibrator) E0().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(100l);
	}
	
	public void initPlayer() {
		if (E0() == null) return;
		// Any existing player is released first, so at most one instance exists and only one
		// listener is registered.
		if (player != null) {
			player.f1();
			player = null;
		}
		DefaultTrackSelector trackSelector = new DefaultTrackSelector(E0());
		DefaultTrackSelector.d parameters = trackSelector.m();
		parameters.i();
		trackSelector.L(parameters);
		v1 newPlayer = new v1.b(E0()).w();
		n_2.b audioAttributes = new n_2.b();
		audioAttributes.c(1);
		audioAttributes.b(3);
		newPlayer.k1(audioAttributes.a(), true);
		newPlayer.z(this);
		player = newPlayer;
		// Without currentItem this leaves the player unprepared. bindItem calls initPlayer again
		// once the item is known.
		preparePlayer();
	}
	
	public void releasePlayer() {
		if (player != null) {
			// Position, index and the dirty flag are saved to the view model so the next
			// preparePlayer resumes from the same point.
			viewModel.lastUpdated = player.e0();
			viewModel.questionIndex = player.F();
			viewModel.dirty = player.k();
			// The listener is removed before release so no callbacks reach this fragment
			// afterwards.
			player.D(this);
			player.f1();
			player = null;
		}
	}
	
	public void preparePlayer() {
		if (currentItem == null) return;
		try {
			z0.c builder = new z0.c();
			builder.n(DeviceInfo.rawResourceUri(E0(), currentItem.titleRes));
			z0 mediaItem = builder.a();
			player.g0(mediaItem);
			// Restores the state saved by releasePlayer. Failures are reported and swallowed,
			// which leaves the player unprepared.
			player.i(viewModel.questionIndex, viewModel.lastUpdated);
			player.I(viewModel.dirty);
			player.m();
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
			"action=complete, " + ", item = " + Optional.ofNullable(viewModel.getAnswers().d())
			.map(item -> item.key()).orElse("unknown"));
		NavigationHelper.navigate(NavHostFragment.X2(this), 2131361839, 2131361876, new Bundle());
	}
	
	public void navigateToTry() {
		NavigationHelper.navigate(NavHostFragment.X2(this), 2131361839, 2131361886, new Bundle());
	}
	
	public void scheduleProgress(long delayMs) {
		// The message is obtained before removeMessages runs. It is not yet queued, so only the
		// older pending poll is removed and exactly one stays queued.
		Message message = handler.obtainMessage(1);
		handler.removeMessages(1);
		handler.sendMessageDelayed(message, delayMs);
	}
	
	public long updateProgress() {
		if (player == null) return 100;
		try {
			long duration = player.h0();
			// The position is capped at the duration, so the remaining time is never negative
			// here. Example: duration 60000 and position 45500 give 14500 ms remaining.
			long position = Math.min(player.e0(), duration);
			if ((position >= 0) && (duration > 0)) {
				// The replay button appears once, the first time the position reaches the item's
				// lengthMs.
				if (position >= currentItem.lengthMs && !viewModel.hasVoiceChoice) {
					revealReplay();
					viewModel.hasVoiceChoice = true;
				}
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
		// Integer division truncates, so 14500 ms shows as 14 s and 999 ms shows as 0 s.
		long seconds = safeRemaining / 1000L;
		String formatted = MusicServiceUtils2.formatDurationFull(E0(), seconds);
		timeText.setText(formatted);
	}
	
	public void revealReplay() {
		// The hasVoiceChoice guard makes this run at most once, together with the check in
		// updateProgress.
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
		// A null emission is ignored, and the previous item and player are kept.
		if (answers == null) return;
		currentItem = viewModel.getOption(answers.key());
		initPlayer();
		((RequestBuilder) com.bumptech.glide.Glide.v(this).m(currentItem.cover).f(j.c.a.n.p.j_2.b)).K0(b.h()).x0(previewImage);
		backgroundImage.setImageResource(answers.isRelax() ? R.drawable.relax_tag : R.drawable.sleep_tag);
		playButton.setImageResource(answers.isRelax() ? R.drawable.relax_play_icon : R.drawable.better_sleep_play_icon);
		replayButton.setImageResource(R.drawable.play_replay_icon);
		
		// Later checks overwrite the background set above, so the both-purpose tag wins over the
		// sound-heal tag.
		if (RestrictManager.getInstance().isSoundHealEffect()) {
			backgroundImage.setImageResource(answers.isRelax() ? R.drawable.tag_sound5 : R.drawable.tag_sound6);
		}
		if (RestrictManager.getInstance().isBothPurpose()) {
			if (answers.isBothPurpose()) backgroundImage.setImageResource(R.drawable.double_tag);
		}
		SendLogWorker.sendLog("playStatus",
			"action=enter, item = " + Optional.ofNullable(viewModel.getAnswers().d())
			.map(item -> item.key()).orElse("unknown")
			+ ", position = " + Optional.ofNullable(player)
			.map(p -> okhttp3.Request()).orElse(0L));
	}
}
