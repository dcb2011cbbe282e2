/*
 * Stores the playback queue (tracks with their voice content) and the playback history positions
 * in the local database, and reads them back. saveQueueAsync runs saveQueue on the io scheduler
 * and discards the outcome. The query methods read synchronously on the caller's thread. Each save
 * replaces the stored tracks or history as a whole instead of merging.
 */
package app.state;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.service.MusicPlaybackTrack;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.PlaybackHistory;
import cn.seltador.ease.storage.dao.TrackAndVoice;

import java.util.stream.Collectors;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class PlaybackQueue {
    public static volatile PlaybackQueue instance;

    public static PlaybackQueue getInstance() {
        if (instance == null) {
            instance = new PlaybackQueue();
        }
        return instance;
    }

    /**
     * Delegates to queryPositionsBefore, so it reads the database on the calling thread.
     */
    public LinkedList<Integer> getPositionsBefore(int before) {
        return queryPositionsBefore(before);
    }

    public ArrayList<MusicPlaybackTrack> getTracks() {
        return queryTracks();
    }

    /**
     * Fire-and-forget: both success and any error are discarded, so a failed write is not reported
     * to the caller.
     */
    public void saveQueueAsync(ArrayList<MusicPlaybackTrack> trackArrayList,
                               LinkedList<Integer> linkedListHistory) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                saveQueueInternal(trackArrayList, linkedListHistory, emitter);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe((o) -> {
                    // do nothing
                }, (o) -> {
                    // do nothing
                });
    }

    private void saveQueueInternal(ArrayList<MusicPlaybackTrack> trackArrayList,
                                   LinkedList<Integer> linkedListHistory,
                                   SingleEmitter<Boolean> emitter) throws Exception {
        saveQueue(trackArrayList, linkedListHistory);
        emitter.onSuccess(true);
    }

    /**
     * Keeps history positions strictly below before, in the order getAll returns them. For before
     * = 3 and stored positions 5, 1, 2, 3 it returns 1, 2.
     */
    public LinkedList<Integer> queryPositionsBefore(int before) {
        AppDatabase db = AppDatabase.getInstance();
        List<PlaybackHistory> all = db.playbackHistoryDao().getAll();
        if (all != null) {
            return all.stream()
                    .filter(playbackHistory -> playbackHistory.position < before)
                    .map(playbackHistory -> playbackHistory.position)
                    .collect(Collectors.toCollection(LinkedList::new));
        }

        return new LinkedList<>();
    }

    public ArrayList<MusicPlaybackTrack> queryTracks() {
        AppDatabase db = AppDatabase.getInstance();
        // Rows failing isValid are dropped. Each kept track gets its voice content attached, so
        // callers receive one object per queue entry.
        List<TrackAndVoice> all = db.trackAndVoiceDao().getTrackAndVoices();
        if (all != null) {
            return all
                    .stream()
                    .filter(TrackAndVoice::isValid) // 过滤掉脏数据
                    .map(trackAndVoice -> {
                        // The track object from the joined row is reused and changed, not copied.
                        MusicPlaybackTrack track = trackAndVoice.track;
                        track.voiceContent = trackAndVoice.voiceContent;
                        return track;
                    })
                    .collect(Collectors.toCollection(ArrayList::new));
        }

        return new ArrayList<>();
    }

    /**
     * A null list leaves its table untouched, while an empty list clears it. Tracks and history
     * are handled independently.
     */
    public void saveQueue(ArrayList<MusicPlaybackTrack> trackArrayList, LinkedList<Integer> linkedListHistory) {
        if (trackArrayList != null) {
            // Deleting first keeps tracks that left the queue from surviving in the table.
            AppDatabase.getInstance().trackDao().deleteAll();
            MusicPlaybackTrack[] tracks = trackArrayList.toArray(new MusicPlaybackTrack[]{});
            AppDatabase.getInstance().trackDao().insertAll(tracks);

            // Only non-null voice content is upserted, and this table is not cleared beforehand.
            VoiceContent[] voices = trackArrayList.stream()
                    .filter(track -> track.voiceContent != null)
                    .map(track -> track.voiceContent)
                    .toArray(VoiceContent[]::new);
            AppDatabase.getInstance().voiceContentDao().insertOrUpdateAll(voices);

        }

        if (linkedListHistory != null) {
            AppDatabase.getInstance().playbackHistoryDao().deleteAll();
            // Each position becomes one PlaybackHistory row, in list order.
            PlaybackHistory[] histories = linkedListHistory.stream()
                    .map(PlaybackHistory::new)
                    .toArray(PlaybackHistory[]::new);
            AppDatabase.getInstance().playbackHistoryDao().insertAll(histories);
        }
    }

}
