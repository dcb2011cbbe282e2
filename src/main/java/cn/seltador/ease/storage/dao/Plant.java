package cn.seltador.ease.storage.dao;

import cn.seltador.ease.R;

import java.util.Date;

/**
 * The plant of the growing mini game (table `plant`). Its level is stored from 0; each level has
 * its own picture, and the last picture is the fully grown plant.
 */
public class Plant {
    private static final int[] LEVEL_IMAGES = {
            R.drawable.plant_level_1, R.drawable.plant_level_2, R.drawable.plant_level_3,
            R.drawable.plant_level_4, R.drawable.plant_level_5};

    public long id;
    public Date createdAt;
    public Date updateAt;
    public int level;

    public Plant() {
    }

    public Plant(Date createdAt) {
        this.createdAt = createdAt;
        this.updateAt = createdAt;
    }

    public void increaseLevel() {
        if (canGrow()) {
            level++;
        }
    }

    public boolean canGrow() {
        return level < LEVEL_IMAGES.length - 1;
    }

    public int getImageDrawable() {
        return LEVEL_IMAGES[Math.min(level, LEVEL_IMAGES.length - 1)];
    }

    public int getNextImageDrawable() {
        return LEVEL_IMAGES[Math.min(level + 1, LEVEL_IMAGES.length - 1)];
    }
}
