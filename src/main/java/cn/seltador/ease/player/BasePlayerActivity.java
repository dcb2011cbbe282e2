/*
 * Hosts the sliding player panel and the mini player bar for player pages, and keeps both in step
 * with two bound music services. Playback broadcasts arrive through PlaybackStatus, which
 * refreshes the bar, the play/pause icon and the spinning disc, and may schedule the bar's
 * closing. ProgressHandler re-posts itself to refresh the elapsed time near each whole second.
 * Expanding a panel broadcasts this instance's panelId so other live instances hide theirs. Page
 * events go to registered PageCallbacks, and membership checks observe one free-card result before
 * running the success or failure task.
 */
package cn.seltador.ease.player;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.VipDetail;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.domain.repository.Result;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.ui.question.GiftResultDialogFragment;
import cn.seltador.ease.widget.PlayPauseProgressButton;

import com.bumptech.glide.Glide;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import app.core.PageCallbacks;
import app.player.PanelUtils;
import app.player.PlayerPanel;
import app.state.AmbianceSettingsStore;
import app.state.UserSession;
import app.state.FlowManager;
import app.state.PlaybackController;
import app.state.RestrictManager;
import app.state.SessionStoreOwner;
import ambiance.ui.AmbianceViewModel;
import app.share2.VoicePlayViewModel;
import app.vip2.VipViewModel;
import app.util.AppForegroundTracker;
import app.util.CollectionFactory;
import app.util.MusicServiceUtils;
import app.util.MusicServiceUtils2;
import app.util.NetworkUtils;
import app.recycler.ToastUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * 播放界面，下方控制面板状态修改，通过其它广播监听设置，主要控制动作，以及播放音频设置，启动和结束动作
 */
public class BasePlayerActivity extends BaseActivity implements PageCallbacks,
 SlidingUpPanelLayout.PanelSlideListener, ServiceConnection, PlayerPanel {

 /**
  * Static, so one animator exists per process and is shared by every instance; each instance only
  * attaches its own update listener and detaches it in onDestroy.
  */
 public static ValueAnimator rotationAnimator;
 /**
  * 服务指针
  */
 public MusicServiceUtils2.ServiceToken serviceToken;
 /**
  * 列表页监听
  */
 public final ArrayList<PageCallbacks> listeners = CollectionFactory.newArrayList();
 /**
  * 播放栏
  */
 public SlidingUpPanelLayout slidingPanel;
 /**
  * 播放中部界面
  */
 public View miniPlayerView;
 /**
  * 调整窗口背景控件
  */
 public View dimView;
 /**
  * 音频名称
  */
 public TextView titleText;
 /**
  * 副标题
  */
 public TextView artistText;
 /**
  * 封面图标
  */
 public ImageView coverImage;
 /**
  * 音频播放时间
  */
 public TextView timeText;
 /**
  * Handler, 用来更新控制时间
  */
 public ProgressHandler progressHandler;
 /**
  * 播放接收状态
  */
 public PlaybackStatus playbackStatusReceiver;
 /**
  * 时间延时处理
  */
 public Handler handler;
 /**
  * 背景音乐服务绑定
  */
 public MusicServiceUtils.ServiceToken playbackBinding;
 /**
  * 播放或者暂停
  */
 public PlayPauseProgressButton playPauseButton;
 /**
  * 会员数据处理
  */
 public VipViewModel vipViewModel;
 /**
  * 播放管理数据绑定
  */
 public VoicePlayViewModel playerActionModel;
 /**
  * 装修界面展示
  */
 public AmbianceViewModel mainViewModel;
 /**
  * Rotated by updateDiscRotation through rotateDisc; it is looked up in initViews and stays null
  * until then.
  */
 public View discView;
 /**
  * 播放监听
  */
 public PlayerChangedReceiver playerChangedReceiver;
 /**
  * Identifies this instance in the panel-expanded broadcast. It is taken from the clock at
  * construction and carried through onSaveInstanceState and onRestoreInstanceState, so a recreated
  * page keeps the same id and still ignores its own broadcast.
  */
 public long panelId = System.currentTimeMillis();

 /**
  * Created lazily by updateDiscRotation and kept per instance, so onDestroy can remove exactly
  * this listener from the shared static animator.
  */
 public ValueAnimator.AnimatorUpdateListener rotationUpdateListener;

 /**
  * The animated value is the disc angle in degrees and is applied directly as the view rotation.
  */
 private void rotateDisc(ValueAnimator animation) {
  discView.setRotation((Float) animation.getAnimatedValue());
 }

 /**
  * Static accessor used from the anonymous observer in onCreate to read the shared visibility
  * flag.
  */
 public static AmbianceViewModel getMainViewModel(BasePlayerActivity that) {
  return that.mainViewModel;
 }

 /**
  * 面板不存在、隐藏或收起时返回 true
  */
 @Override
 public boolean isExpanded() {
  return slidingPanel == null ||
   slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN ||
   slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED;
 }

 @Override
 public void collapse() {
  PanelUtils.clearVoiceContent(this);
 }

 /**
  * 初始化
  */
 public void initViews() {
  discView = findViewById(R.id.disc);
  miniPlayerView = findViewById(R.id.music_player);
  // The bar starts hidden; updateMiniPlayer, checkPlaybackState and onPanelStateChanged decide
  // later when it may appear.
  miniPlayerView.setVisibility(View.GONE);
  miniPlayerView.setOnClickListener(new View.OnClickListener() {
   @Override
   public void onClick(View view) {
    // A click on a bar that is not VISIBLE is ignored, so a play is counted only from a shown bar.
    if (view.getVisibility() == View.VISIBLE) {
     collapse();
     playerActionModel.incrementPlayCount();
    }
   }
  });
  playPauseButton = (PlayPauseProgressButton) findViewById(R.id.play_pause);
  playPauseButton.show();
  playPauseButton.getPlayPauseButton().setIcons(R.drawable.bg_action_play, R.drawable.bg_action_pause);
  titleText = (TextView) findViewById(R.id.songtitle);
  artistText = (TextView) findViewById(R.id.artist);
  coverImage = (ImageView) findViewById(R.id.albumArt);
  timeText = (TextView) findViewById(R.id.time);
 }

 /**
  * 设置延时度量时间
  *
  * @description 更新音频播放时间
  */
 public void scheduleTimeUpdate(long delay) {
  // Code 1 is the only message ProgressHandler acts on, and onDestroy removes pending code-1
  // messages to end the loop.
  Message msg = progressHandler.obtainMessage(1);
  progressHandler.sendMessageDelayed(msg, delay);
 }

 /**
  * 刷新时间
  *
  * @return 距下一次刷新的毫秒数
  */
 public long refreshTimeText() {
  // Without a connected service there is nothing to read, so the caller retries in 500 ms.
  if (MusicServiceUtils2.playbackService == null) {
   return 500L;
  }
  try {
   long pos = MusicServiceUtils2.getPlaybackPosition();
   // A negative position or unknown duration hides the time. A valid one updates the text but
   // reveals it only while playing, so a paused track keeps whatever visibility it had.
   if (pos >= 0 && MusicServiceUtils2.getDuration() > 0) {
    setTimeText(pos);
    if (MusicServiceUtils2.isPlaying()) {
     timeText.setVisibility(View.VISIBLE);
    }
   } else {
    timeText.setVisibility(View.GONE);
   }
   // Aims the next refresh at the next whole-second boundary. At 12345 ms, 12345 % 1000 = 345, so
   // the next call comes 655 ms later. At 12990 ms only 10 ms remain, which is raised to the 20 ms
   // floor.
   long remaining = 1000 - (pos % 1000);
   if (remaining < 20) {
    remaining = 20;
   }
   return remaining;
  } catch (Exception ex) {
   ex.getMessage();
  }
  // Reached only after an exception while querying the service; the loop keeps running at a 500 ms
  // pace.
  return 500;
 }

 /**
  * 设置时间
  *
  * @param pos 播放位置（毫秒）
  */
 public final void setTimeText(final long pos) {
  // Integer division drops the milliseconds, so 65432 ms is formatted as 65 s.
  final long millisToSeconds = pos / 1000;
  timeText.setText(MusicServiceUtils2.formatDurationCompact(this, millisToSeconds));
 }

 /**
  * 初始化面板
  */
 public final void initSlidingPanel() {
  slidingPanel = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
  // Registers this activity so onPanelSlide and onPanelStateChanged receive the panel's events.
  slidingPanel.addPanelSlideListener(this);
  // Dragging starts disabled. onPanelStateChanged and the visibility observer in onCreate enable
  // it only while the panel is neither collapsed nor hidden.
  slidingPanel.setTouchEnabled(false);
 }

 /**
  * A single shared runnable, so checkPlaybackState and onDestroy can cancel a pending close by
  * identity.
  */
 public final Runnable closePlayerTask = new Runnable() {
  @Override
  public void run() {
   closePlayerIfIdle();
  }
 };

 /**
  * 关闭播放控制面板
  */
 public void closePlayerIfIdle() {
  // Checked when the task runs, not when it was scheduled, so a track paused during the delay
  // keeps its bar.
  if (!MusicServiceUtils2.isPaused()) {
   com.socks.library.KLog.i("close player");
   miniPlayerView.setVisibility(View.GONE);
   slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
  }
 }

 /**
  * 移除面板滑动监听
  *
  * @param listener 监听{@link SlidingUpPanelLayout.PanelSlideListener}
  */
 @Override
 public void removePanelSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
  slidingPanel.removePanelSlideListener(listener);
 }

 /**
  * 开始播放装修背景音乐
  */
 public void startAmbianceIfIdle() {
  // A background state of 1 suppresses starting ambiance audio. onResume and both service
  // callbacks call this again later.
  if (AppForegroundTracker.getBackgroundState() == 1) {
   return;
  }
  // 如果未连接服务
  if (!MusicServiceUtils2.isServiceConnected()) {
   com.socks.library.KLog.d("BasePlayerActivity: music not connected");
   return;
  }
  // 如果能恢复播放
  boolean canRecoverService = MusicServiceUtils2.isPrepared() && MusicServiceUtils2.isActive();
  // 未在播放、未暂停且不能恢复播放时才处理
  if (!MusicServiceUtils2.isPlaying() && !MusicServiceUtils2.isPaused() && !canRecoverService) {
   // Reached only when the voice service is neither playing, paused, nor prepared and active.
   // Audio already loaded into MusicServiceUtils is resumed first. The stored Ambiance is played
   // only when no URL is loaded, and nothing happens if none is stored.
   if (MusicServiceUtils.getAudioUrl() != null) {
    // 播放已经存在的，已经加载到播放器
    MusicServiceUtils.resumePlayback();
    return;
   }
   Ambiance model = AmbianceSettingsStore.getInstance().getAmbianceLiveData().getValue();
   // 若有音乐则开始播放
   if (model != null) {
    MusicServiceUtils.play(model.getAudio());
   }
  }
 }

 /**
  * 更新播放控制面板数据
  */
 public void updateMiniPlayer() {
  // Broadcasts that arrive while the page is stopped leave its views untouched; onResume later
  // calls onPageShow, which comes back here.
  if (!getLifecycleOwner().getLifecycle().getCurrentState().isAtLeast(
   Lifecycle.State.STARTED)) {
   // 如果当前页面未在前台显示，则不处理
   return;
  }
  long currentId = MusicServiceUtils2.getCurrentId();
  // An id of -1 means there is no current track, and then only the disc animation is updated. This
  // method only ever shows the bar and never hides it.
  if (currentId != -1) {
   // 面板隐藏且当前音频可展示时显示迷你播放条
   if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN
    && MusicServiceUtils2.isPrepared()
    && MusicServiceUtils2.isCurrentPlayable()
    && MusicServiceUtils2.isCurrentNotCourse()) {
    miniPlayerView.setVisibility(View.VISIBLE);
   }
   titleText.setText(MusicServiceUtils2.getCurrentTitle());
   artistText.setText(MusicServiceUtils2.getCurrentSubtitle());
   refreshTimeText();
   // 设置封面图
   if (!isFinishing() && !isDestroyed()) {
    MusicPlaybackTrack currentTrack = MusicServiceUtils2.getCurrentTrack();
    if (currentTrack != null && currentTrack.voiceContent != null) {
     String playerCover = currentTrack.voiceContent.getPlayerCover();
     Glide.with(this).load(playerCover).into(coverImage);
    }
   }
  }
  // 更新播放状态
  updateDiscRotation();
 }

 /**
  * 检查播放状态
  */
 public void checkPlaybackState() {
  // Cancelling first keeps at most one close pending from this method, whichever branch runs.
  handler.removeCallbacks(closePlayerTask);
  com.socks.library.KLog.i("play voice: " + MusicServiceUtils2.getCurrentId() + " isActive: " + MusicServiceUtils2.isPrepared());
  // Not prepared: close after 100 ms. Prepared with a track: the bar may be shown. Prepared
  // without a track and not paused: close after 5000 ms.
  if (!MusicServiceUtils2.isPrepared()) {
   // 100ms后再检查是否需要关闭播放条
   handler.postDelayed(closePlayerTask, 100);
  } else {
   if (MusicServiceUtils2.getCurrentId() != -1) {
    // 面板隐藏且当前音频可展示时显示迷你播放条
    if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN
     && MusicServiceUtils2.isPrepared()
     && MusicServiceUtils2.isCurrentPlayable()
     && MusicServiceUtils2.isCurrentNotCourse()) {
     miniPlayerView.setVisibility(View.VISIBLE);
    }
   } else if(!MusicServiceUtils2.isPaused()) {
    // 未暂停时，延时关闭
    handler.postDelayed(closePlayerTask, 5000);
   }
  }
 }

 /**
  * 刷新播放按钮状态
  */
 public final void refreshPlayPauseState() {
  playPauseButton.getPlayPauseButton().updateIcon();
 }

 /**
  * panel位置变化监听
  */
 @Override
 public void onPanelSlide(View panel, float offset) {
  com.socks.library.KLog.d("onPanelSlide offset: " + offset + " state: " + slidingPanel.getPanelState());
  // Offset 0 is collapsed or hidden and 1 is fully open. For a 120 px bar at offset 0.5, the dim
  // alpha is 0.5, the bar alpha is 0.5 and the bar moves down 120 × 0.25 = 30 px; squaring makes
  // it move slowly at first.
  dimView.setAlpha(offset);
  float miniAlpha = 1 - offset;
  miniPlayerView.setAlpha(miniAlpha);

  View playMiniView = miniPlayerView;
  // Negative offsets are clamped to 0 before squaring, so the bar never rises above its resting
  // place.
  playMiniView.setTranslationY(
   playMiniView.getMeasuredHeight() * Math.max(0, Math.max(offset, 0) * Math.max(offset, 0))
  );
 }

 @Override
 public void setPanelVisible(boolean visible, boolean animated) {
  PanelUtils.updatePanelState(this, visible, animated);
 }

 @Override
 public void setVoiceContent(VoiceContent voiceContent, boolean checkMember) {
  // The content always goes to PlaybackController first. When checkMember is set and the collapse
  // restriction is on, the panel stays as it is.
  PlaybackController.getInstance().selectContent(voiceContent, checkMember);
  if (checkMember) {
   if (RestrictManager.getInstance().isCollapsePlayer()) {
    return;
   }
  }
  // 展开播放面板
  slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
  // Tells other live instances to hide their expanded panels; each one compares the id with its
  // own panelId.
  broadcastPanelExpanded();
 }

 @Override
 public void onPageShow() {
  // The bar is refreshed before listeners run. Null entries are skipped here, in onPageHide and in
  // onRefresh.
  updateMiniPlayer();
  for (PageCallbacks listener : listeners) {
   if (listener != null) {
    listener.onPageShow();
   }
  }
 }

 @Override
 public void addPanelSlideListener(SlidingUpPanelLayout.PanelSlideListener listener) {
  slidingPanel.addPanelSlideListener(listener);
 }

 @Override
 public void onPageHide() {
  updateMiniPlayer();
  for (PageCallbacks listener : listeners) {
   if (listener != null) {
    listener.onPageHide();
   }
  }
 }

 @Override
 public void onRefresh() {
  for (PageCallbacks listener : listeners) {
   if (listener != null) {
    listener.onRefresh();
   }
  }
 }

 @Override
 public void onBackPressed() {
  // When the panel is expanded, back uses the default handling if the shared AmbianceViewModel is
  // visible and otherwise just hides the panel. When it is hidden, handleBackPressed gets the key
  // first. In any other state, such as collapsed, anchored or dragging, the key does nothing.
  if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
   if (mainViewModel.isVisible()) {
    super.onBackPressed();
   } else {
    slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
   }
  } else if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
   if (!handleBackPressed()) {
    // 返回键绑定
    super.onBackPressed();
   }
  }
 }

 /**
  * Offered the back key while the panel is hidden; a page that uses it returns true. By default
  * nothing is consumed.
  */
 public boolean handleBackPressed() {
  return false;
 }

 @Override
 public void onCreate(final Bundle savedInstanceState) {

  super.onCreate(savedInstanceState);
  com.socks.library.KLog.i("welcome in player_base create start");
  // 会员购买
  vipViewModel = new ViewModelProvider(this).get(VipViewModel.class);
  // 播放管理
  playerActionModel = new ViewModelProvider(this).get(VoicePlayViewModel.class);
  // 主窗口页面
  mainViewModel = new ViewModelProvider(SessionStoreOwner.getInstance()).get(AmbianceViewModel.class);
  // 设置播放控制管理
  setVolumeControlStream(AudioManager.STREAM_MUSIC);
  // 绑定播放管理服务
  bindPlaybackService();
  // Created here but registered only in onStart, so playback broadcasts are handled from the first
  // start until onDestroy.
  playbackStatusReceiver = new PlaybackStatus(this);
  progressHandler = new ProgressHandler(this);
  handler = new Handler();
  // The panel must be found before the observer below or any panel event reads slidingPanel.
  initSlidingPanel();
  dimView = findViewById(R.id.dimView);
  initViews();
  // 监控主页装修状态
  mainViewModel.getVisible().observe(this, new Observer<Boolean>() {
   @Override
   public void onChanged(Boolean aBoolean) {
    // Allows dragging only when the shared view model is not visible and the panel is neither
    // collapsed nor hidden; this reruns each time the flag changes.
    SlidingUpPanelLayout.PanelState panelState = slidingPanel.getPanelState();
    slidingPanel.setTouchEnabled(
     !getMainViewModel(BasePlayerActivity.this).isVisible()
      && panelState != SlidingUpPanelLayout.PanelState.COLLAPSED
      && panelState != SlidingUpPanelLayout.PanelState.HIDDEN
    );
   }
  });
  // 开始刷新时间
  scheduleTimeUpdate(1);
  // Registered for the whole lifetime of the activity, so even a stopped instance hides its panel
  // when another one expands.
  playerChangedReceiver = new PlayerChangedReceiver(this);
  LocalBroadcastManager.getInstance(this).registerReceiver(playerChangedReceiver, new IntentFilter("action.ease.player.expanded"));
  com.socks.library.KLog.i("welcome in main create complete");
 }

 @Override
 public int getLayoutId() {
  return R.layout.activity_base;
 }

 @Override
 public void onDestroy() {
  super.onDestroy();
  // Undoes what onCreate and onStart set up. Receivers are unregistered, this listener is removed
  // from the shared animator, both bindings are released, listeners are cleared and pending
  // messages are dropped so the time loop ends.
  if (playerChangedReceiver != null) {
   LocalBroadcastManager.getInstance(this).unregisterReceiver(playerChangedReceiver);
  }
  if (rotationAnimator != null && rotationUpdateListener != null) {
   rotationAnimator.removeUpdateListener(rotationUpdateListener);
  }
  if (serviceToken != null) {
   MusicServiceUtils2.unbindFromService(serviceToken);
   serviceToken = null;
  }
  if (playbackBinding != null) {
   MusicServiceUtils.unbindFromService(playbackBinding);
   playbackBinding = null;
  }
  // The status receiver may never have been registered if onStart did not run, so any failure here
  // is ignored.
  try {
   LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackStatusReceiver);
  } catch (Throwable e) {
   // 接收器未注册时忽略
  }
  listeners.clear();
  progressHandler.removeMessages(1);
  handler.removeCallbacks(closePlayerTask);
 }

 @Override
 public void onRestoreInstanceState(Bundle savedInstanceState) {
  super.onRestoreInstanceState(savedInstanceState);
  // Restores the id written in onSaveInstanceState so the recreated page keeps its broadcast
  // identity.
  panelId = savedInstanceState.getLong("KEY_PANEL_ID");
 }

 @Override
 public void onResume() {
  super.onResume();
  com.socks.library.KLog.debug("main resume with current state: " + AppForegroundTracker.getBackgroundState());
  refreshPlayPauseState();
  startAmbianceIfIdle();
  onPageShow();
  // 保持服务运行
  if (!MusicServiceUtils2.isBound(this)
   && AppForegroundTracker.getBackgroundState() == 0) {
   // Rebinds only when the voice service is not bound and the background state is 0.
   bindPlaybackService();
  }
  // 关闭正在播放视图
  if (!MusicServiceUtils2.isPrepared()) {
   // With nothing prepared, the bar closes immediately rather than after the delay used by
   // checkPlaybackState.
   closePlayerIfIdle();
  }
 }

 @Override
 public void onSaveInstanceState(Bundle outState) {
  super.onSaveInstanceState(outState);
  outState.putLong("KEY_PANEL_ID", panelId);
 }

 @Override
 public void onServiceConnected(ComponentName name, IBinder service) {
  // Called for the MusicServiceUtils2 binding, which uses this activity as its connection; the
  // icon and the page refresh once the service can be queried.
  refreshPlayPauseState();
  onPageShow();
  onPlaybackServiceReady();
 }

 public final void onPlaybackServiceReady() {
 }

 @Override
 public void onServiceDisconnected(ComponentName name) {
  com.socks.library.KLog.debug("onServiceDisconnected main");
 }

 @Override
 public void onStart() {
  super.onStart();
  final IntentFilter filter = new IntentFilter();
  // These seven actions are exactly those PlaybackStatus dispatches on.
  filter.addAction("cn.seltador.ease.playstatechanged");
  filter.addAction("cn.seltador.ease.metachanged");
  filter.addAction("cn.seltador.ease.refresh");
  filter.addAction("cn.seltador.ease.playlistchanged");
  filter.addAction("cn.seltador.ease.trackerror");
  filter.addAction("cn.seltador.ease.queuechanged");
  filter.addAction("cn.seltador.ease.queuenomore");
  // Unregistering first stops the receiver from being registered twice when onStart runs again,
  // which would deliver each broadcast twice.
  LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackStatusReceiver);
  LocalBroadcastManager.getInstance(this).registerReceiver(playbackStatusReceiver, filter);
  // The button leaves its loading state while the page is started, and onStop turns loading back
  // on.
  playPauseButton.stopLoading();
 }

 /**
  * 添加监听
  */
 @Override
 public void setActionHandler(PageCallbacks handler) {
  // Adding this activity would make onPageShow, onPageHide and onRefresh call themselves without
  // end, so it is refused. Nulls are ignored, and a handler added twice is called twice.
  if (handler == this) throw new UnsupportedOperationException("Override the method, don't add a listener");
  if (handler != null) {
   listeners.add(handler);
  }
 }

 @Override
 public void onStop() {
  super.onStop();
  playPauseButton.startLoading();
 }

 /**
  * 以 buyFree 动作检查免费会员
  */
 @Override
 public void requireLogin(final LifecycleOwner owner, final Runnable successTask, final Runnable failTask) {
  // Uses the buyFree action with checkMember true; requireVip below passes a null action instead.
  requireVipFor(owner, "buyFree", successTask, failTask);
 }

 public void requireVip(final LifecycleOwner owner, final Runnable successTask, final Runnable failTask) {
  requireVipFor(owner, null, successTask, failTask);
 }

 /**
  * 移除监听
  */
 @Override
 public void showAction(PageCallbacks handler) {
  if (handler != null) {
   // Removes one matching occurrence; an unknown handler changes nothing.
   listeners.remove(handler);
  }
 }

 /**
  * 检查会员
  */
 public void requireVipCheck(final LifecycleOwner owner, final Runnable successTask, final Runnable failTask, boolean checkMember) {
  // Same as requireVipFor with a null action, except that the caller chooses checkMember.
  checkFreeCardAndRun(owner, null, successTask, failTask, checkMember);
 }

 /**
  * 检查会员
  */
 public final void requireVipFor(final LifecycleOwner owner, final String action, final Runnable successTask, final Runnable failTask) {
  checkFreeCardAndRun(owner, action, successTask, failTask, true);
 }

 /**
  * 检查免费会员权限
  *
  * @param owner       持有{@link LifecycleOwner}
  * @param action      动作
  * @param successTask 成功执行{@link Runnable}
  * @param failTask    失败执行{@link Runnable}
  */
 public final void checkFreeCardAndRun(final LifecycleOwner owner,
                                  final String action,
                                  final Runnable successTask,
                                  final Runnable failTask,
                                  final boolean checkMember) {
  // Without a value from getActivity, or without a free card in the current VipDetail, failTask
  // runs at once and nothing else happens.
  boolean isNetworkAvailable = vipViewModel.getActivity().getValue() != null;
  VipDetail vipDetail = vipViewModel.getDetail().getValue();
  VipDetail.Card freeCard = null;
  if (vipDetail != null) {
   freeCard = vipDetail.getFreeCard();
  }
  if (!isNetworkAvailable || freeCard == null) {
   if (failTask != null) {
    failTask.run();
   }
   return;
  }
  // When buyCardOrGift returns false, neither task runs. When it returns true, the action, which
  // may be null, is pushed to the session's recover action and the gift result is awaited.
  if (vipViewModel.buyCardOrGift(freeCard, checkMember)) {
   UserSession.getInstance().getVipRecoverAction().pushAction(action);
   // removeObservers drops every observer tied to this owner, so an earlier request still waiting
   // for a result will never run its tasks.
   vipViewModel.getGiftBuyResult().removeObservers(owner);
   vipViewModel.getGiftBuyResult().observe(owner, new Observer<Result<Integer>>() {
    @Override
    public void onChanged(Result<Integer> result) {
     // A null value is skipped without detaching. The observer removes itself on the first real
     // result, so it runs once.
     if (result == null) {
      return;
     }
     vipViewModel.getGiftBuyResult().removeObserver(this);
     // A result that arrives after the activity is finishing or destroyed runs neither task.
     if (!isDestroyed() && !isFinishing()) {
      if (result.isSuccess()) {
       com.socks.library.KLog.debug("show gift notification");
       // Only the buyFree path pauses FlowManager fetching, and it does so before the success
       // task.
       if ("buyFree".equals(action)) {
        FlowManager.getInstance().setFetchPaused(true);
       }
       if (successTask != null) {
        successTask.run();
       }
       // A new onboarding user is marked as having received the card. That user sees a toast only
       // when the intent action is onboard or the card extra is set. Other users get the gift
       // result dialog.
       if (RestrictManager.getInstance().isNewOnboard()) {
        RestrictManager.getInstance().markFreeCardReceived();
        Intent intent = getIntent();
        if (intent != null && ("onboard".equals(intent.getAction()) || intent.getBooleanExtra(
         "action.ease.onboard.param.card",
         false))) {
         ToastUtils.makeToastWithText(BasePlayerActivity.this, "成功领取免费会员体验", Toast.LENGTH_SHORT).show();
        }
       } else {
        GiftResultDialogFragment.show(getSupportFragmentManager());
       }
      } else {
       if (failTask != null) {
        failTask.run();
       }
      }
     } else {
      com.socks.library.KLog.debug("skip for finishing isDestroyed: " + isDestroyed() + ", finishing: " + isFinishing());
     }
    }
   });
  }
 }

 /**
  * 绑定音乐播放服务
  */
 public final void bindPlaybackService() {
  try {
   // Makes two bindings: MusicServiceUtils2 reports to this activity and MusicServiceUtils reports
   // to serviceConnection. A failure is only logged, and any token not yet assigned keeps its old
   // value.
   serviceToken = MusicServiceUtils2.bindToService(this, this);
   playbackBinding = MusicServiceUtils.bindToService(this, serviceConnection);
   com.socks.library.KLog.debug("bind service success");
  } catch (Exception e) {
   e.printStackTrace();
   com.socks.library.KLog.debug("bind service failed");
  }
 }

 /**
  * 监听服务连接
  */
 public ServiceConnection serviceConnection = new ServiceConnection() {
  @Override
  public void onServiceConnected(final ComponentName className, final IBinder service) {
   // Once the MusicServiceUtils binding connects, ambiance may start; startAmbianceIfIdle still
   // checks the voice service's state first.
   startAmbianceIfIdle();
  }

  @Override
  public void onServiceDisconnected(final ComponentName className) {
  }
 };

 public void broadcastPanelExpanded() {
  com.socks.library.KLog.d("BasePlayerActivity", "broad panel opened: " + panelId);
  // Every live instance receives this local broadcast, including the sender, which ignores it
  // because the id matches its own panelId.
  Intent intent = new Intent("action.ease.player.expanded");
  intent.putExtra("KEY_PANEL_ID", panelId);
  LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
 }

 /**
  * If expanded, hide the panel.
  */
 public void hidePanelIfExpanded() {
  // Only an expanded panel is hidden; collapsed, anchored or already hidden panels are left alone.
  if (slidingPanel.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
   slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
  }
 }

 @Override
 public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
  com.socks.library.KLog.d("BasePlayerActivity", "old state: " + previousState + " new state: " + newState);
  // The full player's pop-ups (share, tips, flow, trial) wait for it to be open.
  playerActionModel.setFavorite(newState == SlidingUpPanelLayout.PanelState.EXPANDED);
  // An anchored panel is pushed to expanded 100 ms later if the voice service is prepared.
  // Cancelling first prevents two queued expansions.
  if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
   slidingPanel.removeCallbacks(expandPanelTask);
   if (MusicServiceUtils2.isPrepared()) {
    slidingPanel.postDelayed(expandPanelTask, 100);
   }
  }
  // The bar shows while the panel is not expanded and the current track is prepared, playable and
  // not a course; otherwise it is gone.
  if (MusicServiceUtils2.isPrepared() && MusicServiceUtils2.isCurrentPlayable() && MusicServiceUtils2.isCurrentNotCourse()) {
   boolean panelVisible = newState != SlidingUpPanelLayout.PanelState.EXPANDED;
   miniPlayerView.setVisibility(panelVisible ? View.VISIBLE : View.GONE);
  } else {
   miniPlayerView.setVisibility(View.GONE);
  }
  slidingPanel.setTouchEnabled(
   newState != SlidingUpPanelLayout.PanelState.COLLAPSED
    && newState != SlidingUpPanelLayout.PanelState.HIDDEN
  );
  // Replaying offset 0 resets the dim alpha to 0, the bar alpha to 1 and the bar's shift to 0.
  if (newState == SlidingUpPanelLayout.PanelState.HIDDEN) {
   onPanelSlide(panel, 0);
  }
 }

 /**
  * Follows the same expansion path as setVoiceContent: expand the panel, then announce panelId.
  */
 public final Runnable expandPanelTask = new Runnable() {
  @Override
  public void run() {
   slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
   broadcastPanelExpanded();
  }
 };

 /**
  * 播放进度配置
  */
 public static final class ProgressHandler extends Handler {

  /**
   * A weak reference, so queued messages do not keep the activity reachable.
   */
  public final WeakReference<BasePlayerActivity> activityRef;

  public ProgressHandler(final BasePlayerActivity activity) {
   activityRef = new WeakReference<>(activity);
  }

  /**
   * 刷新播放时间并安排下一次刷新
   */
  @Override
  public void handleMessage(final Message msg) {
   switch (msg.what) {
    case 1:
     // Each refresh returns the delay until the next one, so the loop re-posts itself until
     // onDestroy removes the code-1 messages.
     long next = activityRef.get().refreshTimeText();
     activityRef.get().scheduleTimeUpdate(next);
     break;
    default:
     break;
   }
  }
 }

 /**
  * 播放状态处理
  */
 public static final class PlaybackStatus extends BroadcastReceiver {

  public final WeakReference<BasePlayerActivity> activityRef;

  public PlaybackStatus(final BasePlayerActivity activity) {
   activityRef = new WeakReference<>(activity);
  }

  /**
   * 接收播放状态
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
   final String action = intent.getAction();
   // If the activity has been collected, the broadcast does nothing.
   BasePlayerActivity activity = activityRef.get();
   if (activity == null) {
    return;
   }
   // metachanged and queuechanged refresh the page. playstatechanged also updates the icon, may
   // schedule the bar's closing and may start ambiance. refresh calls onPageHide, playlistchanged
   // forwards onRefresh, and queuenomore hides an expanded panel.
   if (action.equals("cn.seltador.ease.metachanged")) {
    activity.onPageShow();
   } else if (action.equals("cn.seltador.ease.playstatechanged")) {
    activity.playPauseButton.getPlayPauseButton().updateIcon();
    activity.onPageShow();
    activity.checkPlaybackState();
    activity.startAmbianceIfIdle();
   } else if (action.equals("cn.seltador.ease.refresh")) {
    activity.onPageHide();
   } else if (action.equals("cn.seltador.ease.queuechanged")) {
    activity.onPageShow();
   } else if (action.equals("cn.seltador.ease.playlistchanged")) {
    activity.onRefresh();
   } else if (action.equals("cn.seltador.ease.trackerror")) {
    // The message with the failing track name is only logged; the user sees a toast only when
    // there is no network connection.
    String name = context.getString(R.string.toast_no_play_address, intent.getStringExtra("trackname"));
    Log.e("BasePlayerActivity", name);
    if (!NetworkUtils.isConnected(App.getInstance())) {
     ToastUtils.makeToast(activity, R.string.toast_need_internet, Toast.LENGTH_SHORT).show();
    }
   } else if (action.equals("cn.seltador.ease.queuenomore")) {
    activity.hidePanelIfExpanded();
   }
  }
 }

 /**
  * 播放面板展开监听
  */
 public static final class PlayerChangedReceiver extends BroadcastReceiver {
  public final WeakReference<BasePlayerActivity> activityRef;

  public PlayerChangedReceiver(final BasePlayerActivity activity) {
   activityRef = new WeakReference<>(activity);
  }

  /**
   * 其它页面展开播放面板时收起当前页面的面板
   */
  @Override
  public void onReceive(final Context context, final Intent intent) {
   BasePlayerActivity activity = activityRef.get();
   if (activity == null) {
    return;
   }
   // A missing extra reads as 0. Only an id different from this instance's hides its expanded
   // panel.
   final long id = intent.getLongExtra("KEY_PANEL_ID", 0);
   if (id != activity.panelId) {
    activity.hidePanelIfExpanded();
   }
  }
 }

 public final void updateDiscRotation() {
  // Built once per process to animate towards 360 degrees over 12000 ms. It uses a linear
  // interpolator and restarts forever, giving one steady turn every 12 seconds.
  if (rotationAnimator == null) {
   rotationAnimator = ObjectAnimator.ofFloat(360f);
   rotationAnimator.setRepeatCount(ValueAnimator.INFINITE);
   rotationAnimator.setRepeatMode(ValueAnimator.RESTART);
   rotationAnimator.setInterpolator(new LinearInterpolator());
   rotationAnimator.setDuration(12000);
  }
  if (rotationUpdateListener == null) {
   // Snaps the disc to the shared animator's current angle before listening, so a newly shown page
   // matches the running rotation.
   discView.setRotation((float) rotationAnimator.getAnimatedValue());
   rotationUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
     rotateDisc(animation);
    }
   };
   rotationAnimator.addUpdateListener(rotationUpdateListener);
  }
  // When playing, the animator is started once and resumed after a pause. In any other state it
  // pauses, so the disc keeps the angle where it stopped.
  if (MusicServiceUtils2.isPlaying()) {
   if (!rotationAnimator.isStarted()) {
    rotationAnimator.start();
   }
   if (rotationAnimator.isPaused()) {
    rotationAnimator.resume();
   }
  } else {
   rotationAnimator.pause();
  }
 }


}
