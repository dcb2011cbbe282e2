/*
 * Room entity with an auto-assigned id and a date column, built the same way as ActiveRecord;
 * Jackson skips unknown JSON fields when reading it.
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
public class AhaRecord {

    @PrimaryKey(autoGenerate = true)
    public long id;

    @ColumnInfo(name = "date")
    public LocalDate date;

    public AhaRecord() {
    }

    @Ignore
    public AhaRecord(LocalDate date) {
        this.date = date;
    }
}
