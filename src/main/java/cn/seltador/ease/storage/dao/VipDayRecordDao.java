/*
 * Declares storage of VipDayRecord rows: batch insert, single delete and update, and lookup by id.
 */
package cn.seltador.ease.storage.dao;

public interface VipDayRecordDao {
    void insertAll(VipDayRecord... vipDayRecords);

    void delete(VipDayRecord vipDayRecords);

    void update(VipDayRecord vipDayRecords);

    VipDayRecord findById(long id);
}
