/*
 * Room access contract for ActiveRecord rows: lookup by exact date, insert, update and delete,
 * plus two observable queries that emit again when the table changes.
 */
package cn.seltador.ease.storage.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import java.time.LocalDate;

@Dao
public interface ActiveRecordDao {

    @Query("SELECT * FROM activerecord WHERE date = :date")
    ActiveRecord findByDate(LocalDate date);

    /**
     * Takes no date: it yields the first row by date descending, that is the latest date, or null
     * when the table is empty.
     */
    @Query("SELECT * FROM activerecord order by date desc")
    LiveData<ActiveRecord> findLiveByDate();

    @Query("SELECT count(*) FROM activerecord")
    LiveData<Long> getSize();

    @Insert
    void insertAll(ActiveRecord... users);

    @Delete
    void delete(ActiveRecord user);

    @Update
    void update(ActiveRecord record);
}
