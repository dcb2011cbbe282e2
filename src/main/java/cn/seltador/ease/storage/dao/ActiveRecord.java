/*
 * Room entity storing one dated row with an auto-assigned id; Jackson skips unknown JSON fields
 * when reading it.
 */
package cn.seltador.ease.storage.dao;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.time.LocalDate;

@Entity
@JsonIgnoreProperties(ignoreUnknown = true)// ignore unknown fields when deserializing
public class ActiveRecord {

    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "date")
    public LocalDate date;

    public ActiveRecord() {
    }

    @Ignore
    public ActiveRecord(LocalDate date) {
        this.date = date;
    }
}
