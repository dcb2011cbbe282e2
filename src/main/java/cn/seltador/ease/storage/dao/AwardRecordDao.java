/*
 * Declares bulk insert, delete and update of AwardRecord rows, a lookup by code string, and one
 * LiveData query.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

public interface AwardRecordDao {
    void insertAll(AwardRecord... records);

    void delete(AwardRecord record);

    void update(AwardRecord record);

    void deleteUserRecord();

    AwardRecord findByCode(String code);

    LiveData<AwardRecord> findUnClaimed();
}
