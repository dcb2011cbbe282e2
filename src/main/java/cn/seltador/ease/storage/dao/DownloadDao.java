/*
 * Declares writes of Download rows (bulk insert, delete, update, deletion by id or ambiance id),
 * plus reads by user, voice or ambiance id and a LiveData size.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import java.util.List;

public interface DownloadDao {
    void insertAll(Download... downloads);

    void delete(Download download);

    void update(Download download);

    void deleteById(int id);

    void deleteByAmbianceId(int ambianceId);

    List<Download> getAll(long userId);

    LiveData<Long> getSize();

    Download findByVoiceId(long voiceId, long userId);

    Download findByAmbianceId(long ambianceId, long userId);
}
