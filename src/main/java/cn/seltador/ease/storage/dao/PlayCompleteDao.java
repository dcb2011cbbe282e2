/*
 * Declares the storage operations for PlayComplete rows: batch insert and update, a live total
 * count, and reads of completions since a given date, raw or counted per day.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import java.util.Date;
import java.util.List;

public interface PlayCompleteDao {
    void insertAll(PlayComplete... trace);

    void updateAll(PlayComplete... traces);

    LiveData<Long> getTotalSize();

    List<PlayComplete> findCompletesSince(Date updateDate);

    List<PlayComplete.Complete> findSince(Date updateDate);
}
