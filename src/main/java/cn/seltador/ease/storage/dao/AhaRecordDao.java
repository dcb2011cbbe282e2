/*
 * Reads and writes AhaRecord rows and looks them up by date, either at once or as observable
 * LiveData.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import java.time.LocalDate;

public interface AhaRecordDao {
    void insertAll(AhaRecord... users);

    void delete(AhaRecord user);

    void update(AhaRecord record);

    AhaRecord findByDate(LocalDate date);

    LiveData<AhaRecord> findLiveByDate(LocalDate date);
}
