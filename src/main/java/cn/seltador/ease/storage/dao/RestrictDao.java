/*
 * Declares storage of Restrict rows: batch insert and a live view of the latest row.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

public interface RestrictDao {
    void insertAll(Restrict... restricts);

    LiveData<Restrict> findLatest();
}
