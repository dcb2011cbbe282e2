/*
 * Declares the storage of saved queue positions: add records, wipe them all, and read them back as
 * a list.
 */
package cn.seltador.ease.storage.dao;

import java.util.List;

public interface PlaybackHistoryDao {
    void insertAll(PlaybackHistory... record);

    void deleteAll();

    List<PlaybackHistory> getAll();
}
