/*
 * Declares storage of UpgradeRecord rows: batch insert, single delete and update, and lookup by
 * id.
 */
package cn.seltador.ease.storage.dao;

public interface UpgradeRecordDao {
    void insertAll(UpgradeRecord... upgradeRecords);

    void delete(UpgradeRecord upgradeRecord);

    void update(UpgradeRecord upgradeRecord);

    UpgradeRecord findById(long id);
}
