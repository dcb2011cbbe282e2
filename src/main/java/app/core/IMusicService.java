package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.IdType;
import cn.seltador.ease.service.MusicPlaybackTrack;

/**
 * Binder interface of cn.seltador.ease.MusicPlaybackService, the voice player. Its only client is
 * app.util.MusicServiceUtils2, and the method names are the ones that client calls; what each one
 * does is what its MusicServiceUtils2 wrapper stands for (noted per method). The service runs in
 * the app's own process, so the stub hands out the local object and has no cross-process proxy.
 */
public interface IMusicService extends IInterface {

    /** A track is loaded in the player (MusicServiceUtils2.isPrepared). */
    boolean isPaused() throws RemoteException;

    /** Repeat mode is "single" (isLooping). */
    boolean isRepeating() throws RemoteException;

    /** Playback was asked to start and is still buffering (isPaused). */
    boolean isPlaying() throws RemoteException;

    /** Playback is running or about to run (isPlaying). */
    boolean isShuffling() throws RemoteException;

    /** Skips to the next track of the queue. */
    void next() throws RemoteException;

    /** Pauses playback (pauseIfPlaying, togglePlayPause). */
    void play() throws RemoteException;

    /** Starts or resumes playback of the current track (togglePlayPause, startPlayback). */
    void previous() throws RemoteException;

    /** Stops playback; the queue stays. */
    void stop() throws RemoteException;

    /** Sets the repeat mode: 0 off, 1 single (cyclePlayMode, playContents). */
    void moveToIndex(int repeatMode) throws RemoteException;

    /** Sets the shuffle mode: 0 off, 1 on. */
    void skipToIndex(int shuffleMode) throws RemoteException;

    /** Replaces the queue and plays it from index (-1 picks one at random) (playContents). */
    void enqueue(VoiceContent[] items, int index, long parentId, int idType) throws RemoteException;

    /** Adds items to the queue; action 3 appends at the end. False when nothing was new. */
    boolean insertContents(VoiceContent[] items, int action, long parentId, int idType) throws RemoteException;

    /** Position in ms within the played window (getPlaybackPosition). */
    long getTimestamp() throws RemoteException;

    /** Duration in ms of the whole track (getBufferPosition). */
    long getAudioSessionId() throws RemoteException;

    /** Position in ms within the whole track (getSeekPosition). */
    long getPosition() throws RemoteException;

    /** Duration in ms of the played window; a trial plays only part of the track (getDuration). */
    long getQueueSize() throws RemoteException;

    /** Removes the queue entries from first to last, both included (reloadQueue). */
    int findNeighbour(int first, int last) throws RemoteException;

    /** Removes the entry at index when it holds voice id (removeFromQueue). */
    boolean hasEntry(long id, int index) throws RemoteException;

    /** Seeks to position ms of the played window. */
    void seekTo(long position) throws RemoteException;

    /** Seeks by delta ms from the current position (setSleepTimer: the +-15 s buttons). */
    void setPosition(long delta) throws RemoteException;

    /** Artist of the current track (getCurrentTitle). */
    String getArtist() throws RemoteException;

    /** Title of the current track (getCurrentSubtitle). */
    String getPath() throws RemoteException;

    /** Id of the play trace being recorded for the current track (getPlayingId). */
    long getRemainingTime() throws RemoteException;

    /** Album id of the current track, -1 when it was not started from an album (getSleepTimerValue). */
    long getBufferedDuration() throws RemoteException;

    /** Playlist id of the current track, -1 when not from a playlist (getStartPosition). */
    long getStartTime() throws RemoteException;

    /** Quick-easy id of the current track, -1 when not from one (getEndPosition). */
    long getLastUpdateTime() throws RemoteException;

    /** Plays the queue entry at index (setSpeedLevel, tapped in the queue sheet). */
    void removeTrackAt(int index) throws RemoteException;

    /** Voice id of the current track, -1 when none (getCurrentId). */
    long getSeekTarget() throws RemoteException;

    void setRepeat(boolean repeat) throws RemoteException;

    void setShuffle(boolean shuffle) throws RemoteException;

    MusicPlaybackTrack getCurrentTrack() throws RemoteException;

    VoiceContent getCurrentContent() throws RemoteException;

    /** Buffered position in ms, -1 when nothing is loaded (getProgress). */
    long getBufferedPosition() throws RemoteException;

    VoiceContent[] getQueue() throws RemoteException;

    /** Number of tracks played in the shuffle history. */
    int getQueuePosition() throws RemoteException;

    /** Index of the current track in the queue (getQueueCount). */
    int getCurrentIndex() throws RemoteException;

    /** Number of tracks in the queue. */
    int getQueueIndex() throws RemoteException;

    /** Repeat mode (getRepeatMode). */
    int getPlayerState() throws RemoteException;

    /** Shuffle mode (getShuffleMode). */
    int getPlaybackStatus() throws RemoteException;

    /** Loads content as the current track without starting it. False when it has nothing to play. */
    boolean playContent(VoiceContent content, Long albumId, IdType idType, String fromType) throws RemoteException;

    /**
     * Service side. asInterface returns the service's own stub, which works because client and
     * service share the process.
     */
    abstract class MusicServiceStub extends Binder implements IMusicService {
        public static final String DESCRIPTOR = "cn.seltador.ease.IMusicService";

        public MusicServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IMusicService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof IMusicService ? (IMusicService) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
