/*
 * Shows the user's plant with three tappable leaves. Each tapped leaf flies into the plant, plays
 * a reward animation and sound, and bumps counters in a CounterViewModel. The live plant from
 * PlantStore drives the images and level label, while RestrictManager flags choose how leaves
 * appear, whether they are auto-tapped and which grow animation runs. The second counter, bumped
 * after every reward animation, triggers the flag-chosen grow at 3; in the plain mode the grow
 * follows the reward of the chosen leaf directly. A background track on an ExoPlayer keeps its
 * position in the view model across release and re-creation, and a SoundPool plays short effects;
 * both are muted when spend-out mode and focus are on.
 */
package cn.seltador.ease.ui.plant;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import cn.seltador.ease.BaseFragment;
import cn.seltador.ease.app.App;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.AhaRecord;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Plant;

import cn.seltador.ease.R;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.PlantStore;
import app.state.RestrictManager;
import app.state.AmbianceSettingsStore;
import app.counter.CounterViewModel;
import app.util.DeviceInfo;
import app.util.DateUtils;
import app.util.DensityUtils;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Objects;
import java.util.Optional;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

public class PlantFragment extends BaseFragment implements Player.EventListener {
  /**
   * Holds the first and second counters and the saved player window, position and play-when-ready
   * flag. These outlive each player instance because releasePlayer writes them and preparePlayer
   * reads them back.
   */
  public CounterViewModel viewModel;
  public ImageView plantImage;
  public ImageView plantNextView;
  public View plantBoomView;
  public View rewardTextView;
  public ImageView rewardImageView;
  public TextView levelText;
  // Index of the leaf whose watering makes the plant grow; -1 when the plant cannot grow.
  public int randGrowIndex;
  /**
   * Null whenever no player exists. It is set only by startGrowthPlayer and cleared by
   * releasePlayer or by startGrowthPlayer replacing it.
   */
  public SimpleExoPlayer mPlayer;
  /**
   * Created lazily by loadSounds. While it is null, playSound does nothing, so every effect sound
   * is silently skipped.
   */
  public SoundPool mSoundPool;
  /**
   * Every stream started by playSoundInPool is appended here, so a later volume change can be
   * applied to all of them.
   */
  public List<Integer> streamIds = new ArrayList<>();
  /**
   * Sample ids returned by SoundPool.load, one per effect. They stay 0 until loadSounds runs.
   */
  public int introId = 0;
  public int rewardId = 0;
  public int growId = 0;
  public int levelUpId = 0;

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Scoping the provider to this fragment keeps the counters and saved player position across
    // configuration changes, but they are not shared with other screens.
    viewModel = new ViewModelProvider(this).get(CounterViewModel.class);
    // The millisecond clock modulo 3 yields 0, 1 or 2; for example 1234567 ms gives 1. Which view
    // that index means depends on the bounce order chosen further down.
    randGrowIndex = (int) (System.currentTimeMillis() % 3);
    ImageView leafView1 = view.findViewById(R.id.iv_plant_1);
    ImageView leafView2 = view.findViewById(R.id.iv_plant_2);
    ImageView leafView3 = view.findViewById(R.id.iv_plant_3);
    // Drop-color mode puts the same plain leaf image on all three leaves.
    if (RestrictManager.getInstance().isDropColor()) {
      leafView1.setImageResource(R.mipmap.ic_plant_leaf);
      leafView2.setImageResource(R.mipmap.ic_plant_leaf);
      leafView3.setImageResource(R.mipmap.ic_plant_leaf);
    }
    // Each leaf carries its flower view in its tag. Bounce, click, show and hide all read the tag
    // behind an instanceof check, so a leaf without a flower simply skips the flower steps.
    leafView1.setTag(view.findViewById(R.id.iv_plant_flower_1));
    leafView2.setTag(view.findViewById(R.id.iv_plant_flower_2));
    leafView3.setTag(view.findViewById(R.id.iv_plant_flower_3));
    // In plant-music mode the leaves start at scale 0 and invisible. They only appear through
    // playLeafPopIn once the intro sound has loaded.
    if (RestrictManager.getInstance().isPlantMusic()) {
      hideLeaf(leafView1);
      hideLeaf(leafView2);
      hideLeaf(leafView3);
    }
    rewardImageView = view.findViewById(R.id.iv_reward);
    levelText = view.findViewById(R.id.tv_level);
    plantImage = view.findViewById(R.id.iv_plant);
    plantNextView = view.findViewById(R.id.iv_plant_next);
    plantBoomView = view.findViewById(R.id.plant_boom);
    rewardTextView = view.findViewById(R.id.reward_text);
    TextView desView = view.findViewById(R.id.tv_plant_des);
    // A null plant here means none exists yet. Both the description text and the open log depend
    // on this snapshot.
    Plant plant = PlantStore.getInstance().getPlantLive().getValue();
    boolean empty = (plant == null);
    desView.setText(empty ? "太棒了！你获得了一片成长森林！" : "太棒了！你的森林又可以成长了！");
    if (empty) {
      // The images are not set here; the observer below renders whatever plant the store publishes
      // next.
      PlantStore.getInstance().ensurePlant();
    } else {
      // The plant is read again; if it became null in between, the default of true keeps the
      // random grow leaf.
      boolean canGrow = Optional.ofNullable(PlantStore.getInstance().getPlantLive().getValue()).map(Plant::canGrow).orElse(true);
      if (!canGrow) {
        randGrowIndex = -1;
        // With no grow leaf, growth comes from the tap counter instead: every delivered
        // first-count value of 3 or more, such as after the third leaf tap, calls growPlant.
        viewModel.getFirstCount().observe(getViewLifecycleOwner(), i -> {
          if (i != null && i >= 3) {
            PlantStore.getInstance().growPlant();
          }
        });
      }
    }
    if (RestrictManager.getInstance().isPlantGame()) {
      // Logs whether a plant existed when the screen opened, and its level (0 when there was
      // none).
      SendLogWorker.sendLog("plantStatus", "action=open, empty=" +
              empty + ", level=" + Optional.ofNullable(PlantStore.getInstance().getPlantLive().getValue())
              .map(p -> p.level).orElse(0));
    }
    // Redraws the current and next images and a one-based label, so level 0 shows "Level 1". The
    // click listeners capture their grow flag when startLeafBounce runs, so setting randGrowIndex
    // to -1 here only affects code that reads the field afterwards.
    PlantStore.getInstance().getPlantLive().observe(getViewLifecycleOwner(), new Observer<Plant>() {
      @Override
      public void onChanged(Plant plant) {
        if (plant != null) {
          plantImage.setImageResource(plant.getImageDrawable());
          levelText.setText(String.format("Level %d", plant.level + 1));
          plantNextView.setImageResource(plant.getNextImageDrawable());
          if (!plant.canGrow()) {
            randGrowIndex = -1;
          }
          if (RestrictManager.getInstance().isPlantGame()) {
            // Day counts run from the calendar date of createdAt or updateAt to today; a plant
            // created yesterday logs fromCreateDays=1.
            SendLogWorker.sendLog("plantStatus", "action=display, level=" + plant.level
                    + ", fromCreateDays=" + DateUtils.toLocalDate(plant.createdAt).until(LocalDate.now(), ChronoUnit.DAYS)
                    + ", fromUpdateDays=" + DateUtils.toLocalDate(plant.updateAt).until(LocalDate.now(), ChronoUnit.DAYS));
          }
        }
      }
    });
    boolean fromHome = isFromHome();
    // In music mode the leaves bounce in order 1, 2, 3 after 600, 900 and 1200 ms, and index 0, 1,
    // 2 matches that view number. Auto-drop taps them at 2200, 2700 and 3200 ms.
    if (RestrictManager.getInstance().isPlantMusic()) {
      startLeafBounce(leafView1, 600, randGrowIndex == 0);
      startLeafBounce(leafView2, 900, randGrowIndex == 1);
      startLeafBounce(leafView3, 1200, randGrowIndex == 2);
      if (RestrictManager.getInstance().isAutoDrop()) {
        clickLater(leafView1, 2200);
        clickLater(leafView2, 2700);
        clickLater(leafView3, 3200);
      }
    } else {
      // Otherwise leaf 2 bounces first and takes index 0, leaf 1 takes index 1 and leaf 3 index 2.
      // Auto-drop taps at 1600, 2100 and 2600 ms, and clickLater skips any leaf already tapped or
      // hidden.
      startLeafBounce(leafView2, 0, randGrowIndex == 0);
      startLeafBounce(leafView1, 300, randGrowIndex == 1);
      startLeafBounce(leafView3, 600, randGrowIndex == 2);
      if (RestrictManager.getInstance().isAutoDrop()) {
        clickLater(leafView1, 1600);
        clickLater(leafView2, 2100);
        clickLater(leafView3, 2600);
      }
    }
    if (fromHome) {
      // When opened from home, all three leaves are hidden if today has no record or the daily
      // grow is not due. The observer reruns on every record change but never shows the leaves
      // again.
      AppDatabase.getInstance().ahaRecordDao().findLiveByDate(LocalDate.now())
              .observe(getViewLifecycleOwner(), ahaRecord -> {
                if (ahaRecord == null || !PlantStore.getInstance().isDailyDue()) {
                  leafView1.setVisibility(View.GONE);
                  leafView2.setVisibility(View.GONE);
                  leafView3.setVisibility(View.GONE);
                }
              });
    }
    if (RestrictManager.getInstance().isPlantMusic()) {
      // Sounds, and with them the leaf pop-in, load only under the inverse of the hiding rule
      // above, through onDailyRecord.
      AppDatabase.getInstance().ahaRecordDao().findLiveByDate(LocalDate.now())
              .observe(getViewLifecycleOwner(), ahaRecord -> onDailyRecord(ahaRecord));
      ((Runnable) () -> onRecordReady()).run();
    }
    // Award mode reveals the reward image and level label, which the reward and rotate animations
    // also move.
    if (RestrictManager.getInstance().isPlantAward()) {
      rewardImageView.setVisibility(View.VISIBLE);
      levelText.setVisibility(View.VISIBLE);
    }
    // The second count is bumped at the end of each reward animation. At 3 or more, one of the
    // mode-specific grow animations runs.
    // A value already held when observing starts was handled before, so it is not replayed.
    Integer secondAtStart = viewModel.getSecondCount().getValue();
    viewModel.getSecondCount().observe(getViewLifecycleOwner(), i -> {
      if (!Objects.equals(i, secondAtStart)) {
        onGrowthChanged(i);
      }
    });
    if (RestrictManager.getInstance().isPlayModeSpendOut()) {
      // In spend-out mode, every change of the focus setting reapplies the volume to the player
      // and to the started streams.
      AmbianceSettingsStore.getInstance().getFocusLiveData().observe(getViewLifecycleOwner(), b -> onSoundSettingChanged(b));
    }
  }


  private void onGrowthChanged(Integer i) {
    // Blink-and-award is checked first, so it wins if the flags overlap. With none of the three
    // flags nothing happens here, because the plain mode grows from playRewardAnimation instead.
    if (i != null && i >= 3) {
      if (RestrictManager.getInstance().isPlantBlinkAndAward()) {
        playWobbleRotateAnimation();
      } else if (RestrictManager.getInstance().isPlantAward()) {
        playRotateGrow();
      } else if (RestrictManager.getInstance().isPlantBlink()) {
        playWobbleAnimation();
      }
    }
  }

  // From API 24 the player lives between start and stop, below it between resume and pause.
  @Override
  public void onStart() {
    super.onStart();
    if (Util.SDK_INT >= 24) {
      startGrowthPlayer();
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // On API 24 and above onStart has normally created the player already; the null check covers
    // the case where it has not.
    if ((Util.SDK_INT < 24 || mPlayer == null)) {
      startGrowthPlayer();
    }
  }

  @Override
  public void onPause() {
    super.onPause();
    if (Util.SDK_INT < 24) {
      releasePlayer();
    }
  }

  @Override
  public void onStop() {
    super.onStop();
    if (Util.SDK_INT >= 24) {
      releasePlayer();
    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // The sound pool's load listener drives this view's leaves, so it is released together with
    // the view.
    releaseSoundPool();
  }

  private void onDailyRecord(AhaRecord ahaRecord) {
    // This is the negation of the hiding condition in onViewCreated: sounds load only when the
    // leaves stay visible. Because loadSounds returns early once the pool exists, repeated record
    // changes do not reload.
    if (!(isFromHome() && (ahaRecord == null || !PlantStore.getInstance().isDailyDue()))) {
      loadSounds();
    }
  }

  private void onRecordReady() {
    // preparePlayer passes ready to setPlayWhenReady, so setting it before rebuilding makes the
    // new player start at once.
    viewModel.ready = true;
    startGrowthPlayer();
  }

  private void onSoundSettingChanged(Boolean b) {
    // The boolean is ignored; getVolume reads the current setting itself. Either target may be
    // absent, which is why each is wrapped.
    Optional.ofNullable(mPlayer)
            .ifPresent(p -> applyVolume(p));
    Optional.ofNullable(mSoundPool)
            .ifPresent(p -> applyStreamVolumes(p));
  }

  public void startGrowthPlayer() {
    Context context = getContext();
    // Returns when the fragment is detached. A player already present is released without saving
    // its position, so the new one resumes from the position last stored by releasePlayer.
    if (context == null) return;
    if (mPlayer != null) {
      mPlayer.release();
      mPlayer = null;
    }
    DefaultTrackSelector selector = new DefaultTrackSelector(context);
    DefaultTrackSelector.ParametersBuilder parameters = selector.buildUponParameters();
    parameters.clearSelectionOverrides();
    selector.setParameters(parameters);
    SimpleExoPlayer player = new SimpleExoPlayer.Builder(context).build();
    AudioAttributes.Builder builder = new AudioAttributes.Builder();
    builder.setUsage(14);
    builder.setContentType(3);
    player.setAudioAttributes(builder.build(), false);
    player.setRepeatMode(1);
    // The listener is registered here and removed in releasePlayer before release.
    player.addListener(this);
    // The volume is set before preparing, so a muted player never makes an audible start.
    applyVolume(player);
    mPlayer = player;
    // preparePlayer reads mPlayer, so the field must be assigned first.
    preparePlayer();
  }

  private void applyVolume(SimpleExoPlayer player) {
    player.setVolume(getVolume());
  }

  private void applyStreamVolumes(SoundPool soundPool) {
    for (Integer streamID : streamIds) {
      soundPool.setVolume(streamID, getVolume(), getVolume());
    }
  }

  public float getVolume() {
    // Returns 0 only when spend-out mode and focus are both on, otherwise full volume 1.0. Callers
    // use the same value for both channels.
    return RestrictManager.getInstance().isPlayModeSpendOut() && AmbianceSettingsStore.getInstance().isFocusEnabled() ? 0.0f : 1.0f;
  }

  public void loadSounds() {
    // The pool is built once; later calls do nothing. Four samples load with priority 1, and the
    // ids are stored for playSound.
    if (mSoundPool == null) {
      mSoundPool = new SoundPool.Builder().build();
      introId = mSoundPool.load(getContext(), R.raw.plant_intro, 1);
      rewardId = mSoundPool.load(getContext(), R.raw.plant_reward, 1);
      // Blink mode picks one of two blink grow sounds by the alt flag; every other mode uses the
      // plain grow sound.
      growId = mSoundPool.load(getContext(), RestrictManager.getInstance().isPlantBlink() ? RestrictManager.getInstance().isAltSoundSet() ? R.raw.plant_grow_blink_alt : R.raw.plant_grow_blink : R.raw.plant_grow, 1);
      levelUpId = mSoundPool.load(getContext(), R.raw.plant_level_up, 1);
      mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
        // The leaves pop in once the intro sound is ready.
        @Override
        public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
          // Only the intro sample triggers the leaves; the other loads finish silently. getView() may
          // be null once the view is gone, and then nothing is shown.
          if (sampleId == introId) {
            Optional.ofNullable(getView())
                    .ifPresent(v -> showLeaves(v));
          }
        }

        // Leaves pop in 0, 300 and 600 ms apart, and showLeaf plays the intro sound as each one
        // becomes visible.
        private void showLeaves(View v) {
          ImageView leafView1 = v.findViewById(R.id.iv_plant_1);
          ImageView leafView2 = v.findViewById(R.id.iv_plant_2);
          ImageView leafView3 = v.findViewById(R.id.iv_plant_3);
          playLeafPopIn(leafView1, 0);
          playLeafPopIn(leafView2, 300);
          playLeafPopIn(leafView3, 600);
        }
      });
    }
  }

  public void preparePlayer() {
    // Any of the three caught exceptions is only logged, which leaves the player unprepared and
    // silent.
    try {
      final MediaItem.Builder builder = new MediaItem.Builder();
      builder.setUri(DeviceInfo.rawResourceUri(getContext(), RestrictManager.getInstance().isAltSoundSet() ? R.raw.plant_bgm : R.raw.plant_bgm_alt));
      MediaItem mediaItem = builder.build();
      mPlayer.setMediaItem(mediaItem);
      // Seeks to the window and position saved by releasePlayer. The saved ready flag decides
      // whether playback starts on its own.
      mPlayer.seekTo(viewModel.step, viewModel.timestamp);
      mPlayer.setPlayWhenReady(viewModel.ready);
      mPlayer.prepare();
    } catch (IllegalArgumentException | IllegalStateException | SecurityException e) {
      KLog.d(e);
    }
  }


  public void releasePlayer() {
    if (mPlayer != null) {
      // Position, window and play-when-ready are captured before release, so a player released at
      // 42000 ms resumes at 42000 ms when it is next built.
      viewModel.timestamp = mPlayer.getCurrentPosition();
      viewModel.step = mPlayer.getCurrentWindowIndex();
      viewModel.ready = mPlayer.getPlayWhenReady();
      mPlayer.removeListener(this);
      mPlayer.release();
      mPlayer = null;
    }
  }

  public boolean isFromHome() {
    // Returns false when detached, when there is no intent, or when the extra is absent.
    return Optional.ofNullable(getActivity())
            .map(Activity::getIntent)
            .map(i -> i.getBooleanExtra("fromHome", false))
            .orElse(false);
  }

  public void flyToPlant(View leaf, boolean grow) {
    // The translation moves the leaf's centre onto the plant's centre. For example, a leaf centred
    // at x=100 with the plant centred at x=300 gives translationX 200.
    ObjectAnimator flyX = ObjectAnimator.ofFloat(
            leaf,
            "translationX",
            plantImage.getX() + (plantImage.getWidth() / 2f) - (leaf.getX() + (leaf.getWidth() / 2f))
    ).setDuration(500);
    ObjectAnimator flyY = ObjectAnimator.ofFloat(
            leaf,
            "translationY",
            plantImage.getY() + (plantImage.getHeight() / 2f) - (leaf.getY() + (leaf.getHeight() / 2f))
    ).setDuration(500);
    ObjectAnimator fadeOut = ObjectAnimator.ofFloat(leaf, "alpha", 0f).setDuration(200);
    // The fade runs from 300 to 500 ms, ending with the 500 ms flight. Its end starts the reward
    // animation.
    fadeOut.setStartDelay(300);
    flyX.start();
    flyY.start();
    fadeOut.start();
    fadeOut.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        playRewardAnimation(grow);
      }

      @Override
      public void onAnimationCancel(Animator animator) {

      }

      @Override
      public void onAnimationRepeat(Animator animator) {

      }
    });
  }

  public void startLeafBounce(View leafView, long startDelay, boolean needAdd) {
    // Each half cycle lasts 2 s, sinking 27 dp and shrinking to 0.9 before reversing, and repeats
    // until a click pauses it.
    ObjectAnimator animator = ObjectAnimator.ofFloat(leafView, "translationY", dpToPx(27));
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(leafView, "scaleX", 1f, 0.9f);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(leafView, "scaleY", 1f, 0.9f);
    animator.setRepeatCount(ValueAnimator.INFINITE);
    animator.setRepeatMode(ValueAnimator.REVERSE);
    scaleX.setRepeatCount(ValueAnimator.INFINITE);
    scaleX.setRepeatMode(ValueAnimator.REVERSE);
    scaleY.setRepeatCount(ValueAnimator.INFINITE);
    scaleY.setRepeatMode(ValueAnimator.REVERSE);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(scaleX, scaleY, animator);
    animatorSet.setDuration(2000);
    animatorSet.setStartDelay(startDelay);
    animatorSet.start();
    leafView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Pausing freezes the leaf where it is so the flight starts from there. Disabling clicks
        // makes each leaf count once and lets clickLater skip it.
        animatorSet.pause();
        flyToPlant(view, needAdd);
        view.setClickable(false);
        SendLogWorker.sendLog("plantStatus", "action=water, grow=" + needAdd);
        if (leafView.getTag() instanceof View) {
          fadeOut((View) leafView.getTag());
        }
        // Each tap bumps the first counter once; three taps reach the value of 3 watched in
        // onViewCreated.
        viewModel.bumpFirstCount();
      }
    });
    if (leafView.getTag() instanceof View) {
      // The flower pulses from the same start delay as its leaf.
      startLeafPulse((View) leafView.getTag(), startDelay);
    }
  }

  public void startLeafPulse(View leafView, long startDelay) {
    // Each half cycle lasts 500 ms and dips to 0.85, repeating without end.
    ObjectAnimator scaleX = ObjectAnimator.ofFloat(leafView, "scaleX", 1f, 0.85f);
    ObjectAnimator scaleY = ObjectAnimator.ofFloat(leafView, "scaleY", 1f, 0.85f);
    scaleX.setRepeatCount(ValueAnimator.INFINITE);
    scaleX.setRepeatMode(ValueAnimator.REVERSE);
    scaleY.setRepeatCount(ValueAnimator.INFINITE);
    scaleY.setRepeatMode(ValueAnimator.REVERSE);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playTogether(scaleX, scaleY);
    animatorSet.setDuration(500);
    animatorSet.setStartDelay(startDelay);
    animatorSet.start();
  }

  public void playRewardAnimation(boolean grow) {
    // The level label and reward image swell by 3.3% and the plant by 15%, each over 200 ms out
    // and 200 ms back.
    ObjectAnimator neoScaleX1 = ObjectAnimator.ofFloat(levelText, "scaleX", 1f, 1.033f).setDuration(200);
    ObjectAnimator neoScaleY1 = ObjectAnimator.ofFloat(levelText, "scaleY", 1f, 1.033f).setDuration(200);
    neoScaleX1.setRepeatCount(1);
    neoScaleX1.setRepeatMode(ValueAnimator.REVERSE);
    neoScaleY1.setRepeatCount(1);
    neoScaleY1.setRepeatMode(ValueAnimator.REVERSE);
    AnimatorSet neoScaleSet1 = new AnimatorSet();
    neoScaleSet1.playTogether(neoScaleX1, neoScaleY1);
    neoScaleSet1.start();
    ObjectAnimator neoScaleX2 = ObjectAnimator.ofFloat(rewardImageView, "scaleX", 1f, 1.033f).setDuration(200);
    ObjectAnimator neoScaleY2 = ObjectAnimator.ofFloat(rewardImageView, "scaleY", 1f, 1.033f).setDuration(200);
    neoScaleX2.setRepeatCount(1);
    neoScaleX2.setRepeatMode(ValueAnimator.REVERSE);
    neoScaleY2.setRepeatCount(1);
    neoScaleY2.setRepeatMode(ValueAnimator.REVERSE);
    AnimatorSet neoScaleSet2 = new AnimatorSet();
    neoScaleSet2.playTogether(neoScaleX2, neoScaleY2);
    neoScaleSet2.start();
    ObjectAnimator neoScaleX3 = ObjectAnimator.ofFloat(plantImage, "scaleX", 1f, 1.15f).setDuration(200);
    ObjectAnimator neoScaleY3 = ObjectAnimator.ofFloat(plantImage, "scaleY", 1f, 1.15f).setDuration(200);
    neoScaleX3.setRepeatCount(1);
    neoScaleX3.setRepeatMode(ValueAnimator.REVERSE);
    neoScaleY3.setRepeatCount(1);
    neoScaleY3.setRepeatMode(ValueAnimator.REVERSE);
    AnimatorSet neoScaleSet3 = new AnimatorSet();
    neoScaleSet3.playTogether(neoScaleX3, neoScaleY3);
    neoScaleSet3.start();
    // The reward text is reset on every call, so each tap's animation starts from the same
    // invisible, half-size, unmoved state.
    rewardTextView.setAlpha(0f);
    rewardTextView.setScaleX(0.5f);
    rewardTextView.setScaleY(0.5f);
    rewardTextView.setTranslationY(0f);
    ObjectAnimator rewardScaleX = ObjectAnimator.ofFloat(rewardTextView, "scaleX", 0.5f, 1.0f).setDuration(300);
    ObjectAnimator rewardScaleY = ObjectAnimator.ofFloat(rewardTextView, "scaleY", 0.5f, 1.0f).setDuration(300);
    ObjectAnimator fadin = ObjectAnimator.ofFloat(rewardTextView, "alpha", 0f, 1f).setDuration(300);
    ObjectAnimator nofade = ObjectAnimator.ofFloat(rewardTextView, "alpha", 1f, 1f).setDuration(300);
    ObjectAnimator fadout = ObjectAnimator.ofFloat(rewardTextView, "alpha", 1f, 0f).setDuration(200);
    ObjectAnimator translationY = ObjectAnimator.ofFloat(rewardTextView, "translationY", dpToPx(-63)).setDuration(800);
    AnimatorSet rewordSet = new AnimatorSet();
    AnimatorSet alphaSet = new AnimatorSet();
    // 300 ms fade in, 300 ms hold and 200 ms fade out total 800 ms, matching the 800 ms rise of 63
    // dp.
    alphaSet.playSequentially(fadin, nofade, fadout);
    rewordSet.playTogether(rewardScaleX, rewardScaleY, alphaSet, translationY);
    rewordSet.start();
    rewordSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {

      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // The second counter drives onGrowthChanged. Only the plain mode, with neither blink nor
        // award set, grows here, and only for the leaf chosen as the grow leaf.
        viewModel.bumpSecondCount();
        if (!RestrictManager.getInstance().isPlantBlink() && !RestrictManager.getInstance().isPlantAward()) {
          if (grow) {
            playGrowAnimation();
          }
        }
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    // The reward sound starts with the animation, not at its end.
    playSound(rewardId);
  }

  public void playGrowAnimation() {
    // Views are reset first so that a repeated grow starts from the same state.
    plantBoomView.setAlpha(0f);
    plantBoomView.setScaleY(1f);
    plantBoomView.setScaleX(1f);
    plantImage.setAlpha(1f);
    plantNextView.setAlpha(0f);
    ObjectAnimator boomScaleX1 = ObjectAnimator.ofFloat(plantBoomView, "scaleX", 1.23f).setDuration(500);
    ObjectAnimator boomScaleY1 = ObjectAnimator.ofFloat(plantBoomView, "scaleY", 1.23f).setDuration(500);
    ObjectAnimator boomScaleX2 = ObjectAnimator.ofFloat(plantBoomView, "alpha", 0f, 1f).setDuration(300);
    ObjectAnimator boomScaleX3 = ObjectAnimator.ofFloat(plantBoomView, "alpha", 1f, 0f).setDuration(200);
    ObjectAnimator imageScaleX1 = ObjectAnimator.ofFloat(plantImage, "alpha", 1f, 0f).setDuration(500);
    ObjectAnimator imageScaleX2 = ObjectAnimator.ofFloat(plantNextView, "alpha", 0f, 1f).setDuration(500);
    AnimatorSet boomSet = new AnimatorSet();
    AnimatorSet scaleSet = new AnimatorSet();
    boomSet.playSequentially(boomScaleX2, boomScaleX3);
    // The boom flashes in for 300 ms and out for 200 ms while scaling to 1.23 over 500 ms, as the
    // plant crossfades to its next image over the same 500 ms.
    scaleSet.playTogether(boomScaleX1, boomScaleY1, boomSet, imageScaleX1, imageScaleX2);
    scaleSet.start();
    scaleSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animator) {
      }

      @Override
      public void onAnimationEnd(Animator animator) {
        // growPlant publishes the grown plant, and the observer swaps both images. The restored
        // alpha makes the new current image visible again.
        PlantStore.getInstance().growPlant();
        plantImage.setAlpha(1f);
        SendLogWorker.sendLog("plantStatus", "action=grow");
      }

      @Override
      public void onAnimationCancel(Animator animator) {
      }

      @Override
      public void onAnimationRepeat(Animator animator) {
      }
    });
    playSound(growId);
  }


  public void playRotateGrow() {
    plantImage.setAlpha(1f);
    plantNextView.setAlpha(0f);
    // The plant first crossfades to the next image over 800 ms. After a further 1000 ms delay, the
    // next image, reward image and level label turn a full circle around the vertical axis in 2 s
    // at constant speed.
    ObjectAnimator imageScaleX1 = ObjectAnimator.ofFloat(plantImage, "alpha", 1f, 0f).setDuration(800);
    ObjectAnimator imageScaleX2 = ObjectAnimator.ofFloat(plantNextView, "alpha", 0f, 1f).setDuration(800);
    ObjectAnimator imageScaleX3 = ObjectAnimator.ofFloat(plantNextView, "rotationY", -360).setDuration(2000);
    ObjectAnimator imageScaleX4 = ObjectAnimator.ofFloat(rewardImageView, "rotationY", -360).setDuration(2000);
    ObjectAnimator imageScaleX5 = ObjectAnimator.ofFloat(levelText, "rotationY", -360).setDuration(2000);
    // A camera distance ten times the plant's keeps the flat views from looking stretched while
    // they rotate about Y.
    plantNextView.setCameraDistance(10f * plantImage.getCameraDistance());
    rewardImageView.setCameraDistance(10f * plantImage.getCameraDistance());
    levelText.setCameraDistance(10f * plantImage.getCameraDistance());
    AnimatorSet mainSet = new AnimatorSet();
    AnimatorSet immediateSet = new AnimatorSet();
    immediateSet.playTogether(imageScaleX1, imageScaleX2);
    AnimatorSet postponeSet = new AnimatorSet();
    postponeSet.playTogether(imageScaleX3, imageScaleX4, imageScaleX5);
    postponeSet.setStartDelay(1000);
    postponeSet.setInterpolator(new LinearInterpolator());
    mainSet.playSequentially(immediateSet, postponeSet);
    mainSet.start();
    postponeSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // The level-up sound falls 1 s into the 2 s spin. The plant grows 400 ms after the spin
        // ends.
        plantImage.postDelayed(() -> playLevelUpSound(), 1000);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        plantImage.postDelayed(() -> finishGrow(), 400);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      private void playLevelUpSound() {
        playSound(levelUpId);
      }

      private void finishGrow() {
        PlantStore.getInstance().growPlant();
        plantImage.setAlpha(1f);
        SendLogWorker.sendLog("plantStatus", "action=grow");
      }
    });
    playSound(growId);
  }

  public void playWobbleAnimation() {
    plantImage.setScaleY(1.1f);
    plantImage.setScaleX(1.1f);
    plantImage.setAlpha(1f);
    // Brightens the plant by scaling red, green and blue by 1.4 for the duration of the wobble.
    applyScaleFilter(plantImage, 1.4f);
    plantNextView.setAlpha(1f);
    // The eight keyframes form seven linear 200 ms steps across 1400 ms. They end at scale 1.0 and
    // alpha 0, which uncovers the next image already set to alpha 1.
    ObjectAnimator scale1 = ObjectAnimator.ofFloat(plantImage, "scaleX", 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f).setDuration(1400);
    ObjectAnimator scale2 = ObjectAnimator.ofFloat(plantImage, "scaleY", 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f).setDuration(1400);
    ObjectAnimator scale3 = ObjectAnimator.ofFloat(plantImage, "alpha", 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f).setDuration(1400);
    AnimatorSet mainSet = new AnimatorSet();
    scale1.setInterpolator(new LinearInterpolator());
    scale2.setInterpolator(new LinearInterpolator());
    scale3.setInterpolator(new LinearInterpolator());
    mainSet.playTogether(scale1, scale2, scale3);
    mainSet.start();
    mainSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        PlantStore.getInstance().growPlant();
        // Scale 1 makes the colour matrix the identity, which removes the brightening.
        applyScaleFilter(plantImage, 1f);
        plantImage.setAlpha(1f);
        SendLogWorker.sendLog("plantStatus", "action=grow");
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }
    });
    playSound(growId);
  }

  public void playWobbleRotateAnimation() {
    plantImage.setScaleY(1.1f);
    plantImage.setScaleX(1.1f);
    plantImage.setAlpha(1f);
    // Same wobble as playWobbleAnimation, followed 600 ms after it ends by the same three-view
    // spin used in playRotateGrow.
    applyScaleFilter(plantImage, 1.4f);
    plantNextView.setAlpha(1f);
    ObjectAnimator scale1 = ObjectAnimator.ofFloat(plantImage, "scaleX", 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f).setDuration(1400);
    ObjectAnimator scale2 = ObjectAnimator.ofFloat(plantImage, "scaleY", 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f, 1.1f, 1.0f).setDuration(1400);
    ObjectAnimator scale3 = ObjectAnimator.ofFloat(plantImage, "alpha", 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f, 1.0f, 0.0f).setDuration(1400);
    ObjectAnimator imageScaleX3 = ObjectAnimator.ofFloat(plantNextView, "rotationY", -360).setDuration(2000);
    ObjectAnimator imageScaleX4 = ObjectAnimator.ofFloat(rewardImageView, "rotationY", -360).setDuration(2000);
    ObjectAnimator imageScaleX5 = ObjectAnimator.ofFloat(levelText, "rotationY", -360).setDuration(2000);
    plantNextView.setCameraDistance(10f * plantImage.getCameraDistance());
    rewardImageView.setCameraDistance(10f * plantImage.getCameraDistance());
    levelText.setCameraDistance(10f * plantImage.getCameraDistance());
    AnimatorSet mainSet = new AnimatorSet();
    scale1.setInterpolator(new LinearInterpolator());
    scale2.setInterpolator(new LinearInterpolator());
    scale3.setInterpolator(new LinearInterpolator());
    mainSet.playTogether(scale1, scale2, scale3);
    AnimatorSet postponeSet = new AnimatorSet();
    postponeSet.playTogether(imageScaleX3, imageScaleX4, imageScaleX5);
    postponeSet.setStartDelay(600);
    postponeSet.setInterpolator(new LinearInterpolator());
    AnimatorSet lastSet = new AnimatorSet();
    lastSet.playSequentially(mainSet, postponeSet);
    lastSet.start();
    postponeSet.addListener(new Animator.AnimatorListener() {
      @Override
      public void onAnimationStart(Animator animation) {
        // The level-up sound falls 600 ms into the spin. growPlant and the filter reset follow 400
        // ms after the spin ends.
        plantImage.postDelayed(() -> playLevelUpSound(), 600);
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        plantImage.postDelayed(() -> finishGrow(), 400);
      }

      @Override
      public void onAnimationCancel(Animator animation) {

      }

      @Override
      public void onAnimationRepeat(Animator animation) {

      }

      private void playLevelUpSound() {
        playSound(levelUpId);
      }

      private void finishGrow() {
        PlantStore.getInstance().growPlant();
        applyScaleFilter(plantImage, 1f);
        plantImage.setAlpha(1f);
        SendLogWorker.sendLog("plantStatus", "action=grow");
      }
    });
    playSound(growId);
  }

  public void playLeafPopIn(View leafView, long delay) {
    // The leaf overshoots from 0 to 1.1 in 500 ms, then settles to 1 in 100 ms.
    ObjectAnimator scaleX1 = ObjectAnimator.ofFloat(leafView, "scaleX", 0f, 1.1f);
    ObjectAnimator scaleY1 = ObjectAnimator.ofFloat(leafView, "scaleY", 0f, 1.1f);
    ObjectAnimator scaleX2 = ObjectAnimator.ofFloat(leafView, "scaleX", 1f);
    ObjectAnimator scaleY2 = ObjectAnimator.ofFloat(leafView, "scaleY", 1f);
    AnimatorSet animatorSet1 = new AnimatorSet();
    animatorSet1.playTogether(scaleX1, scaleY1);
    animatorSet1.setDuration(500);
    AnimatorSet animatorSet2 = new AnimatorSet();
    animatorSet2.playTogether(scaleX2, scaleY2);
    animatorSet2.setDuration(100);
    AnimatorSet animatorSet = new AnimatorSet();
    animatorSet.playSequentially(animatorSet1, animatorSet2);
    animatorSet.setStartDelay(delay);
    // The leaf becomes visible at the same moment its animation starts, so it is never seen before
    // the scale-up begins.
    leafView.postDelayed(() -> showLeaf(leafView), delay);
    animatorSet.start();
  }

  public void clickLater(final View leafView, long delay) {
    leafView.postDelayed(() -> {
      // Only leaves that are not GONE, are enabled and are still clickable are tapped. A leaf
      // already tapped by the user is no longer clickable, so it is not tapped a second time.
      if (!(leafView.getVisibility() == View.GONE || !leafView.isEnabled() || !leafView.isClickable())) {
        leafView.performClick();
      }
    }, delay);
  }

  private void showLeaf(View leafView) {
    leafView.setVisibility(View.VISIBLE);
    if (leafView.getTag() instanceof View) {
      fadeIn((View) leafView.getTag());
    }
    // Every leaf shown plays the intro sound, so three leaves give three plays.
    playSound(introId);
  }

  public void hideLeaf(View leafView) {
    // Scale 0 gives playLeafPopIn a start from nothing, and alpha 0 on the flower lets fadeIn
    // bring it back.
    leafView.setScaleX(0);
    leafView.setScaleY(0);
    leafView.setVisibility(View.INVISIBLE);
    if (leafView.getTag() instanceof View) {
      ((View) leafView.getTag()).setAlpha(0);
    }
  }

  public void fadeIn(View view) {
    // Animates from the current alpha to 1 over 500 ms after a 300 ms delay.
    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 1f);
    fadeAnim.setDuration(500);
    fadeAnim.setStartDelay(300);
    fadeAnim.start();
  }

  public void fadeOut(View view) {
    // Fades from the current alpha to 0 over 500 ms, with no delay.
    ObjectAnimator fadeAnim = ObjectAnimator.ofFloat(view, "alpha", 0f);
    fadeAnim.setDuration(500);
    fadeAnim.start();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The root is not attached here; the fragment framework adds the returned view itself.
    return inflater.inflate(R.layout.fragment_plant, container, false);
  }

  public void playSound(int soundId) {
    // No sound plays until the pool exists. In this class the pool is created only through
    // onDailyRecord, which is observed only in plant-music mode.
    Optional.ofNullable(mSoundPool)
            .ifPresent(p -> playSoundInPool(soundId, p));
  }

  private void playSoundInPool(int soundId, SoundPool p) {
    // Priority 1, no looping and normal rate. The stream is recorded so that onSoundSettingChanged
    // can later change its volume.
    int streamId = p.play(soundId, getVolume(), getVolume(), 1, 0, 1.0f);
    streamIds.add(streamId);
  }

  public float dpToPx(float dp) {
    // Uses the application context, so the conversion works even after the fragment detaches.
    return DensityUtils.dpToPx(App.getInstance(), dp);
  }

  public void applyScaleFilter(ImageView imageView, float matrixScale) {
    ColorMatrix colorMatrix = new ColorMatrix();
    // Multiplies red, green and blue by the scale and keeps alpha. With 1.4 a channel of 100
    // becomes 140, values above 255 are clamped, and 1 leaves colours unchanged.
    colorMatrix.setScale(matrixScale, matrixScale, matrixScale, 1f);
    imageView.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
  }

  public void releaseSoundPool() {
    // Safe to call more than once, since the field is nulled after release.
    if (mSoundPool != null) {
      mSoundPool.release();
      mSoundPool = null;
    }
  }

  /**
   * Each player callback from here to the end only forwards to the interface default, so none of
   * them reacts to playback events.
   */
  @Override
  public void onPlayerError(com.google.android.exoplayer2.ExoPlaybackException error) {
    Player.EventListener.super.onPlayerError(error);
  }

  @Override
  public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
    Player.EventListener.super.onTracksChanged(trackGroups, trackSelections);
  }

  @Override
  public void onMediaItemTransition(MediaItem mediaItem, int direction) {
    Player.EventListener.super.onMediaItemTransition(mediaItem, direction);
  }

  @Override
  public void onStaticMetadataChanged(List metadata) {
    Player.EventListener.super.onStaticMetadataChanged(metadata);
  }

  @Override
  public void onPositionDiscontinuity(int id) {
    Player.EventListener.super.onPositionDiscontinuity(id);
  }

  @Override
  public void onLoadingChanged(boolean isLoading) {
    Player.EventListener.super.onLoadingChanged(isLoading);
  }

  @Override
  public void onSeekProcessed() {
    Player.EventListener.super.onSeekProcessed();
  }

  @Override
  public void onPlayerStateChanged(boolean shuffleModeEnabled, int repeatMode) {
    Player.EventListener.super.onPlayerStateChanged(shuffleModeEnabled, repeatMode);
  }

  @Override
  public void onRepeatModeChanged(int cuedWidth) {
    Player.EventListener.super.onRepeatModeChanged(cuedWidth);
  }

  @Override
  public void onIsLoadingChanged(boolean playWhenReady) {
    Player.EventListener.super.onIsLoadingChanged(playWhenReady);
  }

  @Override
  public void onPlayWhenReadyChanged(boolean playWhenReady, int cuedWidth) {
    Player.EventListener.super.onPlayWhenReadyChanged(playWhenReady, cuedWidth);
  }

  @Override
  public void onPlaybackStateChanged(int repeatMode) {
    Player.EventListener.super.onPlaybackStateChanged(repeatMode);
  }

  @Override
  public void onIsPlayingChanged(boolean loading) {
    Player.EventListener.super.onIsPlayingChanged(loading);
  }

  @Override
  public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {
    Player.EventListener.super.onShuffleModeEnabledChanged(shuffleModeEnabled);
  }

  @Override
  public void onPlaybackSuppressionReasonChanged(int repeatMode) {
    Player.EventListener.super.onPlaybackSuppressionReasonChanged(repeatMode);
  }

  @Override
  public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
    // Both timeline overloads are overridden and both defer to the defaults.
    Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
  }

  @Override
  public void onTimelineChanged(Timeline timeline, int reason) {
    Player.EventListener.super.onTimelineChanged(timeline, reason);
  }

  @Override
  public void onPlaybackParametersChanged(PlaybackParameters error) {
    Player.EventListener.super.onPlaybackParametersChanged(error);
  }

  @Override
  public void onEvents(Player player, Player.Events events) {
    // The combined events callback likewise adds no handling of its own.
    Player.EventListener.super.onEvents(player, events);
  }
}
