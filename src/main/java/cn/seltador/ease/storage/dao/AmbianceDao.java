/*
 * Reads and writes Ambiance rows, lists all of them, and finds one by id either at once or as
 * observable LiveData.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import cn.seltador.ease.domain.model.Ambiance;
import java.util.List;

public interface AmbianceDao {
    void insertAll(Ambiance... ambiances);

    void delete(Ambiance ambiance);

    void update(Ambiance ambiance);

    List<Ambiance> getAll();

    Ambiance findById(long id);

    LiveData<Ambiance> queryById(long id);
}
