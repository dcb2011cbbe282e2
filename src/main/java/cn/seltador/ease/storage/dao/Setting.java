package cn.seltador.ease.storage.dao;

import java.util.Date;

/**
 * The user's home settings row (table `setting`): the home cover, i.e. the chosen ambiance, and
 * the menu last shown.
 */
public class Setting {
    public int id;
    public long homeCoverIndex;
    public long userId;
    public long menuId;
    public Date updateDate;

    public Setting() {
    }

    public Setting(long homeCoverIndex, long userId) {
        this.homeCoverIndex = homeCoverIndex;
        this.userId = userId;
    }

    /**
     * The home cover is stored as the id of the ambiance shown (AmbianceSettingsStore.submitHomeCover).
     */
    public int getAmbianceId() {
        return (int) homeCoverIndex;
    }
}
