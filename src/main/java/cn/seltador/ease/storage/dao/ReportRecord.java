/*
 * Holds a single id; Jackson skips unknown JSON properties when reading it.
 */
package cn.seltador.ease.storage.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ReportRecord {

    public long id;

    public ReportRecord(long id) {
        this.id = id;
    }

    public ReportRecord() {

    }
}
