/*
 * Base screen for the player that keeps two music service bindings alive, listens for playback
 * broadcasts and relays page events to its registered listeners. onCreate binds both services and
 * builds the receiver, onStart registers that receiver for seven local actions, and onResume
 * refreshes the layout, tries to start playback and rebinds when needed. The receiver turns each
 * broadcast into onPageShow, onPageHide, onRefresh or a playback attempt, and the second
 * connection also tries playback once its service connects. onDestroy unbinds both tokens,
 * unregisters the receiver and empties the listener list, so the receiver must exist before
 * onStart runs.
 */
package cn.seltador.ease.player;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import cn.seltador.ease.BaseActivity;
import cn.seltador.ease.R;
import cn.seltador.ease.app.App;
import cn.seltador.ease.domain.model.Ambiance;

import app.core.PageCallbacks;
import app.recycler.ToastUtils;
import app.state.AmbianceSettingsStore;
import app.util.AppForegroundTracker;
import app.util.CollectionFactory;
import app.util.MusicServiceUtils;
import app.util.MusicServiceUtils2;
import app.util.NetworkUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public abstract class BasePlayerServiceActivity extends BaseActivity implements PageCallbacks,
        ServiceConnection {

    /**
     * Page callbacks fan out to these in insertion order, and each dispatch loop below skips null
     * entries. Adding or removing a listener from inside a callback would make the for-each
     * iterator throw ConcurrentModificationException.
     */
    public final ArrayList<PageCallbacks> listeners = CollectionFactory.newArrayList();

    /**
     * Created in onCreate and registered in onStart; it holds only a weak link back to this
     * activity.
     */
    public PlaybackStatus playbackStatus;
    /**
     * Token from MusicServiceUtils2, where this activity itself is the connection; nulled in
     * onDestroy after unbinding.
     */
    public MusicServiceUtils2.ServiceToken serviceToken;
    /**
     * Token from MusicServiceUtils, bound with serviceConnection; nulled in onDestroy after
     * unbinding.
     */
    public MusicServiceUtils.ServiceToken playerBinding;

    /**
     * Called on every resume and on each connect of the MusicServiceUtils2 binding, so it may run
     * before that service is reachable.
     */
    public abstract void updateLayout();

    /**
     * Forwards to each non-null listener; it runs on resume, on connect, and on the metachanged,
     * playstatechanged and queuechanged broadcasts.
     */
    @Override
    public void onPageShow() {
        for (PageCallbacks listener : listeners) {
            if (listener != null) {
                listener.onPageShow();
            }
        }
    }

    /**
     * Forwards to each non-null listener; the refresh broadcast is what triggers it.
     */
    @Override
    public void onPageHide() {
        for (PageCallbacks listener : listeners) {
            if (listener != null) {
                listener.onPageHide();
            }
        }
    }

    /**
     * Forwards to each non-null listener; the playlistchanged broadcast triggers it.
     */
    @Override
    public void onRefresh() {
        for (PageCallbacks listener : listeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.socks.library.KLog.i("welcome in player_service_base create start");
        // Makes the hardware volume keys adjust the music stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        bindPlaybackService();
        playbackStatus = new PlaybackStatus(this);
        com.socks.library.KLog.i("welcome in main create complete");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling each token after unbinding keeps later code from reusing a binding that is gone.
        if (serviceToken != null) {
            MusicServiceUtils2.unbindFromService(serviceToken);
            serviceToken = null;
        }
        if (playerBinding != null) {
            MusicServiceUtils.unbindFromService(playerBinding);
            playerBinding = null;
        }
        // Any failure while unregistering is swallowed, so the listener list below is still
        // cleared.
        try {
            LocalBroadcastManager.getInstance(this).
                    unregisterReceiver(playbackStatus);
        } catch (Throwable ignored) {
        }
        listeners.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        com.socks.library.KLog.debug("main resume with current state: " + AppForegroundTracker.getBackgroundState());
        updateLayout();
        startPlaybackIfIdle();
        onPageShow();
        // Rebinds only when the MusicServiceUtils2 binding is gone and the tracker reports state
        // 0; bindPlaybackService then overwrites both token fields.
        if (!MusicServiceUtils2.isBound(this) && AppForegroundTracker.getBackgroundState() == 0) {
            bindPlaybackService();
        }
    }

    /**
     * Callback for the MusicServiceUtils2 binding made with this activity as the connection:
     * refreshes the layout and listeners once the service is reachable.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        updateLayout();
        onPageShow();
        onServiceBound();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        com.socks.library.KLog.debug("onServiceDisconnected main");
    }

    public final void onServiceBound() {
    }

    @Override
    public void onStart() {
        super.onStart();
        // The filter lists the seven actions the receiver takes; queuenomore has no branch in
        // onReceive, so it arrives and nothing happens.
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.seltador.ease.playstatechanged");
        filter.addAction("cn.seltador.ease.metachanged");
        filter.addAction("cn.seltador.ease.refresh");
        filter.addAction("cn.seltador.ease.playlistchanged");
        filter.addAction("cn.seltador.ease.trackerror");
        filter.addAction("cn.seltador.ease.queuechanged");
        filter.addAction("cn.seltador.ease.queuenomore");
        // Unregistering first keeps a second onStart from adding the same receiver twice, which
        // would deliver every broadcast twice.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(playbackStatus);
        LocalBroadcastManager.getInstance(this).
                registerReceiver(playbackStatus, filter);
    }

    /**
     * Binds both helpers in turn; a throw from either call is logged and swallowed, leaving any
     * field not yet assigned with its previous value.
     */
    public final void bindPlaybackService() {
        try {
            serviceToken = MusicServiceUtils2.bindToService(this, this);
            playerBinding = MusicServiceUtils.bindToService(this, serviceConnection);
            com.socks.library.KLog.debug("bind service success");
        } catch (Exception e) {
            e.printStackTrace();
            com.socks.library.KLog.debug("bind service failed");
        }
    }

    /**
     * Starts sound only when the service is connected and nothing is playing, paused or
     * prepared-and-active. It first resumes the URL the MusicServiceUtils service already holds;
     * failing that it plays the audio of the ambiance currently held in AmbianceSettingsStore, and
     * does nothing when none is set.
     */
    public void startPlaybackIfIdle() {
        // Background state 1 means no start attempt is made; any other value goes on.
        if (AppForegroundTracker.getBackgroundState() == 1) {
            return;
        }
        if (!MusicServiceUtils2.isServiceConnected()) {
            com.socks.library.KLog.d("BasePlayerServiceActivity: music not connected");
            return;
        }
        // Example: prepared true and active false give paused false, so with nothing playing or
        // paused the branch below runs; prepared and active both true keep it from running.
        boolean paused = MusicServiceUtils2.isPrepared()&& MusicServiceUtils2.isActive();
        if (!MusicServiceUtils2.isPlaying() && !MusicServiceUtils2.isPaused() && !paused ) {
            if (MusicServiceUtils.getAudioUrl() != null) {
                MusicServiceUtils.resumePlayback();
                return;
            }
            // getValue reads the current LiveData value without observing, so it is null until the
            // store has set one.
            Ambiance ambiance = AmbianceSettingsStore.getInstance().getAmbianceLiveData().getValue();
            if (ambiance != null)
                MusicServiceUtils.play(ambiance.getAudio());
        }
    }

    /* Broadcast receiver to handle various playback events */
    public static final class PlaybackStatus extends BroadcastReceiver {

        /**
         * A weak reference lets the activity be collected while the receiver is still registered;
         * onReceive then returns without doing anything.
         */
        public final WeakReference<BasePlayerServiceActivity> activityRef;

        public PlaybackStatus(BasePlayerServiceActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            final BasePlayerServiceActivity activity = activityRef.get();
            if (activity == null) return;
            // Dispatch is by exact action string, so these strings must match those added to the
            // filter in onStart.
            if (action.equals("cn.seltador.ease.metachanged")) {
                activity.onPageShow();
            } else if (action.equals("cn.seltador.ease.playstatechanged")) {
                activity.onPageShow();
                // A play-state change also retries startPlaybackIfIdle, so a change to an idle
                // state triggers a fresh start attempt.
                activity.startPlaybackIfIdle();
            } else if (action.equals("cn.seltador.ease.refresh")) {
                activity.onPageHide();
            } else if (action.equals("cn.seltador.ease.queuechanged")) {
                activity.onPageShow();
            } else if (action.equals("cn.seltador.ease.playlistchanged")) {
                activity.onRefresh();
            } else if (action.equals("cn.seltador.ease.trackerror")) {
                // Logs the failed track name from the trackname extra; the toast appears only when
                // NetworkUtils reports no connection, so errors on a working network show nothing
                // to the user.
                Log.e("BasePlayerServiceActivity", context.getString(R.string.error_playing_track,
                        intent.getStringExtra("trackname")));
                if (!NetworkUtils.isConnected(App.getInstance())) {
                    ToastUtils.makeToast(activity, R.string.noconnection, Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }
    }

    /**
     * Connection for the MusicServiceUtils binding: a start attempt is made once it connects, and
     * disconnection does nothing.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            startPlaybackIfIdle();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

}
