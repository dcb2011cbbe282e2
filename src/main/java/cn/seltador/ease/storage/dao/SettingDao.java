/*
 * Declares storage of Setting rows: inserts and updates, live views of the latest row, a user's
 * row and the row count, plus a direct read by user.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

public interface SettingDao {
    void insertAll(Setting... settings);

    LiveData<Setting> findLatest();

    LiveData<Setting> findByUserId(long userId);

    Setting findDataByUserId(long userId);

    void update(Setting setting);

    LiveData<Long> getSize();
}
