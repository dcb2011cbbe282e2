/*
 * Holds a single long id; JSON reading skips unknown properties instead of failing.
 */
package cn.seltador.ease.storage.dao;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpgradeRecord {
    public long id;

    public UpgradeRecord() {
    }

    public UpgradeRecord(long id) {
        this.id = id;
    }
}
