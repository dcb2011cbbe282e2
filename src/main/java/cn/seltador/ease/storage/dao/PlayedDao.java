/*
 * Declares reads and writes of Played rows, mostly scoped to one user and often one album: voice
 * lookups, counts, live lists and that user's most recent play.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import java.util.List;

public interface PlayedDao {
    void insertAll(Played... record);

    void updateAll(Played... record);

    List<Played> findByAlbumId(long albumId, long userId);

    LiveData<List<Played>> findLiveByAlbumId(long albumId, long userId);

    LiveData<List<Long>> findVoiceIdByAlbumId(long albumId, long userId);

    /**
     * Both findByVoiceId overloads take a voice and a user; this one also narrows the lookup to
     * one album, and the next one does not.
     */
    Played findByVoiceId(long voiceId, long albumId, long userId);

    Played findByVoiceId(long voiceId, long userId);

    Long getSizeByAlbumId(long albumId, long userId);

    LiveData<Long> getTotalSize();

    LiveData<Long> getTotalSizeInAlbum();

    Played findRecentOne(long userId);
}
