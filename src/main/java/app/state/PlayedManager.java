/*
 * Records which voices the current user has played per album, and exposes played counts.
 * markPlayed inserts a row for the voice, album and current uid, or refreshes that row's
 * updateDate. The constructor copies the DAO's album-wide total into totalSize. The per-album
 * queries read the uid from UserSession at call time.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Played;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.Date;
import java.util.List;
import java.util.Objects;

/**
 * 已听数量
 */
public class PlayedManager {

    public static PlayedManager getInstance() {
        if (instance == null) {
            instance = new PlayedManager();
        }
        return instance;
    }

    public static volatile PlayedManager instance;

    public MutableLiveData<Long> totalSize;

    public PlayedManager() {
        totalSize = new MutableLiveData<>();
        AppDatabase.getInstance().playedDao().getTotalSizeInAlbum().observeForever(new Observer<Long>() {
            @Override
            public void onChanged(Long aLong) {
                // Objects.equals also handles nulls: null to null is skipped, and null to 5 sets
                // 5. Equal counts therefore never notify observers again.
                if (!Objects.equals(totalSize.getValue(), aLong)) {
                    totalSize.setValue(aLong);
                }
            }
        });
    }

    public void markPlayed(long voiceId, long albumId) {
        long uid = UserSession.getInstance().getUid();
        // Repeated calls keep a single row per voice, album and uid; only its updateDate moves.
        Played played = AppDatabase.getInstance().playedDao().findByVoiceId(voiceId, albumId, uid);
        if (played == null) {
            AppDatabase.getInstance().playedDao().insertAll(new Played(voiceId, albumId, uid));
        } else {
            played.updateDate = new Date();
            AppDatabase.getInstance().playedDao().updateAll(played);
        }
    }

    /**
     * Both lookups use the uid from UserSession at call time.
     */
    public LiveData<List<Long>> getPlayedVoiceIds(long albumId) {
        long uid = UserSession.getInstance().getUid();
        return AppDatabase.getInstance().playedDao().findVoiceIdByAlbumId(albumId, uid);
    }

    public Long getPlayedCount(long albumId) {
        long uid = UserSession.getInstance().getUid();
        return AppDatabase.getInstance().playedDao().getSizeByAlbumId(albumId, uid);
    }

    public LiveData<Long> getTotalSize() {
        return totalSize;
    }
}
