package cn.seltador.ease.domain.model;

import j.e.a.a.p_2;

@p_2(ignoreUnknown = true)
public class UpgradeInfo {

    /**
     * All fields stay 0 or null when absent from the payload.
     */
    public long versionCode;
    public String version;
    public String updateNote;
    public String app;
}
