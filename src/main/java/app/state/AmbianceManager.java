/*
 * Persists ambiance entries and per-user download state for them. saveAmbiance inserts or updates
 * an ambiance by id. getAmbiance reads non-negative ids from the database and maps two fixed
 * negative ids to built-in ambiances held by AmbianceViewModel. Each mark method reads or creates
 * the Download row keyed by ambiance id and the current UserSession uid, and changes a single
 * flag. The writing methods and getInstance are synchronized on the class or instance, so a lookup
 * and its following insert or update do not interleave with another synchronized call here.
 */
package app.state;

import cn.seltador.ease.domain.model.Ambiance;
import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Download;

import ambiance.ui.AmbianceViewModel;

import com.socks.library.KLog;

public class AmbianceManager {

    public static synchronized AmbianceManager getInstance() {
        if (instance == null) {
            instance = new AmbianceManager();
        }
        return instance;
    }

    public static volatile AmbianceManager instance;

    public AmbianceManager() {
    }

    /**
     * Null input returns null with no database access. Otherwise the method returns the same
     * object it was given.
     */
    public synchronized Ambiance saveAmbiance(Ambiance ambiance) {
        if (ambiance == null) {
            return null;
        }
        //保存数据
        Ambiance history = AppDatabase.getInstance().ambianceDao().findById(ambiance.id);
        if (history == null) {
            AppDatabase.getInstance().ambianceDao().insertAll(ambiance);
        } else {
            //更新数据
            AppDatabase.getInstance().ambianceDao().update(ambiance);
        }
        return ambiance;
    }

    /**
     * Example: 5 reads the database; -10001 returns nightAmbiance; -10000 returns lakeAmbiance; -1
     * or any other negative id returns null.
     */
    public Ambiance getAmbiance(long id) {
        if (id >= 0) {
            return AppDatabase.getInstance().ambianceDao().findById(id);
        }
        if (id == -10001L) {
            return AmbianceViewModel.nightAmbiance;
        }
        if (id == -10000L) {
            return AmbianceViewModel.lakeAmbiance;
        }
        return null;
    }

    public synchronized void deleteAmbiance(Ambiance ambiance) {
        AppDatabase.getInstance().ambianceDao().delete(ambiance);
        // The ambiance row is removed first, then download rows matched by the id cast to int.
        AppDatabase.getInstance().downloadDao().deleteByAmbianceId((int)ambiance.id);
    }

    public synchronized void markVideoDownloaded(long ambianceId, boolean downloaded) {
        KLog.d("download ambiance mark: " + ambianceId);
        Download input = AppDatabase.getInstance().downloadDao().findByAmbianceId(ambianceId, UserSession.getInstance().getUid());
        if (input == null) {
            // A new row has only the video flag set from the argument; the other flags keep
            // whatever createByAmbianceId gives them.
            Download record = Download.createByAmbianceId(ambianceId);
            record.video = downloaded;
            AppDatabase.getInstance().downloadDao().insertAll(record);
        } else {
            input.video = downloaded;
            AppDatabase.getInstance().downloadDao().update(input);
        }
    }

    public synchronized void markAudioDownloaded(long ambianceId, boolean downloaded) {
        KLog.d("download ambiance mark: " + ambianceId);
        Download input = AppDatabase.getInstance().downloadDao().findByAmbianceId(ambianceId, UserSession.getInstance().getUid());
        if (input == null) {
            Download record = Download.createByAmbianceId(ambianceId);
            record.audio = downloaded;
            AppDatabase.getInstance().downloadDao().insertAll(record);
        } else {
            input.audio = downloaded;
            AppDatabase.getInstance().downloadDao().update(input);
        }
    }

    public synchronized void markImageDownloaded(long ambianceId, boolean downloaded) {
        KLog.d("download ambiance mark: " + ambianceId);
        Download input = AppDatabase.getInstance().downloadDao().findByAmbianceId(ambianceId, UserSession.getInstance().getUid());
        if (input == null) {
            Download record = Download.createByAmbianceId(ambianceId);
            record.image = downloaded;
            AppDatabase.getInstance().downloadDao().insertAll(record);
        } else {
            input.image = downloaded;
            AppDatabase.getInstance().downloadDao().update(input);
        }
    }

    public synchronized void markReceived(long ambianceId, boolean received) {
        KLog.d("download ambiance mark: " + ambianceId);
        Download input = AppDatabase.getInstance().downloadDao().findByAmbianceId(ambianceId, UserSession.getInstance().getUid());
        if (input == null) {
            Download record = Download.createByAmbianceId(ambianceId);
            record.received = received;
            // When the current user has no row yet, the image, video and audio flags are copied
            // from the row stored under uid 0, and only received comes from the argument. Example:
            // a uid 0 row with video true and audio false produces a new row with video true,
            // audio false and the given received value.
            Download input2 = AppDatabase.getInstance().downloadDao().findByAmbianceId(ambianceId, 0L);
            if (input2 != null) {
                record.image = input2.image;
                record.video = input2.video;
                record.audio = input2.audio;
            }
            AppDatabase.getInstance().downloadDao().insertAll(record);
        } else {
            input.received = received;
            AppDatabase.getInstance().downloadDao().update(input);
        }
    }
}
