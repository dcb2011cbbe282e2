/*
 * Declares bulk insert and update and a delete of Flow rows, plus single-row queries, some as
 * LiveData and some returning directly.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

public interface FlowDao {
    void insertAll(Flow... flows);

    void updateAll(Flow... flows);

    void deleteUnShowed();

    LiveData<Flow> findCurrentOne();

    LiveData<Flow> findLastConsumed();

    LiveData<Flow> findUnConsumed();

    Flow blockFindLastConsumed();

    Flow findRecentOne();
}
