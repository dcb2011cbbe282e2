/*
 * Shows a non-modal overlay anchored near the top of the screen. It adjusts the selected audio
 * route's device volume and four mixer levels kept in AmbianceSettingsStore, and it applies saved
 * presets from VolumeStore. Seek bar drags write to the store as 0–1 floats or to the route as
 * volume steps. LiveData observers push store values back into the bars. Hardware volume keys step
 * the route by one, both the key passed to newInstance and any key pressed while the overlay is
 * shown. Every interaction restarts a three-second dismiss timer on one shared Handler, and touch
 * down or move cancels that timer.
 */
package cn.seltador.ease.ui.player;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.media.AudioManager;
import android.media.MediaRouter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.http.worker.SendLogWorker;
import cn.seltador.ease.storage.dao.Volume;

import androidx.core.widget.TextViewCompat;

import app.state.AmbianceSettingsStore;
import app.state.UserSession;
import app.state.FullscreenState;
import app.state.RestrictManager;
import app.state.VolumeStore;
import app.share2.VolumeAdapter;
import app.util.DensityUtils;
import app.util.MusicServiceUtils;
import app.util.MusicServiceUtils2;
import app.util.VolumeObserver2;

import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

/**
 * Overlay dialog for setting volume levels.
 */
public class VolumeSetFragment extends DialogFragment
    implements VolumeAdapter.OnVolumeSelectedListener {

  /**
   * Null until onCreateView, which refreshSeekBar checks. Its max is the route's step count, not
   * 100.
   */
  public SeekBar deviceVolumeBar;
  public TextView deviceVolumeText;
  public TextView bgmVolumeText;
  public TextView melodyVolumeText;
  public TextView mainVolumeText;
  /**
   * Assigned in onCreate. Every route helper dereferences it, so they cannot run before onCreate.
   */
  public MediaRouter mediaRouter;

  /**
   * Keycode that triggered the overlay; processed once the view is created.
   */
  public int pendingKeyCode = KeyEvent.KEYCODE_UNKNOWN;
  /**
   * The no-arg Handler binds to the looper of the thread that constructs the fragment. Every post
   * and removal of hideRunnable goes through this one instance, so cancelling always matches the
   * pending post.
   */
  public final Handler handler = new Handler();
  /**
   * Both tints are resolved once, when the field is initialised. The listener picks mutedTint for
   * progress 0 and activeTint for any other value.
   */
  public ColorStateList activeTint =
      AppCompatResources.getColorStateList(App.getInstance(), R.color.slider_volume_primary);
  public ColorStateList mutedTint =
      AppCompatResources.getColorStateList(App.getInstance(), R.color.slider_volume_muted);

  /**
   * One listener serves all five bars and branches on view id. The fromUser guard keeps
   * setProgress calls from the observers and from refreshSeekBar from writing values back to the
   * store or the route.
   */
  public final SeekBar.OnSeekBarChangeListener seekListener =
      new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {

          if (fromUser) {
            // The four store-backed bars run from 0 to 100, so progress 40 is stored as 0.4f.
            if (seekBar.getId() == R.id.bgm_seek_bar) {
              AmbianceSettingsStore.getInstance()
                  .setBgmVolume(progress / 100f);
            } else if (seekBar.getId() == R.id.melody_seek_bar) {
              AmbianceSettingsStore.getInstance()
                  .setMelodyVolume(progress / 100f);
            } else if (seekBar.getId() == R.id.volume_seek_bar) {
              // Here progress is in route volume steps, not percent, because refreshSeekBar sets
              // this bar's max to getVolumeMax.
              setDeviceVolume(progress);
            } else if (seekBar.getId() == R.id.main_seek_bar) {
              AmbianceSettingsStore.getInstance()
                  .setMainVolume(progress / 100f);
            } else if (seekBar.getId() == R.id.balance_seek_bar) {
              AmbianceSettingsStore.getInstance()
                  .setBalanceVolume(progress / 100f);
            }
            // Each user drag pushes the auto-dismiss deadline three seconds out.
            scheduleHide();
          }

          // This tinting runs for programmatic changes as well, so icons also follow values set by
          // the observers. The balance bar has no icon, so icon stays null and the Optional skips
          // it.
          TextView icon = null;
          if (seekBar.getId() == R.id.bgm_seek_bar) {
            icon = melodyVolumeText;
          } else if (seekBar.getId() == R.id.melody_seek_bar) {
            icon = bgmVolumeText;
          } else if (seekBar.getId() == R.id.volume_seek_bar) {
            icon = deviceVolumeText;
          } else if (seekBar.getId() == R.id.main_seek_bar) {
            icon = mainVolumeText;
          }
          ColorStateList tint = 0 == progress ? mutedTint : activeTint;
          ColorStateList finalTint = tint;
          Optional.ofNullable(icon)
              .ifPresent(view -> {
                TextViewCompat .setCompoundDrawableTintList(view, finalTint);
                view.setTextColor(finalTint);
              });
          // The balance bar's thumb is never recoloured here.
          if (seekBar.getId() != R.id.balance_seek_bar) {
            seekBar.setThumbTintList(tint);
          }

          // Runs on every progress change, including the one triggered by refreshSeekBar during
          // onCreateView.
          syncVolumeState();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
          // Only the main bar logs on release. Every bar records the background volume.
          if (seekBar.getId() == R.id.main_seek_bar) {
            SendLogWorker.sendLog("voiceVolumeStatus", "action=seek, from=popup");
          }
          RestrictManager.getInstance().recordBgVolume();
        }
      };

  /**
   * dismissAllowingStateLoss keeps the timer from throwing IllegalStateException if it fires after
   * the host has saved its state.
   */
  public final Runnable hideRunnable = new Runnable() {
    @Override
    public void run() {
      dismissAllowingStateLoss();
    }
  };
  /**
   * Only created on API 23 and above. It stays null otherwise, which onDestroyView checks.
   */
  public VolumeObserver2 settingsObserver;
  public VolumeAdapter volumeAdapter;
  /**
   * Built on the first syncVolumeState call and then mutated in place. The same instance is handed
   * to the adapter as the selection every time.
   */
  public Volume currentVolume;

  /**
   * A false busy value restarts the timer. True or null leave any pending dismiss as it is.
   */
  private void onStateChanged(Boolean busy) {
    if (busy != null && !busy) {
      scheduleHide();
    }
  }

  /** Create the volume overlay, optionally with the keycode that triggered it. */
  public static VolumeSetFragment newInstance(int keyCode) {
    // The key code goes into the arguments so a re-created fragment reads it again in onCreate.
    VolumeSetFragment fragment = new VolumeSetFragment();
    Bundle args = new Bundle();
    args.putInt("keyCode", keyCode);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * The timer is cancelled so the overlay is not dismissed while the save dialog is open. It
   * restarts only on a later interaction, onResume, or a false busy value.
   */
  private void onSaveClicked(View view) {
    SendLogWorker.sendLog("saveVolumeStatus", "action=click");
    cancelHide();
    VolumeSaveFragment.show(getParentFragmentManager());
  }

  /**
   * Presets are filtered to the current route first. The empty view appears when the filtered list
   * has no items.
   */
  private void bindVolumes(TextView emptyView, List<Volume> volumes) {

    volumeAdapter.setVolumes(filterVolumes(volumes));
    emptyView.setVisibility(
        volumeAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NORMAL, R.style.TransparentDialog);

    AudioManager audio =
        (AudioManager) App.getInstance().getSystemService(Context.AUDIO_SERVICE);
    mediaRouter = (MediaRouter) App.getInstance()
        .getSystemService(Context.MEDIA_ROUTER_SERVICE);

    // Missing arguments yield 0, which equals KEYCODE_UNKNOWN, so onCreateView then applies no
    // step.
    pendingKeyCode = (int) Optional.ofNullable(getArguments())
        .map(args -> args.getInt("keyCode"))
        .orElse(0);
  }

  /**
   * Clamps only at the top. With a max of 15, a progress of 20 requests 15. The seek bar is then
   * reread from the route.
   */
  public void setDeviceVolume(int progress) {
    int max = getCurrentRoute().getVolumeMax();
    getCurrentRoute().requestSetVolume(Math.min(progress, max));
    refreshSeekBar();
  }

  /**
   * Removing first leaves at most one pending dismiss. Each call moves the deadline to 3000 ms
   * from now.
   */
  public void scheduleHide() {
    handler.removeCallbacks(hideRunnable);
    handler.postDelayed(hideRunnable, 3000);
  }

  public void syncVolumeState() {
    // refreshSeekBar inside onCreateView fires the listener before volumeAdapter is assigned. This
    // guard turns that early call into a no-op.
    if (null == volumeAdapter) {
      return;
    }

    MediaRouter.RouteInfo route = getCurrentRoute();
    if (null == currentVolume) {
      // Store values that are missing default to 0 for the levels and 0.5 for balance.
      currentVolume = new Volume(route.getVolume(),
          Optional.ofNullable(
                  AmbianceSettingsStore.getInstance().getMainVolumeLiveData().getValue())
              .orElse(0f),
          Optional.ofNullable(
                  AmbianceSettingsStore.getInstance().getBgmVolumeLiveData().getValue())
              .orElse(0f),
          Optional.ofNullable(
                  AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData().getValue())
              .orElse(0f),
          Optional.ofNullable(
                  AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData().getValue())
              .orElse(0.5f),
          UserSession.getInstance().getUid());
    } else {
      currentVolume.deviceVolume = route.getVolume();
      currentVolume.bgmVolume = Optional.ofNullable(
              AmbianceSettingsStore.getInstance().getBgmVolumeLiveData().getValue())
          .orElse(0f);
      currentVolume.melodyVolume = Optional.ofNullable(
              AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData().getValue())
          .orElse(0f);
      currentVolume.mainVolume = Optional.ofNullable(
              AmbianceSettingsStore.getInstance().getMainVolumeLiveData().getValue())
          .orElse(0f);
      currentVolume.balance = Optional.ofNullable(
              AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData().getValue())
          .orElse(0.5f);
    }
    // The adapter receives the same mutated object, so a selected preset can be compared against
    // live values.
    volumeAdapter.setSelectedVolume(currentVolume);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = getLayoutInflater().inflate(R.layout.dialog_fragment_volume_dialog, null);

    // These rows are shown or hidden by the FullscreenState observer below. The bars inside them
    // stay wired either way.
    View bgm_text = view.findViewById(R.id.bgm_text);
    View melody_text = view.findViewById(R.id.melody_text);
    View volume_text = view.findViewById(R.id.volume_text);
    View main_text = view.findViewById(R.id.main_text);

    deviceVolumeBar = view.findViewById(R.id.volume_seek_bar);
    SeekBar melodyVolumeBar = view.findViewById(R.id.melody_seek_bar);
    SeekBar bgmVolumeBar = view.findViewById(R.id.bgm_seek_bar);
    SeekBar mainVolumeBar = view.findViewById(R.id.main_seek_bar);
    SeekBar balanceVolumeBar = view.findViewById(R.id.balance_seek_bar);

    deviceVolumeText = view.findViewById(R.id.volume_text_icon);
    bgmVolumeText = view.findViewById(R.id.bgm_text_icon);
    melodyVolumeText = view.findViewById(R.id.melody_text_icon);
    mainVolumeText = view.findViewById(R.id.main_text_icon);

    View volumeSaveView = view.findViewById(R.id.save_volume_layout);
    View saveVoiceView = view.findViewById(R.id.save_voice_view);
    melodyVolumeBar.setOnSeekBarChangeListener(seekListener);
    bgmVolumeBar.setOnSeekBarChangeListener(seekListener);
    mainVolumeBar.setOnSeekBarChangeListener(seekListener);
    balanceVolumeBar.setOnSeekBarChangeListener(seekListener);
    deviceVolumeBar.setOnSeekBarChangeListener(seekListener);

    // Store-backed bars use a 0–100 scale. The device bar's max is set from the route in
    // refreshSeekBar.
    melodyVolumeBar.setMax(100);
    bgmVolumeBar.setMax(100);
    mainVolumeBar.setMax(100);
    balanceVolumeBar.setMax(100);

    // Store floats are converted with abs and truncated toward zero. For example, 0.456 becomes 45
    // and -0.3 becomes 30.
    AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData()
        .observe(getViewLifecycleOwner(),
            v -> {
              if (null != v) {
                melodyVolumeBar.setProgress((int) (Math.abs(v) * 100));
              }
            });
    AmbianceSettingsStore.getInstance().getBgmVolumeLiveData()
        .observe(getViewLifecycleOwner(),
            v -> {
              if (null != v) {
                bgmVolumeBar.setProgress((int) (Math.abs(v) * 100));
              }
            });
    AmbianceSettingsStore.getInstance().getMainVolumeLiveData()
        .observe(getViewLifecycleOwner(),
            v -> {
              if (null != v) {
                mainVolumeBar.setProgress((int) (Math.abs(v) * 100));
              }
            });
    AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData()
        .observe(getViewLifecycleOwner(),
            v -> {
              if (null != v) {
                balanceVolumeBar.setProgress((int) (Math.abs(v) * 100));
              }
            });

    // The emitted value is ignored. Each emission only triggers a recomputation of row visibility
    // from the current playback state.
    FullscreenState.getInstance().getVisibleState()
        .observe(getViewLifecycleOwner(),
            v -> {
              // In balance mode the melody row appears only when a melody track exists and no
              // voice, music or mixable scene is playing.
              if (RestrictManager.getInstance().isVolumeBalance()) {

                boolean visible =
                    MusicServiceUtils2.isScenePlaying() &&
                        (MusicServiceUtils2.isSceneMixable());

                melody_text.setVisibility(!(MusicServiceUtils2.isVoicePlaying()
                    || MusicServiceUtils2.isMusicPlaying() || visible)
                    && MusicServiceUtils.hasMelodyTrack() ? View.VISIBLE : View.GONE);
              } else {
                melody_text.setVisibility(MusicServiceUtils.hasMelodyTrack() ?
                    View.VISIBLE : View.GONE);
              }

              // The bgm row needs non-balance mode, multi-track content and voice playback.
              bgm_text.setVisibility(
                  (!RestrictManager.getInstance().isVolumeBalance()
                      && Optional.ofNullable(MusicServiceUtils2.getCurrentContent())
                      .map(VoiceContent::isMultiTrack)
                      .orElse(false)
                      && MusicServiceUtils2.isVoicePlaying()) ?
                      View.VISIBLE : View.GONE);

              // The device row also needs isMainVolume, plus either multi-track content or a
              // melody track.
              volume_text.setVisibility(
                  (!RestrictManager.getInstance().isVolumeBalance()
                      && RestrictManager.getInstance().isMainVolume()
                      && (Optional.ofNullable(MusicServiceUtils2.getCurrentContent())
                      .map(VoiceContent::isMultiTrack)
                      .orElse(false) || MusicServiceUtils.hasMelodyTrack())
                      && MusicServiceUtils2.isVoicePlaying())
                      ? View.VISIBLE : View.GONE);

              // In balance mode the main row takes the device row's place, without the
              // isMainVolume check.
              main_text.setVisibility(
                  (RestrictManager.getInstance().isVolumeBalance()
                      && (Optional.ofNullable(MusicServiceUtils2.getCurrentContent())
                      .map(VoiceContent::isMultiTrack)
                      .orElse(false) || MusicServiceUtils.hasMelodyTrack())
                      && MusicServiceUtils2.isVoicePlaying())
                      ? View.VISIBLE : View.GONE);
            });

    // This fires the listener with fromUser false, so nothing is written back. The icon tint is
    // set for the device bar.
    refreshSeekBar();

    View saveVolumeView = view.findViewById(R.id.save_volume_view);
    // The save entry is shown only if the controller was used before or the tips flag is set, and
    // only when isSaveVolume is true.
    if (RestrictManager.getInstance().getVolumeControllerTimes() > 0
        || RestrictManager.getInstance().isVolumeSaveTips()) {
      SendLogWorker.sendLog("saveVolumeStatus", "action=show");
      if (RestrictManager.getInstance().isSaveVolume()) {
        saveVolumeView.setVisibility(View.VISIBLE);
        volumeSaveView.setBackground(null);
        view.setBackgroundResource(R.drawable.volume_adapter_background_new);
      }
    }

    // The adapter is seeded with the raw list. The observer at the end of this method replaces it
    // with the route-filtered list.
    volumeAdapter = new VolumeAdapter(VolumeStore.getInstance().getVolumes().getValue(), this);
    TextView emptyView = view.findViewById(R.id.empty_text_view);

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      settingsObserver =
          new VolumeObserver2(getContext(), new Handler(),
              new VolumeObserver2.VolumeListener() {
                @Override
                public void onVolumeChanged() {
                  refreshSeekBar();
                }

                @Override
                public void onDeviceChanged() {
                  // Presets are keyed by route name, so a device change needs a fresh filter.
                  volumeAdapter.setVolumes(
                      filterVolumes(VolumeStore.getInstance().getVolumes().getValue()));
                  emptyView.setVisibility(
                      volumeAdapter.getItemCount() > 0 ? View.GONE : View.VISIBLE);
                }
              });
      // The observer is registered on the application context with descendants enabled. Any change
      // under Settings.System refreshes the bar.
      getContext().getApplicationContext().getContentResolver()
          .registerContentObserver(
              Settings.System.CONTENT_URI, true, settingsObserver);
    }

    // The pending key is applied only once views exist, so refreshSeekBar can move the device bar.
    // It is then reset so a recreated view does not step again.
    if (pendingKeyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
      decreaseVolume();
    } else if (pendingKeyCode == KeyEvent.KEYCODE_VOLUME_UP) {
      increaseVolume();
    }
    pendingKeyCode = KeyEvent.KEYCODE_UNKNOWN;

    saveVoiceView.setOnClickListener(
        this::onSaveClicked);

    RecyclerView recyclerView = view.findViewById(R.id.history_list);
    recyclerView.setAdapter(volumeAdapter);
    VolumeStore.getInstance().getVolumes()
        .observe(getViewLifecycleOwner(), v -> bindVolumes(emptyView, v));

    // When busy turns false, the dismiss timer restarts.
    VolumeStore.getInstance().getBusy()
        .observe(getViewLifecycleOwner(), this::onStateChanged);

    SendLogWorker.sendLog("saveVolumeStatus", "action=in");

    return view;
  }

  @Override
  public void onDestroyView() {
    // Recorded on every view teardown. This counter is what getVolumeControllerTimes later reads
    // when deciding whether to show the save entry.
    RestrictManager.getInstance().recordVolumeController();
    super.onDestroyView();
    // The same API check guards both registration and removal. Nulling the field makes a repeated
    // call skip this block.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && null != settingsObserver) {
      getContext().getApplicationContext().getContentResolver()
          .unregisterContentObserver(settingsObserver);
      settingsObserver.unregisterCallback();
      settingsObserver = null;
    }
    // Stops a pending dismiss from running after the view is gone.
    handler.removeCallbacks(hideRunnable);
  }

  @Override
  public void onVolumeSelected(Volume volume) {
    setDeviceVolume(volume.deviceVolume);
    AmbianceSettingsStore.getInstance()
        .setMainVolume(volume.mainVolume);
    AmbianceSettingsStore.getInstance()
        .setBgmVolume(volume.bgmVolume);
    AmbianceSettingsStore.getInstance()
        .setMelodyVolume(volume.melodyVolume);
    AmbianceSettingsStore.getInstance()
        .setBalanceVolume(volume.balance);
    scheduleHide();
  }

  @Override
  public void onResume() {
    super.onResume();
    // While busy the timer stays off. onStateChanged starts it once busy becomes false.
    if (VolumeStore.getInstance().isBusy()) {
      return;
    }
    scheduleHide();
  }

  @Override
  public void onStart() {
    super.onStart();
    // The dialog exists by onStart, so getDialog inside hideSystemBars is not null here.
    hideSystemBars();
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    // This dialog subclass intercepts volume keys and touches so they drive the dismiss timer.
    return new Dialog(requireContext(), getTheme()) {
      @Override
      public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Both volume keys are consumed by returning true, so default key handling never sees
        // them. Instead the route steps by one.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
            || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
          scheduleHide();
          if (App.getInstance().isPrivacyAgreed()) {
            SendLogWorker.sendLog("volumnStatus", "keyCode=" + keyCode + ", from=controller");
          }

          // A local broadcast tells listeners about the system volume change while the melody is
          // ducked.
          if (AmbianceSettingsStore.getInstance().isMelodyDucked()) {
            LocalBroadcastManager.getInstance(getContext())
                .sendBroadcast(new Intent("action.ease.system.volume"));
          }
          if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            decreaseVolume();
          } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            increaseVolume();
          }
          return true;
        }

        return super.onKeyDown(keyCode, event);
      }

      @Override
      public boolean onTouchEvent(MotionEvent event) {
        // Down and move cancel the timer while a finger is on the overlay. Up, cancel and other
        // actions restart it. ACTION_OUTSIDE, delivered because of FLAG_WATCH_OUTSIDE_TOUCH,
        // changes nothing.
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
          case MotionEvent.ACTION_MOVE:
            handler.removeCallbacks(hideRunnable);
            break;
          case MotionEvent.ACTION_OUTSIDE:
            break;
          default:
            scheduleHide();
            break;
        }
        return super.onTouchEvent(event);
      }

      @Override
      public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags can be cleared when focus is lost, so they are reapplied on regaining
        // it.
        if (hasFocus) {
          hideSystemBars();
        }
      }
    };
  }

  @Override
  public void setupDialog(Dialog dialog, int style) {
    super.setupDialog(dialog, style);
    // The window sits below the status bar plus 68dp.
    dialog.getWindow().setGravity(Gravity.TOP);
    WindowManager.LayoutParams params =
        dialog.getWindow().getAttributes();
    params.y = DensityUtils.getStatusBarHeight(App.getInstance())
        + DensityUtils.dpToPx(App.getInstance(), 68f);
    dialog.getWindow().setAttributes(params);
    // NOT_TOUCH_MODAL lets touches outside the window reach what is behind it. WATCH_OUTSIDE_TOUCH
    // still reports those touches as ACTION_OUTSIDE.
    dialog.getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
    dialog.getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
        WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
  }

  @Override
  public void show(FragmentManager manager, String tag) {

    // Any earlier instance of this fragment is removed before showing again. Any exception is
    // swallowed, so a failed show simply leaves the overlay hidden.
    try {
      FragmentTransaction transaction = manager.beginTransaction();
      transaction.remove(this);
      transaction.commitAllowingStateLoss();
      super.show(manager, tag);

    } catch (Exception exception) {
      // Failures while showing the overlay are ignored.
    }
  }

  public void decreaseVolume() {
    // Floors at 0, so volume 0 stays at 0.
    int value = Math.max(getCurrentRoute().getVolume() - 1, 0);
    getCurrentRoute().requestSetVolume(value);
    refreshSeekBar();
  }

  public List<Volume> filterVolumes(List<Volume> volumes) {
    if (null == volumes) {
      return null;
    }

    String routerName = (String) getCurrentRoute().getName();
    // Keeps only presets saved for the current route and orders them by position in
    // VolumeStore.tags, with untagged names last. The sort is stable, so with tags [a, b] the
    // names b, x, a come out as a, b, x.
    return volumes.stream()
        .filter(v -> Objects.equals(v.routerName, routerName))
        .sorted(java.util.Comparator.comparingInt(
            v -> VolumeStore.tags.contains(v.name)
                ? VolumeStore.tags.indexOf(v.name)
                : Integer.MAX_VALUE))
        .collect(Collectors.toList());
  }

  public void refreshSeekBar() {
    // The bar's range is refreshed before its progress, so a larger route value is not clipped by
    // a stale max.
    if (null != deviceVolumeBar) {
      deviceVolumeBar.setMax(getCurrentRoute().getVolumeMax());
      deviceVolumeBar.setProgress(getCurrentRoute().getVolume());
    }
  }

  /**
   * Falls back to the default route when no live-audio route is selected.
   */
  public MediaRouter.RouteInfo getCurrentRoute() {
    return Optional.ofNullable(
            mediaRouter.getSelectedRoute(MediaRouter.ROUTE_TYPE_LIVE_AUDIO))
        .orElse(mediaRouter.getDefaultRoute());
  }

  public void hideSystemBars() {
    // Requires a non-null dialog. Both callers run only while the dialog exists.
    getDialog().getWindow().getDecorView()
        .setSystemUiVisibility(
            View.SYSTEM_UI_FLAG_LOW_PROFILE
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
  }

  public void increaseVolume() {

    int max = getCurrentRoute().getVolumeMax();
    // Caps at the route max. With a max of 15 and volume 15, it stays at 15.
    int value = Math.min(getCurrentRoute().getVolume() + 1, max);
    getCurrentRoute().requestSetVolume(value);
    refreshSeekBar();
  }

  public void cancelHide() {
    handler.removeCallbacks(hideRunnable);
  }
}
