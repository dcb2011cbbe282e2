package cn.seltador.ease.storage.dao;

import j.e.a.a.p_2;

@p_2(ignoreUnknown = true)
public class VipDayRecord {
    public long id;

    public VipDayRecord() {
    }

    public VipDayRecord(long id) {
        this.id = id;
    }
}
