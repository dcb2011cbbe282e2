package cn.seltador.ease.storage.dao;

import j$.time.LocalDate;

import j.e.a.a.p_2;

@p_2(ignoreUnknown = true)
public class MoodAhaRecord {

    public long id;
    public LocalDate date;
    public MoodAhaRecord(){};

    /**
     * id is left at 0 until set elsewhere.
     */
    public MoodAhaRecord(LocalDate date) {
        this.date = date;
    }
}
