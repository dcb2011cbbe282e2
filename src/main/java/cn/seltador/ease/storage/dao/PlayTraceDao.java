/*
 * Declares reads and writes over stored PlayTrace records: lookups by voice, album, trace or user,
 * recent and latest entries, an observable list filtered by the updated flag, and batch insert and
 * update.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface PlayTraceDao {

    LiveData<List<PlayTrace>> findLogs(boolean updated);

    List<Long> recent(int count);

    PlayTrace findByVoiceId(long voiceId, long userId);

    PlayTrace findByVoiceId(long voiceId);

    PlayTrace findByAlbumId(long albumId);


    PlayTrace findLog(long traceId);

    PlayTrace findRecentOne();

    PlayTrace findRecentOne(long userId);

    PlayTrace findRecentVoice(long userId);

    LiveData<PlayTrace> lastOne();


    void insertAll(PlayTrace... users);

    void updateAll(PlayTrace... traces);
}
