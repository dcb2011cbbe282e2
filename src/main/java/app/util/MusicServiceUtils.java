/*
 * Static bridge to BackgroundMusicPlaybackService. bindToService binds to it, and ServiceBinder
 * stores the remote BgmService proxy in musicService. Methods call that proxy directly when it is
 * set and otherwise start the service with a command intent. serviceTokens tracks one binder per
 * bound context, and musicService is cleared when the last one unbinds or on reset. pendingPlayUrl
 * holds a track to restore later through resumePendingPlay.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.seltador.ease.BackgroundMusicPlaybackService;

import app.core.BgmService;
import app.state.FullscreenState;

import com.socks.library.KLog;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public final class MusicServiceUtils {
    public static final WeakHashMap<Context,ServiceBinder> serviceTokens = new WeakHashMap<>();
    public static BgmService musicService;

    public static String pendingPlayUrl;

    public static void resume(Context context) {
        // The work is posted to the main thread, so the bound check happens there, not on the
        // caller's thread.
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(()-> {
            if (isServiceBound()) {
                resumePlayback();
            } else {
                MusicServiceUtils.sendCommand(context,"play");
            }
        });
    }

    public static void pause(Context context) {
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(()-> {
            if (isServiceBound()) {
                pausePlayback();
            } else {
                MusicServiceUtils.sendCommand(context,"pause");
            }
        });
    }

    public static boolean isPaused() {
        try {
            // An unbound service and a failed remote call both report false, meaning not paused.
            if (musicService != null) {
                return !musicService.isPlaying();
            }
        } catch (RemoteException ingore) {
        }
        return false;
    }

    public static boolean isServiceBound() {
        return musicService != null;
    }

    public static String getAudioUrl() {
        try {
            if (musicService != null) {
                // The service's track name is treated as the current URL and is compared with new
                // URIs in switchAudio; the result is null when unbound or when the call fails.
                return musicService.getTrackName();
            }
        } catch (RemoteException ignore) {
        }
        return null;
    }

    /**
     * True while the background player holds a track (the ambiance melody).
     */
    public static boolean hasMelodyTrack() {
        return !TextUtils.isEmpty(getAudioUrl());
    }

    public static void replay(Context context) {
        io.reactivex.android.schedulers.AndroidSchedulers.mainThread().scheduleDirect(()-> {
            // Always goes through the command intent, even when the service is bound.
            MusicServiceUtils.sendCommand(context,"play");
        });
    }

    public static void stopBgm() {
        try {
            if (MusicServiceUtils.musicService != null) {
                // Pause is sent only when playing, before stop; any exception, including a dead
                // remote, is swallowed.
                if (MusicServiceUtils.musicService.isPlaying()) {
                    MusicServiceUtils.musicService.pause();
                }
                MusicServiceUtils.musicService.stop();
            }
        } catch (Exception ignore) {
        }
    }

    public static void play(Uri uri) {
        if (uri == null) {
            return;
        }

        // With no bound service the request is dropped, not queued.
        if (MusicServiceUtils.musicService == null) {
            return;
        }

        KLog.d("play: " + uri);

        String url = uri.toString();
        try {
            // Stop, then load, then resume: resume is called after loading whatever the previous
            // track's state was.
            MusicServiceUtils.musicService.stop();
            MusicServiceUtils.musicService.play(url);
            MusicServiceUtils.musicService.resume();
        } catch (RemoteException e) {
        }
    }

    public static void play(String url) {
        play(Uri.parse(url));
    }

    public static void switchAudio(Uri buildRawResourceUri) {
        if (buildRawResourceUri == null) return;

        String newUrl = buildRawResourceUri.toString();

        String oldUrl = getAudioUrl();
        // When the URL matches the current track nothing changes, so a track that is already
        // playing is not restarted.
        if (newUrl.equals(oldUrl)) {
            return;
        }

        boolean isPlaying = MusicServiceUtils2.isPrepared()
                && MusicServiceUtils2.isActive();

        // toPlaying is true when MusicServiceUtils2 reports playing, paused, or prepared and
        // active.
        boolean toPlaying = MusicServiceUtils2.isPlaying()
                || MusicServiceUtils2.isPaused()
                || isPlaying;

        // When nothing is active, the new track is loaded and played. In fullscreen it replaces
        // the old track; otherwise the background music is stopped and the new track is not
        // loaded.
        if (!toPlaying) {
            MusicServiceUtils.play(buildRawResourceUri);
        } else if (FullscreenState.getInstance().isFullscreen()) {
            boolean alreadyPlaying = MusicServiceUtils2.isPlaying();

            MusicServiceUtils.play(buildRawResourceUri);

            // If playback was running before the switch but not after it, one toggle restores it.
            if (alreadyPlaying && !MusicServiceUtils2.isPlaying()) {
                MusicServiceUtils2.togglePlayPause();
            }
        } else {
            stopBgm();
        }
    }

    public static void sendCommand(final Context context,final String command) {
        try {
            final Intent intent = new Intent(context, BackgroundMusicPlaybackService.class);
            intent.setAction("cn.seltador.ease.bgm.musicservicecommand");
            intent.putExtra("command", command);

            KLog.debug("app state: " + AppForegroundTracker.getBackgroundState());
            // On Android O and later, background state 1 from AppForegroundTracker uses
            // startForegroundService with the shouldforeground extra; every other case uses
            // startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    && AppForegroundTracker.getBackgroundState() == 1) {
                intent.putExtra("shouldforeground", true);
                context.startForegroundService(intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            // Failures are printed and swallowed, so callers get no signal that the command was
            // not delivered.
            e.printStackTrace();
        }
    }

    public static void pausePlayback() {
        try {
            if (MusicServiceUtils.musicService != null) {
                // The isPlaying checks keep pause and resume from being sent when the player is
                // already in that state.
                if (MusicServiceUtils.musicService.isPlaying()) {
                    MusicServiceUtils.musicService.pause();
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static void resumePlayback() {
        try {
            if (MusicServiceUtils.musicService != null) {
                if (!MusicServiceUtils.musicService.isPlaying()) {
                    MusicServiceUtils.musicService.resume();
                }
            }
        } catch (Exception ignore) {
        }
    }

    public static void recordPendingPlayUrl() {
        pendingPlayUrl = getAudioUrl();
    }

    public static boolean hasPendingPlay() {
        return  !TextUtils.isEmpty(pendingPlayUrl);
    }

    public static void resumePendingPlay() {
        // Playing and then clearing makes the restore one-shot; with no bound service, play drops
        // the URL and it is still cleared.
        if (!TextUtils.isEmpty(pendingPlayUrl)) {
            play(pendingPlayUrl);
            pendingPlayUrl = null;
        }
    }

    public static void clearPendingPlay() {
        pendingPlayUrl = null;
    }

    public static void reset() {
        KLog.debug("reset service utils");
        // Drops the proxy and the tokens without calling unbindService.
        musicService = null;
        serviceTokens.clear();
    }

    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        // context must be an Activity or the cast throws; an embedded activity is replaced by its
        // parent.
        Activity realActivity = ((Activity)context).getParent();

        if (realActivity == null) {
            realActivity = (Activity)context;
        }
        final ContextWrapper contextWrapper = new ContextWrapper(realActivity);
        // Binding with flags 0 does not create the service, so this startService call is what
        // brings it up.
        contextWrapper.startService(
                new Intent(contextWrapper, BackgroundMusicPlaybackService.class)
        );
        final ServiceBinder binder = new ServiceBinder(callback, contextWrapper.getApplicationContext());
        if (contextWrapper.getApplicationContext().bindService(
                new Intent().setClass(contextWrapper, BackgroundMusicPlaybackService.class), binder, 0)) {
            // The wrapper is the WeakHashMap key and is held strongly only by the returned token,
            // so callers must keep the token until they unbind.
            serviceTokens.put(contextWrapper, binder);
            return new ServiceToken(contextWrapper);
        }
        // null means the bind was refused and nothing was recorded.
        return null;
    }

    public static void unbindFromService(ServiceToken token) {
        KLog.debug("unbindFromService");
        if (token == null) {
            KLog.debug("unbindFromService token null");
            return;
        }
        final ContextWrapper contextWrapper = token.context;
        final ServiceBinder binder = serviceTokens.remove(contextWrapper);
        if (binder == null) {
            KLog.debug("unbindFromService binder null");
            return;
        }
        contextWrapper.getApplicationContext().unbindService(binder);
        // Only the last unbind clears the shared proxy, because other contexts may still be using
        // it.
        if (serviceTokens.isEmpty()) {
            musicService = null;
            KLog.debug("unbindFromService clear service");
        }
        KLog.debug("unbindFromService end");
    }

    public static void tack() {
        // Saves the current track for resumePendingPlay before stopping.
        pendingPlayUrl = getAudioUrl();
        stopBgm();
    }

    public static final class ServiceBinder implements ServiceConnection {

        public final WeakReference<ServiceConnection> connectionRef;

        public ServiceBinder(ServiceConnection callback, Context context) {
            // A weak reference, so the binder, which the system holds while bound, does not keep
            // the caller's callback alive.
            connectionRef = new WeakReference<>(callback);
            new WeakReference<>(context);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            KLog.debug("onServiceConnected util");
            // The global proxy is set before the callback runs, so the callback can already use
            // the static methods.
            MusicServiceUtils.musicService = BgmService.Stub.asInterface(service);
            ServiceConnection connection = connectionRef.get();
            if (connection != null) {
                connection.onServiceConnected(name, service);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceConnection connection = connectionRef.get();
            if (connection != null) {
                connection.onServiceDisconnected(name);
            }
            KLog.debug("onServiceDisconnected util");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            KLog.debug("service onBindingDied util");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            KLog.debug("service onNullBinding util");
        }
    }

    public static final class ServiceToken {
        /**
         * The wrapper that keys serviceTokens; unbindFromService looks up its binder by it.
         */
        public ContextWrapper context;

        public ServiceToken(ContextWrapper context) {
            this.context = context;
        }
    }
}
