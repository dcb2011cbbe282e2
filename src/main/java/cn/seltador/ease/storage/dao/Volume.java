/*
 * Holds one set of volume levels for a user, with name, connected router name, system flag and the
 * time the set was made.
 */
package cn.seltador.ease.storage.dao;

import java.util.Date;

public class Volume {
    public int id;
    public long userId;
    public String name;

    public boolean system;

    // connect device name
    public String routerName;

    public int deviceVolume;
    // local volume
    public float mainVolume;
    public float balance;
    public float bgmVolume;
    public float melodyVolume;

    public Date updateDate;

    public Volume() {
    }

    /**
     * Compares only the five level fields, with exact == on the floats, and ignores id, userId,
     * names, flag and date; a null argument gives false.
     */
    public boolean isEqual(Volume v) {
        if (v == null) {
            return false;
        }
        return v.deviceVolume == deviceVolume && v.mainVolume == mainVolume && v.melodyVolume == melodyVolume &&
                v.balance == balance && v.bgmVolume == bgmVolume;
    }

    /**
     * Arguments come as device, main, bgm, melody, balance, which is not the field order;
     * updateDate is set to now, and name and routerName stay null.
     */
    public Volume(int deviceVolume, float mainVolume, float bgmVolume, float melodyVolume, float balance, long userId) {
        this.userId = userId;
        this.deviceVolume = deviceVolume;
        this.mainVolume = mainVolume;
        this.bgmVolume = bgmVolume;
        this.melodyVolume = melodyVolume;
        this.balance = balance;
        this.updateDate = new Date();
    }
}
