/*
 * Pairs an id with a LocalDate; the one-argument constructor sets only date, leaving id at 0.
 */
package cn.seltador.ease.storage.dao;

import java.time.LocalDate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MoodAhaRecord {

    public long id;
    public LocalDate date;
    public MoodAhaRecord(){};

    public MoodAhaRecord(LocalDate date) {
        this.date = date;
    }
}
