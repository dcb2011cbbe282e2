/*
 * Declares bulk insert of Plant rows and a LiveData query for one plant.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

public interface PlantDao {
    void insertAll(Plant... plants);

    LiveData<Plant> findLatest();
}
