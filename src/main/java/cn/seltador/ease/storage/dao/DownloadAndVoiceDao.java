/*
 * Declares one LiveData query returning a user's DownloadAndVoice list.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import java.util.List;

public interface DownloadAndVoiceDao {
    LiveData<List<DownloadAndVoice>> getDownloadAndVoices(long userId);
}
