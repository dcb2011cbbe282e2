/*
 * Declares insert and update of Mood rows, per-user deletion, and lookups by date, latest, or full
 * list.
 */
package cn.seltador.ease.storage.dao;

import java.time.LocalDate;
import java.util.List;

public interface MoodDao {
    void insertAll(Mood... moods);

    void update(Mood mood);

    Mood findByDate(LocalDate date, long userId);

    Mood findLatest(long userId);

    void deleteByUserId(long userId);

    List<Mood> getAll(long userId);
}
