/*
 * Declares insert, update, delete and date lookup for MoodAhaRecord; findLiveByDate returns the
 * lookup as observable LiveData.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;

import java.time.LocalDate;

public interface MoodAhaRecordDao {

    void insertAll(MoodAhaRecord... moodAhaRecord);

    public void update(MoodAhaRecord moodAhaRecord);

    public void delete(MoodAhaRecord moodAhaRecord);

    public MoodAhaRecord findByDate(LocalDate date);

    public LiveData<MoodAhaRecord> findLiveByDate(LocalDate date);

}
