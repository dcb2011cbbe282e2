package app.state;

import cn.seltador.ease.storage.dao.AppDatabase;
import cn.seltador.ease.storage.dao.Volume;

import f.q.p_2;

import j$.util.Optional;

import java.util.ArrayList;
import java.util.List;

import l.a.k_2;
import l.a.l_2;
import l.a.n_2;

public class VolumeStore {
    public static volatile VolumeStore instance;
    public p_2<List<Volume>> volumes = new p_2<>();
    public p_2<Boolean> busy = new p_2<>();
    /**
     * Shared static list, filled once when the class loads, in the order added.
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
        // Each list delivered by the DAO query is handed to updateVolumes.
        AppDatabase.getInstance().volumeDao().getAll().g(list -> VolumeStore.this.updateVolumes(list));
    }

    private void updateVolumes(List list) {
        volumes.m(list);
    }

    /**
     * Runs its database calls on the calling thread; saveVolumeAsync wraps it.
     */
    public void saveVolume(Volume volume) {
        // A stored row with the same name and routerName lends its id, so the write is made under
        // that row's id.
        Volume old = AppDatabase.getInstance().volumeDao().findByNameAndRouter(volume.name, volume.routerName);
        if (old != null) {
            volume.id = old.id;
        }
        AppDatabase.getInstance().volumeDao().insertOrUpdateAll(volume);
    }

    public p_2<Boolean> getBusy() {
        return busy;
    }

    public p_2<List<Volume>> getVolumes() {
        return volumes;
    }

    public boolean isBusy() {
        // Unset counts as not busy.
        return Optional.ofNullable(this.busy.d()).orElse(false);
    }

    public void saveVolumeAsync(Volume volume) {
        k_2.b(new n_2<Boolean>() {
            @Override
            public void a(l_2<Boolean> emitter) throws Exception {
                saveVolume(volume);
                emitter.onSuccess(true);
            }
        })
                .t(l.a.v.a.c())
                .n(l.a.v.a.c())
                .r(aBoolean -> {
                    // ignore
                }, throwable -> {
                    // ignore
                });
    }

    public void setBusy(boolean busy) {
        this.busy.m(busy);
    }
}
