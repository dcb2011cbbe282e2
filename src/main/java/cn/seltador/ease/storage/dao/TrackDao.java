/*
 * Declares storage of the playback queue's MusicPlaybackTrack rows: batch insert, clearing all of
 * them, and a live list of the tracks.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import cn.seltador.ease.service.MusicPlaybackTrack;
import java.util.List;

public interface TrackDao {
    void insertAll(MusicPlaybackTrack... tracks);

    void deleteAll();

    LiveData<List<MusicPlaybackTrack>> getTracks();
}
