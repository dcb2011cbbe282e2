/*
 * Keeps the latest Plant in plantLive, filled by the database's findLatest query and by local
 * saves, through one lazily created instance. savePlant stamps updateAt, publishes the plant and
 * inserts it on the thread pool; growing and ensuring a plant both end there.
 */
package app.state;

import android.os.Looper;

import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Plant;

import app.util.DateUtils;
import app.util.ThreadPoolManager;

import androidx.lifecycle.MutableLiveData;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Optional;

import java.util.Date;

public class PlantStore {

    public static volatile PlantStore instance;
    public static PlantStore getInstance() {
        if (instance == null) {
            instance = new PlantStore();
        }
        return instance;
    }

    public final MutableLiveData<Plant> plantLive;

    public PlantStore() {
        plantLive = new MutableLiveData<Plant>();
        AppDatabase.getInstance().plantDao().findLatest().observeForever(plantLive::setValue);
    }

    private void levelUp(Plant plant) {
        // A first growth with fast growth allowed calls increaseLevel four times instead of once.
        if (plant.level == 0 && RestrictManager.getInstance().isPlantGrowFast()) {
            for (int i = 0; i < 3; i++) {
                plant.increaseLevel();
            }
        }
        plant.increaseLevel();
        savePlant(plant);
    }

    public MutableLiveData<Plant> getPlantLive() {
        return plantLive;
    }

    public void growPlant() {
        Optional.ofNullable(plantLive.getValue()).ifPresent(plant -> {
            levelUp(plant);
        });
    }

    public void ensurePlant() {
        // Uses setValue, which LiveData allows only on the main thread; a new plant is created
        // when none has loaded yet.
        Plant plant = plantLive.getValue();
        if (plant == null) {
            plant = new Plant(new Date());
        }
        plantLive.setValue(plant);
        savePlant(plant);
    }

    public boolean isDailyDue() {
        return Optional.ofNullable(plantLive.getValue()).map(p -> {
            // No plant, or level 0, counts as due. Otherwise it is due once the calendar date of
            // updateAt is before today, as with 23:50 yesterday against 00:10 today.
            if (p.level == 0) {
                return true;
            }
            LocalDate lastDate = DateUtils.toLocalDate(p.updateAt);
            return lastDate.until(LocalDate.now(), ChronoUnit.DAYS) > 0L;
        }).orElse(true);
    }

    public void savePlant(Plant plant) {
        plant.updateAt = new Date();
        // Picks setValue on the main thread and postValue elsewhere; the database insert runs
        // later on the pool.
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            plantLive.setValue(plant);
        } else {
            plantLive.postValue(plant);
        }
        ThreadPoolManager.getInstance().execute(() -> {
            AppDatabase.getInstance().plantDao().insertAll(plant);
        });
    }
}
