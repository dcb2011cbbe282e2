/*
 * Declares two LiveData queries for DownloadAndAmbiance: one by ambiance and user id, one listing
 * a user's.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import java.util.List;

public interface DownloadAndAmbianceDao {
    LiveData<DownloadAndAmbiance> getDownloadAndAmbiance(long ambianceId, long userId);

    LiveData<List<DownloadAndAmbiance>> getDownloadAndAmbiances(long userId);
}
