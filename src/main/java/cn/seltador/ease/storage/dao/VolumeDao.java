/*
 * Declares access to stored Volume rows: an observable list of all of them, lookups by name or
 * name and router, and writes.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface VolumeDao {

    LiveData<List<Volume>> getAll();

    Volume findByName(final String name);

    Volume findByNameAndRouter(final String name, final String routerName);

    void insertAll(Volume... volumes);

    void insertOrUpdateAll(Volume... volumes);

    void update(Volume volume);
}
