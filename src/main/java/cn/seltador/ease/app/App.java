package cn.seltador.ease.app;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import cn.seltador.ease.MediaButtonIntentReceiver;
import cn.seltador.ease.data.SleepRecordRepository;
import cn.seltador.ease.http.worker.SendDeviceLogWorker;
import cn.seltador.ease.ui.alarm.AlarmReceiver;
import cn.seltador.ease.ui.alarm.BootReceiver;

import com.umeng.analytics.MobclickAgent;

import androidx.lifecycle.ViewModelStore;
import androidx.lifecycle.ViewModelStoreOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.state.PlantStore;
import app.state.AppPrefs;
import app.state.PlayTraceManager;
import app.state.ActiveRecordManager;
import app.state.PlayedManager;
import app.state.RestrictManager;
import app.state.ReviewManager;
import app.state.AwardRepository;
import app.state.AmbianceSettingsStore;
import app.state.ToggleStore;
import app.state.ActivationManager;
import app.state.TreeRepository;
import app.state.FlowManager;
import app.state.UnlockManager;
import app.state.ViewStoreOwner;
import app.state.SessionStoreOwner;
import app.state.UserSession;
import app.state.FullscreenState;
import app.ease.core.ui.config.DefaultAppConfig;
import ambiance.ui.AmbianceViewModel;
import app.util.AnalyticsHelper;
import app.util.AppForegroundTracker;
import app.util.MusicServiceUtils;
import app.util.MusicServiceUtils2;

import java.util.Optional;

import com.luck.picture.lib.app.IApp;
import com.luck.picture.lib.engine.PictureSelectorEngine;
import com.tencent.tauth.Tencent;

import java.util.concurrent.TimeUnit;

import io.reactivex.Single;
import io.reactivex.disposables.Disposable;

/**
 * Application singleton. Holds its own view-model store, serves the default config, and reacts to
 * whole-app foreground and background switches.
 */
public class App extends Application implements IApp, ViewModelStoreOwner, AppForegroundTracker.ForegroundListener {

  /**
   * Assigned in onCreate, so getInstance returns null until then.
   */
  public static App instance;
  public ViewModelStore viewModelStore;
  public boolean privacyAgreed;

  public static App getInstance() {
    return instance;
  }

  @Override
  public ViewModelStore getViewModelStore() {
    return viewModelStore;
  }

  @Override
  public Context getAppContext() {
    return this;
  }

  @Override
  public PictureSelectorEngine getPictureSelectorEngine() {
    return new DefaultAppConfig();
  }

  @Override
  public void attachBaseContext(Context base) {
    super.attachBaseContext(base);
  }

  public Disposable countdownTimer;

  @Override
  public void onForeground() {
    // Retention, restriction and session reporting run only after the user has accepted the
    // privacy policy.
    if (privacyAgreed) {
      //每次切换到前台检查留存
      ActivationManager.getInstance().reportRetained();
      RestrictManager.getInstance().logRestrictStatus();
      SendDeviceLogWorker.beginSession();
    }
    AppForegroundTracker.setForeground(false);
    cancelCountdown();
    SleepRecordRepository.getInstance().onScreenOn();
    androidx.localbroadcastmanager.content.LocalBroadcastManager b = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
    b.sendBroadcast(new Intent("action.ease.app.foreground"));
    // Background music is not resumed while in-app audio is playing or active, so the two never
    // overlap.
    boolean isActive = MusicServiceUtils2.isPrepared() && MusicServiceUtils2.isActive();
    if ((MusicServiceUtils2.getCurrentId() > 0 && MusicServiceUtils2.isPlaying()) || isActive) {
      return;
    }
    // With a bound service, the current URL is resumed if one exists; otherwise the cached pending
    // play is used.
    if (MusicServiceUtils.isServiceBound()) {
      if (MusicServiceUtils.getCurrentUrl() != null) {
        com.socks.library.KLog.debug("resume bgm");
        MusicServiceUtils.resumePlayback();
      } else {
        MusicServiceUtils.resumePendingPlay();
        com.socks.library.KLog.debug("resume bgm, with cache");
      }
    } else {
      // Without a service, music restarts only if a pending URL was saved, and the URL is cleared
      // so the next switch does not replay it.
      if (MusicServiceUtils.hasPendingPlayUrl()) {
        com.socks.library.KLog.debug("resume bgm, without no service");
        MusicServiceUtils.resumeMusic(App.getInstance());
        MusicServiceUtils.clearPendingPlayUrl();
      }
    }
  }

  @Override
  public void onBackground() {
    if (privacyAgreed) {
      RestrictManager.getInstance().logRestrictStatus();
      SendDeviceLogWorker.reportElapsedTime();
    }
    androidx.localbroadcastmanager.content.LocalBroadcastManager b = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this);
    b.sendBroadcast(new Intent("action.ease.app.background"));

    // In fullscreen with audio playing or paused, only the URL is saved and playback is left
    // running.
    if (FullscreenState.getInstance().isFullscreen() && (MusicServiceUtils2.isPlaying() || MusicServiceUtils2.isPaused())) {
      MusicServiceUtils.savePendingUrl();
      return;
    }
    boolean restrict = RestrictManager.getInstance().isDelayBgmOrPlaying();
    boolean isBg = !AppForegroundTracker.isForeground();

    // A missing delay counts as 0, which turns off the timed background music below.
    Integer maxSeconds = Optional.ofNullable((Integer) AmbianceSettingsStore.getInstance().getBgmDelayLiveData().getValue()).orElse(0);
    //没有内部音乐或者在没有播放内部音乐
    boolean needBgm = !(MusicServiceUtils2.isPrepared() && MusicServiceUtils2.isActive());
    // Background music starts only when the app is really in the background, the restriction
    // applies, a positive delay is set and no in-app audio is active.
    if (isBg && restrict && maxSeconds > 0 && needBgm) {
      //在后台，满足限制条件，开启bgm，延时后暂停
      MusicServiceUtils.playMusic(App.getInstance());
      // Pauses the music after maxSeconds. The handle is kept so onForeground can cancel the
      // pause, and errors are ignored.
      countdownTimer = Single.create(emitter -> emitter.onSuccess(true))
        .delay(maxSeconds, TimeUnit.SECONDS)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(test -> MusicServiceUtils.pauseMusic(App.getInstance()), e -> {
        });
    } else {
      MusicServiceUtils.savePendingAndStop();
    }
  }

  /**
   * Does nothing if no countdown was ever started.
   */
  public void cancelCountdown() {
    if (countdownTimer != null && !countdownTimer.isDisposed()) {
      countdownTimer.dispose();
    }
  }

  public boolean isPrivacyAgreed() {
    return privacyAgreed;
  }

  public void initAfterPrivacy() {
    // Read before the flag is set. Called from onCreate, the flag is already true, so the
    // first-launch block runs only when agreement is given during this process.
    boolean firstLaunch = !privacyAgreed;
    privacyAgreed = true;
    Tencent.setIsPermissionGranted(true);
    ActivationManager.getInstance().loadOaid();
    UserSession.getInstance().loadProfile()
      .subscribe(t -> {
      }, e -> {
      });
    // The observer removes itself after the first true value, so the tree is refreshed only once.
    RestrictManager.getInstance().getHasRestrictLive().observeForever(new Observer<Boolean>() {
      @Override
      public void onChanged(Boolean aBoolean) {
        if (Optional.ofNullable(aBoolean).orElse(false)) {
          TreeRepository.getInstance().refreshTree();
          RestrictManager.getInstance().getHasRestrictLive().removeObserver(this);
        }
      }
    });
    ReviewManager.getInstance().requestReviewCheck();
    if (firstLaunch) {
      AmbianceViewModel.updateNightAudio();
      AmbianceViewModel viewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
      viewModel.initialize();
      // These receivers are enabled only once agreement is given. DONT_KILL_APP keeps the process
      // alive while their state changes.
      ComponentName bootReceiver = new ComponentName(getPackageName(), BootReceiver.class.getName());
      getPackageManager().setComponentEnabledSetting(bootReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
      ComponentName alarmReceiver = new ComponentName(getPackageName(), AlarmReceiver.class.getName());
      getPackageManager().setComponentEnabledSetting(alarmReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
      ComponentName mediaIntentReceiver = new ComponentName(getPackageName(), MediaButtonIntentReceiver.class.getName());
      getPackageManager().setComponentEnabledSetting(mediaIntentReceiver, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Global error handler that prints stack traces instead of letting undelivered errors crash
    // the app.
    io.reactivex.plugins.RxJavaPlugins.setErrorHandler(Throwable::printStackTrace);
    SessionStoreOwner.getInstance();
    ViewStoreOwner.getInstance();
    viewModelStore = new ViewModelStore();
    instance = this;
    com.luck.picture.lib.app.PictureAppMaster.getInstance().setApp(this);
    com.socks.library.KLog.init(false);
    RestrictManager.getInstance();
    ActivationManager.getInstance();

    // Stored agreement must be loaded before anything below that checks privacyAgreed.
    privacyAgreed = AppPrefs.getInstance().isPolicyPrivacyAgreed();
    if (privacyAgreed) {
      initAfterPrivacy();
    }
    FullscreenState.getInstance();
    com.socks.library.KLog.i("hasUserPrivacyAgree", "" + privacyAgreed);
    PlayedManager.getInstance();
    AmbianceSettingsStore.getInstance();
    FlowManager.getInstance();
    PlayTraceManager.getInstance().loadTraceLogs();

    AwardRepository.getInstance();
    UnlockManager.getInstance();
    PlantStore.getInstance();
    SleepRecordRepository.getInstance();
    ToggleStore.getInstance();
    ActiveRecordManager.getInstance();
    // Pre-initialisation always runs; full Umeng setup and retention reporting wait for privacy
    // agreement.
    AnalyticsHelper.preInit(this);
    if (privacyAgreed) {
      AnalyticsHelper.initUmeng(this);
      ActivationManager.getInstance().reportRetained();
    }
    MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    AppForegroundTracker.register(this, this);
  }
}
