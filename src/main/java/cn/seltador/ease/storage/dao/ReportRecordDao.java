/*
 * Declares storage of ReportRecord rows: batch insert, single delete and update, and lookup by id.
 */
package cn.seltador.ease.storage.dao;

public interface ReportRecordDao {
    void insertAll(ReportRecord... record);

    void delete(ReportRecord record);

    void update(ReportRecord record);

    ReportRecord findById(long id);
}
