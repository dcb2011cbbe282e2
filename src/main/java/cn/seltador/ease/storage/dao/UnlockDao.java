/*
 * Declares storage of Unlock rows: insert, update and delete, lookup by user and voice, reading
 * all rows or a user's rows up to a date, and a live count.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import java.util.Date;
import java.util.List;

public interface UnlockDao {
    void insertAll(Unlock... items);

    void delete(Unlock item);

    void update(Unlock item);

    Unlock findByVoice(long userId, long voiceId);

    List<Unlock> getAll();

    List<Unlock> getAllByUserId(long userId, Date toDate);

    LiveData<Long> getTotalSize();
}
