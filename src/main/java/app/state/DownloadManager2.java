/*
 * Keeps per-user download records and stored voice content in the app database, keyed by voice id
 * and by the user id read from UserSession at each call. Each mark method follows the same steps:
 * look up the Download row for the voice and user, create one with Download.createByVoiceId if
 * none exists, set its flags, then insert or update it. The mark methods are synchronized on the
 * singleton, so two of them cannot both see no row for the same voice and both insert.
 * isVoiceCached reads both stores, needing a VoiceContent row and a Download row for the voice.
 */
package app.state;

import androidx.lifecycle.LiveData;

import cn.seltador.ease.domain.model.VoiceContent;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Download;
import cn.seltador.ease.storage.dao.DownloadAndVoice;

import com.socks.library.KLog;

import java.util.List;

public class DownloadManager2 {
    public static volatile DownloadManager2 instance;

    /**
     * Lazily creates the single instance; the method is synchronized, so concurrent first calls
     * share one object.
     */
    public static synchronized DownloadManager2 getInstance() {
        if (instance == null) {
            instance = new DownloadManager2();
        }
        return instance;
    }

    /**
     * The argument goes straight to deleteById as the row id, not as a voice id.
     */
    public void deleteDownload(int download) {
        AppDatabase.getInstance().downloadDao().deleteById(download);
    }

    public VoiceContent findVoiceContent(long voiceId) {
        return AppDatabase.getInstance().voiceContentDao().findById(voiceId);
    }

    /**
     * The user id is read once here, so the returned LiveData stays bound to the user signed in at
     * the time of the call.
     */
    public LiveData<List<DownloadAndVoice>> observeDownloads() {
        return AppDatabase.getInstance().downloadAndVoiceDao().getDownloadAndVoices(UserSession.getInstance().getUid());
    }

    /**
     * Upsert by id: a missing row is inserted and an existing one is overwritten. A null argument
     * returns null without touching the database, and otherwise the same object passed in is
     * returned.
     */
    public VoiceContent saveVoiceContent(VoiceContent voiceContent) {
        if (voiceContent == null) {
            return null;
        }
        VoiceContent first = AppDatabase.getInstance().voiceContentDao().findById(voiceContent.id);
        if (first == null) {
            AppDatabase.getInstance().voiceContentDao().insertAll(voiceContent);
        } else {
            AppDatabase.getInstance().voiceContentDao().update(voiceContent);
        }
        return voiceContent;
    }

    public boolean isVoiceCached(long voiceId) {
        VoiceContent content = AppDatabase.getInstance().voiceContentDao().findById(voiceId);
        if (content == null) {
            return false;
        }
        // True only when the content reports isCached() and the current user also has a Download
        // row for this voice.
        return AppDatabase.getInstance().downloadDao().findByVoiceId(voiceId, UserSession.getInstance().getUid()) != null && content.isCached();
    }

    /**
     * Sets voice, bgVoice and fgVoice to true together, for a new row or an existing one.
     */
    public synchronized void markVoiceDownloaded(long voiceId) {
        KLog.d("download mark: " + voiceId);
        long userId = UserSession.getInstance().getUid();
        Download download = AppDatabase.getInstance().downloadDao().findByVoiceId(voiceId, userId);
        if (download == null) {
            download = Download.createByVoiceId(voiceId);
            download.voice = true;
            download.bgVoice = true;
            download.fgVoice = true;
            AppDatabase.getInstance().downloadDao().insertAll(download);
        } else {
            download.voice = true;
            download.fgVoice = true;
            download.bgVoice = true;
            AppDatabase.getInstance().downloadDao().update(download);
        }
    }

    /**
     * Only bgVoice is written; a new row keeps whatever createByVoiceId gives the other flags.
     */
    public synchronized void markBgVoice(long voiceId, boolean bgVoice) {
        KLog.d("download voice mark bg: " + voiceId);
        long userId = UserSession.getInstance().getUid();
        Download download = AppDatabase.getInstance().downloadDao().findByVoiceId(voiceId, userId);
        if (download == null) {
            download = Download.createByVoiceId(voiceId);
            download.bgVoice = bgVoice;
            AppDatabase.getInstance().downloadDao().insertAll(download);
        } else {
            download.bgVoice = bgVoice;
            AppDatabase.getInstance().downloadDao().update(download);
        }
    }

    public synchronized void markFgVoice(long voiceId, boolean fgVoice) {
        KLog.d("download voice mark fg: " + voiceId);
        long userId = UserSession.getInstance().getUid();
        Download download = AppDatabase.getInstance().downloadDao().findByVoiceId(voiceId, userId);
        if (download == null) {
            download = Download.createByVoiceId(voiceId);
            download.fgVoice = fgVoice;
            AppDatabase.getInstance().downloadDao().insertAll(download);
        } else {
            download.fgVoice = fgVoice;
            AppDatabase.getInstance().downloadDao().update(download);
        }
    }

    /**
     * Sets only the voice flag, leaving fgVoice and bgVoice as they were or as createByVoiceId
     * made them.
     */
    public synchronized void markVoice(long voiceId) {
        KLog.d("download mark: " + voiceId);
        long userId = UserSession.getInstance().getUid();
        Download download = AppDatabase.getInstance().downloadDao().findByVoiceId(voiceId, userId);
        if (download == null) {
            download = Download.createByVoiceId(voiceId);
            download.voice = true;
            AppDatabase.getInstance().downloadDao().insertAll(download);
        } else {
            download.voice = true;
            AppDatabase.getInstance().downloadDao().update(download);
        }
    }
}
