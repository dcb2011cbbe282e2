/*
 * Static facade over the playback service's IMusicService proxy. bindToService starts and binds
 * the service and registers a WeakServiceConnection in boundConnections; its onServiceConnected
 * stores the proxy in the shared static playbackService, which nearly every other method reads.
 * Most query methods make one remote call and fall back to a fixed default (false, 0, -1, null or
 * EMPTY_QUEUE) when unbound or when a RemoteException is thrown. Playback starts run on
 * ThreadPoolManager's pool, so their remote calls leave the caller's thread, while the send*
 * methods reach the service through startService intents instead of the proxy. unbindFromService
 * drops the proxy once the last registered connection is removed, and a few resource-based
 * duration formatters sit alongside.
 */
package app.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import cn.seltador.ease.MusicPlaybackService;
import cn.seltador.ease.R;
import cn.seltador.ease.domain.model.AlbumContent;
import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.domain.model.QuickEasyContent;
import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.ui.vip.VipCenterActivity;

import app.core.IMusicService;
import app.state.AmbianceSettingsStore;
import app.state.DownloadManager2;
import app.state.FullscreenState;
import app.state.RestrictManager;
import app.state.UpcomingContent;
import app.state.UserSession;
import app.recycler.ToastUtils;

import lib.log.core.Logger;

import java.util.stream.Collectors;

import java.lang.ref.WeakReference;
import java.util.Formatter;
import java.util.Locale;
import java.util.Objects;
import java.util.WeakHashMap;

public final class MusicServiceUtils2 {
    /**
     * Keyed by the ContextWrapper that bindToService creates, so an entry lives as long as the
     * caller keeps the ServiceToken holding that wrapper; isBound and unbindFromService both look
     * up these keys.
     */
    public static final WeakHashMap<Context, WeakServiceConnection> boundConnections = new WeakHashMap<>();
    /**
     * Written only through setActive and read through isActive; nothing else in this class
     * consults it.
     */
    public static volatile boolean active;
    /**
     * Set in WeakServiceConnection.onServiceConnected and cleared only by unbindFromService (after
     * the last connection) and resetService; methods copy it to a local before several remote
     * calls because other threads may clear it meanwhile.
     */
    public static IMusicService playbackService;
    /**
     * Shared zero-length array that getQueue returns when no queue can be read, so callers never
     * get null.
     */
    public static final VoiceContent[] EMPTY_QUEUE = {};

    /**
     * True only while the delayed previous() call in startPlayback runs under SYNC_LOCK; the
     * finally block resets it even when that call fails.
     */
    public static boolean autoPlayPending = false;
    public static final Object SYNC_LOCK = new Object();

    /**
     * Matches the same key form bindToService stores: an embedded Activity is replaced by its
     * parent, and each stored wrapper is unwrapped to its base context before comparing.
     */
    public static boolean isBound(Context context) {
        if (context instanceof Activity) {
            Activity parent = ((Activity) context).getParent();
            if (parent != null) {
                context = parent;
            }
        }
        // Builds a fresh set of base contexts on every call, so the cost grows with the number of
        // bound contexts.
        return boundConnections.keySet().stream().map(
                (c) -> (c instanceof ContextWrapper) ? ((ContextWrapper) c).getBaseContext() : c).collect(Collectors.toSet())
                .contains(context);
    }

    /**
     * The context is not used; every fresh connection clears repeat and shuffle on the service.
     */
    public static void resetModes(Context context) {
        setLooping(false);
        setShuffle(false);
    }

    /**
     * Holds the caller's callback and context through WeakReferences, so the system's hold on this
     * connection does not keep the caller alive; callbacks are forwarded only while the callback
     * object still exists.
     */
    public static final class WeakServiceConnection implements ServiceConnection {
        public final WeakReference<ServiceConnection> connectionRef;
        public final WeakReference<Context> contextRef;

        public WeakServiceConnection(ServiceConnection connection, Context context) {
            connectionRef = new WeakReference<>(connection);
            this.contextRef = new WeakReference<>(context);
        }

        /**
         * Publishes the proxy before forwarding, so the caller's own onServiceConnected already
         * sees a usable playbackService, then resets play modes.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.d("onServiceConnected util");
            playbackService = IMusicService.MusicServiceStub.asInterface(service);
            ServiceConnection connection = connectionRef.get();
            if (connection != null) {
                connection.onServiceConnected(name, service);
            }
            // contextRef holds the application context passed by bindToService.
            if (contextRef != null && contextRef.get() != null) {
                resetModes(contextRef.get());
            }
        }

        /**
         * Only forwards and logs; playbackService keeps its old proxy here.
         */
        @Override
        public void onServiceDisconnected(ComponentName name) {
            ServiceConnection connection = connectionRef.get();
            if (connection != null) {
                connection.onServiceDisconnected(name);
            }
            Logger.d("onServiceDisconnected util");
        }

        @Override
        public void onBindingDied(ComponentName name) {
            Logger.d("service onBindingDied util");
        }

        @Override
        public void onNullBinding(ComponentName name) {
            Logger.d("service onNullBinding util");
        }
    }

    /**
     * Returned by bindToService and handed back to unbindFromService; the wrapper inside is the
     * key into boundConnections.
     */
    public static final class ServiceToken {
        public ContextWrapper wrapper;

        public ServiceToken(ContextWrapper context) {
            wrapper = context;
        }
    }

    /**
     * Returns the service's isPaused() answer; false when unbound or the remote call fails.
     */
    public static boolean isPrepared(){
        if (playbackService != null) {
            try {
                return playbackService.isPaused();
            } catch (RemoteException err) {
            }
        }
        return false;
    }

    /**
     * Returns the service's isRepeating() answer, false when unbound or on RemoteException.
     */
    public static boolean isLooping(){
        if (playbackService != null) {
            try {
                return playbackService.isRepeating();
            } catch (RemoteException err) {
            }
        }
        return false;
    }

    /**
     * Uses the current track's content; false with no track, no content, or when that content's
     * blockPlay() is true.
     */
    public static boolean isCurrentPlayable(){
        MusicPlaybackTrack track = getCurrentTrack();
        return track != null && track.voiceContent != null && !track.voiceContent.blockPlay();
    }

    /**
     * True only when a track with content exists and its IdType is not Course.
     */
    public static boolean isCurrentNotCourse(){
        MusicPlaybackTrack track = getCurrentTrack();
        return track != null && track.voiceContent != null && IdType.Course != track.idType;
    }

    /**
     * Returns the service's isPlaying() answer, false when unbound or on RemoteException.
     */
    public static boolean isPaused(){
        if (playbackService != null) {
            try {
                return playbackService.isPlaying();
            } catch (RemoteException err) {
            }
        }
        return false;
    }
    /**
     * Reads the flag without taking SYNC_LOCK.
     */
    public static boolean isAutoPlayPending(){
        return autoPlayPending;
    }

    /**
     * All four checks must hold: RestrictManager denies every feature, isPrepared is true, the
     * current id differs from the given one, and the current track is not a Course.
     */
    public static boolean canPlayOther(long id){
        return !RestrictManager.getInstance().canUseAnyFeature() && isPrepared() && getCurrentId() != id && isCurrentNotCourse();
    }

    /**
     * Playing a voice, that is anything but music or white noise.
     */
    public static boolean isVoicePlaying() {
        VoiceContent content = getCurrentContent();
        return isPlaying() && content != null && !content.isMusicOrNoise();
    }

    public static boolean isMusicPlaying() {
        VoiceContent content = getCurrentContent();
        return isPlaying() && content != null && content.isMusicOrNoise();
    }

    /**
     * The ambiance scene is shown full screen, with its own sound.
     */
    public static boolean isScenePlaying() {
        return FullscreenState.getInstance().isFullscreen();
    }

    /**
     * The current scene has a sound of its own that plays along.
     */
    public static boolean isSceneMixable() {
        Ambiance ambiance = AmbianceSettingsStore.getInstance().getAmbianceLiveData().getValue();
        return ambiance != null && ambiance.getAudio() != null;
    }

    public static boolean isServiceConnected(){
        return playbackService != null;
    }

    public static boolean isActive(){
        return active;
    }

    /**
     * Returns the service's isShuffling() answer; isVoicePlaying, isMusicPlaying and the toggle
     * methods build on this value.
     */
    public static boolean isPlaying(){
        if (playbackService != null) {
            try {
                return playbackService.isShuffling();
            } catch (RemoteException err) {
            }
        }
        return false;
    }



    public static final StringBuilder formatBuilder = new StringBuilder();
    public static final Object[] formatArgs = new Object[5];

    static {
        new Formatter(formatBuilder, Locale.getDefault());
    }

    /**
     * Treats duration as seconds and keeps at most two units. Example: 3725 gives hours 1, mins 2,
     * secs 5, so the hours and minutes strings are joined and the seconds dropped; 45 gives only
     * the seconds string; 3600 gives only the hours string.
     */
    public static String formatDuration(final Context context, long duration) {
        final long hours = duration / 3600;
        duration -= hours * 3600;
        final long mins = duration / 60;
        final long secs = duration - mins * 60;

        final String durationhoursformat = formatQuantity(context, R.plurals.hours, (int) hours);
        final String durationminsformat = formatQuantity(context, R.plurals.minutes, (int) mins);
        final String durationsecsformat = formatQuantity(context, R.plurals.seconds, (int) secs);


        // Seconds appear only when both hours and minutes are zero.
        if (hours == 0 && mins == 0) {
            return durationsecsformat;
        } else if (hours == 0) {
            return durationminsformat;
        } else if (mins == 0) {
            return durationhoursformat;
        } else {
            return String.format(context.getResources().getString(R.string.durationhoursminsformat), durationhoursformat, durationminsformat);
        }
    }

    public static String formatQuantity(final Context context, int resId, int quantity) {
        Resources r = context.getResources();
        return r.getQuantityString(resId, quantity, quantity);
    }

    /**
     * Passes hours, mins and secs to both formats; the short format is chosen when hours is 0 and
     * decides itself which arguments it shows.
     */
    public static String formatDurationFull(final Context context, long duration) {
        final long hours = duration / 3600;
        duration -= hours * 3600;
        final long mins = duration / 60;
        final long secs = duration - mins * 60;
        final String durationformat = context.getResources().getString(
                hours == 0 ? R.string.durationformatshort : R.string.durationformatlong);
        return String.format(durationformat, hours, mins, secs);
    }

    /**
     * Same split as formatDurationFull, but picks the compact short format when hours is 0 and the
     * same long format otherwise.
     */
    public static String formatDurationCompact(final Context context, long duration) {
        final long hours = duration / 3600;
        duration -= hours * 3600;
        final long mins = duration / 60;
        final long secs = duration - mins * 60;
        final String durationformat = context.getResources().getString(
                hours == 0 ? R.string.durationformatcompactshort : R.string.durationformatlong);
        return String.format(durationformat, hours, mins, secs);
    }


    /**
     * No-op when unbound; a RemoteException is dropped.
     */
    public static void playNext() {
        try {
            if (playbackService != null) {
                playbackService.next();
            }
        } catch (RemoteException err) {
        }
    }

    /**
     * Calls play() only when isShuffling() is true; any Exception from the service is dropped.
     */
    public static void pauseIfPlaying(){
        try {
            if (playbackService != null) {
                if(playbackService.isShuffling()){
                    playbackService.play();
                }
            }
        } catch (Exception err) {
        }
    }

    /**
     * Plays only the first item of voiceList, through playAlbumContent with the album's id;
     * returns false when the album or list is null or empty or that first item is blocked, and
     * true once playback is handed off.
     */
    public static boolean playAlbum(AlbumContent albumContent, String fromType) {
        if(albumContent != null && albumContent.voiceList!=null && !albumContent.voiceList.isEmpty() && !albumContent.voiceList.get(0).blockPlay()){
            playAlbumContent(albumContent.voiceList.get(0), albumContent.id, fromType);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Stores position in the static playIndex and does all service work on the pool; nothing
     * happens when items is null or empty or no service is bound at run time.
     */
    public static void playContents(Context context, final VoiceContent[] items, int position, final long position1, final IdType idype, final boolean play, final boolean next) {
        playIndex = position;
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                IMusicService service = playbackService;
                if(items != null && items.length != 0){
                    if (service != null) {
                        try {
                            // When play is true this is the same moveToIndex(0)/skipToIndex(1)
                            // pair cyclePlayMode sends in its state-1 branch; otherwise both are
                            // set to 0.
                            if(play){
                                service.moveToIndex(0);
                                service.skipToIndex(1);
                            }else {
                                service.moveToIndex(0);
                                service.skipToIndex(0);
                            }
                            // A negative start index becomes 0. Example: position -3 with play
                            // false enqueues at index 0.
                            if(playIndex < 0){
                                playIndex = 0;
                            }
                            // With play true the index sent is -1 instead of playIndex;
                            // idype.value carries the source type.
                            service.enqueue(items, play ? -1:playIndex,position1, idype.value);
                        } catch (final RemoteException ignored) {
                        }catch (final IllegalStateException wontHappen){

                        }catch (final IllegalArgumentException e){

                        }
                    }
                }
            }
        });
    }

    /**
     * Calls play() when isShuffling() is true, otherwise previous(); any Exception is dropped.
     */
    public static void togglePlayPause() {
        try {
            if (playbackService != null) {
                if(playbackService.isShuffling()){
                    playbackService.play();
                }else {
                    playbackService.previous();
                }
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Like playAlbum, but starts the first of medias with the content's id and IdType.QuickEasy.
     */
    public static boolean playQuickEasy(QuickEasyContent quickEasyContent, String fromType) {
        if(quickEasyContent != null && quickEasyContent.medias!=null && !quickEasyContent.medias.isEmpty() && !quickEasyContent.medias.get(0).blockPlay()){
            playContent(quickEasyContent.medias.get(0), quickEasyContent.id, IdType.QuickEasy, fromType);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Starts from the beginning (position -1) and asks for the delayed previous() call (next
     * true).
     */
    public static boolean playContent(VoiceContent voiceContent, Long albumId, IdType idype, String fromType) {
        return playContentInBackground(voiceContent, albumId, idype, fromType, true, -1L);
    }

    /**
     * Returns false only when the requested item is already current from the same album id and
     * type and isPrepared is true; otherwise it queues work on the pool and returns true before
     * playback is known to succeed.
     */
    public static boolean playContentInBackground(VoiceContent voiceContent, Long albumId, IdType idype, String fromType, boolean next, long position) {
        // A blocked item is only logged; the method continues with it.
        if (voiceContent.blockPlay()) {
            Logger.i("locked content: " + voiceContent.id);
        }
        // getCurrentAlbumId reports a negative parentId as null, so a null albumId compares equal
        // to such a track.
        boolean sameSource = Objects.equals(getCurrentAlbumId(), albumId) && Objects.equals(getCurrentIdType(),idype);
        // getCurrentId returns -1 when unbound, and isPrepared is then false, so this check never
        // stops an unbound call.
        if (getCurrentId() == voiceContent.id && sameSource && isPrepared()) {
            Logger.i("the same voice content: " + voiceContent.id);
            Logger.i("the same source content: " + albumId);
            Logger.i("the same source type: " + idype);
            return false;
        }
        ThreadPoolManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Marks whether a cached copy exists before the service receives the content.
                voiceContent.downloaded = DownloadManager2.getInstance().isVoiceCached(voiceContent.id);
                startPlayback(voiceContent, albumId, idype, fromType, next, position);
            }
        });
        return true;
    }

    public static boolean playAlbumContent(VoiceContent voiceContent, Long albumId, String fromType) {
        IdType idype = albumId != null ? IdType.Album : IdType.NA;
        return playContent(voiceContent, albumId, idype, fromType);
    }

    public static void enqueueContent(Context context, VoiceContent voiceContent){
        addToQueue(context, voiceContent, -1L, IdType.NA);
    }

    /**
     * Does nothing unless the content has a non-empty voice URL and a service is bound; seeking
     * and the follow-up call happen only if service.playContent reports success.
     */
    public static void startPlayback(VoiceContent voiceContent, Long albumId, IdType idype, String fromType, boolean next, long position) {
        IMusicService service = playbackService;
        if(voiceContent != null && !TextUtils.isEmpty(voiceContent.getVoiceUrl()) && service != null){
            // The service receives -1 rather than null when there is no album.
            if(albumId == null){
                albumId = -1L;
            }
            try {
                // Stops the current item before handing over the new one.
                service.stop();
                boolean played = service.playContent(voiceContent, albumId, idype, fromType);

                // A negative position, such as the -1 from playContent, skips seeking.
                if(position >= 0 && played){
                    service.seekTo(position);
                }
                // Sends previous(), the same call togglePlayPause makes when isShuffling() is
                // false, as a separate pool task under SYNC_LOCK, so isAutoPlayPending reports
                // true only for that window.
                if(next && played){
                    ThreadPoolManager.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (SYNC_LOCK) {
                                autoPlayPending = true;
                                try {
                                    // Re-reads playbackService because it may have been cleared
                                    // since the outer task started.
                                    IMusicService current = playbackService;
                                    if (current != null) {
                                        current.previous();
                                    }
                                } catch (final RemoteException e) {
                                    e.printStackTrace();
                                }finally {
                                    autoPlayPending = false;
                                }
                            }
                        }
                    });
                }
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Order matters: forecast items show a release hint even without a service; then an unbound
     * service ends silently; then membership checks may open VipCenterActivity instead of queuing.
     */
    public static void addToQueue(Context context, VoiceContent voiceContent, long targetId, IdType targetType) {

        if (voiceContent.isForecast()) {
            ToastUtils.makeToastWithText(context, UpcomingContent.getInstance().getReleaseHint(voiceContent.id), 0).show();
            return;
        }

        if (playbackService == null) {
            return;
        }

        try {
            // Non-VIP users are sent to VipCenterActivity with "queue"; paying is not checked for
            // them.
            if(!UserSession.getInstance().isVip()){
                VipCenterActivity.startFrom(context, true, "queue");
                return;
            } else if(UserSession.getInstance().isVipNotPay() && RestrictManager.getInstance().isQueueSpendOut()) {
                VipCenterActivity.startFrom(context, true, "queue_limit");
                return;
            }
            // The use is recorded before insertion, so it counts even when the service reports the
            // item as already present.
            RestrictManager.getInstance().recordQueue();
            // When isPrepared is false the service's queue is refreshed first through reloadQueue.
            if(!isPrepared()){
                reloadQueue();
            }
            // Inserts a single-item array; the toast text is chosen by the boolean result.
            boolean successful = playbackService.insertContents(new VoiceContent[]{voiceContent}, 3, targetId, targetType.value);
            ToastUtils.makeToastWithText(context, successful ? "已添加到播放队列" : "单曲已存在", 0).show();
        } catch (RemoteException ignored) {
        }
    }

    /**
     * Returns the service's getTimestamp(), or 0 when unbound or on RemoteException or
     * IllegalStateException.
     */
    public static long getPlaybackPosition() {
        if (playbackService != null) {
            try {
                return playbackService.getTimestamp();
            } catch (final RemoteException | IllegalStateException ignored) {
            }
        }
        return 0;
    }

    /**
     * Goes through startService with an action string rather than the proxy, so it does not depend
     * on playbackService being set.
     */
    public static void sendNext(Context context){
        Intent intent = new Intent(context, MusicPlaybackService.class);
        intent.setAction("cn.seltador.ease.next");
        context.startService(intent);
    }

    /**
     * force selects a separate action string; both are delivered by startService.
     */
    public static void sendPrevious(Context context, boolean force){
        Intent intent = new Intent(context, MusicPlaybackService.class);
        if(force){
            intent.setAction("cn.seltador.ease.previous.force");
        }else {
            intent.setAction("cn.seltador.ease.previous");
        }
        context.startService(intent);
    }

    public static void sendStop(Context context){
        Intent intent = new Intent(context, MusicPlaybackService.class);
        intent.setAction("cn.seltador.ease.stop");
        context.startService(intent);
    }

    /**
     * Returns the service's getAudioSessionId() as a long, or 0 when unbound or on error.
     */
    public static long getBufferPosition() {
        if (playbackService != null) {
            try {
                return playbackService.getAudioSessionId();
            } catch (final RemoteException | IllegalStateException ignored) {
            }
        }
        return 0;
    }

    /**
     * Returns null when binding fails; otherwise a token that must be passed to unbindFromService
     * to release the connection.
     */
    public static ServiceToken bindToService(Context context, ServiceConnection callback) {
        // An embedded Activity binds through its parent, matching the normalization in isBound.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            Activity parent = activity.getParent();
            if (parent != null) {
                context = parent;
            }
        }
        ContextWrapper cw = new ContextWrapper(context);
        Intent intent = new Intent(cw, MusicPlaybackService.class);
        // bindService below passes flags 0, without BIND_AUTO_CREATE, so the service must already
        // be started for the connection to complete.
        cw.startService(intent);
        WeakServiceConnection binder = new WeakServiceConnection(callback, cw.getApplicationContext());
        // Binds on the application context; unbindFromService unbinds on the same context, which
        // Android requires.
        boolean bindSuccessful = cw.getApplicationContext().bindService(new Intent().setClass(cw, MusicPlaybackService.class), binder, 0);
        // Only successful bindings are registered, so a failed attempt leaves boundConnections
        // unchanged.
        if (bindSuccessful) {
            boundConnections.put(cw, binder);
            return new ServiceToken(cw);
        }
        return null;
    }

    public static long getSeekPosition() {
        if (playbackService != null) {
            try {
                return playbackService.getPosition();
            } catch (final RemoteException | IllegalStateException ignored) {
            }
        }
        return 0;
    }

    /**
     * Requires a bound service: playbackService is not checked, and addToQueue checks it before
     * calling.
     */
    public static void reloadQueue() {
        try {
            playbackService.findNeighbour(0, Integer.MAX_VALUE);
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * Returns the service's hasEntry(id, index) answer, false when unbound or on RemoteException.
     */
    public static boolean removeFromQueue(long id, int index) {
        try {
            if (playbackService != null) {
                return playbackService.hasEntry(id, index);
            }
        } catch (final RemoteException ignored) {
        }
        return false;
    }

    /**
     * Steps through three states read from getPlayerState and getPlaybackStatus (the values
     * getRepeatMode and getShuffleMode report), showing a toast for each. Example: both 0 sends
     * moveToIndex(1), skipToIndex(0); state 1 sends moveToIndex(0), skipToIndex(1); status 1 sends
     * 0 and 0. Any other combination changes nothing.
     */
    public static void cyclePlayMode(Context context) {
        try {
            if (playbackService != null) {
                if (playbackService.getPlayerState() == 0 && playbackService.getPlaybackStatus() == 0) {
                    playbackService.moveToIndex(1);
                    playbackService.skipToIndex(0);
                    ToastUtils.makeToastWithText(context, "已切换到单曲循环",0).show();
                } else if (playbackService.getPlayerState() == 1) {
                    playbackService.moveToIndex(0);
                    playbackService.skipToIndex(1);
                    ToastUtils.makeToastWithText(context, "已切换到随机播放",0).show();
                } else if (playbackService.getPlaybackStatus() == 1) {
                    playbackService.moveToIndex(0);
                    playbackService.skipToIndex(0);
                    ToastUtils.makeToastWithText(context, "已切换到顺序播放",0).show();
                }
            }

        } catch (final Exception err){
        }
    }

    /**
     * Forgets the proxy and all registrations without calling unbindService.
     */
    public static void resetService(){
        Logger.d("reset service utils");
        playbackService = null;
        boundConnections.clear();
    }

    /**
     * A null token or one already removed only logs; the proxy is dropped only when no registered
     * connection remains.
     */
    public static void unbindFromService(ServiceToken token) {
        Logger.d("unbindFromService");
        if (token == null) {
            Logger.d("unbindFromService token null");
            return;
        }
        ContextWrapper cw = token.wrapper;
        // Removing first means a second call with the same token returns early.
        WeakServiceConnection binder = boundConnections.remove(cw);
        if (binder == null) {
            Logger.d("unbindFromService binder null");
            return;
        }
        cw.getApplicationContext().unbindService(binder);

        if (boundConnections.isEmpty()) {
            playbackService = null;
            Logger.d("unbindFromService clear service");
        }
        Logger.d("unbindFromService end");
    }

    /**
     * Returns the service's getQueueSize(), or 0 when unbound or on error.
     */
    public static long getDuration() {
        if (playbackService != null) {
            try {
                return playbackService.getQueueSize();
            } catch (final RemoteException | IllegalStateException ignored) {
            }
        }
        return 0;
    }

    public static void seekTo(long j) {
        if (playbackService != null) {
            try {
                playbackService.seekTo(j);
            } catch (final RemoteException ignored) {
            }
        }
    }

    /**
     * Returns the service's getArtist(), or null when unbound or on RemoteException.
     */
    public static String getCurrentTitle() {
        if (playbackService != null) {
            try {
                return playbackService.getArtist();
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    /**
     * Forwards the value to the service's setPosition(); does nothing when unbound.
     */
    public static void setSleepTimer(long millisUntilFinished) {
        if (playbackService != null) {
            try {
                playbackService.setPosition(millisUntilFinished);
            } catch (final RemoteException | IllegalStateException ignored) {
            }
        }
    }

    /**
     * Returns the service's getRemainingTime(), or -1 when unbound or on RemoteException.
     */
    public static long getPlayingId() {
        if (playbackService != null) {
            try {
                return playbackService.getRemainingTime();
            } catch (final RemoteException ignored) {
            }
        }
        return -1;
    }



    public static void setActive(boolean isActiv) {
        active = isActiv;
    }

    /**
     * Returns the service's getBufferedDuration(); a null or negative value becomes null, as does
     * being unbound.
     */
    public static Long getSleepTimerValue() {
        if (playbackService != null) {
            try {
                Long buffered = playbackService.getBufferedDuration();
                return buffered != null && buffered >= 0? buffered:null;
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    /**
     * Forwards level to the service's removeTrackAt().
     */
    public static void setSpeedLevel(int level) {
        if (playbackService != null) {
            try {
                playbackService.removeTrackAt(level);
            } catch (final RemoteException ignored) {
            }
        }
    }


    /**
     * Returns the service's getSeekTarget(), or -1 when unbound; playContentInBackground and
     * canPlayOther compare ids against this value.
     */
    public static long getCurrentId() {
        if (playbackService != null) {
            try {
                return playbackService.getSeekTarget();
            } catch (final RemoteException ignored) {
            }
        }
        return -1;
    }

    public static void setLooping(boolean looping) {
        try {
            if (playbackService != null) {
                playbackService.setRepeat(looping);
            }
        } catch (final RemoteException ignored) {
        }
    }

    /**
     * A null or negative getStartTime() result, or no service, gives null.
     */
    public static Long getStartPosition() {
        if (playbackService != null) {
            try {
                Long playerState = playbackService.getStartTime();
                return playerState != null && playerState >= 0 ? playerState:null;
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    public static void setShuffle(boolean shuffle) {
        try {
            if (playbackService != null) {
                playbackService.setShuffle(shuffle);
            }
        } catch (final RemoteException ignored) {
        }
    }


    /**
     * A null or negative getLastUpdateTime() result, or no service, gives null.
     */
    public static Long getEndPosition() {
        if (playbackService != null) {
            try {
                Long playbackStatus = playbackService.getLastUpdateTime();
                return playbackStatus != null && playbackStatus >= 0 ? playbackStatus:null;
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    /**
     * play() is sent only when isShuffling() is true; stop() is always sent afterwards.
     */
    public static void pauseAndStop() {
        try {
            if (playbackService != null) {
                if (playbackService.isShuffling()) {
                    playbackService.play();
                }
                playbackService.stop();
            }
        } catch (final Exception ignored) {
        }
    }

    /**
     * Fetches the current track on its own remote call; a parentId below 0 is reported as null.
     */
    public static Long getCurrentAlbumId() {
        if (playbackService != null) {
            try {
                MusicPlaybackTrack track =  playbackService.getCurrentTrack();
                return track != null && track.parentId >= 0 ? track.parentId:null;
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    /**
     * Separate remote call from getCurrentAlbumId, so the two can describe different tracks if the
     * track changes in between.
     */
    public static IdType getCurrentIdType() {
        if (playbackService != null) {
            try {
                MusicPlaybackTrack track =  playbackService.getCurrentTrack();
                return track != null ? track.idType:null;
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    public static MusicPlaybackTrack getCurrentTrack() {
        if (playbackService != null) {
            try {
                return playbackService.getCurrentTrack();
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    public static VoiceContent getCurrentContent() {
        if (playbackService != null) {
            try {
                return playbackService.getCurrentContent();
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    public static long getProgress() {
        if (playbackService != null) {
            try {
                return playbackService.getBufferedPosition();
            } catch (final RemoteException ignored) {
            }
        }
        return -1;
    }

    /**
     * Returns the service's queue, or the shared EMPTY_QUEUE when unbound or on RemoteException.
     */
    public static VoiceContent[] getQueue() {
        try {
            if (playbackService != null) {
                return playbackService.getQueue();
            }
        } catch (final RemoteException ignored) {
        }
        return EMPTY_QUEUE;
    }

    public static int getQueuePosition() {
        if (playbackService != null) {
            try {
                return playbackService.getQueuePosition();
            } catch (final RemoteException ignored) {
            }
        }
        return 0;
    }

    /**
     * Returns the service's getCurrentIndex(), or 0 when unbound or on error.
     */
    public static int getQueueCount() {
        try {
            if (playbackService != null) {
                return playbackService.getCurrentIndex();
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }

    public static int getQueueIndex() {
        try {
            if (playbackService != null) {
                return playbackService.getQueueIndex();
            }
        } catch (final RemoteException ignored) {
        }
        return 0;
    }

    /**
     * Returns getPlayerState(), the first value cyclePlayMode reads; 0 when unbound.
     */
    public static int getRepeatMode() {
        if (playbackService != null) {
            try {
                return playbackService.getPlayerState();
            } catch (final RemoteException ignored) {
            }
        }
        return 0;
    }

    /**
     * Returns getPlaybackStatus(), the second value cyclePlayMode reads; 0 when unbound.
     */
    public static int getShuffleMode() {
        if (playbackService != null) {
            try {
                return playbackService.getPlaybackStatus();
            } catch (final RemoteException ignored) {
            }
        }
        return 0;
    }

    /**
     * Returns the service's getPath(), or null when unbound or on RemoteException.
     */
    public static String getCurrentSubtitle() {
        if (playbackService != null) {
            try {
                return playbackService.getPath();
            } catch (final RemoteException ignored) {
            }
        }
        return null;
    }

    /**
     * Written by playContents on the caller's thread and read, clamped and sent to enqueue on a
     * pool thread.
     */
    public static int playIndex;

}
