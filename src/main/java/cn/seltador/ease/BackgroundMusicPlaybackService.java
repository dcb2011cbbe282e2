/*
 * Runs an Android service that plays one looping background-sound source through ExoPlayer and
 * reports its state to the rest of the process. Clients reach it through the PlaybackBinder stub,
 * through command intents handled by onStartCommand and commandReceiver, or through the
 * notification's stop action; these end in setDataSource, play, pausePlayback or one of the stop
 * paths. PlayerController owns the ExoPlayer instance and its volume, building a new player on
 * every prepare and multiplying a fade factor by a settings-driven volume. PlaybackHandler runs on
 * the main looper and, under the service's monitor, serialises track-end looping, audio-focus
 * reactions and the 10 ms fade steps. State changes go out through notifyChangeInternal as two
 * local broadcasts and, for play-state changes, a notification refresh.
 */
package cn.seltador.ease;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.audiofx.LoudnessEnhancer;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.RemoteException;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.legacy.content.WakefulBroadcastReceiver;

import app.core.BgmService;
import app.recycler.CurveUtils;
import app.state.AmbianceManager;
import app.state.AmbianceSettingsStore;
import app.state.FullscreenState;
import app.state.PlayTraceManager;
import app.state.RestrictManager;
import ambiance.ui.AmbianceViewModel;
import app.util.AppForegroundTracker;
import app.util.CollectionFactory;
import app.util.MusicServiceUtils;
import app.util.MusicServiceUtils2;
import app.util.ThreadPoolManager;

import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.Setting;

import com.google.android.exoplayer2.source.TrackGroupArray;
import com.umeng.umcrash.UMCrash;

import androidx.lifecycle.Observer;

import java.util.Optional;

import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.MediaItem;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements ServiceConnection only so the service can pass itself to
 * MusicServiceUtils2.bindToService in onCreate; both connection callbacks at the end are empty.
 */
@SuppressLint("NewApi")
public class BackgroundMusicPlaybackService extends Service implements ServiceConnection {

    // ==================== 常量定义 ====================
    private static final String LOG_TAG = "BackgroundMusic";
    /**
     * notifyChangeInternal rewrites the "cn.seltador.ease" prefix of these actions for its second
     * broadcast.
     */
    public static final String ACTION_QUEUE_CHANGED = "cn.seltador.ease.bgm.queuechanged";
    /**
     * All ACTION_* events are sent through LocalBroadcastManager, so only receivers registered
     * inside this process get them; each carries the id, artist, album, track and playing extras
     * built in notifyChangeInternal.
     */
    public static final String ACTION_META_CHANGED = "cn.seltador.ease.bgm.metachanged";
    public static final String ACTION_PLAY_STATE_CHANGED = "cn.seltador.ease.bgm.playstatechanged";
    public static final String ACTION_POSITION_CHANGED = "cn.seltador.ease.bgm.positionchanged";
    public static final String ACTION_REFRESH = "cn.seltador.ease.bgm.refresh";
    /**
     * Sent by broadcastTrackError with a single "trackname" extra rather than the full metadata
     * set.
     */
    public static final String ACTION_TRACK_ERROR = "cn.seltador.ease.bgm.trackerror";
    /**
     * Only this action gets the extra "lyrics" string, filled from the lyrics field that
     * MSG_LYRICS stores.
     */
    public static final String ACTION_LYRICS = "cn.seltador.ease.bgm.lyrics";

    /**
     * Every CMD_* action except CMD_SHUTDOWN is registered on commandReceiver in onCreate, and all
     * of them are also accepted by onStartCommand; handleCommand returns without effect for next
     * and previous, and does nothing for repeat and shuffle.
     */
    private static final String CMD_NEXT = "cn.seltador.ease.bgm.next";
    private static final String CMD_PREVIOUS = "cn.seltador.ease.bgm.previous";
    private static final String CMD_TOGGLEPAUSE = "cn.seltador.ease.bgm.togglepause";
    private static final String CMD_STOP = "cn.seltador.ease.bgm.stop";
    private static final String CMD_PAUSE = "cn.seltador.ease.bgm.pause";
    private static final String CMD_SHUFFLE = "cn.seltador.ease.bgm.shuffle";
    private static final String CMD_REPEAT = "cn.seltador.ease.bgm.repeat";
    /**
     * Not in the receiver's filter, so it only arrives as a start intent; shutdownIntent is built
     * with it and onStartCommand handles it before handleCommand.
     */
    private static final String CMD_SHUTDOWN = "cn.seltador.ease.bgm.shutdown";

    /**
     * With this action the real command is the short name in the CMD_NAME extra ("togglepause",
     * "pause", "play", "stop", "next", "previous"); handleCommand reads that extra only for this
     * action.
     */
    public static final String ACTION_SERVICE_COMMAND = "cn.seltador.ease.bgm.musicservicecommand";
    public static final String CMD_NAME = "command";

    // ==================== 内部类定义 ====================
    public static final class TrackErrorInfo {
        /**
         * Carried as msg.obj of MSG_TRACK_ERROR; the handler casts the object back and passes this
         * name to broadcastTrackError.
         */
        public String trackName;
    }

    /**
     * Holds the service weakly, so queued messages do not keep a destroyed service alive; each
     * message first checks that the reference still resolves and drops the message otherwise.
     */
    public static final class PlaybackHandler extends Handler {
        public final WeakReference<BackgroundMusicPlaybackService> serviceRef;
        /**
         * Current fade factor, shared by the fade-in and fade-out steps and by the focus-gain
         * branch that resets it to 0 before restarting; it survives between messages, so a new
         * ramp continues from wherever the last one stopped.
         */
        public float volumeFade = 1.0F;

        public PlaybackHandler(final BackgroundMusicPlaybackService service, final Looper looper) {
            super(looper);
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(final Message msg) {
            final BackgroundMusicPlaybackService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // Locking on the service puts every handler step under the same monitor as getTrack
            // and pausePlaybackInternal, so a pause cannot interleave with a fade or focus step.
            synchronized (service) {
                switch (msg.what) {
                    // Queued by onPlaybackStateChanged on the ended state: rewinding to 0 and
                    // calling play restarts the same source, which also requests audio focus again
                    // and starts a fresh fade-in.
                    case MSG_TRACK_ENDED:
                        service.seekTo(0L);
                        service.play();
                        break;
                    case MSG_PLAY:
                        // Only swaps the media item on the existing ExoPlayer; it does not call
                        // prepare or start, so playback state is unchanged until something else
                        // starts it.
                        service.player.setDataSource((String) msg.obj);
                        break;
                    case MSG_RELEASE_WAKELOCK:
                        // Both locks are non-reference-counted, so this single release undoes the
                        // acquire made when playback ended, however many times it was acquired.
                        service.wakeLock.release();
                        service.wifiLock.release();
                        com.socks.library.KLog.debug(LOG_TAG, "release lock");
                        break;
                    case MSG_TRACK_ERROR:
                        // While playing, the failure is reported to listeners and playback
                        // continues; otherwise stopNow tears the track down, which itself does
                        // nothing on an empty playlist.
                        if (service.isPlaying()) {
                            final TrackErrorInfo info = (TrackErrorInfo) msg.obj;
                            service.broadcastTrackError(info.trackName);
                        } else {
                            service.stopNow();
                        }
                        break;
                    case MSG_FOCUS_CHANGE:
                        switch (msg.arg1) {
                            // Ducking cancels any running fade-in and starts the stepwise fade-out
                            // toward the dimmed alpha instead of pausing.
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                                removeMessages(MSG_FADEIN);
                                sendEmptyMessage(MSG_FADEOUT);
                                break;
                            // pausedByFocus is set only when sound was actually playing, so a
                            // later focus gain resumes only what the focus loss interrupted;
                            // pausePlayback runs in both cases to refresh state and notification.
                            case AudioManager.AUDIOFOCUS_LOSS:
                            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                                if (service.isPlaying()) {
                                    service.pausedByFocus = true;
                                }
                                service.pausePlayback();
                                break;
                            case AudioManager.AUDIOFOCUS_GAIN:
                            case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                                // A non-zero background state from AppForegroundTracker makes
                                // focus gain a no-op: nothing resumes and no fade-in starts.
                                if (AppForegroundTracker.getBackgroundState() != 0) {
                                    break;
                                }
                                // Resumes only audio that focus loss or a ringing call stopped.
                                // Both flags are cleared first, and the multiplier is forced to 0
                                // so play's fade-in ramps up from silence rather than jumping to
                                // full volume.
                                if (!service.isPlaying() && (service.pausedByFocus || service.pendingResume)) {
                                    service.pausedByFocus = false;
                                    service.pendingResume = false;
                                    volumeFade = 0f;
                                    service.player.setVolumeMultiplier(0f);
                                    service.play();
                                } else {
                                    // Already playing, or paused by the user: cancel any fade-out
                                    // and ramp back toward the visible alpha.
                                    removeMessages(MSG_FADEOUT);
                                    sendEmptyMessage(MSG_FADEIN);
                                }
                                break;
                            default:
                                break;
                        }
                        break;
                    case MSG_FADEOUT:
                        // Each step lowers the factor by 0.05 and re-posts itself after 10 ms
                        // until it reaches the dimmed alpha, where it is clamped. Example with a
                        // dimmed alpha of 0.2 starting at 1.0: about 16 steps, roughly 160 ms.
                        volumeFade -= 0.05f;
                        if (volumeFade > FullscreenState.getInstance().getDimmedAlpha()) {
                            sendEmptyMessageDelayed(MSG_FADEOUT, 10L);
                        } else {
                            volumeFade = FullscreenState.getInstance().getDimmedAlpha();
                        }
                        // The effective volume is this factor times
                        // PlayerController.currentVolume, e.g. 0.3 × 0.5 gives 0.15 on the
                        // ExoPlayer.
                        service.player.setVolumeMultiplier(volumeFade);
                        // In volume-balance mode this can replace currentVolume with the balance
                        // or plain bgm setting; the fade factor set just before still multiplies
                        // the result.
                        service.player.applyVolumeSettings();
                        break;
                    case MSG_FADEIN:
                        // Rises by 0.01 per 10 ms step, five times slower than the fade-out; from
                        // 0 to a visible alpha of 1.0 takes about 100 steps, roughly one second,
                        // then clamps.
                        volumeFade += 0.01f;
                        if (volumeFade < FullscreenState.getInstance().getVisibleAlpha()) {
                            sendEmptyMessageDelayed(MSG_FADEIN, 10L);
                        } else {
                            volumeFade = FullscreenState.getInstance().getVisibleAlpha();
                        }
                        service.player.setVolumeMultiplier(volumeFade);
                        service.player.applyVolumeSettings();
                        break;
                    case MSG_LYRICS:
                        // Stores the text before notifying, because notifyChangeInternal reads the
                        // lyrics field when it builds the ACTION_LYRICS intent.
                        service.lyrics = (String) msg.obj;
                        service.notifyChange(ACTION_LYRICS);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    // ==================== Handler 消息常量 ====================
    private static final int MSG_TRACK_ENDED = 1;
    /**
     * These codes only need to be distinct inside PlaybackHandler; MSG_FADEIN and MSG_FADEOUT are
     * removed by code to cancel a ramp in progress.
     */
    private static final int MSG_PLAY = 2;
    private static final int MSG_RELEASE_WAKELOCK = 3;
    private static final int MSG_TRACK_ERROR = 4;
    private static final int MSG_FOCUS_CHANGE = 5;
    private static final int MSG_FADEOUT = 6;
    private static final int MSG_FADEIN = 7;
    private static final int MSG_LYRICS = 8;

    // ==================== 成员变量 ====================
    public final IBinder binder = new PlaybackBinder(this);

    /**
     * Started in onCreate and stopped with quitSafely in onDestroy; the playback handler is built
     * on the main looper, not on this thread's looper.
     */
    public HandlerThread mHandlerThread;
    /**
     * Partial wake lock, created non-reference-counted in onCreate; acquired for at most 30 s when
     * a track ends and released by MSG_RELEASE_WAKELOCK or onDestroy.
     */
    public PowerManager.WakeLock wakeLock;
    public WifiManager.WifiLock wifiLock;
    /**
     * Token from MusicServiceUtils2.bindToService, set only if the app was in the foreground at
     * creation; onDestroy unbinds with it and clears it.
     */
    public MusicServiceUtils2.ServiceToken sessionBinding;
    public AlarmManager alarmManager;
    /**
     * Service intent carrying CMD_SHUTDOWN; cancelShutdownAlarm and onDestroy cancel any alarm
     * registered with it.
     */
    public PendingIntent shutdownIntent;
    /**
     * Guards cancelShutdownAlarm so the alarm manager is only asked to cancel when the flag says
     * an alarm is pending; the shutdown command clears it.
     */
    public boolean shutdownScheduled;
    public PlaybackHandler handler;
    /**
     * Set to null in onDestroy after release, which is why accessors go through hasPlayer or null
     * checks before touching it.
     */
    public PlayerController player;
    public TelephonyManager telephonyManager;

    public AudioManager audioManager;
    public NotificationManager notificationManager;
    /**
     * True between onBind/onRebind and onUnbind; releaseServiceUiAndStop only calls stopSelf while
     * no client is bound.
     */
    public boolean bound = false;
    /**
     * Service-level playing flag, changed through setPlaying except in stopTrackAndNotify; it is
     * not read back from ExoPlayer, so it reflects what the service asked for.
     */
    public boolean playing = false;
    /**
     * 0 means no notification state to undo, 1 means startForeground was called from
     * onStartCommand, and 2 or any other value means a plain posted notification;
     * updateNotification uses it to pick how to tear the current one down.
     */
    public int foregroundMode = 0;
    public String lyrics;
    /**
     * The notification's "when" timestamp; 0 means unset, so the next buildNotification takes the
     * current time, and the cancel paths reset it to 0.
     */
    public long startTime = 0L;
    /**
     * Set in setPlaying whenever playback goes from playing to stopped; isRecentlyActive compares
     * it against a five-minute window.
     */
    public long lastStopTime;
    /**
     * Marks a pause caused by audio focus loss; a later focus gain resumes only when this or
     * pendingResume is set, and user pause, toggle and stop clear it.
     */
    public boolean pausedByFocus = false;
    public boolean loadingNext;
    public AsyncTask<Void, Void, Void> loadTask;
    public AsyncTask<Void, Void, Bitmap> artworkTask;
    public String currentSource;
    /**
     * Index into playlist, -1 for none; getTrack falls back to the first entry whenever this is
     * out of range or the player is not prepared.
     */
    public int trackIndex = -1;
    /**
     * Id of the latest start request; stopSelf(startId) then only stops the service if no newer
     * start has arrived since.
     */
    public int startId = -1;
    /**
     * Never cleared in the service shown; a non-empty list keeps the service alive in onUnbind and
     * stops play from loading the default ambiance.
     */
    public ArrayList<MusicPlaybackTrack> playlist = new ArrayList<>(100);
    public BroadcastReceiver secondaryReceiver = null;
    /**
     * Set when a ringing call paused playback; the idle call state, or a focus gain in the
     * foreground, resumes and clears it.
     */
    public boolean pendingResume = false;

    static {
        // Runs once when the class loads, before onCreate of the first instance.
        CollectionFactory.init();
    }

    // ==================== PlaybackBinder 内部类 ====================
    public static final class PlaybackBinder extends BgmService.Stub {
        public final WeakReference<BackgroundMusicPlaybackService> serviceRef;

        public PlaybackBinder(final BackgroundMusicPlaybackService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void play(String trackName) throws RemoteException {
            BackgroundMusicPlaybackService service = serviceRef.get();
            // setDataSource builds and prepares a new player but does not start it; callers use
            // resume() afterwards to begin playback.
            service.setDataSource(trackName);
        }

        @Override
        public void pause() throws RemoteException {
            BackgroundMusicPlaybackService service = serviceRef.get();
            service.pausePlayback();
        }

        @Override
        public String getTrackName() throws RemoteException {
            BackgroundMusicPlaybackService service = serviceRef.get();
            return service.getCurrentSource();
        }

        @Override
        public void resume() throws RemoteException {
            BackgroundMusicPlaybackService service = serviceRef.get();
            // Goes through play, so resuming still needs audio focus and does nothing if the
            // request is denied.
            service.play();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            BackgroundMusicPlaybackService service = serviceRef.get();
            return service.isPlaying();
        }

        @Override
        public long getDuration() throws RemoteException {
            BackgroundMusicPlaybackService service = serviceRef.get();
            return service.getDuration();
        }

        @Override
        public long getPosition() throws RemoteException {
            BackgroundMusicPlaybackService service = serviceRef.get();
            return service.getPosition();
        }

        @Override
        public void stop() throws RemoteException {
            BackgroundMusicPlaybackService service = serviceRef.get();
            // Stops with state update, which broadcasts a play-state change, unlike the "stop"
            // command that also removes the notification.
            service.stopPlayback();
        }
    }

    // ==================== PlayerController 内部类 ====================
    public static final class PlayerController implements Player.EventListener {
        /**
         * PlayerController wraps one ExoPlayer, rebuilt on each prepare, and keeps the volume as
         * currentVolume × volumeMultiplier so fades and settings changes can be applied
         * independently.
         */
        public final WeakReference<BackgroundMusicPlaybackService> serviceRef;
        public SimpleExoPlayer exoPlayer;
        /**
         * Generated once per controller and reused for every rebuilt player, so the
         * LoudnessEnhancer attached to it keeps working across prepares.
         */
        public final int audioSessionId;
        public Handler eventHandler;
        /**
         * Set from prepareAudio's result in prepare and cleared by stop2; service accessors return
         * -1 or skip work while it is false.
         */
        public boolean prepared = false;
        /**
         * Volume from settings before the fade factor is applied; setVolume replaces it and
         * prepare reapplies it to each new player.
         */
        public float currentVolume = 0.5f;
        /**
         * Fade factor written by PlaybackHandler's fade steps.
         */
        public float volumeMultiplier = 1.0f;
        public LoudnessEnhancer loudnessEnhancer;

        /**
         * Follows the plain bgm volume setting. In balance mode, while fullscreen and
         * MusicServiceUtils2 reports playing, these changes are ignored because the balance volume
         * governs then.
         */
        public Observer<Float> volumeListener = new Observer<Float>() {
            @Override
            public void onChanged(Float volume) {
                if (RestrictManager.getInstance().isVolumeBalance()) {
                    if (FullscreenState.getInstance().isFullscreen() && MusicServiceUtils2.isPlaying())
                        return;
                }
                setVolume(volume);
            }

        };

        /**
         * Applies the balance volume, bent by CurveUtils.foldedTriangleSoft, only in the state
         * where volumeListener stands aside: balance mode, fullscreen and MusicServiceUtils2
         * reporting playing.
         */
        public Observer<Float> loudnessListener = new Observer<Float>() {
            @Override
            public void onChanged(Float volume) {
                if (RestrictManager.getInstance().isVolumeBalance()) {
                    if (FullscreenState.getInstance().isFullscreen() && MusicServiceUtils2.isPlaying()) {
                        setVolume(CurveUtils.foldedTriangleSoft(volume));
                    }
                }
            }

        };

        /**
         * Reacts to FullscreenState visibility changes and picks which setting drives the volume;
         * null values are ignored.
         */
        public Observer<Boolean> dspListener = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean fullscreen) {
                if (fullscreen == null)
                    return;

                // True only when MusicServiceUtils2 is not both prepared and active, and is
                // neither playing nor paused.
                boolean noSoundState = !(MusicServiceUtils2.isPrepared() && MusicServiceUtils2.isActive())
                        && !MusicServiceUtils2.isPlaying() && !MusicServiceUtils2.isPaused();

                if (RestrictManager.getInstance().isVolumeBalance()) {
                    // Entering fullscreen while MusicServiceUtils2 is active switches to the
                    // folded balance volume; leaving it, or any case with no sound there, falls
                    // back to the plain bgm volume.
                    if (fullscreen && MusicServiceUtils2.isActive()) {
                        Optional
                                .ofNullable(AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData().getValue())
                                .ifPresent(foldedVolume -> setVolume(
                                        CurveUtils.foldedTriangleSoft(foldedVolume))
                                );

                    } else if (noSoundState) {
                        Optional
                                .ofNullable(AmbianceSettingsStore.getInstance().getBgmVolumeLiveData().getValue())
                                .ifPresent(volume -> setVolume(volume));
                    }
                }
            }
        };

        public PlayerController(final BackgroundMusicPlaybackService service) {
            serviceRef = new WeakReference<>(service);
            // Needs the service as Context, so the controller must be built after the service
            // exists; onCreate creates it.
            audioSessionId = com.google.android.exoplayer2.C.generateAudioSessionIdV21(serviceRef.get());
            // Observers registered with observeForever must be removed explicitly; release does so
            // for the same set, deciding again from isVolumeBalance.
            if (RestrictManager.getInstance().isVolumeBalance()) {
                AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData().observeForever(loudnessListener);
                FullscreenState.getInstance().getVisibleState().observeForever(dspListener);
            }
            AmbianceSettingsStore.getInstance().getBgmVolumeLiveData().observeForever(volumeListener);
        }

        public void setHandler(final Handler handler) {
            eventHandler = handler;
        }

        /**
         * Empty paths and a missing player are skipped silently, with no error broadcast.
         */
        public void setDataSource(final String path) {
            if (TextUtils.isEmpty(path) || exoPlayer == null) {
                return;
            }
            MediaItem mediaSource = MediaItem.fromUri(path);
            exoPlayer.setMediaItem(mediaSource);
        }

        /**
         * Both setters recompute from the two stored factors, so the order in which fades and
         * settings arrive does not matter.
         */
        public void setVolumeMultiplier(float multiplier) {
            volumeMultiplier = multiplier;
            applyVolume(volumeMultiplier * currentVolume);
        }

        public void setVolume(final float vol) {
            currentVolume = vol;
            applyVolume(volumeMultiplier * currentVolume);
        }

        /**
         * Returns the requested position whether or not the seek succeeded; an
         * uninitialized-player exception is only logged.
         */
        public long seek(final long whereto) {
            if (exoPlayer == null) {
                return whereto;
            }
            try {
                exoPlayer.seekTo((int) (whereto));
            } catch (final IllegalStateException ex) {
                Log.e(LOG_TAG, "Media player not initialized!" + ":seek");
            }
            return whereto;
        }

        /**
         * Reaches the player only when it exists; the value sent is the product already computed
         * by the caller.
         */
        public void applyVolume(final float vol) {
            com.socks.library.KLog.d("AbsoluteBgmVolume", "value=" + String.valueOf(vol));
            try {
                if (exoPlayer != null) {
                    exoPlayer.setVolume(vol);
                }
            } catch (final IllegalStateException ex) {
                Log.e(LOG_TAG, "Media player not initialized!" + ":Volume " + vol);
            }
        }

        /**
         * Starting an unprepared or released player only logs, leaving the service's playing flag
         * as the caller set it.
         */
        public void start2() {
            if (null == exoPlayer) {
                return;
            }
            try {
                exoPlayer.play();
            } catch (final IllegalStateException ex) {
                Log.v(LOG_TAG, "mCurrentMediaPlayer.start()" + "+IllegalStateException");
            }
        }

        /**
         * prepared is cleared only when stop succeeds, so a throwing stop leaves the controller
         * marked prepared.
         */
        public void stop2() {
            if (null == exoPlayer) {
                return;
            }
            try {
                exoPlayer.stop();
                prepared = false;
            } catch (final IllegalStateException ex) {
                Log.v(LOG_TAG, "release" + "+IllegalStateException");
            }
        }

        public void pause() {
            if (null == exoPlayer) {
                return;
            }
            try {
                exoPlayer.pause();
            } catch (final IllegalStateException ex) {
                Log.v(LOG_TAG, "pause" + "+IllegalStateException");
                ex.printStackTrace();
            } catch (final Exception ex) {
                ex.printStackTrace();
            }
        }

        /**
         * ExoPlayer reports an unknown duration as a negative value; clamping maps that to 0,
         * which seekTo then uses as its upper bound.
         */
        public long getDuration() {
            if (null == exoPlayer) {
                return 0;
            }
            return Math.max(exoPlayer.getContentDuration(), 0);
        }

        public long getPosition() {
            if (null == exoPlayer) {
                return 0;
            }
            try {
                return exoPlayer.getCurrentPosition();
            } catch (final IllegalStateException ex) {
                Log.e(LOG_TAG, "Media player not initialized!" + ":position");
            }
            return 0;
        }

        public boolean isPrepared() {
            return prepared;
        }

        /**
         * Every prepare discards the previous player and builds a new one, so listeners, audio
         * attributes, volume and session id are applied again each time.
         */
        public void prepare(final String path) {
            if (RestrictManager.getInstance().isLoudness() || RestrictManager.getInstance().isLoudnessBoost()) {
                initLoudnessEnhancer();
            }
            // Stop and release are wrapped separately so a failure in one still lets the other run
            // before the reference is replaced.
            if (exoPlayer != null) {
                try {
                    exoPlayer.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    exoPlayer.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            exoPlayer = new SimpleExoPlayer.Builder(serviceRef.get()).build();
            // Stream type 3 is the music stream, so usage and content type come out as media
            // playback.
            final int usage = com.google.android.exoplayer2.util.Util.getAudioUsageForStreamType(3);
            final int contentType = com.google.android.exoplayer2.util.Util.getAudioContentTypeForStreamType(3);

            final AudioAttributes.Builder builder = new AudioAttributes.Builder();
            builder.setUsage(usage);
            builder.setContentType(contentType);
            final AudioAttributes attributes = builder.build();

            // Passing false leaves audio focus to the service, which requests and abandons it
            // itself in play and releaseServiceUiAndStop.
            exoPlayer.setAudioAttributes(attributes, false);
            exoPlayer.setWakeMode(2);
            // Repeat mode 1 loops the single item inside ExoPlayer.
            exoPlayer.setRepeatMode(1);
            // Reapplies the remembered volume to the fresh player, which otherwise starts at full
            // volume.
            setVolume(currentVolume);
            // Same balance rule as loudnessListener, checked once here because a new player would
            // not see an earlier balance value.
            if (RestrictManager.getInstance().isVolumeBalance()) {
                if (FullscreenState.getInstance().isFullscreen() && MusicServiceUtils2.isPlaying()) {
                    Optional
                            .ofNullable(AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData().getValue())
                            .ifPresent(foldedVolume -> setVolume(CurveUtils.foldedTriangleSoft(foldedVolume))
                            );
                }
            }

            // The session id is only set when a loudness option is on, which is also when
            // initLoudnessEnhancer has attached an enhancer to that id.
            if (RestrictManager.getInstance().isLoudness() || RestrictManager.getInstance().isLoudnessBoost()) {
                exoPlayer.setAudioSessionId(audioSessionId);
            }

            // prepareAudio always returns true, so after this call the controller counts as
            // prepared even before ExoPlayer reports ready.
            prepared = prepareAudio(exoPlayer, path);
        }

        /**
         * This and the other overrides that only call the interface default add no behaviour; the
         * callbacks that act are onPlaybackStateChanged and onPlayerError.
         */
        @Override
        public void onTimelineChanged(Timeline timeline, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, reason);
        }

        /**
         * addListener registers this controller on the new player; the old player's registration
         * disappears with the released instance.
         */
        public final boolean prepareAudio(final Player player, final String path) {
            player.addMediaItem(MediaItem.fromUri(path));
            player.addListener(this);
            player.prepare();
            return true;
        }

        /**
         * Ended triggers the rewind and replay; ready only broadcasts a play-state change so
         * listeners can refresh duration and position.
         */
        @Override
        public void onPlaybackStateChanged(final int what) {
            // 4: playback ended, 3: ready
            if (4 == what) {
                com.socks.library.KLog.debug(LOG_TAG, "acquire lock");
                // Keeps the CPU up for at most 30 s while the rewind and replay run; the wifi lock
                // holds network access for streamed sources.
                serviceRef.get().wakeLock.acquire(30000L);
                serviceRef.get().wifiLock.acquire();
                // Both messages go to the same queue in this order, so the locks are released only
                // after the track-ended step has run.
                eventHandler.sendEmptyMessage(MSG_TRACK_ENDED);
                eventHandler.sendEmptyMessage(MSG_RELEASE_WAKELOCK);
            } else if (3 == what) {
                final BackgroundMusicPlaybackService service = serviceRef.get();
                if (service != null) {
                    service.notifyChange(ACTION_PLAY_STATE_CHANGED);
                }
            }
        }

        @Override
        public void onIsPlayingChanged(final boolean shuffle) {
            Player.EventListener.super.onIsPlayingChanged(shuffle);
        }

        /**
         * Builds the enhancer at most once per controller, so the gain computed here stays fixed
         * even if the restriction flags change later; any failure is swallowed and leaves it null.
         */
        public void initLoudnessEnhancer() {
            try {
                if (loudnessEnhancer != null) {
                    return;
                }
                if (audioSessionId <= 0) {
                    return;
                }
                loudnessEnhancer = new LoudnessEnhancer(audioSessionId);
                // Target gain in millibels: loudness adds 1000 with bgm fit, else 1700 with volume
                // fit, else 2000; loudness boost adds 1000 more. Example: loudness with volume fit
                // plus boost gives 2700.
                int gain = 0;

                if (RestrictManager.getInstance().isLoudness()) {
                    gain += RestrictManager.getInstance().isBgmFit() ? 1000 : RestrictManager.getInstance().isVolumeFit() ? 1700 : 2000;
                }

                if (RestrictManager.getInstance().isLoudnessBoost()) {
                    gain += 1000;
                }

                loudnessEnhancer.setTargetGain(gain);
                loudnessEnhancer.setEnabled(true);
            } catch (Exception ignored) {
            }
        }

        @Override
        public void onShuffleModeEnabledChanged(boolean isPlaying) {
            Player.EventListener.super.onShuffleModeEnabledChanged(isPlaying);
        }

        @Override
        public void onEvents(Player player, Player.Events events) {
            Player.EventListener.super.onEvents(player, events);
        }

        @Override
        public void onPlayerStateChanged(boolean hasPreviousWindow, int repeatMode) {
            Player.EventListener.super.onPlayerStateChanged(hasPreviousWindow, repeatMode);
        }

        @Override
        public void onTimelineChanged(Timeline timeline, Object manifest, int reason) {
            Player.EventListener.super.onTimelineChanged(timeline, manifest, reason);
        }

        @Override
        public void onRepeatModeChanged(int repeatMode) {
            Player.EventListener.super.onRepeatModeChanged(repeatMode);
        }

        @Override
        public void onPlaybackParametersChanged(PlaybackParameters parameters) {
            Player.EventListener.super.onPlaybackParametersChanged(parameters);
        }

        @Override
        public void onPlaybackSuppressionReasonChanged(int state) {
            Player.EventListener.super.onPlaybackSuppressionReasonChanged(state);
        }

        @Override
        public void onLoadingChanged(boolean isPlaying) {
            Player.EventListener.super.onLoadingChanged(isPlaying);
        }

        @Override
        public void onPositionDiscontinuity(int arg0) {
            Player.EventListener.super.onPositionDiscontinuity(arg0);
        }

        @Override
        public void onMediaItemTransition(MediaItem mediaItem, int reason) {
            Player.EventListener.super.onMediaItemTransition(mediaItem, reason);
        }

        @Override
        public void onStaticMetadataChanged(List metadata) {
            Player.EventListener.super.onStaticMetadataChanged(metadata);
        }

        @Override
        public void onPlayWhenReadyChanged(boolean hasPreviousWindow, int repeatMode) {
            Player.EventListener.super.onPlayWhenReadyChanged(hasPreviousWindow, repeatMode);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // Errors are only logged; neither the prepared flag nor the service's playing flag
            // changes here.
            com.socks.library.KLog.e(LOG_TAG, "onPlayerError", error);
            if (error.type == 0) {
                IOException cause = error.getSourceException();
                if (cause instanceof com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException) {
                    com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException source2 = (com.google.android.exoplayer2.upstream.HttpDataSource.HttpDataSourceException) cause;
                    DataSpec dataSpec = source2.dataSpec;
                    boolean problemWithContent = source2 instanceof com.google.android.exoplayer2.upstream.HttpDataSource.InvalidResponseCodeException;
                }
            }
        }

        @Override
        public void onIsLoadingChanged(boolean hasPreviousWindow) {
            Player.EventListener.super.onIsLoadingChanged(hasPreviousWindow);
        }

        @Override
        public void onTracksChanged(TrackGroupArray arg0, TrackSelectionArray arg1) {
            Player.EventListener.super.onTracksChanged(arg0, arg1);
        }

        @Override
        public void onSeekProcessed() {
            Player.EventListener.super.onSeekProcessed();
        }

        /**
         * Releases the enhancer before the player and then detaches the LiveData observers so
         * settings changes no longer reach this controller.
         */
        public void release() {
            if (loudnessEnhancer != null) {
                loudnessEnhancer.release();
                loudnessEnhancer = null;
            }
            if (null != exoPlayer) {
                try {
                    exoPlayer.release();
                } catch (final IllegalStateException ex) {
                    Log.v(LOG_TAG, "release" + "+IllegalStateException");
                }
            }

            if (RestrictManager.getInstance().isVolumeBalance()) {
                AmbianceSettingsStore.getInstance().getBalanceVolumeLiveData().removeObserver(loudnessListener);
                FullscreenState.getInstance().getVisibleState().removeObserver(dspListener);
            }
            AmbianceSettingsStore.getInstance().getBgmVolumeLiveData().removeObserver(volumeListener);
        }

        /**
         * Called after every fade step. In balance mode it uses the folded balance volume while
         * fullscreen with sound playing elsewhere, or the plain bgm volume when there is none;
         * outside balance mode it leaves currentVolume alone.
         */
        public void applyVolumeSettings() {
            if (RestrictManager.getInstance().isVolumeBalance()) {
                boolean noSoundState = !(MusicServiceUtils2.isPrepared() && MusicServiceUtils2.isActive())
                        && !MusicServiceUtils2.isPlaying() && !MusicServiceUtils2.isPaused();
                if (FullscreenState.getInstance().isFullscreen() && !noSoundState) {
                    Optional
                            .ofNullable(
                                    AmbianceSettingsStore.getInstance()
                                            .getBalanceVolumeLiveData()
                                            .getValue()
                            )
                            .ifPresent(foldedVolume -> setVolume(CurveUtils.foldedTriangleSoft(foldedVolume))
                            );
                } else if (noSoundState) {
                    Optional
                            .ofNullable(AmbianceSettingsStore.getInstance().getBgmVolumeLiveData().getValue())
                            .ifPresent(volume -> setVolume(volume));
                }
            }
        }
    }

    // ==================== 资源管理方法 ====================

    @Override
    public void onCreate() {
        // Order matters: the handler must exist before the controller gets it, and the receiver,
        // locks and shutdown intent must be ready before the initial broadcasts and any binding.
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mHandlerThread = new HandlerThread("BackgroundMusicPlayerHandler", Process.THREAD_PRIORITY_BACKGROUND);
        mHandlerThread.start();

        // Handler messages, including every fade step, therefore run on the main thread.
        handler = new PlaybackHandler(this, Looper.getMainLooper());

        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Call-state events drive the pendingResume flag; onDestroy detaches this listener again.
        telephonyManager
                .listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

        // The controller registers LiveData observers with observeForever, which is why it is
        // created here on the main thread.
        player = new PlayerController(this);
        player.setHandler(handler);
        final IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_SERVICE_COMMAND);
        filter.addAction(CMD_TOGGLEPAUSE);
        filter.addAction(CMD_PAUSE);
        filter.addAction(CMD_STOP);
        filter.addAction(CMD_NEXT);
        filter.addAction(CMD_PREVIOUS);
        filter.addAction(CMD_PREVIOUS + ".force");
        filter.addAction(CMD_REPEAT);
        filter.addAction(CMD_SHUFFLE);
        registerReceiver(commandReceiver, filter);

        final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
        // Non-reference-counted locks need only one release call no matter how many acquires
        // happened.
        wakeLock.setReferenceCounted(false);
        final WifiManager wm = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, getClass().getName());
        wifiLock.setReferenceCounted(false);
        // The wifi lock is held from creation until released by MSG_RELEASE_WAKELOCK or onDestroy.
        wifiLock.acquire();

        final Intent shutdownIntent = new Intent(this, BackgroundMusicPlaybackService.class);
        shutdownIntent.setAction(CMD_SHUTDOWN);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 is shared with other service PendingIntents; they stay distinct because
        // their intent actions differ.
        this.shutdownIntent = PendingIntent.getService(this, 0, shutdownIntent, PendingIntent.FLAG_IMMUTABLE);

        onIdle();
        notifyChange(ACTION_QUEUE_CHANGED);
        notifyChange(ACTION_META_CHANGED);

        // A background state of 0 is treated as foreground; only then does the service bind to the
        // MusicServiceUtils2 service, and a failure is printed without stopping creation.
        if (AppForegroundTracker.getBackgroundState() == 0) {
            try {
                sessionBinding = MusicServiceUtils2.bindToService(this, this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Binding cancels a pending shutdown so the service outlives its start request while a
        // client is attached.
        cancelShutdownAlarm();
        bound = true;
        return binder;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Messages are removed before the player is released and nulled, so no queued fade or
        // track-end step reaches a null player.
        alarmManager.cancel(shutdownIntent);
        handler.removeCallbacksAndMessages(null);
        mHandlerThread.quitSafely();
        player.release();
        player = null;
        if (telephonyManager != null) {
            telephonyManager.listen(phoneStateListener, 0);
            telephonyManager = null;
        }

        // Clearing audioManager afterwards is what play and releaseServiceUiAndStop check to
        // detect calls on a destroyed service.
        audioManager.abandonAudioFocus(audioFocusListener);
        audioManager = null;
        cancelArtworkTask();
        cancelLoadTask(true);
        unregisterReceiver(commandReceiver);
        if (secondaryReceiver != null) {
            unregisterReceiver(secondaryReceiver);
            secondaryReceiver = null;
        }
        if (sessionBinding != null) {
            MusicServiceUtils2.unbindFromService(sessionBinding);
            sessionBinding = null;
        }
        wakeLock.release();
        wifiLock.release();
        MusicServiceUtils.reset();
    }

    @Override
    public void onRebind(final Intent intent) {
        // Reached because onUnbind returns true; it restores the same state as onBind without
        // returning a binder.
        cancelShutdownAlarm();
        bound = true;
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Remembered so later stopSelf(startId) calls cannot stop the service while a newer start
        // request is pending.
        this.startId = startId;
        // The "shouldforeground" extra promotes the service with the same notification id,
        // hashCode(), that the cancel paths later remove.
        if (intent != null && intent.getBooleanExtra("shouldforeground", false)) {
            startForeground(hashCode(), buildNotification());
            foregroundMode = 1;
        }

        if (intent != null) {
            final String action = intent.getAction();
            // A shutdown request skips handleCommand and tries to stop; releaseServiceUiAndStop
            // still keeps the service if something is playing or waiting to resume.
            if (CMD_SHUTDOWN.equals(action)) {
                shutdownScheduled = false;
                releaseServiceUiAndStop();
                return START_NOT_STICKY;
            }

            handleCommand(intent);
        }

        onIdle();

        // Intents from the media button came through WakefulBroadcastReceiver, and this releases
        // the wake lock that receiver took.
        if (intent != null && intent.getBooleanExtra("frommediabutton", false)) {
            WakefulBroadcastReceiver.completeWakefulIntent(intent);
        }

        // The service is not recreated after the process is killed; clients must start or bind it
        // again.
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        // Stays alive while playing, waiting to resume after focus loss or a call, holding a
        // playlist, or with a replay queued; otherwise it stops, subject to startId being the
        // latest.
        bound = false;
        if (isPlaying() || pausedByFocus || pendingResume || playlist.size() > 0 || handler.hasMessages(MSG_TRACK_ENDED)) {
            onIdle();
            // Returning true makes the system call onRebind on the next bind instead of onBind.
            return true;
        }

        stopSelf(startId);
        return true;
    }

    // ==================== 访问器方法 ====================

    public String getTrackTitle() {
        // Title and album are fixed strings, so setDataSource's fallback to the path never
        // applies.
        return "Ease";
    }

    public String getAlbumName() {
        return "Ease";
    }

    /**
     * Null when there is no current track or it has no voiceContent; the null still goes into
     * broadcasts as the artist extra.
     */
    public String getArtistName() {
        final MusicPlaybackTrack track = getCurrentTrack();
        if (track != null && track.voiceContent != null) {
            return track.voiceContent.getArtistName();
        }
        return null;
    }

    /**
     * -1 means no prepared player, distinct from the 0 the controller returns for an unknown
     * duration.
     */
    public long getDuration() {
        if (player != null && player.isPrepared()) {
            return player.getDuration();
        }
        return -1;
    }

    public long getPosition() {
        if (hasPlayer() && player.isPrepared()) {
            return player.getPosition();
        }
        return -1;
    }

    /**
     * getTrackId relies on getCurrentTrack, which falls back to the first playlist entry, so the
     * id may not match trackIndex.
     */
    public long getTrackId() {
        final MusicPlaybackTrack track = getCurrentTrack();
        if (track != null) {
            return track.itemId;
        }
        return -1;
    }

    public boolean hasPlayer() {
        return player != null;
    }

    public MusicPlaybackTrack getCurrentTrack() {
        return getTrack(trackIndex);
    }

    /**
     * Used for the notification's content intent; the new-task flag is needed because a service
     * has no task of its own.
     */
    public Intent createLauncherIntent() {
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(this, FullscreenActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public boolean isPlaying() {
        return playing;
    }

    public String getCurrentSource() {
        return currentSource;
    }

    /**
     * Synchronized on the service, shared with PlaybackHandler. Returns the indexed entry only
     * with a prepared player and a valid index; otherwise the first entry, or null for an empty
     * list.
     */
    public synchronized MusicPlaybackTrack getTrack(final int index) {
        if (player != null && index >= 0 && index < playlist.size() && player.isPrepared()) {
            return playlist.get(index);
        } else if (playlist.size() > 0) {
            return playlist.get(0);
        }
        return null;
    }

    // ==================== 命令处理方法 ====================

    public void handleCommand(final Intent intent) {
        final String intentAction = intent.getAction();
        // Short command names are only honoured for ACTION_SERVICE_COMMAND; for the CMD_* actions
        // the intent action alone decides.
        String command = ACTION_SERVICE_COMMAND.equals(intentAction) ? intent.getStringExtra(CMD_NAME) : null;

        // skipping tracks is ignored
        if ("next".equals(command) || CMD_NEXT.equals(intentAction)) {
            return;
        } else if ("previous".equals(command) || CMD_PREVIOUS.equals(intentAction)
                || (CMD_PREVIOUS + ".force").equals(intentAction)) {
            return;
        } else if ("togglepause".equals(command) || CMD_TOGGLEPAUSE.equals(intentAction)) {
            if (isPlaying()) {
                pausePlayback();
                // Clearing both flags after a user pause stops a later focus gain or call end from
                // restarting playback.
                pausedByFocus = false;
                pendingResume = false;
            } else {
                play();
            }
        } else if ("pause".equals(command) || CMD_PAUSE.equals(intentAction)) {
            pausePlayback();
            pausedByFocus = false;
            pendingResume = false;
        } else if ("play".equals(command)) {
            // Unlike togglepause, "play" never pauses; it only starts when not already playing.
            if (!isPlaying()) {
                play();
            }
        } else if ("stop".equals(command) || CMD_STOP.equals(intentAction)) {
            // Stops without changing the playing flag or broadcasting, rewinds, then tries to drop
            // the notification, abandon focus and stop the service.
            stopPlaybackInternal(false);
            pausedByFocus = false;
            pendingResume = false;
            seekTo(0L);
            releaseServiceUiAndStop();
        } else if (CMD_REPEAT.equals(intentAction)) {
            // repeat is ignored
        } else if (CMD_SHUFFLE.equals(intentAction)) {
            // shuffle is ignored
        }
    }

    // ==================== 状态检查方法 ====================

    public final boolean isRecentlyActive() {
        // Active means playing now or stopped within the last 300000 ms, five minutes.
        return isPlaying() || System.currentTimeMillis() - lastStopTime < 300000L;
    }

    public final void onIdle() {
    }

    /**
     * Clamps to the valid range before seeking: with a 60000 ms duration, 90000 becomes 60000 and
     * -5 becomes 0. Without a prepared player nothing moves and -1 is returned.
     */
    public long seekTo(long position) {
        if (hasPlayer() && player.isPrepared()) {
            if (position < 0L) {
                position = 0;
            } else if (position > player.getDuration()) {
                position = player.getDuration();
            }
            player.seek(position);
            // The position event is dropped at the start of notifyChangeInternal, so seeks produce
            // no broadcast.
            notifyChange(ACTION_POSITION_CHANGED);
            return position;
        }
        return -1;
    }

    // ==================== 播放控制方法 ====================

    public void broadcastTrackError(final String filename) {
        final Intent intent = new Intent(ACTION_TRACK_ERROR);
        intent.putExtra("trackname", filename);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void stopPlayback() {
        stopPlaybackInternal(true);
    }

    /**
     * With updateState the playing flag is cleared and announced; without it only the foreground
     * state is dropped, keeping the notification visible.
     */
    public final void stopPlaybackInternal(boolean updateState) {
        if (hasPlayer() && player.isPrepared()) {
            player.stop2();
        }
        currentSource = null;
        if (updateState) {
            setPlaying(false, false);
        } else {
            stopForeground(false);
        }
    }

    /**
     * Nothing happens if the value does not change, so repeated calls never rebroadcast.
     * shouldNotify chooses between a broadcast with notification refresh and one without.
     */
    public final void setPlaying(boolean playing, boolean shouldNotify) {
        if (this.playing != playing) {
            this.playing = playing;
            if (!playing) {
                onIdle();
                lastStopTime = System.currentTimeMillis();
            }
            if (shouldNotify) {
                notifyChange(ACTION_PLAY_STATE_CHANGED);
            } else {
                notifyChangeInternal(ACTION_PLAY_STATE_CHANGED, false);
            }
        }
    }

    /**
     * Tears down the notification recorded by foregroundMode on the calling thread, then builds a
     * new notification on a pool thread and resets foregroundMode to 0 there.
     */
    public void updateNotification() {
        final boolean playing = isPlaying();
        if (!playing && !loadingNext) {
            isRecentlyActive();
        }
        com.socks.library.KLog.debug(LOG_TAG, "new notify mode: " + 0 + " isloadingnext: " + loadingNext + " isplaying: " + isPlaying());

        // hashCode() is the notification id everywhere in the service, so cancel and
        // startForeground address the same notification.
        final int notifyId = hashCode();
        switch (foregroundMode) {
            case 0:
                break;
            case 1:
                stopForeground(true);
                break;
            case 2:
            default:
                notificationManager.cancel(notifyId);
                startTime = 0;
                break;
        }

        ThreadPoolManager
                .getInstance()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        final Notification notification = buildNotification();
                        switch (0) {
                            case 1:
                                startForeground(notifyId, notification);
                                break;
                            case 2:
                                notificationManager.notify(notifyId, notification);
                                break;
                        }
                        foregroundMode = 0;
                    }
                });
    }

    /**
     * Stores the path even if preparing fails, then rebuilds the player for it. Because prepare
     * always marks success, the error branch below only runs when the player is already gone.
     */
    public boolean setDataSource(final String path) {
        if (path == null) {
            return false;
        }
        currentSource = path;
        if (hasPlayer()) {
            player.prepare(currentSource);
        }

        if (hasPlayer() && player.isPrepared()) {
            return true;
        }
        // The error broadcast names the track by title, falling back to the raw path only for an
        // empty title, then stops with a state broadcast.
        String trackName = getTrackTitle();
        if (TextUtils.isEmpty(trackName)) {
            trackName = path;
        }
        broadcastTrackError(trackName);
        stopPlaybackInternal(true);
        return false;
    }

    /**
     * Builds a minimal notification: launcher content intent, fixed title and a single stop
     * action; it creates or updates the notification channel first on Android O and later.
     */
    public Notification buildNotification() {
        final boolean playing = isPlaying();
        final PendingIntent pi = PendingIntent.getActivity(this, 0, createLauncherIntent(), PendingIntent.FLAG_IMMUTABLE);
        // Only the first build after a reset takes a new timestamp, so later refreshes keep the
        // original "when" value.
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }

        final androidx.core.app.NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final String name = getResources().getString(R.string.app_name);
            final NotificationChannel channel = new NotificationChannel(
                    "cn.seltador.ease.bgm.playback",
                    name,
                    NotificationManager.IMPORTANCE_MIN
            );

            channel.setDescription("cn.seltador.ease.bgm.playback");
            // Null sound with IMPORTANCE_MIN keeps the channel silent.
            channel.setSound(null, null);
            final NotificationManager notificationManager = (NotificationManager) getSystemService(
                    NOTIFICATION_SERVICE
            );
            notificationManager.createNotificationChannel(channel);

            final Intent contentIntent = new Intent(this, MainActivity.class);
            final PendingIntent contentPendingIntent = PendingIntent.getActivity(
                    this,
                    0 /* Request code */,
                    contentIntent,
                    PendingIntent.FLAG_IMMUTABLE
            );

            builder = new androidx.core.app.NotificationCompat.Builder(
                    this,
                    "cn.seltador.ease.bgm.playback"
            );

        } else {
            // Before Android O there are no channels, so the builder runs without a channel id.
            builder = new androidx.core.app.NotificationCompat.Builder(this);
        }

        builder.setSmallIcon(R.drawable.ic_stat_bgm);
        builder.setContentIntent(pi);
        builder.setContentTitle("背景声音");
        builder.setWhen(startTime);
        builder.setShowWhen(false);
        // Ongoing only while playing, so the user can swipe the notification away once playback is
        // paused.
        builder.setOngoing(playing);
        // Visibility 1 shows the full notification on the lock screen.
        builder.setVisibility(1);

        // The stop action starts the service with CMD_STOP, which onStartCommand hands to
        // handleCommand's stop path.
        builder.addAction(
                R.drawable.cheese_menu_bgm_stop,
                getString(R.string.stop_playback_title),
                createServicePendingIntent(CMD_STOP)
        );

        return builder.build();
    }

    public final PendingIntent createServicePendingIntent(String action) {
        final ComponentName thisIntent = new ComponentName(this, BackgroundMusicPlaybackService.class);
        final Intent intent = new Intent(action);
        intent.setComponent(thisIntent);
        // Request code 0 is reused; distinct actions keep each PendingIntent separate instead of
        // one overwriting another.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Removes both kinds of notification state and resets startTime and foregroundMode, so the
     * next notification starts fresh.
     */
    public final void stopForegroundAndCancel() {
        stopForeground(true);
        notificationManager.cancel(hashCode());
        startTime = 0;
        foregroundMode = 0;
    }

    /**
     * The field is cleared even when no task exists.
     */
    public final void cancelLoadTask(final boolean interrupt) {
        if (loadTask != null) {
            loadTask.cancel(interrupt);
        }
        loadTask = null;
    }

    public final void cancelArtworkTask() {
        if (artworkTask != null) {
            artworkTask.cancel(true);
            artworkTask = null;
        }
    }

    public void notifyChange(final String what) {
        notifyChangeInternal(what, true);
    }

    /**
     * Sends the event twice: first under its own action, then as a copy with the prefix rewritten.
     * Position events are dropped here, and only play-state or refresh events with
     * notifyNotification set refresh the notification.
     */
    public final void notifyChangeInternal(final String what, final boolean notifyNotification) {
        if (what.equals(ACTION_POSITION_CHANGED)) {
            return;
        }
        // Metadata is read at send time, so every event carries the current id, artist, title and
        // playing flag.
        final Intent intent = new Intent(what);
        intent.putExtra("id", getTrackId());
        intent.putExtra("artist", getArtistName());
        intent.putExtra("album", getAlbumName());
        intent.putExtra("track", getTrackTitle());
        intent.putExtra("playing", isPlaying());
        if (ACTION_LYRICS.equals(what)) {
            intent.putExtra("lyrics", lyrics);
        }
        // Sent before the copy so listeners on the original action see the event first.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

        final Intent stickyIntent = new Intent(intent);
        // Each event is sent a second time with the prefix rewritten. For example,
        // "cn.seltador.ease.bgm.metachanged" becomes "com.android.music.bgm.metachanged".
        stickyIntent.setAction(what.replace("cn.seltador.ease", "com.android.music"));
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(this).sendBroadcast(stickyIntent);

        if (what.equals(ACTION_META_CHANGED)) {
        } else if (what.equals(ACTION_QUEUE_CHANGED)) {
            final boolean isPlaying = isPlaying();
        }

        if (what.equals(ACTION_PLAY_STATE_CHANGED) || what.equals(ACTION_REFRESH)) {
            if (notifyNotification) {
                updateNotification();
            }
        }
    }

    /**
     * Without the flag no cancel is attempted, so an alarm set without also setting
     * shutdownScheduled would not be cancelled here.
     */
    public final void cancelShutdownAlarm() {
        if (shutdownScheduled) {
            alarmManager.cancel(shutdownIntent);
            shutdownScheduled = false;
        }
    }

    // ==================== 停止播放方法 ====================

    public void stopTrackAndNotify(final boolean force) {
        // Does nothing on an empty playlist, not even the playing-flag update.
        if (playlist.size() == 0) {
            return;
        }
        stopPlaybackInternal(false);
        onIdle();
        // Writes the field directly rather than through setPlaying, so lastStopTime keeps its old
        // value while the change is still broadcast.
        if (playing) {
            playing = false;
            notifyChange(ACTION_PLAY_STATE_CHANGED);
        }
    }

    public void stopNow() {
        stopTrackAndNotify(true);
    }

    // ==================== 播放模式方法 ====================

    public void pausePlayback() {
        // Full variant: the play-state change is broadcast with a notification refresh.
        pausePlaybackInternal(true);
    }

    public void pausePlaybackInternal(boolean bFullFadeout) {
        // Posted before taking the lock, so the dimmed state changes even when playback was not
        // running.
        FullscreenState.getInstance().getDimmedState().postValue(Boolean.FALSE);
        synchronized (this) {
            // A fade-in left queued would otherwise keep raising the volume of a paused player.
            handler.removeMessages(MSG_FADEIN);
            if (isPlaying()) {
                player.pause();
                // bFullFadeout is passed as shouldNotify: true broadcasts and refreshes the
                // notification, false only broadcasts.
                setPlaying(false, bFullFadeout);
            } else {
                // Already paused: the notification is still refreshed so it reflects the current
                // state.
                updateNotification();
            }
        }
    }

    /**
     * Requests transient focus first; a denied request returns with nothing changed. With a
     * prepared player it starts and fades in, and with an empty playlist it loads the default
     * ambiance instead.
     */
    public void play() {
        // A null audioManager means onDestroy already ran; the call is logged as a custom crash
        // report and ignored.
        if (audioManager == null) {
            com.socks.library.KLog.debug("service has been destroyed, but play still be called");
            UMCrash.generateCustomLog(
                new IllegalStateException("service has been destroyed, but play still be called"),
                "check"
            );
            return;
        }

        // playback only starts once audio focus is granted
        int status = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (status != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            return;
        }

        if (hasPlayer() && player.isPrepared()) {
            player.start2();
            // Cancelling the fade-out first keeps the two ramps from running against each other.
            handler.removeMessages(MSG_FADEOUT);
            handler.sendEmptyMessage(MSG_FADEIN);
            setPlaying(true, true);
            cancelShutdownAlarm();
            updateNotification();
            // Marks the dimmed state active; pausePlaybackInternal resets it to false.
            FullscreenState.getInstance().getDimmedState().postValue(Boolean.TRUE);
        } else if (playlist.size() <= 0) {
            com.socks.library.KLog.d(LOG_TAG, "should play default one");
            // Resets the index so getTrack returns the fallback entry until a track is chosen.
            trackIndex = -1;
            loadDefaultAmbiance();
        }
    }

    // ==================== 默认白噪音加载 ====================

    public void loadDefaultAmbiance() {
        // Looks up settings on a pool thread and posts back to the main-looper handler, so
        // setDataSource and play, which rebuild and start the ExoPlayer, run on the main thread.
        ThreadPoolManager
                .getInstance()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        // Without a recent voice trace there is nothing to play, and the service
                        // tries to stop.
                        if (PlayTraceManager.getInstance().getRecentVoiceTrace() == null) {
                            releaseServiceUiAndStop();
                            return;
                        }
                        Ambiance current = null;
                        // The view model's current ambiance is the default; the stored setting
                        // overrides it only for non-negative ids and the two special ids.
                        current = AmbianceViewModel.current();
                        final Setting install = AmbianceSettingsStore.getInstance().getSettingLiveData().getValue();
                        if (install != null) {
                            final int ambianceId = install.getAmbianceId();
                            // Non-negative ids go through AmbianceManager; -10001 and -10000 pick
                            // the view model's night and lake ambiances, and any other negative id
                            // keeps the default.
                            if (ambianceId >= 0) {
                                current = AmbianceManager.getInstance().getAmbiance(install.getAmbianceId());
                            } else if (ambianceId == -10001) {
                                current = AmbianceViewModel.nightAmbiance;
                            } else if (ambianceId == -10000) {
                                current = AmbianceViewModel.lakeAmbiance;
                            }
                        }
                        if (current != null) {
                            com.socks.library.KLog.d("BackgroundMusic", "setting one: " + current.id);
                            final Ambiance finalCurrent = current;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    setDataSource(finalCurrent.getAudio().toString());
                                    play();
                                }
                            });
                        } else {
                            // No ambiance found, so the service tries to stop;
                            // releaseServiceUiAndStop still keeps it alive if something is playing
                            // or waiting to resume.
                            releaseServiceUiAndStop();
                        }
                    }
                });
    }

    // ==================== 资源释放方法 ====================

    public void releaseServiceUiAndStop() {
        // Any sign of pending playback keeps the service alive: playing, paused by focus, waiting
        // for a call to end, or a replay queued.
        if (isPlaying() ||
                pausedByFocus ||
                pendingResume ||
                handler.hasMessages(MSG_TRACK_ENDED)) {
            return;
        }

        // The notification is removed before the destroyed-service check, so it goes even if the
        // rest is skipped.
        stopForegroundAndCancel();
        if (audioManager == null) {
            com.socks.library.KLog.debug("service has been destroyed, but releaseServiceUiAndStop still be called");
            UMCrash.generateCustomLog(
                new IllegalStateException("service has been destroyed, but releaseServiceUiAndStop still be called"),
                "check"
            );
            return;
        }
        audioManager.abandonAudioFocus(audioFocusListener);

        // While a client is bound, onUnbind decides later whether to stop.
        if (!bound) {
            stopSelf(startId);
        }
    }

    // ==================== 监听器和接收器 ====================

    public final BroadcastReceiver commandReceiver = new BroadcastReceiver() {
        // Registered in onCreate and unregistered in onDestroy; every action in its filter is
        // handed to handleCommand unchanged.
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String command = intent.getStringExtra(CMD_NAME);
            handleCommand(intent);
        }
    };

    public final AudioManager.OnAudioFocusChangeListener audioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(final int focusChange) {
            // Focus changes are only queued here; PlaybackHandler handles them on the main looper
            // under the service's monitor.
            handler.obtainMessage(MSG_FOCUS_CHANGE, focusChange, 0).sendToTarget();
        }
    };

    /**
     * A ringing call pauses running playback and sets pendingResume; returning to idle requests
     * focus and resumes. Off-hook changes nothing, so a call answered after ringing resumes only
     * once it ends.
     */
    public PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            com.socks.library.KLog.d(LOG_TAG, "call state: " + state);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    // resume playback that was paused by an incoming call
                    if (!isPlaying()) {
                        if (pendingResume) {
                            // Focus is requested before play, which requests it again;
                            // pendingResume is cleared only when this first request is granted.
                            final int status = audioManager.requestAudioFocus(
                                    audioFocusListener,
                                    AudioManager.STREAM_MUSIC,
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT
                            );
                            if (AudioManager.AUDIOFOCUS_REQUEST_GRANTED == status) {
                                pendingResume = false;
                                play();
                            }
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    // Only running playback is marked, so a call during a user pause does not
                    // start playback afterwards.
                    if (isPlaying()) {
                        pendingResume = true;
                        pausePlayback();
                    }
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    };

    // ==================== onServiceConnected/onServiceDisconnected ====================

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder arg1) {
    }

    /**
     * Both connection callbacks are empty; the binding made in onCreate is kept only through its
     * token for unbinding in onDestroy.
     */
    @Override
    public void onServiceDisconnected(final ComponentName name) {
    }
}
