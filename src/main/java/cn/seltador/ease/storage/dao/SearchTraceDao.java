/*
 * Declares batch insert and update, clear-all, an observable list and a lookup by word for search
 * traces.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface SearchTraceDao {

    void insertAll(SearchTrace... records);

    void updateAll(SearchTrace... records);

    void deleteAll();

    LiveData<List<SearchTrace>> findLogs();

    SearchTrace findLog(String word);
}
