/*
 * Keeps a queue of tracks with a current index and a shuffle history under one lock, and turns
 * binder calls and start actions into queue changes followed by player commands. Every switch to a
 * track goes through openCurrent, which closes the previous play trace, sets the prepared and
 * playWhenReady flags, and then loads the player on the main looper. Player callbacks refresh the
 * cached position, duration and buffer values that binder threads read, drive a one-second tick
 * while playing, and at a track's end choose between stopping, repeating and moving on. Each
 * change is broadcast through notifyChange, which also refreshes the notification.
 */
package cn.seltador.ease;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.lifecycle.Observer;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.audio.AudioAttributes;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.core.IMusicService;
import app.player.renderer.AudioOnlyTrackSelector;
import app.player.renderer.IndexedRenderer;
import app.player.renderer.MergingMediaSourceFactory;
import app.player.renderer.MultiRendererFactory;
import app.state.AhaRecordManager;
import app.state.AmbianceSettingsStore;
import app.state.DownloadManager;
import app.state.EscapeManager;
import app.state.FlowManager;
import app.state.PlayTraceManager;
import app.state.PlaybackController;
import app.state.PlaybackQueue;
import app.state.PlaybackVoiceHolder;
import app.state.QuickEasyTipsManager;
import app.state.SleepTimer;
import app.state.VoiceContentManager;
import app.util.ThreadPoolManager;
import cn.seltador.ease.domain.model.AhaBean;
import cn.seltador.ease.domain.model.TipsBean;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.service.MusicPlaybackTrack;

/**
 * Plays the voice queue for app.util.MusicServiceUtils2, which binds it and also starts it with
 * the next / previous / stop actions. One ExoPlayer with two audio renderers: a multi-track voice
 * plays its foreground and background files merged, each at its own volume (main and melody
 * volume of AmbianceSettingsStore). Trial content plays only its trial window. State changes go
 * out as local broadcasts (cn.seltador.ease.playstatechanged ...), the queue is kept through
 * PlaybackQueue and play traces through PlayTraceManager. While a track is loaded a notification
 * shows it, with previous / play-pause / next, and opens the app. Player calls run on the main
 * looper; binder calls may come from any thread.
 */
public class MusicPlaybackService extends Service {
    /**
     * Start actions that onStartCommand understands, sent by media keys and the notification
     * buttons. The forced previous always steps back one track and never restarts the current one.
     */
    public static final String ACTION_NEXT = "cn.seltador.ease.next";
    public static final String ACTION_PREVIOUS = "cn.seltador.ease.previous";
    public static final String ACTION_PREVIOUS_FORCE = "cn.seltador.ease.previous.force";
    public static final String ACTION_STOP = "cn.seltador.ease.stop";
    public static final String ACTION_TOGGLE_PAUSE = "cn.seltador.ease.togglepause";
    public static final String ACTION_PAUSE = "cn.seltador.ease.pause";
    public static final String ACTION_PLAY = "cn.seltador.ease.play";

    /**
     * Local broadcast actions sent by notifyChange, each carrying the current voice id (-1 when
     * there is none), its title and whether play is wanted; TRACK_ERROR instead carries the failed
     * track's title under "trackname".
     */
    public static final String PLAYSTATE_CHANGED = "cn.seltador.ease.playstatechanged";
    public static final String META_CHANGED = "cn.seltador.ease.metachanged";
    public static final String QUEUE_CHANGED = "cn.seltador.ease.queuechanged";
    public static final String QUEUE_NO_MORE = "cn.seltador.ease.queuenomore";
    public static final String REPEATMODE_CHANGED = "cn.seltador.ease.repeatmodechanged";
    public static final String SHUFFLEMODE_CHANGED = "cn.seltador.ease.shufflemodechanged";
    public static final String TRACK_ERROR = "cn.seltador.ease.trackerror";

    /**
     * One channel and one id for every notification, so each update replaces the single playback
     * notification.
     */
    public static final String CHANNEL_ID = "cn.seltador.ease.playback";
    public static final int NOTIFICATION_ID = 1;

    /** Sent with action 3 to insertContents: append at the end of the queue. */
    public static final int INSERT_LAST = 3;

    /**
     * Main-looper handler: player commands posted from binder threads and the progress tick both
     * run here.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Lock object for queue, history and position in the queue methods; getQueue copies under it
     * too.
     */
    public final ArrayList<MusicPlaybackTrack> queue = new ArrayList<>();
    /**
     * Indices of tracks played before, used by a shuffled previous. It is cleared wherever indices
     * can shift or the order changes: open, removeTracks and setShuffleMode.
     */
    public final LinkedList<Integer> history = new LinkedList<>();
    public final Random random = new Random();
    public SimpleExoPlayer player;
    public MultiRendererFactory renderersFactory;
    /**
     * Index of the current track in queue, -1 when nothing is chosen.
     */
    public int position = -1;
    /**
     * 1 repeats the current track when it ends; any other value goes on to the next track.
     */
    public int repeatMode;
    /**
     * 1 picks the next track at random and lets previous walk back through history.
     */
    public int shuffleMode;
    /**
     * prepared means a track is loaded into the player (set in openCurrent, cleared by
     * stopPlayback and a player error); playWhenReady is the wanted play state. Both are written
     * before the player is told, so binder reads see the new state at once.
     */
    public volatile boolean prepared;
    public volatile boolean playWhenReady;
    /**
     * Last state reported by the player listener; isLoading and stopPlayback read it.
     */
    public volatile int playbackState = Player.STATE_IDLE;
    /**
     * Player values in ms, copied by cachePlayerState on the main looper so that binder threads
     * can read them without touching the player.
     */
    public volatile long positionMs;
    public volatile long durationMs;
    public volatile long bufferedMs;
    /**
     * Start time in ms of the current play trace, used as its id; each openCurrent starts a new
     * one and stopPlayback keeps the last.
     */
    public volatile long traceId = -1;
    /** Trace writes land one after another, in the order playback made them (a pool's threads would reorder a switch's two). */
    public final ExecutorService traceWriter = Executors.newSingleThreadExecutor();
    /** Track whose play trace traceId is; null while stopped. */
    public volatile MusicPlaybackTrack tracedTrack;
    /**
     * Counts ticks since the service was created; only its value modulo 10 is used.
     */
    public int ticks;

    /**
     * A change to either volume re-sends both renderer volumes.
     */
    public final Observer<Float> volumeObserver = volume -> applyVolumes();

    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            cachePlayerState();
            // A trace is written every 10 s of playback.
            if (++ticks % 10 == 0) {
                recordTrace();
            }
            // The tick reschedules itself only while playing; onIsPlayingChanged removes any
            // pending tick before posting, so at most one tick chain runs.
            if (player != null && player.isPlaying()) {
                handler.postDelayed(this, 1000);
            }
        }
    };

    public final Player.EventListener playerListener = new Player.EventListener() {
        @Override
        public void onPlaybackStateChanged(int state) {
            // STATE_ENDED is handled by onTrackEnded before the change goes out, so listeners
            // already see the next track or the pause.
            playbackState = state;
            cachePlayerState();
            if (state == Player.STATE_ENDED) {
                onTrackEnded();
            }
            notifyChange(PLAYSTATE_CHANGED);
        }

        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            // Removing first keeps a single tick chain; when play stops, the trace is written at
            // once so a pause saves how far the track got.
            handler.removeCallbacks(tick);
            if (isPlaying) {
                handler.post(tick);
            } else {
                recordTrace();
            }
            notifyChange(PLAYSTATE_CHANGED);
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            // The failed track's title is read before the flags are cleared. The track stays
            // current, so a later resume reloads it through openCurrent.
            MusicPlaybackTrack track = getCurrentTrack();
            prepared = false;
            playWhenReady = false;
            Intent intent = new Intent(TRACK_ERROR);
            intent.putExtra("trackname", track != null && track.voiceContent != null ? track.voiceContent.getTitle() : null);
            LocalBroadcastManager.getInstance(MusicPlaybackService.this).sendBroadcast(intent);
            notifyChange(PLAYSTATE_CHANGED);
        }
    };

    /**
     * Each binder method forwards to a service method under the name the client calls; the
     * interface's comments give what each one stands for, for example isPaused answering whether a
     * track is loaded.
     */
    public final IMusicService.MusicServiceStub binder = new IMusicService.MusicServiceStub() {
        @Override
        public boolean isPaused() {
            return prepared;
        }

        @Override
        public boolean isRepeating() {
            return repeatMode == 1;
        }

        @Override
        public boolean isPlaying() {
            // True while play is wanted but the player has not reached READY, that is while
            // preparing or buffering.
            return isLoading();
        }

        @Override
        public boolean isShuffling() {
            return prepared && playWhenReady;
        }

        @Override
        public void next() {
            goToNext(true);
        }

        @Override
        public void play() {
            pause();
        }

        @Override
        public void previous() {
            resume();
        }

        @Override
        public void stop() {
            stopPlayback();
        }

        @Override
        public void moveToIndex(int mode) {
            setRepeatMode(mode);
        }

        @Override
        public void skipToIndex(int mode) {
            setShuffleMode(mode);
        }

        @Override
        public void enqueue(VoiceContent[] items, int index, long parentId, int idType) {
            open(items, index, parentId, IdType.fromValue(idType));
        }

        @Override
        public boolean insertContents(VoiceContent[] items, int action, long parentId, int idType) {
            return add(items, action, parentId, IdType.fromValue(idType));
        }

        @Override
        public long getTimestamp() {
            return position();
        }

        @Override
        public long getAudioSessionId() {
            return trackDuration();
        }

        @Override
        public long getPosition() {
            return trackPosition();
        }

        @Override
        public long getQueueSize() {
            return duration();
        }

        @Override
        public int findNeighbour(int first, int last) {
            return removeTracks(first, last);
        }

        @Override
        public boolean hasEntry(long id, int index) {
            return removeTrack(id, index);
        }

        @Override
        public void seekTo(long position) {
            seek(position);
        }

        @Override
        public void setPosition(long delta) {
            // A relative seek in the played window: at 40 000 ms, a delta of -15 000 seeks to 25
            // 000, and seek clamps the result to the window.
            seek(position() + delta);
        }

        @Override
        public String getArtist() {
            VoiceContent content = getCurrentContent();
            return content != null ? content.getArtistName() : null;
        }

        @Override
        public String getPath() {
            VoiceContent content = getCurrentContent();
            return content != null ? content.getTitle() : null;
        }

        @Override
        public long getRemainingTime() {
            // The current trace id, -1 until a first track is opened.
            return traceId;
        }

        @Override
        public long getBufferedDuration() {
            // Each parent-id getter answers only for a track queued from that kind of parent and
            // gives -1 otherwise.
            return parentIdFor(IdType.Album);
        }

        @Override
        public long getStartTime() {
            return parentIdFor(IdType.Playlist);
        }

        @Override
        public long getLastUpdateTime() {
            return parentIdFor(IdType.QuickEasy);
        }

        @Override
        public void removeTrackAt(int index) {
            playAt(index);
        }

        @Override
        public long getSeekTarget() {
            VoiceContent content = getCurrentContent();
            return content != null ? content.id : -1;
        }

        @Override
        public void setRepeat(boolean repeat) {
            setRepeatMode(repeat ? 1 : 0);
        }

        @Override
        public void setShuffle(boolean shuffle) {
            setShuffleMode(shuffle ? 1 : 0);
        }

        @Override
        public MusicPlaybackTrack getCurrentTrack() {
            return MusicPlaybackService.this.getCurrentTrack();
        }

        @Override
        public VoiceContent getCurrentContent() {
            MusicPlaybackTrack track = MusicPlaybackService.this.getCurrentTrack();
            return track != null ? track.voiceContent : null;
        }

        @Override
        public long getBufferedPosition() {
            // -1 tells the client nothing is loaded; otherwise it returns the value cached at the
            // last cachePlayerState.
            return prepared ? bufferedMs : -1;
        }

        @Override
        public VoiceContent[] getQueue() {
            // The copy is made under the lock, so the client gets the titles of one queue state
            // even while another thread changes it.
            synchronized (queue) {
                VoiceContent[] contents = new VoiceContent[queue.size()];
                for (int i = 0; i < contents.length; i++) {
                    contents[i] = queue.get(i).voiceContent;
                }
                return contents;
            }
        }

        @Override
        public int getQueuePosition() {
            return history.size();
        }

        @Override
        public int getCurrentIndex() {
            return position;
        }

        @Override
        public int getQueueIndex() {
            return queue.size();
        }

        @Override
        public int getPlayerState() {
            return repeatMode;
        }

        @Override
        public int getPlaybackStatus() {
            return shuffleMode;
        }

        @Override
        public boolean playContent(VoiceContent content, Long albumId, IdType idType, String fromType) {
            // A null album id is stored as -1, which parentIdFor and recordTrace treat as having
            // no parent.
            return load(content, albumId != null ? albumId : -1, idType);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Two renderers, one per audio track, so a multi-track voice's voice and background can be
        // given separate volumes in applyVolumes.
        renderersFactory = new MultiRendererFactory(2, this);
        player = new SimpleExoPlayer.Builder(this, renderersFactory)
                .setTrackSelector(new AudioOnlyTrackSelector())
                .setMediaSourceFactory(new MergingMediaSourceFactory(new DefaultMediaSourceFactory(this)))
                .build();
        // The true flag lets ExoPlayer handle audio focus, pausing or lowering playback when
        // another app takes focus.
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(C.USAGE_MEDIA)
                .setContentType(C.CONTENT_TYPE_MUSIC)
                .build(), true);
        player.addListener(playerListener);
        // observeForever is bound to no lifecycle, so onDestroy must remove both observers.
        AmbianceSettingsStore.getInstance().getMainVolumeLiveData().observeForever(volumeObserver);
        AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData().observeForever(volumeObserver);
        // The stored queue arrives asynchronously; a queue opened before it arrives is kept and
        // the stored one is dropped.
        restoreQueue();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or an unknown action does nothing and falls through to the return.
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_NEXT.equals(action)) {
            goToNext(true);
        } else if (ACTION_PREVIOUS.equals(action)) {
            goToPrevious(false);
        } else if (ACTION_PREVIOUS_FORCE.equals(action)) {
            goToPrevious(true);
        } else if (ACTION_STOP.equals(action)) {
            stopPlayback();
        } else if (ACTION_TOGGLE_PAUSE.equals(action)) {
            // This is the same test as the broadcasts' "playing" extra, so the toggle matches the
            // button the notification shows.
            if (prepared && playWhenReady) {
                pause();
            } else {
                resume();
            }
        } else if (ACTION_PAUSE.equals(action)) {
            pause();
        } else if (ACTION_PLAY.equals(action)) {
            resume();
        }
        // The system does not restart a killed service; the queue comes back from PlaybackQueue on
        // the next onCreate.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // The pending tick and pending player posts are dropped before release, and the trace is
        // written while the player can still report its position.
        handler.removeCallbacksAndMessages(null);
        recordTrace();
        AmbianceSettingsStore.getInstance().getMainVolumeLiveData().removeObserver(volumeObserver);
        AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData().removeObserver(volumeObserver);
        player.removeListener(playerListener);
        player.release();
        // shutdown lets trace writes already queued finish but takes no new ones.
        traceWriter.shutdown();
        super.onDestroy();
    }

    // ---- queue ----

    public MusicPlaybackTrack getCurrentTrack() {
        synchronized (queue) {
            // Any index out of range, including -1, gives null.
            return position >= 0 && position < queue.size() ? queue.get(position) : null;
        }
    }

    public long parentIdFor(IdType idType) {
        MusicPlaybackTrack track = getCurrentTrack();
        return track != null && track.idType == idType ? track.parentId : -1;
    }

    public static MusicPlaybackTrack newTrack(VoiceContent content, long parentId, IdType idType) {
        // Each entry gets a fresh timestamp, so queueing a voice again makes a new entry instead
        // of reusing the old one.
        MusicPlaybackTrack track = new MusicPlaybackTrack(content, content.id, parentId, idType, content.getTitle());
        track.timestamp = System.currentTimeMillis();
        return track;
    }

    /** Replaces the queue and starts playing it; index -1 picks a random entry. */
    public void open(VoiceContent[] items, int index, long parentId, IdType idType) {
        synchronized (queue) {
            queue.clear();
            history.clear();
            for (VoiceContent item : items) {
                // Null items are skipped, so the queue can be shorter than items; the index is
                // then clamped to the last entry, for example 5 entries and index 7 plays entry 4.
                if (item != null) {
                    queue.add(newTrack(item, parentId, idType));
                }
            }
            if (queue.isEmpty()) {
                position = -1;
            } else {
                position = index < 0 ? random.nextInt(queue.size()) : Math.min(index, queue.size() - 1);
            }
        }
        // The queue is saved and broadcast before the track opens, so META_CHANGED listeners
        // already find the track in it.
        onQueueChanged();
        if (position >= 0) {
            openCurrent(true);
        }
    }

    public boolean add(VoiceContent[] items, int action, long parentId, IdType idType) {
        boolean added = false;
        synchronized (queue) {
            // New items go right after the current track, or at the end for action 3 or when
            // nothing is current; with position 2 and action 0, two items land at 3 and 4 in their
            // given order.
            int at = action == INSERT_LAST || position < 0 ? queue.size() : position + 1;
            for (VoiceContent item : items) {
                // A voice already queued is skipped, and this includes a repeat within items,
                // because the search covers entries just added.
                if (item == null || indexOf(item.id) >= 0) {
                    continue;
                }
                queue.add(at++, newTrack(item, parentId, idType));
                added = true;
            }
            // The first entry becomes current but is not opened; a later resume opens it.
            if (position < 0 && !queue.isEmpty()) {
                position = 0;
            }
        }
        if (added) {
            onQueueChanged();
        }
        // False when every item was null or already queued, in which case nothing is saved or
        // broadcast.
        return added;
    }

    public int indexOf(long voiceId) {
        for (int i = 0; i < queue.size(); i++) {
            VoiceContent content = queue.get(i).voiceContent;
            if (content != null && content.id == voiceId) {
                return i;
            }
        }
        return -1;
    }

    /** Makes content the current track, adding it after the current one if it is not queued yet. */
    public boolean load(VoiceContent content, long parentId, IdType idType) {
        // Content with no voice url has nothing to play, so the queue is left as it is.
        if (content == null || TextUtils.isEmpty(content.getVoice())) {
            return false;
        }
        synchronized (queue) {
            int index = indexOf(content.id);
            // An already queued voice is replaced in place, taking the new parent info, instead of
            // being moved.
            if (index >= 0) {
                queue.set(index, newTrack(content, parentId, idType));
            } else {
                index = position < 0 ? queue.size() : position + 1;
                queue.add(index, newTrack(content, parentId, idType));
            }
            position = index;
        }
        onQueueChanged();
        // Loaded paused; a later resume starts it.
        openCurrent(false);
        return true;
    }

    public int removeTracks(int first, int last) {
        int removed;
        boolean currentRemoved;
        synchronized (queue) {
            // The range is clipped to the queue: first 2 and last 9 on a 5-entry queue removes
            // entries 2 to 4, three in all; a range left empty returns 0 with no broadcast.
            first = Math.max(first, 0);
            last = Math.min(last, queue.size() - 1);
            if (first > last) {
                return 0;
            }
            removed = last - first + 1;
            currentRemoved = position >= first && position <= last;
            queue.subList(first, last + 1).clear();
            // Removal shifts the indices, so the stored history would point at the wrong tracks.
            history.clear();
            // A current track after the range moves down by the count removed; one inside it falls
            // to the entry that took its place, or to the last entry. For example 5 entries,
            // position 3, removing 1 to 3 leaves 2 entries and position 1.
            if (position > last) {
                position -= removed;
            } else if (currentRemoved) {
                position = queue.isEmpty() ? -1 : Math.min(first, queue.size() - 1);
            }
        }
        if (currentRemoved) {
            // Stopping a removed current track that had not ended also reports it as an escape
            // (see stopPlayback).
            stopPlayback();
            notifyChange(META_CHANGED);
        }
        onQueueChanged();
        return removed;
    }

    public boolean removeTrack(long voiceId, int index) {
        synchronized (queue) {
            // Both the index and the voice id must match, so an index that went stale after a
            // queue change removes nothing.
            if (index < 0 || index >= queue.size() || queue.get(index).voiceContent == null
                    || queue.get(index).voiceContent.id != voiceId) {
                return false;
            }
        }
        removeTracks(index, index);
        return true;
    }

    public void playAt(int index) {
        synchronized (queue) {
            if (index < 0 || index >= queue.size()) {
                return;
            }
            // The track being left is pushed to history, so a shuffled previous can return to it.
            if (position >= 0) {
                history.add(position);
            }
            position = index;
        }
        openCurrent(true);
    }

    public void goToNext(boolean byUser) {
        int next;
        synchronized (queue) {
            if (queue.isEmpty()) {
                return;
            }
            // Shuffle draws until it gets another index; with a single track it falls back to
            // position + 1, which runs off the end.
            if (shuffleMode == 1 && queue.size() > 1) {
                do {
                    next = random.nextInt(queue.size());
                } while (next == position);
            } else {
                next = position + 1;
            }
            if (next >= queue.size()) {
                next = -1;
            }
        }
        // At the end of the queue an automatic advance pauses, while a user's next only reports
        // QUEUE_NO_MORE and leaves playback as it is.
        if (next < 0) {
            if (!byUser) {
                pause();
            }
            notifyChange(QUEUE_NO_MORE);
            return;
        }
        playAt(next);
    }

    /** Restarts the track unless forced or within its first 3 s, else goes back one track. */
    public void goToPrevious(boolean force) {
        // For example, at 5 000 ms previous restarts the track, while at 2 000 ms it steps back
        // one; an unloaded player always steps back.
        if (!force && prepared && position() > 3000) {
            seek(0);
            return;
        }
        int previous;
        synchronized (queue) {
            // With shuffle on, previous pops history; otherwise, or when history is empty, it
            // takes the index before, and at index 0 nothing happens.
            if (shuffleMode == 1 && !history.isEmpty()) {
                previous = history.removeLast();
            } else {
                previous = position - 1;
            }
            if (previous < 0 || previous >= queue.size()) {
                return;
            }
            // Going back pushes nothing to history, so repeated presses keep walking back.
            position = previous;
        }
        openCurrent(true);
    }

    public void setRepeatMode(int mode) {
        // Only stored and broadcast; onTrackEnded reads it when the track ends.
        repeatMode = mode;
        notifyChange(REPEATMODE_CHANGED);
    }

    public void setShuffleMode(int mode) {
        shuffleMode = mode;
        // The old history stops matching the order of the new mode.
        synchronized (queue) {
            history.clear();
        }
        notifyChange(SHUFFLEMODE_CHANGED);
    }

    public void onQueueChanged() {
        ArrayList<MusicPlaybackTrack> tracks;
        LinkedList<Integer> positions;
        synchronized (queue) {
            // Copies are taken under the lock and handed on outside it; the holder and the saved
            // queue get the same track list.
            tracks = new ArrayList<>(queue);
            positions = new LinkedList<>(history);
            // The current index is stored last, so restoreQueue finds it at the end.
            if (position >= 0) {
                // The current index goes into the saved positions only when a track is current.
                positions.add(position);
            }
        }
        PlaybackVoiceHolder.getInstance().setTracks(tracks);
        PlaybackQueue.getInstance().saveQueueAsync(tracks, positions);
        notifyChange(QUEUE_CHANGED);
    }

    /** Loads the stored queue on a worker; the last stored position becomes current, not yet loaded. */
    public void restoreQueue() {
        ThreadPoolManager.getInstance().execute(() -> {
            ArrayList<MusicPlaybackTrack> tracks = PlaybackQueue.getInstance().getTracks();
            LinkedList<Integer> positions = PlaybackQueue.getInstance().getPositionsBefore(tracks.size());
            // The result is applied on the main looper, so it does not run while the main thread
            // is changing the queue.
            handler.post(() -> {
                synchronized (queue) {
                    // A queue that filled in the meantime, or an empty store, is left as it is.
                    if (!queue.isEmpty() || tracks.isEmpty()) {
                        return;
                    }
                    queue.addAll(tracks);
                    // The last stored index is the current one (see onQueueChanged) and the rest
                    // become history; prepared stays false, so resume opens it through
                    // openCurrent.
                    position = positions.isEmpty() ? 0 : positions.removeLast();
                    history.addAll(positions);
                }
                PlaybackVoiceHolder.getInstance().setTracks(tracks);
                notifyChange(QUEUE_CHANGED);
                notifyChange(META_CHANGED);
            });
        });
    }

    // ---- playback (player calls on the main looper) ----

    public void onPlayer(Runnable action) {
        // Runs at once on the main thread; anywhere else the action is posted and runs after the
        // caller has returned and broadcast.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            action.run();
        } else {
            handler.post(action);
        }
    }

    public Uri uriOf(String url) {
        // A downloaded copy is played from disk in place of the url.
        if (DownloadManager.getInstance().isCached(url)) {
            File file = DownloadManager.getInstance().getVoiceFile(url);
            return Uri.fromFile(file);
        }
        return Uri.parse(url);
    }

    public MediaItem mediaItemOf(VoiceContent content) {
        MediaItem.Builder builder = new MediaItem.Builder().setUri(uriOf(content.getVoice()));
        // MergingMediaSourceFactory plays a MediaItem found in the tag beside the main one.
        if (content.isMultiTrack()) {
            // Only a multi-track voice sets the tag, so other voices play one source.
            builder.setTag(MediaItem.fromUri(uriOf(content.getBgVoiceUrl())));
        }
        if (content.isTrial()) {
            // Clipping makes the player's position and duration count from the trial window's
            // start; trackPosition and trackDuration add trialStart back.
            builder.setClipStartPositionMs(content.getTrialStart()).setClipEndPositionMs(content.getTrialEnd());
        }
        return builder.build();
    }

    /** Loads the current track into the player and starts it when play is true. */
    public void openCurrent(boolean play) {
        MusicPlaybackTrack track = getCurrentTrack();
        if (track == null || track.voiceContent == null) {
            return;
        }
        // The previous track's trace is written before tracedTrack and traceId switch to the new
        // track, and traceWriter keeps the two writes in that order.
        recordTrace();
        prepared = true;
        playWhenReady = play;
        tracedTrack = track;
        traceId = System.currentTimeMillis();
        onPlayer(() -> {
            player.setMediaItem(mediaItemOf(track.voiceContent));
            player.prepare();
            // The field is read when the post runs, so a pause made before it runs still wins.
            player.setPlayWhenReady(playWhenReady);
            // Volumes are sent again after each load, to the renderers that will play the new
            // item.
            applyVolumes();
            // Runs on the main looper after the item is set; what loadMedia does with the id is
            // outside this class.
            PlaybackController.getInstance().loadMedia(track.voiceContent.id);
        });
        notifyChange(META_CHANGED);
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void resume() {
        if (!prepared) {
            if (getCurrentTrack() != null) {
                openCurrent(true);
            }
            return;
        }
        playWhenReady = true;
        onPlayer(() -> {
            // A track that played to its end starts again from 0 on resume.
            if (player.getPlaybackState() == Player.STATE_ENDED) {
                player.seekTo(0);
            }
            player.setPlayWhenReady(true);
        });
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void pause() {
        playWhenReady = false;
        onPlayer(() -> player.setPlayWhenReady(false));
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void stopPlayback() {
        // A voice stopped before its end is left (the app stops it to play another): at night,
        // some of these ask why.
        if (tracedTrack != null && playbackState != Player.STATE_ENDED) {
            // Only a loaded track that did not reach its end counts; the flag passed is false.
            EscapeManager.getInstance().onEscapeAttempt(tracedTrack.voiceContent, false);
        }
        // The trace is written before tracedTrack is cleared, because recordTrace reads it.
        recordTrace();
        tracedTrack = null;
        prepared = false;
        playWhenReady = false;
        onPlayer(() -> player.stop());
        notifyChange(PLAYSTATE_CHANGED);
    }

    public void seek(long target) {
        if (!prepared) {
            return;
        }
        // The target is clamped to the window; with the duration unknown (0) only values below 0
        // are cut. For example, with a 60 000 ms window a target of 75 000 seeks to 60 000.
        // positionMs is set first, so binder reads see the target before the player seeks.
        long clamped = Math.max(0, durationMs > 0 ? Math.min(target, durationMs) : target);
        positionMs = clamped;
        onPlayer(() -> player.seekTo(clamped));
    }

    public void onTrackEnded() {
        MusicPlaybackTrack track = getCurrentTrack();
        // The finished track's trace is written before any stop or advance switches tracedTrack.
        recordTrace();
        if (track != null) {
            PlaybackController.getInstance().publishContent(track.voiceContent);
            // A locked voice played its trial window: it is stopped, and the pages offer the VIP
            // centre (which, left with nothing prepared, offers other voices).
            if (track.voiceContent.isTrial()) {
                stopPlayback();
                VoiceContentManager.getInstance().emitContent(track.voiceContent);
            } else {
                // A voice heard to its end counts for the daily flow and may bring the aha card;
                // while the card may come, the play is held (the aha manager flushes it).
                AhaBean.AhaSignal aha = new AhaBean.AhaSignal(track, position(), 1f);
                FlowManager.getInstance().recordPlayComplete(track.voiceContent.id, aha.getAhaSourceId() != null);
                AhaRecordManager.getInstance().triggerAha(aha, false);
            }
        }
        // A quick-easy exercise heard to its end asks for its tips (a signal for other tracks is dropped).
        QuickEasyTipsManager.getInstance().sendSignal(new TipsBean.TipsSignal(track, true));
        // Sleep timer option "after this track" stops here.
        if (SleepTimer.getInstance().isFinalCountdown()) {
            // The sleep timer's last-track option wins over repeat, and repeat wins over moving
            // on.
            SleepTimer.getInstance().setRemainingTime(0);
            pause();
        } else if (repeatMode == 1) {
            // This is reached from the player listener, already on the main looper, so the player
            // is called directly.
            player.seekTo(0);
            player.setPlayWhenReady(true);
        } else {
            goToNext(false);
        }
    }

    public boolean isLoading() {
        // For example, prepared with play wanted and the state BUFFERING gives true; once READY it
        // is false.
        return prepared && playWhenReady && playbackState != Player.STATE_READY;
    }

    public void cachePlayerState() {
        if (player == null) {
            return;
        }
        // Negative positions are cut to 0; an unset duration becomes 0, which seek treats as
        // unknown.
        positionMs = Math.max(0, player.getCurrentPosition());
        long duration = player.getDuration();
        durationMs = duration == C.TIME_UNSET ? 0 : duration;
        bufferedMs = player.getBufferedPosition();
    }

    public boolean onMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** Position within the played window (the trial window for trial content). */
    public long position() {
        // An unloaded player reports 0; off the main thread the last cached value is returned, up
        // to one tick old while playing.
        if (!prepared) {
            return 0;
        }
        if (onMainThread()) {
            cachePlayerState();
        }
        return positionMs;
    }

    public long duration() {
        if (!prepared) {
            return 0;
        }
        if (onMainThread()) {
            cachePlayerState();
        }
        return durationMs;
    }

    public VoiceContent currentContent() {
        MusicPlaybackTrack track = getCurrentTrack();
        return track != null ? track.voiceContent : null;
    }

    public long trackPosition() {
        VoiceContent content = currentContent();
        // For example, a trial window starting at 30 000 ms with 5 000 ms played gives 35 000
        // within the whole track.
        return content != null && content.isTrial() ? content.getTrialStart() + position() : position();
    }

    public long trackDuration() {
        VoiceContent content = currentContent();
        // A trial with no full duration falls back to the window length.
        return content != null && content.isTrial() && content.getDurationMs() > 0 ? content.getDurationMs() : duration();
    }

    /** Renderer 0 plays the voice at the main volume, renderer 1 a second track at the melody volume. */
    public void applyVolumes() {
        if (player == null) {
            return;
        }
        Float main = AmbianceSettingsStore.getInstance().getMainVolumeLiveData().getValue();
        Float melody = AmbianceSettingsStore.getInstance().getMelodyVolumeLiveData().getValue();
        List<IndexedRenderer> renderers = renderersFactory.renderers;
        for (IndexedRenderer renderer : renderers) {
            // Renderer 0 takes the main volume and every other renderer the melody volume; the
            // stored value is taken as an absolute value, and an unset one plays at 1.
            Float volume = renderer.rendererIndex == 0 ? main : melody;
            // Each volume is sent to its renderer as a player message, using the renderer list
            // kept by the factory that built them.
            player.createMessage(renderer)
                    .setType(Renderer.MSG_SET_VOLUME)
                    .setPayload(volume != null ? Math.abs(volume) : 1f)
                    .send();
        }
    }

    /** Stores how far the traced track has been played, under its trace id. */
    public void recordTrace() {
        MusicPlaybackTrack track = tracedTrack;
        if (track == null || track.voiceContent == null) {
            return;
        }
        if (onMainThread()) {
            cachePlayerState();
        }
        VoiceContent content = track.voiceContent;
        // Progress is stored in whole-track ms, matching trackPosition.
        long played = (content.isTrial() ? content.getTrialStart() : 0) + positionMs;
        IdType idType = track.idType != null ? track.idType : IdType.NA;
        // A negative parent id, such as -1, is stored as having no source.
        Long sourceId = track.parentId >= 0 ? track.parentId : null;
        // All values are taken now, because traceId and tracedTrack change as soon as openCurrent
        // goes on.
        long trace = traceId;
        traceWriter.execute(
                () -> PlayTraceManager.getInstance().addPlayTrace(content.id, idType, sourceId, trace, played));
    }

    public void notifyChange(String what) {
        MusicPlaybackTrack track = getCurrentTrack();
        Intent intent = new Intent(what);
        // The -1 is a long, so receivers reading a long extra get it.
        intent.putExtra("id", track != null && track.voiceContent != null ? track.voiceContent.id : -1L);
        intent.putExtra("track", track != null ? track.title : null);
        intent.putExtra("playing", prepared && playWhenReady);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        // Only state and track changes touch the notification; queue and mode broadcasts leave it.
        if (PLAYSTATE_CHANGED.equals(what) || META_CHANGED.equals(what)) {
            updateNotification(track);
        }
    }

    public PendingIntent actionIntent(String action) {
        Intent intent = new Intent(this, MusicPlaybackService.class).setAction(action);
        // All actions share request code 0; they stay separate PendingIntents because their intent
        // actions differ.
        return PendingIntent.getService(this, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** Foreground while playing; kept but dismissable while paused; gone once nothing is loaded. */
    public void updateNotification(MusicPlaybackTrack track) {
        if (!prepared || track == null || track.voiceContent == null) {
            // Nothing loaded: foreground ends with the notification removed, and the cancel also
            // clears one posted while paused.
            stopForeground(true);
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(NOTIFICATION_ID);
            return;
        }
        boolean playing = playWhenReady;
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating an existing channel leaves it as it is, so doing it on every update is
            // harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(this, FullscreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_stat_bgm)
                .setContentTitle(track.voiceContent.getTitle())
                .setContentText(track.voiceContent.getArtistName())
                .setContentIntent(PendingIntent.getActivity(this, 0, launcher, PendingIntent.FLAG_IMMUTABLE))
                .addAction(R.drawable.btn_player_previous, getString(R.string.player_previous), actionIntent(ACTION_PREVIOUS))
                .addAction(playing ? R.drawable.bg_action_pause : R.drawable.bg_action_play,
                        getString(playing ? R.string.player_pause : R.string.player_play), actionIntent(ACTION_TOGGLE_PAUSE))
                .addAction(R.drawable.btn_player_next, getString(R.string.player_next), actionIntent(ACTION_NEXT))
                .setOngoing(playing)
                .build();
        if (playing) {
            // While playing the notification is foreground and ongoing; when paused, foreground
            // ends but the notification stays posted and can be swiped away.
            startForeground(NOTIFICATION_ID, notification);
        } else {
            stopForeground(false);
            manager.notify(NOTIFICATION_ID, notification);
        }
    }
}
