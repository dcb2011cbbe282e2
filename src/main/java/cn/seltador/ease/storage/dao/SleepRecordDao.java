/*
 * Declares storage of SleepRecord rows: insert, update, delete of one record or all user records,
 * and a live view of the latest.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

public interface SleepRecordDao {
    void insertAll(SleepRecord... sleepRecords);

    void delete(SleepRecord record);

    LiveData<SleepRecord> findLatest();

    void deleteUserRecord();

    void update(SleepRecord sleepRecord);
}
