package cn.seltador.ease.storage.dao;

import j.e.a.a.p_2;

@p_2(ignoreUnknown = true)
public class UpgradeRecord {
    public long id;

    public UpgradeRecord() {
    }

    public UpgradeRecord(long id) {
        this.id = id;
    }
}
