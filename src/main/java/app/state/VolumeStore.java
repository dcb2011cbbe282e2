/*
 * Mirrors the database volume table into LiveData and saves volumes keyed by name and router name.
 * The constructor observes the DAO's LiveData, so every table change is republished into volumes.
 * saveVolume updates an existing row with the same name and router instead of adding a duplicate.
 * A separate busy flag is kept as LiveData for callers to set and read.
 */
package app.state;

import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Volume;

import androidx.lifecycle.MutableLiveData;

import java.util.Optional;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

public class VolumeStore {
    public static volatile VolumeStore instance;
    public MutableLiveData<List<Volume>> volumes = new MutableLiveData<>();
    public MutableLiveData<Boolean> busy = new MutableLiveData<>();
    /**
     * Fixed tag strings shared across instances, filled once by the static block.
     */
    public static List<String> tags = new ArrayList<>();

    static {
        tags.add("睡觉");
        tags.add("室内");
        tags.add("室外");
    }

    public static VolumeStore getInstance() {
        if (instance == null) {
            instance = new VolumeStore();
        }
        return instance;
    }

    public VolumeStore() {
        // observeForever must be called on the main thread, so the first getInstance call has to
        // happen there. The observer has no lifecycle owner and stays registered.
        AppDatabase.getInstance().volumeDao().getAll().observeForever(list -> VolumeStore.this.updateVolumes(list));
    }

    private void updateVolumes(List list) {
        volumes.setValue(list);
    }

    public void saveVolume(Volume volume) {
        // Reusing the stored id turns the upsert into an update of that row; the lookup runs on
        // the calling thread.
        Volume old = AppDatabase.getInstance().volumeDao().findByNameAndRouter(volume.name, volume.routerName);
        if (old != null) {
            volume.id = old.id;
        }
        AppDatabase.getInstance().volumeDao().insertOrUpdateAll(volume);
    }

    public MutableLiveData<Boolean> getBusy() {
        return busy;
    }

    public MutableLiveData<List<Volume>> getVolumes() {
        return volumes;
    }

    public boolean isBusy() {
        // A null value before the first setBusy counts as not busy.
        return Optional.ofNullable(this.busy.getValue()).orElse(false);
    }

    /**
     * Runs saveVolume on io so the database work stays off the caller's thread; the result and any
     * error are ignored.
     */
    public void saveVolumeAsync(Volume volume) {
        Single.create(new SingleOnSubscribe<Boolean>() {
            @Override
            public void subscribe(SingleEmitter<Boolean> emitter) throws Exception {
                saveVolume(volume);
                emitter.onSuccess(true);
            }
        })
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(aBoolean -> {
                    // ignore
                }, throwable -> {
                    // ignore
                });
    }

    public void setBusy(boolean busy) {
        // setValue is main-thread only, so callers must be on it.
        this.busy.setValue(busy);
    }
}
