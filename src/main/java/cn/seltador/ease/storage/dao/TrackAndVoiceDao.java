/*
 * Declares one read returning each queued track paired with its voice as TrackAndVoice entries.
 */
package cn.seltador.ease.storage.dao;

import java.util.List;

public interface TrackAndVoiceDao {
    List<TrackAndVoice> getTrackAndVoices();
}
